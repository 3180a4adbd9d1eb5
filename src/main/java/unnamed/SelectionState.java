package unnamed;

public final class SelectionState {
    public int x = 0;
    public int y = 0;
    public byte state = 0;
    /**
     * -1 means no sprite or flag; reset brings back these starting values.
     */
    public int spriteId = -1;
    public int flag = -1;
    public int timer = 0;
    byte frame = 0;

    public final void reset() {
        x = 0;
        y = 0;
        state = 0;
        spriteId = -1;
        flag = -1;
        frame = 0;
        timer = 0;
    }
}
