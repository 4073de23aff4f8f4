/*
 * Groups ink undo edits into one compound edit that records a page index and the bounding
 * rectangle of every added drawing's ink data. After an inherited undo or redo succeeds, it
 * scrolls the IsfKit to that rectangle on that page.
 */
package emo.commonkit.isf.undo;

import android.graphics.RectF;

import emo.commonkit.isf.EncodeInput;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.main.MainApp;

public class IsfCompoundEdit extends ECompoundEdit {
	public RectF rectF = null;
	public int pageIndex;

	public IsfCompoundEdit(){}

	public IsfCompoundEdit(int index){
		this.pageIndex = index;
	}

	/**
	 * The rectangle grows only when the inherited addEdit accepts the edit. The first edit sets
	 * rectF and later ones union into it, so ink at (10,10)-(50,40) and (30,20)-(90,60) gives
	 * (10,10)-(90,60).
	 */
	public boolean addEdit(IsfUndoableEdit anEdit) {
		if(!super.addEdit(anEdit)) {
			return false;
		}
		if(rectF == null) {
			rectF = new RectF();
			rectF.set(anEdit.drawing.getInkData().getLeft(), anEdit.drawing.getInkData().getTop(), 
					anEdit.drawing.getInkData().getRight(), anEdit.drawing.getInkData().getBottom());
		} else {
			rectF.union(anEdit.drawing.getInkData().getLeft(), anEdit.drawing.getInkData().getTop(), 
					anEdit.drawing.getInkData().getRight(), anEdit.drawing.getInkData().getBottom());
		}
		return true;
	}
	
    @Override
    public void doActionForRemoveEdit() {
        // Releases the ink data of insert and eraser edits, which pairs with the retain() in their
        // constructors. Null entries and other edit types are skipped, and data is released only
        // when it reports itself releasable.
        int count = edits == null ? 0 : edits.size();
        for(int i = 0; i < count; i++) {
            UndoEdit2 edit = (UndoEdit2) edits.get(i);
            EncodeInput isfInput = null;
            if(edit == null) {
                isfInput = null;
            } else if(edit instanceof IsfInsertUndoEdit) {
            	  isfInput = ((IsfInsertUndoEdit)edit).drawing;
            } else if(edit instanceof IsfEraserUndoEdit) {
            	  isfInput = ((IsfEraserUndoEdit)edit).drawing;
            }
            if(isfInput != null && isfInput.getInkData() != null && isfInput.getInkData().isReleasable()) {
               isfInput.release();
            }
        }
    }
	@Override
	public boolean redo() {
		if(!super.redo()) {
			return false;
		}
		MainApp.getInstance().getIsfKit().scrollToRect(rectF, pageIndex);
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo()) {
			return false;
		}
		MainApp.getInstance().getIsfKit().scrollToRect(rectF, pageIndex);
		return true;
	}
	
}
