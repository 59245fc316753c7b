/*
 * Runs the player character as a per-tick state machine: setMode loads its two sprites, adds them
 * to the renderer and later removes and frees them, while update reads the key code, moves the
 * character's box against MapLayer's obstacle rectangles, advances animation frames and then asks
 * MapLayer to scroll. A first switch does the work of the current state and may pick a new one. A
 * second switch runs one-time entry actions only on a tick where the state changed. The static
 * instance lets MapLayer test the player against its tiles, and readState and writeState save
 * position, frame index and state in a fixed order.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PlayerState extends State {

    public static final int STATE_IDLE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_MOVING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_WAIT = 4;
    public static final int STATE_DEAD = 5;
    public static final int STATE_PAUSED = 6;

    public static final int ACTION_RESET = 100;

    public static PlayerState instance;

    private int state = STATE_IDLE;
    /**
     * Walk cycle frame sequence; in the moving state an index into it advances and wraps at its
     * length, giving frames 1, 2, 3, 2 repeatedly.
     */
    private static int[] pattern =  new int[] { 1, 2, 3, 2 };
    private Animation sprite;
    private Animation cursor;
    /**
     * Collision box size used by every obstacle test; halfWidth is derived once from the initial
     * width2, giving 7.
     */
    private int width2 = 14;
    private int height2 = 22;
    private int halfWidth = width2>>1;
    private int posX = 88;
    private int posY = 94;
    private int frameIndex, blinkIndex;
    /**
     * Per-tick movement: handleKey sets deltaX to -4, 0 or 4 and deltaY to -4 (rising) or 2
     * (falling), and the sign of deltaX also picks the facing.
     */
    public int deltaX = 0;
    public int deltaY = 0;
    /**
     * Time the wait state was entered; wait turns into dead once more than 3000 ms have passed.
     */
    private long startTime;

    public PlayerState() {
        instance = this;
    }

    @Override 
    public State setMode(int mode) {
        switch (mode) {
        case 0:
            cursor = AssetLoader.createSprite(7);
            sprite = AssetLoader.createSprite(8);
            break;
        case 1:
        case ACTION_RESET:
            if (mode == 1) {  
                posX = 56;
                posY = 94;
                state = STATE_IDLE;
            }
            if (mode == ACTION_RESET) {
                posX = 6;
                posY = 28; 
                state = STATE_PAUSED;
                // Reset shows the sprite with the same nonzero transform applyFlip uses for
                // rightward motion, so the cursor below takes the left-side offset.
                sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
            }
            sprite.setPosition(posX, posY);
            sprite.setVisible(true);
            MainScene.renderer.add(sprite);
            MainScene.renderer.add(cursor);
            // The cursor sits 4 pixels above the bottom of the box, at x+7 with transform 0 and at
            // x-2 otherwise; update repeats this rule.
            if (sprite.getTransform() == 0) {
                cursor.setPosition(posX + 7, posY + height2 - 4);
            } else {
                cursor.setPosition(posX - 2, posY + height2 - 4);
            }
            break;
        case 2:
            MainScene.renderer.remove(sprite);
            MainScene.renderer.remove(cursor);
            state = STATE_DONE;
            break;
        case 4:
            AssetLoader.clearShortData(cursor.getKind());
            AssetLoader.clearShortData(sprite.getKind());
            cursor = null;
            sprite = null;
            break;
        }
        return this;
    }

    public boolean isActive() {
        return state != STATE_DONE;
    }

    @Override
    public void update(long keyStates) {
        // Compared at the end so entry actions run once per transition.
        int prevState = state;
        // this key code forces the wait state
        if (ScoreHud.EVENT_GAME_OVER == keyStates && state != STATE_WAIT 
                && state != STATE_DEAD) {
            state = STATE_WAIT;
        }
        switch (state) {
        case STATE_IDLE:
            state = STATE_START;
            // Leaving idle starts a fall, so the first start tick moves the box down 2 pixels.
            deltaY = 2;
            break;
        case STATE_START:
            // A nonzero key code is an event tick that only updates the deltas; movement happens
            // only on ticks with key code 0.
            if (keyStates != 0) {
                handleKey(keyStates); 
            } else {
                int x = posX + deltaX;
                int y = posY + deltaY;
                // Clamp to the range 0..164 before testing, e.g. posX 162 with deltaX 4 gives x
                // 166, so both x and posX become 164.
                if (x > 164) {
                    x = 164; posX = 164;
                }
                if (x < 0) {
                    x = 0; posX = 0;
                }
                if (y < 0) {
                    y = 0; posY = 0;
                }
                // Each axis is probed with the other coordinate left at its old value, so a
                // blocked axis is undone while the free one still moves, letting the box slide
                // along walls.
                boolean collisionH = MapLayer.instance.overlapsObstacle(x, 
                        posY, width2, height2);
                boolean collisionV = MapLayer.instance.overlapsObstacle(posX, 
                        y, width2, height2);
                if (collisionV) {
                    y = posY;
                    // A vertical block while falling or still counts as landing and switches to
                    // moving; a block while rising only cancels the vertical step.
                    if (deltaY >= 0) {
                        state = STATE_MOVING;
                    }
                }
                if (collisionH) {
                    x = posX;
                }
                posX = x;
                posY = y;
                if (deltaY < 0) {
                    // While rising the cursor alternates frames 1 and 2: blinkIndex runs 1, 2,
                    // then 3 is reset to 1.
                    cursor.setFrame(blinkIndex++);
                    if (blinkIndex > 2) {
                        blinkIndex = 1;
                    }
                } else {
                    cursor.setFrame(1);
                }

                if (deltaX != 0) {
                    applyFlip();
                }
                if (sprite.getTransform() == 0) {
                    cursor.setPosition(posX + 7, posY + height2 - 4);
                } else {
                    cursor.setPosition(posX - 2, posY + height2 - 4);
                }
                sprite.setFrame(0);
                sprite.setPosition(posX, posY);
            }
            break;
        case STATE_MOVING:
            if (keyStates != 0) {
                handleKey(keyStates);
            } else {
                posX += deltaX;
                if (posX > 164) {
                    posX = 164;
                }
                if (posX < 0) {
                    posX = 0;
                }
                sprite.setPosition(posX, posY);
                // A probe 2 pixels taller than the box finds no support below, so the character
                // starts falling again.
                if (!MapLayer.instance.overlapsObstacle(posX, posY, width2, 
                        height2 + 2)) {
                    state = STATE_START;
                    deltaY = 2;
                }
                // deltaY -4 comes from the up key and starts a jump from the ground; the break
                // skips the walk animation for this tick.
                if (deltaY == -4) {
                    Effect.spawn(posX - 2, posY + width2 + 1);
                    state = STATE_START;
                    break;
                }
                if (deltaX != 0) {
                    sprite.setFrame(pattern[frameIndex++]);
                    if (frameIndex == pattern.length) {
                        frameIndex = 0;
                    }
                    applyFlip();
                }
            }
            break;
        case STATE_WAIT:
            if (keyStates != 0) {
                break;
            }
            // Key ticks are ignored in this state, so the deltas stay as set on entry.
            int y = posY + deltaY;
            boolean collision = MapLayer.instance.overlapsObstacle(posX, y, 
                    width2, height2);
            // When moving right a second probe shifted right by halfWidth is taken; otherwise both
            // probes are the same.
            boolean collision2 = deltaX > 0 ? 
                    MapLayer.instance.overlapsObstacle(posX + halfWidth, y,
                    width2, height2) : 
                        MapLayer.instance.overlapsObstacle(posX, y,
                                width2, height2);
            // Falling onto support under both probes shows frame 3 and stays put; otherwise the
            // box moves when both probes are free or deltaY is not negative.
            if (deltaY > 0 && collision && collision2) {
                sprite.setFrame(pattern.length - 1);
            } else {
                if (!collision && !collision2 || deltaY >= 0) {
                    posY = y;
                }
                cursor.setVisible(false);
                sprite.setFrame(1);
            }
            if (deltaX != 0) {
                applyFlip();
            }
            sprite.setPosition(posX, posY);
            if (System.currentTimeMillis() - startTime > 3000) {
                state = STATE_DEAD;
            } else if (Game.nextRandomByte() < 50) {
                // Java's % keeps the dividend's sign, so a negative random value puts the effect
                // left of or above the box, always less than width2 and height2 away.
                Effect.spawn(posX + (Game.random.nextInt() % width2), posY + 
                        (Game.random.nextInt() % height2));
            }
            break;
        case STATE_DEAD:
            if (keyStates != 0) {
                break;
            }
            // Dead waits until the countdown goes negative, then unlocks the keys and finishes.
            if (MainScene.instance.updateFade() < 0) {
                GameCanvas.instance.setInputLocked(false);
                state = STATE_DONE;
            }
            break;
        case STATE_PAUSED:
            if (keyStates != 0) {
                break;
            }
            sprite.setFrame(0);
            cursor.setFrame(blinkIndex++); 
            if (blinkIndex > 2) {
                blinkIndex = 1;
            }
            break;
        }
        // Paused freezes the view; every other state passes the current position and deltas to
        // MapLayer.
        if (state != STATE_PAUSED) {
            MapLayer.instance.scroll(posX, posY, deltaX, deltaY);
        }
        if (prevState == state) {
            return;
        }
        switch (state) {
        case STATE_START:
            // Restart the cursor blink at frame 1 and show the cursor again at the
            // facing-dependent offset.
            blinkIndex = 1;
            cursor.setVisible(true);
            if (sprite.getTransform() == 0) {
                cursor.setPosition(posX + 7, posY + height2 - 4);
            } else {
                cursor.setPosition(posX - 2, posY + height2 - 4);
            }
            break;
        case STATE_MOVING:
            // Landing clears vertical motion and restarts the walk cycle at pattern[0].
            deltaY = 0;
            frameIndex = 0;
            sprite.setFrame(pattern[frameIndex]);
            cursor.setVisible(false);
            break;
        case STATE_DONE:
            if (Game.sfxOn) {
                AssetLoader.createSound(1).play(1);
            }
            MainScene.instance.checkBestScores();
            break;
        case STATE_WAIT:
            if (Game.vibrateOn) {
                Settings.instance.playSound(0);
            }
            startTime = System.currentTimeMillis();
            // Make deltaY non-negative so later wait ticks drift downward, e.g. -4 becomes 4.
            if (deltaY < 0) {
                deltaY = -deltaY;
            }
            GameCanvas.instance.setInputLocked(true);
            break;
        }
    }
    
    public boolean collidesWith(Animation opponent) {
        return sprite.overlapsSprite(opponent);
    }

    public boolean hitsPoint(int x, int y) {
        return sprite.collidesWithRect(x, y, 2, 2);
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public void hideSprites() {
        sprite.setVisible(false);
        cursor.setVisible(false);
    }
    
    /**
     * Transform follows the horizontal direction: nonzero for right, 0 for left, and 0 also for
     * deltaX 0, which is why update calls this only when deltaX is nonzero.
     */
    private void applyFlip() {
        if (deltaX > 0) {
            sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
        } else {
            sprite.setTransform(0);
        }
    }

    // a key code plus 256 marks the release of that key
    private void handleKey(long key) {
        if (GameCanvas.leftKey == key) {
            deltaX = -4;
        } else if (GameCanvas.rightKey == key) {
            deltaX = 4;
        } else if (GameCanvas.upKey == key) {
            deltaY = -4;
        } else if (GameCanvas.leftKey + 256 == key ||
                GameCanvas.rightKey + 256 == key) {
            deltaX = 0;
        } else if (GameCanvas.upKey + 256 == key) {
            deltaY = 2;
        } else if (GameCanvas.fireKey == key && sprite.isVisible()) {
            if (Game.vibrateOn) {
                Settings.instance.playSound(2);
            }
            if (sprite.getTransform() == 0) {
                Hazard.spawn(posX, posY + 10, -1);
            } else {
                Hazard.spawn(posX + width2, posY + 10, 1);
            }
        }
    }
    
    /**
     * Reads in the order writeState writes, two shorts then two bytes; the sprite must already
     * exist, so mode 0 must have run.
     */
    public void readState(DataInputStream is) throws Exception {
        posX = is.readShort();
        posY = is.readShort();
        frameIndex = is.readByte();
        state = is.readByte();
        sprite.setPosition(posX, posY);
        sprite.setFrame(pattern[frameIndex]);
        applyFlip();                        
    }

    public void writeState(DataOutputStream os) throws Exception {
        // Position is stored as 16-bit shorts, and frameIndex and state as single bytes.
        os.writeShort(posX);                        
        os.writeShort(posY);
        os.writeByte(frameIndex);
        os.writeByte(state);
    }
}
