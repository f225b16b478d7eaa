/*
 * Float point taken from and returned to a shared pool. getInstance obtains a pooled object and
 * overwrites both coordinates, recycleInstance hands it back, and newInstance supplies fresh
 * points at zero; the static block sets the growth factor to 0.5.
 */
package reader.geometry;

/**
 * Reusable point kept in an object pool.
 */
public final class ObjectPointF extends Poolable {

    /**
     * size is set to 32
     */
    public static final ObjectPool POOL = ObjectPool.create(32, new ObjectPointF(0, 0));

    public float x;
    public float y;

    public ObjectPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public ObjectPointF() {
    }


    public static ObjectPointF getInstance(float x, float y) {

        ObjectPointF result = (ObjectPointF) POOL.obtain();
        result.x = x;
        result.y = y;
        return result;
    }


    public static void recycleInstance(ObjectPointF instance) {
        POOL.recycle(instance);
    }


    @Override
    public final Poolable newInstance() {
        return new ObjectPointF(0, 0);
    }

    static {
        POOL.growthFactor = 0.5f;
    }
}
