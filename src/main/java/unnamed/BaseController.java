package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map unit that walks a route of the map back and forth and looks along its facing for the
 * player. aiState: 0 patrols, 2 has seen the player and walks straight at it, 5 chases the
 * player over the map (the alarm), 8 walks back to its route, 9 starts over at its route start.
 * A step to the next tile takes four loops of the two-frame walk (countSteps).
 */
public abstract class BaseController extends Entity {
    /** Unit sprite sheets by SpriteState.pose, shared by all units of a level. */
    private static SpriteFrame[][] sheets = new SpriteFrame[ResourceIds.sheetIds.length][];

    public GameCanvas canvas;
    public TileMap map;
    /**
     * route is the unit's working path; patrol is the map route it returns to.
     */
    public Route route = new Route(0);
    public int pathState;
    public int stepCount;
    public byte speed = 1;
    private Route patrol;
    private int start;
    private int waitTime;
    private int waited;
    private Sprite chaseTarget;
    private int lastFrame = -1;
    private SpriteFrame[] frames;

    public abstract void resetState();

    public abstract boolean canMoveBetween(Entity start, Entity end);

    public abstract boolean buildPath(Entity start, Entity end);

    public abstract void checkAttack();

    public abstract void countSteps(int frame);

    public abstract void setSpeed(int multiplier);

    public static void resetAll() {
        for (int i = 0; i < sheets.length; i++) {
            sheets[i] = null;
        }
    }

    /** Puts the unit on the map: item.routeIndex is its route, item.startStep its first step. */
    public void configure(TileMap m, SpriteState item) {
        attachMap(m);
        map = m;
        patrol = (Route) m.routes.elementAt(item.routeIndex);
        start = item.startStep;
        waitTime = item.delay;
        if (sheets[item.pose] == null) {
            sheets[item.pose] = SpriteLoader.loadSprites(ResourceIds.sheetIds[item.pose]);
        }
        frames = sheets[item.pose];
        Sequencer walk = new Sequencer();
        // The walk sequence has a single node.
        walk.m_vecNodes.addElement(new PathNode(0, 1, 0));
        sequences.addElement(walk);
        currentSequence = walk;
        facing = (byte) item.facing;
        resetState();
    }

    /** Back on its route's start step, patrolling. */
    public void onReset() {
        aiState = 0;
        chaseTarget = null;
        setSpeed(1);
        route.reset();
        // route uses the patrol's own cells array.
        route.cells = patrol.cells;
        route.count = patrol.cells.length;
        route.current = start;
        // The unit stands on its start tile and targets it, so nextStep lands there and then picks
        // the next cell.
        setOwner(map.tiles[route.cells[start]]);
        route.setTarget(owner);
        nextStep();
    }

    public void setChaseTarget(Sprite s) {
        chaseTarget = s;
        if (s != null) {
            setSpeed(2);
            // If a step is under way, the chase begins when it ends, through nextStep in state 5.
            if (route.target == null || waited > 0) {
                follow(s);
            }
        }
    }

    public void setFrame(int dt) {
        // speed speeds up only the animation: a chasing unit walks twice as fast, and its wait
        // timer still counts real time.
        super.setFrame(dt * speed);
        tick(dt);
    }

    public void tick(int dt) {
        if (waited > 0) {
            waited -= dt;
            if (waited <= 0) {
                // Walks on to the target that nextStep chose before the wait.
                walk();
            }
        } else if (route.target == null && state == 2) {
            setAction((byte) 0);
        }
        int f = getFrame();
        if (f != lastFrame) {
            lastFrame = f;
            // countSteps runs once per frame change, not once per tick.
            countSteps(f);
        }
        checkAttack();
    }

    /** Glides from the tile it stands on towards the route's target as the walk goes on. */
    public void move(int dt) {
        if (route.target == null || state != 2) {
            return;
        }
        // Eight walk frames make one tile. With stepCount 2 and position 4096, (16384 + 4096) >> 3
        // = 2560, which is 0.625 of the way.
        route.progress = ((stepCount << 1 << BaseLayer.fixedShift) + currentSequence.m_pCurNode.position) >> 3;
        Vec2 from = owner.mapCenter;
        Vec2 to = route.target.mapCenter;
        setBoth(from.vecX + BaseLayer.mul(to.vecX - from.vecX, route.progress),
            from.vecY + BaseLayer.mul(to.vecY - from.vecY, route.progress));
    }

