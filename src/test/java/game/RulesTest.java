package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on: collision with the level's boxes and the best-score table. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void boxesThatTouchAnObstacleEdgeCollide() throws Exception {
        final MapLayer map = new MapLayer();
        Phone.onDisplay(() -> {
            MainScene.level = 0;
            map.setMode(1);
        });
        // The floor starts at y 136: a 22-high box at y 114 ends on it, one at 113 stays clear.
        assertTrue(map.overlapsObstacle(40, 114, 14, 22));
        assertFalse(map.overlapsObstacle(40, 113, 14, 22));
        // The ledge at 16,64 is 32 wide: its left and right edges touch boxes at x 2 and 48.
        assertTrue(map.overlapsObstacle(2, 60, 14, 8));
        assertFalse(map.overlapsObstacle(1, 60, 14, 8));
        assertTrue(map.overlapsObstacle(48, 60, 14, 8));
        assertFalse(map.overlapsObstacle(49, 60, 14, 8));
        // A sprite 28 wide and 16 high meets the floor at y 120, not at 119.
        Animation wide = new Animation(0, 0, new short[0], true, 0, 28, 16, 1);
        wide.setPosition(40, 119);
        assertFalse(map.blocks(wide));
        wide.setPosition(40, 120);
        assertTrue(map.blocks(wide));
        Phone.onDisplay(() -> map.setMode(2));
    }

    @Test
    public void overlapDepthIsMeasuredBetweenTheEdgesThatMeet() {
        Animation right = new Animation(0, 0, new short[0], true, 0, 10, 10, 1);
        Animation left = new Animation(0, 0, new short[0], true, 0, 20, 10, 1);
        right.setPosition(15, 4);
        int[] depth = new int[2];
        assertTrue(right.overlapsSprite(left, depth));
        assertEquals(5, depth[0]);
        assertEquals(6, depth[1]);
    }

    @Test
    public void bestScoresRankTiesAheadKeepTenAndSkipBlankNames() throws Exception {
        try {
            RecordStore.deleteRecordStore("advs");
        } catch (Exception e) {
        }
        new ScoreHud();
        for (int score : new int[] {100, 500, 300}) save("P" + score, score);
        save("TIE", 300);
        save("  ", 900);
        assertEquals("P500 TIE P300 P100", names());

        for (int i = 0; i < 6; i++) save("M" + i, 200);
        assertEquals(10, AssetLoader.loadBestScores().size());
        save("LOW", 50);
        assertEquals("P500 TIE P300 M5 M4 M3 M2 M1 M0 P100", names());
    }

    private static void save(String name, int score) {
        ScoreHud.instance.addScore(score - ScoreHud.instance.getScore());
        AssetLoader.saveBestScore(name);
    }

    private static String names() {
        StringBuffer names = new StringBuffer();
        Vector entries = AssetLoader.loadBestScores();
        for (int i = 0; i < entries.size(); i++) names.append(i == 0 ? "" : " ").append(((String[]) entries.elementAt(i))[0]);
        return names.toString();
    }
}
