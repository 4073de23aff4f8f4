/*
 * Keeps cell formatting consistent in a spreadsheet's cell table when rows or columns are
 * inserted, when saved attributes are restored, and when a range is grown or selections are
 * combined. Attribute indexes use -1 for "none" and fall back from cell to row format, then column
 * format, then the sheet's own attribute. Two neighbouring attributes are combined through
 * resolveUnmergedAttr on the library set, cast to EditDispatcher. In the CellTable, row 0 holds
 * column formats and column 0 holds row formats, so sheet coordinates are shifted by one, as
 * expandRange does on entry and undoes on exit.
 */
package emo.ss.filter;

import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.Worksheet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.FormattedCell;
import app.calc.function.FunctionUtil;
import ui.strings.UiStrings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * All helpers are static and keep no state; each works only on the sheet, table or vectors passed
 * in.
 */
public class CellAttrUtils {

    /**
     * Fills table columns column..column+count-1 with attributes blended from the cells on their
     * left (column-1) and right (column+count), row by row, then does the same for the
     * column-format row 0.
     */
    public static void extendColumnFormat(CellTable cellTable, int column, int count, int lastRow) {
        CellAttrSource lib = cellTable.getSheet().getBook().getLibSet();

        // lastColumn is the data extent of row 0, the column-format row; it limits the
        // column-format update further down.
        int lastColumn = cellTable.getMaxDataCol(0);

        CellModel leftFormat = cellTable.getCellAt(0, column - 1);
        int leftColAttr = leftFormat != null ? leftFormat.getAttrIndex() : -1;
        CellModel rightFormat = cellTable.getCellAt(0, column + count);
        int rightColAttr = rightFormat != null ? rightFormat.getAttrIndex() : -1;

        // The sheet's own attribute is the last fallback on both sides.
        int fillAttr = cellTable.getSheet().getAttrIndex();
        for (int row = 1; row <= lastRow; row++) {
            int maxCol = cellTable.getMaxDataCol(row);
            // Rows whose data ends before the first target column are left alone.
            if (column > maxCol) continue;
            CellModel formatCell = cellTable.getCellAt(row, 0);
            int formatAttr = formatCell != null ? formatCell.getAttrIndex() : -1;
            int prevAttr = -1;
            CellModel prevCell = cellTable.getCellAt(row, column - 1);
            if (prevCell != null) {
                prevAttr = prevCell.getAttrIndex();
            }
            // Left-side fallback order is left cell, then this row's format, then the left
            // column's format, then the sheet attribute.
            if (prevAttr == -1) {
                prevAttr = formatAttr;
            }
            if (prevAttr == -1) {
                prevAttr = leftColAttr;
            }
            if (prevAttr == -1) {
                prevAttr = fillAttr;
            }
            // The right side starts from the row format, but any existing right cell replaces it,
            // even when that cell's index is -1.
            int rightAttr = formatAttr;
            prevCell = cellTable.getCellAt(row, column + count);
            if (prevCell != null) {
                rightAttr = prevCell.getAttrIndex();
            }
            if (rightAttr == -1) {
                rightAttr = rightColAttr;
            }
            if (rightAttr == -1) {
                rightAttr = fillAttr;
            }
            int attr = ((EditDispatcher) lib).resolveUnmergedAttr(prevAttr, rightAttr);
            // When the blended attribute equals the row format, null is stored so the row format
            // shows through; -1 is turned into -2 before a cell is built.
            if (attr != formatAttr) {
                if (attr == -1) {
                    attr = -2;
                }
                formatCell = CellFactory.createCell((Object) null, attr);
            } else {
                formatCell = null;
            }
            // The same cell instance goes into every target column of this row, stopping at the
            // row's last data column.
            for (int c = 0; c < count; ++c) {
                int col = column + c;
                if (col > maxCol) break;
                cellTable.putCellRaw(row, col, formatCell);
            }
        }
        // Column formats in row 0 are only written when the left neighbour column lies within row
        // 0's data.
        if (column - 1 <= lastColumn) {
            if (leftColAttr == -1) {
                leftColAttr = fillAttr;
            }
            if (rightColAttr == -1) {
                rightColAttr = fillAttr;
            }
            int attr = ((EditDispatcher) lib).resolveUnmergedAttr(leftColAttr, rightColAttr);
            // A result equal to the sheet attribute is stored as no explicit attribute.
            if (attr == fillAttr) {
                attr = -1;
            }
            Object format = leftFormat != null ? leftFormat.getCellValue() : null;
            // The left column's format is copied with setHide(false) so the new columns do not
            // take on a hidden state.
            if (format instanceof RowColumnFormat) {
                format = ((RowColumnFormat) format).setHide(false);
            }
            CellModel formatCell = attr != -1 ? CellFactory.createCell(format, attr) : CellFactory.createCell(format);
            if (formatCell != null) {
                for (int c = 0; c < count; ++c) {
                    int col = column + c;
                    cellTable.putCellRaw(0, col, formatCell);
                }
            } else {
                // When no format cell could be made, existing column formats are cleared, but only
                // for columns before lastColumn.
                for (int c = 0; c < count; ++c) {
                    int col = column + c;
                    if (col < lastColumn) {
                        cellTable.putCellRaw(0, col, null);
                    }
                }
            }
        }
    }

