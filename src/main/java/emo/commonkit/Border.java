package emo.commonkit;

import com.android.java.awt.Color;

/**
 * Border drawn around a laid-out view (a character run, a paragraph, a text box, a table or a
 * cell). The kinds of border extend it; it holds what they share: the width and colour of the line on
 * each side and the insets by which the border is moved off the view's edges, in layout units.
 */
public class Border {

    private float topWidth;
    private float leftWidth;
    private float bottomWidth;
    private float rightWidth;

    private float topInset;
    private float leftInset;
    private float bottomInset;
    private float rightInset;

    private Color[] colors;

    /** Sets the line widths, in the order top, left, bottom, right. */
    public void setWidths(float top, float left, float bottom, float right) {
        topWidth = top;
        leftWidth = left;
        bottomWidth = bottom;
        rightWidth = right;
    }

    public float getTopWidth() {
        return topWidth;
    }

    public float getLeftWidth() {
        return leftWidth;
    }

    public float getBottomWidth() {
        return bottomWidth;
    }

    public float getRightWidth() {
        return rightWidth;
    }

    /** Sets the line colours, in the order top, left, bottom, right; null is black. */
    public void setColors(Color top, Color left, Color bottom, Color right) {
        colors = new Color[] {top, left, bottom, right};
    }

    /** The colour of side 0 top, 1 left, 2 bottom or 3 right; black where none is set. */
    public Color getColor(int side) {
        return colors != null && colors[side] != null ? colors[side] : Color.black;
    }

    /** Sets the insets, in the order top, left, bottom, right; negative values move outwards. */
    public void setInsets(float top, float left, float bottom, float right) {
        topInset = top;
        leftInset = left;
        bottomInset = bottom;
        rightInset = right;
    }

    public float getTopInset() {
        return topInset;
    }

    public float getLeftInset() {
        return leftInset;
    }

    public float getBottomInset() {
        return bottomInset;
    }

    public float getRightInset() {
        return rightInset;
    }

    /** Drops the border's state when its view lets it go; kinds that hold paints release them. */
    public void dispose() {
        setWidths(0, 0, 0, 0);
        setInsets(0, 0, 0, 0);
        colors = null;
    }
}
