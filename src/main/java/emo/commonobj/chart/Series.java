/*
 * One chart series, identified by seriesNo, which defaults to -1 and can be changed with setIndex.
 * getBytes writes the base bytes, then seriesNo as a trailing 4-byte int, between adjustBeforeSave
 * and adjustAfterSave.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class Series extends AbstractDoorsObject {
    private int seriesNo;

    public Series() {
        this.seriesNo = -1;
    }

    public Series(int seriesNo) {
        this.seriesNo = -1;
        this.seriesNo = seriesNo;
    }

    public Object clone() {
        Series clone = (Series)super.clone();
        clone.seriesNo = this.seriesNo;
        return clone;
    }

    public int getAttrType() {
        return 268435499;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, index);
        if (s != null) {
            bytes.appendBytes(s);
        }

        // seriesNo fills the four bytes at size - 4, so it is the last field of the record.
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.seriesNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 655360;
    }

    public int getIndex() {
        return this.seriesNo;
    }

    public int getInternalType() {
        return 655360;
    }

    public void setIndex(int seriesNo) {
        this.seriesNo = seriesNo;
    }
}
