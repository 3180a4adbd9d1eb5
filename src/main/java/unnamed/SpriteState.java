package unnamed;

/**
 * One unit placed by a level's stage file: kind, route, first step, facing, sheet (pose) and wait.
 */
public final class SpriteState {

    boolean active;
    byte kind;
    byte facing;
    byte pose;
    short delay;
    int routeIndex;
    int startStep;
}
