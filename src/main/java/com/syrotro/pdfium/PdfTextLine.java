/*
 * Builds one line of text from text page objects: each appended object widens the line's bounding
 * rectangle, the isInSameLine checks decide by position whether an object or another line belongs
 * to it, and mergeLine joins two lines into one of them. Lines sort by top edge, and setLineIndex
 * writes the line's number down into every character it holds.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行文字
 */
public class PdfTextLine implements IPdfObject, IPdfText, Comparable<PdfTextLine>  {
    // 页码
    private int pdfPageIndex;
    // 行号
    private int lineIndex;
    // 文字片段总位置
    private RectF rectF;
    // 文字片段
    private ArrayList<PdfTextPageObject> objectList;
    // 根据缩放和偏移实时计算
    private RectF viewRectF;

    public PdfTextLine(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
        this.objectList = new ArrayList<>();
    }

    /**
     * 增加下一个文字对象
     *
     * @param pdfTextPageObject
     */
    public void appendTextPageObject(PdfTextPageObject pdfTextPageObject) {
        // The object is kept even when its rectangle is null; it then adds text but leaves the
        // bounds unchanged.
        objectList.add(pdfTextPageObject);
        mergeNextRectF(pdfTextPageObject.getRectF());
    }

    @Override
    public int compareTo(PdfTextLine o) {
        // Orders lines by ascending top, with a missing rectangle counted as top 0. Tops are
        // compared exactly: 10.6 against 10.2 orders the 10.2 line first.
        float f1 = o.getRectF() == null ? 0 : o.getRectF().top;
        float f2 = this.getRectF() == null ? 0 : this.getRectF().top;
        return Float.compare(f2, f1);
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public List<PdfTextPageObject> getObjectList() {
        return objectList;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    /**
     * @return PdfTextChar 有位置有字符，可以用于判定坐标点
     */
    public List<PdfTextChar> getPdfTextCharList() {
        // Flattens characters in object order into a new list each call, skipping objects whose
        // character list is null.
        List<PdfTextChar> result = new ArrayList<>();
        for (PdfTextPageObject tpo : objectList) {
            if (tpo.getTextCharList() != null) {
                for (PdfTextChar ptc : tpo.getTextCharList()) {
                    result.add(ptc);
                }
            }
        }
        return result;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    @Override
    public String getText() {
        StringBuffer result = new StringBuffer();
        for (PdfTextPageObject object : objectList) {
            result.append(object.getText());
        }
        return result.toString();
    }

    public RectF getViewRectF(float pageSize, float offsetX, float offsetY) {
        // The same lazy, reused rectangle as in PdfAnnot: a later call overwrites the one returned
        // earlier, and the bounds must be set first. Example: bounds (10, 20, 110, 32), pageSize
        // 2, offset (0, 100) gives (20, 140, 220, 164).
        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        viewRectF.set(rectF.left * pageSize, rectF.top * pageSize,
                rectF.right * pageSize, rectF.bottom * pageSize);
        viewRectF.offset(offsetX, offsetY);
        return viewRectF;
    }

    /**
     * 是否和当前范围在一条直线上
     *
     * @param textLine
     * @return
     */
    public boolean isInSameLine(PdfTextLine textLine) {
        // A line with no bounds accepts any line that has bounds; otherwise the two must overlap
        // vertically within 2 units. Example: with top 100 and bottom 112, a line with top 113
        // matches and one with top 115 does not, since 115 > 112 + 2.
        if (textLine.getRectF() == null) {
            return false;
        }
        if (rectF == null) {
            return true;
        }
        RectF nextRectF = textLine.getRectF();
        if (nextRectF.top > rectF.bottom + 2 || nextRectF.bottom < rectF.top - 2) {
            return false;
        }
        return true;
    }

    /**
     * 文字对象是否在当前行右侧且垂直方向重叠
     *
     * @param textPageObject
     * @return
     */
    public boolean isInSameLine(PdfTextPageObject textPageObject) {
        // On top of the vertical rule, the object's left edge must exceed the line's right edge
        // minus 2: with right 200, left 198 is rejected and 198.5 accepted.
        if (textPageObject.getRectF() == null) {
            return false;
        }
        if (rectF == null) {
            return true;
        }
        RectF nextRectF = textPageObject.getRectF();
        if (nextRectF.left <= rectF.right - 2 || nextRectF.top > rectF.bottom + 2 || nextRectF.bottom < rectF.top - 2) {
            return false;
        }
        return true;
    }

    /**
     * 匹配结果赋值
     *
     * @param i
     */
    public void setLineIndex(int i) {
        // Characters receive the index too, so the line and its characters agree only after this
        // call; mergeLine does not update it.
        lineIndex = i;
        for (PdfTextPageObject tpo : objectList) {
            if (tpo.getTextCharList() != null) {
                for (PdfTextChar ptc : tpo.getTextCharList()) {
                    ptc.setLineIndex(i);
                }
            }
        }
    }

    public void setPdfPageIndex(int index) {
        pdfPageIndex = index;
    }

    /**
     * The given RectF is kept, not copied, so later appends widen that same object through union.
     */
    protected void setRectF(RectF mRectF) {
        this.rectF = mRectF;
    }

    /**
     * 重新计算总体范围
     *
     * @param mRectF
     */
    private void mergeNextRectF(RectF mRectF) {
        // The first rectangle is copied so that widening the line never alters the appended
        // object's own rectangle.
        if (mRectF == null) {
            return;
        }
        if (rectF == null) {
            rectF = new RectF(mRectF);
        } else {
            rectF.union(mRectF);
        }
    }

    /**
     * 合并两行，返回合并后的对象
     *
     * @param textLine1
     * @param textLine2
     */
    public static PdfTextLine mergeLine(PdfTextLine textLine1, PdfTextLine textLine2) {
        // Mutates and returns one of the two lines; the other is left as it was, but its objects
        // are now shared. If neither line has bounds, textLine2 is returned.
        if (textLine1.getRectF() == null) {
            // 第一个没结果，返回第二个
            return textLine2;
        } else if (textLine2.getRectF() == null) {
            // 第二个没结果，返回第一个
            return textLine1;
        } else if (textLine2.getRectF().right < textLine1.getRectF().left) {
            // 第二行在第一行左侧，把第一行的对象追加到第二行
            for (PdfTextPageObject ptpo : textLine1.getObjectList()) {
                // Example: textLine1 left 300 and textLine2 right 250: textLine1's objects follow
                // textLine2's, so getText gives the left line's text first.
                textLine2.appendTextPageObject(ptpo);
            }
            return textLine2;
        }
        // 其它情况，在textLine1后增加所有textLine2元素，
        for (PdfTextPageObject ptpo : textLine2.getObjectList()) {
            textLine1.appendTextPageObject(ptpo);
        }
        return textLine1;
    }

}
