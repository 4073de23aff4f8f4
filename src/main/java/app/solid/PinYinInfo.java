package app.solid;

import com.android.java.awt.Color;

import emo.doors.SharedAttrLib;
import emo.wp.model.WPDocument;

import java.io.Serializable;

/**
 * Phonetic guide (ruby, pinyin) text set above a run: the guide text, its alignment over the
 * base text, how far it is raised, its font (name, size in points and colour) and the format,
 * emphasis mark and tone it was read with.
 */
public class PinYinInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String text = "";
    private String baseText;
    private int alignment;
    private float offset;
    private String fontName;
    private float fontSize = 10f;
    private int color = 0xff000000;
    private int format;
    private int mark;
    private int tone;

    public PinYinInfo() {
    }

    /** The guide font: name, size in points and colour (Integer.MIN_VALUE for black). */
    public void init(WPDocument document, String fontName, float size, int rgb) {
        this.fontName = fontName;
        this.fontSize = size;
        this.color = rgb == Integer.MIN_VALUE ? 0xff000000 : rgb;
    }

    public String getFontName(SharedAttrLib lib) {
        return fontName;
    }

    public float getFontSize(SharedAttrLib lib) {
        return fontSize;
    }

    public Color getColor(SharedAttrLib lib) {
        return new Color(color, true);
    }

    public String getText() {
        return text;
    }

    public String getPinyin() {
        return text;
    }

    public String getRubyText() {
        return text;
    }

    public char[] getPinyinChars() {
        return text.toCharArray();
    }

    public char[] getPinYinChars() {
        return text.toCharArray();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setPinyinChars(char[] chars) {
        setText(chars == null ? null : new String(chars));
    }

    /** The text the guide stands over. */
    public void setBaseText(String baseText) {
        this.baseText = baseText;
    }

    public String getBaseText() {
        return baseText;
    }

    /** 0 centred, 1 distributed, 2 distributed with space, 3 left, 4 right, 5 vertical. */
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlignType(int alignment) {
        this.alignment = alignment;
    }

    public void setJustification(int alignment) {
        this.alignment = alignment;
    }

    /** How far (points) the guide is raised above the base text. */
    public float getOffset() {
        return offset;
    }

    public float getRaise() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setRaise(float offset) {
        this.offset = offset;
    }

    /** The height of the guide line. */
    public float getHeight() {
        return fontSize;
    }

    /** The room the guide takes above the base text: its line and the raise. */
    public float getSpacing() {
        return fontSize + offset;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getMark() {
        return mark;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public int getTone() {
        return tone;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
