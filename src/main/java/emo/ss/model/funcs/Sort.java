/*
 * Reorders the rows (or columns) of a sheet block by one or more keys and records the move for
 * undo. Public entry points get a Sort from CalcServices, set flags such as keyed and hasTitleRow,
 * and go through doSort, prepareSort or sortByCell, which settle the block by trimming, merge
 * expansion and title-row detection. sortDataWithFlag then calls executeSort, which builds
 * comparators, gathers key values for visible units in collectSortValues, orders an index array
 * with IndexSorter and writes cells through moveCells. Per-sort state lives in instance fields, so
 * these steps must run in that order on one instance. SortEdit and SortTypeEdit replay or reverse
 * the result.
 */
package emo.ss.model.funcs;

import com.android.java.awt.Color;

import app.sheet.cellcolor.CellColorUtil;
import app.calc.function.FormulaUtil;
import app.formula.parser.CopyRange2;
import app.editor.ShapeObject;
import app.util.AwManager;
import emo.commonkit.ArrayKit;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.WorkBookDocument;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.format.ViewCellAttr;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.FilterUtils;
import emo.ss.filter.RangeOps;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

public class Sort {
    /**
     * Set by checkMergeConflict to the height and width of the merged blocks that tile the sort
     * range, or 1 when there are none. collectSortValues steps by these so each merged block moves
     * as one unit, and SortEdit receives the one that matches the orientation.
     */
    private int mergeRows;
    private int mergeColumns;
    /**
     * Three slots per key, read by executeSort: when slot i*3 is Boolean true, slot i*3+1 becomes
     * that key comparator's customList. createSortData fills the first three slots for a one-click
     * sort.
     */
    private Object[] strNumFlags;
    private boolean descending;
    /**
     * True for the one-click paths. When it is set, createSortData builds a single key from the
     * active column, and prepareSort and sortByCell sort at once instead of only preparing and
     * reselecting the range.
     */
    private boolean keyed;
    /**
     * Set only while sortFiltered runs. It makes the first row of the block a header that is left
     * out of the sort, and it stops sortDataWithFlag from saving the sort data.
     */
    private boolean hasTitleRow;
    /**
     * One int array per key. Element 0 is the key's offset from the block's first column (or row)
     * and element 1 is the key type; the meaning of the remaining elements depends on the array
     * length and the type, as decoded in executeSort.
     */
    private int[][] keyParams;
    /**
     * Three option flags. A nonzero value in element 0 turns on match case and a nonzero value in
     * element 2 turns on stroke in createSortData; bit 1 of element 1 forces titleLikely off in
     * prepareRange.
     */
    private int[] options;
    private SortTypeEdit sortTypeEdit;
    private SortData sortData;
    /**
     * When true after a successful sort, sortDataWithFlag writes the key data into the sheet's
     * doors unit; prepareSort and sortByCell set it to false.
     */
    private boolean persistSort;
    private boolean titleDetected;
    private String[] headerLabels;
    private String[] columnNames;
    private BasicRange[] selectRanges;
    private BasicRange sortRange;
    /**
     * True when the block holds exactly rowStep rows, so there is only one unit to sort;
     * titleLikely is then cleared.
     */
    private boolean singleRow;
    /**
     * Set when checkRowsUniform returns a negative value, meaning the first row differs from the
     * next in format or value type and is taken as a header.
     */
    private boolean titleLikely;
    /**
     * Indexed [key][entry]. Each entry is a raw cell value, or a Boolean for the colour and icon
     * key types, gathered by collectSortValues for the visible units only.
     */
    private Object[][] sortValues;
    /**
     * Sheet row (or column) number of each visible unit, in original order; moveCells and
     * restoreRange receive it as indexs.
     */
    private int[] sortedRows;
    /**
     * Starts as the identity 0..n-1. After IndexSorter runs, slot k holds the entry whose content
     * must end up in unit k.
     */
    private int[] sortIndexes;
    /**
     * One flag per offset in the block, but only the first offset of each merged unit is filled
     * in.
     */
    private boolean[] hiddenFlags;
    private ListObject filterList;
    private int keyCount;
    private int[] keyColumns;
    private int[] keyTypes;
    private long[] keyAttrs;
    /**
     * compareRows reads comparators when useInMerge is true and backupComparators otherwise;
     * cloneComparators fills the backups.
     */
    private ArrayKit[] comparators;
    private ArrayKit[] backupComparators;
    /**
     * Always used as the first key's comparator, so settings such as match case carry over from
     * one sort to the next on the same instance.
     */
    private ArrayKit defaultComparator = new ArrayKit();
    /**
     * How many rows the title occupies: 1 by default, the height of a merged block found by
     * mergeOverlap, or 0 when the title sits above the block or the block is a list body.
     */
    private int rowStep = 1;

    /**
     * Returns true if any cell in the column just left or just right of the block has a value,
     * with the row span widened by one row above and below. For example, rows 3 to 5 in column 2
     * check rows 2 to 6 in columns 1 and 3. A side beyond column 0 or the last data column is
     * skipped, and the method returns false when both sides are skipped.
     */
    private boolean hasAdjacentData(Worksheet sheet, int rowStart, int colLeft, int rowEnd, int colRight) {
        if (rowStart > 0) {
            --rowStart;
        }
        if (rowEnd < sheet.getMaxDataRow()) {
            ++rowEnd;
        }
        int checkLeft = colLeft > 0 ? colLeft - 1 : -1;
        boolean hasLeft = checkLeft >= 0;
        int checkRight = colRight < sheet.getMaxDataColumn() ? colRight + 1 : -1;
        boolean hasRight = checkRight >= 0;
        if (hasLeft || hasRight) {
            int row = rowStart;
            while (row <= rowEnd) {
                if (hasLeft && sheet.getCellValue(row, checkLeft) != null) {
                    return true;
                }
                if (hasRight && sheet.getCellValue(row, checkRight) != null) {
                    return true;
                }
                ++row;
            }
        }
        return false;
    }

    private void loadSortData(Worksheet sheet) {
        // The unit stored under this sheet's ID, 210 and 8 holds an int array whose first element
        // selects the saved SortData in the auxiliary sheet.
        Object doorsUnit = sheet.getBook().getDoorsUnit(sheet.getID(), 210, 8);
        if (doorsUnit instanceof int[]) {
            int id = ((int[])doorsUnit)[0];
            this.sortData = SortData.loadContent(sheet.getAuxSheet(), id);
            this.titleDetected = this.sortData.hasTitle();
            this.options = this.sortData.getOptions();
            this.keyParams = this.sortData.getKeyParams();
        } else {
            // Without saved data the defaults are no SortData, three zero options and a single key
            // of three zeros.
            this.sortData = null;
            this.options = new int[3];
            this.keyParams = (int[][])Array.newInstance(Integer.TYPE, 1, 3);
        }
    }

    /**
     * For a formula, records its original position and value in fmlList when one is given, then
     * returns a copy shifted by the move distance. For an AttrHelper, queues [id, packed
     * destination, packed source], where a position packs as row shifted left 12 bits ORed with
     * the column: row 3 and column 5 give 12293. Any other value is returned as it is.
     */
    private static Object translateCell(Worksheet sheet, Object value, int fromRow, int fromCol, int toRow, int toCol, Vector<int[]> vecAttrHelper, ArrayList<FormulaCell> fmlList) {
        if (value instanceof SheetFormula) {
            if (fmlList != null) {
                fmlList.add(new FormulaCell(fromRow, fromCol, value));
            }
            value = Sort.translateFormula(sheet, (SheetFormula)value, toRow, toCol, fromRow, fromCol);
        } else if (value instanceof AttrHelper) {
            vecAttrHelper.add(new int[]{((AttrHelper)value).getId(), toRow << 12 | toCol, fromRow << 12 | fromCol});
        }
        return value;
    }

