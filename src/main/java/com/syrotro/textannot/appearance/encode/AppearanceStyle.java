package com.syrotro.textannot.appearance.encode;

/**
 * Font, size and line spacing of the text of a free-text appearance stream.
 */
public class AppearanceStyle {
    /**
     * Single line spacing as a share of the font size.
     */
    private static final float SINGLE_LEADING = 1.2f;

    private MPDFont font;
    private float fontSize = 12f;
    private float leadingMulti = 1f;

    public MPDFont getFont() {
        return font;
    }

    public void setFont(MPDFont font) {
        this.font = font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLeadingMulti(float leadingMulti) {
        this.leadingMulti = leadingMulti;
    }

    /**
     * Distance between two baselines.
     */
    public float getLeading() {
        return fontSize * SINGLE_LEADING * leadingMulti;
    }
}
