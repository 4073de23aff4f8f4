/*
 * Removes a rectangle, mapped through the device context, from the context's clip region by area
 * subtraction.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.Graphics2D;

import com.android.java.awt.geom.Area;

/**
 * 排除裁剪区域记录
 *
 */
public class ExcludeClipRectRecord extends RectangleRecord {

    public ExcludeClipRectRecord(int left, int top, int right, int bottom){
        super(left, top, right, bottom);
    }
    
    @Override
    public void paint(Graphics2D g2d, DCEnvironment dc) {
        Shape rShape = getScaledRectangle(dc);
        Shape clip = dc.getClipRegion();
        // With no clip set, the subtraction starts from a square that covers 0 to 40000 on both
        // axes.
        if (clip == null){
        	clip = new Rectangle(0, 0, 40000, 40000);
        }
        Area aClip = new Area(clip);
        Area nClip = new Area(rShape);
        // The subtraction keeps only the part of the clip that lies outside the rectangle.
        aClip.subtract(nClip);
        dc.setClipRegion(aClip);
        
        dc.setClipRegion(g2d.getClip());
    }   
       
}
