package emo.doors;

/**
 * The grid every DoorsSheet keeps its data in: rows of cells, each row an array that may be longer
 * than its used count (realColumnCount). Rows are also used as object tables: setCellObject
 * appends to a row and returns the column, and that column is the object's pointer.
 * <p>
 * Header units: (0, 7) holds the sheet type, (0, 9) the id of the auxiliary sheet, (1, 4) the
 * sheet's SheetDataBlock.
 */
public class BaseSheet implements DoorsSheet {

    /** How many rows the row table grows by when it is full. */
    protected int ensureRowCount = 64;

    /** How many cells a long row (256 cells and more) grows by. */
    protected int ensureColumnCount = 256;

    protected Object[][] dataCell;

    protected int[] realColumnCount;

    protected int realRowCount;

    protected int appType;

    protected int type;

    protected DoorsWorkbook parent;

    protected int id;

    private String name;

    private String lastSavePath;

    private String templatePath;

    private String templateName;

    private boolean saveFlag;

    private boolean mustSave;

    private boolean msMustSave;

    private int protectMustSave;

    private boolean msPassword;

    private boolean scrap;

    protected BaseSheet(DoorsWorkbook book, int appType, int id) {
        this(book, appType, id, 16, 8);
    }

    protected BaseSheet(DoorsWorkbook book, int appType, int id, int rows, int columns) {
        this.parent = book;
        this.appType = appType;
        this.id = id;
        int r = Math.max(rows, 1);
        this.dataCell = new Object[r][];
        this.realColumnCount = new int[r];
        this.ensureColumnCount = Math.max(columns, 1) > 256 ? Math.max(columns, 1) : 256;
    }

    // ------------------------------------------------------------------ raw cells

    /** The cell, or null outside the used area. */
    protected Object _getCellObj(int row, int col) {
        if (row < 0 || col < 0 || row >= dataCell.length) {
            return null;
        }
        Object[] r = dataCell[row];
        return r == null || col >= r.length ? null : r[col];
    }

    /**
     * Writes a cell, growing the row and the row table as needed. The used counts grow to take in
     * the cell even when obj is null, so a null write reserves the column. A flag of 1 marks the
     * sheet as changed; 2 writes without that.
     */
    protected void _setCellObj(int row, int col, Object obj, int flag) {
        if (row < 0 || col < 0) {
            return;
        }
        _ensureCapacity(row, col);
        dataCell[row][col] = obj;
        if (realColumnCount[row] <= col) {
            realColumnCount[row] = col + 1;
        }
        if (realRowCount <= row) {
            realRowCount = row + 1;
        }
        if (flag == 1) {
            saveFlag = true;
        }
    }

    /** Makes room for the cell (row, col). */
    @Override
    public void _ensureCapacity(int row, int col) {
        if (row >= dataCell.length) {
            int size = Math.max(row + 1, dataCell.length + ensureRowCount);
            dataCell = AttrUtil.resizeRows(dataCell, size);
            realColumnCount = AttrUtil.resizeCounts(realColumnCount, size);
        }
        Object[] r = dataCell[row];
        if (r == null) {
            dataCell[row] = new Object[Math.max(col + 1, 8)];
        } else if (col >= r.length) {
            int size = r.length >= 256 ? r.length + ensureColumnCount : (r.length + 1) * 2;
            Object[] grown = new Object[Math.max(size, col + 1)];
            System.arraycopy(r, 0, grown, 0, r.length);
            dataCell[row] = grown;
        }
    }

    @Override
    public void ensureCapacity(int size) {
        if (size > dataCell.length) {
            dataCell = AttrUtil.resizeRows(dataCell, size);
            realColumnCount = AttrUtil.resizeCounts(realColumnCount, size);
        }
    }

    // ------------------------------------------------------------------ units

    @Override
    public Object getDoorsUnit(int r, int c) {
        return _getCellObj(r, c);
    }

