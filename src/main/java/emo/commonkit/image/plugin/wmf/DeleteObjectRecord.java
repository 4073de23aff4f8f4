/*
 * Record that, when played, clears one slot of the device context's object table; indexes outside
 * the table are ignored.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

/**
 * 删除对象记录
 *
 */
public class DeleteObjectRecord extends Record {

    private int indx;

    public DeleteObjectRecord(int indx){
        this.indx = indx;
    }

    /**
     * 删除对象
     */
    @Override
    public void paint(Graphics2D g2d, DCEnvironment dc) {
        dc.deleteObject(indx);
    }
}
