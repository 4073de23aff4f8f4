package emo.chart.control;

import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

/**
 * A rectangular part of a chart (chart area, titles, legend) in model units of the chart. A
 * position or size is either held in model units or, when its scale is not -1, as a fraction of
 * the chart's model width or height; subclasses that store the fractions in the chart's records
 * override the scale accessors. View coordinates are model coordinates times the chart's scale.
 */
public class ChartInteriorRegion {

    /** The chart this region belongs to. */
    protected VChart chart;

    /** Gap in model units kept between the chart edge, the title, the legend and the area. */
    protected int spaces = 5;

    private int x;
    private int y;
    private int width;
    private int height;
    private float xScale = -1;
    private float yScale = -1;
    private float widthScale = -1;
    private float heightScale = -1;

    public ChartInteriorRegion(VChart chart) {
        this.chart = chart;
    }

    public int getX() {
        float s = getXScale();
        return s == -1 ? x : (int) (s * chart.getModelWidth());
    }

    public int getY() {
        float s = getYScale();
        return s == -1 ? y : (int) (s * chart.getModelHeight());
    }

    public int getWidth() {
        float s = getWidthScale();
        return s == -1 ? width : (int) (s * chart.getModelWidth());
    }

    public int getHeight() {
        float s = getHeightScale();
        return s == -1 ? height : (int) (s * chart.getModelHeight());
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getXScale() {
        return xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    /** Whether the region has a position of its own rather than one laid out automatically. */
    public boolean isDefined() {
        return getXScale() != -1 && getYScale() != -1;
    }

    public int getViewX(float scale) {
        return (int) (getX() * scale);
    }

    public int getViewY(float scale) {
        return (int) (getY() * scale);
    }

    public int getViewWidth(float scale) {
        return (int) (getWidth() * scale);
    }

    public int getViewHeight(float scale) {
        return (int) (getHeight() * scale);
    }

    public int getViewX() {
        return getViewX(chart.getWidthScale());
    }

    public int getViewY() {
        return getViewY(chart.getHeightScale());
    }

    public int getViewWidth() {
        return getViewWidth(chart.getWidthScale());
    }

    public int getViewHeight() {
        return getViewHeight(chart.getHeightScale());
    }

    /** The region in model units of the chart. */
    public Rectangle getModelBounds() {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    /** The region's own drawing extent, at its origin, in model units. */
    public Rectangle getModelDrawingArea() {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    public boolean contains(int px, int py) {
        return px >= getX() && py >= getY() && px < getX() + getWidth() && py < getY() + getHeight();
    }

    /** 0: the region keeps its size; other values let it scale its text with the chart. */
    public int getAutoScale() {
        return 0;
    }

    public int getShareFillStyleIndex() {
        return -1;
    }

    public int getShareLineStyleIndex() {
        return -1;
    }

    public boolean isEditing() {
        return false;
    }

    public void stopEdit() {
    }

    public void stopEdit(boolean isNew) {
        stopEdit();
    }

    public void draw(Graphics g, boolean isPaper, int status, float xScale, float yScale) {
    }

    public void dispose() {
        chart = null;
    }
}
