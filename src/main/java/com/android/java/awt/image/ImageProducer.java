package com.android.java.awt.image;

/**
 * A source that can produce the pixels of an image.
 */
public interface ImageProducer {

    /** A new image holding the produced pixels. */
    BufferedImage produce();
}
