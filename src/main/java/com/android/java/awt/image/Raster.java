package com.android.java.awt.image;

/**
 * A rectangle of ARGB pixels packed one per int.
 */
public class Raster {
    protected final int width;
    protected final int height;
    protected final DataBufferInt dataBuffer;
    protected final SinglePixelPackedSampleModel sampleModel;

    /** A raster over dataBuffer, rows width ints apart. */
    protected Raster(int width, int height, DataBufferInt dataBuffer) {
        this.width = width;
        this.height = height;
        this.dataBuffer = dataBuffer;
        this.sampleModel = new SinglePixelPackedSampleModel(width, height, width);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public DataBufferInt getDataBuffer() {
        return dataBuffer;
    }

    public SinglePixelPackedSampleModel getSampleModel() {
        return sampleModel;
    }
}
