package emo.simpletext.view;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

/** A solid fill of text: its colour and the paint made from it. */
public class TextFillColor {
    public Color color;
    public Paint paint;
    /** The fill's transparency, also applied into the colour. */
    public float alpha;
}
