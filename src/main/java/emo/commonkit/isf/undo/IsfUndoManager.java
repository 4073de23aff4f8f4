/*
 * Keeps a linear undo history for ink edits, one manager per page in a lazily created static
 * table. indexOfNextAdd splits the list: edits before it can be undone, and edits from it onward
 * can be redone. Adding drops the redoable tail, appends, then trims around the cursor to the
 * limit. Outside an in-progress group, undo and redo use the inherited compound behaviour; inside
 * one, they walk the list edit by edit.
 */
package emo.commonkit.isf.undo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 管理手绘annotation的撤销、重做
 */
public class IsfUndoManager extends IsfCompoundEdit{
	
	/** startUndo 后为 1，startRedo 后为 -1，结束后为 0 */
	private int undoRedoState;
	public static final int UNDO_MAX = 500;
	private static final int LIMIT = 64;
	
	/** 记录每个页码的UndoManager */
	private static Hashtable<Integer, IsfUndoManager> hashtable = null;
	
	protected int limit = 0;
	protected int indexOfNextAdd = 0;

	public IsfUndoManager(int index) {
		this(LIMIT, index);
	}
	
	/**
	 * A limit of zero or less becomes 64, and a limit above 500 or a negative page index becomes
	 * 500.
	 */
	public IsfUndoManager(int limit, int index) {
		super();
		if(limit <= 0) {
			limit = LIMIT;
		} else if(limit > UNDO_MAX || index < 0) {
			limit = UNDO_MAX;
		}
		this.limit = limit;
		this.pageIndex = index;
		edits.ensureCapacity(limit);
	}
	
	public static Hashtable<Integer, IsfUndoManager> getHashtable() {
		return hashtable;
	}
	
	/**
	 * 获取页码为index的UndoManager
	 */
	public static IsfUndoManager getUndoManager(int index) {
		// Creates the table and a default-limit manager on first request, so later calls for that
		// page return the same instance.
		IsfUndoManager undoManager  = null;
		if(hashtable != null && hashtable.get(index) != null)  {
			undoManager = hashtable.get(index);
			return undoManager;
		}
		undoManager = new IsfUndoManager(index);
		if(hashtable == null) {
			hashtable = new Hashtable<Integer, IsfUndoManager>();
		}
		hashtable.put(index, undoManager);
		return undoManager;
	}
	
	/**
	 * Removes from `to` down to `from` so lower indices stay valid, killing each edit first, then
	 * moves the cursor. Past the range it drops by the number removed, and inside the range it
	 * moves to `from`.
	 */
	private void trimEdits(int from, int to) {
		if(from > to) {
			return;
		}
		for(int i = to; from <= i; i--) {
			if(i < edits.size() && i >= 0) {
				IsfUndoableEdit e = (IsfUndoableEdit)edits.get(i);
				e.die();
				edits.removeElementAt(i);
			} else {
				return;
			}
		}
		if(indexOfNextAdd > to) {
			indexOfNextAdd -= to - from + 1;
		} else if(indexOfNextAdd >= from) {
			indexOfNextAdd = from;
		}
	}
	
	public int getRedoPageIndex() {
		IsfUndoableEdit redoManager = editToBeRedone();
		return redoManager != null ? redoManager.getPageIndex () : -1;
	}
	
	public int getUndoPageIndex() {
		IsfUndoableEdit undoManager = editToBeUndone();
		return undoManager != null ? undoManager.getPageIndex() : -1;
	}
	
	/**
	 * Keeps `limit` edits centred on the cursor and shifted to fit the list. With limit 64, 65
	 * edits and cursor 65, the window 32..96 shrinks to 33..96, then shifts by 32 to 1..64, so
	 * only edit 0 is removed and the cursor becomes 64.
	 */
	private void trimForLimit() {
		if(limit <= 0) {
			return;
		}
		
		int size = edits.size();
		if(size > limit) {
			int keepFromIndex = indexOfNextAdd - 1 - limit/2;
			int keepToIndex = indexOfNextAdd - 1 + limit/2;
			
			if((keepToIndex - keepFromIndex + 1) > limit) {
				keepFromIndex++;
			}
			if(keepFromIndex < 0) {
				keepToIndex -= keepFromIndex;
				keepFromIndex = 0;
			}
			if(keepToIndex >= size) {
				keepFromIndex -= (keepToIndex - size + 1);
				keepToIndex -= (keepToIndex - size + 1);
			}
			trimEdits(keepToIndex + 1, size - 1);
			trimEdits(0, keepFromIndex - 1);
		}
	}
	
	@Override
	public void resetStandardBar() {
	}
	
	/**
	 * A new edit replaces the redo branch, so the tail is dropped first, and the inherited addEdit
	 * also widens rectF. This returns true during a group even if the add was refused.
	 */
	@Override
    public synchronized boolean addEdit(IsfUndoableEdit anEdit) {
		if(anEdit == null) {
			return false;
		}
		trimEdits(indexOfNextAdd, edits.size() - 1);
		boolean success = super.addEdit(anEdit);
		indexOfNextAdd = edits.size();
		trimForLimit();
		return success || inProgress;
	}

	@Override
	public synchronized boolean canRedo() {
		if (inProgress) {
			IsfUndoableEdit edit = editToBeRedone();
			return edit != null && edit.canRedo();
		} else {
			return super.canRedo();
		}
	}

