/*
 * Draws an ellipse inside a bounding rectangle mapped through the device context. It fills first
 * when canFill allows and then outlines when canDraw allows, so the outline lies over the fill.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;

import com.android.java.awt.geom.Ellipse2D;

/**
 * 椭圆记录
 *
 */
public class EllipseRecord extends RectangleRecord {

    public EllipseRecord(int left,int top,int right,int bottom){
        super(left, top, right, bottom);
    }

    @Override
    public void paint(Graphics2D g2d, DCEnvironment dc) {
        Rectangle2D rect = (Rectangle2D)this.getScaledRectangle(dc);
        if (canFill(dc)){
            Ellipse2D.Double ell = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            fillShape(ell, g2d, dc);
        }
        if (canDraw(dc)){
        	 Ellipse2D.Double ell = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            drawShape(ell, g2d, dc);
        }
    }

}
