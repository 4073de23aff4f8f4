package emo.table.model;

import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableEndUndo;

/**
 * 表格范围编辑器 TableRangeEditor
 */
public class TableRangeEditor {

	/**
	 * 在指定位置拆分单元格所在的列。首列单元格交由 splitFirstCellAtWidth 处理。
	 *
	 * @param refresh 为 true 时拆分后整理空列并刷新表格
	 */
	private static void splitCellAtWidth(Document2 doc, Table table, TableCell formulaCell, float splitX, DocumentEvent p, DocumentEvent e, boolean refresh) {
		// The first cell takes a separate path because the new column may have to be inserted at
		// the table's left edge.
		if (formulaCell.getIndex() == 0) {
			splitFirstCellAtWidth(doc, table, formulaCell, splitX, p, e);
			return;
		}
		CellFormat formulaFormat = formulaCell.getFormat();
		ChartStyle oBgColor = formulaFormat.getBackColor();
		boolean italic = formulaFormat.isItalic();
		int align = formulaFormat.getAlign();
		boolean bold = formulaFormat.isBold();

		// 记录下下面对应的单元格信息
		BasicRange oldRangeY = formulaCell.getRange();
		int orows = oldRangeY.getRowCount();
		int c1 = oldRangeY.getEndColumn();
		int r0 = oldRangeY.getStartRow();
		int r1 = oldRangeY.getEndRow();
		int sheetId = table.getSheetID();
		DCellAttr dCellAttr = TableUtils.copyCellAttrAt(doc, sheetId, r0, oldRangeY.getStartColumn());
		ChartStyle[] bgColorX1s;
		TableCell[] bottomCells;
		ChartStyle[] bgColors;
		if (orows > 1) {
			// One entry per row below r0. Row x maps to entry x - r0 - 1. For example, rows 3..5
			// give entries for rows 4 and 5, and row 5 uses entry 1.
			int n = orows - 1;
			bottomCells = new TableCell[n];
			bgColors = new ChartStyle[n];
			bgColorX1s = new ChartStyle[n];
			for (int i = 0; i < n; i++) {
				bottomCells[i] = table.getCellForGrid(r0 + 1 + i, c1);
				bgColors[i] = bottomCells[i].getFormat().getBackColor();
				TableCell cellx1 = bottomCells[i].getRightCell();
				if (cellx1 != null) {
					bgColorX1s[i] = cellx1.getFormat().getBackColor();
				}
			}
		} else {
			bgColors = null;
			bgColorX1s = null;
			bottomCells = null;
		}

		TableCell rightCell = formulaCell.getRightCell();
		ChartStyle oleftColor = rightCell.getFormat().getBackColor();
		float leftWidth2 = rightCell.getPadding() - splitX;
		float minRowHeight = minRowHeightOfCell(table, formulaCell);
		// When the split point lies within 0.5 of minRowHeight or beyond it, no column is split.
		// Instead the row height becomes minRowHeight minus d, where d is at least 2. For example,
		// minRowHeight 20, padding 3 and indent 1 give d = 4 and a height of 16. Nothing changes
		// when minRowHeight is not above d.
		float diff = minRowHeight - splitX;
		if (Math.abs(diff) < 0.5F || diff < 0.0F) {
			CellFormat rightFormat = rightCell.getFormat();
			float d = Math.max(2.0F, rightFormat.getPadding() + rightFormat.getIndent());
			if (minRowHeight > d) {
				applyRowHeight(doc, table, formulaCell, minRowHeight - d, p, e);
			}
			return;
		}

		BasicRange rangeX = rightCell.getRange();
		int runp = rangeX.getStartColumn();
		int runpX1 = findColumnAtX(table, rangeX, leftWidth2);
		float width = 0.0F;
		for (int i = runp; i < runpX1; i++) {
			width += table.getColumnWidthForGrid(i);
		}
		if (isFloatDifferentBy2(width, leftWidth2)) {
			int rowCount = table.getRowCount();
			// Column runpX1 is cut into runpW and runpW1, which add up to its sheet width. For
			// example, a sheet width of 30, width 50 and leftWidth2 62 give runpW 12 and runpW1
			// 18.
			float runpX1ColWidth = getSheetColumnWidth(doc, sheetId, runpX1);
			float runpW = leftWidth2 - width;
			// Colors at runpX1 are read here, before the shift and insert below, so they reflect
			// the layout before the split.
			ChartStyle[] oLeftColor2s = new ChartStyle[rowCount];
			float runpW1 = runpX1ColWidth - runpW;
			for (int i = 0; i < rowCount; i++) {
				TableCell cellx1 = table.getCellForGrid(i, runpX1);
				if (cellx1 == null) {
					oLeftColor2s[i] = null;
				} else {
					oLeftColor2s[i] = cellx1.getFormat().getBackColor();
				}
			}
			shiftColumnCells(doc, table, runpX1, 1, p, e);
			int newPos = runpX1 + 1;
			UndoEdit2 undoRange = insertColumn(doc, sheetId, newPos);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoRange);
			}
			table.setColumnWidthForGrid(runpX1, runpW);
			table.setColumnWidthForGrid(newPos, runpW1);
			for (int x = 0; x < rowCount; x++) {
				if (x >= r0 && x <= r1) {
					if (x == r0) {
						BasicRange prangeU = rightCell.getRange();
						// The end column is c1 + 1 because the inserted column moves the old end
						// one place to the right.
						BasicRange rangeU = new BasicRange(r0, newPos, r1, c1 + 1);
						BasicRange matrix = formulaCell.getRange();
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, formulaCell.getParent().getIndex(), formulaCell.getIndex(), matrix.clone(), 1));
						}
						formulaCell.setRange(rangeU);
						p.setTableRange(getTableNode(table, formulaCell, e));
						recordRangeUndo(doc, sheetId, rangeU);
						// 第一格需要设置对应的格式
						setCellAttr(doc, sheetId, rangeU.getStartRow(), rangeU.getStartColumn(), dCellAttr);
						CellFormat cellAttr = formulaCell.getFormat();
						cellAttr.setLeftColor(oBgColor);
						cellAttr.setItalic(italic);
						cellAttr.setAlign(align);
						cellAttr.setBold(bold);
						cellAttr.setSpacing(formulaCell.getWidth());

