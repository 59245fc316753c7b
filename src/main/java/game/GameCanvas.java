/*
 * Full-screen canvas that hosts the game's screens. setScreen switches the screen number and the
 * shown Displayable. paint draws the current screen, running Game.updateStates first on the game,
 * intro and title screens. run repaints through callSerially while the game is not paused. Key
 * presses and releases are encoded with separate offsets and passed to the State behind the
 * current screen. commandAction handles commands from forms, lists and text boxes, often returning
 * to previousDisplayable and previousScreen.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public class GameCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * Held in the pressed-key encoding so they match handleKey's values; the release of the same
     * key is 256 higher and does not match.
     */
    public static int leftKey,  rightKey,  upKey,  fireKey,  exitKey,  menuKey;
    public static GameCanvas instance;
    public static final int SCREEN_BOOT = 0,  SCREEN_LOADING = 1,  SCREEN_GAME = 14,  SCREEN_INTRO = 2,  SCREEN_TITLE_MENU = 3,  SCREEN_MAIN_MENU = 4,  SCREEN_CONTINUE = 5,  SCREEN_DEFINE_KEYS = 6,  SCREEN_BEST_SCORES = 7,  SCREEN_SETTINGS = 9,  SCREEN_HELP = 10,  SCREEN_ENTER_SCORE = 11,  SCREEN_ENTER_NAME = 12,  SCREEN_EXIT = 13,  SCREEN_END = 15;
    /**
     * Maps a List selection index to a screen, e.g. index 2 opens SCREEN_SETTINGS; commandAction
     * ignores indices of 6 or more.
     */
    private static final byte[] MENU_SCREENS = {SCREEN_CONTINUE, SCREEN_BEST_SCORES, SCREEN_SETTINGS, SCREEN_DEFINE_KEYS, SCREEN_HELP, SCREEN_EXIT};
    /**
     * previousDisplayable and previousScreen are what a closing form returns to in commandAction.
     */
    private Displayable previousDisplayable;
    private int screen = -1;
    private int previousScreen = -1;
    /**
     * While true, handleKey drops every key.
     */
    private boolean inputLocked = false;
    public boolean continueRequested = false;
    /**
     * Set for the length of a paint call so a nested call returns at once; setScreen clears it
     * before serviceRepaints.
     */
    protected boolean painting = false;

    static {

        // Runs at class load, so the key codes hold defaults before any canvas exists.
        initKeyCodes();

    }

    public GameCanvas() {

        instance = this;
    }

    public void setInputLocked(boolean lock) {
        inputLocked = lock;
    }

    public GameCanvas setScreen(int screen) {

        try {

            previousDisplayable = Display.getDisplay(Game.instance).getCurrent();

            switch (screen) {

                case SCREEN_INTRO:
                case SCREEN_TITLE_MENU:

                    Display.getDisplay(Game.instance).setCurrent(this);
                    break;

                // Acts only from the game or main menu screen, then returns early, so screen and
                // previousScreen keep their old values.
                case SCREEN_CONTINUE:

                    if (this.screen == SCREEN_GAME) {
                        Display.getDisplay(Game.instance).setCurrent(this);
                    }

                    if (this.screen == SCREEN_MAIN_MENU) {

                        continueRequested = true;

                        Display.getDisplay(Game.instance).setCurrent(this);
                        ScreenManager.cleanupScreen(ScreenManager.SCREEN_TITLE_MENU);
                        Game.switchScreen(ScreenManager.SCREEN_GAME);

                    }

                    return this;

                case SCREEN_DEFINE_KEYS:

                    // While screen is SCREEN_DEFINE_KEYS, commandAction handles this canvas's
                    // commands.
                    Display.getDisplay(Game.instance).setCurrent(new KeyConfigCanvas());
                    break;

                case SCREEN_SETTINGS:

                    ScreenManager.showScreen(ScreenManager.SCREEN_SETTINGS);
                    break;

                case SCREEN_BEST_SCORES:

                    ScreenManager.showScreen(ScreenManager.SCREEN_BEST_SCORES);
                    break;


                case SCREEN_MAIN_MENU:

                    ScreenManager.showScreen(ScreenManager.SCREEN_MAIN_MENU);
                    break;

                case SCREEN_HELP:

                    ScreenManager.showScreen(ScreenManager.SCREEN_HELP);
                    break;
                case SCREEN_EXIT:

                    // The list's Exit entry (index 5) leads here.
                    Game.exit();
                    break;

                case SCREEN_ENTER_SCORE:

                    ScreenManager.showScreen(ScreenManager.SCREEN_ENTER_SCORE);
                    break;
                case SCREEN_ENTER_NAME:

                    // Makes a later return come back to this canvas.
                    previousDisplayable = this;
                    ScreenManager.showScreen(ScreenManager.SCREEN_ENTER_NAME);
                    break;

            }

            previousScreen = this.screen;
            this.screen = screen;
            // Cleared before serviceRepaints so the guard does not drop the forced repaint of the
            // new screen.
            painting = false;
            serviceRepaints();

        } catch (Exception e) {

        }

        System.gc();
        return this;
    }

    protected void paint(Graphics g) {

        if (painting) {
            return;
        }

        painting = true;

        long startTime = System.currentTimeMillis();

        switch (screen) {

            case SCREEN_GAME:

                // Game logic advances inside paint, once per frame and before drawing; the
                // renderer is offset by the map layer's offsets.
                Game.updateStates();

                drawBackground(g);
                MainScene.renderer.paint(g, MapLayer.instance.offsetX, MapLayer.instance.offsetY);

                break;

            case SCREEN_INTRO:
            case SCREEN_TITLE_MENU:

                g.setColor(0);
                g.fillRect(0, 0, 96, 65);

                Game.updateStates();
                MainScene.renderer.paint(g, 0, 0);

                break;

            case SCREEN_LOADING:

                g.setColor(0);
                g.fillRect(0, 0, 96, 65);

                g.setColor(0xFFFFFE);
                // Text is centred on x=48, half the 96-pixel width cleared above.
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Loading....", 48, 22, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Please wait", 48, 36, Graphics.HCENTER | Graphics.TOP);

                break;

            case SCREEN_END:

                g.setColor(0);
                g.fillRect(0, 0, 96, 65);

                g.setColor(0xFFFFFE);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

                // MISSION COMPLETE needs level 15 or above with lives left; any other case shows
                // GAME OVER.
                if (MainScene.level >= 15 && ScoreHud.instance.getLives() != 0) {

                    g.drawString("MISSION", 48, 22, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("COMPLETE", 48, 36, Graphics.HCENTER | Graphics.TOP);

                } else {
                    g.drawString("GAME OVER", 48, 30, Graphics.HCENTER | Graphics.TOP);
                }

                break;

        }

        // Keep each frame at least 50 ms long
        long elapsed = System.currentTimeMillis() - startTime;

        if (50 > elapsed) {

            try {
                Thread.sleep(50 - elapsed);
            } catch (Exception e) {
            }
        }

        painting = false;

    }

    protected void drawBackground(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
    }

    // Released keys are offset by 33280, pressed keys by 33024
    protected void keyReleased(int kc) {

        handleKey(33280L + kc);
    }

    protected void keyPressed(int kc) {

        handleKey(33024L + kc);
    }

    /**
     * Only the title, intro and game screens route keys; other screens, and a state that reports
     * itself inactive, drop them.
     */
    private void handleKey(long kc) {

        if (inputLocked) {
            return;
        }

        State currentState = null;

        switch (screen) {

            case SCREEN_TITLE_MENU:

                currentState = TitleScreen.instance;
                break;

            case SCREEN_INTRO:

                currentState = TitleScene.instance;
                break;

            case SCREEN_GAME:

                currentState = PlayerState.instance;
                break;

        }

        if (currentState == null || !currentState.isActive()) {
            return;
        }

        // Opens the main menu with this canvas on the game screen as the return target.
        if (screen == SCREEN_GAME && kc == menuKey) {

            previousDisplayable = this;
            previousScreen = SCREEN_GAME;
            ScreenManager.showScreen(ScreenManager.SCREEN_MAIN_MENU);

        } else if (screen == SCREEN_GAME && kc == exitKey) {

            AssetLoader.saveState();

            // Adding the negated score zeroes it, e.g. 120 + (-120). The player state then
            // receives a fixed code instead of the key.
            ScoreHud.instance.addScore(-ScoreHud.instance.getScore());

            PlayerState.instance.update(ScoreHud.EVENT_GAME_OVER);

        } else {

            currentState.update(kc);

        }

    }

    public void commandAction(Command c, Displayable d) {

        int cmd = c.getCommandType();

        // In key configuration every command saves settings. OK restores the default keys first,
        // and ITEM restarts the configuration steps.
        if (screen == SCREEN_DEFINE_KEYS) {

            switch (cmd) {

                case Command.OK:
                    initKeyCodes();
                    break;
                case Command.ITEM:
                    ((KeyConfigCanvas) d).resetStep();
                    break;
            }

            AssetLoader.saveSettings();
            // Back goes on to close the canvas like any other form below.
            if (cmd != Command.BACK) return;
        }

        // Labels longer than one character are handled as named commands; the else branch acts
        // only on List.SELECT_COMMAND.
        if (c.getLabel().length() > 1) {

            if (screen == SCREEN_ENTER_SCORE && c.getLabel().equals("OK")) {

                setScreen(SCREEN_ENTER_NAME);
                return;
            }

            if (screen == SCREEN_ENTER_SCORE && !c.getLabel().equals("OK")) {

                previousDisplayable = this;
                previousScreen = SCREEN_TITLE_MENU;

                ScreenManager.showScreen(ScreenManager.SCREEN_TITLE_MENU);

            } else {

                if (screen == SCREEN_ENTER_NAME && c.getLabel().equals("OK")) {

                    // The current displayable must be a TextBox here, or the cast throws.
                    AssetLoader.saveBestScore(((TextBox) Display.getDisplay(Game.instance).getCurrent()).getString());

                    previousDisplayable = this;
                    previousScreen = SCREEN_TITLE_MENU;

                    ScreenManager.showScreen(ScreenManager.SCREEN_TITLE_MENU);

                    return;
                }

                if (screen == SCREEN_SETTINGS) {

                    // Choice 0 sets music, 1 sound and 2 vibration, and the settings are then
                    // saved.
                    ChoiceGroup s = (ChoiceGroup) ((Form) d).get(0);
                    Game.musicOn = s.isSelected(0);
                    Game.sfxOn = s.isSelected(1);
                    Game.vibrateOn = s.isSelected(2);

                    AssetLoader.saveSettings();

                }

                if (screen == SCREEN_MAIN_MENU) {

                    setScreen(SCREEN_TITLE_MENU);

                } else {
                    // On any other screen the form closes by restoring the recorded screen and
                    // displayable.
                    screen = previousScreen;
                    Display.getDisplay(Game.instance).setCurrent(previousDisplayable);
                }

            }

        } else {

            if (c == List.SELECT_COMMAND) {

                if (screen == SCREEN_MAIN_MENU || screen == SCREEN_GAME) {

                    int index = ((List) d).getSelectedIndex();

                    if (index < MENU_SCREENS.length) {
                        setScreen(MENU_SCREENS[index]);
                    }
                }
            }

        }

    }

    public void run() {

        // Each run queues the next one, so repainting goes on only while the game is not paused.
        if (!Game.isBlocked()) {

            repaint();
            Display.getDisplay(Game.instance).callSerially(this);

        }
    }

    public static boolean isSoftKey(long code) {

        // True when bits 8 to 15 match 33024 (0x8100), e.g. 33078 & 0xFF00 = 33024. The release
        // offset 33280 gives 0x8200 for small key values and fails.
        return (code & 0xFF00) == 33024;
    }

    // Digit keys fall through to the default and yield "0".."9"
    public static String keyName(int code) {

        // The default text is the code minus 33072; a result longer than two characters becomes
        // "-", e.g. 33000 gives "-72".
        String k = String.valueOf(code - 33072);

        switch (code) {

            case 33018:
                k = "left soft";
                break;
            case 33020:
                k = "right arrow";
                break;
            case 33021:
                k = "left arrow";
                break;
            case 33022:
                k = "down arrow";
                break;
            case 33023:
                k = "up arrow";
                break;
            case 33059:
                k = "#";
                break;
            case 33066:
                k = "*";
                break;
            default:

                if (k.length() > 2) {
                    k = "-";
                }

                break;
        }

        return k;
    }

    protected void showNotify() {

        if (Game.isBlocked()) {
            Game.refresh();
        }
    }

    // Default key codes, stored with the pressed-key offset 33024
    public static void initKeyCodes() {

        // commandAction also calls this method to restore these values when key configuration is
        // confirmed with OK.
        leftKey = 33076;
        rightKey = 33078;
        upKey = 33080;
        exitKey = 33066;
        fireKey = 33077;
        menuKey = 33018;

    }
}