    @Override
    public void setDoorsUnit(int row, int col, Object unit) {
        _setCellObj(row, col, unit, 1);
    }

    @Override
    public void setDoorsUnit(int row, int col, double value) {
        setDoorsUnit(row, col, (Object) Double.valueOf(value));
    }

    @Override
    public void setDoorsUnit(int row, int col, float value) {
        setDoorsUnit(row, col, (Object) Float.valueOf(value));
    }

    @Override
    public void setDoorsUnit(int row, int col, int value) {
        setDoorsUnit(row, col, (Object) Integer.valueOf(value));
    }

    @Override
    public void setDoorsUnit(int row, int col, long value) {
        setDoorsUnit(row, col, (Object) Long.valueOf(value));
    }

    @Override
    public void setDoorsUnit(int row, int col, boolean value) {
        setDoorsUnit(row, col, (Object) Boolean.valueOf(value));
    }

    @Override
    public void setDoorsUnit(int row, int col, Object value, int attributes) {
        setDoorsUnit(row, col, value);
    }

    @Override
    public void setDoorsUnitWithoutRS(int r, int c, Object pt) {
        _setCellObj(r, c, pt, 2);
    }

    @Override
    public void setDoorsUnitSave(int r, int c, Object pt) {
        _setCellObj(r, c, pt, 1);
        mustSave = true;
    }

    @Override
    public Object getElement(int r, int c) {
        return _getCellObj(r, c);
    }

    // ------------------------------------------------------------------ object rows

    @Override
    public Object getCellObject(int r, int c) {
        return _getCellObj(r, c);
    }

    @Override
    public Object getCellObjectForFC(int r, int c) {
        return _getCellObj(r, c);
    }

    @Override
    public void setCellObjectForFC(int r, int c, Object pt) {
        _setCellObj(r, c, pt, 2);
    }

    @Override
    public void setCellObjectForFC(int r, int c, Object pt, int v) {
        _setCellObj(r, c, pt, 2);
    }

    /** Appends obj after the row's last used cell and gives its column. */
    @Override
    public int setCellObject(int r, Object obj) {
        int col = getColumnCount(r);
        _setCellObj(r, col, obj, 1);
        return col;
    }

    @Override
    public int setCellObjectWithoutRS(int r, Object obj) {
        int col = getColumnCount(r);
        _setCellObj(r, col, obj, 2);
        return col;
    }

    @Override
    public int modifyCellObject(int r, int c, Object val) {
        _setCellObj(r, c, val, 1);
        return c;
    }

    /** Empties the cell; the other objects of the row keep their columns. */
    @Override
    public void delCellObject(int r, int c) {
        if (_getCellObj(r, c) != null) {
            dataCell[r][c] = null;
            saveFlag = true;
        }
    }

    @Override
    public void insertCellObject(int r, int c, Object val) {
        insertRowObjectOneValue(r, c, val);
    }

    @Override
    public Object getCellForWP(int r, int c) {
        return _getCellObj(r, c);
    }

    @Override
    public void setCellForWP(int r, int c, Object v) {
        setDoorsUnit(r, c, v);
    }

    @Override
    public void insertCellValueForWP(int r, int c, int count) {
        insertSysRangeToRight(r, c, 1, count);
    }

    @Override
    public void delCellValueForWP(int r, int c, int count) {
        deleteSysRangeToLeft(r, c, 1, count);
    }

    /** The row's backing array itself (it may be longer than the used count), or null. */
    @Override
    public Object[] getRowObject(int r) {
        return r < 0 || r >= dataCell.length ? null : dataCell[r];
    }

    @Override
    public Object[] getSingleRowObjectForFC(int r) {
        return getRowObject(r);
    }

    /** The readers' (FC) row write: stored as given, also where a subclass's modifyRowObject refuses a new row. */
    @Override
    public void setSingleRowObjectForFC(int r, Object[] v) {
        putRow(r, v);
    }

