package unnamed;

/**
 * Game globals shared by the screens: state, level, sizes, soft keys, panels, timers.
 */
public class GameCanvas extends BaseCanvas {

    // ---- section A ----
    // ---- end A ----
    // ---- section B ----
    // ---- end B ----
    // ---- section C ----
    // ---- end C ----
    // ---- section D ----
    // ---- end D ----
    // ---- section E ----
    // ---- end E ----
}
