/*
 * Routes each edit of a WPDocument through a chain of trackers before the model sees it. Each
 * public edit method wraps its call in an anonymous Edit and passes it to handled. handled calls
 * that method on each tracker of a snapshot in turn, and stops at the first tracker that is left
 * interrupted. If no tracker claims the edit, the matching m-method of the document runs. For
 * paragraph index ranges and case changes, a local Internal method runs instead, and it converts
 * or splits the work first. The h-prefixed and Internal methods skip the chain entirely.
 */
package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import doc.model.api.Interruptible;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;

import java.util.ArrayList;

/**
 * The edit path of a text document. Every edit first goes to the registered trackers (revision
 * tracking, field and list keepers ...) in the order they were added; a tracker that does the
 * edit itself marks itself interrupted and the edit stops there. Otherwise the document model
 * does it (the m-methods of WPDocument). The Internal forms are the way back for a tracker that
 * wants the model to do a changed form of the edit: they skip the trackers.
 */
public class DocTrackers {

    /**
     * The document whose m-methods perform every edit that no tracker claims.
     */
    private final WPDocument doc;
    /**
     * trackers and types are parallel lists: types.get(i) is the type added with trackers.get(i),
     * and add and remove change both at the same index.
     */
    private final ArrayList<Interruptible> trackers = new ArrayList<Interruptible>();
    private final ArrayList<Byte> types = new ArrayList<Byte>();
    /** Ids collected by trackers during an edit (slide documents touched), read and cleared by callers. */
    private final ArrayList<Integer> state = new ArrayList<Integer>();

    public DocTrackers(WPDocument doc) {
        this.doc = doc;
    }

    public synchronized void addDocTracker(Interruptible tracker, byte type) {
        // A null or already registered tracker is ignored, so no tracker is called twice for one
        // edit; re-adding with another type keeps the first type.
        if (tracker == null || trackers.contains(tracker)) {
            return;
        }
        trackers.add(tracker);
        types.add(type);
    }

    /**
     * The lookup uses the tracker alone; the type argument plays no part, and the type stored at
     * the same index is removed with it.
     */
    public synchronized void removeTracker(Interruptible tracker, byte type) {
        int i = trackers.indexOf(tracker);
        if (i >= 0) {
            trackers.remove(i);
            types.remove(i);
        }
    }

    /**
     * The live list is returned, not a copy, so a caller's reads and clears act on the shared
     * state directly.
     */
    public ArrayList getTrackerState() {
        return state;
    }

    /**
     * After this, the chain is empty and every edit goes straight to the model.
     */
    public void dispose() {
        trackers.clear();
        types.clear();
        state.clear();
    }

    /**
     * The copy is taken under the lock, so a tracker may add or remove trackers while handling an
     * edit without disturbing the running loop; such changes apply from the next edit.
     */
    private Interruptible[] snapshot() {
        synchronized (this) {
            return trackers.toArray(new Interruptible[trackers.size()]);
        }
    }

    /** Runs the edit on every tracker; true when one of them did it. */
    private boolean handled(Edit edit) {
        for (Interruptible t : snapshot()) {
            // Cleared before each call so that a flag left from an earlier edit cannot be taken as
            // a claim of this one.
            t.setInterrupted(false);
            edit.run(t);
            if (t.isInterrupted()) {
                // Cleared again after a claim so no tracker is left flagged; trackers later in the
                // list are not called for this edit.
                t.setInterrupted(false);
                return true;
            }
        }
        return false;
    }

    /**
     * One call on one tracker; each public method supplies it as an anonymous class capturing its
     * final arguments.
     */
    private interface Edit {
        void run(Interruptible t);
    }

    // ---------------------------------------------------------------- text

