/*
 * Base for page-bound ink undo edits, holding the page index and drawing that subclasses act on.
 * hasBeenDone starts true, so a new edit can be undone first. Undo and redo flip it and refuse
 * when the edit is in the wrong state or dead.
 */
package emo.commonkit.isf.undo;

import emo.commonkit.isf.EncodeInput;
import emo.doors.undo.EAbstractUndoableEdit;

public abstract class IsfUndoableEdit extends EAbstractUndoableEdit{
	/** 修改的页码 */
	protected int pageIndex;
	protected EncodeInput drawing;
	protected boolean hasBeenDone = true;
	protected boolean alive = true;
	
	public int getPageIndex() {
		return pageIndex;
	}
	 
	public void setPageIndex(int index) {
		pageIndex = index;
	}
	
    /**
     * 是否允许撤销
     */
    @Override
    public boolean canUndo() {
    	return alive && hasBeenDone;
    }
	
    /**
     * 是否允许恢复
     */
    @Override
    public boolean canRedo() {
        return (alive && !hasBeenDone);
    }

    @Override
    public void clear() {
    }
    
    @Override
    public void die() {
        alive = false;
        clear(); 
    }
	
    /**
     * 是否为空操作
     */
    @Override
    public boolean isEmpty() {
		return false;
	}
    
	public boolean addEdit(IsfUndoableEdit anEdit) {
		return false;
	}
	
	public boolean replaceEdit(IsfUndoableEdit anEdit) {
		return false;
	}
	
    /**
     * 执行撤销
     */
    @Override
    public boolean undo() {
        // Subclasses call this before changing the page.
        if(!canUndo()) return false;
        hasBeenDone = false;
        return true;
    }

    /**
     * 执行重做
     */
    @Override
    public boolean redo() {
        if(!canRedo()) return false;
        hasBeenDone = true;
        return true;
    }	
}
