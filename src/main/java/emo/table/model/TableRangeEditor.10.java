package emo.table.model;

import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.commonobj.TableDefaults;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.table.model.copy.FTPasteStrategy;
import emo.table.model.copy.TableCopyHelper;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.RangeValueEdit;
import emo.table.model.undo.TableAttrUndo;
import emo.table.model.undo.TableOpUndo;
import emo.table.model.undo.TableStructureUndo;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 表格范围编辑器，负责范围删除、格式应用和撤销管理。
 */
public class TableRangeEditor {

	private static void removeRangeAndRevise(Document2 doc, Table table,
			int[][][] mergeGroups) {
		long tableStart = table.getStartOffset();
		long tableEnd = table.getEndOffset();
		long tableLength = tableEnd - tableStart;
		DocumentEvent evt = createRangeEvent(doc, tableStart, tableLength, 4);

		DocumentEvent undoEvt = null;
		if (doc.getUndoFlag()) {
			undoEvt = createRangeEvent(doc, tableStart, tableLength, 2);
			// The two TableOpUndo edits, with last argument 0 and 1, bracket the removal. The
			// closing one is fired only when evt gained area directors.
			doc.fireUndoableEditUpdate(new TableOpUndo(table, undoEvt, 6, 0));
		}

		int[][] ranges = mergeGroups[0];
		if (mergeGroups.length > 1) {
			removeCellRanges(doc, table, ranges, evt, undoEvt);
		} else {
			int[][][] cellGroups = splitRangeIntoCells(table, ranges);
			removeRevisionsInRange(doc, table, ranges, cellGroups, evt, undoEvt);

			if (cellGroups != null) {
				cellGroups = mergeRangeGroups(cellGroups);
				for (int g = cellGroups.length - 1; g >= 0; g--) {
					processCellRange(doc, table, cellGroups[g], evt, undoEvt);
				}
			}
		}

		// Area directors on evt mean the structure changed. Row offsets are then recalculated and
		// merges normalized before the closing undo edit, and otherwise only the format revision
		// is applied.
		if (evt.getAreaDirectors() != null) {
			TableUtils.recalcRowOffsets(table);
			normalizeMergeRanges(doc, table);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpUndo(table, evt, 6, 1));
			}
			applyInsertRevision(table);
		} else {
			applyFormatRevision(table);
		}
	}

	public static DCellAttr createNoBorderAttr(Document2 doc, int sheetId) {
		DCellAttr attr = new DCellAttr();
		attr.hasBottomB = false;
		attr.hasTopB = false;
		attr.hasLeftB = false;
		attr.hasRightB = false;
		return attr;
	}

	public static long[] trimSelectionSpan(Document2 doc, long[] selRange,
			boolean forward) {
		Table table = TableUtils.findTableOfRange(doc, selRange);
		if (table == null) {
			return selRange;
		}

		int[] colSpan = computeColumnSpan(table, doc, selRange, forward);

		TableRow lastRow = table.getRow(selRange[0], doc);
		int lastColIdx = lastRow.getChildrenCount() - 1;
		TableCell lastCell = lastRow.getCell(lastColIdx);
		int maxCol = lastCell.getRange().getEndColumn();
		int limitCol = maxCol + 1;

		// maxCol is the end column of the last cell in the row holding the selection start. With
		// maxCol 5, a forward start of 7 becomes 5 and a backward start of 5 becomes 4. A count of
		// 8 is capped at limitCol - 1, which is 5.
		if (forward && colSpan[0] >= maxCol) {
			colSpan[0] = maxCol;
		} else {
			colSpan[0] = colSpan[0] >= maxCol ? maxCol - 1 : colSpan[0];
		}
		colSpan[1] = colSpan[1] >= limitCol ? limitCol - 1 : colSpan[1];

		return applyRangeEdit(doc, table, colSpan, forward);
	}

	private static void copyCellContent(Document2 doc, Table table,
			TableCell from, TableCell to, DocumentEvent evt,
			DocumentEvent undoEvt) {
		Worksheet sheet = TableUtils.getSheetByID(doc, table.getSheetID());
		to.clearContent();

		CellFormat fromFmt = from.getFormat();
		ChartStyle cellBack = fromFmt.getBackColor();
		DCellAttr attr = TableUtils.copyCellAttr(sheet, from.getRange()
				.getStartRow(), from.getRange().getStartColumn());
		boolean italic = fromFmt.isItalic();
		boolean underline = fromFmt.isUnderline();

		BasicRange toRange = to.getRange();
		int toRow = toRange.getStartRow();
		int toCol = toRange.getStartColumn();

		applyCellAttr(doc, sheet, toRow, toCol, attr);

		CellFormat toFmt = to.getFormat();
		toFmt.setLeftColor(cellBack);

		if (italic) {
			int srcAlign = fromFmt.getBorderStyle();
			fromFmt.setAlign(0);
			toFmt.setAlign(srcAlign);
		} else if (toFmt.isItalic()) {
			toFmt.setAlign(0);
			to.clearContent();
		}

		if (underline) {
			Object val = from.getValue();
			BasicRange fromRange = from.getRange();
			fromFmt.setBold(false);
			setCellValueWithUndo(doc, sheet, fromRange.r0(), fromRange.c0(), null);
			toFmt.setBold(true);
			setCellValueWithUndo(doc, sheet, toRow, toCol, val);
		} else if (toFmt.isUnderline()) {
			toFmt.setBold(false);
			setCellValueWithUndo(doc, sheet, toRow, toCol, null);
		}

		// Both cells are deleted through undoable edits, and the resulting table range is recorded
		// on evt.
		evt.setTableRange(deleteCellUndoable(table, from, undoEvt));
		evt.setTableRange(deleteCellUndoable(table, to, undoEvt));

		if (toRange.getRowCount() > 1) {
			int lastRow = toRange.getEndRow();
			for (int r = toRow + 1; r <= lastRow; r++) {
				TableCell stubCell = table.getCellForGrid(r, toCol);
				stubCell.getFormat().setLeftColor(cellBack);
			}
		}

		// A bottom-right source cell keeps its text; only its format and value were carried over
		// above.
		if (from.isBottomRight()) {
			return;
		}

		ClipItem clip = ClipboardHelper.newItem();
		WPClipItemInfo clipInfo = new WPClipItemInfo();
		clipInfo.setPasteinSrcCopyDoc(true);
		clip.setAssistant(clipInfo);
		long srcStart = from.getStartOffset();
		long srcEnd = from.getEndOffset();
		// The flag is set only around the copy and paste. The paste goes to the cell's end offset
		// - 1, before its closing mark.
		PasteLinkFlags.setInitialized(true);
		doc.copy(srcStart, srcEnd - srcStart, clip);
		doc.paste(to.getEndOffset() - 1, clip);
		clip.dispose();
		PasteLinkFlags.setInitialized(false);
	}

	public static void setCellAttr(Document2 doc, int sheetId, int row,
			int col, DCellAttr attr) {
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		SpreadsheetBook book = sheet.getBook();
		// The old attribute is read only when undo is on, and before setAttrIndex overwrites it.
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, book.getLibSet().getAttrIndex(attr), 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheetId, row, col,
					oldAttr, 10000));
		}
	}

	private static void collectMergedRows(Table table, int idx, int groupIdx,
			ArrayList<int[][]> result, int[][] ranges) {
		TableRow row = table.getRow(ranges[idx][0]);
		TableCell cell = row.getCell(groupIdx);
		if (cell.isSelected()) {
			return;
		}

		BasicRange cellRange = cell.getRange();
		// Each extra row below the start row gets {row, first cell index, last cell index} for the
		// merged cell's column span. A cell in row 3 that ends at row 5 adds entries for rows 4
		// and 5. An entry for a missing row stays all zeros.
		int extraRows = cellRange.getEndRow() - ranges[idx][0];
		if (cell.isWrapped() && cell.isMerged() && extraRows > 0) {
			int colStart = cellRange.getStartColumn();
			int colEnd = cellRange.getEndColumn();
			int rowStart = ranges[idx][0];
			int rowCount = cellRange.getEndRow() - rowStart;
			if (rowCount > 0) {
				int[][] rowRanges = new int[rowCount][3];
				for (int r = 0; r < rowCount; r++) {
					int rowIdx = rowStart + r + 1;
					TableRow currentRow = table.getRow(rowIdx);
					if (currentRow != null) {
						rowRanges[r][0] = rowIdx;
						rowRanges[r][1] = findColumnIndex(currentRow, colStart);
						rowRanges[r][2] = findColumnIndex(currentRow, colEnd);
					}
				}
				result.add(rowRanges);
			}
		}
	}

	protected static UndoEdit2 deleteColumnWithUndo(Document2 doc,
			int sheetId, int col) {
		return deleteColumnsWithUndo(doc, sheetId, col, 1);
	}

	public static int readExtAttrIndex(Worksheet sheet, int row, int col,
			int extAttrType) {
		return sheet.getExtAttrIndex(row, col, extAttrType);
	}

	private static void shiftColumnCells(Document2 doc, Table table,
			int thresholdCol, int colDelta, DocumentEvent evt,
			DocumentEvent undoEvt) {
		int rowCount = table.getRowCount();
		for (int r = 0; r < rowCount; r++) {
			TableCell cell = table.getCellForGrid(r, thresholdCol);
			if (cell != null && !cell.isSelected()) {
				TableRow row = table.getRow(r);
				int cellIdx = cell.getIndex();
				int totalCells = row.getChildrenCount();
				// Cells from cellIdx + colDelta to the row end move by colDelta. A clone of the
				// old range is fired as an undo edit before setRange replaces it.
				for (int c = cellIdx + colDelta; c < totalCells; c++) {
					TableCell targetCell = row.getCell(c);
					BasicRange cellRange = targetCell.getRange();
					BasicRange newRange = new BasicRange(
							cellRange.getStartRow(),
							cellRange.getStartColumn() + colDelta,
							cellRange.getEndRow(),
							cellRange.getEndColumn() + colDelta);
					if (doc.getUndoFlag()) {
						ElementEdit edit = new ElementEdit(table,
								targetCell.getParent().getIndex(),
								targetCell.getIndex(),
								targetCell.getRange().clone(), 1);
						doc.fireUndoableEditUpdate(edit);
					}
					targetCell.setRange(newRange);
				}
			} else {
				TableRow row = table.getRow(r);
				// In a row with no cell at thresholdCol whose first cell starts to the right of
				// it, every cell is shifted.
				if (cell == null && thresholdCol < row.getCell(0).getRange().getStartColumn()) {
					int totalCells = row.getChildrenCount();
					for (int c = 0; c < totalCells; c++) {
						TableCell targetCell = row.getCell(c);
						BasicRange cellRange = targetCell.getRange();
						BasicRange newRange = new BasicRange(
								cellRange.getStartRow(),
								cellRange.getStartColumn() + colDelta,
								cellRange.getEndRow(),
								cellRange.getEndColumn() + colDelta);
						if (doc.getUndoFlag()) {
							ElementEdit edit = new ElementEdit(table,
									targetCell.getParent().getIndex(),
									targetCell.getIndex(),
									(BasicRange) cellRange.clone(), 1);
							doc.fireUndoableEditUpdate(edit);
						}
						targetCell.setRange(newRange);
					}
				}
			}
		}
	}

	public static Table pasteRowsAtOffset(SimpleTextView view,
			Table table, long pasteOffset) {
		return pasteRowsFromClip(view, table, pasteOffset, false);
	}

	protected static void setCellAttrIndex(Document2 doc, Worksheet sheet,
			int row, int col, int attrIndex) {
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, attrIndex, 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheet.getID(), row, col,
					oldAttr, 10000));
		}
	}

	private static void shiftRangesToOrigin(Document2 doc, Table table,
			DocumentEvent evt, DocumentEvent undoEvt, boolean updateModel) {
		// minC is the smallest first-cell start column over all rows, and minR is taken from row 0
		// only. With minC 2 and minR 1, a range (1,2,1,3) becomes (0,0,0,1).
		int rowCount = table.getRows().size();
		int minC = Integer.MAX_VALUE;
		int minR = Integer.MAX_VALUE;

		for (int r = 0; r < rowCount; r++) {
			TableElement cell = table.getRow(r).getCell(0);
			minC = Math.min(cell.getRange().c0(), minC);
			if (r == 0) {
				minR = Math.min(cell.getRange().r0(), minR);
			}
		}

		if (minC > 0 || minR > 0) {
			for (int r = 0; r < rowCount; r++) {
				TableRow row = table.getRow(r);
				int totalCells = row.getChildrenCount();
				for (int c = 0; c < totalCells; c++) {
					TableCell cell = row.getCell(c);
					BasicRange oldRange = cell.getRange();
					BasicRange newRange = new BasicRange(
							oldRange.r0() - minR,
							oldRange.c0() - minC,
							oldRange.r1() - minR,
							oldRange.c1() - minC);
					// When updateModel is false the ranges still move, but no undo edits are
					// fired.
					if (doc.getUndoFlag() && updateModel) {
						ElementEdit edit = new ElementEdit(table,
								cell.getParent().getIndex(),
								cell.getIndex(),
								cell.getRange().clone(), 1);
						doc.fireUndoableEditUpdate(edit);
					}
					cell.setRange(newRange);
				}
			}
		}

		int sheetId = table.getSheetID();
		// The widths of grid columns 0 to minC-1 are summed before the sheet columns are deleted,
		// and then passed on to adjust the table position.
		if (minC > 0) {
			float totalWidth = 0.0F;
			for (int i = 0; i < minC; i++) {
				totalWidth += table.getColumnWidthForGrid(i);
			}
			UndoEdit2 undoEdit = deleteColumnsWithUndo(doc, sheetId, 0, minC);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoEdit);
			}
			TableBorderHelper.adjustTablePosition(table, totalWidth);
		}
		if (minR > 0) {
			UndoEdit2 undoEdit = deleteRowsWithUndo(doc, sheetId, 0, minR);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(undoEdit);
			}
		}
	}

	protected static UndoEdit2 deleteColumnsWithUndo(Document2 doc,
			int sheetId, int startCol, int colCount) {
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetId);
		ECompoundEdit cEdit = new ECompoundEdit();
		// The value edit is built before deleteColumns runs, so it sees the columns while they
		// still exist. startCol 2 with colCount 3 covers columns 2 to 4 over rows 0 to 65535.
		if (canMerge()) {
			cEdit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, 0,
					startCol, 65535, startCol + colCount - 1,
					false, false, false));
		}
		BasicRange range = new BasicRange(0, startCol, 65535,
				startCol + colCount - 1);
		cEdit.addEdit(new RangeValueEdit(sheet, range, null, false, 1));
		sheet.deleteColumns(startCol, colCount);
		cEdit.end();
		return cEdit;
	}

	public static int[] computeColumnSpan(Table table, Document2 doc,
			long[] selRange, boolean findPrev) {
		long startOff = selRange[0];
		long endOff = selRange[1];
		TableElement startCell = table.getCell(startOff, doc);
		// The end offset is exclusive, so the cell is looked up at end - 1 unless the range is
		// empty.
		TableCell endCell = table.getCell(
				endOff > startOff ? endOff - 1 : endOff, doc);

		// colCount counts child cells between the start and end cells, not grid columns.
		int colCount = endCell.getIndex() - startCell.getIndex() + 1;
		// If the end cell is selected, the end column comes from its right neighbour.
		TableCell targetEnd = endCell.isSelected() ? endCell.getRightCell() : endCell;

		int startCol = findPrev ? startCell.getRange().getStartColumn()
				: targetEnd.getRange().getEndColumn();
		return new int[] { startCol, colCount };
	}

	public static Table insertTableAtOffset(Document2 doc, long offset,
			AttributeSet2 attr, TableDefaults defaults, FloatRectangle boundaryBounds,
			float maxWidth, boolean pasting) {

		Table result = null;
		try {
			// The write lock is released in finally, so an exception while building the table
			// still unlocks the document.
			doc.writeLock();
			STAttrStyleManager attrManager = doc.getAttributeStyleManager();

			Element2 paragraph = pasting ? doc.getParagraph(offset)
					: doc.getParagraph0(offset);
			Element2 leaf = doc.getLeaf(offset);
			int sheetId = TableUtils.createSheetId(doc);
			TableUtils.syncSheetData(sheetId, doc);

			boolean isNewPara = offset != paragraph.getStartOffset(doc);
			// newlineChar is 2 when the offset is inside a paragraph and 1 at its start, so the
			// format offset is offset + 1 or offset.
			int newlineChar = (isNewPara ? "\n\n" : "\n").length();
			applyCellFormat(sheetId, doc, defaults, boundaryBounds, offset
					+ newlineChar - 1, maxWidth,
					paragraph.getAttributes(), leaf.getAttributes());

			if (defaults != null) {
				result = createTable(defaults.getType(), offset, attr, isNewPara,
						doc, sheetId, defaults.getRow() - 1,
						defaults.getColumn(), false);
				// An autoFit of 0 with a column width gives flag 3 and recalculated row offsets,
				// and 0 without a width gives 4. 1 gives 0, 2 gives 1, and any other value leaves
				// the flag as it is. No defaults gives 3.
				if (defaults.getAutoFit() == 0) {
					if (defaults.getColumnWidth() > 0.0F) {
						result.getTableAttr().setDirectionFlag((byte) 3);
						TableUtils.recalcRowOffsets(result);
					} else {
						result.getTableAttr().setDirectionFlag((byte) 4);
					}
				} else if (defaults.getAutoFit() == 1) {
					result.getTableAttr().setDirectionFlag((byte) 0);
				} else if (defaults.getAutoFit() == 2) {
					result.getTableAttr().setDirectionFlag((byte) 1);
				}
			} else {
				result = createTableAt(offset, attr, isNewPara, doc, sheetId,
						0, 1, false);
				result.getTableAttr().setDirectionFlag((byte) 3);
			}
			result.getTableAttr().setLocked(true);

			if (doc.isTrackRevisions()
					&& !TextControl.isInTrackedRange(doc, offset)) {
				ESimpleAttributeSet revAttrs = new ESimpleAttributeSet();
				attrManager.setRevision(revAttrs,
						((WPDocument) doc).getTracker().createRevision(
								false, null, SheetOptions.getUserDisplayName(), 1,
								Calendar.getInstance().getTimeInMillis()));
				long tableStart = result.getStartOffset();
				// For a table in a new paragraph, the revision starts one character earlier so it
				// also covers the break before the table.
				if (isNewPara) {
					((WPDocument) doc).msetLeafAttributes(tableStart - 1,
							result.getEndOffset() - tableStart + 1, revAttrs);
				} else {
					((WPDocument) doc).msetLeafAttributes(tableStart,
							result.getEndOffset() - tableStart, revAttrs);
				}
			}

			attrManager.setShareCountSave(true);
			attrManager.resetAttrMemory();
		} finally {
			doc.writeUnlock();
		}
		return result;
	}

	private static Table pasteRowsFromClip(SimpleTextView view,
			Table table, long pasteOffset, boolean verifyOverwrite) {
		Document2 doc = view.getDocument();
		Element2 para = doc.getParagraph0(pasteOffset);
		if (para == null) {
			return table;
		}

		// A paste offset at the table start, or a paragraph that begins where the table ends,
		// returns the table unchanged.
		if (pasteOffset == table.getStartOffset()
				|| para.getStartOffset(doc) == table.getEndOffset()) {
			return table;
		}

		int endRow = table.getEndRow();
		int startRow = table.getStartRow();
		int rowSpan = endRow - startRow + 1;
		// 首对存放行数，其后每对为一行的起止偏移
		long[] rowOffsets = new long[(rowSpan + 1) * 2];
		rowOffsets[0] = rowSpan;
		rowOffsets[1] = 0;
		for (int r = 0; r < rowSpan; r++) {
			TableElement tableRow = table.getRow(startRow + r);
			rowOffsets[(r + 1) * 2] = tableRow.getStartOffset();
			rowOffsets[(r + 1) * 2 + 1] = tableRow.getEndOffset();
		}

		ClipItem clip = TableCopyHelper.createClipItem(rowOffsets, doc, null);
		boolean insideTable = TableUtils.findTableAt(pasteOffset, doc) != null;
		para = insideTable ? doc.getParagraph(pasteOffset) :
				doc.getParagraph0(pasteOffset);
		// The paste paragraph is chosen before the table text is removed, and insertOff is read
		// from it afterwards.
		removeTableText(table);

		long insertOff = para.getStartOffset(doc);
		FTPasteStrategy pasteStrategy = TableCopyHelper
				.createPasteStrategy(clip);
		pasteStrategy.setConfirmed(true);
		AttributeSet2 pasteAttrs = para.getAttributes();
		long[] insertRange = new long[2];
		Table pastedTable;
		if (insideTable) {
			insertRange[0] = insertOff;
			insertRange[1] = insertOff;
			pastedTable = pasteStrategy.doPaste(
					pasteAttrs, insertRange, doc, view);
		} else {
			if (verifyOverwrite) {
				insertRange[0] = insertOff;
				insertRange[1] = insertOff;
				pastedTable = pasteStrategy.doPaste(
						pasteAttrs, insertRange, doc, view);
			} else {
				insertRange[0] = insertOff;
				insertRange[1] = insertOff;
				pastedTable = pasteStrategy.paste(
						pasteAttrs, insertRange, doc, view);
			}
		}

		return pastedTable;
	}

	protected static void applyCellAttr(Document2 doc, Worksheet sheet,
			int row, int col, DCellAttr attr) {
		SpreadsheetBook book = sheet.getBook();
		DCellAttr oldAttr = doc.getUndoFlag() ? TableUtils.copyCellAttr(sheet,
				row, col) : null;
		sheet.setAttrIndex(row, col, book.getLibSet().getAttrIndex(attr), 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrUndo(doc, sheet.getID(), row, col,
					oldAttr, 10000));
		}
	}

	private static void updateColumnCells(Document2 doc, Table table,
			int thresholdCol, DocumentEvent evt, DocumentEvent undoEvt) {
		int rowCount = table.getRowCount();
		for (int r = 0; r < rowCount; r++) {
			TableCell cell = table.getCellForGrid(r, thresholdCol);
			// Only merged, unselected cells crossing thresholdCol are split, and merge ranges are
			// normalized once after every row is done.
			if (cell != null && !cell.isSelected() && cell.isMerged()) {
				splitMergedRange(doc, table, cell, thresholdCol, evt, undoEvt);
			}
		}
		normalizeMergeRanges(doc, table);
	}

	protected static void trimRowSpans(Document2 doc, Table table, int[][] ranges) {
		// The structure undo is fired before any change. Each range is {row, first cell, last
		// cell}, and the caller's array is changed in place.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableStructureUndo(table));
		}
		for (int i = 0, n = ranges.length; i < n; ++i) {
			int r = ranges[i][0];
			TableRow row = table.getRow(r);
			int child = row.getChildrenCount() - 1;
			// When a range reaches the row's last cell and covers more than one cell, the last
			// cell is dropped from it.
			if (child == ranges[i][2] && ranges[i][2] > ranges[i][1]) {
				--ranges[i][2];
			}
		}
		deleteCells(doc, table, ranges);
	}

	public static int[] computeRowSpan(Table table, Document2 doc,
			long[] range, boolean keepSpan, boolean useEndRow) {
		long start = range[0];
		long end = range[range.length - 1];
		TableElement startElem = table.getRow(start, doc);
		int startRow = startElem.getIndex();
		TableElement endElem;
		int endRow;
		if (useEndRow) {
			endRow = table.getCell(end > start ? end - 1 : end, doc)
					.getRange().getEndRow();
			endElem = table.getRow(endRow);
		} else {
			endElem = table.getRow(end > start ? end - 1
					: end, doc);
			endRow = endElem.getIndex();
		}

		// result holds the row index, that row's cell count, the number of rows in the range, and
		// the counted cells. Rows 2 to 4 give result[2] = 3.
		int[] result = new int[4];
		if (keepSpan) {
			result[0] = startRow;
			result[1] = startElem.getChildrenCount();
			int merged = 0;
			for (int i = 0; i < result[1]; ++i) {
				TableCell tr = table.getCell(result[0], i);
				if (tr.isFormula())
					continue;
				++merged;
			}
			result[3] = merged;
		} else {
			result[0] = endRow;
			result[1] = endElem.getChildrenCount();
			int merged = 0;
			for (int i = 0; i < result[1]; ++i) {
				TableCell tr = table.getCell(endRow, i);
				// On the end row, a merged cell counts only if it spans one row, and an unmerged
				// cell counts only if its end row matches its left neighbour's.
				if (tr.isMerged()) {
					if (tr.getRange().getRowCount() > 1)
						continue;
					++merged;
				} else {
					if (tr.getRange().getEndRow() != tr.getLeftCell().getRange().getEndRow()) {
						continue;
					}
					++merged;
				}
			}
			result[3] = merged;
		}
		result[2] = endRow - startRow + 1;
		return result;
	}
}
