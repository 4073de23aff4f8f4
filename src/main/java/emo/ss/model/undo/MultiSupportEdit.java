/*
 * Records how each sheet's table entries and array-formula ranges move when cells, rows or columns
 * are inserted or deleted across one or more sheets, and replays that on undo and redo. The
 * constructor snapshots the table entries and array ranges of every sheet and precomputes their
 * shifted forms through changeAddress. That method's shift comes from getInsertLines, which counts
 * the selected blocks lying before a range. changeTableAndArray and redo write the shifted state
 * back, undo writes the captured state back, and every pass walks the sheets from last to first.
 */
package emo.ss.model.undo;

import app.calc.function.FormulaUtil;
import app.calc.TableEntry;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.calc.parser.token.CToken;
import emo.ss.model.ArrayFormula;
import emo.ss.model.DataTable;
import emo.ss.model.FormulaAdjusting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 表创建的编辑项
 */
public class MultiSupportEdit extends EAbstractUndoableEdit {
	/**
	 * Scratch flag reset by each changeAddress call and set by the line counters when a range
	 * would be removed by a deletion or pushed past the last row or column; changeAddress then
	 * writes -1 coordinates to mark the range as dropped.
	 */
	private boolean isEmptyAddress;// 添加记录地址为空
	private SpreadsheetBook book;
	private int[] sheetIds;// 多表支持
	private boolean isCellOption;// 是否单元格操作 x,y轴操作
	private boolean isInsert, isRow;
	private Vector selectVector;// 选区集合 x,y轴操作用的
	/**
	 * Passed as the type argument to DataTable.writeTableMap; the six-argument constructor sets it
	 * to 1.
	 */
	private int params;
	/**
	 * Optional; only undo uses it, after the table and array state is restored.
	 */
	private FormulaAdjusting adjustor;

	private int countSheet;// 有几张表需要重新算地址
	/**
	 * oldTableArray, newTableArray and formulaArray run parallel to sheetIds and hold null for a
	 * sheet with nothing to adjust; the two table lists hold TableEntry objects before and after
	 * the shift at matching indexes, and a formula entry is the six-item list built by
	 * changeArrayAddress.
	 */
	private ArrayList[] oldTableArray;
	private ArrayList[] newTableArray;
	private ArrayList[] formulaArray;
	/**
	 * 0 for whole rows, 1 for whole columns and 2 for a cell shift whose direction follows isRow;
	 * it selects both the counter in getInsertLines and the case in changeAddress.
	 */
	private int insertType;

	/**
	 *
	 * @param isInsert
	 *            是增加还是删除表单元格
	 */
	public MultiSupportEdit(SpreadsheetBook book, int[] sheetIds, Vector selectVector, boolean isCellOption,
			boolean isInsert, boolean isRow) {
		this(book, sheetIds, selectVector, isCellOption, isInsert, isRow, 1, null);
	}

	public MultiSupportEdit(SpreadsheetBook book, int[] sheetIds, Vector selectVector, boolean isCellOption,
			boolean isInsert, boolean isRow, int params, FormulaAdjusting adjust) {
		this.book = book;
		this.sheetIds = sheetIds;
		this.isCellOption = isCellOption;
		this.isInsert = isInsert;
		this.isRow = isRow;
		// The selection is cloned so later edits to the caller's vector do not change the shift
		// counts; Vector.clone is shallow, so the BasicRange elements themselves are shared.
		this.selectVector = (Vector) selectVector.clone();
		this.params = params;
		this.adjustor = adjust;

		countSheet = this.sheetIds.length;
		oldTableArray = new ArrayList[countSheet];
		newTableArray = new ArrayList[countSheet];
		formulaArray = new ArrayList[countSheet];
		insertType = (isCellOption ? 2 : isRow ? 0 : 1);
		// Runs last because it reads every field set above; all shifts are computed once, from the
		// book as it stands at construction.
		adaptTableArrayAddress();
	}

