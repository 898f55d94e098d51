/**
 * Colours of a Style; the defaults use none.
 */
public class Palette {
}
