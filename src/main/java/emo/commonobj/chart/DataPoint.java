/*
 * One data point of a chart, identified by pointNo, which defaults to -1 and can be changed with
 * setIndex. getBytes writes the base bytes followed by pointNo as a trailing 4-byte int, between
 * adjustBeforeSave and adjustAfterSave.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class DataPoint extends AbstractDoorsObject {
    private int pointNo;

    public DataPoint() {
        this.pointNo = -1;
    }

    public DataPoint(int pointNo) {
        this.pointNo = -1;
        this.pointNo = pointNo;
    }

    public Object clone() {
        DataPoint cloned = (DataPoint)super.clone();
        cloned.pointNo = this.pointNo;
        return cloned;
    }

    public int getAttrType() {
        return 268435501;
    }

    /**
     * The index parameter is only passed on to the base getBytes; the number written always comes
     * from pointNo.
     */
    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] b = super.getBytes(src, index);
        if (b != null) {
            bytes.appendBytes(b);
        }

        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.pointNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 327680;
    }

    public int getIndex() {
        return this.pointNo;
    }

    public int getInternalType() {
        return 327680;
    }

    public void setIndex(int pointNo) {
        this.pointNo = pointNo;
    }
}
