package app.editor2;

import android.graphics.Canvas;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.simpletext.control.MouseViewInfo;
import emo.simpletext.view.LayoutEvent;

import layout.view.FloatRectangle;

/**
 选择处理工具接口，主要用于文字选择的绘制和处理
 */

public interface SelectionHandler {
    boolean isAnchored();
    void setAnchored(boolean anchored);

    boolean isBlinking();

    /**
     * The caret width is a float, while the caret point is an integer Point.
     */
    void setCaretWidth(float width);
    Point getCaretPoint();

    void resetCaret();

    void setDragging(boolean dragging);
    void moveTo2(float x, float y);

    boolean isReadOnly();
    int getCaretMode();
    void setLocked(boolean locked);
    /**
     * selectRange and selectSpan both take long start and end offsets plus an extend flag.
     */
    void selectRange(long start, long end, boolean extend);
    void paintCaret(Canvas canvas);

    void setMultiSelect(boolean multiSelect);
    FloatRectangle getSelectedView(long offset, boolean anchor, FloatRectangle rect);

    void setPaused(boolean pause);
    void setVisibleFlag(boolean visible);

    void setCaretStyle(int style);

    void addSelection(long[] offsets);
    void setOverwrite(boolean overwrite);
    void setBlockSelect(boolean blockSelect);

    void updateSelection(long markOffset, boolean mark, boolean point, boolean repaint, boolean scroll);
    void selectOffset(long offset);

    void setFocusable(boolean focusable);
    void onLayoutChanged(LayoutEvent evt);

    void moveCaret(long offset);

    void extendSelection(long offset);
    void jumpTo(long offset);

    /**
     * Caret, anchor and focus positions are all long document offsets.
     */
    long getCaretOffset();

    void clearCaret();
    void setOffsets(long[] offsets);

    void setSmooth(boolean smooth);
    void setPosition(long position, boolean extend);
    void markOffset(long offset);

    void unmarkOffset(long offset);
    void setCaretPoint(Point loc);

    void setHidden(boolean hidden);

    boolean isSelecting();

    /** The text at the caret carries a tracked revision (insertion and list formatting are refused there). */
    boolean isInRevision();
    void setTracking(boolean b);

    /** Whether the caret is locked (what setLocked sets; EWordFind saves and restores it). */
    default boolean isWordMode() {
        return isLocked();
    }
    void setInsertMode(boolean insertMode);

    void setDirection(byte direction);

    /**
     * Declares dispose itself and does not extend Disposable2; it also has install and uninstall.
     */
    void dispose();
    byte getDirection();

    Rectangle getBounds();

    void resetSelection();

    int getSelectionCount();

    void setControl(MouseViewInfo control);
    long[] getSelectionArray();

    void hideAt(long offset);

    void showAt(long offset, boolean visible);

    void setRepaint(boolean repaint);

    void moveToOffset(long offset, boolean extend);
    void install();

    boolean isSuspend();

    boolean isVisible();

    void setBlink(boolean blink);

    void setSelectable(boolean selectable);

    void selectWithFlags(long offset, boolean extend, boolean repaint, boolean scroll);

    void setSelectionAt(long offset, boolean extend);

    void setEditable(boolean editable);

    /**
     * The array setters and adders take a separate count along with the offsets array.
     */
    void setSelectionArray(long[] offsets, int count);

    void setFocused(boolean focused);

    MouseViewInfo getControl();

    /** The caret's anchor point in the view: the geometry the offset lookups take. */
    default com.android.java.awt.geom.Point2D.Float getGeometry() {
        return getAnchorPoint();
    }

    void applySelection(long[] offsets, int count, boolean extend, boolean repaint);

    void selectSpan(long start, long end, boolean extend);

    void expandTo(long offset, boolean extend);

    void collapseTo(long offset, boolean extend);

    boolean isSelectionEmpty();

    void removeAt(long offset);

    long[] getSelectedOffsets();

    void reset();

    boolean isDragging2();

    void refresh();

    void setVisible(boolean visible);

    void addSelectionArray(long[] offsets, int count);

    void setAutoScroll(boolean autoScroll);

    void uninstall();

    void addOffset(long offset);

    /** The caret's x in the view (handles and page lookups place themselves by it). */
    default int getCaretIndex() {
        return getCaretX();
    }

    boolean isReversed();

    long getAnchorOffset();

    void selectAt(long offset, boolean extend);

    /** The caret's blink interval in ms (the editors pass 530, as setBlinkRate). */
    default void setSelectionMode(int mode) {
        setBlinkRate(mode);
    }

    /** The focus (dot) offset of the caret. */
    default long getFocusOffset() {
        return getDotOffset();
    }

    void setShowCaret(boolean show);

    boolean isCaretShown();

    boolean isLocked();
    Rectangle getHandleRect();
    void refreshCaret();
    void setEnabled(boolean enabled);
    void setCaretMagicEnabled(boolean enabled);
    com.android.java.awt.geom.Point2D.Float getAnchorPoint();
    boolean isCaretBlinkEnabled();
    void setSelectionArrayFlags(long[] array, int mode);
    void setForceHorizontal(boolean forceHorizontal);
    int getCaretX();
    boolean isForceHorizontal();
    void setBlinkRate(int rate);
    /** The focus (dot) of the selection: where the caret is. */
    long getDotOffset();
    boolean isAutoScroll();
    /** True when the dot is shown at the end of the line before it (bias back). */
    boolean isMarkedBack();
    void setDotAndMark(long dot, long mark, boolean back);
    void scrollToCaret();

