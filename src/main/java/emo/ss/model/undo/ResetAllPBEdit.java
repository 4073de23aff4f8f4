/*
 * Saves a sheet's zoom mode, zoom scale and inserted page breaks so that resetting all page breaks
 * can be undone and redone. The constructor deep-copies the inserted-break vectors; undoOrRedo
 * installs the saved values, keeps the sheet's current ones, and fires an event so the change
 * shows. The sheet is held directly rather than looked up by ID.
 */
package emo.ss.model.undo;

import app.doc.DoorsUnitUtil;

import emo.commonkit.SheetUtils;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.funcs.PageBreakHelper;

import java.util.Vector;

public class ResetAllPBEdit extends EAbstractUndoableEdit {
	
	private Worksheet sheet;
	private boolean zoommode;
	private int zoomper;
	private Vector<Integer> hInsert;
	private Vector<Integer> vInsert;
	private PageBreakHelper pb;
	
	

	public ResetAllPBEdit(Worksheet sheet) {
		
		this.sheet = sheet;
		DoorsUnitUtil repInfo = sheet.getReportInfo();
		zoommode = repInfo.isZoomMode();
		zoomper = repInfo.getScale();
		// Deep copies, so the reset that follows does not change the saved breaks.
		hInsert = (Vector<Integer>) SheetUtils.deepCopy(sheet.getHInsertBreak());
		vInsert = (Vector<Integer>) SheetUtils.deepCopy(sheet.getVInsertBreak());
	}
	
	private void undoOrRedo() {
		DoorsUnitUtil repInfo = sheet.getReportInfo();
		boolean temp = repInfo.isZoomMode();
		int per = repInfo.getScale();
		// The local names are crossed: v holds the horizontal list and h the vertical list, and
		// the assignments at the end put each back into the matching field.
		Vector<Integer> v = sheet.getHInsertBreak();
		Vector<Integer> h = sheet.getVInsertBreak();
		repInfo.setZoomMode(zoommode);
		repInfo.setScale(zoomper);
		// The saved vectors are installed as they are, and the sheet's own vectors are kept
		// without copying.
		sheet.setVInsertBreak(vInsert);
		sheet.setHInsertBreak(hInsert);
		sheet.fireEvents(536870912L);
		zoommode = temp;
		zoomper = per;
		vInsert = h;
		hInsert = v;
	}
	
	public void clear() {
		
		super.clear();
		
		this.sheet = null;
		hInsert = null;
		vInsert = null;
		pb = null;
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
