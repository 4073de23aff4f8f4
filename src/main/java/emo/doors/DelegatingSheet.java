/*
 * Keeps the cells of a row window [start row, end row) in this sheet's own arrays and sends other
 * cell traffic to a main sheet. The typed setDoorsUnit overloads and getDoorsUnit use this sheet
 * only when localMode is on and the row is inside the window; with localMode on, writes outside
 * the window are dropped, and with it off every write goes to the main sheet. Row-level edits work
 * directly on the inherited dataCell, realColumnCount and realRowCount, and new rows are appended
 * at or after the end row. The window bounds, the kind and a data block are kept in row 1 cells
 * and cached in fields on first read. Internal writes call the BaseSheet methods so they skip the
 * window check.
 */
package emo.doors;

import office.formats.FormatTables;
import emo.commonkit.ColorUtil;
import emo.doors.info.SheetOptions;

/**
 * 辅助表：范围内的行保存在本表，其余操作委托给主表。
 */
public class DelegatingSheet extends BaseSheet {

    /**
     * Target of delegated reads and writes. The save-flag methods and getTemplatepath check it for
     * null, but getDoorsUnit and the setDoorsUnit overloads do not, so it must be set before any
     * call that delegates.
     */
    private DoorsSheet mainSheet;

    /**
     * True for app types 0, 4 and 23; recomputed whenever the app type is set.
     */
    private boolean localMode;

    /**
     * -1 means not read yet; getStartRow loads it from cell (1,2).
     */
    private int startRow = -1;

    /**
     * -1 means not read yet; getSheetKind loads it from cell (1,1).
     */
    private int sheetKind = -1;

    /**
     * Exclusive upper bound of the window, -1 until getEndRow loads it from cell (1,3).
     */
    private int endRow = -1;

    /**
     * Handed to the SheetDataBlock that getParentDoorsData creates; the block stores this same
     * array reference.
     */
    int[] columnIds = { 32, 33, 38, 46, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 };

    protected DelegatingSheet(DoorsWorkbook wb, DoorsSheet mainSheet, int id,
            int appType) {
        super(wb, appType, id);
        initialize(mainSheet);
    }

    protected DelegatingSheet(DoorsWorkbook wb, DoorsSheet mainSheet, int id,
            int appType, int sheetRowsCount, int sheetColumnsCount) {
        super(wb, appType, id, sheetRowsCount, sheetColumnsCount);
        initialize(mainSheet);
    }

    /**
     * Adopts the bound sheet's dataCell array itself and reads the window from row 1 with casts,
     * so cells (1,1) to (1,3) must already hold Integers; unlike the getters, no default is
     * applied here.
     */
    protected DelegatingSheet(DoorsSheet mainSheet, BoundDoorsSheet sheet) {
        super(sheet.getParent(), sheet.getAppType(), sheet.getID());
        this.mainSheet = mainSheet;
        dataCell = sheet.dataCell;
        type = 1;

        // Goes through BaseSheet because row 0 lies outside the window and the override would drop
        // or forward the write.
        super.setDoorsUnit(0, 7, 1);
        startRow = ((Integer) super._getCellObj(1, 2)).intValue();
        sheetKind = ((Integer) super._getCellObj(1, 1)).intValue();
        endRow = ((Integer) super._getCellObj(1, 3)).intValue();

        localMode = appType == 0 || appType == 4 || appType == 23;
    }

    private boolean isInRange(int row) {
        // Half-open test: with the defaults 201 and 251, row 250 is inside and row 251 is not.
        return row >= getStartRow() && row < getEndRow();
    }

    /**
     * A non-null array is stored by reference and the column count becomes its full length; the
     * row must already fit in dataCell. A null array clears the row only when it is below
     * getRowCount.
     */
    private int setRowValues(int row, Object[] values) {
        if (values == null) {
            if (row < getRowCount()) {
                dataCell[row] = null;
                realColumnCount[row] = 0;
            }
            return row;
        } else {
            dataCell[row] = values;
            int count = values.length;
            realColumnCount[row] = count;
        }
        return row;
    }

