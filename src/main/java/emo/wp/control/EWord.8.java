package emo.wp.control;
import android.graphics.PointF;
import android.os.SystemClock;

import app.editor.control.EditorAccess;
import doc.model.api.Document2;
import app.editor2.HighlightPainter;
import app.layout.BorderUtil;
import app.layout.LayoutContext;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.solid.ListLevel;
import app.solid.ViewZoomSetting;
import app.table.control.TableEditView;

import com.android.java.awt.Color;
import com.android.java.awt.Insets;
import com.android.java.awt.Point;
import com.syrotro.office.base.R;
import emo.doors.DocSettings;
import emo.ebeans.ETimer;
import emo.file.formatinfo.FormatInfoHelper;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.WpCtrlYHandler;
import emo.wp.model.WPDocument;
import java.util.Hashtable;

public class EWord extends SimpleTextView {
    boolean eAutoscroll;
    private boolean needEditAction;
    private HighlightPainter fieldHighlighter;
    private Hashtable properties;
    private boolean isManager;
    private boolean selectStatus;
    private PointF pointCenter;
    private boolean layoutToOpenDot;
    private int ctrlYEditType;
    private boolean isDoingCtrlY;
    private WpCtrlYHandler ctrlYHandler;
    private boolean isShowLoading;
    private long skipPaintScrollBarTime;
    private float normalZoomX;
    private WordProcessor wordProcessor;
    private boolean isAltSelect;
    private boolean isSelectStatus;
    private boolean pauseUndo;
    private boolean isCtrlPressed;
    private int layout;
    private int hightColor;
    private boolean isScroll;
    boolean showLayoutFlag;
    private boolean isShapeMouse;
    private int normalViewY;
    private char echoChar;
    private int normalTextHeight;
    private int normalTextWidth;
    private int showHiddenMark;
    private int showParaMark;
    private int showAllMark;
    private int showSpaceMark;
    private int showTabMark;
    private long minOffset;
    private int underlineType;
    private boolean isNeedCheck;
    private boolean isRestorSaveDot;
    private boolean isActive;
    private boolean isFireEventForTB;
    private boolean isClipItemToPic;
    private boolean isKeyPressing;
    private boolean isCaption;
    private boolean isScrollLastPage;
    private boolean isBasicMenuVisible;
    private boolean offFinishLayout;
    private boolean isAdjustVisible;
    private boolean needSetCaretMagic;
    private boolean isDisplayTogether;
    private ListLevel[] listLevel;
    private boolean isFindSearch;
    private EditorAccess fHandler;
    private int editType;
    private transient boolean isNeedRepaint;
    private boolean isneedConfig;
    private ETimer eventTime;

    public void sendResetCommentCount() {
        YozoApplication.getInstance().performActionFromApplication(783, null);
    }

