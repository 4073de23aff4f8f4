package emo.commonkit.border;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;

import emo.dialog.layout.LayoutFactory;
import emo.dialog.layout.LayoutResult;

/**
 * One border line: a line style (the numbering LayoutFactory lays out), a colour and a width. The
 * style's strokes lie side by side across the line; each is painted as a band, dashed where its
 * stroke has a dash pattern.
 */
public class BorderStroke {

    /** Directions: along the top edge of the box, along its left edge, and the two diagonals. */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int DIAGONAL_DOWN = 2;
    public static final int DIAGONAL_UP = 3;

    private final int type;
    private final Color color;
    private final float width;
    private final LayoutResult layout;
    private int direction;

    public BorderStroke(int type, Color color, float width) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.layout = LayoutFactory.create(type, width);
    }

    public int getType() {
        return type;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /** Thickness across the line, in pixels (at least 1). */
    public int getSize() {
        return Math.max(1, layout.getSize());
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Paints the line for the box (x, y, w, h): horizontally along y from x to x + w, vertically
     * along x from y to y + h, or across the box for a diagonal. The line is centred on that edge.
     * unit scales the dash lengths; clip, when given, limits the painting.
     */
    public void paint(Graphics g, float x, float y, float w, float h, int unit, Shape clip) {
        Shape oldClip = null;
        boolean clipped = clip != null && g instanceof Graphics2D;
        if (clipped) {
            oldClip = g.getClip();
            ((Graphics2D) g).clip(clip);
        }
        Color oldColor = g.getColor();
        g.setColor(color != null ? color : Color.black);
        int size = getSize();
        BasicStroke[] cells = layout.getCells();
        float[] offsets = layout.getOffsets();
        if (cells == null || offsets == null) {
            band(g, x, y, w, h, -size / 2f, size, null, 0, unit);
        } else {
            for (int i = 0; i < cells.length && i < offsets.length; i++) {
                float thickness = Math.max(1f, cells[i].getLineWidth());
                float start = offsets[i] - thickness / 2f - size / 2f;
                band(g, x, y, w, h, start, thickness, cells[i].getDashArray(), cells[i].getDashPhase(), unit);
            }
        }
        g.setColor(oldColor);
        if (clipped) {
            g.setClip(oldClip);
        }
    }

    /** One stroke of the line: a band start..start + thickness across it, cut into dashes. */
    private void band(Graphics g, float x, float y, float w, float h, float start, float thickness,
                      float[] dash, float phase, int unit) {
        int t = Math.max(1, Math.round(thickness));
        switch (direction) {
            case VERTICAL: {
                int bx = Math.round(x + start);
                for (float[] s : segments(y, h, dash, phase, unit)) {
                    g.fillRect(bx, Math.round(s[0]), t, Math.max(1, Math.round(s[1] - s[0])));
                }
                break;
            }
            case DIAGONAL_DOWN:
            case DIAGONAL_UP: {
                int shift = Math.round(start);
                for (int k = 0; k < t; k++) {
                    int dx = shift + k;
                    if (direction == DIAGONAL_DOWN) {
                        g.drawLine(Math.round(x) + dx, Math.round(y), Math.round(x + w) + dx, Math.round(y + h));
                    } else {
                        g.drawLine(Math.round(x) + dx, Math.round(y + h), Math.round(x + w) + dx, Math.round(y));
                    }
                }
                break;
            }
            default: {
                int by = Math.round(y + start);
                for (float[] s : segments(x, w, dash, phase, unit)) {
                    g.fillRect(Math.round(s[0]), by, Math.max(1, Math.round(s[1] - s[0])), t);
                }
                break;
            }
        }
    }

    /** The painted pieces {from, to} of a run from `from` over `length`, following the dash pattern. */
    private static java.util.List<float[]> segments(float from, float length, float[] dash, float phase, int unit) {
        java.util.List<float[]> out = new java.util.ArrayList<>();
        float end = from + length;
        if (dash == null || dash.length == 0) {
            out.add(new float[] {from, end});
            return out;
        }
        float scale = Math.max(1, unit);
        float total = 0;
        for (float d : dash) {
            total += Math.max(0.5f, d * scale);
        }
        float pos = from - (phase * scale) % total;
        int i = 0;
        boolean on = true;
        while (pos < end) {
            float next = pos + Math.max(0.5f, dash[i] * scale);
            if (on && next > from) {
                out.add(new float[] {Math.max(pos, from), Math.min(next, end)});
            }
            pos = next;
            on = !on;
            i = (i + 1) % dash.length;
        }
        return out;
    }
}
