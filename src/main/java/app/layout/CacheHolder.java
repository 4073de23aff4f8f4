package app.layout;

import app.common.BoundedCache;

/***
 * 该类持有一个缓存对象, 可通过release()清空并释放.
 */
public class CacheHolder {
	private BoundedCache cache = new BoundedCache(500);

	public void release(){
		cache.clear();
		// After release the field is null, so a second call throws NullPointerException.
		cache = null;
	}

}
