/*
 * Lets one edit take another into itself; uniteEdit reports whether it did.
 */
package com.syrotro.vivo.txtreader.undo;

public interface TxtUnitableUndoEdit {
  boolean uniteEdit(TxtUnitableUndoEdit anEdit);
}
