package unnamed;

/**
 * One row of a ListView menu: the label id (-1 none, -2 a list without ids), the menu it opens
 * (-1 none) and its position.
 */
public final class ListItem {
    public int id = -1;
    public int targetMenu = -1;
    public int x;
    public int y;

    /**
     * The position is kept; only the id and the target go back to none.
     */
    public final void reset() {
        id = -1;
        targetMenu = -1;
    }
}
