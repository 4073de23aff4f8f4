package emo.wp.model;

import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ComposeElement;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;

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
     * paragraph holding text, the note's own mark, and its paragraph mark in attrs, on a row
     * appended after the rows of the document's paragraph sheet, and the note over that row in
     * group 104 (footnotes) or 105 (endnotes) of the sheet, tied to the mark's position id. Its
     * slot follows the notes of its kind whose marks stand before offset; the later ones move one
     * slot on. region is the kind's first offset (this director's area).
     */
    public void insertNote(Document2 doc, long offset, long region, String text, AttributeSet2 attrs, int positionId) {
        DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
        int group = area == ElementFactory.FOOTNOTE ? 104 : 105;
        int row = sheet.getRowCount();
        char[] chars = (text + '\n').toCharArray();
        sheet.setSingleRowObjectForFC(row, new Object[] {
                ElementFactory.createParagraph(doc, attrs, region, region + chars.length),
                ElementFactory.newText(doc, attrs, chars) });
        Element2 note = group == 104 ? TextUtils2.newFootNote(doc, row, row + 1, positionId)
                : TextUtils2.newEndNote(doc, row, row + 1, positionId);
        int index = 0;
        Object stored;
        while ((stored = sheet.getCellObjectForFC(group, index)) instanceof ComposeElement
                && doc.getPosition(((ComposeElement) stored).getPositionID()) < offset) {
            index++;
        }
        sheet.insertRowObjectOneValue(group, index, note);
        sheet.setSaveFlag(true);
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
