package unnamed;

import java.util.Random;

/**
 * Rectangle overlap and the shared random source.
 */
public final class Collision {
    public static Random random = new Random();

    public static boolean intersects(Rect a, Rect b) {
        // Strict tests, so rectangles that only touch do not overlap.
        return a.x < b.x + b.width && b.x < a.x + a.width
            && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    /** A random int from first to last, both included. */
    public static int pick(int first, int last) {
        // Needs last >= first. The remainder lies strictly between -range and range, so its
        // absolute value is 0..range-1.
        return first + Math.abs(random.nextInt() % (last - first + 1));
    }
}
