/*
 * Pastes a copied spreadsheet clip into a document as a table. setClipItem must run first: it
 * stores the clip's sheet view in the sheet field and sizes clipColumns, which holds the clip's
 * row count here, and colCount. pasteRange reads those to build the table, copy row heights and
 * column widths, fill the cells, and step over hidden columns. copyCellAttr carries each source
 * cell's value across, rebuilding shared formulas relative to the target cell. pasteByMode chooses
 * a paste routine from the kind of selection in the view.
 */
package emo.table.model.copy;

import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import app.layout.table.view.TableView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.calc.function.FormulaUtil;
import app.layout.BorderUtil;

import emo.commonobj.DCellAttr;
import emo.commonobj.TableDefaults;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.system.link.ClipItem;
import emo.table.model.FTModel;
import emo.table.model.TableRangeEditor;
import emo.wp.control.CommentEditor;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

public class FTCopyPasteStrategy extends FTPasteStrategy {
	/**
	 * Sheet view of the clip, set by setClipItem; every other method that reads it depends on that
	 * call having come first.
	 */
	SheetViewInfo sheet;
	/**
	 * Column count of the clip, -1 until setClipItem sets it; pasteRange lowers it by one for each
	 * hidden column where a cell gets selected.
	 */
	int colCount = -1;
	
