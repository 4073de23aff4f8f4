/*
 * Static helpers for the spreadsheet view. They measure how far a cell's text spills into
 * neighbouring columns, walk rows and columns to the next data, blank or visible cell, sum row
 * heights and column widths, map screen points to panes, sheet points and packed cell positions,
 * and write range addresses in A1 or R1C1 form. Overflow work runs from calcCellSpan through
 * canOverflow, getOverflowDirection, findOverflowLimit, findColumnByWidth and the centre-across or
 * fill end searches. Several results pack two ints into one long, one in the upper 32 bits and one
 * in the lower. Shared static state includes the tempPoint returned by the point conversions and a
 * lazily built shared cell renderer. Two Hashtables back the renderer and editor-host services
 * registered with MainApp, and dispose() empties them.
 */
package emo.ss.kit;

import android.view.View;

import doc.model.api.Element2;
import app.ui.labels.HistoryLabels;
import app.calc.function.FormulaText;
import app.sheet.keys.InCellEditor;
import app.sheet.limit.SheetBounds;
import app.util.AwManager;
import sheet.layout.SheetLayout;

import com.android.java.awt.Point;

import emo.commonkit.ArrayKit;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.TextBoxLayout;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.model.ComposeElement;
import emo.ss.ctrl.SheetView;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SelectionState;
import emo.ss.view.render.ETableCellRenderer;
import emo.ss.view.render.ETableRangeRenderer;
import emo.ss.view.render.ViewRange;
import emo.ss1.rowview.PositionIterator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has only static members; columns run 0..16383 and rows 0..65535, and several searches return
 * 16384 as a one-past-the-end column.
 */
public final class SheetLayoutUtil {
    /**
     * Picks R1C1 over A1 output in the append helpers; getRangeAddressText also uses it to drop
     * the range form when a full-row or full-column range covers a single row or column.
     */
    private static boolean useR1C1;
    /**
     * baseRow and baseColumn are the reference point for relative R1C1 indices: appendIndex writes
     * index minus base in brackets when the absolute flag is non-zero.
     */
    private static int baseRow;
    private static int baseColumn;
    /**
     * Lazily set cell renderer shared by getTextHeight (non-default path) and
     * getRendererComponent; clearRenderer() drops it so the next caller builds or fetches another.
     */
    private static ETableCellRenderer sharedCellRenderer;
    public static boolean refreshNeeded;
    /**
     * Scratch point returned by toViewPoint and toSheetPoint; each call overwrites it, so a caller
     * must copy x and y before converting another point.
     */
    static Point tempPoint;
    /**
     * Fallback tables keyed by class; when MainApp has no registered table for TableRenderer or
     * CellEditorHost, these very objects are registered, so the registry and dispose() then work
     * on the same instances.
     */
    private static Hashtable<Class, TableRenderer> serviceCache;
    private static Hashtable<Class, CellEditorHost> pluginCache;

    static {
        new Point(16, 16);
        tempPoint = new Point(0, 0);
        serviceCache = new Hashtable<>();
        pluginCache = new Hashtable<>();
    }

    // 计算单元格文本溢出的左右边界列
    public static long calcCellSize( Worksheet sheet, CellAttrSource attributeSource, CellModel cell, Object conditionValue,
            int column, int row, boolean formatForText, ETableCellRenderer renderer) {
        // Same as calcCellSpan with checkEmpty false, so a fill run is not cut short at empty
        // columns whose fill style cannot display.
        return calcCellSpan(sheet, attributeSource, cell, conditionValue, column, row, formatForText, renderer, false);
    }

    // 计算单元格文本溢出的左右边界列，高32位为左边界，低32位为右边界
    public static long calcCellSpan(Worksheet sheet, CellAttrSource attributeSource, CellModel cell,
            Object conditionValue, int column, int row, boolean formatForText, ETableCellRenderer renderer, boolean checkEmpty) {
        // The defaults are the immediate neighbours, which means no overflow: the returned
        // boundaries are exclusive, and the text keeps to its own column when cell is null or the
        // text fits.
        int leftColumnSpan = column - 1;
        int rightColumnSpan = column + 1;
        if (cell != null) {
            DCellAttr cellAttr;
            int columnWidth = sheet.getColumnWidth(column);
            boolean tableRtl = sheet.getRightToLeftForTable();
            // 获取条件格式对应的样式或者获取单元格的样式
            if (conditionValue == null) {
                // With no conditional value the displayed style is looked up; a DCellAttr passed
                // in is used as is, and any other object leaves cellAttr null so the book default
                // text direction applies.
                cellAttr = ConditionalFormatUtil.getCellAttr(sheet, row, column);
            } else if (conditionValue instanceof DCellAttr) {
                cellAttr = (DCellAttr) conditionValue;
            } else {
                cellAttr = null;
            }
            int textDirection = cellAttr == null ? sheet.getBook().getDefAttr().textDirection : cellAttr.textDirection;
            // textDirection 1 is taken as right-to-left for this cell's style, separate from the
            // table-wide direction held in tableRtl.
            boolean styleRtl = textDirection == 1;
            Object value = cell.getCellValue();
            int cellWidth;
            // Only text that canOverflow allows is measured; otherwise cellWidth 0 never exceeds a
            // column or content width, so only the default or run-based spans are produced.
            if (canOverflow(sheet, row, column, cellAttr, value, formatForText)) {
                cellWidth = calcTextWidth(sheet, row, column, true, renderer);
                // For an Element2 value in a cell that is not vertically oriented and not rotated
                // by 90 degrees either way, the measured width is reduced by 6 in total (minus 7,
                // plus 1) before it is compared with the column width.
                if (value instanceof Element2 && cellAttr != null && !cellAttr.orientation) {
                    int degree = cellAttr.degree;
                    if (degree != 90 && degree != -90) {
                        cellWidth -= 7;
                        cellWidth++;
                    }
                }
            } else {
                cellWidth = 0;
            }
            // 获取文本的溢出方向
            int align = getOverflowDirection(cellAttr, tableRtl, styleRtl);
            // Codes 4 and 5 are the centre-across and fill cases handled in the else branch; codes
            // 1, 2 and 3 spread left, right or both ways, and only when the text is wider than the
            // column.
            if (align != 4 && align != 5) {
                if (cellWidth > columnWidth) { // 当前列宽小于文本宽度时
                    boolean canExpand;
                    if (align == 1 || align == 3) { // 向左扩展
                        // leftColumnSpan first becomes the nearest column to the left that blocks
                        // overflow, or -1 if none. Centred text (code 3) needs only half of text
                        // plus column width per side: text 200 and column 64 give (264/2)+0.5
                        // truncated to 132, walked from the cell's own column.
                        leftColumnSpan = findOverflowLimit(sheet, attributeSource, null, row, column, -1, -1);
                        int expandColumnStart = align == 3
                                ? findColumnByWidth(sheet, column, (int) (((float) (cellWidth + columnWidth) / 2) + 0.5F), -1, 1.0F)
                                : findColumnByWidth(sheet, column,cellWidth, -1, 1.0F);
                        // The computed start is used only when it lies right of the blocker, so
                        // text does not spill over a non-empty or merged column; a -1 blocker lets
                        // any start of 0 or more win.
                        canExpand = leftColumnSpan < expandColumnStart;
                        if (canExpand) {
                            leftColumnSpan = expandColumnStart;
                        }
                    }
                    if (align == 2 || align == 3) { // 向右扩展
                        rightColumnSpan = findOverflowLimit(sheet, attributeSource, null, row, column, -1, 1);
                        int expandColumnEnd = align == 3
                                ? findColumnByWidth(sheet, column, (int) (((float) (cellWidth + columnWidth) / 2) + 0.5F), 1, 1.0F)
                                : findColumnByWidth(sheet, column, cellWidth, 1, 1.0F);

                        // The result is the nearer of the blocker and the computed end, with a -1
                        // blocker meaning nothing blocks, so the computed end is used.
                        if (rightColumnSpan >= expandColumnEnd || rightColumnSpan == -1) {
                            rightColumnSpan = expandColumnEnd;
                        }
                    }
                }
            } else { // 跨列居中或者填充
                int leftStart;
                int expandEnd;
                // Centre-across spans from the column before the cell to the first column that
                // ends the run; fill spans from the cell itself to the end found by
                // findFillEndColumn.
                if (align == 4) { // 跨列居中
                    expandEnd = findNextBlankColumn(sheet, row, column);
                    leftStart = column - 1;
                } else { // 填充
                    expandEnd = findFillEndColumn(sheet, row, column, checkEmpty);
                    leftStart = column;
                }
                int contentWidth;
                // contentWidth is the visible width strictly between leftStart and expandEnd, with
                // both ends clipped to 0..16383; leftStart is -1 for a centre-across cell in
                // column 0, and expandEnd can be 16384.
                if (leftStart < 0 && expandEnd > 16383) {
                    contentWidth = SheetUtils.getViewColumnWidth(sheet, 0, 16383, 1.0F);
                } else if (leftStart < 0) {
                    contentWidth = SheetUtils.getViewColumnWidth(sheet, 0, expandEnd - 1, 1.0F);
                } else if (expandEnd <= 16383) {
                    contentWidth = SheetUtils.getViewColumnWidth(sheet, leftStart + 1, expandEnd - 1, 1.0F);
                } else {
                    contentWidth = SheetUtils.getViewColumnWidth(sheet, leftStart + 1, 16383, 1.0F);
                }
                // 拉长文本或者填充的处理
                if (cellWidth > contentWidth) {
                    // Surplus width is split evenly between the sides: cellWidth 300 and
                    // contentWidth 200 give extraPadding 50. Each side then walks 50 pixels
                    // outward from leftStart or expandEnd, and each result is limited by the
                    // nearest blocking column on that side.
                    int leftLimit = findOverflowLimit(sheet, attributeSource, null, row, column, -1, -1);
                    int extraPadding = (int) (((float) (cellWidth - contentWidth) / 2) + 0.5F);
                    int newLeftSpanLimit = findColumnByWidth(sheet, leftStart, extraPadding, -1, 1.0F);
                    leftColumnSpan = leftLimit <= newLeftSpanLimit ? newLeftSpanLimit : leftLimit;

                    int rightLimit = findOverflowLimit(sheet, attributeSource, null, row, column, -1, 1);
                    rightColumnSpan = findColumnByWidth(sheet, expandEnd, extraPadding, 1, 1.0F);
                    if (rightLimit < rightColumnSpan && rightLimit != -1)
                        rightColumnSpan = rightLimit;
                }
                // In this branch the span is widened to cover at least the run itself, even when
                // no spreading happened.
                if (leftStart < leftColumnSpan)
                    leftColumnSpan = leftStart;
                if (expandEnd > rightColumnSpan)
                    rightColumnSpan = expandEnd;
            }
        }
        // Left comes back as (int)(result >> 32) and right as (int) result, so left 2 and right 6
        // pack to 0x0000000200000006.
        return ((long)leftColumnSpan) << 32 | (~0 & rightColumnSpan);
    }

