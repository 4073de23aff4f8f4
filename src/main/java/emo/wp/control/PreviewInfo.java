/*
 * Holds the view state of a page preview: zoom values, the focus page and its caret dots, top and
 * bottom view positions and types, the current selection, and display flags such as margins, ruler
 * and status bar. The static helpers map a screen point to the page under it by removing the zoom
 * first. The header and footer methods read section margins through the document's style manager.
 * Several fields are static, so every instance shares them and setters on one instance change what
 * all others read. dispose() nulls the arrays and the zoom strings, after which their getters
 * return null.
 */
package emo.wp.control;

import app.layout.PageView2;
import app.layout.BorderUtil;
import app.editor2.EventMarker;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.wp.model.TextUtils2;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.simpletext.model.STAttrStyleManager;

/**
 * 类描述：预览信息
 */
public class PreviewInfo implements EventMarker {

    /**
     * The fields from here to pgzoom and ver, plus hasValue below, are static, so their values are
     * shared by every PreviewInfo regardless of which instance set them.
     */
    private static int[][] columns;
    private static short firstzoom;
    private static boolean isFirst;
    private static boolean isSelect;
    private static boolean isShowMargin;
    private static boolean isgoto;
    private static short pgzoom;
    private static boolean ver;
    private Point bottomViewPosition;
    private int bottomViewType;
    private long defaultFocusPos;
    private float divideRate;
    private long dot;
    private PageView2 focusPage;
    private boolean hasSplit;
    private boolean isMacroDesignMode;
    private boolean isShowRuler;
    private boolean isShowStatusBar;
    private boolean isTopFocus;
    private boolean needShowLevel;
    private LayoutRoot pageRoot;
    private String previewMinZoom_PG;
    private String previewMinZoom_SS;
    private String previewMinZoom_WP;
    private int previewSign;
    private Point topViewPosition;
    private int topViewType;
    private long visibleDot;
    private int[] rc_WP = new int[2];
    private int[] rc_SS = new int[2];
    /**
     * Outline display level, defaulting to 9 until setParaShowLevel changes it.
     */
    private int paraShowLevel = 9;
    private boolean isScrollBar = true;
    private boolean oldMagnifier = true;
    /**
     * Each mark array has five entries, all false at construction; dispose() sets these references
     * to null.
     */
    private boolean[] showTopMark = new boolean[5];
    private boolean[] showBottomMark = new boolean[5];
    private boolean[] showDocMark = new boolean[5];

    /**
     * Screen coordinates are divided by the zoom to get layout coordinates before the page lookup,
     * e.g. z=2 and (300,400) looks up (150,200); with z of 0 the float division yields infinity or
     * NaN rather than throwing.
     */
    public static PageView2 getPageView(SimpleTextView textView, float z, float x, float y) {
        x /= z;
        y /= z;
        return BorderUtil.getPageAt(textView, x, y);
    }

    /**
     * Delegates to the float overload, passing the point's coordinates as floats.
     */
    public static PageView2 getPageView(SimpleTextView textView, float z, Point point) {
        return getPageView(textView, z, (float) point.getX(), (float) point.getY());
    }

    // 页面区域
    public static Rectangle pageRect = new Rectangle();
    // 绘制边距线的虚线样式
    public static BasicStroke stroke = FontCache.getStroke(5, 1f, new float[]{1, 1});

    /**
     * Static flag read by hasLinkRangeValue and written by setLinkRangeValue, so it is shared
     * across instances.
     */
    private static boolean hasValue;

    public void adjustFocusPage(SimpleTextView textView, int w) {

    }

    public void adjustPageInHeadFoot(SimpleTextView textView, LayoutView page) {

    }

    /**
     * Only the arrays and zoom strings are released; scalar fields, focusPage, pageRoot, selects
     * and objs keep their values.
     */
    public void dispose() {
        rc_WP = null;
        rc_SS = null;
        previewMinZoom_WP = null;
        previewMinZoom_PG = null;
        previewMinZoom_SS = null;
        showTopMark = null;
        showBottomMark = null;
        showDocMark = null;
    }

    /**
     * 绘制边距线
     *
     * @param g
     * @param z
     */
    public void drawMarginLine(Graphics g, float z, LayoutView row) {
        // A null row or margins switched off ends the call before anything is drawn.
        if (row == null) {
            return;
        }
        // isShowMargin reads the static flag, so toggling margins on any instance affects drawing
        // for all of them.
        if (!isShowMargin()) {
            return;
        }
        drawMarginLine2(g, z, row);
    }

    public void drawMarginLine2(Graphics g, float z, LayoutView row) {

    }

    /**
     * Passes the stored focus page straight to drawMarginLine2, skipping the null and show-margin
     * checks that drawMarginLine performs.
     */
    public void drawMarginLine3(Graphics g, float z) {
        drawMarginLine2(g, z, focusPage);
    }

