/*
 * Models one annotation on a page: the constructor fixes its type, page index and annotation
 * index, and setters add bounds, a native handle and flags. Objects added with addMember feed
 * getText and getImageObject, and getViewRectF scales the stored bounds into view coordinates.
 * Sorting a list of these puts higher annotation indexes first.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

import com.syrotro.pdfium.util.YozoPoint;

import java.util.ArrayList;
import java.util.List;

public class PdfAnnot implements IPdfObject, Comparable<PdfAnnot> {
    // annot指针
    private long nativeAnnotPtr;
    /**
     * Bounds as given to setRectF; getViewRectF multiplies each edge by the scale, so it must be
     * set before that call.
     */
    private RectF rectF;
    // 高亮成员
    private List<IPdfObject> highlightMembers;
    // 签名
    private List<List<YozoPoint>> signaturePathList;
    // 根据缩放和偏移实时计算
    private RectF viewRectF;
    // 正常类型可以直接用这个
    private int annotType;
    private int pageIndex;
    private int annotIndex;
    // 是否隐藏
    private boolean isHidden;
    // 是否为Yozo签名
    private boolean isYozoSignature;

    /**
     * Both lists start empty and non-null, so addMember and the text and image lookups work
     * without any setup.
     */
    public PdfAnnot(int annotType, int pagerIndex, int annotIdx) {
        this.annotType = annotType;
        this.pageIndex = pagerIndex;
        this.annotIndex = annotIdx;
        this.highlightMembers = new ArrayList<>();
        this.signaturePathList = new ArrayList<>();
    }

    public void addMember(IPdfObject member) {
        this.highlightMembers.add(member);
    }

    @Override
    public int compareTo(PdfAnnot o) {
        // Returns other minus this: for indexes 3 and 5, the annotation with index 5 sorts before
        // the one with 3.
        return o.getAnnotIndex() - getAnnotIndex();
    }

    public int getAnnotIndex() {
        return annotIndex;
    }

    public int getAnnotType() {
        return annotType;
    }

    public List<IPdfObject> getHighlightMembers() {
        return highlightMembers;
    }

    public PdfImagePageObject getImageObject() {
        // An image comes back only when the single member is a PdfImagePageObject; with no
        // members, several members or another type the result is null.
        if (highlightMembers.size() == 1) {
            for (IPdfObject object : highlightMembers) {
                if (object instanceof PdfImagePageObject) {
                    return (PdfImagePageObject) object;
                }
            }
        }
        return null;
    }

    public long getNativeAnnotPtr() {
        return nativeAnnotPtr;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    public List<List<YozoPoint>> getSignaturePathList() {
        return signaturePathList;
    }

    /**
     * Joins member text in insertion order: a PdfTextLine contributes its objects' text, text
     * objects and characters their own, and members of any other type add nothing; no members
     * gives an empty string.
     */
    public String getText() {
        StringBuffer result = new StringBuffer();
        if (highlightMembers.size() > 0) {
            for (IPdfObject object : highlightMembers) {
                if (object instanceof PdfTextLine) {
                    for (PdfTextPageObject textPageObject : ((PdfTextLine) object).getObjectList()) {
                        result.append(textPageObject.getText());
                    }
                } else if (object instanceof PdfTextPageObject) {
                    result.append(((PdfTextPageObject) object).getText());
                } else if (object instanceof PdfTextChar) {
                    result.append(((PdfTextChar) object).getCharText());
                }
            }
        }
        return result.toString();
    }

    public RectF getViewRectF(float pageSize, float offsetX, float offsetY) {
        // One RectF is created lazily and reused, so each call overwrites the rectangle returned
        // by the previous one. Example: bounds (0.1, 0.2, 0.3, 0.4), pageSize 1000, offset (50, 0)
        // gives (150, 200, 350, 400).
        if (viewRectF == null) {
            viewRectF = new RectF(rectF);
        }
        viewRectF.set(rectF.left * pageSize, rectF.top * pageSize,
                rectF.right * pageSize, rectF.bottom * pageSize);
        viewRectF.offset(offsetX, offsetY);
        return viewRectF;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isYozoSignature() {
        return isYozoSignature;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setNativeAnnotPtr(long nativeAnnotPtr) {
        this.nativeAnnotPtr = nativeAnnotPtr;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public void setSignaturePathList(List<List<YozoPoint>> signaturePathList) {
        this.signaturePathList = signaturePathList;
    }

    public void setYozoSignature(boolean yozoSignature) {
        isYozoSignature = yozoSignature;
    }
}
