package app.ui;

import android.graphics.Canvas;

import com.android.java.awt.Paint;

import emo.commonkit.font.GraphicsContext;

/**
 * Paints the shading (background paint) of a text area: the rectangle filled with the paint at
 * the paint scale, where the graphics paints shading at all.
 */
public final class ShadingPainter {

    private ShadingPainter() {
    }

    /**
     * Fills (x, y, width, height), in layout units, times scale with paint; the graphics' paint
     * is put back afterwards. The canvas is the one the graphics draws on.
     */
    public static void paintShading(Canvas canvas, GraphicsContext g, float x, float y, float width, float height,
            float scale, Paint paint) {
        if (g == null || paint == null || width <= 0.0F || height <= 0.0F) {
            return;
        }
        Paint old = g.getPaint();
        g.setPaint(paint);
        int px = (int) (x * scale);
        int py = (int) (y * scale);
        g.fillRect4Shading(px, py, (int) Math.ceil((x + width) * scale) - px, (int) Math.ceil((y + height) * scale) - py);
        g.setPaint(old);
    }
}
