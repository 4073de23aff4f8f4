/*
 * Holds one cell style's metadata as a DoorsAttribute: its name, built-in id, an attribute index
 * into a book's shared attribute library, a status value, two flag bits and a placement index.
 * Most interface hooks have empty bodies or return 0. The working logic is in the two clone
 * methods and getBytes. The sheet-aware clone remaps attrIndex when the two sheets sit in
 * different books, while clone() resets index. getBytes packs the fields into a flat byte array.
 */
package emo.ss.style;

import app.autosave.BinderFile;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.interfaces.ss.SpreadsheetBook;

import java.io.IOException;

/**
 * 样式
 */

public class Style implements DoorsAttribute, CellAttributeSet {

    // 属性索引编号
    private int attrIndex;
    // 属性状态
    private short attrStatus;
    /**
     * Bit 0b0001 marks the style hidden and bit 0b0010 marks it as a custom built-in; no other bit
     * is read or set here.
     */
    private byte flag;

    // 样式名称
    private String name;
    // 内建样式索引
    private short builtinId = -1;

    // 样式索引
    private int index = -1;


    // 默认 Style 实例
    public Style() {
        name = null;
        builtinId = -1;
    }

    public Style(String name) {
        this.name = name;
    }

    public Style(String name, short builtinId) {
        this.name = name;
        this.builtinId = builtinId;
    }


    /**
     * The open, save, clear and move hooks have empty bodies, so a style keeps no per-cell state
     * for them to adjust.
     */
    @Override
    public void adjustAfterOpen(DoorsSheet doorsSheet, int row, int col) {

    }

    @Override
    public void adjustAfterSave(DoorsSheet doorsSheet, int row, int col) {

    }

    @Override
    public void adjustBeforeSave(DoorsSheet doorsSheet, int row, int col) {

    }

    public long adjustDOORSAddress(int sourceRange1, int sourceRange2, int targetSheet1, int targetSheet2, long relativeAddress) {
        return 0;
    }

    @Override
    public void clear(DoorsSheet doorsSheet, int row, int col) {

    }

    @Override
    public DoorsAttribute clone(DoorsSheet newDoorsSheet, int endRow, DoorsSheet oldDoorsSheet, int startRow, int flag) {
        try {
            // super.clone copies every field, so attrIndex is kept unchanged when both sheets
            // belong to the same book; unlike clone(), index is copied too.
            Style s = (Style) super.clone();

            // Books are compared by reference, so only the very same book object skips the index
            // conversion.
            SpreadsheetBook temp = newDoorsSheet.getParent().getSpreadsheetBook();
            SpreadsheetBook old = oldDoorsSheet.getParent().getSpreadsheetBook();
            // 不同工作簿时需在两个共享属性库之间转换属性索引
            if (temp != old) {
                s.setAttrIndex(SharedAttrLib.copyAttrIndex(temp.getSharedAttrLib(),
                        old.getSharedAttrLib(), 268435484, attrIndex, 0));
            }
            return s;
        } catch (Exception e) {

        }
        // Reached when the copy or the index conversion throws; the caller then gets null instead
        // of an exception.
        return null;
    }

    @Override
    public Object clone() {
        try {
            Style s = (Style) super.clone();
            // Gives the copy the unplaced marker, so it is not tied to the original's slot.
            s.index = -1;
            return s;
        } catch (CloneNotSupportedException e) {

        }
        return null;
    }

    public int getAttrIndex() {
        return attrIndex;
    }

    public short getAttrStatus() {
        return attrStatus;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    public short getBuiltinId() {
        return builtinId;
    }

    @Override
    public byte[] getBytes(DoorsSheet doorsSheet, int row) {
        // Layout is the optional UTF-16 name, then 2 bytes builtinId, 2 bytes attrStatus, 4 bytes
        // attrIndex, 1 flag byte and 4 bytes index. A null name adds nothing, giving just the
        // 13-byte tail; no name length is written by this method.
        GrowableBytes bs = new GrowableBytes();

        if (name != null) {
            bs.appendBytes(PrimitiveBytes.toUtf16Bytes(name));
        }

        byte[] b = new byte[2];
        PrimitiveBytes.writeShort(b, 0, builtinId);
        bs.appendBytes(b);

        byte[] c = new byte[2];
        PrimitiveBytes.writeShort(c, 0, attrStatus);
        bs.appendBytes(c);

        byte[] d = new byte[4];
        PrimitiveBytes.writeInt(d, 0, attrIndex);
        bs.appendBytes(d);

        byte[] e = new byte[]{flag};
        bs.appendBytes(e);

        byte[] f = new byte[4];
        PrimitiveBytes.writeInt(f, 0, index);
        bs.appendBytes(f);

        return bs.toByteArray();
    }

    public long getCompatibleIndex() {
        return 0;
    }

    public long getDoorsObjectSize(int docVersion) {
        return 0;
    }

    @Override
    public int getDoorsObjectType() {
        // Returns the same constant as getInternalType.
        return 6422528;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getInternalType() {
        return 6422528;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    public boolean isHidden() {
        // Tests bit 0 only, so a flag of 0b10 reads as not hidden.
        return (flag & 0b0001) != 0;
    }

    public boolean iscustomBuiltin() {
        return (flag & 0b0010) != 0;
    }

    @Override
    public void prepareMove(DoorsSheet oldSheet, int oldRow, DoorsSheet newSheet, int newRow, int direction, int count) {

    }

    public long readContent(BinderFile binderFile, long address, DoorsSheet doorsSheet, int row, int col) throws IOException {
        return 0;
    }

    public void setAttrIndex(int attrIndex) {
        this.attrIndex = attrIndex;
    }

    public void setAttrStatus(short attrStatus) {
        this.attrStatus = attrStatus;
    }

    public void setBuiltinId(short builtinId) {
        this.builtinId = builtinId;
    }

    public void setCompatibleIndex(long i) {

    }

    public void setCustomBuiltin(boolean b) {
        // Sets or clears bit 1 and leaves bit 0 alone. For example, flag 0b01 with b true becomes
        // 0b11, and 0b11 with b false becomes 0b01.
        flag = (b ? (flag |= 0b0010) : (flag &= ~0b0010));
    }

    public void setHidden(boolean hidden) {
        // Same pattern on bit 0: flag 0b10 with hidden true becomes 0b11.
        flag = (hidden ? (flag |= 0b0001) : (flag &= ~0b0001));
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long writeContent(BinderFile binderFile, DoorsSheet doorsSheet, int row, int col) throws IOException {
        return 0;
    }

}
