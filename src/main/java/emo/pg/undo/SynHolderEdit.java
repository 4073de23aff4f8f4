/*
 * Undoable edit that, once the base undo or redo succeeds, passes the stored shapes and change
 * type to the mediator's updateHolder. It does this in one direction only: on undo when undoWork
 * is true, on redo when it is false. It also skips the call unless PgModelUtil accepts the shapes
 * as valid.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.PgModelUtil;
import emo.pg.view.PresentationMediator;

/**
 * 更新子对象占位符的的编辑
 *
 */
public final class SynHolderEdit extends EAbstractUndoableEdit {

	private PresentationMediator pMediator;

	private ShapeObject[] objs;

	/**
	 * ModelEvent中的changeType
	 */
	private int changeType;

	private boolean undoWork;

	public SynHolderEdit(PresentationMediator mediator, ShapeObject[] objs,
			int changeType, boolean work) {
		this.pMediator = mediator;
		this.objs = objs;
		this.changeType = changeType;
		this.undoWork = work;
	}

	/**
	 * 重做
	 */
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (!undoWork && PgModelUtil.isValidObjects(objs)) {
			pMediator.updateHolder(objs, changeType);
		}
		return true;
	}

	/**
	 * 撤销
	 */
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (undoWork && PgModelUtil.isValidObjects(objs)) {
			pMediator.updateHolder(objs, changeType);
		}
		return true;
	}

}
