/*
 * Checks the engine pieces on one phone started before all tests. The tests share the engine's
 * static state: the input slots, save buffer, board, object pool and current font. A map pack is
 * written to the test classpath as bytes so the real parser reads it, and the world tests build a
 * board through the phone helper before they query it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts the jobs rest on: input slots, the save record, the data packs and the parser, the
 * world's queries and pool, the Mover, text wrapping and animations.
 */
public class EngineTest {

    /**
     * Runs once for the class, so every test after it uses the same canvas and statics.
     */
    @BeforeClass
    public static void device() throws Exception {
        Phone.start();
    }

    @Test
    public void keysReachTheirSlotsForOneFrameAndTapsArePressThenRelease() {
        BaseCanvas canvas = BaseCanvas.keyHandler;
        // The right soft key lands in slot 18; it counts as triggered only on the step after the
        // press, then as held until it is released.
        canvas.keyPressed(-6);
        canvas.step();
        assertTrue(BaseCanvas.isKeyTriggered(18));
        assertTrue(BaseCanvas.isConfirmPressed());
        canvas.step();
        assertFalse(BaseCanvas.isKeyTriggered(18));
        assertTrue(BaseCanvas.isKeyHeld(18));
        // Releasing clears the held state at once, without waiting for a step.
        canvas.keyReleased(-6);
        assertFalse(BaseCanvas.isKeyHeld(18));
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        canvas.step();
        assertTrue(BaseCanvas.isUpPressed());
        canvas.keyPressed('0');
        canvas.step();
        assertFalse(BaseCanvas.isFirePressed());
        assertTrue(BaseCanvas.isAnyKeyPressed());
        // A press and a release in the same frame are reported on two steps: the press first, the
        // release one step later.
        Phone.canvas.pointerPressed(10, 20);
        Phone.canvas.pointerReleased(10, 20);
        canvas.step();
        // The right and bottom edges are exclusive: the point (10, 20) is inside 0..11 by 0..21
        // but not inside 0..10 by 0..20.
        assertTrue(BaseCanvas.pointerPressedIn(0, 0, 11, 21));
        assertFalse(BaseCanvas.pointerPressedIn(0, 0, 10, 20));
        assertFalse(BaseCanvas.pointerReleasedIn(0, 0, 176, 208));
        canvas.step();
        assertTrue(BaseCanvas.pointerReleasedIn(0, 0, 176, 208));
        assertTrue(BaseCanvas.pointerInside(10, 20, 1, 1));
    }

    @Test
    public void theSaveRecordKeepsEachSlotsKindLockAndBestLittleEndian() {
        GameCanvas.storeSlot(5, (byte) 3, 0x01020304);
        GameCanvas.unlockSlot(4);
        GameCanvas.writeSaveBuffer();
        // Slots are six bytes each after a 12-byte head, so slot 5 starts at 12 + 6 * 5 = 42. Its
        // kind is at 42, its lock byte at 43, and its value from 44 with the lowest byte first, so
        // 0x01020304 begins with 4.
        int at = 12 + 6 * 5;
        assertEquals(3, GameCanvas.saveBuffer[at]);
        assertEquals(1, GameCanvas.saveBuffer[at + 1]);
        assertEquals(4, GameCanvas.saveBuffer[at + 2]);
        // The slot is cleared in memory first, so the later check proves that readSaveBuffer
        // restores it from the buffer.
        GameCanvas.storeSlot(5, (byte) 0, 0);
        GameCanvas.readSaveBuffer();
        assertEquals(0x01020304, GameCanvas.getSlotValue(5));
        assertFalse(GameCanvas.isSlotLocked(5));
        assertTrue(GameCanvas.isSlotLocked(6));
    }

