package unnamed;

/**
 * A walk over tile indices: cells in order, the index of the cell being walked to (current),
 * the walking direction along cells (1 or -1), the progress towards it (fixed point) and that
 * cell's tile (target).
 */
public final class Route {
    public short[] cells;
    public int count;
    public int current;
    public int direction;
    public int progress;
    public Sprite target;

    public Route(int n) {
        // count starts at the full array length.
        cells = new short[n];
        count = n;
        reset();
    }

    /**
     * The cells are kept; only the walk position and the target restart.
     */
    public void reset() {
        current = 0;
        direction = 1;
        progress = 0;
        target = null;
    }

    public void setTarget(Sprite tile) {
        target = tile;
        // A new target always starts its progress from zero.
        progress = 0;
    }
}
