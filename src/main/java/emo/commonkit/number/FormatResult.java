package emo.commonkit.number;

import com.android.java.awt.Color;

import emo.commonkit.font.EIOCmpstFont;

/**
 * The outcome of formatting a cell value: the formatted text and its width, the text shown in
 * the cell (the formatted text, or '#' marks when it does not fit), the colour of a [Color]
 * section, the font to draw with (null for the cell's font), whether a text section formatted
 * the value, and whether the caller may use the text as it is.
 */
public class FormatResult {

    private String text = "";
    private String displayText = "";
    private float width;
    private Color color;
    private EIOCmpstFont font;
    private int layoutHint;
    private boolean completed;

    /** Clears everything before the next formatting call. */
    public void reset() {
        text = "";
        displayText = "";
        width = 0;
        color = null;
        font = null;
        layoutHint = 0;
        completed = false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /** The text as the cell shows it: '#' marks when the value does not fit. */
    public String getClippedText() {
        return displayText;
    }

    /** The whole formatted text, for cells that shrink their text to fit. */
    public String getFitText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public EIOCmpstFont getFont() {
        return font;
    }

    public void setFont(EIOCmpstFont font) {
        this.font = font;
    }

    public int getLayoutHint() {
        return layoutHint;
    }

    public void setLayoutHint(int layoutHint) {
        this.layoutHint = layoutHint;
    }

    /** Whether a text section (@) formatted the value, so it is aligned as text. */
    public boolean isText() {
        return layoutHint == 1;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
