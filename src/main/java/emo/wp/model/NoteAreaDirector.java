package emo.wp.model;

import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;

/** The note texts of a document: one area per footnote ({@link FootNote}) or endnote ({@link EndNote}). */
public class NoteAreaDirector extends WPAreaDirector {

    protected NoteAreaDirector(Document2 document, long area) {
        super(document, area);
    }

    /**
     * The number of notes of this kind whose reference mark stands at or before offset (the
     * body position that each note's text keeps by its position id): the 1-based number of the
     * note referenced at offset.
     */
    public int count(Document2 doc, long offset, long kind) {
        int n = 0;
        for (int i = 0, cnt = getAreaCount(); i < cnt; i++) {
            Element2 note = getArea(i);
            if (note instanceof ComposeElement
                    && doc.getPosition(((ComposeElement) note).getPositionID()) <= offset) {
                n++;
            }
        }
        return n;
    }

    /**
     * The index of the note of this kind whose text holds offset; for an offset of other text (a
     * note's reference mark in the body, as TextUtils2.getFootNote and the writers look a note up),
     * the index of the note whose mark stands there, -1 if none.
     */
    @Override
    public int getAreaIndex(long offset) {
        if (ElementFactory.getAreaType(offset) == area) {
            return super.getAreaIndex(offset);
        }
        for (int i = 0, cnt = getAreaCount(); i < cnt; i++) {
            Element2 note = getArea(i);
            if (note instanceof ComposeElement && document.getPosition(((ComposeElement) note).getPositionID()) == offset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * [off, off + len) stays inside one note of this kind: true when off is not in this kind's
     * text, else when both ends fall in the same note (a range reaching the next note, or past the
     * last mark of its own, crosses it). As the header and footer test of
     * ParagraphTextUtil.isRangeInOneBlock.
     */
    public boolean isInRange(Document2 doc, long off, long len) {
        if (ElementFactory.getAreaType(off) != area) {
            return true;
        }
        int index = getAreaIndex(off);
        return index >= 0 && index == getAreaIndex(off + len);
    }

    /**
     * The child index, among the note views of this kind, of the note at area row index (a
     * note change's index, PageLayoutView): one view a note, in note order, so the notes before
     * it.
     */
    public int getMatchCount(Document2 doc, int index) {
        return Math.max(0, Math.min(index, getAreaCount()));
    }

    /** offset lies in the text of a note of this kind. */
    public boolean checkNote(Document2 doc, int type, long offset) {
        return ElementFactory.getAreaType(offset) == area && getAreaIndex(offset) >= 0;
    }

    /**
     * After the text [offset, endOffset) of this kind changed: the notes are the iterator's
     * ranges, kept in step by the edit itself (as updateArea).
     */
    public void updateRange(Document2 doc, long length, long offset, long endOffset) {
    }

    /**
     * The distance from offset back to the start of the note reference mark that holds it (the
     * leaf at offset), so that offset less it is the mark's start.
     */
    public int getNoteOffset(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        return leaf == null ? -1 : (int) (offset - leaf.getStartOffset(doc));
    }

    /** The distance from offset to the end of the note reference mark that holds it. */
    public int getNoteEnd(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        return leaf == null ? 0 : (int) (leaf.getEndOffset(doc) - offset);
    }

    /**
     * Stores the text of a new note of this kind (WPDocument.minsertNote, once the note's reference
     * mark is in the body at offset), as the readers store a note (DrawingContext.readNotes): one
     * paragraph holding text, the note's own mark, and its paragraph mark in attrs (the mark's run:
     * the reference style, superscript; the paragraph takes no style from it), on a row of the
     * document's paragraph sheet, and the note over that row in group 104 (footnotes) or 105
     * (endnotes) of the sheet, tied to the mark's position id. Its slot follows the notes of its
     * kind whose marks stand before offset; the later ones move one slot on. Its row and text
     * follow those of the note before it (else they go before the note after it, else after the
     * sheet's rows), so that the notes of a kind stay one run of rows and offsets: the rows after
     * it (and the areas over them) move one row on, the later notes' text by the new note's
     * length. region is the kind's first offset (this director's area).
     */
    public void insertNote(Document2 doc, long offset, long region, String text, AttributeSet2 attrs, int positionId) {
        DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
        int group = area == ElementFactory.FOOTNOTE ? 104 : 105;
        int index = 0;
        Object stored;
        while ((stored = sheet.getCellObjectForFC(group, index)) instanceof ComposeElement
                && doc.getPosition(((ComposeElement) stored).getPositionID()) < offset) {
            index++;
        }
        Object before = index > 0 ? sheet.getCellObjectForFC(group, index - 1) : null;
        int row = before instanceof ComposeElement ? ((ComposeElement) before).getEndParaRow(doc)
                : stored instanceof ComposeElement ? ((ComposeElement) stored).getStartParaRow(doc) : sheet.getRowCount();
        long start = before instanceof ComposeElement ? ((ComposeElement) before).getEndOffset(doc) : region;
        char[] chars = (text + '\n').toCharArray();
        sheet.insertSysRows(row, 1);
        for (int r = ElemIterator.SECTION_ROW; r <= ElemIterator.SECTION_ROW + 4; r++) {
            ElementUtil.shiftRanges(doc, sheet, r, row, 1, false);
        }
        for (int r = row + 1; sheet.getCellObject(r, 0) instanceof ParagraphElement
                && ElementFactory.getAreaType(((ParagraphElement) sheet.getCellObject(r, 0)).getStartOffset()) == area; r++) {
            ((ParagraphElement) sheet.getCellObject(r, 0)).changeOffset(chars.length);
        }
        sheet.setSingleRowObjectForFC(row, new Object[] {
                ElementFactory.createParagraph(doc, null, start, start + chars.length),
                ElementFactory.newText(doc, attrs, chars) });
        Element2 note = group == 104 ? TextUtils2.newFootNote(doc, row, row + 1, positionId)
                : TextUtils2.newEndNote(doc, row, row + 1, positionId);
        sheet.insertRowObjectOneValue(group, index, note);
        sheet.setSaveFlag(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new NoteEdit(doc, this, index, offset, true));
        }
    }

    /**
     * The body text [offset, offset + length) goes (WPDocument.preRemoveUpdate, through
     * TextUtils2.removeNotes): the notes of this kind whose reference marks stand in it go with
     * their rows, and the undo of the remove puts them back.
     */
    @Override
    public void remove(long offset, long length) {
        for (int i = getAreaCount() - 1; i >= 0; i--) {
            long mark = document.getPosition(((ComposeElement) getArea(i)).getPositionID());
            if (mark >= offset && mark < offset + length) {
                NoteEdit edit = new NoteEdit(document, this, i, mark, false);
                edit.take();
                if (document.getUndoFlag()) {
                    document.fireUndoableEditUpdate(edit);
                }
            }
        }
    }

    /**
     * A note of this kind stored by insertNote (its undo takes it out) or taken out by remove (its
     * undo puts it back): the note at index of its group with its rows, its text's offsets (the
     * later notes' text moves by its length, as insertNote moves it) and its mark at offset mark.
     */
    private static final class NoteEdit extends UndoEdit2 {
        private final Document2 doc;
        private final NoteAreaDirector dir;
        private final int index;
        private final long mark;
        private final boolean stored;
        private ComposeElement note;
        private Object[][] rows;
        private long length;

        NoteEdit(Document2 doc, NoteAreaDirector dir, int index, long mark, boolean stored) {
            this.doc = doc;
            this.dir = dir;
            this.index = index;
            this.mark = mark;
            this.stored = stored;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            if (stored) {
                take();
            } else {
                put();
            }
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            if (stored) {
                put();
            } else {
                take();
            }
            return true;
        }

        /** Takes the note at index out of its group, with its rows. */
        void take() {
            DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
            note = (ComposeElement) dir.getArea(index);
            int row = note.getStartParaRow(doc);
            length = note.getEndOffset(doc) - note.getStartOffset(doc);
            rows = new Object[note.getEndParaRow(doc) - row][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = sheet.getSingleRowObjectForFC(row + i);
            }
            sheet.delRowObjectOneValue(dir.area == ElementFactory.FOOTNOTE ? 104 : 105, index);
            sheet.deleteSysRows(row, rows.length);
            shift(sheet, row, -rows.length, -length);
        }

        /** Puts the note taken out back at index, with its rows, and its mark's position at mark. */
        void put() {
            DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
            int row = note.getStartParaRow(doc);
            shift(sheet, row, rows.length, length);
            sheet.insertSysRows(row, rows.length);
            for (int i = 0; i < rows.length; i++) {
                sheet.setSingleRowObjectForFC(row + i, rows[i]);
            }
            sheet.insertRowObjectOneValue(dir.area == ElementFactory.FOOTNOTE ? 104 : 105, index, note);
            doc.setPosition(note.getPositionID(), mark);
        }

        /**
         * The areas from row on move count rows, and the text of this kind in the rows from row on
         * (the later notes) moves length: after the note's rows went, or before they come back.
         */
        private void shift(DoorsSheet sheet, int row, int count, long length) {
            for (int r = ElemIterator.SECTION_ROW; r <= ElemIterator.SECTION_ROW + 4; r++) {
                ElementUtil.shiftRanges(doc, sheet, r, row, count, false);
            }
            for (int r = row; sheet.getCellObject(r, 0) instanceof ParagraphElement
                    && ElementFactory.getAreaType(((ParagraphElement) sheet.getCellObject(r, 0)).getStartOffset()) == dir.area; r++) {
                ((ParagraphElement) sheet.getCellObject(r, 0)).changeOffset(length);
            }
            sheet.setSaveFlag(true);
        }
    }

    public static final class FootNote extends NoteAreaDirector {
        public FootNote(Document2 document) {
            super(document, ElementFactory.FOOTNOTE);
        }
    }

    public static final class EndNote extends NoteAreaDirector {
        public EndNote(Document2 document) {
            super(document, ElementFactory.ENDNOTE);
        }
    }
}
