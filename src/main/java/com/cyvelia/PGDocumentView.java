/*
 * Lays the slides of a presentation out as one vertical column and lets the user scroll, fling and
 * pinch-zoom through it, drawing each page from bitmaps that browserKit renders in the background.
 * Once the view has a size, init creates one PGPage per slide, and invalidatePageSizesNoZoom
 * stacks their bounds from y = 0, using a larger gap under pages that have notes. dispatchDraw
 * paints the visible pages and queues any missing whole-page or part bitmap. LoadPageTask and
 * LoadPagePartTask fill those bitmaps, and each finished task starts the next through doLoad,
 * guarded by loadThreadRunning. Touches pass through the gesture detector, MultiTouchZoom, drag
 * handling and an OverScroller fling that run() settles back inside the scroll limits. Taps set
 * the focused page, jump to a note strip or open a hyperlink popup, and search hits are painted by
 * PGSearchHelper.
 */
package com.cyvelia;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.android.java.awt.Point;
import com.android.java.awt.Dimension;
import com.android.java.awt.Shape;
import com.sysafen.browser.BrowserKit;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.scrollview.events.ZoomListener;
import com.syrotro.pdf.scrollview.ZoomModel;
import com.syrotro.pdf.scrollview.MultiTouchZoom;
import com.syrotro.pdf.Stepper;
import com.syrotro.office.base.R;

import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonpg.PGTextUtils;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.main.search.PGSearchHelper;
import emo.main.search.PGSearchObject;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.TextObject;
import emo.wp.funcs.hyperlink.HyperlinkHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import emo.commonkit.caption.HyperLink;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.pg.model.slide.Slide;

