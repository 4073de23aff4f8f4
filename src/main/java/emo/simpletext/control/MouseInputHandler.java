/*
 * Keeps a view's touch selection state and turns touch points into document offsets through the
 * view's UI mapper. The pressedFlags array is passed by reference into getOffsetAtXY and
 * getOffsetNear, which may write into it; each lookup first sets element 0 to true. anchorOffset
 * and caretOffset hold the two ends of the pointer selection, and isSelectionEmpty compares them.
 * Refresh and popup requests post runnables on the view to run after one second, cancelling any
 * queued copy first, so only the latest request fires. The other flags are plain state that the
 * view sets and reads.
 */
package emo.simpletext.control;

import com.android.java.awt.Point;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.EWord;

/**
 * 鼠标事件处理类
 */
public class MouseInputHandler {
    private long anchorOffset;//定位的字符起始偏移量
    private long caretOffset;//焦点处字符的偏移量
    private boolean dragging;//是否处于拖动的状态
    private boolean longPressed;//是否处于长按的状态
    private boolean[] pressedFlags = new boolean[2];//按压状态，第一个元素表示是否按下的状态，第二个元素表示是否为双击的状态
    private int clickCount;//点击次数
    private int keyCode;//键盘值
    private boolean refreshPending;//是否正在刷新
    private boolean popupPending;//是否在调用弹窗的过程中
    /**
     * -1 until setLastOffset is called, so callers can tell that no offset has been recorded.
     */
    private long lastOffset = -1;//上一次的焦点处字符偏移量
    private SimpleTextView view;
    /**
     * 启动刷新的Runnable
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before refreshing so that isRefreshPending reads false once the
            // refresh has run. Only EWord views are refreshed.
            refreshPending = false;
            if (view instanceof EWord) {
                ((EWord) view).refresh();
            }
        }
    };

    /**
     * 辅助调用弹窗的Runnable
     */
    private Runnable popupRunnable = new Runnable() {
        @Override
        public void run() {
            // view is checked because release may null it before the posted runnable fires.
            popupPending = false;
            if (view != null) {
                view.processPopupMenu();
                view.postInvalidate();
            }
        }
    };

    /**
     * 构造函数
     * @param view
     */
    public MouseInputHandler(SimpleTextView view) {
        this.view = view;
    }

    public void setRefreshPending(boolean pending) {
        // Any queued refresh is cancelled before posting, so repeated calls within a second push
        // the refresh back instead of running it several times. false only cancels. view must not
        // have been released.
        refreshPending = pending;
        view.removeCallbacks(refreshRunnable);
        if (pending) {
            view.postDelayed(refreshRunnable, 1000);
        }
    }

    public void onDragStarted(boolean flag) {

    }
    public void setPressed(boolean pressed) {
        pressedFlags[0] = pressed;
    }
    public void setDoublePressed(boolean pressed) {
        pressedFlags[1] = pressed;
    }
    public void onMoved(boolean b) {

    }
    public void setClickCount(int count) {
        clickCount = count;
    }
    public void setPopupPending(boolean pending) {
        updatePopup(pending, true);
    }
    /**
     * With delay false only the flag changes, and an already posted popup stays queued. With delay
     * true, pending true cancels and reposts popupRunnable to run after 1000 ms, and pending false
     * cancels it.
     */
    public void updatePopup(boolean pending, boolean delay) {
        popupPending = pending;
        if (!delay) {
            return;
        }
        view.removeCallbacks(popupRunnable);
        if (pending) {
            view.postDelayed(popupRunnable, 1000);
        }
    }

    public void updateSelectionAt(Point anchorPoint, boolean selectionStart) {
        // Stores only the anchor end; caretOffset keeps the value from the last caret lookup,
        // which isSelectionEmpty compares against.
        anchorOffset = getOffsetAt(anchorPoint, selectionStart);
    }

