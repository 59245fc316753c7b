package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts game.Game once on the emulator's headless device, in the test's own class loader, and
 * hands it keys and commands on the display thread as the phone would.
 */
class Phone {

    static synchronized void start() throws Exception {
        if (Game.instance != null) return;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "176", "208", "game.Game"});
        await("title scene", () -> TitleScene.instance != null && TitleScene.instance.isActive());
    }

    static Displayable current() {
        return Display.getDisplay(Game.instance).getCurrent();
    }

    static void onDisplay(Runnable action) throws Exception {
        final boolean[] done = {false};
        Display.getDisplay(Game.instance).callSerially(() -> {
            action.run();
            synchronized (done) { done[0] = true; done.notifyAll(); }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 20000;
            while (!done[0] && System.currentTimeMillis() < end) done.wait(100);
        }
    }

    /** Presses and releases a raw key code on the game canvas. */
    static void key(int keyCode) throws Exception {
        onDisplay(() -> GameCanvas.instance.keyPressed(keyCode));
        Thread.sleep(120);
        onDisplay(() -> GameCanvas.instance.keyReleased(keyCode));
        Thread.sleep(120);
    }

    /** Chooses a soft command on the shown screen; commandAction reads only its label and type. */
    static void command(String label, int type) throws Exception {
        final Displayable shown = current();
        onDisplay(() -> GameCanvas.instance.commandAction(new Command(label, type, 1), shown));
    }

    interface Condition { boolean holds() throws Exception; }

    static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
