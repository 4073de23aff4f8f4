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
    public TextLineStyle fill;
    public TextLineStyle gradient;
    public TextLineStyle lineStyle;
}