    public void release() {
        view = null;
        // After release, every lookup and pressed query dereferences a null view or pressedFlags,
        // so the handler cannot be reused.
        pressedFlags = null;
    }
    /**
     * Maps the last touch point to an offset and stores it as caretOffset. In a word view whose
     * focused area type equals the given constant and that has a text object, a point inside the
     * object's edit rectangle is resolved near the object's view start, or near the area start
     * when its root is null. Every other case uses a plain XY lookup over the whole view.
     */
    public long selectAtPoint(boolean selectionStart) {
        pressedFlags[0] = true;
        Point anchorPoint = view.getMouseManager().getTouchState().getLastPoint();
        long startOffset;
        if (TextControl.isWordType(view.getComponentType())) {
            Document2 doc = view.getDocument();
            startOffset = doc.getAreaStartOffset(view.getCaret().getFocusOffset());
            if(ElementFactory.getAreaType(startOffset)  == 5764607523034234880L){
                TextObjectEditor drawObject = view.getTextObject();
                if(drawObject != null){
                    ShapeObject solidObject = view.getTextObject().getSolidObject();
                    if(view.getRealEditRect(solidObject, anchorPoint).contains(anchorPoint)){
                        if(!drawObject.isRootNull()) {
                            startOffset = drawObject.getStartOffsetOfView(doc);
                        }
                        startOffset = view.getUI().getOffsetNear(startOffset, (float) anchorPoint.getX(), (float) anchorPoint.getY(),
                                pressedFlags, selectionStart);
                    }else{
                        startOffset = view.getUI().getOffsetAtXY((float) anchorPoint.getX(), (float) anchorPoint.getY(),
                                pressedFlags, selectionStart);
                    }
                }else {
                    startOffset = view.getUI().getOffsetAtXY((float) anchorPoint.getX(), (float) anchorPoint.getY(),
                            pressedFlags, selectionStart);
                }
            }else{
                startOffset = view.getUI().getOffsetAtXY((float) anchorPoint.getX(), (float) anchorPoint.getY(),
                        pressedFlags, selectionStart);
            }
        } else {
            startOffset = view.getUI().getOffsetAtXY((float) anchorPoint.getX(), (float) anchorPoint.getY(),
                    pressedFlags, selectionStart);
        }
        caretOffset = startOffset;
        setPressed(pressedFlags[0]);
        return caretOffset;
    }
    public long getOffsetAtPointer(boolean selectionStart) {
        return getOffsetAt(view.getMouseManager().getTouchState().getLastPoint(), selectionStart);
    }
    public long getLastOffset() {
        return lastOffset;
    }
    //获取结束偏移量，用以作为拖动选择的结束点
    public long updateSelectionToPointer(boolean selectionStart) {
        pressedFlags[0] = true;
        Point caretPoint = view.getMouseManager().getTouchState().getLastPoint();
        // Unlike selectAtPoint, word views always search near an area start here, without checking
        // the edit rectangle. In the special area type with no text object, caretOffset keeps its
        // previous value.
        if (TextControl.isWordType(view.getComponentType())) {
            Document2 doc = view.getDocument();
            long startOffset = doc.getAreaStartOffset(view.getCaret().getFocusOffset());
            if(ElementFactory.getAreaType(startOffset)  == 5764607523034234880L){
                TextObjectEditor drawObject = view.getTextObject();
                if(drawObject != null){
                    if(!drawObject.isRootNull()) {
                        startOffset = drawObject.getStartOffsetOfView(doc);
                    }
                    caretOffset = view.getUI().getOffsetNear(startOffset,
                            (float) caretPoint.getX(), (float) caretPoint.getY(),
                            pressedFlags, selectionStart);
                }
            } else {
                caretOffset = view.getUI().getOffsetNear(startOffset, (float) caretPoint.getX(), (float) caretPoint.getY(),
                        pressedFlags, selectionStart);
            }
        } else {
            caretOffset = view.getUI().getOffsetAtXY((float) caretPoint.getX(), (float) caretPoint.getY(),
                    pressedFlags, selectionStart);
        }
        setPressed(pressedFlags[0]);
        return caretOffset;
    }
    public int getKeyCode() {
        return keyCode;
    }
    //根据点获取偏移量
    public long getOffsetAt(Point p, boolean useTail) {
        // Marks pressed before the lookup so the UI sees a pressed state. The result is returned
        // without being stored in anchorOffset or caretOffset.
        pressedFlags[0] = true;
        // A negative result falls back to an XY lookup over the whole view; otherwise this offset
        // is the starting point for getOffsetNear.
        long startOffset = view.getSolidObjectOffset(p);
        if (startOffset < 0) {
            startOffset = view.getUI().getOffsetAtXY((float) p.getX(), (float) p.getY(),
                    pressedFlags, useTail);
        } else {
            startOffset = view.getUI().getOffsetNear(startOffset, (float) p.getX(), (float) p.getY(),
                    pressedFlags, useTail);
        }
        setPressed(pressedFlags[0]);
        return startOffset;
    }
    public long getAnchorOffset() {//获取定位的偏移量
        return anchorOffset;
    }
    /** The mouse's selection, from the anchor to the offset under the pointer, holds no character. */
    public boolean isSelectionEmpty() {
        return anchorOffset == caretOffset;
    }
    public long getOffsetAtDragEnd(boolean selectionStart) {
        // Uses the touch down point, not the last point, so it resolves where the gesture began.
        return getOffsetAt(view.getMouseManager().getTouchState().getDownPoint(), selectionStart);
    }
    public long getOffsetAtPosition(Point point, boolean selectionStart) {
        return getOffsetAt(point, selectionStart);
    }
    public boolean isDragging() {
        return dragging;
    }
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
    public boolean isLongPressed() {
        return longPressed;
    }

