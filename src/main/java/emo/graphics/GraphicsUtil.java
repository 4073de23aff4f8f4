package emo.graphics;

import app.editor.ShapeObject;

import com.android.java.awt.geom.Rectangle2D;

import emo.graphics.function.ShapeResizer;

/**
 * Places a set of shapes in a new frame, keeping their positions and sizes relative to the frame
 * around them.
 */
public final class GraphicsUtil {

    private GraphicsUtil() {
    }

    /** The frame around the shapes. */
    public static Rectangle2D getBounds(ShapeObject[] shapes) {
        Rectangle2D.Float r = null;
        if (shapes != null) {
            for (ShapeObject s : shapes) {
                if (s == null) {
                    continue;
                }
                Rectangle2D.Float b = new Rectangle2D.Float(Math.min(s.getX(), s.getX2()), Math.min(s.getY(), s.getY2()),
                        Math.abs(s.getWidth()), Math.abs(s.getHeight()));
                if (r == null) {
                    r = b;
                } else {
                    r.add(b);
                }
            }
        }
        return r == null ? new Rectangle2D.Float() : r;
    }

    /** Scales and moves the shapes so that the frame around them becomes bounds. */
    public static void setShapesBounds(ShapeObject[] shapes, Rectangle2D bounds, boolean now) {
        if (shapes == null || shapes.length == 0 || bounds == null) {
            return;
        }
        ShapeResizer resizer = (ShapeResizer) ShapeResizer.getInstance().clone();
        Rectangle2D old = getBounds(shapes);
        resizer.computeRatios(old.getX(), old.getY(), old.getWidth(), old.getHeight(), shapes);
        resizer.resizeWithBounds(null, old, bounds, shapes, now ? 2 : 0, false);
    }

}
