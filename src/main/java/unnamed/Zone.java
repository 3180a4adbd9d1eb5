package unnamed;

import java.util.Vector;

/**
 * A rectangle of map cells (inclusive row/column bounds) and the tile indices of the cells in it
 * that were collected by the caller.
 */
public final class Zone {
    public int minRow;
    public int minCol;
    public int maxRow;
    public int maxCol;
    public int[] cellIds;

    /**
     * Stored as given; nothing checks that min is not greater than max.
     */
    public final void setBounds(int minRow, int minCol, int maxRow, int maxCol) {
        this.minRow = minRow;
        this.minCol = minCol;
        this.maxRow = maxRow;
        this.maxCol = maxCol;
    }

    /** Copies the tile indices of the given tiles, so the caller may reuse the vector. */
    public final void setCells(Vector cells) {
        // A new array on every call; an empty vector gives an empty array. Each element must be a
        // Sprite.
        cellIds = new int[cells.size()];
        for (int i = 0; i < cellIds.length; i++) {
            cellIds[i] = ((Sprite) cells.elementAt(i)).index;
        }
    }
}
