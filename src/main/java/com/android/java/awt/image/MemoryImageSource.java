package com.android.java.awt.image;

import android.graphics.Bitmap;

/**
 * Produces an image from an array of ARGB pixels: pixel (x, y) is pix[off + y * scan + x].
 */
public class MemoryImageSource implements ImageProducer {
    private final int width;
    private final int height;
    private final int[] pixels;
    private final int offset;
    private final int scan;

    public MemoryImageSource(int w, int h, int[] pix, int off, int scan) {
        this.width = w;
        this.height = h;
        this.pixels = pix;
        this.offset = off;
        this.scan = scan;
    }

    @Override
    public BufferedImage produce() {
        Bitmap bitmap = Bitmap.createBitmap(pixels, offset, scan, width, height, Bitmap.Config.ARGB_8888);
        return new BufferedImage(bitmap.copy(Bitmap.Config.ARGB_8888, true), width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
