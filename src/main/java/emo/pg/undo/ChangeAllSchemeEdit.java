/*
 * Undo record for changing the color scheme applied across a main master. The old scheme column is
 * given at construction, and the first undo reads the new one from the master. clearOld tracks
 * which column is out of use: the old one after redo, the new one after undo. Clear empties the
 * auxiliary-sheet cell for that column.
 */
package emo.pg.undo;

import emo.doors.AttrUtil;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;

/**
 * 更改整个幻灯片母版的应用配色的需要撤销的事件
 * */
public final class ChangeAllSchemeEdit extends EAbstractUndoableEdit {
	
	private Presentation model;
	
	private  MainMaster mm;
	
	private int oldCol;
	
	private int newCol = -100;
	
	private boolean clearOld = true;
	public ChangeAllSchemeEdit(MainMaster mm, int oldCol){
		this.mm = mm;
		this.oldCol = oldCol;
		model = mm.getParent();
	}
	
    @Override
    public void clear() {
        super.clear();
        int clearCol = clearOld ? this.oldCol : newCol;
        // Negative columns, including the initial -100, are skipped. The index must also pass
        // AttrUtil.isValidIndex before the object at (75, clearCol) is set to null.
        if (clearCol >= 0) {
            if (AttrUtil.isValidIndex(clearCol)) {
            	model.getAuxSheet().modifyCellObject(75, clearCol, null);
            }
        }
        mm = null;
        model = null;
    }

    
	@Override
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }
		clearOld = true;
		mm.setAllColorScheme(newCol);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }
		clearOld = false;
		// The column in effect before undo is captured so that redo can restore it.
		newCol = mm.getAllColorSchemeCol();
		mm.setAllColorScheme(oldCol);
		return true;
	}
}
