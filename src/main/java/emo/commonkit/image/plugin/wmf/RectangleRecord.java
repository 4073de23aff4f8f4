/*
 * Holds one record's rectangle in logical coordinates and paints it by mapping the corners to
 * device units through the device context, filling the result with the current brush and then
 * outlining it with the current pen.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Rectangle2D;

/** A record with a rectangle in logical units (left, top, right, bottom); painted as a rectangle. */
public class RectangleRecord extends Record {

    protected final int left;
    protected final int top;
    protected final int right;
    protected final int bottom;

    public RectangleRecord(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The rectangle in device units. */
    public Shape getScaledRectangle(DCEnvironment dc) {
        return getScaledRectangle(dc, left, top, right, bottom);
    }

    /**
     * Corners are mapped first and then ordered with min and abs, so a box given right to left, or
     * flipped by the mapping, still gets a positive width and height.
     */
    public static Shape getScaledRectangle(DCEnvironment dc, int left, int top, int right, int bottom) {
        double x1 = dc.adjustX_(left);
        double y1 = dc.adjustY_(top);
        double x2 = dc.adjustX_(right);
        double y2 = dc.adjustY_(bottom);
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    @Override
    public void paint(Graphics2D g, DCEnvironment env) {
        // Filling before outlining keeps the pen's line on top of the fill.
        Shape rect = getScaledRectangle(env);
        fillShape(rect, g, env);
        drawShape(rect, g, env);
    }
}
