package unnamed;

/**
 * A 4x4 fixed-point transform, column major: values[0..2] is the X axis, values[4..6] the Y
 * axis, values[8..10] the Z axis and values[12..14] the translation. TileMap keeps its
 * map-to-screen projection in one; every Actor keeps its map position in its translation.
 */
public class Listener implements PlacementListener {
    public int[] values = new int[16];

    /** Kind 0 is the identity. */
    public Listener(byte kind) {
        if (kind == 0) {
            // Other kinds leave every value at zero.
            values[0] = values[5] = values[10] = values[15] = BaseLayer.fixedOne;
        }
    }

    /** The inverse transform (the X/Y part is affine; Z is only translated). */
    public Listener invert() {
        Listener r = new Listener((byte) 0);
        // Only the 2x2 X/Y block is inverted; values 2, 6, 8 and 9 play no part. A zero
        // determinant makes the long division throw ArithmeticException.
        long a = values[0], b = values[4], c = values[1], d = values[5];
        long det = a * d - b * c;
        // det carries the fixed-point scale twice. The 24-bit shift must be twice the fraction
        // bits of BaseLayer.fixedOne for the quotient to come out at one scale.
        r.values[0] = (int) ((d << 24) / det);
        r.values[4] = (int) ((-b << 24) / det);
        r.values[1] = (int) ((-c << 24) / det);
        r.values[5] = (int) ((a << 24) / det);
        // The new translation is the inverted X/Y block applied to the old translation, negated.
        r.values[12] = -BaseLayer.mul(r.values[0], values[12]) - BaseLayer.mul(r.values[4], values[13]);
        r.values[13] = -BaseLayer.mul(r.values[1], values[12]) - BaseLayer.mul(r.values[5], values[13]);
        // Z keeps any scale it had; only its offset is undone.
        r.values[14] = -values[14];
        return r;
    }

    public void translate(int dx, int dy) {
        values[12] += dx;
        values[13] += dy;
    }

    public Coord transform(Coord p) {
        // Each output row reads one entry from every column: the X, Y and Z axes scaled by p, plus
        // the translation.
        return new Coord(
            BaseLayer.mul(values[0], p.x) + BaseLayer.mul(values[4], p.y) + BaseLayer.mul(values[8], p.z) + values[12],
            BaseLayer.mul(values[1], p.x) + BaseLayer.mul(values[5], p.y) + BaseLayer.mul(values[9], p.z) + values[13],
            BaseLayer.mul(values[2], p.x) + BaseLayer.mul(values[6], p.y) + BaseLayer.mul(values[10], p.z) + values[14]);
    }

    public Vec2 transformPoint(Vec2 v) {
        Coord p = transform(new Coord(v.vecX, v.vecY, 0));
        return new Vec2(p.x, p.y);
    }

    public void release() {
        // After release any call that touches values throws NullPointerException.
        values = null;
    }
}
