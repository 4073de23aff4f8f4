/*
 * Captures a region of a worksheet's cells for undo, with one subclass each for a cell block,
 * whole rows, whole columns and a row-and-column case that stores no cells. Each subclass keeps
 * its bounds and a type code from getType, and fills its arrays through loadCells, either from the
 * constructor when load is true or by a later call. The base bounds span the whole sheet, 65536
 * rows by 16384 columns from zero, and a subclass overrides only the axis it limits. The row and
 * block snapshots trim their arrays to the occupied extent found by maxRow and maxColumn, while
 * clear drops the model and arrays.
 */
package emo.ss1.undo;

import emo.commonkit.number.TextUtil;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;

public abstract class UndoRange {
    /**
     * loadCells reads every cell through this worksheet, so it needs the model that clear sets to
     * null.
     */
    Worksheet model;

    public static class CellRangeSnapshot extends UndoRange {

        CellModel[][] cells;
        /**
         * These are the requested bounds; the captured array can be smaller, since loadCells trims
         * it to the occupied extent.
         */
        int startRow, rowSpan, startColumn, columnSpan;

        /**
         * With load false nothing is captured, and getCells returns null until loadCells runs.
         */
        public CellRangeSnapshot(Worksheet model, int startRow, int startColumn,
                                 int rowSpan, int columnSpan, boolean load) {
            this.model = model;
            this.startRow = startRow;
            this.rowSpan = rowSpan;
            this.startColumn = startColumn;
            this.columnSpan = columnSpan;
            if(load)
                loadCells();
        }

        @Override
        public void clear() {
            super.clear();
            cells = null;
        }

        @Override
        public int getStartColumn() {
            return startColumn;
        }

        @Override
        public int getColumnSpan() {
            return columnSpan;
        }

        @Override
        public CellModel[][] getCells() {
            return cells;
        }

        @Override
        public int getStartRow() {
            return startRow;
        }

        @Override
        public int getRowSpan() {
            return rowSpan;
        }

        @Override
        public int getType() {
            return 20;
        }


        /**
         * A negative answer from either extent query leaves cells null; endCol is passed to maxRow
         * as the column count.
         */
        protected void loadCells() {
            int endCol = maxColumn(startRow, startColumn, rowSpan, columnSpan);
            if (endCol < 0) {
                return;
            }
            int endRow = maxRow(startRow, startColumn, rowSpan, endCol);
            if (endRow < 0)
                return;

            // A zero from either query shrinks the capture to the single cell at startRow and
            // startColumn.
            if (endRow == 0 || endCol == 0) {
                endRow = startRow + 1;
                endCol = startColumn + 1;
            }

            // The ends act as exclusive bounds: with startRow 2, startColumn 3, endRow 5 and
            // endCol 7 the array is 3 by 4 and holds rows 2 to 4 and columns 3 to 6.
            cells = new CellModel[endRow - startRow][endCol - startColumn];

            for (int i = startRow; i < endRow; i++) {
                for (int j = startColumn; j < endCol; j++) {
                    cells[i - startRow][j - startColumn] = model.getCell(i, j);
                }
            }

        }

        /**
         * Walks from the last row and column back to the first, joining each cell's string form;
         * every row is read with the width of row 0.
         */
        public String describeCells() {
            String v = "";
            if (cells == null) {
                v += "NULL ";
            } else {
                for (int i = cells.length - 1; i >= 0; i--) {
                    for (int j = cells[0].length - 1; j >= 0; j--) {
                        v += cells[i][j];
                    }
                }
                v += " ";
            }
            return v;
        }

        @Override
        public String toString() {
            return "Cells[" + startRow + TextUtil.getSeparator() + startColumn + TextUtil.getSeparator()
                    + rowSpan + TextUtil.getSeparator() + columnSpan + "]" + "contents:" + describeCells();
        }
    }

    /**
     * These defaults cover the whole sheet; RowsSnapshot keeps the column defaults, so its capture
     * spans every column.
     */
    public int getStartRow() {
        return 0;
    }


    public int getRowSpan() {
        return 65536;
    }


    public int getStartColumn() {
        return 0;
    }


    public int getColumnSpan() {
        return 16384;
    }


    public static class RowsSnapshot extends UndoRange {

        CellModel[][] cells;

        /**
         * One cell per row, read from column -1.
         */
        CellModel[] headerCells;

        int startRow;

        public int rowCount;

        public RowsSnapshot(Worksheet model, int startRow, int rowCount, boolean load) {
            this.model = model;
            this.startRow = startRow;
            this.rowCount = rowCount;
            if(load)
                this.loadCells();
        }

        @Override
        public void clear() {
            super.clear();
            headerCells = null;
            cells = null;
        }


        @Override
        public CellModel[][] getCells() {
            return cells;
        }


        @Override
        public int getStartRow() {
            return startRow;
        }


        public int getRowSpan() {
            return rowCount;
        }


        public int getType() {
            return 30;
        }


