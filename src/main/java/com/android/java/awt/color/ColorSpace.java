/*
 * Hands out one shared ColorSpace per predefined code, created lazily in a five-slot table; the
 * method is synchronized, so racing first calls still share one instance.
 */
package com.android.java.awt.color;

/**
 * Names a colour space; the predefined ones are made once and shared.
 */
public class ColorSpace {
    public static final int CS_sRGB = 1000;
    public static final int CS_LINEAR_RGB = 1004;
    public static final int CS_CIEXYZ = 1001;
    public static final int CS_PYCC = 1002;
    public static final int CS_GRAY = 1003;

    private static final ColorSpace[] SPACES = new ColorSpace[5];

    private final int type;

    protected ColorSpace(int type) {
        this.type = type;
    }

    public static synchronized ColorSpace getInstance(int colorspace) {
        // The codes run from 1000 to 1004, so subtracting CS_sRGB gives the slot: CS_GRAY (1003)
        // lands in slot 3, and any other code throws.
        int i = colorspace - CS_sRGB;
        if (i < 0 || i >= SPACES.length) {
            throw new IllegalArgumentException("Unknown color space");
        }
        if (SPACES[i] == null) {
            SPACES[i] = new ColorSpace(colorspace);
        }
        return SPACES[i];
    }

    public int getType() {
        return type;
    }
}
