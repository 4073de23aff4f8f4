package emo.wp.funcs.wpshape;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo step of the mediator's paste count (each paste in a row shifts the pasted shapes further):
 * undo lowers the count, redo raises it again, through WPShapeMediator.changePasteNumEdit.
 */
public class PasteNumberEdit extends UndoEdit2 {

    private WPShapeMediator mediator;

    public PasteNumberEdit(WPShapeMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        mediator.changePasteNumEdit(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        mediator.changePasteNumEdit(false);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        mediator = null;
    }
}
