package unnamed;

/**
 * An axis-aligned rectangle: position and size in pixels.
 */
public final class Rect {
    /**
     * The fields are public and written directly by the layout code.
     */
    public int x, y, width, height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Zeroes position and size before the rectangle is set again. */
    public final void clear() {
        x = y = width = height = 0;
    }

    /**
     * Same as clear.
     */
    public final void reset() {
        clear();
    }
}
