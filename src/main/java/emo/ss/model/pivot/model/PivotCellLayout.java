package emo.ss.model.pivot.model;

import app.calc.function.FormulaCalculator;
import app.util.ErrorDialog;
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
    public static Vector<Object> sharedRowsB = new Vector<>();
    public int flags;
    PivotFunction pivotFunction;
    boolean dirty2 = false;
    int levelCount;
    private int[][] cellValues2;
    private IntList rowCacheA;
    private IntList rowCacheB;
    private IntList colCacheB;
    private IntList changeFlags;
    private Vector<Object> columnTotals;
    private int[][] indexMap;
    private Vector<Object> grandTotals;
    private Vector<Object> cellValues;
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
    private PivotLayoutInfo layoutInfo;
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
            pivotFunction.register(this);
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
        SheetObjects[] pivots = pivotFunction.getPivotObjects(sheet);
        if (pivots == null) return false;
        for (int i = pivots.length; i-- > 0; ) {
            SheetObjects pivot = pivots[i];
            if (pivot == null || pivot == this) continue;
            if (PivotTableUtils.overlapsAnyArea(pivot, startRow, startCol, endRow, endCol)) return true;
            if (initIndexes != null) {
                for (int j = initIndexes.length; j-- > 0; ) {
                    if (PivotTableUtils.overlapsAnyArea(pivot,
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
            ErrorDialog.showErrorKey("w10441");
            return true;
        }
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = startRow + target.getEndRow();
        int endCol = startCol + target.getEndColumn();
        // target is relative to range's start. For example, a range starting at row 5 and a target
        // ending at row 10 check rows 5 to 15.
        if (index != 0 && sheet.isProtected(startRow, startCol, endRow, endCol, false)) {
            ErrorDialog.showErrorKey("w10441");
            return true;
        }
        String bookId = sheet.getBook().getBookName();
        // A false result aborts with no dialog from this method.
        if (!MultiCalculationSupport.checkRangeAndRecord(bookId, sheet.getID(), startRow, startCol, endRow, endCol)) {
            return true;
        }
        boolean nonPivotDependencies = RangeOps.hasConflictingRef(sheet, startRow, startCol, endRow, endCol);
        // A nonzero dialog result cancels the edit; a zero result lets it go on despite the
        // conflicting references.
        if (nonPivotDependencies && ErrorDialog.showErrorKey("q50438") != 0) return true;
        if (extraRanges != null) {
            for (int i = extraRanges.length; i-- > 0; ) {
                // Each extraRanges entry holds a row offset at [1] and a column offset at [2]. It
                // names a two-column pair: checkCol and checkCol + 1.
                int checkRow = startRow + extraRanges[i][1];
                int checkCol = startCol + extraRanges[i][2];
                if (index != 0 && sheet.isProtected(checkRow, checkCol, checkRow, checkCol + 1, false)) {
                    ErrorDialog.showErrorKey("w10441");
                    return true;
                }
                if (!MultiCalculationSupport.checkRangeAndRecord(bookId, sheet.getID(), checkRow, checkCol, checkRow, checkCol + 1))
                    return true;
                // The conflicting-reference prompt is shown at most once. After one extra range
                // finds a conflict that the user accepts, later ranges are no longer checked.
                if (!nonPivotDependencies) {
                    nonPivotDependencies = RangeOps.hasConflictingRef(sheet, checkRow, checkCol, checkRow, checkCol + 1);
                    if (nonPivotDependencies && ErrorDialog.showErrorKey("q50438") != 0) return true;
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
                && ErrorDialog.showErrorKey("w50944") != 0) return;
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
        if (totalCount == 0 && !dataModel.isShowEmpty()) {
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
                    fillRowTree(pivotTable, pivotTable2, 0, 0, pivotTable.getCellCursor(),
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
        if (hasDataField) fillDataCells(pivotA, rowStart, rowEnd, colStart, 3);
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
        if (hasDataField) fillValueRow(pivot, 0, dataArr, subRows);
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

}
