/*
 * Keeps cell comments and change records tied to their cells when whole rows or columns, or blocks
 * of them, are inserted or deleted, and strips comment and other extended attributes from cells
 * that are going away. Each of the eight shift methods returns null at once when the sheet's shape
 * manager has no object list. The delete variants first call removeExtendedCellAttrs on the doomed
 * area with type 4, then walk the cells beyond it and move each comment anchor and each change
 * record's first range back by the deleted count. The insert variants move them forward and record
 * nothing for undo. The remaining helpers look up comments and attribute indices, or build undo
 * edits for comment moves and attribute changes.
 */
package emo.ss.model;

import app.editor.ShapeObject;
import app.util.TextStyle;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.model.undo.MoveCommentEdit;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.spreadsheet.ExtendedCell;
import emo.ss1.rowview.PositionIterator;

/**
 * All members are static and the class holds no state, so every call works only on the sheet
 * passed in.
 */
public class ExtendCellUtil {

	/**
	 * Example: column 2, count 3 gives toColumnIndex 5, clears columns 2 to 4 in every data row,
	 * then a comment found at column 7 is re-anchored to column 4.
	 */
	public static UndoEdit2 deleteColumnsShiftComments(Worksheet sheet, int column, int count) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		// Last data row index, used as the inclusive end row of the removal.
		int rowCount = sheet.getMaxDataRow() - 1;
		int toColumnIndex = column + count;
		UndoEdit2 edit = removeExtendedCellAttrs(sheet, 0, column, rowCount, toColumnIndex - 1, 4);
		ShapeObject obj;
		ChangeRecord cr;
		int rows = sheet.getMaxRow();
		for (int row = 0; row < rows; row++) {
			// Only cells up to the row's own end are scanned, so a row shorter than toColumnIndex
			// shifts nothing.
			int cellCount = sheet.getRowEnd(row);
			for (int col = toColumnIndex; col < cellCount; col++) {
				obj = sheet.getComment(row, col);
				if (obj != null) {
					obj.setCommentRow(row);
					obj.setCommentColumn(col - count);
				}
				// A non-negative index under key 16249 locates a change record in the book; its
				// first range is moved left by the same count so it keeps pointing at the moved
				// cell.
				int nExtAttrIndex = sheet.getExtAttrIndex(row, col, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartColumn(range.getStartColumn() - count);
						range.setEndColumn(range.getEndColumn() - count);
						cr.setFirstRange(range);
					}
				}
			}
		}
		// The returned edit holds only the removals made above; the re-anchoring in the loop is
		// not added to it.
		return edit;
	}

	/**
	 * Example: row 4, count 2 clears rows 4 and 5 across all data columns, then a comment at row 9
	 * is re-anchored to row 7 and a change record spanning rows 8 to 10 becomes 6 to 8.
	 */
	public static UndoEdit2 deleteRowsShiftComments(Worksheet sheet, int row, int count) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		int rowStart = row + count;
		// The removal covers rows row to row + count - 1 and columns 0 to the last data column.
		UndoEdit2 edit = removeExtendedCellAttrs(sheet, row, 0, rowStart - 1, sheet.getMaxDataColumn() - 1, 4);
		ShapeObject obj;
		ChangeRecord cr;
		int rows = sheet.getMaxRow();
		for (int i = rowStart; i < rows; i++) {
			int cols = sheet.getRowEnd(i);
			for (int j = 0; j < cols; j++) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i - count);
					obj.setCommentColumn(j);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartRow(range.getStartRow() - count);
						range.setEndRow(range.getEndRow() - count);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return edit;
	}

	/**
	 * Moves comments and change records at or right of column forward by count; nothing is removed
	 * because no cell is deleted.
	 */
	public static UndoEdit2 insertColumnsShiftComments(Worksheet sheet, int column, int count) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		ShapeObject obj;
		ChangeRecord cr;
		int rowCount = sheet.getMaxRow();
		int colCount = sheet.getMaxColumn();
		for (int row = 0; row < rowCount; row++) {
			// Unlike the delete variants, columns are scanned up to the sheet's maximum column
			// rather than each row's end.
			for (int col = column; col < colCount; col++) {
				obj = sheet.getComment(row, col);
				if (obj != null) {
					obj.setCommentRow(row);
					obj.setCommentColumn(col + count);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(row, col, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartColumn(range.getStartColumn() + count);
						range.setEndColumn(range.getEndColumn() + count);
						cr.setFirstRange(range);
					}
				}
			}
		}
		// Callers get no undo edit for the shift.
		return null;
	}

	/**
	 * Moves comments and change records in rows from row downward by count rows, returning no undo
	 * edit.
	 */
	public static UndoEdit2 insertRowsShiftComments(Worksheet sheet, int row, int count) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		ShapeObject obj;
		ChangeRecord cr;
		int rows = sheet.getMaxRow();
		for (int i = row; i < rows; i++) {
			int cols = sheet.getRowEnd(i);
			for (int j = 0; j < cols; j++) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i + count);
					obj.setCommentColumn(j);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartRow(range.getStartRow() + count);
						range.setEndRow(range.getEndRow() + count);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Example: row 1, column 2, rowCount 2, colCount 3 gives rowEnd 2 and colEnd 5; columns 2 to 4
	 * of rows 1 and 2 are cleared, and cells from column 5 to each row's end in those rows shift
	 * left by 3.
	 */
	public static UndoEdit2 deleteColumnBlockShiftComments(Worksheet sheet, int row, int column, int rowCount, int colCount) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		int rowEnd = row + rowCount - 1;
		int colEnd = column + colCount;
		UndoEdit2 edit = removeExtendedCellAttrs(sheet, row, column, rowEnd, colEnd - 1, 4);
		ShapeObject obj;
		ChangeRecord cr;
		// Only the rows inside the block are walked, from the last one up to the first.
		for (int i = rowEnd; i >= row; i--) {
			int cols = sheet.getRowEnd(i);
			for (int j = colEnd; j < cols; j++) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i);
					obj.setCommentColumn(j - colCount);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartColumn(range.getStartColumn() - colCount);
						range.setEndColumn(range.getEndColumn() - colCount);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return edit;
	}

	/**
	 * Example: row 3, column 1, rowCount 2, colCount 2 clears rows 3 and 4 in columns 1 and 2,
	 * then a comment at row 6, column 2 is re-anchored to row 4.
	 */
	public static UndoEdit2 deleteRowBlockShiftComments(Worksheet sheet, int row, int column, int rowCount, int colCount) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		int rowStart = row + rowCount;
		// Despite its name, colStart holds the block's last column, which the inner loop walks
		// down from to column.
		int colStart = column + colCount - 1;
		UndoEdit2 edit = removeExtendedCellAttrs(sheet, row, column, rowStart - 1, colStart, 4);
		ShapeObject obj;
		ChangeRecord cr;
		int rows = sheet.getMaxRow();
		for (int i = rowStart; i < rows; i++) {
			for (int j = colStart; j >= column; j--) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i - rowCount);
					obj.setCommentColumn(j);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartRow(range.getStartRow() - rowCount);
						range.setEndRow(range.getEndRow() - rowCount);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return edit;
	}

	/**
	 * Scans the rectangle and, for each extended cell, removes either its comment under key 32716
	 * or, failing that, its attribute under key 32709, never both in one pass. With bit 4 of lType
	 * set the removals are collected in a compound edit; otherwise the result is null.
	 */
	public static UndoEdit2 removeExtendedCellAttrs(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, int lType) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		boolean bChangged = false;
		ECompoundEdit edit = (lType & 4) != 0 ? new ECompoundEdit() : null;
		int rowStart = startRow;
		int colStart = startCol;
		// A single-row request keeps endRow as given; a wider one is clamped to the last data row.
		int rowEnd = startRow == endRow ? endRow : Math.min(sheet.getMaxDataRow() - 1, endRow);
		// A single row is clamped to that row's end, several rows to the last data column, so the
		// iterator never runs past data.
		int colEnd = Math.min(startRow != endRow ? sheet.getMaxDataColumn() - 1 : sheet.getRowEnd(rowStart), endCol);
		PositionIterator<CellModel> it = sheet.iterator(rowStart, colStart, rowEnd, colEnd);
		while (it.hasNext()) {
			CellModel cell = it.next();
			int row = it.getRow();
			int col = it.getCol();
			if (cell instanceof ExtendedCell) {
				// The cell's attribute value under key 32716 is taken as the comment index once
				// SheetUtils.checkFlag accepts it.
				int extAttrIndex = cell.getExtAttrValue(32716);
				if (SheetUtils.checkFlag(extAttrIndex)) {
					ShapeObject obj = sheet.getComment(extAttrIndex);
					if (obj != null) {
						if (edit != null) {
							edit.addEdit(new ExtendEdit.CellOthersAttrEdit(sheet, row, col, 32716, lType));
							edit.addEdit(objMgr.removeObject(obj, 0));
						} else
							objMgr.removeObject(obj, 0);
						bChangged = true;
					}
					// The attribute is cleared even when no comment object was found for it, but
					// then bChangged stays false.
					sheet.deleteExtAttrIndex(row, col, 32716, lType);
				} else {
					extAttrIndex = cell.getExtAttrValue(32709);
					if (SheetUtils.checkFlag(extAttrIndex)) {
						if (edit != null)
							edit.addEdit(new ExtendEdit.CellOthersAttrEdit(sheet, row, col, 32709));
						sheet.deleteExtAttrIndex(row, col, 32709, lType);
						bChangged = true;
					}
				}
			}
		}
		// Listeners are told only when something was actually removed; once the sheet reports no
		// comment objects, TextStyle.instance.hidden is reset to false.
		if (bChangged) {
			sheet.fireEvents(131072L);
			if (!ExtendCellUtil.hasPendingCommentChanges(sheet))
				TextStyle.instance.hidden = false;
		}
		// The compound edit is closed before it is returned so callers receive a finished edit.
		if (edit != null)
			edit.end();
		return edit;
	}

	/**
	 * Shifts comments and change records in the block's columns down by rowCount for every row
	 * from row to the sheet's maximum row, walking each row's columns right to left.
	 */
	public static UndoEdit2 insertRowBlockShiftComments(Worksheet sheet, int row, int column, int rowCount, int colCount) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		ShapeObject obj;
		ChangeRecord cr;
		int rows = sheet.getMaxRow();
		for (int i = row; i < rows; i++) {
			for (int j = column + colCount - 1; j >= column; j--) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i + rowCount);
					obj.setCommentColumn(j);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartRow(range.getStartRow() + rowCount);
						range.setEndRow(range.getEndRow() + rowCount);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Shifts comments and change records right by colCount in the block's rows, from column to
	 * each row's end, walking rows bottom to top.
	 */
	public static UndoEdit2 insertColumnBlockShiftComments(Worksheet sheet, int row, int column, int rowCount, int colCount) {
		SSShapeObjectManager objMgr = (SSShapeObjectManager) sheet.getShapeModel();
		sheet.getBook().getDoorsSheet(0).getRowDataLength(20);
		if (objMgr.getObjectsList() == null)
			return null;
		ShapeObject obj;
		ChangeRecord cr;
		for (int i = row + rowCount - 1; i >= row; i--) {
			int cols = sheet.getRowEnd(i);
			for (int j = column; j < cols; j++) {
				obj = sheet.getComment(i, j);
				if (obj != null) {
					obj.setCommentRow(i);
					obj.setCommentColumn(j + colCount);
				}
				int nExtAttrIndex = sheet.getExtAttrIndex(i, j, 16249);
				if (nExtAttrIndex >= 0) {
					cr = (ChangeRecord) sheet.getBook().getDoorsUnit(0, 20, nExtAttrIndex);
					if (cr != null) {
						BasicRange range = cr.getFirstRange();
						range.setStartColumn(range.getStartColumn() + colCount);
						range.setEndColumn(range.getEndColumn() + colCount);
						cr.setFirstRange(range);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the shape manager's comment cell map, or null when the sheet has no shape model.
	 */
	public static int[][] getShapeIndexMatrix(Worksheet sheet) {
		if (sheet.getShapeModel() != null)
			return ((SSShapeObjectManager) sheet.getShapeModel()).getCommentCellMap();
		return null;
	}

	/**
	 * Gives null for a null book or sheet, a negative index, a missing shape manager, an empty
	 * slot, or an object whose type is not 10.
	 */
	public static ShapeObject getCommentObjectAt(SpreadsheetBook book, Worksheet sheet, int index) {
		if (book != null) {
			if (sheet == null) {
				return null;
			} else if (index < 0) {
				return null;
			}
		} else {
			return null;
		}

		SSShapeObjectManager tabRef = (SSShapeObjectManager) sheet.getShapeModel();
		if (tabRef != null) {
			ShapeObject obj = tabRef.getObjectAt(index);
			if (obj == null)
				return null;
			int nType = obj.getObjectType();
			// object type 10 is a comment
			if (nType == 10) {
				return obj;
			}
		}
		return null;
	}

	// 返回extendedcell 上的ExtAttrIndex
	public static int getCellExtAttrIndex(CellModel cell) {
		// The key 32716 value is preferred; 32709 is tried only when the first fails checkFlag,
		// and -1 means neither applies or the cell is not extended.
		if (cell instanceof ExtendedCell) {
			int extAttrIndex = cell.getExtAttrValue(32716);
			if (SheetUtils.checkFlag(extAttrIndex))
				return extAttrIndex;
			extAttrIndex = cell.getExtAttrValue(32709);
			if (SheetUtils.checkFlag(extAttrIndex))
				return extAttrIndex;
		}
		return -1;
	}

	public static int getCellExtAttrIndexAt(Worksheet sheet, int row, int col) {
		return getCellExtAttrIndex(sheet.getCell(row, col));
	}

	/**
	 * True when either attribute is present on the cell at that position.
	 */
	public static boolean hasExtAttrAt(Worksheet sheet, int row, int column) {
		return getCellExtAttrIndexAt(sheet, row, column) != -1;
	}

	/**
	 * True only when the shape manager reports it holds a comment object; a sheet without a shape
	 * model gives false.
	 */
	public static boolean hasPendingCommentChanges(Worksheet sheet) {
		if (sheet.getShapeModel() != null)
			return ((SSShapeObjectManager) sheet.getShapeModel()).hasCommentObject();
		return false;
	}

	/**
	 * The MoveCommentEdit is built before the point is flagged as changed and the shape is
	 * repositioned to its anchor row and column.
	 */
	public static UndoEdit2 moveCommentPoint(Worksheet sheet, ShapeObject point) {
		UndoEdit2 edit = new MoveCommentEdit(point);
		point.setCommentPointChange(true);
		SheetShapeController.positionShapeAtCell(sheet, point, point.getCommentRow(), point.getCommentColumn());
		return edit;
	}

	/**
	 * Builds the undo edit for the single cell, using key 32716 and type 1, before setting the new
	 * index, then returns that edit for the caller to record.
	 */
	public static UndoEdit2 applyOthersAttrEdit(SpreadsheetBook book, int sheetIndex, int row, int col, int index) {
		Worksheet sheet = book.getSheet(sheetIndex);
		UndoEdit2 edit = new ExtendEdit.OthersAttrEdit(sheet, row, col, row, col, 32716, 1);
		sheet.setExtAttrIndex(row, col, 32716, index, 1);
		return edit;
	}

}
