/*
 * Event carrying one undo edit from its source; TextUndoManager.addUndoableEdit reads it through
 * getEdit and ignores a null edit.
 */
package emo.simpletext.model;

import emo.simpletext.model.undo.UndoEdit2;

import java.util.EventObject;

public class UndoEvent extends EventObject {
	private static final long serialVersionUID = 3906651911955493172L;
	private UndoEdit2 myEdit;

	public UndoEvent(Object source, UndoEdit2 myEdit) {
		super(source);
		this.myEdit = myEdit;
	}

	public UndoEdit2 getEdit() {
		return this.myEdit;
	}

}
