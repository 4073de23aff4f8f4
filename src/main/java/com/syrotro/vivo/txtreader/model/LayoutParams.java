package com.syrotro.vivo.txtreader.model;

import android.graphics.PointF;

/**
 * Page geometry of a text model: page size, margins and zoom. Sizes are kept unzoomed; the
 * getters named "Zoomed" and the visible sizes apply the zoom. Until setMargin is called the
 * margins are a share of the page: a twentieth of the width at each side (an eighth in normal
 * landscape, where lines would be long) and a fortieth of the height at top and bottom.
 */
public class LayoutParams {
    /** Gap between pages, unzoomed, when pages are shown one under another as sheets. */
    private static final int PAGE_GAP = 5;

    private boolean pageModel;
    private boolean normalLand;
    private float zoom;
    private int pageHeight;
    private int pageWidth;
    private boolean marginSet;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    public LayoutParams(boolean pageModel, boolean normalLand, float zoom, int pageHeight, int pageWidth) {
        this.pageModel = pageModel;
        this.normalLand = normalLand;
        this.zoom = zoom;
        setPageSize(pageHeight, pageWidth);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPageModel(boolean pageModel) {
        this.pageModel = pageModel;
    }

    public void setNormalLand(boolean normalLand) {
        this.normalLand = normalLand;
        if (!marginSet) {
            defaultMargins();
        }
    }

    public void setPageSize(int pageHeight, int pageWidth) {
        this.pageHeight = pageHeight;
        this.pageWidth = pageWidth;
        if (!marginSet) {
            defaultMargins();
        }
    }

    public void setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        marginSet = true;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    private void defaultMargins() {
        marginLeft = marginRight = pageWidth / (normalLand ? 8 : 20);
        marginTop = marginBottom = pageHeight / 40;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public float getZoomedPageWidth() {
        return pageWidth * zoom;
    }

    public float getZoomedPageHeight() {
        return pageHeight * zoom;
    }

    public float getZoomedMarginLeft() {
        return marginLeft * zoom;
    }

    public float getZoomedMarginTop() {
        return marginTop * zoom;
    }

    public float getZoomedMarginRight() {
        return marginRight * zoom;
    }

    public float getZoomedMarginBottom() {
        return marginBottom * zoom;
    }

    /** Width left for text inside the margins, zoomed. */
    public int requestVisibleWidth() {
        return (int) ((pageWidth - marginLeft - marginRight) * zoom);
    }

    /** Height left for lines inside the margins, zoomed. */
    public int requestVisibleHeight() {
        return (int) ((pageHeight - marginTop - marginBottom) * zoom);
    }

    /**
     * The zoomed width of a page and the zoomed step from one page to the next, which in page
     * model includes the gap between sheets.
     */
    public PointF getPageSize(boolean isPageModel) {
        return new PointF(pageWidth * zoom, (pageHeight + (isPageModel ? PAGE_GAP : 0)) * zoom);
    }

    /** The zoomed size of the text area of a page. */
    public PointF getPageContentSize() {
        return new PointF(requestVisibleWidth(), requestVisibleHeight());
    }
}
