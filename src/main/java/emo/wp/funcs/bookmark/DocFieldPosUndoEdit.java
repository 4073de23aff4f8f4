/*
 * Undo record for moving a bookmark's range. It keeps the old and new start and end positions and
 * writes one pair or the other onto the same bookmark object.
 */
package emo.wp.funcs.bookmark;

import emo.doors.undo.EAbstractUndoableEdit;

public class DocFieldPosUndoEdit extends EAbstractUndoableEdit{
	private Bookmark bookmark;
    private int oldSatrtPos;
    private int newSatrtPos;
    private int oldEndPos;
    private int newEndPos;
    
    public DocFieldPosUndoEdit(Bookmark bookmark,int oldSatrtPos,int newSatrtPos,int oldEndPos,int newEndPos) {
    	this.bookmark = bookmark;
    	this.oldSatrtPos = oldSatrtPos;
    	this.newSatrtPos = newSatrtPos;
    	this.oldEndPos = oldEndPos;
    	this.newEndPos = newEndPos;
    }
    
    @Override
    public void die() {
    	// Once the reference is cleared, calling undo or redo would fail on the null bookmark.
    	bookmark = null;
    }
    
	@Override
	public boolean redo() {
		bookmark.setStart(newSatrtPos);
        bookmark.setEnd(newEndPos);
		return true;
	}
	@Override
	public boolean undo() {
		bookmark.setStart(oldSatrtPos);
        bookmark.setEnd(oldEndPos);
		return true;
	}
}
