package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An effect run by the Animator until it reports itself finished.
 */
public abstract class Widget {
    /**
     * Set by the widget itself to tell the Animator that it is done.
     */
    public boolean finished;

    public abstract void updateWave(int deltaTicks);

    public abstract void drawWave(Graphics g);
}
