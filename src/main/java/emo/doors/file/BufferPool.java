/*
 * Recycles GrowableBytes buffers through a static stack: acquire pops the most recently released
 * one or makes a new one recorded in idMap by identity, and release empties one and pushes it
 * back.
 */
package emo.doors.file;

import emo.doors.IntObjectMap;

import java.util.ArrayList;

public class BufferPool {
	private static IntObjectMap idMap = new IntObjectMap();
	private static ArrayList<GrowableBytes> pool = new ArrayList<GrowableBytes>();

	public synchronized static GrowableBytes acquire() {
		if (pool.size() == 0) {
			GrowableBytes b = new GrowableBytes();
			idMap.put(b.identity, b);
			return b;
		} else {
			return pool.remove(pool.size() - 1);
		}
	}

	public synchronized static void release(GrowableBytes b) {
		b.size = 0;
		idMap.remove(b.identity);
		pool.add(b);
	}
}
