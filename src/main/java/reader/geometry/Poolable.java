package reader.geometry;

/**
 * Base class for objects that are kept in an ObjectPool.
 */
public abstract class Poolable {
    /**
     * used by the pool
     */
    public int poolIndex = -1;

    /**
     * Returns a new instance for the pool.
     * @return a new instance for the pool
     */
    public abstract Poolable newInstance();
}