    private int addCellObject(int row, Object obj, int flag) {
        // Appends at the current column count; the flag is passed through to _setCellObj, 1 from
        // setCellObject and 2 from setCellObjectWithoutRS.
        int index = super.getColumnCount(row);
        super._setCellObj(row, index, obj, flag);
        return index;
    }

    private void initialize(DoorsSheet mainSheet) {
        this.mainSheet = mainSheet;
        type = 1;

        // localMode is still false at this point, so the overriding setDoorsUnitWithoutRS would
        // forward to the main sheet; the BaseSheet call keeps the value here.
        super.setDoorsUnitWithoutRS(0, 7, 1);

        localMode = appType == 0 || appType == 4 || appType == 23;

        if (appType == 0
                || appType == 1
                || appType == 2
                || appType == 3) {
            // The undo size stays 0 unless the main save format is at least 0x10; either value is
            // passed through ColorUtil.normalize before it is stored at (1,7).
            int maxUndo = 0;
            if (parent.getMainSave().getFormat() >= 0x10l) {
                maxUndo = SheetOptions.getUndoStackSize();
            }
            super.setDoorsUnitWithoutRS(1, 7, ColorUtil.normalize(maxUndo));
        }
        if (appType == 0
                || appType == 1) {
            // modifyCellObject writes through BaseSheet, so these cells are nulled whatever the
            // window.
            modifyCellObject(77, 1, null);
            modifyCellObject(78, 1, null);
        }
    }

    public void setMainSheet(DoorsSheet mainSheet) {
        this.mainSheet = mainSheet;
    }

    @Override
    public int _delRowObjectValues(int row, int index, int count) {
        int columnCount = super.getColumnCount(row);
        if (columnCount <= index || index < 0)
            return -1;
        if (index == 0 && count >= columnCount) {
            dataCell[row] = null;
            realColumnCount[row] = 0;
            // Only one trailing row is trimmed; empty rows above it stay counted.
            if (row + 1 == realRowCount)
                realRowCount = row;
            return -1;
        }

        int sourceIndex = index + count;
        if (columnCount > sourceIndex) {
            System.arraycopy(dataCell[row], sourceIndex, dataCell[row], index,
                    columnCount - (sourceIndex));
            index = index + columnCount - sourceIndex;
        }
        for (int i = index; i < columnCount; i++) {
            dataCell[row][i] = null;
        }
        realColumnCount[row] = index;

        return row;
    }

    @Override
    public Object[][] _getRangeObjectS(BasicRange range, int startColumn,
            int columnCount) {
        Object[][] values = new Object[columnCount][];
        for (int i = 0; i < columnCount; i++) {
            values[i] = getRowObject(range.getStartRow() + startColumn + i);
        }
        return values;
    }

    @Override
    public void _insertRowObjectValues(int row, int index, Object[] values) {
        int columnCount = super.getColumnCount(row);
        int countNew = 0;
        if (values != null)
            countNew = values.length;
        // An index at or past the end appends the values one by one through BaseSheet. Otherwise
        // an exact-size array is built: row [a,b,c], index 1, values [x,y] gives [a,x,y,b,c] with
        // count 5.
        if (!(index < columnCount && columnCount >= 0)) {
            for (int i = 0; i < countNew; i++) {
                super.setDoorsUnit(row, columnCount + i, values[i]);
            }
        } else {
            int sumLength = columnCount + countNew;
            Object[] array = new Object[sumLength];
            System.arraycopy(dataCell[row], 0, array, 0, index);
            for (int i = 0; i < countNew; i++) {
                array[index + i] = values[i];
            }
            System.arraycopy(dataCell[row], index, array, index + countNew,
                    columnCount - index);
            dataCell[row] = array;
            realColumnCount[row] = sumLength;
        }
    }

