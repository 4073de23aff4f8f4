/*
 * A compound edit that reports itself as never empty and always significant, trims its sub-edit
 * list when ended, and treats undo or redo with no sub-edit list as success.
 */
package emo.wp.model.undo;

import emo.doors.undo.ECompoundEdit;

/**
 * WP的memento类
 *
 * @see		emo.wp.model.WPDocument
 */
public class WPCompoundEdit extends ECompoundEdit {

	private static final long serialVersionUID = 1989596699672474541L;

	@Override
	public void end() {
		if(edits != null && edits.size() != 0)
			edits.trimToSize();
		inProgress = false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isSignificant() {
		return true;
	}

	@Override
	public boolean redo() {
		// A null list succeeds without calling the base class.
		if(edits == null) // 没有子编辑
			return true;
		if(!super.redo())
			return false;
		return true;
	}

	@Override
	public boolean undo() {
		if(edits == null) // 没有子编辑
			return true;
		if(!super.undo())
			return false;
		return true;
	}
}
