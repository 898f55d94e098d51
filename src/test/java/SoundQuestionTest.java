/*
 * Answers Yes on the sound question, which turns sound on and passes through screen 9 at loading
 * phase 6 to screen 3. There, the key '0' opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundQuestionTest {

    @Test
    public void yesTurnsSoundOnThenThePictureAndAnyKeyOpensTheMainMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.until(1, 8000));
        Phone.fire();
        assertTrue(Phone.until(2, 2000));
        Phone.down();
        Phone.fire();
        assertTrue(BaseCanvas.isSoundEnabled());
        assertEquals(9, Phone.screen());
        assertEquals(6, Phone.field("loadingPhase"));
        assertTrue(Phone.until(3, 2000));
        Phone.frames(2);
        assertEquals(3, Phone.screen());
        Phone.key('0');
        assertEquals(4, Phone.screen());
    }
}
