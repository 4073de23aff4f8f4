package app.layout;

import emo.commonkit.LineInfo;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.ChartStyle;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import layout.view.LayoutView;

/**
 * A paragraph-level view as the line views and the view cache see it: it paints the marks of
 * paragraph and line breaks, records whether a revision view hangs in it, keeps its cached
 * counterpart, and takes its hidden state and its offset from the page cache.
 */
public interface Paintable {

    /** Paints the break mark (ch1: 0 paragraph mark, else a line break) of a line at x, y. */
    void paintBreakSymbol(GraphicsContext g, float x, float y, float width, byte ch1, short wid, byte type,
            float scale, LineLayoutView line);

    boolean hasRevisionView();

    void setHasRevisionView(boolean has);

    /** 2 hides the paragraph (its offset is reset), 3 shows it at its stored offset. */
    void setHiddenParaStatus(int status);

    int getHiddenParaStatus();

    void setOffset(int offset);

    /** Makes the view a fragment of its element that starts at the document offset start. */
    void setFragOffset(long start, Document2 doc);

    /** The view kept in the view cache for this one, or null. */
    void setCacheObj(Object cacheObj);

    /** The child released with the cached view. */
    LayoutView getChildViewForCache();

    /**
     * Whether attrs (the neighbouring paragraph's attributes) give the same paragraph borders as
     * this view's paragraph, so that the two share one border box (PageLayout merges their
     * borders); borders, borderStart and borderEnd are the layout's view of the neighbour's borders.
     */
    boolean isBorderAttributeSame4Normal(AttributeSet2 attrs, ChartStyle borders, boolean borderStart, boolean borderEnd);

    /** The border and spacing state ParagraphLayout.prepareLine gave this paragraph in the last layout. */
    LineInfo getLineInfo();

    void setLineInfo(LineInfo info);
}
