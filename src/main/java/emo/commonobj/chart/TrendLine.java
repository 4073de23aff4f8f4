/*
 * One trend line of a chart, identified by trendLineNo, which defaults to -1 and can be changed
 * with setIndex. clone copies it, and getBytes writes the base bytes followed by trendLineNo as a
 * trailing 4-byte int, between adjustBeforeSave and adjustAfterSave.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class TrendLine extends AbstractDoorsObject {
    private int trendLineNo;

    public TrendLine() {
        this.trendLineNo = -1;
    }

    public TrendLine(int trendLineNo) {
        this.trendLineNo = -1;
        this.trendLineNo = trendLineNo;
    }

    public Object clone() {
        TrendLine clone = (TrendLine)super.clone();
        clone.trendLineNo = this.trendLineNo;
        return clone;
    }

    public int getAttrType() {
        return 268435502;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, index);
        if (s != null) {
            bytes.appendBytes(s);
        }

        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.trendLineNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 851968;
    }

    public int getIndex() {
        return this.trendLineNo;
    }

    public int getInternalType() {
        return 851968;
    }

    /**
     * The new number is used by the next getBytes and returned by getIndex.
     */
    public void setIndex(int trendLineNo) {
        this.trendLineNo = trendLineNo;
    }
}