    /**
     * For rows firstRow+count-1 down to firstRow, writes an attribute into column
     * firstColumn-offset, skipping rows where that cell or the cell in firstColumn is already a
     * FormattedCell. Example: column attr 5 and row attr -1 writes 5; column attr 5 and row attr 7
     * writes 7, so the row attribute wins.
     */
    public static void fillAttrsUpward(Worksheet sheet, int firstRow, int firstColumn, int count, int offset) {
        // -1 becomes -2 so that "sheet has no attribute" is still written as a value.
        int attrIndex = sheet.getAttrIndex() == -1 ? -2 : sheet.getAttrIndex();
        for (int r = count + firstRow - 1; r >= firstRow; --r) {
            CellModel cell = sheet.getCell(r, firstColumn);
            if (cell != null && cell instanceof FormattedCell) {
                continue;
            }
            int c = firstColumn - offset;
            cell = sheet.getCell(r, c);
            if (cell != null && cell instanceof FormattedCell) continue;
            int columnAttr = sheet.getColAttrIndex(firstColumn);
            int rowAttr = sheet.getRowAttrIndex(r);
            if (columnAttr != -1) {
                if (rowAttr == -1) {
                    sheet.setAttrIndex(r, c, columnAttr, 0);
                    continue;
                }
            } else {
                // With no attribute on firstColumn, a row is touched only if the target column
                // itself has a column attribute.
                if (sheet.getColAttrIndex(c) == -1) continue;
                if (rowAttr == -1) {
                    sheet.setAttrIndex(r, c, attrIndex, 0);
                    continue;
                }
            }
            sheet.setAttrIndex(r, c, rowAttr, 0);
        }
    }

    /**
     * Column-wise counterpart of fillAttrsUpward: for columns firstColumn..firstColumn+count-1 it
     * writes into row firstRow-offset. Here the column attribute wins: with row attr 4 and column
     * attr 9 it writes 9; with column attr -1 it falls through and writes the row attribute 4.
     */
    public static void fillAttrsRight(Worksheet sheet, int firstRow, int firstColumn, int offset, int count) {
        int attrIndex = sheet.getAttrIndex() == -1 ? -2 : sheet.getAttrIndex();
        for (int c = firstColumn; c <= count + firstColumn - 1; ++c) {
            CellModel cell = sheet.getCell(firstRow, c);
            if (cell != null && cell instanceof FormattedCell) {
                continue;
            }
            int r = firstRow - offset;
            cell = sheet.getCell(r, c);
            if (cell != null && cell instanceof FormattedCell) continue;
            int rowAttr = sheet.getRowAttrIndex(firstRow);
            if (rowAttr != -1) {
                int columnAttr = sheet.getColAttrIndex(c);
                if (columnAttr != -1) {
                    sheet.setAttrIndex(r, c, columnAttr, 0);
                    continue;
                }
            } else {
                // With no attribute on firstRow, a column is touched only if the target row has a
                // row attribute; rowAttr is then reused to hold the column attribute.
                if (sheet.getRowAttrIndex(r) == -1) continue;
                rowAttr = sheet.getColAttrIndex(c);
                if (rowAttr == -1) {
                    sheet.setAttrIndex(r, c, attrIndex, 0);
                    continue;
                }
            }
            sheet.setAttrIndex(r, c, rowAttr, 0);
        }
    }

