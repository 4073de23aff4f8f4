/*
 * One legend entry, identified by itemNo, which defaults to -1 and has no setter, so it is fixed
 * at construction. clone copies it and getBytes appends it after the base class bytes.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class LegendItem extends AbstractDoorsObject {
    private int itemNo;

    public LegendItem() {
        this.itemNo = -1;
    }

    public LegendItem(int itemNo) {
        this.itemNo = -1;
        this.itemNo = itemNo;
    }

    public Object clone() {
        LegendItem clone = (LegendItem)super.clone();
        clone.itemNo = this.itemNo;
        return clone;
    }

    public int getAttrType() {
        return 268435498;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, index);
        if (s != null) {
            bytes.appendBytes(s);
        }

        // itemNo goes into the four bytes at size - 4, so it is the last field of the record.
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.itemNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 524288;
    }

    public int getIndex() {
        return this.itemNo;
    }

    public int getInternalType() {
        return 524288;
    }
}
