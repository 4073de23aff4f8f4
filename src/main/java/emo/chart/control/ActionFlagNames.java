package emo.chart.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;

/**
 * Constants and helpers the text editor's functions share (find, paragraph adjusting; the
 * slides' list handler implements it). Only the members its callers name are here.
 */
public interface ActionFlagNames {

    /** Double quotes that find treats as one character: straight, left and right. */
    char[] firstEquivalentChars = {'"', '\u201C', '\u201D'};

    /** Single quotes that find treats as one character: straight, left and right. */
    char[] secondEquivalentChars = {'\'', '\u2018', '\u2019'};

    /**
     * Fills the rectangle (x, y, width, height), given in unzoomed layout units, at zoom with
     * color (its alpha kept) on canvas; without a canvas on g.
     */
    static void fillArea(Canvas canvas, Graphics g, float x, float y, float width, float height, float zoom,
            Color color) {
        if (color == null) {
            return;
        }
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color.getRGB());
            canvas.drawRect(x * zoom, y * zoom, (x + width) * zoom, (y + height) * zoom, paint);
        } else if (g != null) {
            Color old = g.getColor();
            g.setColor(color);
            g.fillRect(Math.round(x * zoom), Math.round(y * zoom), Math.round(width * zoom), Math.round(height * zoom));
            g.setColor(old);
        }
    }
}
