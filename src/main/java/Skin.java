/**
 * Images of a Style's borders; the defaults use none.
 */
public class Skin {
}
