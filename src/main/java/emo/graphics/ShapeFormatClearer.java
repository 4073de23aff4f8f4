package emo.graphics;

import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.doors.undo.ECompoundEdit;

/**
 * Clears the own format of a shape (fill, line and effects set on it) as one undoable step.
 */
public final class ShapeFormatClearer {

    private ShapeFormatClearer() {
    }

    public static void clearFormat(EditorController mediator, ShapeObject shape) {
        if (mediator == null || shape == null) {
            return;
        }
        ECompoundEdit edit = mediator.clearFormat(shape);
        mediator.fireUndoableEditUpdate(edit, "");
        mediator.synchronizeState(shape);
        if (mediator.getView() != null) {
            mediator.getView().repaint(new ShapeObject[]{shape}, true);
        }
    }
}