    @Override
    public int _setMultipleRowObjects(Object[][] value) {
        int rowCount = super.getRowCount();
        int capacity = rowCount;
        if (capacity <= getEndRow())
            capacity = getEndRow();

        int valLength = 0;
        if (value == null)
            valLength = 0;
        else
            valLength = value.length;
        Object[][] temp = dataCell;
        int tempLength = temp.length;
        int maxRow = capacity + valLength;
        if (tempLength <= maxRow) {
            dataCell = AttrUtil.resizeRows(dataCell, capacity
                    + valLength);
            // Set here only when the arrays grow; otherwise it is raised after the loop.
            realRowCount = maxRow;
            realColumnCount = AttrUtil.resizeCounts(realColumnCount, capacity
                    + valLength);
        }
        for (int i = 0; i < valLength; i++) {
            dataCell[capacity + i] = value[i];
            if (value[i] == null)
                realColumnCount[capacity + i] = 0;
            else
                realColumnCount[capacity + i] = value[i].length;
        }
        if (maxRow > realRowCount)
            realRowCount = maxRow;
        return capacity;
    }

    /**
     * An element of the rows that allotRange gives (past the local range) is kept here, where
     * getElement reads it.
     */
    @Override
    public void setElement(int r, int c, Object element) {
        super.setDoorsUnit(r, c, element);
    }

    @Override
    public void allotRange(BasicRange range, int rowCount, int columnCount) {
        int start = super.getRowCount();
        if (start <= getEndRow())
            start = getEndRow();
        for (int i = 0; i < rowCount; i++) {
            super.setDoorsUnit(start + i, 0, null);
        }
        range.setStartRow(start);
        range.setEndRow(start + rowCount - 1);
        range.setStartColumn(0);
        range.setEndColumn(columnCount);
    }

    public int getSheetKind() {
        // When cell (1,1) holds no Integer, 23 is written back so later reads agree with the
        // cache.
        if (sheetKind != -1)
            return sheetKind;

        Object obj = super._getCellObj(1, 1);
        if (obj instanceof Integer)
            sheetKind = ((Integer) obj).intValue();
        else {
            sheetKind = 23;
            super.setDoorsUnit(1, 1, 23);
        }
        return sheetKind;
    }

    @Override
    public void clearRangeObject(BasicRange range, int startRow, int rowCount) {
        int front = range.getRowCount() - startRow - rowCount;
        int start = range.getEndRow() - front + 1;
        for (int i = 0; i < rowCount; i++) {
            setRowValues(range.getStartRow() + startRow + i, null);
        }
        for (int i = 0; i < front; i++) {
            setRowValues(start + i - rowCount, getRowObject(start + i));
            // Copied after setRowValues because that sets the count to the array length, and a row
            // array can have spare slots beyond its real cell count.
            realColumnCount[start + i - rowCount] = realColumnCount[start + i];
            setRowValues(start + i, null);
        }
        range.setEndRow(range.getEndRow() - rowCount);
        if (realRowCount <= range.getEndRow() + rowCount + 1)
            realRowCount = range.getEndRow() + 1;
    }

    @Override
    public void delCellObject(int row, int index) {
        int columnCount = super.getColumnCount(row);
        if (!(columnCount > index && index >= 0)) {
            return;
        }

        if (columnCount == 1) {
            dataCell[row] = null;
            realColumnCount[row] = 0;
            if (row + 1 == realRowCount) {
                realRowCount = row;
            }
            return;
        }

        System.arraycopy(dataCell[row], index + 1, dataCell[row], index,
                columnCount - index - 1);
        dataCell[row][columnCount - 1] = null;

        realColumnCount[row] = columnCount - 1;
    }

    @Override
    public void delCellValueForWP(int row, int index, int cellPos) {
        // cellPos is used as the number of cells to remove.
        _delRowObjectValues(row, index, cellPos);
    }

    @Override
    public int delRowObjectOneValue(int row, int index) {
        int columnCount = super.getColumnCount(row);
        if (columnCount <= index || index < 0)
            return -1;
        if (columnCount == 1) {
            dataCell[row] = null;
            realColumnCount[row] = 0;
            if (row + 1 == realRowCount)
                realRowCount = row;
        } else {
            System.arraycopy(dataCell[row], index + 1, dataCell[row], index,
                    columnCount - index - 1);
            dataCell[row][columnCount - 1] = null;
            realColumnCount[row] = columnCount - 1;
        }
        return row;
    }

