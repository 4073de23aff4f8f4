/*
 * Turns Android touch events on a word-processing text view into caret moves, selections, shape
 * and table edits, scrolls, flings and zooms. onTouch sends read-view touches (root a
 * FitScreenView) to onReadViewTouch for scrolling, flinging and pinch zoom. Other touches go
 * through a state machine that holds copies of the down and up and defers them through
 * MessageHandler codes 1 (delayed press or drag start), 2 (long press), 3 (double tap) and 4
 * (single tap). dispatchTouch replays those held events in document coordinates from
 * offsetByScroll into onTouchDown, dispatchMove and onTouchUp. These try tables (FTMouse), shapes
 * (WPShapeMouseEvent), header/footer areas and the handler stored under "mouseHandler", in that
 * order, using a byte lock to keep one owner per gesture.
 */
package emo.wp.control;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import app.layout.BorderUtil;
import app.layout.PageViewFactory;

import com.android.java.awt.Point;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.bean.WpCommentData;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.popwindow.RevisionWindow;
import com.syrotro.utils.InputDeviceUtils;

import app.comment.CommentRect;
import app.comment.VersionItem;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.TouchGestureListener;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.solid.SolidLinkUtils;
import app.table.control.TableEditView;
import app.table.model.Table;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import emo.commonobj.Picture;
import emo.commonkit.ShapeHelper;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableCellUtil;
import emo.main.AppScrollAnimator;
import emo.main.MainApp;
import emo.main.PointerIconUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragParams;
import emo.main.drag.DragType;
import emo.simpletext.control.MouseState;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordLayout;
import emo.simpletext.model.ElementFactory;
import emo.table.control.FTTableState;
import emo.table.control.FTMouse;
import emo.table.view.TableViewUtil;
import emo.wp.control.gesture.BaseMouseHandler;
import emo.wp.control.gesture.CommentAwareMouseHandler;
import emo.wp.control.gesture.HeaderFooterMouseHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.graphics.PointF;
import android.util.SparseArray;
import android.widget.OverScroller;
import app.layout.FitScreenView;
import emo.graphics.ObjectHitTester;

/**
 * word移动端MouseManager
 */
public class WpTouchMouseManager extends STWordMouseManager {
    /**
     * Platform timeouts in milliseconds, read once when the class loads. Message 2 is scheduled
     * longPressTimeout after a down, and message 4 doubleTapTimeout after a tap's release.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Runs the deferred touch steps by message code: 1 for the delayed press, 2 for the long
     * press, 3 for the double-tap replay and 4 for the single tap. It is built in a runnable
     * posted to the view, so it stays null until the view's queue has run that runnable.
     */
    private MessageHandler messageHandler;
    /**
     * Told of each finger scroll step through onScrollBy, and of the negated y velocity when a
     * release starts a fling. When null, nobody is told.
     */
    private ScrollListener scrollListener;
    /**
     * Copy of the latest down. It outlives the event so that messages 1 to 4 can replay it through
     * dispatchTouch, and it is recycled before each replacement.
     */
    private MotionEvent pendingDownEvent;
    /**
     * Copy of the latest release. It is left null when the touch scrolled or started a fling, and
     * in that case handleSingleTap replays nothing.
     */
    private MotionEvent pendingUpEvent;
    /**
     * Raw position at the previous step that counted. Move deltas for scrolling are measured from
     * it.
     */
    private float lastX2;
    private float lastY2;
    /**
     * Raw position of the down. The touch slop is tested against the distance from this point.
     */
    private float startX2;
    private float startY2;
    /**
     * True while the press can still count as a tap. Moves past the slop and messages 1 and 2
     * clear it. On release, a set flag sends the touch to the single-tap timer instead of
     * dispatching it directly.
     */
    private boolean isTapPending;
    /**
     * Set by the long-press message. On release with nothing selected in edit view, it hides the
     * caret and shows the normal text popup.
     */
    private boolean isLongTapDone;
    /**
     * The down landed on the caret handle, so later moves drag the caret through moveCaretTo.
     */
    private boolean isDraggingCaret;
    /**
     * The down hit the current selection highlight, so later moves extend the selection through
     * dispatchMove with the lifted event from toRelativeEvent.
     */
    private boolean isDraggingSelection;
    /**
     * Once set, a move past the slop in an editable view extends the selection instead of
     * scrolling. It is set at a down that was dispatched at once, and by message 1 after the
     * delayed press.
     */
    private boolean isSelectingText;
    /**
     * Set when a move actually scrolled the view. The release then computes a fling or spring-back
     * instead of dispatching the up, and leaves pendingUpEvent null.
     */
    private boolean isScrollingByTouch;
    /**
     * Result of hitTestShape (>= 0) for the held down. Together with a selected object, it lets
     * the first move past the slop start a shape drag.
     */
    private boolean isOnShape;
    /**
     * Set on every down. The first move past the slop over a selected shape replays the held down,
     * clears this flag and sets isShapeDragging, so later moves go to dispatchShapeDrag.
     */
    private boolean isShapeDragCandidate;
    private boolean isShapeDragging;
    /**
     * The down hit a handle of an active table (hit type > 0, or hit code 24 or 25). The down was
     * dispatched at once, and later moves go to shouldSkipTouch.
     */
    private boolean isTableDragging;
    /**
     * Last event seen by handleShapeDown. It is passed to isDragConsumed as the previous event.
     */
    protected MotionEvent lastMotionEvent;
    /** The current touch event in document coordinates (replaced on every event). */
    private MotionEvent lastDownEvent;
    /** A press held back (not yet handled) and whether the finger moved during it; the release replays it. */
    private boolean pressSuspended;
    private boolean draggedWhileSuspended;
    /**
     * Value 723 at the down or at the last counted move step. Vertical move deltas are measured on
     * y minus this value, so a change of the value between events also counts as movement.
     */
    private float touchOffset;
    /**
     * Set when a second down forms a double tap with the held tap, and cleared by message 3, the
     * release or a cancel. While it is set, moves are ignored, onTouchDown skips the mouse
     * handler's click, and dispatchTouch's release opens no soft keyboard.
     */
    private boolean isLongPressing;
    /** The selected object was dragged during the current touch. */
    private boolean objectMoved;
    /**
     * Built on the first revision tap and then updated in place. dismissRevisionWindow sets it
     * back to null so that the next tap builds a new one.
     */
    private RevisionWindow revisionWindow;
    /**
     * Handlers that registerMouseHandler stores under the "mouseHandler" key. Each one is built
     * once, reused afterwards, and freed in release().
     */
    private BaseMouseHandler mouseHandler2;
    private BaseMouseHandler secondaryMouseHandler;
    private BaseMouseHandler tertiaryMouseHandler;
    private BaseMouseHandler quaternaryMouseHandler;
    /**
     * Built by getFreeTableMouse or onUnlockEvent when first needed. It receives table presses,
     * drags and releases.
     */
    protected FTMouse freeTableMouse2;
    /**
     * Built once by registerAutoShapeMouse and put into handlers under "autoShapeMouse".
     * getAutoShapeMouse reads the map, not this field.
     */
    protected WPShapeMouseEvent autoShapeMouse;
    private BaseMouseHandler tableMouseHandler;
    /**
     * Scratch point reused by hitTestShape for the edited object's zoomed location, so no new
     * point is made on each hit test.
     */
    private com.android.java.awt.geom.Point2D tempPoint = new com.android.java.awt.geom.Point2D.Float();
    /**
     * Caret focus offset when a caret-handle drag began, and -1 before any such drag. moveCaretTo
     * refuses offsets of a different area type than this one.
     */
    private long caretOffset = -1;
    /**
     * Reset to true before a drag is built in message 1. canCopySelection clears it when a piece
     * of the selected text holds the marker character.
     */
    private boolean canCopy = true;
    /**
     * Platform fling bounds in pixels per second. Slower releases spring back, and faster
     * velocities are capped when the tracker computes them.
     */
    private int minFlingVelocity2;
    private int maxFlingVelocity2;
    /**
     * Slops are kept squared so that checks can compare squared distances without a square root.
     * Example: a touch slop of 8 gives 64, so a move of (5, 6), whose square is 61, is still a
     * tap.
     */
    private int doubleTapSlopSquare;
    private int touchSlopSquare;
    /**
     * In onTouch, this tracker gets every event, shifted by value 723; it is cleared on release
     * and cancel. onReadViewTouch recycles it on each up and sets it to null, and builds a new one
     * at the next down.
     */
    private VelocityTracker velocityTracker2;
    /**
     * Document position of the last down seen by dispatchTouch. For a selected object, moves that
     * stay within 1 px of it on both axes are not dispatched.
     */
    private float pressX;
    private float pressY;
    private boolean isLongPressEnabled;
    /**
     * Null until the first move past the slop, then |dy| > |dx| for that move. While it is true,
     * the x part of every scroll step and the x fling velocity are dropped. Each down resets it to
     * null.
     */
    private Boolean isHorizontalScroll;
    /**
     * On phones, set at a down that lands inside the current selection, that is offset in [start,
     * end). In a non-editable view, handleRevisionTap then swallows the next tap once instead of
     * looking for revisions.
     */
    private boolean isTextSelectionPending = false;

    public WpTouchMouseManager(SimpleTextView textView) {
        super(textView);
        // Built on the view's queue rather than here. Until that runnable runs, messageHandler is
        // null.
        textView.post(new Runnable() {
            @Override
            public void run() {
                WpTouchMouseManager.this.messageHandler = new WpTouchMouseManager.MessageHandler();
            }
        });
        ViewConfiguration configuration = ViewConfiguration.get(textView.getContext());
        // Fling limits and slops come from the view's context, so they follow the device density.
        this.minFlingVelocity2 = ViewConfiguration.get(textView.getContext()).getScaledMinimumFlingVelocity();
        this.maxFlingVelocity2 = ViewConfiguration.get(textView.getContext()).getScaledMaximumFlingVelocity();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        int scaledTouchSlop = configuration.getScaledTouchSlop();
        this.doubleTapSlopSquare = (doubleTapSlop * doubleTapSlop);
        this.touchSlopSquare = (scaledTouchSlop * scaledTouchSlop);
        this.velocityTracker2 = VelocityTracker.obtain();
        this.isLongPressEnabled = true;
        // The gesture detector is also built in a posted runnable, and its listener is this
        // manager.
        textView.post(new Runnable() {
            @Override
            public void run() {
                WpTouchMouseManager.this.gestureDetector = new GestureDetector(textView.getContext(), WpTouchMouseManager.this);
                WpTouchMouseManager.this.gestureDetector.setIsLongpressEnabled(true);
            }
        });
        // The magnifier popup exists only in app type 1. Every use of textSelector in this class
        // sits behind the same app-type check.
        if (MainApp.getInstance().getAppType() == 1) {
            this.textSelector = new MagnifierPopup(textView);
        }
    }

