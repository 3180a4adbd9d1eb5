/*
 * Moves an entity along a straight run of map tiles. tick does nothing while suspended; otherwise
 * it runs the base tick, then move, then updateState. canMoveBetween tests the readiness of the
 * tiles from the start entity's owner cell toward the end's owner cell, following the start's
 * facing. buildPath stores those cells as flat tile indices in route, resets the route's cursor
 * and sets its target. countSteps paces nextStep from frame counts, and the speed is kept as a
 * byte.
 */
package unnamed;

public final class PathMover extends BaseController {

    public PathMover(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Calls the base reset directly, so it bypasses this class's onReset; both end in the same
     * base call.
     */
    public final void resetState() {
        super.onReset();
    }

    public final void onReset() {
        super.onReset();
    }

    public final void tick(int dt) {
        // While suspended nothing advances: the base tick, the movement and the state update are
        // all skipped for this frame.
        if (suspended) {
            return;
        }

        // Base timing runs first, then movement by dt, then updateState, so the state update sees
        // the position after this frame's move.
        super.tick(dt);
        move(dt);
        updateState();
    }

    /**
     * Checks that every tile strictly between start and end, along the start entity's facing,
     * is ready. The ends must be in a straight line in that direction. A zero distance gives true
     * for facings 1 and 2, but false for facings 0 and 3.
     */
    public final boolean canMoveBetween(Entity start, Entity end) {
        // pathState is cleared on every call, whatever the result.
        pathState = 0;
        int startRow = start.owner.row;
        int startColumn = start.owner.column;
        int endRow = end.owner.row;
        int endColumn = end.owner.column;
        Sprite tile;
        switch (start.facing) {
            case 0: //right
                // Facing 0 adds to the column, so the end must be in the same row and strictly to
                // the right. Counting k from 1 up to the distance tests start+1 through the end
                // column itself: from column 2 to column 5, the tiles at columns 3, 4 and 5 are
                // tested.
                if (startRow == endRow) {
                    int len = endColumn - startColumn;
                    if (len > 0) {
                        len = Math.abs(len);
                    } else {
                        break;
                    }
                    int index = 0;
                    for (int k = 1; len-- > 0;) {
                        // Tiles are stored row by row, so row r, column c is at r * map.cols + c.
                        index = startRow * map.cols + startColumn + k;
                        tile = map.tiles[index];
                        if (!tile.isReady()) {
                            return false;
                        }
                        k++;
                    }
                    return true;
                }
                break;

            case 1: //up
                // Facing 1 subtracts from the row, so an end below the start is rejected, while an
                // end in the same row tests nothing and returns true.
                if (startColumn == endColumn) {
                    int len = endRow - startRow;
                    if (len <= 0) {
                        len = Math.abs(len);
                    } else {
                        break;
                    }
                    int index = 0;
                    for (int k = 1; len-- > 0;) {
                        index = (startRow - k) * map.cols + startColumn;
                        tile = map.tiles[index];
                        if (!tile.isReady()) {
                            return false;
                        }
                        k++;
                    }
                    return true;
                }
                break;

            case 2: //left
                // Facing 2 mirrors facing 0 toward lower columns and, like facing 1, accepts a
                // zero distance.
                if (startRow == endRow) {
                    int len = endColumn - startColumn;
                    if (len <= 0) {
                        len = Math.abs(len);
                    } else {
                        break;
                    }
                    int index = 0;
                    for (int k = 1; len-- > 0;) {
                        index = startRow * map.cols + startColumn - k;
                        tile = map.tiles[index];
                        if (!tile.isReady()) {
                            return false;
                        }
                        k++;
                    }
                    return true;
                }
                break;

            case 3: //down
                // Facing 3 mirrors facing 1 toward higher rows and needs the end strictly below.
                if (startColumn == endColumn) {
                    int len = endRow - startRow;
                    if (len > 0) {
                        len = Math.abs(len);
                    } else {
                        break;
                    }
                    int index = 0;
                    for (int k = 1; len-- > 0;) {
                        index = (startRow + k) * map.cols + startColumn;
                        tile = map.tiles[index];
                        if (!tile.isReady()) {
                            return false;
                        }
                        k++;
                    }
                    return true;
                }
                break;
        }
        // Any other facing, or an end not lined up in the required direction, falls through to
        // false.
        return false;
    }

    public final boolean buildPath(Entity start, Entity end) {
        // Two entities on the same tile give no path and leave the route untouched.
        if (start.owner == end.owner) {
            return false;
        }
        int startRow = start.owner.row;
        int startColumn = start.owner.column;
        int endRow = end.owner.row;
        int endColumn = end.owner.column;
        int index = 0;
        int len;
        int k;

        // Same row: the cells run from the column next to the start through the end column,
        // stepping toward the end. With map.cols 10, a start at row 3 column 6 and an end at
        // column 3, the cells are 35, 34 and 33.
        if (startRow == endRow) {
            len = endColumn - startColumn;
            len = Math.abs(len);
            k = 1;
            route.reset();
            route.cells = new short[len];
            while (len-- > 0) {
                if (endColumn - startColumn > 0) {
                    index = startRow * map.cols + startColumn + k;
                } else {
                    index = startRow * map.cols + startColumn - k;
                }
                // Indices are narrowed to short, so they keep their value only below 32768.
                route.cells[k - 1] = (short) index;
                k++;
            }
        } else if (startColumn == endColumn) {
            len = endRow - startRow;
            len = Math.abs(len);
            k = 1;
            route.reset();
            route.cells = new short[len];
            while (len-- > 0) {
                if (endRow - startRow > 0) {
                    index = (startRow + k) * map.cols + startColumn;
                } else {
                    index = (startRow - k) * map.cols + startColumn;
                }
                route.cells[k - 1] = (short) index;
                k++;
            }
        }
        // If the tiles share neither row nor column, route.cells is not rebuilt, and the lines
        // below reset the cursor over whatever it already holds.
        route.count = route.cells.length;
        route.current = 0;
        // The cursor starts at the first cell, moving forward with zero progress, and the route's
        // target is then set to what locate returns for it.
        route.direction = 1;
        route.progress = 0;
        route.setTarget(locate(route));
        return true;
    }

    public final void checkAttack() {
        // Only state 4 sets the action; other states leave the action as it is.
        if (state == 4) {
            setAction((byte) 8);
        }
    }

    /**
     * Every fourth call with frame equal to 0, while the actor is in state 2, advances one step.
     */
    public final void countSteps(int frame) {
        if (state == 2) {
            if (frame == 0) {
                // stepCount persists across calls and is cleared only when it reaches 4, so calls
                // in other states or with other frames neither add to it nor reset it.
                stepCount++;
                if (stepCount >= 4) {
                    stepCount = 0;
                    nextStep();
                }
            }
        }
    }

    public final void setSpeed(int multiplier) {
        // The multiplier is narrowed to a byte, so values outside -128 to 127 wrap: 200 becomes
        // -56.
        speed = (byte) multiplier;
    }
}
