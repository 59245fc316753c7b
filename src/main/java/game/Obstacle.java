/*
 * Runs a pool of moving hazards. A setMode(MODE_INIT) call on the shared instance sizes the static
 * slot table. spawnNext builds one or more Obstacle objects, with a start pattern picked by the
 * static kind, and updateAll steps every live one each tick. Each obstacle takes its slot and
 * inserts its sprite into MainScene.renderer on MODE_ACTIVE, and gives both back on MODE_CLEANUP.
 * update runs the movement routine for the current kind; that routine checks player contact, map
 * blocking, leaving the screen and pointer touch, and moves the state to HIT or GONE. HIT plays a
 * short trail animation, then GONE triggers cleanup.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

public class Obstacle extends State {

    /**
     * Starts as GONE, so isActive is false until setMode(MODE_ACTIVE) sets READY.
     */
    private int state = STATE_GONE;

    // Tracks how far a bouncing obstacle drifted before it reverses direction
    private int drift = 0;

    public static final int STATE_READY = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_HIT = 2;
    public static final int STATE_GONE = 3;

    /**
     * Horizontal step per tick. Its sign also picks the sprite transform.
     */
    private int offsetX = 0;
    /**
     * Vertical step per tick. The bounce, zigzag and timed-hold routines reverse it or zero it.
     */
    private int velocityY = 0;
    /**
     * Slot in instances that this object fills while active.
     */
    private int index;

    /**
     * Millisecond timestamp for the delayed, timed-hold and blink routines. In updateTimedHold, 0
     * means the obstacle has not landed yet.
     */
    private long startTime;

    public static final int MAX_DURATION = 400;
    private Animation sprite;
    private Animation trail;
    /**
     * Sprite frame while moving. In STATE_HIT it counts trail frames instead.
     */
    private int frame = 0;

    /**
     * Slot table whose length comes from MainScene.instance.getSlotCount(). A null entry is a free
     * slot.
     */
    private static Obstacle[] instances;
    public static Obstacle instance;
    /**
     * Shared by every obstacle, so changing it also changes which movement routine already spawned
     * obstacles run in update.
     */
    public static int kind;

    /**
     * Registers the object as the shared instance. It takes no slot, and its index stays 0.
     */
    public Obstacle() {
        instance = this;
    }

    /**
     * The object stays out of the pool and the renderer until setMode(MODE_ACTIVE) is called on
     * it.
     */
    public Obstacle(int x, int y, int dx, int dy, int idx) {
        this.x = x;
        this.y = y;
        offsetX = dx;
        velocityY = dy;
        index = idx;
    }

    /**
     * Linear scan that returns the lowest null index, or -1 when every slot is taken.
     */
    private static int findFreeSlot() {
        int slot = -1;
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] == null) {
                slot = i;
                break;
            }
        }
        return slot;
    }

    public static void spawnNext() {
        // Needs setMode(MODE_INIT) to have built instances first.
        int slot = findFreeSlot();
        if (slot == -1) {
            return;
        }
        int rand = Game.nextRandomByte();
        // A roll above 100 starts just off the left edge at -16; otherwise the obstacle starts at
        // 176, the default Scene width.
        int spawnX = rand > 100 ? -16 : 176;
        int spawnY = Game.nextRandomByte();
        // Large rolls are halved, so 200 becomes 100; anything below -16 is clamped to -16.
        if (spawnY > 144) {
            spawnY >>= 1;
        }
        if (spawnY < -16) {
            spawnY = -16;
        }
        // Kind values outside 19 to 26 spawn nothing.
        switch (kind) {
        case 19:
            spawnStraight(spawnX, spawnY, slot);
            break;
        case 20:
            spawnWobble(spawnX, spawnY, slot);
            break;
        case 21:
            spawnWobbleAlt(spawnX, spawnY, slot);
            break;
        case 22:
            // Spawns up to four obstacles, each in its own fresh slot. The first search returns
            // the slot already found, because nothing has filled it yet. The loop stops early once
            // the pool is full.
            for (int i = 0; i < 4; i++) {
                slot = findFreeSlot();
                if (slot < 0) {
                    return;
                }
                spawnSafe(slot);
            }
            break;
        case 23:
            spawnWobbleRight(spawnX, spawnY, slot);
            break;
        case 24:
            spawnFalling(spawnX, slot);
            break;
        case 25:
            spawnFromEdge(spawnY, slot);
            break;
        case 26:
            spawnFixed(spawnX, spawnY, slot);
            break;
        default:
            return;
        }
    }

    /**
     * Cleanup inside update can null the current slot. The loop reads each entry fresh, so this is
     * harmless.
     */
    public static void updateAll() {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] == null) {
                continue;
            }
            instances[i].update(0L);
        }
    }

    @Override
    public State setMode(int mode) {
        switch (mode) {
        case MODE_INIT: {
            // Replaces any earlier table, so obstacles in the old table are no longer reached by
            // updateAll.
            instances = new Obstacle[MainScene.instance.getSlotCount()];
            break;
        }
        case MODE_ACTIVE: {
            // Overwrites whatever the slot held.
            instances[index] = this;
            sprite = AssetLoader.createSprite(MainScene.instance.getObstacleKind());
            frame = 1;
            sprite.setFrame(frame);
            // The transform depends only on the sign of offsetX: a positive step gives
            // FLIP_HORIZONTAL, as each READY tick does.
            sprite.setTransform(offsetX > 0 ? DirectGraphics.FLIP_HORIZONTAL : 0);
            // Scene paints from the last child to the first. Inserting at size() - 3 draws this
            // sprite over the last three entries and under every earlier one. The renderer must
            // already hold at least three children.
            MainScene.renderer.insert(sprite, MainScene.renderer.size() - 3);
            state = STATE_READY;
            break;
        }
        case MODE_CLEANUP: {
            // Frees the slot and detaches both sprites from the renderer.
            instances[index] = null;
            MainScene.renderer.remove(sprite);
            sprite = null;
            if (trail != null) {
                MainScene.renderer.remove(trail);
            }
            trail = null;
            state = STATE_GONE;
            break;
        }
        default:
            break;
        }
        return this;
    }

    /**
     * Exceptions from a single cleanup are swallowed so the loop still reaches the rest.
     * Afterwards the obstacles' pixel data is cleared and the table dropped, so spawning again needs
     * MODE_INIT.
     */
    public static void releaseAll() {
        if (instances != null) {
            for (int i = 0; i < instances.length; i++) {
                if (instances[i] == null) {
                    continue;
                }
                try {
                    instances[i].setMode(MODE_CLEANUP);
                } catch (Exception e) {
                }
            }
        }
        AssetLoader.clearShortData(MainScene.instance.getObstacleKind());
        instances = null;
    }

    public boolean isActive() {
        return state != STATE_GONE;
    }

    /**
     * Works in three phases: a step for the current state, movement unless that step skips it,
     * then entry actions if the state changed during this call.
     */
    public void update(long time) {
        int prevState = state;
        boolean skipMove = false;
        switch (state) {
        case STATE_READY: {
            // Each READY tick reapplies a transform from the direction sign; a positive offsetX
            // gets FLIP_HORIZONTAL here.
            if (offsetX > 0) {
                sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
            } else {
                sprite.setTransform(0);
            }
            break;
        }
        case STATE_ACTIVE: {
            skipMove = false;
            break;
        }
        // Entry to HIT sets frame to 0, so the trail shows frames 0 through 5 over six ticks. On
        // the sixth tick frame becomes 6 and the state turns GONE.
        case STATE_HIT: {
            skipMove = true;
            trail.setFrame(frame++);
            if (frame > 5) {
                state = STATE_GONE;
            }
            break;
        }
        default:
            skipMove = true;
            break;
        }

        if (!skipMove) {
            // Kinds 19 and 26, and any other value, fall to updateMove.
            switch (kind) {
            case 20: {
                updateBounce();
                break;
            } 
            case 21: {
                updateZigzag();
                break;
            } 
            case 22: {
                updateDelayed();
                break;
            } 
            case 23: {
                updateFollow();
                break;
            } 
            case 24: {
                updateTimedHold();
                break;
            } 
            case 25: {
                updateBlink();
                break;
            } 
            default: {
                updateMove();
            }
            }
            // Runs even when the routine just set HIT; the HIT entry below then hides the sprite.
            sprite.setFrame(frame);
            sprite.setPosition(x, y);
        }

        // Entry actions fire only on the tick the state changes.
        if (prevState == state) {
            return;
        }
        switch (state) {
        case STATE_HIT: {
            trail = AssetLoader.createSprite(10);
            MainScene.renderer.insert(trail, MainScene.renderer.size() - 3);
            // The trail is placed one step ahead of the obstacle, at x + offsetX and y +
            // velocityY.
            trail.setPosition(x + offsetX, y + velocityY);
            frame = 0;
            trail.setFrame(frame);
            sprite.setVisible(false);
            break;
        } 
        case STATE_GONE: {
            // Cleanup frees the slot, so later updateAll passes skip this obstacle.
            setMode(MODE_CLEANUP);
            break;
        } 
        default:
            break;
        }
    }

    private static void spawnStraight(int sx, int sy, int slot) {
        // The obstacle drifts down by 1 per tick or not at all. The horizontal step of 4 always
        // points into the screen: from 176 it moves -4 per tick.
        int dy = Game.nextRandomByte() > 100 ? 1 : 0;
        int dx = sx > 0 ? -4 : 4;
        new Obstacle(sx, sy, dx, dy, slot).setMode(MODE_ACTIVE);
    }

    /**
     * The order of checks sets the outcome. Player contact costs a life, a map block destroys
     * without scoring, leaving the band from -height to 176 + height removes the obstacle, and a
     * pointer touch scores 100. The tests use the sprite's current position, before the step.
     */
    private void updateMove() {
        int nx = x + offsetX;
        int ny = y + velocityY;
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (MapLayer.instance.blocks(sprite)) {
            state = STATE_HIT;
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            x = nx;
            y = ny;
            // Cycles 0, 1, 2.
            ++frame;
            if (frame >= 3) {
                frame = 0;
            }
        }
    }

    private static void spawnWobble(int sx, int sy, int slot) {
        // Same horizontal rule as spawnStraight, but the vertical step is 2 or -2.
        int dy = Game.nextRandomByte() > 100 ? 2 : -2;
        int dx = sx > 0 ? -4 : 4;
        new Obstacle(sx, sy, dx, dy, slot).setMode(MODE_ACTIVE);
    }

    /**
     * Probes the sprite at (nx, y). If that is blocked, the obstacle keeps its x; if not, it
     * probes (x, ny). A vertical block reverses velocityY and resets drift. Otherwise drift grows
     * by |velocityY|, and the direction flips once drift passes 64: at a step of 2 that is the
     * 33rd tick, when drift reaches 66. y still becomes ny on the tick of the flip.
     */
    private void updateBounce() {
        int nx = x + offsetX;
        int ny = y + velocityY;
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            // These setPosition calls only probe the map; update sets the final position
            // afterwards.
            sprite.setPosition(nx, y);
            if (MapLayer.instance.blocks(sprite)) {
                nx = x;
            } else {
                sprite.setPosition(x, ny);
                if (MapLayer.instance.blocks(sprite)) {
                    drift = 0;
                    velocityY = -velocityY;
                } else {
                    drift += velocityY > 0 ? velocityY : -velocityY;
                    if (drift > 64) {
                        drift = 0;
                        velocityY = -velocityY;
                    }
                }
            }
            x = nx;
            y = ny;
            ++frame;
            if (frame >= 3) {
                frame = 0;
            }
        }
    }

    private static void spawnWobbleAlt(int sx, int sy, int slot) {
        // Kinds 20, 21 and 23 all spawn this way; they differ only in their update routine.
        spawnWobble(sx, sy, slot);
    }

    /**
     * Probes like updateBounce but has no drift limit: velocityY reverses when the vertical probe
     * is blocked or when ny goes above 0.
     */
    private void updateZigzag() {
        int nx = x + offsetX;
        int ny = y + velocityY;
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            sprite.setPosition(nx, y);
            if (MapLayer.instance.blocks(sprite)) {
                nx = x;
            } else {
                sprite.setPosition(x, ny);
                if (MapLayer.instance.blocks(sprite) || ny < 0) {
                    velocityY = -velocityY;
                }
            }
            x = nx;
            y = ny;
            // Activation leaves frame at 1, so the increment gives 2, then 3, which is reset to 1.
            // The sprite alternates 2 and 1.
            ++frame;
            if (frame == 3) {
                frame = 1;
            }
            if (frame == 4) {
                frame = 0;
            }
        }
    }

    /**
     * Slots 0 to 2 start at x 0 and move right; higher slots start at 148 and move left.
     */
    private static void spawnSafe(int slot) {
        int sx = 0;
        int spanY = 32;
        int dir = 1;
        if (slot > 2) {
            dir = -1;
            sx = 148;
        }
        int sy;
        do {
            int r = Game.nextRandomByte() + 32;
            // The roll is shifted up by 32, and values above 128 are halved: a roll of 118 gives
            // 150, then 75. The loop repeats until a 28 by 16 box at that spot is clear of the
            // map.
            sy = r > 128 ? r >> 1 : r;
        } while (MapLayer.instance.overlapsObstacle(sx, sy, 28, 16));
        Obstacle obs = new Obstacle(sx, sy, dir * 4, 2, slot);
        obs.setMode(MODE_ACTIVE);
        // Set after activation, so updateDelayed holds still for 4 s from this moment.
        obs.startTime = System.currentTimeMillis();
    }

    /**
     * Before 4000 ms have passed, nx and ny stay put and frame does not advance. After that the
     * obstacle steps offsetX sideways and shifts by velocityY toward the player's y whenever it is
     * more than 8 px from getY() + 8.
     */
    private void updateDelayed() {
        int nx = x;
        int ny = y;
        if (System.currentTimeMillis() - startTime > 4000L) {
            nx += offsetX;
            int dist = PlayerState.instance.getY() + 8 - ny;
            if (Math.abs(dist) > 8) {
                ny += PlayerState.instance.getY() > ny ? velocityY : -velocityY;
            }
            ++frame;
        }
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            // A map block cancels only the horizontal part of the step.
            if (MapLayer.instance.blocks(sprite)) {
                nx = x;
            }
            sprite.setPosition(nx, y);
            x = nx;
            y = ny;
            // Once the obstacle moves, frames cycle 1 and 2.
            if (frame == 3) {
                frame = 1;
            }
        }
    }

    private static void spawnWobbleRight(int sx, int sy, int slot) {
        spawnWobble(sx, sy, slot);
    }

    /**
     * The vertical shift is applied only when the player's getY() + 8 is more than 16 px away. If
     * the player is above, ny changes by +velocityY, otherwise by -velocityY, so the direction
     * also depends on the sign of velocityY. Frame cycles 0 and 1.
     */
    private void updateFollow() {
        int nx = x + offsetX;
        int ny = y;
        int dist = PlayerState.instance.getY() + 8 - ny;
        if (Math.abs(dist) > 16) {
            ny += PlayerState.instance.getY() < ny ? velocityY : -velocityY;
        }
        ++frame;
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (MapLayer.instance.blocks(sprite)) {
            state = STATE_HIT;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            sprite.setPosition(nx, y);
            x = nx;
            y = ny;
            if (frame == 2) {
                frame = 0;
            }
        }
    }

    private static void spawnFalling(int sx, int slot) {
        // The sx argument is not used. x is a fresh roll, halved above 160 and raised to at least
        // 16. The obstacle starts at y -96 and falls 4 per tick with no horizontal step.
        int fx = Game.nextRandomByte();
        if (fx > 160) {
            fx >>= 1;
        }
        if (fx < 16) {
            fx = 16;
        }
        new Obstacle(fx, -96, 0, 4, slot).setMode(MODE_ACTIVE);
    }

    /**
     * Falls until the first map block, then freezes in place: it records startTime, zeroes
     * velocityY and sets frame 3. Ten seconds after landing it turns HIT without scoring. The
     * landing tick does not move the sprite.
     */
    private void updateTimedHold() {
        int nx = x + offsetX;
        int ny = y + velocityY;
        ++frame;
        if (isCaught()) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (MapLayer.instance.blocks(sprite) && startTime == 0L) {
            startTime = System.currentTimeMillis();
            ny = y;
            velocityY = 0;
            frame = 3;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else if (System.currentTimeMillis() - startTime > 10000L && startTime != 0L) {
            state = STATE_HIT;
        } else {
            sprite.setPosition(nx, y);
            x = nx;
            y = ny;
        }
        // Before landing, frames cycle 0 and 1. After landing, the increment takes 3 to 4, which
        // is set back to 2, so frames alternate 2 and 3.
        if (startTime == 0L) {
            if (frame == 2) {
                frame = 0;
            }
        } else if (frame == 4) {
            frame = 2;
        }
    }

    private static void spawnFromEdge(int sy, int slot) {
        int rand = Game.nextRandomByte();
        // A roll above 70 starts at -24 moving right by 4; otherwise the obstacle starts at 176
        // moving left by 4. The vertical step is 0.
        int edge = rand > 70 ? -24 : 176;
        int dx = edge < 0 ? 4 : -4;
        Obstacle obs = new Obstacle(edge, sy, dx, 0, slot);
        // Set before activation; it starts the first 2 s blink period.
        obs.startTime = System.currentTimeMillis();
        obs.setMode(MODE_ACTIVE);
    }

    private void updateBlink() {
        int nx = x + offsetX;
        // Every 2000 ms the obstacle switches between a flicker phase, where frames alternate 0
        // and 1 each tick, and a phase held at frame 2.
        if (System.currentTimeMillis() - startTime > 2000L) {
            if (frame < 2) {
                frame = 2;
            } else {
                frame = 0;
            }
            startTime = System.currentTimeMillis();
        }
        if (frame < 2) {
            frame = frame == 0 ? 1 : 0;
        }
        // In the frame-2 phase the player can touch the obstacle without losing a life. The next
        // branches still apply in that phase.
        if (isCaught() && frame < 2) {
            state = STATE_HIT;
            ScoreHud.instance.consumeLife();
        } else if (MapLayer.instance.blocks(sprite)) {
            state = STATE_HIT;
        } else if (nx < -sprite.getHeight() || nx > 176 + sprite.getHeight()) {
            state = STATE_GONE;
        } else if (Hazard.collidesWith(sprite)) {
            state = STATE_HIT;
            ScoreHud.instance.addScore(100);
        } else {
            sprite.setPosition(nx, y);
            x = nx;
        }
    }

    private static void spawnFixed(int sx, int sy, int slot) {
        // An even seed gives a horizontal step of 1 and an odd seed gives -1. The obstacle falls 4
        // per tick from y -96 and moves through updateMove.
        int dx = Settings.instance.lastSpawn % 2 == 0 ? 1 : (Settings.instance.lastSpawn % 10 == 0 ? 0 : -1);
        int fy = -96;
        int fx = Game.nextRandomByte();
        fx = fx > 176 ? fx >> 1 : fx;
        new Obstacle(fx, fy, dx, 4, slot).setMode(MODE_ACTIVE);
    }

    private boolean isCaught() {
        // Contact counts only while LevelState.instance.state is below STATE_FADE.
        return PlayerState.instance.collidesWith(sprite) && LevelState.instance.state < LevelState.STATE_FADE;
    }
}
