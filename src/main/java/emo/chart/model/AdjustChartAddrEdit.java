/*
 * Keeps the source addresses of charts in step with cell moves, with row, column or cell insertion
 * and deletion, and with sheet removal, as an undoable edit. Each entry point first copies the
 * source ranges of every chart found in the open books into RecordRange snapshots. It then
 * rewrites the copies that lie on the selected book and sheets and calls undoRedo, which swaps
 * those copies with the ranges held in each chart's sheet. The swap stores the displaced ranges
 * back into the records, so each later undo or redo repeats the same swap and toggles between old
 * and new addresses. The isEmptyAddress field carries overflow and deletion results from the
 * getInsert helpers back to changeAddress1.
 */
package emo.chart.model;

import app.editor.ShapeObject;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class AdjustChartAddrEdit extends EAbstractUndoableEdit {
	/** 当前选中bookName */
	private String activeBookName;
	/** 当前选中多个Sheet的Ids */
	private int[] activeSheetIds;
	/** 记录信息 */
	private ArrayList recordRanges;
	/** 是单元格的插入还是删除 true:单元格的插入和删除 ; false:行或列的插入和删除 */
	private boolean isCellOption;
	/** true:插入操作; false:删除操作 */
	private boolean isInsert;

	/** true:行; false:列 */
	private boolean isRow;
	/** 单元格插入类型: 0: 插入的是行 ; 1:插入的是列; 2:单元格选择框方式插入 */
	private int insertType;

	/** 选择框的ranges */
	private Vector selectVector;
	/** 插入或删除的超出回滚 */
	private boolean isEmptyAddress;

	/**
	 * 
	 * @param activeBookName
	 *            当前选中的BookName
	 * @param sheetId
	 *            当前表ID(移动前)
	 * @param sheetId2
	 *            目标表ID(移动后)
	 * @param row
	 *            开始行
	 * @param column
	 *            开始列
	 * @param row2
	 *            目标(移动后)开始行
	 * @param column2
	 *            目标(移动后)开始列
	 * @param rowspan
	 *            行数
	 * @param colspan
	 *            列数
	 */
	public AdjustChartAddrEdit(String activeBookName, int sheetId, int sheetId2, int row, int column, int row2,
			int column2, int rowspan, int colspan) {
		this.activeBookName = activeBookName;
		// Only the source sheet counts as selected, so changeAddress2 handles ranges on that
		// sheet, and the target sheet is tested on its own.
		activeSheetIds = new int[] { sheetId };
		recordRanges = null;
		// With no chart anywhere, recordRanges stays null, so undo and redo do nothing beyond the
		// superclass calls.
		if (ChartSeriesData.hasChartInDoors())
			process2(sheetId2, row, column, row2, column2, rowspan, colspan);
	}

	/**
	 * 撤销Sheet构造函数
	 * 
	 * @param activeBookName
	 *            当前选中
	 * @param activeSheetIds
	 *            当前选中多个Sheet的Ids
	 */
	public AdjustChartAddrEdit(String activeBookName, int[] activeSheetIds) {
		// Only stores the book and sheets; no address changes until removeSheet is called.
		this.activeBookName = activeBookName;
		this.activeSheetIds = activeSheetIds;
	}

	/**
	 * 插入或删除构造函数
	 * 
	 * @param activeBookName
	 * @param activeSheetIds
	 * @param selectVector
	 * @param isCellOption
	 * @param isInsert
	 * @param isRow
	 */
	public AdjustChartAddrEdit(String activeBookName, int[] activeSheetIds, Vector selectVector, boolean isCellOption,
			boolean isInsert, boolean isRow) {
		super();
		this.activeBookName = activeBookName;
		this.activeSheetIds = activeSheetIds;
		this.isCellOption = isCellOption;
		this.isInsert = isInsert;
		this.isRow = isRow;
		this.selectVector = selectVector;
		// For example, isCellOption false with isRow false gives 1 (whole columns); isCellOption
		// true always gives 2, and isRow then picks rows or columns inside getInsertLines.
		insertType = (isCellOption) ? 2 : ((isRow) ? 0 : 1);
		recordRanges = null;

		if (ChartSeriesData.hasChartInDoors()) {
			process1();
		}
	}

	/**
	 * Moves each part's start and end by the signed line count that getInsertLines reports for
	 * that edge; a part that would overflow or that falls inside a deleted block is flagged
	 * instead of moved.
	 */
	private void changeAddress1(MultiRange ranges) {
		if (ranges == null)
			return;
		// 393216 equals 1 << 17 | 1 << 18, the bits set by removeSheetAddress and by a dropped
		// first part, so a range already flagged that way is not moved again.
		if ((ranges.getFlag() & 393216) != 0)
			return;
		if (isSelectedSheet(ranges.getBookName(), ranges.getSheetID()) == false)
			return;
		int[] startRows = ranges.getStartRows();
		int[] startCols = ranges.getStartColumns();
		int[] endRows = ranges.getEndRows();
		int[] endCols = ranges.getEndColumns();
		// The four coordinate arrays are read by the same index, so they must be at least as long
		// as startRows.
		if ((startRows == null) || (startCols == null) || (endRows == null) || (endCols == null)
				|| startRows.length == 0)
			return;
		int n = startRows.length;
		int startRow;
		int startCol;
		int endRow;
		int endCol;
		switch (insertType) {
		case 0:
			for (int i = 0; i < n; i++) {
				// Reset for each part, because the helpers only ever set it to true and never
				// clear it.
				isEmptyAddress = false;
				startRow = startRows[i];
				startCol = startCols[i];
				endRow = endRows[i];
				endCol = endCols[i];
				// A part covering rows 0 to 65535 is not shifted. The loop moves on, so any later
				// parts of this range are still adjusted.
				if (startRow == 0 && endRow == 65535) {
					continue;
				}
				// Example for inserted rows 3..4 and a part spanning rows 5..10: the start sees
				// one selection at or above row 5 with height 2, so it becomes 7, and the end
				// likewise becomes 12.
				int insertLine = getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], true);
				if (!isEmptyAddress) {
					startRows[i] = startRow + insertLine;
					// The end call receives the start that was already shifted, but
					// getInsertRowLines ignores it when isStart is false and measures from
					// endRows[i].
					endRows[i] = endRow + getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], false);
				} else {// 超出
					// The dropped part is marked by bit 18 + i (part 2 sets 1 << 20), the whole
					// range is marked deleted, and its coordinates are left as they were.
					ranges.setFlag(ranges.getFlag() | 1 << (18 + i));
					ranges.setRangeDeleted((byte) 1);
				}
			}
			break;
		case 1:
			for (int i = 0; i < n; i++) {
				isEmptyAddress = false;
				startRow = startRows[i];
				startCol = startCols[i];
				endRow = endRows[i];
				endCol = endCols[i];
				// A part spanning columns 0 to 16383 ends the method with return, so parts after
				// it keep their columns.
				if (startCol == 0 && endCol == 16383) {
					return;
				}
				int insertLine = getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], true);
				if (!isEmptyAddress) {
					startCols[i] = startCol + insertLine;
					endCols[i] = endCol + getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], false);
				} else {// 超出
					ranges.setFlag(ranges.getFlag() | 1 << (18 + i));
					ranges.setRangeDeleted((byte) 1);
				}
			}
			break;
		case 2:
			for (int i = 0; i < n; i++) {
				isEmptyAddress = false;
				startRow = startRows[i];
				startCol = startCols[i];
				endRow = endRows[i];
				endCol = endCols[i];
				// Here the shift is computed before the full-span test, and the direction, rows or
				// columns, comes from isRow.
				int insertLine = getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], true);
				if (!isEmptyAddress) {
					if (isRow) {
						if (startRow == 0 && endRow == 65535) {
							return;
						}
						startRows[i] = startRow + insertLine;
						endRows[i] = endRow + getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], false);
					} else {
						if (startCol == 0 && endCol == 16383) {
							return;
						}
						startCols[i] = startCol + insertLine;
						endCols[i] = endCol + getInsertLines(startRows[i], startCols[i], endRows[i], endCols[i], false);
					}
				} else {// 超出
					ranges.setFlag(ranges.getFlag() | 1 << (18 + i));
					ranges.setRangeDeleted((byte) 1);
				}
			}
			break;
		}
	}

	/**
	 * 修改Range的地址
	 * 
	 * @param ranges
	 *            Range信息
	 * @param sheetId
	 *            复制(剪切)粘贴目标(移动后)的ID
	 * @param row
	 *            复制(剪切)的开始行
	 * @param column
	 *            复制(剪切)的开始列
	 * @param row2
	 *            复制(剪切)的目标(移动后)开始行
	 * @param column2
	 *            复制(剪切)的目标(移动后)开始列
	 * @param rowspan
	 *            复制(剪切)的行数
	 * @param colspan
	 *            复制(剪切)的列数
	 */
	private void changeAddress2(MultiRange ranges, int sheetId, int row, int column, int row2, int column2,
			int rowspan, int colspan) {
		// Uses the same early exits as changeAddress1: null ranges, ranges already flagged, and
		// ranges not on the source sheet.
		if (ranges == null)
			return;
		if ((ranges.getFlag() & 393216) != 0)
			return;
		if (isSelectedSheet(ranges.getBookName(), ranges.getSheetID()) == false)
			return;
		int[] startRows = ranges.getStartRows();
		int[] startCols = ranges.getStartColumns();
		int[] endRows = ranges.getEndRows();
		int[] endCols = ranges.getEndColumns();
		if ((startRows == null) || (startCols == null) || (endRows == null) || (endCols == null)
				|| startRows.length == 0)
			return;
		int i;
		// Example: moving a block from row 2, column 1 to row 10, column 1 gives rowOffset 8 and
		// colOffset 0.
		int rowOffset = row2 - row;
		int colOffset = column2 - column;
		int startRow;
		int startCol;
		int endRow;
		int endCol;
		int n = startRows.length;
		for (i = 0; i < n; i++) {
			startRow = startRows[i];
			startCol = startCols[i];
			endRow = endRows[i];
			endCol = endCols[i];

			// A part lying wholly inside the moved block travels with it, and the whole range is
			// moved to the target sheet. With the example above and rowspan 3, a part at rows 3..4
			// lands on rows 11..12.
			if (startRow >= row && startCol >= column && endRow < (row + rowspan) && endCol < (column + colspan)) {
				ranges.setSheetID(sheetId);
				startRows[i] = startRow + rowOffset;
				endRows[i] = endRow + rowOffset;
				startCols[i] = startCol + colOffset;
				endCols[i] = endCol + colOffset;
			} else {
				// 图所在的sheet不是目标sheet
				if (!isSelectedSheet(ranges.getBookName(), sheetId))
					continue;
				// isRowCopy is true when the part spans a single row (endRow <= startRow), and
				// isColCopy is true when the block moves to another column.
				boolean isColCopy = false;// 是否列剪贴
				boolean isRowCopy = false;// 是否行剪贴
				if (endRow > startRow) {
					isRowCopy = false;
				} else {
					isRowCopy = true;
				}
				if (column2 == column) {
					isColCopy = false;
				} else {
					isColCopy = true;
				}

				// A single-row part, with the block moving sideways within the same rows, is
				// trimmed where the moved block and the part meet.
				if ((isRowCopy && isColCopy) && (row == row2)) {// 是否行列剪贴
					if ((startCol >= column) && (startRow >= row) && (startCol < (column + colspan))
							&& (endRow < (row + rowspan)) && (column2 <= endCol)) {// -1,0-----1,1
						// Example: block columns 2..3 (colspan 2) moved to column 4 and a part at
						// columns 2..5 give col = 5. endCol is not above 5, so the part becomes
						// columns 4..5; with endCol 6 it would become columns 4..6.
						int col = column2 + colspan - 1;
						if (endCol > col) {// -1,0-----1,2
							startCols[i] = startCol + colOffset;
						} else {// -1,0-----1,1
							startCols[i] = column + colspan;
							endCols[i] = col;
						}
					} else {
						// Example: block columns 4..5 moved to column 2 and a part at columns
						// 3..4. endCol 4 lies in the block and 2 + 2 > 3, but startCol 3 is not
						// below 2, so the part becomes columns 2..3.
						if ((endCol >= column) && (startRow >= row) && (endCol < (column + colspan))
								&& (endRow < (row + rowspan)) && ((column2 + colspan) > startCol)) {// 1,0-----0,1
							if (startCol < column2) {// 1,0-----0,2
								endCols[i] = endCol + colOffset;
							} else {// 1,0-----0,1
								startCols[i] = column2;
								endCols[i] = column - 1;
							}
						}
					}
				} else if (!isRowCopy && !isColCopy && (column == column2)) {// 否
					if ((startRow >= row) && (startCol >= column) && (startRow < (row + rowspan))
							&& (endCol < (column + colspan)) && (row2 <= endRow)) {
						int row3 = row2 + rowspan - 1;
						if (endRow > row3) {
							startRows[i] = startRow + rowOffset;
						} else {
							startRows[i] = row + rowspan;
							endRows[i] = row3;
						}
					} else {
						if ((endRow >= row) && (startCol >= column) && (endRow < (row + rowspan))
								&& (endCol < (column + colspan)) && ((row2 + rowspan) > startRow)) {// 1,0-----0,1
							if (startRow < row2) {// 1,0-----0,2
								endRows[i] = endRow + rowOffset;
							} else {// 1,0-----0,1
								startRows[i] = row2;
								endRows[i] = row - 1;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Counts the columns a cell insertion or deletion shifts an edge by. It only counts selections
	 * that start at or left of the edge and whose rows cover the part's rows, or cover the single
	 * row when endColumn is -1. For deletion, a start inside a selection moves to the selection's
	 * first column, an end inside one moves to the column before it, and a part wholly inside sets
	 * isEmptyAddress.
	 */
	private int getInsertCellColumnLines(int row, int column, int endRow, int endColumn, boolean isStart) {
		int insertLine = 0;
		if (!isStart)
			column = endColumn;
		boolean isRowSelect = (endColumn != -1) ? true : false;
		if (isInsert) {
			int size = selectVector.size();
			BasicRange range;
			for (int i = 0; i < size; i++) {
				range = (BasicRange) selectVector.elementAt(i);
				if (column < range.getStartColumn())
					continue;
				if (isRowSelect && row >= range.getStartRow() && endRow <= range.getEndRow()
						|| !isRowSelect && row >= range.getStartRow() && row <= range.getEndRow())
					insertLine += range.getEndColumn() - range.getStartColumn() + 1;
			}
			// Shifting past column 16383 is reported through isEmptyAddress; the count itself is
			// still returned.
			if (column + insertLine > 16383)
				isEmptyAddress = true;
		} else {
			if (!isRowSelect) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (column < range.getStartColumn())
						continue;
					if (row >= range.getStartRow() && row <= range.getEndRow()) {
						if (column <= range.getEndColumn())
							isEmptyAddress = true;
						else
							insertLine += range.getEndColumn() - range.getStartColumn() + 1;
					}
				}
			} else if (isStart) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (column < range.getStartColumn())
						continue;
					if (row >= range.getStartRow() && endRow <= range.getEndRow()) {
						if (endColumn <= range.getEndColumn())
							isEmptyAddress = true;
						else if (column > range.getEndColumn())
							insertLine += range.getEndColumn() - range.getStartColumn() + 1;
						else
							insertLine += column - range.getStartColumn();
					}
				}
			} else {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (column < range.getStartColumn())
						continue;
					if (row >= range.getStartRow() && endRow <= range.getEndRow()) {
						if (column > range.getEndColumn())
							insertLine += range.getEndColumn() - range.getStartColumn() + 1;
						else
							insertLine += column - range.getStartColumn() + 1;
					}
				}
			}
		}
		return insertLine;
	}

	/**
	 * Row counterpart of getInsertCellColumnLines: it only counts selections whose columns cover
	 * the part's columns, or cover the single column when endRow is -1, and it tests overflow
	 * against 65535.
	 */
	private int getInsertCellRowLines(int row, int column, int endRow, int endColumn, boolean isStart) {
		int insertLine = 0;
		if (!isStart)
			row = endRow;
		boolean isRowSelect = (endRow != -1) ? true : false;
		if (isInsert) {
			int size = selectVector.size();
			BasicRange range;
			for (int i = 0; i < size; i++) {
				range = (BasicRange) selectVector.elementAt(i);
				if (row < range.getStartRow())
					continue;
				if (isRowSelect && column >= range.getStartColumn() && endColumn <= range.getEndColumn()
						|| !isRowSelect && column >= range.getStartColumn() && column <= range.getEndColumn()) {
					insertLine += range.getEndRow() - range.getStartRow() + 1;
				}
			}
			if (row + insertLine > 65535)
				isEmptyAddress = true;
		} else {
			if (!isRowSelect) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (column >= range.getStartColumn() && column <= range.getEndColumn()) {
						if (row <= range.getEndRow())
							isEmptyAddress = true;
						else
							insertLine += range.getEndRow() - range.getStartRow() + 1;
					}

				}
			} else if (isStart) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (column >= range.getStartColumn() && endColumn <= range.getEndColumn()) {
						if (endRow <= range.getEndRow())
							isEmptyAddress = true;
						else if (row > range.getEndRow())
							insertLine += range.getEndRow() - range.getStartRow() + 1;
						else
							insertLine += row - range.getStartRow();
					}
				}
			} else {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (column >= range.getStartColumn() && endColumn <= range.getEndColumn()) {
						if (row > range.getEndRow())
							insertLine += range.getEndRow() - range.getStartRow() + 1;
						else
							insertLine += row - range.getStartRow() + 1;
					}
				}
			}
		}
		return insertLine;
	}

	/**
	 * Same counting as getInsertRowLines but for whole columns. Example: deleting columns 3..5
	 * turns a part at columns 4..10 into columns 3..7.
	 */
	private int getInsertColumnLines(int col, int endColumn, boolean isStart) {
		int insertLine = 0;
		if (!isStart)
			col = endColumn;
		if (isInsert) {
			int size = selectVector.size();
			for (int i = 0; i < size; i++) {
				BasicRange range = (BasicRange) selectVector.elementAt(i);
				if (col < range.getStartColumn())
					continue;
				insertLine += range.getEndColumn() - range.getStartColumn() + 1;
			}
			if (col + insertLine > 16383)
				isEmptyAddress = true;
		} else {
			// An endColumn of -1 marks a single-column reference, which is either dropped or moved
			// by the full width of each deleted block to its left.
			if (endColumn == -1) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (col < range.getStartColumn())
						continue;
					if (col <= range.getEndColumn())
						isEmptyAddress = true;
					else
						insertLine += range.getEndColumn() - range.getStartColumn() + 1;
				}
			} else if (isStart) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (col < range.getStartColumn())
						continue;
					if (endColumn <= range.getEndColumn())
						isEmptyAddress = true;
					else if (col > range.getEndColumn())
						insertLine += range.getEndColumn() - range.getStartColumn() + 1;
					else
						insertLine += col - range.getStartColumn();
				}
			} else {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (col < range.getStartColumn())
						continue;
					if (col > range.getEndColumn())
						insertLine += range.getEndColumn() - range.getStartColumn() + 1;
					else
						insertLine += col - range.getStartColumn() + 1;
				}
			}
		}
		return insertLine;
	}

	/**
	 * Sends the work to the helper for the edit kind, then negates the count for deletion. For
	 * example, three rows deleted above an edge give -3.
	 */
	private int getInsertLines(int startRow, int startCol, int endRow, int endCol, boolean isStart) {
		int insertLine;
		switch (insertType) {
		case 0:
			insertLine = getInsertRowLines(startRow, endRow, isStart);
			break;
		case 1:
			insertLine = getInsertColumnLines(startCol, endCol, isStart);
			break;
		case 2:
			if (isRow) {
				insertLine = getInsertCellRowLines(startRow, startCol, endRow, endCol, isStart);
			} else {
				insertLine = getInsertCellColumnLines(startRow, startCol, endRow, endCol, isStart);
			}
			break;
		default:
			insertLine = 0;
			break;
		}
		if (!isInsert) {
			insertLine = -insertLine;
		}
		return insertLine;
	}

	/**
	 * Sums the heights of the selected blocks that start at or above the edge row. Selections
	 * below the edge are skipped, so blocks inserted after a part never move it.
	 */
	private int getInsertRowLines(int row, int endRow, boolean isStart) {
		int insertLine = 0;
		if (!isStart)
			row = endRow;
		if (isInsert) {
			int size = selectVector.size();
			for (int i = 0; i < size; i++) {
				BasicRange range = (BasicRange) selectVector.elementAt(i);
				if (row < range.getStartRow())
					continue;
				insertLine += range.getEndRow() - range.getStartRow() + 1;
			}
			// With 3 rows inserted above row 65534, 65534 + 3 > 65535, so the part is dropped
			// rather than moved.
			if (row + insertLine > 65535)
				isEmptyAddress = true;
		} else {
			// A single-row reference inside a deleted block is dropped; one below a block moves up
			// by the block's height.
			if (endRow == -1) {
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (row <= range.getEndRow())
						isEmptyAddress = true;
					else
						insertLine += range.getEndRow() - range.getStartRow() + 1;
				}

			} else if (isStart) {
				// Start edge. Example: delete rows 3..5 with a part at rows 4..10. Row 4 is inside
				// the block but endRow 10 is below it, so the count is 4 - 3 = 1, and after
				// negation the start becomes 3. A part ending inside the block is dropped.
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (endRow <= range.getEndRow())
						isEmptyAddress = true;
					else if (row > range.getEndRow())
						insertLine += range.getEndRow() - range.getStartRow() + 1;
					else
						insertLine += row - range.getStartRow();
				}
			} else {
				// End edge. Example: with rows 3..5 deleted, end row 10 lies below the block and
				// moves by 3 to 7. End row 4 of a part at rows 1..4 counts 4 - 3 + 1 = 2 and
				// becomes 2.
				int size = selectVector.size();
				for (int i = 0; i < size; i++) {
					BasicRange range = (BasicRange) selectVector.elementAt(i);
					if (row < range.getStartRow())
						continue;
					if (row > range.getEndRow())
						insertLine += range.getEndRow() - range.getStartRow() + 1;
					else
						insertLine += row - range.getStartRow() + 1;
				}
			}
		}
		return insertLine;
	}

	/**
	 * 记录图表的Range信息
	 */
	private void initRecordRanges() {
		// Snapshots every chart in every registered book, not just the selected sheets; the
		// isSelectedSheet checks later decide which snapshots change.
		Vector books = DoorsRegistry.getBooks();
		if (books == null || books.size() == 0) {
			recordRanges = null;
			return;
		}
		int n = books.size();
		int len;
		// Each call starts a fresh list, so records from an earlier call are dropped.
		recordRanges = new ArrayList();
		for (int i = 0; i < n; i++) {
			DoorsWorkbook book = (DoorsWorkbook) books.elementAt(i);
			if (book == null)
				continue;
			SpreadsheetBook sbook = book.getDocumentInfo();
			if (sbook == null)
				continue;
			int[] ids = ChartSeriesData.getSheetIds(sbook);
			if (ids == null)
				continue;
			len = ids.length;
			for (int j = 0; j < len; j++) {
				Worksheet sheet = sbook.getSheet(ids[j]);
				DoorsSheet subject = sbook.getDoorsSheet(ids[j]);
				// On a chart sheet, the sheet's own chart is recorded first, then charts held in
				// its shapes.
				if (sheet.getSheetChartFlag()) {
					// 图表
					ApplicationChart object = (ApplicationChart) sbook.getIApplicationChart(ids[j]);
					if (object != null) {
						int _index = object.getIndex();
						// Indexes of -1 and Integer.MAX_VALUE are skipped, so only charts with a
						// usable index are recorded.
						if (_index != -1 && _index != Integer.MAX_VALUE) {
							Object[] objs = object.getSheet().getRowObject(
									ChartAttrUtil.readIntSimple(object.getSheet(), _index, 196608, 16210));
							// judgeRecordRanges keeps a chart that several paths reach from being
							// recorded twice; each recorded chart is also marked for data refresh
							// and layout.
							if (objs != null && judgeRecordRanges(_index, sheet)) {
								recordRanges.add(new RecordRange(object.getSheet().getParent().getBookName(),
										object.getSheet().getMainSheet().getID(), _index, objectsToMultiRanges(objs)));

								ChartAttrUtil.setNeedsDataRefresh(object.getSheet(), _index, true);
								ChartAttrUtil.setNeedsLayOut(object.getSheet(), _index, true);
							}
						}
						ShapeObject[] shapes = object.getShapeModel().getCurrentObjects();
						int shapeCount = (shapes != null) ? shapes.length : 0;
						for (int k = 0; k < shapeCount; k++) {
							if (shapes[k] == null)
								continue;

							if (shapes[k] instanceof CompositeObject) {
								ShapeObject[] tempShape = ((CompositeObject) shapes[k]).getObjects();
								if (tempShape != null) {
									// Composite shapes are searched from the last child to the
									// first, and only children of object type 3 that hold an
									// ApplicationChart are taken.
									for (int m = tempShape.length - 1; m >= 0; m--) {
										if (tempShape[m] != null && tempShape[m].getObjectType() == 3
												&& tempShape[m].getDataByPointer() instanceof ApplicationChart) {
											object = (ApplicationChart) tempShape[m].getDataByPointer();

											int index = object.getIndex();
											if (index != -1 && index != Integer.MAX_VALUE) {
												Object[] objs = object.getSheet()
														.getRowObject(ChartAttrUtil.readIntSimple(object.getSheet(),
																index, 196608, 16210));
												if (objs != null && judgeRecordRanges(index, sheet)) {
													recordRanges
															.add(new RecordRange(
																	object.getSheet().getParent().getBookName(),
																	object.getSheet().getMainSheet().getID(), index,
																	objectsToMultiRanges(objs)));

													ChartAttrUtil.setNeedsDataRefresh(object.getSheet(), index, true);
													ChartAttrUtil.setNeedsLayOut(object.getSheet(), index, true);
												}
											}
										}
									}
								}
							} else if (shapes[k].getObjectType() == 3
									&& shapes[k].getDataByPointer() instanceof ApplicationChart) {
								object = (ApplicationChart) shapes[k].getDataByPointer();

								int index = object.getIndex();
								if (index != -1 && index != Integer.MAX_VALUE) {
									Object[] objs = object.getSheet().getRowObject(
											ChartAttrUtil.readIntSimple(object.getSheet(), index, 196608, 16210));
									if (objs != null && judgeRecordRanges(index, sheet)) {
										recordRanges.add(new RecordRange(object.getSheet().getParent().getBookName(),
												object.getSheet().getMainSheet().getID(), index,
												objectsToMultiRanges(objs)));

										ChartAttrUtil.setNeedsDataRefresh(object.getSheet(), index, true);
										ChartAttrUtil.setNeedsLayOut(object.getSheet(), index, true);
									}
								}
							}
						}
					}
				} else {
					// 嵌入
					Iterator cells = sheet.iterator();
					// On an ordinary sheet, charts stored as cell values are collected first.
					while (cells.hasNext()) {
						Object cellValue = ((CellModel) cells.next()).getCellValue();
						if (cellValue instanceof ApplicationChart) {
							ApplicationChart object = (ApplicationChart) cellValue;

							int _index = object.getIndex();
							if (_index != -1 && _index != Integer.MAX_VALUE) {
								Object[] objs = object.getSheet().getRowObject(
										ChartAttrUtil.readIntSimple(object.getSheet(), _index, 196608, 16210));
								if (objs != null && judgeRecordRanges(_index, sheet)) {
									recordRanges.add(new RecordRange(object.getSheet().getParent().getBookName(),
											object.getSheet().getMainSheet().getID(), _index, objectsToMultiRanges(objs)));

									ChartAttrUtil.setNeedsDataRefresh(object.getSheet(), _index, true);
									ChartAttrUtil.setNeedsLayOut(object.getSheet(), _index, true);
								}
							}
						}
					}
					// Then charts stored in row object 48 are collected, skipping any whose own
					// sheet has a different ID from this one.
					int col = subject.getMaxColumn(48, 48);
					for (int k = 0; k < col; k++) {
						Object value = subject.getRowObjectOneValue(48, k);
						if (value instanceof ApplicationChart) {
							ApplicationChart object = (ApplicationChart) value;
							if (object.getISheet() != null && object.getISheet().getID() != subject.getID())
								continue;
							int _index = object.getIndex();
							if (_index != -1 && _index != Integer.MAX_VALUE) {
								Object[] objs = object.getSheet().getRowObject(
										ChartAttrUtil.readIntSimple(object.getSheet(), _index, 196608, 16210));
								if (objs != null && judgeRecordRanges(_index, sheet)) {
									recordRanges.add(new RecordRange(object.getSheet().getParent().getBookName(),
											object.getSheet().getMainSheet().getID(), _index, objectsToMultiRanges(objs)));

									ChartAttrUtil.setNeedsDataRefresh(object.getSheet(), _index, true);
									ChartAttrUtil.setNeedsLayOut(object.getSheet(), _index, true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 是否是我们选中过的Sheet
	 */
	private boolean isSelectedSheet(String bookName, int sheetId) {
		// activeBookName must be non-null, and the book name must match before any sheet ID is
		// compared.
		if (!activeBookName.equals(bookName))
			return false;
		int len = activeSheetIds.length;
		for (int i = 0; i < len; i++) {
			if (activeSheetIds[i] == sheetId)
				return true;
		}
		return false;
	}

	/**
	 * 判断此Range是否记录过
	 */
	private boolean judgeRecordRanges(int _index, Worksheet sheet) {
		// Returns false when a record with the same sheet ID and chart index exists; an empty list
		// lets anything through.
		if (recordRanges == null || recordRanges.size() == 0)
			return true;
		int length = recordRanges.size();
		for (int i = 0; i < length; i++) {
			RecordRange rr = (RecordRange) recordRanges.get(i);
			if (DoorsRegistry.getBook(rr.bookName) == null)
				continue;
			SpreadsheetBook book = DoorsRegistry.getBook(rr.bookName).getDocumentInfo();
			if (book == null)
				continue;
			Worksheet sh = book.getSheet(rr.sheetId);
			if (sh.getID() == sheet.getID()) {
				if (rr.index == _index)
					return false;
			}
		}
		return true;
	}

	/**
	 * Each element must be a MultiRange, or the cast throws; a null input gives null.
	 */
	private MultiRange[] objectsToMultiRanges(Object[] objs) {
		if (objs == null)
			return null;
		int len = objs.length;
		MultiRange[] ranges = new MultiRange[len];
		for (int i = 0; i < len; i++) {
			ranges[i] = (MultiRange) objs[i];
		}
		return ranges;
	}

	/**
	 * 插入或删除时修改
	 */
	private void process1() {
		// Snapshot first, then rewrite the copies, then swap them into the sheets. A swap without
		// a prior rewrite would leave the addresses unchanged.
		initRecordRanges();
		if (recordRanges == null)
			return;
		int len = recordRanges.size();
		for (int i = 0; i < len; i++) {
			RecordRange rr = (RecordRange) recordRanges.get(i);
			MultiRange[] mr = rr.getRanges();
			for (MultiRange element : mr) {
				changeAddress1(element);
			}
		}
		// This first swap applies the edit; it happens in the constructor, before any undo or
		// redo.
		undoRedo();
	}

	/**
	 * 移动单元格区域时修改
	 * 
	 * @param sheetId
	 * @param row
	 * @param column
	 * @param row2
	 * @param column2
	 * @param rowspan
	 * @param colspan
	 */
	private void process2(int sheetId, int row, int column, int row2, int column2, int rowspan, int colspan) {
		initRecordRanges();
		if (recordRanges == null)
			return;
		int len = recordRanges.size();
		for (int i = 0; i < len; i++) {
			RecordRange rr = (RecordRange) recordRanges.get(i);
			MultiRange[] mr = rr.getRanges();
			for (MultiRange element : mr) {
				changeAddress2(element, sheetId, row, column, row2, column2, rowspan, colspan);
			}
		}
		undoRedo();
	}

	/**
	 * 删除表时
	 * 
	 * @param range
	 * @return
	 */
	private boolean removeSheetAddress(MultiRange range) {
		if (range == null)
			return false;

		if (!isSelectedSheet(range.getBookName(), range.getSheetID()))
			return false;

		// Sheet ID -1 together with bit 17 marks the range as pointing at a removed sheet, which
		// also makes changeAddress1 and changeAddress2 skip it later.
		range.setSheetID(-1);
		range.setFlag(range.getFlag() | 1 << 17);
		return true;
	}

	/**
	 * Swaps each record with the ranges its sheet now holds. For example, if a record holds rows
	 * 7..12 and the sheet holds rows 5..10, the sheet then holds rows 7..12 and the record holds a
	 * copy of rows 5..10, ready for the next call.
	 */
	private void undoRedo() {
		if (recordRanges == null || recordRanges.size() == 0)
			return;
		int length = recordRanges.size();
		for (int i = 0; i < length; i++) {
			RecordRange temp = (RecordRange) recordRanges.get(i);
			if (temp == null)
				continue;
			if (DoorsRegistry.getBook(temp.bookName) == null)
				continue;
			SpreadsheetBook book = DoorsRegistry.getBook(temp.bookName).getDocumentInfo();
			if (book == null)
				continue;
			DoorsSheet subject = book.getDoorsSheet(temp.sheetId);
			if (subject == null)
				continue;
			Object[] objs;
			// The row holding the ranges is read again at each swap from the stored chart index,
			// and never cached.
			int index = ChartAttrUtil.readIntSimple(subject, temp.index, 196608, 16210);
			objs = subject.getRowObject(index);
			MultiRange[] ranges = objectsToMultiRanges(objs);
			subject.modifyRowObject(index, temp.getRanges());
			temp.setRanges(ranges);
		}
		// Repaints the slide view or the EWord view, chosen by getAppType, so charts redraw with
		// their swapped ranges.
		if (MainApp.getInstance().getAppType() == 2 && MainApp.getInstance().getActiveTable() == null) {
			MainApp.getInstance().getPptSlideView().invalidate();
		} else if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null) {
			MainApp.getInstance().getEWord().postInvalidate();
		}
	}

	@Override
	public boolean redo() {
		// Redo and undo both run the same swap, which only works if calls alternate as the undo
		// framework orders them.
		super.redo();
		undoRedo();
		return true;
	}

	/**
	 * 删除表时
	 */
	public void removeSheet() {

		// Exceptions thrown while collecting or swapping are caught and not passed to the caller.
		try {
			initRecordRanges();

			if (recordRanges == null)
				return;
			int len = recordRanges.size();
			for (int i = 0; i < len; i++) {
				RecordRange rr = (RecordRange) recordRanges.get(i);
				MultiRange[] mr = rr.getRanges();
				for (MultiRange element : mr) {
					removeSheetAddress(element);
				}
			}
			undoRedo();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean undo() {
		// Always returns true, whether or not any record was swapped.
		super.undo();
		undoRedo();
		return true;
	}

	/**
	 * Snapshot of one chart's source ranges, keyed by book name, main sheet ID and chart index,
	 * which is how undoRedo finds the chart again.
	 */
	private class RecordRange {
		String bookName;
		int sheetId;
		int index;
		MultiRange[] ranges;

		RecordRange(String bookName, int sheetId, int index, MultiRange[] ranges) {
			this.bookName = bookName;
			this.sheetId = sheetId;
			this.index = index;
			// Stores clones, not the given objects, so later changes to the sheet's ranges do not
			// reach the record.
			setRanges(ranges);
		}

		MultiRange[] getRanges() {
			return ranges;
		}

		void setRanges(MultiRange[] ranges) {
			if (ranges == null) {
				this.ranges = null;
				return;
			}
			int len = ranges.length;
			this.ranges = new MultiRange[len];
			// The book must still be registered. If its document info is null, the array keeps
			// only null entries; null elements stay null.
			SpreadsheetBook book = DoorsRegistry.getBook(bookName).getDocumentInfo();
			if (book == null)
				return;
			DoorsSheet subject = book.getDoorsSheet(sheetId);
			for (int i = 0; i < len; i++)
				this.ranges[i] = (ranges[i] == null) ? null
						: (MultiRange) ranges[i].clone(subject, index, subject, index, 268435456);
		}
	}
}
