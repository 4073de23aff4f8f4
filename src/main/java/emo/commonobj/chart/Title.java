/*
 * One chart title, identified by titleNo, which defaults to -1 and has no setter, so it is fixed
 * at construction. clone copies it and getBytes appends it after the base class bytes.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class Title extends AbstractDoorsObject {
    private int titleNo;

    public Title() {
        this.titleNo = -1;
    }

    public Title(int titleNo) {
        this.titleNo = -1;
        this.titleNo = titleNo;
    }

    public Object clone() {
        Title clone = (Title)super.clone();
        clone.titleNo = this.titleNo;
        return clone;
    }

    public int getAttrType() {
        return 268435496;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, index);
        if (s != null) {
            bytes.appendBytes(s);
        }

        // titleNo fills the four bytes at size - 4, so it is the last field of the record.
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.titleNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 786432;
    }

    public int getIndex() {
        return this.titleNo;
    }

    public int getInternalType() {
        return 786432;
    }
}
