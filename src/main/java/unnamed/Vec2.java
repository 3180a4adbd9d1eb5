/*
 * Two-component vector in BaseLayer fixed point. add, subtract and scale return new vectors, while
 * dot, lengthSquared and length use BaseLayer's fixed multiply and square root, and normalize
 * rescales this vector in place.
 */
package unnamed;

public final class Vec2 {

    public Vec2() {
        vecX = 0;
        vecY = 0;
    }

    public Vec2(int x, int y) {
        vecX = x;
        vecY = y;
    }

    public final Vec2 add(Vec2 v) {
        return new Vec2(vecX + v.vecX, vecY + v.vecY);
    }

    public final Vec2 subtract(Vec2 v) {
        return new Vec2(vecX - v.vecX, vecY - v.vecY);
    }

    /**
     * Multiplies each component by i through BaseLayer.mul; this vector is left unchanged.
     */
    public final Vec2 scale(int i) {
        return new Vec2(BaseLayer.mul(vecX, i), BaseLayer.mul(vecY, i));
    }

    public final void set(int x, int y) {
        vecX = x;
        vecY = y;
    }

    public final long lengthSquared() {
        return BaseLayer.mulLong(vecX, vecX) + BaseLayer.mulLong(vecY, vecY);
    }

    public final long length() {
        return BaseLayer.sqrt(lengthSquared());
    }

    public final int dot(Vec2 v) {
        return BaseLayer.mul(vecX, v.vecX) + BaseLayer.mul(vecY, v.vecY);
    }

    /**
     * Leaves the vector unchanged and returns 0 when its squared length is zero or already equals
     * fixedOne; otherwise it scales both components by the reciprocal of the length and returns
     * that factor.
     */
    public final long normalize() {
        long l = lengthSquared();
        if (l != 0L && l != BaseLayer.fixedOne) {
            long l1 = BaseLayer.sqrt(l);
            long l2 = BaseLayer.div(BaseLayer.fixedOne, l1);
            vecX = BaseLayer.mul(vecX, l2);
            vecY = BaseLayer.mul(vecY, l2);
            return l2;
        } else {
            return 0L;
        }
    }

    public int vecX;
    public int vecY;
}
