/*
 * Builds each resource as an array of byte-array entries, wraps all but the sound with pack, and
 * writes each as a file in the output directory. Frame sets draw every frame's coloured block side
 * by side in one PNG and record each block's rectangle. Levels come from random boards seeded per
 * index, so every run gives the same boards, with a goal taken from simulated play. Ints written
 * through DataOutputStream are big-endian; only the WAV header is written little-endian by hand.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Makes the game's binary resources in src/main/resources: the frame pack "/0", the picture pack
 * "/3", the level pack "/6" and the sound "/7". The art is placeholder: flat colour blocks, one per
 * frame. Run from the project's root: java tools/MakeResources.java
 *
 * A pack is an entry count, the entries' offsets from the start of the file, then the entries,
 * all ints big-endian.
 */
public class MakeResources {

    /**
     * Resolved against the working directory; main creates it if absent, and write puts each file
     * straight inside it.
     */
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        // Entry i of this pack is frame set i, so the gaps are kept as empty entries to hold each
        // set's position.
        write("0", pack(frameSets()));
        write("3", pack(pictures()));
        write("6", pack(levels()));
        // The sound is written bare, without a pack around it.
        write("7", silentWav());
    }

    // ---- frame sets: frame count, x/y/w/h per frame, animation count, each animation's frames, png ----

    static byte[][] frameSets() throws IOException {
        // 104 slots so that index 103, the splash logo, fits; slots never assigned are turned into
        // empty entries below.
        byte[][] sets = new byte[104][];
        // 1 menu items: 0-2 appearing, 3 normal, 4-5 selected.
        sets[1] = frameSet(sizes(6, 120, 22), new int[][] { { 0, 0, 1, 1, 2, 2, 3 }, { 4, 4, 4, 4, 5, 5, 5, 5 } },
                0x303050, 0x404070, 0x505090, 0x6060B0, 0xC08020, 0xE0A040);
        // 2 soft buttons (0/1 left, 2/3 right, released/pressed), icons 4 select, 5 back, 6 next,
        // 7 previous, 8-13 the loading indicator.
        int[][] soft = { { 36, 20 }, { 36, 20 }, { 36, 20 }, { 36, 20 }, { 12, 12 }, { 12, 12 }, { 8, 12 }, { 8, 12 },
            { 36, 20 }, { 36, 20 }, { 36, 20 }, { 36, 20 }, { 36, 20 }, { 36, 20 } };
        // Animation 0 steps through frames 8 to 13, listing each three times, 18 entries in all.
        sets[2] = frameSet(soft, new int[][] { { 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13 } },
                0x404080, 0x8080C0, 0x404080, 0x8080C0, 0x40C040, 0xC04040, 0xE0E0E0, 0xE0E0E0,
                0x203020, 0x305030, 0x407040, 0x509050, 0x60B060, 0x70D070);
        // 3 board tiles: 0 base size, 1-4 the colours, 5 the bonus mark.
        int[][] tiles = { { 18, 10 }, { 18, 10 }, { 18, 10 }, { 18, 10 }, { 18, 10 }, { 6, 4 } };
        // Five single-frame animations, one for each frame 0 to 4; frame 5, the bonus mark, gets
        // none.
        sets[3] = frameSet(tiles, new int[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 } },
                0x808080, 0xD03030, 0x30B030, 0x3050E0, 0xE0C020, 0xFFFFFF);
        // 5 pictures behind menus (2) and the level's loading (8); the others are unused.
        int[][] pics = sizes(9, 8, 8);
        // Only pictures 2 and 8 are 176x208; the rest stay 8x8 with colour 0, black.
        pics[2] = new int[] { 176, 208 };
        pics[8] = new int[] { 176, 208 };
        // An empty animations array writes an animation count of zero.
        sets[5] = frameSet(pics, new int[0][], 0x000000, 0, 0x204050, 0, 0, 0, 0, 0, 0x102060);
        // 6 help icons.
        sets[6] = frameSet(sizes(19, 20, 20), new int[0][], rainbow(19));
        // 17 panel pieces 0-8, stars 9 (filled) and 10, cards 11-16 (replay, gallery, next; each
        // normal and selected), row icons 17-20.
        int[][] panel = new int[21][];
        // Frames 0 to 8 are 6x6; in the call below 0 to 7 share one colour and 8 has a darker one.
        for (int i = 0; i < 9; i++) {
            panel[i] = new int[] { 6, 6 };
        }
        // Both star frames share one size array, which frameSet only reads.
        panel[9] = panel[10] = new int[] { 14, 14 };
        for (int i = 11; i < 17; i++) {
            panel[i] = new int[] { 30, 30 };
        }
        for (int i = 17; i < 21; i++) {
            panel[i] = new int[] { 12, 12 };
        }
        sets[17] = frameSet(panel, new int[0][], 0x6060A0, 0x6060A0, 0x6060A0, 0x6060A0, 0x6060A0, 0x6060A0,
                0x6060A0, 0x6060A0, 0x303060, 0xF0D020, 0x505050, 0x4060C0, 0x80A0FF, 0x4060C0, 0x80A0FF,
                0x4060C0, 0x80A0FF, 0xD03030, 0x30B030, 0x3050E0, 0xE0C020);
        // 18-20 result markers (one set per language): 0 completed, 1 new record, 2 completion, 3 failed.
        int[][] markers = { { 120, 14 }, { 100, 12 }, { 100, 12 }, { 120, 14 } };
        // The three language sets get identical placeholder art.
        for (int i = 18; i <= 20; i++) {
            sets[i] = frameSet(markers, new int[0][], 0x30A030, 0xE0C020, 0x3080E0, 0xA03030);
        }
        // 21 gallery slots: 0/1 locked, 10-13 open by stars, 14-17 the same selected.
        sets[21] = frameSet(sizes(18, 32, 32), new int[0][], 0x404040, 0x808080, 0, 0, 0, 0, 0, 0, 0, 0,
                0x305070, 0x407090, 0x5090B0, 0x60B0D0, 0xA08030, 0xC0A040, 0xE0C050, 0xFFE060);
        // 22 the intro's animated sprite.
        sets[22] = frameSet(sizes(4, 40, 40), new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3 } }, 0xC04040, 0xC08040, 0xC0C040, 0x80C040);
        // 103 the splash logo.
        sets[103] = frameSet(new int[][] { { 100, 60 } }, new int[0][], 0x2040A0);
        // A null slot would make pack throw on e.length, so each becomes a zero-length entry whose
        // offset equals the next entry's.
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] == null) {
                sets[i] = new byte[0];
            }
        }
        return sets;
    }

    /**
     * Each frame gets its own fresh {w, h} array.
     */
    static int[][] sizes(int count, int w, int h) {
        int[][] s = new int[count][];
        for (int i = 0; i < count; i++) {
            s[i] = new int[] { w, h };
        }
        return s;
    }

    /**
     * Spreads count hues evenly round the colour wheel at fixed saturation and brightness; the
     * mask drops the alpha byte HSBtoRGB sets, leaving 0xRRGGBB. With 19 colours, frame 1 uses hue
     * 1/19.
     */
    static int[] rainbow(int count) {
        int[] colours = new int[count];
        for (int i = 0; i < count; i++) {
            colours[i] = Color.HSBtoRGB(i / (float) count, 0.6f, 0.9f) & 0xFFFFFF;
        }
        return colours;
    }

    /** Frames side by side in one image, each a block of its colour. */
    static byte[] frameSet(int[][] sizes, int[][] animations, int... colours) throws IOException {
        // The strip is as wide as all frames together and as tall as the tallest; height starts at
        // 1 so the image is never zero pixels tall.
        int width = 0;
        int height = 1;
        for (int[] s : sizes) {
            width += s[0];
            height = Math.max(height, s[1]);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(sizes.length);
        int x = 0;
        for (int i = 0; i < sizes.length; i++) {
            // colours needs at least one entry per frame; extra ones are ignored and too few throw
            // ArrayIndexOutOfBoundsException. In set 3, frame 5 lands at x = 5 * 18 = 90, size
            // 6x4.
            g.setColor(new Color(colours[i]));
            g.fillRect(x, 0, sizes[i][0], sizes[i][1]);
            // Frames share one row, so y is always 0; below a shorter frame the strip stays black,
            // the image's initial value.
            out.writeInt(x);
            out.writeInt(0);
            out.writeInt(sizes[i][0]);
            out.writeInt(sizes[i][1]);
            x += sizes[i][0];
        }
        // Each animation is its length followed by its frame indices into the list above.
        out.writeInt(animations.length);
        for (int[] a : animations) {
            out.writeInt(a.length);
            for (int f : a) {
                out.writeInt(f);
            }
        }
        // The PNG's byte length goes first, so a reader knows where the entry ends.
        byte[] png = png(image);
        out.writeInt(png.length);
        out.write(png);
        return bytes.toByteArray();
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- pictures: png length, png ----

    static byte[][] pictures() throws IOException {
        // One full-screen picture per colour; the array order is each picture's index in pack /3.
        int[] colours = { 0x000000, 0x203060, 0x183828 };
        byte[][] entries = new byte[colours.length][];
        for (int i = 0; i < colours.length; i++) {
            BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(colours[i]));
            g.fillRect(0, 0, 176, 208);
            byte[] png = png(image);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(png.length);
            out.write(png);
            entries[i] = bytes.toByteArray();
        }
        return entries;
    }

    // ---- levels, in MapBinaryParser's format ----

    /**
     * 80 boards growing from 4x5 with two colours to 9x16 with four. Each level's goal is the
     * fewest tiles left that random plays of its board reached, plus an eighth of its tiles, so it
     * can be completed.
     */
    static byte[][] levels() throws IOException {
        byte[][] entries = new byte[80][];
        for (int i = 0; i < 80; i++) {
            // Seeding with 1000 + i fixes each level's board, goal and bonuses across runs; the
            // same Random then drives the plays and bonus draws, so changing the order of draws
            // changes later levels' content.
            Random random = new Random(1000 + i);
            // Integer steps from 4x5 at i = 0 to 9x16 at i = 79; i = 40 gives cols 4 + 200/79 = 6
            // and rows 5 + 440/79 = 10.
            int cols = 4 + i * 5 / 79;
            int rows = 5 + i * 11 / 79;
            // Levels 0 to 9 use two colours, 10 to 29 three, the rest four; tile values run from 1
            // upward because 0 marks an empty cell in the play code.
            int colours = (i < 10) ? 2 : (i < 30) ? 3 : 4;
            // Indexed [column][row]; settle treats the highest row index as the bottom.
            int[][] board = new int[cols][rows];
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    board[x][y] = 1 + random.nextInt(colours);
                }
            }
            // Starts from the full tile count, which no play can exceed, and keeps the fewest left
            // over 300 plays.
            int best = cols * rows;
            for (int play = 0; play < 300; play++) {
                best = Math.min(best, randomPlay(board, random));
            }
            // A 6x10 board whose best play left 7 tiles gets goal 7 + 60/8 = 14.
            int goal = best + cols * rows / 8;
            // One, two or three bonus markers, cycling with i.
            int bonusCount = 1 + i % 3;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Header fields in the order the parser reads them; 18 and 10 match set 3's 18x10 tile
            // frames and the marker grid below.
            out.writeInt(1);
            out.writeInt(i);
            out.writeInt(cols);
            out.writeInt(rows);
            out.writeInt(18);
            out.writeInt(10);
            out.writeInt(1);
            writeString(out, "goal");
            out.writeInt(goal);
            out.writeInt(2);
            // The tile layer, row by row.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(3);
            // Cell count, then cells row by row with x varying fastest, the reverse of board's
            // [x][y] indexing.
            out.writeInt(cols * rows);
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    out.writeInt(board[x][y]);
                }
            }
            out.writeInt(0);
            // The bonus markers.
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(2);
            out.writeInt(bonusCount);
            for (int b = 0; b < bonusCount; b++) {
                out.writeInt(b);
                out.writeInt(1);
                // Pixel positions snapped to the 18x10 grid, so each marker covers exactly one
                // cell.
                out.writeInt(random.nextInt(cols) * 18);
                out.writeInt(random.nextInt(rows) * 10);
                out.writeInt(18);
                out.writeInt(10);
                out.writeInt(1);
                writeString(out, "value");
                // A value of 5, 10, 15 or 20.
                out.writeInt(5 * (1 + random.nextInt(4)));
            }
            out.writeInt(0);
            entries[i] = bytes.toByteArray();
        }
        return entries;
    }

    /**
     * Length, then each char as one byte; writeBytes drops the high byte, so only ASCII text
     * survives intact.
     */
    static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeInt(s.length());
        out.writeBytes(s);
    }

    /** Plays random groups until none is left; returns the tiles left. */
    static int randomPlay(int[][] start, Random random) {
        // Plays on a copy so start stays intact for the next of the 300 plays.
        int cols = start.length;
        int rows = start[0].length;
        int[][] b = new int[cols][];
        for (int x = 0; x < cols; x++) {
            b[x] = start[x].clone();
        }
        while (true) {
            List<int[]> picks = new ArrayList<>();
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    // A tile is pickable only if its right or lower neighbour matches; every
                    // matching pair has a left or upper member, so checking those two directions
                    // finds every pair.
                    if (b[x][y] != 0 && ((x + 1 < cols && b[x + 1][y] == b[x][y]) || (y + 1 < rows && b[x][y + 1] == b[x][y]))) {
                        picks.add(new int[] { x, y });
                    }
                }
            }
            if (picks.isEmpty()) {
                int left = 0;
                for (int[] col : b) {
                    for (int c : col) {
                        left += (c != 0) ? 1 : 0;
                    }
                }
                return left;
            }
            // Uniform over pickable tiles, so a larger group, listing more members, is picked more
            // often.
            int[] p = picks.get(random.nextInt(picks.size()));
            // The colour is read before clearing, since clear sets cells to 0.
            clear(b, p[0], p[1], b[p[0]][p[1]]);
            settle(b);
        }
    }

    static void clear(int[][] b, int x, int y, int colour) {
        // Recursion stops off the board, at empty cells and at other colours; zeroing the cell
        // first stops it from being visited again. Depth can reach the group's size, at most 9 *
        // 16 = 144.
        if (x < 0 || y < 0 || x >= b.length || y >= b[0].length || b[x][y] != colour) {
            return;
        }
        b[x][y] = 0;
        clear(b, x + 1, y, colour);
        clear(b, x - 1, y, colour);
        clear(b, x, y + 1, colour);
        clear(b, x, y - 1, colour);
    }

    /** Tiles fall down, then columns slide left over empty ones. */
    static void settle(int[][] b) {
        // Row count is read from column 0, so the board needs at least one column.
        int rows = b[0].length;
        List<int[]> columns = new ArrayList<>();
        for (int[] col : b) {
            int[] fallen = new int[rows];
            // Tiles are copied bottom-up in order into a fresh column, closing gaps so they fall
            // toward the highest index.
            int bottom = rows - 1;
            for (int y = rows - 1; y >= 0; y--) {
                if (col[y] != 0) {
                    fallen[bottom--] = col[y];
                }
            }
            // A column with any tile is kept; an all-empty one is dropped, shifting later columns
            // left.
            if (bottom < rows - 1) {
                columns.add(fallen);
            }
        }
        for (int x = 0; x < b.length; x++) {
            // Columns freed on the right become fresh empty arrays.
            b[x] = (x < columns.size()) ? columns.get(x) : new int[rows];
        }
    }

    // ---- a tenth of a second of silence, 8 kHz 8-bit mono ----

    static byte[] silentWav() throws IOException {
        // 800 samples at 8000 per second is a tenth of a second, one byte each for 8-bit mono.
        int samples = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes());
        // RIFF size is file length minus 8: 4 for WAVE, 24 for the fmt chunk, 8 for the data
        // header, plus the samples.
        writeLittle(bytes, 36 + samples, 4);
        bytes.write("WAVEfmt ".getBytes());
        writeLittle(bytes, 16, 4);
        // PCM format 1, one channel, 8000 Hz, byte rate 8000 * 1 channel * 1 byte, block align 1,
        // 8 bits per sample.
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 8000, 4);
        writeLittle(bytes, 8000, 4);
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 8, 2);
        bytes.write("data".getBytes());
        writeLittle(bytes, samples, 4);
        for (int i = 0; i < samples; i++) {
            // 0x80 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
            bytes.write(0x80);
        }
        return bytes.toByteArray();
    }

    static void writeLittle(ByteArrayOutputStream out, int value, int count) {
        for (int i = 0; i < count; i++) {
            // Lowest byte first; write keeps only the low 8 bits of each shifted value.
            out.write(value >> (8 * i));
        }
    }

    static byte[] pack(byte[][] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.length);
        // The first entry starts after the 4-byte count and one 4-byte offset per entry; three
        // entries start at 16.
        int offset = 4 + 4 * entries.length;
        for (byte[] e : entries) {
            out.writeInt(offset);
            offset += e.length;
        }
        for (byte[] e : entries) {
            out.write(e);
        }
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        // An existing file is overwritten; try-with-resources closes it even if writing fails.
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            out.write(data);
        }
    }
}
