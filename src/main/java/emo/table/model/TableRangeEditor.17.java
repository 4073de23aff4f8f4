package emo.table.model;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import java.util.ArrayList;
import java.util.Vector;

/*
 * Edits table cell ranges: resizes columns and rows, shifts cells and merged ranges, and records
 * each change for undo.
 */
public class TableRangeEditor {

	/**
	 * Resizes one cell horizontally by -delta. A selected cell is first stretched to the table's
	 * last column. An unselected cell whose shrink reaches its padding is only shrunk down to its
	 * padding floor. Otherwise the column at the new edge is split, or the cell's value moves to
	 * that column.
	 */
	private static void resizeCellColumns(Document2 doc, Table table,
			TableCell cell, float delta, DocumentEvent event,
			DocumentEvent undoEvent, float leftMargin) {
		boolean isCanXiao = cell.isSelected();
		BasicRange range = cell.getRange();
		int c2 = range.getEndColumn();
		int col0 = range.getStartColumn();
		ChartStyle selectedBack = cell.getFormat().getBackColor();
		int sheetID = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		Object opValue = cell.getCellValue();
		int extAttrIndex = TableUtils.getSheetByID(doc, sheetID).getExtAttrIndex(range.r0(), range.c0(), 32708);
		
		if (isCanXiao) {
			float width = 0;
			for (int i = 0; i < col0; i++) {
				float w = table.getColumnWidthForGrid(i);
				width += w;
			}
			// The columns before col0 plus -delta may exceed the table width. In that case the
			// last column grows by the excess, e.g. 200 + 50 against a width of 240 adds 10.
			float newWidth = width - delta;
			if (newWidth > table.getWidth()) {
				int endCol = table.getEndCol();
				if (col0 == endCol) {
					table.setColumnWidthForGrid(c2, table.getColumnWidthForGrid(c2) - delta);
				} else {
					float cw = newWidth - table.getWidth() + table.getColumnWidthForGrid(endCol);
					table.setColumnWidthForGrid(endCol, cw);
					BasicRange r = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), table.getEndCol());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
								.getIndex(), range.clone(), 1));
					}
					cell.setRange(r);
					range = r;
				}
			} else {
				BasicRange r = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), table
						.getEndCol());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
							.getIndex(), range.clone(), 1));
				}
				cell.setRange(r);
				range = r;
			}
		}

		float w = -delta;
		float sw = cell.getPadding();
		// Example: padding 10, delta -12 gives w = 12 > 10. If padding plus indent is 0, n becomes
		// 2 and the cell shrinks by 8.
		if (!isCanXiao && (w > sw || Math.abs(w - sw) < 0.5f)) {
			CellFormat cf = cell.getFormat();
			float n = cf.getPadding() + cf.getIndent();
			n = Math.max(2, n);
			if (sw > n)
				resizeCellColumn(doc, table, cell, -(sw - n), event, undoEvent, leftMargin);
			return;
		}
		int cellRowCount = range.getRowCount();
		int col1 = range.getStartColumn();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		DCellAttr cellAttr = TableUtils.copyCellAttrAt(doc, sheetID, startRow, col1);
		CellFormat cellFormat = cell.getFormat();
		boolean isItalic = cellFormat.isItalic();
		int align = cellFormat.getBorderStyle();
		boolean isBold = cellFormat.isUnderline();
		SheetFormula formula = getEmbeddedCellValue(sheet, startRow, col1);
		ChartStyle colors[] = null;
		ChartStyle colors_1[] = null;
		TableCell cells[] = null;
		if (cellRowCount > 1) {
			// Cells of the later rows are captured before any range changes, because grid lookups
			// after the split would return shifted cells.
			int rowCount = cellRowCount - 1;
			cells = new TableCell[rowCount];
			colors_1 = new ChartStyle[rowCount];
			colors = new ChartStyle[rowCount];
			for (int i = 0; i < rowCount; i++) {
				cells[i] = table.getCellForGrid(startRow + 1 + i, c2);
				colors[i] = cells[i].getFormat().getBackColor();
				TableCell c = cells[i].getRightCell();
				if (c != null)
					colors_1[i] = c.getFormat().getBackColor();
			}
		}
		// If the columns from the cell's start up to col do not add up to w, col is split in two
		// so that the new edge falls on a column boundary.
		int col = findColumnAtX(table, range, w);
		float newWidth = 0;
		while (col1 < col)
			newWidth += table.getColumnWidthForGrid(col1++);

		if (isFloatDifferentBy2(newWidth, w)) {
			int rows = table.getRowCount();
			float width = getSheetColumnWidth(doc, sheetID, col);
			float w1 = w - newWidth;
			// Example: col is 40 wide and w1 is 15, so the split leaves columns of 15 and 25.
			float w2 = width - w1;
			// Cells are shifted right before the sheet column is inserted, so that newCol is free
			// when insertColumn runs.
			shiftColumnCells(doc, table, col, 1, event, undoEvent);
			int newCol = col + 1;
			UndoEdit2 undo = insertColumn(doc, sheetID, newCol);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(undo);
			table.setColumnWidthForGrid(col, w1);
			table.setColumnWidthForGrid(newCol, w2);
			// Rows outside the cell keep spanning the split column by widening one column.
			// Selected cells in those rows are left alone.
			for (int k = 0; k < rows; k++) {
				if (k < startRow || k > endRow) {
					TableCell tempCell = table.getCellForGrid(k, col);
					if (tempCell == null || tempCell.isSelected())
						continue;
					BasicRange r = tempCell.getRange();
					BasicRange newRange = new BasicRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r
							.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, tempCell.getParent()
								.getIndex(), tempCell.getIndex(), r.clone(), 1));
					}
					tempCell.setRange(newRange);
					recordRangeUndo(doc, sheetID, newRange);
				} else if (k == startRow) {
					BasicRange editCellRange = cell.getRange();
					BasicRange r = new BasicRange(editCellRange.getStartRow(), newCol, editCellRange.getEndRow(),
							editCellRange.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
								.getIndex(), editCellRange.clone(), 1));
					}
					cell.setCellValue(null);
					cell.setRange(r);
					event.setTableRange(deleteCellUndoable(table, cell, undoEvent));
					recordRangeUndo(doc, sheetID, r);
					setCellAttr(doc, sheetID, r.getStartRow(), r.getStartColumn(), cellAttr);
					CellFormat cf2 = cell.getFormat();
					cf2.setItalic(isItalic);
					cf2.setAlign(align);
					cf2.setBold(isBold);
					cf2.setLeftColor(selectedBack);
					cf2.setSpacing(cell.getWidth());
					setCellValueObject(doc, sheetID, cell, extAttrIndex, opValue);
					setCellValueWithUndo(doc, sheet, r.r0(), r.c0(), formula);
				} else {
					// cells[idx] holds the cell for row startRow + 1 + idx, as captured before the
					// loop.
					int idx = k - startRow - 1;
					TableCell cc = cells[idx];
					TableCell cc2 = cc.getRightCell();
					BasicRange r = cc.getRange();
					BasicRange newRange = new BasicRange(k, newCol, k, r.getEndColumn() + 1);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, cc.getParent().getIndex(), cc
								.getIndex(), r.clone(), 1));
					}
					cc.setRange(newRange);
					cc.getFormat().setLeftColor(colors[idx]);
					event.setTableRange(deleteCellUndoable(table, cc, undoEvent));
					if (cc2 != null) {
						BasicRange range2 = cc2.getRange();
						BasicRange newRange2 = new BasicRange(range2.getStartRow(), range2.getStartColumn(), range2
								.getEndRow(), newRange.getStartColumn() - 1);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cc2.getParent()
									.getIndex(), cc2.getIndex(), range2.clone(), 1));
						}
						cc2.setRange(newRange2);
						event.setTableRange(deleteCellUndoable(table, cc2, undoEvent));
						recordRangeUndo(doc, sheetID, newRange2);
						CellFormat cf = cc2.getFormat();
						cf.setLeftColor(colors_1[idx]);
					}
				}
			}
			// The end-column undo is recorded before setEndCol so that it holds both the old and
			// the new value.
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + 1, 2));
			table.setEndCol(table.getEndCol() + 1);
			if (isCanXiao) {
				TableAttr ta = table.getTableAttr();
				if(ta.isResizable()) {
					// For a resizable table the right pad is a percentage of leftMargin, e.g.
					// width 300 over 600 gives 50.
					float pa = table.getWidth() * 100 / leftMargin;
					ta.setRightPad(pa);
				}else {
					ta.setRightPad(table.getWidth());
				}
				BasicRange r = cell.getRange();
				BasicRange newRange = new BasicRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getStartColumn());
				cell.setRange(newRange);
			}
		}else {
			BasicRange oldRange = cell.getRange();
			int ow = oldRange.getColumnCount(), startCol = oldRange.getStartColumn(), endCol = oldRange
					.getEndColumn();
			if (isCanXiao) {
				BasicRange range2 = new BasicRange(oldRange.getStartRow(), startCol, oldRange.getEndRow(), table
						.getEndCol());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
							.getIndex(), oldRange.clone(), 1));
				}
				cell.setRange(range2);
				if (col <= startCol)
					return;
			} else {
				if (ow <= 1)
					return;
				if ((col <= startCol) || (col > endCol))
					return;
			}
			moveCellValueToColumn(doc, table, cell, col, event, undoEvent);
		}
	}
	
	protected static void setColumnWidthAttr(Worksheet sheet, int col, float width) {
		sheet.setProtectMustSave(true);
		// The width is stored as an int scaled by 1000, e.g. 12.5 becomes 12500.
		int value = (int) (TableUtils.truncateToPrecision(width) * 1000);
		refreshCellRange(sheet, col, 16263, value, 2);
		sheet.setProtectMustSave(false);
	}
	

	/**
	 * For each span, formula cells after index ranges[i][4] in the first row are split at that
	 * row. The same is done for cells after the cell at column ranges[i][6] in the row just below
	 * the span. Rows at the table's start or end are skipped.
	 */
	private static void refreshSpanBorders(Document2 doc, Table table,
			int ranges[][], DocumentEvent event, DocumentEvent undoEvent) {
		int length = ranges.length;
		int startRow = table.getStartRow();
		int endRow = table.getEndRow();
		for (int i = 0; i < length; i++) {
			int row1 = ranges[i][0];
			int row2 = ranges[i][1];
			int sc = ranges[i][4];
			TableCell cc;
			TableRow r;
			if (row1 != startRow) {
				r = table.getRow(row1);
				int count = r.getChildrenCount();
				for (int j = sc + 1; j < count; j++) {
					cc = r.getCell(j);
					if (cc.isFormula()) {
						splitCellAtRow(doc, table, cc, row1, event, undoEvent);
					}
				}
			}
			if (row2 != endRow) {
				r = table.getRow(row2 + 1);
				int count = r.getChildrenCount();
				TableElement n = r.getCellAt(ranges[i][6]);
				if (n != null) {
					sc = n.getIndex();
					for (int j = sc + 1; j < count; j++) {
						cc = r.getCell(j);
						if (cc.isFormula())
							splitCellAtRow(doc, table, cc, row2 + 1, event, undoEvent);
					}
				}else {
					if (ranges[i][6] < r.getCell(0).getRange().getStartColumn()) {
						for (int j = 0; j < count; j++) {
							cc = r.getCell(j);
							if (cc.isFormula())
								splitCellAtRow(doc, table, cc, row2 + 1, event, undoEvent);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * No-op when n <= 0 or start is past the last row. Every cell from row start on moves up n
	 * rows, and its old range is recorded first.
	 */
	private static void shiftRangesUp(Document2 doc, Table table, int start, int n) {
		int rowCount = table.getRowCount();
		if (n <= 0 || start >= rowCount)
			return;
		for (int i = start; i < rowCount; i++) {
			TableRow row = table.getRow(i);
			int count = row.getChildrenCount();
			for (int j = 0; j < count; j++) {
				TableCell c = row.getCell(j);
				BasicRange range = c.getRange();
				BasicRange newRange = new BasicRange(range.getStartRow() - n, range.getStartColumn(), range
						.getEndRow() - n, range.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, c.getParent().getIndex(), c.getIndex(), c
							.getRange().clone(), 1));
				}
				c.setRange(newRange);
			}
		}
	}
	
	/**
	 * Only ComposeElement cells inside the model's inclusive row and column bounds contribute
	 * paragraphs.
	 */
	private static void collectComposeElements(FTModel model, Document2 doc, ArrayList<Element2> list) {
		int startRow = model.getStartRow();
		int endRow = model.getEndRow();
		int startCol = model.getStartCol();
		int endCol = model.getEndCol();
		Worksheet sheet = TableUtils.getSheetByID(doc, model.getSheetID());
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startCol; j <= endCol; j++) {
				Object obj = TableUtils.getCellElement(sheet, i, j);
				if (obj instanceof ComposeElement) {
					collectParagraphElements(doc, list, (ComposeElement) obj);
				}
			}
		}
	}
	
	/**
	 * No-op when the offsets do not fall in a table.
	 */
	public static void rebuildRowsForOffsets(Document2 doc, long offsets[], boolean containsComposeElements, boolean flag) {
		Table table = TableUtils.findTableOfRange(doc, offsets);
		if (table == null)
			return;
		int range[];
		range = computeRowSpan(table, doc, offsets, containsComposeElements, flag);
		rebuildRow(doc, table, range, containsComposeElements);
	}
	

	/**
	 * Zero cells is a no-op and one cell goes to resizeCell. Positive delta changes row height,
	 * and negative delta changes column width.
	 */
	public static void resizeCellRange(Document2 doc,
			Table table, TableCell cells[], float delta, float leftMargin) {
		int len = cells.length;
		if (len == 0)
			return;
		else if (len == 1) {
			resizeCell(doc, table, cells[0], delta, leftMargin);
			return;
		}
		if (!canResizeCells(table, cells, delta))
			return;
		// The event spans from the first cell's start offset to the last cell's end offset, so the
		// cells are expected in document order.
		long startOffset = cells[0].getStartOffset();
		long endOffset = cells[len - 1].getEndOffset();
		Vector endRanges = new Vector<BasicRange>();
		TableCell cell;
		TableCell rrCell;
		BasicRange range, range2;
		// undoEvent stays null when undo is off.
		DocumentEvent event, undoEvent = null;
		try {
			doc.writeLock();
			long tss = endOffset - startOffset;
			event = createRangeEvent(doc, startOffset, tss, 4);
			if (doc.getUndoFlag()) {
				undoEvent = createRangeEvent(doc, startOffset, tss, 4);
				// The TableOpUndo edits with 0 here and 1 at the end bracket the whole operation.
				doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
			}
			// Remember the merged ranges to the right of the cells so they can be merged again afterwards
			for(int i = len - 1; i >= 0; i--) {
				cell = cells[i];
				range = cell.getRange();
				rrCell = cell.getRightCell();
				if(rrCell != null) {
					range2 = rrCell.getRange();
					if(rrCell.isMerged() && range2.getRowCount() > range.getRowCount()) {
						cell = table.getCellForGrid(range.getEndRow() + 1, range2.getEndColumn());
						if(cell == null || !cell.isFormula())
							continue;
						// A merged right neighbour taller than the cell is handled through the
						// cell in the row just below it.
						range2 = (BasicRange) cell.getLeftCell().getRange().clone();
					}else {
						if(rrCell == null || !rrCell.isFormula())
							continue;
						range2 = (BasicRange) rrCell.getLeftCell().getRange().clone();
					}
					endRanges.add(range2);
				}
			}
			
			for(int i = len - 1; i >= 0; i--) {
				cell = cells[i];
				range = cell.getRange();
				rrCell = cell.getRightCell();
				if(rrCell != null) {
					range2 = rrCell.getRange();
					if(rrCell.isMerged() && range2.getRowCount() > range.getRowCount()) {
						int row = range.getEndRow() + 1;
						TableCell below = table.getCellForGrid(row, range2.getEndColumn());
						if(below != null && below.isFormula())
							splitCellAtRow(doc, table, below, row, event, undoEvent);
					} else if (rrCell != null && rrCell.isFormula()) {
						splitCellAtRow(doc, table, rrCell, rrCell.getParent().getIndex(), event, undoEvent);
					}
				}
				if (delta > 0)
					applyRowHeight(doc, table, cell, delta, event, undoEvent);
				else
					resizeCellColumn(doc, table, cell, delta, event, undoEvent, leftMargin);
			}
			
			// Empty columns are removed before heights, width and merges are recomputed, so those
			// see the final grid.
			removeEmptyColumns(doc, table, event, undoEvent, true);
			updateRowHeight(table, leftMargin);
			TableUtils.updateTableWidth(table, leftMargin);
			normalizeMergeRanges(doc, table);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));
			if (event.getAreaDirectors() != null)
				fireTableEvent(doc, table, event);
		} finally {
			doc.writeUnlock();
		}
		
		// Merge the remembered ranges again where they still form a uniform block
		int cnt = endRanges.size();
		// Re-merging runs after the write lock is released. Rows come from the remembered range,
		// and columns from the left cell's current range.
		if(cnt > 0) {
			for(int i = 0; i < cnt; i++) {
				range = (BasicRange) endRanges.get(i);
				cell = table.getCellForGrid(range.getStartRow(), range.getStartColumn());
				if(cell != null) {
					range2 =  cell.getLeftCell().getRange();
					int sr = range.getStartRow();
					int sc = range2.getStartColumn();
					int er = range.getEndRow();
					int ec = range2.getEndColumn();
					if(isUniformBlock(table, sr, sc, er, ec)) {
						mergeCellRangeShallow(doc, table, sr, sc, er, ec, false, true);
					}
				}
			}
		}
	}

	/**
	 * When undo is on, a clone of the default cell attributes is recorded before the row
	 * attributes are reset.
	 */
	public static void resetSheetAttributes(Document2 doc, int sheetId, int row) {
		if(doc.getUndoFlag()) {
			DCellAttr ca = (DCellAttr) createDefaultCellAttr(doc.getAuxSheet()).clone();
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetId, row, ca, 100002));
		}
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		setRowHeightAttr(sheet, row, 16269, 0);
		setRowHeightAttr(sheet, row, 16261, 1);
		setRowHeightAttr(sheet, row, 16262, 0);
	}
	
	/**
	 * Returns the start offset of the row at offset. Returns -1 when the target index is the first
	 * row, or past the end row when inserting below.
	 */
	public static long insertRowAtOffset(Document2 doc, Table table, long offset,
			boolean containsComposeElements, boolean isBelow) {
		long ret;
		try {
			doc.writeLock();
			TableElement row = table.getRow(offset, doc);
			ret = row.getStartOffset();
			int index = row.getIndex();
			if (isBelow) {
				index++;
				// Returning here still releases the write lock through finally.
				if (index > table.getEndRow())
					return -1;
			}
			if (index == 0)
				return -1;
			row = table.getRow(index);
			long startOffset = row.getStartOffset();
			DocumentEvent event = createRangeEvent(doc, startOffset, row.getEndOffset() - row.getStartOffset(), 1);
			DocumentEvent undoEvent = null;
			if (doc.getUndoFlag()) {
				undoEvent = createRangeEvent(doc, row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), 2);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
			}

			TableUtils.recalcRowOffsets(table);
			applyToRowCells(doc, table, index, event, undoEvent);
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));

			fireTableEvent(doc, table, event);

			// The flag is set only while the row block is created and selected.
			PasteLinkFlags.setInitialized(true);
			TableElement endRow = TableUtils.findRootTable(table.getEndOffset(), doc);
			long offset1 = endRow != null ? endRow.getEndOffset() : table.getEndOffset();
			createRowsBlock(doc, offset1, table, index, table.getEndRow(), containsComposeElements);
			selectRowRange(doc, table, table.getRow(index), table.getRow(table.getEndRow()));
			PasteLinkFlags.setInitialized(false);
		} finally {
			doc.writeUnlock();
		}
		return ret;
	}
	
	private static void applyRangeUpdates(Document2 doc, Table table, int[][] uRanges) {
		deleteRowRanges(doc, table, uRanges);
	}

	/**
	 * Returns the smallest padding among the right neighbours across the cell's rows. The cell
	 * must have a right neighbour, and rows with no cell at the start column are skipped.
	 */
	private static float minRowHeightOfCell(Table table, TableCell cell) {
		BasicRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		TableCell c = cell.getRightCell();
		float height = c.getPadding();
		if (endRow > startRow) {
			int c0 = range.getStartColumn();
			for(int r = startRow + 1; r <= endRow; r++) {
				c = table.getCellForGrid(r, c0);
				if(c != null) {
					height = Math.min(c.getRightCell().getPadding(), height);
				}
			}
		}
		return height;
		
	}

	/**
	 * uSpan[0] is the anchor row and uSpan[2] the number of rows shifted. Example: anchor 3, count
	 * 2, not below: rows 6 through the end row move down by 2.
	 */
	private static void shiftCellRangesDown(Document2 doc, Table table, int[] uSpan, boolean isBelow) {
		int rowCount = table.getEndRow();
		int start = isBelow ? uSpan[0] : uSpan[0] + 1;
		start += uSpan[2];
		for (int i = start; i <= rowCount; i++) {
			TableRow row = table.getRow(i);
			int count = row.getChildrenCount();
			for (int j = 0; j < count; j++) {
				TableCell c = table.getCell(i, j);
				BasicRange range = c.getRange();
				BasicRange newRange = new BasicRange(range.getStartRow() + uSpan[2], range
						.getStartColumn(), range.getEndRow() + uSpan[2], range.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, c.getParent().getIndex(), c.getIndex(), c
							.getRange().clone(), 1));
				}
				c.setRange(newRange);
			}
		}
	}
	

	/**
	 * flag selects moving the cells instead of resizing them.
	 */
	public static void resizeCellRangeMode(Document2 doc, Table table, TableCell[] cells, float delta, float leftMargin, boolean flag) {
		if (flag)
			moveCellsByOffset(doc, table, cells, delta, leftMargin);
		else
			resizeCellRange(doc, table, cells, delta, leftMargin);
	}	

}
