/*
 * Records a worksheet's page-break state so that one edit object can both undo and redo a change
 * by swapping. The constructor copies the horizontal and vertical page breaks and inserted breaks;
 * when the print area is part of the change, it also records the page-break row and column bounds,
 * the border-drag flag, the report scale and the print-area text. Both undo and redo call
 * undoOrRedo once the base class accepts the step. That method writes the saved values into the
 * sheet and keeps the sheet's current values in their place, so each call reverses the one before.
 * The sheet is found again by book name and sheet ID on every call.
 */
package emo.ss.model.undo;

import app.doc.DoorsUnitUtil;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.funcs.NameFunction;

import java.util.Vector;

public class PageBreakEdit extends EAbstractUndoableEdit {

	private String bookName;	
	private int sheetID;
	private Vector hPageBreaks;
	private Vector vPageBreaks;
	private Vector hInsertBreaks;
	private Vector vInsertBreaks;
	private boolean changePrintArea;
	private int minRow;
	private int maxRow;
	private int minCol;
	private int maxCol;
	private boolean borderDrag;
	private DoorsUnitUtil reportInfo;
	private float reportScale;
	private String reportArea;

	/**
	 * Records the sheet at the given index, with no print-area state.
	 */
	public PageBreakEdit(SpreadsheetBook book, int index) {

		this(book.getBookName(), book.getSheet(index), false);
	}

	/**
	 * Records the sheet returned by book.getSheet(); changePrintArea decides whether the bounds,
	 * drag flag, scale and print area are saved as well.
	 */
	public PageBreakEdit(SpreadsheetBook book, boolean changePrintArea) {
		
		this(book.getBookName(), book.getSheet(), changePrintArea);
	}
	
	private PageBreakEdit(String bookName, Worksheet sheet, boolean changePrintArea) {
				
		this.bookName = bookName;
		this.sheetID = sheet.getID();
		// Each list is copied, so later edits to the sheet's vectors do not change the snapshot; a
		// null list stays null, so restoring it sets null back.
		hPageBreaks = (sheet.getHPageBreak() == null) ? null : new Vector(sheet.getHPageBreak());
		vPageBreaks = (sheet.getVPageBreak() == null) ? null : new Vector(sheet.getVPageBreak());
		hInsertBreaks = (sheet.getHInsertBreak() == null) ? null : new Vector(sheet.getHInsertBreak());
		vInsertBreaks = (sheet.getVInsertBreak() == null) ? null : new Vector(sheet.getVInsertBreak());
		this.changePrintArea = changePrintArea;
		if (changePrintArea) {
			minRow = sheet.getPBMinRow();
			maxRow = sheet.getPBMaxRow();
			minCol = sheet.getPBMinCol();
			maxCol = sheet.getPBMaxCol();
			borderDrag = sheet.isPageBorderDrag();
			reportInfo = sheet.getReportInfo();
			// The scale is stored as a fraction and turned back into an int through
			// (int)(reportScale * 100), which truncates.
			reportScale = reportInfo.getScale() / 100.0F;
			reportArea = NameFunction.getPrintArea(sheet.getBook(), sheet);
		}
	}

	private void undoOrRedo() {

		Worksheet sheet = DoorsRegistry.findBook(bookName).getSpreadsheetBook().getSheet(sheetID);
		if (changePrintArea) {
			// Only the report object captured at construction is used; its current scale and the
			// sheet's print area are read before being overwritten, so they become the state for
			// the next call.
			if (reportInfo != null) {
				float scale = reportInfo.getScale() / 100.0F;
				String area = NameFunction.getPrintArea(sheet.getBook(), sheet);
				reportInfo.setScale((int)(reportScale * 100));
				NameFunction.setPrintArea(sheet.getBook(), sheet, reportArea, false);
				reportScale = scale;
				reportArea = area;
			}
			
			// Read the current bounds first, so the swap does not lose them.
			int minR = sheet.getPBMinRow();
			int maxR = sheet.getPBMaxRow();
			int minC = sheet.getPBMinCol();
			int maxC = sheet.getPBMaxCol();
			
			sheet.setPBMinRow(minRow);
			sheet.setPBMaxRow(maxRow);
			sheet.setPBMinCol(minCol);
			sheet.setPBMaxCol(maxCol);
			minRow = minR;
			maxRow = maxR;
			minCol = minC;
			maxCol = maxC;
			
			boolean drag = sheet.isPageBorderDrag();
			sheet.setPageBorderDrag(borderDrag);
			borderDrag = drag;
		}
		// Snapshot the sheet's current break lists before the saved ones replace them; these
		// become the state restored by the next undo or redo.
		Vector hPB = (sheet.getHPageBreak() == null) ? null : new Vector(sheet.getHPageBreak());
		Vector vPB = (sheet.getVPageBreak() == null) ? null : new Vector(sheet.getVPageBreak());
		Vector hIB = (sheet.getHInsertBreak() == null) ? null : new Vector(sheet.getHInsertBreak());
		Vector vIB = (sheet.getVInsertBreak() == null) ? null : new Vector(sheet.getVInsertBreak());

		// 先恢复插入分页符 
		sheet.setHInsertBreak(hInsertBreaks);
		sheet.setVInsertBreak(vInsertBreaks);
		
		// 再恢复分页符
		sheet.setHPageBreak(hPageBreaks);
		sheet.setVPageBreak(vPageBreaks);

		hPageBreaks = hPB;
		vPageBreaks = vPB;
		hInsertBreaks = hIB;
		vInsertBreaks = vIB;
		// Listeners are notified only after all break lists and bounds are in place.
		sheet.fireEvents(536870912L);
		sheet.fireEvents(16777216L);
	}

	/**
	 * Empties and drops the saved vectors; after clear, an undo or redo would have no state to
	 * restore.
	 */
	public void clear() {
		
		super.clear();
		bookName = null;

		if (hPageBreaks != null) {
			hPageBreaks.clear();
			hPageBreaks = null;
		}
		
		if (vPageBreaks != null) {
			vPageBreaks.clear();
			vPageBreaks = null;
		}
		
		if (hInsertBreaks != null) {
			hInsertBreaks.clear();
			hInsertBreaks = null;
		}
		
		if (vInsertBreaks != null) {
			vInsertBreaks.clear();
			vInsertBreaks = null;
		}
		reportInfo = null;
	}

	public boolean redo() {
		
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}

	public boolean undo() {
		
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		
		return true;
	}
}
