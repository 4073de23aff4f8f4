/*
 * Keeps one stroke's geometry twice: an Android Path for drawing and an AWT-style GeneralPath for
 * geometry work. Every drawing call is applied to both so they describe the same shape. After
 * release both are null and the drawing calls silently do nothing, while translate, scale, clear,
 * copyFrom and append need both present. applyTransform derives transformedPath from the AWT copy.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.Shape;

public class InkPath {

    public Path path;
    public com.android.java.awt.geom.GeneralPath awtPath;

    public Shape transformedPath;

    public InkPath() {
        path = new Path();
        path.setFillType(Path.FillType.WINDING);
        awtPath = new com.android.java.awt.geom.GeneralPath();
        awtPath.setWindingRule(1);
    }

    /**
     * Copies both geometries from the source; transformedPath is left null.
     */
    public InkPath(InkPath isfPath) {
        this.path = new Path(isfPath.path);
        this.awtPath = new com.android.java.awt.geom.GeneralPath(isfPath.awtPath);
    }

    void closePath() {
        if (path != null) {
            path.close();
        }
        if (awtPath != null) {
            awtPath.closePath();
        }
    }

    void cubicTo(float ctrlX1, float ctrlY1, float ctrlX2, float ctrlY2, float endX, float endY) {
        if (path != null) {
            path.cubicTo(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY);
        }
        if (awtPath != null) {
            awtPath.curveTo(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY);
        }
    }

    protected void release() {
        this.path = null;
        this.awtPath = null;
        this.transformedPath = null;
    }

    public Path getPath() {
        return path;
    }

    /**
     * With a stroke, transformedPath becomes the stroked outline of awtPath; without one it refers
     * to awtPath itself, so later changes to awtPath show through.
     */
    void applyTransform(com.android.java.awt.BasicStroke stroke) {
        if (awtPath != null) {
            if (stroke != null) {
                transformedPath = stroke.createStrokedShape(awtPath);
            } else {
                transformedPath = awtPath;
            }
        }
    }

    /**
     * Checks only the Android path; an empty or released path counts as having no points.
     */
    protected boolean hasPoints() {
        return path != null && !path.isEmpty();
    }

    void lineTo(float x, float y) {
        if (path != null) {
            path.lineTo(x, y);
        }
        if (awtPath != null) {
            awtPath.lineTo(x, y);
        }
    }

    void moveTo(float x, float y) {
        if (path != null) {
            path.moveTo(x, y);
        }
        if (awtPath != null) {
            awtPath.moveTo(x, y);
        }
    }

    /**
     * Shifts both representations by the same amount so they stay aligned.
     */
    public void translate(float x, float y) {
        path.offset(x,y);

        AffineTransform matrix = new AffineTransform();
        matrix.setToTranslation(x, y);
        awtPath.transform(matrix);
    }

    void quadTo(float ctrlX, float ctrlY, float endX, float endY) {
        if (path != null) {
            path.quadTo(ctrlX, ctrlY, endX, endY);
        }
        if (awtPath != null) {
            awtPath.quadTo(ctrlX, ctrlY, endX, endY);
        }
    }

    void clear() {
        path.reset();
        awtPath.reset();
    }

    /**
     * Clears first so the result equals segment rather than adding to it; connect false starts the
     * copied AWT geometry as its own subpath.
     */
    void copyFrom(InkPath segment) {
        clear();
        path.set(segment.path);
        awtPath.append(segment.awtPath, false);
    }

    /**
     * 缩放
     * @param xs X
     * @param ys Y
     */
    public void scale(float xs,float ys) {
        // Scales about the origin, e.g. (10, 20) with xs 2 and ys 0.5 becomes (20, 10), in both
        // representations.
        Matrix matrix = new Matrix();
        matrix.setScale(xs,ys);
        path.transform(matrix);
        AffineTransform matrix1 = new AffineTransform();
        matrix1.scale(xs,ys);
        awtPath.transform(matrix1);
    }

    /**
     * Adds p after the existing geometry, keeping its subpaths separate; p itself is unchanged.
     */
    public void append(InkPath p) {
        path.addPath(p.path);
        awtPath.append(p.awtPath, false);
    }
}
