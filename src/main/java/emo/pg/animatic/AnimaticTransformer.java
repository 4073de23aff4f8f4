package emo.pg.animatic;

import layout.view.LayoutView;
import app.editor.ShapeObject;

import com.android.java.awt.geom.k;
import com.android.java.awt.j;

import emo.commonkit.font.GraphicsContext;

/**
 * Per-shape hooks for a ShapeObject: one gives the GraphicsContext for laying out its text, the
 * other maps the geometry source to a new j.
 */
public interface AnimaticTransformer {

    /**
     * @param shape 图形
     */
    GraphicsContext layoutFont(ShapeObject shape, LayoutView layoutView, GraphicsContext graphicsContext, int mode, float xFactor, float yFactor, float scale);

    /**
     * 图形转换
     * @param shape 图形
     */
    j transformShape(ShapeObject shape, j source, int m, double xFactor, double yFactor, k transform);
}
