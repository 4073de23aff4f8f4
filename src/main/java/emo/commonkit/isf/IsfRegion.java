package emo.commonkit.isf;

import android.graphics.RectF;

/**
 * Part of a page where ink may be drawn, in document units: the visible rectangle of page id,
 * whose left edge is at offset (the page's x) and top at top (the page's y). bounds is the
 * rectangle less a border of half the pen width, so strokes stay on the page.
 */
public class IsfRegion {
    public final RectF bounds = new RectF();
    public int id;
    public float offset;
    public float top;
    private final RectF area = new RectF();

    public IsfRegion(float x, float y, float width, float height, int id, float offset, float top) {
        area.set(x, y, x + width, y + height);
        bounds.set(area);
        this.id = id;
        this.offset = offset;
        this.top = top;
    }

    public void setBorder(float border) {
        bounds.set(area.left + border, area.top + border, area.right - border, area.bottom - border);
    }

    public void recycle() {
        bounds.setEmpty();
        area.setEmpty();
    }
}
