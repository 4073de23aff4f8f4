/*
 * Defines the fixed set of attribute keys used to describe text, together with the values that
 * mark bold, oblique, underlined and struck-through text. The private constructor makes the
 * constants here the only instances.
 */
package com.android.java.awt.font;

import java.text.AttributedCharacterIterator;

/**
 * Keys and standard values for the text attributes of fonts and attributed strings.
 */
public final class TextAttribute extends AttributedCharacterIterator.Attribute {
    /**
     * Keys inherit identity equality from AttributedCharacterIterator.Attribute, so a map entry
     * keyed by FAMILY is found only through this constant.
     */
    public static final TextAttribute FAMILY = new TextAttribute("family");
    public static final TextAttribute WEIGHT = new TextAttribute("weight");
    public static final Float WEIGHT_BOLD = 2.0f;
    public static final TextAttribute POSTURE = new TextAttribute("posture");
    public static final Float POSTURE_OBLIQUE = 0.20f;
    public static final TextAttribute SIZE = new TextAttribute("size");
    public static final TextAttribute TRANSFORM = new TextAttribute("transform");
    public static final TextAttribute FONT = new TextAttribute("font");
    public static final TextAttribute FOREGROUND = new TextAttribute("foreground");
    public static final TextAttribute BACKGROUND = new TextAttribute("background");
    public static final TextAttribute UNDERLINE = new TextAttribute("underline");
    public static final Integer UNDERLINE_ON = 0;
    public static final TextAttribute STRIKETHROUGH = new TextAttribute("strikethrough");
    public static final Boolean STRIKETHROUGH_ON = Boolean.TRUE;

    private TextAttribute(String name) {
        super(name);
    }
}