    @Override
    public void dispose() {
        super.dispose();
        mainSheet = null;
    }

    @Override
    public void disposeDoorsRow(int rowIndex) {
        // Only rows inside the window are disposed here; disposeRowObject disposes any row.
        if (isInRange(rowIndex))
            super.disposeDoorsRow(rowIndex);
    }

    @Override
    public void disposeRowObject(int rowIndex) {
        super.disposeDoorsRow(rowIndex);
    }

    @Override
    public int getAppType() {
        DoorsSheet s = getMainSheet();
        if (s == null || s == this)
            return super.getAppType();
        else {
            int id = s.getID();
            int[] r = FormatTables.rangeTable[26];
            if (id >= r[0] && id <= r[1])
                return s.getAppType();
            else
                return super.getAppType();
        }
    }

    @Override
    public DoorsSheet getAuxSheet() {
        return this;
    }

    @Override
    public Object getCellForWP(int row, int cellPos) {
        return getRowObjectOneValue(row, cellPos);
    }

    @Override
    public Object getCellObject(int row, int index) {
        return super._getCellObj(row, index);
    }

    @Override
    public Object getDoorsUnit(int row, int index) {
        if (localMode && isInRange(row))
            return super._getCellObj(row, index);
        else
            return mainSheet.getDoorsUnit(row, index);
    }

    @Override
    public DoorsSheet getMainSheet() {
        return mainSheet;
    }

    @Override
    public SheetDataBlock getParentDoorsData() {
        Object obj = super._getCellObj(1, 4);
        if (obj instanceof SheetDataBlock)
            return (SheetDataBlock) obj;

        SheetDataBlock sb = new SheetDataBlock();
        sb.setColumnIds(columnIds);
        super.setDoorsUnit(1, 4, sb);
        return sb;
    }

    @Override
    public Object[] getRowObject(int row) {
        int length = super.getColumnCount(row);
        if (length == 0) {
            return null;
        }
        return dataCell[row];
    }

    @Override
    public Object getRowObjectOneValue(int row, int column) {
        return super._getCellObj(row, column);
    }

    @Override
    public String getTemplatepath() {
        return mainSheet != null ? mainSheet.getTemplatepath() : null;
    }

    public int getStartRow() {
        // A missing or non-Integer cell (1,2) gives 201, which is also written back.
        if (startRow != -1)
            return startRow;
        Object obj = super._getCellObj(1, 2);
        if (obj instanceof Integer)
            startRow = ((Integer) obj).intValue();
        else {
            startRow = 201;
            super.setDoorsUnit(1, 2, 201);
        }
        return startRow;
    }

    public int getEndRow() {
        // A missing or non-Integer cell (1,3) gives 251, which is also written back.
        if (endRow != -1)
            return endRow;
        Object obj = super._getCellObj(1, 3);
        if (obj instanceof Integer)
            endRow = ((Integer) obj).intValue();
        else {
            endRow = 251;
            super.setDoorsUnit(1, 3, 251);
        }
        return endRow;
    }

    @Override
    public void insertCellObject(int row, int cellIndex, Object obj) {
        int columnCount = super.getColumnCount(row);

        if (!(cellIndex < columnCount && columnCount >= 0)) {
            super.setDoorsUnit(row, columnCount, obj);
            return;
        }

        int count = columnCount;
        if (count >= 256) {
            count += ensureColumnCount;
        } else {
            count = (count + 1) * 2;
        }
        Object[] sheetRow = new Object[count];
        System.arraycopy(dataCell[row], 0, sheetRow, 0, cellIndex);
        sheetRow[cellIndex] = obj;
        System.arraycopy(dataCell[row], cellIndex, sheetRow, cellIndex + 1,
                columnCount - cellIndex);
        dataCell[row] = sheetRow;
        realColumnCount[row] = columnCount + 1;
    }