    /**
     * Reverses a moveCells call for undo. moveCells wrote the unit at indexs[sortIndexs[k]] into
     * indexs[k]; this method reads indexs[ri] and writes it back to indexs[sourceIndexs[ri]]. With
     * indexs {10,11,12} and {2,0,1}, the sort put row 12 into 10, 10 into 11 and 11 into 12; here
     * row 10 goes back to 12, row 11 to 10 and row 12 to 11. Formulas are not shifted here;
     * SortEdit.undo restores them afterwards.
     */
    private static void restoreRange(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean isRowMove, int[] indexs, int[] sourceIndexs) {
        CellAttrSource attrSource = sheet.getBook().getLibSet();
        Vector<int[]> vecAddrHelper = new Vector<int[]>();
        int count = sourceIndexs.length;
        CellModel[] buf = new CellModel[count];
        int defaultAttr = sheet.getAttrIndex();
        // When the border index is 50 or 30 the block counts as whole rows (wholeRows), and row
        // formats move along with the rows.
        int unitType = CellAttrUtils.getBorderIndex(endRow - startRow + 1, endCol - startCol + 1);
        if (isRowMove) {
            boolean wholeRows = unitType == 50 || unitType == 30;
            short[] heights = new short[count];
            int[] rowAttrs = new int[count];
            int[] cellAttrs = new int[count];
            int globalRowHeight = sheet.getGlobalRowHeight();
            boolean isManModify = sheet.isRowManModify();
            // Reads each row's height and format from its row record. A height of -1 means the
            // sheet's global height, and the height is stored negated when it was set by hand.
            for (int ri = 0; ri < count; ++ri) {
                CellModel rowCell = sheet.getCell(indexs[ri], -1);
                boolean manualModify;
                int rowHeight;
                int rowAttr;
                if (rowCell != null) {
                    RowColumnFormat rowFormat = (RowColumnFormat)rowCell.getCellValue();
                    if (rowFormat != null) {
                        manualModify = rowFormat.isManualModify();
                        rowHeight = rowFormat.getRowHeight();
                        if (rowHeight == -1) {
                            rowHeight = globalRowHeight;
                        }
                    } else {
                        rowHeight = globalRowHeight;
                        manualModify = isManModify;
                    }
                    rowAttr = rowCell.getAttrIndex();
                } else {
                    rowHeight = globalRowHeight;
                    manualModify = isManModify;
                    rowAttr = -1;
                }
                if (manualModify) {
                    rowHeight = -rowHeight;
                }
                heights[ri] = (short)rowHeight;
                rowAttrs[ri] = rowAttr;
            }
            // Cells are handled one column at a time. Every cell of the column is buffered before
            // any write, because each write overwrites a cell that is still a source for another
            // unit.
            for (int col = startCol; col <= endCol; ++col) {
                boolean firstCol = col == startCol;
                boolean lastCol = col == endCol;
                for (int ri = 0; ri < count; ++ri) {
                    CellModel eCell = sheet.getCell(indexs[ri], col);
                    cellAttrs[ri] = eCell == null ? -1 : eCell.getAttrIndex();
                    buf[ri] = eCell;
                }
                int colAttr = sheet.getColAttrIndex(col);
                for (int ri = 0; ri < count; ++ri) {
                    int row = indexs[ri];
                    int source = sourceIndexs[ri];
                    // Skips rows that stay in place.
                    if (indexs[source] == row) continue;
                    CellModel cell = buf[ri];
                    int cellAttr = cellAttrs[ri];
                    int sourceAttr = cellAttrs[source];
                    int newAttr;
                    // A cell with no format of its own takes its row's format. If that row has
                    // none while the other row has one, the column format is used, then the sheet
                    // default, or -2 when there is no default, so the cell carries an explicit
                    // index.
                    if (!wholeRows && cellAttr == -1) {
                        newAttr = rowAttrs[ri];
                        if (newAttr != rowAttrs[source] && newAttr == -1) {
                            newAttr = colAttr != -1 ? colAttr : (defaultAttr == -1 ? -2 : defaultAttr);
                        }
                    } else {
                        newAttr = cellAttr;
                    }
                    // Through mergeAttrIndex the fill already at the destination is kept, so cell
                    // fills stay in position and do not travel with the moved data.
                    if (newAttr != sourceAttr) {
                        newAttr = Sort.mergeAttrIndex(attrSource, sourceAttr, newAttr);
                    }
                    if (newAttr != cellAttr) {
                        if (cell == null) {
                            buf[ri] = CellFactory.createCell(null, newAttr);
                        } else {
                            buf[ri] = cell.setAttrIndex(newAttr);
                        }
                    }
                }
                for (int ri = 0; ri < count; ++ri) {
                    int row = indexs[ri];
                    int source = sourceIndexs[ri];
                    int destRow = indexs[source];
                    if (destRow == row) continue;
                    // Whole-row moves also carry the row format, handled once, on the first
                    // column.
                    if (firstCol && wholeRows) {
                        int rowAttr = rowAttrs[ri];
                        int destAttr = rowAttrs[source];
                        if (rowAttr != destAttr) {
                            sheet.setRowAttrIndex(destRow, Sort.mergeAttrIndex(attrSource, destAttr, rowAttr), 0);
                        }
                    }
                    CellModel cell = buf[ri];
                    Object value = cell == null ? null : cell.getCellValue();
                    if (value instanceof AttrHelper) {
                        Sort.translateCell(sheet, value, row, col, destRow, col, vecAddrHelper, null);
                    }
                    sheet.setCell(destRow, col, cell, 1026);
                    // On the last column, a destination row whose height was not set by hand is
                    // auto-fitted when its height differs from that of the row moved into it.
                    if (lastCol && heights[source] >= 0 && heights[source] != Math.abs(heights[ri])) {
                        sheet.setRowHeight(destRow, AutoFitter.getRowAutoHeight(sheet, destRow), false, 4);
                    }
                }
            }
        } else {
            boolean wholeCols = unitType == 50 || unitType == 10;
            int[] colAttrs = null;
            if (wholeCols) {
                colAttrs = new int[count];
            }
            for (int row = startRow; row <= endRow; ++row) {
                boolean firstRow = row == startRow;
                int rowAttr = sheet.getRowAttrIndex(row);
                for (int ri = 0; ri < count; ++ri) {
                    int col = indexs[ri];
                    int destCol = indexs[sourceIndexs[ri]];
                    if (destCol == col) continue;
                    buf[ri] = sheet.getCell(row, col);
                    int srcAttr = sheet.getAttrIndex(row, col);
                    int dstAttr = sheet.getAttrIndex(row, destCol);
                    int attr;
                    if (wholeCols) {
                        if (firstRow) {
                            colAttrs[ri] = sheet.getColAttrIndex(col);
                        }
                        attr = srcAttr;
                    } else if (rowAttr == -1 && srcAttr == -1) {
                        attr = sheet.getColAttrIndex(col);
                        if (attr != sheet.getColAttrIndex(destCol) && attr == -1) {
                            attr = defaultAttr == -1 ? -2 : defaultAttr;
                        }
                    } else {
                        attr = srcAttr;
                    }
                    if (attr != dstAttr) {
                        attr = Sort.mergeAttrIndex(attrSource, dstAttr, attr);
                    }
                    if (attr != srcAttr) {
                        if (buf[ri] == null) {
                            buf[ri] = CellFactory.createCell(null, attr);
                        } else {
                            buf[ri] = buf[ri].setAttrIndex(attr);
                        }
                    }
                }
                for (int ri = 0; ri < count; ++ri) {
                    int col = indexs[ri];
                    int destCol = indexs[sourceIndexs[ri]];
                    if (destCol == col) continue;
                    if (firstRow && wholeCols) {
                        int srcColAttr = colAttrs[ri];
                        int dstColAttr = sheet.getColAttrIndex(destCol);
                        if (srcColAttr != dstColAttr) {
                            sheet.setColAttrIndex(destCol, Sort.mergeAttrIndex(attrSource, dstColAttr, srcColAttr), 0);
                        }
                    }
                    Object value = buf[ri] == null ? null : buf[ri].getCellValue();
                    if (value instanceof AttrHelper) {
                        Sort.translateCell(sheet, value, row, col, row, destCol, vecAddrHelper, null);
                    }
                    sheet.setCell(row, destCol, buf[ri], 1026);
                }
            }
        }
        SpreadsheetBook book = sheet.getBook();
        // Queued AttrHelper moves update range references once, after all cells have moved; then
        // the whole block is recalculated.
        if (vecAddrHelper.size() > 0) {
            SheetRangeHelper.updateRangeReferences(book, vecAddrHelper);
        }
        Recalculator.onRangeChanged(book, sheet, startRow, startCol, endRow, endCol);
        if (UndoHelper.undoLevel == 1) {
            sheet.fireEvents(0x1000000L);
        }
    }

    /**
     * Builds one name per column from minColumn to maxColumn: the prefix string and a space,
     * followed by the 1-based column number in RC mode (column 0 gives "1") or by the column
     * letters from List otherwise.
     */
    private void buildColumnNames(int minColumn, int maxColumn) {
        int col;
        int k;
        this.columnNames = new String[maxColumn - minColumn + 1];
        String prefix = "\u5217".concat(" ");
        boolean isRcMode = UndoHelper.isDataTableRcMode();
        int i = 0;
        if (isRcMode) {
            for (k = minColumn; k <= maxColumn; ++k) {
                this.columnNames[i] = prefix.concat(Integer.toString(k + 1));
                ++i;
            }
        } else {
            for (col = minColumn; col <= maxColumn; ++col) {
                this.columnNames[i] = prefix.concat(this.List(col));
                ++i;
            }
        }
    }

    /**
     * Settles the block to sort and whether it has a title row. fromCell is true only when
     * sortByCell starts from a cell outside a list. The bounds are read before any merge expansion
     * and are not re-read afterwards. The method also resets saved keys that fall outside the
     * columns and builds the header labels and column names. It always returns true.
     */
    private boolean prepareRange(Worksheet sheet, BasicRange br, boolean fromCell) {
        boolean moveStart;
        BasicRange areaRange = this.filterList != null ? this.filterList.getBodyRange() : br;
        int startRow = areaRange.getStartRow();
        int minColumn = areaRange.getStartColumn();
        int maxRow = areaRange.getEndRow();
        int maxColumn = areaRange.getEndColumn();
        // A block not attached to neighbouring data may have its start pulled up to an overlapping
        // merged block, and rowStep may grow to that block's height.
        if (!this.isAttachedToData(sheet, startRow, minColumn, maxRow, maxColumn, sheet.getActiveRow(), sheet.getActiveColumn())) {
            areaRange = this.expandToMerge(sheet, areaRange);
        }
        this.titleLikely = this.checkRowsUniform(sheet, startRow, minColumn, maxRow, maxColumn) < 0;
        if (fromCell) {
            // From a cell, when the first row looks like data, the next row is tested as well; if
            // it looks like a title, the start moves down one row. The 65535 check keeps row + 1
            // on the sheet.
            if (!this.titleLikely && startRow < 65535) {
                int nextRow = startRow + 1;
                this.titleLikely = this.checkRowsUniform(sheet, nextRow, minColumn, maxRow, maxColumn) < 0;
                if (this.titleLikely) {
                    areaRange.setStartRow(nextRow);
                    moveStart = true;
                } else {
                    moveStart = false;
                }
            } else {
                moveStart = false;
            }
        } else {
            // From a selection, a title-like row just above the block sets rowStep to 0, meaning
            // the header lies outside the block.
            if (!this.titleLikely && startRow > 0) {
                this.titleLikely = this.checkRowsUniform(sheet, startRow - 1, minColumn, maxRow, maxColumn) < 0;
                if (this.titleLikely) {
                    this.rowStep = 0;
                }
            }
            moveStart = false;
        }
        if (this.filterList != null) {
            this.rowStep = 0;
        }
        // With no keys, a single key with offset -1 is created. Saved keys whose absolute column
        // (the saved data's sc plus the offset) lies outside the block discard the saved data and
        // options.
        if (this.keyParams == null || this.keyParams.length == 0) {
            this.keyParams = (int[][])Array.newInstance(Integer.TYPE, 1, 3);
            this.keyParams[0][0] = -1;
        } else if (this.sortData != null) {
            int i = 0;
            while (i < this.keyParams.length) {
                int col = this.sortData.sc + this.keyParams[i][0];
                if (col < minColumn || col > maxColumn) {
                    this.sortData = null;
                    this.options = new int[3];
                    this.keyParams = (int[][])Array.newInstance(Integer.TYPE, 1, 3);
                    break;
                }
                ++i;
            }
        }
        // Bit 1 of options[1] forces "no title"; otherwise the detected guess is kept in
        // titleDetected.
        if (this.options != null && (this.options[1] & 1) != 0) {
            this.titleLikely = false;
        } else {
            this.titleDetected = this.titleLikely;
        }
        // Labels are read from the header row: one below the start when the start was moved, one
        // above when rowStep is 0.
        if (moveStart) {
            ++startRow;
        } else if (this.rowStep == 0) {
            --startRow;
        }
        this.titleRowLabels(sheet, startRow, minColumn, maxColumn);
        this.buildColumnNames(minColumn, maxColumn);
        this.sortRange = areaRange;
        return true;
    }

