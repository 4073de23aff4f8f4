/*
 * Fills a region from the object table with a brush from the same table. Both indexes must be
 * inside the table, the region slot must hold a GdiRegion and the brush slot a GdiBrush; otherwise
 * nothing is drawn.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;

public class FillRegionRecord extends Record {

    int rgnIndx,bshIndx;

    public FillRegionRecord(int rgnIndx,int bshIndx){
        this.rgnIndx = rgnIndx;
        this.bshIndx = bshIndx;
    }

    /**
     * 填充
     */
    @Override
    public void paint(Graphics2D g2d, DCEnvironment dc) {
        GdiObject[] objects = dc.getGdiObjects();
        if (rgnIndx < 0 || rgnIndx >= objects.length || bshIndx < 0 || bshIndx >= objects.length) {
            return;
        }
        GdiObject fRegionGdi = objects[rgnIndx];
        if (fRegionGdi instanceof GdiRegion){
            GdiRegion fRegion = (GdiRegion)fRegionGdi;
            if (dc.getGdiObjects()[bshIndx] instanceof GdiBrush){
                // Makes the brush the context's current brush without calling its selectObject,
                // and it stays current after this record.
                dc.setCurrentBrush((GdiBrush)dc.getGdiObjects()[bshIndx]);
                Shape fillArea = fRegion.getShape(dc);
                fillShape(fillArea, g2d, dc);
            }
        }
    }

}
