package emo.wp.funcs.list;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import doc.model.api.Document2;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo step of a list stored in the document's list table (row 52 of the aux sheet holds the
 * list definition at column listIndex, rows 53 to 61 its levels): undo clears the column, redo
 * stores the definition and levels again.
 */
public class CreateListEdit extends UndoEdit2 {

    private Document2 doc;
    private final int listIndex;
    private BulletCellObject definition;
    private ListLevel[] levels;

    public CreateListEdit(ListHandler handler, int listIndex, BulletCellObject definition, ListLevel[] levels) {
        this.doc = handler.getDocument();
        this.listIndex = listIndex;
        this.definition = definition;
        this.levels = levels == null ? null : levels.clone();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        BNUtility.saveListData(doc, listIndex, null, null);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        BNUtility.saveListData(doc, listIndex, definition, levels);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        doc = null;
        definition = null;
        levels = null;
    }
}
