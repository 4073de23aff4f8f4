/*
 * Builds key strokes through static factories that all lead into one synchronized lookup, so
 * strokes with the same character, key code, modifiers and release flag come back as one cached
 * instance. A registered subclass changes which class the lookup builds, and registering clears
 * the cache so later lookups return that class. The string factory parses a space-separated
 * description and then uses the same lookup. Equality and hashing use only the four key fields,
 * never the runtime class, which is what lets the cache match a freshly built probe against a
 * stored stroke.
 */
package com.android.java.awt;

import android.view.KeyEvent;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A key action: a typed character, or a key code (android.view.KeyEvent KEYCODE_) with modifier
 * meta flags (KeyEvent META_*_ON) pressed or released. Equal strokes are one shared instance, of
 * the most recently registered subclass.
 */
public class AWTKeyStroke implements Serializable {
    private static final long serialVersionUID = -6430539691155161871L;
    /**
     * Marks a stroke built from a key code rather than a typed character; toString uses it to
     * choose which form to print.
     */
    private static final char CHAR_UNDEFINED = '\uffff';

    /**
     * Maps each stroke to itself, so a freshly built probe can be swapped for the stored equal
     * instance; guarded by the class lock that both get and registerSubclass hold.
     */
    private static final Map<AWTKeyStroke, AWTKeyStroke> CACHE = new HashMap<>();
    /**
     * No-argument constructor of the registered subclass; null means plain AWTKeyStroke instances
     * are built.
     */
    private static Constructor<? extends AWTKeyStroke> ctor;

    private char keyChar = CHAR_UNDEFINED;
    private int keyCode;
    private int modifiers;
    private boolean onKeyRelease;

    protected AWTKeyStroke() {
    }

    protected AWTKeyStroke(char keyChar, int keyCode, int modifiers, boolean onKeyRelease) {
        this.keyChar = keyChar;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
        this.onKeyRelease = onKeyRelease;
    }

    /** Makes the factory methods return instances of subclass, built with its no-argument constructor. */
    protected static void registerSubclass(Class<?> subclass) {
        if (!AWTKeyStroke.class.isAssignableFrom(subclass)) {
            throw new ClassCastException("subclass is not derived from AWTKeyStroke");
        }
        synchronized (AWTKeyStroke.class) {
            // Registering the class that is already registered keeps the cache as it is.
            if (ctor != null && ctor.getDeclaringClass() == subclass) {
                return;
            }
            try {
                @SuppressWarnings("unchecked")
                Constructor<? extends AWTKeyStroke> c =
                        ((Class<? extends AWTKeyStroke>) subclass).getDeclaredConstructor();
                // setAccessible lets get use a private or protected no-argument constructor.
                c.setAccessible(true);
                ctor = c;
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("subclass could not be instantiated", e);
            }
            // Without this, cached strokes of the previous class would still be returned, since
            // equals ignores the class.
            CACHE.clear();
        }
    }

    private static synchronized AWTKeyStroke get(char keyChar, int keyCode, int modifiers, boolean onKeyRelease) {
        AWTKeyStroke stroke;
        try {
            // A new instance is built on every call, even when an equal one is cached; it serves
            // as the lookup key and is kept only when nothing matches. If the registered
            // constructor fails, a plain instance is used instead.
            stroke = ctor == null ? new AWTKeyStroke() : ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            stroke = new AWTKeyStroke();
        }
        stroke.keyChar = keyChar;
        stroke.keyCode = keyCode;
        stroke.modifiers = modifiers;
        stroke.onKeyRelease = onKeyRelease;
        // Example: two calls of getAWTKeyStroke('a') both look up {'a', 0, 0, false}; the first
        // stores its probe, the second gets that same object back.
        AWTKeyStroke cached = CACHE.get(stroke);
        if (cached == null) {
            CACHE.put(stroke, stroke);
            cached = stroke;
        }
        return cached;
    }

    public static AWTKeyStroke getAWTKeyStroke(char keyChar) {
        // A typed character carries key code 0 and no modifiers.
        return get(keyChar, 0, 0, false);
    }

    public static AWTKeyStroke getAWTKeyStroke(Character keyChar, int modifiers) {
        if (keyChar == null) {
            throw new IllegalArgumentException("keyChar cannot be null");
        }
        return get(keyChar, 0, modifiers, false);
    }

