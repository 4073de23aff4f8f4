/*
 * Undoable reordering of main masters that swaps whole ordering arrays rather than moving single
 * entries. Redo installs newList and makes destIndex current. Undo installs oldList, makes
 * oldIndex current and reselects the source indices. Both fire the same model event.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;

/**
 * 移动Master操作 
 * */
public final class MoveMasterEdit extends EAbstractUndoableEdit {

	private int[] srcIndex;
	/**
	 * 移动前的列表
	 * */
	int[] oldList;
	/**
	 * 移动后的列表
	 * */
	int[] newList;

	private int destIndex;

	private int oldIndex;

	private Presentation pre;

	public MoveMasterEdit(Presentation pre, int[] srcIndex, int destIndex,
			int[] oldList, int[] newList, int oldIndex) {
		this.pre = pre;
		this.oldIndex = oldIndex;
		this.destIndex = destIndex;
		this.srcIndex = srcIndex;
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public void clear() {
		super.clear();

		pre = null;
		srcIndex = null;
		oldList = null;
		newList = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;

		pre.setMainMasterList(newList);

		pre.setCurMainMasterIndex(destIndex);

		ModelEvent ev = new ModelEvent(pre, 111);
		pre.fireModelChanged(ev);

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;

		pre.setMainMasterList(oldList);

		pre.setCurMainMasterIndex(oldIndex);

		// Only undo restores the selection; redo leaves it untouched.
		pre.setSelMasterIndex(srcIndex);

		ModelEvent ev = new ModelEvent(pre, 111);
		pre.fireModelChanged(ev);

		return true;
	}

}
