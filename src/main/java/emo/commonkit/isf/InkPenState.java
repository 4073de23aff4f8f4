package emo.commonkit.isf;

import app.editor.ShapeObject;

/**
 * Placement and life of one ink drawing: its bounds in document units (x, y, width, height), the
 * page (or sheet, slide) index and region offset it was drawn in, the shape object it became, the
 * pen colour and width, the number of points, and whether it is erased. Undo edits that keep an
 * erased or inserted drawing retain it; the drawing may be released when no edit holds it.
 */
public class InkPenState {
    private ShapeObject shape;
    private final int index;
    private final float offset;
    private float x;
    private float y;
    private float width;
    private float height;
    private int color;
    private float penWidth;
    private int inkId;
    private boolean deleted;
    private boolean hidden;
    private Float scaleFactor;
    private int holders;
    private byte[] data;
    /** Points of the drawing's strokes, counted as strokes are attached. */
    public int pointCount;

    public InkPenState(ShapeObject shape, int index, float offset) {
        this.shape = shape;
        this.index = index;
        this.offset = offset;
    }

    public int getIndex() {
        return index;
    }

    public float getOffset() {
        return offset;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public ShapeObject getShape() {
        return shape;
    }

    public void setShape(ShapeObject shape) {
        this.shape = shape;
    }

    /** The shape object the drawing became; such a drawing is drawn by its shape. */
    public ShapeObject getGroup() {
        return shape;
    }

    public void attachObject(Object o) {
        if (o instanceof ShapeObject) {
            shape = (ShapeObject) o;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.penWidth = width;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public int getInkId() {
        return inkId;
    }

    public void setInkId(int inkId) {
        this.inkId = inkId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden || deleted;
    }

    /** Zoom of the page the drawing was made on, set when the regions are laid out. */
    public void setScaleFactor(Float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public Float getScaleFactor() {
        return scaleFactor;
    }

    /** Encoded bytes kept for the drawing, or null to encode its strokes when needed. */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** An undo edit keeps the drawing. */
    public void retain() {
        holders++;
    }

    /**
     * Called once for each removed undo edit that retained the drawing: true when no edit holds
     * it any more and it is not shown, so it may be released.
     */
    public boolean isReleasable() {
        if (holders > 0) {
            holders--;
        }
        return holders == 0 && deleted;
    }
}
