/*
 * Builds a card view over the active sheet. Construction captures the active table and cell, picks
 * a header row and a data range from the used cells, trims trailing blanks, applies any
 * auto-filter, and then lists the visible rows and columns inside that range. Callers read cells
 * and headers through those lists, write text back with setCellValue, and move the sheet selection
 * with goToCell. initMinMaxRowCol must run before filterHideRowCols, because the latter reads the
 * eTable and dataRange that the former sets. isEdited records that a write happened, and
 * exitCardView checks it.
 */
package com.syrotro.cardview;

import doc.model.api.Element2;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.FilterState;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.TrackOperate;
import emo.ss.model.funcs.CellValidation;
import emo.ss1.data.Formula;

import java.util.ArrayList;
import java.util.List;

public class CardViewManager {
    /**
     * Row whose cells give the column titles in getHeaderValue.
     */
    private int headerRow;
    /**
     * Active cell at construction; fixDataRange uses it to recentre the range on the active cell
     * when that cell lies far beyond the data.
     */
    private int activeRow;
    private int activeCol;
    private BasicRange dataRange;
    /**
     * Indexes of the rows of dataRange that are not hidden, in ascending order.
     */
    private List<Integer> dataRowList;
    private List<Integer> dataColList;
    private boolean isEdited;
    /**
     * Set by initMinMaxRowCol. Every read goes through its active sheet at call time.
     */
    private SheetView eTable;

    public CardViewManager() {
        initMinMaxRowCol();
        filterHideRowCols();
    }

    /**
     * Fills dataRowList and dataColList with the indexes of the rows and columns of dataRange that
     * are not hidden.
     */
    private void filterHideRowCols() {
        dataRowList = new ArrayList<>();
        Worksheet sheet = eTable.getActiveSheet();
        int r1 = dataRange.getStartRow();
        int r2 = dataRange.getEndRow();
        for (int i = r1; i <= r2; i++) {
            if (!sheet.isRowHide(i)) {
                dataRowList.add(i);
            }
        }

        // If every row is hidden, the list instead takes the next 20 visible rows after the range
        // end, each lookup starting from the last row found, so the row list always gets 20
        // entries in that case.
        if (dataRowList.isEmpty()) {
            for (int i = 0; i < 20; i++) {
                int r = sheet.getViewNextRow(r2);
                r2 = r;
                dataRowList.add(r);
            }
        }

        dataColList = new ArrayList<>();
        // r1 and r2 are reused here as column bounds. There is no fallback for columns, so this
        // list can be empty.
        r1 = dataRange.getStartColumn();
        r2 = dataRange.getEndColumn();
        for (int i = r1; i <= r2; i++) {
            if (!sheet.isColumnHide(i)) {
                dataColList.add(i);
            }
        }
    }

