package app.commonobj.style;

import com.android.java.awt.Color;

/** One line of a border or arrow set: its style index, colour and width. */
public class ArrowHead {
    private final int index;
    private final Color color;
    private final float width;

    public ArrowHead(int index, Color color, float width) {
        this.index = index;
        this.color = color;
        this.width = width;
    }

    public int getIndex() {
        return index;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /** Same index, width and colour (colours by value); false for null. */
    public boolean matches(ArrowHead other) {
        return other != null && index == other.index && width == other.width
                && (color == null ? other.color == null : color.equals(other.color));
    }

    /** Same index and width, whatever the colours: the two lines meet as one line shape. */
    public boolean isSimilarLine(ArrowHead other) {
        return other != null && index == other.index && width == other.width;
    }
}
