package emo.simpletext.view;

import com.android.java.awt.Color;

/** A glow around glyphs: colour and transparency. */
public class TextWriter {
    public Color color;
    public float alpha;
    public float size;
}
