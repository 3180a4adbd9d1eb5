package unnamed;

/**
 * A tile's optional script object: an offset like a Placement's, dropped with the map.
 */
public final class Overlay extends Placement {
    /**
     * Release only calls reset.
     */
    public void release() {
        reset();
    }
}
