/*
 * Walks the values of a single cell or rectangular range reference for formula evaluation, one
 * value per call, and also offers random access through loadCell and getElement. It works in one
 * of two modes. In live mode it reads Worksheet objects held in sheets, which is either the active
 * sheet or a span of sheets from a referenced book; it can skip hidden rows on filtered sheets,
 * skip formula cells accepted by usesSpecialFunction, and limit itself to each sheet's data
 * extent. In table mode it reads row-major arrays fetched once through getReferData. Call start
 * first, then read getCurrentValue and call next until it returns false; reset releases the held
 * references.
 */
package app.calc.function;

import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.ElementAccess;
import emo.ss.calc.parser.token.RangeToken;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CalcServices;
import emo.ss.filter.FormulaUtil;
import emo.ss1.data.Formula;

import java.util.ArrayList;

public class CellRangeIterator implements ElementAccess {
    /**
     * Range bounds in absolute sheet coordinates; endRow and endCol may shrink below the token's
     * bounds when the data extent is used, per sheet and, for endCol, per row.
     */
    private int startRow, startCol, endRow, endCol;

    /**
     * The token's original end row and column, kept as caps so that bounds recomputed from each
     * sheet's data extent never exceed the requested range.
     */
    private int maxEndRow, maxEndCol;

    /**
     * Result of FormulaEvaluator.hasFilter for the current sheet, recomputed on each sheet switch.
     */
    private boolean sheetFlag;

    /**
     * Current absolute position; getRowIndex and getColumnIndex report it relative to the start.
     */
    private int row, col;

    private int sheetIndex;

    private Worksheet sheet;

    /**
     * Next slot to read in the current flattened table; it moves in row-major order in step with
     * row and col and restarts at 0 for each table.
     */
    private int valueIndex;
    private Object currentValue;

    /**
     * Set only on the live path. When skipFormulas is true, formula cells that usesSpecialFunction
     * accepts are stepped over, and hidden rows are skipped on filtered sheets or when
     * includeEmpty, which holds the ignoreFilters argument, is set.
     */
    private boolean skipFormulas;
    private boolean includeEmpty;
    private boolean useDataRange;
    private boolean skipHiddenRows;
    /**
     * Set when the reference could not be resolved; next then returns false at once and loadCell
     * yields errorType13.
     */
    private boolean noData;
    /**
     * True when cells are read from the Worksheet objects in sheets, which may hold several sheets
     * of a referenced book; false when values come from dataTable.
     */
    private boolean singleSheet;
    private FormulaCalculator context;
    /**
     * One row-major array per referenced sheet, each covering startRow..endRow by
     * startCol..endCol; a null entry marks a sheet without data.
     */
    private Object[][] dataTable;
    private int rowCount;
    private ArrayList<Worksheet> sheets = new ArrayList<>(3);

    /**
     * Table-mode step: moves one column right, wraps to startCol on the next row once past endCol,
     * and moves to the next table once past endRow. It returns false after the last table, so a
     * 2-by-3 range reads slots 0 to 5 of each table.
     */
    private boolean advanceCell() {
        col++;
        if (col > endCol) {
            row++;
            if (row > endRow) {
                sheetIndex++;
                if (sheetIndex == dataTable.length)
                    return false;
                row = startRow;
                valueIndex = 0;
            }
            col = startCol;
        }
        return loadFromTable();
    }

    /**
     * Live-mode step; advanceSheet does the wrap to the next row or sheet once col passes endCol.
     */
    private boolean advanceSingleSheet() {
        col++;
        return advanceSheet();
    }

    /**
     * startIteration must run again before this iterator is reused.
     */
    public void reset() {
        sheet = null;
        context = null;
        sheets.clear();
        dataTable = null;
    }

    public int getColumnIndex() {
        return col - startCol;
    }

    public int getRowIndex() {
        return row - startRow;
    }

