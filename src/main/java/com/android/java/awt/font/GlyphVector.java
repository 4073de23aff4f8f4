package com.android.java.awt.font;

/**
 * Glyphs laid out for drawing.
 */
public abstract class GlyphVector {

    /** The outline of the glyphs placed with their origin at (x, y). */
    public abstract com.android.java.awt.Shape getOutline(float x, float y);
}
