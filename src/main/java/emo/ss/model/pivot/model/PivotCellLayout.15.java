package emo.ss.model.pivot.model;

import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.render.ViewSessionManager;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import java.util.Vector;

/**
 * A pivot table placed on a worksheet. It holds its ranges relative to an anchor cell, its model
 * and cache, and an optional auto-refresher. It answers value lookups either by field/item pairs
 * or by a parsed name.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects
{
    public static Vector<Object> valueBuffer = new Vector<Object>();
    private PivotCellGrid pivotTable;
    private PivotCellGrid pivotTable2;
    private BasicRange headerRange;
    private BasicRange bodyRange;
    private BasicRange totalRange;
    private BasicRange dataRange;
    private int[][] cellValues2;
    public int flags;
    private PivotDataModel dataModel;
    private Worksheet sheet;
    private PivotTableModel eventListener;
    private GroupedDataCache dataModel2;
    private int[][] indexMap;
    boolean dirty2 = false;
    private boolean dirty;
    private PivotAutoRefresher updateThread;
    private int currentIndex;
    int layoutState;
    PivotFunction pivotFunction;
    private BasicRange anchorRange;
    private IntList rowCacheA;
    private IntList rowCacheB;
    private IntList changeFlags;
    private IntList colCacheB;
    private int selectedIndex = -1;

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
        final PivotItemList items = this.dataModel.getDataItems();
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
        final Vector<LineItem> pageFields = this.dataModel.getPageFields();
        return pageFields;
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
    public Object getCellContent(final int row, final int column, final boolean display) {
        // Display mode 3 or value mode 7. Neither has bit 0x8, so tree nodes are resolved rather
        // than returned.
        return this.getCellObject(row, column, display ? 3 : 7);
    }

    public PivotFunction getPivotFunction() {
        return this.pivotFunction;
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
    public Object getByName(final String s) {
        if (this.dataModel.getDataItems().getSize() == 0) {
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
        for (int i = 0; i < s.length(); i = next) {
            next = this.matchSheetNames(s, i, this.rowCacheA);
            // More than one match in the first list is ambiguous and returns an error.
            if (this.rowCacheA.size() > 1) {
                return FormulaCommonError.getError(13);
            }
            // When the first matcher makes no progress, fields and a unique cell are tried. If
            // these also fail to advance, the name is an error.
            if (next <= i) {
                next = this.matchUniqueCell(s, dataStrings, this.matchFields(s, next, this.rowCacheB), this.changeFlags, this.colCacheB);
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

    public Object resolveObject(final int row, final int column, final int mode, final boolean b) {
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
            final Object lookupCell = this.pivotTable.lookupCell(row - this.headerRange.getStartRow() - 1, column, mode, b);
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
                    final LineCell[] data = this.dataModel.getFieldAt(size).getData();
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

    public Object getResolvedObject(final int row, final int column, final boolean display, final boolean b) {
        return this.resolveObject(row, column, display ? 3 : 7, b);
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
        ecompoundEdit.addEdit(MultiCalculationSupport.createUndoEditOfType(book, 4));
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
        final int index = ((LineItem)this.dataModel.getAllFields().get(this.currentIndex)).getIndex();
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
