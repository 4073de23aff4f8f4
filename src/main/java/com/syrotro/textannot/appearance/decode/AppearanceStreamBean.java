/*
 * Holds one decoded text style: a font name, a float font size, a color as an int array, and the
 * text it applies to. The setters store the array by reference, and the getters return that same
 * array. toString prints all four fields, listing the array's elements.
 */
package com.syrotro.textannot.appearance.decode;

import java.util.Arrays;

public class AppearanceStreamBean {
    /**
     * 字体名称
     */
    private String fontName;

    /**
     * 字体大小
     */
    private float fontSize;

    /**
     * 字体颜色
     */
    private int[] color;

    /**
     * 显示文本
     */
    private String text;

    public int[] getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public void setColor(int[] color) {
        this.color = color;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "AppearanceStreamBean{" +
                "fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", color=" + Arrays.toString(color) +
                ", text='" + text + '\'' +
                '}';
    }
}
