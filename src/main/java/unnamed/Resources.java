package unnamed;

/**
 * Resource ids of the level's extra animations.
 */
public final class Resources {
    /** Sprite sheet of the ending animation, one frame per step. */
    public static int endingBanner = 38912;
}
