package app.autosave;

import emo.interfaces.ss.CellModel;

/**
 * A cell of a worksheet as the binder stores it. Rows and columns are 1-based: the cell at
 * (rowIndex, startColumn) of the sheet sheetIndex. For a merged area recordType is its last row
 * and endColumn its last column; for a cell that repeats the one to its left endColumn is that
 * column, and for one that repeats the cell above recordType is that row.
 */
public class CellRecord {

    public int sheetIndex;
    public int rowIndex;
    public int startColumn;
    public int endColumn;
    public int recordType;
    public CellModel cell;

    /**
     * A whole cell record (rows and columns 1-based).
     */
    public void init(int sheetIndex, int row, int col, CellModel cell) {
        this.sheetIndex = sheetIndex;
        this.rowIndex = row;
        this.startColumn = col;
        this.endColumn = col;
        this.recordType = row;
        this.cell = cell;
    }
}
