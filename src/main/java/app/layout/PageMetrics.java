/*
 * Copies a page's size and margins into final fields when built, so later changes to the page are
 * not seen, and derives the body size by subtracting opposite margins.
 */
package app.layout;

/**
 * Geometry of a page: its size, its margins and the size of its body.
 */
public class PageMetrics {

    public final float width;
    public final float height;
    public final float topMargin;
    public final float leftMargin;
    public final float bottomMargin;
    public final float rightMargin;

    public PageMetrics(PageView2 page) {
        width = page.getWidth();
        height = page.getPageHeight();
        topMargin = page.getTopMargin();
        leftMargin = page.getLeftMargin();
        bottomMargin = page.getBottomMargin();
        rightMargin = page.getRightMargin();
    }

    public float getBodyWidth() {
        return width - leftMargin - rightMargin;
    }

    /**
     * There is no clamp: for example, a height of 842 with margins of 72 each gives 698, and
     * margins larger than the height give a negative result.
     */
    public float getBodyHeight() {
        return height - topMargin - bottomMargin;
    }
}
