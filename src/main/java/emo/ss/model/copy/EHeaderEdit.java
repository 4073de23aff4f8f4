/*
 * Undoable record of copying row heights or column widths, together with their hidden state, from
 * one sheet to another, possibly in another book. The constructor stores the source start,
 * destination start, repeat count and the destination's earlier sizes, hide flags and modify
 * flags. setBookSheet must be called before undo or redo, because both look the sheets up by book
 * name and sheet ID through DoorsRegistry. Redo copies again from the source; undo writes the
 * saved values back.
 */
package emo.ss.model.copy;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;

class EHeaderEdit extends EAbstractUndoableEdit {
    private String bookName;
    private int sheetID;
    private String srcBookName;
    private int srcSheetID;
    private int src;
    private int des;
    private int num;
    private int[] width;
    private boolean[] hide;
    private boolean isRow;
    /**
     * Parallel to width and hide: the flag passed back with each restored size.
     */
    private boolean[] modify;

    /**
     * A count of 0 is treated as 1. width holds one entry per destination row or column across all
     * repeats, so each block is width.length / num entries long. For example, 6 entries with count
     * 3 gives blocks of 2.
     */
    EHeaderEdit(int src, int des, int count, int[] width, boolean[] hide, boolean isRow, boolean[] modify) {
        this.src = src;
        this.des = des;
        this.num = count == 0 ? 1 : count;
        this.width = width;
        this.hide = hide;
        this.isRow = isRow;
        this.modify = modify;
    }

    @Override
    public void clear() {
        super.clear();
        this.bookName = null;
        this.width = null;
        this.hide = null;
        this.srcBookName = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Redo fails when the source book is no longer registered.
        DoorsWorkbook workbook = DoorsRegistry.findBook(this.srcBookName);
        if (workbook == null) {
            return false;
        }
        Worksheet sheet = workbook.getDocumentInfo().getSheet(this.srcSheetID);
        Worksheet targetSheet = DoorsRegistry.findBook(this.bookName).getDocumentInfo().getSheet(this.sheetID);
        int i = 0;
        if (this.isRow) {
            // Each block copies the same source run, src to src+length-1, into the next
            // destination block. With 6 widths and num 3, rows des, des+2 and des+4 each start a
            // copy of rows src and src+1.
            int length = this.width.length / this.num;
            for (int group = 0; group < this.num; group++) {
                int start = this.des + (group * length);
                for (int offset = length - 1; offset >= 0; offset--) {
                    targetSheet.setRowHeight(start + offset, sheet.getRowHeight(this.src + offset, true), true);
                    // Hidden state is written only when it differs from the source.
                    if (targetSheet.isRowHide(start + offset) != sheet.isRowHide(this.src + offset)) {
                        targetSheet.setRowHide(start + offset, sheet.isRowHide(this.src + offset));
                    }
                }
            }
        } else {
            // column indexes are stored negated
            int length = this.width.length / this.num;
            while (i < this.num) {
                int start = (-this.des) + (i * length);
                for (int offset = length - 1; offset >= 0; offset--) {
                    targetSheet.setColumnWidth(start + offset, sheet.getColumnWidth((-this.src) + offset, true), true);
                    if (targetSheet.isColumnHide(start + offset) != sheet.isColumnHide((-this.src) + offset)) {
                        targetSheet.setColumnHide(start + offset, sheet.isColumnHide((-this.src) + offset));
                    }
                }
                i++;
            }
        }
        return true;
    }

    public void setBookSheet(String srcBookName, String bookName, int srcSheetID, int sheetID) {
        this.bookName = bookName;
        this.srcBookName = srcBookName;
        this.sheetID = sheetID;
        this.srcSheetID = srcSheetID;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        Worksheet sheet = DoorsRegistry.findBook(this.bookName).getDocumentInfo().getSheet(this.sheetID);
        if (this.isRow) {
            // Restores every saved entry from the end back to des. The hide flag is restored
            // before the height, and each entry is written with its own modify flag.
            for (int i = this.width.length - 1; i >= 0; i--) {
                if (this.hide[i] != sheet.isRowHide(this.des + i)) {
                    sheet.setRowHide(this.des + i, this.hide[i]);
                }
                sheet.setRowHeight(this.des + i, this.width[i], this.modify[i]);
            }
        } else {
            for (int i = this.width.length - 1; i >= 0; i--) {
                if (this.hide[i] != sheet.isColumnHide((-this.des) + i)) {
                    sheet.setColumnHide((-this.des) + i, this.hide[i]);
                }
                sheet.setColumnWidth((-this.des) + i, this.width[i], this.modify[i]);
            }
        }
        return true;
    }
}
