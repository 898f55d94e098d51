/*
 * Checks the level intro: a fresh pick shows story text 47, and the right soft key opens screen 9
 * at loading phase 4, where fire starts play after loading. After a played board, the intro shows
 * text 51.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {

    @Test
    public void theFirstTextOnAFreshPickTheGradeAfterAPlayAndTheSoftKeyLoadsTheLevel() throws Exception {
        Phone.toMainMenu();
        Phone.fire();
        Phone.fire();
        assertTrue(Phone.until(15, 2000));
        assertEquals(47, Phone.field("storyText"));
        Phone.softRight();
        assertEquals(9, Phone.screen());
        assertEquals(4, Phone.field("loadingPhase"));
        Phone.frames(10);
        assertEquals(1, ResourceBank.getState());
        Phone.frames(20);
        assertEquals(9, Phone.screen());
        Phone.fire();
        assertEquals(10, Phone.screen());

        // Two tiles of different colours give no group, so the level ends without a move.
        Phone.board(0, "12");
        Phone.frames(1);
        assertTrue(Phone.until(14, 3000));
        Phone.fire();
        assertTrue(Phone.until(15, 2000));
        assertEquals(51, Phone.field("storyText"));
    }
}
