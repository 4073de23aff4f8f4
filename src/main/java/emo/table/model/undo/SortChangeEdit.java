/*
 * Compound undo record for a sort. Undo and redo first replay the contained edits through the
 * superclass, then rebuild the table's layout under the document write lock. The rebuild
 * normalizes merge ranges, lays out offsets again from the start offset captured at construction,
 * applies insert revision, and fires an insert update that carries a TableChangeEvent for the
 * table.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.table.model.Table;
import emo.doors.undo.ECompoundEdit;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;

public class SortChangeEdit extends ECompoundEdit {

    private Table table;
    private long startOffset;

    public SortChangeEdit(Table table) {
        this.table = table;
        startOffset = table.getStartOffset();
    }

    private void undoRedo() {
        Document2 document = table.getDocument();
        try {
            document.writeLock();
            TableRangeEditor.normalizeMergeRanges(document, table);
            TableUtils.relayoutOffsets(table, startOffset);
            ((FTModel) table).setStartOffset(startOffset);
            TableRangeEditor.applyInsertRevision(table);
            // Created only after the offsets and the start offset are reset, so the event position
            // matches the rebuilt layout.
            DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, startOffset, 1L, 1, 0);

            event.setTableRange(new TableChangeEvent(table, table, -1, null, null, 0x00010000));

            ((WPDocument) document).fireInsertUpdate(event);
        } finally {
            document.writeUnlock();
        }
    }

    @Override
    public void die() {
        table = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            super.redo();
            undoRedo();
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            super.undo();
            undoRedo();
            return true;
        }
        return false;
    }


}
