/*
 * Spacing, colours and font for one piece of the interface, fixed once by the constructor.
 * Margins, padding and border sizes are kept apart per side, and two nested Styles give the look
 * for the focused and pressed states.
 */
import javax.microedition.lcdui.Font;

/**
 * Spacing, colours and font of a piece of the user interface.
 */
public class Style {

    public final int marginLeft;
    public final int marginRight;
    public final int marginTop;
    public final int marginBottom;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final int paddingBottom;
    public final int borderWidth;
    public final int borderHeight;
    public final int foreground;
    public final int background;
    public final Font font;
    public final Skin skin;
    public final Palette palette;
    /**
     * Being a Style itself, this variant carries its own focused and pressed variants in turn.
     */
    public final Style focused;
    public final Style pressed;

    public Style(int marginLeft, int marginRight, int marginTop, int marginBottom, int paddingLeft,
            int paddingRight, int paddingTop, int paddingBottom, int borderWidth, int borderHeight,
            int foreground, int background, Font font, Skin skin, Palette palette, Style focused,
            Style pressed) {
        // Every field is final, so a different look needs a new Style rather than a change to this
        // one.
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.borderWidth = borderWidth;
        this.borderHeight = borderHeight;
        this.foreground = foreground;
        this.background = background;
        this.font = font;
        this.skin = skin;
        this.palette = palette;
        this.focused = focused;
        this.pressed = pressed;
    }
}
