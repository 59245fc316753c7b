/*
 * Keeps the MIDlet singleton, the global flags, a shared random source and a registry of State
 * objects that are ticked once per frame. Objects queued by register become the states array in
 * flush, which also clears the blocked flag and hands a Runnable to the display thread.
 * updateStates then calls update(0) on each active state. switchScreen and refresh follow the same
 * pattern of blocking and then resuming, and pauseApp and destroyApp set the blocked flag again.
 */
package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {
    public static Game instance;

    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    public static boolean vibrateOn = true;
    public static boolean debugMode = false;
    

    public static Random random = new Random();

    private static byte[] randomBytes = new byte[512];
    private static int byteIndex = 0;
    private static boolean blocked = true;

    private static Vector pending;
    private static State[] states;
    
    // Table of non-negative pseudo-random bytes handed out by nextRandomByte()
    static {
        // The table is filled once at class load: each value is taken modulo 255, narrowed to a
        // byte, and negated when the result is negative; -128, whose negation no byte holds, gives
        // 127.
        for (int i=randomBytes.length; --i>=0; ) {
        	randomBytes[i] = (byte)(random.nextInt() % 255);
        	if (randomBytes[i] < 0) randomBytes[i] = (byte) Math.min(127, -randomBytes[i]);
        }
	}
    
    public static int nextRandomByte() {
    	// The index moves before the read, so the first call returns slot 1, and slot 0 comes only
    	// after a full wrap of 512 calls.
    	byteIndex++;
    	if (byteIndex == randomBytes.length) byteIndex = 0;
    	return randomBytes[byteIndex];
    }
    
    public static void register(Object object) {
        if (pending == null) pending = new Vector();
        pending.addElement(object);
    }

    public static void flush(Runnable result) {
        blocked = false;
        states = new State[pending.size()];
        for (int i=0; i < pending.size(); i++) {
            states[i] = (State)pending.elementAt(i);
        }
        pending.setSize(0);
        // The Runnable runs later on the display's event thread, after the states array is in
        // place.
        Display.getDisplay(instance).callSerially(result);
    	System.gc();
    }
    
    public static void refresh() {
        blocked = false;
        // The canvas's showNotify calls this; the emulator runs showNotify before getCurrent
        // returns the canvas, so the canvas is handed on by name.
        Display.getDisplay(instance).callSerially(GameCanvas.instance);
    }

	public static void switchScreen(final int target) {
		block();
		new Thread() {
			public void run() {
				try {
					ScreenManager.showScreen(target);
					flush((Runnable)Display.getDisplay(instance).getCurrent());
				} catch (Exception ex) {}
			}
		}.start();
    }
    
    public static void updateStates() {
        try {
            for (int i=states.length; --i>=0; ) {
                if (states[i].isActive()) {
                    states[i].update(0);
                }
            }
        } catch (Exception ex) {
        }
    }
    
    // Drops the moves of keys still held, as their releases would: the player stops walking and
    // stops rising.
    public static void resetInput() {
        if (PlayerState.instance == null) return;
        PlayerState.instance.deltaX = 0;
        if (PlayerState.instance.deltaY < 0) PlayerState.instance.deltaY = 2;
    }

    public static void block() {
        blocked = true;
    }
    
    public static boolean isBlocked() {
        return blocked;
    }
    
    public Game() {
        instance = this;
    }
    
    public void startApp() {
        ScreenManager.showScreen(ScreenManager.SCREEN_INTRO);
    }
    
    public void pauseApp() {
        blocked = true;
    }
    
    public void destroyApp(boolean unconditional) {
        blocked = true;
        ScreenManager.cleanupScreen(ScreenManager.SCREEN_GAME);
    }
    
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
    
}
