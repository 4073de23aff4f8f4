/*
 * Re-runs PModelUtil.initRange on one shape in only one direction: a true constructor flag makes
 * undo do it, a false flag makes redo do it, and the other direction only updates the base edit
 * state.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;

public  final class InitRangeEdit extends EAbstractUndoableEdit {
	private ShapeObject obj;
	private boolean undo;
	public InitRangeEdit(ShapeObject obj,boolean undo){
		this.obj=obj;
		this.undo=undo;
	}
	
	@Override
	public void clear() {
		obj=null;
	}

	@Override
	public boolean redo() {
		super.redo();
		if(!this.undo){
			// The parent is cast to Slide to reach its master, so the shape must still belong to a
			// Slide when this runs.
			PModelUtil.initRange(obj.getCellObjectSheet(), obj, ((Slide)obj.getParent()).getMaster());
		}
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		if(this.undo){
			PModelUtil.initRange(obj.getCellObjectSheet(), obj, ((Slide)obj.getParent()).getMaster());
		}
		return true;
	}

}
