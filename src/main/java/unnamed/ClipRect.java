/*
 * Fixed rectangle built from a four-int buffer of x, y, width and height, each narrowed to short,
 * with x and y also stored as originX and originY.
 */
package unnamed;

public final class ClipRect extends Drawable
{

    public final int getHeight()
    {
        return height;
    }

    ClipRect(int buf[])
    {
        x = originX = (short)buf[0];
        y = originY = (short)buf[1];
        width = (short)buf[2];
        height = (short)buf[3];
    }

    public final short originX;
    public final short originY;
    public final short x, y; // originX and originY
    public final short width;
    public final short height;
}
