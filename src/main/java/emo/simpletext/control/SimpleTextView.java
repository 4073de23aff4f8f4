package emo.simpletext.control;
import app.editor2.SelectionEditor;
import app.editor.control.SelectionController;
import app.editor.EditHandler;
import emo.wp.control.EWord;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.OverScroller;

import androidx.annotation.Nullable;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.control.TableEditView;
import emo.table.control.TableManager;
import app.editor2.CaretListener;
import app.editor2.CheckerController;
import app.editor2.Disposable2;
import app.editor2.EditWordHolder;
import app.editor2.EditorActions;
import app.editor2.EditorContext;
import app.editor2.EditorEventListener;
import app.editor2.HighlightPainter;
import emo.wp.control.PreviewInfo;
import app.editor2.RulerController;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.editor2.ToolHandler;
import app.editor2.ViewMarker;
import layout.view.ErrorPainter;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.Element2;
import doc.model.api.UndoListener;
import doc.model.api.UndoManager;
import emo.ss.dialog.edit.TextFinder;
import app.editor.control.EditorAccess;
import app.solid.ListLevel;
import emo.wp.funcs.spgm.SpGmHandler;
import app.solid.ViewZoomSetting;
import emo.simpletext.control.UndoNames;
import app.sheet.keys.InCellEditor;
import app.comment.CommentAnchor;
import app.comment.CommentRect;
import emo.simpletext.control.RulerRoute;
import app.layout.BorderUtil;
import app.layout.PageView2;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Font;
import com.android.java.awt.Insets;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import com.cydetia.swing.event.EventListenerList;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.commonkit.Units;
import emo.commonkit.SSUndoManager;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontNameHelper;
import emo.commonkit.CharChecker;
import emo.commonobj.CellReference;
import emo.commonobj.ReferenceSpan;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.wp.model.WPDocument;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.ETimer;
import emo.graphics.PointerTarget;
import emo.graphics.ObjectHitTester;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableCellUtil;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.LayoutEvent;
import emo.simpletext.view.SectionView;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.CellNavigator;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.table.control.FTTableState;
import emo.table.view.TableViewUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.KeyModifiers;
import emo.wp.control.MagnifierPopup;
import emo.wp.control.NudgeKeys;
import emo.wp.control.ScrollBarRenderer;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.WPControlUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPEditableText;
import emo.wp.control.WPHighlightControl;
import emo.wp.control.WpTouchMouseManager;
import emo.wp.funcs.paraadjust.AdjustParaHandler;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class SimpleTextView extends AbsoluteLayout implements EditorContext, LayoutListener, ActionListener, View.OnHoverListener {
    static final int ANIMATED_SCROLL_GAP = 250;
    protected static final int AUTOCORRECT = 256;
    protected static final int AUTOFIT = 512;
    protected static final int AUTO_FIREEVENT = 64;
    protected static final int ECHOCHAR_ISSET = 4096;
    protected static final int EDITABLE = 128;
    /**
     * 是否是EWORD
     */
    public static final int EWORD = 1;
    protected static final int FTABLE_EDITING = 2;
    protected static final int FWORDTYPE = 131072;
    protected static final int ISENTER_HIGHTLIGHT_DISPLAY = 2048;
    protected static final int ISTEXTCLICK = 1024;
    protected static final int NEED_ALT_SELECT = 16;
    protected static final int NEED_CTRL_SELECT = 8;
    protected static final int NEED_TEXTCLICK = 32;
    protected static final int NEED_WHEELSCROLL = 4;
    /**
     * 正常对象
     */
    public static final int NORMAL = -1;
    protected static final int ONLY_READ = 1;
    protected static final int SELECT_DISEDIT = 65536;
    protected static final int SPELL = 262144;
    /**
     * stword控件
     */
    public static final int STWORD = 0;
    protected static final int STYLE_LINE_WRAP = 8192;
    protected static final int SYSTEM_FONTCOLOR = 16384;
    protected static final int WORKTABLE_EDITING = 32768;
    protected static int caretForImeType = -1;
    protected static int heightForIME = 1;
    protected static int inputType = -1;
    protected static int stopForMSInput;
    protected static int xPointForIME;
    protected static int yPointForIME;
    protected int APP_TYPE;
    protected boolean HFEditing;
    /** Whether comments are shown (the status manager follows the revision view mode). */
    private boolean viewComment = true;
    /** Whether pages are shown at their real size (the view mode handler sets it, the zoom reads it). */
    private boolean factualPage;
    /** Whether several pages may stand side by side (the view mode handler sets it from the settings). */
    private boolean allowMultipage;
    /** Whether the view is in the read view (set on entering/leaving it; no editing there). */
    private boolean readMode;
    protected EditorActions actionManager;
    public AdjustParaHandler adjustHandler;
    protected CaretOffsetTracker awManager;
    protected Color backgroundColor;
    protected boolean beginDispose;
    protected SelectionHandler caret;
    protected SelectionEditor checkManager;
    protected Hashtable checkerPool;
    protected String command;
    protected String composedTextContent;
    protected char curretText;
    protected CheckerController defaultChecker;
    protected Hashtable defaultkeyActionMap;
    protected boolean disableKeyBoard;
    protected Color disabledTextColor;
    protected boolean dndFinish;
    protected Document2 doc;
    protected ETimer eventTime;
    protected TextFinder fHandler;
    protected int flingDir;
    protected int flingStartY;
    protected float flingVelocityY;
    protected Font font;
    protected Color foregroundColor;
    protected TableEditView ftState;
    protected Hashtable funcTable;
    protected GestureDetector gesture;
    protected EmptyViewListener handler;
    protected HighlightPainter highlighter;
    protected TextInputConnection input;
    protected int inputChangePlace;
    protected InputAttrManager inputManager;
    protected boolean inputMethodWorking;
    protected boolean isAdjustVisible;
    protected boolean isAltSelect;
    protected boolean isBasicMenuVisible;
    protected boolean isCaption;
    protected boolean isCtrlKeyPress;
    protected boolean isCtrlPressed;
    protected boolean isDisplayTogether;
    protected boolean isDraging;
    protected boolean isFormulaEditor;
    protected boolean isGEPopupMenuVisible;
    protected boolean isManager;
    protected boolean isMultiSelectMode;
    protected boolean isNeedCheck;
    protected boolean isNeedInMark;
    protected boolean isOverwrite;
    protected boolean isPasteOptionEdit;
    protected boolean isPasteTextFailuer;
    protected boolean isScrollingByTouch;
    protected boolean isSelectStatus;
    protected boolean isShapeMouse;
    protected boolean isSpaceHitted;
    protected Hashtable keyActionMap;
    protected WordKeyManager keyManager;
    protected LayoutEvent layoutEvent;
    protected ListLevel[] listLevel;
    private long mLastScroll;
    protected OverScroller mScroller;
    protected long mStartTime;
    private String mWaterMarkText;
    /**
     * 边距
     */
    protected Insets margin;
    protected long minOffset;
    protected STWordMouseManager mouseManager;
    protected boolean mutilPointZoom;
    protected boolean needPasteOption;
    protected boolean needResetMouseFlag;
    protected boolean needSetCaretMagic;
    protected boolean needShowNullParaList;
    protected MotionEvent newEvt;
    protected int normalViewOffsetY;
    protected boolean offFinishLayout;
    private ArrayList<WordScrollListener> onWordScrollChangeListeners;
    protected boolean pauseEvent;
    protected boolean pauseUndo;
    protected ViewZoomSetting preViewZDPG;
    protected ViewZoomSetting preViewZDSS;
    protected ViewZoomSetting preViewZDWP;
    /**
     * 视图模式
     */
    protected int previewType;
    protected Hashtable properties;
    protected boolean removeUndo;
    protected RulerController rsManager;
    private RulerRoute rulerRoute;
    private ValueAnimator scrollAnimator;
    protected int scrollMode;
    protected boolean showCopyDialog;
    protected boolean specialInputMark;
    protected SpGmHandler spgm;
    protected WordViewState state;
    protected WordStatusCalculator statusControl;
    protected StatusManager statusManager;
    protected TableManager tableManager;
    protected TextObjectEditor textObject;
    protected boolean undoMark;
    protected int velocityY;
    protected ViewControlManager viewManager;
    protected int wordHeight;
    protected AttributeHolder wordInfo;
    protected WordLayout wordUI;
    protected int wordWidth;
    protected Hashtable wpKeyActionMap;
    private boolean isNeedInputEnter = true;
    private Runnable showSoftInputRunnable = new Runnable() {

        @Override
        public void run() {
            SimpleTextView.this.realShowSoftInput();
        }
    };
    protected boolean selectStatus = false;
    protected long textFrameSelectOffset = -1L;
    protected long formFieldSelectOffset = -1L;
    protected int showTabMark = -1;
    protected int showSpaceMark = -1;
    protected int showParaMark = -1;
    protected int showAllMark = -1;
    protected int showHiddenMark = -1;
    protected char echoChar = '*';
    protected int setSizeType = -1;
    protected int flagValue = SPELL | SELECT_DISEDIT | ISENTER_HIGHTLIGHT_DISPLAY | AUTOFIT | EDITABLE;
    protected int composedTextStart = -1;
    protected int composedTextEnd = -1;
    protected ESimpleAttributeSet inputAttr2 = new ESimpleAttributeSet();
    protected ESimpleAttributeSet inputAttr3 = new ESimpleAttributeSet();
    protected boolean bStopInputState = false;
    protected long stopInputTime = -1L;
    protected int latestCommittedTextStart = -1;
    protected int latestCommittedTextEnd = -1;
    protected boolean isKeyPressing = false;
    protected boolean isKeySpacePressing = false;
    protected boolean isRestorSaveDot = true;
    protected boolean isFireEventForTB = true;
    protected boolean isNullEnterListShow = true;
    protected boolean isNeedFireStatusEvent = true;
    protected boolean noSetMouseCursor = false;
    protected int editType = -1;
    protected boolean needInputTimerStar = false;
    protected boolean[] ret = new boolean[1];
    protected int layout = 1;
    protected boolean isActive = true;
    protected boolean isDim = true;
    protected float zoomX = 1.0F;
    protected float zoomY = 1.0F;
    protected boolean canMouseDoubleClick = true;
    protected boolean canMouseRight = true;
    protected EventListenerList listenerList = new EventListenerList();
    protected boolean isDeleteChar = true;
    protected int writeFlag = -1;
    protected boolean isStopScroll = false;
    protected boolean isMagnifier = false;
    protected boolean isMagnifierPaint = false;
    protected boolean forceScroll = false;
    protected boolean isMoveing = false;
    protected boolean isDoubleClick = false;
    protected long layoutEndOffset = 0L;
    protected boolean isScrolling = false;
    /**
     * select offset
     */
    protected long selectObjectOffset = 0L;
    public Map<String, List<CommentRect>> mCommentCacheMap = new HashMap<>();
    public boolean bInputConnect = true;
    protected PointerTarget containState = PointerTarget.create(null, -1, null);
    protected boolean mIsDone = false;
    protected boolean isShiftDown = false;
    protected int wordState = Integer.MIN_VALUE;
    private CommentRect mCommentRect = null;
    private CommentAnchor mNewCommentData = null;
    private KeyListener mInputKey;
    protected WPEditableText mText;

    /**
     * Constructs a <code>SimpleTextView</code>.
     */
    public SimpleTextView(Context context) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("context 不能为空");
        }
    }

    /**
     * Constructs a {@code SimpleTextView} and installs the view state matching {@code viewType}.
     */
    public SimpleTextView(Context context, int viewType) {
        this(context, null, viewType);
        if (viewType == 15) {
            setViewState(new WordViewControl(this, 15));
        } else if (viewType == 16) {
            setViewState(new WordViewControl(this, 16));
        } else if (viewType == 18) {
            setViewState(new WordViewControl(this, 18));
        } else if (viewType == 17) {
            setViewState(new WordViewControl(this, 17));
        }
    }

    /**
     * Constructs a {@code SimpleTextView} with the given {@code document}.
     *
     * @param doc the Document to display/manipulate, may be {@code null}
     */
    public SimpleTextView(Context context, Document2 doc, int type) {
        this(context);
        init(context, doc, type);
        mInputKey = TextKeyListener.getInstance();
        mText = new WPEditableText(this);
        this.setOnHoverListener(this);
    }

    /**
     * Scrolls so that the given rectangle becomes visible.
     */
    private void adjustViewLocation(int x, int y, int width, int height) {
        if (TextControl.isWordType(getComponentType()) || TextControl.isSlideType(getComponentType())) {
            Rectangle visibleRect = getVisibleRect();
            int visibleX = visibleRect.x;
            int visibleY = visibleRect.y;
            int visibleWidth = visibleRect.width;
            int visibleHeight = visibleRect.height;
            int dy = 0;
            int dx = x < visibleX ? -(visibleX - x) : x > visibleX + visibleWidth ? x - visibleWidth - visibleX + width : 0;
            if (y < visibleY) {
                dy = -(visibleY - y + 40);
            } else if (y + height > visibleY + visibleHeight) {
                dy = y - visibleHeight - visibleY + height;
            }
            onScrollBy(null, null, dx, dy, false);
        }
    }

    private void beginInputUndo() {
        inputMethodWorking = true;
        getCaret().setDragging(false);
        caret.setInsertMode(true);
    }

    private boolean checkAutoShape() {
        return false;
    }

    private void clearFuncTable() {
    }

    private void createComposedString(int index, AttributedCharacterIterator iterator) {
        StringBuffer buffer = new StringBuffer();
        for (char ch = iterator.setIndex(index); ch != '\uffff'; ch = iterator.next()) {
            buffer.append(ch);
        }
        composedTextContent = new String(buffer);
    }

    private int doKeyDown(int keyCode, KeyEvent event, KeyEvent event1) {
        if (this instanceof FTextArea) {
            // the formula bar forwards key input to the active cell editor
            long dot = getCaret().getFocusOffset();
            SheetView activeTable = MainApp.getInstance().getActiveTable();
            if (activeTable != null && activeTable.getCellEditor() != null
                    && activeTable.getCellEditor() instanceof InCellEditor) {
                SimpleTextView cellEditor = activeTable.getCellEditor().getCellEditor();
                long startOffset = activeTable.getCellEditor().getStartOffset();
                cellEditor.getCaret().moveCaret(startOffset + dot);
                mText.setOwnerView(cellEditor);
                if (mInputKey.onKeyDown(cellEditor, mText, keyCode, event)) {
                    return 1;
                }
            }
        } else if (mInputKey.onKeyDown(this, mText, keyCode, event)) {
            return 1;
        }
        return 0;
    }

    private void endInputUndo() {
        inputMethodWorking = false;
        isSpaceHitted = false;
        getCaret().setDragging(true);
        caret.setInsertMode(false);
    }

    private PointerTarget getContainState(Point point) {
        EditHandler view = getMediator().getView();
        double viewScale = view.getViewScale();
        double scaleRatio = viewScale / view.getWHScale();
        com.android.java.awt.geom.Point2D viewLocation = view.getViewLocation();
        return ObjectHitTester.hitTest(getMediator(), viewScale, scaleRatio, viewLocation, ShapeHelper.isUnsupported(),
                false, false, PointerTarget.create(null, -1, null), point);
    }

    private Object getDefaultValue(String key) {
        if (key.equals("viewMode")) {
            return "pageView";
        }
        if (key.equals("editArea")) {
            return 0;
        }
        return null;
    }

    private float getSSEditorZoom() {
        Document2 doc = getDocument();
        ViewZoomSetting ss_vz = doc.getAttributeStyleManager().getPageViewZoom((AttributeSet2) doc);
        return ss_vz == null ? 1.0F : ss_vz.getPercent() / 100.0F;
    }

    public static int getSmoothScrollDuration() {
        return Resources.getSystem().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * version in docx
     */
    public static int getVersion(DoorsSheet sheet) {
        return sheet.getParent().getMainSave().mapIndex(1);
    }

    private void hidePasteOptionPanel2() {
    }

    private void notifyOnWordScrollChangeListener(View word, int l, int t, int oldl, int oldt) {
        ArrayList<WordScrollListener> listeners = this.onWordScrollChangeListeners;
        if (listeners != null) {
            for (WordScrollListener listener : listeners) {
                listener.onWordScroll(word, l, t, oldl, oldt);
            }
        }
    }

    private void realShowSoftInput() {
        if (!isInkMark() && !isWriteFlag() && MainApp.getInstance() != null && MainApp.getInstance().isEditView()) {
            if (TextControl.isWordType(getComponentType()) && getWordProcessor() != null
                    && (getWordProcessor().getState() == 354
                    || getWordProcessor().getState() == 356)) {
                return;
            }
            input.reset();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
            if (!imm.showSoftInput(this, 0)) {
                if (this instanceof SheetEditorControl) {
                    imm.showSoftInput(FormulaBar.formula, 0, new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == 1) {
                                imm.toggleSoftInput(1, 2);
                            }
                            super.onReceiveResult(resultCode, resultData);
                        }
                    });
                } else {
                    imm.showSoftInput(this, 0);
                }
            }
            if (imm.isFullscreenMode()) {
                CopyPasteDialog.closeCopyPasteInstance();
            }
            setDeleteChar(true);
        }
    }

    //插入
    private void replaceSelection(String text, long Off_Select, long Off_Select_END,
                                  AttributeSet2 attrs, boolean noUndo, boolean jumpToEnd) {
        if (text == null) {
            return;
        }
        Document2 doc = this.getDocument();
        boolean isTable = TextControl.isCellType(this.getComponentType());
        long oldTextLen = isTable ? doc.getLength(Off_Select) : 0L;
        long startOff = doc.getAreaStartOffset(Off_Select);
        if (doc != null) {
            AttributeSet2 attr;
            if (attrs == null) {
                AttributeSet2 inputAttributes = getInputAttributes();
                attr = inputAttributes instanceof ESimpleAttributeSet
                        && ((ESimpleAttributeSet) inputAttributes).isDefined(16040) ? null : inputAttributes;
            } else {
                attr = attrs;
            }

            long replaceCount = Off_Select_END - Off_Select;

            if (checkInsert(Off_Select, Math.abs(replaceCount), 0)) {
                if (!noUndo && isAutoFireEvent()) {
                    initActiveCompoundEdit();
                }
                if (Off_Select_END != Off_Select) {
                    remove(Off_Select, Math.abs(replaceCount), true);
                    oldTextLen = isTable ? doc.getLength(Off_Select) : oldTextLen;
                    initRootViewLocation();
                }
                int type = beforeReplaceSelection(Off_Select, text, attr);
                insertString(Off_Select, text, attr);
                afterReplaceSelection(Off_Select, text, attr, type);

                if (isAutoFireEvent() || isFEtextComType()) {
                    startViewEvent();
                    long addLen = text.length();
                    long newLen = doc.getLength(Off_Select);
                    long move2Off = Math.min(newLen - 1L,
                            (0xffffffffL & Off_Select) + (isTable ? newLen - oldTextLen : addLen));

                    boolean needFlick = getCaret().isSuspend();
                    SelectionHandler caret = getCaret();
                    if (jumpToEnd) {
                        caret.moveCaret(startOff + move2Off);
                    } else {
                        caret.addOffset(startOff + move2Off);
                    }
                    getCaret().setVisibleFlag(needFlick);
                    if (!noUndo) {
                        fireUndoableEditUpdate(text, text, Off_Select, false);
                    }
                }
            }
        }
    }

    private void startScrollAnimator(int dx, int dy, Runnable runnable) {
        ValueAnimator scrollAnimator = this.scrollAnimator;
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return;
        }
        this.scrollAnimator = ValueAnimator.ofInt(0, dy);
        this.scrollAnimator.setDuration(getSmoothScrollDuration());
        ScrollAnimatorListener listener = new ScrollAnimatorListener(this, 0, dy, runnable);
        this.scrollAnimator.addUpdateListener(listener);
        this.scrollAnimator.addListener(listener);
        this.scrollAnimator.start();
    }

    public static void turnOnCheckAsType(boolean flag, int modName) {
    }

    public static void turnOnSpGmHideFlag() {
    }

    public static void wpignoreAll(long offset, String langID, int errorCode) {
    }

    @Override
    public void actionPerformed(ActionEvent timerEvent) {
    }

    public void addCaretListener(CaretListener listener) {
        listenerList.add(CaretListener.class, listener);
    }

    public void addHighLight(long[] offsets) {
        int length = offsets.length;
        long[] m = new long[length];
        System.arraycopy(offsets, 0, m, 0, length);
        this.getHighlighter().clearAll();
        for (int i = 1; i <= m[0]; i++) {
            HighlightPainter highlighter = this.getHighlighter();
            int index = i * 2;
            highlighter.setRange(true, m[index], m[index + 1], false, true);
        }
        if (m[0] > 0L) {
            int count = (int) m[0];
            SelectionHandler caret = this.getCaret();
            int index = count * 2;
            caret.markOffset(m[index]);
            this.getCaret().hideAt(m[index + 1]);
        }
    }

    public void addOnWordScrollChangeListener(WordScrollListener listener) {
        if (listener == null)
            return;
        if (onWordScrollChangeListeners == null) {
            onWordScrollChangeListeners = new ArrayList<WordScrollListener>();
        }
        if (!onWordScrollChangeListeners.contains(listener)) {
            onWordScrollChangeListeners.add(listener);
        }
    }

    public void addViewChangeListener(TextChangeListener listener) {
        if (getUI().getView() != null) {
            getUI().getView().addChangeListener(listener);
        }
    }

    public void addWPStatusListener(EditorEventListener listener) {
    }

    public void addWordArtObject(ShapeObject sObject, int showType, long literalPTSOffset) {
    }

    /**
     * This method is used to adjust the view point of EWord to (x,y).
     */
    public void adjustPoint(int x, int y) {
        RulerController rsManager = this.rsManager;
        if (rsManager != null) {
            rsManager.start();
        }
    }

    @Override
    public void adjustRulerPort() {
    }

    public void adjustViewLocation(int x, int y) {
        Rectangle visibleRect = getVisibleRect();
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + visibleRect.width > getWidth()) {
            getWidth();
            int width1 = visibleRect.width;
        }
        if (y + visibleRect.height > getHeight()) {
            getHeight();
            int height1 = visibleRect.height;
        }
    }

    public void adjustViewPosition(int pageSize_, int zoomX_) {
    }

    public void afterReplaceSelection(long offset, String text, AttributeSet2 attr,
                                      int type) {
    }

    public void append(String str) {
        long off = getDocument().getLength(getCaret().getFocusOffset()) - 1L;
        this.replaceSelection(str, off, off, null);
    }

    public String appendTipText() {
        return "";
    }

    public void attachTouchListener() {
        if (APP_TYPE != 24) {
            post(new Runnable() {
                @Override
                public void run() {
                    SimpleTextView view = SimpleTextView.this;
                    if (view.gesture == null) {
                        STWordMouseManager mouseManager = view.mouseManager;
                        if (mouseManager != null) {
                            view.setOnTouchListener(mouseManager);
                            SimpleTextView.this.gesture = new GestureDetector(SimpleTextView.this.getContext(),
                                    SimpleTextView.this.mouseManager);
                            SimpleTextView.this.gesture.setIsLongpressEnabled(true);
                        }
                    }
                }
            });
        }
    }

    public void beforInsert(long offset, String str, AttributeSet2 attr) {
    }

    public int beforeReplaceSelection(long offset, String text, AttributeSet2 attr) {
        return 0;
    }

    @Override
    public void beginLayout(long start, long end) {
        if (getComponentType() == 0) {
            setOffFinishLayout(false);
            layoutEvent = null;
        }
    }

    public void beginSpGmCheck() {
    }

    public void calculateCaretPos() {
        SelectionHandler caret = this.caret;
        if (caret instanceof SimpleTextCaret) {
            ((SimpleTextCaret) caret).updateCaretBounds();
        }
    }

    public boolean canMouseDoubleClick() {
        return canMouseDoubleClick;
    }

    public boolean canMouseRight() {
        return canMouseRight;
    }

    /**
     * Hides the soft input when the touch lands outside the composing text.
     */
    public void checkCaretPosition(MotionEvent event) {
        if (caret.isBlinking() && composedTextStart != -1 && composedTextEnd != -1) {
            long model = viewToModel(event.getX(), event.getY());
            if (model < doc.getPM2().getPosition(composedTextStart) || model > doc.getPM2().getPosition(composedTextEnd)) {
                hideSoftInput();
            }
        }
    }

    public boolean checkInsert(long start, long len) {
        return checkInsert(start, len, 0);
    }

    public boolean checkInsert(long start, long len, int spCellID) {
        if (getCheckManager() != null) {
            return getCheckManager().containsRange(start, len, spCellID);
        }
        return true;
    }

    public int checkRemove(long start, long len) {
        return checkRemove(start, len, 0);
    }

    public int checkRemove(long start, long len, int spCellID) {
        if (getCheckManager() != null) {
            return getCheckManager().countRange(start, len, spCellID);
        }
        return 0;
    }

    public int checkRemove(long[] cmID) {
        if (getCheckManager() != null) {
            return getCheckManager().countSelected(cmID);
        }
        return 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        int width = getWidth();
        int range = getContentWidth() + getScrollX();
        int scrollX = getScrollX();
        int max = Math.max(0, range - width);
        if (scrollX < 0) {
            range -= scrollX;
        } else if (scrollX > max) {
            range += scrollX - max;
        }
        return range;
    }

    @Override
    protected int computeVerticalScrollRange() {
        int height = getHeight();
        int range = getContentHeight() + getScrollY();
        int scrollY = getScrollY();
        int max = Math.max(0, range - height);
        if (scrollY < 0) {
            range -= scrollY;
        } else if (scrollY > max) {
            range += scrollY - max;
        }
        return range;
    }

    public void computeVisibleRect(Rectangle rect) {
        Rectangle visibleRect = getVisibleRect();
        rect.x = visibleRect.x;
        rect.y = visibleRect.y;
        rect.width = visibleRect.width;
        rect.height = visibleRect.height;
    }

    public void createAutoText(ViewMarker mb) {
    }

    /**
     * Creates a <code>Document</code> that will be used until a new one is explicitly set with
     * <code>setDocument</code>.
     */
    public Document2 createDocument(int type) {
        return new WPDocument(DoorsRegistry.getDefaultSpecification(), type);
    }

    /**
     * 创建view管理
     */
    protected ViewControlManager createViewManager() {
        return new ViewControlManager(this);
    }

    public void dealAutoInsertCanvas() {
    }

    public void detachTouchListener() {
        setOnTouchListener(null);
        gesture = null;
    }

    public void disEnbakeKeyBoard() {
        disableKeyBoard = true;
    }

    @Override
    public synchronized void dispatchDraw(Canvas g) {
        if (viewManager != null && getDocument() != null && getDocument().getAttributeStyleManager() != null) {
            Context context = MainTool.getContext();
            Utils.setNightModeCanvas(context, g, 0);
            g.save();
            // keep the editor below the frozen column header of the active sheet
            SheetView sheetView = MainApp.getInstance().getActiveTable();
            if (sheetView != null && sheetView.hasFrozenPane()) {
                Rectangle bounds = sheetView.getPaneBounds(sheetView.getActiveRegionViewID());
                int height = sheetView.getColumnHeaderHeight();
                int top = this.getTop();
                int clipTop = bounds.y - height;
                if (top < clipTop) {
                    g.clipRect(0, clipTop - top, getWidth(), getHeight());
                }
            }
            ((TextViewController) getUI()).paint(g);
            if (TextControl.isWordType(this.getComponentType()) || TextControl.isSlideType(this.getComponentType())) {
                // 绘制滚动条
                if (MainApp.getInstance() == null || !MainApp.getInstance().isEditView()) {
                    ScrollBarRenderer.getInstance().drawScrollBar(this, g, true);
                } else {
                    ScrollBarRenderer.getInstance().drawScrollBar(this, g, false);
                }
            }
            if (this.getScrollMode() == 1) {
                g.restore();
                return;
            }
            int newViewType = getViewTypeForZoom();
            float scale;
            if (getMouseManager().getTextSelector() != null && isMagnifierPaint()) {
                scale = getMouseManager().getTextSelector().getScale();
            } else {
                scale = getZoom();
            }
            ftState = getFTState();
            if (MainApp.getInstance().isEditView() && newViewType == 0) {
                ftState.paintTable(getWord(), g, scale);
            }
            if (isSelectObject()) {
                WPShapeUtil.paintAutoShapeForMove(this, g, scale);
                g.getClipBounds();
                if (TextControl.isWordType(this.getComponentType()) && getMediator().getView().isEditing()
                        && this.getCaret().isVisible()) {
                    SelectionHandler sh = this.getCaret();
                    sh.paintCaret(g);
                }
            } else if ((!TextControl.isWordType(this.getComponentType()) || isEditable())
                    && this.getCaret().isVisible()) {
                SelectionHandler sh = this.getCaret();
                sh.paintCaret(g);
            }
            g.restore();
            super.dispatchDraw(g);
        }
    }

    /**
     * 用于文本容器录制时
     */
    protected void dispatchDrawSkipSTWord(Canvas g) {
        super.dispatchDraw(g);
    }

    public void dispose() {
        CaretListener[] caretListeners = getCaretListeners();
        if (caretListeners != null) {
            for (CaretListener listener : caretListeners) {
                removeCaretListener(listener);
            }
        }
        margin = null;
        if (!beginDispose) {
            dispose(false);
        }
    }

    public void dispose(boolean flag) {
        Document2 doc = this.doc;
        if (doc != null && !flag) {
            doc.removeDocumentListener(getUI().getCaretHandler());
            this.doc.dispose();
        }
        beginDispose = true;
        dispose();
        Disposable2 defaultChecker = this.defaultChecker;
        if (defaultChecker != null) {
            defaultChecker.dispose();
        }
        AdjustParaHandler adjustHandler = this.adjustHandler;
        if (adjustHandler != null) {
            adjustHandler.dispose();
            this.adjustHandler = null;
        }
        if (mouseManager != null) {
            detachTouchListener();
            mouseManager.release();
            mouseManager = null;
        }
        RulerController rsManager = this.rsManager;
        if (rsManager != null) {
            rsManager.dispose();
            this.rsManager = null;
        }
        WordLayout wordUI = this.wordUI;
        if (wordUI != null) {
            wordUI.updateView(this);
            this.wordUI.setCursorVisible(flag);
            this.wordUI = null;
        }
        SelectionHandler caret = this.caret;
        if (caret != null) {
            caret.uninstall();
            this.caret.dispose();
            this.caret = null;
        }
        HighlightPainter highlighter = this.highlighter;
        if (highlighter != null) {
            highlighter.refreshPaint();
            this.highlighter.dispose();
            this.highlighter = null;
        }
        AttributeHolder wordInfo = this.wordInfo;
        if (wordInfo != null) {
            wordInfo.release();
            this.wordInfo = null;
        }
        InputAttrManager inputManager = this.inputManager;
        if (inputManager != null) {
            inputManager.clear();
            this.inputManager = null;
        }
        mouseManager = null;
        Hashtable keyActionMap = this.keyActionMap;
        if (keyActionMap != null) {
            keyActionMap.clear();
        }
        this.keyActionMap = null;
        Hashtable wpKeyActionMap = this.wpKeyActionMap;
        if (wpKeyActionMap != null) {
            wpKeyActionMap.clear();
        }
        this.wpKeyActionMap = null;
        Hashtable defaultkeyActionMap = this.defaultkeyActionMap;
        if (defaultkeyActionMap != null) {
            defaultkeyActionMap.clear();
        }
        this.defaultkeyActionMap = null;
        disposeHashTable(properties);
        properties = null;
        ETimer eventTime = this.eventTime;
        if (eventTime != null) {
            eventTime.stop();
        }
        this.eventTime = null;
        this.highlighter = null;
        ret = null;
        this.wordInfo = null;
        checkManager = null;
        keyManager = null;
        actionManager = null;
        ViewControlManager viewManager = this.viewManager;
        if (viewManager != null) {
            viewManager.disposeControls();
            this.viewManager = null;
        }
        ret = null;
        this.doc = null;
        checkerPool = null;
    }

    public void disposeHashTable(Hashtable table) {
    }

    public boolean echoCharIsSet() {
        return isFlagValue(ECHOCHAR_ISSET);
    }

    public void editHyperlink(ViewMarker mb, int type) {
    }

    @Override
    public void endLayout() {
        if (getComponentType() == 0) {
            setOffFinishLayout(true);
        }
    }

    public void finishComposingText() {
        input.finishComposing(false);
    }

    /**
     * Opens a new compound undo edit, tagged with the selected sheets for spreadsheet editors.
     */
    public void fireActiveCompoundEdit(ECompoundEdit body) {
        if (getUndoManager() != null && !isPauseUndo()) {
            int type = getComponentType();
            if (body == null) {
                body = new WordStateEdit(this);
            }
            if (type == 12 || TextControl.isSheetType(type)) {
                SpreadsheetBook book = doc.getSysSheet().getParent().getDocumentInfo();
                int[] sheetNos = book.getSelectID();
                int len = sheetNos.length;
                String bookName = book.getBookName().intern();
                String[] bookNoAndSheetNos;
                if (len != 0) {
                    bookNoAndSheetNos = new String[len];
                    for (int i = 0; i < len; i++) {
                        bookNoAndSheetNos[i] = SSUndoManager.normalEdit
                                + new String(new char[]{(char) sheetNos[i]}).concat(bookName);
                    }
                } else {
                    char activeIndex = (char) book.getActiveSheetID();
                    bookNoAndSheetNos = new String[]{SSUndoManager.normalEdit
                            + new String(new char[]{activeIndex}).concat(bookName)};
                }
                body.setBookSheetFlag(bookNoAndSheetNos);
            }
            getUndoManager().initActiveEdit(body);
        }
    }

    public void fireCaretUpdate(WordRange event) {
        Object[] listeners = this.listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CaretListener.class) {
                ((CaretListener) listeners[i + 1]).caretUpdate(event);
            }
        }
    }

    public void fireLayoutEvent() {
        setAutoFireEvent(true);
        Document2 doc = getDocument();
        TextControl.notifyLayout(this, doc.getAreaStartOffset(0L), doc.getAreaEndOffset(0L));
    }

    @Override
    public void fireRulerEvent() {
    }

    public void fireRulerEventImmediately() {
    }

    public void fireStatusBarEvent(boolean needFire) {
    }

    public void fireStatusBarEventImmediately(boolean needFire) {
    }

    public void fireStatusEvent() {
        if (this.isActive() && isNeedFireStatusEvent()) {
            if (getParent() == null) {
                return;
            }
            if (statusManager != null) {
                if (APP_TYPE == 0) {
                    getStatusControl().update(false, this);
                }
                int appType = APP_TYPE;
                if (appType == 19 || appType == 7 || appType == 12) {
                    statusManager.updateWPStatus();
                }
            }
        }
    }

    /**
     * When the editing in a compound has finished, call this method
     * to fire an update event to the listeners of the active Adapter.
     */
    @Deprecated
    public void fireUndoableEditUpdate(UndoEdit2 edit, String actionName) {
        if (getUndoManager() != null && !isPauseUndo()) {
            ECompoundEdit ec;
            if (edit instanceof ECompoundEdit) {
                ec = (ECompoundEdit) edit;
            } else {
                ec = new ECompoundEdit();
                ec.addEdit(edit);
            }
            int type = getComponentType();
            if (type == 12 || TextControl.isSheetType(type)) {
                SpreadsheetBook book = DoorsRegistry.getInstance().getBookInterface();
                int[] sheetNos = book.getSelectID();
                int len = sheetNos.length;
                String bookName = book.getBookName().intern();
                String[] bookNoAndSheetNos;
                if (len != 0) {
                    bookNoAndSheetNos = new String[len];
                    for (int i = 0; i < len; i++) {
                        bookNoAndSheetNos[i] = SSUndoManager.normalEdit
                                + new String(new char[]{(char) sheetNos[i]}).concat(bookName);
                    }
                } else {
                    char activeIndex = (char) book.getActiveSheetID();
                    bookNoAndSheetNos = new String[]{SSUndoManager.normalEdit
                            + new String(new char[]{activeIndex}).concat(bookName)};
                }
                ec.setBookSheetFlag(bookNoAndSheetNos);
            }
            getUndoManager().fireUndoEdit(ec, actionName);
            MainApp.getInstance().updateUndo((EUndoManager) getUndoManager());
        }
        getDocument().getSysSheet().mustSave(true);
    }

    public void fireUndoableEditUpdate(String actionName) {
        if (getUndoManager() != null && !isPauseUndo()) {
            UndoEdit2 eut = getUndoManager().getActiveUndoEdit();
            if (eut instanceof WordStateEdit) {
                ((WordStateEdit) eut).setbackActionInfo(this);
            }
            getUndoManager().fireUndoActionName(actionName);
            MainApp.getInstance().updateUndo((EUndoManager) getUndoManager());
        }
    }

    public void fireUndoableEditUpdate(String undoAttribute,
                                       String redoAttribute, long startOffset, boolean isReplace) {
        if (getUndoManager() != null && !isPauseUndo()) {
            UndoEdit2 eut = getUndoManager().getActiveUndoEdit();
            if (eut instanceof WordStateEdit) {
                ((WordStateEdit) eut).setbackActionInfo(this);
            }
            getUndoManager().fireUndoActionName(undoAttribute, redoAttribute, startOffset, isReplace);
            MainApp.getInstance().updateUndo((EUndoManager) getUndoManager());
        }
    }

    public void fitScreenSize() {
    }

    public void fling(int velocity) {
        int scaledVelocity = (int) (velocity * 1.5);
        velocityY = scaledVelocity;
        float zoom = getZoom();
        Rectangle visibleRect = getVisibleRect();
        setScrollMode(1);
        this.flingDir = scaledVelocity > 0 ? 0 : 1;
        flingStartY = getScrollY();
        int flingDir = this.flingDir;
        if (flingDir == 1 && visibleRect.y == 0) {
            if (APP_TYPE != 7) {
                return;
            }
        } else if (flingDir == 0 && visibleRect.y + visibleRect.height >= (int) (getWordHeight() * zoom)) {
            return;
        }
        mScroller.fling(getScrollX(), getScrollY(), 0, scaledVelocity, getScrollX(), (int) (getWordWidth() * zoom), 0,
                (int) (getWordHeight() * zoom));
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        awakenScrollBars();
        invalidate();
    }

    public void formatBorders(ViewMarker mb) {
    }

    public void formatBordersAndShading() {
    }

    public void formatBulletsNumbering(ViewMarker mb) {
    }

    public void formatChangeCase(ViewMarker mb_1, int typeInd) {
    }

    public void formatCircledChar(ViewMarker mb) {
    }

    public void formatDoubleLine(ViewMarker mb) {
    }

    public void formatFont(ViewMarker mb, int style) {
    }

    public void formatFont(TextAttribute2 attr) {
    }

    public void formatParaLeftToRight() {
        getActionManager().formatLeftRight(this, true);
    }

    public void formatParagraph(ViewMarker mb) {
    }

    public void formatPlotGrid() {
    }

    public void formatUnitedChar(ViewMarker mb) {
    }

    /**
     * 返回拼音
     */
    public Object formatePhonetic(List list) {
        return null;
    }

    public CaretOffsetTracker getAWManager() {
        return null;
    }

    public EditorActions getActionManager() {
        return actionManager;
    }

    public SimpleTextView getActiveWord() {
        return this;
    }

    public AdjustParaHandler getAdjustParaHandler() {
        if (adjustHandler == null) {
            adjustHandler = new AdjustParaHandler(this);
        }
        return adjustHandler;
    }

    public Vector getAllHeadings() {
        return null;
    }

    public boolean getAutoscrolls() {
        return false;
    }

    public String[] getBookmarkNames() {
        return null;
    }

    public Rectangle getBounds() {
        return new Rectangle(super.getLeft(), super.getTop(), super.getRight() - super.getLeft(),
                super.getBottom() - super.getTop());
    }

    /**
     * Gets the caret that allows text-oriented navigation over the view.
     */
    @Override
    public SelectionHandler getCaret() {
        return caret;
    }

    public ECompoundEdit getCaretHighlightEdit() {
        return null;
    }

    public CaretListener[] getCaretListeners() {
        return listenerList.getListeners(CaretListener.class);
    }

    public AttributeSet2 getCharacterAttributes() {
        return getCharacterAttributes(getCaret().getFocusOffset());
    }

    public AttributeSet2 getCharacterAttributes(long offset) {
        Document2 doc = getDocument();
        if (doc != null) {
            Element2 leaf = doc.getLeaf(offset);
            if (leaf != null) {
                return new ESimpleAttributeSet(leaf.getAttributes(), doc);
            }
        }
        return null;
    }

    public SelectionEditor getCheckManager() {
        return checkManager;
    }

    public CheckerController getChecker() {
        Hashtable checkerPool = this.checkerPool;
        if (checkerPool != null && checkerPool.size() != 0) {
            return defaultChecker;
        }
        return null;
    }

    public int getColumns() {
        return 0;
    }

    public Map<String, List<CommentRect>> getCommentCacheMap() {
        return mCommentCacheMap;
    }

    public CommentRect getCommentRect() {
        return mCommentRect;
    }

    public View getComponent() {
        return this;
    }

    @Override
    public int getComponentType() {
        return APP_TYPE;
    }

    public int getContentHeight() {
        return (int) (getWordHeight() * getZoom());
    }

    public int getContentWidth() {
        return (int) (getWordWidth() * getZoom());
    }

    public EmptyViewListener getControlHandler() {
        return handler;
    }

    /**
     * Returns the bounds of the caret handle, which help determine the handle's location.
     */
    public Rectangle getControlPointRect() {
        SelectionHandler sel = this.getCaret();
        Drawable drawable = ((WPCaretHandler) sel).getHandleDrawable();
        return new Rectangle(sel.getCaretIndex() - drawable.getIntrinsicWidth() / 2,
                sel.getCaretMode() + sel.getSelectionCount(),
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public LayoutEvent getCurrentLayoutEvent() {
        return layoutEvent;
    }

    @Override
    public Hashtable getDefaultActionMap() {
        if (defaultkeyActionMap == null) {
            defaultkeyActionMap = new Hashtable<>();
        }
        return defaultkeyActionMap;
    }

    public CheckerController getDefaultSpGmChecker() {
        return defaultChecker;
    }

    @Override
    public Color getDisabledTextColor() {
        return disabledTextColor;
    }

    /**
     * 返回document
     */
    @Override
    public Document2 getDocument() {
        return doc;
    }

    public char getEchoChar() {
        return echoChar;
    }

    public int getEditType() {
        return editType;
    }

    public TableEditView getFTState() {
        if (ftState == null) {
            ftState = new FTTableState(this);
            postInvalidate();
        }
        return ftState;
    }

    public TableEditView getFTState2() {
        if (ftState == null) {
            ftState = new FTTableState(this);
            postInvalidate();
        }
        return ftState;
    }

    public HighlightPainter getFieldHighlighter() {
        return null;
    }

    public Font getFont() {
        return font;
    }

    public Object getFontAttribute() {
        return null;
    }

    public HighlightPainter getFormFieldHighlighter() {
        return null;
    }

    public long getFormFieldSelectOffset() {
        return formFieldSelectOffset;
    }

    public Hashtable getFuncTable() {
        if (funcTable == null) {
            funcTable = new Hashtable<>();
        }
        return funcTable;
    }

    public boolean getHFEditing() {
        return HFEditing;
    }

    /**
     * Gets the current highlight painter being used by the view to highlight selections.
     */
    public HighlightPainter getHighlighter() {
        return highlighter;
    }

    public int getHorizontalAlignment() {
        Document2 doc1 = getDocument();
        if (doc1 == null) {
            return 0;
        }
        AttributeSet2 attributes = doc1.getParagraph(0L).getAttributes();
        return doc1.getAttributeStyleManager().getParaAlignType(attributes);
    }

    public LayoutRoot getIRoot(int index) {
        return null;
    }

    public TextInputConnection getInput() {
        return input;
    }

    public InputAttrManager getInputAttrManager() {
        return inputManager;
    }

    /**
     * Gets the input attributes for the pane.
     */
    public AttributeSet2 getInputAttributes() {
        return this.getViewState().getInputAttributes();
    }

    public Insets getInsets() {
        return new Insets(super.getPaddingTop(), super.getPaddingLeft(), super.getPaddingBottom(),
                super.getPaddingRight());
    }

    public boolean getIsNeedinvalidate() {
        return false;
    }

    @Override
    public Hashtable getKeyActionMap() {
        if (keyActionMap == null) {
            keyActionMap = new Hashtable<>();
        }
        return keyActionMap;
    }

    @Override
    public WordKeyManager getKeyManager() {
        return keyManager;
    }

    public long getLayoutEndOffset() {
        return layoutEndOffset;
    }

    public int getLayoutType() {
        return layout;
    }

    public int getLineCount() {
        return 1;
    }

    public boolean getLineWrap() {
        return true;
    }

    public ListLevel getListLevel(byte level) {
        ListLevel[] listLevel = this.listLevel;
        if (listLevel != null && listLevel.length > level) {
            return listLevel[level];
        }
        return null;
    }

    public Point getLocation() {
        return new Point(super.getLeft(), super.getTop());
    }

    public HighlightPainter getMailMergeHighlighter() {
        return null;
    }

    public Insets getMargin() {
        return margin;
    }

    public byte getMeasurementUnits() {
        return 1;
    }

    @Override
    public GraphicsMediator getMediator() {
        return null;
    }

    public long getMinOffset() {
        return minOffset;
    }

    /**
     * Gets the MouseManager state of view.
     */
    public STWordMouseManager getMouseManager() {
        return mouseManager;
    }

    public Point getMousePoint() {
        return mouseManager.getTouchState().getLastPoint();
    }

    public CommentAnchor getNewCommentData() {
        return mNewCommentData;
    }

    /**
     * Returns the text of the caret's paragraph, its start offset and the caret offset.
     */
    public Vector getOffsetSentence() {
        Vector vector = new Vector<>();
        long dot = getCaret().getFocusOffset();
        Document2 doc = getDocument();
        Element2 paragraph = doc.getParagraph(dot);
        long startOffset = paragraph.getStartOffset(doc);
        vector.add(doc.getTextString(startOffset, paragraph.getEndOffset(doc) - startOffset));
        vector.add(new Long(startOffset));
        vector.add(new Long(dot));
        return vector;
    }

    public int getOffsetXforInput() {
        int caretForImeType = SimpleTextView.caretForImeType;
        return 0;
    }

    public int getOffsetYforInput() {
        return 0;
    }

    public float getPageByIndexHeight(int pageindex) {
        if (pageindex >= 0) {
            LayoutView page = BorderUtil.getPageAt(this, 0.0F, pageindex / getZoom());
            if (page != null) {
                return page.getHeight();
            }
        } else {
            LayoutView page = BorderUtil.getPageAt(this, getScrollX() / this.getZoom(), getScrollY() / this.getZoom());
            if (page != null) {
                return page.getHeight();
            }
        }
        return 0.0F;
    }

    public float getPageByIndexWidth(int pageindex) {
        if (pageindex >= 0) {
            LayoutView page = BorderUtil.getPageAt(this, 0.0F, pageindex / getZoom());
            if (page != null) {
                return page.getWidth();
            }
        } else {
            LayoutView page = BorderUtil.getPageAt(this, getScrollX() / this.getZoom(), getScrollY() / this.getZoom());
            if (page != null) {
                return page.getWidth();
            }
        }
        return 0.0F;
    }

    public int getPageCount() {
        return 1;
    }

    public int getPageIndex(int y) {
        if (y > 0) {
            PageView2 page = BorderUtil.getPageAt(this, 0.0F, y / getZoom());
            if (page != null)
                return page.getPageNumber();
        } else {
            PageView2 page = BorderUtil.getPageAt(this, getScrollX() / this.getZoom(), getScrollY() / this.getZoom());
            if (page != null) {
                return page.getPageNumber();
            }
        }
        return 0;
    }

    public Rectangle getPageRect(ShapeObject shape, boolean flag, Rectangle rect) {
        return rect;
    }

    public float[] getPaperSize() {
        Document2 doc = getDocument();
        STAttrStyleManager mgr = doc.getAttributeStyleManager();
        short[] sectionPaper = mgr.getSectionPaper(doc.getSection(0L));
        float[] size = new float[2];
        float width = Units.toPixel(mgr.getPaperWidth(sectionPaper));
        float height = Units.toPixel(mgr.getPaperHeight(sectionPaper));
        size[0] = width;
        size[1] = height;
        return size;
    }

    public AttributeSet2 getParagraphAttributes() {
        return getParagraphAttributes(getCaret().getFocusOffset());
    }

    public AttributeSet2 getParagraphAttributes(long offset) {
        Document2 doc = getDocument();
        if (doc != null) {
            Element2 paragraph = doc.getParagraph(offset);
            if (paragraph != null) {
                return new ESimpleAttributeSet(paragraph.getAttributes(), doc);
            }
        }
        return null;
    }

    public Rectangle getParentBounds() {
        View parent = (View) getParent();
        if (parent == null) {
            return getVisibleRect();
        }
        Rectangle rect = new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
        Rectangle visibleRect = getVisibleRect();
        rect.x = visibleRect.x;
        rect.y = visibleRect.y;
        return rect;
    }

    public char[] getPassword() {
        return getText().toCharArray();
    }

    public ViewZoomSetting getPreViewZDPG() {
        return preViewZDPG;
    }

    public ViewZoomSetting getPreViewZDSS() {
        return preViewZDSS;
    }

    public ViewZoomSetting getPreViewZDWP() {
        return preViewZDWP;
    }

    public Dimension getPreferredSize() {
        return getUI().getPreferredSize(this);
    }

    public PreviewInfo getPreviewInfo() {
        return null;
    }

    public int getPreviewType() {
        return previewType;
    }

    public synchronized Object getProperty(String key) {
        Hashtable properties = this.properties;
        if (properties == null) {
            return null;
        }
        return properties.get(key);
    }

    public RulerController getRSManager() {
        return rsManager;
    }

    public com.android.java.awt.geom.Rectangle2D getRealEditRect(ShapeObject shape, Point point) {
        return null;
    }

    public int getRealPageCount() {
        return 0;
    }

    public float getRotateAngle() {
        GraphicsMediator mediator = getMediator();
        if (mediator != null) {
            ShapeObject[] selectedShapes = mediator.getSelectedObjects();
            if (selectedShapes != null && selectedShapes.length > 0
                    && selectedShapes[0] != null && !selectedShapes[0].isEditing()) {
                return selectedShapes[0].getRotateAngle();
            }
        }
        return 0.0F;
    }

    public int getRows() {
        return 0;
    }

    public SpGmHandler getSTSpGmHandler() {
        if (spgm == null) {
            spgm = new SpGmHandler(this);
        }
        return spgm;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public int getScrollXRange() {
        return Math.max(0, getContentWidth() - getWidth());
    }

    public int getScrollYRange() {
        MainApp instance = MainApp.getInstance();
        // in read-only view the toolbar and status bar overlay the content
        int extra = instance != null && instance.isReadOnlyViewMode()
                && ((Boolean) YozoApplication.getInstance().requestValueFromApplication(739)).booleanValue()
                ? getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height)
                + AndroidScreenUtil.getStatusBarHeight(getContext()) : 0;
        return Math.max(0, getContentHeight() - getHeight() + extra);
    }

    public OverScroller getScroller() {
        return mScroller;
    }

    public AttributeSet2 getSectionAttributes(long offset) {
        Document2 doc = getDocument();
        if (doc != null) {
            Element2 section = doc.getSection(offset);
            if (section != null) {
                return section.getAttributes();
            }
        }
        return null;
    }

    public long getSelectObjectOffset() {
        return selectObjectOffset;
    }

    public String getSelectedText() {
        Document2 doc = getDocument();
        if (doc == null) {
            return "";
        }
        long selectStart = getSelectionStart();
        return doc.getTextString(selectStart, Math.abs(getSelectionEnd() - selectStart));
    }

    public long[] getSelectionArray() {
        return caret.getSelectionArray();
    }

    public long[] getSelectionArray2() {
        long[] selectionArray = getSelectionArray();
        return selectionArray == null ? new long[]{1L, 0L, getSelectionStart(), getSelectionEnd()} : selectionArray;
    }

    @Override
    public long getSelectionEnd() {
        long[] offsets = getCaret().getSelectedOffsets();
        if (offsets == null) {
            return Math.max(getCaret().getFocusOffset(), getCaret().getAnchorOffset());
        }
        return offsets[1];
    }

    public long getSelectionEndForNote() {
        long[] offsets = getCaret().getSelectedOffsets();
        if (offsets == null) {
            return Math.max(getCaret().getFocusOffset(), getCaret().getAnchorOffset());
        }
        return offsets[offsets.length - 1];
    }

    @Override
    public long getSelectionStart() {
        long[] offsets = getCaret().getSelectedOffsets();
        if (offsets == null) {
            return Math.min(getCaret().getFocusOffset(), getCaret().getAnchorOffset());
        }
        return offsets[0];
    }

    public long getSelectionStartForNote() {
        long[] offsets = getCaret().getSelectedOffsets();
        if (offsets == null) {
            return Math.min(getCaret().getFocusOffset(), getCaret().getAnchorOffset());
        }
        return offsets[offsets.length - 2];
    }

    public Dimension getSize() {
        return new Dimension(super.getWidth(), super.getHeight());
    }

    public long getSolidObjectOffset(Point point) {
        return -1L;
    }

    public boolean getSpecialInputMark() {
        return specialInputMark;
    }

    /**
     * Returns the currently active <code>WordViewState</code>.
     */
    public WordViewState getState() {
        return state;
    }

    public WordStatusCalculator getStatusControl() {
        return statusControl;
    }

    public StatusManager getStatusManager() {
        return statusManager;
    }

    public float getTabSize() {
        Document2 doc = getDocument();
        if (doc != null) {
            return doc.getAttributeStyleManager().getDocTab((AttributeSet2) doc);
        }
        return 8.0F;
    }

    public TableManager getTableManager() {
        TableManager tableManager = this.tableManager;
        if (tableManager != null) {
            return tableManager;
        }
        Hashtable funcTable = getFuncTable();
        Object value = funcTable.get("tabManager");
        if (value == null) {
            TableManager created = new TableManager(this);
            funcTable.put("tabManager", created);
            return created;
        }
        return (TableManager) value;
    }

    public String getText() {
        TextObjectEditor textObject = this.textObject;
        if (textObject != null) {
            return textObject.getTextString();
        }
        Document2 doc = this.getDocument();
        if (doc == null)
            return "";
        long beg = doc.getAreaStartOffset(this.getSelectionStart());
        return this.getText(beg, doc.getAreaEndOffset(beg) - 1L - beg);
    }

    public String getText(long offset, long length) {
        Document2 doc = this.getDocument();
        if (doc == null)
            return "";
        return doc.getTextString(offset, length);
    }

    public long getTextFrameSelectOffset() {
        return textFrameSelectOffset;
    }

    public TextObjectEditor getTextObject() {
        return textObject;
    }

    /**
     * Returns the bounds of the selected text as left, top, screen width and bottom,
     * falling back to the last stored region.
     */
    @Nullable
    public int[] getTextSelectRegion() {
        ArrayList<Rectangle> list = ((WPHighlightControl) getHighlighter()).getPaintedRects();
        if (list != null && !list.isEmpty()) {
            int left = list.get(0).x;
            int top = list.get(0).y;
            int right = list.get(0).x + list.get(0).width;
            int bottom = list.get(0).y + list.get(0).height;
            for (Rectangle rect : list) {
                left = Math.min(left, rect.x);
                top = Math.min(top, rect.y);
                right = Math.max(right, rect.x + rect.width);
                bottom = Math.max(bottom, rect.y + rect.height);
            }
            if (MainApp.getInstance().getAppType() == 1) {
                MagnifierPopup magnifier = getMouseManager().getTextSelector();
                if (magnifier == null) {
                    return null;
                }
                left = (int) (left / magnifier.getScale());
            }
            return new int[]{left, top, ScreenUtils.getScreenWidth(), bottom};
        }
        int savedLeft = SharedPreferencesUtil.getInstance(getContext()).getIntSP("l", 0);
        int savedTop = SharedPreferencesUtil.getInstance(getContext()).getIntSP("t", 0);
        int savedBottom = SharedPreferencesUtil.getInstance(getContext()).getIntSP("b", 0);
        if (savedBottom == 0) {
            return null;
        }
        return new int[]{savedLeft, savedTop, ScreenUtils.getScreenWidth(), savedBottom};
    }

    public WordLayout getUI() {
        if (wordUI == null) {
            wordUI = new TextViewController();
        }
        return wordUI;
    }

    /**
     * Return the Undo Manager of this view, or null when undo is removed.
     */
    public UndoManager getUndoManager() {
        if (removeUndo) {
            return null;
        }
        if (getDocument() instanceof WPDocument) {
            UndoListener undoListener = ((WPDocument) getDocument()).getUndoListener();
            if (undoListener instanceof UndoManager) {
                return (UndoManager) undoListener;
            }
        }
        return null;
    }

    public SelectionController getUpdatemanager() {
        return null;
    }

    public Color getViewBackground() {
        return backgroundColor;
    }

    public Color getViewForeground() {
        return foregroundColor;
    }

    public ViewControlManager getViewManager() {
        return viewManager;
    }

    public int getViewPageSpace() {
        return 0;
    }

    public ToolHandler getViewState() {
        return viewManager.getCurrentControl();
    }

    /**
     * 得到当前视图状态
     */
    public int getViewType() {
        ViewControlManager manager = this.viewManager;
        if (manager != null && manager.getCurrentControl() != null) {
            return this.viewManager.getCurrentControl().getType();
        }
        return 0;
    }

    public int getViewTypeForZoom() {
        return getViewType();
    }

    public Rectangle getVisibleRect() {
        if (TextControl.isWordType(getComponentType()) || this instanceof FTextArea) {
            View parent = (View) getParent();
            if (parent != null) {
                return new Rectangle(getScrollX(), getScrollY(), parent.getWidth(), parent.getHeight());
            }
        }
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    public SimpleTextView getWord() {
        return this;
    }

    public float getWordContenent() {
        ContainerView view = getUI().getView();
        if (view != null) {
            return view.getContentHeight();
        }
        return 0.0F;
    }

    public long getWordDotByXY(SimpleTextView word, float x, float y, long offset) {
        boolean[] hit = {false, false};
        long dot = -1L;
        if (word != null) {
            try {
                dot = offset < 0L ? word.getUI().getOffsetAtXY(x, y, hit, false)
                        : word.getUI().getOffsetNear(offset, x, y, hit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dot;
    }

    public int getWordHeight() {
        return wordHeight;
    }

    public AttributeHolder getWordInfo() {
        AttributeHolder wordInfo = this.wordInfo;
        if (wordInfo != null) {
            wordInfo.setView(this);
        } else {
            this.wordInfo = new AttributeHolder(this);
        }
        return this.wordInfo;
    }

    public EditWordHolder getWordProcessor() {
        return null;
    }

    /**
     * 获取当前进行操作view类型
     */
    public int getWordType() {
        return 0;
    }

    public int getWordWidth() {
        return wordWidth;
    }

    public Hashtable getWpKeyActionMap() {
        if (wpKeyActionMap == null) {
            wpKeyActionMap = new Hashtable<>();
        }
        return wpKeyActionMap;
    }

    public boolean getWrapStyleWord() {
        return isFlagValue(STYLE_LINE_WRAP);
    }

    public int getWriteFlag() {
        return writeFlag;
    }

    @Override
    public float getX() {
        return getLeft();
    }

    @Override
    public float getY() {
        return getTop();
    }

    @Override
    public float getZoom() {
        if (getComponentType() == 7) {
            return getSSEditorZoom();
        }
        if (TextControl.isWordType(getComponentType())) {
            return TextControl.getZoomManager().getCurrentViweZoom(this);
        }
        return zoomX;
    }

    /**
     * Returns the ZoomFont Type option which can be 0/1/2/3
     */
    public int getZoomFont() {
        return 1;
    }

    public int hasPasteLink() {
        return 0;
    }

    public boolean hasTable(Document2 document) {
        return false;
    }

    public void hidePasteOptionPanel() {
        hidePasteOptionPanel2();
    }

    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void hideTip() {
    }

    public void ignore(long offset_, int lang_ID) {
    }

    public void ignoreAll(long offset_, int lang_ID) {
    }

    protected void init(Context context, Document2 doc, int type) {
        this.APP_TYPE = type;
        this.doc = doc == null ? createDocument(type) : doc;
        TextControl.setActiveView(this);
        setNeedSpell(true);
        setUI(getUI());
        mScroller = new OverScroller(context);
        setViewManager(createViewManager());
        this.wordInfo = getWordInfo();
        if (type != 24) {
            setLongClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    public void initActiveCompoundEdit() {
        fireActiveCompoundEdit(null);
    }

    /**
     * initialize offsets of root views after replacement insertion
     */
    public void initRootViewLocation() {
        int viewType = getComponentType();
        if ((viewType == 15 || viewType == 17) && getText().length() == 0) {
            ContainerView view = getUI().getView();
            Insets insets = this.getInsets();
            this.setPaperSize(getWidth(), getHeight());
            view.setLocation(insets.left, insets.top);
        }
    }

    /**
     * Insert a string of text into the Editor.
     */
    public void insert(String text, int pos_) {
        replaceSelection(text, pos_, pos_, null);
    }

    public void insertAutoText(ViewMarker mb, int type) {
    }

    public void insertDateTime(ViewMarker mb) {
    }

    public void insertHyperLink(long offset, long len, ActionListener hyper) {
    }

    public void insertNumbers(ViewMarker mb) {
    }

    public void insertPicOrVideo(int width, int height, String path, int type) {
    }

    public void insertString(long offset, String text, AttributeSet2 attrs) {
        insertString2(offset, text, attrs);
    }

    public void insertString(long offset, String str, AttributeSet2 attr, boolean typing) {
        if (checkInsert(offset, 0L, 0)) {
            Document2 doc = getDocument();
            if (doc != null) {
                doc.insertString(offset, str, (attr == null) ? getInputAttributes() : attr, typing);
                if (isAutoFireEvent()) {
                    startViewEvent();
                }
            }
        }
    }

    public long insertString2(long start_pos, String str, AttributeSet2 attr) {
        long pos2 = start_pos;
        // 判断是否需要插入
        if (checkInsert(start_pos, 0L, 0)) {
            DocumentEditor doc = getDocument();
            if (doc != null) {
                if (attr == null) {
                    attr = getInputAttributes();
                }
                beforInsert(start_pos, str, attr);
                pos2 = doc.insertString(start_pos, str, attr);
                if (isAutoFireEvent()) {
                    startViewEvent();
                }
            }
        }
        return pos2;
    }

    public void insertSymbol(String symbol, String fontName) {
    }

    public void insertSymbol(String symbol, String fontName, int type) {
    }

    public void installActionManager(EditorActions actionManager) {
        this.actionManager = actionManager;
    }

    /**
     * Installs a caret for navigation to use during editing.
     */
    public void installCaret(SelectionHandler c) {
        SelectionHandler current = this.caret;
        if (current == c) {
            return;
        }
        if (current != null) {
            current.uninstall();
        }
        if (c != null) {
            this.caret = c;
            c.install();
        }
    }

    /**
     * Installs a handler for editor.
     */
    public void installControlHandler(EmptyViewListener host) {
        if (handler == host) {
            return;
        }
        handler = host;
    }

    public void installFieldHighlighter(HighlightPainter highlighter_) {
    }

    public EditorAccess installFinder() {
        return null;
    }

    public void installFormFieldHighlighter(HighlightPainter highlighter_) {
    }

    /**
     * Installs a highlighter for selected text.
     */
    public void installHighlighter(HighlightPainter hil) {
        HighlightPainter current = this.highlighter;
        if (current == hil) {
            return;
        }
        if (current != null) {
            current.refreshPaint();
        }
        this.highlighter = hil;
        hil.install();
    }

    public void installInput(TextInputConnection input) {
        this.input = input;
    }

    public void installInputAttrManager(InputAttrManager inputManager) {
        if (this.inputManager == inputManager) {
            return;
        }
        this.inputManager = inputManager;
    }

    public void installKeyManager(WordKeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public void installMailMergeHighlighter(HighlightPainter highlighter_) {
    }

    /**
     * Installs a STWordMouseManager for editor.
     */
    public void installMouseManager(STWordMouseManager host) {
        if (mouseManager == host) {
            return;
        }
        mouseManager = host;
        attachTouchListener();
    }

    public void installRSManager(RulerController rsManager) {
        this.rsManager = rsManager;
    }

    public void installSpGmChecker(Locale locale, CheckerController c) {
        if (checkerPool == null) {
            checkerPool = new Hashtable<>();
        }
        CheckerController checker = (CheckerController) checkerPool.get(locale);
        if (checker != null) {
            checker.closeChecker();
        }
        checkerPool.put(locale, c);
        if (locale == Locale.ENGLISH) {
            defaultChecker = c;
        }
    }

    /**
     * Sets the view state.
     */
    public void installState(WordViewState s) {
        if (state == s) {
            return;
        }
        state = s;
    }

    public void installStatusControl(WordStatusCalculator statusControl) {
        if (this.statusControl == statusControl) {
            return;
        }
        this.statusControl = statusControl;
    }

    public void installStatusManager(StatusManager statusManager) {
        this.statusManager = statusManager;
    }

    public void installTableManager(TableManager tableManager) {
        if (this.tableManager == tableManager) {
            return;
        }
        this.tableManager = tableManager;
    }

    public void installUndoManager(UndoManager managers) {
        getDocument().addUndoListener(managers);
    }

    /**
     * Returns true if the view is active.
     */
    public boolean isActive() {
        return isActive;
    }

    public boolean isAddEndSpaceWidth() {
        ContainerView vi = getUI().getView();
        if (vi != null) {
            LayoutView childView = vi.getChildView();
            if (childView.getType() == 49) {
                return ((SectionView) childView).isAddEndSpaceWidth();
            }
        }
        return false;
    }

    public boolean isAllowMultipage() {
        return allowMultipage;
    }

    public boolean isAltSelectMode() {
        return isAltSelect;
    }

    public boolean isAutoFireEvent() {
        return isFlagValue(AUTO_FIREEVENT);
    }

    public boolean isAutoSrcollByCaret() {
        return false;
    }

    public boolean isAutofit() {
        return isFlagValue(AUTOFIT);
    }

    public boolean isBasicPopupMenuVisible() {
        return isBasicMenuVisible;
    }

    public boolean isBeginDispose() {
        return beginDispose;
    }

    public boolean isCaptionType() {
        return isCaption;
    }

    public boolean isClipItemToPic() {
        return false;
    }

    public boolean isCtrlKeyPress() {
        return this.isCtrlKeyPress;
    }

    public boolean isCtrlPressed() {
        if (isNeedCtrlSelect()) {
            return isCtrlPressed;
        }
        return false;
    }

    public boolean isCustomPopupMenuEnable() {
        return false;
    }

    public boolean isDeleteChar() {
        return isDeleteChar;
    }

    public boolean isDisplayTogether() {
        return isDisplayTogether;
    }

    public boolean isDnDFinish() {
        return dndFinish;
    }

    public boolean isDoubleClick() {
        return isDoubleClick;
    }

    public boolean isDraging() {
        return isDraging;
    }

    public boolean isEdit_Selectable() {
        return isFlagValue(SELECT_DISEDIT);
    }

    @Override
    public boolean isEditable() {
        return isFlagValue(EDITABLE);
    }

    public boolean isEnterHighligtDisply() {
        return isFlagValue(ISENTER_HIGHTLIGHT_DISPLAY);
    }

    public boolean isFEtextComType() {
        return isFlagValue(FWORDTYPE);
    }

    public boolean isFTFormulaEditing() {
        return isFlagValue(FTABLE_EDITING);
    }

    public boolean isFWordType() {
        return false;
    }

    public boolean isFactualPage() {
        return factualPage;
    }

    public boolean isFireEventForTB() {
        return isFireEventForTB;
    }

    public boolean isFitScreenView() {
        return getComponentType() == 28;
    }

    public boolean isFlagValue(int flag) {
        return (flagValue & flag) == flag;
    }

    public boolean isForceScroll() {
        return forceScroll;
    }

    public boolean isFormulaEditor() {
        return isFormulaEditor;
    }

    public boolean isHideInkMark() {
        return false;
    }

    public boolean isImageObject() {
        if (TextControl.isWordType(getComponentType())) {
            ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length != 0) {
                ShapeObject shape = selectedObjects[0];
                if (shape != null && !shape.isEditing() && shape.getObjectType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInCaretHanlde(int x, int y) {
        int scrolledX = x + this.getScrollX();
        int scrolledY = y + this.getScrollY();
        return ((WPCaretHandler) caret).getHandleBounds().contains(scrolledX, scrolledY);
    }

    public boolean isInSolidObjectSelectRegion(float x, float y) {
        Point point = new Point();
        point.setLocation(x, y);
        ShapeObject shape = WPShapeUtil.getSolidObjectByPoint(getWord(), point);
        if (shape == null) {
            shape = getContainState(point).getPrimaryObject();
        }
        return shape != null && shape.isSelected();
    }

    public boolean isInTextSelectRegion(float x, float y) {
        long offset = getUI().getOffsetAtXY(x, y, ret, true);
        return offset >= getSelectionStart() && offset <= getSelectionEnd();
    }

    public boolean isInkMark() {
        EditorController mediator = getMediator();
        boolean inkMark = false;
        if (mediator != null) {
            EditHandler view = mediator.getView();
            if (view != null && view.isInkMark()) {
                inkMark = true;
            }
        }
        return inkMark;
    }

    public boolean isKeyPressing() {
        return isKeyPressing;
    }

    public boolean isLegalDot() {
        return isLegalDot(getCaret().getFocusOffset(), getCaret().isSelecting());
    }

    /**
     * 判断点是否合法
     */
    public boolean isLegalDot(long dotRead, boolean isSel) {
        int type = getComponentType();
        if (type != 0) {
            return true;
        }
        if (offFinishLayout) {
            return true;
        }
        if (layoutEvent == null) {
            return false;
        }

        long t = ElementFactory.getAreaType(dotRead);
        if (t == 0) {
            if (isSel) {
                if (layoutEvent.getContentOffset() < dotRead) {
                    return false;
                }
            } else {
                if (layoutEvent.getContentOffset() <= dotRead) {
                    return false;
                }
            }
        } else if (t == 3) {
            if (isSel) {
                if (layoutEvent.getFootNoteOffset() < dotRead) {
                    return false;
                }
            } else {
                if (layoutEvent.getFootNoteOffset() <= dotRead) {
                    return false;
                }
            }
        } else if (t == 4) {
            if (isSel) {
                if (layoutEvent.getEndNoteOffset() < dotRead) {
                    return false;
                }
            } else {
                if (layoutEvent.getEndNoteOffset() <= dotRead) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isMagnifier() {
        return isMagnifier;
    }

    public boolean isMagnifierPaint() {
        return isMagnifierPaint;
    }

    public boolean isMouseMoveFlag() {
        return false;
    }

    public boolean isMultiSelectMode() {
        return isMultiSelectMode;
    }

    public boolean isMutilPointZoom() {
        return mutilPointZoom;
    }

    public boolean isNeedAltSelect() {
        return isFlagValue(NEED_ALT_SELECT);
    }

    @Override
    public boolean isNeedAutoCorrect() {
        if (TextControl.isCellType(getComponentType())) {
            return false;
        }
        return isFlagValue(AUTOCORRECT);
    }

    public boolean isNeedCaretMagic() {
        return needSetCaretMagic;
    }

    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    public boolean isNeedCtrlSelect() {
        return isFlagValue(NEED_CTRL_SELECT);
    }

    public boolean isNeedFireStatusEvent() {
        return isNeedFireStatusEvent;
    }

    public boolean isNeedInMark() {
        return isNeedInMark;
    }

    public boolean isNeedInputEnter() {
        return isNeedInputEnter;
    }

    public boolean isNeedManager() {
        return isManager;
    }

    public boolean isNeedPasteOption() {
        return needPasteOption;
    }

    public boolean isNeedShowNullParaList() {
        return needShowNullParaList;
    }

    public boolean isNeedSpell() {
        return isFlagValue(SPELL);
    }

    public boolean isNeedTextClick() {
        return isFlagValue(NEED_TEXTCLICK);
    }

    public boolean isNeedWheelScroll() {
        return isFlagValue(NEED_WHEELSCROLL);
    }

    public boolean isNormalView() {
        return getComponentType() == 2;
    }

    public boolean isOffFinishLayout() {
        return offFinishLayout;
    }

    public boolean isOnlyRead() {
        return isFlagValue(ONLY_READ);
    }

    public boolean isOverwrite() {
        return isOverwrite;
    }

    public boolean isPasteOptionEdit() {
        return isPasteOptionEdit;
    }

    public boolean isPasteTextFailuer() {
        return isPasteTextFailuer;
    }

    public boolean isPauseEvent() {
        return pauseEvent;
    }

    public boolean isPauseUndo() {
        return pauseUndo;
    }

    public boolean isReadMode() {
        return readMode;
    }

    public boolean isRestorSaveDotFlag() {
        return isRestorSaveDot;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public boolean isScrollingByToucn() {
        return isScrollingByTouch;
    }

    public boolean isSelect() {
        HighlightPainter highlighter = getHighlighter();
        boolean selected = false;
        if (highlighter != null) {
            long[] ranges = getHighlighter().getOffsets();
            if (ranges != null && ranges[0] > 0L) {
                selected = true;
            }
        }
        return selected;
    }

    public boolean isSelectObject() {
        if (TextControl.isWordType(getComponentType())) {
            ShapeObject[] selectedObjects = getMediator().getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length != 0) {
                ShapeObject shape = selectedObjects[0];
                if (shape != null && !shape.isEditing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public boolean isSelectTextStatus() {
        return this.isSelectStatus;
    }

    public boolean isShapeMouse() {
        return isShapeMouse;
    }

    public boolean isShowAllMark() {
        return false;
    }

    public boolean isShowHiddenMark() {
        return showHiddenMark == -1 ? true : showHiddenMark == 1;
    }

    public boolean isShowNullParaList() {
        return isNullEnterListShow;
    }

    public boolean isShowParaMark() {
        return showParaMark == -1 ? true : showParaMark == 1;
    }

    public boolean isShowSpaceMark() {
        return showSpaceMark == -1 ? true : showSpaceMark == 1;
    }

    public boolean isShowTabMark() {
        return showTabMark == -1 ? true : showTabMark == 1;
    }

    public boolean isSystemFontColor() {
        return isFlagValue(SYSTEM_FONTCOLOR);
    }

    public boolean isTextClick() {
        return isFlagValue(ISTEXTCLICK);
    }

    public boolean isViewComment() {
        return viewComment;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isWorkTableEditing() {
        return isFlagValue(WORKTABLE_EDITING);
    }

    public boolean isWriteFlag() {
        return writeFlag != -1;
    }

    public void languageHyphenation(ViewMarker mb) {
    }

    @Override
    public void layoutChanged(LayoutEvent layoutEvent) {
    }

    public void layoutEnd(float x, float y) {
    }

    public long[] locateUncheckState(int type) {
        return null;
    }

    public Rectangle modelToView(long pos, boolean isPageSetting) {
        return getUI().getCaretRect(pos, isPageSetting);
    }

    public void mouseWheelForZoom(boolean isup) {
    }

    public boolean needInputTimerStar() {
        return needInputTimerStar;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return isEditable();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        if (!bInputConnect) {
            return null;
        }
        info.inputType = 1;
        info.inputType = 0x20000 | 1;
        info.imeOptions = 0;
        info.imeOptions = (info.imeOptions = 0x40000000 | 0) | 0x2000000;
        info.initialCapsMode = input.getCursorCapsMode(1);
        info.initialSelStart = 0;
        info.initialSelEnd = 0;
        return input;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (getWordType() == 1) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            return;
        }
        if (!gainFocus && APP_TYPE != 7 && getUndoManager() != null) {
            getUndoManager().editBreak();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        int action = event.getAction();
        if (newEvt != null) {
            newEvt.recycle();
            newEvt = null;
        }
        if (mouseManager == null) {
            return false;
        }
        newEvt = mouseManager.offsetByScroll(event);
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                com.android.java.awt.geom.Point2D.Float tablePoint = new com.android.java.awt.geom.Point2D.Float();
                final float zoom = TextControl.getZoomManager().getCurrentViweZoom(this);
                if (newEvt != null) {
                    TableViewUtil.toTablePoint(newEvt.getX(), newEvt.getY(), tablePoint, zoom);
                }

                // The mouse view mode of the last hit (0, 102, 103: text), as WpTouchMouseManager reads it.
                int currentLayout = getMouseManager().getTouchState().getViewInfo().getClickCount();

                if (newEvt != null) {
                    if (TableCellUtil.getTableHitType(this, newEvt.getX(), newEvt.getY()) == 1) {
                        PointerIconUtil.setMouseIcon(this, 1);
                        return true;
                    }
                    int id = onHoverShape(newEvt);
                    if (PointerIconUtil.setMouseIconWithShapeState(this, id, getRotateAngle())) {
                        return true;
                    } else if (id == 13) {
                        PointerIconUtil.setMouseIcon(this, 0);
                        return true;
                    } else if (id == 15) {
                        PointerIconUtil.setMouseIcon(this, 5);
                        return true;
                    }
                }

                if (currentLayout != 0 && currentLayout != 103 && currentLayout != 102) {
                    PointerIconUtil.setMouseIcon(this, 0);
                    return true;
                }
                PointerIconUtil.setMouseIcon(this, 5);
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                PointerIconUtil.setMouseIcon(this, 0);
                return false;
            default:
                return false;
        }
    }

    public int onHoverShape(final MotionEvent e) {
        final ShapeTouchHandler mouseListener = getMediator() != null ?
                getMediator().getMouseListener() : null;

        if (mouseListener != null) {
            Point modelPoint = new Point();
            modelPoint.setLocation(e.getX(), e.getY());
            containState = mouseListener.getContainState(modelPoint);
            return containState.getHandleIndex();
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyModifiers.isCtrlDown(event) && mIsDone) {
            return super.onKeyDown(keyCode, event);
        }
        if (KeyModifiers.isAltDown(event) && keyCode == 66 && MainApp.getInstance().getActiveTable() != null) {
            SimpleTextView cellEditor = MainApp.getInstance().getActiveTable().getCellEditor().getCellEditor();
            SelectionOps.insertText("\n", cellEditor, true, true);
            if (MainApp.getInstance().getAppType() == 0 && cellEditor instanceof SheetEditorControl
                    && MainApp.getInstance().getActiveTable() != null) {
                MainApp.getInstance().getActiveTable().layoutEditor();
            }
        }
        if (MainApp.getInstance().getAppType() == 2 && KeyModifiers.isCtrlDown(event)) {
            if (keyCode == 33) {
                YozoApplication.getInstance().performActionEvent(47, 1);
                return true;
            }
            if (keyCode == 40) {
                YozoApplication.getInstance().performActionEvent(48, 0);
                return true;
            }
            if (keyCode == 46) {
                YozoApplication.getInstance().performActionEvent(49, 2);
                return true;
            }
        }
        ShapeObject[] selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length > 0
                && (keyCode == 20 || keyCode == 19 || keyCode == 22 || keyCode == 21)) {
            MainApp.getInstance().getActiveMediator()
                    .nudgeObjects(NudgeKeys.keyDiversion(keyCode), KeyModifiers.isCtrlDown(event));
            return true;
        }
        SheetView activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable != null && activeTable.isEditing() && !SystemConfig.PHONE) {
            if (keyCode == 21) {
                long dot = getCaret().getFocusOffset();
                getCaret().moveCaret(dot - 1L);
                postInvalidate();
                return true;
            }
            if (keyCode == 22) {
                long dot = getCaret().getFocusOffset();
                getCaret().moveCaret(dot + 1L);
                postInvalidate();
                return true;
            }
            if (keyCode == 61) {
                CellNavigator.handleTab(activeTable, keyCode);
                return true;
            }
        }
        if (keyCode == 67 && isDeleteChar() && this instanceof FTextArea && activeTable != null
                && activeTable.getCellEditor() != null && activeTable.getCellEditor() instanceof InCellEditor) {
            long dot = getCaret().getFocusOffset();
            CellEditorHost editorHost = activeTable.getCellEditor();
            SimpleTextView cellEditor = editorHost.getCellEditor();
            long startOffset = editorHost.getStartOffset();
            if (cellEditor.getCaret().getAnchorOffset() == cellEditor.getCaret().getFocusOffset()) {
                cellEditor.getCaret().moveCaret(startOffset + dot);
            }
            if (dot > 0L) {
                SelectionOps.backspace(cellEditor);
                activeTable.layoutEditor();
            }
        }
        if (keyCode == 66 && activeTable != null && activeTable.isEditing() || doKeyDown(keyCode, event, null) != 1) {
            if (keyCode == 112) {
                SelectionOps.deleteSelection(this);
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyModifiers.isCtrlDown(event)) {
            if (event.getAction() == 1) {
                mIsDone = false;
            } else if (event.getAction() == 0 && keyCode == 29 || keyCode == 31 || keyCode == 52 || keyCode == 50
                    || keyCode == 39 || keyCode == 33 || keyCode == 40 || keyCode == 38 || keyCode == 46
                    || keyCode == 66 || keyCode == 8 || keyCode == 9 || keyCode == 12 || keyCode == 54
                    || keyCode == 53 || keyCode == 47 || keyCode == 34 || keyCode == 36 || keyCode == 30
                    || keyCode == 37 || keyCode == 49 || keyCode == 71 || keyCode == 21 || keyCode == 22
                    || keyCode == 19 || keyCode == 20 || keyCode == 72 || keyCode == 51 || keyCode == 44) {
                mIsDone = false;
                onKeyDown(keyCode, event);
                mIsDone = true;
                return true;
            }
        }
        if (keyCode == 59 || keyCode == 60) {
            if (event.getAction() == 1) {
                isShiftDown = false;
            } else if (event.getAction() == 0) {
                isShiftDown = true;
                onKeyDown(keyCode, event);
            }
        }
        if (keyCode == 61 && event.getAction() == 0) {
            return onKeyDown(keyCode, event);
        }
        if (keyCode == 112 && event.getAction() == 0) {
            return onKeyDown(keyCode, event);
        }
        if (keyCode == 4 && MainApp.getInstance().getAppType() == 0 && event.getAction() == 0) {
            FormulaBarViewInteractive formulaBarViewInteractive = MainApp.getInstance().getMainControl().getFormulaBar()
                    .getFormulaBarViewInteractive();
            if (formulaBarViewInteractive != null && formulaBarViewInteractive.isShowing()) {
                formulaBarViewInteractive.cancelFormulaBar();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (input != null) {
            if (this instanceof FTextArea) {
                long dot = getCaret().getFocusOffset();
                SheetView activeTable = MainApp.getInstance().getActiveTable();
                if (activeTable != null && activeTable.getCellEditor() != null
                        && activeTable.getCellEditor() instanceof InCellEditor) {
                    SimpleTextView cellEditor = activeTable.getCellEditor().getCellEditor();
                    long startOffset = activeTable.getCellEditor().getStartOffset();
                    cellEditor.getCaret().moveCaret(startOffset + dot);
                    mText.setOwnerView(cellEditor);
                    mInputKey.onKeyUp(cellEditor, mText, keyCode, event);
                }
            } else {
                mInputKey.onKeyUp(this, mText, keyCode, event);
            }
        }
        mText.clear();
        return super.onKeyUp(keyCode, event);
    }

    public boolean onOverScrollBy(int deltaX, int deltaY) {
        overScrollBy(deltaX, deltaY, getScrollX(), getScrollY(), getScrollXRange(), getScrollYRange(), 0, 0, true);
        return true;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!mScroller.isFinished()) {
            scrollTo(scrollX, scrollY);
            if ((clampedX || clampedY)
                    && mScroller.springBack(scrollX, scrollY, 0, getScrollXRange(), 0, getScrollYRange())) {
                invalidate();
            }
        } else {
            super.scrollTo(scrollX, scrollY);
        }
    }

    public boolean onScrollBy(int dx, int dy) {
        scrollBy(dx, dy);
        return true;
    }

    /**
     * Scrolls the view by the given distance, clamped to the content; with {@code fixedStep}
     * each direction moves by 40 pixels.
     */
    public boolean onScrollBy(MotionEvent e1, MotionEvent e2, int dx, int dy, boolean fixedStep) {
        if (MainApp.getInstance().getScrollFlag()) {
            return false;
        }
        CopyPasteDialog.closeCopyPasteInstance();
        if (e1 != null && (isSelect() || isSelectObject() || !TextControl.isWordType(getComponentType()))) {
            return false;
        }
        if (fixedStep) {
            if (dx > 0) {
                dx = 40;
            } else if (dx < 0) {
                dx = -40;
            } else {
                dx = 0;
            }
            if (dy > 0) {
                dy = 40;
            } else if (dy < 0) {
                dy = -40;
            } else {
                dy = 0;
            }
        }
        float zoom = getZoom();
        Rectangle visibleRect = getVisibleRect();
        int left = visibleRect.x;
        int top = visibleRect.y;
        int width = visibleRect.width;
        int height = visibleRect.height;
        int newX = left + dx;
        int newY = top + dy;
        float maxWidth = Math.max(width, getWordWidth() * zoom);
        float maxHeight = Math.max(visibleRect.height, getWordHeight() * zoom);
        if (dx > 0) {
            if (newX + width > maxWidth) {
                newX = (int) maxWidth - width;
            }
        } else if (dx < 0 && newX < 0) {
            newX = 0;
        }
        if (dy > 0) {
            if (newY + height > maxHeight) {
                newY = (int) maxHeight - height;
            }
        } else if (dy < 0 && newY < 0) {
            newY = 0;
        }
        scrollTo(Math.max(newX, 0), Math.max(newY, 0));
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyOnWordScrollChangeListener(this, l, t, oldl, oldt);
    }

    public void paint(com.android.java.awt.Graphics ga) {
    }

    public void paintError(Canvas g, Document2 doc,
                           com.android.java.awt.Graphics p, LayoutView iRoot, float pheight,
                           float pwidth, long start, long end, float zoom) {
        ErrorPainter defaultChecker = this.defaultChecker;
        if (defaultChecker != null) {
            defaultChecker.paintError(g, doc, p, iRoot, pheight, pwidth, start, end, zoom);
        }
    }

    protected void paintRulerRoute(Canvas w) {
        RulerRoute rulerRoute = this.rulerRoute;
        if (rulerRoute != null) {
            rulerRoute.draw(w);
        }
    }

    public void processKeyEvent(KeyEvent e) {
        int keycode = e.getKeyCode();

        // the shift, ctrl and alt keys are the modifiers
        boolean isControl = (keycode == KeyEvent.KEYCODE_SHIFT_LEFT || keycode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keycode == KeyEvent.KEYCODE_CTRL_LEFT || keycode == KeyEvent.KEYCODE_CTRL_RIGHT
                || keycode == KeyEvent.KEYCODE_ALT_LEFT || keycode == KeyEvent.KEYCODE_ALT_RIGHT);
        if (!isControl) {
            e.getAction();
        }
        if (getWordType() == 1) {
            return;
        }
        if (keycode == 122 && getCaret().isBlinking()) {
            caret.setInsertMode(false);
            caret.setDragging(false);
            getCaret().moveCaret(doc.getPM2().getPosition(composedTextStart));
            caret.setDragging(true);
            caret.setInsertMode(true);
        }
        if (e.getAction() == KeyEvent.ACTION_DOWN
                && (keycode == KeyEvent.KEYCODE_CTRL_LEFT || keycode == KeyEvent.KEYCODE_CTRL_RIGHT)) {
            isCtrlKeyPress = true;
        }
        if (!isControl && e.getAction() == KeyEvent.ACTION_DOWN && keycode != 111 && keycode != 140) {
            isKeyPressing = true;
            if (keycode == 62) {
                isKeySpacePressing = true;
            }
        }
        if (APP_TYPE >= 15 && APP_TYPE <= 18 && !isFEtextComType() && getUndoManager() != null) {
            getUndoManager().editBreak();
        }

        char keychar = (char) keycode;
        boolean specialKeyUp = e.getAction() == KeyEvent.ACTION_UP
                && ((keychar == ' ') || (keychar == '\n') || (keychar == '\u3002'));

        if (e.getAction() == KeyEvent.ACTION_UP
                && (keycode == KeyEvent.KEYCODE_CTRL_LEFT || keycode == KeyEvent.KEYCODE_CTRL_RIGHT)) {
            isCtrlKeyPress = false;
        }
        if (!isControl && (e.getAction() == KeyEvent.ACTION_UP || specialKeyUp)) {
            isKeyPressing = false;

            boolean spaceKeyState = (keycode == 62) && (!isKeySpacePressing);

            if (rsManager != null && caret != null && !spaceKeyState) {
                rsManager.setOffset(caret.getFocusOffset());
            }
            isKeySpacePressing = false;
        }
    }

    public void processPopupMenu() {
        STWordMouseManager mouseManager = getMouseManager();
        if (mouseManager == null) {
            return;
        }
        int touchState = mouseManager.getTouchState().getActionType();
        if (touchState != 0 && touchState != 2 && touchState != 5) {
            if (MainApp.getInstance().getAppType() == 1 && !isEditable() && isSelect() && !MainApp.isDrawingScaleCache()
                    && !MainApp.getInstance().isScaleFlag()) {
                if (getContext() == null) {
                    return;
                }
                if (!CopyPasteDialog.getCreateInstance(getContext()).isShowing()) {
                    mouseManager.showPopupMenu(mouseManager.x, PopupPosition.lastY);
                }
            }
            if (MainApp.getInstance().getAppType() == 1 && !isEditable() && isSelectObject()
                    && !MainApp.isDrawingScaleCache() && !MainApp.getInstance().isScaleFlag()) {
                ((WPShapeMouseEvent) mouseManager.getAutoShapeMouse()).processPopupMenu();
            }
        }
    }

    public boolean remove(long off, long len) {
        return remove(off, len, true);
    }

    public boolean remove(final long off, final long len, boolean isToStore) {
        return remove(off, len, true, isToStore);
    }

    /**
     * 删除
     */
    public boolean remove(final long off, final long len, boolean restorDot, boolean isToStore) {
        return remove(off, len, restorDot, isToStore, true);
    }

    public boolean remove(final long off, final long len, boolean restorDot, boolean isToStore,
                          boolean adjustLastPara) {
        if (len <= 0L) {
            return true;
        }
        remove2(off, off + len - off, restorDot, isToStore, adjustLastPara);
        return true;
    }

    public boolean remove(long[] es, boolean isFeedUndo) {
        boolean ret = false;//是否删除成功
        if (es == null) {
            return false;
        }
        for (int j = (int) es[0]; j > 0; j--) {
            int index = j * 2;
            ret = remove(es[index], es[index + 1] - es[index], true, isFeedUndo);
        }
        return ret;
    }

    /**
     * Removes {@code len} characters at {@code off}, clipped to the text area; when the removal
     * merges two paragraphs the first paragraph's attributes are kept.
     */
    public boolean remove2(final long off, long len, boolean restorDot,
                           boolean isToStore, boolean adjustLastPara) {
        boolean tempflag;
        if (isToStore) {
            tempflag = SheetOptions.isAllowEdit();
        } else {
            tempflag = true;
        }
        int ret = this.checkRemove(off, len);
        int clipped = 0;
        if (ret == 0 && (tempflag || TextControl.isCellType(this.getComponentType()))) {
            if (!restorDot) {
                initActiveCompoundEdit();
            }
            Document2 doc = this.getDocument();
            int type = getComponentType();
            if (adjustLastPara && TextControl.isTextBoxType(type) && len > 0L) {
                long end = off + len;
                if (doc.getParagraph(end - 1L).getEndOffset(doc) == end) {
                    len -= 1L;
                }
            }
            long startOff;
            if (type != 8) {
                long areaEnd = doc.getAreaEndOffset(off);
                startOff = doc.getAreaStartOffset(off);
                if (off >= startOff) {
                    startOff = off;
                }
                if (startOff + len >= areaEnd) {
                    len = areaEnd - 1L - startOff;
                    clipped = 1;
                }
                if (len <= 0L) {
                    return true;
                }
            } else {
                startOff = off;
            }
            ESimpleAttributeSet paraAtts = null;
            ESimpleAttributeSet styleAtts;
            if (adjustLastPara && TextControl.isWordType(type)) {
                long end = startOff + len;
                if (end <= doc.getAreaStartOffset(startOff)) {
                    return true;
                }
                Element2 para2 = doc.getParagraph(end - 1L);
                if ((end == para2.getEndOffset(doc) || clipped != 0) && len > 0L) {
                    Element2 para1 = doc.getParagraph(startOff);
                    if ((clipped != 0 && startOff < para2.getStartOffset(doc)
                            || para2 == para1 && startOff != para2.getStartOffset(doc))
                            && doc.getParagraph(end).getAttrsID() != para1.getAttrsID()) {
                        int paraStyle = doc.getAttributeStyleManager().getParaSpecialType(para2.getAttributes());
                        if (paraStyle != -48 && paraStyle != 1) {
                            paraAtts = new ESimpleAttributeSet(para1.getAttributes().getAttributes(doc));
                            int baseStyle = doc.getAttributeStyleManager().getBasedStyle(paraAtts);
                            styleAtts = new ESimpleAttributeSet();
                            doc.getAttributeStyleManager().setBasedStyle(styleAtts, baseStyle);
                        } else {
                            styleAtts = null;
                        }
                    } else {
                        styleAtts = null;
                    }
                } else {
                    styleAtts = null;
                }
            } else {
                styleAtts = null;
            }
            if (doc != null) {
                doc.remove(startOff, len);
                if (paraAtts != null && styleAtts != null) {
                    ESimpleAttributeSet tabFormat = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                    DocumentEditor editor = doc;
                    editor.setParagraphAttributes(startOff, 1L, tabFormat);
                    editor.setParagraphAttributes(startOff, 1L, styleAtts);
                    editor.setParagraphAttributes(startOff, 1L, paraAtts);
                }
                if (isAutoFireEvent()) {
                    startViewEvent();
                }
                if (!restorDot) {
                    fireUndoableEditUpdate(UndoNames.REMOVE);
                }
            }
            return true;
        }
        return ret == 0 && !tempflag;
    }

    public void removeCaretListener(CaretListener listener) {
        listenerList.remove(CaretListener.class, listener);
    }

    public void removeMouse() {
        setOnTouchListener(null);
    }

    public void removeOnWordScrollChangedListener(WordScrollListener listener) {
        if (listener == null)
            return;
        ArrayList<WordScrollListener> listeners = this.onWordScrollChangeListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeViewChangeListener(TextChangeListener listener) {
        if (getUI().getView() != null) {
            getUI().getView().removeChangeListener(listener);
        }
    }

    public void removeWPStatusListener(EditorEventListener listener) {
    }

    public void repaint() {
        stateChanged();
        postInvalidate();
    }

    public void repaint(int x, int y, int width, int height) {
        stateChanged();
        this.postInvalidate(x, y, x + width, y + height);
    }

    public void repaint(Rectangle rect) {
        stateChanged();
        int x = rect.x;
        int y = rect.y;
        this.postInvalidate(x, y, x + rect.width, y + rect.height);
    }

    @Override
    public void repaint2() {
        repaint();
    }

    @Override
    public void repaint2(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    public void repaint2(Rectangle rect) {
        repaint(rect);
    }

    public void replaceRange(String text, int start, int end) {
        replaceSelection(text, start, end, null);
    }

    /**
     * Replaces current selection with String str.
     */
    public void replaceSelection(String str) {
        replaceSelection(str, (AttributeSet2) null);
    }

    public void replaceSelection(String text, long Off_Select, long Off_Select_END,
                                 AttributeSet2 attrs) {
        replaceSelection(text, Off_Select, Off_Select_END, attrs, false);
    }

    public void replaceSelection(String text, long Off_Select, long Off_Select_END,
                                 AttributeSet2 attrs, boolean noUndo) {
        replaceSelection(text, Off_Select, Off_Select_END, attrs, noUndo, true);
    }

    public void replaceSelection(String string, AttributeSet2 det) {
        replaceSelection(string, getSelectionStart(), getSelectionEnd(), det);
    }

    public void replaceSelection(String string, boolean textFlag) {
        replaceSelection(string, getSelectionStart(), getSelectionEnd(), null, textFlag);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (Build.VERSION.SDK_INT >= 26) {
            setDefaultFocusHighlightEnabled(false);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void resetScoll() {
    }

    @Override
    public void resetSize(float width, float height) {
        if (isAutofit()) {
            Dimension dimension = getUI().getPreferredSize(this);
            if (getParent() != null) {
                setSize(dimension.width, dimension.height, 0);
            }
        } else {
            setWordSize((int) width, (int) height);
        }
    }

    public void resetTextBoxLocation(ShapeObject shapeObj, double scale) {
    }

    public void savePage() {
    }

    public boolean scrollPageView(boolean viewFlag) {
        return false;
    }

    public void scrollRectToVisible(Rectangle rect) {
        adjustViewLocation(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!isForceScroll() && (isInkMark() || isWriteFlag())) {
            return;
        }
        super.scrollTo(x, y);
    }

    /**
     * 滚动view
     *
     * @param pt view的scroll点
     */
    public void scrollView(Point pt) {
        Rectangle vRect = getVisibleRect();
        int y = pt.y;
        int top = vRect.y;
        if (y < top) {
            pt.x = vRect.x;
            if (y - top < 40) {
                pt.y = top - 40;
            }
            setEWordPosition(pt);
            return;
        }
        if (y - (top + vRect.height) >= 0) {
            pt.x = vRect.x;
            mouseManager.getHost().setEWordPosition(pt);
        }
    }

    /**
     * Selects the text found between the specified start and end locations,
     * limited to the text area of the caret.
     */
    public void select(long selectionStart, long selectionEnd) {
        Document2 doc1 = this.getDocument();
        if (doc1 != null) {
            if (selectionEnd < selectionStart) {
                long temp = selectionStart;
                selectionStart = selectionEnd;
                selectionEnd = temp;
            }
            long pStart = CommentEditor.getAreaStart(doc1, this.getCaret().getFocusOffset());
            long pEnd = CommentEditor.getAreaEnd(doc1, this.getCaret().getFocusOffset());
            if (selectionStart < pStart) {
                selectionStart = pStart;
            }
            if (selectionStart > pEnd) {
                selectionStart = pEnd;
            }
            if (selectionEnd < pStart) {
                selectionEnd = pStart;
            }
            if (selectionEnd <= pEnd) {
                pEnd = selectionEnd;
            }
            SelectionHandler caret_selectStart = this.getCaret();
            if (caret_selectStart != null) {
                if (selectionStart != pEnd) {
                    caret_selectStart.setVisibleFlag(true);
                }
                if (TextControl.isCellType(getComponentType())) {
                    caret_selectStart.addOffset(selectionStart);
                } else {
                    caret_selectStart.moveCaret(selectionStart);
                }
                caret_selectStart.setVisibleFlag(false);
                if (selectionStart != pEnd) {
                    caret_selectStart.setBlink(false);
                    caret_selectStart.unmarkOffset(pEnd);
                    caret_selectStart.setBlink(true);
                }
            }
        }
    }

    public void selectAll() {
        Document2 doc1 = getDocument();
        if (doc1 != null) {
            this.select(0L, doc1.getLength(0L) - 1L);//最后1，不要回车
        }
    }

    /**
     * Selects the word at the given view point, stopping at punctuation.
     */
    public void selectText(float x, float y) {
        long model = viewToModel(x, y);
        long paraStart = doc.getParagraph(model).getStartOffset(doc);
        long paraEnd = doc.getParagraph(model).getEndOffset(doc);
        long start = model;
        long end = model + 1L;
        selection:
        {
            try {
                start = WPControlUtil.getWordStart(this, model);
            } catch (Exception e) {
                break selection;
            }
            long start1;
            try {
                end = WPControlUtil.getWordEnd(this, model);
                if (!CharChecker.isWordChar(doc.getText(start, end - start).toString())) {
                    break selection;
                }
                start1 = ElementFactory.getWordStart(this, model);
            } catch (Exception e) {
                break selection;
            }
            long end3;
            try {
                end = ElementFactory.getWordEnd(this, model);
                String strTmp = doc.getText(start1, end - start1).toString();
                int offset = (int) (model - start1);
                //find start
                int start2;
                for (start2 = offset; start2 >= 0; start2--) {
                    int next = start2 + 1;
                    String last = strTmp.substring(start2, next);
                    if (!CharChecker.isWordChar(last) || "。！？：；…~·#……&*（）——+=|、，“”‘’".indexOf(last) != -1) {
                        start2 = next;
                        break;
                    }
                }
                long wordStart = Math.max(0, start2) + start1;
                //find end
                int next;
                for (; offset < strTmp.length(); offset = next) {
                    next = offset + 1;
                    String last = strTmp.substring(offset, next);
                    if (!CharChecker.isWordChar(last) || "。！？：；…~·#……&*（）——+=|、，“”‘’".indexOf(last) != -1) {
                        break;
                    }
                }
                end3 = offset + start1;
                start = Math.max(start1, wordStart);
            } catch (Exception e) {
                start = start1;
                break selection;
            }
            try {
                end = Math.min(end, end3);
                if (start >= end) {
                    start = WPControlUtil.getWordStart(this, model);
                    end = WPControlUtil.getWordEnd(this, model);
                }
            } catch (Exception e) {
            }
        }
        if (start < end) {
            char lastCh = doc.getChar(start);
            if (lastCh == '\n' || lastCh == '\u000b' || lastCh == '\f' || lastCh == '\u000f' || lastCh == '\r'
                    || lastCh == '\0' || lastCh == '\t' || lastCh == '\u0080') {
                end -= 1L;
            }
            if (start < end) {
                addHighLight(new long[]{1L, 0L, Math.max(start, paraStart), Math.min(end, paraEnd)});
                postInvalidate();
            }
        }
    }

    /**
     * Sets the active state of view.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAddEndSpaceWidth(boolean addEndSpaceWidth) {
        ContainerView vi = getUI().getView();
        if (vi != null) {
            LayoutView childView = vi.getChildView();
            if (childView.getType() == 49) {
                ((SectionView) childView).setAddEndSpaceWidth(addEndSpaceWidth);
            }
        }
    }

    public void setAdjustVisible(boolean visible) {
        isAdjustVisible = visible;
    }

    public void setAllowMultipage(boolean flag) {
        this.allowMultipage = flag;
    }

    public void setAltSelectMode(boolean isAltSelect) {
        this.isAltSelect = isAltSelect;
    }

    public void setAutoFireEvent(boolean auto) {
        setFlagValue(AUTO_FIREEVENT, auto);
    }

    public void setAutoText(boolean flag) {
    }

    public void setAutofit(boolean val) {
        setFlagValue(AUTOFIT, val);
    }

    public void setAutoscrolls(boolean autoscrolls) {
    }

    public void setBasicPopupMenuVisible(boolean isBasicMenuVisible) {
        this.isBasicMenuVisible = isBasicMenuVisible;
    }

    public void setBidiDirection(int direction) {
        Document2 doc1 = getDocument();
        if (doc1 == null) {
            throw new IllegalStateException("Document 还没有建立！");
        }
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doc1.getAttributeStyleManager().setDirection(attr, direction);
        doc1.setParagraphAttributes(0L, doc1.getLength(0L), attr);
        startViewEvent();
    }

    public void setBounds(int x, int y, int width, int height) {
        setWordSize(width, height);
        layout(x, y, width + x, height + y);
    }

    public void setCaptionType(boolean isCaption) {
        this.isCaption = isCaption;
    }

    public void setCharacterAttributes(AttributeSet2 attrs, long start, long end, boolean reset) {
        Document2 doc1 = getDocument();
        if (doc1 != null) {
            if (start >= doc1.getAreaEndOffset(start)) {
                return;
            }
            if (reset) {
                ESimpleAttributeSet resetAttr = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                doc1.setLeafAttributes(start, Math.max(1L, Math.abs(end - start)), resetAttr);
            }
            doc1.setLeafAttributes(start, Math.max(1L, Math.abs(end - start)), attrs);
            if (isAutoFireEvent()) {
                startViewEvent();
            }
        }
    }

    public void setCharacterAttributes(AttributeSet2 attrs, boolean reset) {
        setCharacterAttributes(attrs, getSelectionStart(), getSelectionEnd(), reset);
    }

    public void setCheckFlag(byte colorIndex) {
        ErrorPainter defaultChecker = this.defaultChecker;
        if (defaultChecker != null) {
            defaultChecker.setCheckFlag(colorIndex);
        }
    }

    public void setCheckManager(SelectionEditor checkManager) {
        this.checkManager = checkManager;
    }

    public void setColumns(int columns) {
    }

    public void setCommentRect(CommentRect mCommentRect) {
        this.mCommentRect = mCommentRect;
    }

    /**
     * 设置当前控件
     */
    public void setComponentType(int type) {
        APP_TYPE = type;
    }

    public void setCtrlPressed(boolean isCtrlPressed) {
        this.isCtrlPressed = isCtrlPressed;
    }

    public void setCustomPopupMenuEnable(boolean enable) {
    }

    public void setDeleteChar(boolean f) {
        isDeleteChar = f;
    }

    public void setDisabledTextColor(Color disabledTextColor_) {
        this.disabledTextColor = disabledTextColor_;
    }

    public void setDisplayTogether(boolean isDisplayTogether) {
        this.isDisplayTogether = isDisplayTogether;
    }

    public void setDnDFinish(boolean dndFinish) {
        this.dndFinish = dndFinish;
    }

    public void setDocument(Document2 doc) {
        this.doc.removeDocumentListener(getUI().getCaretHandler());
        this.doc = doc;
        doc.addDocumentListener(getUI().getCaretHandler());
        getUI().getView().attachDocument(doc);
        invalidate();
    }

    public void setDoubleClick(boolean isDb) {
        isDoubleClick = isDb;
    }

    public void setDraging(boolean res) {
        isDraging = res;
    }

    public void setEWordPosition(Point pt) {
    }

    public void setEchoChar(char echoChar) {
        this.echoChar = echoChar;
    }

    public void setEchoCharIsSet(boolean flag) {
        setFlagValue(ECHOCHAR_ISSET, flag);
    }

    public void setEditType(int editType_) {
        this.editType = editType_;
    }

    public void setEdit_Selectable(boolean val) {
        setFlagValue(SELECT_DISEDIT, val);
        setFlagValue(EDITABLE, !val);
        if (this.getCaret() != null) {
            this.getCaret().setVisible(val);
            invalidate();
        }
    }

    public void setEditable(boolean flag) {
        if (flag != isEditable()) {
            setFlagValue(EDITABLE, flag);
            if (this.getCaret() != null) {
                this.getCaret().setVisible(flag);
                postInvalidate();
            }
            if (this.getHighlighter() != null) {
                this.getHighlighter().setBlink(flag);
                postInvalidate();
            }
        }
    }

    public void setEditingPoint(float x, float y) {
        float zoom = getZoom();
        getUI().getView().setEditingPoint(x / zoom, y / zoom);
    }

    public void setEditingPoint(Point point) {
        float zoom = getZoom();
        getUI().getView().setEditingPoint(point.x / zoom, point.y / zoom);
    }

    @Override
    public void setEnabled(boolean flag) {
        if (isEnabled() == flag) {
            return;
        }
        super.setEnabled(flag);
        if (this.getCaret() != null) {
            if (!hasFocus()) {
                this.getCaret().setVisible(false);
            } else {
                this.getCaret().setVisible(flag);
            }
            invalidate();
        }
        if (this.getHighlighter() != null) {
            this.getHighlighter().setBlink(flag);
            invalidate();
        }
    }

    public void setEnterHighligtDisply(boolean flag) {
        setFlagValue(ISENTER_HIGHTLIGHT_DISPLAY, flag);
    }

    public void setFEtextComType(boolean flag) {
        setFlagValue(FWORDTYPE, flag);
    }

    public void setFTFormulaEditing(boolean flag) {
        setFlagValue(FTABLE_EDITING, flag);
    }

    public void setFWordType(boolean flag) {
        setFlagValue(FWORDTYPE, flag);
    }

    public void setFactualPage(boolean factualPage) {
        this.factualPage = factualPage;
    }

    public void setFireEventForTB(boolean flag) {
        this.isFireEventForTB = flag;
    }

    /**
     * 设置标志位
     *
     * @param flag int 掩码
     * @param val  boolean
     */
    public void setFlagValue(int flag, boolean val) {
        flagValue = val ? (flag | flagValue) : (~flag & flagValue);
    }

    public void setFlingVelocityY(float flingVelocityY) {
        this.flingVelocityY = flingVelocityY;
    }

    /**
     * 修改全文字体
     */
    public void setFont(Font font) {
        if (font == null) {
            return;
        }
        this.font = font;
        Document2 doc = getDocument();
        if (doc == null)
            return;
        String name = font.getName();// 获取字体名称
        int fontSize = font.getSize();
        int style = font.getStyle();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        STAttrStyleManager mgr = doc.getAttributeStyleManager();
        FontNameHelper.setAllFontNames(mgr, attr, name);
        mgr.setBoldItalicType(attr, style);
        float size = fontSize / Units.SCALE + 0.01F;
        mgr.setFontSize(attr, size);
        mgr.setFontSizeComplexText(attr, size);
        this.setCharacterAttributes(attr, 0L, doc.getLength(0L), false);
    }

    /**
     * 修改字体大小
     */
    public void setFontSize(Font font) {
        if (font == null) {
            return;
        }
        Document2 doc = getDocument();
        if (doc == null)
            return;
        int fontSize = font.getSize();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        STAttrStyleManager mgr = doc.getAttributeStyleManager();
        float size = fontSize + 0.5F;
        mgr.setFontSize(attr, Units.fromPixel(size));
        mgr.setFontSizeComplexText(attr, Units.fromPixel(size));
        this.setCharacterAttributes(attr, 0L, doc.getLength(0L), false);
    }

    public void setForceScroll(boolean flag) {
        forceScroll = flag;
    }

    public void setFormFieldSelectOffset(long offset) {
        this.formFieldSelectOffset = offset;
    }

    public void setFormulaEditor(boolean isFormulaEditor) {
        this.isFormulaEditor = isFormulaEditor;
    }

    public boolean setHFEditing(boolean isEditing) {
        return setHFEditing(isEditing, true);
    }

    public boolean setHFEditing(boolean isEditing, Point point,
                                boolean isMainRootViewHeaderView) {
        return false;
    }

    public boolean setHFEditing(boolean isEditing, boolean rand) {
        return false;
    }

    public void setHideInkMark(boolean hide) {
    }

    public void setHorizontalAlignment(int align) {
        Document2 doc1 = getDocument();
        if (doc1 == null) {
            return;
        }
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doc1.getAttributeStyleManager().setParaAlignType(attr, align);
        setParagraphAttributes(attr, 0L, doc1.getLength(0L), false);
    }

    public void setInputAttrbutes(ESimpleAttributeSet inputattr1_) {
        InputAttrManager manager = this.inputManager;
        if (manager != null) {
            manager.setInputSet(inputattr1_);
        }
    }

    /**
     * Sets the input attributes used while composing text.
     */
    public void setInputAttribute(ESimpleAttributeSet inputattr1_) {
        if (!inputMethodWorking) {
            inputAttr3 = (ESimpleAttributeSet) inputattr1_.clone();
            STAttrStyleManager mgr = this.doc.getAttributeStyleManager();
            inputAttr2 = (ESimpleAttributeSet) inputattr1_.clone();
            if (inputAttr2.getAttributeIDs() == null) {
                mgr.setUnderlineColor(inputAttr2, getViewForeground());
            } else {
                Color c = mgr.getUnderlineColor(inputAttr2);
                if (c != null) {
                    if (!c.equals(Color.BLACK)) {
                        mgr.setUnderlineColor(inputAttr2, c.darker());
                    } else {
                        mgr.setUnderlineColor(inputAttr2, Color.GRAY);
                    }
                }
            }
            mgr.setUnderlineType(inputAttr2, 5);
        }
    }

    public void setIsNeedRepaint(boolean needRepaint) {
    }

    public void setKeyPressing(boolean flag) {
        this.isKeyPressing = flag;
    }

    public void setLayoutEndOffset(long layoutEndOffset) {
        this.layoutEndOffset = layoutEndOffset;
    }

    public void setLayoutType(int layoutType_) {
        this.layout = layoutType_;
    }

    public void setLineWrap(boolean newVal) {
        ContainerView vi = getUI().getView();
        if (vi != null) {
            LayoutView childView = vi.getChildView();
            if (childView instanceof SectionView) {
                ((SectionView) childView).setLineWrapType(newVal ? (short) 0 : (short) 2);
            }
        }
    }

    public void setListLevel(ListLevel[] listLevel) {
        this.listLevel = listLevel;
    }

    /**
     * Logical or physical caret position.
     */
    public void setLogicalForOption(boolean isLogicalCaretPos) {
        SimpleTextCaret.setGlobalCaretEnabled(isLogicalCaretPos);
    }

    public void setMagnifier(boolean isMagnifier) {
        this.isMagnifier = isMagnifier;
    }

    public void setMagnifierPaint(boolean isMagnifierPaint) {
        this.isMagnifierPaint = isMagnifierPaint;
    }

    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    public void setMeasurement(int flag) {
    }

    public void setMinOffset(long minOffset) {
        this.minOffset = minOffset;
    }

    public void setMouseDoubleClick(boolean canMouseDoubleClick) {
        this.canMouseDoubleClick = canMouseDoubleClick;
    }

    public void setMouseMoveFlag(boolean flag) {
    }

    public void setMousePoint(Point point) {
    }

    public void setMouseRight(boolean canMouseRight) {
        this.canMouseRight = canMouseRight;
    }

    public void setMultiSelectMode(boolean isMultiSelectMode) {
        this.isMultiSelectMode = isMultiSelectMode;
    }

    public void setMutilPointZoom(boolean b) {
        mutilPointZoom = b;
    }

    public void setNeedAltSelect(boolean val) {
        setFlagValue(NEED_ALT_SELECT, val);
    }

    public void setNeedAutoCorrect(boolean val) {
        setFlagValue(AUTOCORRECT, val);
    }

    public void setNeedCaretMagic(boolean needSetCaretMagic) {
        this.needSetCaretMagic = needSetCaretMagic;
    }

    public void setNeedCheck(boolean needCheck) {
        isNeedCheck = needCheck;
    }

    public void setNeedCtrlSelect(boolean val) {
        setFlagValue(NEED_CTRL_SELECT, val);
    }

    public void setNeedFireStatusEvent(boolean flag) {
        isNeedFireStatusEvent = flag;
    }

    public void setNeedInMark(boolean isNeedInMark) {
        this.isNeedInMark = isNeedInMark;
    }

    public void setNeedInputEnter(boolean needInputEnter) {
        isNeedInputEnter = needInputEnter;
    }

    public void setNeedInputTimerStar(boolean needInputTimerStar) {
        this.needInputTimerStar = needInputTimerStar;
    }

    public void setNeedManager(boolean needmanager) {
        isManager = needmanager;
    }

    public void setNeedPasteOption(boolean needPasteOption) {
        this.needPasteOption = needPasteOption;
    }

    public void setNeedShowNullParaList(boolean flag) {
        needShowNullParaList = flag;
    }

    public void setNeedSpell(boolean isNeed) {
        setFlagValue(SPELL, isNeed);
    }

    public void setNeedTextClick(boolean val) {
        setFlagValue(NEED_TEXTCLICK, val);
    }

    public void setNeedWheelScroll(boolean val) {
        setFlagValue(NEED_WHEELSCROLL, val);
    }

    public void setNewCommentData(CommentAnchor mNewCommentData) {
        this.mNewCommentData = mNewCommentData;
        fireLayoutEvent();
    }

    public void setNoResetCursor(boolean noSet) {
        noSetMouseCursor = noSet;
    }

    public void setNormalViewOffsetY(int normalViewOffsetY) {
        this.normalViewOffsetY = normalViewOffsetY;
    }

    public void setOffFinishLayout(boolean offFinishLayout) {
        this.offFinishLayout = offFinishLayout;
    }

    public void setOnlyRead(boolean val) {
        setFlagValue(ONLY_READ, val);
    }

    public void setOverwrite(boolean flag) {
        isOverwrite = flag;
    }

    public void setPanelSize(int width, int height) {
    }

    /**
     * Sets the paper of the first section to the given view size minus the insets.
     */
    public void setPaperSize(float width, float height) {
        float zero = 0.0F;
        if (width != 0.0F && height != 0.0F) {
            float paperHeight = height <= 0.0F ? 0.0F : height;
            float paperWidth = !(width <= 0.0F) ? width : zero;
            Insets insets = getInsets();
            float contentWidth = paperWidth - insets.left - insets.right;
            float contentHeight = paperHeight - insets.top - insets.bottom;
            float modelWidth = Units.fromPixel(contentWidth);
            float modelHeight = Units.fromPixel(contentHeight);
            Document2 doc = getDocument();
            STAttrStyleManager mgr = doc.getAttributeStyleManager();
            Insets margin = getMargin();
            short[] marginValues = mgr.createMargin(margin != null ? Units.fromPixel(margin.top)
                            : AttributeUtil.getDefaultValue(-47, getComponentType()),
                    margin != null ? Units.fromPixel(margin.bottom) : AttributeUtil.getDefaultValue(-46, getComponentType()),
                    margin != null ? Units.fromPixel(margin.left) : AttributeUtil.getDefaultValue(-45, getComponentType()),
                    margin != null ? Units.fromPixel(margin.right) : AttributeUtil.getDefaultValue(-44, getComponentType()),
                    AttributeUtil.getDocDefault(-43, getComponentType(), doc),
                    AttributeUtil.getDocDefault(-42, getComponentType(), doc),
                    AttributeUtil.getDefaultValue(-41, getComponentType()),
                    AttributeUtil.getDefaultValue(-40, getComponentType()),
                    AttributeUtil.getDocDefault(-39, getComponentType(), doc),
                    AttributeUtil.getDefaultValue(-38, getComponentType()),
                    AttributeUtil.getDefaultValue(-37, getComponentType()));
            short[] paper = mgr.createPaper(-1, modelWidth, modelHeight, 0, 0);
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            mgr.setSectionMargin(attr, marginValues);
            mgr.setSectionPaper(attr, paper);
            doc.setSectionAttributes(0L, 1L, attr);
        }
    }

    public void setParagraphAttributes(AttributeSet2 attrs, long start, long end, boolean reset) {
        Document2 doc1 = getDocument();
        if (doc1 != null) {
            if (start >= doc1.getAreaEndOffset(start)) {
                return;
            }
            if (reset) {
                ESimpleAttributeSet resetAttr = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                doc1.setParagraphAttributes(start, Math.max(1L, Math.abs(end - start)), resetAttr);
            }
            doc1.setParagraphAttributes(start, Math.max(1L, Math.abs(end - start)), attrs);
            if (isAutoFireEvent()) {
                startViewEvent();
            }
        }
    }

    public void setParagraphAttributes(AttributeSet2 attrs, boolean reset) {
        setParagraphAttributes(attrs, getSelectionStart(), getSelectionEnd(), reset);
    }

    public void setPasteOptionEdit(boolean isPasteOptionEdit) {
        this.isPasteOptionEdit = isPasteOptionEdit;
    }

    public void setPasteOptionVisible(boolean visible) {
    }

    public void setPasteTextFailuer(boolean isPasteTextFailuer) {
        this.isPasteTextFailuer = isPasteTextFailuer;
    }

    public void setPauseEvent(boolean pauseEvent) {
        this.pauseEvent = pauseEvent;
    }

    public void setPauseUndo(boolean pauseUndo) {
        this.pauseUndo = pauseUndo;
        this.getDocument().setFlag(5, pauseUndo);
    }

    public void setPreViewZDPG(ViewZoomSetting preViewZDPG) {
        this.preViewZDPG = preViewZDPG;
    }

    public void setPreViewZDSS(ViewZoomSetting preViewZDSS) {
        this.preViewZDSS = preViewZDSS;
    }

    public void setPreViewZDWP(ViewZoomSetting preViewZDWP) {
        this.preViewZDWP = preViewZDWP;
    }

    public void setPreview(float newScale) {
    }

    public void setPreviewType(int type) {
        this.previewType = type;
    }

    public synchronized void setProperty(String key, Object value) {
        if (value != null && key != null) {
            if (properties == null) {
                properties = new Hashtable<>();
            }
            if (properties.put(key, value) == null) {
                getDefaultValue(key);
            }
            getState();
        }
    }

    public void setReadMode(boolean isreader) {
        this.readMode = isreader;
    }

    public void setRestorSaveDotFlag(boolean isRestorSaveDot) {
        this.isRestorSaveDot = isRestorSaveDot;
        if (getCaret() != null) {
            getCaret().setVisibleFlag(false);
        }
    }

    public void setRows(int rows) {
    }

    public void setRulerRoute(RulerRoute rulerRoute) {
        this.rulerRoute = rulerRoute;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public void setScrollingByTouch(boolean isScrollingByTouch) {
        this.isScrollingByTouch = isScrollingByTouch;
    }

    public void setSectionAttributes(AttributeSet2 attrs, long start, long end, boolean reset) {
        Document2 doc1 = getDocument();
        if (doc1 != null) {
            if (start >= doc1.getAreaEndOffset(start)) {
                return;
            }
            if (reset) {
                ESimpleAttributeSet resetAttr = new ESimpleAttributeSet(new short[]{-9, 0, 0});
                doc1.setSectionAttributes(start, Math.max(1L, Math.abs(end - start)), resetAttr);
            }
            doc1.setSectionAttributes(start, Math.max(1L, Math.abs(end - start)), attrs);
            if (isAutoFireEvent()) {
                startViewEvent();
            }
        }
    }

    public void setSectionAttributes(AttributeSet2 attrs, boolean reset) {
        setSectionAttributes(attrs, getSelectionStart(), getSelectionEnd(), reset);
    }

    public void setSelectObjectOffset(long offset) {
        selectObjectOffset = offset;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    public void setSelectTextStatus(boolean isStatus) {
        this.isSelectStatus = isStatus;
    }

    public void setShapeMouseFlag(boolean isShapeMouse) {
        this.isShapeMouse = isShapeMouse;
    }

    public void setShowAllMark(int show) {
        showAllMark = 0;
    }

    public void setShowHiddenMark(int show) {
        showHiddenMark = show;
    }

    public void setShowNullParaList(boolean isNullEnterListShow) {
        this.isNullEnterListShow = isNullEnterListShow;
    }

    public void setShowParaMark(int show) {
        showParaMark = show;
    }

    public void setShowSpaceMark(int show) {
        showSpaceMark = show;
    }

    public void setShowTabMark(int show) {
        showTabMark = show;
    }

    public void setSize(int width, int height) {
        setSize(width, height, 1);
    }

    public void setSize(int width, int height, int setSizeType) {
        setWordSize(width, height);
        int currentWidth = getWidth();
        int currentHeight = getHeight();
        if (isFormulaEditor()) {
            height += 3;
        }
        if (currentWidth == width && currentHeight == height) {
            return;
        }
        if (isFormulaEditor()) {
            height -= 3;
        }
        this.setSizeType = setSizeType;
        if (getComponentType() == 11) {
            View parent = (View) getParent();
            Rectangle noteSize = PGRenderUtils.getPresentationFromSheet(getDocument()).getNoteSize(parent);
            if (noteSize != null) {
                super.getLayoutParams().width = Math.max(width, noteSize.width);
                super.getLayoutParams().height = Math.max(height, noteSize.height);
            }
            this.setSizeType = -1;
            return;
        }
        if (setSizeType == 2) {
            Insets margin = getMargin();
            float top = margin != null ? margin.top : AttributeUtil.getDefaultValue(-47, getComponentType());
            float bottom = margin != null ? margin.bottom : AttributeUtil.getDefaultValue(-46, getComponentType());
            super.getLayoutParams().width = width;
            super.getLayoutParams().height = (int) (height + top + bottom);
        } else {
            super.getLayoutParams().width = width;
            super.getLayoutParams().height = height;
        }
        this.setSizeType = -1;
        if (isAutofit()) {
            return;
        }
        if (width != 0 && height != 0) {
            if (getDocument().getAccessThread() != null) {
                return;
            }
            if (getDocument().getCurrentWriter() != null) {
                return;
            }
            if (setSizeType == 1) {
                setPaperSize(width, height);
                if (isAutoFireEvent()) {
                    startViewEvent();
                }
            } else if (setSizeType == 2) {
                setPaperSize(width, height);
            }
        }
    }

    public void setStylePanelEnabled(boolean newEnalbed) {
    }

    public void setSystemFontColor(boolean flag) {
        setFlagValue(SYSTEM_FONTCOLOR, flag);
    }

    public void setTabSize(float size) {
        Document2 doc1 = getDocument();
        if (doc1 != null) {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            doc1.getAttributeStyleManager().setDocTab(attr, size);
            doc1.setDocAttributes(attr);
        }
    }

    public void setText(String text) {
        Document2 doc1 = getDocument();
        if (doc1 == null)
            return;
        replaceSelection(text, 0L, doc1.getLength(0L) - 1L, null);

        if (TextControl.isCellType(getComponentType()) && (!isEditable() || !isEnabled())) {
            getCaret().moveCaret(0L);
        }
    }

    /**
     * Sets the text with the given attributes; a formula text gets each cell reference
     * colored from the selection palette.
     */
    public void setText(String text, AttributeSet2 attrs) {
        Document2 doc1 = getDocument();
        if (doc1 == null) {
            return;
        }
        STAttrStyleManager stMgr = doc1.getAttributeStyleManager();
        ESimpleAttributeSet attr = (ESimpleAttributeSet) attrs;
        stMgr.setParaAlignType(attr, 0);
        doc1.getAttributeStyleManager().setFormula(attr, 0);
        doc1.getAttributeStyleManager().setFontColor(attr, new Color(51, 51, 51));
        replaceSelection(text, 0L, doc1.getLength(0L) - 1L, attrs, false, false);

        if (text.length() != 0 && SheetLayoutUtil.isFormulaStart(text.charAt(0))) {
            Vector<ReferenceSpan> spans = ((FTextArea) this).parserAddress();
            if (spans != null) {
                stopViewEvent();
                boolean isFireEvent = isAutoFireEvent();
                setAutoFireEvent(false);
                int spanNum = spans.size();
                for (int i = 0; i < spanNum; i++) {
                    doc1.getAttributeStyleManager().setFormula(attr, 1);
                    ReferenceSpan span = spans.get(i);
                    CellReference ref = span.getRef();
                    Color[] palette = SheetRangeSelection.colorPalette;
                    doc1.getAttributeStyleManager().setFontColor(attr, palette[i % palette.length]);
                    long startIndex = span.getStartIndex();
                    long endIndex = span.getEndIndex();
                    if (startIndex >= 0L && endIndex >= startIndex) {
                        replaceSelection(ref.displayText, startIndex, endIndex, attrs, false, false);
                    }
                }
                setAutoFireEvent(isFireEvent);
                startViewEvent();
            }
        }
    }

    public void setTextClick(boolean flag) {
        setFlagValue(ISTEXTCLICK, flag);
    }

    /**
     * 设置不可编辑部分，单元格使用
     */
    public void setTextDirectInTable(long[] offs, int level) {
    }

    public void setTextFrameSelectOffset(long offset) {
        this.textFrameSelectOffset = offset;
    }

    /**
     * 不滚动视图，用于插入字串
     */
    public void setTextNoScroll(String text) {
        Document2 doc1 = getDocument();
        if (doc1 == null)
            return;
        replaceSelection(text, 0L, doc1.getLength(0L) - 1L, null, false, false);
        if (TextControl.isCellType(getComponentType()) && (!isEditable() || !isEnabled())) {
            getCaret().moveCaret(0L);
        }
    }

    public void setTextObject(TextObjectEditor textObject) {
        this.textObject = textObject;
    }

    public void setUI(WordLayout wordUI) {
        if (wordUI == null) {
            WordLayout current = this.wordUI;
            if (current != null) {
                current.updateView(this);
            }
        }
        this.wordUI = wordUI;
        if (wordUI != null) {
            wordUI.setWord(this);
        }
    }

    public void setViewBackground(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setViewComment(boolean show) {
        viewComment = show;
    }

    /**
     * Set the color to display the foreground.
     */
    public void setViewForeground(Color c) {
        if (c == null) {
            return;
        }
        Document2 doc = getDocument();
        if (doc == null)
            return;
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setFontColor(attr, c);
        this.setCharacterAttributes(attr, 0L, doc.getLength(0L), false);
        foregroundColor = c;
    }

    public void setViewManager(ViewControlManager viewManager) {
        this.viewManager = viewManager;
    }

    /**
     * 设置视图状态
     */
    public void setViewState(int viewState) {
        viewManager.setViewType(viewState);
    }

    public void setViewState(ToolHandler state) {
        viewManager.installControl(state);
    }

    public void setWordProcessor(EditWordHolder wp) {
    }

    public void setWordSize(int wordWidth, int wordHeight) {
        this.wordWidth = wordWidth;
        this.wordHeight = wordHeight;
    }

    public void setWorkTableEditing(boolean val) {
        setFlagValue(WORKTABLE_EDITING, val);
    }

    public void setWrapStyleWord(boolean flag) {
        setFlagValue(STYLE_LINE_WRAP, flag);
    }

    public void setWriteFlag(int flag) {
        writeFlag = flag;
    }

    /**
     * Set the ZoomFont Type option which can be 0/1/2/3
     */
    public void setZoomFont(int fontIndex) {
    }

    public void setZoomPercent(int percent, int zoomDirect,
                               int position, float pixPerUnit) {
    }

    public void setZoomXY(float x, float y) {
        zoomX = x;
        zoomY = y;
    }

    public void showPageNumber(boolean show) {
    }

    public void showSoftInput() {
        YozoApplication.getInstance().performActionFromApplication(638, showSoftInputRunnable);
    }

    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, null);
    }

    public void smoothScrollBy(int dx, int dy, Runnable runnable) {
        startScrollAnimator(dx, dy, runnable);
    }

    public void ssRequestCaretVisible() {
        SelectionHandler caret = getCaret();
        if (caret != null && caret.isVisible()) {
            caret.setFocusable(true);
        }
    }

    public void startEventTimer() {
        int t = getComponentType();
        if (TextControl.isWordType(t) || TextControl.isNoteType(t) || TextControl.isTextBoxType(t) || t == 7) {
            if (eventTime == null) {
                eventTime = new ETimer(200, this);
            }
            if (!eventTime.isRunning()) {
                eventTime.start();
            }
        }
    }

    public void startSingleViewEvent() {
        if (getUI() != null && getUI().getCaretHandler() != null)
            getUI().getCaretHandler().setEditable(true);
    }

    public void startViewEvent() {
        startSingleViewEvent();
    }

    /**
     * Invoked when the model's state changes.
     */
    public synchronized void stateChanged() {
        wordState++;
        YozoApplication.getInstance().performActionFromApplication(736, wordState);
    }

    public void stopAbortAnimation() {
        if (getScroller() != null && !getScroller().isFinished()) {
            getScroller().abortAnimation();
        }
    }

    public void stopSingleViewEvent() {
        getUI().getCaretHandler().setEditable(false);
    }

    public void stopSpGmCheck() {
    }

    public void stopViewEvent() {
    }

    public void switchView(int viewType) {
        setRestorSaveDotFlag(false);
        getActionManager().switchView(this, viewType);
    }

    @Override
    public String toString() {
        String text = super.toString();
        return new StringBuilder().append("isTop:").append(getLayoutType() == 0).append("\nType=")
                .append(getComponentType()).append("\n").append(text).toString();
    }

    public void uninstallActionManager() {
        actionManager = null;
    }

    public void uninstallCaret() {
        SelectionHandler caret = this.caret;
        if (caret != null) {
            caret.uninstall();
            this.caret = null;
        }
    }

    public void uninstallControlHandler() {
        handler = null;
    }

    public void uninstallFieldHighlighter() {
    }

    public void uninstallFinder() {
    }

    public void uninstallFormFieldHighlighter() {
    }

    /**
     * Uninstalls the highlighter used for selected text.
     */
    public void uninstallHighlighter() {
        HighlightPainter highlighter = this.highlighter;
        if (highlighter != null) {
            highlighter.refreshPaint();
        }
        this.highlighter = null;
    }

    public void uninstallInput() {
        TextInputConnection input = this.input;
        if (input != null) {
            input.detach();
        }
        this.input = null;
    }

    public void uninstallInputAttrManager() {
        inputManager = null;
    }

    public void uninstallKeyManager() {
        keyManager = null;
    }

    public void uninstallMailMergeHighlighter() {
    }

    public void uninstallMouseManager() {
        STWordMouseManager mouseManager = this.mouseManager;
        if (mouseManager instanceof WpTouchMouseManager) {
            ((WpTouchMouseManager) mouseManager).release();
        }
        this.mouseManager = null;
        detachTouchListener();
    }

    public void uninstallRSManager() {
        rsManager = null;
    }

    public void uninstallSpGmChecher(Locale locale) {
    }

    public void uninstallStatusManager() {
        statusManager = null;
    }

    /**
     * Unbuilds the document's UndoManager instance.
     */
    public void uninstallUndoManager(UndoManager manager) {
    }

    public void unstallStatusControl() {
        statusControl = null;
    }

    /**
     * 更新时间、日期
     */
    public void updateDateAndTime() {
    }

    public void updateDateSource4Import(DoorsWorkbook source, DoorsWorkbook target, int[] sourceIds, int[] targetIds) {
    }

    public void viewHorScrollBar(boolean showFlag) {
    }

    public long viewToModel(float x, float y) {
        ret[0] = false;
        long areaStartOffset = doc.getAreaStartOffset(getCaret().getFocusOffset());
        return getUI().getOffsetNear(areaStartOffset, x, y, ret, false);
    }

    public long viewToModel(int x, int y) {
        ret[0] = false;
        long areaStartOffset = doc.getAreaStartOffset(getCaret().getFocusOffset());
        return getUI().getOffsetNear(areaStartOffset, x, y, ret, false);
    }

    public long viewToModel(long areaStart, int x, int y) {
        ret[0] = false;
        return getUI().getOffsetNear(areaStart, x, y, ret, false);
    }

    public void viewVerScrollBar(boolean showFlag) {
    }

    public void wpGotoForHyperlink(HyperLink hyperlink, DoorsWorkbook wk) {
    }

    public interface WordScrollListener {
        void onWordScroll(View word, int l, int t, int oldl, int oldt);
    }

    /**
     * Scrolls the view step by step while the smooth-scroll animation runs.
     */
    private static class ScrollAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        private int lastValue;
        private final SimpleTextView view;
        private final int startValue;
        private final int endValue;
        private final Runnable endAction;

        public ScrollAnimatorListener(SimpleTextView view, int startValue, int endValue, Runnable endAction) {
            this.view = view;
            this.startValue = startValue;
            this.endValue = endValue;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            view.scrollBy(0, endValue - lastValue);
            Runnable action = endAction;
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            lastValue = startValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            int value = (Integer) animator.getAnimatedValue();
            view.scrollBy(0, value - lastValue);
            lastValue = value;
        }
    }
}