    /**
     * Picks a UiStrings entry for the cell's horizontal alignment: indexes 0..7 map directly and 8
     * is the fallback. A string cell with no attribute gives entry 0.
     */
    public static String getAlignmentName(Worksheet sheet, CellAttrSource manager, int row, int col) {
        Object obj = null;
        if (sheet != null) {
            obj = FunctionUtil.unwrapValue(sheet.getCellValue(row, col));
            if (obj instanceof String) {
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(manager, sheet, row, col);
                if (attr != null) {
                    int align = attr.horAlign;
                    // Alignment values outside 0..7 fall back to entry 8.
                    return align >= 0 && align < 8 ? UiStrings.uiStrings[align] : UiStrings.uiStrings[8];
                }
                return UiStrings.uiStrings[0];
            }
        }
        // Reached when the sheet is null (obj stays null, so entry 8 results) or the value is not
        // a string.
        if (obj instanceof Number) {
            DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(manager, sheet, row, col);
            // A number uses its own alignment only when its numberIndex is 9; otherwise entry 8.
            if (attr != null && attr.numberIndex == 9) {
                int align = attr.horAlign;
                if (align >= 0 && align < 8) {
                    return UiStrings.uiStrings[align];
                }
            }
        }
        return UiStrings.uiStrings[8];
    }

    /**
     * The argument named col is passed to expandRange as both firstRow and lastRow, and row as
     * both firstColumn and lastColumn.
     */
    public static BasicRange getExpandedRange(Worksheet sheet, int col, int row) {
        int startCol;
        int startRow;
        int endRow;
        int endCol;
        endCol = startRow = col;
        endRow = startCol = row;
        return expandRange(sheet, endCol, startCol, startRow, endRow);
    }

    /**
     * Grows the given range, in sheet coordinates, until it takes in every adjacent non-empty cell
     * and any merged area those cells touch, then returns it in sheet coordinates.
     */
    public static BasicRange expandRange(Worksheet sheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        // Moves all bounds into table coordinates, where index 0 is the format row or column.
        lastRow++;
        firstRow++;
        firstColumn++;
        lastColumn++;
        if (sheet != null) {
            CellTable cellTable = sheet.getSheetData();
            // Uses the sheet's data extent; with no data rows above 0 the range is only shifted
            // back.
            if (sheet.getMaxDataRow() > 0) {
                Vector<BasicRange> vector = sheet.getMergeVector();
                int maxDataRows = cellTable.getMaxDataRow() + 1;
                int maxDataCols = cellTable.getMaxDataColumn() + 1;
                // A start lying beyond the table's data comes back unchanged.
                if (maxDataRows < firstRow || maxDataCols < firstColumn) {
                    return new BasicRange(firstRow - 1, firstColumn - 1, lastRow - 1, lastColumn - 1);
                }
                // grow all four edges until none of them changes in a full pass
                int actualLast = 0;
                while (actualLast == 0) {
                    // t starts one row above firstRow, so data touching the range only diagonally
                    // at the top-right is also picked up; u, v and w do the same at the other
                    // corners.
                    int t = firstRow > 1 ? firstRow - 1 : firstRow;
                    actualLast = 1;
                    while (lastColumn < maxDataCols - 1) {
                        // Example: a single cell at table (3,4) with a value at (3,5) gives step
                        // 1, so lastColumn becomes 5 and another full pass runs.
                        int step = CellAttrUtils.scanRowsForDataEnd(cellTable, t, lastRow, lastColumn + 1, vector);
                        if (step == 0) break;
                        lastColumn += step;
                        actualLast = 0;
                    }
                    int u = lastColumn >= maxDataCols - 1 ? lastColumn : lastColumn + 1;
                    while (lastRow < maxDataRows - 1) {
                        int step = CellAttrUtils.scanColumnsForData(cellTable, firstColumn, u, lastRow + 1, vector);
                        if (step == 0) break;
                        lastRow += step;
                        actualLast = 0;
                    }
                    int v = lastRow >= maxDataRows - 1 ? lastRow : lastRow + 1;
                    while (firstColumn > 1) {
                        int step = CellAttrUtils.scanRowsForDataStart(cellTable, firstRow, v, firstColumn - 1, vector);
                        if (step == 0) break;
                        firstColumn -= step;
                        actualLast = 0;
                    }
                    int w = firstColumn > 1 ? firstColumn - 1 : firstColumn;
                    while (firstRow > 1) {
                        int step = CellAttrUtils.scanColumnsForDataEnd(cellTable, w, lastColumn, firstRow - 1, vector);
                        if (step == 0) break;
                        firstRow -= step;
                        actualLast = 0;
                    }
                }
            }
        }
        // Converts back to sheet coordinates, clamping each bound at 0.
        if (firstRow > 0) {
            firstRow = firstRow - 1;
        } else {
            firstRow = 0;
        }
        if (firstColumn > 0) {
            firstColumn = firstColumn - 1;
        } else {
            firstColumn = 0;
        }
        if (lastRow > 0) {
            lastRow = lastRow - 1;
        } else {
            lastRow = 0;
        }
        if (lastColumn > 0) {
            lastColumn = lastColumn - 1;
        } else {
            lastColumn = 0;
        }
        return new BasicRange(firstRow, firstColumn, lastRow, lastColumn);
    }

