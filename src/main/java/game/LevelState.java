/*
 * Runs a stacking sequence on a level: three slot animations are placed from coordinates given by
 * MainScene.instance, and the player carries slot 1, then slot 0, onto the stack built on slot 2. A
 * cursor then rises one step per advance call, and reaching the centre of slot 2's cell starts a
 * fade and a rising exit. setMode loads the marker (0), builds the cursor and slots (1), detaches
 * them (2) and releases them (3). update runs the state machine and then, only if the state
 * changed during that call, the entry actions for the new state.
 */
package game;

public class LevelState extends State {

    /**
     * On levels 0 and 8 the states run IDLE, SHOOT, MOVE, HIT, AIM, MOVE, HIT, PAUSE, WIN, FADE,
     * OVER, EXIT, START, looping back to SHOOT or AIM when a dropping slot hits the map. Other
     * levels start at PAUSE. START makes isActive return false.
     */
    public static final int STATE_INTRO = 100,  STATE_IDLE = 0,  STATE_AIM = 3,  STATE_SHOOT = 4,  STATE_MOVE = 6,  STATE_HIT = 7,  STATE_PAUSE = 2,  STATE_WIN = 8,  STATE_FADE = 9,  STATE_OVER = 10,  STATE_EXIT = 11,  STATE_START = 1;
    public static LevelState instance;
    /**
     * Flat x,y pairs: slot i takes entries 2i and 2i+1, so at least six values are needed.
     */
    private int[] cellCoords;
    private Animation[] slots;
    private Animation cursor;
    private Animation marker;
    private long stateStartTime;
    private int step = 0;
    private int targetX = 0;
    private int targetY = 0;
    private int cursorSize = 16;
    private int cellSize = 16;
    /**
     * Index of the slot being carried. slots[slotIndex + 1] is the slot it must land on; IDLE sets
     * it to 1 and landing sets it to 0.
     */
    private int slotIndex = 2;
    /**
     * nextState is where HIT goes when the dropping slot collides with the map, so the same slot
     * is picked up again. returnState is where HIT goes after a landing.
     */
    private int nextState = 0;
    public int state;

    private int returnState = 0;
    private int bounce = 0;
    private int frame;
    private int blinkPhase;
    private long blinkTime;

    public LevelState() {
        instance = this;
    }

    public State setMode(int mode) {

        switch (mode) {

            case 0:

                marker = AssetLoader.createSprite(14);
                break;


            case 1:

                cellCoords = MainScene.instance.getAnchors();

                cursor = AssetLoader.createSprite(MainScene.instance.getStackSprite(true));
                cursor.setVisible(false);
                MainScene.renderer.add(cursor);

                slots = new Animation[3];


                int coordIndex = 0;
                for (int i = 0; i < slots.length; i++) {

                    slots[i] = AssetLoader.createSprite(MainScene.instance.getStackSprite(false));
                    slots[i].setFrame(i);
                    slots[i].setPosition(cellCoords[coordIndex++], cellCoords[coordIndex++]);
                    MainScene.renderer.add(slots[i]);

                }

                // Starts one cell below slot 2, so six 8-pixel advance steps lift it 48 pixels.
                cursor.setPosition(getTargetX(), getTargetY() + cellSize);

                // Other levels go straight to PAUSE. Its entry actions are repeated here because
                // update runs them only when it changes the state itself.
                switch (MainScene.level) {

                    case 0:
                    case 8:

                        state = STATE_IDLE;
                        return this;

                    default:

                        step = 0;
                        cursor.setVisible(true);
                        cursor.setVisibleHeight(-1);
                        cursor.setVisibleHeight(0);
                        targetX = slots[0].getX();
                        targetY = slots[0].getY();
                        state = STATE_PAUSE;
                        return this;
                }


            case 2:

                for (int i = 0; i < slots.length; i++) {
                    MainScene.renderer.remove(slots[i]);
                }

                MainScene.renderer.remove(cursor);
                MainScene.renderer.remove(marker);
                state = STATE_START;
                break;


            case 3:

                // Releases data for the same animation ids created in modes 0 and 1. After the
                // fields are nulled, setMode(0) and setMode(1) must run again before update or
                // hitsSlot.
                AssetLoader.clearShortData(MainScene.instance.getStackSprite(false));
                AssetLoader.clearShortData(MainScene.instance.getStackSprite(true));
                AssetLoader.clearShortData(14);

                slots = null;
                cursor = null;
                marker = null;
                cellCoords = null;

                break;
        }

        return this;
    }

    public boolean isActive() {
        return state != STATE_START;
    }

