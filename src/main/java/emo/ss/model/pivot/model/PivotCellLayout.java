package emo.ss.model.pivot.model;

import app.calc.function.FormulaCalculator;
import app.util.AwManager;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.filter.RangeOps;
import office.ui.labels.FormulaStrings;
import java.util.Vector;
import emo.interfaces.ss.TreeNode;
import java.util.ArrayList;
import emo.ss.filter.CellAttrUtil;
import emo.ss.model.groupcache.LineCell;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.interfaces.ss.SpreadsheetBook;
import emo.commonkit.CellFactory;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.CellAttrSource;
import emo.commonobj.Picture;
import emo.spreadsheet.ExtendedCell;
import emo.commonkit.UndoHelper;
import emo.doors.undo.ECompoundEdit;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.list.ListFunction;
import emo.ss.model.render.SheetUtil;
import emo.ss.model.render.ViewSessionManager;
import emo.ss.filter.AutoFitter;
import emo.ss1.undo.UndoEdit;
import emo.ss1.data.Formula;
import emo.ss.model.funcs.PageBreakHelper;
import emo.commonkit.number.NumberUtil2;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.filter.MergeOps;
import emo.ss1.EditDispatcher;

// Lays out a pivot table on a worksheet and keeps its cells up to date.
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private static final String TOTAL_LABEL = "\u6c47\u603b";

    public static final String[] subtotalLabels = new String[]{
            FormulaStrings.sumItem,
            FormulaStrings.countItem,
            FormulaStrings.averageItem,
            FormulaStrings.maximumItem,
            FormulaStrings.minimumItem,
            FormulaStrings.formulaStyle5,
            FormulaStrings.formulaStyle6,
            FormulaStrings.formulaStyle7,
            FormulaStrings.formulaStyle8,
            FormulaStrings.formulaStyle9,
            FormulaStrings.formulaStyle9
    };
    public static int instanceCount = 1;
    public static Vector<Object> buffer = new Vector<>();
    /** The number in the default name of a new pivot table ("PivotTable1" ...). */
    public static int firstNameIndex = 1;
    public static Vector<Object> sharedRowsB = new Vector<>();
    public int flags;
    PivotFunction pivotFunction;
    boolean dirty2 = false;
    int levelCount;
    private int[][] cellValues2 = null;
    private IntList rowCacheA;
    private IntList rowCacheB;
    private IntList colCacheB;
    private IntList changeFlags;
    private Vector<Object> columnTotals;
    private int[][] indexMap;
    private Vector<Object> grandTotals;
    private Vector<Object> cellValues = null;
    private int[] span = new int[2];
    private PivotCellGrid pivotTable;
    private PivotCellGrid pivotTable2;
    private int selectedIndex = -1;
    private BasicRange headerRange;
    private BasicRange bodyRange;
    private BasicRange totalRange;
    private BasicRange dataRange;
    private BasicRange bounds;
    private boolean dirty;
    private int currentIndex;
    private int rowOffset;
    private int activeLevel = -1;
    private PivotDataModel layoutInfo;
    private PivotTableModel eventListener;
    private Worksheet sheet;
    private BasicRange anchorRange;
    private PivotDataModel dataModel;
    private GroupedDataCache dataModel2;
    private Vector<Vector> columnBuffers = new Vector<>();
    private int colOffset;

    public PivotCellLayout(Worksheet sheet, int index, PivotFunction pivotFunction) {
        restoreState(sheet, index);
        this.pivotFunction = pivotFunction;
    }

    public PivotCellLayout(PivotDataModel dataModel, Worksheet sheet) {
        this(dataModel, sheet, false);
    }

    public PivotCellLayout(PivotDataModel model, Worksheet sheet, boolean isUndo) {
        eventListener = new PivotTableModel(this);
        dataModel2 = model.getCache();
        dataModel = model;
        this.sheet = sheet;
        // Only the model constructors increment this counter; restoring from the sheet does not.
        ++instanceCount;
        anchorRange = new BasicRange(2, 0, 2, 0);
        // When isUndo is set, the layout is not registered with the book's pivot function and no
        // change notification is sent.
        if (!isUndo) {
            // The book's existing pivot function is reused, and a new one is created only if none
            // is present.
            if ((pivotFunction = (PivotFunction) sheet.getBook().getFunction(14)) == null)
                pivotFunction = new PivotFunction(sheet.getBook());
            pivotFunction.addPivot(this);
            PivotTableUtils.onPivotChange(MainApp.getInstance().getActiveTable(), null, true);
        }
    }

    /**
     * This is the same as applyChanges with its last flag false.
     */
    private boolean canEdit(PivotDataModel model, Worksheet sheet, BasicRange range, boolean flag) {
        return applyChanges(model, sheet, range, flag, false);
    }

    /**
     * This returns true on the first other pivot on the sheet that overlaps the target rectangle
     * or any two-column cell in initIndexes. The pivot itself is skipped.
     */
    private boolean hasConflictingPivot(Worksheet sheet, BasicRange range, BasicRange initRange, int[][] initIndexes) {
        if (sheet == null || range == null || initRange == null) return false;
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = startRow + initRange.getEndRow();
        int endCol = startCol + initRange.getEndColumn();
        // The function is fetched from this layout's own book, not from the sheet argument's book.
        if (pivotFunction == null) pivotFunction = (PivotFunction) this.sheet.getBook().getFunction(14);
        SheetObjects[] pivots = pivotFunction.getPivots(sheet);
        if (pivots == null) return false;
        for (int i = pivots.length; i-- > 0; ) {
            SheetObjects pivot = pivots[i];
            if (pivot == null || pivot == this) continue;
            if (PivotTableUtils.overlaps(pivot, startRow, startCol, endRow, endCol)) return true;
            if (initIndexes != null) {
                for (int j = initIndexes.length; j-- > 0; ) {
                    if (PivotTableUtils.overlaps(pivot,
                            initIndexes[j][1] + startRow,
                            initIndexes[j][2] + startCol,
                            initIndexes[j][1] + startRow,
                            initIndexes[j][2] + startCol + 1)) return true;
                }
            }
        }
        return false;
    }

    private boolean isRangeLocked(Worksheet sheet, BasicRange range, BasicRange target, int[][] extraRanges) {
        if (sheet == null || range == null || target == null) return false;
        // index is 1 only when bit 0x1000 of the protect option is clear, and every protection
        // check below applies only then. A protected sheet with that bit clear refuses the edit
        // before any range is looked at.
        int index = (sheet.getProtectOption() & 0x1000) == 0 ? 1 : 0;
        if (sheet.isProtected() && index != 0) {
            AwManager.showErrorKey("w10441");
            return true;
        }
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = startRow + target.getEndRow();
        int endCol = startCol + target.getEndColumn();
        // target is relative to range's start. For example, a range starting at row 5 and a target
        // ending at row 10 check rows 5 to 15.
        if (index != 0 && sheet.isProtected(startRow, startCol, endRow, endCol, false)) {
            AwManager.showErrorKey("w10441");
            return true;
        }
        String bookId = sheet.getBook().getBookName();
        // A false result aborts with no dialog from this method.
        if (!MultiCalculationSupport.checkArrayTarget(bookId, sheet.getID(), startRow, startCol, endRow, endCol)) {
            return true;
        }
        boolean nonPivotDependencies = RangeOps.hasConflictingRef(sheet, startRow, startCol, endRow, endCol);
        // A nonzero dialog result cancels the edit; a zero result lets it go on despite the
        // conflicting references.
        if (nonPivotDependencies && AwManager.showErrorKey("q50438") != 0) return true;
        if (extraRanges != null) {
            for (int i = extraRanges.length; i-- > 0; ) {
                // Each extraRanges entry holds a row offset at [1] and a column offset at [2]. It
                // names a two-column pair: checkCol and checkCol + 1.
                int checkRow = startRow + extraRanges[i][1];
                int checkCol = startCol + extraRanges[i][2];
                if (index != 0 && sheet.isProtected(checkRow, checkCol, checkRow, checkCol + 1, false)) {
                    AwManager.showErrorKey("w10441");
                    return true;
                }
                if (!MultiCalculationSupport.checkArrayTarget(bookId, sheet.getID(), checkRow, checkCol, checkRow, checkCol + 1))
                    return true;
                // The conflicting-reference prompt is shown at most once. After one extra range
                // finds a conflict that the user accepts, later ranges are no longer checked.
                if (!nonPivotDependencies) {
                    nonPivotDependencies = RangeOps.hasConflictingRef(sheet, checkRow, checkCol, checkRow, checkCol + 1);
                    if (nonPivotDependencies && AwManager.showErrorKey("q50438") != 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Slots 1 to 5 of the row object hold the ranges and slot 6 holds the cache index. The ranges
     * are written back after buildLayout, so the stored slots match the fields it leaves.
     */
    private void restoreState(Worksheet sheet, int flags) {
        this.flags = flags;
        this.sheet = sheet;
        Object[] attrs = sheet.getDoorsRowObject(flags);
        headerRange = (BasicRange) attrs[1];
        bodyRange = (BasicRange) attrs[2];
        totalRange = (BasicRange) attrs[3];
        dataRange = (BasicRange) attrs[4];
        // A missing anchor falls back to the same default the model constructor uses.
        anchorRange = attrs[5] != null ? ((BasicRange) attrs[5]) : new BasicRange(2, 0, 2, 0);
        int cacheIndex = (Integer) attrs[6];
        dataModel = new PivotDataModel(cacheIndex, sheet);
        dataModel2 = dataModel.getCache();
        buildLayout(dataModel, sheet, null, true);
        sheet.setDoorsObject(flags, 1, headerRange, 1);
        sheet.setDoorsObject(flags, 2, bodyRange, 1);
        sheet.setDoorsObject(flags, 3, totalRange, 1);
        sheet.setDoorsObject(flags, 4, dataRange, 1);
        sheet.setDoorsObject(flags, 5, anchorRange, 1);
        eventListener = new PivotTableModel(this);
        eventListener.setSheet(MainApp.getInstance().getActiveTable());
        dataModel2.addPivot(this);
    }

    /**
     * Offsets in ranges are relative to anchorRange. A cell matches either the listed column or
     * the column to its right.
     */
    private boolean containsCell(int row, int col, int[][] ranges) {
        int startRow = anchorRange.getStartRow();
        int startCol = anchorRange.getStartColumn();
        for (int i = ranges.length; i-- > 0; ) {
            int checkRow = startRow + ranges[i][1];
            int checkCol = startCol + ranges[i][2];
            if (row == checkRow && (col == checkCol || col == ++checkCol)) return true;
        }
        return false;
    }

    private void refreshPivot(Worksheet sheet, int[][] ranges) {
        // Past the last sheet row or column the user is asked whether to go on.
        if (!(dataRange.getEndRow() + anchorRange.getStartRow() <= 65535 && dataRange.getEndColumn() + anchorRange.getStartColumn() <= 16383)
                && AwManager.showErrorKey("w50944") != 0) return;
        drawItemBorders(sheet, dataModel.getRowItems(), anchorRange);
        pivotTable.renderCells(sheet, anchorRange.getStartRow() + headerRange.getStartRow(), anchorRange.getStartColumn() + headerRange.getStartColumn(), false, dataModel);
        pivotTable2.renderCells(sheet, anchorRange.getStartRow() + bodyRange.getStartRow(), anchorRange.getStartColumn() + bodyRange.getStartColumn(), dataModel.columnMode, dataModel);
        removePageBreaks();
        Vector<FieldDescriptor> columnItems = dataModel.getColumnItems();
        int colItemCount = columnItems.size();
        int dataItemCount = dataModel.getDataItems().size();
        int totalCount = dataModel.getItemList().getSize();
        // A row grand total needs row labels plus data items or totals, or totals with no data
        // items. The column rule mirrors this with column items.
        boolean showRowGrandTotal = dataModel.hasRowLabels() && (dataItemCount > 0 || totalCount > 0) || (dataItemCount == 0 && totalCount > 0);
        boolean showColGrandTotal = dataModel.hasColumnLabels() && (colItemCount > 0 || totalCount > 0) || (colItemCount == 0 && totalCount > 0);
        // A single column item that is a PivotItemList suppresses the column grand total.
        if (colItemCount == 1 && (columnItems.get(0) instanceof PivotItemList)) showColGrandTotal = false;
        // With no items and empty display off, neither grand total is shown.
        if (totalCount == 0 && !dataModel.isAllItemsShown()) {
            showRowGrandTotal = false;
            showColGrandTotal = false;
        }
        int col = 0;
        int rowPos = 0;
        String totalText = "\u6c47\u603b";
        int gap;
        // In column mode with one data field, item names go right-aligned into the last totalCount
        // columns of the body's first row. With anchor column 0, body end column 7 and totalCount
        // 3, they land in columns 5, 6 and 7. Writing stops at column 16383.
        if (dataModel.columnMode && pivotTable2.hasDataField() && dataItemCount == 1) {
            if ((gap = anchorRange.getStartRow() + bodyRange.getStartRow()) <= 65535) {
                col = anchorRange.getStartColumn() + bodyRange.getEndColumn() - totalCount + 1;
                PivotItemList items = dataModel.getItemList();
                DCellAttr style = new DCellAttr();
                style.hasHorAlign = true;
                style.horAlign = 3;
                for (int k = 0; k < totalCount && (col + k <= 16383); ++k) {
                    sheet.setCellValue(gap, col + k, items.getDisplayName(k));
                    sheet.setAttribute(gap, col + k, style, 1024);
                }
            }
            // This branch always shows the row grand total, whatever the rules above decided.
            showRowGrandTotal = true;
        } else if (showRowGrandTotal) {
            if (pivotTable2.hasDataField() && dataItemCount == 1) {
                showRowGrandTotal = false;
            } else {
                col = anchorRange.getStartColumn() + bodyRange.getStartColumn() + pivotTable2.getCellCursor();
                if (pivotTable2.hasDataField()) {
                    PivotItemList items = dataModel.getItemList();
                    gap = bodyRange.r0() + anchorRange.r0() + 1;
                    int firstCol = bodyRange.c1() + anchorRange.c0() - totalCount + 1;
                    for (int k = 0; k < totalCount; ++k) {
                        setCellValueInBounds(sheet, gap, firstCol + k, items.getDisplayName(k));
                    }
                } else {
                    rowPos = bodyRange.r0() + 1;
                    // The row is clamped to the body's last row, so a one-row body writes into
                    // that row.
                    rowPos = rowPos > bodyRange.r1() ? bodyRange.r1() : rowPos;
                    setCellValueInBounds(sheet, rowPos + anchorRange.r0(), col, dataItemCount > 0 ? FormulaStrings.totalItem : TOTAL_LABEL);
                }
            }
        }
        if (showColGrandTotal) {
            rowPos = headerRange.r0() + anchorRange.r0() + pivotTable.getCellCursor();
            if (pivotTable.hasDataField()) {
                PivotItemList items = dataModel.getItemList();
                int labelCol = headerRange.c0() + anchorRange.c0();
                for (int k = 0; k < totalCount; ++k) {
                    setCellValueInBounds(sheet, rowPos + k + 1, labelCol, items.getDisplayName(k).concat(TOTAL_LABEL));
                }
            } else {
                rowPos += colItemCount > 0 ? 1 : 0;
                setCellValueInBounds(sheet, rowPos, headerRange.c0() + anchorRange.c0(),
                        colItemCount > 0 ? FormulaStrings.totalItem : totalText);
            }
        }
        // With no ranges, only the single-item caption is written and the event is fired. All data
        // filling below is skipped.
        if (ranges == null || ranges.length == 0 || ranges[0].length == 0) {
            if (totalCount == 1 && headerRange.getStartRow() != 0) {
                sheet.setCellValue(anchorRange.r0(), anchorRange.c0(), dataModel.getItemList().getDisplayName(0));
            }
            sheet.fireEvents(16777216L);
            return;
        }
        if (showRowGrandTotal && showColGrandTotal && totalCount > 0) {
            // pivotTable2 writes the corner total only when pivotTable's writeData returns false.
            if (!pivotTable.writeData(sheet, dataRange.r1() + anchorRange.r0(), col))
                pivotTable2.writeData(sheet, rowPos, dataRange.c1() + anchorRange.c0());
        }
        // columnTotals is rebuilt on every refresh from whichever grid yields value rows.
        if (columnTotals != null) columnTotals.removeAllElements();
        pivotTable.setIndexMap(indexMap);
        pivotTable2.setIndexMap(indexMap);
        PivotCellGrid source = pivotTable.getValueRows(sheet) != null ? pivotTable : pivotTable2;
        columnTotals = source.getValueRows(sheet);
        Vector<LineItem> lineItems = dataModel.getLineItems();
        // Hidden line items that have a filter formula get their column total replaced by the
        // formula's value. Null and error results are skipped. A zero result never overwrites the
        // existing total.
        for (int i = lineItems.size(); i-- > 0; ) {
            LineItem fd = lineItems.get(i);
            if (!fd.isHidden()) continue;
            SheetFormula filter = dataModel2.getFilter(fd.getGroupId(), true);
            if (filter == null) continue;
            span[0] = 0;
            span[1] = 0;
            Object value = FormulaCalculator.evaluateValue(filter, this.sheet, rowOffset, colOffset, this);
            // A Boolean becomes 1 or 0, so the Number cast below cannot fail on it.
            if (value instanceof Boolean) value = (Boolean) value ? 1L : 0L;
            if (value == null || value instanceof FormulaCommonError) continue;
            Number number = (Number) value;
            if (number.doubleValue() != 0d) columnTotals.set(i, number.doubleValue());
        }
        if (totalCount > 0) {
            if (totalCount == 1 && headerRange.getStartRow() != 0) {
                setCellValueInBounds(sheet, anchorRange.r0(), anchorRange.c0(), dataModel.getItemList().getDisplayName(0));
            }
            // The cell walk below starts from row 0 with no item selected.
            if (pivotTable.getPivotCell() != null || pivotTable2.getPivotCell() != null) {
                rowOffset = 0;
                currentIndex = 0;
                selectedIndex = -1;
                if (dataModel2.hasColumnFilters()) {
                    Vector vector = new Vector();
                    fillRowArea(pivotTable, pivotTable2, 0, 0, pivotTable.getCellCursor(),
                            0, ranges[0].length - 1, showRowGrandTotal, vector);
                    if (showColGrandTotal) {
                        // There is one grand-total row per data item when the header carries the
                        // data field, otherwise a single row.
                        int width = pivotTable.hasDataField() ? totalCount : 1;
                        Object[] tempRow = new Object[dataRange.getColumnCount()];
                        for (int k = 0; k < width; ++k) {
                            int rowIndex = rowOffset + dataRange.getStartRow() + anchorRange.getStartRow();
                            // The loop stops past row 65535 or once rowOffset runs beyond the data
                            // range's end row.
                            if (rowIndex > 65535 || rowOffset > dataRange.getEndRow()) break;
                            if (vector.size() != 0) {
                                accumulateTotals(vector, tempRow, pivotTable.getDataIndex(), k);
                                for (int c = 0; c < dataRange.getColumnCount(); ++c) {
                                    if (dataRange.getStartColumn() + anchorRange.getStartColumn() + c > 16383)
                                        break;
                                    writeCell(rowIndex, dataRange.getStartColumn() + anchorRange.getStartColumn() + c, tempRow[c]);
                                    // tempRow is reused for each k, so every slot is cleared after
                                    // it is written and the next row accumulates from empty.
                                    tempRow[c] = null;
                                }
                            } else {
                                span[0] = 0;
                                span[1] = ranges[0].length - 1;
                                currentIndex = k;
                                buildColumnSection(-1, pivotTable2, showRowGrandTotal, 0, ranges[0].length - 1,
                                        0, vector);
                            }
                            ++rowOffset;
                        }
                    }
                } else {
                    // For orders 2 and 14, each item's column cells are first built into
                    // columnBuffers, one vector per item index. currentIndex and colOffset are
                    // restored afterwards, before buildCells runs.
                    int order = dataModel.getItemList().getOrder(currentIndex);
                    if (order == 2 || order == 14) {
                        columnBuffers.removeAllElements();
                        int oldIndex = currentIndex;
                        int count = dataModel.getItemList().getSize();
                        for (int k = 0; k < count; ++k) {
                            colOffset = 0;
                            currentIndex = k;
                            Vector<Object> vector = new Vector<>();
                            fillPivotCells(pivotTable2, 0, 0, pivotTable2.getCellCursor(), 0, ranges[0].length - 1, vector);
                            columnBuffers.add(vector);
                        }
                        currentIndex = oldIndex;
                        colOffset = 0;
                    }
                    buildCells(pivotTable, pivotTable2, 0, 0, pivotTable.getCellCursor(),
                            0, ranges[0].length - 1, showRowGrandTotal);
                    if (showColGrandTotal) {
                        if (!pivotTable.hasDataField()) {
                            span[0] = 0;
                            span[1] = ranges[0].length - 1;
                            buildRowSection(-1, pivotTable2, showRowGrandTotal, 0, ranges[0].length - 1, 0, 1);
                        } else {
                            // Each item gets its own grand-total row, and rowOffset advances after
                            // each one.
                            for (int i2 = 0, j = dataModel.getItemList().getSize(); i2 < j; ++i2) {
                                span[0] = 0;
                                span[1] = ranges[0].length - 1;
                                currentIndex = i2;
                                buildRowSection(-1, pivotTable2, showRowGrandTotal, 0, ranges[0].length - 1, 0, 1);
                                ++rowOffset;
                            }
                        }
                    }
                }
            }
        }
        if (dataModel.needsPrintTitles()) {
            int startRow = anchorRange.getStartRow();
            int startCol = anchorRange.getStartColumn();
            // Print titles repeat the header columns and the rows from the label area up to the
            // data start.
            String rowCoords = SheetUtils.toRangeAddress(headerRange.c0() + startCol, 0, headerRange.getColumnCount(), 65535);
            int tempStart = (dataModel.getRowItems().size() > 0 ? totalRange : bodyRange).r0();
            String colCoords = SheetUtils.toRangeAddress(0, startRow + tempStart, 16383, dataRange.r0() - tempStart);
            NameFunction.setPrintTitles(sheet.getBook(), sheet, new String[]{colCoords, rowCoords});
        }
        if (eventListener == null) eventListener = new PivotTableModel(this);
        adjustSelectionForMerge(sheet);
        sheet.fireEvents(16777216L);
    }

    /**
     * This skips ASCII and ideographic spaces from start, then matches prefix, which must be
     * followed by a space or the end of text. It returns the index after the trailing spaces, or 0
     * on no match. For example, "  Sum x" with prefix "Sum" returns 6.
     */
    private int matchPrefix(String text, String prefix, int start) {
        int i;
        for (i = start; i < text.length() && (text.charAt(i) == '\u3000'
                || text.charAt(i) == ' '); ++i) ;
        int remaining = text.length() - i;
        int pfxLen = prefix.length();
        if (pfxLen > remaining) return 0;
        for (int i2 = 0; i2 < pfxLen; ++i2) {
            if (text.charAt(i2 + i) != prefix.charAt(i2)) return 0;
        }
        i += pfxLen;
        // When remaining exceeds pfxLen, i is still inside text, so charAt(i) is in bounds.
        if (!(remaining == pfxLen || text.charAt(i) == '\u3000' || text.charAt(i) == ' ')) {
            return 0;
        }
        while (i < text.length() && (
                text.charAt(i) == '\u3000' || text.charAt(i) == ' ')
        ) ++i;
        return i;
    }

    private void buildRowSection(int level, PivotCellGrid pivotA, boolean hasDataField, int rowStart, int rowEnd,
                                 int colStart, int colEnd) {
        colOffset = 0;
        activeLevel = level;
        int oldStart = span[0];
        int oldEnd = span[1];
        span[0] = rowStart;
        span[1] = rowEnd;
        grandTotals = collectRowResults(pivotA, rowStart, rowEnd);
        fillCells(pivotA, 0, 0, pivotA.getCellCursor(), rowStart, rowEnd, 3);
        // span is set again so fillDataCells sees rowStart..rowEnd, whatever fillCells left in it.
        span[0] = rowStart;
        span[1] = rowEnd;
        if (hasDataField) writeDataCells(pivotA, rowStart, rowEnd, colStart, 3);
        // The caller's span and activeLevel are restored, so nested sections do not disturb the
        // enclosing walk.
        span[0] = oldStart;
        span[1] = oldEnd;
        activeLevel = -1;
    }

    /**
     * Each call appends one array, sized to the data range's column count, to rows.
     */
    private void buildColumnSection(int level, PivotCellGrid pivot, boolean hasDataField, int rowStart, int rowEnd,
                                    int unused, Vector rows) {
        colOffset = 0;
        activeLevel = level;
        int oldStart = span[0];
        int oldEnd = span[1];
        Object[] dataArr = new Object[dataRange.getColumnCount()];
        Vector subRows = new Vector();
        fillCellVectors(pivot, 0, 0, pivot.getCellCursor(), rowStart, rowEnd, dataArr, subRows);
        span[0] = rowStart;
        span[1] = rowEnd;
        if (hasDataField) writeRowTotals(pivot, 0, dataArr, subRows);
        rows.add(dataArr);
        span[0] = oldStart;
        span[1] = oldEnd;
        activeLevel = -1;
    }

    /**
     * Numbers compare by double value, so 1 and 1.0 are equal. A null a throws
     * NullPointerException.
     */
    private boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.equals(b);
    }


    public int layoutMode;

    // Walks the column tree of the grid and computes the cells of the current row.
    private void fillCells(PivotCellGrid pivotGrid, int depth, int startIdx, int endIdx,
                           int dataRowStart, int dataRowEnd, int dataOffset) {
        // On entry colOffset must equal startIdx, because i is reset from colOffset after each
        // item. Every column in [startIdx, endIdx), null ones included, advances colOffset by one,
        // which keeps the two in step.
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();

        if (pivotCell == null) {
            return;
        }
        int fieldCount = pivotCell.length;
        // Below the last column field, write one value cell for rows dataRowStart..dataRowEnd and
        // move one column right.
        if (depth >= fieldCount) {
            calcCell(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, dataOffset);
            this.colOffset++;
            return;
        }
        boolean isLeaf;
        // An item is a leaf on the last level, or on the level before it when the last level holds
        // the data fields.
        if (depth == fieldCount - 1) {
            isLeaf = true;
        } else if (depth == fieldCount - 2 && pivotGrid.getDataIndex() == fieldCount - 1) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        FieldDescriptor field = (FieldDescriptor) this.dataModel.getColumnFields().get(depth);
        LineItem currentItem = null;
        int valuesSize = 0;
        int labelSize = 0;
        if (field instanceof LineItem) {
            currentItem = (LineItem) field;
            labelSize = currentItem.getIndex();
            // valuesSize counts the subtotal columns that trail a non-leaf item. They are cut from
            // the child span and filled by the subtotal loop below. For example, 2 subtotals with
            // 3 data fields on a deeper level give 6 columns.
            if (!isLeaf) {
                int[] dupValues = currentItem.getFilterIds();
                if (dupValues != null) {
                    valuesSize = dupValues.length;
                    if (pivotGrid.getDataIndex() > depth) {
                        valuesSize *= this.dataModel.getDataFields().size();
                    }
                }
            }
        }
        TreeNode[] levelCells = pivotCell[depth];
        int i = startIdx;
        int dataRowStartNode = dataRowStart;
        while (i < endIdx) {
            TreeNode pivotItem = levelCells[i];
            if (pivotItem == null) {
                i++;
                this.colOffset++;
                continue;
            }
            if (pivotItem.isLeaf()) {
                currentIndex = pivotItem.getParentIndex();
                fillCells(pivotGrid, depth + 1, i,
                        i + pivotItem.getDepth(),
                        dataRowStartNode, dataRowEnd, dataOffset);
                i = this.colOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int itemRowStart;
            int dataRowEndNode;
            int sub;
            // A calculated item covers the whole parent row range and consumes no rows, so the
            // next sibling starts at the same dataRowStartNode.
            if (pivotItem.isCollapsed()) {
                this.span[0] = dataRowStart;
                this.span[1] = dataRowEnd;
                updateMinIndex(pivotItem.getChildCount());
                itemRowStart = dataRowStart;
                dataRowEndNode = dataRowEnd;
                sub = dataRowStartNode;
            } else {
                // The item owns the next valueWidth rows, and the next sibling starts after them.
                // For example, start 10 with width 4 gives rows 10..13, and the sibling starts at
                // 14.
                int valueWidth = partitionIndexes(this.indexMap, labelSize,
                        dataRowStartNode, dataRowEnd, pivotItem.getParentIndex());
                sub = dataRowStartNode + valueWidth;
                dataRowEndNode = sub - 1;
                this.span[0] = dataRowStartNode;
                this.span[1] = dataRowEndNode;
                // For an empty item, write one cell over the empty range 0..-1 and move on without
                // descending.
                if (valueWidth == 0) {
                    calcAndSetCell(this.rowOffset, this.colOffset, 0, -1,
                            startIdx, endIdx, dataOffset, levelCells[this.colOffset].getRowSpan());
                    i = ++this.colOffset;
                    dataRowStartNode = sub;
                    continue;
                }
                itemRowStart = dataRowStartNode;
            }
            if (isLeaf || ((PivotField) pivotItem).expanded) {
                fillCells(pivotGrid, depth + 1, i,
                        i + pivotItem.getDepth() - valuesSize,
                        itemRowStart, dataRowEndNode, dataOffset);
                // These values are saved because the subtotal cells may reset currentIndex and
                // span. They are restored afterwards so the following siblings see the state
                // unchanged.
                int savedLevel = this.activeLevel;
                int savedIndex = currentIndex;
                currentIndex = this.pivotTable2.hasDataField() ? 0 : currentIndex;
                int tmpStart = this.span[0];
                int tmpEnd = this.span[1];
                // subtotal cells that directly follow the item
                while (colOffset < endIdx) {
                    TreeNode item = levelCells[colOffset];
                    if (item == null || !item.isEnabled()) {
                        break;
                    }
                    this.span[0] = itemRowStart;
                    this.span[1] = dataRowEndNode;
                    calcAndSetCell(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                            startIdx, endIdx, dataOffset, item.getRowSpan());
                    colOffset++;
                }
                this.span[0] = tmpStart;
                this.span[1] = tmpEnd;
                currentIndex = savedIndex;
                this.activeLevel = savedLevel;
            } else {
                // A collapsed item gets one cell per data field when the data fields sit on a
                // deeper level, and a single cell otherwise.
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    int dataFieldCount = dataModel.getDataFieldInfo().getSize();
                    for (int df = 0; df < dataFieldCount; df++) {
                        currentIndex = df;
                        calcCell(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                                startIdx, endIdx, dataOffset);
                        colOffset++;
                    }
                } else {
                    calcCell(this.rowOffset, this.colOffset, itemRowStart, dataRowEndNode,
                            startIdx, endIdx, dataOffset);
                    colOffset++;
                }
            }
            i = this.colOffset;
            // Restored so that a selection made while handling this item does not carry over to
            // its siblings.
            this.selectedIndex = tmp;
            dataRowStartNode = sub;
        }
    }

    /**
     * A cell becomes -1 in cellMap when either index map holds -1 there, and rows where either map
     * is null are skipped. The width comes from cellMap[0], so every row must be at least that
     * long. An empty cellMap returns without reading row 0.
     */
    private void propagateInvalid(int[][] cellMap, int[][] indexMapA, int[][] indexMapB) {
        if (cellMap == null || indexMapA == null || indexMapB == null) {
            return;
        }
        int i = cellMap.length;
        while (--i >= 0) {
            int j = cellMap[0].length;
            while (--j >= 0) {
                if (indexMapA[i] == null || indexMapB[i] == null) {
                    continue;
                }
                if (indexMapA[i][j] == -1 || indexMapB[i][j] == -1) {
                    cellMap[i][j] = -1;
                }
            }
        }
    }

    /**
     * This walks the tree the same way as fillCells, but stores each value in targetRow at
     * colOffset. It also builds a Vector tree that mirrors the column items, with one child vector
     * per non-null item. Writing stops once colOffset reaches the length of targetRow.
     */
    private void fillCellVectors(PivotCellGrid pivotGrid, int depth, int startIdx, int endIdx,
                                 int dataRowStart, int dataRowEnd, Object[] targetRow, Vector parent) {
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();
        if (colOffset >= targetRow.length) {
            return;
        }
        // With no column grid, write a single cell without advancing colOffset.
        if (pivotCell == null) {
            targetRow[colOffset] = calcCell(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, 0);
            parent.add(targetRow[colOffset]);
            return;
        }
        int fieldCount = pivotCell.length;
        if (depth >= fieldCount) {
            targetRow[colOffset] = calcCell(this.rowOffset, this.colOffset, dataRowStart, dataRowEnd,
                    startIdx, endIdx, 0);
            parent.add(targetRow[colOffset]);
            this.colOffset++;
            return;
        }
        boolean isLeaf;
        if (depth == fieldCount - 1) {
            isLeaf = true;
        } else if (depth == fieldCount - 2 && pivotGrid.getDataIndex() == fieldCount - 1) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        FieldDescriptor levelField = (FieldDescriptor) this.dataModel.getColumnFields().get(depth);
        int blockStep = 0;
        int labelIdx = 0;
        if (levelField instanceof LineItem) {
            LineItem item = (LineItem) levelField;
            labelIdx = item.getIndex();
            if (!isLeaf) {
                int[] valIds = item.getFilterIds();
                if (valIds != null) {
                    blockStep = valIds.length;
                    if (pivotGrid.getDataIndex() > depth) {
                        blockStep *= this.dataModel.getDataFields().size();
                    }
                }
            }
        }
        TreeNode[] levelCells = pivotCell[depth];
        int nodeStart = dataRowStart;
        for (int i = startIdx; i < endIdx; ) {
            TreeNode pivotItem = levelCells[i];
            if (pivotItem == null) {
                i++;
                this.colOffset++;
                continue;
            }
            Vector parentVec = new Vector();
            parent.add(parentVec);
            if (pivotItem.isLeaf()) {
                currentIndex = pivotItem.getParentIndex();
                fillCellVectors(pivotGrid, depth + 1, i, i + pivotItem.getDepth(),
                        nodeStart, dataRowEnd, targetRow, parentVec);
                i = this.colOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int sub;
            int itemRowStart;
            int itemRowEnd;
            if (pivotItem.isCollapsed()) {
                this.span[0] = dataRowStart;
                this.span[1] = dataRowEnd;
                updateMinIndex(pivotItem.getChildCount());
                itemRowStart = dataRowStart;
                itemRowEnd = dataRowEnd;
                sub = nodeStart;
            } else {
                int valueWidth = partitionIndexes(this.indexMap, labelIdx,
                        nodeStart, dataRowEnd, pivotItem.getParentIndex());
                sub = nodeStart + valueWidth;
                itemRowStart = nodeStart;
                itemRowEnd = sub - 1;
                this.span[0] = itemRowStart;
                this.span[1] = itemRowEnd;
                // Unlike fillCells, an empty item still descends with its empty range, so its
                // child columns are written.
                if (valueWidth == 0) {
                    fillCellVectors(pivotGrid, depth + 1, i,
                            i + pivotItem.getDepth() - blockStep,
                            itemRowStart, itemRowEnd, targetRow, parentVec);
                    // nothing was written for this item: add an empty cell
                    if (i == this.colOffset) {
                        if (this.colOffset >= targetRow.length) {
                            return;
                        }
                        targetRow[this.colOffset] = calcCell(this.rowOffset, this.colOffset, 0, -1,
                                startIdx, endIdx, 0);
                        parentVec.add(targetRow[this.colOffset]);
                        this.colOffset++;
                    }
                    i = this.colOffset;
                    nodeStart = sub;
                    continue;
                }
            }
            if (isLeaf || ((PivotField) pivotItem).expanded) {
                fillCellVectors(pivotGrid, depth + 1, i, i + pivotItem.getDepth() - blockStep,
                        itemRowStart, itemRowEnd, targetRow, parentVec);
                int tmp2 = this.activeLevel;
                // A positive blockStep means the item has trailing subtotal columns, which
                // fillValueRow fills.
                if (blockStep > 0) {
                    writeRowTotals(pivotGrid, depth, targetRow, parentVec);
                }
                this.activeLevel = tmp2;
                i = this.colOffset;
                this.selectedIndex = tmp;
            } else {
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    int dataIndex = dataModel.getDataFieldInfo().getSize();
                    for (int asDataIndex = 0; asDataIndex < dataIndex; ++asDataIndex) {
                        currentIndex = asDataIndex;
                        if (this.colOffset >= targetRow.length) {
                            return;
                        }
                        targetRow[this.colOffset] = calcCell(this.rowOffset, this.colOffset, itemRowStart, itemRowEnd,
                                startIdx, endIdx, 0);
                        parentVec.add(targetRow[this.colOffset]);
                        this.colOffset++;
                    }
                } else {
                    if (this.colOffset >= targetRow.length) {
                        return;
                    }
                    targetRow[this.colOffset] = calcCell(this.rowOffset, this.colOffset, itemRowStart, itemRowEnd,
                            startIdx, endIdx, 0);
                    parentVec.add(targetRow[this.colOffset]);
                    this.colOffset++;
                }
                i = this.colOffset;
                this.selectedIndex = tmp;
            }
            nodeStart = sub;
        }
    }

    /**
     * One attribute object is reused, so the order matters. The body rows get left and right
     * borders, and the last row adds a bottom border. The row above the start then keeps right and
     * bottom but drops left.
     */
    private void drawRangeBorder(Worksheet book, int dataResultStart, int c) {
        DCellAttr cellAttr = new DCellAttr();
        cellAttr.hasRightB = true;
        cellAttr.hasLeftB = true;
        cellAttr.rbType = 0;
        cellAttr.lbType = 0;
        cellAttr.rbWidth = 0.25F;
        cellAttr.lbWidth = 0.25F;
        setCellAttr(book, this.headerRange.r0() + dataResultStart, c,
                dataResultStart + this.headerRange.r1() - 1, c, cellAttr);
        cellAttr.hasBottomB = true;
        cellAttr.bbType = 0;
        cellAttr.bbWidth = 0.25F;
        setCellAttr(book, (dataResultStart + this.headerRange.r1()),
                c, (dataResultStart + this.headerRange.r1()), c, cellAttr);
        cellAttr.hasLeftB = false;
        cellAttr.lbType = -1;
        cellAttr.lbWidth = (float) 0.0;
        setSingleCellAttr(book, this.headerRange.r0() + dataResultStart - 1,
                c, cellAttr);
    }

    private void drawItemBorders(Worksheet book, Vector<LineItem> headerVec, BasicRange range) {
        if (headerVec == null || headerVec.size() == 0) {
            return;
        }
        if (this.cellValues2 == null) {
            return;
        }
        DCellAttr borderAttr = new DCellAttr();
        borderAttr.hasRightB = true;
        borderAttr.hasLeftB = true;
        borderAttr.hasTopB = true;
        borderAttr.hasBottomB = true;
        borderAttr.rbType = 0;
        borderAttr.lbType = 0;
        borderAttr.tbType = 0;
        borderAttr.bbType = 0;
        borderAttr.rbWidth = 0.25F;
        borderAttr.lbWidth = 0.25F;
        borderAttr.tbWidth = 0.25F;
        borderAttr.bbWidth = 0.25F;
        borderAttr.setHorizontalIndex(1);
        // The attribute index is looked up once and shared by all header cells.
        int idx = book.getBook().getLibSet().getAttrIndex(borderAttr);

        int offRows = range.getStartRow();
        int offCols = range.getStartColumn();
        // Entry i pairs with element i of headerVec, so headerVec needs at least as many entries
        // as cellValues2. Columns 1 and 2 of each entry are the row and column relative to the
        // range start.
        for (int i = this.cellValues2.length - 1; i >= 0; --i) {
            writePivotHeader(book, this.cellValues2[i][1] + offRows,
                    this.cellValues2[i][2] + offCols, headerVec.get(i), idx);
        }
    }

    private Object getSelectedValue() {
        Object obj = null;
        // Yields null when nothing is selected, when the selection has no formula, or when the
        // formula evaluates to null.
        if (this.selectedIndex >= 0) {
            SheetFormula selectedFormula = dataModel2.getFilter(this.selectedIndex, false);
            if (selectedFormula == null) {
                return null;
            }
            obj = FormulaCalculator.evaluateValue(selectedFormula, sheet, rowOffset, colOffset, this);
            if (obj != null && obj != "") {
                return obj;
            }
        }
        return null;
    }

    // Walks the row tree; at its bottom level fills one row of cells from the column grid.
    private void buildCells(PivotCellGrid pivotGrid, PivotCellGrid altPivotGrid, int depth,
                            int startIdx, int endIdx, int rowStart, int rowEnd, boolean flag) {
        TreeNode[][] pivotCell = pivotGrid.getPivotCell();
        if (pivotCell == null) {
            return;
        }

        Vector<FieldDescriptor> vector = this.dataModel.getRowFields();
        // Below the last row field, compute one whole row across the column grid starting at
        // column 0, then advance one row.
        if (depth >= vector.size()) {
            this.cellValues = collectRowResults(altPivotGrid, rowStart, rowEnd);
            this.colOffset = 0;
            fillCells(altPivotGrid, 0, 0, altPivotGrid.getCellCursor(), rowStart, rowEnd, 0);

            this.span[0] = rowStart;
            this.span[1] = rowEnd;
            if (flag) {
                writeDataCells(altPivotGrid, rowStart, rowEnd, depth - 1, 0);
            }
            ++this.rowOffset;
            return;
        }
        LineItem currentItem = null;
        FieldDescriptor currentField = vector.get(depth);
        if (currentField instanceof LineItem) {
            currentItem = (LineItem) currentField;
        }
        boolean isLeaf;
        int lastLevel = vector.size() - 1;
        if (depth == lastLevel) {
            isLeaf = true;
        } else if (depth == lastLevel - 1 && pivotGrid.getDataIndex() == lastLevel) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }
        // A blank line follows each item, except on the last level.
        boolean isGroupRow = currentItem != null && currentItem.isLocked() && depth != lastLevel;

        boolean isMemberLevel = depth == lastLevel || currentField instanceof PivotItemList;
        boolean isTableLevel;
        if (currentItem == null) {
            isTableLevel = ((PivotItemList) vector.get(depth)).checkTable(true);
        } else if (isMemberLevel) {
            isTableLevel = true;
        } else {
            isTableLevel = currentItem.isTable();
        }
        boolean displayInternalItems = false;
        // When this holds, the single subtotal goes into the item's own label row instead of a row
        // below. It requires a non-tabular level, subtotals at the top, at most one subtotal, and
        // at most one data field or none in the grid.
        if ((currentItem != null && !isTableLevel && currentItem.isSortable()
                && currentItem.getFilterIds().length <= 1)
                && (this.dataModel.getDataFieldInfo().getSize() <= 1 || !pivotGrid.hasDataField())) {
            displayInternalItems = true;
        }
        if (currentItem == null) {
            ((PivotItemList) vector.get(depth)).checkOther(true);
        } else {
            if (!currentItem.isTable()) {
                currentItem.isVisible();
            }
        }
        int[] selectedItems = null;
        if (currentItem != null && !isLeaf) {
            selectedItems = currentItem.getFilterIds();
        }
        int baseIdx = 0;
        if (currentItem != null) {
            baseIdx = currentItem.getIndex();
        }
        TreeNode[] levelNodes = pivotCell[depth];
        int idx = startIdx;
        int nodeStart = rowStart;
        while (idx < endIdx) {
            TreeNode pivotItem = levelNodes[idx];
            if (pivotItem == null) {
                idx++;
                continue;
            }
            if (pivotItem.isLeaf()) {
                // Non-tabular non-leaf levels put the label on its own row, so the children start
                // one row lower.
                if (!isTableLevel && !isLeaf) {
                    ++this.rowOffset;
                }
                currentIndex = pivotItem.getParentIndex();
                buildCells(pivotGrid, altPivotGrid, depth + 1, idx, idx + pivotItem.getDepth(),
                        nodeStart, rowEnd, flag);
                // The recursion made no progress here, so one row is forced to keep the loop from
                // revisiting the same index.
                if (idx == this.rowOffset) {
                    ++this.rowOffset;
                }
                idx = this.rowOffset;
                continue;
            }
            int tmp = this.selectedIndex;
            int next;
            int nodeEnd;
            if (pivotItem.isCollapsed()) {
                this.span[0] = rowStart;
                this.span[1] = rowEnd;
                updateMinIndex(pivotItem.getChildCount());
                nodeStart = rowStart;
                next = nodeStart;
                nodeEnd = rowEnd;
            } else {
                int labelIdx = partitionIndexes(this.indexMap, baseIdx,
                        nodeStart, rowEnd, pivotItem.getParentIndex());
                // An empty item on a member level gets one row over the empty range 0..-1.
                if ((labelIdx == 0) && (isMemberLevel)) {
                    buildRowSection(pivotItem.getRowSpan(), altPivotGrid, flag, 0, -1, depth, 0);
                    idx = ++this.rowOffset;
                    continue;
                }
                next = nodeStart + labelIdx;
                nodeEnd = next - 1;
                this.span[0] = nodeStart;
                this.span[1] = nodeEnd;
            }
            // A collapsed item gets one row per data field when the data fields sit deeper, and a
            // single row otherwise.
            if (!isLeaf && !((PivotField) pivotItem).expanded) {
                if (pivotGrid.hasDataField() && pivotGrid.getDataIndex() > depth) {
                    if (!isTableLevel) {
                        ++this.rowOffset;
                    }
                    int size = dataModel.getDataFields().size();
                    int dataIdx = this.currentIndex;
                    for (int i1 = 0; i1 < size; i1++) {
                        this.currentIndex = i1;
                        buildRowSection(pivotItem.getRowSpan(), altPivotGrid,
                                flag, nodeStart, nodeEnd, depth, 0);
                        ++this.rowOffset;
                    }
                    this.currentIndex = dataIdx;
                } else {
                    this.colOffset = 0;
                    buildRowSection(pivotItem.getRowSpan(), altPivotGrid,
                            flag, nodeStart, nodeEnd, depth, 0);
                    ++this.rowOffset;
                }
                if (isGroupRow) {
                    ++this.rowOffset;
                }
                this.selectedIndex = tmp;
                idx = this.rowOffset;
                nodeStart = next;
                continue;
            }
            // Non-tabular levels take a label row before the children.
            if (!isTableLevel) {
                if (displayInternalItems
                        && selectedItems != null
                        && selectedItems.length == 1) {
                    buildRowSection(selectedItems[0], altPivotGrid, flag,
                            nodeStart, nodeEnd, depth, 0);
                }
                ++this.rowOffset;
            }
            buildCells(pivotGrid, altPivotGrid, depth + 1, idx, idx + pivotItem.getDepth(),
                    nodeStart, nodeEnd, flag);

            // The span goes back to the parent range after the children narrowed it.
            this.span[0] = rowStart;
            this.span[1] = rowEnd;
            ArrayList<TreeNode> dynamicNodes = (ArrayList<TreeNode>) pivotItem.getChildren();

            if (dynamicNodes != null && dynamicNodes.size() != 0) {
                for (int nodeIndex = 0; nodeIndex < dynamicNodes.size(); ++nodeIndex) {
                    dynamicNodes.get(nodeIndex);
                }
            }

            // subtotal rows below the item
            if (!displayInternalItems && selectedItems != null) {
                // Bounded by endIdx so that subtotal rows never spill past the parent's block.
                for (int itemIdx = 0; (itemIdx < selectedItems.length)
                        && (this.rowOffset < endIdx); ++itemIdx) {
                    // When the data fields sit at or above this level, each subtotal gets one row.
                    // Otherwise it gets one row per data field, so 2 subtotals with 3 data fields
                    // give 6 rows.
                    if (pivotGrid.getDataIndex() <= depth) {
                        buildRowSection(selectedItems[itemIdx], altPivotGrid,
                                flag, nodeStart, nodeEnd, depth, 0);
                        ++this.rowOffset;
                    } else {
                        int size = this.dataModel.getDataFields().size();
                        int dataIdx = this.currentIndex;
                        for (int innerIdx = 0; innerIdx < size; ++innerIdx) {
                            currentIndex = innerIdx;
                            buildRowSection(selectedItems[itemIdx], altPivotGrid,
                                    flag, nodeStart, nodeEnd, depth, 0);
                            ++this.rowOffset;
                        }
                        currentIndex = dataIdx;
                    }
                }
            }
            if (isGroupRow) {
                ++this.rowOffset;
            }
            idx = this.rowOffset;
            this.selectedIndex = tmp;
            nodeStart = next;
        }
    }

    /**
     * formatIds needs at least 4 entries: [0] for the first cell, [1] for the middle runs, [2] for
     * the end of the label block and [3] for the final cell at valIds. For example, labelIdx 2
     * with depth 3 gives 2 first, 3..4 middle, 5 last, 6..valIds-1 middle and valIds final.
     */
    private void drawSplitBorders(Worksheet book, int column, int labelIdx, int valIds,
                                  int depth, int pageFieldsCount, boolean isHasDuplicates,
                                  Vector<BasicRange> mergeCells, int[] formatIds) {
        // With duplicates, the label block labelIdx..labelIdx+depth is formatted as one block and
        // recorded in mergeCells.
        if (isHasDuplicates && depth > 0) {
            int packIdx = depth + labelIdx;
            applyAttrIndex(book, column, labelIdx, column, packIdx, formatIds[0]);
            mergeCells.addElement(new BasicRange(column, labelIdx, column, packIdx));
        } else {
            applyAttrIndex(book, column, labelIdx, column, labelIdx, formatIds[0]);
            applyAttrIndex(book, column, labelIdx + 1, column,
                    (labelIdx + depth - 1), formatIds[1]);
            applyAttrIndex(book, column, (labelIdx + depth), column,
                    (labelIdx + depth), formatIds[2]);
        }
        // With no data fields, nothing is drawn past the label block.
        if (this.dataModel.getDataFieldInfo().getSize() <= 0) {
            return;
        }
        applyAttrIndex(book, column, labelIdx + depth + 1, column,
                valIds - 1, formatIds[1]);
        applyAttrIndex(book, column, valIds, column, valIds, formatIds[3]);
    }

    private static final int TABULAR = 0;

    private static final int COMPACT1 = 1;

    private static final int COMPACT2 = 2;

    private static final int OUTLINE = 3;

    private static final int TABULAR2 = 14;

    // Walks the row tree of one level, partitions the index map by item and writes data and subtotal rows.
    private void fillRowArea(PivotCellGrid rowGrid, PivotCellGrid colGrid, int level, int cell, int cellEnd,
                             int startIndex, int endIndex, boolean withTotals, Vector output) {
        TreeNode[][] pivotCell = rowGrid.getPivotCell();
        if (pivotCell == null) {
            return;
        }
        Vector<FieldDescriptor> rowFields = this.dataModel.getRowFields();
        // Past the last row field a single data row is built. span records the record range it
        // covered, and rowOffset moves to the next row.
        if (level >= rowFields.size()) {
            this.colOffset = 0;
            Object[] rowValues = new Object[this.dataRange.getColumnCount()];
            Vector items = new Vector();
            this.fillCellVectors(colGrid, 0, 0, colGrid.getLevelCount(), startIndex, endIndex, rowValues, items);
            output.add(rowValues);
            this.span[0] = startIndex;
            this.span[1] = endIndex;
            if (withTotals) {
                this.writeRowTotals(colGrid, -1, rowValues, items);
            }
            this.rowOffset++;
            return;
        }
        FieldDescriptor field = rowFields.get(level);
        LineItem item;
        if (field instanceof LineItem) {
            item = (LineItem) field;
        } else {
            item = null;
        }
        int length = pivotCell.length;
        int lastLevel = length - 1;
        boolean isLeafLevel;
        // With a non-last level, the level counts as a leaf when it is second-to-last and the data
        // field occupies the last level. Leaf levels carry no subtotals.
        if (level != lastLevel) {
            length -= 2;
            isLeafLevel = level == length && rowGrid.getDataIndex() == lastLevel;
        } else {
            isLeafLevel = true;
        }
        boolean subtotalRow = item != null && item.hasSubtotal() && level != lastLevel;
        boolean dataLevel = level == lastLevel || field instanceof PivotItemList;
        boolean tabular;
        if (item == null || dataLevel) {
            tabular = true;
        } else {
            tabular = item.isTable();
        }
        // a single subtotal shown on the group's own row
        boolean compactSubtotal = !tabular && item.isVisible() && item.getFilterIds().length <= 1
                && (this.dataModel.getDataFieldList().getSize() <= 1 || !rowGrid.hasDataField());
        int[] subtotals;
        if (item != null && !isLeafLevel) {
            subtotals = item.getFilterIds();
        } else {
            subtotals = null;
        }
        int fieldIndex = item != null ? item.getIndex() : 0;
        TreeNode[] nodes = pivotCell[level];
        int index = startIndex;
        while (cell < cellEnd) {
            TreeNode node = nodes[cell];
            if (node == null) {
                cell++;
                continue;
            }
            // A children vector is added for every non-null node, including nodes that end up with
            // no records. This keeps output aligned with the nodes.
            Vector children = new Vector();
            output.add(children);
            if (!node.isLeaf()) {
                // Nested calls may change selectedIndex, so it is restored after each node.
                int selected = this.selectedIndex;
                int nextIndex;
                int lastIndex;
                if (node.isCollapsed()) {
                    this.span[0] = startIndex;
                    this.span[1] = endIndex;
                    this.activeLevel = node.getChildCount();
                    index = startIndex;
                    nextIndex = index;
                    lastIndex = endIndex;
                } else {
                    // Matching records are moved to the front of [index, endIndex]. Later siblings
                    // therefore only scan the tail, which works only because index advances by
                    // count after each node.
                    int count = this.partitionIndexes(this.indexMap, fieldIndex, index, endIndex, node.getParentIndex());
                    if (count == 0) {
                        this.buildColumnSection(node.getRowSpan(), colGrid, withTotals, 0, -1, level, children);
                        // A node with no records still gets its empty data items and one row. The
                        // cell cursor follows the row offset, because node positions in pivotCell
                        // match output rows.
                        cell = this.rowOffset + 1;
                        this.rowOffset = cell;
                        continue;
                    }
                    nextIndex = index + count;
                    lastIndex = nextIndex - 1;
                    this.span[0] = index;
                    this.span[1] = lastIndex;
                }
                // A collapsed group writes one row per value field when the data field sits on a
                // deeper row level, and one row otherwise. Non-tabular layouts first skip the
                // group's header row.
                if (!isLeafLevel && !((PivotField) node).expanded) {
                    if (rowGrid.hasDataField() && rowGrid.getDataIndex() > level) {
                        if (!tabular) {
                            this.rowOffset++;
                        }
                        int size = this.dataModel.getValueFields().size();
                        for (int i = 0; i < size; i++) {
                            this.currentIndex = i;
                            this.buildColumnSection(node.getRowSpan(), colGrid, withTotals, index, lastIndex, level, children);
                            this.rowOffset++;
                        }
                    } else {
                        this.colOffset = 0;
                        this.buildColumnSection(node.getRowSpan(), colGrid, withTotals, index, lastIndex, level, children);
                        this.rowOffset++;
                    }
                    if (subtotalRow) {
                        this.rowOffset++;
                    }
                    this.selectedIndex = selected;
                    cell = this.rowOffset;
                    index = nextIndex;
                    continue;
                }
                int groupRow = this.rowOffset;
                // Non-tabular layouts keep groupRow for the group's own label and start the
                // children one row lower.
                if (!tabular) {
                    this.rowOffset = groupRow + 1;
                }
                this.fillRowArea(rowGrid, colGrid, level + 1, cell, node.getChildCount() + cell, index, lastIndex, withTotals, children);
                // The recursive call overwrote span, so it is reset to this level's full record
                // range.
                this.span[0] = startIndex;
                this.span[1] = endIndex;
                if (!compactSubtotal && (subtotals != null && subtotals.length != 0)) {
                    // Subtotal rows repeat once per value field when the data field is below this
                    // level. They collapse to a single row when the data field is at or above it,
                    // which makes depth negative.
                    int count = rowGrid.hasDataField() ? this.dataModel.getValueFields().size() : 1;
                    int depth = rowGrid.getDataIndex() - level - 1;
                    if (depth < 0) {
                        count = 1;
                    }
                    Object[] rowValues = new Object[this.dataRange.getColumnCount()];
                    for (int i = 0; i < count; i++) {
                        int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
                        // Stop once the row is past the row limit or past the end of the data
                        // range. Rows already written stay written.
                        if (row > 65535 || this.rowOffset > this.dataRange.getEndRow()) {
                            break;
                        }
                        this.accumulateTotals(children, rowValues, depth, i);
                        for (int col = this.dataRange.getColumnCount() - 1; col >= 0; col--) {
                            int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + col;
                            if (column <= 16383) {
                                this.writeCell(row, column, rowValues[col]);
                                // Cleared after writing so the same array can be reused for the
                                // next value field's subtotal row.
                                rowValues[col] = null;
                            }
                        }
                        this.rowOffset++;
                    }
                } else if (!tabular && compactSubtotal && subtotals != null && subtotals.length == 1) {
                    // rowOffset is rewound to the header row only long enough to write the
                    // subtotal there. It is then restored to the row after the group's children.
                    int endOffset = this.rowOffset;
                    this.rowOffset = groupRow;
                    int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
                    if (row > 65535 || this.rowOffset > this.dataRange.getEndRow()) {
                        return;
                    }
                    Object[] rowValues = new Object[this.dataRange.getColumnCount()];
                    this.accumulateTotals(children, rowValues, 1, 0);
                    for (int col = this.dataRange.getColumnCount() - 1; col >= 0; col--) {
                        int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + col;
                        if (column <= 16383) {
                            this.writeCell(row, column, rowValues[col]);
                            rowValues[col] = null;
                        }
                    }
                    this.rowOffset = endOffset;
                }
                if (subtotalRow) {
                    this.rowOffset++;
                }
                cell = this.rowOffset;
                this.selectedIndex = selected;
                index = nextIndex;
            } else {
                // A data node does not narrow the record range. It only selects which value field
                // the cells below it compute.
                this.currentIndex = node.getParentIndex();
                this.fillRowArea(rowGrid, colGrid, level + 1, cell, node.getDepth() + cell, index, endIndex, withTotals, children);
                cell = this.rowOffset;
            }
        }
    }

    private void writeDataCells(PivotCellGrid grid, int startIndex, int endIndex, int unused, int calcType) {
        if (grid.hasDataField()) {
            int count = this.dataModel.getDataFieldList().getSize();
            // Writes one cell per value field across consecutive columns, then restores
            // currentIndex for the caller.
            int savedIndex = this.currentIndex;
            for (int i = 0; i < count; i++) {
                this.currentIndex = i;
                this.calcCell(this.rowOffset, this.colOffset++, startIndex, endIndex, 0, grid.getLevelCount(), calcType);
            }
            this.currentIndex = savedIndex;
        } else {
            this.calcCell(this.rowOffset, this.colOffset++, startIndex, endIndex, 0, grid.getLevelCount(), calcType);
        }
    }

    private void writeRowTotals(PivotCellGrid grid, int level, Object[] values, Vector items) {
        int row = this.rowOffset + this.dataRange.getStartRow() + this.anchorRange.getStartRow();
        boolean hasData = grid.hasDataField();
        int i = 0;
        // Level -1 from fillRowArea means any data field level qualifies, giving one total per
        // data field. Writing stops at the first column past values or past column 16383, and
        // colOffset stays at that column.
        if (hasData && grid.getDataIndex() > level) {
            for (; i < this.dataModel.getDataFieldList().getSize(); i++) {
                int col = this.colOffset;
                if (col >= values.length) {
                    return;
                }
                values[col] = this.sumValues(items, grid.getDataIndex() - level, i);
                int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + this.colOffset;
                if (column > 16383) {
                    return;
                }
                this.writeCell(row, column, values[this.colOffset]);
                this.colOffset++;
            }
            return;
        }
        int col = this.colOffset;
        if (col >= values.length) {
            return;
        }
        values[col] = this.sumValues(items, -1, 0);
        int column = this.dataRange.getStartColumn() + this.anchorRange.getStartColumn() + this.colOffset;
        if (column > 16383) {
            return;
        }
        this.writeCell(row, column, values[this.colOffset]);
        this.colOffset++;
    }

    private Object calcCell(int relRow, int relCol, int startRow1, int endRow1, int startRow2, int endRow2, int calcType) {
        return this.calcAndSetCell(relRow, relCol, startRow1, endRow1, startRow2, endRow2, calcType, -1);
    }

    /**
     * The column count is taken from indexes[0]. It returns the same array when nothing matches,
     * null when every column is removed, and otherwise a new compacted array.
     */
    private int[][] filterIndexes(PivotDataModel dataModel, Vector<?> filterItems, int[][] indexes, boolean useColumns) {
        if (filterItems != null && filterItems.size() != 0) {
            if (indexes == null) {
                return indexes;
            } else {
                int originalCount = indexes[0].length;
                boolean[] removed = new boolean[originalCount];
                int remainingCount = originalCount;

                for(int i = 0; i < filterItems.size(); ++i) {
                    Object obj = filterItems.get(i);
                    if (obj instanceof LineItem) {
                        LineItem lightItem = (LineItem)obj;
                        LineCell[] cells = lightItem.getData();
                        if (cells != null) {
                            int rowIndex = lightItem.getIndex();
                            int sibling = lightItem.getSortColumn();

                            for(int j = 0; j < cells.length; ++j) {
                                boolean process;
                                // With a sort column set, every cell except that one is removed.
                                // Otherwise only dirty cells are removed, and none at all when
                                // filtering is disabled. Without useColumns, dirty cells are
                                // always removed.
                                if (useColumns) {
                                    if (sibling >= 0) {
                                        process = j != sibling;
                                    } else {
                                        process = dataModel.isFilterDisabled() ? false : cells[j].isDirty();
                                    }
                                } else {
                                    process = cells[j].isDirty();
                                }

                                if (process) {
                                    int cellId = cells[j].getCellId();

                                    for(int k = 0; k < originalCount; ++k) {
                                        // removed[] ensures a column is counted once even if
                                        // several cells match it, so remainingCount never goes
                                        // below zero.
                                        if (!removed[k] && indexes[rowIndex][k] == cellId) {
                                            removed[k] = true;
                                            --remainingCount;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (remainingCount == originalCount) {
                    return indexes;
                } else if (remainingCount == 0) {
                    return null;
                } else {
                    int[][] result = new int[indexes.length][remainingCount];
                    int column = 0;

                    for(int i = 0; i < originalCount; ++i) {
                        if (!removed[i]) {
                            for(int j = 0; j < indexes.length; ++j) {
                                if (indexes[j] != null) {
                                    result[j][column] = indexes[j][i];
                                }
                            }
                            ++column;
                        }
                    }

                    return result;
                }
            }
        } else {
            return indexes;
        }
    }

    // Returns a copy of the index map without the columns of hidden items.
    private int[][] filterHiddenIndexes(PivotDataModel dataModel, Vector<LineItem> filterItems, int[][] indexes) {
        // Returns null when every column is removed. Null entries in filterItems are skipped.
        if (filterItems != null && filterItems.size() != 0 && indexes != null) {
            int originalCount = indexes[0].length;
            boolean[] removed = new boolean[originalCount];
            int size = filterItems.size();
            int remainingCount = originalCount;

            for(int i = 0; i < size; ++i) {
                LineItem lightItem = filterItems.get(i);
                if (lightItem != null) {
                    LineCell[] cells = lightItem.getData();
                    if (cells != null) {
                        int rowIndex = lightItem.getIndex();
                        int sibling = lightItem.getSortColumn();

                        for(int j = 0; j < cells.length; ++j) {
                            boolean process;
                            if (sibling >= 0) {
                                process = j != sibling;
                            } else {
                                process = dataModel.isFilterDisabled() ? false : cells[j].isDirty();
                            }

                            if (process) {
                                int cellId = cells[j].getCellId();
                                int[] map = indexes[rowIndex];

                                for(int k = 0; k < originalCount; ++k) {
                                    if (!removed[k] && map[k] == cellId) {
                                        removed[k] = true;
                                        --remainingCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (remainingCount != originalCount) {
                if (remainingCount == 0) {
                    return null;
                }
                int[][] result = new int[indexes.length][remainingCount];
                int column = 0;

                for(int i = 0; i < originalCount; ++i) {
                    if (!removed[i]) {
                        for(int j = 0; j < indexes.length; ++j) {
                            if (indexes[j] != null) {
                                result[j][column] = indexes[j][i];
                            }
                        }
                        ++column;
                    }
                }

                return result;
            }
        }
        return (int[][]) SheetUtils.deepCopy(indexes);
    }

    /**
     * Expects indexMap[dimension] to be ascending between start and end, and end is clamped to the
     * last entry. It returns the inclusive run equal to value, or null if the value is absent or
     * start > end.
     */
    private int[] binarySearchRange(int[][] indexMap, int start, int end, int value, int dimension) {
        int[] map = indexMap[dimension];
        if (end >= map.length) {
            end = map.length - 1;
        }

        int left = start;
        int right = end;

        int mid;
        int i;
        while(left < right) {
            mid = left + right >>> 1;
            if (map[mid] == value) {
                // Widen from the hit to the first and last equal entry, stopping at the original
                // bounds.
                for(i = mid - 1; i >= start; --i) {
                    if (map[i] != value) {
                        start = i + 1;
                        break;
                    }

                    if (i == start) {
                        break;
                    }
                }

                for(i = mid + 1; i <= end; ++i) {
                    if (map[i] != value) {
                        end = i - 1;
                        break;
                    }

                    if (i == end) {
                        break;
                    }
                }

                this.span[0] = start;
                this.span[1] = end;
                return this.span;
            }

            if (value > map[mid]) {
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }

        if (left == right && map[left] == value) {
            this.span[0] = left;
            this.span[1] = right;
            return this.span;
        } else {
            return null;
        }
    }

    private void setSingleCellAttr(Worksheet worksheet, int row, int col, DCellAttr leftBorderAttr) {
        setCellAttr(worksheet, row, col, row, col, leftBorderAttr);
    }

    private void setCellAttr(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, DCellAttr attr) {
        if (attr != null) {
            // Only the start is checked against the limits. A range starting inside is clipped at
            // the edge, and a null attr does nothing.
            if (startRow <= 65535 & startCol <= 16383) {
                if (endRow > 65535) {
                    endRow = 65535;
                }

                if (endCol > 16383) {
                    endCol = 16383;
                }

                CellAttrUtil.applyRangeAttrWithFit(worksheet.getBook(), worksheet, startRow, startCol, endRow, endCol, attr, 1024);
            }
        }
    }

    private void applyAttrIndex(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol, int attrIndex) {
        // -1 means no attribute. Each cell's existing index is merged with the new one under mask
        // 255 rather than replaced.
        if (attrIndex != -1 && startRow <= 65535 & startCol <= 16383 && startRow >= 0 && startCol >= 0) {
            if (endRow > 65535) {
                endRow = 65535;
            }

            if (endCol > 16383) {
                endCol = 16383;
            }

            while(endRow >= startRow) {
                for(int col = endCol; col >= startCol; --col) {
                    EditDispatcher cellAttrSource = (EditDispatcher)worksheet.getBook().getLibSet();
                    int newAttr = cellAttrSource.appendMerge(worksheet.getAttrIndex(endRow, col), attrIndex, (short)255);
                    worksheet.setAttrIndex(endRow, col, newAttr, 0);
                }

                --endRow;
            }
        }

    }

    /**
     * A null value becomes the empty text or 0L. An error becomes the error text when that is
     * enabled. An empty string is never written.
     */
    private void writeCell(int row, int col, Object value) {
        if (value == null) {
            if (this.dataModel.isShowEmptyText()) {
                value = this.dataModel.getEmptyText();
            } else {
                value = 0L;
            }
        } else if (value instanceof FormulaCommonError && this.dataModel.isShowErrorText()) {
            value = this.dataModel.getErrorText();
        }

        if (value != null) {
            if (!(value instanceof String) || ((String)value).length() != 0) {
                // The number format comes from currentIndex, so callers must point it at the right
                // value field before writing. The cell's existing attributes are kept and the
                // format is added to them.
                int numberIndex = this.dataModel.getDataFieldList().getCode(this.currentIndex);
                if (numberIndex > 0) {
                    DCellAttr cellAttr = new DCellAttr();
                    cellAttr.add(this.sheet.getCellAttr(row, col));
                    cellAttr.hasNumber = true;
                    cellAttr.numberIndex = numberIndex;
                    cellAttr.numberFormat = this.dataModel.getDataFieldList().getLabel(this.currentIndex);
                    this.sheet.setAttribute(row, col, cellAttr, 0);
                }

                this.sheet.setCellValue(row, col, value);
            }
        }
    }

    // Computes the value of one data cell, applies the field's "show data as" calculation and writes it.
    private Object calcAndSetCell(int relRow, int relCol, int startRow1, int endRow1, int startRow2, int endRow2, int calcType, int oldrow) {
        // Out-of-range cells are neither computed nor written, and null is returned.
        int row = this.dataRange.getStartRow() + relRow + this.anchorRange.getStartRow();
        int col = this.dataRange.getStartColumn() + relCol + this.anchorRange.getStartColumn();
        if (row <= 65535 & col <= 16383 && relRow <= this.dataRange.getEndRow() && relCol <= this.dataRange.getEndColumn()) {
            Object value = this.getValue2(this.indexMap, startRow1, endRow1, oldrow);
            switch (this.dataModel.getDataFieldList().getShowDataAs(this.currentIndex)) {
                case TABULAR:
                default:
                    break;
                case COMPACT1:
                    Vector array = this.columnTotals;
                    Object divider = array.get(this.currentIndex);
                    if (value instanceof Number && divider instanceof Number) {
                        value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                    }
                    break;
                case COMPACT2: {
                    Object value2;
                    // When the other grid carries the data field, every value field reads buffer
                    // 0. Otherwise each value field reads its own buffer, and a missing buffer
                    // acts as empty.
                    if (this.pivotTable2.hasDataField()) {
                        if (this.columnBuffers.size() <= 0) {
                            value2 = new Vector();
                        } else {
                            array = this.columnBuffers.get(0);
                            value2 = array;
                        }
                    } else if (this.columnBuffers.size() <= this.currentIndex) {
                        value2 = new Vector();
                    } else {
                        array = this.columnBuffers.get(this.currentIndex);
                        value2 = array;
                    }

                    // Past the end of the buffer, the divisor falls back to this value field's
                    // column total.
                    if (this.colOffset >= ((Vector)value2).size()) {
                        divider = this.columnTotals.get(this.currentIndex);
                    } else {
                        divider = ((Vector)value2).get(this.colOffset);
                    }

                    if (value instanceof Number && divider instanceof Number) {
                        value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                    }
                    break;
                }
                case OUTLINE:
                    // calcType 1 divides by the column total and 3 by the grand total. Any other
                    // calcType divides by cellValues, and leaves the value alone when cellValues
                    // is null.
                    if (calcType == 1) {
                        divider = this.columnTotals.get(this.currentIndex);
                        if (value instanceof Number && divider instanceof Number) {
                            value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                        }
                    } else if (calcType == 3) {
                        divider = this.grandTotals.get(this.currentIndex);
                        if (value instanceof Number && divider instanceof Number) {
                            value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                        }
                    } else {
                        array = this.cellValues;
                        if (array != null) {
                            divider = array.get(this.currentIndex);
                            if (value instanceof Number && divider instanceof Number) {
                                value = ((Number)value).doubleValue() / ((Number)divider).doubleValue();
                            }
                        }
                    }
                    break;
                case TABULAR2: {
                    Object value2;
                    if (this.pivotTable2.hasDataField()) {
                        if (this.columnBuffers.size() <= 0) {
                            value2 = new Vector();
                        } else {
                            array = this.columnBuffers.get(0);
                            value2 = array;
                        }
                    } else if (this.columnBuffers.size() <= this.currentIndex) {
                        value2 = new Vector();
                    } else {
                        array = this.columnBuffers.get(this.currentIndex);
                        value2 = array;
                    }

                    Object value3 = this.getValueAt(relRow + this.dataRange.getStartRow(), 0, false);
                    Vector divider2;
                    // Rows whose first cell is empty or a locked LineCell are divided by the grand
                    // totals. Every other row is divided by cellValues.
                    if (value3 != null && (!(value3 instanceof LineCell) || !((LineCell)value3).isLocked())) {
                        divider2 = this.cellValues;
                    } else {
                        divider2 = this.grandTotals;
                    }

                    Object value4 = divider2.get(this.currentIndex);
                    Object value5;
                    if (this.colOffset >= ((Vector)value2).size()) {
                        value5 = this.columnTotals.get(this.currentIndex);
                    } else {
                        value5 = ((Vector)value2).get(this.colOffset);
                    }

                    if (value instanceof Number && value5 instanceof Number) {
                        // Each TABULAR2 result is value × column total ÷ the column's buffered
                        // total ÷ the row-or-grand divisor. For example, 20 × 200 ÷ 50 ÷ 40 = 2.0.
                        // The division is in doubles, so a zero divisor gives Infinity or NaN
                        // rather than an exception.
                        value = ((Number)value).doubleValue() * ((Number)this.columnTotals.get(this.currentIndex)).doubleValue() / ((Number)value5).doubleValue() / ((Number)value4).doubleValue();
                    } else if (oldrow == this.activeLevel || oldrow == -1 || this.activeLevel == -1) {
                        value = 0;
                    }
                }
            }

            this.writeCell(row, col, value);
            return value;
        } else {
            return null;
        }
    }

    // Moves the entries equal to value to the front of the range and returns their count.
    private int partitionIndexes(int[][] indexMap, int section, int start, int end, int value) {
        int[] map = indexMap[section];

        int idx = start;
        for(int pos = start; pos <= end; ++pos) {
            if (map[pos] == value) {
                this.swapIndex(indexMap, pos, idx);
                ++idx;
            }
        }

        return idx - start;
    }

    private void applyNumberFormat(Worksheet aSheet) {
        int areaType = this.dataModel.getStyleIndex();
        // Styles 0 to 9 draw borders and mark the style as applied. Styles 10 to 19, -1, or
        // anything below -1 or above 20 with a table style go to layoutItem. 20 matches neither
        // branch.
        if (areaType >= 0 && areaType < 10) {
            this.dataModel.styleApplied = true;
            this.drawBorders(aSheet, areaType);
        } else if (areaType > 9 && areaType < 20 || areaType == -1 || (areaType < -1 || areaType > 20) && this.dataModel.hasTableStyle()) {
            this.layoutItem(aSheet, areaType);
        }

    }

    /**
     * Every non-null dimension row swaps the same two columns, keeping records aligned. a == b
     * changes nothing.
     */
    private void swapIndex(int[][] indexMap, int a, int b) {
        if (a != b) {
            int t = indexMap.length;
            while (--t >= 0) {
                if (indexMap[t] != null) {
                    int mid = indexMap[t][a];
                    indexMap[t][a] = indexMap[t][b];
                    indexMap[t][b] = mid;
                }
            }
        }

    }

    // Keeps the index whose flag value is the highest seen so far.
    private void updateMinIndex(int index) {
        // Negative indexes are ignored, and the first valid index is taken without comparison.
        if (index < 0) {
            return;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = index;
            return;
        }
        int[] extraFlags = dataModel2.getExtraFlags();
        if (extraFlags != null && index < extraFlags.length) {
            int selected = this.selectedIndex;
            if (selected < extraFlags.length && extraFlags[index] > extraFlags[selected]) {
                this.selectedIndex = index;
            }
        }
    }

    // Writes the value only inside the sheet's 65536 x 16384 cell limit.
    private void setCellValueInBounds(Worksheet sheet, int row, int column, Object value) {
        if (row <= 65535 && column <= 16383) {
            sheet.setCellValue(row, column, value);
        }
    }

    private void fillPivotCells(PivotCellGrid grid, int level, int pos, int end, int first, int last, Vector<Object> values) {
        TreeNode[][] pivotCell = grid.getPivotCell();
        if (pivotCell == null) {
            return;
        }
        int length = pivotCell.length;
        if (level >= length) {
            Object value = getValue(indexMap, first, last);
            if (values != null) {
                values.add(this.colOffset, value);
            }
            this.colOffset++;
            return;
        }
        int lastLevel = length - 1;
        int innermost;
        // Innermost is 1 on the last level, and on the second-to-last level when the data field
        // sits on the last level; length is reused here as lastLevel - 1.
        if (level != lastLevel) {
            length -= 2;
            if (level != length || grid.getDataIndex() != lastLevel) {
                innermost = 0;
            } else {
                innermost = 1;
            }
        } else {
            innermost = 1;
        }
        FieldDescriptor field = (FieldDescriptor) dataModel.getFields().get(level);
        int skip;
        int index;
        if (field instanceof LineItem) {
            LineItem item = (LineItem) field;
            index = item.getIndex();
            if (innermost == 0) {
                int[] filterIds = item.getFilterIds();
                if (filterIds != null) {
                    int count = filterIds.length;
                    // When the data field row is deeper than this level, every filter id is
                    // repeated once per data field, so the child column span shrinks by count
                    // times the data field count.
                    skip = grid.getDataIndex() > level ? count * dataModel.getDataFields().size() : count;
                } else {
                    skip = 0;
                }
            } else {
                skip = 0;
            }
        } else {
            skip = 0;
            index = 0;
        }
        TreeNode[] nodes = pivotCell[level];
        int from = first;
        while (pos < end) {
            TreeNode node = nodes[pos];
            if (node == null) {
                pos++;
                this.colOffset++;
                continue;
            }
            if (node.isLeaf()) {
                currentIndex = node.getParentIndex();
                fillPivotCells(grid, level + 1, pos, node.getDepth() + pos, from, last, values);
                // The recursive call advances colOffset past every column it fills, so the scan
                // resumes from the shared cursor rather than from pos plus the node's depth.
                pos = this.colOffset;
            } else {
                int savedSelected = this.selectedIndex;
                int spanStart;
                int spanEnd;
                // A collapsed node does not partition; it reports over the whole first..last range
                // of its parent.
                if (node.isCollapsed()) {
                    int[] bounds = this.span;
                    bounds[0] = first;
                    bounds[1] = last;
                    updateMinIndex(node.getChildCount());
                    spanStart = first;
                    spanEnd = last;
                } else {
                    // The count matching items are grouped at the front of from..last, so this
                    // node owns from..from+count-1 and the next sibling starts at from+count.
                    int count = partitionIndexes(indexMap, index, from, last, node.getParentIndex());
                    int next = from + count;
                    spanEnd = next - 1;
                    int[] bounds = this.span;
                    bounds[0] = from;
                    bounds[1] = spanEnd;
                    // A node with no matching items still takes one column and gets a value for
                    // the empty range 0..-1.
                    if (count == 0) {
                        Object value = getValue(indexMap, 0, -1);
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        pos = this.colOffset + 1;
                        this.colOffset = pos;
                        from = next;
                        continue;
                    }
                    spanStart = from;
                    from = next;
                }
                if (innermost != 0 || ((PivotField) node).expanded) {
                    int nextLevel = level + 1;
                    // The child span excludes the skip columns, which are left for the totals loop
                    // below.
                    fillPivotCells(grid, nextLevel, pos, node.getDepth() + pos - skip, spanStart, spanEnd, values);
                    // Span, currentIndex, activeLevel and selectedIndex are saved here and
                    // restored after the totals, so the next sibling sees this level's state.
                    int savedLevel = this.activeLevel;
                    int savedIndex = currentIndex;
                    currentIndex = pivotTable2.hasDataField() ? 0 : currentIndex;
                    int[] bounds = this.span;
                    int savedStart = bounds[0];
                    int savedEnd = bounds[1];
                    // Emits the total cells that follow the expanded group.
                    while (true) {
                        int offset = this.colOffset;
                        if (offset >= end) {
                            break;
                        }
                        TreeNode total = nodes[offset];
                        if (total == null || !total.isEnabled()) {
                            break;
                        }
                        int[] totalBounds = this.span;
                        totalBounds[0] = spanStart;
                        totalBounds[1] = spanEnd;
                        Object value = getValue2(indexMap, spanStart, spanEnd, total.getRowSpan());
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        int nextOffset = this.colOffset + 1;
                        this.colOffset = nextOffset;
                        // The index for the following total comes from the node after the next
                        // column when one exists; otherwise the current index is kept.
                        if (nodes.length > nextOffset + 1) {
                            int nextIndex;
                            if (nodes[nextOffset + 1] == null) {
                                nextIndex = currentIndex;
                            } else {
                                nextOffset++;
                                nextIndex = nodes[nextOffset].getSize();
                            }
                            currentIndex = nextIndex;
                        }
                    }
                    int[] restored = this.span;
                    restored[0] = savedStart;
                    restored[1] = savedEnd;
                    currentIndex = savedIndex;
                    this.activeLevel = savedLevel;
                    pos = this.colOffset;
                    this.selectedIndex = savedSelected;
                    continue;
                }
                // When the data field row is below this level, one value is emitted per data
                // field, with currentIndex set to that data field while it is read.
                if (grid.hasDataField() && grid.getDataIndex() > level) {
                    int dataCount = dataModel.getDataInfo().getSize();
                    int savedIndex = currentIndex;
                    for (int dataIndex = 0; dataIndex < dataCount; dataIndex++) {
                        currentIndex = dataIndex;
                        Object value = getValue(indexMap, spanStart, spanEnd);
                        if (values != null) {
                            values.add(this.colOffset, value);
                        }
                        this.colOffset++;
                    }
                    currentIndex = savedIndex;
                } else {
                    Object value = getValue(indexMap, spanStart, spanEnd);
                    if (values != null) {
                        values.add(this.colOffset, value);
                    }
                    this.colOffset++;
                }
                pos = this.colOffset;
                this.selectedIndex = savedSelected;
            }
        }
    }

    private int[] drawPivotLayout(Worksheet sheet, int style, int rowShift, int columnShift, boolean merge, Vector<BasicRange> ranges) {
        TreeNode[][] pivotCell = pivotTable2.getPivotCell();
        DCellAttr attr = new DCellAttr();
        SpreadsheetBook book = sheet.getBook();
        // A single field, or two fields where one is the data field, never merges, whatever the
        // caller asked for.
        boolean mergeCells = dataModel.getFields().size() == 1 || dataModel.getFields().size() == 2 && pivotTable2.hasDataField() ? false : merge;
        if (pivotCell == null) {
            // Without header cells, the result has one entry fewer than the body's column count.
            int[] result = new int[bodyRange.getColumnCount() - 1];
            // Styles outside -1..20 get no formatting; -1 and 13 get only the borders, and 10, 14,
            // 16 and 19 get a black fill with bold white text.
            if (style >= -1 && style <= 20) {
                if (style != -1 && style != 13) {
                    if (style != 10 && style != 14 && style != 16 && style != 19) {
                        Color color;
                        if (style == 11) {
                            color = Color.LIGHT_GRAY;
                            attr.setBackground(book, color);
                        } else if (style == 15) {
                            color = ColorUtil.BAND_COLOR;
                            attr.setBackground(book, color);
                        } else if (style == 17 || style == 18) {
                            color = Color.WHITE;
                            attr.setBackground(book, color);
                        }
                    } else {
                        attr.setBackground(book, Color.BLACK);
                        attr.hasFGround = true;
                        attr.fontColor = Color.WHITE;
                        attr.setBold(true);
                    }
                }
                attr.hasTopB = true;
                attr.hasBottomB = true;
                attr.tbType = 0;
                attr.bbType = 0;
                attr.tbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                setCellAttr(sheet, rowShift + bodyRange.r0(), columnShift + bodyRange.c0(), rowShift + bodyRange.r1(), columnShift + bodyRange.c1(), attr);
            }
            return result;
        }
        attr.setBold(style != -1);
        attr.hasLeftB = true;
        attr.lbType = 0;
        attr.lbWidth = 0.25F;
        int startCol = columnShift + bodyRange.c0();
        int startRow = rowShift + bodyRange.r0();
        int col;
        // For styles 10 and -1, the first header row gets one hairline-bordered cell per level,
        // and col continues after them.
        if (style == 10 || style == -1) {
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
            if (style == -1) {
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
            }
            int length = pivotCell.length;
            col = startCol;
            while (true) {
                int remaining = length - 1;
                if (length <= 0) {
                    break;
                }
                setSingleCellAttr(sheet, startRow, col, attr);
                col++;
                length = remaining;
            }
            attr.clear();
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
        } else {
            if (style == 15) {
                attr.setBackground(book, ColorUtil.BAND_COLOR);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
            } else {
                attr.lbColor = Color.WHITE;
            }
            col = startCol;
        }
        int columns = pivotCell[0].length;
        // The rest of the first header row runs up to the last pivot column; an out-of-range style
        // passes null.
        setCellAttr(sheet, startRow, col, startRow, columns + startCol - 1, style < -1 || style > 20 ? null : attr);
        int currentRow = startRow + 1;
        int levels = pivotCell.length;
        int[] result = new int[pivotCell[0].length];
        int[] styles = buildHeaderStyles(book, style, mergeCells, levels);
        FieldDescriptor field;
        int emptyLast;
        // emptyLast is set when the field just above the last level is a LineItem with no filter
        // ids.
        if (levels > 1 && (field = pivotTable2.getField(levels - 2)) instanceof LineItem
                && ((LineItem) field).getFilterIds().length == 0) {
            emptyLast = 1;
        } else {
            emptyLast = 0;
        }
        int band = 0;
        int level = 0;
        while (level < levels) {
            TreeNode[] nodes = pivotCell[level];
            // band is the offset into styles: 0 for the top level and 10 for the last level.
            // Levels in between keep the band of the level above.
            if (style != -1 && style != 16 && style != 14 && style != 13 && style != 12) {
                if (level == 0) {
                    band = 0;
                } else if (level == levels - 1) {
                    band = 10;
                }
            } else if (level != levels - 1) {
                if (level == 0) {
                    band = 0;
                }
            } else if (emptyLast != 0 && level >= 1) {
                band = 11;
            } else {
                band = 10;
            }
            int count = 0;
            for (int c = 0; c < columns; c++) {
                int cellCol = c + startCol;
                if (nodes[c] == null) {
                    int above = level - 1;
                    // An empty cell under a collapsed header gets a bottom border so the header's
                    // block looks closed.
                    if (above >= 0 && pivotCell[above][c] != null && !((PivotField) pivotCell[above][c]).expanded) {
                        DCellAttr bottom = new DCellAttr();
                        bottom.hasBottomB = true;
                        bottom.bbType = 0;
                        bottom.bbWidth = 0.25F;
                        setSingleCellAttr(sheet, currentRow, cellCol, bottom);
                    }
                    // With style 12, top-level columns alternate bands; count rises at each
                    // disabled node, so the banding flips after every such node.
                    if (style == 12 && level != levels - 1 && level == 0 && count % 2 != 0 && band == 0) {
                        result[c] = 3;
                    }
                }
                if (nodes[c] != null) {
                    if (style == 12 && level != levels - 1 && level == 0) {
                        if (count % 2 != 0) {
                            band = 10;
                        } else {
                            result[c] = 3;
                            band = 0;
                        }
                        if (!nodes[c].isEnabled()) {
                            count++;
                        }
                    }
                    int fromRow;
                    int toRow;
                    int toCol;
                    int attrIndex;
                    if (!nodes[c].isEnabled() && ((PivotField) nodes[c]).expanded) {
                        if (band != 10 && band != 11) {
                            if (mergeCells) {
                                int depth = nodes[c].getDepth();
                                if (depth > 1) {
                                    // Merges depth - 1 cells. For example, c = 3 with depth 4
                                    // merges three cells, and c becomes 5, so the loop resumes at
                                    // column 6.
                                    int lastCol = cellCol + depth - 2;
                                    applyAttrIndex(sheet, currentRow, cellCol, currentRow, lastCol, styles[band]);
                                    ranges.addElement(new BasicRange(currentRow, cellCol, currentRow, lastCol));
                                    c = c - 2 + depth;
                                    continue;
                                }
                                // A depth of 0 or less leaves the cell unstyled.
                                if (depth != 1) {
                                    continue;
                                }
                                attrIndex = styles[band];
                                fromRow = currentRow;
                                toRow = currentRow;
                            } else {
                                attrIndex = styles[band];
                                fromRow = currentRow;
                                toRow = currentRow;
                            }
                        } else {
                            attrIndex = styles[band];
                            fromRow = currentRow;
                            toRow = currentRow;
                        }
                        toCol = cellCol;
                    } else {
                        if (band != 10 && band != 11) {
                            // result[c] records which level, counted from 1, places a header in
                            // column c; 3 instead marks a style-12 band column.
                            result[c] = level + 1;
                            if (mergeCells && levels - level - 1 > 0) {
                                // Merges down to the last level's row. For example, with 4 levels
                                // at level 1, the rows run from currentRow to currentRow + 2.
                                int lastRow = currentRow + levels - level - 1;
                                applyAttrIndex(sheet, currentRow, cellCol, lastRow, cellCol, styles[band + 2]);
                                ranges.addElement(new BasicRange(currentRow, cellCol, lastRow, cellCol));
                                continue;
                            }
                            applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, styles[band + 2]);
                            int next = band + 3;
                            // A style entry of -2 means the rows below the header get no separate
                            // attribute.
                            if (styles[next] == -2) {
                                continue;
                            }
                            fromRow = currentRow + 1;
                            toRow = currentRow + levels - level - 1;
                            attrIndex = styles[next];
                        } else {
                            attrIndex = styles[band];
                            fromRow = currentRow;
                            toRow = currentRow;
                        }
                        toCol = cellCol;
                    }
                    applyAttrIndex(sheet, fromRow, cellCol, toRow, toCol, attrIndex);
                } else {
                    int attrIndex;
                    // Empty cells take the band's fill unless a header at level 1 or 2 already
                    // claims the column; on the last level those columns get end-of-column styles
                    // instead.
                    if (result[c] != 1 && (result[c] != 2 && band != 10)) {
                        attrIndex = styles[band + 1];
                    } else {
                        if (band != 10) {
                            continue;
                        }
                        if (result[c] <= 0) {
                            applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, styles[10]);
                            continue;
                        }
                        if (result[c] == 1 && !mergeCells) {
                            attrIndex = styles[4];
                        } else {
                            if (result[c] <= 1 || mergeCells) {
                                continue;
                            }
                            attrIndex = styles[9];
                        }
                    }
                    applyAttrIndex(sheet, currentRow, cellCol, currentRow, cellCol, attrIndex);
                }
            }
            level++;
            currentRow++;
        }
        return result;
    }

    /**
     * Styles above 20 change nothing. For any other style, exactly one final setCellAttr runs at
     * the end, in either branch. The header branch runs only when there is at least one normal
     * column and the header is visible.
     */
    private void applyPivotStyle(Worksheet worksheet, int currentStyle, int baseRow, int baseCol, boolean flag, Vector<BasicRange> varyVec) {

        if (currentStyle > 20)
            return;

        DCellAttr tempDcellAttr = null;
        TreeNode[][] gridTable = pivotTable2.getPivotCell();
        int varyCol = bodyRange.getColumnCount();

        // Normal columns are the body columns not covered by the pivot grid. For example, a body 5
        // columns wide with 3-wide grid rows gives 2. Without a grid this is always 1.
        int normalCount = gridTable == null ? 1 : varyCol - gridTable[0].length;
        DCellAttr tempAttr;
        int subBottomRow;
        int startCol;
        int endRow;
        int colEnd;
        if (normalCount != 0 && dataModel.isShowHeader()) {
            int rowStart = baseRow + bodyRange.r0();
            colEnd = baseCol + bodyRange.c1();
            tempAttr = new DCellAttr();
            tempAttr.hasLeftB = true;
            tempAttr.lbType = 0;
            tempAttr.lbWidth = 0.25f;
            SpreadsheetBook book = worksheet.getBook();
            if (currentStyle == 10 || currentStyle == -1) {
                tempAttr.hasBottomB = true;
                tempAttr.hasTopB = true;
                tempAttr.hasRightB = true;
                tempAttr.bbType = 0;
                tempAttr.tbType = 0;
                tempAttr.rbType = 0;
                tempAttr.bbWidth = 0.25f;
                tempAttr.tbWidth = 0.25f;
                tempAttr.rbWidth = 0.25f;
                if (currentStyle == 10 && gridTable == null)
                    tempAttr.setBackground(book, Color.BLACK);
            } else if (currentStyle == 15) {
                tempAttr.setBackground(book, ColorUtil.ACCENT_DARK);
                tempAttr.hasLeftB = false;
                tempAttr.lbType = -1;
                tempAttr.lbWidth = 0f;
                tempAttr.lbColor = Color.WHITE;
            }

            // Narrow bodies (last column at most 2 past baseCol) give the corner cell the full
            // tempAttr. Wider ones give it a separate attribute with only right and top borders.
            if (colEnd - baseCol <= 2) {
                setCellAttr(worksheet, rowStart, colEnd, rowStart, colEnd, tempAttr);
            } else {
                tempAttr.hasRightB = false;
                tempAttr.rbType = -1;
                tempAttr.rbWidth = 0f;
                tempAttr.hasRightB = true;
                tempAttr.rbType = 0;
                tempAttr.rbWidth = 0.25f;


                tempDcellAttr = new DCellAttr();
                tempDcellAttr.hasRightB = true;
                tempDcellAttr.hasTopB = true;
                tempDcellAttr.rbType = 0;
                tempDcellAttr.tbType = 0;
                tempDcellAttr.rbWidth = 0.25f;
                tempDcellAttr.tbWidth = 0.25f;
                setCellAttr(worksheet, rowStart, colEnd, rowStart, colEnd, tempDcellAttr);


            }


            // Drops the left-border colour set for style 15 above, so the header rows start
            // without it. Style 15 sets its own colour again in the switch below.
            tempAttr.lbColor = null;
            int secHeadRow2 = bodyRange.getRowCount();
            tempAttr.hasTopB = true;
            tempAttr.hasRightB = true;
            tempAttr.tbType = 0;
            tempAttr.rbType = 0;
            tempAttr.tbWidth = 0.25f;
            tempAttr.rbWidth = 0.25f;
            tempAttr.hasBottomB = false;
            tempAttr.bbType = -1;
            tempAttr.bbWidth = 0;

            int headRow = rowStart + 1;

            tempAttr.hasHorAlign = true;
            tempAttr.horAlign = 2;
            tempAttr.setBold(true);


            // Every case edits the shared tempAttr. The default clears it completely, so style 20,
            // styles below -1 and styles 0 to 9 write a blank header attribute.
            switch (currentStyle) {
                case 10:
                    tempAttr.setBackground(book, Color.BLACK);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = Color.WHITE;
                    break;
                case 16:
                    tempAttr.horAlign = 2;
                    tempAttr.tbColor = Color.WHITE;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    break;
                case 14:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;
                    tempAttr.degree = 90;
                    tempAttr.tbColor = Color.WHITE;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    tempAttr.hasSize = true;
                    tempAttr.size = 16;
                    if (gridTable == null) {
                        tempAttr.hasFGround = true;
                        tempAttr.fontColor = Color.WHITE;
                        tempAttr.setBackground(book, Color.BLACK);
                    }
                    break;
                case 15:
                    tempAttr.hasTopB = false;
                    tempAttr.tbType = -1;
                    tempAttr.tbWidth = 0f;
                    tempAttr.lbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.rbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.setBackground(book, ColorUtil.LIGHT_BACKGROUND);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = ColorUtil.ACCENT_DARK;
                    break;
                case 12:
                    tempAttr.lbColor = null;
                    break;
                case 11:
                    tempAttr.horAlign = 3;

                    tempAttr.setBackground(book, ColorUtil.HEADER_BACKGROUND);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = ColorUtil.HEADER_FOREGROUND;
                    break;
                case 13:
                    tempAttr.horAlign = 3;

                    break;
                case 17:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;

                    tempAttr.degree = 90;
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;
                    tempAttr.hasSize = true;
                    tempAttr.size = 16;
                    break;
                case 18:
                    tempAttr.horAlign = 1;
                    tempAttr.hasDegree = true;
                    tempAttr.degree = 90;
                    tempAttr.lbWidth = tempAttr.rbWidth = 1.5f;
                    break;
                case 19:
                    tempAttr.setBackground(book, Color.BLACK);
                    tempAttr.hasFGround = true;
                    tempAttr.fontColor = Color.YELLOW;
                    break;
                case -1:
                    tempAttr.hasHorAlign = false;
                    tempAttr.horAlign = 0;
                    tempAttr.setBold(false);
                    break;
                default:
                    tempAttr.clear();
                    break;
            }


            int subRow;
            // subRow is assigned only when flag is set. For example, a body of 5 rows gives subRow
            // 3, so the merge covers headRow to headRow + 3.
            if (flag && (subRow = secHeadRow2 - 2) > 1) {

                tempAttr.setMerge(true);
                tempAttr.hasHorAlign = true;
                tempAttr.horAlign = 2;

                // With styles above 20 already returned, style 20 is the only one that skips this
                // bottom border.
                if (currentStyle >= -1 && currentStyle < 20) {
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;
                }

                if (subRow > 0 || normalCount - 1 > 0)
                    setCellAttr(worksheet, headRow, colEnd - normalCount, headRow + subRow, colEnd, tempAttr);

                if (subRow > 0) {
                    // Adds one range per normal column, starting at colEnd and moving right. Each
                    // range spans the merged rows.
                    for (int i = 0; i < normalCount; i++) {
                        varyVec.addElement(new BasicRange(headRow, colEnd + i, headRow + subRow, colEnd + i));
                    }
                }
                // Styles below -1 stop after the merged header block.
                if (currentStyle < -1 || currentStyle > 20)
                    return;
                headRow += subRow;
                // Zeroing the row count skips the sub-row and bottom-row steps below. The final
                // range then starts directly under the merged block.
                secHeadRow2 = 0;
            } else {
                if (secHeadRow2 < 3) {
                    tempAttr.hasBottomB = true;
                    tempAttr.bbType = 0;
                    tempAttr.bbWidth = 0.25f;

                }
                // A body of one row writes no separate header row, and headRow stays put.
                if (secHeadRow2 > 1) {
                    setCellAttr(worksheet, headRow, colEnd - normalCount + 1, headRow, colEnd, tempAttr);
                    headRow++;
                }
            }

            // The rows under the header start from a blank attribute, so header fill, bold and
            // alignment do not carry over.
            tempAttr.clear();

            if (dataModel.isBandedColumns()) {

                tempAttr.hasRightB = true;
                tempAttr.hasLeftB = true;
                tempAttr.rbType = 0;
                tempAttr.lbType = 0;
                float thickness = 0.25f;
                if (currentStyle == 14 || (currentStyle == 16 || currentStyle == 18))
                    thickness = 1.5f;
                tempAttr.rbWidth = thickness;
                tempAttr.lbWidth = thickness;

                // With one body row and no grid, banded columns draw only the right border.
                if (secHeadRow2 == 1 && gridTable == null)
                    tempAttr.hasLeftB = false;

            } else {

                tempAttr.hasTopB = true;
                tempAttr.hasRightB = true;
                tempAttr.tbType = 0;
                tempAttr.rbType = 0;
                tempAttr.tbWidth = 0.25f;
                tempAttr.rbWidth = currentStyle != 14 && currentStyle != 16 && currentStyle != 18 ? 0.25f : 1.5f;

            }

            if (secHeadRow2 - 3 > 0) {
                // For example, headRow 11 and 6 body rows give subBottomRow 14. The rows from
                // headRow to there share one attribute.
                subBottomRow = headRow + secHeadRow2 - 3;

                setCellAttr(worksheet, headRow, colEnd - normalCount + 1, subBottomRow, colEnd, tempAttr);

            } else {
                subBottomRow = headRow;
            }


            // Style 14 leaves the last sub-header row without a bottom border. The other styles
            // draw it.
            tempAttr.hasBottomB = currentStyle != 14;
            tempAttr.bbType = 0;
            tempAttr.bbWidth = 0.25f;
            if (secHeadRow2 > 2) {
                setCellAttr(worksheet, subBottomRow, colEnd - normalCount + 1, subBottomRow, colEnd, tempAttr);
                subBottomRow++;
            }


            tempAttr.hasTopB = true;
            tempAttr.lbType = 0;
            tempAttr.tbType = 0;
            tempAttr.lbWidth = 0.25f;
            tempAttr.tbWidth = 0.25f;
            tempAttr.tbWidth = 0.25f;

            // Data cells below the header carry no top or bottom border. Only the vertical borders
            // set above remain.
            tempAttr.hasTopB = false;
            tempAttr.hasBottomB = false;
            tempAttr.tbType = -1;
            tempAttr.bbType = -1;
            tempAttr.tbWidth = 0;
            tempAttr.bbWidth = 0;


            switch (currentStyle) {
                case 11:
                    break;
                case 12:
                    tempAttr.setItalic(true);

                    tempAttr.lbWidth = 0.25f;
                    break;

                case 19:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 14:
                    tempAttr.setItalic(true);
                // Style 14 falls through on purpose. It gets italics plus the same alignment as 17
                // and 18.
                case 18:
                case 17:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 1;
                    break;
                case 16:
                case 10:
                    tempAttr.lbWidth = 1.5f;
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 15:
                    tempAttr.lbColor = tempAttr.rbColor = ColorUtil.BORDER_COLOR;
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 2;
                    break;
                case 13:
                    tempAttr.hasHorAlign = true;
                    tempAttr.horAlign = 3;
                    break;
            }

            dataRange.getRowCount();
            // Without row fields there is no left border along the data block.
            if (dataModel.getRowFields().size() < 1) {
                tempAttr.hasLeftB = false;
                tempAttr.lbType = -1;
                tempAttr.lbWidth = 0;
            }

            // The final range covers only the normal columns, from the last header row down to the
            // data range's last row.
            startCol = colEnd - normalCount + 1;
            endRow = dataRange.r1() + baseRow;

        } else {
            // With no header or no normal columns, only a right border is drawn down the data
            // range's last column.
            tempAttr = new DCellAttr();
            tempAttr.hasRightB = true;
            tempAttr.rbType = 0;
            tempAttr.rbWidth = 0.25f;
            startCol = baseCol + dataRange.c1();
            endRow = baseRow + dataRange.r1();
            colEnd = baseCol + dataRange.c1();
            subBottomRow = baseRow;
        }
        setCellAttr(worksheet, subBottomRow, startCol, endRow, colEnd, tempAttr);

    }

    /**
     * A null colour leaves that part of the attribute unchanged.
     */
    private void applyColors(SpreadsheetBook workbook, Color fontColor, Color bgColor, DCellAttr attr) {
        if (fontColor != null) {
            attr.hasFGround = true;
            attr.fontColor = fontColor;
        }
        if (bgColor != null) {
            attr.setBackground(workbook, bgColor);
        }
    }

    /**
     * Returns four pooled attribute indexes, each -1 until set. Styles outside 10 to 19 return all
     * -1. Slot 3 is filled only for style 12. Slot 0 is the aligned variant, and slots 1 and 2 are
     * usually the bordered ones.
     */
    private int[] createStyleIndexes(SpreadsheetBook workbook, int currentStyle) {
        int[] indexes = {-1, -1, -1, -1};
        DCellAttr attr = new DCellAttr();
        CellAttrSource libAttrPool = workbook.getLibSet();
        Color bgColor;
        switch (currentStyle) {
            case 10:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                // The switch body is one scope, so later cases only assign this variable. Removing
                // or moving this case means moving the declaration. The same applies to
                // borderAttr2 in case 12.
                DCellAttr borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.hasRightB = true;
                borderAttr.lbType = 0;
                borderAttr.rbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                // Slots 1 and 2 share the same pool index here.
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 11:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.hasRightB = true;
                borderAttr.lbType = 0;
                borderAttr.rbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                break;
            case 12:
                borderAttr = new DCellAttr();
                borderAttr.setItalic(true);
                bgColor = Color.WHITE;
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                DCellAttr borderAttr2 = (DCellAttr) borderAttr.clone();
                borderAttr2.hasHorAlign = true;
                borderAttr2.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(borderAttr2);

                // Starts from the attribute just pooled in slot 2. It then sets the subtotal
                // background and uses the white colour as the font colour.
                DCellAttr borderAttr3 = (DCellAttr) libAttrPool.getCellAttr(indexes[2]).clone();

                borderAttr3.setBackground(workbook, ColorUtil.SUBTOTAL_BACKGROUND);
                borderAttr3.hasFGround = true;
                borderAttr3.fontColor = bgColor;

                indexes[3] = libAttrPool.getAttrIndex2(borderAttr3);
                break;
            case 13:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();
                borderAttr.hasLeftB = true;
                borderAttr.lbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);

                break;

            case 14:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.setItalic(true);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = (DCellAttr) attr.clone();

                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.lbWidth = 0.25f;
                borderAttr.rbWidth = 1.5f;
                borderAttr.hasHorAlign = false;
                borderAttr.horAlign = 0;

                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = new DCellAttr();
                borderAttr2.setBackground(workbook, bgColor);
                borderAttr2.setItalic(true);
                borderAttr2.hasLeftB = true;
                borderAttr2.lbType = 0;
                borderAttr2.lbWidth = 0.25f;
                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
            case 15:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 0.25f;
                borderAttr.lbWidth = 0.25f;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 16:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 1.5f;
                borderAttr.lbWidth = 1.5f;
                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = new DCellAttr();
                borderAttr2.setBackground(workbook, bgColor);
                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
            case 17:
            case 19:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 0.25f;
                borderAttr.lbWidth = 0.25f;
                indexes[1] = indexes[2] = libAttrPool.getAttrIndex2(borderAttr);
                break;
            case 18:
                bgColor = Color.WHITE;
                attr.setBackground(workbook, bgColor);
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                indexes[0] = libAttrPool.getAttrIndex2(attr);

                borderAttr = new DCellAttr();
                borderAttr.setBackground(workbook, bgColor);
                borderAttr.hasRightB = true;
                borderAttr.hasLeftB = true;
                borderAttr.rbType = 0;
                borderAttr.lbType = 0;
                borderAttr.rbWidth = 1.5f;
                borderAttr.lbWidth = 1.5f;
                indexes[1] = libAttrPool.getAttrIndex2(borderAttr);

                borderAttr2 = (DCellAttr) borderAttr.clone();
                borderAttr2.lbWidth = 1f;

                indexes[2] = libAttrPool.getAttrIndex2(borderAttr2);
                break;
        }
        return indexes;
    }

    /**
     * Entry i of indexes picks the style for column start1 + i. For example, startCol 2, a data
     * range starting at column 1 and three entries give columns 3, 4 and 5. Every column spans the
     * data range's rows, offset by startRow.
     */
    private void applyStyleIndexes(Worksheet worksheet, int currentStyle, int startRow, int startCol, int[] indexes) {
        if (indexes == null || indexes.length == 0)
            return;
        int[] styleIndexes = createStyleIndexes(worksheet.getBook(), currentStyle);
        int endRow = dataRange.r1() + startRow;
        int start1 = startCol + dataRange.c0();
        int startRow2 = startRow + dataRange.r0();

        int i = indexes.length;
        // values above 3 fall back to the first style index
        while (--i >= 0) {
            int start2 = start1 + i;
            // An entry that picks a slot left at -1 passes -1 to applyAttrIndex. For every style
            // but 12, that includes entry 3.
            applyAttrIndex(worksheet, startRow2, start2, endRow, start2, styleIndexes[indexes[i] > 3 ? 0 : indexes[i]]);

        }
    }


    /**
     * Returns the first column whose cell has a value, or -1 if there is none. borderArray is read
     * by column offset and needs an entry per column. attrs needs at least six entries. The flags
     * parameter shadows the field.
     */
    private int scanColumnBorders(Worksheet worksheet, int currentRowIndex, int startColIndex, int endColIndex, byte[] borderArray, DCellAttr[] attrs, int borderIndex, int flags) {
        int firstVisibleCol = -1;

        for (int colIndex = startColIndex; colIndex <= endColIndex; colIndex++) {

            CellModel cell = worksheet.getCell(currentRowIndex, colIndex);

            if (!(borderArray[colIndex - startColIndex] == 1 || borderArray[colIndex - startColIndex] == 2)) {
                if (cell != null) {
                    if (firstVisibleCol == -1 && cell.getCellValue() != null) {
                        firstVisibleCol = colIndex;
                    }
                } else if (colIndex != startColIndex) {  // empty cells after the first get the given attribute index
                    worksheet.setAttrIndex(currentRowIndex, colIndex, borderIndex, 1024);
                }
            } else {
                // first column uses attrs[3], odd offsets attrs[4], even offsets attrs[5]
                DCellAttr attr = null;
                if (colIndex == startColIndex) {
                    attr = attrs[3];
                } else if ((colIndex - startColIndex) % 2 != 0)
                    attr = attrs[4];
                else
                    attr = attrs[5];

                // The last column of the span never receives the alternating attribute.
                if (colIndex != endColIndex && attr != null) {
                    setSingleCellAttr(worksheet, currentRowIndex, colIndex, attr);
                }

                if (cell != null) {
                    if (cell.getCellValue() != null) {
                        if (firstVisibleCol < 0 && cell.getCellValue() != null)
                            firstVisibleCol = colIndex;
                        // With flags -1, the scan stops at the first bordered cell that holds a
                        // value.
                        if (flags == -1)
                            break;
                    }
                }
            }
        }
        return firstVisibleCol;
    }

    private void writePivotHeader(Worksheet worksheet, int dataRowIndex, int colIndex, LineItem command, int styleValue) {
        // Writes stop beyond row index 65535 or column index 16383.
        if (dataRowIndex > 65535 | colIndex > 16383)
            return;
        worksheet.setCell(dataRowIndex, colIndex, CellFactory.createCell(command.getName(), styleValue));
        colIndex++;
        worksheet.setCell(dataRowIndex, colIndex, CellFactory.createCell(command.getName(), styleValue));

        LineCell[] pivotLineCellArray = command.getData();
        int cellArrayLen = pivotLineCellArray.length;
        int rowColType = command.getSortColumn();
        int dimIndex = command.getIndex();
        Object cellValue = null;

        // -1 means no item is selected. Otherwise the value comes from the selected line cell,
        // with its number format applied only when the number index is positive.
        if (rowColType != -1) {
            if (command.getDataType() > 0) {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = command.getDataType();
                attr.numberFormat = command.getDataFormat();
                worksheet.setAttribute(dataRowIndex, colIndex, attr, 1024);
            }
            cellValue = dataModel.getItemValue(dimIndex, pivotLineCellArray[rowColType].getCellId(), false);
        } else if (dataModel.isAllItemsShown()) {
            cellValue = "(\u5168\u90e8)";
        } else {
            cellValue = "(\u5168\u90e8)";
            for (int i = 0; i < cellArrayLen; i++) {
                if (pivotLineCellArray[i].isDirty()) {
                    cellValue = "(\u591a\u9879)";
                    break;
                }
            }
        }
        worksheet.setCellValue(dataRowIndex, colIndex, cellValue);
    }

	public int layoutState;

	
	// Returns the attribute indexes of the four cell kinds for the given style; -2 where the style sets none.
    private int[] createBorderStyles(SpreadsheetBook book, Worksheet sheet, int id, boolean merge) {
		int[] attr = { -2, -2, -2, -2 };
		DCellAttr dattr = new DCellAttr();
		CellAttrSource static_ = book.getLibSet();
		Color bcolor;
		switch (id) {
		case 0:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			// The background is removed so that slots 0 and 3 get only the bottom border.
			dattr.setBackground(book, null);
			dattr.hasBottomB =true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.bbColor = bcolor;
			attr[0] = attr[3] = static_.getAttrIndex(dattr);
			break;
		case 1:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			attr[0] = static_.getAttrIndex(dattr);
			// A fresh DCellAttr is used so the left border set for slot 0 does not reach slot 3.
			dattr = new DCellAttr();
			dattr.setBackground(book, bcolor);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			attr[3] = static_.getAttrIndex(dattr);
			break;
		case 2:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			break;
		case 3:
		case 4:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			// The border uses the sheet's gridline colour, or light gray when the sheet has none.
			dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.getAttrIndex(dattr);
			dattr.hasRightB = false;
			dattr.rbType = -1;
			dattr.rbWidth = 0;
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			dattr.lbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[0] = static_.getAttrIndex(dattr);
			break;
		case 5:
		case 6:
			dattr.setBackground(book, Color.WHITE);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			// Style 5 gives slot 0 a left border of width 2, and style 6 gives it 0.25.
			dattr.lbWidth = id == 5 ? 2 : 0.25f;
			attr[0] = static_.getAttrIndex(dattr);
			dattr.hasLeftB = false;
			dattr.lbType = -1;
			dattr.lbWidth = 0;
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			if (id == 5)
				dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.getAttrIndex(dattr);
			break;
		case 7:
			dattr.hasRightB = true;
			dattr.hasLeftB = true;
			dattr.rbType = 0;
			dattr.lbType = 0;
			dattr.rbWidth = 0.25f;
			dattr.lbWidth = 0.25f;
			bcolor = Color.WHITE;
			dattr.rbColor = dattr.lbColor = bcolor;
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.hasRightB = false;
			dattr.hasLeftB = false;
			dattr.rbType = -1;
			dattr.lbType = -1;
			dattr.rbWidth = 0;
			dattr.lbWidth = 0;
			dattr.rbColor = null;
			dattr.lbColor = null;
			attr[0] = attr[3] = static_.getAttrIndex(dattr);
			break;
		case 8:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			break;
		case 9:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.hasLeftB = true;
			dattr.lbType = 0;
			dattr.lbWidth = 0.25f;
			dattr.lbColor = ColorUtil.PIVOT_LINE_COLOR;
			attr[0] = static_.getAttrIndex(dattr);
			dattr.clear();
			dattr.setBackground(book, bcolor);
			dattr.hasRightB = true;
			dattr.rbType = 0;
			dattr.rbWidth = 0.25f;
			dattr.rbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : Color.LIGHT_GRAY;
			attr[3] = static_.getAttrIndex(dattr);
			break;
		case 10:
			dattr.setBackground(book, Color.WHITE);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = attr[2] = static_.getAttrIndex(dattr);
			dattr.clear();
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[0] = attr[3] = static_.getAttrIndex(dattr);
			// Merge changes only slot 0. A merged clone replaces the attribute already stored
			// there.
			if (merge) {
				DCellAttr nb = (DCellAttr) dattr.clone();
				nb.setMerge(true);
				attr[0] = static_.getAttrIndex(nb);
			}
			break;
		case 11:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			DCellAttr b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if (merge)
				b.setMerge(true);
			attr[0] = static_.getAttrIndex(b);
			b.setBackground(book, bcolor);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[2] = static_.getAttrIndex(b);
			break;
		case 12:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.hasBottomB = true;
			dattr.tbType = 0;
			dattr.bbType = 0;
			dattr.tbWidth = 0.25f;
			dattr.bbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[2] = static_.getAttrIndex(b);
			b.hasRightB = false;
			b.rbType = -1;
			b.rbWidth = 0;
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if (merge)
				b.setMerge(true);
			attr[0] = static_.getAttrIndex(b);
			b.clear();
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.hasBottomB = true;
			b.rbType = 0;
			b.bbType = 0;
			b.rbWidth = 0.25f;
			b.bbWidth = 0.25f;
			b.hasTopB = true;
			b.tbType = 0;
			b.tbWidth = 0.25f;
			attr[3] = static_.getAttrIndex(b);
			break;
		case 13:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.hasTopB  =true;
			dattr.bbType = 0;
			dattr.tbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;	
			if(merge)
				b.setMerge(true);
			attr[0] = static_.getAttrIndex(b);
			b.clear();
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.hasBottomB = true;
			b.hasTopB = true;
			b.rbType = 0;
			b.bbType = 0;
			b.tbType = 0;
			b.rbWidth = 0.25f;
			b.bbWidth = 0.25f;
			b.tbWidth = 0.25f;
			attr[3] = static_.getAttrIndex(b);
			// Slots 2 and 3 share one attribute in this style.
			attr[2] = attr[3];
			break;
		case 14:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.getAttrIndex(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			// Slot 2 gets a right border of width 2 and slot 3 one of width 1.5, both built from
			// the same object.
			b.rbWidth = 2f;
			attr[2] = static_.getAttrIndex(b);
			b.rbWidth = 1.5f;
			attr[3] = static_.getAttrIndex(b);			
			break;
		case 16:
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			dattr.hasBottomB = true;
			dattr.bbType = 0;
			dattr.bbWidth = 0.25f;
			attr[0] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.setBackground(book, Color.WHITE);
			attr[1] = static_.getAttrIndex(b);
			// When merging, slot 0 gets a white-background merged copy in place of the plain
			// bordered attribute added above.
			if (merge) {
				b = (DCellAttr) b.clone();
				b.setMerge(true);
				attr[0] = static_.getAttrIndex(b);
			}
			DCellAttr bb = (DCellAttr) b.clone();
			bb.hasRightB = true;
			bb.rbType = 0;
			bb.rbWidth = 1.5f;
			attr[2] = attr[3] = static_.getAttrIndex(bb);
			break;
		case 17:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.getAttrIndex(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[3] = attr[2] = static_.getAttrIndex(b);			
			break;
		case 18:
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasTopB = true;
			dattr.tbType = 0;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.getAttrIndex(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 1.5f;
			attr[3] = attr[2] = static_.getAttrIndex(b);			
			break;
		case 21:
			// Without merge this style leaves all four slots at -2.
			if(merge){
				DCellAttr bb2 = (DCellAttr) dattr.clone();
				bb2.setMerge(true);
				attr[0] = static_.getAttrIndex(bb2);
			}
			break;
		default: 
			bcolor = Color.WHITE;
			dattr.setBackground(book, bcolor);
			dattr.hasBottomB = true;
			dattr.hasTopB  =true;
			dattr.bbType = 0;
			dattr.tbType = 0;
			dattr.bbWidth = 0.25f;
			dattr.tbWidth = 0.25f;
			attr[1] = static_.getAttrIndex(dattr);
			b = (DCellAttr) dattr.clone();
			b.hasLeftB = true;
			b.lbType = 0;
			b.lbWidth = 0.25f;
			if(merge){
				b.setMerge(true);
				b.hasRightB = true;
				b.rbType = 0;
				b.rbWidth = 0.25f;
			}
			attr[0] = static_.getAttrIndex(b);
			b.hasLeftB = false;
			b.lbType = -1;
			b.lbWidth = 0;
			b.setBackground(book, bcolor);
			b.hasRightB = true;
			b.rbType = 0;
			b.rbWidth = 0.25f;
			attr[3] = attr[2] = static_.getAttrIndex(b);
		}
		return attr;
	}

	
	private void drawBorders(Worksheet sheet, int index) {
		int startCol = this.anchorRange.getStartColumn();
		int startRow = this.anchorRange.getStartRow();
		// dataRange holds offsets from the anchor. For example, anchor column 3 and end column 5
		// give lastCol 8.
		int lastCol = startCol + this.dataRange.getEndColumn();
		SpreadsheetBook book = sheet.getBook();
		// cnt is the number of title rows: one per data field, or 1 when the table has no data
		// field. It can still be 0 if the table reports a data field but the model lists none.
		int cnt = this.pivotTable.hasDataField() ? this.dataModel.getDataFields().size() : 1;
		int lastRow = startRow + this.dataRange.getEndRow();
		// The title block exists only when the model has data items or data fields and the title
		// is shown.
		boolean top = (this.dataModel.hasDataItems() || this.dataModel.getDataFields().size() != 0) && this.dataModel.isShowHeader();
		
		if (top && cnt > 0) {
			titleStyle(sheet, index, startCol, lastRow, lastCol, cnt - 1);
			// The title takes the last cnt rows, so the body stops above them. For example,
			// lastRow 20 with cnt 2 styles rows 19 to 20 as title and leaves the body ending at
			// 18.
			lastRow -= cnt;
		}
		int rightRows = this.bodyRange.getRowCount();
		applyLabelStyle(sheet, index, startCol, startRow, lastCol, rightRows - 1);
		// The body starts right after the bodyRange rows that the label style already covers.
		applyBorderStyle(book, sheet, startRow + rightRows, lastRow, startCol, lastCol, index);
		
		// Without a title block, a thin bottom border is drawn on the first data row, from the
		// anchor column across firstDataColumn columns.
		if (!top || cnt == 0) {
			DCellAttr ca = new DCellAttr();
			ca.hasBottomB = true;
			ca.bbType = 0;
			ca.bbWidth = 0.25f;
			setCellAttr(sheet, this.anchorRange.getStartRow() + this.dataRange.getStartRow(), startCol, this.anchorRange.getStartRow() + this.dataRange.getStartRow(), startCol + this.dataRange.getStartColumn(), ca);
		}
	}

	
	private Object getPivotValue(int key, IntList rows, IntList columns) {
		
		// currentIndex is switched to key only for this call and restored in the finally block, so
		// the caller's index survives both a normal return and an exception.
		int k2 = this.currentIndex;
		this.currentIndex = key;
		PivotDataModel model = this.dataModel;
		int[][] matrix = this.filterIndexes(model, model.getPageFields(), this.dataModel.getCache().getGroupIndexes(), true);
		try {
			// With no rows, only the page-field filter applies and the value covers every index
			// left in matrix[key]; columns is not read.
			if (rows == null) {
				return this.getValue(matrix, 0, matrix[key].length - 1);
			} 
			Vector<PivotField> rowFields = this.dataModel.getRowFields();
			Vector<PivotField> colFields = this.dataModel.getColumnFields();
			matrix = this.filterIndexes(this.dataModel, rowFields, matrix, false);
			matrix = this.filterIndexes(this.dataModel, colFields, matrix, false);
			Object value = null;
			if (matrix != null) {
				int to = matrix[key].length - 1;
				int i = rows.size();
				while (i > 0) {
					// Walks the row and column pairs from last to first. Each pass sets the upper
					// bound to one below the index partitionIndexes returns, so 0..to narrows with
					// every pair. rows and columns are read at the same index, so columns must
					// hold at least as many entries as rows.
					to = this.partitionIndexes(matrix, rows.get(--i), 0, to, columns.get(i)) + 0 - 1;
				}
				value = this.getValue(matrix, 0, to);
			}
			// An empty result shows the empty-value text only when that option is on and the text
			// is non-empty; otherwise it becomes 0L.
			if (value == null) {
				if (this.dataModel.isShowEmptyText()) {
					value = this.dataModel.getEmptyText();
					if (value == null || value.equals(""))
						value = 0L;
				} else
					value = 0L;
			} else if (value instanceof FormulaCommonError && this.dataModel.isShowErrorText())
				value = this.dataModel.getErrorText();
			return value;
		} finally {
			this.currentIndex = k2;
		}
	}

    public int mode;

    /**
     * Title formatting per style number. One DCellAttr is changed between calls, so each call gets
     * everything set so far, and the order of steps decides which edge lines get which properties.
     * The end column is colIndex + colCount and is inclusive, as a single-column call passes the
     * same column twice: colIndex 2, colCount 3 ends at column 5.
     */
    private void titleStyle(Worksheet worksheet, int style, int rowIndex, int colIndex, int rowEnd, int colCount) {
        DCellAttr attr = new DCellAttr();
        attr.setBold(true);
        int colLimit = colIndex + colCount;
        switch (style) {
            case 0:
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                // The rowEnd line is set before the white background is added, so it gets bold,
                // size and bottom border only.
                this.setCellAttr(worksheet, colIndex, rowEnd, colLimit, rowEnd, attr);
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colLimit, rowEnd - 1, attr);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBackground(worksheet.getBook(),  Color.BLACK);
                // Set last, so only the rowIndex line gets white text on black.
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowIndex, attr);
                return;
            case 1:
                attr.setBackground(worksheet.getBook(),  ColorUtil.fromRgb(255, 255, 204));
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                // This range includes rowEnd. The next call adds the right border to the single
                // rowEnd cell in colIndex.
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setSingleCellAttr(worksheet, colIndex, rowEnd, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                // Clearing flag, type and width together drops the right border, so the rowIndex
                // cell gets only the left one.
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                this.setSingleCellAttr(worksheet, colIndex, rowIndex, attr);
                return;
            case 2:
                this.applyColors(worksheet.getBook(), Color.WHITE, ColorUtil.ACCENT_FILL, attr);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasHorAlign = true;
                attr.horAlign = 1;
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                return;
            case 3:
                this.applyColors(worksheet.getBook(), Color.WHITE, ColorUtil.SECOND_ACCENT_FILL, attr);
                attr.hasSize = true;
                attr.size = 14F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colLimit, rowEnd, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 1;
                this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd - 1, attr);
                return;
            case 4:
            case 8:
            case 9:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBackground(worksheet.getBook(), Color.BLACK);
                // Styles 8 and 9 differ from 4 only by the 14-point size. The range is the same.
                if (style == 8 || style == 9) {
                    attr.hasSize = true;
                    attr.size = 14F;
                    this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                } else {
                    this.setCellAttr(worksheet, colIndex, rowIndex, colLimit, rowEnd, attr);
                }
                return;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.TITLE_ACCENT;
                attr.setBackground(worksheet.getBook(), Color.WHITE);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 2.25F;
                attr.tbWidth = 2.25F;
                attr.bbColor = Color.GRAY;
                attr.tbColor = Color.GRAY;
                // The inner lines get gray top and bottom borders. The edge lines add a right
                // border (rowEnd) or a left one (rowIndex) on top of these.
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 2.25F;
                attr.rbColor = Color.GRAY;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                // The color is cleared too, so no gray right border color reaches the rowIndex
                // line.
                attr.rbColor = null;
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 2.25F;
                attr.lbColor = Color.GRAY;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                return;
            case 7:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 1;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                // Both edge lines are set before the white background is added, so only the inner
                // lines get it from this method.
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                return;
            case 6:
                attr.hasSize = true;
                attr.size = 16F;
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 2.25F;
                attr.tbWidth = 2.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                attr.hasRightB = false;
                attr.rbType = -1;
                attr.rbWidth = 0.0F;
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                return;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(worksheet.getBook(),  Color.WHITE);
                this.setCellAttr(worksheet, colIndex, rowIndex + 1, colIndex + colCount, rowEnd - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowIndex, colIndex + colCount, rowIndex, attr);
                // The left border is not cleared first, so the rowEnd line carries both left and
                // right borders.
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                this.setCellAttr(worksheet, colIndex, rowEnd, colIndex + colCount, rowEnd, attr);
                return;
        }
    }

    /**
     * Label formatting per style, with the same shared-attribute pattern as titleStyle and end
     * column labelColIndex + colCount. The rowEndIndex line is always set last, and except in the
     * default it alone gets horAlign 3.
     */
    private void applyLabelStyle(Worksheet sheet, int style, int labelRow, int labelColIndex, int rowEndIndex, int colCount){
        Color primaryColor, pageBgColor, columnLabelColor;
        DCellAttr attr = new DCellAttr();
        int labelEndIndex = labelColIndex + colCount;
        switch (style) {
            case 0:
            case 4:
            case 7:
                attr.hasFGround = true;
                attr.fontColor =  Color.WHITE;
                attr.setBackground(sheet.getBook(), Color.BLACK);
                attr.setBold(true);
                // labelRow is part of this range here, unlike styles 1, 5, 6 and the default,
                // where labelRow gets its own call.
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 1:
                columnLabelColor = ColorUtil.fromRgb(255, 255, 204);
                primaryColor =  Color.BLACK;
                applyColors(sheet.getBook(), columnLabelColor, primaryColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbColor = ColorUtil.ACCENT_FILL;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                // The left border is cleared (flag, type, color, width) so the rowEndIndex line
                // gets only the right one.
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbColor = null;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbColor = ColorUtil.ACCENT_FILL;
                attr.rbWidth = 0.25F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 2:
            case 8:
            case 9:
                primaryColor =  Color.WHITE;
                pageBgColor =  Color.BLACK;
                applyColors(sheet.getBook(), primaryColor, pageBgColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                // Only style 2 adds the thick bottom border. Styles 8 and 9 share the rest.
                if (style == 2) {
                    attr.hasBottomB = true;
                    attr.bbType = 0;
                    attr.bbWidth = 2.25F;
                }
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 3:
                columnLabelColor = Color.WHITE;
                primaryColor = ColorUtil.SECOND_ACCENT_FILL;
                applyColors(sheet.getBook(), columnLabelColor, primaryColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.LABEL_ACCENT;
                attr.hasSize = true;
                attr.size = 14F;
                attr.setBold(true);
                attr.hasTopB = true;
                attr.tbType = 0;
                attr.tbWidth = 2.25F;
                attr.setBackground(sheet.getBook(), Color.WHITE);
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 2.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                // After this the rowEndIndex line keeps the top border but has no left or right
                // border.
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            case 6:
                primaryColor =  Color.WHITE;
                pageBgColor =  Color.BLACK;
                applyColors(sheet.getBook(), primaryColor, pageBgColor, attr);
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14F;
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(sheet.getBook(), Color.WHITE);
                setCellAttr(sheet, labelColIndex, labelRow + 1, labelEndIndex, rowEndIndex - 1, attr);
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, labelRow, labelEndIndex, labelRow, attr);
                attr.hasLeftB = false;
                attr.lbType = -1;
                attr.lbWidth = 0.0F;
                attr.hasRightB = true;
                attr.rbType = 0;
                attr.rbWidth = 0.25F;
                setCellAttr(sheet, labelColIndex, rowEndIndex, labelEndIndex, rowEndIndex, attr);
                break;
        }
    }



    private void applyBorderStyle(SpreadsheetBook book, Worksheet sheet, int startCol, int endCol, int anchorRow, int endRow, int style) {
        byte[] layouts = null;
        int size;
        {
            // One layout code per data field, filled from the last field down. Every field gets 2
            // under style -1, and so does a LineItem whose isTable() is true. A PivotItemList gets
            // 1, and any other field keeps the array default 0. The codes follow the order of
            // getFields().
            Vector<FieldDescriptor> items = dataModel.getFields();
            layouts = new byte[items.size()];
            size = items.size();
            while (--size >= 0) {
                if (style == -1) {
                    layouts[size] = 2;
                    continue;
                }
                FieldDescriptor item = items.elementAt(size);
                if ((item instanceof LineItem) && ((LineItem) item).isTable()) {
                    layouts[size] = 2;
                    continue;
                }
                if (item instanceof PivotItemList) {
                    layouts[size] = 1;
                    continue;
                }
            }
        }
        // greyAttrs styles the anchorRow line and common2007DefaultAttrs the endRow line across
        // startCol..endCol. The latter is also interned below as baseFillAttrIndex, so its
        // per-style settings carry into the per-column pass.
        DCellAttr greyAttrs = new DCellAttr();
        DCellAttr common2007DefaultAttrs = new DCellAttr();
        if (style == 1 || style == 6) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.setBackground(book, color);
        } else if (style == 7) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            Color gridlineColor = sheet.getGridlineColor();
            Color lineColor = gridlineColor == null ? Color.LIGHT_GRAY : gridlineColor;
            common2007DefaultAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.rbColor = lineColor;
            greyAttrs.lbColor = lineColor;
        } else if (style == 5 || style == 9) {
            Color color = Color.WHITE;
            greyAttrs.setBackground(book, color);
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasLeftB = true;
            greyAttrs.lbType = 0;
            greyAttrs.lbWidth = 2.25F;
            common2007DefaultAttrs.setBackground(book, color);
            common2007DefaultAttrs.rbType = 1;
            common2007DefaultAttrs.rbWidth = 0.25F;
            if (style == 9) {
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = common2007DefaultAttrs.rbColor = ColorUtil.BORDER_ACCENT;
            }
            if (style == 5) {
                common2007DefaultAttrs.rbColor = ColorUtil.TITLE_ACCENT;
            }
        } else if (style == 8) {
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.hasBottomB = true;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.bbType = 0;
            common2007DefaultAttrs.rbWidth = 0.25F;
            greyAttrs.bbWidth = 0.25F;
            greyAttrs.bbColor = Color.WHITE;
            Color gridlineColor = sheet.getGridlineColor();
            if (gridlineColor == null) {
                gridlineColor = Color.LIGHT_GRAY;
            }
            common2007DefaultAttrs.rbColor = gridlineColor;
        } else if (style == -1) {
            greyAttrs.setBackground(book, Color.WHITE);
            greyAttrs.hasLeftB = true;
            common2007DefaultAttrs.hasLeftB = true;
            common2007DefaultAttrs.hasRightB = true;
            greyAttrs.lbType = 0;
            common2007DefaultAttrs.lbType = 0;
            common2007DefaultAttrs.rbType = 0;
            greyAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.lbWidth = 0.25F;
            common2007DefaultAttrs.rbWidth = 0.25F;
        } else {
            greyAttrs.hasBottomB = true;
            common2007DefaultAttrs.hasBottomB = true;
            common2007DefaultAttrs.bbType = 0;
            greyAttrs.bbType = 0;
            common2007DefaultAttrs.bbWidth = 0.25F;
            greyAttrs.bbWidth = 0.25F;
            greyAttrs.bbColor = common2007DefaultAttrs.bbColor = Color.WHITE;
        }
        setCellAttr(sheet, startCol, anchorRow, endCol, anchorRow, greyAttrs);
        // Style 9 marks end-row cells column by column from the last row of getPivotCell(): a
        // column with a node gets the end-row attribute, an empty one a white bottom border. It
        // covers cols.length columns from startCol regardless of endCol, and the pivot cell array
        // needs at least one row.
        if (style == 9) {
            TreeNode[][] nodes = pivotTable.getPivotCell();
            if (nodes != null) {
                TreeNode[] cols = nodes[nodes.length - 1];
                DCellAttr cloneAttrs = new DCellAttr();
                cloneAttrs.hasBottomB = true;
                cloneAttrs.bbType = 0;
                cloneAttrs.bbWidth = 0.25F;
                cloneAttrs.bbColor = Color.WHITE;
                size = cols.length;
                while (--size >= 0) {
                    if (cols[size] != null) {
                        setSingleCellAttr(sheet, startCol + size, endRow, common2007DefaultAttrs);
                    } else {
                        setSingleCellAttr(sheet, startCol + size, endRow, cloneAttrs);
                    }
                }
            }
        } else {
            setCellAttr(sheet, startCol, endRow, endCol, endRow, common2007DefaultAttrs);
        }
        // greyAttrs is reset and reused below, either as the fill when there are no pivot cells or
        // as the white fill otherwise.
        greyAttrs.clear();
        // Without pivot cells, one style attribute is interned and applied over dataRange shifted
        // by anchorRange, and the method returns. Styles not listed here, -1 included, apply the
        // cleared attribute.
        if (this.pivotTable.getPivotCell() == null) {
            if (style == 0) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 0.25F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 1) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
                Color color = ColorUtil.HEADER_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 2) {
                Color color = ColorUtil.ACCENT_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 3) {
                Color color = ColorUtil.SECOND_ACCENT_FILL;
                greyAttrs.setBackground(book, color);
            } else if (style == 4 || style == 8 || style == 9) {
                Color color = Color.BLACK;
                greyAttrs.setBackground(book, color);
            } else if (style == 5) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasTopB = true;
                greyAttrs.lbType = 0;
                greyAttrs.tbType = 0;
                greyAttrs.tbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.tbColor = Color.GRAY;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 6) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 2.0F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            } else if (style == 7) {
                greyAttrs.hasLeftB = true;
                greyAttrs.hasBottomB = true;
                greyAttrs.lbType = 0;
                greyAttrs.bbType = 0;
                greyAttrs.bbWidth = 0.25F;
                greyAttrs.lbWidth = 0.25F;
                greyAttrs.lbColor = Color.WHITE;
            }
            int attrIndex = book.getLibSet().getAttrIndex(greyAttrs);
            // The end index built from r1 subtracts 1, the one from c1 does not. anchorRange r0
            // 10, c0 2 with dataRange r0 1, r1 5, c0 0, c1 3 gives (11, 2) to (14, 5).
            applyAttrIndex(sheet, anchorRange.r0() + dataRange.r0(), anchorRange.c0() + dataRange.c0(),
                    anchorRange.r0() - 1 + dataRange.r1(), anchorRange.c0() + dataRange.c1(), attrIndex);
            return;
        }

        // Here fillAttrIndex is a white-only fill, and baseFillAttrIndex is the end-row attribute
        // built above for this style.
        greyAttrs.setBackground(book, Color.WHITE);
        int fillAttrIndex = book.getLibSet().getAttrIndex(greyAttrs);
        int baseFillAttrIndex = book.getLibSet().getAttrIndex(common2007DefaultAttrs);
        // maxRow adds headerRange's end column index to anchorRow: with c1 = 6 and anchorRow = 3
        // the row walk stops at row 9.
        int maxRow = headerRange.c1() + anchorRow;
        // Entries read below: 0-2 for style -1, 3-5 and 6-8 chosen by type, 9 for a column whose
        // scan reached maxRow, and the type itself or 10 for the tail after the walk. Index 10 is
        // read whenever a scan ends at maxRow.
        DCellAttr[] addBorder = this.createStyleAttrs(book, style);
        boolean compact = false;
        // Compact styles 1, 3, 4, 6 and 7 check each column's end-row cell during the walk. The
        // other styles give every cell with a value tspAttr.
        if ((style == 7) || (style == 6) ||
                (style == 4) || (style == 3) ||
                (style == 1)) {
            compact = true;
        }
        int[] sheetBorderFlag = null;
        // kept across columns: a column ending in its last row reuses the previous column's attribute
        DCellAttr gAttr = null;
        for (int c = startCol; c <= endCol; c++) {
            int scanRow = scanColumnBorders(sheet, c, anchorRow, maxRow, layouts, addBorder, fillAttrIndex, style);
            // A scan result outside 0..16383 sends the column to drawSplitBorders instead of the
            // row walk. The flags for that are built once, on the first such column, and reused
            // for later ones.
            boolean skipScan = scanRow < 0 || scanRow > 16383;
            if (skipScan) {
                if (sheetBorderFlag == null) {
                    sheetBorderFlag = createBorderStyles(book, sheet, style, false);
                }
                drawSplitBorders(sheet, c, anchorRow, endRow, headerRange.getColumnCount(), style, false, null, sheetBorderFlag);
                continue;
            }
            int type = 0;
            // This is tested before the anchorRow case, so when maxRow equals anchorRow
            // (headerRange.c1() is 0) the column gets type 4, not 0.
            if ((scanRow == maxRow)) {
                if (style == 9 || style == 5) {
                    // Styles 9 and 5 also reset this column's end-row cell to the per-style
                    // end-row attribute.
                    sheet.setAttrIndex(c, endRow, baseFillAttrIndex, 1024);
                }
                type = 4;
            } else if ( scanRow == anchorRow) {
                type = 0;
            } else {
                // The parity of the distance from anchorRow picks the band: with anchorRow 3,
                // scanRow 6 gives type 1 and scanRow 7 gives type 2.
                int m = (scanRow - anchorRow) % 2; //处理间隔
                if (m != 0) {
                    type = 1;
                } else if (m == 0) {
                    if (style == 8) {
                        sheet.setAttrIndex(c, endRow, baseFillAttrIndex, 1024);
                    }
                    type = 2;
                }
            }
            DCellAttr tspAttr;
            // Type 4 leaves gAttr unchanged. For the first column it is still null, so an empty
            // cell there ends the walk with no fill.
            if (type == 4) {
                tspAttr = addBorder[9];
            } else if (style == -1) {
                tspAttr = addBorder[type];
                gAttr = tspAttr;
            } else {
                // For example, type 2 uses addBorder[5] for cells with values and addBorder[8] for
                // the rest of the column.
                tspAttr = addBorder[type + 3];
                gAttr = addBorder[type + 6];
            }

            boolean discontinuous = false;
            // set when the cell in the end row is empty and the rest of the column gets the plain fill
            boolean endCellEmpty;
            int row = scanRow;
            // Walks down from scanRow while cells hold values. In compact styles, a cell with a
            // value whose end-row cell in this column is empty gets tspAttr and ends the walk;
            // otherwise it gets gAttr. At the first cell without a value, gAttr covers that row
            // through maxRow. Every exit leaves row at maxRow + 1 unless scanRow started past it.
            while (true) {
                if (row <= maxRow) {
                    CellModel cell = sheet.getCell(c, row);
                    if (cell != null && cell.getCellValue() != null) {
                        if (type != 4 && compact) {
                            if (discontinuous) {
                                setSingleCellAttr(sheet, c, row, gAttr);
                            }
                            CellModel end = sheet.getCell(c, endRow);
                            if (end == null || end.getCellValue() == null) {
                                setSingleCellAttr(sheet, c, row, tspAttr);
                                row = maxRow + 1;
                                endCellEmpty = true;
                                break;
                            }
                            setSingleCellAttr(sheet, c, row, gAttr);
                            discontinuous = true;
                        } else {
                            setSingleCellAttr(sheet, c, row, tspAttr);
                        }
                        row++;
                        continue;
                    }
                    if (gAttr == null) {
                        row = maxRow + 1;
                        endCellEmpty = false;
                        break;
                    }
                    setCellAttr(sheet, c, row, c, maxRow, gAttr);
                    row = maxRow + 1;
                }
                endCellEmpty = false;
                break;
            }

            // Type 4 is remapped to 10 here, so the tail uses addBorder[10], not addBorder[4]. A
            // null entry leaves the tail as it is.
            if (!endCellEmpty) {
                if (type == 4) {
                    type = 10;
                }
                if (addBorder[type] != null) {
                    setCellAttr(sheet, c, row, c, endRow, addBorder[type]);
                }
            } else {
                // With an empty end-row cell, rows maxRow + 1 through endRow - 1 get the plain
                // white fill and the end-row cell itself is not changed.
                applyAttrIndex(sheet, c, row, c, endRow - 1, fillAttrIndex);
            }
        }
    }

	private PivotAutoRefresher updateThread;

	/**
	 * 按样式设置数据透视表单元格的边框格式，返回是否按压缩形式绘制
	 */
	private boolean drawPivotCells(Worksheet sheet, int style, int sr, int sc, int er, boolean compact, Vector<BasicRange> cells) {
		// Without a pivot cell tree only the range border is drawn, and false is returned whatever
		// compact was passed in.
		TreeNode[][] pivotCell = this.pivotTable.getPivotCell();
		if (pivotCell == null) {
			drawRangeBorder(sheet, sr, sc);
			return false;
		}

		SpreadsheetBook book = sheet.getBook();
		int headRow = sr + headerRange.r0();
		DCellAttr cAttr = new DCellAttr();
		// Every style except -1 is bold. Style 15 turns bold off again below.
		cAttr.setBold(style != -1);
		if (style == 14) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.bbWidth = 1.5f;
			cAttr.tbWidth = 0.25f;
			cAttr.tbColor = Color.WHITE;
		} else if (style == 15) {
			cAttr.hasTopB = true;
			cAttr.hasLeftB = true;
			cAttr.hasBottomB = true;
			cAttr.tbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.tbColor = Color.WHITE;
			cAttr.lbColor = Color.GRAY;
			cAttr.setBold(false);
		} else if (style == 16) {
			cAttr.hasTopB = true;
			cAttr.hasRightB = cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 1.5f;
			cAttr.hasFGround = true;
			cAttr.fontColor = Color.WHITE;
			cAttr.setBackground(book, Color.BLACK);
		} else if (style == 17) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.hasRightB = true;
			cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;

			cAttr.tbColor = ColorUtil.borderColor;
			cAttr.bbColor = ColorUtil.borderColor;
			cAttr.rbColor = ColorUtil.borderColor;
			cAttr.lbColor = ColorUtil.borderColor;
			cAttr.hasFGround = true;
			cAttr.fontColor = ColorUtil.borderColor;
		} else if (style >= -1 && style < 21) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.hasRightB = true;
			cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;
		} else {
			cAttr.clear();
		}
		cAttr.hasHorAlign = true;
		cAttr.horAlign = 1;
		// The first header cell is styled before the left border is removed for styles 15 and 16.
		// Only the cells from sc + 1 onward lose it.
		setSingleCellAttr(sheet, headRow, sc, cAttr);
		if (style == 15 || style == 16) {
			// 左边没有线
			cAttr.hasLeftB = false;
			cAttr.lbType = (byte) -1;
			cAttr.lbWidth = 0.0f;
		}

		// The white background is set only after the first header cell, so it covers just the
		// columns from sc + 1.
		if (style == 14 || style == 15) {
			cAttr.setBackground(book, Color.WHITE);
		}

		int nextCol = sc + 1;
		setCellAttr(sheet, headRow, nextCol, headRow, sc + headerRange.c1(), cAttr);
		int firstRow = headRow + 1;
		headerRange.getRowCount();
		Vector<FieldDescriptor> fieldList = this.dataModel.getRowColumnFields();
		int btField = fieldList.size() - 1;
		boolean hasLine = false;
		// Any non-tabular line item on the axis forces non-compact drawing.
		for (int i = fieldList.size(); --i >= 0;) {
			FieldDescriptor field = fieldList.elementAt(i);
			if (field instanceof LineItem && !((LineItem) field).isTable()) {
				hasLine = true;
				compact = false;
				break;
			}
		}
		// A single field, or one field plus the data field, is never drawn compact.
		if (fieldList.size() == 1 || (fieldList.size() == 2 && this.pivotTable.hasDataField())) {
			compact = false;
		}

		int index = sc + bodyRange.c1();
		int[] borderAttr = null;
		DCellAttr[] cellAttr = createCellStyles(book, sheet, style, hasLine, compact, btField);
		LineItem[] arr = this.dataModel.getLineItemArray();
		boolean hasVisibale = false;
		for (LineItem lineItem : arr) {
			if (lineItem.isHidden()) {
				hasVisibale = true;
				btField = 0;
				break;
			}
		}
		if (style == -1 && hasVisibale) {
			// With style -1 and a hidden item, the whole header column takes one style and the
			// per-node loop is skipped.
			setCellAttr(sheet, sr + headerRange.getStartRow(), sc, sr + headerRange.getEndRow(), sc, cellAttr[16]);
		} else {
			int lastAttrIndex = -1;
			// btField is the last axis field index, or 0 once any line item is hidden, so
			// pivotCell and fieldList must hold at least btField + 1 entries.
			for (int r = 0; r <= btField; r++) {
				int cr = sc + r;
				TreeNode[] nodes = pivotCell[r];
				int attrId = 0;
				// The last field is tested first, so with btField 0 the single row gets attrId 3.
				// With btField 3, rows 0 to 3 get 0, 1, 2, 3.
				if (r == btField) {
					attrId = 3;
				} else if (r == 0) {
					attrId = 0;
				} else if (r % 2 != 0) {
					attrId = 1;
				} else if (r % 2 == 0) {
					attrId = 2;
				}

				int nodeSize = nodes.length;
				FieldDescriptor field = fieldList.elementAt(r);
				// The row is treated as the innermost field when it is the last axis field, or
				// second to last with the data field in the last position.
				boolean strick = (r == fieldList.size() - 1
						|| (r == fieldList.size() - 2 && this.pivotTable.getDataIndex() == fieldList.size() - 1));
				boolean unBorder = false;
				boolean isFirst = false;
				boolean noBorder = false;
				boolean list = false;
				int itemSize = 0;
				if (field instanceof LineItem) {
					LineItem lineItem = (LineItem) field;
					unBorder = !lineItem.isTable() && r != btField;
					isFirst = !lineItem.isTable() && r != fieldList.size() - 1;
					itemSize = lineItem.getData().length;
					if (this.pivotTable.hasDataField() && this.pivotTable.getDataIndex() > (r)) {
						// Each item repeats once per data field when the data field sits after
						// this row. For example, 3 items and 2 data fields give 6.
						itemSize *= this.dataModel.getDataAxis().getSize();
					}
					noBorder = (!lineItem.isTable() && this.dataModel.isMergeLabels()) && itemSize < 2;
				} else if (field instanceof PivotItemList) {
					list = true;

				}
				boolean matchAxisField = false;
				boolean drawn = false;
				// c advances by the rows each node spans. Null slots advance by one.
				for (int c = 0; c < nodeSize;) {
					TreeNode node = nodes[c];
					if (node == null) {
						c++;
						continue;
					}
					int rSize = node.getDepth();
					if (!noBorder) {
						// A node spans its depth minus the item rows below it. For example, depth
						// 7 with 3 items leaves 4 rows for the label.
						rSize = rSize - itemSize;
					}
					int rcc = firstRow + c;
					if (isFirst) {
						CellModel cell = sheet.getCell(rcc + node.getDepth(), cr);
						if (cell == null || cell.getCellValue() == null) {
							cell = sheet.getCell(rcc + node.getDepth(), index);
							if (cell == null || cell.getCellValue() == null) {
								if (borderAttr == null) {
									borderAttr = createBorderStyles(book, sheet, style, compact);
								}
								if (style != -1 && !isFirst) {
									drawSplitBorders(sheet, rcc + node.getDepth(), sc, index, btField, style, compact, cells, borderAttr);
								} else {
									drawSplitBorders(sheet, rcc + node.getDepth(), cr, index, btField - r, style, compact, cells, borderAttr);
								}
							}
						}
					}
					if (list) {
						if (attrId == 3) {
							setCellAttr(sheet, rcc, cr, rcc + rSize - 1, cr, cellAttr[15]);
						} else {
							int vSize = strick ? node.getDepth() - 1 : rSize - 1;
							int v0 = sc + btField;
							if (sheet.getCell(rcc, v0) == null) {
								setCellAttr(sheet, rcc, cr, rcc, v0 - 1, cellAttr[attrId]);
								setCellAttr(sheet, rcc, v0, rcc, v0, cellAttr[attrId + 12]);
								setCellAttr(sheet, rcc + 1, cr, rcc + vSize, cr, cellAttr[attrId + 3]);
							} else {
								setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId]);
								setCellAttr(sheet, rcc + 1, cr, rcc + vSize, cr, cellAttr[attrId + 3]);
							}
						}
						// A node in the first row starts a new top group, so the leftward scan
						// below runs again.
						if (pivotCell[0][c] != null) {
							matchAxisField = false;
						}

						if (!matchAxisField) {
							int tr;
							// The scan moves left from cr - 1 and stops at the first cell with a
							// value, or at sc.
							for (tr = cr - 1; tr >= sc && tr != sc; tr--) {
								CellModel cell = sheet.getCell(rcc, tr);
								if (cell != null && cell.getCellValue() != null) {
									break;
								}
							}

							if (tr < cr-1) {
								int attrIndex = tr - sc;
								// Column offset 0 keeps style 0, odd offsets use 1 and nonzero
								// even offsets use 2, matching the attrId rows above.
								if (attrIndex % 2 != 0) {
									attrIndex = 1;
								} else if (attrIndex != 0 && attrIndex % 2 == 0) {
									attrIndex = 2;
								}

								CellModel cell = sheet.getCell(rcc + 1, cr);
								DCellAttr coloredAttr = null;
								boolean flag = true;
								if (cell == null || cell.getCellValue() == null) {
									int tc = c - dataModel.getDataAxis().getSize() - 1;
									if (tc >= 0 && tc <= pivotCell[0].length) {
										PivotField field0 = (PivotField) pivotCell[0][tc];
										if (field0 == null || field0.expanded) {
											setCellAttr(sheet, rcc, tr, rcc, tr, cellAttr[attrIndex + 6]);
											coloredAttr = cellAttr[attrIndex + 9];
											setCellAttr(sheet, rcc, tr + 1, rcc, cr - 1, coloredAttr);
											flag = false;
										}
									}
								}
								if (flag) {
									setCellAttr(sheet, rcc, tr, rcc, cr - 1, cellAttr[attrIndex]);
									// The style is cloned so the shared cellAttr entry keeps its
									// left and right borders for later nodes.
									coloredAttr = (DCellAttr) cellAttr[attrIndex].clone();
									// 最左和最右没有边框
									coloredAttr.hasRightB = coloredAttr.hasLeftB = false;
									coloredAttr.rbType = coloredAttr.lbType = (byte) 0;
									coloredAttr.rbWidth = coloredAttr.lbWidth = -1;
								}
								setCellAttr(sheet, rcc, sc + btField + 1, rcc, index, coloredAttr);
							} else {
								matchAxisField = true;
							}
						}
						c += rSize;
					} else if (unBorder && !drawn) {
						setCellAttr(sheet, rcc, cr, rcc, sc + btField, cellAttr[attrId]);
						// The first row holds the label. Only the rows after it take the
						// continuation style at attrId + 3.
						if (--rSize > 0) {
							setCellAttr(sheet, rcc + 1, cr, rcc + 1 + rSize, cr, cellAttr[attrId + 3]);
							c += rSize;
						} else {
							c++;
						}
					} else if (!node.isEnabled() && ((PivotField) node).expanded) {
						int sizeTemp = strick ? node.getDepth() - 1 : rSize - 1;
						if (compact && r != btField && sizeTemp > 0) {
							int drawHeight;
							drawHeight = rcc + sizeTemp;
							setCellAttr(sheet, rcc, cr, drawHeight, cr, cellAttr[attrId]);
							c = c + sizeTemp;
							// Compact ranges are collected so the caller receives every range
							// drawn in compact form.
							cells.addElement(new BasicRange(rcc, cr, drawHeight, cr));
						} else if (r != btField) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId]);
							if (sizeTemp > 0) {
								c = c + sizeTemp;
								// When the span equals rSize and is more than 1, it is shortened
								// by one. For example, rSize 4 styles rows rcc + 1 to rcc + 3.
								if (sizeTemp == rSize && sizeTemp != 1) {
									sizeTemp--;
								}
								setCellAttr(sheet, rcc + 1, cr, rcc + sizeTemp, cr, cellAttr[attrId + 3]);
							} else {
								c++;
							}
						} else {
							if (sizeTemp > 0) {
								c = c + sizeTemp;
								setCellAttr(sheet, rcc, cr, rcc + sizeTemp - 1, cr, cellAttr[15]);
							}else{
								setSingleCellAttr(sheet, rcc, cr, cellAttr[15]);
								c++;
							}
						}
						drawn = true;
					} else {
						if (compact && btField > 0) {
							int vTR = sc + btField;
							setCellAttr(sheet, rcc, cr, rcc, vTR, cellAttr[attrId + 6]);
							cells.addElement(new BasicRange(rcc, cr, rcc, vTR));

							if (this.dataModel.getDataAxis().getSize() > 0) {
								setCellAttr(sheet, rcc, bodyRange.c0() + sc, rcc, index, cellAttr[attrId + 9]);
							}
						} else if (((PivotField) node).expanded) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId + 6]);

							if (dataModel.getDataAxis().getSize() > 0) {
								setCellAttr(sheet, rcc, cr + 1, rcc, index, cellAttr[attrId + 9]);
							}

							setSingleCellAttr(sheet, rcc, sc + btField, (attrId == 2 ? cellAttr[12]
									: cellAttr[attrId + 12]));
							if (btField > 1) {
								DCellAttr coloredAttr = new DCellAttr();
								coloredAttr.setBackground(book, Color.WHITE);
								coloredAttr.hasBottomB = true;
								coloredAttr.hasTopB = true;
								coloredAttr.bbType = (byte) 0;
								coloredAttr.tbType = (byte) 0;
								coloredAttr.bbWidth = 0.25f;
								coloredAttr.tbWidth = 0.25f;
								setCellAttr(sheet, rcc, nextCol, rcc, sc + btField - 1, coloredAttr);
							}
						} else if (!this.pivotTable.hasDataField()) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId + 6]);
							// The white attribute is added to the library once per call. Later
							// collapsed nodes reuse its index.
							if (lastAttrIndex == -1) {
								cAttr = new DCellAttr();
								cAttr.setBackground(book, Color.WHITE);
								if ((style == 15 || style == 13 || style == -1)) {
									cAttr.hasRightB = true;
									cAttr.hasTopB = true;
									cAttr.hasBottomB = true;
									cAttr.rbType = (byte) 0;
									cAttr.tbType = (byte) 0;
									cAttr.bbType = (byte) 0;
									cAttr.tbWidth = 1.0f;
									cAttr.tbWidth = 1.0f;
									cAttr.bbWidth = 1.0f;
								} else if (style == 14) {
									cAttr.hasTopB = true;
									cAttr.tbType = (byte) 0;
									cAttr.bbWidth = 1.0f;
								}
								// 保存最后一个相同的格式索引
								lastAttrIndex = book.getLibSet().getAttrIndex(cAttr);
							}

							int vSize = sc + btField;
							applyAttrIndex(sheet, rcc, cr + 1, rcc, vSize, lastAttrIndex);
							if (dataModel.getDataAxis().getSize() > 0) {
								setCellAttr(sheet, rcc, vSize + 1, rcc, index, cellAttr[attrId + 9]);
							}
						} else {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[0]);
						}
						c++;
						drawn = true;
					}
				}
			}
		}
		// The result may be false even if compact was passed as true, because non-tabular fields
		// or too few fields clear it above.
		return compact;
	}

    /**
     * Builds the eleven cell attribute slots of a pivot table style; some slots may share
     * one attribute object. Unknown style numbers use the default layout.
     */
    private DCellAttr[] createStyleAttrs(SpreadsheetBook book, int style) {
        // All eleven slots start null, and a style that never assigns a slot returns null there.
        // Styles 0 and 2 leave slot 7 unset and style 5 leaves slot 8 unset, so readers of the
        // array must allow for null entries.
        DCellAttr[] cellStyles = new DCellAttr[11];
        // Every case, default included, starts from this fresh attribute. Each case then fills the
        // remaining slots with new objects or clones.
        DCellAttr attr = new DCellAttr();
        DCellAttr attr1, attr2;
        // Only 0 through 9 have their own layouts. Any other value, negative or larger, takes the
        // default branch, which fills all eleven slots.
        switch (style) {
            case 0:
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.hasSize = true;
                attr.size = 14.0F;
                cellStyles[0] = attr;
                // Each variant is cloned from a finished base and then altered, so the base slot
                // keeps its settings. Assigning instead of cloning would make both slots one
                // object, and every later change would show in both.
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = false;
                // The copy clears every left-border field, with -1 as the type and null as the
                // color. It keeps the bottom border, bold and size 14 from slot 0.
                attr1.lbType = -1;
                attr1.lbWidth = 0.0F;
                attr1.lbColor = null;
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[3] = attr1;
                // Slots 3 and 6 differ only by the white background set on this second copy; slot
                // 3 has no background set.
                attr2 = (DCellAttr) attr1.clone();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[6] = attr2;

                attr = new DCellAttr();
                attr.hasSize = true;
                attr.size = 14.0F;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[4] = attr1;


                // clear() acts on a fresh copy, so slot 4 keeps its borders, background and
                // alignment.
                attr1 = (DCellAttr) attr1.clone();
                attr1.clear();
                attr1.setBackground(book,Color.LIGHT_GRAY);
                attr1.setBold(true);
                cellStyles[2] = attr1;

                // Slot 8 starts from slot 2's copy, so it keeps the light gray background while
                // bold is switched off and italic on.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.setBold(false);
                attr1.setItalic(true);
                cellStyles[8] = attr1;
                // Slots 5 and 8 hold the same object, so changing one after this point changes
                // both.
                cellStyles[5] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[9] = attr;
                attr = (DCellAttr) attr.clone();
                // Only the copy's background is set to null; slot 9 holds the original and keeps
                // white.
                attr.setBackground(book, null);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[10] = attr;
                break;

            case 1:
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.fromRgb(0xFF, 0xFF, 204));
                attr.hasSize = true;
                attr.size = 14.0F;
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                // Slots 3 and 6 share this centered copy of slot 0.
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[7] = attr1;
                cellStyles[5] = attr1;
                // Slots 4, 5 and 7 share one object.
                cellStyles[4] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[2] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;



                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[10] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[9] = attr1;

                break;
            case 2:

                attr.setBold(true);
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[1] = attr;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, Color.WHITE);
                cellStyles[4] = attr;

                // Slot 6 copies slot 4, so it is bold with a white background and adds only a
                // bottom border.
                attr = (DCellAttr) attr.clone();
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[6] = attr;

                // Slots 0 and 3 copy slot 6, so they inherit its bold and bottom border. The dark
                // background and white font then replace the white background.
                attr = (DCellAttr) attr.clone();
                attr.setBackground(book, ColorUtil.DARK_ACCENT);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;

                cellStyles[3] = attr;
                cellStyles[0] = attr;

                // This reads from the array rather than a local, because attr now refers to slots
                // 0 and 3. The copy keeps slot 1's borders, but its bottom border color is set to
                // null.
                attr1 = (DCellAttr) cellStyles[1].clone();
                attr1.bbColor = null;
                cellStyles[8] = attr1;
                cellStyles[2] = attr1;

                // Slot 5 copies the object shared by slots 2 and 8, keeping its borders, and adds
                // the light fill.
                attr1 = (DCellAttr) attr1.clone();
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[5] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[9] = attr;

                attr = new DCellAttr();
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[10] = attr;

                break;
            case 3:
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14.0F;
                attr.setBackground(book, ColorUtil.TITLE_FILL);
                cellStyles[0] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                // This bottom border is nine times the 0.25 width used for the left border (2.25 /
                // 0.25 = 9).
                attr.bbWidth = 2.25F;
                attr.lbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[1] = attr;
                // Slot 4 copies slot 1, keeping the thick bottom border, but recolors it.
                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book,Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.bbColor = ColorUtil.STRONG_ACCENT;
                cellStyles[4] = attr1;

                // Slot 7 copies slot 4 to keep its white background and alignment. It restores
                // slot 1's bottom border color.
                attr1 = (DCellAttr) attr1.clone();
                attr1.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[7] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.DARK_BORDER;
                cellStyles[5] = attr;
                // Slot 2 copies slot 5, so bold and the font color carry over. It adds left, top
                // and thick bottom borders.
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = true;
                attr1.hasTopB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.tbType = 0;
                attr1.bbType = 0;
                attr1.bbWidth = 2.25F;
                attr1.bbColor = ColorUtil.DARK_BORDER;
                attr1.lbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.tbColor = ColorUtil.DARK_BORDER;
                attr1.lbColor = Color.WHITE;
                cellStyles[2] = attr1;
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.STRONG_ACCENT;
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[10] = attr;
                // Slots 9 and 10 share one object.
                cellStyles[9] = attr;

                break;
            case 4:
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasTopB = true;
                attr.tbType = 0;
                attr.tbWidth = 0.25F;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[7] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, Color.WHITE);
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[4] = attr;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = Color.GRAY;
                cellStyles[5] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = true;
                attr1.hasBottomB = true;
                attr1.hasTopB = true;
                attr1.tbType = 1;
                attr1.lbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.lbColor = Color.WHITE;
                attr1.bbColor = Color.WHITE;
                attr1.tbColor = Color.GRAY;
                cellStyles[2] = attr1;

                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;

                attr = new DCellAttr();
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.DARK_ACCENT;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[10] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[9] = attr1;
                break;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.THEME_ACCENT);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;


                attr = new DCellAttr();
                attr.setBackground(book, Color.GRAY);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                cellStyles[1] = attr;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                attr2.setBold(true);
                attr2.hasBottomB = true;
                attr2.bbType = 0;
                attr2.bbWidth = 0.25F;
                attr2.bbColor = ColorUtil.RULE_LINE;
                cellStyles[4] = attr2;
                cellStyles[7] = attr2;

                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                cellStyles[2] = attr2;
                // Slot 5 copies slot 2, keeping bold and the accent font color, and adds a 2.25
                // bottom border. Slot 2 itself stays without a border.
                attr1 = (DCellAttr) attr2.clone();
                attr1.hasBottomB = true;
                attr1.bbType = 0;
                attr1.bbWidth = 2.25F;
                attr1.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[5] = attr1;

                attr2 = new DCellAttr();
                attr2.hasLeftB = true;
                attr2.lbType = 1;
                attr2.lbWidth = 0.25F;
                attr2.lbColor = ColorUtil.THEME_ACCENT;
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                attr2.setBackground(book, Color.WHITE);
                cellStyles[9] = attr2;
                attr2 = new DCellAttr();
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;
                break;
            case 6:

                attr.setBackground(book, Color.BLACK);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 16.0F;
                cellStyles[6] = attr;
                cellStyles[3] = attr;
                // Slots 0, 3 and 6 share one object.
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[7] = attr1;
                cellStyles[1] = attr1;

                // Slot 4 copies the object shared by slots 1 and 7, so those two stay without
                // borders.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                cellStyles[4] = attr1;

                attr2 = new DCellAttr();
                attr2.hasTopB = true;
                attr2.tbType = 0;
                attr2.tbWidth = 1.0F;
                attr2.setBold(true);
                cellStyles[8] = attr2;
                cellStyles[2] = attr2;

                // Slot 5 copies the object shared by slots 2 and 8, so its 1.0 top border and bold
                // carry over before the left and bottom borders are added.
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasLeftB = true;
                attr2.hasBottomB = true;
                attr2.lbType = 0;
                attr2.bbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                cellStyles[5] = attr2;
                attr1 = new DCellAttr();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasFGround = true;
                attr1.fontColor = ColorUtil.DARK_ACCENT;
                cellStyles[10] = attr1;

                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.lbType = 1;
                attr1.lbWidth = 0.25F;
                cellStyles[9] = attr1;
                break;
            case 7:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.STRONG_ACCENT);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;


                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.hasLeftB = true;
                attr1.hasTopB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.tbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                attr1.lbColor = Color.WHITE;
                cellStyles[1] = attr1;
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.setBackground(book, Color.WHITE);
                cellStyles[7] = attr1;


                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.setBackground(book, Color.WHITE);
                cellStyles[4] = attr1;

                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasLeftB = true;
                attr2.hasBottomB = true;
                attr2.hasTopB = true;
                attr2.bbType = 1;
                attr2.tbType = 1;
                attr2.lbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                attr2.tbWidth = 0.25F;
                attr2.lbColor = Color.WHITE;
                cellStyles[2] = attr2;
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[8] = attr2;


                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[5] = attr2;

                attr2 = new DCellAttr();
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasLeftB = true;
                attr2.hasTopB = true;
                attr2.lbType = 0;
                attr2.tbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.tbWidth = 0.25F;
                attr2.lbColor = Color.WHITE;
                attr2.tbColor = Color.WHITE;
                cellStyles[10] = attr2;
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[9] = attr2;
                break;
            case 8:
                attr.setBackground(book, Color.GRAY);

                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 16.0F;

                cellStyles[6] = attr;
                cellStyles[3] = attr;
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[7] = attr1;
                cellStyles[1] = attr1;

                // Slot 4 copies the object shared by slots 1 and 7. Only slot 4 gets the 2.25 left
                // border.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.lbType = 0;
                attr1.lbWidth = 2.25F;
                cellStyles[4] = attr1;


                attr2 = new DCellAttr();
                attr2.hasTopB = true;
                attr2.hasBottomB = true;
                attr2.tbType = 0;
                attr2.bbType = 0;
                attr2.tbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                cellStyles[8] = attr2;
                cellStyles[2] = attr2;
                // Slot 5 copies the object shared by slots 2 and 8, keeping the top and bottom
                // borders. It adds a black background, white font and a thick left border.
                attr2 = (DCellAttr) attr2.clone();
                attr2.setBackground(book, Color.BLACK);
                attr2.hasFGround = true;
                attr2.fontColor = Color.WHITE;
                attr2.hasLeftB = true;
                attr2.lbType = 0;
                attr2.lbWidth = 2.25F;
                attr2.lbColor = ColorUtil.EDGE_LINE;
                cellStyles[5] = attr2;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;

                attr2 = (DCellAttr) attr2.clone();
                attr2.setItalic(true);
                cellStyles[9] = attr2;

                break;
            case 9:
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 20.0F;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;

                // Slot 3 copies slot 6, which already has a white left border. Only the border
                // color changes here.
                attr2 = (DCellAttr) attr1.clone();
                attr2.hasLeftB = true;
                attr2.lbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.lbColor = ColorUtil.BOLD_ACCENT;
                cellStyles[3] = attr2;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.BOLD_ACCENT);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[4] = attr1;

                attr = new DCellAttr();
                attr.hasBottomB = true;
                attr.bbType = 1;
                attr.bbWidth = 0.25F;
                attr.bbColor = ColorUtil.BOLD_ACCENT;
                cellStyles[7] = attr;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                attr.lbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                cellStyles[2] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;
                // Slots 5 and 8 share this centered copy of slot 2.
                cellStyles[5] = attr1;
                attr = new DCellAttr();
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.BOLD_ACCENT;
                attr.setBackground(book, Color.WHITE);
                cellStyles[10] = attr;

                attr2 = (DCellAttr) attr.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[9] = attr2;
                break;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(book, Color.WHITE);
                cellStyles[2] = attr;
                cellStyles[1] = attr;
                // Slots 0, 1 and 2 share one object. Slots 3 to 5 and slots 6 to 8 are likewise
                // shared below.
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.hasLeftB = true;
                attr1.lbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.setBackground(book, Color.WHITE);
                cellStyles[5] = attr1;
                cellStyles[4] = attr1;
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[8] = attr;
                cellStyles[7] = attr;
                cellStyles[6] = attr;

                attr2 = new DCellAttr();
                // Slot 9 has left and right borders but no background, unlike every other default
                // slot.
                attr2.hasRightB = true;
                attr2.hasLeftB = true;
                attr2.rbType = 0;
                attr2.lbType = 0;
                attr2.rbWidth = 0.25F;
                attr2.lbWidth = 0.25F;
                cellStyles[9] = attr2;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;

                break;
        }
        return cellStyles;
    }

	// 按类型设置标题单元格及其右侧区域的格式
	private void drawHeaderCell(Worksheet sheet, int type, int row, int col, int row_count, boolean merged, Vector<BasicRange> merge_vector) {
		DCellAttr attr = new DCellAttr();
		attr.hasBottomB = true;
		attr.hasLeftB = true;
		attr.hasTopB = true;
		attr.tbType = 0;
		attr.bbType = 0;
		attr.lbType = 0;
		attr.tbWidth = 0.25f;
		attr.bbWidth = 0.25f;
		attr.lbWidth = 0.25f;
		attr.setBold(type != -1);

		switch (type) {
		case 10:
			attr.setBackground(sheet.getBook(), Color.WHITE);
			break;
		case 11:
			attr.hasFGround = true;
			attr.fontColor = emo.commonkit.ColorUtil.TEXT_COLOR;
			attr.hasTopB = false;
			attr.tbType = -1;
			attr.tbWidth = 0;
			attr.bbWidth = 2f;
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 12:
			attr.tbWidth = 1.5f;
			attr.bbWidth = 1.5f;
			break;
		case 13:
			attr.bbWidth = 2f;
			attr.setBackground(sheet.getBook(), emo.commonkit.ColorUtil.rgb(255, 255, 204));
			break;
		case 14:
			attr.tbWidth = 2f;
			break;
		case 15:
			attr.hasSize = true;
			attr.size = 14f;
			attr.tbColor = emo.commonkit.ColorUtil.BORDER_COLOR;
			attr.bbColor = emo.commonkit.ColorUtil.BORDER_COLOR;
			attr.tbWidth = 2f;
			break;
		case 16:
			attr.tbWidth = 1.5f;
			attr.bbWidth = 1.5f;
			attr.lbWidth = 1.5f;
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 17:
			attr.hasSize = true;
			attr.size = 14f;
			attr.tbWidth = 2f;
			break;
		case 18:
			attr.setBackground(sheet.getBook(), Color.LIGHT_GRAY);
			break;
		case 19:
			attr.hasFGround = true;
			attr.fontColor = Color.YELLOW;
			attr.setBackground(sheet.getBook(), Color.BLACK);
			break;
		case 21:
			attr.clear();
			break;
		default: {
			break;
		}
		} //end switch(type)
		// The unmodified style is cloned first, so the area right of the header does not pick up
		// the merge, alignment or right-border changes made below.
		DCellAttr lbAttr = (DCellAttr) attr.clone();
		int startCol = col + headerRange.c0();
		int startRow = row + headerRange.r1();
		int colCount = headerRange.getColumnCount();
		// Merging applies only when the header spans more than one column.
		if (merged && colCount - 1 > 0) {
			attr.setMerge(true);
			attr.hasHorAlign = true;
			attr.horAlign = 2;
			setCellAttr(sheet, startRow, startCol, startRow + row_count - 1,
					startCol + colCount - 1, attr);
			for (int i = 0; i < row_count; i++) {
				merge_vector.addElement(new BasicRange(startRow + i, startCol, startRow + i,
						startCol + colCount - 1));
			}
			startCol += colCount - 1;
		} else {
			// The first column keeps its left border. Middle columns get a white left border or
			// none, depending on type. For example, col 0, c0 1 and three columns give first
			// column 1, middle 2 and last 3.
			if (colCount > 1) {
				int rows = startRow + row_count - 1;
				setCellAttr(sheet, startRow, startCol, rows, startCol, attr);
				if (type == -1 || type == 10 || type == 12
						|| type == 14 || type == 15) {
					attr.lbColor = Color.WHITE;
				} else {
					attr.hasLeftB = false;
					attr.lbType = -1;
					attr.lbWidth = 0;
					attr.setBold(false);
				}
				startCol++;
				setCellAttr(sheet, startRow, startCol, rows, startCol + (colCount - 2), attr);
				startCol += (colCount - 2);
			}

			if (type != 11) {
				attr.hasRightB = true;
				attr.rbType = 0;
				attr.rbWidth = 1f;
				if (type == 14 || type == 12) {
					attr.rbWidth = 2f;
				} else if (type == 16 || type == 18) {
					attr.rbWidth = 1.5f;
				} else if (type == -1) {
					attr.rbWidth = 0.25f;
				}
			}

			startCol++;
			// The last column alone gets the right border, whose width depends on type.
			setCellAttr(sheet, startRow, startCol - 1, startRow + row_count - 1, startCol - 1, attr);
		}
		int columnCount = bodyRange.getColumnCount();
		lbAttr.hasLeftB = false;
		lbAttr.lbType = -1;
		lbAttr.lbWidth = 0;
		// With no data items, the area to the right also loses its top border.
		if (dataModel.getDataLayout().getSize() < 1) {
			lbAttr.hasTopB = false;
			lbAttr.tbType = -1;
			lbAttr.tbWidth = 0;
		}
		if (columnCount > 0)
			setCellAttr(sheet, startRow, startCol, startRow + row_count - 1, col
					+ headerRange.c1() + columnCount, lbAttr);
	}


	private void layoutItem(Worksheet sheet, int type) {
		int col = anchorRange.getStartColumn();
		int row = anchorRange.getStartRow();

		Vector<BasicRange> merge_vector = sheet.getMergeVector();
		boolean merged = dataModel.isMergeLabels();

		// A new list is started when merging is on but the sheet has none yet.
		if (merged && merge_vector == null)
			merge_vector = new Vector<BasicRange>();

		// 画四边
		drawBorders(sheet, type, row, col);

		int[] sts = drawPivotLayout(sheet, type, row, col, merged, merge_vector);

		this.applyPivotStyle(sheet, type, row, col, merged, merge_vector);

		// The header height is one row per data item, or 0 when there is no column header.
		int bottom_width = pivotTable.hasDataField() ? dataModel.getDataItems().size() : 1;

		if (!dataModel.hasColumnHeader()) {
			bottom_width = 0;
		}

		applyStyleIndexes(sheet, type, row, col, sts);

		boolean normalTotal = this.drawPivotCells(sheet, type, row, col, bottom_width, merged,
				merge_vector);

		// The header is drawn bottom_width - 1 rows above the anchor. For example, three data
		// items start it two rows up.
		int newRow = row - (bottom_width - 1);

		if (dataModel.hasColumnHeader() && pivotTable.getPivotCell() != null) {
			drawHeaderCell(sheet, type, newRow, col, bottom_width, normalTotal, merge_vector);
		} else {
			DCellAttr attr = new DCellAttr();
			attr.hasBottomB = true;
			attr.bbType = 0;
			attr.bbWidth = 0.25f;
			setCellAttr(sheet, anchorRange.getStartRow() + dataRange.r1(), col, anchorRange.getStartRow()
					+ dataRange.r1(), col + dataRange.c1(), attr);
		}
		// 设置标题合并单元格

		if (merge_vector != null && merge_vector.size() > 0) {
			// The loop runs backwards so removals do not shift entries not yet visited.
			// Single-cell merges are dropped.
			for (int k = merge_vector.size() - 1; k >= 0; k--) {
				BasicRange br = merge_vector.get(k);
				if (br.getRowCount() == 1 && br.getColumnCount() == 1) {
					merge_vector.remove(k);
				}
			}
			sheet.setMergeVector(merge_vector);
		}

	}

	private void adjustSelectionForMerge(Worksheet sheet) {
		Vector<BasicRange> mergeVector = sheet.getMergeVector();
		if (mergeVector == null || mergeVector.size() == 0)
			return;
		Vector<BasicRange> selectVector = sheet.getSelectVector();
		emo.ss.kit.SheetLayoutUtil.expandIntersectingRanges(mergeVector, selectVector);
		sheet.setSelectVector(selectVector);
	}

	/**
	 * 对每个数据项收集一次结果。
	 * 
	 * @param type 布局类型
	 */
	private Vector<Object> collectRowResults(PivotCellGrid pivotTab, int type, int column) {
		Vector<Object> values = new Vector<Object>();
		int rows = dataModel.getDataLayout().getSize();
		// currentIndex is overwritten for each data item and restored afterwards, so the caller's
		// value survives the loop.
		int currentIndex = this.currentIndex;
		for (int i = 0; i < rows; i++) {
			this.currentIndex = i;
			// buffer is static and shared, so it is emptied before each item is collected.
			buffer.removeAllElements();
			LineItem lt = (LineItem) dataModel.getDataItems().get(this.currentIndex);
			int index = lt.getIndex();

			int sum = 0;
			// An activeLevel of -1 means no level is locked, so each item uses its own depth from
			// the data layout.
			if (this.activeLevel == -1) {
				sum = dataModel.getDataLayout().getType(this.currentIndex);
			} else {
				sum = activeLevel;
			}

			values.add(collectValues(indexMap, type, column, index, sum, false, buffer));
		}
		this.currentIndex = currentIndex;
		return values;
	}

	/**
	 * 根据类型绘制边框
	 * 
	 * @param type
	 * @param row
	 * @param column
	 */
	private void drawBorders(Worksheet worksheet, int type, int row, int column) {
		// Only types -1 through 20 get borders.
		if (type < -1 || type > 20)
			return;
		if (headerRange.r0() < 1 || bodyRange.c0() < 1)
			return;
		DCellAttr barr = new DCellAttr();
		// This is true only when headerRange.r0() is greater than 1, meaning there are rows
		// between the anchor row and the header.
		if (row + 1 < headerRange.r0() + row) {
			if (type == 15 || type == 12 || type == -1) {
				barr.hasLeftB = true;
				barr.lbType = 0;
				barr.lbWidth = 0.25f;
				if (type == 15)
					barr.lbColor = Color.GRAY;
			}
			setCellAttr(worksheet, row + 1, column, headerRange.r0() + row - 1, column, barr);
			barr.clear();
		}
		if (type == 15 || type == -1) {
			barr.hasTopB = true;
			barr.tbType = 0;
			barr.tbWidth = 0.25f;
		}
		if (type == 15) {
			barr.tbColor = Color.GRAY;
		}

		setCellAttr(worksheet, row, column + 1, row, column + bodyRange.c0() - 1, barr);

		if (row + 1 < headerRange.r0() + row) {
			barr.clear();
			setCellAttr(worksheet, row + 1, column + 1, headerRange.r0() + row - 1, column
					+ headerRange.getColumnCount(), barr);
		}

		// Types 19 and 17 leave the corner cell unstyled.
		if (type == 19 || type == 17) {
			return;
		}

		barr.clear();
		if (type == 15 || type == -1) {
			barr.hasRightB = true;
			barr.hasTopB = true;
			barr.hasLeftB = true;
			barr.rbType = 0;
			barr.tbType = 0;
			barr.lbType = 0;
			barr.rbWidth = 0.25f;
			barr.tbWidth = 0.25f;
			barr.lbWidth = 0.25f;
			if (type == 15)
				barr.lbColor = Color.GRAY;
		} else {
			barr.setBold(true);
			if (type == 12) {
				barr.hasLeftB = true;
				barr.lbType = 0;
				barr.lbWidth = 0.25f;
			}
		}
		setSingleCellAttr(worksheet, row, column, barr);
	}

	// 计算得到的分组属性的值
	private void resolveIndexes(IntList indexes, IntList indexes2) {
		int count = indexes.size();
		Vector<FieldDescriptor> rowLabels = dataModel.getRowFields();
		Vector<FieldDescriptor> columnLabels = dataModel.getColumnFields();
		Vector<LineItem> pageItems = dataModel.getPageItems();

		// Entries are walked from last to first. Positions past all three lists are left
		// unchanged.
		while (count-- > 0) {
			int i = indexes.get(count);

			if (i < rowLabels.size()) {
				LineItem LT = (LineItem) rowLabels.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				indexes2.set(count, lCells[indexes2.get(count)].getCellId());
				continue;
			}

			i -= rowLabels.size();
			if (i < columnLabels.size()) {
				LineItem LT = (LineItem) columnLabels.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				indexes2.set(count, lCells[indexes2.get(count)].getCellId());
				continue;
			}

			i -= columnLabels.size();

			if (i < pageItems.size()) {
				LineItem LT = pageItems.get(i);
				indexes.set(count, LT.getIndex());
				LineCell[] lCells = LT.getData();
				// Page items ignore indexes2 and take the value from their sort column.
				int sortCol = LT.getSortColumn();
				LineCell lineCell = lCells[sortCol];
				indexes2.set(count, lineCell.getCellId());
			}

		}

	}

	// 当没有数据的时候，创建默认的范围。
	private void initDefaultRange(BasicRange bodyRange) {
		if (dataModel.getPageItems().size() == 0) {
			int[][] cellValues = cellValues2;
			int rowlen;
			if (cellValues != null && cellValues.length > 0) {
				rowlen = cellValues.length;
			}

			bodyRange.setStartColumn(0);
			bodyRange.setStartRow(-2);
			bodyRange.setEndRow(-2);
			int endcolumn = 6;
			BasicRange dataRange2 = this.bodyRange;
			if (dataRange2 != null) {
				endcolumn = dataRange2.getEndColumn();
			}
			bodyRange.setEndColumn(endcolumn);
		}
	}

	/** * 计算两个range相减的结果。每个点都要判断一下 */
	public static Vector<BasicRange> subtractRange(BasicRange br, BasicRange intersect) {
		if (intersect.contains(br)) {
			return null;
		}
		int br0 = br.getStartRow();
		int bc0 = br.getStartColumn();
		int br1 = br.getEndRow();
		int bc1 = br.getEndColumn();
		Vector<BasicRange> results = new Vector<BasicRange>();
		if (!intersect.overlap(br0, bc0, br1, bc1)) {
			results.add(br);
			return results;
		}

		// 两个中间交叉范围。
		int in0 = Math.max(br0, intersect.getStartRow());
		int ic0 = Math.max(bc0, intersect.getStartColumn());
		int in1 = Math.min(br1, intersect.getEndRow());
		int ic1 = Math.min(bc1, intersect.getEndColumn());

		// in0..in1 and ic0..ic1 are the overlap clipped to br. For example, br rows 0..9 by
		// columns 0..9 and intersect rows 3..5 by columns 2..4 give rows 3..5 and columns 2..4.
		if (bc0 != ic0) {
			results.add(new BasicRange(br0, bc0, br1, ic0 - 1));
			if (br0 != in0) {
				results.add(new BasicRange(br0, ic0, in0 - 1, bc1));
			}

			if (br1 != in1) {
				results.add(new BasicRange(in1 + 1, ic0, br1, bc1));
			}
			bc0 = ic1;
		}

		if (bc1 != ic1) {
			results.add(new BasicRange(br0, ic1 + 1, br1, bc1));
			if (br0 != in0) {
				BasicRange temp = new BasicRange(br0, bc0, in0 - 1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}

			if (br1 != in1) {
				BasicRange temp = new BasicRange(in1 + 1, bc0, br1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}
		}
		// This is reached empty only when the overlap spans every column of br, so only the strips
		// above and below it remain.
		if (results.size() == 0) {
			if (br0 != in0) {
				BasicRange temp = new BasicRange(br0, bc0, in0 - 1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}

			if (br1 != in1) {
				BasicRange temp = new BasicRange(in1 + 1, bc0, br1, ic1);
				if (!results.contains(temp)) {
					results.add(temp);
				}
			}
		}
		return results;
	}

	// 递归累加嵌套向量中的数值，遇到非数值对象时直接返回该对象
	private Object sumValues(Vector table, int depth2, int pivotType) {
		if (table == null || table.size() == 0)
			return null;
		int size = table.size();
		double v = 0d;
		boolean f = false;
		if (table.get(0) instanceof Vector) {
			if (depth2 == 1) {
				return sumValues((Vector) table.get(pivotType), depth2 - 1, pivotType);
			} else
				for (int i = 0; i < size; i++) {
					Vector vector = (Vector) table.get(i);
					if (vector == null) {
						continue;
					}
					Object obj = sumValues(vector, depth2 - 1, pivotType);
					if (obj != null) {
						if ((obj instanceof Number)) {
							v += ((Number) obj).doubleValue();
							f = true;
						} else {
							return obj;
						}
					}
				}
		} else {
			for (int i = 0; i < table.size(); i++) {
				Object obj = table.get(i);
				if (obj == null) {
					continue;
				}
				if ((obj instanceof Number)) {
					v += ((Number) obj).doubleValue();
					f = true;
				} else {
					return obj;
				}
			}
		}
		// Any numeric result is returned as a boxed Double, even when the inputs were integers.
		return f ? v : null;
	}

	private void resetCell(Worksheet worksheet, int row, int column) {
		// A preset found under either key is kept under 32716 in a fresh cell. Without one, the
		// cell is removed.
		int preset = worksheet.getExtAttrIndex(row, column, 32709);
		if (!emo.commonkit.SheetUtils.checkFlag(preset)) {
			preset = worksheet.getExtAttrIndex(row, column, 32716);
		}
		Object obj = worksheet.getCellValue(row, column);
		// Pictures are cleared before the cell is replaced.
		if (obj instanceof Picture) {
			((Picture) obj).clear(worksheet.getAuxSheet(), 24,
					worksheet.getAuxSheet().getID());
		}
		if (emo.commonkit.SheetUtils.checkFlag(preset)) {
			ExtendedCell newCell = new ExtendedCell();
			newCell.setExtAttrValue(32716, preset);
			worksheet.setCell(row, column, newCell);
		} else {
			worksheet.setCell(row, column, null);
		}
	}

    // Registers the cell attributes of the given pivot style and returns their indices; unset slots stay -2.
    private int[] buildHeaderStyles(SpreadsheetBook book, int detailLevel, boolean hasMergedCell, int hierLevel) {
        CellAttrSource attrSource;
        DCellAttr attr;
        int[] attrs = new int[] {
                -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2
        };
        attrSource = book.getLibSet();
        // One DCellAttr is reused for every slot. Settings pile up on it between getAttrIndex2
        // calls and are dropped only by clear(). Each slot therefore gets everything set since the
        // last clear(), and moving a line across a getAttrIndex2 call or a clear() changes which
        // slots carry that setting.
        attr = new DCellAttr();
        if (detailLevel != -1) {
            switch (detailLevel) {
                case 10:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, Color.BLACK);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    // Slot 1 is taken before the left border is added. Slots 0 and 2 get the same
                    // font, background and top border, plus the left border and, when merged, the
                    // merge flag.
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // The chained assignment makes slots 0 and 2 share one index. Changing one
                    // means splitting the assignment.
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.setBackground(book, Color.WHITE);
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.hasRightB = true;
                    attr.hasBottomB = true;
                    attr.rbType = 0;
                    attr.bbType = 0;
                    attr.rbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasSize = true;
                    attr.size = 11.0F;
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 11:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.grayHeaderFontColor;
                    attr.setBackground(book, Color.LIGHT_GRAY);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    // The bottom border set here for hierLevel below 2 carries into slots 0 and 2
                    // as well, since nothing clears attr before they are taken.
                    if (hierLevel < 2) {
                        attr.hasBottomB = true;
                        attr.bbType = 0;
                        attr.bbWidth = 0.25F;
                    }
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.hasRightB = true;
                    attr.hasBottomB = true;
                    attr.rbType = 0;
                    attr.bbType = 0;
                    attr.rbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[9] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 11.0F;
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 12:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, ColorUtil.darkHeaderBackground);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Unlike cases 10 and 11, only slot 0 takes this index; slot 2 is built from
                    // the white-background group below.
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    // There is no clear() here, so slot 2 keeps slot 3's white background and left
                    // border and adds bold, a top border and alignment.
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.lbWidth = 2.0F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    // Slot 6 has a 2.0 left border. Slot 5 is the same plus the merge flag.
                    // Without a merged cell, slots 5 and 6 end up with the same attributes through
                    // two separate calls.
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);

                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    // Slot 7 is slot 8 plus the merge flag when merged; otherwise the two have the
                    // same attributes.
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 13:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
                    // There is no clear() here, so slots 0, 2, 5 and 7 inherit the white
                    // background and top border of slots 1 and 6, then add bold and a left border.
                    // All four share one index.
                    attr.setBold(true);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = ((attrs[7] = (attrs[2] = (attrs[0] = attrSource.getAttrIndex2(attr)))));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 14:
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 1.5F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 1;
                    attr.setDegree(90);
                    // When merged, this block replaces the horAlign of 1 set just above with 2.
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    // Only the left border width and a new top border change from slot 0. The
                    // 16-point size, bold, rotation and alignment carry over into slot 2.
                    attr.lbWidth = 0.25F;
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    // Slot 1 has only a white background; the left border is added next for slots
                    // 3 and 8.
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, Color.BLACK);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    // For hierLevel below 2, slot 10 also gets the 90-degree rotation and the
                    // 16-point size on top of the white-on-black style.
                    if (hierLevel < 2) {
                        attr.setDegree(90);
                        attr.hasSize = true;
                        attr.size = 16.0F;
                    }
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 15:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.accentFontColor;
                    attr.setBackground(book, ColorUtil.accentBackground);
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBackground(book, ColorUtil.accentBackground);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Slots 6 and 7 share the white background, and slot 7 adds the merge flag
                    // only when merged.
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.hasRightB = true;
                    attr.lbType = 0;
                    attr.rbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    // Slot 3 has left and right borders; adding the bottom border here gives slots
                    // 4 and 9.
                    attr.hasBottomB = true;
                    attr.bbType = 0;
                    attr.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 16:
                    attr.setBackground(book, Color.LIGHT_GRAY);
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    // From here on, case 16 builds every slot after 1 on attrCopy, and attr,
                    // holding only the light gray background, is not touched again.
                    DCellAttr attrCopy = (DCellAttr) attr.clone();
                    attrCopy.setBold(true);
                    attrCopy.hasLeftB = true;
                    attrCopy.lbType = 0;
                    attrCopy.lbWidth = 1.5F;
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attrCopy);
                    attrCopy.clear();
                    attrCopy.setBold(true);
                    attrCopy.hasLeftB = true;
                    attrCopy.lbType = 0;
                    attrCopy.lbWidth = 1.5F;
                    attrCopy.setBackground(book, Color.WHITE);
                    attrs[3] = attrSource.getAttrIndex2(attrCopy);
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[5] = (attrs[2] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.clear();
                    attrCopy.hasBottomB = true;
                    attrCopy.hasRightB = true;
                    attrCopy.hasLeftB = true;
                    attrCopy.bbType = 0;
                    attrCopy.rbType = 0;
                    attrCopy.lbType = 0;
                    attrCopy.rbWidth = 1.5F;
                    attrCopy.lbWidth = 1.5F;
                    attrCopy.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.clear();
                    attrCopy.setBackground(book, Color.WHITE);
                    // Slots 6 and 8 carry only the white background. Bold, and the merge flag when
                    // merged, are added next for slot 7.
                    attrs[6] = (attrs[8] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.setBold(true);
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[7] = attrSource.getAttrIndex2(attrCopy);
                    attrCopy.clear();
                    attrCopy.setBackground(book, Color.WHITE);
                    attrCopy.setBold(true);
                    attrCopy.hasFGround = true;
                    attrCopy.fontColor = Color.WHITE;
                    attrCopy.setBackground(book, Color.BLACK);
                    attrs[10] = attrSource.getAttrIndex2(attrCopy);
                    break;

                case 17:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    // The accent font colour reaches slot 0 only when hierLevel is above 1. The
                    // clear() before slot 2 means slot 2 never gets it.
                    if (hierLevel > 1) {
                        attr.hasFGround = true;
                        attr.fontColor = ColorUtil.accentFontColor;
                    }
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    // hasHorAlign is always set here. horAlign is 2 when merged and 1 otherwise,
                    // so the alignment of this slot depends on the merge flag.
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    // After this clear() slot 5 has no background and a left border of type 1.
                    attr.clear();
                    attr.hasLeftB = true;
                    attr.lbType = 1;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.setBackground(book, Color.WHITE);
                    // Slot 7 keeps slot 5's merge state but adds the white background and top
                    // border, and resets the left border type to 0.
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.hasTopB = true;
                    attr.tbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 18:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
                    attr.setBold(true);
                    // The 16-point size and the 1.5 left border reach slots 2 and 0 only when
                    // hierLevel is above 1.
                    if (hierLevel > 1) {
                        attr.hasSize = true;
                        attr.size = 16.0F;
                        attr.hasLeftB = true;
                        attr.lbType = 0;
                        attr.lbWidth = 1.5F;
                    }
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    // Slot 0 is slot 2 plus either a light gray background, when hierLevel is
                    // above 1, or a bottom border.
                    if (hierLevel > 1) {
                        attr.setBackground(book, Color.LIGHT_GRAY);
                    } else {
                        attr.hasBottomB = true;
                        attr.bbType = 0;
                        attr.bbWidth = 0.25F;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 1.5F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.rbWidth = 1.5F;
                    attr.lbWidth = 1.5F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = attrSource.getAttrIndex2(attr);
                    // Slots 4 and 9 differ only in side border widths: 1.5 for slot 4 and 0.25 for
                    // slot 9.
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[9] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 1.5F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    // Slot 7 is slot 5 with the left border narrowed to 0.25, keeping bold, the
                    // top border and any merge flag.
                    attr.lbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.setBold(true);
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 1.5F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 19:
                    attr.setBackground(book, Color.BLACK);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.darkHeaderFontColor;
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    // The three borders of slots 4 and 9 are 1.0 wide here, against 0.25 in the
                    // other cases.
                    attr.bbWidth = 1.0F;
                    attr.rbWidth = 1.0F;
                    attr.lbWidth = 1.0F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 1;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Slot 5 uses left border type 1, and slot 7 switches it back to 0. Both keep
                    // the white background, the top border and any merge flag.
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                // Any other detailLevel leaves every slot at -2 unless the cell is merged. In that
                // case slots 0, 2 and 5 share one index holding only the merge flag and alignment.
                default:
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                        attrs[5] = (attrs[2] = (attrs[0] = attrSource.getAttrIndex2(attr)));
                    }
                    break;
            }
        } else {
            // This branch sets no background or font. Slots 1 and 6 carry only a top border, and
            // the left border is added next for slots 0, 5 and 7.
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
            attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
            attr.hasLeftB = true;
            attr.lbType = 0;
            attr.lbWidth = 0.25F;
            attrs[7] = (attrs[5] = (attrs[0] = attrSource.getAttrIndex2(attr)));
            // Slot 2 matches slot 0 unless the cell is merged, in which case it also gets a bottom
            // border.
            if (!hasMergedCell) {
                attrs[2] = attrSource.getAttrIndex2(attr);
            } else {
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                attrs[2] = attrSource.getAttrIndex2(attr);
            }
            attr.clear();
            attr.hasLeftB = true;
            attr.lbType = 0;
            attr.lbWidth = 0.25F;
            attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
            attr.clear();
            attr.hasBottomB = true;
            attr.hasRightB = true;
            attr.hasLeftB = true;
            attr.bbType = 0;
            attr.rbType = 0;
            attr.lbType = 0;
            attr.bbWidth = 0.25F;
            attr.rbWidth = 0.25F;
            attr.lbWidth = 0.25F;
            attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
            attr.clear();
            attr.hasBottomB = true;
            attr.hasTopB = true;
            attr.bbType = 0;
            attr.tbType = 0;
            attr.bbWidth = 0.25F;
            attr.tbWidth = 0.25F;
            // A merged cell also gives slot 10 a left border.
            if (hasMergedCell) {
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                attr.lbWidth = 0.25F;
            }
            attrs[10] = attrSource.getAttrIndex2(attr);
            attr.clear();
            // Slot 11, with top, left and bottom borders, is set only in this branch.
            attr.hasBottomB = true;
            attr.hasLeftB = true;
            attr.hasTopB = true;
            attr.bbType = 0;
            attr.lbType = 0;
            attr.tbType = 0;
            attr.bbWidth = 0.25F;
            attr.lbWidth = 0.25F;
            attr.tbWidth = 0.25F;
            attrs[11] = attrSource.getAttrIndex2(attr);
        }
        return attrs;
    }

    /**
     * Adds the numeric columns of leaf rows into rowData, walking nested Vectors. A Vector whose
     * first element is an Object[] counts as a leaf, and only that first element is read. At depth
     * 0 only the child at index number is followed; at any other depth every child is walked.
     * Depth drops by one per level, so after the depth-0 step it is negative and every lower level
     * is walked in full. For example, depth 1 walks all children at depth 0, and each of those
     * follows only its child at number.
     */
    private void accumulateTotals(Vector vector, Object[] rowData, int depth, int number) {
        int m = vector.size();
        // An empty Vector adds nothing and leaves rowData unchanged.
        if (m == 0) {
            return;
        }
        if (vector.get(0) instanceof Object[]) {
            Object[] obj = (Object[])vector.get(0);
            int n = obj.length;
            // rowData must be at least as long as the leaf row, or indexing throws
            // ArrayIndexOutOfBoundsException. The walk runs from the last column to the first.
            while (--n >= 0) {
                if (obj[n] instanceof Number) {
                    // The first number seen in a column is stored as it is and keeps its type, for
                    // example an Integer 3. A later addition replaces it with a Double, so 3 plus
                    // 4 gives 7.0.
                    if (rowData[n] == null) {
                        rowData[n] = obj[n];
                    } else if (rowData[n] instanceof Number) {
                        rowData[n] = new Double(((Number) rowData[n]).doubleValue() +
                                ((Number) obj[n]).doubleValue());
                    }
                }
            }
            return;
        }
        if (depth == 0) {
            // At depth 0, vector.get throws if number lies outside 0 to m-1. Every non-leaf
            // element must be a Vector, or the cast throws ClassCastException.
            accumulateTotals((Vector)(vector.get(number)), rowData, depth - 1, number);
        } else {
            for (int i = 0; i < m; i++) {
                accumulateTotals((Vector)(vector.get(i)), rowData, depth - 1, number);
            }
        }
    }

    /**
     * Slots 0 to 16 of the format array. The styled layouts fill at most 0 to 15; the style -1
     * layout also fills slot 16.
     */
    private static final int STYLE_COUNT = 17;

    // Builds the cell formats of one pivot table style; style -1 is the plain bordered layout.
    private DCellAttr[] createCellStyles(SpreadsheetBook book, Worksheet sheet, int style, boolean multiRow, boolean merge, int row) {
        // One format per slot. A slot that a style never assigns stays null, and slot 16 is filled
        // only on the style -1 path, so readers of the array must allow null entries. The same
        // instance is often stored in several slots. Clone a slot before changing it, as the code
        // does, or the change shows up in every slot that shares the object.
        DCellAttr[] attr = new DCellAttr[STYLE_COUNT];
        // Created before the branch so that every style, including the fallback for unknown
        // numbers, starts from this object.
        DCellAttr attr0 = new DCellAttr();
        // In most styles, slots 6 to 8 are slots 9 to 11 plus a left border (and merged when merge
        // is set), and slots 12 to 14 are slots 9 to 11 plus a right border. Slots 3 to 5 mostly
        // share one body format. In styles 10 to 14 and 16, slot 15 also depends on row.
        if (style != -1) {
            switch (style) {
                case 10: {
                    attr0.setBold(true);
                    attr0.hasFGround = true;
                    Color color = Color.WHITE;
                    attr0.fontColor = color;
                    Color color1 = Color.BLACK;
                    attr0.setBackground(book, color1);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    attr0.lbWidth = 0.25F;
                    // A merged format is given horAlign 2 along with the merge. Keep the two
                    // together when adding a style.
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.setBackground(book, color);
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[2] = attr1;

                    // The clone copies attr1 after its merge settings are applied, so slot 1
                    // differs from slot 2 only by bold.
                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(true);
                    if (merge) {
                        attr2.setMerge(true);
                        attr2.hasHorAlign = true;
                        attr2.horAlign = 2;
                    }
                    attr[1] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    // Slots 3, 4 and 5 hold one shared instance.
                    attr[5] = attr3;
                    attr[4] = attr3;
                    attr[3] = attr3;

                    // Slot 15 is cloned so that its right border does not reach the shared 3 to 5
                    // format.
                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    if (row == 0) {
                        attr4.hasLeftB = true;
                        attr4.lbType = 0;
                        attr4.lbWidth = 0.25F;
                    }
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.hasFGround = true;
                    attr5.fontColor = color;
                    attr5.setBackground(book, color1);
                    // Slots 6, 9 and 12 share attr5. With merge, only slot 6 is replaced by a
                    // merged copy, so 9 and 12 stay unmerged.
                    attr[12] = attr5;
                    attr[9] = attr5;
                    attr[6] = attr5;
                    if (merge) {
                        DCellAttr attr6 = (DCellAttr) attr5.clone();
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr[6] = attr6;
                    }

                    // This is a new local; the attr6 above exists only inside the merge block.
                    DCellAttr attr6 = new DCellAttr();
                    attr6.setBold(true);
                    attr6.setBackground(book, color);
                    attr6.hasBottomB = true;
                    attr6.hasTopB = true;
                    attr6.bbType = 0;
                    attr6.tbType = 0;
                    attr6.bbWidth = 0.25F;
                    attr6.tbWidth = 0.25F;
                    attr[10] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr6.clone();
                    attr7.hasLeftB = true;
                    attr7.lbType = 0;
                    attr7.lbWidth = 0.25F;
                    if (merge) {
                        attr7.setMerge(true);
                        attr7.hasRightB = true;
                        attr7.rbType = 0;
                        attr7.rbWidth = 0.25F;
                        attr7.hasHorAlign = true;
                        attr7.horAlign = 2;
                    }
                    attr[7] = attr7;

                    // Cloned from slot 10 rather than attr7, so slot 13 gets neither slot 7's left
                    // border nor its merge.
                    DCellAttr attr8 = (DCellAttr) attr[10].clone();
                    attr8.hasRightB = true;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr[13] = attr8;

                    DCellAttr attr9 = new DCellAttr();
                    attr9.setBackground(book, color);
                    attr9.hasBottomB = true;
                    attr9.hasTopB = true;
                    attr9.bbType = 0;
                    attr9.tbType = 0;
                    attr9.bbWidth = 0.25F;
                    attr9.tbWidth = 0.25F;
                    attr[11] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr9.clone();
                    attr10.hasLeftB = true;
                    attr10.lbType = 0;
                    attr10.lbWidth = 0.25F;
                    if (merge) {
                        attr10.setMerge(true);
                        attr10.hasRightB = true;
                        attr10.rbType = 0;
                        attr10.rbWidth = 0.25F;
                        attr10.hasHorAlign = true;
                        attr10.horAlign = 2;
                    }
                    attr[8] = attr10;

                    // Unlike slot 13, slot 14 is cloned from slot 8. It therefore carries slot 8's
                    // left border and, when merge is set, its merge settings as well.
                    DCellAttr attr11 = (DCellAttr) attr[8].clone();
                    attr11.hasRightB = true;
                    attr11.rbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr[14] = attr11;
                    break;
                }
                case 11: {
                    attr0.setBold(true);
                    attr0.hasSize = true;
                    // Title slot: 14 pt bold in the accent color over light gray, with a 1.5
                    // bottom border against 0.25 on the other sides.
                    attr0.size = 14.0F;
                    attr0.hasFGround = true;
                    attr0.fontColor = ColorUtil.ACCENT_COLOR;
                    Color color = Color.LIGHT_GRAY;
                    attr0.setBackground(book, color);
                    attr0.hasTopB = true;
                    attr0.hasBottomB = true;
                    attr0.hasLeftB = true;
                    attr0.tbType = 0;
                    attr0.bbType = 0;
                    attr0.lbType = 0;
                    attr0.tbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    attr0.bbWidth = 1.5F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                        attr1.hasTopB = true;
                        attr1.tbType = 0;
                        attr1.tbWidth = 0.25F;
                    }
                    attr[2] = attr1;

                    // Cloned after attr1's merge block, so slot 1 carries the same merge settings
                    // as slot 2.
                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(true);
                    attr[1] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    Color color1 = Color.WHITE;
                    attr3.setBackground(book, color1);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;
                    attr[3] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    // For rows after the first, slot 15 loses the left border it copied from the
                    // body format. Row 0 keeps it and colors it with the sheet's gridline color,
                    // or light gray when the sheet reports none.
                    if (row > 0) {
                        attr4.hasLeftB = false;
                        attr4.lbType = -1;
                        attr4.lbWidth = 0.0F;
                    } else {
                        attr4.lbColor = sheet.getGridlineColor() == null ? color : sheet.getGridlineColor();
                    }
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    attr4.hasHorAlign = true;
                    attr4.horAlign = 3;
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.hasSize = true;
                    attr5.size = 14.0F;
                    attr5.hasFGround = true;
                    attr5.fontColor = color1;
                    attr5.setBackground(book, ColorUtil.ACCENT_COLOR);
                    attr5.hasBottomB = true;
                    attr5.bbType = 0;
                    attr5.bbWidth = 1.5F;
                    // Slots 9 and 12 start as one shared object.
                    attr[12] = attr5;
                    attr[9] = attr5;
                    if (merge) {
                        // Slots 9 and 12 share attr5 up to this point. With merge, attr5 is
                        // rebound to a merged copy that only slot 9 takes. Slot 6 is then cloned
                        // from that rebound attr5, so slot 6 is merged too, while slot 12 keeps
                        // the unmerged original.
                        attr5 = (DCellAttr) attr5.clone();
                        attr[9] = attr5;
                        attr[9].setMerge(true);
                        attr[9].hasHorAlign = true;
                        attr[9].horAlign = 2;
                    }

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    attr[6] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBold(true);
                    attr7.hasBottomB = true;
                    attr7.hasTopB = true;
                    attr7.bbType = 0;
                    attr7.tbType = 0;
                    attr7.bbWidth = 0.25F;
                    attr7.tbWidth = 0.25F;
                    attr7.setBackground(book, color);
                    attr[10] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr7.clone();
                    attr8.hasLeftB = true;
                    attr8.lbType = 0;
                    attr8.lbWidth = 0.25F;
                    if (merge) {
                        attr8.hasRightB = true;
                        attr8.rbType = 0;
                        attr8.rbWidth = 0.25F;
                        attr8.setMerge(true);
                        attr8.hasHorAlign = true;
                        attr8.horAlign = 2;
                    }
                    attr[7] = attr8;

                    // Cloned from slot 10, not attr8, so slot 13 has no left border or merge.
                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 0.25F;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setBackground(book, color1);
                    attr10.hasBottomB = true;
                    attr10.hasTopB = true;
                    attr10.bbType = 0;
                    attr10.tbType = 0;
                    attr10.bbWidth = 0.25F;
                    attr10.tbWidth = 0.25F;
                    attr[11] = attr10;

                    DCellAttr attr11 = (DCellAttr) attr10.clone();
                    attr11.hasLeftB = true;
                    attr11.lbType = 0;
                    attr11.lbWidth = 0.25F;
                    if (merge) {
                        attr11.hasRightB = true;
                        attr11.rbType = 0;
                        attr11.rbWidth = 0.25F;
                        attr11.setMerge(true);
                        attr11.hasHorAlign = true;
                        attr11.horAlign = 2;
                    }
                    attr[8] = attr11;

                    // Cloned from slot 11, not attr11, for the same reason.
                    DCellAttr attr12 = (DCellAttr) attr[11].clone();
                    attr12.hasRightB = true;
                    attr12.rbType = 0;
                    attr12.rbWidth = 0.25F;
                    attr[14] = attr12;
                    break;
                }
                case 12: {
                    attr0.setBold(true);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.hasLeftB = false;
                        attr1.lbType = -1;
                        attr1.lbWidth = 0.0F;
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                        attr[2] = attr1;
                    }
                    attr[2] = attr1;
                    // Slots 1 and 2 both hold attr1 here, so clearing the left border through slot
                    // 1 also clears it on slot 2 and on attr1. With merge they stay one merged
                    // object; without it, slot 2 is swapped below for its own copy with the same
                    // cleared border.
                    attr[1] = attr1;
                    attr[1].hasLeftB = false;
                    attr[1].lbType = -1;
                    attr[1].lbWidth = 0.0F;
                    if (!merge) {
                        DCellAttr attr2 = (DCellAttr) attr1.clone();
                        attr2.hasLeftB = false;
                        attr2.lbType = -1;
                        attr2.lbWidth = 0.0F;
                        attr[2] = attr2;
                    }

                    // A new local; the attr2 above exists only inside the preceding if block.
                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBackground(book, color);
                    attr[5] = attr2;
                    attr[4] = attr2;

                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[3] = attr3;

                    // Slot 15 starts from the borderless slot 4 format, not the left-bordered slot
                    // 3.
                    DCellAttr attr4 = (DCellAttr) attr[4].clone();
                    attr4.setItalic(true);
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    // Row 0 clears the bottom border, including its color, and adds a left border.
                    // Other rows keep only the right border and italic font.
                    if (row == 0) {
                        attr4.setBackground(book, color);
                        attr4.hasBottomB = false;
                        attr4.bbType = -1;
                        attr4.bbWidth = 0.0F;
                        attr4.bbColor = null;
                        attr4.hasLeftB = true;
                        attr4.lbType = 0;
                        attr4.rbWidth = 0.25F;
                        attr4.lbWidth = 0.25F;
                    }
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasBottomB = true;
                    attr5.bbType = 0;
                    attr5.bbWidth = 1.5F;
                    // Slots 7 to 12 start as one shared object with a 1.5 bottom border. Every
                    // later change in this style clones a slot first, so this base stays as set
                    // here.
                    attr[8] = attr5;
                    attr[12] = attr5;
                    attr[11] = attr5;
                    attr[10] = attr5;
                    attr[9] = attr5;
                    attr[7] = attr5;
                    // With merge, slots 7, 8 and 9 share one merged copy with a 1.5 right border;
                    // slots 10 to 12 keep the unmerged base.
                    if (merge) {
                        attr[7] = (DCellAttr) attr5.clone();
                        attr[7].hasRightB = true;
                        attr[7].rbType = 0;
                        attr[7].rbWidth = 1.5F;
                        attr[7].setMerge(true);
                        attr[7].hasHorAlign = true;
                        attr[7].horAlign = 2;
                        attr[9] = attr[8] = attr[7];
                    }

                    // Slot 6 is copied from slot 9 before slot 9 gets its top border, so slot 6
                    // has no top border. With merge, slot 6 also inherits the merge and the 1.5
                    // right border from slot 9.
                    DCellAttr attr6 = (DCellAttr) attr[9].clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    attr[6] = attr6;

                    // Slot 9 is cloned again so the 1.5 top border lands on slot 9 alone. Without
                    // the copy it would also reach 7, 8, 10, 11 and 12, or 7 and 8 when merging.
                    attr[9] = (DCellAttr) attr[9].clone();
                    attr[9].hasTopB = true;
                    attr[9].tbType = 0;
                    attr[9].tbWidth = 1.5F;

                    // Slot 12 still shares one object with slots 10 and 11, so it is copied before
                    // its right border is added.
                    attr[12] = (DCellAttr) attr[12].clone();
                    attr[12].hasRightB = true;
                    attr[12].rbType = 0;
                    attr[12].rbWidth = 0.25F;

                    // Slot 10 is still the shared base here, so slots 13 and 14 share one copy
                    // with a 2.0 right border and no merge.
                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 2.0F;
                    attr[14] = attr7;
                    attr[13] = attr7;
                    break;
                }
                case 13: {
                    attr0.setBold(true);
                    attr0.setBackground(book, ColorUtil.LIGHT_FILL);
                    attr0.hasRightB = true;
                    attr0.hasBottomB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.bbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.bbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.setBold(true);
                    attr1.hasTopB = true;
                    attr1.tbType = 0;
                    attr1.tbWidth = 0.25F;
                    if (merge) {
                        attr1.hasLeftB = false;
                        attr1.lbType = -1;
                        attr1.lbWidth = 0.0F;
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[1] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBackground(book, color);
                    if (merge) {
                        attr2.setMerge(true);
                        attr2.hasHorAlign = true;
                        attr2.horAlign = 2;
                    }
                    attr[2] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasLeftB = true;
                    attr4.lbType = 0;
                    attr4.lbWidth = 0.25F;
                    attr[3] = attr4;

                    // The bottom border (2.0) is heavier than the top (0.25).
                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setItalic(true);
                    attr5.setBackground(book, ColorUtil.LIGHT_FILL);
                    attr5.hasTopB = true;
                    attr5.hasBottomB = true;
                    attr5.tbType = 0;
                    attr5.bbType = 0;
                    attr5.bbWidth = 2.0F;
                    attr5.tbWidth = 0.25F;
                    attr[9] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 0.25F;
                    }
                    attr[6] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[9].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 0.25F;
                    attr[12] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBold(true);
                    attr8.setBackground(book, color);
                    attr8.hasTopB = true;
                    attr8.hasBottomB = true;
                    attr8.tbType = 0;
                    attr8.bbType = 0;
                    attr8.tbWidth = 0.25F;
                    attr8.bbWidth = 0.25F;
                    attr[10] = attr8;
                    // Slots 7 and 10 share attr8 until a merge gives slot 7 its own copy.
                    attr[7] = attr8;
                    if (merge) {
                        attr[7] = (DCellAttr) attr8.clone();
                        attr[7].setMerge(true);
                        attr[7].hasHorAlign = true;
                        attr[7].horAlign = 2;
                        attr[7].hasRightB = true;
                        attr[7].rbType = 0;
                        attr[7].rbWidth = 0.25F;
                    }

                    // attr8 is still the unmerged base, so slot 13 is never merged.
                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 0.25F;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setBackground(book, color);
                    attr10.hasBottomB = true;
                    attr10.bbType = 0;
                    attr10.bbWidth = 0.25F;
                    attr[8] = attr10;
                    // Slots 8 and 11 share attr10 until a merge gives slot 8 its own copy.
                    attr[11] = attr10;
                    if (merge) {
                        attr[8] = (DCellAttr) attr10.clone();
                        attr[8].setMerge(true);
                        attr[8].hasHorAlign = true;
                        attr[8].horAlign = 2;
                        attr[8].hasRightB = true;
                        attr[8].rbType = 0;
                        attr[8].rbWidth = 0.25F;
                    }

                    DCellAttr attr11 = (DCellAttr) attr10.clone();
                    attr11.hasRightB = true;
                    attr11.rbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr[14] = attr11;

                    DCellAttr attr12 = new DCellAttr();
                    attr12.setBackground(book, color);
                    attr12.hasRightB = true;
                    attr12.rbType = 0;
                    attr12.rbWidth = 0.25F;
                    // Only row 0 gets a left border, colored with the sheet's gridline color or
                    // light gray when there is none.
                    if (row == 0) {
                        attr12.hasLeftB = true;
                        attr12.lbType = 0;
                        attr12.lbWidth = 0.25F;
                        attr12.lbColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
                    }
                    attr[15] = attr12;
                    break;
                }
                case 14: {
                    attr0.setBold(true);
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    Color color = Color.WHITE;
                    // The white left border on slots 1 and 2 sits on the default background; no
                    // fill is set for them.
                    attr1.lbColor = color;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[2] = attr1;
                    // Slots 1 and 2 share one instance.
                    attr[1] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.hasTopB = true;
                    attr2.tbType = 0;
                    attr2.tbWidth = 0.25F;
                    attr2.tbColor = color;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBold(true);
                    attr4.setBackground(book, color);
                    attr4.hasTopB = true;
                    attr4.tbType = 0;
                    attr4.tbWidth = 0.25F;
                    attr[9] = attr4;

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasLeftB = true;
                    attr5.lbType = 0;
                    attr5.lbWidth = 0.25F;
                    if (merge) {
                        attr5.hasRightB = true;
                        attr5.rbType = 0;
                        // The merged copy uses the same 2.0 right border as slots 12 to 15 in this
                        // style.
                        attr5.rbWidth = 2.0F;
                        attr5.setMerge(true);
                        attr5.hasHorAlign = true;
                        attr5.horAlign = 2;
                    }
                    attr[6] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr[9].clone();
                    attr6.hasRightB = true;
                    attr6.rbType = 0;
                    attr6.rbWidth = 2.0F;
                    attr[12] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBackground(book, color);
                    attr7.hasTopB = true;
                    attr7.tbType = 0;
                    attr7.tbWidth = 0.25F;
                    attr[11] = attr7;
                    // Slots 10 and 11 share attr7; below, 7 and 8 share attr8, and 13 and 14 share
                    // attr9.
                    attr[10] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr7.clone();
                    attr8.hasLeftB = true;
                    attr8.lbType = 0;
                    attr8.lbWidth = 0.25F;
                    if (merge) {
                        attr8.hasRightB = true;
                        attr8.rbType = 0;
                        attr8.rbWidth = 2.0F;
                        attr8.setMerge(true);
                        attr8.hasHorAlign = true;
                        attr8.horAlign = 2;
                    }
                    attr[8] = attr8;
                    attr[7] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 2.0F;
                    attr[14] = attr9;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setItalic(true);
                    // Row 0 gets a white bottom border and no fill; other rows get a white fill
                    // instead. Both keep the 2.0 right border.
                    if (row == 0) {
                        attr10.hasBottomB = true;
                        attr10.bbType = 0;
                        attr10.bbWidth = 0.25F;
                        attr10.bbColor = color;
                    } else {
                        attr10.setBackground(book, color);
                    }
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 2.0F;
                    attr[15] = attr10;
                    break;
                }
                case 15: {
                    attr0.hasTopB = true;
                    attr0.hasLeftB = true;
                    attr0.tbType = 0;
                    attr0.lbType = 0;
                    attr0.tbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    // Slots 1 and 2 share attr0; slot 0 is a separate object.
                    attr[1] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    // Chained assignment: color is gray and also colors slot 3's left border
                    // below. Slots 4 and 5 keep the default border color.
                    Color color = attr1.lbColor = Color.GRAY;
                    attr[0] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    Color color1 = Color.WHITE;
                    attr2.setBackground(book, color1);
                    attr2.hasLeftB = true;
                    attr2.lbType = 0;
                    attr2.lbWidth = 0.25F;
                    attr2.lbColor = color;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color1);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBold(true);
                    attr4.setBackground(book, ColorUtil.HEADER_FILL);
                    attr[6] = attr4;
                    attr[9] = attr4;
                    if (merge) {
                        attr[6] = (DCellAttr) attr4.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                        attr[6].hasBottomB = true;
                        attr[6].rbType = 0;
                        attr[6].rbWidth = 0.25F;
                    }

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasRightB = true;
                    attr5.rbType = 0;
                    attr5.rbWidth = 0.25F;
                    attr[12] = attr5;

                    DCellAttr attr6 = new DCellAttr();
                    attr6.setBackground(book, color1);
                    attr6.hasTopB = true;
                    attr6.tbType = 0;
                    attr6.tbWidth = 0.25F;
                    attr[10] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr6.clone();
                    attr7.hasLeftB = true;
                    attr7.lbType = 0;
                    attr7.lbWidth = 0.25F;
                    if (merge) {
                        attr7.setMerge(true);
                        attr7.hasHorAlign = true;
                        attr7.horAlign = 2;
                        attr7.hasBottomB = true;
                        attr7.rbType = 0;
                        attr7.rbWidth = 0.25F;
                    }
                    attr[7] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr[10].clone();
                    attr8.hasRightB = true;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr[13] = attr8;

                    // Slot 11 is slot 10 plus a bottom border, and slots 8 and 14 below build on
                    // slot 11.
                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasBottomB = true;
                    attr9.bbType = 0;
                    attr9.bbWidth = 0.25F;
                    attr[11] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[11].clone();
                    attr10.hasLeftB = true;
                    attr10.lbType = 0;
                    attr10.lbWidth = 0.25F;
                    attr[8] = attr10;
                    if (merge) {
                        attr[8] = (DCellAttr) attr10.clone();
                        attr[8].hasHorAlign = true;
                        attr[8].horAlign = 2;
                        attr[8].hasRightB = true;
                        attr[8].rbType = 0;
                        attr[8].rbWidth = 0.25F;
                    }

                    DCellAttr attr11 = (DCellAttr) attr[11].clone();
                    attr11.hasRightB = true;
                    attr11.hasBottomB = true;
                    attr11.rbType = 0;
                    attr11.bbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr11.bbWidth = 0.25F;
                    attr[14] = attr11;

                    DCellAttr attr12 = new DCellAttr();
                    attr12.setBackground(book, color1);
                    attr12.hasLeftB = true;
                    attr12.hasRightB = true;
                    attr12.lbType = 0;
                    attr12.rbType = 0;
                    attr12.lbWidth = 0.25F;
                    attr12.rbWidth = 0.25F;
                    attr[15] = attr12;
                    break;
                }
                case 16: {
                    attr0.setBold(true);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    // Slot 0 and slot 3 use a 1.5 left border; the slots cloned from them drop
                    // back to 0.25.
                    attr0.lbWidth = 1.5F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    // Each slot is cloned from the previous one, so slots 1 and 2 inherit slot 0's
                    // merge settings. Slot 2 differs from slot 1 only by not being bold.
                    DCellAttr attr1 = (DCellAttr) attr0.clone();
                    attr1.lbWidth = 0.25F;
                    attr[1] = attr1;

                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(false);
                    attr[2] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr3.setBackground(book, color);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.lbWidth = 1.5F;
                    attr[3] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    Color color1 = Color.LIGHT_GRAY;
                    attr5.setBackground(book, color1);
                    attr[9] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 1.5F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 1.5F;
                    }
                    attr[6] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[9].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 1.5F;
                    attr[12] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBold(true);
                    attr8.setBackground(book, color);
                    attr8.hasBottomB = true;
                    attr8.hasTopB = true;
                    attr8.bbType = 0;
                    attr8.tbType = 0;
                    attr8.bbWidth = 0.25F;
                    attr8.tbWidth = 0.25F;
                    attr[10] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasLeftB = true;
                    attr9.lbType = 0;
                    attr9.lbWidth = 0.25F;
                    if (merge) {
                        attr9.setMerge(true);
                        attr9.hasHorAlign = true;
                        attr9.horAlign = 2;
                        attr9.hasRightB = true;
                        attr9.rbType = 0;
                        attr9.rbWidth = 1.5F;
                    }
                    attr[7] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[10].clone();
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 1.5F;
                    attr[13] = attr10;

                    DCellAttr attr11 = new DCellAttr();
                    attr11.setBackground(book, color);
                    attr11.hasBottomB = true;
                    attr11.hasTopB = true;
                    attr11.bbType = 0;
                    attr11.tbType = 0;
                    attr11.bbWidth = 0.25F;
                    attr11.tbWidth = 0.25F;
                    attr[11] = attr11;

                    DCellAttr attr12 = (DCellAttr) attr11.clone();
                    attr12.hasLeftB = true;
                    attr12.lbType = 0;
                    attr12.lbWidth = 0.25F;
                    if (merge) {
                        attr12.setMerge(true);
                        attr12.hasHorAlign = true;
                        attr12.horAlign = 2;
                        attr12.hasRightB = true;
                        attr12.rbType = 0;
                        attr12.rbWidth = 1.5F;
                    }
                    attr[8] = attr12;

                    DCellAttr attr13 = (DCellAttr) attr[11].clone();
                    attr13.hasRightB = true;
                    attr13.rbType = 0;
                    attr13.rbWidth = 1.5F;
                    attr[14] = attr13;

                    DCellAttr attr14 = new DCellAttr();
                    attr14.setBackground(book, color);
                    attr14.hasRightB = true;
                    attr14.rbType = 0;
                    attr14.rbWidth = 1.5F;
                    // Only row 0 gets a left border, colored with the sheet's gridline color or
                    // light gray when there is none.
                    if (row == 0) {
                        attr14.hasLeftB = true;
                        attr14.lbType = 0;
                        attr14.lbWidth = 0.25F;
                        attr14.lbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : color1;
                    }
                    attr[15] = attr14;
                    break;
                }
                case 17: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;
                    // Slots 0, 1 and 2 share one instance, and slots 3 to 5 share the next.
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    attr[5] = attr1;
                    attr[4] = attr1;
                    attr[3] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBold(true);
                    attr2.setBackground(book, Color.LIGHT_GRAY);
                    attr[6] = attr2;
                    // Slots 6 and 9 share attr2 until a merge gives slot 6 its own copy.
                    attr[9] = attr2;
                    if (merge) {
                        attr[6] = (DCellAttr) attr2.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                        attr[6].hasRightB = true;
                        attr[6].rbType = 0;
                        attr[6].rbWidth = 0.25F;
                    }

                    // Cloned from the unmerged attr2, so slot 12 is never merged.
                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasRightB = true;
                    attr3.rbType = 0;
                    attr3.rbWidth = 0.25F;
                    attr[12] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBackground(book, color);
                    attr4.hasBottomB = true;
                    attr4.hasTopB = true;
                    attr4.bbType = 0;
                    attr4.tbType = 0;
                    attr4.bbWidth = 0.25F;
                    attr4.tbWidth = 0.25F;
                    attr[11] = attr4;
                    attr[10] = attr4;

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasLeftB = true;
                    attr5.lbType = 0;
                    attr5.lbWidth = 0.25F;
                    if (merge) {
                        attr5 = (DCellAttr) attr5.clone();
                        attr5.setMerge(true);
                        attr5.hasHorAlign = true;
                        attr5.horAlign = 2;
                        attr5.hasRightB = true;
                        attr5.rbType = 0;
                        attr5.rbWidth = 0.25F;
                    }
                    attr[8] = attr5;
                    // Slots 7 and 8 share one instance, as do 10 and 11, and 13 and 14.
                    attr[7] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr[10].clone();
                    attr6.hasRightB = true;
                    attr6.rbType = 0;
                    attr6.rbWidth = 0.25F;
                    attr[14] = attr6;
                    attr[13] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBackground(book, color);
                    attr7.hasLeftB = true;
                    attr7.hasRightB = true;
                    attr7.lbType = 0;
                    attr7.rbType = 0;
                    attr7.lbWidth = 0.25F;
                    attr7.rbWidth = 0.25F;
                    attr[15] = attr7;
                    break;
                }
                case 18: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;

                    // Cloned after attr0's merge block, so bold slot 0 carries the same merge
                    // settings as slots 1 and 2.
                    DCellAttr attr1 = (DCellAttr) attr0.clone();
                    attr1.setBold(true);
                    attr[0] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr2.setBackground(book, color);
                    attr2.hasLeftB = true;
                    attr2.lbType = 0;
                    attr2.lbWidth = 0.25F;
                    attr[5] = attr2;
                    attr[4] = attr2;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBold(true);
                    attr3.hasFGround = true;
                    attr3.fontColor = color;
                    // Dark fill with a white bold font on slots 6, 9 and 12. The right-edge
                    // variants use a 1.5 right border against 0.25 elsewhere.
                    attr3.setBackground(book, ColorUtil.DARK_FILL);
                    attr[9] = attr3;
                    attr[6] = attr3;
                    if (merge) {
                        attr[6] = (DCellAttr) attr3.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                    }

                    // attr3 is still the unmerged original, so slot 12 is not merged.
                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 1.5F;
                    attr[12] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasTopB = true;
                    attr5.tbType = 0;
                    attr5.tbWidth = 0.25F;
                    attr[10] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 1.5F;
                    }
                    attr[7] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 1.5F;
                    attr[13] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBackground(book, color);
                    attr8.hasBottomB = true;
                    attr8.hasTopB = true;
                    attr8.bbType = 0;
                    attr8.tbType = 0;
                    attr8.bbWidth = 0.25F;
                    attr8.tbWidth = 0.25F;
                    attr[11] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasLeftB = true;
                    attr9.lbType = 0;
                    attr9.lbWidth = 0.25F;
                    if (merge) {
                        attr9.setMerge(true);
                        attr9.hasHorAlign = true;
                        attr9.horAlign = 2;
                        attr9.hasRightB = true;
                        attr9.rbType = 0;
                        attr9.rbWidth = 1.5F;
                    }
                    attr[8] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[11].clone();
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 1.5F;
                    attr[14] = attr10;

                    DCellAttr attr11 = new DCellAttr();
                    attr11.setBackground(book, color);
                    attr11.hasLeftB = true;
                    attr11.hasRightB = true;
                    attr11.lbType = 0;
                    attr11.rbType = 0;
                    attr11.rbWidth = 1.5F;
                    attr11.lbWidth = 0.25F;
                    attr[15] = attr11;
                    break;
                }
                case 19: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    attr[5] = attr1;
                    attr[4] = attr1;
                    attr[3] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBold(true);
                    attr2.setBackground(book, ColorUtil.BAND_FILL);
                    // Slot 9 is a separate object here, unlike slots 10 and 11, which share one.
                    attr[9] = attr2;

                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    if (merge) {
                        attr3.setMerge(true);
                        attr3.hasHorAlign = true;
                        attr3.horAlign = 2;
                        attr3.hasRightB = true;
                        attr3.rbType = 0;
                        attr3.rbWidth = 0.25F;
                    }
                    attr[6] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr[9].clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    attr[12] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasBottomB = true;
                    attr5.hasTopB = true;
                    attr5.bbType = 0;
                    attr5.tbType = 0;
                    attr5.bbWidth = 0.25F;
                    attr5.tbWidth = 0.25F;
                    attr[11] = attr5;
                    attr[10] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 0.25F;
                    }
                    attr[8] = attr6;
                    attr[7] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 0.25F;
                    attr[14] = attr7;
                    attr[13] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBackground(book, color);
                    attr8.hasLeftB = true;
                    attr8.hasRightB = true;
                    attr8.lbType = 0;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr8.lbWidth = 0.25F;
                    attr[15] = attr8;
                    break;
                }
                default:
                    // Style numbers not handled above get no formatting. Without merge every slot
                    // stays null. With merge, slots 0, 1, 2, 6, 7 and 8 share one object that
                    // carries only the merge and horAlign.
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                        attr[8] = attr0;
                        attr[7] = attr0;
                        attr[6] = attr0;
                        attr[2] = attr0;
                        attr[1] = attr0;
                        attr[0] = attr0;
                    }
                    break;
            }
        } else {
            // Plain bordered layout: borders only, with no fill, font or color.
            attr0.hasRightB = true;
            attr0.hasLeftB = true;
            attr0.rbType = 0;
            attr0.lbType = 0;
            attr0.rbWidth = 0.25F;
            attr0.lbWidth = 0.25F;
            if (merge) {
                attr0.setMerge(true);
                attr0.hasHorAlign = true;
                attr0.horAlign = 2;
            }
            // Slots 0, 1 and 2 share one instance, and slots 3 to 5 share the next.
            attr[2] = attr0;
            attr[1] = attr0;
            attr[0] = attr0;

            DCellAttr attr1 = new DCellAttr();
            attr1.hasLeftB = true;
            attr1.lbType = 0;
            attr1.lbWidth = 0.25F;
            attr[5] = attr1;
            attr[4] = attr1;
            attr[3] = attr1;

            DCellAttr attr2 = new DCellAttr();
            attr2.hasLeftB = true;
            attr2.hasRightB = true;
            attr2.lbType = 0;
            attr2.rbType = 0;
            attr2.lbWidth = 0.25F;
            attr2.rbWidth = 0.25F;
            attr[15] = attr2;

            DCellAttr attr3 = new DCellAttr();
            attr3.hasBottomB = true;
            attr3.hasTopB = true;
            attr3.bbType = 0;
            attr3.tbType = 0;
            attr3.bbWidth = 0.25F;
            attr3.tbWidth = 0.25F;
            attr[9] = attr3;

            DCellAttr attr4 = (DCellAttr) attr3.clone();
            attr4.hasLeftB = true;
            attr4.lbType = 0;
            attr4.lbWidth = 0.25F;
            if (merge) {
                attr4.setMerge(true);
                attr4.hasHorAlign = true;
                attr4.horAlign = 2;
                attr4.hasRightB = true;
                attr4.rbType = 0;
                attr4.rbWidth = 0.25F;
            }
            attr[6] = attr4;

            // Cloned from slot 9, not attr4, so slot 12 gets neither the left border nor the
            // merge.
            DCellAttr attr5 = (DCellAttr) attr[9].clone();
            attr5.hasRightB = true;
            attr5.rbType = 0;
            attr5.rbWidth = 0.25F;
            attr[12] = attr5;

            DCellAttr attr6 = new DCellAttr();
            attr6.hasBottomB = true;
            attr6.hasTopB = true;
            attr6.bbType = 0;
            attr6.tbType = 0;
            attr6.bbWidth = 0.25F;
            attr6.tbWidth = 0.25F;
            attr[10] = attr6;

            DCellAttr attr7 = (DCellAttr) attr6.clone();
            attr7.hasLeftB = true;
            attr7.lbType = 0;
            attr7.lbWidth = 0.25F;
            if (merge) {
                attr7.setMerge(true);
                attr7.hasHorAlign = true;
                attr7.horAlign = 2;
                attr7.hasRightB = true;
                attr7.rbType = 0;
                attr7.rbWidth = 0.25F;
            }
            attr[7] = attr7;

            DCellAttr attr8 = (DCellAttr) attr[10].clone();
            attr8.hasRightB = true;
            attr8.rbType = 0;
            attr8.rbWidth = 0.25F;
            attr[13] = attr8;

            DCellAttr attr9 = new DCellAttr();
            attr9.hasBottomB = true;
            attr9.hasTopB = true;
            attr9.bbType = 0;
            attr9.tbType = 0;
            attr9.bbWidth = 0.25F;
            attr9.tbWidth = 0.25F;
            attr[11] = attr9;

            DCellAttr attr10 = (DCellAttr) attr9.clone();
            attr10.hasLeftB = true;
            attr10.lbType = 0;
            attr10.lbWidth = 0.25F;
            if (merge) {
                attr10.setMerge(true);
                attr10.hasHorAlign = true;
                attr10.horAlign = 2;
                attr10.hasRightB = true;
                attr10.rbType = 0;
                attr10.rbWidth = 0.25F;
            }
            attr[8] = attr10;

            DCellAttr attr11 = (DCellAttr) attr[11].clone();
            attr11.hasRightB = true;
            attr11.rbType = 0;
            attr11.rbWidth = 0.25F;
            attr[14] = attr11;

            // Slot 16 starts as a copy of slot 14 and is cleared before its left and right borders
            // are set. The copy is made first, so slot 14 keeps its own object.
            attr11 = (DCellAttr) attr11.clone();
            attr11.clear();
            attr11.hasRightB = true;
            attr11.hasLeftB = true;
            attr11.rbType = 0;
            attr11.lbType = 0;
            attr11.rbWidth = 0.25F;
            attr11.lbWidth = 0.25F;
            attr[16] = attr11;
        }
        return attr;
    }

	
	private Object getValue(int[][] cellValues, int column, int group) {
		return getValue2(cellValues, column, group, -1);
	}

	
	
	/**
	 * 从数据模型中获取指定位置的值
	 * 
	 * @param funcId
	 *            指定的汇总方式，-1 表示使用默认的汇总方式
	 * @return
	 */
	private Object getValue2(int[][] cellValues, int column, int group, int funcId)
	{
		// The buffer is static and shared by every instance, so it is cleared here and its
		// contents only hold until the next call.
		buffer.removeAllElements();

		int index = ((LineItem) dataModel.getDataItems().get(currentIndex)).getIndex();

		// Resolution order: an explicit funcId, else activeLevel, else the item's default. An
		// explicit funcId survives only when no level is active or it equals the active one; any
		// other case becomes -2.
		if (funcId == -1) {
			funcId = activeLevel;
			if (funcId == -1)
				funcId = dataModel.getItemList().getType(currentIndex);
		} else{
			if(activeLevel != -1){
				if (activeLevel == funcId)
					funcId = activeLevel;
				else
					funcId = -2;				//避免加错类型
			}
		}
		// 如果选中的是某一字段，那么判断筛选关系，重新设置值。
		if (selectedIndex >= 0) {
			SheetFormula filter = dataModel2.getFilter(selectedIndex, false);
			if(filter == null){
				return null;
			}
			Object value = FormulaCalculator.evaluateValue(filter, sheet, rowOffset, colOffset, this);
			buffer.add(value);
			return SheetUtil.aggregate(funcId, buffer, 0, buffer.size());
		}
		return collectValues(cellValues, column, group, index, funcId, false,
				buffer);
	}

	public static void handleBook(SpreadsheetBook book) {
	}

	private Object collectValues(int[][] cellValues, int column, int group,
			int index, int func, boolean nullv, Vector v) {

		LineItem item = dataModel.getLineItem(index);

		if (item == null)
			return null;

		// Grouped rows are mapped to their base row before cellValues is indexed.
		if (dataModel2.isGrouped(index)) {
			index = dataModel2.toBaseRow(index);
		}
		// Hidden items take their value from the group filter; a null result becomes the long 0.
		if (item.isHidden()) {
			SheetFormula filter = dataModel2.getFilter(item.getGroupId(), true);
			if(filter == null){return null;}
			Object value = FormulaCalculator.evaluateValue(filter, sheet, rowOffset, colOffset, this);
			return value == null ? 0l : value;
		}

		// When nullv is false, a selected value takes the place of the whole aggregate.
		if (!nullv) {
			Object value = getSelectedValue();
			if (value != null)
				return value;
		}

		// column and group are both inclusive. Entries of -1 have no value, and null or empty
		// values are left out of the aggregate.
		for (int i = column; i <= group; i++) {
			int tempIndex = cellValues[index][i];
			if (tempIndex != -1) {
				Object value = dataModel2.getValue2(index, tempIndex);
				if (value != null && value != "")
					v.add(value);
			}
		}
		return SheetUtil.aggregate(func, v, 0, v.size());
	}

	/**
	 * 把指定区域的各列设为同一列宽，取各列自动列宽中的最大值
	 */
	private void setColumnWidths(Worksheet sheet, int row, int startColumn, int endRow, int endColumn, ECompoundEdit edit, int gapWidth) {
		int rowss = row;
		int gap = gapWidth; // 额外宽度

		int width = 0; // 列宽
		int column = 0; // 索引值
		// First pass finds one width for all columns: the header cell with the gap added, the body
		// rows below without it. The second pass applies that width to every column.
		while (column <= endColumn - startColumn) {
			if (sheet.getCellValue(rowss, startColumn + column) != null) {
				width = Math.max((AutoFitter.getColumnAutoWidth(sheet, rowss, rowss, startColumn + column) + gap), width);
			}
			if (rowss + 1 <= endRow) {
				width = Math.max(AutoFitter.getColumnAutoWidth(sheet, rowss + 1, endRow, startColumn + column), width);
			}
			column++;
		}

		column = 0;
		while (column <= endColumn - startColumn) {

			// With an edit each width change is added to it so undo can restore it.
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(startColumn + column, width, false));
			} else {
				sheet.setColumnWidth(startColumn + column, width, false, 1);
			}
			column++;
		}
	}

	/**
	 * 调整数据透视表区域的列宽
	 */
	private void adjustColumnWidths(Worksheet sheet, ECompoundEdit edit) {
		int firstRow = anchorRange.getStartRow();
		int firstColumn = anchorRange.getStartColumn();
		// The extra width is 16 times the zoom value, truncated to int.
		int gapWidth = (int) (sheet.getZoomPercent() * 16.0F);
		if (dataModel.getFieldList().size() > 0) {
			setColumnWidths(sheet, firstRow + headerRange.getStartRow(), firstColumn, firstRow + headerRange.getStartRow(), firstColumn
					+ headerRange.getEndColumn(), edit, gapWidth);

			if (dataModel.getFieldList().size() > 1) {
				int startRow = headerRange.getStartRow() + firstRow + 1;
				int tempRow = 0; // 列宽
				int column = 0;
				TreeNode[][] nodeList = pivotTable.getPivotCell();
				if (nodeList != null) {
					int nodeRow = nodeList.length - 1;
					// Walks levels from the deepest down to 1. Level nodeRow-1 lies in column
					// firstColumn+nodeRow-1, and only disabled nodes are measured. The column is
					// only widened, never narrowed.
					while (nodeRow > 0) {
						int startColumn = firstColumn + nodeRow - 1;
						int nodeColumn = nodeList[nodeRow - 1].length - 1;
						tempRow = 0;
						while (nodeColumn >= 0) {
							if (nodeList[nodeRow - 1][nodeColumn] != null && !nodeList[nodeRow - 1][nodeColumn].isEnabled()) {
								int column2 = startRow + nodeColumn;
								column = AutoFitter.getColumnAutoWidth(sheet, column2, column2, startColumn);
								tempRow = Math.max(tempRow, column);
							}
							nodeColumn--;
						}
						if (sheet.getColumnWidth(startColumn) < tempRow) {
							sheet.setColumnWidth(startColumn, tempRow, false);
						}
						nodeRow--;
					}
				}
			}
		}

		if (dataModel.getColumnFields().size() > 0 || dataModel.getItemList().getSize() > 0) {
			setColumnWidths(sheet, firstRow, firstColumn + dataRange.getStartColumn(), firstRow
					+ dataRange.getEndRow(), firstColumn + dataRange.getEndColumn(), edit, gapWidth);
		}

		// Each field cell is fitted on its own row: its own column without the gap, the next
		// column with the gap. Both are only widened.
		if (cellValues2 != null && cellValues2.length > 0) {
			int k = cellValues2.length;
			while (k-- > 0) {
				int row = cellValues2[k][1] + firstRow;
				int column = cellValues2[k][2] + firstColumn;
				int width2 = AutoFitter.getColumnAutoWidth(sheet, row, row, column);
				if (width2 > sheet.getColumnWidth(column)) {
					if (edit != null)
						edit.addEdit(sheet.setColumnWidth(column, width2, false));
					else
						sheet.setColumnWidth(column, width2, false, 1);
				}

				++column;
				width2 = AutoFitter.getColumnAutoWidth(sheet, row, row, column) + gapWidth;
				if (width2 > sheet.getColumnWidth(column)) {
					if (edit != null)
						edit.addEdit(sheet.setColumnWidth(column, width2, false));
					else
						sheet.setColumnWidth(column, width2, false, 1);
				}
			}
		}

		// 刷新标题区域
		int width = AutoFitter.getColumnAutoWidth(sheet, firstRow,
				dataRange.getEndRow() + firstRow, headerRange.getEndColumn()
						+ firstColumn);
		if (width > sheet.getColumnWidth(headerRange.getEndColumn()
				+ firstColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(headerRange.getEndColumn()
						+ firstColumn, width, false));
			} else {
				sheet.setColumnWidth(headerRange.getEndColumn() + firstColumn,
						width, false, 1);
			}
		}
		width = AutoFitter.getColumnAutoWidth(sheet, firstRow, firstRow,
				firstColumn);
		if (width > sheet.getColumnWidth(firstColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.setColumnWidth(firstColumn, width, false));
			} else {
				sheet
						.setColumnWidth(firstColumn, width, false,
								1);
			}
		}

		if (edit != null) {
			edit.addEdit(sheet
					.configRowHeight(firstRow, firstRow + dataRange.getEndRow()));
		} else {
			sheet.configRowHeight(firstRow, firstRow + dataRange.getEndRow(),
					1);
		}
	}

	/** 按字段顺序收集各项的显示字符串 */
	private String[][] getDataStrings() {
		Vector<FieldDescriptor> v1 = dataModel.getFieldList();
		Vector<FieldDescriptor> v2 = dataModel.getColumnFields();
		Vector<LineItem> v3 = dataModel.getLineItems();
		// Rows come in the order field descriptors, column fields, line items. Rows for
		// non-LineItem entries or unsorted items stay null.
		String[][] saArray = new String[v1.size() + v2.size() + v3.size()][];

		LineItem item;
		int index;
		LineCell[] cells;
		String strs[];
		int k = 0;
		for (int j = 0; j < v1.size(); j++, k++) {
			Object obj = v1.get(j);
			if (obj instanceof LineItem) {
				item = (LineItem) obj;
				cells = item.getData();
				index = item.getIndex();
				strs = new String[cells.length];
				for (int l = 0; l < strs.length; l++) {
					if (!cells[l].isDirty()) {
						strs[l] = (String) dataModel.getItemText(index,
								cells[l].getCellId());
					}
				}
				saArray[k] = strs;
			}
		}
		for (int j = 0; j < v2.size(); j++, k++) {
			Object obj = v2.get(j);
			if (obj instanceof LineItem) {
				item = (LineItem) obj;
				cells = item.getData();
				index = item.getIndex();
				strs = new String[cells.length];
				for (int l = 0; l < strs.length; l++)
					if (!cells[l].isDirty()) {
						strs[l] = (String) dataModel.getItemText(index,
								cells[l].getCellId());
					}
				saArray[k] = strs;
			}
		}
		for (int j = 0; j < v3.size(); j++, k++) {
			item = v3.get(j);
			// Only the string of the item's sort column is kept.
			int sort = item.getSortColumn();
			if (sort >= 0) {
				strs = new String[1];
				index = item.getIndex();
				strs[0] = (String) dataModel.getItemText(index, item
						.getData()[sort].getCellId());

				saArray[k] = strs;
			}
		}
		return saArray;
	}

	/**
	 * Checks whether any cell from row/column up to rowCount/columnCount
	 * (inclusive) holds a value. When the pivot table has listed cells, the
	 * cells found in {@code cells} are skipped.
	 * @param sheet  the sheet to check
	 * @param row  the first row
	 * @param column  the first column
	 * @param rowCount  the last row
	 * @param columnCount  the last column
	 * @param cells  the listed cells to skip
	 * @return
	 */
	private boolean hasCellValue(Worksheet sheet, int row, int column, int rowCount, int columnCount, int[][] cells) {
		for (int r = row; r <= rowCount; r++) {
			for (int c = column; c <= columnCount; c++) {
				// Without cellValues2 no cell is skipped.
				if (cellValues2 == null || !containsCell(r, c, cells)) {
					if (sheet.getCellValue(r, c) != null)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the cells the pivot table would cover at {@code range},
	 * other than the cells of this pivot table itself, already hold values.
	 */
	private boolean hasContent(Worksheet sheet, BasicRange range, BasicRange range2, int[][] cells) {
		if ( range != null && range2 != null ) {
			int rowStart = range.getStartRow();
			int colStart = range.getStartColumn();
			BasicRange range3 = new BasicRange(rowStart, colStart, range2.getEndRow() + rowStart, range2.getEndColumn() + colStart);
			Vector<BasicRange> list = null;
			BasicRange ll = null;
			// On the pivot's own sheet the current pivot area is taken out of the target, so the
			// table's own cells never count as content.
			if ( sheet == this.sheet && anchorRange != null && dataRange != null ) {
				int rowS = anchorRange.getStartRow(); // get anchor row index
				int colS = anchorRange.getStartColumn();// get anchor column index
				ll = new BasicRange( rowS, colS, dataRange.getEndRow() + rowS, dataRange.getEndColumn() + colS );
				list = subtractRange(range3, ll);
			} else {
				list = new Vector<BasicRange>();
				list.add(range3);
			}
			if ( list != null ) {
				int listLength = list.size();
				while ( listLength-- > 0  ) {
					BasicRange ran = list.get(listLength);
					if ( hasCellValue(sheet, ran.getStartRow() , ran.getStartColumn(), 
							ran.getEndRow(), ran.getEndColumn(), cellValues2) ) {
						return true;
					}
				}
			}

			// The field cells lie outside the body range, so each is checked on its own.
			if ( cells == null )
				return false;

			for (int i = 0; i < cells.length; i++) {
				int column = cells[i][2] + colStart;
				int row = cells[i][1] + rowStart;
				// excluded range of this pivot table self
				if ( range3.contains(row, column) || ll != null && ll.contains(row, column) ) {
					continue;
				}
				if ( sheet.getCellValue(row, column) == null ) { // no cell value 
					continue;
				}
				if ( cellValues2 == null ) {
					return true;
				}

				// 检查是否拆分时显示的内容
				if ( !containsCell(row, column, cellValues2) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 为每个字段计算其序号及相对的位置：[0] 字段序号，[1] 行，[2] 列。
	 */
	private int[][] buildPositionMap(Vector<LineItem> items, PivotDataModel model, BasicRange range)
	{
		if(items == null)
			return null;
		int length = items.size();
		if(length == 0)
			return null;
		int blocksize = model.getBlockSize();
		boolean byrow = model.isDownThenOver();
		int levelRow = -2;
		if(byrow)
		{
			// Fields sit above the range. By row they stack one per row, up to blocksize rows
			// (blocksize 0 means no limit), so levelRow = -1 - min(length, blocksize). For
			// example, 5 fields with blocksize 2 give -3. Otherwise there are ceil(length /
			// blocksize) rows, so 5 fields with blocksize 2 give -4. With blocksize 0 and not by
			// row, levelRow stays -2, one row of fields.
			levelRow = blocksize == 0 || length < blocksize ? -1 - length : -1 - blocksize;
		}
		else if(blocksize != 0)
		{
			int d = length / blocksize;
			if(length % blocksize > 0)
				d++;
			levelRow = -1 - d;
		}
		int startRow = range.getStartRow() + levelRow;
		// The range passed in is changed in place: if the field rows would start above row 0, the
		// range moves down by the shortfall. For example, start row 1 with levelRow -3 gives -2,
		// so the start row becomes 3.
		if(startRow < 0)
			range.setStartRow(range.getStartRow() - startRow);
		int[][] cells = new int[length][3];
		if(blocksize == 0)
		{
			// With no block size every field steps one row (by row) or three columns (otherwise),
			// starting at column 0.
			int columnp = 0;
			for(int i = 0; i < length;)
			{
				LineItem item = (LineItem)items.get(i);
				cells[i][0] = item.getIndex();
				cells[i][1] = levelRow;
				cells[i][2] = columnp;
				if(++i >= length)
					break;
				if(byrow)
					levelRow++;
				else
					columnp += 3;
			}
			return cells;
		}
		int t = 0;
		// j counts fields inside the current block. After blocksize fields, by-row layout returns
		// to levelRow three columns further right; otherwise it returns to column 0 one row lower.
		// For example, 5 fields with blocksize 2, by row, give (-3,0) (-2,0) (-3,3) (-2,3) (-3,6).
		for(int i = levelRow, j = 0, k = 0; t < length;)
		{
			LineItem item = (LineItem)items.get(t);
			cells[t][0] = item.getIndex();
			cells[t][1] = i;
			cells[t][2] = k;
			if(++j >= blocksize)
			{
				j = 0;
				if(byrow)
				{
					k += 3;
					i = levelRow;
				}
				else
				{
					k = 0;
					i++;
				}
			}
			else
			{
				if(byrow)
				{
					i++;
				}
				else{
					k += 3;
				}
				
			}
			if(++t >= length)
				break;
		}
		return cells;
	}

	/**
	 * 用 matchPrefix 匹配各数据项的名称，记录匹配到的序号，返回最后一次匹配的结果。
	 */
	private int matchSheetNames(String sourceStr, int newMax, IntList matchList)
	{
		PivotItemList items = dataModel.getItemList();
		int i, j;
		for(i = 0; i < items.getSize(); i++)
		{
			int len = matchPrefix(sourceStr, items.getItemName(i), newMax);
			if(len > 0)
			{
				if(matchList.get(i) != 0)
					matchList.add(i);
				newMax = len;
			}
		}

		for(j = 0; j < items.getSize(); j++)
		{
			int len = matchPrefix(sourceStr, items.getItem(j).getName(), newMax);
			if(len > 0)
			{
				if(matchList.get(j) != 0)
					matchList.add(j);
				newMax = len;
			}
		}
		return newMax;
	}

	/**
	 * 用 matchPrefix 匹配各字段的名称，记录匹配到的序号，返回最后一次匹配的结果。
	 */
	private int matchFields(String sourceStr, int newMax, IntList matchList)
	{
		LineItem[] items = dataModel.getLineItemArray();
		int i = 0;
		for(int length = items.length; i < length; i++)
		{
			int len = matchPrefix(sourceStr, items[i].getName(), newMax);
			if(len > 0)
			{
				matchList.add(i);
				newMax = len;
			}
		}
		return newMax;
	}

	/**
	 * 在 items 中查找唯一匹配的字符串并记录其两级下标；匹配多于一个时返回 -1。
	 */
	private int matchUniqueCell(String sourceStr, String[][] items, int newMax, IntList matchList1, IntList matchList2)
	{
		int result = newMax;
		boolean found = false;
		for(int i = 0; i < items.length; i++)
		{
			if(items[i] == null)
				continue;
			for(int j = 0; j < items[i].length; j++)
			{
				if(items[i][j] == null) // 字符串为 null 不考虑
					continue;
				int len = matchPrefix(sourceStr, items[i][j], newMax);
				if(len > 0)
				{
					// A second match returns -1, but the first match stays appended to both lists.
					if(found)
						return -1;
					matchList1.add(i);
					matchList2.add(j);
					result = len;
					found = true;
				}
			}

		}
		return result;
	}

	/**
	 * 检查数据透视表将占用的区域是否与工作表中的列表相交。
	 */
	private boolean hasFunctionValue(Worksheet sheet, BasicRange range, BasicRange range2, BasicRange range3)
	{
		if(sheet == null || range == null || range2 == null || range3 == null)
			return false;

		ListFunction function = (ListFunction)sheet.getBook().getFunction(10);
		boolean result = false;

		if(function != null)
		{
			// range2 and range3 hold offsets from range's top-left corner; the rows run from
			// range3's start row to range2's end row.
			result = function.findIntersecting(sheet, range.r0() + range3.r0(), range.c0(), range.r0() + range2.r1(), range.c0()
					+ range2.c1()) != null;
		}
		return result;
	}

	// ========================================================

	@Override
	public Vector<FieldDescriptor> getDrawObjects() {
		return dataModel.getFieldList();
	}

	/**
	 * 数据透视表更新工具 newModel 新的数据透视
	 */
	public boolean applyChanges(PivotDataModel newModel, Worksheet refSheet, BasicRange refRange, boolean isUndoPivot, boolean refreshOnlyFlag) {
		int oldRow;
		int oldCol;
		ECompoundEdit compoundEdit;
		BasicRange oldDataRange;
		BasicRange oldTotalRange;
		PivotDataModel oldModel;
		int[][] oldBlockMap;
		Worksheet ranging = null;
		Worksheet sheet;
		if(refSheet == null)
			ranging = this.sheet;
		else
			ranging = refSheet;

		if ( anchorRange == null ) {
			oldRow = 0;
		} else{
			oldRow = anchorRange.getStartRow();
		}
		if ( anchorRange == null ) {
			oldCol = 0;
		} else{
			oldCol = anchorRange.getStartColumn();
		}

		SpreadsheetBook xwb = ranging.getBook();

		// The book's reset flag is turned off for the whole update and restored in finally,
		// including on the early false return.
		boolean recovering = xwb.getResetFlag();
		xwb.resetFlag(false);
		try {
			oldDataRange = dataRange;
			oldTotalRange = totalRange;
			oldBlockMap = cellValues2;
			oldModel = dataModel;
			sheet = this.sheet;

			// During an undo replay no compound edit is made, so compoundEdit stays null and every
			// later edit-taking call gets null.
			if(isUndoPivot == false){
				compoundEdit = new ECompoundEdit();
				compoundEdit.addEdit(new PivotUndo(this, oldModel, sheet,
						oldRow, oldCol));
			}else{
				compoundEdit = null;
			}

			// 创建显示和底层数据
			if(buildLayout(newModel == null ? oldModel : newModel, ranging,
					refRange, newModel == null) == false){
				return false;
			}

			if(newModel != null)
			{
				if(newModel.isCompact() == false && oldModel.isCompact())
				{
					NameFunction.setPrintTitles(ranging.getBook(), ranging, new String[] { "", "" });
				}
			}
			// cellValues2[0][1] is the negative row offset of the first field, so recalculation
			// starts above the anchor. For example, an offset of -3 with anchor row 10 starts it
			// at row 7. buildPositionMap never returns an empty array, only null.
			int row1 = cellValues2 == null ? 0 : cellValues2[0][1];
			int col1 = cellValues2 == null ? 0 : cellValues2[0][2];
			
			// anchorRange must be set by buildLayout by now; it is used unguarded from here on.
			int row2 = anchorRange.getStartRow();
			int col2 = anchorRange.getStartColumn();

			if(refRange == null){
				refRange = anchorRange;
			}
			
			if(isUndoPivot == false){
				// 记录新建的数据透视表
				compoundEdit.addEdit(fillRange(ranging, refRange.getStartRow(),refRange.getStartColumn(), 
						dataRange, totalRange, cellValues2));
				// 记录合并的单元格
				compoundEdit.addEdit(new UndoEdit.MergeEdit(ranging));
				// 记录旧的数据透视表
				compoundEdit.addEdit(fillRange(sheet,oldRow,oldCol, 
						oldDataRange,oldTotalRange,oldBlockMap ));
			}else{
				// 创建显示
				fillRangeInternal(ranging, refRange.getStartRow(),refRange.getStartColumn(), 
						dataRange, totalRange,cellValues2, refreshOnlyFlag);
				// 记录旧的数据透视
				fillRangeInternal(sheet,oldRow,oldCol, 
						oldDataRange,oldTotalRange,oldBlockMap, refreshOnlyFlag);
			}

			// Moving to another book duplicates the grouped cache into that book; moving to
			// another sheet of the same book releases the old sheet. Both reset flags.
			if(ranging.getBook() != sheet.getBook()){ // 新建的位置与之前的位置不同
				newModel.setCache(dataModel2 = dataModel2.duplicate(sheet.getBook()));
				flags = 0;
			}else if(ranging != sheet){ // 同一个workbook，不同的sheet
				disposeDoors(sheet);
				flags = 0;
			}

			// The pivot function is fetched from the book only once, then kept.
			if ( pivotFunction == null )
				pivotFunction = (PivotFunction)ranging.getBook().getFunction(14);
			pivotFunction.addPivot(this);

			if(ViewSessionManager.createView() != null)
				ViewSessionManager.attachWithFlag(this, MainApp.getInstance().getActiveTable(), true);

			refreshPivot(ranging, indexMap);

			applyNumberFormat(ranging);

			// recalculate data pivot table range;
			if ( !refreshOnlyFlag ) {
				Recalculator.onRangeChanged(xwb, ranging, row1 + row2, col1
						+ col2, dataRange.getEndRow() + row2, dataRange
						.getEndColumn()
						+ col2);
			}

			if(dataModel.isAutoFit()){
				adjustColumnWidths(ranging, compoundEdit);
			}

			// 活动单元格位置
			if ( ranging == xwb.getSheet()
					&& !PivotTableUtils.containsCell(this, ranging.getActiveRow(), ranging.getActiveColumn()) ) {
				Vector<BasicRange> selVector = new Vector<BasicRange>();
				selVector.add(new BasicRange(row2, col2, row2, col2));
				ranging.setSelectVector(selVector, row2, col2, true);
			}

			if ( sheet == ranging && oldModel != newModel ) {
				if ( dataModel.getItemList() != null )
					oldModel.attachSheet(sheet);
				else
					oldModel.unbindSheet(sheet);
			}

			// 自动更新线程
			boolean autoRefresh = dataModel == null ? false : dataModel.isAutoRefresh();
			if(autoRefresh){
				int second = dataModel.getRefreshInterval();
				if(updateThread == null){
					(updateThread = new PivotAutoRefresher(this)).setIntervalMinutes(second);
					updateThread.start();
				}else{
					updateThread.setIntervalMinutes(second);
				}
			}else{
				if(updateThread != null){
					updateThread.cancel();
					updateThread.interrupt();
					updateThread = null;
				}
			}

			// The edit is recorded only for a user change, not while the book recovers or an undo
			// replays.
			if(!xwb.isRecovering() && isUndoPivot == false){
				StringBuffer buffer = new StringBuffer();
				buffer.append((char)refRange.getStartRow()).append((char)refRange.getStartColumn())
					.append((char)(flags >>> 16)).append((char)flags);
				Vector<Integer> v = new Vector<Integer>();
				v.add(ranging.getID());
				compoundEdit.end();
				UndoHelper.recordEdit(compoundEdit, xwb, "数据透视表");
			}
			
			SheetView sheetView = MainApp.getInstance().getActiveTable();
			if(sheetView != null)
				eventListener.rebuild(sheetView);
		}finally {
			xwb.resetFlag(recovering);
		}
		return true;
	}

	@Override
	public int getCount() {
		return flags;
	}

    /**
     * Computes all ranges and maps into locals first and assigns the fields only after every check
     * passes, so a refused build leaves the previous layout unchanged. force skips every check and
     * every prompt.
     */
    public boolean buildLayout(PivotDataModel dataModel, Worksheet sheet, BasicRange anchorRange, boolean force) {
        if (dataModel2 == null || sheet == null) {
            return false;
        }
        // This checks the layout currently applied, using this.sheet and the old position map, not
        // the new arguments.
        if (!force && isRangeLocked(this.sheet, this.anchorRange, dataRange, cellValues2)) {
            return false;
        }
        Vector<LineItem> rowList = dataModel.getRowFields();
        Vector<FieldDescriptor> colList = dataModel.getColumnFields();
        Vector<FieldDescriptor> fieldList = dataModel.getFieldList();
        Vector<LineItem> pageList = dataModel.getPageFields();

        if (!dataModel.isCompact()) {
            //清空增加的行绝对显示列表
            LineItem[] coll4 = dataModel.getLineItemArray();
            for (LineItem item : coll4) {
                if (item.getRules() != null && item.getRules().length == 2) {
                    item.removeRule(null);
                }
            }
        }
        GroupedDataCache groupCache = dataModel.getGroupCache();
        int[][] indexes = groupCache.getGroupIndexes();
        indexes = filterHiddenIndexes(dataModel, rowList, indexes);
        indexes = filterIndexes(dataModel, colList, indexes, false);
        indexes = filterIndexes(dataModel, fieldList, indexes, false);
        indexes = SheetUtil.filterRows(dataModel, null, indexes);
        // The second grid gets its own deep copy, so neither grid sees changes the other makes to
        // its index arrays.
        int[][] indexes2 = (int[][]) SheetUtils.deepCopy(indexes);

        final PivotCellGrid pivotTable = new PivotCellGrid(colList, pageList, dataModel,
                groupCache, indexes, true);
        final PivotCellGrid pivotTable2 = new PivotCellGrid(fieldList, pageList, dataModel,
                groupCache, indexes2, false);

        // Runs only after both grids are built, because it needs both of their index maps.
        propagateInvalid(indexes, pivotTable.getIndexMap(), pivotTable2.getIndexMap());

        BasicRange headerRange = new BasicRange();
        BasicRange bodyRange = new BasicRange();
        BasicRange dataRange = new BasicRange();
        BasicRange totalRange = new BasicRange();

        // A missing anchor becomes a copy of the current one, or the origin. The copy matters
        // because lines below move its start row, and this.anchorRange must stay untouched until
        // commit.
        if (anchorRange == null) {
            if (this.anchorRange == null) {
                anchorRange = new BasicRange(0, 0, 0, 0);
            } else {
                anchorRange = new BasicRange(this.anchorRange);
            }
        }
        if ((dataModel.isShowAsTable() && colList.size() > 0) || pageList.size() > 0) {
            int ssize = fieldList.size();
            // The header starts below the field rows, with one extra row when there are no column
            // fields. For example, 2 fields and no column fields give start row 3.
            int startIndex = colList.size() > 0 ? ssize : ssize + 1;
            if (!dataModel.outlineMode && fieldList.size() == 0 && pageList.size() <= 1) {
                startIndex = Math.max(1, startIndex);
            } else if (dataModel.outlineMode && ssize == 1 && fieldList.get(0) instanceof PivotItemList) {
                startIndex = colList.size() == 0 ? 1 : 0;
            }
            headerRange.setStartRow(startIndex);
            int y;
            if (colList.size() > 0) {
                y = pivotTable.getCellCursor();
                if ((colList.size() != 1 || colList.get(0) instanceof LineItem) && dataModel.hasRowHeader()) {
                    if (pivotTable.hasDataField()) {
                        y += pageList.size();
                    } else {
                        ++y;
                    }
                }
            } else if (pivotTable.hasDataField()) {
                y = pageList.size();
            } else {
                y = 0;
            }
            headerRange.setEndRow(startIndex + y);
            headerRange.setStartColumn(0);
            headerRange.setEndColumn(pivotTable.getLevelCount() > 0 ? pivotTable.getLevelCount() - 1 : 0);
        } else {
            headerRange.setStartColumn(0);
            headerRange.setEndColumn(pivotTable.getLevelCount() > 0 ? pivotTable.getLevelCount() - 1 : 0);

            headerRange.setStartRow(fieldList.size() > 1 ? 1 + fieldList.size() : 1);
            // Without page fields or a table layout, the header gets a fixed placeholder height
            // ending at row 13.
            headerRange.setEndRow(13);
        }

        int endColumn;
        if ((dataModel.isShowAsTable() && fieldList.size() > 0)
                || pageList.size() > 0) {
            bodyRange.setStartRow(0);
            int ssize = fieldList.size();
            bodyRange.setEndRow(!dataModel.outlineMode && fieldList.size() == 0
                    && pageList.size() <= 1 ? Math.max(ssize, colList.size()
                    > 0 ? 1 : 0) : dataModel.outlineMode && ssize == 1
                    && fieldList.get(0) instanceof PivotItemList ? 0 : ssize);
            int startColumn = pivotTable.getLevelCount() > 0 ? pivotTable.getLevelCount()
                    : 1;
            bodyRange.setStartColumn(startColumn);
            int z;
            if (fieldList.size() > 0) {
                z = pivotTable2.getCellCursor();
                if (!dataModel.isShowHeader() && fieldList.size() > 1 || !dataModel.isShowHeader()) {
                    if (fieldList.size() == 1 && pivotTable2.hasDataField() && dataModel.outlineMode) {
                        z += pageList.size();
                    }
                } else if (!pivotTable2.hasDataField()) {
                    ++z;
                } else if (fieldList.size() > 1 || z == 0) {
                    z += pageList.size();
                }
                if (z < fieldList.size()) {
                    z = fieldList.size();
                }
            } else if (pivotTable2.hasDataField()) {
                z = pageList.size();
            } else {
                z = 0;
            }
            // With z = 0 the body is one column wide. For example, startColumn 2 and z 3 give
            // columns 2..4.
            endColumn = startColumn + (z > 0 ? (z - 1) : z);
        } else {
            bodyRange.setStartRow(0);
            bodyRange.setEndRow(fieldList.size() > 0 ? fieldList.size() : 0);
            endColumn = pivotTable.getLevelCount() > 0 ? pivotTable.getLevelCount()
                    : 1;
            bodyRange.setStartColumn(endColumn);
            // The empty body gets six columns. With no header levels that is columns 1..6.
            endColumn += 5;
        }
        bodyRange.setEndColumn(endColumn);

        // The data range lies below the body rows and right of the header columns. A body ending
        // at row 1 puts data at row 2.
        dataRange.setStartRow(bodyRange.getEndRow() + 1);
        dataRange.setEndRow(headerRange.getEndRow());
        dataRange.setStartColumn(headerRange.getEndColumn() + 1);
        dataRange.setEndColumn(bodyRange.getEndColumn());

        totalRange.setStartColumn(0);
        // The page-field block ends at row -2, so row -1 between it and the anchor stays empty.
        totalRange.setEndRow(-2);

        int l = rowList.size();
        if (l != 0) {
            int beyondCount = dataModel.getPageSize();
            if (beyondCount == 0) {
                // A page size of 0 means all l fields go in a single run.
                beyondCount = l;
            }
            int columns;
            if (dataModel.isDownThenOver()) {
                if (l > beyondCount) {
                    int c = l / beyondCount;
                    if (l % beyondCount != 0) {
                        ++c;
                    }
                    // Down-then-over: c = ceil(l / pageSize) groups of columns. For example, l = 5
                    // and pageSize 2 give c = 3, columns 3*3-2 = 7, and start row -3 (rows
                    // -3..-2).
                    columns = 3 * c - 2;
                    totalRange.setStartRow(-(beyondCount + 1));
                } else {
                    columns = 1;
                    totalRange.setStartRow(-(l + 1));
                }
            } else {
                if (l > beyondCount) {
                    int c = l / beyondCount;
                    if (l % beyondCount != 0) {
                        ++c;
                    }
                    // Over-then-down: c is the number of rows. With l = 5 and pageSize 2, columns
                    // = 3*2-2 = 4 and start row -(3+1) = -4, so rows -4..-2.
                    columns = 3 * beyondCount - 2;
                    totalRange.setStartRow(-(c + 1));
                } else {
                    columns = 3 * l - 2;
                    totalRange.setStartRow(-1);
                }
            }

            //判断创建透视表时外层是否预留有位置，如果不够则移动一下区域
            if (totalRange.getStartRow() + anchorRange.getStartRow() < 0) {
                // Moves the anchor down so the page-field block stays at row 0 or below. A start
                // offset of -3 with anchor row 1 moves the anchor to row 3.
                anchorRange.setStartRow(-totalRange.getStartRow());
            }
            totalRange.setEndColumn(columns);
        } else {
            totalRange.setStartRow(-2);
            if (this.anchorRange == null) {
                // Only a table without an anchor yet gets the default offset. Row 2 leaves room
                // for the block ending at -2.
                anchorRange.setStartRow(2);
            }
        }
        if (totalRange.getEndColumn() < dataRange.getEndColumn()) {
            // The page-field block is made at least as wide as the data range.
            totalRange.setEndColumn(dataRange.getEndColumn());
        }
        int startRow = anchorRange.getStartRow();
        int startCol = anchorRange.getStartColumn();
        // Ranges are clipped against rows 0..65535 and columns 0..16383 at the anchor. A false
        // return from any of the four marks overflow.
        boolean overflow = !clipRange(headerRange, startRow, startCol, 65535, 16383);
        overflow |= !clipRange(bodyRange, startRow, startCol, 65535, 16383);
        overflow |= !clipRange(dataRange, startRow, startCol, 65535, 16383);
        overflow |= !clipRange(totalRange, startRow, startCol, 65535, 16383);
        if (!force && overflow) {
            int res = AwManager.showErrorKey("w50944");
            // A non-zero dialog answer cancels the build. Zero continues with the clipped ranges.
            if (res != 0) {
                return false;
            }
        }
        int[][] positionMap = buildPositionMap(rowList, dataModel, anchorRange);
        // The refusing checks run before the content prompt, so the user is asked about
        // overwriting only when nothing else blocks the build.
        if (!force && isRangeLocked(sheet, anchorRange, dataRange, positionMap)) {
            return false;
        }
        if (!force && hasFunctionValue(sheet, anchorRange, dataRange, totalRange)) {
            AwManager.showErrorKey("w11434");
            return false;
        }
        if (!force && hasConflictingPivot(sheet, anchorRange, dataRange, positionMap)) {
            AwManager.showErrorKey("w10942");
            return false;
        }
        if (!force && hasContent(sheet, anchorRange, dataRange, positionMap)) {
            int res = AwManager.showErrorKey("w20009");
            if (res != 0) {
                return false;
            }
        }

        this.sheet = sheet;
        this.indexMap = indexes;
        this.anchorRange = anchorRange;
        this.headerRange = headerRange;
        this.bodyRange = bodyRange;
        this.dataRange = dataRange;
        this.totalRange = totalRange;
        this.pivotTable = pivotTable;
        this.pivotTable2 = pivotTable2;
        this.dataModel = dataModel;
        this.dataModel2 = dataModel.getGroupCache();
        this.cellValues2 = positionMap;

        return true;
    }

    @Override
    public void refresh() {
        updateAll(false);
    }

    @Override
    public Object[] getFormulaValues(SheetFormula node) {
        // Evaluates the node once per record column of indexMap, with the window pinned to {m, m}.
        // indexMap must be non-null with at least one row. The window is restored afterwards.
        Object[] objs = null;
        final int[][] cache = indexMap;
        int[] oldSpan = span;
        final int oldSpan0 = oldSpan[0];
        final int oldSpan1 = oldSpan[1];
        final int cacheLen = cache[0].length;
        objs = new Object[cacheLen];
        for (int m = 0; m < cacheLen; m++) {
            oldSpan = span;
            oldSpan[0] = oldSpan[1] = m;
            objs[m] = FormulaCalculator.evaluateValue(node, sheet, 0, 0, this);
        }
        indexMap = cache;
        oldSpan = span;
        oldSpan[0] = oldSpan0;
        oldSpan[1] = oldSpan1;
        return objs;
    }

    public void updateAll(boolean dataUpdate) {
        refreshPivots(dataUpdate, false);
    }

    /**
     * 刷新使用同一数据缓存的全部数据透视表
     * @param nav 为false时记录撤销并刷新视图
     * @param cd nav为true时是否整体重新应用
     */
    public void refreshPivots(boolean nav, boolean cd) {

        // Without nav, a copy of the model is taken before the cache refresh. That copy becomes
        // the undo state of every affected table.
        PivotDataModel oldModel = null;
        ECompoundEdit udo = null;
        if (!nav) {
            udo = new ECompoundEdit();
            PivotDataModel model = dataModel;

            oldModel = model.duplicateForBook(sheet.getBook());
        }

        SpreadsheetBook workbook = sheet.getBook();
        GroupedDataCache cache = dataModel.getGroupCache();
        cache.getAddress();
        // If the refresh fails, nothing is redrawn and no undo is recorded.
        if (!cache.refreshData(workbook)) {
            return;
        }

        SheetView sheetView = MainApp.getInstance().getActiveTable();

        if (pivotFunction == null) {
            pivotFunction = (PivotFunction) sheet.getBook().getFunction(14);
        }

        SheetObjects[] objs = pivotFunction.getAll();
        int index = objs.length;
        while (--index >= 0) {
            final SheetObjects object = objs[index];
            final PivotCellLayout pivot = (PivotCellLayout) object;
            // Only tables sharing this cache, matched by doorsRow, are refreshed.
            if (pivot.getDataModel().getGroupCache().doorsRow != cache.doorsRow) {
                continue;
            }

            BasicRange r = dataModel.getPivotRange();
            if (r != null) {
                SheetUtil.applyNumberFormat(sheet, r.getStartRow(), r.getEndRow(),
                            r.getStartColumn(), r.getEndColumn(), dataModel);

            }
            if (nav) {
                if (cd) {
                    pivot.applyChanges(null, null, null, true, true);
                } else {
                    pivot.validate();
                }
            } else {
                udo.addEdit(new PivotUndo(object, oldModel));
                pivot.validate();
                pivot.eventListener.setSheet(sheetView);
            }
            // A table's auto refresher is resumed after that table is refreshed.
            PivotAutoRefresher update = pivot.updateThread;
            if (update != null) {
                update.resume();
            }
        }

        if (!nav) {
            udo.end();
            UndoHelper.recordEdit(udo, workbook, "数据透视表");
        }

        ViewSessionManager.ensureAvailable(dataModel);
    }

    @Override
    public Vector<FieldDescriptor> getObjects() {
        return dataModel.getFieldList();
    }

    @Override
    public BasicRange getSelection() {
        // The same bounds object is returned and updated on every call. Its start row comes from
        // the page-field block, so it lies above the anchor.
        if (bounds == null) {
            bounds = new BasicRange();
            bounds.setStartRow(anchorRange.getStartRow());
            bounds.setStartColumn(anchorRange.getStartColumn());
        }
        if (totalRange != null) {
            bounds.setStartRow(anchorRange.getStartRow() + totalRange.getStartRow());
        }
        if (dataRange != null) {
            bounds.setEndRow(anchorRange.getStartRow() + dataRange.getEndRow());
            bounds.setEndColumn(anchorRange.getStartColumn() + dataRange.getEndColumn());
        } else {
            if (headerRange != null) {
                bounds.setEndRow(anchorRange.getStartRow() + headerRange.getEndRow());
            }
            if (bodyRange != null) {
                bounds.setEndColumn(anchorRange.getStartColumn() + bodyRange.getEndColumn());
            }
        }
        return bounds;
    }

    public Object getCellObject(int row, int column, int flags) {
        // The first body row holds field headers. The column maps to a field in the field list, or
        // to a page field in outline mode when there are no fields and no data field, or when
        // there is one field with a data field.
        if (row == bodyRange.getStartRow()) {
            column -= bodyRange.getStartColumn();
            Vector fieldList = dataModel.getFieldList();
            int fieldCount = fieldList.size();
            if ((fieldCount == 0 && !pivotTable.hasDataField() || pivotTable2.hasDataField() && fieldCount == 1)
                    && dataModel.outlineMode) {
                fieldList = dataModel.getPageFields();
            }
            if (column >= fieldList.size()) {
                return null;
            }
            return fieldList.get(column);
        }
        // The minus one skips that header row.
        Object object = pivotTable2.getCell(row - bodyRange.getStartRow() - 1,
                column - bodyRange.getStartColumn(), flags);
        // 只要求树节点本身
        if ((flags & 8) != 0) {
            if (object instanceof TreeNode) {
                return (TreeNode) object;
            } else {
                return null;
            }
        } else if (object instanceof TreeNode) {
            TreeNode node = (TreeNode) object;
            // A tree node is resolved to the LineCell whose id equals its parent index, inside the
            // field at node.getSize(). A hidden or missing field gives null.
            LineItem field = dataModel.getLineItem(node.getSize());
            if (field != null && !field.isHidden()) {
                LineCell[] cells = field.getData();
                int id = node.getParentIndex();
                int i = cells.length;
                while (--i >= 0) {
                    if (cells[i].getCellId() == id) {
                        return cells[i];
                    }
                }
            }
            return null;
        }
        return object;
    }

    @Override
    public PivotCellGrid getRangeList() {
        return pivotTable2;
    }

    @Override
    public BasicRange getVisibleRange() {
        if (totalRange == null) {
            totalRange = new BasicRange();
            initDefaultRange(totalRange);
        }
        return totalRange;
    }

    public Vector<LineItem> getDataFields() {
        return dataModel.getPageFields();
    }

    @Override
    public SheetObjects copyForSheet(Worksheet newSheet) {
        PivotDataModel newDataModel = dataModel.cloneFor(sheet, newSheet);
        PivotCellLayout copy = new PivotCellLayout(newDataModel, newSheet);
        copy.anchorRange = (BasicRange) anchorRange.clone();
        if (cellValues2 != null) {
            // Array clone copies only the outer array. The row arrays stay shared with the source.
            copy.cellValues2 = (int[][]) cellValues2.clone();
        }
        if (indexMap != null) {
            copy.indexMap = (int[][]) indexMap.clone();
        }

        if (pivotTable != null) {
            copy.pivotTable = new PivotCellGrid(newDataModel.getColumnFields(),
                    newDataModel.getPageFields(), newDataModel, newDataModel
                    .getGroupCache(), copy.indexMap, true);
        }
        if (pivotTable2 != null) {
            copy.pivotTable2 = new PivotCellGrid(newDataModel.getFieldList(),
                    newDataModel.getPageFields(), newDataModel, newDataModel
                    .getGroupCache(), copy.indexMap, false);
        }
        if (headerRange != null) {
            copy.headerRange = (BasicRange) headerRange.clone();
        }
        if (bodyRange != null) {
            copy.bodyRange = (BasicRange) bodyRange.clone();
        }
        if (totalRange != null) {
            copy.totalRange = (BasicRange) totalRange.clone();
        }
        if (dataRange != null) {
            copy.dataRange = (BasicRange) dataRange.clone();
        }
        copy.eventListener = new PivotTableModel(copy);
        copy.sheet = newSheet;
        copy.dirty = dirty;
        copy.dataModel2 = newDataModel.getGroupCache();
        // A copy gets its own started refresher only when the source has one.
        if (updateThread != null) {
            copy.updateThread = new PivotAutoRefresher(copy);
            copy.updateThread.start();
        }
        return copy;
    }

    public int bindToSheet(Worksheet sheet) {
        // A stored row index is valid only for the sheet that holds it.
        if (sheet != this.sheet) {
            flags = 0;
        }
        // 已有存储行时就地更新，否则新建一行
        if (flags != 0 && sheet.getDoorsObject(flags, 0) instanceof Integer) {
            sheet.setDoorsObject(flags, 0, Integer.valueOf(flags), 1);
            sheet.setDoorsObject(flags, 1, headerRange, 1);
            sheet.setDoorsObject(flags, 2, bodyRange, 1);
            sheet.setDoorsObject(flags, 3, totalRange, 1);
            sheet.setDoorsObject(flags, 4, dataRange, 1);
            sheet.setDoorsObject(flags, 5, anchorRange, 1);
            sheet.setDoorsObject(flags, 6, dataModel.saveData(sheet, false));
        } else {
            // Moving to another book gives the cache a duplicate owned by that book before it is
            // saved.
            if (sheet.getBook() != this.sheet.getBook()) {
                dataModel2 = dataModel2.duplicate(sheet.getBook());
                dataModel.setCache(dataModel2);
            }
            flags = sheet.setDoorsRowObject(new Object[]{0, headerRange, bodyRange, totalRange,
                    dataRange, anchorRange, dataModel.saveData(sheet, true)});

            // The row index is known only after the row is created, so column 0 is written with 0
            // first and then with the real index.
            sheet.setDoorsObject(flags, 0, Integer.valueOf(flags), 1);

            // The table is registered with the cache only when its row is first created.
            dataModel2.addPivot(this);
        }
        return flags;
    }

    @Override
    public Object getValueAt(int row, int column, boolean ignoreHidden) {
        return getResolvedObject(row, column, ignoreHidden, false);
    }

    /**
     * The result packs the field index into the high 32 bits and the cell id into the low 32 bits.
     * Field 3, cell 7 gives 12884901895. -1 means nothing was found.
     */
    public long lookupField(int fieldIndex, String fieldName, String itemName) {

        int foundIndex = -1;
        String text = itemName;
        if (fieldName != null && fieldName.length() > 0) {
            LineItem[] items = dataModel.getLineItemArray();
            int n = items.length;
            while (--n >= 0) {
                if (fieldName.equals(items[n].getName())) {
                    foundIndex = items[n].getIndex();
                    break;
                }
            }
            if (foundIndex == -1) {
                // An unknown field name fails when an item name is given. Otherwise the name
                // itself is searched as an item label.
                if (itemName != null) {
                    return -1L;
                }
                text = fieldName;
            }
        }

        if (text != null && text.length() > 0) {
            boolean flag = true;
            // Surrounding single quotes are removed: 'East' becomes East.
            if (text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'') {
                text = text.substring(1, text.length() - 1);
            }
            if (foundIndex != -1) {
                fieldIndex = foundIndex;
            }
            LineItem field = dataModel.getLineItem(fieldIndex);
            if (field != null) {
                LineCell[] cells = field.getData();
                int k = cells.length;

                while (--k >= 0) {
                    if (text.equals(dataModel.getItemText(fieldIndex, cells[k].getCellId()))) {
                        // Cell ids must be non-negative, because the int is sign-extended before
                        // the OR.
                        return cells[k].getCellId() | (long) fieldIndex << 32;
                    }
                }
            }
            // 先查列字段，再查其余字段
            Vector<FieldDescriptor> siblings = dataModel.getColumnFields();
            int k = siblings.size();
            while (--k >= 0) {
                FieldDescriptor child = siblings.get(k);
                if (!(child instanceof LineItem)) {
                    continue;
                }
                LineItem field1 = (LineItem) child;
                if (field1.isHidden()) {
                    continue;
                }
                LineCell[] cells = field1.getData();
                int fieldId = field1.getIndex();
                int m = cells.length;
                while (--m >= 0) {
                    if (text.equals(dataModel.getItemText(fieldId, cells[m].getCellId()))) {
                        return (long) fieldId << 32 | cells[m].getCellId();
                    }
                }
                // After the last column field, the search switches once to the field list.
                if (k == 0 && flag) {
                    siblings = dataModel.getFieldList();
                    k = siblings.size();
                    flag = false;
                }
            }
        }

        if (foundIndex > -1) {
            // The field was found but no item matched, so the low 32 bits are all ones.
            return (long) foundIndex << 32 | 4294967295L;
        }
        return -1L;
    }

    void removePageBreaks() {
        Vector<FieldDescriptor> rowFields = dataModel.getColumnFields();
        int fieldIdx = rowFields.size();
        Worksheet dimension = sheet;

        boolean found = false;
        // Only the first page-break column field found, from the end of the list, matters.
        // Vertical breaks inside the data rows, in absolute rows, are dropped before the grid
        // reapplies its own breaks.
        while (--fieldIdx >= 0) {
            FieldDescriptor ld = rowFields.get(fieldIdx);
            if (!(ld instanceof LineItem) || !((LineItem) ld).isPageBreak()) {
                continue;
            }
            int sr = anchorRange.getStartRow() + dataRange.getStartRow();
            int er = anchorRange.getStartRow() + dataRange.getEndRow();
            Vector vBreaks = dimension.getVInsertBreak();
            if (vBreaks != null) {
                int tmp = vBreaks.size();
                while (--tmp >= 0) {
                    int brkIndex = ((Integer) vBreaks.get(tmp)).intValue();
                    if (brkIndex >= sr && brkIndex <= er) {
                        vBreaks.remove(tmp);
                    }
                }
                dimension.setVInsertBreak(vBreaks);
            }
            found = true;
            break;
        }
        pivotTable.applyPageBreaks(dimension, headerRange.getStartRow() + anchorRange.getStartRow(), dataRange.getEndRow() + anchorRange.getStartRow());
        if (found) {
            dimension.setVInsertBreak(dimension.getVInsertBreak());
            dimension.setPageBreak(true);
        } else {
            // Without a page-break field, all breaks are reset.
            PageBreakHelper pager = PageBreakHelper.createForActiveCell(dimension);
            pager.resetAllBreaks();
        }
    }

    public long nextCell(int fieldIndex, int localIndex, long seedWorkerID) {
        int oldSpan0 = span[0];
        int oldSpan1 = span[1];
        // A seed of -1 uses the current window. Otherwise start comes from the high 32 bits and
        // end from the low 32 bits: (5 << 32) | 9 gives 5..9.
        int start = -1L == seedWorkerID ? span[0] : (int) (seedWorkerID >>> 32);
        int end = -1L == seedWorkerID ? span[1] : (int) (seedWorkerID + 1L & -1L) - 1;
        // localIndex -1 returns the window packed without searching.
        if (localIndex == -1) {
            return (long) start << 32 | (long) end & 4294967295L;
        }
        int last = end >= 0 ? partitionIndexes(indexMap, fieldIndex, start, end, localIndex) + start - 1 : end;
        int search[] = binarySearchRange(indexMap, start, last, localIndex, fieldIndex);
        if (search == null) {
            // No match yields start = last + 1, an empty range.
            start = last + 1;
        } else {
            start = search[0];
            last = search[1];
        }
        span[0] = oldSpan0;
        span[1] = oldSpan1;
        return (long) start << 32 | (long) last & 4294967295L;
    }

    @Override
    public BasicRange getRange() {
        return dataRange;
    }

    public GroupedDataCache getPivotCache() {
        return dataModel2;
    }

    public void setPivotFunction(PivotFunction pivotFunction) {
        this.pivotFunction = pivotFunction;
    }

    @Override
    public int[][] getIndexes() {
        // Returns the position map built by buildPositionMap, not indexMap.
        return cellValues2;
    }

    public static Vector<Object> valueBuffer = new Vector<Object>();

    @Override
    public Object getValues(Vector<?> vector) {
        final int count = vector.size();
        // The arguments are the data name at index 0, then field-name/item pairs from index 2 on,
        // so the count must be even and at least 2. For example, four entries give a data name
        // plus one pair.
        if (count < 2 || (count & 0x1) != 0x0) {
            return FormulaCommonError.getError(13);
        }
        final String dataName = (String)vector.get(0);
        final PivotItemList items = this.dataModel.getItemList();
        final int itemCount = items.getSize();
        int dataIndex = itemCount;
        // look the data item up by display name first, from the last one backwards
        while (--dataIndex >= 0) {
            if (items.getDisplayName(dataIndex).equals(dataName)) {
                break;
            }
        }
        // If no display name matched, fall back to the item name, searching from the first item.
        if (dataIndex == -1) {
            for (int i = 0; i < itemCount; ++i) {
                if (items.getItem(i).getName().equals(dataName)) {
                    dataIndex = i;
                    break;
                }
            }
        }
        if (dataIndex == -1) {
            return FormulaCommonError.getError(13);
        }
        final IntList fieldIndexes = new IntList();
        final IntList cellIds = new IntList();
        final Vector fields = new Vector();
        final Vector<LineItem> pageFields = this.dataModel.getPageFields();
        fields.addAll(pageFields);
        fields.addAll(this.dataModel.getHeaderFields());
        fields.addAll(this.dataModel.getBodyFields());
        final int size = fields.size();
        // With no page, header or body fields, the whole data item's value is returned and the
        // pairs are never checked.
        if (size == 0) {
            return this.getPivotValue(dataIndex, (IntList)null, (IntList)null);
        }
        for (int j = 2; j < vector.size(); j += 2) {
            final Object nameValue = vector.get(j);
            if (nameValue == null) {
                return FormulaCommonError.getError(13);
            }
            final String fieldName = (String)nameValue;
            if (fieldName.length() == 0) {
                return FormulaCommonError.getError(13);
            }
            final Object value = vector.get(j + 1);
            if (value == null) {
                return FormulaCommonError.getError(13);
            }
            if (value.equals("")) {
                return FormulaCommonError.getError(13);
            }
            final String valueText = value.toString();
            int k = size;
            FieldDescriptor fieldDescriptor = null;
            // Search from the last field, so a body field wins over a header or page field that
            // has the same name.
            while (--k >= 0) {
                fieldDescriptor = (FieldDescriptor)fields.get(k);
                if (fieldDescriptor.getName().equals(fieldName)) {
                    break;
                }
                fieldDescriptor = null;
            }
            if (fieldDescriptor == null) {
                return FormulaCommonError.getError(13);
            }
            if (fieldDescriptor instanceof LineItem) {
                final LineItem lineItem = (LineItem)fieldDescriptor;
                final LineCell[] data = lineItem.getData();
                final int index = lineItem.getIndex();
                final int length = data.length;
                int found = 0;
                int cellIndex = length;
                while (--cellIndex >= 0) {
                    final Object itemValue = this.dataModel.getItemValue(index, data[cellIndex].getCellId(), false);
                    // An item matches on its value or on its text. Only the first match, scanning
                    // from the end, is used.
                    if (this.valuesEqual(value, itemValue) || valueText.equals(this.dataModel.getItemText(index, data[cellIndex].getCellId()))) {
                        found = 1;
                        if (data[cellIndex].isDirty()) {
                            return FormulaCommonError.getError(13);
                        }
                        // On a page field, only the item at the field's sort column is accepted.
                        if (pageFields.indexOf(fieldDescriptor) >= 0 && lineItem.getSortColumn() != cellIndex) {
                            return FormulaCommonError.getError(13);
                        }
                        cellIds.add(data[cellIndex].getCellId());
                        break;
                    }
                }
                if (found == 0) {
                    return FormulaCommonError.getError(13);
                }
                // fieldIndexes and cellIds grow together, so entry i of one pairs with entry i of
                // the other.
                fieldIndexes.add(index);
            }
            else {
                // For the data-field list, the value must name the same data item picked above. It
                // adds no index.
                final PivotItemList itemList = (PivotItemList)fieldDescriptor;
                if (!itemList.getDisplayName(dataIndex).equals(valueText) && !itemList.getItem(dataIndex).getName().equals(valueText)) {
                    return FormulaCommonError.getError(13);
                }
            }
        }
        return this.getPivotValue(dataIndex, fieldIndexes, cellIds);
    }

    public void updateModel(final PivotDataModel dataModel) {
        // The auto-refresh thread is adjusted only when the new model keeps the same cache. The
        // model is swapped either way.
        if (dataModel.getCache() == this.dataModel.getCache()) {
            final boolean newAutoRefresh = dataModel.isAutoRefresh();
            final boolean oldAutoRefresh = this.dataModel.isAutoRefresh();
            final int newInterval = dataModel.getRefreshInterval();
            final int oldInterval = this.dataModel.getRefreshInterval();
            if (newAutoRefresh) {
                if (!oldAutoRefresh || oldInterval != newInterval) {
                    if (this.updateThread == null) {
                        this.updateThread = new PivotAutoRefresher(this);
                    }
                    else {
                        // A new refresher gets no interval here. Only an existing one is given the
                        // new interval before it is restarted.
                        this.updateThread.setIntervalMinutes(newInterval);
                    }
                    this.updateThread.start();
                }
            }
            else if (oldAutoRefresh && this.updateThread != null) {
                this.updateThread.stop();
            }
        }
        this.dataModel = dataModel;
        this.dataModel2 = dataModel.getCache();
    }

    public Vector<LineItem> getDataFields2() {
        return this.dataModel.getPageFields();
    }

    @Override
    public void dispose() {
        // The flag is set under the lock before any early return, so it is set even when no sheet
        // or book is bound.
        synchronized (this) {
            this.dirty2 = true;
        }
        if (this.sheet == null) {
            return;
        }
        final SpreadsheetBook book = this.sheet.getBook();
        if (book == null) {
            return;
        }
        ViewSessionManager.refresh();
        this.dataModel.release(this.sheet);
        this.dataModel2.removePivot(this, book);
        // This must run before flags is cleared, because flags identifies the row object to
        // dispose.
        this.sheet.disposeDoorsRowObject(this.flags);
        this.flags = 0;
        this.cellValues2 = null;
        this.dataModel = null;
        this.pivotTable = null;
        this.headerRange = null;
        this.bodyRange = null;
        this.totalRange = null;
        this.anchorRange = null;
        this.dataRange = null;
        this.eventListener = null;
        this.sheet = null;
        this.indexMap = null;
        this.dataModel2 = null;
        this.updateThread = null;
    }

    @Override
    public void disposeDoors(final Worksheet worksheet) {
        // A zero flags value means the doors were already released, so repeated calls do nothing.
        if (this.flags == 0) {
            return;
        }
        this.dataModel.releaseDoors(worksheet);
        this.flags = 0;
    }

    @Override
    public Object getCell(final int row, final int column, final boolean display) {
        // Display mode 3 or value mode 7. Neither has bit 0x8, so tree nodes are resolved rather
        // than returned.
        return this.getCellObject(row, column, display ? 3 : 7);
    }

    public PivotFunction getPivotFunction() {
        return this.pivotFunction;
    }

    @Override
    public SheetObjects copyTo(Worksheet target) {
        return copyForSheet(target);
    }

    public PivotDataModel getDataModel() {
        return this.dataModel;
    }

    @Override
    public Worksheet getSheet() {
        return this.sheet;
    }

    @Override
    public BasicRange getBounds() {
        return this.bodyRange;
    }

    @Override
    public void bindSheet(final Worksheet worksheet, final int value) {
        final Object[] doorsRowObject = worksheet.getDoorsRowObject(this.flags);
        // Slot 6 of the row object must hold an Integer id. Otherwise nothing is bound.
        if (doorsRowObject != null && doorsRowObject.length >= 7 && doorsRowObject[6] instanceof Integer) {
            worksheet.setDoorsObject((int)doorsRowObject[6], 13, value);
        }
    }

    public Vector<BasicRange> getRanges2() {
        final Vector<BasicRange> vector = new Vector<BasicRange>();
        final int startRow = this.anchorRange.getStartRow();
        final int startColumn = this.anchorRange.getStartColumn();
        // The data range's ends are offsets from the anchor cell.
        vector.add(new BasicRange(startRow, startColumn, this.dataRange.getEndRow() + startRow, this.dataRange.getEndColumn() + startColumn));
        final int size;
        if ((size = this.dataModel.getPageFields().size()) > 0) {
            // one row per page field above the table, with a blank row in between
            vector.add(new BasicRange(startRow - size - 1, startColumn, startRow - 2, startColumn + 1));
        }
        return vector;
    }

    @Override
    public Object getByName(final String nameText) {
        if (this.dataModel.getDataFieldList().getSize() == 0) {
            return FormulaCommonError.getError(13);
        }
        // These four lists are reused between calls and are cleared first, so no matches from a
        // previous name remain.
        if (this.rowCacheA == null) {
            this.rowCacheA = new IntList();
        }
        else {
            this.rowCacheA.clear();
        }
        if (this.rowCacheB == null) {
            this.rowCacheB = new IntList();
        }
        else {
            this.rowCacheB.clear();
        }
        if (this.changeFlags == null) {
            this.changeFlags = new IntList();
        }
        else {
            this.changeFlags.clear();
        }
        if (this.colCacheB == null) {
            this.colCacheB = new IntList();
        }
        else {
            this.colCacheB.clear();
        }
        final String[][] dataStrings = this.getDataStrings();
        int next;
        for (int i = 0; i < nameText.length(); i = next) {
            next = this.matchSheetNames(nameText, i, this.rowCacheA);
            // More than one match in the first list is ambiguous and returns an error.
            if (this.rowCacheA.size() > 1) {
                return FormulaCommonError.getError(13);
            }
            // When the first matcher makes no progress, fields and a unique cell are tried. If
            // these also fail to advance, the name is an error.
            if (next <= i) {
                next = this.matchUniqueCell(nameText, dataStrings, this.matchFields(nameText, next, this.rowCacheB), this.changeFlags, this.colCacheB);
                if (next < 0 || next == i) {
                    return FormulaCommonError.getError(9);
                }
            }
        }
        if (this.rowCacheA.size() == 0 && this.changeFlags.size() == 0) {
            return FormulaCommonError.getError(13);
        }
        this.resolveIndexes(this.changeFlags, this.colCacheB);
        // With no entry in the first list, index 0 is used.
        return this.getPivotValue((this.rowCacheA.size() != 0) ? this.rowCacheA.get(0) : 0, this.changeFlags, this.colCacheB);
    }

    @Override
    public UndoEdit2 createUndo(int rowOffset, final int columnOffset, final boolean withUndo) {
        final PivotUndo pivotUndo = withUndo ? new PivotUndo(this, rowOffset, columnOffset) : null;
        if (this.dataModel.getPageFields().size() > 0) {
            // keep the total range from moving above the first row
            if (this.totalRange != null && this.totalRange.getStartRow() + this.anchorRange.getStartRow() + rowOffset < 0) {
                rowOffset = -(this.totalRange.getStartRow() + this.anchorRange.getStartRow());
            }
        }
        this.anchorRange.setStartColumn(this.anchorRange.getStartColumn() + columnOffset);
        this.anchorRange.setEndColumn(this.anchorRange.getEndColumn() + columnOffset);
        this.anchorRange.setStartRow(this.anchorRange.getStartRow() + rowOffset);
        this.anchorRange.setEndRow(this.anchorRange.getEndRow() + rowOffset);
        return pivotUndo;
    }

    @Override
    public PivotCellGrid getRanges() {
        return this.pivotTable;
    }

    public Object getValueAt(final int row, final int column, final int mode) {
        return this.resolveObject(row, column, mode, false);
    }

    public String quoteSheetName(String name) {
        // 32 is a space. Names that are invalid or contain a space get quoted.
        if (!SheetUtils.isValidName(name) || name.indexOf(32) > -1) {
            name = "'" + name + "'";
        } else {
            try {
                final double number = NumberUtil2.parseNumber(name);
                // A name that parses as a number, such as 123, is quoted. A parse failure means it
                // is not a number.
                if (!Double.isNaN(number)) {
                    name = "'" + name + "'";
                }
            }
            catch (Exception ex) {}
        }
        // 40 and 41 are parentheses. Example: A(1) becomes 'A(1)'. A name that is already quoted
        // is left alone.
        if (name.charAt(0) != '\'' && (name.indexOf(40) >= 0 || name.indexOf(41) >= 0)) {
            name = "'" + name + "'";
        }
        return name;
    }

    public Object resolveObject(final int row, final int column, final int mode, final boolean useLineItem) {
        Object o = null;
        // The header row maps columns to header fields. Columns past the last field give null.
        if (row == this.headerRange.getStartRow()) {
            if (column >= this.dataModel.getHeaderFields().size()) {
                o = null;
            }
            else {
                o = this.dataModel.getHeaderFields().get(column);
            }
        }
        else {
            // Body rows are counted from the row just below the header row.
            final Object lookupCell = this.pivotTable.lookupCell(row - this.headerRange.getStartRow() - 1, column, mode, useLineItem);
            // With bit 0x8 set, only a tree node is returned, unresolved. Anything else gives
            // null.
            if ((mode & 0x8) != 0x0) {
                if (lookupCell instanceof TreeNode) {
                    return lookupCell;
                }
                o = null;
            }
            else if (lookupCell instanceof TreeNode) {
                final int size = ((TreeNode)lookupCell).getSize();
                // A size of -1 stands for the data items list. Otherwise, the cell whose id equals
                // the parent index is returned, or null if none matches.
                if (size == -1) {
                    o = this.dataModel.getDataItems();
                }
                else {
                    final LineCell[] data = this.dataModel.getLineItem(size).getData();
                    final int parentIndex = ((TreeNode)lookupCell).getParentIndex();
                    int length = data.length;
                    while (--length >= 0) {
                        if (data[length].getCellId() == parentIndex) {
                            o = data[length];
                            break;
                        }
                    }
                }
            }
            else if (lookupCell != null) {
                o = lookupCell;
            }
        }
        return o;
    }

    /**
     * Returns true when nothing was cut, including for a null range. Example: end row 10, offset 5
     * and max 12 give end row 7.
     */
    public boolean clipRange(final BasicRange basicRange, final int rowOffset, final int columnOffset, final int maxRow, final int maxColumn) {
        if (basicRange == null) {
            return true;
        }
        boolean clipped = false;
        if (basicRange.getEndRow() + rowOffset > maxRow) {
            basicRange.setEndRow(maxRow - rowOffset);
            clipped = true;
        }
        // The start is pulled back to the end so the clipped range never inverts.
        if (basicRange.getStartRow() > basicRange.getEndRow()) {
            basicRange.setStartRow(basicRange.getEndRow());
        }
        if (basicRange.getEndColumn() + columnOffset > maxColumn) {
            basicRange.setEndColumn(maxColumn - columnOffset);
            clipped = true;
        }
        if (basicRange.getStartColumn() > basicRange.getEndColumn()) {
            basicRange.setStartColumn(basicRange.getEndColumn());
        }
        return !clipped;
    }

    public Object getResolvedObject(final int row, final int column, final boolean display, final boolean useLineItem) {
        return this.resolveObject(row, column, display ? 3 : 7, useLineItem);
    }

    @Override
    public BasicRange getCurrentRange() {
        // The anchor is kept as a single cell. It is created at 0,0 when missing.
        if (this.anchorRange == null) {
            this.anchorRange = new BasicRange(0, 0, 0, 0);
        }
        else {
            if (this.anchorRange.getStartRow() != this.anchorRange.getEndRow()) {
                this.anchorRange.setEndRow(this.anchorRange.getStartRow());
            }
            if (this.anchorRange.getStartColumn() != this.anchorRange.getEndColumn()) {
                this.anchorRange.setEndColumn(this.anchorRange.getStartColumn());
            }
        }
        return this.anchorRange;
    }

    public UndoEdit2 fillRange(final Worksheet worksheet, final int row, final int column, final BasicRange basicRange, final BasicRange basicRange2, final int[][] array) {
        return this.fillRangeInternal(worksheet, row, column, basicRange, basicRange2, array, false);
    }

    /**
     * When array is non-empty, range must not be null, because its end row and column bound the
     * recalculation. noRecalc skips both recalculations.
     */
    public UndoEdit2 fillRangeInternal(final Worksheet sheet, final int row, final int column, final BasicRange range, final BasicRange range2, final int[][] array, final boolean noRecalc) {
        final ECompoundEdit ecompoundEdit = new ECompoundEdit();
        final SpreadsheetBook book = sheet.getBook();
        ecompoundEdit.addEdit(MultiCalculationSupport.createUndoOfType(book, 4));
        if (range != null) {
            final int endRow = row + range.getEndRow();
            final int endColumn = column + range.getEndColumn();
            ecompoundEdit.addEdit(MergeOps.removeMergeDefault(sheet, row, column, endRow, endColumn, false));
            ecompoundEdit.addEdit(new UndoEdit.RangeContentEdit(sheet, row, column, endRow, endColumn));
            RangeOps.copyCellValues(book, sheet, row, column, endRow, endColumn);
            // Each cell's values are copied before the cells are reset, walking from bottom-right
            // to top-left.
            for (int r = endRow; r >= row; --r) {
                for (int c = endColumn; c >= column; --c) {
                    this.resetCell(sheet, r, c);
                }
            }
            ecompoundEdit.addEdit(sheet.clearRangeFormat(row, column, endRow, endColumn, 4));
        }
        if (array != null && array.length > 0) {
            ecompoundEdit.addEdit(new UndoEdit.RangeContentEdit(sheet, range2.getStartRow() + row, range2.getStartColumn() + column, range2.getEndRow() + row, range2.getEndColumn() + column));
            ecompoundEdit.end();
            for (int i = 0; i < array.length; ++i) {
                // Entries hold a row offset at [1] and a column offset at [2]. Each entry clears
                // that cell and the one to its right.
                final int cellColumn = array[i][2] + column;
                final int cellRow = array[i][1] + row;
                final int nextColumn = cellColumn + 1;
                RangeOps.copyCellValues(book, sheet, cellRow, cellColumn, cellRow, nextColumn);
                ecompoundEdit.addEdit(MergeOps.removeMergeDefault(sheet, cellRow, cellColumn, cellRow, nextColumn, false));
                this.resetCell(sheet, cellRow, cellColumn);
                this.resetCell(sheet, cellRow, nextColumn);
            }
            // Recalculation starts at the first entry's cell and runs to the end of range.
            final int startRow = array[0][1] + row;
            final int endRow = range.getEndRow() + row;
            final int startColumn = array[0][2] + column;
            final int endColumn = range.getEndColumn() + column;
            if (!noRecalc) {
                Recalculator.onRangeChanged(sheet.getBook(), sheet, startRow, startColumn, endRow, endColumn);
            }
        }
        if (range != null) {
            final int endRow2 = range.getEndRow();
            final int endColumn2 = range.getEndColumn();
            if (!noRecalc) {
                Recalculator.onRangeChanged(sheet.getBook(), sheet, row, column, row + endRow2, column + endColumn2);
            }
        }
        ecompoundEdit.end();
        return ecompoundEdit;
    }

    public Object getValueByKey(final long key) {
        // The field at currentIndex among all fields must be a LineItem.
        final int index = ((LineItem)this.dataModel.getLineItems().get(this.currentIndex)).getIndex();
        return this.computeValue(key, index);
    }

    public Object computeValue(final long key, final int fieldIndex) {
        // The buffer is static and shared by every layout, so it is emptied before each lookup to
        // keep entries from an earlier call out of this result.
        PivotCellLayout.valueBuffer.removeAllElements();
        // the key packs two ints: high word first, low word second
        final int high = (int)(key >>> 32);
        // The key packs two ints. The cast alone keeps the low 32 bits, so the mask leaves the
        // result unchanged. For example, key 0x0000000500000003 gives high 5 and low 3.
        final int low = (int)(key & 0xFFFFFFFFFFFFFFFFL);
        return this.collectValues(this.indexMap, high, low, fieldIndex, 0, true, PivotCellLayout.valueBuffer);
    }

    public PivotTableModel getRowCache() {
        return this.eventListener;
    }

    public PivotCellLayout copyForSheet2(final Worksheet sheet) {
        final PivotDataModel clone = this.dataModel.clone();
        final PivotCellLayout pivotCellLayout = new PivotCellLayout(clone, sheet, false);
        // The ranges are copied, so moving the copy does not shift the source.
        pivotCellLayout.pivotTable2 = this.getRangeList().copyWith(clone);
        pivotCellLayout.pivotTable = this.getRanges().copyWith(clone);
        pivotCellLayout.totalRange = new BasicRange(this.totalRange);
        pivotCellLayout.headerRange = new BasicRange(this.headerRange);
        pivotCellLayout.bodyRange = new BasicRange(this.bodyRange);
        pivotCellLayout.dataRange = new BasicRange(this.dataRange);
        if (this.cellValues2 != null) {
            // clone copies only the outer array. The rows stay shared with the source.
            pivotCellLayout.cellValues2 = this.cellValues2.clone();
        }
        pivotCellLayout.anchorRange = new BasicRange(this.anchorRange);
        final GroupedDataCache dataModel2 = pivotCellLayout.dataModel2;
        // The copy is registered with the cache held by the new layout.
        dataModel2.addPivot(pivotCellLayout);
        return pivotCellLayout;
    }

    public PivotCellLayout copyWithSettings(final Worksheet sheet, final GroupedDataCache cache) {
        final PivotDataModel clone = this.dataModel.clone();
        // The cache is set on the clone before the layout is built from it.
        clone.setCache(cache);
        final PivotCellLayout pivotCellLayout = new PivotCellLayout(clone, sheet, false);
        pivotCellLayout.pivotTable2 = this.getRangeList().copyWith(clone);
        pivotCellLayout.pivotTable = this.getRanges().copyWith(clone);
        pivotCellLayout.totalRange = new BasicRange(this.totalRange);
        pivotCellLayout.headerRange = new BasicRange(this.headerRange);
        pivotCellLayout.bodyRange = new BasicRange(this.bodyRange);
        pivotCellLayout.dataRange = new BasicRange(this.dataRange);
        pivotCellLayout.anchorRange = new BasicRange(this.anchorRange);
        if (this.cellValues2 != null) {
            pivotCellLayout.cellValues2 = this.cellValues2.clone();
        }
        final GroupedDataCache dataModel2 = pivotCellLayout.dataModel2;
        dataModel2.addPivot(pivotCellLayout);
        return pivotCellLayout;
    }

    public boolean validate() {
        return this.canEdit(null, null, null, true);
    }

    @Override
    public BasicRange getEditRange() {
        return this.headerRange;
    }

    public boolean validateModel(final PivotDataModel pivotDataModel, final Worksheet worksheet) {
        return this.validateRange(pivotDataModel, worksheet, null);
    }

    public boolean validateRange(final PivotDataModel pivotDataModel, final Worksheet worksheet, final BasicRange range) {
        return this.canEdit(pivotDataModel, worksheet, range, false);
    }
}
