/*
 * Undoable change of the presentation's show configuration. The configuration in place at
 * construction becomes the undo state, and newInfo is applied on redo.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;

public final class ShowConfigEdit extends EAbstractUndoableEdit {

	Presentation model;
	short[] oldInfo;
	short[] newInfo;

	public ShowConfigEdit(Presentation model, short[] newInfo) {

		this.model = model;
		// Read at construction time, so the edit must be created before the new configuration is
		// applied.
		this.oldInfo = model.getShowConfig();
		this.newInfo = newInfo;
	}

	public void clear() {
		super.clear();
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		model.setShowConfig(newInfo);
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		model.setShowConfig(oldInfo);
		return true;
	}

}
