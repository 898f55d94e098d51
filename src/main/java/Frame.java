import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame set: one image, the rectangles of its frames and its animations (lists of frames).
 */
public class Frame {

    public final Image image;
    /** x, y, width and height of each frame in the image. */
    private final short[] rects;
    private final short[][] animations;
    /** Frame drawn over every frame while selected; -1 if none. */
    private int selected = -1;

    public Frame(Image image, short[] rects, short[][] animations) {
        this.image = image;
        this.rects = rects;
        this.animations = animations;
    }

    public int getWidth(int frame) {
        // Four shorts per frame, so frame 2's width is rects[10].
        return rects[frame * 4 + 2];
    }

    public int getHeight(int frame) {
        return rects[frame * 4 + 3];
    }

    /**
     * Draws a frame with its top-left corner at (x, y); frames out of range draw nothing.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        // With 3 frames rects holds 12 shorts, so frame 3 draws nothing.
        if (frame < 0 || frame * 4 >= rects.length) {
            return;
        }
        int i = frame * 4;
        g.drawRegion(image, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], transform, x, y,
                Graphics.TOP | Graphics.LEFT);
        // The overlay draws once: selected is cleared for the nested call so the overlay does not
        // overlay itself. The selected frame itself gets no overlay.
        if (selected >= 0 && selected != frame) {
            int overlay = selected;
            selected = -1;
            drawFrame(g, overlay, x, y, transform);
            selected = overlay;
        }
    }

    /**
     * The frame's box at (x, y): left, top, right and bottom. The rotating transforms (4 and up)
     * swap its width and height.
     */
    public void getRect(int[] out, int frame, int unused, int x, int y, int transform) {
        int w = getWidth(frame);
        int h = getHeight(frame);
        out[0] = x;
        out[1] = y;
        // With transform 5, a 10 by 20 frame takes 20 across and 10 down.
        out[2] = x + ((transform >= 4) ? h : w);
        out[3] = y + ((transform >= 4) ? w : h);
    }

    public void select(int index) {
        selected = index;
    }

    public int getAnimationCount() {
        return animations.length;
    }

    public int getAnimationLength(int animation) {
        return animations[animation].length;
    }

    public int getAnimationFrame(int animation, int step) {
        return animations[animation][step];
    }
}
