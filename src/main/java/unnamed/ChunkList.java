/*
 * Holds an integer count and a Vector of items, starting empty.
 */
package unnamed;

import java.util.Vector;

public final class ChunkList {

    int count;
    Vector items;

    public ChunkList() {
        this.items = new Vector();
    }
}