    /**
     * 设置是否活动
     */
    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Losing activity clears any table selection so it is not left showing in an inactive
        // view.
        if (!isActive) {
            TableEditView te = getFTState();
            if (te != null) {
                te.clearSelection();
            }
        }
    }

    /**
     * 设置是否定位
     */
    @Override
    public void setAdjustVisible(boolean isAdjustVisible) {
        this.isAdjustVisible = isAdjustVisible;
    }

    @Override
    public void setAllowMultipage(boolean multiPage) {
    }

    /**
     * 设置是否为Alt选择模式
     */
    @Override
    public void setAltSelectMode(boolean isAltSelect) {
        this.isAltSelect = isAltSelect;
    }

    /**
     * 设置是否自动触发事件
     */
    @Override
    public void setAutoFireEvent(boolean auto) {
        // Boolean options share one flag word in setFlagValue, and each uses its own power-of-two
        // bit. A new option must not reuse a bit already taken in this class: 1, 4, 8, 16, 32, 64,
        // 512, 1024, 2048, 4096 or 262144.
        this.setFlagValue(64, auto);
    }

    @Override
    public void setAutoText(boolean b) {

    }

    /**
     * 设置是否自动适应父视图的大小
     */
    @Override
    public void setAutofit(boolean autofit) {
        this.setFlagValue(512, autofit);
    }

    @Override
    public void setAutoscrolls(boolean autoscrolls) {
        if (this.eAutoscroll != autoscrolls)
            this.eAutoscroll = autoscrolls;
    }

    /**
     * 设置背景色
     */
    @Override
    public void setBackgroundColor(int bc) {
        this.backgroundColor = new Color(bc);
        // The color is always stored. It is passed to the base view only when the app type is 0.
        if (MainApp.getInstance().getAppType() == 0) {
            super.setBackgroundColor(bc);
        }
    }

    /**
     * 设置基本菜单的可见性
     */
    @Override
    public void setBasicPopupMenuVisible(boolean b) {
        this.isBasicMenuVisible = b;
    }

    /**
     * 设置是否为题注类型
     */
    @Override
    public void setCaptionType(boolean isCaption) {
        this.isCaption = isCaption;
    }

    /**
     * 设置拼写检查标志、语法检查标志
     */
    @Override
    public void setCheckFlag(byte flag) {
        if (this.defaultChecker != null) {
            this.defaultChecker.setCheckFlag(flag);
        }
    }

    /**
     * 设置从模型中剪切的内容到图片
     */
    public void setClipItemToPic(boolean isClipItemToPic) {
        this.isClipItemToPic = isClipItemToPic;
    }

    /**
     * 设置ctrl键是否处于按下状态
     */
    @Override
    public void setCtrlPressed(boolean isCtrlPressed) {
        this.isCtrlPressed = isCtrlPressed;
    }

    public void setCtrlYEditType(int type) {
        // While a Ctrl+Y repeat is running the type is left unchanged, so the repeat cannot
        // overwrite the type it is replaying.
        if (this.isDoingCtrlY())
            return;
        this.ctrlYEditType = type;
        // -1 means no repeatable edit, so the handler's recorded data is dropped as well.
        if (this.ctrlYEditType == -1) {
            if (this.ctrlYHandler != null)
                this.ctrlYHandler.clearData();
        }
    }

    @Override
    public void setCustomPopupMenuEnable(boolean popupmenuEnabled) {
    }

    /**
     * 设置是否对象是否一起显示
     */
    @Override
    public void setDisplayTogether(boolean isDisplayTogether) {
        this.isDisplayTogether = isDisplayTogether;
    }

    /**
     * 设置 Ctrl+Y重复键是否正在执行
     */
    public void setDoingCtrlY(boolean isDoingCtrlY) {
        this.isDoingCtrlY = isDoingCtrlY;
    }

    @Override
    public void setEWordPosition(Point pp) {
    }

    /**
     * 设置密码回显字符，使用setEchoCharIsSet(true)来显示密码
     */
    @Override
    public void setEchoChar(char ec) {
        this.echoChar = ec;
    }

    @Override
    public void setEchoCharIsSet(boolean echoCharIsSet) {
        this.setFlagValue(4096, echoCharIsSet);
    }

    /**
     * 设置编辑类型
     */
    @Override
    public void setEditType(int type) {
        this.editType = type;
    }

    /**
     * 设置是否开启域中文字高亮显示
     */
    @Override
    public void setEnterHighligtDisply(boolean enterHighligtDisply) {
        this.setFlagValue(2048, enterHighligtDisply);
    }

    @Override
    public void setFWordType(boolean isForFWord) {
    }

    @Override
    public void setFactualPage(boolean isFactualPage) {
    }

    /**
     * 设置是否在触发组件事件时触发表格事件
     */
    @Override
    public void setFireEventForTB(boolean isFireEventForTB) {
        this.isFireEventForTB = isFireEventForTB;
    }

    /**
     * 设置页眉页脚编辑状态，并记录编辑位置
     */
    @Override
    public boolean setHFEditing(boolean flag, Point vp, boolean isHeader) {
        // Refuses to enter or leave header/footer editing when the dispatcher disallows it.
        // Leaving is also refused while header/footer editing is disabled on the view. On any
        // refusal nothing else below runs and false is returned.
        if (!EditDispatcher.canEditHF(this))
            return false;
        boolean hfEditEnabled = this.getUI().getView().isHFEditEnabled();
        if (!flag && !hfEditEnabled)
            return false;
        this.hidePasteOptionPanel();
        // Resets the Ctrl+Y repeat type so a repeat recorded in the body is not replayed inside
        // the header or footer. This is a no-op while a repeat is running.
        this.setCtrlYEditType(-1);
        if (flag) {
            WPDocument doc = (WPDocument) this.getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            boolean dhs = sm.isDocHideSpace(doc);
            // In page mode a hidden-space document hides the page margins, where headers and
            // footers live. Hide-space is turned off and the page layout is redone before editing
            // starts.
            if (dhs && ErrorSink.isPageMode(this)) {
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                doc.msetDocAttributes(attr, false);
                PageLayoutView pl = (PageLayoutView) TextControl.getViewManager().getIRoot(doc, 10);
                pl.notifyLayoutDone();
            }
        }
        this.HFEditing = flag;
        // This variant drops the kept caret and records the caret point at vp. The other overload
        // keeps the caret.
        this.getState().setKeepCaret(false);
        this.getState().setHeader(isHeader);
        // The editArea property is 0 when not editing, 1 for the header and 2 for the footer.
        Integer flagValue = 0;
        if (flag) {
            // The header/footer point is only recorded when entering. On leaving the old point
            // stays in the state.
            this.getState().setHFPoint(new com.android.java.awt.geom.k.b_2(vp.x, vp.y));
            flagValue = isHeader ? 1 : 2;
        }
        this.setProperty("editArea", flagValue);
        return true;
    }


    /**
     * 设置是否在页眉页脚编辑状态
     * <ja>ヘッダ編集状態の設定</ja>
     */
    @Override
    public boolean setHFEditing(boolean flag, boolean isHeader) {
        if (!EditDispatcher.canEditHF(this))
            return false;
        this.hidePasteOptionPanel();
        if (flag) {
            WPDocument doc = (WPDocument) this.getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            boolean dhs = sm.isDocHideSpace(doc);
            // Same hide-space handling as the overload above. The layout root is null-checked
            // here, and the parent and this view are also resized to the new layout size.
            if (dhs && ErrorSink.isPageMode(this)) {
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                doc.msetDocAttributes(attr, false);
                PageLayoutView pl = (PageLayoutView) TextControl.getViewManager().getIRoot(doc, 10);
                if (pl != null) {
                    pl.notifyLayoutDone();
                    pl.getParent().setSize(pl.getWidth(), pl.getHeight());
                    this.resetSize(pl.getWidth(), pl.getHeight());
                }
            }
        }
        this.HFEditing = flag;
        this.getState().setKeepCaret(true);
        this.getState().setHeader(isHeader);
        // Gives 0 when leaving, 1 for the header and 2 for the footer, the same encoding as the
        // other overload.
        Object flagValue = flag ? isHeader ? 1 : 2 : 0;
        this.setProperty("editArea", flagValue);
        return true;
    }

    /**
     * 设置要显示高亮区域的start位置
     */
    public void setHiggLight(long start, long end) {
        if (this.highlighter != null) {
            // Only one highlight range exists at a time. Earlier ranges are cleared first, and
            // without a highlighter the call does nothing.
            this.highlighter.clearAll();
            this.highlighter.setRange(true, start, end, false, false);
        }
    }

    public void setHightColor(int color) {
        this.hightColor = color;
    }

    @Override
    public void setInputAttribute(ESimpleAttributeSet attr) {
    }

    /**
     * 设置是否为查找操作的setFocus
     */
    public void setIsFindSearch(boolean flag) {
        isFindSearch = flag;
    }

    /**
     * 设置isReapint
     */
    @Override
    public void setIsNeedRepaint(boolean b) {
        this.isNeedRepaint = b;
    }

    /**
     * 设置是否需要重新配置工具栏
     */
    public void setIsneedConfig(boolean flag) {
        this.isneedConfig = flag;
    }

    @Override
    public void setKeyPressing(boolean isKeyPressing) {
        this.isKeyPressing = isKeyPressing;
    }

    /**
     * 设置布局类型
     */
    @Override
    public void setLayoutType(int layout) {
        this.layout = layout;
    }

    @Override
    public void setListLevel(ListLevel[] listLevel) {
        this.listLevel = listLevel;
    }

    /**
     * 设置是否打开对光标进行微调功能
     */
    @Override
    public void setLogicalForOption(boolean isCaretEnabled) {
        SimpleTextCaret.setCaretEnabled(isCaretEnabled);
        SimpleTextCaret.setCaretEnabled(isCaretEnabled);
    }

    /**
     * 设置以哪种格式显示信息
     */
    @Override
    public void setMeasurement(int mr) {

        ErrorSink.setMeasurement(mr);
    }

    @Override
    public void setMinOffset(long minOffset) {
        this.minOffset = minOffset;
    }

    @Override
    public void setMouseMoveFlag(boolean isMouseMove) {

    }

    @Override
    public void setMousePoint(Point point) {
        this.mouseManager.getMouseState().setPoint(point);
        this.getMediator().getMouseListener().getContainState(point);
    }

    @Override
    public void setNeedAltSelect(boolean needAltSelect) {
        this.setFlagValue(16, needAltSelect);
    }

    @Override
    public void setNeedCaretMagic(boolean need) {
        this.needSetCaretMagic = need;
    }

    /**
     * 是否需要检查拼写检查标识
     */
    @Override
    public void setNeedCheck(boolean need) {
        isNeedCheck = need;
    }

    @Override
    public void setNeedCtrlSelect(boolean needCtrlSelect) {
        this.setFlagValue(8, needCtrlSelect);
    }

    public void setNeedEditAction(boolean needEditAction) {
        this.needEditAction = needEditAction;
    }

    @Override
    public void setNeedInputEnter(boolean needInputEnter) {
    }

    @Override
    public void setNeedManager(boolean flag) {
        this.isManager = flag;
    }

    /**
     * 设置是否拼写检查
     */
    @Override
    public void setNeedSpell(boolean need) {
        this.setFlagValue(262144, need);
    }

    @Override
    public void setNeedTextClick(boolean tc) {
        this.setFlagValue(32, tc);
    }

    @Override
    public void setNeedWheelScroll(boolean wheelScroll) {
        this.setFlagValue(4, wheelScroll);
    }

    public void setNormalTextHeight(int normalTextHeight) {
        this.normalTextHeight = normalTextHeight;
    }

    public void setNormalTextWidth(int normalTextWidth) {
        this.normalTextWidth = normalTextWidth;
    }

    public void setNormalViewY(int normalViewY) {
        this.normalViewY = normalViewY;
    }

    public void setNormalZoomX(float normalZoomX) {
        this.normalZoomX = normalZoomX;
    }

    @Override
    public void setOffFinishLayout(boolean offFinishLayout) {
        this.offFinishLayout = offFinishLayout;
    }

    @Override
    public void setOnlyRead(boolean isReadOnly) {
        this.setFlagValue(1, isReadOnly);
    }

    /**
     * 通过宽高来设置纸张大小
     */
    @Override
    public void setPaperSize(float w, float h) {
        // Either dimension equal to zero leaves the paper unchanged. A negative value passes this
        // check and is clamped to zero below.
        if (w == 0 || h == 0) {
            return;
        }
        if (w <= 0) {
            w = 0;
        }
        if (h <= 0) {
            h = 0;
        }
        // The size is converted to layout units and the insets are removed, so the paper matches
        // the usable text area. For example, 100 wide with 5 left and 5 right insets gives 90.
        w = TextUnitUtil.convertUnit(w);
        h = TextUnitUtil.convertUnit(h);
        Insets inset = this.getInsets();
        w = w - inset.left - inset.right;
        h = h - inset.top - inset.bottom;
        Document2 doc = this.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        // Margins are rebuilt from the default and document-default attributes for this component
        // type, so any margin change made earlier is replaced.
        short[] margin = sm.createMargin(AttributeUtil.getDefaultAttr(-47, this.getComponentType()),
                AttributeUtil.getDefaultAttr(-46, this.getComponentType()),
                AttributeUtil.getDefaultAttr(-45, this.getComponentType()),
                AttributeUtil.getDefaultAttr(-44, this.getComponentType()),
                AttributeUtil.getDocDefaultAttr(-43, this.getComponentType(), doc),
                AttributeUtil.getDocDefaultAttr(-42, this.getComponentType(), doc),
                AttributeUtil.getDefaultAttr(-41, this.getComponentType()),
                AttributeUtil.getDefaultAttr(-40, this.getComponentType()),
                AttributeUtil.getDocDefaultAttr(-39, this.getComponentType(), doc),
                AttributeUtil.getDefaultAttr(-38, this.getComponentType()),
                AttributeUtil.getDefaultAttr(-37, this.getComponentType()));
        short[] paper = sm.createPaper(-1, w, h, 0, 0);
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        sm.setSectionMargin(attr, margin);
        sm.setSectionPaper(attr, paper);
        // Margin and paper are written together to the section range starting at 0 with length 1.
        doc.setSectionAttributes(0, 1, attr);
    }

    @Override
    public void setPauseEvent(boolean pauseEvent) {

    }

    /**
     * 设置是否暂停
     */
    @Override
    public void setPauseUndo(boolean flag) {
        pauseUndo = flag;
        // The pause is mirrored into document flag 5 so the document sees the same state.
        this.getDocument().setFlag(5, flag);
    }

    @Override
    public void setPreview(float preview) {

    }

    @Override
    public synchronized void setProperty(String key, Object data) {
        // Null keys and null values are ignored. Hashtable cannot hold either.
        if (data == null || key == null)
            return;

        if (this.properties == null)
            this.properties = new Hashtable();
        Object old = this.properties.put(key, data);
        // For a first-time key, listeners see the key's default value as the old value. A change
        // event is fired even when the new value equals the old one.
        if (old == null)
            old = this.getDefaultValue(key);
        this.getState().checkProperty(this, key);
        this.getState().firePropertyChange(key, old, data);
    }

    @Override
    public void setReadMode(boolean isReadMode) {

    }

    /**
     * 设置是否需要使用上次保存时光标闪动位置
     */
    @Override
    public void setRestorSaveDotFlag(boolean flag) {
        this.isRestorSaveDot = flag;
        // The caret is hidden whichever value is passed.
        if (this.getCaret() != null)
            this.getCaret().setVisibleFlag(false);
    }

    public void setScalePointCenter(PointF point) {
        this.pointCenter = point;
    }

    /**
     * 设置是否为滚动
     */
    public void setScrollFlag(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * 设置是否需要滚动到最后一页
     */
    public void setScrollLastPage(boolean isScrollLastPage) {
        this.isScrollLastPage = isScrollLastPage;
    }

    @Override
    public void setScrolling(boolean isScrolling) {
        super.setScrolling(isScrolling);
    }

    @Override
    public void setSelectStatus(boolean b) {
        this.selectStatus = b;
    }

    /**
     * 设置文本是否为选择状态
     */
    @Override
    public void setSelectTextStatus(boolean isSelectStatus) {
        this.isSelectStatus = isSelectStatus;
    }

    /**
     * 设置是否为图形鼠标操作
     */
    @Override
    public void setShapeMouseFlag(boolean isShapeMouse) {
        this.isShapeMouse = isShapeMouse;
    }

    @Override
    public void setShowAllMark(int showWhat) {
        this.showAllMark = showWhat;
    }

    @Override
    public void setShowHiddenMark(int showWhat) {
        this.showHiddenMark = showWhat;
    }

    public void setShowLayoutFlag() {
        showLayoutFlag = true;
    }

    @Override
    public void setShowParaMark(int showWhat) {
        this.showParaMark = showWhat;
    }

    @Override
    public void setShowSpaceMark(int showWhat) {
        this.showSpaceMark = showWhat;
    }

    @Override
    public void setShowTabMark(int showWhat) {
        this.showTabMark = showWhat;
    }

    @Override
    public void setStylePanelEnabled(boolean b) {

    }

    @Override
    public void setTextClick(boolean isTextClick) {
        this.setFlagValue(1024, isTextClick);
    }

    @Override
    public void setTextDirectInTable(long[] tindex, int tInTable) {
        EditDispatcher.setTextDirectInTable(this, tindex, tInTable);
    }

    public void setUnderlineType(int underlineType) {
        this.underlineType = underlineType;
    }

    @Override
    public void setViewComment(boolean isViewComment) {
    }

    /**
     * 设置底层的WordProcessor
     */
    public void setWordProcessor(WordProcessor wordProcessor) {
        this.wordProcessor = wordProcessor;
    }

    @Override
    public void setZoomFont(int zf) {
    }

    @Override
    public void setZoomPercent(int minVScaleRatio, int maxVScaleRatio, int resetType, float zoomPercent) {

        ViewZoomSetting oldSetting = TextControl.getZoomManager().getCurrentViewZoomData(this);

        // The zoom, caret visibility and top page are captured before the zoom data changes. They
        // describe the view as it was and are used by adjustAfterZoom at the end.
        float oldZoom = this.getZoom();
        final com.android.java.awt.geom.k.b_2 caretPosition = this.getCaret().getGeometry();
        boolean caretVisible = false;
        if (caretPosition != null) {
            caretVisible = this.getVisibleRect().contains(this.getCaret().getGeometry());
        }
        PageView2 position = BorderUtil.getPageViewAt(this, this
                .getVisibleRect().x / this.getZoom(), (this.getVisibleRect().y + 20) / this.getZoom());
        ViewZoomSetting newSetting = oldSetting.clone();

        // resetType 4 or more maps to zoom type resetType - 3, for example 4 to 1 and 5 to 2.
        // Anything below 4 maps to 0.
        byte zoomType = (byte) (resetType >= 4 ? resetType - 3 : 0);
        newSetting.setZoomType(zoomType);

        newSetting.setScaleRatio((byte) minVScaleRatio, (byte) maxVScaleRatio);

        // The fraction is stored as a whole percent. For example, 1.25 becomes 125 and 0.666
        // becomes 67.
        short zp = (short) Math.round(zoomPercent * 100.0f);
        newSetting.setZoomPercent(zp);

        TextControl.getZoomManager().setCurrentViewZoomData(this, newSetting, true);

        boolean isCurrentSheetViewZoomDataChanged = false;
        // Sheet zoom data counts as changed only when sheet options are enabled and either the old
        // or the new zoom is at least 100 percent.
        if (DocSettings.SheetOptions.isEnabled()
                && (newSetting.getZoomPercent() >= 100 || oldSetting.getZoomPercent() >= 100)) {
            isCurrentSheetViewZoomDataChanged = true;
        }

        //最后对布局进行重新布局
        int viewType = this.getViewTypeForZoom();
        // Each view type relayouts its own root. Types 0 and 5 share the page layout root. Other
        // unlisted types get no relayout.
        if (viewType == 0 || viewType == 5) {
            PageLayoutView pl = (PageLayoutView) TextControl.getViewManager().
                    getIRoot(this.getDocument(), 10);
            pl.notifyLayoutDone();
        } else if (viewType == 1) {
            LayoutContext pl = (LayoutContext) TextControl.getViewManager().getIRoot(this.getDocument(), 14);
            pl.relayout(isCurrentSheetViewZoomDataChanged);
        } else if (viewType == 2) {
            LayoutContext pl = (LayoutContext) TextControl.getViewManager()
                    .getIRoot(this.getDocument(), 16);
            pl.relayout(isCurrentSheetViewZoomDataChanged);
        } else if (viewType == 23) {
            FormatInfoHelper.applyZoom(this, zp / 100f);
        }
        SimpleTextView sv = TextControl.getActiveView();
        if (sv != null) {
            float thisZoom = TextControl.getZoomManager().getCurrentViweZoom(this);
            float thatZoom = TextControl.getZoomManager().getCurrentViweZoom(sv);
            // Keeps the active view's zoom bar in step. For example, a zoom of 1.25 is sent as
            // "125.0".
            if (thisZoom != thatZoom) {
                sv.getActionManager().barZoom(sv, String.valueOf(thisZoom * 100f));
            }
        }
        this.repaint2();
        // 如果光标位于可视区域，则根据光标位置重新定位滚动轴
        ViewStateHelper.adjustAfterZoom(this, oldZoom, caretVisible, position);
    }

    public void setlayoutToOpenDotFlag(boolean layoutToOpenDot) {
        this.layoutToOpenDot = layoutToOpenDot;
    }


    public void showHideRuleBar(boolean isShow) {
        if (isInkMark() || !isWriteFlag())
            return;
    }

    @Override
    public void showPageNumber(boolean autoClear) {
        if (!MainApp.getInstance().isEditView()) {
            return;
        }
        float zoom = this.getZoom();
        int viewY = this.getScrollY();
        PageView2 cpv = BorderUtil.getPageViewAt(this, this
                .getScrollX() / zoom, viewY / zoom);

        if (cpv != null) {
            final int pageCount = BorderUtil.getPageCount(this);
            final boolean loading = isShowLoading;
            int pageNum = cpv.getPageIndex() + 1;
            // A page index of -1 gives 0 here, meaning no valid page, so nothing is shown.
            if (pageNum == 0) {
                return;
            } else if (pageNum > pageCount) {
                pageNum = pageCount;
            }
            // The values are copied into finals because the label is set later on the UI thread.
            // The loading state shown is the one at call time, not at run time.
            final int page = pageNum;
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().setPageNum(page + " / " + pageCount + " "
                                + (loading ? getResources().getString(R.string.a0000_file_layouting) : ""));
                    }
                }
            });
        }
    }

    public void skipPaintScrollBar(Integer time) {
        // A null time clears the skip at once. Otherwise the deadline only ever moves later. For
        // example, with a deadline of 5000, now at 4000 and time 500, it stays at 5000.
        skipPaintScrollBarTime = time != null ?
                Math.max(skipPaintScrollBarTime, SystemClock.uptimeMillis() + time) : 0;
    }

    @Override
    public void startEventTimer() {
        int type = this.getComponentType();
        // The event timer only runs for word, text box and comment components and type 7. Other
        // types return without creating a timer.
        if (TextControl.isWordType(type) || TextControl.isTextBoxType(type)
                || TextControl.isCommentType(type) || type == 7) {
            // The 200 ms timer is created once and reused, and it is not restarted while it is
            // already running.
            if (this.eventTime == null)
                this.eventTime = new ETimer(200, this);
            if (!this.eventTime.isRunning()) {
                this.eventTime.start();
            }
        }
    }

    @Override
    public void startSingleViewEvent() {
        if (this.getUI() != null && this.getUI().getCaretHandler() != null)
            this.getUI().getCaretHandler().setViewEventRunning(true);
    }

    @Override
    public void startViewEvent() {
        TextControl.getViewManager().startViewEvent(this);
    }

    public void stopCaret() {
        if (this.caret != null) {
            this.caret.setShowCaret(false);
            this.postInvalidate();
        }
    }

    public void stopInputStateForJA(boolean b) {
    }

    @Override
    public void stopSingleViewEvent() {
        this.getUI().getCaretHandler().setViewEventRunning(false);
    }

    @Override
    public void stopSpGmCheck() {
    }

    @Override
    public void stopViewEvent() {
        TextControl.getViewManager().stopViewEvent(this);
        this.stopSingleViewEvent();
    }

    @Override
    public void switchView(int viewType) {
        // Running animations are stopped before the view type changes.
        stopAbortAnimation();
        if (viewType == 28)
            this.setIsneedConfig(false);
        // This also hides the caret through setRestorSaveDotFlag.
        this.setRestorSaveDotFlag(false);
        this.getActionManager().switchView(this, viewType);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // isTop is true when the layout type is 0.
        str = "isTop:" + (this.getLayoutType() == 0)
                + "\nType=" + this.getComponentType() + "\n" + str;
        return str;
    }

    @Override
    public void uninstallFieldHighlighter() {
        // The field highlighter refreshes its painting before the reference is dropped. The finder
        // below is disposed instead. Calling either uninstall a second time does nothing.
        if (this.fieldHighlighter != null)
            this.fieldHighlighter.refreshPaint();
        this.fieldHighlighter = null;

    }

    @Override
    public void uninstallFinder() {
        if (this.fHandler != null)
            this.fHandler.dispose();
        this.fHandler = null;
    }
}