	@Override
	public synchronized boolean canUndo() {
		if (inProgress) {
			IsfUndoableEdit edit = editToBeUndone();
			return edit != null && edit.canUndo();
		} else {
			return super.canUndo();
		}
	}
	
	 /**
	  * Caps the count at the list size and stops with false at the first failed step, leaving
	  * earlier steps done. A count below 1 does nothing.
	  */
	 public synchronized boolean compoundRedo(int numToForward) {
		 if (numToForward < 1) {
			 return false;
		 }
		 if (numToForward > edits.size()) {
			 numToForward = edits.size();
		 }
		 for (int n = 0; n < numToForward; n++) {
			 if (inProgress) {
				 IsfUndoableEdit edit = editToBeRedone();
				 if (edit == null) {
					 return false;
				 }
				 if (!redoTo(edit)) {
					 return false;
				 }
			 } else {
				 if (!super.redo()) {
					 return false;
				 }
			 }
		 }
		 return true;
	 }
		 
	 /**
	  * Mirrors compoundRedo, so asking for 10 steps with 3 edits tries at most 3.
	  */
	 public synchronized boolean compoundUndo(int numToBackup) {
		 if (numToBackup < 1) {
			 return false;
		 }
		 if (numToBackup > edits.size()) {
			 numToBackup = edits.size();
		 }
		 for (int n = 0; n < numToBackup; n++) {
			 if (inProgress) {
				 IsfUndoableEdit edit = editToBeUndone();
				 if (edit == null) {
					 return false;
				 }
				 if (!undoTo(edit)) {
					 return false;
				 }
			 } else {
				 if (!super.undo()) {
					 return false;
				 }
			 }
		 }
		 return true;
	 }
		 
	 /**
	  * Killing each edit before clearing makes its canUndo and canRedo false.
	  */
	 public synchronized void discardAllEdits() {
		 Enumeration cursor = edits.elements();
		 while (cursor.hasMoreElements()) {
			 ((IsfUndoableEdit) cursor.nextElement()).die();
		 }
		 edits.clear();
		 indexOfNextAdd = 0;
	 }

	 public IsfUndoableEdit editToBeRedone() {
		 int count = edits.size();
		 int index = indexOfNextAdd;
		 while (index < count && index >= 0) {
			 return (IsfUndoableEdit) edits.get(index);
		 }
		 return null;
	 }

	 public IsfUndoableEdit editToBeUndone() {
		 int i = indexOfNextAdd;
		 while (i > 0) {
			 return (IsfUndoableEdit) edits.get(i - 1);
		 }
		 return null;
	 }

	/**
	 * Closing the group discards the edits after the cursor, which can no longer be redone.
	 */
	@Override
	public synchronized void end() {
		super.end();
		trimEdits(indexOfNextAdd, edits.size() - 1);
	}

	public void endRedo() {
		undoRedoState = 0;
	}
	
	public void endUndo() {
		undoRedoState = 0;
	}
	
	 public synchronized int getIndexOfNextAdd() {
		 if (indexOfNextAdd < 0) {
			 indexOfNextAdd = 0;
		 }
		 return indexOfNextAdd;
	 }
	 
	 public synchronized int getLimit() {
		 return limit;
	 }
	 
	 @Override
	 public synchronized boolean redo() {
		 if (inProgress) {
			 IsfUndoableEdit edit = editToBeRedone();
			 if (edit == null) {
				 return false;
			 }
			 if (!redoTo(edit)) {
				 return false;
			 }
		 } else {
			 if (!super.redo()) {
				 return false;
			 }
		 }
		 return true;
	}

	 /**
	  * Advances the cursor, redoing each edit until the given one is done. It returns false at the
	  * list end or when an edit refuses.
	  */
	 protected boolean redoTo(IsfUndoableEdit edit) {
		 boolean done = false;
		 while (!done) {
			 if (indexOfNextAdd >= edits.size()) {
				 return false;
			 }
			 IsfUndoableEdit next = (IsfUndoableEdit) edits.get(indexOfNextAdd++);
			 if (!next.redo()) {
				 return false;
			 }
			 done = (next == edit);
		 }
		 return true;
	 }

	 /**
	  * A limit of zero or less is stored as given and turns off trimming in trimForLimit.
	  */
	 public synchronized void setLimit(int l) {
		 discardAllEdits();
		 limit = l;
	 }
	 
	 public void startRedo() {
		 undoRedoState = -1;
	 }

	 public void startUndo() {
		 undoRedoState = 1;
	 }
	 
	 @Override
	 public String toString() {
		 return super.toString().concat(" limit: ").concat(limit + "") + ""
				 .concat(" indexOfNextAdd: ").concat(indexOfNextAdd + "");
	 }
	 
	 
	 @Override
	 public synchronized boolean undo() {
		 if (inProgress) {
			 IsfUndoableEdit edit = editToBeUndone();
			 if (edit == null) { return false; }
			 if (!undoTo(edit)) {
				 return false;
			 }
		 } else if (!super.undo()) {
			 return false;
		 }
		 return true;
	 }

	 protected boolean undoTo(IsfUndoableEdit edit)  {
		 boolean done = false;
		 while (!done) {
			 if (indexOfNextAdd <= 0) {
				 return false;
			 }
			 IsfUndoableEdit next = (IsfUndoableEdit) edits.get(--indexOfNextAdd);
			 if (!next.undo()) {
				 return false;
			 }
			 done = (next == edit);
		 }
		 return true;
	 }

}
