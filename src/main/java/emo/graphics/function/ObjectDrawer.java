package emo.graphics.function;

import app.editor.ShapeObject;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.graphics.objects.SolidObject;

/**
 * Draws a shape that has a 3D effect. This is a plain stand-in for the extrusion renderer: the
 * shape's final outline is drawn flat with its fill and line colours (a temporary colour set by
 * the caller wins for one paint), and hit tests and bounds use that outline.
 */
public class ObjectDrawer {

    private Shape shape;
    private ShapeObject object;
    private Color fillColor;
    private Color lineColor;
    private boolean dirty = true;

    /** Whether the outline must be rebuilt from the object before the next use. */
    public boolean needsUpdate() {
        return dirty || shape == null;
    }

    public void updateShape(Shape finalShape, ShapeObject obj) {
        shape = finalShape;
        object = obj;
        dirty = false;
    }

    public Rectangle2D.Float getDrawBounds() {
        Rectangle2D.Float r = new Rectangle2D.Float();
        if (shape != null) {
            r.setRect(shape.getBounds2D());
        }
        return r;
    }

    public boolean isHit(Point2D p) {
        return shape != null && p != null && shape.contains(p);
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    /** Moves the cached outline with its object. */
    public void moveBy(float dx, float dy) {
        if (shape != null) {
            shape = com.android.java.awt.geom.AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(shape);
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setShapeChanged(boolean changed) {
        dirty |= changed;
    }

    public void setNeedRedraw(boolean redraw) {
        dirty |= redraw;
    }

    public void setNeedRepaint(boolean repaint) {
        dirty |= repaint;
    }

    public void refresh(boolean all) {
        dirty = true;
    }

    public void refreshFill(boolean b) {
        dirty = true;
    }

    public void refreshLayout(boolean b) {
        dirty = true;
    }

    public void refreshState(boolean b) {
        dirty = true;
    }

    public void refreshView(boolean b) {
        dirty = true;
    }

    /**
     * Draws the outline in model coordinates (the caller has scaled and moved the graphics). In
     * outline mode 1 only the line is drawn.
     */
    public void paint(Graphics2D g, boolean shadow, int mode, double sx, double sy, Point2D offset, boolean print) {
        if (shape == null || g == null) {
            return;
        }
        Color fill = fillColor != null ? fillColor : object != null ? ShapeHandleUtil.getFillColor(object) : Color.white;
        Color line = lineColor != null ? lineColor : Color.black;
        if (mode != 1 && fill != null) {
            g.setPaint(fill);
            g.fill(shape);
        }
        g.setStroke(new BasicStroke((float) (1 / Math.max(1e-6, Math.abs(sx)))));
        g.setPaint(line);
        g.draw(shape);
        fillColor = null;
        lineColor = null;
    }
}
