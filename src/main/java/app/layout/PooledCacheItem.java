package app.layout;

import emo.commonkit.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PoolItem;
import emo.commonkit.Poolable;
import layout.view.LayoutView;

/**
 * 这是一个缓存单元, 通过对象池申请和回收.
 */
public class PooledCacheItem extends PoolItem implements Poolable
{
	
	protected static ObjectPool pool = new ObjectPool();
	
	/**
	 * The template has no cached object. obtain sets the object on every item it returns.
	 */
	private static Poolable sharedInstance = new PooledCacheItem(null);
	
	/*
	 * 缓存单元的构造函数, 使用缓存对象创建一个缓存单元.
	 */
    private PooledCacheItem(Object cachedObject) {
		super();
		setCachedObject(cachedObject);
	}

    /**
     * 通过给定的对象返回一个缓存单元.
     * 这个函数会从缓存池请求一个缓存单元, 然后根据cachedObject
     * 的引用来设置缓存单元的内容, 最后返回缓存单元.
     * @param cachedObject 要放到缓存里的对象, 可以为null.
     * @return 一个缓存单元.
     */
    public static PooledCacheItem obtain(Object cachedObject) {
		PooledCacheItem ret = (PooledCacheItem) pool.acquire(sharedInstance);
		ret.setCachedObject(cachedObject);
		return ret;
	}

	/*
	 * 将前后节点置为null, 从缓存对象中删除其缓存的子视图, 然后回收到缓存池.
	 */
	@Override
	public void reset() {
		prev = null;
		next = null;
		// A non-null cached object must be both a LayoutView and a Paintable, or the casts throw.
		if (cacheObj != null) {
			// Locked so that removing the child and detaching the item happen together for other
			// code synchronizing on the same object.
			synchronized (cacheObj) {
				((LayoutView) cacheObj).deleteChild(((Paintable) cacheObj).getChildViewForCache(), true);
				((Paintable) cacheObj).setCacheObj(null);
				cacheObj = null;
			}
		}
		refCount = 0;
		slot = 0;
		// Recycled only after all links and counters are cleared. The free flag prevents recycling
		// twice.
		returnToPool();
	}
	
	/**
	 * 复制一个缓存单元.
	 */
	@Override
	public Object getCopy() {
		return new PooledCacheItem(cacheObj);
	}
    

	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}
	
	/**
	 * 设置这个缓存所对应的缓存对象.
	 * @param cachedObject 使用该缓存单元进行缓存的对象.
	 */
	public void setCachedObject(Object cachedObject) {
		cacheObj = cachedObject;
	}

	/** Counts one more user of the cached view (a layout or paint pass through it); pair with release(). */
	public void prepare() {
		refCount++;
	}

	/** Drops the user counted by prepare(). */
	public void release() {
		if (refCount > 0) {
			refCount--;
		}
	}

	public void returnToPool() {
		if (!free) {
			pool.recycle(this);
			free = true;
		}
	}

	@Override
	public void setFreeFlag(boolean f) {
		free = f;
	}

	@Override
	public void setIndexInBlock(int i) {
		indexInBlock = i;
	}

	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}
    
    private MemBlock memBlock;
    private int indexInBlock;
    private boolean free = true;
    /** Slot of the item in its cache list, cleared on reset. */
    private int slot;
}
