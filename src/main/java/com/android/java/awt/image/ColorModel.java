package com.android.java.awt.image;

/**
 * How a pixel int holds its colour: 8 bits each of alpha (when there is alpha), red, green and blue.
 */
public class ColorModel {
    private static final ColorModel RGB_DEFAULT = new ColorModel(true);
    static final ColorModel OPAQUE = new ColorModel(false);

    private final boolean hasAlpha;

    protected ColorModel(boolean hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    /** The model of packed ARGB ints. */
    public static ColorModel getRGBdefault() {
        return RGB_DEFAULT;
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    public WritableRaster createCompatibleWritableRaster(int w, int h) {
        return new WritableRaster(w, h);
    }
}
