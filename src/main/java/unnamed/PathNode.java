package unnamed;

/**
 * One segment of an animation sequence: frames from..to, played from the current position
 * (fixed point); flag 4 plays it backwards, from to down to from.
 */
public final class PathNode {
    public int from;
    public int to;
    /**
     * Fixed point; it runs between from and to, downwards when bit 4 is set.
     */
    public int position;
    public boolean finished;
    private int flags;

    public PathNode(int from, int to, int flags) {
        this.from = from;
        this.to = to;
        this.flags = flags;
    }

    /**
     * True if any bit of mask is set, not all of them.
     */
    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }
}
