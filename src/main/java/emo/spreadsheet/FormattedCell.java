/*
 * A cell that pairs a value with an index into the book's shared attribute library. Its set
 * methods never mutate: when the value or index differs they return a new cell from CellFactory,
 * otherwise this cell, so callers must keep the returned result. Cloning into another book copies
 * the attribute into the destination library and re-indexes it. Serialization appends the
 * attribute's library bytes after the base cell bytes. Setting an extended attribute turns the
 * cell into an ExtendedCell.
 */
package emo.spreadsheet;

import emo.commonkit.CellFactory;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;

/**
 * Cell with specific attribute,style and so on
 */
public class FormattedCell extends Cell {

    int attrIndex;

    public FormattedCell() {
        super(null);
    }

    public FormattedCell(int attr, boolean dummy) {
        attrIndex = attr;
    }

    public FormattedCell(Object v) {
        super(v);
    }

    public FormattedCell(Object v, int index) {
        super();
        value = v;
        attrIndex = index;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int srcIndex, DoorsSheet destSheet, int destIndex, int recordEndPos) {
        return clone(srcSheet, srcIndex, destSheet, destIndex, recordEndPos, false);
    }

    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int srcIndex, DoorsSheet destSheet, int dRecordIndex, int recordEndPos, boolean copy) {
        // The base clone copies the cell state; only the attribute index is adjusted below.
        Cell fc = (Cell) super.clone(srcSheet, srcIndex, destSheet,
                dRecordIndex, recordEndPos, copy);
        SpreadsheetBook srcBook = srcSheet.getParent().getBook();
        SpreadsheetBook destBook = destSheet.getParent().getBook();
        int newPicIndex = attrIndex;
        // a different book has its own attribute library, so the attribute is carried over
        if (srcBook != destBook) {
            int type = SharedAttrLib.copyAttr(srcBook.getSharedAttrLib(),
                    destBook.getSharedAttrLib(), 268435484, attrIndex, 0);
            // The source key is imported into the destination set, giving the index that is valid
            // in the destination book.
            newPicIndex = destBook.getLibSet().importAttr(type, srcBook.getLibSet().getAttrKey(attrIndex));
        }
        // setAttrIndex may return a different cell object than fc, and that result is what the
        // caller receives.
        return (DoorsAttribute) fc.setAttrIndex(newPicIndex);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public CellModel cloneAttribute() {
        // The copy keeps only the attribute index and has a null value.
        return CellFactory.createCell(null, attrIndex);
    }

    @Override
    public CellModel delExtAttrValue(int i) {
        // There are no extended attributes to delete, so the same cell is returned.
        return this;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public boolean equals(Object obj) {
        // Two cells are equal only when the base cell state and the attribute index both match.
        return super.equals(obj) && attrIndex == ((FormattedCell) obj).attrIndex;
    }

    @Override
    public int getAttrIndex() {
        return attrIndex;
    }

    @Override
    public int getAttrType() {
        return 268435484;
    }

    @Override
    public byte[] getBytes(DoorsSheet dbs, int index) {
        // The result is the base cell bytes followed by the attribute bytes from the sheet
        // parent's shared library. Either part is skipped when it is null.
        byte[] b = super.getBytes(dbs, index);
        GrowableBytes gb = new GrowableBytes();
        if (b != null) {
            gb.appendBytes(b);
        }
        SharedAttrLib lib = dbs.getParent().getSharedAttrLib();
        b = lib.getAttrBytes(268435484, attrIndex, false, index);

        if (b != null) {
            gb.appendBytes(b);
        }
        return gb.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 2822144;
    }

    @Override
    public int getExtAttrValue(int attrType) {
        // Returns Integer.MAX_VALUE for every type, because this cell holds no extended
        // attributes.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getInternalType() {
        // A Long whose value fits in an int gets a different code from a wider Long. For example,
        // 5L gives 38916 and 5000000000L gives 38914. Any other value type falls back to the same
        // code that getDoorsObjectType returns.
        Object value = getCellValue();
        if (value instanceof Long) {
            Long l = (Long) value;
            if (l.longValue() == l.intValue()) {
                return 38916;
            } else {
                return 38914;
            }
        } else if (value instanceof Double) {
            return 38918;
        } else if (value instanceof SheetFormula) {
            return 38920;
        } else if (value instanceof String) {
            return 38925;
        } else {
            return 2822144;
        }
    }

    @Override
    public int getSharedAttrIndex() {
        return attrIndex;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isBlank() {
        // Blank allows any index of 0 or below, but isEmpty requires exactly -1. So a cell with no
        // value and index 0 is blank but not empty.
        return super.isBlank() && attrIndex < 1;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && attrIndex == -1;
    }

    @Override
    public CellModel setAttrIndex(int i) {
        // A changed index produces a replacement cell, and this cell is left unchanged.
        if (i != attrIndex) {
            return CellFactory.createCell(value, i);
        }
        return this;
    }

    @Override
    public CellModel setCell(Object v, int i) {
        // Values are compared by reference, so an equal but distinct object still produces a new
        // cell.
        if (v != getCellValue() || i != attrIndex) {
            return CellFactory.createCell(v, i);
        }
        return this;
    }

    @Override
    public CellModel setCellValue(Object v) {
        if (v != getCellValue()) {
            return CellFactory.createCell(v, attrIndex);
        }
        return this;
    }

    @Override
    public CellModel setExtAttrValue(int attrType, int value) {
        // This cell type cannot hold extended attributes, so an ExtendedCell with the same value
        // and index is built to apply the attribute.
        return (new ExtendedCell(getCellValue(), attrIndex)).setExtAttrValue(attrType, value);
    }

    @Override
    public String toString() {
        return super.toString() + ",attribute index:" + attrIndex;
    }

}
