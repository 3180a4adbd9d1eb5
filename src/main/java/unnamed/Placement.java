/*
 * Holds an x, y, z offset and an origin vector; setOffset stores the three offsets, and reset sets
 * the origin to null.
 */
package unnamed;

public class Placement
{
    public Placement()
    {
        setOffset(0, 0, 0, null);
        origin = new Vec2();
    }

    public void reset()
    {
        origin = null;
    }
    
    public final void setOffset(int x, int y, int z, PlacementListener listener)
    {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
        if (listener == null)
        {
            return;
        }
    }

    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public Vec2 origin;
}
