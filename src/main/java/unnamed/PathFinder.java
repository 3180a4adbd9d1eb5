/*
 * Runs an A* search over the owner TileMap's grid, stepping only to the four orthogonal
 * neighbours. The grid cells in owner.tiles are Sprites that also act as Nodes, and the search
 * keeps its costs on them: y holds the cost so far, depth the estimate to goal, x their sum, width
 * and height the column and row, and parent the back link. The open and closed lists belong to the
 * instance and are cleared at the start of each findPath call. After release, the lists and owner
 * are null, so findPath can no longer be called.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder {

    /**
     * Supplies cols, rows and the tiles array, indexed as row * cols + column.
     */
    private TileMap owner;
    private Vector openList;
    private Vector closedList;

    public PathFinder(TileMap owner) {
        this.owner = owner;
        this.openList = new Vector();
        this.closedList = new Vector();
    }

    /**
     * Nulls both lists and owner; any later findPath call on this instance fails.
     */
    public final void release() {
        if (this.openList != null) {
            this.openList.removeAllElements();
            this.openList = null;
        }
        if (this.closedList != null) {
            this.closedList.removeAllElements();
            this.closedList = null;
        }
        this.owner = null;
    }

    /**
     * Returns the tile index of each node from just after start up to goal, or null when goal is
     * unreachable. goal.parent is cleared first so an old path is not reused.
     */
    public final short[] findPath(Node start, Node goal) {
        // Only start's cost so far and goal's parent are reset here; other nodes keep values from
        // earlier searches until they are reached again.
        start.y = 0;
        goal.parent = null;
        // A node's width and height are its grid column and row, so these are the goal's
        // coordinates.
        int targetGridX = goal.width;
        int targetGridY = goal.height;
        // Lists are emptied so nodes from an earlier call do not carry over.
        this.openList.removeAllElements();
        this.closedList.removeAllElements();
        this.openList.addElement(start);
        while (this.openList.size() > 0) {
            // order the open list by total cost
            PathFinder finder = this;
            // Pairwise swap pass that moves the lowest total cost (y + depth, stored in x) to the
            // front; open totals 30 then 20 are swapped to 20 then 30.
            for (int i = 0; i < finder.openList.size(); i++) {
                for (int j = i; j < finder.openList.size(); j++) {
                    
                    Node curNode =
                            (Node) finder.openList.elementAt(i);
                    curNode.x = (curNode.y + curNode.depth); 
                    Node neiNode =
                            (Node) finder.openList.elementAt(j);
                    neiNode.x =
                            (neiNode.y + neiNode.depth); 
                    if (curNode.x > neiNode.x) {
                        finder.openList.removeElementAt(i);
                        finder.openList.insertElementAt(neiNode, i);
                        finder.openList.removeElementAt(j);
                        finder.openList.insertElementAt(curNode, j);
                    }
                }
            }
            // The front node has the lowest total; picking goal ends the search with goal.parent
            // already set when goal was added.
            Node current;
            if ((current =
                 (Node) this.openList.elementAt(0)) ==
                goal)
                break;
            
            this.openList.removeElement(current);
            
            // Closed nodes are never revisited because neighbours are checked against this list.
            this.closedList.addElement(current);
            int curGridX = current.width;
            int curGridY = current.height;
            
            // visit the four orthogonal neighbours
            for (int n = -1; n < 2; n++) {
                for (int i = -1; i < 2; i++) {
                    if ((n != 0) || (i != 0)) {
                        if ((n != 0) && (i != 0))
                            continue;
                        int neiGridX = n + current.width; 
                        int neiGridY = i + current.height; 
                        boolean isGoodNei = false;
                        // Cells outside 0 to cols - 1 and 0 to rows - 1 are skipped.
                        if (neiGridX >= 0 && neiGridY >= 0 && owner.cols > neiGridX &&
                            owner.rows >
                            neiGridY) {
                            Sprite sprite =
                                    owner.tiles[(neiGridY *
                                                 this.owner.cols +
                                                 neiGridX)];
                            
                            // A neighbour counts only if it is not closed and its isReady()
                            // returns true.
                            if (!this.closedList.contains(sprite)) {
                                isGoodNei = sprite.isReady();
                            
                            }
                        }
                        if (isGoodNei) {
                            Node neighbor =
                                    owner.tiles[(neiGridY *
                                                 this.owner.cols +
                                                 neiGridX)];
                            // Each orthogonal step adds 10 to the current node's cost, so a
                            // current cost of 20 gives 30.
                            int neighborG =
                                    (curGridX == neiGridX ||
                                     curGridY == neiGridY ?
                                     10 : 14) +
                                    current.
                                    y;
                            // A new neighbour gets its costs and parent and joins the open list;
                            // one already open is updated only if this route is cheaper.
                            if (!this.openList.contains(neighbor)) {
                                neighbor.y = neighborG;
                                neighbor.depth = (heuristic(neiGridX,
                                                  neiGridY, targetGridX,
                                                  targetGridY));
                                neighbor.parent = current;
                                this.openList.addElement(neighbor);
                            } else if (neighborG < neighbor.y) {
                                neighbor.y = neighborG;
                                neighbor.depth = (heuristic(neiGridX,
                                                  neiGridY, targetGridX,
                                                  targetGridY));
                                neighbor.parent = current;
                            }
                        }
                    }
                }
            }
        }
        short[] path;
        // goal.parent was cleared at the start, so a non-null value means goal was reached; when
        // start is goal, the loop breaks at once with parent still null, so the result is null.
        if (goal.parent != null) {
            Vector nodes = new Vector();
            Node node = goal;
            // Walks back through the parents from goal, stopping at start, so start itself is not
            // in the path.
            while (node != start) {
                nodes.addElement(node);
                node = node.parent;
            }
            // Nodes were gathered goal first and are reversed here; start to A to goal gives
            // [A.index, goal.index].
            path = new short[nodes.size()];
            int last = path.length - 1;
            for (int i = 0; i <= last; i++) {
                path[last - i] =
                        (short) ((Node) nodes.elementAt(i)).
                        index;
            }
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Manhattan distance times 10, matching the step cost; (0, 0) to (3, 2) gives 50.
     */
    private static int heuristic(int x1, int y1, int x2, int y2) {
        return (Math.abs(x2 - x1) + Math.abs(y2 - y1)) * 10;
    }
}
