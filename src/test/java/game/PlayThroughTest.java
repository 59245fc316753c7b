package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Plays the game from the title screen to its exit, one job after another, with keys and soft commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayThroughTest {

    static final int LEFT = 52, RIGHT = 54, UP = 56, SOFT_LEFT = -6, ARROW_UP = -1, ARROW_DOWN = -2;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_titleMenuStartsTheFirstLevel() throws Exception {
        // A soft key does not pass the title; a keypad key does.
        Phone.key(SOFT_LEFT);
        assertTrue(TitleScene.instance.isActive());
        Phone.await("title menu", () -> {
            if (TitleScene.instance.isActive()) Phone.key(53);
            return TitleScreen.instance != null && TitleScreen.instance.isActive();
        });
        Phone.key(ARROW_DOWN);
        Phone.key(ARROW_UP);
        Phone.key(SOFT_LEFT);
        Phone.await("level 0", () -> MainScene.level == 0 && LevelState.instance != null
                && !TitleScreen.instance.isActive() && Phone.current() == GameCanvas.instance);
        assertFalse(TitleScreen.instance.isActive());
    }

    @Test
    public void b_playerFallsToTheFloorAndWalks() throws Exception {
        Phone.await("landing", () -> PlayerState.instance.getY() == 112);
        int x = PlayerState.instance.getX();
        hold(RIGHT, 500);
        assertTrue(PlayerState.instance.getX() > x);
        assertEquals(112, PlayerState.instance.getY());
    }

    @Test
    public void c_optionsListOpensItsScreensAndKeepsSettings() throws Exception {
        Phone.key(SOFT_LEFT);
        choose(1);
        shows("Best scores");
        Phone.command("Back", Command.BACK);
        choose(4);
        shows("Help");
        Phone.command("Back", Command.BACK);

        choose(2);
        shows("Settings");
        Form settings = (Form) Phone.current();
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(1, false);
        Phone.command("OK", Command.BACK);
        shows("Options");
        assertFalse(Game.sfxOn);
        Game.sfxOn = true;
        AssetLoader.loadSettings();
        assertFalse(Game.sfxOn);

        play();
    }

    @Test
    public void d_redefinedKeysAreSavedAndMoveThePlayer() throws Exception {
        Phone.key(SOFT_LEFT);
        defineKeys();
        final KeyConfigCanvas keys = (KeyConfigCanvas) Phone.current();
        for (int code : new int[] {49, 51, 50, 48, 55, 57}) Phone.onDisplay(() -> keys.keyPressed(code));
        assertEquals(0x8100 + 51, GameCanvas.rightKey);
        Phone.command("Back", Command.BACK);
        shows("Options");
        GameCanvas.initKeyCodes();
        AssetLoader.loadSettings();
        assertEquals(0x8100 + 49, GameCanvas.leftKey);
        assertEquals(0x8100 + 57, GameCanvas.exitKey);

        play();
        int x = PlayerState.instance.getX();
        hold(49, 500);
        assertTrue(PlayerState.instance.getX() < x);

        Phone.key(55);
        defineKeys();
        Phone.command("Default", Command.OK);
        assertEquals(0x8100 + RIGHT, GameCanvas.rightKey);
        Phone.command("Back", Command.BACK);
        play();
    }

    @Test
    public void e_stackingTheSlotsAndCarryingItemsWinsTheLevel() throws Exception {
        // Hazards on the way cost lives; the test is about carrying, so they are topped up.
        Phone.onDisplay(() -> ScoreHud.instance.addLives(11));
        // Slot 1 sits on the ledge at 72,90: fly up beside it, take it and drop it on slot 2.
        steer(110, 114, 200);
        steer(110, 114, 56);
        steer(86, 90, 56, () -> LevelState.instance.state == LevelState.STATE_MOVE);
        steer(125, 128, 62, () -> LevelState.instance.state != LevelState.STATE_MOVE);
        Phone.await("slot 1 lands", () -> LevelState.instance.state == LevelState.STATE_AIM);
        // Slot 0 sits on the ledge at 16,64: take it from above and bring it in below the ledge at 124,48.
        steer(106, 109, 200);
        steer(106, 109, 20);
        steer(58, 62, 20);
        steer(28, 32, 200, () -> LevelState.instance.state == LevelState.STATE_MOVE);
        steer(58, 62, 20);
        steer(58, 62, 62);
        steer(125, 128, 62, () -> LevelState.instance.state != LevelState.STATE_MOVE);
        Phone.await("slot 0 lands", () -> LevelState.instance.state == LevelState.STATE_PAUSE);

        Field itemX = SelectScene.class.getDeclaredField("cursorX"), itemY = SelectScene.class.getDeclaredField("cursorY");
        Field step = LevelState.class.getDeclaredField("step");
        itemX.setAccessible(true);
        itemY.setAccessible(true);
        step.setAccessible(true);
        Phone.Condition carried = () -> SelectScene.phase != SelectScene.PHASE_WAIT;
        Phone.Condition dropped = () -> SelectScene.phase != SelectScene.PHASE_FOLLOW;
        for (int item = 1; item <= 6; item++) {
            long end = System.currentTimeMillis() + 90000;
            while (step.getInt(LevelState.instance) < item) {
                assertTrue("item " + item, System.currentTimeMillis() < end);
                Phone.onDisplay(() -> ScoreHud.instance.addLives(11));
                int y = itemY.getInt(SelectScene.instance);
                Thread.sleep(300);
                if (SelectScene.phase == SelectScene.PHASE_FOLLOW) {
                    // Carried down to the floor on either side of the slots, it lands on them from the side.
                    int side = PlayerState.instance.getX() > 124 ? 157 : 105;
                    go(side, side + 4, 200, dropped);
                    steer(125, 128, 200, dropped);
                } else if (SelectScene.phase == SelectScene.PHASE_WAIT && y > 0 && y == itemY.getInt(SelectScene.instance)) {
                    // The item rests on a ledge or the floor: fetch it from above, clear of the column
                    // right of the slots where a carried item sinks. An item taken beside the slots lands at once.
                    int x = itemX.getInt(SelectScene.instance), landed = step.getInt(LevelState.instance);
                    Phone.Condition taken = () -> carried.holds() || step.getInt(LevelState.instance) != landed;
                    int aim = x < 120 || x > 133 ? x : x < 128 ? 118 : 133;
                    int column = y > 100 ? gap(x) + 2 : aim;
                    rise(taken);
                    go(column - 2, column + 2, 0, taken);
                    go(column - 2, column + 2, 200, taken);
                    steer(aim - 2, aim + 2, 200, taken);
                }
            }
        }
        assertEquals(LevelState.STATE_WIN, LevelState.instance.state);
        steer(120, 128, 200, () -> LevelState.instance.state != LevelState.STATE_WIN);
        Phone.await("level 1", () -> MainScene.level == 1 && LevelState.instance.state == LevelState.STATE_PAUSE
                && PlayerState.instance.isActive());
    }

    @Test
    public void f_starSavesTheGameAndContinueRestoresIt() throws Exception {
        hold(RIGHT, 400);
        Phone.await("landing", () -> PlayerState.instance.getY() == 112);
        // Saved at the last step of the walk cycle.
        Field step = PlayerState.class.getDeclaredField("frameIndex"), sprite = PlayerState.class.getDeclaredField("sprite");
        step.setAccessible(true);
        sprite.setAccessible(true);
        step.setInt(PlayerState.instance, 3);
        final int[] saved = new int[4];
        Phone.onDisplay(() -> {
            ScoreHud.instance.addScore(200);
            saved[0] = PlayerState.instance.getX();
            saved[1] = PlayerState.instance.getY();
            saved[2] = ScoreHud.instance.getLives();
            saved[3] = ScoreHud.instance.getScore();
            GameCanvas.instance.keyPressed(GameCanvas.exitKey - 0x8100);
        });
        Phone.await("title menu", () -> TitleScreen.instance.isActive() && Phone.current() == GameCanvas.instance);
        Phone.key(ARROW_DOWN);
        Phone.key(SOFT_LEFT);
        choose(0);
        Phone.await("continued game", () -> !GameCanvas.instance.continueRequested);
        assertEquals(saved[0], PlayerState.instance.getX());
        assertEquals(saved[1], PlayerState.instance.getY());
        assertEquals(saved[2], ScoreHud.instance.getLives());
        assertEquals(saved[3], ScoreHud.instance.getScore());
        // The walk cycle shows its frame for that step, 2, and walks on from it.
        assertEquals(2, ((Animation) sprite.get(PlayerState.instance)).getFrame());
        hold(RIGHT, 300);
        assertTrue(step.getInt(PlayerState.instance) < 4);
    }

    @Test
    public void g_losingTheLastLifeEndsInScoreEntry() throws Exception {
        final int[] score = {0};
        Phone.onDisplay(() -> {
            score[0] = ScoreHud.instance.getScore() + ScoreHud.instance.addScore(300);
            while (ScoreHud.instance.getLives() > 0) ScoreHud.instance.consumeLife();
            ScoreHud.instance.consumeLife();
        });
        shows("Enter Score");
        Phone.command("OK", Command.BACK);
        Phone.await("name entry", () -> Phone.current() instanceof TextBox);
        TextBox name = (TextBox) Phone.current();
        name.setString("ACE");
        Phone.command("OK", Command.BACK);
        String[] best = (String[]) AssetLoader.loadBestScores().elementAt(0);
        assertEquals("ACE", best[0]);
        assertEquals(String.valueOf(score[0]), best[1]);
        Phone.await("title menu", () -> TitleScreen.instance.isActive() && Phone.current() == GameCanvas.instance);
        assertFalse(Pickup.instance.isActive());
    }

    @Test
    public void h_exitFromTheOptionsListEndsTheGame() throws Exception {
        // The title menu still points at OPTIONS, as f left it.
        Phone.key(SOFT_LEFT);
        choose(1);
        shows("Best scores");
        assertTrue(((List) Phone.current()).getString(0).startsWith("ACE"));
        Phone.command("Back", Command.BACK);
        choose(5);
        assertTrue(Game.isBlocked());
        Phone.await("game gone", () -> MIDletBridge.getMIDletContext(Game.instance) == null);
    }

    static void shows(String title) throws Exception {
        Phone.await(title, () -> title.equals(Phone.current().getTitle()));
    }

    /** Waits for the options list and chooses its entry at index. */
    static void choose(int index) throws Exception {
        shows("Options");
        final List list = (List) Phone.current();
        list.setSelectedIndex(index, true);
        Phone.onDisplay(() -> GameCanvas.instance.commandAction(List.SELECT_COMMAND, list));
    }

    static void play() throws Exception {
        choose(0);
        Phone.await("game", () -> Phone.current() == GameCanvas.instance);
    }

    static void defineKeys() throws Exception {
        choose(3);
        Phone.await("key setup", () -> Phone.current() instanceof KeyConfigCanvas);
    }

    static void hold(int keyCode, long millis) throws Exception {
        Phone.onDisplay(() -> GameCanvas.instance.keyPressed(keyCode));
        Thread.sleep(millis);
        Phone.onDisplay(() -> GameCanvas.instance.keyReleased(keyCode));
        Thread.sleep(100);
    }

    /** The gap between the ledges nearest to x: x 51..55 or 105..109 is clear from floor to top. */
    static int gap(int x) {
        return x < 80 ? 51 : 105;
    }

    /** Walks down to the floor in the nearest gap and flies up through it to the top of the screen. */
    static void rise(Phone.Condition stop) throws Exception {
        int x = gap(PlayerState.instance.getX());
        go(x, x + 4, 200, stop);
        go(x, x + 4, 10, stop);
    }

    static void steer(int minX, int maxX, int y) throws Exception {
        go(minX, maxX, y, () -> false);
    }

    /** Keeps steering towards minX..maxX, height y, until done holds. */
    static void steer(int minX, int maxX, int y, Phone.Condition done) throws Exception {
        steer(minX, maxX, y, done, true);
    }

    /** Steers to minX..maxX, height y, and stops there or as soon as stop holds. */
    static void go(int minX, int maxX, int y, Phone.Condition stop) throws Exception {
        steer(minX, maxX, y, stop, false);
    }

    /** Walks and flies the player towards minX..maxX near height y (the floor when y is below it). */
    static void steer(int minX, int maxX, int y, Phone.Condition done, boolean untilDone) throws Exception {
        final int[] held = {0, 0};
        try {
            Phone.await("player at " + minX + ".." + maxX + "," + y, () -> {
                int px = PlayerState.instance.getX(), py = PlayerState.instance.getY();
                int h = px < minX ? RIGHT : px > maxX ? LEFT : 0;
                int v = py > y ? UP : 0;
                press(held, 0, h);
                press(held, 1, v);
                return done.holds() || !untilDone && h == 0 && (py <= y + 4 && py >= y - 6 || y > 112 && py == 112);
            });
        } finally {
            press(held, 0, 0);
            press(held, 1, 0);
        }
    }

    private static void press(int[] held, int axis, int key) throws Exception {
        if (held[axis] == key) return;
        final int old = held[axis];
        if (old != 0) Phone.onDisplay(() -> GameCanvas.instance.keyReleased(old));
        if (key != 0) Phone.onDisplay(() -> GameCanvas.instance.keyPressed(key));
        held[axis] = key;
    }
}