    /**
     * Returns true when a word-type view has a shape found by SelectionOps.getShapeAt and no shape
     * is being edited. The exception is a shape of layout type 6 whose object type is not 1: it
     * gives true only for object type 21. Non-word views, or no shape, give false. Callers pass a
     * press, drag or release to the mouse handler when this returns false.
     */
    private boolean isNotEditingShape(MotionEvent event) {
        if (TextControl.isWordType(this.host.getComponentType())) {
            ShapeObject shape = SelectionOps.getShapeAt(this.host);
            if (shape != null && !this.host.getMediator().getView().isEditing()) {
                if (shape.getLayoutType() == 6 && shape.getObjectType() != 1) {
                    if (shape.getObjectType() == 21) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when any table starts strictly inside the selection, or when any piece of the
     * selected text, split on the fixed separator, still holds the marker character. Example: for
     * selection 10..50, a table starting at 30 refuses the copy, while tables starting at 10 or 50
     * do not.
     */
    private boolean canCopySelection() {
        ArrayList<Table> tables = CommentEditor.getTableList(this.host.getDocument());
        long selectionStart = this.host.getSelectionStart();
        long selectionEnd = this.host.getSelectionEnd();
        if (tables != null) for (int k = 0; k < tables.size(); ++k) {
            if (selectionStart >= tables.get(k).getStartOffset() || tables.get(k).getStartOffset() >= selectionEnd) continue;
            return false;
        }
        String[] pieces = this.host.getSelectedText().split("\n\b\b");
        for (int l = 0; l < pieces.length; ++l) {
            if (!pieces[l].contains("\b")) continue;
            // This also clears canCopy, which the drag code in message 1 reads after this call
            // returns.
            this.canCopy = false;
        }
        if (!this.canCopy) return false;
        return true;
    }

    private static boolean supportsAutoShape(SimpleTextView textView) {
        return FUtilities.isSupportAS(textView.getComponentType());
    }

    /**
     * Decides whether a press must skip shape handling. It returns false inside the shape
     * handler's anchor or while the view waits to insert a link. It returns true on a table
     * handle, on a resize zone, or inside a table cell.
     */
    private boolean hitsSpecialObject(MotionEvent event) {
        if (getAutoShapeMouse() != null && ((WPShapeMouseEvent) getAutoShapeMouse()).isInAnchor(new Point((int) event.getX(), (int) event.getY()), this.host)) return false;
        if (TextControl.isWordType(this.host.getComponentType()) && this.host.getMediator().getView().isNeedInsertLink()) return false;
        if (TableCellUtil.isOnTableHandle(this.host, event.getX(), event.getY())) {
            return true;
        }
        if (TableCellUtil.isOnTableResize(this.host, event.getX(), event.getY())) {
            return true;
        }
        TableEditView tableState = this.host.getFTState();
        // locateCell writes the hit into the table state's hit info in place. getTableIndex then
        // reads that info, and -1 means no table.
        TableCellUtil.locateCell(event.getX(), event.getY(), tableState.getHitInfo(), this.host.getZoom());
        int tableIndex = TableViewUtil.getTableIndex(this.host, tableState.getHitInfo());
        if (tableIndex != -1) return true;
        return false;
    }

    /**
     * Moves the caret while its handle is dragged. The view point becomes a document point, lifted
     * by the caret's handle offset so the text under the handle is used rather than the text under
     * the finger. Example: finger y 400, scrollY 1000 and handle offset 30 give handleY 1370.
     */
    private void moveCaretTo(float x, float y) {
        float docX = x + this.host.getScrollX();
        float docY = y + this.host.getScrollY();
        SelectionHandler caret = this.host.getCaret();
        float handleY = docY - ((SimpleTextCaret) caret).getHandleOffsetY();
        getTouchState().getViewInfo().updateSelectionAt(new Point((int) docX, (int) handleY), false);
        this.touchState.setDownPoint(new Point((int) docX, (int) handleY));
        this.touchState.setLastPoint(new Point((int) docX, (int) handleY));
        // Filled by the layout lookup with the before/after bias, then passed to selectAt as the
        // caret side.
        boolean[] caretBias = {true, true};
        this.touchState.setDownPoint(new Point((int) docX, (int) handleY));
        SimpleTextView textView = this.host;
        long offset;
        // With a valid mouse offset, the lookup searches near it; otherwise it maps x and y
        // directly. The same pattern is used by the revision, comment and shape taps.
        long mouseOffset = SelectionOps.offsetAt(textView, textView.getMousePoint());
        if (mouseOffset < 0L) {
            offset = this.host.getUI().getOffsetAtXY(docX, handleY, caretBias, false);
        } else {
            offset = this.host.getUI().getOffsetNear(mouseOffset, docX, handleY, caretBias, false);
        }
        // The move is dropped when the new offset lies in another area type than caretOffset, so a
        // caret drag started in one area cannot leave it.
        long elementKind = ElementFactory.getAreaType(this.caretOffset);
        if (ElementFactory.getAreaType(offset) != elementKind) {
            return;
        }
        caret.selectAt(offset, caretBias[0]);
        caret.setShowCaret(true);
        caret.setOverwrite(true);
    }

    /**
     * Copies the event with y raised by the bottom of the highlighter's handle rectangle, so a
     * selection drag acts on the text above the handle. Example: handle bottom 40 and y 700 give
     * 660. The caller recycles the copy.
     */
    private MotionEvent toRelativeEvent(MotionEvent event) {
        float eventX = event.getX();
        float raisedY = event.getY() - ((WPHighlightControl) this.host.getHighlighter()).getHandleSize().bottom;
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getPointerCount(), eventX, raisedY, event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
    }

    /**
     * One scroll step for a finger move or an animator frame. Value 715, asked with dy, scrollY, 0
     * and the y range, may replace dy, and a non-null answer must be a Float because it is cast.
     * Read-only view mode with the whole file read sends action 464 with true, and every step ends
     * with action 782 through onTouchReleased.
     */
    final void scrollByTouch(float dx, float dy) {
        this.host.setScrollingByTouch(true);
        Float adjustedDy = (Float) YozoApplication.getInstance().requestValueFromApplication(715, new Object[]{dy, this.host.getScrollY(), Integer.valueOf(0), this.host.getScrollYRange()});
        if (adjustedDy != null) {
            dy = adjustedDy.floatValue();
        }
        WpTouchMouseManager.clampAndScroll(this.host, dx, dy);
        if (this.host instanceof EWord) {
            ((EWord) this.host).skipPaintScrollBar(null);
        }
        if (MainApp.getInstance().isReadOnlyViewMode() && MainApp.getInstance().isReadfileEnd()) {
            YozoApplication.getInstance().performActionFromApplication(464, true);
        }
        onTouchReleased();
    }

    /**
     * Clamps each delta so the scroll stays within [0, range] on both axes, then scrolls and marks
     * the view state's scroll and view as changed. Example: scrollY 950, range 1000 and dy 80 give
     * dy 50; scrollY 20 and dy -50 give dy -20.
     */
    private static void clampAndScroll(SimpleTextView textView, float dx, float dy) {
        if (textView.getScrollY() + dy > textView.getScrollYRange()) {
            dy = textView.getScrollYRange() - textView.getScrollY();
        }
        if (textView.getScrollY() + dy < 0.0F) {
            dy = -textView.getScrollY();
        }
        if (textView.getScrollX() + dx > textView.getScrollXRange()) {
            dx = textView.getScrollXRange() - textView.getScrollX();
        }
        if (textView.getScrollX() + dx < 0.0F) {
            dx = -textView.getScrollX();
        }
        // The int casts truncate toward zero, so a step of 0.7 px scrolls nothing, and the
        // fraction is not carried into the next step.
        textView.onScrollBy((int) dx, (int) dy);
        textView.getViewState().getMVInfo().setScrollChanged(true);
        textView.getViewState().getMVInfo().setViewChanged(true);
    }

    /**
     * Runs from message 3 after the held down and up were replayed. It hides the caret and resets
     * the handle mode. It stops for ink, write flag, an unready editor, or the sign view on a mini
     * pad. In read-only view it toggles the zoom. In an editable view, or any non-word view,
     * outside doc mode 3, it offers the double tap to the shape handler and then to header/footer,
     * the table mouse or selectText.
     */
    private boolean handleDoubleTap(MotionEvent event) {
        this.host.setDoubleClick(true);
        setScrollIntercept(false);
        ((EWord) this.host).setIsFindSearch(false);
        this.host.getCaret().setShowCaret(false);
        this.host.getCaret().setOverwrite(false);
        this.handleMode = -1;
        if ((this.host.isInkMark()) || (this.host.isWriteFlag())) return true;
        if (!EditorUtil.isEditorReady(this.host)) return true;
        if (SystemConfig.MINI_PAD && (MainApp.getInstance().isSignView())) return true;
        int fitZoom;
        // The zoom toggles between the fit zoom and 2.5 times it. Example: fit 80 and zoom 0.8
        // give 80 == 80, so the zoom goes to 200; any other zoom returns to 80. The comparison is
        // exact float equality on zoom × 100.
        if (MainApp.getInstance().isReadOnlyView()) {
            fitZoom = MainApp.getInstance().getWpFitZoom();
            if (this.host.getZoom() * 100.0F == fitZoom * 1.0F) {
                YozoApplication.getInstance().performActionFromApplication(14, "250");
                MainApp.getInstance().actionEvent(13, fitZoom * 2.5F);
            } else {
                YozoApplication.getInstance().performActionFromApplication(14, "100");
                MainApp.getInstance().actionEvent(13, fitZoom * 1.0F);
            }
        }
        // Normal view stops after the zoom toggle, so shapes and text selection are not touched
        // there.
        if (this.host.isNormalView()) return true;
        if ((this.host.isEditable()) || (!TextControl.isWordType(this.host.getComponentType()))) {
            // Word processor states 354 and 356 end the double tap here, after the caret was
            // already hidden.
            if ((TextControl.isWordType(this.host.getComponentType())) && (this.host.getWordProcessor() != null) && ((this.host.getWordProcessor().getState() == 354) || (this.host.getWordProcessor().getState() == 356))) {
                return true;
            }
            MotionEvent docEvent = offsetByScroll(event);
            boolean isWord = TextControl.isWordType(this.host.getComponentType());
            if (EditorUtil.getDocMode(this.host.getDocument()) != 3) {
                if (isWord || (this.host.getComponentType() == 12)) {
                    ((WPShapeMediator) this.host.getMediator()).setViewLocation(this.host, docEvent);
                    GestureDetector.OnDoubleTapListener shapeTapListener = this.host.getMouseManager().getAutoShapeMouse();
                    if ((!this.host.isNormalView()) && (shapeTapListener.onDoubleTap(docEvent))) this.host.postInvalidate();
                }
                // The first handler that takes it wins: header/footer via consumeTouch, then the
                // table mouse's double tap, and otherwise selectText at the document point.
                if ((!consumeTouch(this.host, docEvent)) && ((getFreeTableMouse() == null) || (!getFreeTableMouse().onDoubleTapEvent(docEvent)))) this.host.selectText(docEvent.getX(), docEvent.getY());
            }
            this.lastTapTime = docEvent.getEventTime();
            return true;
        }
        return true;
    }

    /**
     * Runs from message 4, doubleTapTimeout after a tap's release, when no second down came. It
     * sends action 836, lets comment taps and (on phones outside TalraVel mode) revision taps
     * claim it, and tries the hyperlink, sending 718 when none opens. In a non-editable view
     * without a hyperlink it deselects all shapes and clears highlights. Otherwise the held down
     * and up are replayed as a press and release.
     */
    private boolean handleSingleTap(View view) {
        YozoApplication.getInstance().performActionFromApplication(836, null);
        if (handleCommentTap(view, this.lastDownEvent)) return true;
        if ((SystemConfig.PHONE) && (!WPTalraVelHelper.isInTalraVelMode) && (handleRevisionTap(view, this.lastDownEvent))) return true;
        if (!this.host.getActionManager().openWpHyperlink(this.host, this.lastDownEvent)) YozoApplication.getInstance().performActionFromApplication(718, null);
        if (!this.host.isEditable()) {
            if (!this.host.getActionManager().openWpHyperlink(this.host, this.lastDownEvent)) {
                GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
                // The change event is built from the selection before deSelectAll and fired only
                // when it is non-null.
                ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(mediator.getView(), mediator.getSelectedObjects(), false, 101);
                mediator.deSelectAll(null);
                if (changeEvent != null) mediator.getModel().fireStateChangeEvent(changeEvent);
                if (!WPTalraVelHelper.isInTalraVelMode) this.host.getHighlighter().clearAll();
                return true;
            }
        }
        // Drops a long-press message that is still pending, so it cannot fire after the tap has
        // been handled.
        this.messageHandler.removeMessages(2);
        if ((MainApp.getInstance().isReadOnlyViewMode()) && (MainApp.getInstance().isReadfileEnd())) YozoApplication.getInstance().performActionFromApplication(464, false);
        // The replay runs only while the tap is still pending. A move past the slop, or message 1
        // or 2, has already cleared the flag.
        if (this.isTapPending) {
            this.isTapPending = false;
            if (this.messageHandler.hasMessages(1)) {
                this.messageHandler.removeMessages(1);
            }
            this.host.getCaret().setShowCaret(true);
            this.host.getHighlighter();
            // A release that ended a scroll or a fling left no up copy, so nothing is replayed.
            if (this.pendingUpEvent == null) return true;
            MotionEvent down = this.pendingDownEvent;
            dispatchTouch(view, down, offsetByScroll(down));
            MotionEvent up = this.pendingUpEvent;
            dispatchTouch(view, up, offsetByScroll(up));
            // App type 1 shows the caret in overwrite mode after a plain caret tap, and hides it
            // when the tap left a text or object selection.
            if (MainApp.getInstance().getActiveMediator().getAppType() == 1) {
                if ((!this.host.isSelect()) && (!this.host.isSelectObject())) this.host.getCaret().setOverwrite(true);
                else {
                    this.host.getCaret().setShowCaret(false);
                    this.host.getCaret().setOverwrite(false);
                }
            }
            // The up copy is used up by the replay, recycled and cleared.
            if (this.pendingUpEvent != null) {
                this.pendingUpEvent.recycle();
                this.pendingUpEvent = null;
            }
        }
        return true;
    }

    /**
     * Opens the revision window, or updates its list, for a tap on a tracked revision, provided
     * track revisions is on and the revision view mode is 0. A tap elsewhere closes an open window
     * and claims the tap. This branch runs for an EWord without a pending in-selection tap, or in
     * read-only view. Otherwise, a non-editable view swallows one in-selection tap; every
     * remaining case closes the window and returns false.
     */
    private boolean handleRevisionTap(View view, MotionEvent event) {
        if (((this.host != null) && ((this.host instanceof EWord)) && (!this.isTextSelectionPending)) || (MainApp.getInstance().isReadOnlyView())) {
            Document2 document = this.host.getDocument();
            boolean showsRevisions = (document.isTrackRevisions()) && (document.getRevisionViewMode() == 0);
            if (!showsRevisions) {
                return false;
            }
            float tapX = event.getX();
            float tapY = event.getY();
            SimpleTextView textView = this.host;
            long offset;
            long mouseOffset = SelectionOps.offsetAt(textView, textView.getMousePoint());
            if (mouseOffset < 0L) {
                offset = this.host.getUI().getOffsetAtXY(tapX, tapY, this.hitResult, false);
            } else {
                offset = this.host.getUI().getOffsetNear(mouseOffset, tapX, tapY, this.hitResult, false);
            }
            ArrayList<VersionItem> revisions;
            // A hit deselects all shapes first. When the revision list is null, the tap is not
            // claimed.
            if (((EWord) this.host).clickedRevicion(offset)) {
                this.host.getMediator().deSelectAll();
                revisions = ((EWord) this.host).getReviseListData();
                if (revisions != null) {
                    YozoApplication.getInstance().performActionFromApplication(444, null);
                    // The first use reports through ReportHelper and builds the window. Later taps
                    // reuse it with updateList.
                    if (this.revisionWindow == null) {
                        ReportHelper.reportDocCollapse();
                        this.revisionWindow = new RevisionWindow(this.host.getContext(), (EWord) this.host, revisions);
                        return this.revisionWindow.showRevisionWindow(view, offset);
                    }
                    return this.revisionWindow.updateList(view, revisions, offset);
                }
            } else {
                if ((this.revisionWindow != null) && (this.revisionWindow.isShowing())) {
                    this.revisionWindow.dismiss();
                    this.isTextSelectionPending = false;
                    return true;
                }
            }
            return false;
        } else if ((this.host != null) && (!this.host.isEditable()) && (this.isTextSelectionPending)) {
            this.isTextSelectionPending = false;
            return true;
        }
        if ((this.revisionWindow != null) && (this.revisionWindow.isShowing())) this.revisionWindow.dismiss();
        this.isTextSelectionPending = false;
        return false;
    }

    /**
     * Hides the keyboard and asks the application to show comments. On phones this is action 781
     * with the view, the list and the picked comment, which may be null. Elsewhere it is action
     * 780 with only the comment. Callers return its true result as tap handled.
     */
    private boolean showCommentPopup(View view, List<SolidObject> comments, SolidObject comment) {
        YozoApplication.getInstance().performActionFromApplication(751, null);
        this.host.hideSoftInput();
        if (SystemConfig.PHONE) {
            YozoApplication.getInstance().performActionFromApplication(781, new Object[]{this.host, comments, comment});
        } else {
            Loger.d("", "");
            YozoApplication.getInstance().performActionFromApplication(780, comment);
        }
        return true;
    }

    private boolean isTouchAllowed(MotionEvent event) {
        return true;
    }

    /**
     * The scroll step of scrollByTouch for callers that hold only a view: the same 715 adjustment
     * and clamp, without the touch flag, the scroll bar call or the notifications.
     */
    public static void scrollByOffset(SimpleTextView textView, float dx, float dy) {
        Float adjustedDy = (Float) YozoApplication.getInstance().requestValueFromApplication(715, new Object[]{dy, textView.getScrollY(), Integer.valueOf(0), textView.getScrollYRange()});
        if (adjustedDy != null) {
            dy = adjustedDy.floatValue();
        }
        WpTouchMouseManager.clampAndScroll(textView, dx, dy);
    }

    /**
     * Maps the tap onto its page and looks for a cached comment rectangle under it. A comment
     * found at the tap's text offset (type 23, no selection array) wins over the cache. A cached
     * rectangle whose range matches the view's current comment claims the tap without reopening
     * anything. Other type 23 comments open the popup; with nothing found, action 782 is sent and
     * false is returned.
     */
    private boolean handleCommentTap(View view, MotionEvent event) {
        if (WPTalraVelHelper.isInTalraVelMode) return false;
        float tapX = event.getX();
        float tapY = event.getY();
        this.host.getZoom();
        // Page index and page size are looked up at the tap's y, and the sizes are scaled by the
        // zoom.
        int pageNumber = this.host.getPageIndex((int) tapY);
        int pageHeight = (int) (this.host.getPageByIndexHeight((int) tapY) * this.host.getZoom());
        int pageWidth = (int) (this.host.getPageByIndexWidth((int) tapY) * this.host.getZoom());
        int viewWidth = this.host.getWidth();
        this.host.getWidth();
        this.host.getWordWidth();
        // A view more than 10 px wider than the page shows the page centered, so x loses the side
        // margin. Example: view 1080 and page 800 give x -= 540 - 400 = 140.
        if (viewWidth - pageWidth > 10) {
            tapX -= viewWidth / 2 - pageWidth / 2;
        }
        int page = pageNumber - 1;
        // y becomes page-relative by subtracting the earlier pages and their gaps. Example: page
        // number 3, height 1000, gap 20 and zoom 1 give y -= 2000 + 40, so a tap at 2100 becomes
        // 60.
        tapY -= pageHeight * page + this.host.getViewPageSpace() * this.host.getZoom() * page;
        Map<String, List<CommentRect>> commentCacheMap = this.host.getCommentCacheMap();
        CommentRect tappedRect = null;
        if (commentCacheMap != null) {
            // The cache is keyed by the page index as a string, and a missing key means no comment
            // rectangles on that page.
            List<CommentRect> rectValues = commentCacheMap.get(String.valueOf(page));
            if (rectValues != null) for (CommentRect rectValue : rectValues) {
                Rect rect = rectValue.getRect();
                // Each rectangle is grown by 20 px on every side before the hit test, which makes
                // small comment marks easier to tap.
                rect.set(rect.left - 20, rect.top - 20, rect.right + 20, rect.bottom + 20);
                if (rect.contains((int) tapX, (int) tapY)) {
                    tappedRect = rectValue;
                    break;
                }
            }
        }
        SimpleTextView textView = this.host;
        long offset;
        long mouseOffset = SelectionOps.offsetAt(textView, textView.getMousePoint());
        if (mouseOffset < 0L) {
            offset = this.host.getUI().getOffsetAtXY(event.getX(), event.getY(), this.hitResult, false);
        } else {
            offset = this.host.getUI().getOffsetNear(mouseOffset, event.getX(), event.getY(), this.hitResult, false);
        }
        SolidObject comment = ((EWord) this.host).clickedComment(offset);
        List<SolidObject> commentListData;
        // Taken only when no selection array exists and the object is a comment of type 23. The
        // popup then lists every comment (-1, -1).
        if (comment != null && (this.host.getSelectionArray() == null) && (comment.getObjectType() == 23)) {
            this.host.hideSoftInput();
            commentListData = ((EWord) this.host).getCommentListData(-1L, -1L);
        } else {
            if (tappedRect == null) {
                onTouchReleased();
                return false;
            }
            if ((this.host.getCommentRect() != null) && (this.host.getCommentRect().getComment() != null)) {
                SolidObject currentComment = this.host.getCommentRect().getComment();
                long commentStart;
                long commentEnd;
                if (currentComment != null) {
                    commentStart = this.host.getDocument().getPosition(currentComment.getWpCommentStart());
                    commentEnd = this.host.getDocument().getPosition(currentComment.getWpCommentEnd());
                } else {
                    commentStart = -1L;
                    commentEnd = -1L;
                }
                // A tap on the rectangle of the comment already shown claims the tap without
                // reopening the popup.
                if (tappedRect.matchesRange(commentStart, commentEnd, this.host.getDocument())) return true;
            }
            comment = tappedRect.getComment();
            // Cached rectangles whose object is not type 23 do not open anything.
            if (comment.getObjectType() != 23) return false;
            this.host.hideSoftInput();
            this.host.getDocument().getPosition(comment.getWpCommentStart());
            this.host.getDocument().getPosition(comment.getWpCommentEnd());
            commentListData = ((EWord) this.host).getCommentListData(-1L, -1L);
        }
        ((EWord) this.host).setCommentRect(tappedRect);
        return showCommentPopup(view, commentListData, comment);
    }

    /**
     * Passes a move to the shape handler and sets objectMoved. isDraggingObject reports that flag,
     * and dispatchTouch's release clears it.
     */
    private void dispatchShapeDrag(MotionEvent rawEvent, MotionEvent docEvent) {
        TouchGestureListener listener = getAutoShapeMouse();
        if ((listener instanceof WPShapeMouseEvent)) {
            this.objectMoved = true;
            ((WPShapeMouseEvent) listener).mouseDragged(rawEvent, docEvent);
        }
    }

    /** A selected object is being dragged in this touch (set by a shape drag, cleared on release). */
    private boolean isDraggingObject() {
        return this.objectMoved;
    }

    /**
     * Sends action 782. It runs after every scroll step and when a comment tap finds nothing.
     */
    private void onTouchReleased() {
        YozoApplication.getInstance().performActionFromApplication(782, null);
    }

    /**
     * The first and third arguments are the first down and the new down. The interval from the
     * first up (second argument) to the new down must lie within 40 ms to doubleTapTimeout, the two
     * downs must share a button state, and their squared distance must be under the double-tap
     * slop. Example: with a slop of 100 px, downs 12 and 16 px apart give 400 < 10000.
     */
    private boolean isDoubleTapGesture(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (secondDown == null) {
            return false;
        }
        if (firstDown.getButtonState() != secondDown.getButtonState()) {
            return false;
        }
        long interval = secondDown.getEventTime() - firstUp.getEventTime();
        if ((interval > doubleTapTimeout) || (interval < 40L)) return false;
        int dx = (int) firstDown.getX() - (int) secondDown.getX();
        int dy = (int) firstDown.getY() - (int) secondDown.getY();
        return dx * dx + dy * dy < this.doubleTapSlopSquare;
    }

    /**
     * Returns the shape hit for a document-space event. It gives -1 without auto-shape support,
     * without a handler of kind 2, or without a shape mouse. It gives 0 with the shape flag set
     * while hits are blocked, and otherwise the handler's isInWPShape result. Callers treat -2 as
     * claimed and any value >= 0 as a hit. First it binds the shape view and handler to this view
     * and sets the location used to read coordinates.
     */
    public int hitTestShape(MotionEvent event) {
        if ((supportsAutoShape(this.host)) && (FUtilities.existHandler(2, this.host.getDocument()))) {
            WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
            WPShapeView shapeView = mediator.getView(this.host);
            mediator.registerView(shapeView);
            shapeView.setComponent(this.host);
            WPShapeMouseEvent shapeMouseEvent = (WPShapeMouseEvent) getAutoShapeMouse();
            if (shapeMouseEvent != null) {
                shapeMouseEvent.setComponent(this.host);
                // Component type 12 takes the location from the edited object's bounds scaled by
                // the zoom, and counts the mouse as inside the editor.
                if (this.host.getComponentType() == 12) {
                    EditHandler editView = MainApp.getInstance().getActiveMediator().getView();
                    if (editView != null) {
                        ShapeObject editObject = editView.getEditObject();
                        if (editObject != null) {
                            FloatRectangle bounds = PageViewFactory.obtainFloatRect();
                            ((TextObject) editObject.getDataByPointer()).getView().getViewBounds(bounds);
                            if (bounds != null) {
                                float zoom = this.host.getZoom();
                                this.tempPoint.setLocation(bounds.getX() * zoom, bounds.getY() * zoom);
                                shapeView.setViewLocation(this.tempPoint);
                                mediator.setMouseInEditor(true);
                                bounds.dispose();
                            }
                        }
                    }
                } else if (shapeView.getEditMode() == 1 && shapeView.getEditObject() != null
                        && ((WPShapeUtil.getRealEditRect(this.host, shapeView.getEditObject(), this.host.getMousePoint()).contains(this.host.getMousePoint()))
                        || ((shapeMouseEvent.isInWPShape(event) >= 0) && (shapeMouseEvent.getContainState().getHandleIndex() > 7)))) {
                    ShapeObject editObject = shapeView.getEditObject();
                    FloatRectangle bounds = PageViewFactory.obtainFloatRect();
                    ((TextObject) editObject.getDataByPointer()).getView().getViewBounds(bounds);
                    if (TextControl.isWordType(this.host.getComponentType())) {
                        LayoutView layoutView = BorderUtil.getViewAt(this.host, bounds.getX(), bounds.getY());
                        if (layoutView != null) {
                            float zoom = this.host.getZoom();
                            shapeView.setViewLocation(new com.android.java.awt.geom.Point2D.Float(layoutView.getX() * zoom, layoutView.getY() * zoom));
                        }
                    }
                    bounds.dispose();
                    mediator.setMouseInEditor(true);
                } else {
                    // Any other press ends text-box editing. Before a shape drag starts, the
                    // location follows the event and the mouse counts as outside the editor.
                    if (shapeView.getEditMode() == 1) shapeView.stopEdit();
                    if ((this.isShapeDragCandidate) && (!this.isShapeDragging)) {
                        mediator.setViewLocation(this.host, event);
                        mediator.setMouseInEditor(false);
                    }
                }
                int shapeMode = MainApp.getInstance().getShapeMode();
                // Bit 0x1 of the shape mode blocks hits, and bit 0x4 allows them only with the
                // mouse in the editor. Ink, link insertion, rubber mode, or a current hyperlink
                // object while not editing also block them. Example: mode 0x4 with the mouse
                // outside gives canHit false.
                boolean canHit = ((shapeMode & 0x1) == 0) && (((shapeMode & 0x4) == 0) || (mediator.isMouseInEditor())) && (!shapeView.isInkMark()) && (!shapeView.isNeedInsertLink()) && (!mediator.getMarkRubberMode()) && ((shapeMouseEvent.getCurrentHyperlinkObject() == null) || (shapeView.isEditing()));
                if (canHit) {
                    int hit = shapeMouseEvent.isInWPShape(event);
                    this.host.setShapeMouseFlag(hit >= 0 ? true : false);
                    return hit;
                }
                // A blocked hit returns 0, which the callers' >= 0 checks count as a hit, so the
                // shape layer still takes the touch.
                this.host.setShapeMouseFlag(true);
                return 0;
            }
        }
        this.host.setShapeMouseFlag(false);
        return -1;
    }

    /**
     * Returns a new event at the point plus the view's scroll, turning view coordinates into
     * document coordinates. Example: y 300 with scrollY 2000 gives 2300. With no host, the copy
     * keeps the point. The caller owns the copy.
     */
    @Override
    public MotionEvent offsetByScroll(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (null != this.host) {
            x += this.host.getScrollX();
            y += this.host.getScrollY();
        }
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getPointerCount(), x, y, event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
    }

    /**
     * Feeds one event, given both raw and in document coordinates, into the editing layers. Down
     * updates the selection point, stores pressX and pressY and runs onTouchDown. Up chooses a
     * hyperlink or selection popup, finishes an object move, runs onTouchUp and may open the
     * keyboard or request the normal menu. Move goes to dispatchMove only under the conditions
     * below. The sign view swallows everything.
     */
    @Override
    public boolean dispatchTouch(View view, MotionEvent rawEvent, MotionEvent docEvent) {
        if (MainApp.getInstance().isSignView()) {
            return true;
        }
        if (this.host.getUndoManager() != null) {
            this.host.getUndoManager().editBreak();
        }
        boolean isWord = TextControl.isWordType(this.host.getComponentType());
        boolean selectObject = this.host.isSelectObject();
        rawEvent.getToolType(0);
        rawEvent.getButtonState();
        // getAction is compared unmasked, so a second finger's pointer down or up matches none of
        // the branches below.
        int action = docEvent.getAction();
        if (action == 0) {
            getTouchState().getViewInfo().updateSelectionAt(new Point((int) docEvent.getX(), (int) docEvent.getY()), false);
            if (!selectObject) {
                CopyPasteDialog.closeCopyPasteInstance();
            }
            this.pressX = docEvent.getX();
            this.pressY = docEvent.getY();
            boolean pressed = onTouchDown(view, docEvent);
            this.host.setDoubleClick(false);
            if (!pressed) {
                int viewMode = this.host.getViewState().getMVInfo().getClickCount();
                // Click counts 0, 103 and 102 set mouse icon 5 when no layer claimed the press.
                if (viewMode == 0 || viewMode == 103 || viewMode == 102) {
                    PointerIconUtil.setMouseIcon(this.host, 5);
                }
            }
        } else if (action == 1) {
            // Releasing a selected object that was not dragged, while no shape is being edited,
            // hides the keyboard.
            if (isWord && selectObject && !isDraggingObject() && !this.host.getMediator().getView().isEditing()) {
                this.host.hideSoftInput();
            }
            ShapeTouchHandler shapeHandler = (WPShapeMouseEvent) getAutoShapeMouse();
            shapeHandler.setPointX(-1.0F);
            shapeHandler.setPointY(-1.0F);
            // A hyperlink under the release gets popup mode 12. Otherwise a text selection,
            // released outside any table region or corner with no selected cells and no table
            // move, gets the selection popup.
            if (this.host.getActionManager().openWpHyperlink(this.host, docEvent)) {
                this.host.getMouseManager().dispatchPopupEvent(docEvent, 12);
            } else if (!this.host.isInkMark() && !selectObject && !this.isOnShape && this.host.isSelect()
                    && !this.host.getFTState().isInRegion(docEvent.getX() / this.host.getZoom(), docEvent.getY() / this.host.getZoom())
                    && !this.host.getFTState().isOnCorner(docEvent.getX() / this.host.getZoom(), docEvent.getY() / this.host.getZoom())) {
                SimpleTextView textView = this.host;
                if (!TableCellUtil.hasSelectedCells(textView, null, textView.getFTState(), true) && this.host.getFTState() != null
                        && !this.host.getFTState().isMoving()) {
                    this.host.getMouseManager().dispatchPopupEvent(docEvent, TextActionMenu.MODE_SELECT);
                }
            }
            // For a selected object the move is finished first. When onTouchCancel claims the
            // release, returning here skips onTouchUp and the reset of objectMoved below.
            if (selectObject) {
                finishObjectMove(docEvent);
                if (onTouchCancel(view, docEvent)) {
                    return true;
                }
            }
            boolean released = onTouchUp(view, docEvent);
            if (this.host.isSelectObject()) {
                this.host.getMouseManager().hideCaret();
            }
            // A plain caret tap in a writable view closes the revision window and opens the
            // keyboard, unless the tapped offset is protected or a double tap is being replayed.
            if (!this.host.isSelectObject() && !this.host.isSelect() && !this.host.isOnlyRead()) {
                long offset = this.host.getUI().getOffsetAtXY(docEvent.getX(), docEvent.getY(), new boolean[]{true, false}, false);
                if (!TextControl.isProtected(this.host.getDocument(), offset)) {
                    dismissRevisionWindow();
                    if (!this.isLongPressing) {
                        this.host.showSoftInput();
                    }
                }
            }
            this.host.isWriteFlag();
            this.objectMoved = false;
            MainApp instance = MainApp.getInstance();
            // With no instance, in edit view, and either a shape being edited or no
            // selected-object array, action 462 requests the normal menu. The check relies on &&
            // binding tighter than ||.
            if (instance != null && (!instance.getActiveMediator().getView().isEditing()
                    && instance.getActiveMediator().getSelectedObjects() != null || !instance.isEditView())) {
                return released;
            }
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
            return released;
        } else if (action == 2) {
            // In a word view with the magnifier on and no selection, the move acts as a new press
            // and ends there.
            if (this.host.isMagnifier() && isWord) {
                if (!this.host.isSelect()) {
                    onTouchDown(view, docEvent);
                }
                if (!this.host.isSelect()) {
                    return true;
                }
            }
            int selectedCount = this.host.getFTState().getSelectedCount();
            // A vertical table state, or selected count 22 or 23, turns the move into a table
            // drag.
            if (this.host.getFTState().isVertical() || selectedCount == 23 || selectedCount == 22) {
                return shouldSkipTouch(view, docEvent);
            }
            // A move reaches dispatchMove only when something drags: a selection, select status,
            // the write flag, a selected object, ink, rubber mode, a non-word view, or a caret
            // outside the main text. For a selected object in a word view, layout must also have
            // reached the object, and the finger must have moved more than 1 px on some axis or
            // used more pointers. Example: one pointer moved 0.5 px is dropped.
            if ((this.host.isSelect() || this.host.isSelectStatus() || this.host.isWriteFlag() || selectObject || this.host.isInkMark()
                    || ((EWord) this.host).getMarkRubberMode() || !isWord || TextControl.isOutsideMainText(this.host.getCaret().getFocusOffset()))
                    && (!selectObject || !isWord || (this.host.isOffFinishLayout()
                    || this.host.getLayoutEndOffset() > this.host.getSelectObjectOffset()) && (docEvent.getPointerCount() != 1
                    || !(Math.abs(docEvent.getX() - this.pressX) <= 1.0F) || !(Math.abs(docEvent.getY() - this.pressY) <= 1.0F)))) {
                return dispatchMove(view, rawEvent, docEvent);
            }
        }
        return true;
    }

    /**
     * Classifies the point by the area type of its offset. Body, cell and any area other than
     * header, footer, footnote or endnote return false so that normal handling runs. Footnotes and
     * endnotes clear the highlight and claim the touch. A header or footer always claims it: a
     * double click enters header/footer editing, or selects text when already editing, and a
     * single tap moves the caret while editing.
     */
    @Override
    public boolean consumeTouch(View view, MotionEvent event) {
        WordLayout layout = this.host.getUI();
        float tapX = event.getX();
        float tapY = event.getY();
        boolean[] hitBias = {true, false};
        long offset = layout.getOffsetAtXY(tapX, tapY, hitBias, false);
        boolean[] caretBias = {true, true};
        long areaType = ElementFactory.getAreaType(offset);
        if (areaType == ElementFactory.BODY) {
            return false;
        }
        if ((areaType == ElementFactory.FOOTNOTE) || (areaType == ElementFactory.ENDNOTE)) {
            this.host.getHighlighter().clearAll();
            return true;
        }
        if (areaType == ElementFactory.CELL) {
            return false;
        }
        if ((areaType != ElementFactory.HEADER) && (areaType != ElementFactory.FOOTER)) {
            return false;
        }
        if (this.host.isDoubleClick()) {
            if (this.host.getHFEditing())
                this.host.selectText(event.getX(), event.getY());
            else {
                this.host.getCaret().moveTo2(event.getX(), event.getY());
                // Editing starts at the mouse point, and the last argument tells whether the area
                // is the header rather than the footer.
                this.host.setHFEditing(true, this.host.getMousePoint(), areaType == ElementFactory.HEADER);
            }
        } else if (this.host.getHFEditing()) {
            this.host.getCaret().updateSelection(offset, caretBias[0], false, false, false);
        }
        if (this.host.getHFEditing())
            this.host.showSoftInput();
        return true;
    }

    public boolean isRevisionWindowShowing() {
        if (this.revisionWindow == null) {
            return false;
        }
        return this.revisionWindow.isShowing();
    }

    public boolean isDragConsumed(MotionEvent event, MotionEvent lastEvent) {
        return false;
    }

    @Override
    public void clearLock() {
        this.lockType = -1;
    }

    protected boolean isMouseEnabled(MotionEvent event) {
        return true;
    }

    @Override
    public void unlock(byte type) {
        // Only the holder's own type releases the lock, so a press locked with type 3 is not freed
        // by an unlock of type 1.
        if ((this.lockType != -1) && (this.lockType == type)) this.lockType = -1;
    }

    protected void forwardMouseMove(MotionEvent event) {
        ((WPShapeMouseEvent) getAutoShapeMouse()).mouseMoved(event);
    }

    protected void onMouseMoveIgnored(MotionEvent event) {
    }

    /**
     * One-shot check: a pending out-of-view mark is cleared along with the lock, and onTouchUp
     * stops there.
     */
    @Override
    protected boolean consumeOutOfView() {
        if (this.outOfView) {
            this.outOfView = false;
            clearLock();
            return true;
        }
        return false;
    }

    protected boolean tryHandleMove(MotionEvent event) {
        return false;
    }

    /**
     * Acts only when isMouseEnabled returns false. A -2 hit claims the move. A hit >= 0 goes to
     * the shape handler's mouseMoved unless quick mode is on. A miss goes to onMouseMoveIgnored.
     */
    protected boolean dispatchMouseMove(MotionEvent event) {
        if (!isMouseEnabled(event)) {
            if (hitTestShape(event) == -2) {
                return true;
            }
            if (hitTestShape(event) >= 0) {
                if ((getAutoShapeMouse() != null) && (!TextStyleControl.isQuickMode())) {
                    forwardMouseMove(event);
                    return true;
                }
            } else {
                onMouseMoveIgnored(event);
            }
        }
        return false;
    }

    @Override
    public void registerAutoShapeMouse(byte type) {
        if (this.autoShapeMouse == null) {
            WPShapeView shapeView = (WPShapeView) this.host.getMediator().getView();
            shapeView.setComponent(this.host);
            this.autoShapeMouse = new WPShapeMouseEvent(shapeView);
        }
        this.handlers.put("autoShapeMouse", this.autoShapeMouse);
    }

    @Override
    public void lock(byte type) {
        // The first locker keeps the lock until unlock with the same type or clearLock, and later
        // lock calls do nothing.
        if (this.lockType == -1) this.lockType = type;
    }

    /**
     * Runs only in app type 1. It locates the cell under the press and resets an active table
     * state when the press misses every table and its handle. It notes whether a single selected
     * table part with index 2, 3, 5 or 6 and a positive start key is active, and always lets the
     * table mouse see the press. The press is claimed when the table is ready, the press is in the
     * table's region or corner, or on that part, unless the click count is 5.
     */
    protected boolean handleTablePress(View view, MotionEvent event) {
        if (MainApp.getInstance().getAppType() == 1) {
            float zoom = this.host.getZoom();
            TableEditView tableState = this.host.getFTState();
            if (tableState != null) {
                TableCellUtil.locateCell(event.getX(), event.getY(), tableState.getHitInfo(), this.host.getZoom());
                int hitCode = TableCellUtil.getTableHitCode(this.host, tableState.getHitInfo(), tableState);
                if (hitCode == -1) {
                    if ((tableState.isActive()) && (!tableState.isOnHandle(tableState.getHitInfo().x, tableState.getHitInfo().y)))
                        tableState.reset();
                    tableState.setCursor(-1);
                }
            }
            // Table state works unzoomed, so the point is divided by the zoom. Example: zoom 2 and
            // x 400 give 200.
            boolean inTableArea = (this.host.getFTState().isInRegion(event.getX() / zoom, event.getY() / zoom)) || (this.host.getFTState().isOnCorner(event.getX() / zoom, event.getY() / zoom));
            boolean onSelectedPart = false;
            if (((this.host.getFTState() instanceof FTTableState)) && (this.host.getFTState().getSelectedCount() == 1)) {
                FTTableState tableFTState = (FTTableState) this.host.getFTState();
                int partIndex = tableFTState.getPartIndex();
                if ((tableFTState.getStartKey() > 0L) && ((partIndex == 2) || (partIndex == 3) || (partIndex == 5) || (partIndex == 6))) onSelectedPart = true;
            }
            getFreeTableMouse().mousePressed(view, event);
            if ((((this.host.getFTState() != null) && ((this.host.getFTState().isTableReady()) || (inTableArea))) || (onSelectedPart)) && (this.host.getViewState().getMVInfo().getClickCount() != 5))
                return true;
        }
        return false;
    }

    /**
     * Stores the handler for a type under "mouseHandler", building it once. Type 10 gets its own
     * HeaderFooterMouseHandler, type 13 a CommentAwareMouseHandler, and type 2 and all others
     * share mouseHandler2. Java matches the case labels regardless of their order, so type 2 takes
     * its own branch even though default comes first.
     */
    @Override
    public void registerMouseHandler(byte type) {
        HeaderFooterMouseHandler headerFooterHandler;
        switch (type) {
            case 10:
                if (this.tertiaryMouseHandler == null)
                    this.tertiaryMouseHandler = new HeaderFooterMouseHandler(this.host);
                this.handlers.put("mouseHandler", this.tertiaryMouseHandler);
                break;
            default:
                if (type == 13) {
                    if (this.tableMouseHandler == null)
                        this.tableMouseHandler = new CommentAwareMouseHandler(this.host);
                    this.handlers.put("mouseHandler", this.tableMouseHandler);
                    break;
                }
                if (this.mouseHandler2 == null) {
                    headerFooterHandler = new HeaderFooterMouseHandler(this.host);
                    this.mouseHandler2 = headerFooterHandler;
                }
                this.handlers.put("mouseHandler", this.mouseHandler2);
                break;
            case 2:
                if (this.mouseHandler2 == null) {
                    headerFooterHandler = new HeaderFooterMouseHandler(this.host);
                    this.mouseHandler2 = headerFooterHandler;
                }
                this.handlers.put("mouseHandler", this.mouseHandler2);
        }
    }

    /**
     * A press on an anchor, a pending link or a table skips shapes. Otherwise handleShapeDown gets
     * the current hit index.
     */
    protected boolean handleShapeTouch(MotionEvent event) {
        if (hitsSpecialObject(event)) return false;
        return handleShapeDown(event, (WPShapeMouseEvent) getAutoShapeMouse(), hitTestShape(event));
    }

    /**
     * Closes the window and, when it had a current revision, rebuilds it from the fresh revision
     * list at that revision's date. dismissRevisionWindow sets the field to null, so the build
     * branch is the one that runs.
     */
    public void reshowRevisionWindow() {
        if (this.revisionWindow != null) {
            VersionItem currentRevision = this.revisionWindow.getCurrentRevision();
            dismissRevisionWindow();
            if (currentRevision == null) return;
            ArrayList<VersionItem> revisions = ((EWord) this.host).getReviseListData();
            if (revisions != null) {
                YozoApplication.getInstance().performActionFromApplication(444, null);
                if (this.revisionWindow == null) {
                    ReportHelper.reportDocCollapse();
                    this.revisionWindow = new RevisionWindow(this.host.getContext(), (EWord) this.host, revisions);
                    this.revisionWindow.showRevisionWindow(getHost(), currentRevision.getDate());
                } else {
                    this.revisionWindow.updateList(getHost(), revisions, currentRevision.getDate());
                }
            }
        }
    }

    /**
     * Table part of the release. It hides a dragged table state and the caret for a vertical
     * state. Outside app type 1, an inhibited mouse state ends it. When the table is ready or
     * vertical, the table mouse gets the release and it is claimed.
     */
    public boolean finishTouchUp(View view, MotionEvent event) {
        if (this.host.getFTState().isDragging()) {
            this.host.getFTState().setVisible(false);
        }

        if (this.host.getFTState().isVertical()) {
            this.host.getCaret().setShowCaret(false);
            this.host.getCaret().setOverwrite(false);
        }

        if (MainApp.getInstance().getAppType() != 1) {
            getTouchState();
            if (MouseState.getInhibit()) {
                return false;
            }
        }

        if ((this.host.getFTState().isTableReady()) || (this.host.getFTState().isVertical())) {
            boolean flag = (this.host.getFTState().getSelectedCount() == 22) || (this.host.getFTState().getSelectedCount() == 23);
            if (!flag || flag) {
                getFreeTableMouse().mouseReleased(view, event);
                if (this.host.getWordInfo().getPainterMode() > 0) EditorUtil.isEditorReady(this.host);
                return true;
            }
        }
        return false;
    }

    protected void onScrollEnd(MotionEvent event) {
    }

    /**
     * Refreshes the table layout, then claims the release on a -2 hit. On a hit it gives the
     * release to the shape handler, frees lock 3 taken in handleShapeDown, and clears the passive
     * state.
     */
    protected boolean finishShapeRelease(MotionEvent event) {
        FTTableState tableState = (FTTableState) this.host.getFTState();
        if (tableState != null) tableState.refreshLayout();
        int hit = hitTestShape(event);
        if (hit == -2) {
            return true;
        }
        if ((hit >= 0) && (null != getAutoShapeMouse()) && (isHandleEnabled((byte) 3))) {
            ((WPShapeMouseEvent) getAutoShapeMouse()).mouseReleased(event);
            unlock((byte) 3);
            getTouchState().setPassive(false);
            return true;
        }
        return false;
    }

    /**
     * On a hit, with gestureState below 2 and a handler, it locks type 3, presses the shape and
     * claims the down. On a miss, when the paragraph at the selection holds auto shapes, it syncs
     * the shape selection. Pressing off the selected shape deselects all when a table drag is
     * allowed. Pressing on it while editing moves selection to the shape under the mouse. With
     * nothing selected, a press into a text box selects its offset. Returns false unless it
     * claims.
     */
    protected boolean handleShapeDown(MotionEvent event, WPShapeMouseEvent shapeMouseEvent, int hitIndex) {
        if (hitIndex == -2) {
            return true;
        }

        if (hitIndex >= 0) {
            if ((MainApp.getInstance().getShapeMode() & 0x4) != 0) {
                this.host.getCaret().refresh();
            }
            this.lastMotionEvent = event;
            // A hit reached with gestureState 2 or more is not pressed, and the down falls through
            // to the later layers.
            if (this.gestureState < 2 && shapeMouseEvent != null) {
                lock((byte) 3);
                shapeMouseEvent.mousePressed(event);
                if (getTouchState() != null) {
                    getTouchState().setActionType((byte) 0);
                }
                this.gestureState = 0;
                return true;
            }
        } else if (!isDragConsumed(event, this.lastMotionEvent)) {
            this.lastMotionEvent = event;
            EditorController mediator = this.host.getMediator();
            EditHandler v = mediator.getView();
            Document2 document = this.host.getDocument();
            long sel = SolidLinkUtils.getSelectionPosition(this.host);
            long pStart = CommentEditor.getParagraphStart(document, sel);
            long pEnd = CommentEditor.getParagraphEnd(document, sel);
            if (TextControl.isWordType(this.host.getComponentType()) && FUtilities.hasAutoshape(document, pStart, pEnd)) {
                ShapeObject[] selected;
                if (v.isEditing()) {
                    selected = new ShapeObject[]{v.getEditObject()};
                } else {
                    selected = ShapeHelper.expandObjects(mediator.getSelectedObjectsAndComment(0));
                }

                if (selected != null && selected.length > 0) {
                    SimpleTextView textView = this.host;
                    ShapeObject shapeAtMouse = WPShapeUtil.getSolidObjectByPoint(textView, textView.getMousePoint());
                    if (!SelectionOps.isSameShape(shapeAtMouse, selected[0])) {
                        if (isTableDragAllowed(event, selected[0], this.host)) {
                            this.host.getMediator().deSelectAll();
                            this.host.getCaret().refresh();
                        }
                    } else {
                        ShapeObject[] mediatorSelected = ShapeHelper.expandObjects(mediator.getSelectedObjectsAndComment(0));
                        ShapeObject editPtr = null;
                        if (mediatorSelected != null && mediatorSelected.length > 0) {
                            // Walks from the last selected object back to the first, keeping the
                            // last one whose type is not 21.
                            for (int idx = mediatorSelected.length - 1; idx >= 0; --idx) {
                                if (mediatorSelected[idx].getObjectType() != 21) {
                                    editPtr = mediatorSelected[idx];
                                    break;
                                }
                            }
                        }

                        if (v.isEditing() && editPtr != null && WPShapeUtil.isObjectInEditor(editPtr)) {
                            // Table move states 22 and 23 keep the current edit object selected.
                            if (this.host.getFTState().getMoveState() != 22 && this.host.getFTState().getMoveState() != 23) {
                                shapeAtMouse.setSelected(true);
                                editPtr.setSelected(false);
                                this.host.getCaret().refresh();
                                mediator.synchronizeState(new ShapeObject[]{shapeAtMouse});
                            }
                        } else if (v.isEditing()) {
                            shapeAtMouse.setSelected(true);
                            boolean[] isBefore = new boolean[]{true, true};
                            SimpleTextView hostView = this.host;
                            long offset = SelectionOps.offsetAt(hostView, hostView.getMousePoint());
                            long docOffset;
                            if (offset < 0L) {
                                docOffset = this.host.getUI().getOffsetAtXY(event.getX(), event.getY(), isBefore, false);
                            } else {
                                docOffset = this.host.getUI().getOffsetNear(offset, event.getX(), event.getY(), isBefore, false);
                            }

                            // The selection is synced only when the pressed offset differs from
                            // the caret's focus offset.
                            if (docOffset != this.host.getCaret().getFocusOffset()) {
                                mediator.synchronizeState(shapeAtMouse);
                            }
                        }
                    }
                } else {
                    // No selected objects: a press whose offset lies in a text box collapses the
                    // selection to that offset.
                    long offsetAtMouse = this.host.getMouseManager().getTouchState().getViewInfo().getOffsetAtPointer(false);
                    if (WPShapeUtil.getTextBoxByOffset(this.host, offsetAtMouse) != null) {
                        SelectionOps.select(this.host, offsetAtMouse, offsetAtMouse, false);
                    }
                }
            } else if (this.host.getComponentType() == 12) {
                // Component type 12 deselects everything, with true passed to deSelectAll.
                mediator.deSelectAll(true);
            }
        }

        return false;
    }

    @Override
    public void onUnlockEvent(byte type) {
        // Makes sure the table mouse exists and is registered, whatever the unlocked type.
        if (this.freeTableMouse2 == null) this.freeTableMouse2 = new FTMouse(this.host);
        this.handlers.put("freeTableMouse", this.freeTableMouse2);
    }

    /**
     * Does nothing on phones. Elsewhere it sends the range to the application as action 777, and
     * the boolean argument is not read.
     */
    public void openCommentEditor(long start, long end, boolean paramBoolean) {
        if (SystemConfig.PHONE) {
            return;
        }
        WpCommentData commentData = new WpCommentData(start, end);
        YozoApplication.getInstance().performActionFromApplication(777, commentData);
    }

    /**
     * Phones only. Without a picked comment nothing is shown, although the list is still read.
     */
    public void showCommentList(SolidObject comment) {
        if (SystemConfig.PHONE) {
            List<SolidObject> comments = ((EWord) this.host).getCommentListData(-1L, -1L);
            if (comment != null) {
                showCommentPopup(this.host, comments, comment);
            }
        }
    }

    /**
     * Shows the list of the comments of [start, end) (-1, -1: all of them), with no comment picked
     * (action 842). Nothing happens when show is false or there is no comment.
     */
    public void showCommentList(boolean show, long start, long end) {
        if (!show || !(this.host instanceof EWord)) {
            return;
        }
        List<SolidObject> comments = ((EWord) this.host).getCommentListData(start, end);
        if (comments != null && !comments.isEmpty()) {
            showCommentPopup(this.host, comments, null);
        }
    }

    public void stopScroll() {
        // Aborting only an unfinished scroller leaves a scroller that has already settled
        // untouched.
        if (!this.host.getScroller().isFinished()) this.host.getScroller().abortAnimation();
    }

    public void sendCommentData(WpCommentData commentData) {
        YozoApplication.getInstance().performActionFromApplication(796, commentData);
    }

    /**
     * The arguments are not read, and action 2 is always sent with true.
     */
    public void notifyCommentSaved(boolean paramBoolean, long paramLong1, long paramLong2) {
        YozoApplication.getInstance().performActionFromApplication(2, Boolean.valueOf(true));
    }

    @Override
    protected AppScrollAnimator.Callback createScrollCallback() {
        // Phones scroll through ScrollAnimatorCallback, whose band accounts for the application's
        // insets. Other devices use the base callback.
        if (SystemConfig.PHONE) {
            return new ScrollAnimatorCallback(this);
        }
        return super.createScrollCallback();
    }

    /**
     * Frees everything the manager holds: pending messages, the velocity tracker, the held events,
     * every handler and the handler map. Most methods dereference host or handlers, so the manager
     * cannot be used after this.
     */
    @Override
    public void release() {
        if (this.messageHandler != null) {
            // Removing every message keeps the timers from firing against the released manager.
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        if (this.velocityTracker2 != null) {
            this.velocityTracker2.recycle();
            this.velocityTracker2 = null;
        }
        if (this.pendingDownEvent != null) {
            this.pendingDownEvent.recycle();
            this.pendingDownEvent = null;
        }
        if (this.pendingUpEvent != null) {
            this.pendingUpEvent.recycle();
            this.pendingUpEvent = null;
        }
        if (this.lastDownEvent != null) {
            this.lastDownEvent.recycle();
            this.lastDownEvent = null;
        }
        this.host = null;
        if (this.touchState != null) {
            this.touchState.release();
            this.touchState = null;
        }
        if (this.mouseHandler2 != null) {
            this.mouseHandler2.release();
            this.mouseHandler2 = null;
        }
        if (this.secondaryMouseHandler != null) {
            this.secondaryMouseHandler.release();
            this.secondaryMouseHandler = null;
        }
        if (this.tertiaryMouseHandler != null) {
            this.tertiaryMouseHandler.release();
            this.tertiaryMouseHandler = null;
        }
        if (this.quaternaryMouseHandler != null) {
            this.quaternaryMouseHandler.release();
            this.quaternaryMouseHandler = null;
        }
        if (this.freeTableMouse2 != null) {
            this.freeTableMouse2.dispose();
            this.freeTableMouse2 = null;
        }
        if (this.autoShapeMouse != null) {
            this.autoShapeMouse.dispose();
            this.autoShapeMouse = null;
        }
        if (this.tableMouseHandler != null) {
            this.tableMouseHandler.release();
            this.tableMouseHandler = null;
        }
        this.handlers = null;
        this.tempPoint = null;
    }

    /**
     * Table drag step. Outside app type 1, an inhibited mouse state ends it. The move goes to the
     * table mouse, and it is claimed when the table is ready or vertical.
     */
    @Override
    public boolean shouldSkipTouch(View view, MotionEvent event) {
        if (MainApp.getInstance().getAppType() != 1) {
            getTouchState();
            if (MouseState.getInhibit()) return false;
        }
        if ((!TableCellUtil.isOnTableHandle(this.host, event.getX(), event.getY()))) {
            if (!isTouchAllowed(event)) return false;
        }
        getFreeTableMouse().mouseDragged(view, event);
        if ((this.host.getFTState().isTableReady()) || (this.host.getFTState().isVertical())) return true;
        return false;
    }

    @Override
    public SimpleTextView getHost() {
        return this.host;
    }

    @Override
    public MouseState getTouchState() {
        return this.touchState;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * The detector's fling, long press and double tap do nothing here: the page view handles them
     * in onTouch and its messages, and the read view flings in onReadViewTouch.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    /**
     * 单指上下滚动, 限制在正文范围内
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        if (e1 == null || e2 == null || e2.getPointerCount() > 1) {
            return true;
        }
        // This is the read view's scroll (its root a FitScreenView); the page view scrolls in onTouch's move case.
        if (!(host.getUI().getView().getRoot() instanceof FitScreenView)) {
            return false;
        }
        // Subtracts the change of value 723 since the previous event, so a shift of that offset is
        // not read as finger movement. Example: distY 30, previous 40 and current 50 give 30 - (40
        // - 50) = 40.
        distY -= lastScrollOffset - scrollOffset;

        int vy = 0;
        if (host instanceof EWord) {
            // The top bound of the read view, in scrolled pixels, is the normal view y times the
            // zoom. It is also passed to value 715.
            vy = Math.round(((EWord) host).getNormalViewY() * host.getZoom());
        }
        int sy = host.getScrollY();

        Float result = (Float) YozoApplication.getInstance()
                .requestValueFromApplication(715, distY, sy, vy, host.getScrollYRange());
        distY = result != null ? result : distY;
        // Scrolling up stops at the top bound. Example: bound 100, sy 130 and distY -50 give distY
        // -30, and at sy 100 nothing moves.
        if (distY < 0) { // upScroll
            if (!(sy > (((EWord) host).getNormalViewY() * host.getZoom())))
                return true;

            float y = sy + distY;
            if (y < ((EWord) host).getNormalViewY() * host.getZoom()) {
                distY = (((EWord) host).getNormalViewY() * host.getZoom()) - sy;
            }
        }

        if (distY > 0) {
            Rect rect = new Rect();
            host.getLocalVisibleRect(rect);
            // The bottom bound is the text height times the zoom minus the visible height.
            // Example: 5000 × 1 - 1800 = 3200, so sy 3150 with distY 100 moves only 50.
            float maxY = ((EWord) host).getNormalTextHeight() * host.getZoom() - rect.height();
            if (!(sy < maxY)) {
                return true;
            }
            float y = sy + distY;
            if (y > maxY) {
                distY = maxY - sy;
            }
        }

        host.scrollBy(0, (int) distY);
        // The read view's root is told to sync after the scroll.
        lastRoot = (FitScreenView) host.getUI().getView().getRoot();
        lastRoot.setPendingSync(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Only the read view reacts, sending action 718. In the page view this callback does
        // nothing.
        if (this.host.getUI().getView().getRoot() instanceof FitScreenView) {
            YozoApplication.getInstance().performActionFromApplication(718, null);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Entry point for every touch on the view. Read-view touches go to onReadViewTouch. Page-view
     * touches are handled by the action cases below, which decide between handle drags, shape and
     * table drags, text selection, scrolling and taps, and replay the held events through
     * dispatchTouch. Every event returns true, so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The phone read view (its root a FitScreenView) scrolls, flings and zooms by its own touch rules.
        if (this.host.getUI().getView().getRoot() instanceof FitScreenView) {
            return onReadViewTouch(view, event);
        }
        Boolean trueValue = Boolean.TRUE;
        if (this.host.getUndoManager() != null) {
            this.host.getUndoManager().editBreak();
        }

        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        // Value 723, cast to Float and 0 when absent. It shifts the velocity samples and the move
        // deltas.
        Float offsetValue = (Float) YozoApplication.getInstance().requestValueFromApplication(723);
        float offsetY = offsetValue != null ? offsetValue : 0.0F;

        if (this.velocityTracker2 == null) {
            this.velocityTracker2 = VelocityTracker.obtain();
        }

        // The tracker gets a copy shifted up by that value, so the fling velocity is measured in
        // the same frame as the scroll deltas.
        if (this.velocityTracker2 != null) {
            MotionEvent offsetEvent = MotionEvent.obtain(event);
            offsetEvent.offsetLocation(0.0F, -offsetY);
            this.velocityTracker2.addMovement(offsetEvent);
            offsetEvent.recycle();
        }

        if (this.lastDownEvent != null) {
            this.lastDownEvent.recycle();
            this.lastDownEvent = null;
        }
        // offsetByScroll makes a new event each time, so the previous copy is recycled first.
        this.lastDownEvent = offsetByScroll(event);

        // In this path the root is not a FitScreenView, so the detector's onScroll and
        // onSingleTapConfirmed change nothing here.
        this.gestureDetector.onTouchEvent(event);
        getTouchState().setPosition(action & 0xFF);

        switch (action & 0xFF) {
            case 0: {
                // Action 888 is sent at the start of every page-view down.
                YozoApplication.getInstance().performActionFromApplication(888, null);

                this.isShapeDragCandidate = true;
                this.isShapeDragging = false;
                this.isTableDragging = false;
                this.isOnShape = false;
                this.isHorizontalScroll = null;

                getTouchState().getViewInfo().updateSelectionAt(new Point((int) this.lastDownEvent.getX(), (int) this.lastDownEvent.getY()), false);
                this.touchState.setDownPoint(new Point((int) this.lastDownEvent.getX(), (int) this.lastDownEvent.getY()));
                this.touchState.setLastPoint(new Point((int) this.lastDownEvent.getX(), (int) this.lastDownEvent.getY()));
                this.touchState.setLocked(false);

                this.isTapPending = false;
                this.isSelectingText = false;
                this.isDraggingCaret = false;
                this.isDraggingSelection = false;
                this.isLongTapDone = false;
                this.lastX2 = x;
                this.startX2 = x;
                this.lastY2 = y;
                this.startY2 = y;
                this.touchOffset = offsetY;
                this.downTime = event.getDownTime();
                this.pointerId = event.getPointerId(event.getActionIndex());

                // Stops a running fling, so the finger catches the page where it is.
                this.host.getScroller().computeScrollOffset();
                if (!this.host.getScroller().isFinished()) {
                    this.host.getScroller().abortAnimation();
                }

                if ((!this.host.hasFocus()) && (MainApp.getInstance().isEditView())) {
                    this.host.requestFocus();
                }
                // Finishes any composing text and restarts the input method for the view before
                // the press is handled.
                if (this.host.getInput() != null) {
                    this.host.getInput().finishComposingText();
                    InputMethodManager imm = (InputMethodManager) this.host.getContext().getSystemService("input_method");
                    imm.restartInput(this.host);
                    this.host.getInput().finishComposing(false);
                }

                TableEditView fts = this.host.getFTState();
                int hitType = TableCellUtil.getTableHitType(this.host, this.lastDownEvent.getX(), this.lastDownEvent.getY());
                TableCellUtil.locateCell(this.lastDownEvent.getX(), this.lastDownEvent.getY(), fts.getHitInfo(), this.host.getZoom());
                int hitCode = TableCellUtil.getTableHitCode(this.host, fts.getHitInfo(), fts);

                // A down on an active table's handle (hit type above 0) or on hit code 24 or 25
                // starts a table drag. The down is dispatched at once, and the timers are skipped.
                if (((hitType > 0) || (hitCode == 24) || (hitCode == 25)) && fts.isActive()) {
                    this.isTableDragging = true;
                    this.isTapPending = false;
                    dispatchTouch(view, event, this.lastDownEvent);
                    return true;
                }

                // Example: with selection 100..120, a down at offset 120 lies outside, because the
                // end is exclusive.
                if (SystemConfig.PHONE) {
                    String sel = this.host.getSelectedText();
                    if ((sel == null) || ("".equals(sel))) {
                        this.isTextSelectionPending = false;
                    } else {
                        long selectionStart = this.host.getSelectionStart();
                        long selectionEnd = this.host.getSelectionEnd();
                        long offset = this.host.viewToModel(this.lastDownEvent.getX(), this.lastDownEvent.getY());
                        if ((offset >= selectionStart) && (offset < selectionEnd)) {
                            this.isTextSelectionPending = true;
                        } else {
                            this.isTextSelectionPending = false;
                        }
                    }
                }

                // The selection hit test uses document coordinates and claims the down for a
                // selection drag. The caret handle test below uses view coordinates.
                if (this.host.isSelect()) {
                    this.isDraggingSelection = this.host.getHighlighter().hitTest((int) this.startX2 + this.host.getScrollX(), (int) this.startY2 + this.host.getScrollY(), false);
                    if (this.isDraggingSelection) {
                        return true;
                    }
                } else {
                    this.isDraggingCaret = ((!this.host.isSelectObject()) && (this.host.isInCaretHanlde((int) this.startX2, (int) this.startY2)));
                    if (this.isDraggingCaret) {
                        // The tap stays pending, so a release without movement shows the normal
                        // popup at the caret.
                        this.caretOffset = this.host.getCaret().getFocusOffset();
                        this.isTapPending = true;
                        return true;
                    }
                }

                // True when the down is inside the selected text or the selected object's region.
                // Such downs wait for message 1, which may start a drag.
                boolean lk = this.host.isInTextSelectRegion(this.lastDownEvent.getX(), this.lastDownEvent.getY()) || this.host.isInSolidObjectSelectRegion(this.lastDownEvent.getX(), this.lastDownEvent.getY());

                if (!this.isDraggingCaret) {
                    if (this.messageHandler.hasMessages(3)) {
                        this.messageHandler.removeMessages(3);
                    }
                    // A second down that forms a double tap with the held down and up, outside the
                    // selection, posts message 3 at once. That message replays the tap and runs
                    // handleDoubleTap. The press and single-tap messages are dropped, so the first
                    // tap is not also handled alone.
                    if ((this.pendingDownEvent != null) && (this.pendingUpEvent != null) && (!this.isLongPressing) && (isDoubleTapGesture(this.pendingDownEvent, this.pendingUpEvent, event)) && (!lk)) {
                        if (this.pendingDownEvent != null) {
                            this.pendingDownEvent.recycle();
                            this.pendingDownEvent = null;
                        }
                        this.pendingDownEvent = MotionEvent.obtain(event);
                        if (this.messageHandler.hasMessages(1)) {
                            this.messageHandler.removeMessages(1);
                        }
                        if (this.messageHandler.hasMessages(4)) {
                            this.messageHandler.removeMessages(4);
                        }
                        this.isLongPressing = true;
                        this.messageHandler.sendEmptyMessageDelayed(3, 0L);
                    } else if ((this.host.isEditable()) || (this.host.isEnabled())) {
                        if (this.pendingDownEvent != null) {
                            this.pendingDownEvent.recycle();
                            this.pendingDownEvent = null;
                        }
                        this.pendingDownEvent = MotionEvent.obtain(event);
                        // A down whose source is not 8194 and that does not come from a physical
                        // touch screen, or any down on the selection, waits 300 ms for message 1.
                        // Otherwise the press is dispatched at once only if a button is pressed,
                        // and a later move extends the selection.
                        if ((event.getSource() != 8194) && (!InputDeviceUtils.isFromPhysicsTouchScreen(event)) || lk) {
                            this.messageHandler.sendEmptyMessageAtTime(1, this.pendingDownEvent.getDownTime() + 300L);
                            this.isTapPending = true;
                        } else {
                            if (event.getButtonState() != 0) {
                                MotionEvent down = this.pendingDownEvent;
                                dispatchTouch(this.host, down, offsetByScroll(down));
                                if (!this.host.isSelectObject()) {
                                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                                }
                            }
                            this.isTapPending = true;
                            this.isSelectingText = true;
                        }
                    }
                    // On every path the held down is replaced by a fresh copy here, so the
                    // messages read this copy.
                    if (this.pendingDownEvent != null) {
                        this.pendingDownEvent.recycle();
                        this.pendingDownEvent = null;
                    }
                    this.pendingDownEvent = MotionEvent.obtain(event);
                    // The long-press timer counts from the down's own time, not from when this
                    // line runs.
                    if (this.isLongPressEnabled && !WPTalraVelHelper.isInTalraVelMode) {
                        this.messageHandler.removeMessages(2);
                        this.messageHandler.sendEmptyMessageAtTime(2, this.pendingDownEvent.getDownTime() + longPressTimeout);
                    }
                    MotionEvent docEvent = offsetByScroll(this.pendingDownEvent);
                    // The hit test runs on a document copy, which is recycled right after.
                    this.isOnShape = (hitTestShape(docEvent) >= 0);
                    docEvent.recycle();
                }
                break;
            }
            // Release: clears the press state and the long-press timer, keeps a copy of the up
            // unless the touch scrolled, and then finishes whichever gesture ran.
            case 1: {
                getTouchState().setPosition(-1);
                this.downTime = 0L;
                this.pointerId = -1;
                this.isLongPressing = false;
                this.messageHandler.removeMessages(2);

                MotionEvent upCopy = MotionEvent.obtain(event);
                if (this.pendingUpEvent != null) {
                    this.pendingUpEvent.recycle();
                    this.pendingUpEvent = null;
                }

                if (this.isScrollingByTouch) {
                    this.pendingUpEvent = null;
                } else {
                    this.pendingUpEvent = upCopy;
                }

                ((WPShapeMediator) this.host.getMediator()).setViewLocation(this.host, this.lastDownEvent);

                // End of a handle drag. The magnifier is hidden. A caret handle that never moved
                // gets the normal popup, and a selection drag gets the selection popup.
                if ((this.isDraggingCaret) || (this.isDraggingSelection)) {
                    this.host.setMagnifier(false);
                    if (MainApp.getInstance().getAppType() == 1) {
                        this.textSelector.hide();
                    }

                    if ((this.isTapPending) && (this.isDraggingCaret)) {
                        this.host.getMouseManager().dispatchPopupEvent(event, TextActionMenu.MODE_NORMAL);
                    } else if (this.isDraggingSelection) {
                        this.host.getMouseManager().dispatchPopupEvent(event, TextActionMenu.MODE_SELECT);
                    }

                    this.isDraggingSelection = false;
                    this.isDraggingCaret = false;
                } else {
                    // A pending tap waits doubleTapTimeout for message 4, so a second down can
                    // still turn it into a double tap. Message 1 is dropped because the replay
                    // will handle the press.
                    if (this.isTapPending) {
                        this.messageHandler.removeMessages(1);
                        this.messageHandler.sendEmptyMessageDelayed(4, doubleTapTimeout);
                        return true;
                    }

                    boolean flung;
                    float vy;

                    if (this.isScrollingByTouch) {
                        VelocityTracker vt = this.velocityTracker2;
                        int pid = event.getPointerId(0);
                        vt.computeCurrentVelocity(1000, this.maxFlingVelocity2);

                        vy = vt.getYVelocity(pid);
                        // When isHorizontalScroll is true, the x velocity is dropped, matching the
                        // scroll steps.
                        float vx = trueValue.equals(this.isHorizontalScroll) ? 0.0F : vt.getXVelocity(pid);

                        // A direction counts as scrollable unless the view sits at that edge and
                        // the velocity pushes further out. Example: at scrollY 0 with vy > 0, both
                        // (0 > 0 or -vy > 0) fail, so canScrollY is false.
                        boolean canScrollX = ((this.host.getScrollX() > 0) || (-vx > 0.0F)) && ((this.host.getScrollX() < this.host.getScrollXRange()) || (-vx < 0.0F));
                        boolean canScrollY = ((this.host.getScrollY() > 0) || (-vy > 0.0F)) && ((this.host.getScrollY() < this.host.getScrollYRange()) || (-vy < 0.0F));

                        // On phones when value 754 is not TRUE, the fling's lowest y becomes minus
                        // value 756, letting the fling run above 0 by that amount.
                        int extraY = 0;
                        if ((SystemConfig.PHONE) && (!trueValue.equals(YozoApplication.getInstance().requestValueFromApplication(754)))) {
                            Object toolbarHeight = YozoApplication.getInstance().requestValueFromApplication(756);
                            if ((toolbarHeight instanceof Number)) {
                                extraY = -((Number) toolbarHeight).intValue();
                            }
                        }

                        // A release faster than the platform minimum on either axis flings.
                        // Otherwise the scroller only springs back into range.
                        if ((Math.abs(vy) > this.minFlingVelocity2) || (Math.abs(vx) > this.minFlingVelocity2)) {
                            if ((canScrollX) || (canScrollY)) {
                                // After a fling there is no up copy, so a later single-tap message
                                // replays nothing.
                                this.pendingUpEvent = null;
                                this.host.getScroller().fling(
                                        this.host.getScrollX(),
                                        this.host.getScrollY(),
                                        (int) -vx,
                                        (int) -vy,
                                        0,
                                        this.host.getScrollXRange(),
                                        extraY,
                                        this.host.getScrollYRange(),
                                        0,
                                        0
                                );
                                this.host.setFlingVelocityY(-vy);
                                if (this.scrollListener != null) {
                                    this.scrollListener.onFling2((int) -vy);
                                }
                                this.host.invalidate();
                                flung = true;
                            } else {
                                // springBack returns true when it started an animation, and the
                                // invalidate makes the view run it.
                                if (this.host.getScroller().springBack(this.host.getScrollX(), this.host.getScrollY(), 0, this.host.getScrollXRange(), extraY, this.host.getScrollYRange())) {
                                    this.host.invalidate();
                                }
                                vy = 0.0F;
                                flung = false;
                            }
                        } else {
                            if (this.host.getScroller().springBack(this.host.getScrollX(), this.host.getScrollY(), 0, this.host.getScrollXRange(), extraY, this.host.getScrollYRange())) {
                                this.host.invalidate();
                            }
                            vy = 0.0F;
                            flung = false;
                        }
                        // A pending rubber-band move of the shape view is cleared and finished at
                        // the release point.
                        GraphicsEditView wv = (WPShapeView) this.host.getMediator().getView();
                        if ((wv != null) && (wv.getMoveRubbersShape() != null)) {
                            wv.setMoveRubbersShape(null);
                            ((ShapeTouchHandler) getAutoShapeMouse()).finishResizeOrMove(event.getX(), event.getY());
                        }

                        MainApp.getInstance().getIsfKit().endStroke();

                        if ((this.host.isSelect()) && (!this.host.isSelectObject()) && (SystemConfig.MINI_PAD)) {
                            this.host.getMouseManager().dispatchPopupEvent(event, TextActionMenu.MODE_SELECT);
                        }
                        this.isScrollingByTouch = false;
                    } else {
                        // No scroll happened, so the release goes straight to dispatchTouch with
                        // its document copy.
                        dispatchTouch(this.host, event, this.lastDownEvent);
                        flung = false;
                        vy = 0.0F;
                    }

                    if (this.host.isSelect()) {
                        this.host.getCaret().setShowCaret(false);
                        this.host.getCaret().setOverwrite(false);
                    } else {
                        this.host.getCaret().setShowCaret(true);
                    }

                    this.isDraggingSelection = false;
                    this.isDraggingCaret = false;

                    if (this.velocityTracker2 != null) {
                        this.velocityTracker2.clear();
                    }

                    // After a long press that selected nothing in edit view, the caret is hidden
                    // and the normal popup is shown.
                    if ((this.isLongTapDone) && (!this.host.isSelectObject()) && (!this.host.isSelect()) && (MainApp.getInstance().isEditView())) {
                        this.host.getCaret().setShowCaret(false);
                        this.host.getCaret().setOverwrite(false);
                        this.host.getMouseManager().dispatchPopupEvent(event, TextActionMenu.MODE_NORMAL);
                    }

                    // Action 716 gets the fling's y velocity, or 0 when no fling started.
                    YozoApplication.getInstance().performActionFromApplication(716, flung ? vy : 0.0F);
                    this.host.setScrollingByTouch(false);
                }
                break;
            }
            case 2: {
                // Any move from a physical touch screen with no button cancels the pending tap and
                // text selecting. Such a tap's release is then dispatched directly rather than
                // through message 4.
                if ((event.getButtonState() == 0) && (InputDeviceUtils.isFromPhysicsTouchScreen(event))) {
                    this.isTapPending = false;
                    this.isSelectingText = false;
                }
                // Finger deltas, positive when the finger moves left or up. Example: last y 500, y
                // 480 and an unchanged offset give scrollDy 20, so the content moves up.
                float scrollDx = this.lastX2 - x;
                float scrollDy = this.lastY2 - this.touchOffset - (y - offsetY);

                this.lastX2 = x;
                this.lastY2 = y;

                // The slop is measured from the down point, not from the last move. Example: dx 6
                // and dy 8 give 100, which exceeds a square slop of 64.
                int dx = (int) (x - this.startX2);
                int dy = (int) (y - this.startY2);
                int distanceSquared = dx * dx + dy * dy;
                int slopSquare = this.touchSlopSquare;

                // Moves are ignored while a double tap is being replayed.
                if (!this.isLongPressing) {
                    if ((this.isDraggingCaret) || (this.isDraggingSelection)) {
                        if (distanceSquared > slopSquare) {
                            this.lastX2 = x;
                            this.lastY2 = y;
                            this.touchOffset = offsetY;
                            this.messageHandler.removeMessages(2);
                            this.isTapPending = false;

                            if (this.isDraggingCaret) {
                                moveCaretTo(x, y);
                                if (MainApp.getInstance().getAppType() == 1) {
                                    // App type 1 scrolls through adjustScroll with the raw event.
                                    // Other apps auto-scroll toward the document point.
                                    adjustScroll(event);
                                } else {
                                    autoScrollIfNeeded(this.lastDownEvent.getX(), this.lastDownEvent.getY());
                                }
                                if (MainApp.getInstance().getAppType() == 1) {
                                    this.textSelector.showMagnifier(event);
                                }
                                // The table state update is posted, so it runs after this event
                                // finishes.
                                this.host.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WpTouchMouseManager.this.host.getFTState().update();
                                    }
                                });
                            } else if (this.isDraggingSelection) {
                                getTouchState().getViewInfo().setDragging(true);
                                // The drag uses the event lifted above the handle, and the copy is
                                // recycled after use.
                                MotionEvent relativeEvent = toRelativeEvent(this.lastDownEvent);
                                dispatchMove(this.host, event, relativeEvent);
                                relativeEvent.recycle();
                                adjustScroll(event);
                                if (MainApp.getInstance().getAppType() == 1) {
                                    this.textSelector.showMagnifier(event);
                                }
                            }
                        }
                    } else {
                        if (distanceSquared > slopSquare) {
                            this.lastX2 = x;
                            this.lastY2 = y;
                            this.messageHandler.removeMessages(2);

                            // The direction is decided once per gesture, on the first move past
                            // the slop.
                            if (this.isHorizontalScroll == null) {
                                this.isHorizontalScroll = Math.abs(dy) > Math.abs(dx);
                            }

                            boolean pending = this.messageHandler.hasMessages(1);
                            this.isTapPending = false;

                            // The first move over a selected shape replays the held down, so the
                            // shape layer gets its press and later moves drag the shape.
                            if ((this.isOnShape) && (this.isShapeDragCandidate) && (this.host.isSelectObject())) {
                                MotionEvent docEvent = offsetByScroll(this.pendingDownEvent);
                                dispatchTouch(view, this.pendingDownEvent, docEvent);
                                docEvent.recycle();
                                this.isShapeDragCandidate = false;
                                this.isShapeDragging = true;
                                return true;
                            }

                            if ((this.isShapeDragging) || (this.isTableDragging)) {
                                if (this.isShapeDragging) {
                                    dispatchShapeDrag(event, this.lastDownEvent);
                                } else if (this.isTableDragging) {
                                    shouldSkipTouch(view, this.lastDownEvent);
                                }
                                this.messageHandler.removeMessages(1);
                                this.messageHandler.removeMessages(2);
                                return true;
                            }

                            // A text-selecting press in an editable view extends the selection and
                            // hides the caret.
                            if ((this.isSelectingText) && (this.host.isEditable())) {
                                this.host.setSelectStatus(true);
                                this.host.getCaret().setShowCaret(false);
                                this.host.getCaret().setOverwrite(false);
                                dispatchMove(this.host, event, this.lastDownEvent);
                            } else if ((!this.longPressed) && (!this.isSelectingText) && (!MainApp.getInstance().getActiveMediator().getView().isEditing())) {
                                if (pending) {
                                    this.messageHandler.removeMessages(1);
                                }
                                this.messageHandler.removeMessages(2);

                                // suppressFlag is set only for the duration of refresh().
                                this.suppressFlag = true;
                                ((EWord) this.host).refresh();
                                this.suppressFlag = false;

                                scrollByTouch(trueValue.equals(this.isHorizontalScroll) ? 0.0F : scrollDx, scrollDy);
                                if (this.scrollListener != null) {
                                    this.scrollListener.onScrollBy(scrollDx, scrollDy);
                                }

                                this.lastX2 = x;
                                this.lastY2 = y;
                                this.touchOffset = offsetY;
                                // The release will now compute a fling instead of dispatching the
                                // up.
                                this.isScrollingByTouch = true;
                            }
                        }
                    }
                }
                break;
            }
            // Cancel drops every timer, both held events and the velocity samples, clears the
            // double-tap and scroll flags, and sends action 716 with 0.
            case 3: {
                this.messageHandler.removeMessages(1);
                this.messageHandler.removeMessages(2);
                this.messageHandler.removeMessages(3);
                this.messageHandler.removeMessages(4);

                if (this.pendingDownEvent != null) {
                    this.pendingDownEvent.recycle();
                    this.pendingDownEvent = null;
                }

                if (this.pendingUpEvent != null) {
                    this.pendingUpEvent.recycle();
                    this.pendingUpEvent = null;
                }

                if (this.velocityTracker2 != null) {
                    this.velocityTracker2.clear();
                }

                this.isLongPressing = false;
                this.isScrollingByTouch = false;
                if (MainApp.getInstance().getAppType() == 1) {
                    this.textSelector.hide();
                }
                YozoApplication.getInstance().performActionFromApplication(716, 0.0F);
                this.host.setScrollingByTouch(false);
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public TouchGestureListener getAutoShapeMouse() {
        // Reads the map, so this stays null until registerAutoShapeMouse has run.
        return (TouchGestureListener) this.handlers.get("autoShapeMouse");
    }

    protected boolean isTableDragAllowed(MotionEvent event, ShapeObject shapeObject, SimpleTextView textView) {
        return true;
    }

    @Override
    public boolean isHandleEnabled(byte mode) {
        return true;
    }

    public void notifyTouchReleased() {
        onTouchReleased();
    }

    public void dismissRevisionWindow() {
        // Setting the field to null lets the next revision tap build a new window.
        if (this.revisionWindow == null) return;
        this.revisionWindow.dismiss();
        this.revisionWindow = null;
    }

    /**
     * Routes a drag in document coordinates. Embedded editing stops it. Every other drag sets
     * draggedWhileSuspended, so a suspended press stops here and is replayed by endDrag at
     * release. Special comment mode uses the table mouse, and doc mode 3 is swallowed. An editable
     * page view then tries a shape drag, then a table drag, and finally, when isNotEditingShape is
     * false, the mouse handler's selection drag. The log lines name the branch taken.
     */
    @Override
    public boolean dispatchMove(View view, MotionEvent rawEvent, MotionEvent docEvent) {
        boolean isWord = TextControl.isWordType(this.host.getComponentType());
        this.touchState.setDownPoint(new Point((int) docEvent.getX(), (int) docEvent.getY()));
        // The text drag reads the point as the last point (getMousePoint, updateSelectionToPointer).
        this.touchState.setLastPoint(new Point((int) docEvent.getX(), (int) docEvent.getY()));
        String message;
        if (TextControl.isEmbeddedComponent(this.host.getComponentType()) && TextControl.isEmbeddedEditing()) {
            message = "line ==== 2 ";
        } else {
            this.draggedWhileSuspended = true;
            if (this.pressSuspended) {
                message = "line ==== 3 ";
            } else {
                if (this.host.isEnabled()) {
                    if (CommentEditor.isSpecialMode(this.host)) {
                        getFreeTableMouse().mouseDragged(view, docEvent);
                        Loger.i("line ==== 5 ");
                        return true;
                    }
                    getTouchState().getViewInfo().setDragging(true);
                    if (EditorUtil.getDocMode(this.host.getDocument()) == 3) {
                        Loger.i("line ==== 7 ");
                        return true;
                    }
                    // The shape drag is tried only without a text selection in a word view, so a
                    // text selection drag is not taken by a shape underneath.
                    if (this.host.isEditable() && !this.host.isNormalView() && (!this.host.isSelect() || !isWord) && handleShapeDrag(rawEvent, docEvent)) {
                        Loger.i("line ==== 8 ");
                        return true;
                    }
                    if (shouldSkipTouch(view, docEvent)) {
                        Loger.i("line ==== 9 ");
                        return true;
                    }
                    if (!isNotEditingShape(docEvent)) {
                        Loger.i("line ==== 10 ");
                        getMouseHandler().onSelectionDrag(rawEvent, docEvent);
                        return true;
                    }
                    return false;
                }
                message = "line ==== 4 ";
            }
        }
        Loger.i(message);
        return false;
    }

    /**
     * Passes the drag to the shape handler when it hits a shape, is not on a table handle, and no
     * table drag runs. A -2 hit is claimed without being passed on.
     */
    protected boolean handleShapeDrag(MotionEvent rawEvent, MotionEvent docEvent) {
        if (!this.host.isEditable()) {
            return false;
        }
        int i = hitTestShape(docEvent);
        if (i == -2) {
            return true;
        }
        if (i >= 0 && !TableCellUtil.isOnTableHandle(this.host, docEvent.getX(), docEvent.getY()) && !this.host.getFTState().isDragging()
                && getAutoShapeMouse() != null && isHandleEnabled((byte) 3)) {
            ((WPShapeMouseEvent) getAutoShapeMouse()).mouseDragged(rawEvent, docEvent);
            return true;
        }
        return false;
    }

    /**
     * Replays a press that was suspended while the finger moved. Read-only components go straight
     * to onPress. Otherwise a still-suspended press or embedded editing stops it, the down point
     * is reset to the mouse point, and the hover move or tryHandleMove may take it before the
     * mouse handler's onPress. onTouchUp clears the suspension before calling this, so its own
     * call passes the first check.
     */
    @Override
    public void endDrag(View view, MotionEvent event) {
        this.touchState.setDownPoint(new Point((int) event.getX(), (int) event.getY()));
        if (!TextControl.isReadOnlyComponent(this.host.getComponentType())) {
            if (this.pressSuspended) {
                return;
            }
            if (TextControl.isEmbeddedComponent(this.host.getComponentType()) && TextControl.isEmbeddedEditing()) {
                return;
            }
            this.host.getMouseManager().getTouchState().setDownPoint(this.host.getMousePoint());
            if (!this.host.isNormalView() && dispatchMouseMove(event)) {
                return;
            }
            if (tryHandleMove(event)) {
                return;
            }
        }
        getMouseHandler().onPress(event);
    }

    /**
     * Press step. It records the points and refuses the press while the shape handler drags,
     * unless the table is ready. It clears suspension, the comment press state and a type 5 lock,
     * and stops for non-editable or disabled views. Then the press goes in turn to the table, to
     * shapes outside normal view, to header/footer, and finally to the mouse handler's click,
     * which takes lock 1. The first layer that claims it wins, so the order decides which object
     * gets a press where they overlap.
     */
    @Override
    public boolean onTouchDown(View view, MotionEvent event) {
        this.touchState.setDownPoint(new Point((int) event.getX(), (int) event.getY()));
        this.touchState.setLastPoint(new Point((int) event.getX(), (int) event.getY()));
        this.touchState.setLocked(false);
        ShapeTouchHandler shapeHandler = (WPShapeMouseEvent) getAutoShapeMouse();
        if (shapeHandler != null && shapeHandler.isDragging && !this.host.getFTState().isTableReady()) {
            return false;
        }
        this.pressSuspended = false;
        this.draggedWhileSuspended = false;
        CommentEditor.resetPressState();
        if (this.lockType == 5) {
            unlock((byte) 5);
        }
        if (!this.host.isEditable()) {
            return false;
        }
        if (!this.host.isEnabled()) {
            return false;
        }
        if (CommentEditor.isSpecialMode(this.host)) {
            getFreeTableMouse().mousePressed(view, event);
            return true;
        }
        // Doc mode 3 deselects, clicks and locks, and then still runs the layers below.
        if (EditorUtil.getDocMode(this.host.getDocument()) == 3) {
            this.host.getMediator().deSelectAll();
            getMouseHandler().onClick(view, event);
            lock((byte) 1);
        }
        // Resetting gestureState lets handleShapeDown press a hit shape.
        this.gestureState = 0;
        if (handleTablePress(view, event)) {
            return true;
        }
        if (!this.host.isNormalView() && handleShapeTouch(event)) {
            return true;
        }
        if (consumeTouch(view, event)) {
            return true;
        }
        if (!isNotEditingShape(event)) {
            // During a double-tap replay the click is skipped, but lock 1 is still taken so that
            // the release reaches onRelease.
            if (!this.isLongPressing) {
                getMouseHandler().onClick(view, event);
            }
            lock((byte) 1);
        }
        return false;
    }

    @Override
    public FTMouse getFreeTableMouse() {
        if (this.freeTableMouse2 == null) {
            this.freeTableMouse2 = new FTMouse(this.host);
        }
        return this.freeTableMouse2;
    }

    /**
     * Release step. Embedded editing, an out-of-view mark and a suspended press end it early. A
     * press dragged while suspended is replayed through endDrag. Then the table, the shapes and
     * the mouse handler, holding lock 1, each get the release in turn, and finally all locks are
     * cleared. It returns true only when finishTouchUp claimed the release.
     */
    @Override
    public boolean onTouchUp(View view, MotionEvent event) {
        this.touchState.setDownPoint(new Point((int) event.getX(), (int) event.getY()));
        this.touchState.setDragging(false);
        if (TextControl.isEmbeddedComponent(this.host.getComponentType()) && TextControl.isEmbeddedEditing()) {
            return false;
        }
        onScrollEnd(event);
        if (consumeOutOfView()) {
            return false;
        }
        if (this.pressSuspended) {
            if (this.draggedWhileSuspended) {
                this.pressSuspended = false;
                this.draggedWhileSuspended = false;
                endDrag(view, event);
            }
            return false;
        }
        if (!this.host.isEnabled()) {
            return false;
        }
        if (CommentEditor.isSpecialMode(this.host)) {
            getFreeTableMouse().mouseReleased(view, event);
            return false;
        }
        getTouchState().getViewInfo().setDragging(false);
        if (EditorUtil.getDocMode(this.host.getDocument()) == 3) {
            return false;
        }
        if (finishTouchUp(view, event)) {
            return true;
        }
        if (!this.host.isNormalView() && finishShapeRelease(event)) {
            return false;
        }
        if (isHandleEnabled((byte) 1) && !isNotEditingShape(event)) {
            getMouseHandler().onRelease(view, event);
            unlock((byte) 1);
        }
        clearLock();
        this.touchState.setReady(false);
        this.touchState.setReady(true);
        this.touchState.setInhibitFlag(false);
        return false;
    }

    @Override
    public boolean onTouchCancel(View view, MotionEvent event) {
        if (this.host.isNormalView()) {
            return true;
        }
        WPShapeMouseEvent shapeMouseEvent = (WPShapeMouseEvent) getAutoShapeMouse();
        if (shapeMouseEvent != null && shapeMouseEvent.mouseUp(view, event)) {
            ShapeObject[] selectedObjects = this.host.getMediator().getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getLayoutType() == 6
                    && !this.host.getMediator().getView().isEditing()) {
                return true;
            }
            if (this.host.isSelectObject() && this.host.getMediator() != null && !this.host.getMediator().getView().isEditing()) {
                this.host.getHighlighter().clearAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Lets outside code follow the finger scroll steps and the start of page-view flings.
     */
    public interface ScrollListener {
        void onScrollBy(float dx, float dy);

        void onFling2(int velocityY);
    }

    /**
     * Runs on the looper that was current when it was built in the posted runnable. An unknown
     * code throws, and any exception is logged under "OfficeApp" and dropped, so a failing step
     * ends without effect.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    default:
                        throw new RuntimeException("Unknown message " + msg);

                    // Delayed press, 300 ms after a held down. A press in the selected text with a
                    // text drag width (action value 55) starts a text drag. A press on a selected
                    // picture starts an image drag. Selected text with the press in the object
                    // region also starts a text drag. Any other press replays the held down and
                    // asks for the normal menu.
                    case 1: {
                        MotionEvent docEvent = WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent);

                        if (WpTouchMouseManager.this.host == null) {
                            WpTouchMouseManager.this.host = WpTouchMouseManager.this.getHost();
                        }

                        ShapeObject[] selectedObjects = WpTouchMouseManager.this.host.getMediator().getSelectedObjects();
                        DragParams dp = null;
                        Object[] textDragValues = (Object[]) MainApp.getInstance().getActionValue(55);
                        ShapeObject dragObject = null;

                        if (("".equals(WpTouchMouseManager.this.host.getSelectedText())) || (WpTouchMouseManager.this.host.getTextSelectRegion() == null) || (!WpTouchMouseManager.this.host.isInTextSelectRegion(docEvent.getX(), docEvent.getY())) || (textDragValues == null) || (textDragValues.length <= 0)) {
                            if ((WpTouchMouseManager.this.host != null) && (WpTouchMouseManager.this.host.isInSolidObjectSelectRegion(docEvent.getX(), docEvent.getY())) && (selectedObjects != null) && (selectedObjects.length > 0) && ((selectedObjects[0].getDataByPointer() instanceof Picture))) {
                                dp = new DragParams(WpTouchMouseManager.this.host, DragType.IMAGE, (Picture) selectedObjects[0].getDataByPointer());
                                dragObject = selectedObjects[0];
                            } else {
                                if ((!"".equals(WpTouchMouseManager.this.host.getSelectedText())) && (WpTouchMouseManager.this.host.isInSolidObjectSelectRegion(docEvent.getX(), docEvent.getY())) && (selectedObjects != null)) {
                                    if ((textDragValues != null) && (textDragValues.length > 0)) {
                                        // The drag region is the selection box's width and height.
                                        // Example: region {10, 20, 110, 60} gives 100 × 40. The
                                        // first action-55 value is scaled by the zoom.
                                        dp = new DragParams(WpTouchMouseManager.this.host, DragType.TEXT, WpTouchMouseManager.this.host.getSelectedText(), (int) (((Integer) textDragValues[0]).intValue() * WpTouchMouseManager.this.host.getZoom()), WpTouchMouseManager.this.host.getTextSelectRegion()[2] - WpTouchMouseManager.this.host.getTextSelectRegion()[0], WpTouchMouseManager.this.host.getTextSelectRegion()[3] - WpTouchMouseManager.this.host.getTextSelectRegion()[1]);
                                    }
                                } else if (WpTouchMouseManager.this.host != null) {
                                    WpTouchMouseManager.this.dispatchTouch(WpTouchMouseManager.this.host, WpTouchMouseManager.this.pendingDownEvent, WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent));
                                    if (!WpTouchMouseManager.this.host.isSelectObject()) {
                                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                                    }
                                }
                                dragObject = null;
                            }
                        } else {
                            // In app type 0, a selected picture blocks the text drag.
                            boolean pictureSelected = (MainApp.getInstance().getAppType() == 0) && (MainApp.getInstance().getActiveMediator().getSelectedObjects().length != 0) && ((selectedObjects[0].getDataByPointer() instanceof Picture));
                            if ((textDragValues != null) && (textDragValues.length > 0) && (!pictureSelected)) {
                                dp = new DragParams(WpTouchMouseManager.this.host, DragType.TEXT, WpTouchMouseManager.this.host.getSelectedText(), (int) (((Integer) textDragValues[0]).intValue() * WpTouchMouseManager.this.host.getZoom()), WpTouchMouseManager.this.host.getTextSelectRegion()[2] - WpTouchMouseManager.this.host.getTextSelectRegion()[0], WpTouchMouseManager.this.host.getTextSelectRegion()[3] - WpTouchMouseManager.this.host.getTextSelectRegion()[1]);
                            }
                        }

                        // No drag starts in read-only view.
                        if ((dp != null) && (!MainApp.getInstance().isReadOnlyView())) {
                            WpTouchMouseManager.this.canCopy = true;
                            MainApp.getInstance().setPureText(true);
                            if ((!"".equals(dp.text)) && (dp.text != null)) {
                                // Switches to an HTML drag with a 100 × 100 region when
                                // canCopySelection refuses and either the text lacks the separator
                                // or canCopy is clear.
                                if (((!WpTouchMouseManager.this.canCopySelection()) || (!MainApp.getInstance().isPureText())) && ((!dp.text.contains("\n\b\b")) || (!WpTouchMouseManager.this.canCopy))) {
                                    dp = new DragParams(WpTouchMouseManager.this.host, DragType.HTML, "null");
                                    MainApp.getInstance().setPureText(false);
                                    dp.regionSize = new int[]{100, 100};
                                }
                            }

                            // The selection range and the drag flags are recorded before
                            // DragHelper starts the drag, and the keyboard is hidden after.
                            long[] selectionOffsets = {WpTouchMouseManager.this.host.getSelectionStart(), WpTouchMouseManager.this.host.getSelectionEnd()};
                            MainApp.getInstance().setSelectOff(selectionOffsets);
                            MainApp.getInstance().setDragLoc(true);
                            WpTouchMouseManager.this.host.setDraging(true);
                            Context context = WpTouchMouseManager.this.host.getContext();
                            DragHelper.startDrag(context, WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent), dp, dragObject);
                            WpTouchMouseManager.this.host.hideSoftInput();
                        }

                        // After the delayed press the touch is no longer a tap, and later moves
                        // extend the selection.
                        WpTouchMouseManager.this.isTapPending = false;
                        WpTouchMouseManager.this.isSelectingText = true;
                        break;
                    }
                    // Long press. In a non-editable word view outside find search, it clears the
                    // highlight. When no shape claims the press, it selects text at the press
                    // point and closes the revision window.
                    case 2:
                        WpTouchMouseManager.this.isTapPending = false;
                        WpTouchMouseManager.this.isLongTapDone = true;
                        if ((WpTouchMouseManager.this.host != null) && (!WpTouchMouseManager.this.host.isEditable()) && (TextControl.isWordType(WpTouchMouseManager.this.host.getComponentType())) && (!((EWord) WpTouchMouseManager.this.host).getIsFindSearch())) {
                            WpTouchMouseManager.this.host.getHighlighter().clearAll();
                            if (!WpTouchMouseManager.this.handleShapeTouch(WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent))) {
                                WpTouchMouseManager.this.host.selectText(WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent).getX(), WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent).getY());
                                WpTouchMouseManager.this.dismissRevisionWindow();
                            }
                        }
                        break;
                    // Replays the held down and up and then runs handleDoubleTap on the up. The
                    // double-click flag is reset afterwards.
                    case 3:
                        if (WpTouchMouseManager.this.host != null) {
                            WpTouchMouseManager.this.messageHandler.removeMessages(4);
                            WpTouchMouseManager.this.messageHandler.removeMessages(1);
                            WpTouchMouseManager.this.messageHandler.removeMessages(2);

                            WpTouchMouseManager.this.dispatchTouch(WpTouchMouseManager.this.host, WpTouchMouseManager.this.pendingDownEvent, WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingDownEvent));
                            WpTouchMouseManager.this.dispatchTouch(WpTouchMouseManager.this.host, WpTouchMouseManager.this.pendingUpEvent, WpTouchMouseManager.this.offsetByScroll(WpTouchMouseManager.this.pendingUpEvent));
                            WpTouchMouseManager.this.handleDoubleTap(WpTouchMouseManager.this.pendingUpEvent);
                            WpTouchMouseManager.this.host.setDoubleClick(false);
                        }
                        WpTouchMouseManager.this.isLongPressing = false;
                        break;
                    // The single tap runs only if no second down turned it into a double tap,
                    // because that down removes this message.
                    case 4:
                        if (WpTouchMouseManager.this.host != null) {
                            WpTouchMouseManager.this.handleSingleTap(WpTouchMouseManager.this.host);
                        }
                        break;
                }
            } catch (Exception e) {
                Log.d("OfficeApp", e.toString());
            }
        }
    }

    private BaseMouseHandler charHandler, lineHandler, pageHandler, tableHandler;
    /**
     * 表格操作
     */
    protected FTMouse tableMouse;
    /**
     * 图形操作
     * @see WPShapeMouseEvent
     */
    protected WPShapeMouseEvent shapeMouse;

    /**
     * Value 723 at the current read-view event, and at the previous one. onScroll runs from the
     * detector before the update at the end of onReadViewTouch, so it sees the two apart.
     */
    private float scrollOffset;
    private float lastScrollOffset;
    /**
     * Set once a two-finger move passes the touch slop. While set, the release skips the fling and
     * applies the zoom.
     */
    private boolean zooming;
    private int viewOffsetY;
    private BaseMouseHandler mouseHandler3;
    /**
     * Pinch result as a scale factor, kept within [1, 5].
     */
    private float zoomScale;
    /**
     * Finger positions by pointer id, at the second finger's down and at the latest two-finger
     * move.
     */
    private SparseArray<PointF> startPointers = new SparseArray<>();
    private SparseArray<PointF> lastPointers = new SparseArray<>();

    /**
     * -1 until the first read-view down copies FitScreenView.zoomScale. Every finished pinch
     * stores its scale here, and the next pinch multiplies this value.
     */
    private float lastZoom = -1;
    private FitScreenView lastRoot;

    private static boolean isDistanceOver(PointF start, PointF point, float dist) {
        return PointF.length(point.x - start.x, point.y - start.y) > dist;
    }

    /**
     * 按速度竖直方向滑动
     *
     * @param velocity 竖直方向速度
     */
    private void flingVertically(int velocity) {
        Rect rect = new Rect();
        host.getLocalVisibleRect(rect);

        // The fling's y range runs from the normal view y times the zoom, lowered on phones by
        // value 756 when value 754 is not TRUE, down to the text height times the zoom minus the
        // visible height. Example: view y 100, zoom 1.5 and value 756 equal to 60 give a minimum
        // of 90.
        viewOffsetY = (int) (((EWord) host).getNormalViewY() * host.getZoom());
        int topOffset = 0;
        // 手机端按应用返回的值调整上边界
        if (SystemConfig.PHONE) {
            Object value = YozoApplication.getInstance().requestValueFromApplication(754);
            if (!Boolean.TRUE.equals(value)) {
                Object value1 = YozoApplication.getInstance().requestValueFromApplication(756);
                if (value1 instanceof Number) {
                    topOffset = -((Number) value1).intValue();
                }
            }
        }
        host.getScrollY();
        int bottom = viewOffsetY + topOffset;
        int maxY = (int) (((EWord) host).getNormalTextHeight() * host.getZoom() - rect.height());

        OverScroller scroller = host.getScroller();
        // The velocity is negated because a finger moving down scrolls the content toward the top.
        // x may run from 0 to the text width times the zoom.
        scroller.fling(host.getScrollX(), host.getScrollY(), 0, -velocity, 0, (int) (((EWord) host).getNormalTextWidth() * host.getZoom()), bottom, maxY);
        host.setFlingVelocityY(-velocity);
        host.setNormalViewOffsetY(viewOffsetY);
        host.postInvalidate();

        //标记最外层视图需要同步
        lastRoot = (FitScreenView) host.getUI().getView().getRoot();
        lastRoot.setPendingSync(true);
    }

    /**
     * 标记手指按下去的位置
     *
     * @param e     记录的事件
     * @param data  记录的数据
     * @param clear 是否先清除数据
     */
    private static void recordPointers(MotionEvent e, SparseArray<PointF> data, boolean clear) {
        if (clear) {
            data.clear();
        }
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int pid = e.getPointerId(i);
            float x = e.getX(i);
            float y = e.getY(i);
            // Entries are reused per pointer id. SparseArray keeps its keys sorted, so valueAt(0)
            // is the lowest id.
            PointF f = data.get(pid);
            if (f == null) {
                f = new PointF();
                data.append(pid, f);
            }
            f.set(x, y);
        }
    }

    /**
     * 记录移动
     *
     * @param event 触摸事件
     */
    private void addToVelocityTracker(MotionEvent event) {
        MotionEvent shiftedEvent = MotionEvent.obtain(event);
        // Shifted by value 723, like the page view's samples, so offset changes do not add
        // velocity.
        shiftedEvent.offsetLocation(0, -scrollOffset);
        velocityTracker2.addMovement(shiftedEvent);
        shiftedEvent.recycle();
    }

    /**
     * The read view's touch: one finger scrolls (onScroll) and flings on release, two fingers zoom
     * the page (902 shows the percentage while they move, 903 and the view's new zoom on release).
     */
    private boolean onReadViewTouch(View v, MotionEvent event) {
        Float offsetValue = (Float) YozoApplication.getInstance().requestValueFromApplication(723);
        scrollOffset = offsetValue != null ? offsetValue.floatValue() : 0;

        int masked = event.getActionMasked();
        if (masked == MotionEvent.ACTION_DOWN) {
            lastScrollOffset = scrollOffset;
        }

        // Without a tracker only a down can start a gesture. The tracker is recycled at each up,
        // so events between an up and the next down are ignored.
        if (velocityTracker2 == null && masked != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Built lazily with the one-argument constructor if the posted detector does not exist
        // yet.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
        }
        gestureDetector.onTouchEvent(event);

        switch (masked) {
            case MotionEvent.ACTION_DOWN: {
                if (velocityTracker2 == null) {
                    velocityTracker2 = VelocityTracker.obtain();
                }

                addToVelocityTracker(event);

                if (!host.getScroller().isFinished()) {
                    host.getScroller().abortAnimation();
                }

                if (lastZoom == -1) {
                    lastZoom = FitScreenView.zoomScale;
                }
                zooming = false;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The second finger's down records both start positions, clearing the earlier
                // ones.
                if (event.getPointerCount() == 2) {
                    recordPointers(event, startPointers, true);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2) {
                    recordPointers(event, lastPointers, true);
                    // Both maps are ordered by pointer id, so index 0 and index 1 pair the same
                    // fingers in start and last.
                    PointF firstStart = startPointers.valueAt(0);
                    PointF secondStart = startPointers.valueAt(1);
                    PointF firstLast = lastPointers.valueAt(0);
                    PointF secondLast = lastPointers.valueAt(1);

                    if(WPTalraVelHelper.isInTalraVelMode) {
                        break;
                    }

                    int slop = ObjectHitTester.touchSlop;
                    // Zooming starts once either finger has moved more than the slop from its
                    // start.
                    if (isDistanceOver(firstLast, firstStart, slop) || isDistanceOver(secondLast, secondStart, slop)) {
                        zooming = true;

                        // The scale is the ratio of the current to the starting finger distance,
                        // times the last zoom. Example: 200 px grown to 300 px with last zoom 2
                        // gives 3, shown as 300%. A product of 6 is capped at 5.
                        float scale = PointF.length(firstLast.x - secondLast.x, firstLast.y - secondLast.y)
                                / PointF.length(firstStart.x - secondStart.x, firstStart.y - secondStart.y);
                        zoomScale = scale * lastZoom;
                        if (zoomScale > 5)
                            zoomScale = 5;
                        if (zoomScale < 1)
                            zoomScale = 1;

                        float zoom = zoomScale * 100;
                        YozoApplication.getInstance().performActionFromApplication(902, String.valueOf((int) zoom) + '%');
                    }
                } else if (event.getPointerCount() == 1) {
                    addToVelocityTracker(event);
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a real up can fling. A fast up that is not zooming flings and sends its
                // velocity as action 716; otherwise 716 gets 0.
                if (masked == MotionEvent.ACTION_UP) {
                    addToVelocityTracker(event);
                    final VelocityTracker vt = velocityTracker2;
                    vt.computeCurrentVelocity(1000, maxFlingVelocity2);
                    float yVelocity = vt.getYVelocity();
                    //过滤细微的上下滑动
                    if (Math.abs(yVelocity) > minFlingVelocity2 && !zooming) {
                        flingVertically((int) yVelocity);
                        YozoApplication.getInstance().performActionFromApplication(716, yVelocity);
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(716, 0F);
                    }
                    if (velocityTracker2 != null) {
                        velocityTracker2.recycle();
                        velocityTracker2 = null;
                    }
                }
                // Up and cancel both apply a pinch: action 903 gets the percentage, the view zooms
                // to the scale, and the scale becomes the base of the next pinch.
                if (zooming) {
                    YozoApplication.getInstance().performActionFromApplication(903, zoomScale * 100);
                    ((EWord) host).plus(zoomScale);
                    lastZoom = zoomScale;
                }
                zooming = false;
            }
            break;

        }

        // Stored last, so the next event's onScroll compares its offset against this one.
        lastScrollOffset = scrollOffset;
        return true;
    }

    /**
     * 缩放
     */
    public void applyZoom() {
        // Ends a pinch from outside the touch stream. It reports the percentage as action 903 and
        // keeps the scale, but, unlike a release, it does not call the view's plus.
        if (zooming) {
            YozoApplication.getInstance().performActionFromApplication(903, zoomScale * 100);
            lastZoom = zoomScale;
            zooming = false;
        }
    }
}
