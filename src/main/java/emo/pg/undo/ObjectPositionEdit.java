/*
 * Makes a shape's move undoable. undoOrRedo swaps the stored rectangle with the shape's current
 * bounds, so repeated undo and redo alternate between the two. Redo and undo then set the
 * position-modified flag to newModify or oldModify.
 */
package emo.pg.undo;

import app.editor.EditorController;
import app.editor.ShapeObject;

import com.android.java.awt.geom.Rectangle2D;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.main.MainApp;

public final class ObjectPositionEdit extends EAbstractUndoableEdit{
    private ShapeObject object;
    private Rectangle2D oldRect;
    private boolean oldModify;
    private boolean newModify;

    public ObjectPositionEdit(ShapeObject object, Rectangle2D oldRect,
	    boolean oldModify, boolean newModify) {
	super();
	this.object = object;
	this.oldRect = oldRect;
	this.oldModify = oldModify;
	this.newModify = newModify;
    }

    private void undoOrRedo() {
	// An active edit is stopped through the active mediator before the bounds change.
	if (object.isEditing()) {
	    MainApp ma = MainApp.getInstance();
	    EditorController mediator = ma.getActiveMediator();
	    if (mediator != null && mediator.getView() != null) {
		mediator.getView().stopEdit();
	    }
	}

	// The current bounds are cloned before setBounds, so the rectangle kept for the next swap is a
	// separate copy.
	Rectangle2D rect = (Rectangle2D) object.getRectBounds(false).clone();
	object.setBounds((float) oldRect.getX(), (float) oldRect.getY(),
		(float) oldRect.getWidth(), (float) oldRect.getHeight());
	oldRect = rect;
    }

    @Override
    public void clear() {
	super.clear();

	oldRect = null;
	object = null;
    }

    @Override
    public boolean redo() {
	boolean b = super.redo();
	if (!b) {
	    return false;
	}
	undoOrRedo();

	object.setPositionModify(newModify);
	return true;
    }

    @Override
    public boolean undo() {
	boolean b = super.undo();
	if (!b) {
	    return false;
	}

	undoOrRedo();

	object.setPositionModify(oldModify);
	return true;
    }
}
