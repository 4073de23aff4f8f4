/*
 * Fills worksheet cells from source cells along one direction on one or more selected sheets: down
 * or up when vertical, right or left otherwise, with reverse meaning the source sits at the high
 * end. Subclasses write the cells themselves through fillSingle and fillGroup. execute is the
 * entry point: it reads the FillState built by the constructor and picks one of three paths,
 * fillSheets for a single range, or fillCellsWithCount or fillCellRanges otherwise. Each path
 * checks the sheets (merged areas, protection, links, conflicting references, memory) before it
 * writes any cell. Ranges travel as records {line, start, end, columns, rows}, where a columns
 * value of -1 marks a line absorbed by a merged area, and as rectangles {col, row, endCol,
 * endRow}. Much of the state is static (options, merge flags, spans, undoEdit), so two fills must
 * not overlap; the fill steps that return boolean use true to mean stop.
 */
package emo.ss.model.edit;

import app.editor.ShapeObject;
import app.formula.parser.CopyRange2;
import app.sheet.autofilter.CellValidator;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.pastelink.LinkShifter;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

public abstract class FillOperation {
    protected SpreadsheetBook book;
    /**
     * The sheet being worked on. selectSheet sets it for each sheet in turn, so the helpers that
     * read it act on whichever sheet was selected last. loadCell falls back to the book's current
     * sheet when it is null.
     */
    protected Worksheet sheet;
    /**
     * currentCell, attrIndex and cellValue are set together by loadCell; setCurrentCell writes
     * currentCell back, and collectCells also overwrites cellValue.
     */
    protected CellModel currentCell;
    protected int attrIndex = -1;
    protected Object cellValue;
    /**
     * Built only by the two-argument constructor. It is null after reset, or when FillState.create
     * returns null, and then execute does nothing and returns 0.
     */
    protected FillState fillState;
    /**
     * Bit flags read across the fill. Bit 1 runs phase 0 and turns off the hard
     * conflicting-reference stop in checkNonFillable, bit 4 runs phase 2, bit 8 copies shapes, and
     * bit 0x10 runs phase 4 and skips the link prompt. checkPasteBlocked sets the sign bit after
     * disconnecting links, so later ranges skip that prompt too. getFillStart sets the value and
     * execute zeroes it.
     */
    protected static int options;
    /**
     * vertical means the fill moves along rows, so lines are columns. reverse puts the source at
     * the end of each line. flagged is cleared for each sheet in fillSheets and ORed into the
     * choice between per-record and single-rectangle fill ranges.
     */
    protected boolean vertical, flagged, reverse;
    /**
     * atMergeOrigin and mergeEdgeFlags are side outputs of getMergeRange, so callers must read
     * them straight after the call, before another lookup overwrites them.
     */
    protected static boolean atMergeOrigin, rangeLocked;
    /**
     * spanColumns and spanRows are written by getStepSize and read by mergeCells, so mergeCells
     * uses the size of the last record whose step was measured.
     */
    protected static int mergeEdgeFlags, spanColumns, spanRows;
    /**
     * Set by getShapes to the top-left of the source block. moveShapes measures each copy's row
     * and column offset from this point.
     */
    protected int anchorRow, anchorCol;
    /**
     * intersectsMerge tells whether the current sheet's target meets a merged area. Each path
     * saves it per sheet in a lockState array, because checking the next sheet overwrites it.
     */
    protected static boolean hasSpan, intersectsMerge;
    /**
     * The compound undo edit that execute opens unless noUndo is set. fillSheets, moveShapes and
     * mergeCells append to it only while it is non-null, and execute sets it back to null after
     * the fill.
     */
    protected static ECompoundEdit undoEdit;
    /**
     * True when the user answered 0 to the hidden rows or columns prompt in execute, or when
     * redoFill's flags[1] is non-zero.
     */
    boolean needsConfirm;
    protected static boolean noUndo;
    protected static boolean running;
    protected boolean trackChanges;
    /**
     * sheetIndex is the id of the selected sheet and goes into change records. selectionCount is
     * the number of records handed to the latest fillCells.
     */
    protected int sheetIndex, selectionCount;
    protected String bookName;
    /**
     * One list of target rectangles per sheet in fillState.sheetIndexes order. applyPhase
     * validates it, recalcSheets recalculates it, and execute copies it into the recalculation
     * undo edit.
     */
    protected int[][][] results;
    /**
     * Auto fill of one zone: single is true when the source is one cell (or block) copied as it
     * is, endData the last position along the fill that holds source data (SingleAutoEdit keeps
     * both to refill on redo).
     */
    protected boolean single;
    protected int endData;

    /**
     * Leaves fillState null, so execute returns 0 at once; redoFill is the route that works
     * without a state.
     */
    protected FillOperation(SpreadsheetBook book) {
        this.book = book;
    }

    protected FillOperation(SpreadsheetBook book, boolean vertical) {
        this.book = book;
        // vertical is recorded on both this object and the state only when a state was created.
        fillState =  FillState.create(book, true, true);
        if (fillState != null) {
            this.vertical = vertical;
            fillState.setVertical(vertical);
        }
    }

    protected static void updateProtection(DoorsWorkbook doorsWB) {
        rangeLocked = SheetOptions.isDoorsUnitSet(doorsWB);
    }

