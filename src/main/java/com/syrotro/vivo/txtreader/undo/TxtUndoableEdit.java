/*
 * Base state for one undoable edit: hasBeenDone switches between undo and redo, and die clears
 * alive, after which neither is allowed. The base undo and redo only flip the flag when allowed,
 * while addEdit, replaceEdit and isEmpty answer false.
 */
package com.syrotro.vivo.txtreader.undo;

import com.syrotro.vivo.txtreader.ui.widget.ITxtView;

public abstract class TxtUndoableEdit {
  protected boolean hasBeenDone = true;
  protected boolean alive = true;
  protected ITxtView txtView;

  public boolean addEdit(TxtUndoableEdit anEdit) {
    return false;
  }

  public boolean canRedo() {
    return alive && !hasBeenDone;
  }

  public boolean canUndo() {
    return alive && hasBeenDone;
  }

  public void clear() {
  }

  public void die() {
    alive = false;
    clear();
  }

  public boolean isEmpty() {
    return false;
  }

  public boolean redo() {
    if(!canRedo()) {
      return false;
    }
    hasBeenDone = true;
    return true;
  }

  public boolean replaceEdit(TxtUndoableEdit anEdit) {
    return false;
  }

  public boolean undo() {
    if(!canUndo()) {
      return false;
    }
    hasBeenDone = false;
    return true;
  }
}
