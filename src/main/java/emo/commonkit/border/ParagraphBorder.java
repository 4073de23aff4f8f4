package emo.commonkit.border;

import com.android.java.awt.Shape;

import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;

/**
 * Border around a paragraph: one line per side (null where the side has none), the gap between the
 * text and each line, and the rectangle it is drawn on, relative to the paragraph's view, in layout
 * units. The lines that paint it clamp that rectangle to their own span and pull it in by the side
 * widths. Sides are numbered as in BorderShape: 0 left, 1 right, 2 top, 3 bottom.
 */
public class ParagraphBorder extends Border {

    private final BorderStroke[] lines = new BorderStroke[4];

    public float topGap;
    public float leftGap;
    public float bottomGap;
    public float rightGap;

    public float boundsX;
    public float boundsY;
    public float boundsWidth;
    public float boundsHeight;

    public ParagraphBorder(BorderStroke top, BorderStroke left, BorderStroke bottom, BorderStroke right) {
        lines[0] = left;
        lines[1] = right;
        lines[2] = top;
        lines[3] = bottom;
        setWidths(width(top), width(left), width(bottom), width(right));
    }

    private static float width(BorderStroke line) {
        return line == null ? 0 : line.getWidth();
    }

    /** The painted thickness of a side's line at the zoom (0 where the side has no line). */
    public float getSideWidth(int side, float zoom) {
        BorderStroke line = lines[side];
        return line == null ? 0 : line.getSize() * zoom;
    }

    /** Paints the lines along the edges of the box (x, y, w, h), given in layout units, at the zoom. */
    public void paint(GraphicsContext g, float x, float y, float w, float h, float zoom, Shape clip) {
        float x0 = x * zoom;
        float y0 = y * zoom;
        float x1 = (x + w) * zoom;
        float y1 = (y + h) * zoom;
        int unit = Math.max(1, Math.round(zoom));
        line(g, lines[2], BorderStroke.HORIZONTAL, x0, y0, x1 - x0, 0, unit, clip);
        line(g, lines[3], BorderStroke.HORIZONTAL, x0, y1, x1 - x0, 0, unit, clip);
        line(g, lines[0], BorderStroke.VERTICAL, x0, y0, 0, y1 - y0, unit, clip);
        line(g, lines[1], BorderStroke.VERTICAL, x1, y0, 0, y1 - y0, unit, clip);
    }

    private static void line(GraphicsContext g, BorderStroke line, int direction, float x, float y, float w, float h,
            int unit, Shape clip) {
        if (line != null) {
            line.setDirection(direction);
            line.paint(g, x, y, w, h, unit, clip);
        }
    }

    @Override
    public void dispose() {
        for (int i = 0; i < lines.length; i++) {
            lines[i] = null;
        }
        super.dispose();
    }
}
