/*
 * Undo manager that drops undo notifications when checkActiveEdit() fails, resetting insertFlag to
 * 0 instead, and that can forget the active compound edit together with its collected child edits.
 */
package emo.ofd.funcs.undo;

import doc.model.api.Document2;

import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.TextUndoManager;

public class OUndoManager extends TextUndoManager {

    public void clearActiveCompoundEdit() {
        if (activeEdit != null) {
            // Clears the child list returned by getEdits() when there is one, then forgets the
            // active edit.
            if (activeEdit.getEdits() != null) activeEdit.getEdits().clear();
            activeEdit = null;
        }
    }

    @Override
    public void discardAllEditsInCertainBook(String tag) {
    }

    public void discardAllEditsInCertainSheet(Document2 book) {

        // The active compound edit is cleared only when the recorded edit list is empty.
        if (getEdits().size() == 0) {
            clearActiveCompoundEdit();
        }
    }

    @Override
    public void clearUndo(Document2 document2, String sheetName, int sheetIndex) {
        // Goes to the inherited overload taking a sheet name and index, not the Document2 overload
        // declared here.
        discardAllEditsInCertainSheet(sheetName, sheetIndex);
    }

    public OUndoManager(int vers, int maxLen) {
        super(maxLen);
    }

    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
    }

    @Override
    public void fireUndoActionName(String undoActionName, String book, long sheetCRC, boolean cancel) {
        // On a failed check the notification is not passed on to the superclass.
        if (!checkActiveEdit()) {
            insertFlag = 0;
            return;
        }
        super.fireUndoActionName(undoActionName, book, sheetCRC, cancel);
    }

    @Override
    public void fireUndoEdit(ECompoundEdit edit, String book) {
        if (!checkActiveEdit()) {
            insertFlag = 0;
            return;
        }
        super.fireUndoEdit(edit, book);
    }

    @Override
    public void fireUndoActionName(String undoActionName) {
        if (!checkActiveEdit()) {
            insertFlag = 0;
            return;
        }
        super.fireUndoActionName(undoActionName);
    }


}