    /**
     * Works on {row, col} pairs and changes both arrays in place. It trims the end row and end
     * column back past trailing blanks, and it can move the range to surround the active cell when
     * that cell is far beyond the data.
     */
    private void fixDataRange(int[] startRowCol, int[] endRowCol) {
        int startRow = startRowCol[0], endRow = endRowCol[0];
        int startCol = startRowCol[1], endCol = endRowCol[1];
        Object val = null;
        int nblank = 0;

        int dataEndRow = endRow;

        // A row is blank when the inner scan finds no non-null cell, because val is then still
        // null. Once more than 20 rows in a row are blank, the scan stops. Example: data in rows 2
        // to 5 and nothing below gives dataEndRow 5, and the scan stops at row 26.
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                val = eTable.getActiveSheet().getCellValue(r, c);
                if (val != null) {
                    break;
                }
            }
            if (val == null) {
                nblank++;
                if (nblank > 20) {
                    break;
                }
            } else {
                nblank = 0;
                dataEndRow = r;
            }
        }

        int dataEndCol = endCol;

        nblank = 0;
        val = null;
        for (int c = startCol; c <= endCol; c++) {
            // Starts at startRow - 1, the header row, because the caller moved startRow one row
            // below it. The scan runs only down to the trimmed dataEndRow.
            for (int r = startRow - 1; r <= dataEndRow; r++) {
                val = eTable.getActiveSheet().getCellValue(r, c);
                if (val != null) {
                    break;
                }
            }
            if (val == null) {
                nblank++;
                if (nblank > 20) {
                    break;
                }
            } else {
                nblank = 0;
                dataEndCol = c;
            }
        }


        endRowCol[0] = dataEndRow;
        endRowCol[1] = dataEndCol;

        // 固定可视范围
        if (dataEndRow < endRow) {
            // If the active row is more than 20 rows below the data and still before the original
            // end, the 20 rows above it are checked. When all of them are blank, the range becomes
            // activeRow - 10 to activeRow + 10. Example: dataEndRow 5, endRow 500 and activeRow
            // 300 give rows 290 to 310.
            if (activeRow - 20 > dataEndRow && activeRow < endRow) {
                val = null;
                for (int r = activeRow - 20; r < activeRow; r++) {
                    for (int c = startCol; c <= endCol; c++) {
                        val = eTable.getActiveSheet().getCellValue(r, c);
                        if (val != null) {
                            break;
                        }
                    }
                    if (val != null) {
                        break;
                    }
                }

                if (val == null) {
                    startRowCol[0] = activeRow - 10;
                    endRowCol[0] = activeRow + 10;
                }
            }
        }

        // Same rule for columns: the 20 columns left of the active one are checked across the
        // untrimmed rows, and if they are all blank the range becomes activeCol - 10 to activeCol
        // + 10.
        if (dataEndCol < endCol) {
            if (activeCol - 20 > dataEndCol && activeCol < endCol) {
                val = null;
                for (int c = activeCol - 20; c < activeCol; c++) {
                    for (int r = startRow; r <= endRow; r++) {
                        val = eTable.getActiveSheet().getCellValue(r, c);
                        if (val != null) {
                            break;
                        }
                    }
                    if (val != null) {
                        break;
                    }
                }
                if (val == null) {
                    startRowCol[1] = activeCol - 10;
                    endRowCol[1] = activeCol + 10;
                }
            }
        }
    }

    /**
     * Returns the auto-filter's area from its row to its end row and across its column span, or
     * null when the sheet has no auto-filter. initMinMaxRowCol treats the start row as the header.
     */
    private BasicRange getFilterDataRange() {
        FilterState filterState = eTable.getActiveSheet().getAutoFilterData();
        if (filterState != null) {
            int row = filterState.getRow();
            int startCol = filterState.getStartCol();
            int endCol = filterState.getEndCol();
            int endRow = filterState.getEndRow();
            return new BasicRange(row, startCol, endRow, endCol);
        }

        return null;
    }

    /**
     * Turns a raw cell value into display text. Numbers use the General format with the active
     * book's font and unit setting, rich-text elements give their plain text, and null gives an
     * empty string. Without an active table, numbers fall back to toString.
     */
    public static String getStringCellValue(Object val) {
        String strVal = null;
        if (val instanceof Number) {
            SheetView eTable = MainApp.getInstance().getActiveTable();
            if (eTable != null) {
                // 数值类型: 0 整数, 1 小数, 3 其他
                int kind = 3;
                // Example: the Long 42 is formatted with kind 0, any Double with kind 1, and an
                // Integer or other Number keeps kind 3.
                if (val instanceof Long) {
                    kind = 0;
                } else if (val instanceof Double) {
                    kind = 1;
                }

                SpreadsheetBook doc = eTable.getModel();
                boolean b = SheetOptions.isDoorsUnitSet(doc.getParent());
                strVal = NumberFormatter.formatValue(kind, val, 0, "General", NumberFormatUtil.getFont(doc.getSheet(), null), NumberFormatUtil.getFormatOptions(null), 5000, b).getText();
            } else {
                strVal = val.toString();
            }
        } else if (val instanceof Element2) {
            strVal = SheetUtils.getPlainText((Element2) val);
        } else {
            strVal = val == null ? "" : val.toString();
        }

        return strVal;
    }

    /**
     * Captures the active table and cell, then derives headerRow and dataRange. Every path leaves
     * dataRange non-null.
     */
    private void initMinMaxRowCol() {
        eTable = MainApp.getInstance().getActiveTable();
        activeRow = eTable.getActiveRow();
        activeCol = eTable.getActiveColumn();

        int[] e = eTable.getActiveSheet().getMaxCellValueRowCol();
        int[] s = eTable.getActiveSheet().getMinCellValueRowCol();
        // With a used area, its first row becomes the header row, and the data starts one row
        // below it.
        if (e != null && s != null) {
            headerRow = s[0];

            // s is shifted before fixDataRange, so that method's column scan at startRow - 1
            // covers the header row.
            s[0]++;

            // 过滤数据范围
            BasicRange filterRange = getFilterDataRange();

            fixDataRange(s, e);

            dataRange = new BasicRange(s[0], s[1], e[0], e[1]);

            // An auto-filter always overrides the header row. If the filter overlaps the trimmed
            // range, the data keeps the trimmed ends, and its columns are then narrowed to the
            // first and last header cells that have a value. Otherwise the filter's own area below
            // its row is used.
            if (filterRange != null) {
                headerRow = filterRange.getStartRow();
                if (filterRange.intersects(dataRange)) {
                    dataRange = new BasicRange(headerRow + 1, s[1], e[0], e[1]);

                    for (int column = dataRange.getStartColumn(); column <= dataRange.getEndColumn(); column++) {
                        Object val = eTable.getActiveSheet().getCellValue(headerRow, column);
                        if (val != null) {
                            dataRange.setStartColumn(column);
                            break;
                        }
                    }

                    for (int column = dataRange.getEndColumn(); column >= dataRange.getStartColumn(); column--) {
                        Object val = eTable.getActiveSheet().getCellValue(headerRow, column);
                        if (val != null) {
                            dataRange.setEndColumn(column);
                            break;
                        }
                    }
                } else {
                    dataRange = new BasicRange(filterRange.getStartRow() + 1, filterRange.getStartColumn(), filterRange.getEndRow(), filterRange.getEndColumn());
                }
            }
        } else {
            // An empty sheet falls back to a block of 20 rows by 6 columns starting at the
            // top-left cell, with row 0 serving as both the header row and the first data row.
            headerRow = 0;
            dataRange = new BasicRange(headerRow, 0, headerRow + 19, 5);
        }

        // Happens when only the header row has values: for a header at row 3, s[0] is 4 and e[0]
        // is 3. The range is then widened to 20 rows and to at least 6 columns.
        if (dataRange.getStartRow() > dataRange.getEndRow()) {
            dataRange.setEndRow(dataRange.getStartRow() + 19);
            if (dataRange.getEndColumn() - dataRange.getStartColumn() < 5) {
                dataRange.setEndColumn(dataRange.getStartColumn() + 5);
            }
        }

        // If the header cell at the first data column is merged across at least the full data
        // width, the data starts one row below that merge's end row.
        BasicRange mergeRange = eTable.getActiveSheet().getMergeCell(headerRow, dataRange.getStartColumn());
        if (mergeRange != null) {
            if (mergeRange.getEndColumn() >= dataRange.getEndColumn()) {
                int startRow = mergeRange.getEndRow();
                dataRange.setStartRow(startRow + 1);
            }
        }
    }

    /**
     * Writes the link back onto the one cell and records it as an undoable edit labelled "insert
     * hyperlink".
     */
    private void setHyperLink(int row, int col, HyperLink hlk) {
        SpreadsheetBook book = (SpreadsheetBook) eTable.getPivotValue(23, null);
        Worksheet sheet = book.getSheet();
        boolean b = book.getResetFlag();
        // The book's reset flag is cleared for the edit, and the finally block restores it even if
        // recording throws.
        book.resetFlag(false);
        try {
            UndoHelper.recordEdit(sheet.setRangeHyperlink(row, col, row, col, hlk), book, "插入超链接");
        } finally {
            book.resetFlag(b);
        }
        MainApp.getInstance().updateUndo(true);
    }

    /**
     * Acts only when a write happened and the view is read-only. In that case it passes action
     * code 729 to the application.
     */
    public void exitCardView() {
        if (isEdited) {
            boolean readOnly = MainApp.getInstance().isReadOnlyView();
            if (readOnly) {
                YozoApplication.getInstance().performActionFromApplication(729, null);
            }
        }

    }

    public int getActiveRow() {
        return activeRow;
    }

    /**
     * Reads a merged cell through its top-left cell, so every cell of a merge returns the same
     * value.
     */
    public CardViewCellValue getCellValue(int row, int col) {
        BasicRange mergeRange = SheetLayoutUtil.findMergedRange(eTable.getActiveSheet(), row, col);
        if (mergeRange != null) {
            row = mergeRange.getStartRow();
            col = mergeRange.getStartColumn();
        }

        Object cellValue = eTable.getActiveSheet().getCellValue(row, col);
        String cellValueStr = getStringCellValue(cellValue);
        boolean hasValidation = CellValidation.hasValidationAt(eTable.getActiveSheet(), row, col);
        boolean isFormula = cellValue instanceof Formula;
        // Reflects whether the whole sheet is protected, not this cell alone.
        boolean isProtected = eTable.getActiveSheet().isProtected();
        CardViewCellValue cellValue_ = new CardViewCellValue();
        cellValue_.setCellValue(cellValue);
        cellValue_.setCellValueStr(cellValueStr);
        cellValue_.setHasValidation(hasValidation);
        cellValue_.setFormula(isFormula);
        cellValue_.setProtected(isProtected);
        cellValue_.setMergeCellRange(mergeRange);
        return cellValue_;
    }

    public List<Integer> getDataColList() {
        return dataColList;
    }

    public List<Integer> getDataRowList() {
        return dataRowList;
    }

    /**
     * Builds one label per visible column, in dataColList order. A merged header cell takes the
     * text of its top-left cell.
     */
    public String[] getHeaderValue() {
        String[] header = new String[dataColList.size()];
        int index = 0;
        for (int c : dataColList) {
            BasicRange mergeRange = SheetLayoutUtil.findMergedRange(eTable.getActiveSheet(), headerRow, c);
            Object headerVal = null;
            if (mergeRange != null) {
                headerVal = eTable.getActiveSheet().getCellValue(mergeRange.getStartRow(), mergeRange.getStartColumn());
            } else {
                headerVal = eTable.getActiveSheet().getCellValue(headerRow, c);
            }

            // Each label is the column name, a dot, and then the header text. An empty header
            // gives the column name followed by just the dot.
            header[index] = TrackOperate.columnName(c) + "." + getStringCellValue(headerVal);

            index++;
        }

        return header;
    }

    /**
     * A negative col selects the whole row, columns 0 through 16383; any other value selects a
     * single cell. The document selection is moved first, and then the table's select range is
     * set. Any exception is caught and not reported.
     */
    public void goToCell(int row, int col) {
        try {
            BasicRange range = new BasicRange();//判断是定位单元格还是整行
            if (col >= 0) {
                range.setStartRow(row);
                range.setStartColumn(col);
                range.setEndRow(row);
                range.setEndColumn(col);
                RangeEditHelper.selectInDocument(eTable.getModel().getBookName(), eTable.getActiveSheet().getID(), row, col, 1, 1);
            } else {
                range.setStartRow(row);
                range.setStartColumn(0);
                range.setEndRow(row);
                range.setEndColumn(16383);
                RangeEditHelper.selectInDocument(eTable.getModel().getBookName(), eTable.getActiveSheet().getID(), row, 0, 1, 16383);

            }
            eTable.setSelectRange(range);
        } catch (Exception e) {
        }

    }

    /**
     * Writes text into a cell, redirected to the top-left cell when the cell is merged. The return
     * value is true when the cell had a hyperlink or when setValueAt returned null, and false only
     * when setValueAt returned a value.
     */
    public boolean setCellValue(int row, int col, String value) {
        boolean limit = false;

        BasicRange mergeRange = SheetLayoutUtil.findMergedRange(eTable.getActiveSheet(), row, col);
        if (mergeRange != null) {
            row = mergeRange.getStartRow();
            col = mergeRange.getStartColumn();
        }

        // For a hyperlinked cell, only the link's shown text changes, and setHyperLink writes it
        // back as an undoable edit.
        HyperLink linkObj = eTable.getActiveSheet().getHyperLink(row, col);
        if (linkObj != null) {
            linkObj.setShowText(value);
            setHyperLink(row, col, linkObj);
            limit = true;
        } else {
            Object cellValue = eTable.getModel().setValueAt(value, row, col, 0, null, true);
            if (cellValue == null) {
                limit = true;
            }
        }

        // Set on every path, including those that return true, so exitCardView sees any write
        // attempt.
        isEdited = true;

        return limit;
    }

    /**
     * Lets callers set or clear the flag that exitCardView checks.
     */
    public void setEdited(boolean edited) {
        isEdited = edited;
    }
}
