/*
 * Turns the style bits of a metafile pen into a Java2D stroke and applies the pen to a graphics
 * context. getStroke builds the BasicStroke on first use and keeps it, with dash lengths scaled to
 * the pen width. selectObject sets the stroke and the pen colour on the graphics and records the
 * pen as the device context's current pen.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Stroke;

/**
 * A GDI pen (LOGPEN) of a metafile. The low byte of the style is the line kind (0 solid, 1 dash,
 * 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 null, 6 inside frame), 0x0F00 the end cap (0 round,
 * 0x100 square, 0x200 flat), 0xF000 the join (0 round, 0x1000 bevel, 0x2000 miter).
 */
public class BasicPen implements GdiObject {

    protected int style;
    protected float width;
    protected Color color;
    /**
     * Built on the first getStroke call and reused after that; clone copies this reference, so a
     * copy shares the stroke already built.
     */
    private transient Stroke stroke;

    public BasicPen(int style, float width, Color color) {
        this.style = style;
        this.width = width;
        this.color = color;
    }

    public boolean isVisible() {
        // Only the low byte is compared, so cap and join bits do not matter: style 0x1205 is still
        // the null pen and invisible.
        return (style & 0xFF) != 5;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Stroke getStroke() {
        if (stroke == null) {
            // A width of 0 or below 1 is drawn one unit wide, and every dash length below is a
            // multiple of this value.
            float w = Math.max(width, 1f);
            int cap;
            switch (style & 0x0F00) {
                case 0x100:
                    cap = BasicStroke.CAP_SQUARE;
                    break;
                case 0x200:
                    cap = BasicStroke.CAP_BUTT;
                    break;
                default:
                    cap = BasicStroke.CAP_ROUND;
            }
            int join;
            switch (style & 0xF000) {
                case 0x1000:
                    join = BasicStroke.JOIN_BEVEL;
                    break;
                case 0x2000:
                    join = BasicStroke.JOIN_MITER;
                    break;
                default:
                    join = BasicStroke.JOIN_ROUND;
            }
            float[] dash;
            // With width 2, dash-dot (3) gives {6, 2, 2, 2}: 6 on, 2 off, 2 on, 2 off. Kinds 0, 5,
            // 6 and any other value get a solid stroke.
            switch (style & 0xFF) {
                case 1:
                    dash = new float[]{3 * w, w};
                    break;
                case 2:
                    dash = new float[]{w, w};
                    break;
                case 3:
                    dash = new float[]{3 * w, w, w, w};
                    break;
                case 4:
                    dash = new float[]{3 * w, w, w, w, w, w};
                    break;
                default:
                    dash = null;
            }
            stroke = dash == null ? new BasicStroke(w, cap, join)
                    : new BasicStroke(w, cap, join, 10f, dash, 0f);
        }
        return stroke;
    }

    @Override
    public int getGdiType() {
        return 3;
    }

    @Override
    public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
        // The paint becomes the pen colour, replacing whatever paint a brush set on the same
        // graphics before.
        g2d.setStroke(getStroke());
        g2d.setPaint(color);
        dc.setCurrentPen(this);
    }

    @Override
    public BasicPen clone() {
        try {
            return (BasicPen) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
