/*
 * Undo entry that makes its sheet the book's active sheet after the base class accepts an undo or
 * redo. clear drops both references.
 */
package emo.ss.model.funcs;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

class ChineseTranslate$ChineseTranslateStateEdit extends EAbstractUndoableEdit {
    Worksheet sheet;
    SpreadsheetBook book;

    /**
     * The book is read from the sheet once here, so sheet must be non-null.
     */
    ChineseTranslate$ChineseTranslateStateEdit(Worksheet sheet) {
        this.sheet = sheet;
        this.book = sheet.getBook();
    }

    @Override
    public void clear() {
        this.sheet = null;
        this.book = null;
    }

    @Override
    public boolean redo() {
        // Returns false without switching sheets when the base class refuses.
        if (!super.redo()) {
            return false;
        }
        this.book.setActiveSheet(this.sheet.getID());
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.book.setActiveSheet(this.sheet.getID());
        return true;
    }
}
