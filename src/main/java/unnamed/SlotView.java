package unnamed;

/**
 * One tile of the puzzle tray or one target slot: the sprite rectangle, the meter hit area, the
 * symbol value (-1 when free), its state (tray 0 or picked 1; slot matched 2 or stolen 3) and the
 * mark animation frame and timer.
 */
public final class SlotView {
    public Rect bounds = new Rect();
    public Rect home = new Rect();
    public int state;
    public int value = -1;
    public int frame;
    public int timer;

    /**
     * bounds and home are kept; only the contents and the animation restart.
     */
    public final void reset() {
        value = -1;
        state = 0;
        frame = 0;
        timer = 0;
    }
}
