/*
 * Caches GifPlayer objects in a single shared instance, keyed by file path, since getKey returns
 * the path unchanged. imageCache holds the players, and keyList records the order keys were added,
 * which clearMemory uses to evict the oldest first. getImage returns the cached player or loads
 * one through putImage. Before loading a new path, putImage evicts when memory use has reached the
 * threshold. dispose releases every player and clears the shared instance; afterwards the old
 * object's public methods return null, false or 0, and getInstance builds a fresh cache.
 */
package emo.commonkit.image;

import android.util.Log;

import app.util.ErrorLogger;

import emo.commonkit.image.plugin.GifPlayer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GifCacheLib {

	private static final String TAG = "GifCacheLib";
	private static GifCacheLib instance;
	private Hashtable<String, GifPlayer> imageCache;
	private List<String> keyList;

	/**
	 * 内存释放的上限
	 */
	private int memoryThreshold = (int) (Runtime.getRuntime().maxMemory() / 12);
	/**
	 * 释放内存的比例
	 */
	private float memoryClearRatios = 0.5f;

	private GifCacheLib() {
		imageCache = new Hashtable<String, GifPlayer>();
		keyList = new ArrayList<String>();
	}

	/**
	 * 清理内存至指定值内
	 */
	private void clearMemory() {
		int obmemory = getUseMemory();
		// Usage is recomputed on each iteration. With a 16 MB threshold and a 0.5 ratio, the
		// oldest players are disposed until use is at most 8 MB or the list is empty.
		while (keyList.size() > 0 && getUseMemory() > memoryThreshold * memoryClearRatios) {
			String key = keyList.remove(0);
			// The key may already be absent from the map, so it is disposed only when the map
			// still holds it.
			if (imageCache.containsKey(key)) {
				GifPlayer removeImage = imageCache.remove(key);
				if (removeImage != null) {
					removeImage.dispose();
				}
			}
		}
		System.gc();
		System.gc();
		int memory = getUseMemory();
		Log.d(TAG, "清理内存" + (obmemory - memory) / (1024f) + "KB");
	}

	public static synchronized GifCacheLib getInstance() {
		if (instance == null) {
			instance = new GifCacheLib();
		}
		return instance;
	}

	private String getKey(String path) {

		return path;
	}

	/**
	 * 检查图片是否包含在缓存中
	 */
	public boolean containImage(String path) {
		if (imageCache == null || path == null) {
			return false;
		}
		String key = getKey(path);
		return imageCache.containsKey(key);
	}

	public void dispose() {

		if (keyList != null) {
			keyList.clear();
			keyList = null;
		}

		if (imageCache != null) {
			for (GifPlayer player : imageCache.values()) {
				player.dispose();
			}
			imageCache.clear();
			imageCache = null;
		}
		instance = null;
		System.gc();
		System.gc();
	}

	public synchronized GifPlayer getImage(String path) {
		if (imageCache == null || path == null) {
			return null;
		}
		String key = getKey(path);
		GifPlayer image = imageCache.get(key);
		if (image == null) {
			return putImage(path);
		} else {
			return image;
		}
	}

	/**
	 * 取得内存的使用量
	 */
	public synchronized int getUseMemory() {
		if (imageCache == null) {
			return 0;
		}

		int useMemory = 0;
		Enumeration<String> enu = imageCache.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			GifPlayer gi = imageCache.get(key);
			if (gi != null) {
				useMemory += gi.getAllocationByteCount();
			}
		}
		return useMemory;
	}

	public synchronized GifPlayer putImage(String path) {
		if (path == null || imageCache == null) {
			return null;
		}
		String key = getKey(path);
		try {
			// Eviction runs only when a new path is loaded. A player with no frame is disposed and
			// not cached, and any exception is logged and yields null.
			if (!imageCache.containsKey(key)) {
				if (getUseMemory() >= memoryThreshold) {
					clearMemory();
				}
				GifPlayer image = new GifPlayer(path);
				if (image.hasFrame()) {
					imageCache.put(key, image);
					keyList.add(key);
					return image;
				} else {
					image.dispose();
					Log.d(TAG, "当前内存开销：" + getUseMemory() / (1024f) + "KB");
					return null;
				}

			} else {
				return imageCache.get(key);
			}
		} catch (Exception e) {
			ErrorLogger.writeException(e);
		}
		return null;
	}

	/**
	 * 移除图片
	 */
	public synchronized void removeImage(String path) {
		if (imageCache == null || path == null) {
			return;
		}
		// Removes by raw path, which equals the key because getKey returns the path unchanged.
		GifPlayer player = imageCache.get(path);
		if (player != null) {
			imageCache.remove(path);
			keyList.remove(path);
			player.dispose();
		}
	}
}