    /**
     * Finds the merged area containing the cell. mergeEdgeFlags gets 2 if the cell is below the
     * first row, 1 if right of the first column, 4 if left of the last column and 8 if above the last row.
     */
    protected static BasicRange getMergeRange(Worksheet s, int row, int col) {
        // With no merge list the method returns null without touching atMergeOrigin or
        // mergeEdgeFlags, so those keep the values from an earlier call.
        Vector<BasicRange> rv = s.getMergeVector();
        if (rv == null)
            return null;
        // First tests the cell's own attribute. A cell on row 0 then tries its column attribute,
        // and one on column 0 its row attribute. Each test scans the merge list from its end and
        // returns the first range that contains the cell.
        DCellAttr a = s.getCellAttr(row, col);
        if (a != null && a.isMerge) {
            atMergeOrigin = false;
            int i = rv.size();
            while (--i >= 0) {
                BasicRange r = rv.get(i);
                int dx = col - r.getStartColumn();
                if (dx >= 0) {
                    int dy = row - r.getStartRow();
                    if (dy >= 0) {
                        int dex = col - r.getEndColumn();
                        if (dex <= 0) {
                            int dey = row - r.getEndRow();
                            if (dey <= 0) {
                                atMergeOrigin = dy == 0 && dx == 0;
                                // Example: for a merge over rows 2..4 and columns 1..3, cell (3,1)
                                // gives dx 0, dy 1, dex -2 and dey -1, so the flags are 2+4+8 =
                                // 14. The origin (2,1) gives 4+8 = 12, with atMergeOrigin true.
                                int c = (atMergeOrigin ? 0 : (dy > 0 ? 2 : 0) + (dx > 0 ? 1 : 0))
                                         + (dex < 0 ? 4 : 0);
                                mergeEdgeFlags = dey < 0 ?
                                                 c + 8 : c + 0;
                                return r;
                            }
                        }
                    }
                }
            }
        }
        if (row == 0) {
            a = s.getColAttribute(col);
            if (a != null && a.isMerge) {
                atMergeOrigin = false;
                int i = rv.size();
                while (--i >= 0) {
                    BasicRange r = rv.get(i);
                    int dx = col - r.getStartColumn();
                    if (dx >= 0) {
                        int dy = row - r.getStartRow();
                        if (dy >= 0) {
                            int dex = col - r.getEndColumn();
                            if (dex <= 0) {
                                int dey = row - r.getEndRow();
                                if (dey <= 0) {
                                    atMergeOrigin = dy == 0 && dx == 0;
                                    int c = (atMergeOrigin ? 0 : (dy > 0 ? 2 : 0) + (dx > 0 ? 1 : 0))
                                             + (dex < 0 ? 4 : 0);
                                    mergeEdgeFlags = dey < 0 ?
                                                     c + 8 : c + 0;
                                    return r;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (col == 0) {
            a = s.getRowAttribute(row);
            if (a != null && a.isMerge) {
                atMergeOrigin = false;
                int i = rv.size();
                while (--i >= 0) {
                    BasicRange r = rv.get(i);
                    int dx = col - r.getStartColumn();
                    if (dx >= 0) {
                        int dy = row - r.getStartRow();
                        if (dy >= 0) {
                            int dex = col - r.getEndColumn();
                            if (dex <= 0) {
                                int dey = row - r.getEndRow();
                                if (dey <= 0) {
                                    atMergeOrigin = dy == 0 && dx == 0;
                                    mergeEdgeFlags = (atMergeOrigin ?
                                                      0 :
                                                      (dy > 0 ? 2 : 0) + (dx > 0 ? 1 : 0)) +
                                                     (dex < 0 ?
                                                      4 :
                                                      0) + (dey < 0 ?
                                                            8 :
                                                            0);
                                    return r;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns "" if the block holds no merged cell, the merged range if the block is exactly one
     * merged area, or null otherwise.
     */
    protected static Object findFillBlock(Worksheet s, int sx, int sy, int eo, int d) {
        // sx and sy are the block's first column and row; eo is its column count and d its row
        // count. When the top-left cell is not merged, every cell of the block is looked up, and
        // any merged one makes the result null.
        BasicRange m;
        m = getMergeRange(s, sy, sx);
        if (m == null) {
            for (int yy = sy; yy < d + sy; ++yy) {
                for (int xx = sx; xx < eo + sx; ++xx) {
                    if (getMergeRange(s, yy, xx) != null)
                        return null;
                }
            }
            return "";
        }
        // Example: merge rows 2..4, columns 1..3, with sx 1, sy 2, eo 3, d 3. Then 1+3 equals end
        // column 3 plus 1 and 2+3 equals end row 4 plus 1, so the merge is returned; a 2 by 2
        // block from the origin returns null.
        if (atMergeOrigin && eo + sx == m.getEndColumn() + 1 &&
            d + sy == m.getEndRow() + 1)
            return m;
        else
            return null;
    }

    /**
     * Sums the lengths of records i..e inclusive, each being end minus start plus 1. Example:
     * {line,3,5} and {line,7,7} give 3 + 1 = 4.
     */
    static int countCells(int[][] a, int i, int e) {
        int n = 0;
        for (; i <= e; i++) {
            int[] r = a[i];
            n = n + (r[2] - r[1] + 1);
        }
        return n;
    }

    /**
     * Largest span along the fill among live records: columns (index 3) for a horizontal fill,
     * rows (index 4) for a vertical one. Records with columns at or below 0 are skipped. It is
     * never below 1.
     */
    private int maxSpan(int[][] a) {
        int bestSpan = 1;
        int i = a.length;
        while (--i >= 0) {
            int[] r = a[i];
            int s = r[3];
            if (s > 0) {
                if (vertical) s = r[4];
                if (bestSpan < s) bestSpan = s;
            }
        }
        return bestSpan;
    }

    /**
     * Inclusive overlap test on both axes. Example: columns 0..2 on row 0 meets a merge over
     * columns 2..3 and rows 0..1, because they share column 2.
     */
    static boolean rangeHitsMerge(Worksheet s, int sc, int sr, int ec, int er) {
        Vector<BasicRange> rv = s.getMergeVector();
        if (rv != null) {
            int i = rv.size();
            while (--i >= 0) {
                BasicRange r = rv.get(i);
                if (sc <= r.getEndColumn() && ec >= r.getStartColumn() &&
                    sr <= r.getEndRow() && er >= r.getStartRow())
                    return true;
            }
        }
        return false;
    }

    /**
     * Turns each record into a rectangle and stops on the first protected one, scanning from the
     * last record. The link check can instead disconnect and update paste links and go on.
     */
    private static boolean checkPasteBlocked(Worksheet s, int[][] a, boolean vertical, boolean compare) {
        int i = a.length;
        while (--i >= 0) {
            int[] r = a[i];
            int sc = r[0];
            int sr = r[1];
            int ss = r[3];
            int ec = r[2];
            int row;
            int h;
            // Vertical records are rectangles {col, row, endCol, endRow}. Example: {2,5,4,9} gives
            // rows 5..9 (h = 9-4 = 5) and columns 2..4 (width 4-1 = 3). Records with no span
            // (index 3 at or below 0) are skipped when not vertical.
            if (vertical) {
                row = sr;
                h = ss - (sr - 1);
                ss = ec - (sc - 1);
            } else if (ss > 0) {
                int span = ec - sr + 1;
                if (compare) {
                    row = sr;
                    h = span;
                } else {
                    h = r[4];
                    row = sc;
                    sc = sr;
                    ss = span;
                }
            } else {
                continue;
            }
            if (s.isProtected(row, sc, row + h - 1, sc + ss - 1, false)) {
                AwManager.showErrorKey("w11392");
                return true;
            }
            int ops = options;
            // Runs only while bit 0x10 and the sign bit are both clear. A non-zero answer to the
            // prompt stops the fill. Otherwise the sign bit is set, so later ranges in this call
            // and later calls before the reset skip the prompt.
            if ((ops & 0x10) == 0 && ops >= 0 && LinkShifter.hasLinkAddressIn(s, row, sc, h, ss)) {
                if (AwManager.showErrorKey("w20430") != 0) return true;
                options |= Integer.MIN_VALUE;
                PasteLinkHelper.disconnectAddresses(s, row, sc);
                PasteLinkHelper.updateLinkRange(s.getBook(), s, row, sc, h, ss, false);
            }
        }
        return false;
    }

    /**
     * Adds up the cells of every four-element rectangle across all sheets. Rows are index 2 minus
     * index 0 plus 1, and columns index 3 minus index 1 plus 1, for example {0,0,9,4} gives 10 x 5
     * = 50. The total is then tested first against available memory and then against the row
     * limit.
     */
    protected static boolean exceedsCellLimit(int[][][] arr) {
        int total = 0;
        for (int k = arr.length; --k >= 0;) {
            int[][] ranges = arr[k];
            if (ranges != null)
                for (int i = ranges.length; --i >= 0;) {
                    int[] rect = ranges[i];
                    if (rect != null && rect.length == 4) {
                        int cells = (rect[2] - rect[0] + 1) *
                                    (rect[3] - rect[1] + 1);
                        if (cells > 0)
                            total = total + cells;
                    }
                }
        }
        if (!SheetUtils.hasEnoughMemoryBytes((long)total, true))
            return true;
        return SheetUtils.isRowLimitExceeded((long)total, true);
    }

    public static boolean checkFill(String wb, Worksheet sheet, int[][] ranges, boolean isFill, boolean validate) {
        // resolveRule 0 keeps the message shown when a fill range meets a multiple-calculation
        // range.
        return checkFillConflict(wb, sheet, ranges, isFill, validate, 0);
    }

    public static boolean checkFillConflict(String wb, Worksheet sheet, int[][] ranges, boolean flag, boolean sFill,
                                            int resolveRule) {
        // Runs three checks in order and stops at the first hit: protection and links, conflicting
        // references, then overlap with the multiple-calculation ranges of this sheet. An empty
        // list passes.
        int count = ranges.length;
        if (count <= 0)
            return false;
        if (checkPasteBlocked(sheet, ranges, flag, sFill))
            return true;
        if (checkNonFillable(sheet, ranges, flag, sFill))
            return true;
        CopyRange2[] cranges = MultiCalculationSupport.getAllRanges(wb, sheet.getID());
        if (cranges != null) {
            int cLen = cranges.length;
            if (cLen > 0) {
                for (int n = 0; n < cLen; ++n) {
                    CopyRange2 cr = cranges[n];
                    if (cr != null) {
                        int startRow = cr.getStartRow();
                        int endRow = cr.getEndRow();
                        int startCol = cr.getStartColumn();
                        int endCol = cr.getEndColumn();
                        // For type 1 ranges the first row and first column are left out of the
                        // test, since the start row and column are moved on by one.
                        if (cranges[n].getType() == 1) {
                            startRow = startRow + 1;
                            startCol = startCol + 1;
                        }
                        for (int i = 0; i < count; ++i) {
                            int[] ir = ranges[i];
                            int rowStart = ir[0];
                            int colStart = ir[1];
                            int rowEnd = ir[3];
                            int ec = ir[2];
                            int colEnd;
                            // The record is mapped to a row and column extent by layout. flag true
                            // reads a rectangle {col, row, endCol, endRow}. Otherwise records
                            // without a span (index 3 at or below 0) are skipped, and the other
                            // two layouts place the span fields on different axes.
                            if (!flag) {
                                if (rowEnd <= 0)
                                    continue;
                                if (!sFill) {
                                    int end = ir[4] + rowStart - 1;
                                    colEnd = rowEnd;
                                    rowEnd = end;
                                } else {
                                    colEnd = rowEnd + rowStart - 1;
                                    rowEnd = ec;
                                    int tmp = colStart;
                                    colStart = rowStart;
                                    rowStart = tmp;
                                }
                            } else {
                                colEnd = ec;
                                int tmp = colStart;
                                colStart = rowStart;
                                rowStart = tmp;
                            }
                            if (rowEnd >= startRow && rowStart <= endRow && colEnd >= startCol && colStart <= endCol) {
                                // Bit 8 of resolveRule suppresses the message but still reports
                                // the conflict.
                                if ((resolveRule & 8) == 0)
                                    AwManager.showErrorKey("w10329");
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    static void applyRanges(int[][] r, boolean initial) {
        FillHelper.applyRanges(r, initial);
    }

    /**
     * The caller passes its flag as sFill and its sFill as vFill. With sFill true the record is
     * read as a rectangle and its first two values are swapped into row-first order for RangeOps.
     */
    private static boolean checkNonFillable(Worksheet sheet, int[][] ra, boolean sFill, boolean vFill) {
        for (int i = ra.length; --i >= 0;) {
            int[] re = ra[i];
            int sc = re[0];
            int sr = re[1];
            int ec = re[3];
            int er = re[2];
            if (!sFill) {
                if (ec <= 0)
                    continue;
                if (vFill) {
                    int end = ec + sc - 1;
                    int tmp = sr;
                    sr = sc;
                    sc = tmp;
                    ec = er;
                    er = end;
                } else {
                    er = er + sr - 1;
                    ec = re[4] + sc - 1;
                }
            } else {
                int tmp = sr;
                sr = sc;
                sc = tmp;
            }
            // Only when bit 1 of options is clear is a conflicting reference a hard stop here;
            // with the bit set, phase 0 of applyPhase asks the user instead.
            if ((options & 1) == 0 && RangeOps.hasConflictingRef(sheet, sc, sr, ec, er)) {
                AwManager.showErrorKey("w10505");
                return true;
            }
        }
        return false;
    }

    static void prepareSheet(Worksheet sheet, boolean verticalFill, boolean pageFill) {
        FillHelper.prepare(sheet, verticalFill, pageFill);
    }

    /**
     * Snaps the position to the origin of any merge that covers it, stores opts as the static
     * options, and checks the single cell. It returns {row, col}, or null when the checks refuse
     * the fill.
     */
    public static int[] getFillStart(Worksheet sheet, int row, int col, int opts) {
        BasicRange m = getMergeRange(sheet, row, col);
        if (m != null) {
            row = m.getStartRow();
            col = m.getStartColumn();
        }
        options = opts;
        return checkFill(sheet.getBook().getBookName(), sheet, new int[][] { { col, row, col, row } }, true,
                         false) ? null : new int[] { row, col };
    }

    private boolean isHiddenInRange(Worksheet ws, int start, int end, boolean isVertical) {
        if (isVertical) {
            for (int r = start; r <= end; ++r) {
                if (ws.isRowHide(r))
                    return true;
            }
        } else {
            for (int c = start; c <= end; ++c) {
                if (ws.isColumnHide(c))
                    return true;
            }
        }
        return false;
    }

    /**
     * Integral values become long objects and the rest double objects. Example: 3.0 becomes long 3
     * and 2.5 stays double. NaN and values beyond long range fail the round-trip compare and stay
     * double.
     */
    protected static Object toCellNumber(double d) {
        Object o;
        long l = (long)d;
        if (d == (double)l)
            o = ColorUtil.toLongObject(l); else
            o = ColorUtil.toDoubleObject(d);
        return o;
    }

    protected static void recalcSheets(String name, int[] shIndex, int[][][] ranges) {
        // The workbook is looked up by name and nothing happens if it is gone. Rectangles are
        // passed row-first, and sheets with no ranges get neither recalculation nor the event.
        DoorsWorkbook doorsWB = DoorsRegistry.findBook(name);
        if (doorsWB == null)
            return;
        SpreadsheetBook b = doorsWB.getDocumentInfo();
        for (int i = shIndex.length; --i >= 0;) {
            int shi = shIndex[i];
            int[][] r = ranges[i];
            if (r == null)
                continue;
            for (int k = r.length; --k >= 0;) {
                int[] ra = r[k];
                if (ra != null)
                    Recalculator.onRangeChanged(DoorsRegistry.findBook(name).getDocumentInfo(), DoorsRegistry.findBook(name).
                            getDocumentInfo().getSheet(shi), ra[1], ra[0], ra[3], ra[2]);
            }
            b.getSheet(shi).fireEvents(16777220L);
        }
    }

    private void moveShapes(ShapeObject[] shapes, int fixed, int start, int end, int step, int shi) {
        // When reversed, start moves by the remainder so the last copy ends exactly at end.
        // Example: start 3, end 10, step 3 gives remainder 8 % 3 = 2, so copies start at 5 and 8,
        // covering 5..7 and 8..10. The loop places only whole copies of step positions.
        if (step > 1 && reverse)
            start += (end - start + 1) % step;
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv == null)
            return;
        for (; end - start + 1 >= step; start += step) {
            int x;
            int y;
            if (vertical) {
                y = start;
                x = fixed;
            }
            else {
                y = fixed;
                x = start;
            }
            Worksheet sheet = book.getSheet(shi);
            for(int k = 0; k < shapes.length; k++) {
                // Each shape is copied to a new attribute id and saved. The shape model then moves
                // the copy by its offset from anchorRow and anchorCol, and the returned edit joins
                // undoEdit when one is open.
                int newId = AttrUtil.copyAttribute(sheet.getAuxSheet(),
                        49, shapes[k].getColumnNumber(),
                        sheet.getAuxSheet(),
                        49, -1, 0);
                shapes[k].justSave(sheet.getParent().getMainSave(), sheet.getAuxSheet(), 49,
                        newId, false, 0);
                UndoEdit2 moveEdit = (UndoEdit2) sheet.getShapeModel()
                        .call(17, new int[]{newId, y - anchorRow, x - anchorCol, 1});
                if (undoEdit != null) undoEdit.addEdit(moveEdit);
                ((SSShapeObjectManager)sheet.getShapeModel()).updateObjectBounds(newId, y - anchorRow, x - anchorCol, false);
            }
        }
        ((SSShapeObjectManager) sv.getMediator().getModel()).setSelectedObjects(null);
        ((GraphicsEditView) sv.getMediator().getView()).setChanged(true);
    }

    protected static boolean warnAndAbort() {
        AwManager.showErrorKey("w10324");
        return true;
    }

    static void fillValues(int[][] decomposed, int symbol, int fixed, int opts) {
        FillHelper.fillValues(decomposed, symbol, fixed, opts);
    }

    static void fillSpan(int opts, int o, int e, int p1, int px) {
        FillHelper.fillSpan(opts, o, e, p1 - e + 1, px);
    }

    static void resetFill() {
        FillHelper.prepare(null, false, false);
    }

    /**
     * Single-range path. The first loop only checks and records, so a refusal on any sheet leaves
     * every sheet untouched. The second loop writes the cells. lineStart..lineEnd are the lines
     * and fillStart..fillEnd the positions along the fill. Returns true when stopped.
     */
    protected boolean fillSheets(SpreadsheetBook book, int[] shList, int lineStart, int lineEnd, int fillStart, int fillEnd) {
        int len = shList.length;
        int[][][] checkedRanges = new int[len][][];
        boolean[] lockState = new boolean[len];
        int[] rangeBuffer = new int[] { lineStart, fillStart, lineEnd, fillEnd };
        // Stores the target as a rectangle {col, row, endCol, endRow}; for a horizontal fill the
        // line coordinates are rows, so the pairs are swapped.
        fillState.ranges[0] = !vertical ? new int[] { fillStart, lineStart, fillEnd, lineEnd } : rangeBuffer;
        for (int i = 0; i < len; ++i) {
            flagged = false;
            selectSheet(book, shList[i]);
            lockState[i] = intersectsMerge = intersectsMergeArea(lineStart, lineEnd, fillStart, fillEnd);
            onRangeStart(len, i);
            int[][] checked = buildChecked(sheet, lineStart, lineEnd, fillStart, fillEnd);
            checkedRanges[i] = checked;
            // A null list means the merged areas cannot be filled this way, so a warning is shown
            // and the fill stops. An empty list ends the fill with nothing written.
            if (checked == null) {
                warnAndAbort();
                return true;
            } else if (checked.length == 0) {
                return false;
            }
            if (confirmFill()) {
                return true;
            }
            ECompoundEdit edit = undoEdit;
            // The target content is captured for undo here, before any cell of this sheet changes.
            if (edit != null) {
                if (vertical) {
                    edit.addEdit(new UndoEdit.RangeContentEdit(book.getSheet(shList[i]), fillStart, lineStart, fillStart +
                                     Math.max(fillEnd, checked[0][2]), lineEnd, 0));
                } else {
                    edit.addEdit(new UndoEdit.RangeContentEdit(book.getSheet(shList[i]), lineStart, fillStart, lineEnd, fillStart +
                                     Math.max(fillEnd, checked[0][2]), 0));
                }
            }
            running = false;
            results[i] = makeFillRanges(checked, lineStart, fillStart, lineEnd, fillEnd, flagged | intersectsMerge);
        }
        // Phase checks run over all sheets' results together, before the second loop writes
        // anything.
        if (applyPhase(-1, book, shList, results)) {
            return true;
        }
        for (int i = 0; i < len; ++i) {
            int[][] arr = checkedRanges[i];
            if (arr.length >= 1) {
                selectSheet(book, shList[i]);
                intersectsMerge = lockState[i];
                prepareSheet(sheet, vertical, reverse);
                // When the first line spans fewer than three positions its records go to
                // applyRanges; otherwise the state's rectangle is used.
                if (arr[0][2] - arr[0][1] < 2) {
                    applyRanges(arr, false);
                } else {
                    applyRangesOrDefault(null);
                }
                if (!intersectsMerge) {
                    int[][] current = fillState.ranges;
                    onRangeApplied(shList[i], current[0][1], current[0][0], current[0][3],
                        current[0][2], arr);
                }
                onFillRow(i, lineStart, lineEnd, fillStart, fillEnd);
                fillCells(arr, intersectsMerge, shList[i]);
                // Shapes are copied only with option bit 8. Under merges the copy step is the
                // widest merged span, so shapes repeat at the block size.
                if ((options & 8) > 0) {
                    fillShapes(lineStart, lineEnd, fillStart, fillEnd,
                        intersectsMerge ? maxSpan(arr) : 1, shList[i]);
                }
            }
        }
        return false;
    }

    /**
     * Returns one of two direction labels for DirectionalFill, chosen by vertical, and a general
     * label for other subclasses; execute records it with the undo edit.
     */
    protected String getFillLabel() {
        if (this instanceof DirectionalFill) {
            if (vertical)
                return "\u5411\u4e0a\u586b\u5145";
            return "\u5411\u5de6\u586b\u5145";
        }
        return "\u586b\u5145";
    }

    /**
     * Walks the records from the end and gathers each run of consecutive records sharing a line.
     * Example: lines [5,5,6] give fillGroup(2,2) and then fillGroup(0,1). A run is filled only
     * when its first record is live (index 3 above 0), and a live record right after a marked one
     * is skipped.
     */
    protected void processRowGroups(int[][] results, int fillCount) {
        while (true) {
            if (--fillCount < 0)
                return;
            int s;
            int[] r = results[fillCount];
            if (r[3] < 0)
                continue;
            int sc = r[0];
            for (s = fillCount; --s >= 0 && sc == results[s][0];) ;
            int end = fillCount;
            // continue before the first range of this group
            fillCount = ++s;
            if (results[s][3] > 0) {
                fillGroup(results, s, end);
            }
        }
    }

    /**
     * Handles records from last to first and skips those marked by clearDuplicates. Only
     * SeriesFill with at most 256 records runs the repeated-value scan.
     */
    protected void fillCells(int[][] r, boolean initial, int shi) {
        int j = r.length;
        selectionCount = j;
        boolean shouldRefill = this instanceof SeriesFill && j <= 256;
        while (true) {
            if (--j < 0)
                return;
            int[] rn = r[j];
            // Compares the value at the record's start with the value at the same start on earlier
            // lines, from line index rn[0]-1 down to 1, and sets hasRepeatedValue on the first
            // identical object.
            if (shouldRefill) {
                int i2;
                Object originalValue = sheet.getCellValue(!vertical ? rn[0] : rn[1],
                                                          !vertical ? rn[1] : rn[0]);
                for (i2 = rn[0]; --i2 > 0;) {
                    Object value2 = sheet.getCellValue(!vertical ? i2 : rn[1],
                                                       !vertical ? rn[1] : i2);
                    if (value2 != originalValue)
                        continue;
                    ((SeriesFill) this).hasRepeatedValue = true;
                    break;
                }
            }
            if (rn[3] > 0) {
                fillSingle(rn, initial, shi);
            }
        }
    }

    /**
     * Drops step source positions: from the start for a forward fill, from the end for a reversed
     * one. Example: vertical (2,1,2,10) with step 1 gives {2,2,2,10} forward and {2,1,2,9}
     * reversed. Returns null when nothing is left. A horizontal result is swapped so it is always
     * {col, row, endCol, endRow}.
     */
    protected int[] buildRange(int sc, int sr, int ec, int er, int step) {
        if (reverse)
            er -= step; else
            sr += step;
        if (er < sr || ec < sc)
            return null;
        if (!vertical) {
            int tmp = sr;
            sr = sc;
            sc = tmp;
            tmp = er;
            er = ec;
            ec = tmp;
        }
        return new int[] { sc, sr, ec, er };
    }

    /**
     * Builds the cell that gets value, keeping current's attribute index, or passing -2 when there
     * is none. When lookupRef has type 2822400, its extended attributes 32716 and 32709 are
     * carried over according to current's type.
     */
    protected CellModel makeCell(CellModel current, Object value, CellModel lookupRef) {
        int attrIdx;
        CellModel c;
        if (current == null) {
            // With no current cell a new one is made. Only one of the two attributes is copied:
            // 32716 when flagged on lookupRef, otherwise 32709.
            if (lookupRef != null && ((DoorsAttribute) lookupRef).getDoorsObjectType() == 2822400) {
                c = CellFactory.createCell(value, -2);
                if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32716)))
                    c = c.setExtAttrValue(32716, lookupRef.getExtAttrValue(32716));
                else if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32709)))
                    c = c.setExtAttrValue(32709, lookupRef.getExtAttrValue(32709));
                return c;
            }
            return CellFactory.createCell(value, -2);
        }
        attrIdx = current.getAttrIndex();
        DoorsAttribute di = (DoorsAttribute) current;
        if (di.getDoorsObjectType() == 2818048) {
            if (lookupRef != null && ((DoorsAttribute) lookupRef).getDoorsObjectType() == 2822400) {
                if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32716)))
                    current = current.setExtAttrValue(32716, lookupRef.getExtAttrValue(32716));
                else if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32709)))
                    current = current.setExtAttrValue(32709, lookupRef.getExtAttrValue(32709));
            }
            return current.setCell(value, attrIdx != -1 ? attrIdx : -2);
        }
        // For this type the cell is cloned, and each of the two attributes is made to match
        // lookupRef's flagged state: replaced, added or deleted. Without a matching lookupRef both
        // are removed.
        if (di.getDoorsObjectType() == 2822400) {
            c = current.cloneOthers(sheet, sheet, true);
            if (lookupRef != null && ((DoorsAttribute) lookupRef).getDoorsObjectType() == 2822400) {
                if (SheetUtils.checkFlag(c.getExtAttrValue(32716))) {
                    if (!SheetUtils.checkFlag(lookupRef.getExtAttrValue(32716)))
                        c = c.delExtAttrValue(32716);
                    else c = c.setExtAttrValue(32716, lookupRef.getExtAttrValue(32716));
                }
                else if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32716)))
                    c = c.setExtAttrValue(32716, lookupRef.getExtAttrValue(32716));
                if (SheetUtils.checkFlag(c.getExtAttrValue(32709))) {
                    if (!SheetUtils.checkFlag(lookupRef.getExtAttrValue(32709)))
                        c = c.delExtAttrValue(32709);
                    else c = c.setExtAttrValue(32709, lookupRef.getExtAttrValue(32709));
                }
                else if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32709)))
                    c = c.setExtAttrValue(32709, lookupRef.getExtAttrValue(32709));
            }
            else {
                if (SheetUtils.checkFlag(c.getExtAttrValue(32716)))
                    c = c.delExtAttrValue(32716);
                if (SheetUtils.checkFlag(c.getExtAttrValue(32709)))
                    c = c.delExtAttrValue(32709);
            }

            // While change tracking is on, attribute 32715 is also removed from the copy.
            if (trackChanges && SheetUtils.checkFlag(c.getExtAttrValue(32715)))
                c = c.delExtAttrValue(32715);

            return c.setCell(value, attrIdx != -1 ? attrIdx : -2);
        } else {
            if (lookupRef != null && ((DoorsAttribute) lookupRef).getDoorsObjectType() == 2822400) {
                if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32716)))
                    current = current.setExtAttrValue(32716, lookupRef.getExtAttrValue(32716));
                else if (SheetUtils.checkFlag(lookupRef.getExtAttrValue(32709)))
                    current = current.setExtAttrValue(32709, lookupRef.getExtAttrValue(32709));
            }
            return current.setCell(value, attrIdx != -1 ? attrIdx : -2);
        }
    }

