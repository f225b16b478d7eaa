/*
 * Pooled pair of floats compared by value: equals checks scaleX and scaleY with exact float
 * equality, and hashCode XORs their bit patterns. New pool entries come from newInstance, and the
 * static block sets the pool's growth factor.
 */
package reader.geometry;

public final class PooledFloatPoint extends Poolable {

    /**
     * size is set to 256
     */
    public static final ObjectPool POOL = ObjectPool.create(256, new PooledFloatPoint());
    public float scaleX = 0, scaleY = 0;

    @Override
    public final Poolable newInstance() {
        return new PooledFloatPoint();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof PooledFloatPoint) {
            PooledFloatPoint other = (PooledFloatPoint) obj;
            return this.scaleX == other.scaleX && this.scaleY == other.scaleY;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.scaleX) ^ Float.floatToIntBits(this.scaleY);
    }

    @Override
    public final String toString() {
        // For example, scaleX 1.5 and scaleY 2.0 print as "1.5x2.0".
        return scaleX + "x" + scaleY;
    }

    static {
        // growth factor is set to 0.5
        POOL.growthFactor = 0.5f;
    }
}
