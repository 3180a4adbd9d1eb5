package unnamed;

/**
 * A point in three dimensions, in fixed point.
 */
public final class Coord {
    /**
     * Actor.getCell fills this from the transform's translation.
     */
    public int x;
    public int y;
    public int z;

    public Coord(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
