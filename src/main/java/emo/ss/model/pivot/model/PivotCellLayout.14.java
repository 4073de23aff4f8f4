package emo.ss.model.pivot.model;

import app.calc.function.FormulaCalculator;
import app.util.ErrorDialog;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.FormulaValue;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Workbook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.render.SheetUtil;
import emo.ss.model.render.ViewSessionManager;
import java.util.Vector;

/**
 * Layout of one pivot table on a sheet. The header, body, data and total ranges are kept relative
 * to anchorRange. The total (page-field) range sits above the anchor, at negative rows.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {

    private BasicRange headerRange; // 数据区域的相对位置
    private BasicRange bodyRange;   // 数据区域的相对位置
    private BasicRange totalRange;  // 数据区域的相对位置
    private BasicRange dataRange;   // 数据区域的相对位置
    private BasicRange bounds;

    private int[][] indexMap;

    private int[][] cellValues2;

    private boolean dirty;

    /**
     * Current record window as {start, end}. getFormulaValues narrows it to one record per
     * evaluation, and nextCell reads it when no seed is given.
     */
    private int[] span = new int[2];

    private PivotAutoRefresher updateThread;

    private Worksheet sheet;
    private BasicRange anchorRange; //数据透视表地址
    private PivotDataModel dataModel; // 数据透视表模型
    private GroupedDataCache dataModel2;
    private int selectedIndex = -1;
    /**
     * Row index of this table's stored row in the sheet's doors object table. It is 0 until
     * bindToSheet creates the row.
     */
    public int flags;
    private PivotCellGrid pivotTable;
    private PivotCellGrid pivotTable2;
    PivotFunction pivotFunction;
    private PivotTableModel eventListener;

    //临时变量存储
    public static Vector<Object> buffer = new Vector<Object>();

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
            LineItem[] coll4 = dataModel.getItems();
            for (LineItem item : coll4) {
                if (item.getRules() != null && item.getRules().length == 2) {
                    item.removeRule(null);
                }
            }
        }
        GroupedDataCache groupCache = dataModel.getGroupCache();
        int[][] indexes = groupCache.getGroupIndexes();
        indexes = filterIndexesByFields(dataModel, rowList, indexes);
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
            int res = ErrorDialog.showErrorKey("w50944");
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
            ErrorDialog.showErrorKey("w11434");
            return false;
        }
        if (!force && hasConflictingPivot(sheet, anchorRange, dataRange, positionMap)) {
            ErrorDialog.showErrorKey("w10942");
            return false;
        }
        if (!force && hasContent(sheet, anchorRange, dataRange, positionMap)) {
            int res = ErrorDialog.showErrorKey("w20009");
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
    public void recalculate() {
        updateAll(false);
    }

    @Override
    public Object[] getFormulaValues(FormulaValue node) {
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

        Workbook workbook = sheet.getBook();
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
            LineItem field = dataModel.getLineItemAt(node.getSize());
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
                dataModel.setGroupCache(dataModel2);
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
        return getCellValue(row, column, ignoreHidden, false);
    }

    /**
     * The result packs the field index into the high 32 bits and the cell id into the low 32 bits.
     * Field 3, cell 7 gives 12884901895. -1 means nothing was found.
     */
    public long lookupField(int fieldIndex, String fieldName, String itemName) {

        int foundIndex = -1;
        String text = itemName;
        if (fieldName != null && fieldName.length() > 0) {
            LineItem[] items = dataModel.getItems();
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
            LineItem field = dataModel.getLineItemAt(fieldIndex);
            if (field != null) {
                LineCell[] cells = field.getData();
                int k = cells.length;

                while (--k >= 0) {
                    if (text.equals(dataModel.getCellLabel(fieldIndex, cells[k].getCellId()))) {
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
                    if (text.equals(dataModel.getCellLabel(fieldId, cells[m].getCellId()))) {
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
}
