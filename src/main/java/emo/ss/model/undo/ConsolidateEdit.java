/*
 * Captures the cell values of a rectangular range before a consolidation, and again after it
 * through setNewValue, so that undo writes the old grid back and redo writes the new one.
 * setNewValue must run before redo or clear, because only the constructor fills oldValue. Both
 * directions reselect a stored range and trigger recalculation over the whole rectangle.
 */
package emo.ss.model.undo;

import emo.commonobj.AttrHelper;
import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;

import java.util.Vector;

public class ConsolidateEdit extends EAbstractUndoableEdit {
	private SpreadsheetBook book;
	private Worksheet sheet;
	private int beginRow;
	private int beginColumn;
	private int rowCount;
	private int columnCount;
	private Object[][] oldValue;
	private Object[][] newValue;
	private BasicRange oldS;
	private BasicRange newS;
	private boolean canUndoRedo = true;

	public ConsolidateEdit(SpreadsheetBook book, Worksheet sheet, int startRow,
			int startColumn, int endRow, int endColumn, BasicRange oldS) {
		super();
		this.book = book;
		this.sheet = sheet;
		this.oldS = oldS;
		this.beginRow = startRow;
		this.beginColumn = startColumn;
		// Counts are inclusive; for example, rows 2 to 5 give 4 rows.
		this.rowCount = endRow
				- startRow + 1;
		this.columnCount = endColumn
				- startColumn + 1;
		initArray();
	}

	/**
	 * 获取所选范围内的原始数据
	 */
	private void initArray() {
		oldValue = new Object[rowCount][columnCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				oldValue[i][j] = sheet.getCellValue(beginRow + i,
						beginColumn + j);
			}
		}
	}

	/**
	 * Writes one cell only when it lies within rows 0..65535 and columns 0..16383, is not
	 * protected, is not reported by checkCellInRange, and does not hold an AttrHelper. Otherwise
	 * the stored value is skipped silently.
	 */
	private void setCellValue(int row, int column, Object value) {
		if (row < 0 || row > 65535 || column < 0
				|| column > 16383) {
			return;
		}
		if (this.book.isProtected(this.sheet, row, column, 1, 1)) {
			return;
		}
		if (MultiCalculationSupport.checkCellInRange(this.sheet, row, column)) {
			return;
		}
		Object obj = sheet.getCellValue(row, column);
		// 单元格中为AttrHelper时不做更改
		if (obj instanceof AttrHelper) {
			return;
		}
		// This is a reference comparison: the identical object is not written again, but equal yet
		// distinct values still are.
		if (obj != value) {
			sheet.setCellValue(row, column, value);
		}
	}

	@Override
	public void clear() {
		this.book = null;
		this.sheet = null;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				newValue[i][j] = null;
				oldValue[i][j] = null;
			}
		}
		oldValue = null;
		newValue = null;
		newS = null;
		oldS = null;
	}

	/**
	 * 重做
	 */
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (canUndoRedo) {
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					setCellValue(beginRow + i, beginColumn + j, newValue[i][j]);
				}
			}
			// Activating the sheet and selecting newS brings the user's view back to the
			// consolidation result.
			sheet.fireEvents(2L);
			book.setActiveSheet(sheet.getID());
			Vector<BasicRange> tmp = new Vector<BasicRange>();
			tmp.add(this.newS);
			book.setSelectVector(tmp, true);
		}
		// 重新计算
		Recalculator.onRangeChanged(book, sheet, beginRow, beginColumn, beginRow + rowCount - 1, beginColumn + columnCount - 1);
		return true;
	}

	/**
	 * 设置处理后的范围及数据以便在撤销或重做时使用
	 */
	public void setNewValue(BasicRange range) {
		// 获取新的操作范围
		this.newS = range;
		// 获取更改的数据
		newValue = new Object[rowCount][columnCount];
		// Reads the same rectangle as initArray, so both arrays share the index [i][j] for cell
		// (beginRow+i, beginColumn+j).
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				newValue[i][j] = sheet.getCellValue(beginRow + i, beginColumn + j);
			}
		}
	}

	/**
	 * 撤销
	 */
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (canUndoRedo) {
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					setCellValue(beginRow + i, beginColumn + j, oldValue[i][j]);
				}
			}
			sheet.fireEvents(2L);
			book.setActiveSheet(sheet.getID());
			Vector<BasicRange> tmp = new Vector<BasicRange>();
			// Undo selects oldS, the range passed to the constructor, rather than newS.
			tmp.add(this.oldS);
			book.setSelectVector(tmp, true);
		}
		// 重新计算
		Recalculator.onRangeChanged(book, sheet, beginRow, beginColumn, beginRow + rowCount - 1, beginColumn + columnCount - 1);
		return true;
	}
}
