package unnamed;

public final class SelectionState {
    public int index = 0;
    public int count = 0;
    public byte style = 0;
    /**
     * -1 means no selection or hover; reset brings back these starting values.
     */
    public int selectedIndex = -1;
    public int hoverIndex = -1;
    public int anchor = 0;
    byte phase = 0;

    public final void reset() {
        index = 0;
        count = 0;
        style = 0;
        selectedIndex = -1;
        hoverIndex = -1;
        phase = 0;
        anchor = 0;
    }
}
