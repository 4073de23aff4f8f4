/*
 * Keeps a node's fill attribute library value from before and after a picture fill, so undo and
 * redo can put back either one. Undo and redo each act only when the base class call returns true.
 * They then set the matching value on the node and fire a change event through the editor
 * controller.
 */
package emo.graphics.smartart.undo;

import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 填充图片的 undo/redo 类
 */
public class FillPictureUndoEdit extends EAbstractUndoableEdit{
    private EditorController mediator;
    private ShapeObject node;
    private int oldLib;
    private int newLib;

    public FillPictureUndoEdit(EditorController mediator, ShapeObject node, int oldLib, int newLib) {
        this.mediator = mediator;
        this.node = node;
        this.oldLib = oldLib;
        this.newLib = newLib;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            node.setFillAttLib(newLib);
            // The event fires only after the value is set, so listeners see the updated fill. Undo
            // follows the same order with the old value.
            mediator.fireChangeEvent(node);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            node.setFillAttLib(oldLib);
            mediator.fireChangeEvent(node);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        this.mediator = null;
        this.node = null;
    }
}
