package unnamed;

/**
 * Holder pairing a position with a score and an active flag.
 */
public final class Slot {
    public Vec2 transform = new Vec2();
    public short score;
    public boolean active;
}
