/*
 * One undo record class covers three changes to a custom show list, chosen by type: 0 for insert,
 * 1 for delete and 2 for a change of name and slide ids. After construction, one init method must
 * be called to set the type and the data its case needs. Until then, type defaults to 0. Redo
 * repeats the change and undo reverses it.
 */
package emo.pg.undo;

import emo.commonobj.CustomShowList;
import emo.commonobj.pg.CustomShow;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;

public final class CustomShowEdit extends EAbstractUndoableEdit {
	
	CustomShowList list;
	CustomShow customShow;
	
	String 	oldName;
	int[]	oldid;
	String 	newName;
	int[]	newid;
	int 	removedIndex;
	int		insertColumn;
	private int type;
	public CustomShowEdit(CustomShowList list){
		super();
		this.list = list;
	}
	
	Presentation model;
	
	@Override
	public void clear() {
		super.clear();
		model = null;
		customShow = null;
		list = null;
		oldid = null;
	}
	
	/**
	 * 初始化插入
	 * */
	public void initInsertEdit(CustomShow oldCustom){
		type = 0;
		customShow = oldCustom;
		// This must be called before the show is added. Undo removes the index equal to the old
		// size; for example, a list of 3 shows gives index 3, the end of the list.
		insertColumn = list.size();
	}
	/**
	 * 初始化删除
	 * */
	public void initDelEdit(CustomShow customShow, int removedIndex){
		type = 1;
		this.customShow = customShow;
		this.removedIndex = removedIndex;
	}
	public void initModifyEdit(CustomShow customShow, String oldName, int[] oldid, String newName, int[] newid){
		type = 2;
		this.customShow = customShow;
		this.oldName = oldName;
		this.oldid = oldid;
		this.newName = newName;
		this.newid = newid;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }
		switch (type) {
		case 0:
			list.add(customShow);
			break;
		case 1:
			// Removal is by position, so the list must not have shifted since the delete.
			list.remove(removedIndex);
			break;
		case 2:
			customShow.setName(newName);
			customShow.setSlideID(newid);
			break;
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }

		switch (type) {
		case 0:
			list.remove(insertColumn);
			break;
		case 1:
			// Reinserting at removedIndex puts the show back at its old position.
			list.add(customShow, removedIndex);
			break;
		case 2:
			customShow.setName(oldName);
			customShow.setSlideID(oldid);
			break;
		}
		return true;
	}
}
