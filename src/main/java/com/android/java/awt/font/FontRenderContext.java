/*
 * Immutable measurement context: the transform is copied in and copied out. Changes to the
 * caller's transform, or to one returned by getTransform, therefore never reach the stored value.
 */
package com.android.java.awt.font;

import com.android.java.awt.geom.AffineTransform;

/**
 * What text measurement depends on: the device transform, anti-aliasing and fractional metrics.
 */
public class FontRenderContext {
    private final AffineTransform tx;
    private final boolean antiAliased;
    private final boolean fractionalMetrics;

    public FontRenderContext(AffineTransform tx, boolean isAntiAliased, boolean usesFractionalMetrics) {
        // A null transform is stored as the identity.
        this.tx = tx == null ? new AffineTransform() : new AffineTransform(tx);
        this.antiAliased = isAntiAliased;
        this.fractionalMetrics = usesFractionalMetrics;
    }

    public AffineTransform getTransform() {
        return new AffineTransform(tx);
    }

    public boolean isAntiAliased() {
        return antiAliased;
    }

    public boolean usesFractionalMetrics() {
        return fractionalMetrics;
    }
}
