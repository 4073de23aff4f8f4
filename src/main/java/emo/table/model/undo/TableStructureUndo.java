package emo.table.model.undo;

import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;

/**
 * Undo step a table edit records before it changes the table's structure (merging, splitting,
 * removing rows or cells). The edits of the change itself are recorded after it, so this one is
 * undone last and redone first: either way the table's offsets are laid out again from the start
 * offset the table had when the step was recorded, its merge ranges normalized and listeners told
 * that the whole table changed (as SortChangeEdit does after a sort).
 */
public class TableStructureUndo extends EAbstractUndoableEdit {

    private Table table;
    private final long startOffset;

    public TableStructureUndo(Table table) {
        this.table = table;
        this.startOffset = table.getStartOffset();
    }

    private void refresh() {
        Document2 document = table.getDocument();
        if (document == null) {
            return;
        }
        try {
            document.writeLock();
            TableRangeEditor.normalizeMergeRanges(document, table);
            TableUtils.relayoutOffsets(table, startOffset);
            if (table instanceof FTModel) {
                ((FTModel) table).setStartOffset(startOffset);
            }
            TableRangeEditor.applyInsertRevision(table);
            if (document instanceof WPDocument) {
                DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, startOffset, 1L, 1, 0);
                event.setTableRange(new TableChangeEvent(table, table, -1, null, null, 0x00010000));
                ((WPDocument) document).fireInsertUpdate(event);
            }
        } finally {
            document.writeUnlock();
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public void die() {
        super.die();
        table = null;
    }
}
