/*
 * Chart-level record whose others array holds triples: a short attribute type, then two shorts
 * that AttrUtil.toInt joins into one int holding a shape reference or shared-attribute id. clear
 * releases the shape and shared attributes those triples point to and removes the triples, while
 * clone copies the record into another book and re-points each such reference there. Three
 * transient flags say whether layout, data refresh or shape refresh is pending.
 */
package emo.commonobj.chart;

import app.autosave.RealTimeSaver;

import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;

public class Chart extends AbstractDoorsObject {
    /**
     * Starts false, while both refresh flags below start true, so a new chart asks for data and
     * shape refresh but not for layout.
     */
    transient boolean needLayOut;
    transient boolean needRefreshData = true;
    transient boolean needRefreshShape = true;

    /**
     * Walks a copy of others, so removing a triple from the live array does not shift the entries
     * still being read; every triple that is not skipped is removed, so afterwards only skipped
     * 32703 triples remain.
     */
    public void clear(DoorsSheet book, int fromRefId, int toRefId) {
        int attrType = this.getAttrType();
        // getAttrType is always positive for Chart, so the shared-attribute index is set with 0
        // whenever the book has a parent.
        if (attrType > 0 && book != null && book.getParent() != null) {
            SharedAttrLib srcLib = book.getParent().getSharedAttrLib();
            this.setSharedAttrIndex(srcLib, 0, toRefId, toRefId);
        }

        if (this.others == null) {
            return;
        } else {
            int length = this.others.length;
            short[] temp = this.others.clone();
            int i = 0;

            while(true) {
                while(i < length) {
                    short type = temp[i];
                    // A type 32703 triple is left in place, with its reference untouched, unless
                    // isChartShapeClone accepts toRefId.
                    if (type == 32703 && !AbstractDoorsObject.isChartShapeClone(toRefId)) {
                        i += 3;
                    } else {
                        int val;
                        if (AttrUtil.isShapeAttr(type)) {
                            val = AttrUtil.toInt(temp[i + 1], temp[i + 2]);
                            // Integer.MAX_VALUE marks a triple with no reference, so nothing is
                            // released for it.
                            if (val != Integer.MAX_VALUE) {
                                AttrUtil.clearShapeAttr(book, val, toRefId);
                            }
                        }

                        val = AttrUtil.getSharedAttrType(type);
                        if (val > 0) {
                            int shareId = AttrUtil.toInt(temp[i + 1], temp[i + 2]);
                            if (shareId != Integer.MAX_VALUE) {
                                AttrUtil.clearSharedAttr(book, val, shareId, toRefId);
                            }
                        }

                        // remove acts on this.others, not temp, so i keeps indexing the unchanged
                        // copy.
                        this.others = AttrUtil.remove(this.others, type);
                        i += 3;
                    }
                }

                return;
            }
        }
    }

    /**
     * Copies this chart from srcBook to destBook: first the shared attribute into the destination
     * library, then a separate copy of others so the two charts do not share the array; unless
     * getFlag(flag) is 3, each shape or shared reference in the copy is then replaced with the
     * result of AttrUtil.cloneAttr.
     */
    public DoorsAttribute clone(DoorsSheet srcBook, int srcRefId, DoorsSheet destBook, int destRefId, int flag) {
        Chart clone = (Chart)this.clone();
        if (clone == null) {
            return null;
        } else {
            int attrType = this.getAttrType();
            if (attrType > 0) {
                SharedAttrLib srcLib = srcBook.getParent().getSharedAttrLib();
                SharedAttrLib destLib = destBook.getParent().getSharedAttrLib();
                int index = this.getSharedAttrIndex();
                index = SharedAttrLib.copyAttr(srcLib, destLib, attrType, index, flag);
                clone.setSharedAttrIndex(srcLib, destLib, index, flag, flag);
            }

            if (this.others != null) {
                clone.others = this.others.clone();
            }

            if (AbstractDoorsObject.getFlag(flag) == 3) {
                return clone;
            } else if (this.others == null) {
                return clone;
            } else {
                int pos = 0;
                int length = this.others.length;

                while(pos < length) {
                    short type = this.others[pos++];
                    // After the three reads pos points at the next triple, so pos - 2 is the first
                    // of the two value shorts; for the first triple pos becomes 3 and the new
                    // value is written at index 1.
                    int shareRefId = AttrUtil.toInt(this.others[pos++], this.others[pos++]);
                    boolean isSharedAttr = AttrUtil.getSharedAttrType(type) > 0;
                    boolean isShapeAttr = AttrUtil.isShapeAttr(type);
                    // attribute 32703 is copied only when the chart shape itself is not being cloned
                    if ((isShapeAttr || isSharedAttr)
                            && (type != 32703 || !AbstractDoorsObject.isChartShapeClone(flag))) {
                        AttrUtil.setInt(clone.others, pos - 2, AttrUtil.cloneAttr(type, shareRefId, srcBook, destBook, flag));
                    }
                }

                return clone;
            }
        }
    }

    public Object clone() {
        Chart clone = (Chart)super.clone();
        return clone;
    }

    public int getAttrType() {
        return 268435492;
    }

    public byte[] getBytes(DoorsSheet src, int flag) {
        this.adjustBeforeSave(src, -1, -1);
        byte[] b = super.getBytes(src, flag);
        this.adjustAfterSave(src, -1, -1);
        return b;
    }

    public int getDoorsObjectType() {
        return 196608;
    }

    public int getInternalType() {
        return 196608;
    }

    public boolean isNeedLayOut() {
        return this.needLayOut;
    }

    public boolean isNeedRefreshData() {
        return this.needRefreshData;
    }

    public boolean isNeedRefreshShape() {
        return this.needRefreshShape;
    }

    /**
     * Empty body, so a real-time save call does no work for this record.
     */
    public void justSave(RealTimeSaver saver, DoorsSheet book, int index, int mask, boolean isCrucial, int opType) {
    }

    public void setNeedLayOut(boolean need) {
        this.needLayOut = need;
    }

    public void setNeedRefreshData(boolean needRefreshData) {
        this.needRefreshData = needRefreshData;
    }

    public void setNeedRefreshShape(boolean needRefreshShape) {
        this.needRefreshShape = needRefreshShape;
    }
}