    public void updateState() {
        Game player = canvas.gameplay;
        switch (aiState) {
            case 0:
                if (!player.suspended && canMoveBetween(this, player)) {
                    aiState = 2;
                    // A patrolling unit that sees the player walks straight at it.
                    buildPath(this, player);
                }
                break;
            case 2:
                if (!canvas.alarmActive) {
                    // Raises the alarm only if it is not already on.
                    canvas.gameScreen.raiseAlarm();
                }
                break;
            case 8:
                if (route.target == null) {
                    Sprite home = map.tiles[patrol.cells[start]];
                    // Once home, or when there is no way home, the unit starts over.
                    if (owner == home || !follow(home)) {
                        resetState();
                    }
                }
                break;
            case 9:
                resetState();
                break;
        }
    }

    /** Arrives on the target tile, then takes the next one on the route; a patrol turns at its ends. */
    public void nextStep() {
        Sprite t = route.target;
        if (t == null) {
            return;
        }
        setOwner(t);
        setBoth(t.mapCenter.vecX, t.mapCenter.vecY);
        // Any unit that is not patrolling and reaches the player's tile attacks and stops there.
        if (aiState != 0 && t == canvas.gameplay.owner) {
            // on the player's tile: the attack
            route.setTarget(null);
            setAction((byte) 4);
            return;
        }
        // A chasing unit plans again on every tile, so it keeps up with a player who moves.
        if (aiState == 5 && chaseTarget != null && chaseTarget != t) {
            if (!follow(chaseTarget)) {
                route.setTarget(null);
            }
            return;
        }
        int next = route.current + route.direction;
        boolean turn = next < 0 || next >= route.count;
        if (turn) {
            // Only a patrol with two or more cells turns at an end. Other paths, and one-cell
            // routes, stop.
            if (aiState != 0 || route.count < 2) {
                route.setTarget(null);
                return;
            }
            route.direction = -route.direction;
            next = route.current + route.direction;
        }
        route.current = next;
        route.setTarget(locate(route));
        // The unit waits waitTime ms at each turn, standing.
        if (turn && waitTime > 0) {
            waited = waitTime;
            setAction((byte) 0);
        }
    }

    /** The tile of the route's current cell; the unit turns to it and starts walking there. */
    public Sprite locate(Route r) {
        Sprite t = map.tiles[r.cells[r.current]];
        int dc = t.column - owner.column;
        int dr = t.row - owner.row;
        // Facing 0 right, 1 up, 2 left, 3 down. A sideways step wins if both change, and the same
        // tile keeps the facing.
        facing = (byte) (dc > 0 ? 0 : dr < 0 ? 1 : dc < 0 ? 2 : dr > 0 ? 3 : facing);
        walk();
        return t;
    }

    private void walk() {
        waited = 0;
        stepCount = 0;
        currentSequence.startNode(0);
        lastFrame = 0;
        setAction((byte) 2);
    }

    public void setAction(byte action) {
        state = action;
    }

    /** Walks the shortest way to a tile; false when there is none. */
    private boolean follow(Sprite goal) {
        short[] path = canvas.pathFinder.findPath(owner, goal);
        // An empty path also counts as no way.
        if (path == null || path.length == 0) {
            return false;
        }
        route.reset();
        route.cells = path;
        route.count = path.length;
        route.setTarget(locate(route));
        return true;
    }

    public void draw(Graphics g, int dx, int dy) {
        Vec2 p = getWorldPosition();
        // Two frames per facing: walking shows the walk frame, any other action shows the first.
        frames[(facing << 1) + (state == 2 ? getFrame() : 0)].draw(g, BaseLayer.fromFixed(p.vecX) + dx,
            BaseLayer.fromFixed(p.vecY) + dy, 0);
    }
}
