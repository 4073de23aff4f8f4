/*
 * Keeps drawing hints in a HashMap whose put checks each value against its key, so only values
 * created for a key can be stored under it. Keys and values are fixed singleton objects compared
 * by identity; each HintValue records the HintKey it was made with, and isCompatibleValue tests
 * that link. The alias fields refer to the same objects, so a hint stored under one name is found
 * under any other. Constructors and putAll both route through put, so the check applies however
 * entries arrive.
 */
package com.android.java.awt;

import java.util.HashMap;
import java.util.Map;

/**
 * Hints (key, value pairs) on how drawing trades quality against speed.
 */
public class RenderingHints extends HashMap<Object, Object> {

    /** A hint key; it accepts only the values made for it. */
    public abstract static class Key {
        /**
         * Numbered 0 to 7 for the keys declared here; subclasses read it through intKey.
         */
        private final int privatekey;

        protected Key(int privatekey) {
            this.privatekey = privatekey;
        }

        public abstract boolean isCompatibleValue(Object val);

        protected final int intKey() {
            return privatekey;
        }

        /**
         * Final and identity-based, so each key equals only itself and subclasses cannot change
         * how keys are found in the map.
         */
        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        @Override
        public final boolean equals(Object o) {
            return this == o;
        }
    }

    private static final class HintKey extends Key {
        private final String name;

        HintKey(int privatekey, String name) {
            super(privatekey);
            this.name = name;
        }

