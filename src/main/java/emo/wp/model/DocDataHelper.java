package emo.wp.model;

import doc.model.api.Document2;
import doc.model.api.PositionTracker;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;

import java.util.Arrays;

/**
 * The positions (marks) of a document: offsets that fields, bookmarks, comments and shapes anchor
 * to and that follow the edits of the text. A mark has an id and a bias: a mark that stays before
 * the character at its offset (bias true, a field's start) moves on with it when text is inserted at
 * its offset; any other mark (a field's separator and end) stays. Text removed over a mark moves the mark to the
 * start of the removed range. An edit comes as the document's insertOffset and removeOffset give it: a
 * length, negative for removed text, to removeMarks (the marks after the offset) and to moveMark (the
 * marks at it). While tracking is off (undo puts text back in place) the marks do not move.
 */
public final class DocDataHelper implements PositionTracker {

    private long[] offsets = new long[16];
    private boolean[] staysBefore = new boolean[16];
    private int count;
    private boolean tracking = true;
    private boolean undo;

    private DocDataHelper() {
    }

    public static DocDataHelper create(WPDocument doc) {
        return new DocDataHelper();
    }

    /** The offset of mark id in the document of the sheet (-1 when the sheet holds no text document). */
    public static long toOffset(int id, DoorsSheet sheet) {
        Document2 doc = TextControl.getInstance().getDocument(sheet);
        return doc == null ? -1L : doc.getPosition(id);
    }

    /** Nothing is bound to the document between uses. */
    public void refresh(WPDocument doc) {
    }

    public synchronized void release() {
        count = 0;
    }

    private void ensure(int size) {
        if (size > offsets.length) {
            int n = Math.max(size, offsets.length * 2);
            offsets = Arrays.copyOf(offsets, n);
            staysBefore = Arrays.copyOf(staysBefore, n);
        }
    }

    @Override
    public void setTracking(boolean isTracking) {
        tracking = isTracking;
    }

    /** The mark at offset with the bias: an existing one, else a new one. */
    @Override
    public synchronized int findMark(long offset, boolean stayBefore) {
        for (int i = 0; i < count; i++) {
            if (offsets[i] == offset && staysBefore[i] == stayBefore) {
                return i;
            }
        }
        ensure(count + 1);
        offsets[count] = offset;
        staysBefore[count] = stayBefore;
        return count++;
    }

    /** The mark id as a mark of the bias at offset: the same mark when it agrees, else the mark found there. */
    @Override
    public int indexOfMark(int id, boolean stayBefore, long offset) {
        if (id >= 0 && id < count && staysBefore[id] == stayBefore && offsets[id] == offset) {
            return id;
        }
        return findMark(offset, stayBefore);
    }

    @Override
    public synchronized long getPosition(int id) {
        return id >= 0 && id < count ? offsets[id] : -1L;
    }

    /**
     * The ids of the marks at offsets in [offset, offset + length), in id order (TableSort keeps
     * each one relative to its paragraph while the rows move and sets it back afterwards).
     */
    public synchronized int[] getParagraphIndexes(long offset, long length) {
        long end = offset + length;
        int[] ids = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (offsets[i] >= offset && offsets[i] < end) {
                ids[n++] = i;
            }
        }
        return Arrays.copyOf(ids, n);
    }

    @Override
    public synchronized void setPosition(int id, long offset) {
        if (id >= 0) {
            ensure(id + 1);
            if (id >= count) {
                count = id + 1;
            }
            offsets[id] = offset;
        }
    }

    @Override
    public void setMarkAt(int id, long offset) {
        setPosition(id, offset);
    }

    @Override
    public void insertMark(int id, long offset) {
        setPosition(id, offset);
    }

    /** Text of length was inserted at offset: the marks at it that stay before their character move on. */
    @Override
    public synchronized void moveMark(long offset, long length) {
        if (!tracking) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (offsets[i] == offset && staysBefore[i] && length > 0) {
                offsets[i] = offset + length;
            }
        }
    }

    /**
     * Text of length was inserted at offset, or of -length removed there: the marks after offset in its
     * text (its area and range: the edit moves that root's paragraphs only) move by length, those in the
     * removed text to offset.
     */
    @Override
    public synchronized void removeMarks(long offset, long length) {
        if (!tracking) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (offsets[i] > offset && (offsets[i] & ~ElementFactory.LOW_MASK) == (offset & ~ElementFactory.LOW_MASK)) {
                offsets[i] = Math.max(offset, offsets[i] + length);
            }
        }
    }

    @Override
    public void recordChange(Document2 doc, long offset, long length, int breakType, int flags) {
        removeMarks(offset, length);
        moveMark(offset, length);
    }

    @Override
    public void recordRemoval(Document2 doc, long offset, long length, int direction, int flags) {
        removeMarks(offset, -length);
    }

    /** The state of the marks: {offsets, biases, count}. */
    @Override
    public synchronized Object[] getValues() {
        return new Object[] {offsets.clone(), staysBefore.clone(), count};
    }

    @Override
    public synchronized void setValues(Object[] values) {
        offsets = ((long[]) values[0]).clone();
        staysBefore = ((boolean[]) values[1]).clone();
        count = (Integer) values[2];
    }

    @Override
    public void setUndo(boolean undo) {
        this.undo = undo;
    }
}
