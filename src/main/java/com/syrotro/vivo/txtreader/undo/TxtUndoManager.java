/*
 * Keeps a linear history of text edits in the inherited edits vector. indexOfNextAdd splits it:
 * edits below the index can be undone, and edits at or above it can be redone. addActiveEdit may
 * merge continued typing into the previous insert edit, then hands the edit to a nested active
 * compound edit or to addEdit, which drops the redo tail and trims the history to the limit. While
 * the manager is in progress, undo and redo move indexOfNextAdd one edit at a time through undoTo
 * and redoTo; otherwise they defer to the inherited compound behaviour. getUndoManager creates one
 * shared instance on first use, and dispose releases it.
 */
package com.syrotro.vivo.txtreader.undo;

import androidx.annotation.NonNull;

import java.util.Enumeration;
import java.util.Vector;

public class TxtUndoManager extends TxtCompoundEdit {

  /**
   * A negative index is reset to 0 before it is returned, so callers never get a negative value.
   */
  public synchronized int getIndexOfNextAdd() {
    if (indexOfNextAdd < 0) {
      indexOfNextAdd = 0;
    }
    return indexOfNextAdd;
  }

  public boolean hasActiveEdit() {
    return activeEdit != null;
  }

  public void init(TxtCompoundEdit activeEdit) {
    this.activeEdit = activeEdit;
  }
  public void resetStandardBar() {
    Vector<TxtUndoableEdit> edits = this.edits;
  }

  /**
   * undoRedoState is 1 during an undo, -1 during a redo, and 0 once endUndo or endRedo runs.
   */
  public void startUndo() {
    undoRedoState = 1;
  }

  public void startRedo() {
    undoRedoState = -1;
  }

  public static void dispose() {
    instance = null;
  }

  private static TxtUndoManager instance;

  /**
   * The instance is created on first call with the default limit of 16; after dispose the next
   * call builds a new, empty manager.
   */
  public static TxtUndoManager getUndoManager() {
     if(instance == null) {
      instance = new TxtUndoManager();
    }
    return instance;
  }

  // Returns editB merged with editA, or null if the two cannot be united.
  private TxtUndoableEdit compoundDoubleEdits(TxtUndoableEdit editA,
                                             TxtUndoableEdit editB) {
    // Both edits must implement TxtUnitableUndoEdit and editB.uniteEdit(editA) must return true;
    // editB then stands for both edits.
    return editB instanceof TxtUnitableUndoEdit
        && editA instanceof TxtUnitableUndoEdit
        && ((TxtUnitableUndoEdit) editB)
        .uniteEdit((TxtUnitableUndoEdit) editA) ? editB : null;
  }

  public static final int UNDO_MAX = 64;
  private static final int LIMIT = 16;
  protected int limit;
  protected int indexOfNextAdd;
  private TxtCompoundEdit activeEdit;

  public TxtUndoManager() {
    this(LIMIT);
  }

  /**
   * The requested size is clamped into 1..UNDO_MAX: 0 or a negative number becomes 16, and 100
   * becomes 64.
   */
  public TxtUndoManager(int size) {
    if (size <= 0) {
      size = LIMIT;
    } else if (size > UNDO_MAX) {
      size = UNDO_MAX;
    }
    limit = size;
    edits.ensureCapacity(limit);
  }
  /**
   * insertFlag is 1 when the last edit added was an insert and 0 otherwise; editBreak clears it so
   * the next insert starts a new history entry.
   */
  protected int insertFlag;

