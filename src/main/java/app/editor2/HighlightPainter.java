package app.editor2;

import android.graphics.Canvas;

import com.android.java.awt.Color;

import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Declares its own dispose and does not extend Disposable2.
 */
public interface HighlightPainter {
    boolean isEnabled();
    void attachGraphics(com.android.java.awt.Graphics pGraphics);
    /**
     * Paints one offset range into the given bounds, using the passed vertical and horizontal
     * offsets and scale.
     */
    void paintRange(com.android.java.awt.Graphics g, long start, long end, FloatRectangle bounds, LayoutView view, float verticalOffset, float horizontalOffset, float scale);
    FloatRectangle[] getRanges();

    void dispose();

    boolean hitTest(float x, float y, boolean fill);
    /**
     * Takes the ranges array together with a count.
     */
    void updateRanges(boolean active, FloatRectangle[] ranges, int count);

    void clearRanges();
    void setRange(boolean activeFlag, long anchor, long focus, boolean b, boolean c);
    void setColor(Color pColor);

    void install();

    void refreshPaint();
    void drawOn(Canvas pCanvas);

    void setUnderline(boolean underline);
    void setBlink(boolean blink);

    void setOffsets(long[] offsets);
    void setHighlighted(boolean highlighted);

    void resetPaint();
    long[] getOffsets();

    void clearAll();
    int getCount();

    Color getColor2();

    void setPaintEnabled(boolean enabled);
    void addOffsets(long[] additionalOffsets);

    /** The highlight shows the hits of a find (WordProcessor find actions). */
    void setFindMode(boolean findMode);

    /** Word-select state of the highlight; the caret handlers clear it when the caret moves (WPCaretHandler calls it setLocked). */
    void setWordSelect(boolean wordSelect);

    /**
     * After a paint of the text view, once the rectangles that paint recorded were saved
     * (TextViewController): painted, when given, becomes the record of the painted highlight
     * rectangles; with null the record keeps just what this paint drew.
     */
    void updateHighlight(java.util.List<com.android.java.awt.Rectangle> painted);
}
