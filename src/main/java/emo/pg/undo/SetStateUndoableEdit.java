/*
 * Edit that acts in only one direction: on undo when reverse is true, otherwise on redo. A
 * non-negative index renumbers slides through PUtilities and repaints the view. A negative index
 * only stops any text editing in progress.
 */
package emo.pg.undo;

import app.editor.EditHandler;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;

public final class SetStateUndoableEdit extends EAbstractUndoableEdit {

	private Presentation pre;
	private int index;
	private boolean restore;

	public SetStateUndoableEdit(Presentation model, int index, boolean reverse) {
		pre = model;
		this.index = index;
		restore = reverse;
	}

	private void undoRedo() {
		// An index of 0 or more counts as a slide index; anything below 0 only ends editing.
		if (index >= 0) {
			PUtilities.changeSlideNo(pre, index);
			Presentation pt = pre;
			EditHandler handler = pt.getMediator().getView();
			if (handler != null)
				handler.repaint(null, false);
		} else {
			EditHandler handler = pre.getMediator().getView();
			if (handler != null && handler.isEditing())
				handler.stopEdit();
		}
	}

	public void clear() {
		pre = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		if (!restore)
			undoRedo();
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		if (restore)
			undoRedo();
		return true;
	}
}
