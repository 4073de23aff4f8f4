/*
 * Declares two hooks a renderer calls for each animated shape: one returns a font layout context
 * and the other a Graphics for drawing the shape, each given a mode and x/y scale factors.
 */
package emo.pg.animatic;

import layout.view.LayoutView;
import app.editor.ShapeObject;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics;

import emo.commonkit.font.GraphicsContext;

public interface AnimaticTransformer {

    /**
     * @param shape 图形
     */
    GraphicsContext layoutFont(ShapeObject shape, LayoutView layoutView, GraphicsContext graphicsContext, int mode, float xFactor, float yFactor, float scale);

    /**
     * 图形转换
     * @param shape 图形
     */
    Graphics transformShape(ShapeObject shape, Graphics source, int m, double xFactor, double yFactor, Point2D transform);
}