						// The right cell is trimmed so it ends at runpX1, the left part of the
						// split column.
						BasicRange leftRange = new BasicRange(prangeU.getStartRow(), prangeU.getStartColumn(), prangeU.getEndRow(), runpX1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, rightCell.getParent().getIndex(), rightCell.getIndex(), prangeU.clone(), 1));
						}
						rightCell.setRange(leftRange);
						p.setTableRange(getTableNode(table, rightCell, e));
						recordRangeUndo(doc, sheetId, leftRange);
						rightCell.getFormat().setSpacing(rightCell.getWidth());
						rightCell.getFormat().setLeftColor(oleftColor);
						// The first row is complete here, so it must not fall through to the
						// per-row bottom-cell handling.
						continue;
					}
					BasicRange rangeU = new BasicRange(x, newPos, x, c1 + 1);
					int idx = x - r0 - 1;
					// bottomCells is non-null here, because a row past r0 inside the range means
					// orows > 1.
					TableCell bottomCell = bottomCells[idx];
					BasicRange prangeU = bottomCell.getRange();
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prangeU.clone(), 1));
					}
					bottomCell.setRange(rangeU);
					p.setTableRange(getTableNode(table, bottomCell, e));
					bottomCell.getFormat().setLeftColor(bgColors[idx]);
					TableCell bottomRight = bottomCell.getRightCell();
					if (bottomRight != null) {
						BasicRange prangeR = bottomRight.getRange();
						BasicRange rangeR = new BasicRange(prangeR.getStartRow(), prangeR.getStartColumn(), prangeR.getEndRow(), runpX1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, bottomRight.getParent().getIndex(), bottomRight.getIndex(), prangeR.clone(), 1));
						}
						bottomRight.setRange(rangeR);
						p.setTableRange(getTableNode(table, bottomRight, e));
						recordRangeUndo(doc, sheetId, rangeR);
						if (bottomRight.isMerged()) {
							bottomRight.getFormat().setSpacing(bottomRight.getWidth());
						}
						bottomRight.getFormat().setLeftColor(bgColorX1s[idx]);
					}
				} else {
					// 不在范围内的行：跨越拆分列的单元格向右扩展一列
					TableCell cellx1 = table.getCellForGrid(x, runpX1);
					if (cellx1 != null && !cellx1.isEmpty()) {
						BasicRange rangex1 = cellx1.getRange();
						BasicRange result = new BasicRange(rangex1.getStartRow(), rangex1.getStartColumn(), rangex1.getEndRow(), rangex1.getEndColumn() + 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cellx1.getParent().getIndex(), cellx1.getIndex(), rangex1.clone(), 1));
						}
						cellx1.setRange(result);
						recordRangeUndo(doc, sheetId, result);
						if (oLeftColor2s[x] != null) {
							cellx1.getFormat().setLeftColor(oLeftColor2s[x]);
						}
					}
				}
			}
			// The undo edit is fired before setEndCol so that it captures the old end column.
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			}
			table.setEndCol(table.getEndCol() + 1);
			// With refresh false, empty columns and layout are left for the caller to handle.
			if (refresh) {
				removeEmptyColumns(doc, table, p, e, true);
				TableUtils.updateTableLayout(table);
			}
		} else {
			// An existing column boundary is close enough, so no column is inserted. Only spans in
			// the column left of the cell that straddle runpX1 are split. A missing cell is
			// treated as a one-row range from column 0 to col.
			int top = oldRangeY.getStartRow();
			int bottom = oldRangeY.getEndRow();
			int col = oldRangeY.getStartColumn() - 1;
			for (int j = top; j <= bottom; j++) {
				TableCell cell = table.getCellForGrid(j, col);
				BasicRange range;
				if (cell != null) {
					range = cell.getRange();
				} else {
					range = new BasicRange(j, 0, j, col);
				}
				int span = range.getColumnCount();
				// 单元格跨列且拆分点落在单元格内部时才需要拆分
				if (span > 1 && runpX1 > range.getStartColumn() && runpX1 <= range.getEndColumn()) {
					if (cell != null) {
						splitRangeAtColumn(doc, table, cell, runpX1, p, e);
					} else {
						shiftMergedRanges(doc, table, table.getCellForGrid(j, col + 1), range, runpX1, p, e);
					}
				}
			}
		}
	}

	/**
	 * 刷新一个range的所有的单元格
	 */
	public static void refreshCellRange(Worksheet sheet, int row1, int col1, int row2, int col2) {
		final int sheetId = -1;
		TableUtils.setCellExtAttrFull(sheet, sheetId, row1, col1, row2, col2);
	}

	/**
	 * 批量处理rangeShapes中的范围内的所有的公式单元格。
	 * 每项依次为行号、起始列、结束列；从起始列的前一个单元格开始检查。
	 */
	private static void applyToRangeCells(Document2 doc, Table table, int[][] rangeShapes, DocumentEvent p, DocumentEvent e) {
		// Each entry is {row, startColumn, endColumn}, with endColumn exclusive. A start of 0
		// stays 0.
		int n = rangeShapes.length;
		for (int i = 0; i < n; i++) {
			int startColumn = rangeShapes[i][1] > 0 ? rangeShapes[i][1] - 1 : rangeShapes[i][1]; // 从前一个单元格开始调整
			for (int j = startColumn; j < rangeShapes[i][2]; j++) {
				TableCell cell = table.getCell(rangeShapes[i][0], j);
				BasicRange range = cell.getRange();
				int row;
				if (cell.isFormula()) {
					row = rangeShapes[i][0];
				} else if (range.getRowCount() > 1) { // 如果不是公式但是有多行，则取第二行看看，有没有公式。
					// Only the second grid row of a multi-row cell is checked for a formula.
					cell = table.getCellForGrid(rangeShapes[i][0] + 1, range.getStartColumn());
					if (cell.isFormula()) {
						row = rangeShapes[i][0] + 1;
					} else {
						continue;
					}
				} else {
					continue;
				}

				splitCellAtRow(doc, table, cell, row, p, e);
			}
		}
	}

	/**
	 * 删除rangeShapes中第一行到最后一行之间的所有行
	 *
	 * @param doc
	 * @param table
	 * @param rangeShapes
	 * @param p
	 * @param e
	 */
	private static void removeRows(Document2 doc, Table table, int[][] rangeShapes, DocumentEvent p, DocumentEvent e) {
		// rangeShapes must have at least one entry. Its first and last rows bound the rows whose
		// cells are cleared.
		int n = rangeShapes.length;

		int sy = rangeShapes[0][0];
		int ey = rangeShapes[n - 1][0];
		long start = table.getRow(sy).getStartOffset();
		long end = table.getRow(ey).getEndOffset();

		int h = ey - sy + 1;
		TableElement[] rows = new TableElement[h];
		// Child cells are removed before the text range and the row elements, so the rows are
		// empty when they are deleted.
		for (int i = 0; i < h; i++) {
			rows[i] = table.getRow(sy + i);
			int m = rows[i].getChildrenCount();
			if (m > 0) {
				rows[i].replace(doc, 0, m, null, p, e); // 删除所有子单元格
			}
		}
		if (start < end) {
			removeRangeWithBookmarks(doc, start, end - start);
		}

		// 执行行的删除
		table.replace(doc, sy, n, null, p, e);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - n, 1));
		}
		// 设置表格的新行数
		table.setEndRow(table.getEndRow() - n);

		UndoEdit2 deleteRange = deleteRowsWithUndo(doc, table.getSheetID(), sy, h);
		doc.fireUndoableEditUpdate(deleteRange);
	}

	/**
	 * 在范围内查找第一个存在单元格且有扩展属性的位置，返回{行, 列}，找不到返回null。
	 */
	private static int[] findFirstExtAttrCell(Worksheet sheet, int row1, int col1, int row2, int col2) {
		// The scan is row by row, with both bounds inclusive. The first match in that order wins.
		int[] pos = new int[2];
		for (; row1 <= row2; row1++) {
			for (int col = col1; col <= col2; col++) {
				if (sheet.getCell(row1, col) != null && TableUtils.getCellExtAttr(sheet, row1, col) != null) {
					pos[0] = row1;
					pos[1] = col;
					return pos;
				}
			}
		}
		return null;
	}

	/**
	 * 收集第rowIndex行的信息（行号、单元格数、count、需处理的单元格数）后重建该行
	 */
	public static void rebuildRowAt(Table table, int rowIndex, int count, boolean insertBlock) {
		Document2 doc = table.getDocument();
		// rowInfo holds: [0] row index, [1] child count, [2] count, [3] the number of cells
		// counted below.
		int[] rowInfo = new int[4];
		TableElement row = table.getRow(rowIndex);
		int index = row.getIndex();
		if (insertBlock) {
			rowInfo[0] = index;
			rowInfo[1] = row.getChildrenCount();
			int n = 0;
			// With insertBlock, non-formula cells are counted.
			for (int i = 0; i < rowInfo[1]; i++) {
				if (!table.getCell(rowInfo[0], i).isFormula()) {
					n++;
				}
			}
			rowInfo[3] = n;
		} else {
			rowInfo[0] = index;
			rowInfo[1] = row.getChildrenCount();
			int n = 0;
			// Without insertBlock, merged cells spanning at most one row are counted, plus
			// non-merged cells that end on their owner's end row.
			for (int i = 0; i < rowInfo[1]; i++) {
				TableCell cell = table.getCell(index, i);
				if (cell.isMerged() ? cell.getRange().getRowCount() <= 1
						: cell.getRange().getEndRow() == cell.getOwnerCell().getRange().getEndRow()) {
					n++;
				}
			}
			rowInfo[3] = n;
		}
		rowInfo[2] = count;
		rebuildRow(doc, table, rowInfo, insertBlock);
	}

	/**
	 * 对首列的单元格在指定位置拆分列：位置在表格左侧时在最前面插入新列，否则在左侧范围内拆分。
	 */
	private static void splitFirstCellAtWidth(Document2 doc, Table table, TableCell cell, float splitX, DocumentEvent p, DocumentEvent e) {
		int startRow = cell.getRange().getStartRow();
		int startColumn = cell.getRange().getStartColumn();
		int sheetId = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		// newWidth is the part of splitX that lies beyond the columns before startColumn. Only
		// when it exceeds 1 is a new column 0 inserted.
		float rangeWidth = table.getRangeWidth(0, startColumn);
		float newWidth;
		if (startColumn != 0) {
			newWidth = splitX - rangeWidth;
		} else {
			newWidth = splitX;
		}
		CellFormat format = cell.getFormat();
		boolean italic = format.isItalic();
		int align = format.getAlign();
		boolean bold = format.isBold();
		if (newWidth > 1.0F) {
			ChartStyle bgColor = format.getBackColor();
			DCellAttr dCellAttr = TableUtils.copyCellAttrFromSheet(sheet, startRow, startColumn);
			BasicRange range = cell.getRange();
			int r0 = range.getStartRow();
			int r1 = range.getEndRow();
			// The length is r1 - r0, which is zero for a single-row cell.
			TableCell[] bottomCells = new TableCell[r1 - r0];
			if (r1 > r0) {
				for (int r = r0 + 1; r <= r1; r++) {
					bottomCells[r - r0 - 1] = table.getCellForGrid(r, startColumn);
				}
			}
			shiftColumnCells(doc, table, -1, 1, p, e);
			UndoEdit2 undoRange = insertColumn(doc, sheetId, 0);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoRange);
			}
			table.setColumnWidthForGrid(0, newWidth);
			// A surrounded table with horAlignType -1 moves left by newWidth. Otherwise the left
			// indent shrinks, for example 40 - 15 = 25. A negative indent is clamped to 0 when the
			// table has a parent. With content type 14, a non-negative indent is left unchanged.
			if (table.isSurrounded()) {
				if (table.getHorAlignType() == -1) {
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new TableAttrUndo(table, Float.valueOf(table.getX()), 16295));
					}
					table.setX(table.getX() - newWidth);
				}
			} else {
				TableAttr tableAttr = table.getTableAttr();
				float indent = tableAttr.getLeftIndent() - newWidth;
				if (indent < 0.0F && table.getParent() != null) {
					tableAttr.setLeftIndent(0.0F);
				} else if (doc.getContentType() != 14) {
					tableAttr.setLeftIndent(indent);
				}
			}
			BasicRange oldRange = cell.getRange();
			// The cell and its lower rows now start at the inserted column 0 and keep their
			// shifted end columns.
			BasicRange newRange = new BasicRange(r0, 0, r1, oldRange.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), oldRange.clone(), 1));
			}
			cell.setRange(newRange);
			p.setTableRange(getTableNode(table, cell, e));
			recordRangeUndo(doc, sheetId, newRange);
			CellFormat cellAttr = cell.getFormat();
			cellAttr.setSpacing(cell.getWidth());
			setCellAttr(doc, sheetId, newRange.r0(), newRange.c0(), dCellAttr);
			cellAttr.setLeftColor(bgColor);
			cellAttr.setItalic(italic);
			cellAttr.setAlign(align);
			cellAttr.setBold(bold);
			if (r1 > r0) {
				for (int r = r0 + 1; r <= r1; r++) {
					TableCell bottomCell = bottomCells[r - r0 - 1];
					BasicRange prange = bottomCell.getRange();
					BasicRange range2 = new BasicRange(r, 0, r, prange.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prange.clone(), 1));
					}
					bottomCell.setRange(range2);
					bottomCell.getFormat().setLeftColor(bgColor);
					p.setTableRange(getTableNode(table, bottomCell, e));
				}
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			}
			table.setEndCol(table.getEndCol() + 1);
			removeEmptyColumns(doc, table, p, e, true);
		} else {
			// The split point lies inside the columns to the left of the cell, so the split is
			// done within leftRange instead.
			float leftWidth = rangeWidth - splitX;
			BasicRange range = cell.getRange();
			int r0 = range.getStartRow();
			int r1 = range.getEndRow();
			int orows = range.getRowCount();
			int c1 = range.getEndColumn();
			ChartStyle bgColor = cell.getFormat().getBackColor();
			DCellAttr dCellAttr = TableUtils.copyCellAttrAt(doc, sheetId, r0, range.getStartColumn());
			TableCell[] bottomCells = null;
			ChartStyle[] bgColors;
			if (orows > 1) {
				int n = orows - 1;
				bottomCells = new TableCell[n];
				bgColors = new ChartStyle[n];
				for (int i = 0; i < n; i++) {
					bottomCells[i] = table.getCellForGrid(r0 + 1 + i, c1);
					bgColors[i] = bottomCells[i].getFormat().getBackColor();
				}
			} else {
				bgColors = null;
			}
			// 单元格左侧的列范围
			BasicRange leftRange = new BasicRange(range.getStartRow(), 0, range.getEndRow(), startColumn - 1);
			int runp = leftRange.getStartColumn();
			int runpX1 = findColumnAtWidth(table, leftRange, leftWidth);
			float width = 0.0F;
			for (int i = runp; i < runpX1; i++) {
				width += table.getColumnWidthForGrid(i);
			}
			if (isFloatDifferentBy2(width, leftWidth)) {
				int rowCount = table.getRowCount();
				float runpX1ColWidth = getSheetColumnWidth(doc, sheetId, runpX1);
				float runpW = leftWidth - width;
				float runpW1 = runpX1ColWidth - runpW;
				shiftColumnCells(doc, table, runpX1, 1, p, e);
				int newPos = runpX1 + 1;
				UndoEdit2 undoRange = insertColumn(doc, sheetId, newPos);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(undoRange);
				}
				table.setColumnWidthForGrid(runpX1, runpW);
				table.setColumnWidthForGrid(newPos, runpW1);
				for (int x = 0; x < rowCount; x++) {
					if (x >= r0 && x <= r1) {
						if (x == r0) {
							BasicRange newRange = new BasicRange(r0, newPos, r1, c1 + 1);
							BasicRange oldRange = cell.getRange();
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(), oldRange.clone(), 1));
							}
							cell.setRange(newRange);
							p.setTableRange(getTableNode(table, cell, e));
							recordRangeUndo(doc, sheetId, newRange);
							setCellAttr(doc, sheetId, newRange.getStartRow(), newRange.getStartColumn(), dCellAttr);
							CellFormat cellAttr = cell.getFormat();
							cellAttr.setLeftColor(bgColor);
							cellAttr.setSpacing(cell.getWidth());
							cellAttr.setItalic(italic);
							cellAttr.setAlign(align);
							cellAttr.setBold(bold);
						} else {
							BasicRange rangeU = new BasicRange(x, newPos, x, c1 + 1);
							int idx = x - r0 - 1;
							TableCell bottomCell = bottomCells[idx];
							BasicRange prangeU = bottomCell.getRange();
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ElementEdit(table, bottomCell.getParent().getIndex(), bottomCell.getIndex(), prangeU.clone(), 1));
							}
							bottomCell.setRange(rangeU);
							p.setTableRange(getTableNode(table, bottomCell, e));
							bottomCell.getFormat().setLeftColor(bgColors[idx]);
						}
					} else {
						TableCell cellx1 = table.getCellForGrid(x, runpX1);
						BasicRange rangex1;
						if (cellx1 == null) {
							if (x != r0) {
								continue;
							}
							rangex1 = leftRange;
						} else {
							rangex1 = cellx1.getRange();
						}
						BasicRange result = new BasicRange(rangex1.getStartRow(), rangex1.getStartColumn(), rangex1.getEndRow(), rangex1.getEndColumn() + 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cellx1.getParent().getIndex(), cellx1.getIndex(), rangex1.clone(), 1));
						}
						cellx1.setRange(result);
						recordRangeUndo(doc, sheetId, result);
					}
				}
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
				}
				table.setEndCol(table.getEndCol() + 1);
				removeEmptyColumns(doc, table, p, e, true);
				TableUtils.updateTableLayout(table);
			} else {
				// No new column is needed; merged ranges are split at the existing boundary
				// runpX1.
				shiftMergedRanges(doc, table, cell, leftRange, runpX1, p, e);
			}
		}
	}

	/**
	 * 设置第row行的行高
	 *
	 * @param doc
	 * @param sheetId
	 * @param row
	 * @param index
	 */
	public static void setRowHeight(Document2 doc, int sheetId, int row, float index) {
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		// The value passed as index is used as the row height.
		setRowHeightWithUndo(doc, sheet, row, index);
	}

	/**
	 * 遍历TableRow，拆分当前TableRow上的所有公式。
	 *
	 * @param doc
	 * @param table
	 * @param row
	 * @param p
	 * @param e
	 */
	private static void applyToRowCells(Document2 doc, Table table, int row, DocumentEvent p, DocumentEvent e) {
		TableRow rowItem = table.getRow(row);
		int n = rowItem.getChildrenCount();
		for (int i = 0; i < n; i++) {
			TableCell cell = rowItem.getCell(i);
			if (cell.isFormula()) {
				splitCellAtRow(doc, table, cell, row, p, e);
			}
		}

		// Empty columns are removed once, after every formula cell in the row has been split.
		removeEmptyColumns(doc, table, p, e, true);
	}
}
