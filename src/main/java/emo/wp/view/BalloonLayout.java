package emo.wp.view;

import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.wp.model.WPDocument;
import layout.view.LayoutView;

/** The size of the comment balloons beside a page, from the document's show options. */
public final class BalloonLayout {

    private BalloonLayout() {
    }

    /**
     * The width of the comment balloons of page (layout units). The show options hold the width
     * (option 10, in hundredths) and how it is measured (unit, option 11): 1 is a percentage of
     * the page's width, else inches.
     */
    public static float calcCommentWidth(Document2 doc, long offset, LayoutView page, int unit) {
        return calcCommentWidth(doc, page == null ? 0 : page.getWidth(), unit);
    }

    /** The same width for a page pageWidth wide. */
    public static float calcCommentWidth(Document2 doc, float pageWidth, int unit) {
        if (!(doc instanceof WPDocument)) {
            return 0;
        }
        float value = ((WPDocument) doc).getTracker().getShowOptionScale();
        if (unit == 1) {
            return pageWidth * value / 100f;
        }
        return value * Units.unitsPerInch;
    }
}