    public void update(long keyCode) {

        int prevState = state;

        switch (state) {

            case STATE_EXIT:

                // Every state except PAUSE and IDLE advances only when keyCode is 0; any other
                // code leaves it unchanged for that call.
                if (keyCode == 0) {

                    if (MainScene.instance.updateFade() < 0) {
                        state = STATE_START;
                    }
                }

                break;


            case STATE_OVER:

                if (keyCode == 0) {

                    bounce++;
                    // Gives rising speeds of 1, 2, 3, 4, 4, ... pixels per tick.
                    if (bounce > 3) {
                        bounce = 4;
                    }


                    // Tested before the move, so the cursor still rises once more in the tick that
                    // switches to EXIT.
                    if (cursor.getY() + 64 <= 0) {
                        state = STATE_EXIT;
                    }

                    cursor.move(0, -bounce);

                    // setFrame gets the old value and frame then wraps from 3 back to 1, so the
                    // marker alternates frames 1 and 2.
                    marker.setFrame(frame++);
                    if (frame > 2) {
                        frame = 1;
                    }

                    marker.setPosition(cursor.getX(), cursor.getY() + 49);
                }

                break;


            case STATE_FADE:

                if (keyCode == 0) {

                    if (System.currentTimeMillis() - stateStartTime > 2000) {
                        state = STATE_OVER;
                    }
                }

                break;


            case STATE_WIN:

                if (keyCode == 0) {

                    // Entry sets blinkPhase to 1, so after the first 500 ms the cursor is shown,
                    // then hidden, and so on.
                    if (System.currentTimeMillis() - blinkTime > 500) {

                        cursor.setVisible(blinkPhase == 1);
                        blinkTime = System.currentTimeMillis();
                        blinkPhase = blinkPhase == 0 ? 1 : 0;
                    }


                    // Tests the centre of a 16x16 cell at slot 2, e.g. slot 2 at (40, 80) gives
                    // (48, 88). Locking input makes GameCanvas drop every key from here on.
                    if (PlayerState.instance.hitsPoint(getTargetX() + (cursorSize >> 1), getTargetY() + (cellSize >> 1))) {
                        GameCanvas.instance.setInputLocked(true);
                        PlayerState.instance.deltaY = PlayerState.instance.deltaX = 0;
                        state = STATE_FADE;
                    }
                }

                break;
            case STATE_PAUSE:

                if (step == 6) {
                    state = STATE_WIN;
                }

                break;
            case STATE_IDLE:

                nextState = STATE_SHOOT;
                state = nextState;
                slotIndex = 1;
                break;
            case STATE_SHOOT:

                if (keyCode == 0) {

                    if (PlayerState.instance.collidesWith(slots[slotIndex])) {
                        state = STATE_MOVE;
                        nextState = STATE_SHOOT;
                        returnState = STATE_AIM;
                    }
                }

                break;

            case STATE_AIM:

                if (keyCode == 0) {

                    if (PlayerState.instance.collidesWith(slots[slotIndex])) {

                        state = STATE_MOVE;
                        nextState = STATE_AIM;
                        returnState = STATE_PAUSE;
                        step = 0;

                    }
                }

                break;

            case STATE_MOVE:

                if (keyCode == 0) {

                    targetX = PlayerState.instance.getX();
                    targetY = PlayerState.instance.getY() + 8;

                    int dx = targetX - getTargetX();

                    // Releases the slot only when the player is 1 to 4 pixels right of slot 2 and
                    // the slot's bottom is above the next slot's top. For example, slot 2 at x=40
                    // and the player at x=43 gives dx=3, so the slot snaps to x=40 and starts to
                    // drop.
                    if (dx > 0 && dx < 5) {

                        if (targetY + cellSize < slots[slotIndex + 1].getY()) {

                            targetX = getTargetX();
                            state = STATE_HIT;
                        }
                    }

                    slots[slotIndex].setPosition(targetX, targetY);
                }

                break;

            case STATE_HIT:

                if (keyCode == 0) {

                    int speed = 1;
                    int ny = targetY + speed;

                    // Drops one pixel per tick while the slot is more than a cell above the slot
                    // below it. With that slot at y=100 the drop stops once y reaches 84, resting
                    // exactly on top.
                    if (slots[slotIndex].getY() < slots[slotIndex + 1].getY() - cellSize) {

                        if (!MapLayer.instance.blocks(slots[slotIndex])) {

                            targetY = ny;
                            slots[slotIndex].setPosition(targetX, targetY);

                        } else {

                            state = nextState;
                        }


                    } else {

                        targetY = ny;
                        state = returnState;
                        slotIndex = 0;

                    }
                }


                break;
        }

        // The entry actions below run only when this call changed the state.
        if (prevState == state) {
            return;
        }

        switch (state) {

            case STATE_START:

                if (MainScene.level < 15) {
                    ScreenManager.showScreen(ScreenManager.SCREEN_NEXT_LEVEL);
                } else {
                    MainScene.instance.checkBestScores();
                }

                break;
            case STATE_PAUSE:

                cursor.setVisible(true);
                cursor.setVisibleHeight(-1);
                cursor.setVisibleHeight(0);
                break;
            case STATE_WIN:

                blinkPhase = 1;
                blinkTime = System.currentTimeMillis();
                break;
            case STATE_FADE:

                cursor.setVisible(true);
                PlayerState.instance.hideSprites();

                for (int i = 0; i < slots.length; i++) {
                    slots[i].setVisible(false);
                }

                stateStartTime = System.currentTimeMillis();
                break;
            case STATE_OVER:

                frame = 1;

                if (Game.sfxOn) {
                    Settings.instance.playSound(4);
                }

                Effect.spawn(cursor.getX(), cursor.getY() + 48);

                marker.setPosition(cursor.getX(), cursor.getY() + 49);
                // setMode(0) only creates the marker; this is where it joins the renderer,
                // three places from the end of its list.
                MainScene.renderer.insert(marker, MainScene.renderer.size() - 3);

                break;
        }
    }

    public boolean hitsSlot(Animation p) {

        if (state != STATE_PAUSE) {
            return false;
        }

        return slots[0].overlapsSprite(p) || slots[1].overlapsSprite(p) || slots[2].overlapsSprite(p);
    }

    /**
     * Slot 2 is the base of the stack; its position anchors the cursor, the release test and the
     * WIN target.
     */
    public int getTargetX() {
        return slots[2].getX();
    }

    public int getTargetY() {
        return slots[2].getY();
    }

    public void advance() {

        // Each call lifts the cursor half a cell (8 pixels) and shows 8 more pixels of it, e.g.
        // step 6 gives a visible height of 48. Calls once step reaches 7 do nothing.
        if (step < 7) {

            step++;
            cursor.setPosition(cursor.getX(), cursor.getY() - (cellSize >> 1));
            cursor.setVisibleHeight(step << 3);
        }
    }
}
