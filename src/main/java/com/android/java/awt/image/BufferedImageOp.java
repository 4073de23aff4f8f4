package com.android.java.awt.image;

/**
 * An operation from one image to another.
 */
public interface BufferedImageOp {

    /** Writes the result into dest (a new image when dest is null) and returns it. */
    BufferedImage filter(BufferedImage src, BufferedImage dest);
}
