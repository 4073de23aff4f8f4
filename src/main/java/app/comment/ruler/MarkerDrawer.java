package app.comment.ruler;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics;

import emo.ebeans.Theme;

/**
 * Draws the ruler's markers (indents, tab stops) and gives the ruler's label font.
 */
public final class MarkerDrawer {

    /** Half the width and the height of a marker triangle, in pixels. */
    static final int MARKER_HALF_WIDTH = 5;
    static final int MARKER_HEIGHT = 6;

    private MarkerDrawer() {
    }

    /** The ruler's font: the painter's label font. */
    public static Font createFont() {
        return RulerPainter.labelFont();
    }

    /**
     * A triangle centred on x over the band that starts at y: style 0 hangs from the band's top and points
     * down, any other style stands on the band's bottom and points up.
     */
    public static void drawArrowMarker(Graphics g, int x, int y, int style) {
        int[] xs = {x - MARKER_HALF_WIDTH, x + MARKER_HALF_WIDTH, x};
        int[] ys;
        if (style == 0) {
            ys = new int[] {y, y, y + MARKER_HEIGHT};
        } else {
            int bottom = y + RulerConstants.height;
            ys = new int[] {bottom, bottom, bottom - MARKER_HEIGHT};
        }
        Color old = g.getColor();
        g.setColor(Theme.shadowColor != null ? Theme.shadowColor : Color.darkGray);
        g.fillPolygon(xs, ys, 3);
        g.setColor(old);
    }

    /** A tab stop: the vertical stem on x and, by type, its foot (11 left, 12 centre, 13 right, 14 decimal, 15 bar). */
    static void drawTabMarker(Graphics g, int x, int y, int type) {
        int bottom = y + RulerConstants.height - 2;
        int top = bottom - MARKER_HEIGHT;
        Color old = g.getColor();
        g.setColor(Theme.shadowColor != null ? Theme.shadowColor : Color.darkGray);
        g.drawLine(x, top, x, bottom);
        switch (type) {
            case 11:
                g.drawLine(x, bottom, x + MARKER_HALF_WIDTH, bottom);
                break;
            case 12:
                g.drawLine(x - MARKER_HALF_WIDTH, bottom, x + MARKER_HALF_WIDTH, bottom);
                break;
            case 13:
                g.drawLine(x - MARKER_HALF_WIDTH, bottom, x, bottom);
                break;
            case 14:
                g.drawLine(x - MARKER_HALF_WIDTH, bottom, x + MARKER_HALF_WIDTH, bottom);
                g.fillRect(x + 2, top + 2, 2, 2);
                break;
            default:
                break;
        }
        g.setColor(old);
    }
}
