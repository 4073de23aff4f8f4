/*
 * Persists handwriting pen settings as one LitePal row. Fields cover pen type, the previous type,
 * and the color, alpha and width index for each pen kind, plus a double-click flag and a split
 * flag. Field initializers give a fresh instance its values until setters change them. Every
 * member is a plain getter or setter with no validation, so any int or null string is accepted as
 * is.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * 手写笔的整体属性
 */
public class IsfAttrModel extends LitePalSupport {

    /**
     * A fixed identifier constant. No member of this class reads it.
     */
    static public final int ISF_ATTR_MODEL_ID = 10001;


    /**
     * The -1 defaults let a reader tell an unset id or pen type from a real one.
     */
    private int pId = -1;
    private int isfType = -1;//笔类型
    private int isfPreType = -1;//上一笔类型
    private int customDoubleClickFlag = 0;
    /**
     * Color fields are packed Android ARGB ints, with alpha in the top byte and then red, green
     * and blue.
     */
    private int penColor = 0xff000000;
    private int penAlpha = 0;
    private int penWidthIndex = 0;
    /**
     * The string forms of the colors start null and are kept separately from the int colors.
     * Setting one does not update the other.
     */
    private String penColorStr = null;
    private int markPenColor = 0xffff5d5d;
    private int markPenAlpha = 20;
    private int markPenWidthIndex = 1;
    private String markPenColorStr = null;
    private int hightlightPenColor = 0xffffde52;
    private int underlinePenColor = 0xff000000;
    /**
     * This is a primitive boolean, so it defaults to false.
     */
    private boolean isSplit;

    public int getCustomDoubleClickFlag() {
        return customDoubleClickFlag;
    }

    public int getHightlightPenColor() {
        return hightlightPenColor;
    }

    public int getIsfPreType() {
        return isfPreType;
    }

    public int getIsfType() {
        return isfType;
    }

    public int getMarkPenAlpha() {
        return markPenAlpha;
    }

    public int getMarkPenColor() {
        return markPenColor;
    }

    public String getMarkPenColorStr() {
        return markPenColorStr;
    }

    public int getMarkPenWidthIndex() {
        return markPenWidthIndex;
    }

    public int getPId() {
        return pId;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public int getPenColor() {
        return penColor;
    }

    public String getPenColorStr() {
        return penColorStr;
    }

    public int getPenWidthIndex() {
        return penWidthIndex;
    }

    /**
     * The getter is named getSplit, not isSplit, while the setter is setSplit.
     */
    public boolean getSplit() {
        return isSplit;
    }

    public int getUnderlinePenColor() {
        return underlinePenColor;
    }

    public void setCustomDoubleClickFlag(int customDoubleClickFlag) {
        this.customDoubleClickFlag = customDoubleClickFlag;
    }

    public void setHightlightPenColor(int hightlightPenColor) {
        this.hightlightPenColor = hightlightPenColor;
    }

    public void setIsfPreType(int isfPreType) {
        this.isfPreType = isfPreType;
    }

    public void setIsfType(int isfType) {
        this.isfType = isfType;
    }

    public void setMarkPenAlpha(int markPenAlpha) {
        this.markPenAlpha = markPenAlpha;
    }

    public void setMarkPenColor(int markPenColor) {
        this.markPenColor = markPenColor;
    }

    public void setMarkPenColorStr(String markPenColorStr) {
        this.markPenColorStr = markPenColorStr;
    }

    public void setMarkPenWidthIndex(int markPenWidthIndex) {
        this.markPenWidthIndex = markPenWidthIndex;
    }

    public void setPId(int pId) {
        this.pId = pId;
    }

    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public void setPenColorStr(String penColorStr) {
        this.penColorStr = penColorStr;
    }

    public void setPenWidthIndex(int penWidthIndex) {
        this.penWidthIndex = penWidthIndex;
    }

    public void setSplit(boolean split) {
        isSplit = split;
    }

    public void setUnderlinePenColor(int underlinePenColor) {
        this.underlinePenColor = underlinePenColor;
    }
}
