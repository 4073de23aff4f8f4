package emo.doors.file;

import java.util.Arrays;

/**
 * Bounded per-type caches that return a shared boxed instance for values seen recently. Each cache
 * holds up to cacheSize entries and is searched linearly. Once full, its older half is dropped. An
 * index of -1 means the cache is empty.
 */
public final class ValueCache {

    /** The cache of Integer instances. */
    private static Integer[] integerCache;
    private static int[]     intValues;
    /** The cache of Double instances. */
    private static Double[] doubleCache;
    private static double[]  doubleValues;
    /** The cache of Long instances. */
    private static Long[] longCache;
    private static long[]    longValues;
    /** The cache of String instances. */
    private static String[]    stringCache;
    private static char[][] charArrays;
    /** The cache of Short instances. */
    private static Short[] shortCache;
    private static short[]   shortValues;
    /** The cache of Float instances. */
    private static Float[] floatCache;
    private static float[]   floatValues;
    /** The cache of Character instances. */
    private static Character[] characterCache;
    private static char[]      charValues;

    /** The current index position in the Integer cache. */
    private static int integerIndex   = -1;
    /** The current index position in the Double cache. */
    private static int doubleIndex    = -1;
    /** The current index position in the Long cache. */
    private static int longIndex      = -1;
    /** The current index position in the String cache. */
    private static int stringIndex    = -1;
    /** The current index position in the Short cache. */
    private static int shortIndex     = -1;
    /** The current index position in the Float cache. */
    private static int floatIndex     = -1;
    /** The current index position in the Character cache. */
    private static int characterIndex = -1;

    /** The size of all the caches. */
    private static int cacheSize = 128;

    // Drops the older half of a full cache by moving the newer half to the front.
    private static void trimHalf(Object[] entries) {
        // With cacheSize 128, slots 64..127 move to 0..63. Callers then halve their index from 127
        // to 63, so the next entry lands at slot 64. Slots above the index keep stale references,
        // but the lookups never read them.
        System.arraycopy(entries, cacheSize / 2, entries, 0, cacheSize / 2);
    }

    /**
     * Clears all the caches.
     */
    public static void clearCaches() {
        // The indexes are not reset here. Each intern method sets its index back to -1 when it
        // finds its array null, so a stale index is never used.
        integerCache = null;
        intValues = null;
        doubleCache = null;
        doubleValues = null;
        longCache = null;
        longValues = null;
        stringCache = null;
        charArrays = null;
        shortCache = null;
        shortValues = null;
        floatCache = null;
        floatValues = null;
        characterCache = null;
        charValues = null;
    }

    public static Character internCharacter(char v) {
        if (v <= '\u007f') {
            return v;
        }

        if (characterCache == null) {
            characterCache = new Character[cacheSize];
            charValues = new char[cacheSize];
            characterIndex = -1;
        }

        for (int i = 0; i <= characterIndex; i++) {
            if (charValues[i] == v) {
                return characterCache[i];
            }
        }

        // The cache is full at index cacheSize - 1. Trimming happens only just before a new value
        // is stored, never when a lookup finds a match.
        if (characterIndex >= cacheSize - 1) {
            trimHalf(characterCache);
            System.arraycopy(charValues, cacheSize / 2, charValues, 0, cacheSize / 2);
            characterIndex /= 2;
        }
        characterCache[++characterIndex] = new Character(v);
        charValues[characterIndex] = v;
        return characterCache[characterIndex];
    }

    public static Double internDouble(double v) {
        if (doubleCache == null) {
            doubleCache = new Double[cacheSize];
            doubleValues = new double[cacheSize];
            doubleIndex = -1;
        }

        for (int i = 0; i <= doubleIndex; i++) {
            // Matching uses ==, so NaN never matches itself and each NaN call adds a new entry. The
            // raw bits are also compared, so 0.0 and -0.0 keep separate entries.
            if (doubleValues[i] == v
                    && Double.doubleToRawLongBits(doubleValues[i]) == Double.doubleToRawLongBits(v)) {
                return doubleCache[i];
            }
        }

        if (doubleIndex >= cacheSize - 1) {
            trimHalf(doubleCache);
            System.arraycopy(doubleValues, cacheSize / 2, doubleValues, 0, cacheSize / 2);
            doubleIndex /= 2;
        }
        doubleCache[++doubleIndex] = new Double(v);
        doubleValues[doubleIndex] = v;
        return doubleCache[doubleIndex];
    }

