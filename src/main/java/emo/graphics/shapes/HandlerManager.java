package emo.graphics.shapes;

import com.android.java.awt.Point;

/**
 * The adjust handles of a shape: where each one stands and how dragging it changes the shape's
 * adjust values.
 */
public class HandlerManager implements Cloneable {

    ShapeFormulas[] handlers;

    public void setHandlers(ShapeFormulas[] handlers) {
        this.handlers = handlers;
        setDirty(true);
    }

    /**
     * The view positions of the handles. Polar handles are scaled by their formulas; the others
     * are mapped from the coordinate space onto the shape's frame here.
     */
    public Point[] computePoints(BaseShape shape) {
        if (handlers == null) {
            return null;
        }
        Point[] points = new Point[handlers.length];
        double sx = shape.getXScale();
        double sy = shape.getYScale();
        for (int i = 0; i < handlers.length; i++) {
            ShapeFormulas h = handlers[i];
            if (h == null || !h.hasFormula()) {
                points[i] = new Point((int) shape.xStart, (int) shape.yStart);
                continue;
            }
            h.ensureParsed(shape);
            double x = h.getComputedX(shape);
            double y = h.getComputedY(shape);
            if (!h.isPolar()) {
                x = (x - shape.originX) * sx;
                y = (y - shape.originY) * sy;
            }
            points[i] = new Point((int) Math.round(shape.xStart + x), (int) Math.round(shape.yStart + y));
        }
        return points;
    }

    /**
     * Moves handle index to the offset (mx, my) from the shape's start, updating the adjust values.
     */
    public void moveMorphPoint(BaseShape shape, int index, double mx, double my) {
        if (handlers == null || index < 0 || index >= handlers.length || handlers[index] == null) {
            return;
        }
        handlers[index].updateAdjust(shape, mx, my);
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        if (handlers != null) {
            for (ShapeFormulas h : handlers) {
                if (h != null) {
                    h.setDirty(dirty);
                }
            }
        }
    }

    public void setSize(float width, float height) {
        if (handlers != null) {
            for (ShapeFormulas h : handlers) {
                if (h != null) {
                    h.setSize(width, height);
                }
            }
        }
    }

    /**
     * A shape is a switch shape when one of its handles keeps its ranges fixed on resizing: its
     * geometry is then built unflipped and mirrored afterwards.
     */
    public boolean getSwitch() {
        if (handlers != null) {
            for (ShapeFormulas h : handlers) {
                if (h != null && h.fixedRange) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether handle index is pinned to the right (flag) or bottom edge.
     */
    public boolean isRightBottom(int index, boolean flag) {
        return positionIs(index, flag, "bottomright");
    }

    /**
     * Whether handle index is pinned to the left (flag) or top edge.
     */
    public boolean isTopLeft(int index, boolean flag) {
        return positionIs(index, flag, "topleft");
    }

    private boolean positionIs(int index, boolean x, String name) {
        if (handlers == null || index < 0 || index >= handlers.length || handlers[index] == null) {
            return false;
        }
        HandlePoint p = handlers[index].getFormula(0);
        String expr = p == null ? null : x ? p.firstExpr : p.secondExpr;
        return expr != null && expr.trim().equalsIgnoreCase(name);
    }

    @Override
    public Object clone() {
        HandlerManager copy = new HandlerManager();
        if (handlers != null) {
            copy.handlers = new ShapeFormulas[handlers.length];
            for (int i = 0; i < handlers.length; i++) {
                copy.handlers[i] = handlers[i] == null ? null : (ShapeFormulas) handlers[i].clone();
            }
        }
        return copy;
    }

    public void dispose() {
        handlers = null;
    }
}