    /** Appends a whole row after the used rows and gives its index. */
    @Override
    public int setSingleRowObject(Object[] array) {
        int row = realRowCount;
        modifyRowObject(row, array);
        return row;
    }

    /** Appends rows after the used rows and gives the index of the first. */
    public int _setMultipleRowObjects(Object[][] value) {
        int first = realRowCount;
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                modifyRowObject(first + i, value[i]);
            }
        }
        return first;
    }

    /** Replaces the row; the used count becomes the array's length. */
    @Override
    public int modifyRowObject(int r, Object[] value) {
        return putRow(r, value);
    }

    private int putRow(int r, Object[] value) {
        if (r < 0) {
            return r;
        }
        ensureCapacity(r + 1);
        dataCell[r] = value;
        realColumnCount[r] = value == null ? 0 : value.length;
        if (value != null && realRowCount <= r) {
            realRowCount = r + 1;
        }
        saveFlag = true;
        return r;
    }

    @Override
    public Object getRowObjectOneValue(int r, int c) {
        return _getCellObj(r, c);
    }

    @Override
    public void modifyRowObjectOneValue(int r, int c, Object value) {
        _setCellObj(r, c, value, 1);
    }

    /** Inserts value at c, moving the cells from c one to the right. */
    @Override
    public void insertRowObjectOneValue(int r, int c, Object val) {
        _insertRowObjectValues(r, c, new Object[]{val});
    }

    @Override
    public void _insertRowObjectValues(int r, int s, Object[] array) {
        if (r < 0 || s < 0 || array == null || array.length == 0) {
            return;
        }
        int count = getColumnCount(r);
        int n = array.length;
        int end = Math.max(count, s) + n;
        _ensureCapacity(r, end - 1);
        Object[] row = dataCell[r];
        if (s < count) {
            System.arraycopy(row, s, row, s + n, count - s);
        }
        System.arraycopy(array, 0, row, s, n);
        realColumnCount[r] = end;
        if (realRowCount <= r) {
            realRowCount = r + 1;
        }
        saveFlag = true;
    }

    /** Removes count cells from s, moving the rest left; gives the row's new used count. */
    @Override
    public int _delRowObjectValues(int r, int s, int count) {
        int used = getColumnCount(r);
        if (s < 0 || s >= used || count <= 0) {
            return used;
        }
        count = Math.min(count, used - s);
        Object[] row = dataCell[r];
        System.arraycopy(row, s + count, row, s, used - s - count);
        for (int i = used - count; i < used; i++) {
            row[i] = null;
        }
        realColumnCount[r] = used - count;
        saveFlag = true;
        return realColumnCount[r];
    }

    @Override
    public int delRowObjectOneValue(int r, int c) {
        return _delRowObjectValues(r, c, 1);
    }

    @Override
    public void disposeRowObject(int r) {
        disposeDoorsRow(r);
    }

    @Override
    public void disposeDoorsRow(int r) {
        if (r < 0 || r >= dataCell.length) {
            return;
        }
        dataCell[r] = null;
        realColumnCount[r] = 0;
        if (r + 1 == realRowCount) {
            while (realRowCount > 0 && realColumnCount[realRowCount - 1] == 0) {
                realRowCount--;
            }
        }
    }

    @Override
    public void clearRow(int r) {
        disposeDoorsRow(r);
    }

    // ------------------------------------------------------------------ counts

    @Override
    public int getRowCount() {
        return realRowCount;
    }

    @Override
    public int getColumnCount(int r) {
        return r < 0 || r >= realColumnCount.length ? 0 : realColumnCount[r];
    }

    @Override
    public int getRowLength(int r) {
        return getColumnCount(r);
    }

    @Override
    public int getRowDataLength(int r) {
        return getColumnCount(r);
    }

    @Override
    public int getMaxRow() {
        return realRowCount;
    }

    /** The number of rows up to the last one that holds a cell. */
    @Override
    public int getMaxDataRow() {
        for (int r = realRowCount - 1; r >= 0; r--) {
            Object[] row = dataCell[r];
            if (row != null) {
                for (int c = getColumnCount(r) - 1; c >= 0; c--) {
                    if (row[c] != null) {
                        return r + 1;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getMaxColumn() {
        return getMaxColumn(0, realRowCount - 1);
    }

    /** The largest used count of the rows from r1 to r2. */
    @Override
    public int getMaxColumn(int r1, int r2) {
        int max = 0;
        for (int r = Math.max(0, r1); r <= r2 && r < realColumnCount.length; r++) {
            max = Math.max(max, realColumnCount[r]);
        }
        return max;
    }

    // ------------------------------------------------------------------ inserting and deleting

    @Override
    public void insertSysRows(int r, int count) {
        if (r < 0 || count <= 0) {
            return;
        }
        if (r >= realRowCount) {
            return;
        }
        ensureCapacity(realRowCount + count);
        System.arraycopy(dataCell, r, dataCell, r + count, realRowCount - r);
        System.arraycopy(realColumnCount, r, realColumnCount, r + count, realRowCount - r);
        for (int i = r; i < r + count; i++) {
            dataCell[i] = null;
            realColumnCount[i] = 0;
        }
        realRowCount += count;
        saveFlag = true;
    }

    @Override
    public boolean _insertSysRowsNoM(int r, int count) {
        if (r < 0 || count <= 0 || r > realRowCount) {
            return false;
        }
        insertSysRows(r, count);
        return true;
    }

    @Override
    public void deleteSysRows(int r, int count) {
        if (r < 0 || count <= 0 || r >= realRowCount) {
            return;
        }
        count = Math.min(count, realRowCount - r);
        System.arraycopy(dataCell, r + count, dataCell, r, realRowCount - r - count);
        System.arraycopy(realColumnCount, r + count, realColumnCount, r, realRowCount - r - count);
        for (int i = realRowCount - count; i < realRowCount; i++) {
            dataCell[i] = null;
            realColumnCount[i] = 0;
        }
        realRowCount -= count;
        saveFlag = true;
    }

    /** Inserts count empty cells at column c of rows r to r + rows - 1. */
    @Override
    public void insertSysRangeToRight(int r, int c, int rows, int count) {
        if (count <= 0) {
            return;
        }
        for (int i = r; i < r + rows; i++) {
            if (c < getColumnCount(i)) {
                _insertRowObjectValues(i, c, new Object[count]);
            }
        }
    }

    /** Removes count cells at column c of rows r to r + rows - 1, moving the rest left. */
    @Override
    public void deleteSysRangeToLeft(int r, int c, int rows, int count) {
        for (int i = r; i < r + rows; i++) {
            _delRowObjectValues(i, c, count);
        }
    }

    protected void insertSysColumns(int c, int count) {
        insertSysRangeToRight(0, c, realRowCount, count);
    }

    protected void deleteSysColumns(int c, int count) {
        deleteSysRangeToLeft(0, c, realRowCount, count);
    }

    /** Moves the cells of columns c to c + cols - 1 down by rows, from row r. */
    protected void insertSysRangeToDown(int r, int c, int rows, int cols) {
        if (rows <= 0 || cols <= 0) {
            return;
        }
        for (int row = realRowCount - 1; row >= r; row--) {
            for (int col = c; col < c + cols; col++) {
                Object v = _getCellObj(row, col);
                if (v != null || _getCellObj(row + rows, col) != null) {
                    _setCellObj(row + rows, col, v, 1);
                }
            }
        }
        for (int row = r; row < r + rows; row++) {
            for (int col = c; col < c + cols; col++) {
                if (_getCellObj(row, col) != null) {
                    dataCell[row][col] = null;
                }
            }
        }
    }

    /** Removes rows r to r + rows - 1 of columns c to c + cols - 1, moving the cells below up. */
    protected void deleteSysRangeToUp(int r, int c, int rows, int cols) {
        if (rows <= 0 || cols <= 0) {
            return;
        }
        int end = realRowCount;
        for (int row = r; row < end; row++) {
            for (int col = c; col < c + cols; col++) {
                Object v = _getCellObj(row + rows, col);
                if (v != null || _getCellObj(row, col) != null) {
                    _setCellObj(row, col, v, 1);
                }
            }
        }
    }

    // ------------------------------------------------------------------ ranges

    /**
     * Gives range rowCount new rows after the rows in use, columns 0 to columnCount (as
     * DelegatingSheet does); the callers read the copy's new start row back from range.
     */
    @Override
    public void allotRange(BasicRange range, int rowCount, int columnCount) {
        int start = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            setDoorsUnit(start + i, 0, null);
        }
        range.setStartRow(start);
        range.setEndRow(start + rowCount - 1);
        range.setStartColumn(0);
        range.setEndColumn(columnCount);
    }

    /** Writes value into the area of range, row r of the area taking value[0]. */
    @Override
    public void insertRangeObject(BasicRange range, int r, Object[][] value) {
        if (value == null) {
            return;
        }
        int startCol = range.getStartColumn();
        for (int i = 0; i < value.length; i++) {
            Object[] vr = value[i];
            if (vr == null) {
                continue;
            }
            for (int j = 0; j < vr.length; j++) {
                _setCellObj(range.getStartRow() + r + i, startCol + j, vr[j], 1);
            }
        }
    }

    @Override
    public void clearRangeObject(BasicRange range, int r, int c) {
        for (int row = range.getStartRow() + r; row <= range.getEndRow() + r; row++) {
            for (int col = range.getStartColumn() + c; col <= range.getEndColumn() + c; col++) {
                if (_getCellObj(row, col) != null) {
                    dataCell[row][col] = null;
                }
            }
        }
    }

    @Override
    public Object[][] _getRangeObjectS(BasicRange range, int r, int c) {
        int rows = range.getEndRow() - range.getStartRow() + 1;
        int cols = range.getEndColumn() - range.getStartColumn() + 1;
        if (rows <= 0 || cols <= 0) {
            return new Object[0][];
        }
        Object[][] out = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                out[i][j] = _getCellObj(range.getStartRow() + r + i, range.getStartColumn() + c + j);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ sheet state

    @Override
    public int getType() {
        return type;
    }

    @Override
    public DoorsSheet getMainSheet() {
        return this;
    }

    /** The sheet whose id unit (0, 9) holds, or this sheet when it names none. */
    @Override
    public DoorsSheet getAuxSheet() {
        Object v = _getCellObj(0, 9);
        if (v instanceof Integer && parent != null) {
            DoorsSheet s = parent.getDoorsSheet((Integer) v);
            if (s != null) {
                return s;
            }
        }
        return this;
    }

    @Override
    public SheetDataBlock getParentDoorsData() {
        Object obj = _getCellObj(1, 4);
        if (obj instanceof SheetDataBlock) {
            return (SheetDataBlock) obj;
        }
        SheetDataBlock sb = new SheetDataBlock();
        _setCellObj(1, 4, sb, 2);
        return sb;
    }

    @Override
    public boolean getSaveFlag() {
        return saveFlag;
    }

    @Override
    public void setSaveFlag(boolean flag) {
        saveFlag = flag;
    }

    @Override
    public boolean isMustSave() {
        return mustSave;
    }

    @Override
    public void mustSave(boolean flag) {
        // as WorkBook.mustSave: while protected, with no parent or while the parent's events are
        // off, the flag is kept as it is
        if (protectMustSave > 0 || parent == null || !parent.isExported()) {
            return;
        }
        mustSave = flag;
        if (flag) {
            parent.setModified(true);
        }
    }

    @Override
    public boolean isMSMustSave() {
        return msMustSave;
    }

    @Override
    public void mSMustSave(boolean flag) {
        msMustSave = flag;
    }

    @Override
    public void setProtectMustSave(boolean protectState) {
        // a count, as WorkBook's: nested protects need as many releases; extra releases stop at 0
        if (protectState) {
            protectMustSave++;
        } else if (protectMustSave > 0) {
            protectMustSave--;
        }
    }

    public boolean isProtectMustSave() {
        return protectMustSave > 0;
    }

    @Override
    public void setParent(DoorsWorkbook book) {
        parent = book;
    }

    @Override
    public DoorsWorkbook getParent() {
        return parent;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public String getTemplatepath() {
        return templatePath;
    }

    public void setTemplatePath(String path) {
        templatePath = path;
    }

    @Override
    public String _getTemplateName() {
        return templateName;
    }

    /** A new document starts from the blank "Normal" template. */
    protected void _setDefaultTemplate() {
        templateName = "Normal";
    }

    @Override
    public boolean hasMSPassword() {
        return msPassword;
    }

    @Override
    public void setMSPassword(boolean flag) {
        msPassword = flag;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String str) {
        name = str;
    }

    @Override
    public void setScrap(boolean scrap) {
        this.scrap = scrap;
    }

    public boolean isScrap() {
        return scrap;
    }

    @Override
    public int getAppType() {
        return appType;
    }

    @Override
    public void setAppType(int appType) {
        this.appType = appType;
    }

    @Override
    public String getLastSavePath() {
        return lastSavePath;
    }

    @Override
    public void setLastSavePath(String path) {
        lastSavePath = path;
    }

    /** Moves the sheet into book under id newId. */
    @Override
    public void _changeParentID(DoorsWorkbook book, int oldId, int newId) {
        parent = book;
        id = newId;
    }

    /**
     * A copy of the grid under another id and book. Rows are copied; the cells themselves are
     * shared, as the callers copy the objects that must not be.
     */
    @Override
    public DoorsSheet clone(int newId, DoorsWorkbook book) {
        try {
            BaseSheet s = (BaseSheet) super.clone();
            s.id = newId;
            s.parent = book;
            s.dataCell = new Object[dataCell.length][];
            for (int i = 0; i < dataCell.length; i++) {
                s.dataCell[i] = dataCell[i] == null ? null : dataCell[i].clone();
            }
            s.realColumnCount = realColumnCount.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void dispose() {
        dataCell = new Object[1][];
        realColumnCount = new int[1];
        realRowCount = 0;
    }

    // ------------------------------------------------------------------ other forms of the calls

    @Override
    public Object getCellData(int r, int c) {
        return getDoorsUnit(r, c);
    }

    @Override
    public void setCellData(int r, int c, Object value) {
        setDoorsUnit(r, c, value);
    }

    @Override
    public Object getRowData(int r) {
        return getRowObject(r);
    }

    @Override
    public void setRowData(int r, Object[] values) {
        modifyRowObject(r, values);
    }

    @Override
    public Object getItem(int r, int c) {
        return getCellObject(r, c);
    }

    @Override
    public int getItemCount(int r) {
        return getColumnCount(r);
    }

    @Override
    public int getIdCount() {
        return getRowCount();
    }

    @Override
    public int getIndex() {
        return getID();
    }

    @Override
    public int getSheetId() {
        return getID();
    }

    @Override
    public void setCellObject(int r, int c, Object value) {
        modifyCellObject(r, c, value);
    }

    @Override
    public void setElement(int r, int c, Object element) {
        setDoorsUnit(r, c, element);
    }

    @Override
    public int addElement(int r, Object element) {
        return setCellObject(r, element);
    }

    @Override
    public int addPaintElement(int r, Object element) {
        return setCellObject(r, element);
    }
}
