package emo.simpletext.view;

import com.android.java.awt.Color;

/** The outline drawn around glyphs: line type, colour, width, dash, joins and caps. */
public class TextBorderAttrs {
    public byte type;
    public Color color;
    public float width;
    public float inset;
    public int dashType;
    public int joinType;
    public int capType;
    public int compoundType;
    /** The line's paint (solid or gradient) and width. */
    public TextLineStyle lineStyle;
}
