package emo.ss.ctrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.w;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.ss.ctrl.GraphicsLayer;
import app.editor.ShapeObject;
import emo.spreadsheet.SheetHelper;
import app.sheet.keys.InCellEditor;
import emo.ss.ctrl.AuditingView;
import emo.ss.ctrl.ColumnHeader;
import app.sheet.CornerHeader;
import emo.ss.ctrl.RowHeader;
import emo.ss.ctrl.PaneState;
import emo.ss.ctrl.PaneView;
import emo.chart.control.VChart;
import emo.commonkit.font.FontCache;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DocSettings;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetDelegate;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.simpletext.control.CaretView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SelectionRenderer;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.list.DataListHelper;
import emo.ss.model.pivot.model.PivotViewRegistry;
import emo.ss.model.BookViewModel;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.ShapeController;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.view.render.SheetRenderer;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
        SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider,
        View.OnHoverListener {

    class StrictViewLayoutCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            boolean zuseScale;
            // Only message code 12345 is handled here, the code refreshTask sends. Any other
            // message returns false, so Android passes it on to the Handler's own handleMessage.
            if (message.what != 12345) {
                return false;
            }
            // The pending deltas are read and cleared inside one block under the view's monitor. A
            // delta added after this block is not lost; it waits for the next message.
            synchronized (SheetView.this) {
                SheetView.this.isDataLoaded = true;
                SheetView.this.scrollDx = SheetView.this.eventProcessor.getScrollableDeltaX(SheetView.this.pendingDx);
                SheetView.this.scrollDy = SheetView.this.eventProcessor.getScrollableDeltaY(SheetView.this.pendingColOffset);
                SheetView.this.eventProcessor.scrollBy(SheetView.this.scrollDx, SheetView.this.scrollDy);
                SheetView.this.pendingDx = 0;
                SheetView.this.pendingColOffset = 0;
            }
            // obj is an optional Boolean that chooses scaled rendering, and null counts as false.
            // refreshTask always sends Boolean.TRUE.
            Object obj = message.obj;
            if (obj != null) {
                zuseScale = ((Boolean) obj).booleanValue();
            } else {
                zuseScale = false;
            }
            // The render runs without holding the view's monitor, so code that synchronizes on the
            // view is not held up for the whole render.
            SheetView.this.renderInBackground(zuseScale);
            // scrollDx and scrollDy keep the applied delta while the render runs. They are
            // cleared, and the state saved, only after the render finishes.
            synchronized (SheetView.this) {
                SheetView.this.scrollDx = 0;
                SheetView.this.scrollDy = 0;
                SheetView.this.saveState();
            }
            SheetView.this.isDataLoaded = true;
            // This runs on the drawing worker thread, so the redraw is requested with
            // postInvalidate rather than invalidate.
            SheetView.this.postInvalidate();
            return true;
        }
    }

    /**
     * This Handler binds to the looper of the thread that builds the view. Code 1 calls
     * scrollToCell and code 2 calls scrollToCellLater; obj must be an Integer, and arg1 and arg2
     * are passed through. Any other code throws.
     */
    private class ActionHandler extends Handler {
        ActionHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    SheetView.this.scrollToCell((Integer) message.obj, message.arg1, message.arg2);
                    return;
                case 2:
                    SheetView.this.scrollToCellLater((Integer) message.obj, message.arg1, message.arg2);
                    return;
                default:
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    private static boolean staticFlag;
    private static Float staticScale;
    private int lastTouchX;
    private int frozenRowTop;
    private int[] columnBuffer;
    private int frozenColLeft;
    private int frozenRowBottom;
    private boolean cornerPaneVisible;
    private int scrollMode;
    private int lastTouchY;
    private int frozenColRight;
    private BasicRange[] selectedRanges;
    private int touchSlop;
    private int splitRow;
    private String errorTip;
    private Scroller flingScroller;
    private int splitColumn;
    private IYozoApplication.AppScrollCallback appScrollCallback;
    private SimpleTextView caretHelper;
    private int topLeftStartRow;
    private boolean textEditing;
    private int topLeftStartColumn;
    private TextUndoManager textUndoManager;
    private int topRightStartRow;
    private SheetRenderer renderer;
    private int topRightStartColumn;
    private boolean scrollStateChanged;
    private int bottomLeftStartRow;
    private CaretView caretView;
    private int bottomLeftStartColumn;
    private int viewWidth;
    private Bitmap cacheBitmap;
    private int bottomRightStartRow;
    private long lastScrollTime;
    private int viewHeight;
    private Canvas cacheCanvas;
    private int bottomRightStartColumn;
    private long lastDrawTime;
    private float zoom;
    private FontCache fontCache;
    private int topLeftX;
    private int topLeftY;
    private boolean layoutDone;
    private Bitmap backBitmap;
    private int topRightX;
    private int visibleRowCount;
    private Canvas backCanvas;
    private int topRightY;
    private AffineTransform transform;
    private int cacheWidth;
    private int bottomLeftX;
    private int cacheHeight;
    private int bottomLeftY;
    private TextUndoManager undoManager;
    private boolean cacheValid;
    private int bottomRightX;
    private boolean drawing;
    private int bottomRightY;
    private boolean needsRedraw;
    private int topPaneHeight;
    private boolean paused;
    private int leftPaneWidth;
    private int bottomPaneHeight;
    private int rightPaneWidth;
    private int freezeRow;
    private SheetShapeController shapeMediator;
    private int freezeColumn;
    private ShapeController shapeController;
    private boolean hasTopLeftPane;
    private boolean hasTopRightPane;
    private boolean hasBottomLeftPane;
    private ScaleCacheSS scaleCache;
    private int pendingDx;
    private int cornerScrollX;
    private int pendingColOffset;
    private int cornerScrollY;
    private int scrollDx;
    private int frozenColumnLimit;
    private int scrollDy;
    private int frozenRowLimit;
    private int leftPaneStartColumn;
    private GraphicsMediator graphicsMediator;
    private int leftPaneEndColumn;
    private GraphicsLayer graphicsLayer;
    private int topPaneStartRow;
    PaneState paneState;
    private SheetDelegate sheetDelegate;
    private int topPaneEndRow;
    private float lastZoom;
    private Worksheet lastSheet;
    private int cachedRenderX;
    private int cachedRenderY;
    private Presentation presentation;
    private int cachedRenderWidth;
    private boolean scrolling;
    private int cachedRenderHeight;
    protected boolean dirty;
    private int[] rowBuffer;
    private int cachedSplitRow;
    private BasicRange selectionRange;
    private int dragStartX;
    private int cachedSplitColumn;
    private boolean flinging;
    private int dragStartY;
    private int cachedMarkX;
    int originX;
    private int cachedMarkY;
    int originY;
    protected SheetHelper sheetHelper;
    private int cachedMarkWidth;
    int extentWidth;
    protected Window window;
    private int cachedMarkHeight;
    private long lastTouchTime;
    int extentHeight;
    private VChart chartView;
    private int activeRow;
    private int scrollDirection;
    private int activeColumn;
    private Runnable appActionRunnable = new Runnable() {
        @Override
        public void run() {
            YozoApplication.getInstance().performActionFromApplication(886, null);
        }
    };
    /**
     * This does nothing while MainApp is missing or being disposed. Otherwise it runs a full
     * redraw on the drawing worker under the view's monitor. prepareDrawCache runs before the
     * render, and all pending and applied scroll deltas are cleared afterwards.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                SheetView.this.worker.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SheetView.this) {
                            SheetView.this.prepareDrawCache();
                            SheetView.this.renderInBackground(true);
                            SheetView.this.saveState();
                            SheetView.this.pendingDx = 0;
                            SheetView.this.pendingColOffset = 0;
                            SheetView.this.scrollDx = 0;
                            SheetView.this.scrollDy = 0;
                            // The scale cache update and the invalidate go back to the UI thread
                            // through View.post.
                            SheetView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    SheetView.this.updateScaleCache(null, true);
                                    SheetView.this.postInvalidate();
                                }
                            });
                        }
                    }
                });
            }
        }
    };
    /**
     * This is a lighter refresh: it only sends message 12345 to the worker. The callback then
     * applies any pending scroll before rendering with scaling on.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                ThreadWorker drawWorker = SheetView.this.worker;
                // The worker field is checked for null before use, because the uncaught-exception
                // handler replaces it.
                if (drawWorker != null) {
                    drawWorker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    /**
     * This hides (View.INVISIBLE) the text view of the active in-cell editor, or of the text
     * object in the shape being edited. It returns unchanged when neither of these is present.
     */
    private Runnable hideEditorRunnable = new Runnable() {
        @Override
        public void run() {
            AbsoluteLayout eWord;
            if (SheetView.this.isEditing()) {
                CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl()
                        .getCellEditor();
                if (!(cellEditor instanceof InCellEditor)) {
                    return;
                }
                eWord = ((InCellEditor) cellEditor).getCellObject().getEWord();
            } else {
                if (SheetView.this.shapeMediator == null || !SheetView.this.shapeMediator.isAnyViewEditing()) {
                    return;
                }
                ShapeObject editObject = SheetView.this.shapeMediator.getView().getEditObject();
                if (!(editObject.getDataByPointer() instanceof TextObject)) {
                    return;
                }
                eWord = ((TextObject) editObject.getDataByPointer()).getEWord();
            }
            eWord.setVisibility(4);
        }
    };
    private Runnable showEditorRunnable = new Runnable() {
        @Override
        public void run() {
            AbsoluteLayout eWord;
            if (SheetView.this.isEditing()) {
                CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl()
                        .getCellEditor();
                if (!(cellEditor instanceof InCellEditor)) {
                    return;
                }
                eWord = ((InCellEditor) cellEditor).getCellObject().getEWord();
            } else {
                if (SheetView.this.shapeMediator == null || !SheetView.this.shapeMediator.isAnyViewEditing()) {
                    return;
                }
                ShapeObject editObject = SheetView.this.shapeMediator.getView().getEditObject();
                // Unlike the hide path, the shape case also requires the edit object itself to be
                // editing. Text of a shape that is not in edit mode is never shown.
                if (!(editObject.getDataByPointer() instanceof TextObject) || !editObject.isEditing()) {
                    return;
                }
                eWord = ((TextObject) editObject.getDataByPointer()).getEWord();
            }
            eWord.setVisibility(0);
        }
    };
    /**
     * This field is public and is also written from the drawing worker thread.
     */
    public boolean isDataLoaded = false;
    protected boolean touchHandled;
    boolean dragging;
    private boolean selectionChanged;
    private int[] cellBounds;
    private final Point touchPoint;
    private int lastRow;
    private int lastColumn;
    private int lastSheetIndex;
    private Rectangle dirtyRect;
    protected Rect drawRect;
    private Paint paint;
    private Rect topLeftRect;
    private Rect topRightRect;
    private Rect bottomLeftRect;
    private Rect bottomRightRect;
    private Rect topLeftClip;
    private Rect topRightClip;
    private Rect bottomLeftClip;
    private Rect bottomRightClip;
    private Point scrollOrigin;
    private Point scrollTarget;
    private Dimension viewSize;
    private Rectangle visibleBounds;
    private int dragStartRow;
    private int dragStartColumn;
    private int dragEndRow;
    private int dragEndColumn;
    private int pressedIndex;
    private boolean waitingLayout;
    private IYozoApplication.AppScrollInterface scrollInterface;
    private Runnable scrollRefreshRunnable;
    private Runnable scrollRangeRunnable;
    private Lock renderLock;
    private final boolean freshLaunch;
    private int dragDistance;
    public Drawable arrowLeft;
    public Drawable arrowRight;
    public Drawable arrowUp;
    public Drawable arrowDown;
    private Drawable backgroundDrawable;
    private StrictViewLayoutCallback messageCallback;
    private ThreadWorker worker;
    private ActionHandler actionHandler;
    private int[] cellSizes;
    private SpreadsheetBook model;
    private int activeSheetId;
    private Worksheet activeSheet;
    private int mode;
    private SheetViewModel sheetViewModel;
    private float[] cachedColumnWidths;
    private CornerHeader cornerHeader;
    private RowHeader rowHeader;
    private ColumnHeader columnHeader;
    private CellSelection cellSelection;
    private SelectionRenderer selectionRenderer;
    private TableGestureHandler eventProcessor;
    private AuditingView auditingView;
    private TableController tableController;
    private SheetTabBar sheetTabBar;
    private TableEditHelper editHelper;
    private PaneView firstPane;
    private PaneView secondPane;
    private GestureDetector gestureDetector;
    private DataListHelper dataListHelper;

    public SheetView(Context context, SpreadsheetBook book, int viewId, int viewMode) {
        super(context);
        new Rectangle();
        touchHandled = false;
        dragging = false;
        selectionChanged = false;
        cellBounds = new int[4];
        touchPoint = new Point();
        lastRow = -1;
        lastColumn = -1;
        lastSheetIndex = -1;
        dirtyRect = new Rectangle(0, 0, 0, 0);
        drawRect = new Rect();
        paint = new Paint();
        topLeftRect = new Rect();
        topRightRect = new Rect();
        bottomLeftRect = new Rect();
        bottomRightRect = new Rect();
        topLeftClip = new Rect();
        topRightClip = new Rect();
        bottomLeftClip = new Rect();
        bottomRightClip = new Rect();
        scrollOrigin = new Point();
        scrollTarget = new Point();
        viewSize = new Dimension();
        visibleBounds = new Rectangle();
        dragStartRow = -1;
        dragStartColumn = -1;
        dragEndRow = -1;
        dragEndColumn = -1;
        pressedIndex = -1;
        waitingLayout = false;
        // These four fields cache the last extent and range reported to the app. getScrollOffset
        // compares against them to decide when the range must be recomputed.
        scrollInterface = new IYozoApplication.AppScrollInterface() {
            private int hRange;
            private int hExtent;
            private int vRange;
            private int vExtent;

            @Override
            public int getScrollOffset(boolean horizontal) {
                SheetView view = SheetView.this;
                int currStartX;
                if (horizontal) {
                    currStartX = view.getCurrStartX();
                } else {
                    currStartX = view.getCurrStartY();
                }
                // leaving this block recomputes the scroll range: the offset reached the end of the
                // current range, or the range is larger than needed for the offset
                updateRange: {
                    // Both axes use the same test against their own cached extent and range. Until
                    // getThumbExtent and getScrollRange have stored positive values, the offset is
                    // returned without a recompute.
                    if (horizontal) {
                        int extent = hExtent;
                        if (extent > 0) {
                            int range = this.hRange;
                            if (range > 0) {
                                if (currStartX + extent >= range) {
                                    break updateRange;
                                }
                                // The range shrinks only when more than one full extent of spare
                                // room lies past the visible end. For example, with range 6000 and
                                // extent 1000, an offset of 3000 gives 4000 < 5000, so a recompute
                                // is queued if 6000 exceeds the maximum.
                                if (range > SheetView.getMaxScrollRange(extent)) {
                                    int currentExtent = hExtent;
                                    if (currStartX + currentExtent < this.hRange - currentExtent) {
                                        break updateRange;
                                    }
                                }
                            }
                        }
                    }
                    if (horizontal) {
                        return currStartX;
                    }
                    int extent = vExtent;
                    if (extent <= 0) {
                        return currStartX;
                    }
                    int range = vRange;
                    if (range <= 0) {
                        return currStartX;
                    }
                    if (currStartX + extent < range) {
                        if (range <= SheetView.getMaxScrollRange(extent)) {
                            return currStartX;
                        }
                        int currentExtent = vExtent;
                        if (currStartX + currentExtent >= vRange - currentExtent) {
                            return currStartX;
                        }
                    }
                }
                // The recompute is deferred to the UI thread. Removing the callback before posting
                // it turns a burst of offset queries into a single updateScrollRange.
                SheetView sheetView = SheetView.this;
                sheetView.removeCallbacks(sheetView.scrollRangeRunnable);
                SheetView target = SheetView.this;
                target.post(target.scrollRangeRunnable);
                return currStartX;
            }

            @Override
            public int getScrollRange(boolean horizontal) {
                // The offset is read first because reading it may queue a range update. The range
                // is then built from a freshly measured extent.
                int scrollOffset = getScrollOffset(horizontal);
                int thumbExtent = getThumbExtent(horizontal);
                // A zero extent reports a range of 0, and no cached range is stored.
                if (thumbExtent == 0) {
                    return 0;
                }
                int range = SheetView.getMaxScrollRange(thumbExtent);
                int end = scrollOffset + thumbExtent;
                if (end >= range) {
                    // The range grows to a whole number of extents past the visible end. For
                    // example, with offset 4500, extent 1000 and a maximum of 5000, the end is
                    // 5500, so the range is (5500 / 1000 + 1) * 1000 = 6000.
                    range = (end / thumbExtent + 1) * thumbExtent;
                }
                if (horizontal) {
                    hRange = range;
                } else {
                    vRange = range;
                }
                return range;
            }

            @Override
            public int getThumbExtent(boolean horizontal) {
                int extent;
                if (horizontal) {
                    // The extent is the view size minus the header, stored here so that
                    // getScrollOffset can compare against it later.
                    extent = SheetView.this.getWidth() - SheetView.this.rowHeader.getHeaderWidth();
                    hExtent = extent;
                } else {
                    extent = SheetView.this.getHeight() - SheetView.this.columnHeader.getHeaderHeight();
                    vExtent = extent;
                }
                return extent;
            }

            @Override
            public void scrollTo(int x, int y) {
                // The app supplies absolute positions, but the view scrolls by deltas from the
                // current start.
                int dx = x - SheetView.this.getCurrStartX();
                int dy = y - SheetView.this.getCurrStartY();
                SheetView.this.scrollByOffset(dx, dy);
            }

            @Override
            public void setCallback(IYozoApplication.AppScrollCallback callback) {
                // A null callback is rejected with NullPointerException. A callback that is
                // accepted is told right away that both axes have changed.
                Objects.requireNonNull(callback,
                        "\u4e0d\u63d0\u4f9b\u8fd9\u4e2a\u53c2\u6570\u6211\u5f88\u96be\u529e\u7684\u3002");
                SheetView.this.appScrollCallback = callback;
                SheetView.this.appScrollCallback.onAppScrollParamChanged(this, true, true);
            }
        };
        scrollRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                SheetView.this.refreshScrollBars();
            }
        };
        scrollRangeRunnable = new Runnable() {
            @Override
            public void run() {
                SheetView.this.updateScrollRange();
            }
        };
        renderLock = new ReentrantLock();
        Activity activity = MainApp.getInstance().getActivity();
        boolean recycled;
        boolean fromQuarantine;
        // With no activity, both intent flags count as false, so freshLaunch is true.
        if (activity != null) {
            recycled = activity.getIntent().getBooleanExtra("VIVO_RECYCLED", false);
            fromQuarantine = activity.getIntent().getBooleanExtra("fromQuarantine", false);
        } else {
            fromQuarantine = false;
            recycled = false;
        }
        // freshLaunch is true only when neither intent extra is set.
        freshLaunch = !recycled && !fromQuarantine;
        dragDistance = context.getResources().getDimensionPixelSize(R.dimen.ss_drag_distance);
        this.arrowLeft = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_left);
        this.arrowRight = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_right);
        this.arrowUp = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_up);
        this.arrowDown = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_down);
        Drawable arrowLeft = this.arrowLeft;
        // Each arrow is bounded to its intrinsic size at the origin.
        arrowLeft.setBounds(0, 0, arrowLeft.getIntrinsicWidth(), this.arrowLeft.getIntrinsicHeight());
        Drawable arrowRight = this.arrowRight;
        arrowRight.setBounds(0, 0, arrowRight.getIntrinsicWidth(), this.arrowRight.getIntrinsicHeight());
        Drawable arrowUp = this.arrowUp;
        arrowUp.setBounds(0, 0, arrowUp.getIntrinsicWidth(), this.arrowUp.getIntrinsicHeight());
        Drawable arrowDown = this.arrowDown;
        arrowDown.setBounds(0, 0, arrowDown.getIntrinsicWidth(), this.arrowDown.getIntrinsicHeight());
        backgroundDrawable = getResources().getDrawable(android.R.color.white);
        StrictViewLayoutCallback callback = messageCallback = new StrictViewLayoutCallback();
        // If the drawing thread dies, the stack trace is printed and the old worker is stopped. A
        // new worker is built with the same callback and this same handler, so a later crash
        // recovers the same way. refreshTask is then posted to redraw through the new worker.
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                SheetView.this.worker.quitAndWait();
                SheetView view = SheetView.this;
                view.worker = new ThreadWorker(view.messageCallback, 5, "drawTableCacheThread", this);
                SheetView target = SheetView.this;
                target.post(target.refreshTask);
            }
        };
        worker = new ThreadWorker(callback, 5, "drawTableCacheThread", exceptionHandler);
        actionHandler = new ActionHandler();
        cellSizes = new int[36];
        model = book;
        // The active view id is read before the view model is added. It is written back when
        // viewMode is nonzero and the app type is 0, so creating this view keeps the book's
        // previous active view id.
        int activeViewID = book.getActiveViewID();
        BookViewModel bookViewModel = ((WorkBook) book).addBookViewModel(viewId);
        if (viewMode != 0 && MainApp.getInstance().getAppType() == 0) {
            book.setActiveViewID(activeViewID);
        }
        int sheetId = bookViewModel.getActiveSheetId();
        activeSheetId = sheetId;
        // Sheet ids below 465537 are replaced by the view model's default sheet id. If no sheet is
        // found, the sheet at index 1 is used.
        if ((activeSheet = book.getSheet(sheetId < 465537 ? bookViewModel.getDefaultSheetId() : sheetId)) == null) {
            activeSheet = book.getSheetFromIndex(1);
        }
        mode = viewMode;
        // Mode 1 hides only the tab bar. Mode 2 also hides both scroll bars and this sheet's
        // headers. sheetViewModel is assigned here only in mode 2.
        if (viewMode == 1) {
            bookViewModel.setShowTabBar(false);
        } else if (viewMode == 2) {
            bookViewModel.setShowTabBar(false);
            bookViewModel.setShowHScrollBar(false);
            bookViewModel.setShowVScrollBar(false);
            (sheetViewModel = ((Sheet) activeSheet).getSheetViewModel(viewId)).setShowHeaders(false);
        }
        cachedColumnWidths = new float[16384];
        resetCache(true, 1, 1);
        cornerHeader = new CornerHeader(this);
        rowHeader = new RowHeader(this);
        columnHeader = new ColumnHeader(this);
        cellSelection = new CellSelection(this);
        selectionRenderer = new SelectionRenderer(this);
        eventProcessor = new TableGestureHandler(this);
        // auditingView is created only when the sheet has a formula trace, and stays null
        // otherwise.
        if (((Sheet) activeSheet).getFormulaTrace() != null) {
            book.addAuditingListener(auditingView = new AuditingView(this));
        }
        tableController = new TableController(this);
        (sheetTabBar = new SheetTabBar(this)).getSheetsModel().addSheetsListener(this);
        addNamedComponent(sheetTabBar, "SheetTab");
        getSsMainControl().addTransferSelectionListener(this);
        // The table count is raised once for each view constructed.
        getSsMainControl().increaseTableCount();
        this.editHelper = new TableEditHelper(this);
        firstPane = new PaneView(this, 0);
        secondPane = new PaneView(this, 1);
        // The shape controller is built on the shape model of the sheet chosen above.
        setMediator(new SheetShapeController(activeSheet.getShapeModel()));
        book.addTableModelListener(this);
        initBookViewModel(bookViewModel);
        updatePanes();
        updateLayout();
        setBackgroundResource(R.drawable.yozo_ui_ss_bkg_selector);
        applyViewSetting(DocSettings.getViewSetting());
        PivotViewRegistry.register(this);
        setOnKeyListener(this);
        setOnTouchListener(this);
        // The hover listener is registered only on devices that are not phones.
        if (!DeviceInfo.isPhone()) {
            setOnHoverListener(this);
        }
        setOnFocusChangeListener(this);
        (gestureDetector = new GestureDetector(eventProcessor)).setIsLongpressEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // dataListHelper exists only when the book provides function 10, and stays null otherwise.
        if (book.getFunction(10) != null) {
            dataListHelper = new DataListHelper(this);
        }
        setOnDragListener(new TableDragListener());
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
        setImportantForAccessibility(2);
    }

    // flags & 5 set: start from the later of the pane rows 0 and 2
    private int getNextViewRow(int flags) {
        // The result is never below the starting row, because getViewNextRow is used only when it
        // returns a greater row. For example, starting row 10 and next row 8 give 10.
        int row = getPaneRow(0);
        if ((flags & 5) == 0) {
            int viewNextRow = activeSheet.getViewNextRow(row);
            return viewNextRow > row ? viewNextRow : row;
        }
        int otherRow = getPaneRow(2);
        if (row <= otherRow) {
            row = otherRow;
        }
        int viewNextRow = activeSheet.getViewNextRow(row);
        return viewNextRow > row ? viewNextRow : row;
    }
}
