/*
 * Shows a PDF as a vertical column of pages that can be scrolled, flung and zoomed, and draws each
 * page from cached bitmaps. init reads every page size from the core, and
 * invalidatePageSizesNoZoom stacks the pages at view width with spacing between them. dispatchDraw
 * draws each visible page from a half-size whole-page bitmap. When the view is not zooming and is
 * moving slowly, it lays sharper strip bitmaps rendered at the current zoom over that. A missing
 * bitmap is queued, and one AsyncTask chain (doLoad, doLoadPage, doLoadPagePart) renders the queue
 * one item at a time, whole pages before strips. onTouchEvent and the OverScroller drive
 * scrolling, ZoomModel drives zoomChanged, and taps go to annotations, then links, then the
 * listener.
 */
package com.syrotro.pdf.scrollview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.syrotro.pdf.ActionReporter;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.github.barteksc.pdfviewer.drawing.PageRegion;
import com.github.barteksc.pdfviewer.drawing.StrokeStore;
import android.os.AsyncTask;
import com.syrotro.pdf.PDFActivityNormal;
import com.syrotro.pdf.SearchTaskResult;
import com.syrotro.pdf.Stepper;
import com.syrotro.pdf.Utils;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.scrollview.events.ZoomListener;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfform.bean.PdfTextAnnotBean;
import com.syrotro.pdfium.PDFPageData;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.pdfium.PdfContants;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.textannot.appearance.decode.AppearanceStreamDecoder;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.textannot.helper.PdfiumTextAnnotHelper;
import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PdfDocumentView extends FrameLayout implements ZoomListener, Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * A tension of 0 makes the OvershootInterpolator a plain decelerating curve, so flings and
     * scrollback animations stop at their target without passing it.
     */
    private final static float OVERSHOOT_TENSION = 0.0f;
    /**
     * How far scrolling may pass the top and bottom limits, used both in scrollTo clamping and as
     * the fling bounds. It is static, so the constructor of every instance rewrites the value
     * shared by all of them.
     */
    private static int SCROLL_OUT_MAX = 0;
    private static final int SCROLL_OUT_MAX_VALUE = 0;
    final static int ANIMATED_SCROLL_GAP = 250;
    final static float MAX_SCROLL_FACTOR = 0.5f;
    private static final float SCROLL_RATIO = 0.3f;
    /**
     * The page-number badge is controlled by ViewHandler through these three codes: show it, hide
     * it, or hide it one second later.
     */
    private static final int MESSAGE_SHOW_PAGE_NUMBER = 2000;
    private static final int MESSAGE_REMOVE_PAGE_NUMBER = 2001;
    private static final int MESSAGE_REMOVE_PAGE_NUMBER_DELAY = 2002;
    /**
     * Keyed by page index 0 to count-1 and filled once by init. Most loops walk indexes 0..size-1
     * and call get, so the keys must stay contiguous.
     */
    private HashMap<Integer, Page> pages = new HashMap<>();
    /**
     * Until init sets this, goToPage only stores the target page and offsets, and init performs
     * the jump once the layout exists.
     */
    boolean isInitialized = false;
    private int pageToGoTo = 0;
    /**
     * The pending jump offset as a fraction of page width, stored by goToPage before init and
     * consumed by goToPageImpl.
     */
    private float distanceX = 0;
    private float distanceY = 0;
    /**
     * True when the last scroll was made by code (fastScrollTo, onSizeChanged, the zoom-out reset
     * on finger up). Every touch event clears it. While it is set, strip bitmaps are drawn even if
     * speedY is large.
     */
    private boolean smartAction = false;
    /**
     * Set once a move passes the touch slop and cleared on up or cancel. While it is set,
     * dispatchDraw shows the page-number badge.
     */
    private boolean mDragging = false;
    private MultiTouchZoom multiTouchZoom;
    private boolean inZoom;
    private float mLastX;
    private float mLastY;
    /**
     * Down means the content is moving toward later pages. The value picks which neighbour page or
     * strip is preloaded and which way getPageLoadRect is stretched; run resets it to Stop when a
     * scroll ends.
     */
    private ScrollDirection mScrollDirection = ScrollDirection.Stop;
    ViewHandler mHandler = new ViewHandler();
    private final Paint fillPaint = fillPaint(Color.WHITE);
    private final Paint scrollPaint = fillScrollPaint();
    /**
     * Pending strip renders. Requests are appended at the tail, and getLoadPagePart keeps only the
     * newest three, so fast scrolling drops stale requests.
     */
    private LinkedList<PagePartInfo> mLoadPages = new LinkedList<PagePartInfo>();
    /**
     * Pending whole-page renders. doLoad drains this queue before any strip, and getLoadPage keeps
     * only the newest two.
     */
    private LinkedList<Page> mLoadPagesBlur = new LinkedList<Page>();
    /**
     * Keeps a single load chain alive. LoadPageContent and LoadPagePart start doLoad only while
     * this is false, and each onPostExecute clears it and continues the chain.
     */
    private boolean loadThreadRunning = false;
    /**
     * Volatile because it is written on the AsyncTask worker thread and polled by dispose on the
     * caller's thread while the last render finishes.
     */
    private volatile boolean renderRunning = false;
    int currentPageIndex = 0;
    /**
     * Pool sizes for the strip-bitmap and whole-page-bitmap caches. setPartCount recomputes both
     * from the view height and page height.
     */
    private int pagePartViewMaxSize = 5;
    private int pageViewMaxSize = 4;
    /**
     * Set by setPartCount to the number of horizontal strips each page is split into for sharp
     * rendering.
     */
    int partCount = 4;
    /**
     * Largest page width and height in points across the document, found in init. The width fixes
     * the scale at which the widest page exactly fills the view.
     */
    private float pdfPageWidth;
    private float pdfPageHeight;
    /**
     * Scrollbar lengths in pixels, recomputed by setInsideScrollBarLength; 0 means the content
     * fits and no bar is drawn.
     */
    private int mVScrollBarLength = 0;
    private int mHScrollBarLength = 0;
    /**
     * onScrollChanged sets drawScrollBar, and a task posted from run clears it three seconds after
     * scrolling stops. showScrollBar set to true suppresses the internally drawn bars entirely.
     */
    private boolean drawScrollBar = false;
    private boolean showScrollBar = false;
    private Matrix mMatrix = new Matrix();
    private Bitmap coreBitmap1 = null;
    private Bitmap coreBitmap2 = null;
    private final int PAGE_SPACING = 10;
    private boolean drawPageNumber = false;
    /**
     * Index of the page that gets a border drawn around it; -1 means no page.
     */
    private int focusPageIndex = -1;
    private int focusStrokeWidth = 2;


    /**
     * Jumps without the "already visible" check, so the jump always happens when the index is
     * valid.
     */
    public void goToPage(int pageIndex, float distanceX, float distanceY) {
        goToPage(pageIndex, distanceX, distanceY, false);
    }

    /**
     * @param pageIndex       代表跳转到的页码 从0开始
     * @param currentPageIndex 代表设置为当前页码 从0开始
     */
    public void goToPage(int pageIndex, float distanceX, float distanceY, int currentPageIndex) {
        // The listener first hears pageIndex from the inner call and then currentPageIndex, which
        // lets a caller scroll to one page while reporting another as current. A negative
        // currentPageIndex skips the second report.
        goToPage(pageIndex, distanceX, distanceY);
        if(mEventListener != null && currentPageIndex >= 0){
            mEventListener.onCurrentPageIndex(currentPageIndex);
        }
    }

    /**
     * @param currentWithJumpLocation 跳转到某一页任意位置时，是否把该页设置为当前页
     */
    public boolean goToPage(int pageIndex, float distanceX, float distanceY, boolean currentWithJumpLocation) {
        // With currentWithJumpLocation set, the target point is worked out exactly as in
        // goToPageImpl, and if it already lies inside the visible rect nothing moves and false is
        // returned. Example: page top 1000, height 800, distanceY 0.5 gives y 1400, and a view
        // spanning 1200..2000 contains it, so there is no jump.
        if (pageIndex >= 0 && pageIndex < core.getPageCount(document)) {
            if (currentWithJumpLocation) {
                Page page = pages.get(pageIndex);
                if (page == null) return false;
                RectF bounds = page.getBounds();
                int bottomLimit = getBottomLimit();
                int x = (int) (distanceX * bounds.width());
                int y = (int) (bounds.top + distanceY * bounds.height());
                // Clamped so a target near the end of the document does not scroll past the point
                // where the last page's bottom meets the view bottom.
                y = y <= bottomLimit ? y : bottomLimit;
                if (getViewRect().contains(x, y)) {
                    return false;
                }
            }
            currentPageIndex = pageIndex;
            if (mEventListener != null) {
                mEventListener.onCurrentPageIndex(pageIndex);
            }
            // Before init runs there are no page bounds to scroll to, so the target is stored and
            // init replays it through goToPageImpl.
            if (isInitialized) {
                stopScroller();
                // Marks the scroll as a jump, so the next onScrollChanged reports a delta of 0 to
                // the listener.
                isGotoPage = true;
                goToPageImpl(pageIndex, distanceX, distanceY);
            } else {
                pageToGoTo = pageIndex;
                this.distanceX = distanceX;
                this.distanceY = distanceY;
            }
            return true;
        } else {
            return false;
        }
    }

    final private GestureDetector mGestureDetector;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * A fixed 4 px threshold, not the system touch slop, decides when a move becomes a drag, both
     * here and in onInterceptTouchEvent.
     */
    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMinVelocity;
    private final Stepper mStepper;
    private Paint backgroundPaint;
    /**
     * Source of the current zoom. This view registers as its listener, and every zoom change
     * arrives in zoomChanged.
     */
    final ZoomModel zoomModel;
    private Context mContext;
    /**
     * PAGE_SPACING converted from dp to pixels. It is the unzoomed gap between pages, and callers
     * multiply it by the zoom where they need screen distances.
     */
    private int pageSpacing;
    PdfSelectionHelper pdfSelectionHelper;
    private final PdfFormHelper mPdfFormHelper;

    /**
     * Field initializers, including selectionCallback and the paints, run before this body, which
     * is why they can be configured and passed to helpers here. The document and core must already
     * be open, because the selection helper and form helper receive them here.
     */
    public PdfDocumentView(Context context, DocumentViewEventListener listener,
                           ZoomModel zoomModel, PdfiumCore _core, PdfDocument _document, PdfFormHelper.FormFieldListener formFieldListener) {
        super(context);
        mContext = context;
        mEventListener = listener;
        core = _core;
        document = _document;
        this.zoomModel = zoomModel;
        this.zoomModel.addEventListener(this);
        // dip2px of 0 yields 0, so by default scrolling cannot pass the top or bottom limit.
        SCROLL_OUT_MAX = Utils.dip2px(context, 0);
        setKeepScreenOn(true);
        // The OverScroller animates flings and the scroll-back at the ends, and computeScroll
        // applies its positions frame by frame.
        mScroller = new OverScroller(this.getContext(),
                new OvershootInterpolator(OVERSHOOT_TENSION));
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = 4;
        mMaxVelocity = ViewConfiguration.get(context)
                .getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
        setFocusable(true);
        setFocusableInTouchMode(true);
        initMultiTouchZoomIfAvailable(zoomModel);
        // The Stepper receives both this view and this Runnable. run() holds the end-of-scroll
        // logic that follows each prod() call.
        mStepper = new Stepper(this, this);
        setBackgroundColor(getResources().getColor(R.color.yozopdf_sign_dialog_split_bg));
        mGestureDetector = new GestureDetector(this);
        backgroundPaint = fillPaint(getResources().getColor(R.color.yozopdf_sign_dialog_split_bg));
        pageSpacing = Utils.dip2px(context, PAGE_SPACING);
        // highlightPaint is a translucent blue fill for the current search hit. defaultPaint is a
        // translucent yellow fill for other hits and for form fields. formFieldBoundPaint is a 4
        // px grey outline.
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x300074CD);
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setColor(0x99FFDD62);
        formFieldBoundPaint.setStrokeWidth(4);
        formFieldBoundPaint.setStyle(Paint.Style.STROKE);
        formFieldBoundPaint.setColor(0xFF888888);
        pdfSelectionHelper = new PdfSelectionHelper(mContext,
                selectionCallback, this, document, core);
        mPdfFormHelper = new PdfFormHelper(formFieldListener, this, core);
    }

    /**
     * Cached visible rect in content coordinates. getViewRect rebuilds it, and scrollTo nulls it;
     * while it is null, clearBitmapReady reports false.
     */
    private RectF viewRect;
    /**
     * Scales the rect about the origin and then shifts it. Example: (10,20,30,40) at zoom 2 with
     * offset (5,100) becomes (25,140,65,180).
     */
    private RectF convert2ViewRect(RectF bounds,float zoom,float offsetX,float offsetY) {
        RectF rectF = new RectF(bounds);
        rectF.set(bounds.left * zoom,bounds.top * zoom,bounds.right * zoom,bounds.bottom * zoom);
        rectF.offset(offsetX,offsetY);
        return rectF;
    }

    public int getPageSize() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    public int getCurrentPage() {
        return currentPageIndex;
    }

    /**
     * Returns the visible area in scrolled content coordinates and also refreshes the cached
     * viewRect that clearBitmapReady reads.
     */
    public RectF getViewRect() {
        viewRect = new RectF(getScrollX(), getScrollY(), getWidth()
                + getScrollX(), getHeight() + getScrollY());
        return viewRect;
    }


    /**
     * A page already queued or rendering, or one whose whole-page bitmap is cached, is not queued
     * again. Otherwise it is queued, and the load chain is started if none is running.
     */
    private void LoadPageContent(Page page) {
        if (page.isLoading()) {
            return;
        }
        if (getPageBitmapByKey(page.getKey()) != null) {
            return;
        }
        addLoadPageQueue(page);
        if (!loadThreadRunning) {
            doLoad();
        }
    }

    /**
     * Out-of-range part indexes are ignored. A strip with a cached bitmap is re-queued only when
     * refreshViewPage or refreshViewRect marked it for reload, and partLoadFlag stops the same
     * strip from being queued twice.
     */
    private void LoadPagePart(Page page, int partIndex, float zoom) {
        if (partIndex < 0 || partIndex >= page.getPartCount()) {
            return;
        }
        long partKey = page.getPartKey(zoom, partIndex);
        if (getPartBitmapByKey(partKey) != null && !getPartNeedReload(partKey)) {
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
     * The flag is set in the same synchronized step as the enqueue, so a second caller sees it
     * before it can queue a duplicate.
     */
    private synchronized void addLoadPagePartQueue(PagePartInfo pagePartInfo) {
        pagePartInfo.page.setPartLoadFlag(pagePartInfo.partIndex, true);
        mLoadPages.add(pagePartInfo);
    }

    private synchronized void addLoadPageQueue(Page page) {
        page.setLoading(true);
        mLoadPagesBlur.add(page);
    }


    /**
     * Frees every cached bitmap. It runs on dispose and when a bitmap allocation runs out of
     * memory.
     */
    private synchronized void clearBitmapCache() {
        if (coreBitmap1 != null && !coreBitmap1.isRecycled()) {
            coreBitmap1.recycle();
            coreBitmap1 = null;
        }
        if (coreBitmap2 != null && !coreBitmap2.isRecycled()) {
            coreBitmap2.recycle();
            coreBitmap2 = null;
        }
        clearPartPageView();
        clearPageView();
    }

    /**
     * True only when the view is not zooming, is moving slowly or was moved by code, and every
     * visible strip of every visible page already has a bitmap at the current zoom. In that case
     * dispatchDraw skips the blurry whole-page layer, and doubleClick2Zoom is allowed.
     */
    private boolean clearBitmapReady() {
        if (viewRect == null) return false;
        boolean retValue = false;
        boolean noPageNeedLoad = true;
        // 100 px per scroll change is the same speed threshold dispatchDraw uses to decide whether
        // strips are drawn at all.
        boolean isUserAction = !inZoom && (smartAction || speedY < 100);
        // check whether the zoom and speedY is not be changed
        // when pdf is zooming or flinging, it maybe the wrong BITMAP
        // won't show on screen.
        for (int i = Math.max(0, currentPageIndex - 10); i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && page.isVisible(viewRect)) {
                if (isUserAction) {
                    for (int j = 0; j < page.getPartCount(); j++) {
                        if (page.isPartVisible(viewRect, j)) {
                            if (getPartBitmapByKey(page.getPartKey(getZoom(), j)) == null) {
                                noPageNeedLoad = false;
                            }
                            retValue = true;
                        }
                    }
                } else {
                    // Outside a user action the result is false in any case, so the scan stops at
                    // the first visible page.
                    retValue = true;
                    break;
                }
            } else if (page == null || page.getBounds().top > viewRect.bottom + 300) {
                break;
            }
        }
        return isUserAction && noPageNeedLoad && retValue;
    }

    private synchronized void clearPageView() {
        for (PagePartView view : allPageView) {
            if (view.bitmap != null && !view.bitmap.isRecycled()) {
                view.bitmap.recycle();
                view.bitmap = null;
            }
        }
        allPageView.clear();
    }

    private synchronized void clearPartPageView() {
        for (PagePartView view : allPartPageView) {
            if (view.bitmap != null && !view.bitmap.isRecycled()) {
                view.bitmap.recycle();
                view.bitmap = null;
            }
        }
        allPartPageView.clear();
    }

    /**
     * On OutOfMemoryError every cached bitmap is freed and null is returned, without a retry.
     */
    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            clearBitmapCache();
        }
        return bitmap;
    }

    /**
     * Whole-page renders come first, so a page gets a rough image before any of its sharp strips.
     */
    private void doLoad() {
        if (mLoadPagesBlur.size() > 0) {
            doLoadPage();
        } else {
            doLoadPagePart();
        }

    }

    /**
     * Outlines every text, check-box, radio and combo field (annotation type 20) on the page 2 px
     * outside its rect, and fills each with the yellow paint. The field currently being edited is
     * outlined but left unfilled, so its editing widget stays readable.
     */
    private void drawFormField(final Page page, Canvas canvas) {
        int curAnnotIndex = -1;
        int curPageIndex = -1;
        PdfAnnot pdfForm = mPdfFormHelper.getCurrentEditableFormFieldBean();
        if (null != pdfForm) {
            curAnnotIndex = pdfForm.getAnnotIndex();
            curPageIndex = pdfForm.getPageIndex();
        }
        List<PdfAnnot> pdfPageFormBean = document.getPageAnnotList(page.getIndex());
        if (pdfPageFormBean != null) {
            float realZoom = page.getRealZoom();
            for (final PdfAnnot pdfAnnot : pdfPageFormBean) {
                if (pdfAnnot.getAnnotType() == 20 && (((PdfForm) pdfAnnot).getFormFieldType() == PdfContants.FormFieldType.TEXT_FIELD.getValue()
                        || (((PdfForm) pdfAnnot).getFormFieldType() == PdfContants.FormFieldType.CHECK_BOX.getValue())
                        || (((PdfForm) pdfAnnot).getFormFieldType() == PdfContants.FormFieldType.RADIO_BUTTON.getValue())
                        || (((PdfForm) pdfAnnot).getFormFieldType() == PdfContants.FormFieldType.COMBO_BOX.getValue()))
                        ) {
                    // Pages narrower than the widest page are centred, so their field rects are
                    // placed against the centred page bounds rather than the full-width slot.
                    RectF pageBounds = new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
                    RectF rectoff = pdfAnnot.getViewRectF(realZoom, pageBounds.left, pageBounds.top);
                    boolean contains = pageBounds.intersects(rectoff.left, rectoff.top, rectoff.right, rectoff.bottom);

                    RectF rectf = pdfAnnot.getViewRectF(realZoom, pageBounds.left, pageBounds.top);
                    RectF borderRecftf = new RectF(rectf);
                    borderRecftf.inset(-2,-2);
                    drawFormFieldBound(borderRecftf,canvas);

                    if (pdfAnnot.getAnnotIndex() == curAnnotIndex && curPageIndex == page.getIndex()) {
                        continue;
                    }
                    drawFormFieldHighLight(rectf,canvas);
                }
            }
        }
    }
    /*
      表单绘制框
     */
    private final Paint formFieldBoundPaint  = new Paint();
    private void drawFormFieldBound(final RectF rectF,Canvas canvas) {
        canvas.save();
        canvas.drawRect(rectF,formFieldBoundPaint);
        canvas.restore();
    }

    // 表单框编辑时高亮
    private final Paint highlightPaint    = new Paint();
    private final Paint defaultPaint    = new Paint();
    private void drawFormFieldHighLight(final RectF rectf, Canvas canvas) {
       canvas.save();
       canvas.drawRect(rectf,defaultPaint);
       canvas.restore();
    }

    /**
     * 绘制pdf页面的四周框，用于前后翻页
     */
    private void drawPageFocusBounds(Canvas targetCanvas, RectF bounds) {
        if (null == targetCanvas || bounds.isEmpty()) {
            return;
        }
        targetCanvas.save();
        targetCanvas.translate(bounds.left, bounds.top);
        Paint borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.yozopdf_readview_page_focus_bounds_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(focusStrokeWidth);
        RectF borderRectF = new RectF(0, 0, bounds.width(), bounds.height());
        // 为了绘制的边界在可视范围内
        borderRectF.inset(focusStrokeWidth / 2f, focusStrokeWidth / 2f);
        targetCanvas.drawRect(borderRectF, borderPaint);
        targetCanvas.restore();
    }

    /**
     * 绘制页码
     *
     * @param pageIndex         页码-1
     */
    private void drawPageNumber(Canvas targetCanvas, RectF bounds, int pageIndex) {
        // Draws the 1-based number in a 24 dp tall box, 20 dp from the page's left edge and 8 dp
        // above its bottom. The box width grows in whole 24 dp steps to fit the text plus 5 px on
        // each side.
        if (null == targetCanvas || bounds.isEmpty() || pageIndex < 0) {
            return;
        }
        targetCanvas.save();
        targetCanvas.translate(bounds.left, bounds.top);
        Paint backgrounPaint = new Paint();
        backgrounPaint.setColor(getResources().getColor(R.color.yozopdf_page_number_background_color));
        backgrounPaint.setAntiAlias(true);

        backgrounPaint.setTextSize(Utils.dip2px(mContext, 14));
        int rectHeight = Utils.dip2px(mContext, 24);
        int rectWidth = Utils.dip2px(mContext, 24);

        // 距离页面距离&上下左右对称分布
        int padding = Utils.dip2px(mContext, 20);
        int paddingTB = Utils.dip2px(mContext, 8);

        int rectTop = (int) (bounds.height() - paddingTB - rectHeight);
        int rectLeft = padding;
        String pageNum = Integer.toString(pageIndex + 1);
        float textWidth = backgrounPaint.measureText(pageNum);
        int offsetInRect = 5;
        // Example at 1 px per dp: a 30 px wide label needs 40 px, which is more than 24, so the
        // width becomes 24 × ceil(40/24) = 48.
        rectWidth = (textWidth+2 * offsetInRect)> rectWidth ? rectWidth*(int)Math.ceil((textWidth + 2 * offsetInRect) / rectWidth) : rectWidth;
        RectF rect = new RectF(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
        targetCanvas.drawRect(rect, backgrounPaint);
        backgrounPaint.setColor(getResources().getColor(R.color.yozopdf_white));
        Paint.FontMetrics fontMetrics = backgrounPaint.getFontMetrics();
        // Baseline that vertically centres the glyphs: box centre plus half the font's
        // top-to-bottom height, minus the descent below the baseline.
        float textBottomY = (int) (rectTop + rectHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        int copyTextLeft = rectLeft + (int) ((rectWidth - textWidth) / 2);
        targetCanvas.drawText(pageNum, copyTextLeft, textBottomY, backgrounPaint);
        targetCanvas.restore();
    }

    public static Paint fillPaint(int color) {
        Paint simple = new Paint();
        simple.setColor(color);
        simple.setStyle(Paint.Style.FILL);
        return simple;
    }

    /**
     * 滚动条颜色
     */
    public static Paint fillScrollPaint() {
        Paint simple = new Paint();
        simple.setColor(Color.GRAY);
        simple.setStyle(Paint.Style.FILL);
        return simple;
    }

    /**
     * Returns a pooled bitmap for a whole-page render, with the most recently used entry at index
     * 0. Below pageViewMaxSize a new bitmap is made. Otherwise the entry whose centre is farthest
     * from the view centre, and more than one view height away, is reused when it has the same
     * size, or else replaced.
     */
    private PagePartView findFreeView(int width, int height, RectF b) {
        synchronized (this) {
            synchronized (this) {
                float vCenterPoint = getScrollY() + getHeight() / 2f;
                if ( allPageView.size() < this.pageViewMaxSize) {
                    Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPaint(fillPaint);
                    canvas.setBitmap(null);

                    PagePartView pageView = new PagePartView(bitmap, b);
                    this.allPageView.add(0, pageView);
                    return pageView;
                }
                int selected = -1;
                float dist = 0;
                for (int i = allPageView.size() - 1; i >= 0; i--) {
                    PagePartView p = allPageView.get(i);
                    float vCenterTmp = Math.abs( p.bound.centerY() - vCenterPoint);
                    // Example: view height 1000 with centre 5500; entries centred at 5000
                    // (distance 500) and 1500 (distance 4000) leave only the second eligible. When
                    // no entry is far enough away, the pool grows past its limit.
                    if (vCenterTmp > dist &&  vCenterTmp > getHeight()) {
                        selected = i;
                        dist = vCenterTmp;
                    }
                }
                if ( selected != -1 ) {
                    PagePartView v = allPageView.get(selected);

                    if ( v.bitmap.getWidth() == width && v.bitmap.getHeight() == height) {
                    }
                    else {
                        allPageView.remove(v);

                        if (v.bitmap != null && !v.bitmap.isRecycled()) {
                            v.bitmap.recycle();
                            v.bitmap = null;
                        }
                        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawPaint(fillPaint);
                        canvas.setBitmap(null);

                        v = new PagePartView(bitmap, b);
                        this.allPageView.add(0, v);
                        return v;
                    }
                    v.bound = b;
                    allPageView.remove(v);
                    allPageView.add( 0, v);
                    return v;
                }
                {
                    Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPaint(fillPaint);
                    canvas.setBitmap(null);

                    PagePartView pageView = new PagePartView(bitmap, b);
                    this.allPageView.add(0, pageView);
                    return pageView;
                }
            }
        }
    }

    /**
     * Same pooling as findFreeView, but first every strip bitmap rendered at another zoom is
     * freed. The pool then only holds strips for the current zoom, each tagged with it.
     */
    private synchronized PagePartView findPartFreeView(int width, int height, RectF b) {
        float vCenterPoint = getScrollY() + getHeight() / 2f;
        float zoom = this.zoomModel.getZoom();
        // clear all old zoom's bitmap.
        for (int i = allPartPageView.size() - 1; i >= 0; i--) {
            PagePartView p = allPartPageView.get(i);
            if (p.zoom != zoom) {
                if (p.bitmap != null && !p.bitmap.isRecycled()) {
                    p.bitmap.recycle();
                    p.bitmap = null;
                }
                allPartPageView.remove(i);
            }
        }
        if (allPartPageView.size() < pagePartViewMaxSize) {
            Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPaint(fillPaint);
            canvas.setBitmap(null);

            PagePartView pageView = new PagePartView(bitmap, b, zoom);
            allPartPageView.add(0, pageView);
            return pageView;
        } else {
            int selected = -1;
            float dist = 0;
            for (int i = allPartPageView.size() - 1; i >= 0; i--) {
                PagePartView p = allPartPageView.get(i);
                float vCenterTmp = Math.abs(p.bound.centerY() - vCenterPoint);
                if (vCenterTmp > dist && vCenterTmp > getHeight()) {
                    selected = i;
                    dist = vCenterTmp;
                }
            }
            if (selected != -1) {
                PagePartView v = allPartPageView.get(selected);

                if (v.bitmap.getWidth() == width && v.bitmap.getHeight() == height) {
                    v.bound = b;
                    allPartPageView.remove(v);
                    allPartPageView.add(0, v);
                    return v;
                } else {
                    allPartPageView.remove(v);
                    if (v.bitmap != null && !v.bitmap.isRecycled()) {
                        v.bitmap.recycle();
                        v.bitmap = null;
                    }
                    Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPaint(fillPaint);
                    canvas.setBitmap(null);

                    v = new PagePartView(bitmap, b, zoom);
                    allPartPageView.add(0, v);
                    return v;
                }
            }
            {
                Bitmap bitmap = createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPaint(fillPaint);
                canvas.setBitmap(null);

                PagePartView pageView = new PagePartView(bitmap, b, zoom);
                allPartPageView.add(0, pageView);
                return pageView;
            }
        }
    }

    /**
     * Scroll Y at which the last page's bottom meets the view's bottom, or 0 when the whole
     * document is shorter than the view. Example: last page bottom 5000 and view height 1200 give
     * 3800.
     */
    private int getBottomLimit() {
        if (pages.isEmpty())
            return 0;
        Page p = pages.get(pages.size() - 1);
        if (p == null) {
            return 0;
        }
        if (totalHeight < getHeight()) {
            return 0;
        }
        return (int) (p.getBounds().bottom - getHeight());
    }

    private int getLeftLimit() {
        return 0;
    }
    /**
     *  队列中最多保留两个，多余的从头部移除
     */
    private synchronized Page getLoadPage() {
        if (mLoadPagesBlur.size() > 0) {
            int maxNum = 2;
            while (mLoadPagesBlur.size() > maxNum) {
                Page page = mLoadPagesBlur.removeFirst();
                if (page != null) {
                    page.setLoading(false);
                }
            }
            return mLoadPagesBlur.removeFirst();
        }
        return null;
    }

    /**
     * Keeps the newest three strip requests. A dropped strip's load flag is cleared so
     * LoadPagePart can queue it again later.
     */
    private synchronized PagePartInfo getLoadPagePart() {
        if (mLoadPages.size() > 0) {
            int maxNum = 3;
            while (mLoadPages.size() > maxNum) {
                PagePartInfo page = mLoadPages.removeFirst();
                if (page != null) {
                    page.page.setPartLoadFlag(page.partIndex, false);
                }
            }
            return mLoadPages.removeFirst();
        }
        return null;
    }

    /**
     * Converts the touch point to content coordinates by adding the scroll offset and returns the
     * first page whose bounds contain it, or -1 over a gap.
     */
    int getLongPressPageIndex(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        float dx = x + getScrollX();
        float dy = y + getScrollY();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && page.getBounds().contains(dx, dy)) {
                return page.getIndex();
            }
        }
        return -1;
    }

    private synchronized Bitmap getPageBitmapByKey(long key) {
        for (PagePartView v : allPageView) {
            if (v.key == key) {
                return v.bitmap;
            }
        }
        return null;
    }

    /**
     * The area whose pages and strips may be rendered. It extends 1.5 view heights ahead when
     * scrolling down or up, and one view height on both sides when stopped. Example: scrollY 2000,
     * height 1000, Down gives 2000..4500.
     */
    private RectF getPageLoadRect() {
        if (mScrollDirection == ScrollDirection.Down) {
            return new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                    getScrollY() + getHeight() + getHeight() * 1.5f);
        } else if (mScrollDirection == ScrollDirection.Up) {
            return new RectF(getScrollX(), getScrollY() - getHeight() * 1.5f, getScrollX() + getWidth(),
                    getScrollY() + getHeight());
        } else {
            return new RectF(getScrollX(), getScrollY() - getHeight(), getScrollX() + getWidth(),
                    getScrollY() + getHeight() + getHeight());
        }
    }

    private synchronized Bitmap getPartBitmapByKey(long key) {
        for (PagePartView v : allPartPageView) {
            if (v.key == key) {
                return v.bitmap;
            }
        }
        return null;
    }

    /**
     * A key with no cached entry reports false, so LoadPagePart relies on the missing bitmap
     * rather than this flag.
     */
    private synchronized boolean getPartNeedReload(long key) {
        for (PagePartView v : allPartPageView) {
            if (v.key == key) {
                return v.reload;
            }
        }
        return false;
    }

    private synchronized PagePartView getPartPageViewByKey(long key) {
        for (PagePartView v : allPartPageView) {
            if (v.key == key) {
                return v;
            }
        }
        return null;
    }

    /**
     * Zoomed content is width × zoom wide. Example: width 1080 at zoom 2 gives a limit of 1080; at
     * zoom 1 or below the limit is 0.
     */
    private int getRightLimit() {
        return (int) Math.max(0, getWidth() * zoomModel.getZoom() - getWidth());
    }

    /**
     * The first page's top, which is 0 after layout, unless the pages are missing.
     */
    private int getTopLimit() {
        if (pages.size() == 0)
            return 0;
        Page p = pages.get(0);
        if (p == null) {
            return 0;
        }
        return (int) p.getBounds().top;
    }

    /**
     * The horizontal target is distanceX times the page width, measured from the content's left
     * edge, and the vertical target is clamped to the bottom limit. prod() then lets run() bounce
     * back if needed.
     */
    private void goToPageImpl(int pageIndex, float distanceX, float distanceY) {
        isGotoPage = true;
        Page page = pages.get(pageIndex);
        if (page == null) return;
        RectF bounds = page.getBounds();
        int bottomLimit = getBottomLimit();
        int x = (int) (distanceX * bounds.width());
        int y = (int) (bounds.top + distanceY * bounds.height());
        y = y <= bottomLimit ? y : bottomLimit;
        goToByXY(x, y);
    }

    /**
     * @return true 代表处理了超级链接
     */
    private boolean handleClickOnLink(MotionEvent e) {
        if(((PDFActivityNormal)mContext).isEditState) return false;
        int offsetX = getScrollX();
        int offsetY = getScrollY();
        float zoom = getZoom();
        float x = (offsetX + e.getX()) / zoom;
        float y = (offsetY + e.getY()) / zoom;
        Map<Integer, List<PdfDocument.Link>> pageAndLinks = getShowingPageLinks();
        for (int pageIndex : pageAndLinks.keySet()
                ) {
            List<PdfDocument.Link> links = pageAndLinks.get(pageIndex);
            for (PdfDocument.Link link : links
                    ) {
                RectF rect = link.getViewRect();
                if(rect.contains(x,y)){
                    if(link.getUri() != null){
                        ActionReporter.reportLinkClick();
                        String packageName = ((Activity)getContext()).getPackageName();
                        try{
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link.getUri()));
                            intent.setPackage("com.vivo.browser");
                            intent.putExtra("com.android.browser.application_id", packageName);
                            ((Activity)getContext()).startActivity(intent);
                        }catch (Exception e1){
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link.getUri()));
                            intent.putExtra("com.android.browser.application_id", packageName);
                            try {
                                ((Activity)getContext()).startActivity(intent);
                            } catch (ActivityNotFoundException e2) {
                                e2.printStackTrace();
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs once, deferred by showDocument, and does nothing after dispose. isRegularPage is
     * cleared as soon as one page height differs from the first page's. It needs a measured view
     * width, since setPartCount and the layout scale by getWidth. It then applies any jump stored
     * by goToPage and reports the last page index to the listener.
     */
    private void init() {
        if (isInitialized || isDisposed)
            return;
        SizeF s = core.getPagePointSize(document, 0);
        pdfPageWidth = s.getWidth();
        pdfPageHeight = s.getHeight();
        int pageCount = core.getPageCount(document);
        for (int i = 0; i < pageCount; i++) {
            s = core.getPagePointSize(document, i);
            if (isRegularPage && !Utils.floatEquals(s.getHeight(), pdfPageHeight)) {
                isRegularPage = false;
            }
            pdfPageWidth = Math.max(pdfPageWidth, s.getWidth());
            pdfPageHeight = Math.max(pdfPageHeight, s.getHeight());
            Page page = new Page(this, i);
            // Aspect ratio takes integer-truncated point sizes, while the real size keeps the
            // fractional values used for layout.
            page.setAspectRatio((int) s.getWidth(), (int) s.getHeight());
            page.setRealSize(new PointF(s.getWidth(), s.getHeight()));
            pages.put(i, page);
        }
        setPartCount();
        isInitialized = true;
        invalidatePageSizesNoZoom();
        goToPageImpl(pageToGoTo, distanceX, distanceY);
        mEventListener.onDocumentViewPageLayout(pageCount - 1);
    }

    private void initMultiTouchZoomIfAvailable(ZoomModel zoomModel) {
        try {
            multiTouchZoom = new MultiTouchZoom(zoomModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search boxes are in page points. They are scaled by view width over page width (or by the
     * centred page bounds for narrower pages), placed at the page's unzoomed left and top, and
     * drawn under a canvas scaled by the zoom. The hit that contains the current result rect on
     * the current result page gets a taller blue background with the yellow fill on top; other
     * hits get only yellow.
     */
    private void paintSearch(Page page, float zoom, Canvas targetCanvas) {
        if (!paintSearchState) {
            return;
        }
        int pageIndex = page.getIndex();
        // 添加缩放因素
        SearchTaskResult currentSearchResult = SearchTaskResult.get(pageIndex);
        if (currentSearchResult != null && currentSearchResult.pageNumber == pageIndex) {
            float pageWidth = core.getPageWidthPoint(document, pageIndex);
            float pageHeight = core.getPageHeightPoint(document, pageIndex);
            float widthRatio = getWidth() / pageWidth;
            float heightRatio = widthRatio;
            float pageLeft = 0;
            if (page.getPageBoundsNoZoom() != null && !page.getPageBoundsNoZoom().isEmpty()) {
                pageLeft = page.getPageBoundsNoZoom().left;
                if (page.isScalePage()) {
                    widthRatio = page.getPageBoundsNoZoom().width() / pageWidth;
                    heightRatio = page.getPageBoundsNoZoom().height() / pageHeight;
                }
            }

            List<List<RectF>> searchBoxesList = currentSearchResult.searchBoxesList;
            List<List<RectF>> currentSearchBoxes = SearchTaskResult.getCurrent();
            // Unzoomed top of the page, which stays valid at any zoom because the canvas scale is
            // applied separately.
            float yTop = page.topNoZoom;
            if (currentSearchBoxes == null) {
                return;
            }
            for (List<RectF> searchBoxes : searchBoxesList) {
                for (RectF searchRectF : searchBoxes) {
                    // 不能破坏原始rectF的数据
                    RectF rectF = new RectF();
                    rectF.set(searchRectF);
                    targetCanvas.save();
                    targetCanvas.scale(zoom, zoom);
                    Paint tempPaint = null;
                    boolean isCenter = false;
                    // The current result's rect list, checked against every box so only the box
                    // containing it is marked as the current hit.
                    List<RectF> currentPageSearchResult = currentSearchBoxes.get(SearchTaskResult.currentResultIndex);
                    for (RectF currentRectF : currentPageSearchResult) {
                        if (currentRectF != null
                                && rectF.contains(currentRectF)
                                && SearchTaskResult.currentResultPageIndex.get(SearchTaskResult.currentResultIndex) == page.getIndex()) {
                            isCenter = true;
                            break;
                        }
                    }
                    if (isCenter) {
                        tempPaint = highlightPaint;
                    } else {
                        tempPaint = defaultPaint;
                    }
                    targetCanvas.translate(pageLeft, yTop);

                    RectF rf = new RectF(rectF.left * widthRatio, rectF.top * heightRatio, rectF.right * widthRatio, rectF.bottom * heightRatio);

                    // 扩大边距
                    rf.left -= 2;
                    rf.top -= 2;
                    rf.right += 2;
                    rf.bottom += 4;
                    if (isCenter){
                        //画一个矩形
                        RectF rectFBg = new RectF(rf);
                        rectFBg.top -= 6;
                        rectFBg.bottom += 6;
                        targetCanvas.drawRect(rectFBg, tempPaint);
                    }else{
                        targetCanvas.drawRect(rf, tempPaint);
                    }
                    if(isCenter)
                        targetCanvas.drawRect(rf, defaultPaint);
                    targetCanvas.restore();
                }
            }
        }
    }


    /**
     * Bar length is the visible fraction of the content applied to the view length, at least 20
     * px. Example: height 1000 over total 5000 gives 200.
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

    private void setLastPosition(MotionEvent event) {
        mLastX = event.getRawX();
        mLastY = event.getRawY();
    }

    /**
     * rz is the height in pixels of a page with the document's largest width-to-height proportions
     * at the current zoom. Regular pages no taller than 70% of the view use one strip, with caches
     * sized to the pages that fit plus four. Taller pages are cut into strips about half a view
     * high. Example: rz 3056 with view height 2000 gives (int)(3.06 + 0.5) = 3 strips.
     */
    void setPartCount() {
        float rz = getWidth() / (pdfPageWidth / pdfPageHeight) * zoomModel.getZoom();
        if (this.isRegularPage) {
            if (rz <= getHeight() * 0.7f) {
                partCount = 1;
                pagePartViewMaxSize = 4 + (int) (getHeight() / rz + 0.5f);
                pageViewMaxSize = 4 + (int) (getHeight() / rz + 0.5f);
            } else {
                partCount = (int) (rz / (getHeight() / 2) + 0.5f);
                pagePartViewMaxSize = 6;
                pageViewMaxSize = 4;
            }
        } else {
            // For documents with mixed page heights the strip count is left as it was, and only
            // the pool sizes change.
            pagePartViewMaxSize = 4 + (int) (getHeight() / 300 + 0.5f);
            pageViewMaxSize = 3 + (int) (getHeight() / rz + 0.5f);
        }
    }

    /**
     * Absolute Y change of the last scroll step. Above 100 strips are skipped in favour of the
     * whole-page layer. run and rapidScrollBy reset it to 0.
     */
    private int speedY = 0;
    /**
     * These flags limit top-reached and bottom-reached events to one every two seconds each.
     */
    private boolean allowPostBottomMessage = true;
    private boolean allowPostTopMessage = true;

    /**
     * When set by scrollToSearch, the next onScrollChanged updates only the base class, so
     * listeners get no scroll event for that jump.
     */
    private boolean appointedScroll = false;
    /**
     * Shown only after any fling has stopped and only when something is selected. Code 109
     * replaces the selection type when the first selected area is already highlighted.
     */
    private void showSelectedDialog(float x, float y, boolean showRightMenu) {
        if (mScroller.isFinished()) {
            int type = pdfSelectionHelper.getType();
            List<SelectedArea> selectedAreaList = pdfSelectionHelper.getSelectionAreas();
            if (selectedAreaList.size() > 0) {
                if (selectedAreaList.get(0).isHighlight()) {    // isHighlight 用于判断当前已选中内容是否已有高亮标记
                    int highlight = 109;
                    mEventListener.showPdfSelectedDialog(new PdfSelectedInfo(highlight, pdfSelectionHelper.getSelectionAreas(), getScrollX(), getScrollY()), x, y, showRightMenu);
                } else {
                    mEventListener.showPdfSelectedDialog(new PdfSelectedInfo(type, pdfSelectionHelper.getSelectionAreas(), getScrollX(), getScrollY()), x, y, showRightMenu);
                }
            }
        }
    }

    public static Paint strokePaint() {
        Paint simple = new Paint();
        simple.setColor(Color.LTGRAY);
        simple.setStyle(Paint.Style.STROKE);
        simple.setStrokeWidth(2f);
        return simple;
    }

    /**
     * Lets the selection helper know how far the view may still scroll in each direction, and lets
     * it scroll the view while a handle is dragged to an edge.
     */
    PdfSelectionHelper.Callback selectionCallback = new PdfSelectionHelper.Callback() {
        @Override
        public void getScrollLimit(Rect outScrollLimit) {
            if (outScrollLimit != null) {
                Rect viewRect = new Rect();
                getViewRect().roundOut(viewRect);
                // Left and top reduce to the current scroll offset past each limit, and right to
                // rightLimit − scrollX. Example: scrollX 300 with a right limit of 1080 gives 300
                // left and 780 right.
                outScrollLimit.left = viewRect.left - getLeftLimit();
                outScrollLimit.top = viewRect.top - getTopLimit();
                outScrollLimit.right = getRightLimit()
                        + viewRect.width() - viewRect.right;
                // Equals bottomLimit − scrollY, the distance still left to scroll down.
                outScrollLimit.bottom = getBottomLimit() + viewRect.height() - viewRect.bottom;
            }
        }

        @Override
        public void autoScroll(int dx, int dy) {
            scrollBy(dx, dy);
        }

        @Override
        public void getViewBounds(RectF outBounds) {
            if (outBounds != null) {
                outBounds.left = getLeft();
                outBounds.top = getTop();
                outBounds.right = getRight();
                outBounds.bottom = getBottom();
            }
        }
    };
    private final LinkedList<PageData> reusedPageData = new LinkedList<>();

    /**
     * Pairs a page index with a bitmap key.
     */
    private class PageData {
        private int pageIndex;
        private long pageKey;

        public PageData(int pageIndex, long pageKey) {
            this.pageIndex = pageIndex;
            this.pageKey = pageKey;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public long getPageKey() {
            return pageKey;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setPageKey(long pageKey) {
            this.pageKey = pageKey;
        }
    }

    public void addHighlight(PdfSelectedInfo pdfSelectedInfo) {
        // The default colour is half-transparent yellow, written as a highlight annotation.
        addHighlight(pdfSelectedInfo, 0x7FFFDC00, PdfContants.ANNOT_HIGHLIGHT);
    }

    /**
     * Writes the selection as a text markup annotation of the given colour and type
     * (PdfContants.ANNOT_HIGHLIGHT, ANNOT_UNDERLINE or ANNOT_STRIKEOUT).
     */
    public void addHighlight(PdfSelectedInfo pdfSelectedInfo, int color, int annotType) {
        if(pdfSelectionHelper != null){
            List<SelectedArea> areaList = pdfSelectedInfo.getSelectedAreaList();
            ArrayList<HighlightArea> areas = new ArrayList<>();
            // A null area list adds nothing and skips the refresh.
            if (areaList != null) {
                for (SelectedArea area : areaList) {
                    HighlightArea highlightArea;
                    // Every new area gets the same colour and type and is marked as not coming
                    // from the file. refreshViewRect then forces every cached bitmap to be
                    // rendered again so the mark shows.
                    highlightArea = new HighlightArea(area.getRectF(), pages.get(area.getPageIndex()), color, annotType);
                    highlightArea.setFromFile(false);
                    areas.add(highlightArea);
                }
                pdfSelectionHelper.addHasAttachPointsAnnots(areas);
                refreshViewRect();
            }
        }

    }

    /**
     * 根据pageindex和rectF，返回将元素垂直放在当前页中心点的偏移量
     */
    public float caculateOffsetToTargetPageCenter(int pageIndex, RectF rectF) {
        // Positive when the rect sits above the page centre. Example: page centre 1500 and rect
        // centre 1200 give +300. Narrower centred pages use their centred bounds. An index outside
        // 0..count-1 throws.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            throw new IllegalArgumentException(String.format("pageIndex %d is not right", pageIndex));
        }
        Page page = pages.get(pageIndex);
        RectF clientRectF = page.isScalePage() ? page.getPageBounds() : page.getBounds();
        return clientRectF.centerY() - rectF.centerY();
    }

    //返回元素top bottom到页面上下的偏移量
    public float[] caculateOffsetToTargetPageTopBottom(int pageIndex, RectF rectF) {
        // Returns page top minus rect top and page bottom minus rect bottom, both in the same
        // coordinates as the page bounds.
        if (!pages.containsKey(pageIndex)) {
            throw new IllegalArgumentException(String.format("pageIndex %d is not right", pageIndex));
        }
        Page page = pages.get(pageIndex);
        RectF clientRectF = page.isScalePage() ? page.getPageBounds() : page.getBounds();
        float topOffset = clientRectF.top - rectF.top;
        float bottomOffset = clientRectF.bottom - rectF.bottom;
        return new float[]{topOffset, bottomOffset};
    }

    //返回元素top bottom到视图矩形上下的偏移量
    public float[] caculateOffsetToViewRectTopBottom(RectF rectF) {
        // The visible rect is shifted by the hosting layout's own vertical scroll, so rects in
        // that layout's coordinates can be compared directly. mContext must be that activity.
        PDFActivityNormal activity = (PDFActivityNormal) mContext;
        RectF clientRectF = new RectF(getScrollX(), getScrollY() + activity.getDocumentLayoutScrollY(), getScrollX() + getWidth(), getScrollY() + activity.getDocumentLayoutScrollY() + getHeight());
        float topOffset = clientRectF.top - rectF.top;
        float bottomOffset = clientRectF.bottom - rectF.bottom;
        return new float[]{topOffset, bottomOffset};
    }

    /**
     * 判定当前的选择元素观察是不是在当前页，如果不在，向上为负数，向下为正数
     */
    public float caculateVerticalOffsetToBeContainedByTargetPage(int pageIndex, RectF targetRectF) {
        // For the current page, a rect hanging past the bottom returns a negative shift and one
        // hanging past the top a positive one. For a later page it returns how far the rect
        // crosses below the current page's bottom plus spacing, and for an earlier page the
        // negative of how far it crosses above the top. A rect that crosses no boundary gets 0.
        Page currentPage = pages.get(currentPageIndex);
        RectF currentRectF = new RectF(currentPage.isScalePage() ? currentPage.getPageBounds() : currentPage.getBounds());
        if (pageIndex == currentPageIndex) {
            if (targetRectF.top > currentRectF.top &&
                    targetRectF.bottom > currentRectF.bottom) {
                return -(targetRectF.bottom - currentRectF.bottom);
            } else if (targetRectF.top < currentRectF.top &&
                    targetRectF.bottom > currentRectF.top) {
                return currentRectF.top - targetRectF.top;
            }
        } else if (pageIndex > currentPageIndex) {
            if (targetRectF.top < currentRectF.bottom + pageSpacing &&
                    targetRectF.bottom > currentRectF.bottom + pageSpacing) {
                return currentRectF.bottom - targetRectF.top + pageSpacing;
            }
        } else {
            if (targetRectF.top < currentRectF.top - pageSpacing &&
                    targetRectF.bottom > currentRectF.top - pageSpacing) {
                return -(targetRectF.bottom - currentRectF.top) - pageSpacing;
            }
        }
        return 0;
    }

    /**
     * 根据索引拿到当前页到第一页的位移偏移量（已缩放）
     */
    public float caculatetotalHeightOfPreviousPage(int index) {
        // Sums page heights plus zoomed spacing for all pages before index. Example: three pages
        // of 2000 px at zoom 2 with 30 px spacing give 3 × (2000 + 60) = 6180 for index 3.
        float totalHeight = 0;
        if (pages != null) {
            for (int i = 0; i < index; i++) {
                if (pages.containsKey(i)) {
                    Page page = pages.get(i);
                    RectF clientRectF = page.isScalePage() ? page.getPageBounds() : page.getBounds();
                    totalHeight += (clientRectF.height() + pageSpacing * getZoom());
                }
            }
        }
        return totalHeight;
    }

    public boolean canShowScrollBar() {
        return this.showScrollBar;
    }

    public void clearSelection() {
        if (pdfSelectionHelper != null) {
            pdfSelectionHelper.clearSelection();
            postInvalidate();
        }
    }

    @Override
    public void commitZoom() {
        postInvalidate();
    }

    /**
     * Applies each OverScroller step during a fling or bounce and asks for another frame until the
     * animation ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    // 以最后一段空的普通内容为界：其后还有非空普通内容时才认为有注释，否则返回null
    public TextAnnotBean decodeAnnotApStream(int annotIndex, int pageIndex) {
        PdfiumTextAnnotHelper pdfiumTextAnnotHelper = new PdfiumTextAnnotHelper(core, document);
        String apStream = core.getFreeTextAnnotApstream(document, annotIndex, pdfiumTextAnnotHelper.createBlankTextAnnotParam(pageIndex));
        String contentInfo = core.getFreeTextAnnotContent(document, annotIndex, pdfiumTextAnnotHelper.createBlankTextAnnotParam(pageIndex));
        AppearanceStreamDecoder appearanceStreamDecoder = new AppearanceStreamDecoder();
        List<TextAnnotBean.SameStyleContentInAppearanceBean> beans = appearanceStreamDecoder.decode(apStream, contentInfo);
        boolean allisEmpty = true;
        // The loop leaves allisEmpty at the state of the last NORMAL bean. Example: NORMAL "abc"
        // then NORMAL "  " ends true and returns null; beans with no NORMAL entry also return
        // null.
        for (TextAnnotBean.SameStyleContentInAppearanceBean bean : beans) {
            if (bean.getTextAnnotContentType() == TextAnnotContentType.NORMAL) {
                String apContent = bean.getApContent();
                if (apContent != null) apContent = apContent.trim();
                if (TextUtils.isEmpty(apContent)) {
                    allisEmpty = true;
                    continue;
                }
                allisEmpty = false;
            }
        }
        if (allisEmpty) {
            return null;
        }
        TextAnnotBean textAnnotBean = new TextAnnotBean();
        textAnnotBean.setApContents(beans);
        return textAnnotBean;
    }

    /**
     * isGotoPage is set by jumps and cleared by the next onScrollChanged. cancelLongPress blocks a
     * long press after a touch cancel. isLongPressed keeps onTouchEvent from reopening the
     * selection dialog on the matching finger up.
     */
    private boolean isGotoPage = false;
    boolean cancelLongPress = false;
    boolean isLongPressed = false;
    boolean isSearchState = false;
    private boolean isFlingState = false;
    public boolean isRegularPage = true;
    /**
     * Content size with pages laid out at zoom 1, computed by invalidatePageSizesNoZoom. The
     * zoomed totals are these times the current zoom.
     */
    float totalHeightNoZoom = 0;
    float totalWidthNoZoom = 0;
    float totalHeight = 0;
    float totalWidth = 0;
    boolean isDisposed = false;
    /**
     * The strip and whole-page bitmap pools. They are synchronized lists and are also guarded by
     * this view's monitor when pooled entries are replaced.
     */
    private List<PagePartView> allPartPageView = Collections.synchronizedList(new ArrayList<PagePartView>());
    private List<PagePartView> allPageView = Collections.synchronizedList(new ArrayList<PagePartView>());
    private boolean paintSearchState = false;

    /**
     * Draws the visible pages under a clip to the view rect, tracks which page is current, queues
     * missing bitmaps, draws the overlays and the scrollbars, and finally draws child views on
     * top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isDisposed)
            return;

        int currentIndex = currentPageIndex;
        float currentZoom = getZoom();
        RectF bounds = getViewRect();
        canvas.save();
        canvas.clipRect(bounds);
        boolean bitmapReady = clearBitmapReady();
        int seachRange = 10; //从当前页往前10页开始查找可见页
        boolean contain = false;
        // Scanning starts ten pages back and stops at the first missing page or the first page
        // more than 300 px below the view.
        for (int i = Math.max(0, currentPageIndex - seachRange); i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p != null && p.isVisible(bounds)) {
                RectF pageBound = p.getBounds();
                int pageSpace = pageSpacing * 2;
                if (mScrollDirection == ScrollDirection.Up
                        || mScrollDirection == ScrollDirection.Stop) {
                    // Near the top, page 0 counts as current once its top is within two page
                    // spacings of the view top, even if the view centre lies on a later page; the
                    // last page is treated the same way at the bottom.
                    if (p.getIndex() == 0 && pageBound.top >= bounds.top - pageSpace) {
                        currentIndex = p.getIndex();
                        contain = true;
                    }
                }
                if (mScrollDirection == ScrollDirection.Down
                        || mScrollDirection == ScrollDirection.Stop) {
                    if (p.getIndex() == pages.size() - 1 && pageBound.bottom <= bounds.bottom + pageSpace) {
                        currentIndex = p.getIndex();
                        contain = true;
                    }
                }
                // Once an edge page has been chosen, contain stays true for the rest of the loop
                // and the view-centre rule is skipped.
                if (!contain) {
                    if (pageBound.contains(bounds.centerX(), bounds.centerY())) {
                        currentIndex = p.getIndex();
                    }
                }
                Bitmap bitmap = getPageBitmapByKey(p.getKey());

                if (bitmap != null) {
                    if (!bitmapReady) {
                        mMatrix.reset();
                        // The bitmap is half the unzoomed page size, so it is stretched uniformly
                        // to the zoomed bounds. Example: a 1080 px wide page at zoom 2 is drawn at
                        // 2160 / 540 = 4×.
                        float scaleX = pageBound.width() / bitmap.getWidth();
                        float scaleY = pageBound.height() / bitmap.getHeight();
                        mMatrix.setScale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY));
                        mMatrix.postTranslate(pageBound.left, pageBound.top);
                        canvas.drawBitmap(bitmap, mMatrix, null);
                        if (!inZoom) {
                            if (mDragging || drawPageNumber) {
                                drawPageNumber(canvas, pageBound, p.getIndex());
                            }
                            if (p.getIndex() == focusPageIndex) {
                                drawPageFocusBounds(canvas, pageBound);
                            }
                        }

                    }
                } else {
                    // Without a bitmap the page is painted white, so the background shows only
                    // between pages, and the page is queued for rendering.
                    if (!bitmapReady) {
                        canvas.drawRect(pageBound, fillPaint);
                    }
                    LoadPageContent(p);
                }
                // Only the page adjacent in the scroll direction is preloaded, and only if it lies
                // within the extended load rect.
                if (mScrollDirection == ScrollDirection.Down) {
                    Page n = pages.get(p.getIndex() + 1);
                    if (p.getIndex() < pages.size() - 1) {
                        if (n != null && n.isVisible(getPageLoadRect())) {
                            LoadPageContent(n);
                        }
                    }
                } else if (mScrollDirection == ScrollDirection.Up) {
                    Page n = pages.get(p.getIndex() - 1);
                    if (p.getIndex() >= 1) {
                        if (n != null && n.isVisible(getPageLoadRect())) {
                            LoadPageContent(n);
                        }
                    }
                } else {
                    //首次打开文档
                    Page n = pages.get(1);
                    if (p.getIndex() == 0 && (pages.size() > 1)) {
                        if (n != null) {
                            LoadPageContent(n);
                        }
                    }
                }

                // The same condition as clearBitmapReady's user action: sharp strips are drawn
                // only when not zooming and the last step moved 100 px or less, or the move was
                // made by code.
                boolean flag = !inZoom && (smartAction || speedY <= 100);
                if (flag) {
                    canvas.save();
                    canvas.clipRect(p.getBounds());
                    int partCount = p.getPartCount();
                    for (int j = 0; j < partCount; j++) {
                        if (p.isPartVisible(bounds, j)) {
                            long partKey = p.getPartKey(currentZoom, j);
                            Bitmap partBitmap = getPartBitmapByKey(partKey);
                            if (partBitmap != null) {
                                // While still moving, an existing strip is not drawn unless every
                                // visible strip is ready, so a mix of sharp and blurry strips does
                                // not show.
                                if (bitmapReady || speedY == 0) {
                                    canvas.drawBitmap(partBitmap, null, p.getPartBounds(j),null);
                                    if (!inZoom && j == partCount -1 && (mDragging || drawPageNumber)) {
                                        drawPageNumber(canvas, pageBound, p.getIndex());
                                    }
                                    // A strip marked for reload stays on screen with its old
                                    // content until the new render replaces it.
                                    if (getPartNeedReload(partKey)) {
                                        LoadPagePart(p, j, currentZoom);
                                    }
                                }
                            } else {
                                LoadPagePart(p, j, currentZoom);
                            }
                            // The next strip in the scroll direction is queued ahead of time,
                            // crossing into the neighbouring page at the first or last strip.
                            if (mScrollDirection == ScrollDirection.Down) {
                                if (j == p.getPartCount() - 1){
                                    if (p.getIndex() < pages.size() - 1) {
                                        LoadPagePart(pages.get(p.getIndex() + 1), 0, currentZoom);
                                    }
                                } else {
                                    LoadPagePart(p, j + 1, currentZoom);
                                }
                            } else if (mScrollDirection == ScrollDirection.Up) {
                                if (j == 0){
                                    if (p.getIndex() >= 1) {
                                        Page temp = pages.get(p.getIndex() - 1);
                                        if (temp != null)
                                            LoadPagePart(temp, temp.getPartCount() - 1, currentZoom);
                                    }
                                } else {
                                    LoadPagePart(p, j -1, currentZoom);
                                }
                            }
                        }
                    }
                    // 直接绘制聚焦边框
                    if (!inZoom) {
                        if (p.getIndex() == focusPageIndex) {
                            drawPageFocusBounds(canvas, pageBound);
                        }
                    }
                    canvas.restore();
                    paintSearch(p, currentZoom, canvas);
                }
                if (pdfSelectionHelper != null) {
                    pdfSelectionHelper.paintSelection(canvas, p);
                }
                drawFormField(p, canvas);
            } else if (p == null || p.getBounds().top > bounds.bottom + 300) {
                break;
            }
        }

        // The listener is told only when the current page actually changes.
        if (currentPageIndex != currentIndex) {
            currentPageIndex = currentIndex;
            if (mEventListener != null) {
                mEventListener.onCurrentPageIndex(currentPageIndex);
            }
        }
        // The bar's top is placed at scrollY plus view height times the scrolled fraction.
        // Example: scrollY 2000, height 1000, total 5000 gives 2400 in content coordinates. Past
        // either end the bar is pinned to that edge and shortened, never below 5 px.
        if (inZoom || showScrollBar || !drawScrollBar || mVScrollBarLength <= 0) {
            // skip draw it if vertical scrollBar not request or in zoom.
        } else {
            float mScrollWidth = Utils.dip2px(getContext(), 3);//滚动条的宽度
            float mScrollEdgeDis = Utils.dip2px(getContext(), 2);
            int scrollLimit = getTopLimit();
            int scrollDistance = getScrollY() - scrollLimit;
            float scrollTop = getScrollY() + getHeight() * ((float) scrollDistance / totalHeight);
            float scrollLength = mVScrollBarLength;
            if (scrollTop + mVScrollBarLength > scrollLimit + totalHeight) {
                float over = (scrollDistance + getHeight() - totalHeight);
                float minOver = Math.min(over, (SCROLL_OUT_MAX - 1));
                scrollLength = Math.max((SCROLL_OUT_MAX - minOver) / SCROLL_OUT_MAX * mVScrollBarLength, 5);
                scrollTop = getScrollY() + getHeight() - scrollLength;
            } else if (scrollTop < scrollLimit) {
                float over = Math.abs(scrollDistance);
                float minOver = Math.min(over, (SCROLL_OUT_MAX - 1));
                scrollLength = Math.max((SCROLL_OUT_MAX - minOver) / SCROLL_OUT_MAX * mVScrollBarLength, 5);
                scrollTop = scrollDistance;
            }
            RectF scrollRect = new RectF(bounds.right - mScrollWidth - mScrollEdgeDis, scrollTop, bounds.right - mScrollEdgeDis, scrollTop + scrollLength);
            canvas.drawRoundRect(scrollRect, 2, 2, scrollPaint);
        }
        if (inZoom || showScrollBar || !drawScrollBar || mVScrollBarLength <= 0) {
            // the horizontal scrollBar is drawn together with the vertical one.
        } else {
            float mScrollWidth = Utils.dip2px(getContext(), 3);//滚动条的宽度
            float mScrollEdgeDis = Utils.dip2px(getContext(), 2);
            int scrollLimit = getLeftLimit();
            int scrollDistance = getScrollX() - scrollLimit;
            float scrollLeft = getScrollX() + getWidth() * ((float) scrollDistance / totalWidth);
            float scrollLength = mHScrollBarLength;
            if (scrollLeft + mHScrollBarLength > scrollLimit + totalWidth) {
                float over = (scrollDistance + getWidth() - totalWidth);
                float minOver = Math.min(over, (SCROLL_OUT_MAX - 1));
                scrollLength = Math.max((SCROLL_OUT_MAX - minOver) / SCROLL_OUT_MAX * mHScrollBarLength, 5);
                scrollLeft = getScrollX() + getWidth() - scrollLength;
            } else if (scrollLeft < scrollLimit) {
                float over = Math.abs(scrollDistance);
                float minOver = Math.min(over, (SCROLL_OUT_MAX - 1));
                scrollLength = Math.max((SCROLL_OUT_MAX - minOver) / SCROLL_OUT_MAX * mHScrollBarLength, 5);
                scrollLeft = scrollDistance;
            }
            RectF scrollRect = new RectF(scrollLeft, bounds.bottom - mScrollWidth - mScrollEdgeDis, scrollLeft + scrollLength, bounds.bottom - mScrollEdgeDis);
            canvas.drawRoundRect(scrollRect, 2, 2, scrollPaint);
        }
        canvas.restore();
        // Child views such as the form editing widget are drawn after the pages, so they appear
        // above them.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * isDisposed is set first so drawing and touch stop at once. Pending requests are dropped,
     * then the caller waits up to 25 × 100 ms for a running render to finish before recycling
     * bitmaps it might still be writing; an interrupt ends the wait early.
     */
    public void dispose() {
        isDisposed = true;
        stopScroller();
        if (mLoadPages.size() > 0) {
            mLoadPages.clear();
        }
        if (mLoadPagesBlur.size() > 0) {
            mLoadPagesBlur.clear();
        }
        // 最多等待加载线程结束2.5秒
        int waitCount = 0;
        while (renderRunning && waitCount < 25) {
            waitCount++;
            try {
                Thread.sleep(100);
                continue;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            break;
        }
        clearBitmapCache();
    }

    /**
     * Renders the next queued page on an AsyncTask worker at half its unzoomed size, skipping
     * pages that have left the load rect. onPostExecute runs on the UI thread: it clears the
     * loading flag, redraws if the page is visible and no fling is running, and continues with
     * whatever is still queued.
     */
    public void doLoadPage() {
        final Page page = getLoadPage();
        if (page == null)
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!page.isVisible(getPageLoadRect()))
                        return null;
                    loadThreadRunning = true;
                    renderRunning = true;
                    int width = (int) (page.getWidthNoZoom() * 0.5f);
                    int height = (int) (page.getHeightNoZoom() * 0.5f);
                    PagePartView view = findFreeView(width, height, page.getBounds());
                    if (view.bitmap != null && !view.bitmap.isRecycled()) {
                        int i = page.getIndex();
                        // Pages are opened lazily in the core the first time they are rendered.
                        if (!document.hasPage(i)) {
                            core.openPage(document, i);
                        }
                        if(page.isScalePage()){
                            RectF pageBounds = page.getPageBoundsNoZoom();
                            Rect rect = new Rect(0,0,(int) (pageBounds.width() * 0.5f), (int) (pageBounds.height() * 0.5f));
                            // For pages narrower than the widest page, the smaller page image is
                            // positioned inside the full-size pooled bitmap using these
                            // half-difference offsets.
                            int offsetX = (view.bitmap.getWidth() - rect.width()) / 2;
                            int offsetY = (view.bitmap.getHeight() - rect.height()) / 2;
                            core.renderPageBitmap(document, view.bitmap, page.getIndex(), offsetX, -offsetY, rect.width(), rect.height());
                            // The key is stored only after rendering, so dispatchDraw never
                            // matches a half-rendered bitmap.
                            view.key = page.getKey();
                        } else {
                            core.renderPageBitmap(document, view.bitmap, page.getIndex(), 0, 0, view.bitmap.getWidth(), view.bitmap.getHeight());
                            view.key = page.getKey();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderRunning = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                page.setLoading(false);
                if (mScroller.isFinished() && page.isVisible(getViewRect())) {
                    mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                }
                loadThreadRunning = false;
                if (mLoadPagesBlur.size() > 0 || mLoadPages.size() > 0) {
                    doLoad();
                }
            }

            @Override
            protected void onPreExecute() {
            }
        }.execute();
    }

    /**
     * Renders one strip of a page at the zoom it was requested for. Requests from an older zoom
     * are dropped and the chain moves on. The whole zoomed page is drawn shifted up by the strip's
     * offset, so only that strip lands in the strip-sized bitmap. Example: strip height 1000 at
     * index 2 is rendered with the page at (0, −2000).
     */
    public void doLoadPagePart() {
        final PagePartInfo pagePartInfo = getLoadPagePart();
        if (pagePartInfo == null)
            return;
        final Page page = pagePartInfo.page;
        final int partIndex = pagePartInfo.partIndex;
        final float zoom = pagePartInfo.zoom;
        if (zoom != zoomModel.getZoom()) {// 缩放比例发生变化,丢弃该次加载.
            loadThreadRunning = false;
            if (mLoadPages.size() > 0) {
                doLoad();
            }
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!page.isPartVisible(getPageLoadRect(), partIndex))
                        return null;
                    loadThreadRunning = true;
                    renderRunning = true;
                    long partKey = page.getPartKey(zoom, partIndex);
                    PagePartView view = findPartFreeView(pagePartInfo.width, pagePartInfo.height, pagePartInfo.page.getPartBounds(partIndex));
                    if (view.bitmap != null && !view.bitmap.isRecycled()) {
                        int i = page.getIndex();
                        if (!document.hasPage(i)) {
                            core.openPage(document, i);
                        }
                        if (page.isScalePage()) {
                            RectF partRectF = page.getPagePartBounds(partIndex);
                            if (partRectF != null && !partRectF.isEmpty()) {
                                RectF pageBound = page.getBounds();
                                // For narrower, centred pages the offsets come from the strip
                                // rect: left from its left edge, and top relative to strip 0's
                                // top.
                                core.renderPageBitmap(document, view.bitmap, i, (int) partRectF.left, -(int) (partRectF.top - page.getPartBounds(0).top), (int) partRectF.width(), (int) pageBound.height());
                                view.key = partKey;
                            } else {
                                return null;
                            }
                        } else {
                            RectF pageBound = page.getBounds();
                            core.renderPageBitmap(document, view.bitmap, i, -pagePartInfo.x, -pagePartInfo.y,
                                    (int) pageBound.width(), (int) pageBound.height());
                            view.key = partKey;
                        }
                        // Clearing reload after a successful render stops LoadPagePart from
                        // queuing this strip again.
                        view.reload = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderRunning = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                page.setPartLoadFlag(partIndex, false);// 加载结束，恢复状态
                // A redraw is requested only if the zoom is unchanged, no fling is running and the
                // strip is on screen; otherwise the next scroll or zoom frame will draw it.
                if (zoom == zoomModel.getZoom() && mScroller.isFinished()
                        && page.isPartVisible(getViewRect(), partIndex)) {
                    mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                }
                loadThreadRunning = false;
                if (mLoadPagesBlur.size() > 0 || mLoadPages.size() > 0) {
                    doLoad();
                }
            }

            @Override
            protected void onPreExecute() {
            }
        }.execute();
    }

    /**
     * Set by double-tap zoom so that reaching a zoom limit that way does not vibrate.
     */
    private boolean isDoubleClickZoom = false;
    /**
     * Ignored until the visible strips are sharp at the current zoom. It toggles between 1.0 and a
     * maximum of 1.75 in landscape or 2.125 in portrait. Example: from 1.3 it goes to 1.0, from
     * 1.0 to 2.125.
     */
    public void doubleClick2Zoom() {
        if (!clearBitmapReady()) {
            return;
        }
        this.isDoubleClickZoom = true;
        float zoom = this.zoomModel.getZoom();
        float max_zoom = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? 1.75f : 2.125f;
        float min_zoom = 1.0f;
        float dstZoom = (zoom<=1) ? max_zoom : min_zoom;
        zoomStart();
        zoomModel.setZoom(dstZoom);
        zoomModel.commit();
    }

    /**
     * Scrolls straight to the given offsets. smartAction is set so strips are drawn although the
     * jump makes speedY large.
     */
    public void fastScrollTo(int scrollX, int scrollY, int pageIndex) {
        if (pageIndex >= 0 && pageIndex < core.getPageCount(document)) {
            currentPageIndex = pageIndex;
            mEventListener.onCurrentPageIndex(pageIndex);
            if (isInitialized) {
                stopScroller();
                isGotoPage = true;
            } else {
                pageToGoTo = pageIndex;
            }
            smartAction = true;
            scrollTo(scrollX, scrollY);
        }
    }

    protected int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public float getCurrentPageRealZoom(){
        return getPageRealZoom(getCurrentPage());
    }

    /**
     * The inverse of goToPageImpl: it expresses the view's top-left as fractions of a page's width
     * and height. In search state it uses the first visible page at most five pages back;
     * otherwise it uses the current page, and distanceY stays 0 unless the view top is below the
     * page top.
     */
    public PointF getDistanceXY(boolean searchState) {
        float distanceX = 0;
        float distanceY = 0;
        if (searchState) {
            RectF viewRect = getViewRect();
            int begin = currentPageIndex - 5;
            begin = begin < 0 ? 0 : begin;
            for (int i = begin; i < pages.size(); i++) {
                Page page = pages.get(i);
                if (page != null) {
                    if (page.isVisible(viewRect)) {
                        RectF bounds = page.getBounds();
                        distanceX = (viewRect.left - bounds.left) / bounds.width();
                        distanceY = (viewRect.top - bounds.top) / bounds.height();
                        break;
                    }
                }
            }
        } else {
            RectF viewRect = getViewRect();
            Page p = pages.get(currentPageIndex);
            if (p != null) {
                if (p.isVisible(viewRect)) {
                    RectF bounds = p.getBounds();
                    distanceX = (viewRect.left - bounds.left) / bounds.width();
                    float pageTop = p.getBounds().top;
                    if (viewRect.top > pageTop)
                        distanceY = (viewRect.top - pageTop) / bounds.height();
                }
            }
        }
        return new PointF(distanceX, distanceY);
    }
    DocumentViewEventListener mEventListener;
    PdfiumCore core;
    PdfDocument document;

    public View getEditableFormFieldView() {
        return mPdfFormHelper.getEditableFormFieldView();
    }

    public int getFocusPageIndex() {
        return focusPageIndex;
    }

    public float getLeftOffsetInAndroidView(int pageIndex) {
        float pageLeft = 0;
        if (pages != null && pages.containsKey(pageIndex)) {
            Page page = pages.get(pageIndex);
            RectF clientRectF = page.isScalePage() ? page.getPageBounds() : page.getBounds();
            pageLeft = clientRectF.left;
        }
        return pageLeft;
    }

    public RectF getPageBoundByIndex(int pageIndex) {
        if (pages != null && pages.containsKey(pageIndex)) {
            Page page = pages.get(pageIndex);
            if (page != null) {
                return new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
            }
        }
        return null;
    }

    /**
     * Returns 1.0 for an index with no page.
     */
    public float getPageRealZoom(int pageIndex) {
        if (pages != null && pages.containsKey(pageIndex)) {
            Page page = pages.get(pageIndex);
            if (page != null) {
                return page.getRealZoom();
            }
        }
        return 1.0f;
    }

    /**
     * 获取需要跳转的页码
     * @param searchState 是否在查找文档数据
     */
    public int getPageToGoTo(boolean searchState) {
        // Outside search state the current page is returned unchanged; in search state it is the
        // first visible page, scanning from five pages back.
        if (!searchState) {
            return currentPageIndex;
        }
        RectF viewRect = getViewRect();
        int begin = currentPageIndex - 5;
        begin = begin < 0 ? 0 : begin;
        for (int i = begin; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p != null && p.isVisible(viewRect)) {
                return i;
            }
        }
        return currentPageIndex;
    }

    protected HashMap<Integer, Page> getPages() {
        return pages;
    }

    public int getScrollOffsetPageIndex(float y) {
        if (y == 0) {
            return 0;
        } else if (getHeight() + y >= totalHeight) {
            if (pages.size() > 0) {
                Page page = pages.get(pages.size() - 1);
                if (page != null) {
                    return page.getIndex();
                }
            }
        }
        int lineCenterY = (int) (y + getHeight() / 2);
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p != null) {
                RectF rectF = new RectF(p.getBounds());
                rectF.bottom = rectF.bottom + pageSpacing * getZoom();
                if (rectF.contains(0, lineCenterY)) {
                    return p.getIndex();
                }
            }
        }
        return 0;
    }

    /**
     * 获取可见页的链接
     */
    public Map<Integer, List<PdfDocument.Link>> getShowingPageLinks(){
        Map<Integer, List<PdfDocument.Link>> pageLinks = new ArrayMap<>();
        List<Integer> showingPage = getVisiblePage();
        if(showingPage.size() > 0){
            float docCurrentZoom = getZoom();

            for(Integer pageIndex : showingPage){
                Page page = getPages().get(pageIndex);
                if(page == null) continue;
                PointF size = page.getRealSize();
                float realZoom;
                RectF pageBounds;
                // Narrower, centred pages union their strip rects to get the drawn page area and
                // take the scale from its width. Full-width pages take it from the height.
                if (page.isScalePage()) {
                    int partCount = page.getPartCount();
                    pageBounds = null;
                    // 需要链接加载区域
                    for (int i = 0; i < partCount; i++) {
                        RectF partRectF = page.getPagePartBounds(i);
                        if(pageBounds == null)
                            pageBounds = new RectF(partRectF);
                        else
                            pageBounds.union(partRectF);
                    }
                    realZoom = pageBounds.width() / docCurrentZoom / size.x;
                }else{
                    pageBounds = new RectF(page.getBounds());
                    realZoom = pageBounds.height() / docCurrentZoom / size.y;
                }
                pageBounds.set(pageBounds.left/docCurrentZoom,pageBounds.top/docCurrentZoom,pageBounds.right/docCurrentZoom,pageBounds.bottom/docCurrentZoom);

                List<PdfDocument.Link> linkList =  document.getPageLinks(pageIndex);
                for(PdfDocument.Link link : linkList){
                    RectF viewRect = convert2ViewRect(link.getBounds(),realZoom,pageBounds.left,pageBounds.top);
                    link.setViewRect(viewRect);
                }
                pageLinks.put(pageIndex, linkList);
            }
        }
        return pageLinks;
    }

    /**
     * Returns the indexes of the pages that intersect the view, in page order.
     */
    public List<Integer> getVisiblePage() {
        List<Integer> indexes = new ArrayList<>();
        RectF bounds = getViewRect();
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p != null && p.isVisible(bounds)) {
                indexes.add(p.index);
                if (p.getBounds().top > bounds.bottom + 300) {
                    return indexes;
                }
            }
        }
        return indexes;
    }

    public float getZoom() {
        return zoomModel != null ? zoomModel.getZoom() : 1;
    }

    /**
     * One pooled bitmap. key −1 means it holds nothing usable. reload marks content that is still
     * drawable but out of date. zoom records the zoom a strip was rendered at.
     */
    class PagePartView {
        RectF bound;
        Bitmap bitmap;
        boolean reload = false;
        float zoom;
        long key = -1;

        public PagePartView(Bitmap b, RectF bnd) {
            bitmap = b;
            bound = bnd;
        }
        public PagePartView(Bitmap b, RectF bnd, float z) {
            bitmap = b;
            bound = bnd;
            zoom = z;
        }
    }

    /**
     * Describes one strip to render: the full zoomed page width, the strip height, and a vertical
     * offset of height × index. Example: strip height 1000 at index 2 gives y 2000.
     */
    class PagePartInfo {
        public int height;
        public int partIndex;
        public Page page;
        public int width;
        public int x;
        public int y;
        public float zoom;

        public PagePartInfo(Page page, int index, float zoom) {
            this.page = page;
            this.partIndex = index;
            this.zoom = zoom;
            int width = (int) page.getBounds().width();
            int height = (int) page.getPartBounds(partIndex).height();
            this.width = width;
            this.height = height;
            this.x = 0;
            this.y = height * index;
        }
    }

    /**
     * prod() follows the scroll, so run() can clear state or bounce back once the scroll settles.
     */
    public void goToByXY(int scrollX, int scrollY) {
        scrollTo(scrollX, scrollY);
        mStepper.prod();
    }

    /**
     * Reports offsetPageIndex to the listener as current while scrolling to pageToGoTo. Before
     * init both are stored and the jump is replayed later.
     */
    public void goToVisualPage(int offsetPageIndex, int pageToGoTo, float distanceX, float distanceY) {
        if (pageToGoTo >= 0 && pageToGoTo < core.getPageCount(document)) {
            currentPageIndex = offsetPageIndex;
            if (mEventListener != null) {
                mEventListener.onCurrentPageIndex(offsetPageIndex);
            }
            if (isInitialized) {
                stopScroller();
                isGotoPage = true;
                goToPageImpl(pageToGoTo, distanceX, distanceY);
            } else {
                this.pageToGoTo = pageToGoTo;
                this.distanceX = distanceX;
                this.distanceY = distanceY;
            }
        }
    }

    /**
     * 处理点击批注，现在只处理了表单和文本批注。
     */
    public boolean handleClickOnAnnot(MotionEvent e) {
        if(isSearchState()){
            return false;
        }
        int offsetX = getScrollX();
        int offsetY = getScrollY();
        float zoom = getZoom();
        float x = (offsetX + e.getX()) / zoom;
        float y = (offsetY + e.getY()) / zoom;
        // clicked 实际数据区域
        PDFPageData pdfPageData = newTextAnnotPostion(false);
        if (pdfPageData.getPdfPageFormBeans() == null) {
            return false;
        }
        for (List<? extends PdfAnnot> pdfpageTextAnnots : pdfPageData.getPdfPageFormBeans()) {
            for (int i = 0; i < pdfpageTextAnnots.size(); i++) {
                PdfAnnot pdfAnnot = pdfpageTextAnnots.get(i);
                if (pdfAnnot instanceof PdfForm) {
                    // 表单批注
                    RectF rectF = ((PdfForm) pdfAnnot).getViewRectF();
                    if (rectF.contains(x, y) && !pdfAnnot.isHidden()) {
                        mPdfFormHelper.handleClickOnPdfForm((PdfForm) pdfAnnot);
                        return true;
                    }
                } else if (pdfAnnot instanceof PdfTextAnnotBean) {
                    // 文本批注
                    RectF rectF = ((PdfTextAnnotBean) pdfAnnot).getViewRectF();
                    if (rectF.contains(x, y) && !pdfAnnot.isHidden()) {
                        if (annotFindListener == null) {
                            return false;
                        }
                        int annotIndex = pdfAnnot.getAnnotIndex();
                        int pageIndex = pdfAnnot.getPageIndex();
                        TextAnnotBean textAnnotBean = decodeAnnotApStream(annotIndex, pageIndex);
                        if (textAnnotBean != null) {
                            annotFindListener.onAnnotFindByClicked(annotIndex, pageIndex, textAnnotBean, pdfAnnot);
                            return true;
                        }
                    }
                }
            }
        }
        restoreFormField();
        return false;
    }


    public void handleConfigChanged(Configuration newConfig) {
        restoreFormField();

    }

    /**
     * Syncs the ink view's viewport. Outside the parent mode it also builds an unzoomed region for
     * each visible page and aligns each page's stroke store with addPen. Ink annotations (type 15)
     * are loaded once into a new store and updated when editability changes; a page already at the
     * requested state is skipped after its region is added.
     */
    public void initEnvData(int state, boolean addPen) {
        if (null == isfTrackView) return;
        isfTrackView.setViewport(getScrollX(), getScrollY(), getZoom());
        if (state != PDFActivityNormal.MODE_PARENT) {
            // 定义绘制轨迹 的区域
            List<Integer> pageIndexes = getVisiblePage();
            int len = pageIndexes.size();

            if (len > 0) {
                List<PageRegion> inkRegions = new ArrayList<>();
                float docCurrentZoom = getZoom();

                for (Integer pageIndex : pageIndexes) {
                    Page page = getPages().get(pageIndex);
                    if (page == null) continue;
                    PointF size = page.getRealSize();
                    float realZoom;
                    RectF pageBounds;
                    boolean isModify = false;
                    if (page.isScalePage()) {
                        int partCount = page.getPartCount();
                        pageBounds = null;
                        for (int i = 0; i < partCount; i++) {
                            RectF partRectF = page.getPagePartBounds(i);
                            if (pageBounds == null)
                                pageBounds = new RectF(partRectF);
                            else
                                pageBounds.union(partRectF);
                        }
                        realZoom = pageBounds.width() / docCurrentZoom / size.x;
                    } else {
                        pageBounds = new RectF(page.getBounds());
                        realZoom = pageBounds.height() / docCurrentZoom / size.y;
                    }
                    pageBounds.set(pageBounds.left / docCurrentZoom, pageBounds.top / docCurrentZoom, pageBounds.right / docCurrentZoom, pageBounds.bottom / docCurrentZoom);

                    PageRegion inkRegion = new PageRegion(page.index, pageBounds, pageBounds);
                    inkRegions.add(inkRegion);
                    // 获取所有的笔迹，并 更新view
                    StrokeStore drawObject = isfTrackView.getPdfData().get(pageIndex);
                    if (null != drawObject) {
                        if (addPen != drawObject.isInkEditable()) {
                            isModify = true;
                            drawObject.setInkEditable(addPen);
                        } else {
                            continue;
                        }

                    } else {
                        drawObject = new StrokeStore(new ArrayList<>(), addPen);
                        isfTrackView.getPdfData().put(pageIndex, drawObject);
                    }
                    core.refreshPageAnnotList(document, pageIndex);
                    List<PdfAnnot> pdfPageInkAnnotBeanList = document.getPageAnnotList(pageIndex);
                    if (null != pdfPageInkAnnotBeanList) {
                        for (PdfAnnot pdfAnnot : pdfPageInkAnnotBeanList) {
                            // 获取已存在的笔迹
                            if (pdfAnnot.getAnnotType() == 15) {
                                RectF pageRectF = pdfAnnot.getViewRectF(realZoom, pageBounds.left, pageBounds.top);
                                if (isModify) {
                                    drawObject.updateStroke(pdfAnnot.getPageIndex(), pdfAnnot.getAnnotIndex(), pageRectF);
                                } else {
                                    drawObject.addStroke(pdfAnnot.getPageIndex(), pdfAnnot.getAnnotIndex(), pageBounds, pageRectF);
                                }
                            }
                        }
                    }
                }
                // Regions are passed in the same order as the visible pages.
                isfTrackView.setPageRegions(inkRegions.toArray(new PageRegion[len]));
            }
        }
        isfTrackView.setStateType(state);

    }

    /**
     * Lays pages out at zoom 1 with the widest page filling the view width. Example: width 1080
     * and a widest page of 612 points give a ratio of about 1.765, so a 612 × 792 page is about
     * 1397.6 px high and the next page starts 1397.6 plus spacing lower. Narrower pages also get
     * centred page bounds, and no spacing follows the last page.
     */
    void invalidatePageSizesNoZoom() {
        if (!isInitialized)
            return;
        float currentZoom = zoomModel.getZoom();
        int width = getWidth();
        float ratio = width / pdfPageWidth;

        float offset = 0;

        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null) {
                page.setCurrentZoom(zoomModel.getZoom());
                float tempHeight = page.getRealSize().y * ratio;
                float tempWidth = page.getRealSize().x * ratio;
                page.setTopNoZoom(offset);
                page.setBounds(0, offset, width, offset + tempHeight);
                page.setSizeNoZoom(width, tempHeight);
                if(!Utils.floatEquals(page.getRealSize().x,pdfPageWidth))
                    page.setPageBounds((width - tempWidth) / 2, offset, (width - tempWidth) / 2 + tempWidth, offset + tempHeight);
                if (i < pages.size() - 1) {
                    offset = (pageSpacing + tempHeight + offset);
                } else {
                    offset = (tempHeight + offset);
                }
            }
        }
        totalHeightNoZoom = offset;
        totalWidthNoZoom = width;

        totalWidth = totalWidthNoZoom * currentZoom;
        totalHeight = totalHeightNoZoom * currentZoom;
        setInsideScrollBarLength();
    }

    /**
     * 是否触摸到表单位置
     */
    protected boolean isClickOnFormField(MotionEvent e) {
        int offsetX = getScrollX();
        int offsetY = getScrollY();
        float zoom = getZoom();
        float x = (offsetX + e.getX()) / zoom;
        float y = (offsetY + e.getY()) / zoom;
        // clicked 实际数据区域
        PDFPageData pdfData = newTextAnnotPostion(false);
        for (List<? extends PdfAnnot> pdfAnnots : pdfData.getPdfPageFormBeans()) {
            for (int i = 0; i < pdfAnnots.size(); i++) {
                PdfAnnot pdfAnnot = pdfAnnots.get(i);
                if (pdfAnnot instanceof PdfForm) {
                    // 表单批注
                    RectF rectF = ((PdfForm) pdfAnnot).getViewRectF();
                    if (rectF.contains(x, y) && !pdfAnnot.isHidden()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isCurrentPageContained(RectF rectF) {
        return isPageContained(rectF,currentPageIndex);
    }

    public boolean isFlingState() {
        return isFlingState;
    }

    // 是否滚动下拉到到达顶部和底部
    public boolean isOverScrolled() {
        return (getScrollY() <= getTopLimit() ||
                getScrollY() >= getBottomLimit());
    }

    /**
     * Tests the rect against the page's drawn area, using the centred bounds for narrower pages.
     * An index outside 0..count-1 throws.
     */
    public boolean isPageContained(RectF rectF,int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            throw new IllegalArgumentException(String.format("pageIndex %d is not right", pageIndex));
        }
        Page page = pages.get(pageIndex);
        RectF clientRectF = new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
       return clientRectF.contains(rectF);
    }

    public boolean isPaintSearchState() {
        return paintSearchState;
    }

    public boolean isSearchState() {
        return isSearchState;
    }

    /**
     * 设置当前可展示的文本标注位置信息
     * @param isForSave 是否用于保存数据(true 需要保存的数据源（获得翻页过的全部)， false 显示数据)
     */
    public PDFPageData newTextAnnotPostion(boolean isForSave) {
        PDFPageData annotData = new PDFPageData(isForSave);
        List<Integer> pageIndexes = getVisiblePage();
        int len = pageIndexes.size();
        if (len > 0) {
            float docCurrentZoom = getZoom();
            // parent view array data for pdf form viewRectF
            List pdfPageFormBeans = new ArrayList<>();
            for (Integer pageIndex : pageIndexes) {
                Page page = getPages().get(pageIndex);
                if (page == null) continue;
                PointF size = page.getRealSize();
                float realZoom;
                RectF pageBounds;
                if (page.isScalePage()) {
                    int partCount = page.getPartCount();
                    pageBounds = null;
                    for (int i = 0; i < partCount; i++) {
                        RectF partRectF = page.getPagePartBounds(i);
                        if (pageBounds == null)
                            pageBounds = new RectF(partRectF);
                        else
                            pageBounds.union(partRectF);
                    }
                    realZoom = pageBounds.width() / docCurrentZoom / size.x;
                } else {
                    pageBounds = new RectF(page.getBounds());
                    realZoom = pageBounds.height() / docCurrentZoom / size.y;
                }
                pageBounds.set(pageBounds.left / docCurrentZoom, pageBounds.top / docCurrentZoom, pageBounds.right / docCurrentZoom, pageBounds.bottom / docCurrentZoom);

                core.refreshPageAnnotList(document, pageIndex);
                List<PdfAnnot> pdfPageFormBean = document.getPageAnnotList(pageIndex);
                for (PdfAnnot pdfAnnot : pdfPageFormBean) {
                    if (pdfAnnot.getAnnotType() == 20 && pdfAnnot instanceof PdfForm) {
                        // 将点击框的位置保存到了Form对象中
                        RectF rectFinView = pdfAnnot.getViewRectF(realZoom, pageBounds.left, pageBounds.top);
                        ((PdfForm) pdfAnnot).setViewRectF(rectFinView);
                    }else if (pdfAnnot.getAnnotType() == 3) {
                        RectF rectFinView = pdfAnnot.getViewRectF(realZoom, pageBounds.left, pageBounds.top);
                        ((PdfTextAnnotBean)pdfAnnot).setViewRectF(rectFinView);
                    }
                }
                pdfPageFormBeans.add(pdfPageFormBean);
            }
            annotData.setPdfPageFormBeans(pdfPageFormBeans);
        }
        return annotData;
    }

    /**
     * Returning false lets the detector continue; the zoom itself is started through the
     * ZoomModel.
     */
    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        doubleClick2Zoom();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    /**
     * A press outside the selection clears it, and a press on the selection starts edge
     * auto-scroll for dragging a handle.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if(pdfSelectionHelper != null){
            float x = e.getX() + getScrollX();
            float y = e.getY() + getScrollY();
            if (!pdfSelectionHelper.hitSelection(x, y)) {
                pdfSelectionHelper.clearSelection();
            }
            if (pdfSelectionHelper != null && pdfSelectionHelper.hitSelection()) {
                pdfSelectionHelper.startAutoScroll();
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Touches on the form field's editing widget go to that widget. Once disposed, or while ink
     * drawing is active, every touch is intercepted. Otherwise a move past the slop is intercepted
     * as a drag, so children stop receiving it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPdfFormHelper.isTouchEventInFormFieldAndroidWidget(event.getX(), event.getY())) {
            return false;
        }
        if (isDisposed || (isfTrackView != null && isfTrackView.getStateType() != PDFActivityNormal.MODE_PARENT)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                int offsetX = (int) Math.abs(x - mLastX);
                int offsetY = (int) Math.abs(y - mLastY);
                if (offsetX > mTouchSlop || offsetY > mTouchSlop) {
                    mDragging = true;
                    mVelocityTracker.addMovement(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                mVelocityTracker.clear();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Ignored in search state and after a cancel. It starts a new selection at the press point in
     * content coordinates and shows the selection menu.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (!isSearchState) {
            float x = e.getX() + getScrollX();
            float y = e.getY() + getScrollY();
            if (pdfSelectionHelper != null && !cancelLongPress) {
                pdfSelectionHelper.clearSelection();
                pdfSelectionHelper.setOffset(x, y);

                showSelectedDialog(e.getX(), e.getY(), true);
                postInvalidate();
                isLongPressed = true;
            }
        }
    }

    /**
     * Only extends an active selection; page scrolling is done in onTouchEvent. The Y coordinate
     * is clamped to 0 so dragging above the view does not select past the top.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (pdfSelectionHelper != null && pdfSelectionHelper.hitSelection()) {
            float x = e2.getX() + getScrollX();
            float y = Math.max(0, e2.getY()) + getScrollY();
            if (pdfSelectionHelper.setSelection(x, y)) {
                postInvalidate();
                showSelectedDialog(e2.getX(), e2.getY(), false);
            }
            pdfSelectionHelper.setCurrentPos(e2.getX(), e2.getY());
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Jumps made by scrollToSearch skip speed tracking and listener events once, then clear
        // the flag.
        if(appointedScroll){
            super.onScrollChanged(l, t, oldl, oldt);
            appointedScroll = false;
            return;
        }
        int dy = t - oldt;
        speedY = Math.abs(dy);
        drawScrollBar = true;
        int scrollLimit = getTopLimit();
        int bottomLimit = getBottomLimit();
        // Jumps and scrolls at or past the ends report a delta of 0, and the jump flag is cleared
        // here.
        if (isGotoPage || ((oldt <= 0 && t <= 0) || (getScrollY() >= bottomLimit) || (getScrollY() <= scrollLimit))) {
            // 跳转页面不隐藏页码
            // 超出头和尾部不隐藏
            isGotoPage = false;
            dy = 0;
        }
        // The top and bottom events are sent only when the document is taller than the view and
        // has more than one page.
        if (totalHeight > getHeight() && pages.size() > 1) {
            if (getScrollY() > bottomLimit
                    && allowPostBottomMessage) {
                mEventListener.onScrollingTopOrBottom(false);
                allowPostBottomMessage = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allowPostBottomMessage = true;
                    }
                }, 2000);
            }
            if (getScrollY() < scrollLimit
                    && allowPostTopMessage) {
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
        mEventListener.onScrolling(dy);
        mEventListener.onScrollingEx(dy, getHeight(), totalHeight, getScrollY());
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(mEventListener != null)
            mEventListener.onDocumentViewSingleTapConfirmed();
        return false;
    }

    /**
     * Annotations win over links, and the listener hears about a tap only when neither handled it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (handleClickOnAnnot(e)) return true;
        if (handleClickOnLink(e)) return true;
        if(mEventListener != null){
            mEventListener.onDocumentViewSingleTapUp();
            return false;
        }
        return false;
    }

    /**
     * Recomputes bar lengths and pulls the scroll back if a size change moved the bottom limit
     * above the current offset. smartAction is set so strips are drawn right away.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setInsideScrollBarLength();
        int scrollY = getScrollY();
        int bottomLimit = getBottomLimit();
        scrollY = scrollY > bottomLimit ? bottomLimit : scrollY;
        smartAction = true;
        scrollTo(getScrollX(), scrollY);
    }

    /**
     * Hands events to the form widget, the disposed state and ink drawing first. Then it feeds the
     * gesture detector, the selection helper and the pinch zoom. What remains drives dragging,
     * flinging and the scrollback at the ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPdfFormHelper.isTouchEventInFormFieldAndroidWidget(event.getX(), event.getY())) {
            return false;
        }
        if (isDisposed) {
            return true;
        }
        if (isfTrackView != null && isfTrackView.getStateType() != PDFActivityNormal.MODE_PARENT) {
            isfTrackView.onTouchEvent(event);
            return true;
        }
        smartAction = false;
        mGestureDetector.onTouchEvent(event);
        if(pdfSelectionHelper != null){
            if(event.getAction() == MotionEvent.ACTION_UP && !isLongPressed){
                pdfSelectionHelper.stopAutoScroll();
                if (pdfSelectionHelper.hasSelection()) {
                    showSelectedDialog(event.getX(), event.getY(), true); // hasSelection 表示有文字被选中
                }
            }
            if(pdfSelectionHelper.hitSelection())   return true;
        }
        float distance = mEventListener.getTitleTranslationY();
        // 避免重复写了多次offsetLocation，每次会有四舍五入的精度丢失，导致问题
        if(mEventListener != null)
            event.offsetLocation(0, distance);
        mVelocityTracker.addMovement(event);
        if(mEventListener != null)
            event.offsetLocation(0, -distance);
        // if multi-touch zoom is on, we need to check the touch event
        if ( this.multiTouchZoom != null ) {
            // While pinch zoom consumes events no dragging happens. After a pinch the last touch
            // point is reset, so the next move does not jump by the distance the fingers
            // travelled.
            if(this.multiTouchZoom.onTouchEvent(event))   {
                return true;
            } else if ( this.multiTouchZoom.isResetLastPointAfterZoom() ) {
                setLastPosition(event);
                this.multiTouchZoom.setResetLastPointAfterZoom(false);
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelLongPress = false;
                isFlingState = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Deltas come from raw screen coordinates, so the view's own scrolling does not
                // feed back into them; a positive dy means the finger moved up.
                float dx = (mLastX - x);
                float dy = mLastY - y;
                if (Math.abs(dx) > mTouchSlop
                        || Math.abs(dy) > mTouchSlop) {
                    if (!mDragging) {
                        mDragging = true;
                        mHandler.sendEmptyMessage(MESSAGE_SHOW_PAGE_NUMBER);
                    }
                }
                if (mDragging) {
                    if (isOverScrolled()) {
                        // With content shorter than the view, only horizontal scrolling is
                        // applied, and the vertical drag is passed to the listener.
                        if (getHeight() > totalHeight) {
                            if (getScrollY() >= getBottomLimit()) {
                                scrollBy((int) dx, 0);
                                mEventListener.onDragging((int) dy);
                                setLastPosition(event);
                            }
                        } else {
                            // Past an end, vertical movement is damped to 30% to give a resisting
                            // pull.
                            scrollBy((int) dx, (int) (dy * SCROLL_RATIO));
                            setLastPosition(event);
                        }
                    } else {
                        float ox = Math.abs(dx), oy = Math.abs(dy);
                        // Mostly horizontal moves drop their vertical part. Example: dx 40 and dy
                        // 10 give a ratio of 4, above 3.2, so dy becomes 0.
                        if (oy != 0.0f && ((ox / oy) > 3.2f)) {
                            dy = 0.0f;
                        }
                        // The listener can refuse a drag, for example while it moves its own UI,
                        // and then the view does not scroll.
                        if (mEventListener.onDragging((int) dy)) {
                            scrollBy((int) dx, (int) dy);
                            mScrollDirection = (dy > 0.0F) ? ScrollDirection.Down
                                    : ScrollDirection.Up;
                        }
                        setLastPosition(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress = true;
                mDragging = false;
                mHandler.sendEmptyMessage(MESSAGE_REMOVE_PAGE_NUMBER_DELAY);
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mEventListener != null) {
                    mPdfFormHelper.handleAfterZoomChanged();
                    mEventListener.onDocumentViewZoomChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isLongPressed){
                    isLongPressed = false;
                }
                mEventListener.onDraggingEnd();
                boolean fromZoom = inZoom;
                inZoom = false;
                mDragging = false;
                mHandler.sendEmptyMessage(MESSAGE_REMOVE_PAGE_NUMBER_DELAY);
                if (mEventListener != null) {
                    mPdfFormHelper.handleAfterZoomChanged();
                    mEventListener.onDocumentViewZoomChanged();
                }
                // repaint when zoom short small
                // for exmaple: from 1.9 --> 1.0
                if (getHeight() > totalHeight) {
                    smartAction = true;
                    if(fromZoom){
                        scrollTo(getScrollX(), getTopLimit());
                        mStepper.prod();
                    }
                    invalidate();
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    int vX = (int) mVelocityTracker.getXVelocity();
                    int vY = (int) mVelocityTracker.getYVelocity();
                    // A negative Y velocity means the finger moved up, so the content moves toward
                    // later pages.
                    mScrollDirection = (vY < 0) ? ScrollDirection.Down
                            : ScrollDirection.Up;
                    if (Math.abs(vX) > mMinVelocity
                            || Math.abs(vY) > mMinVelocity) {
                        // The fling is bounded by the scroll limits widened by SCROLL_OUT_MAX.
                        // computeScroll then applies each frame.
                        mScroller.fling(getScrollX(),
                                getScrollY(), -vX, -vY,
                                getLeftLimit(),
                                getRightLimit(),
                                getTopLimit() - SCROLL_OUT_MAX,
                                getBottomLimit() + SCROLL_OUT_MAX);
                        // 技术点： 调用每次都会相应进度的scroll 通过computeScroll 获取进度
                        // 获取：mScroller.getCurrX(), mScroller.getCurrY()
                        // fling手势进入computeScroll -> postInvalidate -> onScrollChared -> onXXChared
                        postInvalidate();
                        mStepper.prod();
                        isFlingState = true;
                        if(mEventListener != null)
                            mEventListener.onFling(vX,vY);
                    }

                    // 触底和触顶后回弹
                    if (getScrollY() < getTopLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    }
                    else if (getScrollY() > getBottomLimit()) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                        invalidate();
                        mStepper.prod();
                    }
                    else {
                        if (mScroller.isFinished()) {
                            mStepper.prod();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Searches outward from the current page, one step further each round, for the page whose
     * drawn area contains the rect's centre, and returns -1 if none does. Example: from page 5 it
     * checks 5, then 4 and 6, then 3 and 7.
     */
    public int queryCenterInPage(RectF targetRect) {
        RectF targetRectF = new RectF(targetRect);
        Set<Integer> numbers = new HashSet<>();
        if (pages != null) {
            for (int i = 0; i < pages.values().size() / 2 + 1; i++) {
                numbers.add(currentPageIndex + i);
                numbers.add(currentPageIndex - i);
                for (Integer number : numbers) {
                    if (pages.containsKey(number)) {
                        Page page = pages.get(number);
                        RectF rectF = new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
                        if (rectF.contains(targetRectF.centerX(), targetRectF.centerY())) {
                            return number;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first page that the rect crosses the edge of, meaning it intersects the page but
     * is not inside it. Unless recording data, pages are widened vertically by the spacing, so a
     * rect in the gap next to a page counts for that page.
     */
    public int queryFirstIntersectNotContainPage(RectF rectF,boolean isRecordData) {
        if (pages != null) {
            for (int i = 0; i < pages.values().size(); i++) {
                Page page = pages.get(i);
                RectF pdfRectF = new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
                if(!isRecordData)   pdfRectF.inset(0,-pageSpacing); //保存数据的时候忽略页码边距
                boolean containt = pdfRectF.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom) && !pdfRectF.contains(rectF.left, rectF.top, rectF.right, rectF.bottom);
                if (containt) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int queryFirstIntersectPage(RectF rectF) {
        if (pages != null) {
            for (int i = 0; i < pages.values().size(); i++) {
                Page page = pages.get(i);
                RectF pdfRectF = new RectF(page.isScalePage() ? page.getPageBounds() : page.getBounds());
                boolean containt = pdfRectF.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom);
                if (containt) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * speedY is reset so the next draw shows sharp strips even after a large jump.
     */
    public void rapidScrollBy(int dx, int dy) {

        scrollBy(dx, dy);
        speedY = 0;
        postInvalidate();
    }

    /**
     * Marks this page's strips at the current zoom for reload, so they stay visible until
     * re-rendered. It also drops the whole-page bitmap's key so that bitmap is rendered again. An
     * index outside 0..count-1 only triggers a redraw.
     */
    public void refreshViewPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            postInvalidate();
            return;
        }
        Page page = pages.get(pageIndex);
        if (page == null)
            return;
        int partCount = page.getPartCount();
        for (int i = 0; i < partCount; i++) {
            long pPartKey = page.getPartKey(getZoom(), i);
            synchronized (this) {
                for (int j = allPartPageView.size() - 1; j >= 0; j--) {
                    PagePartView p = allPartPageView.get(j);
                    if (p.key == pPartKey) {
                        p.reload = true;
                    }
                }
            }
        }

        synchronized (this) {
            for (PagePartView p : allPageView) {
                if (p.key == page.getKey()) {
                    p.key = -1;
                    break;
                }
            }
        }
        postInvalidate();
    }

    /**
     * Same as refreshViewPage, for every cached bitmap at once.
     */
    public void refreshViewRect() {
        synchronized (this) {
            for (int i = allPartPageView.size() - 1; i >= 0; i--) {
                PagePartView p = allPartPageView.get(i);
                p.reload = true;
            }
            for (PagePartView p : allPageView) {
                p.key = -1;
            }
        }
        postInvalidate();
    }


    public void removeHighlight(PdfSelectedInfo pdfSelectedInfo) {
        if(pdfSelectionHelper != null){
            if (pdfSelectedInfo.getSelectedAreaList() != null) {
                pdfSelectionHelper.removeAnnot();
            }
            refreshViewRect();
        }
    }

    /**
     * Updates only the zoomed totals and bar lengths; page positions still come from the unzoomed
     * layout.
     */
    void resetPageSizes() {
        if (!isInitialized)
            return;
        float currentZoom = zoomModel.getZoom();
        totalWidth = totalWidthNoZoom * currentZoom;
        totalHeight = totalHeightNoZoom * currentZoom;
        setInsideScrollBarLength();
    }

    public void restoreFormField() {
        mPdfFormHelper.restoreFormField(true);
    }

    public void restoreFormFieldNotHideSoftinput() {
        mPdfFormHelper.restoreFormField(false);
    }

    /**
     * The Runnable handed to the Stepper. While the scroller runs it prods again. When the scroll
     * has settled it bounces back from the ends, resets speed and direction, notifies the
     * listener, and after three seconds without movement hides the scrollbar and page number.
     */
    @Override
    public void run() {
        if (!mScroller.isFinished()) {
            mStepper.prod();
        } else {
            if (getScrollY() < getTopLimit()) {
                mScroller.startScroll(getScrollX(), getScrollY(), 0, getTopLimit() - getScrollY());
                mStepper.prod();
            }else if (getScrollY() > getBottomLimit() && getBottomLimit() > 0) {
                mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                mStepper.prod();
            }
            isFlingState = false;
            speedY = 0;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 3秒内没有再次滚动则隐藏滚动条和页码
                    if (speedY == 0) {
                        drawScrollBar = false;
                        postInvalidate();
                        if (!isDisposed) mEventListener.onPageNumberDismiss();
                    }
                }
            }, 3000);
            mScrollDirection = ScrollDirection.Stop;
            mEventListener.onScrollingStopped();
            postInvalidate();
        }
    }

    /**
     * Unless over-scroll is enabled, the position is clamped to the scroll limits, widened
     * vertically by SCROLL_OUT_MAX. The cached view rect is dropped so it is rebuilt at the new
     * position. The ink view's viewport follows every scroll.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (overScrollAble) {
            // 过度滚动
            super.scrollTo(x, y);
        } else {
            // 非系统默认情况下，支持回弹保留限制
            super.scrollTo(Math.min(Math.max(x, getLeftLimit()),
                    getRightLimit()),
                    Math.min(Math.max(y, getTopLimit() - SCROLL_OUT_MAX),
                            getBottomLimit() + SCROLL_OUT_MAX));
            viewRect = null;
        }
        if (isfTrackView != null) {
            isfTrackView.setViewport(getScrollX(), getScrollY(), getZoom());
            isfTrackView.invalidate();
        }

    }

    /**
     * Jumps to the current result's page if needed, converts the result rect from page points to
     * unzoomed view coordinates, and scrolls so its top-left lands at the view centre. Offsets are
     * clamped to stay non-negative, and no vertical move is made once the view is within 100 px of
     * the document's end. Example: zoom 2, rect 900 below the view top, view height 1000 gives dy
     * = 1800 − 500 = 1300.
     */
    public void scrollToSearch(boolean searchState,  RectF rectF) {
        RectF scrollRectF = new RectF();
        scrollRectF.set(rectF);

        int pageIndex = SearchTaskResult.currentResultPageIndex.get(SearchTaskResult.currentResultIndex);
        if(pageIndex != currentPageIndex){
            appointedScroll = true;
            goToPage(pageIndex, 0, 0);
        }

        RectF bound = getViewRect();
        RectF boundNoZoom = new RectF();
        boundNoZoom.left = bound.left / getZoom();
        boundNoZoom.top = bound.top / getZoom();
        boundNoZoom.right = bound.right / getZoom();
        boundNoZoom.bottom = bound.bottom / getZoom();
        Page page = pages.get(pageIndex);
        if (page == null) return;
        float pageWidth = core.getPageWidthPoint(document, pageIndex);
        float widthRatio = getWidth() / pageWidth;
        if( page.isScalePage() )
            widthRatio = page.getPageBoundsNoZoom().width() / pageWidth;
        float heightRatio = widthRatio;
        float pageLeft = page.getPageBoundsNoZoom().left;
        float yTop = page.topNoZoom;
        scrollRectF.top = scrollRectF.top * heightRatio + yTop;
        scrollRectF.left = scrollRectF.left * widthRatio + pageLeft;
        scrollRectF.right = scrollRectF.right * widthRatio + pageLeft;
        scrollRectF.bottom = scrollRectF.bottom * heightRatio + yTop;

        // 部分特殊文档页宽小于页面宽，需要特殊处理
        int moveX = getScrollX();
        int moveY = getScrollY();
        float deltaX = scrollRectF.left - boundNoZoom.left;
        float deltaY = scrollRectF.top - boundNoZoom.top;
        int dx = (int) (deltaX * getZoom() - bound.width() / 2);
        int dy = (int) (deltaY * getZoom() - bound.height() / 2);

        if (moveX + dx < 0) dx = -moveX;
        if (moveY + dy < 0) dy = -moveY;

        Page lastPage = pages.get(pages.size() -1);
        if (lastPage == null) return;
        float pageBottom = lastPage.getBounds().bottom;
        if (moveY + getHeight() > pageBottom -100) {
            dy = 0;
        }
        appointedScroll = true;
        scrollBy(dx, dy);
        mStepper.prod();
    }

    public void setAnnotFindListener(AnnotFindListener annotFindListener) {
        this.annotFindListener = annotFindListener;
    }
    private AnnotFindListener annotFindListener;

    public void setFocusPageIndex(int pageIndex, boolean drawNow) {
        this.focusPageIndex =  pageIndex;
        if(drawNow)
            postInvalidate();
    }
    IsfTrackView isfTrackView;

    public void setIsfTrackView(IsfTrackView isfTrackView) {
        this.isfTrackView = isfTrackView;
    }

    public void setOverScrollAble(boolean overScrollAble) {
        this.overScrollAble = overScrollAble;
    }
    private boolean overScrollAble = false;
    public void setPaintSearchState(boolean paintSearchState) {
        this.paintSearchState = paintSearchState;
    }
    public void setSearchState(boolean isSearchState) {
        this.isSearchState = isSearchState;
    }
    public void setShowScrollBar(boolean showScroll) {
        this.showScrollBar = showScroll;
    }


    /**
     * init reads the view width for layout, so it is posted 50 ms later instead of run during the
     * call.
     */
    public void showDocument() {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 50);
    }


    public void stopScroller() {
        if (!mScroller.isFinished())
            mScroller.abortAnimation();
    }

    enum HandlerMsg {
        UpdateView;
    }

    enum ScrollDirection {
        Left, Right, Up, Down, Stop;
    }

    public interface AnnotFindListener{
        void onAnnotFindByClicked(int annotIndex,int pageIndex,TextAnnotBean textAnnotBean,PdfAnnot pdfAnnot);
    }

    /**
     * Runs on the thread that created the view. Showing the page number cancels a pending hide,
     * and the delayed-hide code schedules the real hide one second later, which a new drag can
     * cancel.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {
                PdfDocumentView.this.postInvalidate();
            } else if (msg.what == MESSAGE_SHOW_PAGE_NUMBER) {
                drawPageNumber = true;
                mHandler.removeMessages(MESSAGE_REMOVE_PAGE_NUMBER);
            }else if(msg.what == MESSAGE_REMOVE_PAGE_NUMBER){
                drawPageNumber = false;
                postInvalidate();
            }else if(msg.what == MESSAGE_REMOVE_PAGE_NUMBER_DELAY){
                mHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_PAGE_NUMBER,1000);
            }else {
                super.handleMessage(msg);
            }
        }
    }


    /**
     * Keeps the point at the view centre fixed while zooming. Example: scrollY 1000, height 2000
     * and a zoom ratio of 2 give (1000 + 1000) × 2 − 1000 = 3000. Strip count, pool sizes and
     * zoomed totals are updated before the scroll, because scrollTo clamps against them.
     */
    @Override
    public void zoomChanged(float newZoom, float oldZoom) {
        mPdfFormHelper.handleBeforeZoomChanged();

        stopScroller();
        inZoom = true;
        setPartCount();
        final float diff = newZoom / oldZoom;
        resetPageSizes();
        final int moveX = (int) ((getScrollX() + getWidth() / 2) * diff - getWidth() / 2);
        final int moveY = (int) ((getScrollY() + getHeight() / 2) * diff - getHeight() / 2);
        scrollTo(moveX, moveY);

        //*************  通知缩放比交互显示 START *************/
        if (mEventListener != null) {
            float zoomMin = zoomModel.getZoomValue_Min();
            float zoomMax = zoomModel.getZoomValue_Max();
            // The zoom range is mapped linearly onto min..5 for the percentage shown. Example: min
            // 1, max 3, new zoom 2 gives 0.5, then 1 + 0.5 × 4 = 3, shown as "300%".
            float tmpZoom = ((newZoom - zoomMin) / (zoomMax - zoomMin));
            tmpZoom = zoomMin + tmpZoom * (5 - zoomMin);
            int percent = (int) (100 * tmpZoom);
            mEventListener.onDocumentViewZoomChanging(percent + "%");
        }
        //*************  通知缩放比交互显示 END   *************/

        if(newZoom == zoomModel.getZoomValue_Min() || newZoom == zoomModel.getZoomValue_Max()){
            if(isDoubleClickZoom){
                isDoubleClickZoom = false;
            }else{
                Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);vib.vibrate(50);
            }
        } else {
            isDoubleClickZoom = false;
        }
    }

    @Override
    public synchronized void zoomStart() {

    }
}
