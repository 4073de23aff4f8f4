/*
 * Records one worksheet view's display state as an array so that undo and redo can swap it with
 * the current state. Each call restores the stored array and keeps the replaced one for the
 * opposite step.
 */
package emo.ss.model.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.model.state.SheetView;

public class ChangeViewModelEdit extends EAbstractUndoableEdit {
	private Worksheet sheet;
	private int viewID;

	private Object[] viewData;

	public ChangeViewModelEdit(Worksheet sheet, int viewID) {
		this.sheet = sheet;
		this.viewID = viewID;
		this.viewData = ((SheetView) sheet.getSheetViewModel(viewID)).toDoorsArray();
	}

	private void undoOrRedo() {
		// The snapshot taken before the restore is what the next undo or redo puts back, so one
		// field serves both directions.
		Object[] tmp = ((SheetView) sheet.getSheetViewModel(viewID)).toDoorsArray(); // 撤销/重做时的显示模式
		sheet.setSheetViewModel(viewData, viewID);
		viewData = tmp;
		emo.ss.ctrl.SheetView view = MainApp.getInstance().getActiveTable();
		// The redraw and event run only when the edited sheet is the active sheet of the active
		// table.
		if (sheet == view.getActiveSheet()) {
			view.setShapeZoom(sheet.getZoomPercent(viewID));
			view.resetCaches(true, 1, 1);
			view.invalidate();
			sheet.fireEvents(16777216L);
		}
	}

	@Override
	public void clear() {
		super.clear();
		sheet = null;
		viewData = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

}
