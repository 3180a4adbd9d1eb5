package unnamed;

/**
 * Base scene node with size, position, depth, tile index and a parent link.
 */
public class Node
{
    public int width;
    public int height;
    public Node parent;

    public Node()
    {
    }

    public int x;
    public int y;
    public int depth;
    public int index;
}
