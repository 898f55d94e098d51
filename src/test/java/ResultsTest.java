/*
 * Clears level 0 on a one-pair board and checks the results figures, the slot record and the
 * unlock of slot 1. It then replays the level without beating the record, and Right twice then
 * fire opens level 1's intro.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsTest {

    @Test
    public void aCompletedLevelShowsItsFiguresKeepsItsRecordAndTheCardsGoOn() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        // Two tiles of one colour with goal 0: removing them scores 2 × 1 = 2 points in 1 move
        // with three stars.
        Phone.board(0, "11");
        Phone.fire();
        assertTrue(Phone.until(14, 3000));
        assertTrue(ResourceBank.isLevelCompleted());
        assertEquals(3, ResourceBank.getStars());
        assertEquals(2, ResourceBank.getPoints());
        assertEquals(1, ResourceBank.getMoves());
        assertTrue(ResourceBank.isNewRecord());
        assertEquals(2, ResourceBank.getTotalScore());
        assertEquals(2, GameCanvas.getSlotValue(0));
        assertFalse(GameCanvas.isSlotLocked(1));
        assertTrue(((Boolean) Phone.field("showNextCard")).booleanValue());

        Phone.fire();
        assertTrue(Phone.until(15, 2000));
        assertEquals(0, ResourceBank.getLevel());
        assertEquals(49, Phone.field("storyText"));
        Phone.softRight();
        Phone.frames(30);
        Phone.fire();
        // A board with no group scores nothing, so the stored 2 stays both the record and the
        // total.
        Phone.board(0, "12");
        assertTrue(Phone.until(14, 3000));
        assertFalse(ResourceBank.isNewRecord());
        assertEquals(2, ResourceBank.getTotalScore());
        Phone.right();
        Phone.right();
        Phone.fire();
        assertTrue(Phone.until(15, 2000));
        assertEquals(1, ResourceBank.getLevel());
    }
}
