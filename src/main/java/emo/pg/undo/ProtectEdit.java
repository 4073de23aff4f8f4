/*
 * Undo entry for the protection flag of a set of masters. redo gives every master the single new
 * value, and undo gives each master its own old value from the parallel array. oldValue[i] belongs
 * to ms[i], so oldValue must be at least as long as ms.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;

/*
 * 母版保护状态的撤销/重做
 */
public final class ProtectEdit extends EAbstractUndoableEdit {

    private MainMaster ms[];
    private boolean oldValue[];
    private boolean newValue;
    private Presentation model;

    public ProtectEdit(Presentation model, MainMaster ms[], boolean oldValue[], boolean newValue) {
    	this.model = model;
    	this.ms = ms;
    	this.oldValue = oldValue;
    	this.newValue = newValue;
    }

    public void clear() {
        super.clear();
        ms = null;
        oldValue = null;
        model = null;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for( int i=0; i<ms.length; i++ ) {
        	ms[i].setProtected(newValue);
        }
        undoredo();
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for( int i=0; i<ms.length; i++ ) {
        	ms[i].setProtected(oldValue[i]);
        }
        undoredo();
        return true;
    }
    
    private void undoredo() {
    }
}
