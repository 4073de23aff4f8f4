package emo.ss.ctrl;

import emo.commonkit.Units;


import doc.model.api.Element2;
import emo.doors.object.CellAddress;
import app.solid.ViewZoomSetting;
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
import com.android.java.awt.image.ImageObserver;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import app.editor.ShapeObject;
import emo.spreadsheet.SheetHelper;
import app.sheet.keys.InCellEditor;
import app.sheet.CornerHeader;
import emo.ss.ctrl.PaneState;
import emo.chart.control.VChart;
import emo.commonkit.font.FontCache;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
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
import emo.simpletext.control.TextInputConnection;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.view.render.SheetRenderer;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import sheet.freeze.FreezePaneView;
import app.sheet.view.divider.FreezeDivider;
import rowheader.ColumnHeaderController;
import emo.commonkit.font.GraphicsContext;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.state.SelectionState;
import emo.ss.plugins.shape.SSShapeObjectManager;
import java.util.Vector;
import android.os.SystemClock;
import app.sheet.autofilter.AutoFilterRange;
import emo.chart.model.ApplicationChart;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.ss.plugins.shape.SheetShapeView;
import android.view.MotionEvent;
import sheet.layout.SheetLayout;
import app.sheet.autofilter.AutoFilterPanel;
import rowheader.RowHeaderController;
import emo.chart.control.ChartCommage;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.ss.list.ListObject;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.view.render.CellBorderRenderer;
import android.view.ViewParent;
import app.util.TextStyle;
import app.sheet.autofilter.CellValidator;
import app.selection2.TraceManager;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.state.SheetSetting;
import emo.ss.filter.RangeOps;
import com.cydetia.swing.SwingUtilities;
import app.util.AwManager;
import app.formula.parser.FormulaParser2;
import app.calc.function.FormulaText;
import emo.ss.ctrl.InputHelper;
import app.editor.EditHandler;
import doc.model.api.Document2;
import emo.commonkit.number.FormatToken;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.AttrHelper;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.main.MainTool;
import emo.main.Utils;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.pivot.model.PivotTableUtils;
import java.util.LinkedList;
import app.chart.view.ChartController;
import app.chart.view.ChartObjectModel;
import app.editor.EditorController;
import app.sheet.render.RangeRenderUtil;
import com.android.java.awt.Color;
import emo.doors.undo.ECompoundEdit;
import emo.ebeans.Theme;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.SelectionAttrs;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.model.undo.SSStateEdit;
import app.sheet.PaneController;
import emo.interfaces.ss.FilterState;
import emo.ss.beans.select.ESelectEvent;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.list.ListFunction;
import emo.ss.model.ExtendCellUtil;
import emo.ss1.data.Formula;
import android.view.ViewGroup;
import app.autosave.RealTimeSaver;
import app.editor2.SelectionHandler;
import emo.graphics.ShapeTouchHandler;
import emo.interfaces.ss.CellModel;
import emo.ss.beans.formulabar.FormulaBar;
import emo.spreadsheet.Cell;
import doc.model.api.DocumentEvent;
import emo.commonkit.ColorUtil;
import app.editor2.EditWordHolder;
import app.selection2.RegionSelection;
import emo.doors.undo.EUndoManager;
import emo.interfaces.ss.TreeNode;
import emo.simpletext.control.WordManager;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.RangeAddressFormatter;
import emo.ss.model.pivot.model.PivotDrawUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.selection2.RegionBuffer;
import com.android.java.awt.Image;
import emo.commonkit.ArrayKit;
import emo.interfaces.ss.CellEditorController;
import emo.ss.model.funcs.NameFunction;
import app.editor2.TextObjectEditor;
import emo.simpletext.control.TextControl;
import emo.ss.filter.CellAttrUtil;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import app.editor.ShapeEditor;
import emo.interfaces.ss.SheetPanel;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.main.PointerIconUtil;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.ss.ctrl.reftype.RefTypeChecker;
import emo.wp.control.NudgeKeys;
import emo.wp.control.KeyModifiers;
import emo.main.MainControl;
import emo.doors.FontDefaults;
import emo.interfaces.ss.FormulaBar2;
import emo.main.SystemConfig;
import emo.interfacekit.table.CellUtil;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import app.editor2.RulerPanel;
import emo.ss.ctrl.ProtectState;
import doc.model.api.UndoManager;
import emo.interfaces.ss.ETableModelEvent;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss.ctrl.ChartState;
import emo.ss.ctrl.SheetPane;
import emo.ss.ctrl.ZoomPane;
import app.ui.labels2.MenuLabels;
import emo.graphics.function.FunctionState;
import emo.interfaces.ss.SheetEvent;
import emo.interfaces.ss.SheetsModel;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.pivot.model.PivotSelectionHandler;
import android.content.ClipData;
import android.net.Uri;
import android.view.DragEvent;
import androidx.annotation.Nullable;
import com.syrotro.architecture.tools.ToastUtil;
import emo.commonkit.ShapeHelper;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.function.SolidObjectUndoKit;
import emo.interfacekit.table.FTDelegate;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragType;
import emo.ss.model.format.NotAttribute;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import java.io.File;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
        SheetEventListener, IndexedValueListener, ImageObserver, AttributedObject, TextChangeListener,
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
                SheetView.this.computedDx = SheetView.this.eventProcessor.getScrollableDeltaX(SheetView.this.pendingDx);
                SheetView.this.computedDy = SheetView.this.eventProcessor.getScrollableDeltaY(SheetView.this.pendingColOffset);
                SheetView.this.eventProcessor.scrollBy(SheetView.this.computedDx, SheetView.this.computedDy);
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
            // computedDx and computedDy keep the applied delta while the render runs, so
            // dispatchDraw still shifts the old bitmap by it. They are cleared, and the state
            // saved, only after the render finishes.
            synchronized (SheetView.this) {
                SheetView.this.computedDx = 0;
                SheetView.this.computedDy = 0;
                SheetView.this.saveDrawState();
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
            int type = message.what;

            // Message 1 scrolls to a cell and message 2 moves to it. obj must be an Integer, and
            // arg1 and arg2 are passed on unchanged.
            switch (type) {
                case 1: {
                    Integer key = (Integer) message.obj;
                    int c1 = message.arg1;
                    int c2 = message.arg2;
                    scrollToCell(key.intValue(), c1, c2);
                    break;
                }
                case 2: {
                    Integer key = (Integer) message.obj;
                    int c1 = message.arg1;
                    int c2 = message.arg2;
                    setActiveCell(key.intValue(), c1, c2);
                    break;
                }
                default: {
                    // Any other what value is treated as a programming error.
                    throw new RuntimeException("Unknown message " + message);
                }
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
    private TextInputConnection caretView;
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
    private GraphicsContext fontCache;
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
    private SheetShapeController shapeController;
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
    private SheetShapeView graphicsLayer;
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
     * redraw on the drawing worker under the view's monitor. initBuffers runs before the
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
                            SheetView.this.initBuffers();
                            SheetView.this.renderInBackground(true);
                            SheetView.this.saveDrawState();
                            SheetView.this.pendingDx = 0;
                            SheetView.this.pendingColOffset = 0;
                            SheetView.this.computedDx = 0;
                            SheetView.this.computedDy = 0;
                            // The scale cache update and the invalidate go back to the UI thread
                            // through View.post.
                            SheetView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    SheetView.this.applyScaleCache(null, true);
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
    private Rect cellBounds;
    private Point touchPoint;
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
    private emo.ss.model.state.SheetView sheetViewModel;
    private float[] cachedColumnWidths;
    private CornerHeader cornerHeader;
    private RowHeaderController rowHeader;
    private ColumnHeaderController columnHeader;
    private SheetTouchController eventProcessor;
    private SheetController tableController;
    private SheetTabBar sheetTabBar;
    private SheetController editHelper;
    private GestureDetector gestureDetector;

    public SheetView(Context context, SpreadsheetBook book, int viewId, int viewMode) {
        super(context);
        new Rectangle();
        touchHandled = false;
        dragging = false;
        selectionChanged = false;
        cellBounds = new Rect();
        rectBuffer = new int[4];
        localPoint = new Point();
        lastRow = -1;
        lastColumn = -1;
        lastSheetIndex = -1;
        activeRegionBounds = new Rectangle(0, 0, 0, 0);
        visibleRect = new Rect();
        paint = new Paint();
        cellRect = new Rect();
        clipRect = new Rect();
        cellRect2 = new Rect();
        bottomPaneRect = new Rect();
        cellRect3 = new Rect();
        topRightClip = new Rect();
        bottomLeftQuadrant = new Rect();
        clipRect2 = new Rect();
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
                    extent = SheetView.this.getWidth() - SheetView.this.rowHeader.getCurrentRowHeaderWidth();
                    hExtent = extent;
                } else {
                    extent = SheetView.this.getHeight() - SheetView.this.columnHeader.getRowHeight();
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
                SheetView.this.scrollViewBy(dx, dy);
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
                SheetView.this.notifyScrollOffsetChanged();
            }
        };
        scrollRangeRunnable = new Runnable() {
            @Override
            public void run() {
                SheetView.this.notifyScrollParamChanged();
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
        cellSpanBuffer = new int[36];
        model = book;
        // The active view id is read before the view model is added. It is written back when
        // viewMode is nonzero and the app type is 0, so creating this view keeps the book's
        // previous active view id.
        int activeViewID = book.getActiveViewID();
        SheetSetting bookViewModel = ((WorkBook) book).addBookViewModel(viewId);
        if (viewMode != 0 && MainApp.getInstance().getAppType() == 0) {
            book.setActiveViewID(activeViewID);
        }
        int sheetId = bookViewModel.getMode();
        activeSheetId = sheetId;
        // Sheet ids below 465537 are replaced by the view model's default sheet id. If no sheet is
        // found, the sheet at index 1 is used.
        if ((activeSheet = book.getSheet(sheetId < 465537 ? bookViewModel.getMode() : sheetId)) == null) {
            activeSheet = book.getSheetFromIndex(1);
        }
        mode = viewMode;
        // Mode 1 hides only the tab bar. Mode 2 also hides both scroll bars and this sheet's
        // headers. sheetViewModel is assigned here only in mode 2.
        if (viewMode == 1) {
            bookViewModel.setAutoFit(false);
        } else if (viewMode == 2) {
            bookViewModel.setAutoFit(false);
            bookViewModel.setEnabled(false);
            bookViewModel.setShowHeader(false);
            (sheetViewModel = ((Sheet) activeSheet).getSheetViewModel(viewId)).setHeaderVisible(false);
        }
        cachedColumnWidths = new float[16384];
        activeViewId = viewId; // resetCaches reads this view's model, as mode 2 above does
        resetCaches(true, 1, 1);
        cellEditorHost = new emo.ss.ctrl.SheetLayout(this);
        cornerHeader = new CornerHeader(this);
        rowHeader = new RowHeaderController(this);
        columnHeader = new ColumnHeaderController(this);
        selectionModel = new CellSelection(this);
        rangeSelector = new SheetRangeSelection(this);
        initRenderer();
        eventProcessor = new SheetTouchController(this);
        // auditingController is created here only when the sheet has a formula trace, and stays null
        // otherwise.
        if (((Sheet) activeSheet).getFormulaTrace() != null) {
            book.addAuditingListener(auditingController = new TraceManager(this));
        }
        tableController = new SheetController(this);
        (sheetTabBar = new SheetTabBar(this)).getSheetsModel().addListener(this);
        addNamedView(sheetTabBar, "SheetTab");
        getSsMainControl().addTransferSelectionListener(this);
        // The table count is raised once for each view constructed.
        getSsMainControl().increaseTableCount();
        this.editHelper = new SheetController(this);
        hSplitDivider = new FreezePaneView(this, 0);
        vSplitDivider = new FreezePaneView(this, 1);
        // The shape controller is built on the shape model of the sheet chosen above.
        setMediator(new SheetShapeController(activeSheet.getShapeModel()));
        book.addTableModelListener(this);
        applySheetModel(bookViewModel);
        updateSelectionState();
        updateLayout();
        setBackgroundResource(R.drawable.yozo_ui_ss_bkg_selector);
        applyViewSetting(SheetOptions.getViewSetting());
        PivotTableUtils.addSelectionListener(this);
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
        // listView exists only when the book provides function 10, and stays null otherwise.
        if (book.getFunction(10) != null) {
            listView = new TouchSelectionHandler(this);
        }
        setOnDragListener(new RangeDragListener());
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
        setImportantForAccessibility(2);
    }

    // flags & 5 set: start from the later of the pane rows 0 and 2
    private int getNextViewRow(int flags) {
        // The result is never below the starting row, because getViewNextRow is used only when it
        // returns a greater row. For example, starting row 10 and next row 8 give 10.
        int row = getRegionStartRow(0);
        if ((flags & 5) == 0) {
            int viewNextRow = activeSheet.getViewNextRow(row);
            return viewNextRow > row ? viewNextRow : row;
        }
        int otherRow = getRegionStartRow(2);
        if (row <= otherRow) {
            row = otherRow;
        }
        int viewNextRow = activeSheet.getViewNextRow(row);
        return viewNextRow > row ? viewNextRow : row;
    }

    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer, and arg1 and arg2 go to the scroll call unchanged.
            // Unknown codes throw.
            switch (msg.what) {
                case 1:
                    SheetView.this.scrollToCell(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    return;
                case 2:
                    SheetView.this.scrollToCell2(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    return;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private int topLeftEndRow;

    private int topLeftEndColumn;

    private int topLeftOffsetX;

    private boolean allowEdit;

    private int topLeftOffsetY;

    private int topRightScrollX;

    private int topRightScrollY;

    private int topRightEndRow;

    private int topRightEndColumn;

    private int topRightOffsetX;

    private int topRightOffsetY;

    private int bottomLeftScrollX;

    private Canvas canvas;

    private int bottomLeftScrollY;

    private Bitmap backBitmap2;

    private int bottomLeftEndRow;

    private int frozenColumnsWidth;

    private int bottomLeftEndColumn;

    private int chartOffset;

    private int bottomLeftOffsetX;

    private TextUndoManager undoManager2;

    private boolean hasTopLeftRegion;

    private int bottomLeftOffsetY;

    private boolean hasTopRightRegion;

    private int bottomRightScrollX;

    private int bottomRightScrollY;

    private boolean bottomPaneVisible;

    private int bottomRightEndRow;

    private int bottomRightEndColumn;

    private int bottomRightOffsetX;

    private int bottomRightOffsetY;

    private SheetShapeView shapeView;

    private boolean dirty2;

    private int savedScrollX;

    private int savedScrollY;

    private int savedScrollState;

    int cachedHeight;

    private int topLeftScrollX;

    private int topLeftScrollY;

    private int cachedWidth;

    private int activeRowIndex;

    private int activeColumnIndex;

    private Rectangle activeRegionBounds;

    private Rect cellRect;

    private Rect clipRect;

    private Rect cellRect2;

    private Rect bottomPaneRect;

    private Rect cellRect3;

    private Rect bottomLeftQuadrant;

    private Rect clipRect2;

    private Point lastTouchPoint;

    private boolean enterKeyEvent;

    private Runnable layoutRunnable;

    private Runnable clearScrollRunnable;


    private int activeViewId;

    private CellSelection selectionModel;

    private SheetRangeSelection rangeSelector;

    private TraceManager auditingController;

    /** Lays out the headers, grid, tab bar, canvas, dividers and chart (the layout manager of this view). */
    private emo.ss.ctrl.SheetLayout cellEditorHost;

    private FreezePaneView freezePaneView;

    private static int scaleByFour(int i) {
        return i * 4;
    }

    // Allocates the off-screen buffers and splits them into the four pane quadrants.
    private void initBuffers() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // The buffers are square, with a side 1.5 times the larger screen dimension and a floor of
        // 1024, so one allocation fits both orientations. A 1080 by 2340 display gives 2340 and a
        // side of 3510.
        int max = Math.max(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels), 1024);
        int side = max + (max / 2);
        // Buffers only grow: smaller ones are recycled and replaced, larger ones are kept. Both
        // bitmaps are always replaced together, so backBitmap2 is set whenever backBitmap is.
        if (backBitmap != null && (backBitmap.getWidth() < side || backBitmap.getHeight() < side)) {
            backBitmap.recycle();
            backBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
            backBitmap2.recycle();
            backBitmap2 = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
        }
        if (backBitmap == null) {
            backBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
            backBitmap2 = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
        }
        // Existing canvases are rebound because the bitmaps above may have been replaced.
        if (canvas == null) {
            canvas = new Canvas(backBitmap);
            backCanvas = new Canvas(backBitmap2);
        } else {
            canvas.setBitmap(backBitmap);
            backCanvas.setBitmap(backBitmap2);
        }
        if (fontCache == null) {
            fontCache = GraphicsContext.createGraphics(getContext(), canvas, new Paint());
        }
        // This must run before the split below, which reads cellRect and the pane flags set here.
        updateFrozenRects();
        int i2 = (side - frozenColumnsWidth) / 2;
        int i3 = (side - chartOffset) / 2;
        // The four quadrants tile the square. Without the matching pane, the top-left quadrant
        // takes the full side and the quadrants beside or below it become empty.
        int width = hasTopRightRegion ? cellRect.width() : side;
        int height = cornerPaneVisible ? cellRect.height() : side;
        cellRect3.left = 0;
        cellRect3.top = 0;
        cellRect3.right = width;
        cellRect3.bottom = height;
        cellBounds.left = width;
        cellBounds.top = 0;
        cellBounds.right = side;
        cellBounds.bottom = height;
        bottomLeftQuadrant.left = 0;
        bottomLeftQuadrant.top = height;
        bottomLeftQuadrant.right = width;
        bottomLeftQuadrant.bottom = side;
        clipRect2.left = width;
        clipRect2.top = height;
        clipRect2.right = side;
        clipRect2.bottom = side;
        // Every per-pane scroll position and cell range is zeroed because the buffer contents no
        // longer match them. needsRedraw forces a full repaint.
        topLeftScrollX = 0;
        topLeftScrollY = 0;
        topLeftStartRow = 0;
        topLeftStartColumn = 0;
        topLeftEndRow = 0;
        topLeftEndColumn = 0;
        topLeftOffsetX = 0;
        topLeftOffsetY = 0;
        topRightScrollX = 0;
        topRightScrollY = 0;
        topRightStartRow = 0;
        topRightStartColumn = 0;
        topRightEndRow = 0;
        topRightEndColumn = 0;
        topRightOffsetX = 0;
        topRightOffsetY = 0;
        bottomLeftScrollX = 0;
        bottomLeftScrollY = 0;
        bottomLeftStartRow = 0;
        bottomLeftStartColumn = 0;
        bottomLeftEndRow = 0;
        bottomLeftEndColumn = 0;
        bottomLeftOffsetX = 0;
        bottomLeftOffsetY = 0;
        bottomRightScrollX = 0;
        bottomRightScrollY = 0;
        bottomRightStartRow = 0;
        bottomRightStartColumn = 0;
        bottomRightEndRow = 0;
        bottomRightEndColumn = 0;
        bottomRightOffsetX = 0;
        bottomRightOffsetY = 0;
        dirty2 = false;
        needsRedraw = true;
    }

    // Scrolls so that the selected range becomes visible; returns false when it already is.
    private boolean ensureSelectionVisible() {
        BasicRange range = selectionModel.getActiveRange();
        int activeRegionViewID = getActiveRegionViewID();
        int row = getRegionStartRow(activeRegionViewID);
        int viewEndRow = getRowEdge(activeRegionViewID);
        int column = getRegionStartColumn(activeRegionViewID);
        int viewEndColumn = getColumnEdge(activeRegionViewID);
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        // Nothing is scrolled when the range lies inside the visible rows row..viewEndRow and
        // columns column..viewEndColumn.
        if (row <= startRow && viewEndRow >= endRow && column <= startColumn && viewEndColumn >= endColumn) {
            return false;
        }
        // A range at least as tall as the view cannot fit. If the view starts above the range, the
        // target becomes the last row of a view starting at startRow: visible 10..30 with range
        // 40..80 gives 40 + 20 - 1 = 59. Otherwise the current start row is kept.
        if (endRow - startRow >= viewEndRow - row) {
            if (row < startRow) {
                row = startRow + viewEndRow - row - 1;
            }
        } else if (row >= startRow) {
            row = startRow;
        } else {
            row = endRow;
        }
        // Columns follow the same rules, with the same minus-one target.
        if (endColumn - startColumn >= viewEndColumn - column) {
            if (column <= startColumn) {
                column = startColumn + viewEndColumn - column - 1;
            }
        } else if (column >= startColumn) {
            column = startColumn;
        } else {
            column = endColumn;
        }
        return scrollToCell(-1, row, column);
    }

    private void addShapeView(SheetShapeController host) {
        // shapeView is assigned before the host registers it and before it is added under the name
        // "drawCanvas".
        host.registerView(shapeView = new SheetShapeView(getContext(), host, false));
        addNamedView(shapeView, "drawCanvas");
    }

    public void updateSelectSheets(int[] iArr, int[] iArr2) {
        // updateEditingSheet runs only after both the sheet ids and cellSizes are stored.
        sheetTabBar.getSheetsModel().setSheetIds(iArr);
        cellSizes = iArr2;
        rangeSelector.updateCrossSheetEdit();
    }

    private void mergeSelectRanges(int rangeCount, BasicRange[] basicRangeArr, Vector<BasicRange> vector, boolean isCenter) {
        int i2 = 0;
        // Any overlap among the first rangeCount ranges aborts the whole operation, including the selection
        // update at the end.
        for (int i3 = 0; i3 < rangeCount; i3++) {
            for (int i4 = i3 + 1; i4 < rangeCount; i4++) {
                if (basicRangeArr[i3].intersects(basicRangeArr[i4])) {
                    return;
                }
            }
        }
        // Traces are cleared only when the merge succeeded and an auditing controller exists. This
        // loop covers every element of the array, not just the first rangeCount.
        if (model.mergeCells(model.getSelectSheets(), vector, isCenter) && auditingController != null) {
            int length = basicRangeArr.length;
            while (i2 < length) {
                BasicRange basicRange = basicRangeArr[i2];
                int startRow = basicRange.getStartRow();
                int startColumn = basicRange.getStartColumn();
                // Row and column ends are inclusive: a range starting at row 5 with 3 rows ends at
                // row 7.
                auditingController.removeTracesWithin(startRow, startColumn, (basicRange.getRowCount() + startRow) - 1, (basicRange.getColumnCount() + startColumn) - 1);
                auditingController.removeTracesInRect(startRow, startColumn, (basicRange.getRowCount() + startRow) - 1, (basicRange.getColumnCount() + startColumn) - 1);
                i2++;
            }
        }
        // This runs whether or not the merge succeeded.
        setSelectVector(vector);
    }

    private void drawSelectionLayer(GraphicsContext graphicsContext, Rect rect, int scrollX, int scrollY, int offsetX, int offsetY, int region) {
        Canvas canvas = graphicsContext.getCanvas();
        canvas.save();
        canvas.clipRect(rect);
        // These translations map sheet coordinates into rect: first to rect's corner, then back by
        // the scroll (scrollX, scrollY) and the offset (offsetX, offsetY). storeBounds receives the same sums.
        canvas.translate((float) rect.left, (float) rect.top);
        canvas.translate((float) (-scrollX), (float) (-scrollY));
        canvas.translate((float) (-offsetX), (float) (-offsetY));
        // The cell selection is drawn only when editing is not allowed; the range selector is
        // always drawn.
        if (!allowEdit) {
            selectionModel.storeBounds(scrollX + offsetX, scrollY + offsetY, rect.width(), rect.height(), region);
            selectionModel.drawSelection(graphicsContext);
        }
        rangeSelector.drawSelection(graphicsContext);
        canvas.restore();
    }

    private Rect getRegionRect(int pane) {
        SelectionState selectionState = (SelectionState) sheetViewModel.getPane(pane);
        // Returns null when the view model has no pane with this index.
        if (selectionState == null) {
            return null;
        }
        int focusRow = selectionState.getFocusRow();
        // focusRow + columnEdge - 1 reduces to getRegionEndX(pane, false) - 1, so the end column is
        // the one under the region's last x position.
        int columnEdge = getColumnEdge(pane, false) - focusRow;
        int rowEdge = getRowEdge(pane);
        int endColumn = getColumnAt(pane | 0x20 | 0x10, (focusRow + columnEdge) - 1, false);
        // The result holds cell indices, not pixels. Left and top are the pane's start column and
        // row; right and bottom are its end column and row.
        return new Rect(selectionState.getStartColumn(), selectionState.getStartRow(), endColumn, rowEdge);
    }

    // Draws the bitmap region shifted by (dx, dy), wrapping the four pieces around its edges.
    public static void drawWrappedBitmap(Canvas canvas, Bitmap bitmap, Rect rect, int dx, int dy) {
        // The source rect is treated as a ring buffer whose logical origin is at (rect.left + dx,
        // rect.top + dy). The four pieces are copied so that this origin lands at the canvas
        // origin and the result fills width by height from (0, 0). For a 100-wide rect with dx =
        // 30, source x 30..100 goes to 0..70 and source x 0..30 goes to 70..100.
        Rect src = new Rect();
        Rect dst = new Rect();
        int width = rect.width();
        int height = rect.height();
        src.left = rect.left + dx;
        src.top = rect.top + dy;
        src.right = rect.right;
        src.bottom = rect.bottom;
        // Empty pieces are skipped, so with dx or dy at 0 only one or two draws happen.
        if (!src.isEmpty()) {
            dst.left = 0 + 0;
            dst.top = 0 + 0;
            dst.right = 0 + (src.width() + 0);
            dst.bottom = 0 + (dst.top + src.height());
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        // The strip left of the wrap column is drawn against the right edge of the destination.
        src.left = rect.left;
        src.top = rect.top + dy;
        src.right = rect.left + dx;
        src.bottom = rect.bottom;
        if (!src.isEmpty()) {
            dst.right = 0 + width;
            dst.top = 0 + 0;
            dst.left = dst.right - src.width();
            dst.bottom = 0 + (dst.top + src.height());
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        // The strip above the wrap row is drawn against the bottom edge.
        src.left = rect.left + dx;
        src.top = rect.top;
        src.right = rect.right;
        src.bottom = rect.top + dy;
        if (!src.isEmpty()) {
            dst.left = 0 + 0;
            dst.bottom = 0 + height;
            dst.right = 0 + (0 + src.width());
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        // The corner above and left of the origin is drawn into the bottom-right corner.
        src.left = rect.left;
        src.top = rect.top;
        src.right = rect.left + dx;
        src.bottom = rect.top + dy;
        if (!src.isEmpty()) {
            dst.right = 0 + width;
            dst.bottom = 0 + height;
            dst.left = dst.right - src.width();
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    private void drawLayerBackground(GraphicsContext graphicsContext) {
        Canvas canvas = graphicsContext.getCanvas();
        canvas.save();
        // The drag bitmap is drawn only when editing is not allowed.
        if (!this.allowEdit) {
            this.selectionModel.drawDragBitmap(graphicsContext);
        }
        canvas.restore();
    }

    // Reads the pane extents and bounds of the four frozen-pane regions.
    private void updateFrozenRects() {
        boolean paneExists;
        boolean topLeftExists = true;
        this.frozenColumnsWidth = this.sheetViewModel.getExtentX();
        this.chartOffset = this.sheetViewModel.getExtentY();
        SelectionState[] panes = this.sheetViewModel.getPanes();
        // Pane slots map as follows: 3 fills bottomPaneRect, 1 clipRect, 2 cellRect2, and 0
        // cellRect. An absent pane leaves its rect empty.
        if (panes[3] != null) {
            paneExists = true;
        } else {
            paneExists = false;
        }
        this.bottomPaneVisible = paneExists;
        // The bottom pane is read first because clipRect's bottom is cut at its top when it
        // exists.
        if (this.bottomPaneVisible) {
            Rectangle paneBounds = getPaneBounds(3);
            this.bottomPaneRect.left = paneBounds.x;
            this.bottomPaneRect.top = paneBounds.y;
            this.bottomPaneRect.right = this.bottomPaneRect.left + paneBounds.width;
            this.bottomPaneRect.bottom = this.bottomPaneRect.top + paneBounds.height;
        } else {
            this.bottomPaneRect.setEmpty();
        }
        if (panes[1] != null) {
            paneExists = true;
        } else {
            paneExists = false;
        }
        this.hasTopRightRegion = paneExists;
        if (this.hasTopRightRegion) {
            Rectangle paneBounds2 = getPaneBounds(1);
            this.clipRect.left = paneBounds2.x;
            this.clipRect.top = paneBounds2.y;
            this.clipRect.right = this.clipRect.left + paneBounds2.width;
            this.clipRect.bottom = this.bottomPaneVisible ? this.bottomPaneRect.top : this.clipRect.top + paneBounds2.height;
        } else {
            this.clipRect.setEmpty();
        }
        if (panes[2] != null) {
            paneExists = true;
        } else {
            paneExists = false;
        }
        this.cornerPaneVisible = paneExists;
        // cellRect2 is read before cellRect for the same reason: cellRect's bottom stops at its
        // top.
        if (this.cornerPaneVisible) {
            Rectangle paneBounds3 = getPaneBounds(2);
            this.cellRect2.left = paneBounds3.x;
            this.cellRect2.top = paneBounds3.y;
            this.cellRect2.right = this.cellRect2.left + paneBounds3.width;
            this.cellRect2.bottom = this.cellRect2.top + paneBounds3.height;
        } else {
            this.cellRect2.setEmpty();
        }
        if (panes[0] == null) {
            topLeftExists = false;
        }
        this.hasTopLeftRegion = topLeftExists;
        if (this.hasTopLeftRegion) {
            Rectangle paneBounds4 = getPaneBounds(0);
            this.cellRect.left = paneBounds4.x;
            this.cellRect.top = paneBounds4.y;
            this.cellRect.right = this.cellRect.left + paneBounds4.width;
            this.cellRect.bottom = this.cornerPaneVisible ? this.cellRect2.top : this.cellRect.top + paneBounds4.height;
            return;
        }
        this.cellRect.setEmpty();
    }

    private void drawCellOverlay(GraphicsContext graphicsContext, Rect rect, int scrollX, int scrollY, int offsetX, int offsetY, int region) {
        // Nothing is drawn when cachedWidth is 3.
        if (this.cachedWidth != 3) {
            Canvas canvas = graphicsContext.getCanvas();
            canvas.save();
            // This uses the same mapping as drawSelectionLayer but does not clip to rect.
            canvas.translate((float) rect.left, (float) rect.top);
            canvas.translate((float) (-scrollX), (float) (-scrollY));
            canvas.translate((float) (-offsetX), (float) (-offsetY));
            if (!this.allowEdit) {
                this.selectionModel.storeBounds(scrollX + offsetX, scrollY + offsetY, rect.width(), rect.height(), region);
                this.selectionModel.drawHandles(graphicsContext);
            }
            canvas.restore();
        }
    }

    private void addNamedView(View view, String name) {
        // Adds the view as a child and registers it with the cell editor host under name.
        super.addView(view);
        this.cellEditorHost.attachView(name, view);
        this.attachedView = view;
    }

    private void setZoomAndRefresh(float sheetZoom, RectF rectF) {
        float scaledZoom;
        float zoom = getZoom();
        int[] selectSheetsID = getSelectSheetsID();
        SSShapeObjectManager sSShapeObjectManager = (SSShapeObjectManager) this.activeSheet.getShapeModel();
        // sheetZoom is the factor stored on the sheet; scaledZoom scales it by Units.PIXELS_PER_POINT so it can be
        // compared with getZoom().
        scaledZoom = Units.PIXELS_PER_POINT * sheetZoom;
        if (selectSheetsID.length > 1) {
            // With several selected sheets, the book's reset flag is turned off while each sheet
            // is updated and is restored afterwards.
            boolean resetFlag = this.model.getResetFlag();
            this.model.resetFlag(false);
            for (int length = selectSheetsID.length - 1; length >= 0; length--) {
                Worksheet sheet = this.model.getSheet(selectSheetsID[length]);
                // Zooms are compared as whole percents, so 1.254 and 1.251 both count as 125 and
                // are not reapplied.
                if (((int) (sheet.getZoomPercent() * 100.0f)) != ((int) (100.0f * sheetZoom))) {
                    sheet.setZoomPercent(sheetZoom, this.activeViewId, 324);
                }
            }
            this.model.resetFlag(resetFlag);
        } else if (zoom == scaledZoom) {
            applyScaleCache(null, true);
            if (rectF != null) {
                scrollToSelection(0.0f, 0.0f, rectF.left, rectF.top, rectF.width(), rectF.height(), true);
            } else {
                postInvalidate();
                MainApp.getInstance().getIsfKit().refreshOverlay();
            }
            return;
        } else {
            this.activeSheet.setZoomPercent(sheetZoom, this.activeViewId, 324);
        }
        if (zoom != scaledZoom) {
            setShapeZoom(sheetZoom);
            sSShapeObjectManager.getAutoShapeUtil().createZoomEdit(zoom, sheetZoom, this.shapeView);
            if (rectF != null) {
                scrollToSelection(0.0f, 0.0f, rectF.left, rectF.top, rectF.width(), rectF.height(), true);
            }
            // The kit state refresh runs 200 ms after a zoom change.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainApp.getInstance().getIsfKit().updateOverlay(true, false, false);
                }
            }, 200L);
        }
        post(new Runnable() {
            @Override
            public void run() {
                YozoApplication.getInstance().performActionFromApplication(13, null);
            }
        });
        // Removing the callback first keeps at most one scrollRangeRunnable pending.
        removeCallbacks(this.scrollRangeRunnable);
        post(this.scrollRangeRunnable);
        // Focus is requested after the other posted actions.
        post(new Runnable() {
            @Override
            public void run() {
                SheetView.this.requestFocus();
            }
        });
    }

    private void drawCellContent(SelectionState selectionState, Rect bounds, Rect paneRect, Rect src, Rect dst, int minX, int minY, int originX, int originY) {
        // This moves src into paneRect's coordinates and changes the caller's rectangle.
        src.offset(paneRect.left, paneRect.top);
        int dx = src.left - dst.left - minX + selectionState.getFocusRow();
        int dy = src.top - dst.top - minY + selectionState.getFocusColumn();
        this.canvas.save();
        this.canvas.clipRect(src);
        this.canvas.translate((float) dx, (float) dy);
        int left = dst.left;
        int top = dst.top;
        int width = dst.width();
        int height = dst.height();
        this.renderer.drawSheetContent(this.fontCache, selectionState, left, top, width, height);
        // Text is positioned with a further translation stacked on the one used for the
        // background.
        this.canvas.translate((float) ((-bounds.left) + originX + minX), (float) ((-bounds.top) + originY + minY));
        this.renderer.drawOverlayLayer(this.fontCache, selectionState, left, top);
        this.canvas.restore();
    }

    // Positions the cell editor over the active cell, or moves it off screen when the cell is outside this region.
    private void layoutCellEditor(int areaX, int areaY, int areaWidth, int areaHeight) {
        // Only the view and sheet currently being edited position the editor.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getEditViewID() == this.activeViewId && MainApp.getInstance().getMainControl().getSsMainControl().getEditSheetID() == this.activeSheet.getID()) {
            View cellEditorComponent = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
            int activeRow = getActiveRow();
            int activeColumn = getActiveColumn();
            int activeRegionViewID = getActiveRegionViewID();
            BasicRange findMergedRange = SheetLayoutUtil.findMergedRange(this.activeSheet, activeRow, activeColumn);
            // A merged cell is edited at its top-left cell, in the region that holds that cell.
            if (findMergedRange != null) {
                activeRegionViewID = SheetLayoutUtil.getRegionAt(this, true, findMergedRange.getStartColumn(), findMergedRange.getStartRow());
            }
            int paneStartRow = sheetViewModel.getPaneStartRow(activeRegionViewID);
            int paneStartColumn = sheetViewModel.getPaneColumnStart(activeRegionViewID);
            int rowEdge = getRowEdge(activeRegionViewID);
            int columnEdge = getColumnEdge(activeRegionViewID);
            BasicRange findMergedRange2 = SheetLayoutUtil.findMergedRange(this.activeSheet, activeRow, activeColumn);
            if (findMergedRange2 != null) {
                activeRow = findMergedRange2.getStartRow();
                activeColumn = findMergedRange2.getStartColumn();
            }
            boolean inRegion = activeRow >= paneStartRow && activeRow <= rowEdge && activeColumn >= paneStartColumn && activeColumn <= columnEdge;
            // x is measured from the activeColumnIndex field, while the region check uses the
            // local activeColumn.
            int x = computeColumnOffset(activeRegionViewID, this.activeColumnIndex, true);
            int y;
            if (inRegion) {
                if (isRightToLeft()) {
                    // Right-to-left layouts mirror x across the view width.
                    x = getWidth() - x - cellEditorComponent.getWidth();
                }
                y = computeRowOffset(activeRegionViewID, this.activeRowIndex, true);
                if (cellEditorComponent instanceof SimpleTextView) {
                    SimpleTextView simpleTextView = (SimpleTextView) cellEditorComponent;
                    // The editor is at least one row tall and grows with its zoomed content
                    // height.
                    float height = simpleTextView.getUI().getView().getHeight() * simpleTextView.getZoom();
                    float max = Math.max(getRowHeight(this.activeRowIndex), height);
                    simpleTextView.setBounds(x, y, cellEditorComponent.getWidth(), Math.round(max));
                } else {
                    cellEditorComponent.layout(x, y, cellEditorComponent.getWidth() + x, cellEditorComponent.getHeight() + y);
                }
            } else {
                // A column outside the region puts the editor one width left of the view. In
                // right-to-left layouts, getWidth() - x * 2 becomes getWidth() plus twice the
                // editor width, which lies past the right edge.
                if (activeColumn < paneStartColumn || activeColumn > columnEdge) {
                    x = -cellEditorComponent.getWidth();
                    if (isRightToLeft()) {
                        x = getWidth() - x * 2;
                    }
                }
                // The editor is parked below the area; for example, areaY = 0 and areaHeight = 800 give y =
                // 1600.
                y = (areaHeight * 2) + areaY;
                cellEditorComponent.layout(x, y, cellEditorComponent.getWidth() + x, cellEditorComponent.getHeight() + y);
            }
            // If the editor still overlaps the area minus its headers, the layout is refreshed.
            if ((cellEditorComponent instanceof SimpleTextView) && ShapeHelper.rectIntersect(areaX, areaY, areaWidth - getRowHeaderWidth(), areaHeight - getColumnHeaderHeight(), cellEditorComponent.getLeft(), cellEditorComponent.getTop(), cellEditorComponent.getWidth(), cellEditorComponent.getHeight())) {
                refreshLayout();
            }
        }
    }

    // Scrolls by the given amounts, limited to 80 horizontally and 40 vertically.
    public void scrollByDelta(int deltaX, int deltaY) {
        // Magnitudes are clamped and the sign is kept: (-150, 25) scrolls by (-80, 25).
        int dx = Math.abs(deltaX);
        if (dx > 80) {
            dx = 80;
        }
        if (deltaX < 0) {
            dx = -dx;
        }
        int dy = Math.abs(deltaY);
        if (dy > 40) {
            dy = 40;
        }
        scrollViewBy(dx, deltaY < 0 ? -dy : dy);
    }

    /** Whether the background render is drawing the cell cache (the flag setPreparingCache sets). */
    public static boolean getSharedFlag() {
        return preparingCache;
    }

	private int pane2Right;

	private int pane2Bottom;

	private int pane3Right;

	private int pane3Bottom;

	private BasicRange[] chartDataRanges;

	private int pane0ExtentRight;

	private int pane0ExtentBottom;

	private int pane1ExtentRight;

	private int pane1ExtentBottom;

	private int pane2ExtentRight;

	private int pane2ExtentBottom;

	private int pane3ExtentRight;

	private int pane3ExtentBottom;

	private boolean pane0Visible;

	private boolean pane1Visible;

	private boolean pane2Visible;

	private boolean pane3Visible;

	private boolean lastFullUpdate;

	private int pane0EdgeX;

	private int pane0EdgeY;

	private int pane1EdgeX;

	private int pane1EdgeY;

	private int pane2EdgeX;

	private int pane2EdgeY;

	private int pane3EdgeX;

	private int pane3EdgeY;

	private Worksheet cachedSheet;

	int cursorIndex;

	protected AutoFilterRange filterPanel;

	private int pane0Right;

	private int pane0Bottom;

	private long lastUpdateTime;

	private int pane1Right;

	private int pane1Bottom;

	private int savedActiveRow;

	private Rect pane0Bounds;

	private Rect pane1Bounds;

	private Rect pane2Bounds;

	private Rect pane3Bounds;

	private Rect pane0Clip;

	private Rect pane1Clip;

	private Rect pane2Clip;

	private Rect pane3Clip;

	private boolean drawHandles;

	private int hitTestCache;

	public Drawable overlayDrawable;



	/**
	 * Scrolls the pane by whole rows and columns so the given cell comes into view, and returns 0
	 * on every path. Nothing moves while the pane's row or column edge is negative.
	 */
	private int scrollCellIntoView(int pane, int row, int column) {
		SelectionState sel = (SelectionState) sheetViewModel.getPane(pane);
		int colEdge = getColumnEdge(pane);
		int rowEdge = getRowEdge(pane);
		if (rowEdge < 0 || colEdge < 0) {
			return 0;
		}
		int[] offsets = getRegionScrollOffsets(pane);
		int startCol = sel.getStartColumn();
		int startRow = sel.getStartRow();
		int originX = sel.getFocusRow() + offsets[0];
		int originY = sel.getFocusColumn() + offsets[1];
		int baseX = sel.getFocusRow();
		int baseY = sel.getFocusColumn();
		int extentX = sheetViewModel.getExtentX();
		int extentY = sheetViewModel.getExtentY();
		// A target at or above the first shown row is aligned by its top with the pane's top.
		if (row <= startRow && startRow >= 0) {
			int delta = computeRowOffset(pane, row, false) - originY;
			if (delta != 0) {
				scrollByDelta(0, delta);
			}
		} else if (row >= rowEdge) {
			getSsMainControl().canSelection();
			Rectangle rectangle = getBoundsInRegion(pane, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > extentY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - extentY;
			}
			// Walks forward from the first shown row so the scroll always ends on a row boundary,
			// stopping at row 65535. Example: with delta 30 and 20-pixel rows, two rows are passed
			// and baseY grows by 40.
			while (delta > 0 && startRow < 65535) {
				int rowHeight = getRowHeight(startRow);
				delta -= rowHeight;
				baseY += rowHeight;
				startRow++;
			}
			int shift = baseY - originY;
			if (shift != 0) {
				scrollByDelta(0, shift);
			}
		}
		if (column <= startCol && startCol >= 0) {
			int delta = computeColumnOffset(pane, column, false) - originX;
			if (delta != 0) {
				scrollByDelta(delta, 0);
			}
		} else if (column >= colEdge) {
			// When canSelection holds, the next column is measured instead, so one extra column
			// shows past the target, but never past column 16383.
			boolean edgeCheck = getSsMainControl().canSelection();
			Rectangle rectangle = getBoundsInRegion(pane, 1,
					edgeCheck && column < 16383 ? column + 1 : column, false);
			int width = rectangle.width;
			int rectX = rectangle.x;
			int delta;
			if (width > extentX) {
				delta = rectX - originX;
			} else {
				delta = rectX + width - originX - extentX;
			}
			// This is the same whole-column walk as for rows, and it stops at column 16383.
			while (delta > 0 && startCol < 16383) {
				int columnWidth = getColumnWidth(startCol);
				delta -= columnWidth;
				baseX += columnWidth;
				startCol++;
			}
			int shift = baseX - originX;
			if (shift != 0) {
				scrollByDelta(shift, 0);
			}
		}
		return 0;
	}

	private int scrollCellIntoViewEdge(int pane, int row, int column, int mode) {
		// pane 点击区域
		// row 之前、当前cell左边点击的行
		// column 之前、当前cell左边点击的列
		// mode 1:检测编辑单元格是否处于左边缘需要左滑动
		// 2: 检测编辑单元格是否处于又边缘需要右滑动
		// 3: 检测编辑单元格是否处于上边缘需要上滑动
		// 4: 检测编辑单元格是否处于下边缘需要下滑动
		SelectionState sel = (SelectionState) sheetViewModel.getPane(pane);
		int colEdge = getColumnEdge(pane);
		int rowEdge = getRowEdge(pane);
		if (rowEdge < 0 || colEdge < 0) {
			return 0;
		}
		int[] offsets = getRegionScrollOffsets(pane);
		int startCol = sel.getStartColumn();
		int startRow = sel.getStartRow();
		int originX = sel.getFocusRow() + offsets[0];
		int originY = sel.getFocusColumn() + offsets[1];
		int baseX = sel.getFocusRow();
		int baseY = sel.getFocusColumn();
		int extentX = sheetViewModel.getExtentX();
		int extentY = sheetViewModel.getExtentY();
		// Only the column edge is narrowed to the region rectangle; the row edge keeps its
		// computed value.
		Rect rect = getRegionRect(pane);
		if (rect != null) {
			colEdge = rect.right;
		}
		// The target is both the first shown row and the edge row, so the mode alone decides the
		// direction.
		if (startRow >= 0 && row == startRow && row == rowEdge) {
			int delta = 0;
			Rectangle rectangle = getBoundsInRegion(pane, row, 1, false);
			if (mode == 3) {
				// Undoes the partial vertical offset so the start row shows from its top.
				delta = -offsets[1];
			} else if (mode == 4) {
				delta = (rectangle.y + rectangle.height)
						- (originY + extentY);
				// When the bottom is already flush with the view, nudge by the next row, at most
				// 20 pixels, so repeated calls keep moving.
				if (delta == 0 && row < 65535) {
					delta = getBoundsInRegion(pane, row + 1, 1, false).height;
					delta = Math.min(delta, 20);
				}
			}
			scrollByDelta(0, delta);
		} else if (row > startRow || startRow < 0) {
			if (row >= rowEdge) {
				getSsMainControl().canSelection();
				Rectangle rectangle = getBoundsInRegion(pane, row, 1, false);
				int height = rectangle.height;
				int rectY = rectangle.y;
				int delta;
				if (height > extentY) {
					delta = rectY - baseY;
				} else {
					delta = rectY + height - baseY - extentY;
				}
				while (delta > 0 && startRow < 65535) {
					int rowHeight = getRowHeight(startRow);
					delta -= rowHeight;
					baseY += rowHeight;
					startRow++;
				}
				int shift = baseY - originY;
				if (shift != 0) {
					scrollByDelta(0, shift);
				}
			}
		} else {
			int delta = computeRowOffset(pane, row, false) - originY;
			if (delta != 0) {
				scrollByDelta(0, delta);
			}
		}

		if (startCol >= 0 && column == startCol && column == colEdge) {
			int delta = 0;
			Rectangle rectangle = getBoundsInRegion(pane, 1, column, false);
			if (mode == 1) {
				delta = -offsets[0];
			} else if (mode == 2) {
				delta = (rectangle.x + rectangle.width)
						- (originX + extentX);
				if (delta == 0 && column < 16383) {
					// The horizontal nudge uses the next column and is capped at 40 pixels rather
					// than 20.
					delta = getBoundsInRegion(pane, 1, column + 1, false).width;
					delta = Math.min(delta, 40);
				}
			}
			scrollByDelta(delta, 0);
		} else if (column > startCol || startCol < 0) {
			if (column >= colEdge) {
				boolean edgeCheck = getSsMainControl().canSelection();
				Rectangle rectangle = getBoundsInRegion(pane, 1, edgeCheck && column < 16383 ? column + 1
						: column, false);
				int width = rectangle.width;
				int rectX = rectangle.x;
				int delta;
				if (width > extentX) {
					delta = rectX - originX;
				} else {
					delta = rectX + width - originX - extentX;
				}
				while (delta > 0 && startCol < 16383) {
					int columnWidth = getColumnWidth(startCol);
					delta -= columnWidth;
					baseX += columnWidth;
					startCol++;
				}
				int shift = baseX - originX;
				if (shift != 0) {
					scrollByDelta(shift, 0);
				}
			}
		} else {
			int delta = computeColumnOffset(pane, column, false) - originX;
			if (delta != 0) {
				scrollByDelta(delta, 0);
			}
		}
		return 0;
	}

	private int scrollCellIntoViewSimple(int pane, int row, int column) {
		return scrollCellIntoView(pane, row, column);
	}

	/**
	 * Converts a rendered size back to unscaled units; with a factor of 2, 100 becomes 50.
	 */
	public static float scaleDown(float value) {
		return value / Units.PIXELS_PER_POINT;
	}

	private int scrollCornerPane(
			emo.ss.model.state.SheetView model, int row, int column) {
		int rowEdge = getRowEdge(2);
		int splitY = getActiveSheet().getSplitY();
		int colEdge = getColumnEdge(0);
		// Here an edge of 0 also means there is nothing to scroll.
		if (rowEdge <= 0 || colEdge <= 0) {
			return 0;
		}
		SelectionState sel0 = (SelectionState) model.getPane(0);
		SelectionState sel2 = (SelectionState) model.getPane(2);
		int startRow = sel2.getStartRow();
		Rect rect = getRegionRect(0);
		if (rect != null) {
			colEdge = rect.right;
		}
		if (row < startRow && startRow > 0 && startRow < model.getSplitY()) {
			int baseY = sel2.getFocusColumn();
			int delta = computeRowOffset(2, row, false) - baseY;
			scrollByDelta(0, delta);
		} else if (row >= rowEdge) {
			int baseY = sel2.getFocusColumn();
			// This is the height visible below the frozen rows, whose height is getSplitY minus
			// the model origin.
			int maxY = model.getExtentY() - (getSplitY() - model.getOriginY());
			Rectangle rectangle = getBoundsInRegion(2, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > maxY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - maxY;
			}
			int spanY = baseY;
			// the row argument is reused as the cursor and keeps its final value
			row = startRow;
			while (delta > 0 && row < 65535) {
				int rowHeight = getRowHeight(row);
				delta -= rowHeight;
				spanY += rowHeight;
				row++;
			}
			scrollByDelta(0, spanY - baseY);
		}
		// A row between the split and the first shown row of pane 2 is scrolled back so its top
		// aligns.
		if (row >= splitY && row <= startRow) {
			int baseY = sel2.getFocusColumn() + getOffsetY();
			scrollByDelta(0, computeRowOffset(2, row, false) - baseY);
		}
		int startCol2 = sel0.getStartColumn();
		if (column <= startCol2 && startCol2 >= 0) {
			int baseX = sel0.getFocusRow() + getOffsetX();
			scrollByDelta(computeColumnOffset(0, column, false) - baseX, 0);
		} else if (column >= colEdge) {
			int baseX = sel0.getFocusRow();
			int maxX = model.getExtentX();
			Rectangle rectangle = getBoundsInRegion(0, 1, column, false);
			int width = rectangle.width;
			int delta;
			if (width > maxX) {
				delta = rectangle.x - baseX;
			} else {
				delta = rectangle.x + width - baseX - maxX;
			}
			int spanX = baseX;
			int cursor = startCol2;
			while (delta > 0 && cursor < 16383) {
				int columnWidth = getColumnWidth(cursor);
				delta -= columnWidth;
				spanX += columnWidth;
				cursor++;
			}
			scrollByDelta(spanX - baseX, 0);
		}
		return 0;
	}

	// Recomputes the bounds of every visible pane and remembers when this happened.
	private void updatePaneRegions(boolean fullUpdate) {
		// Pane 1 starts at splitX, pane 2 at splitY and pane 3 at both; pane 0 starts at the
		// origin.
		int originX = sheetViewModel.getOriginX();
		int originY = sheetViewModel.getOriginY();
		int splitX = getSplitX();
		int splitY = getSplitY();
		int limitX = sheetViewModel.getFreezeRow();
		int limitY = sheetViewModel.getFreezeColumn();
		SelectionState[] panes = sheetViewModel.getPanes();
		if (hasTopLeftRegion) {
			// A pane gets the outer limit only on a side with no visible neighbour beyond it;
			// otherwise 0 is passed.
			int paneLimitX = hasTopRightRegion ? 0 : limitX;
			int paneLimitY = cornerPaneVisible ? 0 : limitY;
			// Stored right, bottom and edge values are relative to the origin, so they are made
			// absolute for computePaneBounds and shifted back afterwards. Extents are kept as
			// returned, and a null result leaves the previous values in place.
			int[] bounds = computeTiledBounds(cellRect, cellRect3, panes[0], pane0Right + originX,
					pane0Bottom + originY, pane0ExtentRight, pane0ExtentBottom, paneLimitX, paneLimitY,
					originX, originY, fullUpdate);
			if (bounds != null) {
				pane0Right = bounds[0] - originX;
				pane0Bottom = bounds[1] - originY;
				pane0ExtentRight = bounds[2];
				pane0ExtentBottom = bounds[3];
				pane0EdgeX = bounds[4] - originX;
				pane0EdgeY = bounds[5] - originY;
			}
		}
		if (hasTopRightRegion) {
			int paneLimitY = cornerPaneVisible ? 0 : limitY;
			int[] bounds = computeTiledBounds(clipRect, cellBounds, panes[1], pane1Right + originX,
					pane1Bottom + originY, pane1ExtentRight, pane1ExtentBottom, limitX, paneLimitY,
					splitX, originY, fullUpdate);
			if (bounds != null) {
				pane1Right = bounds[0] - originX;
				pane1Bottom = bounds[1] - originY;
				pane1ExtentRight = bounds[2];
				pane1ExtentBottom = bounds[3];
				pane1EdgeX = bounds[4] - originX;
				pane1EdgeY = bounds[5] - originY;
			}
		}
		if (cornerPaneVisible) {
			int paneLimitX = hasTopRightRegion ? 0 : limitX;
			int[] bounds = computeTiledBounds(cellRect2, bottomLeftQuadrant, panes[2], pane2Right + originX,
					pane2Bottom + originY, pane2ExtentRight, pane2ExtentBottom, paneLimitX, limitY,
					originX, splitY, fullUpdate);
			if (bounds != null) {
				pane2Right = bounds[0] - originX;
				pane2Bottom = bounds[1] - originY;
				pane2ExtentRight = bounds[2];
				pane2ExtentBottom = bounds[3];
				pane2EdgeX = bounds[4] - originX;
				pane2EdgeY = bounds[5] - originY;
			}
		}
		if (bottomPaneVisible) {
			int[] bounds = computeTiledBounds(bottomPaneRect, clipRect2, panes[3], pane3Right + originX,
					pane3Bottom + originY, pane3ExtentRight, pane3ExtentBottom, limitX, limitY,
					splitX, splitY, fullUpdate);
			if (bounds != null) {
				pane3Right = bounds[0] - originX;
				pane3Bottom = bounds[1] - originY;
				pane3ExtentRight = bounds[2];
				pane3ExtentBottom = bounds[3];
				pane3EdgeX = bounds[4] - originX;
				pane3EdgeY = bounds[5] - originY;
			}
		}
		// uptimeMillis is monotonic, so this stamp is not affected by wall-clock changes.
		lastUpdateTime = SystemClock.uptimeMillis();
		lastFullUpdate = fullUpdate;
	}

	/**
	 * Scrolls pane 3; rows are measured with pane 2's geometry and columns with pane 1's. Zero or
	 * negative edges, or a missing pane 3, mean no scroll.
	 */
	private int scrollBottomPane(emo.ss.model.state.SheetView model, int row,
			int column, int rowLimit, int colLimit) {
		int rowEdge = getRowEdge(3);
		int colEdge = getColumnEdge(3);
		if (rowEdge <= 0 || colEdge <= 0) {
			return 0;
		}
		SelectionState sel1 = (SelectionState) model.getPane(1);
		SelectionState sel2 = (SelectionState) model.getPane(2);
		SelectionState sel3 = (SelectionState) model.getPane(3);
		if (sel3 == null) {
			return 0;
		}
		int startRow = sel3.getStartRow();
		int startCol = sel3.getStartColumn();
		Rect rect = getRegionRect(3);
		if (rect != null) {
			colEdge = rect.right;
		}
		// rowLimit is the split row, so a target between it and the first shown row lies above the
		// view and is aligned by its top.
		if (row >= rowLimit && row <= startRow) {
			int baseY = sel2.getFocusColumn() + getOffsetY();
			scrollByDelta(0, computeRowOffset(2, row, false) - baseY);
		} else if (row >= rowEdge) {
			int baseY = sel2.getFocusColumn();
			int maxY = model.getExtentY() - (getSplitY() - model.getOriginY());
			Rectangle rectangle = getBoundsInRegion(2, row, 1, false);
			int height = rectangle.height;
			int rectY = rectangle.y;
			int delta;
			if (height > maxY) {
				delta = rectY - baseY;
			} else {
				delta = rectY + height - baseY - maxY;
			}
			int spanY = baseY;
			while (delta > 0 && startRow < 65535) {
				int rowHeight = getRowHeight(startRow);
				delta -= rowHeight;
				spanY += rowHeight;
				startRow++;
			}
			scrollByDelta(0, spanY - baseY);
		}
		// colLimit is the split column, so a target between it and the first shown column is
		// aligned by its left edge.
		if (column >= colLimit && column <= startCol) {
			int baseX = sel1.getFocusRow() + getOffsetX();
			scrollByDelta(computeColumnOffset(1, column, false) - baseX, 0);
		} else if (column >= colEdge) {
			int baseX = sel1.getFocusRow();
			int maxX = model.getExtentX()
					- (getSplitX() - model.getOriginX());
			Rectangle rectangle = getBoundsInRegion(1, 1, column, false);
			int width = rectangle.width;
			int rectX = rectangle.x;
			int delta;
			if (width > maxX) {
				delta = rectX - baseX;
			} else {
				delta = rectX + width - baseX - maxX;
			}
			int spanX = baseX;
			while (delta > 0 && startCol < 16383) {
				int columnWidth = getColumnWidth(startCol);
				delta -= columnWidth;
				spanX += columnWidth;
				startCol++;
			}
			scrollByDelta(spanX - baseX, 0);
		}
		return 0;
	}

    private View createCellEditorView(CellEditorHost cellEditorHost, Object obj, int row, int column, Rectangle bounds, boolean editable) {
        if (obj != null) {
            // A Media object gets no editor view.
            if ((obj instanceof Media))
                return null;
        } else
            obj = null;
        return cellEditorHost.getRendererComponent(this, ((obj instanceof Picture )) || ((obj instanceof ApplicationChart)) ? obj : obj, editable, getActiveRegionViewID(), row, column, bounds);
    }

	private void refreshFilterPanel() {
		if(this.filterPanel != null) {
			filterPanel.refreshDisplay(this);
		}
	}

	/**
	 * Decides whether and how to scroll for a target cell. Mode 4 and mode 8 have their own
	 * routines, and any other mode scrolls the bottom-right pane.
	 */
	private int resolveScrollTarget(int paneIndex, int mode, int row, int col) {
		int splitY = sheetViewModel.getSplitY();
		int splitX = sheetViewModel.getSplitX();
		// In a lower pane, a row above the split belongs to the pane above. If the cell is already
		// shown there, nothing scrolls. The partly scrolled start column still counts as hidden
		// unless the horizontal offset is 0.
		if ((paneIndex == 2 || paneIndex == 3) && row < splitY) {
			int refPane = paneIndex - 2;
			SelectionState sel = (SelectionState) sheetViewModel.getPane(refPane);
			if (sel != null) {
				int startRow = sel.getStartRow();
				int startCol = sel.getStartColumn();
				if (row >= startRow && col >= startCol) {
					int splitCol = getColumnEdge(refPane);
					if (col <= splitCol && ((startCol != col) || getOffsetX() == 0)) {
						return 0;
					}
				}
			} else {
				// Without a pane above, the row is moved down to the split.
				row = splitY;
			}
		}

		// This repeats the check for columns left of the split, against the pane to the left, with
		// the vertical offset deciding the partly shown start row.
		if ((paneIndex == 1 || paneIndex == 3) && col < splitX) {
			int refPane = paneIndex - 1;
			SelectionState sel = (SelectionState) sheetViewModel.getPane(refPane);
			if (sel != null) {
				int startRow = sel.getStartRow();
				if (col >= sel.getStartColumn() && row >= startRow) {
					int splitRow = getRowEdge(refPane);
					if (row <= splitRow && ((startRow != row) || getOffsetY() == 0)) {
						return 0;
					}
				}
			} else {
				// Without a pane to the left, the column is moved right to the split.
				col = splitX;
			}
		}
		// Clamps the target to the sheet grid: columns 0 to 16383 and rows 0 to 65535.
		int clampedCol = Math.max(col, 0);
		int clampedRow = Math.max(row, 0);
		clampedCol = Math.min(clampedCol, 16383);
		clampedRow = Math.min(clampedRow, 65535);
		if (mode == 4) {
			return scrollCornerPane(sheetViewModel, clampedRow, clampedCol);
		}
		if (mode == 8) {
			return scrollCellIntoView(sheetViewModel, clampedRow, clampedCol);
		}
		return scrollBottomPane(sheetViewModel, clampedRow, clampedCol, splitY, splitX);
	}

	private int rowIndex;

	/**
	 * Repaints the cell buffer after the focus moves and returns {x, y, bufferRight, bufferBottom,
	 * focusX, focusY}. This is the same layout as anchorX, anchorY, srcRight and srcBottom, so a
	 * result can be passed back in as the next call's anchor and offsets. The buffer is treated as
	 * a cellW by cellH tile whose contents wrap at (srcRight, srcBottom).
	 */
	private int[] computeTiledBounds(Rect visibleRect, Rect cellRect, SelectionState selection,
			int anchorX, int anchorY, int srcRight, int srcBottom,
			int offsetX, int offsetY, int minX, int minY, boolean fixed) {
		// With no selection there is nothing to centre on, so nothing is painted and the caller
		// gets null instead of an array.
		if(selection == null) {
			return null;
		}
		final int originX = sheetViewModel.getOriginX();
		final int originY = sheetViewModel.getOriginY();
		final int focusX = originX + selection.getFocusRow() + offsetX;
		final int focusY = originY + selection.getFocusColumn() + offsetY;
		final int visibleW = visibleRect.width();
		final int visibleH = visibleRect.height();
		final int cellW = cellRect.width();
		final int cellH = cellRect.height();
		Rect oldBounds = new Rect(cellRect);
		oldBounds.offsetTo(anchorX, anchorY);

		// Centres the cell tile on the focus and never lets it go below minX. Example: focusX 500,
		// cellW 300 and visibleW 100 give 500 - 100 = 400; with minX 450 the result is 450. The
		// division truncates toward zero, so an odd size difference rounds the shift down.
		int newX = Math.max(minX, focusX - (cellW - visibleW) / 2);
		int newY = Math.max(minY, focusY - (cellH - visibleH) / 2);
		int dx = newX - anchorX;
		int dy = newY - anchorY;
		// A zero move returns the inputs unchanged without painting. It does not return early when
		// fixed is set and dirty2 is clear, so that case repaints the whole tile even if nothing
		// moved.
		if(!fixed || dirty2) {
			if(dx == 0 && dy == 0) {
				return new int[]{anchorX, anchorY, srcRight, srcBottom,
						focusX, focusY};
			}
		}

		Rect newBounds = new Rect(cellRect);
		newBounds.offsetTo(newX, newY);
		// Rect.intersects needs a strictly positive overlap, so tiles that only share an edge also
		// take the full repaint. Reaching the else branch therefore means |dx| < cellW and |dy| <
		// cellH.
		if(fixed || !Rect.intersects(oldBounds, newBounds)) {
			// The clip is set before any translate, so it stays in view coordinates on cellRect.
			// The matching restore must run before returning, or the transforms leak into later
			// drawing on this canvas.
			canvas.save();
			canvas.clipRect(cellRect);
			canvas.translate(cellRect.left, cellRect.top);
			// These translations stack in order: cellRect's corner, less the minimum, plus the
			// offset of the focus inside the new tile, less the caller's offset. Reordering them
			// does not change the sum, but inserting a scale or clip between them would.
			canvas.translate(-minX, -minY);
			canvas.translate(focusX - newX, focusY - newY);
			canvas.translate(-offsetX, -offsetY);
			int srcL = newBounds.left;
			int srcT = newBounds.top;
			int srcW = newBounds.width();
			int srcH = newBounds.height();
			this.renderer.drawSheetContent(this.fontCache, selection, srcL, srcT, srcW, srcH);
			// This stacks on the translation already in effect, so overlay coordinates srcL, srcT
			// land at visibleRect's corner relative to the cell area origin.
			canvas.translate(-srcL + visibleRect.left, -srcT + visibleRect.top);
			this.renderer.drawOverlayLayer(this.fontCache, selection, srcL, srcT);
			canvas.restore();
		} else {
			// Old and new bounds overlap: only the strips uncovered by the move are redrawn,
			// with the buffer offsets wrapping around the cell size.
			int touchLeft = dx + srcRight;
			int touchTop = dy + srcBottom;
			// Only this incremental path makes minX and minY relative to the origin before passing
			// them to drawCellContent. The full repaint above uses them unchanged.
			minX -= originX;
			minY -= originY;
			// src and dst are reused for every strip. Each strip sets all four edges of both
			// before drawing, so no value carries over from the previous strip.
			Rect src = new Rect();
			Rect dst = new Rect();
			// The cases split on the signs of dx and dy, then on whether touchLeft and touchTop
			// left [0, cellW) and [0, cellH). Each leaf redraws only the buffer strips that the
			// move exposed. src is in buffer coordinates and dst is the matching area in sheet
			// coordinates.
			if(dx < 0 || dy < 0) {
				if(dx < 0 && dy >= 0) {
					// A leftward move that keeps touchLeft non-negative needs no horizontal wrap.
					if(touchLeft >= 0) {
						if(touchTop < cellH) {
							//dx<0,dy>=0,touchLeft>=0,touchTop<cellH;
							src.left = touchLeft;
							src.top = 0;
							src.right = srcRight;
							src.bottom = srcBottom;
							// Rect.isEmpty is also true when left >= right or top >= bottom.
							// Strips that are zero-width or inverted for this move are therefore
							// skipped rather than drawn.
							if(!src.isEmpty()) {
								dst.left = newX;
								// The destination starts (cellH - touchTop) below newY, because
								// the buffer rows above touchTop map to the bottom of the new
								// tile.
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy>=0,touchLeft>=0,touchTop>=cellH;
							touchTop = touchTop % cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					} else {
						// touchLeft went negative, so it wraps up by one tile width. Example:
						// cellW 200, srcRight 50, dx -180 gives -130, then 70. One addition is
						// enough because touchLeft is greater than -cellW.
						touchLeft += cellW;
						if(touchTop < cellH) {
							//dx<0,dy>=0,touchLeft<0,touchTop<cellH;
							src.left = 0;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = srcRight;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = anchorX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy>=0,touchLeft<0,touchTop>=cellH;
							touchTop = touchTop % cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					}
				} else if(dx < 0 || dy >= 0) {
					// Reached only when both dx and dy are negative. The check throws with both
					// values in the message if that ever does not hold.
					if(dx >= 0 || dy >= 0) {
						throw new IllegalStateException("dx=" + dx + "|dy=" + dy);
					}
					//dx<0,dy<0;
					if(touchLeft >= 0) {
						if(touchTop >= 0) {
							//dx<0,dy<0,touchLeft>=0,touchTop>=0;
							src.left = touchLeft;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy<0,touchLeft>=0,touchTop<0;
							touchTop = touchTop + cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					} else {
						touchLeft += cellW;
						if(touchTop >= 0) {
							//dx<0,dy<0,touchLeft<0,touchTop>=0;
							src.left = 0;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = srcRight;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = anchorX;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy<0,touchLeft<0,touchTop<0;
							touchTop = touchTop + cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					}
				} else if(touchLeft >= cellW) {
					// Rightward wrap. Example: cellW 200, srcRight 150, dx 80 gives touchLeft 230,
					// then 30. % is enough because touchLeft stays below 2*cellW.
					touchLeft = touchLeft % cellW;
					if(touchTop >= 0) {
						//dx>=0,dy<0,touchLeft>=cellW,touchTop>=0;
						src.left = 0;
						src.top = 0;
						src.right = touchLeft;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = 0;
						src.top = touchTop;
						src.right = touchLeft;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = touchTop;
						src.right = srcRight;
						src.bottom = srcBottom;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY;
							// With touchLeft wrapped, the old tile's right edge anchorX + cellW
							// splits the new tile's columns between the buffer tail and its
							// wrapped head.
							dst.right = anchorX + cellW;
							dst.bottom = anchorY;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = 0;
						src.right = cellW;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = touchTop;
						src.right = cellW;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = newY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
					} else {
						//dx>=0,dy<0,touchLeft>=cellW,touchTop<0;
						touchTop = touchTop + cellH;
						src.left = 0;
						src.top = 0;
						src.right = touchLeft;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = 0;
						src.top = touchTop;
						src.right = touchLeft;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = 0;
						src.right = cellW;
						src.bottom = srcBottom;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = anchorY;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = srcBottom;
						src.right = cellW;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = anchorY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = touchTop;
						src.right = cellW;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
					}
				} else if(touchTop >= 0) {
					//dx>=0,dy<0,touchLeft<cellW,touchTop>=0;
					src.left = srcRight;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = srcBottom;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = anchorY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				} else {
					//dx>=0,dy<0,touchLeft<cellW,touchTop<0;
					touchTop = touchTop + cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = 0;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = srcBottom;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = anchorY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				}
			} else if(touchLeft >= cellW) {
				// Same rightward wrap as above, keeping touchLeft in [0, cellW) for the returned
				// offset.
				touchLeft = touchLeft % cellW;
				if(touchTop < cellH) {
					//dx>=0,dy>=0,touchLeft>=cellW,touchTop<cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = srcBottom;
					src.right = srcRight;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = anchorY + cellH;
						dst.right = anchorX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = 0;
					src.right = cellW;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				} else {
					//dx>=0,dy>=0,touchLeft>=cellW,touchTop>=cellH;
					touchTop = touchTop % cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = 0;
					src.right = cellW;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = srcBottom;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = anchorY + cellH;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				}
			} else if(touchTop >= cellH) {
				//dx>=0,dy>=0,touchLeft<cellW,touchTop>=cellH;
				touchTop = touchTop % cellH;
				src.left = 0;
				src.top = 0;
				src.right = touchLeft;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = newY + cellH - touchTop;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = touchLeft;
				src.top = 0;
				src.right = cellW;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = newY + cellH - touchTop;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = touchTop;
				src.right = touchLeft;
				src.bottom = srcBottom;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					dst.top = newY;
					dst.right = newX + cellW;
					dst.bottom = anchorY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = 0;
				src.top = srcBottom;
				src.right = touchLeft;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = touchLeft;
				src.top = srcBottom;
				src.right = cellW;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
			} else {
				//dx>=0,dy>=0,touchLeft<cellW,touchTop<cellH;
				src.left = touchLeft;
				src.top = srcBottom;
				src.right = cellW;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = touchTop;
				src.right = touchLeft;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					dst.top = newY;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = 0;
				src.right = touchLeft;
				src.bottom = srcBottom;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					// This strip keeps the old rows above srcBottom, so its destination ends at
					// the old tile's bottom edge, anchorY + cellH.
					dst.top = anchorY + cellH - srcBottom;
					dst.right = newX + cellW;
					dst.bottom = anchorY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = 0;
				src.top = srcBottom;
				src.right = touchLeft;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
			}
			// The wrapped touchLeft and touchTop become the buffer offsets for the next call.
			// Every branch above keeps them in [0, cellW) and [0, cellH).
			return new int[]{newX, newY, touchLeft, touchTop, focusX, focusY};
		}
		// A full repaint fills the buffer from its origin, so the offsets reset to zero.
		return new int[]{newX, newY, 0, 0, focusX, focusY};
	}

    private static Float borderScale;

    private int pendingColIndex;

    private int pendingRowIndex;

    private int dragOffsetX;

    private int dragOffsetY;

    private int scrollFromX;

    int touchDownX;

    int touchDownY;

    private int scrollFromY;

    int touchUpX;

    private int selectedRow;

    int touchUpY;

    private int clickCount;

    private int touchToolType;

    boolean isActive;

    private int[] columnWidthCache;

    private int drawFlags;

    private int mouseState;

    private Rect filterPanelBounds;

    private Rect focusedPaneRect;

    private Rect cellMetrics;

    private Rect clipRegion;

    private Point pointerDownPos;

    private int displayWidth;

    private int dashSheetID;

    private boolean readOnly;

    private int[] rowSpanBuffer;



    private FreezePaneView leftCellBorderPane;

    private TouchSelectionHandler listView;

    private boolean applyHorizontalSplit(emo.ss.model.state.SheetView activeSheetView, int newFirstCol, int origFirstRow, int origFirstCol) {
        int freezeType = activeSheetView.getSplitFreezeType();
        // Besides 4 and 0, any freeze type with either of the two low bits set allows a change to
        // panes 0 and 2. The branch for panes 1 and 3 does not check this.
        boolean splitAllowed = (freezeType == 4) || (freezeType == 0) || ((freezeType & 3) != 0);
        // Both panes of the pair get the same values so they stay aligned. Nothing changes and
        // false is returned when the stored value already matches.
        if (((newFirstCol == 0) || (newFirstCol == 2)) && splitAllowed
                && (activeSheetView.getPaneColumnCount(newFirstCol) != origFirstCol)) {
            this.cellSpanBuffer[21] = -1;
            this.cellSpanBuffer[18] = -1;
            this.cellSpanBuffer[24] = -1;
            activeSheetView.setPaneColumnCount(2, origFirstRow);
            activeSheetView.setPaneRowCount(2, origFirstCol);
            activeSheetView.setPaneColumnCount(0, origFirstRow);
            activeSheetView.setPaneRowCount(0, origFirstCol);
        } else {
            if (((newFirstCol != 1) && (newFirstCol != 3))
                    || (activeSheetView.getPaneColumnCount(newFirstCol) == origFirstCol)) {
                return false;
            }
            this.cellSpanBuffer[30] = -1;
            this.cellSpanBuffer[27] = -1;
            this.cellSpanBuffer[33] = -1;
            activeSheetView.setPaneColumnCount(3, origFirstRow);
            activeSheetView.setPaneRowCount(3, origFirstCol);
            activeSheetView.setPaneColumnCount(1, origFirstRow);
            activeSheetView.setPaneRowCount(1, origFirstCol);
        }
        // The book is marked dirty only when a pane value actually changed.
        this.model.getParent().setModified(true);
        return true;
    }

    private void notifyListenerAttached() {
        if (this.filterPanel != null) this.filterPanel.refresh(this);
    }

    private int scrollCellIntoView(emo.ss.model.state.SheetView activeSheetView, int targetRow, int targetCol) {
        int rowEdge = getRowEdge(0);
        int columnEdge = getColumnEdge(1);
        // Works only when both edges are positive; the result is always 0.
        if ((rowEdge > 0) && (columnEdge > 0)) {
            SelectionState selectionStateTL = (SelectionState) activeSheetView.getPane(0);
            SelectionState selectionStateTR = (SelectionState) activeSheetView.getPane(1);
            int startRow = selectionStateTL.getStartRow();
            int splitX = activeSheetView.getSplitX();
            Rect regionRect = getRegionRect(1);
            if (regionRect != null) {
                columnEdge = regionRect.right;
            }
            // A target at or above the first row of the top-left pane is scrolled so that its top
            // lines up with the pane top.
            if ((targetRow <= startRow) && (startRow >= 0)) {
                int viewPaneTop = selectionStateTL.getFocusColumn() + getOffsetY();
                scrollByDelta(0, computeRowOffset(0, targetRow, false) - viewPaneTop);
            } else if (targetRow >= rowEdge) {
                int scrollTop = selectionStateTL.getFocusColumn();
                int extentY = activeSheetView.getExtentY();
                Rectangle targetBounds = getBoundsInRegion(0, targetRow, 1, false);
                int cellHeight = targetBounds.height;
                int cellTop = targetBounds.y;
                int remaining;
                // A cell taller than the view has its top aligned; otherwise its bottom is aligned
                // with the view bottom. Example: scrollTop 100, extentY 200, cell y 280 and height
                // 40 give remaining 20; one row of height 25 moves newTop to 125.
                if (cellHeight > extentY) {
                    remaining = cellTop - scrollTop;
                } else {
                    remaining = cellTop + cellHeight - scrollTop - extentY;
                }
                int newTop = scrollTop;
                // Advance whole rows until the target row fits into the visible area
                for (; (remaining > 0) && (startRow < 65535); startRow++) {
                    int rowHeight = getRowHeight(startRow);
                    remaining -= rowHeight;
                    newTop += rowHeight;
                }
                scrollByDelta(0, newTop - scrollTop);
            }
            int startColumn = selectionStateTR.getStartColumn();
            if ((targetCol >= splitX) && (targetCol <= startColumn)) {
                int viewPaneLeft = selectionStateTR.getFocusRow() + getOffsetX();
                scrollByDelta(computeColumnOffset(1, targetCol, false) - viewPaneLeft, 0);
            } else if (targetCol >= columnEdge) {
                int scrollLeft = selectionStateTR.getFocusRow();
                // The width left of the split is taken off the extent, so only the scrolling part
                // of the view counts.
                int extentX = activeSheetView.getExtentX() - (getSplitX() - activeSheetView.getOriginX());
                Rectangle cellRect = getBoundsInRegion(1, 1, targetCol, false);
                int cellWidth = cellRect.width;
                int cellLeft = cellRect.x;
                int remaining;
                if (cellWidth > extentX) {
                    remaining = cellLeft - scrollLeft;
                } else {
                    remaining = cellLeft + cellWidth - scrollLeft - extentX;
                }
                int newLeft = scrollLeft;
                // Advance whole columns until the target column fits into the visible area
                for (; (remaining > 0) && (startColumn < 16383); startColumn++) {
                    int columnWidth = getColumnWidth(startColumn);
                    remaining -= columnWidth;
                    newLeft += columnWidth;
                }
                scrollByDelta(newLeft - scrollLeft, 0);
            }
        }
        return 0;
    }

    private void checkCellError(int row, int col) {
        this.model.getErrorCheckManager().onControlAction(this, row, col);
    }

    private boolean applyVerticalSplit(emo.ss.model.state.SheetView activeSheetView, int newFirstRow, int origFirstRow, int origFirstCol) {
        int freezeType = activeSheetView.getSplitFreezeType();
        // Besides 8 and 0, any freeze type with either of the two low bits set allows a change to
        // panes 0 and 1. The branch for panes 2 and 3 does not check this.
        boolean splitAllowed = (freezeType == 8) || (freezeType == 0) || ((freezeType & 3) != 0);
        // Both panes of the pair are written together; an unchanged value returns false without
        // touching cellSpanBuffer or the dirty flag.
        if (((newFirstRow == 0) || (newFirstRow == 1)) && splitAllowed
                && (activeSheetView.getPaneStartRow(newFirstRow) != origFirstCol)) {
            this.cellSpanBuffer[3] = -1;
            this.cellSpanBuffer[0] = -1;
            this.cellSpanBuffer[6] = -1;
            activeSheetView.setPaneColumnStart(0, origFirstRow);
            activeSheetView.setPaneStartRow(0, origFirstCol);
            activeSheetView.setPaneColumnStart(1, origFirstRow);
            activeSheetView.setPaneStartRow(1, origFirstCol);
        } else {
            if (((newFirstRow != 2) && (newFirstRow != 3))
                    || (activeSheetView.getPaneStartRow(newFirstRow) == origFirstCol)) {
                return false;
            }
            this.cellSpanBuffer[12] = -1;
            this.cellSpanBuffer[9] = -1;
            this.cellSpanBuffer[15] = -1;
            activeSheetView.setPaneColumnStart(2, origFirstRow);
            activeSheetView.setPaneStartRow(2, origFirstCol);
            activeSheetView.setPaneColumnStart(3, origFirstRow);
            activeSheetView.setPaneStartRow(3, origFirstCol);
        }
        this.model.getParent().setModified(true);
        return true;
    }

    private void handleListClick() {
        // State 10 applies the sheet's auto-filter data. State 14 applies the current list item's
        // filter and returns quietly when there is no item or the item has no list view.
        if (this.mouseState == 10) {
            if (this.filterPanel != null) {
                this.filterPanel.applyOperators(this.activeSheet.getAutoFilterData());
            }
        }
        if (this.mouseState == 14) {
            if (this.listView != null) {
                ListObject listObj = this.listView.getCurrentItem();
                if (listObj == null) {
                    return;
                }
                AutoFilterRange listView1 = listObj.getListView();
                if (listView1 == null) {
                    return;
                }
                listView1.applyOperators(listObj.getFilterData());
            }
        }
    }

    private boolean handleTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int action = event.getAction();
        this.touchToolType = event.getToolType(event.getActionIndex());
        AutoFilterPanel cell;
        if (!MainApp.getInstance().isEditView()) {
            if ((this.filterPanel != null) && ((cell = this.filterPanel.findCellAt(touchX, touchY)) != null)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 10;
                    cell.handleTouchWithList(event, touchX, touchY, null, null);
                    return false;
                }
            } else if ((this.listView != null) && (this.listView.hitTest(this.activeSheet, touchX, touchY))) {
                this.mouseState = 14;
                this.listView.onTouch(event, touchX, touchY);
            }
        }
        // The x coordinate is mirrored only after the filter and list checks above, so those two
        // use the raw position and everything below uses the mirrored one.
        if (isRightToLeft()) {
            touchX = getWidth() - touchX;
        }
        // mouseState is set only on ACTION_DOWN, so every later event of the same gesture goes to
        // the target chosen at the press; a negative value means no target has been picked yet.
        int mouseState = this.mouseState;
        boolean handled;
        if (mouseState >= 0) {
            switch (mouseState) {
                case 1:
                    handled = (this.cornerHeader == null) ? false : this.cornerHeader.onTouch(event, touchX, touchY);
                    break;
                case 2:
                    handled = (this.rowHeader == null) ? false : this.rowHeader.onTouch(event, touchX, touchY);
                    break;
                case 3:
                    handled = (this.columnHeader == null) ? false : this.columnHeader.onTouchEvent(event, touchX, touchY);
                    break;
                case 4:
                    handled = (this.selectionModel != null)
                            ? this.selectionModel.onTouchEvent(event, touchX, touchY) : false;
                    break;
                case 8:
                    if (this.rangeSelector != null) {
                        handled = this.rangeSelector.onTouch(event, touchX, touchY);
                        if ((action == MotionEvent.ACTION_UP) && (ChartCommage.getActiveVChart() != null)
                                && (this.rangeSelector.isChartMode())
                                && (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect())) {
                            this.touchUpX = touchX;
                            this.touchUpY = touchY;
                            // Pointer moved less than a header's size since the press: select the cell under it
                            if ((Math.abs(touchX - this.touchDownX) <= getRowHeaderWidth())
                                    && (Math.abs(this.touchUpY - this.touchDownY) <= getColumnHeaderHeight())) {
                                resetRangeSelection();
                                this.mouseState = -1;
                                int row = getRowAt(0, (int) event.getY(), true);
                                int col = getColumnAt(0, (int) event.getX(), true);
                                BasicRange range = this.selectionModel.expandToMerged(row, col, row, col);
                                this.selectionModel.selectRange(range, 0);
                                setGainFocus(true);
                            }
                        }
                    } else {
                        handled = false;
                    }
                    break;
                case 9:
                    handled = (this.rangeSelector == null) ? false : this.rangeSelector.onTouch(event, touchX, touchY);
                    break;
                default:
                    handled = false;
                    break;
            }
        } else if ((this.cornerHeader != null) && (this.cornerHeader.isInCorner(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 1;
            }
            handled = this.cornerHeader.onTouch(event, touchX, touchY);
        } else if ((this.rowHeader != null)
                && (this.rowHeader.inRowHeader(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 2;
            }
            handled = this.rowHeader.onTouch(event, touchX, touchY);
        } else if ((this.columnHeader != null)
                && (this.columnHeader.isInHeaderArea(touchX, touchY))) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.mouseState = 3;
            }
            handled = this.columnHeader.onTouchEvent(event, touchX, touchY);
        } else if (CopyHelper2.getCopyMode() == 0) {
            if ((this.rangeSelector != null)
                    && this.allowEdit
                    && (this.rangeSelector.hitTestCorner(touchX, touchY) != -1)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 9;
                }
                handled = this.rangeSelector.onTouch(event, touchX, touchY);
            } else if ((this.rangeSelector != null)
                    && (this.rangeSelector.selectAtPoint(touchX, touchY))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.touchDownX = touchX;
                    this.touchDownY = touchY;
                    this.mouseState = 8;
                }
                handled = this.rangeSelector.onTouch(event, touchX, touchY);
            } else if ((this.filterPanel != null) && ((cell = this.filterPanel.findCellAt(touchX, touchY)) != null)) {
                // On a press the filter button takes the event and returns false at once, so the
                // cell-selection fallback below never sees that press.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 10;
                    cell.handleTouchWithList(event, touchX, touchY, null, null);
                    return false;
                }
                handled = false;
            } else if ((this.selectionModel != null)
                    && (this.selectionModel.hitTestHandles(touchX, touchY))) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.mouseState = 4;
                }
                handled = this.selectionModel.onTouchEvent(event, touchX, touchY);
            } else if ((this.listView != null) && (this.listView.hitTest(this.activeSheet, touchX, touchY))) {
                this.mouseState = 14;
                handled = this.listView.onTouch(event, touchX, touchY);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        // Unhandled mouse input falls back to the cell selection
        if ((!handled) && (3 == this.touchToolType) && (!getSsMainControl().isFormulaSelect())) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.isActive = false;
                BasicRange[] ranges = getSelectBorder().getSelectedRanges();
                if (this.selectionModel != null)
                    this.selectionModel.setRanges(ranges);
                this.eventProcessor.handleTouchDown(event);
                if (this.selectionModel != null)
                    this.selectionModel.handleType = 6;
            }
            if (this.selectionModel != null) {
                boolean selectionHandled = this.selectionModel.onTouchEvent(event, touchX, touchY);
                // A move marks the gesture as active. The selection's result is returned only for
                // a move, or for an up after a move; any other action keeps the earlier handled
                // value.
                if (action == MotionEvent.ACTION_MOVE) {
                    this.isActive = true;
                } else if ((action != MotionEvent.ACTION_UP) || (!this.isActive)) {
                    return handled;
                }
                handled = selectionHandled;
            }
        }
        return handled;
    }

    private void renderInBackground(final boolean onUiThread) {
        // The static border state is set up before the cells are drawn and reset afterwards, with
        // the preparing-cache flag on only in between, all inside one locked run.
        runLocked(new Runnable() {
            @Override
            public void run() {
                CellBorderRenderer.initStatics();

                SheetView.setPreparingCache(true);
                SheetView.this.updatePaneRegions(onUiThread);

                SheetView.setPreparingCache(false);
                CellBorderRenderer.resetStatics();
            }
        });
    }

    // Appends an ASCII apostrophe after every ASCII or full-width apostrophe.
    private static String escapeQuotes(String formula) {
        // A null argument throws a NullPointerException when length() is called.
        StringBuffer buffer = new StringBuffer();
        int length = formula.length();
        int state = 0;
        while (state < length) {
            // 39 and 65287 are the code points of the two apostrophes; each search starts at the
            // current position, so text already copied is never searched again.
            int tempIndex = formula.indexOf(39, state);
            int newTempIndex = formula.indexOf(65287, state);
            // Keeps whichever apostrophe comes first; when only the full-width one is present it
            // is used. For example, "it's" becomes "it''s".
            if (((tempIndex >= newTempIndex) || (tempIndex == -1)) && (newTempIndex != -1)) {
                tempIndex = newTempIndex;
            }
            if (tempIndex == -1) {
                break;
            }
            buffer.append(formula.substring(state, tempIndex + 1));
            buffer.append('\'');
            state = tempIndex + 1;
        }
        // Copies the text after the last apostrophe; with no apostrophe the whole string is copied
        // unchanged, and an empty string gives an empty result. A null formula throws at length().
        if ((state != -1) && (state < length)) {
            buffer.append(formula.substring(state, length));
        }
        return buffer.toString();
    }

    private int getVisibleWidth(int paneIndex) {
        int w = 0;
        switch (paneIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Only pane indices 0 to 3 give a width; any other index gives 0.
                if (this.model.getVerticalBarFlag(this.activeViewId)) {
                    w = getWidth() - SheetLayout.sheetBarHeight;
                } else {
                    w = getWidth();
                }
                break;
        }
        return w;
    }

    public void refreshSelection() {
        // While a formula reference is being picked, only the formula border is redrawn and the
        // current selection is left untouched.
        if (getSsMainControl().isFormulaSelect()) {
            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
            return;
        }
        // The old ranges are cleared first so ranges that are no longer selected do not stay
        // highlighted.
        this.rangeSelector.clearRanges();
        checkCellError(this.selectionModel.getActiveRow(), this.selectionModel.getActiveColumn());
        BasicRange[] rngs = this.sheetViewModel.getSelectionRanges();
        if (rngs != null && rngs.length > 0) {
            for (int i = 0; i < rngs.length; ++i) {
                this.rangeSelector.selectRange(rngs[i].getStartRow(), rngs[i].getStartColumn(), rngs[i].getEndRow(), rngs[i].getEndColumn(), false);
            }
        }
        if (!getSsMainControl().isFormulaSelect()) {
            this.rangeSelector.setCellRanges(this.sheetViewModel.getSecondaryRanges());
        }
    }

    private int getVisibleHeight(int paneIndex) {
        int height = 0;
        switch (paneIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The header size is taken off unless both the horizontal bar and the sheet tab
                // are off; indices outside 0 to 3 give 0.
                if ((!this.model.getHorizontalBarFlag(this.activeViewId)) && (!this.model.getSheetTabFlag(this.activeViewId))) {
                    height = getHeight();
                } else {
                    height = getHeight() - SheetLayout.headerSize;
                }
                break;
        }
        return height;
    }

    public static Float getBorderScale() {
        return borderScale;
    }

    private int[] getCellOffset() {
        int xOffset = getOffsetX();
        int yOffset = getOffsetY();

        int[] result = new int[2];
        emo.ss.model.state.SheetView sheetViewModel = getSheetViewModel();
        if (sheetViewModel != null) {
            int power = sheetViewModel.getSplitFreezeType();

            // Type 12 combines the bits of 8 and 4. Pane 0 zeroes both offsets, pane 1 zeroes y,
            // pane 2 zeroes x and pane 3 keeps both.
            if (power == 12) {
                int pane = sheetViewModel.getActivePane();
                if (pane == 0) {
                    xOffset = 0;
                    yOffset = 0;
                } else if (pane == 1) {
                    yOffset = 0;
                } else if (pane == 2) {
                    xOffset = 0;
                }
            } else if (power == 8) {
                if (sheetViewModel.getActivePane() == 0) {
                    xOffset = 0;
                }
            } else if (power == 4) {
                if (sheetViewModel.getActivePane() == 0) {
                    yOffset = 0;
                }
            }
        }

        result[0] = xOffset;
        result[1] = yOffset;
        return result;
    }

    private void updateStatusBar(boolean isScroll) {
        int row = selectionModel.getActiveRow();
        int col = selectionModel.getActiveColumn();
        // Format painter mode 2 skips every branch and always shows the last message.
        if (UndoHelper.getFormatPainterMode() != 2) {
            if (this.dashSheetID == -1) {
                // A comment in the active cell takes precedence over the other messages when
                // dashSheetID is -1.
                if (this.activeSheet.getComment(row, col) != null) {
                    getSsMainControl().setStatusBarComment(row, col);
                    return;
                }
                // While editing, in painter mode 1, or on a sheet with an auto filter outside a
                // scroll, the status text is left as it is.
                if (isEditing() || (UndoHelper.getFormatPainterMode() == 1)
                        || (SheetUtils.hasAutoFilter(this.activeSheet.getBook(), this.activeSheet) && (!isScroll))) {
                    return;
                }
                getSsMainControl().setStatus(this.activeSheet, "\u5c31\u7eea");
                return;
            }
            if (UndoHelper.getFormatPainterMode() == 0) {
                getSsMainControl().setStatus(this.activeSheet, "\u9009\u5b9a\u76ee\u6807\u533a\u57df\uff0c\u7136\u540e\u6309 Enter \u6216\u9009\u62e9\u201c\u7c98\u8d34\u201d\u547d\u4ee4");
                return;
            }
        }
        getSsMainControl().setStatus(this.activeSheet, "\u4f7f\u7528\u9f20\u6807\u5bf9\u5bf9\u8c61\u5e94\u7528\u590d\u5236\u683c\u5f0f");
    }

    private CellEditorHost getObjectHandler(Object obj) {
        Class<?> handlerClass;
        // A null object or any non-Picture object gets the in-cell editor service.
        if ((obj != null) && (obj instanceof Picture)) {
            handlerClass = Picture.class;
        } else {
            handlerClass = InCellEditor.class;
        }
        return SheetLayoutUtil.getEditorHost(this, handlerClass, this.activeSheet);
    }

    private void releaseEditor() {
        if (this.filterPanel != null) {
            // The bounds are read before the panel is dropped so that the area it covered can
            // still be repainted.
            Rectangle rect = this.filterPanel.getBounds(false);
            this.filterPanel.setEnabled2(false);
            this.filterPanel = null;
            requestRedraw(getActiveRegionViewID(), rect.x, rect.y, rect.width, rect.height, (byte) 1);
        }
    }

    class LayoutCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 12345) {
                // The pending deltas are turned into scrollable amounts, applied and zeroed under
                // the lock, so a later message cannot apply them again.
                synchronized (SheetView.this) {
                    SheetView.this.isDataLoaded = true;
                    SheetView.this.computedDx = SheetView.this.eventProcessor.getScrollableDeltaX(SheetView.this.pendingDx);
                    SheetView.this.computedDy = SheetView.this.eventProcessor.getScrollableDeltaY(SheetView.this.pendingColOffset);
                    SheetView.this.eventProcessor.scrollBy(SheetView.this.computedDx, SheetView.this.computedDy);
                    SheetView.this.pendingDx = 0;
                    SheetView.this.pendingColOffset = 0;
                }
                // A missing obj counts as false.
                boolean isFast = (msg.obj != null) ? ((Boolean) msg.obj).booleanValue() : false;
                // Rendering runs outside the view's lock.
                SheetView.this.renderInBackground(isFast);
                // The computed deltas are kept only until rendering ends, then cleared before the
                // state is saved.
                synchronized (SheetView.this) {
                    SheetView.this.computedDx = 0;
                    SheetView.this.computedDy = 0;
                    SheetView.this.saveDrawState();
                }
                SheetView.this.isDataLoaded = true;
                SheetView.this.postInvalidate();
                return true;
            }
            // Other message codes are left to the next handler.
            return false;
        }
    }

    private static boolean preparingCache;

    private int anchorCol;

    private int minCol;

    private int caretRow;

    private int bottomTopY;

    private int cachedFreezeColumn;

    private int cachedRowCount;

    private int dirtyFlags2;

    private boolean editing;

    protected Rect visibleRect;

    private Point lastPoint;

    private RowHeaderController chartEventHandler;

    /**
     * Cancel the editing status.
     */
    private void stopCellEditing() {
        CellEditorHost editor = getCellEditor();

        // Returns without any change when another view owns the edit and this view does not host
        // the editor.
        if (getSsMainControl().getEditViewID() != activeViewId
                && (editor == null || editor.getEditorView().getParent() != this)) {
            return;
        }

        if (editor != null) {
            View editorView = editor.getEditorView();
            boolean cellEditor = editor instanceof InCellEditor;
            if (cellEditor) {
                // topSelected is true unless the edit value is a ComposeElement.
                boolean topSelected = !(editor.getEditValue() instanceof ComposeElement);
                InCellEditor cellHelper = (InCellEditor) editor;
                cellHelper.getCellObject().clear(topSelected);
                cellHelper.reset();
                SimpleTextView stv = (SimpleTextView) editorView;
                stv.removeViewChangeListener(this);
            }
            SheetView targetSheet = null;

            if (editorView != null) {
                ViewParent sheetTable = editorView.getParent();

                // The editor may sit inside nested layouts, so parents are walked up to the
                // enclosing SheetView, which need not be this one.
                while (sheetTable != null
                        && !(sheetTable instanceof SheetView)) {
                    sheetTable = sheetTable.getParent();
                }

                editor.removeEditListener(this);
                if (sheetTable != null) {
                    targetSheet = (SheetView) sheetTable;
                    targetSheet.removeView(editorView);

                }
            }
            if (editorView != null) {
                // The repaint covers one pixel beyond the editor's right and bottom edges.
                postInvalidateRegion(editorView.getLeft(), editorView.getTop(),
                        editorView.getRight() + 1, editorView.getBottom() + 1);
            }

            // Only the in-cell editor is unhooked from range changes and ends formula editing.
            if (cellEditor) {
                removeRangeListener((RangeChangeListener) MainApp.getInstance()
                        .getMainControl().formulaBar);
                MainApp.getInstance().getMainControl().formulaBar
                        .editingStopped();
                getSsMainControl().setFormulaEdit(false);
            }
            getSsMainControl().setCellEditor(null);
            // Focus is taken back only when the editor was removed from a SheetView.
            if (targetSheet != null) {
                requestFocus();
            }
            // -1 marks that no cell is being edited.
            activeColumnIndex = -1;
            activeRowIndex = -1;
        }

        // These steps run even with no editor, so the edit flags and the edit view ID of -1 are
        // always reset.
        shapeView.setDrawBorder(true);
        getSsMainControl().setExtendFlag("");
        if (getSsMainControl().isFormulaSelect()) {
            getSsMainControl().setFormulaSelectFlag(false, false);
        }
        getSsMainControl().setEditingFlag(activeSheet, false);
        getSsMainControl().setEditViewID(-1);
        MainApp.getInstance().getMainControl().formulaBar
                .removeFormulaMessage(true);
    }

    /**
     * Get device scale with drawing scale.
     *
     * @param drawingScale Drawing scale.
     * @return The device scale.
     */
    public static float toDeviceScale(float drawingScale) {
        // For example, a drawing scale of 1.5 with a factor of 2 gives 3.0.
        return drawingScale * Units.PIXELS_PER_POINT;
    }

    /**
     * Judge if the cell is on an inserted page break.
     *
     * @param row    The row index.
     * @param column The column index.
     * @return True is the cell is on an inserted page break.
     */
    private boolean isInsertBreak(int row, int column) {
        // A cell counts when its column is in the horizontal list or its row is in the vertical
        // list. A null list is skipped.
        Vector hBreaks = activeSheet.getHInsertBreak();
        Vector vBreaks = activeSheet.getVInsertBreak();
        int i, c;
        if (hBreaks != null) {
            c = hBreaks.size();
            for (i = 0; i < c; i++) {
                if (column == ((Integer) hBreaks.get(i)).intValue()) {
                    return true;
                }
            }
        }
        if (vBreaks != null) {
            c = vBreaks.size();
            for (i = 0; i < c; i++) {
                if (row == ((Integer) vBreaks.get(i)).intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove the auditing traces of the selection.
     *
     * @param type 1: every selected range; 2: the first selected range;
     *             otherwise the active trace.
     */
    private void applySelectionRanges(int type) {
        if (auditingController == null) {
            return;
        }

        int row, column, row1, column1, i, j;
        BasicRange range;
        Vector<BasicRange> ranges = getSelectVector();

        if (type == 1) {
            j = ranges.size();
            for (i = 0; i < j; i++) {
                range = ranges.elementAt(i);
                row = range.getStartRow();
                row1 = range.getEndRow();
                column = range.getStartColumn();
                column1 = range.getEndColumn();
                auditingController.removeTracesWithin(row, column, row1, column1);
            }
        } else if (type == 2) {
            // Type 2 needs at least one selected range, because elementAt(0) on an empty vector
            // throws ArrayIndexOutOfBoundsException.
            range = ranges.elementAt(0);
            row = range.getStartRow();
            row1 = range.getEndRow();
            column = range.getStartColumn();
            column1 = range.getEndColumn();
            auditingController.removeTracesWithin(row, column, row1, column1);
        } else {
            auditingController.removeActiveTrace();
        }
    }

    /**
     * Get the pane that contains a point.
     *
     * @param x The x position.
     * @param y The y position.
     * @return The index of the pane (0 to 3), or -1 if no pane contains the point.
     */
    private int getFreezeRegion(int x, int y) {
        int viewX = activeSheet.getViewX(activeViewId);
        int viewY = activeSheet.getViewY(activeViewId);

        SelectionState[] panes = ((emo.ss.model.state.SheetView) activeSheet
                .getSheetViewModel(activeViewId)).getPanes();

        // Panes are tested in order 0 to 3 and the first match wins. Bounds are strict, so a point
        // on an edge falls through, possibly to -1.
        if (panes[0] != null) {
            int width = getRegionSize(0, 0);
            int height = getRegionSize(1, 0);
            if (x > 0 && x < width + viewX
                    && y > 0 && y < height + viewY) {
                return 0;
            }
        }

        // For example, a split X of 200 and a margin of 8 make pane 1 accept only x above 208.
        int tabHeight;
        if ((activeSheet.getSplitFreezeType(activeViewId) & 3)
                != 0) {
            tabHeight = SheetLayout.tabBarMargin;
        } else {
            tabHeight = 0;
        }
        int temp = getSplitX() + tabHeight;
        if (panes[1] != null) {
            int width = getRegionSize(0, 1);
            int height = getRegionSize(1, 1);
            if (x > temp && x < temp + width
                    && y > 0 && y < height + viewY) {
                return 1;
            }
        }

        int tempY = getSplitY() + tabHeight;
        if (panes[2] != null) {
            int width = getRegionSize(0, 2);
            int height = getRegionSize(1, 2);
            if (x > 0 && x < viewX + width
                    && y > tempY && y < tempY + height) {
                return 2;
            }
        }

        if (panes[3] != null) {
            int width = getRegionSize(0, 3);
            int height = getRegionSize(1, 3);
            if (x > temp && x < temp + width
                    && y > tempY && y < tempY + height) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Stop cell, shape and chart editing.
     *
     * @param force Is force.
     * @return False if the editing could not be stopped.
     * @see #stopCellEditing()
     */
    private boolean stopAllEditing(boolean force) {
        // The range selector is disabled on every call, including one that returns false.
        rangeSelector.setVisibleFlag(false);
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            // When selection is not allowed and force is set, the editor must stop and, in mode 0,
            // the tab bar must commit. A failure returns false before shape and chart editing are
            // stopped.
            if (force) {
                if (!stopEditing()) {
                    return false;
                }
                if (mode == 0 && !sheetTabBar.commitEdit()) {
                    return false;
                }
            }
            CellValidator.resetValidationState(this, false);
        }

        shapeView.stopEdit();
        shapeView.stopChartEdit();
        if (chartView != null &&
                chartView.getApplicatinChart() != null) {
            chartView.getApplicatinChart().stopEdit(shapeView);
        }

        invalidateView();
        return true;
    }

    public void refreshView() {
        CellValidator.refreshValidation(this, model, activeSheet, ((Sheet) activeSheet).isShow, false);
    }

    /**
     * Judge if the point is in sheet area.
     *
     * @param x X position.
     * @param y Y position.
     * @return Whether the point is in sheet area.
     */
    private boolean isPointInSheetArea(int x, int y) {
        if (activeSheet == null) {
            return false;
        }
        // A hit on the editor or the frozen rows area counts before any split test.
        boolean isEditor = hSplitDivider != null && hSplitDivider.containsPoint(x, y);
        boolean isFrozen = vSplitDivider != null
                && vSplitDivider.containsPoint(x, y);

        if (isEditor || isFrozen) {
            return true;
        }
        // With a split or freeze, the point must fall inside one of the panes.
        if ((activeSheet.getSplitFreezeType() & 3) != 0) {
            return getFreezeRegion(x, y) >= 0;
        } else {
            int sheetAreaX = getSheetViewEndX();
            int sheetAreaY = getSheetViewEndY();
            // Within the row header's x span, the sheet area reaches down by the row resizing
            // height. Within the column header's y span, it reaches right by the resize width.
            Rectangle r = rowHeader.getBounds();
            if (x > r.x && x < r.x + r.width) {
                sheetAreaY = sheetAreaY + rowHeader.getRowResizingHeight();
            }
            r = columnHeader.getHeaderRect();
            if (y > r.y && y < r.y + r.height) {
                sheetAreaX = sheetAreaX + columnHeader.getResizeWidth();
            }
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int bottomBarHeight = viewHeight - getTabBarHeight(activeViewId);
            int rightBarWidth = viewWidth - getVScrollBarWidth(activeViewId);

            // The bottom strip left of rightBarWidth and the right strip above the bottom bar also
            // count.
            return (x >= 0 && x < sheetAreaX && y >= 0 && y < sheetAreaY) || (x >= 0
                    && x < rightBarWidth
                    && y >= bottomBarHeight && y < viewHeight) || (x >= rightBarWidth
                    && x < viewWidth && y >= 0
                    && y < bottomBarHeight);
        }
    }

    private void clearScrollPending() {
    }

    /**
     * Apply a sheet setting.
     *
     * @param setting Sheet settings.
     */
    private void applySheetModel(SheetSetting setting) {
        if (setting != null) {
            setSelectSheets(setting.getWidths());
            setActiveSheet(activeSheet.getID());
            if (mode == 0) {
                sheetTabBar.setRatio(setting.getRatio());
            }

        } else {
            // Without a setting, sheet 1 is both selected and active.
            setSelectSheets(new int[]{1});
            setActiveSheet(1);
        }

        updateSelection(false);
        refreshSelection();
        cornerHeader.setSelectionBusy(selectionModel.isSelectionBusy());
        GroupEditFactory.refresh(this);

        // activeSheetId is recorded after the selection and group refresh.
        activeSheetId = activeSheet.getID();

    }

    /**
     * Scrolls one pane (0 to 3) by dx and dy. Returns the changed-bounds flags (24 for x, 6 for y,
     * 30 for both), or 0 when nothing moved, the view is hidden or off-screen, or a short drag did
     * not scroll.
     */
    private int scrollViewport(int pane, int dx, int dy, boolean stop) {
        if (dx == 0 && dy == 0) {
            return 0;
        }

        if (!isShown()) {
            return 0;
        }

        // Flags of the view bounds that change: 24 for x and width, 6 for y and height.
        int what = 0;
        if (dx != 0) {
            what |= 24;
        }
        if (dy != 0) {
            what |= 6;
        }


        int x = getViewX();
        int y = getViewY();
        int w = getViewWidth();
        int h = getViewHeight();

        int visibleWidth;
        int visibleHeight;
        // getGlobalVisibleRect writes into the shared visibleRect, so the write and both reads
        // happen under its lock.
        synchronized (visibleRect) {
            getGlobalVisibleRect(visibleRect);
            visibleWidth = visibleRect.width();
            visibleHeight = visibleRect.height();
        }
        // A null intersection means the view bounds are not on screen, and 0 is returned.
        int[] rr = intersect(0, 0, visibleWidth, visibleHeight, x, y, w,
                h);
        if (rr == null) {
            return 0;
        }
        if (isEditing()) {

            // rr is reassigned by the second intersectRect call below, so the editor bounds are
            // copied into finals before the runnable lays out the editor later on the UI thread.
            final int tempX = rr[0];
            final int tempY = rr[1];
            final int width = rr[2];
            final int height = rr[3];
            post(new Runnable() {
                @Override
                public void run() {
                    layoutCellEditor(tempX, tempY, width, height);
                }
            });
        } else if (mode != 0) {
            shapeView.refreshChartEdit();
            clearScrollPending();

            return what;
        }
        if (shapeView.refreshChartEdit()) {
            clearScrollPending();
            return what;
        }
        int _w = rr[2];
        int _h = rr[3];
        int regionX = getColumnStartPosition(pane);
        int regionY = getRowStartPosition(pane);
        int regionW = getColumnEdge(pane, false) - regionX;
        int regionH = getRowEdge(pane, false) - regionY;

        // Pane 0 starts at the view origin. Panes 1 and 3 start at the split X and panes 2 and 3
        // at the split Y, each shifted by the tab bar margin when the low two bits of the
        // split-freeze type are set.
        if (pane == 0) {
            regionX = x;
            regionY = y;
        } else if (pane == 1) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = getSplitX() + tabHeight;
            regionY = y;
        } else if (pane == 2) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = x;
            regionY = getSplitY() + tabHeight;
        } else if (pane == 3) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = getSplitX() + tabHeight;
            regionY = getSplitY() + tabHeight;
        }
        // A non-positive origin falls back to the view origin.
        if (regionX <= 0) {
            regionX = x;
        }
        if (regionY <= 0) {
            regionY = y;
        }

        boolean scrolled;
        if ((rr = intersect(regionX, regionY, regionW, regionH, rr[0],
                rr[1], rr[2], rr[3])) == null) {
            clearScrollPending();
            return what;
        }
        // On an axis that does not move, the extent becomes the view origin plus the visible size.
        // For example, a y of 50 and a visible height of 600 give 650.
        if (dx == 0) {
            rr[2] = x + _w;
        }
        if (dy == 0) {
            rr[3] = y + _h;
        }
        scrolled = clampDragRegion(pane, dx, dy,
                scrollOrigin, scrollTarget, viewSize, visibleBounds,
                rr[2], rr[3]);

        if (!scrolled) {
            clearScrollPending();
            // && binds tighter than ||, so each half tests one axis. With dy 0 and a width of 400,
            // a dx of 200 or more still reports the flags although nothing scrolled.
            if (dx == 0 && Math.abs(dy) >= rr[3] / 2 || dy == 0 && Math.abs(dx) >= rr[2] / 2) {
                return what;
            }
            return 0;
        }
        return what;
    }

    /**
     * Update formula bar status.
     */
    private void updateFormulaBar() {
        // Only the active table with a model updates the formula bar.
        if (MainApp.getInstance().getActiveTable() == this && model != null) {
            int row = getActiveRow();
            int column = getActiveColumn();
            Object value = activeSheet.getCellValue(row, column);
            DCellAttr attr = activeSheet.getAttribute(row, column,
                    2097152);

            if (editHelper != null) {
                Vector<BasicRange> ranges = getSelectVector();
                // A null selection returns before the edit helper is notified.
                if (ranges == null) {
                    return;
                }
                int size = ranges.size();
                // Status is 1 for a protected sheet, 2 when a range has a conflicting reference,
                // and 0 otherwise.
                int status = activeSheet.isProtected() ? 1 : 0;

                Vector<ShapeObject> drawVector = ((SSShapeObjectManager) activeSheet
                        .getShapeModel()).getCommentObjects();
                // TextStyle.instance.locked is shared. It is reset here and set true when any
                // selected range contains a comment's anchor cell.
                TextStyle.instance.locked = false;
                int cellType = 0;
                for (int i = 0; i < size; i++) {
                    BasicRange range = ranges.get(i);
                    int sr = range.getStartRow();
                    int sc = range.getStartColumn();
                    int er = range.getEndRow();
                    int ec = range.getEndColumn();
                    // On a protected sheet the loop ends at once, so status stays 1, cellType
                    // stays 0 and locked stays false.
                    if (activeSheet.isProtected()) {
                        break;
                    }
                    if (RangeOps.hasConflictingRef(activeSheet, sr, sc, er, ec)) {
                        status = 2;
                    }
                    // cellType is 1 only for a single range whose range type is 3.
                    if (size == 1 && SheetUtils.getRangeType(sr, sc, er,
                            ec) == 3) {
                        cellType = 1;
                    }
                    if (drawVector != null) {
                        for (int j = 0; j < drawVector.size(); j++) {
                            if (range.contains(drawVector.get(j).getCommentRow(),
                                    drawVector.get(j).getCommentColumn())) {
                                TextStyle.instance.locked = true;
                                break;
                            }
                        }
                    }
                }

                // breakType 2 wins when cellType is 1 and any page break exists. Otherwise it is 1
                // when the active cell is on an inserted break.
                int breakType = 0;
                if (cellType == 1 && (activeSheet.getHPageBreak() != null || activeSheet
                        .getVPageBreak() != null)) {
                    breakType = 2;
                } else if (isInsertBreak(row, column)) {
                    breakType = 1;
                }

                ShapeObject shape = activeSheet.getComment(row, column);
                int commentType = 0;

                // commentType is 0 for no comment, 2 for a visible, unhidden comment, and 1
                // otherwise.
                if (shape != null) {
                    commentType = shape.getCommentVisible() == 1 && shape.getHide() == 0 ? 2
                            : 1;
                }

                editHelper.onCellChanged(model, value, attr, commentType, status, breakType);
                updateStatusBar(false);
            }
        }
    }

    /**
     * Configure split pane (used to update spilt pane configuration).
     *
     * @param split        The sheet view model to split.
     * @param hSplitValue  The horizontal spilt value.
     * @param vSplitValue  The vertical spilt value.
     * @param vCoordinate  The row at the split.
     * @param hCoordinate  The column at the split.
     * @param isActive     Whether it is in active state.
     */
    private void configureSplitPanes(emo.ss.model.state.SheetView split, int hSplitValue,
                                     int vSplitValue,
                                     int vCoordinate, int hCoordinate,
                                     boolean isActive) {
        // Pane 0 always exists, and panes 1 to 3 are created or dropped to match the split. New
        // panes are read through states after createPane, so createPane must fill the array
        // getPanes returned.
        int pane = split.getActivePane();
        SelectionState[] states = split.getPanes();
        if (states[0] == null) {
            split.createPane(0);
        }
        // These are the summed sizes of the columns and rows before pane 0's start. A start of 0
        // passes -1 as the end index.
        int sx = getColumnsWidthSum(0, states[0].getStartColumn()
                - 1);
        int sy = getScaledRowHeight(0, states[0].getStartRow()
                - 1);
        split.setPaneColumnCount(0, sx);
        split.setPaneColumnStart(0, sy);

        // With no split on either axis, only pane 0 remains and it becomes active.
        if (hSplitValue <= 0 && vSplitValue <= 0) {
            split.setActivePane(0);
            split.removePane(1);
            split.removePane(2);
            split.removePane(3);
        } else {
            // With only vSplitValue set, panes 0 and 1 are kept, and pane 1 takes pane 0's start
            // row.
            if (hSplitValue <= 0 && vSplitValue > 0) {
                if (states[1] == null) {
                    split.createPane(1);
                }

                split.setPaneStartRow(1, states[0].getStartRow());
                int value;
                // With isActive, the split column comes from hCoordinate and is stored on pane 1.
                // Otherwise pane 1's own start column is reused.
                if (!isActive) {
                    value = states[1].getStartColumn();
                } else {
                    value = hCoordinate;
                }
                if (isActive) {
                    split.setPaneRowCount(1, value);
                }
                // For example, a split at column 3 with 64-pixel columns gives 192.
                split.setPaneColumnCount(1, getColumnsWidthSum(0, value
                        - 1));
                split.setPaneColumnStart(1, states[0].getFocusColumn());

                // Slots 2 and 3 are cleared directly in the array. An active pane that is gone
                // moves: 2 to 0 and 3 to 1.
                states[2] = null;
                states[3] = null;
                if (pane == 2) {
                    split.setActivePane(0);
                } else if (pane == 3) {
                    split.setActivePane(1);
                }
            } else if (hSplitValue > 0 && vSplitValue <= 0) {
                // With only hSplitValue set, panes 0 and 2 are kept. Pane 2's split row comes from
                // vCoordinate when isActive, and from its own start row otherwise.
                if (states[2] == null) {
                    split.createPane(2);
                }

                split.setPaneRowCount(2, states[0].getStartColumn());

                int value;
                if (!isActive) {
                    value = states[2].getStartRow();
                } else {
                    value = vCoordinate;
                }
                if (isActive) {
                    split.setPaneStartRow(2, value);
                }
                split.setPaneColumnStart(2, getScaledRowHeight(0, value - 1));
                split.setPaneColumnCount(2, states[0].getFocusRow());

                states[1] = null;
                states[3] = null;
                // This mirrors the case above: an active pane 1 falls back to 0, and 3 falls back
                // to 2.
                if (pane == 1) {
                    split.setActivePane(0);
                } else if (pane == 3) {
                    split.setActivePane(2);
                }
            } else if (hSplitValue > 0 && vSplitValue > 0) {
                // With both values set, panes 1 and 2 are updated as in the single-axis cases,
                // then pane 3 is added.
                if (states[1] == null) {
                    split.createPane(1);
                }
                split.setPaneStartRow(1, states[0].getStartRow());
                int value;
                if (isActive) {
                    value = hCoordinate;
                } else {
                    value = states[1].getStartColumn();
                }
                if (isActive) {
                    split.setPaneRowCount(1, value);
                }
                split.setPaneColumnCount(1, getColumnsWidthSum(0, value
                        - 1));
                split.setPaneColumnStart(1, states[0].getFocusColumn());

                if (states[2] == null) {
                    split.createPane(2);
                }

                split.setPaneRowCount(2, states[0].getStartColumn());
                int value2;
                if (isActive) {
                    value2 = vCoordinate;
                } else {
                    value2 = states[2].getStartRow();
                }
                if (isActive) {
                    split.setPaneStartRow(2, value2);
                }
                split.setPaneColumnStart(2, getScaledRowHeight(0, value2 - 1));
                split.setPaneColumnCount(2, states[0].getFocusRow());

                // Only a newly created pane 3 triggers the choice of active pane and the fresh
                // selections. An existing four-pane layout keeps both.
                if (states[3] == null) {
                    split.createPane(3);
                    int type = split.getSplitFreezeType();
                    int sr = getRegionStartRow(0);
                    int sc = getRegionStartColumn(0);
                    int er = getRowEdge(0);
                    int ec = getColumnEdge(0);
                    int row = split.getActiveRow(0);
                    int column = split.getActiveColumn(0);
                    // For type 3, pane 0 stays active when its active cell is pane 0's first cell
                    // or lies outside the bounds sr, sc, er and ec taken from pane 0.
                    if (type == 3 && ((row == sr && column == sc) || row < sr || column < sc ||
                            row > er || column > ec)) {
                        split.setActivePane(0);
                    } else {
                        split.setActivePane(3);
                    }

                    // For type 12, the quadrant of the active cell picks the pane and overrides
                    // the choice above. Rows before vCoordinate go to 0 or 1 and the rest go to 2
                    // or 3, split by hCoordinate.
                    if (type == 12) {
                        if (row < vCoordinate) {
                            if (column < hCoordinate) {
                                split.setActivePane(0);
                            } else {
                                split.setActivePane(1);
                            }
                        } else {
                            if (row >= vCoordinate) {
                                if (column < hCoordinate) {
                                    split.setActivePane(2);
                                } else {
                                    split.setActivePane(3);
                                }
                            }
                        }
                    }
                    // Deal with selection.
                    Vector<BasicRange> rv = new Vector<BasicRange>();
                    // Each pane gets a one-cell selection at its start cell, with pane 3 at the
                    // split cell. The active pane is then overwritten with the cell that was
                    // active in pane 0.
                    int r = states[0].getStartRow();
                    int c = states[0].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(0, rv);
                    split.setActiveCell(0, r, c);

                    rv = new Vector<BasicRange>();
                    r = states[1].getStartRow();
                    c = states[1].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(1, rv);
                    split.setActiveCell(1, r, c);

                    rv = new Vector<BasicRange>();
                    r = states[2].getStartRow();
                    c = states[2].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(2, rv);
                    split.setActiveCell(2, r, c);

                    rv = new Vector<BasicRange>();
                    rv.add(new BasicRange(vCoordinate, hCoordinate, vCoordinate,
                            hCoordinate));
                    split.setSelectVector(3, rv);
                    split.setActiveCell(3, vCoordinate, hCoordinate);


                    int pp = split.getActivePane();
                    rv = new Vector<BasicRange>();
                    rv.add(new BasicRange(row, column, row, column));
                    split.setSelectVector(pp, rv);
                    split.setActiveCell(pp, row, column);
                }

                // Pane 3 copies its values from panes 1 and 2, so those must be set before this
                // point.
                split.setPaneColumnCount(3, states[1].getFocusRow());
                split.setPaneColumnStart(3, states[2].getFocusColumn());
                split.setPaneStartRow(3, states[2].getStartRow());
                split.setPaneRowCount(3, states[1].getStartColumn());
            }
        }
    }

    /**
     * Update split panes.
     *
     * @param isActive  Whether it is in active state.
     */
    private void updateSplitPanes(boolean isActive) {
        // Caches are reset before the split offsets are turned into a row and column index.
        resetCaches(false, 0, 1);
        int x = getSplitX();
        int y = getSplitY();
        int type = sheetViewModel.getSplitFreezeType();

        // The tab bar margin is added to the width offset for types 3 and 2, and to the height
        // offset for types 3 and 1. For example, a split X of 200 with a margin of 8 gives 208 for
        // type 2.
        int width0 = type == 3
                || type == 2 ? x + SheetLayout.tabBarMargin : x;
        int height0 = type == 3
                || type == 1 ? y + SheetLayout.tabBarMargin : y;
        // A zero offset maps to index 0 without a lookup.
        int paneColumn = width0 == 0 ? 0 : getColumnAt(0, width0, true);
        int paneRow = height0 != 0 ? getRowAt(0, height0, true) : 0;

        // The height offset goes in as hSplitValue and the width offset as vSplitValue. The row
        // goes in as vCoordinate and the column as hCoordinate.
        configureSplitPanes(sheetViewModel, height0, width0, paneRow, paneColumn, isActive);
    }

    /**
     * Set border scale.
     *
     * @param scale Border scale.
     */
    public static synchronized void setBorderScale(Float scale) {
        SheetView.borderScale = scale;
    }

    /**
     * Set mediator controller.
     *
     * @param controller The mediator controller.
     */
    private void setMediator(SheetShapeController controller) {
        shapeMediator = controller;
        // The shape view is created on the first call only, but the zoom is applied on every call.
        if (shapeView == null) {
            addShapeView(controller);
        }
        shapeView.setViewScale(getZoom());
    }

    /**
     * Set preparing cache status.
     *
     * @param pc preparing cache status.
     */
    public static void setPreparingCache(boolean pc) {
        preparingCache = pc;
    }

    /** Whether the background render is drawing the cell cache (renderInBackground sets it). */
    private boolean isDrawing() {
        return preparingCache;
    }

	private int selectFlags;

	private int endColumn0;

	private int endColumn1;

	private int endColumn2;

	private boolean nowClick;

	private int endColumn3;

	private int drawnStartColumn0;

	private String currentSelectRange;

	private Scroller scroller;

	private int drawnStartColumn1;

	private int drawnStartColumn2;

	private int drawnStartColumn3;

	private int drawnEndColumn0;

	private int drawnEndColumn1;

	private boolean marked;

	private int drawnEndColumn2;

	private int drawnEndColumn3;

	private int offsetX0;

	private int downPointerId;

	private int offsetX1;

	private float zoomScale;

	private int offsetX2;

	private int offsetX3;

	private int offsetY0;

	private int offsetY1;

	private int offsetY2;

	private int offsetY3;

	private int drawnOffsetX0;

	private int drawnOffsetX1;

	private int drawnOffsetX2;

	private int drawnOffsetX3;

	private int drawnOffsetY0;

	private int drawnOffsetY1;

	private int drawnOffsetY2;

	private int drawnOffsetY3;

	private int startRow0;

	private int downX;

	private int startRow1;

	private int downY;

	private int startRow2;

	private int startRow3;

	private int endRow0;

	private int endRow1;

	private EditHandler editHandler;

	private int endRow2;

	private int endRow3;

	private float flingVelocityY;

	private int drawnStartRow0;

	private int drawnStartRow1;

	private int drawnStartRow2;

	private int drawnStartRow3;

	private int drawnEndRow0;

	private int drawnEndRow1;

	private int drawnEndRow2;

	private int drawnEndRow3;

	private int startColumn0;

	private int startColumn1;

	private long lastPostTime;

	private int startColumn2;

	private int startColumn3;

	private int[] rectBuffer;

	private int hoverViewType;

	private int displayMode;

	private FreezePaneView freezeView;

	/**
	 * Any previous chart view is always detached first, so chartView is null on sheets without a
	 * chart.
	 */
	private void updateSheetChart() {
		VChart chart = this.chartView;
		if (chart != null) {
			chart.getChartCanvas().disposeInputEword();
			removeView(this.chartView);
		}
		this.chartView = null;
		if (activeSheet.getSheetChartFlag()) {
			ApplicationChart applicationChart = (ApplicationChart) model.getIApplicationChart(activeSheet.getID());
			if (applicationChart != null) {
				SheetSetting[] bookViewModel = ((WorkBook) model).getBookViewModel();
				// with more than one book view a new chart view is created
				this.chartView = bookViewModel != null && bookViewModel.length > 1
						? applicationChart.createVChart(model.getDoorsSheet(activeSheet.getID()))
						: applicationChart.getVChart(model.getDoorsSheet(activeSheet.getID()));
				this.chartView.setIsSheetChart(true);
				addView(this.chartView);
				// The host is laid out again, the chart with it (SheetLayout.layoutChart).
				cellEditorHost.relayout();
			}
		}
	}

	/**
	 * 两个矩形的交集，结果写入共享数组；宽高都不大于0时返回null。
	 */
	private int[] intersect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// The sums are taken in long so that x + width cannot overflow int; for example, x =
		// 2147483000 with width 1000 gives a right edge of 2147484000 rather than a negative
		// value.
		long right1 = (long) x1 + width1;
		long bottom1 = (long) y1 + height1;
		long right2 = (long) x2 + width2;
		long bottom2 = (long) y2 + height2;
		if (x1 < x2) {
			x1 = x2;
		}
		if (y1 < y2) {
			y1 = y2;
		}
		long width = (right1 > right2 ? right2 : right1) - x1;
		long height = (bottom1 > bottom2 ? bottom2 : bottom1) - y1;
		// Clamping to Integer.MIN_VALUE keeps the later int cast from wrapping a very negative
		// width into a positive one.
		if (width < -2147483648L) {
			width = -2147483648L;
		}
		if (height < -2147483648L) {
			height = -2147483648L;
		}
		// Null is returned only when both width and height are non-positive. If just one is
		// non-positive, the result is still returned with that size.
		if (width <= 0L && height <= 0L) {
			return null;
		}
		// The result goes into the shared rectBuffer, so the next call overwrites it; callers must
		// copy the four values before intersecting again. Example: (0,0,10,10) and (5,5,10,10)
		// gives [5,5,5,5].
		int[] result = rectBuffer;
		result[0] = x1;
		result[1] = y1;
		result[2] = (int) width;
		result[3] = (int) height;
		return result;
	}

	private int getLastFullColumn(int viewId) {
		int column = getColumnEdge(viewId);
		// If the last column's right edge runs past the view width, that column is only partly
		// visible and the one before it is returned instead.
		return computeColumnOffset(viewId, column, true) + getColumnWidth(column) > getViewWidth() ? column - 1 : column;
	}

	private int getLastFullRow(int viewId) {
		int row = getRowEdge(viewId);
		return computeRowOffset(viewId, row, true) + getRowHeight(row) > getViewHeight() ? row - 1 : row;
	}

	/**
	 * Returns true when editing the cell must be refused. On most refusal paths it also clears
	 * SheetLayoutUtil.refreshNeeded.
	 */
	private boolean isCellEditBlocked(int row, int column) {
		Object cellValue = activeSheet.getCellValue(row, column);
		boolean isProtected = activeSheet.isProtected();
		boolean blocked = false;
		String messageKey;
		if (isProtected) {
			if ((activeSheet.getProtectOption() & 0x1000) == 0
					&& PivotTableUtils.containsCell(PivotTableUtils.findPivot(activeSheet, row, column), row, column)) {
				messageKey = "w11392";
				AwManager.showErrorKey(messageKey);
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			if (!PivotTableUtils.canEditCell(model, row, column)) {
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			// A locked cell on a protected sheet can still be edited if it lies in an edit range
			// that has a clear password. Otherwise the user is asked whether to lift the
			// protection.
			if (activeSheet.getViewAttribute(row, column).isLocked) {
				Vector ranges = EditRangeGuard.getEditRangesAt(activeSheet, getActiveRow(), getActiveColumn(), false);
				if (ranges != null) {
					int size = ranges.size();
					if (size > 0) {
						for (int index = 1; index < size; index++) {
							if (((Sheet) activeSheet).isClearPasswordEditRange((DefinedName) ranges.get(index))) {
								return false;
							}
						}
					}
				}
				String message = MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_sheet_protect);
				AwManager.showConfirm(MainTool.getContext(), "w21392", message, new AwManager.ChoiceListener() {
					@Override
					public void onChoose(int choice) {
						if (choice == -1) {
							Utils.showSheetProtectCancelDialog(SheetView.this.activeSheet);
						}
					}
				});
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
		}
		// Picture cells are refused only when the message dialog returns a nonzero choice.
		if (cellValue instanceof Picture) {
			return AwManager.showErrorKey("w20121") != 0 ? true : blocked;
		}
		// Cell state 1 from MultiCalculationSupport always refuses the edit. Any other state
		// defers to the pivot-table check.
		if (MultiCalculationSupport.getRangeType(model, row, column) != 1) {
			if (!PivotTableUtils.canEditCell(model, row, column)) {
				SheetLayoutUtil.refreshNeeded = false;
				return true;
			}
			return false;
		}
		messageKey = "w10013";
		AwManager.showErrorKey(messageKey);
		SheetLayoutUtil.refreshNeeded = false;
		return true;
	}

	/**
	 * The back bitmap is copied first and the four panes' render positions are then recorded, so
	 * the values dispatchDraw reads describe exactly what the back bitmap copy now holds.
	 */
	private void saveDrawState() {
		backCanvas.drawBitmap(backBitmap, 0.0F, 0.0F, paint);
		// Per pane: the scroll position the tile was rendered for (updatePaneRegions' edge), the
		// tile origin, and the ring-buffer wrap offsets, as dispatchDraw reads them.
		cachedRenderX = pane0EdgeX;
		cachedRenderY = pane0EdgeY;
		frozenColumnScrollX = pane0Right;
		frozenColumnScrollY = pane0Bottom;
		downX = pane0ExtentRight;
		downY = pane0ExtentBottom;
		cachedRenderWidth = pane1EdgeX;
		cachedRenderHeight = pane1EdgeY;
		cellTopX = pane1Right;
		frozenRowScrollY = pane1Bottom;
		leftPaneStartColumn = pane1ExtentRight;
		leftPaneEndColumn = pane1ExtentBottom;
		cachedSplitRow = pane2EdgeX;
		cachedSplitColumn = pane2EdgeY;
		cornerScrollX = pane2Right;
		cornerScrollY = pane2Bottom;
		cornerStartRow = pane2ExtentRight;
		cornerStartColumn = pane2ExtentBottom;
		bottomLeftX = pane3EdgeX;
		bottomTopY = pane3EdgeY;
		bottomCornerScrollY = pane3Right;
		bottomCornerScrollX = pane3Bottom;
		bottomStartRow = pane3ExtentRight;
		bottomStartColumn = pane3ExtentBottom;
	}

	/**
	 * A null value gives an empty string. Formula text is returned unless isCellLockOrHidden
	 * reports 2 for the cell, in which case the computed value is formatted instead.
	 */
	public static String getCellText(SpreadsheetBook book, Worksheet sheet, int row, int column, Object value, DCellAttr attr, boolean stripEnclosing) {
		Object displayValue = value;
		String text = "";
		if (value == null) {
			return "";
		}
		boolean isFormula = value instanceof SheetFormula;
		// valueType: 2 for String, 1 for Long, 0 for Double, 3 for formula, and -1 for any other
		// value.
		int valueType = 2;
		if (isFormula && book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
			SheetFormula formula = (SheetFormula) value;
			String formulaText = FormulaText.formulaToText(formula, sheet, row, column);
			// For formula type 2 with stripEnclosing, the first and last characters are dropped.
			// Text of length 5 keeps characters 1 to 3, and text of length 2 or less is kept
			// unchanged.
			return formula.getFormulaType() == 2 && stripEnclosing && formulaText != null && formulaText.length() > 2
					? formulaText.substring(1, formulaText.length() - 1)
					: formulaText;
		}
		if (value instanceof Media) {
			return ((Media) value).getFileName();
		}
		if (value instanceof Picture) {
			return ((Picture) value).getImagePath();
		}
		if (value instanceof AttrHelper) {
			return ((AttrHelper) value).getImageName(book.getParent());
		}
		if (value instanceof Boolean) {
			// Boolean values are shown in upper case, for example TRUE and FALSE.
			return value.toString().toUpperCase();
		}
		if (value instanceof ApplicationChart) {
			return "";
		}
		if (value instanceof ComposeElement) {
			displayValue = SheetUtils.getElementText(sheet.getAuxSheet(), (ComposeElement) value);
		}
		int numberIndex;
		String numberFormat;
		if (attr != null) {
			numberIndex = attr.numberIndex;
			numberFormat = attr.hasNumber ? attr.numberFormat : "";
		} else {
			numberFormat = "";
			numberIndex = 0;
		}
		boolean isFormulaValue = displayValue instanceof SheetFormula;
		int defaultType = -1;
		if (isFormulaValue) {
			SheetFormula formula = (SheetFormula) displayValue;
			if (formula.getFormulaType() == 1 || formula.getFormulaType() == 0) {
				if (book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
					return FormulaText.formulaToText(formula, sheet, row, column);
				}
				displayValue = formula.getValue();
				if (!(displayValue instanceof Number)) {
					return formula.toString();
				}
			}
			defaultType = 3;
		}
		if (displayValue instanceof Double) {
			defaultType = 0;
		}
		if (displayValue instanceof Long) {
			valueType = 1;
		} else if (!(displayValue instanceof String)) {
			if (displayValue instanceof SheetFormula) {
				valueType = 3;
			} else {
				valueType = defaultType;
			}
		}
		// Number format index 9 skips formatting unless the value is a Double below 1.0.
		// ComposeElement values that were not resolved are never formatted.
		if ((numberIndex != 9 || numberIndex == 9 && valueType == 0 && (Double) displayValue < 1.0)
				&& !(displayValue instanceof ComposeElement) && displayValue != null) {
			boolean date1904 = SheetOptions.isDate1904(book.getParent());
			String formatted;
			int spaceIndex;
			if (valueType == 0) {
				double doubleValue = ((Number) displayValue).doubleValue();
				// 121 = 'y', 100 = 'd': keep only the part after the first space
				if (numberIndex != 5 || !(doubleValue >= 0.0) || !(doubleValue < 1.0)
						|| numberFormat.indexOf(121) == -1 && numberFormat.indexOf(100) == -1) {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
				} else {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
					spaceIndex = formatted.indexOf(32);
					// Text is trimmed after the first space only when a later character exists;
					// for example, "a b c" becomes "b c" and "abc " is kept as it is.
					if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
						formatted = formatted.substring(spaceIndex + 1);
					}
				}
				displayValue = formatted;
			} else if (valueType == 1) {
				double doubleValue = ((Long) displayValue).doubleValue();
				// For a Long, the trim after the first space applies only to zero under format
				// index 5.
				if (doubleValue != 0.0 || numberIndex != 5) {
					displayValue = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
				} else {
					formatted = NumberFormatter.format(doubleValue, numberIndex, numberFormat, date1904);
					spaceIndex = formatted.indexOf(32);
					if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
						formatted = formatted.substring(spaceIndex + 1);
					}
					displayValue = formatted;
				}
			}
		}
		if (displayValue != null) {
			if (displayValue instanceof String) {
				text = (String) displayValue;
			} else {
				text = displayValue.toString();
			}
		}
		// The apostrophe prefix is restored for every value type except Long.
		if (attr != null && attr.isApostrophe && valueType != 1) {
			return "'".concat(text);
		}
		return text;
	}

	public boolean isMarked() {
		return marked;
	}

	/**
	 * The method is synchronized, so scroll updates to the region offsets do not interleave. It
	 * returns true only when a scroll happened or a chart sheet was refreshed.
	 */
	public synchronized boolean scrollToCell(int regionId, int row, int column) {
		boolean hasChange = false;
		if (row >= 0 && column >= 0) {
			// Indices are clamped to the sheet bounds: row 70000 becomes 65535 and column 20000
			// becomes 16383. Negative indices make the method return false.
			if (row > 65535) {
				row = 65535;
			}
			if (column > 16383) {
				column = 16383;
			}
			// A negative regionId means the active region. Ids of 16 and above are reduced by 16,
			// so 18 becomes 2.
			if (regionId < 0) {
				regionId = getActiveRegionViewID();
			} else if (regionId >= 16) {
				regionId -= 16;
			}
			int splitFreezeType = sheetViewModel.getSplitFreezeType();
			// A target inside the frozen rows or columns of this region cannot be scrolled to, so
			// false is returned without moving.
			if (FreezePaneView.exceedsOne(regionId) && (splitFreezeType & 4) != 0 && row < sheetViewModel.getSplitY()) {
				return false;
			}
			if (FreezePaneView.isOdd(regionId) && (splitFreezeType & 8) != 0 && column < sheetViewModel.getSplitX()) {
				return false;
			}
			int regionTop = getRowStartPosition(regionId);
			int regionLeft = getColumnStartPosition(regionId);
			int paneY = computeRowOffset(regionId, row, false);
			int paneX = computeColumnOffset(regionId, column, false);
			int nextRow = getNextViewRow(splitFreezeType);
			int deltaY = applyVerticalSplit(sheetViewModel, regionId, paneY, row) ? regionTop - paneY : 0 - getOffsetY();
			int deltaX = applyHorizontalSplit(sheetViewModel, regionId, paneX, column) ? regionLeft - paneX : 0 - getOffsetX();
			// Chart sheets have no cell grid to scroll. The chart edit is refreshed instead and
			// true is returned.
			if (activeSheet.getSheetChartFlag()) {
				shapeView.refreshChartEdit();
				cellEditorHost.relayout();
				return true;
			}
			boolean needRelayout = hasMagnitudeGap(nextRow + 1, getNextViewRow(splitFreezeType) + 1);
			int scrolled = scrollViewport(regionId, deltaX, deltaY, needRelayout);
			if (needRelayout) {
				cellEditorHost.relayout();
				clearScrollPending();
			}
			if (scrolled != 0 && isEditing()) {
				CellEditorHost editorHost = MainApp.getInstance().getMainControl().getSsMainControl()
						.getCellEditor();
				if (editorHost instanceof InCellEditor && editorHost.getCellEditor() != null) {
					// The editor is moved in a posted runnable, so it runs after the current
					// scroll has been handled.
					post(new Runnable() {
						@Override
						public void run() {
							SheetView.this.layoutEditor();
						}
					});
				}
			}
			return scrolled != 0 ? true : hasChange;
		}
		return false;
	}

	/**
	 * Description : 当前sheetview是否位于chart内嵌工作表中。
	 * @return boolean
	 */
	public boolean isInChartEmbedTable() {
		boolean isEmbedFrame = getParent() instanceof EmbedTableFrame;
		boolean val = false;
		if (isEmbedFrame) {
			boolean isChartEmbedTable = ((EmbedTableFrame) getParent()).getEmbedTable() != null
					? ((EmbedTableFrame) getParent()).getEmbedTable().isChartEmbedTable() : false;
			if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1)
					&& getId() == R.id.a0000_pg_chart_embedtable_table && isChartEmbedTable) {
				val = true;
			}
		}
		return val;
	}

	public int getSheetFlags(boolean isInSelect) {
		if (!SheetOptions.isShowStatusBar() && !isInSelect) {
			// Returns 4 when the status bar is hidden and no selection is in progress. Otherwise
			// the recent count from SheetOptions is returned.
			return 4;//不显示状态栏
		}
		return SheetOptions.getRecentCount();
	}

	/**
	 * Selection is reset and the range selector is activated before focus moves, so focus goes to
	 * the cells or, when an object is selected, to the shape view.
	 */
	public void activate() {
		selectionModel.reset();
		rangeSelector.setVisibleFlag(true);
		selectFlags |= 8;
		boolean objectSelected = ((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject();
		if (!getSsMainControl().isFormulaSelect() && !objectSelected && !activeSheet.getSheetChartFlag()) {
			setSelectionVisible(true);
			if ((selectFlags & 8) != 0) {
				InputHelper.attach(this);
			}
		}
		SheetShapeView shape = shapeView;
		if (shape != null) {
			shape.setChangedNoRepaint(true);
		}
		if (!objectSelected) {
			requestFocus();
		} else if (!getSsMainControl().isFormulaSelect()) {
			SheetShapeView selectedShape = shapeView;
			if (selectedShape != null) {
				selectedShape.setWindowSelected(true);
			}
			shapeView.requestFocus();
		}
		if (getSsMainControl().isEditing()) {
			CellEditorHost cellEditor = getSsMainControl().getCellEditor();
			if (cellEditor instanceof InCellEditor) {
				if (MainApp.getInstance().getMainControl().formulaBar != null) {
					addRangeChangeListener((RangeChangeListener) MainApp.getInstance().getMainControl().formulaBar);
				}
				SpreadsheetBook editModel = ((SheetView) cellEditor.getEditorView().getParent()).getModel();
				// When a cell of another sheet in the same book is being edited, the range
				// selector works across sheets so references can point at this sheet.
				if (model.getBookName().equals(editModel.getBookName()) && activeSheet.getID() != getSsMainControl().getEditSheetID()) {
					rangeSelector.setCrossSheetEdit(true);
				}
			}
		}
		// In formula-select mode only the book's active sheet changes. The view id, chart,
		// selection and status updates are skipped.
		if (!getSsMainControl().isFormulaSelect()) {
			SwingUtilities.invokeLater(this);
			model.setActiveViewID(activeViewId);
			updateSheetChart();
			refreshSelection();
			refreshView();
			getSsMainControl().setStatus(activeSheet, 0);
			SheetShapeView selectedShape = shapeView;
			if (selectedShape != null) {
				selectedShape.setWindowSelected(true);
			}
		} else {
			model.setActiveSheet(activeSheet.getID());
		}
		getSsMainControl().refreshTrackInfo();
	}

	public void refreshFormulaRanges() {
		refreshFormulaRanges(false);
	}

	/**
	 * 返回指定区域的列、行滚动偏移，冻结的方向为0。
	 */
	public int[] getRegionScrollOffsets(int viewId) {
		int[] offsets = new int[2];
		emo.ss.model.state.SheetView sheetViewModel = getSheetViewModel();
		if (sheetViewModel != null) {
			int columnOffset = sheetViewModel.getFreezeRow();
			int rowOffset = sheetViewModel.getFreezeColumn();
			int splitFreezeType = sheetViewModel.getSplitFreezeType();
			if ((splitFreezeType & 0) != 0) {
				offsets[0] = columnOffset;
				offsets[1] = rowOffset;
				return offsets;
			}
			// Type 12 freezes both directions. View 0 scrolls in neither direction, view 1 has no
			// row offset and view 2 has no column offset. Type 8 zeroes the column offset of view
			// 0, and type 4 zeroes its row offset.
			if (splitFreezeType == 12) {
				if (viewId == 0) {
					columnOffset = 0;
					rowOffset = 0;
				} else if (viewId == 1) {
					rowOffset = 0;
				} else if (viewId == 2) {
					columnOffset = 0;
				}
			} else if (splitFreezeType != 8) {
				if (splitFreezeType == 4 && viewId == 0) {
					rowOffset = 0;
				}
			} else if (viewId == 0) {
				columnOffset = 0;
			}
			offsets[0] = columnOffset;
			offsets[1] = rowOffset;
		}
		return offsets;
	}

	public boolean isRightToLeft() {
		return activeSheet.getRightToLeftForTable();
	}

	public void setSelectedRange(BasicRange range, boolean refresh) {
		if (range != null) {
			rangeSelector.selectRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), refresh);
			sheetViewModel.setSelectionRanges(new BasicRange[]{range});
		} else {
			sheetViewModel.setSelectionRanges(null);
		}
	}

	/**
	 * 根据单元格编辑器中的公式刷新引用区域的显示。
	 */
	public void refreshFormulaRanges(boolean update) {
		CellEditorHost cellEditor = getCellEditor();
		if (cellEditor instanceof InCellEditor) {
			InCellEditor inCellEditor = (InCellEditor) cellEditor;
			SimpleTextView textView = inCellEditor.getCellEditor();
			String text = textView.getText();
			if (text != null && text != "" && activeSheet != null) {
				// A trailing carriage return is dropped before the text is parsed as a formula.
				if (text.endsWith("\r")) {
					text = text.substring(0, text.length() - 1);
				}
				Worksheet sheet = activeSheet;
				LinkedList<FormatToken> tokens = FormulaParser2.parseTokens(text, sheet, sheet.getActiveRow(), activeSheet.getActiveColumn());
				if (tokens != null && tokens.size() != 0) {
					LinkedList tokenCopy = (LinkedList) tokens.clone();
					Worksheet rangeSheet = activeSheet;
					Vector ranges = FormulaParser2.getReferences(tokenCopy, rangeSheet, rangeSheet.getActiveRow(), activeSheet.getActiveColumn());
					// With no function being edited in the formula bar, the referenced ranges are
					// shown. The formula bar is filled from the cell text only when it is empty.
					if (MainApp.getInstance().getMainControl().formulaBar.getEditFunction() == null) {
						String formulaText = MainApp.getInstance().getMainControl().formulaBar.getFormula().getText();
						if (formulaText == null || formulaText.length() < 1) {
							MainApp.getInstance().getMainControl().formulaBar.setFormulaEditorText(text);
						}
						Worksheet formulaSheet = activeSheet;
						LinkedList[] references = FormulaParser2.getTokenRanges(text, formulaSheet, formulaSheet.getActiveRow(), activeSheet.getActiveColumn());
						rangeSelector.setRanges(activeSheet.getID(), ranges, references[0], references[1], inCellEditor, update);
						return;
					}
					// When a function is being edited, the text's font colour is reset to the
					// editor's base colour between setFlag(0, true) and setFlag(0, false), and the
					// range highlights are cleared.
					long startOffset = cellEditor.getStartOffset();
					Document2 document = textView.getDocument();
					STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
					ESimpleAttributeSet set = new ESimpleAttributeSet();
					attributeStyleManager.setFontColor(set, attributeStyleManager.getFontColor(inCellEditor.getFontAttrs()));
					document.setFlag(0, true);
					document.setLeafAttributes(startOffset, text.length(), set);
					document.setFlag(0, false);
					textView.startViewEvent();
					rangeSelector.clearRanges();
					return;
				}
				long startOffset = cellEditor.getStartOffset();
				Document2 document = textView.getDocument();
				STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
				ESimpleAttributeSet set = new ESimpleAttributeSet();
				attributeStyleManager.setFontColor(set, attributeStyleManager.getFontColor(inCellEditor.getFontAttrs()));
				document.setFlag(0, true);
				document.setLeafAttributes(startOffset, text.length(), set);
				document.setFlag(0, false);
				textView.startViewEvent();
			}
			rangeSelector.clearRanges();
		}
	}

	public int[] getScrollOffsetsAt(int x, int y) {
		// The region under the point (x, y) picks which region's offsets are returned.
		return getRegionScrollOffsets(SheetLayoutUtil.getRegionAt(this, false, x, y));
	}

	public boolean hasDisplayMode() {
		return displayMode != 0;
	}

	private static Float sharedFloat;

    private int pane1SnapshotX;

    private int pane1SnapshotY;

    private int pane2SnapshotX;

    private int pane2SnapshotY;

    private int pane3SnapshotX;

    private int pane3SnapshotY;

    private int pane4SnapshotX;

    private int pane4SnapshotY;

    private Bitmap snapshotBitmap;

    private int savedRegion;

    private Canvas snapshotCanvas;

    private int pendingRow;

    private int pendingColumn;

    private int pane1DrawX;

    private int pane1DrawY;

    private int pane2DrawX;

    private boolean pane4Visible;

    private int pane2DrawY;

    private int pane3DrawX;

    private int pane3DrawY;

    private int pane4DrawX;

    private int pane4DrawY;

    private boolean isTouchHandled;

    private int dragStartX2;

    private int dragStartY2;

    private GraphicsMediator chartMediatorHolder;

    private EditHandler chartMediatorView;

    private int pane1ScrollX;

    private int pane1ScrollY;

    private int pane2ScrollX;

    private int pane2ScrollY;

    private int pane3ScrollX;

    private int pane3ScrollY;

    private int pane4ScrollX;

    private int pane4ScrollY;

    int viewFlags;

    private int lastTouchAction;

    private VChart activeChart;

    private int layoutMode;

    private Rect pane4Clip;

    private Rect pane1Source;

    private Rect pane2Source;

    private Rect pane3Source;

    private Rect pane4Source;

    public Drawable selectionHandle;

    public Drawable selectionHandleStart;

    public Drawable selectionHandleEnd;

    private Drawable paneBackground;

    private int[] cellSpanBuffer;


    private FreezePaneView freezePane;

    
    /**
     * Traces are removed only when the model merges across and an auditing manager exists, but the
     * selection vector is always written back, even when it is empty or nothing changed.
     */
    public void fixMergedSelection(){
    	Vector<BasicRange> v = getSelectVector();
    	int size = v.size();
    	if (model.mergeAcross() && auditingController != null){
    		for(int i=0; i<size; i++){
    			BasicRange range = v.elementAt(i);
    			int r = range.getStartRow();
    			int c = range.getStartColumn();
    			int rows = range.getEndRow() - r + 1;
    			int cols = range.getEndColumn() - c + 1;
    			// rows and cols are rebuilt from the range, so r+rows-1 and c+cols-1 are the
    			// range's own end row and end column.
    			auditingController.removeTracesWithin(r,c,(r+rows-1),(c+cols-1));
    			auditingController.removeTracesInRect(r,c,(r+rows-1),(c+cols-1));
    		}
    	}
    	setSelectVector(v);
    }

    /**
     * Picks one of four states. A shape is active, or this is a chart sheet. Or a formula is being
     * picked on another sheet or view. Or it is plain cell selection. The corner header then takes
     * whichever selection mode was set last.
     */
    public void updateSelectionState() {
        if (!((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject()) {
            if (activeSheet.getSheetChartFlag()) {
                if (getSsMainControl().isFormulaSelect()) {
                    shapeView.setDrawBorder(false);
                } else {
                    shapeView.setDrawBorder(true);
                }
                selectionModel.setFlag(4);
                rowHeader.setActive(false);
                columnHeader.setActive(false);
                this.cornerHeader.setActive(false);
                setCellEditActive(false);
                getSsMainControl().setSum("");
                EditorController chartMediator = getChartMediator();
                // Non-zero means a deselect event is fired to the shape manager once the chart
                // branches are done.
                int deselectShapes;
                if (chartMediator != null && chartMediator instanceof ChartController) {
                    ((ChartObjectModel) chartMediator.getModel()).loadFromChart();
                    ShapeObject[] selectedObjects = chartMediator.getSelectedObjects();
                    if (!chartMediator.getView().isEditing() && selectedObjects == null) {
                        deselectShapes = 1;
                    } else {
                        chartMediator.synchronizeState(selectedObjects);
                        deselectShapes = 0;
                    }
                    if (selectedObjects != null && selectedObjects.length == 1
                            && selectedObjects[0].getObjectType() == 3
                            && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
                        ApplicationChart chartData = (ApplicationChart) selectedObjects[0].getDataByPointer();
                        int selectItem = chartData.getVChart().getSelectItem();
                        // The chart object itself counts as selected only when no item inside it
                        // is picked (negative, but not -2) and the chart is not already flagged
                        // selected.
                        if (selectItem < 0 && selectItem != -2 && !chartData.isSelected()) {
                            chartMediator.setObjectSelected(true);
                        } else {
                            chartMediator.setObjectSelected(false);
                        }
                    }
                    // With no selection on the mediator, the active chart's own selection still
                    // prevents the deselect event.
                    if (selectedObjects == null) {
                        VChart chart = this.chartView;
                        if (chart != null) {
                            ShapeObject[] chartObjects = chart.getChartMediator().getSelectedObjects();
                            if (chartObjects != null) {
                                this.chartView.getChartMediator().synchronizeState(chartObjects);
                                deselectShapes = 0;
                            }
                        }
                    }
                    // This runs after synchronizeState, so a locked selection keeps the objects
                    // that were just synchronized.
                    if (!SheetOptions.isSelectionLocked()) {
                        chartMediator.deSelectAll();
                    }
                } else if (activeSheet.getSheetChartFlag()) {
                    VChart chart = this.chartView;
                    if (chart != null && chart.getSelectItem() < 0) {
                        deselectShapes = 0;
                    } else {
                        deselectShapes = 1;
                    }
                } else {
                    deselectShapes = 1;
                }
                if (deselectShapes != 0) {
                    SelectionAttrs event = new SelectionAttrs(shapeMediator);
                    event.setUpdating(true);
                    MainApp.getInstance().getMainControl().getAutoShapeManager().resolve(new int[]{32}, event);
                }
                // The shared protection flag is refreshed only on the chart-sheet path.
                ProtectState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
            } else if (getSsMainControl().isFormulaSelect() && (getSsMainControl().getEditSheetID() != activeSheet.getID()
                    || getSsMainControl().getEditViewID() != getActiveSheetViewID())) {
                selectionModel.setFlag(-6);
                rowHeader.setActive(false);
                columnHeader.setActive(false);
                this.cornerHeader.setActive(false);
                setCellEditActive(false);
                if (!isEditing()) {
                    syncActiveCell();
                }
            } else {
                if (getSsMainControl().isFormulaSelect()) {
                    shapeView.setDrawBorder(false);
                } else {
                    shapeView.setDrawBorder(true);
                }
                selectionModel.setFlag(-5);
                selectionModel.setFlag(1);
                rowHeader.setActive(true);
                columnHeader.setActive(true);
                this.cornerHeader.setActive(true);
                setCellEditActive(false);
                BasicRange[] ranges = sheetViewModel.getSelectionRanges();
                // While a formula is being picked, the selector keeps its current ranges instead
                // of taking the view model's.
                if (!getSsMainControl().isFormulaSelect()) {
                    rangeSelector.setCellRanges(ranges);
                }
                if (getSsMainControl().getQuickFunctionType() != 0) {
                    getSsMainControl().calculateRange(getSelectVector(), activeSheet);
                }
                requestFocus();
                if (!isEditing()) {
                    syncActiveCell();
                }
            }
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
            }
            // In every non-shape path the mediator's object flag ends up cleared.
            shapeMediator.setObjectSelected(false);
        } else {
            ShapeObject[] selectedObjects = shapeMediator.getSelectedObjects();
            if (getSsMainControl().isFormulaSelect()) {
                shapeView.setDrawBorder(false);
                refreshFormulaSelection();
                requestFocus();
            } else {
                shapeView.setDrawBorder(true);
                if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3
                        && !shapeMediator.isObjectSelect()) {
                    shapeView.setChartEdit(true);
                }
                shapeMediator.synchronizeState(selectedObjects);
                shapeView.requestFocus();
            }
            selectionModel.setFlag(-6);
            rowHeader.setActive(false);
            columnHeader.setActive(false);
            this.cornerHeader.setActive(false);
            setCellEditActive(false);
            BasicRange[] ranges = sheetViewModel.getSelectionRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.updateBounds();
            if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3
                    && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
                ApplicationChart chartData = (ApplicationChart) selectedObjects[0].getDataByPointer();
                int selectItem = chartData.getVChart().getSelectItem();
                if (selectItem < 0 && selectItem != -2 && !chartData.isSelected()) {
                    shapeMediator.setObjectSelected(true);
                } else {
                    shapeMediator.setObjectSelected(false);
                }
            }
        }
        CornerHeader corner = this.cornerHeader;
        if (corner != null) {
            corner.setSelectionMode(selectionModel.getMode());
        }
    }

    public void addRangeChangeListener(RangeChangeListener listener) {
        rangeSelector.addSelectionListener(listener);
    }

    /**
     * Renders the cells under a view-pixel rectangle into a bitmap. It then draws the shapes over
     * them and returns the shape view's draw-object flag. Any exception is printed and reported as
     * false.
     */
    public boolean drawRangeToBitmap(Bitmap subBmp, Rect range, Color bkColor, boolean headerFlag){
        try {
            int sr = getRowAtY(range.top);
            int sc = getColumnAtX(range.left);
            int er = getRowAtY(range.bottom);
            int ec = getColumnAtX(range.right);
            // The rectangle must map to real rows and columns on all four edges. The bitmap must
            // exist, must not be recycled, and must match the rectangle's size exactly.
            if (sr < 0 || sc < 0 || er < 0 || ec < 0 || range.right <= range.left ||
                    range.bottom <= range.top ||
                    subBmp == null || subBmp.isRecycled() ||
                    subBmp.getWidth() != range.width() || subBmp.getHeight() != range.height()) return false;
            LinkRangeValue rv = new LinkRangeValue(getActiveSheet().getID(), 
                    sr, sc, er, ec);
            rv.setHasHeader(headerFlag);
            rv.setBookName(getModel().getBookName());
            rv.setDisplay(true);
            rv.setHasGrid(true);
            Canvas canvas = new Canvas(subBmp);
            GraphicsContext gc = GraphicsContext.createGraphics(
                    getContext(), canvas, new Paint());
            if (gc != null) {
                //取选区第一行和第一列，从第0或1开始累加，算出y和x
                int x = range.left - (sc > 0 ? getColumnsWidthSum(0, sc-1) : 0);
                int y = range.top - (sr > 0 ? getScaledRowHeight(0, sr-1) : 0);
                int w = range.width() + x;
                // w and h grow by the same offset so the clip still covers the whole range after
                // translating by -x, -y.
                int h = range.height() + y;
                gc.saveCanvas();
                gc.translate(-x, -y);
                gc.clipRect(x, y, w, h);
                gc.setColor(bkColor);
                // The background is filled before the cells so that transparent cells show
                // bkColor.
                gc.fillRect(0, 0, w, h);
                RangeRenderUtil.paintRange(this.getModel(), 
                        gc, 0, 0, w, h, 
                        rv, true, getZoom(), getZoom(), 0);
                gc.restoreCanvas();
                // The second pass draws shapes in sheet pixels, so translating by -range.left and
                // -range.top maps range.left to bitmap column 0.
                gc.saveCanvas();
                gc.translate(-range.left, -range.top);
                gc.clipRect(range.left, range.top, range.right, range.bottom);
                GraphicsMediator m = MainApp.getInstance().getActiveMediator();
                chartMediatorHolder = m;
                EditHandler v = m.getView();
                chartMediatorView = v;
                ((SheetShapeView)v).setDrawObject(false);
                // the object view draws on the canvas itself: the range's translate and clip go to the canvas
                canvas.save();
                canvas.translate(-range.left, -range.top);
                canvas.clipRect(range);
                ((GraphicsEditView)v).draw(canvas);
                canvas.restore();
                if (getActiveSheet().isChartSheet()) {
                    draw(canvas);
                }
                gc.restoreCanvas();
                gc.dispose();
            }
            // The flag was set false before draw(), so true here means the shape view set it again
            // while drawing.
            return ((SheetShapeView)chartMediatorView).isDrawObject();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }

    
    public int getRowEnd(int viewId) {
        return 0;
    }

    
    /**
     * Adds the delta to the scroll position, clamped by the event processor. Returns true only
     * when the clamped position moved. The repaint posts and callbacks below are sent even when it
     * did not move.
     */
    public boolean scrollViewBy(int scrollx, int scrolly) {
        // Restarting the 200 ms delay means refreshTask fires only once scrolling has paused for
        // that long.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 200);
        boolean xChanged = false;
        boolean yChanged = false;
        boolean changed = true;
        // Uses the same monitor as drawPaneSnapshots.
        synchronized (this) {
            int oldx = pendingDx;
            int oldy = pendingColOffset;
            pendingDx += scrollx;
            pendingDx = eventProcessor.getScrollableDeltaX(pendingDx);
            pendingColOffset += scrolly;
            pendingColOffset = eventProcessor.getScrollableDeltaY(pendingColOffset);
            xChanged = (pendingDx != oldx);
            yChanged = (pendingColOffset != oldy);
        }
        Handler h = worker.getHandler();
        // Drops every queued message 12345, including one sent by refreshTask, so at most one
        // stays pending.
        h.removeMessages(12345);
        long t = SystemClock.uptimeMillis() - lastUpdateTime;
        // Less than 50 ms after the last render (lastUpdateTime), the message is delayed by 50 ms
        // instead of being sent at once.
        if(t >= 50){
           h.sendEmptyMessage(12345);
        }else{
            h.sendEmptyMessageDelayed(12345, 50);
        }
        // Reposting after removal leaves a single scrollRefreshRunnable in the queue however many
        // scroll steps arrive.
        removeCallbacks(scrollRefreshRunnable);
        post(scrollRefreshRunnable);
        MainApp.getInstance().getIsfKit().updateOverlay(true, false, false);
        MainApp.getInstance().callBack(279, scrollx, scrolly);
        if (xChanged || yChanged) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    public void restoreViewState() {
        float[] s = computeFitZoom();
        setZoom(s[0]);
        scrollToCell(getActiveRegionViewID(), (int) s[1], (int) s[2]);
        // The top undo edit, when it is an SSStateEdit, gets the same truncated indices that were
        // just scrolled to.
        ECompoundEdit undo = (ECompoundEdit) UndoHelper.getCurrentUndoManager()
                .editToBeUndone();
        if (undo != null && undo instanceof SSStateEdit) {
            ((SSStateEdit) undo).setViewModelStart((int) s[1], (int) s[2]);
        }
    }

    public void onSheetChanged(Worksheet sheet) {
        if (mode == 0) {
            sheetTabBar.insertSheetBefore(sheet);
        }
    }

    public boolean drawRangeWithBackground(Bitmap subBmp, Rect range, boolean isHeader){
       return drawRangeToBitmap(subBmp, range, Theme.highlightText, isHeader);
    }

    public Object getCellValue(int r, int c) {
        return activeSheet.getCellValue(r, c);
    }

    
    public void invalidateView() {
        requestRedraw(false);
    }

    public void postRangeUpdate(final float zoom, final RectF bounds) {
        // setZoomAndRefresh runs on the worker's handler thread, not on the caller's thread.
        worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
              SheetView.this.setZoomAndRefresh(zoom, bounds);
            }
        });
    }

    public void setHighlightIds(int[] ids) {
        // The trace manager is created and registered as an auditing listener only once, on first
        // use.
        if (auditingController == null) {
            auditingController = new TraceManager(this);
            model.addAuditingListener(auditingController);
        }
        auditingController.addValidateAddress(ids);
        clearScrollPending();
    }

    public boolean drawRangeToCanvas(Canvas canvas, Rect range){
        try {
            int sr = getRowAtY(range.top);
            int sc = getColumnAtX(range.left);
            int er = getRowAtY(range.bottom);
            int ec = getColumnAtX(range.right);
            if (sr < 0 || sc < 0 || er < 0 || ec < 0 ||
                    range.right <= range.left || range.bottom <= range.top) return false;
            LinkRangeValue rv = new LinkRangeValue(
                    getActiveSheet().getID(), sr, sc, er, ec);
            rv.setHasHeader(false);
            rv.setBookName(getModel().getBookName());
            rv.setDisplay(true);
            rv.setHasGrid(true);
            GraphicsContext gc = GraphicsContext.create(getContext(), canvas);
            if (gc != null) {
                //取选区第一行和第一列，从第0或1开始累加，算出y和x
                int x = range.left - (sc > 0 ? getColumnsWidthSum(0, sc-1) : 0);
                int y = range.top - (sr > 0 ? getScaledRowHeight(0, sr-1) : 0);
                int w = range.width() + x;
                int h = range.height() + y;
                gc.saveCanvas();
                gc.translate(-x, -y);
                gc.clipRect(x, y, w, h);
                gc.setColor(Theme.highlightText);
                gc.fillRect(0, 0, w, h);
                RangeRenderUtil.paintRange(this.getModel(), 
                        gc, 0, 0, w, h, 
                        rv, true, getZoom(), getZoom(), 0);
                gc.restoreCanvas();
                gc.saveCanvas();
                gc.translate(-range.left, -range.top);
                gc.clipRect(range.left, range.top, range.right, range.bottom);
                GraphicsMediator m = MainApp.getInstance().getActiveMediator();
                chartMediatorHolder = m;
                EditHandler v = m.getView();
                chartMediatorView = v;
                SheetShapeView csv = ((SheetShapeView)v);
                csv.setDrawObject(false);
                ((GraphicsEditView)v).setForPdf(true);
                // the object view draws on the canvas itself: the range's translate and clip go to the canvas
                canvas.save();
                canvas.translate(-range.left, -range.top);
                canvas.clipRect(range);
                ((GraphicsEditView)v).draw(canvas);
                canvas.restore();
                if (getActiveSheet().isChartSheet()) {
                    draw(canvas);
                }
                gc.restoreCanvas();
                ((GraphicsEditView)v).setForPdf(false);
            }
            return ((SheetShapeView)chartMediatorView).isDrawObject();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }

    
    /**
     * Returns the region's cached horizontal edge, computing it first when
     * the cache entry is still unset.
     */
    public int getCachedRegionRight(int viewId) {
        // Cache slot is chosen by parity: even view ids read slot 21 and odd ones slot 30, so
        // views of equal parity share a right edge. A negative entry means not yet computed.
        int p;
        if ((viewId & 1) == 0)
            p = 21;
        else
            p = 30;
        if (cellSpanBuffer[p] < 0)
            getColumnEdge(viewId, true);
        return cellSpanBuffer[p];
    }

    public void postInvalidateRegion(int left, int top, int right, int bottom) {
        postInvalidate(left, top, right, bottom);
    }

    public void scrollToActiveCell(float offset) {
        int viewId = getActiveRegionViewID();
        int top = getRowStartPosition(viewId);
        int left = getColumnStartPosition(viewId);
        int bottom = getVisibleRowEdge(viewId);
        int right = getRegionRight(viewId);
        int x = getColumnOffset(getActiveColumn());
        // Centres the active column. Example: region left 0 and right 800 with the column at x
        // 1000 scroll right by 600.
        x -= (int)(left + (right - left) * 0.5f);
        int y = getRowOffset(getActiveRow());
        // offset is the fraction of region height where the active row should land. Example: top
        // 0, bottom 400, offset 0.25 and row y 500 scroll down by 400.
        y -= (int) (top + (bottom - top) * offset);
        scrollViewBy(x, y);
        invalidate();
    }

    /**
     * Returns the region's cached vertical edge, computing it first when
     * the cache entry is still unset.
     */
    public int getCachedRegionBottom(int viewId) {
        // Views 0 and 1 read slot 3 and all higher ids slot 12, so they share a bottom edge. A
        // negative entry means not yet computed.
        int p;
        if (viewId < 2)
            p = 3;
        else
            p = 12;
        if (cellSpanBuffer[p] < 0)
            getRowEdge(viewId, true);
        return cellSpanBuffer[p];
    }

    public void requestRedraw(boolean immediately) {
        // The flag is sticky: true sets it, false never clears it here.
        isTouchHandled = isTouchHandled || immediately;
        postInvalidate();
    }

    public void setChartAreaMode(boolean editMode) {
        allowEdit = editMode;
        // Entering edit mode clears the chart data area. Leaving it resets the range selector.
        if (editMode) setChartDataArea(null);
        else rangeSelector.reset();
    }

    public void drawPaneSnapshots(Canvas canvas) {
        synchronized (this) {
            if (hasTopLeftRegion) {
                canvas.save();
                canvas.clipRect(cellRect);
                // The background fills the whole pane first, so any part the shifted bitmap no
                // longer covers is not left stale.
                backgroundDrawable.draw(canvas);
                Rect rect = cellRect;
                // The back buffer is drawn as dispatchDraw draws it (without the pending scroll
                // offsets): shifted by the pane's render scroll minus its tile origin.
                canvas.translate(rect.left - (cachedRenderX - frozenColumnScrollX), rect.top - (cachedRenderY - frozenColumnScrollY));
                canvas.clipRect(0, 0, cellRect3.width(), cellRect3.height());
                drawWrappedBitmap(canvas, backBitmap2, cellRect3, downX, downY);
                canvas.restore();
            }
            if (hasTopRightRegion) {
                canvas.save();
                canvas.clipRect(clipRect);
                backgroundDrawable.draw(canvas);
                Rect rect = clipRect;
                canvas.translate(rect.left - (cachedRenderWidth - cellTopX), rect.top - (cachedRenderHeight - frozenRowScrollY));
                canvas.clipRect(0, 0, cellBounds.width(), cellBounds.height());
                drawWrappedBitmap(canvas, backBitmap2, cellBounds, leftPaneStartColumn, leftPaneEndColumn);
                canvas.restore();
            }
            if (cornerPaneVisible) {
                canvas.save();
                canvas.clipRect(this.cellRect2);
                backgroundDrawable.draw(canvas);
                Rect rect = this.cellRect2;
                canvas.translate(rect.left - (cachedSplitRow - cornerScrollX), rect.top - (cachedSplitColumn - cornerScrollY));
                canvas.clipRect(0, 0, bottomLeftQuadrant.width(), bottomLeftQuadrant.height());
                drawWrappedBitmap(canvas, backBitmap2, bottomLeftQuadrant, cornerStartRow, cornerStartColumn);
                canvas.restore();
            }
            if (bottomPaneVisible) {
                canvas.save();
                canvas.clipRect(this.bottomPaneRect);
                backgroundDrawable.draw(canvas);
                Rect rect = this.bottomPaneRect;
                canvas.translate(rect.left - (bottomLeftX - bottomCornerScrollY), rect.top - (bottomTopY - bottomCornerScrollX));
                canvas.clipRect(0, 0, clipRect2.width(), clipRect2.height());
                drawWrappedBitmap(canvas, backBitmap2, clipRect2, bottomStartRow, bottomStartColumn);
                canvas.restore();
            }
        }
    }

    public int getRegionRight(int viewId) {
        return getColumnEdge(viewId, true);
    }

    /**
     * Tells whether one of the two numbers has at least four digits and
     * more digits than the other.
     */
    public boolean hasMagnitudeGap(int first, int second) {
        // Each loop counts digits minus one. Zero, single-digit and negative inputs all count as
        // 0.
        int rest = first / 10;
        boolean result = false;
        int firstDigits = 0;
        for (; rest > 0; rest /= 10) {
            firstDigits++;
        }
        int restSecond = second / 10;
        int secondDigits = 0;
        for (; restSecond > 0; restSecond /= 10) {
            secondDigits++;
        }
        // Example: 1234 and 56 give counts 3 and 0, which is true. 1234 and 5678 give 3 and 3,
        // which is false because neither count is larger.
        return secondDigits >= 3 && secondDigits > firstDigits || firstDigits >= 3 && firstDigits > secondDigits ? true : result;
    }

    public void highlightChartAddress(String address) {
        if (rangeSelector != null) {
            CellReference[] ranges = activeSheet.parseAddressForChart(address);
            // A null or empty parse adds nothing. Every parsed range is added with the flag true.
            if (ranges != null && ranges.length > 0) {
                for (int i = 0; i < ranges.length; i++) {
                    rangeSelector.selectRange(ranges[i].startRow, ranges[i].startCol,
                            ranges[i].endRow, ranges[i].endCol, true);
                }
            }
        }
    }

    public void scrollSelectionIntoView(float offset) {
        GraphicsMediator mediator = this.shapeMediator;
        ShapeObject[] objects;
        if (mediator == null) {
            objects = null;
        } else {
            objects = mediator.getSelectedObjects();
        }
        // With a shape selected, only the first selected object is scrolled to, at half the width
        // and offset of the height.
        if (objects != null && objects[0] != null) {
            scrollToSelection(0.5F, offset, objects[0].getX(), objects[0].getY(),
                    objects[0].getWidth(), objects[0].getHeight(), false);
            return;
        }
        int viewId = getActiveRegionViewID();
        int top = getRowStartPosition(viewId);
        int bottom = getVisibleRowEdge(viewId);
        Rectangle bounds = getPaneBounds(viewId);
        float distance = getRowOffset(getActiveRow()) - bounds.y;
        // Scrolls only downward, and only when the active row lies more than 40% of the region
        // height below its top. Example: height 500 gives a limit of 200, so a row 350 px down
        // scrolls by 150.
        float limit = (bottom - top) * 0.4F;
        if (distance > limit) {
            scrollViewBy(0, (int) (distance - limit));
        }
    }

    private int dirtyFlags;

    private int state;

    private long time;

    private boolean pending;

    private boolean locked;

    private int currentIndex;

    private boolean changed;

    private int count;

    private int offset;

    private int position;

    private int extent;

    private boolean touchCaptured;

    private int level;

    int size;

    private int status;

    private Point point;

    private Rectangle rect;

    private int step;

    private ColumnHeaderController headerController;

    private PaneController paneController;

    /**
     * Goes through startEditing with the edit-cell flag false and the last flag true.
     */
    public boolean hitTestSelection(int x, int y, boolean extend) {
        return hitTestCell(x, y, extend, false);
    }

    /**
     * Returns a pane's column edge, cached in cellSpanBuffer: even pane indices share slots 21 to
     * 23, odd ones 30 to 32. It recomputes only while the index slot is negative.
     */
    public int getColumnEdge(int index, boolean isRightEdge) {
        int pos = index & 1;
        int id = pos == 0 ? 21 : 30;

        if (cellSpanBuffer[id] >= 0) {
            return cellSpanBuffer[id + (isRightEdge ? 1 : 2)];
        }

        int splitX = getSplitX();

        int start = sheetViewModel.getOriginX();
        int spliter = sheetViewModel.getExtentX();

        int limit = start + spliter;
        // The split is capped at origin plus extent so no pane reaches beyond the visible area.
        splitX = (splitX >= limit) ? limit : splitX;

        int end;

        if (pos == 0) {
            // Panes on the near side end at the split, or span the whole extent when there is no
            // split. E.g. origin 0, extent 800, split 300 puts the end 300 past the pane's content
            // start; with split 0 it is 800 past.
            end = getColumnStartPosition(index) + (splitX != 0 ? splitX - start : spliter);
        } else {
            // When either low bit of the freeze type is set, tabBarMargin is also taken off the
            // far pane.
            int extent = (sheetViewModel.getSplitFreezeType() & 3) != 0
                    ? splitX + SheetLayout.tabBarMargin : splitX;
            end = getColumnStartPosition(index) + start + spliter - extent;
        }

        cellSpanBuffer[id + 2] = end;

        // Probes end - 1, the last pixel still inside the pane.
        int i = getColumnAt(index | 0x20 | 0x10, end - 1, false);

        // The mask keeps 14 bits, so a stored column index is at most 16383.
        cellSpanBuffer[id] = i & 0x3fff;
        // When findColumn sets bit 0x40000000 the clipped edge slot is left as it was, so a
        // right-edge request returns that older value rather than end.
        if ((i & 0x40000000) == 0) {
            cellSpanBuffer[id + 1] = end;
        }

        return isRightEdge ? cellSpanBuffer[id + 1] : end;
    }

    public void performRangeActions(BasicRange range) {
        // 根据选择区域判断范围执行工具栏功能状态
        boolean extsheet = false;
        // The extended attribute is read at the start cell only; a multi-cell range counts only
        // when it is exactly the merged cell starting there.
        if (range.isSingleRange()) {
            extsheet = ExtendCellUtil.hasExtAttrAt(getActiveSheet(),
                    range.getStartRow(), range.getStartColumn());
        } else {
            Worksheet sheet = getModel().getSheet();
            if (sheet.isMergeCell(range.getStartRow(), range.getStartColumn())) {
                BasicRange merge = getMergeCell(range.getStartRow(), range.getStartColumn());
                if (range.equals(merge)) {
                    extsheet = ExtendCellUtil.hasExtAttrAt(getActiveSheet(),
                            range.getStartRow(), range.getStartColumn());
                }
            }
        }
        if (extsheet) {
            YozoApplication.getInstance().performActionEvent(810, true);
            YozoApplication.getInstance().performActionFromApplication(845, true);
            YozoApplication.getInstance().performActionFromApplication(805, range);
        }
    }

    /**
     * Scrolls so the zoomed selection is visible. With isScroll it moves only when the selection
     * is not already inside the pane bounds. Otherwise a selection smaller than the pane has its
     * centre placed at ratioX of the pane width (ratioY for height); a larger one is aligned at
     * the pane start.
     */
    public void scrollToSelection(float ratioX, float ratioY, float x, float y,
                                  float fw, float fh, boolean isScroll) {
        int id = getActiveRegionViewID();
        float zoom = getZoom();
        float width = fw * zoom;
        float height = fh * zoom;
        float lx = x * zoom;
        float ly = y * zoom;
        if (isScroll) {
            Rectangle panel = getPaneBounds(id);
            if (!panel.contains(lx - getCurrStartX(), ly - getCurrStartY(), width, height)) {
                scrollByDelta((int) lx - getCurrStartX(), (int) ly - getCurrStartY());
            }

            postInvalidate();
            MainApp.getInstance().getIsfKit().updateOverlay(false, true, false);
        } else {
            int startX = getColumnStartPosition(id);
            int startY = getRowStartPosition(id);

            int ey = getVisibleRowEdge(id);

            float pcx = getVisibleColumnEdge(id) - startX;

            float cfx;
            float cfy;

            int splitX;
            int splitY;

            if (width >= pcx) {
                cfx = 0;
                splitX = (int) lx;
            } else {
                // center the selection horizontally
                float lrx1 = lx + width / 2;
                splitX = (int) lrx1;
                cfx = ratioX;
            }

            float pcy = ey - startY;

            if (height >= pcy) {
                cfy = 0;
                splitY = (int) ly;
            } else {
                float lry1 = ly + height / 2;
                splitY = (int) lry1;
                cfy = ratioY;
            }
            float cpx = cfx * pcx;
            float cpy = cfy * pcy;

            // E.g. pane width 400 from x 0, selection at 1000 with width 100, ratioX 0.5: centre
            // 1050 minus 200 scrolls by 850, leaving the centre at x 200.
            scrollByDelta(splitX - (int) (cpx + startX), splitY - (int) (cpy + startY));
            postInvalidate();
        }
    }

    public int getVisibleRowEdge(int index) {
        return getRowEdge(index, true);
    }

    /**
     * A cell being edited takes precedence: shapes are not checked even when the editor is not an
     * InCellEditor. Otherwise the keyboard opens only for exactly one selected shape that is
     * editing text.
     */
    public void showSoftInput() {
        if (isEditing()) {
            CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (cellEditor != null && cellEditor instanceof InCellEditor) {
                cellEditor.getCellEditor().showSoftInput();
            }
            return;
        }
        ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isEditing()) {
            TextObject textObject = (TextObject) selectedObjects[0].getDataByPointer();
            if (textObject != null) {
                textObject.getEWord().showSoftInput();
            }
        }
    }

    /**
     * Toggles a list's own filter when the first selected range touches a list; otherwise applies
     * the sheet auto filter. Every path fires the same event and invalidates.
     */
    public void toggleAutoFilter() {
        ListFunction function = (ListFunction) model.getFunction(10);
        Vector<BasicRange> selectVector = model.getSheet().getSelectVector();
        if (function != null && selectVector != null) {
            // Only the first selected range is checked, and the vector must hold at least one.
            BasicRange range = selectVector.elementAt(0);
            ListObject list = function.findContaining(model.getSheet(), range.getStartRow(), range.getStartColumn(),
                    range.getEndRow(), range.getEndColumn());
            if (list != null) {
                // a list inside the selection switches its own filter
                if (list.getFilterData() != null) {
                    list.removeFilter();
                    activeSheet.fireEvents(16777216L);
                    invalidate();
                    return;
                }
                list.applyFilter();
                activeSheet.fireEvents(16777216L);
                invalidate();
                return;
            }
        }
        FilterState autoFilterData = activeSheet.getAutoFilterData();
        AutoFilter autoFilter;
        if (autoFilterData != null) {
            autoFilter = autoFilterData.getAutoFilter();
            if (autoFilter == null) {
                autoFilter = new AutoFilter();
                autoFilterData.setAutoFilter(autoFilter);
            }
        } else {
            // Without filter data this AutoFilter is used once and not stored on the sheet.
            autoFilter = new AutoFilter();
        }
        autoFilter.setAFilter(activeSheet, null);
        activeSheet.fireEvents(16777216L);
        invalidate();
    }

    public boolean hitTestCell(int x, int y, boolean extend, boolean isEidtCell) {
        return startEditing(x, y, extend, isEidtCell, true);
    }

    /**
     * Same scheme for rows: panes 0 and 1 share slots 3 to 5, panes 2 and 3 share 12 to 14.
     */
    public int getRowEdge(int index, boolean isTopEdge) {
        int id = index < 2 ? 3 : 12;

        if (cellSpanBuffer[id] >= 0) {
            return cellSpanBuffer[id + (isTopEdge ? 1 : 2)];
        }

        int splitY = getSplitY();

        int start = sheetViewModel.getOriginY();
        int spliter = sheetViewModel.getExtentY();

        int end;

        int limit = start + spliter;
        int ey = (splitY >= limit) ? limit : splitY;

        if (index < 2) {
            end = getRowStartPosition(index) + (ey != 0 ? ey - start : spliter);
        } else {
            int extent = (3 & sheetViewModel.getSplitFreezeType()) != 0
                    ? ey + SheetLayout.tabBarMargin : ey;
            end = getRowStartPosition(index) + start + spliter - extent;
        }

        cellSpanBuffer[id + 2] = end;

        int i = getRowAt(index | 0x20 | 0x10, end - 1, false);

        // The mask keeps 16 bits, so a stored row index is at most 65535.
        cellSpanBuffer[id] = (0xffff & i);
        if ((i & 0x40000000) == 0) {
            cellSpanBuffer[id + 1] = end;
        }

        return isTopEdge ? cellSpanBuffer[id + 1] : end;
    }

    /**
     * Bits 0x1000 and 4 of dirtyFlags disable the test. In a mirrored layout x is flipped against
     * the view width; while touchCaptured is set every touch counts.
     */
    protected boolean isTouchOnSelection(MotionEvent event) {
        if ((dirtyFlags & 0x1000) == 0 && (dirtyFlags & 4) == 0) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            return isOnSelection(isRightToLeft() ? getWidth() - x : x, y) || touchCaptured;
        }
        return false;
    }

    @Override
    public void onSelectChanged(ESelectEvent event) {
        if (activeSheet.getSheetChartFlag()) {
            MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            return;
        }
        // On a protected sheet the change is ignored unless option bit 0x0002 is set.
        if (activeSheet.isProtected() && (activeSheet.getProtectOption() & 0x0002) == 0) {
            return;
        }

        SSShapeObjectManager gm = (SSShapeObjectManager) (activeSheet.getShapeModel());
        if(gm.hasSelectedObject()) return;

        // -17, -5 and -9 equal ~16, ~4 and ~8, the complements of the bits tested here; bits 4 and
        // 8 are read before those calls.
        if (!hasInputFlag(8) && hasInputFlag(16)) {
            setInputFlag(-17);
        }
        if (!hasInputFlag(4)) {
            selectionModel.resetAnchor();
        }
        setInputFlag(-5);
        setInputFlag(-9);

        int type = event.getType();
        int[] bounds = event.getSelectRect();
        int nSelActiveRow = selectionModel.getActiveRow();
        int nSelActiveColumn = selectionModel.getActiveColumn();
        int nActiveRow = activeSheet.getActiveRow();
        int nActiveColumn = activeSheet.getActiveColumn();
        int[] activeSheets = sheetTabBar.getSheetsModel().getSelectedSheets();
        Vector rects = event.getSelectVector();

        if ((type & 2) != 0) {
            if (cornerHeader != null && !getSsMainControl().isFormulaSelect()) {
                cornerHeader.setSelectionBusy(selectionModel.isSelectionBusy());
            }

            activeSheet.setActiveCell(activeViewId, nSelActiveRow,
                    nSelActiveColumn);

            // set the select ranges
            BasicRange[] allRange = selectionModel.getSelectedRanges();
            // An empty selection ends the whole event here, so the active-cell, bit 4 and bit 8
            // handling below is skipped too.
            if (allRange.length <= 0) {
                return;
            }

            activeSheet.setSelectVector(rects, activeViewId, false);

            if (activeSheets.length != 1 && !getSsMainControl().isFormulaSelect()) {
                for (int j = activeSheets.length - 1; j >= 0; j--) {//group selection
                    Worksheet sheet = model.getSheet(activeSheets[j]);
                    if (sheet != activeSheet) {
                        sheet.setActiveCell(activeViewId, nSelActiveRow, nSelActiveColumn);
                        @SuppressWarnings("unchecked")
                        Vector<BasicRange> rangeVector = (Vector<BasicRange>) SheetUtils.deepCopy(rects);
                        Vector<BasicRange> mergeVect = sheet.getMergeVector();
                        if (mergeVect != null) {
                            for (BasicRange range : rangeVector) {//first select range
                                for (BasicRange range1 : mergeVect) {//sheet merge range
                                    if (range1.intersects(range)) {//merge range intersect with selected range
                                        BasicRange unionRange = range1.union(range);
                                        // Grows the copied range in place to cover the whole merge
                                        // it touches.
                                        range.set(unionRange.getStartRow(),
                                                unionRange.getStartColumn(),
                                                unionRange.getEndRow(),
                                                unionRange.getEndColumn());
                                    }
                                }
                            }
                        }
                        sheet.setSelectVector(rangeVector, activeViewId, false);
                    }
                }
            }

            boolean enterkey = hasStatusFlag(256);
            if ((enterkey || (type & 8) == 0)
                    && MainApp.getInstance().getMainControl().formulaBar != null
                    && !getSsMainControl().isFormulaSelect()) {//更新名字栏为选定区域行列数

                // The name box reflects the last range in the selection.
                BasicRange range = allRange[allRange.length - 1];
                int row = range.getRowCount();
                int col = range.getColumnCount();

                if ((col == 1 && row == 1) || SheetLayoutUtil.isMergeRange(activeSheet, range)) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                    MainApp.getInstance().getMainControl().formulaBar.getExtend();
                } else {
                    StringBuilder sb = new StringBuilder();
                    char rowMark = 'R';
                    char columnMark = 'C';
                    // bit 1: whole rows selected, bit 0: whole columns selected
                    switch ((col == 16384 ? 2 : 0) |
                            (row == 65536 ? 1 : 0)) {
                        case 0:
                        case 3:
                            // E.g. a 5 x 3 block shows "5R x 3C"; a fully selected sheet also
                            // lands here as "65536R x 16384C".
                            sb.append(row).append(rowMark).append(" x ").append(col).append(columnMark);
                            break;
                        case 1:
                            // Whole columns: only the column count, e.g. "3C".
                            sb.append(col).append(columnMark);
                            break;
                        case 2:
                            sb.append(row).append(rowMark);
                            break;
                        default:
                            break;
                    }

                    String address = sb.toString();
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(address);
                }
            }

            // && binds tighter than ||, so a display value other than -1 recalculates even when
            // this view is not the active table.
            if (MainApp.getInstance().getActiveTable() == this && getSsMainControl().getQuickFunctionType() != 0
                    || getSsMainControl().getDisplay() != -1) {
                getSsMainControl().calculateRange(rects, activeSheet);
            }
            // While key scrolling the view follows the selection and the validation state is not
            // refreshed; the repaint below is skipped as well.
            if (MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling()) {
                ensureSelectionVisible();
                clearScrollPending();

            } else {
                // refresh cell validate
                CellValidator.refreshActiveCell(this);
            }
        }

        if ((type & 1) != 0) {
            activeSheet.setActiveCell(activeViewId, nSelActiveRow,
                    nSelActiveColumn);

            checkCellError(nSelActiveRow, nSelActiveColumn);

            // Grouped sheets get the same active cell here, but their ranges are not touched in
            // this branch.
            if (activeSheets.length != 1 && !getSsMainControl().isFormulaSelect()) {
                for (int i = activeSheets.length - 1; i >= 0; i--) {//group sheet
                    Worksheet sheet = model.getSheet(activeSheets[i]);
                    if (sheet != activeSheet) {
                        sheet.setActiveCell(activeViewId, nSelActiveRow, nSelActiveColumn);
                    }
                }
            }

            updateFormulaBar();
            if (!getSsMainControl().isFormulaSelect() && MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
            CellValidator.refreshInputPrompt(this);

            TouchSelectionHandler listView = this.listView;
            if (listView != null) {
                listView.refreshRegions(bounds);
            }
        }
        if ((type & 4) != 0) {
            activeSheet.setSelectVector(rects, activeViewId, false);
            if (MainApp.getInstance().getMainControl().formulaBar != null)
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
        }
        if ((8 & type) != 0) {

            if (!isEditing()) {
                updateFormulaBar();
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null &&
                    !getSsMainControl().isFormulaSelect() && !hasStatusFlag(256)) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            TouchSelectionHandler listView = this.listView;
            if (listView != null) {
                listView.refreshRegions(bounds);
            }

            SheetLayoutUtil.selectionIntersectsMerge(activeSheet);
            editHelper.onEvent("CELL_SELECTION", selectionModel.getSelectedRanges());

            // bounds[4..7] hold the previous selection, bounds[0..3] the new one
            int oleft = bounds[4], oright = bounds[5], owidth = bounds[6],
                    oheight = bounds[7];
            int nleft = bounds[0], nright = bounds[1], nwidth = bounds[2],
                    nheight = bounds[3];

            // Entries 1 and 5 are later shifted by the Y offsets, so each group reads x, y, width,
            // height whatever the names say. An old left of -1 on its own does not count as a
            // change.
            if (oleft != nleft && oleft != -1 || oright != nright
                    || owidth != nwidth || oheight != nheight) {
                activeSheet.fireSheetChanged(128);
            }

            // Without bit 2 a bit-8 event stops here and repaints nothing.
            if ((type & 2) == 0) {
                return;
            }
        }

        onSelectionUpdated();

        if (getSsMainControl().isKeyScrolling()) {
            return;
        }

        if (bounds == null || bounds.length <= 0) {
            return;
        }

        // Bit 0 of dirtyFlags forces a full repaint. With formulas displayed, a full repaint is
        // also used when either the new or the previous active cell holds a Formula; otherwise
        // only the changed rectangles are repainted.
        if ((dirtyFlags & 1) != 0) {
            invalidateView();
        } else if (!activeSheet.getDisplayFormulas() || !(activeSheet.getCellValue(nSelActiveRow, nSelActiveColumn) instanceof Formula)
                && !(activeSheet.getCellValue(nActiveRow, nActiveColumn) instanceof Formula)) {
            // repaint the old and the new selection, padded by 15 on each side
            int bx2 = bounds[4];
            // Content positions before the split use the split offset, others the scroll offset;
            // -1 after the shift means there is no previous rectangle.
            bx2 -= bx2 < getSplitX() ? getSplitOffsetX() : getOffsetX();

            if (bx2 != -1) {
                int id = getActiveRegionViewID();
                // bx2, cx1, cx2, cy2 are the previous rectangle's x, y, width, height; bx1, cy1,
                // cx3, cy3 below are the new one's.
                int cx1 = bounds[5];
                cx1 -= cx1 < getSplitY() ? getSplitOffsetY() : getOffsetY();

                int cx2 = bounds[6];
                int cy2 = bounds[7];

                int bx1 = bounds[0];
                bx1 -= bx1 < getSplitX() ? getSplitOffsetX() : getOffsetX();

                if (bx1 != -1) {
                    int cy1 = bounds[1];
                    cy1 -= cy1 < getSplitY() ? getSplitOffsetY() : getOffsetY();

                    int cx3 = bounds[2];
                    int cy3 = bounds[3];

                    if (SheetUtils.intersects(cy1, bx1, cy3, cx3, cx1, bx2, cy2, cx2)) {
                        int x, y, width, height;
                        if (bx1 == bx2 && cx3 == cx2) {
                            if (cy1 != cx1) {
                                // Equal bottoms: only the band between the two tops changes. E.g.
                                // old top 100 height 60, new top 120 height 40 gives d 20 and a
                                // repaint at y 85 with height 50.
                                if (cy1 + cy3 == cx1 + cy2) {
                                    y = cx1 >= cy1 ? cy1 : cx1;
                                    int d = Math.abs(cy2 - cy3);
                                    x = bx2 - 15;
                                    y = y - 15;
                                    width = cx2 + 30;
                                    height = d + 30;
                                } else {
                                    int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                    x = union[0] - 15;
                                    y = union[1] - 15;
                                    width = union[2] + 30;
                                    height = union[3] + 30;
                                }
                            } else {
                                // Equal tops: only the band below the shorter rectangle changes,
                                // starting at the top plus the smaller height.
                                y = cy2 > cy3 ? cy3 + cy1 : cy2 + cx1;
                                int d = Math.abs(cy2 - cy3);
                                if (d != 0) {
                                    // At the first row the padded strip would start above 0, so a
                                    // 30-pixel strip from y 0 is repainted as well.
                                    if (cy1 == 0) {
                                        requestRedraw(id, bx2 - 15, 0, cx2 + 30, 30, (byte) 0);
                                    }
                                    x = bx2 - 15;
                                    y = y - 15;
                                    width = cx2 + 30;
                                    height = d + 30;
                                } else {
                                    x = bx2 - 15;
                                    y = cx1 - 15;
                                    width = cx2 + 30;
                                    height = cy2 + 30;
                                }
                            }
                        } else if (cy1 == cx1 && cy3 == cy2) {
                            if (bx1 == bx2) {
                                // same left edge
                                if (bx1 == 0) {
                                    // first column
                                    requestRedraw(id, 0, cx1 - 15, 31, cy2 + 30, (byte) 0);
                                }
                                // Equal lefts: only the columns past the narrower rectangle's
                                // right edge change.
                                x = cx2 > cx3 ? cx3 + bx1 : cx2 + bx2;
                                int d = Math.abs(cx2 - cx3);
                                x = x - 15;
                                y = cx1 - 15;
                                width = d + 30;
                                height = cy2 + 30;
                            } else if (bx1 + cx3 == bx2 + cx2) {
                                x = bx2 < bx1 ? bx2 : bx1;
                                int d = Math.abs(cx2 - cx3);
                                x = x - 15;
                                y = cx1 - 15;
                                width = d + 30;
                                height = cy2 + 30;
                            } else {
                                int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                x = union[0] - 15;
                                y = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        } else {
                            // When one rectangle contains the other, the outer one alone is
                            // repainted.
                            if (SheetUtils.containsRect(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2)) {
                                x = bx2 - 15;
                                y = cx1 - 15;
                                width = cx2 + 30;
                                height = cy2 + 30;
                            } else if (SheetUtils.containsRect(bx2, cx1, cx2, cy2, bx1, cy1, cx3, cy3)) {
                                x = bx1 - 15;
                                y = cy1 - 15;
                                width = cx3 + 30;
                                height = cy3 + 30;
                            } else {
                                int[] union = SheetUtils.unionRectBounds(bx1, cy1, cx3, cy3, bx2, cx1, cx2, cy2);
                                x = union[0] - 15;
                                y = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        }
                        requestRedraw(id, x, y, width, height, (byte) 3);
                    } else {
                        // Disjoint rectangles are repainted separately rather than as one union,
                        // which would also repaint the gap between them.
                        if (bx1 == bx2 && cx3 == cx2) {
                            requestRedraw(id, bx1 - 15, cy1 - 15,
                                    cx3 + 30, cy3 + 30, (byte) 3);
                            requestRedraw(id, bx2 - 15, cx1 - 15,
                                    cx2 + 30, cy2 + 30, (byte) 3);
                        } else {
                            requestRedraw(id, bx1 - 15, cy1 - 15,
                                    cx3 + 30, cy3 + 30, (byte) 3);
                            requestRedraw(id, bx2 - 15, cx1 - 15,
                                    cx2 + 30, cy2 + 30, (byte) 3);
                        }
                    }
                } else {
                    requestRedraw(id, bx2 - 15, cx1 - 15,
                            cx2 + 30, cy2 + 30, (byte) 3);
                }

            } else {
                // No previous rectangle: only the new one is repainted.
                int sx = bounds[0];
                sx -= sx < getSplitX() ? getSplitOffsetX() : getOffsetX();

                if (sx != -1) {
                    int id = getActiveRegionViewID();
                    int sy = bounds[1];
                    sy -= sy < getSplitY() ? getSplitOffsetY() : getOffsetY();

                    int sw = bounds[2];
                    int sh = bounds[3];
                    if (selectionModel.isSelectionBusy()) {
                        getCorner().refresh();
                    }

                    requestRedraw(id, sx - 15,
                            sy - 15, sw + 30, sh + 30, (byte) 3);
                }
            }
        } else {
            invalidateView();
        }
    }

    protected Window hostWindow;

    private TextUndoManager textUndoManager1;

    /**
     * 编辑界面的撤销管理器
     */
    private TextUndoManager textUndoManager2;

    private int cornerStartRow;

    private int cachedColumnOffset;

    private int cachedFreezeRow;

    private CellModel cachedCell;

    private Worksheet activeSheet2;

    private boolean isInitialized;

    private final Point localPoint;

    private Rect workingRect;

    /**
     * Returns the pane's top-left corner, with width and height from getRegionSize. A paneId
     * outside 0..3 returns an empty rectangle at 0,0.
     */
    public Rectangle getPaneBounds(int paneId) {
        Rectangle result = new Rectangle();
        int originX = sheetViewModel.getOriginX();
        int originY = sheetViewModel.getOriginY();
        int width = this.getRegionSize(0, paneId);
        int height = this.getRegionSize(1, paneId);
        int splitX = this.getSplitX();
        int splitY = this.getSplitY();
        int freezeType = sheetViewModel.getSplitFreezeType();
        // Freeze types 3 and 2 shift the vertical split line by the tab bar margin, and types 3
        // and 1 shift the horizontal one. getPaneSizeBounds applies the same shift, so the two
        // methods agree.
        if (freezeType == 3 || freezeType == 2) {
            splitX = splitX + SheetLayout.tabBarMargin;
        }
        if (freezeType == 3 || freezeType == 1) {
            splitY = splitY + SheetLayout.tabBarMargin;
        }

        switch (paneId) {
            case 0:
                result.x = originX;
                result.y = originY;
                break;
            case 1:
                // A split of 0 means there is no split on that axis, so the pane starts at the
                // sheet origin.
                if (splitX != 0) {
                    result.x = splitX;
                } else {
                    result.x = originX;
                }
                result.y = originY;
                break;
            case 2:
                result.x = originX;
                if (splitY == 0) {
                    result.y = originY;
                } else {
                    result.y = splitY;
                }
                break;
            case 3:
                if (splitX == 0) {
                    result.x = originX;
                } else {
                    result.x = splitX;
                }
                if (splitY == 0) {
                    result.y = originY;
                } else {
                    result.y = splitY;
                }
                break;
            default:
                return result;
        }

        result.width = width;
        result.height = height;
        return result;
    }

    /**
     * Returns -1 when no shape touch listener is installed.
     */
    public int getMouseContainState(MotionEvent e) {
        SheetShapeController mediator = getMediator();
        ShapeTouchHandler listener = mediator.getMouseListener();
        int result = -1;
        if (listener != null) {
            // Converts view coordinates into content coordinates by removing the row header width
            // and the column header height. localPoint is shared and overwritten on every call.
            localPoint.setLocation(e.getX() - this.rowHeader.getCurrentRowHeaderWidth(),
                    e.getY() - this.columnHeader.getRowHeight());
            result = listener.getContainState(localPoint).getHandleIndex();
        }

        return result;
    }

    /**
     * Only the low 16 bits of flag select a case. For example 65560 (0x10018) acts as 24. Flags 1,
     * 27 and 41 are ignored.
     */
    public void setStateFlags(int flag, Object value) {
        switch ((short) flag) {
            case 1:
                break;
            case 24:
                int state = this.dirtyFlags;
                if (value != null) {
                    // Bit 0 is set and the renderer redraws. Clearing uses & -2, which is the same
                    // as & ~1, and it also resets the selection border.
                    this.dirtyFlags = state | 1;
                    if (this.renderer != null) {
                        this.renderer.accumulateScroll(0L, false, 0, 0);
                    }
                } else {
                    this.dirtyFlags = state & -2;
                    this.getSelectBorder().reset();
                }
                break;
            case 27:
                break;
            case 39:
                int mask = 2;
                if (flag == 39) {
                    // Within this case mask is always 4098, which covers bits 1 and 12 (2 +
                    // 4096). A non-null value also resets mouseState to -1.
                    mask = 4098;
                    if (value != null) {
                        this.mouseState = -1;
                    }
                }

                state = this.dirtyFlags;
                if (value != null) {
                    this.dirtyFlags = state | mask;
                } else {
                    this.dirtyFlags = state & ~mask;
                }
                break;
            case 41:
                break;
            default:
                // Any other flag stores value as the host window. A non-Window value throws
                // ClassCastException, and null is accepted.
                this.hostWindow = (Window) value;
        }

    }

    protected boolean canEditSelection() {

        // Short-circuits: when selection is already allowed, it returns true without stopping the
        // edit. Otherwise the edit must stop, and in mode 0 the tab bar edit must also commit.
        return MainApp.getInstance().getMainControl().getSsMainControl().canSelection() || this.stopEditing() && (this.mode != 0 || this.sheetTabBar.commitEdit());
    }

    @Override
    public void onChanged() {
        this.rangeSelector.setCrossSheetEdit(false);
        CellEditorHost tempHandle = getSsMainControl().getCellEditor();
        if (tempHandle instanceof InCellEditor) {
            ((InCellEditor) tempHandle).getCellObject().stopEdit(this);
        }

        // The edited-sheet reference is dropped before stopCellEditing runs, so the stop is not
        // applied against the old sheet.
        this.activeSheet2 = null;
        if (getSsMainControl().canSelection())
            getSsMainControl().setCanSelection(false);
        this.stopCellEditing();
        this.updateFormulaBar();
        // If the active cell is flagged as a circular reference, the status bar shows its address.
        if (null != this.auditingController && this.auditingController.isFlaggedCell(this.activeSheet, this.activeRowIndex, this.activeColumnIndex)) {
            String address = this.getRangeString(this.activeRowIndex, this.activeColumnIndex, this.activeRowIndex, this.activeColumnIndex);
            getSsMainControl().setStatus(activeSheet, "就绪            循环引用" + address);
            getSsMainControl().setFirstAction(false);
        }
        MainApp.getInstance().getMainControl().formulaBar.cancelButtonClick();
        if (getSsMainControl().isFormulaSelect()) {
            getSsMainControl().setFormulaSelectFlag(false, false);
        }
        this.postInvalidate();

        //每次切换工作表就隐藏光标
        MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setVisible(false);
        MainApp.getInstance().getMainControl().formulaBar.formulaSelect(0, 0);

        // Selection state is synced last, after editing, the formula bar and the caret have been
        // reset.
        int pActiveRow = this.selectionModel.getActiveRow();
        int pActiveColumn = this.selectionModel.getActiveColumn();
        syncSelectionState(pActiveRow, pActiveColumn);
    }

    /**
     * Returns each pane's origin and size, so the panes tile the extent. For example, with originX
     * 40, extentX 1000 and split 300, pane 0 spans width 260 and pane 1 starts at 300 with width
     * 740. A paneId outside 0..3 returns an empty rectangle.
     */
    public Rectangle getPaneSizeBounds(int paneId) {
        Rectangle result = new Rectangle();
        int originX = this.sheetViewModel.getOriginX();
        int originY = this.sheetViewModel.getOriginY();
        int extentX = this.sheetViewModel.getExtentX();
        int extentY = this.sheetViewModel.getExtentY();
        int splitHorizontal = this.getSplitX();
        int splitVertical = this.getSplitY();
        int freezeType = this.sheetViewModel.getSplitFreezeType();
        if (freezeType == 3 || freezeType == 2) {
            splitHorizontal = splitHorizontal + SheetLayout.tabBarMargin;
        }

        if (freezeType == 3 || freezeType == 1) {
            splitVertical = splitVertical + SheetLayout.tabBarMargin;
        }

        switch (paneId) {
            case 0:
                //主面板，直接就是原始值
                result.x = originX;
                result.y = originY;
                result.width = splitHorizontal == 0 ? extentX : (splitHorizontal - originX);
                result.height = splitVertical == 0 ? extentY : (splitVertical - originY);
                break;
            case 1:

                if (splitHorizontal == 0) {
                    result.x = originX;
                    result.width = extentX;
                } else {
                    result.x = splitHorizontal;
                    result.width = extentX - splitHorizontal + originX;
                }


                result.y = originY;
                result.height = splitVertical == 0 ? extentY : (splitVertical - originY);
                break;
            case 2:
                result.x = originX;
                if (splitVertical == 0) {
                    result.y = originY;
                    result.height = extentY;
                } else {
                    result.y = splitVertical;
                    result.height = extentY - splitVertical + originY;
                }


                result.width = splitHorizontal == 0 ? extentX : (splitHorizontal - originX);


                break;
            case 3:
                if (splitHorizontal == 0) {
                    result.x = originX;
                    result.width = extentX;
                } else {
                    result.x = splitHorizontal;
                    result.width = extentX - splitHorizontal + originX;
                }

                if (splitVertical == 0) {
                    result.y = originY;
                    result.height = extentY;
                } else {
                    result.y = splitVertical;
                    result.height = extentY - splitVertical + originY;
                }

        }

        return result;

    }

    public void hideSoftInputIfShown() {
        if (this.isEditing() || MainApp.getInstance().isShowSoftInput()) {
            this.stopEditing();
            MainApp.getInstance().hideSoftInput();
        }
    }

    /**
     * Returns false in read-only view, sign view or while saving. Rows must be 0..65535 and
     * columns 0..16383.
     */
    public boolean startEditing(int row, int column, boolean preferKeyboard, boolean keyboardTriggered, boolean moveCaretToEnd) {

        if (MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView() || MainApp.getInstance().isSavingFile()) {
            return false;
        }

        if (row < 0 || row >= 0x10000 || column < 0 || column >= 0x4000) {
            return false;
        }

        boolean startedEditing = false;

        if (!this.activeSheet.isChartSheet()) {
            this.activeSheet2 = this.activeSheet;
            // Editing a merged area always targets its top-left cell.
            BasicRange mergedRange = SheetLayoutUtil.findMergedRange(this.activeSheet2, row, column);
            int editRow = row;
            int editColumn = column;
            if (mergedRange != null) {
                editRow = mergedRange.getStartRow();
                editColumn = mergedRange.getStartColumn();
            }

            Object cellValue = this.getCellValue(editRow, editColumn);
            CellEditorHost cellEditor = this.getObjectHandler(cellValue);
            if (cellEditor != null && !this.isCellEditBlocked(editRow, editColumn)) {
                boolean activationChanged = this.setActiveCell(-1, editRow, editColumn);
                Rectangle cellRect;
                if (mergedRange != null) {
                    cellRect = this.getCellBounds(mergedRange.getStartRow(), mergedRange.getStartColumn());
                    // For a merged area the editor covers the summed row heights and column
                    // widths.
                    cellRect.height = this.getScaledRowHeight(mergedRange.getStartRow(), mergedRange.getEndRow());
                    cellRect.width = this.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                } else {
                    cellRect = this.getCellBounds(editRow, editColumn);
                }

                if (this.isRightToLeft()) {
                    // Mirrors x for right-to-left layout. For example, view width 800, x 100 and
                    // width 50 gives 651.
                    cellRect.x = this.getWidth() - cellRect.x - cellRect.width + 1;
                }

                RealTimeSaver save = this.model.getMainSave();
                boolean canRecoverBackup = save.isReadOnlyAllowed();
                //如果正在是实时保存状态的话,就先停掉!
                save.setAutoRecover(false);
                try {
                    View editView = this.createCellEditorView(cellEditor, cellValue, editRow, editColumn, cellRect, true);
                    Utils.setNightModeView(this.getContext(), editView, 0);
                    this.cachedCell = this.activeSheet.getCell(editRow, editColumn);
                    if (this.cachedCell != null) {
                        // Keeps a clone of the cell, in the auxiliary sheet, as it was before the
                        // edit.
                        this.cachedCell = (Cell) this.cachedCell.clone(this.activeSheet.getAuxSheet(), -1, this.activeSheet.getAuxSheet(), -1, 0, false);
                    }

                    if (editView == null) {
                        this.stopCellEditing();
                        return false;
                    }
                    // 4 and 0 are View.INVISIBLE and View.VISIBLE. A previously hidden editor is
                    // shown again.
                    if (editView.getVisibility() == 4) {
                        editView.setVisibility(0);
                    }
                    boolean simpleTextMode = false;
                    if (cellEditor instanceof InCellEditor) {
                        SimpleTextView caretHelper = this.caretHelper;
                        // The previous in-cell text view is disposed only when a different view
                        // replaces it.
                        if (caretHelper != null && caretHelper != editView) {
                            caretHelper.dispose();
                        }
                        this.caretHelper = (SimpleTextView) editView;
                        simpleTextMode = true;
                    }
                    //记录当前编辑的工作表ID
                    MainApp.getInstance().getMainControl().getSsMainControl().setEditSheetID(this.activeSheet.getID());
                    ViewGroup oldParent = (ViewGroup) editView.getParent();
                    // A view that still has a parent cannot be added with addView, so it is
                    // detached first.
                    if (oldParent != null) {
                        oldParent.removeView(editView);
                    }

                    this.addView(editView);
                    MainApp.getInstance().getMainControl().getSsMainControl().setEditViewID(this.activeViewId);
                    MainApp.getInstance().getMainControl().getSsMainControl().setExtendFlag("");
                    MainApp.getInstance().getMainControl().getSsMainControl().setCellEditor(cellEditor);
                    // Removing before adding keeps this view registered only once, even when
                    // editing restarts.
                    cellEditor.removeEditListener(this);
                    cellEditor.addEditListener(this);
                    this.activeRowIndex = editRow;
                    this.activeColumnIndex = editColumn;
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstMouseDoubleClick(true);
                    CopyHelper2.setCopyMode(((byte) 0));
                    if (cellEditor != null) {
                        if (simpleTextMode) {
                            this.installUndoManager(((InCellEditor) cellEditor).getCellEditor());

                            ((InCellEditor) cellEditor).updateCellInfo();
                            ((InCellEditor) cellEditor).getCellObject().beginEdit(this, cellRect.x, cellRect.y, cellRect.width, cellRect.height - 1, 0.0D, this.getZoom());
                            editView.setVisibility(0);
                            MainApp.getInstance().updateUndo(this.undoManager2);
                            this.layoutEditor(keyboardTriggered);
                            this.invalidateView();
                            ((SimpleTextView) editView).addViewChangeListener(this);
                            // With preferKeyboard the editor takes focus. Otherwise only the caret
                            // is shown and focus stays with owner 0.
                            if (preferKeyboard) {
                                MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(1);
                                editView.requestFocus();
                            } else {
                                MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(0);
                                ((SimpleTextView) editView).getCaret().setVisible(true);
                            }
                            editView.scrollTo(0, 0);
                        }

                        MainApp.getInstance().getMainControl().getSsMainControl().setEditingFlag(this.activeSheet, true);
                    }

                    // 编辑的单元格整行或整列被隐藏且宽度为0时，隐藏编辑框
                    if (mergedRange != null && this.activeSheet.isRowHide(mergedRange.getEndRow()) && this.activeSheet.isRowHide(mergedRange.getStartRow()) || mergedRange != null && this.activeSheet.isColumnHide(mergedRange.getEndColumn()) && this.activeSheet.isColumnHide(mergedRange.getStartColumn())) {
                        if (simpleTextMode && cellRect.width == 0) {
                            ((SimpleTextView) editView).getCaret().setVisible(false);
                            editView.setVisibility(4);
                        }
                    } else if (mergedRange == null) {
                        if ((this.activeSheet.isRowHide(row) || this.activeSheet.isColumnHide(column)) && (simpleTextMode && cellRect.width == 0)) {
                            ((SimpleTextView) editView).getCaret().setVisible(false);
                            editView.setVisibility(4);
                        }
                    }

                    //激活编辑框赋值
                    if (simpleTextMode) {
                        this.addRangeChangeListener((FormulaBar) MainApp.getInstance().getMainControl().getFormulaBar());
                    }


                    CopyHelper2.clearCopyState();
                    CopyHelper2.setCopyActive(false);
                    if (editView instanceof SimpleTextView) {
                        SimpleTextView textView = (SimpleTextView) editView;
                        if (activationChanged) {
                            textView.getCaret().setVisible(true);
                        }

                        // Enter-key activation keeps the caret where it is. Otherwise
                        // moveCaretToEnd places it at the end of the text area and opens the soft
                        // keyboard.
                        if (!this.enterKeyEvent && moveCaretToEnd) {
                            SelectionHandler caret = textView.getCaret();
                            long offset = textView.getDocument().getAreaEndOffset(caret.getFocusOffset());
                            textView.getCaret().moveCaret(offset);
                            textView.calculateCaretPos();
                            textView.showSoftInput();
                        }

                        // In a chart's embedded table this sends action code 2 and returns without
                        // sending code 12.
                        if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && this.isInChartEmbedTable()) {
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
                            return true;
                        }

                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{12, -1, null});
                    }
                } finally {
                    save.setAutoRecover(canRecoverBackup);
                }
                return true;
            } else {
                // startedEditing stays false on every path that reaches here.
                return startedEditing;
            }
        } else {
            return startedEditing;
        }
    }

    /**
     * dimension 1 measures rows (height), dimension 0 measures columns (width), and any other
     * value returns -1.
     */
    public int getRegionSize(int dimension, int index) {
        int start;
        int end;
        if (dimension == 1) {
            end = this.getRowEdge(index, true);
            start = this.getRowStartPosition(index);
        } else {
            if (dimension != 0) {
                return -1;
            }

            end = this.getColumnEdge(index, true);
            start = this.getColumnStartPosition(index);
        }

        return end - start;
    }

	public void invalidateRegion(int x, int y, int width, int height) {
		int viewX = sheetViewModel.getOriginX();
		int viewY = sheetViewModel.getOriginY();
		
		int splitX = this.getSplitX();
		int splitY = this.getSplitY();
		
		int margin = 0;
		
		if((sheetViewModel.getSplitFreezeType() & 3) != 0) {
			margin = SheetLayout.tabBarMargin;
		}
		
		SelectionState[] panes = sheetViewModel.getPanes();
		// When pane 3 exists, all four panes are shown and both split offsets apply. Otherwise the
		// layout is worked out from which of panes 1 or 2 exists.
		if(panes[3] == null) {
			if(panes[1] != null) {
				x = x - getColumnStartPosition(1) + splitX + margin;
				viewY = y - getRowStartPosition(1) + viewY;
			}else if (panes[2] != null){
				x = viewX + (x - getColumnStartPosition(2));
				viewY = y - getRowStartPosition(2) + splitY + margin;
			}else {
				x = viewX + (x - getColumnStartPosition(0));
				viewY += y - getRowStartPosition(0);
			}
		}else {
			x = x - getColumnStartPosition(3) + splitX + margin;
			viewY = y - getRowStartPosition(3) + splitY + margin;
		}
		int[] xyWH = intersect(0, 0, x + width, viewY + height, this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
		if (xyWH != null){
			this.postInvalidate(xyWH[0], xyWH[1], xyWH[0] + xyWH[2], xyWH[1] + xyWH[3]);
		}
	}

    public boolean stopEditing() {
        boolean stopped = true;
        boolean isEditing = this.isEditing();
        if (isEditing) {
            // Result is true only if the active editor reported active and the main control no
            // longer reports editing afterwards. When nothing was being edited, only the second
            // check applies.
            stopped = this.getSsMainControl().getCellEditor().isActive();

            ShapeObject[] editShpObj = null;
            if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                editShpObj = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            }

            // Selection of an application chart sends action code 2, and anything else sends 3.
            if (editShpObj != null && editShpObj[0] != null && editShpObj[0].getDataByPointer() instanceof ApplicationChart) {
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
            } else {
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
            }
        }

        if (this.chartView != null) {
            this.chartView.stopEdit();
        }

        if (this.shapeView != null && this.shapeView.isChartTitleEditing()) {
            this.shapeView.stopChartEdit();
        }

        this.setInputFlag(-4);
        return stopped && !this.getSsMainControl().isEditing();
    }

    /**
     * 完成编辑，编辑完成后的操作
     */
    public void finishEditing() {
        MainApp.getInstance().getMainControl().formulaBar.stopAddressEditing();
        // Mode 0 also commits any pending tab bar edit.
        if (this.mode == 0) {
            this.sheetTabBar.commitEdit();
        }
        if (this.getSsMainControl().getCellEditor() != null) {
            this.getSsMainControl().getCellEditor().stopEditing();
        } else {
            // When no cell editor exists, copy state is cleared, copying is re-enabled and the
            // selected range is cleared.
            CopyHelper2.clearCopyState();
            CopyHelper2.setCopyActive(true);
            this.getSelectRange().clearRanges();
        }
        UndoHelper.getCurrentUndoManager().resetStandardBar();
        if (!this.isEditing()) {
            // The active cell is re-applied only after editing has actually ended.
            setActiveCell(getActiveRegionViewID(), this.getActiveRow(), this.getActiveColumn());
        }
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
    }

    public int getRegionStartColumn(int paneId) {
        SelectionState pane = (SelectionState) sheetViewModel.getPane(paneId);
        // A missing pane reports column 0.
        return pane == null ? 0 : pane.getStartColumn();
    }

    public void activateSheet(final int sheetIndex) {
        // Stops fling scrolling and drops any queued refreshes before switching, so refreshes
        // queued before the switch do not run after it.
        this.eventProcessor.stopFling();
        this.removeCallbacks(this.refreshTask);
        this.removeCallbacks(this.refreshRunnable);
        Handler workerHandler = this.worker.getHandler();
        workerHandler.removeMessages(12345);
        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
            // PDF export switches directly on the UI thread.
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sheetTabBar.setActiveSheet(sheetIndex);
                    sheetTabBar.setVisibleSheet(sheetIndex);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                }
            });
        } else {
            // Otherwise the switch goes through the worker queue and then back to this view's UI
            // queue, so it runs after work already queued on the worker thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    SheetView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            sheetTabBar.setActiveSheet(sheetIndex);
                            sheetTabBar.setVisibleSheet(sheetIndex);
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                        }
                    });
                }
            });
        }
    }

    public boolean allowFocusChange(boolean forward) {
        // Always false.
        return false;
    }

    public int getRegionStartRow(int regionViewID) {
        SelectionState pane = (SelectionState) this.sheetViewModel.getPane(regionViewID);
        // A missing pane reports row 0.
        return pane == null ? 0 : pane.getStartRow();
    }

    /**
     * Same cancel-then-switch order as activateSheet, but it switches the tab bar to the sheet
     * instead of only activating it.
     */
    public void showSheet(final int sheetIndex) {
        this.eventProcessor.stopFling();
        this.removeCallbacks(this.refreshTask);
        this.removeCallbacks(this.refreshRunnable);
        Handler workerHandler = this.worker.getHandler();
        workerHandler.removeMessages(12345);
        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sheetTabBar.switchSheet(sheetIndex, true, true);
                    sheetTabBar.setVisibleSheet(sheetIndex);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                }
            });
        } else {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    SheetView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            sheetTabBar.switchSheet(sheetIndex, true, true);
                            sheetTabBar.setVisibleSheet(sheetIndex);
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                        }
                    });
                }
            });
        }
    }

    private SheetLayout layout;

    private FreezePaneView splitDivider;

    private int dragStartX3;

    private int dragStartY3;

    private int anchorRow;

    private int computedDx;

    private int computedDy;

    private int cachedRowOffset;

    private int frozenColumnScrollX;

    /** Pane 0's tile origin y as saved by saveDrawState (pairs with frozenColumnScrollX). */
    private int frozenColumnScrollY;

    private int frozenRowScrollY;

    private int bottomCornerScrollY;

    private int bottomCornerScrollX;

    private int minRow;

    private int cellTopX;

    private int cornerStartColumn;

    private int bottomStartRow;

    private int bottomStartColumn;

    // Generic command entry point: the command id selects the operation to run.
    @Override
    public Object getPivotValue(int command, Object arg) {
        Boolean yes = true;
        Boolean no = false;
        boolean flag = true;
        switch(command) {
            case 1:
                this.refreshLayout();
                break;
            case 2:
                this.onSheetChanged((Worksheet)arg);
                break;
            case 3:
                this.finishEditing();
                break;
            case 4:
                this.changeShapeSelection((Boolean)arg);
                break;
            case 5:
                this.setRowIndex((Integer)arg);
                break;
            case 6:
            case 28:
            case 38:
            case 47:
            default:
                break;
            case 7:
                Object[] hitArgs = (Object[])arg;
                // arg must be an Object[] of at least three entries, with the first two non-null
                // Integers. The third entry is read only for null or non-null; non-null sets the
                // flag to true whatever its value.
                return !this.hitTestSelection((Integer)hitArgs[0], (Integer)hitArgs[1], hitArgs[2] == null ? false : flag) ? no : yes;
            case 8:
                return ColorUtil.valueOf(this.getActiveColumn());
            case 9:
                return ColorUtil.valueOf(this.getActiveRegionViewID());
            case 10:
                return ColorUtil.valueOf(this.getActiveRow());
            case 11:
                return this.getActiveSheet();
            case 12:
                return ColorUtil.valueOf(this.getActiveSheetViewID());
            case 13:
                return this.getCellEditor();
            case 14:
                return ColorUtil.valueOf(this.getColumnOffset((Integer)arg));
            case 15:
                return ColorUtil.valueOf(this.getRowOffset((Integer)arg));
            case 16:
                return this.getChartMediator();
            case 17:
                return this.getEquUndoManger();
            case 18:
                this.getFreezeDivider().refresh();
                break;
            case 19:
                this.getHSplitDivider().refresh();
                break;
            case 20:
                return this.getIVChart();
            case 21:
                return this.getMediator();
            case 22:
                return this.getMediatorComponent();
            case 23:
                return this.getModel();
            case 24:
                return this.getPreSheetID();
            case 25:
                return this.getSelectBorder();
            case 26:
                return this.getSheetChart();
            case 27:
                return this.getSheetTabBar();
            case 29:
                return this.getTextUndoManger();
            case 30:
                return this.getPaneBounds((Integer)arg);
            case 31:
                return ColorUtil.valueOf(this.getSheetFocusColumn((Integer)arg));
            case 32:
                return ColorUtil.valueOf(this.getSheetFocusRow((Integer)arg));
            case 33:
                return this.getZoom();
            case 34:
                this.clearUndoHistory();
                break;
            case 35:
                this.installUndoManager((SimpleTextView)arg);
                break;
            case 36:
                return !this.isEditing() ? no : yes;
            case 37:
                return !this.isRightToLeft() ? no : yes;
            case 39:
                this.activate();
                break;
            case 40:
                this.setActiveSheet((Integer)arg);
                break;
            case 41:
                this.setChartDataArea((BasicRange[])arg);
                break;
            case 42:
                Object[] selectArgs = (Object[])arg;
                this.selectionModel.selectRange((BasicRange)selectArgs[0], (boolean)(Boolean)selectArgs[1]);
                break;
            case 43:
                this.resetView();
                break;
            case 44:
                this.cancelScroll();
                break;
            case 45:
                // A null arg restores the saved view state; any other arg must be a Float zoom
                // factor.
                if(arg == null) {
                    this.restoreViewState();
                } else {
                    this.setZoom((Float)arg);
                }
                break;
            case 46:
                return !this.stopEditing() ? no : yes;
            case 48:
                return this.computeFitZoom();
            case 49:
                this.detachUndoListener((SimpleTextView)arg);
                break;
            case 50:
                return this.getTabBarHeight((Integer)arg);
            case 51:
                // arg must be an int[] with at least three entries, passed through in order.
                int[] cellArgs = (int[])arg;
                this.setActiveCell(cellArgs[0], cellArgs[1], cellArgs[2]);
                break;
            case 52:
                this.discardEdits();
                break;
            case 53:
                this.updateHandles();
                break;
            case 54:
                int[] rectArgs = (int[])arg;
                // The fourth entry is inverted: 0 passes true, any other value passes false.
                return this.getBoundsInRegion(rectArgs[0], rectArgs[1], rectArgs[2], rectArgs[3] != 0 ? false : flag);
            case 55:
                return this.getSelectSheetsID();
            case 56:
                return this.getRowHeaderWidth();
            case 57:
                return this.getColumnHeaderHeight();
        }

        return null;
    }

    /**
     * Returns 0 when the pane is missing, so a missing pane reads the same as row 0. The pane
     * object is cast to SelectionState.
     */
    public int getSheetFocusRow(int paneId) {
        SelectionState state = (SelectionState)this.sheetViewModel.getPane(paneId);
        return state == null ? 0 : state.getFocusRow();
    }

    public int getSheetFocusColumn(int paneId) {
        SelectionState state = (SelectionState)this.sheetViewModel.getPane(paneId);
        return state == null ? 0 : state.getFocusColumn();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        this.refreshSelection();
    }

    /**
     * minRow and minCol hold the last scroller position already applied, so each frame scrolls
     * only by the difference. For example, last 100 and current 130 scrolls the content by 30. If
     * scrollContentBy returns false, the fling is force-finished. A frame with no movement keeps
     * the fling running without invalidating.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(this.scroller != null) {
            if(!this.scroller.isFinished()) {
                this.scroller.computeScrollOffset();
                int currX = this.scroller.getCurrX();
                int currY = this.scroller.getCurrY();
                boolean keepScrolling;
                if(currX == this.minRow && currY == this.minCol) {
                    keepScrolling = true;
                } else {
                    keepScrolling = this.scrollViewBy(currX - this.minRow, currY - this.minCol);
                    this.invalidate();
                    this.minRow = currX;
                    this.minCol = currY;
                }

                if(!keepScrolling) {
                    this.scroller.forceFinished(true);
                }
            }

        }
    }

    public void enableTouch() {
        this.enableInteraction(true);
    }

    /**
     * 1 returns the total row height, 0 the total column width, and any other value returns -1.
     */
    public int getViewTotalSize(int orientation) {
        if(orientation == 1) {
            return this.activeSheet.getViewTotalRowHeight();
        } else {
            return orientation == 0?this.activeSheet.getViewTotalColumnWidth():-1;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Night mode is applied to the canvas before either drawing path runs.
        Utils.setNightModeCanvas(this.getContext(), canvas, 0);
        try {
            ScaleCacheSS cache = this.scaleCache;
            // With a scale cache present, only the cached image and its temporary overlay are
            // drawn. Live panes, overlays, child views and arrows are all skipped until the cache
            // is gone.
            if(cache != null) {
                canvas.save();
                cache.drawCacheToCanvas(canvas, cache.getCacheScale());
                canvas.restore();
                cache.drawTemp(canvas, cache.getCacheScale());
                return;
            }

            GraphicsContext graphics = GraphicsContext.createGraphics(this.getContext(), canvas, this.paint);
            synchronized(this) {
                // Scroll amounts not yet baked into the back bitmap; every pane shifts by these
                // when drawn.
                int offsetX = this.pendingDx + this.computedDx;
                int offsetY = this.pendingColOffset + this.computedDy;
                // Scroll offsets used for each of the four panes (0 to 3).
                int pane3OffsetX;
                int pane1OffsetY;
                int pane2OffsetX;
                int pane0OffsetX;
                int pane0OffsetY;
                boolean drawn;
                // If a draw is already in progress or beginPaint refuses, no cell layer or overlay
                // is painted. All pane offsets then fall back to the full offset so later code
                // sees defined values, and child views are still drawn.
                if(!this.isDrawing() && this.renderer.drawHeaderBackground(graphics)) {
                    // A fresh render already includes the current scroll, so the pending offsets
                    // are cleared together with it. Clearing them without re-rendering would make
                    // the panes jump back.
                    if(!this.needsRedraw) {
                        this.initBuffers();
                        this.renderInBackground(true);
                        this.saveDrawState();
                        this.pendingDx = 0;
                        this.pendingColOffset = 0;
                        this.computedDx = 0;
                        this.computedDy = 0;
                        offsetX = 0 + 0;
                        offsetY = 0 + 0;
                    } else if(this.sheetViewModel.getExtentX() != this.frozenColumnsWidth || this.sheetViewModel.getExtentY() != this.chartOffset) {
                        this.updateFrozenRects();
                    }

                    this.isTouchHandled = false;
                    // Frozen panes do not scroll along their frozen axis. This pane gets X offset
                    // 0 when the pane to its right (1) is shown, and Y offset 0 when the pane
                    // below it (2) is shown.
                    if(this.hasTopLeftRegion) {
                        if(this.hasTopRightRegion) {
                            pane0OffsetX = 0;
                        } else {
                            pane0OffsetX = offsetX;
                        }

                        if(this.cornerPaneVisible) {
                            pane0OffsetY = 0;
                        } else {
                            pane0OffsetY = offsetY;
                        }

                        // Each pane follows the same order. First clip to its screen rect and
                        // paint the background over the whole pane. Then move to the pane origin
                        // and clip to the size of its source area. Finally shift by the scroll
                        // offset and copy from the shared bitmap. Swapping the clip and translate
                        // steps would leave part of the pane without background.
                        canvas.save();
                        canvas.clipRect(this.cellRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.cellRect;
                        // The translate takes the render origin minus the pane's scroll. For
                        // example, left 40, cachedRenderX 200 and frozenColumnScrollX 150 give 40
                        // - (200 - 150) = -10.
                        canvas.translate(pane.left - (this.cachedRenderX - this.frozenColumnScrollX), pane.top - (this.cachedRenderY - this.frozenColumnScrollY));
                        canvas.clipRect(0, 0, this.cellRect3.width(), this.cellRect3.height());
                        canvas.translate(-pane0OffsetX, -pane0OffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.cellRect3, this.downX, this.downY);
                        canvas.restore();
                    } else {
                        pane0OffsetX = offsetX;
                        pane0OffsetY = offsetY;
                    }

                    // Pane 1 always scrolls horizontally. It is fixed vertically only while the
                    // pane below the split (2) is shown.
                    if(this.hasTopRightRegion) {
                        if(this.cornerPaneVisible) {
                            pane1OffsetY = 0;
                        } else {
                            pane1OffsetY = offsetY;
                        }

                        canvas.save();
                        canvas.clipRect(this.clipRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.clipRect;
                        canvas.translate(pane.left - (this.cachedRenderWidth - this.cellTopX), pane.top - (this.cachedRenderHeight - this.frozenRowScrollY));
                        canvas.clipRect(0, 0, this.cellBounds.width(), this.cellBounds.height());
                        canvas.translate(-offsetX, -pane1OffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.cellBounds, this.leftPaneStartColumn, this.leftPaneEndColumn);
                        canvas.restore();
                    } else {
                        pane1OffsetY = offsetY;
                    }

                    // Pane 2 always scrolls vertically. It is fixed horizontally only while the
                    // pane right of the split (1) is shown.
                    if(this.cornerPaneVisible) {
                        if(this.hasTopRightRegion) {
                            pane2OffsetX = 0;
                        } else {
                            pane2OffsetX = offsetX;
                        }

                        canvas.save();
                        canvas.clipRect(this.cellRect2);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.cellRect2;
                        canvas.translate(pane.left - (this.cachedSplitRow - this.cornerScrollX), pane.top - (this.cachedSplitColumn - this.cornerScrollY));
                        canvas.clipRect(0, 0, this.bottomLeftQuadrant.width(), this.bottomLeftQuadrant.height());
                        canvas.translate(-pane2OffsetX, -offsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.bottomLeftQuadrant, this.cornerStartRow, this.cornerStartColumn);
                        canvas.restore();
                    } else {
                        pane2OffsetX = offsetX;
                    }

                    // This pane scrolls on both axes with the full offset.
                    if(this.bottomPaneVisible) {
                        canvas.save();
                        canvas.clipRect(this.bottomPaneRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.bottomPaneRect;
                        canvas.translate(pane.left - (this.bottomLeftX - this.bottomCornerScrollY), pane.top - (this.bottomTopY - this.bottomCornerScrollX));
                        canvas.clipRect(0, 0, this.clipRect2.width(), this.clipRect2.height());
                        canvas.translate(-offsetX, -offsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.clipRect2, this.bottomStartRow, this.bottomStartColumn);
                        canvas.restore();
                    }

                    pane3OffsetX = offsetX;
                    drawn = true;
                } else {
                    pane0OffsetX = offsetX;
                    pane2OffsetX = pane0OffsetX;
                    pane3OffsetX = pane2OffsetX;
                    pane0OffsetY = offsetY;
                    pane1OffsetY = pane0OffsetY;
                    drawn = false;
                }

                // When not editing, cells and selection layers are painted before the child views,
                // so children appear on top. While editing, the same layers are painted after the
                // children instead, so they cover them.
                boolean editing = this.isEditing();
                if(drawn && !editing) {
                    this.renderer.drawHeaders(graphics, graphics.getClipBounds(), this.pendingDx, this.pendingColOffset);
                    if(this.hasTopLeftRegion) {
                        // The last argument is the pane index (0 to 3). It must match the rect,
                        // origin and offsets passed with it.
                        this.drawSelectionLayer(graphics, this.cellRect, this.cachedRenderX, this.cachedRenderY, pane0OffsetX, pane0OffsetY, 0);
                    }

                    if(this.hasTopRightRegion) {
                        this.drawSelectionLayer(graphics, this.clipRect, this.cachedRenderWidth, this.cachedRenderHeight, offsetX, pane1OffsetY, 1);
                    }

                    if(this.cornerPaneVisible) {
                        this.drawSelectionLayer(graphics, this.cellRect2, this.cachedSplitRow, this.cachedSplitColumn, pane2OffsetX, offsetY, 2);
                    }

                    if(this.bottomPaneVisible) {
                        this.drawSelectionLayer(graphics, this.bottomPaneRect, this.bottomLeftX, this.bottomTopY, pane3OffsetX, offsetY, 3);
                    }
                }

                // One-shot notice after loading. It fires on the first dispatchDraw that reaches
                // this point, even if beginPaint refused.
                if(this.isDataLoaded) {
                    this.isDataLoaded = false;
                    MainApp.getInstance().getIsfKit().refreshOverlay();
                }

                super.dispatchDraw(canvas);
                if(drawn) {
                    if(editing) {
                        this.renderer.drawHeaders(graphics, graphics.getClipBounds(), this.pendingDx, this.pendingColOffset);
                        if(this.hasTopLeftRegion) {
                            this.drawSelectionLayer(graphics, this.cellRect, this.cachedRenderX, this.cachedRenderY, pane0OffsetX, pane0OffsetY, 0);
                        }

                        if(this.hasTopRightRegion) {
                            this.drawSelectionLayer(graphics, this.clipRect, this.cachedRenderWidth, this.cachedRenderHeight, offsetX, pane1OffsetY, 1);
                        }

                        if(this.cornerPaneVisible) {
                            this.drawSelectionLayer(graphics, this.cellRect2, this.cachedSplitRow, this.cachedSplitColumn, pane2OffsetX, offsetY, 2);
                        }

                        if(this.bottomPaneVisible) {
                            this.drawSelectionLayer(graphics, this.bottomPaneRect, this.bottomLeftX, this.bottomTopY, pane3OffsetX, offsetY, 3);
                        }
                    }

                    // Drawn after the selection layers and before the handle overlay.
                    this.drawLayerBackground(graphics);
                    int mode = this.selectionModel.getMode();
                    // The handle overlay appears only when editing is not allowed, the mode is 1
                    // to 6, and at least one range is selected. Only the first range is used.
                    if(!this.allowEdit && mode >= 1 && mode <= 6) {
                        BasicRange[] ranges = this.selectionModel.getSelectedRanges();
                        if(ranges != null && ranges.length > 0) {
                            BasicRange range = ranges[0];
                            // Modes 5 and 6 anchor the overlay at a range corner. Modes 2 and 4
                            // anchor it at a column edge. The remaining modes anchor it at a row
                            // edge.
                            if(mode != 5 && mode != 6) {
                                int region;
                                int paneX;
                                int paneY;
                                Rect paneRect;
                                if(mode != 2 && mode != 4) {
                                    // edgeCrossed returning 0 selects the start row; any other
                                    // value selects the end row.
                                    int edge = this.selectionModel.edgeCrossed(range);
                                    int rowHeaderWidth;
                                    // Without a view model the header is assumed to be present.
                                    if(this.getSheetViewModel() != null ? this.getSheetViewModel().hasHeader() : true) {
                                        rowHeaderWidth = this.getRowHeaderWidth();
                                    } else {
                                        rowHeaderWidth = 0;
                                    }
                                    // Horizontal middle of the cell area right of the row header.
                                    // For example, width 1000 and header 60 give 60 + 940 / 2 =
                                    // 530.
                                    int centerX = rowHeaderWidth + (this.getWidth() - rowHeaderWidth) / 2;
                                    int row;
                                    if(edge == 0) {
                                        row = range.getStartRow();
                                    } else {
                                        row = range.getEndRow();
                                    }
                                    // The pane is found at the screen point given by that middle x
                                    // and the y of the chosen row.
                                    region = SheetLayoutUtil.getRegionAt(this, false, centerX,
                                            this.computeRowOffset(SheetLayoutUtil.getRegionAt(this, true, 0, row), row, true));

                                    // The region picks the pane rect, render origin and offsets.
                                    // The pane0 variables are reused to hold the chosen pane's
                                    // offsets. Region 0 or any other value keeps the top-left pane
                                    // and its earlier offsets.
                                    if(region == 1) {
                                        paneRect = this.clipRect;
                                        paneX = this.cachedRenderWidth;
                                        paneY = this.cachedRenderHeight;
                                        pane0OffsetX = offsetX;
                                        pane0OffsetY = pane1OffsetY;
                                    } else if(region == 2) {
                                        paneRect = this.cellRect2;
                                        paneX = this.cachedSplitRow;
                                        paneY = this.cachedSplitColumn;
                                        pane0OffsetX = pane2OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else if(region == 3) {
                                        paneRect = this.bottomPaneRect;
                                        paneX = this.bottomLeftX;
                                        paneY = this.bottomTopY;
                                        pane0OffsetX = pane3OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else {
                                        paneRect = this.cellRect;
                                        paneX = this.cachedRenderX;
                                        paneY = this.cachedRenderY;
                                    }
                                } else {
                                    int column;
                                    // getEdgeFlag returning 0 selects the start column; any other
                                    // value selects the end column.
                                    if(this.selectionModel.getEdgeFlag(range) == 0) {
                                        column = range.getStartColumn();
                                    } else {
                                        column = range.getEndColumn();
                                    }
                                    int columnX = this.computeColumnOffset(SheetLayoutUtil.getRegionAt(this, true, column, 0), column, true);
                                    int columnHeaderHeight;
                                    if(this.getSheetViewModel() != null ? this.getSheetViewModel().hasHeader() : true) {
                                        columnHeaderHeight = this.getColumnHeaderHeight();
                                    } else {
                                        columnHeaderHeight = 0;
                                    }
                                    // Column-based modes use the column's x and the vertical
                                    // middle of the area below the column header.
                                    region = SheetLayoutUtil.getRegionAt(this, false, columnX,
                                            columnHeaderHeight + (this.getHeight() - columnHeaderHeight) / 2);

                                    if(region == 1) {
                                        paneRect = this.clipRect;
                                        paneX = this.cachedRenderWidth;
                                        paneY = this.cachedRenderHeight;
                                        pane0OffsetX = offsetX;
                                        pane0OffsetY = pane1OffsetY;
                                    } else if(region == 2) {
                                        paneRect = this.cellRect2;
                                        paneX = this.cachedSplitRow;
                                        paneY = this.cachedSplitColumn;
                                        pane0OffsetX = pane2OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else if(region == 3) {
                                        paneRect = this.bottomPaneRect;
                                        paneX = this.bottomLeftX;
                                        paneY = this.bottomTopY;
                                        pane0OffsetX = pane3OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else {
                                        paneRect = this.cellRect;
                                        paneX = this.cachedRenderX;
                                        paneY = this.cachedRenderY;
                                    }
                                }

                                this.drawCellOverlay(graphics, paneRect, paneX, paneY, pane0OffsetX, pane0OffsetY, region);
                            } else {
                                // Corner 1 is start row / end column, 2 is end row / start column,
                                // and 3 is end row / end column. Every other value uses start row
                                // / start column.
                                int corner = this.selectionModel.classifyRange(range);
                                int row;
                                int column;
                                if(corner != 1) {
                                    if(corner != 2) {
                                        if(corner == 3) {
                                            row = range.getEndRow();
                                            column = range.getEndColumn();
                                        } else {
                                            row = range.getStartRow();
                                            column = range.getStartColumn();
                                        }
                                    } else {
                                        row = range.getEndRow();
                                        column = range.getStartColumn();
                                    }
                                } else {
                                    row = range.getStartRow();
                                    column = range.getEndColumn();
                                }

                                // Here the pane is found from the cell itself rather than from a
                                // screen point.
                                int region = SheetLayoutUtil.getRegionAt(this, true, column, row);
                                Rect paneRect;
                                int paneX;
                                int paneY;
                                if(region == 1) {
                                    paneRect = this.clipRect;
                                    paneX = this.cachedRenderWidth;
                                    paneY = this.cachedRenderHeight;
                                    pane0OffsetX = offsetX;
                                    pane0OffsetY = pane1OffsetY;
                                } else if(region == 2) {
                                    paneRect = this.cellRect2;
                                    paneX = this.cachedSplitRow;
                                    paneY = this.cachedSplitColumn;
                                    pane0OffsetX = pane2OffsetX;
                                    pane0OffsetY = offsetY;
                                } else if(region == 3) {
                                    paneRect = this.bottomPaneRect;
                                    paneX = this.bottomLeftX;
                                    paneY = this.bottomTopY;
                                    pane0OffsetX = pane3OffsetX;
                                    pane0OffsetY = offsetY;
                                } else {
                                    paneRect = this.cellRect;
                                    paneX = this.cachedRenderX;
                                    paneY = this.cachedRenderY;
                                }

                                this.drawCellOverlay(graphics, paneRect, paneX, paneY, pane0OffsetX, pane0OffsetY, region);
                            }
                        }
                    }
                }

                // endPaint pairs with a beginPaint that succeeded; it is skipped when painting was
                // refused.
                if(drawn) {
                    this.renderer.drawFreezeDividers(graphics);
                }
            }

            // Arrow drawing happens outside the lock and also when beginPaint refused. A negative
            // coordinate hides a pair, and so does a missing drawable.
            if(this.freshLaunch) {
                if(this.dragStartX2 >= 0 && this.dragStartX3 >= 0 && this.arrowUp != null && this.arrowDown != null) {
                    Drawable upArrow = this.arrowUp;
                    // Arrow sizes are read from the drawables' current bounds, so those bounds
                    // must be set to the intended size beforehand or the arrows collapse to
                    // nothing.
                    int upLeft = this.dragStartX2 - this.arrowUp.getBounds().width() / 2;
                    // The up arrow sits dragDistance above the point and is centred on it
                    // horizontally. For example, point (300, 400), a 20x30 arrow and distance 10
                    // give left 290 and top 400 - 30 - 10 = 360.
                    int upTop = this.dragStartX3 - this.arrowUp.getBounds().height() - this.dragDistance;
                    int upWidth = this.arrowUp.getBounds().width();
                    int upHeight = this.arrowUp.getBounds().height();
                    upArrow.setBounds(upLeft, upTop, upWidth + upLeft, upHeight + upTop);
                    this.arrowUp.draw(canvas);
                    Drawable downArrow = this.arrowDown;
                    int downLeft = this.dragStartX2 - this.arrowDown.getBounds().width() / 2;
                    // The down arrow starts dragDistance below the point.
                    int downTop = this.dragStartX3 + this.dragDistance;
                    int downWidth = this.arrowDown.getBounds().width();
                    int downHeight = this.arrowDown.getBounds().height();
                    downArrow.setBounds(downLeft, downTop, downWidth + downLeft, downHeight + downTop);
                    this.arrowDown.draw(canvas);
                }

                if(this.anchorRow >= 0 && this.anchorCol >= 0 && this.arrowLeft != null && this.arrowRight != null) {
                    Drawable leftArrow = this.arrowLeft;
                    // The left and right pair brackets (anchorRow, anchorCol) horizontally, each
                    // arrow dragDistance from the point and centred on it vertically.
                    int leftLeft = this.anchorRow - this.arrowLeft.getBounds().width() - this.dragDistance;
                    int leftTop = this.anchorCol - this.arrowLeft.getBounds().height() / 2;
                    int leftWidth = this.arrowLeft.getBounds().width();
                    int leftHeight = this.arrowLeft.getBounds().height();
                    leftArrow.setBounds(leftLeft, leftTop, leftWidth + leftLeft, leftHeight + leftTop);
                    this.arrowLeft.draw(canvas);
                    Drawable rightArrow = this.arrowRight;
                    int rightLeft = this.anchorRow + this.dragDistance;
                    int rightTop = this.anchorCol - this.arrowRight.getBounds().height() / 2;
                    int rightWidth = this.arrowRight.getBounds().width();
                    int rightHeight = this.arrowRight.getBounds().height();
                    rightArrow.setBounds(rightLeft, rightTop, rightWidth + rightLeft, rightHeight + rightTop);
                    this.arrowRight.draw(canvas);
                }
            }

            // Disposed only after the arrows are drawn; the scale-cache path returns before any
            // graphics are created.
            graphics.dispose();
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    private int density;

    private SimpleTextView listener;

    private Canvas contentContext;

    private long eventTime;

    private GraphicsContext gl;

    private boolean disposed;

    private int lastWidth;

    private AffineTransform arabicTransform;

    private int dragStartX1;

    FreezeDivider freezeDivider;

    private CellModel cellEditorHost2;

    int cachedZoomFlag;

    int startFling;

    private long lastRefreshTime;

    private int menuId;

    private Rectangle viewBounds;

    private int dashSheetId;

    private Lock lock;

    private Drawable background;

    private StrictViewLayoutCallback workerCallback;




    private SheetController sheetController;

    private FreezePaneView hSplitDivider;

    private FreezePaneView vSplitDivider;

    @Override
    public void dispose() {
        PivotDrawUtil.init(this);
        this.disposed = true;
        this.eventProcessor.stopFling();
        // The worker is stopped before the undo history, model listeners and views below are
        // released.
        this.worker.quitAndWait();
        this.worker = null;
        this.workerCallback = null;
        removeAllViewsInLayout();
        // The undo scope depends on the number type of the sheet ID. Type 0 discards the book's
        // edits; any other type discards only this sheet's edits.
        if (SheetUtils.getNumberType(this.activeSheet.getID()) == 0) {
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainBook(this.model.getBookName());
        } else {
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(this.model.getBookName(), this.activeSheet.getID());
        }
        // This must stay ahead of the getTableCount() check below, so the table being disposed is
        // no longer counted when deciding whether it was the last one.
        getSsMainControl().decreaseTableCount();
        EUndoManager manager = this.undoManager2;
        if (manager != null) {
            manager.discardAllEdits();
            this.undoManager2 = null;
        }
        this.cellEditorHost.release();
        this.model.removeTableModelListener(this);
        this.model.removeAuditingListener(this.auditingController);
        this.eventProcessor.dispose();
        this.eventProcessor = null;
        this.shapeView.dispose();
        this.shapeView = null;
        this.shapeMediator.dispose();
        this.shapeMediator = null;
        this.selectionModel.dispose();
        this.selectionModel = null;
        this.rangeSelector.dispose();
        this.rangeSelector = null;
        this.rowHeader.dispose();
        this.rowHeader = null;
        this.columnHeader.dispose();
        this.columnHeader = null;
        this.cornerHeader.release();
        this.cornerHeader = null;
        if (this.sheetTabBar != null) {
            this.sheetTabBar.dispose();
            this.sheetTabBar = null;
        }
        this.hSplitDivider.dispose();
        this.hSplitDivider = null;
        this.vSplitDivider.dispose();
        this.vSplitDivider = null;
        if (this.presentation != null) {
            this.presentation.dispose();
        }
        this.presentation = null;
        if (this.editHelper != null) {
            this.editHelper.dispose();
            this.editHelper = null;
        }
        if (this.auditingController != null) {
            this.auditingController.dispose();
            this.auditingController = null;
        }
        this.filterPanel = null;
        this.cellSizes = null;
        getSsMainControl().removeTransferSelectionListener(this);
        // Only the last open table frees the book-wide charts, shared control, layout cache and
        // formula bar. This is also the only place model and activeSheet are nulled, so nothing
        // after this block may use either of them.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getTableCount() == 0) {
            Vector<Worksheet> s = this.model.getSheetVector();
            if (s != null) {
                int size = s.size();
                for (int i = 0; i < size; i++) {
                    Worksheet st = s.elementAt(i);
                    if (st.getSheetChartFlag()) {
                        ApplicationChart chart = (ApplicationChart) this.model.getIApplicationChart(st.getID());
                        if (chart != null) {
                            chart.dispose();
                        }
                    }
                }
            }
            if (this.chartView != null) {
                this.chartView.dispose();
                this.chartView = null;
            }
            getSsMainControl().dispose();
            SheetLayoutUtil.dispose();
            WordManager.clearCache();
            this.activeSheet = null;
            this.model = null;
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.clearField();
                ((FormulaBar) MainApp.getInstance().getMainControl().formulaBar).dispose();
                MainApp.getInstance().getMainControl().formulaBar = null;
            }
            getSsMainControl().refreshTrackInfo();
        }
        if (null != this.listener) {
            // The shared cell editor may still own this text view.
            CellEditorHost editor = SheetLayoutUtil.getCachedEditorHost(InCellEditor.class);
            // The text view is disposed only when the shared cell editor does not hold it as its
            // current text view.
            if (editor == null || editor != null && editor.getCellEditor() != this.listener) {
                this.listener.dispose();
            }
        }
        this.listener = null;
        this.arabicTransform = null;
        this.cellEditorHost2 = null;
        this.activeSheet2 = null;
        this.hostWindow = null;
        this.undoManager = null;
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        this.visibleRect = null;
        if (this.gl != null) {
            this.gl.dispose();
            this.gl = null;
        }
        this.contentContext = null;
        if (this.backBitmap != null) {
            this.backBitmap.recycle();
            this.backBitmap = null;
        }
        this.backCanvas = null;
        if (this.backBitmap2 != null) {
            this.backBitmap2.recycle();
            this.backBitmap2 = null;
        }
        this.touchPoint = null;
        this.lastTouchPoint = null;
        this.viewSize = null;
        this.visibleBounds = null;
        this.gestureDetector = null;
        // Each callback is removed before its field is nulled. Calling removeCallbacks with the
        // cleared field would leave the posted runnable queued.
        removeCallbacks(this.hideEditorRunnable);
        this.hideEditorRunnable = null;
        removeCallbacks(this.showEditorRunnable);
        this.showEditorRunnable = null;
        removeCallbacks(this.refreshTask);
        this.refreshTask = null;
        removeCallbacks(this.refreshRunnable);
        this.refreshRunnable = null;
        Handler handler = this.actionHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // one kind.
            handler.removeCallbacksAndMessages(null);
            this.actionHandler = null;
        }
        RangeRenderUtil.releaseRenderers();
        CellGeometry.noOp();
        this.background = null;
        if (this.caretView != null) {
            this.caretView.detach();
            this.caretView = null;
        }
    }

    public void changeShapeSelection(boolean alwaysCopySelection) {
        // Nothing happens unless both the shape controller and the shape view exist.
        if (this.shapeMediator != null && this.shapeView != null) {
            if (((SSShapeObjectManager) this.activeSheet.getShapeModel()).hasSelectedObject()) {
                // A false argument clears the current shape selection, and on chart sheets it also
                // clears the chart view's selected item.
                if (!alwaysCopySelection) {
                    this.shapeMediator.clearSelectionDefault();
                    if (!this.activeSheet.getSheetChartFlag()) {
                        refreshSelection();
                    } else if (this.chartView != null) {
                        this.chartView.setSelectedItem(0, false);
                    }
                }
            } else if (this.activeSheet.getSheetChartFlag() && this.chartView != null && this.chartView.getApplicatinChart() != null) {
                this.chartView.getApplicatinChart().setSelected(true);
            }
            if (!alwaysCopySelection) {
                this.shapeMediator.deSelectAll();
            }
            this.shapeView.postInvalidate();
            // The auto-shape status is set to true exactly when the selection was cleared.
            this.model.changeAutoShapeStatus(!alwaysCopySelection);
            // Focus goes to the chart view on chart sheets and to this view otherwise.
            if (!this.activeSheet.getSheetChartFlag()) {
                requestFocus();
            } else if (this.chartView != null) {
                this.chartView.requestFocus();
            }
        }
    }

    public int getSheetSize(int dir) {
        // dir 1 gives the total row height and dir 0 the total column width. Any other value
        // returns -1.
        if (dir == 1) {
            return this.activeSheet.getTotalRowHeight();
        }
        if (dir == 0) {
            return this.activeSheet.getTotalColumnWidth();
        }
        return -1;
    }

    public void postRefresh() {
        // Both refresh runnables are cancelled first, so only the one refreshRunnable posted here
        // stays pending.
        removeCallbacks(this.refreshTask);
        removeCallbacks(this.refreshRunnable);
        post(this.refreshRunnable);
    }

    public void updateSelection(boolean check) {
        int row = this.activeSheet.getActiveRow(this.activeViewId);
        int col = this.activeSheet.getActiveColumn(this.activeViewId);
        Vector v = this.activeSheet.getSelectVector(this.activeViewId);
        this.selectionModel.selectRangesAt(v, row, col, check);
    }

    public void enableInteraction(boolean paint) {
        this.rowHeader.setMultiSelect(true);
        this.columnHeader.setInRangeSelect(true);
        // This runs only when dirtyFlags bit 8 is set and selection flag 1 is still clear. Setting
        // flag 1 makes it run once until that flag is cleared. Bit 4096 suppresses the cell
        // prompt.
        if ((this.dirtyFlags & 8) != 0 && (this.selectionModel.getSelectFlags() & 1) == 0) {
            this.selectionModel.setFlag(1);
            if ((this.dirtyFlags & 4096) == 0) {
                CellValidator.refreshInputPrompt(this);
            }
            // paint only controls the repaint. The flag and corner state change either way.
            if (paint) {
                this.selectionModel.refreshSelectionBounds();
            }
        }
        if (!this.cornerHeader.isActive()) {
            this.cornerHeader.setActive(true);
            if (paint) {
                this.cornerHeader.refresh();
            }
        }
    }

    public void requestRefresh() {
        removeCallbacks(this.refreshTask);
        post(this.refreshTask);
        Handler h = this.worker.getHandler();
        // This drops every queued 12345 message, including ones sent by earlier refreshTask runs,
        // so at most one from this call stays queued.
        h.removeMessages(12345);
        // The immediate message is sent only if at least 50 ms have passed since lastUpdateTime;
        // otherwise only the posted refreshTask sends one later. For example, 30 ms after a
        // refresh, nothing is sent here. The worker field must still be set, and dispose clears
        // it.
        if (SystemClock.uptimeMillis() - this.lastUpdateTime >= 50) {
            h.sendEmptyMessage(12345);
        }
    }

    public void runLocked(Runnable run) {
        this.renderLock.lock();
        try {
            run.run();
        } finally {
            this.renderLock.unlock();
        }
    }

    public String getRangeString(int startRow, int startCol, int endRow, int endCol) {
        // The range text is A1 style unless R1C1 mode is on.
        if (!UndoHelper.isDataTableRcMode()) {
            return SheetUtils.toRangeText(startRow, startCol, endRow, endCol);
        }
        return RangeAddressFormatter.formatR1C1Address(startRow, startCol, endRow, endCol);
    }

    public void invalidateParentView() {
        // This only acts in mode 1. It stops at the nearest SimpleTextView ancestor, and if no
        // EditWordHolder encloses that view, nothing is invalidated, not even the text view
        // itself.
        if (this.mode != 1) {
            return;
        }
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof SimpleTextView) {
                ViewParent root = parent.getParent();
                while (!(root instanceof EditWordHolder) && root != null) {
                    root = root.getParent();
                }
                if (root == null) {
                    return;
                }
                EditWordHolder holder = (EditWordHolder) root;
                SimpleTextView first = holder.getFirstWord();
                SimpleTextView next = holder.getNextWord();
                // The first and next word views are repainted unless they are the enclosing text
                // view, which gets invalidate() instead.
                if (parent != first && first != null) {
                    first.repaint();
                }
                if (parent != next && next != null) {
                    next.repaint();
                }
                ((View) parent).invalidate();
                break;
            }
            parent = parent.getParent();
        }
    }

    public void discardEdits() {
        if (this.undoManager != null) {
            this.undoManager.discardAllEdits();
        }
    }

    public Point getActiveCell() {
        return new Point(this.selectionModel.getActiveRow(), this.selectionModel.getActiveColumn());
    }

    public int getActiveColumn() {
        return this.activeSheet.getActiveColumn(this.activeViewId);
    }

    public int getActiveRegionViewID() {
        return this.sheetViewModel.getActivePane();
    }

    public int getActiveRow() {
        return this.activeSheet.getActiveRow(this.activeViewId);
    }

    public Worksheet getActiveSheet() {
        return this.activeSheet;
    }

    public int getActiveSheetIndex() {
        return this.model.getSheetIndex(this.activeSheet.getID());
    }

    public int getActiveSheetViewID() {
        return this.activeViewId;
    }

    public Vector getAltDownList() {
        // A new empty vector is returned on each call.
        return new Vector();
    }

    // Horizontal mirror transform, rebuilt when the view width changes.
    public AffineTransform getArabicTran() {
        int width = getWidth();
        if (width != this.lastWidth) {
            this.arabicTransform = AffineTransform.getTranslateInstance((double) (width - 1), 0.0d);
            this.arabicTransform.scale(-1.0d, 1.0d);
            this.lastWidth = width;
        }
        return this.arabicTransform;
    }

    public CellEditorHost getCellEditor() {
        return getSsMainControl().getCellEditor();
    }

    public EditorController getChartMediator() {
        // While a chart is being edited, its own mediator takes precedence, falling back to the
        // shape controller if it has none.
        if (this.shapeView != null && this.shapeView.isChartEditing()) {
            EditorController chartMediator = this.shapeView.getChartMediator();
            return chartMediator == null ? this.shapeMediator : chartMediator;
        }
        return this.shapeMediator;
    }

    public BasicRange[] getChartRange() {
        return this.chartDataRanges;
    }

    public ColumnHeaderController getColumnHeader() {
        return this.columnHeader;
    }

    public int getColumnHeaderHeight() {
        // The height is 0 in full screen, when the view model has no header, or when the column
        // header is not yet set.
        if (MainApp.getInstance().isFullScreen()) {
            return 0;
        }
        return this.sheetViewModel.hasHeader() ? this.columnHeader != null ? this.columnHeader.computeRowHeight(this.zoomScale) : 0 : 0;
    }

    /**
     * Valid columns are 0 to 16383. Any other index gives 0.
     */
    public int getColumnWidth(int col) {
        if (col >= 0 && col <= 16383) {
            // A negative cached metric means no cached value, so the width is computed instead.
            // Adding 0.5 and truncating rounds half up: 12.5 gives 13 and 12.4 gives 12.
            if (this.cachedColumnWidths[col] >= 0.0f) {
                return (int) (this.cachedColumnWidths[col] + 0.5f);
            }
            return (int) (getColumnWidthCached(col) + 0.5f);
        }
        return 0;
    }

    public CornerHeader getCorner() {
        return this.cornerHeader;
    }

    /**
     * Whether region (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) is shown: a split or
     * freeze pane exists only while its selection state is set. The multi-region cache draws the
     * regions this reports.
     */
    public boolean hyperlinkStatus(int region, Object arg) {
        SelectionState[] panes = this.sheetViewModel.getPanes();
        return panes != null && region >= 0 && region < panes.length && panes[region] != null;
    }

    public int getCurrMinY() {
        // This is non-zero only when pane 2 exists.
        return this.sheetViewModel.getPanes()[2] != null ? getSplitY() - getViewY() : 0;
    }

    /**
     * Whether a pinch zoom is anchored at the top-left corner: the scrolling panes are at the
     * sheet's origin (nothing scrolled out above or to the left), so A1 stays in place.
     */
    public boolean isScaleFromOrigin() {
        SelectionState[] panes = this.sheetViewModel.getPanes();
        SelectionState horizontal = panes[1] != null ? panes[1] : panes[0];
        SelectionState vertical = panes[2] != null ? panes[2] : panes[0];
        return horizontal != null && vertical != null
                && horizontal.getFocusRow() == 0 && vertical.getFocusColumn() == 0;
    }

    public int getCurrStartX() {
        SelectionState[] panes = this.sheetViewModel.getPanes();
        // Pane 1 is used if it exists; otherwise pane 0 is used.
        SelectionState s = panes[1] != null ? panes[1] : panes[0];
        return (s.getFocusRow() + this.sheetViewModel.getFreezeRow()) + this.pendingDx;
    }

    public int getCurrStartY() {
        SelectionState[] panes = this.sheetViewModel.getPanes();
        // Pane 2 is used if it exists; otherwise pane 0 is used.
        SelectionState s = panes[2] != null ? panes[2] : panes[0];
        return (s.getFocusColumn() + this.sheetViewModel.getFreezeColumn()) + this.pendingColOffset;
    }

    public Point getCurrViewOffsetXY() {
        SelectionState[] panes = this.sheetViewModel.getPanes();
        SelectionState s = panes[0];
        int[] pt = getCellOffset();
        // When pane 1 or pane 2 exists, the offset and scroll amounts on that axis are dropped and
        // only the negated focus value remains.
        int offX = panes[1] != null ? 0 : getOffsetX();
        int offY = panes[2] != null ? 0 : getOffsetY();
        int scrollOffX = panes[1] != null ? 0 : pt[0];
        int scrollOffY = panes[2] != null ? 0 : pt[1];
        return new Point(((-s.getFocusRow()) - offX) - scrollOffX, ((-s.getFocusColumn()) - offY) - scrollOffY);
    }

    public String getCurrentSelectRange() {
        return this.currentSelectRange;
    }

    public int getDashSheetID() {
        return this.dashSheetID;
    }

    public int getEditingColumn() {
        return this.activeColumnIndex;
    }

    public int getEditingRow() {
        return this.activeRowIndex;
    }

    public Worksheet getEditingSheet() {
        return this.activeSheet2;
    }

    public EUndoManager getEquUndoManger() {
        return this.undoManager;
    }

    public SheetTouchController getEventProcessor() {
        return this.eventProcessor;
    }

    public AutoFilterRange getFilterPanel() {
        return this.filterPanel;
    }

    public float getFlingVelocityY() {
        return this.flingVelocityY;
    }

    public int[] getFormulaSelectSheets() {
        // The array is created lazily with both entries set to the active sheet ID. The field
        // itself is returned, so writes by callers change what later calls see. dispose resets it
        // to null.
        if (cellSizes == null) {
            cellSizes = new int[]{this.activeSheet.getID(), this.activeSheet.getID()};
        }
        return cellSizes;
    }

    public String getFormulaSheetsName() {
        // This call must come first, because it fills cellSizes, which is read directly below.
        Worksheet ss = this.model.getSheet(getFormulaSelectSheets()[0]);
        String sheetName = "";
        if (ss != null) {
            sheetName = ss.getName();
        }
        // When the two IDs differ, the result is "first:last". A missing sheet's name is left out,
        // and if the first sheet is missing the text starts empty.
        if (cellSizes[0] != cellSizes[1]) {
            ss = this.model.getSheet(cellSizes[1]);
            if (ss != null) {
                sheetName = sheetName + ":" + ss.getName();
            }
        }
        return escapeQuotes(sheetName);
    }

    public RegionSelection[] getFormulaTraceCell() {
        return ((Sheet) this.activeSheet).getFormulaTrace();
    }

    public FreezeDivider getFreezeDivider() {
        // The divider is created on first request and reused afterwards.
        if (this.freezeDivider == null) {
            this.freezeDivider = new FreezeDivider(this);
        }
        return this.freezeDivider;
    }

    public Rect getGlobleRect() {
        // A new rectangle is returned on each call, so callers may keep or change it.
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        return visibleRect;
    }

    public FreezePaneView getHSplitDivider() {
        return this.hSplitDivider;
    }

    public VChart getIVChart() {
        return getSheetChart();
    }

    public int getIndex() {
        return 0;
    }

    public TouchSelectionHandler getListView() {
        return this.listView;
    }

    public SheetShapeController getMediator() {
        return this.shapeMediator;
    }

    public SheetShapeView getMediatorComponent() {
        return (SheetShapeView) this.shapeMediator.getView();
    }

    public BasicRange getMergeCell(int row, int col) {
        return this.activeSheet.getMergeCell(row, col);
    }

    public SpreadsheetBook getModel() {
        return this.model;
    }

    public int getMouseInt() {
        return this.mouseState;
    }

    public int getOffsetX() {
        return this.sheetViewModel.getFreezeRow();
    }

    public int getOffsetY() {
        return this.sheetViewModel.getFreezeColumn();
    }

    // Splits the used area, shapes included, into pages of 20 rows by 8 columns.
    public int[][] getPageArray() {
        List<Integer> xCoord = new ArrayList();
        List<Integer> yCoord = new ArrayList();
        GraphicsMediator gm = getMediator();
        int maxC = getActiveSheet().getSheetData().getMaxDataColumn();
        int maxR = getActiveSheet().getSheetData().getMaxDataRow();
        xCoord.clear();
        // The row loop includes maxR, while the column loop below stops before maxC.
        for(int i = 0; i <= maxR; ++i){
            xCoord.add(getActiveSheet().getMaxCellDataColumn(i));
        }
        if(xCoord.size()>0){
            maxC = Collections.max(xCoord);
        }
        for(int j = 0; j < maxC; ++j){
            yCoord.add(((Sheet) this.activeSheet).getMaxCellDataRow(j));
        }
        if(yCoord.size()>0){
            maxR = Collections.max(yCoord);
        }
        yCoord.clear();

        // The end row and end column of every current shape can widen the area past the cell data.
        ShapeObject[] objects = ((GraphicsEditView) gm.getView()).getCurrentObjects();
        if(null!=objects){
            for(int index = 0;index < objects.length;index++){
                maxC = Math.max(objects[index].getEndColumn(),maxC);
                maxR = Math.max(objects[index].getEndRow(),maxR);
            }
        }
        int m = 20;
        int n = 8;

        // This is ceiling division: 40 rows give 2 page rows, and 41 rows give 3.
        int pageRowNum = maxR%m == 0 ? maxR/m : maxR/m+1;
        int pageColNum = maxC%n == 0 ? maxC/n : maxC/n+1;
        int[][] pageArray = new int[pageRowNum*pageColNum][];
        int index = 0;
        for(int pageRow = 0; pageRow < pageRowNum; ++pageRow){
            for(int pageCol = 0; pageCol < pageColNum; ++pageCol){
                int[] temp = {pageRow, pageCol};
                pageArray[index++] = temp;
            }
        }
        return pageArray;
    }

    @Override
    public TreeNode[][] getPivotCell() {
        // This always returns an empty array.
        return new TreeNode[0][];
    }

    public int getPreSheetID() {
        return this.activeSheetId;
    }

    public int getRCRangeFlag() {
        return this.density;
    }

	private int tableType;

	private int[] trueColumns;

	private int cachedColumnCount;

	private int cachedSplitX;

	private int cachedSplitY;

	private int handleFlags;

	/**
	 * The defined name that covers each of the ranges on the active sheet, as getRangeName()
	 * finds it: null when a range has none, the first in sort order when they have several.
	 */
	public String getRangeName(emo.commonobj.RangeAddress[] ranges) {
		NameFunction nameFunction = NameFunction.getFunction(model);
		if (nameFunction == null || ranges == null || ranges.length == 0) {
			return null;
		}
		String[] names = new String[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			emo.commonobj.RangeAddress range = ranges[i];
			names[i] = nameFunction.getNameAt(this.activeSheet, range.startRow, range.startColumn, range.endRow, range.endColumn);
			if (names[i] == null) {
				return null;
			}
		}
		ArrayKit.sort(names);
		return names[0];
	}

	/**
	 * Shows the defined name that matches the current selection in the formula bar. Returns false
	 * without touching the bar when a shape is selected, when the book has no named vector, or
	 * when any selected range has no name.
	 */
	public boolean getRangeName() {
		// Shows the defined name matching the current selection in the formula bar
		if (!((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject()
				&& model.getNamedVector() != null) {
			Vector<BasicRange> selectVector = this.getSelectVector();
			int mergeCount = 0;
			Vector<BasicRange> mergeVector = activeSheet.getMergeVector();
			if (mergeVector != null) {
				mergeCount = mergeVector.size();
			}

			NameFunction nameFunction = NameFunction.getFunction(model);
			Vector<String> names = new Vector<String>();

			for (int i = 0; i < selectVector.size(); ++i) {
				BasicRange range = selectVector.get(i);
				String name = null;
				if (nameFunction != null) {
					name = nameFunction.getNameAt(this.activeSheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
				}

				// A range that exactly covers a merged area is looked up again by its top-left
				// cell alone, so a name given to that cell also counts for the whole merged block.
				if (name == null) {
					boolean isMerged = false;

					for (int j = 0; j < mergeCount; ++j) {
						BasicRange merged = mergeVector.get(j);
						if (merged.getStartRow() == range.getStartRow() && merged.getStartColumn() == range.getStartColumn()
								&& merged.getEndRow() == range.getEndRow() && merged.getEndColumn() == range.getEndColumn()) {
							isMerged = true;
							break;
						}
					}

					if (isMerged) {
						name = null;
						if (nameFunction != null) {
							name = nameFunction.getNameAt(this.activeSheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn());
						}
					}
				}

				// One unnamed range is enough to give up, so a partly named selection never shows
				// a name.
				if (name == null) {
					return false;
				}

				names.add(name);
			}

			int nameCount = names.size();
			if (this.getSsMainControl().isFormulaSelect()) {
				if (nameCount == 1) {
					MainApp.getInstance().getMainControl().formulaBar.setAddress(this.rangeSelector.getSheetPrefix().concat((String) names.get(0)));
				} else {
					// Only reached with an empty selection vector; the address is left as it was.
					if (nameCount <= 0) {
						return true;
					}

					// With several names, the first one after sorting is shown, so the result does
					// not depend on selection order.
					String[] ss = new String[nameCount];
					System.arraycopy(names.toArray(), 0, ss, 0, nameCount);
					ArrayKit.sort(ss);
					MainApp.getInstance().getMainControl().formulaBar.setAddress(this.rangeSelector.getSheetPrefix().concat(ss[0]));
				}
			} else if (nameCount == 1) {
				MainApp.getInstance().getMainControl().formulaBar.setAddress((String) names.get(0));
			} else {
				if (nameCount <= 0) {
					return true;
				}

				String[] ss = new String[nameCount];
				System.arraycopy(names.toArray(), 0, ss, 0, nameCount);
				ArrayKit.sort(ss);
				MainApp.getInstance().getMainControl().formulaBar.setAddress(ss[0]);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the first selected object counts. Returns 0 when nothing is selected or that object is
	 * being edited.
	 */
	public float getRotateAngle() {
		float rotate = 0f;

		GraphicsMediator mediator = getMediator();
		if (mediator != null) {
			ShapeObject[] selectedObjects = mediator.getSelectedObjects();
			if (selectedObjects != null && selectedObjects.length > 0) {
				if (selectedObjects[0] != null && !selectedObjects[0].isEditing()) {
					rotate = selectedObjects[0].getRotateAngle();
				}
			}
		}

		return rotate;
	}

	public RowHeaderController getRowHeader() {
		return rowHeader;
	}

	/**
	 * Full screen mode or a hidden header gives a width of 0.
	 */
	public int getRowHeaderWidth() {
		if (MainApp.getInstance().isFullScreen()) {
			return 0;
		}

		int headerWidth = 0;
		if (sheetViewModel.hasHeader()) {
			RowHeaderController header = rowHeader;
			if (header != null) {
				headerWidth = header.getRowHeaderWidthAt(zoomScale);
			}
		}

		return headerWidth;
	}

	public int getRowHeight(int row) {
		return activeSheet.getViewRowHeight(row, this.zoomScale);
	}

	public IYozoApplication.AppScrollInterface getScrollInterface() {
		return scrollInterface;
	}

	public CellSelection getSelectBorder() {
		return selectionModel;
	}

	/**
	 * Created on first use, so this never returns null.
	 */
	public SheetRangeSelection getSelectRange() {
		if (rangeSelector == null) {
			rangeSelector = new SheetRangeSelection(this);
		}

		return rangeSelector;
	}

	public int[] getSelectSheetsID() {
		return sheetTabBar.getSheetsModel().getSheetIds();
	}

	public Vector<BasicRange> getSelectVector() {
		return activeSheet.getSelectVector(activeViewId);
	}

	public VChart getSheetChart() {
		return chartView;
	}

	public SheetTabBar getSheetTabBar() {
		return sheetTabBar;
	}

	/**
	 * Pane 1 existing means the view has a second pane to the right. The end is then the split
	 * position plus that pane's width. A split of 0 falls back to the origin, and the tab bar
	 * margin is added when freeze type bits 3 are set.
	 */
	public int getSheetViewEndX() {
		SelectionState state = sheetViewModel.getPanes()[1];
		if (state != null) {
			int endX = 0;
			if ((getSplitFreezeType() & 3) != 0) {
				endX = SheetLayout.tabBarMargin;
			}

			int splitX = this.getSplitX();
			if (splitX == 0) {
				splitX = this.getViewX();
			}

			endX = endX + splitX + this.getRegionSize(0, 1);
			return endX;
		} else {
			return this.getViewX() + this.getRegionSize(0, 0);
		}
	}

	/**
	 * Mirrors getSheetViewEndX, using pane 2 and the vertical split.
	 */
	public int getSheetViewEndY() {
		int endY = 0;
		int value = 0;
		SelectionState state = sheetViewModel.getPanes()[2];
		if (state != null) {
			if ((getSplitFreezeType() & 3) != 0) {
				endY = SheetLayout.tabBarMargin;
			}

			value = getSplitY();
			if (value == 0) {
				value = getViewY();
			}

			endY += value + getRegionSize(1, 2);
		} else {
			endY = getViewY();
			value = getRegionSize(1, 0);
			endY += value;
		}

		return endY;
	}

	public emo.ss.model.state.SheetView getSheetViewModel() {
		return this.sheetViewModel;
	}

	public boolean getShowCircleCell() {
		return this.activeSheet.getShowCircleCell();
	}

	/**
	 * While editing, returns {null, chart editor} if the editor is a VChart. Otherwise it needs
	 * exactly one selected object of type 3 whose data is an ApplicationChart. All other cases
	 * return null.
	 */
	public Object[] getSolidAndVChart() {
		Object[] result;
		if (this.isEditing()) {
			if (getSsMainControl().getCellEditorComponent() instanceof VChart) {
				result = new Object[]{null, getSsMainControl().getCellEditorComponent()};
				return result;
			}
		} else {
			ShapeObject[] selectedObjects = this.shapeMediator.getSelectedObjects();
			if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3 && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
				result = new Object[]{selectedObjects[0], ((ApplicationChart) selectedObjects[0].getDataByPointer()).getVChart()};
				return result;
			}
		}

		return null;
	}

	public int getSplitFreezeType() {
		return sheetViewModel.getSplitFreezeType();
	}

	public int getSplitOffsetX() {
		return sheetViewModel.getSplitOffsetX();
	}

	public int getSplitOffsetY() {
		return sheetViewModel.getSplitOffsetY();
	}

	/**
	 * A negative cache means stale. With freeze type bits 12 set, the model's split is a column
	 * index and is turned into a width from the origin. For example, origin 0, first visible
	 * column 2, split 5 and columns of 64 give 3 * 64 = 192.
	 */
	public int getSplitX() {
		if (cachedSplitX < 0) {
			cachedSplitX = sheetViewModel.getSplitX();
			int startColumn = 0;
			if ((sheetViewModel.getSplitFreezeType() & 12) != 0) {
				SelectionState state = (SelectionState) sheetViewModel.getPane(0);
				startColumn = state.getStartColumn();
				// A split at or before the first visible column has no width, so it is cached as
				// 0.
				if (cachedSplitX <= startColumn) {
					cachedSplitX = 0;
					return 0;
				}

				int width = sheetViewModel.getOriginX();

				for (int column = startColumn; column < cachedSplitX; ++column) {
					width += getColumnWidth(column);
				}

				cachedSplitX = width;
			}
		}

		return cachedSplitX;
	}

	/**
	 * Same rule as getSplitX, using row heights from the first visible row of pane 0.
	 */
	public int getSplitY() {
		if (cachedSplitY < 0) {
			cachedSplitY = sheetViewModel.getSplitY();
			int startRow = 0;
			if ((sheetViewModel.getSplitFreezeType() & 12) != 0) {
				SelectionState state = (SelectionState) sheetViewModel.getPane(0);
				startRow = state.getStartRow();
				if (cachedSplitY <= startRow) {
					cachedSplitY = 0;
					return 0;
				}

				int height = sheetViewModel.getOriginY();

				for (int row = startRow; row < cachedSplitY; ++row) {
					height += getRowHeight(row);
				}

				cachedSplitY = height;
			}
		}

		return cachedSplitY;
	}

	public CellEditorController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}

	public int getStatusFlags() {
		return dirtyFlags;
	}

	public int getTabFirstSheet() {
		return ((WorkBook) model).getBookViewModel(activeViewId).getLevel();
	}

	public int getTableType() {
		return mode;
	}

	public EUndoManager getTextUndoManger() {
		return undoManager2;
	}

	public int[] getTrueColumns() {
		return trueColumns;
	}

	public SheetRenderer getUI() {
		return renderer;
	}

	public FreezePaneView getVSplitDivider() {
		return vSplitDivider;
	}

	public RegionBuffer getValidateAddress() {
		return ((Sheet) activeSheet).getValidateAddress();
	}

	public int getViewHeight() {
		return sheetViewModel.getExtentY();
	}

	public int getViewWidth() {
		return sheetViewModel.getExtentX();
	}

	public int getViewX() {
		return sheetViewModel.getOriginX();
	}

	public int getViewY() {
		return sheetViewModel.getOriginY();
	}

	public float getZoom() {
		return zoomScale;
	}

	/**
	 * R1C1 text with offsets is used only in data table RC mode.
	 */
	public String getAddressText(int startRow, int startColumn, int endRow, int endColumn, int colOffset, int rowOffset) {
		String text;
		if (!UndoHelper.isDataTableRcMode()) {
			text = SheetUtils.toRangeText(startRow, startColumn, endRow, endColumn);
			return text;
		} else {
			text = RangeAddressFormatter.formatR1C1AddressWithOffset(
					startRow, startColumn, endRow, endColumn, rowOffset, colOffset);
			return text;
		}
	}

	/**
	 * True when any bit of flag is set, not all of them.
	 */
	public boolean hasInputFlag(int flag) {
		return (flag & dragHandleSize) != 0;
	}

	/**
	 * Does nothing without an auditing controller. Traces on every selected sheet are replaced
	 * with an empty array, not null.
	 */
	public void clearFormulaTraces() {
		if (auditingController != null) {
			int[] sheetIndexes = model.getSelectSheetsIndex(activeViewId);
			int i = 0;

			for (int length = sheetIndexes.length; i < length; ++i) {
				Worksheet worksheet = model.getSheetFromIndex(sheetIndexes[i]);
				if (worksheet != null) {
					Sheet sheet = (Sheet) worksheet;
					RegionSelection[] traces = sheet.getFormulaTrace();
					if (traces != null && traces.length != 0) {
						sheet.setFormulaTrace(new RegionSelection[0]);
					}
				}
			}
		}

	}

	public void detachUndoListener(SimpleTextView textView) {
		textView.getDocument().removeUndoListener(undoManager2);
		if (undoManager2 != null) {
			undoManager2.discardAllEdits();
		}

	}

	public void onRelease() {
	}

	/** Whether the sheet is split or frozen (a pane besides the top-left one exists). */
	public boolean hasFrozenPane() {
		return cornerPaneVisible || hasTopRightRegion || bottomPaneVisible;
	}

	public void unmergeSelection() {
		unmergeSelectedRanges(false);
	}

	/**
	 * Per ImageObserver, the bits 0xa0 are ALLBITS and ABORT. Returning false once either is set
	 * stops further updates for that image.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		invalidateView();
		return (infoflags & 0xa0) == 0;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// With hardware acceleration the mediator component is invalidated as well, so it repaints
		// together with this view.
		if (isHardwareAccelerated()) {
			getMediatorComponent().invalidate();
		}
	}

	/**
	 * Editing counts only when the editor component is a child of this view.
	 */
	public boolean isEditing() {
		return MainApp.getInstance() != null && getSsMainControl().getCellEditor() != null && getSsMainControl().getCellEditorComponent().getParent() == this;
	}

	public boolean isPageBreakPreview() {
		return activeSheet.isPageBreakPreview(activeViewId);
	}


	/**
	 * Switches each listed sheet into page break preview (mode 1) or out of it (mode 0). Chart
	 * sheets and sheets already in the requested state are skipped. Returns the ids that switched,
	 * in reverse of the input order.
	 */
	public int[] applyPageBreakMode(int[] ids, int mode) {
		int[] changed = new int[ids.length];
		int count = 0;
		int currentIndex = model.getSheetIndex(activeSheet);
		model.getPasteManager().dispose();
		Worksheet sheet;
		if (ids.length >= 1) {
			for (int i = ids.length - 1; i >= 0; --i) {
				sheet = model.getSheet(ids[i]);
				if (sheet != null && !sheet.getSheetChartFlag()) {
					boolean preview = sheet.isPageBreakPreview(activeViewId);
					float zoomPercent = sheet.getZoomPercent(this.activeViewId);
					float zoom = 1.0F;
					boolean switched = false;
					if (mode == 0 && preview) {
						sheet.setPageBreakPreview(false, activeViewId);
						sheet.setPageBreak(true);
						zoom = sheet.getNormalZoom(activeViewId);
						switched = true;
					} else if (mode == 1 && !preview) {
						sheet.setPageBreakPreview(true, activeViewId);
						sheet.setPageBreak(true);
						zoom = sheet.getPreviewZoom(activeViewId);
						switched = true;
					}

					if (switched) {
						checkCellError(selectionModel.getActiveRow(), selectionModel.getActiveColumn());
						changed[count++] = ids[i];
						// Zooms are compared as whole percents, so 0.754 and 0.758 both give 75
						// and cause no update.
						int oldZoom = (int) (zoomPercent * 100.0F);
						int newZoom = (int) (100.0F * zoom);
						if (oldZoom != newZoom) {
							if (ids[i] == currentIndex) {
								this.setShapeZoom(zoom);
							}

							sheet.setZoomPercent(zoom, this.activeViewId);
							setShapeZoom(zoom);
						}
					}
				}
			}

		}

		// The array is trimmed to the number of sheets that actually switched.
		if (count == ids.length) {
			return changed;
		} else {
			int[] ints = new int[count];
			System.arraycopy(changed, 0, ints, 0, count);
			return ints;
		}
	}

	public Rectangle getCellBounds(int row, int column) {
		int regionId = getActiveRegionViewID();
		return getBoundsInRegion(regionId, row, column, true);
	}

	public boolean hasStatusFlag(int flag) {
		return (flag & dirtyFlags) != 0;
	}

	public void removeRangeListener(RangeChangeListener listener) {
		rangeSelector.removeSelectionListener(listener);
	}

	/**
	 * Selected shapes are cleared first, so the unmerge acts on cells. Traces inside each range
	 * are removed only when the unmerge succeeded, while the selection is set again in every case.
	 */
	public void unmergeSelectedRanges(boolean flag) {
		Vector<BasicRange> ranges = getSelectVector();
		if (shapeMediator != null && shapeMediator.getView().isSelected()) {
			shapeMediator.clearSelectionDefault();
			this.refreshSelection();
		}

		if (model.unmergeCells(ranges, flag)) {
			int size;
			if (auditingController != null) {
				size = ranges.size();

				for (int i = 0; i < size; ++i) {
					BasicRange range = ranges.get(i);
					int startRow = range.getStartRow();
					int startColumn = range.getStartColumn();
					int endRow = range.getEndRow();
					int endColumn = range.getEndColumn();
					auditingController.removeTracesWithin(startRow, startColumn, endRow, endColumn);
					auditingController.removeTracesInRect(startRow, startColumn, endRow, endColumn);
				}
			}
		}
		this.setSelectVector(ranges);

	}

	public void layoutEditor() {
		this.layoutEditor(false);
	}

	public Rectangle getBoundsInRegion(int region, int row, int column, boolean fullRegion) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		return fillCellBounds(rect, region, row, column, fullRegion);
	}

	/**
	 * Returns 0 when no merged area lies inside the selection or the sheet has no merges. Returns
	 * 1 for two or more contained merges, or one merge within a multi-range selection. Returns 2
	 * only when the single selected range is exactly that merged area.
	 */
	public int getMergeState() {
		Vector<BasicRange> mergeVector = activeSheet.getMergeVector();
		Vector<BasicRange> selectVector = getSelectVector();
		if (mergeVector != null && selectVector != null) {
			int mergeCount = mergeVector.size();
			int selectCount = selectVector.size();
			if (mergeCount == 0) {
				return 0;
			} else {
				int matchCount = 0;
				BasicRange selected = null;
				BasicRange matched = null;

				for (int i = 0; i < selectCount; ++i) {
					selected = selectVector.get(i);

					for (int j = 0; j < mergeCount; ++j) {
						BasicRange merged = mergeVector.get(j);
						// Containment is inclusive, so a selection equal to the merged area counts
						// as containing it.
						if (selected.getStartRow() <= merged.getStartRow() && selected.getStartColumn() <= merged.getStartColumn()
								&& selected.getEndRow() >= merged.getEndRow() && selected.getEndColumn() >= merged.getEndColumn()) {
							++matchCount;
							if (matchCount >= 2) {
								return 1;
							}

							matched = new BasicRange(merged);
						}
					}
				}

				if (matchCount == 0) {
					return 0;
				} else if (matchCount == 1 && selectCount > 1) {
					return 1;
				} else {
					// Here selectCount is 1, so selected is the only range and matched is its one
					// contained merge.
					return selected.getStartRow() == matched.getStartRow() && selected.getStartColumn() == matched.getStartColumn()
							&& selected.getEndRow() == matched.getEndRow() && selected.getEndColumn() == matched.getEndColumn() ? 2 : 1;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * Indexes beyond row 65535 or column 16383, or below 0, leave rect as passed in.
	 */
	public Rectangle fillCellBounds(Rectangle rect, int region, int row, int column, boolean fullRegion) {
		if (row >= 0 && column >= 0 && row <= 65535 && column <= 16383) {
			rect.height = getRowHeight(row);
			rect.width = getColumnWidth(column);
			rect.x = this.computeColumnOffset(region, column, fullRegion);
			rect.y = this.computeRowOffset(region, row, fullRegion);
		}

		return rect;
	}

	public boolean stopAllEditing() {
		return stopAllEditing(true);
	}

	/**
	 * A null source is ignored. For the view's own event on table type 0, the earlier sheet
	 * selection is restored from the tab bar and activeSheet is read again.
	 */
	@Override
	public void onIndexedValue(Object source, int type) {
		if (source == null) {
			return;
		}

		boolean isSelf = source == this;

		if (isSelf) {
			boolean sheetWithDelay = true;
			if (mode == 0) {
				setSelectSheets(sheetTabBar.getOldSelect());
				int sheetID = model.getSheetIndex(activeSheetId);
				sheetTabBar.setVisibleSheet(sheetID);
				sheetWithDelay = sheetTabBar.selectSheetWithDelay(sheetID, false, true, false);
				activeSheet = model.getSheet(activeSheetId);
				sheetTabBar.refreshSheetsState();
			}

			// Type 0 stops editing only when the delayed sheet selection returned true; type 1
			// always finishes editing.
			if (sheetWithDelay && type == 0) {
				stopEditing();
			} else if (type == 1) {
				finishEditing();
			}
		} else {
			if (mode == 0) {
				setSelectSheets(sheetTabBar.getOldSelect());
				int sheetID = model.getSheetIndex(activeSheetId);
				sheetTabBar.setVisibleSheet(sheetID);
				sheetTabBar.selectSheetWithDelay(sheetID, false, false, false);
				activeSheet = model.getSheet(activeSheetId);
				sheetTabBar.refreshSheetsState();
			}
		}

		// Cached cell sizes and all range selections are dropped on every non-null event.
		cellSizes = null;
		this.getSelectRange().clearRanges();
	}


    /**
     * Places and sizes the in-cell text editor over the editing cell. It grows right, left or both
     * ways by alignment, and clips at the pane bounds. When calcFrozen is true, all text is
     * selected. The flag is always stored as the editor's tag.
     */
    public void layoutEditor(boolean calcFrozen) {
        int viewId = getActiveRegionViewID();
        int r = getEditingRow();
        int c = getEditingColumn();
        // Auto-recover is switched off while the editor is moved and resized. The finally block at
        // the end sets it again on every exit, including the early returns inside the try.
        RealTimeSaver autoRecoverConfig = model.getMainSave();
        boolean isAllowReadOnly = autoRecoverConfig.isReadOnlyAllowed();
        autoRecoverConfig.setAutoRecover(false);
        try {
            CellEditorHost textEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (textEditor == null) return;
            if (!(textEditor instanceof InCellEditor)) return;
            TextObjectEditor editor = ((InCellEditor) textEditor).getCellObject();
            SimpleTextView compent = editor.getEWord();

            int[] is = new int[2];
            compent.getLocationInWindow(is);
            // A negative window position on either axis ends layout without moving the editor.
            if (is[0] < 0) return;
            if (is[1] < 0) return;

            BasicRange cellRange = SheetLayoutUtil.findMergedRange(activeSheet, r, c);
            // When either bit of 0xc is set in the split/freeze type of the active view, a merged
            // cell takes its region view from its top-left cell instead of from the editing cell,
            // so the editor is placed in the pane where the merge starts.
            if (cellRange != null && (activeSheet.getSplitFreezeType(activeViewId) & 0xc) != 0) {
                viewId = SheetLayoutUtil.getRegionAt(this, true, cellRange.getStartColumn(), cellRange.getStartRow());
            }
            // The library attribute falls back to the book's standard attribute, so cellAttr is
            // never null below.
            DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(model.getLibSet(), activeSheet, r, c);
            if (cellAttr == null) {
                cellAttr = model.getStandardAttribute();
            }
            if (cellRange != null) {
                // A merged range is hidden only when both its first and last rows, or both its
                // first and last columns, are hidden.
                boolean isRowAllHide = activeSheet.isRowHide(cellRange.getEndRow()) && activeSheet.isRowHide(cellRange.getStartRow());
                boolean iscolumnAllHide = activeSheet.isColumnHide(cellRange.getEndColumn()) && activeSheet.isColumnHide(cellRange.getStartColumn());
                if (isRowAllHide || iscolumnAllHide) {
                    // The hidden case ends the same way as a normal layout: select all when
                    // calcFrozen, then store the flag as the tag. The bounds stay unchanged.
                    compent.setVisibility(View.INVISIBLE);
                    if (calcFrozen) {
                        compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
                    }
                    compent.setTag(calcFrozen);
                    return;
                }
            } else if (activeSheet.isRowHide(r)) {
                compent.setVisibility(View.INVISIBLE);
                if (calcFrozen) {
                    compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
                }
                compent.setTag(calcFrozen);
                return;
            }
            int textHeight;
            Dimension size = compent.getUI().getPreferredSize(compent);
            STAttrStyleManager styleManager = compent.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet tempSet = new ESimpleAttributeSet();
            int textWidth = (int) size.getWidth() - 7;
            // For rotation other than 0, 90 or -90, the measured text width is replaced by the
            // calculated cell width.
            if (allowFocusChange(cellAttr.isWrap)) {
                if (cellAttr.degree != 0 && cellAttr.degree != 90 && cellAttr.degree != -90) {
                    textWidth = SheetLayoutUtil.getTextWidth(activeSheet, r, c, false);
                }
            }
            textHeight = (int) size.getHeight() - 1;
            int zoom = 0;

            Rectangle rect = getBoundsInRegion(viewId, r, c, true);

            int columnEdge = getColumnEdge(viewId);
            int rowEmoge = getRowEdge(viewId);
            if (cellRange != null) {
                int startColumn = cellRange.getStartColumn();
                // A merge's size is clipped to the pane's last column and row.
                rect.width = getColumnsWidthSum(startColumn, Math.min(cellRange.getEndColumn(), columnEdge));
                rect.height = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge));
                // zoom is 1 only when the cell is merged. Every later zoom != 0 test therefore
                // guarantees that cellRange is non-null.
                zoom = 1;
            }
            Rectangle pane = getPaneBounds(viewId);
            int px = pane.width;
            int py = pane.height;

            // textHeight is at least the cell's height.
            textHeight = textHeight > rect.height ? textHeight : rect.height;

            // 0: number, 1: boolean, 2: any other value
            Object obj = getCellValue(r, c);

            int type = obj instanceof Double || obj instanceof Long ? 0 :
                    obj instanceof Boolean ? 1 : 2;

            int[] offset = getCellOffset();

            // The compound assignment stores the shifted x in both rect.x and startX. For example,
            // x 120 with offset 20 gives 100 in each.
            int startX = rect.x -= offset[0];
            rect.y -= offset[1];
            int horAlign = cellAttr.horAlign;
            // && binds tighter than ||, so horAlign 0 counts as left aligned only for type 2
            // values. Numbers with horAlign 0 fall through to the right-aligned branch, and
            // booleans to the centered one.
            if (horAlign == 1 || horAlign == 4 || horAlign == 0 && type == 2 || horAlign == 5) {
                // left aligned: the editor grows to the right
                if (zoom != 0 && startX + getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) > pane.x + px) {
                    // Start from the merge's visible height plus 2*getZoom() and add the rows
                    // below until the text fits or rowEmoge is reached. With 20-pixel rows, zoom 1
                    // and textHeight 50: 22, 42, 62, so dy=2 and the height is 60.
                    float boundHeight = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge)) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && cellRange.getEndRow() + dy < rowEmoge) {
                        dy++;
                        boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                    }
                    int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                    // The height is cut at the pane's bottom edge only when the editor's top lies
                    // inside the pane.
                    if (rect.y + editorHeight > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    compent.setBounds(rect.x, rect.y, px - 1, editorHeight - 1);
                    // Section sizes are divided by getZoom(), unlike the pixel bounds passed to
                    // setBounds.
                    TextControl.setSectionSize(styleManager, tempSet, (pane.x + px - rect.x - 1) / getZoom(), (editorHeight - 1) / getZoom());
                    editor.setSectionAttrs(tempSet);
                } else {
                    int right = 0;
                    // Count the extra columns on the right until their width exceeds textWidth.
                    while (right <= columnEdge) {
                        int lastColumn = zoom != 0 ? cellRange.getEndColumn() + right : c + right;
                        if (textWidth < getColumnsWidthSum(c, lastColumn)) {
                            break;
                        }
                        right++;
                    }
                    // Step back one column when the count ran past columnEdge.
                    if (c + right > columnEdge) {
                        right--;
                    }
                    int editorWidth;
                    // Text that does not wrap, or is rotated, spans the overflow columns unless
                    // horAlign is 5. Otherwise the editor keeps the cell's own width.
                    if ((!allowFocusChange(cellAttr.isWrap()) || cellAttr.degree != 0) && cellAttr.horAlign != 5) {
                        if (zoom != 0) {
                            if (right != 0) {
                                editorWidth = getColumnsWidthSum(c, cellRange.getEndColumn() + right);
                            } else {
                                editorWidth = getColumnsWidthSum(c, cellRange.getEndColumn());
                            }
                        } else if (right + c < columnEdge) {
                            editorWidth = getColumnsWidthSum(c, right + c);
                        } else {
                            editorWidth = getColumnsWidthSum(c, columnEdge);
                        }
                    } else if (zoom != 0) {
                        editorWidth = rect.width;
                    } else {
                        editorWidth = getColumnsWidthSum(c, c);
                    }
                    // Width is cut at the pane's right edge.
                    if (editorWidth + rect.x > pane.x + px) {
                        editorWidth = pane.x + px - rect.x;
                    }
                    int editorHeight;
                    if (zoom != 0) {
                        float boundHeight = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge)) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && cellRange.getEndRow() + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                        editorHeight = Math.max((int) (boundHeight - getZoom() * 2.0F), textHeight);
                    } else {
                        float boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && r + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                        editorHeight = Math.max((int) (boundHeight - getZoom() * 2.0F), textHeight);
                    }
                    // The grown height is used only when it exceeds the cell by more than 2
                    // pixels.
                    if (editorHeight > rect.height + 2) {
                        compent.setBounds(rect.x, rect.y, editorWidth - 1, editorHeight - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    } else {
                        compent.setBounds(rect.x, rect.y, editorWidth - 1, rect.height - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), rect.height / getZoom());
                    }
                    editor.setSectionAttrs(tempSet);
                    // On a hidden column the caret is hidden and the view is redrawn.
                    if (activeSheet.isColumnHide(c)) {
                        compent.getCaret().setVisible(false);
                        invalidateView();
                    }
                }
            } else if (horAlign == 2 || horAlign == 7 || type == 1 || horAlign == 6) {
                // centered: the editor grows to both sides
                if (allowFocusChange(cellAttr.isWrap())) {
                    float boundHeight;
                    if (zoom != 0) {
                        int lastRow = Math.min(cellRange.getEndRow(), rowEmoge);
                        boundHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && lastRow + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                    } else {
                        boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && r + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                    }
                    int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    // The one-pixel inset is applied here, so the setBounds calls below pass the
                    // height unchanged.
                    editorHeight--;
                    if (zoom != 0) {
                        int x = computeColumnOffset(viewId, cellRange.getStartColumn(), true);
                        // Centered wrapped text uses the editor's maximum width scaled by zoom.
                        int editorWidth = (int) (editor.getMaxWidth() * getZoom());
                        if (editorWidth + x > pane.x + px) {
                            editorWidth = pane.x + px - x;
                        }
                        compent.setBounds(x, rect.y, editorWidth - 1, editorHeight);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    } else {
                        int editorWidth = (int) (editor.getMaxWidth() * getZoom()) - 1;
                        int x = computeColumnOffset(viewId, c, true);
                        compent.setBounds(x, rect.y, editorWidth, editorHeight);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    }
                    editor.setSectionAttrs(tempSet);
                } else {
                    int firstColumn = getRegionStartColumn(viewId);
                    if (zoom != 0) {
                        int lastRow = Math.min(cellRange.getEndRow(), rowEmoge);
                        float boundHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && lastRow + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                        int editorHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow + dy);
                        if (rect.y + editorHeight > pane.y + py && rect.y < pane.y + py) {
                            editorHeight = pane.y + py - rect.y;
                        }
                        int startColumn = cellRange.getStartColumn();
                        int endColumn = cellRange.getEndColumn();
                        // Leading hidden columns of the merge are skipped.
                        while (activeSheet.isColumnHide(startColumn)) {
                            startColumn++;
                        }
                        int x = computeColumnOffset(viewId, Math.max(firstColumn, startColumn), true);
                        // This branch applies when the merge fits inside the pane horizontally.
                        if (getColumnsWidthSum(startColumn, endColumn) + x <= pane.x + px) {
                            int editorWidth;
                            // When there is less room on the left than on the right, the editor
                            // widens symmetrically from the merge.
                            if (startColumn - firstColumn < columnEdge - endColumn) {
                                int fromColumn = startColumn < firstColumn ? firstColumn : startColumn;
                                // widen by one column on each side until the text fits
                                int expand = 0;
                                // The merge is widened by one column on each side until the text
                                // fits. expand never reaches startColumn.
                                while (expand < startColumn && textWidth > getColumnsWidthSum(fromColumn - expand, endColumn + expand)) {
                                    expand++;
                                }
                                if (allowFocusChange(cellAttr.isWrap)) {
                                    editorWidth = getColumnsWidthSum(startColumn, endColumn);
                                    compent.setBounds(computeColumnOffset(viewId, startColumn, true) + 1, rect.y, editorWidth - 2, editorHeight);
                                } else {
                                    int leftColumn = fromColumn - expand;
                                    if (leftColumn > firstColumn) {
                                        // Move left past hidden columns.
                                        while (activeSheet.isColumnHide(leftColumn)) {
                                            leftColumn--;
                                        }
                                        editorWidth = getColumnsWidthSum(leftColumn, endColumn + expand);
                                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                            editorHeight = pane.y + py - rect.y;
                                        }
                                        compent.setBounds(computeColumnOffset(viewId, leftColumn, true), rect.y, editorWidth - 1, editorHeight - 1);
                                    } else {
                                        ((InCellEditor) textEditor).updateMaxWidth();
                                        if (activeSheet.isColumnHide(firstColumn)) {
                                            // When that first column is hidden, the width is twice
                                            // the maximum width.
                                            editorWidth = (int) editor.getMaxWidth() * 2;
                                        } else {
                                            editorWidth = getColumnsWidthSum(startColumn - expand, endColumn + expand);
                                        }
                                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                            editorHeight = pane.y + py - rect.y;
                                        }
                                        compent.setBounds(computeColumnOffset(viewId, firstColumn, true), rect.y, editorWidth - 1, editorHeight - 1);
                                    }
                                }
                                TextControl.setSectionSize(styleManager, tempSet, (editorWidth - 1) / getZoom(), editorHeight / getZoom());
                            } else {
                                int startColumn1 = cellRange.getStartColumn();
                                int endColumn1 = cellRange.getEndColumn();
                                int expand = 0;
                                // A merge that extends past columnEdge widens only against
                                // columnEdge and is then clamped to it.
                                if (endColumn1 > columnEdge) {
                                    while (expand <= columnEdge && textWidth >= getColumnsWidthSum(startColumn1 - expand, columnEdge)) {
                                        expand++;
                                    }
                                    endColumn1 = columnEdge;
                                } else {
                                    while (expand <= columnEdge && textWidth >= getColumnsWidthSum(startColumn1 - expand, endColumn1 + expand)) {
                                        expand++;
                                    }
                                }
                                int leftColumn = startColumn1 - expand;
                                rect.x = computeColumnOffset(viewId, leftColumn, true);
                                int editorX;
                                if (allowFocusChange(cellAttr.isWrap)) {
                                    editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn());
                                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                        editorHeight = pane.y + py - rect.y;
                                    }
                                    editorX = computeColumnOffset(viewId, cellRange.getStartColumn(), true);
                                } else {
                                    int rightColumn = endColumn1 + expand;
                                    if (rightColumn <= columnEdge) {
                                        editorWidth = getColumnsWidthSum(leftColumn, rightColumn);
                                        editorX = rect.x;
                                    } else {
                                        editorX = computeColumnOffset(viewId, startColumn1, true);
                                        editorWidth = rect.width;
                                    }
                                    if (editorWidth + editorX > pane.x + px) {
                                        editorWidth = pane.x + px - editorX;
                                    }
                                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                        editorHeight = pane.y + py - rect.y;
                                    }
                                }
                                compent.setBounds(editorX, rect.y, editorWidth - 1, editorHeight - 1);
                                TextControl.setSectionSize(styleManager, tempSet, (editorWidth - 1) / getZoom(), editorHeight / getZoom());
                            }
                        } else {
                            // A merge wider than the pane uses the editor's maximum width, cut at
                            // the pane edge.
                            int editorWidth = (int) (editor.getMaxWidth() * getZoom());
                            if (x + editorWidth > pane.x + px) {
                                editorWidth = pane.x + px - x;
                            }
                            compent.setBounds(x, rect.y, editorWidth - 1, editorHeight - 1);
                            TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), (editorHeight - 1) / getZoom());
                        }
                        editor.setSectionAttrs(tempSet);
                    } else {
                        int offsetX = computeColumnOffset(viewId, c, false) - getColumnStartPosition(viewId);
                        int columnWidth = getColumnWidth(c);
                        int space = Math.min(offsetX, getRegionSize(0, viewId) - offsetX - columnWidth);
                        int leftColumn = c - 1;
                        int rightColumn = c + 1;
                        // half is the overflow on each side, rounded up by adding 0.9 before
                        // truncation. For textWidth 151 and columnWidth 100: 25.5 + 0.9 = 26.4,
                        // giving 26. For 150 it gives 25.
                        int half = (int) ((textWidth - columnWidth) / 2.0F + 0.9F);
                        if (half > 0) {
                            int leftRemain = half;
                            int col = leftColumn;
                            // Columns to the left are consumed until half is covered or the view's
                            // first column is passed.
                            while (col >= getRegionStartColumn(viewId)) {
                                leftRemain -= getColumnWidth(col);
                                if (leftRemain <= 0) {
                                    break;
                                }
                                col--;
                            }
                            int right;
                            // Columns to the right are consumed until half is covered, up to index
                            // 16383 at most.
                            for (right = rightColumn; right <= 16383; right++) {
                                half -= getColumnWidth(right);
                                if (half <= 0) {
                                    break;
                                }
                            }
                            // Twice the smallest of the free space, the left columns and the right
                            // columns is added, so the editor grows evenly and stays centered on
                            // the cell.
                            columnWidth += Math.min(space, Math.min(getColumnsWidthSum(col, leftColumn), getColumnsWidthSum(rightColumn, right))) * 2;
                        }
                        float boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        // This loop is bounded by 65535, not by rowEmoge.
                        while (textHeight > boundHeight && r + dy < 65535) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                        int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                            editorHeight = pane.y + py - rect.y;
                        }
                        // The editor is shifted left by half the added width to keep it centered.
                        int x = computeColumnOffset(viewId, c, true) - (columnWidth - getColumnWidth(c)) / 2;
                        int editorWidth = columnWidth - 1;
                        compent.setBounds(x, rect.y, editorWidth, editorHeight - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                        editor.setSectionAttrs(tempSet);
                    }
                }
            } else if (horAlign == 3 || type == 0) {
                // right aligned: the editor grows to the left
                float boundHeight;
                if (zoom != 0) {
                    boundHeight = getScaledRowHeight(cellRange.getStartRow(), cellRange.getEndRow()) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && cellRange.getEndRow() + dy < 65535) {
                        dy++;
                        boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                    }
                } else {
                    boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && r + dy < 65535) {
                        dy++;
                        boundHeight += getRowHeight(r + dy);
                    }
                }
                int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                // A merge that overflows the pane's right edge keeps rect.x and uses the maximum
                // text width.
                if (zoom != 0 && rect.x + getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) > pane.x + px) {
                    int clippedHeight = rect.y + editorHeight > pane.y + py && rect.y < pane.y + py
                            ? pane.y + py - rect.y : editorHeight;
                    int editorWidth = (int) (editor.getMaxWidth() * getZoom()) - 1;
                    int height = clippedHeight - 1;
                    compent.setBounds(rect.x, rect.y, editorWidth, height);
                    TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), height / getZoom());
                    editor.setSectionAttrs(tempSet);
                } else {
                    // From here on, c is the merge's last column, so growth to the left is
                    // measured from the merge's right edge.
                    if (zoom != 0) {
                        c = cellRange.getEndColumn();
                    }
                    int left = 0;
                    // Count the columns to the left until their width from c reaches textWidth.
                    // The count stops at column 0.
                    while (left < c && textWidth > getColumnsWidthSum(c - left, c)) {
                        left++;
                    }
                    int firstColumn = getRegionStartColumn(viewId);
                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    int editorWidth;
                    if (!allowFocusChange(cellAttr.isWrap())) {
                        int leftColumn = c - left;
                        if (zoom != 0) {
                            // Growth is clamped at the first column of the view.
                            if (leftColumn <= firstColumn) {
                                editorWidth = getColumnsWidthSum(firstColumn, cellRange.getEndColumn()) - 1;
                                compent.setBounds(computeColumnOffset(viewId, firstColumn, true), rect.y, editorWidth, editorHeight - 1);
                            } else if (cellRange.getEndColumn() - cellRange.getStartColumn() > left) {
                                editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), c) - 1;
                                compent.setBounds(rect.x, rect.y, editorWidth, editorHeight - 1);
                            } else {
                                editorWidth = getColumnsWidthSum(leftColumn, c) - 1;
                                compent.setBounds(computeColumnOffset(viewId, leftColumn, true), rect.y, editorWidth, editorHeight - 1);
                            }
                        } else if (leftColumn <= firstColumn) {
                            editorWidth = getColumnsWidthSum(firstColumn, c) - 1;
                            compent.setBounds(computeColumnOffset(viewId, firstColumn, true), rect.y, editorWidth, editorHeight - 1);
                        } else {
                            editorWidth = getColumnsWidthSum(leftColumn, c) - 1;
                            compent.setBounds(computeColumnOffset(viewId, leftColumn, true), rect.y, editorWidth, editorHeight - 1);
                        }
                    } else if (zoom == 0) {
                        editorWidth = getColumnsWidthSum(c, c) - 1;
                        compent.setBounds(computeColumnOffset(viewId, c, true), rect.y, editorWidth, editorHeight - 1);
                    } else {
                        editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) - 1;
                        compent.setBounds(rect.x, rect.y, editorWidth, editorHeight - 1);
                    }
                    TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    editor.setSectionAttrs(tempSet);
                }
            }
            // This finish matches the hidden-cell path, with the caret made visible first.
            compent.ssRequestCaretVisible();
            if (calcFrozen) {
                compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
            }
            compent.setTag(calcFrozen);

        } finally {
            autoRecoverConfig.setAutoRecover(isAllowReadOnly);
        }


    }

	private SheetPanel sheetPanel;

	
	private int splitY;

	private int splitX;

	protected boolean isPaused;

	protected boolean isDirty;

	private boolean isRunning;

	public int getColumnOffset(int col) {
		return computeColumnOffset(getActiveRegionViewID(), col,  true);
	}

	/** 测量 列偏移**/
	public int computeColumnOffset(int pane, int column,
			boolean includeFreezedPart) {
		if (column < 0) {
			return 0;
		}
		// Column indexes above 16384 are clamped, so the widths summed below never go past that
		// column.
		if (column > 16384) {
			column = 16384;
		}
		int pivotStartRegionDx = 0;
		if (includeFreezedPart) {
			// Panes 1 and 3 start right of the vertical split. When either of the low two
			// freeze-type bits is set, they also shift by the tab bar margin.
			if (pane == 1 || pane == 3) {
				pivotStartRegionDx = getSplitX();
				int viewMode = sheetViewModel.getSplitFreezeType();
				if ((viewMode & 3) != 0) {
					pivotStartRegionDx += SheetLayout.tabBarMargin;
				}
			} else {
				pivotStartRegionDx = getViewX();
			}
		} else {
			pivotStartRegionDx = getColumnStartPosition(pane);
		}
		int pivotColumn = getRegionStartColumn(pane);
		int cacheIndex = 0;
		// Panes with an even number share the cache at 24; odd panes (1 and 3) use 33.
		if ((pane & 1) == 0) {
			cacheIndex = 24;
		} else {
			cacheIndex = 33;
		}
		int[] cell = cellSpanBuffer;
		int lastPivotCol = cell[cacheIndex + 0];
		int pivotRegionDx = 0;
		// Start again from the pane's first column if the cached column lies before it, or if the
		// target is nearer the first column than the cached one. With a first column of 10 and a
		// cached column of 50, a request for 40 reuses the cache (80 >= 60), but a request for 20
		// restarts from 10 (40 < 60).
		if (lastPivotCol < pivotColumn || (column << 1) < (lastPivotCol + pivotColumn)) {
			// 必须重新计算
			lastPivotCol = pivotColumn;
		} else {
			pivotRegionDx = cell[cacheIndex + 1];
		}
		if (column > lastPivotCol) {
			pivotRegionDx += activeSheet.getViewColumnWidth(lastPivotCol,
					column - 1, zoomScale);
		} else if (column < lastPivotCol) {
			pivotRegionDx -= activeSheet.getViewColumnWidth(column,
					lastPivotCol - 1, zoomScale);
			}
		
		// Only columns past the first column are cached, so the next request for a nearby column
		// can add or subtract a few widths instead of summing from the start.
		if (column > pivotColumn && column != lastPivotCol) {
			cell[cacheIndex + 0] = column;
			cell[cacheIndex + 1] = pivotRegionDx;
		}
		return pivotStartRegionDx + pivotRegionDx;
	}

	public void initRenderer() {
		renderer = new SheetRenderer(this);
	}

	public void resetSheetSelection(int sheetIndex) {
		Worksheet ws = model.getSheet(sheetIndex);
		// An index with no sheet is ignored and nothing is reset.
		if(ws == null) {
			return ;
		}
		rangeSelector.reset();
		emo.ss.model.state.SheetView sheetViewModel = (emo.ss.model.state.SheetView) ws.getSheetViewModel(activeViewId);
		if(sheetViewModel != null) {
			sheetViewModel.setSelectionRanges(null);
		}
	}

	public int getRowOffset(int row) {
		return computeRowOffset(getActiveRegionViewID(), row, true);
	}

	public void requestRedraw(int left, int top, int right, int bottom,
			int topRow, byte flag) {
		postInvalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		// With hardware acceleration, the mediator component is also invalidated; invalidating
		// this view alone does not repaint it.
		if (isHardwareAccelerated()) {
			this.getMediatorComponent().postInvalidate();
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		
		// A single input connection is created on first request and then reused.
		if (caretView == null) {
			caretView = new TextInputConnection(this, true);
		}
		
		if(selectionRange != null && !selectionRange.equals(selectionModel.getActiveRange())){
			RefTypeChecker.updateKind(SheetUtils.toDisplayString(model,this.getCellValue(selectionRange.getStartRow(), selectionRange.getStartColumn()), activeSheet.getCellAttr(selectionRange.getStartRow(),selectionRange.getStartColumn())));
		}
		
		outAttrs.inputType =  InputType.TYPE_CLASS_TEXT;
		
		outAttrs.inputType|=InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		outAttrs.imeOptions = 0;
		// No enter action and no fullscreen editor, so the input method stays a plain keyboard
		// over the sheet.
		outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		
		outAttrs.initialCapsMode = caretView.getCursorCapsMode(InputType.TYPE_CLASS_TEXT);
		outAttrs.initialSelStart = 0;
		outAttrs.initialSelEnd = 0;
		return caretView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Loger.d("------");
		if(disposed) {
			return;
		}
		// On gaining focus, focus is passed on to whatever is being edited: a chart title, a
		// shape, or a chart text object. If nothing is being edited, the method returns without
		// moving focus.
		if (hasFocus) {
			GraphicsMediator shapeMedia = shapeMediator;
			ShapeObject[] textObjects = shapeMedia == null ? null : shapeMedia.getSelectedObjects();
			EditorController chartMedia = getChartMediator();
			boolean isChartTitleEditing = (chartView != null && chartView.isTitleEdit());
			AbsoluteLayout uiComponent;
			if(chartView != null){
				ShapeObject[] objs = chartView.getChartMediator().getSelectedObjects();
				if(objs == null || objs.length != 1 || objs[0].getObjectType() != 3){
					return;
				}
				ApplicationChart chart = (ApplicationChart)(objs[0].getDataByPointer());
				if(chart == null || !chart.getVChart().isTitleEdit() || chart.getVChart().getWord() == null){
					return;
				}
				uiComponent = chart.getVChart().getWord();
			} else if (textObjects != null && textObjects.length > 0 || shapeView.isEditing()) {
					if(isChartTitleEditing){
						AbsoluteLayout titleWord = chartView.getWord();
						if(titleWord!=null){
							titleWord.requestFocus();
						}
					}
					uiComponent = shapeView;
			}else {
				// When no chart mediator is active, the sheet keeps focus and interaction is
				// enabled again.
				if (chartMedia == null || !(chartMedia instanceof ChartController)) {
					enableInteraction(true);
					return;
				}
				ShapeObject[] chartBoxes = chartMedia.getSelectedObjects();
				if ((chartBoxes == null || chartBoxes.length <= 0) && !chartMedia.getView().isEditing()) {
					return;
				}
				if (chartMedia.getView().isEditing()) {
					if(chartMedia.getView().getEditObject() == null){
						return;
					}
					ShapeEditor shape = chartMedia.getView().getEditObject().getDataByPointer();
					if(!(shape instanceof TextObject)){
						return;
					}
					uiComponent = ((TextObject) shape).getEWord();

					if (uiComponent == null) {
						return;
					}
				} else {
					uiComponent = (GraphicsEditView)chartMedia.getView();
				}
			}
			uiComponent.requestFocus();
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_SCROLL) {
				CopyPasteDialog.closeCopyPasteInstance();
				float spinnerLeft = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				float spinnerRight = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
				int columnWidth;
				int offset;
				// While Ctrl is held, the wheel sends action 23 with a direction flag and does not
				// scroll.
				if (isRunning) {
					if (spinnerLeft < 0 ) {
						YozoApplication.getInstance().performActionFromApplication(23, false);
					} else if ((spinnerLeft > 0)) {
						YozoApplication.getInstance().performActionFromApplication(23, true);
					}
				} else {
					if (spinnerLeft < 0 ) {
						// Scrolls by the height from the region's first row to two rows away, in
						// the wheel's direction.
						columnWidth = getRegionStartRow(getActiveRegionViewID());
						offset = getScaledRowHeight(columnWidth, (columnWidth + 2));
						scrollViewBy(0, offset);
						invalidate();
					} else if ((spinnerLeft > 0)) {
						columnWidth = getRegionStartRow(getActiveRegionViewID());
						offset = getScaledRowHeight(columnWidth, (columnWidth - 2));
						scrollViewBy(0, offset);
						invalidate();
					} 
					
					if (spinnerRight < 0) {
						offset = getRegionStartColumn(getActiveRegionViewID());
						columnWidth = getScaledRowHeight(offset, (offset + 2));
						scrollViewBy(columnWidth, 0);
						invalidate();
					} else if ((spinnerRight > 0)){
						offset = getRegionStartColumn(getActiveRegionViewID());
						columnWidth = getScaledRowHeight(offset, (offset - 2));
						scrollViewBy(columnWidth, 0);
						invalidate();
					}
				}
				
				return true;
			}
			else if(action == MotionEvent.ACTION_HOVER_EXIT){
				// Clears isRunning when the pointer leaves, so a Ctrl release that happened
				// elsewhere does not leave the wheel stuck in Ctrl mode.
				isRunning = false;
			}
		}
		
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		int what = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if(what == MotionEvent.ACTION_HOVER_MOVE || what == MotionEvent.ACTION_HOVER_ENTER){
			if (cornerHeader != null && cornerHeader.isInCorner(x, y)) {
				return this.cornerHeader.handleHover(event, x, y);
			}
			//rowheader
			if (rowHeader != null && rowHeader.inRowHeader(x, y)) {
				return rowHeader.onTouch(event, x, y);
			}
			//columnheader
			if (columnHeader != null && columnHeader.isInHeaderArea(x, y)) {
				return columnHeader.onTouchEvent(event, x, y);
			}
			if (selectionModel != null && selectionModel.hitTestHandles(x, y)) {
				return selectionModel.onTouchEvent(event, x, y);
			}

			int mouseShowState = getMouseContainState(event);
			boolean set = PointerIconUtil.setMouseIconWithShapeState(this, mouseShowState, getRotateAngle());
			if(set){
				return true;
			}
			PointerIconUtil.setMouseIcon(this, 0);
		}
		
		if(what == MotionEvent.ACTION_HOVER_EXIT){
			PointerIconUtil.setMouseIcon(this, 0);
		}
			
	   return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A Ctrl key already dispatched from onKeyPreIme is dropped here, so it does not run
		// twice.
		if(KeyModifiers.isCtrlDown(event) && isDirty){
			return false;
		}
		// These are the left and right Ctrl keys. isRunning records whether one is held, and it
		// switches the mouse wheel from scrolling to action 23.
		if (keyCode == 113 || keyCode == 114) { // 左右Ctrl键是否按下
			int action = event.getAction();
			if (action == KeyEvent.ACTION_UP) {
				isRunning = false;
			} else if (action == KeyEvent.ACTION_DOWN) {
				isRunning = true;
			}
		}
		if(keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK){
			ShapeObject[] selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
			// With shapes selected, arrow keys nudge the shapes instead of moving the cell
			// selection.
			if (selectedObjects != null && selectedObjects.length > 0
					&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
				MainApp.getInstance().getActiveMediator().nudgeObjects(NudgeKeys.keyDiversion(keyCode), KeyModifiers.isCtrlDown(event));
				return true;
			}
			if(isEditing() && ShortcutHandler.isTypingKey(keyCode)){
				CellEditorHost cellEditorHost = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
				if(cellEditorHost instanceof InCellEditor){
					SimpleTextView cellSimpleTextView = cellEditorHost.getCellEditor();
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						return cellSimpleTextView.onKeyDown(keyCode, event);
					}
					if(event.getAction() == KeyEvent.ACTION_UP){
						return cellSimpleTextView.onKeyUp(keyCode, event);
					}
				}
			}
			// The non-short-circuit & makes both handlers run every time. The key counts as
			// handled only if both return true.
			boolean editingHandled = eventProcessor.handleEditingKey(event);
			boolean keyHandled = eventProcessor.handleKeyEvent(event);
			return editingHandled & keyHandled;
		}
		return false;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		//Tab键单独判断
		if(keyCode == KeyEvent.KEYCODE_TAB){
			onKey(this, keyCode, event);
			return true;
		}
		boolean isSpecialKeys = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ;
		// Ctrl+Shift+arrow is sent to onKey here, before the input method can consume it.
		if( KeyModifiers.isCtrlDown(event) && KeyModifiers.isShiftDown(event) &&isSpecialKeys){
			//ctrl+shift+箭头直接交给onKey处理
			onKey(this, keyCode, event);
			return true;
		}
		
		if(KeyModifiers.isCtrlDown(event)){
			if (event.getAction() == KeyEvent.ACTION_UP) {
				isDirty = false;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_A
					|| keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_9
					|| keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_K || keyCode == KeyEvent.KEYCODE_D
					|| keyCode == KeyEvent.KEYCODE_R || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_V
					|| keyCode == KeyEvent.KEYCODE_MINUS
					|| isSpecialKeys//快捷键 ctrl + 箭头  都走这个方法调用
					|| keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_Y || keyCode == KeyEvent.KEYCODE_S
					|| keyCode == KeyEvent.KEYCODE_F || keyCode == KeyEvent.KEYCODE_H || keyCode == KeyEvent.KEYCODE_B
					|| keyCode == KeyEvent.KEYCODE_I || keyCode == KeyEvent.KEYCODE_U
					|| keyCode == KeyEvent.KEYCODE_LEFT_BRACKET || keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET
					|| keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_P) {
				// isDirty is cleared so the onKey call below is not rejected. It is then set, so
				// onKey ignores the same Ctrl key when it arrives again through the normal key
				// path; the Ctrl key-up clears it.
				isDirty = false;
				onKey(this, keyCode, event);
				isDirty = true;//备份值
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
		if (cellEditor != null && cellEditor instanceof InCellEditor) {
			InCellEditor inCellEditor = (InCellEditor) cellEditor;
			inCellEditor.updateCellInfo();
			TextObjectEditor obj = inCellEditor.getCellObject();
			AbsoluteLayout view = obj.getEWord();
			Boolean isMulti = (Boolean) view.getTag();
			obj.dolayout();
			layoutEditor(isMulti != null && isMulti);
			// If the cell editor has moved below the bottom of the view, the action is posted
			// once. The pending post is removed first, so repeated layouts do not queue several.
			if (SheetView.this.isEditing() && view.getTop() > SheetView.this.getHeight()) {
				SheetView.this.removeCallbacks(appActionRunnable);
				SheetView.this.post(appActionRunnable);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		super.onSizeChanged(w, h, old_w, old_h);
		// The background is resized to match the view on every size change.
		if(backgroundDrawable != null){
		backgroundDrawable.setBounds(0, 0, w, h);
		}
		refreshSignView(w, h);
		notifyScrollParamChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		int x,y;
		// State 10 swallows the whole gesture until its ACTION_UP, then resets to -1.
		if (mouseState == 10) {
			if (action == MotionEvent.ACTION_UP) {
				mouseState = -1;
			}
			return false;
		}
		
		if(disposed || activeSheet.isChartSheet()
				|| (dirtyFlags & 0x1000) != 0) {
			return false;
		}
		x = (int) event.getX();
		y = (int) event.getY();
		// In right-to-left layout, x is mirrored so the hit tests below work in left-to-right
		// coordinates.
		if(isRightToLeft()){
			x=getWidth()-x;//右从左界面touch
		}
		boolean isPointInSheet = isPointInSheetArea(x, y);

		// A gesture must start inside the sheet area. Its MOVE, UP and CANCEL events pass even
		// outside it, so a drag that leaves the sheet still ends properly.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE 
					|| action == MotionEvent.ACTION_CANCEL || isPointInSheet) {
			
			// Velocity samples are cleared before the first sample of a new gesture is added.
			if (action == MotionEvent.ACTION_DOWN) {
				eventProcessor.clearVelocity();
			}
			eventProcessor.addVelocitySample(event);
			
			if (action == MotionEvent.ACTION_DOWN) {
				this.isPaused = true;
				if (eventProcessor.isFlinging()) {
					eventProcessor.stopFling();
				}
				setFlingVelocityY(0);
				dirtyFlags &= ~4;
				ObjectClipboardMenu.getInstance().dismissDialogs();
				eventProcessor.closeCopyPasteDialogs();
				if(isPointInSheet){
					isInitialized = true;
				}
			}else if(action == MotionEvent.ACTION_MOVE){
				// isPaused starts true on DOWN and turns false as soon as a MOVE has two pointers.
				// After that it stays false until UP, so a pinch never reaches the gesture
				// detector.
				if (this.isPaused) {
					if (event.getPointerCount() != 2) {
						this.isPaused = true;
					} else {
						this.isPaused = false;
					}
				}
				// A move goes on only in a gesture whose DOWN fell in the sheet area.
				if (!isInitialized)
					return false;
			}
			
			if(action == MotionEvent.ACTION_DOWN) {
				// The range selected at touch-down is compared at UP to decide whether a selection
				// change must be reported.
				selectionRange = selectionModel.getActiveRange();
			}
			
			boolean touchHandled = handleTouchEvent(event);
			
			if(mouseState == 10) {
				return false;
			}
			
			if (!touchHandled) {
				if (action == MotionEvent.ACTION_DOWN) {
					if (!selectionModel.isResizing()) {
						mouseState = 0;
					}
					if (shapeMediator != null && shapeMediator.isAnyViewEditing()) { // 退出shape编辑状态
						shapeMediator.stopEditingView();
						}
					}
				eventProcessor.handleTouchAction(event, x, y);
				}
			// The gesture detector sees the event only while isPaused is set, and it does not see
			// it at all if the event was already handled.
			if (this.isPaused) {
				if (touchHandled || gestureDetector.onTouchEvent(event)) {
					touchHandled = true;
				} else {
					touchHandled = false;
				}
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				eventProcessor.clearVelocity();
				mouseState = -1;
				this.isInitialized = false;
				this.isPaused = false;
				if(selectionModel != null) {
					selectionModel.setRanges(null);
				}
				// 选择区域变化后更新选择状态
				if (!isEditing()) {
					
					BasicRange newRange = selectionModel.getActiveRange();
					// Action 462 is sent only when the active range changed during the gesture.
					// selCase is 13 for all cells, 12 for full rows, 11 for full columns, and -1
					// otherwise.
					if(selectionRange == null || !newRange.equals(selectionRange)) {
						int selCase = -1;
						if (selectionModel.isAllSelected()) {
							selCase = 13;
						} else if (selectionModel.isFullRow()) {
							selCase = 12;
						} else if (selectionModel.isFullColumn()) {
							selCase = 11;
						}

						ShapeObject[] shapes = null;
						if(MainApp.getInstance().getAppType() == 2
								||MainApp.getInstance().getAppType() == 1){
							shapes = MainApp.getInstance()
									.getActiveMediator().getSelectedObjects();
						}
						if(shapes != null && shapes[0] != null
								&& shapes[0].getDataByPointer() instanceof ApplicationChart){
							YozoApplication.getInstance().performActionFromApplication(
									462,
									new Object[] { 2,
											-1, null });
						}else{
							YozoApplication.getInstance().performActionFromApplication(
									462,
									new Object[] { 3,
											selCase, null });
							performRangeActions(newRange);
						}
					}
				}
				// Every gesture end reports the fling velocity through action 716, whether or not
				// the selection changed.
				YozoApplication.getInstance().performActionFromApplication(
						716, flingVelocityY);
			}
			return touchHandled;
		}
		return false;
	}

	public void resetRangeSelection() {
		this.rangeSelector.reset();
	}

	public int computeRowOffset(int pane, int row, boolean includeFreezedPart) {
        if (row < 0) {
                return 0;
        }
        // Row indexes above 65536 are clamped before any heights are summed.
        if (row > 65536) {
                row = 65536;
        }
        int pivotStartRegionDy = 0;
        if (includeFreezedPart) {
                if (pane == 2 || pane == 3) {
                        pivotStartRegionDy = getSplitY();
                        int viewMode = sheetViewModel.getSplitFreezeType();
                        if ((viewMode & 3) != 0) {
                                pivotStartRegionDy += SheetLayout.tabBarMargin;
                        }
                } else {
                        pivotStartRegionDy = getViewY();
                }
        } else {
                pivotStartRegionDy = getRowStartPosition(pane);
        }
        int pivotRow = getRegionStartRow(pane);
        // Panes 0 and 1 share the row cache at 6; panes 2 and 3 share the one at 15.
        int cacheIndex = (pane < 2) ? 6 : 15;
        int[] cell = cellSpanBuffer;
		int lastPivotRow = cell[cacheIndex + 0];
		int pivotRegionDy = 0;
		// Same cache rule as in computeColumnOffset. With a first row of 0 and a cached row of
		// 100, a request for 60 walks back from 100 (120 >= 100), while a request for 40 restarts
		// from 0.
		if (lastPivotRow < pivotRow || (row << 1) < (lastPivotRow + pivotRow)) {
			// 必须重新计算
			lastPivotRow = pivotRow;
		} else {
			pivotRegionDy = cell[cacheIndex + 1];
		}
		if (row > lastPivotRow) {
			pivotRegionDy += getScaledRowHeight(lastPivotRow, row - 1);
		} else if (row < lastPivotRow) {
			pivotRegionDy -= getScaledRowHeight(row, lastPivotRow - 1);
		}
		if (row > pivotRow && row != lastPivotRow) {
			int kk = cacheIndex;
			cell[kk + 0] = row;
			cell[kk + 1] = pivotRegionDy;
		}
		return pivotStartRegionDy + pivotRegionDy;
	}

	public void focusSheet() {
		// If the sheet has a selected shape, the shape view takes focus. Otherwise the sheet
		// itself takes focus, unless it is a chart sheet.
		if (!((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject()) {
			if (!activeSheet.isChartSheet()) {
				showSoftInput();
				requestFocus();
			}
		} else {
			shapeView.requestFocus();
		}
	}

	public void removeViewModel(int viewID) {
		model.removeBookViewModel(viewID);
		// The active view ID is read back from the book after removal, because the removed view
		// may have been the active one.
		activeViewId = model.getActiveViewID();
	}

	private int[] rowHeightCache;

	private int cachedRow;

	private int cachedColumn;

	private boolean hyperlinkStatus;

	private int scrollCurrX;

	private int scrollCurrY;

	private int touchMode;

	private int touchState;

	private int dragHandleSize;

	int viewState;

	private int keyState;

	private int dragState;

	private Drawable handleDrawable;

	public void startAuditing(int col, int width) {
		// The trace manager is created and registered as an auditing listener on first use only.
		// Later calls reuse it.
		if (auditingController == null) {
			auditingController = new TraceManager(this);
			model.addAuditingListener(auditingController);
		}
		auditingController.removeValidateAddress(col, width);
	}

	public int getScaledRowHeight(int row, int h) {
		int needH;
		// Heights above 0xffff are clamped to 0xffff before the sheet scales them.
		if(h>0xffff)
			needH = 0xffff;
		else
			needH = h;
		return activeSheet.getViewRowHeigth(row, needH, zoomScale);
	}

	public void refreshActiveTable(){
		// Only the active table refreshes. The formula bar is updated before the model is checked
		// for null.
		if(MainApp.getInstance().getActiveTable()!=this) return;
		updateFormulaBar();
		if(model==null)return;

		if(editHelper != null){
			editHelper.refresh();
		}
	}

	public void setSheetView(int nViewID) {
		model.changeBookViewID(nViewID+1, nViewID);
		activeViewId = nViewID;
		sheetTabBar.changeViewID(nViewID);
	}

	public void releaseTable(boolean isDispose){

		// Validation state and copied data are cleared on every call, and dispose runs only when
		// isDispose is false.
		CellValidator.resetValidationState(this, false);
		CopyHelper2.clearCopyState();

		if(!isDispose){
			dispose();
		}
	}

	/**
	 * 获取指定列范围的列宽和 输入列索引从 0 开始。
	 *
	 * @param colStart , 起单列索引。
	 * @param colEnd   ， 终单列索引。
	 * @return . 指定列范围的列宽和，若起单列索引大于终单列索引,返回值为 0。
	 */
	public int getColumnsWidthSum(int colStart, int colEnd) {
		// Column indices stop at 16383, so colStart 0 with colEnd 20000 sums columns 0 to 16383.
		// If colStart exceeds colEnd the loop never runs and 0 is returned.
		if(colEnd>0x3fff)colEnd=0x3fff;

		int width =0;
		for(;colStart<=colEnd;colStart++){
			width+=getColumnWidth(colStart);
		}
		return width;
	}

	/**
	 * The summed heights of rows rowStart to rowEnd, as getColumnsWidthSum sums columns: rows stop
	 * at 65535, and a start above the end gives 0.
	 */
	public int getRowsHeight(int rowStart, int rowEnd) {
		if (rowEnd > 0xffff) rowEnd = 0xffff;
		int height = 0;
		for (; rowStart <= rowEnd; rowStart++) {
			height += getRowHeight(rowStart);
		}
		return height;
	}

	public void resetCaches(boolean resetZoom, int changedState,
							int level) {
		// the split position is worked out again on its next use (getSplitX, getSplitY)
		cachedSplitX = cachedSplitY = -1;
		if (resetZoom) {
			sheetViewModel = (emo.ss.model.state.SheetView) activeSheet.getSheetViewModel(activeViewId);
			zoomScale = sheetViewModel.getZoomPercent() * Math.min(activeSheet.getRowZoom(), activeSheet.getColumnZoom());
		}
		if (changedState != 0) {
			float[] buf = cachedColumnWidths;
			// Any nonzero changedState marks all 16384 column widths as uncomputed with -1, so
			// cachedColumnWidths must hold at least 16384 entries.
			for (int i = 16383; i >= 0; i--) {
				buf[i] = -1;
			}
			int[] temp_buf;
			if (changedState > 0) {
				// The row cache is allocated and cleared only when changedState is positive and
				// the sheet has hidden rows or columns. Otherwise it keeps its old contents or
				// stays null.
				if (activeSheet.hasRowColumnHide(false , -1)) { // set the cache's values only when necessary
					temp_buf = rowHeightCache;
					if (temp_buf == null) {
						temp_buf = new int[16384];
						rowHeightCache = temp_buf;
					}
					for (int i = 16383; i >= 0; i--) {
						temp_buf[i] = -1;
					}
				}
			}
		}

		if (level > 0) {
			// invalidate cache
			int[] temp_buf = cellSpanBuffer;
			// Level above zero clears every third slot from 33 down to 0 (33, 30, ..., 3, 0), so
			// cellSpanBuffer must hold at least 34 entries. A negative level clears only slots 3,
			// 12, 21 and 30.
			for (int i = 33; i >= 0; i-=3) {
				temp_buf[i] = -1;
			}
			cachedColumn = -1;
			cachedRow = -1;
		} else if (level < 0) {
			// reset cache
			cachedColumn = -1;
			cachedRow = -1;
			int[] temp_buf = cellSpanBuffer;
			temp_buf[12] = -1;
			temp_buf[3] = -1;
			temp_buf[30] = -1;
			temp_buf[21] = -1;
		}
	}

	public float[] computeFitZoom(){
		int viewId = getActiveRegionViewID();
		float zoomPercent = getZoom();
		int minRow = 65536;
		int minCol = 16384;
		int maxRow = 0;
		int maxCol = 0;
		float width=0,height=0;
		// Shape bounds sum unscaled row heights and column widths, while range bounds sum view
		// sizes at the current zoom.
		if(shapeView.isSelected()){
			ShapeObject[] objects = shapeMediator.getSelectedObjects();
			for (ShapeObject obj : objects){
				if(minRow>obj.getStartRow()){
					minRow=obj.getStartRow();
				}
				if(minCol>obj.getStartColumn()){
					minCol=obj.getStartColumn();
				}
				if(maxRow<obj.getEndRow()){
					maxRow=obj.getEndRow();
				}
				if(maxCol<obj.getEndColumn()){
					maxCol=obj.getEndColumn();
				}
			}
			for (int i = minRow; i <= maxRow; i++) {
				height += activeSheet.getRowHeight(i);
			}
			for (int i = minCol; i <= maxCol; i++) {
				width += activeSheet.getColumnWidth(i);
			}
		} else {
			Vector<BasicRange> selectVector = getSelectVector();
			int rangeNum = selectVector.size();
			for (int i = 0; i < rangeNum; i++) {
				BasicRange range = selectVector.elementAt(i);
				if(minRow>range.getStartRow()){
					// A range spanning 65536 rows or 16384 columns covers whole rows or columns.
					// The active row or column stands in for it, so the fit does not cover the
					// entire sheet.
					if(range.getEndRow()-range.getStartRow() >= 65535){
						minRow = getActiveRow();
					}else{
						minRow=range.getStartRow();
					}
				}
				if(minCol>range.getStartColumn()){
					if(range.getEndColumn()-range.getStartColumn() >= 16383){
						minCol = getActiveColumn();
					}else{
						minCol=range.getStartColumn();
					}
				}
				if(maxRow<range.getEndRow()){
					if(range.getEndRow()-range.getStartRow() >= 65535){
						maxRow = getActiveRow();
					}else{
						maxRow=range.getEndRow();
					}
				}
				if(maxCol<range.getEndColumn()){
					if(range.getEndColumn()-range.getStartColumn() >= 16383){
						maxCol = getActiveColumn();
					}else{
						maxCol=range.getEndColumn();
					}
				}
			}
			for (int i = minRow; i <= maxRow; i++) {
				height += activeSheet.getViewRowHeight(i, zoomPercent);
			}
			for (int i = minCol; i <= maxCol; i++) {
				width += activeSheet.getViewColumnWidth(i, zoomPercent);
			}

		}
		int columnHeaderHeight = 0;
		int rowHeaderWidth = 0;
		if(sheetViewModel.hasHeader()){
			ColumnHeaderController columnHeader = this.columnHeader;
			if(columnHeader!=null){
				columnHeaderHeight= columnHeader.computeRowHeight(zoomPercent);
			}
			RowHeaderController rowHeader = this.rowHeader;
			if(rowHeader!=null){
				rowHeaderWidth= rowHeader.getRowHeaderWidthAt(zoomPercent);
			}
		}
		int viewWidth = getContentWidth(viewId);
		int viewHeight = getContentHeight(viewId);
		float sy = viewHeight/(height+columnHeaderHeight);
		float sx = viewWidth/(width+rowHeaderWidth);
		float zoom;
		// The smaller ratio wins so both dimensions fit. For example, with a view of 800 by 600
		// and content of 1000 by 400 including headers, sx is 0.8 and sy is 1.5, so the zoom
		// becomes 0.8 times the current one.
		if(sy<sx){
			zoom = sy*zoomPercent;
		} else {
			zoom = sx*zoomPercent;
		}
		// A change under 0.05 keeps the current zoom. The result is then clamped to 0.1..4 and
		// returned as zoom, first row and first column.
		if (Math.abs(zoomPercent - zoom) < 0.05f) zoom = zoomPercent;
		if(zoom>4){
			return new float[]{4.0f,minRow,minCol};
		}
		if(zoom<0.1){
			return new float[]{0.1f,minRow,minCol};
		}
		return new float[]{zoom,minRow,minCol};
	}

	@Override
	public void run(){
		if(MainControl.forEIOConvert)return;

		// The prompt is skipped during conversion, when another table is active, without a sheet,
		// or while a shape is selected.
		boolean disableTableOperate = MainApp.getInstance().getActiveTable()!=this;
		if(disableTableOperate){
			return;
		}
		if(activeSheet==null || ((SSShapeObjectManager)activeSheet.getShapeModel()).hasSelectedObject()){
			return;
		}
		CellValidator.refreshInputPrompt(this);
		checkCellError(getActiveRow(),getActiveColumn());

	}

	/**
	 * Recomputes the selection rectangles, whose last step lays out the handle rectangles
	 * (CellSelection.updateRects), and the range selector's bounds, then repaints the view.
	 */
	public void updateHandles() {
		selectionModel.updateRects();
		rangeSelector.updateBounds();
		invalidateView();
	}

	public void invalidateHandles(int x, int y) {
		// Handles are invalidated only when freshLaunch is set, both arrows exist and the column
		// header has a positive height.
		if (!freshLaunch) {
			return;
		}
		if(arrowLeft==null || arrowRight==null){
			return;
		}
		int lwidth = arrowLeft.getBounds().width();
		int lheight = arrowLeft.getBounds().height();
		int rwidth = arrowRight.getBounds().width();
		int rheight = arrowRight.getBounds().height();
		int headHeight = getColumnHeaderHeight();
		if(headHeight<=0){
			return ;
		}
		// The arrows are centred on the middle of the column header, so a 40 pixel header puts
		// them at y 20.
		int temp = headHeight / 2;
		anchorRow=x;
		anchorCol=temp;
		postInvalidate(x - dragDistance - lwidth, temp-lheight/2, x + dragDistance + rwidth,temp+ rheight/2);
	}

	public int getColumnAtX(int x){
		int wid = 0;
		int col=0;
		for(int i=0;i<16384;i++){
			wid+=getColumnWidth(i);
			if(getRowHeight(i)!=0){
				col=i;
			}

			// This returns the first column whose right edge reaches x. With every column 64 wide,
			// x = 100 gives column 1, since 64 < 100 <= 128.
			if(wid>=x){
				col=i;
				break;
			}

		}
		return col;
	}

	protected void addFormulaFunction(String function) {
		if (function == null || function.length() == 0) return;
		switch (function) {
			case "SUM":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("SUM");//插入公式
				break;
			case "AVERAGE":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("AVERAGE");//插入公式
				break;
			case "COUNT":
				// COUNT is inserted as COUNTA. Any name not listed here is ignored.
				MainApp.getInstance().getMainControl().formulaBar.addFunction("COUNTA");//插入公式
				break;
			case "MAX":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("MAX");//插入公式
				break;
			case "MIN":
				MainApp.getInstance().getMainControl().formulaBar.addFunction("MIN");//插入公式
				break;
		}

    }

	public void refreshSignView(int row,int column){
		cellEditorHost.relayout();
		if(MainApp.getInstance().isSignView()){
			MainApp.getInstance().getIsfKit().updateOverlay(false,true,false);
		}
	}

	public void setActiveRegionViewID(int viewID) {
		sheetViewModel.setActivePane(viewID);
	}

	public void setActiveSheet(int sheetIndex)  {
		// The tab bar follows only when mode is 0.
		if(mode==0){
			sheetTabBar.setActiveSheet(model.getSheetIndex(sheetIndex));
		}
	}

	public void setChartDataArea(BasicRange[] ranges ) {
		for(emo.ss.model.state.SheetView sheetView :((Sheet)activeSheet).getAllSheetViewModel()){
			if(sheetView==null)continue;
			if(ranges==null || ranges.length<1){
				sheetView.setSecondaryRanges(null);
				continue;
			}
			// Each sheet view gets its own clones, so no two views share a range object. Null
			// entries stay null, and a null or empty array clears the ranges.
			BasicRange[] copies = new BasicRange[ranges.length];
			for (int i = 0; i < ranges.length; i++) {
				if(ranges[i]!=null){
					copies[i]=  (BasicRange)ranges[i].clone();
				}
			}
			sheetView.setSecondaryRanges(copies);
		}
		BasicRange[] sheetRanges = sheetViewModel.getSecondaryRanges();
		// While a formula reference is being picked, the stored chart ranges and range marks are
		// left as they are. Only the rectangles are refreshed.
		if(!getSsMainControl().isFormulaSelect()){
			if(sheetRanges!=null){
				resetRangeSelection();
			}
			chartDataRanges = sheetRanges;
			rangeSelector.setCellRanges(sheetRanges);
		}

		rangeSelector.updateBounds();
		this.invalidateView();
	}

	public void setCurrentSelectRange(String range){
		this.currentSelectRange=range;
	}

	public void setDashSheetID(int sheetIndex){
		this.dashSheetID=sheetIndex;
	}

	public void setEnterKeyEvent(boolean isDown){
		this.enterKeyEvent=isDown;
	}

	public void setFlingVelocityY(float yVelocity) {
		flingVelocityY=yVelocity;
	}

	public void setFormulaTrace(RegionSelection[] selections) {
		((Sheet)activeSheet).setFormulaTrace(selections);
	}

	/**
	 * This method is supposed to be used to inform the view that the view gains focus
	 *
	 * @param bFlag false means losing focus, while true means gaining focus
	 */
	public void setGainFocus(boolean bFlag) {

		// With a shape selected the call returns at once, so focus is neither changed nor
		// requested.
		if(((SSShapeObjectManager)activeSheet.getShapeModel()).hasSelectedObject()){
			return;
		}
		// In sign view the call always counts as losing focus.
		if(MainApp.getInstance().isSignView()){
			bFlag = false;
		}
		if(bFlag== true){
			updateFormulaBar();
		}

		enableInteraction(bFlag);

		if(!this.isFocused()){
			if(getSsMainControl().getQuickFunctionType()!=0)
				getSsMainControl().calculateRange(getSelectVector(),activeSheet);
			if(MainApp.getInstance().getMainControl().formulaBar!=null){
				MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
			}
			requestFocus();
		}
	}

	public void setHyperlinkStatus(boolean flag){
		hyperlinkStatus=flag;
	}

	public void setInputFlag(int flag) {
		// A negative flag is an AND mask that clears bits, and any other value is ORed in. To
		// clear bit 4, pass ~4: 0b0110 & ~0b0100 gives 0b0010.
		if (flag < 0) {
			dragHandleSize &= flag;
		} else {
			dragHandleSize |= flag;
		}
	}

	public void setListView(TouchSelectionHandler listView){
		// Only the first handler is kept, and later calls are ignored.
		if(this.listView==null){
		this.listView=listView;
		}
	}

	public void setMouseInt(int mouseInt) {
		mouseState=mouseInt;
	}

	public void setOffsetX(int offsetX) {
		sheetViewModel.setFreezeRow(offsetX);
	}

	public void setOffsetY(int offsetY) {
		sheetViewModel.setFreezeColumn(offsetY);
	}

	public void setOtherTableFlag(boolean isOtherTable){
		rangeSelector.setAltSelection(isOtherTable);
	}

	public void setRangeFlag(boolean flag){
		if(!flag){
			rangeSelector.setCrossSheetEdit(false);
			rangeSelector.setVisibleFlag(true);
		}else{
			rangeSelector.setVisibleFlag(false);
		}
		rangeSelector.reset();
		getSsMainControl().setFormulaSelectFlag(flag, flag);

	}

	public void setScrollCurrX(int l) {
		scrollCurrX=l;
	}

	public void setScrollCurrY(int l) {
		scrollCurrY=l;
	}

	public void setSelectRange(BasicRange selRange) {
		setSelectedRange(selRange, true);
	}

	public void setSelectSheets(int[] sheetIndex) {
		sheetTabBar.setSelectSheets(sheetIndex);
		model.setSelectSheetsIndex(sheetIndex, activeViewId, 0L);
		if (sheetIndex.length != 1 && !getSsMainControl().canSelection()) {
			int[] activeSheets = sheetTabBar.getSheetsModel().getSelectedSheets();
			Vector<BasicRange> vector = getSelectVector();
			int row = getActiveRow();
			int column = getActiveColumn();
			// This is reached whenever the new selection is not exactly one sheet. Each selected
			// sheet gets its own clone of the current selection and the same active cell, so the
			// sheets never share one vector.
			for (int i = activeSheets.length -1; i >= 0; i--) {
				Worksheet sheet  = model.getSheet(activeSheets[i]);
				if(sheet.getSheetChartFlag()){
					Object cellData = sheet.getAuxSheet().getCellObject(202, 1);
					if(cellData instanceof ApplicationChart){
						VChart vc = ((ApplicationChart) cellData).getVChart();
						if(vc!=null){
							vc.setSelectedItem(-1);
							vc.getChartMediator().deSelectAll();
						}
					}
				}
				if(MainApp.getInstance().getMainControl().formulaBar!=null){
					MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
				}
				sheet.setSelectVector((Vector<BasicRange>) vector.clone(), activeViewId,false);
				sheet.setActiveCell(activeViewId,row, column);
			}
		}
		// With several sheets selected, the shape selection and cell editing end and the cursor is
		// hidden.
		if(sheetIndex.length>1 ){
			if(shapeMediator!=null){
				shapeMediator.clearSelectionDefault();
			}
			stopCellEditing();
			hideSoftInputIfShown();
		}
		// The action is posted on the calling thread's looper and runs 50 ms later.
		if(MainApp.getInstance().mShowComment){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					YozoApplication.getInstance().performActionFromApplication(835,null);
				}
			},50);
		}
	}

	/**
	 * Set the selected ranges.
	 * 
	 * @param vector
	 *            ranges to select, the last one becomes active
	 */
	public void setSelectVector(Vector<BasicRange> vector) {
		// An active shape selection is dropped and focus given up before cells are selected.
		if (shapeMediator != null && shapeMediator.getView().isSelected()) {
			shapeMediator.clearSelectionDefault();
			setGainFocus(false);
		}
		
		// The last range becomes the active one. An empty vector passes index -1.
		selectionModel.selectRanges(vector, vector.size() - 1, true);
	}

	/**
	 * 设置当前活动表视图中对象的缩放比例。
	 *
	 * @param zoom
	 *            . 缩放比例。
	 */
	public void setShapeZoom(float zoom) {
		ArrayList<EditHandler> bases = shapeMediator.getViewCollection();
		float scalex;//获取放大比例
		// This is the same scale as zoomScale in resetCaches: zoom times the smaller of the row
		// and column zoom. For example, zoom 1.5 with row zoom 1 and column zoom 0.8 gives 1.2.
		scalex=zoom*Math.min(activeSheet.getRowZoom(),activeSheet.getColumnZoom());
		int size = bases.size();
		for (int i = 0; i < size; i++) {
			SheetShapeView base = (SheetShapeView) bases.get(i);
			base.setViewScale(scalex);
			base.stopChartEdit();
		}
	}

	public void setShowCircleCell(boolean showFlag) {
		activeSheet.setShowCircleCell(showFlag);
	}

	/**
	 * This follows the same rule as setInputFlag: negative values clear bits by masking, and
	 * others set them.
	 */
	public void setStatusFlags(int flag) {
		if (flag < 0) {
			dirtyFlags &= flag;
		} else {
			dirtyFlags |= flag;
		}
	}

	public void setTabFirstSheet(int sheetIndex) {
		((WorkBook) model).getBookViewModel(activeViewId).setLevel(sheetIndex);
	}

	public void setTabeIndex(int tableIndex) {
	}

	/**
	 * Set scroller of view to control scrolling effect
	 * 
	 * @param scroller
	 *            Scroller to control scrolling effect
	 */
	public void setTableScroller(Scroller scroller) {
		this.scroller = scroller;
	}

	public void setTableSheetID(int sheetIndex){
		sheetTabBar.setActiveSheet(model.getSheetIndex(sheetIndex));
	}

	public void setValidateAddress(RegionBuffer rb) {
		((Sheet)activeSheet).setValidateAddress(rb);
	}

	public void setValidationCell(int[][] address) {
		if(auditingController==null){
			auditingController = new TraceManager(this);
			model.addAuditingListener(auditingController);
		}
		// Nothing happens when no addresses are stored and none are given.
		if(((Sheet)activeSheet).getValidateAddress()==null&&address==null)return;
		auditingController.setValidateAddresses(address);
		this.clearScrollPending();
	}

	public void setVisibleSheet(int sheetIndex) {
		if(mode==0) {
			sheetTabBar.setVisibleSheet(model.getSheetIndex(sheetIndex));
		}
	}

	public void setZoom(float zoom) {
		postRangeUpdate(zoom, null);
	}

    protected void setZoomNoUndo(float zoom) {
		float oldZoom = activeSheet.getZoomPercent(activeViewId);
		if(oldZoom != zoom){
			setShapeZoom(zoom);
		}
		int[] activeSheets = getSelectSheetsID();
		if(activeSheets.length>1){//同时放大所有选中表
			// The model's reset flag is off during the loop and restored to its previous value
			// afterwards.
			boolean oldResetFlag = model.getResetFlag();
			model.resetFlag(false);
			for (int i = activeSheets.length -1; i >= 0; i--) {
				Worksheet sheet  = model.getSheet(activeSheets[i]);
				// Zooms are compared as truncated whole percents, so 1.004 and 1.0 both count as
				// 100 and that sheet is skipped.
				int preZoom = (int) (sheet.getZoomPercent()*100);
				if(preZoom !=(int) (100*zoom)){
					sheet.setZoomPercent(zoom, activeViewId, 0);
				}
			}
			model.resetFlag(oldResetFlag);
		}
		else{
			if(oldZoom == zoom){
				// caches are rebuilt even when the zoom is unchanged
				resetCaches(true, 1, 1);
				return;
			}
			activeSheet.setZoomPercent(zoom, activeViewId, 0);
		}


		resetCaches(true, 1, 1);
	}

    private Worksheet editingSheet;

    private int viewPosition;

    private RulerPanel vRuler;

    @Override
    public void stopCellEditing(Object... args) {
        FormulaBar2 formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        rangeSelector.setCrossSheetEdit(false);
        CellEditorHost cellEditor = getSsMainControl().getCellEditor();
        if (cellEditor != null) {
            boolean isSheetEditor = cellEditor instanceof InCellEditor;
            if (isSheetEditor) {
                cellEditor.getCellEditor().finishComposingText();
                if (args != null && (args.length == 0 || args.length == 1 && !(Boolean) args[0]) && !enterKeyEvent && !SystemConfig.PHONE) {
                    cellEditor.getCellEditor().hideSoftInput();
                }
            }
            Object oldValue = getCellValue(activeRowIndex, activeColumnIndex);
            Object newValue = cellEditor.getEditValue();
            if (getSsMainControl().getEditViewID() == activeViewId) {
                DCellAttr attr;
                if (isSheetEditor) {
                    attr = ((InCellEditor) cellEditor).readCellAttr();
                } else {
                    attr = null;
                }
                formulaBar.showFunctionNames(false);
                formulaBar.setMessagePanelShow(false);
                // carry a font size or name that differs from the defaults over to the cell
                if (newValue instanceof ComposeElement && attr == null) {
                    ComposeElement element = (ComposeElement) newValue;
                    Document2 document = cellEditor.getCellEditor().getDocument();
                    Element2 leaf = document.getLeaf(element.getStartOffset(document));
                    float defaultSize = FontDefaults.getFontSize() / FontDefaults.getSizeScale();
                    float fontSize = document.getAttributeStyleManager().getFontSize(leaf);
                    if (defaultSize - fontSize >= 1.0F) {
                        attr = new DCellAttr();
                        attr.hasSize = true;
                        attr.size = fontSize;
                    }
                    String defaultName = FontDefaults.getFontName();
                    String asiaName = document.getAttributeStyleManager().getAsiaName(leaf);
                    if (!defaultName.equals(asiaName)) {
                        if (attr == null) {
                            attr = new DCellAttr();
                        }
                        attr.hasEnName = true;
                        attr.enname = asiaName;
                    }
                }
                if ((!(oldValue instanceof Picture) || !oldValue.equals(newValue)) && !(newValue instanceof ApplicationChart)
                        && model.setValueAt(newValue, activeRowIndex, activeColumnIndex, viewPosition % 4, attr, true) != null) {
                    View view = cellEditor.getEditorView();
                    if (view != null) {
                        if (view instanceof SimpleTextView) {
                            SimpleTextView textView = (SimpleTextView) view;
                            Worksheet[] selectSheets = getModel().getSelectSheets();
                            Vector<BasicRange> selectVector = getModel().getSelectVector();
                            boolean unsupported = !MultiCalculationSupport.canPasteRanges(getModel().getBookName(), selectSheets,
                                    selectVector);
                            // keep the caret before the closing parenthesis of the formula
                            if (getSsMainControl().isFormulaSelect() && textView.getText().trim().endsWith(")")
                                    && (int) textView.getCaret().getDot() == textView.getText().length() - 1 && !unsupported) {
                                textView.getCaret().setDot(textView.getCaret().getDot() - 1L);
                                formulaBar.getFormula().getCaret().setDot((int) textView.getCaret().getDot());
                            }
                        }
                        view.requestFocus();
                        formulaBar.caretUpdate(null);
                    }
                    return;
                }
                if (isSheetEditor) {
                    if (!CellUtil.shouldSkipAutoCorrect(getModel())) {
                        SimpleTextView textView = cellEditor.getCellEditor();
                        String text = textView.getText();
                        if (text != null && text.length() > 0) {
                            String content = text.substring(0, text.length() - 1);
                            // autocorrect a single word entry
                            if (content.indexOf(32) == -1 && content.indexOf(10) == -1 && content.indexOf(13) == -1) {
                                long startOffset = cellEditor.getStartOffset();
                                ((AutoCorrectHandler) textView.getDocument().getHandler(10))
                                        .replace(textView, startOffset + textView.getText().length() - 1L,
                                        '\u000b');
                            }
                        }
                    }
                    commitText(cellEditor.getCellEditor());
                    ((InCellEditor) cellEditor).getCellObject().stopEdit(this);
                    cellEditor.removeEditListener(this);
                }
                boolean tableEditing = MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().isEditing();
                stopCellEditing();
                if (getSsMainControl().isFormulaSelect()) {
                    getSsMainControl().setFormulaSelectFlag(false, false);
                }
                if (hasInputFlag(3)) {
                    formulaBar.setFormulaBar(activeSheet.getActiveRow(activeViewId), activeSheet.getActiveColumn(activeViewId), "");
                }
                refreshSelection();
                RulerPanel ruler = this.vRuler;
                if (ruler != null && ruler.isShowing()) {
                    updateRuler(viewPosition % 4);
                }
                setInputFlag(-4);
                if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1
                        || MainApp.getInstance().getActiveTable() == null
                        || !tableEditing) {
                    UndoHelper.getUndoManager().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 2) {
                    MainApp.getInstance().getPresentationView().getUndoManager().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 1) {
                    UndoManager wordUndoManager = MainApp.getInstance().getEWord().getUndoManager();
                    if (wordUndoManager instanceof EUndoManager) {
                        MainApp.getInstance().updateUndo((EUndoManager) wordUndoManager);
                    }
                }
            }
        }
        editingSheet = null;
        formulaBar.cancelButtonClick();
        formulaBar.formulaSelect(0L, 0L);
    }

    public void moveHandles(int row) {
        if(!freshLaunch)
            return;
        if (anchorRow == -1 || anchorCol == -1 || handleDrawable == null || overlayDrawable == null)
            return;
        int minWidth = handleDrawable.getBounds().width();
        int height2 = handleDrawable.getBounds().height();
        int maxWidth = overlayDrawable.getBounds().width();
        int height = overlayDrawable.getBounds().height();

        int top = anchorCol - height2 / 2;
        int bottom = anchorCol + height / 2;
        int left = 0;
        int right = 0;

        if (row <= anchorRow) {
            left = row - dragDistance - minWidth;
            right = anchorRow + dragDistance + maxWidth;
        } else {
            left = anchorRow - dragDistance - minWidth;
            right = row + dragDistance + maxWidth;
        }
        anchorRow = row;
        postInvalidate(left, top, right, bottom);
    }

    public float getColumnWidthCached(int column) {
        // a negative entry means the width has not been computed yet
        float width = cachedColumnWidths[column];
        if (width >= 0) {
            return width;
        }
        width = activeSheet.getViewColumnWidth(column, this.zoomScale);
        cachedColumnWidths[column] = width;
        return width;
    }

    public void clearUndoHistory() {
        if (undoManager == null) {
            undoManager = new TextUndoManager();
        } else {
            undoManager.discardAllEdits();
        }
    }

    private Bitmap bufferBitmap;

    private int cachedOffset;

    private int pendingState;


    @Override
    public void tableChanged(ETableModelEvent _e) {
        int sheetID = activeSheet.getID();
        int eSheetID = _e.getSheetID();
        int eViewID = _e.getSheetViewID();
        // A view id of -1 means the event targets the workbook's currently active view.
        if (eViewID == -1) eViewID = model.getActiveViewID();
        // sheets in these id ranges only handle events addressed to themselves
        if (((sheetID >= 465537 && sheetID <= 475536) || (sheetID >= 65537 && sheetID <= 99999))
                && sheetID != eSheetID) {
            return;
        }
        // This is the reverse rule: events coming from a sheet in these ranges are ignored by
        // every other sheet.
        if (((eSheetID >= 465537 && eSheetID <= 475536) || (eSheetID >= 65537 && eSheetID <= 99999))
                && sheetID != eSheetID) {
            return;
        }

        ConditionalFormatUtil.clearCaches();

        long eventtype = _e.getEvents();
        dirty = false;
        // This bit is handled twice. It is handled here first, with an immediate invalidate, and
        // again after all other bits, with an editor relayout.
        boolean activeSheetChanged = (eventtype & 0x200000L) != 0;
        if (activeSheetChanged) {
            _e.removeEvent(eSheetID, 2097152L);
            shapeView.stopChartEdit();
            shapeView.stopEdit();
            sheetTabBar.applySelection(model.getSelectSheetsIndex(activeViewId),
                    model.getSheetIndex(model.getViewSheet(activeViewId)));
            setVisibleSheet(model.getSheet().getID());
            requestLayout();
            if (!dirty) {
                dirty = true;
                invalidateView();
            }
        }

        boolean hasselected = ((SSShapeObjectManager) activeSheet.getShapeModel()).hasSelectedObject();

        boolean isFreezeNow = false;
        // isFreezeNow keeps the layout-bounds branches further down from touching dirty; this
        // branch has already set it.
        if ((eventtype & 0x400000L) != 0) {
            _e.removeEvent(eSheetID, 4194304L);
            dirty = true;
            isFreezeNow = true;
        }

        boolean selectorChg = (eventtype & 0x40L) != 0
                || (eventtype & 0x80L) != 0
                || (eventtype & 0x100L) != 0
                || (eventtype & 0x200L) != 0
                || (eventtype & 0x400L) != 0
                || (eventtype & 0x800L) != 0;

        if (selectorChg || (eventtype & 0x1000000L) != 0) {
            // Row/column bits 0x40, 0x80 and 0x100 take priority over 0x200, 0x400 and 0x800. When
            // a group matches, only that group's three bits are removed.
            if ((eventtype & 0x40L) == 0 && (eventtype & 0x80L) == 0 && (eventtype & 0x100L) == 0) {
                if ((eventtype & 0x200L) == 0 && (eventtype & 0x400L) == 0 && (eventtype & 0x800L) == 0) {
                    if ((eventtype & 0x1000000L) != 0) {
                        if (shapeView != null) {
                            shapeView.setChanged(true);
                        }
                    } else {
                        _e.removeEvent(eSheetID, 16777216L);
                    }
                } else {
                    resetCaches(false, 1, 1);
                    selectionModel.updateRects();
                    _e.removeEvent(eSheetID, 512L);
                    _e.removeEvent(eSheetID, 1024L);
                    _e.removeEvent(eSheetID, 2048L);
                    if (mode == 1 && this.getParent() != null) {
                        ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
                    }
                }
            } else {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 64L);
                _e.removeEvent(eSheetID, 128L);
                _e.removeEvent(eSheetID, 256L);
                if (mode == 1 && this.getParent() != null) {
                    ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
                }
            }
            // with frozen panes, check whether a selection starts inside the frozen area
            boolean needActiveResplit = false;
            if (((activeSheet.getSplitFreezeType(activeViewId) & 0xc) != 0) && selectorChg) {
                // 0x40 or 0x200 leads to a check of selection start rows against the split row
                // (30). 0x80 or 0x400 leads to a check of start columns against the split column
                // (10). Any other case (20) skips the scan.
                int curAct;
                if ((eventtype & 0x40L) != 0 || (eventtype & 0x200L) != 0) {
                    curAct = 30;
                } else if ((eventtype & 0x80L) != 0 || (eventtype & 0x400L) != 0) {
                    curAct = 10;
                } else {
                    curAct = 20;
                }
                if (curAct == 30 || curAct == 10) {
                    int hfrozenx = sheetViewModel.getSplitX();
                    int hfrozeny = sheetViewModel.getSplitY();
                    Vector<BasicRange> selV = sheetViewModel.getSelectVector(sheetViewModel.getActivePane());
                    int rsize = selV.size();
                    // The first range in the active pane that starts before the frozen boundary
                    // forces a resplit.
                    for (int k = 0; k < rsize; k++) {
                        BasicRange ra = selV.get(k);
                        if ((curAct == 10 && ra.getStartColumn() < hfrozenx)
                                || (curAct == 30 && ra.getStartRow() < hfrozeny)) {
                            needActiveResplit = true;
                            break;
                        }
                    }
                }
            }
            updateSplitPanes(needActiveResplit);

            refreshView();
            if (!isEditing()) {
                // The shared key-scrolling flag is forced off only for this updateSelection call,
                // then restored to its previous value.
                boolean isKeyScroll = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
                MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(false);
                updateSelection(true);
                MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(isKeyScroll);
            }
            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            // During formula selection the secondary ranges are left as they are, but their
            // rectangles are still recomputed.
            if (!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.updateBounds();

            if (!dirty) {
                dirty = true;
            }

            // The cell prompt and the quick-function result are updated only on a non-chart sheet
            // with no shape selected.
            if (!activeSheet.getSheetChartFlag() && !hasselected) {
                CellValidator.refreshInputPrompt(this);

                if (getSsMainControl().getQuickFunctionType() != 0) {
                    getSsMainControl().calculateRange(getSelectVector(), activeSheet);
                }
            }
        }

        if ((eventtype & 0x10L) != 0 || (eventtype & 0x20L) != 0) {
            if ((eventtype & 0x10L) != 0) {
                _e.removeEvent(eSheetID, 16L);
            } else {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 32L);
            }
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.updateBounds();
            int viewId = getActiveRegionViewID();
            // The active cell is not re-set when either the 0x400000000 bit or the 0x2000000000
            // bit is present.
            if ((eventtype & 0x400000000L) == 0 && (eventtype & 0x2000000000L) == 0) {
                this.setActiveCell(viewId, getActiveRow(), getActiveColumn());
            }
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 4L) != 0 || (eventtype & 8L) != 0) {
            if ((eventtype & 4L) != 0) {
                _e.removeEvent(eSheetID, 4L);
            }
            if ((eventtype & 8L) != 0) {
                resetCaches(false, 1, 1);
                _e.removeEvent(eSheetID, 8L);
            }
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.updateBounds();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }

            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 0x4000L) != 0 || (eventtype & 0x8000L) != 0) {
            boolean isRowDefaultHeight = (eventtype & 0x4000L) != 0;
            // If both bits are set, only the 0x4000 bit is removed here.
            _e.removeEvent(eSheetID, isRowDefaultHeight ? 16384L : 32768L);
            selectionModel.updateRects();
            this.refreshView();
            if (!dirty) {
                dirty = true;
            }
        }

        // Only one branch of this chain runs per call. 0x2000 wins over 0x1000 and 0x20000000000,
        // which in turn win over 0x40000000.
        if ((eventtype & 0x2000L) != 0) {
            _e.removeEvent(eSheetID, 8192L);
            refreshArrowBounds();
            refreshView();
        } else if ((eventtype & 0x1000L) != 0 || (eventtype & 0x20000000000L) != 0) {
            // 4096 is 0x1000 and 2199023255552 is 0x20000000000. When both are set, 0x1000 is
            // removed.
            long eventId = (eventtype & 0x1000L) != 0 ? 4096L : 2199023255552L;
            _e.removeEvent(eSheetID, eventId);
            if (!isFreezeNow && !dirty) {
                dirty = true;
            }
            refreshArrowBounds();
            refreshView();
        } else if ((eventtype & 0x40000000L) != 0) {
            _e.removeEvent(eSheetID, 1073741824L);
            if (!isFreezeNow && !dirty) {
                // This repaints only when one of the two low bits of the split/freeze type is set.
                if ((this.getSplitFreezeType() & 3) != 0) {
                    dirty = true;
                    invalidateView();
                }
            }
        }

        // 0x4000000 excludes the three layout bits in the next branch.
        if ((eventtype & 0x4000000L) != 0) {
            _e.removeEvent(eSheetID, 67108864L);
            selectionModel.updateRects();
            rangeSelector.updateBounds();
            cellEditorHost.relayout();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        } else if ((eventtype & 0x800000L) != 0 || (eventtype & 0x8000000L) != 0 || (eventtype & 0x10000000L) != 0) {
            // Only the first set bit, in the order 0x800000, 0x8000000, 0x10000000, is removed.
            long evtID = (eventtype & 0x800000L) != 0 ? 8388608L
                    : (eventtype & 0x8000000L) != 0 ? 134217728L : 268435456L;
            _e.removeEvent(eSheetID, evtID);
            if (rowHeader != null)
                rowHeader.refreshZoom();
            if (columnHeader != null)
                columnHeader.updateFontMetrics();
            requestLayout();
            cellEditorHost.relayout();
            if (mode == 1 && this.getParent() != null) {
                ((EmbedTableFrame) this.getParent()).notifyRowColumnChanged();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x20000000L) != 0) {
            _e.removeEvent(eSheetID, 536870912L);
            // Page breaks are taken from the sheet named in the event, not from activeSheet.
            Worksheet sheet = model.getSheet(_e.getSheetID());
            if (sheet.isPageBreak()) {
                PageBreakHelper.createForActiveCell(sheet).updatePageBreaks(activeViewId);
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 1L) != 0) {
            resetCaches(true, -1, 0);
            _e.removeEvent(eSheetID, 2147483648L);
            if (rowHeader != null)
                rowHeader.refreshZoom();
            if (columnHeader != null)
                columnHeader.updateFontMetrics();
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.updateBounds();
            GroupEditFactory.refresh();
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }
        // The scale is reset only when the event addresses this view's active view id.
        boolean restoreScale = (eventtype & 0x80000000L) != 0;
        if (restoreScale && eViewID == activeViewId) {
            resetCaches(true, 1, 1);
            shapeView.refreshChartEdit();
            _e.removeEvent(eSheetID, 2147483648L);
            if (rowHeader != null)
                rowHeader.refreshZoom();
            if (columnHeader != null)
                columnHeader.updateFontMetrics();
            updateSplitPanes(false);
            selectionModel.updateRects();
            rangeSelector.updateBounds();
            GroupEditFactory.refresh();
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x100000000L) != 0) {
            _e.removeEvent(eSheetID, 4294967296L);
            // The back bitmap is rebound and redrawn on the drawing worker, which draws into it.
            postRefresh();
        }
        if ((eventtype & 0x200000000L) != 0) {
            _e.removeEvent(eSheetID, 8589934592L);
            releaseEditor();
        }
        boolean isSuperStick = (eventtype & 0x400000000L) != 0;
        if (isSuperStick) {
            _e.removeEvent(eSheetID, 17179869184L);
            handleListClick();
        }
        if ((eventtype & 0x800000000L) != 0) {
            _e.removeEvent(eSheetID, 34359738368L);
            refreshArrowBounds();
        }
        if ((eventtype & 0x1000000000L) != 0) {
            _e.removeEvent(eSheetID, 68719476736L);
            notifyListenerAttached();
        }
        if ((eventtype & 0x40000L) != 0) {
            clearPendingFocus();
            if (findFocus() != this)
                this.requestFocus();

            _e.removeEvent(eSheetID, 262144L);
            // Here the key-scrolling flag is forced on for the selection update, then restored.
            boolean isKeyScroll = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(true);
            updateSelection(true);
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(isKeyScroll);
            if (!dirty) {
                dirty = true;
            }
        }
        // Sheet-tab selection is resynced only for events on the active view.
        if ((eventtype & 0x100000L) != 0 && eViewID == activeViewId) {
            _e.removeEvent(eSheetID, 1048576L);
            sheetTabBar.applySelection(model.getSelectSheetsIndex(activeViewId),
                    model.getSheetIndex(model.getViewSheet(activeViewId)));
            setVisibleSheet(model.getSheet().getID());
        }
        if (activeSheetChanged) {
            _e.removeEvent(eSheetID, 2097152L);
            shapeView.stopChartEdit();
            shapeView.stopEdit();
            sheetTabBar.applySelection(model.getSelectSheetsIndex(activeViewId),
                    model.getSheetIndex(model.getViewSheet(activeViewId)));
            setVisibleSheet(model.getSheet().getID());
            cellEditorHost.relayout();

            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x10000000000L) != 0) {
            resetCaches(false, 0, 1);
            _e.removeEvent(eSheetID, 1099511627776L);
            cellEditorHost.relayout();
            if (this.getMediator().getView().isEditing()) {
                this.getMediator().getView().resetEditorBounds();
            }
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x20000L) != 0) {
            _e.removeEvent(eSheetID, 131072L);
            shapeView.setChanged(true);
            if (!dirty) {
                dirty = true;
            }
        }
        if ((eventtype & 0x8000000000L) != 0) {
            _e.removeEvent(eSheetID, 549755813888L);
        }

        if ((eventtype & 0x80000L) != 0) {
            _e.removeEvent(eSheetID, 524288L);
            selectionModel.setActiveCell(_e.getStartRow(), _e.getStartColumn());
        }

        // The formula bar is refreshed only for the active, non-editing table on a normal sheet
        // with no selected shape. Otherwise only the protection state is updated, for a chart
        // sheet or a selected shape.
        if ((eventtype & 0x4000000000L) == 0 && MainApp.getInstance().getActiveTable() == this && !isEditing()
                && !isSuperStick && !hasselected && activeSheet != null && !activeSheet.isChartSheet()) {
            updateFormulaBar();
        } else if (!hasselected) {
            if (activeSheet != null && activeSheet.isChartSheet()) {
                ProtectState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
            }
        } else {
            ProtectState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
        }

        if ((eventtype & 0x40000000000L) != 0) {
            _e.removeEvent(eSheetID, 4398046511104L);
            cellEditorHost.relayout();
            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 2L) != 0) {
            _e.removeEvent(eSheetID, 2L);
            refreshView();
            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.updateBounds();

            if (!dirty) {
                dirty = true;
            }
        }

        if ((eventtype & 0x100000000000L) != 0) {
            _e.removeEvent(eSheetID, 17592186044416L);

            BasicRange[] ranges = sheetViewModel.getSecondaryRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setCellRanges(ranges);
            }
            rangeSelector.updateBounds();

            if (!dirty) {
                dirty = true;
            }
        }
        // All handlers only set dirty, so any number of changed bits still gives one repaint.
        // Pending refreshTask and refreshRunnable posts are dropped first, so repeated events
        // coalesce into a single posted refreshRunnable.
        if (dirty) {
            dirty = false;
            removeCallbacks(refreshTask);
            removeCallbacks(refreshRunnable);
            post(refreshRunnable);
        }

        // This restores the original mask, including every bit removed above.
        _e.setEvent(eSheetID, eventtype);
        // The table position is restored only after the mask is back and the refresh is queued. As
        // with the earlier block, this applies only to the active view.
        if (restoreScale && eViewID == activeViewId) {
            if (scaleCache != null) {
                scaleCache.restoreTablePosition();
            }
        }
    }

    public void refreshArrowBounds() {
        if (!freshLaunch) {
            return;
        }
        // The anchor is read once and reset to -1, so a second call draws nothing until it is set
        // again. x comes from anchorRow and y from anchorCol.
        int x = anchorRow;
        int y = anchorCol;
        anchorRow = -1;
        anchorCol = -1;
        // The repaint spans from the left arrow's full width plus dragDistance before x to the
        // right arrow's width plus dragDistance after x. For example, with x=100, dragDistance=10
        // and widths of 20 and 20, the span is 70 to 130, and vertically it is y plus or minus
        // half of each arrow's height.
        if ((x != -1 || y != -1) && arrowLeft != null && arrowRight != null) {
            int halfW = arrowLeft.getBounds().width();
            int halfH = arrowLeft.getBounds().height();
            int halfW2 = arrowRight.getBounds().width();
            int halfH2 = arrowRight.getBounds().height();
            postInvalidate(x - dragDistance - halfW, y - halfH / 2, x + dragDistance + halfW2, y + halfH2 / 2);
        }
    }

    /**
     * Columns are resolved in the active region's view.
     */
    public int getColumnAtRegion(int x) {
        return getColumnAt(getActiveRegionViewID(), x, true);
    }

    public void installUndoManager(SimpleTextView textView) {
        // A single TextUndoManager is reused across text views. Its history is discarded when
        // reused, so edits from a previous view cannot be undone in the next.
        if (undoManager2 == null)
            undoManager2 = new TextUndoManager();
        else
            undoManager2.discardAllEdits();
        // The previous manager is detached from the document before the new one is installed, so
        // it stops receiving edits.
        UndoManager oldMgr = textView.getUndoManager();
        if (oldMgr != null)
            textView.getDocument().removeUndoListener(oldMgr);
        textView.installUndoManager(undoManager2);
    }


    /**
     * Only sy is used. The repaint is centred at half the row header width; for example, a width
     * of 40 gives x=20.
     */
    public void invalidateRowHeader(int sx, int sy) {
        if (!freshLaunch) {
            return;
        }
        if (arrowUp != null && arrowDown != null) {
            int halfW = arrowUp.getBounds().width();
            int halfH = arrowUp.getBounds().height();
            int halfW2 = arrowDown.getBounds().width();
            int halfH2 = arrowDown.getBounds().height();
            int offset = getRowHeaderWidth();
            // With no row header width there is nothing to repaint, and the drag start fields keep
            // their old values.
            if (offset > 0) {
                dragStartX2 = offset / 2;
                dragStartX3 = sy;
                postInvalidate(dragStartX2 - halfW / 2, sy - dragDistance - halfH, dragStartX2 + halfW2 / 2, sy + dragDistance + halfH2);
            }
        }
    }


    @Override
    public void updateStructure(DocumentEvent event) {
    }

    private int pendingDy;

    private int gridW;

    private int gridH;

    private int startX;

    private int startY;

    private int editSheetId;

    private int endX;

    private int endY;

    private int topHeight;

    private int startColumn;

    private SheetPane sheetPane;

    private ZoomPane zoomPane;

    private FreezePaneView sheetOverlay;

    private TouchSelectionHandler listController;

    /**
     * Fills p1 (copy source), p2 (copy target), size (copied area) and bounds (strip to repaint)
     * for a scroll along one axis of a w by h area. Returns false for a diagonal move, or when
     * |startX| reaches half the width, |startY| reaches the full height, or startY is positive.
     */
    protected boolean clampDragRegion(int region, int startX, int startY, Point p1, Point p2, Dimension size, Rectangle bounds, int w, int h) {
        if (Math.abs(startX) >= w / 2 || Math.abs(startY) >= h || startY > 0) return false;

        int sp = sheetViewModel.getSplitFreezeType();

        // Vertical drag
        if (startX == 0 && startY != 0 && Math.abs(startY) < h) {
            int x1 = getViewX() - activeRegionBounds.x;
            int y1;
            // In the lower panes the copy starts at the split line, plus the bar margin when bits
            // 0-1 of the split type are set. Without a split the view Y is used.
            if (region == 2 || region == 3) {
                // Get the offset of top row
                int tempSplit = (sp & 3) == 0 ? 0 : SheetLayout.tabBarMargin;
                int row = getSplitY() + tempSplit;
                if (row <= 0) {
                    row = getViewY();
                }
                y1 = row;
            } else {
                y1 = getViewY();
            }
            y1 = y1 - activeRegionBounds.y;
            if (x1 < 0) x1 = 0;
            if (y1 < 0) y1 = 0;

            // With y1 0, h 400 and startY -30, pixels at 30 move to 0, 370 rows are copied, and
            // the strip 370..400 is repainted.
            if (startY < 0) {
                p1.y = y1 - startY; p2.y = y1;
                bounds.y = y1 + startY + h;
                size.height = h - Math.abs(startY);
                bounds.height = h + y1 - bounds.y;
            } else {
                p1.y = y1 + 0 + 5; p2.y = y1 + startY + 0 + 5;
                bounds.y = y1;
                size.height = h - Math.abs(startY) - 0 - 5;
                bounds.height = Math.abs(startY) + 0 + 5;
            }
            p1.x = p2.x = bounds.x = activeRegionBounds.x;
            bounds.width = size.width = w + x1;

            return true;
        }

        // Horizontal drag
        if (startY == 0 && startX != 0 && Math.abs(startX) < w) {
            int x1;
            if (region == 1 || region == 3) {
                int tempSplit = (sp & 3) == 0 ? 0 : SheetLayout.tabBarMargin;
                x1 = getSplitX() + tempSplit;
                if (x1 <= 0) {
                    x1 = getViewX();
                }
            } else {
                x1 = getViewX();
            }
            int viewY = getViewY();
            // x1 is kept at or to the right of the active region's left edge.
            if (x1 <= activeRegionBounds.x) x1 = activeRegionBounds.x;
            int top = activeRegionBounds.y;
            int extraHeight = 0;
            // When the view starts below the region top, the strip grows by that view Y.
            if (viewY > top) extraHeight = viewY;
            int absX = Math.abs(startX);

            // With x1 100, w 500 and startX -20, pixels at 120 move to 100, 480 are copied, and
            // 580..600 is repainted. With startX 20 the copy goes from 107 to 127 and is 473 wide,
            // and 100..127 is repainted.
            if (startX < 0) {
                p1.x = x1 - startX; p2.x = x1;
                bounds.x = startX + w + x1;
                bounds.width = x1 + w - bounds.x;
            } else {
                p1.x = x1 + 7; p2.x = p1.x + startX;
                bounds.x = x1;
                absX += 7;
                bounds.width = absX;
            }
            size.width = w - absX;
            p1.y = p2.y = bounds.y = top;
            bounds.height = size.height = h + extraHeight;

            return true;
        }
        return false;
    }

    /**
     * Maps a view X to a column index. The low two bits of region pick the pane. Bit 0x10 asks for
     * the 0x40000000 flag on the result when the point lies past the last column, or past the last
     * unhidden one when trailing columns are hidden. Bit 0x20 asks for the found column's right
     * edge to be stored in cellSpanBuffer[hIndex + 4].
     */
    public int getColumnAt(int region, int viewX, boolean excludeFlag) {
        // Left of the split the split offset applies and elsewhere the scroll offset, so posX
        // becomes a sheet coordinate.
        int posX = viewX + (viewX < getSplitX() ? getSplitOffsetX() : getOffsetX());
        int pane = region & 3;
        SelectionState selState = (SelectionState) sheetViewModel.getPane(pane);
        if (excludeFlag) {
            if (pane != 1 && pane != 3) {
                int originX = sheetViewModel.getOriginX();
                posX -= originX;
            } else {
                posX -= getSplitX();
                if ((sheetViewModel.getSplitFreezeType() & 3) != 0) {
                    posX -= SheetLayout.tabBarMargin;
                }
            }
        } else if (selState != null) {
            posX -= selState.getFocusRow();
        }

        int startCol = 0;
        if (selState != null) {
            startCol = selState.getStartColumn();
        }

        // cellSpanBuffer keeps, per pane half, the last found column, its offset and its width
        int hIndex;
        // Even panes cache from slot 18 and odd panes from slot 27: [h] is the column, [h+1] its
        // left edge, [h+2] its width and [h+4] the requested right edge.
        if ((pane & 1) == 0) {
            hIndex = 18;
        } else {
            hIndex = 27;
        }
        int cachedCol = cellSpanBuffer[hIndex];
        int foundCol = 16383;
        int accColumned;
        int prevCol;
        int col;
        // The cache serves only columns past the pane's start column. Take cached column 10 at
        // edge 640 with width 64. At posX 670 the point ends 34 short of 704, so 10 returns at
        // once. At posX 400, which is above 320, the walk goes backward from 10. At posX 200 it
        // restarts from startCol at 0.
        if (cachedCol > startCol) {
            accColumned = cellSpanBuffer[hIndex + 1];
            if (posX >= accColumned) {
                accColumned += cellSpanBuffer[hIndex + 2];
                posX -= accColumned;
                // The last column is returned even when the point lies beyond it, since there is
                // nothing further to walk.
                if (posX < 0 || cachedCol == 16383) {
                    if ((region & 0x20) != 0) {
                        int fr = selState != null ? selState.getFocusRow() : 0;
                        cellSpanBuffer[hIndex + 4] = accColumned + fr;
                    }
                    return posX >= 0 && (region & 0x10) != 0 ? cachedCol + 0x40000000 : cachedCol;
                }
                prevCol = cachedCol;
                col = cachedCol + 1;
            } else if (posX > accColumned / 2) {
                posX -= accColumned;
                prevCol = cachedCol;
                col = cachedCol;
            } else {
                accColumned = 0;
                prevCol = startCol;
                col = startCol;
            }
        } else {
            accColumned = 0;
            prevCol = startCol;
            col = startCol;
        }

        int columnWidth = -1;
        if (posX >= 0) {
            boolean isColumnHide = activeSheet.isColumnHide();
            int max = activeSheet.getMaxColumn();
            int maxTemp = max - 1;
            // With all 16384 columns in use and the last one hidden, max drops to the last
            // unhidden column, and any point beyond it resolves to that column.
            if (maxTemp == 16383 && activeSheet.isColumnHide(maxTemp)) {
                while (--maxTemp >= 0) {
                    if (!activeSheet.isColumnHide(maxTemp)) {
                        max = maxTemp;
                        break;
                    }
                }
                isColumnHide = true;
            }
            while (true) {
                columnWidth = this.getColumnWidth(col);
                posX -= columnWidth;
                if (posX >= 0) {
                    // Running past column 16383 leaves foundCol at 16383 and sets the overflow bit
                    // when bit 0x10 asks for it.
                    if (++col > 16383) {
                        if ((region & 0x10) > 0) {
                            region |= 0x40000000;
                        }
                    } else {
                        if (!isColumnHide || col <= max) {
                            accColumned += columnWidth;
                            continue;
                        }
                        if ((region & 0x10) > 0) {
                            region |= 0x40000000;
                        }
                        foundCol = max;
                    }
                } else {
                    foundCol = col;
                }
                col = foundCol;
                break;
            }
        } else {
            // The walk left stops at column 0, so a point left of the first column yields column
            // 0.
            while (posX < 0 && col > 0) {
                --col;
                columnWidth = this.getColumnWidth(col);
                accColumned -= columnWidth;
                posX += columnWidth;
            }
        }

        // The cache is written only when the walk moved and ended past startCol, which matches the
        // check that reads it.
        if (prevCol != col && col > startCol) {
            cellSpanBuffer[hIndex] = col;
            cellSpanBuffer[hIndex + 1] = accColumned;
            cellSpanBuffer[hIndex + 2] = columnWidth >= 0 ? columnWidth : this.getColumnWidth(col);
        }
        if ((region & 0x20) != 0) {
            int fr = selState != null ? selState.getFocusRow() : 0;
            cellSpanBuffer[hIndex + 4] = accColumned + columnWidth + fr;
        }
        // & binds tighter than |, so only the overflow bit of region joins the column.
        return region & 0x40000000 | col;
    }

    /**
     * Acts only in read-only mode, and only while a handle is shown (-1 marks none). The repaint
     * spans both the old and the new Y, from the up arrow's height above the higher one to the
     * down arrow's height below the lower one, each padded by dragDistance. This clears the old
     * image and draws the new one in a single pass.
     */
    public void moveHandleTo(int y) {
        if (!freshLaunch) {
            return;
        }
        if (dragStartX2 != -1 && dragStartY2 != -1) {
            Drawable up = arrowUp;
            if (up != null && arrowDown != null) {
                int width = up.getBounds().width();
                int height = arrowUp.getBounds().height();
                int width1 = arrowDown.getBounds().width();
                int height1 = arrowDown.getBounds().height();
                int x = dragStartX2;
                int left = x - width / 2;
                int right = x + width1 / 2;
                int oldY = dragStartY2;
                int top;
                int bottom;
                if (y <= oldY) {
                    top = y - height - dragDistance;
                    bottom = oldY + height1 + dragDistance;
                } else {
                    bottom = dragDistance + (height1 + y);
                    top = oldY - height - dragDistance;
                }
                dragStartY2 = y;
                postInvalidate(left, top, right, bottom);
            }
        }
    }

    public void notifyScrollOffsetChanged() {
        IYozoApplication.AppScrollCallback callback = appScrollCallback;
        if (callback != null) {
            callback.onAppScrollOffsetChanged(scrollInterface, true, true);
        }
    }

    public boolean isReadOnly() {
        return freshLaunch;
    }

    /** The frame's read view (SheetShapeTouchHandler's guards). */
    public boolean isReadOnlyView() {
        return MainApp.getInstance().isReadOnlyView();
    }

    /** Dispatch case 5 sets it. */
    private void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /** Stops the view's own fling (dispatch case 44). */
    private void cancelScroll() {
        if (this.scroller != null) {
            this.scroller.forceFinished(true);
        }
    }

    public void clearHandle() {
        if (!freshLaunch) {
            return;
        }
        int x = dragStartX2;
        int y = dragStartY2;
        // The position is cleared before the repaint is posted, so the redraw no longer paints the
        // handle.
        dragStartX2 = -1;
        dragStartY2 = -1;
        if ((x != -1 || y != -1) && arrowUp != null && arrowDown != null) {
            int width = arrowUp.getBounds().width();
            int height = arrowUp.getBounds().height();
            int width1 = arrowDown.getBounds().width();
            int height1 = arrowDown.getBounds().height();
            int left = x - width / 2;
            postInvalidate(left, y - dragDistance - height, x + width1 / 2, y + dragDistance + height1);
        }
    }

    /**
     * Type 2 only ends editing when selection is unavailable. Type 9 applies the book's selected
     * sheets. Type 0 refreshes the current sheet, or switches to the one the active view now
     * shows. All other types return before the editor visibility step.
     */
    @Override
    public void onSheetEvent(SheetEvent event) {
        FunctionState.update(false, null, null, false);
        boolean canSelection = getSsMainControl().canSelection();
        int type = event.getType();
        if (type != 0) {
            if (type == 2) {
                if (!canSelection) {
                    stopEditing();
                }
                return;
            }
            if (type != 9) {
                return;
            }
            if (!canSelection) {
                stopEditing();
            }
            int[] selectSheetsIndex = model.getSelectSheetsIndex();
            int sheetViewID = event.getSheetViewID();
            int viewId = sheetViewID == -1 ? model.getActiveViewID() : sheetViewID;
            int activeSheetViewID = getActiveSheetViewID();
            setSelectSheets(selectSheetsIndex);
            SheetsModel sheetsModel;
            int index;
            if (viewId == activeSheetViewID) {
                sheetsModel = sheetTabBar.getSheetsModel();
                // The first selected sheet becomes the tab bar's sheet index, so the
                // selected-sheet array must not be empty.
                index = selectSheetsIndex[0];
            } else {
                sheetsModel = sheetTabBar.getSheetsModel();
                index = selectSheetsIndex[0];
            }
            sheetsModel.setSheetIndex(index);
            notifyScrollParamChanged();
        } else {
            // The zoom is read before activeSheet changes, so a switch can tell whether the new
            // sheet's zoom differs.
            float zoomPercent = activeSheet.getZoomPercent(activeViewId);
            SpreadsheetBook book = model;
            Worksheet sheet = book.getSheet(((WorkBook) book).getBookViewModel(activeViewId).getMode());
            if (!canSelection) {
                rangeSelector.clearSelection();
            }
            ChartState.chartSheet = activeSheet.isChartSheet();
            if (activeSheet == sheet) {
                syncActiveCell();
                if (canSelection) {
                    rangeSelector.updateBounds();
                }
                notifyScrollParamChanged();
                notifyScrollOffsetChanged();
                GroupEditFactory.refresh(this);
                invalidateView();
            } else {
                if (!canSelection) {
                    stopEditing();
                } else {
                    // Chart and shape edits are ended while activeSheet still refers to the old
                    // sheet.
                    VChart chart = this.chartView;
                    if (chart != null && chart.getApplicatinChart() != null) {
                        this.chartView.getApplicatinChart().stopEdit(shapeView);
                    }
                    SheetShapeView view = shapeView;
                    if (view != null && view.isChartEditing()) {
                        shapeView.stopChartEdit();
                    }
                }
                activeSheet = sheet;
                ChartState.chartSheet = sheet.isChartSheet();
                refreshSheet(true, 1, 1);
                if (!canSelection) {
                    editSheetId = activeSheet.getID();
                }
                SheetPane pane = this.sheetPane;
                if (pane != null) {
                    pane.init();
                }
                if (zoomPercent != activeSheet.getZoomPercent(activeViewId)) {
                    ZoomPane zoom = zoomPane;
                    if (zoom != null) {
                        zoom.updateZoom();
                    }
                    setShapeZoom(activeSheet.getZoomPercent(activeViewId));
                }
                SheetShapeController mediator = this.shapeMediator;
                if (mediator != null) {
                    mediator.registerModel(activeSheet.getShapeModel());
                }
                syncActiveCell();
                if (canSelection) {
                    rangeSelector.updateBounds();
                }
                RowHeaderController rows = rowHeader;
                if (rows != null) {
                    rows.setSheet(activeSheet);
                }
                ColumnHeaderController columns = this.columnHeader;
                if (columns != null) {
                    columns.setSheet(activeSheet);
                }
                FreezePaneView overlay = this.sheetOverlay;
                if (overlay != null) {
                    overlay.setSheet(activeSheet);
                }
                relayoutHeaders();
                // Key scrolling is turned off while the scroll range and layout are rebuilt, then
                // restored to its earlier value.
                boolean keyScrolling = getSsMainControl().isKeyScrolling();
                getSsMainControl().setKeyScrolling(false);
                notifyScrollParamChanged();
                requestLayout();
                cellEditorHost.relayout();
                notifyScrollOffsetChanged();
                updateLayout(true);
                invalidateView();
                getSsMainControl().setKeyScrolling(keyScrolling);
                CellValidator.refreshInputPrompt(this);
                PivotSelectionHandler.selectPivotCell(this, sheet.getActiveRow(activeViewId), sheet.getActiveColumn(activeViewId));
                GroupEditFactory.refresh(this);
                // Runs under the view's monitor, the same one scrollToCell2 holds, so the two
                // never interleave.
                synchronized (this) {
                    resetLayoutCache();
                    markDirty(true);
                    resetOffsets();
                    gridW = 0;
                    gridH = 0;
                    startX = 0;
                    startY = 0;
                }
                notifyListenerAttached();
            }
        }
        if (isEditing()) {
            View cellEditorComponent = getSsMainControl().getCellEditorComponent();
            if (cellEditorComponent != null) {
                boolean editInThisView = getSsMainControl().getEditViewID() == activeViewId;
                // An editor for another sheet in this view is hidden together with its caret.
                // Otherwise it is shown when it is already visible or belongs to this view.
                if (editSheetId != activeSheet.getID() && editInThisView) {
                    cellEditorComponent.setVisibility(View.INVISIBLE);
                    if (cellEditorComponent instanceof SimpleTextView) {
                        SelectionHandler caret = ((SimpleTextView) cellEditorComponent).getCaret();
                        if (caret.isVisible()) {
                            caret.setVisible(false);
                        }
                    }
                } else if (cellEditorComponent.getVisibility() == View.VISIBLE || editInThisView) {
                    cellEditorComponent.setVisibility(View.VISIBLE);
                    if (cellEditorComponent instanceof SimpleTextView) {
                        SelectionHandler caret = ((SimpleTextView) cellEditorComponent).getCaret();
                        if (!caret.isVisible()) {
                            caret.setVisible(true);
                        }
                    }
                }
            }
        } else {
            clearEditState();
        }
    }

    public void notifyScrollParamChanged() {
        IYozoApplication.AppScrollCallback callback = appScrollCallback;
        if (callback != null) {
            callback.onAppScrollParamChanged(scrollInterface, true, true);
        }
    }

    /**
     * A zero move returns false only when both offsets are already zero; otherwise the active cell
     * is applied again.
     */
    public synchronized boolean scrollToCell2(final int regionIndex, final int deltaRow, final int deltaColumn) {
        if (deltaRow == 0 && deltaColumn == 0) {
            if (getOffsetX() == 0 && getOffsetY() == 0) {
                return false;
            }
        }
        final int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        int startX = getRegionStartRow(region);
        int startY = getRegionStartColumn(region);
        int endX = getRowEdge(region);
        int endY = getColumnEdge(region);

        // A negative delta moves back from the region's first row. A positive one lands delta past
        // the edge, so edge 40 with delta 3 gives row 42.
        if (deltaRow < 0) {
            startX += deltaRow;
        } else if (deltaRow != 0) {
            startX = endX + deltaRow - 1;
        }
        if (deltaColumn < 0) {
            startY += deltaColumn;
        } else if (deltaColumn != 0) {
            startY = endY + deltaColumn - 1;
        }
        // Only the upper limits are clamped here; a negative result makes setActiveCell return
        // false.
        startX = Math.min(startX, 65535);
        startY = Math.min(startY, 16383);
        return setActiveCell(region, startX, startY);
    }

    /**
     * Counts a cell edit, or a single selected shape that is in edit. With several shapes selected
     * it returns false.
     */
    public boolean isSelectedObjectEditing() {
        if (isEditing()) {
            return true;
        }
        ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
        if (selectedObjects != null) {
            if (selectedObjects.length == 1 && selectedObjects[0].isEditing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows run 0..65535 and columns 0..16383; anything else returns false without scrolling.
     * Returns true only when the first scroll moved.
     */
    public boolean setActiveCell(int regionIndex, int row, int col) {
        boolean ret = false;
        if (row < 0 || col < 0 || row > 65535 || col > 16383) {
            return ret;
        }
        int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        int x1 = getRegionStartRow(region);
        int y1 = getRegionStartColumn(region);
        int x2 = getRowEdge(region);
        int y2 = getColumnEdge(region);
        // nothing to do when the cell is already inside the visible region, or while the view
        // has no size yet (its edges are then 0): it is synced again once laid out
        if (sheetViewModel.getExtentY() > 0 && (row <= x1 || row >= x2 || col <= y1 || col >= y2)) {
            int splitFreezeType = sheetViewModel.getSplitFreezeType();
            int regionIdx = getNextViewRow(splitFreezeType);
            int moved;
            if (splitFreezeType == 0) {
                moved = scrollCellIntoView(0, row, col);
            } else if ((splitFreezeType & 12) != 0) {
                moved = scrollFrozenTo(region, splitFreezeType, row, col);
            } else if ((splitFreezeType & 3) != 0) {
                moved = scrollCellIntoViewSimple(region, row, col);
            } else {
                moved = 0;
            }
            int nextVisibleRow = getNextViewRow(splitFreezeType);
            // When hasDigitMismatch reports a change between the indices before and after the
            // scroll, the editor host is refreshed. If the index grew, the scroll is repeated
            // against the refreshed layout.
            if (hasMagnitudeGap(regionIdx + 1, nextVisibleRow + 1)) {
                cellEditorHost.relayout();
                if (nextVisibleRow > regionIdx) {
                    if (splitFreezeType == 0) {
                        scrollCellIntoView(0, row, col);
                    } else if ((splitFreezeType & 12) != 0) {
                        scrollFrozenTo(region, splitFreezeType, row, col);
                    } else if ((splitFreezeType & 3) != 0) {
                        scrollCellIntoViewSimple(region, row, col);
                    }
                }
                invalidate();
            }
            ret = moved != 0;
        }
        return ret;
    }

    /**
     * When selection is unavailable, editing must stop first; if stopping fails, nothing changes.
     */
    public void undo(boolean one, boolean other) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!stopEditing()) {
                return;
            }
            selectionModel.resetSelection(false, one, other);
            refreshSelection();
        } else {
            View editor = getCellEditor() != null ? getCellEditor().getEditorView() : null;

            if (editor != null && editor instanceof SimpleTextView) {

                SimpleTextView textView = (SimpleTextView) editor;
                // The whole-sheet selection sits between starting a compound edit and firing the
                // update, so it enters the text editor's undo history under the typing2 label.
                textView.initActiveCompoundEdit();
                rangeSelector.selectWholeSheet(one);
                textView.fireUndoableEditUpdate(MenuLabels.typing2);
            } else {
                rangeSelector.selectWholeSheet(one);
            }
        }
    }

    /**
     * 返回Sheet标签栏的高度
     */
    public int getTabBarHeight(int index) {
        // The height is the same whichever of the two bars is shown, and is 0 only when neither
        // is.
        boolean horBar = model.getHorizontalBarFlag(index);
        boolean sheetBar = model.getSheetTabFlag(index);
        if (!horBar && !sheetBar) {
            return 0;
        } else {
            return SheetLayout.sheetBarHeight;
        }
    }

    public boolean isEnterKeyEvent() {
        return enterKeyEvent;
    }

    /**
     * Uses the same bounds and region test as setActiveCell, but the scroll runs 30 ms later on
     * the view's message queue.
     */
    public void scheduleScrollToCell(int regionIndex, int row, int col, int startPos) {
        if (row < 0 || col < 0 || row > 65535 || col > 16383) {
            return;
        }
        final int region = regionIndex < 0 ? getActiveRegionViewID() : regionIndex;
        Rect rect = getRegionRect(region);
        if (rect == null) return;
        final int top = rect.top;
        final int left = rect.left;
        final int bottom = rect.bottom;
        final int right = rect.right;

        if (row > top && row < bottom && col > left && col < right) {
            return;
        }

        // only one pending scroll at a time
        if (editing) return;
        editing = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int splitFreezeType = sheetViewModel.getSplitFreezeType();
                int value = getNextViewRow(splitFreezeType);

                if (splitFreezeType == 0) {
                    scrollCellIntoViewEdge(0, row, col, startPos);
                } else if ((splitFreezeType & 12) != 0) {
                    scrollFrozenTo(region, splitFreezeType, row, col);
                } else if ((splitFreezeType & 3) != 0) {
                    scrollCellIntoViewSimple(region, row, col);
                }
                int index = getNextViewRow(splitFreezeType);
                // In plain mode the repeated scroll uses scrollPlainTo, without startPos.
                if (hasMagnitudeGap(value + 1, index + 1)) {
                    cellEditorHost.relayout();
                    if (index > value) {
                        if (splitFreezeType == 0) {
                            scrollCellIntoView(0, row, col);
                        } else if ((splitFreezeType & 12) != 0) {
                            scrollFrozenTo(region, splitFreezeType, row, col);
                        } else if ((splitFreezeType & 3) != 0) {
                            scrollCellIntoViewSimple(region, row, col);
                        }
                    }
                    invalidate();
                }
                // The flag is cleared only at the end of the posted run, so requests made in the
                // meantime are dropped, not queued.
                editing = false;
            }
        }, 30L);
    }

    private SheetShapeView sheetMediatorView;

    private float scaleFactor;

    // 通过应用触发动作 886
    private Runnable appActionTask = new Runnable() {
        @Override
        public void run() {
            YozoApplication.getInstance().performActionFromApplication(886, null);
        }
    };

    boolean isActiveTabBar;

    private Rect regHandleRec;

    private Rect topPanelRect;

    private Rect topRightQuadrant;

    private Rect bottomRightQuadrant;

    private int freezeCellWidth;

    private int freezeCellHeight;

    private EventReplayer eventReplayer;

    private class RangeDragListener extends DragListener {

        private boolean textInserted;
        /**
         * drag text caret at location
         */
        long dragCaretOffset = 0;

        /**
         * Both flags start true and are updated by the view-to-model lookups during the drag.
         */
        boolean[] dragFlags = new boolean[2];

        private ShapeObject dragSourceObject;
        private ShapeObject dropTargetObject;
        private SimpleTextView dragTextView;
        private boolean undoGroupStart = true;

        private RangeDragListener() {
            YozoApplication.getInstance()
                    .getContext().getResources().getDimension(R.dimen.size_100_dp);
            dragFlags[0] = true;
            dragFlags[1] = true;
        }

        private PointerTarget findObjectAt(Point point) {
            EditHandler view = getMediator().getView();
            double viewScale = view.getViewScale();
            double ratio = viewScale / view.getWHScale();
            com.android.java.awt.geom.Point2D viewLocation = view.getViewLocation();
            return ObjectHitTester.hitTest(
                getMediator(), viewScale, ratio, viewLocation,
                ShapeHelper.isUnsupported(), false, false, PointerTarget.create(null, -1, null), point);
        }

        @Nullable
        private SimpleTextView resolveCellEditor() {
            SimpleTextView cellEditorText = null;
            CellEditorHost cellEditorHost = getCellEditor();
            if (cellEditorHost != null) {
                // 在单元格内插入文本
                cellEditorText = cellEditorHost.getCellEditor();
            } else if (hitTestCell(getActiveRow(), getActiveColumn(), true,
                    false)) {
                cellEditorHost = getCellEditor();
                // 在单元格内插入文本
                cellEditorText = cellEditorHost.getCellEditor();
                if (cellEditorHost instanceof InCellEditor) {
                    String console = cellEditorText.getText();
                    long startOffset = getCellEditor().getStartOffset();
                    // Selects the whole cell text. For example, start 5 with "abc" gives end 7,
                    // since the end is inclusive.
                    long endOffset = startOffset + console.length() - 1;
                    cellEditorText.select(startOffset, endOffset);
                }
            }
            return cellEditorText;
        }

        private void selectObjectAt(float x, float y) {
            Point point = new Point();
            point.setLocation(x, y);
            dragSourceObject = findObjectAt(point).getPrimaryObject();
        }

        /**
         * Finds the object at the x/y offset and starts editing it
         * when it holds editable text.
         *
         * @return whether an object was found
         */
        public boolean tryEditAt(float x, float y) {
            // Returns true for any object found, but editing only begins when the object holds
            // editable text.
            selectObjectAt(x, y);
            boolean isEditable = ShapeHelper.isTextEditable(dragSourceObject);
            if (isEditable) {
                getMediator().select(dragSourceObject, true);
                getMediator().getView().beginEdit();
            }
            return dragSourceObject != null;
        }

        @Override
        protected void insertAudio(Uri audioUri) {
            super.insertAudio(audioUri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);

        }

        @Override
        protected void insertPicture(Uri picUri, int locsX, int locsY,
            DragEvent event, int appType, boolean isinApp) {
            super.insertPicture(picUri, locsX, locsY, event, appType,
                isinApp);

            String path = null;
            if (isinApp) {
                path = picUri.toString();
            } else {
                path = getPathFromUri(getContext(), picUri);
            }
            // Stops before anything is inserted when no file path could be resolved.
            if (path == null) {
                //提示弹窗图片解析失败
                ToastUtil.showShort("图片解析失败");
                return;
            }
            // Pictures are not dropped onto an object that holds editable text.
            if (ShapeHelper.isTextEditable(dragSourceObject)) {
                ToastUtil.showShort("不支持图片粘贴");
                return;
            }
            if (isinApp) {
                Picture obj = DragHelper.getDragBuilder()
                    .getPic();
                dragSourceObject = obj.getSolidObject();

                // Built before the picture is moved and fired after it, as one "对象格式" undo step.
                SolidObjectUndoKit undoKit = new SolidObjectUndoKit(
                    getMediator(),
                    new ShapeObject[]{obj.getSolidObject()},
                    9);

                if (obj != null) {
                    Point offset = getCurrViewOffsetXY();
                    float zoom = (float) getMediatorComponent()
                        .getViewScale();
                    float wh = (float) (zoom / getMediatorComponent()
                        .getWHScale());
                    // Converts the drop point to model space and centres the picture on it. For
                    // example, event x 300, header 40 and offset 60 give 200; divided by zoom 2
                    // that is 100; minus half of width 50 gives 75. y divides by zoom / WHScale
                    // instead.
                    float x = (event.getX() - getRowHeaderWidth()
                        - offset.x) / zoom - dragSourceObject.getWidth() / 2.0F;
                    float y = (event.getY() - getColumnHeaderHeight()
                        - offset.y) / wh - dragSourceObject.getHeight() / 2.0F;
                    dragSourceObject.setXY(x,y);
                    getMediator().select(obj.getSolidObject(), true);
                }
                getMediator().getModel()
                    .fireUndoableEditUpdate(undoKit, "对象格式");
            } else {
                NotAttribute.insertImageAtDefault(
                    MainApp.getInstance().getActiveTable(), path);
                // Takes the first selected object as the newly inserted picture.
                dragSourceObject = getMediator().getSelectedObjects()[0];
                Point offset = getCurrViewOffsetXY();
                float zoom = (float) getMediatorComponent()
                        .getViewScale();
                float wh = (float) (zoom / getMediatorComponent()
                        .getWHScale());
                float x = (event.getX() - getRowHeaderWidth()
                        - offset.x) / zoom - dragSourceObject.getWidth() / 2.0F;
                float y = (event.getY() - getColumnHeaderHeight()
                        - offset.y) / wh - dragSourceObject.getHeight() / 2.0F;
                dragSourceObject.setXY(x,y);
            }
            // Only for in-app drags is the file at path deleted after insertion. Files from
            // outside sources are left untouched.
            if (isinApp) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

        }

        @Override
        protected void insertText(String text, DragEvent event, boolean isinApp) {
            super.insertText(text, event, isinApp);
            textInserted = true;
            // Text not landing on an editable text object ends any current edit and falls back to
            // the active cell's editor.
            if (!ShapeHelper.isTextEditable(dragSourceObject)) {
                textInserted = false;
                stopEditing();
                this.dragTextView = resolveCellEditor();
            }

            // resolveCellEditor returns null when no cell editor could be opened. Then nothing is
            // inserted.
            if (dragTextView == null) {
                ToastUtil.showShort("无法修改受保护的表格");
                return;
            }

            SelectionOps.insertText(text, dragTextView, true, true);

        }

        @Override
        protected void insertVideo(Uri videoUri) {
            super.insertVideo(videoUri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);

        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only app type 0 handles drags. Returning false leaves the event unconsumed.
            if (MainApp.getInstance().getAppType() != 0) {
                return false;
            }

            int action = event.getAction();
            if (action == DragEvent.ACTION_DRAG_STARTED) {

                Point point = new Point();
                // Adds the scroll position so hit testing works in content coordinates. The raw
                // position is what gets stored below.
                point.setLocation(event.getX() + getScrollX(), event.getY() + getScrollY());
                dropTargetObject = findObjectAt(point).getPrimaryObject();
                MainApp.getInstance().setOldLoc(new float[]{event.getX(), event.getY()});
            }

            return super.onDrag(v, event);
        }

        @Override
        protected void processDragEnd(DragType dragType) {
            if (MainApp.getInstance().isDragLoc() && !MainApp.getInstance().isDragOut() && dragType != DragType.IMAGE) {
                ECompoundEdit endEdit = new ECompoundEdit();
                // When undoGroupStart is false, the delete in processDrop was followed by an
                // insert, so the last two undo entries are merged and a single undo reverts the
                // whole move. Otherwise only the last entry is wrapped. This block reads
                // dragTextView without a null check.
                if (!undoGroupStart && dragTextView.getUndoManager().getUndoListSize() >= 2) {
                    endEdit.addEdit(dragTextView.getUndoManager().getUndoList(
                            dragTextView.getUndoManager().getUndoListSize() - 2));
                }
                if (dragTextView.getUndoManager().getUndoListSize() >= 1) {
                    endEdit.addEdit(dragTextView.getUndoManager().getUndoList(
                            dragTextView.getUndoManager().getUndoListSize() - 1));
                }
                endEdit.end();
                dragTextView.fireUndoableEditUpdate(endEdit, "dragInsert");
            }
            dragSourceObject = null;
            dropTargetObject = null;
            // Reset so the next drag starts a fresh undo group.
            undoGroupStart = true;
            if (dragTextView != null && textInserted) {
                dragTextView.getCaret().hideDragCaret();
                // lastTouchTime and lastDrawTime hold the start and end text offsets of the
                // dropped text set in processDrop. They are not times here.
                dragTextView.select(lastTouchTime, lastDrawTime);
                MainApp.getInstance().setSelectOff(new long[]{lastTouchTime, lastDrawTime});
            }

            super.processDragEnd(dragType);
        }

        @Override
        protected boolean processDrop(View view, DragEvent event) {
            ClipData clipData = event.getClipData();
            if (clipData != null) {
                ClipData.Item item;
                // An empty clip or a null first item rejects the drop.
                if (clipData.getItemCount() == 0) {
                    return false;
                } else {
                    item = clipData.getItemAt(0);
                }
                if (item == null) {
                    return false;
                }
                if (null != item.getIntent()) {
                    int pid = item
                            .getIntent()
                            .getIntExtra("pid",
                                    0);
                    isDragInApp(pid);
                }
            }

            //获取选区的开始偏移量和结束偏移量
            long dragStartOffset = MainApp.getInstance().getSelectOff()[0];
            long dragEndOffset = MainApp.getInstance().getSelectOff()[1];

            //获取拖拽数据的数据类型
            String mimeType = event.getClipData().getDescription().getMimeType(0);
            // The object under the pointer at drag start differs from the one now hovered. The
            // caret is placed in the current text and the source text is left as is, so nothing is
            // deleted.
            if (dropTargetObject != dragSourceObject && dropTargetObject != null) {
                // 拖放到其他图形上：在当前文本中定位光标
                SimpleTextView eWord = FTDelegate.getEWord();
                if (eWord != null) {
                    eWord.getCaret().updateSelection(dragCaretOffset, dragFlags[0], false, false, false);
                    lastTouchTime = eWord.getCaret().getDot();
                    // The end offset is the caret plus the dragged length. For example, a caret at
                    // 40 with a selection from 10 to 15 gives 45.
                    lastDrawTime = lastTouchTime + (dragEndOffset - dragStartOffset);
                }
            } else if ((!MainApp.getInstance().isDragOut() && dragSourceObject != null
                    && dragSourceObject.isEditing() && dragSourceObject == dropTargetObject)
                    || dropTargetObject == null) {
                //选取的文本和拖放的文本都不为空
                if (dragTextView != null && dragTextView instanceof EWord) {
                    dragTextView.select(dragStartOffset, dragEndOffset);
                    SelectionOps.deleteSelection((EWord) dragTextView);
                    // Marks that a delete entry now sits below the coming insert in the undo list,
                    // for processDragEnd.
                    undoGroupStart = false;
                    // Keeps the caret pointing at the same text once the selection is removed.
                    // With start 10 and end 15, a caret at 20 moves back by 5 to 15, a caret at 12
                    // (inside the removed range) snaps to 10, and a caret before 10 stays where it
                    // is.
                    if (dragCaretOffset > dragEndOffset) {
                        //如果拖放的光标大于结束偏移量
                        dragCaretOffset -= dragEndOffset - dragStartOffset;
                    } else if (dragCaretOffset >= dragStartOffset && dragCaretOffset <= dragEndOffset) {
                        //拖放的光标在开始偏移量和结束偏移量之间
                        dragCaretOffset = dragStartOffset;
                    }
                    dragTextView.getCaret().updateSelection(dragCaretOffset, dragFlags[0], false, false, false);
                    lastTouchTime = dragTextView.getCaret().getDot();
                    lastDrawTime = lastTouchTime + (dragEndOffset - dragStartOffset);
                }
            }
            mimeType.contains("image");
            return super.processDrop(view, event);
        }

        @Override
        protected void processLocation(DragEvent event) {
            super.processLocation(event);
            final float x = event.getX();
            final float y = event.getY();
            // Hit testing uses scroll-adjusted coordinates, but row and column lookup below use
            // the raw event position.
            if (!tryEditAt(getScrollX() + x, getScrollY() + y)) {
                getMediator().deSelectAll();
                focusSheet();
                int locY = getRowAtY((int) y);
                int locX = getColumnAtX((int) x);
                getSelectBorder().selectCell(locY, locX, false);
            } else if (ShapeHelper.isTextEditable(dragSourceObject) && null != MainApp.getInstance().getSsRealDragXY()) {
                getMediator().deSelectAll();
                getMediator().select(dragSourceObject, true);
                getMediator().getView().beginEdit();
                TextObjectEditor data = (TextObjectEditor) dragSourceObject.getDataByPointer();
                dragTextView = data.getEWord();
                long c2 = SelectionOps.offsetAt(dragTextView, dragTextView.getMousePoint());
                float x1 = x + MainApp.getInstance().getSsRealDragXY()[0];
                float y1 = y + MainApp.getInstance().getSsRealDragXY()[1];
                // A negative c2 means no offset was found at the mouse point, so a plain
                // view-to-model lookup is used. Otherwise c2 is the hint for the nearest lookup.
                // dragFlags is passed in to both calls, and dragFlags[0] is later given to setDot.
                dragCaretOffset = (c2 < 0) ? dragTextView.getUI().
                        getOffsetAtXY(x1 + getScrollX(),
                                y1 + getScrollY(),
                                dragFlags, false) : dragTextView.getUI().
                        getOffsetNear(c2, x1 + getScrollX(),
                                y1 + getScrollY(),
                                dragFlags, false);
                dragTextView.getCaret().setDragOffset(dragCaretOffset);
            }
        }


    }

    // ---------------------------------------------------------------- pane geometry

    /** The content x of the pane's first column (the pane's horizontal scroll position). */
    public int getColumnStartPosition(int pane) {
        SelectionState state = (SelectionState) sheetViewModel.getPane(pane);
        return state == null ? 0 : state.getFocusRow();
    }

    /** The content y of the pane's first row (the pane's vertical scroll position). */
    public int getRowStartPosition(int pane) {
        SelectionState state = (SelectionState) sheetViewModel.getPane(pane);
        return state == null ? 0 : state.getFocusColumn();
    }

    /** The last column shown in the pane (computed with the pane's right edge). */
    public int getColumnEdge(int pane) {
        getColumnEdge(pane, true);
        return cellSpanBuffer[(pane & 1) == 0 ? 21 : 30];
    }

    /** The last row shown in the pane (computed with the pane's bottom edge). */
    public int getRowEdge(int pane) {
        getRowEdge(pane, true);
        return cellSpanBuffer[pane < 2 ? 3 : 12];
    }

    public int getVisibleColumnEdge(int index) {
        return getColumnEdge(index, true);
    }

    /**
     * The row under a y position, walked like getColumnAt: bit 0x10 of region asks for the overflow
     * bit 0x40000000 when the point lies past the last row, bit 0x20 stores the requested bottom
     * edge in cellSpanBuffer[vIndex + 4].
     */
    public int getRowAt(int region, int viewY, boolean excludeFlag) {
        int posY = viewY + (viewY < getSplitY() ? getSplitOffsetY() : getOffsetY());
        int pane = region & 3;
        SelectionState selState = (SelectionState) sheetViewModel.getPane(pane);
        if (excludeFlag) {
            if (pane < 2) {
                posY -= sheetViewModel.getOriginY();
            } else {
                posY -= getSplitY();
                if ((sheetViewModel.getSplitFreezeType() & 3) != 0) {
                    posY -= SheetLayout.tabBarMargin;
                }
            }
        } else if (selState != null) {
            posY -= selState.getFocusColumn();
        }
        int startRow = selState != null ? selState.getStartRow() : 0;
        // Panes 0 and 1 cache from slot 0, panes 2 and 3 from slot 9: [v] the row, [v+1] its top
        // edge, [v+2] its height and [v+4] the requested bottom edge.
        int vIndex = pane < 2 ? 0 : 9;
        int cachedRow = cellSpanBuffer[vIndex];
        int acc;
        int prevRow;
        int row;
        if (cachedRow > startRow) {
            acc = cellSpanBuffer[vIndex + 1];
            if (posY >= acc) {
                acc += cellSpanBuffer[vIndex + 2];
                posY -= acc;
                if (posY < 0 || cachedRow == 65535) {
                    if ((region & 0x20) != 0) {
                        int fc = selState != null ? selState.getFocusColumn() : 0;
                        cellSpanBuffer[vIndex + 4] = acc + fc;
                    }
                    return posY >= 0 && (region & 0x10) != 0 ? cachedRow + 0x40000000 : cachedRow;
                }
                prevRow = cachedRow;
                row = cachedRow + 1;
            } else if (posY > acc / 2) {
                posY -= acc;
                prevRow = cachedRow;
                row = cachedRow;
            } else {
                acc = 0;
                prevRow = startRow;
                row = startRow;
            }
        } else {
            acc = 0;
            prevRow = startRow;
            row = startRow;
        }
        int rowHeight = -1;
        if (posY >= 0) {
            while (true) {
                rowHeight = getRowHeight(row);
                posY -= rowHeight;
                if (posY < 0) {
                    break;
                }
                if (row >= 65535) {
                    if ((region & 0x10) != 0) {
                        region |= 0x40000000;
                    }
                    break;
                }
                acc += rowHeight;
                row++;
            }
        } else {
            while (posY < 0 && row > 0) {
                --row;
                rowHeight = getRowHeight(row);
                acc -= rowHeight;
                posY += rowHeight;
            }
        }
        if (prevRow != row && row > startRow) {
            cellSpanBuffer[vIndex] = row;
            cellSpanBuffer[vIndex + 1] = acc;
            cellSpanBuffer[vIndex + 2] = rowHeight >= 0 ? rowHeight : getRowHeight(row);
        }
        if ((region & 0x20) != 0) {
            int fc = selState != null ? selState.getFocusColumn() : 0;
            cellSpanBuffer[vIndex + 4] = acc + (rowHeight >= 0 ? rowHeight : 0) + fc;
        }
        return region & 0x40000000 | row;
    }

    /** The first row whose bottom edge reaches y, counted from row 0 (see getColumnAtX). */
    public int getRowAtY(int y) {
        int height = 0;
        for (int i = 0; i < 65536; i++) {
            height += getRowHeight(i);
            if (height >= y) {
                return i;
            }
        }
        return 65535;
    }

    public Point getCellPoint(int row, int column) {
        return new Point(getColumnOffset(column), getRowOffset(row));
    }

    /** The cell's bounds in the active region, written into rect (see fillCellBounds). */
    public int getContentWidth(int viewId) {
        return getRegionSize(0, viewId);
    }

    public int getContentHeight(int viewId) {
        return getRegionSize(1, viewId);
    }

    /**
     * The row header width and the column header height within the shape view (its one caller,
     * SheetShapeView, takes them off its paint location): the grid's origin there, none once
     * SheetLayout has laid the shape view over the grid, as getViewLocation places its objects.
     */
    public int[] getHeaderSize(Object unused) {
        return new int[]{getViewX() - shapeView.getLeft(), getViewY() - shapeView.getTop()};
    }

    /** The sheet keeps no scroll bars of its own; the bars take no room. */
    public int getHScrollBarHeight(int viewId) {
        return 0;
    }

    public int getVScrollBarWidth(int viewId) {
        return 0;
    }

    /** The largest scroll range a thumb of the given extent can cover. */
    public static int getMaxScrollRange(int extent) {
        return Integer.MAX_VALUE - Math.max(extent, 0);
    }

    private int scrollFrozenTo(int region, int splitFreezeType, int row, int column) {
        if (region == 3) {
            return scrollBottomPane(sheetViewModel, row, column, 65535, 16383);
        }
        if (region == 2 && (splitFreezeType & 4) != 0) {
            return scrollCornerPane(sheetViewModel, row, column);
        }
        if (region == 1) {
            return scrollCellIntoView(sheetViewModel, row, column);
        }
        return scrollCellIntoView(region, row, column);
    }

    // ---------------------------------------------------------------- state flags

    /** The tool of the last touch (MotionEvent.TOOL_TYPE_*). */
    public int getTouchMode() {
        return touchToolType;
    }

    public boolean isTouchMode() {
        return touchToolType == MotionEvent.TOOL_TYPE_FINGER;
    }

    public boolean isTouchHandled() {
        return isTouchHandled;
    }

    public boolean isRepaintPending() {
        return needsRedraw;
    }

    /** Whether the view picks a cell as a hyperlink's place (setHyperlinkStatus). */
    public boolean isLayoutPending() {
        return hyperlinkStatus;
    }

    public void switchToSheet(int sheetId) {
        showSheet(model.getSheetIndex(sheetId));
    }

    /** Find and go-to move the selection: on a protected sheet only when locked cells may be selected (option bit 1). */
    public boolean isSearchable() {
        return !activeSheet.isProtected() || (activeSheet.getProtectOption() & 1) != 0;
    }

    public boolean isEmbedded() {
        return getParent() instanceof EmbedTableFrame;
    }

    // These two answer CellSelection's first-commit calls; readOnly (a read-only view, never set yet) is not the
    // first-commit final field of that place, which is freshLaunch (the header resize-indicator flag).
    public boolean isHeaderSelectDisabled() {
        return readOnly || getSsMainControl().isFormulaSelect();
    }

    public boolean isSelectPointHidden() {
        return readOnly;
    }

    public boolean isChartRangeSelecting() {
        return chartDataRanges != null && getSsMainControl().isFormulaSelect();
    }

    public boolean hasChartDataSource() {
        return chartDataRanges != null;
    }

    public boolean isOnSelection(int x, int y) {
        return hitTestSelection(x, y, false);
    }

    public void markDirty(boolean dirty) {
        this.dirty = dirty;
    }

    // ---------------------------------------------------------------- editing

    public boolean editCellAt(int row, int column, boolean preferKeyboard, boolean keyboardTriggered) {
        return startEditing(row, column, preferKeyboard, keyboardTriggered, false);
    }

    private boolean applyingFormulaInput;

    public boolean prepareEdit(int row, int column, boolean preferKeyboard) {
        return startEditing(row, column, preferKeyboard, false, false);
    }

    public void applyFormulaInput(boolean edit) {
        // Colouring the references changes the editor's text, whose change event comes back here
        // (changedUpdate -> refreshSelection -> disPlayFormulaBorder) and is not applied again.
        if (!applyingFormulaInput) {
            applyingFormulaInput = true;
            try {
                refreshFormulaRanges(edit);
            } finally {
                applyingFormulaInput = false;
            }
        }
    }

    public void clearEditState() {
        setInputFlag(-4);
        editing = false;
    }

    private void commitText(SimpleTextView textView) {
        if (textView != null) {
            detachUndoListener(textView);
        }
    }

    public void setEditingMode(boolean editing) {
        if (!editing) {
            stopAllEditing();
        }
    }

    private void setCellEditActive(boolean active) {
        textEditing = active;
    }

    public void hideMessage() {
        errorTip = null;
    }

    public void hidePopups() {
        hideSoftInputIfShown();
        if (filterPanel != null) {
            refreshFilterPanel();
        }
    }

    public void prepareFilterButton() {
        refreshFilterPanel();
    }

    // ---------------------------------------------------------------- selection and cells

    public boolean clearSelection() {
        resetRangeSelection();
        return true;
    }

    public void showRange(BasicRange range) {
        scrollToCell(getActiveRegionViewID(), range.getStartRow(), range.getStartColumn());
    }

    public void refreshAfterPaste(boolean scroll) {
        if (scroll) {
            scrollToActiveCell(0.5F);
        }
        requestRefresh();
    }

    public void onPasted() {
        refreshAfterPaste(false);
    }

    public void refreshAfterInsert() {
        refreshSelection();
        requestRefresh();
    }

    private void syncActiveCell() {
        Point active = getActiveCell();
        setActiveCell(getActiveRegionViewID(), active.x, active.y);
    }

    private void syncSelectionState(int row, int column) {
        sheetViewModel.setActiveCell(getActiveRegionViewID(), row, column);
        updateSelectionState();
    }

    private void onSelectionUpdated() {
        performRangeActions(selectionModel.getActiveRange());
    }

    public void setSelectionVisible(boolean visible) {
        if (visible) {
            selectionModel.show();
        } else {
            selectionModel.hideBorder();
        }
    }

    public void mergeCells(boolean across) {
        if (across) {
            mergeAcross();
        } else {
            model.mergeCells(model.getSelectSheets(), getSelectVector(), true);
        }
        refreshSelection();
    }

    public void mergeAcross() {
        model.mergeAcross();
        refreshSelection();
    }

    public void unmergeCells() {
        unmergeSelectedRanges(true);
    }

    public void selectShapeSheet(int sheetId) {
        if (activeSheet == null || activeSheet.getID() != sheetId) {
            setTableSheetID(sheetId);
        }
    }

    public void closeSheet(int sheetIndex) {
        releaseTable(true);
    }

    public Bitmap createRangeBitmap(BasicRange range, Color background) {
        int width = getColumnsWidthSum(range.getStartColumn(), range.getEndColumn());
        int height = getScaledRowHeight(range.getStartRow(), range.getEndRow());
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect area = new Rect(getColumnOffset(range.getStartColumn()), getRowOffset(range.getStartRow()), 0, 0);
        area.right = area.left + width;
        area.bottom = area.top + height;
        drawRangeToBitmap(bitmap, area, background, false);
        return bitmap;
    }

    public void updateHitCell(int flags, int row, int column) {
        setActiveCell(getActiveRegionViewID(), row, column);
    }

    private void refreshFormulaSelection() {
        refreshFormulaRanges(true);
    }


    private void clearPendingFocus() {
        removeCallbacks(scrollRefreshRunnable);
    }

    private void refreshLayout() {
        layoutEditor(true);
    }

    public void refreshSheet(boolean layout, int changedState, int level) {
        resetCaches(layout, changedState, level);
        invalidateView();
    }

    public void refreshSheet(boolean layout) {
        refreshSheet(layout, 1, 1);
    }

    private void resetLayoutCache() {
        resetCaches(false, 1, 1);
    }

    private void resetOffsets() {
        resetCaches(false, 0, -1);
    }

    private void relayoutHeaders() {
        if (rowHeader != null) {
            rowHeader.refreshZoom();
        }
        if (columnHeader != null) {
            columnHeader.updateFontMetrics();
        }
    }

    private void updateLayout() {
        updateLayout(true);
    }

    private void updateLayout(boolean calcFrozen) {
        updateSplitPanes(calcFrozen);
        layoutEditor(calcFrozen);
    }

    public void updateViewState() {
        updateSelectionState();
        invalidateView();
    }

    public void resetView() {
        resetCaches(true, 1, 1);
        invalidateView();
    }

    private void updateRuler(int pane) {
        invalidateRegion(getColumnStartPosition(pane), getRowStartPosition(pane),
                getRegionSize(0, pane), getRegionSize(1, pane));
    }

    public void applyScaleCache(ScaleCacheSS cache, boolean refresh) {
        scaleCache = cache;
        resetCaches(true, 1, 1);
        if (refresh) {
            requestRefresh();
        }
    }

    private void applyViewSetting(ViewZoomSetting setting) {
        // The options' zoom (a percent) is where a new view starts; 0 keeps the sheet's own zoom.
        if (setting != null && setting.getZoomPercent() > 0) {
            zoomScale = setting.getZoomPercent() / 100f;
        }
    }

    /** The view last added under a name (see addNamedView). */
    public View attachedView;
}