    public static Float internFloat(float v) {
        if (floatCache == null) {
            floatCache = new Float[cacheSize];
            floatValues = new float[cacheSize];
            floatIndex = -1;
        }

        for (int i = 0; i <= floatIndex; i++) {
            // Same comparison as for doubles: NaN adds an entry on every call, and 0.0f and -0.0f
            // keep separate entries.
            if (floatValues[i] == v
                    && Float.floatToRawIntBits(floatValues[i]) == Float.floatToRawIntBits(v)) {
                return floatCache[i];
            }
        }

        if (floatIndex >= cacheSize - 1) {
            trimHalf(floatCache);
            System.arraycopy(floatValues, cacheSize / 2, floatValues, 0, cacheSize / 2);
            floatIndex /= 2;
        }
        floatCache[++floatIndex] = new Float(v);
        floatValues[floatIndex] = v;
        return floatCache[floatIndex];
    }

    public static Integer internInteger(int v) {
        // Values in -128..127 are left to autoboxing, so only values outside that range use the
        // cache.
        if (v < -128 || v > 127) {
            if (integerCache == null) {
                integerCache = new Integer[cacheSize];
                intValues = new int[cacheSize];
                integerIndex = -1;
            }

            for (int i = 0; i <= integerIndex; i++) {
                if (intValues[i] == v) {
                    return integerCache[i];
                }
            }

            if (integerIndex >= cacheSize - 1) {
                trimHalf(integerCache);
                System.arraycopy(intValues, cacheSize / 2, intValues, 0, cacheSize / 2);
                integerIndex /= 2;
            }
            integerCache[++integerIndex] = new Integer(v);
            intValues[integerIndex] = v;
            return integerCache[integerIndex];
        }
        return v;
    }

    public static Long internLong(long v) {
        if (v < -128 || v > 127) {
            if (longCache == null) {
                longCache = new Long[cacheSize];
                longValues = new long[cacheSize];
                longIndex = -1;
            }

            for (int i = 0; i <= longIndex; i++) {
                if (longValues[i] == v) {
                    return longCache[i];
                }
            }

            if (longIndex >= cacheSize - 1) {
                trimHalf(longCache);
                System.arraycopy(longValues, cacheSize / 2, longValues, 0, cacheSize / 2);
                longIndex /= 2;
            }
            longCache[++longIndex] = new Long(v);
            longValues[longIndex] = v;
            return longCache[longIndex];
        }
        return v;
    }

    public static Short internShort(short v) {
        if (v < -128 || v > 127) {
            if (shortCache == null) {
                shortCache = new Short[cacheSize];
                shortValues = new short[cacheSize];
                shortIndex = -1;
            }

            for (int i = 0; i <= shortIndex; i++) {
                if (shortValues[i] == v) {
                    return shortCache[i];
                }
            }

            if (shortIndex >= cacheSize - 1) {
                trimHalf(shortCache);
                System.arraycopy(shortValues, cacheSize / 2, shortValues, 0, cacheSize / 2);
                shortIndex /= 2;
            }
            shortCache[++shortIndex] = new Short(v);
            shortValues[shortIndex] = v;
            return shortCache[shortIndex];
        }
        return v;
    }

    /**
     * Returns a String equal to chars, reusing the cached instance when an equal array was
     * interned recently. A null array throws NullPointerException from the String constructor
     * before anything is stored.
     */
    public static String internString(char[] chars) {
        if (stringCache == null) {
            stringCache = new String[cacheSize];
            charArrays = new char[cacheSize][];
            stringIndex = -1;
        }

        // Searches from the newest entry back to the oldest.
        for (int i = stringIndex; i >= 0; i--) {
            if (Arrays.equals(charArrays[i], chars)) {
                return stringCache[i];
            }
        }

        if (stringIndex >= cacheSize - 1) {
            trimHalf(stringCache);
            System.arraycopy(charArrays, cacheSize / 2, charArrays, 0, cacheSize / 2);
            stringIndex /= 2;
        }
        stringCache[++stringIndex] = new String(chars);
        // The caller's array is stored without copying, so changing it later changes what later
        // lookups match. The returned String keeps its original text.
        charArrays[stringIndex] = chars;
        return stringCache[stringIndex];
    }
}
