package emo.simpletext.view;

import com.android.java.awt.Color;

/** A shadow of glyphs: kind, colour, transparency, offset (distance, angle), blur, size, skew and scale. */
public class CellData {
    public int type;
    public Color color;
    public float transparency;
    public float distance;
    public float angle;
    public float blur;
    public float size;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float skewX;
    public float skewY;
    public int alignment;
}
