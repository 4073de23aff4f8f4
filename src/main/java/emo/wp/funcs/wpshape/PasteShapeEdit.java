package emo.wp.funcs.wpshape;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.doors.DoorsSheet;
import emo.graphics.ShapeChangeEvent;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.control.TextObject;

/**
 * The undo step of shapes pasted into a text document (WPShapeMediator.paste): undo takes the
 * pasted shapes out of the stacking order and marks their text boxes removed; redo puts each back
 * at its layer index and binds its position id to its anchor offset again. The anchor text itself
 * is undone by the text paste's own edit. A shape that is out when the edit dies is disposed.
 */
public class PasteShapeEdit extends UndoEdit2 {

    private ShapeObject[] objects;
    private int[] layers;
    private long[] positions;
    private Document2 doc;
    private WPShapeMediator mediator;
    /** True while the shapes are taken out (after undo): then clear() disposes them. */
    private boolean needClear;

    public PasteShapeEdit(ShapeObject[] objects, int[] layers, long[] positions, Document2 doc,
            WPShapeMediator mediator) {
        this.objects = objects;
        this.layers = layers;
        this.positions = positions;
        this.doc = doc;
        this.mediator = mediator;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || objects == null) {
            return false;
        }
        for (int i = objects.length - 1; i >= 0; i--) {
            mediator.removeLayer(objects[i].getColumnNumber());
            ShapeEditor editor = objects[i].getDataByPointer();
            if (editor instanceof TextObject) {
                ((TextObject) editor).setRemoveFlag(true);
                ((TextObject) editor).disposeView();
            }
        }
        needClear = true;
        fireChange();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || objects == null) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            mediator.insertLayer(layers[i], objects[i].getColumnNumber());
            ShapeEditor editor = objects[i].getDataByPointer();
            if (editor instanceof TextObject) {
                ((TextObject) editor).setRemoveFlag(false);
            }
            doc.setPosition(objects[i].getPositionID(), positions[i]);
        }
        needClear = false;
        fireChange();
        return true;
    }

    private void fireChange() {
        mediator.fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator.getView(), objects, true), false);
        mediator.synchronizeState(mediator.getSelectedObjects());
    }

    @Override
    public void clear() {
        if (objects != null && needClear && doc != null) {
            DoorsSheet sheet = doc.getAuxSheet();
            for (int i = 0; sheet != null && i < objects.length; i++) {
                if (objects[i] != null) {
                    objects[i].clear(sheet, 49, sheet.getID());
                    objects[i].dispose();
                    sheet.modifyCellObject(49, objects[i].getColumnNumber(), null);
                }
            }
        }
        objects = null;
        layers = null;
        positions = null;
        doc = null;
        mediator = null;
    }
}
