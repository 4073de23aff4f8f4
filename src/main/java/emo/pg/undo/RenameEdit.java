/*
 * Undoable rename of a main master. Both directions set a stored name and fire model event 100 on
 * the master's parent. The column of the new name is captured during undo, before the old name is
 * put back.
 */
package emo.pg.undo;

import emo.doors.AttrUtil;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.slide.MainMaster;

public final class RenameEdit extends EAbstractUndoableEdit {

	private MainMaster mm;
	
	private String oldName;
	private String newName;

	private int oldNameCol;
	private int newNameCol;
	
	private boolean clearOld = true;
	
	public RenameEdit(MainMaster mm, String oldName, String newName, int oldNameCol) {
		this.mm = mm;
		this.oldName = oldName;
		this.newName = newName;
		this.oldNameCol = oldNameCol;
	}
	
	public void clear() {
		super.clear();
		// After a redo the old name is unused, so its column is freed; after an undo the new
		// name's column is freed instead. The cell is cleared only if the column index is valid.
		int col = clearOld ? oldNameCol : newNameCol;
		if(AttrUtil.isValidIndex(col)){
			mm.getSheet().modifyCellObject(24, col, null);
		}
		mm = null;
	}
	
	public boolean redo(){
		if (!super.redo())
			return false;
		
		clearOld = true;
		mm.setMasterName(newName);
		ModelEvent event = new ModelEvent(mm.getParent(), 100);
		mm.getParent().fireModelChanged(event);
		return true;
	}
	
	public boolean undo(){
		if (!super.undo())
			return false;
		
		clearOld = false;
		// This must run before setMasterName(oldName) so that it records the column that held the
		// new name.
		newNameCol = mm.getMasterNameCol();
		mm.setMasterName(oldName);
		ModelEvent event = new ModelEvent(mm.getParent(), 100);
		mm.getParent().fireModelChanged(event);
		return true;
	}
}