    /** Writes a one-entry pack holding a map with the given layer type into the classpath. */
    private static String writeMap(String name, int layerType) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Letters go out as single bytes and every other value as a four-byte int, so the property
        // names are written as raw characters. No other value here falls in the range 'a' to 'z'.
        // The layerType argument fills the slot the parser reads as a layer type; 1 makes a layer
        // that holds the object.
        int[] map = { 0, 0, 3, 2, 18, 10, 1, 4, 'g', 'o', 'a', 'l', 7, 2,
            0, 1, 2, 3, 6, 1, 2, 3, 4, 5, 6, 0,
            layerType, 9, 1, 1, 4, 3, 36, 10, 18, 10, 1, 5, 'v', 'a', 'l', 'u', 'e', 20, 0 };
        out.writeInt(2);
        out.writeInt(12);
        out.writeInt(12);
        for (int i = 0; i < map.length; i++) {
            if (map[i] >= 'a' && map[i] <= 'z') {
                out.writeByte(map[i]);
            } else {
                out.writeInt(map[i]);
            }
        }
        // The file goes into the root of the test classes, so the returned "/name" path resolves
        // as a resource.
        File file = new File(new File(EngineTest.class.getResource("/").toURI()), name);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytes.toByteArray());
        stream.close();
        return "/" + name;
    }

    @Test
    public void theParserHandsOnHeaderLayersAndObjectsAndStopsAtAnUnknownLayer() throws Exception {
        final Vector seen = new Vector();
        DataSource source = new DataSource() {
            public void onHeader(LevelHeader h) {
                seen.addElement(h.width + "x" + h.height + " " + h.tileWidth + "x" + h.tileHeight + " " + h.properties.get("goal"));
            }

            public void onTileLayer(BinaryTileLayer l) {
                seen.addElement(l.priority + " " + l.data[0][1] + " " + l.data[2][0]);
            }

            public void onObjectLayer(BinaryObjectLayer l) {
                seen.addElement("layer " + l.objectsCount);
            }

            public void onObject(ObjectData o) {
                seen.addElement(o.x + "," + o.y + " " + o.properties.get("value") + " " + o.priority);
            }
        };
        new MapBinaryParser(source).loadLevel(writeMap("good.map", 1), 1);
        assertEquals("3x2 18x10 7", seen.elementAt(0));
        // Tile data is indexed [x][y], so data[0][1] is the first column of the second row.
        assertEquals("2000 4 3", seen.elementAt(1));
        assertEquals("layer 1", seen.elementAt(2));
        assertEquals("36,10 20 1000", seen.elementAt(3));
        try {
            // Type 5 makes the parser throw. The message holds the type after some leading text,
            // so the index is above 0.
            new MapBinaryParser(source).loadLevel(writeMap("bad.map", 5), 1);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("Unknown layer type: 5") > 0);
        }
    }

    @Test
    public void theWorldFindsTilesByPointAndLineAndLendsPoolItems() {
        Phone.board(0, "123", "456", "789");
        int tw = GameWorld.getTileWidth();
        int th = GameWorld.getTileHeight();
        // With rows "123", "456" and "789", a point inside the middle cell gives that cell's tile
        // 5 first, then 8, 2, 4, 6 and 9.
        TouchInput[] around = GameWorld.getNeighbours(tw + 1, th + 1);
        assertEquals(5, around[0].colour);
        assertEquals(8, around[1].colour);
        assertEquals(2, around[2].colour);
        assertEquals(4, around[3].colour);
        assertEquals(6, around[4].colour);
        assertEquals(9, around[5].colour);
        // Points past the right edge or left of the board give null rather than an array.
        assertNull(GameWorld.getNeighbours(3 * tw, 0));
        assertNull(GameWorld.getNeighbours(-1, 0));
        TouchInput[] line = GameWorld.getTilesAlongLine(0, 0, 2 * tw, th, 0);
        assertEquals(2, line[1].colour);
        assertEquals(4, line[3].colour);
        // Mode 1 orders the tiles along the same line differently from mode 0, and leaves entry 6
        // empty.
        line = GameWorld.getTilesAlongLine(0, 0, 2 * tw, th, 1);
        assertEquals(4, line[1].colour);
        assertNull(line[6]);

        int[] result = new int[2];
        assertTrue(GameWorld.clipSegment(new int[] { 0, 0, 10, 10 }, new int[] { 20, 0, 30, 40 }, 20, 10, result));
        assertArrayEquals(new int[] { 10, 5 }, result);
        // When the segments miss, the result is set to -1, -1 rather than left as it was.
        assertFalse(GameWorld.clipSegment(new int[] { 0, 0, 10, 10 }, new int[] { 50, 50, 60, 60 }, 5, 5, result));
        assertArrayEquals(new int[] { -1, -1 }, result);

        // init refills the pool: the first item plus 59 more succeed, and the 61st request gets
        // null.
        GameWorld.init(Phone.canvas);
        Mover first = GameWorld.acquirePoolItem();
        assertNotNull(first);
        first.setEnabled(false);
        for (int i = 1; i < 60; i++) {
            assertNotNull(GameWorld.acquirePoolItem());
        }
        assertNull(GameWorld.acquirePoolItem());
        // A released item is the next one lent out, and it comes back enabled even though it was
        // disabled.
        GameWorld.releasePoolItem(first);
        assertSame(first, GameWorld.acquirePoolItem());
        assertTrue(first.isEnabled());
    }

    @Test
    public void aMoverAcceleratesStopsAtItsTargetOnEachAxisAndExpires() {
        ResourceBank.loadFrames(3);
        TouchInput tile = new TouchInput(1);
        tile.setFrames(ResourceBank.frames[3]);
        tile.setAnimation(1);
        tile.setPosition(50, 0);
        // The speed grows by one each update, so x goes 50, 49, 47 while y first moves to 1. Each
        // axis stops exactly on its target, at 20 and 37.
        tile.slideTo(20, 37);
        tile.setTimeLeft(100);
        tile.update(33);
        assertEquals(49, tile.posX);
        assertEquals(1, tile.posY);
        tile.update(33);
        assertEquals(47, tile.posX);
        while (tile.isMoving()) {
            tile.update(33);
        }
        assertEquals(20, tile.posX);
        assertEquals(37, tile.posY);
        // The 100 ms lifetime runs out during the slide at 33 ms per update, so the tile ends
        // disabled.
        assertFalse(tile.isEnabled());
        // The current bounds come back as 20, 37, 18, 10, while the previous bounds are given as
        // corners, 20 + 18 and 37 + 10.
        assertArrayEquals(new int[] { 20, 37, 18, 10 }, tile.getBounds());
        assertArrayEquals(new int[] { 20, 37, 38, 47 }, tile.getPreviousBounds());
        // A disabled mover no longer moves on update.
        tile.update(33);
        assertEquals(20, tile.posX);
    }

    @Test
    public void textsWrapAtSpacesKeepEmptyLinesAndAnimationsPlayTheirLoops() {
        TextRenderer.setFont(0);
        int width = UiConstants.defaultFont.stringWidth("aaa bbb");
        // The width of "aaa bbb" is just enough for those two words, so the text breaks at the
        // last space that fits.
        assertEquals("aaa bbb\nccc", TextRenderer.wrapText("aaa bbb ccc", width));
        assertEquals(2, TextRenderer.getLineCount());
        // The empty line between the two breaks still counts as one of the three lines.
        TextRenderer.wrapText("a\n\nb", width);
        assertEquals(3, TextRenderer.getLineCount());

        Sprite loading = new Sprite(new short[] { 2, 0, 0 });
        // Frame set 2 plays animation 0 once: it is playing for 18 updates, then stops on frame
        // 13.
        loading.setAnimation(0, 1);
        for (int i = 0; i < 18; i++) {
            assertTrue(loading.isPlaying());
            loading.update();
        }
        assertTrue(loading.isAnimationDone());
        assertEquals(13, loading.getCurrentFrame());
        Sprite item = new Sprite(new short[] { 1, 0, 0 });
        item.setAnimation(1, -1);
        for (int i = 0; i < 20; i++) {
            item.update();
            item.setAnimation(1, -1);
        }
        // Asking again for the animation that plays goes on with it: step 20 of 8 shows frame 5.
        assertTrue(item.isPlaying());
        assertEquals(5, item.getCurrentFrame());
    }
}
