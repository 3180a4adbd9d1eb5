package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that draws itself at a point with an anchor.
 */
public interface AnimatedImage {
    /**
     * (x, y) is the anchor point, and anchor says which part of the image lies there.
     */
    void paint(Graphics g, int x, int y, int anchor);
}
