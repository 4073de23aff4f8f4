/*
 * Switches whether header and footer items show on the title slide between the old and new flags
 * the caller supplies, and fires model event 112 after each change so listeners can refresh. Both
 * values come from the caller; nothing is read from the model.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;

/**
 * 设置标题页是否显示页眉页脚项的Edit
 *
 */
public final class HeaderShowEdit extends EAbstractUndoableEdit {

	private Presentation model;
	private boolean oldValue;
	private boolean newValue;

	public HeaderShowEdit(Presentation model, boolean oldValue, boolean newValue) {
		this.model = model;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	private void undoOrRedo() {
		// Both directions fire the same event type, and it carries no apply mode.
		ModelEvent me = new ModelEvent(model, 112);
		model.fireModelChanged(me);
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		model.setShowOnTitleSlide(this.newValue);
		undoOrRedo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		model.setShowOnTitleSlide(this.oldValue);
		undoOrRedo();
		return true;
	}
}
