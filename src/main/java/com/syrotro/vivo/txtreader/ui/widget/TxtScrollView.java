/*
 * Shows a paged plain-text document as one vertically scrolling surface and turns touch, mouse,
 * stylus, key and drag events into scrolling, selection and edits. Every scroll is clamped in
 * scrollTo against limits taken from the model's page width and total height, and afterwards
 * mStepper, which gets this view as its Runnable, is prodded; run then bounces back any overscroll
 * and schedules the idle scroll-bar, page-number and selection-dialog work on ViewHandler.
 * dispatchDraw paints the pages near the model's current page through paintContent, with search
 * and selection overlays, and queues unloaded pages for background loads. While undo, redo or
 * replace all run, it draws only the viewCache snapshot instead. Edits go from insert and
 * backSpace into the model, and updateText lays the pages out again, moves the cursor and scrolls
 * to it, while TxtUndoInfo records let TxtUndoManager undo them. init, posted by showDocument,
 * must run before goToPage can scroll directly.
 */
package com.syrotro.vivo.txtreader.ui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.syrotro.ui.device.StylusCompat;

import app.util.ErrorLogger;

import com.report.ReportHelper;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.SoftInputUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.vivo.txtreader.R;
import com.syrotro.vivo.txtreader.beans.SearchInfo;
import com.syrotro.vivo.txtreader.beans.SelectInfo;
import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.beans.TextSelectedInfo;
import com.syrotro.vivo.txtreader.beans.TxtEditorInfo;
import com.syrotro.vivo.txtreader.beans.TxtUndoInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.Stepper;
import com.syrotro.vivo.txtreader.control.TxtEditor;
import com.syrotro.vivo.txtreader.control.TxtInputConnection;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.control.TxtSelectionHelper;
import com.syrotro.vivo.txtreader.control.TxtStringBuilder;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.Utils;
import com.syrotro.vivo.txtreader.undo.TxtCompoundEdit;
import com.syrotro.vivo.txtreader.undo.TxtDeleteUndoEdit;
import com.syrotro.vivo.txtreader.undo.TxtDragUndoEdit;
import com.syrotro.vivo.txtreader.undo.TxtInsertUndoEdit;
import com.syrotro.vivo.txtreader.undo.TxtUndoManager;
import com.syrotro.vivo.txtreader.view.Line;
import com.syrotro.vivo.txtreader.view.PageView;
import com.syrotro.vivo.txtreader.view.Paragraph;

