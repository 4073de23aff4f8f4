/*
 * Provides the word-processing editing view on Android. It extends SimpleTextView and connects the
 * document model, layout roots, caret, highlighters, spelling checkers, undo manager and shape
 * mediator to touch, stylus, key, wheel and drag events. Drawing goes through an optional
 * ViewBufferManager that repaints its buffer only when zoom, undo count, view state or content
 * origin change; the scroll bar, table editing and caret are painted on top. Layout progress
 * arrives through layoutChanged, which stores the LayoutEvent that isLegalDot, saved-caret
 * restoration and the throttled size notifications read. Deletion goes through remove, which
 * splits ranges around tables and link-range paragraphs before remove2 clamps the range to the
 * edit area and records undo. dispose sets beginDispose before releasing the owned helpers, so
 * posted runnables and timer ticks stop touching the view.
 */
package emo.wp.control;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.editor.control.EditorAccess;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.Disposable2;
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
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import app.editor2.CaretListener;
import app.editor2.CheckerController;
import app.editor2.ViewMarker;
import doc.model.api.AttributeSet2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.util.ErrorLogger;
import app.comment.CommentRect;
import app.layout.BorderUtil;
import app.solid.SolidLinkUtils;
import emo.wp.funcs.spgm.SpGmHelper;
import com.syrotro.ui.device.StylusCompat;
import com.android.java.awt.Point;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.fc.biff.FontMetricsUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.simpletext.control.ViewControlManager;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionFinder;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.List;
import java.util.Locale;
import android.graphics.Canvas;
import app.editor.EditorController;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import layout.view.LayoutRoot;
import app.solid.PinYinInfo;
import app.layout.LayoutManager;
import app.layout.PageLayoutView;
import app.layout.SelectionHelper;
import com.android.java.awt.Paint;
import com.report.ReportHelper;
import emo.chart.control.ChartCommage;
import emo.commonkit.SSUndoManager;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.Utils;
import emo.simpletext.control.WordRange;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.ss.ctrl.EmbedTable;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.PhoneticHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import java.util.Arrays;
import java.util.Vector;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.bean.WpCommentRevisionData;
import app.comment.CommentListHolder;
import app.comment.VersionItem;
import app.layout.PageView2;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.main.MainControl;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.model.TrackRevisionUtil;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import android.view.KeyEvent;
import app.editor.EditHandler;
import app.editor.control.SelectionController;
import doc.model.api.UndoListener;
import doc.model.api.UndoManager;
import app.util.AwManager;
import app.layout.SimpleRootView;
import emo.simpletext.view.ContainerView;
import com.android.java.awt.Insets;
import app.commonobj.style.TextAttribute2;
import emo.main.AndroidScreenUtil;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.WordLayout;
import emo.simpletext.control.TextViewController;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.find.EWordFind;
import emo.wp.pastelink.PasteLinkHandler;
import android.content.Intent;
import android.text.method.MetaKeyKeyListener;
import android.view.ContextMenu;
import android.view.InputDevice;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.ShortCutParam.ShortcutType;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.main.ProgressDialogUtil;
import emo.pg.model.Presentation;
import emo.pg.pastelink.PGPaste;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.LayoutEvent;
import emo.system.link.ClipboardHelper;
import emo.simpletext.model.TextUndoManager;
import app.layout.FitScreenView;
import app.layout.PageViewFactory;
import app.ui.labels2.MenuLabels;
import app.layout.LayoutContext;
import app.solid.ViewZoomSetting;
import app.table.control.TableEditView;
import emo.file.formatinfo.FormatInfoHelper;
import emo.simpletext.control.TextUnitUtil;
import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.provider.Settings;
import android.view.DragEvent;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsWorkbook;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.interfacekit.table.FTDelegate;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragType;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import java.io.File;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;

/**
 * 文字处理的核心类
 */
public class EWord extends SimpleTextView {

    /**
     * Stays true until endLayout clears it; showPageNumber captures it and adds the layouting text
     * to the page label while it is still true.
     */
    private boolean isShowLoading = true;
    //自动滚动记录
    private final Runnable autoScrollFinishCallback = new Runnable() {
        @Override
        public void run() {
            // Repeats the edge check with the last stored drag point each time a smooth scroll
            // finishes, so scrolling keeps going while the pointer rests near an edge.
            // autoScrollOnDrag(null, null) clears the point and ends the chain.
            autoScrollOnDrag(currDragX, currDragY);
        }
    };
    /**
     * Scratch rectangle reused by autoScrollOnDrag, both as the output for the application's
     * window-bounds request and for getGlobalVisibleRect, so drag events don't allocate a new one.
     */
    private final Rect tempBounds = new Rect();
    /**
     * Last drag position in view coordinates, stored by autoScrollOnDrag and read by the finish
     * callback; null means no drag is being tracked.
     */
    private Float currDragX, currDragY;
    boolean showLayoutFlag;

    /**
     * Stopped and dropped in dispose.
     */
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

    /**
     * Same bit that isAutoFireEvent and setAutoFireEvent pass as 64.
     */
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

    /**
     * Same bit (4096) that echoCharIsSet and setEchoCharIsSet test and set.
     */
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

    /**
     * Public codes for highlight, underline and cross-line decoration, each with a "delete"
     * variant; NORMAL (-1) lies outside the 0 to 5 range of the others.
     */
    public static final int NORMAL = -1;
    public static final int HIGHT_COLOR = 0;
    public static final int DELET_HIGHT_COLOR = 1;
    public static final int UNDERLINE = 2;
    public static final int DELET_UNDERLINE = 3;
    public static final int CROSS_LINE = 4;
    public static final int DELET_CROSS_LINE = 5;
    public static final boolean USE_VIEW_BUFFER = true;

    /**
     * Static, so the value is shared by every EWord instance; -1 is the unset default and
     * getInputType returns it as is.
     */
    private static int caretForImeType = -1;
    private static int inputType = -1;

    /**
     * Running total of vertical scroll deltas; onScrollChanged reports the center page index each
     * time its magnitude passes 30 px and then resets it to 0.
     */
    private int yScrollCount = 0;
    /**
     * Uptime in milliseconds before which dispatchDraw skips the scroll bar; 0 means no
     * suppression.
     */
    private long skipPaintScrollBarTime = 0l;
    /**
     * Reused result array for getScrollParams: [0] scroll range, [1] scroll offset, [2] view
     * height.
     */
    private float[] scrollParams = new float[3];

    /**
     * false表示加载过程，true表示加载完成
     */
    private boolean offFinishLayout;

    /**
     * Created lazily by getSpGmHandler.
     */
    protected SpGmHandler spgm;

    private int underlineType;
    private boolean isNeedCheck;
    private boolean isCollectMode;
    private boolean BUTTON_SECONDARY_ActionDown;
    /**
     * Maps a Locale to its CheckerController; installSpGmChecker closes any previous checker for
     * the same locale, and the entry for Locale.ENGLISH is also kept in defaultChecker.
     */
    private Hashtable checkerPool;
    /**
     * Created lazily by getMailMergeHighlighter and released by uninstallMailMergeHighlighter.
     */
    private HighlightPainter mailMergeHighlighter;
    /**
     * Created lazily by getFieldHighlighter; installFieldHighlighter refreshes the old painter
     * before replacing it.
     */
    private HighlightPainter fieldHighlighter;
    /**
     * Finder created lazily by installFinder and disposed by uninstallFinder.
     */
    private EditorAccess fHandler;
    /**
     * Set by doLayout from the page shading, or white when the shading isn't a Color; returned by
     * getViewBackground for main-text positions in complex-script components.
     */
    private Color pageBackgroundColor;
    private boolean isDisplayTogether;
    /**
     * While true, fireUndoableEditUpdate(String) returns at once without naming the active edit.
     */
    private boolean isClipItemToPic;

    /**
     * Consumed by layoutChanged: on a layout event of type 1 or 2 it posts a scroll to the last
     * page and then clears this flag.
     */
    private boolean isScrollLastPage;

    private boolean isFitZoom = false;

    /**
     * Read by layoutChanged; once layout has passed the caret by more than 10 characters, or on
     * event type 1 or 2, it runs isMutilPointZoom and clears the flag.
     */
    private boolean isAdjustVisible = false;

    private WpCtrlYHandler ctrlYHandler;

    /**
     * While true, setCtrlYEditType ignores every change, so running a repeat (Ctrl+Y) can't reset
     * the repeat data it is using.
     */
    private boolean isDoingCtrlY;

    private boolean isCaption;
    /**
     * 200 ms timer created by startEventTimer; its ticks land in actionPerformed1, which stops it
     * once the caret position has been laid out.
     */
    private ETimer eventTime;
    private ETimer resetMouseTimer;
    private ETimer rulerStatusBarTimer;
    private int hightColor;

    /**
     * Set through setCtrlYEditType; -1 also clears the data held by ctrlYHandler.
     */
    private int ctrlYEditType;
    private boolean needSetCaretMagic;
    public boolean isInDocument;
    public boolean stopEditHide;

    /**
     * Cleared by processDrop when a drop is rejected, so processDragEnd doesn't build a drag undo
     * edit; processDragEnd sets it back to true.
     */
    private boolean isNeedUndo = true;
    /**
     * Range of the text placed by the last drop, from processDrop; selectDragText selects it.
     */
    private long startOffset;
    private long endOffset;

    private boolean needEditAction;

    /**
     * 记录窗口最后一次大小发生改变的时间
     */
    private long lastLayoutChanged;

    /**
     * Pulls the view back when it is scrolled past its vertical range. For example, with scrollY
     * 1200 and a range of 1000 it smooth-scrolls by -200; when the view is within range, or
     * scrollY is 0 or less, nothing happens.
     */
    private Runnable scrollToRangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are only printed, so a failure while the view is being torn down doesn't
            // escape the posted runnable.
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

