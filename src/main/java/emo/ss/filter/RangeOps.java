/*
 * Static guards and helpers for spreadsheet range and sheet operations. Most checks test books,
 * sheets and ranges against sheet limits, protection, merges, anchored shapes, filters, list
 * objects and formula unit entries, show an error by message key and return a boolean;
 * canEditRanges, checkRangesEditable, checkRangeProtected and canEditRangeNoDialog return true
 * when a range is blocked. checkInsertLimits, canOperateWithMode and canOperateAll chain finer
 * checks and stop at the first refusal. Other helpers move sheet data between books and derive
 * borders from neighbouring cells, with mergeBorderIndex and isStrongerBorder choosing between
 * touching borders; dialogHandler and dialogResult are the only shared mutable state.
 */
package emo.ss.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.java.awt.Color;
import com.syrotro.office.base.R;

import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import app.calc.function.FormulaCalculator;
import app.formula.parser.FormulaParser2;
import app.chart.ChartObject;
import doc.model.api.Document2;
import app.editor.ShapeObject;
import emo.doors.AttrUtil;
import emo.ebeans.ColorScheme;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.BorderFactory;
import emo.commonkit.media.Media;
import emo.commonkit.media.MediaFormats;
import emo.commonobj.AttrHelper;
import emo.commonobj.CellRange;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.BookBoundObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.WorkBookDocument;
import emo.doors.file.PrimitiveBytes;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.Utils;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.ComposeElementKit;
import emo.ss.kit.EditRangeGuard;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.format.ViewCellAttr;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.state.SheetView;
import emo.ss.pastelink.LinkShifter;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.spreadsheet.WorkBook;
import emo.ss1.rowview.PositionIterator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * All members are static and the class is used without instances.
 */
public class RangeOps {

    /** The last row and column index of a sheet. */
    public static final int maxRow = 65535;
    /**
     * The checks below write these limits as literals (65535 and 16383 for last indices, 65536 and
     * 16384 for counts) rather than reading these fields, and checkVisibleCount declares a local
     * maxRow that hides this one.
     */
    public static final int maxColumn = 16383;

