package com.android.java.awt.image.source;

import com.android.java.awt.RenderingHints;
import com.android.java.awt.image.RenderedImage;

/**
 * A source of RenderedImage objects.
 */
public interface ImageSource2 {
    /**
     * Creates an image-like object with the given dimensions.
     * 
     * @param width
     *            the width of the image to be generated
     * @param height
     *            the height of the image to be generated
     * @param context
     *            the context used when generating the image
     * @return a new instance of an image-like object.
     */
    public RenderedImage createImage(int width, int height,
            RenderingHints context);

    /**
     * Returns a copy of the image with the given state applied.
     * 
     * @param state
     *            the RenderState containing the transform to be applied.
     * @return a new transformed image.
     */
    public RenderedImage applyTransform(RenderState state);

    /**
     * Returns the image this source provides.
     */
    public RenderedImage getImage();

    /**
     * Sizes are floats here, unlike the int sizes createImage takes.
     */
    public float getHeight();

    public float getWidth();
}
