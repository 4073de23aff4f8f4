/*
 * Mutable store of a shape's working state: point array, transform matrix, scale, flags,
 * dimensions, angle, level, text object, layout type and a dirty flag. Setters keep the references
 * they are given, so arrays passed to setPoints or setMatrix stay shared with the caller, and the
 * getters hand back those same objects. reset clears only part of this state so the object can be
 * reused.
 */
package emo.fc.f.animation;

import emo.wp.control.TextObject;

/**
 * 保存形状的一些状态属性
 */
public class ShapeState {
    /**存放索引*/
    private int index;

    /**存放点的值*/
    private short[] points;

    /**存储数目*/
    private int count;

    /**
     * Stored and returned by reference; no size or shape is enforced on the nested arrays, and
     * reset sets it back to null.
     */
    private float[][] matrix;

    /**缩放比例*/
    private float scale;

    /**存储当前标志位*/
    private int flags;

    /**存储宽度*/
    private int width;

    /**存储深度*/
    private int depth;

    /**存放角度*/
    private int angle;

    /**存放是否已经更改*/
    private boolean dirty;

    /**存放级别*/
    private int level;

    /**存储文本对象*/
    private TextObject textObject;

    /**存储当前的布局类型*/
    private int layoutType;

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public int getWidth() {
        return width;
    }

    public int getAngle() {
        return angle;
    }

    public int getDepth() {
        return depth;
    }

    public float[][] getMatrix() {
        return matrix;
    }

    public short[] getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public TextObject getTextObject() {
        return textObject;
    }

    public int getFlags() {
        return flags;
    }

    public int getCount() {
        return count;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Restores points, matrix, scale, dirty and layoutType to their defaults but keeps index,
     * count, flags, width, depth, angle, level and textObject, so a caller that needs those
     * cleared must set them itself.
     */
    public void reset(){
        points = null;
        matrix = null;
        scale = 0;
        dirty = false;
        layoutType = 0;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setMatrix(float[][] matrix) {
        this.matrix = matrix;
    }

    public void setPoints(short[] points) {
        this.points = points;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
