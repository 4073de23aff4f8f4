package com.android.java.awt;

import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.ImageProducer;

/**
 * A picture that can be drawn; its size is known at once, so observers are never called back.
 */
public abstract class Image {
    /** Returned by getProperty for a property the image does not have. */
    public static final Object UndefinedProperty = new Object();

    protected Image() {
    }

    public abstract int getWidth(ImageObserver observer);

    public abstract int getHeight(ImageObserver observer);

    public abstract ImageProducer getSource();

    public abstract Graphics getGraphics();

    public abstract Object getProperty(String name, ImageObserver observer);

    /** Frees the memory that holds the pixels. */
    public void flush() {
    }
}