    /**
     * Posted by layoutChanged to throttle size notifications; it does nothing once dispose has
     * begun, and any exception from contentSizeChanged is swallowed.
     */
    private Runnable contentSizeChanged = new Runnable() {
        @Override
        public void run() {
            if (!beginDispose) {
                try {
                    contentSizeChanged();
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Set at the start of dispose and checked by the posted size runnable and by the event timer
     * tick, which stop work once it is set.
     */
    private boolean beginDispose;

    /**
     * Set to true by clickedRevicion and getCommentAndRevision when the revision list has a whole
     * number of five-element groups; getCommentAndRevision resets it first.
     */
    private boolean mHasRevision = false;
    /**
     * Bit set behind isFlagValue and setFlagValue, starting with a fixed combination of feature
     * bits.
     */
    private int flagValue = 330368;

    /**
     * The show*Mark fields use -1 for "not set", which the matching isShow* getter reports as
     * shown; 1 means shown and any other value hidden.
     */
    private int showTabMark = -1;
    private int showSpaceMark = -1;
    private int showParaMark = -1;
    private int showHiddenMark = -1;
    private int showAllMark = -1;
    /**
     * Holds listener entries as class/listener pairs; fireCaretUpdate walks it in steps of two.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Character reported by getEchoChar; whether it is used depends on the ECHOCHAR_ISSET bit.
     */
    private char echoChar = '*';
    /**
     * toString reports the view as top-level when this is 0.
     */
    private int layout = 1;
    private boolean isActive = true;
    private boolean isneedConfig = false;
    private int editType = -1;
    private boolean isDim = true;
    private transient boolean isNeedRepaint = true;

    /**
     * Lets processLocation deselect all shapes only on the first location event of a drag from
     * outside the app; processDragEnd sets it back to true.
     */
    private boolean firstInLocation = true;

    private String newImagePath = null;

    /**
     * Values seen by the previous dispatchDraw; the -1 and Integer.MAX_VALUE starting values make
     * the first frame count as changed.
     */
    private int lastWidth = -1, lastHeight = -1;
    private float lastZoom = -1f;
    private int lastUndo = Integer.MAX_VALUE;
    private int lastState = Integer.MAX_VALUE;
    /**
     * Content origin used by the previous dispatchDraw, compared with currContentPos to detect a
     * move.
     */
    private int[] lastContentPos = new int[2];
    /**
     * Current buffer size; setViewBufferSize only ever grows it, starting from -1 so the first
     * call always allocates.
     */
    private int bufferWidth = -1, bufferHeight = -1;
    /**
     * Null until useViewBuffer runs; while null, dispatchDraw falls back to the plain
     * super.dispatchDraw path.
     */
    private ViewBufferManager viewBufferManager;

    /**
     * Geometry kept for the fit-screen view; getZoom returns normalZoomX there, and normalViewY
     * shifts the content origin and the scroll values reported to the application.
     */
    private int normalTextWidth, normalTextHeight;
    private int normalViewY;
    private float normalZoomX;

    /**
     * Start of the last move gesture; moveCaretFlag above 0 makes moveCaret() report that the
     * caret is being moved.
     */
    int moveX = -1, moveY = -1;
    int moveCaretFlag = -1;
    private int scrollSpeed = 0;

    /**
     * Created lazily by getAWManager and disposed in dispose.
     */
    private WPCaretAdjustListener awManager;
    private WordProcessor wordProcessor;
    private Hashtable wpKeyActionMap;
    private Hashtable properties;
    /**
     * Text rectangle found by dotOnWord at the last stylus down, sent to the input method in
     * startPadHandWritePen.
     */
    private RectF writeRectF;
    private boolean isAltSelect;
    private boolean isBasicMenuVisible;
    /**
     * Set by Ctrl key down or setCtrlPressed and cleared by key up or a hover exit; while set, the
     * mouse wheel zooms instead of scrolling, and isCtrlPressed only reports it when the
     * Ctrl-select bit is on.
     */
    private boolean isCtrlPressed;
    private boolean isManager;
    private boolean isScroll;
    private boolean isSelectStatus;
    private boolean isShapeMouse;
    private boolean pauseEvent;

    /**
     * Only built on desktop builds, otherwise null. In the fit-screen view the scroll offset and
     * range exclude the normalViewY * zoom band above the content, so an external scroll bar
     * starts at the document top.
     */
    private IYozoApplication.AppScrollInterface scrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
        @Override
        public int getScrollOffset(boolean isHorizontal) {
            if (isHorizontal)
                return getScrollX();
            // Example: normalViewY 100, zoom 1.5 and scrollY 400 report an offset of 250.
            return isFitScreenView() ? Math.round(getScrollY() - getNormalViewY() * getZoom()) : getScrollY();
        }

        @Override
        public int getScrollRange(boolean isHorizontal) {
            if (isHorizontal) {
                return isFitScreenView() ? getWidth() : getContentWidth();
            } else {
                // The range keeps 25 units of normalViewY, so the reported range is 25 * zoom
                // taller than content height minus the full band.
                return isFitScreenView() ? Math.round(getContentHeight() - (getNormalViewY() - 25) * getZoom()) : getContentHeight();
            }
        }

        @Override
        public int getThumbExtent(boolean isHorizontal) {
            return isHorizontal ? getWidth() : getHeight();
        }

        @Override
        public void scrollTo(int x, int y) {
            // Adds the band back, the reverse of getScrollOffset, before scrolling the real view.
            y += isFitScreenView() ? Math.round(getNormalViewY() * getZoom()) : 0;
            EWord.this.scrollTo(x, y);
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback callback) {
            // A null callback throws NullPointerException; a valid one is told at once that both
            // axes changed, so it can read its first values.
            scrollCallback = Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
            scrollCallback.onAppScrollParamChanged(this, true, true);
        }
    } : null;
    /**
     * Set only through the desktop scroll interface; contentSizeChanged and onScrollChanged notify
     * it when present.
     */
    private IYozoApplication.AppScrollCallback scrollCallback;

    // 全文查找Ctrl+F
    private boolean isFindSearch = false;

    /**
     * Uses the shared MainTool context and, unlike the other constructors, installs no drag
     * listener and doesn't request focus.
     */
    public EWord(int componentType) {
        super(MainTool.getContext(), componentType);
    }

    public EWord(Context context, Document2 doc, int componentType) {
        super(context, doc, componentType);

        // Drag-and-drop for the view is handled by WordDragListener.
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
     * Handles a tick of the 200 ms event timer. Ticks from any other source are ignored.
     */
    private void actionPerformed1(ActionEvent event) {
        if (event.getSource() == eventTime) {
            if (doc == null) {
                return;
            }
            // Stops the timer for good once disposal has started.
            if (isBeginDispose()) {
                eventTime.stop();
                return;
            }
            // The caret's position hasn't been laid out yet, so the timer keeps running and the
            // next tick tries again.
            if (!isLegalDot()) {
                return;
            }
            // Turns off an active ruler and resets it if its model or panel is showing; a
            // scrolling ruler is unlocked and its margins are hidden while the view is active.
            RulerController mRsCtxController = rsManager;
            if (mRsCtxController != null) {
                if (rsManager.isActive()) {
                    rsManager.setEnabled(false);
                    if ((rsManager.getRulerModel() != null && rsManager.getRulerModel().isShowing())
                            || (rsManager.getRulerPanel() != null && rsManager.getRulerPanel().isShowing())) {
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


            // Stopping the timer and marking the refresh as pending is the only way out once the
            // caret position is legal.
            eventTime.stop();
            getViewState().getMVInfo().setTimerPending(false);
            getViewState().getMVInfo().setRefreshPending(true);
        }
    }

    /**
     * Both key maps are cleared and dropped in dispose.
     */
    private Hashtable defaultkeyActionMap;
    private Hashtable keyActionMap;
    /**
     * 是否暂停undo/redo操作
     */
    private boolean pauseUndo;
    /**
     * Minimum offset stored for callers through setMinOffset and getMinOffset.
     */
    private long minOffset;
    private boolean isKeyPressing = false;
    //切换文档时保存光标位置
    private boolean isRestorSaveDot = true;
    private boolean isFireEventForTB = true;
    /**
     * Set by layoutChanged once the caret has been placed, or would have been placed, after
     * layout.
     */
    private boolean layoutToOpenDot;
    private boolean selectStatus;
    private int[] currContentPos = new int[2];
    private PointF pointCenter = null;
    /**
     * Uptime of the last contentSizeChanged; layoutChanged uses it to send at most one size
     * notification per second.
     */
    private long lastNotifySizeChange;

    private ListLevel[] listLevel;

    /**
     * One second, the same window that layoutChanged applies.
     */
    private static final long NOTIFY_SIZE_CHANGE_DELAY = 1000;

    /**
     * Shortens len while the last character of the range falls in a link-range paragraph, but only
     * when start isn't itself a paragraph start. Example: start 10, len 6, with offsets 15 and 14
     * in link-range paragraphs and 13 not, returns 4; when start begins its paragraph, len is
     * returned unchanged.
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
        // The point is stored first so the finish callback can repeat the check with it after each
        // scroll step.
        this.currDragX = currDragX;
        this.currDragY = currDragY;
        // A null coordinate, as sent by processDragEnd, stops the auto-scroll loop because no
        // further scroll is started.
        if (currDragX != null && currDragY != null) {
            // Width of the edge band that triggers scrolling; each step moves twice this width.
            int gap = getResources().getDimensionPixelSize(R.dimen.wp_auto_scroll_padding);
            int right = 0, bottom;
            // On phones the vertical band is measured against window bounds supplied by the
            // application, moved down by one application value and ended above the navigation bar,
            // in screen coordinates.
            if (SystemConfig.PHONE) {
                float mHeavyLedo = (float) YozoApplication.getInstance().requestValueFromApplication(756);
                int mNavigationBarHeight = (int) YozoApplication.getInstance().requestValueFromApplication(640);
                Rect mBounds = (Rect) YozoApplication.getInstance().requestValueFromApplication(641, tempBounds);
                int top = Math.round(mBounds.top + mHeavyLedo);
                final int endH = mBounds.bottom - mNavigationBarHeight;
                getGlobalVisibleRect(tempBounds);
                // Turns the view-local drag y into screen y by adding the view's top on screen, so
                // it can be compared with the window bounds.
                float dy = tempBounds.top + this.currDragY;
                // The half-height tests stop both bands from matching on a short view; the upper
                // band wins only in the upper half.
                if (dy < top + gap && dy < (top + endH) / 2f) {
                    bottom = -gap * 2;
                } else if (dy > endH - gap && dy > (top + endH) / 2f) {
                    bottom = gap * 2;
                } else {
                    bottom = 0;
                }
            } else {
                // Elsewhere the band is measured against the view itself. Example: gap 40, height
                // 600, y 20 scrolls by -80; y 590 scrolls by +80; y 300 doesn't scroll vertically.
                int height = getHeight();
                if (this.currDragY < gap && this.currDragY < height / 2f) {
                    bottom = -gap * 2;
                } else if (this.currDragY > height - gap && this.currDragY > height / 2f) {
                    bottom = gap * 2;
                } else {
                    bottom = 0;
                }
            }
            // Horizontal bands follow the same rule against the view width.
            int width = getWidth();
            if (this.currDragX < gap && this.currDragX < width / 2f) {
                right = -gap * 2;
            } else if (this.currDragX > width - gap && this.currDragX > width / 2f) {
                right = gap * 2;
            }
            // Scrolls only when a band was hit; the finish callback calls back in, so scrolling
            // continues until the pointer leaves the bands or the drag ends.
            if (right != 0 || bottom != 0) {
                smoothScrollBy(right, bottom, autoScrollFinishCallback);
            }
        }
    }

    // 释放功能表中的所有对象
    private void clearFuncTable() {
        // Disposes every value of the function table; each value is cast to Disposable2, so an
        // entry of any other type throws ClassCastException.
        Hashtable funcTable = getFuncTable();
        if (funcTable != null && funcTable.size() > 0) {
            Enumeration elements = funcTable.elements();
            while (elements.hasMoreElements()) {
                ((Disposable2) elements.nextElement()).dispose();
            }
        }
    }

    /**
     * Deletes a range inside one cell paragraph by paragraph, from the end backwards, keeping each
     * paragraph's closing mark so the paragraph count stays the same. Example with paragraphs
     * [5,15), [15,25), [25,40): offset 10, len 20 removes 5 at 25, then 9 at 15 (keeping 24), then
     * 4 at 10 (keeping 14).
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
            // A paragraph that ends exactly at the current end keeps its last character, its
            // paragraph mark; one cut earlier by the range loses everything from its start.
            long removeLength = par.getEndOffset(doc) == _o ? _o - 1 - _s : _o - _s;
            // Passes create as true, so these removals join the caller's compound edit instead of
            // each opening its own.
            remove2(_s, removeLength, true, hasOffsetModifier, false);
            _o = _s;
        }
        // The first paragraph keeps its mark too, unless the range is a single character that sits
        // in a link-range paragraph.
        long removeLength = par.getEndOffset(doc) == _o
                && !(offset == _o - 1 && LinkRangeUtil.isLRPara(doc, offset))
                ? _o - 1 - offset : _o - offset;
        remove2(offset, removeLength, true, hasOffsetModifier, false);
    }

    /**
     * Copies this view's visible rectangle into the caller's rectangle, so callers can keep their
     * own instance.
     */
    private void computeVisibleRect(View view, Rectangle rectangle) {
        Rectangle visibleRect = this.getVisibleRect();
        rectangle.x = visibleRect.x;
        rectangle.y = visibleRect.y;
        rectangle.width = visibleRect.width;
        rectangle.height = visibleRect.height;
    }

    /**
     * Scrolls only downwards: the target top is brought to the given fraction of the visible
     * height. Example: rate 0.2, visible y 1000 and height 800 put the line at 1160, so top 1300
     * scrolls by 140, while top 1100 scrolls nothing.
     */
    private void adjustViewLocation(final int left, final int top, final int width, final int height, final float rate) {
        if (TextControl.isWordType(getComponentType())) {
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
        // Non-word components skip all scrolling but still get true back.
        if (TextControl.isWordType(getComponentType())) {
            Rectangle visibleRect = getVisibleRect();
            // On phones the visible band is moved down by one application value and shortened by
            // the navigation bar, then lengthened by another value, so parts hidden by overlaid
            // bars count as not visible.
            if (SystemConfig.PHONE) {
                float mHeavyLedo = (float) YozoApplication.getInstance().requestValueFromApplication(756);
                int mNavigationBarHeight = (int) YozoApplication.getInstance().requestValueFromApplication(640);
                float mHeavyHeight = (float) YozoApplication.getInstance().requestValueFromApplication(723);
                visibleRect.y = (int) (visibleRect.y + mHeavyLedo);
                visibleRect.height -= mNavigationBarHeight;
                visibleRect.height -= mHeavyLedo;
                visibleRect.height += mHeavyHeight;
            }
            // With checkIsVisible set, a target already fully inside the band leaves the view
            // alone and returns false.
            if (checkIsVisible && visibleRect.contains(left, top, width, height)) {
                return false;
            }
            int scrollX = 0, scrollY = 0;
            int x = visibleRect.x,
                    y = visibleRect.y,
                    w = visibleRect.width,
                    h = visibleRect.height;
            // Scrolls left just enough to show left; past the right edge it scrolls so the right
            // side of the target, left + width, lines up with the visible right edge.
            if (left < x) {
                scrollX = -(x - left);
            } else if (left > x + w) {
                scrollX = left - w - x + width;
            }
            // Scrolling up leaves 40 px above the target. Example: y 500 and top 450 give scrollY
            // -90; top 1400 with y 500, h 800 and height 20 gives +120.
            if (top < y) {
                scrollY = -(y - top + 40);
            } else if (top > y + h) {
                scrollY = top - h - y + height;
            }
            // The application may replace the vertical delta, given the current scroll position
            // and range; a null answer keeps the computed value.
            Float dyFloat = (Float) YozoApplication.getInstance().requestValueFromApplication(715, (float) scrollY, getScrollY(), 0, getScrollYRange());
            if (dyFloat != null) {
                scrollY = Math.round(dyFloat);
            }
            onScrollBy(null, null, scrollX, scrollY, false);
        }
        // Returns true whenever visibility wasn't confirmed, including for non-word components
        // that scrolled nothing.
        return true;
    }

    private boolean dotOnWord(float x, float y) {
        // 获取内容Offset 位置
        long offset = SelectionOps.offsetAt(EWord.this, new Point((int) (x + getScrollX()), (int) (y + getScrollY())));
        // 获取实际点击位置，未超出document结尾。
        long realOffset2 = getWordDotByXY(EWord.this, x + getScrollX(), y + getScrollY(), offset);
        // A negative offset means the point doesn't fall on document text, so handwriting starts
        // without a text target.
        if (realOffset2 < 0) {
            return false;
        }
        // Title bar height from the application, when it answers with an Integer; it moves the hit
        // rectangle and the point by the same amount.
        int windowTitleBarHeight = 0;
        Object windowTitleBarHeightObj = YozoApplication.getInstance().requestValueFromApplication(899);
        if (windowTitleBarHeightObj instanceof Integer) {
            windowTitleBarHeight = (int) windowTitleBarHeightObj;
        }
        LayoutView view;
        long realOffset = -1;
        int left = 0;
        int top = 0;

        // Application type 19 hit-tests through the layout and uses the child of the container
        // view; left and top are the view's on-screen origin, and no title bar shift applies.
        if (APP_TYPE == 19) {
            realOffset = realOffset2 = this.getUI().getOffsetAtXY(x + getScrollX(), y + getScrollY(), new boolean[]{true, false}, false);
            view = BorderUtil.getContainerView(this, realOffset, true);
            if (view != null) {
                view = view.getChildView();
            }
            Rect visibleRect = new Rect();
            this.getGlobalVisibleRect(visibleRect);
            left = visibleRect.left;
            top = visibleRect.top;
            windowTitleBarHeight = 0;
        } else {
            // While headers and footers are being edited, offsets below both fixed bounds are
            // rejected here.
            if (this.getHFEditing() && realOffset2 < (long) 1 << 60 && realOffset2 < (long) 1 << 61) {
                return false;
            }
            // 返回 Offset 所在的LayoutView(TextLayoutView)
            view = BorderUtil.getLeafView(this, realOffset2, true);
        }
        // Without a layout view at the offset there is no text rectangle, so the answer is false.
        if (view == null) {
            return false;
        }
        // The leaf's start and end are turned into caret rectangles that span its line of text.
        long end = view.getEndOffset(getDocument());
        long start = view.getStartOffset(getDocument());
        // 获取页面中对应文本左上角的Rectangle
        Rectangle rect1 = modelToView(start, false);
        // 获取页面中对应文本左下角的Rectangle
        Rectangle rect2 = modelToView(end, true);
        // x of the leaf's last character; the gap between it and the end rectangle is that
        // character's width, used for the halfway test below.
        int rx2 = 0;
        if (rect1 != null && rect2 != null) {
            Rectangle rect3 = modelToView(end - 1, true);
            if (rect3 != null) {
                rx2 = rect3.x;
            }
            int h = getScrollX();
            int v = getScrollY();
            // 文字区域的最后一个Offset
            if (realOffset2 == end) {
                // 如果点击点越过文字区域一半
                if (x >= (rect2.x - h) + (rect2.x - rx2) / 2) {
                    // Tapping past the middle of the last character marks the write position as
                    // lying behind the text.
                    MainApp.getInstance().setWriteDotBack(true);
                } else {
                    // Otherwise the neighboring leaf on the other side of the boundary is used
                    // instead.
                    view = BorderUtil.getLeafView(this, realOffset2, false);
                    end = view.getEndOffset(getDocument());
                    start = view.getStartOffset(getDocument());
                    rect1 = modelToView(start, false);
                    rect2 = modelToView(end, true);
                }
            }
            // Moves the text's model y into view coordinates by subtracting the vertical scroll
            // and adding the on-screen top.
            float d = rect1.y - v;
            float ymin = d + top;
            RectF viewRect;
            // An empty leaf gives a zero-width rectangle at its start, so only a tap exactly on
            // that x can match.
            if (start == end) {
                viewRect = new RectF(rect1.x + left, ymin, rect1.x + left, rect1.height + ymin);
            } else {
                viewRect = new RectF(rect1.x + left, ymin, rect2.x + left, rect2.height + ymin);
            }
            // Moved by the horizontal scroll and the title bar; stored in writeRectF for
            // startPadHandWritePen before the containment test.
            writeRectF = new RectF(viewRect.left - h, viewRect.top + windowTitleBarHeight, viewRect.right - h, viewRect.bottom + windowTitleBarHeight);
            return writeRectF.contains(x + left, y + windowTitleBarHeight + top);
        }
        return false;
    }

    /**
     * 获取一个单词的宽度
     *
     * @param pos 文档内的位置p
     */
    private int getAwordWidth(long pos) {
        // Measures the word around pos with the font size of the text view holding pos; returns 0
        // when no text view exists there.
        long s = WPControlUtil.getWordStart(EWord.this, pos);
        long e = WPControlUtil.getWordEnd(EWord.this, pos);
        TextLayoutView textLayout = BorderUtil.getTextView(this, pos, true);
        int width = 0;
        if (textLayout != null) {
            int defaultFontSize = textLayout.getFontMetrics().getFont().getSize();
            String awordText = doc.getTextString(s, e - s);
            width = FontMetricsUtil.stringWidth(awordText, defaultFontSize);
        }
        return width;
    }


    /**
     * Fallback old values for setProperty when a key is stored for the first time: "pageView" for
     * viewMode, 0 for editArea, null for any other key.
     */
    private Object getDefaultValue(String key) {
        if (key.equals("viewMode")) {
            return "pageView";
        } else if (key.equals("editArea")) {
            return 0;
        }
        return null;
    }


    /**
     * Describes a format revision by comparing the element's current attributes with its stored
     * modified attribute id.
     */
    private String getRevisionFormatInfo(Element2 e, Element2 keyElement) {
        int modifyAttrId = AttributeUtil.getAttr(e.getOtherAttr(), 16362);
        int attrType = STAttrStyleManager.getElementAttrType(e);
        short[] oldHashIndexArray = null;
        short[] modifyHashIndexArray = null;
        // Only these three attribute types yield attribute arrays; for any other type both arrays
        // stay null when passed to compareAttrs.
        if (attrType == 268435470
                || attrType == 268435469
                || attrType == 268435468) {
            oldHashIndexArray = ElementUtil.getAttrLib(doc).attrs(attrType,
                    e.getAttrsID());
            modifyHashIndexArray = ElementUtil.getAttrLib(doc).attrs(attrType,
                    modifyAttrId);
        }

        short[] keyHashIndexArray = null;
        // The paragraph's own attributes are added for the comparison only for the first of the
        // three types.
        if (attrType == 268435470) {
            keyHashIndexArray = keyElement.getAttributes(doc);
        }

        return WPAttributeUtil
                .toDescription(AttributeUtil.compareAttrs(
                        oldHashIndexArray, modifyHashIndexArray,
                        keyHashIndexArray, doc), -1,
                        doc);
    }


    /**
     * Reads slot 1 of the main save index of the sheet's parent.
     */
    public static int getVersion(DoorsSheet ctrl) {
        return ctrl.getParent().getMainSave().mapIndex(1);
    }

    /**
     * In the fit-screen view the content begins normalViewY * zoom below the top, for example 100
     * * 1.5 = 150; everywhere else it starts at the origin. dispatchDraw compares the result with
     * the previous frame.
     */
    private void getWordContentPos(int[] tempOffxy) {
        if (isFitScreenView()) {
            tempOffxy[0] = 0;
            tempOffxy[1] = Math.round(getNormalViewY() * getZoom());
        } else {
            tempOffxy[0] = 0;
            tempOffxy[1] = 0;
        }
    }

    /**
     * A cell counts here when its format reports italic; remove then deletes through
     * diagonalCellRemove, keeping paragraph marks.
     */
    private boolean isInsideDiagonalCell(Table table, long pos) {
        TableCell cell = table.getCell(pos, table.getDocument());
        if (cell == null)
            return false;
        if (cell.getFormat().isItalic()) {
            return true;
        }
        return false;
    }

    /**
     * Scroll step for the fit-screen view while the scroller is animating.
     */
    private void normalViewCompteScroll() {
        if (mScroller.computeScrollOffset()) {
            setScrolling(true);
            if (SystemConfig.PHONE) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                float stateNowY = (float) YozoApplication.getInstance().requestValueFromApplication(723);
                // On phones y can't go above normalViewOffsetY; the clamped position is sent to
                // the application as action 717 unless the fling velocity is negative and the
                // application's value is at most newY.
                if (newY < normalViewOffsetY) {
                    scrollTo(newX, normalViewOffsetY);
                    if (!(flingVelocityY < 0) || stateNowY > newY) {
                        YozoApplication.getInstance().performActionFromApplication(717, newY);
                    }
                } else {
                    scrollTo(newX, newY);
                }
            } else {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            postInvalidate();
        } else {
            // Once the scroller has finished, the scrolling state is cleared.
            setScrolling(false);
        }
    }

    /**
     * reset options on checker.
     */
    public static void resetOnTimeCheckOption(int status) {
        // For each word-processor pane: suspends the English checker, clears the stored spelling
        // states, repaints, then marks checking unfinished and resumes it with arguments 0 and 1.
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(1);
        if (pane_s == null) {
            return;
        }
        for (int j = 0; j < pane_s.length; j++) {
            if ((pane_s[j] != null) && (pane_s[j] instanceof WordProcessor)) {
                SimpleTextView simpleTextView = ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    CheckerController checker = simpleTextView.getChecker();
                    if (checker != null) {
                        if (checker instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) checker).suspendCheck();
                        }
                    }
                    SpGmHelper.reset((WPDocument) simpleTextView.getDocument());
                    simpleTextView.repaint();
                    if (checker != null) {
                        if (checker instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) checker).setCheckerFinshed(false);
                            ((EngSpGmChecker) checker).resumeCheck(0, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the buffer at 1.5 times the view and only grows it. Example: an 800x1200 view gives
     * 1200x1800; a smaller view keeps the old buffer. Returns true after a resize so onSizeChanged
     * repaints.
     */
    private boolean setViewBufferSize(boolean force) {
        int vw = getWidth();
        int vh = getHeight();
        int w = Math.round(vw * 1.5f);
        int h = Math.round(vh * 1.5f);
        if (w > bufferWidth || h > bufferHeight) {
            bufferWidth = w;
            bufferHeight = h;
            viewBufferManager.setSize(0, bufferWidth, bufferHeight);
            return true;
        }
        return false;
    }


    // 启动手写笔
    private boolean startPadHandWritePen(MotionEvent e) {
        // Switches the input method into stylus mode through StylusCompat and reopens input on
        // this view.
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            StylusCompat.invokeBooleanMethod(inputMethodManager, "setInStylusInputMethodMode", true);

            inputMethodManager.showSoftInput(this, 1);
            inputMethodManager.restartInput(this);

            Bundle bundle = new Bundle();
            bundle.putInt("cmd_draw_status", 1);
            // dotOnWord must run before writeRectF is put in the bundle, because it sets that
            // rectangle.
            bundle.putInt("down_in_text_content", dotOnWord(e.getX(), e.getY()) ? 1 : 0);
            bundle.putParcelable("select_text_rect", writeRectF);
            InputMethodManager inputMethodManager2 = getContext().getSystemService(InputMethodManager.class);
            StylusCompat.invokeIntBundleMethod(inputMethodManager2, "setStylusInputMethodCmd", 1, bundle);
            MainApp.getInstance().setStartPenWrite(true);
            ErrorLogger.writeLog(" -- isOpenPenInput : " + StylusCompat.isStylusInputMode(getContext()));
            // Returns whether stylus mode is now on; false, including after an exception, lets
            // dispatchTouchEvent pass the event on as usual.
            return StylusCompat.isStylusInputMode(getContext());
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
    }


    /**
     * Applies the switch to the panes of both navigation groups 1 and 3.
     */
    public static void turnOnCheckAsType(boolean turnOn, int failCode) {
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(1);
        if (pane_s != null) {
            turnOnCheckAsType(pane_s, turnOn, failCode);
        }
        pane_s = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(3);
        if (pane_s != null) {
            turnOnCheckAsType(pane_s, turnOn, failCode);
        }
    }

    /**
     * A pane without a checker gets a new English checker only when turning on and spelling is
     * enabled for it. An existing checker is toggled, then uninstalled unless tips or preview are
     * shown, whether turning on or off.
     */
    private static void turnOnCheckAsType(ApplicationPane[] pane_s, boolean turnOn, int failCode) {
        for (int j = 0; j < pane_s.length; j++) {
            if ((pane_s[j] != null) && (pane_s[j] instanceof WordProcessor)) {
                EWord simpleTextView = (EWord) ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    CheckerController checker = simpleTextView.getChecker();
                    if (checker == null) {
                        if (turnOn) {
                            if (simpleTextView.isNeedSpell()) {
                                EngSpGmChecker engSpGmChecker = new EngSpGmChecker(simpleTextView);
                                simpleTextView.getFuncTable().put("EngSpGmChecker", engSpGmChecker);
                                simpleTextView.installSpGmChecker(Locale.ENGLISH, engSpGmChecker);
                                engSpGmChecker.startChecker();
                                simpleTextView.getChecker().turnOnChecker(turnOn, failCode);
                            }
                        }
                    } else {
                        checker.turnOnChecker(turnOn, failCode);
                        if (SheetOptions.isShowTips() || SheetOptions.isShowPreview()) {

                        } else {
                            simpleTextView.uninstallSpGmChecher(Locale.ENGLISH);
                        }
                        simpleTextView.repaint();
                    }
                }
            }
        }
    }

    public static void turnOnSpGmHideFlag() {
    }

    /**
     * Resets the spelling state for the given range in every word-processor pane of group 1.
     */
    public static void wpignoreAll(long docpos, String reason, int endpos) {
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(1);
        if (pane_s == null) {
            return;
        }
        for (int j = 0; j < pane_s.length; j++) {
            if (pane_s[j] != null && pane_s[j] instanceof WordProcessor) {
                SimpleTextView simpleTextView = ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    SpGmHandler.wpReSetState(docpos, reason, endpos, true, simpleTextView);
                }
            }
        }

    }

    public void FitZoom(boolean isFitZoom) {
        this.isFitZoom = isFitZoom;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Exceptions are swallowed so a failing tick doesn't break the timer that sent it.
            actionPerformed1(e);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds a caret listener for notification of any changes to the caret.
     *
     * @param listener the listener to be added
     */
    @Override
    public void addCaretListener(CaretListener listener) {
        listenerList.add(CaretListener.class, listener);
    }

    @Override
    public void addHighLight(long[] data) {
        // Copies data first, so later changes to the caller's array can't change what is drawn.
        // Layout: [0] is the pair count n, and pair i (1 to n) sits at [2i] and [2i+1]; index 1 is
        // never read.
        int length = data.length;
        long[] ranges = new long[length];
        System.arraycopy(data, 0, ranges, 0, length);
        getHighlighter().clearAll();
        // Example: {2, x, 5, 9, 20, 30} highlights 5 to 9 and 20 to 30.
        for (int i = 1; i <= ranges[0]; i++) {
            getHighlighter().setRange(true, ranges[2 * i], ranges[2 * i + 1], false,
                    true);
        }
        // The caret marks the start of the last pair and hides at its end, so it ends up on the
        // last range, 20 to 30 in the example.
        if (ranges[0] > 0) {
            getCaret().markOffset(ranges[2 * (int) (ranges[0])]);
            getCaret().hideAt(ranges[2 * (int) (ranges[0]) + 1]);
        }
    }

    @Override
    public void adjustViewLocation(int offset, int size) {
        // Passes offset as the left and size as the top of an empty target with no visibility
        // check, so the view always scrolls when they fall outside the band.
        adjustViewLocation(offset, size, 0, 0, false);
    }

    public void adjustViewPosition() {
        int y;
        ShapeObject[] shapes;
        GraphicsMediator graphicsObject = this.getMediator();
        shapes = graphicsObject == null ? null : graphicsObject.getSelectedObjects();
        // Without a selected shape the caret is the target; the view only scrolls down, until the
        // caret line sits at the middle of the visible height.
        if (shapes == null || shapes[0] == null) {
            FloatRectangle rect = new FloatRectangle();
            FloatRectangle caretRect = getCaret().getSelectedView(getCaret().getFocusOffset(), false, rect);

            Rectangle visibleRect = getVisibleRect();
            y = (int) ((caretRect.y * getZoom()) - (visibleRect.y + visibleRect.height * 0.5f));
            if (y > 0) {
                onScrollBy(null, null, 0, y, false);
            }
            return;
        }
        // Shape bounds are scaled to view pixels and then moved by the view position of the
        // shape's anchor offset.
        float editorDZAndOR = getZoom();
        int sX = (int) (shapes[0].getX() * editorDZAndOR);
        int eX = (int) (shapes[0].getX2() * editorDZAndOR);
        int sY = (int) (shapes[0].getY() * editorDZAndOR);
        int eY = (int) (shapes[0].getY2() * editorDZAndOR);

        long pos = SolidLinkUtils.getObjectPosition(doc, shapes[0]);
        Rectangle drect = new Rectangle();
        BorderUtil.modelToView(pos, false, drect, this);

        int rw = eX - sX;
        int rh = eY - sY;
        // Puts the shape's top 20% of the way down the view, scrolling only downwards.
        adjustViewLocation((int) (drect.x * editorDZAndOR + sX), (int) (drect.y * editorDZAndOR + sY), rw, rh, 0.2f);
    }

    @Override
    public void adjustViewPosition(int x, int y) {
        scrollBy(x, y);
    }

    @Override
    public void afterReplaceSelection(long selectionStart, String str,
                                      AttributeSet2 att, int docaseState) {
        // A docaseState of 1 lets the adjust-width handler fix up the text just pasted.
        if (docaseState == 1) {
            AWHandler handler = (AWHandler) doc.getHandler(21);
            handler
                    .handlerAfterPaste(EWord.this, 0);
        }
    }

    @Override
    public String appendTipText() {
        return "appendTipText";
    }

    @Override
    protected boolean awakenScrollBars() {
        // Scroll mode 1 keeps the platform scroll bars hidden but reports them as awakened.
        if (getScrollMode() == 1) {
            return true;
        }
        return super.awakenScrollBars();
    }

    @Override
    public void beforInsert(long offset, String text, AttributeSet2 att) {
        super.beforInsert(offset, text, att);
        // After the base class, the adjust-width handler may split an adjust-width run at the
        // insertion point.
        AWHandler handler = (AWHandler) doc
                .getHandler(21);
        handler.handlerBreak(this, offset,
                text, att);
    }

    @Override
    public int beforeReplaceSelection(long offset, String text, AttributeSet2 att) {
        int ret = super.beforeReplaceSelection(offset, text, att);
        AWHandler handler = (AWHandler) doc.getHandler(21);
        // Inserting inside an adjust-width leaf records the state before editing, returns 1
        // instead of the base result, and strips attribute 16428 from the insert attributes.
        if (handler.isInAdjustWidthLeaf(offset) > 0) {

            handler.recordPreEidtingInfo(this, doc, offset, 0);
            ret = 1;
            if (att instanceof ESimpleAttributeSet) {
                ((ESimpleAttributeSet) att)
                        .removeAttribute(16428);
            }
        }
        return ret;
    }

    @Override
    public void beginLayout(long startOffset, long endOffset) {
        // Only component type 0 tracks progress. Clearing layoutEvent makes isLegalDot reject body
        // positions until layoutChanged delivers new progress.
        if (getComponentType() == 0) {
            setOffFinishLayout(false);
            layoutEvent = null;

        }
    }

    @Override
    public void beginSpGmCheck() {
    }

    /**
     * Adds/Set comment cache data.
     * <p>
     * update comment cache data.
     * </p>
     *
     * @param cacheKey     identified key of the cache data.
     * @param cacheDatas   comment cache data collection.
     * @see #mCommentCacheMap
     */
    public void cacheCommentListData(String cacheKey, List<CommentRect> cacheDatas) {
        // Remove then put replaces any earlier list stored under the same key.
        mCommentCacheMap.remove(cacheKey);
        mCommentCacheMap.put(cacheKey, cacheDatas);
    }

    public void changeFileName(String newName, String suffix) {
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        return true;
    }

    @Override
    public boolean checkInsert(long start, long end) {
        return checkInsert(start, end, 0);
    }

    @Override
    public boolean checkInsert(long start, long end, int style) {
        // Without a check manager every insert is allowed.
        if (getCheckManager() != null) {
            return getCheckManager().containsRange(start, end, style);
        }
        return true;
    }

    @Override
    public int checkRemove(long[] range) {
        // Returns the number of checked items in the range, or 0 when there is no check manager.
        if (getCheckManager() != null)
            return getCheckManager().countSelected(range);
        return 0;
    }

    /**
     * The "commented" view attributes clicked.
     * <p>
     * Matching the tapped offset to get suitable
     * <strong>SolidObject</strong> data.
     * </p>
     *
     * @param tapOffset tap offset in document.
     * @return tapped location span comment attributes.
     */
    public SolidObject clickedComment(long tapOffset) {
        // Returns the first comment whose [start, end) holds tapOffset, in auxiliary-sheet order;
        // a tap on the end offset itself doesn't match.
        List<SolidObject> commentDatas = getCommentListData(-1, -1);
        if (commentDatas != null) {
            int size = commentDatas.size();
            for (int i = 0; i < size; i++) {
                SolidObject data = commentDatas.get(i);
                long commentStart = getDocument().getPosition(data.getWpCommentStart());
                long commentEnd = getDocument().getPosition(data.getWpCommentEnd());
                if ((tapOffset >= commentStart) && (tapOffset < commentEnd)) {
                    return data;
                }
            }
        }
        return null;
    }

    public boolean clickedRevicion(long offset) {
        long begin;
        Document2 document = getDocument();
        // Revisions come in groups of five with start at +0 and end at +1; an array whose length
        // isn't a multiple of five is skipped.
        RevisionFinder rt = ((TrackHandler) document.getHandler(22)).getTrackerFind();
        if (rt != null) {
            CommentHandler ch = (CommentHandler) document.getHandler(3);
            long startPos = 0;
            long endPos = document.getAreaEndOffset(0);
            Object[] revs = rt.getRevisionsInRange(document,
                    startPos, endPos, (byte) -1, false);

            if (revs != null && revs.length > 0) {
                if (revs.length % 5 == 0) {
                    int revisionLen = revs.length / 5;
                    mHasRevision = true;
                    for (int n = 0; n < revisionLen; n++) {
                        int index = n * 5;
                        long start = (Long) revs[index];
                        begin = (Long) revs[index + 1];
                        ((Byte) revs[index + 2]).byteValue();
                        // Ends are exclusive: with start 10 and end 20, offset 20 doesn't match.
                        if (offset >= start
                                && offset < begin) {
                            return true;
                        }

                    }
                }

            }
        }
        // Also treats an offset inside the content range of any text object as clicked.
        ShapeObject[] allObjects = WPShapeUtil.getAllObjects(doc);
        if (allObjects != null) {
            for (int i = 0; i < allObjects.length; i++) {
                if (allObjects[i].getDataByPointer() instanceof TextObject) {
                    WPShapeUtil.getShapeOffset(doc, (SolidObject) allObjects[i]);
                    TextObject textObject = (TextObject) allObjects[i].getDataByPointer();
                    if (textObject != null && textObject.hasContent()) {
                        long start = textObject.getStartOffset();
                        long end = textObject.getEndOffset();
                        if (offset >= start && offset < end) {
                            return true;
                        }

                    }
                }

            }
        }
        return false;
    }


    @Override
    public void computeScroll() {
        // The fit-screen view uses its own scroll step.
        if (isFitScreenView()) {
            normalViewCompteScroll();
        } else {
            if (mScroller.computeScrollOffset()) {
                // Marks the multi-view info as scrolled and changed so the next draw notices the
                // move.
                getViewState().getMVInfo().setScrollChanged(true);
                getViewState().getMVInfo().setViewChanged(true);
                if (SystemConfig.PHONE) {
                    int newX = mScroller.getCurrX();
                    int newY = mScroller.getCurrY();
                    float stateNowY = (float) YozoApplication.getInstance().requestValueFromApplication(723);

                    // On phones y can't go below 0; the negative position is passed to the
                    // application with the same velocity test as in the fit-screen step.
                    if (newY < 0) {
                        scrollTo(newX, 0);
                        if (!(flingVelocityY < 0) || stateNowY > newY) {
                            YozoApplication.getInstance().performActionFromApplication(717, newY);
                        }
                    } else {
                        scrollTo(newX, newY);
                    }
                } else {
                    int newX = mScroller
                            .getCurrX();
                    int newY = mScroller
                            .getCurrY();
                    scrollTo(newX, newY);
                }
                postInvalidate();
            } else {
                // When the scroller is idle the base class handles the step.
                super.computeScroll();
            }
        }
    }

    @Override
    public void computeVisibleRect(Rectangle visibleRect) {
        computeVisibleRect(this, visibleRect);
    }

    public void contentSizeChanged() {
        // Tells an attached scroll callback that both axes changed, reports the new values to the
        // application, and stamps the time that layoutChanged throttles against.
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
        }
        reportScrollParams();
        lastNotifySizeChange = SystemClock.uptimeMillis();
    }

    @Override
    public void createAutoText(ViewMarker marker) {
        DialogAction.getSelectedTextPreview(this);
    }

    @Override
    public Document2 createDocument(int specification) {
        return new WPDocument(DoorsRegistry.getDefaultSpecification(), specification);
    }

    @Override
    protected ViewControlManager createViewManager() {
        return new WPModeSwitcher(this);
    }

    public void deSelectAllLR() {
        LinkRangeUtil.deSelectAllLR(this);
    }
//上次绘图和本次绘图时文档内容的offset范围

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Applies night-mode canvas settings before any drawing.
		Context context = MainTool.getContext();
		Utils.setNightModeCanvas(context, canvas, 0);
		// Buffered path: the visible window is copied from the buffer, and the buffer is repainted
		// only when something that changes its pixels has changed.
		if (viewBufferManager != null) {
			float zoom = getZoom();
			boolean changeZoom = lastZoom != zoom;//缩放有变化
			lastZoom = zoom;

			int width = getContentWidth();
			int height = getContentHeight();
			boolean changeSize = width != lastWidth || height != lastHeight;//内容大小有变化
			lastWidth = width;
			lastHeight = height;

			// Global undo count, so an edit anywhere in the application counts as a change here.
			int undo = MainApp.getInstance().undoCount;
			boolean changeUndo = undo != lastUndo;//撤销（修改内容的动作）历史有变化
			lastUndo = undo;

			int state = wordState;
			boolean changeState = state != lastState;//编辑/预览状态有变化
			lastState = state;

			getWordContentPos(currContentPos);
			boolean changeContentPos = !Arrays.equals(currContentPos, lastContentPos);//文档显示这个范围的内容有变化
			// The buffer's content origin is updated before drawing, and the copy keeps the old
			// array separate from the reused currContentPos.
			if(changeContentPos) {
				viewBufferManager.setContentPos(currContentPos);
				System.arraycopy(currContentPos, 0, lastContentPos, 0, 2);
			}

			boolean needDraw = changeZoom || changeUndo || changeState || changeContentPos;//需要重绘
			// A change in content size alone repaints the whole buffer instead of forcing
			// needDraw.
			if(!needDraw) {
				if(changeSize) {
					viewBufferManager.repaintAll(0);
				}
			}

			int x1 = getScrollX();
			int y1 = getScrollY();
			int x2 = x1 + getWidth();
			int y2 = y1 + getHeight();
			// Draws the part of the document under the current scroll position.
			viewBufferManager.draw(0, canvas, x1, y1, x2, y2, needDraw);

			// skipPaintScrollBarTime之前不重复画ScrollBar
			if (!SystemConfig.DESK && TextControl.isWordType(this.getComponentType())) {
				// The scroll bar is skipped when the application asks for it to be hidden or
				// during the time set by skipPaintScrollBar.
				Boolean hide = (Boolean) YozoApplication.getInstance()
						.requestValueFromApplication(734);
				if (hide == null || !hide.booleanValue()) {
					if (SystemClock.uptimeMillis() > skipPaintScrollBarTime) {
						ScrollBarRenderer.getInstance().drawScrollBar(this,
								canvas, MainApp.getInstance() == null || !MainApp.getInstance().isEditView());
					}
				}
			}
			int viewType = getViewTypeForZoom();

			// While the magnifier is painting, overlays use its scale instead of the view zoom.
			float ratio = getZoom();
			if (this.getMouseManager().getTextSelector() != null
					&& this.isMagnifierPaint()) {
				ratio = this.getMouseManager().getTextSelector().getScale();
			}

			// Tables being edited are painted only in edit view with view type 0.
			if (MainApp.getInstance().isEditView() && viewType == 0) {
				getFTState().paintTable(getWord(), canvas, ratio);
			}

			// With a shape selected, the moving preview of the shape is painted, and the caret
			// only while a shape's text is being edited, unless it is a chart table.
			if (isSelectObject()) {
				SolidObject editObject = (SolidObject) getMediator().getView().getEditObject();
				boolean isChartTable = editObject != null
						&& editObject.getDataByPointer() instanceof EmbedTable
						&& ((EmbedTable) editObject.getDataByPointer()).isChartEmbedTable();
				WPShapeUtil.paintAutoShapeForMove(this, canvas, ratio);
				if (TextControl.isWordType(this.getComponentType())
						&& this.getMediator().getView().isEditing()
						&& !isChartTable && this.getCaret().isVisible()) {
					this.getCaret().paintCaret(canvas);//上面画好表格，下面把光标画上
				}
			} else if ((!TextControl.isWordType(this.getComponentType()) || this
					.isEditable())
					&& this.getCaret().isVisible()) {
				this.getCaret().paintCaret(canvas);
			}
			// A second selection caret, when present, is painted on top.
			if (TextControl.isWordType(this.getComponentType())) {
				SelectionHandler caret = this.getMouseManager().getCaret2();
				if (caret != null) {
					caret.paintCaret(canvas);
				}
			}

			dispatchDrawSkipSTWord(canvas);
		} else {
			// Without a view buffer the platform draws the children directly.
			super.dispatchDraw(canvas);
		}
		// The ruler guide is painted in both paths.
		paintRulerRoute(canvas);
	}

	/**
	 * 拦截并根据手写笔分配事件流
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// Stylus input while handwriting is on, in edit view, and with no selected object
			// unless an object or chart is being edited.
			if (MainApp.getInstance().isHandWritePen(ev) &&
				!MainApp.getInstance().offHandWriteService() &&
                MainApp.getInstance().isEditView()
                && (!isSelectObject() || MainApp.getInstance().isEditingObject() || ChartCommage.isChartWordEdit())
			) {

			if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				MainApp.getInstance().setWriteDotBack(false);
				// A down event tries to start handwriting; if that fails the event goes to normal
				// touch handling.
				return startPadHandWritePen(ev) ? true : super.dispatchTouchEvent(ev);
			} else {
				// Every other stylus event of the stream is consumed here.
				return true;
			}
		} else if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && MainApp.getInstance().isStartPenWrite()){
			// The first finger or pen down after a handwriting session reports whether input took
			// effect and clears both handwriting flags.
			ReportHelper.reportInputStatus(MainApp.getInstance().isPenWriteEffective());
			MainApp.getInstance().setStartPenWrite(false);
			MainApp.getInstance().setPenWriteEffective(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public synchronized void dispose() {
		// A full disposal that also releases the document.
		dispose(false);
	}

	@Override
	public synchronized void dispose(boolean updateModel) {

		// With updateModel true the document, its caret listener and the page layout timer are
		// left alone; only view-side objects are released.
		removeAllViewsInLayout();
		if (doc != null && !updateModel) {
			LayoutRoot root = TextControl.getManager().getIRoot(doc, 10);
			if (root != null && root.getType() == 10) {
				((PageLayoutView) root).stopTimer();
			}
			doc.removeDocumentListener(this.getUI().getCaretHandler());
		}
		// Set before anything is released so timer ticks and posted runnables that check it stop
		// first.
		beginDispose = true;
		if (mouseManager != null) {
			mouseManager.release();
			mouseManager = null;
		}
		// Cursor visibility follows updateModel before the UI reference is dropped.
		if (wordUI != null) {
			wordUI.setCursorVisible(updateModel);
		}
		wordUI = null;

		if (caret != null) {
			caret.uninstall();
			caret.dispose();
			caret = null;
		}

		if (highlighter != null) {
			highlighter.refreshPaint();
			highlighter.dispose();
			highlighter = null;
		}

		if (awManager != null) {
			awManager.dispose();
			awManager = null;
		}
		if (wordInfo != null) {
			wordInfo.release();
			wordInfo = null;
		}

		if (ftState != null) {
			ftState.dispose();
			ftState = null;
		}
		if (tableManager != null) {
			tableManager.dispose();
			tableManager = null;
		}
		if (handler != null) {
			handler.dispose();
			handler = null;
		}

		if (inputManager != null) {
			inputManager.clear();
			inputManager = null;
		}
		if (keyActionMap != null) {
			keyActionMap.clear();
			keyActionMap = null;
		}
		if (wpKeyActionMap != null) {
			wpKeyActionMap.clear();
			wpKeyActionMap = null;
		}
		if (defaultkeyActionMap != null) {
			defaultkeyActionMap.clear();
			defaultkeyActionMap = null;
		}
		if (properties != null) {
			properties.clear();
			properties = null;
		}

		if (inputTimer != null) {
			inputTimer.stop();
			inputTimer = null;
		}
		if (eventTime != null) {
			eventTime.stop();
			eventTime = null;
		}
		if (resetMouseTimer != null) {
			resetMouseTimer.stop();
			resetMouseTimer = null;
		}
		if (rulerStatusBarTimer != null) {
			rulerStatusBarTimer.stop();
			rulerStatusBarTimer = null;
		}

		if (actionManager != null) {
			actionManager.dispose();
			actionManager = null;
		}

		if (fieldHighlighter != null) {
			fieldHighlighter.refreshPaint();
			fieldHighlighter.dispose();
			fieldHighlighter = null;
		}

		// Clears the global current document first if it is this one, then disposes the document
		// itself.
		if (doc != null && !updateModel) {
			if (TextStyleControl.getCurrentDocument() == doc) {
				TextStyleControl.setCurrentDocument(null);
			}
			doc.dispose();
			doc = null;
		}
		// Values are disposed through clearFuncTable before the table is cleared, because clearing
		// first would lose them.
		if (funcTable != null) {
			clearFuncTable();
			funcTable.clear();
			funcTable = null;
		}
		if (checkerPool != null && !updateModel) {
			checkerPool.clear();
			checkerPool = null;
		}

		if (input != null) {
			input.detach();
			input = null;
		}

		if (ftState != null) {
			ftState.dispose();
			ftState = null;
		}
		if (viewManager != null) {
			viewManager.disposeControls();
			viewManager = null;
		}
		if (checkManager != null) {
			checkManager.dispose();
			checkManager = null;
		}

		gesture = null;
		textObject = null;
		listenerList = null;
		listLevel = null;
		state = null;
		ret = null;
		wordProcessor = null;

		checkerPool = null;

		inputAttr2 = null;
		inputAttr3 = null;
		layoutEvent = null;
		backgroundColor = null;
		pageBackgroundColor = null;
		// The view buffer is released last.
		if (viewBufferManager != null) {
			viewBufferManager.dispose();
			viewBufferManager = null;
		}
	}

	public void doLayout(int l, int t, int r, int b) {
		// Lays out pages at (l, t), then takes the page background from the shading, or white when
		// the shading isn't a plain Color.
		LayoutView view=(LayoutView)TextControl.getManager()
				.getIRoot(doc, 10);
		if (view!=null) {
			PageLayoutView plv = (PageLayoutView) view;
			plv.layoutPages(l, t);
			Paint ps=plv.getShading2();
			pageBackgroundColor=Color.white;
			if (ps!=null && (ps instanceof Color)) {
				pageBackgroundColor=(Color)ps;
			}
		}
	}

	public void drawCurrentBuffer(Canvas canvas) {
		if (viewBufferManager!=null) {
			viewBufferManager.drawCurrentBuffer(0, canvas);
		}
	}

	@Override
	public boolean echoCharIsSet() {
		// Bit 4096, the same value as ECHOCHAR_ISSET.
		return isFlagValue(4096);
	}

	@Override
	public void editHyperlink(ViewMarker markInfo, int type) {

	}

	@Override
	public void endLayout() {
		// For component type 0 this marks layout as finished, after which isLegalDot accepts every
		// position; the loading suffix of the page label is dropped either way.
		if (this.getComponentType() == 0) {
			setOffFinishLayout(true);
		}
		isShowLoading = false;
	}

	@Override
	public void finishComposingText() {
		input.finishComposing(false);
	}

	@Override
	public void fireActiveCompoundEdit(ECompoundEdit edit) {
		// Opens the active compound edit unless undo is paused or there is no undo manager; null
		// falls back to a presentation text-focus edit or a caret-highlight edit.
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				int type = this.getComponentType();
				if (edit == null) {
					if (TextControl.isPresentationType(type)) {
						edit = PGRenderUtils.getPresentationFromSheet(this.getDocument())
								.getTextFocusUndoInstance(this);
					} else {
						edit = CaretHighlightEdit.getCaretHighlightEdit(this);
					}
				}
				// Spreadsheet components tag the edit with one key per selected sheet: normalEdit,
				// the sheet id as one char, and the book name; with nothing selected the active
				// sheet is used.
				if (type == 12
						|| TextControl.isSpreadsheetComponent(type)) {
					SpreadsheetBook book = this.doc.getSysSheet().getParent()
							.getDocumentInfo();
					int[] IDs = book.getSelectID();
					int length = IDs.length;
					String name = book.getBookName().intern();
					String[] result = null;
					if (length != 0) {
						result = new String[length];
						for (int i = 0; i < length; i++) {
							result[i] = SSUndoManager.normalEdit
									+ new String(new char[] { (char) IDs[i] }).concat(name);
						}
					} else {
						short key = (short) book.getActiveSheetID();
						result = new String[1];
						String temp = SSUndoManager.normalEdit
								+ new String(new char[] { (char) key }).concat(name);
						result[0] = temp;
					}
					edit.setBookSheetFlag(result);
				}
				getUndoManager().initActiveEdit(edit);
			}
		}
	}

	@Override
	public void fireCaretUpdate(WordRange pos) {
		// The list holds class/listener pairs; walking from the end in steps of two notifies the
		// most recently added caret listener first.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CaretListener.class) {
				((CaretListener) listeners[i + 1]).caretUpdate(pos);
			}
		}
	}

	public void fireCursor() {

	}

	@Override
	public void fireLayoutEvent() {
		// Turns automatic events on before sending a layout event from the first paragraph.
		setAutoFireEvent(true);
		Document2 doc = this.getDocument();
		TextControl.fireLayoutEvent(this, ElementFactory.getParagraphIndex(doc, 0L),
				CommentEditor.getParagraphOffset(doc, 0L));
	}

	@Override
	public void fireRulerEvent() {
		// Inactive views send no ruler events; managed views go through the shared manager, others
		// through their own ruler controller when one exists.
		if (!this.isActive()) {// return if the view not active
			return;
		}
		if (this.isNeedManager()) {
			TextControl.getManager().fireRulerEvent(this);
		} else {
			if(rsManager != null) {
				rsManager.fireRulerEvent();
			}
		}
	}

	@Override
	public void fireRulerEventImmediately() {
	}

	@Override
	@Deprecated
	public void fireUndoableEditUpdate(UndoEdit2 edit, String notice) {
		// Any new edit clears the repeat (Ctrl+Y) state.
		setCtrlYEditType(-1);
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				// A single edit is wrapped in a new compound edit so the undo manager always gets
				// an ECompoundEdit.
				ECompoundEdit realEdit = null;
				if (edit instanceof ECompoundEdit) {
					realEdit = (ECompoundEdit) edit;
				} else {
					realEdit = new ECompoundEdit();
					realEdit.addEdit(edit);
				}
				int type = this.getComponentType();
				if (type == 12
						|| TextControl.isSpreadsheetComponent(type)) {
					// Unlike fireActiveCompoundEdit, the book comes from the registry and tagging
					// is skipped when there is none.
					SpreadsheetBook book = DoorsRegistry.getInstance().getBookInterface();
					if (book != null) {
						int[] IDs = book.getSelectID();
						int length = IDs.length;
						String name = book.getBookName().intern();
						String[] result = null;
						if (length != 0) {
							result = new String[length];
							for (int i = 0; i < length; i++) {
								result[i] = SSUndoManager.normalEdit
										+ new String(new char[] { (char) IDs[i] })
												.concat(name);
							}
						} else {
							short key = (short) book.getActiveSheetID();
							result = new String[1];
							String temp = SSUndoManager.normalEdit
									+ new String(new char[] { (char) key })
											.concat(name);
							result[0] = temp;
						}
						realEdit.setBookSheetFlag(result);
					}
				}
				getUndoManager().fireUndoEdit(realEdit, notice);
				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo(
							(EUndoManager) getUndoManager());
				}
			}
		}
		// The sheet is marked as needing a save even when undo is paused or no undo manager
		// exists.
		this.getDocument().getSysSheet().mustSave(true);
	}

	@Override
	public void fireUndoableEditUpdate(String notice) {
		// Clipping content into a picture creates no undo step.
		if (isClipItemToPic()) {
			return;
		}
		setCtrlYEditType(-1);
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				// A caret-highlight edit records the caret and selection to restore before it is
				// named and committed.
				UndoEdit2 edit = getUndoManager().getActiveUndoEdit();
				if(edit instanceof CaretHighlightEdit) {
					((CaretHighlightEdit)edit).setbackActionInfo(this);
				}
				getUndoManager().fireUndoActionName(notice);
				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo(
							(EUndoManager) getUndoManager());
				}
			}
		}
	}

	@Override
	public void fireUndoableEditUpdate(String actionName, String tableName, long objectId, boolean isReverse) {
		if (getUndoManager() != null) {
			if (!this.isPauseUndo()) {
				UndoEdit2 edit = getUndoManager().getActiveUndoEdit();
				if (edit instanceof CaretHighlightEdit) {
					((CaretHighlightEdit) edit).setbackActionInfo(this);
				}
				// Same commit as the notice variant, with the table name, object id and direction
				// passed to the undo manager.
				getUndoManager().fireUndoActionName(actionName, tableName, objectId, isReverse);

				if (MainApp.getInstance() != null) {
					MainApp.getInstance().updateUndo((EUndoManager) getUndoManager());
				}
			}
		}
	}

	@Override
	public void fitScreenSize() {

	}

	/**
	 * 设置条形码格式
	 */
	public void formatBarCode(ViewMarker markInfo, ShapeObject objectEditor) {
		TextObjectEditor textObject = (TextObjectEditor) objectEditor
				.getDataByPointer();
		// Bar-code formatting goes to the mediator of the text object's own editor.
		WPShapeMediator mediator = (WPShapeMediator) textObject.getEWord().getMediator();
		mediator.formatBarCode();
	}

	/**
	 * 设置表格边框
	 *
	 * @param markInfo
	 */
	@Override
	public void formatBorders(ViewMarker markInfo) {
		long position = this.getSelectionStart();
		TableUtils.findTableAt(position, getDocument());
	}

	@Override
	public void formatBordersAndShading() {

	}

	@Override
	public void formatBulletsNumbering(ViewMarker markInfo) {
	}

	@Override
	public void formatChangeCase(ViewMarker markInfo, int state) {
		if (state == 0) {
			Vector result = new Vector(1);
		} else {
			// States above 0 are passed on as case mode state - 1.
			getActionManager().formatChangeCase(state - 1, this,
					this.getMediator());
		}

	}

	@Override
	public void formatCircledChar(ViewMarker markInfo) {
        getActionManager().formatCircledChar(this, markInfo);
	}

	/**
	 * 双行合一
	 */
	@Override
	public void formatDoubleLine(ViewMarker markInfo) {
		Boolean isTrue = LayoutManager.getInstance().formatDoubleLine(this);
		// A status event is sent only when double-line formatting succeeded.
		if(!isTrue) {
			return;
		}
		fireStatusEvent();
	}

	@Override
	public void formatFont(ViewMarker markInfo, int proportion) {
		MainApp.getInstance().getActiveMediator();
	}

	@Override
	public void formatParaLeftToRight() {
	}

	/**
	 * 对格式中的段落信息编辑
	 */
	@Override
	public void formatParagraph(ViewMarker markInfo) {
		EditorController mediator = MainApp.getInstance()
				.getActiveMediator();
        mediator.getView().getEditMode();
        // Sets entry 2 of the paragraph dialog data to 1.
        DialogAction.getParagraphDialogData(mediator).set(2, 1);//编辑段落格式，激活使行距
	}

	@Override
	public void formatPlotGrid() {
	}

	/**
	 * 将字符连在一起
	 */
	@Override
	public void formatUnitedChar(ViewMarker markInfo) {
        SelectionHelper.expandSelectionToLeaf(this);
	}

	/*
	 * 拼音
	 */
	@Override
	public Object formatePhonetic(List listInfo) {
		// The phonetic change runs inside its own compound edit with view events stopped, so
		// layout runs once at startViewEvent; only the first item of listInfo is used.
		initActiveCompoundEdit();
		stopViewEvent();
		PinYinInfo item = (PinYinInfo) listInfo.get(0);
		PhoneticHandler handler = (PhoneticHandler) this.getDocument()
				.getHandler(6);
		handler.setPhoneAttribute(item, this.getSelectionStart(),
				this.getSelectionEnd());
		startViewEvent();
		fireUndoableEditUpdate("拼音");
		return null;
	}

	@Override
	public WPCaretAdjustListener getAWManager() {
		// Created on first use.
		if (awManager == null) {
			awManager =WPCaretAdjustListener.create(this);
		}
		return awManager;
	}

	@Override
	public SimpleTextView getActiveWord() {
		return TextControl.getActiveWord();
	}

    @SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Vector getAllHeadings() {
		return ((HyperlinkHandler) this.getDocument().getHandler(
				18)).getAllHeadings(this);
	}

	@Override
	public boolean getAutoscrolls() {
		return this.eAutoscroll;
	}

	/**
	 * 获取书签名的集合
	 */
	@Override
	public String[] getBookmarkNames() {
		HyperlinkHandler handler = (HyperlinkHandler) this.getDocument()
				.getHandler(18);
		String[] names = handler.getBookmarkNames();
		return names;
	}

	@Override
	public ECompoundEdit getCaretHighlightEdit() {
		return CaretHighlightEdit.getCaretHighlightEdit(this);
	}

	/**
	 * Returns an array of all the <code>CaretListener</code>s added to this
	 * EWord with addCaretListener().
	 *
	 * @return all of the <code>CaretListener</code>s added or an empty array if
	 *         no listeners have been added
	 */
	@Override
	public CaretListener[] getCaretListeners() {
		return this.listenerList.getListeners(CaretListener.class);
	}

	public Point getCaretforIME() {
		return null;
	}

	@Override
	public CheckerController getChecker() {
		// Returns null while the pool is empty, even if a default was set earlier; otherwise
		// defaultChecker, which is null when no English checker is installed.
		if (checkerPool == null || checkerPool.size() == 0) {
			return null;
		}
		return defaultChecker;
	}

    public List<Object> getCommentAndRevision(){
        // Collects revisions and comments into one list sorted by start, then end.
        mHasRevision = false;
        Document2 document = getDocument();
        RevisionFinder tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        List<Object> list = new ArrayList<>();
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler)document.getHandler((byte)3);
            Object[] revList =
                    tracker.getRevisionsInRange(document, 0, document.getAreaEndOffset(0L), (byte) -1, false);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            // 每条修订占 5 个元素：起点、终点、类型……
            if(revList != null && revList.length > 0 && (revList.length % 5 == 0)){
                int num = revList.length  / 5;
                mHasRevision = true;
                for(int i = 0;i < num;i++){
                    int pos = i * 5;
                    long start = (long) revList[pos];
                    long end = (long) revList[pos + 1];
                    // The type byte is read as unsigned, so a stored -1 becomes 255.
                    int  trackTypeNo = ((Byte)revList[pos + 2]).intValue() & 255;
                    list.add(new WpCommentRevisionData(start,end,trackTypeNo, WpCommentRevisionData.DATA_TYPE.DATA_REVISION));
                }
            }
            if(rangeComments != null){
                for(ShapeObject comment:rangeComments){
                    long startPos = this.getDocument().getPosition(comment.getWpCommentStart());
                    long endPos = this.getDocument().getPosition(comment.getWpCommentEnd());
                    list.add(new WpCommentRevisionData(startPos,endPos,comment, WpCommentRevisionData.DATA_TYPE.DATA_COMMENT));
                }
            }
            if (list.size() > 0) {
                // Compares by the sign of the difference rather than by its size.
                Collections.sort(list,new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        WpCommentRevisionData data1 = (WpCommentRevisionData) o1;
                        WpCommentRevisionData data2 = (WpCommentRevisionData) o2;
                        if ((data1.mStart-data2.mStart)>0) {
                            return 1;
                        }
                        if ((data1.mStart-data2.mStart)<0) {
                            return -1;
                        } else {
                            if ((data1.mEnd-data2.mEnd)>0) {
                                return 1;
                            }
                            if ((data1.mEnd-data2.mEnd)<0) {
                                return -1;
                            }else {
                                return 0;
                            }
                        }
                    }

                });
            }

        }
        return list;
    }



    public int getCommentAndRevisionCount() {
        int count = 0;
        Document2 document = getDocument();
        // Without a revision tracker the count is 0, comments included.
        RevisionFinder tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler) document.getHandler((byte) 3);
            Object[] revList =
                    tracker.getRevisionsInRange(document, 0, document.getAreaEndOffset(0L), (byte) -1, false);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            if (revList != null) {
                // Counts whole groups of five; leftover elements are dropped by the integer
                // division.
                count = revList.length / 5;

            }
            if (rangeComments != null) {
                count = count + rangeComments.length;
            }
        }

        return count;
    }

    public int getCommentCount() {
        int count = 0;
        Document2 document = getDocument();
        RevisionFinder tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        // Comments are counted only when a revision tracker exists.
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler) document.getHandler((byte) 3);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            if (rangeComments != null) {
                count = count + rangeComments.length;
            }
        }
        return count;
    }

    public List<SolidObject> getCommentListData(long start, long End) {
        CommentListHolder commentListHolder = new CommentListHolder();
        List<SolidObject> textObjects = new ArrayList<>();
        SolidObject solidObject =null;
        // Returns every SolidObject stored under key 65 of the auxiliary sheet, in stored order;
        // null entries and other types are skipped.
        int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
        for(int i = 0;i < count;i++){
            Object obj = ElementUtil.getObject(doc.getAuxSheet(), 65, i);
            if(obj != null){
                if(obj instanceof SolidObject){
                    solidObject = (SolidObject)obj;
                    if(solidObject != null){
                        textObjects.add(solidObject);
                    }
                }
            }
        }
        return textObjects;
    }

    public int getCtrlYEditType() {
        return ctrlYEditType;
    }

    public WpCtrlYHandler getCtrlYHandler() {
        // Created on first use.
        if (ctrlYHandler == null) {
            ctrlYHandler = new WpCtrlYHandler(this);
        }
        return ctrlYHandler;
    }


    public boolean getDIM() {
        return isDim;
    }

    @Override
    public CheckerController getDefaultSpGmChecker() {
        return defaultChecker;
    }

    @Override
    public char getEchoChar() {
        return echoChar;
    }

    @Override
    public int getEditType() {
        return editType;
    }


    @Override
    public Object getFontAttribute() {
        return DialogAction.getTextCharAttributes(this);
    }

    public FontMetrics getFontMetrics(Font pFont) {
        return null;
    }


    public com.android.java.awt.Graphics getGraphics() {
        // Wraps the shared MainTool canvas in a Graphics for the view's context.
        return GraphicsContext.createGraphics(getContext(), MainTool.getCanvas());
    }

    public int getHightColor() {
        return hightColor;
    }

    @Override
    public LayoutRoot getIRoot(int ptype) {
        return TextControl.getInstance().getIRoot(TextControl.forView(this).getDocument(), ptype);
    }

    @Override
    public AttributeSet2 getInputAttributes() {
        return getViewState().getInputAttributes();
    }

    public int getInputType() {
        return inputType;
    }

    public boolean getIsFindSearch() {
        return isFindSearch;
    }


    /**
     * 获取查找高亮处理器
     *
     * @return 查找高亮处理器
     */
    @Override
    public HighlightPainter getFieldHighlighter() {
        if (null == fieldHighlighter) {
            // Created on first use; install runs before the style is set, then the style is plain
            // light gray with no underline or highlight.
            fieldHighlighter = new WPHighlightControl(this);
            this.installFieldHighlighter(fieldHighlighter);
            fieldHighlighter.setUnderline(false);
            fieldHighlighter.setHighlighted(false);
            fieldHighlighter.setColor(Color.LIGHT_GRAY);
        }
        return fieldHighlighter;
    }

    /**
     * 获取合并域取高亮处理器
     *
     * @return 合并域取高亮处理器
     */
    @Override
    public HighlightPainter getMailMergeHighlighter() {
        if (null == mailMergeHighlighter) {
            // Created on first use with the same light-gray style as the field highlighter.
            mailMergeHighlighter = new WPHighlightControl(this);
            this.installMailMergeHighlighter(mailMergeHighlighter);
            mailMergeHighlighter.setUnderline(false);
            mailMergeHighlighter.setHighlighted(false);
            mailMergeHighlighter.setColor(Color.LIGHT_GRAY);
        }
        return mailMergeHighlighter;
    }


    public boolean getIsNeedRepaint() {
        return isNeedRepaint;
    }


    @Override
    public int getLayoutType() {
        return layout;
    }

    @Override
    public ListLevel getListLevel(byte id) {
        // null when no levels are set or id is at or beyond the array length.
        return listLevel != null && listLevel.length > id ? listLevel[id] : null;
    }

    public boolean getMarkRubberMode() {
        GraphicsMediator mediator = getMediator();
        return mediator != null ? mediator.getMarkRubberMode() : false;
    }

    @Override
    public byte getMeasurementUnits() {
        return 1;
    }

    @Override
    public WPShapeMediator getMediator() {
        if(getDocument() == null)
            return null;

        // The shape mediator is the document's handler 2; on first access it gets a shape view for
        // this word, unless converting for EIO.
        WPShapeMediator m = (WPShapeMediator) getDocument().getHandler((byte) 2);

        if (m != null) {
            if (m.getView(this) == null && !MainControl.forEIOConvert) {

                WPShapeView pLayoutShape = (WPShapeView) getViewState().creatShapeView(this, m);

                // A view that can't be created makes this call return null, so callers must handle
                // a missing mediator.
                if (pLayoutShape == null) {
                    return null;
                }

                m.registerView(pLayoutShape);

                // The first shape view registered becomes the document's shape view; later ones
                // don't replace it.
                if (((WPDocument)getDocument()).getShapeView() == null) {
                    ((WPDocument)getDocument()).setShapeView(pLayoutShape);
                }

                pLayoutShape.initMainView();
            }
        }

        return m;
    }

    @Override
    public long getMinOffset() {
        return minOffset;
    }


    @Override
    public Point getMousePoint() {
        // Last touch point from the mouse manager; fails after dispose has released it.
        return mouseManager.getTouchState().getLastPoint();
    }

    public String getName() {
        return "Word";
    }


    public int getNormalTextHeight() {
        return normalTextHeight;
    }

    public int getNormalTextWidth() {
        return normalTextWidth;
    }


    public int getNormalViewY() {
        return normalViewY;
    }

    /**
     * 返回插入点所在段落的文本、段落起点及插入点位置
     *
     * @return Vector
     */
    @Override
    public Vector getOffsetSentence() {
        // Returns [paragraph text including its mark, paragraph start, caret offset] for the
        // caret's paragraph.
        Vector result = new Vector();
        long caretOffset = getCaret().getFocusOffset();
        Document2 document = getDocument();
        Element2 paragraph = document.getParagraph(caretOffset);
        long paraStart = paragraph.getStartOffset(document);

        result.add(document.getTextString(paraStart, paragraph.getEndOffset(document) - paraStart));
        result.add(new Long(paraStart));
        result.add(new Long(caretOffset));

        return result;
    }


    @Override
    public int getOffsetXforInput() {
        int caretForImeType = EWord.caretForImeType;
        return 0;
    }

    @Override
    public int getOffsetYforInput() {
        return 0;
    }

    @Override
    public float getPageByIndexHeight(int index) {
        float y;
        // A non-negative index is taken as a vertical view pixel position and divided by zoom; for
        // example 1500 at zoom 1.5 looks up the page at y 1000 and x 0. A negative index uses the
        // current scroll position instead.
        if (index >= 0) {
            y = (index / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, 0, y);
            if (p != null) {
                return p.getHeight();
            }
        } else {
            y = (getScrollY() / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, (getScrollX() / getZoom()), y);
            if (p != null) {
                return p.getHeight();
            }
        }
        // 0 when no page lies at that point, for example in the gap between pages.
        return 0;
    }

    @Override
    public int getPageCount() {
        return BorderUtil.getPageCount(this);
    }

    @Override
    public int getPageIndex(int index) {
        float y;
        // Same lookup as getPageByIndexHeight, returning the one-based page number, or 0 when no
        // page is found.
        if (index >= 0) {
            y = (index / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, 0, y);
            if (p != null) {
                return p.getPageIndex() + 1;
            }
        } else {
            y = (getScrollY() / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, (getScrollX() / getZoom()), y);
            if (p != null) {
                return p.getPageIndex() + 1;
            }
        }
        return 0;
    }

    public int getPageIndexCenterPos() {
        // Picks the page that shows the most height in the viewport, probing the horizontal center
        // at the top and bottom edges in model units.
        float zoom = this.getZoom();
        float scrollY = this.getScrollY();
        float centerX = ((this.getScrollX() + this.getWidth() / 2.0f) / zoom);
        float topY = (scrollY / zoom);
        float bottomY = ((scrollY + this.getHeight()) / zoom);
        int first = BorderUtil.getFirstPageIndex(this, 0);
        PageView2 page = BorderUtil.findPageAt(this,
                centerX, topY);
        PageView2 page2 = BorderUtil.findPageAt(this,
                centerX, bottomY);
        // 0 when either edge falls outside every page, for example on a gap between pages.
        if (page == null || page2 == null) {
            return 0;
        } else {
            if (page != page2) {
                // 取可见高度最大的页
                float hs = 0;
                // Walks from the top page to the bottom page clipping each to the viewport.
                // Example: viewport 1000 to 1800, page A 200 to 1100 shows 100, page B 1120 to
                // 2000 shows 680, so B is returned.
                PageView2 v = page;
                while (v != null) {
                    float h = v.getHeight();
                    float y = v.getY()
                            + BorderUtil.computePageOffset(v, first, 1);
                    // Clips the part above the viewport; the one-unit slack keeps a page starting
                    // right at the top from being clipped.
                    if (Math.ceil(y) < Math.floor(topY - 1)) {
                        h = h - (topY - y);
                    }
                    y = y + v.getHeight();
                    if (y > bottomY) {
                        h = h - (y - bottomY);
                    }
                    if (h > hs) {
                        hs = h;
                        page = v;
                    }
                    if (v == page2) {
                        break;
                    } else {
                        v = (PageView2) v.getNextView();
                    }
                }
                return page.getPageIndex() + 1;
            } else {
                return page.getPageIndex() + 1;
            }
        }
    }

    @Override
    public Rectangle getPageRect(ShapeObject pShape, boolean bBeginPage,
                                 Rectangle intersect) {
        // Fills intersect with the page rectangle at the shape's anchor offset and returns that
        // same instance.
        long o = WPShapeUtil.getShapeOffset(getDocument(), pShape);
        BorderUtil.fillPageRect(o, false, intersect, this);
        return intersect;
    }

    // 获取页面设置的宽度
    public float getPageWidth() {
        float pagewidth;
        SelectionHandler shd = getCaret();

        // Without a caret the width comes from fixed paper constants and Units.scale.
        if (shd == null) {
            pagewidth = 595.35f * Units.scale - 240f;
            pagewidth = pagewidth * (842.95f * Units.scale / 1122.6f);
        } else {
            PageView2 pv = BorderUtil.getPageView(this,
                    shd.getFocusOffset());
            if (pv != null) {
                // Text width between the margins, scaled by (page height - 150) / 970 and never
                // less than 350.
                pagewidth = pv.getWidth() - pv.getLeftMargin()
                        - pv.getRightMargin();

                float phh = pv.getHeight();

                pagewidth = pagewidth * (phh - 150f) / 970f;
            } else {
                pagewidth = 595.3f * Units.scale - 240f;
                pagewidth = pagewidth * (842.95f * Units.scale / 1122.6f);
            }
        }
        if (pagewidth < 350) {
            pagewidth = 350;
        }

        return pagewidth;
    }

    /**
     * 获得此文档所处的滚动条的尺寸。可视范围区域。
     */
    @Override
    public Rectangle getParentBounds() {
        // Parent's size at the visible rectangle's origin; without a parent it returns the visible
        // rectangle.
        View parent = (View) getParent();
        if (parent == null) {
            return getVisibleRect();
        }
        Rectangle rect = new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
        Rectangle VisibleR = getVisibleRect();
        rect.x = VisibleR.x;
        rect.y = VisibleR.y;
        return rect;
    }

    @Override
    public synchronized Object getProperty(String key) {
        // null before the first setProperty and after dispose.
        if (properties == null) return null;
        return (properties.get(key));
    }

    /**
     * 获取实际编辑区域
     */
    @Override
    public com.android.java.awt.geom.Rectangle2D getRealEditRect(ShapeObject pShape, Point ptView) {
        com.android.java.awt.geom.Rectangle2D rc = WPShapeUtil.getRealEditRect(this, pShape, ptView);
        return rc;
    }

    @Override
    public int getRealPageCount() {
        return BorderUtil.countRealPages(this);
    }

    /**
     * 获取修订列表数据
     */
    protected ArrayList<VersionItem> getReviseListData() {

        // Builds one item per revision found on each leaf, walking every paragraph of every
        // section.
        Document2 document = getDocument();
        ArrayList<VersionItem> revises = new ArrayList<VersionItem>();
        WPStyleManager sm = (WPStyleManager) document.getAttributeStyleManager();
        for (int i = 0; i < document.getSectionCount(); i++) {
            Element2[] paras = document.getParagraphs0(document.getSectionElement(i));
            for (int j = 0; j < paras.length; j++) {
                long ofs = paras[j].getStartOffset(document);
                long end = paras[j].getEndOffset(document);
                while (ofs < end) {
                    Element2 e = doc.getLeaf(ofs);
                    if (e != null) {
                        // ofs moves past the leaf here, so ofs minus its text length below is the
                        // leaf's own start.
                        ofs += (long) e.getText().length();

                        int[] attrs = sm.getRevision(e);
                        if (attrs != null) {
                            int count = sm.getRevisionCount(attrs);
                            for (int k = 0; k < count; k++) {
                                VersionItem ri = new VersionItem();
                                int type = sm.getRevisionType(attrs, k);
                                ri.setType(type);
                                ri.setId(sm.getRevisionTime(attrs, k));
                                String name = sm.getRevisionAuthor(attrs, k);
                                ri.setName(name);
                                // The date field holds the document offset of the revised text,
                                // and the list is later sorted by it.
                                ri.setDate(ofs - e.getText().length());
                                if (type == 12) {
                                    String desc = getRevisionFormatInfo(e, paras[j]);
                                    ri.setHint(desc);
                                }

                                // Leaves holding an autoshape are shown with a fixed "deleted
                                // object" text instead of their content.
                                if (getDocument().getAttributeStyleManager().getAutoshape(e) > 0) {
                                    ri.setText(getResources().getString(R.string.yozo_revision_delete_object));
                                } else
                                    ri.setText(e.getText());

                                int find = 0;
                                // Joins a revision onto an earlier item by the same author and
                                // type that ends where it starts, taking the newer id. Example:
                                // "ab" at 10 followed by "c" at 12 becomes "abc" at 10.
                                for (int w = 0; w < revises.size(); w++) {
                                    VersionItem item = revises.get(w);
                                    //如果与前部文字相邻接，则合并
                                    if ((item.getDate() + item.getText().length() == ri.getDate()
                                            && ri.getName().equals(item.getName()) && ri.getType() == item.getType())) {
                                        revises.get(w).setId(ri.getId());
                                        revises.get(w).setText(item.getText() + ri.getText());
                                        find = 1;
                                        break;
                                    }
                                }
                                if (find == 0)
                                    revises.add(ri);
                            }
                        }
                    }
                }
            }
        }

        // Revisions inside text objects are added as one parent item with a child per revision, in
        // groups of five.
        RevisionFinder handler = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        //-1-表示所有修订类型。
        ShapeObject[] shapes = WPShapeUtil.getAllObjects(doc);
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i].getDataByPointer() instanceof TextObject) {
                    long start = WPShapeUtil.getShapeOffset(doc, (SolidObject) shapes[i]);
                    TextObject text = (TextObject) shapes[i].getDataByPointer();
                    if (text != null && text.hasContent()) {
                        long from = text.getStartOffset();
                        long to = text.getEndOffset();
                        Object[] rves = null;
                        // Text objects with a start or end of 0 or less are not searched.
                        if (from > 0 && to > 0) {
                            rves = handler.getRevisionsInRange(doc, from, to, (byte) -1, true);
                        }
                        if (rves != null) {
                            ArrayList<VersionItem> textListData = new ArrayList<VersionItem>();
                            VersionItem ri = new VersionItem();
                            ri.setDate(start);
                            for (int j = 0; j < rves.length / 5; j++) {
                                int type;
                                int pos = j * 5;
                                long start1 = (Long) rves[pos];
                                long end = (Long) rves[pos + 1];
                                // The third element is read as an unsigned byte and used as the
                                // revision type.
                                int authorNo = ((Byte) rves[pos + 2]).intValue() & 255;
                                long[] objs = new long[3];
                                objs[0] = start1;
                                objs[1] = end;
                                type = authorNo;
                                objs[2] = type;
                                Object[] objects = TrackRevisionUtil.getRevisionData(objs, start1, this);
                                VersionItem vItem = new VersionItem();
                                vItem.setDate(start1);
                                vItem.setName((String) objects[0]);
                                vItem.setId((Long) objects[1]);
                                vItem.setType(type);
                                if (type == 12) {
                                    vItem.setHint((String) objects[2]);
                                }
                                vItem.setText((String) objects[2]);
                                ri.addChild(vItem);
                                Loger.d("", start + "");
                            }
                            revises.add(ri);
                        }
                    }
                }

            }
        }

        if (revises.size() > 0) {
            // Orders items by the document offset stored as their date.
            Collections.sort(revises, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    VersionItem data1 = (VersionItem) o1;
                    VersionItem data2 = (VersionItem) o2;
                    if ((int) (data1.getDate() - data2.getDate()) > 0) {
                        return 1;
                    }
                    if ((int) (data1.getDate() - data2.getDate()) < 0) {
                        return -1;
                    } else {
                        if ((int) (data1.getDate() - data2.getDate()) > 0) {
                            return 1;
                        }
                        if ((int) (data1.getDate() - data2.getDate()) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

            });
        }

        //flat the revision data.
        ArrayList<VersionItem> revs = new ArrayList<>();
        // Replaces each text-object parent by its children, so the result is a flat list of
        // revisions.
        for (int i = 0; i < revises.size(); i++) {
            VersionItem item = revises.get(i);
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                revs.addAll(item.getChildren());
            } else {
                revs.add(item);
            }
        }

        return revs;
    }


    public PointF getScalePointCenter() {
        return pointCenter;
    }

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return scrollInterface;
    }

    public float[] getScrollParams() {
        // Same fit-screen adjustments as the scroll interface; the array is reused, so the
        // contents change on the next call.
        scrollParams[0] = this.isFitScreenView() ? Math.round(this.getContentHeight() -
                (this.getNormalViewY() - 25) * this.getZoom()) : this.getContentHeight();
        scrollParams[1] = this.isFitScreenView() ?
                Math.round(this.getScrollY() - this.getNormalViewY() * this.getZoom()) : this.getScrollY();
        scrollParams[2] = this.getHeight();
        return scrollParams;
    }

    @Override
    public String getSelectedText() {
        String selText = "";
        // The order of focus and anchor doesn't matter; an empty selection or a null text gives
        // "".
        long start = Math.min(caret.getFocusOffset(), caret.getAnchorOffset());
        long end = Math.max(caret.getFocusOffset(), caret.getAnchorOffset());
        if (start != end) {
            selText = getText(start, end - start);
        }
        return (selText != null ? selText : "");
    }

    @Override
    public long getSolidObjectOffset(Point p) {
        return SelectionOps.offsetAt(this, p);
    }

    public SpGmHandler getSpGmHandler() {
        if (spgm == null) {
            spgm = new SpGmHandler(this);
        }
        return spgm;
    }

    @Override
    public boolean getSpecialInputMark() {
        return specialInputMark;
    }

    @Override
    public String getText() {
        String text;
        TextObjectEditor textEditor = this.textObject;
        // Inside a text object the whole object text is returned.
        if (textEditor != null) {
            text = textEditor.getTextString();
        } else {
            Document2 doc = this.getDocument();
            if (doc == null) {
                text = "";
            } else {
                // Otherwise the word at the selection start, with its last offset left out.
                long start = EditDispatcher.getWordStart(doc, this.getSelectionStart());
                long end = EditDispatcher.getWordEnd(doc, start) - 1;
                text = this.getText(start, end - start);
            }
        }
        return text;
    }


    @Override
    public String getText(long offset, long len) {
        if (getDocument() == null)
            return "";
        return getDocument().getTextString(offset, len);
    }

    @Override
    public WordLayout getUI() {
        // Created on first use.
        if (wordUI == null) {
            wordUI = new WPDocumentViewMouse();
        }
        return wordUI;
    }

    public int getUnderlineType() {
        return underlineType;
    }

    @Override
    public UndoManager getUndoManager() {
        // Only a WPDocument can supply an undo manager, and only when its undo listener is one.
        if (getDocument() instanceof WPDocument) {
            UndoListener listener = ((WPDocument) getDocument()).getUndoListener();
            return listener instanceof UndoManager ? (UndoManager) listener : null;
        }
        return null;
    }

    public boolean getUndoMarkForDim() {
        return false;
    }

    public boolean getUndoMarkForJA() {
        return undoMark;
    }

    @Override
    public SelectionController getUpdatemanager() {
        if (this.doc != null) {
            return this.doc.getUpdatemanager();
        }
        return null;
    }

    @Override
    public Color getViewBackground() {

        // Word components use a Color page background from a root view of type 18.
        if (TextControl.isWordType(getComponentType())) {
            LayoutView layoutView = getUI().getView().getChildView();
            if (layoutView != null && layoutView.getType() == 18) {
                SimpleRootView rootView = (SimpleRootView) layoutView;
                Paint source = rootView.getPageBackground();
                if (source instanceof Color) {
                    return (Color) source;
                }
            }
        }

        if (TextControl.isComplexScriptType(getComponentType())) {

            // Complex-script components use the page background inside the main text and the plain
            // background elsewhere.
            if (TextControl.isOutsideMainText(getCaret().getFocusOffset())) {
                return backgroundColor;
            } else {
                return pageBackgroundColor;
            }

        } else {
            return backgroundColor;
        }
    }

    public ViewBufferManager getViewBufferManager() {
        return viewBufferManager;
    }

    @Override
    public int getViewPageSpace() {
        // Gap between pages: 0 for type 15, 6 for type 25, 20 for all others.
        if (getComponentType() == 15) {
            return 0;
        } else if (getComponentType() == 25) {
            return 6;
        } else {
            return 20;
        }
    }

    @Override
    public Rectangle getVisibleRect() {
        // Complex-script components with a parent report the scroll origin and the parent's size;
        // all others report the view's size at (0, 0), without the scroll.
        if (TextControl.isComplexScriptType(getComponentType())) {
            View parent = (View) this.getParent();
            if (parent != null) {
                return new Rectangle(getScrollX(), getScrollY(),
                        parent.getWidth(), parent.getHeight());
            }
        }

        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * 获取view的可视区域
     * @param isGetParent true:按父view获取，false:按自身view获取
     */
    public Rectangle getVisibleRect(boolean isGetParent) {
        // With isGetParent false the view's own size at the scroll origin is used; otherwise the
        // parent's size, when there is a parent.
        if(TextControl.isComplexScriptType(getComponentType())){
            View parent = (View) this.getParent();
            if(!isGetParent){
                return new Rectangle(getScrollX(), getScrollY(), getWidth(), getHeight());
            }else{
                if(parent != null)
                    return new Rectangle(getScrollX(), getScrollY(), parent.getWidth(), parent.getHeight());
            }

        }
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * 计算出容器真实的可视区域，去除状态栏、工具栏的高度
     */
    public Rectangle getVivoWpFindVisibleRect(){
        if (TextControl.isComplexScriptType(getComponentType())) {
            View parent = (View) this.getParent();
            if (parent != null) {

                // Height is the parent height minus the status bar and toolbar; the origin stays
                // at the scroll position.
                int top = AndroidScreenUtil.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height);
                int bottom = parent.getHeight() - top;
                return new Rectangle(getScrollX(), getScrollY(), parent.getWidth(), bottom);
            }
        }
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    @Override
    public EWord getWord() {
        return this;
    }

    @Override
    public int getWordHeight() {
        // Outside the fit-screen view the height is the page layout root's height, rounded.
        if (!isFitScreenView()) {

            LayoutRoot root = TextControl.getManager().getIRoot(getDocument(),
                    10);
            if (root instanceof PageLayoutView) {
                return Math.round(((PageLayoutView) root).getHeight());
            }
        }
        return super.getWordHeight();
    }
    @Override
    public AttributeHolder getWordInfo() {
        // Reuses the existing holder, pointed back at this view.
        if (wordInfo != null)
            wordInfo.setView(this);
        else
            wordInfo = new TextStyleControl(this);
        return wordInfo;
    }

    @Override
    public WordProcessor getWordProcessor() {
        return wordProcessor;
    }

    @Override
    public int getWordType() {
        return 1;
    }

    @Override
    public float getZoom() {
        // The fit-screen view has its own zoom in normalZoomX; the other views ask the zoom
        // manager.
        if (isFitScreenView()) {
            return normalZoomX;
        } else {
            return TextControl.getZoomManager().getCurrentViweZoom(this);
        }
    }

    @Override
    public int getZoomFont() {
        return 0;
    }

    public boolean getlayoutToOpenDotFlag(){
        return layoutToOpenDot;
    }
    /**
     * 版面是否已改变，在指定毫秒内
     * @param timeInterval 毫秒值
     */
    public boolean gotLayoutChangedEvent(long timeInterval) {
        // True when the last layout event came at most timeInterval ms ago, for example within 500
        // ms for isReadyToShow.
        return SystemClock.uptimeMillis() - this.lastLayoutChanged <=timeInterval;
    }

    /**
     * 选区是否有关联粘贴
     */
    @Override
    public int hasPasteLink() {
        PasteLinkHandler handler = (PasteLinkHandler) getDocument().getHandler(
                1);
        return handler.getLinkCopyState(getSelectionStart(), getSelectionEnd());
    }

    @Override
    public boolean hasTable(Document2 doc) {
        return EditDispatcher.containsTable(doc);
    }

    @Override
    public void hideSoftInput() {
        // Application type 2 skips hiding the keyboard in read-only view mode; otherwise composing
        // text is committed empty and finished.
        if(MainApp.getInstance().getAppType() != 2 ||
                (MainApp.getInstance().getAppType() == 2 &&
                        !MainApp.getInstance().isReadOnlyViewMode())) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            input.commitText("", 0);
            input.finishComposingText();
        }
        // The ruler bar is hidden in both cases.
        showHideRuleBar(false);
    }

    public boolean hitControlPoint(float x, float y) {
        int roundX = Math.round(x);
        int roundY = Math.round(y);

        SimpleTextCaret caret = (SimpleTextCaret)getCaret();
        // While caret blinking is paused only the caret handles are hit-tested.
        if (caret != null && caret.isBlinkPaused()) {
            return isInCaretHanlde(roundX, roundY);
        }

        WPHighlightControl highLightCon = ((WPHighlightControl) getHighlighter());
        if (highLightCon != null) {
            // Selection handles are tested in document coordinates, view point plus scroll, and
            // only when the first stored offset isn't 0.
            long[] shapeTag = highLightCon.getOffsets();
            if (shapeTag != null && shapeTag.length > 0) {
                if (shapeTag[0] != 0L) {
                    return highLightCon.hitTest(roundX + getScrollX(), roundY + getScrollY(),
                            false);
                }
            }
        }
        return false;
    }

    @Override
    public void ignore(long offset, int size) {
        // Spelling states come as triples [start, length, state]; the triple at offset gets state
        // 0.
        int[] spellAttribute = emo.wp.funcs.spgm.SpGmHelper.getStates(
                doc, offset, size);
        if (spellAttribute == null || spellAttribute.length < 3)
            return;
        int index = emo.simpletext.model.ElementFactory.findIndex(spellAttribute, (int) offset);
        index *= 3;
        spellAttribute[index + 2] = 0;

    }

    @Override
    public void ignoreAll(long offset, int size) {
        int[] spellAttribute = emo.wp.funcs.spgm.SpGmHelper.getStates(
                doc, offset, size);
        if (spellAttribute == null || spellAttribute.length < 3)
            return;
        // findIndex returns a triple index, so it is multiplied by 3 to reach the triple's first
        // element.
        int index = emo.simpletext.model.ElementFactory.findIndex(spellAttribute, (int) offset);
        index *= 3;
        // A state of 0 or less means the word is already accepted, so nothing is ignored.
        if (spellAttribute[index + 2] <= 0l)
            return;
        long len = spellAttribute[index + 1];
        // Keeps the area bits in the upper 32 bits of offset and adds the triple's start.
        String word = doc.getTextString((offset & 0xffffffff00000000L) + spellAttribute[index], len);
        wpignoreAll(len, word, size);

        // With size 1 the word is also added to the global ignore list.
        if (size == 1)
            emo.commonkit.spell.ignore.SpellIgnoreList.ignoreWord(word);
    }

    @Override
    public void initRootViewLocation() {
        int type = getComponentType();
        // Text boxes of type 15 or 17 with no text get the view's size as paper and the root view
        // is reset to the insets' corner.
        if (type == 15 || type == 17) {
            if (getText().length() == 0) {
                ContainerView rangeView=getUI().getView();
                Insets in = getInsets();
                this.setPaperSize(getWidth(), getHeight());
                rangeView.setLocation(in.left, in.top);
                SimpleRootView root = (SimpleRootView) rangeView.getChildView();
                root.setOffset(0,0);
            }
        }
    }

    @Override
    public void insertAutoText(ViewMarker vm, int vl) {

    }

    @Override
    public void insertDateTime(ViewMarker vm) {

    }

    @Override
    public void insertNumbers(ViewMarker vm) {
        Vector params = new Vector(4);
        params.add(new Integer(1));
        params.add(getSelectedText());

    }

    @Override
    public void insertPicOrVideo(int type, int tag, String select, int col) {

    }

    @Override
    public void insertSymbol(String str, String font) {
        // A font name goes through the symbol dialog helper; otherwise the symbol is inserted as
        // plain text.
        if (font != null && font.length() > 0) {
            DialogAction.insertSymbol(this, font, str, false);
        } else {
            getActionManager().barInsertSymbol(this, str);
        }

    }

    @Override
    public void insertSymbol(String code, String font, int fontType) {
        DialogAction.insertSymbol(this, font, code, fontType != 0);

    }

    @Override
    public void installFieldHighlighter(HighlightPainter hl) {
        // The old painter is refreshed before it is replaced, so what it painted gets redrawn.
        if (fieldHighlighter != null) {
            fieldHighlighter.refreshPaint();
        }
        fieldHighlighter = hl;
        fieldHighlighter.install();

    }

    @Override
    public EditorAccess installFinder() {
        // Created on first use.
        if (fHandler == null) {
            fHandler = new EWordFind(this);
        }
        return fHandler;
    }

    @Override
    public void installMailMergeHighlighter(HighlightPainter hl) {
        if (mailMergeHighlighter != null) {
            mailMergeHighlighter.refreshPaint();
        }
        mailMergeHighlighter = hl;
        mailMergeHighlighter.install();
    }

    @Override
    public void installSpGmChecker(Locale loc, CheckerController cha) {

        if (checkerPool == null) {
            checkerPool = new Hashtable();
        }
        // An existing checker for the same locale is closed before being replaced.
        CheckerController ck = (CheckerController) checkerPool.get(loc);
        if (ck != null)
            ck.closeChecker();
        checkerPool.put(loc, cha);
        // Identity comparison: only the Locale.ENGLISH constant itself becomes the default
        // checker.
        if (loc == Locale.ENGLISH) {
            this.defaultChecker = cha;
        }

    }


    @Override
    public boolean isActive() {
        return isActive;
    }

    public boolean isAdjustVisible() {
        return isAdjustVisible;
    }

    @Override
    public boolean isAllowMultipage() {
        return super.isAllowMultipage();
    }

    @Override
    public boolean isAltSelectMode() {
        return isAltSelect;
    }

    @Override
    public boolean isAutoFireEvent() {
        // Bit 64, the same value as AUTO_FIREEVENT.
        return isFlagValue(64);
    }

    @Override
    public boolean isAutofit() {
        return isFlagValue(512);
    }

    @Override
    public boolean isBasicPopupMenuVisible() {
        return isBasicMenuVisible;
    }

    @Override
    public boolean isBeginDispose() {
        return beginDispose;
    }

    @Override
    public boolean isCaptionType() {
        return isCaption;
    }

    @Override
    public boolean isClipItemToPic() {
        return isClipItemToPic;
    }

    public boolean isCollectMode() {
        return false;
    }

    @Override
    public boolean isCtrlKeyPress() {
        return isCtrlKeyPress;
    }

    @Override
    public boolean isCtrlPressed() {

        // Ctrl state counts only while the Ctrl-select bit (8) is set.
        if (isNeedCtrlSelect()) {
            return isCtrlPressed;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCustomPopupMenuEnable() {
        return false;
    }

    @Override
    public boolean isDisplayTogether() {
        return isDisplayTogether;
    }

    public boolean isDoingCtrlY() {
        return isDoingCtrlY;
    }

    @Override
    public boolean isEnterHighligtDisply() {
        return isFlagValue(2048);
    }

    public boolean isFitZoom() {
        return isFitZoom;
    }

    @Override
    public boolean isFWordType() {
        return false;
    }

    @Override
    public boolean isFactualPage() {
        return super.isFactualPage();
    }

    @Override
    public boolean isFireEventForTB() {
        return isFireEventForTB;
    }

    @Override
    public boolean isFormulaEditor() {
        return false;
    }

    public boolean isHasRevision() {
        return mHasRevision;
    }

    @Override
    public boolean isInkMark() {
        GraphicsMediator graphics = getMediator();
        if (graphics != null) {
            EditHandler view = graphics.getView();
            if (view != null) {
                return view.isInkMark();
            }
        }
        return false;
    }

    @Override
    public boolean isKeyPressing() {
        return isKeyPressing;
    }

    @Override
    public boolean isLegalDot() {
        // Checks the caret's focus offset, in selection mode while a selection is being made.
        return isLegalDot(getCaret().getFocusOffset(), getCaret().isSelecting());
    }

    @Override
    public boolean isLegalDot(long pos, boolean isSelect) {
        boolean bLegal = true;
        // Only component type 0 tracks layout progress; positions outside the main text, or any
        // position once layout is finished, are legal.
        if (getComponentType() == 0) {
            if (TextControl.isOutsideMainText(pos)) {
                bLegal = true;
            } else {
                if (offFinishLayout) {
                    bLegal = true;
                } else if(layoutEvent!=null){
                    int type = ElementFactory.getAreaIndex(pos);
                    // 光标位置超出排版进度时不合法
                    if (type == 0) {
                        // A position is legal only when layout has passed it; while selecting it
                        // may equal the progress. Example: with progress 500, a caret at 500 is
                        // rejected but a selection ending at 500 is accepted.
                        if (isSelect ? layoutEvent.getContentOffset() < pos
                                : layoutEvent.getContentOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    } else if (type == 3) {
                        if (isSelect ? layoutEvent.getFootNoteOffset() < pos
                                : layoutEvent.getFootNoteOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    } else if (type == 4) {
                        if (isSelect ? layoutEvent.getEndNoteOffset() < pos
                                : layoutEvent.getEndNoteOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    }
                } else {
                    // Before the first layout event no body position is legal.
                    return false;
                }
            }
        }
        return bLegal;
    }

    @Override
    public boolean isMouseMoveFlag() {
        return false;
    }

    @Override
    public boolean isNeedAltSelect() {
        return isFlagValue(16);
    }

    @Override
    public boolean isNeedCaretMagic() {
        return needSetCaretMagic;
    }

    @Override
    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    @Override
    public boolean isNeedCtrlSelect() {

        return isFlagValue(8);
    }

    public boolean isNeedEditAction() {
        return needEditAction;
    }

    @Override
    public boolean isNeedManager() {
        return isManager;
    }

    @Override
    public boolean isNeedSpell() {
        return isFlagValue(262144);
    }

    @Override
    public boolean isNeedTextClick() {

        return isFlagValue(32);
    }

    @Override
    public boolean isNeedWheelScroll() {
        return isFlagValue(4);
    }

    @Override
    public boolean isOffFinishLayout() {
        return offFinishLayout;
    }

    @Override
    public boolean isOnlyRead() {
        return isFlagValue(1);
    }

    public boolean isPasuseEvent() {
        return false;
    }

    @Override
    public boolean isPauseEvent() {
        return pauseEvent;
    }

    @Override
    public boolean isPauseUndo() {
        return pauseUndo;
    }

    @Override
    public boolean isReadMode() {

        return super.isReadMode();
    }

    public boolean isReadyToShow() {
        /**
         * 版面未布局完成时，文档高度不超过可视尺寸的4倍
         * 且500毫秒内接收到布局改变事件，则暂不显示
         */
        float contentHeight = getContentHeight();
        // Example: a 1080x2000 view gives a limit of 8000; 5000 of content laid out 300 ms ago
        // isn't ready, while 9000 of content is.
        float limitHeight = 4 * Math.max(getHeight(), getWidth());

        boolean isLayouEnd= MainApp.getInstance().isWpLayoutEnd();
        if(isLayouEnd){//版面布局完成则显示
            return true;
        }else if(!(contentHeight > limitHeight) && gotLayoutChangedEvent(500)){
            return false;
        }else{
            return true;
        }
    }

    public boolean isScroll() {
        return isScroll;
    }


    public boolean isScrollLastPage() {
        return isScrollLastPage;
    }

    @Override
    public boolean isSelectObject() {

        // Has a side effect: the selected object offset is reset to -1 and set to the anchor of
        // the first selected shape that isn't being edited.
        this.setSelectObjectOffset(-1);
        ShapeObject[] currObj = getMediator().getSelectedObjects();
        if ((currObj != null)&&(currObj.length!=0) && currObj[0] != null && !currObj[0].isEditing()) {
            this.setSelectObjectOffset(doc.getPosition(currObj[0]
                    .getPositionID()));
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectStatus() {
        return selectStatus;
    }

    @Override
    public boolean isSelectTextStatus() {
        return isSelectStatus;
    }

    @Override
    public boolean isShapeMouse() {
        return isShapeMouse;
    }

    @Override
    public boolean isShowAllMark() {
        // -1 (never set) counts as shown.
        return showAllMark == -1 ? true : showAllMark == 1;
    }

    @Override
    public boolean isShowHiddenMark() {
        return showHiddenMark == -1 ? true : showHiddenMark == 1;
    }

    @Override
    public boolean isShowParaMark() {
        return showParaMark == -1 ? true : showParaMark == 1;
    }

    @Override
    public boolean isShowSpaceMark() {
        return showSpaceMark == -1 ? true : showSpaceMark == 1;
    }

    @Override
    public boolean isShowTabMark() {
        return showTabMark == -1 ? true : showTabMark == 1;
    }

    @Override
    public boolean isTextClick() {
        return isFlagValue(1024);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public boolean isneedConfig() {
        return isneedConfig;
    }

    /**
     * 按方向键滚动视图
     */
    public void keyScroll(int direction) {
        int x = 0;
        int y = 0;
        // Scrolls 40 px for each arrow key; other key codes do nothing.
        switch (direction) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                y = 40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                x = -40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                x = 40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                y = -40;
                onScrollBy(null, null, x, y, false);
                break;
        }

    }
    @Override
    public void languageHyphenation(ViewMarker vm) {
        Document2 doc = getDocument();
        final long start = getSelectionStart();
        long end = getSelectionEnd();
        // An empty or all-whitespace selection shows error w10340.
        if (start == end) {
            AwManager.showErrorKey("w10340");
            return;
        }
        long len = end - start;
        String selText = doc.getTextString(start, len);
        String selSplit = selText.trim();
        if (selSplit.isEmpty()) {
            AwManager.showErrorKey("w10340");
            return;
        }
        boolean isOK = false;
        // Needs at least one character that FUtilities.isSpecial doesn't flag; otherwise the same
        // error is shown.
        for (int i = 0; i < len; i++) {
            long pos = start + i;
            Element2 leaf = doc.getLeaf(pos);
            char ch = doc.getTextString(pos, 1L).charAt(0);
            if (!FUtilities.isSpecial(doc, ch, leaf)) {
                isOK = true;
                break;
            }
        }
        if (isOK)// 制作
        {
            PhoneticHandler intance = (PhoneticHandler) doc
                    .getHandler(6);
            Vector params = new Vector();

            params.add(0, intance.getPhoneAttribute(start, end));

            // 获取活动字符样式
            TextAttribute2 textAttr = (TextAttribute2) DialogAction.getTextCharAttributes(this);
            // A mixed font size (-1) is replaced by the size at the selection start.
            if (textAttr.getFontSize() == -1) {
                float fpiontsize = doc.getAttributeStyleManager()
                        .getFontSize(doc.getLeaf(start),
                                doc.getParagraph(start));
                textAttr.setFontSize(fpiontsize);
            }
            params.add(1, textAttr);
        } else {
            AwManager.showErrorKey("w10340");
        }
    }

	public boolean moveCaret() {
		return moveCaretFlag > 0;
	}

	@Override
	public void layoutChanged(LayoutEvent event) {
		// Records when and how far layout got; isLegalDot and isReadyToShow read these values.
		lastLayoutChanged = SystemClock.uptimeMillis();
		setLayoutEndOffset(event.getContentOffset());
		layoutEvent = event;
		// Tries once to put the caret back at its saved offset when layout has reached it.
		if (isRestorSaveDot) {
			long savedOffset = handler.getDefaultOffset(getDocument());
			long type = ElementFactory.getAreaType(savedOffset);
			boolean isReStorSavedOffset;
			// Body and endnote offsets are compared with their own progress; footnotes with a
			// fixed bound; other areas only on an event of type 3.
			if (type == ElementFactory.BODY) {
				isReStorSavedOffset = savedOffset <= layoutEvent.getContentOffset();
			} else if (type == ElementFactory.ENDNOTE) {
				isReStorSavedOffset = savedOffset <= layoutEvent.getEndNoteOffset();
			} else if (type == ElementFactory.FOOTNOTE) {
				isReStorSavedOffset = savedOffset <= 3458764513820540928L;
			} else {
				isReStorSavedOffset = layoutEvent.getType() == 3;
			}
			if (isReStorSavedOffset) {
				try {
					setlayoutToOpenDotFlag(true);
					// Exceptions are swallowed, and the flag below is cleared anyway, so the
					// restore is tried only once.
					getControlHandler().onCaretMoved(this, savedOffset);
				} catch (Exception e) {
				}
				setRestorSaveDotFlag(false);
			}
		} else {
			setlayoutToOpenDotFlag(true);
		}

		if (layoutEvent == null) {
			return;
		}
		// On layout events of type 1 or 2 it posts a scroll to the top of the last page, then
		// clears the scroll flags and makes the view non-editable.
		if (isScrollLastPage() && (event.getType() == 1 || event.getType() == 2)) {
			BaseView iRoot = (PageLayoutView) TextControl.getInstance().getIRoot(getDocument(), 10);
			if (null != iRoot && null != iRoot.getLastChild()) {
				post(new Runnable() {
					@Override
					public void run() {
						PageLayoutView root = (PageLayoutView) TextControl.getInstance().getIRoot(
								getDocument(), 10);
						int y = (int) (root.getLastChild().getY() * getZoom());
						scrollTo(0, y);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isScrollLastPage = false;
						isScroll = false;
						setEditable(false);
					}
				});
			}
		}
		if (caret != null && TextControl.isWordType(getComponentType())) {
			// Repositions once layout is more than 10 past the caret or on event type 1 or 2,
			// unless an object is selected.
			if (isAdjustVisible() && (event.getContentOffset() > (caret.getDotOffset() + 10) || event.getType() == 2
					|| event.getType() == 1)) {
				if (!isSelectObject()) {
					isMutilPointZoom();
				}
				setAdjustVisible(false);
			}
		}
		YozoApplication.getInstance().performActionFromApplication(646, null);
		// At most one size notification per second: it runs now when the last was over 1000 ms
		// ago, otherwise posts the rest. Example: 400 ms ago gives a post after 600 ms.
		removeCallbacks(contentSizeChanged);
		long t = SystemClock.uptimeMillis();
		if (t - lastNotifySizeChange > 1000) {
			contentSizeChanged();
		} else {
			postDelayed(contentSizeChanged, 1000 - (t - lastNotifySizeChange));
		}
	}

	@Override
	public void layoutEnd(float left, float right) {
		TextControl.refreshView(this);

	}

	/*
	 * 查找第一个状态为-1的区域, 返回的数组包含 0：起始的offset 1：该区域的第二个值 2：-1; 没有则返回null
	 */
	@Override
	public long[] locateUncheckState(int codeType) {
		Document2 document = this.doc;
		// Scans the spelling states of five areas, each starting at i times the same fixed base,
		// and returns the first unchecked (-1) run as {base + start, length, -1}.
		for (int i = 0; i < 5; i++) {
			int[] attrs = emo.wp.funcs.spgm.SpGmHelper.getStates(document, 1152921504606846976L * i, codeType);
			if (attrs != null) {
				for (int j = 0, len2 = attrs.length; j < len2; j++) {
					if (j % 3 == 2 && attrs[j] == -1) {
						return new long[]{1152921504606846976L * i + attrs[j - 2], attrs[j - 1], -1};
					}

				}
			}
		}
		return null;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	@Override
	public Rectangle modelToView(long index, boolean includeBias) {
		return getUI().getCaretRect(index, includeBias);
	}



	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
								  Rect previouslyFocusedRect) {
		// The caret is visible only while the view has focus; modifier state is reset so a held
		// Shift or Ctrl doesn't stick.
		if (getCaret() != null)
			getCaret().setVisible(gainFocus);
		MetaKeyKeyListener.resetMetaState(mText);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public void onClick(View v) {
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// A long press shows the input method picker instead of a context menu.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showInputMethodPicker();
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_SCROLL) {
				// Any wheel scroll closes the copy/paste popup.
				CopyPasteDialog.closeCopyPasteInstance();
				float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
				// With Ctrl held the wheel zooms: a negative value sends false to action 23, a
				// positive one true.
				if (isCtrlPressed) {
					// ctrl + 滚轮 缩放
					if (vScroll < 0) {
						YozoApplication.getInstance().performActionFromApplication(23, false);
					} else if (vScroll > 0) {
						YozoApplication.getInstance().performActionFromApplication(23, true);
					}
				} else {
					// A negative vertical value scrolls down by 50, a positive one up by 50,
					// limited to 0 and content height minus view height.
					if (vScroll < 0) {
						float contentHeight = getWordHeight() * getZoom();
						int y = Math.min(Math.max(getScrollY() + 50, 0), (int) (contentHeight - getHeight()));
						scrollTo(getScrollX(), y);
					} else if (vScroll > 0) {
						float contentHeight = getWordHeight() * getZoom();
						int y = Math.min(Math.max(getScrollY() - 50, 0), (int) (contentHeight - getHeight()));
						scrollTo(getScrollX(), y);
					}
					float contentWidth = getWordWidth() * getZoom();
					// Content narrower than the view isn't scrolled sideways.
					if (contentWidth < getWidth()) {
						return true;
					}
					int dx = 50;
					if (hScroll > 0) {
						// Horizontal steps of 50 stop at the edges. Example: content 1200, view
						// 1000, scrollX 180 and a positive value scroll by 20.
						if (getScrollX() + 50 > contentWidth - getWidth()) {
							dx = (int) (contentWidth - getWidth()) - getScrollX();
						}
					} else if (hScroll < 0) {
						dx = -50;
						if (getScrollX() - 50 < 0) {
							dx = -getScrollX();
						}
					} else {
						dx = 0;
					}
					if (dx != 0) {
						scrollBy(dx, 0);
					}
				}
				return true;
			}
			// Leaving the view clears Ctrl, so wheel zoom doesn't persist.
			if (action == MotionEvent.ACTION_HOVER_EXIT) {
				isCtrlPressed = false;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ctrl keys go straight to the base class once mIsDone is set.
		if (KeyModifiers.isCtrlDown(event) && mIsDone)
			return super.onKeyDown(keyCode, event);

		if (KeyModifiers.isShiftDown(event))
			isShiftDown = true;
		// The two thumb buttons move to the document start or end even when the view isn't
		// editable.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL) {
			final Rectangle bounds = getVisibleRect();
			EditDispatcher.moveToStart(this, bounds, new boolean[]{true}, null, false, false, 0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
			final Rectangle bounds = getVisibleRect();
			EditDispatcher.moveToEnd(this, bounds, new boolean[]{true}, null, false, false, 0);
			return true;
		}
		// Normal view and non-editable views consume nothing from here on, Ctrl shortcuts
		// included.
		if (isNormalView() || !isEditable()) {
			return false;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Shift+Enter runs pane action 152; Enter alone inserts a new line and clears the
				// edit buffer.
				if (isShiftDown) {
					MainApp.getInstance().getApplicationPane().actionEvent(152, null);
				} else {
					EditDispatcher.insertNewLine(this);
					mText.clear();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Shift with a hardware scan code extends the selection; otherwise the caret moves
				// and selected objects are nudged, unless a text object is being edited.
				if (isShiftDown && event.getScanCode() != 0) {
					EditDispatcher.extendSelection(this, keyCode);
				} else {
					EditDispatcher.moveCaretByKey(this, keyCode);
					if (null == textObject || !textObject.isEditing()) {
						MainApp.getInstance().getActiveMediator()
								.nudgeObjects(NudgeKeys.keyDiversion(keyCode), KeyModifiers.isCtrlDown(event));
					}
				}
				return true;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				long dot = getCaret().getDotOffset();
				long mark = getCaret().getAnchorOffset();

				long marker = Math.min(dot, mark);
				long point = Math.max(dot, mark);

				// start and edge step past non-editable content; unequal values mean a real
				// selection remains, which is deleted as a whole.
				long start = TextControl.getNextOffset(this, marker, marker);
				long edge = TextControl.getNextOffset(this, start, point);

				if (start != edge || isSelectObject()) {
					SelectionOps.deleteSelection(this);
				} else {
					// Otherwise one character after the caret is replaced with empty text.
					if (isDeleteChar()) {
						long caretOffset = getCaret().getDotOffset();
						if (getText() != null) {
							CommentEditor.replaceText("", this, true, true, caretOffset,
									caretOffset + 1);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DEL:
				// Backspace deletes the selection, or the character before it, then resets the
				// touch state.
				if (isDeleteChar()) {
					SelectionOps.deleteSelection(this);
				}
				getMouseManager().resetMouseState();
				break;
			default:
				break;
		}
		if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
			isCtrlPressed = true;
		}
		if (KeyModifiers.isCtrlDown(event)) {
			// Ctrl+1, Ctrl+2 and Ctrl+5 send 1.0, 2.0 and 1.5 to pane action 79.
			if (keyCode == KeyEvent.KEYCODE_1) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 1.0f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_2) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 2.0f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_5) {
				MainApp.getInstance().getApplicationPane().actionEvent(79, 1.5f);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_P) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PRINT_PREVIEW.getType());
				YozoApplication.getInstance().performActionFromApplication(768, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_E) {
				// Application type 2 sends these through performActionEvent with its own argument;
				// other types send the pane action with true.
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(47, 1);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(47, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_L) {
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(48, 0);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(48, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_R) {
				if (MainApp.getInstance().getAppType() == 2) {
					YozoApplication.getInstance().performActionEvent(49, 2);
				} else {
					MainApp.getInstance().getApplicationPane().actionEvent(49, true);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_F) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SEARCH.getType());
				YozoApplication.getInstance().performActionFromApplication(759, false);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_S) {
				// Ctrl+S saves, Ctrl+Shift+S opens save-as.
				if (!KeyModifiers.isShiftDown(event)) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_DOCUMENT.getType());
					YozoApplication.getInstance().performActionFromApplication(157, false);
				} else {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_AS.getType());
					YozoApplication.getInstance().performActionFromApplication(3, false);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_V) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PASTE.getType());
				ClipboardHelper.markPictureSelected();
				// The clipboard is read asynchronously, and the paste runs in the callback.
				ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
					@Override
					public void onComplete() {
						SimpleTextView word = getWord();
						// In the spreadsheet activity, with a picture selected and an image on the
						// clipboard, a toast is shown; an image-only clipboard stops there.
						if (ClipboardHelper.isSsActivity() && ClipboardHelper.pictureSelected && ClipboardHelper.hasImage()) {
							ToastUtil.showShort(word.getContext().getString(R.string.yozo_ui_paste_alert_1));
							if (ClipboardHelper.isClipboardImageOnly()) {
								return;
							}
						}
						if (TextControl.isPresentationType(word.getComponentType())) {
							final Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(word.getDocument());
							PGPaste.getPGPaste().paste(presentation);
						} else {
							// While the revision wait dialog shows, the paste runs on a new
							// thread.
							if (ProgressDialogUtil.Instance().showRevisionWaiting(word)) {
								new Thread(() -> word.getActionManager().editPaste(word, 0)).start();
							} else {
								word.getActionManager().editPaste(word, 0);
							}
						}
						ClipboardHelper.pictureSelected = false;

					}
				});
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_W) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CLOSE_DOCUMENT.getType());
				YozoApplication.getInstance().performActionFromApplication(292, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_X) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CUT.getType());
				getActionManager().editCut(this);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_Y) {
				// Redo and undo are consumed even when there is nothing to redo or undo.
				if (getUndoManager().canRedo()) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDO.getType());
					MainApp.getInstance().actionEvent(38, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_Z) {
				if (getUndoManager().canUndo()) {
					TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDO.getType());
					MainApp.getInstance().actionEvent(37, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_A) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ALL_SELECT.getType());
				getActionManager().editSelectAll(this);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_C) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.COPE.getType());
				getActionManager().editCopy(this);
				YozoApplication.getInstance().performActionFromApplication(746,
						MainApp.getResourceString(R.string.yozo_txt_text_copied));
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_U) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDERLINE.getType());
				// Entries 3, 4 and 5 of action 55's values hold bold, italic and underline; each
				// shortcut sends the opposite value and refreshes the toolbar.
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					boolean needUnderline = (Boolean) values[5];
					MainApp.getInstance().actionEvent(60, !needUnderline);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_B) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.WIDER.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					boolean bold = (Boolean) values[3];
					MainApp.getInstance().actionEvent(56, !bold);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_I) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.BIAS.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					boolean italic = (Boolean) values[4];
					MainApp.getInstance().actionEvent(57, !italic);
					YozoApplication.getInstance().
							performActionFromApplication(462, null);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET) {
				int size = 0;
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDUCE.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					size = (Integer) values[0];
				}
				// Ctrl+[ lowers entry 0, the font size, by 1 only above 5; Ctrl+] raises it only
				// below 72. Example: 12 becomes 11 or 13.
				if (size > 5) {
					MainApp.getInstance().actionEvent(128, size - 1f);
				}
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET){
				int size = 0;
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ADD.getType());
				Object[] values = (Object[]) YozoApplication.getInstance().getActionValue(55);
				if (values != null) {
					size = (Integer) values[0];
				}
				if (size < 72) {
					MainApp.getInstance().actionEvent(128, size + 1f);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_H) {
				TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REPLACE.getType());
				YozoApplication.getInstance().performActionFromApplication(767, false);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_J) {
				MainApp.getInstance().getApplicationPane().actionEvent(51, true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_K) {
				Intent intent = new Intent("INSERT_HYPER_LINK");
				MainApp.getInstance().getContext().sendBroadcast(intent);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_M) {
				if(KeyModifiers.isAltDown(event)){
					YozoApplication.getInstance().performActionEvent(838, null);
				}
				return true;
			}
		}
		// Keys not handled above reset the comment count, then go to the base class.
		sendResetCommentCount();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing Ctrl or Shift clears the state set in onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
			isCtrlPressed = false;
		}
		if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			isShiftDown = false;
		}

		return super.onKeyUp(keyCode, event);
	}

	public void paintWheelIcon(int x, int y, int width, int height) {
	}

	@Override
	public void paint(com.android.java.awt.Graphics g) {
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Without the application or its ink kit the rest, including scroll callbacks and
		// reporting, is skipped.
		if (MainApp.getInstance() == null) {
			return;
		}
		if (MainApp.getInstance().getIsfKit() == null) {
			return;
		}
		MainApp.getInstance().getIsfKit().updateOverlay(false, false, true);
		if (!isFitScreenView() && !MainApp.getInstance().isScaleFlag()) {
			// Example: deltas of 12, 12 and 12 reach 36 on the third and report the center page
			// once.
			yScrollCount += t - oldt;
			if (Math.abs(yScrollCount) > 30) {
				yScrollCount = 0;
				YozoApplication.getInstance().
						performActionFromApplication(649, getPageIndexCenterPos());
			}
		}
		// Tells the callback which axes moved, then reports the values to the application.
		if (scrollCallback != null) {
			scrollCallback.onAppScrollOffsetChanged(scrollInterface, l != oldl, t != oldt);
		}
		reportScrollParams();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Outside phones a scroll back into range is scheduled 500 ms later.
		contentSizeChanged();
		if (!SystemConfig.PHONE) {
			scrollToRangeRunnable(500);
		}
		if (viewBufferManager != null) {
			// The buffer is repainted only when it grew.
			if (setViewBufferSize(true)) {
				viewBufferManager.repaintAll(0);
				postInvalidate();
			}
		}
	}

	public void pauseRepaintView() {
		if (viewBufferManager != null) {
			viewBufferManager.pause();
		}
	}

	public void paintImmediately(int x, int y, int width, int height) {
		// Posts an invalidate for the rectangle, so painting happens on a later frame, not at
		// once.
		postInvalidate(x, y, x + width, y + height);
	}

	@Override
	public void paintError(Canvas c, Document2 doc, com.android.java.awt.Graphics g, LayoutView cayv,
						   float x, float y, long start, long end, float y_offset) {
		// Only the default checker paints spelling errors.
		if (defaultChecker != null) {
			defaultChecker.paintError(c, doc, g, cayv, x, y, start, end, y_offset);
		}
	}

	public void plus(float zoom){
		// The root is looked up now, but the zoom is applied 10 ms later on the UI thread.
		final FitScreenView view = (FitScreenView) TextControl.getInstance().getIRoot(getDocument(), 68);
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setZoomScale(zoom);

			}
		}, 10);
	}

	public void postMessage(int behavior) {
		
	}


	/**
	 * 刷新
	 * */
	public void refresh() {
		// Forces the whole buffer to redraw before invalidating.
		if(viewBufferManager != null){
			viewBufferManager.repaintAll(0);
		}
		super.postInvalidate();

	}

	@Override
	public boolean remove(long offset, long length, boolean create, boolean draw, boolean removeFloat) {

		// Table-aware path, used when the document has tables and no text frame is selected; every
		// branch reports the request as handled by returning true.
		if (TableUtils.hasTables(super.getDocument()) && getTextFrameSelectOffset() <= -1) {
			// An empty or negative range removes nothing.
			if (length <= 0) {
				return true;
			}
			long rangeEnd = offset + length;
			Document2 doc = super.getDocument();
			Table startTable = TableUtils.findTableAt(offset, doc);// 得到起始位置所在的表格
			// rangeEnd is the exclusive end and lastOffset is the last removed character, e.g.
			// offset 10 and length 5 give rangeEnd 15 and lastOffset 14.
			long lastOffset = rangeEnd - 1;
			Table endTable = TableUtils.findTableAt(lastOffset, doc);// 得到结束位置所在的表格
			// With revision tracking on, a range that crosses table boundaries without covering
			// whole tables removes nothing.
			if (startTable != endTable && (startTable != null && startTable.getStartOffset() != offset
					|| endTable != null && endTable.getEndOffset() != rangeEnd) && doc.isTrackRevisions()) {// 跟踪修订
				return true;
			}
			long removeLength;
			if (startTable != null) {
				if (endTable != null) {
					if (startTable != endTable) {// 两个位置不在同一表格
						// endTable starts after startTable ends, with text between them.
						if (endTable.getStartOffset() > startTable.getEndOffset()) {
							Table endParent = (Table) endTable.getParent();
							if (endParent != null) {
								// endTable is nested, so startTable is climbed to the same level.
								Table outer;
								// Climb startTable up to the table just below endTable's parent, so both tables
								// are compared at the same nesting level.
								while ((outer = (Table) startTable.getParent()) != null && outer != endParent) {
									startTable = outer;
								}
								// A range starting inside startTable removes its rows from offset,
								// then the text between the tables.
								if (startTable.getStartOffset() != offset) {
									long removeStart;
									long removeEnd;
									if (rangeEnd == endTable.getEndOffset()) {
										// Offsets are read again after each removeRows, because
										// removal shrinks startTable and shifts everything after it.
										startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
										// These ends are read after removeRows, because the
										// removal shifts later offsets.
										removeStart = startTable.getEndOffset();
										removeEnd = endTable.getEndOffset();
									} else {
										// A range ending before endTable touches none of its rows,
										// so nothing else is removed.
										if (rangeEnd <= endTable.getStartOffset()) {
											return true;
										}
										// Rows of the later table go first, so startTable's offsets stay
										// valid for the second removeRows.
										endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });
										startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
										removeStart = startTable.getEndOffset();
										removeEnd = endTable.getStartOffset();
									}
									// Removes the text between the two tables; its length is
									// removeEnd minus startTable's new end.
									remove2(removeStart, removeEnd - startTable.getEndOffset(), create, draw, false);
									return true;
								}
								// startTable reached the top level without meeting endTable's
								// parent, so nothing is removed.
								if (startTable.getParent() == null) {// 不在表格内
									return true;
								}
								// The range ends inside endTable: text up to endTable is removed,
								// then its rows.
								if (rangeEnd != endTable.getEndOffset()) {
									if (rangeEnd > endTable.getStartOffset()) {
										long endPartLength = rangeEnd - endTable.getStartOffset();
										remove2(offset, endTable.getStartOffset() - offset, create, draw, false);
										endTable.removeRows(doc, new long[] { endTable.getStartOffset(), endPartLength });
									}
									return true;
								}
							} else {// t2是最外层表格
								// endTable is top level, so startTable is climbed to its outermost
								// table too.
								while (startTable.getParent() != null) {// 找到表格的最外层
									startTable = (Table) startTable.getParent();
								}
								if (startTable.getStartOffset() != offset) {
									if (rangeEnd == endTable.getEndOffset()) {// 覆盖第二个表格
										// The text after startTable is removed before startTable's rows, so startTable's
										// end offset is still correct when read here.
										remove2(startTable.getEndOffset(), rangeEnd - startTable.getEndOffset(), create, draw, false);
										// The trailing text was removed first, so startTable's end
										// offsets were still valid for it.
										startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
										return true;
									}
									if (rangeEnd <= endTable.getStartOffset()) {
										return true;
									}
									endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });
									startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
									long removeStart = startTable.getEndOffset();
									long removeEnd = endTable.getStartOffset();
									remove2(removeStart, removeEnd - startTable.getEndOffset(), create, draw, false);
									return true;
								}
								// A range starting at startTable's first offset and ending inside
								// endTable removes the text before endTable and deletes endTable's
								// cells up to the range end.
								if (rangeEnd != endTable.getEndOffset()) {
									if (rangeEnd > endTable.getStartOffset()) {
										long endPartLength = rangeEnd - endTable.getStartOffset();
										remove2(offset, endTable.getStartOffset() - offset, create, draw, false);
										TableUtils.deleteCellsIf(endTable, endTable.getStartOffset(), endPartLength, doc, draw);
									}
									return true;
								}
							}
							// Anything else removes the whole span in one call below, with
							// removeFloat off.
							removeLength = rangeEnd - offset;
							removeFloat = false;
						} else if (endTable.getStartOffset() == startTable.getEndOffset()) {// 两个表相邻，endTable在startTable后面
							// Adjacent tables with a partial start trim only rows: endTable's,
							// when the range ends inside it, then startTable's.
							if (startTable.getStartOffset() != offset) {
								if (rangeEnd == endTable.getEndOffset()) {
									remove2(endTable.getStartOffset(), rangeEnd - endTable.getStartOffset(), create, draw, false);
									startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
									return true;
								}
								// 清除t1的结束，和t2的开始
								endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });
								startTable.removeRows(doc, new long[] { offset, startTable.getEndOffset() });
								return true;
							}
							if (rangeEnd == endTable.getEndOffset()) {// 清除两个表
								removeLength = rangeEnd - offset;
							} else { // 清除t1，裁剪t2
								endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });
								removeLength = startTable.getEndOffset() - offset;
							}
							// Whole-table removals never treat the range as floating.
							removeFloat = false;
						} else {
							// endTable starts inside startTable, so it is nested or they overlap.
							Table endParent = (Table) endTable.getParent();
							if (endParent == null || endParent != startTable) {
								// A range that covers more than one cell of endTable deletes those
								// cells only.
								if (!TableUtils.isSameCellIn(endTable, offset, rangeEnd, doc)) {
									TableUtils.deleteCellsIf(endTable, offset, rangeEnd - offset, doc, draw);
									return true;
								}
								Table outer;
								// Climbs startTable until its parent is endTable.
								while ((outer = (Table) startTable.getParent()) != null && outer != endTable) {
									startTable = outer;
								}
								if (offset != startTable.getStartOffset()) {
									// tableEnd is read before removeRows, so rangeEnd - tableEnd
									// is the length of text after the table.
									long tableEnd = startTable.getEndOffset();
									startTable.removeRows(doc, new long[] { offset, tableEnd });
									// tableEnd holds startTable's end before removal, so rangeEnd -
									// tableEnd is the length of text after the table, while the
									// start uses the shrunk table end.
									remove2(startTable.getEndOffset(), rangeEnd - tableEnd, create, draw, false);
									return true;
								}
								// A range inside startTable removes nothing.
								if (rangeEnd <= startTable.getEndOffset()) {
									return true;
								}
								removeLength = rangeEnd - offset;
								removeFloat = false;
							} else {// t2在t1内，裁剪t2
								// A range ending at or before endTable's start selects nothing of endTable, so
								// nothing is removed.
								if (rangeEnd <= endTable.getStartOffset()) {
									// Stored as removeLength and removed by the single remove2
									// call at the end.
									return true;
								}
								if (rangeEnd == endTable.getEndOffset()) {
									// A last row that is a link-range paragraph is removed as its
									// own span, from the table start.
									if (LinkRangeUtil.isLRPara(doc, rangeEnd)) {// 在最后一行，而且是联动行
										long start = endTable.getStartOffset();
										remove2(start, rangeEnd - start, create, draw, false);
										// Stops one character before endTable's start, e.g. offset 10
										// and start 30 give 19 characters, keeping the character
										// at 29.
										removeLength = start - offset - 1;
									} else {
										removeLength = rangeEnd - offset;
									}
								} else {
									// Rows of endTable up to the range end are removed, then the
									// text before endTable.
									endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });
									removeLength = endTable.getStartOffset() - offset;
								}
								removeFloat = false;
							}
						}
					} else {// 在同一表格里
						// Both ends lie in the same table.
						if (!TableUtils.isSameCellIn(startTable, offset, rangeEnd, doc)) {// 不同单元格进行删除
							TableUtils.deleteCellsIf(startTable, offset, rangeEnd - offset, doc, draw);
							return true;
						}
						// An italic-format cell is emptied paragraph by paragraph, keeping its
						// marks.
						if (isInsideDiagonalCell(startTable, offset)) {
							this.diagonalCellRemove(doc, offset, length, draw);
							return true;
						}
						// When the range ends where a different table begins, a link-range tail is
						// trimmed; otherwise removeFloat keeps the last character.
						if (TableUtils.findTableAt(rangeEnd, doc) != endTable) {
							if (LinkRangeUtil.isLRPara(doc, lastOffset)) {// 在结尾 且是lr
								removeLength = offset + adjustOffsetForLR(doc, offset, length) - offset;
							} else if (removeFloat) {
								removeLength = rangeEnd - offset - 1;
							} else {
								removeLength = rangeEnd - offset;
							}

						} else {
							removeLength = rangeEnd - offset;
						}
					}
				} else {
					// The range ends outside any table: startTable is climbed to its outermost
					// table.
					while (startTable.getParent() != null) {
						startTable = (Table) startTable.getParent();
					}
					if (offset != startTable.getStartOffset()) {
						// tableEnd is read before removeRows, as in the nested case above.
						long tableEnd = startTable.getEndOffset();
						startTable.removeRows(doc, new long[] { offset, tableEnd });
						remove2(startTable.getEndOffset(), rangeEnd - tableEnd, create, draw, false);
						return true;
					}
					removeLength = rangeEnd - offset;
					removeFloat = false;
				}
			} else if (endTable == null) {
				// Only a table at the range's exclusive end matters when neither end is inside a
				// table.
				Table xTable = TableUtils.findTableAt(rangeEnd, doc);
				if (xTable != null) {
					// With revision tracking and no link-range tail, the last character before the
					// table is kept; otherwise the link-range tail is trimmed.
					if (!LinkRangeUtil.isLRPara(doc, lastOffset) && doc.isTrackRevisions()) {
						removeLength = rangeEnd - offset - 1;
					} else {
						removeLength = offset + adjustOffsetForLR(doc, offset, length) - offset;
					}
				} else {
					removeLength = rangeEnd - offset;
				}
			} else {
				// Only the end lies in a table.
				long start = endTable.getStartOffset();

				if (rangeEnd != endTable.getEndOffset()) {
					// A range ending before endTable removes nothing.
					if (start >= rangeEnd) {
						return true;
					}
					endTable.removeRows(doc, new long[] { endTable.getStartOffset(), rangeEnd });

					// 跳过表格前的联动段落
					long lrOffset = endTable.getStartOffset() - 1;
					// Removes up to endTable's new start, then steps back over link-range
					// paragraphs but not past the start of the edit area.
					removeLength = endTable.getStartOffset() - offset;
					long adjust = CommentEditor.getAreaStart(doc, offset);
					// Walk back over link-range paragraphs just before endTable, shortening the removal,
					// but never past the edit range start.
					while (lrOffset >= adjust && removeLength >= 0 && LinkRangeUtil.isLRPara(doc, lrOffset)) {
						lrOffset--;
						removeLength--;
					}
				} else {
					// Covering endTable fully: when what follows is a link-range paragraph or
					// another table, the table is removed separately and the character just before
					// it is kept.
					if (LinkRangeUtil.isLRPara(doc, rangeEnd) || TableUtils.findTableAt(rangeEnd, doc) != null) {// 在最后一行，而且是联动行
						start = endTable.getStartOffset();
						remove2(start, rangeEnd - start, create, draw, false);
						removeLength = start - offset - 1;
					} else {
						removeLength = rangeEnd - offset;
					}
				}
				removeFloat = false;
			}
			// The one removal that the branches above didn't already do.
			remove2(offset, removeLength, create, draw, removeFloat);
		} else {
			// Without tables, or with a text frame selected, the range goes to remove2 unchanged.
			remove2(offset, length, create, draw, removeFloat);
		}
		return true;
	}

	/**
	 * 删除
	 * 
	 * @param offset
	 *            起始位置
	 * @param length
	 *            要删除的长度
	 * @param create
	 *            为false时在此开始复合编辑并提交撤销编辑
	 * @param draw
	 *            是否绘制
	 * @param removeFloat
	 *            是否是删除浮动
	 * @return 是否已处理
	 */
	@Override
	public boolean remove2(long offset, long length, boolean create, boolean draw, boolean removeFloat) {

		boolean flag = false;
		// 是否只能在文档范围内编辑
		if (draw) {
			// A drawn removal depends on the full-screen option; an undrawn one is always allowed.
			flag = SheetOptions.isShowFullScreen();
		} else {
			flag = true;
		}
		// Removal goes ahead only when no checked item is in the range, and either the flag allows
		// it or the component is a text box.
		int checkpre = checkRemove(offset, length);
		if (checkpre == 0 && (flag || TextControl.isTextBoxType(this.getComponentType()))) {
			ESimpleAttributeSet aSet = null, aSet2 = null;
			// create false opens a compound edit here, and it is committed at the end of this
			// method.
			if (!create) {
				initActiveCompoundEdit();
			}
			Document2 doc = getDocument();
			int type = getComponentType();
			// Simple-text components keep the mark of the last paragraph when a removal is
			// floating.
			if (removeFloat && TextControl.isSimpleTextType(type)) {
				if (length > 0) {
					long fOffset = offset + length;
					Element2 ele = doc.getParagraph(fOffset - 1);
					if (ele.getEndOffset(doc) == fOffset) {
						length--;
					}
				}
			}
			boolean isLast = false;
			boolean isLRStart = false;
			long adjustOffset = offset;
			// Type 8 skips clamping to the edit area and the link-range trimming.
			if (type != 8) {
				long dOffset = CommentEditor.getRangeEnd(doc, offset); // 文档编辑范围的最后一个字符的位置
				long preOffset = CommentEditor.getAreaStart(doc, offset); // 文档编辑范围的第一个字符的位置

				// A start before the edit area is moved to the area start.
				if (offset >= preOffset) {
					adjustOffset = offset;
				} else {
					adjustOffset = preOffset;
				}

				if (adjustOffset + length >= dOffset) {
					isLast = true;
					// E.g. adjustOffset 5, length 100 and dOffset 50 give length 44, so character 49,
					// the closing mark, remains.
					length = dOffset - adjustOffset - 1; // 删除到达文档的限制范围时，长度不包含最后一个段落标识
				}
				// A range that shrinks to nothing removes nothing but still reports success.
				if (length <= 0) {
					return true;
				}
				// Word components stop before link-range paragraphs, unless the range starts at a
				// paragraph start.
				if (TextControl.isWordType(type)) {
					if (LinkRangeUtil.isLRPara(doc, adjustOffset + length)
							&& doc.getParagraph(adjustOffset).getStartOffset(doc) != adjustOffset) { // 限制到<LR>前
						do {
							length--;
						} while (LinkRangeUtil.isLRPara(doc, adjustOffset + length));
					}
					if (LinkRangeUtil.isLRPara(doc, adjustOffset)) {
						isLRStart = true;
					}
				}
			}

			// Floating removals in word components decide what happens to the last paragraph mark.
			if (removeFloat && !isLRStart && TextControl.isWordType(type)) {
				long endOffset = adjustOffset + length;
				long bj = CommentEditor.getAreaStart(doc, adjustOffset); // 获取编辑范围第一个字符的位置
				// A range ending at or before the area start removes nothing.
				if (endOffset <= bj) {
					return true;
				}

				Element2 p = doc.getParagraph(endOffset - 1);
				if ((endOffset == p.getEndOffset(doc) || isLast) && length > 0) { // 当前是段尾或者是范围的末尾
					Element2 fp = doc.getParagraph(adjustOffset);
					// A range from an earlier paragraph to this paragraph's end keeps its mark,
					// unless it reaches the area end or the paragraph is a link-range.
					if (adjustOffset < p.getStartOffset(doc) && !isLast
							&& !LinkRangeUtil.isLRPara(doc, endOffset - 1)) {
						length--;
					} else {
						int sType;
						// When paragraphs with different attributes merge, the first paragraph's
						// attributes are saved so they survive, except for two special paragraph
						// types.
						if ((isLast && adjustOffset < p.getStartOffset(doc)
								|| p == fp && adjustOffset != p.getStartOffset(doc))
								&& doc.getParagraph(endOffset).getAttrsID() != fp.getAttrsID() // 段落样式不一样时才需要保存段落属性
								&& (sType = doc.getAttributeStyleManager()
										.getParaSpecialType(p.getAttributes())) != -48 && sType != 1) {
							aSet = new ESimpleAttributeSet(fp.getAttributes().getAttributes(doc)); // 记录首段段落属性
							int type2 = doc.getAttributeStyleManager().getBasedStyle(aSet); // 获取基本段落样式
							aSet2 = new ESimpleAttributeSet();
							doc.getAttributeStyleManager().setBasedStyle(aSet2, type2);// 段落标识加入基本属性
						}
					}
				}
			}

			if (doc != null) {
				// 页眉页脚之间删除时，恢复删除前属性
				AWHandler handler = (AWHandler) doc.getHandler(21);
				// Asked before doc.remove, because afterwards the range no longer exists.
				boolean isRestore = handler.isNeedHandlerRemoved(adjustOffset, length);
				doc.remove(adjustOffset, length);

				// Reset, then base style, then the saved set, so the saved attributes win.
				if (aSet != null && aSet2 != null) {
					ESimpleAttributeSet attriset = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
					doc.setParagraphAttributes(adjustOffset, 1, attriset);
					doc.setParagraphAttributes(adjustOffset, 1, aSet2);
					doc.setParagraphAttributes(adjustOffset, 1, aSet); // 恢复原样式
				}
				if (isRestore) {
					handler.handlerAfterRemoved(this, adjustOffset, length);
				}

				// View events restart here only when automatic firing is on.
				if (isAutoFireEvent()) {
					startViewEvent();
				}

				// Commits the compound edit opened above.
				if (!create) {
					fireUndoableEditUpdate(MenuLabels.clear);
				}
			}
			return true;
		} else {
			// When blocked: true only if no checked item was in the way but the flag was false, so
			// the caller sees it as handled without anything removed.
			return checkpre == 0 && !flag;
		}
	}

	/**
	 * 点击事件监听 取消监听
	 * 
	 * @param listener
	 * */
	@Override
	public void removeCaretListener(CaretListener listener) {
		listenerList.remove(CaretListener.class, listener);
	}

	public void removeUndoableEditUpdate() {
		UndoManager undoManager = getUndoManager();
		// Removes the last undoable edit update when undo is active and the manager is a
		// TextUndoManager, after a caret-highlight edit records its state.
		if (undoManager != null && !isPauseUndo()) {
			if (undoManager instanceof TextUndoManager) {

				UndoEdit2 undo;
				if ((undo = undoManager.getActiveUndoEdit()) instanceof CaretHighlightEdit) {
					((CaretHighlightEdit) undo).setbackActionInfo(this);
				}
				((TextUndoManager) undoManager).removeUndoableEditUpdate();
			}
		}
	}

	/**
	 * 将滚动参数报告给应用层
	 * */
	public void reportScrollParams() {
		float[] sp = getScrollParams();
		// Sends [range, offset, view height] from getScrollParams as action 725.
		YozoApplication.getInstance().performActionFromApplication(725, sp);
	}

	@Override
	public void resetSize(float width, float height) {
		// Fractions are dropped when resizing.
		setWordSize((int) width, (int) height);

	}

	/**
	 * 重新设置文本框位置
	 * 
	 * @param shape
	 *            对象
	 * @param offset
	 *            偏移量
	 */
	@Override
	public void resetTextBoxLocation(ShapeObject shape, double offset) {
		SelectionOps.moveTextBox(this, shape, offset);
	}

	/**
	 * 开启视图缓存管理器
	 * */
	public void resumeRepaintView() {
		if (viewBufferManager != null) {
			viewBufferManager.resume();
		}
	}

	@Override
	public void savePage() {
		// Only preview type 0 reflows the page layout.
		if (getPreviewType() != 0) {
			return;
		}

		LayoutRoot pView = TextControl.getInstance().getIRoot(getDocument(), 10);
		if (pView != null && pView.getType() == 10) {
			((PageLayoutView) pView).reflowDocument();

		}

	}

	@Override
	public boolean scrollPageView(boolean pageUp) {
		return false;
	}


	@Override
	public void scrollRectToVisible(Rectangle r) {
		// Scrolls with no check whether the rectangle is already visible.
		scrollRectToVisible(r, false);
	}

	public boolean scrollRectToVisible(Rectangle r, boolean isSave) {
		// Returns false only when checkIsVisible (isSave) is set and the rectangle was already
		// visible.
		return adjustViewLocation(r.x, r.y, r.width, r.height, isSave);
	}

	@Override
	public void scrollTo(int sx, int sy){
		// Ink marking or handwriting blocks scrolling unless it is forced.
		if(!isForceScroll() && (isInkMark() || isWriteFlag())){
			return;
		}
		super.scrollTo(sx, sy);
		// Updates the ink overlay and sends callback 279 with the requested coordinates, not the
		// clamped ones.
		if (null != MainApp.getInstance()) {
			if(MainApp.getInstance().getIsfKit()!=null){
				MainApp.getInstance().getIsfKit().updateOverlay(true, false, false);
			}
			MainApp.getInstance().callBack(279, sx, sy);
		}
	}

	/**
	 延迟或立即执行滚动到范围的任务
	 * */
	public void scrollToRangeRunnable(long delayMillis) {
		// Cancels a pending run first, so repeated calls coalesce into one.
		removeCallbacks(scrollToRangeRunnable);
		if (delayMillis > 0) {
			postDelayed(scrollToRangeRunnable, delayMillis);
		} else {
			post(scrollToRangeRunnable);
		}
	}

	/**
	 * 在顶头或页头标尺滑动过程中对滚动条进行作用
	 *
	 * @param isHead
	 *            标尺类型（页头还是页边）
	 * @param cy
	 *            标尺移动的值
	 *
	 */
	public void scrollViewForRule(boolean isHead, int cy) {
		if(TextControl.isWordType(getComponentType())){
			// While a touch drag is in progress the ruler doesn't scroll the view.
			if(getMouseManager().getTouchState().isDragging()){
				return;
			}

			if (isHead) {
				// The head ruler near the top scrolls to -cy + 10; the other ruler only brings a
				// negative scroll back to 0.
				if(getScrollY() <= 10){
					scrollTo(0, -cy+10);
					return;
				}
			} else {
				if(getScrollY() < 0){
					scrollTo(0, 0);
					return;
				}
			}

			// With an object selected there is no caret to keep in view.
			if (isSelectObject()) {
				return;
			}


			// The pooled rectangle is disposed at the end so it can be reused.
			FloatRectangle pooledRect = PageViewFactory.obtainRectangle();

			FloatRectangle rect = getUI().getView().modelToViewAt(caret.getFocusOffset(),caret.isSelecting(), caret.getGeometry(), pooledRect);

			// 使最近输入的字能在可见范围内
			int offy = (int) (rect.y * getZoom()) - getScrollY();
			// Keeps the caret line at least cy + 40 px below the top. Example: offy 50 and cy 20
			// scroll by -10.
			cy += 40;
			if (offy < cy) {
				onScrollBy(null, null, 0, offy - cy, false);
			}

			pooledRect.dispose();
		}
	}
	
	@Override
	public void select(long start, long end) {
		Document2 doc =  getDocument();
		if (doc == null) {
			return;
		}
		// Reversed bounds are swapped, then both are clamped to the edit area holding the caret.
		// Example: 5 to 200 in an area 10 to 150 becomes 10 to 150.
		if (end < start) {
			long tt = start;
			start = end;
			end = tt;
		}

		long sOffset = CommentEditor.getAreaStart(doc, getCaret().getFocusOffset());
		long eOffset = CommentEditor.getRangeEnd(doc, getCaret().getFocusOffset());
		if (start < sOffset) {
			start = sOffset;
		}

		if (start > eOffset) {
			start = eOffset;
		}

		if (end < sOffset) {
			end = sOffset;
		}

		if (end > eOffset) {
			end = eOffset;
		}


		SelectionHandler ca = getCaret();
		if (ca == null) {
			return;
		}

		if (start != end) {
			ca.setVisibleFlag(true);
		}
		// Text boxes move the caret with addOffset, others with moveCaret; a non-empty range then
		// marks end with blinking paused.
		if (TextControl.isTextBoxType(getComponentType())) {
			ca.addOffset(start);
		} else {
			ca.moveCaret(start);
		}
		ca.setVisibleFlag(false);
		if (start != end) {
			ca.setBlink(false);
			ca.unmarkOffset(end);
			ca.setBlink(true);
		}

	}

	/**
	 进行文本选择
	 * */
	public void selectDragText() {
		// Selects the text placed by the last drop.
		select(startOffset, endOffset);
	}

	/**
	 选中指定范围的修订并滚动到可见位置
	 * */
	public void sellectRevision(long start, long end, int newHeight) {
		// Puts the revision range into the selection, then scrolls it into view with newHeight
		// extra below the caret.
		getCaret().moveCaret(start);
		getCaret().unmarkOffset(end);
		EWord w = getWord();
		if (w.modelToView(start, false) == null) {
			return;
		}

		Rectangle vRect = w.getVisibleRect();
		Rectangle startRect = w.modelToView(start, false);
		Rectangle caretRect = w.modelToView(w.getCaret().getFocusOffset(), false);
		if (caretRect == null) {
			return;
		}
		int visibleY = vRect.y;
		int visibleHeight = vRect.height;
		int visibleX = vRect.x;
		int width = vRect.width;

		int caretY = caretRect.y;
		int caretHeight = caretRect.height;
		int caretX = caretRect.x;
		int startY = startRect.y;
		int startX = startRect.x;

		// Compares the caret bottom with the visible height measured from 0, not from visibleY.
		boolean flag = caretY + caretHeight < visibleHeight;
		if (caretRect == null || (caretRect.width == 0 && caretHeight == 0)) {
			return; // 舍弃nullPointException的异常
		} else {
			// namda is the distance from the visible top to the caret; its negation scrolls the
			// caret to the top.
			double namda = w.getVisibleRect(false).getY() - caretRect.getY();
			caretRect.width = caretRect.width > 2 ? caretRect.width : 2;
			caretRect.height = caretRect.height > 2 ? caretRect.height : 2;

			caretRect.height = caretRect.height + newHeight;

			if (!vRect.contains(caretRect)) {
				// 移动的偏离量
				int dx = 0;
				int dy = (int) -namda;
				// Keeps the bottom inside the content. Example: visible y 0, height 800, caret at
				// 1500, content 2000: dy 1500 becomes 1200.
				if ((dy + visibleY + visibleHeight) > w.getContentHeight()) {
					dy = dy - (dy + visibleY + visibleHeight - w.getContentHeight());
				}

				// Past the right edge it scrolls right with a 20 px margin; on the start line it
				// scrolls left to the start with 20 px.
				if (caretX > width + visibleX) {
					dx = caretX - visibleX - width + 20;
				} else if (caretY == startY) {
					if (startX < visibleX) {
						dx = startX - visibleX - 20;
					}
				} else {
					if (caretX < visibleX) {
						try {
							// For a caret left of the view it scrolls to the start of the caret's
							// line view; if that lookup throws, to the caret itself.
							dx = w.modelToView(((WPCaretHandler) w.getCaret()).getWordLayoutView(w, start, false)
									.getStartOffset(w.getDocument()), false).x - visibleX - 20;

						} catch (Exception e) {

							dx = caretX - visibleX - 20;
						}

					} else {
						dx = 0;
					}

				}

				// With the caret above the view, fit-screen views scroll by its negative y; others
				// by -(namda + caret y).
				if (flag && dy < 0) {
					if (w.isFitScreenView() && caretRect.getY() < 0) {
						dy = (int) caretRect.getY();
					} else {
						dy = (int) -(namda + caretRect.getY());
					}
				}
				w.adjustViewPosition(dx, dy);
			}
		}
	}

    public void sendResetCommentCount() {
        // Sends action 783 to the application.
        YozoApplication.getInstance().performActionFromApplication(783, null);
    }

    /**
     * 设置是否活动
     */
    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Deactivating clears any table selection.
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
        super.setAllowMultipage(multiPage);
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
        // Bit 64 (AUTO_FIREEVENT); remove2 restarts view events only while it is set.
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
        // The color is always stored; the view background changes only in application type 0.
        this.backgroundColor = new Color(bc);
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
        // Ignored while a repeat runs; -1 also clears the repeat handler's data.
        if (this.isDoingCtrlY())
            return;
        this.ctrlYEditType = type;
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
        super.setFactualPage(isFactualPage);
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
        // Refuses when headers and footers can't be edited, or when leaving while editing isn't
        // enabled.
        if (!EditDispatcher.canEditHF(this))
            return false;
        boolean hfEditEnabled = this.getUI().getView().isHFEditEnabled();
        if (!flag && !hfEditEnabled)
            return false;
        this.hidePasteOptionPanel();
        this.setCtrlYEditType(-1);
        if (flag) {
            WPDocument doc = (WPDocument) this.getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            boolean dhs = sm.isDocHideSpace(doc);
            // Entering in page view turns off hidden white space so the header and footer become
            // visible.
            if (dhs && SelectionOps.isPageView(this)) {
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                doc.msetDocAttributes(attr, false);
                PageLayoutView pl = (PageLayoutView) TextControl.getManager().getIRoot(doc, 10);
                pl.notifyLayoutDone();
            }
        }
        this.HFEditing = flag;
        // The state is disabled and dirty holds isHeader; on entry it also records the touch
        // point.
        this.getState().setEnabled(false);
        this.getState().setDirty(isHeader);
        // editArea is 1 for a header, 2 for a footer and 0 when leaving.
        Integer flagValue = 0;
        if (flag) {
            this.getState().setBounds(new com.android.java.awt.geom.Point2D.Float(vp.x, vp.y));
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
        // Unlike the variant above, this enables the state and resizes the view to the layout
        // after showing white space.
        if (!EditDispatcher.canEditHF(this))
            return false;
        this.hidePasteOptionPanel();
        if (flag) {
            WPDocument doc = (WPDocument) this.getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            boolean dhs = sm.isDocHideSpace(doc);
            if (dhs && SelectionOps.isPageView(this)) {
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                doc.msetDocAttributes(attr, false);
                PageLayoutView pl = (PageLayoutView) TextControl.getManager().getIRoot(doc, 10);
                if (pl != null) {
                    pl.notifyLayoutDone();
                    pl.getParent().setSize(pl.getWidth(), pl.getHeight());
                    this.resetSize(pl.getWidth(), pl.getHeight());
                }
            }
        }
        this.HFEditing = flag;
        this.getState().setEnabled(true);
        this.getState().setDirty(isHeader);
        Object flagValue = flag ? isHeader ? 1 : 2 : 0;
        this.setProperty("editArea", flagValue);
        return true;
    }

    /**
     * 设置要显示高亮区域的start位置
     */
    public void setHiggLight(long start, long end) {
        // Replaces every highlight with the one range.
        if (this.highlighter != null) {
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
        SimpleTextCaret.setGlobalCaretEnabled(isCaretEnabled);
        SimpleTextCaret.setGlobalCaretEnabled(isCaretEnabled);
    }

    /**
     * 设置以哪种格式显示信息
     */
    @Override
    public void setMeasurement(int mr) {

        // Sets the global measurement unit.
        Units.setMainUnit(mr);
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
        // Also asks the shape mouse listener about the point, so getMediator must not return null.
        this.mouseManager.getTouchState().setLastPoint(point);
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
        // A zero dimension leaves the paper unchanged.
        if (w == 0 || h == 0) {
            return;
        }
        if (w <= 0) {
            w = 0;
        }
        if (h <= 0) {
            h = 0;
        }
        // Converted to pixels, then the insets are taken off both sides.
        w = TextUnitUtil.toPixel(w);
        h = TextUnitUtil.toPixel(h);
        Insets inset = this.getInsets();
        w = w - inset.left - inset.right;
        h = h - inset.top - inset.bottom;
        Document2 doc = this.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] margin = sm.createMargin(AttributeUtil.getDefaultValue(-47, this.getComponentType()),
                AttributeUtil.getDefaultValue(-46, this.getComponentType()),
                AttributeUtil.getDefaultValue(-45, this.getComponentType()),
                AttributeUtil.getDefaultValue(-44, this.getComponentType()),
                AttributeUtil.getDocDefault(-43, this.getComponentType(), doc),
                AttributeUtil.getDocDefault(-42, this.getComponentType(), doc),
                AttributeUtil.getDefaultValue(-41, this.getComponentType()),
                AttributeUtil.getDefaultValue(-40, this.getComponentType()),
                AttributeUtil.getDocDefault(-39, this.getComponentType(), doc),
                AttributeUtil.getDefaultValue(-38, this.getComponentType()),
                AttributeUtil.getDefaultValue(-37, this.getComponentType()));
        short[] paper = sm.createPaper(-1, w, h, 0, 0);
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        sm.setSectionMargin(attr, margin);
        sm.setSectionPaper(attr, paper);
        // Margins come from component defaults, with three document defaults, and are applied with
        // the paper to section 0.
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
        // Also sets document flag 5 to the same value.
        this.getDocument().setFlag(5, flag);
    }

    @Override
    public void setPreview(float preview) {

    }

    @Override
    public synchronized void setProperty(String key, Object data) {
        // A null key or value is ignored.
        if (data == null || key == null)
            return;

        if (this.properties == null)
            this.properties = new Hashtable();
        Object old = this.properties.put(key, data);
        // The first value for a key is reported as changing from its default. Example: the first
        // viewMode is reported as a change from "pageView".
        if (old == null)
            old = this.getDefaultValue(key);
        this.getState().setWord(this, key);
        this.getState().onPropertyChange(key, old, data);
    }

    @Override
    public void setReadMode(boolean isReadMode) {
        super.setReadMode(isReadMode);
    }

    /**
     * 设置是否需要使用上次保存时光标闪动位置
     */
    @Override
    public void setRestorSaveDotFlag(boolean flag) {
        this.isRestorSaveDot = flag;
        // Also hides the caret.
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
        super.setViewComment(isViewComment);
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

        // Old zoom, caret visibility and the page just below the top are recorded before the zoom
        // changes, for ViewStateHelper.adjustAfterZoom.
        ViewZoomSetting oldSetting = TextControl.getZoomManager().getCurrentViewZoomData(this);

        float oldZoom = this.getZoom();
        final com.android.java.awt.geom.Point2D.Float caretPosition = this.getCaret().getGeometry();
        boolean caretVisible = false;
        if (caretPosition != null) {
            caretVisible = this.getVisibleRect().contains(this.getCaret().getGeometry());
        }
        PageView2 position = BorderUtil.getPageViewAt(this, this
                .getVisibleRect().x / this.getZoom(), (this.getVisibleRect().y + 20) / this.getZoom());
        ViewZoomSetting newSetting = (ViewZoomSetting) oldSetting.clone();

        // Reset types 4 and up become zoom type resetType - 3; lower ones become 0.
        byte zoomType = (byte) (resetType >= 4 ? resetType - 3 : 0);
        newSetting.setZoomType(zoomType);

        newSetting.setScaleRatio((byte) minVScaleRatio, (byte) maxVScaleRatio);

        // The fraction becomes a rounded percent, for example 1.25 to 125.
        short zp = (short) Math.round(zoomPercent * 100.0f);
        newSetting.setZoomPercent(zp);

        TextControl.getZoomManager().setCurrentViewZoomData(this, newSetting, true);

        boolean isCurrentSheetViewZoomDataChanged = false;
        // The sheet zoom counts as changed when either the old or the new percent is 100 or more.
        if (SheetOptions.isEnabled()
                && (newSetting.getZoomPercent() >= 100 || oldSetting.getZoomPercent() >= 100)) {
            isCurrentSheetViewZoomDataChanged = true;
        }

        //最后对布局进行重新布局
        int viewType = this.getViewTypeForZoom();
        // Each view type relayouts its own root; type 23 only updates the format scale.
        if (viewType == 0 || viewType == 5) {
            PageLayoutView pl = (PageLayoutView) TextControl.getManager().
                    getIRoot(this.getDocument(), 10);
            pl.notifyLayoutDone();
        } else if (viewType == 1) {
            LayoutContext pl = (LayoutContext) TextControl.getManager().getIRoot(this.getDocument(), 14);
            pl.relayout(isCurrentSheetViewZoomDataChanged);
        } else if (viewType == 2) {
            LayoutContext pl = (LayoutContext) TextControl.getManager()
                    .getIRoot(this.getDocument(), 16);
            pl.relayout(isCurrentSheetViewZoomDataChanged);
        } else if (viewType == 23) {
            FormatInfoHelper.updateScale(this, zp / 100f);
        }
        SimpleTextView sv = TextControl.getActiveView();
        if (sv != null) {
            float thisZoom = TextControl.getZoomManager().getCurrentViweZoom(this);
            float thatZoom = TextControl.getZoomManager().getCurrentViweZoom(sv);
            // The active view's zoom bar is brought in line when it differs.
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
        // Only edit view shows page numbers.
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
            // One-based page at the viewport's top left, at most the page count; an index of -1
            // (page 0) shows nothing.
            int pageNum = cpv.getPageIndex() + 1;
            if (pageNum == 0) {
                return;
            } else if (pageNum > pageCount) {
                pageNum = pageCount;
            }
            final int page = pageNum;
            // The label is set on the UI thread with the loading value captured now.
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
        // Only moves the time later: with now 10000 and time 300 it becomes 10300 unless already
        // later; null clears it.
        skipPaintScrollBarTime = time != null ?
                Math.max(skipPaintScrollBarTime, SystemClock.uptimeMillis() + time) : 0;
    }

    @Override
    public void startEventTimer() {
        int type = this.getComponentType();
        // Only word, text box, comment and type 7 components run the timer.
        if (TextControl.isWordType(type) || TextControl.isTextBoxType(type)
                || TextControl.isCommentType(type) || type == 7) {
            if (this.eventTime == null)
                this.eventTime = new ETimer(200, this);
            if (!this.eventTime.isRunning()) {
                this.eventTime.start();
            }
        }
    }

    @Override
    public void startSingleViewEvent() {
        // Re-enables editing on the caret handler when both exist.
        if (this.getUI() != null && this.getUI().getCaretHandler() != null)
            this.getUI().getCaretHandler().setEditable(true);
    }

    @Override
    public void startViewEvent() {
        TextControl.getManager().startViewEvent(this);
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
        this.getUI().getCaretHandler().setEditable(false);
    }

    @Override
    public void stopSpGmCheck() {
    }

    @Override
    public void stopViewEvent() {
        TextControl.getManager().stopViewEvent(this);
        this.stopSingleViewEvent();
    }

    @Override
    public void switchView(int viewType) {
        stopAbortAnimation();
        // View type 28 clears the toolbar reconfiguration flag; the saved caret is no longer
        // restored after a switch.
        if (viewType == 28)
            this.setIsneedConfig(false);
        this.setRestorSaveDotFlag(false);
        this.getActionManager().switchView(this, viewType);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = "isTop:" + (this.getLayoutType() == 0)
                + "\nType=" + this.getComponentType() + "\n" + str;
        return str;
    }

    @Override
    public void uninstallFieldHighlighter() {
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

    @Override
    public long viewToModel(float x, float y) {
        // Searches near the caret's focus offset after EditDispatcher.M1 adjusts it, with the
        // shared ret flag reset first.
        ret[0] = false;
        long caret = EditDispatcher.M1(doc, getCaret().getFocusOffset());
        long off = getUI().getOffsetNear(caret, x, y, ret, false);
        return off;
    }

    @Override
    public long viewToModel(int x, int y) {
        ret[0] = false;
        long caret = EditDispatcher.M1(doc, getCaret().getFocusOffset());
        long off = getUI().getOffsetNear(caret, x, y, ret, false);
        return off;
    }

    @Override
    public long viewToModel(long off, int x, int y) {
        // Searches near a given offset instead of the caret.
        ret[0] = false;
        return getUI().getOffsetNear(off, x, y, ret, false);
    }

    /**
     * 更新文档中的日期和时间域
     */
    @Override
    public void updateDateAndTime() {
        FUtilities.updateDateAndTime(this.getDocument());
    }

    @Override
    public void updateDateSource4Import(DoorsWorkbook newDoor,
                                        DoorsWorkbook oldDoor, int[] idxOfNewDoor, int[] idxOfOldDoor) {
    }

    @Override
    public void uninstallMailMergeHighlighter() {
        if (mailMergeHighlighter != null) {
            mailMergeHighlighter.refreshPaint();
        }
        mailMergeHighlighter = null;
    }

    @Override
    public void uninstallSpGmChecher(Locale locale) {
        if (checkerPool == null) {
            return;
        }
        // Removing the English checker also clears the default; the checker is closed after
        // removal.
        CheckerController check = (CheckerController) checkerPool.get(locale);

        if (check != null) {
            if (locale == Locale.ENGLISH) {
                defaultChecker = null;
            }
            checkerPool.remove(locale);
            check.closeChecker();
        }
    }

    public void useViewBuffer() {
        // Creates the buffer manager once, with one buffer.
        if (viewBufferManager == null) {
            ViewBufferManager.Callback callback = new ViewBufferManager.Callback() {
                @Override
                public void drawContentToBuffer(int index, Canvas canvas, int x, int y, int width, int height) {
                    // 将文档内容按缓冲区位置偏移后绘制
                    canvas.translate(-x, -y);
                    ((TextViewController) EWord.this.getUI()).paint(canvas);
                    // Restores the translation so later drawing on the canvas isn't shifted.
                    canvas.translate(x, y);
                }

                @Override
                public int getBackgroundColor() {
                    return EWord.this.getResources().getColor(R.color.yozo_app_view_background_default);
                }

                @Override
                public Object getSynchronizedObject() {
                    // Buffer drawing synchronizes on this view.
                    return EWord.this;
                }

                @Override
                public void notifyInvalidate(int index) {
                    EWord.this.postInvalidate();
                }
            };
            viewBufferManager = new ViewBufferManager(getContext(), 1, callback);
        }
    }

    @Override
    public void wpGotoForHyperlink(HyperLink link, DoorsWorkbook book) {
        HyperlinkHandler.wpGoto(link, this, book);
    }

    /**
     * Drag-and-drop for the view: drag start records the shape and the caret offset, location
     * events move the caret or enter a text shape, drop works out the insert offset, and drag end
     * restores the selection and merges the undo edits.
     */
    private class WordDragListener extends DragListener {

        /**
         * Insertion offset under the pointer, updated while dragging and changed on drop.
         */
        long dragCaretOffset = 0;
        private float dragOffsetX;//记录拖拽浮动的偏移量
        private float dragOffsetY;
        private String dragText;    // 拖拽的文本
        private ShapeObject hitShape;
        private SimpleTextView dragWord;
        private ShapeObject dragShape;
        boolean hitFlags[] = new boolean[]{true, true};
        /**
         * Selection at drag start, restored by processDragEnd when no drop happened.
         */
        private long selectionEndSaved;
        private long selectionStartSaved;
        private boolean dropHandled;

        private WordDragListener() {
            float size = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.size_100_dp);
        }

        private void moveShapeToDropPoint(ShapeObject shape, DragEvent event) {
            // Moves a shape to the drop point with its position, state and leaf move recorded as
            // one undo edit.
            SimpleTextView w = getTargetWord();
            GraphicsMediator mediator = w.getMediator();
            ShapeObject[] objs = {shape};
            ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs, true);
            edit.addEdit(new SolidObjectUndoKit(mediator, objs,
                    9, false, false));

            float xOffset = event.getX() + w.getScrollX();
            float yOffset = event.getY() + w.getScrollY();
            float multiple = w.getZoom();

            // Centers the shape on the pointer and subtracts its view offset, then divides by
            // zoom. Example: pointer 600, width 200 at zoom 2 and offset 100 give (600 - 200 -
            // 100) / 2 = 150.
            float toCenterX = -shape.getWidth() * multiple / 2;
            float toCenterY = -shape.getHeight() * multiple / 2;
            float x = (xOffset + toCenterX - dragOffsetX) / multiple;
            float y = (yOffset + toCenterY - dragOffsetY) / multiple;
            shape.moveByValue(x, y, x, y, 0);
            shape.changeParentPos();
            Point pos = new Point(Math.round(xOffset), Math.round(yOffset));
            // Fixed alignment is cleared so the new position stays.
            resetShapeAlignment(shape, (EWord) w, pos);
            edit.addEdit(mediator.moveShapeLeaf(objs, 103, pos, null));
            edit.end();
            mediator.fireUndoableEditUpdate(edit, "移动对象");
            mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objs, true, 103));

        }

        private PointerTarget getShapeAt(Point point) {
            // Hit-tests all shapes at the point with the view's scale and location.
            EditHandler view = EWord.this.getMediator().getView();
            double zoom = view.getViewScale();
            double scale = zoom / view.getWHScale();
            com.android.java.awt.geom.Point2D vp = view.getViewLocation();
            PointerTarget result = ObjectHitTester.hitTest(EWord.this.getMediator(), zoom, scale, vp,
                    ShapeHelper.isUnsupported(),
                    false, false,
                    PointerTarget.create(null, -1, null), point);
            return result;
        }

        private SimpleTextView getTargetWord() {
            return EWord.this.getMediator().getWord();
        }

        private float[] getShapeOffsetXY(SimpleTextView word, ShapeObject shape) {
            GraphicsMediator mediator = word.getMediator();
            // View position of the shape's anchor; two area types use the view location instead,
            // and a negative anchor gives null.
            long anchorPos = WPShapeUtil.getShapeOffset(word.getDocument(), shape);
            float zoom = word.getZoom();
            long shapeOffset = ElementFactory.getAreaType(anchorPos);
            Rectangle rect = null;
            if (anchorPos >= 0) {
                rect = new Rectangle();
                if (shapeOffset != 2305843009213693952L && shapeOffset != 1152921504606846976L) {
                    BorderUtil.modelToView(anchorPos, false, rect, word);
                } else {
                    com.android.java.awt.geom.Point2D viewLocation = mediator.getView(word).getViewLocation();
                    rect = BorderUtil.viewToRect((float) viewLocation.getX() / zoom,
                            (float) viewLocation.getY() / zoom, rect, word, 1.0F);
                }
            }

            if (rect != null) {
                float x = rect.x;
                float y = rect.y;
                return new float[]{x, y};
            }
            return null;
        }

        private boolean hasTextMime(ClipDescription description) {
            if (description != null) {
                // Matches any MIME type containing "text".
                for (int i = 0, len = description.getMimeTypeCount(); i < len; i++) {
                    String mime = description.getMimeType(i);
                    if (mime.contains("text")) {
                        return true;
                    }
                }
            }
            return false;
        }


        private void updateHitShape(float x, float y) {
            Point point = new Point();
            point.setLocation(x, y);
            PointerTarget pointerTarget = getShapeAt(point);
            hitShape = pointerTarget.getPrimaryObject();

        }

        private void resetShapeAlignment(ShapeObject shape, EWord targetWord, Point pos) {
            WPShapeUtil.setPageCoordinate(shape, targetWord.getMediator(), pos);

            // Clears both alignment types; layout type 6 also resets x and y and uses coordinate
            // state 1.
            if (shape.getHorAlignType() >= 0) {
                shape.setHorAlignType((byte) -1);
            }
            if (shape.getVerAlignType() >= 0) {
                shape.setVerAlignType((byte) -1);
            }
            int cs = 0;
            if (shape.getLayoutType() == 6) {
                shape.setXY(0, 0);
                cs = 1;
            }

            shape.setCoordinateState((byte) cs);
        }

        //选中拖拽位置处的文本对象，并进入编辑模式
        public boolean selectShapeAt(float x, float y) {
            updateHitShape(x, y);
            // Enters editing only for text-editable shapes, but returns true for any shape hit.
            if (ShapeHelper.isTextEditable(hitShape)) {
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
            }
            return hitShape == null ? false : true;
        }

        @Override
        protected void insertAudio(Uri uri) {
            super.insertAudio(uri);
            // Shows a toast after the base handling.
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);
        }

        @Override
        protected void insertPicture(Uri uri, int count, int x, DragEvent e, int inrectDrag, boolean toLocal) {
            super.insertPicture(uri, count, x, e, inrectDrag, toLocal);
            String value = null;
            // Local drags use the URI string; others resolve a file path, and a failure shows a
            // toast.
            if (toLocal) {
                value = uri.toString();
            } else {
                value = getPathFromUri(EWord.this.getContext(), uri);
            }

            if (value == null) {
                ToastUtil.showShort("图片解析失败");
                return;
            }
            long bodyType = ElementFactory.getAreaType(dragCaretOffset);

            // Only body offsets (area 0) accept pictures.
            if (bodyType != 0) {
                ToastUtil.showShort("页眉页脚不支持插入图片");
                return;
            }
            if (inrectDrag == 1) {
                DragHelper.getDragObject();
            }
            // A text-editable shape under the pointer gets the picture inside its own compound
            // edit.
            if (ShapeHelper.isTextEditable(hitShape)) {
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
                TextObjectEditor editDispatch = (TextObjectEditor) hitShape.getDataByPointer();
                SimpleTextView word = editDispatch.getEWord();
                word.stopViewEvent();
                word.initActiveCompoundEdit();
                word.getMediator().insertPicture(value);
                word.startViewEvent();
                EditDispatcher.finishEdit(word);
            } else {

                if (toLocal) {
                    ShapeObject shape = DragHelper.getDragBuilder().getPic().getSolidObject();
                    // A local drag of a type 6 shape is cut and pasted at the offset; others move
                    // to the drop point, then the temporary file is deleted.
                    if (shape.getLayoutType() == 6) {
                        getTargetWord().getMediator().select(shape, true);
                        ((WPEditActions) getTargetWord().getActionManager()).editCutAndPaste(getTargetWord(), dragCaretOffset);
                    } else {
                        moveShapeToDropPoint(shape, e);
                    }
                    File file = new File(value);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    final String tmp = value;
                    // Each external picture is inserted (x - count) * 100 ms later; for example x
                    // 3 and count 1 give 200 ms.
                    EWord.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((WPEditActions) EWord.this.getActionManager()).insertPicFromFile(EWord.this.getWord(), tmp);
                        }
                    }, (x - count) * 100);
                }
            }
        }

        @Override
        protected void insertText(String text, DragEvent e, boolean moveText) {
            super.insertText(text, e, moveText);

            // Without a target word the text can't be inserted and a message is shown.
            dragWord = getTargetWord();
            if (dragWord == null) {
                ToastUtil.showShort("无法修改受保护的表格");
                return;
            }

            // When the system sharing setting is non-zero the text is inserted directly into the
            // target word.
            if (Settings.System.getInt(MainApp.getInstance().getActivity().getContentResolver(), "easy_share_sink_sharing", 0) != 0) {
                SelectionOps.insertText(text, getTargetWord(), true, true);
                return;
            }
            // A move cuts and pastes at the drop offset; a copy inserts the text.
            if (moveText) {
                ((WPEditActions) getTargetWord().getActionManager()).editCutAndPaste(getTargetWord(), dragCaretOffset);
            } else {
                SelectionOps.insertText(text, EWord.this, true, true);
            }
        }

        @Override
        protected void insertVideo(Uri uri) {
            super.insertVideo(uri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);
        }


        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Drags are handled only in application type 1.
            if (MainApp.getInstance().getAppType() != 1) {
                return false;
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                // The shape under the pointer at drag start becomes dragShape.
                Point point = new Point();
                point.setLocation(event.getX() + EWord.this.getScrollX(), event.getY() + EWord.this.getScrollY());
                PointerTarget pointerTarget = getShapeAt(point);
                dragShape = pointerTarget.getPrimaryObject();
                MainApp.getInstance().setOldLoc(new float[]{event.getX(), event.getY()});

                // A drag starting inside the app stores the pointer shift and moves the caret to
                // the offset under the pointer.
                if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().isDragLoc()) {
                    float[] old = MainApp.getInstance().getWpDragXY();
                    MainApp.getInstance().setWpRealDragXY(new float[]{old[0] - event.getX(), old[1] - event.getY()});
                    final float x = event.getX();
                    final float y = event.getY();
                    dragWord = getTargetWord();

                    if (dragWord != null) {

                        long loc = SelectionOps.offsetAt(dragWord, dragWord.getMousePoint());

                        float localX = event.getX() - dragWord.getX();
                        float localY = event.getY() - dragWord.getY();
                        // Without an offset at the mouse point it hit-tests by coordinates;
                        // otherwise it searches near that offset.
                        if (loc < 0) {
                            dragCaretOffset = dragWord.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(),
                                    localY + EWord.this.getScrollY(), hitFlags, false);
                        } else {
                            dragCaretOffset = dragWord.getUI().getOffsetNear(loc,
                                    localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);
                        }
                        dragWord.getCaret().moveCaret(dragCaretOffset);
                    }
                }


                // Cleared here and set by processDrop, so processDragEnd knows whether to restore
                // the selection.
                dropHandled = false;
                // 拖拽时，选择区域状态会发生改变丢失， 在release时恢复选择区域
                SimpleTextView word = getTargetWord();
                selectionStartSaved = word.getSelectionStart();
                selectionEndSaved = word.getSelectionEnd();

                // 拖拽对象在视图中的位置偏移
                if (dragShape != null) {
                    // The dragged shape's view offset keeps the grab point when it is dropped.
                    float[] xy = getShapeOffsetXY(word, dragShape);

                    if (xy != null) {
                        float mulital = word.getZoom();
                        dragOffsetX = (xy[0] + dragShape.getX()) * mulital;
                        dragOffsetY = (xy[1] + dragShape.getY()) * mulital;
                    }
                }

            }
            return super.onDrag(v, event);
        }

        @Override
        protected void processDragEnd(DragType inrectDrag) {
            super.processDragEnd(inrectDrag);

            // Stops the auto-scroll loop.
            EWord.this.autoScrollOnDrag(null, null);
            // In-app pure-text moves, or text holding the marker sequence, merge their edits into
            // one undo step named "dragInsert".
            if ((inrectDrag != DragType.IMAGE && isNeedUndo
                    && MainApp.getInstance().isDragLoc()
                    && !MainApp.getInstance().isDragOut() && MainApp.getInstance().isPureText()

            ) || (dragText != null && dragText.contains("\n\b\b") && isNeedUndo)) {
                ECompoundEdit edit = new ECompoundEdit();

                // Takes the second-to-last edit of the table delegate word when it has more than
                // one, plus the last edit of this view.
                if (FTDelegate.getEWord() != null && FTDelegate.getEWord().getUndoManager() != null) {
                    if (FTDelegate.getEWord().getUndoManager().getUndoListSize() > 1) {
                        edit.addEdit(FTDelegate.getEWord().getUndoManager().getUndoList(FTDelegate.getEWord().getUndoManager().getUndoListSize() - 2));
                    }
                    edit.addEdit(EWord.this.getUndoManager().getUndoList(EWord.this.getUndoManager().getUndoListSize() - 1));
                    edit.end();
                }

                getTargetWord().fireUndoableEditUpdate(edit, "dragInsert");
            }
            // Image drags clear highlights; text drags select the moved text at the drop offset.
            if (isDragImagge()){
                getTargetWord().getHighlighter().clearAll();
            }else {
                long start=MainApp.getInstance().getSelectOff()[0];
                long end = MainApp.getInstance().getSelectOff()[1];
                getTargetWord().select(dragCaretOffset,dragCaretOffset+Math.abs(start-end));

            }
            isNeedUndo = true;
            MainApp.getInstance().setPureText(true);

            // The second selection caret is hidden and the main caret shown again.
            SelectionHandler caret = EWord.this.getMouseManager().getCaret2();
            if (caret != null) {
                caret.setVisibleFlag(true);
                caret.setVisible(false);
                caret.setShowCaret(false);
            }
            EWord.this.getCaret().setVisible(true);
            SimpleTextView w = getTargetWord();
            // With no drop the saved selection is restored.
            if (!dropHandled) {
                w.select(selectionStartSaved, selectionEndSaved);
            }
            w.setDraging(false);
            firstInLocation = true;
        }

        @Override
        protected boolean processDrop(View v, DragEvent event) {
            dropHandled = true;
            boolean inrectDrag = false;
            ClipData clipData = event.getClipData();
            int count = clipData.getItemCount();
            // An empty clip or a null first item rejects the drop.
            if (count == 0) {
                return false;
            }

            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return false;
            }


            Intent intent = item.getIntent();

            if (intent != null) {
                // A pid extra tells whether the drag came from this app.
                int pid = intent.getIntExtra("pid", 0);
                inrectDrag = isDragInApp(pid);
            }

            long start = MainApp.getInstance().getSelectOff()[0];
            long end = MainApp.getInstance().getSelectOff()[1];
            dragText = event.getClipData().getItemAt(0).toString();
            String mime=event.getClipData().getDescription().getMimeType(0);

            // Dropping on the dragged shape itself, or with no dragged shape.
            if (dragShape == hitShape || dragShape == null) {
                if (!MainApp.getInstance().isDragOut() && hitShape != null && hitShape.isEditing() && hitShape == dragShape
                        || dragShape == null) {
                    // A drop back inside the source range, or non-pure text without the marker
                    // sequence, is rejected with no undo edit.
                    if (MainApp.getInstance().isDragLoc() && (dragCaretOffset >= start && dragCaretOffset <= end) ||
                            (!MainApp.getInstance().isPureText() && !dragText.contains("\n\b\b"))) {
                        isNeedUndo = false;
                        return false;
                    }
                    getTargetWord().getMouseManager().resetMouseState();
                    // Selects the source range, except for drags leaving the app and HTML content.
                    if (!MainApp.getInstance().isDragOut()&&mime!=null&&!mime.contains("html")) {
                        getTargetWord().select(start,end);
                    }

                    long startType = ElementFactory.getAreaType(start);
                    long dropType = ElementFactory.getAreaType(dragCaretOffset);
                    if (mime!=null){
                        // Moving in-app text in the same area shifts the drop offset by the
                        // removed length. Example: source 10 to 20, drop 50 becomes 40; drop 15
                        // becomes 10.
                        if (!mime.contains("image")&&inrectDrag &&dropType==startType){
                            if (dragCaretOffset>end){
                                dragCaretOffset = dragCaretOffset - (end - start);
                            }
                            else if (dragCaretOffset>start && dragCaretOffset<end){
                                dragCaretOffset = start;
                            }
                        }
                    }

                    ((WPShapeMouseEvent) (EWord.this.getWord().getMouseManager().getAutoShapeMouse())).setProcessObjInText(false);
                    // Moves the caret to the drop offset and records the target range for
                    // selectDragText.
                    getTargetWord().getCaret().moveCaret(dragCaretOffset);
                    getTargetWord().getMouseManager().onDrag(event);

                    EWord.this.startOffset = this.dragCaretOffset;
                    EWord.this.endOffset = this.dragCaretOffset + end - start;
                }
            } else {
                // Dropping on another shape uses the table delegate word and its caret.
                SimpleTextView word = FTDelegate.getEWord();
                if (word != null) {
                    word.getCaret().updateSelection(dragCaretOffset, hitFlags[0],false ,false,false);
                    startOffset = word.getCaret().getFocusOffset();
                    endOffset = startOffset + (end - start);
                }
            }
            // Images get the same offset shift and select the dropped picture.
            if (mime!=null&&mime.contains("image")&&!MainApp.getInstance().isDragOut()){

                if (DragHelper.getDragBuilder()!=null&&DragHelper.getDragBuilder().getPic()!=null){
                    getTargetWord().getMediator().select(DragHelper.getDragBuilder().getPic().getSolidObject(),true);
                }
                if (dragCaretOffset>end){
                    dragCaretOffset = dragCaretOffset - (end - start);
                }
                else if (dragCaretOffset>start && dragCaretOffset<end){
                    dragCaretOffset = start;
                }
                getTargetWord().getCaret().moveCaret(dragCaretOffset);
                EWord.this.startOffset = this.dragCaretOffset;
                EWord.this.endOffset = this.dragCaretOffset + end - start;
            }
            getTargetWord().setDraging(false);
            // In-app drops select the source range again.
            if (inrectDrag) {

                getTargetWord().getCaret().moveCaret(start);
                getTargetWord().select(start, end);
            }


            return super.processDrop(v, event);
        }

        @Override
        protected void processLocation(DragEvent e) {
            super.processLocation(e);
            ClipData clipData = e.getClipData();
            boolean inrectDrag = false;
            // External drags clear the dragging flag.
            if (clipData != null) {
                int count = clipData.getItemCount();

                if (count == 0) {
                    return;
                }

                ClipData.Item item = clipData.getItemAt(0);
                if (item == null) {
                    return;
                }
                Intent intent = item.getIntent();
                if (intent != null) {
                    int pid = intent.getIntExtra("pid", 0);
                    inrectDrag = isDragInApp(pid);
                }
                if (!inrectDrag) {
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().setDragging(false);
                    }
                }
            }

            // The first location event of an external drag deselects all shapes once.
            if (!inrectDrag) {
                if (firstInLocation) {
                    EWord.this.getMediator().deSelectAll();
                    firstInLocation = false;
                }
            }

            float localX = e.getX();
            float localY = e.getY();
            // The MIME check runs, but the branches below don't depend on it.
            boolean isText = hasTextMime(e.getClipDescription());

            updateHitShape(localX + getScrollX(), localY + getScrollY());
            // A text shape under the pointer that isn't selected yet is selected and enters
            // editing.
            if (dragShape == null && ShapeHelper.isTextEditable(hitShape) && hitShape != null && !hitShape.isSelected()) {
                EWord.this.getMediator().deSelectAll();
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
                dragWord = ((TextObjectEditor) hitShape.getDataByPointer()).getEWord();
            } else if (ShapeHelper.isTextEditable(hitShape) && hitShape != null && hitShape.isSelected() && MainApp.getInstance().getWpRealDragXY() != null) {
                // Over a selected text shape the caret follows the pointer.
                Point point = new Point((int) (EWord.this.getScrollX() + localX), (int) (EWord.this.getScrollY() + localY));
                long i = SelectionOps.offsetAt(EWord.this, point);
                dragCaretOffset = i < 0 ? EWord.this.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false)
                        : EWord.this.getUI().getOffsetNear(i, localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);

                EWord.this.getCaret().moveCaret(dragCaretOffset);

            } else {
                // Elsewhere, when no shape is hit, the caret follows the pointer.
                if (!selectShapeAt(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY())) {
                    Point point = new Point((int) (EWord.this.getScrollX() + localX), (int) (EWord.this.getScrollY() + localY));
                    long i = SelectionOps.offsetAt(EWord.this, point);
                    dragCaretOffset = i < 0 ? EWord.this.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false)
                            : EWord.this.getUI().getOffsetNear(i, localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);

                    EWord.this.getCaret().moveCaret(dragCaretOffset);

                }
            }
            // Auto-scrolls when the pointer is near an edge.
            EWord.this.autoScrollOnDrag(localX, localY);
        }
    }

}