    /**
     * @return the bottomViewPosition
     */
    public Point getBottomViewPosition() {
        return bottomViewPosition;
    }

    /**
     * @return the bottomViewType
     */
    public int getBottomViewType() {
        return bottomViewType;
    }

    /**
     * @return the columns
     */
    public int[][] getColumns() {
        return columns;
    }

    /**
     * 获取默认跳到的光标位置
     */
    public long getDefaultFocusPos() {
        return defaultFocusPos;
    }

    /**
     * Returns the same fixed label for every view; textView is not consulted.
     */
    public String getDefaultZoom(SimpleTextView textView) {
        return "整页";
    }

    /**
     * @return the divideRate
     */
    public float getDivideRate() {
        return divideRate;
    }

    /**
     * 获取光标位置
     */
    public long getDot() {
        return dot;
    }

    /**
     * 获取第一个页面的缩放比例
     *
     * @return
     */
    public short getFirstZoom() {
        return firstzoom;
    }

    /**
     * @return the focusPage
     */
    public LayoutView getFocusPage() {
        return focusPage;
    }

    /*
     * 计算页眉或页脚的空间量
     * row: 页面, z: 缩放比例, type: 0:页眉, 其他:页脚
     * 结果 = 页眉或页脚边距的配置值 * 单位换算 * 缩放比例
     */
    public float getHeadFootSpace(LayoutView row, float z, int type) {

        // The margin array is taken from the attributes of the row's own element, unlike
        // getHeadFootSpan which looks up the section at the row's start offset.
        STAttrStyleManager styleManager = row.getDocument().getAttributeStyleManager();
        // The result is in screen pixels: configured space times PIXELS_PER_UNIT times zoom, so a
        // header space of 10 at zoom 1.5 gives 10 * PIXELS_PER_UNIT * 1.5; any type other than 0
        // selects the footer.
        short[] s = styleManager.getSectionMargin(row.getElement().getAttributes());

        // 页眉或页脚的边距量
        return (type == 0 ? styleManager.getHeaderSpace(s) : styleManager.getFooterSpace(s)) * Units.PIXELS_PER_UNIT * z;
    }

    /**
     * 获取页眉或页脚的高度
     *
     * @param isHeader true:页眉，false:页脚
     * @return 页眉或页脚的配置边距加上实际占用高度，空页眉或页脚返回0
     */
    public float getHeadFootSpan(Document2 doc, LayoutView row, boolean isHeader) {
        // Unlike getHeadFootSpace, the result stays in model units: both the configured space and
        // the laid-out height divided by PIXELS_PER_UNIT, with no zoom applied.
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        Element2 section = row.getElement();
        // Header and footer are both looked up for the row's section even though only one of them
        // is used per call.
        Element2 footer = TextUtils2.getFooterMode1(doc, section);
        Element2 header = TextUtils2.getHeaderMode1(doc, section);

        // Margins come from the section containing the row's start offset rather than from
        // row.getElement().
        short[] s = styleManager.getSectionMargin(doc.getSection(row.getStartOffset(doc)).getAttributes());

        // span stays 0 for an empty header or footer, so that case returns 0 + 0.
        float span = 0f;
        if (isHeader) {
            float headerSpace = styleManager.getHeaderSpace(s);
            // 实际占用高度
            float lsp = ((PageView2) row).getHeaderHeight() / Units.PIXELS_PER_UNIT;
            // A header of length 1 counts as empty, discarding its laid-out height; otherwise the
            // result is headerSpace + getHeaderHeight() / PIXELS_PER_UNIT. The cast requires row
            // to be a PageView2.
            if (header.getLength(doc) == 1) {// 空页眉
                lsp = 0f;
            } else {
                span = headerSpace;
            }
            return span + lsp;
        }
        // Footer branch mirrors the header branch, using footerSpace and getFooterHeight().
        float footerSpace = styleManager.getFooterSpace(s);
        // 实际占用高度
        float lsp = ((PageView2) row).getFooterHeight() / Units.PIXELS_PER_UNIT;
        // A footer of length 1 counts as empty, giving 0; otherwise footerSpace plus the footer's
        // laid-out height in units.
        if (footer.getLength(doc) == 1) {// 空页脚
            lsp = 0f;
        } else {
            span = footerSpace;
        }
        return span + lsp;
    }

    public String getMinZoom() {
        return null;
    }

    public int[] getMinZoom2() {
        return null;
    }

    /**
     * @return the oldMagnifier
     */
    public boolean getOldMagnifier() {
        return oldMagnifier;
    }

    /**
     * @return the pageRoot
     */
    public LayoutRoot getPageRoot() {
        return pageRoot;
    }

