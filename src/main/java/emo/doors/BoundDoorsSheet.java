/*
 * Wraps a sheet and forwards row, cell and value calls to a delegate sheet that getAuxSheet finds
 * on first use, or that setDelegate sets. While no delegate is set, reads return null,
 * int-returning writes return -1, and void writes do nothing. replaceRange reverses a structural
 * edit on the sheet's own units: it deletes or inserts rows, columns or a shifted cell block, then
 * writes the saved cells back through applyRangeData. The methods ending in ForWP also work on
 * this sheet's own units and never touch the delegate.
 */
package emo.doors;

import emo.ss1.undo.UndoRange;

final public class BoundDoorsSheet extends BaseSheet
{
	/**
	 * Stays null until getAuxSheet resolves it or setDelegate sets it; every forwarding method
	 * below checks it first.
	 */
	private DoorsSheet delegate;
	public transient boolean dirty;
	
	protected BoundDoorsSheet(DoorsWorkbook bl, int type, int id) 
	{
		super(bl, type, id);
        // The switch tests the constructor argument, so only types 1 and 2 write unit (0, 234);
        // any other type skips to the reset below.
        switch(type){
        case 2:
        	setDoorsUnitWithoutRS(0, 234, 8201L);
        	break;
        case 1:
        	setDoorsUnitWithoutRS(0, 234, 8201L);
    		_setDefaultTemplate();
        }
        // the sheet itself is stored with type 0
        this.type = 0;
        // Because the field is forced to 0 first, every sheet built here records type 0, which is
        // the case getAuxSheet wraps in a DelegatingSheet.
        setDoorsUnitWithoutRS(0, 7, this.type);
	}
	
	@Override
	public Object getCellObject(int row, int col) {
		return delegate==null?null:delegate.getCellObject(row, col);
	}
	
	@Override
	public SheetDataBlock getParentDoorsData() {
		return delegate!=null?delegate.getParentDoorsData():null;
	}

	@Override
	public void modifyRowObjectOneValue(int row, int oneValueCount,
			Object newOneValue) {
		if(delegate!=null)delegate.modifyRowObjectOneValue(row, oneValueCount, newOneValue);
	}

	@Override
	public int modifyRowObject(int row, Object[] rowData) {
		return delegate==null?-1:delegate.modifyRowObject(row, rowData);
	}

	@Override
	public int modifyCellObject(int row, int col, Object data) {
		return delegate==null?-1:delegate.modifyCellObject(row, col, data);
	}

	@Override
	public void disposeRowObject(int row) {
		if(delegate!=null)delegate.disposeRowObject(row);
	}

	@Override
	public Object getRowObjectOneValue(int row, int oneValueCount) {
		return delegate==null?null:delegate.getRowObjectOneValue(row, oneValueCount);
	}

	@Override
	public int delRowObjectOneValue(int row, int oneValueCount) {
		return delegate==null?-1:delegate.delRowObjectOneValue(row, oneValueCount);
	}

	@Override
	public void insertRowObjectOneValue(int row, int oneValueCount,
			Object newOneValue) {
		if(delegate!=null)delegate.insertRowObjectOneValue(row, oneValueCount, newOneValue);
	}

	@Override
	public int setSingleRowObject(Object[] rowData) {
		return delegate==null?-1:delegate.setSingleRowObject(rowData);
	}

	@Override
	public Object[] getRowObject(int row) {
		return delegate==null?null:delegate.getRowObject(row);
	}

	@Override
	public int setCellObject(int row, Object data) {
		return delegate==null?-1:delegate.setCellObject(row, data);
	}

	public void replaceRange(UndoRange range, UndoRange ex, boolean b) {
		// A null ex undoes an insertion by deleting the block that range describes; no cell data
		// is written back on this path.
		if (ex == null) {
            int index = range.getStartRow(), col = range.getStartColumn(), rowCount = range.getRowSpan(), colCount = range.getColumnSpan();
			// range type: 30 rows, 10 columns, 20 cell range
			switch (range.getType()) {
            case 30:
                deleteSysRows(index, rowCount);
                break;
            case 10:
                deleteSysColumns(col, colCount);
                break;
            case 20:
            	// b picks the shift direction: true shifts cells up, false shifts them left.
            	if(b) deleteSysRangeToUp(index, col, rowCount, colCount);
            	else deleteSysRangeToLeft(index, col, rowCount, colCount);
                break;
            }
		} else if (range == null) {
            int index = ex.getStartRow(), col = ex.getStartColumn(), rowCount = ex.getRowSpan(), colCount = ex.getColumnSpan();
			switch (ex.getType()) {
            case 30:
                insertSysRows(index, rowCount);
                break;
            case 10:
            	insertSysColumns(col, colCount);
                break;
            case 20:
				if (b) insertSysRangeToDown(index, col, rowCount, colCount);
				else insertSysRangeToRight(index, col, rowCount, colCount);
                break;
            default:
                // An unknown type returns here, so no data is written into a block that was never
                // inserted.
                return;
            }
            applyRangeData(ex, ex);
		} else {
            // With both ranges present nothing moves; ex's cells simply overwrite the block that
            // range names.
            applyRangeData(range, ex);
		}
	}
	