    @Override
    public void insertCellValueForWP(int row, int cellIndex, int cellCount) {
        // Inserts cellCount null cells at cellIndex.
        _insertRowObjectValues(row, cellIndex, new Object[cellCount]);
    }

    @Override
    public void insertRangeObject(BasicRange range, int startPosOfRow,
            Object[][] obj) {
        int cellCount = 0;
        if (obj == null)
            cellCount = 0;
        else
            cellCount = obj.length;
        boolean f = true;
        for (int i = 0; i < cellCount; i++) {
            if (super.getColumnCount(range.getEndRow() + 1 + i) != 0) {
                f = false;
                break;
            }
        }
        if (f) {
            // 末尾处单元格为空的
            for (int i = 0; i < cellCount; i++) {
                // Touching column 0 creates the empty target rows before anything is moved into
                // them.
                super.setDoorsUnit(range.getEndRow() + i + 1, 0, null);
            }
            for (int i = 0; i < range.getRowCount() - startPosOfRow; i++) {
                setRowValues(range.getEndRow() + cellCount - i,
                        getRowObject(range.getEndRow() - i));
                realColumnCount[range.getEndRow() + cellCount - i] = realColumnCount[range
                        .getEndRow() - i];
                setRowValues(range.getEndRow() - i, null);
                super.setDoorsUnit(range.getEndRow() - i, 0, null);
            }

            for (int i = 0; i < cellCount; i++) {
                setRowValues(range.getStartRow() + startPosOfRow + i, obj[i]);
            }
            range.setEndRow(range.getEndRow() + cellCount);
        }
        else {
            if (startPosOfRow > 0) {
                super.setDoorsUnit(super.getRowCount() + startPosOfRow - 1, 0,
                        null);
            }
            for (int i = 0; i < startPosOfRow; i++) {
                setRowValues(super.getRowCount() - 1 - i,
                        getRowObject(range.getStartRow() + startPosOfRow - 1
                                - i));
                realColumnCount[super.getRowCount() - 1 - i] = realColumnCount[range
                        .getStartRow() + startPosOfRow - 1 - i];
                setRowValues(range.getStartRow() + startPosOfRow - 1 - i, null);
            }
            _setMultipleRowObjects(obj);
            super.setDoorsUnit(super.getRowCount() + range.getRowCount()
                    - startPosOfRow - 1, 0, null);
            for (int i = 0; i < range.getRowCount() - startPosOfRow; i++) {
                setRowValues(super.getRowCount() - i - 1,
                        getRowObject(range.getEndRow() - i));
                realColumnCount[super.getRowCount() - i - 1] = realColumnCount[range
                        .getEndRow() - i];
                setRowValues(range.getEndRow() - i, null);
            }
            range.setStartRow(super.getRowCount() - range.getRowCount()
                    - cellCount);
            range.setEndRow(super.getRowCount() - 1);
        }
    }

    @Override
    public void insertRowObjectOneValue(int rowIndex, int cellIndex, Object obj) {
        if (super.getColumnCount(rowIndex) == 0) {
            return;
        }

        int columnCount = super.getColumnCount(rowIndex);

        if (!(cellIndex < columnCount && columnCount >= 0)) {
            super.setDoorsUnit(rowIndex, columnCount, obj);
            return;
        }

        int count = columnCount;
        if (count >= 256)
            count += ensureColumnCount;
        else
            count = (count + 1) * 2;
        Object[] temp = new Object[count];
        System.arraycopy(dataCell[rowIndex], 0, temp, 0, cellIndex);
        temp[cellIndex] = obj;
        System.arraycopy(dataCell[rowIndex], cellIndex, temp, cellIndex + 1,
                columnCount - cellIndex);
        dataCell[rowIndex] = temp;
        realColumnCount[rowIndex] = columnCount + 1;
    }

    @Override
    public boolean isMSMustSave() {
        return mainSheet == null ? false : mainSheet.isMSMustSave();
    }

    @Override
    public boolean isMustSave() {
        return mainSheet == null ? false : mainSheet.isMustSave();
    }

