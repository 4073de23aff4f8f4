/*
 * Chart legend record with no fields of its own: it supplies its type codes and is written only
 * through the base class, calling adjustBeforeSave before and adjustAfterSave after.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;

public class Legend extends AbstractDoorsObject {
    public Legend() {
    }

    public Object clone() {
        Legend cloned = (Legend)super.clone();
        return cloned;
    }

    public int getAttrType() {
        return 268435497;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        byte[] b = super.getBytes(src, index);
        this.adjustAfterSave(src, -1, -1);
        return b;
    }

    public int getDoorsObjectType() {
        return 458752;
    }

    public int getInternalType() {
        return 458752;
    }
}
