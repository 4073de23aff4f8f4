/*
 * Sets or restores a slide's ignore flag. The old flag is read from the slide at construction, so
 * the edit must be created before the change is applied. Both directions go through one helper
 * that writes the flag and fires model event 107 on the presentation, with the slide's index set
 * as the old index.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.slide.BasicSlide;

/**
 * 设置页面忽略状态的Edit
 *
 */
public final class IgnoreEdit extends EAbstractUndoableEdit {

	private BasicSlide slide;
	private boolean newValue;
	private boolean oldValue;

	public IgnoreEdit(BasicSlide slide, boolean newValue) {
		this.slide = slide;
		this.newValue = newValue;
		this.oldValue = slide.isIgnore();
	}

	private void undoOrRedo(boolean undo) {
		slide.setIgnore(undo ? oldValue : newValue);
		ModelEvent me = new ModelEvent(slide.getParent(),
				107);
		me.setOldIndex(slide.getParent().getSlideIndex(slide));
		slide.getParent().fireModelChanged(me);
	}

	@Override
	public void clear() {
		super.clear();
		slide = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		undoOrRedo(false);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		undoOrRedo(true);
		return true;
	}

}
