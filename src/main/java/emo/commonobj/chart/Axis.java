/*
 * Holds one chart axis: an axis number kept beside the attributes that AbstractDoorsObject
 * manages. clone copies the number, getIndex returns it, and getBytes appends it after the base
 * class bytes, calling adjustBeforeSave before and adjustAfterSave after.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class Axis extends AbstractDoorsObject {
    private int axisNo;

    public Axis() {
        this.axisNo = -1;
    }

    public Axis(int axisNo) {
        this.axisNo = -1;
        this.axisNo = axisNo;
    }

    public Object clone() {
        Axis clone = (Axis)super.clone();
        clone.axisNo = this.axisNo;
        return clone;
    }

    public int getAttrType() {
        return 268435495;
    }

    public byte[] getBytes(DoorsSheet src, int flag) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, flag);
        if (s != null) {
            bytes.appendBytes(s);
        }

        // writeInt fills the four bytes at size - 4, so the axis number is the last field written;
        // an axis made by the no-argument constructor writes -1.
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.axisNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 131072;
    }

    public int getIndex() {
        return this.axisNo;
    }

    public int getInternalType() {
        return 131072;
    }
}
