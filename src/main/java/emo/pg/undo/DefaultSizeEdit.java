/*
 * Undo record for a shape's default-size flag. It stores the flag from before and after the change
 * and sets it through setDefaultSize: undo sets the old value and redo the new one, each only when
 * the base class allows the step.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;

public class DefaultSizeEdit extends EAbstractUndoableEdit {

	private boolean oldIsDefaultSize,newIsDefaultSize;
	private ShapeObject so;
	public DefaultSizeEdit(ShapeObject so, boolean oldIsDefaultSize,
			boolean newIsDefaultSize) {
		super();
		this.oldIsDefaultSize = oldIsDefaultSize;
		this.newIsDefaultSize = newIsDefaultSize;
		this.so = so;
	}

	@Override
	public void clear() {
		
		super.clear();
		so = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		so.setDefaultSize(newIsDefaultSize);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		so.setDefaultSize(oldIsDefaultSize);
		return true;
	}

}
