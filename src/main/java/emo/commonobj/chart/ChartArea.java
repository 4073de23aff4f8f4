/*
 * Chart-area record with no fields of its own; besides its type codes, it only tidies its
 * attribute list when a file is opened.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;

public class ChartArea extends AbstractDoorsObject {
    public ChartArea() {
    }

    /**
     * After the base open step, drops attributes 16214 and 16213 when their value is zero or less,
     * but 16211 and 16212 only when negative, so a zero value survives for the latter two.
     */
    public void adjustAfterOpen(DoorsSheet book, int flag, int dateKind) {
        super.adjustAfterOpen(book, flag, dateKind);
        if (AttrUtil.getInt(this.others, 16214) <= 0) {
            this.others = AttrUtil.remove(this.others, 16214);
        }

        if (AttrUtil.getInt(this.others, 16213) <= 0) {
            this.others = AttrUtil.remove(this.others, 16213);
        }

        if (AttrUtil.getInt(this.others, 16211) < 0) {
            this.others = AttrUtil.remove(this.others, 16211);
        }

        if (AttrUtil.getInt(this.others, 16212) < 0) {
            this.others = AttrUtil.remove(this.others, 16212);
        }

    }

    public Object clone() {
        ChartArea clone = (ChartArea)super.clone();
        return clone;
    }

    public int getAttrType() {
        return 268435493;
    }

    public byte[] getBytes(DoorsSheet src, int flag) {
        this.adjustBeforeSave(src, -1, -1);
        byte[] b = super.getBytes(src, flag);
        this.adjustAfterSave(src, -1, -1);
        return b;
    }

    public int getDoorsObjectType() {
        return 262144;
    }

    public int getInternalType() {
        return 262144;
    }
}
