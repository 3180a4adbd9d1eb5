package unnamed;

/**
 * Holder pairing a position with a score and an active flag.
 */
public final class Slot {
    public Point transform = new Point();
    public short score;
    public boolean active;
}
