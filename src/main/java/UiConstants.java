/*
 * Provides shared UI defaults as static fields, built when the class is first initialized. The
 * default style uses the medium plain system font with a null skin and palette.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Utility class with static fields to be used as defaults.
 */
public final class UiConstants {

    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Initially set to null.
    public static final Skin nullStyle = null;
    public static final Palette nullPalette = null;
    public static final Style defaultStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, nullStyle,
            nullPalette, null, null);
    /**
     * Refers to the same object as defaultStyle, as does tertiaryStyle.
     */
    public static final Style secondaryStyle = defaultStyle;
    static final Hashtable cache = new Hashtable(1);
    public static final Style tertiaryStyle = defaultStyle;
    /**
     * Not final and never set here, so it stays null until some code assigns it.
     */
    public static Display display;
    /**
     * In MIDP a lower priority number ranks higher, so OK (2) ranks above Cancel (3).
     */
    public static final Command okCommand = new Command("OK", Command.OK, 2);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);
}
