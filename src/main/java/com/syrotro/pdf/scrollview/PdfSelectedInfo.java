/*
 * Describes one selection: its type code, the ordered areas it covers, an optional matching
 * annotation, and an offset. Start getters use the first area and end getters use the last. Each
 * returns a copy of that area's view rect, shifted back by the offset, or null when there are no
 * areas. Text comes only from text-like types.
 */
package com.syrotro.pdf.scrollview;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syrotro.pdfium.PdfAnnot;

import java.io.Serializable;
import java.util.List;

public class PdfSelectedInfo implements Serializable {

    /**
     * SELECTED_NONE and SELECTED_IMAGE make getSelectedText return an empty string.
     */
    public static final int SELECTED_NONE = -1;

    public static final int SELECTED_TEXT  = 1;

    public static final int SELECTED_IMAGE = 3;

    public static final int SELECTED_HIGHLIGHT = 109;

    public static final int SELECTED_UNDERLINE = 110;

    public static final int SELECTED_STRIKEOUT = 112;

    // 选中的是文字 或 高亮、下划线、删除线
    private int infoType;

    // 选中的区域，一个或多个SelectedArea
    private List<SelectedArea> list;

    // 选中的高亮、下划线、删除线对应的标注
    private PdfAnnot highlightAnnot;

    /**
     * Subtracted from every rect and point the getters return.
     */
    private int offsetX;
    private int offsetY;

    public PdfSelectedInfo(int selectedType, List<SelectedArea> list, int offsetX, int offsetY) {
        this.infoType = selectedType;
        this.list = list;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    // 获取结束区域
    public RectF getEndRBRect() {
        // With a view rect of (100, 200, 300, 240) and an offset of (10, 50), the result is (90,
        // 150, 290, 190); the area's own rect is left untouched.
        SelectedArea selectedArea = getEndSelectedArea();
        if (selectedArea != null) {
            RectF cr = new RectF(selectedArea.getViewRectF());
            cr.offset(-offsetX, -offsetY);
            return cr;
        }

        return null;
    }

    // 获取底部右侧点
    public PointF getEndRightBottom() {
        SelectedArea selectedArea = getEndSelectedArea();
        if (selectedArea != null) {
            RectF cr = new RectF(selectedArea.getViewRectF());
            cr.offset(-offsetX, -offsetY);
            return new PointF(cr.right, cr.bottom);
        }

        return null;
    }

    /**
     * Null for a null or empty list, which makes the end getters return null.
     */
    public SelectedArea getEndSelectedArea() {
        if (list != null && list.size() > 0) {
            return list.get(list.size() - 1);
        }

        return null;
    }

    public PdfAnnot getHighlightAnnot() {
        return highlightAnnot;
    }

    public int getInfoType() {
        return infoType;
    }

    public List<SelectedArea> getSelectedAreaList() {
        return this.list;
    }

    // 获取选择的文本内容
    public String getSelectedText() {
        // Only text, highlight, strikeout and underline selections produce text; any other type
        // code gives an empty string.
        if (!(infoType == SELECTED_TEXT ||
                infoType == SELECTED_HIGHLIGHT ||
                infoType == SELECTED_STRIKEOUT ||
                infoType == SELECTED_UNDERLINE)) {
            return "";
        }

        if (list != null && list.size() > 0) {
            // The area texts are joined in list order with no separator.
            StringBuffer sb = new StringBuffer();

            for (SelectedArea v : list) {
                sb.append(v.getText());
            }

            return sb.toString();
        }

        return "";
    }

    public RectF getStartLFRect() {
        SelectedArea selectedArea = getStartSelectedArea();
        if (selectedArea != null) {
            RectF cr = new RectF(selectedArea.getViewRectF());
            cr.offset(-offsetX, -offsetY);
            return cr;
        }

        return null;
    }

    // 获取左侧上面开始点
    public PointF getStartLeftTop() {
        SelectedArea selectedArea = getStartSelectedArea();
        if (selectedArea != null) {
            RectF cr = new RectF(selectedArea.getViewRectF());
            cr.offset(-offsetX, -offsetY);
            return new PointF(cr.left, cr.top);
        }

        return null;
    }

    /**
     * Null for a null or empty list, which makes the start getters return null.
     */
    public SelectedArea getStartSelectedArea() {
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public void setHighlightAnnot(PdfAnnot annot) {
        this.highlightAnnot = annot;
    }

}
