package app.layout;

import android.util.LruCache;

/***
 * 该类持有一个缓存对象, 可通过release()清空并释放.
 */
public class CacheHolder {
	private LruCache<Object, Object> cache = new LruCache<Object, Object>(500);

	public void release(){
		if (cache != null) cache.evictAll();
		// After release the field is null, so a second call does nothing.
		cache = null;
	}

}