    public static AWTKeyStroke getAWTKeyStroke(int keyCode, int modifiers, boolean onKeyRelease) {
        // Key-code strokes store CHAR_UNDEFINED as their character, so they never equal a
        // typed-character stroke.
        return get(CHAR_UNDEFINED, keyCode, modifiers, onKeyRelease);
    }

    public static AWTKeyStroke getAWTKeyStroke(int keyCode, int modifiers) {
        return get(CHAR_UNDEFINED, keyCode, modifiers, false);
    }

    /**
     * Parses "[modifiers] (typed c | [pressed|released] KEY)", for example "ctrl A", "shift
     * released ENTER" or "typed a". Modifiers are shift, ctrl (control), alt and meta; KEY is the
     * name after KEYCODE_ in android.view.KeyEvent.
     */
    public static AWTKeyStroke getAWTKeyStroke(String s) {
        if (s == null) {
            throw new IllegalArgumentException("String cannot be null");
        }
        StringTokenizer st = new StringTokenizer(s, " ");
        int mask = 0;
        boolean released = false;
        boolean typed = false;
        boolean pressed = false;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // After "typed" exactly one token of one character may follow; "typed ab" or "typed a
            // b" throws.
            if (typed) {
                if (token.length() != 1 || st.hasMoreTokens()) {
                    throw new IllegalArgumentException("String formatted incorrectly");
                }
                return get(token.charAt(0), 0, mask, false);
            }
            String lower = token.toLowerCase(java.util.Locale.ROOT);
            if (!pressed && !released && lower.equals("typed")) {
                typed = true;
                continue;
            }
            if (!typed && !released && lower.equals("pressed")) {
                pressed = true;
                continue;
            }
            if (!typed && !pressed && lower.equals("released")) {
                released = true;
                continue;
            }
            // Modifiers count only before "pressed" or "released"; after those, the token is taken
            // as the key name.
            int m = modifier(lower);
            if (m != 0 && !pressed && !released) {
                mask |= m;
                continue;
            }
            // The key name must be the last token.
            if (st.hasMoreTokens()) {
                throw new IllegalArgumentException("String formatted incorrectly");
            }
            // Trace "shift released ENTER": shift sets META_SHIFT_ON, released sets the flag,
            // ENTER becomes KeyEvent.KEYCODE_ENTER, giving a released stroke with the shift mask.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + token.toUpperCase(java.util.Locale.ROOT));
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("String formatted incorrectly");
            }
            return get(CHAR_UNDEFINED, code, mask, released);
        }
        // Reached for an empty string, a string of modifiers only, or one ending in "typed",
        // "pressed" or "released".
        throw new IllegalArgumentException("String formatted incorrectly");
    }

    private static int modifier(String token) {
        switch (token) {
            case "shift":
                return KeyEvent.META_SHIFT_ON;
            case "ctrl":
            case "control":
                return KeyEvent.META_CTRL_ON;
            case "alt":
                return KeyEvent.META_ALT_ON;
            case "meta":
                return KeyEvent.META_META_ON;
            default:
                return 0;
        }
    }

    public final char getKeyChar() {
        return keyChar;
    }

    public final int getKeyCode() {
        return keyCode;
    }

    public final int getModifiers() {
        return modifiers;
    }

    public final boolean isOnKeyRelease() {
        return onKeyRelease;
    }

    @Override
    public int hashCode() {
        // Example: typed 'a' (97) with no modifiers hashes to 98 + 2*1*1 + 2 = 102. Built from the
        // same four fields as equals, so equal strokes hash alike.
        return (keyChar + 1) + 2 * (keyCode + 1) * (modifiers + 1) + (onKeyRelease ? 1 : 2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AWTKeyStroke)) {
            return false;
        }
        AWTKeyStroke ks = (AWTKeyStroke) obj;
        return ks.keyChar == keyChar && ks.keyCode == keyCode && ks.onKeyRelease == onKeyRelease
                && ks.modifiers == modifiers;
    }

    @Override
    public String toString() {
        // Modifiers are printed as the raw meta-flag number.
        return keyChar != CHAR_UNDEFINED ? "typed " + keyChar
                : KeyEvent.keyCodeToString(keyCode) + (onKeyRelease ? " released" : " pressed") + " modifiers=" + modifiers;
    }
}
