/*
 * Defines the contract for game objects driven by numbered modes: setMode changes the lifecycle
 * stage and returns the object, isActive reports liveness, and update advances one tick.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

public abstract class State extends Sprite {

    static final int MODE_INIT = 0;
    static final int MODE_ACTIVE = 1;
    static final int MODE_CLEANUP = 2;
    static final int MODE_DONE = 3;

    public abstract State setMode(int mode);

    public abstract boolean isActive();

    public abstract void update(long time);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void paint(DirectGraphics graphics) {
    }
}