    /**
     * Clamps to row 65535 and column 16383, then walks back over hidden rows and columns. If all
     * of them down to 0 are hidden, it scans forward from one past the clamped index (or from 0)
     * to the first visible one or the limit. For example, getMaxRow() 10 with rows 8 and 9 hidden
     * gives row 7.
     */
    public static int[] getLastVisibleCell(Worksheet sheet) {
        int[] cells = new int[]{sheet.getMaxRow() - 1, sheet.getMaxColumn() - 1};
        if (cells[0] > 65535) {
            cells[0] = 65535;
        }

        if (cells[1] > 16383) {
            cells[1] = 16383;
        }

        int i;
        for(i = cells[0]; i >= 0 && sheet.isRowHide(i); --i) {
        }

        if (i < 0) {
            i = cells[0] > 0 ? cells[0] + 1 : 0;
            while(i < 65535 && sheet.isRowHide(i)) {
                ++i;
            }
        }

        cells[0] = i;

        for(i = cells[1]; i >= 0 && sheet.isColumnHide(i); --i) {
        }

        if (i < 0) {
            i = cells[1] > 0 ? cells[1] + 1 : 0;
            while(i < 16383 && sheet.isColumnHide(i)) {
                ++i;
            }
        }

        cells[1] = i;
        return cells;
    }

