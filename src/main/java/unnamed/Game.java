package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player on the level map. Direction keys walk it from tile to tile (where the tile is
 * walkable and free); its map position is the translation set by setBoth, so the camera follows
 * it. A unit that chases it onto its tile catches it: after a short caught phase (gameplayPhase
 * 12..15) the level asks for 50 coins (state 22).
 */
public final class Game extends Entity {
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    public Banner banner;
    /** Walking speed, fixed point map units per millisecond. */
    public int speed;
    /** Set by the shop's speed bonus: the walk shows its bonus frames. */
    public boolean boosted;
    /** True while a step is under way. */
    public boolean animating;
    /** Set while the player is caught and the level waits for the continue decision. */
    public boolean resultsPending;
    /** 0 normal, 12..15 the caught phases. */
    public int gameplayPhase;
    /** Marks drawn over the head (1 = alert), hintCount of them. */
    public int hintCount;
    public byte[] hints = new byte[2];

    private GameScreen screen;
    private byte offsetX;
    private byte offsetY;
    private int blockedFlags;
    private int pose;
    private Point velocity = new Point();
    private int graceTime;
    private int heldDir;
    private Sprite target;
    private int fromX;
    private int fromY;
    private int progress;
    private int distance;
    private int animTime;
    private int phaseTime;

    public Game(GameScreen screen) {
        this.screen = screen;
    }

    /** Draw offset of the sprite from the standing point. */
    public final void setOffset(byte x, byte y) {
        offsetX = x;
        offsetY = y;
    }

    /** Tile state bits the player may not walk on. */
    public final void setBlockedFlags(int flags) {
        blockedFlags = flags;
    }

    /** Pose frame: 0 facing down, 1 facing up, 2 facing sideways. */
    public final void setPose(int pose) {
        this.pose = pose;
    }

    /** Facing as a (column, row) step. */
    public final void setVelocity(Point v) {
        velocity = v;
    }

    /** true gives a short grace time after a continue, in which units cannot catch the player. */
    public final void setGrace(boolean enabled) {
        // 2000 ms.
        graceTime = enabled ? 2000 : 0;
    }

    public final void start() {
        resume();
    }

    public final void pressDirection(int dir) {
        setHeld(dir, true);
        heldDir = dir;
        // A press starts a step only when standing free; a held key goes on after arrival.
        if (target == null && !suspended && !resultsPending) {
            step(dir);
        }
    }

    public final void releaseDirection(int dir) {
        setHeld(dir, false);
    }

    private void setHeld(int dir, boolean held) {
        switch (dir) {
            case 1:
                upHeld = held;
                break;
            case 2:
                leftHeld = held;
                break;
            case 5:
                rightHeld = held;
                break;
            case 6:
                downHeld = held;
                break;
        }
    }

    private boolean isHeld(int dir) {
        return dir == 1 && upHeld || dir == 2 && leftHeld || dir == 5 && rightHeld || dir == 6 && downHeld;
    }

    /** Tile index the player faces, or -1 off the map. */
    public final int facingIndex() {
        int cols = world.cols;
        // Tiles are stored row by row; the facing step is added to the current row and column.
        int row = owner.index / cols + velocity.posY;
        int col = owner.index % cols + velocity.posX;
        if (row < 0 || col < 0 || row >= world.rows || col >= cols) {
            return -1;
        }
        return row * cols + col;
    }

    /** Turns to dir and starts walking to the next tile when it is walkable and free. */
    private void step(int dir) {
        // Key codes 1 up, 2 left, 5 right, 6 down. Facing changes even when the step is refused.
        velocity = new Point(dir == 2 ? -1 : dir == 5 ? 1 : 0, dir == 1 ? -1 : dir == 6 ? 1 : 0);
        pose = dir == 1 ? 1 : dir == 6 ? 0 : 2;
        int index = facingIndex();
        if (index < 0) {
            return;
        }
        Sprite tile = world.tiles[index];
        // A tile that is not ready, or has a blocked bit, stops the step.
        if (!tile.isReady() || (tile.state & blockedFlags) != 0) {
            return;
        }
        UnitRoster roster = screen.game.unitRoster;
        for (int i = 0; i < roster.units.size(); i++) {
            Character unit = (Character) roster.units.elementAt(i);
            // Units in status 4 do not block the tile.
            if (unit.tileIndex == index && unit.status != 4) {
                return;
            }
        }
        target = tile;
        fromX = values[12];
        fromY = values[13];
        // Steps are straight, so this sum equals the distance along the step; progress counts in
        // the same units.
        distance = Math.abs(tile.mapCenter.vecX - fromX) + Math.abs(tile.mapCenter.vecY - fromY);
        progress = 0;
        animating = true;
    }

