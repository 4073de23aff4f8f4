package emo.table.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;

import com.android.java.awt.Color;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellData;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.TextModelUtil;
import emo.table.model.undo.CellRangeUndoEdit;
import emo.table.model.undo.TableOpUndo;
import emo.table.model.undo.TableRowsUndo;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

// Static routines for editing ranges of table cells: deleting and inserting cells, merging tables,
// and placing and moving cell content.
public class TableRangeEditor {

	/**
	 * Spans must be non-empty; each entry is {row, first cell index, last cell index}, ordered by
	 * row. The whole edit runs between two TableOpUndo edits, 9/0 before and 9/1 after, so undo
	 * can restore the rows.
	 */
	public static void deleteCells(Document2 doc, Table table, int[][] spans) {
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CellRangeUndoEdit(table));
		}
		int spanCount = spans.length;
		long startOffset = table.getRow(spans[0][0]).getStartOffset();
		long endOffset = table.getRow(spans[spanCount - 1][0]).getEndOffset();
		int[] colRange = computeSpanColumns(table, spans);
		boolean selectable = isBlockSelectable(table, spans, colRange);
		float[] colWidths = null;
		if (selectable) {
			// widths of the columns right of the deleted block, restored afterwards
			int trailingCount = table.getEndCol() - 1 - colRange[1];
			if (trailingCount > 0) {
				colWidths = new float[trailingCount];
				for (int i = 0; i < colWidths.length; i++) {
					colWidths[i] = table.getColumnWidthForGrid(colRange[1] + 1 + i);
				}
			}
		}
		ListHandler listHandler = FUtilities.existHandler(5, doc)
				? (ListHandler) doc.getHandler(5)
				: null;
		long[] listOffsets = null;
		ArrayList<Integer> removeIndex = null;
		if (listHandler != null) {
			boolean oldFlag = listHandler.getListUndoFlag();
			// The list undo flag is off only for this removal and then restored. The list change
			// is recorded by addListUpdateEdit instead.
			listHandler.setListUndoFlag(false);
			listHandler.remove(table, spans);
			listHandler.setListUndoFlag(oldFlag);
			removeIndex = listHandler.getRemoveIndex();
			// Paired with updateUnlock in the finally block, so the list stays locked only while
			// the table is being rewritten.
			listHandler.updateLock();
			listOffsets = new long[1];
			listOffsets[0] = startOffset;
			BNUtility.addListUpdateEdit(doc, listHandler, listOffsets, removeIndex, true, true);
		}
		removeCellRevisions(doc, table, spans);
		try {
			doc.writeLock();
			long regionLength = endOffset - startOffset;
			// Type 2 marks a removal. The matching type 1 event over the same region is built only
			// when undo is on, so undo can reinsert the region.
			DocumentEvent removeEvent = createRangeEvent(doc, startOffset, regionLength, 2);
			DocumentEvent insertEvent;
			if (doc.getUndoFlag()) {
				insertEvent = createRangeEvent(doc, startOffset, regionLength, 1);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, insertEvent, 9, 0));
			} else {
				insertEvent = null;
			}
			int[][] mergeRange = new int[spanCount][3];
			boolean[][] flags = computeEdgeFlags(table, spans, mergeRange);
			updateCellsAfterRemove(doc, table, spans, flags, removeEvent, insertEvent);
			long[][] cellOffsets = getCellOffsetRanges(table, spans, flags);
			shiftCellRangesLeft(doc, table, spans, mergeRange, null);
			boolean rowDeleted = removeCellRows(doc, table, spans, mergeRange, cellOffsets, flags, true,
					removeEvent, insertEvent);
			removeEmptyColumns(doc, table, removeEvent, insertEvent, true);
			boolean tableDeleted = deleteRows(doc, table, table.getStartRow(), table.getEndRow(), removeEvent,
					insertEvent);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, removeEvent, 9, 1));
			}
			if (selectable && colWidths != null) {
				int widthsLength = colWidths.length;
				int lastCol = table.getEndCol() - 1;
				int firstCol = colRange[0];
				// Widths go back only when the trailing columns exactly fill the vacated
				// positions. Example: six columns, block 1..2, so widths of columns 3..5 are
				// saved. After deletion the last column is 3, so columns 1..3 get them, filled
				// from the right.
				if ((widthsLength == lastCol - firstCol + 1) && (lastCol >= firstCol)) {
					for (int i = 0; (i < widthsLength) && (i <= lastCol); i++) {
						int col = lastCol - i;
						if (col < firstCol) {
							break;
						}
						table.setColumnWidthForGrid(col, colWidths[(widthsLength - 1 - i)]);
					}
				}
			}
			normalizeMergeRanges(doc, table);
			TableUtils.recalcRowOffsets(table);
			// The table event fires only when the table keeps all its rows. Otherwise an insert
			// revision is applied to it instead.
			if ((!rowDeleted) && (!tableDeleted)) {
				fireTableEvent(doc, table, removeEvent);
			} else {
				applyInsertRevision(table);
			}
		} finally {
			doc.writeUnlock();
			if (listHandler != null) {
				listHandler.updateUnlock();
			}
		}
		// The list sequence is renumbered only after the write lock is released.
		if ((removeIndex != null) && (listHandler != null)) {
			BNUtility.addListUpdateEdit(doc, listHandler, listOffsets, removeIndex, false, true);
			listHandler.updateBNSequence(removeIndex, false, listOffsets, true);
		}
	}

	private static int[][] computeColumnSpans(Document2 doc, Table table, int startCol, int endCol) {
		int rowCount = table.getRowCount();
		int[][] spans = new int[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			TableRow row = table.getRow(i);
			int cellCount = row.getChildrenCount();
			// The last child of a row is not a grid cell, so the grid width comes from the cell
			// before it.
			int lastIndex = cellCount - 2;
			int gridWidth = row.getCell(lastIndex).getRange().getEndColumn();
			spans[i] = new int[3];
			spans[i][0] = i;
			int foundIdx = findColumnIndexInRange(row, startCol, 0, lastIndex);
			int startIdx = foundIdx;
			if (startIdx == -1) {
				startIdx = (startCol < row.getCellIndex()) ? 0 : cellCount - 1;
			}
			spans[i][1] = startIdx;
			int endIdx = cellCount - 1;
			if (foundIdx != endIdx) {
				// The end column is clamped to the row's grid width, so a shorter row still gets a
				// valid end index.
				endIdx = findColumnIndexInRange(row, Math.min(endCol, gridWidth), 0, lastIndex);
			}
			spans[i][2] = endIdx;
		}
		return spans;
	}

	public static long[] getRangeOffsets(Document2 doc, Table table, int column, int row, boolean before) {
		int[] cols;
		int i = table.getEndCol();
		if (!before) {
			column++;
		}
		// When the column lands at or beyond the last grid column, it is clamped. Example with
		// endCol 5: before, column 7 gives 5; after, column 5 becomes 6 and gives 4.
		if ((!before) || (column < i)) {
			if (column >= i) {
				i--;
			} else {
				i = column;
			}
		}
		cols = new int[] { i, row };
		return applyRangeEdit(doc, table, cols, before);
	}

	public static Table mergeTables(Document2 doc, Table table, Table other) {
		long pos;
		long baseOffset = pos = table.getStartOffset();
		ChangeEvent mergeEvt = new ChangeEvent(doc, pos, 1L, 1, 0);
		short[] tableFlags = ((FTModel) table).getOthers();
		if (tableFlags != null) {
			// Cloned so the merged table gets these flags as they were before either source table
			// changed.
			tableFlags = (short[]) tableFlags.clone();
		}
		Table[] beforeTables = TableUtils.getTablesBetween(doc, table.getStartOffset(),
				table.getEndOffset());
		Table[] otherTables = TableUtils.getTablesBetween(doc, other.getStartOffset(), other.getEndOffset());
		int[][] baseRange = createFullRangeIndex(table);
		int[][] otherRange = createFullRangeIndex(other);
		Table merged;
		try {
			doc.writeLock();
			// Values, attributes and cell ids are gathered before the source tables are removed,
			// then replayed into the merged table.
			Object[][] baseValues = collectCellValues(doc, table, baseRange);
			Object[][] otherValues = collectCellValues(doc, other, otherRange);
			ChartStyle[][] baseAttrs = collectCellAttrs(doc, table, baseRange);
			ChartStyle[][] otherAttrs = collectCellAttrs(doc, other, otherRange);
			int[][] baseCellIds = collectCellIds(doc, table, baseRange);
			int[][] otherCellIds = collectCellIds(doc, other, otherRange);
			ChartStyle borderColor = table.getTableAttr().getBorderColor();
			CellData[] rowData = mergeRowCells(doc, table, other);
			float basePad = table.getTableAttr().getPadding();
			float otherPad = other.getTableAttr().getPadding();
			boolean samePad = basePad - otherPad < 1.0F;
			float[] basePositions = computeColumnPositions(table, basePad, samePad);
			float[] otherPositions = computeColumnPositions(other, otherPad, samePad);
			float[][] baseBounds = buildColumnBounds(doc, table, basePositions, baseRange);
			float[][] otherBounds = buildColumnBounds(doc, other, otherPositions, otherRange);
			if ((!hasValidWidths(baseBounds)) || (!hasValidWidths(otherBounds))) {
				// Nothing is merged and the second table is returned; the finally block still
				// releases the lock.
				return other;
			}
			float[] mergedPositions = mergeSortedUnique(basePositions, otherPositions);
			long mergeStart = table.getStartOffset();
			Element2 mergeElement = ParagraphUtil.getRangeElement(doc, mergeStart,
					other.getEndOffset() - mergeStart);
			long mergeInsertIndex = mergeElement.getChildIndex(doc, baseOffset);
			Element2[][] cellElements = createCellElements(doc, mergeElement, mergeStart);
			merged = createMergedTable(doc, mergeElement, cellElements, table, other,
					mergedPositions.length);
			// Grid widths are gaps between neighbouring merged positions. Example: {0, 50, 120}
			// gives widths 50 and 70; the last grid column is then fixed at 12.
			for (int i = 1; i < mergedPositions.length; i++) {
				merged.setColumnWidthForGrid(i - 1, mergedPositions[i] - mergedPositions[(i - 1)]);
			}
			merged.setColumnWidthForGrid(mergedPositions.length - 1, 12.0F);
			int baseSheetId = table.getSheetID();
			int otherSheetId = other.getSheetID();
			int mergeSheetId = merged.getSheetID();
			Worksheet baseSheet = TableUtils.getSheetByID(doc, baseSheetId);
			Worksheet otherSheet = TableUtils.getSheetByID(doc, otherSheetId);
			Worksheet mergeSheet = TableUtils.getSheetByID(doc, mergeSheetId);
			Object[] rowPrefs = baseSheet.getAuxSheet().getSingleRowObjectForFC(203);
			if (rowPrefs != null) {
				mergeSheet.getAuxSheet().setSingleRowObjectForFC(203, (Object[]) rowPrefs.clone());
			}
			setRowAttr(doc, mergeSheetId, getCellAttrCopyAt(doc, baseSheetId));
			resetCellPositions(doc, merged, mergedPositions, baseBounds, otherBounds);
			restoreCellValues(doc, merged, baseValues, otherValues, baseAttrs, otherAttrs,
					baseCellIds, otherCellIds, baseSheet, otherSheet);
			setRowCells(doc, merged, rowData);
			removeEmptyColumns(doc, merged, null, null, false);
			if (doc.getUndoFlag()) {
				DoorsSheet mergeOldSheet = mergeElement.getSheet(doc);
				Element2[][] oldElements = new Element2[2][];
				// Undo needs the two element children that replaceChildren will swap out, so they
				// are captured before the swap.
				for (int i = 0; i < 2; i++) {
					int elemIndex = (int) mergeInsertIndex + i;
					int oldCount = ElementUtil.getChildCount(mergeOldSheet, elemIndex);
					oldElements[i] = new Element2[oldCount];
					for (int j = 0; j < oldCount; j++) {
						oldElements[i][j] = (Element2) ElementUtil.getChild(mergeOldSheet, elemIndex,
								j);
					}
				}
				doc.fireUndoableEditUpdate(
						new TableRowsUndo(doc, table, other, merged, mergeStart, mergeElement,
								(int) mergeInsertIndex, oldElements, cellElements, beforeTables, otherTables));
			}
			// Both source tables leave the table list before their elements are replaced. The
			// merged table is added back after it is built.
			TableUtils.removeTables(doc, beforeTables);
			TableUtils.removeTables(doc, otherTables);
			TextModelUtil.instance.replaceChildren(mergeStart, mergeElement, (int) mergeInsertIndex,
					cellElements, 2, mergeEvt);
			doc.addHandler(17, new FTHandler(doc));
			normalizeMergeRanges(doc, merged);
			TableUtils.recalcRowOffsets(merged);
			TableUtils.updateTableWidth(merged, merged.getWidth());
			merged.getTableAttr().setBorderColor(borderColor);
			if (merged.isSurrounded()) {
				((FTModel) merged).setOthers(tableFlags);
			}
			clearCellValues(doc, merged);
			TableUtils.addTableToList(doc, merged);
			((WPDocument) doc).fireInsertUpdate(mergeEvt);
			doc.getAttributeStyleManager().resetAttrMemory();
		} finally {
			doc.writeUnlock();
		}
		return merged;
	}

	public static void setTableWidth(Table table, float width) {
		TableUtils.updateTableWidth(table, width);
	}

	private static void processCellRange(Document2 doc, Table table, int[][] spans,
			DocumentEvent docEvent, DocumentEvent tableEvent) {
		// With no cells below the block, the cells are simply removed and nothing moves up.
		if (!hasBelowCells(table, spans)) {
			removeCellRanges(doc, table, spans, docEvent, tableEvent);
			return;
		}
		int[][] rangeSpans;
		if (!canMergeRegion(table, spans)) {
			// A region that cannot be handled as one block is split, and each piece is processed
			// recursively from the last piece back.
			int[][][] splitSpans = splitRangeIntoCells(table, spans);
			int length = splitSpans.length;
			if (splitSpans.length > 1) {
				for (int i = length - 1; i >= 0; i--) {
					processCellRange(doc, table, splitSpans[i], docEvent, tableEvent);
				}
				return;
			}
			removeCellRanges(doc, table, spans, docEvent, tableEvent);
			return;
		}
		if (isRangeAtRightEdge(table, spans)) {
			expandCellRegion(doc, table, spans, docEvent, tableEvent);
		}
		int endIdx = spans.length - 1;
		int startRow = spans[endIdx][0] + 1;
		int targetRow = spans[0][0];
		int tableBottom = table.getEndRow();
		// Rows below the block move up by the block height. Example: block rows 2..4 gives
		// startRow 5 and endExisting 7, so rows 5..7 move into rows 2..4.
		int endExisting = spans[endIdx][0] + endIdx + 1;
		TableElement rightCell = table.getCell(spans[endIdx][0], spans[endIdx][1]);
		TableElement leftCell = table.getCell(spans[endIdx][0], spans[endIdx][2]);
		int startCol = rightCell.getRange().getStartColumn();
		int endCol = leftCell.getRange().getEndColumn();
		for (int i = startRow; i <= endExisting; i++) {
			if (i > tableBottom) {
				int[][] rangeSpans2 = { spans[(i - tableBottom)] };
				int targetOffset = i - startRow + targetRow;
				if (targetOffset <= tableBottom) {
					resetCellRanges(doc, table, targetOffset, startCol, endCol, docEvent,
							tableEvent);
				}
				removeCellRanges(doc, table, rangeSpans2, docEvent, tableEvent);
			} else {
				moveCellRange(doc, table, targetRow + i - startRow, i, startCol, endCol,
						docEvent, tableEvent);
			}
		}
		// Rows from startRow to here have been emptied by the move. They become the next block,
		// filled from further below.
		int endNoNeedMoveRow = endExisting > tableBottom ? tableBottom : endExisting;
		rangeSpans = new int[endNoNeedMoveRow - startRow + 1][3];
		Table table2 = table;
		for (int i = startRow; i <= endNoNeedMoveRow; i++) {
			rangeSpans[i - startRow][0] = i;
			rangeSpans[i - startRow][1] = table2.getCellForGrid(i, startCol).getIndex();
			rangeSpans[i - startRow][2] = table2.getCellForGrid(i, endCol).getIndex();
			int j = startCol;
			while (j <= endCol) {
				TableCell tc = table2.getCellForGrid(targetRow + i - startRow, j);
				// An empty or selected source column is skipped. A formula source is replaced by
				// its left cell.
				if (tc == null || tc.isSelected()) {
					++j;
					continue;
				} else if (tc.isFormula()) {
					tc = tc.getLeftCell();
				}
				TableCell target = table2.getCellForGrid(i, j);
				if (target == null || target.isFormula() || target.isSelected()) {
					++j;
					continue;
				}
				BasicRange r = target.getRange();
				// A target whose merge begins left of j was already handled at its start column.
				if (r.getStartColumn() < j) {
					++j;
					continue;
				}
				moveCellContent(doc, table2, target, tc, docEvent, tableEvent);
				// Jump past the rest of a merged target so it is moved only once.
				if (r.getEndColumn() > j) {
					j = r.getEndColumn();
				}
				++j;
			}
		}
		// While rows remain below, the freed rows are handled the same way recursively. Otherwise
		// the bottom rows are reset and removed.
		if (endExisting < tableBottom)
			processCellRange(doc, table2, rangeSpans, docEvent, tableEvent);
		else {
			for (int i = endNoNeedMoveRow; i >= endNoNeedMoveRow - spans.length + 1; i--) {
				resetCellRanges(doc, table2, i, startCol, endCol, docEvent, tableEvent);
			}
			removeCellRanges(doc, table2, rangeSpans, docEvent, tableEvent);
		}
	}

	private static int[][] getRowSpans(Document2 doc, Table table, long[] offsets) {
		long startOffset = offsets[0];
		long endOffset = offsets[(offsets.length - 1)];
		int startRow = table.getRow(startOffset, doc).getIndex();
		// The end offset is exclusive, so a range ending at a row boundary does not pull in the
		// next row.
		int endRow = table
				.getRow(endOffset > startOffset ? endOffset - 1L : endOffset, doc).getIndex();
		int rowCount = endRow - startRow + 1;
		int[][] spans = new int[rowCount][3];
		for (int i = 0; i < spans.length; i++) {
			int row = i + startRow;
			spans[i][0] = row;
			spans[i][1] = 0;
			// Each span covers every child of its row, from index 0 to the last.
			spans[i][2] = (table.getRow(row).getChildrenCount() - 1);
		}
		return spans;
	}

	private static long[] applyRangeEdit(Document2 doc, Table table, int[] cell, boolean before) {
		long offset;

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CellRangeUndoEdit(table));
		}

		boolean[][] columnFlags = getColumnFlags(table, cell, before);
		long[][] rowOffsets = getRowCellOffsets(table, cell, before);
		boolean handled = FUtilities.existHandler(5, doc);
		ListHandler listHandler = handled ? (ListHandler) doc.getHandler(5) : null;
		ArrayList<Integer> list = null;
		long[] result;
		try {
			doc.writeLock();
			offset = table.getStartOffset();
			// The start is clamped to the table start and the length is at least 1, so the event
			// never covers an empty region.
			offset = rowOffsets[0][0] >= offset ? rowOffsets[0][0] : offset;
			long lastOffset = rowOffsets[(rowOffsets.length - 1)][0];
			long length = lastOffset > offset ? lastOffset - offset : 1L;
			DocumentEvent evt = createRangeEvent(doc, offset, length, 1);
			DocumentEvent evt2;
			if (doc.getUndoFlag()) {
				evt2 = createRangeEvent(doc, offset, length, 2);
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt2, 9, 0));
				if (listHandler != null) {
					list = new ArrayList<>();
					// The list edit is registered before the insert, with an empty list that
					// getSelectListArray fills once the insert is done.
					doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, list, false));
				}
			} else {
				evt2 = null;
			}
			int rows = table.getRowCount();
			DCellAttr[] cellAttrs = new DCellAttr[rows];
			AttributeSet2[] pa = new AttributeSet2[rows];
			AttributeSet2[] superSub = new AttributeSet2[rows];
			ChartStyle[] backColors = new ChartStyle[rows];
			int i = table.getStartRow();
			for (int m = table.getEndRow(); i <= m; i++) {
				TableCell tc = table.getCellForGrid(i, cell[0]);
				if (tc != null) {
					if (tc.isSelected()) {
						// A selected cell gives way to its right cell, and that cell's format is
						// copied.
						tc = tc.getRightCell();
					}
					cellAttrs[i] = ((CellAttrEditor) tc.getFormat()).getWritableAttr();
					// The new cells take this row's format but are marked unmerged.
					cellAttrs[i].setMerge = true;
					cellAttrs[i].isMerge = false;
					AttributeSet2[] elementAttributeSet = getCellElements(doc, table,
							(ComposeElement) tc.getCellValue());

					pa[i] = elementAttributeSet[0];
					superSub[i] = elementAttributeSet[1];

					BasicRange range = tc.getRange();
					// Back colour is kept only for cells that span several rows or columns.
					if ((range.getRowCount() > 1) || (range.getColumnCount() > 1)) {
						backColors[i] = tc.getFormat().getBackColor();
					}
				}
			}

			shiftRowsForInsert(doc, table, cell, before, evt, evt2);
			result = insertColumns(table, doc, rowOffsets, cell, columnFlags, before, evt, evt2,
					cellAttrs, pa, superSub, backColors);

			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt, 9, 1));
			}

			normalizeMergeRanges(doc, table);
			if (list != null) {
				long[] selectRange = new long[4];
				selectRange[0] = 1;
				selectRange[1] = 0;
				selectRange[2] = offset;
				selectRange[3] = (offset + length);

				BNUtility.getSelectListArray(doc, list, selectRange);
			}
			fireTableEvent(doc, table, evt);
		} finally {
			doc.writeUnlock();
		}
		return result;

	}

	private static void moveCellContent(Document2 doc, Table table, TableCell region, TableCell target,
			DocumentEvent preEvt, DocumentEvent postEvt) {
		boolean isTracking = doc.isTrackRevisions();
		if (isTracking) {
			// The copy is not recorded as a revision. The caller's tracking setting is restored
			// afterwards.
			doc.setTrackRevisions(false);
		}
		copyCellContent(doc, table, region, target, preEvt, postEvt);
		DoorsSheet auxSheet = table.getSheet().getAuxSheet();
		// The cell's last paragraph is removed from every target except the bottom-right one.
		if (!target.isBottomRight()) {
			removeLastParagraph(auxSheet, (ComposeElement) target.getCellValue(), target, doc);
		}
		doc.setTrackRevisions(isTracking);
	}

	public static void setBottomBorder(Document2 doc, Table table, Worksheet cs, int row, int startCol, int endCol,
			int style, float width, Color color) {
		// Out-of-range rows are ignored.
		if ((row < 0) || (row > table.getChildrenCount() - 1)) {
			return;
		}
		// skip cells merged across the range edges
		TableElement realStartCell = table.getCellForGrid(row, startCol);
		if (realStartCell != null) {
			BasicRange realRange = realStartCell.getRange();
			// A merged cell that starts before startCol or ends after endCol is left out. Example:
			// a cell spanning 1..3 with startCol 2 moves startCol to 4.
			startCol = realRange.getStartColumn() < startCol ? realRange.getEndColumn() + 1 : startCol;
		}
		TableElement realEndCell = table.getCellForGrid(row, endCol);
		if (realEndCell != null) {
			BasicRange realRange2 = realEndCell.getRange();
			endCol = realRange2.getEndColumn() > endCol ? realRange2.getStartColumn() - 1 : endCol;
		}
		// Columns are stepped one at a time, so a merged cell inside the range is written once per
		// grid column it covers, with the same values each time.
		while (startCol <= endCol) {
			TableElement realCell = table.getCellForGrid(row, startCol);
			if (realCell != null) {
				BasicRange range = realCell.getRange();
				DCellAttr cellAttrs = TableUtils.copyCellAttr(cs, range.getStartRow(),
						range.getStartColumn());
				cellAttrs.hasBottomB = true;
				cellAttrs.bbType = style;
				cellAttrs.bbColor = color;
				cellAttrs.bbWidth = width;
				applyCellAttr(doc, cs, range.getStartRow(), range.getStartColumn(), cellAttrs);
			}
			startCol++;
		}
	}

	private static Table createMergedTable(Document2 doc, Element2 root, Element2[][] cellElements,
			Table table, Table other, int columnsCount) {
		long start = table.getStartOffset();
		int rows = table.getChildrenCount();
		int rows2 = other.getChildrenCount();
		int mergedRows = rows + rows2;
		Table mergedTable = createTableModel(doc, start, mergedRows, columnsCount,
				cellElements, table.getElement().getAttributes());
		TableRow[] rowSet = new TableRow[mergedRows];

		for (int i = 0; i < rows; i++) {
			rowSet[i] = copyRow(table.getRow(i), mergedTable);
		}

		for (int i = 0; i < rows2; i++) {
			rowSet[i + rows] = copyRow(other.getRow(i), mergedTable);
		}

		mergedTable.replace(doc, 0, 0, rowSet, false);

		// rows of the second table move below the rows of the first
		for (int i = rows; i < mergedRows; i++) {
			TableRow row = mergedTable.getRow(i);
			int cellsCount = row.getChildrenCount();
			for (int j = 0; j < cellsCount; j++) {
				TableCell cell = row.getCell(j);
				BasicRange range = cell.getRange();
				cell.setRange(new BasicRange(range.getStartRow() + rows, range.getStartColumn(),
						range.getEndRow() + rows, range.getEndColumn()));
			}
		}

		return mergedTable;
	}

}