    @Override
    public void mSMustSave(boolean flag) {
        if (mainSheet != null)
            mainSheet.mSMustSave(flag);
    }

    @Override
    public int modifyCellObject(int rowIndex, int cellIndex, Object obj) {
        super.setDoorsUnit(rowIndex, cellIndex, obj);
        return cellIndex;
    }

    @Override
    public int modifyRowObject(int rowIndex, Object[] arrays) {
        if (super.getColumnCount(rowIndex) == 0) {
            return -1;
        }
        setRowValues(rowIndex, arrays);
        return rowIndex;
    }

    @Override
    public void modifyRowObjectOneValue(int rowIndex, int cellIndex, Object obj) {
        if (super.getColumnCount(rowIndex) == 0) {
            return;
        }
        // A cell index of -1 appends after the last cell.
        if (cellIndex == -1) {
            super.setDoorsUnit(rowIndex, super.getColumnCount(rowIndex), obj);
        } else {
            super.setDoorsUnit(rowIndex, cellIndex, obj);
        }
    }

    @Override
    public void mustSave(boolean flag) {
        if (mainSheet != null) {
            mainSheet.mustSave(flag);
        }
    }

    @Override
    public void setAppType(int appType) {
        // Also mirrors the type into cell (0,2), so row 0 must already have at least three slots.
        dataCell[0][2] = this.appType = appType;
        localMode = appType == 0 || appType == 4 || appType == 23;
    }

    @Override
    public void setCellForWP(int rowIndex, int cellIndex, Object obj) {
        modifyRowObjectOneValue(rowIndex, cellIndex, obj);
    }

    @Override
    public int setCellObject(int rowIndex, Object obj) {
        return addCellObject(rowIndex, obj, 1);
    }

    @Override
    public int setCellObjectWithoutRS(int rowIndex, Object obj) {
        return addCellObject(rowIndex, obj, 2);
    }

    @Override
    public void setDoorsUnit(int row, int column, double value) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value);
        }
    }

    @Override
    public void setDoorsUnit(int row, int column, float value) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value);
        }
    }

    @Override
    public void setDoorsUnit(int row, int column, int value) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value);
        }
    }

    @Override
    public void setDoorsUnit(int row, int cellIndex, long js) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, cellIndex, js);
            }
        } else {
            mainSheet.setDoorsUnit(row, cellIndex, js);
        }
    }

    @Override
    public void setDoorsUnit(int row, int column, Object value) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value);
        }
    }

    @Override
    public void setDoorsUnit(int row, int column, Object value, int flag) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value, flag);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value, flag);

        }
    }

    @Override
    public void setDoorsUnit(int row, int column, boolean value) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnit(row, column, value);
            }
        } else {
            mainSheet.setDoorsUnit(row, column, value);
        }
    }

    @Override
    public void setDoorsUnitWithoutRS(int row, int column, Object jsw) {
        if (localMode) {
            if (isInRange(row)) {
                super.setDoorsUnitWithoutRS(row, column, jsw);
            }
        } else {
            mainSheet.setDoorsUnitWithoutRS(row, column, jsw);
        }
    }

    @Override
    public void setProtectMustSave(boolean flag) {
        if (mainSheet != null)
            mainSheet.setProtectMustSave(flag);
    }

    @Override
    public int setSingleRowObject(Object[] arrays) {
        int capacity = super.getRowCount();
        if (capacity <= getEndRow())
            capacity = getEndRow();
        int cols = 0;
        if (capacity >= dataCell.length) {
            dataCell = AttrUtil.resizeRows(dataCell, capacity
                    + ensureRowCount);
            realColumnCount = AttrUtil.resizeCounts(realColumnCount, capacity
                    + ensureRowCount);
        }
        dataCell[capacity] = arrays;
        if (arrays == null)
            cols = 0;
        else
            cols = arrays.length;
        if (capacity >= realRowCount)
            realRowCount = capacity + 1;
        realColumnCount[capacity] = cols;
        return capacity;
    }
}
