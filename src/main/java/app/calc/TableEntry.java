package app.calc;

import emo.ss.calc.recalc.RecalcListener;

/**
 * A data table (what-if table) of a sheet: its cells, the one or two input cells the table's
 * formula is rerun with (refRow/refCol and ref2Row/ref2Col, -1 for none), the table type and the
 * book and sheet it is on. dirty marks a table to be calculated again; listed marks one already in
 * the dependency tracker's list of dirty tables.
 */
public class TableEntry implements RecalcListener, Cloneable {
    public int startRow;
    public int startColumn;
    public int endRow;
    public int endColumn;
    public int refRow = -1;
    public int refCol = -1;
    public int ref2Row = -1;
    public int ref2Col = -1;
    public int type;
    public int sheetID;
    public String bookName;
    public boolean dirty;
    public boolean listed;

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public int getRefRow() {
        return refRow;
    }

    public void setRefRow(int refRow) {
        this.refRow = refRow;
    }

    public int getRefCol() {
        return refCol;
    }

    public void setRefCol(int refCol) {
        this.refCol = refCol;
    }

    public int getRef2Row() {
        return ref2Row;
    }

    public void setRef2Row(int ref2Row) {
        this.ref2Row = ref2Row;
    }

    public int getRef2Col() {
        return ref2Col;
    }

    public void setRef2Col(int ref2Col) {
        this.ref2Col = ref2Col;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSheetID() {
        return sheetID;
    }

    public void setSheetID(int sheetID) {
        this.sheetID = sheetID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    @Override
    public Object clone() {
        try {
            TableEntry copy = (TableEntry) super.clone();
            copy.listed = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
