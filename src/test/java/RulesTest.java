/*
 * Starts the device once for the class, then lays out small boards and calls ResourceBank
 * directly. It checks group removal and scoring, falling and sliding tiles, the end-of-level
 * grades and each level's size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level's rules on boards laid out by Phone.board.
 */
public class RulesTest {

    /**
     * Runs once for all tests, so each test relies on Phone.board rebuilding the board on the
     * shared canvas.
     */
    @BeforeClass
    public static void device() throws Exception {
        Phone.start();
    }

    private static int colourAt(int x, int y) {
        TouchInput t = GameWorld.getTile(x, y);
        return (t == null) ? 0 : t.colour;
    }

    @Test
    public void aGroupIsRemovedWholeAndScoresNTimesNMinusOneWithItsBonus() {
        Phone.board(9, "211", "131", "111");
        GameWorld.getTile(2, 0).bonus = 15;
        // Single tiles are no group: the lone 3 and the lone 2 are refused, and no move is
        // counted.
        assertFalse(ResourceBank.removeGroup(1, 1));
        assertFalse(ResourceBank.removeGroup(0, 0));
        assertEquals(0, ResourceBank.getMoves());
        // All seven 1s touch, so they go in one move for 7 × 6 = 42 points, collecting the 15
        // bonus of the tile at (2, 0).
        assertTrue(ResourceBank.removeGroup(0, 2));
        assertEquals(1, ResourceBank.getMoves());
        assertEquals(42, ResourceBank.getPoints());
        assertEquals(15, ResourceBank.getBonus());
    }

    @Test
    public void tilesFallIntoGapsAndColumnsSlideLeftByMoving() {
        Phone.board(9, "12", "32", "11");
        ResourceBank.removeGroup(0, 2);
        // 1 and 3 fall to the bottom of column 0; the 2s of column 1 stay.
        assertEquals(1, colourAt(0, 1));
        assertEquals(3, colourAt(0, 2));
        assertNull(GameWorld.getTile(0, 0));
        assertEquals(2, colourAt(1, 2));
        // The first removal takes the two 1s, the second the bottom pair of 3s, after which column
        // 0 is empty.
        Phone.board(9, "12", "12", "33");
        ResourceBank.removeGroup(0, 0);
        ResourceBank.removeGroup(0, 2);
        // Column 0 is empty: the 2s slide left into it, moving until they reach their cells.
        TouchInput red = GameWorld.getTile(0, 1);
        assertEquals(2, red.colour);
        assertTrue(red.isMoving());
        // At most 60 updates; the tile must stop at pixel x 0, one tile height down, which is cell
        // (0, 1).
        for (int i = 0; i < 60 && red.isMoving(); i++) {
            ResourceBank.update();
        }
        assertFalse(red.isMoving());
        assertEquals(0, red.posX);
        assertEquals(GameWorld.getTileHeight(), red.posY);
    }

    @Test
    public void theEndCompletesWithAtMostGoalTilesLeftAndGivesItsStars() {
        // A two-by-two checkerboard has no group, so four tiles are left: goal 4 completes with
        // one star, goal 8 with two, and goal 3 fails with none.
        Phone.board(4, "12", "21");
        assertFalse(ResourceBank.hasGroup());
        ResourceBank.endLevel(0);
        assertEquals(2, ResourceBank.getState());
        assertEquals(1, ResourceBank.getStars());
        assertTrue(ResourceBank.isGoodFinish());
        Phone.board(8, "12", "21");
        ResourceBank.endLevel(0);
        assertEquals(2, ResourceBank.getStars());
        assertTrue(ResourceBank.isGreatFinish());
        Phone.board(3, "12", "21");
        ResourceBank.endLevel(0);
        assertEquals(3, ResourceBank.getState());
        assertEquals(0, ResourceBank.getStars());
        assertTrue(ResourceBank.isPoorFinish());
        // Clearing the only pair leaves no tile, and one update then grades a perfect finish.
        Phone.board(0, "11");
        assertTrue(ResourceBank.hasGroup());
        ResourceBank.removeGroup(0, 0);
        ResourceBank.update();
        assertEquals(3, ResourceBank.getStars());
        assertTrue(ResourceBank.isPerfectFinish());
    }

    @Test
    public void thePacksKeySelectsTheLevel() {
        // Each row holds a level number and its expected columns and rows, filled in by setLevel,
        // loadFrames and GameWorld.init.
        int[][] sizes = { { 0, 4, 5 }, { 40, 6, 10 }, { 79, 9, 16 } };
        for (int i = 0; i < sizes.length; i++) {
            ResourceBank.setLevel(sizes[i][0]);
            ResourceBank.loadFrames(3);
            GameWorld.init(Phone.canvas);
            assertEquals(sizes[i][1], ResourceBank.columns);
            assertEquals(sizes[i][2], ResourceBank.rows);
        }
    }
}