    // The names below are the ones the editing code uses for the members above.

    default long getDot() {
        return getDotOffset();
    }

    default long getPosition() {
        return getDotOffset();
    }

    default long getOffset() {
        return getDotOffset();
    }

    default long getCaretPosition() {
        return getDotOffset();
    }

    default long y0() {
        return getDotOffset();
    }

    default long getMark() {
        return getAnchorOffset();
    }

    default long getMarkOffset() {
        return getAnchorOffset();
    }

    /** Start of the selection. */
    default long getSelStart() {
        return Math.min(getDotOffset(), getAnchorOffset());
    }

    default long getSelectionStart() {
        return getSelStart();
    }

    default long w0() {
        return getSelStart();
    }

    /** End of the selection. */
    default long getSelEnd() {
        return Math.max(getDotOffset(), getAnchorOffset());
    }

    default long getSelectionEnd() {
        return getSelEnd();
    }

    default long[] getSelectionOffsets() {
        return getSelectedOffsets();
    }

    default boolean getBias() {
        return isMarkedBack();
    }

    default boolean getDotBias() {
        return isMarkedBack();
    }

    default boolean isBackward() {
        return isMarkedBack();
    }

    default boolean isAtTail() {
        return isMarkedBack();
    }

    default void setBias(boolean back) {
        setDotAndMark(getDotOffset(), getAnchorOffset(), back);
    }

    /** Puts the caret at offset, without a selection. */
    default void setDot(long offset) {
        moveCaret(offset);
    }

    default void setCaretOffset(long offset) {
        moveCaret(offset);
    }

    default void setOffset(long offset) {
        moveCaret(offset);
    }

    default void setDotOffset(long offset) {
        moveCaret(offset);
    }

    default void moveTo(long offset) {
        moveCaret(offset);
    }

    default void moveCaretTo(long offset, boolean back) {
        selectAt(offset, back);
    }

    /** Moves the dot to offset, keeping the mark: the selection runs from the mark to offset. */
    default void moveDot(long offset) {
        extendSelection(offset);
    }

    default void setEndOffset(long offset) {
        extendSelection(offset);
    }

    default void setMark(long mark) {
        setDotAndMark(mark, getAnchorOffset(), isMarkedBack());
    }

    default void setStartOffset(long mark) {
        setMark(mark);
    }

    /** Selects from mark to dot. */
    default void select(long mark, long dot, boolean extend) {
        selectRange(mark, dot, extend);
    }

    default void setSelectionOffsets(long[] offsets) {
        setOffsets(offsets);
    }

    default Rectangle getCaretBounds() {
        return getBounds();
    }

    default int getCaretHeight() {
        Rectangle r = getBounds();
        return r != null ? r.height : 0;
    }

    default void resetHighlight() {
        resetSelection();
    }

    default void scrollToVisible(boolean b) {
        scrollToCaret();
    }

    default void setBlinking(boolean blink) {
        setBlink(blink);
    }

    default void setCaretColor(int color) {
        setCaretStyle(color);
    }

    default void setComposing(boolean composing) {
        setInsertMode(composing);
    }

    /** Selection events are sent only while notify is set. */
    default void setNotify(boolean notify) {
        setRepaint(notify);
    }

    default void update() {
        refresh();
    }

    default void updateCaretView(boolean b) {
        refreshCaret();
    }

    /** The caret shows no separate mode: the caret style stays. */
    default void setCaretMode(byte mode) {
    }

    /** The selection array is always copied when it is handed out. */
    default void setSelectionArrayCopyFlag(boolean copy) {
    }

    /** Adds the range [start, end) to the selection. */
    default void addSelection(long start, long end, boolean back) {
        long[] old = getSelectionArray();
        int n = old != null ? (int) old[0] : 0;
        long[] a = new long[2 * (n + 1) + 2];
        if (old != null) {
            System.arraycopy(old, 0, a, 0, Math.min(old.length, 2 * n + 2));
        }
        a[0] = n + 1;
        a[2 * (n + 1)] = start;
        a[2 * (n + 1) + 1] = end;
        addSelection(a);
    }

    /** True when the caret sits at the end of the line before its offset. */
    default boolean getAnchor() {
        return isMarkedBack();
    }

    /** True when the caret sits at the start of the line of its offset. */
    default boolean isLeading() {
        return !isMarkedBack();
    }

    /** The caret rectangle of offset (bias back when back). */
    default FloatRectangle getCaretLocation(long offset, boolean back, FloatRectangle r) {
        return getSelectedView(offset, back, r != null ? r : new FloatRectangle());
    }

    /** Caret moves send selection events only while enabled. */
    default void setEventEnabled(boolean enabled) {
        setRepaint(enabled);
    }

    /** The caret is drawn only while painting is enabled. */
    default void setPaintEnabled(boolean enabled) {
        setVisibleFlag(enabled);
    }

    /** The input attributes are taken anew from the text at each caret move. */
    default void setKeepInputAttributes(boolean keep) {
    }

    /** Shows the drop caret of a text drag at offset (-1: none); the caret itself does not move. */
    void setDragOffset(long offset);

    /** Hides the drop caret of a text drag. */
    void hideDragCaret();
}
