/*
 * Makes a shape's size and position change undoable by swapping bounds. The constructor records
 * the shape's bounds. undoOrRedo applies the recorded values and stores the shape's current ones
 * in their place, so the same method serves both undo and redo.
 */
package emo.pg.undo;

import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.control.TextObject;

/**
 * 改变 自选图形对象 大小
 */
public class ObjSizeChangeEdit extends EAbstractUndoableEdit{

    ShapeObject object;
    EditorController mediator;
    float x, y;
    float width, height;

    public ObjSizeChangeEdit(EditorController mediator, ShapeObject object) {

	this.mediator = mediator;
	this.object = object;
	x = object.getX();
	y = object.getY();
	width = object.getWidth();
	height = object.getHeight();
    }

    private void undoOrRedo() {

	// A shape with no parent, or one inside a canvas object, returns before the swap, so the
	// stored bounds stay as they were.
	if (object.getParent() == null) {
	    return;
	}

	if (mediator != null && mediator.getView() != null
		&& mediator.getView().isEditing()) {
	    mediator.getView().stopEdit();
	}

	Object obj = object.getParentObject();
	if (obj instanceof ShapeObject
		&& ((ShapeObject) obj).isCanvasObject()) {
	    // 对象在画布内,不需要撤销
	    return;
	}

	float newX = object.getX();
	float newY = object.getY();
	float newWidth = object.getWidth();
	float newHeight = object.getHeight();

	// A free table gets only its position back and is laid out again. Its width and height are
	// still swapped in storage.
	if (object.isPGFreeTable()) {
	    object.setXY(x, y);
	    ((TextObject) object.getDataByPointer()).dolayout();
	} else {
	    object.setBounds(x, y, width, height);
	}
	object.setWantRecalTextSize();

	x = newX;
	y = newY;
	width = newWidth;
	height = newHeight;
    }

    @Override
    public void clear() {

	super.clear();
	object = null;
	mediator = null;
    }

    @Override
    public boolean redo() {

	boolean b = super.redo();
	if (!b) {
	    return false;
	}

	undoOrRedo();
	return true;
    }

    @Override
    public boolean undo() {

	boolean b = super.undo();
	if (!b) {
	    return false;
	}
	undoOrRedo();
	return true;
    }
}
