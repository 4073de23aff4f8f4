/*
 * Stores a worksheet's cells in a grid where row 0 holds column formats, column 0 holds row
 * formats, and data cell (r, c) lives at grid position (r+1, c+1); some methods take 0-based
 * coordinates and others take grid indices, so check each one. setCell is the main write path: it
 * drops empty cells, keeps formula positions and recalculation in step, marks the book for saving
 * and invalidates the cached visible bounds, while putCellRaw writes without that bookkeeping. The
 * visible bounds viewMaxRow and viewMaxColumn are rebuilt lazily by recalcViewBounds when
 * viewDirty is set, and row and column inserts and deletes shift them in place when they can. A
 * 50-entry key/value cache is tied to a zoom ratio and is cleared on a zoom change or when
 * consumeFirstPending reports true. Range operations clear, shift or refill cells and hand
 * attribute repair to CellAttrUtils.
 */
package emo.spreadsheet;

import com.android.java.awt.Color;

import app.chart.ChartObject;
import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.DelegatingSheet;
import emo.doors.DoorsAttribute;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss1.data.Formula;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.RangeOps;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.rowview.RowGrid;

import emo.ss1.rowview.RangeBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CellTable extends RowGrid implements Cloneable, AttributedObject {
	private boolean viewDirty = true; // 缓存最右侧和最下面的有异常格式的行列信息是否需要更新

	private int viewMaxRow; // 最下面有异常属性和值的行
	private int viewMaxColumn; // 最右侧有异常属性和值的列
	/**
	 * Value returned by getMaxDataRow(0); it is refreshed only when consumeFirstPending reports
	 * true there.
	 */
	private int cachedMaxRow = -1; // 缓存的最大行
	/**
	 * setCell ignores grid indices above these limits; the test is strictly greater, so an index
	 * equal to the limit is still accepted.
	 */
	private int maxRowLimit = 0x10000; // 工作表的最大行号
	private int maxColumnLimit = 0x4000; // 工作表的最大列号

	/**
	 * cacheKeys, cacheValues and cacheHits are parallel 50-slot arrays, and only the first
	 * cacheSize slots are live; cacheValues is allocated on first use by lookupCacheValue or
	 * putCacheValue.
	 */
	private int[] cacheKeys = new int[50]; // 缓存的键
	private int[] cacheValues; // 缓存的值
	private long[] cacheHits = new long[50]; // 缓存项的命中次数
	private int cacheSize; // 缓存大小
	/**
	 * Reused on every hit, so a caller must read the pair before the next lookupCacheValue call
	 * overwrites it.
	 */
	private int[] cacheResult = new int[2]; // 缓存查询的结果

	/**
	 * Cache entries are valid only for this zoom; lookupCacheValue clears the cache when a
	 * different zoom arrives.
	 */
	private float zoomRatio; // 缩放率
	Sheet sheet; // 工作表对象
	private SpreadsheetBook book; // 工作簿对象

	public CellTable(Worksheet f) {
		this(f, 1, 1);
	}

	public CellTable(Worksheet f, int i, int j) {
		super();
		// A worksheet that is not a Sheet throws ClassCastException here, and the book is read
		// from the sheet's parent field.
		this.sheet = (Sheet) f;
		this.book = this.sheet.parent;
	}

	/**
	 * 获取合并后的某一行中的单元格属性
	 */
	private CellModel[] collectCells(Worksheet f, int row, int start, int end) {
		// Builds one cell per column from start to end, with index 0 for column start. Each cell
		// merges the cell above with the cell at row; at row 0 the column's attribute stands in
		// for the cell above.
		CellAttrSource libSet = f.getBook().getLibSet();
		int length = end - start + 1;
		int index = 0;
		CellModel[] cells = new CellModel[length];
		// 单元格默认属性
		CellModel parent = CellFactory.createCell(null,
				f.getAttrIndex() >= 0 ? f.getAttrIndex() : -2);
		while (start <= end) {
			// 获取某一单元格的合并属性
			CellModel cell = CellAttrUtils.cloneMergedAttribute(libSet,
					row > 0 ? f.getEntireCell(row - 1, start)
							: CellFactory.createCell(null,
									f.getColAttrIndex(start)),
					f.getEntireCell(row, start));
			if (cell != null) {
				if (cell.getAttrIndex() == -1) {// 单元格无属性，设置工作表的属性
					// A merged cell with attribute -1 is rebuilt with the sheet attribute and
					// keeps its value.
					cell = CellFactory.createCell(cell.getCellValue(),
							f.getAttrIndex());
				}
				cells[index] = cell;
			} else {
				// The same default cell object fills every slot where the merge yields null.
				cells[index] = parent;
			}
			start++;
			index++;
		}
		return cells;
	}

	/**
	 * 构建某一范围内的单元格的属性列表(不是值)
	 */
	private int[][] buildAttrIndexMatrix(int startRow, int endRow,
			int startCol, int endCol) {
		// An empty or inverted range yields null, which insertRangeShiftToDown takes to mean there
		// is nothing to restore.
		if (endRow < startRow || endCol < startCol) {
			return null;
		}

		int[][] list = new int[endRow - startRow + 1][endCol - startCol + 1];
		for (int i = 0, r = startRow; r <= endRow; i++, r++) {
			for (int j = 0, c = startCol; c <= endCol; j++, c++) {
				// Entry [i][j] holds the attribute for row startRow + i and column startCol + j,
				// so the matrix is aligned to the range's top-left corner.
				list[i][j] = sheet.getInsertAttrIndex(r, c);
			}
		}

		return list;
	}

	/**
	 * 重新计算该工作表的最右列和最下行有特殊属性单元格的行号和列号
	 */
	private void recalcViewBounds() {
		// Cleared first so the getters accept the result. Rows are scanned bottom-up and each row
		// right to left; flag records that viewMaxRow has been fixed by the lowest qualifying row
		// that is not hidden.
		viewDirty = false;
		CellAttrSource libSet = book.getLibSet();
		boolean flag = false;
		viewMaxColumn = 0;
		viewMaxRow = 0;
		for (int i = getMaxDataRow(); i >= 0; i--) {
			// 获取某行的最大列
			int col = getMaxDataCol(i);
			// Once the row bound is known, a row whose last stored column cannot exceed the
			// current column bound is skipped.
			if (flag && viewMaxColumn >= col) {
				continue;
			}
			for (int j = col; j >= 0; j--) {
				CellModel cell = getCellAt(i, j);
				if (cell == null) {
					continue;
				}
				int attrIndex = cell.getAttrIndex();
				boolean notEmpty = cell.getCellValue() != null;
				// Cells with neither a value nor an attribute are ignored unless they are
				// ExtendedCell.
				if (!notEmpty && attrIndex == -1
						&& !(cell instanceof ExtendedCell)) {
					continue;
				}
				// Header cells (row 0 or column 0) and cells without a value count only when their
				// attribute can be displayed; a data cell with a value counts as it is.
				if (i == 0 || j == 0 || !notEmpty) {
					DCellAttr cattr = libSet.getCellAttr(attrIndex);
					if (cattr == null || !cattr.canDisplay(book)) {
						continue;
					}
					if (!flag && !sheet.isRowHide(i - 1)) {
						viewMaxRow = i;
						flag = true;
					}
					// Hidden columns never raise the column bound, but a cell in a hidden row
					// still can, because the row check only gates viewMaxRow.
					if (viewMaxColumn >= j || sheet.isColumnHide(j - 1)) {
						continue;
					}
				} else {
					if (!flag && !sheet.isRowHide(i - 1)) {
						viewMaxRow = i;
						flag = true;
					}
					if (viewMaxColumn >= j || sheet.isColumnHide(j - 1)) {
						continue;
					}
				}
				viewMaxColumn = j;
			}
		}
		// A sheet attribute with merging set forces both bounds to 65535 and 16383 whatever the
		// scan found.
		DCellAttr cattr = libSet.getCellAttr(sheet.getAttrIndex());
		if (cattr != null && cattr.setMerge && cattr.isMerge) {
			viewMaxRow = 65535;
			viewMaxColumn = 16383;
		}
	}

	/**
	 * 
	 * 给选定的表格范围内的单元格填充属性<br>
	 * 该方法是算法类，有三个处理逻辑: 1. 整行的属性修改 2. 整列的属性修改 3. 其他情况
	 */
	void fillAttrRange(int sheetRow0, int endCol0, int sheetRow1, int endCol1,
			int flags) {
		// The arguments are grid indices, so each is reduced by one for getRangeType. rangeType 3
		// is the whole sheet, 2 whole rows, 1 whole columns, and any other value a partial block.
		int rangeType = SheetUtils.getRangeType(sheetRow0 - 1, endCol0 - 1,
				sheetRow1 - 1, endCol1 - 1);
		// rangeType：1->第二种情况，2->第一种情况，3->整表，其他->第三种情况
		switch (rangeType) {
		case 3: {// 整表
			// 先处理工作表的属性
			Sheet sheet2 = sheet;
			// Whole sheet: the sheet-level attribute is reset first, then every stored cell is
			// visited.
			if (sheet2.sheetAttrIndex != -1)
				sheet2.setAttrIndex(-1);

			PositionIterator iterator = iterator();
			while (iterator.hasNext()) {
				CellModel origCell = (CellModel) iterator.next();
				CellModel cell = origCell;
				// The iterator reports positions one below grid indices, so adding one gives the
				// grid row and column. A result of 0 is a header cell, which only loses its
				// attribute and keeps its format value.
				int row = iterator.getRow() + 1;
				int col = iterator.getCol() + 1;
				if (row != 0 && col != 0) {
					// For each data cell, a picture is cleared from the auxiliary sheet and the
					// value is released before the cell is dropped.
					if (cell.getCellValue() instanceof Picture)
						((Picture) cell.getCellValue()).clear(
								sheet.getAuxSheet(), 24,
								sheet.getAuxSheet().getID());
					RangeOps.releaseCellValue(book, sheet, row - 1, col - 1,
							cell.getCellValue(), flags);
					// An ExtendedCell keeps its other extended attributes while its value,
					// attribute and extended attribute 32715 are removed; it becomes null if
					// nothing is left.
					if (cell instanceof ExtendedCell) {
						cell = cell.setCellValue(null).setAttrIndex(-1)
								.delExtAttrValue(32715);
						if (cell.isEmpty()) {
							cell = null;
						}
					} else {
						cell = null;
					}
				} else {
					cell = cell.setAttrIndex(-1);
				}
				setCell(row, col, cell, flags);
			}
			return;
		}
		case 2: {// 第一种情况, 整行的属性设置
			// Whole rows: the early return covers a sheet with no attribute when sheetRow1 is 0.
			int lastRow = getMaxDataRow();
			if (sheet.sheetAttrIndex < 1 && sheetRow1 == 0)
				return;
			int lastCol = getMaxDataCol(0);
			int colAttrs[] = null;
			// Column formats sit in grid row 0. colAttrs is created, sized by the highest column
			// whose attribute is at least 1, only when such a column exists.
			for (int c = lastCol; c >= 1; c--) {
				CellModel hcell = getCellAt(0, c);
				if (hcell == null)
					continue;
				int colattr = hcell.getAttrIndex();
				if (colattr >= 1) {
					if (colAttrs == null)
						colAttrs = new int[c + 1];
					colAttrs[c] = colattr;
					continue;
				}
				if (colAttrs != null)
					colAttrs[c] = -1;
			}

			int rowattr = -2;
			// With no sheet attribute and no column attribute, row headers get -1 and the loop is
			// capped at the last data row. Otherwise rowattr stays -2, and when a column attribute
			// exists every row in the range, even past the data, gets a fresh header cell.
			if (sheet.sheetAttrIndex < 1 && colAttrs == null) {
				rowattr = -1;
				sheetRow1 = Math.min(lastRow, sheetRow1);
			}
			if (rowattr == -1 && colAttrs != null)
				rowattr = -2;
			for (int r = sheetRow1; r >= sheetRow0; r--) {
				if (colAttrs != null) {
					CellModel cell = CellFactory.createCell(null, rowattr);
					setCell(r, 0, cell, flags);
				}
				if (r <= lastRow) {
					for (int c = getMaxDataCol(r); c >= 0; c--) {
						CellModel cell = getCellAt(r, c);
						if (cell == null) {
							continue;
						}
						if (c == 0) {
							cell = cell.setAttrIndex(rowattr);
							setCell(r, c, cell, flags);
						} else {
							if (cell.getCellValue() instanceof Picture)
								((Picture) cell.getCellValue()).clear(
										sheet.getAuxSheet(), 24,
										sheet.getAuxSheet().getID());
							RangeOps.releaseCellValue(book, sheet, r - 1,
									c - 1, cell.getCellValue(), flags);
							// When checkFlag accepts extended attribute 16249, a fresh
							// attribute-less cell carries that value over; otherwise the slot
							// becomes null.
							int value = cell.getExtAttrValue(16249);
							if (SheetUtils.checkFlag(value)) {
								cell = CellFactory.createCell(null, -1);
								cell.setExtAttrValue(16249, value);
								setCell(r, c, cell, flags);
							} else {
								setCell(r, c, null, flags);
							}
						}
					}

				}
			}

			return;
		}
		case 1: {// 第二种情况，整列的属性修改
			// Whole columns: column headers get -2 when the sheet has an attribute and -1
			// otherwise. A missing header is created only when the sheet has one.
			int lastRow = getMaxDataRow();
			if (sheet.sheetAttrIndex < 1 && sheetRow1 == 0) {
				return;
			}
			// rowattr is one shared -2 cell object, placed in every slot that needs it.
			CellModel rowattr = CellFactory.createCell(null, -2);
			// 设置列属性
			for (int c = endCol1; c >= endCol0; c--) {
				CellModel cell = getCellAt(0, c);
				if (cell != null) {
					cell = cell.setAttrIndex(sheet.sheetAttrIndex >= 1 ? -2
							: -1);
					setCell(0, c, cell, flags);
				} else if (sheet.sheetAttrIndex >= 1) {
					setCell(0, c, rowattr, flags);
				}

			}

			// Rows past the last data row are not visited. Within a row, an empty slot gets the -2
			// cell only when the row header's attribute is at least 1.
			for (int r = Math.min(lastRow, sheetRow1); r >= sheetRow0; r--) {
				int rowAttr = -1;
				CellModel cell = getCellAt(r, 0);
				if (cell != null) {
					rowAttr = cell.getAttrIndex();
				}
				for (int c = endCol1; c >= endCol0; c--) {
					CellModel oldCell = getCellAt(r, c);
					if (oldCell == null) {
						if (rowAttr >= 1) {
							setCell(r, c, rowattr, flags);
						}
					} else {
						if (oldCell.getCellValue() instanceof Picture)
							((Picture) oldCell.getCellValue()).clear(
									sheet.getAuxSheet(), 24,
									sheet.getAuxSheet().getID());
						RangeOps.releaseCellValue(book, sheet, r - 1, c - 1,
								oldCell.getCellValue(), flags);
						// An existing cell is replaced by the -2 cell, by a bare cell keeping
						// attribute 16249, or by null, depending on the row attribute and
						// checkFlag.
						int value = oldCell.getExtAttrValue(16249);
						if (SheetUtils.checkFlag(value)) {
							cell = CellFactory.createCell(null,
									rowAttr >= 1 ? -2 : -1)
									.setExtAttrValue(16249, value);
						} else {
							cell = rowAttr >= 1 ? rowattr : null;
						}
						setCell(r, c, cell, flags);
					}
				}

			}

			return;
		}
		default: {// 其他情况
			// Partial block: every existing cell is released and replaced through setCell by one
			// shared -2 cell.
			CellModel emptyCell = CellFactory.createCell(null, -2);
			for (int r = sheetRow1; r >= sheetRow0; r--) {
				int rowAttr = sheet.getRowAttrIndex(r - 1);
				for (int c = endCol1; c >= endCol0; c--) {
					CellModel oldCell = getCellAt(r, c);
					// For an empty slot with rangeType 0, the row attribute wins, then the column
					// attribute, then the sheet attribute; only a result of at least 1 places the
					// -2 cell, through putCellRaw, so no recalculation or save flag follows. Other
					// range types leave empty slots alone.
					if (oldCell == null) {
						if (rangeType == 0) {
							int colAttr = rowAttr == -1 ? sheet
									.getColAttrIndex(c - 1) : rowAttr;
							if (colAttr == -1) {
								colAttr = sheet.sheetAttrIndex;
							}
							if (colAttr < 1) {
								continue;
							}
						} else if (rangeType != 1 || rowAttr < 1) {
							continue;
						}
						putCellRaw(r, c, emptyCell);
					} else {
						if (oldCell.getCellValue() instanceof Picture)
							((Picture) oldCell.getCellValue()).clear(
									sheet.getAuxSheet(), 24,
									sheet.getAuxSheet().getID());
						RangeOps.releaseCellValue(book, sheet, r - 1, c - 1,
								oldCell.getCellValue(), flags);
						int value = oldCell.getExtAttrValue(16249);
						setCell(r, c, emptyCell, flags);
						if (SheetUtils.checkFlag(value)) {
							// Attribute 16249 is reapplied through the sheet after the
							// replacement, using 0-based coordinates.
							sheet.setExtAttrIndex(r - 1, c - 1, 16249, value);
						}
					}
				}

			}

			return;
		}
		}
	}

	/**
	 * 清除指定范围内的单元格值
	 */
	void clearCellValueRange(int startRow, int startCol, int endRow,
			int endCol, int flags) {
		// Grid indices. The range is clipped to the stored data, and the early return covers a
		// start row past the last stored row.
		int lastRow = getMaxDataRow();
		if (startRow > (lastRow = Math.min(lastRow, endRow)))
			return;
		for (int r = lastRow; r >= startRow; r--) {
			int lastCol = Math.min(getMaxDataCol(r), endCol);
			for (int c = lastCol; c >= startCol; c--) {
				CellModel cell = getCellAt(r, c);
				if (cell == null)
					continue;
				Object value = cell.getCellValue();
				// A plain cell without a value is skipped, but a value-less ExtendedCell is still
				// rewritten to drop extended attribute 32715. The attribute index survives, so
				// formatting stays.
				if (value == null && !(cell instanceof ExtendedCell)) {
					continue;
				}
				if (value instanceof Picture)
					((Picture) value).clear(sheet.getAuxSheet(), 24, sheet
							.getAuxSheet().getID());
				RangeOps.releaseCellValue(book, sheet, r - 1, c - 1, value,
						flags);
				cell = cell.delExtAttrValue(32715).setCellValue(null);
				setCell(r, c, cell, flags);
			}

		}

	}

	/**
	 * 清除缓存
	 */
	void clearCache() {
		// Only live slots are reset; cacheValues is non-null whenever cacheSize is above 0,
		// because putCacheValue allocates it before counting.
		for (int i = 0; i < cacheSize; i++) {
			cacheValues[i] = 0;
			cacheKeys[i] = -1;
			cacheHits[i] = 0L;
		}

		cacheSize = 0;
	}

	/**
	 * 将单元格复制到指定工作表的新单元格表中
	 */
	Object copyTable(Worksheet worksheet) {
		try {
			// Every stored cell, headers included, is cloned for the target worksheet and stored
			// at the same grid position. Any exception, including a failed cast in the
			// constructor, returns null rather than a partial table.
			CellTable cttable = new CellTable(worksheet);
			PositionIterator iterator = iterator();
			Sheet destSheet = sheet;
			while (iterator.hasNext()) {
				CellModel oldCell = (CellModel) iterator.next();
				oldCell = (CellModel) ((DoorsAttribute) oldCell).clone(destSheet,
						-1, worksheet, -1, 0x30000000);
				cttable.putCellRaw(iterator.getRow() + 1, iterator.getCol() + 1,
						oldCell);
			}
			return cttable;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * 寻找指定列最后一个有值的单元格的行号
	 */
	int findLastRowWithValue(int end) {
		// Scans the given grid column from its last stored row up to row 1, so the header row is
		// never returned; -1 means no value. Column 0 goes through the cached override of
		// getMaxDataRow.
		int lastRow = getMaxDataRow(end);
		for (int r = lastRow; r >= 1; r--) {
			CellModel cell = getCellAt(r, end);
			if (cell == null)
				continue;
			Object value = cell.getCellValue();
			if (value != null) {
				return r;
			}
		}

		return -1;
	}

	public Worksheet getSheet() {
		return sheet;
	}

	/**
	 * 寻找指定行最后一个有值的单元格的列号
	 */
	int findLastColumnWithValue(int row) {
		// The same scan along a grid row, stopping at column 1 so the row header is ignored.
		int lastCol = getMaxDataCol(row);
		for (int c = lastCol; c >= 1; c--) {
			CellModel cell = getCellAt(row, c);
			if (cell == null)
				continue;
			Object value = cell.getCellValue();
			if (value != null) {
				return c;
			}
		}

		return -1;
	}

	/**
	 * 检查缓存，如果缓存中没有当前缩放率下计算的信息，需要重新计算
	 */
	int[] lookupCacheValue(int value, float zoom) {
		int index = -1;
		// A true result from consumeFirstPending or a zoom change clears the cache, records the
		// new zoom and reports a miss with null.
		if (consumeFirstPending() || zoom != zoomRatio) {
			clearCache();
			zoomRatio = zoom;
			return null;
		}
		if (cacheValues == null)
			cacheValues = new int[50];
		// Without an exact key, the entry with the nearest key is returned; ties keep the earliest
		// slot. For example, keys 100 and 250 with value 240 give distances 140 and 10, so the
		// result is {250, its value}. The caller must allow for the key differing from the
		// request, and null comes back only from an empty cache.
		int dis = 0x7fffffff;
		for (int i = 0; i < cacheSize; i++) {
			if (cacheKeys[i] == value) {
				index = i;
				break;
			}
			int current = Math.abs(cacheKeys[i] - value);
			if (current < dis) {
				index = i;
				dis = current;
			}
		}

		if (index >= 0) {
			cacheHits[index]++;
			cacheResult[0] = cacheKeys[index];
			cacheResult[1] = cacheValues[index];
			return cacheResult;
		} else {
			return null;
		}
	}

	/**
	 * 放入缓存，缓存已满时替换命中次数最少的项
	 */
	void putCacheValue(int key, int value) {
		// New entries start with zero hits, and the earliest slot wins a tie for fewest hits. Keys
		// are not checked for duplicates, so one key can occupy two slots.
		if (cacheValues == null) {
			cacheValues = new int[50];
		}
		if (cacheSize == 50) {
			long leastCount = 0x7fffffffffffffffL;
			int index = 0;
			// 寻找命中次数最少的索引
			for (int i = 0; i < cacheSize; i++)
				if (cacheHits[i] < leastCount) {
					leastCount = cacheHits[i];
					index = i;
				}

			cacheHits[index] = 0L;
			cacheValues[index] = value;
			cacheKeys[index] = key;
		} else {
			cacheHits[cacheSize] = 0L;
			cacheValues[cacheSize] = value;
			cacheKeys[cacheSize] = key;
			cacheSize++;
		}
	}

	/**
	 * 刷新值为ComposeElement的单元格
	 */
	void refreshComposeCells() {
		// Formulas receive the sheet's calculated state. Each ComposeElement value is replaced by
		// the auxiliary sheet's object for its offset column and written back at the same grid
		// position.
		boolean flag = sheet.isCalculated();
		DelegatingSheet sheet1 = (DelegatingSheet) sheet.getAuxSheet();
		PositionIterator iterator = iterator();
		while (iterator.hasNext()) {
			CellModel cell = (CellModel) iterator.next();
			Object value = cell.getCellValue();
			if (value instanceof ComposeElement) {
				value = sheet1.getCellObject(23,
						((ComposeElement) value).getOffsetCol());
				putCellRaw(iterator.getRow() + 1, iterator.getCol() + 1,
						cell.setCellValue(value));
			} else if (value instanceof SheetFormula) {
				((SheetFormula) value).setRecalculated(flag);
			}
		}
	}

	/**
	 * 放置单元格,将单元格值为空的单元格置为空
	 */
	public CellModel putCellRaw(int r, int c, CellModel cell) {
		// Negative indices are ignored, and an empty cell is stored as null, which empties the
		// slot. Unlike setCell, there are no upper limits, no formula handling and no save flag,
		// but the bounds are always marked dirty. Returns what replaceCell gives back, which
		// setCell treats as the previous cell.
		if (r < 0 || c < 0)
			return null;
		if (cell != null && cell.isEmpty()) {
			cell = null;
		}
		viewDirty = true;
		return super.replaceCell(r, c, cell);
	}

	/**
	 * 放置非空单元格，并记录工作表中是否含有图表
	 */
	public CellModel putNonEmptyCell(int r, int c, CellModel cell) {
		// Null or empty cells are not stored, and a chart value marks the sheet as holding a chart
		// before addCell runs.
		if (cell == null || cell.isEmpty())
			return null;
		if (!sheet.hasAppChart && cell.getCellValue() instanceof ChartObject)
			sheet.hasAppChart = true;
		viewDirty = true;
		return super.addCell(r, c, cell);
	}

	/**
	 * 设置列头格式
	 */
	void setColumnHeader(int colFromZero, RowColumnFormat attr, int flags) {
		// Passing row -1 makes setCellValue address grid row 0, where column formats live.
		setCellValue(-1, colFromZero, attr, flags);
	}

	/**
	 * 设置列前景色
	 */
	void setColumnHeaderForeGround(int col, Color c, int flags) {
		RowColumnFormat colAttr = getColumnHeader(col);
		// The result of setForeGround is written back, so an existing header is stored again
		// through setCell.
		colAttr = colAttr == null ? CellFactory.getHeaderItem(-1, 0, 0,
				c.getRGB()) : colAttr.setForeGround(c.getRGB());
		setColumnHeader(col, colAttr, flags);
	}

	/**
	 * 设置列隐藏
	 */
	public void setColumnHidden(int col0, boolean hidden, int flags) {
		RowColumnFormat colAttr = getColumnHeader(col0);
		// A new header takes the theme text colour before its hidden state is set.
		colAttr = (colAttr == null ? CellFactory.getHeaderItem(-1, 0, 0,
				Theme.textColor.getRGB()) : colAttr).setHide(hidden);
		setCellValue(-1, col0, colAttr, flags);
	}

	/**
	 * 设置列宽，并且同步修改的列修改状态
	 */
	public void setColumnWidth(int col0, int width, boolean isColumn, int flags) {
		RowColumnFormat colAttr = getColumnHeader(col0);
		if (colAttr == null) {
			// A new header takes its hidden state from the sheet-level column setting; the manual
			// flag from isColumn is applied in both cases.
			colAttr = CellFactory.getHeaderItem(width,
					sheet.isColumnHide() ? 1 : 0, 0, Theme.textColor.getRGB());
		} else {
			colAttr = colAttr.setColumnWidth(width);
		}
		colAttr = colAttr.setManualModify(isColumn);
		setColumnHeader(col0, colAttr, flags);
	}

	/**
	 * 设置所属的工作表和工作簿
	 * 
	 * @param worksheet
	 */
	void setSheetRef(Worksheet worksheet) {
		// Rebinds the table, taking the book from getBook() rather than from the parent field that
		// the constructor reads.
		sheet = (Sheet) worksheet;
		book = worksheet.getBook();
	}

	/**
	 * 设置行高，并且同步行的手动修改状态
	 */
	public void setRowHeight(int row0, int height, boolean manualmodify,
			int flags) {
		RowColumnFormat rowFormat = getRowHeader(row0);
		if (rowFormat == null) {
			// A new row header copies the sheet-level row hidden state; the manual flag is applied
			// afterwards to both new and existing headers.
			rowFormat = CellFactory.getHeaderItem(height, sheet.isRowHide() ? 1
					: 0, 0, Theme.textColor.getRGB());
		} else {
			rowFormat = rowFormat.setRowHeight(height);
		}
		rowFormat = rowFormat.setManualModify(manualmodify);
		setCellValue(row0, -1, rowFormat, flags);
	}

	/**
	 * 设置当前行是否隐藏
	 */
	public void setRowHidden(int row0, boolean isRowShow, int flags) {
		RowColumnFormat rowAttr = getRowHeader(row0);
		rowAttr = (rowAttr == null ? CellFactory.getHeaderItem(-1, 0, 0,
				Theme.textColor.getRGB()) : rowAttr).setHide(isRowShow);
		setRowHeader(row0, rowAttr, flags);
	}

	/**
	 * 设置是否为手动修改完成
	 */
	void setRowManualModify(int row0, boolean modify, int flags) {
		RowColumnFormat attr = getRowHeader(row0);
		if (attr == null) {
			// A missing header is created first, so the flag is stored even for a row that had no
			// header.
			attr = CellFactory.getHeaderItem(-1, 0, 0, Theme.textColor.getRGB());
		}
		setCellValue(row0, -1, attr.setManualModify(modify), flags);
	}

	@Override
	public Object clone() {
		return super.clone();
	}

	/**
	 * 删除列
	 */
	void deleteColumns(int dataCol1, int count) {
		// Takes a 0-based column, and nothing happens past the last stored column. If the deleted
		// block ends before the cached column bound, the bound moves left by count: bound 10,
		// index 3 and count 2 give 8. Otherwise the bound is rebuilt later.
		int index = dataCol1 + 1;
		if (index > getMaxColumnIndex())
			return;
		super.removeColumnRange(index, count);
		int maxCol = viewMaxColumn;
		if (index + count < maxCol) {
			viewMaxColumn = maxCol - count;
		} else {
			viewDirty = true;
		}
	}

	/**
	 * 删除指定区域，并将右侧的单元格左移
	 */
	void deleteRangeShiftToLeft(int row0, int col0, int rowCount, int colCount) {
		// row0 and col0 are 0-based. Grid columns col0+1 to col0+colCount are cleared for the
		// affected rows, bounded by getMaxDataRow(col0, maxCol), and every column to their right
		// moves left by colCount; col0 2 with colCount 1 clears grid column 3 and moves column 4
		// into it.
		int maxCol = getMaxColumnIndex();
		int lastRow = getMaxDataRow(col0, maxCol);
		int lastRow2 = Math.min(row0 + rowCount, lastRow);
		if (row0 >= lastRow && col0 >= maxCol) {
			return;
		}
		int maxRow = getMaxDataRow();
		for (int c = col0 + 1; c <= col0 + colCount; c++) {
			for (int r = row0 + 1; r <= lastRow2; r++) {
				// Rows past the last data row hold nothing and are skipped.
				if (r > maxRow)
					continue;
				putCellRaw(r, c, null);
			}

		}

		for (int c = col0 + colCount + 1; c <= maxCol; c++) {
			for (int r = row0 + 1; r <= lastRow2; r++) {
				if (r > maxRow)
					continue;
				CellModel cell = getCellAt(r, c);
				// The source slot is cleared first, then the cell is written colCount columns to
				// the left.
				putCellRaw(r, c, null);
				putCellRaw(r, c - colCount, cell);
			}

			// Attribute repair runs after each moved column, and fillColumnAttrs finishes with the
			// column formats.
			CellAttrUtils.fillAttrsUpward(sheet, row0, c - 1, rowCount, colCount);
		}

		CellAttrUtils
				.fillColumnAttrs(sheet, row0, col0, rowCount, colCount, maxCol);
	}

	/**
	 * 
	 * 删除指定范围,并且将下方的单元格上移
	 */
	void deleteRangeShiftToUp(int row0, int col0, int row1, int col1) {
		// Takes inclusive grid indices. Rows below row1 move up to start at row0, then the vacated
		// rows down to the old last row are cleared; row0 3, row1 4 and last row 7 move rows 5 to
		// 7 into 3 to 5 and clear 6 and 7.
		int lastRow = getMaxDataRow(col0, col1);
		if (row0 > lastRow)
			return;
		int newRow = row0;
		for (int r = row1 + 1; r <= lastRow; r++) {
			for (int c = col0; c <= col1; c++) {
				CellModel cell = getCellAt(r, c);
				putCellRaw(newRow, c, cell);
			}

			newRow++;
		}

		for (; newRow <= lastRow; newRow++) {
			for (int c = col0; c <= col1; c++) {
				putCellRaw(newRow, c, null);
			}

		}

		int atrrindex = getMaxDataRow();
		// fillAttrsRight gets the removed height and width for each remaining row from row1 on,
		// and the bounds are rebuilt lazily.
		for (int r = row1; r < atrrindex; r++) {
			CellAttrUtils.fillAttrsRight(sheet, r, col0 - 1,
					(row1 - row0) + 1, (col1 - col0) + 1);
		}

		viewDirty = true;
	}

	/**
	 * 删除行
	 */
	@Override
	public void deleteRows(int row0, int count) {
		// 0-based, like deleteColumns. Deleting a block that ends above the cached row bound moves
		// the bound up by count, a block that reaches the bound marks it dirty, and a block wholly
		// below it leaves it unchanged.
		int index = row0 + 1;
		int maxRow = getMaxDataRow();
		if (index > maxRow)
			return;
		super.deleteRows(index, count);
		int maxViewRow = viewMaxRow;
		if (index + count < maxViewRow)
			viewMaxRow = maxViewRow - count;
		else if (index <= maxViewRow)
			viewDirty = true;
	}

	@Override
	public void dispose() {
		// After this, any method that reads sheet or book fails.
		super.dispose();
		sheet = null;
		book = null;
	}

	/**
	 * 获取指定格子的值
	 * 
	 * @param rowFromZero
	 * @param colFromZero
	 */
	public Object getCellValue(int rowFromZero, int colFromZero) {
		// 0-based coordinates; a missing cell reads as null.
		CellModel cell = getCellAt(rowFromZero + 1, colFromZero + 1);
		if (cell == null)
			return null;
		else
			return cell.getCellValue();
	}

	/**
	 * 获取列属性
	 */
	RowColumnFormat getColumnHeader(int colFromZero) {
		// Column formats sit in grid row 0 at colFromZero + 1; a cell there holding another kind
		// of value reads as no header.
		CellModel cell = getCellAt(0, colFromZero + 1);
		if (cell != null && cell.getCellValue() instanceof RowColumnFormat)
			return (RowColumnFormat) cell.getCellValue();
		else
			return null;
	}

	/**
	 * 获取列字体的颜色
	 */
	Color getColumnHeaderForeGround(int colFromZero) {
		RowColumnFormat attr = getColumnHeader(colFromZero);
		// Without a header, the theme text colour is reported.
		return attr != null ? ColorUtil.toColor(attr.getForeGround())
				: Theme.textColor;
	}

	int[] getCopyMinRowCol() {
		// Returns the 0-based smallest row and, separately, the smallest column over data cells
		// that hold a value, an attribute or an others array, with headers skipped. With no such
		// cell the result is {0xffff, 0x3fff}, and the pair need not name a single cell.
		int lastRow = getMaxDataRow();
		int cropRow = 0x0000ffff, cropCol = 0x00003fff;
		for (int r = 1; r <= lastRow; r++) {
			int lastCol = getMaxDataCol(r);
			for (int c = 1; c <= lastCol; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null
						&& (cell.getCellValue() != null
								|| cell.getAttrIndex() != -1 || cell
								.getOthersArray() != null)) {
					cropRow = Math.min(cropRow, r - 1);
					cropCol = Math.min(cropCol, c - 1);
				}
			}
		}

		return new int[] { cropRow, cropCol };
	}

	int getDataMaxRow(int col, int end1) {
		// Covers grid columns col to end1, clipped per row to that row's stored start and end.
		// Returns the lowest grid row holding a non-blank cell, or 0 when there is none; row 0
		// itself is never scanned.
		int maxRow = getMaxDataRow(col, end1);
		for (int r = maxRow; r >= 1; r--) {
			int start = Math.max(col, getRowStart(r)), end = Math.min(end1,
					getRowEnd(r));
			for (int c = start; c <= end; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null && !cell.isBlank()) {
					return r;
				}
			}
		}
		return 0;
	}

	int getMaxCellDataColumn() {
		// Rows are scanned bottom-up, header row 0 included, and within a row only columns right
		// of the best so far are checked, stopping at the first value. Column 0 never counts, a
		// format value in row 0 does, and 0 means nothing was found.
		int atrrindex = getMaxDataRow();
		int maxCol = 0;
		for (int r = atrrindex; r >= 0; r--) {
			atrrindex = getMaxDataCol(r);
			for (int c = atrrindex; c > maxCol; c--) {
				CellModel cell = getCellAt(r, c);
				if (cell != null && cell.getCellValue() != null) {
					maxCol = Math.max(maxCol, c);
					break;
				}
			}
		}
		return maxCol;
	}

	/**
	 * 获取最大的单元格的数值行号
	 * 
	 */
	int getMaxCellDataRow() {
		// Returns the lowest grid row with a value beyond column 0, or -1. Row 0 is included, so
		// column formats alone make the result 0.
		for (int r = getMaxDataRow(); r >= 0; r--) {
			if (findLastColumnWithValue(r) > 0) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * 获取最大的有值单元格的行和列
	 */
	int[] getMaxCellValueRowCol() {
		// Finds the largest row and, separately, the largest column holding a value, as 0-based
		// indices, or null; -1 from getMaxDataRow means no stored rows.
		int maxRow = 1, maxCol = 1, lastRow = getMaxDataRow();
		if (lastRow == -1) {
			return null;
		}
		boolean searchCol = false;
		while (lastRow >= 1) {
			int lastCol = getMaxDataCol(lastRow);
			// Each row is scanned only down to the current maxCol. With values at grid (5,2) and
			// (3,7), row 5 sets maxRow 5 and maxCol 2, then row 3 raises maxCol to 7, so the
			// result is {4, 6}.
			while (lastCol >= maxCol) {
				CellModel cell = getCellAt(lastRow, lastCol);
				if (cell != null && cell.getCellValue() != null) {
					if (lastRow > maxRow) {
						maxRow = lastRow;
					}
					searchCol = true;
					if (lastCol > maxCol) {
						maxCol = lastCol;
					}
					break;
				}
				lastCol--;
			}
			lastRow--;
		}
		if (!searchCol)
			return null;
		else
			return new int[] { maxRow - 1, maxCol - 1 };
	}

	int getMaxColumn(int start0, int start1, int end0, int end1) {
		int maxCol = -1;
		// Takes the widest stored column over rows start0 to end0 and clamps it: below start1
		// gives -1 and above end1 gives end1, so a widest column of 12 with start1 3 and end1 10
		// returns 10.
		end0 = Math.min(end0, getMaxDataRow());
		for (int r = start0; r <= end0; r++) {
			int c = getMaxDataCol(r);
			if (maxCol < c)
				maxCol = c;
		}

		if (maxCol < start1)
			return -1;
		else if (maxCol > end1)
			return end1;
		else
			return maxCol;
	}

	/**
	 * 获取最大的数据列
	 */
	public int getMaxDataColumn() {
		return super.getMaxColumnIndex();
	}

	/**
	 * 获取指定列的最大行
	 */
	@Override
	public int getMaxDataRow(int col) {
		// Only column 0 is cached. When consumeFirstPending reports true, the value is recomputed
		// with getMaxDataRow(0, 0) and the zoom cache is cleared as well; lookupCacheValue also
		// calls consumeFirstPending.
		if (col == 0) {
			if (consumeFirstPending()) {
				cachedMaxRow = getMaxDataRow(col, col);
				clearCache();
			}
			return cachedMaxRow;
		} else {
			return super.getMaxDataRow(col);
		}
	}

	/**
	 * 获取指定区域内有单元格的最大行
	 */
	int getMaxRow(int startRow, int startCol, int endRow, int endCol) {
		// Grid indices. Any stored cell counts, even one holding only formatting, and -1 means the
		// block has none.
		int maxRow = Math.min(endRow, getMaxDataRow());
		for (int r = maxRow; r >= startRow; r--) {
			for (int c = startCol, end = Math.min(endCol, getMaxDataCol(r)); c <= end; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null) {
					return r;
				}
			}
		}

		return -1;
	}

	/**
	 * 获取最右侧有意义值的列
	 */
	int getMaxViewDataColumn() {
		// Rebuilds both bounds only when something has marked them dirty, so the next call after
		// such a change costs a full scan.
		if (viewDirty) {
			recalcViewBounds();
		}
		return viewMaxColumn;
	}

	/**
	 * 获取指定行范围内具有可显示格式或值的最大的列
	 */
	int getMaxViewDataColumn(int row0, int endRow, boolean start1) {
		// A merged sheet attribute returns 16383 at once. Otherwise each row from row0 to endRow
		// is scanned right to left, and the first qualifying column above the current best ends
		// that row; start1 skips hidden columns. A value in a data column qualifies outright,
		// while column 0 or a value-less cell needs a displayable attribute, and 0 means nothing
		// qualifies.
		CellAttrSource libSet = book.getLibSet();
		DCellAttr attr = libSet.getCellAttr(sheet.getAttrIndex());
		if (attr != null && attr.setMerge && attr.isMerge) {
			return 16383;
		}
		int maxc = 0;
		int maxRow = Math.min(getMaxDataRow(), endRow);
		for (int r = row0; r <= maxRow; r++) {
			int maxCol = getMaxDataCol(r);
			for (int c = maxCol; c >= 0; c--) {
				if ((!start1 || !sheet.isColumnHide(c - 1))) {
					CellModel cell = getCellAt(r, c);
					if (cell != null) {
						int attrIndex = cell.getAttrIndex();
						boolean value = cell.getCellValue() != null;
						if (value || attrIndex >= 1
								|| cell instanceof ExtendedCell) {
							if (c == 0 || !value) {
								DCellAttr attr1 = libSet.getCellAttr(attrIndex);
								if (attr1 != null && attr1.canDisplay(book)) {
									if (maxc < c) {
										maxc = c;
										break;
									}
								}
							} else if (maxc < c) {
								maxc = c;
								break;
							}
						}
					}
				}
			}
		}
		return maxc;
	}

	/**
	 * 获取最下面有意义值的行
	 */
	int getMaxViewDataRow() {
		if (viewDirty) {
			recalcViewBounds();
		}
		return viewMaxRow;
	}

	/**
	 * 获取指定列范围内具有可显示格式或值的最大的行
	 */
	int getMaxViewDataRow(int start0, int maxCol, boolean start1) {
		// Scans rows bottom-up, skipping hidden rows when start1 is true, and returns the first
		// row with a qualifying cell in columns start0 to maxCol under the same rules as the
		// column variant. Returns 0 when none qualifies and 65535 for a merged sheet attribute.
		CellAttrSource libSet = book.getLibSet();
		DCellAttr attr = libSet.getCellAttr(sheet.getAttrIndex());
		if (attr != null && attr.setMerge && attr.isMerge) {
			return 65535;
		}
		int maxRow = getMaxDataRow();
		for (int r = maxRow; r >= 0; r--) {
			if ((!start1 || !sheet.isRowHide(r - 1))) {
				int maxC = Math.min(getMaxDataCol(r), maxCol);
				for (int c = start0; c <= maxC; c++) {
					CellModel cell = getCellAt(r, c);
					if (cell != null) {
						int attrIndex = cell.getAttrIndex();
						boolean value = cell.getCellValue() != null;
						if (value || attrIndex >= 1
								|| cell instanceof ExtendedCell) {
							if (c == 0 || !value) {
								DCellAttr attr1 = libSet.getCellAttr(attrIndex);
								if (attr1 != null && attr1.canDisplay(book))
									return r;
							} else {
								return r;
							}
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 获取第一个有值单元格的行列
	 * 
	 */
	int[] getMinCellDataRowCol() {
		// Returns the first value in row-major order over data cells, 0-based; its column is that
		// cell's, not the smallest column overall.
		int atrrindex = getMaxDataRow();
		for (int r = 1; r <= atrrindex; r++) {
			int lastCol = getMaxDataCol(r);
			for (int c = 1; c <= lastCol; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null && cell.getCellValue() != null) {
					return new int[] { r - 1, c - 1 };
				}
			}
		}
		return null;
	}

	/**
	 * 获取有值的单元格的最小行号和列号
	 */
	int[] getMinCellValueRowCol() {
		int atrrindex = getMaxDataRow();
		if (atrrindex == -1) {
			return null;
		}
		// Rows are scanned only up to the current minCol. With values at grid (2,5) and (4,3), row
		// 2 sets minRow 2 and minCol 5, then row 4 lowers minCol to 3, giving {1, 2}.
		int minRow = 0x0000ffff, minCol = 0x00003fff;
		boolean searchCol = false;
		for (int r = 1; r <= atrrindex; r++) {
			for (int c = 1, lastCol = Math.min(getMaxDataCol(r), minCol); c <= lastCol; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null && cell.getCellValue() != null) {
					if (r < minRow) {
						minRow = r;
					}
					searchCol = true;
					if (c < minCol) {
						minCol = c;
					}
					break;
				}
			}
		}
		if (!searchCol)
			return null;
		else
			return new int[] { minRow - 1, minCol - 1 };
	}

	/**
	 * 获取当前行的最大数据列
	 */
	public int getRowEnd(int row0) {
		return getMaxDataCol(row0);
	}

	/**
	 * 获取行头设置信息
	 */
	RowColumnFormat getRowHeader(int rowFromZero) {
		// Row formats sit in grid column 0 at rowFromZero + 1.
		CellModel cell = getCellAt(rowFromZero + 1, 0);
		if (cell != null && cell.getCellValue() instanceof RowColumnFormat)
			return (RowColumnFormat) cell.getCellValue();
		else
			return null;
	}

	/**
	 * 获取行头字体的颜色
	 */
	Color getRowHeaderForeGround(int dataRow) {
		RowColumnFormat attr = getRowHeader(dataRow);
		return attr == null ? Theme.textColor : ColorUtil.toColor(attr
				.getForeGround());
	}

	public int getViewMaxColumn() {
		return getMaxViewDataColumn();
	}

	public int getViewMaxRow() {
		return getMaxViewDataRow();
	}

	/**
	 * 插入列
	 */
	void insertColumns(int col0, int count) {
		// 0-based, and nothing happens past the last stored column. Column formats are extended
		// over the new columns after the grid shift. The bound is rebuilt when the insertion is
		// exactly at it and moves right by count when it is before it: bound 8, index 5 and count
		// 2 give 10.
		int index = col0 + 1;
		if (index > getMaxColumnIndex())
			return;
		super.insertColumnRange(index, count);
		CellAttrUtils.extendColumnFormat(this, index, count,
				getMaxDataRow());
		int maxCol = viewMaxColumn;
		if (index == maxCol)
			viewDirty = true;
		else if (index < maxCol)
			viewMaxColumn = maxCol + count;
	}

	/**
	 * 插入指定范围的单元格，并将单元格下移；attrs为true时同时处理单元格属性
	 */
	void insertRangeShiftToDown(int startRow, int startCol, int rowCount,
			int colCount, boolean attrs) {
		// startRow and startCol are 0-based, and grid columns startCol+1 to startCol+colCount move
		// down. With attrs set, the attribute matrix and the merged cells of the insertion row are
		// captured before the shift changes those positions, then restoreCellAttrs reapplies them.
		if (attrs) {
			// startCol 2 with colCount 3 gives end 5, maxCol 4 and minCol 3, so grid columns 3 to
			// 5 shift and the matrix covers columns 2 to 4.
			int end = startCol + colCount;
			int maxCol = end - 1, minCol = startCol + 1;
			int lastRow = getMaxDataRow(minCol, maxCol + 1);
			int[][] attrList = buildAttrIndexMatrix(startRow, lastRow,
					startCol, maxCol);
			CellModel[] parents = collectCells(sheet, startRow, startCol,
					maxCol);
			super.shiftRangeDown(startRow + 1, minCol, startRow + rowCount, end);
			// A null matrix means no stored rows reach startRow in those columns, so there is
			// nothing to restore.
			if (attrList != null)
				CellAttrUtils.restoreCellAttrs(attrList, lastRow, parents,
						sheet, startRow, startCol, rowCount, colCount);
		} else {
			super.shiftRangeDown(startRow + 1, startCol + 1, startRow + rowCount,
					startCol + colCount);
		}
	}

	/**
	 * 插入指定范围的单元格，并将单元格右移
	 */
	void insertRangeShiftToRight(int rangeStart0, int sheetRow0,
			int rangeHeight, int sheetCol1) {
		// Grid indices: rows rangeStart0 to rangeHeight, with new columns sheetRow0 to sheetCol1.
		// Nothing happens when sheetRow0 lies past the widest column of those rows.
		int lastCol = getMaxColumnInRows(rangeStart0, rangeHeight);
		if (sheetRow0 > lastCol)
			return;
		int rowattr, index = 0;
		CellAttrSource libSet = sheet.getBook().getLibSet();
		lastCol = getMaxDataCol(0);
		int colAttrs[] = null;
		// Column formats from row 0 fill colAttrs, sized one past the highest column whose
		// attribute is not -1. index then holds that length and stays 0 when there are none, which
		// keeps every colAttrs read guarded.
		for (int c = lastCol; c > 0; c--) {
			CellModel cell = getCellAt(0, c);
			if (cell == null)
				continue;
			int colattr = cell.getAttrIndex();
			if (colattr != -1 && colAttrs == null) {
				colAttrs = new int[c + 1];
			}
			if (colAttrs != null) {
				colAttrs[c] = colattr;
			}
		}

		if (colAttrs != null)
			index = colAttrs.length;
		// rowattr is reused here as the shift width; sheetRow0 3 with sheetCol1 4 moves each cell
		// two columns right.
		rowattr = sheetCol1 - sheetRow0 + 1;
		for (int r = Math.min(rangeHeight, getMaxDataRow()); r >= rangeStart0; r--) {
			CellModel cell = getCellAt(r, 0);
			int rowattrIndex = -1;
			if (cell != null)
				rowattrIndex = cell.getAttrIndex();
			lastCol = -1;
			// lastCol is reused to hold the effective attribute left of the insertion, falling
			// back from the cell to the row format, the column format and then the sheet
			// attribute. When sheetRow0 is 1 there is no cell to the left.
			if (sheetRow0 > 1) {
				int c = sheetRow0 - 1;
				cell = getCellAt(r, c);
				if (cell != null)
					lastCol = cell.getAttrIndex();
				if (lastCol == -1)
					lastCol = rowattrIndex;
				if (lastCol == -1 && c < index)
					lastCol = colAttrs[c];
				if (lastCol == -1)
					lastCol = sheet.sheetAttrIndex;
			} else {
				if (rowattrIndex != -1)
					lastCol = rowattrIndex;
				else
					lastCol = sheet.sheetAttrIndex;
			}
			int atrrindex = -1;
			// The first shifted column's effective attribute uses the same fallbacks.
			// resolveAttrIndex combines the two into f, which fills the new cells when it is
			// non-zero.
			cell = getCellAt(r, sheetRow0);
			if (cell != null)
				atrrindex = cell.getAttrIndex();
			if (atrrindex == -1)
				atrrindex = rowattrIndex;
			if (atrrindex == -1 && sheetRow0 < index)
				atrrindex = colAttrs[sheetRow0];
			if (atrrindex == -1)
				atrrindex = sheet.sheetAttrIndex;
			int f = CellAttrUtils.resolveAttrIndex(libSet, lastCol, atrrindex);
			// Columns move right to left, so each destination is written only after its own
			// content has moved. The loop starts no lower than the last column holding a column
			// format.
			for (int c = Math.max(getMaxDataCol(r), index - 1); c >= sheetRow0; c--) {
				atrrindex = -1;
				cell = getCellAt(r, c);
				if (cell != null)
					atrrindex = cell.getAttrIndex();
				// For a cell with no attribute on a row with no row format, the source column's
				// format is baked in when it differs from the destination's. Otherwise the sheet
				// attribute is baked in when the destination column has its own, different format.
				if (atrrindex == -1 && rowattrIndex == -1) {
					if (c < index && colAttrs[c] != -1) {
						if (c + rowattr >= index
								|| colAttrs[c + rowattr] != colAttrs[c]) {
							atrrindex = colAttrs[c];
						}
					} else if (c + rowattr < index && colAttrs[c + rowattr] != -1
							&& (sheet.sheetAttrIndex != colAttrs[c + rowattr])) {
						atrrindex = sheet.sheetAttrIndex;
					}
				}
				putCellRaw(r, c, null);
				if (cell != null) {
					cell = cell.setAttrIndex(atrrindex);
					putCellRaw(r, c + rowattr, cell);
				} else if (atrrindex != -1) {
					cell = CellFactory.createCell(null, atrrindex);
					putCellRaw(r, c + rowattr, cell);
				}
			}

			if (f != 0) {
				// One shared cell with attribute f fills every new column of the row.
				CellModel fillCell = CellFactory.createCell(null, f);
				for (int c = sheetCol1; c >= sheetRow0; c--)
					putCellRaw(r, c, fillCell);

			}
		}

	}

	/**
	 * 插入行
	 */
	@Override
	public void insertRows(int row0, int count) {
		// 0-based. The rows above and at the insertion point are captured before the shift so
		// setRowCells can seed the new rows from them. The row bound is rebuilt when inserting
		// just past it and moves down by count when inserting at or above it.
		int index = row0 + 1;
		if (index > getMaxRow() + 1)
			return;
		CellModel[] parent = getRowData(index - 1), data = getRowData(index);
		super.insertRows(index, count);
		CellAttrUtils.setRowCells(this, parent, data, index, count);
		int maxRow = viewMaxRow;
		if (index == maxRow + 1)
			viewDirty = true;
		else if (index <= maxRow)
			viewMaxRow = maxRow + count;
	}

	/**
	 * 列是否经过手动修改
	 * 
	 * @param col
	 */
	boolean isColumnManualModify(int col) {
		RowColumnFormat attr = getColumnHeader(col);
		if (attr == null) {
			// Without a column header, the sheet-wide manual flag answers.
			return sheet.isColManModify();
		}
		return attr.isManualModify();
	}

	/**
	 * 行是否经过手动修改
	 * 
	 * @param row0
	 */
	boolean isRowManualModify(int row0) {
		RowColumnFormat attr = getRowHeader(row0);
		if (attr == null) {
			return sheet.isRowManModify();
		}
		return attr.isManualModify();
	}

	/**
	 * 行重设,调用父类方法，并且标记可视范围需要重新计算
	 */
	@Override
	public void onRowsReset(int row0) {
		super.onRowsReset(row0);
		viewDirty = true;
	}

	/**
	 * 给行列中指定位置放置单元格
	 * 
	 * @param r
	 * @param c
	 * @param cell
	 */
	public void setCell(int r, int c, CellModel cell, int flags) {
		// Grid indices outside zero and the limits are ignored silently. An empty cell is stored
		// as null, and replaceCell hands back the previous cell for the formula checks.
		if (r < 0 || c < 0 || r > maxRowLimit || c > maxColumnLimit)
			return;
		int index = 0;
		Object oldValue = null;
		if (cell != null && cell.isEmpty()) {
			cell = null;
		}
		CellModel oldCell = super.replaceCell(r, c, cell);
		// Formula bookkeeping runs only for spreadsheet and embedded sheets; index becomes 1 when
		// the new value is the same object as the old one.
		if (sheet.isSpreadSheet() || sheet.isEmbedSheet()) {
			Object cellValue = cell == null ? null : cell.getCellValue();
			oldValue = oldCell == null ? null : oldCell.getCellValue();
			if (cellValue == oldValue) {
				index = 1;
			} else if (oldValue instanceof SheetFormula) {
				Formula cell3 = (Formula) oldValue;
				if (cell3.sheet == sheet && cell3.row == r - 1
						&& cell3.col == c - 1) {
					DepUtil.recalcCell(sheet, r - 1, c - 1, cell3);
				}
			}
			// A new formula with a non-zero type records its sheet and 0-based position and
			// requests a full recalculation; a type-0 formula is recalculated in place. Re-storing
			// the same value is reprocessed only for an ExtendedCell, and then without the full
			// recalculation.
			if (cellValue instanceof SheetFormula) {
				Formula cell4 = (Formula) cellValue;
				boolean require = cell4.getFormulaType() != 0;
				if (index != 0) {
					if (cell instanceof ExtendedCell) {
						if (require) {
							cell4.sheet = sheet;
							cell4.row = (short) (r - 1);
							cell4.col = (byte) (c - 1);
						} else {
							DepUtil.recalcFormulaAt(sheet, r - 1, c - 1, cell4,
									true);
						}
					}
				} else if (require) {
					cell4.sheet = sheet;
					cell4.row = (short) (r - 1);
					cell4.col = (byte) (c - 1);
					Recalculator.requestFullRecalc();
				} else {
					DepUtil.recalcFormulaAt(sheet, r - 1, c - 1, cell4, true);
				}
			} else if (!sheet.hasAppChart
					&& cellValue instanceof ChartObject) {
				sheet.hasAppChart = true;
			}

		}
		// Any write marks the book for saving unless isFTSheet() is true.
		if (!book.isMustSave() && !sheet.isFTSheet()) {
			book.mustSave();
		}
		// The bounds go stale when a write lands at or beyond either bound. With bounds 10 and 8,
		// a write at grid (4,2) keeps them and a write at (4,8) marks them dirty.
		if (r >= viewMaxRow || c >= viewMaxColumn
				|| ((cell == null || cell.getCellValue() == null)
						&& (r == viewMaxRow || c == viewMaxColumn))) {
			viewDirty = true;
		}
	}

	/**
	 * 放置单元格的值
	 * 
	 * @param row0
	 * @param col0
	 * @param value
	 */
	public void setCellValue(int row0, int col0, Object value, int flags) {
		// 0-based coordinates, where -1 for either one reaches the header row or column. An
		// existing cell keeps its attributes and changes only its value.
		int r = row0 + 1, c = col0 + 1;
		CellModel cell = getCellAt(r, c);
		if (cell == null) {
			cell = CellFactory.createCell(value);
		} else {
			cell = cell.setCellValue(value);
		}
		setCell(r, c, cell, flags);
	}

	/**
	 * 设置当前行的行格式对象
	 */
	public void setRowHeader(int row0, RowColumnFormat attr, int flags) {
		setCellValue(row0, -1, attr, flags);
	}

	/**
	 * 设置行前景色
	 */
	public void setRowHeaderForeGround(int row0, Color color, int flags) {
		RowColumnFormat rowFormat = getRowHeader(row0);
		rowFormat = rowFormat == null ? CellFactory.getHeaderItem(-1, 0, 0,
				color.getRGB()) : rowFormat.setForeGround(color.getRGB());
		setRowHeader(row0, rowFormat, flags);
	}

	/**
	 * 对非公式单元格处理工作簿的变更
	 */
	void rebaseFormulas(SpreadsheetBook oldBook, SpreadsheetBook newBook,
			int oldId, int newId) {
		// Formula values are skipped; every other cell, header cells and value-less cells
		// included, goes to changeBookRecursive.
		Iterator it = iterator();
		while (it.hasNext()) {
			CellModel cell = (CellModel) it.next();
			Object cellValue = cell.getCellValue();
			if (cellValue == null || !(cellValue instanceof SheetFormula)) {
				RangeOps.changeBookRecursive(cell, oldBook, newBook, oldId, newId);
			}
		}
	}

	/**
	 * 清除区域内的单元格（值和格式），区域为 1 起始的行列
	 */
	void clearAll(int r1, int c1, int r2, int c2, int flags) {
		// Starting at 1 leaves the header row and column untouched. Only stored cells go through
		// setCell, so recalculation and the save flag follow.
		int lastRow = Math.min(r2, getMaxDataRow());
		for (int r = Math.max(1, r1); r <= lastRow; r++) {
			int lastCol = Math.min(c2, getMaxDataCol(r));
			for (int c = Math.max(1, c1); c <= lastCol; c++) {
				if (getCellAt(r, c) != null) {
					setCell(r, c, null, flags);
				}
			}
		}
	}

	/**
	 * 清除区域内单元格的值，保留格式，区域为 1 起始的行列
	 */
	void clearValues(int r1, int c1, int r2, int c2, int flags) {
		// setCellValue(null) keeps the attribute, and a cell left empty is stored as null by
		// setCell.
		int lastRow = Math.min(r2, getMaxDataRow());
		for (int r = Math.max(1, r1); r <= lastRow; r++) {
			int lastCol = Math.min(c2, getMaxDataCol(r));
			for (int c = Math.max(1, c1); c <= lastCol; c++) {
				CellModel cell = getCellAt(r, c);
				if (cell != null && cell.getCellValue() != null) {
					setCell(r, c, cell.setCellValue(null), flags);
				}
			}
		}
	}

	/**
	 * 列头的个数（第 0 行保存列格式）
	 */
	int getColumnCount() {
		// A negative result from getMaxDataCol(0) is reported as 0.
		return Math.max(0, getMaxDataCol(0));
	}

	/**
	 * 取出区域内的单元格（1 起始的行列），供撤销时恢复；单元格对象本身不复制
	 */
	List<RangeBlock> getRangeContent(int r1, int c1, int r2, int c2) {
		// Always one block. Rows past the data, or rows whose stored cells end before c1, stay
		// null; r1 2, r2 10 and a last data row of 5 give four row slots.
		List<RangeBlock> list = new ArrayList<>();
		RangeBlock block = new RangeBlock(r1, c1, r2, c2);
		int lastRow = Math.min(r2, getMaxDataRow());
		Object[][] cells = new Object[Math.max(0, lastRow - r1 + 1)][];
		for (int r = r1; r <= lastRow; r++) {
			int lastCol = Math.min(c2, getMaxDataCol(r));
			if (lastCol >= c1) {
				Object[] row = new Object[lastCol - c1 + 1];
				for (int c = c1; c <= lastCol; c++) {
					row[c - c1] = getCellAt(r, c);
				}
				cells[r - r1] = row;
			}
		}
		block.setCells(cells);
		list.add(block);
		return list;
	}

	/**
	 * 把 getRangeContent 取出的单元格放回原区域，区域内其余单元格清空
	 */
	void setRangeContent(List<RangeBlock> list) {
		if (list == null) {
			return;
		}
		for (RangeBlock block : list) {
			Object[][] cells = block.getCells();
			int r1 = block.getFirstRow(), c1 = block.getFirstCol();
			// Writes each block back with putCellRaw over the larger of the current data extent
			// and the saved extent, clipped to the block. A slot without a saved cell is cleared
			// only if something is stored there, and no recalculation or save flag follows.
			int lastRow = Math.min(block.getLastRow(),
					Math.max(getMaxDataRow(), r1 + (cells == null ? 0 : cells.length) - 1));
			for (int r = r1; r <= lastRow; r++) {
				Object[] row = cells != null && r - r1 < cells.length ? cells[r - r1] : null;
				int lastCol = Math.min(block.getLastCol(),
						Math.max(getMaxDataCol(r), c1 + (row == null ? 0 : row.length) - 1));
				for (int c = c1; c <= lastCol; c++) {
					CellModel cell = row != null && c - c1 < row.length ? (CellModel) row[c - c1] : null;
					if (cell != null || getCellAt(r, c) != null) {
						putCellRaw(r, c, cell);
					}
				}
			}
		}
	}
}