	/**
	 * Walks the rows top-down in one grid column and puts a zero-length range at the first usable
	 * cell, returning false if none is found; a merged cell only qualifies when it spans a single
	 * column or starts at or after colIndex, so a merge over columns 1..3 is skipped for colIndex
	 * 2 (3 <= 1 and 2 <= 1 both fail).
	 */
	private boolean selectFirstVisibleCell(Document2 doc, Table parent, int colIndex){
		int count = parent.getRowCount();
		int row = 0;
		for (; row < count; row++) {
			TableCell tableCell = parent.getCellForGrid(row, colIndex);
			if (tableCell == null) {
				continue;
			}
			long offset = tableCell.getStartOffset();
			if (tableCell == null || !tableCell.isMerged()) {
				TableRangeEditor.resetRangeAttr(doc, new long[] {offset, offset});
				return true;
			} else {
				int sc = tableCell.getRange().getStartColumn();
				int ec = tableCell.getRange().getEndColumn();
				if (ec <= sc || colIndex <= sc) {
					TableRangeEditor.resetRangeAttr(doc, new long[] {offset, offset});
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * If the paste throws CancelPasteException, the last edit is undone and null is returned
	 * rather than a half-built table.
	 */
	@Override
	public Table doPaste(AttributeSet2 attr, long[] rangeValue, Document2 doc, SimpleTextView tv) {
		Table newTable = null;
		try {
			newTable = pasteRange(attr, rangeValue, doc, tv, true);
		} catch (FTPasteStrategy.CancelPasteException ca) {
			TableCopyUtils.undoLastEdit(doc);
			newTable = null;
		}
		return newTable;
	}
	
	/**
	 * Builds the table at rangeValue[0], which it may move, and returns it after caption, merge
	 * and revision handling.
	 */
	@Override
	Table pasteRange(AttributeSet2 attr, long[] rangeValue, Document2 doc, SimpleTextView tv, boolean shouldInsertCaption) {
		boolean isTextEditor = TextControl.isWordType(doc.getContentType());
		boolean cancelDelete = prepareDeleteRange(rangeValue, tv, doc,isTextEditor);
		// Stepping back one keeps the insertion point inside its paragraph when it sits at or past
		// the paragraph end.
		if (rangeValue[0] >= CommentEditor.getParagraphEndOffset(doc, rangeValue[0])) {
			rangeValue[0]--;
		}
		boolean isAutoCaption = false;
		// A leading auto caption is only added outside word-type editors, with a view, when
		// captions are requested, and when the offset lies outside the window bounded by the two
		// constants; the caption call's return becomes the new insertion offset.
		if(!isTextEditor && tv!=null && shouldInsertCaption) {
			boolean autoCaption = CaptionHandler.isAutoCaptionUpOfFT();
			if(autoCaption) {
				if (rangeValue[0]<1152921504606846976L ||rangeValue[0]>=5764607523034234880L) {
					CaptionHandler handler = (CaptionHandler)doc.getHandler(16);
					rangeValue[0] = handler.insertAutoCaption(CaptionConstantsObj.CHECK[3], tv, Long.valueOf(rangeValue[0]));
				}
				// Set whenever auto captioning is on, so the trailing caption step further down is
				// skipped in every such case.
				isAutoCaption = true;
			}
		}
		Vector<BasicRange> sheetMerge = sheet.getMerge();
		// hidden rows of the clip are not counted in the pasted table
		int rows = clipColumns;
		// totalRows keeps the unreduced count because hide flags are indexed by source row; with
		// 12 rows and 2 hidden, the table gets 10 rows but rowHideS holds 12 entries.
		int totalRows = rows;
		for (int i = 0; i < clipColumns; i++) {
			if (sheet.isRowHide(i)) {
				rows--;
			}
		}
		// From here clipColumns is the visible row count, which fillCells, the merge loop and
		// deleteRows all use.
		clipColumns = rows;
		TableDefaults defaultValues = new TableDefaults(rows, colCount, 0, 10.0F, new int[] { 0, 2, 2, 2 ,2});
		// The width defaults to the value at the offset; if the offset is outside any table but
		// the next position is inside a root table, that table view's window width is used
		// instead.
		float parWidth = BorderUtil.getRowHeightAt(tv, rangeValue[0], true);
		Table parentTable = TableUtils.findRootTable(rangeValue[0] + 1, doc);
		Table orignTable = TableUtils.findTableAt(rangeValue[0], doc);
		
		if (orignTable == null && parentTable != null) {
			TableView tempTv = TableSpanUtil.getTableView(parentTable, tv);
			if(tempTv !=null){
				parWidth = tempTv.getWindowWidth();
			}
		} 
		
		 Table table = TableRangeEditor.insertMergedParagraph(doc, rangeValue[0], attr, defaultValues, null, parWidth, TableUtils.findTableAt(rangeValue[0], doc) != null,
				sheetMerge);
		// This local shadows the field: bare sheet is now the new table's target worksheet, and
		// the clip's view is reached only through this.sheet.
		Worksheet sheet = TableUtils.getSheetByID(doc, table.getSheetID());

		// Hide flags for every source row and column are captured before any rows or columns are
		// changed.
		boolean[] rowHideS = new boolean[totalRows];
		for (int i = 0; i < rowHideS.length; i++) {
			rowHideS[i] = this.sheet.isRowHide(i);
		}
		boolean[] colHideS = new boolean[colCount];
		int hiddenColumn = 0;
		for (int i = 0; i < colHideS.length; i++) {
			getRealColIndex(i);
			colHideS[i] = this.sheet.isColHide(i);
		}
		
		// Sizes are copied only in table mode or when the paste lands outside every table; each
		// visible row first has attribute 16269 cleared to 0, then 16260 set to its truncated
		// height times 1000.
		if (TableCellUtil.inTableMode || (orignTable == null && parentTable == null)) {  
			for (int i = 0; i < totalRows; i++) {
				if (!rowHideS[i]) {
					getRealRowIndex(i);
					int value = this.sheet.getRowHight(i);
					TableRangeEditor.setRowHeightAttr(sheet, i, 16269, 0);
					TableRangeEditor.setRowHeightAttr(sheet, i, 16260, (int) (TableUtils.truncateToPrecision(value) * 1000));
				}
			}
			for (int i = 0; i < colCount; i++) {
				if (colHideS[i]) {
					hiddenColumn++; 
				}
			    //为什么columnWidth取出的结果会少5?
				getRealColIndex(i);
				float columnWidth = this.sheet.getColWidth(i) + 5;
				TableRangeEditor.resetRangeAttrs(sheet, i, 16263, (int)(TableUtils.truncateToPrecision(columnWidth) * 1000));
			}
			// Column index colCount, one past the last clip column, gets a fixed width of 12.
			TableRangeEditor.resetRangeAttrs(sheet, colCount, 16263, (int)(TableUtils.truncateToPrecision(12.0F) * 1000));
			TableUtils.recalcRowOffsets(table);
		}
		// paste cell child
		fillCells(doc, tv, table, 0, 0, clipColumns, colCount, 1, true, rowHideS);
		
		// These three attribute sources are handed to the copy helpers so merged ranges and sheet
		// attributes resolve against both the clip and the document.
		CellAttrSource clipLibSet = clipItem.getDataBinder().getDocumentInfo().getLibSet();
		CellAttrSource orignLibSet = doc.getAuxSheet().getParent().getDocumentInfo().getLibSet();
		SharedAttrLib orignLib = clipItem.getDataBinder().getSharedAttrLib();
		if (TableCellUtil.inTableMode) {
			// Rows run bottom-up and cells right to left starting at getChildrenCount()-2, so the
			// final child of each row is never passed to copyCellRange.
			for (int i = clipColumns - 1; i >= 0; i--) {
				TableRow row = table.getRow(i);
				for(int j=row.getChildrenCount()-2;j>=0;j--){
					TableCell cell = row.getCell(j);
					if(cell.isMerged())
						TableCopyUtils.copyCellRange(doc, clipItem, orignLib, clipLibSet, orignLibSet, sheet, cell);
				}
			}
			TableCopyUtils.copySheetAttributes(doc, this.sheet, orignLib, clipLibSet, orignLibSet, sheet, table);
			table.getTableAttr().setTableFlag(true);
			TableCopyUtils.remapSharedAttributes(table, sheet);
		}
		
		// Hidden columns are visited right to left.
		if (hiddenColumn > 0) {
			for (int i = colCount - 1; i >= 0; i--) {
				if (!colHideS[i]) 
					continue;
				if(selectFirstVisibleCell(doc, table, i))
				{
					this.colCount --;
				}
		    }
	    }

		TableRangeEditor.deleteRows(doc, table, 0, clipColumns - 1);
		TableRangeEditor.deleteEmptyColumns(doc, table);

		// Inside an outer table, the cell at the insertion offset decides, with any direction
		// other than 0 or 4 counting; outside a table, the section direction must equal 1.
		boolean isHorizon = false;
		Table outerTable = (Table) table.getParent();
		if (outerTable != null) {
			byte direction = outerTable.getCell(rangeValue[0],doc).getFormat().getTextDirection();
			if (direction != 0 && 
					direction != 4 ) {			
				isHorizon = true;
			}
		} else {
			int mixedDirection = doc.getAttributeStyleManager().getTextDirection(
					doc.getSection(rangeValue[0]));
			if (mixedDirection == 1) {
				isHorizon = true;
			}
		}
		if (isHorizon) {
			table.getTableAttr().setDirection(1);
			ESimpleAttributeSet sas = new ESimpleAttributeSet();
			doc.getAttributeStyleManager().setNeedRaoPai(sas,true);
			((ParagraphElement) table.getElement()).setAttributes(sas, doc.getAuxSheet());
		}
		
		// Only when the insertion point is not already a revision: the span from the start to the
		// table end first has its revision cleared, then gets a fresh default revision id.
		if (doc.isTrackRevisions() && !TextControl.isRevisionAt(doc, rangeValue[0])) {
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			
			doc.getAttributeStyleManager().setRevision(attrs, null);
			WPDocument wdoc=(WPDocument) doc;
			wdoc.hsetLeafAttributes(rangeValue[0],table.getEndOffset()-rangeValue[0], attrs);
			
			int revId[]=wdoc.getTracker().createDefaultRevision(null, 1);
			doc.getAttributeStyleManager().setRevision(attrs, revId);
			wdoc.hsetLeafAttributes(rangeValue[0],table.getEndOffset()-rangeValue[0], attrs);
		}
		
		TableCopyUtils.setDefaultRowHeights(table);
		table.getStartOffset();
		TableRangeEditor.applyInsertRevision(table);
		// The trailing caption goes after the table only when no leading-caption case was handled,
		// using the same offset window.
		if(!isTextEditor && tv!=null && shouldInsertCaption) {
			if(rangeValue[0] < 1152921504606846976L || rangeValue[0] >=5764607523034234880L) {
				if(!isAutoCaption) {
					CaptionHandler handler = (CaptionHandler)doc.getHandler(16);
					handler.insertAutoCaption(CaptionConstantsObj.CHECK[3], tv, table);
				}
			}
		}
		if (tv != null&&!isTextEditor) {
			 
			// If the element just before the new table is an FTModel table and canMergeTables
			// allows it, the two are merged; the clip manager is then told where the paste ends.
			FTModel ft = (FTModel) TableUtils.findTableAt(table.getStartOffset() - 1,doc);
			// 将粘贴进来的表格与这个表格进行合并
			if(ft!=null){
				 if(TableUtils.canMergeTables(ft,table)){
				 	TableRangeEditor.mergeTables(doc, ft, table);
				 }
			}
			
			WPClipManager.INSTANCE.notifyPaste(table.getEndOffset());
		}
		// When prepareDeleteRange returned true, a paragraph after the table whose length is 1 is
		// removed.
		if (cancelDelete) {
			if(doc.getParagraph(table.getEndOffset()).getLength(doc)==1){
				doc.remove(table.getEndOffset(), 1);
			}
		}

		return table;
	}
	
	int getRealColIndex(int col) {
		return col;
	}

	int getRealRowIndex(int row) {
		return row;
	}

	@Override
	ArrayList getColumnCells(int columnIndex) {
		return columnCellLists.get(columnIndex);
	}

	@Override
	DCellAttr getCellAttr2(int row, int column) {
		return sheet.getCellAttr(clipItem.getDataBinder(), row, column);
	}

	@Override
	Vector<BasicRange> getRanges() {
		return sheet.getMerge();
	}

	@Override
	float getColumnWidth(int i) {
		return sheet.getRowHight(i);
	}

	@Override
	void setClipItem(ClipItem item) {
		this.clipItem = item;
		sheet = (SheetViewInfo) clipItem.getAssistant();
		if (sheet.isMulti()) {
			BasicRange[] ranges = sheet.getMultiRange();

			int minrow = ranges[0].getStartRow(), mincol = ranges[0].getStartColumn(), maxRow = ranges[ranges.length - 1]
					.getEndRow(), maxCol = ranges[ranges.length - 1].getEndColumn();

			if (minrow == 0 && maxRow == 65535) {
				maxRow = sheet.getSheet().getMaxDataRow(mincol, maxCol) - 1;
			}
			if (maxRow < minrow) {
				clipColumns = ranges[0].getEndRow() - ranges[ranges.length - 1].getStartRow() + 1;
			} else {
				clipColumns = maxRow - minrow + 1;
			}
			if (mincol == 0 && maxCol == 16383) {
				maxCol = sheet.getSheet().getMaxDataCol(minrow) - 1;
			}
			if (maxCol < mincol) {
				colCount = ranges[0].getEndColumn() - ranges[ranges.length - 1].getStartColumn() + 1;
			} else {
				colCount = maxCol - mincol + 1;
			}
			// Any count of 128 or more is replaced by 63.
			if(colCount>=128)
				colCount=63;
		} else {
			clipColumns = sheet.getUsedRowsCount();
			colCount = sheet.getUsedColumnsCount();
			if(colCount>=128)
				colCount=63;
			// Used counts are raised to at least 10 unless the sheet has fewer than 10 rows or
			// columns; with 4 used rows and 30 total the result is 10, with 6 total it is 6.
			clipColumns = sheet.getRowsCount() < 10 ? sheet.getRowsCount() : Math.max(10, clipColumns);
			colCount = sheet.getColumnsCount() < 10 ? sheet.getColumnsCount() : Math.max(10, colCount);
		}
		// getColumnCells indexes this per-column structure.
		columnCellLists = sheet.getClipStruct(clipItem);
	}

	/**
	 * A cell with attributes that isn't merged is pastable; otherwise the first merge range
	 * holding it decides, and only its top-left corner qualifies. For a merge over rows 1..2 and
	 * columns 3..4, (1,3) is true and (2,4) false; a cell in no merge range is true.
	 */
	@Override
	boolean canPasteAt(int sheetRow, int sheetColumn) {
		DCellAttr dCellAttr = sheet.getCellAttr(clipItem.getDataBinder(), sheetRow, sheetColumn);
		if (dCellAttr != null && !dCellAttr.isMerge) {
			return true;
		}
		Vector<BasicRange> sheetMerge = sheet.getMerge();
		int len = sheetMerge.size();

		for (int i = 0; i < len; i++) {
			BasicRange newRange = sheetMerge.get(i);
			if (newRange.contains(sheetRow, sheetColumn))
				return newRange.getStartRow() == sheetRow && newRange.getStartColumn() == sheetColumn;
		}
		return true;
	}

	@Override
	boolean isMergeable() {
		return true;
	}

	/**
	 * After the base copy, the source value is read unless this is a form copy or no cell model
	 * exists.
	 */
	@Override
	void copyCellAttr(Document2 doc, int sRow, int sCol, Worksheet tsheet, int tRow, int tCol, TableCell cell,
			Table table) {
		super.copyCellAttr(doc, sRow, sCol, tsheet, tRow, tCol, cell, table);
		
		CellModel cellModel = sheet.getCell(clipItem.getDataBinder(), sRow, sCol);
		boolean copyValueOnly = false;
		Object value = (sheet.isFormCopy() || cellModel == null) ? null : cellModel.getCellValue();
		if (value instanceof SheetFormula) {
			SheetFormula f = (SheetFormula) ((DoorsAttribute) value).clone();
			int type = f.getFormulaType();
			// A type 1 formula is rebuilt from its shared-array entry, shifted by the target's
			// distance from that entry's anchor: an entry anchored at row 3, column 1 pasted to
			// row 5, column 2 gives rowDiff 2 and colDiff 1. Without a shared array only the
			// formula's value is written.
			if(type==1){
				if (sheet.getSheet().getParent() != null) {
					int d = f.getIndex();
					FormulaRange t = null;
					 if (sheet.getSheet().getSharedDataArray() == null)
						copyValueOnly = true;
			        else {
						t = sheet.getSheet().getSharedDataArray()[d];
						int rowDiff = tRow - t.getFormulaRow(), colDiff = tCol- t.getFormulaCol();
						f = FormulaUtil.rebuildFormula(t.getFormula(), colDiff,
							    rowDiff, sheet.getSheet(),tRow,tCol, true);
					    }
				   }
			      } else if (type == 2) {
				      f.setFormulaType(0);
			      }
			// Formula cells written in full are set through undo and shown bold; a non-formula
			// source over a target that held a formula has bold cleared.
			if (copyValueOnly) {
					tsheet.setCellValue(tRow, tCol, f.getValue());
			} else {
				TableRangeEditor.setCellValueWithUndo(doc, tsheet, tRow, tCol, f);
				cell.getFormat().setBold(true);
			}
		} else {
			Object cellValue = tsheet.getCellValue(tRow, tCol);
			if (cellValue instanceof SheetFormula) { // 删除原有公式信息属性
				cell.getFormat().setBold(false);
			}
		}
		// Plain numbers and strings are written straight to the target worksheet.
		if (value instanceof Number || value instanceof String) {
			tsheet.setCellValue(tRow, tCol, value);
		}
	}
	
	/**
	 * Opens the paste with the clip manager; in paste mode 0 the selection type picks the routine,
	 * and types not listed do nothing, while other modes go to the parent.
	 */
	@Override
	void pasteByMode(AttributeSet2 attr, Document2 doc, SimpleTextView tv, long[] range) {
		WPClipManager.INSTANCE.beginPaste();
		if (FTPasteStrategy.getPasteMode() == 0) {
			int pasteMode = TableCellUtil.getSelectionType(tv, range, true);
			switch (pasteMode) {
			case 11:
			case 12:
			case 13:
			case 16:
			case -1:
				pasteParagraph(attr, range, doc, tv);
				break;
			case 4:
			case 2:
				pasteSingleColumn(attr, range, doc, tv);
				break;
			case 3:
			case 8:
			case 9:
			case 17:
				pasteAcrossRows(attr, range, doc, tv);
				break;
			case 14:
			case 15:
				pasteRowsFill(attr, range, doc, tv);
				break;
			default:
				break;
			}
		} else
			super.pasteByMode(attr, doc, tv, range);
	}
	
	@Override
	void pasteSelection(boolean isFromOtherApp, long[] range, Document2 doc, SimpleTextView tv, ClipItem clipItem) {
        super.pasteSelection(isFromOtherApp, range, doc, tv, clipItem);
    }
	
	/**
	 * Reports the finished paste at the offset just before the cell's end, then removes the last
	 * paragraph of the cell's content.
	 */
	@Override
	void pasteCell(SimpleTextView tv, TableCell cell, int[] indexs,
			Worksheet s) {
		WPClipManager.INSTANCE.pasteFinished(tv, cell.getEndOffset() - 1, indexs,clipItem);
		TableRangeEditor.removeLastParagraph(s.getAuxSheet(),(ComposeElement)cell.getCellValue(),cell,tv.getDocument());
	}
}
