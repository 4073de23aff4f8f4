/*
 * Chart data-table record with no fields of its own: it supplies its attribute and object type
 * codes and is written only through the base class, calling adjustBeforeSave before and
 * adjustAfterSave after.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;

public class DataTable extends AbstractDoorsObject {
    public DataTable() {
    }

    public Object clone() {
        DataTable cloned = (DataTable)super.clone();
        return cloned;
    }

    public int getAttrType() {
        return 268435494;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        byte[] b = super.getBytes(src, index);
        this.adjustAfterSave(src, -1, -1);
        return b;
    }

    public int getDoorsObjectType() {
        return 393216;
    }

    public int getInternalType() {
        return 393216;
    }
}
