/*
 * Undo record for a change in the order of shapes on a slide. It keeps the slide's object list
 * from before and after the change. Undo and redo install the matching list with setObjectList.
 * Then, if the slide has a parent, they fire an object change event with code 203 for the changed
 * shapes.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.slide.BasicSlide;

public final class ChangeOrderEdit  extends EAbstractUndoableEdit {
	
	private BasicSlide bs;
	private int[] oldList, newList;
	private ShapeObject[] objs;
	public ChangeOrderEdit(BasicSlide bs, ShapeObject[] changed, int[] oldList,  int[] newList){
		super();
		this.bs = bs;
		this.objs = changed;
		this.oldList = oldList;
		this.newList = newList;
	}
	
	public void clear() {
		super.clear();
		oldList = null;
		bs = null;
	}
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }

		bs.setObjectList(newList);
		// For a slide with no parent, only the list is swapped and no event is fired.
		if (bs.getParent() != null) {
			ObjectChangeEvent ce = new ObjectChangeEvent(bs, 203, objs);
			 bs.getParent().fireObjectChangeEvent(ce);
		}
        return true;
	}
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }

		bs.setObjectList(oldList);
		if (bs.getParent() != null) {
			ObjectChangeEvent ce = new ObjectChangeEvent(bs, 203, objs);
			bs.getParent().fireObjectChangeEvent(ce);
		}
        return true;
	}

}
