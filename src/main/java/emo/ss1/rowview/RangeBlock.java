/*
 * Holds the bounds of a rectangular range, fixed at construction, together with a cell array, an
 * index array and row and column offsets that callers attach later. clear drops the two arrays but
 * keeps the bounds and offsets.
 */
package emo.ss1.rowview;

public class RangeBlock {

    /**
     * The bounds have no setters, so a block always describes the range it was built for.
     */
    private int firstRow, firstCol, lastRow, lastCol;

    private int[] indexes;

    private Object[][] cells;

    private int rowOffset, colOffset;

    public RangeBlock(int firstRow, int firstCol, int lastRow, int lastCol) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    public void clear() {
        indexes = null;
        cells = null;
    }

    public int getColOffset() {
        return colOffset;
    }

    public Object[][] getCells() {
        return cells;
    }

    public int getLastCol() {
        return lastCol;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public void setCells(Object[][] cells) {
        this.cells = cells;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setOffsets(int rowOffset, int colOffset) {
        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
    }

}
