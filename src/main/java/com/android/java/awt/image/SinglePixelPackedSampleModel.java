package com.android.java.awt.image;

/**
 * Describes a raster whose pixels each sit in one int, rows scanlineStride ints apart.
 */
public class SinglePixelPackedSampleModel {
    private final int width;
    private final int height;
    private final int scanlineStride;

    public SinglePixelPackedSampleModel(int width, int height, int scanlineStride) {
        this.width = width;
        this.height = height;
        this.scanlineStride = scanlineStride;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScanlineStride() {
        return scanlineStride;
    }

    /** Same as {@link #getScanlineStride()}. */
    public int P() {
        return scanlineStride;
    }
}
