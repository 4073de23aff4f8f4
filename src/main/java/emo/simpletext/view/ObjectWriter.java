package emo.simpletext.view;

import com.android.java.awt.Color;

/** A pattern fill of text: pattern kind with its foreground and background colours. */
public class ObjectWriter {
    public int patternType;
    public Color foreground;
    public Color background;
}
