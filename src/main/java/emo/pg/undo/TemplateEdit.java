/*
 * Compound edit used when applying a theme. After its child edits are undone or redone, it fires a
 * model-changed event on the presentation so listeners refresh.
 */
package emo.pg.undo;

import emo.doors.undo.ECompoundEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;

/**
 * 应用主题
 * 
 */
public final class TemplateEdit extends ECompoundEdit {

	private Presentation model;

	public TemplateEdit(Presentation pre) {
		this.model = pre;
	}

	public void clear() {
		super.clear();
		model = null;
	}

	/**
	 * 撤销或重做本事件发生
	 */
	private void undoRedo() {
		// The same event (type 101, ApplyMode.All) is fired in both directions. It dereferences
		// model, so it needs to run before clear() drops the presentation.
		ModelEvent me = new ModelEvent(model, 101);
		me.setApplyMode(ApplyMode.All);
		model.fireModelChanged(me);
	}

	/**
	 * 进行重做操作,恢复撤销时的状态。
	 * 
	 * @return true = 操作成功，false = 操作失败。
	 */
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		undoRedo();
		return true;
	}

	/**
	 * 进行撤销操作
	 * 
	 * @return true = 操作成功，false = 操作失败。
	 */
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		undoRedo();
		return true;
	}
}