public class PGDocumentView extends FrameLayout implements ZoomListener, Runnable,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Shared zoom state; the constructor registers this view as its listener, so zoomStart,
     * zoomChanged and commitZoom follow every change. The current factor scales totalWidth,
     * totalHeight, the scroll limits and the keys of part bitmaps.
     */
    final ZoomModel zoomModel;
    /**
     * 过度拖动因子
     */
    private final static float SCROLL_RATIO = 0.3f;
    /**
     * 可超出上下边界滚动的距离
     */
    private final static int SCROLL_OUT_MAX_VALUE = 0;
    /**
     * Pixel form of SCROLL_OUT_MAX_VALUE, computed in every constructor; scrollTo and fling allow
     * the scroll position to go this far beyond the top and bottom limits. With the dip value at
     * 0, no overscroll is allowed.
     */
    private static int SCROLL_OUT_MAX;

    /**
     * Message codes handled by ViewHandler; they start at 2000 so they cannot clash with
     * HandlerMsg.UpdateView, whose ordinal 0 is also sent as a message code.
     */
    private final static int MESSAGE_SHOW_PAGE_NUMBER = 2000;
    private final static int MESSAGE_REMOVE_PAGE_NUMBER = 2001;
    private final static int MESSAGE_REMOVE_PAGE_NUMBER_DELAY = 2002;
    private final static int MESSAGE_GOTO_NOTE_PAGE = 2003;
    private final static int MESSAGE_INVALIDATE_PAGE_SIZE = 2004;
    /**
     * OverScroller 插值器的张力
     */
    private final static float OVERSHOOT_TENSION = 0f;
    /**
     * One PGPage per slide, keyed by slide index from 0 to pageSum - 1 and filled once in init.
     * Many loops walk i from 0 to size() and call get(i), which relies on the keys being
     * contiguous; get returns null for any index outside that range.
     */
    private final HashMap<Integer, PGPage> pages = new HashMap<Integer, PGPage>();
    private final Paint fillPaint;
    private final Paint scrollPaint;
    private final GestureDetector mGestureDetector;
    /**
     * Column size at zoom 1: the width is the view width and the height is the sum of all page
     * heights plus the gap after each page. totalWidth and totalHeight are these values times the
     * current zoom.
     */
    float totalHeightNoZoom;
    float totalWidthNoZoom;
    float totalHeight;
    float totalWidth;
    /**
     * Slide size read from browserKit in init; the width-to-height ratio sets every page's aspect
     * ratio and the showPages estimate.
     */
    private float pgPageHeight;
    private float pgPageWidth;
    private boolean isInitialized = false;
    /**
     * Target of a goToPage call made before init finishes; init replays it through goToPageImpl
     * with distanceX and distanceY as fractions of the page size.
     */
    private int pageToGoTo = 0;
    private float distanceX = 0;
    private float distanceY = 0;
    /**
     * True after size changes and programmatic scrolls, false as soon as any touch arrives. While
     * true, dispatchDraw and clearBitmapReady treat the content as still, even if speedY was high,
     * so sharp parts are drawn at once.
     */
    private boolean smartAction = false;
    private boolean mDragging = false;// 是否拖动
    /**
     * Decides which neighbouring pages and parts are preloaded and how far getPageLoadRect
     * reaches; run() resets it to Stop when a scroll animation ends.
     */
    private ScrollDirection mScrollDirection = ScrollDirection.Stop;// 初始化滑动方向

    /**
     * Created while the view is constructed, so messages sent to it by the background tasks are
     * handled on that same thread.
     */
    private ViewHandler mHandler = new ViewHandler();

    private boolean isDisposed;
    /**
     * Pending part-bitmap and whole-page bitmap requests. getLoadPagePart and getLoadPage trim
     * them to the newest entries, and loadThreadRunning is set while a load task is in flight.
     */
    private LinkedList<PagePartInfo> mLoadPages;
    private LinkedList<PGPage> mLoadPagesBlur;
    private boolean loadThreadRunning = false;
    /**
     * Page reported to the listener; dispatchDraw moves it to the page under the view centre, or
     * to the first or last page when the view is near that end.
     */
    private int currentPageIndex = 0;
    /**
     * Cache caps for part bitmaps and whole-page bitmaps, recomputed by setPartCount; partCount is
     * how many horizontal strips each page is split into.
     */
    private int pagePartViewMaxSize = 5;
    private int pageViewMaxSize = 4;
    int partCount = 4;

    /**
     * Thumb lengths from setInsideScrollBarLength; 0 means the content fits and no thumb is drawn.
     */
    private int mVScrollBarLength = 0;
    private int mHScrollBarLength = 0;
    private boolean drawScrollBar = false;
    private boolean showScrollBar = false;// 是否显示滚动条
    private boolean drawFastScrollBar = false;
    private Drawable fastScrollThumb = null;

    /**
     * Pages that fit in the view height plus one; dispatchDraw and clearBitmapReady start scanning
     * this many pages before the current one.
     */
    private int showPages = 0;
    /**
     * Visible area in content coordinates. getViewRect rebuilds it, and scrollTo sets it to null;
     * clearBitmapReady reads null as "not laid out yet".
     */
    private RectF viewRect;
    /**
     * Reused by dispatchDraw to scale each whole-page bitmap onto its page bounds without
     * allocating a matrix per frame.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Draws the focus outline inside the given bounds. The rectangle is inset by half the stroke
     * width so the whole stroke stays within the page; with the default width of 2 it is inset by
     * 1 px on each side.
     */
    private void drawPageFocusBounds(Canvas canvas, RectF pageBound) {
        if (null == canvas || pageBound.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(pageBound.left, pageBound.top);
        Paint boundsPaint = new Paint();
        int color = getResources().getColor(R.color.yozo_ui_pg_readview_page_focus_bounds_color);
        boundsPaint.setColor(color);
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setStrokeWidth(focusStrokeWidth);
        RectF rect = new RectF(0, 0, pageBound.width(), pageBound.height());
        // A page that starts at y = 0 gets its top edge pushed down half a pixel, so the top line
        // is not cut off by the clip at the very top of the content.
        if (pageBound.top == 0) {
            rect.top = rect.top + 0.5f;
        }
        rect.inset(focusStrokeWidth / 2.0f, focusStrokeWidth / 2.0f);
        canvas.drawRect(rect, boundsPaint);
        canvas.restore();
    }

    /**
     * pageSpacing is the gap under an ordinary page. noteSpacing is the gap under a page with
     * notes and also the height of its note strip, before zoom. Both are set in pixels from dip
     * values in the constructor.
     */
    private int pageSpacing;
    private int noteSpacing; // 备注
    private Drawable checkNoteDrawable;
    private boolean drawPageNumber = false;

    private PGSearchObject currentSearchResult;
    /**
     * focusNotePage is -1 when no note strip is focused; while it is set, a stopped view preloads
     * the parts on both sides of each visible page.
     */
    private int focusPageIndex = 0;
    private int focusStrokeWidth = 2;
    private int focusNotePage = -1;
    private boolean showNote = true;
    private Runnable mScrollThumbRunnable;

    /**
     * Smallest allowed scrollY: the top of page 0, which invalidatePageSizesNoZoom places at 0.
     * Returns 0 before init or if page 0 is missing.
     */
    private int getTopLimit() {
        if (pages.size() == 0) {
            return 0;
        }
        PGPage page = pages.get(0);
        if (null == page) {
            return 0;
        }

        return (int) (page.getBounds().top);
    }

    private int getLeftLimit() {
        return 0;
    }

    /**
     * Horizontal scroll range is the extra width that zoom adds. For example, width 1000 at zoom
     * 1.5 gives 500, and at zoom 1 the range is 0, so there is no sideways scrolling.
     */
    private int getRightLimit() {
        return (int) (getWidth() * zoomModel.getZoom()) - getWidth();
    }

    private boolean isSetBackgroundColor = false;
    private boolean isGotoPage = false;

    /**
     * Scrolls, then prods the stepper so the post-scroll handling in run() happens, including the
     * bounce back inside the limits.
     */
    private void goToByXY(int x, int y) {
        scrollTo(x, y);
        mStepper.prod();
    }

    private BrowserKit browserKit;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaxVelocity, mMinVelocity;
    private float downX, downY;
    private int mShowFastScrollBarVelocity;

    /**
     * Largest allowed scrollY: the bottom of the last page plus the gap under it (the note gap if
     * it has notes), minus the view height. otherExtraHeight is added and the application's bottom
     * fix is subtracted. For example, bottom 5000, gap 10 at zoom 1 and height 1200 give 3810. It
     * is 0 whenever the whole column fits in the view.
     */
    private int getBottomLimit() {
        int size = pages.size();
        if (size == 0) {
            return 0;
        }
        PGPage page = pages.get(pages.size() - 1);
        if (null == page) {
            return 0;
        }
        float spacing = pageSpacing * getZoom();
        if (showNote) {
            // The last page's gap switches to the note gap only when notes are shown and that page
            // is known to have notes (noteState 1).
            if (page.noteState == 1) { // 判断当前页有备注
                spacing = noteSpacing * getZoom();
            }
        }
        int height = (int) (page.getBounds().bottom + spacing - getHeight());
        height += otherExtraHeight;
        height = (int) (height - getViewBottomFix());
        return totalHeight < getHeight() ? 0 : height;
    }

    /**
     * Set by onFling so that ACTION_UP skips its own application call; ACTION_DOWN and a finished
     * scroll clear it again.
     */
    private boolean isFlingState = false;

    private enum ScrollDirection {
        Left,
        Right,
        Up,
        Down,
        Stop,
    }

    private final int PAGE_SPACING = 10;
    private final int NOTE_SPACING = 40;
    /**
     * Built with this view as both its view and its Runnable. prod() is called after every
     * programmatic scroll, fling or bounce start.
     */
    private Stepper mStepper;
    /**
     * Set by prepareConfigChange; load tasks then skip the browserKit render call.
     */
    private boolean stopGetPagePic = false;

    public PGDocumentView(Context context, DocumentViewEventListener listener,
                          final ZoomModel zoomModel, BrowserKit browserKit) {
        super(context);
        this.mContext = context;
        this.mEventListener = listener;
        this.browserKit = browserKit;
        this.zoomModel = zoomModel;

        // Registered first so zoom callbacks reach this view from the start.
        zoomModel.addEventListener(this);
        SCROLL_OUT_MAX = Utils.dip2px(context, SCROLL_OUT_MAX_VALUE);
        this.setKeepScreenOn(true);

        mScroller = new OverScroller(getContext(), new OvershootInterpolator(
                OVERSHOOT_TENSION));

        mVelocityTracker = VelocityTracker.obtain();
        // Drag threshold fixed at 8 px, used both when intercepting and when starting a drag in
        // onTouchEvent.
        mTouchSlop = 8;
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Fling speed above which the normal scroll bar is hidden and the fling is doubled: a
        // quarter of the way from the minimum to the maximum. For example, 50 and 8000 give 50 +
        // 1987 = 2037 px/s.
        mShowFastScrollBarVelocity = mMinVelocity + (mMaxVelocity - mMinVelocity) / 4;

        fillPaint = fillPaint();
        scrollPaint = fillScrollPaint();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        mLoadPages = new LinkedList<PagePartInfo>();
        mLoadPagesBlur = new LinkedList<PGPage>();
        initMultiTouchZoomIfAvailable(zoomModel);
        mStepper = new Stepper(this, this);
        // Because this class also implements OnDoubleTapListener, GestureDetector registers it for
        // double taps too. That routes onDoubleTap to doubleClick2Zoom and onSingleTapConfirmed to
        // the tap handling.
        mGestureDetector = new GestureDetector(null, this, null);

        // Page and note gaps in pixels for this display; setShowNote later replaces noteSpacing
        // with pageSpacing when notes are hidden.
        pageSpacing = Utils.dip2px(context, 10);
        noteSpacing = Utils.dip2px(context, 40);
        checkNoteDrawable = getResources().getDrawable(R.drawable.yozo_ui_pg_browser_note_check);

        fastScrollThumb = getResources().getDrawable(R.drawable.yozo_ui_icon_fast_scroll_thumb, null);

        mScrollThumbRunnable = new ScrollThumbRunnable();

        // Margin kept between a search hit and the view edges when search scrolls to it.
        distanceFind = Utils.dip2px(context, 30);
        searchHelper = new PGSearchHelper(searchCallback);

        mScrollBarDismissRunnable = new ScrollBarDismissRunnable();

        Utils.setNightModeView(getContext(), this, 0);
    }

    /**
     * Posted 2 s after each ACTION_UP; it hides the fast-scroll thumb unless the finger went down
     * on it again in the meantime.
     */
    class ScrollThumbRunnable implements Runnable {
        @Override
        public void run() {
            if (!downFastScrollThumb) {
                drawFastScrollBar = false;
            }
            postInvalidate();
        }
    }

    private boolean downFastScrollThumb;

    /**
     * Asks for a full relayout one second after opening, by which time note states are known for
     * more pages and the gaps under them can change.
     */
    public void onOpenCompleted() {
        final Message message = mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE);
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Thumb length is the visible share of the content times the view size, with at least 20 px.
     * For example, height 1000 and totalHeight 5000 give 200; content that fits gives 0.
     */
    private void setInsideScrollBarLength() {
        if (totalHeight > getHeight()) {
            mVScrollBarLength = (int) (getHeight() / totalHeight * getHeight());
            mVScrollBarLength = Math.max(20, mVScrollBarLength);
        } else {
            mVScrollBarLength = 0;
        }
        if (totalWidth > getWidth()) {
            mHScrollBarLength = (int) (getWidth() / totalWidth * getWidth());
            mHScrollBarLength = Math.max(20, mHScrollBarLength);
        } else {
            mHScrollBarLength = 0;
        }
    }

    private void initMultiTouchZoomIfAvailable(ZoomModel zoomModel) {
        multiTouchZoom = new MultiTouchZoom(zoomModel);
    }

    private float mLastX = 0, mLastY = 0;


    /**
     * Children are measured unconstrained, with their margins passed only as a size hint, so a
     * child can be larger than this view.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin
                + lp.rightMargin, MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }


    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Plain children also get UNSPECIFIED specs, so each one takes its own preferred size.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Runs init after a 50 ms delay so the new size is in place; init returns early if the view is
     * already initialised or still has no size.
     */
    public void doConfigurationChangedInit() {
        if (isDisposed) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 50);
    }

    public void goToPage(int pageIndex) {
        goToPage(pageIndex, 0, 0);
    }

    /**
     * Index checks use browserKit's page count, and the listener hears the new index even before
     * init. Before init, the target and the page fractions are stored and replayed by init instead
     * of scrolling.
     */
    public void goToPage(int pageIndex, float fromVisiblePageDx, float fromVisiblePageDy) {
        if (isDisposed) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= browserKit.getPageSum()) {
            return;
        }
        this.currentPageIndex = pageIndex;
        mEventListener.onCurrentPageIndex(currentPageIndex);
        if (isInitialized) {
            stopScroller();
            isGotoPage = true;
            goToPageImpl(pageIndex, fromVisiblePageDx, fromVisiblePageDy);
        } else {
            // 初始化没加载完成，不滚动，调用的时候保存
            pageToGoTo = pageIndex;
            distanceX = fromVisiblePageDx;
            distanceY = fromVisiblePageDy;
        }
    }

    private boolean allowPostBottomMessage = true;
    private boolean allowPostTopMessage = true;

    /**
     * Reports scrolling to the listener. appointedScroll is a one-shot flag that lets a search
     * jump move the view without any listener calls. speedY, the size of this step, is what
     * dispatchDraw and clearBitmapReady use to choose between blurred and sharp bitmaps.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (appointedScroll) {
            super.onScrollChanged(l, t, oldl, oldt);
            appointedScroll = false;
            return;
        }

        int deltaY = t - oldt;
        speedY = Math.abs(deltaY);
        if (!drawFastScrollBar) {
            drawScrollBar = true;
        }

        int limit = getTopLimit();
        int bottomLimit = getBottomLimit();
        // After a page jump, or at or beyond either limit, the listener gets a delta of 0 so it
        // does not react to bounces or jumps. Past the limits, a top or bottom notice is sent at
        // most once every 2 s per end, controlled by the allowPost flags.
        if (isGotoPage
                || (getScrollY() >= bottomLimit)
                || (getScrollY() <= limit)
        ) {
            isGotoPage = false;
            if (totalHeight > getHeight() && (pages.size() > 1)) {
                // Strict comparisons: a scroll that stops exactly on a limit does not send the top
                // or bottom notice.
                if (getScrollY() > bottomLimit && allowPostBottomMessage) {
                    mEventListener.onScrollingTopOrBottom(false);
                    allowPostBottomMessage = false;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            allowPostBottomMessage = true;
                        }
                    }, 2000);
                }
                if (getScrollY() < limit && allowPostTopMessage) {
                    mEventListener.onScrollingTopOrBottom(true);
                    allowPostTopMessage = false;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            allowPostTopMessage = true;
                        }
                    }, 2000);
                }
            }
            deltaY = 0;
        }

        mEventListener.onScrolling(deltaY);
        mEventListener.onScrollingEx(deltaY, getHeight(), totalHeight, getScrollY());

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean canShowScrollBar() {
        return showScrollBar;
    }

    private boolean appointedScroll = false;

    /**
     * Paints every visible page, picks the current page, queues missing bitmaps with preloading in
     * the scroll direction, then draws the scroll bars and search selection. The canvas is in
     * content coordinates, because the view's scroll offset already translates it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isDisposed) {
            return;
        }
        // The split colour behind the pages is set once, on the first draw after pages exist.
        if (!isSetBackgroundColor && pages.size() > 0) {
            setBackgroundColor(getResources().getColor(R.color.yozo_ui_pg_readview_split_color));
            isSetBackgroundColor = true;
        }
        int pageToShow = currentPageIndex;
        float zoom = getZoom();
        RectF viewRect = getViewRect();
        canvas.save();
        canvas.clipRect(viewRect);
        // True when every visible part is sharp at the current zoom. The blurred whole-page bitmap
        // is then skipped and only the parts are drawn.
        boolean clearBitmapReady = clearBitmapReady();

        boolean preferTopVisible = false;
        boolean preferBottomVisible = false;

        // The constructor always assigns searchHelper, so the scan starts at page 0.
        int index = searchHelper != null ? 0 : Math.max(0, currentPageIndex - showPages);
        for (int i = index; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (null != page && page.isVisible(viewRect)) {
                RectF rect = page.getBounds();
                int spacing = noteSpacing;
                // The first page becomes current when its top is within noteSpacing of the view
                // top while scrolling up or stopped. The last page wins in the same way at the
                // bottom. Otherwise the page containing the view centre is chosen.
                if (mScrollDirection == ScrollDirection.Up || mScrollDirection == ScrollDirection.Stop) { // 向上滑动
                    if (page.getIndex() == 0 && (rect.top >= viewRect.top - spacing)) {
                        pageToShow = page.getIndex();
                        preferTopVisible = true;
                    }
                }
                if (mScrollDirection == ScrollDirection.Down || mScrollDirection == ScrollDirection.Stop) { // 向下滑动
                    if (page.getIndex() == pages.size() - 1 && rect.bottom <= viewRect.bottom + spacing) {
                        pageToShow = page.getIndex();
                        preferBottomVisible = true;
                    }
                }
                if (!preferTopVisible && !preferBottomVisible
                        && rect.contains(viewRect.centerX(),
                        viewRect.centerY())) {
                    pageToShow = page.getIndex();
                }

                // Whole-page bitmaps are rendered at half the unzoomed size and stretched to the
                // page bounds. For example, a 540x304 bitmap on 1080x608 bounds is scaled by 2.
                Bitmap bitmap = getPageBitmapByKey(page.getKey());
                if (bitmap != null) {  // 显示页面
                    if (!clearBitmapReady) {   // 绘制整页
                        mMatrix.reset();
                        float scaleX = rect.width() / bitmap.getWidth();
                        float scaleY = rect.height() / bitmap.getHeight();
                        mMatrix.setScale(scaleX, scaleY);
                        mMatrix.postTranslate(rect.left, rect.top);
                        canvas.drawBitmap(bitmap, mMatrix, null);

                        // 绘制备注
                        if (showNote) {
                            // While zooming, the note strip of the page above is drawn when that
                            // page is off screen but its strip still reaches into the view.
                            if (inZoom) {
                                int index1 = page.getIndex();
                                if (index1 > 0) {
                                    PGPage pagePrevious = pages.get(index1 - 1);
                                    if (null != pagePrevious && !pagePrevious.isVisible(viewRect)) {  // 前一页不可见时，绘制其备注
                                        RectF rectP = new RectF(pagePrevious.getBounds());
                                        rectP.top = rectP.bottom;
                                        rectP.bottom = rectP.top + (noteSpacing * getZoom());
                                        if (RectF.intersects(viewRect, rectP)) {
                                            drawPageNoteBounds(canvas, pagePrevious);
                                        }
                                    }
                                }
                            }
                            drawPageNoteBounds(canvas, page);
                        }

                        // Page numbers and the focus outline are left out during zoom; page
                        // numbers show while dragging or while the handler keeps drawPageNumber
                        // on.
                        if (!inZoom) {
                            if (mDragging || drawPageNumber) {
                                drawPageNumber(canvas, rect, page.getIndex());
                            }
                            if (page.getIndex() == focusPageIndex) {
                                drawPageFocusBounds(canvas, rect);
                            }
                        }
                    }
                } else {
                    // 绘制空白
                    if (!clearBitmapReady) {
                        canvas.drawRect(rect, fillPaint);
                    }
                    LoadPageContent(page);
                }

                // 预加载相邻页
                PGPage page2;
                // Preloads the next page when scrolling down, the previous page when scrolling up,
                // or page 1 when stopped on page 0. get returns null past either end, and the
                // index checks guard the rest.
                if (mScrollDirection == ScrollDirection.Down) {
                    page2 = pages.get(page.getIndex() + 1);
                    if (page.getIndex() < pages.size() - 1 && null != page2
                            && page2.isVisible(getPageLoadRect())) {
                        LoadPageContent(page2);
                    }
                } else if (mScrollDirection == ScrollDirection.Up) {
                    page2 = pages.get(page.getIndex() - 1);
                    if (page.getIndex() >= 1 && null != page2
                            && page2.isVisible(getPageLoadRect())) {
                        LoadPageContent(page2);
                    }
                } else {
                    page2 = pages.get(1);
                    if (page.getIndex() == 0 && pages.size() > 1
                            && null != page2) {
                        LoadPageContent(page2);
                    }
                }

                // 绘制可见分片
                if (!inZoom && (smartAction || speedY <= 100)) {
                    // 绘制第一页片之前，先绘制top备注
                    if (showNote) {
                        int index1 = page.getIndex();
                        if (index1 > 0) {
                            PGPage pagePrevious = pages.get(index1 - 1);
                            if (null != pagePrevious && !pagePrevious.isVisible(viewRect)) {  // 前一页不可见时，绘制其备注
                                // Same note strip as in the zoom case, measured from the previous
                                // page's last part instead of its full bounds.
                                RectF rectP = new RectF(pagePrevious.getPartBounds(partCount - 1));
                                rectP.top = rectP.bottom;
                                rectP.bottom = rectP.top + (noteSpacing * getZoom());
                                if (RectF.intersects(viewRect, rectP)) {
                                    drawPageNoteBounds(canvas, pagePrevious);
                                }
                            }
                        }
                    }

                    for (int partIndex = 0; partIndex < partCount; partIndex++) {
                        if (!page.isPartVisible(viewRect, partIndex)) {
                            continue;
                        }
                        Bitmap partBitmap = getPartBitmapByKey(page.getPartKey(zoom,
                                partIndex));
                        if (partBitmap != null) { // 显示分片
                            // A loaded part is drawn when all visible parts are ready or the view
                            // has stopped; otherwise the blurred page stays underneath until the
                            // set is complete.
                            if (clearBitmapReady || speedY == 0) {  // 绘制片
                                RectF partBound = page.getPartBounds(partIndex);
                                canvas.drawBitmap(partBitmap, null, partBound, null);
                                // 绘制备注
                                if (showNote) {
                                    drawPageNoteBounds(canvas, page);
                                }

                                if (!inZoom) {
                                    if (mDragging || drawPageNumber) {
                                        drawPageNumber(canvas, partBound, page.getIndex());
                                    }
                                    if (page.getIndex() == focusPageIndex) {
                                        drawPageFocusBounds(canvas, partBound);
                                    }
                                }
                            }
                        } else {
                            LoadPagePart(page, partIndex, zoom);
                        }

                        // 预加载相邻分片
                        PGPage page3;
                        if (mScrollDirection == ScrollDirection.Down) {
                            if (partIndex == partCount - 1) {
                                if (page.getIndex() < pages.size() - 1) {
                                    page3 = pages.get(page.getIndex() + 1);
                                    LoadPagePart(page3, 0, zoom);
                                }
                            } else {
                                LoadPagePart(page, partIndex + 1, zoom);
                            }
                        } else if (mScrollDirection == ScrollDirection.Up) {
                            if (partIndex == 0) {
                                if (page.getIndex() >= 1) {
                                    page3 = pages.get(page.getIndex() - 1);
                                    LoadPagePart(page3, partCount - 1, zoom);
                                }
                            } else {
                                LoadPagePart(page, partIndex - 1, zoom);
                            }
                        } else {
                            if (focusNotePage != -1) {
                                if (page.getIndex() < pages.size() - 1) {
                                    page3 = pages.get(page.getIndex() + 1);
                                    LoadPagePart(page3, 0, zoom);
                                }
                                if (page.getIndex() >= 1) {
                                    page3 = pages.get(page.getIndex() - 1);
                                    LoadPagePart(page3, partCount - 1, zoom);
                                }
                            }
                        }
                    }
                }
            } else {
                // Pages are stacked by index, so once a page starts more than 300 px below the
                // view, no later page can be visible.
                if (null == page
                        || page.getBounds().top > viewRect.bottom + 300) {
                    break;
                }
            }
        }
        if (this.currentPageIndex != pageToShow) {
            this.currentPageIndex = pageToShow;
            if (null != mEventListener) {
                mEventListener.onCurrentPageIndex(pageToShow);
            }
        }

        // The built-in thumbs are drawn only when no external scroll bar is in use, not zooming,
        // after a scroll, and when the content overflows. The vertical thumb top is scrollY plus
        // the view height (plus the bottom fix) times the scrolled fraction. For example, scrollY
        // 1000, height 1000 and totalHeight 5000 give 1200.
        if (!inZoom && !showScrollBar && drawScrollBar && mVScrollBarLength > 0) {

            float float1 = getViewBottomFix();

            float segmentLen = Utils.dip2px(getContext(), 3);
            float segmentWidth = Utils.dip2px(getContext(), 2);

            float ytop = getScrollY()
                    + (getHeight() + float1)
                    * ((getScrollY() - getTopLimit()) / (totalHeight));
            float height = 0;
            // Past the bottom or top, the thumb shrinks with the overscroll distance, capped at
            // SCROLL_OUT_MAX - 1, to a minimum of 5 px, and stays pinned to that end.
            if (ytop + mVScrollBarLength > totalHeight + getTopLimit()) {
                float f = (getScrollY() - getTopLimit()) + (getHeight()
                        + float1) - totalHeight;
                float len = Math.min(f, (SCROLL_OUT_MAX - 1));
                height = Math.max(
                        (SCROLL_OUT_MAX - len) / SCROLL_OUT_MAX
                                * mVScrollBarLength, 5);
                ytop = getScrollY() + (getHeight() + float1) - height;
            } else if (ytop < getTopLimit()) {
                float f = Math.abs(getScrollY() - getTopLimit());
                float len = Math.min(f, (SCROLL_OUT_MAX - 1));
                height = Math.max((SCROLL_OUT_MAX - len) / SCROLL_OUT_MAX
                        * mVScrollBarLength, 5);
                ytop = getScrollY() - getTopLimit();
            } else {
                height = mVScrollBarLength;
            }
            canvas.drawRoundRect(new RectF(
                            viewRect.right - segmentLen - segmentWidth, ytop, viewRect.right - segmentWidth,
                            ytop + height), 2.0f, 2.0f,
                    scrollPaint);

            // 水平滚动条
            float xLeft = getLeftLimit();
            // The horizontal thumb uses the same formula with widths and is drawn along the bottom
            // edge, raised by the application's bottom fix.
            float xleft = getScrollX() + getWidth()
                    * ((getScrollX() - xLeft) / (totalWidth));
            float width = 0;
            if (xleft + mHScrollBarLength > totalWidth + xLeft) {
                float f = (getScrollX() - xLeft) + getWidth()
                        - totalWidth;
                float len = Math.min(f, (SCROLL_OUT_MAX - 1));
                width = Math.max(
                        (SCROLL_OUT_MAX - len) / SCROLL_OUT_MAX
                                * mHScrollBarLength, 5);
                xleft = getScrollX() + getWidth() - width;
            } else if (xleft < xLeft) {
                float f = Math.abs(getScrollX() - xLeft);
                float len = Math.min(f, (SCROLL_OUT_MAX - 1));
                width = Math.max((SCROLL_OUT_MAX - len) / SCROLL_OUT_MAX
                        * mHScrollBarLength, 5);
                xleft = getScrollX() - xLeft;
            } else {
                width = mHScrollBarLength;
            }

            canvas.drawRoundRect(
                    new RectF(xleft, viewRect.bottom + float1
                            - segmentLen - segmentWidth, xleft + width,
                            viewRect.bottom + float1 - segmentWidth), 2.0f,
                    2.0f, scrollPaint);
        }
        // The search selection is painted after the clip is removed, so highlights are not cut to
        // the view rectangle.
        canvas.restore();

        if (null != searchHelper) {
            searchHelper.paintSelection(canvas);
        }
    }

    private int distanceFind;
    private PGSearchHelper searchHelper;
    private Runnable mScrollBarDismissRunnable;

    /**
     * Clears both the current and the all-results highlight areas and resets the hit count that
     * controls whether search scrolls.
     */
    public void searchQuit() {
        if (searchHelper != null) {
            searchHelper.clearAreas();
            searchHelper.clearAllAreas();
        }

        searchAllCounts = 0;

        postInvalidate();

    }

    /**
     * Tells the search helper which text range on which slide is the hit, and scrolls to it only
     * when the helper reports exactly one selection area. The search must also be backward, or
     * searchAll must have found exactly one hit. Offsets come as a start and end pair.
     */
    public void search(PGSearchObject searchObject, boolean isForward) {

        if (null == searchHelper || null == searchObject) {
            return;
        }

        currentSearchResult = searchObject;

        int pageIndex = searchObject.getSlideIndex();
        TextObject textObject = searchObject.getTextObject();
        long[] offset = searchObject.getOffsets();
        searchHelper.setOffset(pageIndex, textObject, offset[0],
                offset[1], isForward);

        if (searchHelper.getSelectionAreas().size() == 1
                && (!isForward || searchAllCounts == 1)) {
            PGPage page = pages.get(pageIndex);
            if (null != page) {
                RectF mBounds = page.getBounds();

                // The first rectangle of the first selection area is copied and scaled by zoom
                // into view pixels.
                RectF rect = new RectF(
                        (RectF) ((ArrayList) searchHelper.getSelectionAreas()
                                .get(0)).get(0));
                float zoom = getZoom();
                rect.left = rect.left * zoom;
                rect.top = rect.top * zoom;
                rect.right = rect.right * zoom;
                rect.bottom = rect.bottom * zoom;
                int x = 0;
                RectF viewRect = getViewRect();
                // getViewRect stores into this.viewRect, so both names refer to the same
                // rectangle. For a hit in the right half, x works out to rect.right - width +
                // distanceFind; otherwise it is rect.left - distanceFind, which keeps the hit that
                // far inside an edge.
                if (rect.left > mBounds.width() / 2) {
                    x = (int) ((rect.right - viewRect.right)
                            + this.viewRect.left + distanceFind);
                } else {
                    x = (int) ((this.viewRect.left - (viewRect.left - rect.left))
                            - distanceFind);
                }
                // Set just before scrollTo so onScrollChanged skips its listener calls for this
                // jump.
                appointedScroll = true;  //searchview结果跳页，需要滚到指定位置

                scrollTo(x, (int) rect.top - distanceFind);
            }
        }

        postInvalidate();

    }

    private int searchAllCounts;

    /**
     * Highlights every hit. For each result, it finds the text shape on that slide whose text
     * object is the hit's, switches to the slide and puts the shape into edit mode. It then
     * selects the hit's offsets in the text, lets search add the area, and leaves edit mode again.
     * searchAllCounts is set first, so search scrolls only when there is a single hit.
     */
    public void searchAll(ArrayList<PGSearchObject> mSearchResults) {

        if (null != mSearchResults && mSearchResults.size() != 0) {
            if (null != searchHelper) {
                searchHelper.clearAllAreas();
            }

            this.searchAllCounts = mSearchResults.size();

            for (int i = 0; i < mSearchResults.size(); i++) {

                PGSearchObject searchObject = mSearchResults.get(i);
                int slideIdx = searchObject.getSlideIndex();
                PresentationView view = MainApp.getInstance().getPresentationView();
                if (null == view) {
                    continue;
                }

                Presentation pEditor = view.getPresentation();
                Slide mSlide = pEditor.getSlide(slideIdx);
                if (null == mSlide) {
                    continue;
                }

                ShapeObject[] shapes = PGTextUtils.flattenChildren(mSlide.getObjects());

                if (null == shapes) {
                    continue;
                }
                for (int si = 0; si < shapes.length; si++) {
                    ShapeObject mShape = shapes[si];
                    ShapeEditor mCont = mShape.getDataByPointer();
                    if (mCont instanceof TextObject) {
                        if (mCont == searchObject.getTextObject()) {
                            PUtilities.changeSlideNo(pEditor, slideIdx);
                            if (!mShape.isEditing()) {
                                view.getMediator().select(mShape, true, true, true);
                                view.getMediator().getView().beginEdit(false);
                            }

                            searchObject.getTextObject().getEWord().select(searchObject.getOffsets()[0], searchObject.getOffsets()[1]);

                            search(searchObject, true);
                        }
                    }
                }
                view.getMediator().deSelectAll();
                view.getMediator().getView().stopEdit();
            }
        }
    }

    /**
     * Called through the stepper. When the scroller has finished, an overscroll is animated back
     * to the nearest limit; the bottom bounce only applies when the bottom limit is above 0. Fling
     * state and speed are then reset, the scroll bar is set to hide after 3 s, and the listener
     * hears that scrolling stopped. While the scroller still runs, it just prods again.
     */
    @Override
    public void run() {
        OverScroller scroller = mScroller;

        if (scroller.isFinished()) {
            if (getScrollY() < getTopLimit()) { // 松手自动返回位置
                scroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                mStepper.prod();
            } else if (getScrollY() > getBottomLimit()
                    && getBottomLimit() > 0) { // 松手自动返回位置
                scroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                mStepper.prod();
            }
            isFlingState = false;
            speedY = 0;
            mHandler.postDelayed(mScrollBarDismissRunnable, 3000);
            mScrollDirection = ScrollDirection.Stop;
            mEventListener.onScrollingStopped();
            postInvalidate();
        } else {
            mStepper.prod();
        }

    }

    /**
     * Every scroll, including View.scrollBy, passes through this clamp: x to the horizontal range,
     * y to the top and bottom limits widened by SCROLL_OUT_MAX. The cached viewRect is dropped so
     * the next getViewRect uses the new position.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.min(Math.max(x, getLeftLimit()), getRightLimit()),
                Math.min(Math.max(y, getTopLimit() - SCROLL_OUT_MAX), getBottomLimit() + SCROLL_OUT_MAX));
        viewRect = null;
    }

    /**
     * A tap on a page focuses it. A tap in a gap, when notes are shown, may hit a note strip; that
     * focuses the note, notifies the listener and scrolls there through MESSAGE_GOTO_NOTE_PAGE.
     * Otherwise a hyperlink under the tap is tried before the plain single-tap callback.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int pageIndexClicked = getSingleTapUpPageIndex(e);
        if (pageIndexClicked >= 0) {
            focusPageIndex = pageIndexClicked;
            postInvalidate();
        } else if (showNote) {
            focusNotePage = getSingleTapUpNoteIndex(e);
            if (focusNotePage >= 0) {
                if (null != mEventListener) {
                    mEventListener.onDocumentViewNoteIndex(focusNotePage);
                }
                mHandler.obtainMessage(MESSAGE_GOTO_NOTE_PAGE, focusNotePage).sendToTarget();
                return false;
            }
        }

        if (clickOnHyperLink(e, pageIndexClicked)) { // 点击超链接

            return false;
        }

        if (null != mEventListener) {
            mEventListener.onDocumentViewSingleTapConfirmed();
        }
        return false;
    }

    /**
     * Maps the tap from view pixels to content, then to the page's top-left, removes zoom, and
     * scales to the slide's screen size. Both axes use the width ratio; for example, slide width
     * 960 over unzoomed page width 1080 gives 0.889. The first text shape whose bounds contain the
     * point is put into edit mode and checked for a hyperlink at the shape-local point.
     */
    private boolean clickOnHyperLink(MotionEvent e, int pageIndexClicked) {
        if (pageIndexClicked < 0 || pageIndexClicked >= pages.size()) {
            return false;
        }
        float posX = e.getX();
        float posY = e.getY();
        posX += getScrollX();
        posY += getScrollY();

        PGPage page = pages.get(pageIndexClicked);

        if (null == page) {
            return false;
        }

        RectF rect = page.getBounds();
        posX = (posX - rect.left) / zoomModel.getZoom();
        posY = (posY - rect.top) / zoomModel.getZoom();
        if (MainApp.getInstance() == null) {
            return false;
        }
        PresentationView presentationView = MainApp.getInstance().getPresentationView();
        ShapeObject[] shapes = null;
        Presentation presentation = presentationView.getPresentation();
        Dimension dim = presentationView.getPresentation().getSlideScreenSize();
        // Makes the tapped slide current before its shapes are hit-tested and edited.
        PUtilities.changeSlideNo(presentation, pageIndexClicked);

        float underlyingX = posX * (dim.width / page.getWidthNoZoom());
        float underlyingY = posY * (dim.width / page.getWidthNoZoom());

        Slide mSlide = presentation.getSlide(pageIndexClicked);
        if (null == mSlide) {
            return false;
        }
        shapes = PGTextUtils.flattenChildren(mSlide.getObjects());
        if (null == shapes) {
            return false;
        }

        ShapeObject mShape = null;

        for (int si = 0; si < shapes.length; si++) {

            mShape = shapes[si];

            ShapeEditor mCont = mShape.getDataByPointer();

            if (!(mCont instanceof TextObject)) {
                continue;
            }

            Shape mContainerPath = mShape.getRectBounds();
            float textObjX = mContainerPath.getBounds().x;
            float textObjY = mContainerPath.getBounds().y;

            if (!mContainerPath.getBounds().contains(underlyingX, underlyingY)) {
                continue;
            }
            PUtilities.changeSlideNo(presentation, pageIndexClicked);

            if (!mShape.isEditing()) {
                presentationView.getMediator().select(mShape, true, true, true);
                presentationView.getMediator().getView().beginEdit(false);
            }

            // Shape-local coordinates, which the synthetic MotionEvent and the text hit test
            // expect.
            float textX = underlyingX - textObjX;
            float textY = underlyingY - textObjY;

            SimpleTextView eWord = ((TextObject) mCont).getEWord();
            HyperLink hyperLink = openWpHyperlink(eWord, textX, textY);
            if (hyperLink != null) {
                presentationView.getMediator().getView().stopEdit();

                MotionEvent mMotionEvent;

                mMotionEvent = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(),
                        e.getPointerCount(),
                        textX,
                        textY,
                        e.getPressure(), e.getSize(),
                        e.getMetaState(), e.getXPrecision(), e.getYPrecision(),
                        e.getDeviceId(), e.getEdgeFlags());

                // The popup menu is created on first use, then placed at the tap in screen
                // coordinates and switched to hyperlink mode with the found link before the
                // synthetic event is dispatched and the popup shown.
                TextActionMenu act = (TextActionMenu) eWord.getMouseManager().getPopupMenu();
                if (null == act) {
                    eWord.getMouseManager().showPopupMenu((byte) 2);
                    act = (TextActionMenu) eWord.getMouseManager().getPopupMenu();
                }
                if (null != act) {
                    // The menu shows at screen coordinates, so the view's screen origin is added to the tap point.
                    int[] screen = new int[2];
                    getLocationOnScreen(screen);
                    act.setLocation(new Point(((int) e.getX()) + screen[0], ((int) e.getY()) + screen[1]));
                    act.setHyperlinkMode(true);
                    act.setHyperlink(hyperLink);

                }

                eWord.getMouseManager().dispatchPopupEvent(mMotionEvent, 12);
                eWord.getMouseManager().showPopup();

                return true;
            }
        }

        // No link was found in any shape, so edit mode entered during the search is ended.
        presentationView.getMediator().getView().stopEdit();

        return false;
    }

    /**
     * Finds the text offset under the point while holding the document's read lock, which is
     * released in finally even if the lookup throws. A non-negative hyperlink start then leads to
     * the leaf element whose attributes carry the link; null means no link.
     */
    private HyperLink openWpHyperlink(SimpleTextView eWord, float posX, float posY) {
        HyperlinkHandler hlink = (HyperlinkHandler) eWord.getDocument().getHandler(18);
        Document2 doc = eWord.getDocument();
        doc.readLock();
        long offset;
        try {
            offset = eWord.getUI().getOffsetAtXY(posX / 1, posY / 1, new boolean[]{true, false}, false);
        } finally {
            doc.readUnlock();
        }
        long st = offset;
        st = hlink.getAreaHyperlinkStart(st, offset);
        if (st >= 0) {
            Element2 ele = eWord.getDocument().getLeaf(st);
            HyperLink hlk = eWord.getDocument().getAttributeStyleManager().getHyperLink(ele.getAttributes());
            if (hlk != null) {
                return hlk;
            }
        }
        return null;
    }


    /**
     * Raw screen coordinates are used because scrolling moves this view's content under the
     * finger, which would shift view-relative coordinates between move events.
     */
    private void setLastPosition(MotionEvent ev) {
        mLastX = ev.getRawX();
        mLastY = ev.getRawY();
    }

    private MultiTouchZoom multiTouchZoom;

    /**
     * Runs UI work requested by load tasks, taps and timers, and ignores everything once the view
     * is disposed.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (isDisposed) {
                return;
            }
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {  // 刷新View
                postInvalidate();
            } else if (msg.what == MESSAGE_SHOW_PAGE_NUMBER) {
                drawPageNumber = true;
                mHandler.removeMessages(MESSAGE_REMOVE_PAGE_NUMBER);
            } else if (msg.what == MESSAGE_REMOVE_PAGE_NUMBER) {
                drawPageNumber = false;
                postInvalidate();
            } else if (msg.what == MESSAGE_REMOVE_PAGE_NUMBER_DELAY) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_PAGE_NUMBER, 1000);
            } else if (msg.what == MESSAGE_GOTO_NOTE_PAGE) {
                int pageIndex = (int) (msg.obj);
                gotoNotePage(pageIndex);
            } else if (msg.what == MESSAGE_INVALIDATE_PAGE_SIZE) {
                invalidatePageSizesNoZoom();
                postInvalidate();
                mHandler.removeMessages(MESSAGE_INVALIDATE_PAGE_SIZE);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private enum HandlerMsg {
        UpdateView
    }

    /**
     * Recomputes showPages for the new size. For example, width 1080 and a 960x540 slide give a
     * 607.5 px page, and height 1920 at zoom 1 gives ceil(3.16) + 1 = 5. It also clamps scrollY to
     * the new bottom limit and marks the change as programmatic so sharp parts are drawn at once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float height = getWidth() * pgPageHeight / pgPageWidth;
        showPages = (int) Math.ceil(getHeight() / (height * zoomModel.getZoom())) + 1;
        setInsideScrollBarLength();
        int scrollY = getScrollY();
        int bottomLimit = getBottomLimit();
        if (scrollY > bottomLimit) {
            scrollY = bottomLimit;
        }
        smartAction = true;
        scrollTo(getScrollX(), scrollY);
    }

    /**
     * Extra bottom offset supplied by the application as a Float, or 0 when disposed or when the
     * application gives nothing. It narrows the bottom scroll limit and moves the scroll-bar
     * drawing.
     */
    private float getViewBottomFix() {
        if (isDisposed) {
            return 0;
        }
        YozoApplication application = YozoApplication.getInstance();
        if (application != null) {
            Float ret = (Float) application.requestValueFromApplication(675);
            if (ret != null) {
                return ret;
            }
        }
        return 0;
    }



    /**
     * Runs once, only after layout has given the view a non-zero size. It builds the pages and the
     * layout, then jumps to the stored target and tells the listener the last page index.
     */
    private void init() {
        if (isInitialized || isDisposed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int pageSum = browserKit.getPageSum();
        pgPageWidth = (float) browserKit.getPageWidth();
        pgPageHeight = (float) browserKit.getPageHeight();

        for (int i = 0; i < pageSum; i++) {
            pages.put(i, new PGPage(this, i));
            PGPage page0 = pages.get(i);
            if (null != page0) {
                // The nominal and the real aspect ratio both start from browserKit's slide size,
                // truncated to whole units.
                page0.setAspectRatio((int) pgPageWidth, (int) pgPageHeight);
                page0.setAspectRatioReal((int) pgPageWidth, (int) pgPageHeight);
            }
        }
        setPartCount();

        float height = getWidth() * pgPageHeight / pgPageWidth;
        showPages = (int) Math.ceil(getHeight() / (height * zoomModel.getZoom())) + 1;
        // The flag must be set before invalidatePageSizesNoZoom, which does nothing until the view
        // is initialised.
        isInitialized = true;
        invalidatePageSizesNoZoom();
        goToPageImpl(pageToGoTo, distanceX, distanceY);
        mEventListener.onDocumentViewPageLayout(pageSum - 1);
    }

    /**
     * Returns the view's top-left as fractions of a page's width and height, the form goToPage and
     * goToPageImpl accept. The page is either the first visible page, scanning from 10 pages
     * before the current one, or the current page. For example, view top 1500 on a page from 1200
     * with height 600 gives dy 0.5.
     */
    public PointF getDistanceXY(boolean fromVisiblePage) {
        float dx = 0;
        float dy = 0;

        if (fromVisiblePage) {
            RectF viewRect = getViewRect();
            for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
                PGPage page = pages.get(i);
                if (null == page) {
                    continue;
                }
                if (page.isVisible(viewRect)) {
                    RectF mBounds = page.getBounds();
                    dx = (viewRect.left - mBounds.left) / mBounds.width();
                    dy = (viewRect.top - mBounds.top) / mBounds.height();
                    break;
                }
            }
        } else {
            RectF viewRect = getViewRect();
            PGPage page = pages.get(currentPageIndex);
            if (null != page && page.isVisible(viewRect)) {
                RectF mBounds = page.getBounds();
                dx = (viewRect.left - mBounds.left) / mBounds.width();
                // When the current page starts below the view top, dy is clamped to 0 so a later
                // jump lands on the page's top edge.
                dy = (viewRect.top > mBounds.top) ? (viewRect.top - mBounds.top) / mBounds.height() : 0;
            }
        }
        return new PointF(dx, dy);
    }

    /**
     * With fromVisiblePage it returns the first visible page, using the same scan as
     * getDistanceXY; otherwise, or if none is visible, it returns the current page.
     */
    public int getPageToGoTo(boolean fromVisiblePage) {
        if (!fromVisiblePage) {
            return currentPageIndex;
        }
        RectF viewRect = getViewRect();

        for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (null == page) {
                continue;
            }
            if (page.isVisible(viewRect)) {
                return i;
            }
        }
        return currentPageIndex;
    }

    public int getFocusPageIndex() {
        return focusPageIndex;
    }

    public void setFocusPageIndex(int pageIndex, boolean redraw) {
        focusPageIndex = pageIndex;
        if (redraw) {
            postInvalidate();
        }
    }

    public int getFocusNotePage() {
        return focusNotePage;
    }

    /**
     * Redrawing here also scrolls to the note page through MESSAGE_GOTO_NOTE_PAGE, rather than
     * only invalidating.
     */
    public void setFocusNotePage(int page, boolean redraw) {
        focusNotePage = page;
        if (redraw) {
            mHandler.obtainMessage(MESSAGE_GOTO_NOTE_PAGE, page).sendToTarget();
        }
    }

    /**
     * When notes are hidden, the note gap equals the normal page gap, so the layout shrinks.
     * Relayout runs 100 ms later through the handler.
     */
    public void setShowNote(boolean showNote) {
        this.showNote = showNote;
        noteSpacing = showNote ? Utils.dip2px(mContext, 40) : pageSpacing;
        Message message = mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE);
        mHandler.sendMessageDelayed(message, 100);
    }

    /**
     * Rescales only the totals, showPages and thumb lengths for the current zoom; per-page bounds
     * are left as they are.
     */
    void resetPageSizes() {
        if (!isInitialized) {
            return;
        }
        float zoom = zoomModel.getZoom();
        float height = getWidth() * pgPageHeight / pgPageWidth;
        showPages = (int) Math.ceil(getHeight() / (height * zoom)) + 1;

        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;
        setInsideScrollBarLength();
    }

    /**
     * Synchronized because both handler messages and direct calls re-run it. Pages are stacked
     * from y = 0 at the view width, each next top being the previous bottom plus its gap. For
     * example, a 607 px page with a 30 px gap puts the next page at 637.
     */
    synchronized void invalidatePageSizesNoZoom() {
        if (isInitialized == false)
            return;
        float zoom = zoomModel.getZoom();

        int width = getWidth();
        float y = 0;
        PGPage page;
        int spacing;
        for (int i = 0; i < pages.size(); ++i) {
            page = pages.get(i);
            if (page == null) {
                continue;
            }
            page.setCurrentZoom(zoomModel.getZoom());
            float pageHeight = page.getPageHeight(width, 1);
            page.setBounds(0, y, (float) width, y + pageHeight);
            page.setSizeNoZoom((float) width, (float) width
                    / page.getAspectRatio());
            spacing = pageSpacing;
            if (showNote) {
                // Note states are fetched lazily; a value below 1 is treated as unknown or empty
                // and is asked for again on the next relayout.
                if (page.noteState < 1) {
                    int note = browserKit.getPgCurrentSlideNote(page.getIndex());
                    page.noteState = note;
                }
                if (page.noteState == 1) {
                    spacing = noteSpacing;
                }
            }
            y = y + pageHeight + spacing;
        }
        totalHeightNoZoom = y;
        totalWidthNoZoom = width;
        totalWidth = totalWidthNoZoom * zoom;
        totalHeight = totalHeightNoZoom * zoom;
        setInsideScrollBarLength();
    }

    public float getZoom() {
        return zoomModel != null ? zoomModel.getZoom() : 1.0f;
    }

    private int speedY = 0;

    /**
     * Called on every frame; while the scroller is animating, its position is applied through the
     * clamping scrollTo and another frame is requested.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Maps a scroll offset to the page under the view's vertical centre, with each page's bounds
     * extended by its gap. An offset of 0 gives page 0, and an offset that reaches the end gives
     * the last page. For example, offset 1000 in a 1000 px view tests y = 1500.
     */
    public int getScrollOffsetPageIndex(float offsetY) {

        if (offsetY == 0) {
            return 0;
        }

        if (offsetY + getHeight() >= totalHeight) {
            int size = pages.size();
            if (size > 0) {
                PGPage page = pages.get(size - 1);
                if (null != page) {
                    return page.getIndex();
                }
            }
        }

        int y = (int) (offsetY + getHeight() / 2);

        for (int i = 0; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (null == page) {
                continue;
            }
            RectF bounds = new RectF(page.getBounds());
            int spacing = pageSpacing;
            if (showNote) {
                if (page.noteState == 1) {
                    spacing = noteSpacing;
                }
            }
            bounds.bottom += spacing * getZoom();
            if (bounds.contains(0, y)) {
                return page.getIndex();
            }
        }
        return 0;
    }

    /**
     * Handles drags, the fast-scroll thumb, flings and bounces. Every touch clears smartAction, so
     * drawing treats the view as moving until a programmatic change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (isDisposed) {
            return true;
        }
        smartAction = false;

        // The gesture detector alone sees the event shifted by an application-supplied vertical
        // offset; the shift is undone before the tracker, zoom and drag code use it.
        Float offsetYY = (Float) YozoApplication.getInstance()
                .requestValueFromApplication(674);

        if (null != mEventListener) {
            event.offsetLocation(0, offsetYY);
        }

        mGestureDetector.onTouchEvent(event);
        if (null != mEventListener) {
            event.offsetLocation(0, -offsetYY);
        }

        mVelocityTracker.addMovement(event);

        // A pinch in progress consumes the event. Afterwards the last position is reset once, so
        // the first drag move after a zoom does not jump.
        if (multiTouchZoom != null) {
            if (multiTouchZoom.onTouchEvent(event)) {
                return true;
            }
            if (multiTouchZoom.isResetLastPointAfterZoom()) {
                setLastPosition(event);
                multiTouchZoom.setResetLastPointAfterZoom(false);
            }
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isFlingState = false;

                // The thumb hit test is done in content coordinates, matching the drawable's
                // bounds.
                if (drawFastScrollBar) {
                    downX = event.getX();
                    downY = event.getY();
                    downFastScrollThumb = fastScrollThumb.getBounds()
                            .contains((int) downX + getScrollX(), (int) downY + getScrollY());
                    if (downFastScrollThumb) {
                        fastScrollThumb.setAlpha(150);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getRawX();
                float curY = event.getRawY();
                // Offsets are last minus current, so moving the finger up gives a positive offset
                // and scrolls the content down.
                float offsetX = mLastX - curX;
                float offsetY = mLastY - curY;
                if (downFastScrollThumb) {
                    // thumb在原来的基点上移动的距离等于总长减去view的高度，thumb在原来的基点上移动的距离比上移动过程中坐标的变化值（event.gety-downy）等于
                    // scrollview应该移动走的距离比上view的高度
                    int by = (int) ((event.getY() - downY) / getHeight() * (totalHeight - getHeight()));
                    if (getScrollY() + by < 0) {
                        by = -getScrollY();
                    } else if (getScrollY() + by + getHeight() >= totalHeight) {
                        by = (int) ((totalHeight - getScrollY()) - getHeight());
                    }
                    scrollBy(0, by);
                    setLastPosition(event);
                    downY = event.getY();
                    break;
                }

                // Dragging starts only after the finger passes the touch slop, which also turns on
                // the page number overlay.
                if ((Math.abs(offsetX) > mTouchSlop || Math.abs(offsetY) > mTouchSlop)
                        && !mDragging) {
                    mDragging = true;
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_PAGE_NUMBER);
                }

                //判断是否都在上下限制之内
                if (mDragging) {
                    // Inside the limits, a move that is more than 3.2 times as wide as it is tall
                    // loses its vertical part. The vertical amount actually scrolled is what the
                    // application returns for the offset, or 0 when it returns nothing.
                    if (getScrollY() > getTopLimit()
                            && getScrollY() < getBottomLimit()) {
                        float x1 = Math.abs(offsetX);
                        float y1 = Math.abs(offsetY);
                        if (y1 != 0
                                && (x1 / y1 > 3.2f)) {
                            offsetY = 0;
                        }
                        Float value1 = (Float) YozoApplication.getInstance()
                                .requestValueFromApplication(670, offsetY);
                        float offY = value1 != null ? value1 : 0;
                        scrollBy((int) offsetX, (int) offY);

                        mScrollDirection = offsetY > 0 ? ScrollDirection.Down : ScrollDirection.Up;
                        postInvalidate();
                        // The last position advances only when the content was moved, so small
                        // offsets add up until they scroll.
                        setLastPosition(event);
                    } else {
                        YozoApplication.getInstance().requestValueFromApplication(
                                670, offsetY);
                        // When all content fits, only horizontal scrolling happens, and vertical
                        // drags go to the listener; this only applies while the scroll is at or
                        // below the bottom limit, which is 0 here.
                        if (getHeight() > totalHeight) {    //可以看到全部内容
                            if (getScrollY() >= getBottomLimit()) {
                                scrollBy((int) offsetX, 0);
                                mEventListener.onDragging((int) offsetY);
                                setLastPosition(event);
                            }
                        } else {
                            // Past a limit with content taller than the view, vertical drags are
                            // damped by SCROLL_RATIO.
                            scrollBy((int) offsetX, (int) (offsetY * SCROLL_RATIO));
                            setLastPosition(event);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                mEventListener.onDraggingEnd();
                if (!isFlingState) {
                    YozoApplication.getInstance().performActionFromApplication(
                            671, 0.0f);
                }

                // inZoom is cleared on lift, but its previous value decides below whether short
                // content snaps back to the top after a pinch.
                boolean mtmpInZoom = inZoom;
                inZoom = false;

                mDragging = false;
                mHandler.sendEmptyMessage(MESSAGE_REMOVE_PAGE_NUMBER_DELAY);
                if (null != mEventListener) {
                    mEventListener.onDocumentViewZoomChanged();
                }
                if (downFastScrollThumb) {
                    fastScrollThumb.setAlpha(255);
                    downFastScrollThumb = false;
                }

                mHandler.removeCallbacks(mScrollThumbRunnable);
                mHandler.postDelayed(mScrollThumbRunnable, 2000);
                if (getHeight() > totalHeight) {
                    smartAction = true;
                    if (mtmpInZoom) {
                        scrollTo(getScrollX(), getTopLimit());
                        mStepper.prod();
                    }
                    invalidate();
                } else {
                    // Velocity in px/s capped at the maximum. Speeds above 1000 are cut to 70%,
                    // and a negative vertical velocity (finger moving up) marks the scroll
                    // direction as Down.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    int initialXVelocity = (int) mVelocityTracker.getXVelocity();
                    int initialYVelocity = (int) mVelocityTracker.getYVelocity();

                    if (Math.abs(initialYVelocity) > 1000) {
                        initialYVelocity *= 0.7f;
                    }

                    mScrollDirection = initialYVelocity < 0 ? ScrollDirection.Down : ScrollDirection.Up;

                    if ((Math.abs(initialXVelocity) > mMinVelocity)
                            || (Math.abs(initialYVelocity) > mMinVelocity)) {
                        //快速滑动时与慢速滑动不一样
                        if (Math.abs(initialYVelocity) > mShowFastScrollBarVelocity) {
                            initialYVelocity = initialYVelocity * 2;
                            drawScrollBar = false;
                        }
                        mScroller.fling(getScrollX(), // startX
                                getScrollY(), // startY
                                -initialXVelocity, // velocityX
                                -initialYVelocity, // velocityY
                                getLeftLimit(), // minX
                                getRightLimit(), // maxX
                                getTopLimit() - SCROLL_OUT_MAX, // minY
                                getBottomLimit() + SCROLL_OUT_MAX); // maxY
                        invalidate();

                        mStepper.prod();

                    }

                    // A release outside the limits starts a bounce back to the nearest limit;
                    // startScroll replaces any fling just started.
                    if (getScrollY() < getTopLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    } else if (getScrollY() > getBottomLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    } else {
                        if (mScroller.isFinished()) {
                            mStepper.prod();
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mHandler.sendEmptyMessage(MESSAGE_REMOVE_PAGE_NUMBER_DELAY);
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                YozoApplication.getInstance().performActionFromApplication(
                        671, 0.0f);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * ACTION_DOWN stops a running fling and restarts velocity tracking. A move past the touch slop
     * steals the gesture from child views so this view receives the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisposed) {
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentMoveX = ev.getRawX();
                float currentMoveY = ev.getRawY();

                final int xDiff = (int) Math.abs(currentMoveX - mLastX);
                final int yDiff = (int) Math.abs(currentMoveY - mLastY);

                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mDragging = true;
                    mVelocityTracker.addMovement(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.clear();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Keeps the point at the view centre fixed while zooming. For example, scrollX 0 and width
     * 1000 going from zoom 1 to 2 gives (0 + 500) * 2 - 500 = 500. inZoom stays true until the
     * finger lifts, which holds back sharp parts while zooming.
     */
    @Override
    public void zoomChanged(float newZoom, float oldZoom) {
        stopScroller();

        inZoom = true;
        setPartCount();

        float ratio = newZoom / oldZoom;
        resetPageSizes();
        int newX = (int) (((getScrollX() + getWidth() / 2)) * ratio - getWidth() / 2);
        int newY = (int) (((getScrollY() + getHeight() / 2)) * ratio - getHeight() / 2);

        scrollTo(newX, newY);
        postInvalidate();

        if (null != mEventListener) {
            // The displayed percentage maps the zoom range linearly onto the range from the
            // minimum zoom up to 5. For example, min 0.5, max 3 and zoom 1.75 give ratio 0.5, so
            // 4.5 * 0.5 + 0.5 = 2.75, shown as "275%".
            float zoomRatio = (newZoom - zoomModel.getZoomValue_Min())
                    / (zoomModel.getZoomValue_Max() - zoomModel.getZoomValue_Min());
            float zoomValue = (5 - zoomModel.getZoomValue_Min()) * zoomRatio
                    + zoomModel.getZoomValue_Min();
            mEventListener.onDocumentViewZoomChanging((int) (zoomValue * 100) + "%");
        }

        // Reaching either zoom bound vibrates for 50 ms, unless the change came from a double tap;
        // the double-tap flag is cleared in every case.
        if (newZoom == zoomModel.getZoomValue_Min() || newZoom == zoomModel.getZoomValue_Max()) {
            if (isDoubleClickZoom) {
                isDoubleClickZoom = false;
                return;
            }
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            return;
        }
        isDoubleClickZoom = false;
    }

    /**
     * Sets cache sizes from how many pages fit in the view. For example, width 1080 with a 16:9
     * slide gives a 607.5 px page at zoom 1; with height 1920 that is at most 60%, so min is 4 and
     * h is 3.16. That yields (int)(3.66) + 4 = 7 slots. Short pages in portrait below zoom 1.2
     * force h to 4, and partCount is always set to 1 here.
     */
    private void setPartCount() {
        final float sourceRatio = pgPageWidth / pgPageHeight;
        final float viewRatio = getWidth() / sourceRatio;
        float maxH = viewRatio * zoomModel.getZoom();
        int min = 4;
        if (maxH <= (getHeight() * 0.6f)) {
            min = 4;
        } else {
            min = 2;
        }
        float h = getHeight() / maxH;
        final int rotation = getResources().getConfiguration().orientation;
        if (rotation == Configuration.ORIENTATION_PORTRAIT && h < 3 && zoomModel.getZoom() < 1.2f) {
            h = 4f;
        }
        partCount = 1;
        pagePartViewMaxSize = (int) (h + 0.5f) + min;
        pageViewMaxSize = pagePartViewMaxSize;
    }

    public static Paint fillPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint fillScrollPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public synchronized void zoomStart() {
        stopScroller();
    }

    @Override
    public void commitZoom() {
        postInvalidate();
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Ignored until every visible part is sharp. Otherwise it toggles between zoom 1 and 1.75 in
     * landscape or 2.125 in portrait, and marks the change so reaching a zoom bound does not
     * vibrate.
     */
    public void doubleClick2Zoom() {
        if (!clearBitmapReady()) {
            return;
        }
        isDoubleClickZoom = true;

        float zoom = zoomModel.getZoom();
        zoom = zoom <= 1.0f ? (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1.75f : 2.125f) : 1.0f;
        zoomStart();
        zoomModel.setZoom(zoom);
        zoomModel.commit();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        if (null != mEventListener) {
            mEventListener.onDocumentViewSingleTapUp();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    private boolean isDoubleClickZoom = false;

    /**
     * Marks the gesture as a fling so ACTION_UP skips its own application call, and passes the
     * fling velocity to the application instead.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        isFlingState = true; //动画fling 状态规避 UP判断

        // velocityY<0, down; velocityY>0, up
        YozoApplication.getInstance().performActionFromApplication(671, velocityY);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        doubleClick2Zoom();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }

    /**
     * Request for one strip of a page, captured when queued. The strip has the page's full width
     * and height bounds height / partCount, starts at height * partIndex, and carries the zoom it
     * was requested at.
     */
    private class PagePartInfo {
        public PGPage page;
        public int width;
        public int height;
        public int x;
        public int y;
        public int partIndex;
        public float zoom;

        PagePartInfo(PGPage page, int partIndex, float zoom) {
            this.page = page;
            this.partIndex = partIndex;
            this.zoom = zoom;

            RectF mBounds = page.getBounds();

            width = (int) mBounds.width();
            height = (int) (mBounds.height() / partCount);

            x = 0;
            y = height * partIndex;
        }
    }

    /**
     * A cached bitmap slot. key says which page or part it holds, and -1 marks a slot that is
     * empty, failed or free to reuse; bound's centre decides eviction, and zoom is recorded for
     * part slots.
     */
    private class PagePartView {
        Bitmap bitmap;
        long key = -1;
        RectF bound;
        float zoom;

        PagePartView(Bitmap map, RectF bound) {
            bitmap = map;
            this.bound = bound;
        }

        PagePartView(Bitmap map, RectF bound, float zoom) {
            bitmap = map;
            this.bound = bound;
            this.zoom = zoom;
        }
    }

    /**
     * Setting the part's load flag keeps LoadPagePart from queueing the same strip again while it
     * waits.
     */
    private synchronized void addLoadPagePartQueue(PagePartInfo partInfo) {
        partInfo.page.setPartLoadFlag(partInfo.partIndex, true);
        mLoadPages.add(partInfo);
    }

    /**
     * Marks the page as loading so LoadPageContent does not queue it twice.
     */
    private synchronized void addLoadPageQueue(PGPage page) {
        page.setLoading(true);
        mLoadPagesBlur.add(page);
    }

    RectF getViewRect() {
        viewRect = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                getScrollY() + getHeight());
        return viewRect;
    }

    /**
     * Bitmap caches with the most recently claimed slot at index 0; the synchronized wrappers and
     * the synchronized methods both guard them.
     */
    private List<PagePartView> allPartPageView = Collections.synchronizedList(new ArrayList<PagePartView>());
    private List<PagePartView> allPageView = Collections.synchronizedList(new ArrayList<PagePartView>());

    /**
     * When the cache is full, it reuses a slot: a free slot (key -1) found scanning from the end,
     * otherwise the slot whose bound centre is farthest from the view centre. The slot moves to
     * the front with the new bounds, keeping its bitmap. Below the cap, a new RGB_565 bitmap is
     * made, with no alpha and 2 bytes per pixel.
     */
    private synchronized PagePartView findFreeView(int width, int height, RectF bound) {
        PagePartView partView = null;
        float scrollY = getScrollY() + getHeight() / 2.0f;

        if (allPageView.size() >= pageViewMaxSize) {
            PagePartView tmpPartView;
            int deletedIndex = allPageView.size() - 1;
            {
                int index = allPageView.size() - 1;
                float maxDistance = 0;

                for (; index >= 0; index--) {
                    tmpPartView = allPageView.get(index);
                    if (tmpPartView.key == -1) {
                        deletedIndex = index;
                        break;
                    }
                    float distance = Math.abs(tmpPartView.bound.centerY() - scrollY);
                    if (distance > maxDistance) {
                        deletedIndex = index;
                        maxDistance = distance;
                    }
                }
            }
            partView = allPageView.get(deletedIndex);
            partView.bound = bound;
            allPageView.remove(partView);
        } else {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            partView = new PagePartView(bitmap, bound);
        }

        allPageView.add(0, partView);
        return partView;
    }

    /**
     * On OutOfMemoryError, every cached bitmap is recycled and null is returned; tasks that get a
     * null bitmap skip their background work.
     */
    private Bitmap createBitmap(int width, int height, Bitmap.Config conf) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, conf);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            clearBitmapCache();
        }
        return bitmap;
    }

    /**
     * Part slots from any other zoom are recycled and dropped first, since their keys can no
     * longer match. It then picks or creates a slot the same way findFreeView does.
     */
    private synchronized PagePartView findPartFreeView(int width, int height, RectF bound) {
        PagePartView partView = null;
        float zoom = zoomModel.getZoom();


        //清除zoom过期的pagepart
        {
            int removeIndex = allPartPageView.size() - 1;
            for (; removeIndex >= 0; removeIndex--) {
                partView = allPartPageView.get(removeIndex);
                if (partView.zoom != zoom) {
                    if (partView.bitmap != null && !partView.bitmap.isRecycled()) {
                        partView.bitmap.recycle();
                        partView.bitmap = null;
                    }
                    allPartPageView.remove(removeIndex);
                }
            }
        }
        float scrollY = getScrollY() + getHeight() / 2.0f;

        if (allPartPageView.size() >= pagePartViewMaxSize) {
            PagePartView tmpPartView;
            int deletedIndex = allPartPageView.size() - 1;
            {
                int index = allPartPageView.size() - 1;
                float maxDistance = 0;

                for (; index >= 0; index--) {
                    tmpPartView = allPartPageView.get(index);
                    if (tmpPartView.key == -1) {
                        deletedIndex = index;
                        break;
                    }
                    float distance = Math.abs(tmpPartView.bound.centerY() - scrollY);
                    if (distance > maxDistance) {
                        deletedIndex = index;
                        maxDistance = distance;
                    }
                }
            }
            partView = allPartPageView.get(deletedIndex);
            partView.bound = bound;
            allPartPageView.remove(partView);
        } else {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            partView = new PagePartView(bitmap, bound, zoom);
        }

        allPartPageView.add(0, partView);
        return partView;
    }

    /**
     * After a part renders, any older slot with the same key is recycled and removed, so key
     * lookups find only the fresh bitmap.
     */
    private synchronized void removeSameKeyPartPageView(PagePartView pagePartView) {
        long key = pagePartView.key;
        PagePartView tmpPartView;
        for (Iterator<PagePartView> iterator = allPartPageView.iterator(); iterator.hasNext(); ) {
            tmpPartView = iterator.next();
            if (tmpPartView.key == key && tmpPartView != pagePartView) {
                if (key != -1) {
                    if (tmpPartView.bitmap != null && !tmpPartView.bitmap.isRecycled()) {
                        tmpPartView.bitmap.recycle();
                        tmpPartView.bitmap = null;
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Renders one whole page at half its unzoomed size. onPreExecute runs on the main thread and
     * claims a cache slot only if the page is still near the view. doInBackground draws through
     * browserKit, and onPostExecute redraws and starts the next queued load.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, Void> {
        private PagePartView pagePartView;
        private boolean needDoInBackground = false;
        private PGPage page;
        private View view;

        @Override
        protected void onPreExecute() {
            loadThreadRunning = true;
            if (page.isVisible(getPageLoadRect())) {
                int width = (int) (page.getWidthNoZoom() * 0.5f);
                int height = (int) (page.getHeightNoZoom() * 0.5f);
                pagePartView = findFreeView(width, height, page.getBounds());
                if (pagePartView.bitmap != null) {
                    needDoInBackground = true;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!needDoInBackground) {
                return null;
            }

            Bitmap bitmap = pagePartView.bitmap;
            int ret = 0;
            if (!stopGetPagePic) {
                ret = browserKit.drawPgPage(bitmap, page.getIndex());
                // The first render also learns whether the slide has notes; if it does and notes
                // are shown, a relayout is requested so the note gap appears.
                if (page.noteState < 1) {
                    int note = browserKit.getPgCurrentSlideNote(page.getIndex());
                    page.noteState = note;
                    if (page.noteState == 1 && showNote) {  // 有备注
                        mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE).sendToTarget();
                    }
                }
            }

            // The key is set only after rendering so drawing never uses a half-filled bitmap; a
            // result of -1 leaves the slot free to reuse.
            pagePartView.key = page.getKey();
            if (ret == -1) {
                pagePartView.key = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            page.setLoading(false);
            // A visible page redraws at once after a good render, or after 1 s following a failed
            // one, with earlier pending redraws replaced. No redraw is requested while a fling
            // runs.
            if (mScroller.isFinished() && page.isVisible(getViewRect())) {
                if (pagePartView != null && pagePartView.key == -1) {
                    mHandler.removeMessages(HandlerMsg.UpdateView.ordinal());
                    mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateView.ordinal(), 1000);
                } else {
                    mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                }
            }
            loadThreadRunning = false;
            // The next load is posted rather than run inline, and only starts if no other task
            // began meanwhile.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!loadThreadRunning) {
                        doLoad();
                    }
                }
            });
        }


        LoadPageTask(PGPage page, View view) {
            this.page = page;
            this.view = view;
        }
    }

    /**
     * Renders one part at the zoom it was requested at; results are discarded for display if the
     * zoom changed before it finished.
     */
    private class LoadPagePartTask extends AsyncTask<Void, Void, Void> {
        private PagePartInfo pagePartInfo;
        private int partIndex;
        private float zoom;
        private PagePartView pagePartView;
        private boolean needDoInBackground = false;
        private PGPage page;
        private View view;

        @Override
        protected void onPreExecute() {
            loadThreadRunning = true;
            if (page.isPartVisible(getPageLoadRect(), partIndex)) {
                pagePartView = findPartFreeView(pagePartInfo.width, pagePartInfo.height,
                        pagePartInfo.page.getPartBounds(partIndex));
                if (pagePartView.bitmap != null) {
                    needDoInBackground = true;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!needDoInBackground) {
                return null;
            }

            Bitmap bitmap = pagePartView.bitmap;
            int ret = 0;
            if (!stopGetPagePic) {
                ret = browserKit.drawPgPage(bitmap, page.getIndex());
                if (page.noteState < 1) {
                    int note = browserKit.getPgCurrentSlideNote(page.getIndex());
                    page.noteState = note;
                    if (page.noteState == 1 && showNote) {  // 有备注
                        mHandler.obtainMessage(MESSAGE_INVALIDATE_PAGE_SIZE).sendToTarget();
                    }
                }
            }

            pagePartView.key = (ret == -1) ? -1 : page.getPartKey(zoom, partIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pagePartView != null && pagePartView.key != -1) {
                removeSameKeyPartPageView(pagePartView);
            }
            // The load flag is cleared and a redraw requested only when the zoom still matches;
            // the next load is posted only while part requests remain.
            if (zoom == zoomModel.getZoom()) {
                page.setPartLoadFlag(partIndex, false);
                if (mScroller.isFinished() && page.isPartVisible(getViewRect(), partIndex)) {
                    if (pagePartView != null && pagePartView.key == -1) {
                        mHandler.removeMessages(HandlerMsg.UpdateView.ordinal());
                        mHandler.sendEmptyMessageDelayed(HandlerMsg.UpdateView.ordinal(), 1000);
                    } else {
                        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                    }
                }
            }
            loadThreadRunning = false;
            if (mLoadPages.size() > 0) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadThreadRunning) {
                            doLoad();
                        }
                    }
                });
            }
        }

        LoadPagePartTask(PGPage page, PagePartInfo pagePartInfo, int partIndex,
                         float zoom, View view) {
            this.page = page;
            this.pagePartInfo = pagePartInfo;
            this.partIndex = partIndex;
            this.zoom = zoom;
            this.view = view;
        }
    }

    public void doLoadPage() {
        PGPage page = getLoadPage();
        if (page != null) {
            LoadPageTask pageTask = new LoadPageTask(page, this);
            pageTask.execute();
        }
    }

    /**
     * A request made at an old zoom is dropped, and the next queued part is tried straight away.
     */
    public void doLoadPagePart() {
        PagePartInfo pagePartInfo = getLoadPagePart();
        if (pagePartInfo != null) {
            PGPage page = pagePartInfo.page;
            int partIndex = pagePartInfo.partIndex;
            float zoom = pagePartInfo.zoom;
            if (zoom != zoomModel.getZoom()) {
                loadThreadRunning = false;
                if (mLoadPages.size() > 0) {
                    doLoad();
                }
                return;
            }

            LoadPagePartTask partTask = new LoadPagePartTask(page, pagePartInfo, partIndex, zoom, this);
            partTask.execute();
        }
    }

    /**
     * Linear scan returning the first bitmap with this key, or null; removeSameKeyPartPageView
     * keeps keys unique after each load.
     */
    private synchronized Bitmap getPartBitmapByKey(long key) {
        PagePartView pagePartView = null;
        for (Iterator<PagePartView> iterator = allPartPageView.iterator(); iterator.hasNext(); ) {
            pagePartView = iterator.next();
            if (pagePartView.key == key) {
                return pagePartView.bitmap;
            }
        }
        return null;
    }

    private synchronized PagePartView getPartPageViewByKey(long key) {
        PagePartView pagePartView = null;
        for (Iterator<PagePartView> iterator = allPartPageView.iterator(); iterator.hasNext(); ) {
            pagePartView = iterator.next();
            if (pagePartView.key == key) {
                return pagePartView;
            }
        }
        return null;
    }

    /**
     * Recycles every cached bitmap and empties both caches; used on memory failure and on dispose.
     */
    private synchronized void clearBitmapCache() {
        clearPartPageView();
        clearPageView();
    }

    private synchronized void clearPartPageView() {
        for (Iterator<PagePartView> iterator = allPartPageView.iterator(); iterator.hasNext(); ) {
            PagePartView pagePartView = iterator.next();
            if (pagePartView.bitmap != null && !pagePartView.bitmap.isRecycled()) {
                pagePartView.bitmap.recycle();
                pagePartView.bitmap = null;
            }
        }
        allPartPageView.clear();
    }

    private synchronized void clearPageView() {
        for (Iterator<PagePartView> iterator = allPageView.iterator(); iterator.hasNext(); ) {
            PagePartView pagePartView = iterator.next();
            if (pagePartView.bitmap != null && !pagePartView.bitmap.isRecycled()) {
                pagePartView.bitmap.recycle();
                pagePartView.bitmap = null;
            }
        }
        allPageView.clear();
    }

    /**
     * Frees only the part bitmaps, keeping the blurred whole-page ones for quick redraw.
     */
    public synchronized void clearBitmapCache1() {
        clearPartPageView();
    }


    private boolean inZoom = false;

    /**
     * True only when not zooming and moving slowly or not at all, with at least one visible part,
     * and with every visible part of every visible page cached at the current zoom. dispatchDraw,
     * doubleClick2Zoom and isReadToShow depend on it.
     */
    private boolean clearBitmapReady() {
        //view 还没layout
        if (viewRect == null) {
            return false;
        }
        boolean cleared = !inZoom && (smartAction
                || speedY < 100);

        PGPage page;
        boolean isLoaded = false;
        boolean allReady = true;
        for (int i = Math.max(0, currentPageIndex - showPages);
             i < pages.size(); i++) {
            page = pages.get(i);
            if (null != page && page.isVisible(viewRect)) {
                // During fast or zoomed movement the scan stops at the first visible page; cleared
                // is false, so the result is false.
                if (!cleared) {
                    break;
                }

                for (int partIndex = 0; partIndex < partCount; partIndex++) {
                    if (page.isPartVisible(viewRect, partIndex)) {
                        isLoaded = true;
                        Bitmap partBitmap
                                = getPartBitmapByKey(page.getPartKey(getZoom(), partIndex));
                        if (partBitmap == null) {
                            allReady = false;
                            break;
                        }

                    }
                }
            } else if (null == page ||
                    page.getBounds().top > viewRect.bottom + 300) {
                break;
            }
        }
        return cleared && isLoaded && allReady;
    }

    /**
     * Keeps only the three newest part requests. Dropped ones have their load flags cleared so
     * they can be queued again. It returns the oldest of those left; for example, with five
     * queued, two are dropped and the third is returned.
     */
    private synchronized PagePartInfo getLoadPagePart() {
        if (mLoadPages.size() > 0) {
            PagePartInfo info;
            // 只保留最后加入的三片
            while (mLoadPages.size() > 3) {
                info = mLoadPages.removeFirst();
                if (info != null) {
                    info.page.setPartLoadFlag(info.partIndex, false);
                }
            }
            info = mLoadPages.removeFirst();
            return info;
        }
        return null;
    }

    /**
     * Same trimming for whole pages, keeping the newest two and clearing the loading flag of each
     * dropped page.
     */
    private synchronized PGPage getLoadPage() {
        if (mLoadPagesBlur.size() > 0) {
            PGPage page;
            // 只保留最后加入的两页
            while (mLoadPagesBlur.size() > 2) {
                page = mLoadPagesBlur.removeFirst();
                if (page != null) {
                    page.setLoading(false);
                }
            }
            page = mLoadPagesBlur.removeFirst();
            return page;
        }
        return null;
    }

    private synchronized Bitmap getPageBitmapByKey(long key) {
        PagePartView pagePartView = null;
        for (Iterator<PagePartView> iterator = allPageView.iterator(); iterator.hasNext(); ) {
            pagePartView = iterator.next();
            if (pagePartView.key == key) {
                return pagePartView.bitmap;
            }
        }
        return null;
    }

    /**
     * Whole-page requests go first, so every page gets at least a blurred image before sharp parts
     * are rendered.
     */
    private void doLoad() {
        if (mLoadPagesBlur.size() > 0) {
            doLoadPage();
        } else {
            doLoadPagePart();
        }
    }

    /**
     * Skips pages already loading or cached; otherwise it queues the page and starts loading if no
     * task is running.
     */
    private void LoadPageContent(PGPage page) {
        if (page.isLoading()) {
            return;
        }

        Bitmap pageBitmap = getPageBitmapByKey(page.getKey());
        if (pageBitmap != null) {
            return;
        }
        addLoadPageQueue(page);
        if (!loadThreadRunning) {
            doLoad();
        }
    }

    /**
     * Skips strips already cached at this zoom and strips already queued, per the page's load
     * flags. Loading is started whenever no task is running.
     */
    private void LoadPagePart(PGPage page, int partIndex, float zoom) {
        if (partIndex < 0 || partIndex > partCount) {
            return;
        }
        Bitmap partBitmap = getPartBitmapByKey(page.getPartKey(zoom, partIndex));
        if (partBitmap != null) {
            return;
        }
        if (!page.partLoadFlag[partIndex]) {
            addLoadPagePartQueue(new PagePartInfo(page, partIndex, zoom));
        }
        if (!loadThreadRunning) {
            doLoad();
        }
    }

    /**
     * Draws the 1-based page number in a filled box 20dp from the left and 8dp above the bottom of
     * the bounds. The box is widened in whole multiples of its base width when the text plus 10 px
     * is wider; for example, 40 over 24 gives ceil(1.67) = 2, so twice the width.
     */
    private void drawPageNumber(Canvas canvas, RectF bounds, int pageIndex) {
        if (null == canvas || bounds.isEmpty() || pageIndex < 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);

        Paint mPaint = new Paint();
        int color = getResources().getColor(R.color.yozo_ui_pg_readview_page_number_background_color);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(Utils.dip2px(mContext, 14));

        int textBg_w = Utils.dip2px(mContext, 24);
        int textBg_h = Utils.dip2px(mContext, 24);
        int left = Utils.dip2px(mContext, 20);
        int bottom = Utils.dip2px(mContext, 8);
        int top = (int) (bounds.height() - bottom - textBg_h);

        String pageValue = Integer.toString(pageIndex + 1);
        float measuredWidth = mPaint.measureText(pageValue);
        float textWidth = measuredWidth + 10;
        if (textWidth > textBg_w) {
            textBg_w *= (int) Math.ceil(textWidth / textBg_w);
        }

        // 绘制页码背景
        RectF rect = new RectF(left, top, left + textBg_w,
                top + textBg_h);
        canvas.drawRect(rect, mPaint);

        // 绘制页码值
        mPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The baseline puts the middle of the font's top-to-bottom extent at the box's vertical
        // centre.
        int baseline = (int) (top + (textBg_h / 2)
                + (fm.bottom - fm.top) / 2 - fm.bottom);
        int x = left + (int) (((textBg_w - measuredWidth) / 2));
        canvas.drawText(pageValue, x, baseline, mPaint);
        canvas.restore();
    }

    /**
     * Fills the note strip under a page that has notes, using the focus colour for the focused
     * note page. Pages with unknown or no notes draw nothing. The icon is a square, its intrinsic
     * width times zoom, placed 20dp times zoom from the left and centred vertically.
     */
    private void drawPageNoteBounds(Canvas canvas, PGPage page) {
        if (null == canvas || null == page) {
            return;
        }
        if (page.noteState < 1) {   //尚未加载完成,或者没有备注
            return;
        }
        canvas.save();
        RectF noteRect = page.getBounds();
        canvas.translate(noteRect.left, noteRect.bottom);

        Paint boundsPaint = new Paint();
        int color;// 焦点
        if (focusNotePage == page.getIndex()) {
            color = getResources().getColor(R.color.yozo_ui_pg_readview_page_note_focus_bounds_color);
        } else {
            color = getResources().getColor(R.color.yozo_ui_pg_readview_page_note_bounds_color);
        }
        boundsPaint.setColor(color);
        boundsPaint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(0, 0, noteRect.width(), noteSpacing * getZoom());
        canvas.drawRect(rect, boundsPaint);

        if (checkNoteDrawable != null) {
            int drawWidth = (int) (checkNoteDrawable.getIntrinsicWidth() * getZoom());
            int canvasLeft = (int) (Utils.dip2px(mContext, 20) * getZoom());
            int top = (int) (rect.top + (rect.height() - drawWidth) / 2.0f);
            // 图标按宽度绘制为正方形
            checkNoteDrawable.setBounds(canvasLeft, top,
                    canvasLeft + drawWidth, top + drawWidth);// 设置图片显示位置
            checkNoteDrawable.draw(canvas);// 绘制图标
        }
        canvas.restore();

    }

    public void setShowScrollBar(boolean showScrollBar) {
        this.showScrollBar = showScrollBar;
    }

    public int getCurrentPage() {
        return currentPageIndex;
    }

    /**
     * isDisposed is set first so handler messages, draws and touches stop at once. Pending
     * messages and timers are then removed and the load queues emptied, so a task still running
     * finds nothing to start next. Finally the bitmaps are recycled and the listener is told.
     */
    public void dispose() {
        isDisposed = true;
        stopScroller();

        if (null != mHandler) {
            mHandler.removeMessages(HandlerMsg.UpdateView.ordinal());
            mHandler.removeMessages(MESSAGE_SHOW_PAGE_NUMBER);
            mHandler.removeMessages(MESSAGE_REMOVE_PAGE_NUMBER);
            mHandler.removeMessages(MESSAGE_REMOVE_PAGE_NUMBER_DELAY);
            mHandler.removeMessages(MESSAGE_GOTO_NOTE_PAGE);
            mHandler.removeMessages(MESSAGE_INVALIDATE_PAGE_SIZE);

            if (mScrollThumbRunnable != null) {
                mHandler.removeCallbacks(mScrollThumbRunnable);
            }

            if (mScrollBarDismissRunnable != null) {
                mHandler.removeCallbacks(mScrollBarDismissRunnable);
            }
        }
        if (mLoadPages.size() > 0) {
            mLoadPages.clear();
        }
        if (mLoadPagesBlur.size() > 0) {
            mLoadPagesBlur.clear();
        }

        clearBitmapCache();
        mEventListener.onDocumentViewDisposed();
    }

    public RectF getPageBounds(int pageIndex) {
        PGPage page = pages.get(pageIndex);
        if (null != page) {
            return page.getBounds();
        }
        return null;
    }

    /**
     * From now on, load tasks skip rendering.
     */
    public void prepareConfigChange() {
        stopGetPagePic = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * True once pages exist, the view has been laid out and every visible part is sharp.
     */
    public boolean isReadToShow() {
        return isInitialized && viewRect != null
                && clearBitmapReady();
    }

    private DocumentViewEventListener mEventListener;
    private Context mContext;

    /**
     * Removes the extra room added for the note window; scrolling to the same position re-clamps
     * it to the smaller bottom limit.
     */
    public void onNoteDlgDismissed() {
        otherExtraHeight = 0;

        scrollTo(getScrollX(), getScrollY());
        postInvalidate();
    }

    private int otherExtraHeight = 0;

    /**
     * Scrolls so a page's note strip can show above a note window 126dp tall in landscape or 300dp
     * in portrait. If the page and window do not fit together, it just jumps to the page.
     * Otherwise, when either of the last two pages has notes (documents with more than two pages
     * only), the window height is added to the bottom limit so those pages can scroll high enough.
     */
    private void gotoNotePage(int pageIndex) {
        PGPage page = pages.get(pageIndex);
        if (null == page) {
            return;
        }
        RectF rect = getViewRect();

        RectF mBounds = page.getBounds();
        int noteWindowHeight = Utils.dip2px(mContext, getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 126 : 300);

        if (mBounds.height() + noteWindowHeight >= rect.height()) {
            goToPage(pageIndex);
            return;
        }

        if (otherExtraHeight == 0) {
            int pageSum = pages.size();
            if (pageSum > 2) {
                for (int i = pageSum - 2; i < pageSum; i++) {
                    PGPage page1 = pages.get(i);
                    if (page1 != null) {
                        int note = browserKit.getPgCurrentSlideNote(page1.getIndex());
                        if (1 == note) { // 存在备注
                            page1.noteState = 1;
                            otherExtraHeight = noteWindowHeight;
                            break;
                        }
                    }
                }
            }
        }
        goToPage(pageIndex);
    }

    /**
     * Converts page fractions back to a scroll position, for example top 3000, height 600 and dy
     * 0.25 give 3150. The position is limited to the bottom limit, and scrollTo clamps it further.
     */
    private void goToPageImpl(int pageIndex, float fromVisiblePageDx, float fromVisiblePageDy) {
        isGotoPage = true;

        PGPage page = pages.get(pageIndex);

        if (null == page) {
            return;
        }
        RectF mBounds = page.getBounds();
        int x = (int) (mBounds.width() * fromVisiblePageDx);
        int y = (int) (mBounds.top + mBounds.height() * fromVisiblePageDy);

        int limitBottom = getBottomLimit();

        if (y > limitBottom) {
            y = limitBottom;
        }
        goToByXY(x, y);
    }

    /**
     * Hides the thumb and tells the listener to drop the page number only if nothing has scrolled
     * since it was posted.
     */
    private class ScrollBarDismissRunnable implements Runnable {

        @Override
        public void run() {
            if (speedY == 0) {
                drawScrollBar = false;
                postInvalidate();
                if (!isDisposed) {
                    mEventListener.onPageNumberDismiss();
                }
            }
        }
    }

    /**
     * Gives the search helper the context, zoom, pages and slide size; getPgPage returns null for
     * an index with no page.
     */
    private PGSearchHelper.Callback searchCallback = new PGSearchHelper.Callback() {

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public ZoomModel getZoomModel() {
            return zoomModel;
        }

        @Override
        public PGPage getPgPage(int pageIndex) {
            return pages.get(pageIndex);
        }

        @Override
        public int getPageWidth() {
            return browserKit.getPageWidth();
        }

        @Override
        public int getPageHeight() {
            return browserKit.getPageHeight();
        }
    };

    /** Height of all pages at the current zoom. */
    public float getTotalHeight() {
        return totalHeight;
    }

    /**
     * Area in which pages are loaded: the view plus 1.5 view heights ahead in the scroll
     * direction, or one height on both sides when stopped. For example, scrollY 2000 with height
     * 1000 scrolling down covers 2000 to 4500.
     */
    private RectF getPageLoadRect() {
        RectF rect;
        if (mScrollDirection == ScrollDirection.Down) {
            rect = new RectF(
                    getScrollX(), // left
                    getScrollY(), // top
                    getScrollX() + getWidth(), // right
                    getScrollY() + getHeight() + 1.5f * getHeight());

        } else if (mScrollDirection == ScrollDirection.Up) {
            rect = new RectF(
                    getScrollX(), // left
                    getScrollY() - 1.5f * getHeight(), // top
                    getScrollX() + getWidth(), // right
                    getScrollY() + getHeight());

        } else {
            rect = new RectF(getScrollX(), getScrollY() - getHeight(), getScrollX() + getWidth(),
                    getScrollY() + getHeight() + getHeight());
        }
        return rect;
    }

    /**
     * Like goToPage, but the index reported to the listener can differ from the page scrolled to;
     * only the target page index is checked.
     */
    public void gotoVisualPage(int currentPageIndex, int pageIndex, float fromVisiblePageDx, float fromVisiblePageDy) {
        if (isDisposed) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= browserKit.getPageSum()) {
            return;
        }
        this.currentPageIndex = currentPageIndex;
        mEventListener.onCurrentPageIndex(currentPageIndex);
        if (isInitialized) {
            stopScroller();
            isGotoPage = true;
            goToPageImpl(pageIndex, fromVisiblePageDx, fromVisiblePageDy);
        } else {
            // 初始化没加载完成，不滚动，调用的时候保存
            pageToGoTo = pageIndex;
            distanceX = fromVisiblePageDx;
            distanceY = fromVisiblePageDy;
        }
    }

    /**
     * Returns the first page whose bounds contain the tap in content coordinates, or -1 for a tap
     * in a gap or note strip.
     */
    private int getSingleTapUpPageIndex(MotionEvent e) {
        float ex = e.getX();
        float ey = e.getY();
        ex += getScrollX();
        ey += getScrollY();
        for (int i = 0; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (null == page) {
                continue;
            }
            if (page.getBounds().contains(ex, ey)) {
                return page.getIndex();
            }
        }
        return -1;
    }

    /**
     * Hit-tests the strip below each page with notes, noteSpacing times zoom tall; -1 when the tap
     * is in no strip.
     */
    private int getSingleTapUpNoteIndex(MotionEvent e) {
        float ex = e.getX();
        float ey = e.getY();
        ex += getScrollX();
        ey += getScrollY();
        for (int i = 0; i < pages.size(); i++) {
            PGPage page = pages.get(i);
            if (null == page) {
                continue;
            }
            if (page.noteState != 1) { // 当前页无备注
                continue;
            }
            RectF rect = new RectF(page.getBounds());
            rect.top = rect.bottom;
            rect.bottom = rect.top + (noteSpacing * getZoom());
            if (rect.contains(ex, ey)) {
                return page.getIndex();
            }
        }
        return -1;
    }

    public PGSearchObject getCurrentSearchResult() {
        return currentSearchResult;
    }

}
