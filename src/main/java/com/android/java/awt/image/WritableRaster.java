package com.android.java.awt.image;

/**
 * A raster whose pixels can be set.
 */
public class WritableRaster extends Raster {

    protected WritableRaster(int width, int height) {
        this(width, height, new DataBufferInt(width * height));
    }

    protected WritableRaster(int width, int height, DataBufferInt dataBuffer) {
        super(width, height, dataBuffer);
    }

    /** Sets the pixel at (x, y) from its samples in red, green, blue, alpha order; alpha defaults to 255. */
    public void setPixel(int x, int y, int[] samples) {
        int a = samples.length > 3 ? samples[3] : 255;
        dataBuffer.getBankData()[0][dataBuffer.getOffset() + y * sampleModel.getScanlineStride() + x] =
                (a & 0xff) << 24 | (samples[0] & 0xff) << 16 | (samples[1] & 0xff) << 8 | (samples[2] & 0xff);
    }
}