    // direction: 0 up, 1 down, 2 right, 3 left
    private static int getDataExtent(CellTable cellTable, int row, int column, int direction, Vector vector) {
        // Returns how far an edge must move to include table cell (row, column). It gives 0 when
        // the cell has no value and 1 for a plain cell. For a merged cell, it counts from this
        // cell to the merge's far edge in the given direction, inclusive. The cell must exist;
        // callers check getCellAt first.
        if (vector == null || vector.size() == 0) {
            return cellTable.getCellAt(row, column).getCellValue() != null ? 1 : 0;
        }
        // Merge ranges are held in sheet coordinates, so indices drop by one for contains() and
        // get +1 again when the table is read.
        --row;
        --column;
        // Merges are searched from the last one added; the first one containing the cell decides
        // the result.
        int index = vector.size();
        while (index-- > 0) {
            BasicRange range = (BasicRange) vector.get(index);
            if (!range.contains(row, column)) continue;
            CellModel cell = cellTable.getCellAt(range.getStartRow() + 1, range.getStartColumn() + 1);
            // A merged area counts as data only if its top-left cell has a value.
            if (cell == null || cell.getCellValue() == null) {
                return 0;
            }
            switch (direction) {
                case 0: {
                    // Example: merge over sheet rows 4..7, entered upward at row 7: 7-4+1 = 4, so
                    // firstRow moves up by 4 and covers the whole merge.
                    return row - range.getStartRow() + 1;
                }
                case 1: {
                    // Entered from above at row 4 of a 4..7 merge: 7-4+1 = 4 rows down.
                    return range.getEndRow() - row + 1;
                }
                case 2: {
                    return range.getEndColumn() - column + 1;
                }
                case 3: {
                    return column - range.getStartColumn() + 1;
                }
                default: {
                    return cellTable.getCellAt(row + 1, column + 1).getCellValue() != null ? 1 : 0;
                }
            }
        }
        // A cell that lies in no merge is judged by its own value.
        return cellTable.getCellAt(row + 1, column + 1).getCellValue() != null ? 1 : 0;
    }

    /**
     * Runs mergeSelectRanges on the sheet's current selection vector.
     */
    public static Vector getMergedSelectRanges(Worksheet sheet, boolean sort, boolean rows) {
        return CellAttrUtils.mergeSelectRanges(sheet.getSelectVector(), sort, rows);
    }

