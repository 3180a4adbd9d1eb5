package unnamed;

/**
 * A tile's cell on one layer: the image set it shows (channel) and the frame drawn for it, at
 * offset (x, y) from the tile origin, from the image of its resource.
 */
public final class CellSprite {
    public Channel channel;
    public CellSprite frame;
    public Channel resource;
    public int x;
    public int y;

    public CellSprite(Channel channel) {
        this.channel = channel;
        resource = channel;
        // A new cell draws itself from its own channel until frame or resource is changed.
        frame = this;
    }
}