    /**
     * Writes the sorted order into the sheet. indexs holds the sheet row (or column) of each unit
     * and sortIndexs[k] is the unit whose content goes into unit k: indexs {10,11,12} with {2,0,1}
     * moves row 12 into 10, row 10 into 11 and row 11 into 12. Formulas are shifted by the
     * distance moved, and their originals go into fmlList. With edit non-null, format and height
     * changes are also recorded; redo passes null for both lists and records nothing.
     */
    private static void moveCells(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, boolean isRowMove, int[] indexs, int[] sortIndexs, ArrayList<FormulaCell> fmlList, ECompoundEdit edit) {
        CellAttrSource attrSource = sheet.getBook().getLibSet();
        Vector<int[]> vecAddrHelper = new Vector<int[]>();
        int count = sortIndexs.length;
        if (edit != null) {
            // fmlList must be non-null whenever edit is, as executeSort creates them together.
            fmlList.ensureCapacity(count / 2);
        }
        CellModel[] buf = new CellModel[count];
        int defaultAttr = sheet.getAttrIndex();
        int unitType = CellAttrUtils.getBorderIndex(endRow - startRow + 1, endCol - startCol + 1);
        if (isRowMove) {
            boolean wholeRows = unitType == 50 || unitType == 30;
            short[] heights = new short[count];
            int[] rowAttrs = new int[count];
            int[] cellAttrs = new int[count];
            int globalRowHeight = sheet.getGlobalRowHeight();
            boolean isManModify = sheet.isRowManModify();
            for (int ri = 0; ri < count; ++ri) {
                // Column -1 gives the row's own record: its value is the row's RowColumnFormat and
                // its attribute index is the row format.
                CellModel rowCell = sheet.getCell(indexs[ri], -1);
                boolean manualModify;
                int rowHeight;
                int rowAttr;
                if (rowCell != null) {
                    RowColumnFormat rowFormat = (RowColumnFormat)rowCell.getCellValue();
                    if (rowFormat != null) {
                        manualModify = rowFormat.isManualModify();
                        rowHeight = rowFormat.getRowHeight();
                        if (rowHeight == -1) {
                            rowHeight = globalRowHeight;
                        }
                    } else {
                        rowHeight = globalRowHeight;
                        manualModify = isManModify;
                    }
                    rowAttr = rowCell.getAttrIndex();
                } else {
                    rowHeight = globalRowHeight;
                    manualModify = isManModify;
                    rowAttr = -1;
                }
                // A negative height marks a height set by hand; Math.abs recovers the value when
                // heights are compared below.
                if (manualModify) {
                    rowHeight = -rowHeight;
                }
                heights[ri] = (short)rowHeight;
                rowAttrs[ri] = rowAttr;
            }
            int col = startCol;
            while (col <= endCol) {
                boolean firstCol = col == startCol;
                boolean lastCol = col == endCol;
                for (int ri = 0; ri < count; ++ri) {
                    CellModel eCell = sheet.getCell(indexs[ri], col);
                    cellAttrs[ri] = eCell == null ? -1 : eCell.getAttrIndex();
                    buf[ri] = eCell;
                }
                int colAttr = sheet.getColAttrIndex(col);
                // First pass for this column: works out each moved cell's format with the same
                // rules as restoreRange, taken from the source unit's cell and row and merged with
                // the fill at the destination.
                int attrSlot = 0;
                while (attrSlot < count) {
                    int destRow = indexs[attrSlot];
                    int source = sortIndexs[attrSlot];
                    int sourceRow = indexs[source];
                    if (sourceRow != destRow) {
                        CellModel cell = buf[source];
                        int cellAttr = cellAttrs[source];
                        int destAttr = cellAttrs[attrSlot];
                        int newAttr;
                        if (!wholeRows && cellAttr == -1) {
                            newAttr = rowAttrs[source];
                            if (newAttr != rowAttrs[attrSlot] && newAttr == -1) {
                                newAttr = colAttr != -1 ? colAttr : (defaultAttr == -1 ? -2 : defaultAttr);
                            }
                        } else {
                            newAttr = cellAttr;
                        }
                        if (newAttr != destAttr) {
                            newAttr = Sort.mergeAttrIndex(attrSource, destAttr, newAttr);
                        }
                        if (newAttr != cellAttr) {
                            if (cell == null) {
                                buf[source] = CellFactory.createCell(null, newAttr);
                            } else {
                                buf[source] = cell.setAttrIndex(newAttr);
                            }
                        }
                    }
                    ++attrSlot;
                }
                // Second pass: writes each buffered source cell into its destination, so no read
                // depends on an earlier write.
                int writeSlot = 0;
                while (writeSlot < count) {
                    int destRow = indexs[writeSlot];
                    int source = sortIndexs[writeSlot];
                    int sourceRow = indexs[source];
                    if (sourceRow != destRow) {
                        if (firstCol && wholeRows) {
                            int sourceRowAttr = rowAttrs[source];
                            int destRowAttr = rowAttrs[writeSlot];
                            if (sourceRowAttr != destRowAttr) {
                                // The row format change is recorded before it is applied, so undo
                                // captures the old state.
                                if (edit != null) {
                                    edit.addEdit(new UndoEdit.RangeAttrEdit(sheet, destRow, -1, destRow, -1));
                                }
                                sheet.setRowAttrIndex(destRow, Sort.mergeAttrIndex(attrSource, destRowAttr, sourceRowAttr), 0);
                            }
                        }
                        CellModel cell = buf[source];
                        Object value = cell == null ? null : cell.getCellValue();
                        // A moved formula is re-pointed by the row distance, and the cell gets the
                        // shifted copy; its original is kept in fmlList.
                        if (value instanceof SheetFormula) {
                            value = Sort.translateCell(sheet, value, sourceRow, col, destRow, col, null, fmlList);
                            cell = cell.setCellValue(value);
                            sheet.setCell(destRow, col, cell, 1026);
                        } else {
                            if (value instanceof AttrHelper) {
                                Sort.translateCell(sheet, value, sourceRow, col, destRow, col, vecAddrHelper, null);
                            }
                            sheet.setCell(destRow, col, cell, 1026);
                        }
                        // Comments on the destination are re-anchored to their new cell and laid
                        // out again.
                        Sort.refreshComment(sheet, destRow, col);
                        // Auto-fit applies only to destination rows whose height was not set by
                        // hand and differs from the source's height. During redo (edit null) the
                        // call uses mode 0 instead of 4, and its result is not recorded.
                        if (lastCol && heights[writeSlot] >= 0 && heights[writeSlot] != Math.abs(heights[source])) {
                            if (edit != null) {
                                edit.addEdit(sheet.setRowHeight(destRow, AutoFitter.getRowAutoHeight(sheet, destRow), false, 4));
                            } else {
                                sheet.setRowHeight(destRow, AutoFitter.getRowAutoHeight(sheet, destRow), false, 0);
                            }
                        }
                    }
                    ++writeSlot;
                }
                ++col;
            }
        } else {
            // Column moves follow the same pattern, one sheet row at a time. Column formats are
            // captured on the first row and merged into the destination columns when the block
            // counts as whole columns.
            boolean wholeCols = unitType == 50 || unitType == 10;
            int[] colAttrs = null;
            if (wholeCols) {
                colAttrs = new int[count];
            }
            int row = startRow;
            while (row <= endRow) {
                boolean firstRow = row == startRow;
                int rowAttr = sheet.getRowAttrIndex(row);
                for (int ri = 0; ri < count; ++ri) {
                    int col = indexs[ri];
                    int sourceCol = indexs[sortIndexs[ri]];
                    if (sourceCol == col) continue;
                    buf[ri] = sheet.getCell(row, sourceCol);
                    int srcAttr = sheet.getAttrIndex(row, sourceCol);
                    int dstAttr = sheet.getAttrIndex(row, col);
                    int attr;
                    if (wholeCols) {
                        if (firstRow) {
                            colAttrs[ri] = sheet.getColAttrIndex(sourceCol);
                        }
                        attr = srcAttr;
                    } else if (rowAttr == -1 && srcAttr == -1) {
                        attr = sheet.getColAttrIndex(sourceCol);
                        if (attr != sheet.getColAttrIndex(col) && attr == -1) {
                            attr = defaultAttr == -1 ? -2 : defaultAttr;
                        }
                    } else {
                        attr = srcAttr;
                    }
                    if (attr != dstAttr) {
                        attr = Sort.mergeAttrIndex(attrSource, dstAttr, attr);
                    }
                    if (attr == srcAttr) continue;
                    if (buf[ri] == null) {
                        buf[ri] = CellFactory.createCell(null, attr);
                        continue;
                    }
                    buf[ri] = buf[ri].setAttrIndex(attr);
                }
                for (int ri = 0; ri < count; ++ri) {
                    int col = indexs[ri];
                    int sourceCol = indexs[sortIndexs[ri]];
                    if (sourceCol == col) continue;
                    if (firstRow && wholeCols) {
                        int dest = colAttrs[ri];
                        int src = sheet.getColAttrIndex(col);
                        if (dest != src) {
                            if (edit != null) {
                                edit.addEdit(new UndoEdit.RangeAttrEdit(sheet, -1, col, -1, col));
                            }
                            dest = Sort.mergeAttrIndex(attrSource, src, dest);
                            sheet.setColAttrIndex(col, dest, 0);
                        }
                    }
                    // translateCell both shifts formulas (saving the original) and queues
                    // AttrHelper moves; only a formula result replaces the buffered cell's value.
                    Object value = Sort.translateCell(sheet, buf[ri] == null ? null : buf[ri].getCellValue(), row, sourceCol, row, col, vecAddrHelper, fmlList);
                    sheet.setCell(row, col, value instanceof SheetFormula ? buf[ri].setCellValue(value) : buf[ri], 1026);
                }
                ++row;
            }
        }
        SpreadsheetBook book = sheet.getBook();
        if (vecAddrHelper.size() > 0) {
            SheetRangeHelper.updateRangeReferences(book, vecAddrHelper);
        }
        Recalculator.onRangeChanged(book, sheet, startRow, startCol, endRow, endCol);
        if (UndoHelper.undoLevel == 1) {
            sheet.fireEvents(0x1000000L);
        }
        // Marks the workbook as modified.
        book.getParent().mustSave();
    }