    /**
     * Returns the ranges sorted by descending start (and end) along rows or columns, or, when sort
     * is false, as a list trimmed so their spans no longer overlap on that axis.
     */
    public static Vector<BasicRange> mergeSelectRanges(Vector<BasicRange> vector, boolean sort, boolean rows) {
        if (vector == null) {
            return null;
        }
        int size = vector.size();
        // With fewer than two ranges the caller's own vector is returned, not a copy.
        if (size < 2) {
            return vector;
        }
        Vector<BasicRange> merged = new Vector<BasicRange>(size);
        for (int i = 0; i < size; ++i) {
            // Clones are made because the trimming below calls setEndRow and setEndColumn.
            merged.add((BasicRange) vector.get(i).clone());
        }
        BasicRange[] basicRange = new BasicRange[size];
        Vector<BasicRange> sorted = new Vector<BasicRange>(size * 4 / 3 + 1);
        merged.copyInto(basicRange);
        Arrays.sort(basicRange, new RangeComparator(rows));
        merged.clear();
        if (sort) {
            for (int i = 0; i < size; ++i) {
                sorted.add(basicRange[i]);
            }
            return sorted;
        }
        BasicRange range = basicRange[0];
        merged.add(range);
        // Sweep from the highest start: startRow is the top of what is already covered. Example:
        // [5..8] and [2..6] become [5..8] and [2..4]. Only row extents are compared here, and the
        // column extents of each range stay as they are.
        if (rows) {
            int startRow = range.getStartRow();
            for (int i = 1; i < size; ++i) {
                BasicRange next = basicRange[i];
                if (next.getStartRow() < startRow && next.getEndRow() >= startRow) {
                    next.setEndRow(--startRow);
                } else if (next.getEndRow() >= startRow) continue;
                merged.add(next);
                startRow = next.getStartRow();
            }
        } else {
            int startColumn = range.getStartColumn();
            for (int i = 1; i < size; ++i) {
                BasicRange next = basicRange[i];
                if (next.getStartColumn() < startColumn && next.getEndColumn() >= startColumn) {
                    next.setEndColumn(--startColumn);
                } else if (next.getEndColumn() >= startColumn) continue;
                merged.add(next);
                startColumn = next.getStartColumn();
            }
        }
        return merged;
    }

    /**
     * Looks along table row `row` from `column` to `lastColumn` for the first non-empty cell and
     * returns how far the bottom edge must move to include it, using the down direction.
     */
    private static int scanColumnsForData(CellTable cellTable, int column, int lastColumn, int row, Vector vector) {
        int maxCol = cellTable.getMaxDataCol(row);
        // A negative max column means the row holds no cells.
        if (maxCol < 0) {
            return 0;
        }
        // Columns beyond the row's data are not visited.
        if (lastColumn > maxCol) {
            lastColumn = maxCol;
        }
        while (column <= lastColumn) {
            if (cellTable.getCellAt(row, column) != null) {
                int extent = CellAttrUtils.getDataExtent(cellTable, row, column, 1, vector);
                if (extent != 0) {
                    return extent;
                }
            }
            ++column;
        }
        return 0;
    }

    /**
     * Looks down table column `column` over rows row..lastRow and returns the left-edge step for
     * the first non-empty cell found, or 0.
     */
    private static int scanRowsForDataStart(CellTable cellTable, int row, int lastRow, int column, Vector vector) {
        while (row <= lastRow) {
            if (row > cellTable.getMaxDataRow()) break;
            // Short rows are skipped so getDataExtent only sees existing cells.
            if (cellTable.getMaxDataCol(row) >= column && cellTable.getCellAt(row, column) != null) {
                int extent = CellAttrUtils.getDataExtent(cellTable, row, column, 3, vector);
                if (extent != 0) {
                    return extent;
                }
            }
            ++row;
        }
        return 0;
    }

    /**
     * Same scan as scanRowsForDataStart but measured to the right, for growing the right edge.
     */
    private static int scanRowsForDataEnd(CellTable cellTable, int row, int lastRow, int column, Vector vector) {
        while (row <= lastRow) {
            if (row > cellTable.getMaxDataRow()) break;
            if (cellTable.getMaxDataCol(row) >= column && cellTable.getCellAt(row, column) != null) {
                int extent = CellAttrUtils.getDataExtent(cellTable, row, column, 2, vector);
                if (extent != 0) {
                    return extent;
                }
            }
            ++row;
        }
        return 0;
    }

