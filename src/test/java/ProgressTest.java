/*
 * Stores a language, a slot's kind and value, an unlock and a total, then clears them all from
 * memory. Reloading through screens 9 and 2 must bring each back from the in-memory record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ProgressTest {

    /**
     * Writes the private static language index directly, bypassing the language screen.
     */
    private static void setLanguage(int language) throws Exception {
        Field field = GameCanvas.class.getDeclaredField("selectedLanguage");
        field.setAccessible(true);
        field.setInt(null, language);
    }

    @Test
    public void languageTotalAndSlotsSurviveARestart() throws Exception {
        Phone.start();
        setLanguage(2);
        GameCanvas.storeSlot(3, (byte) 2, 70000);
        GameCanvas.unlockSlot(3);
        ResourceBank.setStoredValue(123456);
        GameCanvas.saveGame(true);

        // The MIDlet's memory is as at a first start; the record store is not.
        setLanguage(-1);
        GameCanvas.storeSlot(3, (byte) 0, 0);
        ((byte[]) Phone.field("slotUnlocked"))[4] = 0;
        ResourceBank.setStoredValue(0);
        TextRenderer.loadLanguage(0);
        // Reloading must pass screen 9 and then reach screen 2 with language 2's text in effect.
        assertTrue(Phone.until(9, 5000));
        assertTrue(Phone.until(2, 3000));
        assertEquals("Jugar", TextRenderer.getText(13));
        assertEquals(123456, ResourceBank.getTotalScore());
        assertEquals(70000, GameCanvas.getSlotValue(3));
        assertEquals(2, ((byte[]) Phone.field("slotKinds"))[3]);
        // unlockSlot(3) must have opened slot 4, the flag zeroed above, while slot 5 stays locked.
        assertFalse(GameCanvas.isSlotLocked(4));
        assertTrue(GameCanvas.isSlotLocked(5));
    }
}
