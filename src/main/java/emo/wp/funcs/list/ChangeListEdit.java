package emo.wp.funcs.list;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import doc.model.api.Document2;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Undo step of a change to a list of the document's list table (definition in row 52 of the aux
 * sheet at column listIndex, levels in rows 53 to 61): undo stores the old definition and levels,
 * redo the new ones, and both restyle the text that shows the numbers.
 */
public class ChangeListEdit extends UndoEdit2 {

    private Document2 doc;
    private final int listIndex;
    private BulletCellObject oldDefinition;
    private ListLevel[] oldLevels;
    private BulletCellObject newDefinition;
    private ListLevel[] newLevels;

    public ChangeListEdit(ListHandler handler, int listIndex, BulletCellObject oldDefinition, ListLevel[] oldLevels,
            BulletCellObject newDefinition, ListLevel[] newLevels) {
        this.doc = handler.getDocument();
        this.listIndex = listIndex;
        this.oldDefinition = oldDefinition;
        this.oldLevels = oldLevels == null ? null : oldLevels.clone();
        this.newDefinition = newDefinition;
        this.newLevels = newLevels == null ? null : newLevels.clone();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldDefinition, oldLevels);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newDefinition, newLevels);
        return true;
    }

    private void apply(BulletCellObject definition, ListLevel[] levels) {
        BNUtility.saveListData(doc, listIndex, definition, levels);
        doc.styleChanged(0L, doc.getLength(0L));
    }

    @Override
    public void clear() {
        super.clear();
        doc = null;
        oldDefinition = null;
        oldLevels = null;
        newDefinition = null;
        newLevels = null;
    }
}
