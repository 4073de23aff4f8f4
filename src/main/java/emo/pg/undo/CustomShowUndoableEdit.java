/*
 * Undo record for removing one slide from a custom show. Redo removes the entry at the stored
 * index, and undo puts the slide's ID back at that index.
 */
package emo.pg.undo;

import emo.commonobj.pg.CustomShow;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.Slide2;

/**
 * 从自定义放映中移除幻灯片的事件
 * */
public class CustomShowUndoableEdit extends EAbstractUndoableEdit {

	private CustomShow list;
	private Slide2 slide;
	private int index;
	public CustomShowUndoableEdit(CustomShow list, int index, Slide2 slide){
		super();
		this.list = list;
		this.index = index;
		this.slide = slide;
	}
	
	@Override
	public void clear() {
		list = null;
		slide = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }
		list.remove(index);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }
        // If the show has fewer entries than index, the ID is appended instead. For example, index
        // 5 on a show of length 3 adds the ID as the fourth entry.
        if (index <= list.getLength()) {
			list.add(index, slide.getID());
		} else {
			list.add(slide.getID());
		}
		return true;
	}

}
