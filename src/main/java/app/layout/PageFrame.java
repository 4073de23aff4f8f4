package app.layout;

/**
 * The frame a page is shown in when pages are shown side by side: the page attached to it and
 * its place on the screen.
 */
public class PageFrame {

    private PageView2 page;
    private int screenIndex;

    public PageView2 getPage() {
        return page;
    }

    public void setPage(PageView2 page, int screenIndex) {
        this.page = page;
        this.screenIndex = screenIndex;
    }

    public int getScreenIndex() {
        return screenIndex;
    }
}
