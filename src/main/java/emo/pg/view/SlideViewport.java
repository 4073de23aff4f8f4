/*
 * Fits a page of pageSize into a view of viewWidth by viewHeight pixels, producing a zoom and the
 * page rectangle in bounds. When scaling is enabled, layoutPage fits the page either to the view
 * width or to the view height, takes the zoom from the fitted size over the page width rounded to
 * two decimals, then centres the page at that zoom. Most setters relayout through refresh, which
 * is layoutPage(0); setViewDimensions, setPageSize and setAspectRatio only store values. setZoom
 * turns scaling off so the given zoom is kept. In landscape, page width and height swap.
 */
package emo.pg.view;

import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import com.syrotro.ui.device.DeviceInfo2;
import emo.commonkit.number.NumberUtil;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.pg.model.Presentation;

public final class SlideViewport {

    /**
     * [get/put]viewport view bounds
     */
    private Rectangle bounds;
    /**
     * current viewport actual pixel width
     */
    private int viewWidth;
    /**
     * current viewport actual pixel height
     */
    private int viewHeight;
    /**
     * page size
     */
    Dimension pageSize;
    /**
     * current viewport zoom value.
     */
    private double zoom;
    /**
     * zoom enabled , default true
     */
    private boolean scaleEnabled;
    /**
     * current page height/width
     */
    private double aspectRatio;

    /**
     * When true the page is laid out rotated, its width taken from page height and vice versa, and
     * isWidthLimited is always false.
     */
    private boolean landscape;
    /**
     * Only compared and stored here; a change triggers refresh.
     */
    private boolean fitEnabled;
    private Presentation presentation;
    /**
     * [get]current viewport view location top-left position.
     */
    private Point location;

    {
        pageSize = new Dimension(0, 0);
        bounds = new Rectangle();
        scaleEnabled = true;
        aspectRatio = 0.75;// 4:3
        location = new Point();
    }

    public SlideViewport() {
        bounds = new Rectangle();
        // Initial zoom, used until a layout with scaling enabled computes one.
        zoom = 0.33;
    }

    /**
     * True in portrait when the page height at view width fits in the view height, both with 10 px
     * margins on each side; e.g. 1080x1920 at 0.75 gives 795 < 1900, so it is width-limited.
     */
    private boolean isWidthLimited() {
        return !landscape && (int) ((viewWidth - 2 * 10) * aspectRatio) < (viewHeight - 2 * 10);
    }

    private void refresh() {
        layoutPage(0);
    }

    /**
     * Same fitting rule as layoutPage, applied to the given size and orientation without changing
     * any state. Example: portrait 1080x1920, aspect 0.75 and page width 720 are width-limited,
     * giving a rectangle width of 1080 and a zoom of 1.5.
     */
    public double computeZoom(boolean isLand, int viewWidth, int viewHeight, boolean fitPage) {
        Rectangle pageBound = new Rectangle();
        // The branch depends on the orientation and view size passed in.
        if (!isLand && (int) ((viewWidth - 2 * 10) * aspectRatio) < (viewHeight - 2 * 10)) {
            int toolbarHeight = 0;
            double saveHeight = (double) (viewWidth) * aspectRatio;
            int saveWidth = (int) saveHeight;
            int y_offset = (int) (((double) (viewHeight - toolbarHeight) - saveHeight) / 2.0);
            if (!isLand)
                pageBound.setBounds(0, y_offset, viewWidth, saveWidth);
            else
                pageBound.setBounds(0, y_offset, saveWidth, viewWidth);
        } else {
            int toolbarHeight = 0;
            int x_offset = (int) (((double) (viewWidth) - (double) (viewHeight - toolbarHeight) / aspectRatio) / 2.0);
            int saveWidth = (int) (((double) (viewHeight - toolbarHeight)) / aspectRatio);
            if (!isLand)
                pageBound.setFrame(x_offset, 0, saveWidth, viewHeight - toolbarHeight);
            else
                pageBound.setBounds(x_offset, 0, (int) ((double) (viewHeight - toolbarHeight) * aspectRatio), viewHeight - toolbarHeight);
        }
        // Zoom is measured along the page width, which maps to the rectangle height in landscape.
        double zoomx = (double) ((!isLand) ? pageBound.width : pageBound.height) / (double) pageSize.width;
        return NumberUtil.round(zoomx, 2);
    }