    /**
     * 返回写字板视图大纲显示级别, 默认值9
     *
     * @return
     */
    public int getParaShowLevel() {
        return paraShowLevel;
    }

    public short getPgzoom() {
        return pgzoom;
    }

    public int getPreviewSign() {
        return previewSign;
    }

    /**
     * Holds a private copy made by setSelectArray, though getSelectArray hands out that copy's
     * reference directly.
     */
    private long[] selects;

    /**
     * 返回选中的索引数组
     */
    public long[] getSelectArray() {
        return selects;
    }

    private ShapeObject[] objs;

    /**
     * 返回选中的对象数组
     */
    public ShapeObject[] getSelectObject() {
        return objs;
    }

    /**
     * Always returns null here, and the sheet ID and alignment getters below return fixed values
     * (-1 and 0).
     */
    public Worksheet getSheet() {

        return null;
    }

    public int getSheetHorAlignment() {
        return 0;
    }

    public int getSheetID() {
        return -1;
    }

    public int getSheetVerAlignment() {
        return 0;
    }

    /**
     * @return the showBottomMark
     */
    public boolean[] getShowBottomMark() {
        return showBottomMark;
    }

    /**
     * @return the showDocMark
     */
    public boolean[] getShowDocMark() {
        return showDocMark;
    }

    /**
     * @return the showTopMark
     */
    public boolean[] getShowTopMark() {
        return showTopMark;
    }

    /**
     * @return the topViewPosition
     */
    public Point getTopViewPosition() {
        return topViewPosition;
    }

    /**
     * @return the topViewType
     */
    public int getTopViewType() {
        return topViewType;
    }

    /**
     * @return the visibleDot
     */
    public long getVisibleDot() {
        return visibleDot;
    }

    public boolean hasLinkRangeValue() {
        return hasValue;
    }

