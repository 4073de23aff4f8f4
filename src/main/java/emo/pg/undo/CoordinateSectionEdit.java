/*
 * Calls PModelUtil2.coordinateSections on a presentation in one direction only: on redo when built
 * with undo false, and on undo when built with undo true. The call runs before the base class
 * step, whatever that step returns, and the base class result is passed back.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil2;

public final class CoordinateSectionEdit extends EAbstractUndoableEdit {
    
    private Presentation pre;
    private boolean undo;
    
    public CoordinateSectionEdit(Presentation pre, boolean undo){
        this.pre = pre;
        this.undo = undo;
    }
    
    @Override
    public void clear() {
        pre = null;
        super.clear();
    }

    @Override
    public boolean redo() {
    	if (!undo) {
    		PModelUtil2.coordinateSections(pre);
    	}
    	
        return super.redo();
    }

    @Override
    public boolean undo() {
    	if (undo) {
    		PModelUtil2.coordinateSections(pre);
    	}
        return super.undo();
    }

}