    /**
     * One-click sort of the current selection. keyed makes createSortData build a single key from
     * the active column, with the order taken from desc. keyed is reset afterwards, and the saved
     * sort reference of the active sheet is cleared.
     */
    public static void sortSelection(SheetView sheetView, boolean desc) {
        Sort so = CalcServices.getSort();
        so.descending = desc;
        so.keyed = true;
        so.doSort(sheetView);
        so.keyed = false;
        Sort.clearSortData(sheetView.getModel());
    }

    /**
     * Loads any saved settings and resets rowStep, then chooses the path. A single cell, or a
     * selection that is exactly one merged block, goes through sortSelectedRange, which grows the
     * region around that cell; any other selection goes to prepareSort.
     */
    private void doSort(SheetView sheetView) {
        Worksheet sheet = sheetView.getModel().getSheet();
        CopyHelper2.clearCopyState();
        if (sheet != null) {
            Vector<BasicRange> vecRange = sheet.getSelectVector();
            if (vecRange != null) {
                this.loadSortData(sheet);
                sheetView.getModel().getPasteManager().dispose();
                this.rowStep = 1;
                if (this.isSingleMergeAligned(sheet, vecRange)) {
                    this.sortSelectedRange(sheetView, sheet, vecRange);
                } else {
                    this.prepareSort(sheetView, sheet, vecRange);
                }
            }
        }
    }

    /**
     * Works from a single selected range; more than one range shows an error. The range is
     * trimmed, keeping its original start row and column, and a block that has no data (getMaxRow
     * returns -1) shows an error. When keyed is off, the method only settles the block, briefly
     * selects it, checks whether it is blocked and restores the selection. When keyed is on, it
     * builds the key data and sorts, provided the active column lies inside the block.
     */
    private SortData prepareSort(SheetView sheetView, Worksheet sheet, Vector<BasicRange> vecRange) {
        String errorKey;
        BasicRange range;
        if (vecRange == null) {
            return null;
        }
        if (vecRange.size() > 1) {
            errorKey = "w10011";
        } else {
            range = vecRange.get(0);
            int srcActiveCol = sheet.getActiveColumn();
            this.sortRange = (BasicRange)range.clone();
            int srcStartCol = this.sortRange.getStartColumn();
            int startRow = this.sortRange.getStartRow();
            this.sortRange.setEndRow(this.sortRange.getEndRow() > sheet.getMaxDataRow() ? sheet.getMaxDataRow() : this.sortRange.getEndRow());
            this.sortRange = FilterUtils.trimRange(sheet, range, startRow, srcStartCol);
            this.sortRange.setStartRow(startRow);
            this.sortRange.setStartColumn(srcStartCol);
            boolean singleCell = sheet.getMaxRow(startRow, srcStartCol, this.sortRange.getEndRow(), this.sortRange.getEndColumn()) == -1;
            errorKey = "w11887";
            if (!singleCell) {
                if (!this.keyed) {
                    // The selection is copied first so it can be put back after the block is shown
                    // and checked.
                    this.selectRanges = Sort.cloneRanges(sheetView.getSelectBorder().getSelectedRanges());
                    BasicRange rangeOld = this.sortRange;
                    if (this.prepareRange(sheet, rangeOld, false)) {
                        int activeRow = sheetView.getActiveRow();
                        int activeCol = sheetView.getActiveColumn();
                        this.singleRow = this.sortRange.getRowCount() == this.rowStep;
                        if (sheetView != null) {
                            boolean changedSort = false;
                            // A detected title row is left out by moving the start down by rowStep
                            // rows.
                            if (!this.singleRow && this.titleLikely) {
                                this.sortRange.setStartRow(this.sortRange.getStartRow() + this.rowStep);
                                changedSort = true;
                            } else if (this.singleRow) {
                                this.titleLikely = false;
                            }
                            if (this.filterList != null) {
                                this.sortRange = this.filterList.getBodyRange();
                            }
                            if (changedSort || rangeOld != this.sortRange) {
                                sheetView.getSelectBorder().selectRangeAt(this.sortRange, this.sortRange.getStartRow(), this.sortRange.getStartColumn());
                            }
                        }
                        // A blocked block restores the selection and stops before anything
                        // changes.
                        if (this.isSortBlocked(sheet, this.sortRange.getStartRow(), this.sortRange.getStartColumn(), this.sortRange.getRowCount(), this.sortRange.getColumnCount())) {
                            if (this.selectRanges != null && this.selectRanges.length != 0) {
                                sheetView.getSelectBorder().selectRange(this.selectRanges[0], true);
                                sheetView.getSelectBorder().setActiveCell(activeRow, activeCol);
                            }
                            return null;
                        }
                        this.sortData = null;
                        this.persistSort = false;
                        if (this.selectRanges != null && this.selectRanges.length != 0) {
                            sheetView.getSelectBorder().selectRange(this.selectRanges[0], true);
                            sheetView.getSelectBorder().setActiveCell(activeRow, activeCol);
                        }
                    }
                    // Only the title-row path (sortFiltered) returns the SortData; every other
                    // caller gets null.
                    if (this.hasTitleRow) {
                        return this.sortData;
                    }
                    return null;
                }
                if (!this.isOutsideColumns(srcActiveCol, this.sortRange)) {
                    if (this.filterList != null) {
                        this.sortRange = this.filterList.getBodyRange();
                    }
                    // With a title row, the header is excluded from the key data: sr becomes the
                    // row after the header and rn drops by one. The data is returned only when the
                    // sort succeeded.
                    if (this.hasTitleRow) {
                        SortData sort = this.createSortData(sheet, this.sortRange, srcActiveCol, this.hasTitleRow);
                        sort.setTitle(true);
                        sort.sr = startRow + 1;
                        --sort.rn;
                        return this.sortData(sheet, sort) ? sort : null;
                    }
                    if (this.prepareRange(sheet, this.sortRange, false)) {
                        SortData sort = this.createSortData(sheet, this.sortRange, srcActiveCol, this.hasTitleRow);
                        this.sortData(sheet, sort);
                    }
                    return null;
                }
                errorKey = "w10297";
            }
        }
        AwManager.showErrorKey(errorKey);
        return null;
    }

    /**
     * Sorts the region around a single cell. A list at the cell supplies its data range; otherwise
     * the cell's expanded region is used, and a single empty cell shows an error. As in
     * prepareSort, keyed decides whether the method only prepares and selects the block or
     * actually sorts.
     */
    private void sortByCell(SheetView sheetView, Worksheet sheet, int row, int col) {
        boolean fromCell;
        BasicRange rangeFilter;
        ListFunction lFunc = (ListFunction)sheet.getBook().getFunction(10);
        ListObject listAtCell = lFunc != null ? lFunc.findExact(sheet, row, col, row, col) : null;
        this.filterList = listAtCell;
        if (this.filterList != null) {
            BasicRange range = this.filterList.getDataRange();
            fromCell = false;
            rangeFilter = range;
        } else {
            rangeFilter = CellAttrUtils.getExpandedRange(sheet, row, col);
            if (rangeFilter.getRowCount() == 1 && rangeFilter.getColumnCount() == 1) {
                Object corner = sheet.getCellValue(rangeFilter.getStartRow(), rangeFilter.getStartColumn());
                if (corner == null || "".equals(corner)) {
                    AwManager.showErrorKey("w10377");
                    return;
                }
            }
            fromCell = true;
        }
        Sheet builtinSheet = (Sheet)sheet;
        FilterState af = builtinSheet.getAutoFilterData();
        // When an autofilter covers this column and the cell lies below the filter row, the start
        // is pulled up to the filter row. For example, filter row 4, cell row 9 and a region
        // starting at 6 give a start of 4.
        if (af != null && af.getStartCol() <= col && af.getEndCol() >= col) {
            int filterRow = af.getRow();
            if (filterRow < row && af.getEndRow() >= row && rangeFilter.getStartRow() > filterRow) {
                rangeFilter.setStartRow(filterRow);
            }
        }
        if (this.hasTitleRow) {
            rangeFilter.setStartRow(row + 1);
        }
        this.sortRange = this.expandToMerge(sheet, FilterUtils.trimRange(sheet, rangeFilter, row, col));
        if (!this.keyed) {
            this.selectRanges = Sort.cloneRanges(sheetView.getSelectBorder().getSelectedRanges());
            if (this.prepareRange(sheet, this.sortRange, fromCell)) {
                this.singleRow = this.sortRange.getRowCount() == this.rowStep;
                if (!this.singleRow && this.titleLikely) {
                    this.sortRange.setStartRow(this.sortRange.getStartRow() + this.rowStep);
                } else if (this.singleRow) {
                    this.titleLikely = false;
                }
                sheetView.getSelectBorder().selectRangeAt(this.sortRange, row, col);
                if (this.isSortBlocked(sheet, this.sortRange.getStartRow(), this.sortRange.getStartColumn(), this.sortRange.getRowCount(), this.sortRange.getColumnCount())) {
                    return;
                }
                this.persistSort = false;
            }
            return;
        }
        if (this.filterList != null) {
            this.sortRange = this.filterList.getBodyRange();
        } else if (lFunc != null && (listAtCell = lFunc.findIntersecting(sheet, this.sortRange.getStartRow(), this.sortRange.getStartColumn(), this.sortRange.getEndRow(), this.sortRange.getEndColumn())) != null) {
            int ovStart = listAtCell.getRange().getStartRow();
            if (ovStart >= this.sortRange.getStartRow() && ovStart <= this.sortRange.getEndRow()) {
                this.sortRange.setEndRow(ovStart - 1);
            }
        }
        if (this.isOutsideColumns(col, this.sortRange)) {
            AwManager.showErrorKey("w10297");
            return;
        }
        SortData sort = this.createSortData(sheet, this.sortRange, col, this.hasTitleRow);
        sheetView.getSelectBorder().selectRange(this.sortRange, true);
        if (this.hasTitleRow) {
            sort.setTitle(true);
            sort.sr = row + 1;
        }
        this.sortData(sheet, sort);
    }

