package unnamed;

/**
 * Something with a height that can be laid out: a sprite frame or a clip box.
 */
public abstract class Drawable {

    /**
     * The height the item takes up when laid out.
     */
    public abstract int getHeight();
}
