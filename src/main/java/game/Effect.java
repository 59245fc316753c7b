/*
 * Runs up to three short one-shot animations in a static slot table. Calls to setMode on the
 * shared instance create the table, mark it active, pull every sprite out of the renderer, or free
 * the image data. spawn puts a new animation in the first free slot. removeFinished advances each
 * animation and removes it on the call after its frame reads 5.
 */
package game;

public class Effect extends State {

    private Animation sprite;
    private boolean finished;

    public static Effect instance;
    private static Effect[] slots;
    /**
     * Shared flag reported by isActive. It is set by MODE_ACTIVE and cleared by MODE_CLEANUP.
     */
    private static boolean active = false;

    public Effect() {
        instance = this;
    }

    public Effect(Animation sprite) {
        this.sprite = sprite;
    }

    public State setMode(int mode) {
        switch (mode) {
        case MODE_INIT: {
            slots = new Effect[3];
            break;
        }
        case MODE_ACTIVE: {
            active = true;
            break;
        }
        case MODE_CLEANUP: {
            for (int k = 0; k < slots.length; k++) {
                if (slots[k] != null) {
                    MainScene.renderer.remove(slots[k].sprite);
                }
                slots[k] = null;
            }
            active = false;
            break;
        }
        case MODE_DONE: {
            AssetLoader.clearShortData(10);
            slots = null;
            break;
        }
        default:
            break;
        }
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Needs MODE_INIT first. When all three slots are taken, the request is dropped without
     * notice.
     */
    public static void spawn(int x, int y) {
        int slot = -1;
        for (int k = 0; k < slots.length; k++) {
            if (slots[k] == null) {
                slot = k;
                break;
            }
        }
        if (slot == -1) {
            return;
        }
        Animation anim = AssetLoader.createSprite(10);
        Effect fx = new Effect(anim);
        // Appended last, so Scene paints it first, under the other sprites.
        MainScene.renderer.add(fx.sprite);
        fx.sprite.setPosition(x, y);
        slots[slot] = fx;
    }

    /**
     * Animation runs through removeFinished, not through this method.
     */
    public void update(long time) {
    }

    public static void removeFinished() {
        for (int k = 0; k < slots.length; k++) {
            // Removal comes one call after finished was set. This gives the frame advanced on that
            // call its chance to be drawn.
            if (slots[k] != null && slots[k].finished) {
                MainScene.renderer.remove(slots[k].sprite);
                slots[k] = null;
                continue;
            }
            if (slots[k] == null) continue;
            // The check reads the frame before advanceFrame moves it on.
            slots[k].finished = slots[k].sprite.getFrame() == 5;
            slots[k].sprite.advanceFrame();
        }
    }
}