  public void addActiveEdit(TxtUndoableEdit anEdit) {
    if(anEdit == null || anEdit.isEmpty()) {
      return;
    }
    // Edits are accepted only while the manager is in progress; at any other time they are dropped
    // without error.
    if(!inProgress) {
      return;
    }
    if(anEdit instanceof TxtInsertUndoEdit) {
      TxtInsertUndoEdit anEditCond = (TxtInsertUndoEdit) anEdit;
      boolean anEditHasSelection = anEditCond.hasSelection();
      // Merging needs three things: the previous added edit was an insert, the new one has no
      // selection, and the top undoable edit is an insert that this one continues; the merged edit
      // then replaces the last history entry.
      if(insertFlag == 1 && !anEditHasSelection) {
        TxtUndoableEdit ed = editToBeUndone();
        if(ed instanceof TxtInsertUndoEdit
            && anEditCond.isContinuousInput((TxtInsertUndoEdit) ed)) {
          TxtUndoableEdit u = compoundDoubleEdits(anEdit, ed);
          if(u != null) {
            edits.remove(edits.size() - 1);
            indexOfNextAdd = edits.size();
            anEdit = u;
          }
        }
      }
      insertFlag = 1;
    }
    else {
      insertFlag = 0;
    }
      // A nested compound edit that is still in progress collects the edit; otherwise the edit
      // goes into the history, and the active edit is cleared when addEdit reports success.
      if (activeEdit != null && activeEdit.isInProgress()) {
      activeEdit.addEdit(anEdit);
    }
    else {
      if (addEdit(anEdit)) {
        clearActiveEdit();
      }
    }
  }
  @Override
  public synchronized boolean addEdit(TxtUndoableEdit anEdit) {
    if(anEdit == null) {
      return false;
    }
    // Adding after an undo first drops every redoable edit from indexOfNextAdd to the end, so a
    // new edit cuts off the redo branch.
    trimEdits(indexOfNextAdd, edits.size() - 1);
    boolean retVal = super.addEdit(anEdit);
    // While in progress the result is forced to true, whatever the inherited addEdit returned.
    if(inProgress) {
      retVal = true;
    }
    indexOfNextAdd = edits.size();
    trimForLimit();
    return retVal;
  }
  public void editBreak() {
    insertFlag = 0;
  }
  public synchronized void discardAllEdits() {
    Enumeration<TxtUndoableEdit> cursor = edits.elements();
    while (cursor.hasMoreElements()) {
      TxtUndoableEdit e = cursor.nextElement();
      // Each edit is killed with die before the list is cleared.
      e.die();
    }
    edits.clear();
    indexOfNextAdd = 0;
  }

  @Override
  public synchronized void end() {
    super.end();
    // After the inherited end, any edits past indexOfNextAdd are dropped.
    trimEdits(indexOfNextAdd, edits.size() - 1);
  }

  public TxtCompoundEdit getActiveEdit() {
    return activeEdit;
  }

  public synchronized int getLimit() {
    return limit;
  }

  /**
   * Removes up to the last two entries without calling die on them, then pulls indexOfNextAdd back
   * inside the shorter list; the live vector is returned.
   */
  public Vector<TxtUndoableEdit> remove2Undo() {
    if(edits.size() > 0) {
      edits.remove(edits.size() - 1);
    }
    if(edits.size() > 0) {
      edits.remove(edits.size() - 1);
    }
    if(indexOfNextAdd > edits.size()) {
      indexOfNextAdd = edits.size();
    }
    return edits;
  }

  /**
   * Changing the limit discards the whole history first.
   */
  public synchronized void setLimit(int l) {
    discardAllEdits();
    limit = l;
  }

  /**
   * Removes from the top index down to from, so lower indices stay valid while deleting, and calls
   * die on each removed edit. An out-of-range index returns at once, before indexOfNextAdd is
   * adjusted. Example: index 8 and a trim of 2..4 leave index 5; index 3 in the same trim becomes
   * 2.
   */
  private void trimEdits(int from, int to) {
    if (from <= to) {
      for (int i = to; from <= i; i--) {
        if(i >= edits.size() || i < 0) {
          return;
        }
        TxtUndoableEdit e = edits.get(i);
        e.die();
        edits.removeElementAt(i);
      }
      if (indexOfNextAdd > to) {
        indexOfNextAdd -= to - from + 1;
      }
      else if (indexOfNextAdd >= from) {
        indexOfNextAdd = from;
      }
    }
  }

  // Keeps a window of at most limit edits centered around indexOfNextAdd.
  private void trimForLimit() {
    if (limit > 0) {
      int size = edits.size();
      if (size > limit) {
        // Example: limit 16, size 17, index 17 gives start 8 and end 24; start moves to 9, then
        // the window shifts to 1..16, so edit 0 is removed and index becomes 16.
        int halfLimit = limit / 2;
        int start = indexOfNextAdd - 1 - halfLimit;
        int end = indexOfNextAdd - 1 + halfLimit;
        // An even limit makes start..end one wider than the limit, so the start moves up by one.
        if (end - start + 1 > limit) start++;
        // A window that runs past either end of the list is shifted back inside it, keeping its
        // width.
        if (start < 0) {
          end -= start;
          start = 0;
        }
        if (end >= size) {
          start -= end - size + 1;
          end = size - 1;
        }
        trimEdits(end + 1, size - 1);
        trimEdits(0, start - 1);
      }
    }
  }
  private int undoRedoState;
  @Override
  public synchronized boolean canRedo() {
    // While in progress, the answer comes from the edit at indexOfNextAdd itself.
    if(inProgress) {
      TxtUndoableEdit edit = editToBeRedone();
      return edit != null && edit.canRedo();
    }
    else {
      return super.canRedo();
    }
  }

