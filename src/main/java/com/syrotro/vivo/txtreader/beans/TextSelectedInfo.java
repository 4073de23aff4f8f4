/*
 * Carries a selected region as its text plus two rectangles, one at the start and one at the end
 * of the selection.
 */
package com.syrotro.vivo.txtreader.beans;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 原始文档中一块区域被选中的相关信息接口封装
 */
public class TextSelectedInfo {

    private RectF rcStartLF;
    private RectF rcEndRB;
    private String selectedText;

    public TextSelectedInfo(RectF rcStartLF, RectF rcEndRB, String selectedText) {
        this.rcStartLF = rcStartLF;
        this.rcEndRB = rcEndRB;
        this.selectedText = selectedText;
    }

    /**
     * The rectangle getters return the stored objects themselves.
     */
    public RectF getEndRBRect() {
        return rcEndRB;
    }

    /**
     * Builds a new point from the end rectangle's right-bottom corner on each call, or null when
     * no end rectangle was given.
     */
    public PointF getEndRightBottom() {
        return rcEndRB == null ? null : new PointF(rcEndRB.right, rcEndRB.bottom);
    }

    public String getSelectedText() {
        return selectedText;
    }

    public RectF getStartLFRect() {
        return rcStartLF;
    }

    public PointF getStartLeftTop() {
        return rcStartLF == null ? null : new PointF(rcStartLF.left, rcStartLF.top);
    }
}
