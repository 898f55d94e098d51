/*
 * Drives the gallery with slot 0 unlocked and slot 1 given kind 2 and value 30. It checks each
 * slot's frame, that fire on the locked third slot stays in the gallery, and that the soft keys
 * page it or leave it. Finally, a thumbnail tap opens screen 15 for level 1.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class GalleryTest {

    /**
     * Calls the private static galleryKindAt by reflection, with false as its second argument, and
     * unboxes the frame it returns.
     */
    private static int frameOf(int slot) throws Exception {
        Method kind = GameCanvas.class.getDeclaredMethod("galleryKindAt", int.class, boolean.class);
        kind.setAccessible(true);
        return ((Integer) kind.invoke(null, slot, false)).intValue();
    }

    @Test
    public void slotsLockedOrByTheirStarsPagedBySoftKeysAndAnOpenOneStartsItsIntro() throws Exception {
        Phone.toMainMenu();
        GameCanvas.unlockSlot(0);
        GameCanvas.storeSlot(1, (byte) 2, 30);
        Phone.fire();
        assertEquals(12, Phone.screen());
        assertEquals(10, frameOf(0));
        assertEquals(12, frameOf(1));
        assertEquals(0, frameOf(2));
        Phone.right();
        Phone.right();
        Phone.fire();
        assertEquals(12, Phone.screen());
        Phone.softRight();
        assertEquals(1, Phone.field("galleryPage"));
        Phone.softLeft();
        assertEquals(0, Phone.field("galleryPage"));
        Phone.softLeft();
        assertEquals(4, Phone.screen());
        Phone.fire();
        // Forty pixels right of the thumbnail origin lands on the second thumbnail, so the intro
        // that opens is for level 1.
        int x = ((Integer) Phone.field("thumbOriginX")).intValue() + 40;
        int y = ((Integer) Phone.field("thumbOriginY")).intValue() + 2;
        Phone.tap(x, y);
        assertEquals(15, Phone.screen());
        assertEquals(1, ResourceBank.getLevel());
    }
}
