package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the screen's effects (the coin waves): update advances each one and drops those that have
 * finished, draw paints the rest, and isFinished tells when none is left.
 */
public final class Animator {
    /**
     * The list is static, so all Animators share it, and each constructor starts it empty.
     */
    private static Vector widgets = new Vector();

    public Animator() {
        start();
    }

    public static void start() {
        widgets = new Vector();
    }

    public static void reset() {
        widgets.removeAllElements();
    }

    public static void play(Widget w) {
        widgets.addElement(w);
    }

    public static boolean isFinished() {
        return widgets.isEmpty();
    }

    public static void update(int dt) {
        // Going backwards means a removal does not skip the next widget.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget w = (Widget) widgets.elementAt(i);
            w.updateWave(dt);
            // A widget is dropped in the frame it finishes, so it is never drawn in its finished
            // state.
            if (w.finished) {
                widgets.removeElementAt(i);
            }
        }
    }

    public static void draw(Graphics g) {
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).drawWave(g);
        }
    }
}
