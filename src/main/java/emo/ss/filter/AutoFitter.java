/*
 * Computes the row heights and column widths that fit cell content and applies them to a worksheet
 * as size edits. Single-cell heights come from getCellHeight, which handles merged ranges, wrap
 * and fit attributes, links, pictures and charts, and otherwise measures text through a cache kept
 * by the book's EditDispatcher. Font-based heights from getAttrHeight go into a static 128-entry
 * table keyed by the hash codes of the two fonts; all worksheets and calls share this table. Row
 * methods take the tallest cell and skip neighbours that shouldMeasureCell judges as adding
 * nothing. The public fitters walk rows or columns, skip ones set by hand, and collect the
 * setRowHeight or setColumnWidth edits in an ECompoundEdit. Merge vectors are cloned first because
 * findMergeRange deletes entries from the vector it is given.
 */
package emo.ss.filter;

import android.text.TextUtils;

import com.android.java.awt.Font;

import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.media.Media;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.view.CharAttrs;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import office.ui.icons.IconStrings;

import java.util.Arrays;
import java.util.Vector;

/**
 * 单元格自适应行高、列宽计算类
 */
public class AutoFitter {
    // 行高缓存，用于存放已经计算过的行高
    private static int[] cacheHeights = new int[128];
    // 各缓存项的命中次数，缓存满时替换命中次数最少的项
    private static int[] cacheHits = new int[128];
    // 存放行高的键值
    private static long[] cacheKeys;
    // 缓存中已存放的行高数量
    private static short cacheSize = 0;
    // 边框宽度表，按边框类型和线宽索引
    private static double[][] borderWidthTable = {
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.25, 0.125, 0, 0.25, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.999, 0.875, 0.749, 0, 1.875, 2.999, 4.125, 0, 0},
            {1.749, 1.625, 1.499, 0, 3.375, 5.249, 7.125, 0, 0},
            {0, 0, 0.0, 0, 1.125, 1.499, 1.875, 2.625, 3.375},
            {0, 0, 0.0, 0, 1.125, 1.499, 1.875, 2.625, 3.375},
            {0, 0, 0.0, 0, 1.875, 2.249, 2.625, 3.375, 4.499},
            {0.999, 1.625, 0.749, 1, 1.125, 1.499, 2.625, 4.125, 5.625},
            {0.999, 1.625, 0.749, 1, 1.125, 1.499, 2.625, 4.125, 5.625},

