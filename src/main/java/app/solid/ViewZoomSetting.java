package app.solid;

import java.io.Serializable;

/**
 * How a document view is zoomed: the zoom percent, the zoom type (0 a percent, other types fit
 * the page in ways the layouts choose), how many pages stand across and down (for multi-page
 * zoom; the same bytes hold the lower and upper scale ratios of slide views), a ratio and the
 * view the setting belongs to. Settings are kept in shared object tables, so equal settings are
 * equal objects.
 */
public class ViewZoomSetting implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private short zoom = 100;
    private byte zoomType;
    private byte columns = 1;
    private byte rows = 1;
    private int ratio;
    private int viewMode;

    public ViewZoomSetting() {
    }

    public ViewZoomSetting(short zoom, byte zoomType, byte columns, byte rows, int ratio) {
        this.zoom = zoom;
        this.zoomType = zoomType;
        this.columns = columns;
        this.rows = rows;
        this.ratio = ratio;
    }

    public short getZoom() {
        return zoom;
    }

    public short getZoomPercent() {
        return zoom;
    }

    public short getPercent() {
        return zoom;
    }

    public short getZoomValue() {
        return zoom;
    }

    public void setZoom(short zoom) {
        this.zoom = zoom;
    }

    public void setZoomPercent(short zoom) {
        this.zoom = zoom;
    }

    public void setZoomValue(short zoom) {
        this.zoom = zoom;
    }

    public byte getZoomType() {
        return zoomType;
    }

    public void setZoomType(byte zoomType) {
        this.zoomType = zoomType;
    }

    public byte getColumnCount() {
        return columns;
    }

    public byte getRowCount() {
        return rows;
    }

    /** The lower and upper scale ratios of a slide view (kept where page counts are). */
    public void setScaleRatio(byte lower, byte upper) {
        this.columns = lower;
        this.rows = upper;
    }

    public int getRatio() {
        return ratio;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewType(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewZoomSetting)) {
            return false;
        }
        ViewZoomSetting s = (ViewZoomSetting) o;
        return zoom == s.zoom && zoomType == s.zoomType && columns == s.columns && rows == s.rows
                && ratio == s.ratio && viewMode == s.viewMode;
    }

    @Override
    public int hashCode() {
        return ((zoom * 31 + zoomType) * 31 + columns * 7 + rows) * 31 + ratio + viewMode * 17;
    }
}
