package com.android.java.awt.font;

import com.android.java.awt.geom.AffineTransform;

/**
 * Wraps a transform so that it can be a value of the TRANSFORM text attribute.
 */
public final class TransformAttribute {
    private final AffineTransform transform;

    public TransformAttribute(AffineTransform transform) {
        this.transform = transform == null ? new AffineTransform() : new AffineTransform(transform);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }
}