            {0.999, 0.875, 1.499, 1.749, 1.875, 2.249, 4.125, 6.375, 0},
            {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
            {1.375, 1.249, 1.125, 1.749, 1.499, 1.875, 2.249, 2.999, 3.749},
            {2.125, 1.999, 1.875, 2.499, 2.625, 3.375, 4.125, 5.625, 7.125},
            {0.0, 0.0, 1.125, 0.0, 1.499, 0.0, 0.0, 0.0, 0.0},
            {0.0, 0.0, 1.875, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
            {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.125, 0.0, 0.0},

            {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
            {0.0, 0.0, 1.499, 0.0, 1.875, 2.249, 2.625, 3.375, 4.125},
            {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625},
            {0.0, 0.0, 0.0, 0.0, 0.375, 0.749, 1.125, 1.875, 2.625}
    };

    /**
     * 计算自适应行高
     */
    private static int computeAutoRowHeight(Worksheet ws, int row, int[] ch, int cw, Vector<BasicRange> v,
                                            int startRow, int endRow, boolean visible) {
        // Gets one row's height from ch, the per-column attribute heights built by
        // getColAttrWidths, and cw, the largest of them. The start value is the row attribute's
        // height. Each measured cell can raise it, and so can the column heights of empty cells.
        // When the row has no attribute, column heights past the last cell can raise it too. A row
        // with no cells and no attribute simply takes cw.
        int autoRowHeight;
        int def;
        // i is the row's attribute index, and -1 means the row has none; later steps branch on
        // exactly that value.
        int i = ws.getRowAttrIndex(row);
        // rowEnd is used as the last column index to scan. It is negative when the row reports no
        // cells.
        int rowEnd = ws.getRowEnd(row) - 1;
        if (rowEnd < 0 && i == -1) {
            autoRowHeight = cw;
        } else {
            int max;
            // max is the number of column heights. Columns at index max or above have no entry in
            // ch and add nothing.
            if (ch != null) {
                max = ch.length;
            } else {
                max = 0;
            }
            // The row attribute's height is the starting floor only when the row has an attribute
            // and its last cell is below column 16383. Otherwise the start is 0.
            if (i == -1 || rowEnd >= 16383) {
                def = 0;
            } else {
                def = getAttrHeight(((WorkBook) ((Sheet) ws).parent).libSet.getCellAttrByIndex(i));
            }
            // prevCell is the last cell actually measured. shouldMeasureCell compares the next
            // cell with it, so runs of similar cells are measured once.
            CellModel prevCell = null;
            for (int col = 0; col <= rowEnd; col++) {
                CellModel cell = ws.getCell(row, col);
                // An empty cell in a row without an attribute takes its column's attribute height
                // if that is larger. For example, with ch[col] = 20 and def = 15, def becomes 20.
                if (cell == null) {
                    if (!(i != -1 || col >= max || def >= ch[col])) {
                        def = ch[col];
                    }
                } else if (shouldMeasureCell(prevCell, cell, ws, ((WorkBook) ((Sheet) ws).parent).libSet)) {
                    prevCell = cell;
                    // The merge search window is rows startRow..endRow across columns 0..16383.
                    // Callers pass the current row as startRow, so ranges that end above it are
                    // removed from v and later rows scan a shorter list.
                    int h = getCellHeight((WorkBook) ((Sheet) ws).parent, ws, row, col, findMergeRange(v, startRow, endRow, 0, 16383, row, col), visible);
                    def = h > def ? h : def;
                }
            }
            // When the row has no attribute and the height is still below cw, columns past the
            // scanned cells can still set a floor. If rowEnd is at or beyond 16383, or ends before
            // the last ch entry, the loop walks ch down from the end to rowEnd + 1. Otherwise only
            // the last entry counts. Example: ch has 5 entries and rowEnd is 1, so ch[4], ch[3]
            // and ch[2] are compared.
            if (i == -1 && def < cw) {
                int p = max;
                if (rowEnd >= 16383 || rowEnd < p - 1) {
                    p--;
                    while (p > rowEnd) {
                        def = Math.max(def, ch[p]);
                        p--;
                    }
                } else {
                    def = Math.max(def, ch[max - 1]);
                }
            }
            autoRowHeight = def;
        }
        return autoRowHeight;
    }

    private static boolean shouldMeasureCell(CellModel prev, CellModel cur,
                                             Worksheet ws, CellAttrSource lib) {
        // Tells whether cur must be measured after prev was. The same object seen twice, for
        // example one cell returned for adjacent positions, is skipped. A null on either side, or
        // a change of attribute, forces a measure. Two numbers are measured only in the case
        // handled below, and every other pair is measured.
        if (cur == prev) {
            return false;
        }
        if (prev == null || cur == null) {
            return true;
        }
        int prevAttr = prev.getAttrIndex();
        int curAttr = cur.getAttrIndex();
        // Attribute indexes below 1 count as alike here. A switch from 0 to -1 does not force a
        // measure on its own and falls through to the value checks.
        if (prevAttr != curAttr && (prevAttr >= 1 || curAttr >= 1)) {
            return true;
        }
        // Formula cells are compared by their computed result, so a formula that yields a number
        // follows the numeric rule below.
        Object prevVal = prev.getCellValue();
        if (prevVal instanceof SheetFormula) {
            prevVal = ((SheetFormula) prevVal).getValue();
        }
        Object curVal = cur.getCellValue();
        if (curVal instanceof SheetFormula) {
            curVal = ((SheetFormula) curVal).getValue();
        }
        // Two numeric values force a measure only when prev's attribute exists, has hasDegree set,
        // and cur's display string is at least as long. Example: with hasDegree set, "12" then
        // "123" returns true. Without hasDegree the method returns false and cur is skipped.
        if (prevVal instanceof Number && curVal instanceof Number) {
            DCellAttr ca = lib.getCellAttr(prevAttr);
            return ca != null && ca.hasDegree
                    && SheetUtils.toDisplayString(ws.getBook(), prev, null).length()
                    <= SheetUtils.toDisplayString(ws.getBook(), cur, null).length();
        }
        if (curAttr < 1 && prevVal instanceof String && curVal instanceof String) {
            String prevStr = (String) prevVal;
            if (prevStr.length() > prevStr.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a height under a key. cacheKeys is allocated on first use. Nothing checks for an
     * existing key, and getAttrHeight calls this only after findCachedHeight has missed.
     */
    private static void putCachedHeight(long i, int j) {
        if (cacheKeys == null) {
            cacheKeys = new long[128];
        }
        int index = 0;
        // When all 128 slots are full, the entry with the fewest hits is overwritten, the first
        // one on a tie, and its hit count starts again at 0. Below capacity, entries are appended
        // and cacheSize grows by one.
        if (cacheSize == 128) {
            int min = Integer.MAX_VALUE;
            for (int k = 0; k < cacheSize; k++) {
                if (cacheHits[k] < min) {
                    min = cacheHits[k];
                    index = k;
                }
            }
            cacheHits[index] = 0;
            cacheKeys[index] = i;
            cacheHeights[index] = j;
            return;
        }
        cacheHits[cacheSize] = 0;
        cacheKeys[cacheSize] = i;
        cacheHeights[cacheSize] = j;
        cacheSize = (short) (cacheSize + 1);
    }

    static int getCellHeight(SpreadsheetBook book, Worksheet ws, int row, int col, BasicRange br, boolean visible) {
        // Returns one cell's height in pixels. Checks run in a fixed order: a merge spanning
        // several rows, then wrap or fit inside a merge, then non-empty content (link, picture,
        // chart, text), and finally the attribute height for an empty cell. Callers pass the merge
        // range that contains the cell, or null.
        CellModel cell = ws.getCell(row, col);
        // A merge that covers more than one row is not measured. visible picks the sheet's global
        // row height, and otherwise the row's current height is kept. Example: a merge over rows
        // 3..5 gives back row 3's stored height when visible is false.
        if (br != null && br.getStartRow() != br.getEndRow()) {
            if (visible) {
                return ws.getGlobalRowHeight();
            }
            return ws.getRowHeight(row, true);
        }
        CellAttrSource cm = book.getLibSet();
        // dca is the cell's combined attribute resolved by CellAttrUtil, and it may be null. Both
        // the border height and the empty-cell fallback use it.
        DCellAttr dca = CellAttrUtil.getEntireCellAttrFromLib(cm, ws, row, col);
        // A wrapped or fit-to-cell cell inside a single-row merge is also not measured, unless the
        // book's FCFlag is 9. visible picks the attribute's font height, and otherwise the stored
        // row height is kept.
        if (book.getFCFlag() != 9 && br != null && dca != null && (dca.isWrap || dca.isFit)) {
            if (visible) {
                return getAttrHeight(dca);
            }
            return ws.getRowHeight(row, true);
        }
        // An empty string counts as no value, so such cells fall through to the attribute height
        // at the end.
        if (cell != null && cell.getCellValue() != null && !cell.getCellValue().equals("")) {
            // The top plus bottom border height is added to every content-based result below.
            short borderHeight = getBorderHeight(dca);
            Object cellValue = cell.getCellValue();
            if (cellValue instanceof SheetFormula) {
                cellValue = ((SheetFormula) cellValue).getValue();
            }
            // A realHeight of Integer.MAX_VALUE is treated as having no height of its own, and the
            // sheet's global row height is used instead.
            if (cellValue instanceof LinkRangeModel) {
                int realHeight = ((LinkRangeModel) cellValue).getRealHeight();
                if (realHeight == Integer.MAX_VALUE) {
                    return ws.getGlobalRowHeight() + borderHeight;
                }
                return realHeight + borderHeight;
            }
            // A picture in an ExtendedCell that is not fit to the cell uses its own basic height.
            // Every other picture takes the global row height.
            if (cellValue instanceof Picture) {
                Picture pic = (Picture) cellValue;
                if ((cell instanceof ExtendedCell) && (!((ExtendedCell) cell).isFitToCell())) {
                    return pic.getBasicHeight() + borderHeight;
                }
                return ws.getGlobalRowHeight() + borderHeight;
            }
            // A chart has a fixed height of 120 times Units.inchesToPixel, plus 2 and the border
            // height.
            if (cellValue instanceof ApplicationChart) {
                return (int) (Units.inchesToPixel * 120.0F) + 2 + borderHeight;
            }
            // Wrapped text height depends on the column width. The width is therefore part of the
            // cache lookup, together with the value and the attribute index.
            int columnWidth = ws.getColumnWidth(col, true);
            int i = cell.getAttrIndex();
            // A cell with its own attribute (index 1 or above) is looked up in the cache under
            // that index. On a miss the text is laid out, and the result is stored with the border
            // height included. cacheCell takes a Cell, so an ExtendedCell is stored as a new Cell
            // built from its value and attribute.
            if (i >= 1) {
                int h = ((EditDispatcher) cm).findCellCache(cellValue, i, columnWidth);
                if (h == -1) {
                    h = SheetLayoutUtil.getTextHeight(ws, row, col, false) + borderHeight;
                    if (cell instanceof ExtendedCell) {
                        ((EditDispatcher) cm).cacheCell((Cell) CellFactory.createCell(cellValue, i), columnWidth, h);
                    } else {
                        ((EditDispatcher) cm).cacheCell((Cell) cell, columnWidth, h);
                    }
                }
                return h;
            }
            // Without its own attribute, the cell is keyed by its effective attribute index. If
            // that is below 1, the book's bookAttrIndex is used so the cache entry has an index
            // above 0 to share.
            i = ws.getEntireAttrIndex(row, col);
            if (i < 1) {
                i = ((WorkBook) book).bookAttrIndex;
            }
            int h = ((EditDispatcher) cm).findCellCache(cellValue, i, columnWidth);
            if (h != -1) {
                return h;
            }
            h = SheetLayoutUtil.getTextHeight(ws, row, col, false) + borderHeight;
            ((EditDispatcher) cm).cacheCell((Cell) CellFactory.createCell(cellValue, i), columnWidth, h);
            return h;
        }
        // An empty cell is as tall as its attribute's font plus borders, or the global row height
        // when no attribute resolves.
        return dca == null ? ws.getGlobalRowHeight() : getAttrHeight(dca);
    }

    public static int getRowAutoHeight(Worksheet ws, int row) {
        // Measures the whole row, columns 0 to the row end capped at 16383, with visible false.
        // The result is then raised to the row attribute's height, or to the sheet attribute's
        // height when the row has none.
        int autoRowHeight = getRowHeightInRange(ws, row, 0, ws.getRowEnd(row) > 16383 ? 16383 : ws.getRowEnd(row), false);
        int attrIndex = ws.getRowAttrIndex(row);
        if (attrIndex == -1) {
            attrIndex = ws.getAttrIndex();
        }
        if (attrIndex >= 1) {
            int attrHeight = getAttrHeight(((WorkBook) ((Sheet) ws).parent).getLibSet().getCellAttrByIndex(attrIndex));
            if (autoRowHeight < attrHeight) {
                autoRowHeight = attrHeight;
            }
        }
        // getRowHeightInRange returns -1 when it measured no cell. Such a row falls back to the
        // sheet's global row height.
        if (autoRowHeight <= -1) {
            return ws.getGlobalRowHeight();
        }
        return autoRowHeight;
    }

    static int getRowHeightInRange(Worksheet ws, int row, int startCol, int endCol, boolean visible) {
        // Returns the tallest cell height in columns startCol..endCol of one row, or -1 if no cell
        // was measured. The merge vector is cloned because findMergeRange deletes the ranges it
        // rules out.
        Vector<BasicRange> mergeVector = ws.getMergeVector();
        if (mergeVector != null) {
            mergeVector = (Vector) mergeVector.clone();
        }
        CellModel prevCell = null;
        CellAttrSource libSet = ws.getBook().getLibSet();
        int rowAttrIndex = ws.getRowAttrIndex(row);
        int maxHeight = -1;
        int curAttr = -1;
        for (int col = startCol; col <= endCol; col++) {
            CellModel cell = ws.getCell(row, col);
            // The effective attribute falls back from cell to row to column to sheet. An empty
            // cell is then measured under the attribute that applies to it.
            int attrIndex = cell != null ? cell.getAttrIndex() : -1;
            if (attrIndex == -1) {
                attrIndex = rowAttrIndex != -1 ? rowAttrIndex : ws.getColAttrIndex(col);
                if (attrIndex == -1) {
                    attrIndex = ws.getAttrIndex();
                }
            }
            // A cell is measured when its attribute differs from the last measured one or
            // shouldMeasureCell asks for it. Example: three string cells with attribute 5 are
            // measured at the first (curAttr goes from -1 to 5), and the others only when
            // shouldMeasureCell returns true.
            if (curAttr != attrIndex || shouldMeasureCell(prevCell, cell, ws, libSet)) {
                curAttr = attrIndex;
                // The merge window is this row and columns col..endCol. Ranges lying entirely left
                // of col drop out as the loop moves right.
                int cellHeight = getCellHeight(ws.getBook(), ws, row, col, findMergeRange(mergeVector, row, row, col, endCol, row, col), visible);
                if (cellHeight > maxHeight) {
                    maxHeight = cellHeight;
                }
                prevCell = cell;
            }
        }
        return maxHeight;
    }

    public static int[] getRowHeights(Worksheet ws, int startRow, int endRow) {
        // Passes false as the flag, so wrapped or merged cells report the row's stored height
        // rather than the global or attribute height.
        return getRowHeightsWithFlag(ws, startRow, endRow, false);
    }

    public static int[] getRowHeightsWithFlag(Worksheet ws, int startRow, int endRow, boolean isGlobalChange) {
        // The column heights and their maximum cw are computed once and shared by every row. The
        // merge vector is cloned once, and the rows prune it in turn.
        int[] ch = getColAttrWidths(ws);
        int cw = 0;
        if (ch != null) {
            int i = ch.length - 1;
            while (i >= 0) {
                if (cw < ch[i]) {
                    cw = ch[i];
                }
                i--;
            }
        }
        Vector<BasicRange> v = ws.getMergeVector();
        if (v != null) {
            v = (Vector) v.clone();
        }
        // Result slot k belongs to row startRow + k, so the array length is endRow - startRow + 1.
        int[] rh = new int[((endRow - startRow) + 1)];
        for (int r = startRow; r <= endRow; r++) {
            // Each row is passed as its own merge search start, so ranges ending above it drop out
            // of the shared clone as r grows. isGlobalChange becomes the visible flag of
            // getCellHeight.
            rh[r - startRow] = computeAutoRowHeight(ws, r, ch, cw, v, r, endRow, isGlobalChange);
        }
        return rh;
    }

    public static UndoEdit2 autoFitRowsRange(Worksheet ws, int sr, int er, int o) {
        // When bit 4 of o is set, every row edit is gathered into a compound edit that is
        // returned. Otherwise edits are not kept and null is returned.
        ECompoundEdit ece = null;
        if ((o & 4) != 0) {
            ece = new ECompoundEdit();
        }
        int bh = ws.getGlobalRowHeight();
        int dh = ws.getAttrIndex();
        // Rows are walked from er down to sr. Rows changed by hand keep their height.
        for (int i = er; i >= sr; i--) {
            if (!ws.isRowManualModify(i)) {
                int ai = ws.getRowAttrIndex(i);
                // A row whose attribute is none or the sheet's own, and whose height equals the
                // global row height, is not recomputed. Example: with global height 20, an
                // unstyled row of height 20 is skipped, while a row of height 30 is refitted.
                if ((ai < 1 || ai == dh) && bh == ws.getRowHeight(i, true)) {
                    continue;
                }
                // getRowHeights over a single row returns a one-element array with the fitted
                // height.
                UndoEdit2 undoEdit2 = ws.setRowHeight(i, getRowHeights(ws, i, i)[0], false, o);
                if (ece != null) {
                    ece.addEdit(undoEdit2);
                }
            }
        }
        if (ece != null) {
            ece.end();
        }
        return ece;
    }

    public static UndoEdit2 autoFitRowRanges(Worksheet ws, Vector rs, int o) {
        // Fits rows for a list of ranges so that each row is fitted once even when ranges overlap.
        // The ranges are copied, sorted by RangeComparator, and walked from the last element back.
        // Returns null for a null list.
        if (rs == null) {
            return null;
        }
        ECompoundEdit ece = null;
        if ((o & 4) != 0) {
            ece = new ECompoundEdit();
        }
        int vo = 0;
        int count = rs.size();
        BasicRange[] ranges = new BasicRange[count];
        rs.copyInto(ranges);
        Arrays.sort(ranges, new CellAttrUtils.RangeComparator(true));
        int i = count - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            BasicRange range = ranges[i];
            int sr = range.getStartRow();
            int er = range.getEndRow();
            // vo is the first row not yet fitted, and it never moves back. A range starting before
            // vo is fitted only from vo on. Example: after rows 2..5, vo is 6, so a range 4..8
            // fits rows 6..8 and a range 3..5 is skipped.
            if (sr > vo) {
                vo = sr;
            }
            if (vo > er) {
                i--;
            } else {
                UndoEdit2 edit = autoFitRowsRange(ws, vo, er, o);
                if (ece != null) {
                    ece.addEdit(edit);
                }
                // i is not decremented here. The next pass sees the same range with vo past its
                // end and then moves on.
                vo = er + 1;
            }
        }
        if (ece != null) {
            ece.end();
        }
        return ece;
    }

    public static short getBorderHeight(DCellAttr dca) {
        // Adds the top and bottom border widths in pixels. The table row is the border type, and
        // the column is getBorderTypeIndex of the line width. The sum is truncated to int and then
        // to short. A negative type or a missing border adds nothing, and a null attribute gives
        // 0.
        double d = 0.0d;
        if (dca == null) {
            return 0;
        }
        if (dca.hasTopB) {
            int tbType = dca.tbType;
            if (tbType >= 0) {
                // Example: a top border of width 1.5 gives (int)(4 × 1.5) = 6, which maps to
                // column 4. The table value there is scaled by Units.inchesToPixel.
                d = borderWidthTable[tbType][getBorderTypeIndex(dca.tbWidth)] * Units.inchesToPixel;
            }
        }
        if (dca.hasBottomB) {
            int bbType = dca.bbType;
            if (bbType >= 0) {
                d += borderWidthTable[bbType][getBorderTypeIndex(dca.bbWidth)] * Units.inchesToPixel;
            }
        }
        return (short) ((int) d);
    }

    static UndoEdit2 setRowHeightsForRange(Worksheet ws, int startRow, int endRow, boolean force, int flag) {
        // Fits rows startRow..endRow one by one and applies each height. force also refits rows
        // changed by hand. Bit 4 of flag decides whether a compound edit is built and returned.
        ECompoundEdit compoundEdit = null;
        if ((flag & 4) != 0) {
            compoundEdit = new ECompoundEdit();
        }
        int[] ch = getColAttrWidths(ws);
        int cw = 0;
        if (ch != null) {
            int i = ch.length - 1;
            while (i >= 0) {
                if (cw < ch[i]) {
                    cw = ch[i];
                }
                i--;
            }
        }
        Vector<BasicRange> v = ws.getMergeVector();
        if (v != null) {
            v = (Vector) v.clone();
        }
        int r = startRow;
        while (r <= endRow) {
            if (force || !ws.isRowManualModify(r)) {
                // The current row is the merge search start and endRow the end. visible is false,
                // so merged and wrapped cells keep the row's stored height.
                UndoEdit2 edit = ws.setRowHeight(r, computeAutoRowHeight(ws, r, ch, cw, v, r, endRow, false), false, flag);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
            }
            r++;
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    public static UndoEdit2 autoFitRanges(Worksheet ws, Vector<BasicRange> rs, boolean up, int o) {
        // Same as autoFitRangesFull without resetAndForce. up is passed on as force.
        return autoFitRangesFull(ws, rs, up, false, o);
    }

    public static UndoEdit2 autoFitRangesFull(Worksheet ws, Vector<BasicRange> rs, boolean force, boolean resetAndForce, int o) {
        // Fits the rows of a list of ranges. A whole-row or whole-sheet range found during the
        // backward scan becomes the only range processed, and it also sets the sheet's global row
        // height to cw. Rows beyond the last data row are never fitted. Returns null for a null
        // list, and otherwise the compound edit when bit 4 of o is set.
        if (rs == null) {
            return null;
        }
        int[] ch = getColAttrWidths(ws);
        int cw = 0;
        if (ch != null) {
            int i = ch.length - 1;
            while (i >= 0) {
                if (cw < ch[i]) {
                    cw = ch[i];
                }
                i--;
            }
        }
        Vector<BasicRange> v = ws.getMergeVector();
        if (v != null) {
            v = (Vector) v.clone();
        }
        ECompoundEdit ece = (o & 4) != 0 ? new ECompoundEdit() : null;
        int count = rs.size();
        BasicRange[] ranges = new BasicRange[count];
        rs.copyInto(ranges);
        Arrays.sort(ranges, new CellAttrUtils.RangeComparator(true));
        int len = count;
        int i2 = count;
        int maxEndRow = 0;
        // Ranges are examined from the end of the sorted array. maxEndRow only covers the ranges
        // seen before the loop breaks. Example: if the last range is range type 3, the loop stops
        // at once and maxEndRow is that range's end row.
        while (--i2 >= 0) {
            BasicRange range = ranges[i2];
            maxEndRow = Math.max(maxEndRow, range.getEndRow());
            int type = SheetUtils.getRangeType(range.r0(), range.c0(), range.r1(), range.c1());
            // Only range types 3 and 1 from SheetUtils.getRangeType stop this scan. Any other type
            // is just counted in maxEndRow.
            if (type != 3 && type != 1) {
                continue;
            }
            if (force || !ws.isRowManModify()) {
                // The global row height becomes cw, the tallest column attribute height. This is
                // skipped when rows were changed by hand, unless force is set.
                UndoEdit2 editGlobal = ws.setGlobalRowHeight(cw, o);
                if (ece != null) {
                    ece.addEdit(editGlobal);
                }
            }
            // 整行或整表区域只需处理这一个区域
            if (len > 1) {
                ranges = new BasicRange[]{range};
                len = 1;
            }
            break;
        }
        // endRow caps fitting at the last data row and also bounds the merge search. Once a range
        // reaches past it, done ends the whole walk.
        int endRow = Math.min(ws.getMaxDataRow(), maxEndRow);
        // sr is the next unfitted row, which avoids refitting overlapping rows in the same way vo
        // does in autoFitRowRanges.
        int sr = 0;
        while (true) {
            len--;
            if (len < 0) {
                break;
            }
            BasicRange range2 = ranges[len];
            int sr2 = range2.getStartRow();
            int er = range2.getEndRow();
            if (sr2 > sr) {
                sr = sr2;
            }
            if (sr > er) {
                continue;
            }
            boolean done = false;
            while (true) {
                if (sr > er) {
                    break;
                }
                if (sr > endRow) {
                    done = true;
                    break;
                }
                // With resetAndForce, hidden rows are skipped. Without force, rows changed by hand
                // are skipped.
                if ((!resetAndForce || !ws.isRowHide(sr)) && (force || !ws.isRowManualModify(sr))) {
                    UndoEdit2 edit = ws.setRowHeight(sr, computeAutoRowHeight(ws, sr, ch, cw, v, sr, endRow, false), false, o);
                    if (ece != null) {
                        ece.addEdit(edit);
                    }
                }
                sr++;
            }
            if (done) {
                break;
            }
            sr = er + 1;
        }
        if (ece != null) {
            ece.end();
        }
        return ece;
    }

    public static UndoEdit2 autoFitSheetRows(Worksheet ws, int o) {
        // Fits every row of the sheet. Unless rows were changed by hand, the global row height is
        // first set to the tallest of the sheet and column attribute heights, or to -1 when none
        // of them has an index of 1 or above. The rows from the last data row down are then
        // refitted with the same skip rule as autoFitRowsRange.
        int ch;
        ECompoundEdit compoundEdit = null;
        if ((o & 4) != 0) {
            compoundEdit = new ECompoundEdit();
        }
        int dh = ws.getAttrIndex();
        if (!ws.isRowManModify()) {
            CellAttrSource cas = ws.getBook().getLibSet();
            if (dh >= 1) {
                ch = getAttrHeight(cas.getCellAttrByIndex(dh));
            } else {
                ch = -1;
            }
            // getRowEnd(-1) - 1 is taken as the last column to check for column attributes, the
            // same bound getColAttrWidths uses.
            for (int col = ws.getRowEnd(-1) - 1; col >= 0; col--) {
                int colAttrIndex = ws.getColAttrIndex(col);
                if (colAttrIndex >= 1) {
                    ch = Math.max(ch, getAttrHeight(cas.getCellAttrByIndex(colAttrIndex)));
                }
            }
            UndoEdit2 undoEdit = ws.setGlobalRowHeight(ch, o);
            if (compoundEdit != null) {
                compoundEdit.addEdit(undoEdit);
            }
        }
        // bh is read after the global height may have changed, so the skip test compares rows
        // against the new value.
        int bh = ws.getGlobalRowHeight();
        for (int i = ws.getMaxDataRow() - 1; i >= 0; i--) {
            if (!ws.isRowManualModify(i)) {
                int ai = ws.getRowAttrIndex(i);
                if ((ai < 1 || ai == dh) && bh == ws.getRowHeight(i, true)) {
                    continue;
                }
                UndoEdit2 undoEdit2 = ws.setRowHeight(i, getRowHeights(ws, i, i)[0], false, o);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(undoEdit2);
                }
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    public static int getSelectionIndent(Worksheet ws, int row, int col, FilterState filterState) {
        // Returns the extra indent for a cell inside the filter state's row and column span, and 0
        // elsewhere or when filterState is null. The indent is the alignment code times 16. Code 3
        // gives 0, and code 0 is treated as 1. Example: code 2 gives 32, and no attribute gives
        // 16.
        if (filterState == null) {
            return 0;
        }
        if (row == filterState.getRow() && col <= filterState.getEndCol()
                && col >= filterState.getStartCol()) {
            DCellAttr currentAttr = ws.getAttribute(row, col);
            int horAlign = 0;
            if (currentAttr != null) {
                horAlign = currentAttr.horAlign;
            }
            if (horAlign == 3) {
                return 0;
            }
            if (horAlign == 0) {
                horAlign = 1;
            }
            return horAlign * 16;
        }
        return 0;
    }

    public static int getCellWidth(Worksheet ws, int row, int col) {
        // Uses check = false for the text width measure.
        return getCellWidthValue(ws, row, col, false);
    }

    public static int getCellWidthValue(Worksheet ws, int row, int col, boolean check) {
        // Returns the width a cell's content needs, or -1 when there is nothing to fit. That
        // covers no cell, a null or empty value, an isContains result of 0 or 2, or a cell with
        // alignment 6 followed by an empty cell with alignment 6.
        CellModel cell = ws.getCell(row, col);
        if (cell == null) {
            return -1;
        }
        Object value = cell.getCellValue();
        if (value == null || value.equals("")) {
            return -1;
        }
        switch (ws.isContains(row, col)) {
            case 0:
            case 2:
                return -1;
            default:
                DCellAttr viewAttr = ws.getViewAttribute(row, col);
                if (viewAttr != null && viewAttr.horAlign == 6) {
                    // Only the next cell to the right is checked. Two adjacent alignment-6 cells
                    // with an empty right one give -1 for the left one.
                    int col2 = col + 1;
                    DCellAttr attr = ws.getViewAttribute(row, col2);
                    if (attr != null && attr.horAlign == 6 && ws.getCellValue(row, col2) == null) {
                        return -1;
                    }
                }
                // Media returns the laid-out text width without the extra pixel that text and
                // other kinds get.
                if (value instanceof Media) {
                    return SheetLayoutUtil.getTextWidth(ws, row, col, check);
                }
                // A picture not fit to its cell needs its basic width. Otherwise it needs the
                // global column width.
                if (value instanceof Picture) {
                    Picture pic = (Picture) value;
                    if ((cell instanceof ExtendedCell) && (!((ExtendedCell) cell).isFitToCell())) {
                        return pic.getBasicWidth();
                    }
                    return ws.getGlobalColumnWidth();
                }
                // A formula is unwrapped to its result, and a picture result always needs the
                // global column width.
                if (value instanceof SheetFormula) {
                    value = ((SheetFormula) value).getValue();
                    if (value instanceof Picture) {
                        return ws.getGlobalColumnWidth();
                    }
                }
                int w;
                // A displayed link uses its own width. A link not displayed is measured as the
                // icon title string in the book's default font, plus 16.
                if (value instanceof LinkRangeModel) {
                    LinkRangeModel linkModel = (LinkRangeModel) value;
                    if (linkModel.isDisplay()) {
                        w = linkModel.getWidth();
                    } else {
                        w = SheetUtils.measureStringWidth(FontCache.getCmpstMetrics((EIOCmpstFont) createFont(((WorkBook) ws.getBook()).defAttr, 1.0f)), IconStrings.iconTitle) + 16;
                    }
                } else {
                    if (!(value instanceof ApplicationChart)) {
                        // Plain values need their text width plus one pixel. A chart needs a fixed
                        // 200 times Units.inchesToPixel.
                        return SheetLayoutUtil.getTextWidth(ws, row, col, check) + 1;
                    }
                    w = (int) (Units.inchesToPixel * 200.0F);
                }
                // One pixel is added to link and chart widths. A width of -1 is returned
                // unchanged, so it still means nothing to fit. Example: a link width of 40 gives
                // 41.
                if (w != -1) {
                    return w + 1;
                }
                return w;
        }
    }

    public static int[] getColumnWidths(Worksheet s, int sr, int sc, int er, int ec2, boolean finalStr) {
        // For each column sc..ec2, returns the widest content over rows sr through min(er, last
        // data row - 1). Columns changed by hand or hidden get -1, and so do columns with nothing
        // measured. Returns null when sc is greater than ec2. Numeric cells that share an
        // attribute are not all measured: the longest by toString length is tracked and measured
        // at the end.
        if (sc > ec2) {
            return null;
        }
        int er3 = s.getMaxDataRow(sc, ec2) - 1;
        if (er3 >= er) {
            er3 = er;
        }
        int[] w2 = new int[((ec2 - sc) + 1)];
        for (int col = sc; col <= ec2; col++) {
            boolean columnManualModify = s.isColumnManualModify(col);
            int maxWidth = -1;
            if (!columnManualModify && !s.isColumnHide(col)) {
                int row = sr;
                // 当前需要测量宽度的单元格所在行
                int widestRow = row;
                boolean paintStr = finalStr;
                CellModel prevCell = null;
                Object widest = null;
                boolean measure = true;
                int attr = -1;
                for (; row <= er3; row++) {
                    CellModel cell = s.getCell(row, col);
                    // A cell object equal to the previous one is not looked at again. A new
                    // attribute sets paintStr so the next cell is measured.
                    if (cell != null && cell != prevCell) {
                        Object value = cell.getCellValue();
                        int currentAttr = cell.getAttrIndex();
                        if (currentAttr != attr) {
                            attr = currentAttr;
                            paintStr = true;
                        }
                        if (value instanceof SheetFormula) {
                            value = ((SheetFormula) value).getValue();
                        }
                        // Values other than numbers and booleans clear widest and set measure to
                        // false, so they are not measured on this path.
                        if (!(value instanceof Long) && !(value instanceof Double)) {
                            if (!(value instanceof Boolean)) {
                                measure = false;
                                widest = null;
                                paintStr = true;
                            } else if (paintStr || widest instanceof Boolean) {
                                measure = true;
                            } else {
                                widest = value;
                                measure = true;
                                paintStr = true;
                            }
                        } else if (widest instanceof Long || widest instanceof Double) {
                            if (value.toString().length() > widest.toString().length()) {
                                widestRow = row;
                                widest = value;
                            }
                            measure = true;
                        } else {
                            widestRow = row;
                            widest = value;
                            measure = true;
                            paintStr = true;
                        }
                        if (paintStr) {
                            if (measure) {
                                int w3 = getCellWidthValue(s, widestRow, col, false);
                                if (w3 > maxWidth) {
                                    maxWidth = w3;
                                }
                            }
                            // After a measure, paintStr goes back to finalStr. With finalStr true,
                            // widest is also cleared, so every numeric cell becomes the widest and
                            // is measured.
                            paintStr = finalStr;
                            prevCell = cell;
                            if (finalStr) {
                                widest = null;
                            }
                        } else {
                            prevCell = cell;
                        }
                    }
                }
                // The last tracked widest value is measured once more, because it may have been
                // found after the last in-loop measure.
                if (measure && widestRow <= er3) {
                    int w4 = getCellWidthValue(s, widestRow, col, false);
                    if (w4 > maxWidth) {
                        maxWidth = w4;
                    }
                }
                w2[col - sc] = maxWidth;
            } else {
                w2[col - sc] = -1;
            }
        }
        return w2;
    }

    public static int getColumnAutoWidth(Worksheet ws, int sr, int er, int col) {
        // Gives the widest content in one column over rows sr..er, or the stored column width when
        // nothing measured wider than -1. A cell is measured only when it is not the same object
        // as the previous row's. Empty rows before the first cell are therefore skipped, and an
        // empty row after a cell gives -1.
        int mw = -1;
        CellModel vc = null;
        int row = sr;
        while (row <= er) {
            CellModel cell = ws.getCell(row, col);
            if (vc != cell) {
                int w = getCellWidthValue(ws, row, col, false);
                if (w > mw) {
                    mw = w;
                }
                vc = cell;
            }
            row++;
        }
        if (mw == -1) {
            return ws.getColumnWidth(col);
        }
        return mw;
    }

    public static UndoEdit2 autoFitColumns(Worksheet ws, int sr, int sc, int er, int ec, int o, int sup, int suc) {
        // Widens columns to fit their content, never narrowing them, and always returns an ended
        // compound edit. o selects the mode: 0, 1, and 2 or 3. In every mode, da keeps the last
        // positive width across columns, so a column whose cells give no width can still be set to
        // an earlier column's width if that is wider than its own.
        ECompoundEdit ece = new ECompoundEdit();
        int dxf = ws.getAttrIndex();
        switch (o) {
            case 0: {
                // columnAttrs holds, for each row, the attribute last seen in the previous
                // unchanged column, starting at -3. A row is measured in a column only when its
                // attribute differs from that earlier column's. Example: rows with attribute 4 in
                // both B and C are measured in B only.
                int[] columnAttrs = new int[((er - sr) + 1)];
                for (int i = 0; i < columnAttrs.length; i++) {
                    columnAttrs[i] = -3;
                }
                int da = 0;
                for (int c = sc; c <= ec; c++) {
                    if (!(ws.isColumnManualModify(c) || ws.isColumnHide(c))) {
                        int wa = ws.getColAttrIndex(c);
                        int colWidth = ws.getColumnWidth(c, true);
                        int w = 0;
                        int attrIndex = 0;
                        for (int r = sr; r <= er; r++) {
                            // The attribute falls back from cell to row (column -1) to column to
                            // sheet.
                            int a = ws.getAttrIndex(r, c);
                            if (a == -1) {
                                a = ws.getAttrIndex(r, -1);
                            }
                            if (a == -1) {
                                a = wa;
                            }
                            if (a == -1) {
                                a = dxf;
                            }
                            if (a != columnAttrs[attrIndex]) {
                                columnAttrs[attrIndex] = a;
                                int newWidth = getCellWidth(ws, r, c);
                                if (newWidth > w) {
                                    w = newWidth;
                                }
                            }
                            attrIndex++;
                        }
                        if (w > 0) {
                            da = w;
                        }
                        if (da > colWidth) {
                            ece.addEdit(ws.setColumnWidth(c, da, false, 260));
                        }
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 scans one row past er, but stays at er when er + 1 would pass 65535.
                int le = er + 1;
                if (le > 65535) {
                    le = er;
                }
                int da = 0;
                int c = sc;
                while (c <= ec) {
                    if (!ws.isColumnManualModify(c)) {
                        int columnAttr = ws.getAttrIndex(-1, c);
                        int colWidth = ws.getColumnWidth(c, true);
                        int w = 0;
                        // When er is 1, only cell (sup, suc) is measured, and column c is widened
                        // to it if that width exceeds the column's.
                        if (le - 1 == 1 || le - 1 == 65535) {
                            int newWidth = getCellWidth(ws, sup, suc);
                            if (newWidth > colWidth) {
                                ece.addEdit(ws.setColumnWidth(c, newWidth, false, 260));
                            }
                        } else {
                            // Otherwise each column is scanned down rows sr..le, and a row is
                            // measured only when the attribute changes from the row above.
                            // Example: attributes 2, 2, 2, 5, 5 are measured at the first and
                            // fourth rows.
                            int lastAttr = -3;
                            for (int r = sr; r <= le; r++) {
                                int ai = ws.getAttrIndex(r, c);
                                if (ai == -1) {
                                    ai = ws.getAttrIndex(r, -1);
                                }
                                if (ai == -1) {
                                    ai = columnAttr;
                                }
                                if (ai == -1) {
                                    ai = dxf;
                                }
                                if (ai != lastAttr) {
                                    int newWidth = getCellWidth(ws, r, c);
                                    if (newWidth > w) {
                                        w = newWidth;
                                    }
                                    lastAttr = ai;
                                }
                            }
                            if (w > 0) {
                                da = w;
                            }
                            if (da > colWidth) {
                                ece.addEdit(ws.setColumnWidth(c, da, false, 260));
                            }
                        }
                    }
                    c++;
                }
                break;
            }
            case 2:
            case 3: {
                // Applies when ec is 1 or 16384 and the total column width equals 16384 times the
                // width of suc's neighbour. If cell (sup, suc) needs more, every column from sc to
                // 16383 not set by hand gets that width, behind one HeadersChangeEdit.
                if (ec == 1 || ec - 1 == 16383) {
                    // The neighbour is the column left of suc, or the one on its right when suc is
                    // 0.
                    int neighbourWidth = ws.getColumnWidth(suc - 1 < 0 ? suc + 1 : suc - 1, true);
                    int neww = getCellWidth(ws, sup, suc);
                    if (neighbourWidth * 16384 == ws.getTotalColumnWidth()) {
                        if (neww > neighbourWidth) {
                            ece.addEdit(new ExtendEdit.HeadersChangeEdit(ws, sc, 16383, (byte) 8));
                            for (int c = sc; c <= 16383; c++) {
                                if (!ws.isColumnManualModify(c)) {
                                    ece.addEdit(ws.setColumnWidth(c, neww, false, 4));
                                }
                            }
                        }
                        ece.end();
                        return ece;
                    }
                }
                // Modes 2 and 3 compare each row's full attribute with the previous column's, as
                // in mode 0. Hidden columns are not skipped here.
                int[] columnAttrs = new int[((er - sr) + 1)];
                for (int i = 0; i < columnAttrs.length; i++) {
                    columnAttrs[i] = -3;
                }
                // One column past ec is included unless that passes 16383. When the last fitted
                // width exceeds the last measured column's width, it is applied to every column
                // after le up to 16383.
                int le = ec + 1;
                if (le > 16383) {
                    le = ec;
                }
                int da = 0;
                int colWidth = 0;
                for (int c = sc; c <= le; c++) {
                    if (!ws.isColumnManualModify(c)) {
                        // colWidth keeps the width of the last column not changed by hand, and the
                        // fill below compares da against it.
                        colWidth = ws.getColumnWidth(c, true);
                        int w = 0;
                        int attrIndex = 0;
                        for (int r = sr; r <= er; r++) {
                            int a = ws.getEntireAttrIndex(r, c);
                            if (a != columnAttrs[attrIndex]) {
                                columnAttrs[attrIndex] = a;
                                int newWidth = getCellWidth(ws, r, c);
                                if (newWidth > w) {
                                    w = newWidth;
                                }
                            }
                            attrIndex++;
                        }
                        if (w > 0) {
                            da = w;
                        }
                        if (da > colWidth) {
                            ece.addEdit(ws.setColumnWidth(c, da, false, 260));
                        }
                    }
                }
                if (da > colWidth) {
                    for (int c = le + 1; c <= 16383; c++) {
                        ece.addEdit(ws.setColumnWidth(c, da, false, 260));
                    }
                }
                break;
            }
        }
        ece.end();
        return ece;
    }

    /**
     * Height the row needs after its cells sc..ec changed, or -1 when nothing should change. That
     * is the case when no cell was measured, the height equals the present one, or the row would
     * shrink but cells left or right of the range already need the present height. When shrinking,
     * the largest need of the three parts is returned: present 30, range 20, left 25 and right -1
     * give 25.
     */
    public static int getRowAutoHeightSingle(Worksheet ws, int row, int sc, int ec) {
        int before;
        int after;
        // ch is the need of the changed columns, and bh is the row's present height.
        int ch = getRowHeightInRange(ws, row, sc, ec, false);
        int bh = ws.getRowHeight(row);
        if (ch == -1) {
            return -1;
        }
        if (ch == bh) {
            return -1;
        }
        if (ch < bh) {
            // The left part is columns 0..sc-1. If that part alone already needs the present
            // height, the row stays as it is.
            if (sc - 1 >= 0) {
                before = getRowHeightInRange(ws, row, 0, sc - 1, false);
                if (before == bh) {
                    return -1;
                }
            } else {
                before = -1;
            }
            // The right part runs from ec + 1 to getRowEnd(row) inclusive, and it is checked only
            // when that span is not empty.
            int firstAfter = ec + 1;
            if (firstAfter <= ws.getRowEnd(row)) {
                after = getRowHeightInRange(ws, row, firstAfter, ws.getRowEnd(row), false);
                if (after == bh) {
                    return -1;
                }
            } else {
                after = -1;
            }
            return Math.max(Math.max(before, after), ch);
        }
        return ch;
    }

    public static UndoEdit2 autoFitRowsEdit(Worksheet ws, int sr, int sc, int er, int ec, int o, int sup, int suc) {
        // Fits row heights, with o selecting the mode: 0, 1, and 2 or 3. The result is always a
        // compound edit ended at the close, except in mode 0 when ec is less than sc, which
        // returns null. Rows changed by hand are not refitted.
        UndoEdit2 edit;
        ECompoundEdit ece = new ECompoundEdit();
        int dxf = ws.getAttrIndex();
        switch (o) {
            case 0: {
                if (ec < sc) {
                    return null;
                }
                // rowAttr holds, for each column, the attribute of the previously processed row,
                // starting at -3. change is set when any column's attribute differs from the row
                // processed before.
                int[] rowAttr = new int[((ec - sc) + 1)];
                for (int i = 0; i < rowAttr.length; i++) {
                    rowAttr[i] = -3;
                }
                int ch = 0;
                int d = 0;
                for (int r = er; r >= sr; r--) {
                    if (!ws.isRowManualModify(r)) {
                        int ra = ws.getRowAttrIndex(r);
                        int rh = ws.getRowHeight(r);
                        boolean change = false;
                        int attrIndex = 0;
                        for (int c = sc; c <= ec; c++) {
                            int a = ws.getAttrIndex(r, c);
                            if (a == -1) {
                                a = ra;
                            }
                            if (a == -1) {
                                a = ws.getAttrIndex(-1, c);
                            }
                            if (a == -1) {
                                a = dxf;
                            }
                            if (rowAttr[attrIndex] != a) {
                                rowAttr[attrIndex] = a;
                                change = true;
                            }
                            attrIndex++;
                        }
                        // The full auto height is recomputed only when the attributes changed or
                        // the previous row's stored height d differs. Otherwise the last computed
                        // ch is reused. Example: rows 10 and 9 with equal attributes and height
                        // 20: row 10 computes ch, and row 9 reuses it and is reset only if ch is
                        // not 20.
                        int autoHeight = (change || d != rh) ? getRowAutoHeight(ws, r) : 0;
                        if (autoHeight > 0) {
                            ch = autoHeight;
                        }
                        if (ch != rh) {
                            edit = ws.setRowHeight(r, ch, false);
                            ece.addEdit(edit);
                        }
                        d = rh;
                    }
                }
                break;
            }
            case 1: {
                // When er is 1, the reference height is the row above sup, or the row below when
                // sup is 0, and the fitted height is that of cell (sup, suc). If the total row
                // height minus sup's equals the reference times 65535, rows sr..65535 not changed
                // by hand get the fitted height. Only the HeadersChangeEdit enters ece, and the
                // single-row setRowHeight edits are not collected.
                if (er == 1) {
                    int prevRow = sup - 1;
                    int rowHeight = ws.getRowHeight(prevRow < 0 ? sup + 1 : prevRow);
                    int fitHeight = getRowHeightInRange(ws, sup, suc, suc, false);
                    if (fitHeight == rowHeight) {
                        break;
                    }
                    int curHeight = ws.getRowHeight(sup);
                    if (rowHeight * 65535 == ws.getTotalRowHeight() - curHeight) {
                        if (rowHeight == curHeight) {
                            break;
                        }
                        ece.addEdit(new ExtendEdit.HeadersChangeEdit(ws, sr, 65535, (byte) 4));
                        for (int row = sr; row <= 65535; row++) {
                            if (!ws.isRowManualModify(row)) {
                                ws.setRowHeight(row, fitHeight, false, 2);
                            }
                        }
                        break;
                    }
                } else if (er - 1 == 65535) {
                    int prevRow = sup - 1;
                    int w = ws.getRowHeight(prevRow >= 0 ? prevRow : sup + 1);
                    if (w * 65536 == ws.getTotalRowHeight()) {
                        break;
                    }
                    int total = ws.getRowHeight(sup);
                    if (w * 65535 == ws.getTotalRowHeight() - total) {
                        ece.addEdit(new ExtendEdit.HeadersChangeEdit(ws, sr, 65535, (byte) 4));
                        int newHeight = getRowHeightInRange(ws, prevRow < 0 ? sup + 1 : prevRow, suc, suc, false);
                        if (sr < sup) {
                            for (int row = sr; row < sup; row++) {
                                if (!ws.isRowManualModify(row)) {
                                    ws.setRowHeight(row, newHeight, false, 2);
                                }
                            }
                        }
                        if (er > sup) {
                            for (int row = sup + 1; row <= 65535; row++) {
                                if (!ws.isRowManualModify(row)) {
                                    ws.setRowHeight(row, newHeight, false, 2);
                                }
                            }
                        }
                        break;
                    }
                }
                // When the special cases above do not apply, rows sr to the last data row are
                // fitted in ascending order, using the same attribute-change and prevHeight reuse
                // as mode 0.
                int[] rowAttr = new int[((ec - sc) + 1)];
                for (int i = 0; i < rowAttr.length; i++) {
                    rowAttr[i] = -3;
                }
                int maxDataRow = ws.getMaxDataRow();
                edit = new ExtendEdit.HeadersChangeEdit(ws, sr, maxDataRow, (byte) 4);
                ece.addEdit(edit);
                int prevHeight = 0;
                int height = 0;
                for (int r = sr; r <= maxDataRow; r++) {
                    // ra is read before the check for rows changed by hand. It is the row-level
                    // attribute used when a cell has none of its own.
                    int ra = ws.getAttrIndex(r, -1);
                    if (!ws.isRowManualModify(r)) {
                        int rh = ws.getRowHeight(r);
                        boolean change = false;
                        int attrIndex = 0;
                        for (int c = sc; c <= ec; c++) {
                            int a = ws.getAttrIndex(r, c);
                            if (a == -1) {
                                if (ra != -1) {
                                    a = ra;
                                } else {
                                    a = ws.getAttrIndex(-1, c);
                                    if (a == -1) {
                                        a = dxf;
                                    }
                                }
                            }
                            if (rowAttr[attrIndex] != a) {
                                rowAttr[attrIndex] = a;
                                change = true;
                            }
                            attrIndex++;
                        }
                        int autoHeight = (change || prevHeight != rh) ? getRowAutoHeight(ws, r) : 0;
                        if (autoHeight > 0) {
                            height = autoHeight;
                        }
                        if (height != rh) {
                            ws.setRowHeight(r, height, false, 0);
                        }
                        prevHeight = rh;
                    }
                }
                // Rows after the last data row all take the auto height of the first such row,
                // applied in one sweep to 65535 when it differs from that row's height.
                int m = maxDataRow + 1;
                if (m <= 65535) {
                    int autoHeight = getRowAutoHeight(ws, m);
                    if (autoHeight != ws.getRowHeight(m) && m <= 65535) {
                        ece.addEdit(new ExtendEdit.HeadersChangeEdit(ws, sr, 65535, (byte) 4));
                        for (int row = m; row <= 65535; row++) {
                            ws.setRowHeight(row, autoHeight, false, 2);
                        }
                    }
                }
                break;
            }
            case 2:
            case 3: {
                // Modes 2 and 3 do nothing when ec is 1. Otherwise each row sr..er is set to its
                // tallest cell, measuring a cell only where the full attribute changes along the
                // row.
                if (ec == 1) {
                    break;
                }
                SpreadsheetBook book = ws.getBook();
                Vector<BasicRange> v = ws.getMergeVector();
                if (v != null) {
                    v = (Vector) v.clone();
                }
                for (int r = sr; r <= er; r++) {
                    if (!ws.isRowManualModify(r)) {
                        int oldHeight = ws.getRowHeight(r);
                        int mh = -1;
                        int lastAttr = -3;
                        for (int c = sc; c <= ec; c++) {
                            int a = ws.getEntireAttrIndex(r, c);
                            if (lastAttr != a) {
                                // The merge window is rows r..er and columns sc..ec, so ranges
                                // ending above r are removed from the cloned vector.
                                BasicRange range = findMergeRange(v, r, er, sc, ec, r, c);
                                int vh = mh;
                                mh = getCellHeight(book, ws, r, c, range, false);
                                // mh keeps the larger of the new height and the earlier maximum.
                                // -1 means nothing was measured, and in that case the row is left
                                // unchanged.
                                if (mh <= vh) {
                                    mh = vh;
                                }
                                lastAttr = a;
                            }
                        }
                        if (mh > -1 && mh != oldHeight) {
                            edit = ws.setRowHeight(r, mh, false, 260);
                            ece.addEdit(edit);
                        }
                    }
                }
                break;
            }
        }
        ece.end();
        return ece;
    }

    private static int[] getColAttrWidths(Worksheet ws) {
        // Builds the attribute heights for columns that have a column attribute index of 1 or
        // above. The scan runs from the highest column down, so the first hit sets the array
        // length, and columns without an attribute stay 0. When that highest column is below
        // 16383, one extra slot after it holds the sheet attribute's height.
        int[] cw = null;
        for (int i = ws.getRowEnd(-1) - 1; i >= 0; i--) {
            int tmp = ws.getColAttrIndex(i);
            if (tmp >= 1) {
                if (cw == null) {
                    if (i < 16383) {
                        cw = new int[(i + 2)];
                        // Example: only column 2 has an attribute. The array is then [0, 0,
                        // h(column 2), h(sheet)].
                        cw[i + 1] = getAttrHeight(((WorkBook) ((Sheet) ws).parent).libSet.getCellAttrByIndex(((Sheet) ws).sheetAttrIndex));
                    } else {
                        cw = new int[(i + 1)];
                    }
                }
                cw[i] = getAttrHeight(((WorkBook) ((Sheet) ws).parent).libSet.getCellAttrByIndex(tmp));
            }
        }
        // With no column attributes the array holds just the sheet attribute's height, so callers
        // always get at least one entry.
        if (cw == null) {
            cw = new int[1];
            cw[0] = getAttrHeight(((WorkBook) ((Sheet) ws).parent).libSet.getCellAttrByIndex(((Sheet) ws).sheetAttrIndex));
        }
        return cw;
    }

    /**
     * Builds the composite font for an attribute at a zoom. File fonts for the Western and Asian
     * names are loaded at size times Units.inchesToPixel, falling back to the attribute's own
     * fonts. The system font comes from replaceFontName at the unscaled size. The cached composite
     * is scaled only when zoom is not 1.
     */
    public static Font createFont(DCellAttr attr, float zoom) {
        int style = attr.enfont.getStyle();
        String enname = attr.enname;
        float size = attr.size;
        float scale = Units.inchesToPixel;
        Font tempFont = emo.ss.plugins.editor.font.FontCache.loadFileFont(enname, style, size * scale);
        if (tempFont == null) {
            tempFont = attr.enfont;
        }
        Font tempFont2 = emo.ss.plugins.editor.font.FontCache.loadFileFont(attr.asianame, style, attr.size * scale);
        Font systemFont = emo.ss.plugins.editor.font.FontCache.getFont(attr.replaceFontName, style, attr.size);
        if (tempFont2 == null) {
            tempFont2 = attr.asiafont;
        }
        Font enFont;
        // 默认西文字体、Arial、Calibri 未安装时改用无衬线字体
        if (attr.enname.equals(DefaultFontName.EN_FONT) && !FontFileParseKit.fontPaths.containsKey(DefaultFontName.EN_FONT)
                || attr.enname.equals("Arial") && !FontFileParseKit.fontPaths.containsKey("Arial")
                || attr.enname.equals("Calibri") && !FontFileParseKit.fontPaths.containsKey("Calibri")) {
            // A missing default Western font or either named font is replaced by the sans font, in
            // the attribute's style and size.
            enFont = SheetUtils.getFont(FontDefaults.sansFontName, attr.enfont.getStyle(), attr.size);
        } else {
            enFont = attr.enfont;
        }
        Font asianFont = attr.asiafont;
        // The Asian slot reuses the Western font when the Western font file is known, or when it
        // is not known but a known compatible font name exists. Otherwise attr.asiafont stays.
        if (!FontFileParseKit.fontPaths.containsKey(attr.enname)) {
            String compatibleFontName = FontUtil.getCompatibleFontName(attr.enname);
            if (!TextUtils.isEmpty(compatibleFontName) && FontFileParseKit.fontPaths.containsKey(compatibleFontName)) {
                asianFont = enFont;
            }
        } else {
            asianFont = enFont;
        }
        EIOCmpstFont font = emo.ss.plugins.editor.font.FontCache.getCachedCmpstFont(enFont, asianFont, attr.complexfont, systemFont, tempFont, tempFont2);
        return zoom != 1.0f ? emo.ss.plugins.editor.font.FontCache.scaleCmpstFont(font, zoom) : font;
    }

    private static int findCachedHeight(long key) {
        // Scans the first cacheSize entries in a straight line and bumps the hit count of a match,
        // so putCachedHeight keeps it longer. Returns -1 on a miss. Before any put, cacheSize is 0
        // and the unallocated cacheKeys is never read.
        for (int i = 0; i < cacheSize; i++) {
            if (key == cacheKeys[i]) {
                int[] iArr = cacheHits;
                iArr[i] = iArr[i] + 1;
                return cacheHeights[i];
            }
        }
        return -1;
    }

    public static int getAttrHeight(DCellAttr dca) {
        // Returns the font height of an attribute plus its border height, or 0 for null. The cache
        // holds the height without borders, so attributes with the same fonts but different
        // borders share one entry.
        int ch;
        if (dca == null) {
            return 0;
        }
        // The key takes the Asian font's hash code in the high 32 bits and the Western font's in
        // the low 32. The mask stops a negative low hash from filling the high bits. Example:
        // hashes 1 and -1 give 0x00000001FFFFFFFF. Other attribute fields do not enter the key.
        long key = (((long) dca.asiafont.hashCode()) << 32) | (((long) dca.enfont.hashCode()) & 0xFFFFFFFFL);
        int th = findCachedHeight(key);
        if (th >= 0) {
            ch = th;
        } else {
            EIOCmpstFont fn = (EIOCmpstFont) createFont(dca, 1.0f);
            SSCmpstFontMetrics fm = emo.ss.plugins.editor.font.FontCache.getCmpstMetrics(fn);
            CharAttrs ea = dca.toFontAttrAll(new CharAttrs());
            // The height is the larger of the Western and Asian metrics. getSpecialHeight is used
            // for a font whose mark is a known font code, and getHeight otherwise.
            ch = (int) Math.max(FontFileParseKit.isKnownFontCode(fn.normalFont.mark) ? fm.normalMetrics.getSpecialHeight(ea)
                            : fm.normalMetrics.getHeight(ea),
                    FontFileParseKit.isKnownFontCode(fn.asianFont.mark) ? fm.asianMetrics.getSpecialHeight(ea)
                            : fm.asianMetrics.getHeight(ea));
            putCachedHeight(key, ch);
        }
        return ch + getBorderHeight(dca);
    }

    private static int getBorderTypeIndex(float t) {
        // Converts a line width to a table column through quarter units, (int)(4 × t). Example:
        // 0.5 gives 2, which maps to 1. 2.25 gives 9, which maps to 5. 6 gives 24, which maps to
        // 8. Every other width maps to column 0.
        switch ((int) (4.0f * t)) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 6:
                return 4;
            case 9:
                return 5;
            case 12:
                return 6;
            case 18:
                return 7;
            case 24:
                return 8;
            default:
                return 0;
        }
    }

    private static BasicRange findMergeRange(Vector<BasicRange> v, int sr, int er, int sc, int ec, int r, int c) {
        // Returns the range in v that contains cell (r, c), searching from the end, or null.
        // Ranges that do not intersect the window rows sr..er by columns sc..ec are removed from v
        // itself, which is why every caller passes a clone. Removing by index while walking
        // backwards keeps the remaining indices valid. The search stops at the first match, so
        // ranges before it are not pruned in that call.
        if (v == null) {
            return null;
        }
        for (int j = v.size() - 1; j >= 0; j--) {
            BasicRange tr = v.get(j);
            int msr = tr.getStartRow();
            int mer = tr.getEndRow();
            int msc = tr.getStartColumn();
            int mec = tr.getEndColumn();
            // Example: with a window of rows 5..9, a range over rows 1..3 lies entirely above it
            // and is removed.
            if (msr > er || mer < sr || msc > ec || mec < sc) {
                v.remove(j);
            } else if (msr <= r && mer >= r && msc <= c && mec >= c) {
                return tr;
            }
        }
        return null;
    }
}
