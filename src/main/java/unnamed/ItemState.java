package unnamed;

/**
 * The saved state of one ListView menu: selected row, row count, title label, soft-key labels,
 * the menu every row opens when it has none of its own, and the menu that "back" returns to.
 */
public final class ItemState {
    /**
     * -1 in any id field means none; reset puts every field back to that.
     */
    public int index = -1;
    public int count;
    public int labelId = -1;
    public int leftKey = -1;
    public int rightKey = -1;
    public int fallback = -1;
    public int backMenu = -1;

    public final void reset() {
        index = -1;
        count = 0;
        labelId = -1;
        leftKey = -1;
        rightKey = -1;
        fallback = -1;
        backMenu = -1;
    }

    /**
     * Release is only a reset, so the object stays usable afterwards.
     */
    public final void release() { reset(); }
}
