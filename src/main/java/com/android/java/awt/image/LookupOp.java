/*
 * Reads all of the source's pixels into one array and replaces each colour sample with its table
 * value, keeping alpha. It then writes the array into dest, or into a new image of the source's
 * size and type.
 */
package com.android.java.awt.image;

import android.graphics.Bitmap;

import com.android.java.awt.RenderingHints;

/**
 * Maps the red, green and blue samples of every pixel through a table; alpha stays.
 */
public class LookupOp implements BufferedImageOp {
    private final ByteLookupTable table;

    public LookupOp(ByteLookupTable lookup, RenderingHints hints) {
        this.table = lookup;
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
        Bitmap in = src.getBitmap();
        int w = in.getWidth();
        int h = in.getHeight();
        int[] px = new int[w * h];
        in.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // Shifts bind tighter than |, so each looked-up byte is shifted into place before the
            // channels are combined.
            px[i] = (p & 0xff000000) | table.lookup((p >> 16) & 0xff) << 16
                    | table.lookup((p >> 8) & 0xff) << 8 | table.lookup(p & 0xff);
        }
        if (dest == null) {
            dest = new BufferedImage(w, h, src.getType());
        }
        dest.getBitmap().setPixels(px, 0, w, 0, 0, w, h);
        return dest;
    }
}
