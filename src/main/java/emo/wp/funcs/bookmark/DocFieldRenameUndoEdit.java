/*
 * Undo record for renaming a bookmark. Undo writes back the old name and redo the new one on the
 * kept bookmark object, with no view refresh.
 */
package emo.wp.funcs.bookmark;

import emo.doors.undo.EAbstractUndoableEdit;

public class DocFieldRenameUndoEdit extends EAbstractUndoableEdit{
	private Bookmark bookmark;
    private String oldName;
    private String newName;
    
    public DocFieldRenameUndoEdit(Bookmark bookmark,String oldName,String newName) {
    	this.bookmark = bookmark;
    	this.oldName = oldName;
    	this.newName = newName;
    }
    
    @Override
    public void die() {
    	bookmark = null;
    }
    
	@Override
	public boolean redo() {
		bookmark.setName(newName);
		return true;
	}
	@Override
	public boolean undo() {
		bookmark.setName(oldName);
		return true;
	}
}
