package unnamed;

/**
 * The outer game flow: a screen sets state to the next flow value just before it ends itself
 * with Screen.setPendingValue. 0 main menu, 11 the level GameScreen at GameCanvas.level,
 * 15 after the ending (back to the main menu), 14 carrier mode (main menu).
 */
public final class GameFlow {
    /**
     * A screen must set this before it calls Screen.setPendingValue; the next screen is picked
     * from it.
     */
    public static int state;
}
