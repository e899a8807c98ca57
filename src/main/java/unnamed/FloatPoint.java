/*
 * Pooled x/y float pair. obtain takes an instance from POOL and overwrites both coordinates.
 * newInstance gives the pool fresh points at (0, 0).
 */
package unnamed;

/**
 * Mutable two-coordinate (x and y) float point, recycled through a pool.
 *
 */
public final class FloatPoint extends PoolableObject {

    public static final ObjectPool POOL = ObjectPool.create(32, new FloatPoint(0f, 0f));
    public float x;
    public float y;

    static {
        // Set in the static initializer, so the pool's load factor is in place before obtain first
        // runs.
        POOL.loadFactor = 0.5f;
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A reused instance keeps no earlier values, because both coordinates are always overwritten.
     */
    public static FloatPoint obtain(float x, float y) {
        FloatPoint instance = (FloatPoint) POOL.acquire();
        instance.x = x;
        instance.y = y;
        return instance;
    }

    @Override
    public final PoolableObject newInstance() {
        return new FloatPoint(0f, 0f);
    }

    public FloatPoint() {
    }
}
