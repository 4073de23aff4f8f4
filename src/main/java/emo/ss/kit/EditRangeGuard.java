/*
 * Holds a worksheet's edit ranges, which are defined names, and answers whether cells or
 * selections contain locked or hidden cells. Each instance registers itself as a function listener
 * on its sheet. funChanged disposes it on change type 35 and copies its ranges onto a target sheet
 * on type 34. save writes the array into the book's doors row 214, while registerEditRange stores
 * each range's object in the sheet's row 215. The static helpers find the edit ranges that cover a
 * cell and find a range that exactly matches a rectangle.
 */
package emo.ss.kit;

import app.autosave.RealTimeSaver;

import emo.commonkit.SheetUtils;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.spreadsheet.Sheet;
import emo.ss1.rowview.PositionIterator;

import java.util.Vector;

/**
 * Edit range function
 *
 * 允许用户输入密码修改的区域
 */
public class EditRangeGuard implements FunctionHandler{
	
	/** Bit field */
	public static final int[] FLAG_BITS = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768 };
	/** sheet */
	private Worksheet sheet;
	/** edit ranges list */
	private DefinedName[] editRanges;
	
	public EditRangeGuard(Worksheet sheet) {
		// Registers with the sheet as a function listener, leaving editRanges null until
		// setEditRanges is called.
		this.sheet = sheet;
		sheet.registerFunListener(this);
	}
	
	public EditRangeGuard(Worksheet sheet, Object obj) {
		// Only an Object[] is taken, and each element must be a DefinedName. The elements go into
		// a new array, and any other obj leaves editRanges null.
		if (obj instanceof Object[]) {
			Object[] ranges = (Object[]) obj;
			editRanges = new DefinedName[ranges.length];
			for (int i = editRanges.length - 1; i >= 0; i--) {
				editRanges[i] = (DefinedName) ranges[i];
			}
		}
		this.sheet = sheet;
		sheet.registerFunListener(this);
	}
	
	/**
	 * 在指定表格中指定的单元格中查找允许用户输入密码修改的区域
	 * @return index 0 : the index of clear password range
	 * index >= 1 : edit ranges
	 */
	public static Vector getEditRangesAt(Worksheet sheet, int row, int col, boolean isFindClearText) {
		// Returns null unless the sheet is protected, has edit ranges, and some range covers (row,
		// col). The sheet must be a Sheet. Any range whose address is null makes the whole call
		// return null.
		if (sheet == null || !sheet.isProtected()) {
			return null;
		}
		Sheet sheet2 =(Sheet)sheet;
		DefinedName[] ranges = sheet2.getEditRange();
		if (ranges == null) {
			return null;
		}
		int length = ranges.length;
		if (length < 1) {
			return null;
		}
		Vector results = new Vector();
		results.add(Integer.valueOf(-1)); // index of the clear password range
		boolean isCurrentCell = false;
		for (int i = 0; i < length; i++) {
			DefinedName r = ranges[i];
			CellReference[] cr = r.getAddress(sheet);
			if (cr == null) {
				return null;
			}
			for (int j = cr.length - 1; j >= 0; j--) {
				int firstRow = cr[j].startRow;
				int firstCol = cr[j].startCol;
				// A negative end row or column marks a single-cell reference, so its start stands
				// in for the end.
				int lastRow = cr[j].endRow < 0 ? cr[j].startRow : cr[j].endRow;
				int lastCol = cr[j].endCol < 0 ? cr[j].startCol : cr[j].endCol;
				if ( firstRow <= row && lastRow >= row
						&& firstCol <= col && lastCol >= col) {
					isCurrentCell = true;
					// A range is added once for each of its references that covers the cell, so it
					// can appear more than once.
					results.add(r);
				}
			}
		}
		if (isCurrentCell) {
			if (isFindClearText) {
				for(int i = 1; i < results.size(); i++){
					if(sheet2.isClearPasswordEditRange((DefinedName) results.get(i))){
						// Slot 0 receives the vector index, counted from 1, of the first covering
						// range that isClearPasswordEditRange accepts; otherwise it stays -1.
						results.set(0, i);
						break;
					}
				}
			}
			return results;
		}
		
		return null;
	}

	/**
	 * 返回正确的可编辑区域索引
	 */
	public static DefinedName findEditRange(
			Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
		
		// The overlap extremes are kept across all ranges and are never reset per range. The range
		// being scanned is returned as soon as they equal the request. A range with a null address
		// returns null.
		DefinedName[] ranges = ((Sheet)sheet).getEditRange();
		if (ranges == null) {
			return null;
		}
		int length = ranges.length;
		DefinedName range = null;
		int row = -1, col = -1, right = -1, bottom = -1;
		for (int i = 0; i < length; i++) {
			range = ranges[i];
			CellReference[] cr = range.getAddress(sheet);
			if (cr == null) {
				return null;
			}
			for (int j = cr.length - 1; j >= 0; j--) {
				int firstRow = cr[j].startRow;
				int lastRow = cr[j].endRow == -1 ? firstRow : cr[j].endRow;
				int firstCol = cr[j].startCol;
				int lastCol = cr[j].endCol == -1 ? firstCol : cr[j].endCol;
				
				// A positive r[2] and r[3] mean the request overlaps this reference. The minimum
				// r[1] and r[0], and the maximum r[1] + r[3] - 1 and r[0] + r[2] - 1, are then
				// compared with startRow, startCol, endRow and endCol.
				int[] r = SheetUtils.intersectBounds(
						startCol, startRow, endCol - startCol + 1, endRow - startRow + 1,
						firstCol, firstRow, lastCol - firstCol + 1, lastRow - firstRow + 1);
				if (r[2] > 0 && r[3] > 0) {
					row = row == -1 ? r[1] : Math.min(row, r[1]);
					col = col == -1 ? r[0] : Math.min(col, r[0]);
					right = right == -1 ? r[1] + r[3] - 1 : Math.max(right, r[1] + r[3] - 1);
					bottom = bottom == -1 ? r[0] + r[2] - 1 : Math.max(bottom, r[0] + r[2] - 1);
				}
				if (row == startRow && col == startCol && right == endRow
						&& bottom == endCol) {
					return range;
				}
			}
		}
		
		// Repeats the match test once the loop ends, returning the last range scanned.
		if (row == startRow && col == startCol && right == endRow && bottom == endCol) {
			return range;
		}		
		return null;
	}

	public static boolean hasHiddenCell(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
		// Checks every cell in the inclusive range and stops at the first hidden one, so the cost
		// grows with the range's area.
		for (int row = startRow; row <= endRow; ++row) {
			for (int col = startCol; col <= endCol; ++col) {
				if (sheet.getViewAttribute(row, col).isHidden) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasLockedCell(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
		// Ranges under 1000 rows and 500 columns are checked cell by cell. Larger ones use the
		// whole-column, whole-row and existing-cell checks below.
		if ((endRow - startRow + 1) < 1000 && (endCol - startCol + 1) < 500) {
			for (int row = startRow; row <= endRow; ++row) {
				for (int col = startCol; col <= endCol; ++col) {
					if (sheet.getViewAttribute(row, col).isLocked) {
						return true;
					}
				}
			}
			return false;
		}
		
		// whole columns: check the column attributes
		if (startRow == 0 && endRow == 65535) {
			for (int col = startCol; col <= endCol; ++col) {
				if (sheet.getViewAttribute(-1, col).isLocked) {
					return true;
				}
			}
		}
		// whole rows: check the row attributes
		if (startCol == 0 && endCol == 16383) {
			for (int row = startRow; row <= endRow; ++row) {
				if (sheet.getViewAttribute(row, -1).isLocked) {
					return true;
				}
			}
		}

		// large range: check only the existing cells
		PositionIterator<CellModel> iter = sheet.iterator(startRow, startCol, endRow, endCol);
		while (iter.hasNext()) {
			if (sheet.getViewAttribute(iter.getRow(), iter.getCol()).isLocked) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * hasLockedSelection
	 */
	public static boolean hasLockedSelection(Worksheet sheet) {
		Vector<BasicRange> selectedRanges = sheet.getSelectVector();
		return hasLockedRanges(sheet, selectedRanges);
	}

	/**
	 * hasLockedRanges
	 */
	public static boolean hasLockedRanges(Worksheet sheet, Vector<BasicRange> selectedRanges) {
		// A null vector means nothing is locked. Every cell of every range is read, with none of
		// hasLockedCell's large-range checks.
		if (selectedRanges == null) {
			return false;
		}
		int len = selectedRanges.size();
		BasicRange selRange = null;
		for (int i = 0; i < len; ++i) {
			selRange = selectedRanges.get(i);
			int startRow = selRange.getStartRow();
			int endRow = selRange.getEndRow();
			int startCol = selRange.getStartColumn();
			int endCol = selRange.getEndColumn();
			for (int r = startRow; r <= endRow; ++r) {
				for (int c = startCol; c <= endCol; ++c) {
					if (sheet.getViewAttribute(r, c).isLocked) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	public static boolean hasLockedSelectionOf(SpreadsheetBook book) {
		// Pairs the book's current sheet with the book's own selection vector.
		Worksheet sheet = book.getSheet();
		Vector<BasicRange> selectedRanges = book.getSelectVector();
		return hasLockedRanges(sheet, selectedRanges);
	}

	/********************************************
	 *  Edit range registration
	 */
	
	/**
	 * Store edit ranges
	 */
	public static void registerEditRange(Worksheet sheet, DefinedName range, Object rfObj) {
		// Stores rfObj one slot past row 215's data length, or at index 1 when the length is
		// negative, then records that index as the range's sheet ID. For example, a length of 3
		// gives index 4.
		DoorsSheet aux = sheet.getAuxSheet();
		int len = aux.getRowDataLength(215);
		int index = 1;
		if (len >= 0) {
			index = len + 1;
		}
		sheet.setDoorsObject(215, index, rfObj);
		range.setSheetID(index);
	}
	
	public static void deselectProtected(Worksheet sheet) {
		// Acts only when the sheet is protected and protect option bit 0x2000 is clear. It then
		// clears selections in the active table and its sheet chart, if there is one, and
		// refreshes the view.
		SheetView table = MainApp.getInstance().getActiveTable();
		if (sheet.isProtected() && (sheet.getProtectOption() & 0x2000) == 0) {
			table.getMediator().deSelectAll();
			if (table.getSheetChart() != null) {
				table.getSheetChart().getChartMediator().deSelectAll();
			}
			table.refreshView();
		}
	}
	
	public Object restoreEditRanges(Worksheet sheet) {
		// Returns null when this guard holds no ranges. Otherwise the array goes through
		// SheetUtils.deepCopy, and each resulting sheet ID is replaced by what the target book's
		// saver copyCell returns for this guard's workbook.
		if (editRanges != null) {
			DefinedName[] editRangesClone = (DefinedName[]) SheetUtils.deepCopy(editRanges);
			RealTimeSaver saver = sheet.getBook().getMainSave();
			DoorsWorkbook fromSpreadsheet = this.sheet.getParent();
			for (int i = editRangesClone.length - 1; i >= 0; --i) {
				DefinedName range = editRangesClone[i];
				range.setSheetID(saver.copyCell(fromSpreadsheet, range.getSheetID()));
			}
			
			// The target sheet's guard is looked up under function id 0, matching getFunID, and is
			// created if absent.
			EditRangeGuard editRangeFun = (EditRangeGuard) sheet.getFunction(0);
			if (editRangeFun == null) {
				editRangeFun = new EditRangeGuard(sheet);
			}
			editRangeFun.setEditRanges(editRangesClone);
			return editRangesClone;
		}
		return null;
	}
	
	public DefinedName[] getEditRanges() {
		return editRanges;
	}
	
	/*******************************************************
	 * Function
	 */

	@Override
	public Object canOperate(FunctionChange fun, boolean useCopyResult, int range) {
		fun.getType();
		return null;
	}

	@Override
	public void checkViewStatus(Worksheet sheet, BasicRange[] selections, int lockCells, int type) {		
	}

	/**
	 * Auto dispose function
	 */
	@Override
	public void dispose() {
		// After this, save and setEditRanges must not be called on this instance, because both
		// dereference sheet.
		this.sheet = null;
		this.editRanges = null;
	}
	
	/**
	 * Disposes or restores the edit ranges according to the change type
	 */
	@Override
	public void funChanged(FunctionChange fun, ECompoundEdit ce) {
		// A change already marked as changed is ignored. Only types 35 and 34 act; the target of a
		// restore is the first target sheet.
		if (fun.isChanged()) {
			return;
		}
		int type = fun.getType();
		switch (type) {
			case 35:
				dispose();
				break;
			case 34:
				restoreEditRanges(fun.getTargetSheets()[0]);
				break;
		}
	}

	/**
	 * Get function id
	 */
	@Override
	public int getFunID() {
		// Id 0 is the slot restoreEditRanges reads with getFunction(0).
		return 0;
	}
	
	public void setEditRanges(DefinedName[] list) {
		// Keeps the given array itself and flags the book so the change gets saved.
		this.editRanges = list;
		sheet.getBook().mustSave();
	}

	/**
	 * Store value 
	 */
	@Override
	public void save() {
		// Writes editRanges, which may be null, into doors row 214 under this sheet's ID.
		sheet.getBook().setDoorsRowArray(sheet.getID(), 214, editRanges);
	}

}