        @Override
        public boolean isCompatibleValue(Object val) {
            // Only a HintValue made with this exact key passes; null, foreign objects and values
            // of another key fail, for example VALUE_RENDER_SPEED under KEY_ANTIALIASING.
            return val instanceof HintValue && ((HintValue) val).key == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class HintValue {
        /**
         * The key this value belongs to, checked by HintKey.isCompatibleValue.
         */
        final Key key;
        final String name;

        HintValue(Key key, String name) {
            this.key = key;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each key below is followed by the values constructed with it; the string is used only by
     * toString.
     */
    public static final Key KEY_ANTIALIASING = new HintKey(0, "Global antialiasing enable key");
    public static final Object VALUE_ANTIALIAS_ON = new HintValue(KEY_ANTIALIASING, "Antialiased rendering mode");
    public static final Object VALUE_ANTIALIAS_OFF = new HintValue(KEY_ANTIALIASING, "Nonantialiased rendering mode");
    public static final Key KEY_RENDERING = new HintKey(1, "Global rendering quality key");
    public static final Object VALUE_RENDER_SPEED = new HintValue(KEY_RENDERING, "Fastest rendering methods");
    public static final Object VALUE_RENDER_QUALITY = new HintValue(KEY_RENDERING, "Highest quality rendering methods");
    public static final Key KEY_TEXT_ANTIALIASING = new HintKey(2, "Text-specific antialiasing enable key");
    public static final Object VALUE_TEXT_ANTIALIAS_ON = new HintValue(KEY_TEXT_ANTIALIASING, "Antialiased text mode");
    public static final Object VALUE_TEXT_ANTIALIAS_OFF = new HintValue(KEY_TEXT_ANTIALIASING, "Nonantialiased text mode");
    public static final Key KEY_FRACTIONALMETRICS = new HintKey(3, "Fractional metrics enable key");
    public static final Object VALUE_FRACTIONALMETRICS_ON = new HintValue(KEY_FRACTIONALMETRICS, "Fractional text metrics mode");
    public static final Key KEY_INTERPOLATION = new HintKey(4, "Image interpolation method key");
    public static final Object VALUE_INTERPOLATION_BILINEAR = new HintValue(KEY_INTERPOLATION, "Bilinear image interpolation mode");
    public static final Key KEY_ALPHA_INTERPOLATION = new HintKey(5, "Alpha blending interpolation method key");
    public static final Object VALUE_ALPHA_INTERPOLATION_QUALITY = new HintValue(KEY_ALPHA_INTERPOLATION, "Highest quality alpha blending methods");
    public static final Key KEY_COLOR_RENDERING = new HintKey(6, "Color rendering quality key");
    public static final Object VALUE_COLOR_RENDER_QUALITY = new HintValue(KEY_COLOR_RENDERING, "Highest quality color rendering mode");
    public static final Key KEY_STROKE_CONTROL = new HintKey(7, "Stroke normalization control key");
    public static final Object VALUE_STROKE_PURE = new HintValue(KEY_STROKE_CONTROL, "Pure stroke conversion for accurate paths");

    // The same keys and values under the short names some callers use.
    public static final Key b = KEY_ANTIALIASING;
    /**
     * Aliases are the same instances, not copies, so put(b, c) and put(KEY_ANTIALIASING,
     * VALUE_ANTIALIAS_ON) write the same entry.
     */
    public static final Object c = VALUE_ANTIALIAS_ON;
    public static final Object d = VALUE_ANTIALIAS_OFF;
    public static final Object d_4 = VALUE_ANTIALIAS_OFF;
    public static final Key f = KEY_RENDERING;
    public static final Object h = VALUE_RENDER_QUALITY;
    public static final Key m = KEY_TEXT_ANTIALIASING;
    public static final Object n = VALUE_TEXT_ANTIALIAS_ON;
    public static final Key s = KEY_FRACTIONALMETRICS;
    public static final Object u = VALUE_FRACTIONALMETRICS_ON;
    public static final Key w = KEY_INTERPOLATION;
    public static final Object z = VALUE_INTERPOLATION_BILINEAR;
    public static final Key D = KEY_ALPHA_INTERPOLATION;
    public static final Object H = VALUE_ALPHA_INTERPOLATION_QUALITY;
    public static final Key K = KEY_COLOR_RENDERING;
    public static final Object N = VALUE_COLOR_RENDER_QUALITY;
    public static final Key O = KEY_STROKE_CONTROL;
    public static final Object P = VALUE_STROKE_PURE;

    // The same keys and values under the names of the jobs that set them.
    public static final Key renderKey = KEY_ANTIALIASING;
    public static final Object renderValue = VALUE_ANTIALIAS_ON;
    public static final Key RENDER_KEY = KEY_ANTIALIASING;
    public static final Object RENDER_ON = VALUE_ANTIALIAS_ON;
    public static final Key HINT_KEY = KEY_ANTIALIASING;
    public static final Object HINT_VALUE = VALUE_ANTIALIAS_ON;
    public static final Object HINT_VALUE_ON = VALUE_ANTIALIAS_ON;
    public static final Object HINT_VALUE_OFF = VALUE_ANTIALIAS_OFF;
    public static final Key ROTATE_KEY = KEY_INTERPOLATION;
    public static final Object ROTATE_VALUE = VALUE_INTERPOLATION_BILINEAR;
    public static final Key KEY_HINT = KEY_INTERPOLATION;
    public static final Object VALUE_HINT = VALUE_INTERPOLATION_BILINEAR;
    /**
     * The ANIMATE pair maps to KEY_RENDERING with the speed value, unlike the antialiasing and
     * interpolation aliases above.
     */
    public static final Key ANIMATE_KEY = KEY_RENDERING;
    public static final Object ANIMATE_VALUE = VALUE_RENDER_SPEED;

    public RenderingHints(Map<?, ?> init) {
        // A null map leaves the hints empty instead of failing.
        if (init != null) {
            putAll(init);
        }
    }

    public RenderingHints(Key key, Object value) {
        put(key, value);
    }

    /** Stores the value after checking that the key accepts it. */
    @Override
    public Object put(Object key, Object value) {
        // The cast throws ClassCastException for a key that is not a Key and a null key gives
        // NullPointerException, both before anything is stored; a mismatched value gives
        // IllegalArgumentException.
        if (!((Key) key).isCompatibleValue(value)) {
            throw new IllegalArgumentException(value + " incompatible with " + key);
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<?, ?> m) {
        // Entries are stored one by one, so a bad entry stops the loop and leaves the earlier ones
        // in place.
        for (Map.Entry<?, ?> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public Object clone() {
        // Builds a new map through the checking constructor; keys and values are shared
        // singletons, so nothing else needs copying.
        return new RenderingHints(this);
    }
}
