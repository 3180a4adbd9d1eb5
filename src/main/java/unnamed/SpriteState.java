package unnamed;

/**
 * Per-sprite animation state with position.
 */
public final class SpriteState {

    boolean active;
    byte kind;
    byte frame;
    byte pose;
    short delay;
    int x;
    int y;
}
