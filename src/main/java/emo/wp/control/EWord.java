package emo.wp.control;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.editor.control.EditorAccess;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.FuncHandler;
import app.editor2.HighlightPainter;
import app.editor2.RulerController;
import app.solid.ListLevel;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.cydetia.swing.event.EventListenerList;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.ebeans.ETimer;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.funcs.WpCtrlYHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.spgm.SpGmHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

public class EWord extends SimpleTextView {

    private boolean isShowLoading = true;
    //自动滚动记录
    private final Runnable autoScrollFinishCallback = new Runnable() {
        @Override
        public void run() {
            autoScrollOnDrag(currDragX, currDragY);
        }
    };
    private final Rect tempBounds = new Rect();
    private Float currDragX, currDragY;
    boolean showLayoutFlag;

    private ETimer inputTimer;
    /**
     * 只读
     */
    static final int ONLY_READ = 0x1;
    /**
     * 拖动回弹滚动标志位
     */
    boolean eAutoscroll;
    /**
     * 支持鼠标滚轮事件滚动
     */
    static final int NEED_WHEELSCROLL = 0x4;
    /**
     * 支持按control多选
     */
    static final int NEED_CTRL_SELECT = 0x8;
    /**
     * 支持按Alt多选
     */
    static final int NEED_ALT_SELECT = 0x10;
    /**
     * 支持鼠标点击事件（包括鼠标移动事件等）
     */
    static final int NEED_TEXTCLICK = 0x20;
    /**
     * 编辑文本表格单元格
     */
    static final int FTABLE_EDITING = 0x2;

    static final int AUTO_FIREEVENT = 0x40;
    /**
     * 可编辑
     */
    static final int EDITABLE = 0x80;
    /**
     * 是否需要自动更正
     */
    static final int AUTOCORRECT = 0x100;
    /**
     * 是否需要自动格式化
     */
    static final int AUTOFIT = 0x200;

    //鼠标点击事件
    static final int ISTEXTCLICK = 0x400;

    //连续控制字符请求是否需要高亮显示
    static final int ISENTER_HIGHTLIGHT_DISPLAY = 0x800;

    static final int ECHOCHAR_ISSET = 0x1000;

    //在指定的支持样式状态下会在文本支持每行自动换行
    static final int STYLE_LINE_WRAP = 0x2000;

    //支持系统字体颜色
    static final int SYSTEM_FONTCOLOR = 0x4000;

    //编辑工作表
    static final int WORKTABLE_EDITING = 0x8000;

    //选择时不显示编辑框
    static final int SELECT_DISEDIT = 0x10000;

    //拼写
    static final int SPELL = 0x40000;

    static final int FWORDTYPE = 0x20000;

    public static final int NORMAL = -1;
    public static final int HIGHT_COLOR = 0;
    public static final int DELET_HIGHT_COLOR = 1;
    public static final int UNDERLINE = 2;
    public static final int DELET_UNDERLINE = 3;
    public static final int CROSS_LINE = 4;
    public static final int DELET_CROSS_LINE = 5;
    public static final boolean USE_VIEW_BUFFER = true;

    private static int caretForImeType = -1;
    private static int inputType = -1;

    private int yScrollCount = 0;
    private long skipPaintScrollBarTime = 0l;
    private float[] scrollParams = new float[3];

    /**
     * false表示加载过程，true表示加载完成
     */
    private boolean offFinishLayout;

    protected SpGmHandler spgm;

    private int underlineType;
    private boolean isNeedCheck;
    private boolean isCollectMode;
    private boolean BUTTON_SECONDARY_ActionDown;
    private Hashtable checkerPool;
    private HighlightPainter mailMergeHighlighter;
    private HighlightPainter fieldHighlighter;
    private EditorAccess fHandler;
    private Color pageBackgroundColor;
    private boolean isDisplayTogether;
    private boolean isClipItemToPic;

    private boolean isScrollLastPage;

    private boolean isFitZoom = false;

    private boolean isAdjustVisible = false;

    private WpCtrlYHandler ctrlYHandler;

    private boolean isDoingCtrlY;

    private boolean isCaption;
    private ETimer eventTime;
    private ETimer resetMouseTimer;
    private ETimer rulerStatusBarTimer;
    private int hightColor;

    private int ctrlYEditType;
    private boolean needSetCaretMagic;
    public boolean isInDocument;
    public boolean stopEditHide;

    private boolean isNeedUndo = true;
    private long startOffset;
    private long endOffset;

    private boolean needEditAction;

    /**
     * 记录窗口最后一次大小发生改变的时间
     */
    private long lastLayoutChanged;

