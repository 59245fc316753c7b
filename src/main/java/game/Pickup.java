/*
 * Drives one bonus item through a place, fall and wait cycle. The cycle is tracked in the static
 * state, which update reads. placeRandomly drops the item above the screen at a clear x with a
 * random variant. Each tick with time 0 moves it down 2 px when the space below is free, and
 * touching the player scores and hides it. While hidden, each zero-time tick has a small chance to
 * place it again. setMode creates the sprite, registers it with the renderer and tears it down.
 */
package game;

public class Pickup extends State {

    private Animation sprite;
    public static Pickup instance = null;
    private int variant;
    /**
     * Static, so it holds the state of the single pickup. It uses the STATE_* values, which differ
     * from the setMode arguments.
     */
    public static int state;

    public static final int STATE_PLACE = 0;
    public static final int STATE_FALL = 1;
    public static final int STATE_TAKEN = 3;
    public static final int STATE_STOPPED = 2;

    public Pickup() {
        instance = this;
    }

    @Override
    public State setMode(int mode) {
        switch (mode) {
        case MODE_INIT: {
            sprite = AssetLoader.createSprite(9);
            break;
        } 
        case MODE_ACTIVE: {
            MainScene.renderer.add(sprite);
            // The first update places the item.
            state = STATE_PLACE;
            break;
        } 
        case MODE_DONE: {
            AssetLoader.clearShortData(9);
            MainScene.renderer.remove(sprite);
            sprite = null;
            state = STATE_STOPPED;
            break;
        } 
        case MODE_CLEANUP: {
            MainScene.renderer.remove(sprite);
            state = STATE_STOPPED;
            break;
        } 
        default:
            break;
        }
        return this;
    }

    public boolean isActive() {
        return state != STATE_STOPPED;
    }

    public void update(long time) {
        int prevState = state;
        switch (state) {
        case STATE_PLACE: {
            // Falls through into STATE_FALL, so the freshly placed item also takes its first
            // step this tick.
            state = placeRandomly();
        }
        case STATE_FALL: {
            // Only calls with time 0 move the item or test for pickup.
            if (time == 0L) {
                int nextY = y + 2;
                if (!MapLayer.instance.overlapsObstacle(x + 1, nextY, 14, 14)) {
                    y = nextY;
                }
                sprite.setPosition(x, y);
                if (PlayerState.instance.collidesWith(sprite)) {
                    if (Game.sfxOn) {
                        Settings.instance.playSound(1);
                    }
                    state = STATE_TAKEN;
                    // Scores 200 + variant * 32; variant 4 gives 328. Variants 3 and 4 also grant
                    // 2 and 5 lives.
                    ScoreHud.instance.addScore(200 + (variant << 5));
                    if (variant == 3) {
                        ScoreHud.instance.addLives(2);
                    }
                    if (variant == 4) {
                        ScoreHud.instance.addLives(5);
                    }
                }
            }
            break;
        } 
        case STATE_TAKEN: {
            // The comparison gives a small chance per tick to respawn; its range depends on
            // Game.nextRandomByte.
            if (time == 0L && Game.nextRandomByte() < 2) {
                state = STATE_PLACE;
            }
            break;
        } 
        default:
            break;
        }

        if (prevState == state) {
            return;
        }
        switch (state) {
        // Reached when STATE_TAKEN changes to STATE_PLACE: the item is placed again and shown.
        case STATE_PLACE: {
            state = placeRandomly();
            sprite.setVisible(true);
            break;
        } 
        case STATE_TAKEN: {
            sprite.setVisible(false);
            break;
        } 
        default:
            break;
        }
    }

    private int placeRandomly() {
        y = -96;
        do {
            int px = Game.nextRandomByte();
            // Rolls above 176 fall back to x 8. The loop rerolls while the map blocks the sprite.
            x = px > 176 ? 8 : px;
            sprite.setPosition(x, y);
        } while (MapLayer.instance.blocks(sprite));
        // With fewer than 4 lives the variant is forced to 4. Otherwise nextInt() % 5 lies in
        // -4..4 and the sign is dropped, giving 0 to 4.
        variant = ScoreHud.instance.getLives() < 4 ? 4 : Game.random.nextInt() % 5;
        if (variant < 0) {
            variant = -variant;
        }
        sprite.setFrame(variant);
        return STATE_FALL;
    }
}
