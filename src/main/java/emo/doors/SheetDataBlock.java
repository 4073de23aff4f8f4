/*
 * Holds attribute values, a shared index, an int id list and an owner id for a sheet's data.
 * getBytes writes them in the order given in the layout comment below; clone copies both arrays
 * and, except for flag category 3, recomputes the values between the two aux sheets through
 * AttrUtil. The open and save hooks do nothing. Seven getters all return the owner id.
 */
package emo.doors;

import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

/**
 * 长度  字段
 * ...   属性值
 * 4     Shared Attr Index
 * ...   Column Ids
 */
public class SheetDataBlock implements DoorsAttribute {

    private int[] columnIds;

    private short[] attrValues;

    /**
     * Integer.MIN_VALUE until set, and written out as is.
     */
    private int sharedIndex = Integer.MIN_VALUE;

    public SheetDataBlock() {
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int channel, int flag) {

    }

    @Override
    public void adjustAfterSave(DoorsSheet sheet, int channel, int flag) {

    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int channel, int flag) {

    }

    public int getSharedIndex() {
        return sharedIndex;
    }

    public void setColumnIds(int[] columnIds) {
        this.columnIds = columnIds;
    }

    @Override
    public void clear(DoorsSheet sheet, int begin, int end) {
        // Only end is passed on; begin is ignored.
        AttrUtil.clearOthers(attrValues, sheet, end);
    }

    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int srcChannel,
            DoorsSheet destSheet, int destChannel, int flag) {
        SheetDataBlock sdb = (SheetDataBlock) clone();

        if (sdb == null) {
            return null;
        }

        sdb.sharedIndex = sharedIndex;
        if (columnIds != null) {
            sdb.columnIds = columnIds.clone();
        }
        if (attrValues != null) {
            sdb.attrValues = attrValues.clone();
        }

        if (AbstractDoorsObject.getFlag(flag) == 3) {
            return sdb;
        }

        sdb.attrValues = AttrUtil.cloneOthers(attrValues, srcSheet
                .getAuxSheet(), destSheet.getAuxSheet(), flag);

        return sdb;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void dispose() {
        attrValues = null;
        columnIds = null;
    }

    public void setSharedIndex(int sharedIndex) {
        this.sharedIndex = sharedIndex;
    }

    // ------------------------------------------------------------------ the sheets the block links

    /**
     * The sheet this aux sheet belongs to (a table's or a text box's owner), -1 while unset. Other
     * sheets that share the aux sheet's data are listed in the column ids.
     */
    private int ownerId = -1;

    public void setOwnerID(int id) {
        ownerId = id;
    }

    public int getId() {
        return ownerId;
    }

    public int getDataId() {
        return ownerId;
    }

    public int getParentId() {
        return ownerId;
    }

    public int getSheetID() {
        return ownerId;
    }

    public int getIndex() {
        return ownerId;
    }

    public int getDataIndex() {
        return ownerId;
    }

    public int getSheetType() {
        return ownerId;
    }

    /** Adds id to the sheets sharing this data, once. */
    public void addLinkedSheet(int id) {
        if (columnIds != null) {
            // Linear scan, then a copy one element longer. The array is replaced, not modified, so
            // an array shared with a DelegatingSheet stays unchanged.
            for (int c : columnIds) {
                if (c == id) {
                    return;
                }
            }
        }
        int n = columnIds == null ? 0 : columnIds.length;
        int[] ids = new int[n + 1];
        if (n > 0) {
            System.arraycopy(columnIds, 0, ids, 0, n);
        }
        ids[n] = id;
        columnIds = ids;
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int flag) {
        GrowableBytes gb = new GrowableBytes();
        adjustBeforeSave(sheet, -1, -1);
        byte[] bs = AttrUtil.toBytes(attrValues, sheet, flag);
        if (bs != null) {
            gb.appendBytes(bs);
        }
        // The shared index goes into the four bytes just reserved, which sit at size - 4.
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, sharedIndex);
        if (columnIds != null) {
            gb.appendBytes(PrimitiveBytes.toIntBytes(columnIds));
        }
        adjustAfterSave(sheet, -1, -1);
        return gb.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 1245184;
    }

    @Override
    public int getInternalType() {
        return 1245184;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public void prepareMove(DoorsSheet sheet, int op, DoorsSheet auxSheet,
            int refFieldNamesIndex, int flag, int discard) {
        // Only flag and discard reach AttrUtil; op and refFieldNamesIndex are ignored.
        AttrUtil.moveValues(attrValues, sheet, auxSheet, flag, discard);
    }
}
