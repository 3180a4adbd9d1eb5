/*
 * Mutable pair of int coordinates that defaults to (0, 0).
 */
package unnamed;

public final class Point {

    public Point() {
        posX = 0;
        posY = 0;
    }

    public Point(int x, int y) {
        posX = x;
        posY = y;
    }

    public int posX;
    public int posY;
}
