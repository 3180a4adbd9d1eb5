/*
 * Base screen with empty key, focus, visibility and paint hooks for subclasses to override, plus
 * its own Settings. setPendingValue writes v into the shared pendingRequest holder and marks it
 * ready, and does nothing while no request is pending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen {

    public Screen() {
        settings = new Settings();
        pageIndex = 0;
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onFocusChanged(boolean focused) {
    }

    protected void onVisibilityChanged(boolean hidden) {
    }

    protected void paintContent(Graphics g) {
    }

    public static void setPendingValue(int v) {
        if (Screen.pendingRequest != null) {
            ValueHolder valueholder = Screen.pendingRequest;
            valueholder.value = v;
            valueholder.ready = true;
        }
    }

    public Settings settings;
    public static ValueHolder pendingRequest;
    public static Object currentHandler;
    int pageIndex;
}
