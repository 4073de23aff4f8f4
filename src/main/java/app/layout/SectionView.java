package app.layout;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;

/**
 * The part of a section that lies on one page (view type 6): its children are the paragraph
 * views of the section placed on the page; the footnotes and endnotes shown with it hang in
 * their own lists.
 */
public class SectionView extends BlockHolderView {

    /** Side of the page (-1 none) the section area is bound to. */
    public byte side = -1;
    private LayoutView footNoteView;
    private LayoutView endNoteView;

    public SectionView(Element2 section) {
        super(section);
    }

    @Override
    public int getType() {
        return 6;
    }

    public LayoutView getFootNoteView() {
        return footNoteView;
    }

    public void setFootNoteView(LayoutView view) {
        footNoteView = view;
    }

    public LayoutView getEndNoteView() {
        return endNoteView;
    }

    public void setEndNoteView(LayoutView view) {
        endNoteView = view;
    }

    /** Height used by the paragraph views placed so far. */
    public float getUsedHeight() {
        LayoutView last = getLastChild();
        return last == null ? 0.0F : last.getLayoutLocation((byte) 1) + last.getLayoutSpan((byte) 1);
    }

    /** Start of the first paragraph on the page, else of the section element. */
    @Override
    public long getStartOffset(Document2 doc) {
        LayoutView first = getChildView();
        if (first != null) {
            return first.getStartOffset(doc);
        }
        return element != null ? element.getStartOffset(doc) : 0L;
    }
}
