package app.layout;

import doc.model.api.Document2;

/**
 * Finds the revision balloons (RevisionState views) that a page keeps beside its text, by the
 * document offset they stand for. One instance serves every view.
 */
public final class NavigatorHub {

    private static final NavigatorHub INSTANCE = new NavigatorHub();

    private NavigatorHub() {
    }

    public static NavigatorHub getInstance() {
        return INSTANCE;
    }

    /**
     * The balloon of page whose range holds offset: start <= offset < end, or offset == end when
     * bias is set (the caret stands after the revised text); null when the page has none there.
     */
    public RevisionState findRevisionAt(PageView2 page, long offset, boolean bias) {
        if (page == null || page.getAnnotations() == null) {
            return null;
        }
        for (Object o : page.getAnnotations()) {
            if (!(o instanceof RevisionState)) {
                continue;
            }
            RevisionState balloon = (RevisionState) o;
            Document2 doc = balloon.getDocument();
            if (doc == null) {
                continue;
            }
            long start = balloon.getStartOffset(doc);
            long end = balloon.getEndOffset(doc);
            if (offset >= start && (offset < end || bias && offset == end)) {
                return balloon;
            }
        }
        return null;
    }

    /**
     * Where a relayout after a change at changeStart (before it: -1, then offset counts) may
     * start: the start of page, the page that holds the changed paragraph, when that page starts
     * at or before the change; 0 (lay out from the start) without a page or when the page is the
     * first one.
     */
    public long findRelayoutStart(emo.wp.control.EWord word, long changeStart, long offset,
            LayoutState state, layout.view.LayoutView page, Document2 doc) {
        if (page == null || doc == null) {
            return 0L;
        }
        long pos = changeStart >= 0L ? changeStart : offset;
        long start = page.getStartOffset(doc);
        return start > 0L && start <= pos ? start : 0L;
    }

    /**
     * The field of view's document that holds offset (its start <= offset < its end; with bias
     * also the field that ends right at offset, the caret standing after it), or null.
     */
    public emo.simpletext.func.field.Field findField(layout.view.LayoutView view, long offset, boolean bias) {
        Document2 doc = view == null ? null : view.getDocument();
        if (doc == null || !(doc.getHandler(4) instanceof emo.wp.funcs.field.FieldHandler)) {
            return null;
        }
        emo.wp.funcs.field.FieldHandler fields = (emo.wp.funcs.field.FieldHandler) doc.getHandler(4);
        emo.simpletext.func.field.Field field = fields.getOutsideField(offset);
        if (field == null && bias && offset > 0) {
            field = fields.getOutsideField(offset - 1);
        }
        return field;
    }

    /**
     * The revision kind of the text of view (its leaf's first revision record, as RevisionFinder
     * reads it: 1 inserted, 2 deleted, 12/17/19 changed formats, as the revision balloons label
     * them), 0 when the text is not revised. The runs of kinds 1 and 2 take the balloon text style's (153) size and colour where
     * the view's filter asks for it (TextRunView5 under AttrFilter.scaleText, as RubyTextView does
     * for its balloon text). docAttrs is not needed to tell it.
     */
    public byte resolveFlag(emo.simpletext.view.DocAttrs docAttrs, layout.view.LayoutView view) {
        Document2 doc = view == null ? null : view.getDocument();
        doc.model.api.Element2 leaf = view == null ? null : view.getElement();
        if (doc == null || leaf == null) {
            return 0;
        }
        emo.simpletext.model.STAttrStyleManager sm = doc.getAttributeStyleManager();
        int[] revision = sm.getRevision(leaf);
        return sm.getRevisionCount(revision) == 0 ? 0 : (byte) sm.getRevisionType(revision, 0);
    }
}