    protected String getSuffix() {
        return null; }

    /**
     * Reads every line of the fill state until loadLine returns a negative count, turning each
     * segment into {line, start, end, 1, 1}. Single-position segments are dropped unless flag is
     * true.
     */
    protected int[][] collectRanges(boolean flag) {
        int[][] arr = new int[10][];
        int index = 0;
        int count = 0;
        int rowCount;
        FillState f = fillState;
        while ((rowCount = f.loadLine(index)) >= 0) {
            for (int i = 0; i < rowCount; ++i) {
                int sc = f.starts[i];
                int ec = f.ends[i];
                if (sc != ec || flag) {
                    int[] range = new int[] { f.line, sc, ec, 1, 1 };
                    // Growth: the buffer doubles up to 32768 records, jumps to 65536 above that,
                    // and adds 64 once 65536 is reached. Examples: 10 becomes 20, 40000 becomes
                    // 65536, and 70000 becomes 70064. The array is trimmed to the exact count
                    // afterwards.
                    if (count == arr.length) {
                        int alen;
                        alen = 65536;
                        if (count <= 32768)
                            alen = count * 2; else if (count >= 65536)
                            alen = count + 64;
                        int[][] arrtmp = new int[alen][];
                        System.arraycopy(arr, 0, arrtmp, 0, arr.length);
                        arr = arrtmp;
                    }
                    arr[count++] = range;
                }
            }
            ++index;
        }
        if (count != arr.length) {
            int[][] arrtmp = new int[count][];
            System.arraycopy(arr, 0, arrtmp, 0, arrtmp.length);
            arr = arrtmp;
        }
        return arr;
    }