  @Override
  public synchronized boolean canUndo() {
    if(inProgress) {
      TxtUndoableEdit edit = editToBeUndone();
      return edit != null && edit.canUndo();
    }
    else {
      return super.canUndo();
    }
  }

  public void clearActiveEdit() {
    activeEdit = null;
  }

  /**
   * Breaks insert merging, clamps step to the history size and redoes one edit per step. It
   * returns false at the first failure, leaving the earlier steps applied.
   */
  public synchronized boolean compoundRedo(int step) {
    editBreak();
    if (step < 1) {
      return false;
    } else if (step > edits.size()) {
      step = edits.size();
    }
    for(int i = 0; i < step; i++) {
      if(inProgress) {
        TxtUndoableEdit edit = editToBeRedone();
        if(edit == null) {
          return false;
        }
        if(!redoTo(edit)) {
          return false;
        }
      }
      else {
        if(!super.redo()) {
          return false;
        }
      }
    }
    return true;
  }

  public synchronized boolean compoundUndo(int step) {
    // Mirrors compoundRedo for undo: step is clamped, there is one undo per step, and the loop
    // stops at the first failure.
    editBreak();
    if (step < 1) {
      return false;
    } else if (step > edits.size()) {
      step = edits.size();
    }
    for(int i = 0; i < step; i++) {
      if(inProgress) {
        TxtUndoableEdit edit = editToBeUndone();
        if(edit == null) {
          return false;
        }
        if(!undoTo(edit)) {
          return false;
        }
      }
      else {
        if(!super.undo()) {
          return false;
        }
      }
    }
    return true;
  }

  public void endRedo() {
    undoRedoState = 0;
  }

  public void endUndo() {
    undoRedoState = 0;
  }

  /**
   * Returns the edit at indexOfNextAdd, or null when the index is outside the list.
   */
  public TxtUndoableEdit editToBeRedone() {
    int count = edits.size();
    if(indexOfNextAdd < count && indexOfNextAdd >= 0) {
      return  edits.get(indexOfNextAdd);
    }
    else {
      return null;
    }
  }

  /**
   * Returns the edit just below indexOfNextAdd, or null when nothing lies below it.
   */
  public TxtUndoableEdit editToBeUndone() {
    if(indexOfNextAdd > 0) {
      return edits.get(indexOfNextAdd - 1);
    }
    else {
      return null;
    }
  }

  @Override
  public synchronized boolean redo() {
    // The editBreak call means typing after a redo never merges into an older insert.
    editBreak();
    if(inProgress) {
      TxtUndoableEdit edit = editToBeRedone();
      if(edit == null) {
        return false;
      }
      if(!redoTo(edit)) {
        return false;
      }
    }
    else {
      if(!super.redo()) {
        return false;
      }
    }
    return true;
  }
  /**
   * Redoes edits from indexOfNextAdd upward until the target edit is redone. The index moves past
   * each edit before its redo runs, so after a failed redo it sits just after the failed edit.
   * Running off the end returns false.
   */
  protected boolean redoTo(TxtUndoableEdit edit) {
    boolean done = false;
    while(!done) {
      if(indexOfNextAdd >= edits.size()) {
        return false;
      }
      TxtUndoableEdit next = edits.get(indexOfNextAdd++);
      if(!next.redo()) {
        return false;
      }
      done = next == edit;
    }
    return true;
  }

  @Override
  public synchronized boolean undo() {
    // The editBreak call means typing after an undo starts a new insert entry.
    editBreak();
    if(inProgress) {
      TxtUndoableEdit edit = editToBeUndone();
      if(edit == null) {
        return false;
      }
      if(!undoTo(edit)) {
        return false;
      }
    }
    else {
      if(!super.undo()) {
        return false;
      }
    }
    return true;
  }
  /**
   * Decrements indexOfNextAdd and then undoes that edit, repeating until the target edit is
   * undone. After a failure the index points at the failed edit; reaching 0 returns false.
   */
  protected boolean undoTo(TxtUndoableEdit edit) {
    boolean done = false;
    while(!done) {
      if(indexOfNextAdd <= 0) {
        return false;
      }
      TxtUndoableEdit next = edits.get(--indexOfNextAdd);
      if(!next.undo()) {
        return false;
      }
      done = next == edit;
    }
    return true;
  }

  @Override
  @NonNull
  public String toString() {
    // Appends the limit and indexOfNextAdd to the inherited description.
    return super.toString().concat(" limit: ").concat(new
        StringBuffer().append(limit).toString()).concat(" indexOfNextAdd: ")
        .concat(new StringBuffer().append(indexOfNextAdd).toString());
  }

}
