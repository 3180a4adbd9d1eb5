package unnamed;

/**
 * Global flags of the running game.
 */
public final class GameState {
    /** Set when a level screen has been created. */
    public static boolean inGame;
}
