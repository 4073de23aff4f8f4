package com.android.java.awt.image.source;

import com.android.java.awt.RenderingHints;
import com.android.java.awt.Paint;
import com.android.java.awt.geom.AffineTransform;

/**
 * Holds a transformation together with the paint and hints that go with it.
 */
public class RenderState implements Cloneable {
    /**
     * The current transformation; a private copy of the one passed in.
     */
    AffineTransform transform;

    Paint paint;

    RenderingHints hints;

    /**
     * Creates a state with the given transformation and no paint or hints.
     * 
     * @param transf
     *            the transformation to copy.
     */
    public RenderState(AffineTransform transf) {
        this(transf, null, null);
    }

    /**
     * Creates a new instance with the specified values.
     * 
     * @param transf
     *            the transformation to copy.
     * @param p
     *            the paint.
     * @param h
     *            the hints.
     */
    public RenderState(AffineTransform transf, Paint p, RenderingHints h) {
        // A null transformation throws here. The copy keeps later changes to the caller's
        // transform from reaching this state.
        transform = (AffineTransform) transf.clone();
        paint = p;
        hints = h;
    }

    /**
     * Returns a clone of this instance.
     */
    @Override
    public Object clone() {
        // The constructor copies the transform again, so the clone owns its transform, while paint
        // and hints stay shared with this instance.
        return new RenderState(transform, paint, hints);
    }
}
