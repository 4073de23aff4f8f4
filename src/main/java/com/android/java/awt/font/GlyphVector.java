package com.android.java.awt.font;

/**
 * Glyphs laid out for drawing.
 */
public abstract class GlyphVector {
}