        /**
         * Adding one to maxColumn turns the last occupied column into a count, so a result of -1
         * becomes 0 and falls into the single-cell case below.
         */
        protected void loadCells() {
            int endCol = maxColumn(startRow, getStartColumn(),
                    rowCount, getColumnSpan()) + 1;
            if (endCol < 0)
                return;
            int endRow = maxRow(this.startRow, getStartColumn(), this.rowCount, endCol);
            if (endRow < 0) {
                endRow = 0;
            }
            if(endCol == 0){
                endRow = startRow + 1;
                endCol = 1;
            }

            // Columns start from 0 because this snapshot spans every column.
            cells = new CellModel[endRow - this.startRow][endCol + 0];

            for (int i = this.startRow; i < endRow; i++) {
                for (int j = 0; j < endCol; j++) {
                    CellModel cm = model.getCell(i, j);
                    if (cm != null) {
                        this.cells[i - this.startRow][j] = cm;
                    }
                }
            }
            // The header range is cut at the sheet's maximum row and kept to at least one row:
            // with startRow 4 and rowCount 3, a maximum row of 5 gives one header cell, while 100
            // gives three.
            int end = Math.min(model.getMaxRow(), startRow + rowCount);
            if (end <= startRow) {
                end = startRow + 1;
            }

            headerCells = new CellModel[end - startRow];

            for (int i = this.startRow; i < end; i++) {
				this.headerCells[i - this.startRow] = model.getCell(
                        i, -1);
            }
        }

        public CellModel[] getHeaderCells() {
            return headerCells;
        }

        public String toString() {
            return "Rows[" + startRow + TextUtil.getSeparator() + rowCount + "]\n";

        }

    }


    public static class ColumnsSnapshot extends UndoRange {

        /**
         * One cell per column, read from row -1.
         */
        CellModel[] headerCells;
        CellModel[][] cells;
        int startColumn;
        public int columnCount;

        public ColumnsSnapshot(Worksheet model, int startColumn, int columnCount, boolean load) {
            this.model = model;
            this.startColumn = startColumn;
            this.columnCount = columnCount;
            if(load)
                loadCells();
        }

        @Override
        public void clear() {
            super.clear();
            headerCells = null;
            cells = null;
        }


        public int getStartColumn() {
            return startColumn;
        }

        public int getColumnSpan() {
            return columnCount;
        }

        public CellModel[][] getCells() {
            return cells;
        }


        public int getType() {
            return 10;
        }


        /**
         * The model is cast to Sheet to reach its grid data, so this snapshot needs a Sheet.
         */
        protected void loadCells() {

            emo.ss1.rowview.GridBase sde = ((Sheet) model).getSheetData();
            // Here endRow is the inclusive last row, so rows 0 to endRow are stored; with
            // startColumn 2 and columnCount 3 the array's columns 0 to 2 hold sheet columns 2 to
            // 4.
            int endRow = model.getMaxRow(startColumn, startColumn + columnCount - 1);
            cells = new CellModel[endRow + 1][columnCount];

            for (int i = 0; i <= endRow; i++) {
                for (int j = startColumn; j <= startColumn + columnCount - 1; j++) {
                    // the sheet data is addressed with one-based row and column numbers
                    cells[i][j - startColumn] = (CellModel) sde.getCellAt(i + 1, j + 1);


                }
            }

            headerCells = new CellModel[columnCount];

            for (int j = startColumn; j <= startColumn + columnCount - 1; j++) {
                headerCells[j - startColumn] = model.getCell(
                        -1, j);
            }

        }

        public CellModel[] getHeaderCells() {
            return headerCells;
        }

        public String toString() {
            return "Columns[" + startColumn + TextUtil.getSeparator() + columnCount + "]\n";
        }
    }


    /**
     * loadCells stores nothing, so getCells returns null whether or not load is set.
     */
    public static class RowColumnSnapshot extends UndoRange {
        private CellModel[][] cells;

        public RowColumnSnapshot(Worksheet model, boolean load) {
            this.model = model;
            model.getAttrIndex();
            if(load)
                loadCells();
        }

        @Override
        public void clear() {
            super.clear();
            cells = null;
        }


        public CellModel[][] getCells() {
            return cells;
        }


        public int getType() {
            return 50;
        }


        protected void loadCells() {

        }

        @Override
        public String toString() {
            return "RowColumn";
        }

    }

    /**
     * Each subclass calls this first and then drops its own arrays.
     */
    public void clear() {
        model = null;
    }

    public abstract CellModel[][] getCells();

    public abstract int getType();

    /**
     * Converts start and count into inclusive last indexes, so startRow 2 with rowCount 3 asks
     * about rows 2 to 4.
     */
    protected int maxColumn(int startRow, int startColumn, int rowCount, int colCount) {
        return model.getMaxColumn(startRow, startColumn, startRow + rowCount - 1,
                startColumn + colCount - 1);
    }

    protected int maxRow(int startRow, int startColumn, int rowCount, int colCount) {
        return model.getMaxRow(startRow, startColumn, startRow + rowCount - 1,
                startColumn + colCount - 1);
    }

    public Worksheet getModel() {
        return model;
    }
}
