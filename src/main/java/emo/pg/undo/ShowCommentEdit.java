/*
 * Undoable toggle of the presentation's comment display. Redo applies newValue and undo applies
 * oldValue. Any editing in the slide editing view is stopped first.
 */
package emo.pg.undo;

import emo.commonpg.PGRenderUtils;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;

public final class ShowCommentEdit extends EAbstractUndoableEdit {

	private boolean oldValue;
	private boolean newValue;

	private Presentation model;

	public ShowCommentEdit(Presentation model, boolean oldValue, boolean newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.model = model;
	}

	private void undoOrRedo(boolean dopostRefresh) {
		if (PGRenderUtils.isSlideEditingView())
			model.getMediator().getView().stopEdit();

		// The dopostRefresh parameter carries the comment-visibility value to apply.
		model.setShowComment(dopostRefresh);
		model.getPresentationView();
	}

	public void clear() {
		super.clear();
		model = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;

		undoOrRedo(newValue);
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		undoOrRedo(oldValue);
		return true;
	}
}
