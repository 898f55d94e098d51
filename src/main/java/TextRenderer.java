import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The language texts by number and their drawing on the system font: wrapped blocks, single
 * lines, pages of lines and the scroll area of the About and intro texts.
 */
public class TextRenderer {

    /** The texts of the loaded language; unused numbers are empty. */
    public static String[] strings = new String[0];
    /** Single-line texts are drawn on a box of their own. */
    public static boolean textHasBackground = false;

    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int BOX_COLOR = 0x202020;
    /** Width of a scroll area prepared without one. */
    private static final int SCROLL_WIDTH = 150;

    private static int language = -1;
    private static Font[] fonts = new Font[1];
    private static Font font = UiConstants.defaultFont;
    private static int padding;
    private static int boxColor;
    private static int lineCount;

    private static String scrollText;
    /** scrollText wrapped to the scroll area's width. */
    private static String scrollLines;
    private static int scrollX;
    private static int scrollY;
    private static int scrollWidth;
    private static int scrollHeight;

    /** True while the displayable is the one on screen. */
    public static boolean isDisplayed(Displayable d) {
        // A null displayable counts as not shown.
        return d != null && d.isShown();
    }

    /**
     * Loads the texts of a language: resource /langN.txt in UTF-8, line k holding text k, with
     * "\n" standing for a line break.
     */
    public static void loadLanguage(int index) {
        try {
            String file = new String(BaseCanvas.readResource("/lang" + index + ".txt"), "UTF-8");
            // Only the first 60 lines are read. Further lines are ignored, and missing lines give
            // "".
            String[] texts = new String[60];
            int start = 0;
            for (int i = 0; i < texts.length; i++) {
                int end = file.indexOf('\n', start);
                if (end < 0) {
                    end = file.length();
                }
                // A blank line gives "". The two characters backslash and n become a real line
                // break.
                texts[i] = (start < end) ? replace(file.substring(start, end), "\\n", "\n") : "";
                // After the last line, start stays at the file length, so every later text is "".
                start = Math.min(end + 1, file.length());
            }
            // The table and the language change only once the whole file has been read. On an
            // exception both keep their old values.
            strings = texts;
            language = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String replace(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) >= 0) {
            sb.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    public static boolean isLanguageLoaded() {
        return language >= 0;
    }

    public static String getText(int n) {
        // Numbers past the table give "" rather than an exception.
        return (n < strings.length) ? strings[n] : "";
    }

    public static void loadFont(int id) {
        // fonts has a single slot, so 0 is the only id this accepts.
        if (fonts[id] == null) {
            fonts[id] = UiConstants.defaultFont;
        }
    }

    public static void setFont(int id) {
        loadFont(id);
        font = fonts[id];
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static int getLineHeight(int id) {
        loadFont(id);
        return fonts[id].getHeight();
    }

    /**
     * Sets how single lines are drawn: on a box of the given colour and padding when boxed is not
     * 0, straight on the screen when it is.
     */
    public static void setTextStyle(int padding, int boxColor, int boxed) {
        TextRenderer.padding = padding;
        TextRenderer.boxColor = boxColor;
        textHasBackground = (boxed != 0);
    }

    /** Draws one line at the anchor point. */
    public static void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        if (textHasBackground) {
            int w = font.stringWidth(text);
            // Box left edge depends on the anchor. With HCENTER, x = 88 and a 40-pixel-wide text,
            // the box starts at 68 - padding.
            int left = ((anchor & Graphics.HCENTER) != 0) ? x - w / 2 : ((anchor & Graphics.RIGHT) != 0) ? x - w : x;
            g.setColor(boxColor);
            g.fillRect(left - padding, y - padding, w + 2 * padding, font.getHeight() + 2 * padding);
        }
        int horizontal = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        g.setColor(TEXT_COLOR);
        // The text is always drawn TOP-anchored. Vertical anchoring is done by drawTextBlock
        // moving y.
        g.drawString(text, x, y, ((horizontal != 0) ? horizontal : Graphics.LEFT) | Graphics.TOP);
    }

    /**
     * Wraps the text to width and draws its lines at the anchor point: HCENTER/RIGHT place each
     * line, VCENTER/BOTTOM the whole block.
     */
    public static void drawTextBlock(String text, Graphics g, int width, int x, int y, int anchor) {
        String wrapped = wrapText(text, width);
        // lineCount was just set by the wrapText call above, so these two lines must stay in this
        // order.
        int h = lineCount * font.getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            // For example, 3 lines of a 12-pixel font with VCENTER move y up by 18.
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        drawTextLines(wrapped, g, width, x, y, 0, lineCount, anchor & (Graphics.HCENTER | Graphics.RIGHT));
    }

    /**
     * Breaks the text into lines no wider than width, at spaces where it can; the lines are joined
     * by '\n' and getLineCount tells how many there are.
     */
    public static String wrapText(String text, int width) {
        StringBuffer out = new StringBuffer();
        lineCount = 0;
        int start = 0;
        // Using <= gives a text ending in '\n' a last empty line, and gives an empty text one
        // empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String paragraph = text.substring(start, end);
            do {
                int cut = paragraph.length();
                while (font.stringWidth(paragraph.substring(0, cut)) > width) {
                    int space = paragraph.lastIndexOf(' ', cut - 1);
                    // Shrink back to the last space before the cut. If there is none, drop one
                    // character at a time.
                    cut = (space > 0) ? space : cut - 1;
                }
                if (cut == 0 && paragraph.length() > 0) {
                    // Every line takes at least one character, so a character wider than width
                    // cannot loop forever.
                    cut = 1;
                }
                // '\n' goes between lines, never after the last one.
                if (lineCount++ > 0) {
                    out.append('\n');
                }
                out.append(paragraph.substring(0, cut));
                // trim drops the spaces at the break. The do-while still gives an empty paragraph
                // one line.
                paragraph = paragraph.substring(cut).trim();
            } while (paragraph.length() > 0);
            start = end + 1;
        }
        return out.toString();
    }

    public static int getLineCount() {
        return lineCount;
    }

    /** Draws rows lines of a wrapped text from line startRow on, one under the other. */
    public static void drawTextLines(String wrapped, Graphics g, int width, int x, int y, int startRow, int rows, int anchor) {
        int row = 0;
        int start = 0;
        // Stops after line startRow + rows - 1. The lines before startRow are counted but not
        // drawn.
        while (start <= wrapped.length() && row < startRow + rows) {
            int end = wrapped.indexOf('\n', start);
            if (end < 0) {
                end = wrapped.length();
            }
            if (row >= startRow) {
                drawString(g, wrapped.substring(start, end), x, y + (row - startRow) * font.getHeight(),
                        (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
            }
            row++;
            start = end + 1;
        }
    }

    /** Draws the box behind the menu items. */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(BOX_COLOR);
        g.fillRect(x, y, w, h);
    }

    /** Puts the picture behind the screen back over a box, so text can be drawn there again. */
    public static void drawBackground(Graphics g, int x, int y, int w, int h) {
        if (Sprite.background != null) {
            // Copies the same region of the background to the same screen place, so it only works
            // while Sprite.background exists.
            g.drawRegion(Sprite.background, x, y, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The text wrapped to the width of a scroll area prepared by prepareScroll. */
    public static String formatText(String text) {
        // Font 0 and SCROLL_WIDTH match prepareScroll, so the result equals scrollLines for the
        // same text.
        setFont(0);
        return wrapText(text, SCROLL_WIDTH);
    }

    /** A scroll area of the given height in the middle of the screen, for a formatted text. */
    public static void prepareScroll(String text, int height) {
        // Centred on the 176x208 screen. For example, height 100 gives x = 13 and y = 54.
        setScrollArea(text, SCROLL_WIDTH, height, (176 - SCROLL_WIDTH) / 2, (208 - height) / 2);
    }

    public static void setScrollArea(String text, int width, int height, int x, int y) {
        setFont(0);
        scrollText = text;
        scrollLines = wrapText(text, width);
        scrollWidth = width;
        scrollHeight = height;
        scrollX = x;
        scrollY = y;
    }

    /** The scroll area has a text to draw. */
    public static boolean isScrollDirty() {
        return scrollText != null;
    }

    /**
     * Draws the back sprite, then the text in the scroll area as far as it fits, then the front
     * sprite.
     */
    public static void drawScroll(String text, Graphics g, Sprite back, Sprite front) {
        if (back != null) {
            // draw clears flag 256, so both sprites are marked again to be drawn on every call.
            back.setFlags(256);
            back.draw(g, 0, 0);
        }
        setFont(0);
        // This is an identity check. Only the same String object reuses scrollLines, and an equal
        // copy is wrapped again.
        String wrapped = (text == scrollText) ? scrollLines : wrapText(text, scrollWidth);
        // Only whole lines fit. For example, a 100-pixel area with a 13-pixel font shows 7 lines.
        drawTextLines(wrapped, g, scrollWidth, scrollX, scrollY, 0, scrollHeight / font.getHeight(), 0);
        if (front != null) {
            front.setFlags(256);
            front.draw(g, 0, 0);
        }
    }

    /** Picture n of the picture pack in the resource. */
    public static Image loadImage(String resource, int n) {
        BaseCanvas.openData(resource);
        // Open, select the entry, read its length and then its bytes, then close. Each step relies
        // on the one before.
        BaseCanvas.setDataKey(n);
        byte[] png = BaseCanvas.readBytes(BaseCanvas.readInt());
        BaseCanvas.closeData();
        return Image.createImage(png, 0, png.length);
    }

    /** Drops the scroll area; the texts stay. */
    public static void freeMemory() {
        scrollText = null;
        scrollLines = null;
        System.gc();
    }
}