    public void setFrame(int delta) {
        // The animation runs even while suspended.
        super.setFrame(delta);
        if (suspended) {
            return;
        }
        if (graceTime > 0) {
            graceTime -= delta;
        }
        if (gameplayPhase >= 12) {
            // Each caught phase lasts 300 ms, so phases 12..15 take 1200 ms in all.
            phaseTime += delta;
            if (phaseTime >= 300) {
                phaseTime = 0;
                if (++gameplayPhase > 15) {
                    gameplayPhase = 0;
                    GameCanvas game = screen.game;
                    if (GameCanvas.state == 28) {
                        // In state 28 the scroll saved before that state is put back.
                        game.tileMap.scrollX = game.tileMap.savedScrollX;
                        game.tileMap.scrollY = game.tileMap.savedScrollY;
                    }
                    game.showMessage(77, TextRenderer.bodyFont);
                    GameCanvas.state = 22;
                    // previousState is also 22, so a return to the previous state comes back to
                    // the coin request.
                    GameCanvas.previousState = 22;
                }
            }
            // While caught, there is no walking and no second catch.
            return;
        }
        if (target != null) {
            progress += speed * delta;
            if (progress >= distance) {
                // Snaps exactly onto the tile centre, so rounding errors do not build up from step
                // to step.
                setBoth(target.mapCenter.vecX, target.mapCenter.vecY);
                setOwner(target);
                target = null;
                animating = false;
                if (screen.game.alarmActive) {
                    // During the alarm, the units plan their way to each tile the player reaches.
                    screen.chasePlayer();
                }
                if (isHeld(heldDir)) {
                    step(heldDir);
                }
            }
            else {
                // Done in long because int would overflow: 16 tiles' distance, 65536, times a
                // progress of 65536 already reaches 2^32.
                setBoth(fromX + (int) ((long) (target.mapCenter.vecX - fromX) * progress / distance),
                    fromY + (int) ((long) (target.mapCenter.vecY - fromY) * progress / distance));
            }
            // The walk frames advance only while a step is under way.
            animTime += delta;
        }
        // Catches happen only in states 4 and 28, outside the grace time, and never twice.
        if (!resultsPending && graceTime <= 0 && (GameCanvas.state == 4 || GameCanvas.state == 28)) {
            for (int i = 0; i < world.units.size(); i++) {
                Object unit = world.units.elementAt(i);
                // A unit catches the player by standing on its tile while in state 2 or 5.
                if (unit instanceof BaseController && ((Entity) unit).owner == owner
                    && (((Entity) unit).aiState == 2 || ((Entity) unit).aiState == 5)) {
                    resultsPending = true;
                    gameplayPhase = 12;
                    phaseTime = 0;
                    target = null;
                    animating = false;
                    // Held keys are cleared so no step starts when play resumes.
                    leftHeld = rightHeld = upHeld = downHeld = false;
                    return;
                }
            }
        }
    }

    public final void draw(Graphics g, int dx, int dy) {
        // Blinks while the grace time runs.
        if (graceTime > 0 && graceTime / 100 % 2 == 0) {
            return;
        }
        Vec2 p = getWorldPosition();
        int x = BaseLayer.fromFixed(p.vecX) + dx + offsetX;
        int y = BaseLayer.fromFixed(p.vecY) + dy + offsetY;
        // Walk frames 6..9, or 10..13 when boosted, change every FRAME_TIME; standing shows the
        // pose frame.
        int frame = animating ? (boosted ? 10 : 6) + animTime / FRAME_TIME % 4 : pose;
        // A mirrored sheet is mirrored about the draw point, so the offset from the tile is mirrored too.
        banner.draw(g, velocity.posX < 0 ? 2 : 0, frame, velocity.posX < 0 ? x - 2 * offsetX : x, y);
        for (int i = 0; i < hintCount; i++) {
            // Frame 14 is the alert mark, 12 px above per mark. While caught it shows only in the
            // even phases.
            if (hints[i] == 1 && gameplayPhase % 2 == 0) {
                banner.draw(g, 0, 14, x, y - 12 * (i + 1));
            }
        }
    }

    public void release() {
        super.release();
        banner = null;
        target = null;
        screen = null;
    }
}
