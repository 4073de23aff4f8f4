package emo.table.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.CellFormat;
import app.table.model.Flaggable;
import app.table.model.Table;
import emo.table.model.TableCell;
import emo.table.model.TableRow;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.RangeValueEdit;
import emo.table.model.undo.TableEndUndo;

import java.util.ArrayList;
import java.util.Vector;

public class TableRangeEditor
{
	/**
	 * 将指定单元格内指定列处一分为二
	 */
	private static void splitCellAtColumn(Document2 doc, Table table, TableCell cell, int col, DocumentEvent tevent, DocumentEvent cevent){
		// Everything copied from the cell before any range changes: its back color, attributes,
		// format flags, content and extension index. Only the first row of the split receives
		// these values again.
		ChartStyle cs = cell.getFormat().getBackColor();	
		BasicRange oldRange = cell.getRange();
		int sheetIndex = table.getSheetID();
		int r = 0;
		int c = 0;
		r = oldRange.getStartRow();
		c = oldRange.getStartColumn();
		DCellAttr da=TableUtils.copyCellAttrAt(doc, sheetIndex, r, c);
		CellFormat format = cell.getFormat();
		boolean italic =  format.isItalic();
		int align = format.getBorderStyle();
		boolean bold =  format.isUnderline();
		
		ComposeElement content = (ComposeElement)cell.getCellValue();		
		
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		int extensionIndex = sheet.getExtAttrIndex(r, c, 32708);
		
		// No change when the cell spans a single column or col is not right of its start column.
		if (oldRange.getColumnCount() <= 1 || oldRange.getStartColumn() >= col)
			return;
		TableCell toBeChangedCell;
		TableCell newCell;
		int sr = oldRange.getStartRow();
		int er = oldRange.getEndRow();
		BasicRange tempRange;
		// Walks every grid row the cell covers. Only the first row carries content and attributes;
		// later rows just get a new range and left color.
		for (int index = sr; index <= er; index++) {
			toBeChangedCell = table.getCellForGrid(index, col);
			if (index == sr) {
				newCell = toBeChangedCell.getRightCell();
				if (newCell != null) {
					ChartStyle rightCs = newCell.getFormat().getBackColor(); 
					tempRange = newCell.getRange();
					// The right cell is cut to end at col - 1. Its undo edit is fired before
					// setRange so the clone holds the old range.
					BasicRange basicRange = new BasicRange(tempRange.getStartRow(), 
							tempRange.getStartColumn(), tempRange.getEndRow(), col - 1);
					recordRangeUndo(doc, sheetIndex, basicRange);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent().getIndex(),
								newCell.getIndex(), newCell.getRange().clone(), 1));
					}
					newCell.setRange(basicRange);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
					format = newCell.getFormat();
					format.setSpacing(newCell.getWidth());
					format.setLeftColor(rightCs);
				}
				// The changed cell takes col through the old end column. For a cell spanning
				// columns 2..5 split at col 4, one part keeps 2..3 and the other gets 4..5.
				tempRange = new BasicRange(oldRange.getStartRow(), col, oldRange
						.getEndRow(), oldRange.getEndColumn());
				recordRangeUndo(doc, sheetIndex, tempRange);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, toBeChangedCell.getParent()
							.getIndex(), toBeChangedCell.getIndex(), toBeChangedCell
							.getRange().clone(), 1));
				}
				toBeChangedCell.setRange(tempRange);
				tevent.setTableRange(deleteCellUndoable(table, toBeChangedCell, cevent));
				setCellValueObject(doc, sheetIndex, toBeChangedCell, extensionIndex, content);
				
				setCellAttr(doc, sheetIndex, tempRange.getStartRow(), tempRange.getStartColumn(), da);
				CellFormat tempCelFormat = toBeChangedCell.getFormat();
				tempCelFormat.setSpacing(toBeChangedCell.getWidth());
				tempCelFormat.setItalic(italic);
				tempCelFormat.setAlign(align);
				tempCelFormat.setBold(bold);
				tempCelFormat.setLeftColor(cs);
			} else {
				newCell = toBeChangedCell.getRightCell();
				if (newCell != null) {
					ChartStyle rightCs = newCell.getFormat().getBackColor(); 
					tempRange = newCell.getRange();
					int sc = tempRange.getStartColumn();
					int ec = col - 1;
					BasicRange basicRange = new BasicRange(tempRange.getStartRow(), sc, tempRange.getEndRow(), ec);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					newCell.setRange(basicRange);
					format = newCell.getFormat();
					format.setLeftColor(rightCs);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
				}
				// On rows after the first, each part covers only its own grid row.
				tempRange = new BasicRange(index, col, index, oldRange
						.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ElementEdit(table, toBeChangedCell.getParent()
							.getIndex(), toBeChangedCell.getIndex(), toBeChangedCell
							.getRange().clone(), 1));
				}
				toBeChangedCell.setRange(tempRange);
				tevent.setTableRange(deleteCellUndoable(table, toBeChangedCell, cevent));
				format = toBeChangedCell.getFormat();
				format.setLeftColor(cs);
			}
		}
	}


	protected static UndoEdit2 insertOneRow(Document2 doc, int sheet, int row){
		return deleteRowsWithUndo(doc, sheet, row, 1);
	}

	/***
	 * 获取表区域内的合并区域
	 */
	protected static BasicRange getMergeRangeAt(Document2 doc, int sheetID, int rowIndex, int collIndex){
		// Returns the merge range holding the cell, or null if the cell's attribute is missing or
		// not merged.
		BasicRange range = null;
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		DCellAttr da = TableUtils.getCellAttrAt(doc, sheetID, rowIndex, collIndex);
		if (da == null || !da.isMerge)
			return null;

		Vector<BasicRange> vector = sheet.getMergeVector();
		if (vector != null) {
			int size = vector.size();
			for (int index = 0; index < size; index++) {
				range = vector.get(index);
				if (range != null && range.contains(rowIndex, collIndex)) {
					return range;
				}
			}
		}
		// The attribute says merged but no recorded range contains the cell. The attribute is
		// rewritten with isMerge false, so later calls return null at the first check.
		if (da.isMerge) {
			DCellAttr daNew = TableUtils.copyCellAttrAt(doc, sheetID, rowIndex,	collIndex);
			daNew.setMerge = true;
			daNew.isMerge = false;
			setCellAttr(doc, sheetID, rowIndex, collIndex, daNew);
		}
		return null;
	}


	/**
	 * 以指定行为源行插入指定数量的行
	 */
	private static void insertCopiedRows(Document2 doc, Table table, int[][] src, int rCount, ChartStyle[] oldLcs, DocumentEvent ecevent, DocumentEvent tsevent){
		// src[0] holds {source row, first data cell index, last data cell index}; only this entry
		// is read. oldLcs needs at least one entry per cell of the source row.
		TableRow tempRow = table.getRow(src[0][0]);
		int cellCount = tempRow.getChildrenCount();
		int dataStart = src[0][1];
		int dataEnd = src[0][2];
		int dataLen = dataEnd - dataStart + 1;
		long start = tempRow.getEndOffset();
		int cols = table.getColCount();
		int sheetIndex = table.getSheetID();
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		DCellAttr daBack[] = new DCellAttr[cols];
		AttributeSet2 nextCellAttrSet[] = new AttributeSet2[cols];
		AttributeSet2 lastCellAttrSet[] = new AttributeSet2[cols];
		// Source attributes and element attribute sets are captured before rows are inserted into
		// the sheet, since the insertion shifts what lies below.
		for (int index = 0; index < cols; index++) {
			daBack[index] = TableUtils.copyCellAttr(sheet, src[0][0], index);
			daBack[index].setMerge = true;
			daBack[index].isMerge = false;
			AttributeSet2[] tempSet;
			ComposeElement ce;
			ce = (ComposeElement)(TableUtils.getCellElement(sheet, src[0][0], index));
			// With no element at this column, a formula grid cell falls back to the value of the
			// cell returned by getLeftCell.
			if (ce == null) {
				TableCell tempCell = table.getCellForGrid(src[0][0], index);
				if (tempCell != null && tempCell.isFormula()) {
					tempCell = tempCell.getLeftCell();
					ce = (ComposeElement) tempCell.getCellValue();
				}
			}
			tempSet = getCellElements(doc, table, ce);
			nextCellAttrSet[index] = tempSet[0];
			lastCellAttrSet[index] = tempSet[1];
		}
		
		Flaggable fg = tempRow.getFlags();
        float scale = fg.getScale();
        boolean enabled = fg.isEnabled();
        boolean readOnly = fg.isReadOnly();
        int level = fg.getType();
        int step = fg.getLevel();
		
		int start_index = src[0][0] + 1;
		int end_index = start_index + rCount - 1;
		
		UndoEdit2 insert = insertRowsWithUndo(doc, sheetIndex, start_index, rCount);
		if(doc.getUndoFlag())
			doc.fireUndoableEditUpdate(insert);
		
		int oldRowCount = table.getEndRow();
		int newRowCount = table.getEndRow() + rCount;
		table.setEndRow(newRowCount);
		if(doc.getUndoFlag()){
			doc.fireUndoableEditUpdate(new TableEndUndo(table, oldRowCount, newRowCount, 1));
			// Each new row takes one offset per data cell plus one for the last cell. With
			// dataStart 1, dataEnd 3 and rCount 2, that is (3 + 1) * 2 = 8. The undo edit is fired
			// before doc.insertOffset.
			doc.fireUndoableEditUpdate(new CellInsertUndo(doc, start, (dataLen + 1) * rCount, 0));
		}
		doc.insertOffset(start ,(dataLen + 1) * rCount, true);
		TableRow[] temp = new TableRow[rCount];
		for (int index = start_index; index <= end_index; index++)
			temp[index - start_index] = new DefaultTableRow(table);
		table.replace(doc, start_index, 0, temp, ecevent, tsevent);
		TableCell cellArray[];
		TableCell srcCell;
		TableCell dst;
		BasicRange bs1, dstBr;
		int sc, ec;
		for (int index = start_index; index <= end_index; index++) {
			cellArray = new TableCell[cellCount];
			for (int index2 = 0; index2 < cellCount; index2++) {
				srcCell = tempRow.getCell(index2);
				bs1 = srcCell.getRange();
				sc = bs1.getStartColumn();
				ec = bs1.getEndColumn();
				dstBr = new BasicRange(index, sc, index, ec);
				// New cells keep the source cell's column span, restricted to the new row.
				// Attribute sets are looked up by start column, not by cell index.
				dst = new DefaultTableCell(temp[index - start_index], dstBr);
				cellArray[index2] = dst;
				// The last cell of each row always gets an element and consumes one offset.
				if(index2 == cellCount - 1){
					dst.setCellValue(createCellElementWithAttrs(
							TableUtils.getAuxSheetByID(sheetIndex, doc), doc, start,
							nextCellAttrSet[sc], lastCellAttrSet[sc]));
					start++;
				}
				if (index2 >= dataStart && index2 <= dataEnd) {
					dst.setCellValue(createCellElementWithAttrs(
							TableUtils.getAuxSheetByID(sheetIndex, doc), doc, start,
							nextCellAttrSet[sc], lastCellAttrSet[sc]));
					start++;
				} else if (ec <= sc) {
					continue;
				}
				recordRangeUndo(doc, sheetIndex, dstBr);
			}
			temp[index - start_index].replace(doc, 0, 0, cellArray, ecevent,
					tsevent);
		}
		TableCell downCell;
		BasicRange cellBr;
		BasicRange downBr;
		// Cells left of the data span are stretched down by rCount rows instead of being copied.
		for (int index2 = 0; index2 < dataStart; index2++) {
			downCell = tempRow.getCell(index2);
			downCell = downCell.getLeftCell();
			cellBr = downCell.getRange();
			downBr = new BasicRange(cellBr.getStartRow(), cellBr
					.getStartColumn(), cellBr.getEndRow() + rCount, cellBr
					.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table,
						downCell.getParent().getIndex(), downCell.getIndex(),
						downCell.getRange().clone(), 1));
			}
			downCell.setRange(downBr);	
			tsevent.setTableRange(deleteCellUndoable(table, downCell, ecevent));
		}
		// The same happens right of the data span; the last cell is excluded.
		for (int index2 = dataEnd + 1; index2 < cellCount - 1; index2++) {
			downCell = tempRow.getCell(index2);
			downCell = downCell.getLeftCell();
			cellBr = downCell.getRange();
			downBr = new BasicRange(cellBr.getStartRow(), cellBr
					.getStartColumn(), cellBr.getEndRow() + rCount, cellBr
					.getEndColumn());
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ElementEdit(table,
						downCell.getParent().getIndex(), downCell.getIndex(),
						downCell.getRange().clone(), 1));
			}
			downCell.setRange(downBr);
			tsevent.setTableRange(deleteCellUndoable(table, downCell, ecevent));
		}
		
		TableRow tempNewRow;
		Flaggable fa;
		// Row flags, sheet attributes and line colors are copied onto each inserted row.
		while (start_index <= end_index) {
			tempNewRow = table.getRow(start_index);
			fa = tempNewRow.getFlags();
			fa.setStep(step);
			fa.setLevel(level);
			fa.setVisible(readOnly);
			fa.setEnabled(enabled);
			fa.setScale(scale);
			for (int index2 = 0; index2 < cols; index2++) {
				if (daBack[index2] == null)
					continue;
				setCellAttr(doc, sheetIndex, start_index, index2, daBack[index2]);
			}
			for (int index2 = 0; index2 < cellCount; index2++) {
				tempNewRow.getCell(index2).getFormat().setLineColor(oldLcs[index2]);
			}
			start_index++;

		}
	}

	private static void applyRowHeight(Document2 doc, Table table, TableCell srcCell, float rowHeight, DocumentEvent ce, DocumentEvent tsevent){
		splitColumnAtWidth(doc, table, srcCell, rowHeight, ce, tsevent, true);
	}
	
	public static void resetRangeAttrs(Worksheet worksheet, int row, int col, int shift){
		TableUtils.setCellExtAttr(worksheet, -1, row, col, shift);
	}
	
	/**
	 * Moves the cell's content and format to a new cell starting at col. The rows the old cell
	 * covered are re-ranged to col through the old end column.
	 */
	private static void moveCellValueToColumn(Document2 doc, Table table, TableCell srcCell, int col, DocumentEvent tevent, DocumentEvent cevent){
		ChartStyle cs = srcCell.getFormat().getBackColor(); 
		BasicRange oldRange = srcCell.getRange();
		int sheetIndex = table.getSheetID();
		int r = 0;
		int c = 0;
		r = oldRange.getStartRow();
		c = oldRange.getStartColumn();
		DCellAttr da=TableUtils.copyCellAttrAt(doc, sheetIndex, r, c);
		CellFormat format = srcCell.getFormat();
		boolean italic =  format.isItalic();
		int align = format.getBorderStyle();
		boolean bold =  format.isUnderline();
		
		ComposeElement content = (ComposeElement)srcCell.getCellValue();
		
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetIndex);
		int extensionIndex = sheet.getExtAttrIndex(oldRange.r0(), oldRange.c0(), 32708);
		
		// Nothing happens unless the cell spans more than one column and col lies right of its
		// start.
		if (oldRange.getColumnCount() > 1 && oldRange.getStartColumn() < col) {
			int sr = oldRange.getStartRow();
			int er = oldRange.getEndRow();
			int endCol = oldRange.getEndColumn();
			int i = sr;
			while (i <= er) {
				TableCell newCell = table.getCellForGrid(i, col);
				if( i == sr){
					BasicRange basicRange = new BasicRange(oldRange.getStartRow(), col, oldRange.getEndRow(), endCol);
					recordRangeUndo(doc, sheetIndex, basicRange);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					// The value is cleared before the range changes, then the saved content is
					// written back through setCellValueObject.
					newCell.setCellValue(null);
					newCell.setRange(basicRange);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
					setCellValueObject(doc, sheetIndex, newCell, extensionIndex, content);
					
					setCellAttr(doc, sheetIndex, basicRange.getStartRow(), basicRange.getStartColumn(), da);
					CellFormat tempCelFormat = newCell.getFormat();
					tempCelFormat.setSpacing(newCell.getWidth());
					tempCelFormat.setItalic(italic);
					tempCelFormat.setAlign(align);
					tempCelFormat.setBold(bold);
					tempCelFormat.setLeftColor(cs);
				
				}else{ // 别的行里的单元格
					BasicRange basicRange = new BasicRange(i, col, i, oldRange.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ElementEdit(table, newCell.getParent()
								.getIndex(), newCell.getIndex(), newCell.getRange()
								.clone(), 1));
					}
					newCell.setRange(basicRange);
					CellFormat tempCelFormat = newCell.getFormat();
					tempCelFormat.setLeftColor(cs);
					tevent.setTableRange(deleteCellUndoable(table, newCell, cevent));
				}
				i=i+1;
			}// end while
		}
	}
	
	/**
	 * 分别处理选中行区域上方和下方的相邻行
	 */
	private static void shiftRowsAround(Document2 doc, Table table, int[][] src, DocumentEvent ecevent, DocumentEvent tsevent){
		// src is read as ordered rows: the first entry gives the top row, the last gives the
		// bottom row.
		int count = src.length;
		int startRow = src[0][0];
		int endRow = src[count - 1][0];
		// The row above is handled only when the block does not start at row 0.
		if (startRow != 0)
			shiftCellsOnRowInsert(doc, table, startRow, endRow, startRow, ecevent, tsevent);
		// The row below is handled only when the block does not end at the table's last row.
		if (endRow < table.getChildrenCount() - 1)
			shiftCellsOnRowInsert(doc, table, startRow, endRow, endRow + 1, ecevent, tsevent);
	}
	
	/**
	 * Each ranges entry is {row, start column, end column (exclusive)}. The scan starts one column
	 * further left unless the start is 0. It returns {startRow, endRow, cell index} for each cell
	 * merged over more than one row, or null when none is found.
	 */
	private static int[][] collectMergedCells(Table table, int[][] ranges){
		int length = ranges.length;
		TableCell cell = null;
		ArrayList list = new ArrayList();
		BasicRange range = null;
		for (int index = 0; index < length; index++) {
			for (int index2 = ranges[index][1] > 0 ? (ranges[index][1] - 1) : ranges[index][1]; index2 < ranges[index][2]; index2++) {
				cell = table.getCell(ranges[index][0], index2);
				range = cell.getRange();
				if (cell.isMerged() && range.getRowCount() > 1) {
					int temp[] = { range.getStartRow(), range.getEndRow(), cell.getIndex() };
					list.add(temp);
				}
			}
		}
		int[][] merges = null;
		if ((length = list.size()) > 0) {
			merges = new int[length][3];
			for (int index = 0; index < length; index++) {
				merges[index] = (int[]) list.get(index);
			}
		}
		return merges;
	}
	
	/**
	 * Builds a compound edit for inserting size rows at row, spanning columns 0 through 16383. The
	 * caller decides whether to fire it.
	 */
	protected static UndoEdit2 insertRowsWithUndo(Document2 doc, int sheetID, int row, int size){
		Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
		ECompoundEdit edit = new ECompoundEdit();
		// Formula adjustment is added only when canMerge() allows it.
		if(canMerge()){
			edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, row, 0, row + size - 1, 16383, false, true, true));
		}
		// Built before sheet.insertRows, so it is created from the sheet as it stood before the
		// insertion.
		RangeValueEdit mergeEdit = new RangeValueEdit(sheet, null, new BasicRange(row, 0, row + size - 1, 16383) , true, 1);
		edit.addEdit(mergeEdit);
		sheet.insertRows(row, size);
		edit.end();
		return edit;
	}
}
