/*
 * Undoable change of the slide number setting used during a slide show. Redo applies newNumber,
 * undo applies oldNumber, and clear releases nothing.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;

/**
 * 放映中页码的设置更改
 */
public class SlideNumberEdit extends EAbstractUndoableEdit {
	private Presentation pt;
	private int oldNumber;
	private int newNumber;

	public SlideNumberEdit(Presentation pt, int oldNumber, int newNumber) {
		this.pt = pt;
		this.oldNumber = oldNumber;
		this.newNumber = newNumber;
	}

	public void clear() {
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		pt.changeSlideNumber(newNumber);
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		pt.changeSlideNumber(oldNumber);
		return true;
	}
}
