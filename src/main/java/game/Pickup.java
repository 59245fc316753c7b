/*
 * Drives one bonus item through a place, fall and wait cycle. The cycle is tracked in the static
 * mode, which update reads. placeRandomly drops the item above the screen at a clear x with a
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
     * Static, so it holds the state of the single pickup. It uses the MODE_*2 values, which differ
     * from the setMode arguments.
     */
    public static int mode;

    public static final int MODE_INIT2 = 0;
    public static final int MODE_ACTIVE2 = 1;
    public static final int MODE_DONE2 = 3;
    public static final int MODE_CLEANUP2 = 2;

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
            // MODE_INIT equals MODE_INIT2, so the first update places the item.
            Pickup.mode = MODE_INIT;
            break;
        } 
        case MODE_DONE: {
            AssetLoader.clearShortData(9);
            MainScene.renderer.remove(sprite);
            sprite = null;
            Pickup.mode = MODE_CLEANUP2;
            break;
        } 
        case MODE_CLEANUP: {
            MainScene.renderer.remove(sprite);
            Pickup.mode = MODE_CLEANUP2;
            break;
        } 
        default:
            break;
        }
        return this;
    }

    public boolean isActive() {
        return mode != MODE_CLEANUP2;
    }

    public void update(long time) {
        int prevMode = mode;
        switch (mode) {
        case MODE_INIT2: {
            // Falls through into MODE_ACTIVE2, so the freshly placed item also takes its first
            // step this tick.
            mode = placeRandomly();
        }
        case MODE_ACTIVE2: {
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
                    mode = MODE_DONE2;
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
        case MODE_DONE2: {
            // The comparison gives a small chance per tick to respawn; its range depends on
            // Game.nextRandomByte.
            if (time == 0L && Game.nextRandomByte() < 2) {
                mode = MODE_INIT2;
            }
            break;
        } 
        default:
            break;
        }

        if (prevMode == mode) {
            return;
        }
        switch (mode) {
        // Reached when MODE_DONE2 changes to MODE_INIT2: the item is placed again and shown.
        case MODE_INIT2: {
            mode = placeRandomly();
            sprite.setVisible(true);
            break;
        } 
        case MODE_DONE2: {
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
        return MODE_ACTIVE2;
    }
}
