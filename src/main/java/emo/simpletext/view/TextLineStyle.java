package emo.simpletext.view;

import com.android.java.awt.Color;

/** A gradient or line of a text effect: kind, colours and stops, angle, width. */
public class TextLineStyle {
    public byte type;
    public byte variant;
    public float angle;
    public Color[] colors;
    public float[] positions;
    /** Per-stop brightness flags (the stops' lumMod/lumOff values, keys 176 / 181). */
    public float[] focus;
    /** Per-stop transparencies in percent (keys 175 / 180). */
    public float[] transparency;
    public float alpha = 255;
    public float width;
    public float lineWidth;
    public float scaleValue = 1f;
}
