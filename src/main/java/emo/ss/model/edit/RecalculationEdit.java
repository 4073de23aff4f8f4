/*
 * Undo record that reruns FillOperation.recalcSheets for the stored sheets and ranges in one
 * direction only: on undo when the undo flag is set, and on redo otherwise. In the other direction
 * it only passes through the base class.
 */
package emo.ss.model.edit;

import emo.doors.undo.EAbstractUndoableEdit;

public class RecalculationEdit extends EAbstractUndoableEdit {
	
	private String name;
	private boolean undo;
	private int[] sheets;
	private int[][][] ranges;
	
	RecalculationEdit(String name, int[] sheets, int[][][] ranges, boolean undo) {
		this.name = name;
		this.sheets = sheets;
		this.ranges = ranges;
		this.undo = undo;
	}

	@Override
	public void clear() {
		ranges = null;
		sheets = null;
	}
	
	/**
	 * Replaces this edit's ranges, then returns a redo-side copy that shares the name and sheets
	 * array and has the undo flag false.
	 */
	protected RecalculationEdit copy(int[][][] ranges) {
		this.ranges = ranges;
		return new RecalculationEdit(name, sheets, ranges, false);
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (!undo) {
			FillOperation.recalcSheets(name, sheets, ranges);
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (undo) {
			FillOperation.recalcSheets(name, sheets, ranges);
		}
		return true;
	}
}
