package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;

/**
 * One drawing record of a Windows metafile, played on a graphics through the device context:
 * lines use the context's pen, areas its brush.
 */
public abstract class Record {

    public abstract void paint(Graphics2D g, DCEnvironment env);

    protected boolean canDraw(DCEnvironment env) {
        GdiPen pen = env.getCurrentPen();
        return pen != null && pen.isVisible();
    }

    protected boolean canFill(DCEnvironment env) {
        GdiBrush brush = env.getCurrentBrush();
        return brush != null && brush.getLbStyle() != 1;
    }

    /** Outlines the shape with the current pen. */
    protected void drawShape(Shape shape, Graphics2D g, DCEnvironment env) {
        if (!canDraw(env)) {
            return;
        }
        GdiPen pen = env.getCurrentPen();
        g.setStroke(pen.getStroke());
        g.setPaint(pen.getColor());
        g.draw(shape);
    }

    /** Fills the shape with the current brush. */
    protected void fillShape(Shape shape, Graphics2D g, DCEnvironment env) {
        if (!canFill(env)) {
            return;
        }
        env.getCurrentBrush().selectObject(g, env);
        g.fill(shape);
    }
}