    /**
     * The cell-sort flag on the main control is raised only for the duration of sortByCell, and
     * the original selection is reselected afterwards.
     */
    private void sortSelectedRange(SheetView sheetView, Worksheet sheet, Vector<BasicRange> vecRange) {
        BasicRange range = vecRange.get(0);
        int row = range.getStartRow();
        int col = range.getStartColumn();
        MainApp.getInstance().getMainControl().getSsMainControl().setCellSortFlag(true);
        this.sortByCell(sheetView, sheet, row, col);
        sheetView.getSelectBorder().selectRange(range, true);
        MainApp.getInstance().getMainControl().getSsMainControl().setCellSortFlag(false);
    }

    /**
     * Decodes the keys into comparators, clamps the block to the sheet's data extent, collects the
     * key values, sorts the index array and moves the cells, grouping everything into one undo
     * entry when addUndo is true. It returns false without changing cells when the block is empty,
     * blocked, fully hidden or badly merged.
     */
    private boolean executeSort(Worksheet sheet, int startRow, int startCol, int rowNum, int colNum, int[][] keyPar, Object[] strNum, boolean matchCase, boolean isRowMove, boolean addUndo) {
        int keyCount = keyPar != null ? keyPar.length : 0;
        this.keyCount = keyCount;
        this.keyColumns = new int[keyCount];
        this.keyTypes = new int[keyCount];
        this.keyAttrs = new long[keyCount];
        this.defaultComparator.setMatchCase(matchCase);
        this.comparators = new ArrayKit[keyCount];
        int i = 0;
        while (i < keyCount) {
            int[] key = keyPar[i];
            int len = key.length;
            this.keyColumns[i] = key[0];
            this.keyTypes[i] = key[1];
            if (this.keyTypes[i] > 0) {
                // For colour and icon keys the value to match is element 3, read as an unsigned
                // 32-bit number when element 2 is non-negative (so -1 becomes 4294967295), and -1
                // otherwise.
                this.keyAttrs[i] = key[2] >= 0 ? 0xFFFFFFFFL & (long)key[3] : -1L;
            }
            ArrayKit comparator = i == 0 ? this.defaultComparator : new ArrayKit();
            boolean ascending = true;
            // A four-element text key sets the comparator key from element 3 and is ascending only
            // when element 2 is 2. Any other key is ascending only when its last element is 0:
            // {2,0,0} is ascending and {2,0,1} is not.
            if (len == 4 && key[1] == 0) {
                comparator.setKey(key[3]);
                if (key[2] != 2) {
                    ascending = false;
                }
            } else {
                comparator.hasKeyFlag = false;
                ascending = key[len - 1] == 0;
            }
            comparator.ascending = ascending;
            if (strNum != null && strNum[i * 3] != null && ((Boolean)strNum[i * 3]).booleanValue()) {
                comparator.customList = (Boolean)strNum[i * 3 + 1];
            }
            this.comparators[i] = comparator;
            ++i;
        }
        ArrayKit.sortFlag = true;
        CellAttrUtils.getBorderIndex(rowNum, colNum);
        int endRow = startRow + rowNum - 1;
        int endCol = startCol + colNum - 1;
        int maxCol = sheet.getMaxDataColumn() - 1;
        int maxDataRow = sheet.getMaxDataRow() - 1;
        // The block is clamped to one less than the maximum data row and column. With a maximum
        // data row of 100, a start of 90 and 20 rows, the block becomes rows 90 to 99. A start
        // beyond the limit returns false.
        if (endRow >= maxDataRow) {
            if (startRow > maxDataRow) {
                return false;
            }
            rowNum = maxDataRow - startRow + 1;
            endRow = maxDataRow;
        }
        if (endCol >= maxCol) {
            if (startCol > maxCol) {
                return false;
            }
            colNum = maxCol - startCol + 1;
            endCol = maxCol;
        }
        int n = isRowMove ? colNum : rowNum;
        if (n == 0) {
            return false;
        }
        this.sortValues = new Object[this.keyCount][];
        if (!this.collectSortValues(sheet, startRow, startCol, rowNum, colNum, isRowMove)) {
            return false;
        }
        if (this.sortIndexes.length == 0) {
            return false;
        }
        ECompoundEdit undoGroup = null;
        if (addUndo) {
            undoGroup = new ECompoundEdit();
        }
        // Undo parts are added in this order: the filter sort-type edit, the unit-table edit, the
        // row format and height edits made inside moveCells, and finally the SortEdit that replays
        // the move.
        if (undoGroup != null && this.sortTypeEdit != null) {
            undoGroup.addEdit(this.sortTypeEdit);
        }
        SpreadsheetBook book = sheet.getBook();
        if (((WorkBookDocument)book.getParent()).unitTable != null && undoGroup != null) {
            undoGroup.addEdit(new UndoEdit.AppEdit(book, ((WorkBookDocument)book.getParent()).unitTable));
        }
        if (this.sortIndexes != null) {
            // IndexSorter receives this instance and permutes sortIndexes into the sorted order
            // before any cell moves.
            IndexSorter.sort(this.sortIndexes, this);
            ArrayKit.pendingFlag = false;
            ArrayList<FormulaCell> fmlList = undoGroup != null ? new ArrayList<FormulaCell>() : null;
            int lastRow = rowNum + startRow - 1;
            int lastCol = colNum + startCol - 1;
            Sort.moveCells(sheet, startRow, startCol, lastRow, lastCol, isRowMove, this.sortedRows, this.sortIndexes, fmlList, undoGroup);
            if (undoGroup != null) {
                int mergeRC = isRowMove ? this.mergeRows : this.mergeColumns;
                // SortEdit keeps the clamped block, the unit size along the move and the
                // permutation, so undo and redo can rebuild the unit positions.
                undoGroup.addEdit(new SortEdit(sheet, new BasicRange(startRow, startCol, endRow, endCol), isRowMove, mergeRC, this.sortIndexes, fmlList));
            }
        }
        if (undoGroup != null) {
            undoGroup.end();
            UndoHelper.recordEdit(undoGroup, book, "\u6392\u5e8f");
        }
        Vector<BasicRange> temp = new Vector<BasicRange>(1);
        temp.add(new BasicRange(startRow, startCol, endRow, endCol));
        // The per-sort arrays are dropped, so compareRows cannot be used again until another
        // executeSort has collected values.
        this.comparators = null;
        this.backupComparators = null;
        this.sortedRows = null;
        this.sortIndexes = null;
        this.sortValues = null;
        this.hiddenFlags = null;
        return true;
    }

