/*
 * Times named spans by keeping start timestamps in static sparse arrays keyed by logType plus
 * subType, and turning them into elapsed milliseconds. begin records a start, and duration (or
 * end, which wraps it) consumes it, optionally logging the result and saving it for get. clear
 * resets all four arrays. The first begin for a key fixes its collect type until clear: KEEP_AWAYS
 * keys are timed only from that first begin, while FULSH_AWAYS keys restart their clock on every
 * begin.
 */
package com.vivo.speechsdk.core.vivospeech.tts.log;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class LogCollector {
	public final static int KEEP_AWAYS = 0;
	public final static int FULSH_AWAYS = 1;

	@IntDef({KEEP_AWAYS, FULSH_AWAYS})
	@Target({ElementType.PARAMETER, ElementType.FIELD})
	@Retention(RetentionPolicy.SOURCE)
	public @interface CollectType {
	}

	private static final String TAG = "LogCollector";
	private static SparseArray<Long> ONES_DURATION = new SparseArray<>();
	private static SparseArray<Long> AWAYS_DURATION = new SparseArray<>();
	/**
	 * Collect type fixed per key by its first begin; the -1 default in lookups means the key has
	 * not been begun since the last clear.
	 */
	private static SparseArray<Integer> COLLECT_TYPE_MAP = new SparseArray<>();
	private static SparseArray<Long> DURATION = new SparseArray<>();

	public static void begin(int logType) {
		begin(logType, 0, LogCollector.KEEP_AWAYS);
	}

	public static void begin(int logType, @CollectType int type) {
		begin(logType, 0, type);
	}

	public synchronized static void begin(int logType, int subType, @CollectType int type) {
		int sub = logType + subType;
		int typeMap = COLLECT_TYPE_MAP.get(sub, -1);
		if (typeMap == -1) {
			COLLECT_TYPE_MAP.put(sub, type);
		} else {
			// Once a key is KEEP_AWAYS, every later begin returns here, so its start is set only
			// once per clear, even after duration has consumed it.
			if (typeMap == LogCollector.KEEP_AWAYS) {
				return;
			}
			// A recorded FULSH_AWAYS type overrides the type passed in now.
			type = typeMap;
		}

		if ((type == KEEP_AWAYS) && (ONES_DURATION.get(sub) == null)) {
			ONES_DURATION.put(sub, System.currentTimeMillis());
		}

		// FULSH_AWAYS overwrites the start, so duration measures from the latest begin.
		if (type == FULSH_AWAYS) {
			AWAYS_DURATION.put(sub, System.currentTimeMillis());
		}
	}

	public synchronized static void clear() {
		ONES_DURATION.clear();
		DURATION.clear();
		AWAYS_DURATION.clear();
		COLLECT_TYPE_MAP.clear();
	}

	public synchronized static long duration(int logType, int subType, boolean log,
											  boolean save) {
		int sub = logType + subType;
		int typeMap = COLLECT_TYPE_MAP.get(sub, -1);
		if (typeMap == -1) {
			return -1;
		}
		SparseArray<Long> keyMap = null;
		if (typeMap == KEEP_AWAYS) {
			keyMap = ONES_DURATION;
		}
		if (typeMap == FULSH_AWAYS) {
			keyMap = AWAYS_DURATION;
		}
		if (keyMap == null) {
			return -1;
		}

		long duration = 0;
		// 按位匹配记录的key, 部分匹配时保留剩余部分的开始时间
		int[] keys = new int[keyMap.size()];
		// Keys are copied first because the loop below removes and adds entries in keyMap.
		for (int index = 0; index < keys.length; index++) {
			keys[index] = keyMap.keyAt(index);
		}
		for (int dkey : keys) {
			// Any stored key that shares a bit with sub matches; e.g. a span begun under key 3
			// matches duration for key 1 or key 2.
			if ((sub & dkey) == 0) {
				continue;
			}
			long begin = keyMap.get(dkey, 0L);

			if (sub == dkey) {
				keyMap.remove(sub);
			} else {
				keyMap.remove(dkey);
				// On a partial match the leftover key keeps the original start: ending key 1
				// against stored key 3 begun at t removes 3 and stores 2 with start t, so a later
				// duration on key 2 (if key 2 has its own collect type) still measures from t.
				keyMap.put(Math.abs(dkey - sub), begin);
			}

			duration = System.currentTimeMillis() - begin;
			if (save) {
				DURATION.put(sub, duration);
			}
			if (log) {
				LogUtil.d(TAG, LogConstant.getLogTypeName(sub) + "=" + duration + "ms");
			}
		}
		// Returns the elapsed time of the last matching key, 0 when no key matched, and -1 when
		// the key has no collect type.
		return duration;
	}

	public synchronized static long duration(int logType, boolean save) {
		return duration(logType, 0, true, save);
	}

	public synchronized static void end(int logType) {
		LogCollector.duration(logType, 0, true, false);
	}

	public static synchronized void end(int logType, int subType) {
		LogCollector.duration(logType, subType, true, false);
	}

	/**
	 * Looks up the exact key saved by duration with save set, or returns 0 if none was saved since
	 * clear.
	 */
	public synchronized static long get(int logType) {
		return DURATION.get(logType, 0L);
	}

}