    /**
     * Pulls the view back when scrollY is past the vertical range. Example: scrollY 1200, range
     * 1000 scrolls by -200.
     */
    private Runnable scrollToRangeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getScrollY() > 0) {
                    int minScrollY = getScrollY() - getScrollYRange();
                    if (minScrollY > 0) {
                        smoothScrollBy(0, -minScrollY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable contentSizeChanged = new Runnable() {
        @Override
        public void run() {
            // Skipped once disposal has begun. Exceptions from the size update are discarded.
            if (!beginDispose) {
                try {
                    contentSizeChanged();
                } catch (Exception e) {

                }
            }
        }
    };

    private boolean beginDispose;

    private boolean mHasRevision = false;
    private int flagValue = 330368;

    private int showTabMark = -1;
    private int showSpaceMark = -1;
    private int showParaMark = -1;
    private int showHiddenMark = -1;
    private int showAllMark = -1;
    protected EventListenerList listenerList = new EventListenerList();
    private char echoChar = '*';
    private int layout = 1;
    private boolean isActive = true;
    private boolean isneedConfig = false;
    private int editType = -1;
    private boolean isDim = true;
    private transient boolean isNeedRepaint = true;

    private boolean firstInLocation = true;

    private String newImagePath = null;

    /**
     * These start at values a real size, zoom, undo count or state cannot take.
     */
    private int lastWidth = -1, lastHeight = -1;
    private float lastZoom = -1f;
    private int lastUndo = Integer.MAX_VALUE;
    private int lastState = Integer.MAX_VALUE;
    private int[] lastContentPos = new int[2];
    private int bufferWidth = -1, bufferHeight = -1;
    private ViewBufferManager viewBufferManager;

    private int normalTextWidth, normalTextHeight;
    private int normalViewY;
    private float normalZoomX;

    int moveX = -1, moveY = -1;
    int moveCaretFlag = -1;
    private int scrollSpeed = 0;

    private AwManager awManager;
    private WordProcessor wordProcessor;
    private Hashtable wpKeyActionMap;
    private Hashtable properties;
    private RectF writeRectF;
    private boolean isAltSelect;
    private boolean isBasicMenuVisible;
    private boolean isCtrlPressed;
    private boolean isManager;
    private boolean isScroll;
    private boolean isSelectStatus;
    private boolean isShapeMouse;
    private boolean pauseEvent;

    /**
     * Only created on desktop. In fit-screen view, vertical offsets are reported with normalViewY
     * * zoom taken off, and scrollTo adds it back, so the two stay inverse. Example: normalViewY
     * 100, zoom 2 shifts by 200.
     */
    private IYozoApplication.AppScrollInterface scrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
        @Override
        public int getScrollOffset(boolean isHorizontal) {
            if (isHorizontal)
                return getScrollX();
            return isFitScreenView() ? Math.round(getScrollY() - getNormalViewY() * getZoom()) : getScrollY();
        }

        @Override
        public int getScrollRange(boolean isHorizontal) {
            if (isHorizontal) {
                return isFitScreenView() ? getWidth() : getContentWidth();
            } else {
                // The vertical range takes off 25 fewer units than the offset does, before
                // scaling.
                return isFitScreenView() ? Math.round(getContentHeight() - (getNormalViewY() - 25) * getZoom()) : getContentHeight();
            }
        }

        @Override
        public int getThumbExtent(boolean isHorizontal) {
            return isHorizontal ? getWidth() : getHeight();
        }

        @Override
        public void scrollTo(int x, int y) {
            y += isFitScreenView() ? Math.round(getNormalViewY() * getZoom()) : 0;
            EWord.this.scrollTo(x, y);
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback paramCallBack) {
            // A null callback throws NullPointerException. The new callback is told at once that
            // both axes changed.
            scrollCallback = Objects.requireNonNull(paramCallBack, "不提供这个参数我很难办的。");
            scrollCallback.onAppScrollParamChanged(this, true, true);
        }
    } : null;
    private IYozoApplication.AppScrollCallback scrollCallback;

    // 全文查找Ctrl+F
    private boolean isFindSearch = false;

    public EWord(int componentType) {
        super(MainTool.getContext(), componentType);
    }

    public EWord(Context context, Document2 doc, int componentType) {
        super(context, doc, componentType);

        setOnDragListener(new WordDragListener());
        // 获取焦点
        requestFocus();
        //默认文档不支持无障碍
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public EWord(Document2 doc, int componentType) {
        this(MainTool.getContext(), doc, componentType);
    }

    /**
     * Reacts only to eventTime ticks. With no document, or when isLegalDot fails, it returns
     * without stopping the timer, so the timer keeps ticking. During disposal the timer is
     * stopped.
     */
    private void actionPerformed1(ActionEvent event) {
        if (event.getSource() == eventTime) {
            if (doc == null) {
                return;
            }
            if (isBeginDispose()) {
                eventTime.stop();
                return;
            }
            if (!isLegalDot()) {
                return;
            }
            RulerController mRsCtxController = rsManager;
            if (mRsCtxController != null) {
                if (rsManager.isActive()) {
                    rsManager.setEnabled(false);
                    if (rsManager.getRulerModel() != null
                            || rsManager.getRulerPanel() != null
                            && (rsManager.getRulerModel().isShowing() || rsManager.getRulerPanel().isShowing())) {
                        rsManager.reset();
                    }
                }

                if (rsManager.isScrolling()) {
                    rsManager.setLocked(false);
                    if (isActive() && rsManager.getCallback() != null) {
                        rsManager.setMarginsShown(false);
                    }

                }
            }


            // The timer is stopped and the view marked for refresh only after the ruler state has
            // been reset.
            eventTime.stop();
            getViewState().getMVInfo().setTimerPending(false);
            getViewState().getMVInfo().setNeedRefresh(true);
        }
    }

    private Hashtable defaultkeyActionMap;
    private Hashtable keyActionMap;
    /**
     * 是否暂停undo/redo操作
     */
    private boolean pauseUndo;
    private long minOffset;
    private boolean isKeyPressing = false;
    //切换文档时保存光标位置
    private boolean isRestorSaveDot = true;
    private boolean isFireEventForTB = true;
    private boolean layoutToOpenDot;
    private boolean selectStatus;
    private int[] currContentPos = new int[2];
    private PointF pointCenter = null;
    private long lastNotifySizeChange;

    private ListLevel[] listLevel;

    private static final long NOTIFY_SIZE_CHANGE_DELAY = 1000;

    /**
     * Trims len while the character at start + len - 1 sits in a linked-range paragraph, but only
     * when start is not the first offset of its paragraph. The do-while drops at least one
     * character. Example: start 10, len 5, with offsets 14 and 13 in such paragraphs and 12 not,
     * gives len 3.
     */
    private long adjustOffsetForLR(Document2 doc, long start, long len) {
        if (LinkRangeUtil.isLRPara(doc, start + len - 1) && doc.getParagraph(start).getStartOffset(doc) != start) {
            do {
                len--;
            } while (LinkRangeUtil.isLRPara(doc, start + len - 1));
        }
        return len;
    }

    // 拖动到视图边缘时自动滚动，滚动结束后继续检查
    private void autoScrollOnDrag(Float currDragX, Float currDragY) {
        this.currDragX = currDragX;
        this.currDragY = currDragY;
        if (currDragX != null && currDragY != null) {
            int gap = getResources().getDimensionPixelSize(R.dimen.wp_auto_scroll_padding);
            int right = 0, bottom;
            // On phones the vertical check uses window bounds from the application, not the view
            // height. The drag y is moved into screen coordinates by adding the view's global top.
            if (SystemConfig.PHONE) {
                float mHeavyLedo = (float) YozoApplication.getInstance().requestValueFromApplication(756);
                int mNavigationBarHeight = (int) YozoApplication.getInstance().requestValueFromApplication(640);
                Rect mBounds = (Rect) YozoApplication.getInstance().requestValueFromApplication(641, tempBounds);
                int top = Math.round(mBounds.top + mHeavyLedo);
                final int endH = mBounds.bottom - mNavigationBarHeight;
                getGlobalVisibleRect(tempBounds);
                float dy = tempBounds.top + this.currDragY;
                // Each band also needs the point on that side of the middle, so the two bands can
                // never both match in a view shorter than 2 * gap.
                if (dy < top + gap && dy < (top + endH) / 2f) {
                    bottom = -gap * 2;
                } else if (dy > endH - gap && dy > (top + endH) / 2f) {
                    bottom = gap * 2;
                } else {
                    bottom = 0;
                }
            } else {
                int height = getHeight();
                if (this.currDragY < gap && this.currDragY < height / 2f) {
                    bottom = -gap * 2;
                } else if (this.currDragY > height - gap && this.currDragY > height / 2f) {
                    bottom = gap * 2;
                } else {
                    bottom = 0;
                }
            }
            int width = getWidth();
            // The scroll step is twice the padding. Example: gap 40, width 1000, x 20 gives right
            // = -80.
            if (this.currDragX < gap && this.currDragX < width / 2f) {
                right = -gap * 2;
            } else if (this.currDragX > width - gap && this.currDragX > width / 2f) {
                right = gap * 2;
            }
            // No scroll is posted when both steps are zero, so the callback chain stops here.
            if (right != 0 || bottom != 0) {
                smoothScrollBy(right, bottom, autoScrollFinishCallback);
            }
        }
    }

    // 释放功能表中的所有对象
    private void clearFuncTable() {
        // Disposes every handler but leaves the entries in the table.
        Hashtable funcTable = getFuncTable();
        if (funcTable != null && funcTable.size() > 0) {
            Enumeration elements = funcTable.elements();
            while (elements.hasMoreElements()) {
                ((FuncHandler) elements.nextElement()).dispose();
            }
        }
    }

    /**
     * Removes offset..offset+len one paragraph at a time, working back from the end. Each removal
     * only touches offsets at or after _s, so the offsets still to be handled stay valid.
     */
    private void diagonalCellRemove(Document2 doc, long offset, long len, boolean hasOffsetModifier) {
        Element2 par;
        long _o = offset + len;
        long _s;
        for (; ; ) {
            par = doc.getParagraph(_o - 1);
            _s = par.getStartOffset(doc);
            if (_s <= offset)
                break;
            // A paragraph that ends exactly at _o keeps its last character (the paragraph end) and
            // loses the rest. Example: paragraph [8,20) with _o 20 removes 11 characters from 8.
            long l0 = par.getEndOffset(doc) == _o ? _o - 1 - _s : _o - _s;
            remove2(_s, l0, true, hasOffsetModifier, false);
            _o = _s;
        }
        // The first paragraph also keeps its end character, unless the range left over is the
        // single character at offset in a linked-range paragraph. In that case that character is
        // removed too.
        long l0 = par.getEndOffset(doc) == _o
                && !(offset == _o - 1 && LinkRangeUtil.isLRPara(doc, offset))
                ? _o - 1 - offset : _o - offset;
        remove2(offset, l0, true, hasOffsetModifier, false);
    }

    private void computeVisibleRect(View view, Rectangle rectangle) {
        Rectangle visibleRect = this.getVisibleRect();
        rectangle.x = visibleRect.x;
        rectangle.y = visibleRect.y;
        rectangle.width = visibleRect.width;
        rectangle.height = visibleRect.height;
    }

    /**
     * Scrolls down only, and only by how far top lies below the line at rate of the visible
     * height. Example: visible y 0, height 1000, rate 0.5, top 700 gives dy 200.
     */
    private void adjustViewLocation(final int left, final int top, final int width, final int height, final float rate) {
        if (TextControl.canAdjustView(getComponentType())) {
            Rectangle visibleRect = getVisibleRect();
            int dy = top - (int) (visibleRect.y + visibleRect.height * rate);
            // 光标在可见区域下方才滚动视图
            if (dy > 0) {
                onScrollBy(null, null, 0, dy, false);
            }
        }
    }

    // 调整视图位置，使光标所在位置显示到当前视图内
    private boolean adjustViewLocation(int left, int top, int width, int height, boolean checkIsVisible) {
        if (TextControl.canAdjustView(getComponentType())) {
            Rectangle visibleRect = getVisibleRect();
            // On phones the visible rect is moved down and resized by values from the application
            // before the containment test.
            if (SystemConfig.PHONE) {
                float mHeavyLedo = (float) YozoApplication.getInstance().requestValueFromApplication(756);
                int mNavigationBarHeight = (int) YozoApplication.getInstance().requestValueFromApplication(640);
                float mHeavyHeight = (float) YozoApplication.getInstance().requestValueFromApplication(723);
                visibleRect.y = (int) (visibleRect.y + mHeavyLedo);
                visibleRect.height -= mNavigationBarHeight;
                visibleRect.height -= mHeavyLedo;
                visibleRect.height += mHeavyHeight;
            }
            if (checkIsVisible && visibleRect.contains(left, top, width, height)) {
                return false;
            }
            int scrollX = 0, scrollY = 0;
            int x = visibleRect.x,
                    y = visibleRect.y,
                    w = visibleRect.width,
                    h = visibleRect.height;
            if (left < x) {
                scrollX = -(x - left);
            } else if (left > x + w) {
                scrollX = left - w - x + height;
            }
            if (top < y) {
                // Scrolling up leaves an extra 40 units above the target.
                scrollY = -(y - top + 40);
            } else if (top > y + h) {
                scrollY = top - h - y + height;
            }
            // The application may replace the vertical step, given the current scrollY and range.
            // A null answer keeps the computed value.
            Float dyFloat = (Float) YozoApplication.getInstance().requestValueFromApplication(715, (float) scrollY, getScrollY(), 0, getScrollYRange());
            if (dyFloat != null) {
                scrollY = Math.round(dyFloat);
            }
            onScrollBy(null, null, scrollX, scrollY, false);
        }
        return true;
    }

}
