package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that paints its whole frame itself; the canvas calls paint instead of
 * Screen.paintContent.
 */
public interface Callback {
    /**
     * The canvas has already clipped to the screen.
     */
    void paint(Graphics g);
}
