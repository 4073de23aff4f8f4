/*
 * Undo record for one step of a sort, chosen by type. ROW_CHANGE is built with the row constructor
 * and puts oldRow (undo) or newRow (redo) into the table's row list at index. OFFSET_CHANGE is
 * built with the table constructor, which captures the start offset, and runs the same refresh as
 * SortChangeEdit in both directions. Undo and redo do not call the superclass undo or redo, and
 * any other type does nothing.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.Table;
import app.table.model.TableElement;
import app.table.model.TableRow;
import emo.doors.undo.ECompoundEdit;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class SortEdit extends ECompoundEdit {

    public static final int ROW_CHANGE = 0;
    public static final int OFFSET_CHANGE = 1;

    private Table table;
    private long startOffset;
    private TableRow oldRow;
    private TableRow newRow;
    private int type;
    private int index;

    public SortEdit(Table table, int type) {
        this.table = table;
        startOffset = table.getStartOffset();
        this.type = type;
    }

    /**
     * This constructor does not set startOffset, so it stays 0; only OFFSET_CHANGE reads it.
     */
    public SortEdit(Table table, int row, TableRow newRow, TableRow oldRow, int type) {
        this.table = table;
        this.index = row;
        this.newRow = newRow;
        this.oldRow = oldRow;
        this.type = type;
    }

    private void undoOrRedo(boolean isUndo) {

        switch (type) {

            case ROW_CHANGE:
                // The row list from getRows is cast to ArrayList and the entry at index is
                // replaced in place, so the row count does not change.
                TableElement row = isUndo ? oldRow : newRow;
                Document2 document = row.getParent().getDocument();
                try {
                    document.writeLock();
                    ((ArrayList) table.getRows()).set(index, row);
                } finally {
                    document.writeUnlock();
                }
                break;
            case OFFSET_CHANGE:
                document = table.getDocument();
                try {
                    document.writeLock();
                    TableRangeEditor.normalizeMergeRanges(document, table);
                    TableUtils.relayoutOffsets(table, startOffset);
                    ((FTModel) table).setStartOffset(startOffset);
                    TableRangeEditor.applyInsertRevision(table);
                    DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, startOffset, 1L, 1, 0);

                    event.setTableRange(new TableChangeEvent(table, table, -1, null, null, 0x00010000));

                    ((WPDocument) document).fireInsertUpdate(event);
                } finally {
                    document.writeUnlock();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void die() {
        this.table = null;
        this.oldRow = null;
        this.newRow = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            undoOrRedo(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            undoOrRedo(true);
            return true;
        }
        return false;
    }


}
