package emo.commonkit.pool;

/**
 * Base of pooled cache entries: entries are chained (prev, next), counted by their users
 * (refCount) and hold the object they cache.
 */
public abstract class PoolItem {

    protected PoolItem prev;
    protected PoolItem next;
    protected int refCount;
    protected Object cacheObj;

    /** Clears the links, the count and the cached object before the entry is reused. */
    public void reset() {
        prev = null;
        next = null;
        refCount = 0;
        cacheObj = null;
    }
}