    public boolean isSelectTextAllowed() {
        // Allowed only when the view is in select-text status, the key code is neither 95 nor 96,
        // and the click count is none of 11, 2, 4 or 92. For example, click count 1 with key code
        // 0 passes if the view allows selection.
        int clicks = getClickCount();
        boolean isSpecial = isSpecialKey();
        return view.isSelectTextStatus() && !isSpecial && clicks != 11 && clicks != 2 &&
                clicks != 4 && clicks != 92;
    }
    public boolean isRefreshPending() {
        return refreshPending;
    }
    /**
     * Scroll, view and timer flags. The word view sets them while it scrolls (scroll and view
     * changed) and when it stops its ruler timer (timer pending false).
     */
    private boolean scrollChanged, viewChanged, timerPending;
    /** The view's scroll bars are drawn (ScrollBarRenderer); the formula bar turns them off while it resizes. */
    private boolean scrollBarVisible = true;

    /** Shows or hides the scroll bars; with redraw the view is repainted at once. */
    public void setScrollBarState(boolean visible, boolean redraw) {
        // Starts true. The redraw is skipped after release because view is then null.
        scrollBarVisible = visible;
        if (redraw && view != null) {
            view.postInvalidate();
        }
    }

    public boolean isScrollBarVisible() {
        return scrollBarVisible;
    }


    public void setScrollChanged(boolean changed) {
        scrollChanged = changed;
    }

    public boolean isScrollChanged() {
        return scrollChanged;
    }

    public void setViewChanged(boolean changed) {
        viewChanged = changed;
    }

    public boolean isViewChanged() {
        return viewChanged;
    }

    public void setTimerPending(boolean pending) {
        timerPending = pending;
    }

    public boolean isTimerPending() {
        return timerPending;
    }
    /**
     * Whether the text highlight is hidden or suspended: TextViewController then neither saves
     * its bounds nor paints it. No line of the tree hides or suspends it, so both stay false.
     */
    private boolean highlightHidden;
    private boolean highlightSuspended;

    public boolean isHighlightHidden() {
        return highlightHidden;
    }

    public boolean isHighlightSuspended() {
        return highlightSuspended;
    }

    public boolean isPopupPending() {
        return popupPending;
    }
    public boolean isSpecialKey() {
        return keyCode == 95 || keyCode == 96;
    }
    public void onTouchEnd(boolean flag) {

    }
    public void setLastOffset(long offset) {
        lastOffset = offset;
    }
    public void setKeyCode(int key) {
        keyCode = key;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }
    public boolean isPressed() {
        // Returns the flag as the last lookup left it; after release this fails because
        // pressedFlags is null.
        return pressedFlags[0];
    }
    public boolean isDoublePressed() {
        return pressedFlags[1];
    }
    public int getClickCount() {//获取点击数
        return clickCount;
    }

}
