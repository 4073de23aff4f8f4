package app.layout;

import doc.model.api.Document2;
import layout.view.LayoutView;
import layout.view.ViewSequence;

/**
 * Progress of the page layout of a document: the paragraph views of the body, footnotes and
 * endnotes, the index of the next body view to place, the page being filled, how far each area
 * is laid out, and where a new layout pass has to start (the first changed paragraph and page).
 */
public class LayoutState {

    /** Set while a caller waits for layout up to a position. */
    public boolean layoutRequested;
    private ViewSequence body;
    private ViewSequence endNotes;
    private ViewSequence footNotes;
    private final Document2 doc;
    /** Index in the body list of the next view to place. */
    private int layoutIndex;
    /** Fragment of a paragraph split at the end of the last page, placed first on the next. */
    private LayoutView pendingFrag;
    private PageView2 currentPage;
    private PageView2 startPage;
    private int startIndex = Integer.MAX_VALUE;
    private LayoutView startView;
    private boolean dirty;
    private boolean finished;
    private boolean stopped;
    private boolean locked;
    private boolean structureChanged;
    private boolean needsLayout;
    private int changedPage = Integer.MAX_VALUE;
    private long bodyEnd;
    private long footNoteEnd = 3458764513820540928L;
    private long endNoteEnd = 4611686018427387904L;

    public LayoutState(ViewSequence body, ViewSequence endNotes, ViewSequence footNotes, Document2 doc) {
        this.body = body;
        this.endNotes = endNotes;
        this.footNotes = footNotes;
        this.doc = doc;
    }

    public ViewSequence getBodyList() {
        return body;
    }

    public Document2 getDocument() {
        return doc;
    }

    public void setFootNoteList(ViewSequence list) {
        footNotes = list;
    }

    public void setEndNoteList(ViewSequence list) {
        endNotes = list;
    }

    public ViewSequence getFootNoteList() {
        return footNotes;
    }

    public ViewSequence getEndNoteList() {
        return endNotes;
    }

    /** Marks the layout for a new pass (from the start index and page). */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            finished = false;
            stopped = false;
            structureChanged = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The first changed paragraph (Integer.MAX_VALUE: none); the lowest index given wins. */
    public void setStartIndex(int index) {
        startIndex = index == Integer.MAX_VALUE ? index : Math.min(startIndex, index);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartView(LayoutView view) {
        startView = view;
    }

    public LayoutView getStartView() {
        return startView;
    }

    public void setStartPage(PageView2 page) {
        startPage = page;
    }

    /** Sets the page number from which pages are laid out again. */
    public void setStartPage(int pageIndex) {
        changedPage = pageIndex;
    }

    public PageView2 getStartPage() {
        return startPage;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int index) {
        layoutIndex = index;
    }

    public LayoutView getPendingFrag() {
        return pendingFrag;
    }

    public void setPendingFrag(LayoutView frag) {
        pendingFrag = frag;
    }

    public PageView2 getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(PageView2 page) {
        currentPage = page;
    }

    /** The page laid out last, or null once layout is finished. */
    public PageView2 layoutNextPage() {
        return finished ? null : currentPage;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isComplete() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        if (finished) {
            dirty = false;
            stopped = true;
            startIndex = Integer.MAX_VALUE;
            startPage = null;
            startView = null;
        }
    }

    /** True when a layout step has nothing more to do. */
    public boolean isStopped() {
        return stopped || finished;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** The cached pages stand for the whole document: every area counts as laid out. */
    public void finishFromCache() {
        bodyEnd = doc.getAreaEndOffset(0L);
        footNoteEnd = doc.getAreaEndOffset(3458764513820540928L);
        endNoteEnd = doc.getAreaEndOffset(4611686018427387904L);
        layoutIndex = body != null ? body.getSize() : 0;
        setFinished(true);
    }

    public long getBodyEnd() {
        return bodyEnd;
    }

    public void setBodyEnd(long end) {
        bodyEnd = end;
    }

    public long getFootNoteEnd() {
        return footNoteEnd;
    }

    public long getEndNoteEnd() {
        return endNoteEnd;
    }

    public long getBodyOffset() {
        return bodyEnd;
    }

    public long getFootNoteOffset() {
        return footNoteEnd;
    }

    public long getEndNoteOffset() {
        return endNoteEnd;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** True once since the last call when the page structure changed in a pass. */
    public boolean isStructureChanged() {
        boolean changed = structureChanged;
        structureChanged = false;
        return changed;
    }

    /** The first page number laid out again by the last pass. */
    public int getChangedPage() {
        return changedPage;
    }

    public void setNeedsLayout(boolean needs) {
        needsLayout = needs;
        if (needs) {
            setDirty(true);
        }
    }

    public boolean isNeedsLayout() {
        return needsLayout;
    }

    public void release() {
        currentPage = null;
        startPage = null;
        startView = null;
        pendingFrag = null;
    }

    public void dispose() {
        release();
        body = null;
        footNotes = null;
        endNotes = null;
    }
}
