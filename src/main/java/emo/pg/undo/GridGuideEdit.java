/*
 * Switches a presentation's grid alignment flag and grid spacing between the values read at
 * construction and the new ones given, then invalidates the slide view so it repaints. The old
 * values are read from the model when the edit is built, so the edit must be created before the
 * new settings are applied.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.view.SlideView;

/**
 * 网格设置修改形成的Edit
 *
 */
public final class GridGuideEdit extends EAbstractUndoableEdit {

	private Presentation model;

	private float oldGridSpace;
	private boolean oldGridAlign;
	private boolean newGridAlign;
	private float newGridSpace;

	public GridGuideEdit(Presentation model, boolean newGridAlign, float newGridSpace) {
		this.model = model;
		this.oldGridSpace = model.getGridSpace();
		this.oldGridAlign = model.isGridAlign();
		this.newGridAlign = newGridAlign;
		this.newGridSpace = newGridSpace;
	}

	@Override
	public void clear() {
		super.clear();
		model = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		model.setGridAlign(newGridAlign);
		model.setGridSpace(newGridSpace);
		((SlideView) model.getMediator().getView()).invalidate();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		model.setGridAlign(oldGridAlign);
		model.setGridSpace(oldGridSpace);
		((SlideView) model.getMediator().getView()).invalidate();
		return true;
	}
}