    /**
     * Linear scan that returns the first merge containing the cell, or null when none does or the
     * sheet has no merge list.
     */
    public static BasicRange findMergedRange(Worksheet sheet, int row, int col) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null) {
            return null;
        } else {
            int i = 0;

            for(int len = mergeVector.size(); i < len; ++i) {
                BasicRange r = mergeVector.get(i);
                if (r != null && r.contains(row, col)) {
                    return r;
                }
            }

            return null;
        }
    }

    /**
     * The same first-match search over an array; a null array or null entries are passed over and
     * yield null.
     */
    public static BasicRange findRangeAt(BasicRange[] ranges, int r, int c) {
        int i = ranges == null ? 0 : ranges.length;

        int j;
        for(j = 0; j < i; ++j) {
            if (ranges[j] != null && ranges[j].contains(r, c)) {
                return ranges[j];
            }
        }

        return null;
    }

    /**
     * The corners may come in either order; they are normalised to minimum and maximum before the
     * overlap test.
     */
    public static BasicRange[] getIntersectingMergeRanges(Worksheet sheet, int row1, int column1, int row2, int column2) {
        if (sheet == null) {
            return null;
        } else {
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            if (mergeVector != null) {
                int len = mergeVector.size();
                if (len > 0) {
                    int maxRow;
                    int minRow;
                    if (row1 > row2) {
                        maxRow = row1;
                        minRow = row2;
                    } else {
                        maxRow = row2;
                        minRow = row1;
                    }

                    int maxColumn;
                    int minColumn;
                    if (column1 > column2) {
                        maxColumn = column1;
                        minColumn = column2;
                    } else {
                        maxColumn = column2;
                        minColumn = column1;
                    }

                    // The buffer is sized for the worst case and each match is wrapped as a new
                    // ViewRange. The array is returned as is when every merge matched, trimmed
                    // with arraycopy otherwise, and null when none matched; 3 merges with 2
                    // overlapping give a 2-element array.
                    ViewRange[] intersectRanges = new ViewRange[len];
                    Object[] elements = mergeVector.toArray();
                    int index = 0;
                    int i = 0;

                    while(true) {
                        if (i >= len) {
                            if (index == 0) {
                                return null;
                            } else {
                                if (index == len) {
                                    return intersectRanges;
                                }

                                ViewRange[] ranges = new ViewRange[index];
                                System.arraycopy(intersectRanges, 0, ranges, 0, index);
                                return ranges;
                            }
                        }

                        BasicRange r = (BasicRange)elements[i];
                        // Rectangle overlap with inclusive bounds, so a merge touching the area on
                        // a single row or column counts.
                        if (r.getStartRow() <= maxRow && r.getStartColumn() <= maxColumn && r.getEndRow() >= minRow && r.getEndColumn() >= minColumn) {
                            intersectRanges[index] = new ViewRange(r);
                            ++index;
                        }

                        ++i;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Finds the exclusive end of a centre-across run after column: the first column that breaks
     * the run, or 16384 when the run reaches past the last column.
     */
    public static int findNextBlankColumn(Worksheet sheet, int row, int column) {
        int startCol;
        int endCol = startCol = column + 1;
        PositionIterator<CellModel> iter = sheet.iterator(row, startCol, row, 16383, true);
        int preCol = Integer.MIN_VALUE;

        while(iter.hasNext()) {
            CellModel cell = iter.next();
            // A gap between successive iterated columns means no cell there, which ends the run at
            // the first missing column; cells at 3 and 5 after column 2 give 4.
            if (preCol != Integer.MIN_VALUE && iter.getCol() != preCol + 1) {
                return preCol + 1;
            }

            preCol = iter.getCol();
            // Hidden columns are stepped over. A visible column ends the run unless it is empty,
            // styled centre-across (horAlign 6) and not part of a merge.
            if (!sheet.isColumnHide(preCol)) {
                if (cell != null) {
                    Object v = cell.getCellValue();
                    if (v == null || v == "") {
                        DCellAttr attr = sheet.getViewAttribute(row, preCol);
                        if (attr != null && attr.horAlign == 6 && sheet.getMergeCell(row, preCol) == null) {
                            continue;
                        }
                    }
                }
                return preCol;
            }
        }

        // When the iterator runs out, the run reaches 16384 if the row style or the sheet-level
        // style is centre-across, or if the merge function reports the row merged; otherwise it
        // ends after the last column seen, or at column+1 if none was seen.
        MergeRangeFunction mergeFunction = (MergeRangeFunction)sheet.getFunction(2);
        DCellAttr rowAttr = sheet.getRowAttribute(row);
        if (rowAttr != null && (rowAttr.horAlign == 6 || mergeFunction != null && mergeFunction.isRowMerged(row))) {
            return 16384;
        } else {
            DCellAttr attr = sheet.getLibSet().getCellAttrByIndex(sheet.getAttrIndex());
            if (attr != null && (attr.horAlign == 6 || mergeFunction != null && mergeFunction.isRowMerged(row))) {
                return 16384;
            } else {
                return preCol == Integer.MIN_VALUE ? endCol : (preCol <= 16383 ? preCol + 1 : 16384);
            }
        }
    }

    /**
     * Walks from startIndex in direction step and subtracts each visible column's width times the
     * sheet column zoom and zoom, until the width is used up or the edge is passed. The start
     * column counts, and the result is one step past the last column consumed. Start 5, width 100
     * and 64-pixel columns leave 36 after column 5 and -28 after column 6, so it returns 7.
     * Walking left past 0 gives -1; walking right past 16383 gives 16384.
     */
    private static int findColumnByWidth(Worksheet sheet, int startIndex, int width, int step, float zoom) {
        int index = startIndex;

        int w;
        for(float z = sheet.getColumnZoom(); width > 0 && (step > 0 && index <= 16383 || step < 0 && index >= 0); index += step) {
            if (!sheet.isColumnHide(index)) {
                w = sheet.getColumnWidth(index, false);
                width -= (int)((double)((float)w * z * zoom) + 0.5D);
            }
        }

        return index;
    }

    /**
     * Returns the exclusive end of a fill run to the right: the first visible column with no cell,
     * with a value, or without an unmerged fill style (horAlign 4). Hidden columns are passed
     * over, and 16384 comes back when column 16383 is reached without stopping.
     */
    public static int findFillEndColumn(Worksheet sheet, int row, int column, boolean checkEmpty) {
        SpreadsheetBook wb = sheet.getBook();
        wb.getLibSet();
        DCellAttr afterAttr = null;

        int col = column;
        while (col < 16383) {
            ++col;
            CellModel afterCell = sheet.getEntireCell(row, col);
            if (!sheet.isColumnHide(col)) {
                if (afterCell == null) {
                    return col;
                }

                Object v = afterCell.getCellValue();
                if (v != null && v != "") {
                    return col;
                }

                afterAttr = sheet.getViewAttribute(row, col);
                if (afterAttr == null || afterAttr.horAlign != 4 || afterAttr.isMerge) {
                    return col;
                }
            }
            // With checkEmpty, the run also stops at a column without a cell from getCell when the
            // last fill style read cannot display in this book.
            CellModel cell = sheet.getCell(row, col);

            if (checkEmpty && cell == null && afterAttr != null && afterAttr.horAlign == 4 && !afterAttr.canDisplay(wb)) {
                return col;
            }
        }

        return 16384;
    }

    /**
     * Jumps right along the row. From a non-empty cell it goes to the last non-empty cell of its
     * contiguous block, otherwise to the next visible non-empty cell. When nothing lies ahead it
     * goes to a visible end column, bounded by getMaxColumn(row, row).
     */
    public static int findNextDataColumn(Worksheet sheet, int row, int column) {
        int maxMergeCol = sheet.getMaxColumn(row, row);
        int endCol;
        // At or past that bound there is no data ahead, so the result is the last visible sheet
        // column, found by walking back from 16383 over hidden ones.
        if (maxMergeCol <= column) {
            for(endCol = 16383; sheet.isColumnHide(endCol); --endCol) {
            }

            return endCol >= 0 ? endCol : 0;
        } else {
            int i = column + 1;
            Object v = sheet.getCellValue(row, column);
            boolean blankEnd = true;
            Object rightV;
            if (v != null && v != "") {
                // hidden counts the steps since the last visible non-empty column, so i - hidden
                // lands on that column. With values in 2 and 3, column 4 hidden and 5 empty: i=3
                // sets hidden to 1, i=4 makes it 2, i=5 breaks, and 5-2 gives 3.
                int hidden = 1;

                for(; i <= maxMergeCol; ++i) {
                    if (!sheet.isColumnHide(i)) {
                        rightV = sheet.getCellValue(row, i);
                        if (rightV == null || rightV == "") {
                            break;
                        }

                        hidden = 1;
                    } else {
                        ++hidden;
                    }
                }

                // When the next visible column is already empty, lastCol equals column, and the
                // search goes on past that empty column for the next non-empty one.
                int lastCol = i - hidden;
                if (lastCol > column) {
                    return lastCol;
                }

                ++i;
            }

            // blankEnd stays true only if every column left to scan is hidden; any visible column,
            // or starting at the bound, clears it.
            if (i >= maxMergeCol) {
                blankEnd = false;
            }

            for(; i <= maxMergeCol; ++i) {
                rightV = sheet.getCellValue(row, i);
                if (!sheet.isColumnHide(i)) {
                    if (rightV != null && rightV != "") {
                        blankEnd = false;
                        break;
                    }

                    blankEnd = false;
                }
            }

            // When nothing is found before the bound, the result is the bound itself if only
            // hidden columns remained, otherwise the last sheet column; hidden columns are skipped
            // backwards in both cases.
            if (i > maxMergeCol) {
                if (!blankEnd) {
                    maxMergeCol = 16383;
                }

                while(sheet.isColumnHide(maxMergeCol)) {
                    --maxMergeCol;
                }

                return maxMergeCol >= 0 ? maxMergeCol : 0;
            } else {
                return i;
            }
        }
    }

    /**
     * The same search as findNextDataColumn, going down the column, bounded by getMaxRow(column,
     * column) and the last row 65535.
     */
    public static int findNextDataRow(Worksheet sheet, int row, int column) {
        int maxMergeRow = sheet.getMaxRow(column, column);
        int endRow;
        if (maxMergeRow <= row) {
            for(endRow = 65535; sheet.isRowHide(endRow); --endRow) {
            }

            return endRow >= 0 ? endRow : 0;
        } else {
            Object v = sheet.getCellValue(row, column);
            int i = row + 1;
            boolean blankEnd = true;
            Object vv;
            if (v != null && v != "") {
                int hidden = 1;

                for(; i <= maxMergeRow; ++i) {
                    if (!sheet.isRowHide(i)) {
                        vv = sheet.getCellValue(i, column);
                        if (vv == null || vv == "") {
                            break;
                        }

                        hidden = 1;
                    } else {
                        ++hidden;
                    }
                }

                // Row counterpart of the hidden counting: starting at row 4 with values in 4 and 5
                // and row 6 empty, i stops at 6 with hidden 1, giving 5.
                int lastRow = i - hidden;
                if (lastRow > row) {
                    return lastRow;
                }

                ++i;
            }

            if (i >= maxMergeRow) {
                blankEnd = false;
            }

            for(; i <= maxMergeRow; ++i) {
                vv = sheet.getCellValue(i, column);
                if (!sheet.isRowHide(i)) {
                    if (vv != null && vv != "") {
                        blankEnd = false;
                        break;
                    }

                    blankEnd = false;
                }
            }

            if (i > maxMergeRow) {
                if (!blankEnd) {
                    maxMergeRow = 65535;
                }

                while(sheet.isRowHide(maxMergeRow)) {
                    --maxMergeRow;
                }

                return maxMergeRow >= 0 ? maxMergeRow : 0;
            } else {
                return i;
            }
        }
    }

    /**
     * Leftward counterpart of findNextDataColumn. From a non-empty cell it goes to the left end of
     * its block, otherwise to the nearest visible non-empty column to the left, or to the first
     * visible column when there is none; column 0 or below returns 0.
     */
    public static int findPrevDataColumn(Worksheet sheet, int row, int column) {
        if (column <= 0) {
            return 0;
        } else {
            int i = column - 1;
            Object v = sheet.getCellValue(row, column);
            Object leftV;
            if (v != null && v != "") {
                int hidden = 1;
                for(; i >= 0; --i) {
                    if (sheet.isColumnHide(i)) {
                        ++hidden;
                    } else {
                        leftV = sheet.getCellValue(row, i);
                        if (leftV == null || leftV == "") {
                            break;
                        }

                        hidden = 1;
                    }
                }

                // hidden + i is the leftmost visible non-empty column of the block. From column 5
                // with values in 4 and 5 and column 3 blank: i=3, hidden 1, result 4. If the block
                // reaches column 0, i ends at -1 and hidden 1 gives 0.
                int lastCol = hidden + i;
                if (lastCol < column) {
                    return lastCol;
                }

                --i;
            }

            while(i >= 0) {
                leftV = sheet.getCellValue(row, i);
                if (!sheet.isColumnHide(i) && leftV != null && leftV != "") {
                    break;
                }

                --i;
            }

            // No data to the left, so it falls back to the first visible column from 0.
            if (i < 0) {
                for(i = 0; sheet.isColumnHide(i); ++i) {
                }
            }

            return i;
        }
    }

    /**
     * Upward counterpart of findPrevDataColumn, working on the rows of the given column.
     */
    public static int findPrevDataRow(Worksheet sheet, int row, int column) {
        if (row <= 0) {
            return 0;
        } else {
            int i = row - 1;
            Object v = sheet.getCellValue(row, column);
            Object topV;
            if (v != null && v != "") {
                int hidden = 1;
                for(; i >= 0; --i) {
                    if (sheet.isRowHide(i)) {
                        ++hidden;
                    } else {
                        topV = sheet.getCellValue(i, column);
                        if (topV == null || topV == "") {
                            break;
                        }

                        hidden = 1;
                    }
                }

                int lastRow = hidden + i;
                if (lastRow < row) {
                    return lastRow;
                }

                --i;
            }

            while(i >= 0) {
                topV = sheet.getCellValue(i, column);
                if (!sheet.isRowHide(i) && topV != null && topV != "") {
                    break;
                }

                --i;
            }

            if (i < 0) {
                for(i = 0; sheet.isRowHide(i); ++i) {
                }
            }

            return i;
        }
    }

    /**
     * Sums rows row1 to row2 inclusive; each hidden row adds 0, and each visible height is rounded
     * on its own.
     */
    public static int getVisibleRowsHeight(Worksheet sheet, int row1, int row2) {
        int h = 0;

        for(int i = row1; i <= row2; ++i) {
            h += calcRowHeight(sheet, i, 1.0F, 1.0F);
        }

        return h;
    }

    /**
     * Sums columns col1 to col2 inclusive through calcColumnWidth, with hidden columns adding 0.
     */
    public static int getVisibleColumnsWidth(Worksheet sheet, int col1, int col2) {
        int w = 0;

        for(int i = col1; i <= col2; ++i) {
            w += calcColumnWidth(sheet, i, 1.0F, 1.0F);
        }

        return w;
    }

    public static int getVisibleColumnWidth(Worksheet sheet, int column) {
        return calcColumnWidth(sheet, column, 1.0F, 1.0F);
    }

    public static int getVisibleRowHeight(Worksheet sheet, int row) {
        return calcRowHeight(sheet, row, 1.0F, 1.0F);
    }

    /**
     * Hit-tests a point against split or frozen panes: 1 means right of the vertical divider and 2
     * below the horizontal one, so 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
     * Split-type bits 2 or 8 enable the x test and bits 1 or 4 the y test; bits 2 and 1 add
     * tabBarMargin to the divider. With onlyFrozen, the thresholds come from
     * getRegionStartColumn(1) and getRegionStartRow(2) instead.
     */
    public static int getRegionAt(SheetView view, boolean onlyFrozen, int x, int y) {
        int splitType = view.getSplitFreezeType();
        int areaX;
        if ((splitType & 10) != 0 && x >= (onlyFrozen ? view.getRegionStartColumn(1) : view.getSplitX() + ((splitType & 2) != 0 ? SheetLayout.tabBarMargin : 0))) {
            areaX = 1;
        } else {
            areaX = 0;
        }

        int areaY;
        if ((splitType & 5) != 0 && y >= (onlyFrozen ? view.getRegionStartRow(2) : view.getSplitY() + ((splitType & 1) != 0 ? SheetLayout.tabBarMargin : 0))) {
            areaY = 2;
        } else {
            areaY = 0;
        }

        if (areaX == 0) {
            return areaY;
        } else {
            return areaY == 0 ? areaX : 3;
        }
    }

    // 扩展范围覆盖所有合并的单元格
    public static long expandRangeToMerges(Vector<BasicRange> mergeVector, boolean expandRow, int mergeStart, int mergeEnd) {
        // Grows [mergeStart, mergeEnd] on one axis, rows when expandRow and columns otherwise,
        // until no overlapping merge sticks out. Passes repeat because later growth can reach a
        // merge seen earlier. 3..5 with merges 6..9 then 4..6 becomes 3..6 in the first pass and
        // 3..9 in the second.
        if (mergeVector != null  && mergeVector.size() > 0) {
            boolean changed;
            do {
                changed = false;
                for(BasicRange merge : mergeVector) {
                    if (expandRow) {
                        int startRow = merge.getStartRow();
                        int endRow = merge.getEndRow();
                        if (mergeStart > endRow || mergeEnd < startRow) {
                            continue;
                        }
                        if (mergeStart > startRow) {
                            mergeStart = startRow;
                            changed = true;
                        }

                        if (mergeEnd < endRow) {
                            mergeEnd = endRow;
                            changed = true;
                        }
                    } else {
                        int startCol = merge.getStartColumn();
                        int endCol = merge.getEndColumn();
                        if (mergeStart > endCol || mergeEnd < startCol) {
                            continue;
                        }
                        if (mergeStart > startCol) {
                            mergeStart = startCol;
                            changed = true;
                        }

                        if (mergeEnd < endCol) {
                            mergeEnd = endCol;
                            changed = true;
                        }
                    }
                }
            } while (changed);
        }
        // Start goes in the upper 32 bits and end is added in the lower ones; with a non-negative
        // end, (int)(v >> 32) and (int) v recover them.
        return ((long)mergeStart << 32) + mergeEnd;
    }

    /**
     * Gives 0 for a hidden row or a sheet whose total row height is 0; otherwise the stored height
     * times zoom and zoomY, rounded half up.
     */
    private static int calcRowHeight(Worksheet s, int row, float zoomY, float zoom) {
        return s != null && s.getTotalRowHeight() != 0 && !s.isRowHide(row) ? (int)((double)((float)s.getRowHeight(row, false) * zoom * zoomY) + 0.5D) : 0;
    }

    /**
     * Gathers distinct strings from the same column above and below row. Each direction stops at
     * the first cell with no value. The prefix, compared case-insensitively, filters entries
     * without stopping the scan, and the result is sorted with ArrayKit.sort.
     */
    public static String[] getAutoCompleteList(Worksheet sheet, int row, int col, String prefix) {
        if (prefix != null) {
            prefix = prefix.toLowerCase();
        }

        Vector v = new Vector();

        for(int i = row - 1; i >= 0 && !collectCellString(sheet, i, col, v, prefix); --i) {
        }

        for(int i = row + 1; i <= 65535 && !collectCellString(sheet, i, col, v, prefix); ++i) {
        }

        String[] ss = new String[v.size()];
        v.toArray(ss);
        ArrayKit.sort(ss);
        v.clear();
        return ss;
    }

    /**
     * Returns one past the last used column of the row, counting cells with a non-empty value or
     * in a merge; a row whose own style is merged with setMerge gives 16383.
     */
    public static int getMaxUsedColumn(Worksheet sheet, CellAttrSource attributeSource, int row) {
        DCellAttr rowAttr = sheet.getRowAttribute(row);
        if (rowAttr != null && rowAttr.isMerge && rowAttr.setMerge) {
            return 16383;
        } else {
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            int mergeCount = mergeVector == null ? 0 : mergeVector.size();
            int maxColumn = -1;
            int maxMergeColumn = -1;

            // 从最后一列向前遍历，获取最后一个有内容或合并的列
            for(int i = sheet.getMaxDataCol(row) - 1; i >= 0; --i) {
                CellModel cell = sheet.getCell(row, i);
                Object cv;
                if (cell != null) {
                    cv = cell.getCellValue();
                } else {
                    cv = null;
                }
                if (cv != null && !cv.equals("") || mergeCount > 0 && cell != null && sheet.isMergeCell(row, i)) {
                    maxColumn = i;
                    break;
                }
            }
            // Turns the last used index into an exclusive bound; no used column leaves -1 and
            // gives 0.
            ++maxColumn;

            if (mergeCount == 0) {
                return maxColumn;
            } else {
                // A merge can begin before the data end of the row yet reach further right, so
                // when merges exist the larger bound is taken.
                int maxDataCol = sheet.getMaxDataCol(-1);
                if (maxColumn >= maxDataCol) {
                    return maxColumn;
                } else {
                    // 合并区域数不超过最大列数的2倍时，直接遍历合并区域获取最大的合并列
                    if (mergeCount <= maxDataCol * 2) {
                        // Each merge whose r0()..r1() includes the row offers its c1(); the
                        // largest plus one is the merge bound.
                        for(BasicRange r : mergeVector) {
                            if (row >= r.r0() && row <= r.r1() && r.c1() > maxMergeColumn) {
                                maxMergeColumn = r.c1();
                            }
                        }

                        ++maxMergeColumn;
                    } else {
                        // 从后向前查找该行中的合并单元格
                        for(int i = maxDataCol - 1; i >= 0; --i) {
                            // In this path the first merged cell found from the right gives the
                            // bound, i + 1.
                            CellModel osc = sheet.getEntireCell(row, i);
                            if (osc != null) {
                                DCellAttr attr = attributeSource.getCellAttrByIndex(osc.getAttrIndex());
                                if (attr != null && attr.isMerge) {
                                    maxMergeColumn = i + 1;
                                    break;
                                }
                            }
                        }
                    }

                    maxColumn = Math.max(maxMergeColumn, maxColumn);
                    return maxColumn;
                }
            }
        }
    }

    /**
     * Returns true when some selection covers a merge's full row span while overlapping its
     * columns, or its full column span while overlapping its rows; each merge is tested against
     * each selection.
     */
    public static boolean selectionIntersectsMerge(Worksheet sheet) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        Vector<BasicRange> selects = sheet.getSelectVector();
        if (mergeVector != null && selects != null) {
            int mergeCount = mergeVector.size();
            int selectCount = selects.size();

            for(int j = 0; j < mergeCount; ++j) {
                BasicRange mr = mergeVector.get(j);

                for(int i = 0; i < selectCount; ++i) {
                    BasicRange sr = selects.get(i);
                    if (sr.getStartRow() <= mr.getStartRow() && sr.getEndRow() >= mr.getEndRow() && sr.getStartColumn() <= mr.getEndColumn() && sr.getEndColumn() >= mr.getStartColumn()) {
                        return true;
                    }

                    if (sr.getStartColumn() <= mr.getStartColumn() && sr.getEndColumn() >= mr.getEndColumn() && sr.getStartRow() <= mr.getEndRow() && sr.getEndRow() >= mr.getStartRow()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Accepts the ASCII and full-width forms of =, -, + and @.
     */
    public static boolean isFormulaStart(char c) {
        return c == '=' || c == '-' || c == '+' || c == '＝' || c == '－' || c == '＋' || c == '@' || c == '＠';
    }

    /**
     * Tells whether fill alignment (horAlign 4) is in use. Any row-level cell (column -1) with
     * that style sets the flag. Column-level cells from the last column index on are then checked:
     * the first styled column without fill returns the current flag, and fill on column 16383 sets
     * it.
     */
    public static boolean hasFillAlign(Worksheet s) {
        CellAttrSource libset = s.getBook().getLibSet();
        int mRs = SheetBounds.getMaxRow(s) - 1;
        int eRs = SheetBounds.getMaxColumn(s) - 1;
        boolean hide = false;

        for(int row = 0; row <= mRs; ++row) {
            CellModel cell = s.getEntireCell(row, -1);
            if (cell != null) {
                DCellAttr attr = libset.getCellAttrByIndex(cell.getAttrIndex());
                if (attr != null && attr.horAlign == 4) {
                    hide = true;
                    break;
                }
            }
        }

        for(int e = eRs; e <= 16383; ++e) {
            CellModel cell = s.getEntireCell(-1, e);
            if (cell != null) {
                DCellAttr attr = libset.getCellAttrByIndex(cell.getAttrIndex());
                if (attr != null) {
                    int align = attr.horAlign;
                    if (align != 4) {
                        return hide;
                    }

                    if (e == 16383 && align == 4) {
                        hide = true;
                    }
                }
            }
        }

        return hide;
    }

    // 获取某一单元格内文本的宽高的高度值
    public static int getTextHeight(Worksheet sheet, int row, int col, boolean isDefault) {
        // Default measurement uses the renderer from the service table; otherwise the shared
        // renderer, created on first use with the app context, is used. The height wh[1] is
        // rounded half up, and no result gives 0.
        ETableCellRenderer renderer;
        if (isDefault) {
            renderer = (ETableCellRenderer)getRenderer(ETableCellRenderer.class);
        } else {
            if (sharedCellRenderer == null) {
                sharedCellRenderer = new ETableCellRenderer(MainTool.getContext());
            }
            renderer = sharedCellRenderer;
        }
        float[] wh = renderer.calculateWH(sheet, row, col, isDefault, false);
        return wh == null ? 0 : (int) ((double)wh[1] + 0.5D);
    }

    /**
     * Matches by equals against each merge in the list; a null list gives false.
     */
    public static boolean isMergeRange(Worksheet sheet, BasicRange range) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null) {
            return false;
        } else {
            Enumeration<BasicRange> e = mergeVector.elements();

            BasicRange ranges;
            do {
                if (!e.hasMoreElements()) {
                    return false;
                }

                ranges = e.nextElement();
            } while(!range.equals(ranges));

            return true;
        }
    }

    // 获取某个单元格的最佳宽度
    public static int getTextWidth(Worksheet s, int row, int col, boolean isDefault) {
        // The width wh[0] from the service-table renderer is rounded half up; -1 means it could
        // not be measured.
        float[] wh = ((ETableCellRenderer)getRenderer(ETableCellRenderer.class)).calculateWH(s, row, col, isDefault, true);
        return wh == null ? -1 : (int) ((double)wh[0] + 0.5D);
    }

    /**
     * Writes each range as an address, prefixed with the quoted formula sheet name and '!' when
     * the view has an active sheet. A range 16384 columns wide is written as rows and one 65536
     * rows tall as columns; anything else is one cell or corner:corner. In A1 form with absolute
     * flag 0 each part gets '$', so rows 2..4 at full width give $3:$5.
     */
    public static String getRangeAddressText(SheetView me, RangeAddress[] ss) {
        StringBuffer f = new StringBuffer();

        for(int i = 0; i < ss.length; ++i) {
            RangeAddress range = ss[i];
            if (me.getActiveSheet() != null) {
                f.append('\'');
                f.append(me.getFormulaSheetsName());
                f.append("'!");
            }

            int left = range.startColumn;
            int right = range.endColumn;
            int top = range.startRow;
            int bottom = range.endRow;
            if (right - left == 16383) {
                if (!useR1C1 || top != bottom) {
                    appendRow(top, f, 0);
                    f.append(':');
                }

                appendRow(bottom, f, 0);
            } else if (bottom - top == 65535) {
                if (!useR1C1 || left != right) {
                    appendColumn(left, f, 0);
                    f.append(':');
                }
                appendColumn(right, f, 0);
            } else {
                appendCell(left, top, f, 0, 0);
                if (left != right || top != bottom) {
                    f.append(':');
                    appendCell(right, bottom, f, 0, 0);
                }
            }
        }

        return String.valueOf(f);
    }

    /**
     * Uses the given renderer when present, else the service-table one, with the same rounding and
     * -1 result as getTextWidth.
     */
    private static int calcTextWidth(Worksheet s, int row, int col, boolean isDefault, ETableCellRenderer renderer) {
        if (renderer == null) {
            return getTextWidth(s, row, col, isDefault);
        } else {
            float[] wh = renderer.calculateWH(s, row, col, isDefault, true);
            return wh == null ? -1 : (int)((double)wh[0] + 0.5D);
        }
    }

    /**
     * In R1C1 the row is 'R' followed by appendIndex; in A1 a '$' comes first when absolute is 0,
     * then the 1-based number.
     */
    private static StringBuffer appendRow(int index, StringBuffer sb, int absolute) {
        if (useR1C1) {
            int base = baseRow;
            sb.append('R');
            appendIndex(index, base, sb, absolute);
            return sb;
        } else {
            if (absolute == 0) {
                sb.append('$');
            }

            sb.append(index + 1);
            return sb;
        }
    }

    /**
     * Decides whether a value may spill past its column. It cannot with no value, or when both
     * neighbours hold values, with column 0 counting as blocked on the left. With a style, these
     * rule it out: wrap at degree 0, isFit without wrap, merge, orientation, ±90 degrees, any
     * rotation in a right-to-left table, fill alignment, and horAlign 5 or 7 or verAlign 3 when
     * unrotated.
     */
    public static boolean canOverflow(Worksheet s, int row, int col, DCellAttr attr, Object v, boolean format) {
        if (v == null) {
            return false;
        } else if ((col == 0 || s.getCellValue(row, col - 1) != null) && s.getCellValue(row, col + 1) != null) {
            return false;
        } else {
            if (format && v instanceof SheetFormula) {
                // With format set, a formula is first turned into its display text, so the type
                // test below sees that text.
                v = FormulaText.formulaToText((SheetFormula)v, s, row, col);
            }

            if (attr != null) {
                boolean isTableRTL = s.getRightToLeftForTable();
                boolean isWrap = attr.isWrap;
                boolean needReturn = isWrap && attr.degree == 0;
                if (!(isWrap ? false : attr.isFit) && !needReturn && !attr.isMerge && !attr.orientation) {
                    int degree = attr.degree;
                    if (degree != 90 && degree != -90 && (degree == 0 || !isTableRTL)) {
                        if (attr.horAlign != 4) {
                            if (((attr.horAlign == 5 || attr.horAlign == 7) && attr.degree == 0) || (attr.verAlign == 3 && attr.degree == 0)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            if (v == null) {
                return false;
            } else {
                // A formula counts by its computed value, and a TextBoxLayout counts only when
                // isDisplay() is true.
                if (v instanceof SheetFormula) {
                    v = ((SheetFormula)v).getValue();
                }

                return v instanceof String || v instanceof Element2 || v instanceof TextBoxLayout && ((TextBoxLayout)v).isDisplay() || v instanceof AttrHelper;
            }
        }
    }

    /**
     * Grows each selection in place to the bounding box of every table range it intersects, going
     * through both lists from the end; each table is tested once per selection against the
     * selection as grown so far.
     */
    public static void expandIntersectingRanges(Vector<BasicRange> availableTables, Vector<BasicRange> selects) {
        if (availableTables != null && selects != null) {
            int i = selects.size();

            while(i > 0) {
                BasicRange s = selects.get(--i);
                int j = availableTables.size();

                while(j > 0) {
                    BasicRange t = availableTables.get(--j);
                    if (t.intersects(s)) {
                        if (t.getStartRow() < s.getStartRow()) {
                            s.setStartRow(t.getStartRow());
                        }

                        if (t.getStartColumn() < s.getStartColumn()) {
                            s.setStartColumn(t.getStartColumn());
                        }

                        if (t.getEndRow() > s.getEndRow()) {
                            s.setEndRow(t.getEndRow());
                        }

                        if (t.getEndColumn() > s.getEndColumn()) {
                            s.setEndColumn(t.getEndColumn());
                        }
                    }
                }
            }
        }
    }

    /**
     * Disposes each cached editor host and renderer, releases the PivotTableUtils selection
     * listeners and empties both tables. When these tables are the ones registered with MainApp,
     * the registry sees them emptied, so later lookups build new objects.
     */
    public static void dispose() {
        Enumeration<CellEditorHost> e = pluginCache.elements();
        while(e.hasMoreElements()) {
            e.nextElement().dispose();
        }
        pluginCache.clear();

        Enumeration<TableRenderer> e1 = serviceCache.elements();
        while(e1.hasMoreElements()) {
            e1.nextElement().dispose();
        }
        PivotTableUtils.disposeSelectionListeners();
        serviceCache.clear();
    }

    /**
     * Rejects the name held in HistoryLabels.history, ignoring case, and shows the error for its
     * message key when showDialog is set; any other name passes.
     */
    public static boolean isValidSheetName(String fullName, boolean showDialog) {
        if (fullName.equalsIgnoreCase(HistoryLabels.history)) {
            if (showDialog) {
                AwManager.showErrorKey("w10289");
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * A non-zero absolute flag means relative R1C1 notation: the offset from base goes in brackets
     * and is left out when zero, so index 7 with base 5 gives [2]. Otherwise the 1-based index is
     * written.
     */
    private static StringBuffer appendIndex(int index, int base, StringBuffer sb, int absolute) {
        if (absolute != 0) {
            int offset = index - base;
            if (offset != 0) {
                sb.append('[');
                sb.append(offset);
                sb.append(']');
            }

            return sb;
        } else {
            sb.append(index + 1);
            return sb;
        }
    }

    /**
     * R1C1 writes R then C, while A1 writes column letters then the row, each with its own
     * absolute flag.
     */
    private static StringBuffer appendCell(int col, int row, StringBuffer sb, int absoluteRow, int absoluteCol) {
        if (useR1C1) {
            int cb = baseColumn;
            int rb = baseRow;
            sb.append('R');
            appendIndex(row, rb, sb, absoluteRow);
            sb.append('C');
            appendIndex(col, cb, sb, absoluteCol);
            return sb;
        } else {
            appendColumn(col, sb, absoluteCol);
            appendRow(row, sb, absoluteRow);
            return sb;
        }
    }

    /**
     * A1 columns come from SheetUtils.appendColumnLetters, preceded by '$' when absolute is 0.
     */
    private static StringBuffer appendColumn(int col, StringBuffer sb, int absolute) {
        if (useR1C1) {
            int base = baseColumn;
            sb.append('C');
            appendIndex(col, base, sb, absolute);
            return sb;
        } else {
            if (absolute == 0) {
                sb.append('$');
            }

            SheetUtils.appendColumnLetters(sb, col);
            return sb;
        }
    }

    /**
     * Converts a view coordinate to sheet layout space. The region under the point decides whether
     * the split divider (plus tabBarMargin for split-type bits 2 and 1) or the view origin is
     * subtracted, and the region's start positions are added. It returns the shared tempPoint.
     */
    public static Point toViewPoint(SheetView me, int x, int y) {
        int areaType = getRegionAt(me, false, x, y);
        int splitType = me.getSplitFreezeType();
        int ofx;
        if (areaType == 1  || areaType == 3) {
            ofx = me.getSplitX();
            if ((splitType & 2) != 0) {
                ofx += SheetLayout.tabBarMargin;
            }
        } else {
            ofx = me.getViewX();
        }

        tempPoint.x = x - ofx + me.getColumnStartPosition(areaType);
        int ofy;
        if (areaType == 2  || areaType == 3) {
            ofy = me.getSplitY();
            if ((splitType & 1) != 0) {
                ofy += SheetLayout.tabBarMargin;
            }
        } else {
            ofy = me.getViewY();
        }

        tempPoint.y = y - ofy + me.getRowStartPosition(areaType);
        return tempPoint;
    }

    /**
     * Does the same conversion as toViewPoint, then shifts the result by freeze amounts from the
     * sheet view model.
     */
    public static Point toSheetPoint(SheetView me, int x, int y) {
        int areaType = getRegionAt(me, false, x, y);
        int splitType = me.getSplitFreezeType();
        int ofx;
        if (areaType == 1  || areaType == 3) {
            ofx = me.getSplitX();
            if ((splitType & 2) != 0 ) {
                ofx += SheetLayout.tabBarMargin;
            }
        } else {
            ofx = me.getViewX();
        }

        tempPoint.x = x - ofx + me.getColumnStartPosition(areaType);
        int ofy;
        if (areaType == 2  || areaType == 3) {
            ofy = me.getSplitY();
            if ((splitType & 1) != 0) {
                ofy += SheetLayout.tabBarMargin;
            }
        } else {
            ofy = me.getViewY();
        }

        tempPoint.y = y - ofy + me.getRowStartPosition(areaType);
        emo.ss.model.state.SheetView sheetModel = me.getSheetViewModel();
        SelectionState[] ps = sheetModel.getPanes();
        int dx = 0;
        int dy = 0;
        // dx comes from getFreezeRow() and dy from getFreezeColumn(). Regions 1 and 3 always apply
        // dx, and regions 2 and 3 always apply dy. Otherwise dx applies only when pane 1 is absent
        // and dy only when pane 2 is absent.
        switch(areaType) {
            case 0:
                if (ps[1] == null) {
                    dx = sheetModel.getFreezeRow();
                }

                if (ps[2] == null) {
                    dy = sheetModel.getFreezeColumn();
                }
                break;
            case 1:
                dx = sheetModel.getFreezeRow();
                if (ps[2] == null) {
                    dy = sheetModel.getFreezeColumn();
                }
                break;
            case 2:
                if (ps[1] == null) {
                    dx = sheetModel.getFreezeRow();
                }

                dy = sheetModel.getFreezeColumn();
                break;
            case 3:
                dx = sheetModel.getFreezeRow();
                dy = sheetModel.getFreezeColumn();
        }

        tempPoint.x += dx;
        tempPoint.y += dy;
        return tempPoint;
    }

    /**
     * Point at offset dx,dy inside a cell, with hidden rows and columns counted as zero size.
     */
    public static com.android.java.awt.geom.Point2D getCellPoint(Worksheet sheet, int row, int col, float dx, float dy) {
        return calcCellPoint(sheet, row, col, dx, dy, true);
    }

    /**
     * Adds the widths of all columns before col and the heights of all rows before row, so the
     * cost grows with the index. With ignoreHidden, the offset inside a hidden column or row is
     * dropped. In a right-to-left table x is mirrored as total column width minus x.
     */
    private static com.android.java.awt.geom.Point2D calcCellPoint(Worksheet sheet, int row, int col, float dx, float dy, boolean ignoreHidden) {
        float x = 0.0F;
        for (int i = 0; i < col; i++) {
            x += (float)(ignoreHidden ? getVisibleColumnWidth(sheet, i) : sheet.getColumnWidth(i, true));
        }

        float cellX = x + (ignoreHidden && sheet.isColumnHide(col) ? 0.0F : dx);

        float y = 0.0F;
        for (int i = 0; i < row; i++) {
            y += (float)(ignoreHidden ? getVisibleRowHeight(sheet, i) : sheet.getRowHeight(i, false));
        }

        float cellY = y + (ignoreHidden && sheet.isRowHide(row) ? 0.0F : dy);
        float resultX = sheet.getRightToLeftForTable() ? sheet.getTotalColumnWidth() - cellX : cellX;

        return new com.android.java.awt.geom.Point2D.Float(resultX, cellY);
    }

    /**
     * Builds an in-cell editor bound to the doors sheet that the book holds under this sheet's ID.
     */
    private static CellEditorHost createEditorHost(SheetView view, Class<CellEditorHost> key, Worksheet sheet) {
        return new InCellEditor(view,sheet.getBook().getDoorsSheet(sheet.getID()));
    }

    /**
     * The next getTextHeight or getRendererComponent call then recreates or refetches the shared
     * renderer.
     */
    public static void clearRenderer() {
        sharedCellRenderer = null;
    }

    // 获取文本的溢出方向
    private static int getOverflowDirection(DCellAttr attr, boolean isTableRTL, boolean styleRTL) {
        // Maps the cell style to an overflow code: 1 left, 2 right, 3 both, 4 centre-across, 5
        // fill. horAlign 2 spreads both ways, 4 is fill and 6 is centre-across. For 0, 1 and 3 the
        // side depends on text and table direction; horAlign 0 in a right-to-left table with
        // left-to-right text gives 1. Negative rotation sends 0, 5 and 7 left. Anything else,
        // including no style, goes right unless the table is right-to-left and the text is not.
        if (attr != null) {
            int align = attr.horAlign;
            if (align != 0 && align != 1) {
                if (align == 2) {
                    return 3;
                }

                if (align == 4) {
                    return 5;
                }

                if (align == 6) {
                    return 4;
                }

                if (align == 3) {
                    if (!styleRTL && isTableRTL) {
                        return 2;
                    }

                    return styleRTL ? 2 : 1;
                }

                if ((align == 5 || align == 7) && attr.degree < 0) {
                    return 1;
                }
            } else {
                if (align == 0 && attr.degree < 0) {
                    return 1;
                }

                if (align == 0) {
                    if (!styleRTL && isTableRTL) {
                        return 1;
                    }

                    return 2;
                }

                if (!styleRTL && isTableRTL) {
                    return 1;
                }

                return styleRTL ? 1 : 2;
            }
        }

        return !styleRTL && isTableRTL ? 1 : 2;
    }

    /**
     * Keeps one editor host per key in the CellEditorHost service table. It registers pluginCache
     * as that table if none exists and creates a host on the first request for a key.
     */
    public static CellEditorHost getEditorHost(SheetView view, Class mp, Worksheet sheet) {
        Hashtable hs = (Hashtable)MainApp.getInstance().getService(CellEditorHost.class);
        if (hs == null) {
            hs = pluginCache;
            MainApp.getInstance().registerService(CellEditorHost.class, hs);
        }

        CellEditorHost re = (CellEditorHost)hs.get(mp);
        if (re == null) {
            re = createEditorHost(view, mp, sheet);
            hs.put(mp, re);
        }

        return re;
    }

    /**
     * Reads pluginCache directly, so it sees only hosts stored there and not hosts in another
     * table registered with MainApp.
     */
    public static CellEditorHost getCachedEditorHost(Class key) {
        return pluginCache.get(key);
    }

    /**
     * Chooses the view for a cell, giving null for no cell or no value. A formula whose value is a
     * LinkRangeModel, outside plain view, is drawn by the renderer stored under
     * ETableRangeRenderer.class. Other cells share one cell renderer, fetched from the service
     * table on first use.
     */
    public static View getRendererComponent(SheetView view, Worksheet sheet, int row, Object item, DCellAttr attr, int startX, int startY, int width, int height,
                         int absRow, int absColumn, int colDirection) {
        if (item == null) {
            return null;
        } else {
            CellModel osc = (CellModel) item;
            Object data = osc.getCellValue();
            if (data == null) { // 文本为空时
                return null;
            } else {
                ETableCellRenderer r;
                if (data instanceof SheetFormula && !view.getSheetViewModel().isPlainView()) {
                    SheetFormula sf = (SheetFormula)data;
                    if (sf.getValue() instanceof LinkRangeModel) {
                        TableRenderer inlineRenderer = getRenderer(ETableRangeRenderer.class);
                        return inlineRenderer.getTableCellRendererComponent(view, sheet, item, attr, startX, startY, row, width, height, absRow, absColumn, colDirection);
                    }
                    sf.getValue();
                }

                if (sharedCellRenderer == null) {
                    sharedCellRenderer = (ETableCellRenderer) getRenderer(ETableCellRenderer.class);
                }

                r = sharedCellRenderer;
                return r.getTableCellRendererComponent(view, sheet, item, attr, startX, startY, row, width, height, absRow, absColumn, colDirection);
            }
        }
    }

    // 获取TableRenderer
    public static TableRenderer getRenderer(Class key) {
        // Looks up or registers the TableRenderer table as getEditorHost does; a missing entry is
        // filled with a new ETableCellRenderer for whatever key was asked.
        Hashtable hs = (Hashtable)MainApp.getInstance().getService(TableRenderer.class);
        if (hs == null) {
            hs = serviceCache;
            MainApp.getInstance().registerService(TableRenderer.class, hs);
        }

        TableRenderer re = (TableRenderer)hs.get(key);
        if (re == null) {
            re = new ETableCellRenderer(MainTool.getContext());
            hs.put(key, re);
        }

        return re;
    }

    // 获取坐标所在单元格的行、列及位置标志，返回一个long值
    public static long getCellPositionAt(SheetView v, int x, int y, int id) {
        // id bit 1 selects the active region and bit 2 takes the region from id >> 8; otherwise
        // the region is hit-tested from the point.
        int regionIndex;
        if ((id & 1) != 0) {
            regionIndex = v.getActiveRegionViewID();
        } else if ((id & 2) != 0) {
            regionIndex = id >> 8;
        } else {
            regionIndex = getRegionAt(v, false, x, y);
        }
        // x becomes relative to the region's left edge: the split divider for regions 1 and 3
        // (less tabBarMargin when split-type bit 1 or 2 is set), the view origin otherwise.
        if (regionIndex != 1 && regionIndex != 3) {
            x -= v.getViewX();
        } else {
            x -= v.getSplitX();
            if ((v.getSplitFreezeType() & 3) != 0) {
                x -= SheetLayout.tabBarMargin;
            }
        }

        int columnIndex = v.getRegionStartColumn(regionIndex);
        float percentX = 1.0F;
        int offsetX = -1;
        // x值小于0不断向前找包含该位置的列
        for (; x < 0; x = offsetX) {
            if (columnIndex <= 0) {
                // At column 0 nothing lies further left, so offsetX records the distance before
                // that column.
                offsetX = -x;
                break;
            }

            --columnIndex;
            offsetX = v.getColumnWidth(columnIndex) + x;
            if (offsetX >= 0) {
                break;
            }
        }

        int cw;
        // Steps right until x falls inside a column. percentX is the share of that column right of
        // the point, and x is re-based on the column middle so its sign tells which half was hit;
        // x 10 in a 40-pixel column gives percentX 0.75 and x -10. Past column 16383 the column is
        // clamped there.
        for (; x >= 0; x -= cw) {
            cw = v.getColumnWidth(columnIndex);
            if (x < cw) {
                percentX = (float)(cw - x) / cw;
                offsetX = x;
                x -= cw / 2;
                break;
            }

            if (columnIndex >= 16383) {
                offsetX = x;
                columnIndex = 16383;
                break;
            }

            ++columnIndex;
            offsetX = x;
        }

        // y becomes relative to the region's top edge in the same way, with the split divider used
        // for regions 2 and 3.
        if (regionIndex != 2 && regionIndex != 3) {
            y -= v.getViewY();
        } else {
            y -= v.getSplitY();
            if ((3 & v.getSplitFreezeType()) != 0) {
                y -= SheetLayout.tabBarMargin;
            }
        }

        int rowIndex = v.getRegionStartRow(regionIndex);
        float percentY = 0.0F;
        int nextY;
        for (; y < 0 && rowIndex > 0; y = nextY) {
            --rowIndex;
            nextY = v.getRowHeight(rowIndex) + y;
            if (nextY >= 0) {
                break;
            }
        }

        // Rows work the same way: percentY is the share below the point, y is re-based on the row
        // middle, and the row is clamped at 65535.
        while (y >= 0) {
            int ch = v.getRowHeight(rowIndex);
            if (y < ch) {
                percentY = (float)(ch - y) / ch;
                y -= ch / 2;
                break;
            }

            if (rowIndex > 65535) {
                rowIndex = 65535;
                break;
            }

            y -= ch;
            ++rowIndex;
        }

        // Packed result: row in the upper 32 bits, column in bits 0-15, and flags in bits 16-31.
        // The flags hold the region in bits 6-7, 0x100 for the right half, 0x200 for the lower
        // half, 0x400 when percentX < percentY, and 0x800 when the point is under 20 pixels from
        // the column's left edge.
        int flags = regionIndex << 6;
        if (offsetX < 20) {
            flags |= 0x800;
        }

        if (x >= 0) {
            flags |= 0x100;
        }

        if (y >= 0) {
            flags |= 0x200;
        }

        return (percentX < percentY ? flags | 0x400 : flags) << 16 | (char) columnIndex | (long) rowIndex << 32;
    }

    /**
     * Returns true only for a cell with no value, which ends the scan in that direction. Formulas
     * use their value, and ComposeElement text loses one trailing '\r'. Non-matching strings are
     * skipped without stopping, and contains() keeps duplicates out.
     */
    private static boolean collectCellString(Worksheet sheet, int row, int col, Vector vector, String prefix) {
        Object v = sheet.getCellValue(row, col);
        if (v == null) {
            return true;
        } else {
            if (v instanceof SheetFormula) {
                v = ((SheetFormula)v).getValue();
            }

            if (v instanceof ComposeElement) {
                String cv = ((ComposeElement)v).getText();
                if (cv.endsWith("\r")) {
                    cv = cv.substring(0, cv.length() - 1);
                }

                v = cv;
            }

            if (v instanceof String) {
                if (prefix != null && !((String)v).toLowerCase().startsWith(prefix)) {
                    return false;
                }
                if (!vector.contains(v)) {
                    vector.add(v);
                }
            }

            return false;
        }
    }

    public static int getRowRangeHeight(Worksheet s, int first, int last) {
        return getZoomedRowRangeHeight(s, first, last, 1.0F);
    }

    /**
     * Hidden rows add 0, and each visible height is scaled and rounded half up on its own, so
     * three 15-pixel rows at zoom 1.1 give 17 each, 51 in total.
     */
    public static int getZoomedRowRangeHeight(Worksheet s, int first, int last, float zoom) {
        int totalHeight = 0;

        while(first <= last) {
            if (!s.isRowHide(first)) {
                totalHeight += (int)((double)((float)s.getRowHeight(first, false) * zoom) + 0.5D);
            }

            ++first;
        }

        return totalHeight;
    }

    public static int getColumnRangeWidth(Worksheet sheet, int first, int last) {
        return getZoomedColumnRangeWidth(sheet, first, last, 1.0F);
    }

    /**
     * Hidden columns add 0, and each visible width is scaled and rounded half up separately, as
     * for rows.
     */
    public static int getZoomedColumnRangeWidth(Worksheet s, int first, int last, float zoom) {
        int totalWidth = 0;

        while(first <= last) {
            if (!s.isColumnHide(first)) {
                totalWidth += (int)((double)((float)s.getColumnWidth(first, false) * zoom) + 0.5D);
            }

            ++first;
        }

        return totalWidth;
    }

    // 查找文本向左或向右溢出时遇到的第一个有内容或合并的列，找不到时返回-1
    public static int findOverflowLimit(Worksheet sheet, CellAttrSource attributeSource, SheetView view, int row, int col, int maxDataCol, int direction) {
        // A negative maxDataCol means it must be computed, as the row's exclusive used-column
        // bound from getMaxUsedColumn.
        if (maxDataCol < 0) {
            maxDataCol = getMaxUsedColumn(sheet, attributeSource, row);
        }
        boolean hasMerge = true;
        int start;
        // Rightward, the scan starts at col+1 and stops at the exclusive bound, with a bound of 0
        // treated as 1; nothing to scan gives -1. Leftward, it starts at the nearer of col-1 and
        // the bound and runs down to the -1 sentinel.
        if (direction > 0) {
            if (maxDataCol == 0) {
                maxDataCol = 1;
            }
            start = col + 1;
            if (start >= maxDataCol) {
                return -1;
            }
        } else {
            if (col <= maxDataCol) {
                maxDataCol = col - 1;
            }

            if (maxDataCol < 0) {
                return -1;
            }
            start = maxDataCol;
            maxDataCol = -1;
        }

        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null || mergeVector.size() == 0) {
            hasMerge = false;
        }
        DCellAttr rowAttr = sheet.getRowAttribute(row);

        // Hidden columns are skipped (zero cached width when a view is given). A merged row style
        // or sheet-level style blocks at once. Otherwise the scan jumps to the nearest column with
        // a cell in the row or at column level and tests it.
        for (int i = start; i != maxDataCol; i += direction) {
            CellModel cell;
            if (i > 16383) {
                return -1;
            }

            if (view != null ? view.getColumnWidthCached(i) == 0.0F : sheet.isColumnHide(i)) { // 该列隐藏时进入下一次循环
                continue;
            }
            if (rowAttr != null  && rowAttr.isMerge()) {
                return i;
            }
            DCellAttr attr = attributeSource.getCellAttrByIndex(sheet.getAttrIndex());
            if (attr != null && attr.isMerge()) {
                return i;
            }

            // Row -1 finds column-level cells, and negative means no candidate; the nearer of the
            // two candidates in the direction of travel is used.
            int rowNextCol = direction > 0 ? sheet.getNextCol(row, i) : sheet.getPreCol(row, i);
            int colNextRow = direction > 0 ? sheet.getNextCol(-1, i) : sheet.getPreCol(-1, i);

            int nextCol; // 当前列之后或之前的下一个有数据的列
            // With no candidate at all, the current column blocks only if it holds a merged cell;
            // otherwise nothing blocks.
            if (rowNextCol < 0) {
                if (colNextRow < 0) {
                    cell = sheet.getCell(row, i);
                    if (cell != null && hasMerge) {
                        attr = attributeSource.getCellAttrByIndex(cell.getAttrIndex());
                        if (attr != null && attr.isMerge) {
                            return i;
                        }
                    }
                    return -1;
                }
                nextCol = colNextRow;
            } else {
                nextCol = colNextRow < 0 ? rowNextCol : (direction > 0 ? Math.min(rowNextCol, colNextRow) : Math.max(rowNextCol, colNextRow));
            }

            // A candidate beyond the used bound cannot block, so the scan ends with -1.
            if (direction > 0 && nextCol > maxDataCol) {
                return -1;
            }
            if (direction < 0 && nextCol < maxDataCol) {
                return -1;
            }
            if (view != null ? view.getColumnWidthCached(nextCol) == 0.0F : sheet.isColumnHide(nextCol)) {
                continue;
            }

            // The candidate blocks when it has a non-empty value, is part of a merge, or is an
            // empty string with a hyperlink found through extended attribute 32715 and
            // SheetUtils.checkFlag. Otherwise the scan resumes after it.
            cell = sheet.getCell(row, nextCol);
            if (cell != null) {
                Object value = cell.getCellValue();
                if (value != null) {
                    if (value.equals("")) {
                        int urlIndex = cell.getExtAttrValue(32715);
                        if ((SheetUtils.checkFlag(urlIndex)? sheet.getHyperLink(urlIndex):null) != null) {
                            return nextCol;
                        }
                    } else {
                        return nextCol;
                    }
                }

                if (hasMerge && sheet.isMergeCell(row, nextCol)) {
                    return nextCol;
                }
            } else if (hasMerge && sheet.isMergeCell(row, nextCol)) {
                return nextCol;
            }
            i = nextCol;
        }
        return -1;
    }

    /**
     * Gives 0 for a hidden column or a sheet with total column width 0; otherwise the width from
     * getColumnWidth(column, true), scaled and rounded half up.
     */
    private static int calcColumnWidth(Worksheet sheet, int column, float zoomX, float zoom) {
        return sheet != null && sheet.getTotalColumnWidth() != 0 && !sheet.isColumnHide(column) ? (int)((double)((float)sheet.getColumnWidth(column, true) * zoom * zoomX) + 0.5D) : 0;
    }
}