    /**
     * Same scan as scanColumnsForData but measured upward, for growing the top edge.
     */
    private static int scanColumnsForDataEnd(CellTable cellTable, int column, int lastColumn, int row, Vector vector) {
        int maxCol = cellTable.getMaxDataCol(row);
        if (maxCol < 0) {
            return 0;
        }
        if (lastColumn > maxCol) {
            lastColumn = maxCol;
        }
        while (column <= lastColumn) {
            if (cellTable.getCellAt(row, column) != null) {
                int extent = CellAttrUtils.getDataExtent(cellTable, row, column, 0, vector);
                if (extent != 0) {
                    return extent;
                }
            }
            ++column;
        }
        return 0;
    }

    /**
     * For up to offset columns just left of lastColumn (never before firstColumn), writes the row
     * attribute, or the sheet attribute (-2 if none), into rows firstRow..firstRow+count-1.
     * Example: lastColumn 10, offset 3, firstColumn 2 visits columns 9, 8 and 7.
     */
    public static void fillColumnAttrs(Worksheet sheet, int firstRow, int firstColumn, int count, int offset, int lastColumn) {
        int lastRow = firstRow + count - 1;
        int attrIndex = sheet.getAttrIndex() == -1 ? -2 : sheet.getAttrIndex();
        int minColumn = Math.max(lastColumn - offset, firstColumn);
        for (int c = lastColumn - 1; c >= minColumn; --c) {
            for (int r = lastRow; r >= firstRow; --r) {
                // Only columns that carry their own column attribute are written.
                if (sheet.getColAttrIndex(c) == -1) continue;
                int rowAttr = sheet.getRowAttrIndex(r);
                if (rowAttr != -1) {
                    sheet.setAttrIndex(r, c, rowAttr, 0);
                    continue;
                }
                sheet.setAttrIndex(r, c, attrIndex, 0);
            }
        }
    }

    /**
     * Fills count table rows from `row` on. Rows above 1 get formatting blended from cells and
     * prevCells; rows 0 and 1 get no cells, or a single row-format cell from a header item when
     * the sheet reports rows hidden.
     */
    public static void setRowCells(CellTable cellTable, CellModel[] cells, CellModel[] prevCells, int row, int count) {
        // An empty table, a negative row or a non-positive count changes nothing.
        if (cellTable.getMaxDataRow() == -1 || row < 0 || count <= 0) {
            return;
        }
        if (row > 1) {
            CellAttrUtils.applyRowCells(cellTable, cells, prevCells, row, count);
            return;
        }
        RowColumnFormat headerFormat = null;
        boolean hidden = cellTable.getSheet().isRowHide();
        if (hidden) {
            headerFormat = CellFactory.getHeaderItem(-1, 0, 0, Theme.textColor.getRGB());
        }
        CellModel[] cellArray = headerFormat != null ? new CellModel[]{CellFactory.createCell(headerFormat)} : null;
        for (int i = 0; i < count; ++i) {
            cellTable.putRowCells(row + i, cellArray);
        }
    }

    /**
     * Maps a range's size to a fixed code. The checks run in order, so a 1x1 range gives 40 before
     * the full-size tests, and 65536x16384 gives 50 before either single-axis test.
     */
    public static int getBorderIndex(int rowCount, int columnCount) {
        if (rowCount == 1 && columnCount == 1) {
            return 40;
        }
        if (rowCount == 65536 && columnCount == 16384) {
            return 50;
        }
        if (rowCount == 65536) {
            return 10;
        }
        if (columnCount == 16384) {
            return 30;
        }
        return 20;
    }

    /**
     * For any attrIndex other than -1, the result equals what resolveUnmergedAttr returns for the
     * two indexes; -1 gives -1 without calling it.
     */
    public static int resolveAttrIndex(CellAttrSource lib, int attrIndex, int otherAttrIndex) {
        int result;
        if (attrIndex == -1) {
            return -1;
        }
        int merged = ((EditDispatcher) lib).resolveUnmergedAttr(attrIndex, otherAttrIndex);
        if (attrIndex == merged && attrIndex == -1) {
            return -1;
        }
        result = attrIndex == merged ? attrIndex : merged;
        return result;
    }