    /**
     * Arguments arrive as lines and fill positions and are swapped for a vertical fill so the
     * search gets row and column ranges. Returns null when there is no manager, no shape in range
     * or no active view. Only a non-null result sets the anchor.
     */
    protected ShapeObject[] getShapes(SSShapeObjectManager sm, int startRow, int endRow, int startCol, int endCol) {
        if (sm == null)
            return null;
        if (vertical) {
            int tmp = startRow;
            startRow = startCol;
            startCol = tmp;
            tmp = endRow;
            endRow = endCol;
            endCol = tmp;
        }
        Vector<ShapeObject> v = sm.getObjectsInRange(startRow, endRow, startCol, endCol, false);
        int count = v.size();
        if (count <= 0) {
            return null;
        }
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv == null)
            return null;
        anchorRow = startRow;
        anchorCol = startCol;
        ShapeObject[] shapes = new ShapeObject[count];
        v.copyInto(shapes);
        return shapes;
    }

    /**
     * Hooks with pass-through defaults: limitEnd and adjustStart can move the fill bounds (execute
     * treats a negative result as a stop), and getStep returns 1; a subclass returning 0 makes
     * mapRanges drop no source positions.
     */
    protected int limitEnd(int sr, int er) {
        return er;
    }

    protected int getStep() {
        return 1;
    }

    /**
     * Vertical reads rows start..start+len-1 of column index; horizontal reads columns
     * index..index+len-1 of row start. cellValue ends as the value of the lowest-indexed non-null
     * cell, because the last loop runs downward. Returns null for len 0.
     */
    protected CellModel[] collectCells(int index, int start, int len) {
        if (len == 0)
            return null;
        CellModel[] cells = new CellModel[len];
        if (vertical) {
            for (int i = len; i > 0; --i) {
                cells[i - 1] = sheet.getEntireCell(start + i - 1, index);
            }
        }
        else {
            for (int i = len; i > 0; --i) {
                cells[i - 1] = sheet.getEntireCell(start, index + i - 1);
            }
        }
        for (int i = len; --i >= 0;) {
            if (cells[i] != null)
                cellValue = cells[i].getCellValue();
        }
        return cells;
    }

    /**
     * Builds the target rectangles for fillCellsWithCount, where cpy is the number of lines.
     */
    protected int[][] splitRanges(int[][] r, int cpy, boolean complex) {
        int len = r.length;
        int[][] arr;
        if (!complex) {
            // Without merges, count = len / cpy records are taken from the start, each widened to
            // cpy lines. Only the source-side record drops its source position: the first forward,
            // the last reversed. Example: 3 lines and 6 records give 2 rectangles.
            int count = len / cpy;
            arr = new int[count][];
            for (int index = 0; index < count; ++index) {
                int[] c = r[index];
                boolean edge = reverse ? index == count - 1 : index == 0;
                int s = edge ? 1 : 0;
                arr[index] = buildRange(c[0], c[1], cpy + c[0] - 1, c[2], s);
            }
        } else {
            arr = new int[len][];
            for (int i = len; --i >= 0;) {
                int[] attr = r[i];
                if (attr[3] < 0) {
                    continue;
                }
                // find the first range of the same line
                int sc = attr[0];
                // Steps back to the first record of the same line.
                int j = i;
                while (--j >= 0 && sc == r[j][0]) ;
                ++j;
                // The whole line is skipped when its first record is marked. Otherwise the span
                // comes from the source record (the last one when reversed), and the step drops
                // source positions only on that record.
                if (r[j][3] > 0) {
                    attr = r[reverse ? i : j];
                    int step = getStepSize(attr);
                    int ec = vertical ? attr[3] : attr[4];
                    sc = attr[0];
                    for (int k = i; k >= j; --k) {
                        int[] line = r[k];
                        int s = (reverse ? k != i : k != j) ? 0 : step;
                        arr[k] = buildRange(sc, line[1], ec + sc - 1, line[2], s);
                    }
                }
                i = j;
            }
        }
        return arr;
    }

    protected int[][] singleRange(int x0, int y0, int x1, int y1, int step) {
        return new int[][] { buildRange(x0, y0, x1, y1, step) };
    }

    /**
     * Under merges (concat) each record becomes its own rectangle; otherwise one rectangle covers
     * the whole block, less getStep() source positions.
     */
    protected int[][] makeFillRanges(int[][] r, int sc, int sr, int ec, int er, boolean concat) {
        return concat ? mapRanges(r) :
               singleRange(sc, sr, ec, er, getStep());
    }

    protected int[][] expandRows(int sc, int ec, int sr, int er) {
        int len = ec - sc + 1;
        // Build the reference range
        int[] r0 = new int[] { sc, sr, er, 1, 1 };
        // One copy of it per line
        int[][] rt = new int[len][];
        rt[0] = r0;
        for (int i = len; --i > 0;) {
            int[] ry = r0.clone();
            rt[i] = ry;
            ry[0] = sc + i;
        }
        return rt;
    }

    protected int adjustStart(int start, int hstart) {
        return start; }

    protected abstract int getOperationChar();

    /**
     * x is the column and y the row. The attribute index comes from the cell itself for type
     * 2822144, otherwise from the sheet at that position; it is -1 when there is no cell.
     */
    protected CellModel loadCell(int x, int y) {
        if (sheet == null)
            sheet = book.getSheet();
        CellModel c = sheet.getEntireCell(y, x);
        cellValue = c == null ? null : c.getCellValue();
        attrIndex = -1;
        if (c != null)
            attrIndex = ((DoorsAttribute) c).getDoorsObjectType() == 2822144 ? c.getAttrIndex() :
                sheet.getEntireAttrIndex(y, x);
        currentCell = c;
        return c;
    }

    /**
     * Marked records leave null entries. Example: vertical {2,1,10,2,3} has a step of 3 rows from
     * getStepSize, so the lines are 2..3 and the rectangle is {2,4,3,10}. getStepSize also records
     * the span for mergeCells.
     */
    protected int[][] mapRanges(int[][] r) {
        int i = r.length;
        int[][] arr = new int[i][];
        int s = getStep();
        while (--i >= 0) {
            int[] m = r[i];
            int w = m[3];
            if (w < 0)
                continue;
            int step = s == 0 ? 0 : getStepSize(m);
            arr[i] = buildRange(m[0], m[1], m[0] + (vertical ?
                                w : m[4]) - 1, m[2], step);
        }
        return arr;
    }

    protected boolean intersectsMergeArea(int lineStart, int lineEnd, int fillStart, int fillEnd) {
        // Orders the arguments as columns then rows, whichever axis the lines run on.
        return vertical ? rangeHitsMerge(sheet, lineStart, fillStart, lineEnd, fillEnd) :
               rangeHitsMerge(sheet, fillStart, lineStart, fillEnd, lineEnd);
    }

    /**
     * Packs the 64-bit pattern of d into four chars, lowest 16 bits first.
     */
    protected void appendDouble(StringBuffer sb, double d) {
        long lv = Double.doubleToLongBits(d);
        sb.append((char)lv);
        sb.append((char)(lv >> 16));
        sb.append((char)(lv >> 32));
        sb.append((char)(lv >> 48)); }

    /**
     * Tests the rectangles {col, row, endCol, endRow} against every merged area, with inclusive
     * bounds on both axes.
     */
    protected boolean overlapsMerge(Worksheet s, int[][] r1) {
        Vector<BasicRange> mergeRanges = s.getMergeVector();
        if (mergeRanges == null)
            return false;
        int mi = mergeRanges.size();
        while (--mi >= 0) {
            BasicRange m = mergeRanges.get(mi);
            int i = r1.length;
            while (--i >= 0) {
                int[] btmp = r1[i];
                if (btmp[0] <= m.getEndColumn() && btmp[2] >= m.getStartColumn() &&
                    btmp[1] <= m.getEndRow() && btmp[3] >= m.getStartRow())
                    return true;
            }
        }
        return false;
    }

    protected void ensureCell(int sc, int sr) {
        if (sheet.getCell(sc, sr) == null)
            sheet.setCell(sc, sr, null);
    }

    protected void applyRangesOrDefault(int[][] r1) {
        // With no list, the state's rectangles are applied with initial true; a given list is
        // applied with initial false.
        if (r1 == null)
            applyRanges(fillState.ranges, true); else
            applyRanges(r1, false);
    }

    /**
     * Under merges the records are checked; a failed check gives null, which the callers treat as
     * a refusal with a warning. flag true, used for line-count fills, keeps single-position
     * segments and uses the series check.
     */
    protected int[][] getRanges(Worksheet sheet, boolean flag) {
        int[][] r = collectRanges(flag);
        if (flag)
            return intersectsMerge && checkFillableSeries(sheet, r) ?
                   null : r;
        return intersectsMerge && checkFillableRanges(sheet, r) ?
                null : r;
    }

    /**
     * result carries over between calls for one phase: above 0 means already accepted, below 0
     * means stop. Types other than 4 and 0 leave it unchanged in this class.
     */
    protected int processFill(int type, int sc, int sr, int ec, int er, int result) {
        SpreadsheetBook b = sheet.getBook();
        int w = ec - sc + 1;
        int h = er - sr + 1;
        switch (type) {
            case 4:
                if (result > 0)
                    return result;
                // Link state -1 gives 0, 0 gives 1 (accepted), and any other value gives -1, so
                // the fill stops.
                int aflag = RangeOps.checkPasteLinkState(sheet, sc, sr, w, h);
                if (aflag != -1) {
                    if (aflag == 0)
                        result = 1; else
                        result = -1;
                }
                else result = 0;
                break;
            case 0:
                // The prompt is shown only until a range has been accepted. A non-zero answer
                // stops the fill, and after acceptance hasFormulaInRange runs for this range.
                if (result <= 0 && RangeOps.hasConflictingRef(sheet, sc, sr, ec, er))
                    result = AwManager.showErrorKey("w20506") != 0 ? -1 : 1;
                if (result > 0) {
                    RangeOps.hasFormulaInRange(b, sheet, sc, sr, w, h);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * phase below 0 runs the full sequence. Any other phase runs processFill over every rectangle
     * of every sheet, with one result threaded through all of them, and stops at the first
     * negative result.
     */
    protected boolean applyPhase(int phase, SpreadsheetBook book, int[] shList,int[][][] ranges) {
        if (phase < 0) {
            // The memory and row-limit check comes first, before any phase.
            if (exceedsCellLimit(ranges))
                return true;
            if ((options & 0x10) > 0 &&
                applyPhase(4, book, shList, ranges))
                return true;
            boolean flag = false;
            // When phase 2 reports something, the user is asked; a non-zero answer stops,
            // otherwise phase 127 runs after phase 0.
            if ((options & 4) > 0 &&
                applyPhase(2, book, shList, ranges)) {
                if (AwManager.showErrorKey("w20558") != 0)
                    return true;
                flag = true;
            }
            if ((options & 1) > 0 &&
                applyPhase(0, book, shList, ranges))
                return true;
            if (flag)
                applyPhase(127, book, shList, ranges);
            return false;
        }
        int result = 0;
        for (int i = 0; i < shList.length; ++i) {
            int[][] r = ranges[i];
            if (r == null)
                continue;
            selectSheet(book, shList[i]);
            for (int j = r.length; --j >= 0;) {
                int[] r1 = r[j];
                if (r1 == null || r1.length < 4)
                    continue;
                result = processFill(phase, r1[1], r1[0], r1[3], r1[2], result);
                if (result < 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same sequence as applyPhase, without the cell limit check.
     */
    protected boolean runPhase(int type, SpreadsheetBook book, int[] shList, int[][][] ranges) {
        if (type < 0) {
            if ((options & 0x10) > 0 &&
                applyPhase(4, book, shList, ranges))
                return true;
            boolean flag = false;
            if ((options & 4) > 0 &&
                applyPhase(2, book, shList, ranges)) {
                if (AwManager.showErrorKey("w20558") != 0)
                    return true;
                flag = true;
            }
            if ((options & 1) > 0 &&
                applyPhase(0, book, shList, ranges))
                return true;
            if (flag)
                applyPhase(127, book, shList, ranges);
            return false;
        }
        int result = 0;
        for (int i = 0; i < shList.length; ++i) {
            int[][] r = ranges[i];
            if (r == null)
                continue;
            selectSheet(book, shList[i]);
            for (int j = r.length; --j >= 0;) {
                int[] r1 = r[j];
                if (r1 == null || r1.length < 4)
                    continue;
                result = processFill(type, r1[1], r1[0], r1[3], r1[2], result);
                if (result < 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Merges blocks of spanRows x spanColumns from the last block back to symbol, stepping by the
     * span along the fill. Example: vertical with span 2 x 3, symbol 4 and fixed 11: fixed becomes
     * 10, and merges start at rows 10, 8, 6 and 4. Content and merge state are captured for undo
     * first.
     */
    protected void mergeCells(int start, int symbol, int fixed) {
        int erow = spanRows;
        int ecol = spanColumns;
        if (erow == 1 && ecol == 1)
            return;
        int s = vertical ? erow : ecol;
        if (s != 1)
            fixed = fixed - (s - 1);
        ECompoundEdit ce = new ECompoundEdit();
        UndoEdit.RangeContentEdit ce1;
        if (vertical)
            ce1 = new UndoEdit.RangeContentEdit(sheet, symbol, start,
                                                fixed + erow - 1, start + ecol - 1, 0);
        else
            ce1 = new UndoEdit.RangeContentEdit(sheet, start, symbol, start + erow - 1,
                                                fixed + ecol - 1, 0);
        ce.addEdit(ce1);
        ce.addEdit(new UndoEdit.MergeEdit(sheet));
        while (fixed >= symbol) {
            ce.addEdit(sheet.mergeCellsForFill(vertical ? fixed : start, vertical ? start : fixed, erow, ecol,
                                               4, false));
            fixed -= s;
        }
        ce.end();
        if (undoEdit != null) undoEdit.addEdit(ce);
    }

    protected void onRangeStart(int n, int op) {
    }

    protected boolean clearDuplicates(int rangeStart, int rangeEnd, int line, int[][] allRanges, int scanIndex, int remaining) {
        int expectedLine = line + 1;
        while (scanIndex < allRanges.length) {
            int[] scanRange = allRanges[scanIndex++];
            if (expectedLine == scanRange[0] && rangeStart == scanRange[1] && rangeEnd == scanRange[2]) {
                expectedLine++;
                scanRange[3] = -1;
                if (--remaining < 2)
                    return false;
            }
        }
        return true;
    }

    /**
     * sum is the number of positions from sr to ec. Whole blocks are stepped over while each is
     * merge-free or exactly one merge starting there. Example: sr 5, ec 10 with blocks of 2 leaves
     * 0, so false; sr 6 leaves 1, so true.
     */
    protected boolean extendFill(Worksheet s, int sc, int sr, int ec, int h, int w) {
        int sum = ec - (sr - 1);
        if (vertical) {
            while (sum >= w && findFillBlock(s, sc, sr, h, w) != null) {
                sum -= w;
                sr += w;
            }
        } else {
            while (sum >= h && findFillBlock(s, sr, sc, h, w) != null) {
                sum -= h;
                sr += h;
            }
        }
        return sum != 0;
    }

    /**
     * Checks the one-line strip of hstart - ec + 1 positions from ec. Returns true when the strip
     * holds a merged cell, and false when it is empty or merge-free.
     */
    protected boolean hasFillableCell(Worksheet s, int ff, int ec, int hstart) {
        int nextStart = hstart - (ec - 1);
        if (nextStart <= 0)
            return false;
        return (vertical ? findFillBlock(s, ff, ec, 1, nextStart) :
                findFillBlock(s, ec, ff, nextStart, 1)) != "";
    }

    /**
     * Check for the records from collectRanges. Each record must have a source that is unmerged
     * with no merges after it, or a merged source that starts its merge on the source side and
     * whose blocks tile the rest of the line. Returns true on the first record that fails.
     */
    protected boolean checkFillableRanges(Worksheet sheet, int[][] ranges) {
        for (int i = 0; i < ranges.length; ++i) {
            int[] range = ranges[i];
            if (range[3] < 0)
                continue;
            int sc = range[1];
            int ec = range[2];
            int sr = range[0];
            // The source position is the end of a reversed line and the start of a forward one.
            int pos = reverse ? ec : sc;
            BasicRange mrange = getMergeRange(sheet, vertical ? pos : sr, vertical ? sr : pos);
            if (mrange == null) {
                if (reverse) ec--; else ++sc;
                if (hasFillableCell(sheet, sr, sc, ec))
                    return true;
                continue;
            }
            // The masks mark a source off its merge's source corner: 3 for forward (the top-left),
            // 9 reversed vertical (bottom-left) and 6 reversed horizontal (top-right).
            int filterType = reverse ?
                             vertical ? 9 : 6 : 3;
            if ((mergeEdgeFlags & filterType) != 0) {
                return true;
            }
            if (adjustForMerge(ranges, range, mrange, sr, sc, ec, i + 1))
                return true;
            // The source block's length along the fill (rows when vertical, columns otherwise) is
            // skipped before the rest is tiled.
            int sstart = range[vertical ? 4 : 3];
            if (reverse) ec = ec - sstart; else
                sc = sc + sstart;
            if (extendFill(sheet, sr, sc, ec, range[3], range[4]))
                return true;
        }
        return false;
    }

    /**
     * Check for line-count fills. A line passes when every segment on it is merge-free past the
     * source, or when its merged source is an origin whose blocks tile each segment. Returns true
     * on the first line that fails and false when all lines pass.
     */
    protected boolean checkFillableSeries(Worksheet sheet, int[][] ranges) {
        int idx = 0;
        rows:
        while (idx < ranges.length) {
            int[] curRange = ranges[idx];
            int currentSC = curRange[0];
            if (curRange[3] < 0) {
                do {
                    idx++;
                } while (idx < ranges.length && ranges[idx][0] == currentSC);
                continue;
            }
            int currentF = curRange[1];
            int currentE = curRange[2];
            // A line whose first record is marked is skipped as a whole. The merge lookup uses
            // only the first segment's start.
            BasicRange mrange = getMergeRange(sheet, vertical ? currentF : currentSC, vertical ? currentSC : currentF);
            if (mrange == null) {
                currentF++;
                while (!hasFillableCell(sheet, currentSC, currentF, currentE)) {
                    idx++;
                    if (idx >= ranges.length)
                        continue rows;
                    int[] next = ranges[idx];
                    if (next[0] != currentSC)
                        continue rows;
                    if (next[3] < 0)
                        return true;
                    currentF = next[1];
                    currentE = next[2];
                }
                return true;
            }
            // A merge counts only when the source is its origin and the lines below it line up
            // through adjustForMerge; otherwise the fill is refused.
            if (atMergeOrigin && !adjustForMerge(ranges, curRange, mrange, currentSC, currentF, currentE, idx + 1)) {
                int h = curRange[3];
                int w = curRange[4];
                int startRow = currentF + (vertical ? w : h);
                while (!extendFill(sheet, currentSC, startRow, currentE, h, w)) {
                    idx++;
                    if (idx >= ranges.length)
                        continue rows;
                    int[] next = ranges[idx];
                    if (next[0] != currentSC)
                        continue rows;
                    if (next[3] < 0)
                        return true;
                    startRow = next[1];
                    currentE = next[2];
                }
                return true;
            }
            return true;
        }
        return false;
    }

    protected void onFillRow(int n, int start, int lay, int len, int symbol) {
    }

    protected boolean confirmFill() { return confirmCalc();
    }

    protected int[][] buildChecked(Worksheet sheet, int lineStart, int lineEnd, int fillStart, int fillEnd) {
        int[][] rangeList = expandRows(lineStart, lineEnd, fillStart, fillEnd);
        // Records are checked only when the target meets a merged area; null means refuse.
        return intersectsMerge && checkFillableCells(sheet, rangeList) ?
               null : rangeList;
    }

    protected void onFillDone(int type) {
    }

    protected boolean confirmCalc() {
        // Runs the protection, link, reference and multiple-calculation checks on the state's
        // rectangles for the selected sheet.
        return checkFill(bookName, sheet, fillState.ranges, true, true);
    }

    protected boolean adjustForMerge(int[][] result, int[] r, BasicRange m, int sr, int sc, int ec, int i) {
        int w = m.getEndColumn();
        int h = m.getEndRow();
        int count, w1, h1;
        if (vertical) {
            count = w - (sr - 1);
            w1 = count;
            h1 = h - ((reverse ? m.getStartRow() : sc) - 1);
        } else {
            count = h - (sr - 1);
            w1 = w - ((reverse ? m.getStartColumn() : sc) - 1);
            h1 = count;
        }
        // Index 3 always receives the column count and index 4 the row count.
        if (count > 1 && clearDuplicates(sc, ec, sr, result, i, count))
            return true;
        r[3] = w1;
        r[4] = h1;
        return false;
    }

    /**
     * Same checks as checkFillableRanges, applied to the records from buildChecked.
     */
    protected boolean checkFillableCells(Worksheet s, int[][] ranges) {
        for (int i = 0; i < ranges.length; ++i) {
            int[] range = ranges[i];
            if (range[3] < 0)
                continue;
            int sc = range[1];
            int ec = range[2];
            int sr = range[0];
            int pos = reverse ? ec : sc;
            BasicRange mrange = getMergeRange(s, vertical ? pos : sr, vertical ? sr : pos);
            if (mrange == null) {
                if (reverse) ec--; else ++sc;
                if (hasFillableCell(s, sr, sc, ec))
                    return true;
                continue;
            }
            int filterType = reverse ?
                             vertical ? 9 : 6 : 3;
            if ((mergeEdgeFlags & filterType) != 0) {
                return true;
            }
            if (adjustForMerge(ranges, range, mrange, sr, sc, ec, i + 1))
                return true;
            int sstart = range[vertical ? 4 : 3];
            if (reverse) ec = ec - sstart; else
                sc = sc + sstart;
            if (extendFill(s, sr, sc, ec, range[3], range[4]))
                return true;
        }
        return false;
    }

    protected void setCurrentCell(int x, int y) {
        setCellValue(x, y, currentCell);
    }

    /**
     * x is the column and y the row. A null cell becomes an empty cell when its row or column has
     * its own attribute index. With tracking on, the old value is read before the write so the
     * change record holds both.
     */
    protected void setCellValue(int x, int y, CellModel c) {
        Object o = c == null ? null : c.getCellValue();
        if (c == null && (sheet.getRowAttrIndex(y) != -1 || sheet.getColAttrIndex(x) != -1)) {
            c = CellFactory.createCell(null, -2);
        }
        if (trackChanges) {
            Object old = sheet.getCellValue(y, x);
            sheet.setCell(y, x, c, 1024);
            trackCellChange(sheet.getBook(), y, x, old, o);
        } else
            sheet.setCell(y, x, c, 1024);
    }

    /**
     * Drops the fill state; a later execute then returns 0 at once.
     */
    protected void reset() {
        if (fillState != null) {
            fillState.dispose();
            fillState = null;
        }
        sheet = null;
        currentCell = null;
        cellValue = null; }

    /**
     * A 1x1 record has step 1. Otherwise the static span fields are set for mergeCells, and the
     * step is the row count when vertical or the column count when horizontal.
     */
    protected int getStepSize(int[] r) {
        int w = r[3];
        int h = r[4];
        if (w == 1 && h == 1) {
            hasSpan = false;
            return 1;
        }
        hasSpan = true;
        spanRows = h;
        spanColumns = w;
        return vertical ? h : w;
    }

    /**
     * The fill handle's drag: the active sheet's selection (one range) was dragged to range, which
     * holds it and goes on from it along one direction (down, up, right or left); the cells gained
     * are auto filled from it (SeriesFill). mode is the kind of drag the selection reports; 0, the
     * only one it sends, is this auto fill. 1 when the fill was applied, 0 when range is no such
     * drag of the selection or the fill was refused.
     */
    public static int editRange(SpreadsheetBook book, BasicRange range, int mode) {
        Worksheet active = book.getSheet();
        Vector<BasicRange> select = active == null ? null : active.getSelectVector();
        if (select == null || select.size() != 1 || range == null) {
            return 0;
        }
        BasicRange src = select.get(0);
        boolean vertical;
        boolean reverse;
        int count;
        // Example: a selection of rows 2..4 in column 1 dragged to rows 2..9 is vertical and
        // forward with count 3; dragged to rows 0..4 it is reversed. Any other shape returns 0.
        if (range.getStartColumn() == src.getStartColumn() && range.getEndColumn() == src.getEndColumn()) {
            vertical = true;
            count = src.getRowCount();
            if (range.getStartRow() == src.getStartRow() && range.getEndRow() > src.getEndRow()) {
                reverse = false;
            } else if (range.getEndRow() == src.getEndRow() && range.getStartRow() < src.getStartRow()) {
                reverse = true;
            } else {
                return 0;
            }
        } else if (range.getStartRow() == src.getStartRow() && range.getEndRow() == src.getEndRow()) {
            vertical = false;
            count = src.getColumnCount();
            if (range.getStartColumn() == src.getStartColumn() && range.getEndColumn() > src.getEndColumn()) {
                reverse = false;
            } else if (range.getEndColumn() == src.getEndColumn() && range.getStartColumn() < src.getStartColumn()) {
                reverse = true;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
        return new SeriesFill(book, vertical, reverse, count, range).execute();
    }

    /**
     * DragEdit's redo: lines fix..fixEnd are filled again over start..end, whose first source
     * positions (the last when reversed) are the source. flags holds the id of the sheet the block
     * was filled on and 1 when hidden rows or columns were kept.
     */
    void redoFill(SpreadsheetBook book, int fix, int fixEnd, int start, int end, int source, int[] flags) {
        this.book = book;
        selectSheet(book, flags[0]);
        needsConfirm = flags[1] != 0;
        single = source == 1;
        // Example: start 1, end 10 and source 3 give endData 3 forward and 8 reversed. Lines are
        // refilled from fixEnd down to fix.
        endData = reverse ? end - source + 1 : start + source - 1;
        for (int line = fixEnd; line >= fix; line--) {
            fillSingle(new int[] {line, start, end, 1, 1}, false, flags[0]);
        }
    }

    /**
     * Returns 1 when the fill was applied and 0 when it was refused, stopped or had no state. The
     * book's reset flag is switched off for the run and restored in finally on every exit.
     */
    public int execute() {
        boolean bak = book.getResetFlag();
        book.resetFlag(false);
        int[] previousBox = null;
        Vector<BasicRange> select = book.getSheet().getSelectVector();
        if (select != null && select.size() == 1) {
            BasicRange area = select.get(0);
            previousBox = new int[] {
                area.getStartColumn(),area.getStartRow(),
                    area.getEndColumn(),area.getEndRow() };
        }
        ECompoundEdit ce;
        RecalculationEdit re;
        BasicRange[] object;
        try {
            // The copy state and paste manager are cleared before any check, so a refused fill
            // still drops them.
            CopyHelper2.clearCopyState();
            book.getPasteManager().dispose();
            int[] s;
            int[] sheetList;
            FillState f = fillState;
            if (f == null) {
                options = 0;
                return 0;
            }
            sheetList = f.sheetIndexes;
            int len = sheetList.length;
            results = new int[len][][];
            bookName = book.getBookName();
            int lineStart;
            int lineEnd;
            int fillStart;
            int fillEnd;
            // For a horizontal fill the lines are rows and the fill runs across columns; for a
            // vertical one the reverse.
            if (!vertical) {
                lineStart = f.startRow;
                lineEnd = f.endRow;
                fillStart = f.startCol;
                fillEnd = f.endCol;
            } else {
                lineStart = f.startCol;
                lineEnd = f.endCol;
                fillStart = f.startRow;
                fillEnd = f.endRow;
            }
            running = true;
            if (!noUndo) {
                undoEdit = ce = new ECompoundEdit();
                re = new RecalculationEdit(bookName, sheetList, null, true);
                ce.addEdit(re);
                trackChanges = RangeOps.isSharingActive(book);
                String desc = String.valueOf((char)getOperationChar());
                if (getSuffix() != null) {
                    desc += getSuffix();
                }
            } else {
                ce = null;
                re = null;
            }
            // Only a fill on one sheet asks about hidden rows or columns. The first fill range
            // holding one triggers the prompt, and needsConfirm is true when the answer is 0.
            if (len == 1) {
                Worksheet sheet = book.getSheet(sheetList[0]);
                int[][] fillRanges = fillState.ranges;
                int count = fillRanges.length;
                while (--count >= 0) {
                    int[] fillBuffer = fillRanges[count];
                    boolean hidden;
                    if (this.vertical)
                        hidden = isHiddenInRange(sheet, fillBuffer[1], fillBuffer[3], true);
                    else
                        hidden = isHiddenInRange(sheet, fillBuffer[0], fillBuffer[2], false);
                    if (hidden) {
                        needsConfirm = AwManager.showErrorKey("q51320") == 0;
                        break;
                    }
                }
            }
            Worksheet[] sheets = book.getSelectSheets();
            object = new BasicRange[select.size()];
            select.toArray(object);
            // A non-null result from canOperate refuses the fill; the static state is reset before
            // returning 0.
            if (((WorkBook)book).canOperate(sheets, object, Integer.valueOf(getOperationChar()), 24, 0) != null) {
                options = 0;
                undoEdit = null;
                running = false;
                return 0;
            }
            ((WorkBook)book).fireFunChanged(sheets, object, Integer.valueOf(getOperationChar()), 24, true, ce);
            boolean fillResult;
            // A single range goes through the start and end hooks, where a negative result stops.
            // Otherwise line-count fills and plain range fills take separate paths.
            if (fillState.isSingleRange()) {
                fillStart = adjustStart(fillStart, fillEnd);
                if (fillStart >= 0) {
                    fillEnd = limitEnd(fillStart, fillEnd);
                    if (fillEnd >= 0) {
                        fillResult = fillSheets(book, sheetList, lineStart, lineEnd, fillStart, fillEnd);
                    } else
                        fillResult = true;
                } else
                    fillResult = true;
            } else {
                fillResult = fillState.hasLineCount() ? fillCellsWithCount(book, sheetList, lineEnd - lineStart + 1)
                        : fillCellRanges(book, sheetList);
            }
            // Static state is reset before the result is checked, so a stopped fill leaves no
            // options or undo edit behind.
            options = 0;
            undoEdit = null;
            running = false;
            resetFill();
            if (fillResult) {
                return 0;
            }
            ((WorkBook)book).fireFunChanged(book.getSelectSheets(), object, Integer.valueOf(getOperationChar()), 24, false, ce);
            recalcSheets(bookName, sheetList, results);
            // The undo edit is assembled in this order: tracking records (then the counters are
            // reset), row auto-fit, recalculation of results, and the group edit. Then it is
            // recorded under getFillLabel.
            if (ce != null) {
                if (trackChanges) {
                    ce.addEdit(new TrackOperate.MultiTrackEdit(book, TrackOperate.trackCount));
                    TrackOperate.trackCount = 0;
                    TrackOperate.warnedTooMany = false;
                }
                ce.addEdit(AutoFitter.autoFitRowsEdit(sheet, fillStart, lineStart, fillEnd, lineEnd,
                                                  SheetUtils.getRangeType(fillStart,
                        lineStart, fillEnd, lineEnd),
                                                  fillStart, lineStart));
                ce.addEdit(re.copy(results));
                ce.addEdit(GroupEditFactory.createEdit(book, getOperationChar()));
                ce.end();
                UndoHelper.recordEdit(ce, book, getFillLabel());
                ECompoundEdit cur = (ECompoundEdit) UndoHelper.getCurrentUndoManager().editToBeUndone();
                s = vertical ?
                            new int[] { lineStart, fillStart, lineEnd, fillEnd} :
                            new int[] { fillStart, lineStart, fillEnd, lineEnd};
                // Unless the state kept the selection, the recorded edit is given the pre-fill box
                // and the filled box to restore.
                if (!fillState.selectionKept && cur != null && previousBox != null && previousBox != s) {
                    ((SSStateEdit) cur).setSelectVector(previousBox, s);
                }
                String code = String.valueOf((char)getOperationChar());
                if (getSuffix() != null)
                    code += getSuffix();
                onFillDone(getOperationChar());
            }
            CellValidator.refreshValidation(null, null, null, false, false);
        } finally {
            book.resetFlag(bak);
        }
        return 1;
    }

    protected void selectSheet(SpreadsheetBook book, int index) {
        sheetIndex = index;
        sheet = book.getSheet(index);
    }

    /**
     * The first span positions (the last when reversed) are the source block, and the rest gets
     * copies. Example: forward 3..10 with span 2 has source 3..4, and copies start at 5.
     */
    protected void fillShapes(int lineStart, int lineEnd, int fillStart, int fillEnd, int span, int shi) {
        int srcStart;
        if (reverse) {
            fillEnd -= span;
            srcStart = fillEnd + 1;
        } else {
            srcStart = fillStart;
            fillStart += span;
        }
        int srcEnd = srcStart + span - 1;
        ShapeObject[] shapes = getShapes((SSShapeObjectManager) book.getSheet(shi).getShapeModel(), lineStart, lineEnd,
                                         srcStart, srcEnd);
        if (shapes != null) {
            moveShapes(shapes, lineStart, fillStart, fillEnd, span, shi);
        }
    }

    /**
     * The shape source is rnum lines by cop positions at the source end. Only the first h / rnum
     * records are used, and the source-side record gives up cop positions, being skipped when
     * nothing is left.
     */
    protected void fillShapeRows(int[][] rangeList, int rnum, int sheet) {
        int cop = intersectsMerge ? maxSpan(rangeList) : 1;
        int h = rangeList.length;
        int hstart = rangeList[0][0];
        int nstart = reverse ?
                     rangeList[h - 1][2] - cop + 1 : rangeList[0][1];
        ShapeObject[] shapes = getShapes((SSShapeObjectManager) book.getSheet(sheet).getShapeModel(),
                                         hstart, hstart + rnum - 1, nstart, nstart + cop - 1);
        if (shapes == null)
            return;
        int count = h / rnum;
        for (int i = 0; i < count; ++i) {
            int[] range = rangeList[i];
            int start = range[1];
            int sc = range[2];
            if (reverse) {
                if (i == count - 1) {
                    sc -= cop;
                    if (sc < start)
                        continue;
                }
            } else if (i == 0) {
                start += cop;
                if (start > sc)
                    continue;
            }
            moveShapes(shapes, hstart, start, sc, cop, sheet);
        }
    }

    protected void onRangeApplied(int n, int start, int lay, int h, int w, int[][] ranges) {
    }

    /**
     * Multi-range path without a line count. Every sheet is checked and mapped before the phase
     * checks, and nothing is written until all of them pass. Shapes are copied per state rectangle
     * only when option bit 8 is set and the state is not the whole selection.
     */
    protected boolean fillCellRanges(SpreadsheetBook book, int[] shList) {

        int len = shList.length;
        int[][][] buffer = new int[len][][];
        boolean[] lockState = new boolean[len];
        for (int index = 0; index < len; ++index) {
            selectSheet(book, shList[index]);
            if (confirmCalc()) {
                return true;
            }
            intersectsMerge = overlapsMerge(sheet, fillState.ranges);
            lockState[index] = intersectsMerge;
            int[][] ranges = buffer[index] = getRanges(sheet, false);
            if (ranges == null) {
                warnAndAbort();
                return true;
            }
            results[index] = mapRanges(ranges);
        }
        if (applyPhase(-1, book, shList, results)) {
            return true;
        }
        for (int indexx = 0; indexx < len; ++indexx) {
            selectSheet(book, shList[indexx]);
            intersectsMerge = lockState[indexx];
            int[][] ranges = buffer[indexx];
            prepareSheet(sheet, vertical, reverse);
            applyRangesOrDefault(null);

            fillCells(ranges, true, shList[indexx]);
            if ((options & 8) > 0
                && !fillState.isWholeSelection()) {
                int[][] rangeLista = fillState.ranges;
                int idx = rangeLista.length;
                while (--idx >= 0) {
                    int[] r = rangeLista[idx];
                    // Rectangle values are turned into line bounds and fill bounds for fillShapes.
                    int start = vertical ? r[0] : r[1];
                    int lay = vertical ? r[2] : r[3];
                    int h = vertical ? r[1] : r[0];
                    int w = vertical ? r[3] : r[2];
                    fillShapes(start, lay, h, w, 1, shList[indexx]);
                }
            }
        }
        return false;
    }

    /**
     * Line-count path, where rnum is the number of lines. If a sheet yields exactly one record per
     * line, the whole fill is handed to fillSheets using the first record's line and span, and its
     * result is returned at once.
     */
    protected boolean fillCellsWithCount(SpreadsheetBook book, int[] shL, int rnum) {
        int len = shL.length;
        int[][][] buffer = new int[len][][];
        boolean[] lockState = new boolean[len];
        int index = 0;
        while (index < shL.length) {
            selectSheet(book, shL[index]);
            if (confirmCalc()) {
                return true;
            }
            intersectsMerge = overlapsMerge(sheet, fillState.ranges);
            lockState[index] = intersectsMerge;
            int[][] ranges = buffer[index] = getRanges(sheet, true);
            if (ranges == null) {
                warnAndAbort();
                return true;
            }
            if (ranges.length == rnum) {
                int[] f = ranges[0];
                int start = f[0];
                return fillSheets(book, shL, start, rnum + start - 1, f[1], f[2]);
            }
            results[index] = splitRanges(ranges, rnum, intersectsMerge);
            ++index;
        }
        if (applyPhase(-1, book, shL, results)) {
            return true;
        }
        for (int ri = 0; ri < len; ++ri) {
            selectSheet(book, shL[ri]);
            intersectsMerge = lockState[ri];
            int[][] ranges = buffer[ri];
            prepareSheet(sheet, vertical, reverse);
            applyRangesOrDefault(null);

            // Records are written line by line through fillGroup.
            processRowGroups(ranges, ranges.length);
            if ((options & 8) > 0) {
                fillShapeRows(ranges, rnum, shL[ri]);
            }
        }
        return false;
    }

    /**
     * Fills records start..index0 of r, which share one line.
     */
    protected abstract void fillGroup(int[][] r, int start, int index0);

    /**
     * Fills one record {line, start, end, columns, rows}. initial is true on the multi-range
     * paths; shi is the sheet id.
     */
    protected abstract void fillSingle(int[] r, boolean initial, int shi);

    /**
     * The change record is built by class name. When recording returns a non-negative number, it
     * is stored on the cell as extended attribute 16249.
     */
    protected void trackCellChange(SpreadsheetBook book, int y, int x, Object old, Object o) {
        ChangeRecord rec = (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject",
                                                                   HistoryLabels.cellChange,
                                                                   sheetIndex, old,
                                                                   o, y, x, sheet.getBook());
        int num = TrackOperate.recordTrackChange(book, rec);
        if (num >= 0)
            sheet.setExtAttrIndex(y, x, 16249, num);
    }
}
