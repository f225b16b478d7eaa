package reader.geometry;

public final class PointD extends Poolable {

    /** size is set to 64 */
    public static final ObjectPool POOL = ObjectPool.create(64, new PointD());

    public double pointX = 0, pointY = 0;

    /**
     * Pooled objects keep their old values, so both fields are overwritten here.
     */
    public static PointD getInstance(double x, double y) {
        final PointD result = (PointD) POOL.obtain();
        result.pointX = x;
        result.pointY = y;
        return result;
    }
    /**
     * Recycles an instance to the pool.
     *
     * @param instance the instance to recycle
     */
    public static void recycle(PointD instance) {
        POOL.recycle(instance);
    }

    @Override
    public final Poolable newInstance() {
        return new PointD();
    }

    @Override
    public final String toString() {
        return "MPPointD, x: " + pointX + ", y: " + pointY;
    }

    static {
        POOL.growthFactor = 0.5f;
    }
}
