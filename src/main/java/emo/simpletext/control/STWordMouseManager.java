/*
 * Turns the touches on a SimpleTextView into caret moves, text selection, pinch zoom, scrolling,
 * popups and text or object drags. onTouch hands each raw event to handleTouch, which keeps a
 * scroll-offset copy of it in lastDownMotionEvent and feeds the raw event to a GestureDetector
 * that calls back into this class. It then passes both events to dispatchTouch, which routes down,
 * up and move to onTouchDown, onTouchUp/onTouchCancel and dispatchMove, and these drive the
 * TouchGestureHandler registered by registerMouseHandler. An FTextArea host takes a separate
 * branch that does its own fling and keeps the sheet's in-cell editor in step with the formula
 * bar. The touch methods share lastTapTime, handleMode, longPressed, pinchDistance and lockType
 * across events, so the order of down, move and up matters.
 */
package emo.simpletext.control;

import android.content.Context;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import app.editor.ShapeObject;
import app.editor.TouchGestureListener;
import app.table.control.DoubleTapListener;
import app.table.model.Table;
import app.table.model.TableElement;
import app.editor2.MouseHandler;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.sheet.keys.InCellEditor;
import app.layout.BorderUtil;
import app.layout.PageView2;
import app.layout.SectionView2;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.commonkit.Units;
import emo.commonobj.CellReference;
import emo.commonobj.ReferenceSpan;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.Worksheet;
import emo.table.control.FTMouse;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.AppScrollAnimator;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragParams;
import emo.main.drag.DragType;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.SectionView;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.ctrl.SheetView;
import emo.table.view.FTView;
import emo.table.view.TableViewUtil;
import emo.wp.control.EditorUtil;
import emo.wp.control.MagnifierPopup;
import emo.wp.control.PageNumberIndicator;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.zoom.ZoomHandler;

import java.util.Hashtable;