    /**
     * True when any cell in the row just above or just below the block's columns has a value; a
     * side that falls off the sheet is skipped.
     */
    private boolean expandToMergeCheck(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
        if (firstRow > 0) {
            int belongRow = firstRow - 1;
            for (int colpos = firstCol; colpos <= lastCol; ++colpos) {
                if (sheet.getCellValue(belongRow, colpos) == null) continue;
                return true;
            }
        }
        if (lastRow < sheet.getMaxDataRow()) {
            int belongRow = lastRow + 1;
            for (int colpos = firstCol; colpos <= lastCol; ++colpos) {
                if (sheet.getCellValue(belongRow, colpos) == null) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the block touches surrounding data. A one-row block checks the rows above
     * and below. A one-column block first grows around the active row, upward while cells have
     * values and downward while cell objects exist (so a formatted empty cell continues the run),
     * clamped to rows 0 to 65535. It then looks for values in the neighbouring columns. Any other
     * block returns false.
     */
    private boolean isAttachedToData(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol, int activeRow, int activeCol) {
        if (firstRow == lastRow && this.expandToMergeCheck(sheet, firstRow, firstCol, lastRow, lastCol)) {
            return true;
        }
        if (firstCol == lastCol) {
            int startVer;
            for (startVer = activeRow - 1; startVer >= 0 && sheet.getCellValue(startVer, firstCol) != null; --startVer) {
            }
            if (startVer < 0) {
                startVer = 0;
            }
            int endVer = activeRow + 1;
            while (sheet.getCell(endVer, firstCol) != null) {
                ++endVer;
            }
            if (endVer > 65535) {
                endVer = 65535;
            }
            return this.hasAdjacentData(sheet, startVer, firstCol, endVer, lastCol);
        }
        return false;
    }

    /**
     * Moves a comment's anchor to the cell it now sits on and lays it out again.
     */
    private static void refreshComment(Worksheet sheet, int row, int col) {
        ShapeObject comment = sheet.getComment(row, col);
        if (comment != null) {
            comment.setCommentRow(row);
            comment.setCommentColumn(col);
            ((SSShapeObjectManager)sheet.getShapeModel()).layoutCommentAt(sheet, row, col, comment);
        }
    }

    /**
     * Returns newAttr unchanged when the two indexes are equal. Otherwise it returns newAttr
     * with its fill index replaced by the one fillIndexOrNone takes from oldAttr.
     */
    private static int mergeAttrIndex(CellAttrSource attrSource, int oldAttr, int newAttr) {
        if (newAttr == oldAttr) {
            return newAttr;
        }
        EditDispatcher attrMgr = (EditDispatcher)attrSource;
        return attrMgr.setBorderOptions(newAttr, attrMgr.fillIndexOrNone(oldAttr));
    }

    /**
     * Shifts by destination minus source: moving a formula from row 12 to row 10 gives a row delta
     * of -2 and a column delta of 0.
     */
    private static SheetFormula translateFormula(Worksheet sheet, SheetFormula f, int toRow, int toColumn, int fromRow, int fromColumn) {
        return FormulaUtil.shiftFormulaCopy(f, toRow - fromRow, toColumn - fromColumn, sheet, fromRow, fromColumn, true, false);
    }

    /**
     * The checks run in order: overlap with a calculation range, protection, then overlap with a
     * pivot table. The first failing check returns true, after an error is shown by the check
     * itself or, for pivots, here.
     */
    private boolean isSortBlocked(Worksheet sheet, int startRow, int startCol, int rowCount, int colCount) {
        if (this.overlapsCalcRange(sheet, startRow, startCol, rowCount, colCount)) {
            return true;
        }
        int endRow = startRow + rowCount - 1;
        int endCol = startCol + colCount - 1;
        if (RangeOps.checkRangeProtected(sheet, startRow, startCol, endRow, endCol, 0, true, true)) {
            return true;
        }
        SpreadsheetBook book = sheet.getBook();
        PivotFunction pvFunc = (PivotFunction)book.getFunction(14);
        if (pvFunc != null && pvFunc.intersectsPivot(sheet, startRow, startCol, endRow, endCol)) {
            AwManager.showErrorKey("w10941");
            return true;
        }
        return false;
    }

    /**
     * If the sheet has a sort unit under 210 and 8, property 6 of the object it points to is set
     * to null, so the next sort starts without saved settings.
     */
    private static void clearSortData(SpreadsheetBook book) {
        int propertyType = 6;
        int sheet = book.getActiveSheetID();
        int[] objParm = (int[])book.getDoorsUnit(sheet, 210, 8);
        if (objParm == null) {
            return;
        }
        book.setDoorsUnit(sheet, objParm[0], propertyType, null);
    }

    /**
     * Deep copy, so later changes to the live selection do not alter the saved ranges; null comes
     * back as null.
     */
    private static BasicRange[] cloneRanges(BasicRange[] copyFrom) {
        if (copyFrom == null) {
            return copyFrom;
        }
        BasicRange[] ranges = new BasicRange[copyFrom.length];
        for (int i = 0; i < copyFrom.length; ++i) {
            ranges[i] = (BasicRange)copyFrom[i].clone();
        }
        return ranges;
    }

    /**
     * Inclusive bounds, so ranges that share only an edge cell count as overlapping: rows 0 to 5
     * overlap rows 5 to 9.
     */
    private boolean rangesOverlap(int startRow, int startCol, int endRow, int endCol, int otherStartRow, int otherStartCol, int otherEndRow, int otherEndCol) {
        return endRow >= otherStartRow && startRow <= otherEndRow && endCol >= otherStartCol && startCol <= otherEndCol;
    }

    public static SortData sortWithData(SheetView sheetView, int activeRow, int activeCol, FilterState autofilterData, int order, int type, Object by, SortData sort, int[] sortTypeBak) {
        Sort so = CalcServices.getSort();
        return so.sortFiltered(sheetView, activeRow, activeCol, autofilterData, order, type, by, sort, sortTypeBak);
    }

    /**
     * Builds one key from the filter menu choice. order 0 gives {offset,0,0} and order 1 gives
     * {offset,0,1}. order 2 with type 4 reuses the keys of the given SortData; any other type
     * builds five elements, with the type mapped as 0 to 1, 1 to 2, 2 to 1, 3 to 2 and higher
     * types to type - 1. The selection is then temporarily replaced by the block from the active
     * row to the filter's end.
     */
    private SortData sortFiltered(SheetView sheetView, int activeRow, int activeCol, FilterState afi, int order, int type, Object by, SortData sort, int[] sortTypeBak) {
        int[][] params = new int[1][];
        boolean fromSortData = false;
        int[] aParam = null;
        if (order == 0) {
            aParam = new int[3];
        } else if (order == 1) {
            aParam = new int[3];
            aParam[2] = 1;
        } else if (order == 2) {
            if (type == 4) {
                fromSortData = true;
            } else {
                aParam = new int[5];
                aParam[1] = type < 2 ? 1 + type : type - 1;
                if (by == null) {
                    aParam[2] = -1;
                    aParam[3] = -1;
                } else {
                    aParam[2] = 0;
                    // Without a value to match, elements 2 and 3 are -1. Otherwise element 2 is 0
                    // and element 3 holds the number for even types or the colour's RGB for odd
                    // types. Element 4 stays 0, so executeSort makes the key ascending.
                    if (type % 2 == 0) {
                        aParam[3] = ((Number)by).intValue();
                    } else {
                        aParam[3] = ((Color)by).getRGB();
                    }
                }
            }
        }
        Worksheet sheet = sheetView.getActiveSheet();
        if (fromSortData) {
            params = sort.getKeyParams();
        } else {
            // The key offset is relative to the filter's first column: filter columns 2 to 7 with
            // the active column 4 give 2.
            aParam[0] = activeCol - afi.getStartCol();
            params[0] = aParam;
        }
        this.keyed = !fromSortData;
        this.hasTitleRow = true;
        Vector<BasicRange> vecRange = sheetView.getSelectVector();
        Vector<BasicRange> vecRangeCur = new Vector<BasicRange>(1);
        vecRangeCur.add(new BasicRange(activeRow, afi.getStartCol(), afi.getEndRow(), afi.getEndCol()));
        sheetView.setSelectVector(vecRangeCur);
        if (fromSortData) {
            this.sortData = sort;
            this.options = sort.getOptions();
        } else {
            this.sortData = null;
            this.options = new int[3];
        }
        this.setKeyParams(params);
        // The edit keeps the filter's previous sort types so that undo can swap them back.
        this.sortTypeEdit = new SortTypeEdit(afi, sortTypeBak);
        SortData sortData = this.prepareSort(sheetView, sheet, vecRangeCur);
        // The selection and flags are restored after the sort, and the saved sort reference is
        // cleared.
        sheetView.setSelectVector(vecRange);
        this.keyed = false;
        this.hasTitleRow = false;
        this.sortTypeEdit = null;
        Sort.clearSortData(sheetView.getModel());
        return sortData;
    }

    /**
     * Creates the SortData for the block and stores it in sortData. A title guess is made only for
     * blocks of more than two rows. A keyed sort without a title builds one key at the active
     * column, with element 2 set to 0 when descending and 1 otherwise, and with strNumFlags
     * turning on customList. The match-case and stroke flags come from options.
     */
    private SortData createSortData(Worksheet sheet, BasicRange range, int activeCol, boolean hasTitle) {
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        range.getEndRow();
        range.getEndColumn();
        int rowCount = range.getRowCount();
        int colCount = range.getColumnCount();
        if (rowCount > 2) {
            int rowFlag = hasTitle ? 0 : this.checkRowsUniform(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
            this.singleRow = range.getRowCount() == this.rowStep;
            this.titleLikely = rowFlag < 0;
        } else {
            this.titleLikely = false;
        }
        this.sortData = new SortData(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
        if (this.keyed && !hasTitle) {
            this.keyParams = (int[][])Array.newInstance(Integer.TYPE, 1, 3);
            this.keyParams[0][0] = activeCol - range.getStartColumn();
            this.keyParams[0][2] = this.descending ? 0 : 1;
            this.strNumFlags = new Object[3];
            this.strNumFlags[0] = Boolean.TRUE;
            this.strNumFlags[1] = Boolean.TRUE;
            this.strNumFlags[2] = "";
        }
        this.sortData.setKeyParams(this.keyParams);
        this.sortData.setMatchCase(this.options[0] != 0);
        this.sortData.setStroke(this.options[2] != 0);
        this.sortData.setStrNumFlags(this.strNumFlags);
        return this.sortData;
    }

    /**
     * Gathers the key values of each visible unit into sortValues and sets up sortIndexes and
     * sortedRows. It first rejects blocked ranges and merge layouts that do not tile evenly;
     * checkMergeConflict also sets the unit size. It returns false when nothing visible is left.
     */
    private boolean collectSortValues(Worksheet sheet, int firstRow, int firstCol, int rowNum, int colNum, boolean isRowMove) {
        int i;
        if (this.isSortBlocked(sheet, firstRow, firstCol, rowNum, colNum) || this.checkMergeConflict(sheet, firstRow, firstCol, rowNum, colNum)) {
            return false;
        }
        // The block is clamped to rows 0 to 65535 and columns 0 to 16383.
        if (firstRow + rowNum > 65535) {
            if (firstRow > 65535) {
                return false;
            }
            rowNum = 65535 - firstRow + 1;
        }
        if (firstCol + colNum > 16383) {
            if (firstCol > 16383) {
                return false;
            }
            colNum = 16383 - firstCol + 1;
        }
        int count = 0;
        // Hidden state is read from each unit's first row. count ends as units minus hidden units:
        // 6 rows with 2-row merges give 3 units, and one hidden unit leaves 2.
        if (isRowMove) {
            this.hiddenFlags = new boolean[rowNum];
            for (i = 0; i < rowNum; i += this.mergeRows) {
                this.hiddenFlags[i] = sheet.isRowHide(firstRow + i);
                if (!this.hiddenFlags[i]) continue;
                if (this.mergeRows > 1) {
                    // the rest of a hidden merged block must be hidden too
                    int t = firstRow + i + 1;
                    while (t < firstRow + i + this.mergeRows) {
                        if (!sheet.isRowHide(t)) {
                            AwManager.showErrorKey("w10324");
                            return false;
                        }
                        ++t;
                    }
                }
                ++count;
            }
            count = rowNum / this.mergeRows - count;
        } else {
            this.hiddenFlags = new boolean[colNum];
            for (i = 0; i < colNum; i += this.mergeColumns) {
                this.hiddenFlags[i] = sheet.isColumnHide(firstCol + i);
                if (!this.hiddenFlags[i]) continue;
                int t = firstCol + i + 1;
                while (t < firstCol + i + this.mergeColumns) {
                    if (!sheet.isColumnHide(t)) {
                        AwManager.showErrorKey("w10324");
                        return false;
                    }
                    ++t;
                }
                ++count;
            }
            count = colNum / this.mergeColumns - count;
        }
        if (count <= 0) {
            return false;
        }
        this.sortedRows = new int[count];
        this.sortIndexes = new int[count];
        for (i = 0; i < this.keyCount; ++i) {
            this.sortValues[i] = new Object[count];
        }
        // The same conditional display format and shared format library serve every colour lookup
        // below.
        DCellAttr condAttr = ViewCellAttr.getDCellAttr(5);
        SharedAttrLib libSet = sheet.getParent().getSharedAttrLib();
        if (isRowMove) {
            int entry = 0;
            int rowIdx = firstRow;
            int rowMaxIdx = firstRow + rowNum;
            while (rowIdx < rowMaxIdx) {
                if (!this.hiddenFlags[rowIdx - firstRow]) {
                    for (int t = 0; t < this.keyCount; ++t) {
                        int type = this.keyTypes[t];
                        // Type 0 keys take the raw cell value. Types 1 and 3 store whether the
                        // fill or icon-set index differs from the key's value, and type 2 stores
                        // whether the cell colour does not match. Any other type leaves null.
                        if (type != 0) {
                            if (type == 1) {
                                int a = CellColorUtil.findFillIndex(sheet, rowIdx, firstCol + this.keyColumns[t], libSet, condAttr);
                                this.sortValues[t][entry] = a != this.keyAttrs[t];
                                continue;
                            }
                            if (type == 2) {
                                this.sortValues[t][entry] = !CellColorUtil.matchesCellColor(sheet, rowIdx, firstCol + this.keyColumns[t], this.keyAttrs[t], condAttr);
                                continue;
                            }
                            if (type != 3) continue;
                            int a = ConditionalFormatUtil.findIconSetIndex(sheet, rowIdx, firstCol + this.keyColumns[t]);
                            this.sortValues[t][entry] = a != this.keyAttrs[t];
                            continue;
                        }
                        this.sortValues[t][entry] = sheet.getCellValue(rowIdx, firstCol + this.keyColumns[t]);
                    }
                    // Each visible unit starts in place in the index array, and its sheet row is
                    // remembered for moveCells.
                    this.sortIndexes[entry] = entry;
                    this.sortedRows[entry] = rowIdx;
                    ++entry;
                }
                rowIdx += this.mergeRows;
            }
        } else {
            int entry = 0;
            int colIdx = firstCol;
            int colMaxIdx = firstCol + colNum;
            while (colIdx < colMaxIdx) {
                if (!this.hiddenFlags[colIdx - firstCol]) {
                    for (int t = 0; t < this.keyCount; ++t) {
                        int type = this.keyTypes[t];
                        if (type != 0) {
                            if (type == 1) {
                                int a = CellColorUtil.findFillIndex(sheet, firstRow + this.keyColumns[t], colIdx, libSet, condAttr);
                                this.sortValues[t][entry] = a != this.keyAttrs[t];
                                continue;
                            }
                            if (type == 2) {
                                this.sortValues[t][entry] = !CellColorUtil.matchesCellColor(sheet, firstRow + this.keyColumns[t], colIdx, this.keyAttrs[t], condAttr);
                                continue;
                            }
                            if (type != 3) continue;
                            int a = ConditionalFormatUtil.findIconSetIndex(sheet, firstRow + this.keyColumns[t], colIdx);
                            this.sortValues[t][entry] = a != this.keyAttrs[t];
                            continue;
                        }
                        this.sortValues[t][entry] = sheet.getCellValue(firstRow + this.keyColumns[t], colIdx);
                    }
                    this.sortIndexes[entry] = entry;
                    this.sortedRows[entry] = colIdx;
                    ++entry;
                }
                colIdx += this.mergeColumns;
            }
        }
        return true;
    }

    /**
     * An empty cell is labelled as the prefix plus the 1-based column number (in RC mode) or the
     * column letters, all in parentheses; otherwise the cell's displayed text is used.
     */
    private String cellLabel(Worksheet sheet, int row, int col, boolean isCol) {
        Object value = sheet.getCellValue(row, col);
        return value == null ? "(" + "\u5217".concat(isCol ? Integer.toString(col + 1) : this.List(col)) + ')' : SheetUtils.getCellText(sheet, row, col);
    }

    /**
     * Resets rowStep to 1, then looks for a merged block that overlaps the block's first row. The
     * first such block that starts on a different row moves the start up to that block's top and
     * is returned at once; a block starting on the same row only raises rowStep. Without such a
     * block, the range is clamped to rows 0 to 65535 and columns 0 to 16383.
     */
    private BasicRange expandToMerge(Worksheet sheet, BasicRange range) {
        this.rowStep = 1;
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector != null) {
            int mc = mergeVector.size();
            for (int i = 0; i < mc; ++i) {
                BasicRange mRange = mergeVector.get(i);
                if (mRange == null) continue;
                BasicRange bReturn = this.mergeOverlap(mRange, range);
                if (bReturn == null) continue;
                return bReturn;
            }
        }
        if (range.getStartRow() > 65535) {
            range.setStartRow(65535);
        }
        if (range.getEndRow() > 65535) {
            range.setEndRow(65535);
        }
        if (range.getStartColumn() > 16383) {
            range.setStartColumn(16383);
        }
        if (range.getEndColumn() > 16383) {
            range.setEndColumn(16383);
        }
        return range;
    }

    /**
     * All merged blocks overlapping the range must have the same size, and they must tile it
     * exactly. For a 6x4 range with 2x2 blocks, 6 and 4 must divide evenly and exactly 3 x 2 = 6
     * blocks must overlap. If any rule fails, an error is shown and true is returned. Otherwise
     * the block size becomes the unit size, or 1x1 when nothing overlaps.
     */
    private boolean checkMergeConflict(Worksheet sheet, int firstRow, int firstCol, int rowNum, int colNum) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        this.mergeRows = 1;
        this.mergeColumns = 1;
        if (mergeVector == null) {
            return false;
        }
        int mc = mergeVector.size();
        int mergeCount = 0;
        if (mc == 0) {
            return false;
        }
        BasicRange tempRange = null;
        boolean first = true;
        int bRows = 0;
        int bCols = 0;
        for (int mIndex = 0; mIndex < mc; ++mIndex) {
            tempRange = mergeVector.get(mIndex);
            int mFirstRow = tempRange.getStartRow();
            int mLastRow = tempRange.getEndRow();
            int mFirstCol = tempRange.getStartColumn();
            int mLastCol = tempRange.getEndColumn();
            int mRowNum = tempRange.getRowCount();
            int mColNum = tempRange.getColumnCount();
            if (!this.rangesOverlap(firstRow, firstCol, firstRow + rowNum - 1, firstCol + colNum - 1, mFirstRow, mFirstCol, mLastRow, mLastCol)) continue;
            ++mergeCount;
            if (first) {
                bRows = mRowNum;
                bCols = mColNum;
                first = false;
                continue;
            }
            if (bRows == mRowNum && bCols == mColNum) continue;
            AwManager.showErrorKey("w10324");
            return true;
        }
        if (mergeCount == 0) {
            return false;
        }
        if (rowNum % bRows != 0 || colNum % bCols != 0) {
            AwManager.showErrorKey("w10324");
            return true;
        }
        if (rowNum / bRows * (colNum / bCols) != mergeCount) {
            AwManager.showErrorKey("w10324");
            return true;
        }
        this.mergeRows = bRows;
        this.mergeColumns = bCols;
        return false;
    }

    private boolean hasEmptyCell(Worksheet sheet, int row, int colStart, int colEnd) {
        for (int colIndex = colStart; colIndex <= colEnd; ++colIndex) {
            if (sheet.getCellValue(row, colIndex) != null) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns true, after showing an error that depends on the range type, at the first
     * calculation range of this sheet that overlaps the block.
     */
    private boolean overlapsCalcRange(Worksheet sheet, int startRow, int startCol, int rowNum, int colNum) {
        int endRow = startRow + rowNum - 1;
        int endCol = startCol + colNum - 1;
        SpreadsheetBook book = sheet.getBook();
        CopyRange2[] ranges = MultiCalculationSupport.getAllRanges(book.getBookName(), sheet.getID());
        if (ranges == null) {
            return false;
        }
        for (int i = 0; i < ranges.length; ++i) {
            CopyRange2 cr2 = ranges[i];
            if (cr2 == null || !this.rangesOverlap(startRow, startCol, endRow, endCol, cr2.getStartRow(), cr2.getStartColumn(), cr2.getEndRow(), cr2.getEndColumn())) continue;
            String errorKey = cr2.getType() == 1 ? "w10013" : "w10203";
            AwManager.showErrorKey(errorKey);
            return true;
        }
        return false;
    }

    /**
     * Column letters for a zero-based column index.
     */
    private String List(int col) {
        return RangeEditHelper.toColumnName(col);
    }

    /**
     * Returns the range with its start moved up to the merged block's start when the block
     * overlaps the range's first row but starts on a different row; otherwise returns null.
     * rowStep becomes the block's height whenever the block overlaps and is taller than the
     * current step.
     */
    private BasicRange mergeOverlap(BasicRange mRange, BasicRange range) {
        int fRow = range.getStartRow();
        if (mRange.overlap(fRow, range.getStartColumn(), fRow, range.getEndColumn())) {
            int m = mRange.getRowCount();
            this.rowStep = m > this.rowStep ? m : this.rowStep;
            if (mRange.getStartRow() != fRow) {
                range.setStartRow(mRange.getStartRow());
                return range;
            }
        }
        return null;
    }

    /**
     * The bounds are inclusive; true only when the column lies left or right of the range.
     */
    private boolean isOutsideColumns(int activeCol, BasicRange range) {
        return activeCol < range.getStartColumn() || activeCol > range.getEndColumn();
    }

    /**
     * Compares a row with the row below to guess whether it is a title. It returns -1 when any
     * column differs in format (checked against row + rowStep) or in value type (checked against
     * row + 1). It returns 0 for a single row, a row with an empty cell, or a lone value above an
     * empty cell in one column. Shown callers only test for a negative result.
     */
    private int checkRowsUniform(Worksheet sheet, int row, int startCol, int row2, int endCol) {
        if (row == row2) {
            return 0;
        }
        if (this.hasEmptyCell(sheet, row, startCol, endCol)) {
            return 0;
        }
        if (startCol == endCol) {
            Object value = sheet.getCellValue(row, startCol);
            Object nextValue = sheet.getCellValue(row + 1, startCol);
            if (value != null && nextValue == null) {
                return 0;
            }
        }
        int coverCol = 0;
        SpreadsheetBook book = sheet.getBook();
        int colpos = startCol;
        while (colpos <= endCol) {
            int attr = sheet.getEntireAttrIndex(row, colpos);
            int nextAttr = sheet.getEntireAttrIndex(row + this.rowStep, colpos);
            if (attr != nextAttr && (attr >= 0 || nextAttr >= 0)) {
                return -1;
            }
            // Value type 7 on either side skips the type comparison for that column.
            int t1 = ArrayKit.cellType(sheet.getCellValue(row, colpos), book, sheet, row, colpos);
            int t2 = ArrayKit.cellType(sheet.getCellValue(row + 1, colpos), book, sheet, row + 1, colpos);
            if (!(t2 == 7 || t1 == 7)) {
                if (t2 != t1) {
                    return -1;
                }
                // When the row above has a nonzero format index and the same value type as this
                // row, coverCol becomes 1 and stays 1, and the method then returns 0 instead of 1.
                if (coverCol == 0 && row > 0) {
                    int prevAttrIndex = sheet.getAttrIndex(row - 1, colpos);
                    coverCol = prevAttrIndex != 0 && (coverCol = sheet.getAttrIndex(row - 1, colpos) != prevAttrIndex ? 1 : 0) == 0 ? (FilterUtils.getValueType(sheet.getCellValue(row - 1, colpos), sheet.getAttribute(row - 1, colpos)) == FilterUtils.getValueType(sheet.getCellValue(row, colpos), sheet.getAttribute(row, colpos)) ? 1 : 0) : coverCol;
                }
            }
            ++colpos;
        }
        return coverCol == 0 ? 1 : 0;
    }

    /**
     * True for a one-cell selection, or for a single range that exactly matches a merged block.
     * The merge list is scanned from the end, and the first block sharing the selection's top-left
     * corner decides.
     */
    private boolean isSingleMergeAligned(Worksheet sheet, Vector<BasicRange> vecRange) {
        boolean bRtn = false;
        if (vecRange == null || vecRange.size() > 1) {
            return false;
        }
        BasicRange range = vecRange.get(0);
        if (range.getStartRow() == range.getEndRow() && range.getEndColumn() == range.getStartColumn()) {
            return true;
        }
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null || mergeVector.size() == 0) {
            return false;
        }
        int mc = mergeVector.size();
        while (--mc >= 0) {
            BasicRange mergeRange = mergeVector.get(mc);
            if (mergeRange.getStartRow() != range.getStartRow() || mergeRange.getStartColumn() != range.getStartColumn()) continue;
            bRtn = mergeRange.getEndRow() == range.getEndRow() && mergeRange.getEndColumn() == range.getEndColumn();
            break;
        }
        return bRtn;
    }

    /**
     * Builds one label per column from the header row, using the column-number form in RC mode.
     */
    public void titleRowLabels(Worksheet sheet, int row, int firstCol, int lastCol) {
        boolean isRcMode = UndoHelper.isDataTableRcMode();
        this.headerLabels = new String[lastCol - firstCol + 1];
        int labelIndex = 0;
        for (int col = firstCol; col <= lastCol; ++col) {
            this.headerLabels[labelIndex] = this.cellLabel(sheet, row, col, isRcMode);
            ++labelIndex;
        }
    }

    /**
     * The array is stored by reference, so later changes by the caller affect this instance.
     */
    public void setKeyParams(int[][] keyPars) {
        this.keyParams = keyPars;
    }

    public boolean sortData(Worksheet sheet, SortData keyData) {
        return this.sortDataWithFlag(sheet, keyData, true);
    }

    /**
     * Stroke is set on ArrayKit for all comparisons before sorting. An orientation of false means
     * rows move. Title-row sorts return right after success. When persistSort is set, the key data
     * is saved into the auxiliary sheet, reusing the stored id if there is one or creating a new
     * one and recording it as a one-element array.
     */
    public boolean sortDataWithFlag(Worksheet sheet, SortData keyData, boolean addUndo) {
        ArrayKit.setStroke(keyData.isStroke());
        if (this.executeSort(sheet, keyData.sr, keyData.sc, keyData.rn, keyData.cn, keyData.getKeyParams(), keyData.getStrNumFlags(), keyData.getMatchCase(), !keyData.getOrientation(), addUndo)) {
            if (this.hasTitleRow) {
                return true;
            }
            if (this.persistSort) {
                SpreadsheetBook book = sheet.getBook();
                int sheetID = sheet.getID();
                Object desc = book.getDoorsUnit(sheetID, 210, 8);
                if (desc != null) {
                    int[] sortID = (int[])desc;
                    keyData.saveDoors(sheet.getAuxSheet(), sortID[0]);
                } else {
                    int[] sortID = new int[1];
                    sortID[0] = keyData.saveDoors(sheet.getAuxSheet(), 0);
                    book.setDoorsUnit(sheetID, 210, 8, sortID);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The backup array is created once per sort and refilled with fresh copies on each call.
     */
    public void cloneComparators() {
        int i;
        if (this.backupComparators == null) {
            this.backupComparators = new ArrayKit[this.keyCount];
        }
        for (i = 0; i < this.keyCount; ++i) {
            this.backupComparators[i] = (ArrayKit)this.comparators[i].clone();
        }
    }

    /**
     * Returns the first nonzero comparison over the keys, negated when that key's comparator is
     * not ascending. If the first key ties, the second decides, and so on; a result of 1 on a
     * descending key becomes -1. useInMerge chooses the live comparators or the backups.
     */
    public final int compareRows(int rowFirst, int rowSecond, boolean useInMerge) {
        int ret;
        int i;
        ArrayKit[] s = null;
        s = useInMerge ? this.comparators : this.backupComparators;
        if (this.keyCount == 1) {
            ret = s[0].compare(this.sortValues[0][rowFirst], this.sortValues[0][rowSecond]);
            return ret != 0 ? (s[0].ascending ? ret : -ret) : 0;
        }
        for (i = 0; i < this.keyCount; ++i) {
            ret = s[i].compare(this.sortValues[i][rowFirst], this.sortValues[i][rowSecond]);
            if (ret == 0) continue;
            return s[i].ascending ? ret : -ret;
        }
        return 0;
    }

    /**
     * The original formula and its position before the move, written back by SortEdit.undo after
     * the cells are restored.
     */
    static class FormulaCell {
        private int row;
        private short column;
        private Object value;

        FormulaCell(int r, int c, Object v) {
            this.row = r;
            this.column = (short)c;
            this.value = v;
        }
    }

    /**
     * Swaps the stored sort types with the filter's current ones. Swapping twice returns to the
     * start, so undo and redo do the same thing: stored {1,0} and filter {0,2} become stored {0,2}
     * and filter {1,0}.
     */
    public static class SortTypeEdit
    extends EAbstractUndoableEdit {
        private FilterState filterData;
        private int[] sortTypes;

        SortTypeEdit(FilterState filterData, int[] sortTypes) {
            this.filterData = filterData;
            this.sortTypes = sortTypes;
        }

        private boolean swapArray() {
            int total = this.sortTypes.length;
            for (int i = 0; i < total; ++i) {
                int temp = this.sortTypes[i];
                this.sortTypes[i] = this.filterData.getSortType(i);
                this.filterData.setSortType(i, temp);
            }
            return true;
        }

        @Override
        public boolean redo() {
            return this.swapArray();
        }

        @Override
        public boolean undo() {
            return this.swapArray();
        }
    }

    /**
     * indexs here is the permutation produced by the sort, not row numbers. The unit rows are
     * rebuilt on each undo or redo from the block, the unit size and the current hidden state.
     */
    class SortEdit
    extends EAbstractUndoableEdit {
        private Worksheet sheet;
        private BasicRange br;
        private boolean orientation;
        private int mergeRC;
        private int[] indexs;
        private ArrayList<FormulaCell> fmlList;

        SortEdit(Worksheet sheet, BasicRange br, boolean orientation, int mergeRC, int[] indexs, ArrayList<FormulaCell> fmlList) {
            this.sheet = sheet;
            this.br = br;
            this.orientation = orientation;
            this.mergeRC = mergeRC;
            this.indexs = indexs;
            this.fmlList = fmlList;
        }

        /**
         * Lists the first row (or column) of each visible unit by stepping mergeRC through the
         * block and skipping hidden ones, as collectSortValues did. The array has the
         * permutation's length.
         */
        private int[] getRangeRowCol() {
            int count = 0;
            int[] cloneIndexRanges = new int[this.indexs.length];
            int startRow = this.br.getStartRow();
            int startCol = this.br.getStartColumn();
            int endRow = this.br.getEndRow();
            int endCol = this.br.getEndColumn();
            if (this.orientation) {
                for (int i = startRow; i <= endRow; i += this.mergeRC) {
                    if (this.sheet.isRowHide(i)) continue;
                    cloneIndexRanges[count] = i;
                    ++count;
                }
            } else {
                for (int i = startCol; i <= endCol; i += this.mergeRC) {
                    if (this.sheet.isColumnHide(i)) continue;
                    cloneIndexRanges[count] = i;
                    ++count;
                }
            }
            return cloneIndexRanges;
        }

        @Override
        public boolean redo() {
            int[] cloneIndex = this.getRangeRowCol();
            // Replays the move without an undo group or formula list, so nothing new is recorded.
            Sort.moveCells(this.sheet, this.br.getStartRow(), this.br.getStartColumn(), this.br.getEndRow(), this.br.getEndColumn(), this.orientation, cloneIndex, this.indexs, null, null);
            return true;
        }

        @Override
        public boolean undo() {
            int[] cloneIndex = this.getRangeRowCol();
            // restoreRange moves the cells back without shifting formulas; each formula's original
            // value is then written back at its original position.
            Sort.restoreRange(this.sheet, this.br.getStartRow(), this.br.getStartColumn(), this.br.getEndRow(), this.br.getEndColumn(), this.orientation, cloneIndex, this.indexs);
            if (this.fmlList != null) {
                int size = this.fmlList.size();
                for (int i = 0; i < size; ++i) {
                    FormulaCell fml = this.fmlList.get(i);
                    this.sheet.setCellValue(fml.row, fml.column, fml.value);
                }
            }
            return true;
        }
    }
}