	@Override
	public int setCellObjectWithoutRS(int row, Object data){
		return delegate==null?-1:delegate.setCellObjectWithoutRS(row, data);
	}
	
	@Override
	public void insertCellObject(int row, int col, Object data)
	{
		if(delegate!=null)delegate.insertCellObject(row, col, data);
	}
	
	@Override
	public void _insertRowObjectValues(int fromRowIndex, int fromRowValueIndex, Object[] data){
		if(delegate!=null)delegate._insertRowObjectValues(fromRowIndex, fromRowValueIndex, data);
	}
	
	@Override
	public int _delRowObjectValues(int row, int valueIndex, int count){
		return delegate==null?-1:delegate._delRowObjectValues(row, valueIndex, count);
	}
	
	@Override
	public void delCellObject(int row, int col)
	{
		if(delegate!=null) delegate.delCellObject(row, col);
	}
	
	/**
	 * Writes ur's cells into range's block cell by cell; null or empty data leaves the sheet
	 * unchanged.
	 */
	private void applyRangeData(UndoRange range, UndoRange ur){
        int row = range.getStartRow(), col = range.getStartColumn();
        Object[][] data = ur.getCells();
        int rowCount = range.getRowSpan(), colCount = range.getColumnSpan();
        if (data != null) {
            int dr = data.length;
            if(dr == 0)return;
            int cc;
            for (int r = 0; r < rowCount; r++) {
            	// Rows past the end of data, or null rows, get cc = 0, so all their cells are
            	// cleared.
            	cc = r < dr && data[r] != null ? data[r].length : 0;
                for (int c = 0; c < colCount; c++) {
                    // For example, take a 2x3 block at (5,1) with data {{a, null}, {b}}: (5,1)
                    // gets a, (6,1) gets b, and the other four cells are cleared.
                    if (c < cc) {
                        if (data[r][c] != null) {
                            setDoorsUnit(row + r, col + c, data[r][c]);
                        } else if (_getCellObj(row + r, col + c) != null) {
                            setDoorsUnit(row + r, col + c, null);
                        }
                    } else if (_getCellObj(row + r, col + c) != null) {
                        setDoorsUnit(row + r, col + c, null);
                    }
                }
            }
        }
	}
	
	@Override
	public void setParent(DoorsWorkbook parent){
		super.setParent(parent);
		// The delegate gets the same parent, so both resolve sheet ids in the same workbook.
		if(delegate!=null)delegate.setParent(parent);
	}

	@Override
	public DoorsSheet getAuxSheet() {
		// Once resolved, the delegate is cached and returned without reading the units again.
		if(delegate!=null) return delegate;
		// unit (0, 9) holds the id of the auxiliary sheet
		Object v = _getCellObj(0, 9);
		if(v==null) return null;
		// The stored id, and the type read below, must be Integers, or the casts throw.
		int id = (Integer)v;
		DoorsSheet ds = parent.getDoorsSheet(id);
		if(ds!=null){
			Object obj = ds.getDoorsUnit(0, 7);
			if(obj==null) return null;
			int type = (Integer)obj;
			// A type-1 sheet becomes the delegate itself.
			if(type==1){
				delegate = ds;
				return ds;
			}
			if(type==0)
				return delegate = new DelegatingSheet(this, (BoundDoorsSheet)ds);
		}
		return null;
	}

	protected void setDelegate(DelegatingSheet delegateSheet){
		delegate = delegateSheet;
		// The id goes into unit (0, 9), the slot getAuxSheet reads while delegate is null.
		setDoorsUnitWithoutRS(0, 9, delegateSheet.getID());
	}
	
	@Override
	public void dispose(){
		super.dispose();
		if(delegate!=null){
			delegate.dispose();
			// Clearing the field stops later calls from forwarding to the disposed delegate.
			delegate = null;
		}
	}
	
	@Override
	public Object getCellForWP(int row, int col) {
		return _getCellObj(row, col);
	}

	@Override
	public void insertCellValueForWP(int row, int col, int count) {
		// Treats the given row as a run of values: count cells open at col and the rest shift
		// right.
		insertSysRangeToRight(row, col, 1, count);
	}

	@Override
	public void delCellValueForWP(int row, int col, int count) {
        // Removes count cells from the row at col, and the cells after them shift left.
        deleteSysRangeToLeft(row, col, 1, count);
	}

	@Override
	public void setCellForWP(int row, int col, Object value) {
		setDoorsUnit(row, col, value);
	}
}