    /**
     * Returns an attribute-only clone of cell, with its index replaced by the blend with cell2's
     * index when the two differ. Gives null when cell is null, or when both the cell's index and
     * the blend are -1.
     */
    public static CellModel cloneMergedAttribute(CellAttrSource lib, CellModel cell, CellModel cell2) {
        if (cell == null) {
            return null;
        }
        int attrIndex = cell.getAttrIndex();
        int otherAttrIndex = cell2 == null ? -1 : cell2.getAttrIndex();
        int merged = ((EditDispatcher) lib).resolveUnmergedAttr(attrIndex, otherAttrIndex);
        if (attrIndex != merged || attrIndex != -1) {
            return attrIndex == merged ? cell.cloneAttribute() : cell.cloneAttribute().setAttrIndex(merged);
        }
        return null;
    }

    /**
     * Builds one row of cells for table row `row` by blending the attributes in cells with those
     * in prevCells, then stores a deep copy of that row in each of count rows so the rows share no
     * cell instances.
     */
    private static void applyRowCells(CellTable cellTable, CellModel[] cells, CellModel[] prevCells, int row, int count) {
        if (row < 1 || cells == null || cells.length == 0) {
            return;
        }
        int columnCount = cells.length;
        int prevCount = prevCells != null ? prevCells.length : 0;
        // The row is as wide as the longer array; columns past the end of one array use that
        // array's index-0 entry or the column format.
        columnCount = Math.max(prevCount, columnCount);
        CellModel[] newCells = new CellModel[columnCount];
        CellAttrSource lib = cellTable.getSheet().getBook().getLibSet();
        int sheetAttrIndex = cellTable.getSheet().getAttrIndex();
        int attrIndex = cells[0] != null ? cells[0].getAttrIndex() : -1;
        attrIndex = attrIndex == -1 ? sheetAttrIndex : attrIndex;
        int prevAttrIndex = prevCells != null && prevCells.length > 0 && prevCells[0] != null ? prevCells[0].getAttrIndex() : -1;
        prevAttrIndex = prevAttrIndex == -1 ? sheetAttrIndex : prevAttrIndex;
        int mergedAttrIndex = ((EditDispatcher) lib).resolveUnmergedAttr(attrIndex, prevAttrIndex);
        // A row format equal to the sheet attribute is stored as no explicit attribute.
        if (mergedAttrIndex == sheetAttrIndex) {
            mergedAttrIndex = -1;
        }
        Object value = cells[0] != null ? cells[0].getCellValue() : null;
        if (value instanceof RowColumnFormat) {
            value = ((RowColumnFormat) value).setHide(false);
        }
        CellModel newCell = mergedAttrIndex != -1 ? CellFactory.createCell(value, mergedAttrIndex) : (value != null ? CellFactory.createCell(value) : null);
        newCells[0] = newCell;
        // Columns are filled right to left; column 0, the row-format cell, was done just above.
        for (int j = columnCount - 1; j >= 1; --j) {
            CellModel headerCell = cellTable.getCellAt(0, j);
            int headerAttr = headerCell != null ? headerCell.getAttrIndex() : sheetAttrIndex;
            int cellAttr = cells != null && cells.length > j && cells[j] != null ? cells[j].getAttrIndex() : -1;
            // A missing column entry falls back to the row's format, then to the column format in
            // table row 0.
            cellAttr = cellAttr == -1 && cells[0] != null ? cells[0].getAttrIndex() : cellAttr;
            cellAttr = cellAttr == -1 ? headerAttr : cellAttr;
            int prevAttr = prevCells != null && prevCells.length > j && prevCells[j] != null ? prevCells[j].getAttrIndex() : -1;
            prevAttr = prevAttr == -1 && prevCells != null && prevCells.length > 0 && prevCells[0] != null ? prevCells[0].getAttrIndex() : prevAttr;
            // The previous row's attribute, when known, replaces the column format as the second
            // input to the blend.
            headerAttr = prevAttr != -1 ? prevAttr : headerAttr;
            int mergedCellAttr = ((EditDispatcher) lib).resolveUnmergedAttr(cellAttr, headerAttr);
            // Cells equal to the new row format are left null so the row format applies; -1 is
            // turned into -2.
            if (mergedCellAttr != (newCells[0] != null ? newCells[0].getAttrIndex() : -1)) {
                if (mergedCellAttr == -1) {
                    mergedCellAttr = -2;
                }
                newCells[j] = CellFactory.createCell(null, mergedCellAttr);
            }
        }
        for (int i = 0; i < count; ++i) {
            cellTable.putRowCells(row + i, (CellModel[]) SheetUtils.deepCopy(newCells));
        }
    }

