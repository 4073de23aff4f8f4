package com.android.java.awt.image;

import android.graphics.Bitmap;

import com.android.java.awt.Image;

/**
 * Copies a rectangle of an image's ARGB pixels into an array: pixel (x, y) of the rectangle goes
 * to pix[off + (y - top) * scansize + (x - left)].
 */
public class PixelGrabber {
    private final Image image;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int[] pixels;
    private final int offset;
    private final int scansize;

    public PixelGrabber(Image img, int x, int y, int w, int h, int[] pix, int off, int scansize) {
        this.image = img;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.pixels = pix;
        this.offset = off;
        this.scansize = scansize;
    }

    /** Copies the pixels; false when the image holds no pixels to copy. */
    public boolean grabPixels() throws InterruptedException {
        Bitmap bitmap = image instanceof BufferedImage ? ((BufferedImage) image).getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int x0 = Math.max(x, 0);
        int y0 = Math.max(y, 0);
        int x1 = Math.min(x + width, bitmap.getWidth());
        int y1 = Math.min(y + height, bitmap.getHeight());
        if (x1 > x0 && y1 > y0) {
            bitmap.getPixels(pixels, offset + (y0 - y) * scansize + (x0 - x), scansize, x0, y0, x1 - x0, y1 - y0);
        }
        return true;
    }
}
