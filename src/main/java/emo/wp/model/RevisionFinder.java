package emo.wp.model;

import java.util.ArrayList;
import java.util.List;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Finds the tracked changes (revisions) of a text document: runs of leaves that carry the same
 * first revision (author and type), and paragraph marks with a revision (type 17). A run is
 * given as {start, end, type}; getRevisionsInRange lists runs in groups of five objects
 * (Long start, Long end, Byte type, Integer author, Long time). The last run found or shown is
 * the finder's area.
 */
public class RevisionFinder {

    /** The type of a paragraph mark's revision. */
    private static final byte PARAGRAPH_MARK = 17;

    /** The run found last ({start, end, type}), or null. */
    private long[] area;
    /** Set while the view moves to a found run, so that the move does not reset the area. */
    private boolean locating;

    public long[] getArea() {
        return area;
    }

    public void setArea(long[] area) {
        this.area = area;
    }

    public boolean isLocating() {
        return locating;
    }

    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    /** Forgets the area (the document changed); kept while the view moves to a found run. */
    public void reset() {
        if (!locating) {
            area = null;
        }
    }

    /**
     * A revision of kind type (17 a paragraph mark's, 19 a section's: TrackRevisionUtil.isRevised)
     * by the author authorIndex (the first int of each revision entry) counts: its author's
     * revisions are shown. Every kind is shown alike (the document keeps no filter by kind).
     */
    public boolean isRevisionValid(Document2 doc, int authorIndex, byte type) {
        return !(doc instanceof WPDocument) || ((WPDocument) doc).getTracker().isAuthorVisible(authorIndex);
    }

    // ---------------------------------------------------------------- runs

    /**
     * The revision runs of [start, end) of type (-1: any), in document order, as groups of five
     * objects (see the class comment). merge joins neighbouring leaves of the same author and
     * type into one run. Null when there is none.
     */
    public Object[] getRevisionsInRange(Document2 doc, long start, long end, byte type, boolean merge) {
        List<long[]> runs = collectRuns(doc, start, end, type, merge);
        if (runs.isEmpty()) {
            return null;
        }
        Object[] out = new Object[runs.size() * 5];
        for (int i = 0; i < runs.size(); i++) {
            long[] r = runs.get(i);
            out[i * 5] = Long.valueOf(r[0]);
            out[i * 5 + 1] = Long.valueOf(r[1]);
            out[i * 5 + 2] = Byte.valueOf((byte) r[2]);
            out[i * 5 + 3] = Integer.valueOf((int) r[3]);
            out[i * 5 + 4] = Long.valueOf(r[4]);
        }
        return out;
    }

