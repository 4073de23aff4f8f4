package app.layout;

import android.view.View;
import emo.simpletext.control.SimpleTextView;
import layout.view.LayoutView;

/**
 * Drawing helpers of the page layout: the direction a run is drawn in from its text flow (for the
 * runs and for TextLayout's bidi drawing), and the placing of the pages of the page view in rows
 * (the zoom that shows several pages side by side).
 */
public final class PageRenderer {

    private PageRenderer() {
    }

    /**
     * The leaf direction a run is drawn in (TextLayout.drawRunMode: 0 left to right, 1 right to
     * left, 2 top to bottom, 3 bottom to top) for the text flow flow (0 horizontal, 1 vertical with
     * East Asian characters upright, 2 turned 270 degrees, 3 turned 90 degrees) in a paragraph of
     * bidi level baseLevel (odd: right to left, which only turns horizontal text).
     */
    public static short getDrawDirection(byte flow, byte baseLevel) {
        switch (flow) {
            case 1:
            case 3:
                return 2;
            case 2:
                return 3;
            default:
                return (short) ((baseLevel & 1) != 0 ? 1 : 0);
        }
    }

    /**
     * The character direction byte drawRunMode takes for the text flow flow: high nibble for East
     * Asian characters, low nibble for the others; 0 keeps a character upright along the line, 1
     * turns it with the line. Vertical flow (1) stands every character upright (drawRunVertical);
     * turned flows (2, 3) turn them all with the line.
     */
    public static byte getDrawPosition(byte flow, byte baseLevel) {
        return flow == 2 || flow == 3 ? (byte) 0x11 : 0;
    }

    /**
     * Places the pages from first in rows of columns pages (the multi-page zoom: the zoom is chosen
     * so that rows of them fit the window), pageSpace between them, each row centred in the
     * window's width at the view's zoom; the root takes the size of all rows.
     */
    public static void layoutPages(PageLayoutView root, PageView2 first, float pageSpace, float width,
            float height, int zoomType, int columns, int rows) {
        float gap = Math.max(0.0F, pageSpace);
        int perRow = Math.max(1, columns);
        float zoom = 1.0F;
        View container = root.getContainer();
        if (container instanceof SimpleTextView && ((SimpleTextView) container).getZoom() > 0) {
            zoom = ((SimpleTextView) container).getZoom();
        }
        float visible = width / zoom;
        float y = gap;
        float right = 0.0F;
        LayoutView page = first;
        while (page != null) {
            int count = 0;
            float rowWidth = 0.0F;
            float rowHeight = 0.0F;
            for (LayoutView p = page; p != null && count < perRow; p = p.getNextView(), count++) {
                rowWidth += p.getWidth();
                rowHeight = Math.max(rowHeight, p.getHeight());
            }
            rowWidth += gap * (count - 1);
            float x = Math.max(gap, (visible - rowWidth) / 2.0F);
            for (int i = 0; i < count; i++) {
                page.setLocation(x, y);
                x += page.getWidth() + gap;
                page = page.getNextView();
            }
            right = Math.max(right, x);
            y += rowHeight + gap;
        }
        root.layoutWidth = Math.max(visible, right);
        root.layoutHeight = y;
        root.setSize(root.layoutWidth, root.layoutHeight);
    }

    /**
     * The margin a link range view (an embedded sheet range laid out in a line) keeps beside the
     * line on its leading side: the paragraph span's top margin, or its bottom margin when top is
     * false, as the fragments of the view take them (LinkRangeUtil).
     */
    public static float computeMargin(emo.simpletext.view.LayoutState state, LayoutView view,
            emo.simpletext.view.ViewSpan span, boolean top) {
        return top ? span.topMargin : span.bottomMargin;
    }
}