    /**
     * Reads the slot at valueIndex and moves past it; a null table for the current sheet sets
     * errorType13 and returns false.
     */
    public boolean loadFromTable() {
        if (dataTable[sheetIndex] == null) {
            currentValue = FormulaUtil.errorType13;
            return false;
        }
        currentValue = this.dataTable[sheetIndex][valueIndex];
        valueIndex++;
        return true;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * Moves from (row, col) to the next cell to return in live mode and leaves its value in
     * currentValue; it returns false once the last sheet is used up. A col past endCol requests
     * the next row.
     */
    public boolean advanceSheet() {
        while (true) {
            if (col > endCol) {
                // Move to the next usable row, switching to the next sheet when the rows run out.
                while (true) {
                    row++;
                    // With the data extent in use, jumps to the next row that holds data; a
                    // negative answer means none is left and is forced past endRow so the sheet
                    // switch follows.
                    if (useDataRange && row <= endRow) {
                        row = sheet.getExactDataNextRow(row);
                        if (row < 0)
                            row = endRow + 1;
                    }
                    if (row > endRow) {
                        sheetIndex++;
                        if (sheetIndex == sheets.size())
                            return false;
                        sheet = sheets.get(sheetIndex);
                        sheetFlag = FormulaEvaluator.hasFilter(sheet);
                        skipHiddenRows = (skipFormulas && (sheetFlag || includeEmpty));
                        // The new sheet's endRow is capped both by the requested range and by that
                        // sheet's data extent.
                        if (useDataRange)
                            endRow = Math.min(maxEndRow, sheet.getMaxDataRow() - 1);
                        row = startRow;
                    }
                    // The column limit comes from this row's data extent, still capped by
                    // maxEndCol.
                    if (useDataRange)
                        endCol = Math.min(maxEndCol, sheet.getMaxDataCol(row) - 1);
                    if (skipHiddenRows && sheet.isRowHide(row))
                        continue;
                    if (!useDataRange) {
                        col = startCol;
                        break;
                    }
                    // Starts at the first data column at or after startCol; a negative or
                    // out-of-range result means the row has nothing in range, so the loop tries
                    // the next row.
                    col = sheet.getNextCol(row, startCol);
                    if (col >= 0 && col <= endCol)
                        break;
                }
            }
            currentValue = sheet.getCellValue(row, col);
            // Stops unless formula skipping is on and this cell holds a Formula that
            // usesSpecialFunction accepts; otherwise the next column is tried, wrapping through
            // the row loop when needed.
            if (!skipFormulas || !(currentValue instanceof Formula) || !app.calc.function.FormulaUtil.usesSpecialFunction((Formula) currentValue, sheet))
                break;
            col++;
        }
        currentValue = sheet.getValueForFormula(currentValue, context);
        // When the engine status is 1024 and the result is a null error, each formula in the whole
        // range on this sheet with flag 1024 set is moved to the head of the recalculation order;
        // the value is still returned.
        if (context.status == 1024 && FormulaUtil.isNullError(currentValue))
            for (int colIndex = startCol; colIndex <= endCol; colIndex++) {
                for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
                    Object refValue = sheet.getCellValue(rowIndex, colIndex);
                    if (refValue instanceof Formula) {
                        Formula formula = (Formula) refValue;
                        if (formula.getFlag(1024))
                            context.recalcContext.moveFormulaToHead(formula);
                    }
                }
            }
        return true;
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object getElement(int arrayRow, int arrayCol) {
        loadCell(arrayRow, arrayCol);
        return getCurrentValue();
    }

    public int getSize() {
        return singleSheet ? this.sheets.size() : this.dataTable.length;
    }

    /**
     * Random access by offsets relative to the range start, without moving the iteration position.
     * Live mode reads only the current sheet, and positions at or beyond row 65535 or column 16383
     * give false.
     */
    public boolean loadCell(int r, int c) {
        if (singleSheet) {
            r += startRow;
            c += startCol;
            if (r >= 65535 || c >= 16383)
                return false;
            currentValue = sheet.getCellValueForFormula(r, c, context);
            return true;
        }
        if (noData) {
            currentValue = FormulaUtil.errorType13;
            return true;
        }
        Object[] elements = dataTable[sheetIndex];
        if (elements == null) {
            currentValue = FormulaUtil.errorType13;
            return false;
        }
        // Tables are row-major and begin at the range origin: with startCol 1 and endCol 3 the
        // width is 3, so r=2, c=1 reads slot 7.
        int offset = r * (endCol - startCol + 1) + c;
        if (offset >= elements.length)
            return false;
        currentValue = elements[offset];
        return true;
    }

    /**
     * Returns whether a first value was loaded, except that an unresolved sheet span returns true
     * with noData set.
     */
    public boolean start(Worksheet activeSheet, CToken token, boolean skipFormulas, boolean useDataRange) {
        return startIteration(activeSheet, token, skipFormulas, false, useDataRange);
    }

    /**
     * Sets the bounds from the token, picks live or table mode and loads the first value. The
     * token must be a CellToken or else a RangeToken, because it is cast to one of them.
     */
    boolean startIteration(Worksheet activeSheet, CToken token, boolean skipFormulas, boolean ignoreFilters, boolean useDataRange) {
        int sheetIndex;
        context = CalcServices.getCalcEngine();
        if (token instanceof CellToken) {
            CellToken cellToken = (CellToken) token;
            maxEndRow = endRow = startRow = cellToken.row;
            maxEndCol = endCol = startCol = cellToken.col;
        } else {
            RangeToken rangeToken = (RangeToken) token;
            maxEndRow = endRow = rangeToken.endRow;
            maxEndCol = endCol = rangeToken.endCol;
            startRow = rangeToken.startRow;
            startCol = rangeToken.startCol;
        }
        noData = false;
        sheets.clear();
        boolean _3d = (token instanceof ACellToken || token instanceof ARangeToken);
        // A 3-D token with a non-negative tableIndex resolves through a book reference; any other
        // token iterates the active sheet.
        if (_3d && (sheetIndex = (token instanceof ACellToken) ? ((ACellToken) token).tableIndex : ((ARangeToken) token).tableIndex) >= 0) {
            singleSheet = false;
            Object[] reference = activeSheet.getBook().getReference(sheetIndex);
            int maxDataRow = -1;
            // With a loaded book, the sheets between the index pair in reference[1] are collected
            // inclusively for live reading; -1 at either end gives no data.
            if (reference != null && reference[0] != null) {
                SpreadsheetBook book = (WorkBook) reference[0];
                int[] sheetIndices = (int[]) reference[1];
                int firstSheet = sheetIndices[0];
                int lastSheet = sheetIndices[1];
                if (firstSheet == -1 || lastSheet == -1) {
                    currentValue = FormulaUtil.errorType13;
                    this.noData = true;
                    return true;
                }
                singleSheet = true;
                for (; firstSheet <= lastSheet; firstSheet++) {
                    Worksheet ws = book.getSheetFromIndex((byte) 0, firstSheet);
                    sheets.add(ws);
                }
            }
            if (!singleSheet) {
                if (reference != null && reference[1] != null) {
                    int[] sheetIndices = (int[]) reference[1];
                    maxDataRow = activeSheet.getBook().getRefSheetMaxDataRow(sheetIndex, sheetIndices[0]);
                }
                // Rows are limited to the referenced data extent: startRow 5, endRow 100 and
                // maxDataRow 20 give i=20 and rowCount 16. Without reference[1], maxDataRow stays
                // -1, so rowCount is 0 and no table is fetched.
                int i = Math.min(this.endRow, maxDataRow);
                if (useDataRange) {
                    this.endRow = i;
                }
                if (this.startRow > i) {
                    this.rowCount = 0;
                } else {
                    this.rowCount = i - this.startRow + 1;
                }
                dataTable = null;
                if (this.rowCount != 0) {
                    this.dataTable = activeSheet.getBook().getReferData(sheetIndex, this.startRow, this.startCol, this.endRow, this.endCol);
                }
                if (this.dataTable == null) {
                    currentValue = FormulaUtil.errorType13;
                    this.noData = true;
                    return false;
                }
            }
        } else {
            singleSheet = true;
            sheets.add(activeSheet);
        }
        this.sheetIndex = 0;
        this.valueIndex = 0;
        row = startRow;
        col = startCol;
        if (singleSheet) {
            sheet = sheets.get(0);
            // Only range tokens are trimmed to the sheet's data extent; a range lying wholly
            // outside it returns false.
            if (useDataRange && token instanceof RangeToken) {
                this.endRow = Math.min(this.endRow, sheet.getMaxDataRow());
                this.endCol = Math.min(this.endCol, sheet.getMaxDataColumn());
                if (this.startRow > this.endRow || this.startCol > this.endCol)
                    return false;
            }
            this.rowCount = this.endRow - this.startRow + 1;
            this.skipHiddenRows = false;
            // Hidden rows are skipped only when formula skipping is on, and then when the sheet
            // has a filter or ignoreFilters is set; sheetFlag is updated only in this case.
            if (skipFormulas)
                this.skipHiddenRows = (this.sheetFlag = FormulaEvaluator.hasFilter(this.sheet)) || ignoreFilters;
            this.skipFormulas = skipFormulas;
            this.includeEmpty = ignoreFilters;
            this.useDataRange = useDataRange;
            // Position before the first cell so that advanceSheet() lands on it.
            this.row--;
            this.col = this.endCol + 1;
            return advanceSheet();
        }
        // Table mode reads slot 0 at once, which leaves valueIndex at 1 for the next advanceCell.
        return loadFromTable();
    }

    public boolean isNoData() {
        return this.noData;
    }

    public boolean next() {
        if (this.noData)
            return false;
        return singleSheet ? advanceSingleSheet() : advanceCell();
    }
}
