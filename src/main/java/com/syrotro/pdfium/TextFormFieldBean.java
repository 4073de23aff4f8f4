/*
 * Holds the settings of a text form field: value, length, font size, alignment and font color. All
 * are set through the constructor and can be changed afterwards.
 */
package com.syrotro.pdfium;

public class TextFormFieldBean {

    /**
     * Stores every argument as given, with no checks; value may be null.
     */
    public TextFormFieldBean(String value, int length, float fontSize, PdfContants.TextFormFieldAligment textAligment, int fontColor) {
        this.value = value;
        this.length = length;
        this.fontSize = fontSize;
        this.textAligment = textAligment;
        this.fontColor = fontColor;
    }

    private String value;
    private int length;
    private float fontSize;
    private PdfContants.TextFormFieldAligment textAligment;
    private int fontColor;

    public int getFontColor() {
        return fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getLength() {
        return length;
    }

    public PdfContants.TextFormFieldAligment getTextAligment() {
        return textAligment;
    }

    /**
     * A null value reads as an empty string, so this getter never returns null, though setValue
     * still stores null as given.
     */
    public String getValue() {
        if (value == null)
        {
            return "";
        }
        return value;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTextAligment(PdfContants.TextFormFieldAligment textAligment) {
        this.textAligment = textAligment;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