    /**
     * Writes saved attribute indexes back over rows offsetRow+height..firstRow+height-1 and
     * columns offsetCol..offsetCol+width-1, then, if one cell per column is given, puts those
     * cells into rows offsetRow..offsetRow+height-1.
     */
    public static void restoreCellAttrs(int[][] attrIndexes, int firstRow, CellModel[] cells, Worksheet sheet, int offsetRow, int offsetCol, int height, int width) {
        int lastRow = firstRow + height - 1;
        int lastCol = offsetCol + width - 1;
        int lastOffsetRow = offsetRow + height - 1;
        int cellIndex = 0;
        int attrRow = 0;
        // attrRow counts from 0, so with offsetRow 2, height 3 and firstRow 6, rows 5..8 read
        // attrIndexes[0..3].
        int row = offsetRow + height;
        while (row <= lastRow) {
            int col = offsetCol;
            int attrCol = 0;
            while (col <= lastCol) {
                int entireAttrIndex = sheet.getEntireAttrIndex(row, col);
                // A differing saved value is written unless it is below 1 and the cell currently
                // has no attribute (-1).
                if (entireAttrIndex != attrIndexes[attrRow][attrCol] && (attrIndexes[attrRow][attrCol] >= 1 || entireAttrIndex != -1)) {
                    sheet.setAttrIndex(row, col, attrIndexes[attrRow][attrCol], 0);
                }
                ++col;
                ++attrCol;
            }
            ++row;
            ++attrRow;
        }
        // The cell restore needs exactly one cell per column.
        if (cells == null || cells.length != width) {
            return;
        }
        while (offsetCol <= lastCol) {
            for (int r = offsetRow; r <= lastOffsetRow; ++r) {
                int entireAttrIndex = sheet.getEntireAttrIndex(r, offsetCol);
                // The same cell instance is reused for every row of a column; where neither the
                // sheet nor the cell has an attribute, the cell is cleared instead.
                if (entireAttrIndex == -1 && cells[cellIndex].getAttrIndex() == -1) {
                    sheet.setCell(r, offsetCol, null);
                    continue;
                }
                sheet.setCell(r, offsetCol, cells[cellIndex]);
            }
            ++offsetCol;
            ++cellIndex;
        }
    }

    /**
     * Orders ranges with the larger start first and, on equal starts, the larger end first, by
     * rows or by columns. Example: starts 3 and 7 give a difference of -4, so 1 is returned and
     * the range starting at 7 sorts first.
     */
    public static class RangeComparator
    implements Comparator {
        /**
         * Chooses whether row or column extents are compared.
         */
        boolean sortByRow;

        public RangeComparator(boolean sortByRow) {
            this.sortByRow = sortByRow;
        }

        @Override
        public int compare(Object o, Object o2) {
            int diff;
            if (this.sortByRow) {
                diff = ((BasicRange) o).getStartRow() - ((BasicRange) o2).getStartRow();
                if (diff < 0) {
                    return 1;
                }
                if (diff > 0) {
                    return -1;
                }
                diff = ((BasicRange) o).getEndRow() - ((BasicRange) o2).getEndRow();
                if (diff < 0) {
                    return 1;
                }
                if (diff > 0) {
                    return -1;
                }
                return 0;
            }
            diff = ((BasicRange) o).getStartColumn() - ((BasicRange) o2).getStartColumn();
            if (diff < 0) {
                return 1;
            }
            if (diff > 0) {
                return -1;
            }
            diff = ((BasicRange) o).getEndColumn() - ((BasicRange) o2).getEndColumn();
            if (diff < 0) {
                return 1;
            }
            if (diff > 0) {
                return -1;
            }
            return 0;
        }
    }
}
