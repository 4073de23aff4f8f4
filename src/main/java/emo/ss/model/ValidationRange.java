/*
 * Binds one DataValidation to an inclusive block of cells and stores both as a pair of row objects
 * in a DoorsSheet. save writes the rule first and keeps its handle in slot 5 of this range's row,
 * and the DoorsSheet constructor reads that handle back to rebuild the rule. The setters move or
 * resize the block and are used by ValidationUtils to follow inserted and deleted rows and
 * columns.
 */
package emo.ss.model;

import com.android.java.awt.Rectangle;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;

/**
 * 数据验证范围的类
 *
 */
@SuppressWarnings("serial")
public class ValidationRange implements CellAttributeSet{
	private int startRow;
	private int startColumn;
	private int endRow;
	private int endColumn;
	private DataValidation validation;
	
	private int rowHandle;
	
	/**
	 * Counts become inclusive ends: startRow 3 with rowCount 2 gives endRow 4.
	 */
	public ValidationRange(int startRow,int startCol,int rowCount,int colCount,DataValidation data){
		this.startRow = startRow;
		this.startColumn = startCol;
		this.endRow = startRow+rowCount-1;
		this.endColumn = startCol+colCount-1;
		this.validation = data;
	}
	
	public ValidationRange(DoorsSheet doors,int rowHandle){
		this.rowHandle = rowHandle;
		Object[] objects = doors.getSingleRowObjectForFC(rowHandle);
		startRow = ((Integer)objects[1]).intValue();
		startColumn = ((Integer)objects[2]).intValue();
		endRow = ((Integer)objects[3]).intValue();
		endColumn = ((Integer)objects[4]).intValue();
		validation = new DataValidation(doors,((Integer)objects[5]).intValue());
	}
	
	/**
	 * @return 0 if the area does not intersect this range, 2 if it lies inside it, 1 otherwise
	 */
	public int getOverlapType(int rect1, int rect2, int rect3,
			int rect4) {
		// rect1 and rect3 are the area's first and last columns, and rect2 and rect4 are its first
		// and last rows. Example: for a range of rows 2-5 and columns 1-3, an area of rows 3-4 in
		// column 2 gives 2, and rows 5-7 in column 2 gives 1.
		if (rect4 < startRow || rect2 > endRow || rect3 < startColumn
				|| rect1 > endColumn)
			return 0;
		if (!(rect2 < startRow || rect4 > endRow || rect1 < startColumn || rect3 > endColumn))
			return 2;
		return 1;
	}

	public boolean containsCell(int row, int column) {
		if (row >= startRow && row <= endRow && column >= startColumn
				&& column <= endColumn)
			return true;
		return false;
	}
	
	/**
	 * Frees the rule's row and then this range's row; the check on validation makes a second call
	 * do nothing.
	 */
	public void releaseRowObject(DoorsSheet doors){
		if(validation!=null){
			validation.releaseRowObject(doors);
			validation = null;
			doors.disposeRowObject(rowHandle);
			rowHandle = 0;
		}
	}
	
	/**
	 * The copy gets its own clone of the rule and rowHandle 0, so saving it stores new rows
	 * instead of sharing this range's rows.
	 */
	@Override
	public Object clone(){
		try{
			ValidationRange range = (ValidationRange)super.clone();
			if(validation!=null){
				range.validation = (DataValidation)validation.clone();
			}
			range.rowHandle = 0;
			return range;
		}catch(CloneNotSupportedException e){
			return null;
		}
	}
	
	public int getColumnCount(){
		return endColumn-startColumn+1;
	}
	
	public int getEndColumn(){
		return endColumn;
	}
	
	public int getStartColumn(){
		return startColumn;
	}
	
	/**
	 * x and width are columns and y and height are rows, the same layout ValidationUtils uses for
	 * its rectangles.
	 */
	public Rectangle getRectangle(){
		return new Rectangle(startColumn,startRow,endColumn-startColumn+1,endRow-startRow+1);
	}
	
	public int getRowCount(){
		return endRow-startRow+1;
	}
	
	public int getEndRow(){
		return endRow;
	}
	
	public int getStartRow(){
		return startRow;
	}
	
	public DataValidation getValidation(){
		return validation;
	}
	
	public void setColumnCount(int count){
		endColumn = startColumn+count-1;
	}
	
	/**
	 * Moves the block while keeping its width, so columns 2-5 moved to start at 4 become 4-7. Call
	 * it before setColumnCount when both change.
	 */
	public void setStartColumn(int startCol){
		endColumn = endColumn+(startCol-startColumn);
		startColumn = startCol;
	}
	
	/**
	 * Needs a non-null validation, which is saved first so its handle can go in slot 5.
	 */
	public int save(DoorsSheet doors){
		if(rowHandle>0){
			doors.setCellObjectForFC(rowHandle, 1, startRow);
			doors.setCellObjectForFC(rowHandle, 2, startColumn);
			doors.setCellObjectForFC(rowHandle, 3, endRow);
			doors.setCellObjectForFC(rowHandle, 4, endColumn);
			doors.setCellObjectForFC(rowHandle, 5, validation.save(doors));
		}else{
			Object[] objects = new Object[6];
			objects[0] = 0;
			objects[1] = startRow;
			objects[2] = startColumn;
			objects[3] = endRow;
			objects[4] = endColumn;
			objects[5] = validation.save(doors);
			rowHandle = doors.setSingleRowObject(objects);
			doors.setCellObjectForFC(rowHandle, 0, rowHandle);
		}
		return rowHandle;
	}
	
	public void setRowCount(int rc){
		endRow = startRow+rc-1;
	}
	
	public void setStartRow(int startRow){
		endRow = endRow+(startRow-this.startRow);
		this.startRow = startRow;
	}

}
