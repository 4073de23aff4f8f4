/*
 * Switches page-break view mode for the selected sheets as an undoable step. The constructor
 * applies the mode and keeps the IDs of the sheets that were actually changed; undo and redo flip
 * the mode and apply it to those sheets.
 */
package emo.ss.model.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.ss.ctrl.SheetView;

public class PageBreakViewEdit extends EAbstractUndoableEdit {

	SheetView table;
	int[] changedSheets;
	int view;

	public PageBreakViewEdit(SheetView table, int view) {
		this.table = table;
		if (table != null) {
			this.changedSheets = table.applyPageBreakMode(table.getSelectSheetsID(), view);
			this.view = view;
		}
	}

	private void switchView() {
		// Flips 0 to 1 and 1 to 0; this works only for those two values.
		view = 1 - view;
		table.applyPageBreakMode(changedSheets, view);
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		switchView();

		return true;
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		switchView();
		return true;
	}
}
