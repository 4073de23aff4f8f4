package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * One structural change of the text model: at row index of a parent (a section, an area root or
 * a compose element), the elements removed were replaced by the elements added. A ChangeEvent
 * collects them, and listeners (the layout, notes, sections) read them to follow the change. The
 * document itself is restored by the string and attribute edits, so undoing a state only flips
 * its added and removed lists.
 */
public class ComposeState extends UndoEdit2 {

    private Document2 doc;
    private Element2 parent;
    private int index;
    private int startRow;
    private short type;
    private Element2[] removed;
    private Element2[] added;
    private Element2[] changed;

    private static final Element2[] NONE = new Element2[0];

    /** Rows of a compose element replaced: startRow is the first row, beforeRow its index in the area. */
    public ComposeState(Document2 doc, int startRow, int beforeRow, Element2[] removed, Element2[] added) {
        this(doc, null, beforeRow, startRow, removed, added);
    }

    public ComposeState(Document2 doc, Element2 parent, int index, int startRow, Element2[] removed, Element2[] added) {
        this.doc = doc;
        this.parent = parent;
        this.index = index;
        this.startRow = startRow;
        this.removed = removed == null ? NONE : removed;
        this.added = added == null ? NONE : added;
        this.changed = NONE;
    }

    /**
     * A change of the range row (sections, outline entries) of the given type (101 sections):
     * at index of row, removed were replaced by added, and changed were altered in place.
     */
    public ComposeState(Document2 doc, int row, int index, short type, Element2[] removed, Element2[] added, Element2[] changed) {
        this(doc, null, index, row, removed, added);
        this.type = type;
        this.changed = changed == null ? NONE : changed;
    }

    public Document2 getDocument() {
        return doc;
    }

    public Element2 getElement() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public int getStartRow() {
        return startRow;
    }

    public short getType() {
        return type;
    }

    public Element2[] getAddedElements() {
        return added;
    }

    public Element2[] getRemovedElements() {
        return removed;
    }

    public Element2[] getChangedElements() {
        return changed;
    }

    /** The elements this change concerns: the added ones, or the removed ones when nothing was added. */
    public Element2[] getElements() {
        return added.length > 0 ? added : removed;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();
        return true;
    }

    private void swap() {
        Element2[] t = added;
        added = removed;
        removed = t;
    }

    @Override
    public void clear() {
        parent = null;
        added = removed = changed = NONE;
    }
}
