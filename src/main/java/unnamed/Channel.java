package unnamed;

/**
 * One image set of a map, named in the map file by its resource id. done is set once its image
 * has loaded; a tile whose cells use an image set that is not done is not ready (not walkable).
 */
public final class Channel {
    public int imageIndex;
    public int depth;
    public boolean isPng;
    public SpriteHandle image;
    public boolean done;

    public Channel(String fileName) {
        image = SpriteHandle.acquire(Integer.parseInt(fileName));
        // done reflects the handle only as it was at construction.
        done = image.sprite != null;
    }
}
