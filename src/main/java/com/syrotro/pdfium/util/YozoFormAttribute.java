/*
 * Holds a form field's text value, length and font size. The fields are package-private, so code
 * in the same package can read them without the getters.
 */
package com.syrotro.pdfium.util;

public class YozoFormAttribute {
    float fontSize;
    int length;
    String value;
    public YozoFormAttribute(String value, int length, float fontSize){
        this.value = value;
        this.length = length;
        this.fontSize = fontSize;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns an empty string in place of null, so callers never receive null from this getter.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