    /** {start, end, type, author, time} of each run in [start, end). */
    private List<long[]> collectRuns(Document2 doc, long start, long end, int type, boolean merge) {
        List<long[]> runs = new ArrayList<>();
        if (end <= start) {
            return runs;
        }
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        ElementCursor cursor = doc.getLeafPath(start);
        ElementCursor last = cursor;
        Element2 lastPara = null;
        List<long[]> marks = new ArrayList<>();
        try {
            while (cursor != null && cursor.getStartOffset3() < end) {
                Element2 leaf = cursor.getCurrent();
                if (leaf == null) {
                    break;
                }
                long s = Math.max(start, leaf.getStartOffset(doc));
                long e = Math.min(end, leaf.getEndOffset(doc));
                add(runs, asm, asm.getRevision(leaf), s, e, type, merge);
                Element2 para = cursor.getOwner();
                if (para != null && para != lastPara) {
                    lastPara = para;
                    long pe = para.getEndOffset(doc);
                    int[] rev = asm.getRevision(para);
                    if (rev != null && pe - 1 >= start && pe <= end
                            && (type == -1 || type == PARAGRAPH_MARK)) {
                        marks.add(new long[] {pe - 1, pe, PARAGRAPH_MARK, rev.length > 0 ? rev[0] : -1,
                                asm.getRevisionTime(rev, 0)});
                    }
                }
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
        } finally {
            ElementCursor.recycle(last);
        }
        runs.addAll(marks);
        runs.sort((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        return runs;
    }

    private static void add(List<long[]> runs, STAttrStyleManager asm, int[] rev, long s, long e, int type,
            boolean merge) {
        if (rev == null || asm.getRevisionCount(rev) == 0 || e <= s) {
            return;
        }
        int t = asm.getRevisionType(rev, 0);
        if (type != -1 && t != type) {
            return;
        }
        int author = rev[0];
        if (merge && !runs.isEmpty()) {
            long[] prev = runs.get(runs.size() - 1);
            if (prev[1] == s && prev[2] == t && prev[3] == author) {
                prev[1] = e;
                return;
            }
        }
        runs.add(new long[] {s, e, t, author, asm.getRevisionTime(rev, 0)});
    }

    /**
     * {start, end, type} of the revision run that holds offset (neighbouring leaves of one author
     * and type joined), or null when offset holds no revision: the revision a tooltip describes.
     */
    public long[] findRevision(Document2 doc, long offset) {
        List<long[]> runs = collectRuns(doc, doc.getAreaStartOffset(offset), doc.getAreaEndOffset(offset), -1, true);
        for (long[] r : runs) {
            if (r[0] <= offset && offset < r[1]) {
                return new long[] {r[0], r[1], r[2]};
            }
        }
        return null;
    }

    /** The start of the run of type that holds offset (offset itself when it holds none). */
    public long find(Document2 doc, long offset, byte type) {
        long areaStart = doc.getAreaStartOffset(offset);
        List<long[]> runs = collectRuns(doc, areaStart, doc.getAreaEndOffset(offset), type, true);
        for (long[] r : runs) {
            if (r[0] <= offset && offset < r[1]) {
                return r[0];
            }
        }
        return offset;
    }

    /** The end of the run of type that holds offset (offset itself when it holds none). */
    public long findEnd(Document2 doc, long offset, byte type) {
        List<long[]> runs = collectRuns(doc, doc.getAreaStartOffset(offset), doc.getAreaEndOffset(offset), type, true);
        for (long[] r : runs) {
            if (r[0] <= offset && offset < r[1]) {
                return r[1];
            }
        }
        return offset;
    }

    /** The start of the paragraph whose mark revision holds offset. */
    public long findParagraphStart(Document2 doc, long offset) {
        Element2 para = doc.getParagraph(offset);
        return para != null ? para.getStartOffset(doc) : offset;
    }

    /** The end of the paragraph whose mark revision holds offset. */
    public long findParagraphEnd(Document2 doc, long offset) {
        Element2 para = doc.getParagraph(offset);
        return para != null ? para.getEndOffset(doc) : offset;
    }

    /** The main text of the view's document has a revision. */
    public boolean hasRevisions(SimpleTextView view) {
        Document2 doc = view.getDocument();
        return !collectRuns(doc, 0L, doc.getAreaEndOffset(0L), -1, true).isEmpty();
    }

    // ---------------------------------------------------------------- next and previous

    /**
     * The first run after the selection (after its end when skipCurrent, else after its start)
     * that starts before limit, as {start, end, type}; it becomes the area. Null when none.
     */
    public long[] findNext(SimpleTextView view, long limit, long selStart, long selEnd, boolean skipCurrent) {
        Document2 doc = view.getDocument();
        long from = skipCurrent ? selEnd : selStart;
        for (long[] r : collectRuns(doc, doc.getAreaStartOffset(from), limit, -1, true)) {
            if (r[0] >= from && !(r[0] == selStart && r[1] == selEnd)) {
                return found(r);
            }
        }
        return null;
    }

    /** The first run at or after from in its area, or null. */
    public long[] findNextFrom(SimpleTextView view, long from) {
        Document2 doc = view.getDocument();
        for (long[] r : collectRuns(doc, from, doc.getAreaEndOffset(from), -1, true)) {
            if (r[0] >= from) {
                return found(r);
            }
        }
        return null;
    }

    /**
     * The last run before the selection (ending at its start when skipCurrent, else at its end)
     * that starts at or after limit; it becomes the area. Null when none.
     */
    public long[] findPrevious(SimpleTextView view, long limit, long selStart, long selEnd, boolean skipCurrent) {
        Document2 doc = view.getDocument();
        long to = skipCurrent ? selStart : selEnd;
        List<long[]> runs = collectRuns(doc, Math.min(limit, to), to, -1, true);
        for (int i = runs.size() - 1; i >= 0; i--) {
            long[] r = runs.get(i);
            if (r[1] <= to && r[0] >= Math.min(limit, to) && !(r[0] == selStart && r[1] == selEnd)) {
                return found(r);
            }
        }
        return null;
    }

    /** The last run that ends at or before from in its area, or null. */
    public long[] findPreviousFrom(SimpleTextView view, long from) {
        Document2 doc = view.getDocument();
        List<long[]> runs = collectRuns(doc, doc.getAreaStartOffset(from), from, -1, true);
        for (int i = runs.size() - 1; i >= 0; i--) {
            if (runs.get(i)[1] <= from) {
                return found(runs.get(i));
            }
        }
        return null;
    }

    private long[] found(long[] run) {
        area = new long[] {run[0], run[1], run[2]};
        return area;
    }
}
