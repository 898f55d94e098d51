/*
 * Picks with Down and fire on screen 1 and checks the loaded text and the saved byte. It then
 * returns to that screen from Options and picks again with Up, which loads different texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void thePickIsStoredAndItsTextsLoadedAndFromOptionsItGoesBack() throws Exception {
        Phone.start();
        assertTrue(Phone.until(1, 8000));
        Phone.down();
        Phone.fire();
        assertEquals(2, Phone.screen());
        assertEquals("Jogar", TextRenderer.getText(13));
        // Opened with false, so the call fails unless the pick was written; the first byte of
        // record 1 must read 1.
        RecordStore store = RecordStore.openRecordStore("/bb_rec.sav", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();

        Phone.fire();
        assertTrue(Phone.until(3, 2000));
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertEquals(6, Phone.screen());
        Phone.down();
        Phone.fire();
        assertEquals(1, Phone.screen());
        assertFalse(GameCanvas.mapSprites[2].hasFlags(64));
        Phone.up();
        Phone.fire();
        assertEquals(6, Phone.screen());
        assertEquals("Jugar", TextRenderer.getText(13));
    }
}
