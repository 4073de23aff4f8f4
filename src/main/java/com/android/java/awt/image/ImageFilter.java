package com.android.java.awt.image;

/**
 * Changes the image another producer makes; this base filter passes it on unchanged.
 */
public class ImageFilter {

    public BufferedImage filter(BufferedImage src) {
        return src;
    }
}
