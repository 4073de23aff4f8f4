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
}