    public Point getLocation() {
        // The same Point is reused and refreshed from bounds on each call.
        location.setLocation(bounds.x, bounds.y);
        return location;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public double getZoom() {
        // A non-positive zoom is replaced by 0.1 and stored, so later reads stay positive.
        if (zoom <= 0.0)
            zoom = 0.1;
        return zoom;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /**
     * Scales view size, page size and bounds in place, recomputes the aspect ratio from the new
     * page size, and keeps the bounds centred without a relayout. Example: a 100 px wide rectangle
     * at x=0 scaled by 0.5 becomes 50 wide at x=25.
     */
    public void scalePageSize(float scaleX, float scaleY) {
        double origin_width = bounds.getWidth();
        double origin_height = bounds.getHeight();

        viewWidth *= scaleX;
        viewHeight *= scaleY;
        pageSize.setSize(pageSize.width * scaleX, pageSize.height * scaleY);
        aspectRatio = (double) pageSize.height / pageSize.width;

        bounds.setSize((int) (bounds.getWidth() * scaleX), (int) (bounds.getHeight() * scaleY));
        bounds.x = (int) (bounds.x + (origin_width - bounds.getWidth()) / 2);
        bounds.y = (int) (bounds.y + (origin_height - bounds.getHeight()) / 2);

    }

    void setZoomAndRefresh(double zoom) {
        // If scaling is enabled, refresh recomputes the zoom and this value is lost.
        this.zoom = NumberUtil.round(zoom, 2);
        this.refresh();
    }

    /**
     * When scaling is enabled, bounds is first set to the fitted rectangle only to derive the
     * zoom, then replaced by the centred rectangle at that zoom.
     */
    protected void layoutPage(int infoBarHeight) {
        if (isScaleEnabled()) { // calculate zoom value
            if (isWidthLimited()) {
                int toolbarHeight = 0;
                if (!landscape)
                    // portrait view
                    bounds.setBounds(0, (int) (((double) (viewHeight - toolbarHeight) - (double) (viewWidth - toolbarHeight) * aspectRatio) / 2.0), viewWidth - 0, (int) (((double) (viewWidth - 0)) * aspectRatio));
                else { // landscape view
                    bounds.setBounds(0, (int) (((double) (viewHeight - toolbarHeight) - (double) (viewWidth - toolbarHeight) * aspectRatio) / 2.0), (int) (((double) (viewWidth - 0)) * aspectRatio), viewWidth - 0);
                }
            } else {
                int toolbarHeight = 0;

                if (!landscape) {
                    // Height-limited portrait: the page takes the full height and is centred
                    // horizontally; e.g. 2000x1000 at 0.75 gives width 1333 at x 333.
                    bounds.setFrame((int) (((double) (viewWidth) - (double) (viewHeight - toolbarHeight) / aspectRatio) / 2.0), 0, (int) (((double) (viewHeight - toolbarHeight)) / aspectRatio), viewHeight - toolbarHeight);
                } else
                    bounds.setBounds((int) (((double) (viewWidth) - (double) (viewHeight - toolbarHeight) * aspectRatio) / 2.0), 0, (int) ((double) (viewHeight - toolbarHeight) * aspectRatio), viewHeight - toolbarHeight);
            }

            // Example: a fitted width of 1080 over a page width of 720 gives a zoom of 1.5.
            zoom = (double) ((!landscape) ? bounds.width : bounds.height) / (double) pageSize.width;
            zoom = NumberUtil.round(zoom, 2);
        }

        // setup viewport view bounds
        double zoomed_pagex = zoom, zoomed_pagey = zoom;
        double width = zoomed_pagex * pageSize.width;
        double height = zoomed_pagey * pageSize.height;
        // A rotated page swaps the zoomed width and height.
        if (landscape) {
            width = zoomed_pagey * pageSize.height;
            height = zoomed_pagex * pageSize.width;
        }
        // center page view.
        double realY;
        double realX = ((double) viewWidth - width) / 2.0;

        // A page larger than the view is pinned to the top-left edge instead of getting a negative
        // offset.
        if (realX <= 0.0)
            realX = 0.0;
        realY = ((double) viewHeight - height) / 2.0;

        if (realY <= 0.0)
            realY = 0.0;
        // 在页面偏移的时候，要考虑工具栏的高度
        if (infoBarHeight != 0 && (!SystemConfig.PHONE || !DeviceInfo2.isFolded(MainTool.getContext()))) {
            realY -= infoBarHeight;
        }
        bounds.setBounds((int) realX, (int) realY, (int) width, (int) height);
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        // Relayout only when the flag actually changes.
        if (this.scaleEnabled != scaleEnabled) {
            this.scaleEnabled = scaleEnabled;
            this.refresh();
        }
    }

    public void setPresentation(Presentation pres) {
        this.presentation = pres;
    }

    public void setFitEnabled(boolean value) {
        if (fitEnabled != value) {
            fitEnabled = value;
            this.refresh();
        }
    }

    /**
     * Copies the size into its own Dimension and ignores null; aspectRatio is not updated and no
     * relayout happens.
     */
    public void setPageSize(Dimension size) {
        if (size != null) {
            pageSize.setSize(size.width, size.height);
        }
    }

    public void setZoom(double zoom) {
        // A non-positive zoom becomes 1.0.
        if (zoom <= 0.0)
            zoom = 1.0;
        // Compares against the unrounded argument; turning scaling off may refresh once inside
        // setScaleEnabled, and zoomChanged can cause a second refresh with the stored zoom.
        boolean zoomChanged = (this.zoom != zoom || isScaleEnabled());
        this.zoom = NumberUtil.round(zoom, 2);
        this.setScaleEnabled(false);
        if (zoomChanged) {
            this.refresh();
        }
    }

    /**
     * set viewport view width/height pixels change to layout based event.
     *
     * @param w viewport view width pixel number
     */
    public void setViewSize(int w, int h) {
        setViewDimensions(w, h);
        refresh();
    }

    /**
     * Same as setViewSize, but the layout shifts the page up by infoBarHeight.
     */
    public void setViewSizeAndLayout(int infoBarHeight, int w, int h) {
        setViewDimensions(w, h);
        layoutPage(infoBarHeight);
    }

    public void setViewSizeLandscape(int width, int height, boolean isLand) {
        setViewDimensions(width, height);
        landscape = isLand;
        refresh();
    }

    /**
     * 内部方法，仅改变viewXXX的变量值
     */
    public void setViewDimensions(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setAspectRatio(double aspectRatio) {
        // Non-positive ratios are ignored, and the new ratio applies only at the next layout.
        if (aspectRatio > 0.0)
            this.aspectRatio = aspectRatio;
    }
}
