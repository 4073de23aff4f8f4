package emo.table.model;

import app.table.model.Table;
import emo.table.model.TableCell;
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
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.table.model.copy.TableCopyHelper;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableEndUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;
import java.util.Calendar;
import java.util.Vector;

public class TableRangeEditor {
	
	public static Table insertMergedParagraph(Document2 document, long offset, AttributeSet2 paraAttrs, TableDefaults defaults, 
			FloatRectangle rect, float width, boolean nested, Vector<BasicRange> mergeVector) {
		Table table;
		// Every path releases the write lock in the finally block, including when an exception is
		// thrown.
		try {
			document.writeLock();
			STAttrStyleManager manager = document.getAttributeStyleManager();
			Element2 para = nested ? document.getParagraph(offset) : document.getParagraph0(offset);
			Element2 leaf = document.getLeaf(offset);

			int sheetID = TableUtils.createSheetId(document);
			TableUtils.syncSheetData(sheetID, document);
			Worksheet sheet = TableUtils.getSheetByID(document, sheetID);
			sheet.setMergeVector(mergeVector);

			DCellAttr attrDCellAttr = new DCellAttr();
			attrDCellAttr.setMerge = true;
			attrDCellAttr.isMerge = true;

			// Merge attributes are written to the sheet for every range before the cells are
			// filled and the table is built.
			for (int i = 0, len = mergeVector.size(); i < len; i++) {
				BasicRange range = mergeVector.get(i);
				sheet.getBook().addAttributes(sheet, range.r0(), range.c0(),
						range.r1(), range.c1(), attrDCellAttr,
						3073);
			}

			boolean flag = offset != para.getStartOffset(document);
			// When offset is not at the paragraph start, the content starts one position later.
			// For example, offset 40 mid-paragraph gives 41, while at the start it stays 40.
			long offset0 = offset + (flag ? "\n\n" : "\n").length() - 1;

			fillAuxSheet(sheetID, document, defaults, rect, offset0, width,
					para.getAttributes(), leaf.getAttributes());

			if (defaults != null) {
				// The row count passed is one less than the defaults' row count.
				table = createTable(-1, offset, paraAttrs, flag, document,
						sheetID, defaults.getRowCount() - 1, defaults.getColumnCount(), false);
				if (defaults.getWidthType() == 0) {

					if (defaults.getWidthValue() > 0.0f) {
						table.getTableAttr().setDirectionFlag((byte) 3);
						TableUtils.recalcRowOffsets(table);
					} else {
						table.getTableAttr().setDirectionFlag((byte) 4);
					}
				} else if (defaults.getWidthType() == 1) {

					table.getTableAttr().setDirectionFlag((byte) 0);
				} else if (defaults.getWidthType() == 2) {
					table.getTableAttr().setDirectionFlag((byte) 1);
				}
			} else {
				table = createTableAt(offset, paraAttrs, flag, document,
						sheetID, 0, 1, false);
				table.getTableAttr().setDirectionFlag((byte) 3);
			}

			if (document.isTrackRevisions()) {
				// The whole table span is marked as a new revision only when the insert point is
				// not already inside one.
				if (!TextControl.isInRevision(document, offset)) {
					ESimpleAttributeSet para2 = new ESimpleAttributeSet();
					manager.setRevision(
							para2,
							((WPDocument) document).getTracker().createRevision(false,
									null, SheetOptions.getAuthor(),
									1,
									Calendar.getInstance().getTimeInMillis()));
					((WPDocument) document).msetLeafAttributes(
							table.getStartOffset(),
							table.getEndOffset() - table.getStartOffset(), para2);
				}
			}

			manager.setShareCountSave(true);
			manager.resetAttrMemory();
		} finally {
			document.writeUnlock();
		}
		return table;
	}
	
	public static Table copyRangeToOffset(SimpleTextView sv, Table srcTable, long offset,
			boolean ensureParagraph, boolean copySrc) {
		return copyRangeAtOffset(sv, srcTable, offset, ensureParagraph, copySrc, false);
	}
	
	public static void setCellObject2(Document2 document, int sheetId, int row, int col,
            Object value) {
		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);

		// 排除内容相同的情况
		if (TableUtils.getCellElement(sheet, row, col) == value) {
			return;
		}

