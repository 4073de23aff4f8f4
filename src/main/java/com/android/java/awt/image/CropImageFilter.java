package com.android.java.awt.image;

import android.graphics.Bitmap;

/**
 * Keeps only a rectangle of the image; parts of the rectangle outside the image stay transparent.
 */
public class CropImageFilter extends ImageFilter {
    private final int cropX;
    private final int cropY;
    private final int cropW;
    private final int cropH;

    public CropImageFilter(int x, int y, int w, int h) {
        cropX = x;
        cropY = y;
        cropW = w;
        cropH = h;
    }

    @Override
    public BufferedImage filter(BufferedImage src) {
        Bitmap out = Bitmap.createBitmap(Math.max(cropW, 1), Math.max(cropH, 1), Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(out).drawBitmap(src.getBitmap(), -cropX, -cropY, null);
        return new BufferedImage(out, cropW, cropH, BufferedImage.TYPE_INT_ARGB);
    }
}