import emo.main.SystemConfig;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragParams;
import emo.main.drag.DragType;
import emo.wp.control.KeyModifiers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtScrollView extends FrameLayout implements Runnable,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ITxtView {

    private static final boolean DEBUG = true;
    private static final String TAG = "TxtScrollView";

    /**
     * Host callbacks for dialogs, toasts, scroll and fling notifications and layout sizes such as
     * the bottom bar height. getViewRect, dispatchDraw and onScrollChanged call it without a null
     * check, so it must be set for as long as the view is used.
     */
    private TxtEventListener txtEventListener;
    /**
     * Target saved by goToPage before init has run; init passes it, with distanceX and distanceY,
     * to goToPageImpl, where those two are fractions of the page's width and height.
     */
    private int pageToGoTo = 0;

    private float distanceX = 0;
    private float distanceY = 0;

    public static final float ZOOM_DOUBLE_CLICK = 2.5f;
    public static final float ZOOM_MAX = 5f;
    public static final float ZOOM_MIN = 1f;
    /**
     * Maps a mouse pointer type to the style resource that loadPointerIcon reads. Only
     * MOUSE_TYPE_ON_TEXT is registered; for MOUSE_TYPE_DEFAULT, setMouseIcon uses a system icon
     * and never looks in this table.
     */
    public static SparseIntArray MOUSE_TYPE_RES_ARRAY = new SparseIntArray();

    public static final int MOUSE_TYPE_DEFAULT = 0;
    public static final int MOUSE_TYPE_ON_TEXT = 1;

    static {
        MOUSE_TYPE_RES_ARRAY.put(MOUSE_TYPE_ON_TEXT, R.style.yozo_office_txt_mouse_on_text);
    }

    private final TxtModel txtModel;
    /**
     * Animates flings, D-pad scrolls and the bounce back from overscroll; computeScroll pulls each
     * new position from it and applies it through the clamping scrollTo.
     */
    private OverScroller mScroller;

    /**
     * True once a touch has moved past the touch slop, set either in onInterceptTouchEvent or in
     * onTouchEvent. Move events scroll, and ACTION_UP considers a fling, only while it is true. It
     * is cleared on up and cancel.
     */
    private boolean mDragging = false;

    public int getScrollDistanceY() {
        return scrollDistanceY;
    }

    private int scrollDistanceY = 0;

    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMinVelocity;
    private int mShowFastScrollBarVelocity;
    /**
     * Page that getLineAnchor positions rows against. drawSearch, drawSelect, drawSearchAll and
     * search assign it before measuring, so any new path into getLineAnchor must set it first.
     */
    private int pageNum = 0;
    /**
     * Stepper receives this view both as its view and as its Runnable. It is prodded after each
     * programmatic or touch-driven scroll.
     */
    private final Stepper mStepper;

    /**
     * Direction of the latest drag or fling; getPageLoadRect stretches the page-loading window one
     * and a half screens that way. run resets it to Stop once scrolling settles.
     */
    private ScrollDirection mScrollDirection = ScrollDirection.Stop;
    /**
     * Extra distance that scrollTo and fling allow past the top and bottom limits. This class
     * never assigns it, so it keeps the int default of zero and scrolls clamp exactly at the
     * limits.
     */
    private static int SCROLL_OUT_MAX;
    private static final int SCROLL_OUT_MAX_VALUE = 100;
    private static final float SCROLL_RATIO = 0.3f;

    private static final float OVERSHOOT_TENSION = 0.0f;

    /**
     * Bound to the looper of the thread that constructs the view. It runs the posted save, close,
     * search and dirty-marking tasks and handles the UpdateView and ShowTxtSelectDialog messages,
     * whose what codes are HandlerMsg ordinals.
     */
    private ViewHandler mHandler = new ViewHandler();

    private final Paint fillPaint = fillPaint(Color.WHITE);
    private final Paint scrollPaint = fillScrollPaint();

    /**
     * Connection handed to the soft keyboard by onCreateInputConnection; enterEdit and moveCursor
     * finish its composing text and push the new cursor context into it with setText.
     */
    private TxtInputConnection input;

    /**
     * Shared key listener that onKeyDown and onKeyUp feed, using mText as the editable it updates.
     */
    public TextKeyListener mInputKey;
    /**
     * Receives every touch event first in onTouchEvent and calls back into onDown, onScroll,
     * onLongPress, onSingleTapConfirmed and the double-tap methods of this class.
     */
    private final GestureDetector mGestureDetector;

    /**
     * Line rectangle found by downOnTxt for the last stylus down, with y in screen coordinates and
     * x relative to the view; startPadHandWritePen sends it to the input method.
     */
    private RectF writeRectF;

    /**
     * Pages waiting for a background load, oldest first; getLoadPage trims it to the two newest
     * entries before taking one.
     */
    private LinkedList<PageView> mLoadPagesBlur = new LinkedList<PageView>();


    /**
     * True while a background load task works on a page. LoadPageContent starts the load chain
     * only when this is false; otherwise onPostExecute goes on with the queue.
     */
    private boolean loadThreadRunning = false;

    /**
     * Number of ScrollPageView records allowed in allPageView before findFreeView starts reusing
     * the one farthest from the view centre.
     */
    private int pageViewMaxSize = 4;

    /**
     * Scrollable content size: pageWidth is the model's page width and totalHeight the model's
     * total height plus getCursorHandleHeight. The scroll limits and scroll bars read both, and
     * init and resetPageSizes recompute them.
     */
    float pageWidth = 0;
    float totalHeight = 0;
    /**
     * Scroll bar lengths in pixels, in proportion to the visible share of the content, with a
     * floor of 20. They are zero when the content fits, which paintScrollBar treats as no bar.
     */
    private int mVScrollbarLength = 0;
    private int mHScrollbarLength = 0;

    /**
     * True while a touch drag is scrolling; dismissPageNumberIfIdle clears it two seconds after
     * scrolling settles, together with the page number callback.
     */
    private boolean isScrollFromTouch = false;

    /**
     * drawScrollBar shows the thin bar on every scroll change unless the fast-scroll thumb is up;
     * a fling faster than mShowFastScrollBarVelocity swaps the bar for the thumb.
     * hideScrollBarsIfIdle clears both, but keeps the thumb while a finger holds it.
     */
    private boolean drawScrollBar = false;

    private boolean drawFastScrollBar = false;

    /**
     * True from the start of a fling until run settles the scroll; while it is set, a tap does not
     * send the centre-click callback.
     */
    private boolean isFlingState = false;
    private boolean isLongPress = false;
    private Drawable fastScrollThumb;
    /**
     * Thumb rectangle in document coordinates while the user drags it. It is null otherwise, so
     * paintScrollBar works out the thumb position from the scroll offset.
     */
    private Rect fastScrollBounds;
    private TxtEditor mTxtEditor;
    /**
     * False while undo, redo and replaceAll run, so updateText does not mark the model dirty and
     * the fire methods send no callbacks. Those operations mark the model dirty themselves
     * afterwards.
     */
    private boolean fireCallbackEvent = true;
    /**
     * False during replaceAll, so updateText neither repaints nor scrolls to the cursor after each
     * single replacement.
     */
    private boolean fireScrollToCursor = true;
    private TxtSelectionHelper txtSelectionHelper = null;
    /**
     * penWriteEffective records whether the current stylus session produced input, and the next
     * non-pen down reports it. isStartPenWrite is true once stylus input mode has started, and
     * dispatchTouchEvent then consumes the later pen events.
     */
    private boolean penWriteEffective = false;
    private boolean isStartPenWrite = false;
    /**
     * Absolute vertical distance of the latest onScrollChanged. run sets it to zero, and the
     * delayed idle checks act only if no scroll has happened since.
     */
    private int speedY = 0;

    /**
     * Offsets of the selection before an internal drag move. processDrop stores them together with
     * startPar and endPar, and DragUndoSelect reapplies them.
     */
    private int startOffset;
    private int endOffset;

    enum ScrollDirection {
        Up, Down, Stop
    }

    float lastFastScrollPercent = 0;
    /**
     * Snapshot of the visible content. While it is ready, dispatchDraw draws only this bitmap, so
     * edits made under it stay hidden until disposeViewCache.
     */
    private Cache viewCache;
    /**
     * Share of the current page's text area, between its top and bottom margins, that lies above
     * the clip top. paintContent sets it, and getReadContentFromCurrentPage uses it as the reading
     * position.
     */
    float visibleRate = 0;


    private int startPar, endPar;
    /**
     * Result of the last getViewRect call. scrollTo sets it to null, so paintScrollBar,
     * getFastScrollBounds and the thumb drag code rely on an earlier getViewRect call in the same
     * pass.
     */
    private RectF viewRect;
    /**
     * Zoom focus in view coordinates; setZoom does nothing while it is null.
     */
    private PointF pointCenter;

    // 拖拽后撤销可能需要的属性
    private List<ScrollPageView> allPageView = new ArrayList<ScrollPageView>();
    /**
     * True while a drag is over this view; onDrag and processEnter set it and processDragEnd
     * clears it. It makes insert and backSpace keep their undo records for DragUndo, keeps the
     * selection after a range delete, and switches the painted cursor to the drag cursor.
     */
    private boolean isDragging;

    /**
     * Selection of the moved text after a drop, computed at the end of processDrop; processDragEnd
     * and DragRedoSelect reapply it.
     */
    private int afterDragStartPar, afterDragEndPar;
    private int afterDragStartOff, afterDragEndOff;
    /**
     * Selection captured at the long press that starts an internal drag; processDrop reads it to
     * delete the source text.
     */
    private SelectionInfo selectionInfo = null;

    /**
     * Undo records of the insert and the delete made during a drag, kept so DragUndo can join them
     * into one TxtDragUndoEdit.
     */
    private TxtUndoInfo insertInfo;
    private TxtUndoInfo deleteInfo;

    /**
     * Set when a drag leaves this view and cleared when one enters. A drop while it is set is not
     * handled as a move within the document.
     */
    private boolean isDragOut;

    /**
     * True when the drag started from a long press on this view's own selection, which makes a
     * drop here a move rather than a plain insert.
     */
    private boolean isDragLoc = false;
    /**
     * downX and downY hold the last touch position used to move the fast-scroll thumb.
     * downFastScrollThumb is true while a touch that began on the thumb is dragging it.
     */
    private float downX, downY;
    private boolean downFastScrollThumb;
    private Rect fastScrollDownBounds;

    /**
     * Set once a move drop has registered its combined drag undo, so that processDragEnd restores
     * the moved selection.
     */
    private boolean isNeedUndo = false;

    /**
     * Handler message codes; their ordinals are used as Message.what.
     */
    enum HandlerMsg {
        UpdateView, ShowTxtSelectDialog;
    }

    /**
     * Callbacks that TxtSelectionHelper uses to scroll this view and to learn its bounds while a
     * handle is dragged.
     */
    private TxtSelectionHelper.Callback selectionCallback = new TxtSelectionHelper.Callback() {


        // Scrolls, then re-applies the selection at the finger's last on-screen position converted
        // to document coordinates, so the selection grows while content moves under a still
        // finger. When no selection handle takes the point but the cursor handle is held, the
        // cursor follows instead, without restarting the blink.
        @Override
        public void autoScroll(int dx, int dy) {
            scrollByXY(dx, dy);
            float x = txtSelectionHelper.getCurrentX() + getScrollX();
            float y = txtSelectionHelper.getCurrentY() + getScrollY();

            if (!txtSelectionHelper.setSelection(x, y)) {
                if (!txtSelectionHelper.hitCursor()) {
                    return;
                }

                float[] point = txtSelectionHelper.moveCursorPoint(x, y);
                enterEdit(point[0], point[1], false);
            }

            postInvalidate();
        }

        // Fills scrollLimit with how far the view may still scroll in each direction. left and top
        // equal the current scroll offsets. right equals getRightLimit minus scrollX, because
        // r.width() minus r.right is minus r.left. Example: a right limit of 300 and scrollX 100
        // give 200. bottom works the same way with getBottomLimit.
        @Override
        public void getScrollLimit(Rect scrollLimit) {
            if (scrollLimit != null) {
                Rect r = new Rect();
                getViewRect().roundOut(r);

                scrollLimit.left = r.left - getLeftLimit();
                scrollLimit.top = r.top - getTopLimit();

                scrollLimit.right = getRightLimit() + r.width() - r.right;
                scrollLimit.bottom = getBottomLimit() + r.height() - r.bottom;
            }
        }

        // Reports the view's frame in parent coordinates; on phones the usable bottom is raised by
        // 92dp.
        @Override
        public void getViewBounds(RectF viewBounds) {
            if (viewBounds != null) {
                viewBounds.left = getLeft();
                viewBounds.top = getTop();
                viewBounds.right = getRight();
                viewBounds.bottom = getBottom();

                if (SystemConfig.PHONE) {
                    viewBounds.bottom = getBottom() - Utils.getDpPixel(getContext(), 92f);
                }

            }
        }
    };
    private final Paint findTextPaint = findTextPaint();
    private final Paint findAllTextPaint = findAllTextPaint();
    private String findText;
    private int findDataIndex = 0;
    private List<SearchInfo> allFindData;
    private boolean isShowScrollPercent = true;
    private boolean flagPaintColor = true;

    private int talraVelLimitTopY;
    private boolean isInSelectArea;
    private float mLastX;
    private float mLastY;
    private float flingVelocityY;

    /**
     * The context must be an Activity, because it is cast for the drag listener. Scroll, velocity,
     * selection, editor and input helpers are all created here, so the view is ready for events
     * once attached.
     */
    public TxtScrollView(Context context, TxtModel txtModel, TxtEventListener txtEventListener, int screenWidth, int screenHeight) {
        super(context);

        this.txtEventListener = txtEventListener;
        this.txtModel = txtModel;
        mScroller = new OverScroller(getContext());
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Threshold a quarter of the way from the minimum to the maximum fling velocity, in
        // integer arithmetic. Example: minimum 50 and maximum 8000 give 50 + 7950 / 4 = 2037.
        mShowFastScrollBarVelocity = mMinVelocity + (mMaxVelocity - mMinVelocity) / 4;
        setFocusable(true);
        setFocusableInTouchMode(true);
        mStepper = new Stepper(this, this);
        setBackgroundColor(Color.LTGRAY);
        this.mGestureDetector = new GestureDetector(getContext(), this);

        txtSelectionHelper = new TxtSelectionHelper(context, txtModel, selectionCallback, this);

        //更新滚动条，滑动速度快时使用,可设置无背景图片
        fastScrollThumb = getResources().getDrawable(SystemConfig.PHONE ?
                R.drawable.yozo_ui_fast_scrollbar_thumb_phone : R.drawable.yozo_ui_fast_scrollbar_thumb, null);
        mTxtEditor = new TxtEditor(this);
        input = new TxtInputConnection(this, true);
        this.mInputKey = TextKeyListener.getInstance();
        this.mText = new TxtStringBuilder(this);
        // The cast throws if the context is not an Activity; the listener uses the Activity to
        // request drag and drop permissions.
        setOnDragListener(new TxtDragListener((Activity) context));
    }

    public void setTalraVelLimitTopY(int talraVelLimitTopY) {
        this.talraVelLimitTopY = talraVelLimitTopY;
    }

    /**
     * Sets the model's current page at once. When the view has not been initialized, the scroll
     * itself waits for init, and only the latest target is kept.
     */
    public void goToPage(int index, float x, float y) {
        txtModel.setCurrentPageIndex(index);
        if (isInitialized) {
            goToPageImpl(index, x, y);
        } else {
            pageToGoTo = index;
            distanceX = x;
            distanceY = y;
        }
    }

    /**
     * Set once by init; goToPage and resetPageSizes check it, since the sizes they use are not
     * known before then.
     */
    private boolean isInitialized = false;

    /**
     * init reads the view's width and height, so it is posted to the message queue rather than
     * called directly.
     */
    public void showDocument() {
        post(() -> init());
    }

    /**
     * Runs only once. It works out the content size and the scroll bar lengths, then scrolls to
     * any target that goToPage saved. Example: view height 1000 and total height 5000 give a
     * vertical bar of 1000 / 5000 * 1000 = 200 pixels; a 40000 pixel document would give 25
     * pixels.
     */
    private void init() {
        if (isInitialized) {
            return;
        }

        Loger.d("init");

        isInitialized = true;

        pageWidth = txtModel.getPageSize().x;
        totalHeight = txtModel.getTotalHeight() + getCursorHandleHeight();

        int pageHeight = (int) getViewRect().height();

        if (totalHeight > pageHeight) {
            mVScrollbarLength = (int) (pageHeight / totalHeight * pageHeight);
            mVScrollbarLength = Math.max(20, mVScrollbarLength);
        } else {
            mVScrollbarLength = 0;
        }

        // Horizontal bar only when the page is wider than the view: width 1080 and page 1600 give
        // 1080 / 1600 * 1080 = 729.
        if (pageWidth > getWidth()) {
            mHScrollbarLength = (int) (getWidth() / pageWidth * getWidth());
            mHScrollbarLength = Math.max(20, mHScrollbarLength);
        } else {
            mHScrollbarLength = 0;
        }

        goToPageImpl(pageToGoTo, distanceX, distanceY);
    }

    /**
     * Set by dispose. After that, onTouchEvent and onInterceptTouchEvent swallow every event and
     * the idle page-number callback is skipped.
     */
    boolean isDisposed = false;

    /**
     * Stops scrolling, drops queued loads, shuts down the cursor blink executor and clears the
     * page records.
     */
    public void dispose() {
        isDisposed = true;
        stopScroller();

        if (mLoadPagesBlur.size() > 0) {
            mLoadPagesBlur.clear();
        }

        if (blink != null && !blink.isShutdown()) {
            blink.shutdownNow();
            blink = null;
        }

        clearBitmapCache();
    }

    public int getContentWidth() {
        return (int) txtModel.getPageSize().x;
    }

    public int getContentHeight() {
        return (int) txtModel.getTotalHeight();
    }

    /**
     * Off-screen bitmap with its own canvas. create reuses an existing bitmap that is at least as
     * large as asked. width and height record the requested size, not the bitmap's.
     */
    protected static class Cache {

        public Bitmap bitmap;
        public Canvas canvas;

        public int width;
        public int height;


        /**
         * Example: a 1080x1800 bitmap is kept for a 1080x1700 request, but recycled and replaced
         * for 1080x1900.
         */
        void create(int width, int height) {
            if (bitmap != null) {
                if (bitmap.getWidth() < width || bitmap.getHeight() < height) {
                    bitmap.recycle();
                    bitmap = null;
                    canvas = null;
                }
            }

            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            this.width = width;
            this.height = height;
        }

        boolean ready() {
            return bitmap != null;
        }

        /**
         * Recycles the bitmap, so callers must not keep references to it afterwards.
         */
        void reset() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            canvas = null;
            width = 0;
            height = 0;
        }

        @Override
        public String toString() {
            return "Cache{" + "width=" + width + ", height=" + height + '}';
        }
    }

    public float getZoomValue() {
        return txtModel.getZoomValue();
    }

    /**
     * Rasterises a drawable at its intrinsic size into a new ARGB bitmap; loadPointerIcon uses it
     * for pointer icons.
     */
    private Bitmap getBitmapByDrawable(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same size and scroll bar computation as init, without scrolling; edits and zoom call it
     * after the layout height changes. It does nothing before init.
     */
    public void resetPageSizes() {
        if (!isInitialized) {
            return;
        }

        pageWidth = txtModel.getPageSize().x;
        totalHeight = txtModel.getTotalHeight() + getCursorHandleHeight();

        int pageHeight = (int) getViewRect().height();

        if (totalHeight > pageHeight) {
            mVScrollbarLength = (int) (pageHeight / totalHeight * pageHeight);
            mVScrollbarLength = Math.max(20, mVScrollbarLength);
        } else {
            mVScrollbarLength = 0;
        }

        if (pageWidth > getWidth()) {
            mHScrollbarLength = (int) (getWidth() / pageWidth * getWidth());
            mHScrollbarLength = Math.max(20, mHScrollbarLength);
        } else {
            mHScrollbarLength = 0;
        }
    }

    /**
     * Constant 100 pixels that init and resetPageSizes add to the model's total height.
     */
    private float getCursorHandleHeight() {
        return 100f;
    }

    /**
     * Scrolls so that the fractional point (x, y) of the page sits at the view's top-left. An
     * index past the last page goes to the top of the last page. Example: page top 3000, height
     * 1500 and y 0.5 give goY 3750. x is scaled by the page width only, without the page's left
     * edge.
     */
    private void goToPageImpl(final int index, float x, float y) {
        if (txtModel == null || index < 0) {
            return;
        }

        int n = index;

        if (n >= txtModel.getPageCount()) {
            n = txtModel.getPageCount() - 1;
            x = 0;
            y = 0;
        }

        PageView pageView = txtModel.getPage(n);
        if (pageView == null) {
            return;
        }

        RectF bound = pageView.getBounds();

        int goX = (int) (x * bound.width());
        int goY = (int) (bound.top + y * bound.height());
        goToByXY(goX, goY);
    }

    /**
     * Scrolls, then prods the stepper like every other programmatic scroll.
     */
    private void goToByXY(int x, int y) {
        scrollTo(x, y);
        mStepper.prod();
    }

    /**
     * Every scroll passes through here, including View.scrollBy and the scroller positions from
     * computeScroll. x is clamped to [0, getRightLimit()], and y to the top and bottom limits
     * widened by SCROLL_OUT_MAX. Example: page width 1200 and view width 1080 give a right limit
     * of 120, so scrollTo(500, y) lands at x 120. The cached viewRect is dropped because it no
     * longer matches.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.min(Math.max(x, getLeftLimit()), getRightLimit()),
                Math.min(Math.max(y, getTopLimit() - SCROLL_OUT_MAX), getBottomLimit() + SCROLL_OUT_MAX));
        viewRect = null;
    }

    private int getLeftLimit() {
        return 0;
    }

    /**
     * Zero when the page is not wider than the view, which turns off horizontal scrolling.
     */
    private int getRightLimit() {
        return Math.max(0, (int) pageWidth - this.getWidth());
    }

    private int getTopLimit() {
        return 0;
    }

    /**
     * Content height minus the visible height, plus the height of the selection's end anchor when
     * there is one. Example: total 5100, visible 1800 and anchor 60 give 3360. Calling getViewRect
     * here also refreshes viewRect.
     */
    private int getBottomLimit() {
        RectF bRectF = txtSelectionHelper.getEndRBRect();
        return Math.max(
                0,
                (int) totalHeight - (int) getViewRect().height()
                        + (int) (bRectF == null ? 0 : bRectF.height()));
    }

    /**
     * Converts a raw screen y into the parent's coordinate space by subtracting the parent's
     * on-screen top; without a parent, the raw value is returned.
     */
    @SuppressWarnings("deprecation")
    private float getFixedY(View view, float rawY) {
        if (view.getParent() == null) {
            return rawY;
        }

        View parent = (View) view.getParent();
        int parentPosition[] = new int[2];
        parent.getLocationOnScreen(parentPosition);

        return rawY - parentPosition[1];
    }

    @SuppressWarnings("deprecation")
    private float getFixedY(View view, MotionEvent event) {
        return getFixedY(view, event.getRawY());
    }

    public static Paint fillPaint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    public static Paint fillScrollPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Everything is drawn in document coordinates, because the canvas already carries the scroll
     * offset. The clip reaches below the view rectangle by the bottom bar's height, so content
     * also fills that strip.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        emo.main.Utils.setNightModeCanvas(this.getContext(), canvas, 0);
        RectF r = new RectF();
        r.set(getViewRect());
        r.bottom += txtEventListener.getBottomHeight();

        canvas.save();
        canvas.clipRect(r);

        // Page mode shows grey around the pages; continuous mode fills white.
        canvas.drawColor(txtModel.isPageModel() ? Color.LTGRAY : Color.WHITE);

        // While a snapshot is ready, only the bitmap is drawn, with no scroll bar, anchors, cursor
        // or editor overlay.
        if (viewCache != null && viewCache.ready()) {
            canvas.drawBitmap(viewCache.bitmap, r.left, r.top, null);
            canvas.restore();
            return;
        }

        // The scroll bar is painted inside the clip, so it stays within the content area; anchors
        // and the cursor below are drawn after the clip is restored.
        boolean ok = paintContent(canvas);

        paintScrollBar(canvas);

        canvas.restore();


        // Anchors and the cursor need painted pages, because drawArea updates the anchor
        // rectangles while paintContent runs.
        if (txtSelectionHelper != null && ok) {
            // Anchors show while a handle is being dragged; otherwise only when no scroll bar is
            // visible and the view is not in TalraVel mode.
            boolean paintAchore = txtSelectionHelper.hitSelection() || (!drawScrollBar && !drawFastScrollBar && !(TalraVelHelper.isInTalraVelMode));
            if (paintAchore) {
                txtSelectionHelper.paintStartEndAnchor(canvas);
            }
            // The cursor is painted only in edit mode with focus; flagPaintColor carries the blink
            // phase.
            if (!isReadMode) {
                if (hasFocus()) {
                    if (isDragging) {
                        txtSelectionHelper.paintDragCursor(canvas, flagPaintColor);
                    } else {
                        txtSelectionHelper.paintCursor(canvas, flagPaintColor);
                    }
                }
            }
        }


        // The editor overlay is drawn last, above the cursor and the anchors.
        mTxtEditor.onDraw(canvas);
    }

    /**
     * Scrolls by half the visible height per key press, with velocityY being 1 or -1. Example: a
     * visible height of 1800 gives 900 pixels. computeScroll animates it after the invalidate.
     */
    private void verticalDpadScroll(int velocityY) {
        mScroller.startScroll(getScrollX(), getScrollY(), 0, velocityY
                * (int) getViewRect().height() / 2);
        postInvalidate();
    }

    /**
     * Shorthand for a normal insert, with withDelete false.
     */
    private void insert(String text, SelectionInfo selectionInfo, TxtUndoInfo undoInfo) {
        insert(text, selectionInfo, undoInfo, false);
    }

    /**
     * Fills undoInfo with what the edit does. Without a selection, and when not called after a
     * deletion, the cursor is recorded as an empty range. With a selection, backSpace first
     * removes it and records the range and removed text, then the recursive call inserts at the
     * resulting cursor; withDelete keeps that call from overwriting the recorded range.
     */
    private void insert(String text, SelectionInfo selectionInfo, TxtUndoInfo undoInfo, boolean withDelete) {
        if (selectionInfo == null && !withDelete) {
            int offset = txtSelectionHelper.getCursorOffsetParaOffset();
            int index = txtSelectionHelper.getCursorOffsetParaIndex();
            fireUndoableUpdateSelection(undoInfo, index, offset, index, offset);
        }
        fireUndoableUpdateInsertStr(undoInfo, text);
        if (selectionInfo == null) {
            int offset = txtSelectionHelper.getCursorOffsetParaOffset();
            int index = txtSelectionHelper.getCursorOffsetParaIndex();
            insertText(text, index, offset, undoInfo);
        } else {
            backSpace(selectionInfo, undoInfo);
            insert(text, null, undoInfo, true);
        }
    }

    /**
     * A line break first finishes any composing text and restarts the input method, then marks an
     * undo edit break before inserting.
     */
    public void insert(String text) {
        if ("\n".equals(text)) {
            if (input != null) {
                input.finishComposingText();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.restartInput(this);
            }
            TxtUndoManager.getUndoManager().editBreak();
        }
        insert(text, false);
    }

    /**
     * Text containing emoji is rejected with a toast. Composing text gets an undo edit only when
     * it replaces a selection; otherwise every insert registers one. During a drag, its record is
     * kept in insertInfo for DragUndo.
     */
    public void insert(String text, boolean composing) {
        if (emo.main.Utils.hasEmoji(text)) {
            txtEventListener.showToastMessage(getResources().getString(R.string.yozo_ui_do_not_print_expression));
            return;
        }
        TxtUndoInfo undoInfo;
        if (composing) {
            undoInfo = getSelectionInfo() != null ? new TxtUndoInfo() : null;
            insert(text, getSelectionInfo(), undoInfo);
            if (undoInfo != null) {
                TxtInsertUndoEdit tue = new TxtInsertUndoEdit(this, undoInfo);
                TxtUndoManager.getUndoManager().addActiveEdit(tue);
            }
        } else {
            undoInfo = new TxtUndoInfo();
            if (isDragging) {
                insertInfo = undoInfo;
            }
            insert(text, getSelectionInfo(), undoInfo);
            TxtInsertUndoEdit tue = new TxtInsertUndoEdit(this, undoInfo);
            tue.setComposingText(composing);
            TxtUndoManager.getUndoManager().addActiveEdit(tue);
        }
        fireUpdateToolBarEvent();
        // Marks that the pen session produced text; dispatchTouchEvent reports this on the next
        // non-pen down.
        penWriteEffective = true;
    }

    @Override
    public void insertText(String text, int index, int offset) {
        insertText(text, index, offset, false);
    }

    /**
     * With retrun set, the cursor moves one step left after inserting. No undo record is made,
     * because the undo info passed on is null.
     */
    @Override
    public void insertText(String text, int index, int offset, boolean retrun) {
        insertText(text, index, offset, null);
        if (retrun) {
            txtSelectionHelper.moveCursorLeft();
        }
    }

    /**
     * A lone newline splits the paragraph through addParagraph. Other text goes into the model,
     * and updateText then lays the pages out again, moves the cursor and records it.
     */
    public void insertText(String text, int index, int offset, TxtUndoInfo undoInfo) {
        try {
            if (text.equals("\n")) {
                addParagraph(index, offset, undoInfo);
            } else {
                TxtEditorInfo updateInfo = txtModel.insertString(text, index, offset);
                updateText(updateInfo, undoInfo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes between two paragraph positions. Equal positions delete one character before the
     * offset. Example: paragraph "abc" with offset 2 loses "b", and the cursor goes to 1. At
     * offset 0 the separator to the previous paragraph is deleted instead. For a range, the
     * removed text is recorded first, because deleteParagraph changes the paragraphs it is read
     * from. During a drag the selection is kept for processDrop.
     */
    public void delete(int index1, int offset1, int index2, int offset2,
                       TxtUndoInfo undoInfo) {
        if (index1 == index2 && offset1 == offset2) {
            if (offset1 == 0) { // 段首删除时删掉的是段与段之间的换行符
                fireUndoableUpdateDelStr(undoInfo, "\n");
                deleteParagraph(0, 0, index1, index1, undoInfo);
            } else {
                // Here the paragraph text is edited in place, not through the model's insert and
                // delete calls; updateText then lays it out again from this paragraph.
                Paragraph paragraph = txtModel.getParagraph(index1);
                StringBuilder builder = new StringBuilder(paragraph.text);
                int offset = offset1 - 1;
                String text = builder.substring(offset, offset1);
                builder.deleteCharAt(offset);
                paragraph.text = builder.toString();
                TxtEditorInfo txtEditorInfo = new TxtEditorInfo();
                txtEditorInfo.paragraph = paragraph;
                txtEditorInfo.cursorIndex = offset;
                fireUndoableUpdateDelStr(undoInfo, text);
                updateText(txtEditorInfo, undoInfo);
            }
        } else {
            fireUndoableUpdateDelStr(undoInfo, getSelectedText(index1, offset1, index2, offset2));
            deleteParagraph(offset1, offset2, index1, index2, undoInfo);
            if (!isDragging) {
                clearSelection();
            }
        }
    }

    /**
     * Builds a one-line mouse selection at y from startX to endX, in document coordinates, and
     * deletes it with a normal undoable backspace.
     */
    public void deleteSelectText(float startX, float endX, float y) {
        if (txtSelectionHelper == null) {
            return;
        }
        txtSelectionHelper.setMouseSelectionDown(startX, y);
        txtSelectionHelper.setSelectionStart(startX, y);
        txtSelectionHelper.setSelectionEnd(endX, y);
        backSpace();
    }

    @Override
    public void deleteText(int paraIndex1, int offset1, int paraIndex2, int offset2) {
        deleteText(paraIndex1, offset1, paraIndex2, offset2, false);
    }

    /**
     * With nextChar, the cursor moves right first. The undo info is null, so nothing is recorded.
     */
    @Override
    public void deleteText(int paraIndex1, int offset1, int paraIndex2, int offset2, boolean nextChar) {
        if (nextChar) {
            txtSelectionHelper.moveCursorRight();
        }
        delete(paraIndex1, offset1, paraIndex2, offset2, null);
    }

    /**
     * Applies the model's edit result, and the order matters. The cursor is recorded for undo, the
     * pages are laid out again from the edited paragraph and recounted, and the model is marked
     * dirty unless callbacks are suppressed. Then the cursor is placed and the content size is
     * recomputed from the new layout. A null result does nothing.
     */
    private void updateText(TxtEditorInfo curOffsetInfo, TxtUndoInfo undoInfo) {
        if (curOffsetInfo == null) {
            return;
        }
        fireUndoableUpdateCursor(undoInfo, curOffsetInfo.paragraph.getParaIndex(), curOffsetInfo.cursorIndex);
        txtModel.resetPageAndParagraphByEdit(curOffsetInfo.paragraph.getParaIndex());
        // 编辑、输入后引起页面编码格式等的变化,所以需重新进行按页码定位
        txtModel.calculatePageForEdit();
        // 不是Undo, Redo才产生修改
        if (fireCallbackEvent) {
            txtModel.setMustSave(true);
        }
        // 设置新的选中焦点
        txtSelectionHelper.setCursorInParagraph(curOffsetInfo);

        resetPageSizes();

        // The anchor rectangle is read now, after the cursor has moved, while the scroll itself
        // runs on a later loop turn.
        if (fireScrollToCursor) {
            postInvalidate();
            RectF cursorAnchorRect = txtSelectionHelper.getCursorAnchorRect();
            post(() -> postScrollToCursor(cursorAnchorRect));
        }
    }

    private void postScrollToCursor(RectF rect) {
        scrollToCursor(rect);
    }

    private void postCloseEvent() {
        fireCloseEvent();
    }

    /**
     * close, save and saveAs post their callbacks, so the listener runs on a later loop turn, and
     * only if callbacks are enabled at that time.
     */
    public void close() {
        mHandler.post(() -> postCloseEvent());
    }

    private void postSaveEvent() {
        fireSaveEvent();
    }

    public void save(boolean isDeploy) {
        mHandler.post(() -> postSaveEvent());
    }

    private void postSaveAsEvent() {
        fireSaveAsEvent();
    }

    public void saveAs() {
        mHandler.post(() -> postSaveAsEvent());
    }

    /**
     * Passes the same offset and paragraph as both start and end, so the model splits the
     * paragraph at one point.
     */
    private void addParagraph(int paragraphIndex, int offset,
                              TxtUndoInfo undoInfo) {
        TxtEditorInfo curOffsetInfo = txtModel.addParagraph(offset, offset, paragraphIndex, paragraphIndex);
        updateText(curOffsetInfo, undoInfo);
    }

    /**
     * Removes the text from offset1 of paragraphIndex1 to offset2 of paragraphIndex2 and applies
     * the resulting cursor.
     */
    private void deleteParagraph(int offset1, int offset2,
                                 int paragraphIndex1, int paragraphIndex2, TxtUndoInfo undoInfo) {
        TxtEditorInfo refreshOffsetInfo = txtModel.deleteParagraph(offset1, offset2, paragraphIndex1, paragraphIndex2);
        updateText(refreshOffsetInfo, undoInfo);
    }

    /**
     * Draws in document coordinates, so positions include the scroll offset. It reads the viewRect
     * field that getViewRect refreshes at its start.
     */
    private void paintScrollBar(Canvas canvas) {
        emo.main.Utils.setNightModeCanvas(getContext(), canvas, 0);
        int pageHeight = (int) getViewRect().height();
        if ((drawScrollBar || drawFastScrollBar) && mVScrollbarLength > 0
                && totalHeight > pageHeight) {
            if (drawScrollBar) {
                float rectWidth = Utils.dip2px(getContext(), 3f);
                float rectRight = Utils.dip2px(getContext(), 2f);

                float x = (float) getScrollY() / (float) (getHeight() - mVScrollbarLength);
                // The thumb top moves through the free track in proportion to the scroll. Example:
                // visible 1800, total 9000, bar 360 and scrollY 3600 give 3600 + 1440 * 0.5 =
                // 4320.
                float y = (float) getScrollY() + (pageHeight - mVScrollbarLength) * (getScrollY() / (totalHeight - pageHeight));
                canvas.drawRoundRect(new RectF(viewRect.right - rectWidth - rectRight, y, viewRect.right - rectRight, y + mVScrollbarLength), 2f, 2f, scrollPaint);
            } else if (drawFastScrollBar) {
                Rect bound = fastScrollBounds != null ? fastScrollBounds :getFastScrollBounds();
                fastScrollThumb.setBounds(bound);

                // 起始位置是0时不绘制
                if (getScrollY() != 0) {
                    fastScrollThumb.draw(canvas);
                }
            }

        }

        if (drawScrollBar && mHScrollbarLength > 0 && pageWidth > getWidth()) {
            float rectHeight = Utils.dip2px(getContext(), 3f);
            float rectBottom = Utils.dip2px(getContext(), 2f);

            float x = (float) getScrollY() / (float) (getHeight() - mVScrollbarLength);
            float y = (float) getScrollY() + x * (pageHeight - mVScrollbarLength);

            // The horizontal thumb works the same way: page 1600, view 1080, bar 729 and scrollX
            // 260 give 260 + 351 * 0.5 = 435.5.
            x = (float) getScrollX() / (pageWidth - getWidth());
            y = getScrollX() + x * (getWidth() - mHScrollbarLength);

            canvas.drawRoundRect(new RectF(y, viewRect.bottom - rectHeight - rectBottom, y + mHScrollbarLength, viewRect.bottom - rectBottom), 2f, 2f, scrollPaint);
        }
    }

    /**
     * Thumb position in document coordinates. It starts below a visible title bar, counting the
     * bar's translation, and moves through the visible height like the thin bar. Example: no bar,
     * visible 1800, thumb 120, total 9000 and scrollY 3600 give 3600 + 1680 * 0.5 = 4440. A thumb
     * past the content end is pinned to the view bottom; a negative y moves it to the view top.
     */
    private Rect getFastScrollBounds() {
        View appFrameTitleBar = getRootView().findViewById(R.id.yozotxt_application_frame_title_bar);
        float barHeight = 0;
        if (appFrameTitleBar != null && appFrameTitleBar.getVisibility() == View.VISIBLE) {
            barHeight = appFrameTitleBar.getHeight() + appFrameTitleBar.getTranslationY();
        }
        int pivotH = (int) getViewRect().height();
        float width = fastScrollThumb.getIntrinsicWidth();
        float offset = Utils.dip2px(getContext(), 2F);
        float height = fastScrollThumb.getIntrinsicHeight();
        float y = barHeight + getScrollY() + (pivotH - height) * (getScrollY() / (totalHeight - pivotH));
        if (y + height > totalHeight) {
            y = getScrollY() + pivotH - height;
        } else if (y < 0) {
            y = getScrollY();
        }
        return new Rect((int) (viewRect.right - width - offset), (int) y, (int) (viewRect.right - offset), (int) (y + height));
    }

    /**
     * Snapshot of the current view at the view's size, taken before undo, redo and replace all.
     */
    public void prepareViewCache() {
        prepareViewCache(0, 0);
    }

    /**
     * Creates a fresh Cache at least the view's size, or larger as the add values ask, and paints
     * the pages into it shifted by the view's origin, so the bitmap's top-left is the view's
     * top-left. Errors are logged.
     */
    public void prepareViewCache(int addWidth, int addHeight) {
        try {
            RectF viewRect = getViewRect();
            int width = Math.round(Math.max(viewRect.width(), addWidth));
            int height = Math.round(Math.max(viewRect.height(), addHeight));

            viewCache = new Cache();
            viewCache.create(width, height);

            int saveCount = viewCache.canvas.save();
            viewCache.canvas.translate(-viewRect.left, -viewRect.top);

            emo.main.Utils.setNightModeCanvas(this.getContext(), viewCache.canvas, 0);

            paintContent(viewCache.canvas);
            viewCache.canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.writeException(e);
        }
    }

    /**
     * Must follow prepareViewCache, because viewCache is used without a null check. It recycles
     * the bitmap and repaints from the pages.
     */
    public void disposeViewCache() {
        viewCache.reset();
        viewCache = null;
        postInvalidate();
    }


    /**
     * Draws every page that meets the canvas clip, with search highlights and the selection, and
     * returns whether any page was drawn. The walk starts two pages before the model's current
     * page and runs downward, or upward when that page begins below the clip top. Pages that miss
     * the clip are skipped until one lies more than 300 pixels past the clip in the walking
     * direction. Drawing also updates the current page, visibleRate and the load queue. An
     * exception stops the walk but keeps the result so far.
     */
    public boolean paintContent(Canvas canvas) {
        boolean painted = false;
        try {
            RectF clipRect = new RectF();
            clipRect.set(canvas.getClipBounds());

            int indexOfCurrentPageBeforeDraw = txtModel.getCurrentPageIndex();
            int pageIndex = Math.max(0, indexOfCurrentPageBeforeDraw - 2);
            PageView pageView = txtModel.getPage(pageIndex);

            // Example: current page 5 starts the walk at page 3. If page 3's top is below the clip
            // top, the walk goes up instead.
            boolean back2Top = pageView != null && pageView.getBounds().top > clipRect.top;

            while (pageIndex >= 0 && pageIndex < txtModel.getPageCount()) {
                pageView = txtModel.getPage(pageIndex);

                if (pageView == null || !pageView.isVisible(clipRect)) {
                    if (pageView == null) {
                        break;
                    }

                    if (!back2Top && pageView.getBounds().top > clipRect.bottom	+ 300) {
                        break;
                    }

                    if (back2Top && pageView.getBounds().bottom < clipRect.top - 300) {
                        break;
                    }

                    if (back2Top) {
                        pageIndex--;
                    } else {
                        pageIndex++;
                    }

                    continue;
                }



                RectF bound = pageView.getBounds();

                // The current page becomes the one whose first page-height slice contains the
                // clip's top centre; pageSize.y is used, not the bound height.
                if (indexOfCurrentPageBeforeDraw != pageView.getPageIndex()) {
                    RectF pageOneBound = new RectF(bound);
                    PointF pageSize = txtModel.getPageSize();
                    pageOneBound.bottom = pageOneBound.top + pageSize.y;

                    if (pageOneBound.contains(clipRect.centerX(), clipRect.top)) {
                        indexOfCurrentPageBeforeDraw = pageView.getPageIndex();
                        txtModel.setCurrentPageIndex(indexOfCurrentPageBeforeDraw);
                    }
                }

                // Example: clip top 3300, page top 3000, margins 50 and 50, and page height 1500
                // give (3300 - 3000 - 50) / 1400, about 0.18. The value is clamped at zero inside
                // the top margin.
                if (indexOfCurrentPageBeforeDraw == pageIndex) {
                    visibleRate = Math.max(0, (clipRect.top - bound.top - txtModel.getMarginTop())
                            / (bound.height() - txtModel.getMarginTop() - txtModel.getMarginBottom()));
                }

                painted = true;
                // The model draws the page at the origin, so the canvas is moved to the page's
                // bounds and then back.
                canvas.translate(bound.left, bound.top);

                int draw = pageView.getPageIndex();
                Loger.d("indexOfPage " + draw + " draw:" + txtModel.drawPageBitmap(draw, canvas));
                canvas.translate(-bound.left, -bound.top);

                // A page without a matching record is queued for a background load.
                if (!isPageLoaded(pageView)) {
                    LoadPageContent(pageView);
                }

                // 移动或者看到光标时不显示查找结果
                if (!txtSelectionHelper.hasCursor() || !hasFocus()) {
                    // 绘制当前搜索文字背景颜色（区别于搜索全部的文字背景颜色）
                    drawSearch(pageIndex, findDataIndex, canvas);
                }

                //  搜索所有的区域
                drawSearchAll(pageIndex, canvas);
                // 选择区域
                drawSelect(canvas, pageIndex);

                if (back2Top) {
                    pageIndex--;
                } else {
                    pageIndex++;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return painted;
    }

    /**
     * Highlights only the current match, index currentFindDataIndexOnCurrentPage, on the given
     * page; drawFindDataArea skips it when none of the page's lines hold it. Offsets are made
     * absolute by adding the paragraph's start offset.
     */
    private void drawSearch(int indexOfPage, int currentFindDataIndexOnCurrentPage,
                            Canvas canvas) {
        if (allFindData == null || allFindData.size() <= 0) {
            return;
        }
        pageNum = indexOfPage;
        Line[] line = getLinesInfo4FindText(indexOfPage);
        SearchInfo findInfo = allFindData.get(currentFindDataIndexOnCurrentPage);
        Paragraph info = txtModel.getAllParagraphs().get(
                findInfo.getParagraphIndex());
        long start = info.getStartOffset() + findInfo.getStartOffset();
        long end = info.getStartOffset() + findInfo.getEndOffset();
        if (line != null) {
            // 1：当前查找结果
            drawFindDataArea(
                    line,
                    1,
                    start,
                    end,
                    findInfo,
                    canvas);
        }
    }

    /**
     * For each paragraph on the page inside the selection, passes an absolute range to
     * drawSelectDataArea: from the selection start or the paragraph start, to the selection end or
     * the paragraph end. The cutType bits mark the paragraph holding the selection start (0x1000)
     * and the one holding its end (0x100); drawArea uses them to place the anchors.
     */
    private void drawSelect(Canvas canvas, int indexOfPage) {
        if (!txtSelectionHelper.hasSelection()) {
            return;
        }
        pageNum = indexOfPage;
        Line[] line = getLinesInfo4FindText(indexOfPage);
        if (line == null) {
            return;
        }

        PageView pageView = txtModel.getAllPages().get(indexOfPage);
        int startPageParaIndex = pageView
                .getStartParaIndex();
        int endPageParaIndex = pageView.getEndParaIndex();

        int paraIndexStart = txtSelectionHelper.getStartOffsetParaIndex();
        int paraIndexEnd = txtSelectionHelper.getEndOffsetParaIndex();
        for (int i = startPageParaIndex; i <= endPageParaIndex; i++) {
            if (paraIndexStart > i || paraIndexEnd < i) {
                continue;
            }
            int offset = 0;
            int cutType = 0;
            // 0x1000：选区在该段开始，0x100：选区在该段结束
            if (paraIndexStart == i) {
                offset = txtSelectionHelper.getStartOffsetParaOffset();
                cutType = 0x1000;
            }
            if (paraIndexEnd == i) {
                cutType = cutType | 0x100;
            }
            Paragraph findInfo = txtModel.getParagraph(i);
            drawSelectDataArea(
                    canvas,
                    line,
                    cutType,
                    findInfo.getStartOffset() + offset,
                    paraIndexEnd == i ? findInfo.getStartOffset()
                            + txtSelectionHelper.getEndOffsetParaOffset()
                            : findInfo.getEndOffset());
        }
    }

    /**
     * Flattens the page's lines into Line objects with absolute offsets and a running row number
     * j, which getLineAnchor turns into a y position. A page inside one paragraph takes its line
     * range directly. Otherwise the first paragraph adds lines from its start line, middle
     * paragraphs add all lines and the last adds lines up to its end line. Returns null when the
     * page's first or last paragraph has no line breaks computed.
     */
    private Line[] getLinesInfo4FindText(int index) {
        PageView pageView = txtModel.getPage(index);
        if (pageView == null) {
            return null;
        }
        int startParIndex = pageView.getStartParaIndex();
        int endParIndex = pageView.getEndParaIndex();
        int startLineIndex = pageView.getStartLineIndex_startPara();
        int endLineIndex = pageView.getEndLineIndex_endPara();

        Paragraph startPar = txtModel.getParagraph(startParIndex);
        Paragraph endPar = txtModel.getParagraph(endParIndex);

        if (startPar == null || endPar == null || !startPar.breakTextOk() || !endPar.breakTextOk()) {
            return null;
        }

        // 获取当前页的所有行
        Line[] lineInfos;
        Vector<Line> lineInfoVector = new Vector<Line>();
        if (startParIndex == endParIndex) {
            Line line;
            for (int i = startLineIndex, j = 0; i <= endLineIndex; i++, j++) {
                long paraParaStartOffset = startPar.getStartOffset();
                int[] offset = startPar.mLines.get(i);

                line = new Line(startParIndex,
                        paraParaStartOffset + offset[0], paraParaStartOffset
                        + offset[1], index, j);
                lineInfoVector.add(line);
            }
            lineInfos = lineInfoVector.toArray(new Line[lineInfoVector.size()]);
        } else {
            Line line;
            for (int i = startParIndex, j = 0; i <= endParIndex; i++) {
                // 开始段
                if (i == startParIndex) {
                    for (int k = startLineIndex; k <= startPar.mLines.size() - 1; k++, j++) {
                        long paraParaStartOffset = startPar.getStartOffset();
                        int[] offset = startPar.mLines.get(k);
                        line = new Line(startParIndex, paraParaStartOffset
                                + offset[0], paraParaStartOffset + offset[1],
                                index, j);
                        lineInfoVector.add(line);
                    }
                } else if (i == endParIndex) {
                    for (int k = 0; k <= endLineIndex; k++, j++) {
                        long paraParaStartOffset = endPar.getStartOffset();
                        int[] offset = endPar.mLines.get(k);
                        line = new Line(endParIndex, paraParaStartOffset
                                + offset[0], paraParaStartOffset + offset[1],
                                index, j);
                        lineInfoVector.add(line);
                    }
                }
                // 中间段
                else {
                    Paragraph paraInfo = txtModel.getParagraph(i);
                    for (int k = 0; k <= paraInfo.mLines.size() - 1; k++, j++) {
                        long paraParaStartOffset = paraInfo.getStartOffset();
                        int[] offset = paraInfo.mLines.get(k);
                        line = new Line(i, paraParaStartOffset + offset[0],
                                paraParaStartOffset + offset[1], index, j);
                        lineInfoVector.add(line);
                    }
                }

            }
            lineInfos = lineInfoVector.toArray(new Line[lineInfoVector.size()]);
        }

        return lineInfos;
    }

    /**
     * Walks the page's lines and draws the part of [drawStart, drawEnd] that falls on each. The
     * line holding drawStart gets bit 0x10 and the line holding drawEnd gets bit 0x1. Example:
     * lines [100,140) and [140,190) with range 120 to 180. The first line gets 20 characters from
     * column 20 with 0x10, the second 40 characters from column 0 with 0x1, and then the method
     * returns.
     */
    private void drawSelectDataArea(Canvas canvas, Line[] lineInfo,
                                    int cutType, long drawStart, long drawEnd) {
        int dataStart;
        int dataLength;
        int lineCutType;

        Line line;
        Paragraph paragraph;
        for (int i = 0; i < lineInfo.length; i++) {
            line = lineInfo[i];
            // Skips non-empty lines ending at or before the start, and lines starting after the
            // start and at or after the end. An empty line at the start is kept, so an empty
            // selection can still be drawn.
            if ((line.getEndOffset() > line.getStartOffset()
                    && line.getEndOffset() <= drawStart)
                    || (line.getStartOffset() > drawStart && line.getStartOffset() >= drawEnd)) {
                continue;
            }
            paragraph = txtModel.getParagraph(line.getParagraphIndex());
            dataStart = (int) (drawStart - line
                    .getStartOffset());

            // 0x10：选区在该行开始，0x1：选区在该行结束
            if (drawStart >= line.getStartOffset()) {
                int startCutType = cutType | 0x10;
                if (drawEnd > line.getEndOffset()) {
                    if (drawEnd > line.getEndOffset()) {
                        drawArea(canvas, line, paragraph,
                                (int) (line.getEndOffset() - drawStart),
                                dataStart, i, startCutType);
                    }
                    continue;
                }
                lineCutType = startCutType | 0x1;
                dataLength = (int) (drawEnd - drawStart);

            } else {
                if (drawEnd > line.getEndOffset()) {
                    if (drawEnd > line.getEndOffset()) {
                        drawArea(canvas, line, paragraph,
                                (int) (line.getEndOffset() - line
                                        .getStartOffset()), 0, i,
                                cutType);
                    }
                    continue;
                }
                lineCutType = cutType | 0x1;
                dataLength = (int) (drawEnd - line.getStartOffset());
                dataStart = 0;
            }
            drawArea(canvas, line, paragraph, dataLength,
                    dataStart, i, lineCutType);

            return;
        }
    }

    /**
     * Measures the line's text with the model paint: f is the width before the selected part and e
     * is its width, placed on the row rectangle from getLineAnchor. Out-of-range columns return
     * without drawing. A rectangle with both paragraph-start and line-start bits becomes the start
     * anchor, and one with both end bits becomes the end anchor, so the anchors follow what was
     * last painted.
     */
    private void drawArea(Canvas canvas, Line lines, Paragraph paragraph,
                          int dataLength, int dataStart, int index, int cutType) {

        if (lines == null || paragraph == null || paragraph.text == null)
            return;
        int paraStartOffset = (int) (lines.getStartOffset() - paragraph
                .getStartOffset());
        int paraEndOffset = (int) (lines.getEndOffset() - paragraph
                .getStartOffset());

        String str = paragraph.text.substring(paraStartOffset, paraEndOffset);

        Paint pain = txtModel.getPaint();

        if (dataStart < 0 || dataStart > str.length()) {
            return;
        }
        if (dataStart + dataLength < dataStart
                || dataStart + dataLength > str.length()) {
            return;
        }
        float f = pain.measureText(str, 0, dataStart);
        float e = pain.measureText(str, dataStart, dataStart + dataLength);
        // 空选区按一个换行符的宽度绘制
        if (dataLength == 0) {
            e = pain.measureText("\n");
        }
        RectF startRectF = getLineAnchor(pageNum, index);
        float left = startRectF.left + f;
        float top = startRectF.top;
        float right = left + e;
        float buttom = startRectF.bottom;
        if (txtSelectionHelper != null) {
            txtSelectionHelper.paintSelectionRect(canvas, new RectF(left, top, right, buttom));
            if ((cutType & 0x1010) == 0x1010) {
                txtSelectionHelper.setStartAnchor(new RectF(left, top, right, buttom));
            }
            if ((cutType & 0x101) == 0x101) {
                txtSelectionHelper.setEndAnchor(new RectF(left, top, right, buttom));
            }
        }

    }

    /**
     * Fill colour for the current search match; findAllTextPaint below colours all the other
     * matches.
     */
    private Paint findTextPaint() {
        Paint paint = new Paint();
        paint.setColor(0x400074CD);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private Paint findAllTextPaint() {
        Paint paint = new Paint();
        paint.setColor(0x99FFDD62);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Binary search for any match whose paragraph lies on the page, then a linear pass over the
     * narrowed range that draws each such match and stops at the first one past the page. This
     * relies on allFindData being ordered by paragraph index. Example: matches in paragraphs 2, 7,
     * 9 and 15, and a page of paragraphs 6 to 10. mid 1 (paragraph 7) is on the page, so the scan
     * from 0 draws 7 and 9 and stops at 15.
     */
    private void drawSearchAll(int index, Canvas canvas) {
        if (allFindData == null || allFindData.size() <= 0) {
            return;
        }
        pageNum = index;
        Line[] line = getLinesInfo4FindText(index);
        if (line != null) {
            int startIndex = 0;
            int endIndex = allFindData.size() - 1;
            int start = 0;
            int end = allFindData.size() - 1;
            SearchInfo info;
            // 找到包含当前段落号的段落的范围
            int mid;
            long startOffset;
            long endOffset;
            while (startIndex <= endIndex) {
                mid = (startIndex + endIndex) / 2;
                // 如果找到包含当前段落号的段落的范围,查找相应匹配范围的开始和结束索引
                if (allFindData.get(mid).getParagraphIndex() < txtModel
                        .getAllPages().get(index).getStartParaIndex()) {
                    startIndex = mid + 1;
                    start = startIndex;
                } else if (allFindData.get(mid).getParagraphIndex() > txtModel
                        .getAllPages().get(index).getEndParaIndex()) {
                    endIndex = mid - 1;
                    end = endIndex;
                } else {
                    for (int i = start; i <= end; i++) {
                        if (allFindData.get(i).getParagraphIndex() < txtModel
                                .getAllPages().get(index).getStartParaIndex()) {
                            continue;
                        }
                        if (allFindData.get(i).getParagraphIndex() > txtModel
                                .getAllPages().get(index).getEndParaIndex()) {
                            return;
                        }

                        info = allFindData.get(i);
                        Paragraph paragraph = txtModel.getAllParagraphs()
                                .get(info.getParagraphIndex());
                        startOffset = paragraph.getStartOffset()
                                + info.getStartOffset();

                        endOffset = paragraph.getStartOffset()
                                + info.getEndOffset();
                        // 0：全部查找结果
                        drawFindDataArea(line, 0, startOffset,
                                endOffset, info, canvas);
                    }

                    return;
                }
            }

        }
    }

    /**
     * Draws a match line by line. markType tells drawFindArea which part of the line to cover: 0
     * means the match starts and ends on this line, 1 that it starts here, 2 that it ends here,
     * and 3 that it covers the whole line. The method returns after the line where the match ends.
     */
    private void drawFindDataArea(Line[] line, int paintType, long drawStart,
                                  long drawEnd, SearchInfo info, Canvas canvas) {
        Line tempLine;
        Paragraph paragraph;
        int startOffset;
        int endOffset;
        int markType;
        int searchStart = info.getStartOffset();
        int searchEnd = info.getEndOffset();
        for (int i = 0; i < line.length; i++) {
            tempLine = line[i];

            if (tempLine.getEndOffset() <= drawStart
                    || tempLine.getStartOffset() > drawEnd) {
                continue;
            }
            paragraph = txtModel.getParagraph(tempLine
                    .getParagraphIndex());
            // startOffset and endOffset are the line's bounds relative to its paragraph.
            startOffset = (int) (tempLine.getStartOffset() - paragraph
                    .getStartOffset());
            endOffset = (int) (tempLine.getEndOffset() - tempLine
                    .getStartOffset()) + startOffset;
            // 0：结果在本行开始并结束，1：在本行开始，2：在本行结束，3：覆盖整行
            if (drawStart >= tempLine.getStartOffset()) {
                if (drawEnd <= tempLine.getEndOffset()) {
                    drawFindArea(canvas, tempLine, paragraph, searchStart, searchEnd,
                            searchStart, startOffset, endOffset, i, 0, paintType);
                    return;
                }
                markType = 1;
            } else {
                if (drawEnd <= tempLine.getEndOffset()) {
                    drawFindArea(canvas, tempLine, paragraph, searchStart, searchEnd,
                            searchStart, startOffset, endOffset, i, 2, paintType);
                    return;
                }
                markType = 3;
            }
            drawFindArea(canvas, tempLine, paragraph, searchStart, searchEnd,
                    searchStart, startOffset, endOffset, i, markType, paintType);
        }
    }

    /**
     * Widths come from the model paint: f1 is the offset from the line start and f2 the highlight
     * width. In case 0 the width is the length of findText, not of the match. If measuring goes
     * out of bounds, the exception is printed and the widths computed so far are used.
     */
    private void drawFindArea(Canvas canvas, Line lines, Paragraph paragraph,
                              int searchStart, int searchEnd, int offsetStart,
                              int paraStartOffset, int paraEndOffset, int drawIndex,
                              int markType, int paintType) {
        if (lines == null || paragraph == null || paragraph.text == null) {
            return;
        }
        float f1 = 0;
        float f2 = 0;

        String str = paragraph.text.substring(paraStartOffset, paraEndOffset);

        Paint pain = txtModel.getPaint();
        try {
            switch (markType) {
                case 0: {
                    int start = offsetStart - paraStartOffset;
                    f1 = pain.measureText(str, 0, start);
                    f2 = pain.measureText(str, start, findText.length() + start);
                    break;
                }
                case 1: {
                    int start = offsetStart - paraStartOffset;
                    f1 = pain.measureText(str, 0, start);
                    f2 = pain.measureText(str, start, paraEndOffset - paraStartOffset);
                    break;
                }
                case 2:
                    f1 = pain.measureText(str, 0, 0);
                    f2 = pain.measureText(str, 0, searchEnd - paraStartOffset);
                    break;
                case 3:
                    f1 = pain.measureText(str, 0, 0);
                    f2 = pain.measureText(str, 0, paraEndOffset - paraStartOffset);
                    break;
                default:
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        RectF startLineAncher = getLineAnchor(pageNum, drawIndex);

        float left = startLineAncher.left + f1;
        float top = startLineAncher.top;
        float right = left + f2;
        float bottom = startLineAncher.bottom;

        // The current match is padded outward by 1dp times the zoom; the other matches are inset
        // by 2dp times the zoom.
        if (paintType == 1) {
            float paddingY = Utils.dip2px(getContext(), 1f) * getZoomValue();
            RectF findRect = new RectF(left, top - paddingY, right, bottom + paddingY);
            canvas.drawRect(findRect, findTextPaint);
        } else if (paintType == 0) {
            float paddingY = Utils.dip2px(getContext(), 2f) * getZoomValue();
            RectF findRect = new RectF(left, top + paddingY, right, bottom - paddingY);
            canvas.drawRect(findRect, findAllTextPaint);
        }

    }

    /**
     * Zero-width rectangle at the left margin for row lineIndexOfPage of the page. Example: page
     * top 3000, top margin 60, line height 48 and row 5 give top 3300 and bottom 3348. Callers add
     * the measured text widths to its left.
     */
    private RectF getLineAnchor(int pageIndex, int lineIndexOfPage) {
        PageView pageInfo = txtModel.getPage(pageIndex);
        RectF pageBond = pageInfo.getBounds();
        float totalHeight = txtModel.getActualLineHeight();
        float startLeft = txtModel.getMarginLeft();
        float topY = pageBond.top + txtModel.getMarginTop() + totalHeight * lineIndexOfPage;
        return new RectF(startLeft, topY, startLeft, topY + totalHeight);
    }

    /**
     * Returns the highlight rectangles on the line holding the match start and on the line holding
     * its end; either is null when that line is not on the page. search uses them to decide how
     * far to scroll.
     */
    private RectF[] getFindDataRect(int indexOfCurrentPage, SearchInfo info) {
        RectF startRectF = null;
        RectF endRectF = null;
        Line[] line = getLinesInfo4FindText(indexOfCurrentPage);
        Paragraph paragraph = txtModel.getAllParagraphs().get(
                info.getParagraphIndex());
        int searchStart = info.getStartOffset();
        int searchEnd = info.getEndOffset();
        long start = paragraph.getStartOffset() + searchStart;
        long end = paragraph.getStartOffset() + searchEnd;
        if (line != null) {
            Line tempLine;
            for (int i = 0; i < line.length; i++) {
                tempLine = line[i];
                // Line holding the end: spans from the later of the match start and the line
                // start, to the match end.
                if (tempLine.getStartOffset() < end && tempLine.getEndOffset() >= end) {
                    int startOffset = (int) (tempLine.getStartOffset() - paragraph.getStartOffset());
                    long paraLength = tempLine.getEndOffset() - tempLine.getStartOffset();

                    // 从当前行开始绘画，需定位到前一页查找文字背景结束字符索引处
                    int lineSearchStart = Math.max(searchStart, startOffset);
                    String str = paragraph.text.substring(startOffset, (int) (startOffset + paraLength));

                    Paint paint = txtModel.getPaint();
                    float f = paint.measureText(str, 0, searchEnd - startOffset);
                    float e = paint.measureText(str, 0, lineSearchStart - startOffset);
                    RectF rect = getLineAnchor(pageNum, i);
                    float left = rect.left + e;
                    float top = rect.top;
                    float right = rect.left + f;
                    float buttom = rect.bottom;
                    endRectF = new RectF(left, top, right, buttom);
                }
                // Line holding the start: spans from the match start to the earlier of the match
                // end and the line end.
                if (tempLine.getStartOffset() <= start
                        && tempLine.getEndOffset() > start) {
                    int startOffset = (int) (tempLine.getStartOffset() - paragraph
                            .getStartOffset());
                    int lineEndOffset = (int) (tempLine
                            .getEndOffset() - tempLine.getStartOffset() + startOffset);
                    // 从当前行查找文字背景，如果查找结束字符索引在当前行，则该作用在当前行结束
                    int lineSearchEnd = Math.min(searchEnd, lineEndOffset);
                    String str = paragraph.text.substring(startOffset, lineEndOffset);
                    Paint paint = txtModel.getPaint();
                    float f = paint.measureText(str, 0, searchStart - startOffset);
                    float e = paint.measureText(str, 0, lineSearchEnd - startOffset);
                    RectF rect = getLineAnchor(pageNum, i);
                    float left = rect.left + f;
                    float top = rect.top;
                    float right = rect.left + e;
                    float buttom = rect.bottom;
                    startRectF = new RectF(left, top, right, buttom);
                }
            }
        }
        return new RectF[]{startRectF, endRectF};
    }

    /**
     * scrollBy goes through the clamping scrollTo, and the stepper is prodded afterwards.
     */
    public void scrollByXY(int deltaX, int deltaY) {
        scrollBy(deltaX, deltaY);
        mStepper.prod();
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Second try, posted by scrollToReadSelection, made when the highlight is still not in place
     * after the first scroll.
     */
    private void scrollToReadSelectionIfHidden() {
        if (!isHighlightVisible(true)) {
            Log.d(TAG, "一次没滚到为，再来一次。。。。");
            scrollToReadSelection();
        }
    }

    /**
     * Runs 50ms after scrolling settles and hides the bars only if no scroll has happened since;
     * the thumb stays while a finger holds it.
     */
    private void hideScrollBarsIfIdle() {
        if (speedY == 0) {
            this.drawScrollBar = false;
            if (!this.downFastScrollThumb) {
                this.drawFastScrollBar = false;
            }
            postInvalidate();
        }
    }

    /**
     * Runs two seconds after scrolling settles. If the view is still idle, it restores the default
     * friction and tells the listener to hide the page number.
     */
    private void dismissPageNumberIfIdle() {
        if (speedY == 0) {
            mScroller.setFriction(ViewConfiguration.getScrollFriction());
            postInvalidate();
            if (!isDisposed) {
                isScrollFromTouch = false;
                txtEventListener.onPageNumberDismiss();
            }
        }
    }

    /**
     * Settle step, run through the stepper. While the scroller is still moving, it prods again and
     * returns. Once the scroller stops, any overscroll is animated back to the nearest limit, the
     * fling state is cleared and the idle checks are scheduled; a selection gets its dialog 300ms
     * later.
     */
    @Override
    public void run() {
        try {
            mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());
            if (!mScroller.isFinished()) {
                mStepper.prod();
                return;
            }

            // Example: scrollY -40 animates 40 pixels down to 0; scrollY 3400 with a bottom limit
            // of 3360 animates 40 pixels up.
            if (getScrollY() < 0 || getScrollY() > getBottomLimit()) {
                if (getScrollY() < 0) {
                    mScroller.startScroll(getScrollX(), getScrollY(), 0,
                            -getScrollY());
                } else {
                    mScroller.startScroll(getScrollX(), getScrollY(), 0,
                            getBottomLimit() - getScrollY());
                }
                mStepper.prod();
            }

            isFlingState = false;
            speedY = 0;

            // 页数显示延迟2s再消失
            this.mHandler.postDelayed(() -> dismissPageNumberIfIdle(), 2000);

            this.mHandler.postDelayed(() -> hideScrollBarsIfIdle(), 50);
            mScrollDirection = ScrollDirection.Stop;
            if (txtSelectionHelper != null && txtSelectionHelper.hasSelection()) {
                this.mHandler.sendEmptyMessageDelayed(HandlerMsg.ShowTxtSelectDialog.ordinal(), 300);
            }
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.writeException(e);
        }

    }

    /**
     * Applies each scroller step. On phones, a position above the top is reported to the listener
     * when flingVelocityY is positive, or when it is negative and the listener's layout scroll is
     * greater than that position. The view itself stops at 0.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();
            // 手机上不越过顶部，越界部分交给外部处理
            if (DeviceInfo.isPhone() && currY < 0) {
                if (flingVelocityY > 0
                        || flingVelocityY < 0 && txtEventListener.getDocumentLayoutScrollY() > currY) {
                    txtEventListener.onFlingFix(currY);
                }
                currY = 0;
            }
            scrollTo(currX, currY);
            postInvalidate();
        }
    }

    /**
     * Every scroll change shows the thin bar unless the fast thumb is up, and reports the distance
     * to the listener. The distance is zero while at or above the top, and while past a positive
     * bottom limit. Example: moving from 0 to -30 reports 0.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        int dy = t - oldt;
        speedY = Math.abs(dy);
        if (!drawFastScrollBar) {
            drawScrollBar = true;
        }
        // 在顶部或越过底部时不传递滚动距离
        int scrolled = (oldt <= 0 && t <= 0) || (getScrollY() > getBottomLimit() && getBottomLimit() > 0) ? 0 : dy;
        txtEventListener.onScrolling(scrolled);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * x is the new vertical scroll offset. The current page is that offset divided by the page
     * height; for example, 4500 / 1500 gives page 3.
     */
    public void fastScrollTo(int x) {
        scrollTo(getScrollX(), x);
        txtModel.setCurrentPageIndex(getScrollY() / (int) txtModel.getPageSize().y);
        mStepper.prod();
    }

    /**
     * Synchronized because background load tasks call it. Until pageViewMaxSize records exist, a
     * new record is put first. After that, the record whose bound centre is farthest from the view
     * centre is reused and moved to the front. Example: view centre 5000 and records centred at
     * 1000, 4800, 5600 and 9500 reuse the one at 9500.
     */
    public synchronized ScrollPageView findFreeView(int w, int h, RectF bound) {

        // Half the visible height via a shift: 1800 >> 1 is 900.
        float centerY = getScrollY() + ((int) getViewRect().height() >> 1);

        ScrollPageView pageView = null;

        if (allPageView.size() < pageViewMaxSize) {
            pageView = new ScrollPageView(bound);
            allPageView.add(0, pageView);
        } else {
            float max = 0;
            int delete = allPageView.size() - 1;

            float gap;
            for (int i = allPageView.size() - 1; i >= 0; i--) {
                gap = Math.abs(allPageView.get(i).bound.centerY() - centerY);
                if (gap > max) {
                    max = gap;
                    delete = i;
                }
            }

            pageView = allPageView.get(delete);
            pageView.bound = bound;

            allPageView.remove(pageView);
            allPageView.add(0, pageView);
        }

        return pageView;
    }

    /**
     * Clears all page records, so isPageLoaded fails for every page and the next paint queues them
     * all again.
     */
    private synchronized void clearBitmapCache() {
        clearPageView();
    }

    private synchronized void clearPageView() {
        allPageView.clear();
    }

    /**
     * Lays the document out again and forgets the page records, since their spans no longer match.
     */
    public void doReLayout() {
        txtModel.doNormalReLayout();
        clearBitmapCache();
    }

    /**
     * The page is marked as loading before it is queued, so LoadPageContent does not queue it
     * twice.
     */
    private synchronized void addLoadPageQueue(PageView pageView) {
        pageView.setLoading(true);
        mLoadPagesBlur.add(pageView);
    }

    private void doLoad() {
        if (mLoadPagesBlur.size() > 0) {
            doLoadPage();
        }
    }


    /**
     * Queues a page that is neither loading nor loaded, and starts the chain if no task is
     * running; a running task picks the page up in onPostExecute.
     */
    private void LoadPageContent(final PageView pageView) {
        if (!(pageView.isLoading() || isPageLoaded(pageView))) {
            addLoadPageQueue(pageView);

            if (!loadThreadRunning) {
                doLoad();
            }
        }
    }

    /**
     * A page counts as loaded only if a record with its key also covers the same paragraph and
     * line span, so a new layout makes it load again.
     */
    private synchronized boolean isPageLoaded(PageView pageView) {

        for (ScrollPageView bitmap : allPageView) {
            if (bitmap.key != pageView.getKey()) {
                continue;
            }

            if (!isLayoutChange(bitmap, pageView)) {
                return true;
            }
        }

        return false;
    }

    private boolean isLayoutChange(ScrollPageView bitmapForPage, PageView pageView) {
        return bitmapForPage.startParaIndex != pageView.getStartParaIndex()
                || bitmapForPage.endParaIndex != pageView.getEndParaIndex()
                || bitmapForPage.startLineIndex_startPara != pageView
                .getStartLineIndex_startPara()
                || bitmapForPage.endLineIndex_endPara != pageView
                .getEndLineIndex_endPara();
    }

    /**
     * Keeps only the two newest queued pages, clearing the loading flag of those it drops so they
     * can be queued again, then takes the older of the two. Example: [p1, p2, p3, p4] drops p1 and
     * p2, returns p3 and leaves p4.
     */
    private synchronized PageView getLoadPage() {

        if (mLoadPagesBlur.size() > 0) {
            int size = mLoadPagesBlur.size();

            // 只保留最近加入的两页等待加载
            while (size > 2) {
                PageView pageView = mLoadPagesBlur.removeFirst();

                if (pageView != null) {
                    pageView.setLoading(false);
                }

                size--;
            }

            return mLoadPagesBlur.removeFirst();
        }

        return null;
    }

    /**
     * Loads one queued page in an AsyncTask. The background part skips a page that is no longer
     * inside the load window; otherwise it takes a record through findFreeView, has the model draw
     * the page bitmap and fills the record. onPostExecute runs on the main thread: it clears the
     * loading flag, asks for a repaint when scrolling has stopped and the page is visible, and
     * starts the next load.
     */
    public void doLoadPage() {
        final PageView pageView = getLoadPage();
        if (pageView != null) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The window is checked when the task runs, because scrolling may have
                        // moved on since the page was queued. loadThreadRunning is set only after
                        // this check.
                        if (!pageView.isVisible(getPageLoadRect())) {
                            return null;
                        }

                        loadThreadRunning = true;

                        int width = (int) pageView.getWidth();
                        int height = (int) pageView.getHeight();

                        ScrollPageView bitmapForPage = findFreeView(width,
                                height, pageView.getBounds());

                        // The record's key and span are filled in after drawPageBitmap returns, so
                        // isPageLoaded reports the page only once it has been drawn.
                        if (bitmapForPage != null) {
                            txtModel.drawPageBitmap(pageView
                                    .getPageIndex(), null);

                            bitmapForPage.key = pageView.getKey();
                            bitmapForPage.startParaIndex = pageView
                                    .getStartParaIndex();
                            bitmapForPage.startLineIndex_startPara = pageView
                                    .getStartLineIndex_startPara();
                            bitmapForPage.endParaIndex = pageView
                                    .getEndParaIndex();
                            bitmapForPage.endLineIndex_endPara = pageView
                                    .getEndLineIndex_endPara();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    pageView.setLoading(false);

                    // UpdateView repaints and tells the listener that a visible page finished
                    // loading.
                    if (mScroller.isFinished() && pageView.isVisible(getViewRect())) {
                        mHandler.sendEmptyMessage(HandlerMsg.UpdateView.ordinal());
                    }

                    loadThreadRunning = false;

                    if (mLoadPagesBlur.size() > 0) {
                        doLoad();
                    }
                }

            }.execute();
        }
    }

    public float getCurrentViewVisibleRate() {
        return visibleRate;
    }

    /**
     * Region where queued pages are worth loading. When scrolling down it covers the view plus one
     * and a half views below; when scrolling up, one and a half views above plus the view; at
     * rest, one view above and one below. Example: scrollY 3000, height 1800 and Down give 3000 to
     * 7500.
     */
    public RectF getPageLoadRect() {
        int screenHeght = (int) getViewRect().height();

        if (mScrollDirection == ScrollDirection.Down) {
            return new RectF(getScrollX(), getScrollY(), getScrollX()
                    + getWidth(), getScrollY() + screenHeght
                    + screenHeght * 1.5f);
        }

        if (mScrollDirection == ScrollDirection.Up) {
            return new RectF(getScrollX(), getScrollY() - screenHeght * 1.5f,
                    getScrollX() + getWidth(), getScrollY() + screenHeght);
        }

        return new RectF(getScrollX(), getScrollY() - screenHeght,
                getScrollX() + getWidth(), getScrollY() + screenHeght
                + screenHeght);
    }

    /**
     * Visible document rectangle at the current scroll, minus the bottom bar's height. Each call
     * allocates a new rectangle, so callers may change it; the result is also stored in viewRect.
     */
    RectF getViewRect() {
        viewRect = new RectF(getScrollX(), getScrollY(),
                getScrollX() + getWidth(), getScrollY() + getHeight());
        viewRect.bottom -= txtEventListener.getBottomHeight();
        return viewRect;
    }

    /**
     * Reads timeLength characters starting at the reading position derived from visibleRate, and
     * returns the start offset with the text.
     */
    public Object[] getReadContentFromCurrentPage(int timeLength) {

        float rate = getCurrentViewVisibleRate();
        txtModel.setMarkOffset(rate);
        return getReadContentByReadOffset(txtModel.getMarkOffset(), timeLength);
    }

    /**
     * Both ends are mapped to paragraph positions; an end past the document is clamped to the last
     * paragraph's end.
     */
    public Object[] getReadContentByReadOffset(long markOffset, int timeLength) {
        int[] paraInfo = getOffsetInfo(markOffset);
        int[] paraInfoEnd = getOffsetInfo(markOffset + timeLength);
        String text = getSelectedText(paraInfo[0], paraInfo[1], paraInfoEnd[0],
                paraInfoEnd[1]);
        return new Object[]{markOffset, text};
    }

    /**
     * Joins text across paragraphs: the first from offset1, the last up to offset2, and middle
     * ones whole. Offsets past a paragraph's end are clamped. Example: paragraphs "abc", "def",
     * "ghi" with (0, 1) to (2, 2) give "bc" + "def" + "gh". Null paragraphs are skipped.
     */
    public String getSelectedText(int paraIndex1, int offset1, int paraIndex2,
                                  int offset2) {
        StringBuilder builder = new StringBuilder();
        if (paraIndex1 == paraIndex2) {
            Paragraph paragraph = txtModel.getParagraph(paraIndex1);
            if (paragraph != null) {
                String text = paragraph.text;
                int min = Math.min(offset1, text.length());
                int max = Math.min(offset2, text.length());
                text = text.substring(min, max);
                builder.append(text);
            }
        } else {
            for (int i = paraIndex1; i <= paraIndex2; i++) {
                Paragraph paragraph = txtModel.getParagraph(i);
                if (paragraph != null) {
                    String text = paragraph.text;
                    int length = text.length();
                    if (i == paraIndex1) {
                        text = text.substring(Math.min(offset1,
                                length));
                    } else if (i == paraIndex2) {
                        text = text.substring(0,
                                Math.min(offset2, length));
                    }
                    builder.append(text);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Maps an absolute offset to {paragraph, offset in paragraph} by a linear scan. An offset on
     * the boundary between two paragraphs belongs to the later one; an offset past the end maps to
     * the last paragraph's end. Example: with paragraphs [0,10] and [10,25], 10 gives {1, 0} and
     * 30 gives {1, 15}.
     */
    private int[] getOffsetInfo(long markOffset) {
        int paraIndex = 0;
        int paraOffset = 0;
        List<Paragraph> paragraphInfos = txtModel.getAllParagraphs();
        int size = paragraphInfos.size();
        for (int i = 0; i < size; i++) {
            Paragraph paragraph = paragraphInfos.get(i);
            if (paragraph.getStartOffset() <= markOffset
                    && markOffset <= paragraph.getEndOffset()) {
                // 判断索引节点是否为末尾，不是末尾设置坐标，避免一个坐标对应两个段落末端（段落重合的位置）（结束和开始各一段）
                if (markOffset == paragraph.getEndOffset()
                        && i < paragraphInfos.size() - 1) {
                    continue;
                }
                paraIndex = i;
                paraOffset = (int) (markOffset - paragraph.getStartOffset());
                break;
            } else {
                // 偏移超出所有段落时定位到最后一段末尾
                if (i == size - 1) {
                    paraOffset = (int) (paragraph.getEndOffset() - paragraph
                            .getStartOffset());
                    paraIndex = i;
                }
            }
        }

        return new int[]{paraIndex, paraOffset};
    }

    public int getCursorRes() {
        return 0;
    }

    /**
     * Finger, stylus and unknown tools count as touch; mouse and eraser do not, and those get
     * mouse-style selection in onDown, onScroll and onTouchEvent.
     */
    private boolean isTouchByFinger(MotionEvent motionEvent) {
        return motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                || motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                || motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN;
    }

    /**
     * Raw screen coordinates are used, so the scroll offset and the title translation do not
     * affect drag deltas.
     */
    private void setLastPosition(MotionEvent motionEvent) {
        mLastX = motionEvent.getRawX();
        mLastY = motionEvent.getRawY();
    }

    /**
     * Scrolls back up when the view bottom is past the content end. Example: a bottom of 9100 and
     * a total height of 9000 scroll by -100.
     */
    public void adjustOverScroll() {
        float viewBottom = getViewRect().bottom;
        if (viewBottom > totalHeight) {
            int dy = (int) (totalHeight - viewBottom);
            scrollBy(0, dy);
        }
    }

    private boolean isOverScrolled() {
        return getScrollY() <= 0 || getScrollY() >= getBottomLimit();
    }

    /**
     * Children are measured without limits, so they can be larger than this view.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Children get only their margins as an unspecified size hint, so they size themselves freely.
     */
    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child
                .getLayoutParams();

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public void resetSelection() {
        txtSelectionHelper.resetSelection();
    }

    public void clearSelection() {
        if (txtSelectionHelper == null) {
            return;
        }
        txtSelectionHelper.clearSelection();
    }

    public void clearCursor() {
        if (txtSelectionHelper == null) {
            return;
        }
        txtSelectionHelper.clearCursor();
    }

    /**
     * Null when any of the four positions is -1; insert and backSpace treat null as no selection
     * and work at the cursor.
     */
    public SelectionInfo getSelectionInfo() {
        if (txtSelectionHelper == null) {
            return null;
        }
        int startParagraph = txtSelectionHelper.getStartOffsetParaIndex();
        int endParagraph = txtSelectionHelper.getEndOffsetParaIndex();
        int startOffset = txtSelectionHelper.getStartOffsetParaOffset();
        int endOffset = txtSelectionHelper.getEndOffsetParaOffset();

        if (startParagraph == -1 || endParagraph == -1 || startOffset == -1
                || endOffset == -1) {
            return null;
        }

        return new SelectionInfo(startParagraph, startOffset, endParagraph,
                endOffset);
    }

    /**
     * Empty range at the cursor, or null when the cursor position is -1.
     */
    public SelectionInfo getCursorSelectionInfo() {
        if (txtSelectionHelper == null) {
            return null;
        }
        int paragraph = txtSelectionHelper.getCursorOffsetParaIndex();
        int offset = txtSelectionHelper.getCursorOffsetParaOffset();

        if (paragraph == -1 || offset == -1) {
            return null;
        }

        return new SelectionInfo(paragraph, offset, paragraph, offset);
    }

    /**
     * Ignored after ACTION_CANCEL and in TalraVel mode. In edit mode, a long press inside the
     * selection starts an internal drag of the selected text, sized by getSelectedRegion.
     * Elsewhere the selection is cleared. For a finger or stylus, read mode then calls setOffset
     * at the point, and edit mode treats the press as a tap that places the cursor.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        if (this.txtSelectionHelper == null || cancelLongPress || TalraVelHelper.isInTalraVelMode) {
            return;
        }

        final float x = motionEvent.getX() + getScrollX();
        final float y = motionEvent.getY() + getScrollY();
        isLongPress = true;
        if (this.isInTxtSelectRegion(x, y) && !this.isReadMode()) {
            DragParams dragParams = new DragParams(this, DragType.TEXT, txtSelectionHelper.getSelectedText(), txtModel.getFontSize(),
                    getSelectedRegion()[0], getSelectedRegion()[1]);
            // The selection is captured before the drag, because processDrop needs the source
            // range after the helper's state has changed.
            selectionInfo = getSelectionInfo();

            selectionInfo.setStartParagraph(txtSelectionHelper.getStartOffsetParaIndex());
            selectionInfo.setStartOffset(txtSelectionHelper.getStartOffsetParaOffset());
            selectionInfo.setEndParagraph(txtSelectionHelper.getEndOffsetParaIndex());
            selectionInfo.setEndOffset(txtSelectionHelper.getEndOffsetParaOffset());
            hideInput();
            isDragLoc = true;
            DragHelper.startDrag(getContext(), motionEvent, dragParams, null);
            return;
        }
        txtSelectionHelper.clearSelection();
        if (isTouchByFinger(motionEvent)) {
            if (this.isReadMode) {
                txtSelectionHelper.setOffset(x, y);
            } else {
                singleTapConfirmed(motionEvent, false);
            }
        }
        postInvalidate();
    }

    /**
     * Approximate drag shadow size. A single line gives its own width; several lines (any newline)
     * give the screen width. The height spans from the start anchor's top to the end anchor's
     * bottom.
     */
    private int[] getSelectedRegion() {

        int iRet = 0;
        Matcher matcher;
        String selectedText = txtSelectionHelper.getSelectedText();
        if (selectedText == null) {
            return new int[]{0, 0};
        }

        matcher = Pattern.compile("\n").matcher(selectedText);
        while (matcher.find()) {
            ++iRet;
        }

        RectF startRectF = txtSelectionHelper.getStartLTRect();
        RectF endRectF = txtSelectionHelper.getEndRBRect();

        int[] regions = new int[2];
        if (iRet == 0) {
            regions[0] = (int) (endRectF.right - startRectF.left);
        } else {
            regions[0] = getResources().getDisplayMetrics().widthPixels;
        }
        regions[1] = (int) (endRectF.bottom - startRectF.top);

        return regions;
    }

    /**
     * Hit test against the selection's bounding box in document coordinates; a multi-line
     * selection uses the full screen width starting at 0.
     */
    private boolean isInTxtSelectRegion(float x, float y) {
        RectF startRectF = txtSelectionHelper.getStartLTRect();
        RectF endRectF = txtSelectionHelper.getEndRBRect();
        boolean isInRegion = false;

        if (startRectF != null && endRectF != null) {
            boolean hasLineChar = txtSelectionHelper.getSelectedText().contains("\n");
            float startX = startRectF.left;
            float endX = endRectF.right;
            float startY = startRectF.top;
            float endY = endRectF.bottom;
            // 多行选择时按整行宽度判断
            if (hasLineChar) {
                endX = getContext().getResources().getDisplayMetrics().widthPixels;
                startX = 0;
                startY = startRectF.top;
                endY = endRectF.bottom;
            }
            if (x >= startX && x <= endX && y >= startY && y <= endY) {
                isInRegion = true;
            }
        }

        return isInRegion;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Cancels the pending selection dialog; the double tap itself does nothing.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        //去掉双击时的选择复制
       mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());

        return false;
    }

    /**
     * Consumes the up event of a double tap and nothing else.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float x = motionEvent.getX() + getScrollX();
            float y = motionEvent.getY() + getScrollY();
            return true;
        }

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return singleTapConfirmed(motionEvent, false);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * While the finger moves, a held selection handle, a held cursor handle or a mouse drag
     * updates the selection or the cursor. The pointer is also saved in parent coordinates for
     * auto scroll. Returns false, because scrolling is done in onTouchEvent.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());
        txtEventListener.dismissTextSelectedDialog();
        if (txtSelectionHelper != null) {
            float x = e2.getX() + getScrollX();
            // A negative y is clamped to the view's top edge before the scroll offset is added.
            float y = Math.max(0, e2.getY()) + getScrollY();
            if (txtSelectionHelper.hitSelection()) {
                if (txtSelectionHelper.setSelection(x, y)) {
                    postInvalidate();
                }
            } else if (txtSelectionHelper.hitCursor()) {
                float[] point = txtSelectionHelper.moveCursorPoint(x, y);
                enterEdit(point[0], point[1], false);
                postInvalidate();
            } else if (!isTouchByFinger(e2) && txtSelectionHelper.setMouseSelection(x, y)) {
                postInvalidate();
            }
            float fixedY = getFixedY(this, e2);
            txtSelectionHelper.setCurrentPos(e2.getX(), fixedY);
        }
        return false;
    }

    /**
     * A tap not on a selection handle clears the selection (except in TalraVel mode) and dismisses
     * its dialog, and sends the centre click unless a fling is running. In edit mode, a tap on the
     * cursor handle image opens the cursor dialog. Any other tap shows the keyboard unless it ends
     * a long press, informs the editor and moves the cursor there. In edit mode the undo manager
     * then gets an edit break.
     */
    private boolean singleTapConfirmed(MotionEvent motionEvent, boolean doubleTap) {
        if (!txtSelectionHelper.hitSelection()) {
            if(!isFlingState)
                txtEventListener.onCallback(TxtEventListener.CallbackType.Onclick_Center);

            mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());
            if (!TalraVelHelper.isInTalraVelMode) {
                txtSelectionHelper.clearSelection();
            }
            txtEventListener.dismissTextSelectedDialog();
            postInvalidate();
        }
        if (isReadMode) {
            return false;
        }
        float x = motionEvent.getX() + getScrollX();
        float y = motionEvent.getY() + getScrollY();

        if (txtSelectionHelper.isInCursorMoveImage(x, y)) {
            showCursorClickDialog();
        } else {
            if (doubleTap) {
                showCursorClickDialog();
            }

            if (!isLongPress) {
                showInput();
            }
            mTxtEditor.onTouchUpEvent(motionEvent);
            enterEdit(x, y);
        }

        TxtUndoManager.getUndoManager().editBreak();

        return true;
    }

    public void enterEdit(float x, float y) {
        enterEdit(x, y, true);
    }

    /**
     * Places the cursor at the document point. During a drag it also records whether the new
     * offset lies inside the dragged range. Only offsets are compared, and processDrop checks
     * paragraphs before using the result.
     */
    private void enterEdit(float x, float y, boolean showBlink) {
        TxtEditorInfo textEditInfo = txtSelectionHelper.setCursorOffset(x, y);
        isInSelectArea = false;
        if (isDragging) {
            if (selectionInfo != null && textEditInfo.cursorIndex <= selectionInfo.getEndOffset() &&
                    textEditInfo.cursorIndex >= selectionInfo.getStartOffset()) {
                isInSelectArea = true;
            }
        }
        enterEdit(textEditInfo, showBlink);
    }

    /**
     * Restarts the blink so its phase begins again, or keeps the cursor steadily visible when
     * showBlink is false. The input method then drops its composing text, restarts and gets the
     * new cursor context.
     */
    private void enterEdit(TxtEditorInfo textEditInfo, boolean showBlink) {
        if (blink != null && !blink.isShutdown()) {
            blink.shutdownNow();
            blink = null;
        }
        if (showBlink) {
            startCursorBlink();
        } else {
            flagPaintColor = true;
        }
        if (input != null) {
            input.finishComposingText();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(this);
            input.setText(textEditInfo);
        }
    }

    /**
     * Toggles the cursor every 500ms after a first 500ms delay. It starts only when no executor
     * exists, so callers shut the old one down first.
     */
    private void startCursorBlink() {
        if (blink == null) {
            blink = Executors.newScheduledThreadPool(10);
            blink.scheduleWithFixedDelay(blinkCommand, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Acts only when scrolling has stopped and nothing is selected; the cursor rectangle is moved
     * to view coordinates for the listener.
     */
    private void showCursorClickDialog() {
        if (!mScroller.isFinished()) {
            return;
        }

        if (!txtSelectionHelper.hasSelection() && mScroller.isFinished()) {
            RectF cursorRect = new RectF();
            cursorRect.set(txtSelectionHelper.getCursorRect());
            cursorRect.offset(-getScrollX(), -getScrollY());
            this.txtEventListener.showCursorClickDialog(cursorRect);
        }
    }

    /**
     * One-shot suppression: when false, the next ShowTxtSelectDialog message skips the dialog, and
     * the handler sets the flag back to true.
     */
    private boolean showSelectDialog = true;

    /**
     * Skipped while scrolling or when the selection is empty; the anchor rectangles are moved to
     * view coordinates.
     */
    private void showSelectedDialog() {
        if (!mScroller.isFinished()) {
            return;
        }

        String selectedText = txtSelectionHelper.getSelectedText();
        if (TextUtils.isEmpty(selectedText)) {
            return;
        }
        RectF startLTRect = txtSelectionHelper.getStartLTRect();
        RectF endRBRect = txtSelectionHelper.getEndRBRect();
        if (startLTRect != null) {
            startLTRect.offset(-getScrollX(), -getScrollY());
        }
        if (endRBRect != null) {
            endRBRect.offset(-getScrollX(), -getScrollY());
        }
        txtEventListener.showTextSelectedDialog(new TextSelectedInfo(startLTRect, endRBRect, selectedText));
    }

    public boolean isFlingState() {
        return isFlingState;
    }

    public void backSpace() {
        backSpace(false);
    }

    /**
     * A document that is just one "\n" paragraph has nothing to delete. Otherwise an undo record
     * is filled in and registered only when backSpace reports a deletion. help is passed on to
     * TxtDeleteUndoEdit; forwardDelete is the caller that sets it.
     */
    public void backSpace(boolean help) {
        if (txtModel.getParagraphCount() == 1) {
            Paragraph paragraph = txtModel.getParagraph(0);
            if (paragraph.text.equals("\n")) {
                clearSelection();
                postInvalidate();
                return;
            }
        }
        TxtUndoInfo undoInfo = new TxtUndoInfo();
        if (isDragging) {
            deleteInfo = undoInfo;
        }
        boolean hasDelete = backSpace(getSelectionInfo(), undoInfo);
        if (hasDelete) {
            TxtDeleteUndoEdit tde = new TxtDeleteUndoEdit(this, undoInfo, help);
            TxtUndoManager.getUndoManager().addActiveEdit(tde);
            fireUpdateToolBarEvent();
        }
    }

    /**
     * Returns false only at the very start of the document when there is no selection. Without a
     * selection, the cursor is recorded as an empty range and the character before it is deleted;
     * with one, the range is recorded and deleted.
     */
    private boolean backSpace(SelectionInfo selInfo, TxtUndoInfo undoInfo) {
        if (selInfo == null) {
            int offset = txtSelectionHelper.getCursorOffsetParaOffset();
            int index = txtSelectionHelper.getCursorOffsetParaIndex();
            if (offset == 0 && index == 0)
                return false;
            fireUndoableUpdateSelection(undoInfo,
                    index,
                    offset, index, offset);
            delete(index,
                    offset, index, offset, undoInfo);
        } else {
            fireUndoableUpdateSelection(undoInfo,
                    selInfo.getStartParagraph(), selInfo.getStartOffset(),
                    selInfo.getEndParagraph(), selInfo.getEndOffset());
            delete(selInfo.getStartParagraph(), selInfo.getStartOffset(),
                    selInfo.getEndParagraph(), selInfo.getEndOffset(), undoInfo);
        }
        return true;
    }

    public void moveSelection(MoveCursor moveCursor) {
        txtSelectionHelper.moveSelection(moveCursor);
        postInvalidate();
    }

    /**
     * Forward delete is a backspace after moving one step right. At the document end,
     * moveCursorRight returns null and nothing is deleted.
     */
    public void forwardDelete() {
        if (txtSelectionHelper.hasSelection()) {
            backSpace();
            return;
        } else {
            if (txtSelectionHelper.moveCursorRight() != null) {
                backSpace(true);
            }
        }
    }

    public boolean isScrollFromTouch() {
        return isScrollFromTouch;
    }

    public void setScrollFromTouch(boolean isScrollFromTouch) {
        this.isScrollFromTouch = isScrollFromTouch;
    }

    /**
     * The list is kept by reference, and searchQuit clears it in place, so the caller's list is
     * emptied too.
     */
    public void setAllFindData(List<SearchInfo> allFindData, String text) {
        this.allFindData = allFindData;
        this.findText = text;
    }

    public void setSelectAllData(List<SelectInfo> alldata) {

    }

    public void setBackground(int res) {
        txtModel.setBgBitmap(res);
        clearBitmapCache();
        this.postInvalidate();
    }

    public void setEyeMode(boolean isEyeMode) {
        // 设置位图为 “空”，保持效果
        txtModel.setBgBitmap(-1);
        txtModel.setEyeMode(isEyeMode);
        clearBitmapCache();
        // 刷新
        this.postInvalidate();
    }

    public void setBgColor(int color) {
        // 设置图片为 “空”，保持效果
        txtModel.setBgBitmap(-1);
        txtModel.setBgColor(color);
        clearBitmapCache();
        this.postInvalidate();
    }

    public void setFontSize(int fontSize) {
        txtModel.setFontSize(fontSize);
        doReLayout();
    }

    public void search(int index) {
        findDataIndex = index;
        SearchInfo findInfo = allFindData.get(findDataIndex);
        int tmpIndex = findInfo.getParagraphIndex();
        int startParaIndex = tmpIndex - 20;
        int endParaIndex = tmpIndex + 20;
        if (startParaIndex < 0) {
            startParaIndex = 0;
        }
        if (endParaIndex > txtModel.getAllParagraphs().size() - 1) {
            endParaIndex = txtModel.getAllParagraphs().size() - 1;
        }
        txtModel.layoutSectionalPara(startParaIndex, endParaIndex);
        Paragraph paragraph = txtModel.getAllParagraphs().get(tmpIndex);
        long start = paragraph.getStartOffset() + findInfo.getStartOffset();
        long end = paragraph.getStartOffset() + findInfo.getEndOffset();
        List<PageView> allPages = txtModel.getAllPages();
        int scrollDistanceX = 0;
        int scrollDistanceY = 0;
        for (int i = 0; i < allPages.size(); i++) {
            PageView pageViewStart = allPages.get(i);
            if (start >= pageViewStart.getStartOffset() && start < pageViewStart.getEndOffset()) {
                pageNum = i;
                txtModel.setCurrentPageIndex(i);
                startParaIndex = pageViewStart.getStartParaIndex();
                endParaIndex = pageViewStart.getEndParaIndex();
                txtModel.layoutSectionalPara(startParaIndex, endParaIndex);
                RectF[] rectF = getFindDataRect(i, findInfo);
                RectF rect = getViewRect();
                int toolBarHeight = txtEventListener.getSearchResultHeight();
                rect.bottom = rect.bottom - toolBarHeight;
                RectF rectStart = rectF[0];
                RectF rectEnd = rectF[1];
                if (rectStart != null) {
                    if (rectStart.left < rect.left) {
                        scrollDistanceX = (int) (rectStart.left - rect.left);
                    } else if (rectStart.left > rect.right) {
                        scrollDistanceX = (int) (rectStart.right - rect.right);
                    }
                    if (rectEnd != null && rectEnd.bottom > rect.bottom) {
                        float lineSpace = txtModel.getActualLineHeight();
                        scrollDistanceY = (int) (rectEnd.bottom - rect.bottom + lineSpace);
                    } else if (rectStart.top < rect.top) {
                        float lineSpace = txtModel.getActualLineHeight();
                        scrollDistanceY = (int) (rectStart.top - rect.top - lineSpace);
                    }
                }
                // When the end line is not on this page, the loop continues, so a later page that
                // holds the end can do the scroll.
                if (rectStart == null || rectEnd == null) {
                    continue;
                }
                if (scrollDistanceX != 0 || scrollDistanceY != 0) {
                    scrollBy(scrollDistanceX, scrollDistanceY);
                }
                mStepper.prod();
                break;

            } else if (end >= pageViewStart.getStartOffset() && end < pageViewStart.getEndOffset()) {
                startParaIndex = pageViewStart.getStartParaIndex();
                endParaIndex = pageViewStart.getEndParaIndex();
                txtModel.layoutSectionalPara(startParaIndex, endParaIndex);
                RectF[] rectF = getFindDataRect(i, findInfo);
                RectF rect = getViewRect();
                RectF rectEnd = rectF[1];
                if (rectEnd != null) {
                    if (rectEnd.bottom > rect.bottom) {
                        float lineSpace = txtModel.getActualLineHeight();
                        scrollDistanceY = (int) (rectEnd.bottom - rect.bottom + lineSpace);
                    }
                }
                if (scrollDistanceX != 0 || scrollDistanceY != 0) {
                    scrollBy(scrollDistanceX, scrollDistanceY);
                }
                mStepper.prod();
                break;
            }
        }
        clearSelection();
    }

    /**
     * Clears the shared result list in place and resets the current index.
     */
    public void searchQuit() {
        if (allFindData != null) {
            allFindData.clear();
            allFindData = null;
        }
        findText = null;
        findDataIndex = 0;
    }

    public boolean isReadMode() {
        return isReadMode;
    }

    public void changeTxtMode(boolean isReadMode) {
        changeTxtMode(isReadMode, false, true);
    }

    /**
     * Entering edit mode puts the cursor at the end of an existing selection, clearing the
     * selection if asked, or else at the view's top-left document point, then takes focus. With
     * showInput it also opens the keyboard and suppresses the next selection dialog. Entering read
     * mode hides the keyboard and removes the cursor.
     */
    public void changeTxtMode(boolean isReadMode, boolean showInput, boolean clearSelection) {
        this.isReadMode = isReadMode;
        if (!isReadMode) {
            if (txtSelectionHelper.hasSelection()) {
                TxtEditorInfo textEditInfo = new TxtEditorInfo();
                textEditInfo.paragraph = txtModel.getParagraph(txtSelectionHelper.getEndOffsetParaIndex());
                textEditInfo.cursorIndex = txtSelectionHelper.getEndOffsetParaOffset();
                if (clearSelection) {
                    txtSelectionHelper.clearSelection();
                    txtSelectionHelper.setCursorOffset(textEditInfo);
                }
                enterEdit(textEditInfo, true);
            } else {
                enterEdit(getScrollX(), getScrollY());
            }
            requestFocus();
            if (showInput) {
                showInput();
                setShowSelectDialog(false);
            }
        } else {
            hideInput();
            txtSelectionHelper.clearCursor();
        }
        postInvalidate();
    }

    public void resetCursorRect() {
        txtSelectionHelper.resetCursorRect();
    }

    /**
     * Suppresses the dialog that would follow a programmatic selection.
     */
    @Override
    public void setSelection(int paraIndex1, int offset1, int paraIndex2, int offset2) {
        setShowSelectDialog(false);
        setSelectionInfo(new SelectionInfo(paraIndex1, offset1, paraIndex2,
                offset2));
    }

    /**
     * Replaces the current match with text by calling insert with an explicit selection, so the
     * match is deleted and the text is inserted at its start, all in one undo record. Returns
     * quietly when there are no results, the index is out of range or the match has -1 positions.
     */
    public void replace(String text) {
        if (allFindData == null || allFindData.isEmpty()) {
            return;
        }

        if (findDataIndex < 0 || findDataIndex >= allFindData.size()) {
            return;
        }

        SearchInfo searchInfo = allFindData.get(findDataIndex);
        int paraIndex = searchInfo.getParagraphIndex();
        int startOffset = searchInfo.getStartOffset();
        int endOffset = searchInfo.getEndOffset();

        if (paraIndex == -1 || startOffset == -1 || endOffset == -1) {
            return;
        }

        SelectionInfo selInfo = new SelectionInfo(paraIndex, startOffset, paraIndex, endOffset);
        TxtUndoInfo undoInfo = new TxtUndoInfo();
        insert(text, selInfo, undoInfo);

        TxtInsertUndoEdit tue = new TxtInsertUndoEdit(this, undoInfo);
        TxtUndoManager.getUndoManager().addActiveEdit(tue);

        fireUpdateToolBarEvent();
    }

    private void markDirtyAndRefreshToolBar() {
        txtModel.setMustSave(true);
        fireUpdateToolBarEvent();
    }

    /**
     * Replaces every match while a frozen snapshot is shown. Callbacks and cursor scrolling are
     * off during the loop, a compound edit collects the replacements, and each pass asks
     * searchControl for the next match and refreshes the results and index. Afterwards the
     * snapshot is dropped, the compound edit is ended and registered, and the dirty flag and
     * toolbar update are posted. Returns the count known before replacing; a count of zero does
     * nothing.
     */
    public int replaceAll(TxtSearchControl searchControl, String searchTxt,
                          String replaceTxt) {
        int searchCounts = searchControl.getSearchCounts();
        if (searchCounts == 0) {
            return 0;
        }

        prepareViewCache();

        fireCallbackEvent = false;
        TxtUndoManager.getUndoManager().init(new TxtCompoundEdit());
        SearchInfo currOffsetData = searchControl.getCurrentOffsetData();
        fireScrollToCursor = false;
        while (currOffsetData != null) {
            replace(replaceTxt);

            currOffsetData = searchControl.doReplaceThenSearchNext(searchTxt, replaceTxt);
            setAllFindData(searchControl.getAllOffsetData(), searchTxt);
            findDataIndex = searchControl.getSearchIndex();

        }
        fireCallbackEvent = true;
        fireScrollToCursor = true;

        disposeViewCache();

        TxtUndoManager.getUndoManager().getActiveEdit().end();
        TxtUndoManager.getUndoManager().addActiveEdit(TxtUndoManager.getUndoManager().getActiveEdit());

        this.mHandler.post(() -> markDirtyAfterReplaceAll());

        return searchCounts;
    }

    private void markDirtyAfterReplaceAll() {
        txtModel.setMustSave(true);
        fireUpdateToolBarEvent();
    }

    /**
     * Only a stylus on a MINI_PAD device counts as a handwriting pen.
     */
    private boolean isHandWritePen(MotionEvent ev) {
        if (!SystemConfig.MINI_PAD) {
            return false;
        }
        int toolType = ev.getToolType(0);
        return toolType == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * On MINI_PAD in edit mode with handwriting on, a stylus down starts the handwriting input
     * method; once stylus input mode has started, every later stylus event is consumed here, else
     * it is dispatched normally. Any other down first reports whether
     * the previous pen session produced input, then resets the flags.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isHandWritePen(ev) && !isReadMode() && !offHandWriteService()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return startPadHandWritePen(ev) ? true : super.dispatchTouchEvent(ev);
            } else {
                return isStartPenWrite ? true : super.dispatchTouchEvent(ev);
            }
        } else {
            if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                if (isStartPenWrite) {
                    ReportHelper.reportInputStatus(penWriteEffective);
                }
                isStartPenWrite = false;
                penWriteEffective = false;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Reads a system setting. Only an explicit 0 means handwriting is off, so an absent setting
     * (-1) leaves it on.
     */
    public boolean offHandWriteService() {
        int result = -1;
        try {
            result = Settings.System.getInt(getContext().getContentResolver(), "vivo_pen_handwriting_switch");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result == 0;
    }

    /**
     * Switches the input method into stylus mode through StylusCompat, shows and restarts it, and
     * sends a command bundle saying whether the down hit a text line, with that line's rectangle.
     * Returns whether stylus mode is active, which decides whether dispatchTouchEvent consumes the
     * pen events. Any exception returns false, and normal dispatch follows.
     */
    private boolean startPadHandWritePen(MotionEvent ev) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
            StylusCompat.invokeBooleanMethod(inputMethodManager, "setInStylusInputMethodMode", true);
            inputMethodManager.showSoftInput(this, 0);
            inputMethodManager.restartInput(this);
            Bundle bundle = new Bundle();
            bundle.putInt("cmd_draw_status", 1);
            // downOnTxt also refreshes writeRectF, which is added to the bundle next.
            bundle.putInt("down_in_text_content", this.downOnTxt(ev.getX(), ev.getY()) ? 1 : 0);
            bundle.putParcelable("select_text_rect", this.writeRectF);
            StylusCompat.invokeIntBundleMethod(this.getContext().getSystemService(InputMethodManager.class),
                    "setStylusInputMethodCmd", 1, bundle);
            isStartPenWrite = StylusCompat.isStylusInputMode(getContext());
            penWriteEffective = true;
            return isStartPenWrite;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the line under the view point and returns false when there is none. writeRectF gets
     * the line in view x and screen y, and the result tells whether the point lies inside the
     * line. Example: scroll (0, 2000), an on-screen view top of 100 and a line at document y 2300
     * to 2348 give a rectangle from 400 to 448 in screen y.
     */
    private boolean downOnTxt(final float x, final float y) {
        final int scrollX = this.getScrollX();
        final int scrollY = this.getScrollY();
        final float docX = x + scrollX;
        final float docY = y + scrollY;
        final int pointPageIndex = this.txtSelectionHelper.getPointPageIndex(docX, docY);
        final int pointPageLineIndex = this.txtSelectionHelper.getPointPageLineIndex(docX, docY, pointPageIndex);
        final RectF lineBound = this.txtSelectionHelper.getLineBound(pointPageIndex, pointPageLineIndex);
        if (lineBound == null) {
            return false;
        }
        final int[] array = new int[2];
        this.getLocationOnScreen(array);
        this.writeRectF = new RectF(lineBound.left - scrollX, lineBound.top + array[1] - scrollY, lineBound.right - scrollX, lineBound.bottom + array[1] - scrollY);
        return y >= lineBound.top - scrollY && y <= lineBound.bottom - scrollY && x >= lineBound.left - scrollX && x <= lineBound.right - scrollX;
    }

    /**
     * Left and right D-pad presses are consumed and do nothing; up and down scroll by half a view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalDpadScroll(1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    verticalDpadScroll(-1);
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Undo runs under a snapshot with callbacks off, so updateText neither marks the model dirty
     * nor fires callbacks. The dirty flag and the toolbar are updated on a later loop turn.
     */
    public void undo() {
        fireCallbackEvent = false;
        prepareViewCache();
        TxtUndoManager.getUndoManager().undo();
        fireCallbackEvent = true;
        disposeViewCache();
        mHandler.post(() -> markDirtyAndRefreshToolBar());
    }

    /**
     * Each fire method notifies the listener only when it exists and callbacks are enabled.
     */
    private void fireSaveEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.save);
        }
    }

    private void fireCloseEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.close);
        }
    }

    private void fireSaveAsEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.saveAs);
        }
    }

    private void firePrintEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.print);
        }
    }

    private void fireSearchEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.search);
        }
    }

    private void fireSearchReplaceEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.searchAndReplace);
        }
    }

    private void fireUpdateToolBarEvent() {
        if (txtEventListener != null && fireCallbackEvent) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.UpdateToolBarStatus);
        }
    }

    /**
     * The fireUndoable methods copy edit details into the undo record and do nothing with a null
     * record; this is how the ITxtView edit methods skip recording.
     */
    public void fireUndoableUpdateCursor(TxtUndoInfo undoInfo, int cursorPara, int cursorOffset) {
        if (undoInfo != null) {
            undoInfo.setCursorPara(cursorPara);
            undoInfo.setCursorOffset(cursorOffset);
        }
    }

    public void fireUndoableUpdateDelStr(TxtUndoInfo undoInfo, String text) {
        if (undoInfo != null) {
            undoInfo.setSelectText(text);
        }
    }

    public void fireUndoableUpdateInsertStr(TxtUndoInfo undoInfo, String text) {
        if (undoInfo != null) {
            undoInfo.setInsertText(text);
        }
    }

    public void fireUndoableUpdateSelection(TxtUndoInfo undoInfo, int startPara, int startOffset,
                                            int endPara, int endOffset) {
        if (undoInfo != null) {
            undoInfo.setSelectStartPara(startPara);
            undoInfo.setStartOffset(startOffset);
            undoInfo.setSelectEndPara(endPara);
            undoInfo.setEndOffset(endOffset);
        }
    }

    private void postPrintEvent() {
        firePrintEvent();
    }

    private void postSearchEvent() {
        fireSearchEvent();
    }

    private void postSearchReplaceEvent() {
        fireSearchReplaceEvent();
    }

    private void markDirtyAfterRedo() {
        txtModel.setMustSave(true);
        fireUpdateToolBarEvent();
    }

    public void redo() {
        fireCallbackEvent = false;
        prepareViewCache();
        TxtUndoManager.getUndoManager().redo();
        fireCallbackEvent = true;
        disposeViewCache();
        mHandler.post(() -> markDirtyAfterRedo());
    }

    /**
     * Calls remove2Undo, then registers one TxtDragUndoEdit built from the delete and insert
     * records kept during the drag.
     */
    private void DragUndo() {
        TxtUndoManager.getUndoManager().remove2Undo();
        TxtUndoManager.getUndoManager().addActiveEdit(new TxtDragUndoEdit(this, deleteInfo, insertInfo, false));
        fireUpdateToolBarEvent();
    }

    /**
     * Does nothing in read mode. Otherwise the listener decides when to run the request, which
     * takes focus and then shows the keyboard on a later loop turn.
     */
    public void showInput() {
        if (isReadMode) {
            return;
        }
        Runnable runnable = (() -> {
            requestFocusAndShowInput();
        });
        txtEventListener.prepareShowSoftInput(runnable);
    }

    private void requestFocusAndShowInput() {
        requestFocus();
        post(() -> showSoftInputIfEditable());
    }

    private void showSoftInputIfEditable() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isTextEditable() && imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    /**
     * Hides the keyboard only when the input method is active for this view.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public boolean isTextEditable() {
        return true;
    }

    /**
     * True only when the whole cursor rectangle lies inside the visible area.
     */
    public boolean isCursorVisible() {
        RectF cursorRect = txtSelectionHelper.getCursorRect();
        RectF rect = getViewRect();
        return cursorRect != null && rect.contains(cursorRect);
    }

    /**
     * Hit tests the handles at touch down: selection handles first, then the cursor handle. A hit
     * starts auto scroll and closes the input decor view. A mouse down starts a selection at once.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (txtSelectionHelper != null) {
            float x = event.getX() + getScrollX();
            float y = event.getY() + getScrollY();
            if (!txtSelectionHelper.hitSelection(x, y)) {
                txtSelectionHelper.hitCursor(x, y);
            }
            if (txtSelectionHelper.hitSelection() || txtSelectionHelper.hitCursor()) {
                txtSelectionHelper.startAutoScroll();
                SoftInputUtil.closeInputDecorView(this);
            }
            // 鼠标的手指触摸点不用再长按也进入选中模式
            if (!isTouchByFinger(event)) {
                txtSelectionHelper.setMouseSelectionDown(x, y);
                txtSelectionHelper.startAutoScroll();
            }
        }
        return false;
    }

    /**
     * UpdateView repaints and reports a finished page load. ShowTxtSelectDialog shows the
     * selection dialog, unless the view is in TalraVel mode or showSelectDialog suppresses it
     * once.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerMsg.UpdateView.ordinal()) {
                postInvalidate();
                if (txtEventListener != null) {
                    txtEventListener.onViewPageLoadFinished();
                }
            } else if(msg.what == HandlerMsg.ShowTxtSelectDialog.ordinal()) {
                if (TalraVelHelper.isInTalraVelMode) {
                    return;
                }
                //去掉双击单击时的选择复制
                if (showSelectDialog) {
                    showSelectedDialog();
                }
                showSelectDialog = true;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Every event goes to the gesture detector first. With a held handle, a mouse, or a long press
     * in progress, the event is consumed for selection work. Otherwise the view scrolls itself,
     * handling flings, bounce back and the fast-scroll thumb. Events are swallowed after dispose.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDisposed) {
            return true;
        }

        // Each touch event marks an undo edit break.
        TxtUndoManager.getUndoManager().editBreak();

        this.mGestureDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        if (txtSelectionHelper != null) {
            // On release after a long press with no selection, the cursor dialog opens if the
            // keyboard is up, else the keyboard opens. The selection dialog follows 300ms later
            // when scrolling has stopped.
            if (action == MotionEvent.ACTION_UP) {
                if (isLongPress) {
                    isLongPress = false;
                    if (!txtSelectionHelper.hasSelection()) {
                        if (txtEventListener.isKeyboardVisible()) {
                            showCursorClickDialog();
                        } else {
                            showInput();
                        }
                    }
                }
                txtSelectionHelper.stopAutoScroll();
                if (txtSelectionHelper.hasSelection() && mScroller.isFinished()) {
                    this.mHandler.sendEmptyMessageDelayed(HandlerMsg.ShowTxtSelectDialog.ordinal(), 300);
                }
                if (txtSelectionHelper.hitCursor())
                    startCursorBlink();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                isLongPress = false;
                txtSelectionHelper.stopAutoScroll();
            } else if (action == MotionEvent.ACTION_MOVE && isLongPress) {
                final int deltaX = (int) Math.abs(ev.getRawX() - mLastX);
                final int deltaY = (int) Math.abs(ev.getRawY() - mLastY);
                // Extends the long-press selection only once the finger leaves the touch slop,
                // measured from the last raw position, or when auto scroll is possible.
                if (this.txtSelectionHelper.isCanAutoScroll() || Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                    float x = ev.getX() + getScrollX();
                    float y = Math.max(0, ev.getY()) + getScrollY();
                    this.txtSelectionHelper.hitLongPressSelection(x, y);
                    mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());
                    this.txtEventListener.dismissTextSelectedDialog();
                    SoftInputUtil.closeInputDecorView(this);
                    if (this.txtSelectionHelper.hitSelection()) {
                        if (this.txtSelectionHelper.setSelection(x, y)) {
                            postInvalidate();
                        }
                    }
                    float fiexY = getFixedY(this, ev);
                    this.txtSelectionHelper.setCurrentPos(ev.getX(), fiexY);
                }
                return true;
            }
            // Handle drags and mouse events never scroll the view.
            if (this.txtSelectionHelper.hitSelection() || this.txtSelectionHelper.hitCursor() || !isTouchByFinger(ev)) {
                return true;
            }

        }

        // The velocity tracker sees the event shifted by the title translation; the shift is then
        // undone, so the rest of the method works with the real position.
        final float titleTranslationY = this.txtEventListener.getTitleTranslationY();
        ev.offsetLocation(0, titleTranslationY);
        mVelocityTracker.addMovement(ev);
        ev.offsetLocation(0, 0 - titleTranslationY);

        switch (action) {
            // A new touch resets the fling and long-press state. If the fast-scroll thumb is
            // showing and the down hits it, the thumb dims (except on phones) and its bounds are
            // copied for dragging.
            case MotionEvent.ACTION_DOWN:
                isFlingState = false;
                cancelLongPress = false;
                isLongPress = false;
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                if (drawFastScrollBar) {
                    downX = ev.getX();
                    downY = ev.getY();
                    downFastScrollThumb = fastScrollThumb.getBounds().contains((int) downX + getScrollX(), (int) downY + getScrollY());
                    if (downFastScrollThumb) {
                        if (!SystemConfig.PHONE) {
                            fastScrollThumb.setAlpha(150);
                        }
                        fastScrollBounds = getFastScrollBounds();
                        fastScrollDownBounds = new Rect();
                        fastScrollDownBounds.set(fastScrollBounds);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                isScrollFromTouch = true;
                final float curRawX = ev.getRawX();
                final float curRawY = ev.getRawY();
                // A positive lastScrollY means the finger moved up, so the content scrolls down.
                float lastScrollY = (mLastY - curRawY);
                float lastScrollX = (mLastX - curRawX);

                // Moves the thumb by the finger's y change, keeps it within the view and reports
                // the fraction to the listener; the scroll itself happens on release. Example:
                // view top 3000, height 1800, thumb 120 and thumb top 3840 give 840 / 1680 = 0.5.
                if (downFastScrollThumb) {
                    final float y = ev.getY();
                    final float dY = y - downY;
                    downY = y;
                    fastScrollBounds.offset(0, (int) dY);

                    // 控制在边界
                    if (fastScrollBounds.top < viewRect.top) {
                        final int h = fastScrollBounds.bottom - fastScrollBounds.top;
                        fastScrollBounds.top = (int) viewRect.top;
                        fastScrollBounds.bottom = fastScrollBounds.top + h;
                    }

                    if (fastScrollBounds.bottom > viewRect.bottom) {
                        final int h = fastScrollBounds.bottom - fastScrollBounds.top;
                        fastScrollBounds.bottom = (int) viewRect.bottom;
                        fastScrollBounds.top = fastScrollBounds.bottom - h;
                    }

                    postInvalidate();

                    if (txtEventListener != null) {
                        lastFastScrollPercent = (fastScrollBounds.top - viewRect.top) * 1f / (viewRect.height() - fastScrollBounds.height());

                        float fx = fastScrollBounds.left - viewRect.left;
                        float fy = fastScrollBounds.top - viewRect.top;
                        fy += fastScrollBounds.height() / 2f;
                        txtEventListener.onFastScrolling(lastFastScrollPercent, fx, fy);
                    }
                    break;
                }

                // Dragging starts once movement since the last position exceeds the touch slop.
                // The last position is updated only while dragging, so slow movement adds up.
                if ((Math.abs(lastScrollX) > mTouchSlop || Math.abs(lastScrollY) > mTouchSlop) && !mDragging) {
                    mDragging = true;
                }

                if (mDragging) {
                    float deltaScrollX = Math.abs(lastScrollX);
                    float deltaScrollY = Math.abs(lastScrollY);
                    // A mostly sideways move, with a ratio above 3.2, drops the vertical part; a
                    // faster vertical velocity drops the horizontal part. The listener may then
                    // change the vertical amount before the scroll.
                    if (deltaScrollY != 0 && deltaScrollX / deltaScrollY > 3.2f) {
                        lastScrollY = 0;
                    }
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    final float vX = mVelocityTracker.getXVelocity();
                    final float vY = mVelocityTracker.getYVelocity();
                    if (Math.abs(vY) > Math.abs(vX)) {
                        lastScrollX = 0;
                    }
                    lastScrollY = this.txtEventListener.onDraggingPlus((int) lastScrollY, getScrollY(), getTopLimit(), getBottomLimit());
                    scrollBy((int) lastScrollX, (int) lastScrollY);
                    mScrollDirection = lastScrollY > 0 ? ScrollDirection.Down : ScrollDirection.Up;
                    setLastPosition(ev);
                }

                break;
            // On release, the thumb scroll is applied first, then a fling if the drag was fast
            // enough, then a bounce back from any overscroll.
            case MotionEvent.ACTION_UP:

                if (mDragging) {
                    this.txtEventListener.onDraggingEnd();
                }
                int pageHeight = (int) getViewRect().height();
                if (downFastScrollThumb) {
                    downFastScrollThumb = false;
                    if (!SystemConfig.PHONE) {
                        fastScrollThumb.setAlpha(255);
                    }

                    // Example: fraction 0.5, total 9000 and visible 1800 scroll to 3600; the page
                    // index follows by integer division.
                    float fy = (lastFastScrollPercent * (totalHeight - pageHeight));
                    int fyInt = fy > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) fy;
                    scrollTo(getScrollX(), fyInt);

                    txtModel.setCurrentPageIndex((int) (getScrollY() / txtModel.getPageSize().y));
                    fastScrollDownBounds = null;
                    fastScrollBounds = null;
                    mStepper.prod();
                }

                // Content that fits in the view never flings.
                if (pageHeight >= totalHeight) {
                    mDragging = false;
                    invalidate();
                    return super.onTouchEvent(ev);
                }

                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    final float initialXVelocity = mVelocityTracker.getXVelocity();
                    final float initialYVelocity = mVelocityTracker.getYVelocity();

                    // A negative y velocity (finger moving up) means scrolling down.
                    mScrollDirection = initialYVelocity < 0 ? ScrollDirection.Down : ScrollDirection.Up;

                    if ((Math.abs(initialYVelocity) > mMinVelocity)) {
                        // Above mShowFastScrollBarVelocity, the thin bar is swapped for the thumb,
                        // unless the view is at the top.
                        if (Math.abs(initialYVelocity) > mShowFastScrollBarVelocity) {
                            drawScrollBar = false;
                            if (getScrollY() != 0) {
                                drawFastScrollBar = true;
                            }
                        }
                        float deltaX = ev.getRawX() - downRawX;
                        float deltaY = ev.getRawY() - downRawY;
                        float normalizeX = Math.abs(deltaX), normalizeY = Math.abs(deltaY);
                        int titleScrollRange = DeviceInfo.isPhone() ? this.txtEventListener.getTitleScrollRange() : 0;
                        flingVelocityY = -initialYVelocity;
                        // Horizontal velocity is kept only when sideways travel since the down is
                        // zero or at least the vertical travel. On phones the top bound is
                        // extended by the title scroll range.
                        if (normalizeX == 0 || normalizeX / normalizeY >= 1) {

                            this.mScroller.fling(getScrollX(), getScrollY(), (int) -initialXVelocity, (int) flingVelocityY, getLeftLimit(), getRightLimit(), getTopLimit() - SCROLL_OUT_MAX - titleScrollRange, getBottomLimit() + SCROLL_OUT_MAX);
                        } else {
                            this.mScroller.fling(getScrollX(), getScrollY(), 0, (int) flingVelocityY, getLeftLimit(), getRightLimit(), getTopLimit() - SCROLL_OUT_MAX - titleScrollRange, getBottomLimit() + SCROLL_OUT_MAX);

                        }
                        postInvalidate();
                        mStepper.prod();
                        isFlingState = true;
                        if (this.txtEventListener != null) {
                            this.txtEventListener.onFling(initialXVelocity, initialYVelocity);
                        }
                        // 快速滑屏时阻止显示下部弹窗
                        mHandler.removeMessages(HandlerMsg.ShowTxtSelectDialog.ordinal());
                    }
                }

                // A release outside the limits animates back to the nearest limit; a plain drag
                // that has ended still prods the stepper.
                if (getScrollY() < 0 || getScrollY() > getBottomLimit()) {
                    if (getScrollY() < 0) {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, -getScrollY());
                    } else {
                        mScroller.startScroll(getScrollX(), getScrollY(), 0, getBottomLimit() - getScrollY());
                    }

                    postInvalidate();
                    mStepper.prod();
                } else if (mScroller.isFinished() && mDragging) {
                    mStepper.prod();
                }

                mDragging = false;

                break;
            // Cancel stops all scrolling and blocks a late long press.
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress = true;
                mDragging = false;
                isLongPress = false;
                stopScroller();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Takes the gesture from children once movement exceeds the touch slop. A new down stops any
     * fling and restarts velocity tracking.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisposed) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScroller();
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = (int) Math.abs(ev.getRawX() - mLastX);
                final int deltaY = (int) Math.abs(ev.getRawY() - mLastY);
                if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
                    mDragging = true;
                    mVelocityTracker.addMovement(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.clear();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected void viewClicked(InputMethodManager imm) {
        if (imm != null) {
            imm.viewClicked(this);
        }
    }

    /**
     * Resets meta key state in mText whenever focus changes.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        MetaKeyKeyListener.resetMetaState(mText);
    }

    /**
     * Handles keys before the input method sees them. Ctrl shortcuts cover undo, redo, select all,
     * copy, paste, cut, save (save as with Shift), search, replace, print and close. Shift with an
     * arrow extends the selection; a plain arrow moves the cursor.
     */
    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (KeyModifiers.isCtrlDown(event) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_Z) {
                undo();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_Y) {
                redo();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_A) {
                selectAll();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_C) {
                // Copies the selected text as plain text with an empty label.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", getTxtSelectHelper().getSelectedText()));
                ToastUtil.showShort(R.string.yozotxt_text_copied);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_V) {
                // Pastes the first clip item's text through insert, so it can be undone; clips
                // without text are ignored.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = cmb.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
                    insert(clipData.getItemAt(0).getText().toString());
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_X) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", getTxtSelectHelper().getSelectedText()));
                backSpace();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_S) {
                if (KeyModifiers.isShiftDown(event)) {
                    saveAs();
                } else {
                    save(false);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_F) {
                search();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_H) {
                searchReplace();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_P) {
                print();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_W) {
                close();
                return true;
            }
        }

        if (KeyModifiers.isShiftDown(event)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        moveSelection(MoveCursor.LEFT);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveSelection(MoveCursor.UP);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        moveSelection(MoveCursor.RIGHT);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveSelection(MoveCursor.DOWN);
                        return true;
                }
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Delete goes to the input method while it holds composing text; otherwise it acts
                // as a backspace.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (input != null && input.getInputSelection() != null && input.getInputLen() > 0) {
                        return false;
                    }
                    backSpace();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                    forwardDelete();
                    return true;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        moveCursor(MoveCursor.LEFT);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveCursor(MoveCursor.UP);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        moveCursor(MoveCursor.RIGHT);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveCursor(MoveCursor.DOWN);
                        return true;
                }
            }
        }


        return super.onKeyPreIme(keyCode, event);
    }

    public void search() {
        mHandler.post(() -> postSearchEvent());
    }

    public void searchReplace() {
        mHandler.post(() -> postSearchReplaceEvent());
    }

    public void print() {
        mHandler.post(() -> postPrintEvent());
    }

    /**
     * Scrolls the least distance needed to bring anchorRect into the visible area, which is
     * shifted by the app frame's own scroll. When both edges are out, the left and bottom edges
     * win. Example: visible 2000 to 3800 and an anchor bottom at 3850 scroll 50 down. The current
     * page is updated afterwards.
     */
    public void scrollToCursor(RectF anchorRect) {
        RectF rect = getViewRect();
        View appFrame = getRootView().findViewById(R.id.yozotxt_application_frame_container);

        if (appFrame != null && appFrame.getScrollY() != 0) {
            rect.offset(0, appFrame.getScrollY());
        }

        if (anchorRect != null && !rect.contains(anchorRect)) {
            int deltaX, deltaY;
            if (anchorRect.left < rect.left) {
                deltaX = (int) (anchorRect.left - rect.left);
            } else if (anchorRect.right > rect.right) {
                deltaX = (int) (anchorRect.right - rect.right);
            } else {
                deltaX = 0;
            }
            if (anchorRect.bottom > rect.bottom) {
                deltaY = (int) (anchorRect.bottom - rect.bottom);
            } else if (anchorRect.top < rect.top) {
                deltaY = (int) (anchorRect.top - rect.top);
            } else {
                deltaY = 0;
            }
            isShowScrollPercent = false;
            scrollByXY(deltaX, deltaY);
            isShowScrollPercent = true;
            txtModel.setCurrentPageIndex((int) (getScrollY() / txtModel
                    .getPageSize().y));
        }
    }

    /**
     * Acts only with focus; without a cursor anchor, the selection end is used.
     */
    public void scrollToCursor() {
        if (hasFocus()) {
            RectF anchorRect = txtSelectionHelper.getCursorAnchorRect();
            if (anchorRect == null && txtSelectionHelper.hasSelection()) {
                anchorRect = txtSelectionHelper.getSelectionEndAnchorRect();
            }
            scrollToCursor(anchorRect);
        }
    }

    /**
     * Scrolls so the centre of the read-aloud highlight sits at talraVelLimitTopY. This happens
     * when the highlight's top is below that line or its bottom is above the view. Example: centre
     * 800, view top on screen 100 and limit 400 scroll by 500. A posted check scrolls again if the
     * highlight is still hidden.
     */
    public void scrollToReadSelection() {
        TxtSelectionHelper.OffsetInfo startOffsetInfo = txtSelectionHelper.getStartOffset();
        TxtSelectionHelper.OffsetInfo endOffsetInfo = txtSelectionHelper.getEndOffset();
        if (startOffsetInfo == null || endOffsetInfo == null) {
            return;
        }

        RectF startAnchorRect = txtSelectionHelper.getSelectPointRect(startOffsetInfo);
        RectF endAnchorRect = txtSelectionHelper.getSelectPointRect(endOffsetInfo);

        startAnchorRect.offset(-getScrollX(), -getScrollY());
        endAnchorRect.offset(-getScrollX(), -getScrollY());

        Log.d(TAG, "rcStartLT.top = " + startAnchorRect.top + "; rcEndRB.bottom = " + endAnchorRect.bottom);

        // 取面板中心的offsetY
        int selectRectCenterY = (int) ((startAnchorRect.top + endAnchorRect.bottom) / 2);
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);

        Log.d(TAG, "selectRectCenterY = " + selectRectCenterY + "; visibleRect.top = " + visibleRect.top + "; talraVelLimitTopY = " + talraVelLimitTopY);

        if ((int) (startAnchorRect.top + visibleRect.top) > talraVelLimitTopY || endAnchorRect.bottom < 0) {
            int deltaY = selectRectCenterY + visibleRect.top - talraVelLimitTopY;
            Log.d(TAG, "scrollBy--" + deltaY);
            scrollBy(0, deltaY);
        }
        invalidate();
        post(() -> scrollToReadSelectionIfHidden());
    }

    /**
     * Selects everything and shows the selection dialog 300ms later.
     */
    public void selectAll() {
        txtSelectionHelper.selectAll();
        postInvalidate();
        this.mHandler.sendEmptyMessageDelayed(HandlerMsg.ShowTxtSelectDialog.ordinal(), 300);
    }

    /**
     * When the cursor actually moved, the selection is cleared, the blink is restarted and the
     * input method is synced with the new position.
     */
    public void moveCursor(MoveCursor moveCursor) {
        TxtEditorInfo info = null;
        switch (moveCursor) {
            case LEFT:
                info = txtSelectionHelper.moveCursorLeft();
                break;
            case RIGHT:
                info = txtSelectionHelper.moveCursorRight();
                break;
            case UP:
                info = txtSelectionHelper.moveCursorUp();
                break;
            case DOWN:
                info = txtSelectionHelper.moveCursorDown();
                break;
        }
        if (info != null) {
            clearSelection();
            if (blink != null && !blink.isShutdown()) {
                blink.shutdownNow();
                blink = null;
            }
            startCursorBlink();
            if (input != null) {
                input.finishComposingText();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.restartInput(this);
                input.setText(info);
            }
            postInvalidate();
        }
    }

    public enum MoveCursor {
        LEFT,
        RIGHT,
        UP,
        DOWN;
    }

    /**
     * The view starts in read mode; changeTxtMode switches it.
     */
    private boolean isReadMode = true;
    TxtStringBuilder mText;                   // 键盘输入文字辅助类

    @Override
    public boolean onCheckIsTextEditor() {
        return isTextEditable();
    }

    /**
     * Plain multi-line text with no enter action and no fullscreen extract UI. The initial
     * selection is reported as 0, and the same connection is returned in either case.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (onCheckIsTextEditor()) {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
            outAttrs.inputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
            outAttrs.imeOptions = EditorInfo.IME_NULL;
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            outAttrs.initialCapsMode = input.getCursorCapsMode(EditorInfo.TYPE_CLASS_TEXT);
            outAttrs.initialSelStart = 0;
            outAttrs.initialSelEnd = 0;
            return input;
        }

        return input;
    }

    /**
     * mText is cleared after every key up, so it holds only the current key's effect.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (input != null) {
            this.mInputKey.onKeyUp(this, this.mText, keyCode, event);
        }
        this.mText.clear();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (input != null) {
            this.mInputKey.onKeyDown(this, this.mText, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Flings are handled in onTouchEvent with the view's own velocity tracker.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * Set on ACTION_CANCEL and cleared on the next down; onLongPress ignores presses while it is
     * set.
     */
    private boolean cancelLongPress = false;

    public void setScalePointCenter(PointF pointCenter) {
        this.pointCenter = pointCenter;
    }


    /**
     * zoom is a percentage. The document point under pointCenter stays in place: its position is
     * stored as a fraction of the page width and of the current page's height, the model is zoomed
     * and the layout reset, and the scroll is recomputed from the new sizes. Example: page width
     * 1000, pointCenter.x 300 and view left 200 give 0.5; at width 2000, scrollX becomes 1000 -
     * 300 = 700.
     */
    public void setZoom(int zoom) {
        RectF viewRect = getViewRect();
        if (this.pointCenter != null) {
            int indexOfPage = txtModel.getCurrentPageIndex();
            RectF pageBound = txtModel.getPage(indexOfPage).getBounds();

            float posXRatio = (pointCenter.x + viewRect.left) / pageWidth;
            float posYRatio = (pointCenter.y + viewRect.top - pageBound.top)
                    / pageBound.height();

            txtModel.updateZoom(zoom / 100f);

            clearBitmapCache();
            resetPageSizes();
            txtSelectionHelper.resetCursorRect();
            pageBound = txtModel.getPage(indexOfPage).getBounds();

            int scrollXFinal = (int) (posXRatio * pageWidth - this.pointCenter.x);
            int scrollYFinal = (int) (pageBound.top + posYRatio
                    * pageBound.height() - this.pointCenter.y);

            isShowScrollPercent = false;
            // Here y is clamped to the content limits, without the overscroll margin.
            scrollTo(scrollXFinal, Math.min(Math.max(scrollYFinal, getTopLimit()), getBottomLimit()));

            isShowScrollPercent = true;
            mStepper.prod();
        }
    }

    /**
     * Night mode drops the background bitmap, makes the cursor white, and clears the page records
     * so the pages load again.
     */
    public void setNightMode(boolean isNightMode) {
        // 清空背景位图
        txtModel.setBgBitmap(-1);
        txtModel.setNightMode(isNightMode);
        txtSelectionHelper.setCursorShowColor(isNightMode ? Color.WHITE : TxtModel.DEFAULT_CURSOR_COLOR);
        clearBitmapCache();
        this.postInvalidate();
    }

    /**
     * Asks the helper to select at the cursor's vertical centre and, if that produced a selection,
     * shows its dialog after 300ms.
     */
    public void setSelectionByCursor() {
        RectF rectF = txtSelectionHelper.getCursorRect();
        txtSelectionHelper.setOffset(rectF.left, rectF.top + rectF.height() / 2);
        if (txtSelectionHelper.hasSelection()) {
            postInvalidate();
            this.mHandler.sendEmptyMessageDelayed(HandlerMsg.ShowTxtSelectDialog.ordinal(), 300);
        }
    }

    public TxtSelectionHelper getTxtSelectHelper() {
        return txtSelectionHelper;
    }

    public void setShowSelectDialog(boolean showSelectDialog) {
        this.showSelectDialog = showSelectDialog;
    }

    /**
     * The helper takes start paragraph, end paragraph, start offset and end offset, in that order,
     * which differs from SelectionInfo.
     */
    public void setSelectionInfo(SelectionInfo info) {
        if (txtSelectionHelper == null || info == null) {
            return;
        }
        txtSelectionHelper.setSelectionInfo(info.getStartParagraph(), info.getEndParagraph(), info.getStartOffset(),
                info.getEndOffset());
        postInvalidate();
    }

    public boolean isShowScrollPercent() {
        return isShowScrollPercent;
    }

    public void setShowScrollPercent(boolean isShowScrollPercent) {
        this.isShowScrollPercent = isShowScrollPercent;
    }

    /**
     * Reapplies the selection of the moved text after a drag redo; DragUndoSelect restores the
     * selection from before the move.
     */
    @Override
    public void DragRedoSelect() {
        txtSelectionHelper.setSelectionInfo(afterDragStartPar, afterDragEndPar, afterDragStartOff, afterDragEndOff);
    }

    @Override
    public void DragUndoSelect() {
        txtSelectionHelper.setSelectionInfo(startPar, endPar, startOffset, endOffset);
    }

    /**
     * Record of which page layout a slot last loaded. key -1 means none, bound gives the distance
     * to the view centre, and the span fields let isLayoutChange detect a new layout.
     */
    static class ScrollPageView {
        long key = -1;
        RectF bound;

        int startParaIndex;
        int startLineIndex_startPara;
        int endParaIndex;
        int endLineIndex_endPara;

        ScrollPageView(RectF bound) {
            super();
            this.bound = bound;
        }

    }

    /**
     * Handles drags onto this view. Entering marks dragging, and each location update moves the
     * cursor under the pointer with auto scroll. A drop of this view's own selection deletes it
     * and places the cursor, insertText then adds the text, and the end resets the flags.
     */
    private class TxtDragListener extends DragListener {

        private final Activity activity;

        TxtDragListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void getPermission(DragEvent event) {
            ActivityCompat.requestDragAndDropPermissions(activity, event);
        }

        /**
         * Inserts the dropped text at the cursor; for a move within this view, the delete and the
         * insert are joined into one undo record.
         */
        @Override
        protected void insertText(String text, DragEvent event, boolean isEffect) {
            super.insertText(text, event, isEffect);
            TxtScrollView.this.insert(text);
            if (isDragLoc && !isDragOut) {
                DragUndo();
                isNeedUndo = true;
            }
        }

        /**
         * Read mode refuses drags, and drags over other views are not handled.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {

            if (v instanceof TxtScrollView) {
                if (isReadMode)
                    return false;
                isDragging = true;
                return super.onDrag(v, event);
            } else {
                return false;
            }
        }

        /**
         * After a completed move, the moved text is selected again; the drag flags are reset
         * either way.
         */
        @Override
        protected void processDragEnd(DragType dragType) {

            if (isNeedUndo && isDragLoc && !isDragOut) {
                txtSelectionHelper.setSelectionInfo(afterDragStartPar, afterDragEndPar, afterDragStartOff, afterDragEndOff);
            }
            isDragging = false;
            isDragLoc = false;
            isNeedUndo = false;
            TxtScrollView.this.invalidate();

            super.processDragEnd(dragType);
        }

        /**
         * For a move within this view, places the cursor at the drop, records the source range,
         * then selects and deletes it, after which the cursor is corrected for the removed text. A
         * drop inside the source range undoes the delete and returns false, skipping the insert.
         * The moved text's new range is then stored for selection restore and redo.
         */
        @Override
        protected boolean processDrop(View view, DragEvent event) {
            if (!isDragOut && isDragLoc && selectionInfo != null) {
                float x = event.getX() + getScrollX();
                float y = event.getY() + getScrollY();
                TxtEditorInfo txtEditorInfo = txtSelectionHelper.setCursorOffset(x, y);
                // 释放处在段落内的偏移量
                int endOffset = txtEditorInfo.cursorIndex;
                // 释放处的段落索引
                int releaseAfterPara = txtEditorInfo.paragraph.getParaIndex();
                // 拖拽前 选区段落与索引
                startPar = selectionInfo.getStartParagraph();
                endPar = selectionInfo.getEndParagraph();
                startOffset = selectionInfo.getStartOffset();
                TxtScrollView.this.endOffset = selectionInfo.getEndOffset();

                int releaseBeforePara = txtEditorInfo.paragraph.getParaIndex();
                TxtScrollView.this.setSelection(startPar, startOffset, endPar, TxtScrollView.this.endOffset);
                TxtScrollView.this.backSpace();
                // 拖拽前后在同一段
                if (startPar == endPar && releaseAfterPara == startPar) {
                    if (isInSelectArea) {
                        TxtScrollView.this.undo();
                        return false;
                    }
                    // Drop later in the same paragraph: the cursor moves left by the deleted
                    // length. Example: range 5 to 9 and a drop at 15 give 15 - 4 = 11.
                    if (endOffset > TxtScrollView.this.endOffset) {
                        txtEditorInfo.cursorIndex -= (TxtScrollView.this.endOffset - startOffset);
                        txtSelectionHelper.setCursorOffset(txtEditorInfo);
                        enterEdit(txtEditorInfo, true);
                    } else {
                        enterEdit(x, y);
                    }
                }
                // 拖前在同一段落，拖后超出
                else if (startPar == endPar) {
                    // Single-paragraph range dropped in another paragraph: the cursor found before
                    // the delete is used.
                    txtSelectionHelper.setCursorOffset(txtEditorInfo);
                    enterEdit(txtEditorInfo, true);
                }
                // 拖拽前选区跨多个段落
                else {
                    // Multi-paragraph range: a drop before it is placed at the point, and a drop
                    // inside it is undone.
                    if (releaseAfterPara < startPar) {
                        enterEdit(x, y);
                    } else {
                        if ((releaseAfterPara > startPar && releaseAfterPara < endPar) ||
                                (releaseAfterPara == startPar && endOffset >= startOffset) ||
                                (releaseAfterPara == endPar && endOffset <= TxtScrollView.this.endOffset)) {
                            TxtScrollView.this.undo();
                            return false;
                        }
                        // Drop in the range's last paragraph: the offset is reduced by the range
                        // end (one less when the text ends with a newline). With a non-zero start
                        // offset and several lines, it is also shifted by the start offset, and
                        // the paragraph is moved back by the line count minus one.
                        if (releaseBeforePara == endPar) {
                            String str = event.getClipData().getItemAt(0).getText().toString();
                            if (str.endsWith("\n")) {
                                TxtScrollView.this.endOffset--;
                            }
                            txtEditorInfo.cursorIndex -= TxtScrollView.this.endOffset;
                            if (startOffset > 0) {
                                String[] temp = event.getClipData().getItemAt(0).getText().toString().split("\n");
                                if (temp.length > 1) {
                                    txtEditorInfo.cursorIndex += startOffset;
                                    txtEditorInfo.paragraph.setParaIndex(txtEditorInfo.paragraph.getParaIndex() - temp.length + 1);
                                }
                            }
                        }
                        txtSelectionHelper.setCursorOffset(txtEditorInfo);
                        enterEdit(txtEditorInfo, true);
                    }
                }
                TxtScrollView.this.clearSelection();

                afterDragStartOff = txtEditorInfo.cursorIndex;
                afterDragStartPar = txtEditorInfo.paragraph.getParaIndex();

                // The moved range keeps its shape: a multi-paragraph range ends at the source end
                // offset, the same number of paragraphs later; a single-paragraph range ends after
                // the source length.
                if (startPar < endPar) {
                    afterDragEndOff = TxtScrollView.this.endOffset;
                    afterDragEndPar = txtEditorInfo.paragraph.getParaIndex() + (endPar - startPar);
                } else {
                    afterDragEndOff = afterDragStartOff + (TxtScrollView.this.endOffset - startOffset);
                    afterDragEndPar = afterDragStartPar;
                }
            }
            txtSelectionHelper.stopAutoScroll();
            return super.processDrop(view, event);
        }

        /**
         * Entering marks dragging and clears isDragOut.
         */
        @Override
        protected void processEnter(View view) {
            isDragging = true;
            isDragOut = false;
            super.processEnter(view);
        }

        /**
         * Leaving marks the drag as outside and stops auto scroll.
         */
        @Override
        protected void processExit(View view) {
            isDragOut = true;
            txtSelectionHelper.stopAutoScroll();
            super.processExit(view);
        }

        /**
         * The cursor follows the pointer without blinking, and auto scroll starts from the pointer
         * in view coordinates.
         */
        @Override
        protected void processLocation(DragEvent event) {
            super.processLocation(event);
            enterEdit(event.getX() + getScrollX(), event.getY() + getScrollY(), false);
            txtSelectionHelper.startAutoScroll();
            txtSelectionHelper.setCurrentPos(event.getX(), event.getY());
            TxtScrollView.this.postInvalidate();
        }
    }

    /**
     * Raw position of the last down; on release it decides whether a fling keeps its horizontal
     * velocity.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Last read-aloud range applied; setTalraVelSelection ignores a call that repeats it.
     */
    private long originReadStartOffset;
    private long originReadEndOffset;
    /**
     * Runs on the blink executor's thread, which is why it calls postInvalidate. It repaints only
     * when a cursor exists.
     */
    Runnable blinkCommand = new Runnable() {
        @Override
        public void run() {
            flagPaintColor = !flagPaintColor;
            if (txtSelectionHelper.getCursorRect() != null)
                postInvalidate();
        }
    };
    /**
     * Cursor blink executor; null when the cursor is not blinking.
     */
    ScheduledExecutorService blink;

    /**
     * Forgets the last read-aloud range, so the next one is always applied.
     */
    public void resetTalraVelSelection() {
        originReadEndOffset = originReadStartOffset = 0;
    }

    /**
     * Selects the read-aloud range given as absolute offsets. The previous highlight's visibility
     * is checked before it is replaced: if it was visible, or none existed, a scroll to the new
     * range is posted; otherwise the view only repaints.
     */
    public void setTalraVelSelection(long startOffset, long endOffset) {
        if (originReadStartOffset == startOffset && originReadEndOffset == endOffset) {
            return;
        }
        boolean isNeedScroll = isHighlightVisible(false);
        Log.d(TAG, "isNeedScroll = " + isNeedScroll);

        originReadStartOffset = startOffset;
        originReadEndOffset = endOffset;

        int[] start = getOffsetInfo(originReadStartOffset);
        int[] end = getOffsetInfo(originReadEndOffset);
        txtSelectionHelper.setSelectionInfo(start[0], end[0], start[1], end[1]);

        if (!isNeedScroll) {
            postInvalidate();
        } else {
            post(this::scrollToReadSelection);
        }
    }

    /**
     * Returns true when there is no highlight. Otherwise, visible means overlapping the view
     * vertically. With isTop, it means the start is above talraVelLimitTopY on screen and the
     * end is not above the view.
     */
    private boolean isHighlightVisible(boolean isTop) {
        TxtSelectionHelper.OffsetInfo startOffsetInfo = txtSelectionHelper.getStartOffset();
        TxtSelectionHelper.OffsetInfo endOffsetInfo = txtSelectionHelper.getEndOffset();
        if (startOffsetInfo == null || endOffsetInfo == null) {
            return true;
        }

        RectF startAnchorRect = txtSelectionHelper.getSelectPointRect(startOffsetInfo);
        RectF endAnchorRect = txtSelectionHelper.getSelectPointRect(endOffsetInfo);

        Log.d(TAG, "before offset ------ rcStartLT.top = " + startAnchorRect.top + "; rcEndRB.bottom = " + endAnchorRect.bottom);
        startAnchorRect.offset(-getScrollX(), -getScrollY());
        endAnchorRect.offset(-getScrollX(), -getScrollY());
        Log.d(TAG, "rcStartLT.top = " + startAnchorRect.top + "; rcEndRB.bottom = " + endAnchorRect.bottom + "; talraVelLimitTopY = " + talraVelLimitTopY);

        boolean isVisible = endAnchorRect.bottom > 0 && startAnchorRect.top < getHeight();
        if (!isTop) {
            return isVisible;
        }

        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        return !((int) (startAnchorRect.top + visibleRect.top) > talraVelLimitTopY || endAnchorRect.bottom < 0);
    }

    /**
     * Mouse wheel: vertical steps of 50 pixels, with a negative AXIS_VSCROLL scrolling down,
     * clamped to the content. Horizontal steps of 50 apply only when the page is wider than the
     * view, and stop at its edges. Hover enter and button press show the text pointer; hover exit
     * shows the default one.
     */
    @Override
    public boolean onGenericMotionEvent(final MotionEvent e) {
        if ((e.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_SCROLL: {
                    final float vScroll = e.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    final float hScroll = e.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    int temp = 50;
                    if (vScroll < 0) {
                        float pageHeight = totalHeight;
                        // Example: scrollY 1000, total 9000 and view 2000 give 1050, which lies
                        // within [0, 7000].
                        int leftX = getScrollY() + 50;
                        int yDelta = Math.min(Math.max(leftX, 0), (int) (pageHeight - this.getHeight()));
                        scrollTo(getScrollX(), yDelta);
                    } else if (vScroll > 0) {
                        float pageHeight = totalHeight;
                        int leftX = getScrollY() - 50;
                        int yDelta = Math.min(Math.max(leftX, 0), (int) (pageHeight - this.getHeight()));
                        scrollTo(getScrollX(), yDelta);
                    }

                    if (pageWidth < getWidth()) {     //没有水平滚动余量
                        txtEventListener.dismissTextSelectedDialog();
                        mStepper.prod();
                        return true;
                    }
                    // Example: page 1600, view 1080 and scrollX 500 leave 20 pixels, so the step
                    // is 20.
                    if (hScroll > 0) {                          //水平向右为正
                        if (getScrollX() + 50 > pageWidth - getWidth()) {
                            temp = (int) (pageWidth - getWidth()) - getScrollX();
                        }
                    } else if (hScroll < 0) {                    //水平向左为负
                        temp = -50;
                        if (getScrollX() - 50 < 0) {
                            temp = -getScrollX();
                        }
                    } else {
                        temp = 0;
                    }
                    if (temp != 0) {
                        scrollBy(temp, 0);
                    }
                    txtEventListener.dismissTextSelectedDialog();
                    mStepper.prod();
                    break;
                }
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_BUTTON_PRESS:
                    setMouseIcon(MOUSE_TYPE_ON_TEXT);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    setMouseIcon(MOUSE_TYPE_DEFAULT);
                    break;
                default:
                    break;
            }
        }

        return super.onGenericMotionEvent(e);
    }

    /**
     * Reads the bitmap and hotspot from a style; a parse error, or a style with no bitmap, throws
     * IllegalArgumentException, which setMouseIcon catches.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private PointerIcon loadPointerIcon(int resourceId) {
        int bitmapResId;
        float hotSpotX;
        float hotSpotY;
        try {
            TypedArray ta = getContext().obtainStyledAttributes(resourceId, com.syrotro.office.base.R.styleable.pointer_icon);

            bitmapResId = ta.getResourceId(com.syrotro.office.base.R.styleable.pointer_icon_bitmap, 0);
            hotSpotX = ta.getDimension(com.syrotro.office.base.R.styleable.pointer_icon_hotSpotX, 0);
            hotSpotY = ta.getDimension(com.syrotro.office.base.R.styleable.pointer_icon_hotSpotY, 0);
            ta.recycle();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Exception parsing pointer icon resource.", ex);
        }
        if (bitmapResId == 0) {
            throw new IllegalArgumentException(
                    "<pointer-icon> is missing bitmap attribute.");
        }
        return PointerIcon.create(getBitmapByDrawable(bitmapResId), hotSpotX, hotSpotY);
    }

    /**
     * Pointer icons need API 24; on older versions nothing happens.
     */
    public void setMouseIcon(int type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PointerIcon pointerIcon = type == MOUSE_TYPE_DEFAULT ?
                        PointerIcon.getSystemIcon(getContext(), 1000) :
                        loadPointerIcon(MOUSE_TYPE_RES_ARRAY.get(type));
                setPointerIcon(pointerIcon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