public class STWordMouseManager implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Read when a down is classified into pressKind, and again in onSingleTapConfirmed to see
     * whether that state still holds.
     */
    private boolean popupPending;
    public SimpleTextView host;
    /**
     * Keyed collaborators: "mouseHandler", "popupMenu" and "freeTableMouse" are put here;
     * "autoShapeMouse" is only read, so the shape code must have stored a WPShapeMouseEvent under
     * that key before the casts in onDrag, finishObjectMove and updateMagnifier run. release sets
     * the table to null.
     */
    protected Hashtable handlers = new Hashtable();
    /**
     * -1 means unlocked. lock only takes effect while unlocked, so the first locker wins, and
     * unlock clears only a lock of the same type.
     */
    protected byte lockType = -1;
    /**
     * -1 means no handle, 0 means a down on app type 0 with no selected object, and 1 means the
     * down landed in the caret's control point with a collapsed selection. Any value above 0 makes
     * a move drag the caret.
     */
    protected int handleMode = -1;
    /**
     * Set when a down in text lands on the painted highlight, which consumes that down. While set,
     * moves are lifted 40 px above the finger. Cleared on every up that reaches dispatchTouch.
     */
    protected boolean handleTouched = false;
    /**
     * Event time of the last completed double tap. A down or up that comes 20 to 500 ms after it
     * counts as a third tap. -1 means none.
     */
    protected long lastTapTime = -1;
    protected boolean moveActive = false;
    /**
     * 2 until the first down, 0 after a down and -1 once a move passes through handleTouch; the
     * down-time restorSave value needs it to differ from 2.
     */
    protected int gestureType = 2;
    /**
     * Half the distance between the first two pointers during a pinch. A non-zero value on the
     * next down or up means a pinch has ended, so fitScreenSize runs and the value is set back to
     * 0.
     */
    protected float pinchScale = 0;
    /**
     * While set, single-finger moves only show the page-number label, and the next up scrolls to
     * the current page instead of being handled as a tap.
     */
    protected boolean blocked = false;
    /**
     * Out-parameter array passed to getOffsetAtXY when the caret handle is dragged.
     */
    protected boolean[] hitFlags = new boolean[1];
    protected MouseHandler popupMenu;
    /**
     * Layout view found at the centre of the visible area when a pinch starts. Zooming keeps it
     * centred until the pinch ends and it is set back to null.
     */
    protected LayoutView zoomAnchor;
    /**
     * While true, handleTouch returns after its velocity and up bookkeeping, without dispatching
     * anything.
     */
    protected boolean touchLocked;
    protected int mode;
    /**
     * Baseline finger distance of a pinch in pixels. -1 means none has been measured yet, so the
     * first two-finger move only records it.
     */
    protected int pinchDistance;
    /**
     * Pointer followed by the auto-scroll animator. The scroll callback allows scrolling only
     * while it is 0 or more, and checkDownEvent matches it together with downTime.
     */
    protected int pointerId = -1;
    /**
     * Out-parameter array filled by the offset lookups in updateMagnifier.
     */
    protected boolean[] hitResult = new boolean[1];
    protected DoubleTapListener freeTableMouse;
    protected GestureDetector gestureDetector;
    protected boolean suppressFlag;
    /**
     * Set by onLongPress before any of its guards, and cleared on every up in handleTouch.
     */
    protected boolean longPressed;
    /**
     * Set once a long press passes all its checks. The next up then shows the normal popup and is
     * consumed without going to the gesture detector.
     */
    protected boolean longPressPending;
    /**
     * dragActive and dragStarted follow a selection drag: onTouchDown clears both, dispatchMove
     * sets dragStarted, and onTouchUp/onTouchCancel call endDrag when dragActive is set.
     */
    protected boolean dragActive;
    protected boolean dragStarted;
    /**
     * Set by resetTouchState when the down lies outside the visible rect. consumeOutOfView then
     * makes the matching onTouchUp stop early and clears the lock.
     */
    protected boolean outOfView;
    /**
     * Down time compared by the scroll callback's checkDownEvent and passed to startScroll.
     */
    protected long downTime;
    protected MouseState touchState;
    /**
     * Released by release.
     */
    protected MagnifierPopup textSelector;
    protected int gestureState;
    /**
     * Collects every event for fling speed. The FTextArea up recycles it, and it is obtained again
     * when the next event arrives.
     */
    protected VelocityTracker velocityTracker;
    private TouchGestureHandler mouseHandler;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Squared slop, so drag distances can be tested without a square root: with a slop of 8 px the
     * limit is 64, and a move of (6, 6) gives 72 and counts as a drag.
     */
    private int touchSlopSquared;
    /**
     * Separate blinking caret, created on first use by updateMagnifier, that marks where a dragged
     * object would land in the text.
     */
    private SelectionHandler caret;
    private AppScrollAnimator scrollAnimator;
    /**
     * Bounds of the selected text, refreshed on each down: [2]-[0] is the width and [3]-[1] the
     * height given to the text drag in onLongPress.
     */
    private int[] textRegion = new int[4];
    /**
     * Set on each down: 1 when an object is selected, 2 when text is selected, 3 when popupPending
     * is set, else -1. onSingleTapConfirmed drops the tap if that state has changed since the
     * down.
     */
    private int pressKind = -1;
    /**
     * Text offset last shown by the drop caret; -1 when no object is being placed into text.
     */
    private long lastObjectPos = -1;
    /**
     * startX/startY mark the latest down, lastX/lastY the last point used to scroll a component-7
     * section.
     */
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Text that was selected at the last word selection or long press; the long press passes it to
     * the text drag.
     */
    private String selectedText;
    /**
     * Copy of the latest event of any action, moved into content coordinates by offsetByScroll.
     * This class owns it and recycles the old copy before each replacement.
     */
    protected MotionEvent lastDownMotionEvent;
    /**
     * Selection range saved at a formula-bar down when the selection array starts with 1, else -1.
     * A tap whose reference range equals it shows the address conversion popup.
     */
    private long savedSelStart;
    private long savedSelEnd;
    /**
     * downPosX/downPosY hold the down point in view coordinates, used for the 10 px handle
     * threshold and the 50 px long-press drag threshold.
     */
    protected int downPosX = -1;
    protected int downPosY = -1;
    /**
     * downX/downY hold the down point in content coordinates, used for the 1 px still-finger test
     * when an object is moved in dispatchTouch.
     */
    private float downX;
    private float downY;
    /**
     * The x of the point the copy/paste popup is shown at (SimpleTextView.processPopupMenu, with
     * PopupPosition.lastY). No line sets it: that path is reached only through MouseInputHandler's
     * popupRunnable, which only setPopupPending/updatePopup post, and nothing calls those.
     */
    public float x;
    /**
     * True from a formula-bar down until the finger moves past the slop or the touch is cancelled.
     * The in-cell editor is synced on up only when it is false, that is after a drag.
     */
    private boolean tapCandidate;
    /**
     * Decided by the first move past the slop in a scrollable component-7 view, and reset to NONE
     * on every up.
     */
    private OperatorStatus operatorStatus = OperatorStatus.NONE;

    public STWordMouseManager(SimpleTextView host) {
        this.host = host;
        // ViewConfiguration supplies density-scaled thresholds, so slop and fling limits follow
        // the screen.
        touchState = new MouseState(host);
        ViewConfiguration configuration = ViewConfiguration.get(host.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlopSquared = touchSlop * touchSlop;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Handles a third tap, an up within 20 to 500 ms of the last double tap. It selects the
     * focused table cell, a selected shape's whole text, the whole text of a text box, the whole
     * area when the tap is in a page margin, or else the focused paragraph. Each highlight array
     * is {1, 0, start, end}, the same layout whose [2] and [3] the formula-bar path reads as the
     * range. True means the tap was consumed; false, including after any exception, lets the
     * caller carry on.
     */
    private boolean selectOnTap(MotionEvent evt, MotionEvent tapEvt) {
        try {
            Document2 doc = host.getDocument();
            long focusCaretOffset = host.getCaret().getFocusOffset();

            Table table = host.getFTState().getTable();
            if (table != null) {

                // A table view under the tap takes precedence over the table in the FT state.
                FTView ftView = TableViewUtil.findTableView(host, tapEvt.getX(), tapEvt.getY());
                if (ftView != null) {
                    table = ftView.getTable();
                }

                // The tap is consumed without selecting anything when the table does not allow
                // selection.
                if (table == null || !table.getTableAttr().canSelect()) {
                    return true;
                }

                TableElement cell = table.getCell(focusCaretOffset, doc);

                if (cell != null) {

                    host.addHighLight(new long[]{
                            1L,
                            0,
                            cell.getStartOffset(),
                            cell.getEndOffset()});

                    dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                    host.postInvalidate();

                    // Clearing lastTapTime makes a further tap start a new tap count.
                    lastTapTime = -1;
                    return true;
                }
            }

            // For these two area types of the focus offset the tap is not consumed, so the caller
            // carries on with the up.
            long sign = ElementFactory.getAreaType(host.getCaret()
                    .getFocusOffset());
            if (sign == 1152921504606846976L
                    || sign == 2305843009213693952L) {
                return false;
            }

            if (TextControl.isWordType(host.getComponentType())) {
                ShapeObject[] objs = host.getMediator().getSelectedObjects();
                // Only applies when exactly one shape is selected and it holds a TextObject; its
                // own view selects from Long.MIN_VALUE to Long.MAX_VALUE, which covers all of its
                // text.
                if (objs != null && objs.length == 1
                        && objs[0].getDataByPointer() instanceof TextObject) {
                    TextObject text = (TextObject) objs[0]
                            .getDataByPointer();

                    host.getMediator().getView().beginEdit();

                    SimpleTextView eWord = text.getEWord();
                    eWord.select(Long.MIN_VALUE, Long.MAX_VALUE);

                    dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                    eWord.postInvalidate();

                    lastTapTime = -1;

                    return true;
                }
            } else if (TextControl.isTextBoxType(host.getComponentType())
                    || host.getComponentType() == 7
                    || host.getComponentType() == 12) {

                // Component type 7 is consumed without any selection or popup.
                if (host.getComponentType() != 7) {
                    host.select(Long.MIN_VALUE, Long.MAX_VALUE);
                    dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                    host.postInvalidate();

                    lastTapTime = -1;
                }
                return true;
            }

            Point p = host.getMousePoint();

            long pos = host.getViewState().getMVInfo()
                    .getOffsetAtPointer(false);
            PageView2 pgView = BorderUtil.getPageView(host, pos);

            // The margin test compares the mouse x with the page margins scaled by zoom: with a
            // left margin of 90 and zoom 2, any x below 180 selects from 0 to the end of area 0.
            if (sign == 0
                    && pgView != null
                    && (p.getX() < pgView.getLeftMargin()
                    * host.getZoom() || p.getX() > (pgView
                    .getWidth() - pgView.getRightMargin())
                    * host.getZoom())) {
                host.addHighLight(new long[]{
                        1L,
                        0,
                        0,
                        doc.getAreaEndOffset(0)});

                dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                host.postInvalidate();
            } else {
                Element2 para = doc.getParagraph(host.getCaret()
                        .getFocusOffset());

                if (para != null) {
                    // The start is adjusted through WPShapeUtil before it is used as the
                    // paragraph's first offset.
                    long start = WPShapeUtil.adjustOffset(doc, para
                            .getStartOffset(doc));
                    long end = para.getEndOffset(doc);

                    // A paragraph that is only the first '\n' of the text has nothing to select,
                    // so the tap is consumed without a highlight.
                    if (start == 0 && end == 1
                            && host.getText(start, end - start).charAt(0) == '\n') {
                        lastTapTime = -1;
                        return true;
                    }

                    host.addHighLight(new long[]{
                            1L,
                            0,
                            start,
                            end});

                    dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                    host.postInvalidate();
                }
            }

            lastTapTime = -1;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when a SectionView's content cannot fit the visible height or is scrolled past an edge.
     * The view height is brought to model units first: 800 px at zoom 2 is 400, so a content
     * height of 500 is scrollable.
     */
    private boolean isScrollable(LayoutRoot root) {
        if (root instanceof SectionView) {
            SectionView section = (SectionView) root;
            float viewHeight = (float) host.getVisibleRect().getHeight()
                    / host.getZoom();
            float sectionY = section.getY() + section.getScrollY();
            float sectionHeight = (section.getContentHeight());
            return sectionHeight > viewHeight || sectionY < 0
                    || sectionY + sectionHeight > viewHeight;
        }
        return false;
    }

    private boolean ignoreEvent() {
        return true;
    }

    /**
     * Shows the insertion caret at the text position under a dragged object.
     *
     * @return whether the position lies in the document text
     */
    public boolean updateMagnifier(MotionEvent evt, ShapeObject shapObj) {

        // Multi-touch never places the drop caret.
        if (evt.getPointerCount() > 1) {
            return false;
        }

        if (shapObj != null) {

            if (caret == null) {
                caret = new WPCaretHandler(host) {
                    // Start time for the blink phase of this drop caret.
                    private long blinkStart = SystemClock.uptimeMillis();

                    @Override
                    public boolean isReadOnly() {
                        // True in every odd-numbered blink interval since creation; with an
                        // interval of 530 ms that is 530 to 1059 ms, 1590 to 2119 ms, and so on.
                        long time = SystemClock.uptimeMillis() - blinkStart;
                        return ((time / this.getBlinkInterval()) % 2 == 1);
                    }

                    @Override
                    public void showCaretAt(long offset, boolean show, boolean order) {

                    }
                };

                caret.setCaretStyle(host
                        .getResources()
                        .getColor(R.color.yozo_ui_caret_color));
                caret.setBlinkRate(530);
            }

            // One tenth of this dimension is taken off the touch y, so the caret is looked up a
            // little above the finger.
            float baseline = host.getResources().getDimension(R.dimen.size_10_cm) / 10;


            // Uses the scroll-offset copy of the current event, so the offset is found in content
            // coordinates.
            Point changedPoint = new Point((int) lastDownMotionEvent.getX(), (int) lastDownMotionEvent.getY());

            long pos = SelectionOps.offsetAt(host, changedPoint);

            float y = lastDownMotionEvent.getY() - baseline;
            // When SelectionOps finds no offset (a negative result), the position is read straight
            // from x/y; otherwise it is refined near the found offset.
            pos = pos < 0 ? host.getUI().getOffsetAtXY(lastDownMotionEvent.getX(), y, hitResult, false) :
                    host.getUI().getOffsetNear(pos, lastDownMotionEvent.getX(), y, hitResult, false);
            long sign = ElementFactory.getAreaType(pos);
            // Only area type 0 accepts the object. Marking the shape mouse makes onDrag or
            // finishObjectMove place the object at lastObjectPos.
            if (sign == 0) {
                ((WPShapeMouseEvent) getAutoShapeMouse())
                        .setProcessObjInText(true);
                caret.setVisibleFlag(false);
                caret.setVisible(true);
                caret.setShowCaret(true);
                // The caret is moved only when the offset changes. The flag passed to selectAt
                // tells whether the finger is in the right half of the view.
                if (pos != lastObjectPos) {
                    if (evt.getX() > host.getWidth() / 2)
                        caret.selectAt(pos, true);
                    else
                        caret.selectAt(pos, false);
                    lastObjectPos = pos;
                }
            } else {
                // Off the text the caret is not moved, but the view still auto-scrolls near its
                // edges.
                adjustScroll(evt);
                return false;
            }

            adjustScroll(evt);

            return true;
        }
        return false;
    }

    /**
     * Returns a copy of the event translated by the current scroll position.
     */
    public MotionEvent offsetByScroll(MotionEvent c) {

        float x = c.getX() + host.getScrollX();
        float y = c.getY() + host.getScrollY();

        MotionEvent evt = MotionEvent.obtain(
                c.getDownTime(),
                c.getEventTime(),
                c.getAction(),
                c.getPointerCount(),
                x, y,
                c.getPressure(), c.getSize(),
                c.getMetaState(),
                c.getXPrecision(), c.getYPrecision(),
                c.getDeviceId(), c.getEdgeFlags());

        return evt;
    }

    /**
     * c is the raw event, used for tool type and button state; evt is the scroll-offset copy, used
     * for all positions and for the action switch.
     */
    public boolean dispatchTouch(View view, MotionEvent c, MotionEvent evt) {

        if (host.getUndoManager() != null) {
            host.getUndoManager().editBreak();
        }
        boolean text = TextControl.isWordType(host.getComponentType());
        boolean object = host.isSelectObject();

        // Lets a non-finger press with the secondary button take the onTouchDown path below.
        int toolType = c.getToolType(0);
        int buttonState = c.getButtonState();

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:

                getTouchState().getViewInfo()
                        .updateSelectionAt(new Point((int) evt.getX(),
                                (int) evt.getY()), false);

                // A down closes the copy/paste popup unless an object is selected.
                if (!object) {
                    CopyPasteDialog.closeCopyPasteInstance();
                }

                // By operator precedence this reads (text view and not on a table border) or text
                // box. A down on the highlight is then consumed before onTouchDown, so the current
                // selection is kept.
                if (text && !TableCellUtil.isOnTableBorder(host, evt.getX(), evt.getY())
                        || TextControl.isTextBoxType(host.getComponentType())) {
                    com.android.java.awt.geom.Point2D.Float fp = new com.android.java.awt.geom.Point2D.Float(evt.getX(),
                            evt.getY());
                    float scale = TextControl.getInstance().getCurrentViweZoom(host);
                    com.android.java.awt.geom.Point2D.Float fp_2 = new com.android.java.awt.geom.Point2D.Float();
                    TableViewUtil.toModelPoint(fp.x, fp.y, fp_2, scale);
                    int ftState = TableViewUtil.getMoveState(host, fp_2);

                    if (ftState != 23 &&
                            ftState != 22 &&
                            !host.isWriteFlag() &&
                            host.getHighlighter()
                                    .hitTest(evt.getX(), evt.getY(), false)) {
                        handleTouched = true;
                        return true;
                    }
                }

                downX = evt.getX();
                downY = evt.getY();

                host.setDoubleClick(false);

                // For component type 0 with a collapsed selection, no selected objects and no
                // secondary-button press, the down is not routed to onTouchDown; every other down
                // is.
                if (host.getComponentType() == 0
                        && host.getSelectionStart() == host.getSelectionEnd()
                        && (host.getMediator() == null
                        || host.getMediator().getSelectedObjects() == null || host
                        .getMediator().getSelectedObjects().length <= 0)
                        && !((toolType != MotionEvent.TOOL_TYPE_FINGER) && (buttonState == MotionEvent.BUTTON_SECONDARY))) {

                } else {
                    onTouchDown(view, evt);
                }
                break;

            case MotionEvent.ACTION_UP:

                // When an object in a text view is released without having moved and its text is
                // not being edited, the keyboard is hidden.
                if (text && object && !isMoveActive()
                        && !host.getMediator().getView().isEditing()) {
                    host.hideSoftInput();
                }

                // The select popup is sent only with a text selection that is not in ink mode, has
                // no selected object, has no table processing, and whose FT state exists and is
                // not moving.
                if (host.isInkMark() || object || !host.isSelect() ||
                        (TableCellUtil.isTableProcessing(host, null,
                                host.getFTState(), true)))
                    ;
                else if (host.getFTState() == null
                        || host.getFTState().isMoving()) {

                } else {
                    dispatchPopupEvent(evt, TextActionMenu.MODE_SELECT);
                }

                // With an object selected, onTouchCancel handles the up, and when it reports
                // handled, onTouchUp is skipped and handleTouched stays as it was.
                if (object && onTouchCancel(view, evt)) {
                    return true;
                }

                boolean r = onTouchUp(view, evt);

                if (host.isWriteFlag()) {

                }

                handleTouched = false;

                return r;

            case MotionEvent.ACTION_MOVE:

                // In magnifier mode a move with no selection acts as a new down, and it is
                // consumed if it still produces no selection.
                if (host.isMagnifier() && text) {
                    if (!host.isSelect()) {
                        this.onTouchDown(view, evt);
                    }

                    if (!host.isSelect()
                    ) {
                        return true;
                    }
                }

                int hit = host.getFTState().getMoveState();

                // While a table is being dragged, or the move state is 22 or 23, the move goes to
                // shouldSkipTouch instead of the selection code.
                if (host.getFTState().isDragging() ||
                        hit == 23 ||
                        hit == 22) {
                    return shouldSkipTouch(view, evt);
                }

                // A move goes on only when selecting, writing, moving an object, inking, in a
                // non-word view or outside the main text. A plain caret drag in main text is
                // consumed here.
                if (host.isSelect() || host.isSelectStatus()
                        || host.isWriteFlag() || object || host.isInkMark()
                        || !text
                        || TextControl.isOutsideMainText(host.getCaret().getFocusOffset())) {

                } else {
                    return true;
                }
                boolean finish = false;

                // finish holds unless an object in a text view fails the test. The test passes
                // when the layout is finished or extends past the object's offset, and the finger
                // has moved more than 1 px or more than one pointer is down.
                if (object && text && !((host.isOffFinishLayout() || host
                        .getLayoutEndOffset() > host.getSelectObjectOffset())
                        && !(evt.getPointerCount() == 1
                        && Math.abs(evt.getX() - downX) <= 1 && Math
                        .abs(evt.getY() - downY) <= 1)))
                ;
                else {
                    finish = true;

                }
                if (finish) {
                    // Looks up the top of the selection start in the view, so the handle lift
                    // below never moves the point above it.
                    long firstPos = host.getSelectionStart();
                    SectionView2 section = (SectionView2) BorderUtil.getPageView(host,
                            firstPos);
                    float y = evt.getY();


                    if (section != null) {
                        FloatRectangle bounds = new FloatRectangle();
                        section.modelToView(firstPos, false, bounds);
                        y = bounds.y;
                    }

                    // while dragging a selection handle, keep the touch point above the handle
                    if (handleTouched) {
                        // A move at y 300 with the selection top at 200 is sent at 260; at y 230
                        // the 40 px lift would pass 200, so y stays.
                        if (evt.getY() - 40 > y) {
                            evt.setLocation(evt.getX(), evt.getY() - 40);
                        } else {
                            evt.setLocation(evt.getX(), evt.getY());
                        }
                    }
                    // In a component-7 view whose gesture handleTouch has chosen as a scroll, the
                    // move is not sent to the selection drag.
                    if (host.getComponentType() == 7 && operatorStatus == OperatorStatus.SCROLL) {
                        return true;
                    }
                    return dispatchMove(view, c, evt);

                }
                break;

        }

        return true;
    }

    public boolean consumeTouch(View view, MotionEvent evt) {
        return false;

    }

    protected void resetTouchState(View view, MotionEvent c) {
        host.setRestorSaveDotFlag(false);

        // Decides outOfView for the touch that starts here.
        if (host.getVisibleRect().contains(c.getX(), c.getY())) {
            outOfView = false;
        } else {
            outOfView = true;
        }

        host.setKeyPressing(false);
    }

    public boolean onDrag(DragEvent event) {

        TouchGestureListener objMouse = getAutoShapeMouse();

        // Runs only while updateMagnifier has marked the object as being placed in text. It hides
        // the drop caret, lets the shape mouse finish at the drop point with lastObjectPos, then
        // clears both marks.
        if (((WPShapeMouseEvent) objMouse).isProcessObjInText()) {
            SelectionHandler caret = getCaret2();

            if (caret != null) {
                caret.setVisibleFlag(true);
                caret.setVisible(false);
                caret.setShowCaret(false);
            }
            ((WPShapeMouseEvent) objMouse).setLastObjectPos(lastObjectPos);
            ((WPShapeMouseEvent) objMouse).finishResizeOrMove(event.getX(),
                    event.getY());
            ((WPShapeMouseEvent) objMouse).setLastObjectPos(null);
            ((WPShapeMouseEvent) objMouse).setProcessObjInText(false);
            lastObjectPos = -1;

            return true;
        }

        return false;
    }

    public void clearLock() {
        lockType = -1;
    }

    /**
     * Drops the state of a touch in progress (lock, move, block, drag and action type), so that
     * the next touch starts clean: after a key edit, a drop, a mode change or when a shape's text
     * edit stops under the finger.
     */
    public void resetMouseState() {
        // clearLock drops any lock type, not just that of a given caller.
        clearLock();
        setMoving(false);
        setBlocked(false);
        MouseState state = getTouchState();
        if (state != null) {
            state.setDragging(false);
            state.setActionType((byte) 0);
        }
    }

    public void unlock(byte type) {
        if (lockType != -1 && lockType == type) {
            lockType = -1;
        }
    }

    /**
     * Same finishing steps as onDrag, using a touch event's point instead of a drag event's.
     */
    protected boolean finishObjectMove(MotionEvent evt) {
        TouchGestureListener objMouse = getAutoShapeMouse();

        if (((WPShapeMouseEvent) objMouse).isProcessObjInText()) {
            SelectionHandler caret = getCaret2();

            if (caret != null) {
                caret.setVisibleFlag(true);
                caret.setVisible(false);
                caret.setShowCaret(false);
            }
            ((WPShapeMouseEvent) objMouse).setLastObjectPos(lastObjectPos);
            ((WPShapeMouseEvent) objMouse).finishResizeOrMove(evt.getX(),
                    evt.getY());
            ((WPShapeMouseEvent) objMouse).setLastObjectPos(null);
            ((WPShapeMouseEvent) objMouse).setProcessObjInText(false);
            lastObjectPos = -1;

            return true;
        }

        return false;
    }

    protected void onPreTouch(View v, MotionEvent c) {
        return;
    }

    protected boolean consumeOutOfView() {
        // Reports true once per out-of-view touch and also drops the lock taken at the down.
        if (outOfView) {
            outOfView = false;
            clearLock();

            return true;
        }

        return false;
    }

    public void ensureScrollAnimator() {
        if (scrollAnimator == null) {
            scrollAnimator = new AppScrollAnimator(createScrollCallback());
        }
    }

    /**
     * Feeds the tracked pointer's position to the animator. False when the animator is missing or
     * pointerId is not in this event.
     */
    public boolean updateScrollAnimator(MotionEvent evt) {
        if (scrollAnimator != null) {
            int pointIndex = evt.findPointerIndex(pointerId);

            if (pointIndex >= 0 && pointIndex < evt.getPointerCount()) {
                scrollAnimator.setCurrentPosition(evt.getX(pointIndex),
                        evt.getY(pointIndex));
                return true;
            }
        }

        return false;
    }

    public void startAutoScroll() {
        if (scrollAnimator != null) {
            // Starts scrolling only when the animator allows at least one direction.
            if (scrollAnimator.canHorAutoScroll()
                    || scrollAnimator.canVerAutoScroll()) {
                scrollAnimator.startScroll(downTime, pointerId);
            }
        }
    }

    /**
     * Scrolls the view when the point is near an edge of the visible area.
     */
    public void autoScrollIfNeeded(float x, float y) {

        // Only word-type views auto-scroll here.
        if (!TextControl.isWordType(host.getComponentType())) {
            return;
        }

        // Shrinks the visible rect by 20 dp on each side: a point inside that inner area does not
        // scroll, and a point beyond it scrolls 40 px per call toward the edge it crossed, on both
        // axes when near a corner.
        int inset = Units.dpToPx(host.getContext(), 20);
        Rectangle rect = host.getVisibleRect();
        rect.x += inset;
        rect.y += inset;
        rect.width -= 2 * inset;
        rect.height -= 2 * inset;

        if (rect.contains(x, y)) {
            return;
        }

        int dx = 0, dy = 0;

        if (y >= rect.y + rect.height) {
            dy = 40;
        } else if (y <= rect.y) {
            dy = -40;
        }

        if (x >= rect.x + rect.width) {
            dx = 40;
        } else if (x <= rect.x) {
            dx = -40;
        }

        host.onScrollBy(null, null, dx, dy, false);

    }

    public void restoreSelection() {
        // Restores the selection offsets held by the main app instance ([0] start, [1] end).
        host.select(MainApp.getInstance().getSelectOff()[0],
                MainApp.getInstance().getSelectOff()[1]);
    }

    public void registerAutoShapeMouse(byte type) {
    }

    public void lock(byte type) {
        if (lockType == -1) {
            lockType = type;
        }
    }

    public void registerMouseHandler(byte type) {
        // The type is not used. One handler is created and put back under the same key on each
        // call.
        if (mouseHandler == null) {
            mouseHandler = new TouchGestureHandler(host);
        }

        handlers.put("mouseHandler", mouseHandler);
    }

    public void setScrollIntercept(boolean mode) {
    }

    public void setMoving(boolean mode) {
        moveActive = mode;
    }

    public void setBlocked(boolean mode) {
        blocked = mode;
    }

    public void showPopupMenu(byte type) {
        // Only these types install the popup, and the TextActionMenu is created once and reused.
        if (type == 2 || type == 3 || type == 7 || type == 8 || type == 9 || type == 7) {
            if (popupMenu == null) {
                popupMenu = new TextActionMenu(host);
            }
            setPopupMenu(popupMenu);
        }

    }

    /** Shows the copy/paste popup above the point (x, y) of the text view. */
    public void showPopupMenu(float x, float y) {
        CopyPasteDialog.getCreateInstance(host.getContext()).show(host, (int) x, (int) y);
    }

    public void setPopupMenu(MouseHandler handler) {
        handlers.put("popupMenu", handler);
    }

    public void setGestureActive(boolean mode) {
        return;
    }

    /**
     * Handles the raw touch events of the text view.
     */
    public boolean handleTouch(View v, MotionEvent c) {

        // Value returned by the early exits below; the last line of the method returns true in any
        // case.
        boolean restorSave = false;

        float x = c.getX();
        float y = c.getY();

        if (c.getAction() == MotionEvent.ACTION_DOWN) {
            // Captured at each down, before a long press may need it for a text drag.
            textRegion = host.getTextSelectRegion();
        }

        //初始化滑动控制器
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(c);

        if (!host.mScroller.computeScrollOffset()) {

        } else {

        }

        switch (c.getAction()) {

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                // Every up resets the scroll/select choice. A long press lifted in component type
                // 7 selects the word under the finger and cancels tap counting.
                operatorStatus = OperatorStatus.NONE;
                if (host.getComponentType() == 7 && longPressed) {
                    host.selectText(c.getX(), c.getY());
                    selectedText = host.getSelectedText();
                    lastTapTime = -1;
                }
                longPressed = false;
                break;
        }

        // Bails out only after the velocity and up bookkeeping above have run.
        if (MainApp.getInstance() == null || touchLocked) {
            return true;
        }

        // The previous copy is recycled before being replaced, so from here on lastDownMotionEvent
        // holds this event in content coordinates.
        if (lastDownMotionEvent != null) {
            lastDownMotionEvent.recycle();
            lastDownMotionEvent = null;
        }

        lastDownMotionEvent = offsetByScroll(c);

        // Formula-bar text area: this branch handles every action itself and returns, so the
        // gesture detector and the code below never see these events.
        if (host instanceof FTextArea) {
            ((FTextArea) host).setCaretUpdatedByTouching(true);
            switch (c.getAction()) {
                case MotionEvent.ACTION_UP:
                    //计算当前滑动结点的瞬时速度
                    final VelocityTracker tracker = this.velocityTracker;
                    final int pointerId = c.getPointerId(0);
                    // Velocity in pixels per second, capped at the maximum fling speed, for the
                    // first pointer.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = tracker.getYVelocity(pointerId);
                    final float velocityX = tracker.getXVelocity(pointerId);

                    // Scroll moves opposite to the finger, so -velocity is the scroll direction.
                    // Each axis needs room that way: at scrollX 0 with velocityX +300, -300 is not
                    // above 0 and scrollX is not above 0, so x cannot fling.
                    boolean edgeXRange = host.getScrollX() > 0 || -velocityX > 0;
                    edgeXRange &= host.getScrollX() < host.getScrollXRange()
                            || -velocityX < 0;
                    boolean edgeYRange = host.getScrollY() > 0 || -velocityY > 0;
                    edgeYRange &= host.getScrollY() < host.getScrollYRange()
                            || -velocityY < 0;


                    // A fling needs either speed above the minimum and room on some axis;
                    // otherwise springBack pulls the view back into range and only invalidates
                    // when it did move.
                    if ((Math.abs(velocityY) > this.minFlingVelocity)
                            || (Math.abs(velocityX) > this.minFlingVelocity)) {
                        if (edgeXRange || edgeYRange) {
                            final int maxOverScrollRange = ((FTextArea) host)
                                    .getOverScrollLimit();

                            host.getScroller().fling(host.getScrollX(),
                                    host.getScrollY(), (int) (-velocityX),
                                    (int) (-velocityY), 0,
                                    host.getScrollXRange(), 0,
                                    host.getScrollYRange(), maxOverScrollRange,
                                    maxOverScrollRange);

                            host.invalidate();
                        } else {
                            if (host.getScroller().springBack(
                                    host.getScrollX(), host.getScrollY(), 0,
                                    host.getScrollXRange(), 0,
                                    host.getScrollYRange())) {
                                host.invalidate();
                            }
                        }
                    } else {
                        if (host.getScroller().springBack(
                                host.getScrollX(), host.getScrollY(), 0,
                                host.getScrollXRange(), 0,
                                host.getScrollYRange())) {
                            host.invalidate();
                        }
                    }

                    // Recycled on each up; the next handleTouch obtains a new tracker.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }

                    // Read-only and signing views stop after the fling, without syncing or opening
                    // references.
                    if (MainApp.getInstance().isReadOnlyView()
                            || MainApp.getInstance().isSignView()) {
                        ((FTextArea) host).setCaretUpdatedByTouching(false);
                        return true;
                    }

                    SheetView sheets = MainApp.getInstance().getActiveTable();

                    long pos = host.getCaret().getFocusOffset();

                    boolean show = true;

                    ReferenceSpan addr = null;

                    // When the leaf view at the caret has formula style 1, the cell reference
                    // under the caret is looked up.
                    LayoutView layout = BorderUtil
                            .getLeafView(host, pos, true);
                    if (layout != null) {
                        Element2 ele = layout.getElement();
                        if (host.getDocument().getAttributeStyleManager()
                                .getFormula(ele.getAttributes()) == 1) {
                            addr = ((FTextArea) host).getCurrentAddress(pos);
                        }
                    }

                    if (addr == null) {
                        pos = host.getCaret()
                                .getFocusOffset();

                        layout = BorderUtil.getLeafView(host, pos, true);
                        if (layout != null) {
                            Element2 ele = layout.getElement();
                            if (host.getDocument().getAttributeStyleManager()
                                    .getFormula(ele.getAttributes()) == 1) {
                                addr = ((FTextArea) host)
                                        .getCurrentAddress(pos);
                            }
                        }
                    }

                    CellEditorHost editor = sheets.getCellEditor();

                    // keep the in-cell editor in step with the formula bar
                    if (!tapCandidate && host.isFormulaEditor
                            && sheets.isEditing() && editor != null) {
                        InCellEditor cellEditor = (InCellEditor) editor;
                        long offset = cellEditor.getStartOffset();
                        SimpleTextView component = cellEditor
                                .getCellEditor();

                        try {
                            component.getCaret().setVisible(false);

                            long editPos2 = (int) FormulaBar.formula.getCaret()
                                    .getFocusOffset();
                            long selectionStart = FormulaBar.formula
                                    .getSelectionStart();
                            long selectionEnd = FormulaBar.formula
                                    .getSelectionEnd();

                            editPos2 += offset;
                            long editStartPos2 = (int) selectionStart + offset;
                            long editEndPos2 = (int) selectionEnd + offset;

                            try {

                                // The cell editor is changed only when caret or selection differ,
                                // and the formula bar selection is then set again to the values
                                // read above.
                                if (component.getCaret().getFocusOffset() == editPos2
                                        && component.getSelectionStart() == editStartPos2
                                        && component.getSelectionEnd() == editEndPos2) {

                                } else {
                                    component.getCaret().moveCaret(editPos2);

                                    component.select(editStartPos2, editEndPos2);

                                    FormulaBar.formula.select(
                                            selectionStart,
                                            selectionEnd);
                                }
                            } catch (Exception e) {

                            }
                        } catch (Exception anyE) {
                        }
                    }

                    if (addr != null) {
                        // A tap inside a reference selects all of it and keeps the keyboard
                        // hidden. When the down already had exactly that selection, the address
                        // conversion popup is shown.
                        if (pos >= addr.getStartIndex()
                                && pos < addr.getEndIndex()) {
                            show = false;

                            if (savedSelStart == addr.getStartIndex()
                                    && savedSelEnd == addr.getEndIndex()) {
                                host.getCaret().setVisible(true);
                                ((TextActionMenu) host.getMouseManager()
                                        .getPopupMenu()).showAddressConvert(addr);
                            }
                            host.getCaret().moveCaret(addr.getStartIndex());
                            host.getCaret().jumpTo(addr.getEndIndex());
                        } else {
                            host.getCaret().setVisible(true);
                        }

                        CellReference ref = addr.getRef();

                        // A sheet id of -1 stands for the sheet being edited. A reference to
                        // another sheet switches to its tab by name, provided its index is found.
                        int sheetX = ref.getSheetIdOfBook();

                        if (sheetX == -1
                                && sheets.getEditingSheet() != null) {
                            sheetX = sheets.getEditingSheet().getID();
                        }

                        if (sheetX != -1
                                && sheetX != sheets.getActiveSheet().getID()) {
                            sheetX = sheets.getModel().getSheetIndex(sheetX);
                            if (sheetX >= 0) {
                                YozoApplication
                                        .getInstance()
                                        .performActionEvent(
                                                416,
                                                sheets.getSheetTabBar()
                                                        .getSheetsName()[sheetX]);
                            }
                        }

                        // Selects the referenced range on the sheet and makes its first cell
                        // active.
                        sheets.getSelectRange().selectMatchingRange(ref);
                        sheets.setActiveCell(-1,
                                ref.startRow,
                                ref.startCol);

                    }

                    if (show) {
                        host.showSoftInput();
                    }

                    break;
                case MotionEvent.ACTION_DOWN:

                    startX = x;
                    startY = y;

                    downPosX = (int) c.getX();
                    downPosY = (int) c.getY();

                    // A new touch stops any running fling.
                    if (!host.getScroller().isFinished()) {
                        host.getScroller().abortAnimation();
                    }

                    if (MainApp.getInstance().isReadOnlyView()
                            || MainApp.getInstance().isSignView()) {

                        break;
                    }

                    // Saves the selection of this down for the second-tap check in the up branch.
                    long[] selInfo = host.getCaret().getSelectionArray();
                    if (selInfo != null && selInfo[0] == 1L) {
                        savedSelStart = selInfo[2];
                        savedSelEnd = selInfo[3];
                    } else {
                        savedSelStart = -1;
                        savedSelEnd = -1;
                    }

                    tapCandidate = true;

                    // The offset copy is routed through the host's mouse manager and recycled
                    // right after.
                    MotionEvent evt = offsetByScroll(c);

                    host.getMouseManager().dispatchTouch(v, c, evt);

                    evt.recycle();

                    sheets = MainApp.getInstance().getActiveTable();

                    // If the sheet is not editing, editing of the active cell starts with its
                    // caret hidden, and the formula bar caret is then put back at the offset read
                    // before the start.
                    if (!sheets.isEditing()) {

                        long offset = FormulaBar.formula.getCaret()
                                .getFocusOffset();

                        Worksheet sh = sheets.getActiveSheet();
                        int row = sh.getActiveRow();
                        int col = sh.getActiveColumn();

                        if (sheets.startEditing(row, col, false, false, false)) {

                            sheets.getCellEditor()
                                    .getCellEditor().getCaret().setVisible(
                                    false);

                        }

                        FormulaBar.formula.getCaret().moveCaret(offset);

                    } else {
                        editor = sheets.getCellEditor();

                        if (editor != null) {
                            InCellEditor cellEditor = (InCellEditor) editor;
                            SimpleTextView component = cellEditor
                                    .getCellEditor();

                            // When the sheet is already editing, the cell editor's highlight is
                            // cleared and its caret moved to the formula bar caret plus the
                            // editor's start offset, if they differ.
                            if (component.isSelect()) {
                                component.getHighlighter().clearAll();
                            }

                            long offset = cellEditor.getStartOffset();

                            long editPos1 = FormulaBar.formula.getCaret()
                                    .getFocusOffset();

                            long cellEditPos1 = component.getCaret()
                                    .getFocusOffset();
                            if (cellEditPos1 != offset + editPos1) {
                                component.getCaret().moveCaret(
                                        offset + editPos1);
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) (x - startX);
                    int moveY = (int) (y - startY);
                    // Past the slop the touch is no longer a tap and becomes a selection drag with
                    // the offset copy.
                    if (moveX * moveX + moveY * moveY > touchSlopSquared) {
                        tapCandidate = false;
                        dispatchMove(host, c, lastDownMotionEvent);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tapCandidate = false;
                    break;
                default:
                    break;
            }

            ((FTextArea) host).setCaretUpdatedByTouching(false);

            return true;
        }

        // A pending long press turns this up into the normal popup and consumes it.
        if (longPressPending && c.getAction() == MotionEvent.ACTION_UP) {
            host.getMouseManager().dispatchPopupEvent(c, TextActionMenu.MODE_NORMAL);

            longPressPending = false;
            return true;
        } else if (c.getAction() == MotionEvent.ACTION_UP) {

            // Any up ends select status, and so does a down that finds it set.
            host.setSelectStatus(false);

        } else if (c.getAction() == MotionEvent.ACTION_DOWN
                && host.isSelectStatus()) {
            host.setSelectStatus(false);
        } else if (c.getAction() == MotionEvent.ACTION_MOVE) {
            velocityTracker.addMovement(c);

            int deltaX = Math.abs(downPosX - (int) c.getX());
            int deltaY = Math.abs(downPosY - (int) c.getY());

            // A non-empty selection ends handle mode and hides the caret, unless mode is 1.
            if (mode != 1 &&
                    host.getSelectionStart() != host.getSelectionEnd()) {
                handleMode = -1;

                host.getCaret().setShowCaret(false);

                host.getMouseManager().setScrollIntercept(false);
            }

            // Dragging the caret handle in content coordinates. Between the caret's top and the
            // bottom of the control rect, y is pinned 2 px above the caret's bottom, so the caret
            // stays on its line until the finger leaves that band.
            if (handleMode > 0) {
                float cx = host.getScrollX() + c.getX();
                float cy = host.getScrollY() + c.getY();

                Rectangle rect = host.getControlPointRect();
                SelectionHandler caret = host.getCaret();
                //当前点击事件在CtonrolPoint中但是没有达到创建的CaretPoint高度时。
                float moment = (cy >= caret.getCaretPoint().y && cy <=
                        rect.getY() + rect.getHeight()) ?
                        caret.getCaretPoint().y + caret.getCaretHeight() - 2 :
                        cy;
                caret.moveCaret(host.getUI()
                        .getOffsetAtXY(cx, moment, hitFlags, false));

                caret.setShowCaret(true);

                restorSave = false;
                return restorSave;
            }
            int docType = host.getComponentType();
            LayoutRoot root = host.getUI().getView().getRoot();
            // For a scrollable component-7 view the first move past the slop picks one action for
            // the whole gesture: horizontal when |dx| exceeds twice |dy|, so (30, 10) selects and
            // (10, 30) scrolls.
            if (docType == 7 && isScrollable(root)) {
                float offsetY = lastY - y;
                int deltaX2 = (int) (x - startX);
                int deltaY2 = (int) (y - startY);
                if (deltaX2 * deltaX2 + deltaY2 * deltaY2 > touchSlopSquared) {
                    boolean horizontal = Math.abs(deltaX2) > Math.abs(deltaY2) * 2;
                    if (operatorStatus == OperatorStatus.NONE) {
                        operatorStatus = horizontal ? OperatorStatus.SELECT : OperatorStatus.SCROLL;
                    }
                    if (operatorStatus == OperatorStatus.SCROLL && root instanceof SectionView) {
                        SectionView sectionView = (SectionView) root;
                        float y2 = sectionView.getScrollY();
                        // The finger delta is turned into model units: a 10 px move up at zoom 2
                        // lowers scrollY by 5. newY is then clamped so the top cannot go past the
                        // section start, and the bottom clamp never exceeds the current scrollY.
                        float newY = sectionView.getScrollY() - offsetY / host.getZoom();
                        float maxHeight = ((float) host.getVisibleRect().getHeight()) / host.getZoom();
                        float maxYTopOffset = -sectionView.getY();
                        if (newY > maxYTopOffset) {
                            newY = maxYTopOffset;
                        } else {
                            float maxYBottomOffset = Math.min(-(sectionView.getContentHeight() + sectionView.getY() - maxHeight), y2);
                            if (newY < maxYBottomOffset) {
                                newY = maxYBottomOffset;
                            }
                        }
                        sectionView.setScrollOffset(0f, newY);
                    }
                    lastX = x;
                    lastY = y;
                    host.invalidate();
                }
            }
            // Moving more than 10 px from the down on either axis ends handle mode.
            if (Math.abs(deltaX) <= 10 && Math.abs(deltaY) <= 10) {
            } else {
                handleMode = -1;
            }

            gestureType = -1;

        }

        boolean select = false;

        if (c.getAction() == MotionEvent.ACTION_DOWN
                || c.getAction() == MotionEvent.ACTION_UP) {

            if (c.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = x;
                startX = x;

                lastY = y;
                startY = y;

                handleMode = -1;
                gestureType = 0;

                downPosX = (int) c.getX();
                downPosY = (int) c.getY();

                // On app type 0 a down starts in caret mode, unless objects are selected. A
                // collapsed selection touched inside the control point rect (content coordinates)
                // sets handle mode 1 and returns before the gesture detector.
                if (host.APP_TYPE == 0) {
                    handleMode = 0;

                    if (host.getMediator()
                            .getSelectedObjects() != null
                            && host.getMediator()
                            .getSelectedObjects().length > 0) {
                        handleMode = -1;
                    }

                    x = c.getX();
                    y = c.getY();

                    x += host.getScrollX();
                    y += host.getScrollY();

                    if (host.getSelectionStart() == host.getSelectionEnd()
                            && host.getControlPointRect().contains(x, y)) {
                        handleMode = 1;

                        restorSave = true;
                        return restorSave;
                    }
                } else {
                    handleMode = -1;
                }
            }
            // Down or up ends any pinch. After a real pinch the view is fitted to the screen, and
            // select is set so this up does not reset the scroll.
            pinchDistance = -1;
            if (pinchScale != 0) {
                pinchScale = 0;
                host.fitScreenSize();
                select = true;
                zoomAnchor = null;
            }
            host.setMutilPointZoom(false);

            if (c.getAction() == MotionEvent.ACTION_UP) {
                if (host.APP_TYPE == 0) {
                    if (host.getSelectionEnd() == host.getSelectionStart()) {

                        // An up with a collapsed selection: handle mode 1 returns at once, and
                        // mode 0 shows the caret again.
                        if (handleMode == 1) {
                            restorSave = true;

                            return restorSave;
                        } else if (handleMode == 0) {
                            host.getCaret().setShowCaret(true);

                            host.postInvalidate();
                        }
                    }
                }
            }
        }

        if (!host.getScroller().isFinished()) {
            if (c.getAction() == MotionEvent.ACTION_DOWN) {
                host.getScroller().abortAnimation();
            }
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(c);

        setGestureActive(true);

        if (!host.hasFocus()) {
            host.requestFocus();
        }

        Rectangle rect = host.getVisibleRect();

        // The gesture detector gets raw view coordinates. Listener callbacks that need content
        // positions make their own offsetByScroll copies.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
            gestureDetector.setIsLongpressEnabled(true);
        }

        gestureDetector.onTouchEvent(c);

        if (host.isScrolling() && c.getAction() == MotionEvent.ACTION_UP) {
            host.setScrolling(false);
            host.postInvalidate();
        }

        // By precedence, editing code below runs for (not normal view and editable) or a move or a
        // non-word view. A word view in normal or read-only view consumes its down and up here, so
        // only the gesture detector acts on them.
        if (!host.isNormalView() && host.isEditable() || c.getAction() == MotionEvent.ACTION_MOVE
                || !TextControl.isWordType(host.getComponentType())) {
        } else {
            if (c.getAction() == MotionEvent.ACTION_UP) {
                host.resetScoll();
            }

            if (c.getAction() == MotionEvent.ACTION_UP
                    || c.getAction() == MotionEvent.ACTION_CANCEL) {
                ignoreEvent();
            }

            return true;
        }

        // The shape mediator follows the touch location, except during moves while an object is
        // selected.
        if (TextControl.isWordType(host.getComponentType())
                && (!host.isSelectObject() || lastDownMotionEvent
                .getAction() != MotionEvent.ACTION_MOVE)) {
            ((WPShapeMediator) host.getMediator()).setViewLocation(host,
                    lastDownMotionEvent);

        }

        switch (lastDownMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pinchDistance = -1;

                if (!host.getScroller().isFinished()) {
                    host.getScroller().abortAnimation();
                }

                y = lastDownMotionEvent.getY();

                // A down ends any IME composition and restarts input, so composing text does not
                // carry over to the new position.
                if (host.getInput() != null) {

                    host.getInput()
                            .finishComposingText();

                    InputMethodManager im = (InputMethodManager) host
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    im.restartInput(host);
                }

                // The caret stays hidden in word-processor states 354 and 356 and in read-only
                // view.
                if (TextControl.isWordType(host.getComponentType())
                        && host.getWordProcessor() != null
                        && (host.getWordProcessor().getState() == 354
                        || host.getWordProcessor().getState() == 356) || MainApp
                        .getInstance().isReadOnlyView()) {
                    host.getCaret().setVisible(false);
                } else {
                    host.getCaret().setVisible(true);
                }

                setMoving(false);

                // A down 20 to 500 ms after the last double tap returns before dispatchTouch, so a
                // third tap leaves the caret in place for selectOnTap on its up.
                if (lastTapTime > 0) {
                    long tapTime = lastDownMotionEvent.getEventTime() - lastTapTime;

                    if (tapTime > 20 && tapTime < 500) {

                        restorSave = true;
                        return restorSave;
                    }
                }

                rect = host.getVisibleRect();

                break;
            case MotionEvent.ACTION_MOVE:

                setMoving(true);
                host.setAdjustVisible(false);

                // While blocked, moves only update the page label.
                if (isBlocked()) {
                    PageNumberIndicator.getInstance().showPageLabel(c, host);
                    return true;
                }
                // Pinch zoom: the first two-finger move records the baseline. Later moves zoom one
                // step in or out when the distance has changed by more than 5 px, and that
                // distance becomes the new baseline: from 200, 207 zooms in and 203 does nothing.
                if (c.getPointerCount() > 1 && !host.isSelectObject()) {
                    float lx = c.getX(0);
                    float lx2 = c.getX(1);
                    float ly = c.getY(0);
                    float ly2 = c.getY(1);

                    if (pinchDistance > 0) {
                        host.setMutilPointZoom(true);
                        float zoom = host.getZoom();

                        if (zoomAnchor == null) {
                            zoomAnchor = BorderUtil.getViewAt(host,
                                    (rect.x + rect.width / 2) / zoom, (rect.y + rect.height / 2) / zoom);
                        }

                        if (zoomAnchor == null) {
                            restorSave = true;
                            return restorSave;
                        }

                        // How far the visible area's top-left lies inside the anchor, in model
                        // units.
                        float offsetX = rect.x / zoom - zoomAnchor.getX();
                        float offsetY = rect.y / zoom - zoomAnchor.getY();

                        // The anchor fits an axis when its scaled size is smaller than the visible
                        // size; on an axis that does not fit, anchorWidth/anchorHeight hold the
                        // part of the anchor that is visible in model units.
                        boolean fitHoizontally = (zoomAnchor.getWidth() * zoom < rect.width) ? true
                                : false;
                        boolean fitVertically = (zoomAnchor.getY() * zoom
                                - rect.y + zoomAnchor.getHeight() * zoom < rect.height) ? true
                                : false;

                        float anchorWidth = 0;
                        float anchorHeight = 0;

                        if (!fitHoizontally) {
                            if (rect.width / zoom + offsetX > zoomAnchor
                                    .getWidth()) {
                                anchorWidth = zoomAnchor.getWidth() - offsetX;
                            } else {
                                anchorWidth = rect.width / zoom;
                            }
                        }

                        if (!fitVertically) {
                            if (rect.height / zoom + offsetY > zoomAnchor
                                    .getHeight()) {
                                anchorHeight = zoomAnchor.getHeight() - offsetY;
                            } else {
                                anchorHeight = rect.height / zoom;
                            }
                        }

                        double mlxy1 = Math.pow(c.getX(0) - c.getX(1), 2);
                        double mlxy2 = Math.pow(c.getY(0) - c.getY(1), 2);
                        int temp_distance = (int) (Math.sqrt(mlxy1 + mlxy2));
                        boolean isClick = true;
                        if (temp_distance - pinchDistance > 5) {
                            ZoomHandler.setZoom(host, true);
                            pinchDistance = temp_distance;
                        } else if (pinchDistance - temp_distance > 5) {
                            ZoomHandler.setZoom(host, false);
                            pinchDistance = temp_distance;
                        } else {
                            isClick = false;
                        }

                        // keep the anchor view centred after the zoom changed
                        if (isClick) {
                            zoom = host.getZoom();
                            float xOffset = zoomAnchor.getX();

                            if (fitHoizontally) {
                                xOffset = xOffset * zoom;
                                anchorWidth = zoomAnchor.getWidth();
                            } else {
                                xOffset = (xOffset + offsetX) * zoom;
                            }
                            // Centres the anchored width at the new zoom: anchor x 10 that fits,
                            // width 300, zoom 2 and view width 800 give 20 + (600 - 800) / 2 =
                            // -80.
                            int mx = (int) (xOffset + (anchorWidth * zoom - rect.width) / 2);
                            float yOffset = zoomAnchor.getY();

                            yOffset = ((!fitVertically) ? ((yOffset + offsetY) * zoom + (zoom * anchorHeight - rect.height) / 2)
                                    : (yOffset * zoom + (zoomAnchor.getHeight() * zoom - rect.height) / 2));

                            int my = (int) (yOffset);
                            host.scrollTo(mx, my);
                        }
                    } else {
                        pinchDistance = (int) (Math.sqrt(Math.pow(
                                c.getX(0) - c.getX(1), 2)
                                + Math.pow(c.getY(0) - c.getY(1), 2)));
                    }

                    float lp_x = lx - lx2;
                    float lp_y = ly - ly2;

                    // Stored so the next down or up knows a pinch took place.
                    pinchScale = (float) Math.sqrt(lp_x * lp_x + lp_y * lp_y) / 2.0F;

                    if (host.isNormalView()) {
                        restorSave = true;
                        return restorSave;
                    }
                } else {
                    if (host.isNormalView()) {
                        restorSave = true;
                        return restorSave;

                    }

                    // After a long press, a single-finger horizontal drag of more than 50 px
                    // starts select status and drops the pending popup, outside states 354/356 and
                    // read-only view.
                    if (!host.getFTState().isDragging() && longPressed
                            && Math.abs(downPosX - (int) c.getX()) > 50
                            && (!TextControl.isWordType(host.getComponentType())
                            || host.getWordProcessor() == null
                            || host.getWordProcessor().getState() != 354
                            && host.getWordProcessor().getState() != 356)
                            && !MainApp.getInstance().isReadOnlyView()) {
                        host.setSelectStatus(true);
                        longPressPending = false;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                pinchDistance = -1;

                // Read before the flag is cleared, for the popup decision below.
                boolean magnifier = host.isMagnifier();
                if (magnifier) {
                    if (TextControl.isWordType(host.getComponentType())) {

                    }
                }

                host.setMagnifier(false);

                boolean object = host.isSelectObject();
                boolean isSelect = host.isSelect();

                if (isBlocked()) {
                    setBlocked(false);

                    PageNumberIndicator.getInstance().scrollToCurrentPage(host);
                    restorSave = true;
                    return restorSave;
                }

                // An up 20 to 500 ms after the last double tap goes to selectOnTap. If that does
                // not consume it, the break skips the popup and menu steps, but the up still
                // reaches dispatchTouch.
                if (lastTapTime > 0) {
                    long dTime = lastDownMotionEvent.getEventTime() - lastTapTime;

                    if (dTime > 20 && dTime < 500) {
                        if (selectOnTap(c, lastDownMotionEvent)) {
                            restorSave = true;

                            return restorSave;
                        }
                        break;
                    }
                } else if (lastTapTime <= 0) {
                    if (lastDownMotionEvent.getEventTime() - lastTapTime >= 500) {
                        lastTapTime = -1;
                    }
                }

                if (magnifier) {
                    if (!(TableCellUtil.isTableProcessing(host, null, host.getFTState(),
                            true))) {
                        host.getMouseManager().dispatchPopupEvent(
                                lastDownMotionEvent, TextActionMenu.MODE_NORMAL);
                    }
                }

                // Selected objects send nothing; otherwise application action 462 is sent with the
                // select or the normal menu mode.
                if (object
                        && MainApp.getInstance() != null) {

                } else if (isSelect && MainApp.getInstance() != null) {

                    YozoApplication.getInstance().performActionFromApplication(462,
                            new Object[]{1, TextActionMenu.MODE_SELECT, null});
                } else if (MainApp.getInstance() != null) {
                    YozoApplication.getInstance().performActionFromApplication(462,
                            new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                }

                boolean text = TextControl.isWordType(host.getComponentType());

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(c);
                if (!text) {
                    ignoreEvent();
                }

                break;
            default:
                break;

        }

        host.getCaret().getFocusOffset();

        // Records what the down found, for onSingleTapConfirmed to compare against.
        if (c.getAction() == MotionEvent.ACTION_DOWN) {
            pressKind = (host.isSelectObject() ? 1 : (host.isSelect() ? 2
                    : (popupPending ? 3 : -1)));
        }

        // Every event that gets this far is routed with the raw event and its content-coordinate
        // copy.
        host.getMouseManager().dispatchTouch(v, c, lastDownMotionEvent);

        if (c.getAction() == MotionEvent.ACTION_UP) {
            // In scroll mode 0 an up resets the scroll, except right after a pinch ended.
            if (host.getScrollMode() == 0) {
                if (!select)
                    host.resetScoll();
            }
        }

        if (c.getAction() == MotionEvent.ACTION_DOWN) {
            restorSave = host.isEditable() && gestureType != 2
                    && (TextControl.isWordType(host.getComponentType())
                    || host.isSelectObject() || host.getSelectionArray() != null);
        }

        return true;
    }

    public void onUnlockEvent(byte type) {
        return;
    }

    /**
     * 自动滚动
     */
    public void adjustScroll(MotionEvent event) {
        ensureScrollAnimator();
        // Auto-scroll starts only when the tracked pointer is in this event.
        if (updateScrollAnimator(event)) {
            startAutoScroll();
        }
    }

    /**
     * Installs the popup menu handler and, outside edit mode, lets it show the copy/paste popup
     * that a touch armed (TextActionMenu.onCancel): run after the painted highlight's bounds, where
     * the popup is placed, were saved (TextViewController).
     */
    public void onEditModeChanged() {
        host.getMouseManager().showPopupMenu((byte) 2);
        Object obj = YozoApplication.getInstance().getActionValue(518);
        if (obj instanceof Boolean) {
            boolean isEditMode = (Boolean) obj;
            if (host.getMouseManager().getPopupMenu() != null && !isEditMode) {
                host.getMouseManager().getPopupMenu().onCancel();
            }
        }
    }

    public void hideCaret() {
        SelectionHandler caret = getCaret2();

        if (caret != null) {
            caret.setVisibleFlag(true);
            caret.setVisible(false);
            caret.setShowCaret(false);
        }
    }

    public void dispatchPopupEvent(MotionEvent c, int type) {
        // Goes through the host's mouse manager; nothing happens while no popup menu is
        // registered.
        if (host.getMouseManager().getPopupMenu() != null) {
            host.getMouseManager().getPopupMenu().onTouch(c, type);
        }
    }

    public void dismissPopup() {
        if (host.getMouseManager().getPopupMenu() != null) {

            host.getMouseManager().getPopupMenu().onPress();
        }
    }

    protected AppScrollAnimator.Callback createScrollCallback() {
        return new ScrollCallback();
    }

    public void release() {
        setGestureActive(false);
        // host is cleared first, so no method that uses host may be called after release.
        host = null;

        if (touchState != null) {
            touchState.release();
            touchState = null;
        }

        if (popupMenu != null) {
            popupMenu.dispose();
            popupMenu = null;
        }

        if (textSelector != null) {
            textSelector.release();
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        handlers = null;
    }

    protected boolean shouldSkipTouch(View view, MotionEvent evt) {

        return false;
    }

    public void showPopup() {
        if (host.getMouseManager().getPopupMenu() != null) {
            host.getMouseManager().getPopupMenu().onRelease();
        }
    }

    /**
     * Shows the copy/paste popup again after its anchor moved: the dialog has marked itself to be
     * shown, and the popup menu's cancel step shows a marked dialog.
     */
    public void refreshCopyPasteDialog() {
        // Uses the popup menu registered in the handler table, if any.
        MouseHandler menu = getPopupMenu();
        if (menu != null) {
            menu.onCancel();
        }
    }

    public SelectionHandler getCaret2() {
        return caret;
    }

    public SimpleTextView getHost() {

        return host;
    }

    public TouchGestureHandler getMouseHandler() {
        return (TouchGestureHandler) handlers.get("mouseHandler");
    }

    public MouseState getTouchState() {
        return touchState;
    }

    public MouseHandler getPopupMenu() {
        return (MouseHandler) handlers.get("popupMenu");
    }

    public DoubleTapListener getFreeTableMouse() {
        // Null for documents without tables. Otherwise the FTMouse is created once and kept in the
        // handler table.
        if (!TableUtils.hasTables(host.getDocument())) {
            return null;
        }

        if (freeTableMouse == null) {
            freeTableMouse = new FTMouse(host);

            handlers.put("freeTableMouse", freeTableMouse);
        } else {
            return (DoubleTapListener) handlers.get("freeTableMouse");
        }

        return freeTableMouse;
    }

    @Override
    public boolean onDoubleTap(MotionEvent evt) {
        // Ink and write modes swallow the double tap without marking it.
        if (host.isInkMark() || host.isWriteFlag()) {
            return true;
        }

        if (!EditorUtil.isTouchEditable(host)) {
            return true;
        }

        // Only an editable, non-normal view (or a non-word editable view) marks the double click
        // on the host.
        if (host.isNormalView() || !host.isEditable() && TextControl.isWordType(host.getComponentType())) {

        } else {
            host.setDoubleClick(true);
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent evt) {
        // Runs for each event of the second tap; every call ends scroll interception, hides the
        // caret and ends handle mode, and only the up selects.
        setScrollIntercept(false);
        host.getCaret().setShowCaret(false);
        handleMode = -1;

        if (host.isInkMark() || host.isWriteFlag()) {
            return true;
        }

        if (!EditorUtil.isTouchEditable(host)) {
            return true;
        }

        if (host.isNormalView() || !host.isEditable() && TextControl.isWordType(host.getComponentType())) {
            return true;
        }

        if (MainApp.getInstance().isReadOnlyView()) {
            return true;
        }

        if (TextControl.isWordType(host.getComponentType())
                && host.getWordProcessor() != null
                && (host.getWordProcessor().getState() == 354
                || host.getWordProcessor().getState() == 356)) {
            return true;
        }
        // Content-coordinate copy for the shape, table and word lookups; recycled before return.
        MotionEvent event = offsetByScroll(evt);
        boolean text = TextControl.isWordType(host.getComponentType());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // In document mode 3 only the tap time is kept, so a third tap can still follow.
            if (EditorUtil.getDocMode(host.getDocument()) == 3) {
                lastTapTime = event.getEventTime();
                event.recycle();
                return true;
            }
            // The shape mouse gets the double tap first and also receives the up when it accepts
            // it.
            if (text || host.getComponentType() == 12) {
                ((WPShapeMediator) host.getMediator()).setViewLocation(host,
                        event);
                TouchGestureListener objMouse = host.getMouseManager()
                        .getAutoShapeMouse();

                if (!host.isNormalView()
                        && objMouse.onDoubleTap(event)) {
                    objMouse.onTouchUp(host, event);

                    host.postInvalidate();
                }
            }

            // When neither the touch hook nor the free-table mouse takes the event, the word at
            // the point is selected and its text stored.
            if (consumeTouch(host, event)) {

            } else if (getFreeTableMouse() != null
                    && getFreeTableMouse()
                    .onDoubleTapEvent(event)) {

            } else {

                host.selectText(event.getX(), event.getY());
                selectedText = host.getSelectedText();
            }

            // Records the time for third-tap detection in handleTouch.
            lastTapTime = event.getEventTime();
        }

        event.recycle();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent evt) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent evt1, MotionEvent evt2, float velX, float velY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent evt) {
        // Set before any guard, so handleTouch knows of the long press even when it does nothing
        // here.
        longPressed = true;
        setScrollIntercept(false);
        if (handleMode > 0) {
            return;
        }

        host.getCaret().setShowCaret(false);
        handleMode = -1;

        if (!EditorUtil.isTouchEditable(host)) {
            return;
        }

        if (host.isNormalView() || !host.isEditable() && TextControl.isWordType(host.getComponentType())) {
            return;
        }

        if (isBlocked()) {
            return;
        }

        MotionEvent origMotion = offsetByScroll(evt);

        // A long press on a selected object is handed to the shape mouse.
        if (!host.isNormalView() && host.isSelectObject()) {
            getAutoShapeMouse().onLongPress(origMotion);


            origMotion.recycle();

            return;
        }

        // A long press on a table border state does nothing.
        if (TableViewUtil.getMoveState(host, host.getFTState().getHitInfo()) != -1) {
            origMotion.recycle();
            return;
        }

        float lx = origMotion.getX();
        float ly = origMotion.getY();


        LayoutView mLayout = BorderUtil.getViewAt(host, lx, ly);
        // On a page view (type 8), presses more than 30 model units outside the text margins, or
        // during a table drag, are ignored.
        if (mLayout != null && mLayout.getType() == 8) {
            float zoom = host.getZoom();
            SectionView2 page = (SectionView2) mLayout;
            if (lx < ((page.getX() + page.getLeftMargin() - 30) * zoom) ||
                    lx > ((page.getX() + page.getWidth() - page.getRightMargin() + 30) * zoom) || host.getFTState().isDragging()) {
                origMotion.recycle();
                return;
            }
        }

        longPressPending = true;

        selectedText = host.getSelectedText();

        // long press inside the selected text starts dragging it
        if (host.isInTextSelectRegion(origMotion.getX(), origMotion.getY())) {
            if (textRegion == null) {
                origMotion.recycle();
                return;
            }

            Loger.d("drag text: " + selectedText);
            Loger.d("drag cache: " + textRegion);

            float zoom = host.getZoom();

            Object[] fontInfo = (Object[]) MainApp.getInstance()
                    .getActionValue(55);

            Loger.d("font size stword: " + fontInfo[0]);
            Loger.d("scale stword: " + fontInfo[0]);
            host.hideSoftInput();
            DragHelper.startDrag(
                    host.getContext(),
                    origMotion,
                    new DragParams(host, DragType.TEXT, selectedText, (int) (((Integer) fontInfo[0]).intValue() * zoom),
                            textRegion[2] - textRegion[0], textRegion[3] - textRegion[1]), null);

        }

        origMotion.recycle();
    }

    @Override
    public boolean onScroll(MotionEvent evt1, MotionEvent evt2, float dx, float dy) {

        // Ink and write modes consume the scroll without moving.
        if (!host.isInkMark() && !host.isWriteFlag()) {

        } else {
            return true;
        }

        // Only single-pointer scrolls with both events present and no pinch zoom move the view.
        if (!host.isMutilPointZoom() && evt1 != null && evt2 != null
                && evt1.getPointerCount() <= 1 && evt2.getPointerCount() <= 1) {

        } else {
            return true;
        }

        if (!TextControl.isWordType(host.getComponentType())) {
            return true;
        }

        if (isBlocked()) {
            return true;
        }

        int moveState = host.getFTState().getMoveState();

        // During table move states 22 and 23 the scroll is left unhandled (false); otherwise the
        // view scrolls by the detector's deltas and shows the page number when it moved.
        if (moveState == 23 || moveState == 22) {

        } else {
            if (host.onScrollBy(evt1, evt2, (int) dx, (int) dy, false)) {
                host.showPageNumber(MainApp.getInstance().isEditView());
            }

            return true;
        }

        return false;

    }

    @Override
    public void onShowPress(MotionEvent evt) {
        if (!host.isNormalView() && host.isEditable() && !host.isInkMark()
                && host.isWriteFlag()
                && TextControl.isWordType(host.getComponentType())) {

        }

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent c) {
        if (TextControl.isWordType(host.getComponentType())) {
            if (host.isEditable()) {
                // With text or an object selected, the confirmed tap is left to other code.
                if (host.isSelect() || host.isSelectObject()) {
                    return false;
                }

                // The tap is dropped when the state seen at the down no longer holds, for example
                // the down cleared the text selection it started with.
                if (pressKind == 1 && !host.isSelectObject()
                        || pressKind == 2 && !host.isSelect()
                        || pressKind == 3 && !popupPending) {
                    return false;
                }

                if (lastDownMotionEvent != null) {
                    long pos = host.getUI().getOffsetAtXY(lastDownMotionEvent.getX(),
                            lastDownMotionEvent.getY(), new boolean[]{true, false}, false);
                    long sign = ElementFactory.getAreaType(pos);
                    // A tap on one of these two area types is ignored unless the caret is already
                    // in the same area type.
                    if (sign == 1152921504606846976L
                            || sign == 2305843009213693952L) {
                        long curSign = ElementFactory
                                .getAreaType(host.getCaret()
                                        .getFocusOffset());
                        if (sign != curSign)
                            return false;
                    }
                }

                // Table borders ignore the tap, a hyperlink under it is opened and consumes it,
                // and anything else shows the keyboard.
                if (TableCellUtil.isOnTableBorder(host, (int) c.getX(),
                        (int) c.getY())) {
                    return false;
                } else if (host.getActionManager().openWpHyperlink(host,
                        c)) {
                    return true;
                } else {
                    host.showSoftInput();
                }
            } else {
                // A tap on a non-editable word view sends application action 463.
                YozoApplication.getInstance().performActionFromApplication(463, null);
            }
        } else if (TextControl.isPresentationType(host.getComponentType())) {
            if (host.isEditable()) {
                if (host.getActionManager().openPGHyperlink(
                        host)) {
                    return true;
                } else {
                    host.showSoftInput();
                }
            }
        }
        // Component type 7 shows the cell edit popup after any of the branches above.
        if (host.getComponentType() == 7)
            ((TextActionMenu) host.getMouseManager().getPopupMenu()).showCellEditPopup();
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent c) {

        if (TextControl.isPresentationType(host.getComponentType())
                || TextControl.isNoteType(host.getComponentType())
                || 14 == host.getComponentType()
                || 12 == host.getComponentType()) {
            // Committing empty text and restarting input resets the IME state before the keyboard
            // is shown.
            host.getInput().commitText("", 0);
            InputMethodManager im = (InputMethodManager) host
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            im.restartInput(host);
            host.showSoftInput();
        } else {
            // In an editable word view the shape mouse sees the tap first. A tap with no selection
            // resets the IME, unless it is more than 30 model units left of the page text margin,
            // which returns early.
            if (!host.isNormalView() && host.isEditable()) {
                if (getAutoShapeMouse() != null) {
                    getAutoShapeMouse()
                            .onSingleTapUp(c);

                    if (!host.isSelect() && !host.isSelectObject()) {
                        float posX = c.getX() + host.getScrollX();
                        float posY = c.getY() + host.getScrollY();

                        LayoutView mLayout = BorderUtil.getViewAt(host, posX, posY);
                        if (mLayout != null && mLayout.getType() == 8) {
                            float zoom = host.getZoom();
                            SectionView2 page = (SectionView2) mLayout;
                            if (posX < ((page.getX() + page.getLeftMargin() - 30) * zoom)) {
                                return true;
                            }
                        }
                        host.getInput().commitText("", 0);
                        InputMethodManager im = (InputMethodManager) host
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        im.restartInput(host);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent c) {
        return handleTouch(v, c);
    }

    public TouchGestureListener getAutoShapeMouse() {
        return (TouchGestureListener) handlers.get("autoShapeMouse");
    }

    /**
     * @return the textSelector
     */
    public MagnifierPopup getTextSelector() {
        return textSelector;
    }

    public boolean isHandleEnabled(byte mode) {
        return true;
    }

    public boolean isMoveActive() {
        return moveActive;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * For editable components, dispatchMove marks a drag as started and stops at the first failing
     * check: an active drag, not editable, disabled, document type 3 or handle type 1 disabled.
     * Read-only components go straight to the selection drag.
     */
    public boolean dispatchMove(View v, MotionEvent c, MotionEvent c2) {

        touchState.setDownPoint(new Point(c2));

        if (!TextControl.isReadOnlyComponent(host.getComponentType())) {
            dragStarted = true;

            if (dragActive) {

                return false;
            }

            if (!(host.isEditable() || host.isEdit_Selectable())) {

                return false;
            }

            if (!host.isEnabled()) {

                return false;
            }


            // The view state records the drag before the last two checks, so those can return
            // false with the flag already set.
            getTouchState().getViewInfo().setDragging(true);


            if (TextControl.getDocType(host.getDocument()) == 3) {

                return false;

            }


            if (!isHandleEnabled((byte) 1)) {

                return false;

            }
        }

        getMouseHandler().onSelectionDrag(c, c2);

        return true;
    }

    /**
     * Records the point and, for editable components without an active drag, copies the down point
     * into the view state's mouse type info before the handler's press.
     */
    public void endDrag(View v, MotionEvent c) {

        touchState.setDownPoint(new Point(c));

        if (!TextControl.isReadOnlyComponent(host.getComponentType())) {
            if (dragActive) {

                return;
            }

            host.getViewState().setMouseTypeInfo(touchState.getDownPoint());


            host.getMouseManager().getTouchState().setDownPoint(
                    touchState.getDownPoint());
        }

        getMouseHandler().onPress(c);
    }

    public boolean onTouchDown(View v, MotionEvent c) {

        touchState.setDownPoint(new Point((int) c.getX(), (int) c.getY()));

        touchState.setLastPoint(new Point((int) c.getX(), (int) c.getY()));

        // An empty selection resets the click count and ends any drag before the new down.
        if (touchState.getViewInfo().isSelectionEmpty()) {
            touchState.getViewInfo().setClickCount(-1);

            endDrag(v, c);
        }

        touchState.setLocked(false);

        // Editable components clear drag and drop state, reset per-touch flags, undo a pending
        // text click and take lock type 1 after the click; read-only ones only take focus before
        // the click.
        if (!TextControl.isReadOnlyComponent(host.getComponentType())) {
            host.setDnDFinish(false);
            resetTouchState(v, c);

            dragActive = dragStarted = false;

            if (!(host.isEditable() || host.isEdit_Selectable())) {

                return false;
            }

            if (!host.isEnabled()) {

                return false;
            }

            if (host.isTextClick()) {
                host.setTextClick(false);
                if (host.getActionManager() != null) {
                    host.getActionManager().editUndo(host, 1);
                }
            }
            gestureState = 0;

            getMouseHandler().onClick(v, c);
            lock((byte) 1);
            return true;
        } else {
            if (!host.hasFocus() && host.isEnabled())
                host.requestFocus();

        }

        getMouseHandler().onClick(v, c);

        return true;
    }

    public boolean onTouchUp(View v, MotionEvent c) {

        touchState.setDownPoint(new Point(c));

        // Read-only components just release the handler.
        if (TextControl.isReadOnlyComponent(host.getComponentType())) {
            getMouseHandler().onRelease(v, c);

            return false;
        }

        onPreTouch(v, c);

        if (consumeOutOfView()) {
            return false;
        }

        // An up after a started drag ends the drag instead of the normal release.
        if (dragActive) {
            if (dragStarted) {
                dragActive = false;

                dragStarted = false;

                endDrag(v, c);
            }

            return false;
        }

        if (!(host.isEditable() || host.isEdit_Selectable())) {

            return false;
        }

        if (!host.isEnabled()) {

            return false;
        }

        getTouchState().getViewInfo().setDragging(false);

        // Releases the handler and its type-1 lock, then clears any remaining lock and resets the
        // touch state's ready and inhibit flags.
        if (isHandleEnabled((byte) 1)) {
            getMouseHandler().onRelease(v, c);
            unlock((byte) 1);
        }

        clearLock();

        touchState.setReady(false);
        touchState.setReady(true);
        touchState.setInhibitFlag(false);

        return true;
    }

    public boolean onTouchCancel(View v, MotionEvent c) {

        touchState.setDownPoint(new Point(c));

        if (TextControl.isReadOnlyComponent(host.getComponentType())) {
            getMouseHandler().onTouchUp(v, c);

            return true;
        }

        if (host.isDnDFinish()) {

            return true;
        }

        if (dragActive) {
            dragActive = false;

            dragStarted = false;

            endDrag(v, c);

            return true;
        }

        // The condition reduces to editable or edit-selectable.
        if (!(host.isEditable() && host.isEnabled()
                || host.isEditable() || host.isEdit_Selectable())) {

            return false;
        }

        if (!host.isEnabled()) {

            return false;
        }

        if (isHandleEnabled((byte) 1)) {
            getMouseHandler().onTouchUp(v, c);
        }

        getTouchState().setInhibit(false);


        return true;
    }

    /**
     * Drives the auto-scroll animator with this manager's state. Scrolling is allowed only while
     * pointerId is set, and checkDownEvent accepts only the gesture with the same downTime and
     * pointer.
     */
    public class ScrollCallback implements
            AppScrollAnimator.Callback {

        protected ScrollCallback() {
        }

        @Override
        public Context getContext() {
            return host.getContext();
        }

        @Override
        public boolean canHorScroll() {
            return pointerId >= 0;
        }

        @Override
        public boolean canVerScroll() {
            return pointerId >= 0;
        }

        @Override
        public void viewMoveBy(float dx, float dy) {

            // Animator deltas are rounded to whole pixels before the host scrolls.
            host.onOverScrollBy(Math.round(dx), Math.round(dy));

            host.postInvalidate();
        }

        @Override
        public boolean shouldPause() {
            return false;
        }

        @Override
        public boolean checkDownEvent(long time, int pointer) {
            return time == downTime && pointer == pointerId;
        }

        @Override
        public void scrolledOnce() {

        }

        @Override
        public float[] getViewRangeX() {
            // The auto-scroll ranges cover the whole host view in view coordinates.
            return new float[]{0, host.getWidth()};
        }

        @Override
        public float[] getViewRangeY() {
            return new float[]{0, host.getHeight()};
        }
    }

    /**
     * Choice made once per gesture in a scrollable component-7 view; dispatchTouch consumes moves
     * while it is SCROLL.
     */
    private enum OperatorStatus {
        /**
         * 滑动
         */
        SCROLL,
        /**
         * 选择
         */
        SELECT,
        /**
         * 未操作
         */
        NONE,

    }

}