    public boolean hasSplit() {
        return hasSplit;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * @return the isGoto
     */
    public boolean isGoto() {
        return isgoto;
    }

    /**
     * @return the isMacroDesignMode
     */
    public boolean isMacroDesignMode() {
        return isMacroDesignMode;
    }

    public boolean isScrollBar() {
        return this.isScrollBar;
    }

    /**
     * @return the isSelect
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 是否显示边距线
     */
    public boolean isShowMargin() {
        return isShowMargin;
    }

    /**
     * @return the isShowRuler
     */
    public boolean isShowRuler() {
        return this.isShowRuler;
    }

    /**
     * @return the isShowStatusBar
     */
    public boolean isShowStatusBar() {
        return this.isShowStatusBar;
    }

    /**
     * @return the isTopFocus
     */
    public boolean isTopFocus() {
        return isTopFocus;
    }

    public boolean isVer() {
        return ver;
    }

    public boolean needShowLevel() {
        return needShowLevel;
    }

    public void setBottomViewPosition(Point p) {
        // Stores a copy of the passed point, so later changes to p do not move the stored
        // position; getBottomViewPosition returns the stored copy itself.
        bottomViewPosition = new Point(p);
    }

    /**
     * @param bottomViewType the bottomViewType to set
     */
    public void setBottomViewType(int bottomViewType) {
        this.bottomViewType = bottomViewType;
    }

    public void setColumns(int[][] cols) {
        // Writes the static columns array by reference, shared by every instance.
        columns = cols;
    }

    public void setDefaultFocusPos(long pos) {
        this.defaultFocusPos = pos;
    }

    public void setDivideRate(float rate) {
        this.divideRate = rate;
    }

    /**
     * 设置光标位置
     */
    public void setDot(long dot) {
        this.dot = dot;
    }

    /**
     * 存储第一个页面的缩放比例
     *
     * @param pgzoom
     */
    public void setFirstZoom(short pgzoom) {
        // Writes the static firstzoom, not pgzoom; the parameter name only mirrors setPgzoom.
        PreviewInfo.firstzoom = pgzoom;
    }

    public void setFocusPage(LayoutView page) {
        // Casts to PageView2, so a LayoutView of another type throws; unlike the other overloads
        // this one leaves the caret where it is.
        focusPage = (PageView2) page;
    }

    /**
     * 根据位置参数设置用户当前焦点页面
     *
     * @param pos
     */
    public void setFocusPage(SimpleTextView textView, long pos) {
        focusPage = BorderUtil.getPageView(textView, pos);
        // The caret is placed at the page's top-left scaled by the zoom and truncated to int, e.g.
        // page (100,250) at zoom 0.75 gives caret (75,187).
        float z = textView.getZoom();
        // 调整光标的位置
        textView.getCaret().setCaretPoint(new com.android.java.awt.Point((int) (focusPage.getX() * z), (int) (focusPage.getY() * z)));
    }

    /**
     * 设置用户当前焦点页面
     */
    public void setFocusPage(SimpleTextView textView, PageView2 page) {
        // Stores the given page and moves the caret to its zoomed top-left corner, the same way as
        // the position overload.
        focusPage = page;
        float z = textView.getZoom();
        // 调整光标的位置
        textView.getCaret().setCaretPoint(new com.android.java.awt.Point((int) (focusPage.getX() * z), (int) (focusPage.getY() * z)));
    }

    /**
     * 设置全局参数isGoto
     */
    public void setGoto(boolean isgoto) {
        PreviewInfo.isgoto = isgoto;
    }

    /**
     * 设置静态变量isFirst
     *
     * @param isFirst the isFirst to set
     */
    public void setIsfirst(boolean isFirst) {
        // Writes the static isFirst, so isFirst() returns this value on every instance.
        PreviewInfo.isFirst = isFirst;
    }

    /**
     * 设置全局参数isSelect
     */
    public void setIsselect(boolean isSelect) {
        PreviewInfo.isSelect = isSelect;
    }

    public void setLinkRangeValue(boolean hasValue) {
        PreviewInfo.hasValue = hasValue;
    }

    /**
     * @param isMacroDesignMode the isMacroDesignMode to set
     */
    public void setMacroDesignMode(boolean isMacroDesignMode) {
        this.isMacroDesignMode = isMacroDesignMode;
    }

    public void setMinZoom(String minZoom) {

    }

    public void setMinZoom2(int minZoomH, int minZoomV) {

    }

    /**
     * @param needShowLevel the needShowLevel to set
     */
    public void setNeedShowLevel(boolean needShowLevel) {
        this.needShowLevel = needShowLevel;
    }

    /**
     * @param oldMagnifier the oldMagnifier to set
     */
    public void setOldMagnifier(boolean oldMagnifier) {
        this.oldMagnifier = oldMagnifier;
    }

    /**
     * @param pageRoot the pageRoot to set
     */
    public void setPageRoot(LayoutRoot pageRoot) {
        this.pageRoot = pageRoot;
    }

    /**
     * 设置写字板视图大纲显示级别, 默认值9
     *
     * @param paraShowLevel
     */
    public void setParaShowLevel(int paraShowLevel) {
        this.paraShowLevel = paraShowLevel;
    }

    public void setPgzoom(short pgzoom) {
        PreviewInfo.pgzoom = pgzoom;
    }

    public void setPreviewSign(int previewSign) {
        this.previewSign = previewSign;
    }

    public void setScrollBar(boolean sb) {
        this.isScrollBar = sb;
    }

	/**
	 *
	 *setSelectArray
	 *保存选中的索引数组的副本
	 */
    public void setSelectArray(long[] cells) {

        if(cells!=null){
            // A fresh array is allocated and filled so later edits to the caller's array do not
            // alter the stored selection; null clears it.
            selects=new long[cells.length];
            System.arraycopy(cells, 0, selects, 0, cells.length);
        }else{
            this.selects=null;
        }
    }

    /**
     *
     *setSelectObject
     *选中的对象数组
     */
    public void setSelectObject(ShapeObject[] objs) {
        // Unlike setSelectArray, the object array is stored by reference without copying.
        this.objs=objs;
    }

    /**
     * 开关显示边距线
     */
    public void setShowMargin(boolean isShowMargin) {
        // Static flag read by drawMarginLine through isShowMargin, so it turns margin drawing on
        // or off for all instances.
        PreviewInfo.isShowMargin = isShowMargin;
    }

    /**
     * @param isShowRuler the isShowRuler to set
     */
    public void setShowRuler(boolean isShowRuler) {
        this.isShowRuler = isShowRuler;
    }

    /**
     * @param isShowStatusBar the isShowStatusBar to set
     */
    public void setShowStatusBar(boolean isShowStatusBar) {
        this.isShowStatusBar = isShowStatusBar;
    }

    public void setSplit(boolean hasSplit) {
        this.hasSplit = hasSplit;
    }

    /**
     * @param isTopFocus the isTopFocus to set
     */
    public void setTopFocus(boolean isTopFocus) {
        this.isTopFocus = isTopFocus;
    }

    public void setTopViewPosition(Point p) {
        // Copies the point, like setBottomViewPosition.
        topViewPosition = new Point(p);
    }

    /**
     * @param topViewType the topViewType to set
     */
    public void setTopViewType(int topViewType) {
        this.topViewType = topViewType;
    }

    public void setVer(boolean ver) {
        // Writes the static ver, shared across instances.
        PreviewInfo.ver = ver;
    }

    public void setVirtualMarginForSS(Document2 doc, LayoutView row) {

    }

    /**
     * @param visibleDot the visibleDot to set
     */
    public void setVisibleDot(long visibleDot) {
        this.visibleDot = visibleDot;
    }

}
