/*
 * Plays level 0's four-by-five board: moves the cursor onto a tile with a same-coloured neighbour
 * and fires, which costs one move for at least two points. It then taps groups until the results
 * show a finished level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void theFirstLevelIsPlayedByKeysAndTapsToItsEndAndTheResults() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        assertEquals(10, Phone.screen());
        assertEquals(1, ResourceBank.getState());
        assertEquals(4, ResourceBank.columns);
        assertEquals(5, ResourceBank.rows);
        TouchInput group = Phone.tileOfAGroup();
        // Only Right and Up are pressed, so the cursor must start at or left of the tile's column
        // and at or below its row.
        while (TouchInput.cursorX < group.column) {
            Phone.right();
        }
        while (TouchInput.cursorY > group.row) {
            Phone.up();
        }
        Phone.fire();
        assertEquals(1, ResourceBank.getMoves());
        assertTrue(ResourceBank.getPoints() >= 2);
        Phone.playToTheEnd();
        assertTrue(ResourceBank.getState() == 2 || ResourceBank.getState() == 3);
        assertTrue(ResourceBank.getMoves() > 1);
    }
}
