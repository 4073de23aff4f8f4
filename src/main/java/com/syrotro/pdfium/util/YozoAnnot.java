/*
 * Mutable record of one annotation: its bounding edges, type, RGBA colour, page and index, stroke
 * width, paint style, form-field type and flags, point sequences and two native handles. Every
 * member is a plain getter or setter over its own field, except that the constructor fills several
 * fields at once and setColor splits one packed colour into four components. The class does not
 * validate values and does not enforce any call order; each setter simply overwrites its field.
 */
package com.syrotro.pdfium.util;

import com.android.java.awt.Color;

import java.util.ArrayList;
import java.util.List;

public class YozoAnnot {
    public float left = 0F;
    public float right = 0F;
    public float top = 0F;
    public float bottom = 0F;
    public int type;
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public int page;
    private int index;
    public float lineWidth = 1F;
    /**
     * Starts at -1 until setPagePtr assigns a value; annotPtr below follows the same rule. This
     * class only stores and returns these handles.
     */
    public long pagePtr = -1;
    public long annotPtr = -1;
    private boolean isHidden = false;
    /**
     * The default of 0 equals PaintType.FILL, so an annotation is treated as filled unless
     * setPaintType changes it.
     */
    private int paintType = 0;
    private int formFieldType;
    private int formFieldFlags;

    private boolean isYozoSignature = false;

    /**
     * The setters store the caller's list object itself, and the getters return the live list, so
     * changes made through either side show up here.
     */
    public List<YozoPoint> list = new ArrayList<>();
    public List<List<YozoPoint>> pathList = new ArrayList<>();

    private List<YozoPagePath> pagePathList = new ArrayList<>();

    public YozoAnnot() {
    }

    /**
     * The int edges are widened to float. Fields not passed in, such as type and lineWidth, keep
     * their defaults. Index has no setter, so this constructor is the only way to set it.
     */
    public YozoAnnot(int left, int right, int top, int bottom, int red, int green, int blue, int alpha, int page, int index) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.page = page;
        this.index = index;
    }

    public int getAlpha() {
        return alpha;
    }

    public long getAnnotPtr() {
        return annotPtr;
    }

    public int getBlue() {
        return blue;
    }

    public float getBottom() {
        return bottom;
    }

    public int getFormFieldFlags() {
        return formFieldFlags;
    }

    public int getFormFieldType() {
        return formFieldType;
    }

    public int getGreen() {
        return green;
    }

    public int getIndex() {
        return index;
    }

    public float getLeft() {
        return left;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public List<YozoPoint> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public List<YozoPagePath> getPagePathList() {
        return pagePathList;
    }

    public long getPagePtr() {
        return pagePtr;
    }

    public int getPaintType() {
        return paintType;
    }

    public List<List<YozoPoint>> getPathList() {
        return pathList;
    }

    public int getRed() {
        return red;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isYozoSignature() {
        return isYozoSignature;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAnnotPtr(long annotPtr) {
        this.annotPtr = annotPtr;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * Colour gives red, green and blue, and alpha is read from the top byte directly. For example,
     * 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0. The mask after >>> 24 keeps alpha
     * in 0–255 even when the int is negative.
     */
    public void setColor(int color) {
        Color c = new Color(color);
        this.red = c.getRed();
        this.green = c.getGreen();
        this.blue = c.getBlue();
        this.alpha = (color >>> 24) & 0xFF;
    }

    public void setFormFieldFlags(int formFieldFlags) {
        this.formFieldFlags = formFieldFlags;
    }

    public void setFormFieldType(int formFieldType) {
        this.formFieldType = formFieldType;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setList(List<YozoPoint> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagePathList(List<YozoPagePath> pagePathList) {
        this.pagePathList = pagePathList;
    }

    public void setPagePtr(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public void setPaintType(int paintType) {
        this.paintType = paintType;
    }

    public void setPathList(List<List<YozoPoint>> pathList) {
        this.pathList = pathList;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYozoSignature(boolean yozoSignature) {
        isYozoSignature = yozoSignature;
    }

    /**
     * Handles, visibility, pathList, pagePathList and the signature flag are left out of this
     * text.
     */
    @Override
    public String toString() {
        return "YozoAnnot{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                ", type=" + type +
                ", red=" + red +
                ", green=" + green +
                ", blue=" + blue +
                ", alpha=" + alpha +
                ", page=" + page +
                ", index=" + index +
                ", lineWidth=" + lineWidth +
                ", paintType =" + paintType +
                ", formFieldType =" + formFieldType +
                ", formFieldFlags =" + formFieldFlags +
                ", list=" + list +
                '}';
    }

    /**
     * Constants for paintType. The class is not static, but its static final ints can still be
     * read as YozoAnnot.PaintType.FILL without an instance.
     */
    public class PaintType {
        /**
         * 填充
         */
        public static final int FILL = 0;
        /**
         * 边框
         */
        public static final int STROKE = 1;
        /**
         * 填充边框
         */
        public static final int FILL_AND_STROKE = 2;

    }
}
