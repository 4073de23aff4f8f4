/*
 * Undoable edit that applies a set of column widths repeatedly across a run of columns beginning
 * at startColumn. save holds the earlier width of each affected column, and its length decides how
 * many columns both redo and undo touch. Redo writes widths with the flag false, undo restores the
 * saved widths with true, and both fire an event when the book has a current sheet.
 */
package emo.ss.model.copy;

import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;

class ESpecialColumnWidthEdit extends EAbstractUndoableEdit {
    private String bookName;
    private int startColumn;
    private int[] columnWidth;
    private int[] save;

    ESpecialColumnWidthEdit(String bookName, int[] columnWidth, int startColumn, int[] save) {
        this.bookName = null;
        this.columnWidth = null;
        this.save = null;
        this.bookName = bookName;
        this.columnWidth = columnWidth;
        this.startColumn = startColumn;
        this.save = save;
    }

    @Override
    public void clear() {
        super.clear();
        this.bookName = null;
        this.columnWidth = null;
        this.save = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        int length = this.columnWidth.length;
        int saveLength = this.save.length;
        int column = this.startColumn;
        SpreadsheetBook documentInfo = DoorsRegistry.findBook(this.bookName).getDocumentInfo();
        int index = 0;
        // the given widths repeat over all saved columns
        while (index < saveLength) {
            // The index expression is index modulo length, so the widths cycle. With 2 widths and
            // 5 saved columns, the columns get widths[0], [1], [0], [1], [0].
            documentInfo.setColumnWidth(column, this.columnWidth[index - ((index / length) * length)], false);
            index++;
            column++;
        }
        Worksheet sheet = documentInfo.getSheet();
        if (sheet != null) {
            sheet.fireEvents(16777216L);
        }
        return true;
    }

    @Override
    public boolean undo() {
        boolean undo = super.undo();
        int i = 0;
        if (!undo) {
            return false;
        }
        SpreadsheetBook documentInfo = DoorsRegistry.findBook(this.bookName).getDocumentInfo();
        while (true) {
            int[] save = this.save;
            if (i >= save.length) {
                Worksheet sheet = documentInfo.getSheet();
                if (sheet != null) {
                    sheet.fireEvents(16777216L);
                    return true;
                }
                return true;
            }
            // Each column from startColumn gets back its own saved width.
            documentInfo.setColumnWidth(this.startColumn + i, save[i], true);
            i++;
        }
    }
}