    /** Some sheet of the book has conditional formats (function 4). */
    public static boolean hasConditionalFormats(SpreadsheetBook book) {
        Vector<Worksheet> sheets = book.getSheetVector();
        // Walks the sheets from the last one down and returns at the first non-null sheet whose
        // function 4 is present; a book with no sheets, or only null entries, gives false.
        for (int i = sheets.size() - 1; i >= 0; i--) {
            Worksheet sheet = sheets.get(i);
            if (sheet != null && sheet.getFunction(4) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes flag 0, so the test on bit value 8 in checkInsertLimits keeps error dialogs on. mode
     * selects the check per range: 0 uses canInsertColumns, 1 canInsertRows, 2 canInsertCellsDown
     * and 3 canInsertCellsRight.
     */
    public static boolean canInsertCells(SpreadsheetBook book, Worksheet[] sheets, int mode, BasicRange[] ranges) {
        return checkInsertLimits(book, sheets, mode, ranges, 0);
    }

    /**
     * The result is checkRangeProtected's, so true means blocked. Only for a span of whole columns
     * (rows 0 to 65535) or whole rows (columns 0 to 16383) does the sheet's own protect option
     * become the mode; any non-zero option then shares a bit with itself and passes the option
     * test, leaving the 0x227c test and the locked-cell test. The dialog argument of
     * checkRangeProtected is fixed at false here, and showDialog arrives as its last parameter,
     * flag.
     */
    public static boolean canEditRangeSilently(Worksheet sheet, int r0, int c0, int r1, int c1, boolean showDialog) {
        int mode = 0;
        if ((r0 == 0 && r1 == 65535) || (c0 == 0 && c1 == 16383)) {
            mode = sheet.getProtectOption();
        }
        return checkRangeProtected(sheet, r0, c0, r1, c1, mode, false, showDialog);
    }

    /**
     * Checks that inserting the given ranges on each sheet stays within sheet limits, returning
     * false at the first refusal. A sheet that is neither a spreadsheet nor embedded fails at
     * once, as does a range with a negative start or end. Per range, the mode's own can* check
     * runs first, then the data extent plus the running inserted total, then every merged block
     * the shift would push; each limit failure shows w10004 unless (flag & 8) is non-zero.
     */
    public static boolean checkInsertLimits(SpreadsheetBook book, Worksheet[] sheets, int mode, BasicRange[] ranges, int flag) {
        BasicRange range;
        int c1, r1;
        int len2, c2;
        int i, j;
        // bit 8 of the flag suppresses the error dialog
        boolean showDialog = ((flag & 8) == 0);
        for (i = 0; i < sheets.length; i++) {
            Worksheet sheet = sheets[i];
            if (!sheet.isSpreadSheet() && !sheet.isEmbedSheet()) {
                return false;
            }
            // row and col hold the end of the previous range and restart at 0 for each sheet; dr
            // and sum are the running row and column totals, so later ranges on a sheet are judged
            // with the earlier ones already counted.
            int col = 0, row = 0;
            int sum = 0, dr = 0;
            for (j = 0; j < ranges.length; j++) {
                range = ranges[j];
                r1 = range.getStartRow();
                c1 = range.getStartColumn();
                len2 = range.getRowCount();
                c2 = range.getColumnCount();
                if (r1 < 0 || c1 < 0 || range.getEndRow() < 0 || range.getEndColumn() < 0) {
                    return false;
                }
                // Only the part of a range past the previous range's end is added. Example: rows
                // 2..5 then rows 4..7, both 4 rows long: the first adds 4 (5 - 0 + 1 = 6 is not
                // below 4); the second gives 7 - 5 + 1 = 3, below 4, so it adds 3 and dr becomes 7
                // rather than 8.
                if (range.getEndRow() - row + 1 < len2) {
                    dr += range.getEndRow() - row + 1;
                } else {
                    dr += len2;
                }
                // The same running total for columns goes into sum, measured from the previous
                // range's end column.
                if (range.getEndColumn() - col + 1 < c2) {
                    sum += range.getEndColumn() - col + 1;
                } else {
                    sum += c2;
                }
                row = range.getEndRow();
                col = range.getEndColumn();
                // Any mode value other than 0 to 3 runs no check for the range, so it passes.
                switch (mode) {
                    case 0:
                        if (!canInsertColumns(book, sheet, c1, c2)) {
                            return false;
                        }
                        // The used width over all rows plus every column inserted so far must stay
                        // within 16384; a reported width of 16380 plus a sum of 5 gives 16385 and
                        // the insert fails.
                        if (sheet.getMaxViewDataColumn(0, 65535, false) + sum > 16384) {
                            if (showDialog) {
                                AwManager.showErrorKey("w10004");
                            }
                            return false;
                        }
                        Vector<BasicRange> mergeVec = sheet.getMergeVector();
                        if (mergeVec != null) {
                            // A merged block that ends at or right of the start column is shifted
                            // right by sum; if its end would pass the last column index 16383 the
                            // insert is refused, so a merge ending at 16380 fails once sum reaches
                            // 4.
                            for (int k = mergeVec.size() - 1; k >= 0; k--) {
                                BasicRange mergeRange = mergeVec.get(k);
                                if (c1 <= mergeRange.getEndColumn() && mergeRange.getEndColumn() + sum > 16383) {
                                    if (showDialog) {
                                        AwManager.showErrorKey("w10004");
                                    }
                                    return false;
                                }
                            }
                        }
                        break;
                    case 1:
                        // A refusal from canInsertRows, which shows its own message on a shape
                        // overflow, ends the whole check.
                        if (!canInsertRows(book, sheet, r1, len2)) {
                            return false;
                        }
                        // Row counterpart of the width test: the used height over all columns plus
                        // dr must stay within 65536.
                        if (sheet.getMaxViewDataRow(0, 16383, false) + dr > 65536) {
                            if (showDialog) {
                                AwManager.showErrorKey("w10004");
                            }
                            return false;
                        }
                        mergeVec = sheet.getMergeVector();
                        if (mergeVec != null) {
                            for (int k = mergeVec.size() - 1; k >= 0; k--) {
                                BasicRange mergeRange = mergeVec.get(k);
                                // Merges ending at or below the start row move down by dr and may
                                // not pass row 65535.
                                if (r1 <= mergeRange.getEndRow() && mergeRange.getEndRow() + dr > 65535) {
                                    if (showDialog) {
                                        AwManager.showErrorKey("w10004");
                                    }
                                    return false;
                                }
                            }
                        }
                        break;
                    case 2:
                        // Here only the rows the range covers, r1 to r1 + len2 - 1 (r1 is the
                        // start row in this method), count for the width test, and a merge counts
                        // only when it overlaps those rows and ends at or right of c1.
                        if (!canInsertCellsDown(book, sheet, r1, c1, len2, c2)) {
                            return false;
                        }
                        if (sheet.getMaxViewDataColumn(r1, r1 + len2 - 1, false) + sum > 16384) {
                            if (showDialog) {
                                AwManager.showErrorKey("w10004");
                            }
                            return false;
                        }
                        mergeVec = sheet.getMergeVector();
                        if (mergeVec != null) {
                            for (int k = mergeVec.size() - 1; k >= 0; k--) {
                                BasicRange mergeRange = mergeVec.get(k);
                                if (r1 <= mergeRange.getEndRow() && r1 + len2 - 1 >= mergeRange.getStartRow() && c1 <= mergeRange.getEndColumn() && mergeRange.getEndColumn() + sum > 16383) {
                                    if (showDialog) {
                                        AwManager.showErrorKey("w10004");
                                    }
                                    return false;
                                }
                            }
                        }
                        break;
                    case 3:
                        // Mirror of case 2: the height test uses only the range's columns c1 to c1
                        // + c2 - 1 (c1 is the start column here), and a merge counts only when it
                        // overlaps those columns and ends at or below r1.
                        if (!canInsertCellsRight(book, sheet, r1, c1, len2, c2)) {
                            return false;
                        }
                        if (sheet.getMaxViewDataRow(c1, c1 + c2 - 1, false) + dr > 65536) {
                            if (showDialog) {
                                AwManager.showErrorKey("w10004");
                            }
                            return false;
                        }
                        mergeVec = sheet.getMergeVector();
                        if (mergeVec != null) {
                            for (int k = mergeVec.size() - 1; k >= 0; k--) {
                                BasicRange mergeRange = mergeVec.get(k);
                                if (c1 <= mergeRange.getEndColumn() && c1 + c2 - 1 >= mergeRange.getStartColumn() && r1 <= mergeRange.getEndRow() && mergeRange.getEndRow() + dr > 65535) {
                                    if (showDialog) {
                                        AwManager.showErrorKey("w10004");
                                    }
                                    return false;
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Reached when every range on every sheet passed; an empty sheet or range array gives true
        // straight away.
        return true;
    }

    /**
     * Checks the book's current selected sheets and selected ranges; as with canEditRanges, true
     * means some selected range is protected.
     */
    public static boolean canOperateSelection(SpreadsheetBook book) {
        return canEditRanges(book, book.getSelectSheets(), book.getSelectVector());
    }

    /**
     * Returns false only when all four limit tests were exceeded, with counts summed over the
     * ranges and judged on each selected sheet; a flag once set stays set, so the four may come
     * from different sheets.
     */
    public static boolean fitsSheetLimits(SpreadsheetBook book, Vector<BasicRange> vector) {
        int[] indices = book.getSelectSheetsIndex();
        BasicRange range;
        boolean badRow = false, badCol = false, badMergeRow = false, badMergeCol = false;

        for (int i = 0; i < indices.length; i++) {
            Worksheet sheet = book.getSheetFromIndex(indices[i]);
            int r0 = 0;
            int r1 = 0;
            int c0 = 0;
            int c1 = 0;
            int c2 = 0;
            int sum = 0;
            // The loop runs backwards, so after it r0, c0, c2 (row count) and c1 (column count)
            // belong to the first range in the vector, while r1 and sum hold the row and column
            // counts of all ranges added up. An empty vector leaves every value at 0.
            for (int j = vector.size(); j-- > 0;) {
                range = vector.get(j);
                r0 = range.getStartRow();
                c0 = range.getStartColumn();
                c2 = range.getRowCount();
                c1 = range.getColumnCount();
                r1 += c2;
                sum += c1;
            }
            // badRow is set by this width test and badCol by the height test below; only their
            // conjunction with the other two flags is read.
            if (sheet.getMaxViewDataColumn() + sum > 16384) {
                badRow = true;
            }
            if (sheet.getMaxViewDataRow() + r1 > 65536) {
                badCol = true;
            }
            // The last two tests use the first range's own rows and columns: the width within rows
            // r0 to r0 + c2 - 1 and, below, the height within columns c0 to c0 + c1 - 1, each plus
            // the summed counts.
            if (sheet.getMaxColumn(r0, r0 + c2 - 1) + sum > 16384) {
                badMergeRow = true;
            }
            if (sheet.getDataMaxRow(c0, c0 + c1 - 1) + r1 > 65536) {
                badMergeCol = true;
            }
        }
        // fails only when every one of the four limits was exceeded
        if (badRow && badCol && badMergeRow && badMergeCol) {
            return false;
        }
        return true;
    }

    /**
     * True means blocked: mode 0 checks locked cells only, dialogs are shown and the edit-range
     * flag is off.
     */
    public static boolean canEditRanges(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> vector) {
        return checkRangesEditable(book, sheets, vector, 0, true, false);
    }

    /**
     * Checks multi-calculation support for a column shift, then whether any shape would be pushed
     * past the last column; true lets the insert go on.
     */
    public static boolean canInsertColumns(SpreadsheetBook book, Worksheet sheet, int col, int len) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int row = 0;
        int c1 = col + len - 1;
        // The span passed is row 0 by columns col to col + len - 1; a false answer from
        // canShiftCells ends the check with no message shown here.
        if (!MultiCalculationSupport.canShiftCells(false, false, docID, sheetID, row, col, row, c1)) {
            return false;
        }
        // With isRow true and 65536 rows from row 0, the row test in checkShapeBounds admits every
        // shape judged by its cell box, and each one's right edge plus len is tested against
        // 16383; true there means an overflow.
        if (checkShapeBounds(sheet, row, col, 65536, len, true)) {
            AwManager.showErrorKey("w10842");
            return false;
        }
        return true;
    }

    /**
     * True means blocked. A null book, sheets or vector, or a book whose isOwer() is true, gives
     * false. Otherwise each range is tested on each sheet, both walked from the end, and the first
     * protected one returns true; mode and showDialog pass straight to checkRangeProtected, and
     * useGuard goes in as its flag.
     */
    public static boolean checkRangesEditable(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> vector, int mode, boolean showDialog, boolean useGuard) {
        if (book == null || sheets == null || vector == null) {
            return false;
        }
        int r0, c0;
        int row, col;
        if (book.isOwer()) {
            return false;
        }
        for (int i = sheets.length; i-- > 0;) {
            for (int j = vector.size(); j-- > 0;) {
                BasicRange range = vector.get(j);
                r0 = range.getStartRow();
                c0 = range.getStartColumn();
                row = range.getEndRow();
                col = range.getEndColumn();
                if (checkRangeProtected(sheets[i], r0, c0, row, col, mode, showDialog, useGuard)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Row counterpart of canInsertColumns: canShiftCells over rows row to row + len - 1 in column
     * 0, then checkShapeBounds across all 16384 columns, so any shape whose lower edge plus len
     * passes row 65535 refuses the insert with w10842.
     */
    public static boolean canInsertRows(SpreadsheetBook book, Worksheet sheet, int row, int len) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int col = 0;
        int r1 = row + len - 1;
        if (!MultiCalculationSupport.canShiftCells(false, true, docID, sheetID, row, col, r1, col)) {
            return false;
        }
        if (checkShapeBounds(sheet, row, col, len, 16384, false)) {
            AwManager.showErrorKey("w10842");
            return false;
        }
        return true;
    }

    /**
     * Same as canEditRanges with the dialog choice left to the caller; true still means blocked.
     */
    public static boolean checkRangesEditableFlag(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> vector, boolean showDialog) {
        return checkRangesEditable(book, sheets, vector, 0, showDialog, false);
    }

    /**
     * Order: calculation support, then filtered rows (w10431), then merged cells, then shapes. If
     * the merge test fails, the user's answer to w20150 is returned at once and the shape check is
     * skipped.
     */
    public static boolean canInsertCellsRight(SpreadsheetBook book, Worksheet sheet, int row, int col, int len, int len2) {
        int c1 = col + len2 - 1;
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int r1 = row + len - 1;
        if (!MultiCalculationSupport.canShiftCells(true, true, docID, sheetID, row, col, r1, c1)) {
            return false;
        }

        if (!SheetRangeHelper.isRowBlockClearOfFilter(sheet, row, col, len2)) {
            AwManager.showErrorKey("w10431");
            return false;
        }

        // A false answer from MergeOps.isRowSpanClear hands the decision to the user through
        // waitForUserChoice, which runs a nested message loop until the dialog is answered.
        if (!MergeOps.isRowSpanClear(sheet, row, col, c1)) {
            return waitForUserChoice();
        }
        // With isRow false, checkShapeBounds looks at shapes within columns col to col + len2 - 1
        // and tests their lower edge plus len against 65535.
        if (!checkShapeBounds(sheet, row, col, len, len2, false)) {
            return true;
        }
        AwManager.showErrorKey("w10842");
        return false;
    }

    /**
     * True only when unit (600010, 1, 1) of the book holds Boolean.TRUE and
     * UndoHelper.skipRangeEdits is false; any other value, or a null book, gives false.
     */
    public static boolean isSharingActive(SpreadsheetBook book) {
        if (book == null) {
            return false;
        }
        Object obj = book.getDoorsUnit(600010, 1, 1);
        return ((obj instanceof Boolean) && ((Boolean) obj).booleanValue() && !UndoHelper.skipRangeEdits);
    }

    /**
     * Same order as canInsertCellsRight, with a cell filter test (isCellClearOfFilter) and a
     * column merge test; once the shape test passes, checkListOverlapMove with verticalMove false
     * gives the answer.
     */
    public static boolean canInsertCellsDown(SpreadsheetBook book, Worksheet sheet, int row, int col, int len, int len2) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int r1 = row + len - 1;
        int c1 = col + len2 - 1;
        if (!MultiCalculationSupport.canShiftCells(true, false, docID, sheetID, row, col, r1, c1)) {
            return false;
        }

        if (!SheetRangeHelper.isCellClearOfFilter(sheet, row, col, len)) {
            AwManager.showErrorKey("w10431");
            return false;
        }

        if (!MergeOps.isColumnSpanClear(sheet, row, col, r1)) {
            return waitForUserChoice();
        }
        // No shape overflow leaves the list test to decide the result; an overflow shows w10842
        // and refuses.
        if (!checkShapeBounds(sheet, row, col, len, len2, true)) {
            return checkListOverlapMove(book, sheet, row, col, r1, c1, false);
        }
        AwManager.showErrorKey("w10842");
        return false;
    }

    /**
     * Refuses with w11419 a row span r0..row that overlaps a list and covers its first row but not
     * its last. Example: a list on rows 5 to 10 with rows 3 to 6 gives false; rows 3 to 12 or rows
     * 7 to 8 are allowed. With no list function, or no list items for the sheet, the answer is
     * true.
     */
    private static boolean checkListRangeConflict(SpreadsheetBook book, Worksheet sheet, int r0, int c0, int row, int col, boolean verticalMove) {
        ListFunction listFn = (ListFunction) book.getFunction(10);
        if (listFn != null) {
            BasicRange useRange;
            Collection<ListObject> listItems = listFn.itemsOf(sheet);
            if (listItems == null) {
                return true;
            } else {
                Iterator<ListObject> iter = listItems.iterator();
                while (iter.hasNext()) {
                    ListObject obj = iter.next();
                    if (obj == null) {
                        continue;
                    }

                    useRange = obj.getRange();
                    int objC0 = useRange.c0();
                    int objR0 = useRange.r0();
                    int objC1 = useRange.c1();
                    int objR1 = useRange.r1();
                    // These two tests require the span and the list rectangle to overlap.
                    if (col >= objC0 && row >= objR0) {
                        if (c0 <= objC1 && r0 <= objR1) {
                            // Given r0 <= objR0, the r0 > objR0 term is always false, so the test
                            // reduces to objR0 lying within r0..row while objR1 lies past row.
                            if ((r0 > objR0 || objR1 > row) && r0 <= objR0 && objR0 <= row) {
                                AwManager.showErrorKey("w11419");
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Refuses when the selected sheets are null or SheetUtils.hasEnoughMemory rejects that many
     * sheets of this area. MultiCalculationSupport records are cleared before the per-sheet tests,
     * which stop at the first sheet where the area is protected (w11392) or holds a formula unit
     * entry, or a merge containing one (w10505).
     */
    public static boolean canEditSelectionArea(SpreadsheetBook book, int r0, int c0, int r1, int c1) {
        Worksheet[] sheets = book.getSelectSheets();
        if (sheets == null || !SheetUtils.hasEnoughMemory(sheets.length, r1 - r0 + 1, c1 - c0 + 1, true)) {
            return false;
        }
        MultiCalculationSupport.clearRecords(book);
        for (int i = 0; i < sheets.length; i++) {
            if (canEditRangeNoDialog(sheets[i], r0, c0, r1, c1)) {
                AwManager.showErrorKey("w11392");
                return false;
            }
            if (hasConflictingRef(sheets[i], r0, c0, r1, c1)) {
                AwManager.showErrorKey("w10505");
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether shifting cells over r0..r1, c0..c1 keeps each list object whole. If
     * findExact returns a list for the active cell's one-cell range, the check ends with true.
     * Each list the shift reaches is moved by the range's height (verticalMove) or width, then
     * refused with w11419 when the moved list still overlaps the range with a different width, or
     * when the range does not span the list's original columns (vertical) or rows (horizontal).
     */
    private static boolean checkListOverlapMove(SpreadsheetBook book, Worksheet sheet, int r0, int c0, int r1, int c1, boolean verticalMove) {
        ListFunction listFn = (ListFunction) book.getFunction(10);
        if (listFn != null) {
            BasicRange useRange;
            int activeRow = sheet.getActiveRow();
            int activeCol = sheet.getActiveColumn();
            if (listFn.findExact(sheet, activeRow, activeCol, activeRow, activeCol) != null) {
                return true;
            }
            Collection<ListObject> listItems = listFn.itemsOf(sheet);
            if (listItems == null) {
                return true;
            } else {
                Iterator<ListObject> iter = listItems.iterator();
                while (iter.hasNext()) {
                    ListObject obj = iter.next();
                    if (obj == null) {
                        continue;
                    }
                    useRange = obj.getRange();
                    int objC0 = useRange.c0();
                    int objR0 = useRange.r0();
                    int objC1 = useRange.c1();
                    int objR1 = useRange.r1();
                    // Worked case, horizontal: a range on rows 2..4, columns 1..2 and a list on
                    // rows 3..8, columns 3..5. The list is reached (c0 1 <= 5 and the rows
                    // overlap) and moved 2 columns to 5..7; that no longer overlaps, but rows 2..4
                    // do not cover 3..8, so w11419 and false. A list on rows 3..4 would pass.
                    if (verticalMove) {
                        if (r0 <= objR1 && c1 >= objC0 && c0 <= objC1) {
                            int offset = r1 - r0 + 1;
                            objR0 += offset;
                            objR1 += offset;
                        } else {
                            continue;
                        }
                    } else if (c0 <= objC1 && r1 >= objR0 && r0 <= objR1) {
                        int offset = c1 - c0 + 1;
                        objC0 += offset;
                        objC1 += offset;
                    } else {
                        continue;
                    }
                    if (c1 >= objC0 && r1 >= objR0 && c0 <= objC1 && r0 <= objR1) {
                        // This width test compares column widths whichever direction the shift
                        // takes.
                        if (c1 - c0 == objC1 - objC0) {
                            continue;
                        }
                        AwManager.showErrorKey("w11419");
                        return false;
                    }
                    if (verticalMove) {
                        if (c0 <= useRange.c0() && useRange.c1() <= c1) {
                            continue;
                        }
                        AwManager.showErrorKey("w11419");
                        return false;
                    } else {
                        if (r0 <= useRange.r0() && useRange.r1() <= r1) {
                            continue;
                        }
                        AwManager.showErrorKey("w11419");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs canEditSelectionArea on each range from the last; the first refusal returns false and
     * an empty array gives true. Each call clears the multi-calculation records again.
     */
    public static boolean canEditRangeList(SpreadsheetBook book, BasicRange[] ranges) {
        BasicRange range;
        for (int i = ranges.length; i-- > 0;) {
            range = ranges[i];

            int r0 = range.r0(), c0 = range.c0();
            int r1 = range.r1(), c1 = range.c1();
            if (!canEditSelectionArea(book, r0, c0, r1, c1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the book's list function reports hidden rows on the sheet, or the sheet's auto
     * filter function (function 5) reports filter data; with neither function present it is false.
     */
    public static boolean hasActiveFilter(Worksheet sheet) {
        ListFunction listFn = (ListFunction) sheet.getBook().getFunction(10);
        if ((listFn != null) && listFn.hasHides(sheet)) {
            return true;
        }
        AutoFilterFunction filterFn = (AutoFilterFunction) sheet.getFunction(5);
        return (filterFn != null) ? filterFn.hasFilterDoors() : false;
    }

    /**
     * Shows w10640 and returns false for the reserved history sheet; any other sheet, or null,
     * passes.
     */
    private static boolean checkNotSpecialSheet(Worksheet sheet) {
        if (isFilterSheet(sheet)) {
            AwManager.showErrorKey("w10640");
            return false;
        }
        return true;
    }

    /**
     * A tie-break weight built from two of the three channels, chosen by how they compare;
     * isStrongerBorder prefers the larger weight. Example: 0x804020 gives r 128, g 64, b 32; r > b
     * but b is not above g, so max(128, 64) + 32 = 160.
     */
    private static int rgbWeight(int rgb) {
        int r = rgb >> 16 & 255,
                g = rgb >> 8 & 255,
                b = rgb & 255;
        if (r > b) {
            if (b > g) {
                return r + g;
            } else {
                return Math.max(r, g) + b;
            }
        } else if (r < g) {
            return r + Math.max(b, g);
        } else {
            return b + g;
        }
    }

    /**
     * Checks in order: source book structure protection (w11414), null or empty sheets (w10146),
     * sharing on either book (w10454), the target's sheet limit (w10714), a visible sheet left
     * behind (w10082), any sheet left behind (w10149), target structure protection, formula unit
     * entries on the moved sheets (w10078), and finally that each sheet is a spreadsheet and not
     * the history sheet.
     */
    public static boolean canMoveSheets(SpreadsheetBook book, Worksheet[] sheets, SpreadsheetBook newBook) {
        if (book.isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
            return false;
        }
        if ((book == null) || (sheets == null) || (sheets.length == 0)) {
            AwManager.showErrorKey("w10146");
            return false;
        }
        if (isSharingActive(book)) {
            AwManager.showErrorKey("w10454");
            return false;
        }
        if (isSharingActive(newBook)) {
            AwManager.showErrorKey("w10454");
            return false;
        }
        int otherNum = sheets.length;
        // checkSheetCountLimit adds the moved count to the target's sheet count, so 65530 sheets
        // plus 7 moved fails.
        if (!checkSheetCountLimit(book, otherNum, newBook)) {
            AwManager.showErrorKey("w10714");
            return false;
        }
        // Fails when every sheet left in the source book would be hidden.
        if (!hasVisibleOtherSheet(book, sheets)) {
            AwManager.showErrorKey("w10082");
            return false;
        }
        if (!hasOtherSheets(book, sheets)) {
            AwManager.showErrorKey("w10149");
            return false;
        }
        if (newBook.isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
            return false;
        }
        if (hasLinkedSheet(book, sheets)) {
            AwManager.showErrorKey("w10078");
            return false;
        }
        for (int i = 0; i < sheets.length; i++) {
            // The history-sheet test reads the sheet the book returns for this id rather than the
            // array element; a sheet that is not a spreadsheet returns false with no message.
            if (!sheets[i].isSpreadSheet() || !checkNotSpecialSheet(book.getSheet(sheets[i].getID()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Carries the source book's default attribute into the destination library and rebases the
     * sheet and its cells on it. Nothing happens for the same book, when the source has no default
     * attribute, or when the imported index equals the destination's own book attribute index.
     */
    public static void remapCellAttrs(SpreadsheetBook srcBook, SpreadsheetBook destBook, Worksheet sheet) {
        if (srcBook == destBook) {
            return;
        } else if (srcBook.getDefAttr() == null) {
            return;
        }
        // transferAttr copies the source book attribute entry into the destination shared library;
        // importAttr then registers it in the destination cell attribute set under the source key,
        // giving bIdx.
        int sIdx = SharedAttrLib.transferAttr(srcBook.getSharedAttrLib(), destBook.getSharedAttrLib(), 268435484, srcBook.getBookAttrIndex(), 0);
        CellAttrSource libNew = destBook.getLibSet();
        int bIdx = libNew.importAttr(sIdx, srcBook.getLibSet().getAttrKey(srcBook.getBookAttrIndex()));
        int curIdx;
        if (bIdx != destBook.getBookAttrIndex()) {
            DCellAttr bAttr = libNew.getCellAttrByIndex(bIdx);
            DCellAttr wAttr = null;
            int newIdx;
            CellModel cell;
            curIdx = sheet.getAttrIndex();
            if (sheet != null && curIdx >= 1) {
                wAttr = libNew.getCellAttrByIndex(curIdx);
            }
            // A sheet with no attribute of its own (index below 1 or no entry) takes bIdx
            // directly; otherwise its attribute takes bAttr through addNone and is registered
            // again for a new index.
            if (wAttr == null) {
                sheet.setAttrIndex(bIdx);
            } else {
                wAttr.addNone(bAttr);
                newIdx = libNew.getAttrIndex(wAttr);
                sheet.setAttrIndex(newIdx);
            }
            PositionIterator<CellModel> iterator = sheet.iterator();
            while (iterator.hasNext()) {
                cell = iterator.next();
                curIdx = cell.getAttrIndex();
                // Index -1 leaves a cell untouched and -2 maps straight to bIdx; any other
                // attribute is cloned before addNone, and the merged copy is registered to get the
                // new index.
                if (curIdx == -1) {
                    continue;
                }
                if (curIdx == -2) {
                    newIdx = bIdx;
                } else {
                    DCellAttr cAttr = libNew.getCellAttrByIndex(curIdx);
                    cAttr = (DCellAttr) cAttr.clone();
                    cAttr.addNone(bAttr);
                    newIdx = libNew.getAttrIndex(cAttr);
                }
                // setCell stores the cell returned by setAttrIndex back at the iterator's
                // position.
                sheet.setCell(iterator.getRow(), iterator.getCol(), cell.setAttrIndex(newIdx));
            }
        }

    }

    /**
     * Asks about paste links once per call: the first sheet with a link address in the area shows
     * w20430, answer 2 cancels, and any other answer sets canLink so later sheets are not asked. A
     * formula unit conflict shows q50438 and returns at once, false for answers 1 and 2 and true
     * otherwise, without testing the remaining sheets. Null entries are skipped; a null array
     * gives false.
     */
    public static boolean canPasteRange(Worksheet[] sheets, int r0, int c0, int rcs, int ccs) {
        if (sheets == null) {
            return false;
        }
        boolean canLink = false;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == null) {
                continue;
            }
            if (!canLink) {
                if (LinkShifter.hasLinkAddressIn(sheets[i], r0, c0, rcs, ccs)) {
                    if (AwManager.showErrorKey("w20430") == 2) {
                        return false;
                    }

                    canLink = true;
                }
            }

            // rcs and ccs are counts turned into inclusive ends here: r0 10 with rcs 3 covers rows
            // 10 to 12.
            boolean conflict = hasConflictingRef(sheets[i], r0, c0, r0 + rcs - 1, c0 + ccs - 1);
            if (conflict) {
                int value = AwManager.showErrorKey("q50438");
                return value != 1 && value != 2;
            }
        }

        return true;
    }

    /**
     * When the auto filter's header row lies in r0..r1 and its columns lie inside c0..c1,
     * setAutoFilter(sheet, null) is called on the filter's AutoFilter, or on a new one when the
     * state holds none. Null sheets and sheets without filter data are left alone.
     */
    public static void resetAutoFilterInRange(Worksheet sheet, int r0, int c0, int r1, int c1) {
        if (sheet != null) {
            FilterState filter = sheet.getAutoFilterData();
            if (filter != null) {
                int row = filter.getRow();
                int filterC0 = filter.getStartCol();
                int filterC1 = filter.getEndCol();
                if (row >= r0 && row <= r1) {
                    if (filterC0 >= c0 && filterC1 <= c1) {
                        AutoFilter autoFilter = filter.getAutoFilter();
                        if (autoFilter == null) {
                            autoFilter = new AutoFilter();
                        }
                        autoFilter.setAutoFilter(sheet, null);
                    }
                }
            }
        }
    }

    /**
     * Each range, from the last, goes through canPasteRange with its start and counts; the first
     * refusal returns false. Null arguments give false and an empty vector gives true.
     */
    public static boolean canPasteRanges(Worksheet[] sheets, Vector<BasicRange> ranges) {
        if (sheets == null || ranges == null) {
            return false;
        }
        BasicRange br;
        int c0, r0, rcs, ccs;
        for (int i = ranges.size(); i-- > 0;) {
            br = ranges.get(i);
            r0 = br.getStartRow();
            c0 = br.getStartColumn();
            rcs = br.getRowCount();
            ccs = br.getColumnCount();

            if (!canPasteRange(sheets, r0, c0, rcs, ccs)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Each value found is handed to clearCellValue, which releases AttrHelper and Media values.
     * cIdx0..cIdx1 index the first dimension (rows, as copyValuesInRange passes them) and are
     * clipped to getMaxDataRow: with 5 there, 2..9 becomes 2..4, and a start of 5 or more does
     * nothing.
     */
    public static void copyCellValues(SpreadsheetBook srcBook, Worksheet sheet, int cIdx0, int rowNum0, int cIdx1, int rowNum1) {
        int rowMax = sheet.getMaxDataRow();
        if (cIdx0 >= rowMax) {
            return;
        } else if (cIdx1 >= rowMax) {
            cIdx1 = rowMax - 1;
        }
        int cIdx = cIdx0, rowIdx, cIdxNext, rowNum;
        CellTable data = sheet.getSheetData();
        while (cIdx <= cIdx1) {
            rowIdx = cIdx;
            cIdxNext = cIdx + 1;
            // The second index runs from rowNum0 up to rowNum1, capped by data.getRowEnd(rowIdx +
            // 1) - 1 for the current first index.
            rowNum = Math.min(data.getRowEnd(rowIdx + 1) - 1, rowNum1);
            for (int r = rowNum0; r <= rowNum; r++) {
                clearCellValue(srcBook, sheet, rowIdx, r, data.getCellValue(rowIdx, r));
            }
            cIdx = cIdxNext;
        }

    }

    /**
     * True when the book has more sheets than are given, so at least one stays.
     */
    private static boolean hasOtherSheets(SpreadsheetBook book, Worksheet[] sheets) {
        return book.getSheetCount() - sheets.length > 0;
    }

    /**
     * Mode 0 is what releaseCellValue passes to setCellValue for AttrHelper values.
     */
    public static void clearCellValue(SpreadsheetBook srcBook, Worksheet sheet, int cIdx, int rowNum, Object value) {
        releaseCellValue(srcBook, sheet, cIdx, rowNum, value, 0);

    }

    /**
     * For each non-null sheet, counts the rows (isRow) or columns in the ranges that are not
     * hidden, then asks checkShapeOverflow whether shapes moved by that count would pass the last
     * visible index; an overflow shows w10842 and returns false. hideSum holds that visible count:
     * rows 3..5 with row 4 hidden give 2.
     */
    public static boolean checkVisibleCount(Worksheet[] sheets, Vector<BasicRange> ranges, boolean isRow) {
        int start, end, pos, maxRow = 0;
        int hideSum = 0;
        boolean isMaxColAdjust = true;
        CellAttrUtils.RangeComparator comparator = new CellAttrUtils.RangeComparator(isMaxColAdjust);
        Worksheet sheet;
        BasicRange[] bRanges;
        for (int i = 0; i < sheets.length; i++) {
            sheet = sheets[i];
            if (sheet == null) {
                continue;
            }
            if (isRow) {
                // maxRow becomes the last index, then is lowered past trailing hidden rows or
                // columns, so shapes are judged against the last visible one.
                maxRow = 65535;
            } else {
                maxRow = 16383;
            }
            hideSum = 0;
            bRanges = new BasicRange[ranges.size()];
            // The ranges are copied and sorted per sheet, leaving the caller's vector in its
            // order; RangeComparator built with true sets the order.
            ranges.copyInto(bRanges);
            Arrays.sort(bRanges, comparator);
            if (isRow) {
                while (sheet.isRowHide(maxRow)) {
                    maxRow--;
                }
                // pos only moves forward, so a row below the cursor, including one already counted
                // for an earlier range, is not counted again for a later one.
                pos = 0;
                for (int j = bRanges.length - 1; j >= 0; j--) {
                    start = bRanges[j].getStartRow();
                    end = bRanges[j].getEndRow();
                    if (start > pos) {
                        pos = start;
                    }
                    if (pos > end) {
                        continue;
                    }
                    while (pos <= end) {
                        if (!sheet.isRowHide(pos)) {
                            hideSum++;
                        }
                        pos++;
                    }
                }
            } else {
                while (sheet.isColumnHide(maxRow)) {
                    maxRow--;
                }
                pos = 0;
                for (int j = bRanges.length - 1; j >= 0; j--) {
                    start = bRanges[j].getStartColumn();
                    end = bRanges[j].getEndColumn();
                    if (start > pos) {
                        pos = start;
                    }

                    if (pos > end) {
                        continue;
                    }
                    while (pos <= end) {
                        if (!sheet.isColumnHide(pos)) {
                            hideSum++;
                        }

                        pos++;
                    }
                }
            }
            // checkShapeOverflow receives the caller's ranges, not the sorted copy.
            if (checkShapeOverflow(sheet, ranges, hideSum, maxRow, isRow)) {
                AwManager.showErrorKey("w10842");
                return false;
            }

        }

        return true;
    }

    /**
     * Null does nothing; an AttrHelper value is removed from the cell with the given mode, then
     * every undo edit is discarded and extern data refreshed; a Media value is disposed through
     * MediaFormats. Other values are left in place.
     */
    public static void releaseCellValue(SpreadsheetBook book, Worksheet sheet, int cIdx, int rowNum, Object value, int mode) {
        if (value == null) {
            return;
        } else if (value instanceof AttrHelper) {
            sheet.setCellValue(cIdx, rowNum, null, mode);
            UndoHelper.getUndoManager().discardAllEdits();
            SheetTransfer.refreshExternData();

        } else if (value instanceof Media) {
            MediaFormats.dispose(value);
        }

    }

    /**
     * Refuses with w10008 when a range cuts a merged block, overlapping it without containing it.
     * Example: a merge on rows 2..3, columns 1..2 and a range on rows 3..5, columns 0..4 overlap,
     * and r0 3 is past the merge's 2, so false. Sheets with no or empty merge vectors are skipped.
     */
    public static boolean checkMergeOverlap(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> ranges, ECompoundEdit compdEdit) {
        Worksheet sheet;
        Vector<BasicRange> mergeCells;
        int a = 0, rcs = 0, j = 0;
        int r0 = 0, c0 = 0, c1 = 0, r1 = 0, ccs = 0;
        BasicRange bR;

        for (a = sheets.length; --a >= 0;) {
            sheet = sheets[a];
            mergeCells = sheet.getMergeVector();
            if (mergeCells == null) {
                continue;
            } else if (mergeCells.size() == 0) {
                continue;
            }
            for (j = ranges.size(); --j >= 0;) {
                bR = ranges.get(j);
                c0 = bR.getStartColumn();
                r0 = bR.getStartRow();
                ccs = bR.getColumnCount();
                rcs = bR.getRowCount();
                c1 = c0 + ccs - 1;
                r1 = r0 + rcs - 1;
                // A whole-sheet range (16384 columns by 65536 rows) contains every merge, so the
                // rest of this sheet's ranges are skipped.
                if ((ccs == 16384) && (rcs == 65536)) {
                    break;
                }
                for (int i = mergeCells.size(); --i >= 0;) {

                    BasicRange range = mergeCells.elementAt(i);
                    if (range.overlap(r0, c0, r1, c1)) {
                        if ((r0 > range.r0()) || (r1 < range.r1()) ||
                                (c0 > range.c0()) || (c1 < range.c1())) {
                            AwManager.showErrorKey("w10008");
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Takes the filtered row band from the auto filter (header row to end row) or, failing that,
     * the advanced filter's list range, and lets splitRanges cut the range there; with neither
     * filter the range comes back alone in a one-element array. The sheet must be a Sheet for the
     * cast.
     */
    public static BasicRange[] splitRangeByFilter(Worksheet sheet, BasicRange range) {
        int r0 = range.getStartRow();
        int r1 = range.getEndRow();
        int c0 = range.getStartColumn();
        int c1 = range.getEndColumn();
        int start, end;
        Sheet sheet2 = (Sheet) sheet;
        if (sheet2.getAutoFilterData() != null) {
            start = sheet2.getAutoFilterData().getRow();
            end = sheet2.getAutoFilterData().getEndRow();
        } else {
            if (sheet2.getAdvancedFilter() == null) {
                BasicRange[] result = null;
                result = new BasicRange[1];
                result[0] = range;
                return result;
            }
            CellRange cells = sheet2.getAdvancedFilter().getListRange();
            start = cells.getFirstRow();
            end = cells.getLastRow();
        }
        return splitRanges(sheet, r0, c0, r1, c1, start, end, range);
    }

    /**
     * Walks value and rebinds every BookBoundObject it reaches through changeBookAndID, recursing
     * into Vector elements, Hashtable and HashMap values and the elements of non-primitive arrays.
     * Any other object, null, an empty array or a primitive array is left as is.
     */
    public static void changeBookRecursive(Object value, SpreadsheetBook origBook, SpreadsheetBook book, int oID, int nID) {
        if (value == null) {
            return;
        }
        if (value instanceof BookBoundObject) {
            ((BookBoundObject) value).changeBookAndID(origBook, book, oID, nID);
            return;
        }
        if (value instanceof Vector) {
            Vector<?> v = (Vector<?>) value;
            for (int i = v.size(); i-- > 0;) {
                changeBookRecursive(v.get(i), origBook, book, oID, nID);
            }
            return;
        }
        if (value instanceof Hashtable) {
            Hashtable h = (Hashtable) value;
            for (Enumeration e = h.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object obj = h.get(key);
                changeBookRecursive(obj, origBook, book, oID, nID);
                // Putting the same value back under an existing key is not a structural change, so
                // doing it while walking the keys does not disturb the walk.
                h.put(key, obj);
            }
            return;
        }
        if (value instanceof HashMap) {
            HashMap h = (HashMap) value;
            for (Object key : h.keySet()) {
                Object obj = h.get(key);
                changeBookRecursive(obj, origBook, book, oID, nID);
                h.put(key, obj);
            }
            return;
        }

        Class<?> clz = value.getClass().getComponentType();
        if (clz == null) {
            return;
        }
        int length = Array.getLength(value);
        if (length == 0) {
            return;
        }
        if (clz.isPrimitive()) {
            return;
        }
        Object obj;
        for (int j = 0; j < length; j++) {
            obj = Array.get(value, j);
            changeBookRecursive(obj, origBook, book, oID, nID);
        }
    }

    /**
     * For each non-null sheet and range, PasteLinkHelper.updateLinkRange gets the range's start
     * and counts with false as the last argument. Null arguments do nothing.
     */
    public static void updateLinks(Worksheet[] sheets, Vector<BasicRange> ranges) {
        if (sheets == null || ranges == null) {
            return;
        }
        BasicRange range;
        SpreadsheetBook book;
        Worksheet sheet;
        int start0, start1, rowNum, colNum;
        for (int i = 0; i < sheets.length; i++) {
            sheet = sheets[i];
            if (sheet == null) {
                continue;
            }
            for (int j = ranges.size(); j-- > 0;) {
                range = ranges.get(j);
                if (range == null) {
                    continue;
                }
                start0 = range.getStartRow();
                start1 = range.getStartColumn();
                rowNum = range.getRowCount();
                colNum = range.getColumnCount();

                book = sheets[i].getBook();
                PasteLinkHelper.updateLinkRange(book, sheets[i], start0, start1, rowNum, colNum, false);
            }

        }

    }

    /**
     * Renames oldBookName to oldName in the series references of every chart collectCharts finds
     * on the sheet, working through the sheet's aux sheet; a sheet with no charts is left alone.
     */
    private static void replaceChartRefs(Worksheet sheet, String oldBookName, String oldName) {
        Vector<ChartObject> objs = collectCharts(sheet);
        if (objs == null) {
            return;
        }
        DoorsSheet auxSheet = sheet.getAuxSheet();
        ChartObject obj;
        for (int i = objs.size(); i-- > 0;) {
            obj = objs.get(i);
            SeriesRangeBuilder.renameBook(auxSheet, obj.getIndex(), oldBookName, oldName);
        }

    }

    /**
     * Passes r0, c0, r1, c1 to copyCellValues as its cIdx0, rowNum0, cIdx1, rowNum1, each sheet
     * with its own book.
     */
    public static void copyValuesInRange(Worksheet[] sheets, int r0, int c0, int r1, int c1) {
        if (sheets == null) {
            return;
        }
        SpreadsheetBook book;
        Worksheet sheet;
        for (int i = 0; i < sheets.length; i++) {
            sheet = sheets[i];
            if (sheet == null) {
                continue;
            }
            book = sheets[i].getBook();
            copyCellValues(book, sheets[i], r0, c0, r1, c1);
        }
    }

    /**
     * Visits the sheets from the last; a null vector leaves start at 0, so nothing runs.
     */
    public static void replaceChartRefsAll(Vector<Worksheet> sheets, String oldBookName, String oldName) {
        int start = 0;
        if (sheets != null) {
            start = sheets.size();
        }
        for (; start-- > 0;) {
            replaceChartRefs(sheets.get(start), oldBookName, oldName);
        }
    }

    /**
     * Handles each non-null range from the last through copyValuesInRange with inclusive start and
     * end indices.
     */
    public static void copyRangesValues(Worksheet[] sheets, Vector<BasicRange> ranges) {
        if (sheets == null || ranges == null) {
            return;
        }
        int r0, r1, c0, c1;
        BasicRange range;
        for (int i = ranges.size(); i-- > 0; ) {
            range = ranges.get(i);
            if (range == null) {
                continue;
            }
            r0 = range.getStartRow();
            c0 = range.getStartColumn();
            r1 = range.getEndRow();
            c1 = range.getEndColumn();
            copyValuesInRange(sheets, r0, c0, r1, c1);
        }
    }

    /**
     * Rewrites the sheet index lists (getWidths) of the view settings after the sheet at oldIndex
     * changes: mode 0 moves later indices up by one, mode 2 remaps them through oldvector to new
     * positions, and any other mode moves them down by one. j is found first as the index a
     * setting falls back to when it pointed at the sheet itself.
     */
    public static void adjustSheetReferences(SpreadsheetBook book, SheetSetting[] sss, Vector<Worksheet> oldvector, int oldIndex, int newIndex, int mode) {
        if ((sss == null) || (oldIndex < 0)) {
            return;
        }

        int i, j, k, j1, vers[];
        // A newIndex of number type 10 only affects type-10 settings: their first index drops by
        // one when it is at or past oldIndex and above 0, and nothing else changes.
        if (SheetUtils.getNumberType(newIndex) == 10) {
            for (i = sss.length; --i >= 0; ) {
                if ((sss[i] == null) || (SheetUtils.getNumberType(sss[i].getSheetId()) != 10)) {
                    continue;
                }
                vers = sss[i].getWidths();
                if (vers != null && vers[0] >= oldIndex && vers[0] > 0) {
                    vers[0]--;
                }
            }
            return;
        }
        Worksheet ws;
        findTarget:
        {
            // For modes other than 2, j is the next visible sheet after oldIndex, wrapping to the
            // start, and a result past oldIndex is lowered by one. Example: sheets 0..4 with 3
            // hidden and oldIndex 2: j goes 3, then 4, and becomes 3. When oldIndex is the last
            // sheet, j is the nearest visible sheet before it, or oldIndex if there is none.
            if (mode != 2) {
                i = oldvector.size();
                j = oldIndex + 1;
                if (j < i) {
                    // search forward for a visible sheet, wrapping to the first one
                    while (oldvector.get(j).isHide()) {
                        if (++j >= i) {
                            j = 0;
                        }
                    }
                    if (j > oldIndex) {
                        j--;
                    }
                } else {
                    for (j = oldIndex - 1; j >= 0; j--) {
                        if (!oldvector.get(j).isHide()) {
                            break findTarget;
                        }
                    }
                    j = oldIndex;
                }
            } else {
                j = oldIndex;
            }
        }
        for (i = sss.length; --i >= 0; ) {
            if (sss[i] == null) {
                continue;
            }
            // Only settings of number type 0 are rewritten here; a setting with no list gets {j}.
            if (SheetUtils.getNumberType(sss[i].getSheetId()) != 0) {
                continue;
            }
            vers = sss[i].getWidths();
            if (vers == null) {
                sss[i].setWidths(new int[]{j});
            } else if (mode == 2) {
                // For newIndex's setting in mode 2, j steps forward to a visible sheet of the
                // book, wrapping to index 0; on the second wrap the sheet at index 0 is made
                // visible and taken.
                if (sss[i].getSheetId() == newIndex) {
                    ws = book.getSheetFromIndex(j);
                    j1 = 0;
                    while (ws != null && ws.isHide()) {
                        j++;
                        ws = book.getSheetFromIndex(j);
                        if (ws == null) {
                            ws = book.getSheetFromIndex(0);
                            j1++;
                            j = 0;
                        }
                        if (j1 == 2) {
                            if (ws != null) {
                                ws.setHide(false);
                            }
                            break;
                        }
                    }
                    sss[i].setWidths(new int[]{j});
                    continue;
                }
                // Other settings in mode 2 map each index still inside oldvector to the book's
                // index of the sheet that held that position before.
                for (k = vers.length; --k >= 0; ) {
                    if (vers[k] < oldvector.size()) {
                        vers[k] = book.getSheetIndex(oldvector.get(vers[k]));
                    }
                }
            } else if (vers.length != 1) {
                // Lists of several indices: an entry equal to oldIndex is removed, except in mode
                // 0 where the list collapses to {oldIndex} for newIndex's setting or to its first
                // entry otherwise; entries past oldIndex shift by one as the mode says. Example,
                // mode 1 and oldIndex 2: {1, 2, 4} becomes {1, 3}.
                for (k = vers.length; --k >= 0; ) {
                    if (vers[k] == oldIndex) {
                        if (mode == 0) {
                            if (sss[i].getSheetId() == newIndex) {
                                vers = new int[]{oldIndex};
                            } else {
                                vers = new int[]{vers[0]};
                            }
                            break;
                        }
                        int[] newvers = new int[vers.length - 1];
                        System.arraycopy(vers, 0, newvers, 0, k);
                        int end = k + 1;
                        if (end < vers.length) {
                            System.arraycopy(vers, end, newvers, k, vers.length - end);
                        }
                        vers = newvers;
                    } else if (vers[k] > oldIndex) {
                        if (mode == 0) {
                            vers[k]++;
                        } else {
                            vers[k]--;
                        }
                    }
                }
                sss[i].setWidths(vers);
            } else if (vers[0] == oldIndex) {
                if (sss[i].getSheetId() == newIndex) {
                    vers[0] = j;
                } else if (mode == 0) {
                    vers[0]++;
                }
                sss[i].setWidths(vers);
            } else if (vers[0] > oldIndex) {
                if (mode == 0) {
                    vers[0]++;
                } else {
                    vers[0]--;
                }
                sss[i].setWidths(vers);
            }
        }
    }

    /**
     * A cell that already holds a SheetFormula is left alone. A SheetFormula value only clears the
     * cell's value and sets no attribute; any other value is stored together with attr, both with
     * mode 0.
     */
    private static void setCellIfEditable(Worksheet sheet, int row, int col, DCellAttr attr, Object value) {
        if (!isObjectCell(sheet, row, col)) {
            if (value != null && value instanceof SheetFormula) {
                sheet.setCellValue(row, col, null, 0);
            } else {
                sheet.setCellValue(row, col, value, 0);
                sheet.setAttribute(row, col, attr, 0);
            }
        }
    }

    /**
     * Copies the series references of every chart on srcSheet to destSheet through
     * SeriesRangeBuilder.copyRefs; a sheet without charts does nothing.
     */
    public static void copyChartRefs(Worksheet destSheet, Worksheet srcSheet) {
        Vector<ChartObject> objs = collectCharts(srcSheet);
        if (objs == null) {
            return;
        }
        ChartObject obj;
        for (int i = objs.size(); i-- > 0; ) {
            obj = objs.get(i);
            SeriesRangeBuilder.copyRefs(srcSheet, destSheet, obj.getIndex());

        }
    }

    /**
     * True when some cell-anchored shape, moved by hideSum rows or columns, would pass limit.
     * Shapes of cell position 0 are skipped, and a null shape array gives false.
     */
    private static boolean checkShapeOverflow(Worksheet sheet, Vector<BasicRange> ranges, int hideSum, int limit, boolean isRow) {
        ShapeObject[] object = (ShapeObject[]) sheet.getShapeModel().call(1, null);
        if (object == null) {
            return false;
        }

        int type, left, top, right, bottom;
        boolean flipH, flipV;
        int total = hideSum;
        for (int i = 0, len = object.length; i < len; i++) {
            type = object[i].getCellPosition();
            if (type == 0) {
                continue;
            }
            // left and top are the shape's start row and column, right and bottom its end row and
            // column.
            left = object[i].getStartRow();
            top = object[i].getStartColumn();
            right = object[i].getEndRow();
            bottom = object[i].getEndColumn();
            flipH = object[i].isHorizontalFlip();
            flipV = object[i].isVerticalFlip();
            // a shape of cell position 1 moves only by the ranges before it, so hideSum is reduced
            // first, starting again from the full count for each shape
            hideSum = total;
            if (type == 1) {
                hideSum = adjustRangeRows(ranges, hideSum, isRow, left, top, right, bottom, flipH, flipV);
            }
            // A shape flipped vertically is tested by its start row, otherwise by its end row;
            // columns likewise follow flipH. An unflipped shape ending on row 65530 with hideSum
            // 10 and limit 65535 gives 65540 and overflows.
            if (isRow) {
                if (flipV) {
                    if (left + hideSum > limit) {
                        return true;
                    }

                } else if (right + hideSum > limit) {
                    return true;

                }
            } else if (flipH) {
                if (top + hideSum > limit) {
                    return true;
                }

            } else if (bottom + hideSum > limit) {
                return true;

            }
        }
        return false;
    }

    /**
     * Visits every sheet of every registered book, skipping the sheets being moved, and updates
     * each chart's references from sheets to newSheets; when answer is 0 the charts also switch
     * the old book name to the new one. Table sheets are searched when the first new sheet is
     * embedded, ordinary sheets otherwise.
     */
    public static void updateChartRefsAcrossBooks(Worksheet[] sheets, Worksheet[] newSheets, int answer) {
        Vector<DoorsWorkbook> vec = DoorsRegistry.getBooks();
        if (vec == null) {
            return;
        }
        int num = vec.size();
        if (num == 0) {
            return;
        }

        // The book names come from the first sheet of each array, so both arrays must hold at
        // least one sheet.
        String oldDocId = sheets[0].getBook().getBookName();
        String newDocId = newSheets[0].getBook().getBookName();
        DoorsWorkbook item;
        SpreadsheetBook book;
        Worksheet sheet;
        Vector<ChartObject> objs;
        ChartObject obj;
        Vector<Worksheet> v;
        for (int i = 0; i < num; i++) {
            item = vec.get(i);
            book = item.getDocumentInfo();
            if (book == null) {
                continue;
            }
            v = null;
            if (newSheets[0].isEmbedSheet()) {
                v = book.getTableSheetVector();
            } else {
                v = book.getSheetVector();
            }
            if (v == null) {
                continue;
            } else if (v.size() == 0) {
                continue;
            }
            for (int j = v.size(); j-- > 0;) {
                sheet = v.get(j);
                if (sheet != null) {
                    if (!containsSheet(sheets, sheet)) {
                        objs = collectCharts(sheet);
                        if (objs == null) {
                            continue;
                        }
                        for (int k = objs.size(); k-- > 0;) {
                            obj = objs.get(k);
                            SeriesRangeBuilder.updateSheetReferences(sheet, obj.getIndex(), sheets, newSheets, answer, true);
                            if (answer == 0) {
                                SeriesRangeBuilder.renameBook(sheet.getAuxSheet(), obj.getIndex(), oldDocId, newDocId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when some shape touching the shift would be pushed past the last index. layArea and
     * knowsFormulaUnit are the row and column counts of the shift starting at row and col; isRow
     * selects shapes by rows and tests columns against 16383, otherwise it selects by columns and
     * tests rows against 65535. Example: 3 inserted columns and a shape ending at column 16382
     * give 16385, so true.
     */
    private static boolean checkShapeBounds(Worksheet sheet, int row, int col, int layArea, int knowsFormulaUnit, boolean isRow) {
        ShapeObject[] object = (ShapeObject[]) sheet.getShapeModel().call(1, null);
        if (object == null) {
            return false;
        }
        int type, r0, c0, r1, c1, rend, cend;
        boolean flipH, flipV;
        rend = row + layArea - 1;
        cend = col + knowsFormulaUnit - 1;
        for (int i = 0, len = object.length; i < len; i++) {
            type = object[i].getCellPosition();
            // Shapes of any cell position but 2 are judged by their cell box; a flipped shape
            // qualifies when it merely overlaps the band, an unflipped one only when it lies
            // wholly inside it.
            if (type != 2) {
                r0 = object[i].getStartRow();
                c0 = object[i].getStartColumn();
                r1 = object[i].getEndRow();
                c1 = object[i].getEndColumn();
                flipH = object[i].isHorizontalFlip();
                flipV = object[i].isVerticalFlip();
                if (isRow) {
                    if (flipV) {
                        if (r1 < row || r0 > rend) {
                            continue;
                        }
                        if (flipH) {
                            if (c0 + knowsFormulaUnit > 16383) {
                                return true;
                            }

                        } else if (c1 + knowsFormulaUnit > 16383) {
                            return true;
                        }
                    } else {
                        if (r0 < row || r1 > rend) {
                            continue;
                        }
                        if (flipH) {
                            if (c0 + knowsFormulaUnit > 16383) {
                                return true;
                            }
                        } else if (c1 + knowsFormulaUnit > 16383) {
                            return true;
                        }
                    }
                } else {
                    if (flipH) {
                        if (c1 < col || c0 > cend) {
                            continue;
                        }
                        if (flipV) {
                            if (r0 + layArea > 65535) {
                                return true;
                            }

                        } else if (r1 + layArea > 65535) {
                            return true;
                        }
                    } else {
                        if (c0 < col || c1 > cend) {
                            continue;
                        }
                        if (flipV) {
                            if (r0 + layArea > 65535) {
                                return true;
                            }

                        } else if (r1 + layArea > 65535) {
                            return true;
                        }
                    }

                }

            } else {
                // comment shapes are checked by their anchor cell
                if (object[i].getObjectType() == 10) {
                    // The anchor's column plus the shift width must stay within 16383, or its row
                    // plus the shift height within 65535.
                    r0 = object[i].getCommentRow();
                    c0 = object[i].getCommentColumn();
                    if (isRow) {
                        if (r0 < row || r0 > rend) {
                            continue;

                        }
                        if (c0 + knowsFormulaUnit > 16383) {
                            return true;
                        }

                    } else {
                        if (c0 < col || c0 > cend) {
                            continue;
                        }
                        if (r0 + layArea > 65535) {
                            return true;
                        }

                    }
                }
            }
        }

        return false;
    }

    /**
     * Hands name copying to the origin book's NameFunction; a book without one does nothing.
     */
    public static void updateFunctionRefs(SpreadsheetBook origBook, Worksheet[] sheets, SpreadsheetBook newBook, Worksheet[] newSheets, int answer) {
        NameFunction fn;

        fn = NameFunction.getFunction(origBook);
        if (fn == null) {
            return;
        }
        fn.copySheetNames(sheets, newBook, newSheets, answer);
    }

    /**
     * Returns the first sheet whose name equals name exactly, or -1; a null name gives -1.
     */
    public static int indexOfSheetName(String name, Worksheet[] sheets) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < sheets.length; i++) {
            if (name.equals(sheets[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs at least two sheets; then true if any has an active filter as hasActiveFilter sees it.
     */
    public static boolean hasMultipleFilteredSheets(Worksheet[] sheets) {
        int n = 0;
        if (sheets != null) {
            n = sheets.length;
        }
        if (n <= 1) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (hasActiveFilter(sheets[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the view models a sheet carries into newBook. For an embedded new sheet each old view
     * is cloned and given the sheet's id through setViewScale. Otherwise one view is made per
     * number-type-0 setting of the new book, cloned from the old view in the same position or,
     * past the old views, from getSheetViewModel(-1) or a new SheetView.
     */
    public static SheetView[] buildSheetViewModels(Worksheet oldSheet, SpreadsheetBook newBook, Worksheet newSheet) {
        SheetView[] oldViews = (SheetView[]) oldSheet.getAllSheetViewModel();
        int oldNum = 0;
        if (oldViews != null) {
            oldNum = oldViews.length;
        }

        if (newSheet.isEmbedSheet()) {
            SheetView[] views = new SheetView[oldNum];
            for (int i = 0; i < oldNum; i++) {
                views[i] = (SheetView) oldViews[i].clone();
                views[i].bindSheet(newSheet);
                views[i].setViewScale(newSheet.getID());
            }
            return views;
        }

        SheetSetting[] setting = (SheetSetting[]) newBook.getBookViewModel();

        int newNum = 0;
        if (setting != null) {
            for (int i = 0; i < setting.length; i++) {
                if (SheetUtils.getNumberType(setting[i].getSheetId()) == 0) {
                    newNum++;
                }
            }
        }
        // With no type-0 setting in the new book a single view is returned, cloned from the first
        // old view when there is one, with setViewScale(0).
        if (newNum == 0) {
            SheetView[] views = new SheetView[1];
            SheetView[] oldsheetModels = (SheetView[]) oldSheet.getAllSheetViewModel();
            if (oldViews != null) {
                views[0] = (SheetView) oldsheetModels[0].clone();
            } else {
                views[0] = new SheetView();
            }
            views[0].bindSheet(newSheet);
            views[0].setViewScale(0);
            return views;
        }

        SheetView[] views = new SheetView[newNum];
        SheetView sv;

        int new_now = 0;
        // new_now advances to the next type-0 setting for each view. Example: two old views and
        // three type-0 settings give views cloned from old views 0 and 1 and a third from
        // getSheetViewModel(-1), each paired with its setting's sheet id.
        for (int ki = 0; ki < newNum; ki++) {
            for (; new_now < setting.length; new_now++) {
                if (SheetUtils.getNumberType(setting[new_now].getSheetId()) == 0) {
                    break;
                }
            }
            if (new_now >= setting.length) {
                new_now = newBook.getActiveViewID();
            }
            if (ki < oldNum) {
                views[ki] = (SheetView) oldViews[ki].clone();
                views[ki].bindSheet(newSheet);
                views[ki].setViewScale(setting[new_now].getSheetId());
            } else {
                sv = (SheetView) oldSheet.getSheetViewModel(-1);
                if (sv != null) {
                    views[ki] = (SheetView) sv.clone();
                } else {
                    views[ki] = new SheetView();
                }
                views[ki].bindSheet(newSheet);
                views[ki].setViewScale(setting[new_now].getSheetId());
            }
            new_now++;
        }
        return views;
    }

    /**
     * Gathers every chart reachable from the sheet: the sheet's application chart and charts among
     * its series-source shapes (type 3 directly, inside type 22 groups or inside type 21
     * canvases), or, for a Sheet flagged hasAppChart, chart values in cells; then charts among the
     * shape model's shapes. Returns null rather than an empty vector, which callers test.
     */
    private static Vector<ChartObject> collectCharts(Worksheet sheet) {
        if (sheet == null) {
            return null;
        }
        Vector<ChartObject> charts = new Vector<ChartObject>();
        ChartObject chart = sheet.getIApplicationChart();
        ShapeObject[] shapes = null;
        if (chart != null) {
            charts.add(chart);

            shapes = ChartAttrUtil.loadSeriesSources(sheet.getAuxSheet(), chart.getIndex(), false);
            if (shapes != null) {
                int len = shapes.length;
                ShapeObject[] childs;
                for (int i = 0; i < len; i++) {
                    if (shapes[i].getObjectType() == 3) {
                        charts.add((ChartObject) shapes[i].getDataByPointer());
                    } else if (shapes[i].getObjectType() == 22) {
                        childs = shapes[i].getObjects();
                        if (childs != null) {
                            for (int j = 0, num2 = childs.length; j < num2; j++) {
                                if (childs[j].getObjectType() == 3) {
                                    charts.add((ChartObject) childs[j].getDataByPointer());
                                }
                            }
                        }
                    } else if (shapes[i].getObjectType() == 21) {
                        ShapeObject[] curShapes = ((CanvasObject) shapes[i]).getCurrentObjects();
                        if (curShapes != null) {
                            for (int m = 0, n = curShapes.length; m < n; m++) {
                                if (curShapes[m].getObjectType() == 3) {
                                    charts.add((ChartObject) curShapes[m].getDataByPointer());
                                } else if (curShapes[m].getObjectType() == 22) {
                                    childs = curShapes[m].getObjects();
                                    if (childs != null) {
                                        for (int j = 0, num2 = childs.length; j < num2; j++) {
                                            if (childs[j].getObjectType() == 3) {
                                                charts.add((ChartObject) childs[j].getDataByPointer());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (((Sheet) sheet).hasAppChart) {
            Iterator<?> it = sheet.iterator();
            while (it.hasNext()) {
                CellModel model = (CellModel) it.next();
                if (model.getCellValue() instanceof ChartObject) {
                    charts.add((ChartObject) model.getCellValue());
                }
            }
        }

        shapes = (ShapeObject[]) sheet.getShapeModel().call(1, null);
        if (shapes == null) {
            // With no shape model shapes and app type 1 or 2, the shapes are rebuilt from the
            // ApplicationChart values stored along row 48 of the aux sheet.
            if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                ArrayList<ShapeObject> arryList = new ArrayList<>();
                int maxCol = sheet.getAuxSheet().getMaxColumn(48, 48);
                for (int i = 0; i < maxCol; i++) {
                    Object value = sheet.getAuxSheet().getRowObjectOneValue(48, i);
                    if (value instanceof ApplicationChart) {
                        ApplicationChart app = (ApplicationChart) value;
                        arryList.add((ShapeObject) app.getSolidObject());
                    }
                }
                shapes = new ShapeObject[arryList.size()];
                for (int i = 0; i < arryList.size(); i++) {
                    shapes[i] = arryList.get(i);
                }
            }
        }
        int numShape = 0;
        if (shapes != null) {
            numShape = shapes.length;
        }
        // Composite shapes contribute their type 3 children, visited from the last; plain shapes
        // count when they are type 3 themselves.
        for (int i = 0; i < numShape; i++) {
            if (shapes[i] != null) {
                if (shapes[i] instanceof CompositeObject) {
                    ShapeObject[] childs = ((CompositeObject) shapes[i]).getObjects();
                    if (childs != null) {
                        for (int j = childs.length - 1; j >= 0; j--) {
                            if (childs[j] != null) {
                                if (childs[j].getObjectType() == 3) {
                                    charts.add((ChartObject) childs[j].getDataByPointer());
                                }
                            }
                        }
                    }
                } else {
                    if (shapes[i].getObjectType() == 3) {
                        charts.add((ChartObject) shapes[i].getDataByPointer());
                    }
                }
            }
        }

        return charts.size() > 0 ? charts : null;
    }

    /**
     * Shared with the listener inside waitForUserChoice; each call replaces dialogHandler, so two
     * waits at once would share one handler and one result.
     */
    private static Handler dialogHandler;
    private static boolean dialogResult;

    // runs a nested main loop until the dialog answer arrives; the handler ends the loop by throwing
    private static boolean waitForUserChoice() {
        // The no-argument Handler binds to the calling thread's looper and Looper.loop() runs that
        // thread's queue, so this must run on a thread with a looper. On an answer the listener
        // sets dialogResult, true only when which is -1, and posts a message; its handler throws,
        // which ends loop(), is caught and printed below, and dialogResult is returned.
        dialogHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                throw new RuntimeException();
            }
        };
        AwManager.showErrorWithListener(MainTool.getContext(), "w20150", new AwManager.OnChooseListener() {
            @Override
            public void onChoose(int which) {
                dialogResult = which == -1;
                Message message = dialogHandler.obtainMessage();
                dialogHandler.sendMessage(message);
            }
        });
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogResult;
    }

    /**
     * Collects the outer and diagonal borders shared by the whole range into style.
     * Returns a bit mask of the edges that are not uniform (1 top, 2 left, 4 right, 8 bottom, 0x10 diagonal).
     */
    public static int computeBorderAttr(Worksheet sheet, int r0, int c0, int row, int col, DCellAttr style) {
        // Range types 1, 2 and 3 from SheetUtils.getRangeType have their far edge cut back to the
        // used data; other types scan to row and col. The top and left edges start from (r0, c0),
        // the right and bottom edges from (row, col).
        int index = sheet.getEntireAttrIndex(r0, c0);
        int rangeType = SheetUtils.getRangeType(r0, c0, row, col);
        int lastRow, lastCol;
        if (2 == rangeType) {
            lastCol = sheet.getMaxColumn(r0, c0, row, col) - 1;
            lastRow = row;
        } else if (1 == rangeType) {
            lastRow = sheet.getMaxRow(r0, c0, row, col) - 1;
            lastCol = col;
        } else if (3 == rangeType) {
            lastRow = sheet.getMaxDataRow() - 1;
            lastCol = sheet.getMaxDataColumn() - 1;
        } else {
            lastRow = row;
            lastCol = col;
        }
        // Borders with no colour of their own compare with the gridline colour, or
        // ColorScheme.gridColor when the sheet has none.
        Color nullColor = sheet.getGridlineColor();
        if (nullColor == null) {
            nullColor = ColorScheme.gridColor;
        }
        CellAttrSource attrLib = sheet.getBook().getLibSet();
        EditDispatcher libSet = (EditDispatcher) attrLib;
        int startKey = libSet.fillIndexOrNone(index);
        int error = 0;
        int in1, in2, type0;

        int topIndex;
        // mergeBorderIndex picks whether the first cell or the cell above supplies the shared
        // edge. Each later column repeats the choice, and compareBorders must report 1 against the
        // first column's choice, side 52 meaning a cell's own top and 55 the neighbour's bottom.
        // The first mismatch sets bit 1 and leaves style's top unchanged.
        if (r0 > 0) {
            topIndex = mergeBorderIndex(attrLib, index, sheet.getEntireAttrIndex(r0 - 1, c0), 52, nullColor);
        } else {
            topIndex = index;
        }
        DCellAttr styleA = attrLib.getCellAttrByIndex(topIndex);
        if (styleA != null && ((styleA.hasTopB && styleA.tbType >= 0) || (styleA.hasBottomB && styleA.bbType >= 0))) {
            type0 = libSet.fillIndexOrNone(topIndex);
            for (int j1 = c0 + 1; j1 <= lastCol; j1++) {
                in2 = sheet.getEntireAttrIndex(r0, j1);
                if (r0 > 0) {
                    in1 = mergeBorderIndex(attrLib, in2, sheet.getEntireAttrIndex(r0 - 1, j1), 52, nullColor);
                } else {
                    in1 = in2;
                }
                if (libSet.compareBorders(type0, libSet.fillIndexOrNone(in1), index == topIndex ? 52 : 55, in2 == in1 ? 52 : 55) != 1) {
                    error = 1;
                    break;
                }
            }
            // When all columns agree, style takes the first cell's own top border, or the
            // neighbour's bottom border copied field by field into the top.
            if ((error & 1) == 0) {
                if (topIndex == index) {
                    if (styleA.hasTopB && styleA.tbType >= 0) {
                        style.addTopBorder(styleA);
                    }
                } else {
                    style.hasTopB = styleA.hasBottomB;
                    style.tbType = styleA.bbType;
                    style.tbWidth = styleA.bbWidth;
                    style.tbColor = styleA.bbColor;
                }
            }
        }

        int leftIndex;
        // Left edge, same scheme against the cell to the left: side 53 for a cell's own left, 54
        // for the neighbour's right, bit 2 on mismatch.
        if (c0 > 0) {
            leftIndex = mergeBorderIndex(attrLib, index, sheet.getEntireAttrIndex(r0, c0 - 1), 53, nullColor);
        } else {
            leftIndex = index;
        }
        DCellAttr styleB = attrLib.getCellAttrByIndex(leftIndex);
        if (styleB != null && ((styleB.hasLeftB && styleB.lbType >= 0) || (styleB.hasRightB && styleB.rbType >= 0))) {
            type0 = libSet.fillIndexOrNone(leftIndex);
            for (int j1 = r0 + 1; j1 <= lastRow; j1++) {
                in2 = sheet.getEntireAttrIndex(j1, c0);
                if (c0 > 0) {
                    in1 = mergeBorderIndex(attrLib, in2, sheet.getEntireAttrIndex(j1, c0 - 1), 53, nullColor);
                } else {
                    in1 = in2;
                }
                if (libSet.compareBorders(type0, libSet.fillIndexOrNone(in1), index == leftIndex ? 53 : 54, in2 == in1 ? 53 : 54) != 1) {
                    error |= 2;
                    break;
                }
            }
            if ((error & 2) == 0) {
                if (leftIndex == index) {
                    if (styleB.hasLeftB && styleB.lbType >= 0) {
                        style.addLeftBorder(styleB);
                    }
                } else {
                    style.hasLeftB = styleB.hasRightB;
                    style.lbType = styleB.rbType;
                    style.lbWidth = styleB.rbWidth;
                    style.lbColor = styleB.rbColor;
                }
            }
        }

        int endIndex = sheet.getEntireAttrIndex(row, col);
        int rightIndex;
        // Right edge, anchored on (row, col) and compared down rows r0 to lastRow against the
        // column to the right; at column 16383 there is no neighbour and the cell's own index is
        // used. Bit 4 on mismatch.
        if (col < 16383) {
            rightIndex = mergeBorderIndex(attrLib, endIndex, sheet.getEntireAttrIndex(row, col + 1), 54, nullColor);
        } else {
            rightIndex = endIndex;
        }
        DCellAttr styleC = attrLib.getCellAttrByIndex(rightIndex);
        if (styleC != null && ((styleC.hasLeftB && styleC.lbType >= 0) || (styleC.hasRightB && styleC.rbType >= 0))) {
            type0 = libSet.fillIndexOrNone(rightIndex);
            for (int j1 = r0; j1 <= lastRow; j1++) {
                in2 = sheet.getEntireAttrIndex(j1, col);
                if (col < 16383) {
                    in1 = mergeBorderIndex(attrLib, in2, sheet.getEntireAttrIndex(j1, col + 1), 54, nullColor);
                } else {
                    in1 = in2;
                }
                if (libSet.compareBorders(type0, libSet.fillIndexOrNone(in1), endIndex == rightIndex ? 54 : 53, in2 == in1 ? 54 : 53) != 1) {
                    error |= 4;
                    break;
                }
            }
            if ((error & 4) == 0) {
                if (rightIndex == endIndex) {
                    if (styleC.hasRightB && styleC.rbType >= 0) {
                        style.addRightBorder(styleC);
                    }
                } else {
                    style.hasRightB = styleC.hasLeftB;
                    style.rbType = styleC.lbType;
                    style.rbWidth = styleC.lbWidth;
                    style.rbColor = styleC.lbColor;
                }
            }
        }

        int bottomIndex;
        // Bottom edge against the row below, across columns c0 to lastCol; at row 65535 the cell
        // stands alone. Bit 8 on mismatch.
        if (row < 65535) {
            bottomIndex = mergeBorderIndex(attrLib, endIndex, sheet.getEntireAttrIndex(row + 1, col), 55, nullColor);
        } else {
            bottomIndex = endIndex;
        }
        DCellAttr styleD = attrLib.getCellAttrByIndex(bottomIndex);
        if (styleD != null && ((styleD.hasTopB && styleD.tbType >= 0) || (styleD.hasBottomB && styleD.bbType >= 0))) {
            type0 = libSet.fillIndexOrNone(bottomIndex);
            for (int j1 = c0; j1 <= lastCol; j1++) {
                in2 = sheet.getEntireAttrIndex(row, j1);
                if (row < 65535) {
                    in1 = mergeBorderIndex(attrLib, in2, sheet.getEntireAttrIndex(row + 1, j1), 55, nullColor);
                } else {
                    in1 = in2;
                }
                if (libSet.compareBorders(type0, libSet.fillIndexOrNone(in1), endIndex == bottomIndex ? 55 : 52, in2 == in1 ? 55 : 52) != 1) {
                    error |= 8;
                    break;
                }
            }
            if ((error & 8) == 0) {
                if (bottomIndex == endIndex) {
                    if (styleD.hasBottomB && styleD.bbType >= 0) {
                        style.addBottomBorder(styleD);
                    }
                } else {
                    style.hasBottomB = styleD.hasTopB;
                    style.bbType = styleD.tbType;
                    style.bbWidth = styleD.tbWidth;
                    style.bbColor = styleD.tbColor;
                }
            }
        }

        // Diagonals are taken only if every cell in r0..lastRow, c0..lastCol matches the start
        // cell on both diagonal sides (56 and 57); the first mismatch returns with 0x10 added and
        // no diagonal in style. The loop consumes r0, so nothing after it can read the original
        // value.
        DCellAttr styleE = attrLib.getCellAttrByIndex(endIndex);
        if (styleE != null && ((styleE.hasLTopB && styleE.ltbType >= 0) || (styleE.hasRTopB && styleE.rtbType >= 0))) {
            for (; r0 <= lastRow; r0++) {
                for (int j1 = c0; j1 <= lastCol; j1++) {
                    int type1 = libSet.fillIndexOrNone(sheet.getEntireAttrIndex(r0, j1));
                    if (libSet.compareBorders(startKey, type1, 56, 56) == 0
                            || libSet.compareBorders(startKey, type1, 57, 57) != 1) {
                        return error | 0x10;
                    }
                }
            }
            style.addLTopBorder(styleE);
            style.addRTopBorder(styleE);
        }
        return error;
    }

    private static BasicRange[] splitRanges(Worksheet sheet, int r0, int c0, int r1, int c1, int m0, int m1, BasicRange range) {
        // Only when r0..r1 meets the filter band m0..m1 is the range cut into runs of rows
        // isRowHidden reports visible; otherwise the given range comes back alone. Example: rows
        // 2..6 with row 4 hidden give 2..3 and 5..6. With no active filter the result is one new
        // range r0..r1, and when every row is hidden it is null.
        if ((r1 >= m0) && (m1 >= r0)) {
            // collect the runs of visible rows
            int start = r0, end = r0 - 1;
            BasicRange[] result = null;
            for (int i = r0; i <= r1; i++) {
                if (isRowHidden(sheet, i)) {
                    if (end >= start) {
                        result = appendRange(result, start, end, c0, c1);
                    }
                    start = i + 1;
                } else {
                    end = i;
                }
            }
            // A final run is open only when the last row was visible, so end equals r1 here.
            return start <= r1 ? appendRange(result, start, end, c0, c1) : result;
        }
        BasicRange[] result = new BasicRange[1];
        result[0] = range;
        return result;
    }

    /**
     * DoorsAttribute values write themselves; booleans become a 4-byte int 1 or 0, doubles their raw
     * 64-bit pattern; any other type gives null
     */
    public static byte[] serializeValue(DoorsSheet sheet, Object valueO, int version) {
        if (valueO instanceof DoorsAttribute) {
            return ((DoorsAttribute) valueO).getBytes(sheet, version);
        } else if (valueO instanceof Boolean) {
            boolean value = ((Boolean) valueO).booleanValue();
            byte[] bins = new byte[4];
            PrimitiveBytes.writeInt(bins, 0, value ? 1 : 0);
            return bins;
        } else if (valueO instanceof Integer) {
            // Integers take 4 bytes and longs 8 through PrimitiveBytes; strings go through
            // PrimitiveBytes.toUtf16Bytes.
            int value = ((Integer) valueO).intValue();
            byte[] bins = new byte[4];
            PrimitiveBytes.writeInt(bins, 0, value);
            return bins;
        } else if (valueO instanceof Long) {
            long value = ((Long) valueO).longValue();
            byte[] bins = new byte[8];
            PrimitiveBytes.writeLong(bins, 0, value);
            return bins;
        } else if (valueO instanceof Double) {
            double value = ((Double) valueO).doubleValue();
            byte[] bins = new byte[8];
            long longValue = Double.doubleToLongBits(value);
            PrimitiveBytes.writeLong(bins, 0, longValue);
            return bins;
        } else if (valueO instanceof String) {
            String value = (String) valueO;
            return PrimitiveBytes.toUtf16Bytes(value);
        }
        return null;
    }

    /**
     * Disposes every Media value in a jagged array of cells; null rows, null cells and null values
     * are skipped and other values are left alone.
     */
    public static void releaseMediaCells(CellModel[][] cells) {
        if (cells == null) {
            return;
        }
        int num = cells.length;
        if (num == 0) {
            return;
        }
        CellModel[] rowCell;
        CellModel cell;
        Object cValue;
        for (int i = 0; i < num; i++) {
            rowCell = cells[i];
            if (rowCell == null) {
                continue;
            }
            for (int j = 0; j < rowCell.length; j++) {
                cell = rowCell[j];
                if (cell == null) {
                    continue;
                }
                cValue = cell.getCellValue();
                if (cValue == null) {
                    continue;
                }
                if (cValue instanceof Media) {
                    MediaFormats.dispose(cValue);
                }
            }
        }
    }

    /**
     * -1 means no formula unit entry, nor a merge holding one, meets the area; otherwise the
     * answer to q50438 is returned for the caller to judge.
     */
    private static int getCheckResult(Worksheet sheet, int r0, int c0, int r1, int c1) {
        if (hasConflictingRef(sheet, r0, c0, r1, c1)) {
            return AwManager.showErrorKey("q50438");
        }
        return -1;
    }

    /**
     * Turns rich-text cell content in r0..row, c0..col, walked from the bottom-right, into plain
     * values. A cell whose extended attribute 32708 is a valid index names a ComposeElement in aux
     * table 23; the element's length less one is passed as the length to TextControl.getPlainText,
     * so an element of length 1 or less gives no text and its cell value is cleared. Cells without
     * a valid index are left alone.
     */
    public static void processComposeCells(Document2 doc2, Worksheet sheet, int r0, int c0, int row, int col) {
        if (sheet == null) {
            return;
        }
        int btord;
        ComposeElement cele;
        DCellAttr attr;
        CellTable ss = sheet.getSheetData();
        DoorsSheet auxObj = sheet.getAuxSheet();
        CellModel cell;
        for (int r = row; r >= r0; r--) {
            for (int c = col; c >= c0; c--) {
                // The data table is read at r + 1, c + 1 while values are written at r, c; a
                // missing cell gets Integer.MAX_VALUE, which AttrUtil.isValidIndex judges.
                cell = ss.getCellAt(r + 1, c + 1);
                if (cell != null) {
                    btord = cell.getExtAttrValue(32708);
                } else {
                    btord = Integer.MAX_VALUE;
                }
                Object parsed = null;
                Object value;
                if (AttrUtil.isValidIndex(btord)) {
                    cele = (ComposeElement) auxObj.getCellObject(23, btord);
                    value = cele;
                } else {
                    cele = null;
                    value = null;
                }
                if (value != null) {
                    long ne = cele.getLength(doc2) - 1L;
                    String text = null;
                    if (ne > 0) {
                        text = TextControl.getPlainText(doc2, cele.getStartOffset(doc2), ne, (int) ne);
                    }

                    if (text != null && text.length() > 0) {
                        // attr is the shared ViewCellAttr.tvca instance, cleared and filled here
                        // and then passed to setCellIfEditable, so its contents last only until
                        // the next cell.
                        attr = ViewCellAttr.tvca;
                        attr.clear();
                        attr.setApostrophe = true;
                        boolean apostrophe = SheetUtils.startsWithQuote(text);
                        // Text opening with a quote keeps the ComposeElement as the value and only
                        // marks the apostrophe; other text is parsed by FormulaParser2 at (r, c).
                        if (apostrophe) {
                            attr.isApostrophe = apostrophe;
                        } else {
                            Object result = FormulaParser2.parse(text, sheet, r, c);

                            // A non-empty string result is used and its own quote sets the
                            // apostrophe; an empty string leaves parsed null, so the cell is
                            // cleared. A formula is evaluated before being stored, a null result
                            // falls back to the raw text, and anything else is stored as parsed.
                            if (result instanceof String) {
                                String s = (String) result;
                                if (s.length() != 0) {
                                    attr.isApostrophe = SheetUtils.startsWithQuote(s);
                                    parsed = result;
                                }
                            } else if (result instanceof SheetFormula) {
                                FormulaCalculator.evaluateCellValue((SheetFormula) result, sheet, r, c);
                                parsed = result;
                            } else if (result == null && text != null) {
                                attr.isApostrophe = false;
                                parsed = text;
                            } else {
                                parsed = result;
                            }
                            sheet.setAttribute(r, c, FormulaParser2.getInputAttr(sheet), 0);
                            value = parsed;
                        }
                        // With the apostrophe set, the first character is removed from the value:
                        // substring for strings, ComposeElementKit.removeFirstChar on the aux
                        // document for elements.
                        if (attr.isApostrophe) {
                            if (value instanceof String) {
                                value = ((String) value).substring(1);
                            } else if (value instanceof ComposeElement) {
                                ComposeElementKit.removeFirstChar(SheetUtils.getAuxDocument(sheet), (ComposeElement) value);
                            }
                        }
                        setCellIfEditable(sheet, r, c, attr, value);
                    } else {
                        ss.setCellValue(r, c, null, 0);
                    }
                }
            }
        }

    }

    /**
     * Ranks line styles when weights tie; the higher rank wins in isStrongerBorder. 0 gives 5, 1
     * gives 0, 2 to 5 give 4 down to 1 (6 minus the type), and any other type ranks as itself, so
     * type 7 outranks type 0.
     */
    private static int borderPriority(int borderType) {
        switch (borderType) {
            case 0:
                return 5;
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
            case 5:
                return 6 - borderType;
            default:
                return borderType;
        }
    }

    /**
     * Vector form of excludeHiddenRows; with no active filter the result holds the same ranges in
     * a new vector.
     */
    public static Vector<BasicRange> visibleRanges(Worksheet sheet, Vector<BasicRange> candidate) {
        BasicRange[] bR = new BasicRange[candidate.size()];
        candidate.toArray(bR);
        bR = RangeOps.excludeHiddenRows(sheet, bR);
        Vector<BasicRange> vec = new Vector<BasicRange>(bR.length);
        for (int i = 0; i < bR.length; i++) {
            vec.add(bR[i]);
        }
        return vec;
    }

    /**
     * Unboxes each element in order; a null vector gives null.
     */
    public static int[] toIntArray(Vector<Integer> integerVec) {
        if (integerVec != null) {
            int num = integerVec.size();
            int[] intArray = new int[num];
            for (int index = 0; index < num; index++) {
                intArray[index] = integerVec.get(index).intValue();
            }
            return intArray;
        } else {
            return null;
        }
    }

    /**
     * Returns a new array one longer with the range r0..r1, c0..c1 at the end; the source array is
     * not changed, and null starts a one-element array.
     */
    private static BasicRange[] appendRange(BasicRange[] source, int r0, int r1, int c0, int c1) {
        BasicRange range = null;
        if (source == null) {
            source = new BasicRange[1];
            range = new BasicRange(r0, c0, r1, c1);
            source[0] = range;
            return source;
        }
        int length = source.length;
        BasicRange[] reReference = new BasicRange[length + 1];
        System.arraycopy(source, 0, reReference, 0, source.length);
        range = new BasicRange(r0, c0, r1, c1);
        reReference[source.length] = range;
        return reReference;
    }

    /**
     * With an active filter, cuts each range into runs of rows that are not hidden, across the
     * range's full width; without one the same array is returned. hideCnt counts the current run
     * of visible rows. Example: rows 10..14 with 12 hidden give 10..11 and 13..14; a range with
     * every row hidden gives nothing, and a null array gives an empty one.
     */
    public static BasicRange[] excludeHiddenRows(Worksheet sheet, BasicRange[] ranges) {
        if (!hasActiveFilter(sheet)) {
            return ranges;
        }
        int rows;
        BasicRange br;
        int r0, c0, rcs, ccs, hideCnt, num;
        if (ranges != null) {
            num = ranges.length;
        } else {
            num = 0;
        }
        Vector<BasicRange> v = new Vector<BasicRange>(num);
        for (int i = 0; i < num; i++) {
            br = ranges[i];
            r0 = br.getStartRow();
            c0 = br.getStartColumn();
            rcs = br.getRowCount();
            ccs = br.getColumnCount();
            hideCnt = 0;
            for (int j = 0; j < rcs; j++) {
                rows = r0 + j;
                if (sheet.isRowHide(rows)) {
                    if (hideCnt > 0) {
                        v.addElement(new BasicRange(rows - hideCnt, c0, rows - 1, c0 + ccs - 1));
                        hideCnt = 0;
                    }
                } else {
                    hideCnt++;
                }
            }
            if (hideCnt > 0) {
                v.addElement(new BasicRange(r0 + rcs - hideCnt, c0, r0 + rcs - 1, c0 + ccs - 1));
            }
        }
        ranges = new BasicRange[v.size()];
        v.toArray(ranges);
        return ranges;
    }

    /**
     * Null gives null; otherwise a new array in vector order.
     */
    public static BasicRange[] toRangeArray(Vector<BasicRange> rangeVector) {
        if (rangeVector == null) {
            return null;
        }
        BasicRange[] array = new BasicRange[rangeVector.size()];
        rangeVector.toArray(array);
        return array;
    }

    /**
     * Searches the document's unit table, where element 0 of each entry is an int array holding
     * the sheet id at 3, the row at 4 and the column at 5, for an entry on this sheet inside
     * r0..r0 + rcs - 1, c0..c0 + ccs - 1. The whole table is scanned even after a hit.
     */
    public static boolean hasFormulaInRange(SpreadsheetBook book, Worksheet sheet, int r0, int c0, int rcs, int ccs) {
        Object[][] formula = ((WorkBookDocument) book.getParent()).unitTable;
        if (formula == null) {
            return false;
        }
        int r1 = r0 + rcs - 1;
        int c1 = c0 + ccs - 1;
        int sheetID = sheet.getID();
        int r, c;
        int[] attr = null;
        int num = formula.length;
        boolean canFomula = false;

        for (int i = num; i-- > 0;) {

            attr = (int[]) formula[i][0];
            int id = attr[3];
            if (id != sheetID) {
                continue;
            }
            r = attr[4];
            c = attr[5];
            if ((r >= r0) && (r <= r1) && (c >= c0) && (c <= c1)) {
                canFomula = true;
            }

        }
        return canFomula;

    }

    /**
     * Derives a border attribute for a new value from up to five neighbouring cells of the same kind
     * (numbers or text) in the column above or the row to the left. Returns -1 when no pattern applies.
     */
    private static int computeBorderMerge(SpreadsheetBook book, Worksheet sheet, int r0, int r1, int c0, int c1, Object data) {
        // Numbers are kind 1 and strings or compose elements kind 2; other data gives -1 at once.
        int kind;
        if (data instanceof Number) {
            kind = 1;
        } else if (!(data instanceof String) && !(data instanceof ComposeElement)) {
            kind = 0;
        } else {
            kind = 2;
        }
        if (kind == 0) {
            return -1;
        }
        // The scanned line is a column when r0 differs from r1, a row otherwise; count is its
        // length, at most five when called from getBorderIndex.
        boolean vertical = r1 - r0 != 0;
        int count = (vertical ? r1 - r0 : c1 - c0) + 1;
        int[] indexes = new int[count];
        DCellAttr[] borders = new DCellAttr[count];
        CellAttrSource libSet = book.getLibSet();
        int matches = 0;
        int n = 0;
        // For each cell the attribute clone loses its top and bottom borders; any border left is
        // kept in borders, and indexes gets the library index of the attribute with borders set
        // aside, or -1 when the cell has no attribute.
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                Object cellValue = sheet.getCellValue(r, c);
                if (kind == 1 && cellValue instanceof Number
                        || kind == 2 && (cellValue instanceof String || cellValue instanceof ComposeElement)) {
                    matches++;
                }
                DCellAttr attr = CellAttrUtil.getCellAttr(book, sheet, r, c);
                if (attr == null) {
                    borders[n] = null;
                    indexes[n] = -1;
                } else {
                    DCellAttr copy = (DCellAttr) attr.clone();
                    copy.removeTopBorder();
                    copy.removeBottomBorder();
                    if (!copy.hasBorder()) {
                        borders[n] = null;
                    } else {
                        borders[n] = new DCellAttr();
                        borders[n].addBorderAttribute(copy);
                        copy = copy.clearBorder();
                    }
                    indexes[n] = libSet.getAttrIndex(copy);
                }
                n++;
            }
        }
        // Fewer than three neighbours holding the same kind of value give no pattern.
        if (matches < 3) {
            return -1;
        }
        // common is the repeated non-border attribute CellAttrUtil.findRepeatedAttr finds; the
        // nearest neighbour, the last cell, decides which borders may join it.
        int common = CellAttrUtil.findRepeatedAttr(indexes);
        int last = count - 1;
        DCellAttr lastBorder = borders[last];
        if (lastBorder == null) {
            return common;
        }
        int nullCount = 0;
        for (int k = 0; k < count; k++) {
            if (borders[k] == null) {
                nullCount++;
            }
        }
        DCellAttr attr;
        // In a column, if any neighbour has no side border, only a diagonal on the nearest cell is
        // carried (its left and right removed), and without a diagonal the result is common.
        // Otherwise the nearest cell keeps its left or right border only if every earlier cell has
        // that side with the same type and colour.
        if (vertical) {
            if (nullCount != 0) {
                if (!lastBorder.hasLTopB && !lastBorder.hasRTopB) {
                    return common;
                }
                lastBorder.removeLeftBorder();
                lastBorder.removeRightBorder();
                if (common == -1) {
                    return libSet.getAttrIndex(lastBorder);
                }
                attr = libSet.getCellAttrByIndex(common);
                if (attr != null) {
                    attr = (DCellAttr) attr.clone();
                }
                attr.addBorderAttribute(lastBorder);
                return libSet.getAttrIndex(attr);
            }
            // Example: five cells above, each with a type 1 left border of the same colour, keep
            // the left border; if one of them lacks it, the left border is dropped.
            for (int k = 0; k < last; k++) {
                if (lastBorder.hasLeftB && borders[k].hasLeftB) {
                    if (lastBorder.lbType != borders[k].lbType
                            || lastBorder.lbColor == null && borders[k].lbColor != null
                            || lastBorder.lbColor != null && !lastBorder.lbColor.equals(borders[k].lbColor)) {
                        lastBorder.removeLeftBorder();
                    }
                } else if (lastBorder.hasLeftB && !borders[k].hasLeftB) {
                    lastBorder.removeLeftBorder();
                }
                if (lastBorder.hasRightB && borders[k].hasRightB) {
                    if (lastBorder.rbType == borders[k].rbType
                            && (lastBorder.rbColor != null || borders[k].rbColor == null)
                            && (lastBorder.rbColor == null || lastBorder.rbColor.equals(borders[k].rbColor))) {
                        continue;
                    }
                    lastBorder.removeRightBorder();
                } else if (lastBorder.hasRightB && !borders[k].hasRightB) {
                    lastBorder.removeRightBorder();
                }
            }
        } else {
            // In a row up to two neighbours may lack borders. The left border is kept if each
            // earlier cell shows it on its left or the cell before shows it on its right (column
            // c0 - 1 for the first); the right border is kept if each earlier cell has it on its
            // right or the next cell has it on its left.
            if (nullCount > 2) {
                if (!lastBorder.hasLTopB && !lastBorder.hasRTopB) {
                    return common;
                }
                lastBorder.removeLeftBorder();
                lastBorder.removeRightBorder();
                if (common == -1) {
                    return libSet.getAttrIndex(lastBorder);
                }
                attr = (DCellAttr) libSet.getCellAttrByIndex(common).clone();
                attr.addBorderAttribute(lastBorder);
                return libSet.getAttrIndex(attr);
            }
            int lbType;
            Color lbColor;
            boolean keepLeft;
            if (lastBorder.hasLeftB) {
                lbType = lastBorder.lbType;
                lbColor = lastBorder.lbColor;
                keepLeft = true;
            } else {
                DCellAttr prev = borders[last - 1];
                if (prev == null || !prev.hasRightB) {
                    lbColor = null;
                    keepLeft = false;
                    lbType = -1;
                } else {
                    lbType = prev.rbType;
                    lbColor = prev.rbColor;
                    keepLeft = true;
                }
            }
            int rbType;
            Color rbColor;
            boolean keepRight;
            if (lastBorder.hasRightB) {
                rbType = lastBorder.rbType;
                rbColor = lastBorder.rbColor;
                keepRight = true;
            } else {
                rbColor = null;
                rbType = -1;
                keepRight = false;
            }
            for (int k = 0; k < last; k++) {
                if (keepLeft) {
                    if (borders[k] != null && borders[k].hasLeftB) {
                        if (lbType != borders[k].lbType || lbColor == null && borders[k].lbColor != null
                                || lbColor != null && !lbColor.equals(borders[k].lbColor)) {
                            keepLeft = false;
                        }
                    } else if (k == 0) {
                        if (c0 > 0) {
                            DCellAttr before = CellAttrUtil.getCellAttr(book, sheet, r0, c0 - 1);
                            if (before == null || !before.hasRightB || lbType != before.rbType
                                    || lbColor == null && before.rbColor != null
                                    || lbColor != null && !lbColor.equals(before.rbColor)) {
                                keepLeft = false;
                            }
                        }
                    } else {
                        DCellAttr prev = borders[k - 1];
                        if (prev == null || !prev.hasRightB || lbType != prev.rbType
                                || lbColor == null && prev.rbColor != null
                                || lbColor != null && !lbColor.equals(prev.rbColor)) {
                            keepLeft = false;
                        }
                    }
                }
                if (keepRight) {
                    if (borders[k] != null && borders[k].hasRightB) {
                        if (rbType == borders[k].rbType && (rbColor != null || borders[k].rbColor == null)
                                && (rbColor == null || rbColor.equals(borders[k].rbColor))) {
                            continue;
                        }
                    } else {
                        int next = k + 1;
                        if (next < last && borders[next] != null && borders[next].hasLeftB && rbType == borders[next].lbType
                                && (rbColor != null || borders[next].lbColor == null)
                                && (rbColor == null || rbColor.equals(borders[next].lbColor))) {
                            continue;
                        }
                    }
                    keepRight = false;
                }
            }
            if (!keepLeft) {
                lastBorder.removeLeftBorder();
            }
            if (!keepRight) {
                lastBorder.removeRightBorder();
            }
        }
        // If no border survives, common is returned; otherwise the survivors are added to a clone
        // of common, or stand alone when common is -1, and registered for an index.
        if (!lastBorder.hasBorder()) {
            return common;
        }
        if (common == -1) {
            attr = lastBorder;
        } else {
            DCellAttr base = libSet.getCellAttrByIndex(common);
            if (base != null) {
                attr = (DCellAttr) base.clone();
            } else {
                attr = new DCellAttr();
            }
            attr.addBorderAttribute(lastBorder);
        }
        return libSet.getAttrIndex(attr);
    }

    /**
     * Picks which of two adjacent cells supplies the border on the shared edge
     * (52 top, 53 left, 54 right, 55 bottom of the first cell); -1 when neither has one.
     */
    private static int mergeBorderIndex(CellAttrSource attrLib, int index1, int index2, int side, Color color) {
        // Identical indices return at once. A missing attribute on one side leaves the other's
        // border, or -1 when it has none of a valid type; with both present isStrongerBorder
        // decides, border colours left null comparing as color.
        if (index1 == index2) {
            return index1;
        }
        DCellAttr attr = attrLib.getCellAttrByIndex(index1);
        DCellAttr attr1 = attrLib.getCellAttrByIndex(index2);
        switch (side) {
            case 52: {
                if (attr == null) {
                    return attr1 == null || !attr1.hasBottomB || attr1.bbType < 0 ? -1 : index2;
                }
                if (attr1 == null) {
                    return !attr.hasTopB || attr.tbType < 0 ? -1 : index1;
                }
                Color color1 = attr.tbColor != null ? attr.tbColor : color;
                Color color2 = attr1.bbColor != null ? attr1.bbColor : color;
                return isStrongerBorder(attr.tbType, attr.tbWidth, color1, attr1.bbType, attr1.bbWidth, color2) ? index1 : index2;
            }
            case 53: {
                if (attr == null) {
                    return attr1 == null || !attr1.hasRightB || attr1.rbType < 0 ? -1 : index2;
                }
                if (attr1 == null) {
                    return !attr.hasLeftB || attr.lbType < 0 ? -1 : index1;
                }
                Color color1 = attr.lbColor != null ? attr.lbColor : color;
                Color color2 = attr1.rbColor != null ? attr1.rbColor : color;
                return isStrongerBorder(attr.lbType, attr.lbWidth, color1, attr1.rbType, attr1.rbWidth, color2) ? index1 : index2;
            }
            case 54: {
                if (attr == null) {
                    return attr1 == null || !attr1.hasLeftB || attr1.lbType < 0 ? -1 : index2;
                }
                if (attr1 == null) {
                    return !attr.hasRightB || attr.rbType < 0 ? -1 : index1;
                }
                Color color1 = attr.rbColor != null ? attr.rbColor : color;
                Color color2 = attr1.lbColor != null ? attr1.lbColor : color;
                return isStrongerBorder(attr.rbType, attr.rbWidth, color1, attr1.lbType, attr1.lbWidth, color2) ? index1 : index2;
            }
            case 55: {
                if (attr == null) {
                    return attr1 == null || !attr1.hasTopB || attr1.tbType < 0 ? -1 : index2;
                }
                if (attr1 == null) {
                    return !attr.hasBottomB || attr.bbType < 0 ? -1 : index1;
                }
                Color color1 = attr.bbColor != null ? attr.bbColor : color;
                Color color2 = attr1.tbColor != null ? attr1.tbColor : color;
                return isStrongerBorder(attr.bbType, attr.bbWidth, color1, attr1.tbType, attr1.tbWidth, color2) ? index1 : index2;
            }
            default:
                return index1;
        }
    }

    /**
     * Seeds the border of a value at (r0, c0) from up to five cells above, then up to five to the
     * left. Example: r0 8 scans rows 3..7 and r0 4 rows 0..3; r0 below 3 skips the column. Null
     * data means the cell's current value is used, and the result passes through getValidIndex on
     * the book's library set.
     */
    public static int getBorderIndex(SpreadsheetBook book, Worksheet sheet,
            int r0, int c0, Object data) {
        int killSign = -1;
        int oldNum = 0;
        if (data == null) {
            data = sheet.getCellValue(r0, c0);
        }
        if (r0 >= 3) {
            if (r0 <= 5) {
                oldNum = 0;
            } else {
                oldNum = r0 - 5;
            }
            killSign = computeBorderMerge(book, sheet, oldNum, r0 - 1, c0, c0, data);
        }
        if (killSign == -1) {
            if (c0 >= 3) {
                if (c0 <= 5) {
                    oldNum = 0;
                } else {
                    oldNum = c0 - 5;
                }
                killSign = computeBorderMerge(book, sheet, r0, r0, oldNum, c0 - 1, data);
            }
        }
        return ((EditDispatcher) ((WorkBook) book).libSet).getValidIndex(killSign);
    }

    /**
     * Whether the first border wins over the second: by weight, then style priority,
     * then the darker colour.
     */
    public static boolean isStrongerBorder(int type1, float width1, Color color1, int type2, float width2, Color color2) {
        // Identical type, width and colour object count as stronger, so a tie keeps the first.
        // When only one border has a valid type (0 or more) it wins; when neither has, the answer
        // is false.
        if (type1 == type2 && width1 == width2 && color1 == color2) {
            return true;
        }
        if (type1 >= 0 && type2 >= 0) {
            // Weight from BorderFactory.computeWidth decides first, then borderPriority, then the
            // darker colour by 5 R + 10 G + 2 B, then rgbWeight. Example: at equal weight and
            // style, black (0) beats pure red (5 x 255 = 1275).
            float weight1 = BorderFactory.computeWidth(type1, width1);
            float weight2 = BorderFactory.computeWidth(type2, width2);
            if (weight1 > weight2) {
                return true;
            }
            if (weight1 < weight2) {
                return false;
            }
            int priority1 = borderPriority(type1);
            int priority2 = borderPriority(type2);
            if (priority1 > priority2) {
                return true;
            }
            if (priority1 < priority2) {
                return false;
            }
            int rgb1 = color1.getRGB();
            int brightness1 = (rgb1 >> 16 & 0xff) * 5 + (rgb1 >> 8 & 0xff) * 10 + (rgb1 & 0xff) * 2;
            int rgb2 = color2.getRGB();
            int brightness2 = (rgb2 >> 16 & 0xff) * 5 + (rgb2 >> 8 & 0xff) * 10 + (rgb2 & 0xff) * 2;
            if (brightness1 < brightness2) {
                return true;
            }
            if (brightness1 > brightness2) {
                return false;
            }
            return rgbWeight(rgb1) > rgbWeight(rgb2);
        }
        return type1 >= 0;
    }

    /**
     * Subtracts from rows the count of every range that ends at or before the shape's edge: its
     * start row or column unless flipped, its end when flipped. Example: rows 5, ranges on rows
     * 2..3 and 20..22, a shape starting on row 10: the first range ends at 3, so 2 is taken off
     * and 3 returned; the second ends after row 10 and is skipped.
     */
    private static int adjustRangeRows(Vector<BasicRange> ranges, int rows, boolean isRow, int left, int top, int right, int bottom, boolean flipH, boolean flipV) {
        BasicRange range;
        int start, end;
        for (int i = 0, len = ranges.size(); i < len; i++) {
            range = ranges.get(i);
            if (isRow) {
                end = range.getEndRow();
                start = range.getRowCount();
                if (flipV) {
                    if (end > right) {
                        continue;
                    }
                } else if (end > left) {
                    continue;
                }
            } else {
                end = range.getEndColumn();
                start = range.getColumnCount();
                if (flipH) {
                    if (end > bottom) {
                        continue;
                    }
                } else if (end > top) {
                    continue;
                }
            }
            rows -= start;
        }
        return rows;
    }

    /**
     * True when the sheet count plus the selected sheet ids stays within 65536; a null book gives
     * false.
     */
    public static boolean isSheetCountValid(SpreadsheetBook book) {
        if (book == null) {
            return false;

        }
        int num = book.getSheetVector().size();
        int select = book.getSelectSheetID().size();
        return num + select <= 65536;
    }

    /**
     * The position of oldId in sheetIds picks the id at the same position in sheetIds2; not found
     * gives -1.
     */
    private static int mapSheetId(int[] sheetIds, int[] sheetIds2, int oldId) {
        int id;
        for (int i = 0; i < sheetIds.length; i++) {
            id = sheetIds[i];
            if (id == oldId) {
                return sheetIds2[i];
            }
        }
        return -1;
    }

    /**
     * book only has to be non-null; the limit is on newBook's sheet count plus length.
     */
    private static boolean checkSheetCountLimit(SpreadsheetBook book, int length, SpreadsheetBook newBook) {
        if ((book == null) || (newBook == null)) {
            return false;
        }
        int sheetCount = newBook.getSheetCount();
        return sheetCount + length <= 65536;
    }

    /**
     * row and col are the start, and rcs and ccs the inclusive end, of the area. True when a unit
     * table entry on this sheet lies in the area, or when the merge holding an entry outside it
     * overlaps the area.
     */
    public static boolean hasConflictingRef(Worksheet sheet, int row, int col, int rcs, int ccs) {
        Object[][] formula = ((WorkBookDocument) sheet.getParent()).unitTable;
        if (formula == null) {
            return false;
        }
        int notify = sheet.getID();
        int[] attr;
        int r, c;
        BasicRange range;
        for (int i = formula.length; i-- > 0;) {
            attr = (int[]) formula[i][0];
            int id = attr[3];
            if (id != notify) {
                continue;
            }
            r = attr[4];
            c = attr[5];
            if ((r >= row) && (r <= rcs) && (c >= col) && (c <= ccs)) {
                return true;
            }
            range = sheet.getMergeCell(r, c);
            if (range == null) {
                continue;
            }
            if (range.overlap(row, col, rcs, ccs)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Forwards to canOperateAll unchanged.
     */
    public static boolean canOperateRangesOnBook(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> ranges) {

        return canOperateAll(book, sheets, ranges);
    }

    /**
     * Mixing plain ranges with whole rows or columns shows w10293 and returns true; a uniform
     * selection or an empty array gives false.
     */
    public static boolean hasMixedRowColumn(BasicRange[] ranges) {
        boolean flag = false;

        int num = ranges.length;
        // -1 none yet, 0 plain ranges, 1 whole rows or columns
        int type = -1;
        for (int i = 0; i < num; i++) {
            if ((!ranges[i].isWholeRow()) && (!ranges[i].isWholeColumn())) {
                if (type == 1) {
                    flag = true;
                    break;
                }
                type = 0;
            } else {
                if (type == 0) {
                    flag = true;
                    break;
                }
                type = 1;
            }
        }
        if (flag) {
            AwManager.showErrorKey("w10293");
            return true;
        }
        return false;
    }

    /**
     * answers 1 and 2 block; -1, 0 and any other answer let the operation go on
     */
    private static boolean isNotBlocked(Worksheet sheet, int r0, int c0,
            int r1, int c1) {
        int result = getCheckResult(sheet, r0, c0, r1, c1);
        return result != 1 && result != 2;
    }

    /**
     * True when some sheet of the book not in sheets, compared by identity, is visible.
     */
    private static boolean hasVisibleOtherSheet(SpreadsheetBook book, Worksheet[] sheets) {
        boolean select = false;
        Vector<Worksheet> vc = book.getSheetVector();
        Worksheet sheet;
        for (int i = vc.size(); --i >= 0;) {
            sheet = vc.get(i);
            select = false;
            for (int j = sheets.length; --j >= 0;) {
                if (sheet == sheets[j]) {
                    select = true;
                    break;
                }
            }
            if (select) {
                continue;
            } else if (!sheet.isHide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks q50438 wherever a range meets a unit entry: answer 0 accepts the whole operation at
     * once, 1 or 2 refuses it, and anything else, including -1 for no conflict, moves on. Null
     * sheets are skipped.
     */
    private static boolean canOperateRangesInSheets(Worksheet[] sheets, Vector<BasicRange> ranges) {
        int result;
        for (int i = sheets.length; i-- > 0;) {
            if (sheets[i] == null) {
                continue;
            }
            for (int j = ranges.size(); j-- > 0;) {
                BasicRange range = ranges.get(j);
                int start0 = range.getStartRow();
                int start1 = range.getStartColumn();
                int rowNum = range.getEndRow();
                int colNum = range.getEndColumn();
                result = getCheckResult(sheets[i], start0, start1, rowNum, colNum);
                switch (result) {
                    case 0:
                        return true;
                    case 1:
                    case 2:
                        return false;
                    default:
                }
            }
        }
        return true;
    }

    /**
     * True when any unit table entry belongs to one of the given sheets, by the sheet id at index
     * 3 of the entry.
     */
    private static boolean hasLinkedSheet(SpreadsheetBook book, Worksheet[] sheets) {
        Object[][] formula = ((WorkBookDocument) book.getParent()).unitTable;
        if (formula == null) {
            return false;
        }
        int id;
        int[] attr = null;
        for (int i = formula.length; i-- > 0;) {
            attr = (int[]) formula[i][0];
            id = attr[3];
            for (int j = sheets.length; j-- > 0;) {
                if (id == sheets[j].getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null arguments let the operation go on. checkPasteLinkState answering 1 accepts at once and
     * 2 refuses; other answers move on to the next range and sheet.
     */
    public static boolean canOperateUnderLimit(Worksheet[] sheets, Vector<BasicRange> ranges) {

        if (sheets == null || ranges == null) {
            return true;
        }

        int c0, r0, row, col;
        BasicRange range;
        for (int i = sheets.length; i-- > 0; ) {
            for (int j = ranges.size(); j-- > 0;) {
                range = ranges.get(j);
                r0 = range.getStartRow();
                c0 = range.getStartColumn();
                row = range.getRowCount();
                col = range.getColumnCount();

                int result = checkPasteLinkState(sheets[i], r0, c0, row, col);
                if (result == 1) {
                    return true;

                }
                if (result == 2) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Identity search; a null or empty vector, or no match, gives -1.
     */
    public static int indexOfSheet(Vector<Worksheet> sheets, Worksheet sheet) {
        if (sheets == null) {
            return -1;
        } else {
            int num = sheets.size();
            if (num == 0) {
                return -1;
            } else {
                for (int i = 0; i < num; i++) {
                    if (sheets.get(i) == sheet) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * canOperateAll over the book's selected sheets.
     */
    public static boolean canOperateSelected(SpreadsheetBook book, Vector<BasicRange> ranges) {

        Worksheet[] sheets = book.getSelectSheets();
        return canOperateAll(book, sheets, ranges);
    }

    /**
     * Moves the rows of doors sheet 600009 from origBook (nSheet) into book (oSheet), appended
     * after book's last filled row. Each moved row gets column 4 set to book's largest sheet id,
     * column 5 its sheet id mapped through the moved sheets (the active sheet when unmapped), and
     * column 8 an attribute re-imported into book. Per-sheet units at fixed row offsets are copied
     * for each moved sheet, and the source rows and per-sheet objects are emptied.
     */
    public static void copySheetDoors(SpreadsheetBook origBook, SpreadsheetBook book, Worksheet[] origSheets, Worksheet[] sheets) {
        int origNum = origSheets.length;
        int[] origIDs = new int[origNum];
        int[] sheetIDs = new int[origNum];
        for (int i = 0; i < origNum; i++) {
            origIDs[i] = origSheets[i].getID();
            sheetIDs[i] = sheets[i].getID();
        }
        int maxID = -1;
        for (int i = 0; i < book.getSheetCount(); i++) {
            int sheetID = book.getSheetID(i);
            if (maxID < sheetID) {
                maxID = sheetID;
            }
        }

        DoorsSheet oSheet = book.getDoorsSheet(600009);
        DoorsSheet nSheet = origBook.getDoorsSheet(600009);

        // nCurRow ends at the first row from 1 whose column 1 is empty; the copy loop then reads
        // origBook rows from 1 up to its first empty one.
        int nCurRow = 0;
        while (true) {
            nCurRow++;
            Object item = oSheet.getDoorsUnit(nCurRow, 1);
            if (item == null) {
                break;
            }
        }
        int oCurRow = 0;
        while (true) {
            oCurRow++;
            Object item = nSheet.getDoorsUnit(oCurRow, 1);
            if (item == null) {
                break;
            }
            Object[] obj = nSheet.getSingleRowObjectForFC(oCurRow);
            oSheet.setSingleRowObjectForFC(nCurRow, obj);
            oSheet.setDoorsUnit(nCurRow, 4, maxID);
            int oSheetID = ((Integer) nSheet.getDoorsUnit(oCurRow, 5)).intValue();
            int newSheetID = mapSheetId(origIDs, sheetIDs, oSheetID);
            if (newSheetID == -1) {
                newSheetID = book.getActiveSheetID();
            }
            oSheet.setDoorsUnit(nCurRow, 5, newSheetID);
            item = nSheet.getDoorsUnit(oCurRow, 8);
            int attrIndex = book.setDoorsRowObject(0, origBook.getDoorsRowObject(0, ((Integer) item).intValue()));
            oSheet.setDoorsUnit(nCurRow, 8, attrIndex);
            nSheet.setSingleRowObjectForFC(oCurRow, null);
            // The per-sheet object slot is 3727 + (row - 1) x 256 + sheet id, so row 2 gives 3983
            // plus the id; it is worked out for the target row and the source row separately.
            int oOffset = (nCurRow - 1) * 256 + 3728;
            int nOffset = (oCurRow - 1) * 256 + 3728;
            oOffset--;
            nOffset--;
            for (int i = 0; i < origNum; i++) {
                int oSheetID2 = origIDs[i];
                int nSheetID2 = sheetIDs[i];
                oSheet.setDoorsUnit(nSheetID2 + 256 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 256 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 512 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 512 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 768 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 768 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 1024 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 1024 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 1280 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 1280 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 1536 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 1536 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 1792 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 1792 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 2560 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 2560 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 2816 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 2816 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 3072 + 1, nCurRow, nSheet.getDoorsUnit(oSheetID2 + 3072 + 1, oCurRow));
                oSheet.setDoorsUnit(nSheetID2 + 2304 + 1, nCurRow, nSheetID2);
                oSheet.setSingleRowObjectForFC(nSheetID2 + oOffset, nSheet.getSingleRowObjectForFC(oSheetID2 + nOffset));

                nSheet.setSingleRowObjectForFC(oSheetID2 + nOffset, null);
            }
            nCurRow++;
        }

    }

    /**
     * Order: for each sheet, multi-calculation paste support on its visible ranges; then
     * protection with dialogs and the edit-range guard, where true refuses; then formula unit
     * conflicts; then paste links. A null sheet array skips the first step.
     */
    public static boolean canOperateAll(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> ranges) {

        int num = 0;
        if (sheets != null) {
            num = sheets.length;
        }
        for (int i = 0; i < num; i++) {
            Vector<BasicRange> visible = visibleRanges(sheets[i], ranges);
            Worksheet[] isheets = new Worksheet[]{sheets[i]};
            boolean canCalculat = MultiCalculationSupport.canPasteRanges(book.getBookName(), isheets, visible);
            if (!canCalculat) {
                return false;
            }
        }
        if (checkRangesEditable(book, sheets, ranges, 0, true, true)) {
            return false;
        }
        if (!canOperateRangesInSheets(sheets, ranges)) {
            return false;
        }

        if (!canOperateUnderLimit(sheets, ranges)) {
            return false;
        }
        return true;
    }

    /**
     * Searches from the end, so the last sheet with ID wins; null entries are skipped.
     */
    public static int indexOfSheetId(Worksheet[] sheets, int ID) {
        if (sheets != null) {
            for (int i = sheets.length; --i >= 0;) {
                if ((sheets[i] != null) && (sheets[i].getID() == ID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Clips the end to the used data, then opens each link in the area with openLinkAt, passing
     * state, which stays true only while every answer so far was -1. Answer 2 returns at once;
     * otherwise the last cell's answer is returned. An area with no link address gives -1.
     */
    public static int checkPasteLinkState(Worksheet sheet, int r0, int c0,
            int rcs, int ccs) {
        int r1 = r0 + rcs - 1;
        int c1 = c0 + ccs - 1;
        r1 = Math.min(r1, sheet.getMaxDataRow() - 1);
        c1 = Math.min(c1, sheet.getMaxDataColumn() - 1);
        int result = -1;
        boolean state = true;
        if (!LinkShifter.hasLinkAddressIn(sheet, r0, c0, rcs, ccs)) {
            return result;
        }
        for (int i = r0; i <= r1; i++) {
            for (int j = c0; j <= c1; j++) {
                result = LinkShifter.openLinkAt(sheet, i, j, true, state);
                if (result == 2) {
                    return 2;
                }
                if (state && result == -1) {
                    state = true;
                } else {
                    state = false;
                }

            }
        }
        return result;
    }

    public static Vector<Integer> toIntegerVector(int[] elements) {
        if (elements == null) {
            return null;
        }

        final int size = elements.length;
        // The capacity leaves room beyond the count: 6 elements give 9.
        Vector<Integer> vector = new Vector<Integer>(size * 4 / 3 + 1);
        for (int index = 0; index < size; index++) {
            vector.add(elements[index]);
        }
        return vector;
    }

    /**
     * Null or empty sheets show w10146, any unit entry on the sheets shows w10078, and the history
     * sheet shows w10640; true only past all three.
     */
    private static boolean checkSheetsEditable(SpreadsheetBook book, Worksheet[] sheets) {
        if ((book == null) || (sheets == null) || (sheets.length == 0)) {
            AwManager.showErrorKey("w10146");
            return false;
        }
        if (!hasLinkedSheet(book, sheets)) {
            for (int i = 0; i < sheets.length; i++) {
                if (isFilterSheet(sheets[i])) {
                    AwManager.showErrorKey("w10640");
                    return false;
                }
            }
        } else {
            AwManager.showErrorKey("w10078");
            return false;
        }
        return true;
    }

    /**
     * Tests every pair; the first intersecting pair shows w10292 once and returns true.
     */
    public static boolean hasOverlappingRanges(BasicRange[] ranges) {
        int rcnt = ranges.length;
        boolean flag = false;
        for (int i = 0; i < rcnt; i++) {
            for (int j = i + 1; j < rcnt; j++) {
                if (ranges[i].intersects(ranges[j])) {
                    AwManager.showErrorKey("w10292");
                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * checkTargetBook with the book's selected sheets.
     */
    public static boolean canMoveSelectedSheets(SpreadsheetBook book, SpreadsheetBook newBook) {
        Worksheet[] sheets = book.getSelectSheets();
        return checkTargetBook(book, sheets, newBook);
    }

    /**
     * 0 for an unprotected sheet or an area with neither locked nor hidden cells, 1 locked only, 2
     * hidden only, 3 both; the area is r0..r0 + rcs - 1, c0..c0 + ccs - 1.
     */
    public static int getProtectionState(Worksheet sheet, int r0, int c0, int rcs, int ccs) {
        if (!sheet.isProtected()) {
            return 0;
        }
        int r1 = r0 + rcs - 1;
        int c1 = c0 + ccs - 1;
        boolean isLocked = EditRangeGuard.hasLockedCell(sheet, r0, c0, r1, c1);
        boolean isHide = EditRangeGuard.hasHiddenCell(sheet, r0, c0, r1, c1);
        if ((isLocked) && (!isHide)) {
            return 1;
        }
        if ((!isLocked) && (isHide)) {
            return 2;
        }
        if (isLocked && isHide) {
            return 3;
        }
        return 0;
    }

    /**
     * Target structure protection (w11414) or sharing (w10454) refuses; otherwise
     * checkSheetsEditable decides on the source sheets.
     */
    public static boolean checkTargetBook(SpreadsheetBook book, Worksheet[] sheets, SpreadsheetBook newBook) {
        if (newBook.isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
        } else if (isSharingActive(newBook)) {
            AwManager.showErrorKey("w10454");
        } else {
            return checkSheetsEditable(book, sheets);
        }

        return false;
    }

    /**
     * Null gives false; otherwise hasConflictingRanges decides on an array copy.
     */
    public static boolean hasRangeOverlap(Vector<BasicRange> vector) {
        if (vector == null) {
            return false;

        }
        BasicRange[] ranges = new BasicRange[vector.size()];
        vector.toArray(ranges);
        return hasConflictingRanges(ranges);
    }

    /**
     * This passes the book name to prepareShift where the other shift checks pass the document id.
     * The protection test covers whole columns, rows 0 to 65535, so canEditRangeSilently uses the
     * sheet's protect option as mode; then the user decides on formula unit conflicts.
     */
    public static boolean canDeleteColumns(SpreadsheetBook book, Worksheet sheet, int col, int len) {
        String bookName = book.getBookName();
        int sheetID = sheet.getID();
        int row = 0, row2 = 65535;
        int col2 = len + col - 1;
        if (!MultiCalculationSupport.prepareShift(false, false, bookName, sheetID, row, col, row, col2)) {
            return false;

        }
        if (canEditRangeNoDialog(sheet, row, col, row2, col2)) {
            AwManager.showErrorKey("w11392");
            return false;
        }
        if (!isNotBlocked(sheet, row, col, row2, col2)) {
            return false;

        }
        return true;
    }

    /**
     * Fewer than two ranges give no conflict; mixed kinds are tested before overlaps, so at most
     * one message appears.
     */
    public static boolean hasConflictingRanges(BasicRange[] ranges) {
        int rcnt = ranges.length;
        if (rcnt < 2) {
            return false;
        }
        if (hasMixedRowColumn(ranges)) {
            return true;
        }

        if (hasOverlappingRanges(ranges)) {
            return true;
        }
        return false;
    }

    /**
     * Same order as canDeleteColumns over whole rows (columns 0 to 16383), then the list test: a
     * span covering a list's first row but not its last is refused.
     */
    public static boolean canDeleteRows(SpreadsheetBook book, Worksheet sheet, int row, int len) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int col = 0, col2 = 16383;
        int row2 = len + row - 1;
        if (!MultiCalculationSupport.prepareShift(false, true, docID, sheetID, row, col, row2, col)) {
            return false;

        }
        if (canEditRangeNoDialog(sheet, row, col, row2, col2)) {
            AwManager.showErrorKey("w11392");
            return false;
        }
        if (!isNotBlocked(sheet, row, col, row2, 65535)) {
            return false;
        }
        if (!checkListRangeConflict(book, sheet, row, col, row2, col2, true)) {
            return false;
        }
        return true;
    }

    /**
     * A hidden row counts only while a filter is active; a null sheet gives false.
     */
    public static boolean isRowHidden(Worksheet sheet, int row) {
        if (sheet == null || !hasActiveFilter(sheet)) {
            return false;
        }
        return sheet.isRowHide(row);
    }

    /**
     * Order: calculation support, protection, merges, unit conflicts, then filters. A merge
     * problem returns the answer from waitForUserChoice and skips the checks after it.
     */
    public static boolean canDeleteCellsLeft(SpreadsheetBook book, Worksheet sheet, int row, int col, int len, int len2) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int row2 = row + len - 1;
        int col2 = col + len2 - 1;
        if (!MultiCalculationSupport.prepareShift(true, false, docID, sheetID, row, col, row2, col2)) {
            return false;
        }
        if (canEditRangeNoDialog(sheet, row, col, row2, col2)) {
            AwManager.showErrorKey("w11392");
            return false;
        }

        if (!MergeOps.isRowClear(sheet, row, col, row2)) {
            return waitForUserChoice();
        }
        if (!isNotBlocked(sheet, row, col, row2, col2)) {
            return false;
        }

        if (!SheetRangeHelper.isCellClearOfFilter(sheet, row, col, len)) {
            AwManager.showErrorKey("w10431");
            return false;
        }

        return true;
    }

    /**
     * True when the cell's value is a SheetFormula; setCellIfEditable leaves such cells alone.
     */
    private static boolean isObjectCell(Worksheet sheet, int r, int c) {
        return sheet.getCellValue(r, c) instanceof SheetFormula;
    }

    /**
     * Same order as canDeleteCellsLeft, with a column merge test and a filtered row block test.
     */
    public static boolean canDeleteCellsUp(SpreadsheetBook book, Worksheet sheet, int row, int col, int len, int len2) {
        String docID = book.getParent().getDocID();
        int sheetID = sheet.getID();
        int row2 = len + row - 1;
        int col2 = col + len2 - 1;
        if (!MultiCalculationSupport.prepareShift(true, true, docID, sheetID, row, col, row2, col2)) {
            return false;
        }
        if (canEditRangeNoDialog(sheet, row, col, row2, col2)) {
            AwManager.showErrorKey("w11392");
            return false;
        }
        if (!MergeOps.isColumnClear(sheet, row, col, col2)) {
            return waitForUserChoice();
        }
        if (!isNotBlocked(sheet, row, col, row2, col2)) {
            return false;
        }

        if (!SheetRangeHelper.isRowBlockClearOfFilter(sheet, row, col, len2)) {
            AwManager.showErrorKey("w10431");
            return false;
        }

        return true;
    }

    /** The reserved sheet is the change history sheet (the one name isValidSheetName refuses). */
    private static boolean isFilterSheet(Worksheet sheet) {
        // Null gives false; the comparison is by exact name.
        return sheet != null && HistoryLabels.history.equals(sheet.getName());
    }

    /**
     * Mode 0 checks column deletion, 1 rows, 2 cells left and 3 cells up for each visible piece,
     * stopping at the first refusal; other modes check nothing. A sheet that is neither a
     * spreadsheet nor embedded refuses at once.
     */
    public static boolean canOperateWithMode(SpreadsheetBook book, Worksheet[] sheets, int mode, BasicRange[] ranges) {
        int num = sheets.length;
        BasicRange range;
        int r0, c0, ccs, rcs;
        Worksheet sheet;
        BasicRange[] allRanges = ranges;
        for (int i = 0; i < num; i++) {
            sheet = sheets[i];
            if ((!sheet.isSpreadSheet()) && (!sheet.isEmbedSheet())) {
                return false;
            }
            // ranges is replaced by this sheet's visible pieces of the original ranges
            ranges = RangeOps.excludeHiddenRows(sheet, allRanges);
            for (int j = ranges.length; --j >= 0;) {
                range = ranges[j];
                r0 = range.getStartRow();
                c0 = range.getStartColumn();
                rcs = range.getRowCount();
                ccs = range.getColumnCount();
                switch (mode) {
                    case 0:
                        if (!canDeleteColumns(book, sheet, c0, ccs)) {
                            return false;
                        }
                        break;
                    case 1:
                        if (!canDeleteRows(book, sheet, r0, rcs)) {
                            return false;
                        }
                        break;

                    case 2:
                        if (!canDeleteCellsLeft(book, sheet, r0, c0, rcs, ccs)) {
                            return false;
                        }
                        break;

                    case 3:
                        if (!canDeleteCellsUp(book, sheet, r0, c0, rcs, ccs)) {
                            return false;
                        }
                        break;
                    default:
                        break;

                }
            }

        }
        return true;
    }

    /**
     * Identity test; a null or empty array gives false.
     */
    public static boolean containsSheet(Worksheet[] sheets, Worksheet sheet) {
        if ((sheets == null) || (sheets.length <= 0)) {
            return false;
        }
        for (int i = sheets.length; --i >= 0;) {
            if (sheets[i] == sheet) {
                return true;
            }
        }
        return false;
    }

    /**
     * Target structure protection or sharing refuses, each with its message; otherwise the
     * target's sheet count plus the moved count must stay within 65536 (w10714). A null vector
     * counts as no sheets.
     */
    public static boolean canMoveSheetsTo(SpreadsheetBook book, Vector<Worksheet> oSheets, SpreadsheetBook newBook) {

        if (newBook.isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
        } else if (isSharingActive(newBook)) {
            AwManager.showErrorKey("w10454");
        } else {
            int otherNum;
            if (oSheets != null) {
                otherNum = oSheets.size();
            } else {
                otherNum = 0;
            }

            if (checkSheetCountLimit(book, otherNum, newBook)) {
                return true;
            } else {
                AwManager.showErrorKey("w10714");
            }
        }
        return false;
    }

    /**
     * True means blocked; no dialog is shown.
     */
    public static boolean canEditRangeNoDialog(Worksheet sheet, int r0, int c0,
            int r1, int c1) {
        return canEditRangeSilently(sheet, r0, c0, r1, c1, false);
    }

    /**
     * Maps init 0, 1, 2, 3 to codes 4, 2, 8, 6 (0 for anything else) and asks WorkBook.canOperate
     * over the selected sheets and the ranges; any non-null result refuses.
     */
    public static boolean canApplyFormat(SpreadsheetBook book, int init, Vector<BasicRange> ranges) {
        int code = 2;
        boolean flag = true;
        switch (init) {
            case 0:
                code = 4;
                break;
            case 1:
                code = 2;
                break;
            case 2:
                code = 8;
                break;
            case 3:
                code = 6;
                break;
            default:
                code = 0;
                break;
        }
        BasicRange[] elem = new BasicRange[ranges.size()];
        ranges.toArray(elem);
        Worksheet[] selects = book.getSelectSheets();
        Object result = ((WorkBook) book).canOperate(selects, elem, code, 0);
        if (result != null) {
            flag = false;
        }
        return flag;
    }

    /**
     * True means blocked. A sheet that is not a spreadsheet, embedded or FT sheet is blocked, and
     * an unprotected one of those kinds is not. On a protected sheet a non-zero mode must share a
     * bit with the protect options (w11392 otherwise), and a mode with a bit in 0x227c passes
     * without the locked-cell test. Example: mode 4 with options 6 shares bit 4 and goes on;
     * options 2 refuse.
     */
    public static boolean checkRangeProtected(Worksheet sheet, int r0, int c0, int r1, int c1, int mode, boolean showDialog, boolean flag) {
        if (!sheet.isSpreadSheet() && !sheet.isEmbedSheet() && !sheet.isFTSheet()) {
            return true;
        } else if (sheet.isProtected()) {
            if (mode != 0) {
                int pOptions = sheet.getProtectOption();
                if ((pOptions & mode) == 0) {
                    if (showDialog) {
                        AwManager.showErrorKey("w11392");
                    }
                    return true;
                }
                if ((0x227c & mode) != 0) {
                    return false;
                }
            }
            // With locked cells in the area, an edit range without a password lets it through. A
            // dialog reached with showDialog set shows w21392 with a choice whose which -1 opens
            // the protection cancel dialog; that answer arrives later, and the range is reported
            // blocked either way.
            if (EditRangeGuard.hasLockedCell(sheet, r0, c0, r1, c1)) {
                DefinedName name = EditRangeGuard.findEditRange(sheet, r0, c0, r1, c1);
                if (name != null) {
                    if (((Sheet) sheet).isClearPasswordEditRange(name)) {
                        return false;
                    }
                    if (flag) {
                        Vector v = new Vector();
                        v.add(Integer.valueOf(-1));
                        v.add(name);
                        int result = ((Integer) v.get(0)).intValue();
                        return result == -1;
                    }
                }
                if (showDialog) {
                    String str = MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_sheet_protect);
                    AwManager.showTitledError(MainTool.getContext(), "w21392", str, new AwManager.OnChooseListener() {
                        @Override
                        public void onChoose(int which) {
                            if (which == -1) {
                                Utils.showSheetProtectCancelDialog(sheet);
                            }
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /** The values of the array, in order, as a vector. */
    public static Vector<Integer> toVector(int[] values) {
        Vector<Integer> vector = new Vector<>(values.length);
        for (int v : values) {
            vector.add(v);
        }
        return vector;
    }
}
