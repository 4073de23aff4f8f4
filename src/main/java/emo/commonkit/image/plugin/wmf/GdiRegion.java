/*
 * Rectangular region stored as logical edges. It is scaled into device space each time getShape is
 * called, so it follows the context's current mapping. It reports type code 4, and selecting it
 * has no effect.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Shape;
import com.android.java.awt.Graphics2D;

/**
 * 图形设备区域
 *
 */
public class GdiRegion implements GdiObject {
	
	int rectBot;
    int rectLft;
    int rectRgh;
    int rectTop;
    
    @Override
    public GdiRegion clone(){
        try {
            return (GdiRegion)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }	
	
    /**
     * Takes its arguments in bottom, right, top, left order, unlike the left, top, right, bottom
     * order that getShape passes on.
     */
    public GdiRegion(int rectBot, int rectRgh, int rectTop, int rectLft) {
		this.rectBot = rectBot;
		this.rectRgh = rectRgh;
		this.rectTop = rectTop;
		this.rectLft = rectLft;
		
	}
    
    @Override
    public int getGdiType() {
        return 4;
    }

    public Shape getShape(DCEnvironment dc) {
        return RectangleRecord.getScaledRectangle(dc, rectLft,rectTop,rectRgh,rectBot);
    }

    @Override
    public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
    }
}
