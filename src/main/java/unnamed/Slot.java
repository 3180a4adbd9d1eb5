package unnamed;

/**
 * A falling token or coin: its position, the y it lands on, and whether it is still falling.
 */
public final class Slot {
    public Vec2 position = new Vec2();
    public short landingY;
    public boolean active;
}
