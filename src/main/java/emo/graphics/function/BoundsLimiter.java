package emo.graphics.function;

import app.editor.ShapeObject;

import com.android.java.awt.geom.Rectangle2D;

/**
 * Keeps a shape inside a frame: a shape that sticks out is moved back in (and made smaller when it
 * is larger than the frame).
 */
public final class BoundsLimiter {

    private BoundsLimiter() {
    }

    public static void limitShape(Rectangle2D bounds, ShapeObject shape) {
        if (bounds == null || shape == null) {
            return;
        }
        float w = Math.min(Math.abs(shape.getWidth()), (float) bounds.getWidth());
        float h = Math.min(Math.abs(shape.getHeight()), (float) bounds.getHeight());
        float x = Math.min(shape.getX(), shape.getX2());
        float y = Math.min(shape.getY(), shape.getY2());
        x = (float) Math.max(bounds.getX(), Math.min(x, bounds.getMaxX() - w));
        y = (float) Math.max(bounds.getY(), Math.min(y, bounds.getMaxY() - h));
        if (x != Math.min(shape.getX(), shape.getX2()) || y != Math.min(shape.getY(), shape.getY2())
                || w != Math.abs(shape.getWidth()) || h != Math.abs(shape.getHeight())) {
            shape.setBounds(x, y, w, h);
        }
    }
}
