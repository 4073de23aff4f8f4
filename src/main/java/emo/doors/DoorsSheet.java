/*
 * Declares the contract of a worksheet in the document model and has no behaviour of its own. It
 * covers reading and writing cell units and row objects, inserting and deleting rows and ranges,
 * operations on a BasicRange, and size queries. It also covers the save-state flags, the parent
 * workbook, the sheet's name and id, cloning and disposal. Many operations come in several
 * overloads that differ only in argument types. Extending AttributedObject brings that interface's
 * contract into every sheet.
 */
package emo.doors;

/**
 * 工作表通用接口
 */
public interface DoorsSheet extends Cloneable, AttributedObject {
    int getType();

    DoorsSheet getMainSheet();

    Object getDoorsUnit(int r, int c);

    /**
     * This is the Object form of the cell setter, and primitive overloads sit beside it, so the
     * compiler picks one by the static argument type: setDoorsUnit(r, c, 5) binds to the int form,
     * setDoorsUnit(r, c, 5L) to the long form, and only a reference argument reaches this one.
     */
    void setDoorsUnit(int row, int col, Object unit);

    void insertSysRows(int r, int count);

    void deleteSysRows(int r, int count);

    void insertSysRangeToRight(int r, int c, int col, int count);

    void deleteSysRangeToLeft(int r, int c, int col, int count);

    boolean _insertSysRowsNoM(int r, int count);

    void _insertRowObjectValues(int r, int s, Object[] array);

    int _delRowObjectValues(int r, int s, int count);

    int delRowObjectOneValue(int r, int c);

    void insertRowObjectOneValue(int r, int c, Object val);

    void disposeRowObject(int r);

    Object getElement(int r, int c);

    void setDoorsUnit(int row, int col, double value);

    void setDoorsUnit(int row, int col, float value);

    void setDoorsUnit(int row, int col, int value);

    void setDoorsUnit(int row, int col, long value);

    void setDoorsUnit(int row, int col, boolean value);

    /**
     * This is the only unit setter that also takes an attributes value.
     */
    void setDoorsUnit(int row, int col, Object value, int attributes);

    int modifyCellObject(int r, int c, Object val);

    /**
     * Unlike the three-argument setCellObject further down, this form takes a row without a column
     * and returns an int.
     */
    int setCellObject(int r, Object pt);

    void insertCellObject(int r, int c, Object val);

    int setCellObjectWithoutRS(int r, Object val);

    Object getCellObject(int r, int c);

    void delCellObject(int r, int c);

    int setSingleRowObject(Object[] array);

    Object[] getSingleRowObjectForFC(int r);

    void setSingleRowObjectForFC(int r, Object[] v);

    int getMaxDataRow();

    Object getCellObjectForFC(int r, int c);

    Object getCellForWP(int r, int c);

    void setCellForWP(int r, int c, Object v);

    void insertCellValueForWP(int r, int c, int v);

    void delCellValueForWP(int r, int c, int v);

    void setCellObjectForFC(int r, int c, Object pt);

    void setCellObjectForFC(int r, int c, Object pt, int v);

    void allotRange(BasicRange range, int r, int c);

    void insertRangeObject(BasicRange range, int r, Object value[][]);

    int modifyRowObject(int r, Object value[]);

    void clearRangeObject(BasicRange range, int r, int c);

    Object getRowObjectOneValue(int r, int c);

    Object[] getRowObject(int r);

    void modifyRowObjectOneValue(int r, int c, Object value);

    Object[][] _getRangeObjectS(BasicRange range, int r, int c);

    int getMaxRow();

    int getMaxColumn();

    int getMaxColumn(int r, int c);

    int getColumnCount(int r);

    int getRowLength(int r);

    int getRowCount();

    void setDoorsUnitWithoutRS(int r, int c, Object pt);

    void _ensureCapacity(int r, int c);

    /**
     * These are three separate boolean flags, each with its own getter and setter:
     * getSaveFlag/setSaveFlag, isMustSave/mustSave and isMSMustSave/mSMustSave.
     */
    boolean getSaveFlag();

    void setSaveFlag(boolean flag);

    boolean isMustSave();

    void mustSave(boolean flag);

    boolean isMSMustSave();

    void mSMustSave(boolean flag);

    void setParent(DoorsWorkbook book);

    DoorsWorkbook getParent();

    int getID();

    SheetDataBlock getParentDoorsData();

    String getTemplatepath();

    boolean hasMSPassword();

    DoorsSheet getAuxSheet();

    void setMSPassword(boolean flag);

    void setDoorsUnitSave(int r, int c, Object pt);

    String getName();

    void setName(String str);

    /**
     * This clone form takes an id and a workbook, rather than Object's no-argument clone.
     */
    DoorsSheet clone(int id, DoorsWorkbook book);

    void ensureCapacity(int size);

    void setScrap(boolean scrap);

    int getAppType();

    void setAppType(int appType);

    String getLastSavePath();

    void setLastSavePath(String path);

    void disposeDoorsRow(int r);

    void _changeParentID(DoorsWorkbook book, int d1, int d2);

    @Override
    void dispose();

    void clearRow(int scopeKey);

    int getRowDataLength(int r);

    String _getTemplateName();

    void setProtectMustSave(boolean protectState);

    /**
     * The names below are other forms of the calls above that document code uses: cell data and
     * row data are units and row objects, an item is a cell object, elements are the cells of the
     * paragraph rows of a text sheet.
     */
    Object getCellData(int r, int c);

    void setCellData(int r, int c, Object value);

    Object getRowData(int r);

    void setRowData(int r, Object[] values);

    Object getItem(int r, int c);

    int getItemCount(int r);

    int getIdCount();

    int getIndex();

    int getSheetId();

    void setCellObject(int r, int c, Object value);

    void setElement(int r, int c, Object element);

    int addElement(int r, Object element);

    int addPaintElement(int r, Object element);
}