	/**
	 * 存储需要调整的表项及数组公式地址
	 */
	private void adaptTableArrayAddress() {
		String emoBook = book.getBookName();
		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];
			// --------表引用调整-----------
			int[] rows = (int[]) book.getDoorsUnit(sheetID, 210, 14);
			// rows lists the rows holding the sheet's table entries; the first object of each row
			// is an int[] of nine values: type, display start row, start column, end row, end
			// column, then first and second reference row and column.
			if (rows == null) {
				oldTableArray[i] = null;
				newTableArray[i] = null;
			} else {
				ArrayList oldTables = new ArrayList(3);
				for (int k = 0; k < rows.length; k++) {
					int[] mapint = (int[]) book.getDoorsRowObject(sheetID, rows[k])[0];
					TableEntry manager = new TableEntry();
					manager.setBookName(emoBook);
					manager.setSheetID(sheetID);
					manager.setType(mapint[0]);
					manager.setStartRow(mapint[1]);
					manager.setStartColumn(mapint[2]);
					manager.setEndRow(mapint[3]);
					manager.setEndColumn(mapint[4]);
					manager.setRefRow(mapint[5]);
					manager.setRefCol(mapint[6]);
					manager.setRef2Row(mapint[7]);
					manager.setRef2Col(mapint[8]);
					oldTables.add(manager);
				}
				oldTableArray[i] = oldTables;
				// The shifted copies are built right away, so newTableArray[i] lines up index by
				// index with oldTables.
				newTableArray[i] = changeTableAddress(oldTables);
			}
			// -----------公式引用调整-----------
			Object[] arrays = book.getDoorsRowObject(sheetID, 213);
			// A sheet with no array rows gets null, and both changeTableArray and
			// getAddRemoveArraysDep skip it.
			if (arrays == null || arrays.length == 0) {
				formulaArray[i] = null;
				continue;
			}
			ArrayList formulaArrays = new ArrayList();
			// Iterates to the row data length and drops null slots, so the indexes later recorded
			// by changeArrayAddress are positions in this compacted list.
			int len = book.getDoorsSheet(sheetID).getRowDataLength(213);
			for (int j = 0; j < len; j++) {
				BasicRange range = (BasicRange) arrays[j];
				if (range != null) {
					formulaArrays.add(range);
				}
			}
			formulaArray[i] = changeArrayAddress(formulaArrays);
		}
	}

	/**
	 * 修改地址，按插入类型平移行或列
	 */
	private void changeAddress(BasicRange range) {
		int startRow = range.getStartRow();
		int startColumn = range.getStartColumn();
		int endRow = range.getEndRow();
		int endColumn = range.getEndColumn();
		// A range already marked as dropped (negative start) is left as it is, so a -1 range is
		// never shifted again.
		if (startRow < 0 || startColumn < 0) {
			return;
		}
		// Must be reset before counting, because the counters only ever set the flag to true.
		isEmptyAddress = false;// 重置

		int x;
		switch (insertType) {
		case 2:
			// For a cell shift the count is taken before the whole-line check, so the flag may be
			// set even when the range is then left in place.
			x = getInsertLines(range, true);
			if (!isEmptyAddress) {
				if (isRow) {
					// 整列引用不调整
					if (startRow == 0 && endRow == 0xffff) {
						return;
					}
					range.setStartRow(startRow + x);
					range.setEndRow(endRow + x);
				} else {
					if (startColumn == 0 && endColumn == 0x3fff) {
						return;
					}
					range.setStartColumn(startColumn + x);
					range.setEndColumn(endColumn + x);
				}
			} else {
				// A dropped cell-shift range is marked on its rows in both directions;
				// changeArrayAddress treats a -1 end row or end column alike as deleted.
				range.setStartRow(-1);
				range.setEndRow(-1);
			}
			break;
		case 0:
			// 整列引用不调整
			if (startRow == 0 && endRow == 0xffff) {
				return;
			}
			// Example: inserting rows 3..5 gives x = 3, so a range on rows 10..12 becomes 13..15;
			// deleting those rows gives x = -3 and rows 7..9.
			x = getInsertLines(range, true);
			if (!isEmptyAddress) {
				range.setStartRow(startRow + x);
				range.setEndRow(endRow + x);
			} else {
				range.setStartRow(-1);
				range.setEndRow(-1);
			}
			break;
		case 1:
			// 整行引用不调整
			if (startColumn == 0 && endColumn == 0x3fff) {
				return;
			}
			x = getInsertLines(range, true);
			if (!isEmptyAddress) {
				range.setStartColumn(startColumn + x);
				range.setEndColumn(endColumn + x);
			} else {
				range.setStartColumn(-1);
				range.setEndColumn(-1);
			}
			break;
		}
	}

	/**
	 * 改变公式地址
	 */
	private ArrayList changeArrayAddress(ArrayList oldRange) {
		ArrayList list = new ArrayList();
		ArrayList deleteRanges = new ArrayList();
		IntList delRanges = new IntList();
		ArrayList changedRanges = new ArrayList();
		IntList changedRangeIndexes = new IntList();
		int row = 0, col = 0;
		// Each range is shifted on a clone so the originals stay as captured; both the deleted and
		// the changed lists keep the original ranges, and their index lists point into oldRange.
		for (int i = 0, len = oldRange.size(); i < len; i++) {
			BasicRange range = (BasicRange) oldRange.get(i);
			BasicRange temp = (BasicRange) range.clone();
			changeAddress(temp);
			if (temp.getEndRow() == -1 || temp.getEndColumn() == -1) {
				deleteRanges.add(range);
				delRanges.add(i);
			} else if (!temp.equals(range)) {
				changedRanges.add(range);
				changedRangeIndexes.add(i);
				// The row and column offsets come from the first changed range and are applied to
				// all moved ranges by shiftRangesByName; while the row offset stays zero, as in a
				// column shift, each later changed range overwrites them.
				if (row == 0) {
					row = temp.getStartRow() - range.getStartRow();
					col = temp.getStartColumn() - range.getStartColumn();
				}
			}
		}
		// Result layout read by changeTableArray and getAddRemoveArraysDep: deleted ranges, their
		// indexes, changed ranges, their indexes, row offset, column offset.
		list.add(deleteRanges.toArray(new BasicRange[deleteRanges.size()]));
		list.add(delRanges.toArray());
		list.add(changedRanges.toArray(new BasicRange[changedRanges.size()]));
		list.add(changedRangeIndexes.toArray());
		list.add(row);
		list.add(col);
		return list;
	}

	/**
	 * 更改表项地址
	 *
	 * @param oldTables
	 * @return
	 */
	private ArrayList changeTableAddress(ArrayList oldTables) {
		int len = oldTables.size();
		ArrayList tables = new ArrayList(len);
		for (int j = 0; j < len; j++) {
			// Entries are cloned so oldTables keeps the pre-shift addresses that undo writes back.
			TableEntry manager = (TableEntry) ((TableEntry) oldTables.get(j)).clone();
			int type = manager.getType();
			// ------------------ 计算填写范围-------------------
			int sRow = manager.getRefRow();
			int sCol = manager.getRefCol();
			// Each reference cell is shifted as a one-cell range; if it is dropped, its row or
			// column becomes -1.
			BasicRange range = new BasicRange(sRow, sCol, sRow, sCol);
			changeAddress(range);
			sRow = range.getStartRow();
			sCol = range.getStartColumn();
			manager.setRefRow(sRow);
			manager.setRefCol(sCol);

			// Only type 2 entries carry a second reference cell.
			if (type == 2) {
				sRow = manager.getRef2Row();
				sCol = manager.getRef2Col();
				range = new BasicRange(sRow, sCol, sRow, sCol);
				changeAddress(range);
				sRow = range.getStartRow();
				sCol = range.getStartColumn();
				manager.setRef2Row(sRow);
				manager.setRef2Col(sCol);
			}

			// ------------- 计算显示范围 -----------------
			int sRow2 = manager.getStartRow();
			int sCol2 = manager.getStartColumn();
			int eRow2 = manager.getEndRow();
			int eCol2 = manager.getEndColumn();
			// The display range is shifted as a whole, so the whole-row and whole-column
			// exemptions of changeAddress apply to it.
			range = new BasicRange(sRow2, sCol2, eRow2, eCol2);
			changeAddress(range);
			sRow2 = range.getStartRow();
			sCol2 = range.getStartColumn();
			eRow2 = range.getEndRow();
			eCol2 = range.getEndColumn();

			manager.setStartRow(sRow2);
			manager.setStartColumn(sCol2);
			manager.setEndRow(eRow2);
			manager.setEndColumn(eCol2);
			tables.add(manager);
		}
		return tables;
	}

	private void changeTableArray(ArrayList[] oldTableArray, ArrayList[] formulaArray, int type, boolean isUndo) {
		String bookName = book.getBookName();
		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];
			// -----------更改mapInt--------
			ArrayList oldTable = oldTableArray[i];
			if (oldTable != null) {
				// Entries are keyed by book, sheet and display start cell, so the map written
				// holds whichever list was passed: captured addresses on undo, shifted ones
				// otherwise.
				HashMap map = listToHashMap(oldTable);
				DataTable.writeTableMap(bookName, sheetID, map, type);
			}
			// ---------------公式依赖 arrayAddResult-------------------
			ArrayList arrayResult = formulaArray[i];
			if (arrayResult != null) {
				BasicRange[] ranges = (BasicRange[]) arrayResult.get(0);// 待删除数组
				int[] delValues = (int[]) arrayResult.get(1);// 待删除序号
				BasicRange[] newRanges = (BasicRange[]) arrayResult.get(2);// 待修改地址数组
				int[] modifiedValues = (int[]) arrayResult.get(3);// 待修改序号
				int x = (Integer) arrayResult.get(4);
				int y = (Integer) arrayResult.get(5);
				// Undo runs the redo steps in reverse order: recalculate the moved ranges, shift
				// them back by the negated offsets, then reattach the deleted ranges at their
				// recorded indexes.
				if (isUndo) {
					ArrayFormula.recalcRangesByName(bookName, sheetID, newRanges, false);
					ArrayFormula.shiftRangesByName(bookName, sheetID, modifiedValues, -x, -y);
					ArrayFormula.attachRangesByName(bookName, sheetID, delValues, ranges, false);
				} else {
					ArrayFormula.detachRangesByName(bookName, sheetID, delValues, false);
					ArrayFormula.shiftRangesByName(bookName, sheetID, modifiedValues, x, y);
					ArrayFormula.recalcRangesByName(bookName, sheetID, newRanges, true);
				}
			}
		}
	}

	private void changeTableFormula(ArrayList[] sourceTable, ArrayList[] targetTable) {
		String bookName = book.getBookName();
		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];
			ArrayList oldTable = sourceTable[i];
			if (oldTable == null) {
				continue;
			}
			ArrayList newTable = targetTable[i];
			// Both lists must be the same length and aligned by index, which holds because
			// newTableArray is built entry by entry from oldTableArray.
			int length = oldTable.size() - 1;
			for (int k = length; k >= 0; k--) {
				TableEntry manager = (TableEntry) newTable.get(k);
				// Tokens come from the target entry's type and reference cells and are written to
				// the cells of the source entry's display range; on undo this puts the captured
				// references back onto the shifted cells.
				CToken[] tokens = FormulaUtil.makeRangeTokens(manager.getType(), manager.getRefRow(),
						manager.getRefCol(), manager.getRef2Row(), manager.getRef2Col());
				TableEntry manager0 = (TableEntry) oldTable.get(k);
				// --------更改tokens-----------
				DataTable.setRangeTokens(bookName, sheetID, manager0.getStartRow(), manager0.getStartColumn(),
						manager0.getEndRow(), manager0.getEndColumn(), tokens);
			}
		}
	}

	private int getInsertCellColumnLines(BasicRange range, boolean top) {
		int col = top ? range.getStartColumn() : range.getEndColumn();
		int len;
		int lines = 0;
		int size = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < size; i++) {
				BasicRange tRange = (BasicRange) selectVector.elementAt(i);
				// A selection counts only if it starts at or left of the column and its row span
				// covers the range's rows, since a cell shift moves columns only within those
				// rows.
				if (col >= tRange.getStartColumn() && range.getStartRow() >= tRange.getStartRow()
						&& range.getEndRow() <= tRange.getEndRow()) {
					len = tRange.getEndColumn() - tRange.getStartColumn() + 1;
					lines += len;
				}
			}
			// 16383 is the last column index; a range pushed beyond it is flagged for removal.
			if (col + lines > 16383) {
				isEmptyAddress = true;
			}
		} else {
			if (top) {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (col >= tRange.getStartColumn() && range.getStartRow() >= tRange.getStartRow()
							&& range.getEndRow() <= tRange.getEndRow()) {
						// A range that starts at or past the block's start and ends at or before
						// its end lies inside the deleted block, so it is flagged and adds no
						// lines.
						if (range.getEndColumn() <= tRange.getEndColumn()) {
							isEmptyAddress = true;
							continue;
						}
						// A block wholly before the range counts in full; a block the range starts
						// inside counts only its part before the start column. Example: deleting
						// columns 3..5 moves a range starting at column 10 left by 3, and one
						// starting at 4 and ending past 5 left by 1.
						len = col > tRange.getEndColumn() ? tRange.getEndColumn() - tRange.getStartColumn() + 1
								: col - tRange.getStartColumn();
						lines += len;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (col >= tRange.getStartColumn() && range.getStartRow() >= tRange.getStartRow()
							&& range.getEndRow() <= tRange.getEndRow()) {
						// When top is false no range is flagged, and a partial block counts
						// through col itself, one more than in the top form.
						len = col > tRange.getEndColumn() ? tRange.getEndColumn() - tRange.getStartColumn() + 1
								: col - tRange.getStartColumn() + 1;
						lines += len;
					}
				}
			}
		}
		return lines;
	}

	private int getInsertCellRowLines(BasicRange range, boolean top) {
		int row = top ? range.getStartRow() : range.getEndRow();
		int len, lines = 0;
		int size = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < size; i++) {
				BasicRange tRange = (BasicRange) selectVector.elementAt(i);
				// Row counterpart of getInsertCellColumnLines: a selection counts only if it
				// starts at or above the row and spans the range's columns.
				if (row >= tRange.getStartRow() && range.getStartColumn() >= tRange.getStartColumn()
						&& range.getEndColumn() <= tRange.getEndColumn()) {
					len = tRange.getEndRow() - tRange.getStartRow() + 1;
					lines += len;
				}
			}
			// 0xffff (65535) is the last row index; a range pushed beyond it is flagged.
			if (row + lines > 0x000ffff) {
				isEmptyAddress = true;
			}
		} else {
			if (top) {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (row >= tRange.getStartRow() && range.getStartColumn() >= tRange.getStartColumn()
							&& range.getEndColumn() <= tRange.getEndColumn()) {
						// As for columns, a range lying within the deleted rows is flagged and
						// adds nothing.
						if (range.getEndRow() <= tRange.getEndRow()) {
							isEmptyAddress = true;
							continue;
						}
						len = row > tRange.getEndRow() ? tRange.getEndRow() - tRange.getStartRow() + 1
								: row - tRange.getStartRow();
						lines += len;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (row >= tRange.getStartRow() && range.getStartColumn() >= tRange.getStartColumn()
							&& range.getEndColumn() <= tRange.getEndColumn()) {
						len = row > tRange.getEndRow() ? tRange.getEndRow() - tRange.getStartRow() + 1
								: row - tRange.getStartRow() + 1;
						lines += len;
					}
				}
			}
		}
		return lines;
	}

	private int getInsertColumnLines(BasicRange range, boolean top) {
		int col = top ? range.getStartColumn() : range.getEndColumn();
		int len;
		int lines = 0;
		int size = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < size; i++) {
				BasicRange tRange = (BasicRange) selectVector.elementAt(i);
				// Whole-column form with no row-span test. Example: inserting columns 2..3 and
				// 8..8 shifts a range at column 9 by 3 and one at column 5 by 2.
				if (col >= tRange.getStartColumn()) {
					len = tRange.getEndColumn() - tRange.getStartColumn() + 1;
					lines += len;
				}
			}
			// Pushed past column 16383, the range is flagged for removal.
			if (col + lines > 16383) {
				isEmptyAddress = true;
			}
		} else {
			if (top) {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (col >= tRange.getStartColumn()) {
						if (range.getEndColumn() <= tRange.getEndColumn()) {
							isEmptyAddress = true;
							continue;
						}
						len = col > tRange.getEndColumn() ? tRange.getEndColumn() - tRange.getStartColumn() + 1
								: col - tRange.getStartColumn();
						lines += len;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (col >= tRange.getStartColumn()) {
						len = col > tRange.getEndColumn() ? tRange.getEndColumn() - tRange.getStartColumn() + 1
								: col - tRange.getStartColumn() + 1;
						lines += len;
					}
				}
			}
		}
		return lines;
	}

	/**
	 * 插入行数 ,true表示上区域,false表示下区域
	 */
	private int getInsertLines(BasicRange range, boolean top) {
		int lines = 0;
		// The counters return non-negative counts and the sign is applied on return, so callers
		// add the result to move forward on insert and back on delete.
		switch (insertType) {
		case 0: // 行
			lines = getInsertRowLines(range, top);
			break;
		case 1: // 列
			lines = getInsertColumnLines(range, top);
			break;
		case 2: // 单元格
			if (isRow) {
				lines = getInsertCellRowLines(range, top);
			} else {
				lines = getInsertCellColumnLines(range, top);
			}
			break;
		}
		return isInsert ? lines : -lines;
	}

	private int getInsertRowLines(BasicRange range, boolean top) {
		int row = top ? range.getStartRow() : range.getEndRow();
		int len;
		int lines = 0;
		int size = selectVector.size();
		if (isInsert) {
			for (int i = 0; i < size; i++) {
				BasicRange tRange = (BasicRange) selectVector.elementAt(i);
				// Example: inserting rows 3..5 gives 3 for a range starting at row 10 and 0 for
				// one starting at row 2.
				if (row >= tRange.getStartRow()) {
					len = tRange.getEndRow() - tRange.getStartRow() + 1;
					lines += len;
				}
			}
			// Pushed past the last row, the range is flagged for removal.
			if (row + lines > 65535) {
				isEmptyAddress = true;
			}
		} else {
			if (top) {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (row >= tRange.getStartRow()) {
						// A deleted block covering the range from its start through its end flags
						// the range as removed.
						if (range.getEndRow() <= tRange.getEndRow()) {
							isEmptyAddress = true;
							continue;
						}
						len = row > tRange.getEndRow() ? tRange.getEndRow() - tRange.getStartRow() + 1
								: row - tRange.getStartRow();
						lines += len;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					BasicRange tRange = (BasicRange) selectVector.elementAt(i);
					if (row >= tRange.getStartRow()) {
						len = row > tRange.getEndRow() ? tRange.getEndRow() - tRange.getStartRow() + 1
								: row - tRange.getStartRow() + 1;
						lines += len;
					}
				}
			}
		}
		return lines;
	}

	private static HashMap listToHashMap(ArrayList tables) {
		int length = tables.size();
		HashMap map = new HashMap(length);
		Object value;
		// Iterates backward, so if two entries share a display start cell, the one earlier in the
		// list keeps the key.
		for (int i = length - 1; i >= 0; i--) {
			value = tables.get(i);
			TableEntry manager = (TableEntry) value;
			String key = DataTable.buildKey(manager.getBookName(), manager.getSheetID(), manager.getStartRow(),
					manager.getStartColumn());
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 按撤销或重做更新表项与数组公式
	 *
	 * @param isRemove
	 *            是否撤销
	 */
	private void setArray(boolean isRemove) {
		ArrayList[] oldTableArray = this.oldTableArray;
		ArrayList[] newTableArray = this.newTableArray;
		// Undo passes the shifted list as source so the captured references land on the moved
		// cells, then writes back the captured table map; redo writes the shifted references and
		// the shifted map.
		if (isRemove) {
			// -----撤销,表项新地址改回旧地址
			changeTableFormula(newTableArray, oldTableArray);
			changeTableArray(oldTableArray, formulaArray, params, isRemove);
		} else {
			// -----重做,旧地址改成新地址
			changeTableFormula(newTableArray, newTableArray);
			changeTableArray(newTableArray, formulaArray, params, isRemove);
		}
	}

	public void changeTableAndArray() {
		// Applies the shifted addresses the same way redo does, but without calling super.redo.
		ArrayList[] newTableArray = this.newTableArray;
		changeTableFormula(newTableArray, newTableArray);
		changeTableArray(newTableArray, formulaArray, params, false);
	};

	public UndoEdit2 getAddRemoveArraysDep() {
		ECompoundEdit comEdit = new ECompoundEdit();
		String bookName = book.getBookName();
		for (int i = countSheet - 1; i >= 0; i--) {
			int sheetID = sheetIds[i];
			// ---------------公式依赖 arrayAddResult-------------------
			ArrayList arrayResult = formulaArray[i];
			if (arrayResult != null) {
				BasicRange[] ranges = (BasicRange[]) arrayResult.get(0);// 待删除数组
				BasicRange[] newRanges = (BasicRange[]) arrayResult.get(2);// 待修改地址数组
				// The deleted ranges and the captured changed ranges are both recalculated with
				// false, and each call yields an edit collected into the compound.
				comEdit.addEdit(ArrayFormula.recalcRangesByNameWithEdit(bookName, sheetID, ranges, false));
				comEdit.addEdit(ArrayFormula.recalcRangesByNameWithEdit(bookName, sheetID, newRanges, false));
			}
		}

		comEdit.end();
		// end() closes the compound before its emptiness is checked; the result is null when no
		// edits were added.
		return comEdit.isEmpty() ? null : comEdit;
	}

	@Override
	public boolean redo() {
		// True is returned whatever super.redo reports.
		super.redo();
		setArray(false);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		setArray(true);
		// The formula adjustor runs only on undo, after table and array state has been restored.
		if (adjustor != null) {
			adjustor.adjustFormulaPosition(true);
		}
		return true;
	}
}
