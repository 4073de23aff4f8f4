/*
 * Paints a frame around a region from the object table. It takes the region's scaled rectangle and
 * the same rectangle inset by the frame width and height, appends both to one path and fills that
 * path with the given brush. The index and type checks match FillRegionRecord.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;

import com.android.java.awt.geom.GeneralPath;

/**
 * 画框
 *
 */
public class FrameRegionRecord extends FillRegionRecord {
    int frmHigh,frmWidh;

    public FrameRegionRecord(int rgnIndx,int bshIndx,int frmHigh,int frmWidh){
        super(rgnIndx,bshIndx);
        this.frmHigh = frmHigh;
        this.frmWidh = frmWidh;
    }

    @Override
    public void paint(Graphics2D g2d, DCEnvironment dc) {
        // Winding rule 0 is even-odd in AWT's GeneralPath, so the inner rectangle cuts a hole and
        // only the border ring is filled.
        GeneralPath aFRegion = new GeneralPath(0);
        GdiObject[] objects = dc.getGdiObjects();
        if (rgnIndx < 0 || rgnIndx >= objects.length || bshIndx < 0 || bshIndx >= objects.length) {
            return;
        }
        GdiObject fRegionGdi = objects[rgnIndx];
        if (fRegionGdi instanceof GdiRegion) {
            GdiRegion frame = (GdiRegion) fRegionGdi;
            // Assumes getShape returns a Rectangle2D, which is changed in place once its outer
            // outline has been appended.
            Rectangle2D border = (Rectangle2D) frame.getShape(dc);
            aFRegion.append(border, false);
            // shrink the same rectangle to the inner edge of the frame
            border.setRect(border.getX() + frmWidh, border.getY() + frmHigh,
                    border.getWidth() - 2 * frmWidh, border.getHeight() - 2 * frmHigh);
            // The insets apply to the already-scaled rectangle. Example: border (10, 10, 100, 50)
            // with width 2 and height 3 becomes (12, 13, 96, 44).
            aFRegion.append(border, false);
            if (dc.getGdiObjects()[bshIndx] instanceof GdiBrush) {
                dc.setCurrentBrush((GdiBrush) dc.getGdiObjects()[bshIndx]);
                this.fillShape(aFRegion, g2d, dc);
            }
        }
    }

}