    public void insertString(final long offset, final String text, final AttributeSet2 attrs) {
        // The pattern shared by every public edit: the trackers are asked first, and the model
        // insert runs only when none claims the edit.
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertString(offset, text, attrs);
            }
        })) {
            doc.minsertString(offset, text, attrs);
        }
    }

    public void insertString(final long offset, final String text, final AttributeSet2 attrs, final AttributeSet2 paraAttrs,
            final int mode) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertString(offset, text, attrs, paraAttrs, mode);
            }
        })) {
            doc.minsertString(offset, text, attrs, paraAttrs, mode);
        }
    }

    public void insertString(final long offset, final String[] texts, final String last, final AttributeSet2[] attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertString(offset, texts, last, attrs);
            }
        })) {
            doc.minsertString(offset, texts, last, attrs);
        }
    }

    /**
     * Makes the same model call as the fallback of insertString, but the trackers are never asked.
     */
    public void hinsertString(long offset, String text, AttributeSet2 attrs) {
        doc.minsertString(offset, text, attrs);
    }

    public void insertStringInternal(long offset, String text, AttributeSet2 attrs, AttributeSet2 paraAttrs, int mode) {
        doc.minsertString(offset, text, attrs, paraAttrs, mode);
    }

    public void insertStringArrayInternal(long offset, String[] texts, String last, AttributeSet2[] attrs) {
        doc.minsertString(offset, texts, last, attrs);
    }

    /**
     * length counts the characters removed from offset; a tracker that claims the removal does it
     * itself.
     */
    public void remove(final long offset, final long length) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.remove(offset, length);
            }
        })) {
            doc.mremove(offset, length);
        }
    }

    public void hremove(long offset, long length) {
        doc.mremove(offset, length);
    }

    public void insertBreak(final long offset, final AttributeSet2 attrs, final int type, final int mode) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertBreak(offset, attrs, type, mode);
            }
        })) {
            doc.minsertBreak(offset, attrs, type, mode);
        }
    }

    public void insertBreakInternal(long offset, AttributeSet2 attrs, int type, int mode) {
        doc.minsertBreak(offset, attrs, type, mode);
    }

    public void insertNote(final long offset, final AttributeSet2 attrs, final int type, final String text, final int mode) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertNote(offset, attrs, type, text, mode);
            }
        })) {
            doc.minsertNote(offset, attrs, type, text, mode);
        }
    }

    public void insertNoteInternal(long offset, AttributeSet2 attrs, int type, String text, int mode) {
        doc.minsertNote(offset, attrs, type, text, mode);
    }

    // ---------------------------------------------------------------- shape leaves

    public void insertShapeLeaf(final long offset, final AttributeSet2 attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.insertShapeLeaf(offset, attrs);
            }
        })) {
            doc.minsertShapeLeaf(offset, attrs);
        }
    }

    public void insertShapeLeafInternal(long offset, AttributeSet2 attrs) {
        doc.minsertShapeLeaf(offset, attrs);
    }

    public void moveShapeLeaf(final long from, final long to) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.moveShapeLeaf(from, to);
            }
        })) {
            doc.mmoveShapeLeaf(from, to);
        }
    }

    public void moveShapeLeafInternal(long from, long to) {
        doc.mmoveShapeLeaf(from, to);
    }

    public void removeShapeLeaf(final long offset, final long length) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.removeShapeLeaf(offset, length);
            }
        })) {
            doc.mremoveShapeLeaf(offset, length);
        }
    }

    public void removeShapeLeafInternal(long offset, long length) {
        doc.mremoveShapeLeaf(offset, length);
    }

    // ---------------------------------------------------------------- attributes

    public void setLeafAttributes(final long offset, final long length, final AttributeSet2 attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setLeafAttributes(offset, length, attrs);
            }
        })) {
            doc.msetLeafAttributes(offset, length, attrs);
        }
    }

    public void hsetLeafAttributes(long offset, long length, AttributeSet2 attrs) {
        doc.msetLeafAttributes(offset, length, attrs);
    }

    public void setLeafStyle(final long offset, final long length, final int style) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setLeafStyle(offset, length, style);
            }
        })) {
            doc.msetLeafStyle(offset, length, style);
        }
    }

    public void setLeafStyleInternal(long offset, long length, int style) {
        doc.msetLeafStyle(offset, length, style);
    }

    public void setParagraphAttributes(final long offset, final long length, final AttributeSet2 attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setParagraphAttributes(offset, length, attrs);
            }
        })) {
            doc.msetParagraphAttributes(offset, length, attrs);
        }
    }

    public void hsetParagraphAttributes(long offset, long length, AttributeSet2 attrs) {
        doc.msetParagraphAttributes(offset, length, attrs);
    }

    /** Paragraph attributes for the paragraphs start to end (indexes in the area of offset). */
    public void setParagraphAttributes(final long offset, final int start, final int end, final AttributeSet2 attrs) {
        // The fallback is the Internal method rather than a model call because the model takes an
        // offset range, and the indexes must be turned into offsets first.
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setParagraphAttributes(offset, start, end, attrs);
            }
        })) {
            setParagraphAttributesInternal(offset, start, end, attrs);
        }
    }

    public void setParagraphAttributesInternal(long offset, int start, int end, AttributeSet2 attrs) {
        // Both indexes are resolved in the area of offset; if either has no paragraph, nothing
        // changes.
        Element2 first = doc.getParagraph0(offset, start);
        Element2 last = doc.getParagraph0(offset, end);
        if (first == null || last == null) {
            return;
        }
        // The range runs from the start of the first paragraph to the end of the last; e.g. a
        // start of 100 and an end of 260 give msetParagraphAttributes(100, 160, attrs).
        long s = first.getStartOffset(doc);
        doc.msetParagraphAttributes(s, last.getEndOffset(doc) - s, attrs);
    }

    public void setParagraphStyle(final long offset, final long length, final int style) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setParagraphStyle(offset, length, style);
            }
        })) {
            doc.msetParagraphStyle(offset, length, style);
        }
    }

    public void setParagraphStyleInternal(long offset, long length, int style) {
        doc.msetParagraphStyle(offset, length, style);
    }

    public void setSectionAttributes(final long offset, final long length, final AttributeSet2 attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setSectionAttributes(offset, length, attrs);
            }
        })) {
            doc.msetSectionAttributes(offset, length, attrs);
        }
    }

    public void setSectionAttributesInternal(long offset, long length, AttributeSet2 attrs) {
        doc.msetSectionAttributes(offset, length, attrs);
    }

    public void setDocAttributes(final AttributeSet2 attrs) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.setDocAttributes(attrs);
            }
        })) {
            doc.msetDocAttributes(attrs);
        }
    }

    public void setDocAttributesInternal(AttributeSet2 attrs) {
        doc.msetDocAttributes(attrs);
    }

    // ---------------------------------------------------------------- case, copy and paste

    public void changeCase(final long offset, final long length, final int flag) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.changeCase(offset, length, flag);
            }
        })) {
            // The fallback is local because the model change is applied leaf by leaf, not as one
            // model call.
            changeCaseInternal(offset, length, flag);
        }
    }

    /** Changes the case of the text leaves in [offset, offset + length), leaf by leaf. */
    public void changeCaseInternal(long offset, long length, int flag) {
        long end = offset + length;
        // The walk starts from the leaf containing offset and ends at the first leaf starting at
        // or after end.
        ElementCursor c = doc.getLeafPath(offset);
        ElementCursor last = c;
        while (c != null && c.getStartOffset3() < end) {
            Element2 leaf = c.getCurrent();
            long leafStart = c.getStartOffset3();
            if (leaf instanceof Text) {
                // from and to clip the range to this leaf; e.g. a leaf at 90 of length 20 with
                // range [95, 105) gives from 5 and to 15, so 10 characters change. Leaves that are
                // not Text are passed over.
                int from = (int) Math.max(0, offset - leafStart);
                int to = (int) Math.min(leaf.getLength(doc), end - leafStart);
                if (to > from) {
                    ((Text) leaf).changeCase(doc, leafStart, from, flag, to - from);
                }
            }
            // Keeps the last cursor reached so it can be handed to recycle after the loop ends.
            last = c;
            c = c.next();
        }
        if (last != null) {
            ElementCursor.recycle(last);
        }
    }

    public void copy(final long[] ranges, final ClipItem clip) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.copy(ranges, clip);
            }
        })) {
            copyInternal(ranges, clip);
        }
    }

    /**
     * Puts the ranges (start, end pairs) on the clip item: their model content in its assistant
     * (WPDocument.mcopy, read back by mpaste) and their plain text under the text flavour.
     */
    public void copyInternal(long[] ranges, ClipItem clip) {
        StringBuilder text = new StringBuilder();
        // Values are read as start and end pairs; an odd trailing value is ignored, and empty or
        // reversed pairs add no text. For example, {10, 15, 40, 40} yields five characters.
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            long start = ranges[i];
            long len = ranges[i + 1] - start;
            if (len <= 0) {
                continue;
            }
            text.append(doc.getTextString(start, len));
        }
        // mcopy receives every pair unfiltered; only the plain text skips empty ranges.
        doc.mcopy(ranges, clip);
        clip.setData(ClipItem.TEXT_DATAFLAVOR, text.toString());
    }

    public void paste(final long offset, final ClipItem clip) {
        if (!handled(new Edit() {
            public void run(Interruptible t) {
                t.paste(offset, clip);
            }
        })) {
            // Unclaimed pastes go to mpaste, which reads back what mcopy stored on the clip item.
            doc.mpaste(offset, clip);
        }
    }

    /**
     * Skips the trackers; for a tracker that wants the model to do the paste itself.
     */
    public void pasteInternal(long offset, ClipItem clip) {
        doc.mpaste(offset, clip);
    }
}
