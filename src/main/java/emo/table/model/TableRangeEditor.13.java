package emo.table.model;

import app.table.model.CellFormat;
import app.table.model.Flaggable;
import app.table.model.Table;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import emo.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;
import java.util.ArrayList;

public class TableRangeEditor {

	private static void shiftMergedRanges(Document2 doc, Table table, TableCell cell, BasicRange range, int column,
			DocumentEvent event, DocumentEvent undoEvent) {
		int sheetID = table.getSheetID();
		// Runs only when the range spans more than one column and starts left of column, or when
		// both are column 0.
		if (range.getColumnCount() > 1 && range.getStartColumn() < column
				|| range.getStartColumn() == 0 && column == 0) {
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int gridColumn = cell.getRange().getStartColumn();
			Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
			int row = startRow;

			while (row <= endRow) {
				TableCell current = table.getCellForGrid(row, gridColumn);
				// Format, value, attributes and extended attribute index are read before the range
				// changes, because the first row reapplies them afterwards.
				CellFormat format = current.getFormat();
				ChartStyle backColor = format.getBackColor();
				boolean italic = format.isItalic();
				int borderStyle = format.getBorderStyle();
				boolean underline = format.isUnderline();
				BasicRange cellRange = current.getRange();
				DCellAttr attr = TableUtils.copyCellAttrAt(doc, sheetID, cellRange.getStartRow(),
						cellRange.getStartColumn());
				ComposeElement value = (ComposeElement) current.getCellValue();
				int extAttrIndex = sheet.getExtAttrIndex(cellRange.r0(), cellRange.c0(), 32708);
				if (row == startRow) {
					// The first cell keeps its value, attributes and format after the move.
					int firstRow = cellRange.getStartRow();
					int lastRow = cellRange.getEndRow();
					int endColumn = cellRange.getEndColumn();
					// Keeps the full row span but now starts at column. For example, rows 2-4,
					// columns 1-3 with column 2 becomes rows 2-4, columns 2-3.
					BasicRange newRange = new BasicRange(firstRow, column, lastRow, endColumn);
					recordRangeUndo(doc, sheetID, newRange);
					if (doc.getUndoFlag()) {
						int rowIndex = current.getParent().getIndex();
						int cellIndex = current.getIndex();
						// The old range is cloned before setRange so the edit keeps the range as
						// it was.
						Object oldRange = current.getRange().clone();
						doc.fireUndoableEditUpdate(new ElementEdit(table, rowIndex, cellIndex, oldRange, 1));
					}

					current.setRange(newRange);
					event.setTableRange(deleteCellUndoable(table, current, undoEvent));
					setCellValueObject(doc, sheetID, current, extAttrIndex, value);
					setCellAttr(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), attr);
					CellFormat newFormat = current.getFormat();
					newFormat.setSpacing(TableUtils.getSpanWidth(table, current, table.getWidth()));
					newFormat.setLeftColor(backColor);
					newFormat.setItalic(italic);
					newFormat.setAlign(borderStyle);
					newFormat.setBold(underline);
				} else {
					int endColumn = cellRange.getEndColumn();
					// Later rows become a single-row range from column to the old end column.
					BasicRange newRange = new BasicRange(row, column, row, endColumn);
					if (doc.getUndoFlag()) {
						int rowIndex = current.getParent().getIndex();
						int cellIndex = current.getIndex();
						Object oldRange = current.getRange().clone();
						doc.fireUndoableEditUpdate(new ElementEdit(table, rowIndex, cellIndex, oldRange, 1));
					}

					current.setRange(newRange);
					current.getFormat().setLeftColor(backColor);
					event.setTableRange(deleteCellUndoable(table, current, undoEvent));
				}

				++row;
			}

		}
	}

	public static boolean deleteRows(Document2 doc, Table table, int firstRow, int lastRow, DocumentEvent event,
			DocumentEvent undoEvent) {
		int sheetID = table.getSheetID();
		// Row 0 is never removed. This also keeps lastRow - 1 at 0 or more when it indexes heights
		// and the previous row.
		if (firstRow == 0) {
			++firstRow;
		}

		TextControl control = TextControl.getInstance();
		SimpleTextView view = control.getEWord(doc);
		float[] heights = getRowHeights(table, view != null ? TableSpanUtil.getTableView(table, view) : null);
		boolean deleted = false;

		// Rows are visited bottom-up, so removing one does not shift the indices of rows still to
		// be visited.
		while (lastRow >= firstRow) {
			TableRow row = table.getRow(lastRow);
			long startOffset = row.getStartOffset();
			long length = row.getEndOffset() - startOffset;
			// Only rows whose text spans fewer than two offsets are removed. Other rows in the
			// range are left in place.
			if (length < 2L) {
				if (length > 0L) {
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new CellInsertUndo(doc, startOffset, length, 1));
					}

					doc.removeOffset(startOffset, length, true);
				}

				int childCount = row.getChildrenCount();

				for (int i = 0; i < childCount; ++i) {
					TableCell cell = row.getCell(i);
					// A covered cell points to its owner through getLeftCell. The owner loses one
					// row so its span no longer reaches the removed row.
					if (cell.isFormula()) {
						// Shrink the spanning cell that reaches into the removed row.
						TableCell owner = cell.getLeftCell();
						ChartStyle backColor = owner.getFormat().getBackColor();
						BasicRange ownerRange = owner.getRange();
						BasicRange newRange = new BasicRange(ownerRange.getStartRow(), ownerRange.getStartColumn(),
								ownerRange.getEndRow() - 1, ownerRange.getEndColumn());
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, owner.getParent().getIndex(),
									owner.getIndex(), owner.getRange().clone(), 1));
						}

						owner.setRange(newRange);
						owner.getFormat().setLeftColor(backColor);
					}
				}

				int rowCount = table.getRowCount();

				// Every cell below moves up one grid row before the row element itself is removed.
				for (int next = lastRow + 1; next < rowCount; ++next) {
					TableRow nextRow = table.getRow(next);
					int nextCount = nextRow.getChildrenCount();

					for (int j = 0; j < nextCount; ++j) {
						TableCell cell = nextRow.getCell(j);
						BasicRange cellRange = cell.getRange();
						BasicRange newRange = new BasicRange(cellRange.getStartRow() - 1, cellRange.getStartColumn(),
								cellRange.getEndRow() - 1, cellRange.getEndColumn());
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(),
									cell.getIndex(), cell.getRange().clone(), 1));
						}

						cell.setRange(newRange);
					}
				}

				int previous = lastRow - 1;
				// The removed row's height is added to the row above so the height is not lost.
				// For example, 20 above plus 15 removed makes the row above 35.
				float height = heights[previous] + table.getRowHeightForGrid(lastRow);
				TableRow previousRow = table.getRow(previous);
				if (previousRow != null) {
					previousRow.getFlags().setStep(0);
				}

				setRowHeight(doc, sheetID, previous, height);
				TableElement[] removed = new TableElement[] { table.getRow(lastRow) };
				int removedCount = removed[0].getChildrenCount();
				if (removedCount > 0) {
					removed[0].replace(doc, 0, removedCount, null, event, undoEvent);
				}

				table.replace(doc, lastRow, 1, null, event, undoEvent);
				UndoEdit2 edit = insertOneRow(doc, table.getSheetID(), lastRow);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(edit);
					doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndRow(), table.getEndRow() - 1, 1));
				}

				table.setEndRow(table.getEndRow() - 1);
				deleted = true;
			}

			--lastRow;
		}

		// True if at least one row was removed.
		return deleted;
	}

	/**
	 * Returns the index of the row just before the first disabled row. It is -1 when row 0 is
	 * disabled or there are no rows, and the last index when all rows are enabled.
	 */
	public static int getLastLeadingRowIndex(Table table) {
		ArrayList<TableRow> rows = table.getRows();
		int size = rows.size();

		for (int i = 0; i < size; ++i) {
			if (!rows.get(i).getFlags().isEnabled()) {
				return i - 1;
			}
		}

		return rows.size() - 1;
	}

	/**
	 * params holds the source row, the cells per new row, the number of rows to add and the text
	 * length each new row takes.
	 */
	private static void insertRowsCopying(Document2 doc, Table table, int[] params, long offset, boolean[] skipValue,
			boolean before, ChartStyle[] lineColors, DocumentEvent event, DocumentEvent undoEvent) {
		TableRow sourceRow = table.getRow(params[0]);
		int colCount = table.getColCount();
		int sheetID = table.getSheetID();
		DCellAttr[] attrs = new DCellAttr[colCount];
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		AttributeSet2[] elementAttrs = new AttributeSet2[colCount];
		ESimpleAttributeSet[] paragraphAttrs = new ESimpleAttributeSet[colCount];
		float[] spacings = new float[colCount];
		boolean repeatHeader = table.getTableAttr().isRepeatHeader();
		boolean trackRevisions = doc.isTrackRevisions();
		int[] revision = null;
		// Revision info is fetched only for content types 0 to 5, where the document is cast to
		// WPDocument.
		if (trackRevisions && doc.getContentType() >= 0 && doc.getContentType() <= 5) {
			revision = ((WPDocument) doc).getTracker().getRevisionInfo(null, 1);
		}

		for (int col = 0; col < colCount; ++col) {
			attrs[col] = TableUtils.copyCellAttr(sheet, params[0], col);
			spacings[col] = getCellFloatAttr(sheet, params[0], col, repeatHeader);
			attrs[col].setMerge = true;
			attrs[col].isMerge = false;
			ComposeElement element = (ComposeElement) TableUtils.getCellElement(sheet, params[0], col);
			if (element == null) {
				TableCell gridCell = table.getCellForGrid(params[0], col);
				// A column with no element of its own that lies under a span takes the owner's
				// value and border width.
				if (gridCell != null && gridCell.isFormula()) {
					TableCell owner = gridCell.getLeftCell();
					element = (ComposeElement) gridCell.getLeftCell().getCellValue();
					spacings[col] = owner.getFormat().getBorderWidth();
				}
			}

			AttributeSet2[] elements = getCellElements(doc, table, element);
			elementAttrs[col] = elements[0];
			paragraphAttrs[col] = (ESimpleAttributeSet) elements[1];
			if (revision != null && paragraphAttrs[col] != null) {
				doc.getAttributeStyleManager().setRevision(paragraphAttrs[col], revision);
			}
		}

		Flaggable sourceFlags = table.getRow(params[0]).getFlags();
		float scale = sourceFlags.getScale();
		boolean enabled = sourceFlags.isEnabled();
		boolean readOnly = sourceFlags.isReadOnly();
		int type = sourceFlags.getType();
		int level = sourceFlags.getLevel();
		int firstNewRow;
		if (before) {
			firstNewRow = params[0];
		} else {
			firstNewRow = params[0] + 1;
		}

		int lastNewRow = firstNewRow + params[2] - 1;
		UndoEdit2 edit = insertRowsWithUndo(doc, sheetID, firstNewRow, params[2]);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}

		int oldEndRow = table.getEndRow();
		int newEndRow = table.getEndRow() + params[2];
		table.setEndRow(newEndRow);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableEndUndo(table, oldEndRow, newEndRow, 1));
			doc.fireUndoableEditUpdate(new CellInsertUndo(doc, offset, params[3] * params[2], 0));
		}

		// Inserts params[3] * params[2] offsets, for example 3 per row for 2 rows gives 6. Each
		// valued cell below consumes one and advances offset.
		doc.insertOffset(offset, params[3] * params[2], true);
		TableRow[] newRows = new TableRow[params[2]];

		for (int row = firstNewRow; row <= lastNewRow; ++row) {
			newRows[row - firstNewRow] = new DefaultTableRow(table);
		}

		// Empty rows go into the table first. Their cells are added row by row afterwards.
		table.replace(doc, firstNewRow, 0, newRows, event, undoEvent);
		DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheetID, doc);

		for (int row = firstNewRow; row <= lastNewRow; ++row) {
			TableCell[] newCells = new TableCell[params[1]];

			for (int i = 0; i < params[1]; ++i) {
				BasicRange sourceRange = sourceRow.getCell(i).getRange();
				int startColumn = sourceRange.getStartColumn();
				int endColumn = sourceRange.getEndColumn();
				BasicRange cellRange = new BasicRange(row, startColumn, row, endColumn);
				TableCell newCell = newCells[i] = new DefaultTableCell(newRows[row - firstNewRow], cellRange);
				boolean withValue = !skipValue[i];
				if (withValue) {
					// Settings are indexed by the source cell's start column, so a spanning source
					// cell copies its first column's settings.
					newCell.setCellValue(createCellElementWithAttrs(auxSheet, doc, offset, elementAttrs[startColumn],
							paragraphAttrs[startColumn]));
					newCell.getFormat().setSpacing(spacings[startColumn]);
					++offset;
					// Range undo is recorded only for cells spanning more than one column.
					if (cellRange.getColumnCount() <= 1) {
						continue;
					}
				} else if (endColumn <= startColumn) {
					continue;
				}

				recordRangeUndo(doc, sheetID, cellRange);
			}

			newRows[row - firstNewRow].replace(doc, 0, 0, newCells, event, undoEvent);
		}

		while (firstNewRow <= lastNewRow) {
			TableRow newRow = table.getRow(firstNewRow);
			Flaggable flags = newRow.getFlags();
			flags.setStep(level);
			flags.setVisible(readOnly);
			flags.setEnabled(enabled);
			flags.setScale(scale);
			flags.setLevel(type);

			for (int col = 0; col < colCount; ++col) {
				if (attrs[col] != null) {
					setCellAttr(doc, sheetID, firstNewRow, col, attrs[col]);
				}
			}

			// A zero scale becomes 21 only when isAllLeftToRight holds for the new row.
			if (scale == 0.0F && isAllLeftToRight(newRow)) {
				flags.setScale(21.0F);
			}

			for (int i = 0; i < params[1]; ++i) {
				newRow.getCell(i).getFormat().setLineColor(lineColors[i]);
			}

			++firstNewRow;
		}

	}

	/**
	 * Does nothing unless canResizeCell agrees. A covered cell is resized through its owner.
	 */
	public static void resizeCellRange(Document2 doc, Table table, TableCell cell, float delta, float width) {
		if (canResizeCell(table, cell, delta)) {
			TableCell target;
			if (cell.isFormula()) {
				target = cell.getLeftCell();
			} else {
				target = cell;
			}

			long startOffset = target.getStartOffset();
			long endOffset = target.getEndOffset();

			try {
				// The write lock is released in finally even when an edit step throws.
				doc.writeLock();
				long length = endOffset - startOffset;
				DocumentEvent event = createRangeEvent(doc, startOffset, length, 4);
				DocumentEvent undoEvent = null;
				if (doc.getUndoFlag()) {
					undoEvent = createRangeEvent(doc, startOffset, length, 4);
					// The operation undo events, 0 here and 1 at the end, bracket every edit
					// recorded in between.
					doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvent, 9, 0));
				}

				BasicRange range = target.getRange();
				TableCell right = target.getRightCell();
				if (right != null) {
					BasicRange rightRange = right.getRange();
					int row;
					// If the right neighbour is merged over more rows than the target, the cell
					// just below the target's last row in the neighbour's end column is split when
					// covered. Otherwise a covered neighbour is split at its own row.
					if (right.isMerged() && rightRange.getRowCount() > range.getRowCount()) {
						row = range.getEndRow() + 1;
						right = table.getCellForGrid(row, rightRange.getEndColumn());
						if (right != null && right.isFormula()) {
							splitCellAtRow(doc, table, right, row, event, undoEvent);
						}
					} else if (right.isFormula()) {
						row = right.getParent().getIndex();
						splitCellAtRow(doc, table, right, row, event, undoEvent);
					}
				}

				// A positive delta changes row height. Zero or negative goes to the column resize.
				if (delta > 0.0F) {
					applyRowHeight(doc, table, target, delta, event, undoEvent);
				} else {
					resizeCellColumn(doc, table, target, delta, event, undoEvent, width);
				}

				// Cleanup runs after either resize and before the event is fired.
				removeEmptyColumns(doc, table, event, undoEvent, true);
				normalizeMergeRanges(doc, table);
				updateRowHeight(table, width);
				TableUtils.updateTableWidth(table, width);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new TableOpUndo(table, event, 9, 1));
				}

				fireTableEvent(doc, table, event);
			} finally {
				doc.writeUnlock();
			}

		}
	}

	private static long[] insertColumns(Table table, Document2 doc, long[][] cellPositions, int[] params,
			boolean[][] rowFlags, boolean before, DocumentEvent event, DocumentEvent undoEvent, DCellAttr[] attrs,
			AttributeSet2[] elementAttrs, AttributeSet2[] paragraphAttrs, ChartStyle[] backColors) {
		int startRow = table.getStartRow();
		int endRow = table.getEndRow();
		int sheetID = table.getSheetID();
		int firstColumn = before ? params[0] : params[0] + 1;
		int count = params[1];
		int lastColumn = firstColumn + count - 1;
		int widthColumn;
		// When inserting at the end column, the width comes from the column to its left.
		if (firstColumn == table.getEndCol()) {
			widthColumn = firstColumn - 1;
		} else {
			widthColumn = firstColumn;
		}

		// Use the width of the nearest column to the left that is at least 5 wide.
		float width;
		// The walk stops at column 0, so the width used may still be below 5.
		for (width = table.getColumnWidthForGrid(widthColumn); width < 5.0F
				&& widthColumn > 0; width = table.getColumnWidthForGrid(widthColumn)) {
			--widthColumn;
		}

		UndoEdit2 edit = insertColumnsWithUndo(doc, sheetID, firstColumn, count);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}

		for (int col = firstColumn; col <= lastColumn; ++col) {
			table.setColumnWidthForGrid(col, width);
		}

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableEndUndo(table, table.getEndCol(), table.getEndCol() + count, 2));
		}

		table.setEndCol(table.getEndCol() + count);
		DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheetID, doc);

		// Rows are handled bottom-up. rowFlags[r][0] skips a row, and rowFlags[r][1] adds cells
		// with no value or text.
		for (int rowIndex = endRow; rowIndex >= startRow; --rowIndex) {
			TableRow row = table.getRow(rowIndex);
			if (!rowFlags[rowIndex][0]) {
				TableCell[] newCells = new TableCell[count];
				TableCell cell = row.getCell((int) cellPositions[rowIndex][1]);
				long offset;
				// When the cell at the insert position reports isSelected, new text goes after its
				// right neighbour. Otherwise it goes before the cell.
				if (cell.isSelected()) {
					offset = cell.getRightCell().getEndOffset();
				} else {
					offset = cell.getStartOffset();
				}

				cell.getRange();
				int column = firstColumn;

				while (column <= lastColumn) {
					BasicRange cellRange = new BasicRange(rowIndex, column, rowIndex, column);
					TableCell newCell = new DefaultTableCell(row, cellRange);
					newCells[column - firstColumn] = newCell;
					if (!rowFlags[rowIndex][1]) {
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new CellInsertUndo(doc, offset, 1L, 0));
						}

						// Each valued cell takes one offset, inserted before its element is
						// created at that offset.
						doc.insertOffset(offset, 1L, true);
						newCell.setCellValue(createCellElementWithAttrs(auxSheet, doc, offset, elementAttrs[rowIndex],
								paragraphAttrs[rowIndex]));
						if (attrs[rowIndex] != null) {
							setCellAttr(doc, sheetID, cellRange.r0(), cellRange.c0(), attrs[rowIndex]);
						}

						if (backColors[rowIndex] != null) {
							newCell.getFormat().setLeftColor(backColors[rowIndex]);
						}

						offset += 1L;
					}

					++column;
				}

				row.replace(doc, (int) cellPositions[rowIndex][1], 0, newCells, event, undoEvent);
			}
		}

		// Offsets are recalculated first so the returned values include the inserted text.
		TableUtils.recalcRowOffsets(table);
		// Holds two entries per row: the start of the cell at the first new column and the end of
		// the cell at the last, using owners for covered cells. Row 3 uses entries 6 and 7, and
		// rows without a cell stay 0.
		long[] offsets = new long[table.getRowCount() * 2];

		for (; startRow <= endRow; ++startRow) {
			TableCell first = table.getCellForGrid(startRow, firstColumn);
			if (first != null) {
				if (first.isFormula()) {
					first = first.getLeftCell();
				}

				int index = startRow * 2;
				offsets[index] = first.getStartOffset();
				TableCell last = table.getCellForGrid(startRow, lastColumn);
				if (last.isFormula()) {
					last = last.getLeftCell();
				}

				++index;
				offsets[index] = last.getEndOffset();
			}
		}

		return offsets;
	}
}