		int oldValueInAuxSheetIndex = sheet.getExtAttrIndex(row, col, 32708);
		// A null value is stored as index -1. The undo edit keeps both the old and the new index.
		int newValueInAuxSheetIndex = (value != null) ? sheet.getAuxSheet().setCellObject(23,
						value) : -1;

		TableUtils.setCellExtAttr(sheet, row, col, 32708,
				newValueInAuxSheetIndex);

		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new ElementEdit(document,
					sheetId, row, col, oldValueInAuxSheetIndex,
					newValueInAuxSheetIndex,
					2));
		}
	}
	
	private static TableCell splitMergedRange(Document2 document, Table table,
			TableCell targetCell, int targetColumn, DocumentEvent eventUndo,
			DocumentEvent eventNTR) {
		BasicRange originalRange = targetCell.getRange();

		int sheet = table.getSheetID();
		int topRow = originalRange.getStartRow();
		int bottomRow = originalRange.getEndRow();
		DCellAttr origAttr = TableUtils.copyCellAttrAt(document, sheet, topRow, originalRange.getStartColumn());
		origAttr.setMerge = true; // 设置合并单元格
		origAttr.isMerge = false; // 修改取消合并单元格

		ChartStyle clb = targetCell.getFormat().getBorderStyle();

		if (originalRange.getColumnCount() > 1) {
			origAttr.hasRightB = true;
			origAttr.rbType = clb.lineType;
			origAttr.rbColor = clb.lineColor;
			origAttr.rbWidth = clb.lineWidth;
		}

		AttributeSet2[] attrs = getCellElements(document, table,
                (ComposeElement) targetCell.getCellValue());
		AttributeSet2 para = attrs[0];
		AttributeSet2 char0 = attrs[1];

		// A split happens only for a multi-column range whose start column lies left of
		// targetColumn; otherwise null is returned. For example, columns 2..5 split at 4 become
		// 2..3 and 4..5.
		if (originalRange.getColumnCount() > 1 && originalRange.getStartColumn() < targetColumn) {
			TableCell cell = null;
			BasicRange leftRng = null;
			BasicRange rightRng = null;
			// Rows are handled bottom to top. Only the top row gives its new right cell a content
			// element, made by inserting one offset after the left cell.
			for (int i = bottomRow; i >= topRow; i--) {
				cell = table.getCellForGrid(i, targetColumn);
				if (i == topRow) {
					leftRng = new BasicRange(originalRange.getStartRow(),
							originalRange.getStartColumn(), originalRange
							.getEndRow(), targetColumn - 1);
					recordRangeUndo(document, sheet, leftRng);

					// The old range is recorded for undo before setRange overwrites it.
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new ElementEdit(table,cell.getParent().getIndex(), cell.getIndex(),
								cell.getRange().clone(),1));
					}
					cell.setRange(leftRng);
					eventUndo.setTableRange(deleteCellUndoable(table, cell, eventNTR));

					cell.getFormat().setSpacing(TableUtils.getSpanWidth(table,
							cell, table.getWidth()));
					cell.getFormat().setLeftColor(clb);

					rightRng = new BasicRange(originalRange.getStartRow(),
							targetColumn, originalRange.getEndRow(),
							originalRange.getEndColumn());
					recordRangeUndo(document, sheet, rightRng);
					GridCell newCell;
					newCell = new GridCell(table.getRow(i),
							rightRng);

					targetCell = newCell;
					long offset = cell.getEndOffset();

					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new CellInsertUndo(
								document, offset, 1L, 0));
					}
					document.insertOffset(offset, 1L, true);

					DoorsSheet auxSheet = TableUtils.getAuxSheetByID(sheet, document);
					targetCell.setCellValue(createCellElementWithAttrs(auxSheet, document, offset,
							para, char0));

					// 设置右边单元格属性
					setCellAttr(document,sheet,
							rightRng.getStartRow(),
							rightRng.getStartColumn(), origAttr);

					newCell.getFormat().setSpacing(newCell.getWidth());
					newCell.getFormat().setLineColor(clb);
				} else {
					leftRng = new BasicRange(i, originalRange.getStartColumn(),
							i, targetColumn - 1);

					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
										  cell.getRange().clone(),
										  1));
					}
					cell.setRange(leftRng);
					eventUndo.setTableRange(deleteCellUndoable(table, cell, eventNTR));

					cell.getFormat().setLeftColor(clb);

					rightRng = new BasicRange(i, targetColumn, i, originalRange
							.getEndColumn());
					TableCell cell0 = new GridCell(
							table.getRow(i), rightRng);
					cell0.getFormat().setLeftColor(clb);
					targetCell = cell0;
				}
				TableCell[] ne = new TableCell[1];
				ne[0] = targetCell;
				// The new right cell is inserted directly after the shortened left cell.
				table.getRow(i).replace(document, cell.getIndex() + 1,
						0, ne, eventUndo, eventNTR);
			}
			// This returns the left cell of the top row, the last one processed.
			return cell;
		} else {
			return null;
		}
	}
	
	public static void deleteEmptyColumns(Document2 document, Table table) {
		try {
			int posCol;
			int posRow;
			document.writeLock();
			long startOffset = table.getStartOffset();
			long length = table.getEndOffset() - startOffset;
			// eventC collects the change itself. eventD is created only when undo is on. The
			// TableOpUndo edits with 0 here and 1 at the end bracket the whole operation.
			DocumentEvent eventC = createRangeEvent(document, startOffset,
					length, 1);
			DocumentEvent eventD = null;

			if (document.getUndoFlag()) {
				eventD = createRangeEvent(document, startOffset, length,
						2);
				document.fireUndoableEditUpdate(new TableOpUndo(table, eventD,
						9, 0));
			}

			shiftRangesToOrigin(document, table, eventC, eventD, true);
			int rows = table.getRows().size();
			{
				int lastRow = rows - 1;
				TableRow tRow = table.getRow(lastRow);
				tRow.getCell(tRow.getChildrenCount() - 1);
			}

			posCol = table.getEndCol();
			boolean empty[] = new boolean[posCol + 1];
			int zeroColCount = 0;
			Worksheet sheet = TableUtils.getSheetByID(document, table
					.getSheetID());
			// Column 0 is never tested, so empty[0] stays false. The backward scans below
			// therefore always stop at 0, and a deleted column always has a left neighbour.
			for (posCol = 1; posCol <= table.getEndCol(); posCol++) {
				// posRow stops at the first row that holds a cell element. The column counts as
				// empty only if no row holds one.
				for (posRow = 0; TableUtils.getCellElement(sheet, posRow, posCol) == null
						&& posRow < rows; posRow++)
					;
				empty[posCol] = posRow == rows;
				if (empty[posCol]) {
					zeroColCount++;
				}
			}

			if (document.getUndoFlag()) {
				TableEndUndo colEndUndo = new TableEndUndo(table, table
						.getEndCol(), posCol - 1 - zeroColCount,
						2);
				TableEndUndo rowEndUndo = new TableEndUndo(table, table
						.getEndRow(), rows - 1,
						1);
				document.fireUndoableEditUpdate(colEndUndo);
				document.fireUndoableEditUpdate(rowEndUndo);
			}

			table.setEndRow(rows - 1);
			// posCol left the loop at endCol + 1, so this is endCol minus the empty count. For
			// example, endCol 5 with two empty columns gives 3.
			table.setEndCol(posCol - 1 - zeroColCount);

			// End row and end column are already updated and undo-recorded before this early
			// return. The write lock is still released by the finally block.
			if (zeroColCount <= 0) {
				return;
			}

			TableChangeEvent tce = new TableChangeEvent(table, table, empty,
					131072);
			if (eventC != null) {
				eventC.setTableRange(tce);
			}
			int min, max;
			int row;
			TableCell cell;
			TableRow tRow;
			for (row = 0; row < rows; row++) {
				tRow = table.getRow(row);
				int lastCell = tRow.getChildrenCount() - 1;
				int r = tRow.getCell(lastCell).getRange().getEndColumn(); // 结束
				int l = tRow.getCell(0).getRange().c0();

				// This walks runs of empty columns from right to left. When max > min, the cell
				// covering column max is shortened by the run length max - min.
				for (max = Math.min(posCol - 1, r), min = max; max >= l; max = min - 1) {
					for (min = max; empty[min] && min >= 0; min--)
						;

					if (max > min) {
						int pos = findColumnIndex(tRow, max);
						cell = tRow.getCell(pos);

						if (cell != null) {
							BasicRange rng = cell.getRange();
							BasicRange nrng = new BasicRange(rng.getStartRow(),
									rng.getStartColumn(), rng.getEndRow(), rng
									.getEndColumn()
									- (max - min));
							if (document.getUndoFlag()) {
								document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
												.getIndex(), cell.getRange()
												.clone(),
												1));
							}
							cell.setRange(nrng);

							if (eventC != null) {
								eventC
								.setTableRange(deleteCellUndoable(table, cell,
										eventD));
							}
						}
					}
				}
				for (int i = lastCell; i >= 0; i--) {
					cell = tRow.getCell(i);
					BasicRange brng = cell.getRange();
					int cl = brng.getStartColumn();
					int shift = 0;
					// The shift is the number of empty columns at or left of the cell's start
					// column. For example, with columns 2 and 3 empty, a cell starting at 4 moves
					// to 2.
					for (; cl >= 0; cl--)
						shift += (empty[cl]) ? 1 : 0;

					if (shift > 0) {
						BasicRange nrng = new BasicRange(brng.getStartRow(),
								brng.getStartColumn() - shift, brng
								.getEndRow(), brng.getEndColumn()
								- shift);
						if (document.getUndoFlag()) {
							document.fireUndoableEditUpdate(new ElementEdit(table, cell.getParent().getIndex(), cell
											.getIndex(), cell.getRange()
											.clone(),
											1));
						}
						cell.setRange(nrng);
					}
				}
			}
			int sheetID = table.getSheetID();
			float cw1;
			int lower = -1;
			ChartStyle[] clbs = new ChartStyle[rows];
			// Columns are deleted right to left so that lower indexes stay valid. Each removed
			// column's width and borders are folded into the column on its left.
			for (int i = posCol - 1; i >= 0; i--) {
				if (empty[i]) {
					cw1 = getSheetColumnWidth(document, sheetID, i);
					lower = i - 1;
					cw1 += getSheetColumnWidth(document, sheetID, lower);
					for (int j = 0; j < rows; j++) {
						clbs[j] = TableBorderHelper.getCellBorders(document, table, sheetID, j, i);
					}
					for (int j = 0; j < rows; j++) {
						TableBorderHelper.setCellBorders(document, sheetID, j, lower, j, lower, (short) 8,
								clbs[j]);
					}
					UndoEdit2 undoDeleteColumn = deleteColumnWithUndo(document,
							sheetID, i);
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(undoDeleteColumn);
					}
					table.setColumnWidthForGrid(lower, cw1);
				}
			}

			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new TableOpUndo(table, eventC,
						9, 1));
			}
			removeEmptyColumnsCleanup(document, table);
			TableUtils.recalcRowOffsets(table);
			fireTableEvent(document, table, eventC);
		} finally {
			document.writeUnlock();
		}
	}
	
	protected static AttributeSet2[] getCellAttributes(Document2 doc,
            DoorsSheet sheet, ComposeElement cElem) {
		// [paraAttrs, char0Attrs]
		AttributeSet2[] attrs = { null, null };

		// Both entries stay null when there is no cell element.
		if (cElem == null) {
			return attrs;
		}

		int paraPos = cElem.getStartParaRow(doc);
		ParagraphElement para = null;

		// This descends through nested tables. While a cell's first paragraph holds a table, it
		// moves into that table's top-left cell.
		while (true) {
			para = (ParagraphElement) ElementUtil.findParagraph(sheet, paraPos, 0);
			Table table = TableUtils.loadTable(para, doc);

			if (table == null) {
				break;
			}

			int auxSheetId = table.getSheetID();
			Worksheet sheet0 = TableUtils.getSheetByID(doc, auxSheetId);
			cElem = (ComposeElement) TableUtils.getCellElement(sheet0,
					table.getStartRow(), table.getStartCol());

			if (cElem == null) {
				return attrs;
			}

			paraPos = cElem.getStartParaRow(doc);
			sheet = TableUtils.getAuxSheetByID(auxSheetId, doc);
		}

		attrs[0] = para.getAttributes();

		// Character attributes come from the document's view, or else the current view. They are
		// null when neither exists.
		SimpleTextView ctrl = TextControl.getInstance().getEWord(doc);

		if (ctrl == null) {
			ctrl = TextControl.getCurrentView();
		}
		if (ctrl != null) {
			attrs[1] = ctrl.getInputAttrManager().getAttributesAt(
					para.getStartOffset());
		} else {
			attrs[1] = null;
		}

		return attrs;
	}
	
	public static long applyCellFormat(int sheetId, Document2 document, TableDefaults format,
			FloatRectangle rect, long offset, float width, AttributeSet2 paraAttrs, AttributeSet2 charAttrs) {
		setRowAttr(document, sheetId, getDefaultCellAttr(document.getAuxSheet()));

		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);
		DoorsSheet auxSheet = sheet.getAuxSheet();
		auxSheet.setDoorsUnit(203, 18, 0);
		auxSheet.setDoorsUnit(203, 20, 0.5f);
		auxSheet.setDoorsUnit(203, 21, 0);
		auxSheet.setDoorsUnit(203, 23, 0.5f);

		AttributeSet2 cstyle = format.getParagraphAttributes();
		AttributeSet2 pstyle = format.getCharacterAttributes();

		{
			app.office.layout.LayoutManager.getInstance().applyAttributes(pstyle, document);
		}
		STAttrStyleManager manager = document.getAttributeStyleManager();
		ESimpleAttributeSet set;
		AttributeSet2 attrs;
		int rtl = (cstyle != null && manager.getDirection(cstyle) == 1) ? 1 : 0;
		long pos = offset;

		if (format != null) {
			int cnt = 0;

			for (int i = 0, rows = format.getRowCount(); i < rows; i++) {
				// Each row gets columnCount + 1 cells. The extra last cell alone gets
				// right-to-left direction when the paragraph style is right-to-left.
				for (int j = 0, cols = format.getColumnCount() + 1; j < cols; j++) {
					// 最后一列在从右到左时单独设置方向
					if (j == format.getColumnCount() && rtl != 0) {
						set = new ESimpleAttributeSet(cstyle, document);
						manager.setDirection(set, 1);
						attrs = set;
					} else {
						attrs = cstyle;
					}

					TableUtils.setCellElement(sheet, i, j,
							createCellElementWithAttrs(auxSheet, document, offset + cnt, attrs, pstyle));
					// Each cell element takes one offset. For example, 2 rows of 3 columns place 8
					// elements at offset through offset + 7.
					cnt += "\n".length();
				}
			}

			for (int i = 0, rows = format.getRowCount(); i < rows; i++) {
				resetSheetAttributes(document, sheetId, i);
				setRowHeight(document, sheetId, i, 0);
			}

			if (format.getWidthType() == 1) {

				float width0 = 16.0f;

				for (int i = 0, cols = format.getColumnCount(); i < cols; i++) {
					setColumnWidth(document, sheetId, i, width0);
				}
			} else {

				// A zero, negative or NaN width returns before any column width is set.
				if (!(width > 0)) {
					return offset;
				}

				for (int i = 0, cols = format.getColumnCount(); i < cols; i++) {
					// The width is split evenly. For example, 300 over 3 columns gives 100 each.
					setColumnWidth(document, sheetId, i, width / cols);
				}
			}

			// The extra trailing column always gets width 12.
			setColumnWidth(document, sheetId, format.getColumnCount(),
					12.0f);
		} else if (rect != null) {

			TableUtils.setCellElement(sheet, 0, 0, createCellElementWithAttrs(auxSheet,
					document, offset, cstyle, pstyle));
			pos += "\n".length();
			TableUtils.setCellElement(sheet, 0, 1, createCellElementWithAttrs(auxSheet,
					document, pos, cstyle, pstyle));
			setRowHeight(document, sheetId, 0, rect.getHeight());

			resetSheetAttributes(document, sheetId, 0);
			setColumnWidth(document, sheetId, 0, rect.getWidth());
		}

		// The returned offset is always the one passed in.
		return offset;
	}
	
	public static Table copyRangeAtOffset(SimpleTextView sv, Table srcTable, long offset,
			boolean ensureParagraph, boolean copySrc, boolean keepSource) {
		Document2 document = sv.getDocument();
		Element2 para = document.getParagraph(offset);
		// In every early return the source table is handed back unchanged and nothing is copied.
		if (para == null) {
			return srcTable;
		}
		boolean tableAtEnd = TableUtils.getTableAt(srcTable.getEndOffset(), document) != null;
		if (copySrc && (offset == srcTable.getStartOffset()
				|| para.getStartOffset(document) == srcTable.getEndOffset() && !tableAtEnd)
				&& !keepSource) {
			return srcTable;
		}
		if (TableUtils.getTableAt(offset, document) != null
				&& TableUtils.isOffsetInTable(srcTable, offset, document)) {
			return srcTable;
		}
		if (document.existHandler(1) && (((PasteLinkHandler) document.getHandler(1)).isLinkStart(offset)
				|| ((PasteLinkHandler) document.getHandler(1)).isLinkEnd(offset))) {
			return srcTable;
		}
		Element2 targetPara;
		if (TableUtils.getTableAt(offset, document) != null) {
			targetPara = document.getParagraph(offset);
		} else {
			targetPara = document.getParagraph0(offset);
		}
		long startOffset = targetPara.getStartOffset(document);
		if (ensureParagraph && document.existHandler(1)
				&& (((PasteLinkHandler) document.getHandler(1)).isLinkStart(startOffset)
				|| ((PasteLinkHandler) document.getHandler(1)).isLinkEnd(startOffset))) {
			return srcTable;
		}
		int endRow = srcTable.getEndRow();
		int startRow = srcTable.getStartRow();
		int rowCount = endRow - startRow + 1;
		// 格式：行数、0，之后为每行的起止偏移
		long[] offsets = new long[(rowCount + 1) * 2];
		offsets[0] = rowCount;
		offsets[1] = 0L;
		for (int i = 0; i < rowCount; i++) {
			TableElement row = srcTable.getRow(startRow + i);
			int pos = (i + 1) * 2;
			offsets[pos] = row.getStartOffset();
			offsets[pos + 1] = row.getEndOffset();
		}
		ClipItem item = TableCopyHelper.createClipItem(offsets, document, null);
		// The source is removed before pasting. The paragraph start is then read again, because
		// the removal can move offsets.
		if (!keepSource) {
			removeTable(srcTable);
		}
		Table table;
		if (ensureParagraph) {
			long startOffset1 = targetPara.getStartOffset(document);
			table = TableCopyHelper.getPaster(item).paste(targetPara.getAttributes(),
					new long[]{startOffset1, startOffset1}, document, null);
		} else {
			table = TableCopyHelper.getPaster(item).paste(targetPara.getAttributes(),
					new long[]{offset, offset}, document, sv);
		}
		return table;
	}
	
	protected static void setCellObjectIndex(Document2 document, int sheetId, TableCell cell,
			int objectIndex, Object value) {
		cell.setExtObject(value);
		BasicRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		Worksheet sheet = TableUtils.getSheetByID(document, sheetId);
		// Row and column are taken from the cell's top-left corner. The undo edit keeps the old
		// and the new index.
		int oldIndex = sheet.getExtAttrIndex(row, col, 32708);
		TableUtils.setCellExtAttr(sheet, row, col, 32708, objectIndex);
		if (document.getUndoFlag()) {
			document.fireUndoableEditUpdate(new ElementEdit(document,
					sheetId, row, col, oldIndex, objectIndex, 2));
		}
	}
	
	private static void clearMergedCells(Document2 document, Table table,
			int[][] originalRanges, DocumentEvent eventUndo,
			DocumentEvent eventNTR) {
		int col = originalRanges[0][1];
		int last = originalRanges[0][2]; // 终列
		TableCell cell = null;

		// Formula cells in the first row are split from the start column up to, but not including,
		// the end column.
		for (; col < last; col++) {
			cell = table.getCell(originalRanges[0][0], col);

			if (cell.isFormula()) {
				splitCellAtRow(document, table, cell, originalRanges[0][0],
						eventUndo, eventNTR);
			}
		}
		col = originalRanges[originalRanges.length - 1][0]; // 获得最后一行行号
		// Nothing more is done when the last row is the table's end row or has no cell below it.
		if (col + 1 > table.getEndRow()) {
			return;
		}
		TableElement te = table.getCellForGrid(col + 1, table.getCell(col,
				originalRanges[originalRanges.length - 1][1]).getRange()
				.getStartColumn());
		if (te == null) { // 下一行没有单元格
			return;
		}
		last = te.getIndex(); // 下一行中对应单元格的索引
		int left = table.getRow(col + 1).getChildrenCount() - 1;

		// The row below is scanned from the cell under the range up to, but not including, its
		// last cell.
		for (; last < left; last++) {
			cell = table.getCell(col + 1, last);

			if (cell.isFormula()) {
				splitCellAtRow(document, table, cell, col + 1, eventUndo,
						eventNTR);
			}
		}
	}
}
