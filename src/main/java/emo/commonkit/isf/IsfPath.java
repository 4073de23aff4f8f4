package emo.commonkit.isf;

import android.graphics.Path;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.GeneralPath;

/**
 * Outline of a stroke built twice: path for the canvas, shape for geometry (bounds, hit tests).
 * area is the region the stroke covers: shape widened by the pen stroke, or shape itself for a
 * filled pressure outline.
 */
public class IsfPath {
    public Path path = new Path();
    public Shape shape = new GeneralPath();
    public Area area;

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        if (shape instanceof GeneralPath) {
            ((GeneralPath) shape).moveTo(x, y);
        }
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        if (shape instanceof GeneralPath) {
            ((GeneralPath) shape).lineTo(x, y);
        }
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        path.quadTo(x1, y1, x2, y2);
        if (shape instanceof GeneralPath) {
            ((GeneralPath) shape).quadTo(x1, y1, x2, y2);
        }
    }

    /** Null for a filled outline. */
    public void setStroke(BasicStroke stroke) {
        area = new Area(stroke != null ? stroke.createStrokedShape(shape) : shape);
    }

    public void reset() {
        path.reset();
        shape = new GeneralPath();
        area = null;
    }

}
