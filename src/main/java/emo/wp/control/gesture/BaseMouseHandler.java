/*
 * Turns touch gestures on a text view into caret and selection changes. The constructor caches the
 * editor's touch state. The press, click, drag and release callbacks then read the click count,
 * the pressed flag and offsets from its view info, and move the caret through mark, expand, select
 * and update calls. A drag with click count 2 or 4 grows the selection by whole units from a
 * remembered anchor. Other drags go to selectRange, which tries cell selection in tables before an
 * ordinary extension. After release the handler holds no editor or touch state, so no callback can
 * run.
 */
package emo.wp.control.gesture;

import android.view.MotionEvent;
import android.view.View;

import app.editor2.SelectionHandler;
import app.layout.BorderUtil;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TouchGestureHandler;
import emo.simpletext.model.ElementFactory;
import emo.table.view.TableViewUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;

/**
 * 手势处理器基类
 */
public abstract class BaseMouseHandler extends TouchGestureHandler {

    /**
     * The editor must already have a mouse manager, because every callback later reads from the
     * touch state fetched here.
     */
    public BaseMouseHandler(SimpleTextView editor) {
        this.editor = editor;
        mouseState = editor.getMouseManager().getTouchState();
    }

    /**
     * The result depends only on the view info; it is true when text selection is not allowed, and
     * onClick runs applyClickSelection only in that case.
     */
    private boolean isSingleFinger(MotionEvent event) {
        return !mouseState.getViewInfo().isSelectTextAllowed();
    }

    @Override
    public boolean isMoved() {
        return moved;
    }

    /**
     * Returns true whenever text selection is allowed, which makes onSelectionDrag return at once
     * in that mode.
     */
    @Override
    protected boolean isBlocked() {
        if (mouseState.getViewInfo().isSelectTextAllowed()) {
            if (editor.getSelectionArray() != null) {
                editor.getMediator().getView().isPictureClip();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void onTouchUp(View param1View, MotionEvent param1MotionEvent) {
        // A view without an undo manager is skipped, so touch-up works on editors that keep no
        // undo history.
        if (editor.getUndoManager() != null) {
            editor.getUndoManager().editBreak();
        }
    }

    @Override
    public void onSelectionDrag(MotionEvent startEvent, MotionEvent endEvent) {
        if (isBlocked()) return;
        if (editor.isDraging()) return;
        int clickCount = mouseState.getViewInfo().getClickCount();
        // Click counts 2 and 4 drag in whole units from an anchor; every other count falls through
        // to selectRange at the end.
        if (clickCount == 2 || clickCount == 4) {
            long lastOffset;
            lastOffset = mouseState.getViewInfo().getLastOffset();
            // -1 means no anchor is stored yet (onRelease resets it to -1), so the anchor is taken
            // from the drag-end offset snapped to its unit start.
            if (lastOffset == -1) {
                long offset = mouseState.getViewInfo().getOffsetAtDragEnd(true);
                lastOffset = BorderUtil.getUnitStart(editor, offset, mouseState.getViewInfo().isPressed());
            }
            long currentOffset = mouseState.getViewInfo().updateSelectionToPointer(true);
            //如果超过段落界，则不罩色
            if (ElementFactory.getAreaType(lastOffset) != ElementFactory.getAreaType(currentOffset))
                return;
            // The array is allocated once and reused on each drag event: slot 0 holds the anchor
            // and slot 1 the pointer.
            if (selectionRange == null)
                selectionRange = new long[2];
            selectionRange[0] = lastOffset;
            selectionRange[1] = currentOffset;
            // If the table helper adjusts the range, its bounds win. Otherwise, for a forward drag
            // such as anchor 10 and pointer 25, the anchor is marked and the pointer snaps to its
            // unit end. For a backward drag such as anchor 10 and pointer 5, the anchor moves to
            // its unit end, multi-select is turned on and the pointer snaps to its unit start.
            // Either way the unit under the anchor stays selected.
            if (TableCellUtil.adjustRange(editor, selectionRange)) {
                editor.getCaret().markOffset(selectionRange[0]);
                currentOffset = selectionRange[1];
            } else if (currentOffset > lastOffset) {
                editor.getCaret().setMultiSelect(false);
                editor.getCaret().markOffset(lastOffset);
                currentOffset = BorderUtil.getUnitEnd(editor, currentOffset, mouseState.getViewInfo().isPressed());
                mouseState.getViewInfo().onDragStarted(true);
            } else if (currentOffset <= lastOffset) {
                lastOffset = BorderUtil.getUnitEnd(editor, lastOffset, false);
                editor.getCaret().setMultiSelect(true);
                editor.getCaret().markOffset(lastOffset);
                currentOffset = BorderUtil.getUnitStart(editor, currentOffset, mouseState.getViewInfo().isPressed());
            }
            // In table content the caret is moved to the pointer; elsewhere the selection is
            // expanded from the marked anchor.
            if (TextControl.isTableContentType(editor.getComponentType()))
                editor.getCaret().moveToOffset(currentOffset, mouseState.getViewInfo().isPressed());
            else {
                editor.getCaret().expandTo(currentOffset, mouseState.getViewInfo().isPressed());
            }
            // The comment editor is updated at the drag end point, with the coordinates truncated
            // to whole pixels.
            CommentEditor.updateAtPoint(editor, (int) endEvent.getX(), (int) endEvent.getY());
            return;
        }
        selectRange(editor, startEvent, endEvent);
    }

    @Override
    public void onPress(MotionEvent event) {
        // The select-text status is refreshed only when the touch state is ready, but the
        // mouse-type info is set on every press.
        if (mouseState.isReady()) {

            editor.setSelectTextStatus(TextControl.getSelectTextStatus(editor));
        }
        editor.getViewState().setMouseTypeInfo(editor.getMousePoint());
    }

    @Override
    public void onClick(View param1View, MotionEvent event) {
        // This runs before the caret moves, so the word info and last point record the caret as it
        // was before this click.
        updateCaretPosition(event);
        MouseInputHandler mouseHandler = mouseState.getViewInfo();
        if (mouseHandler == null)
            return;
        SelectionHandler sh = editor.getCaret();
        sh.moveTo2(event.getX(), event.getY());
        int clickCount = mouseHandler.getClickCount();
        // For these click counts the click ends after the caret has moved to the touch point, with
        // no selection change and no editing point.
        if (clickCount == 5 || clickCount == 6 || clickCount == 37) {
            return;
        }
        long position = mouseState.getViewInfo().selectAtPoint(false);
        // A negative position means nothing was hit at the point, and the editing point is then
        // left unchanged.
        if (position < 0)
            return;
        // While scrolling, a click only records the editing point. Click count 50 also skips the
        // caret-mode, highlight and table-drag reset.
        if (!isScrolling()) {
            if (clickCount != 50) {
                editor.getCaret().setCaretMode((byte) 2);
                editor.getHighlighter().clearAll();
                editor.getFTState().setTableDragging(false);
                if (isSingleFinger(event)) {
                    applyClickSelection(sh, event, editor, clickCount);
                }
                editor.getMouseManager().getTouchState().setActionType((byte) 0);
            }
        }
        editor.setEditingPoint(editor.getMousePoint());
    }

    /**
     * Places or collapses the caret at the tapped offset, or selects a cell range when the table
     * helper widens the offset.
     */
    private void applyClickSelection(SelectionHandler caret, MotionEvent event, SimpleTextView editor, int clickCount) {
        mouseState.getViewInfo().onDragStarted(false);
        long offset = mouseState.getViewInfo().getOffsetAt(editor.getMousePoint(), false);
        boolean nextWord = true;
        // Double-style counts 2 and 4 snap the tapped offset to its unit start, matching the unit
        // dragging in onSelectionDrag.
        if ((clickCount == 4 || clickCount == 2)) {
            offset = BorderUtil.getUnitStart(editor, offset, mouseState.getViewInfo().isPressed());
        }
        int anchorType = ElementFactory.getAreaIndex(offset);
        int pointType = ElementFactory.getAreaIndex(editor.getCaret().getFocusOffset());

        // When the tap lands in area index 1 or 2 but the current focus does not, the offset is
        // replaced by the one updateSelectionToPointer returns.
        if ((anchorType == 1 || anchorType == 2)
                && (pointType != 1 && pointType != 2)) {
            offset = mouseState.getViewInfo().updateSelectionToPointer(false);
        }
        // All three slots start at the tapped offset; if expandCellRange makes slots 0 and 1
        // differ, a cell range is selected from slot 0 to slot 1.
        long[] offsets = new long[]{offset, offset, offset};
        TableCellUtil.expandCellRange(editor, offsets);
        if (offsets[0] != offsets[1]) {
            editor.getCaret().setVisibleFlag(true);
            editor.getCaret().selectAt(offsets[0], false);
            editor.getCaret().setVisibleFlag(false);
            editor.getCaret().expandTo(offsets[1], true);
            if (mouseState.isReady()) {
                editor.setSelectTextStatus(TextControl.getSelectTextStatus(editor));
            }
        } else {
            if (clickCount == 4 || clickCount == 2) {
                nextWord = false;
            }
            // A tap in a different area from the focus first collapses the selection at the tapped
            // offset.
            if (ElementFactory.getAreaIndex(offset) != pointType) {
                SelectionOps.select(editor, offset, offset, false);
            }
            boolean isAnchor;
            // A tap exactly on a collapsed caret whose selecting state matches the pressed flag
            // copies the long-press and double-press flags onto the caret and turns off next-word
            // handling.
            if ((caret.getFocusOffset() == caret.getAnchorOffset())
                    && caret.getFocusOffset() == offset
                    && caret.isSelecting() == mouseState.getViewInfo().isPressed()
            ) {
                editor.getCaret().setAutoScroll(editor.getMouseManager().getTouchState().getViewInfo().isLongPressed());
                editor.getCaret().setAnchored(editor.getMouseManager().getTouchState().getViewInfo().isDoublePressed());
                isAnchor = mouseState.getViewInfo().isPressed();
                nextWord = false;
            } else {
                isAnchor = mouseState.getViewInfo().isPressed();
            }
            caret.updateSelection(offset, isAnchor, nextWord, false, false);
        }
        // The ruler event fires for every click count except 41 and 10.
        if (clickCount != 41 && clickCount != 10) {
            editor.fireRulerEvent();
        }
    }


    @Override
    public void onRelease(View param1View, MotionEvent event) {
        MouseInputHandler info = mouseState.getViewInfo();
        SelectionHandler caret = editor.getCaret();
        // Clearing the stored anchor makes the next unit drag in onSelectionDrag derive a fresh
        // one.
        info.setLastOffset(-1);
        // When a selection array exists, the caret point is resynced to the on-screen rectangle of
        // the focus offset.
        if (editor.getSelectionArray() != null) {
            Rectangle rectangle = editor.modelToView(caret.getFocusOffset(), caret.isSelecting());
            if (rectangle != null) {
                caret.getCaretPoint().setLocation(rectangle.x, rectangle.y);
            }
        }
        if (editor.getCaret().getAnchorOffset() == editor.getCaret().getFocusOffset()) {
            editor.getCaret().setOverwrite(true);
        }
        editor.fireStatusEvent();
        // Subclasses can consume the release by overriding handleDoubleClick; the base version
        // returns false, so handleClick always runs here.
        if (handleDoubleClick(event)) {
            return;
        }

        // If handleClick does not handle the release and the editor has a selection, the input
        // attributes are refreshed.
        if (!SelectionOps.handleClick(editor, info.selectAtPoint(false), editor.getMousePoint(), -1, info.isPressed())) {
            if (editor.isSelect()) {
                editor.getInputAttrManager().refresh();
            }
        }
    }

    @Override
    protected void updateCaretPosition(MotionEvent event) {
        // Copies the caret's focus and anchor into the word info and stores the current mouse
        // point as the touch state's last point.
        editor.getWordInfo().onOffsetChanged(editor.getCaret().getFocusOffset());
        editor.getWordInfo().setAnchorOffset(editor.getCaret().getAnchorOffset());
        mouseState.setLastPoint(editor.getMousePoint());
        editor.getViewState().getMVInfo().updateSelectionAt(editor.getMousePoint(), false);
    }

    @Override
    protected boolean handleDoubleClick(MotionEvent paramMouseEvent) {
        return false;
    }

    /**
     * 拖动选择
     *
     * @param parent
     * @param clickEvent
     * @param currentEvent
     */
    protected void selectRange(SimpleTextView parent, MotionEvent clickEvent, MotionEvent currentEvent) {
        SelectionHandler caret = parent.getCaret();
        boolean flag;
        // Runs only while no move has been recorded; the caret's dragging and focus flags are
        // cleared for the work and restored at the end.
        if (!isMoved()) {
            parent.getSelectionStart();
            parent.getSelectionEnd();
            Point point = parent.getMousePoint();
            caret.setDragging(false);
            caret.setFocused(false);
            // The anchor comes from the view info, is replaced by the table anchor when a table
            // sits there, and falls back to the caret anchor when it is -1.
            long anchor = mouseState.getViewInfo().getAnchorOffset();
            if (TableUtils.hasTableAt(parent.getDocument(), anchor))
                anchor = TableViewUtil.getTableAnchor();
            if (anchor == -1)
                anchor = caret.getAnchorOffset();
            // Slot 0 starts as the caret's selecting state and may be updated by getOffsetNear;
            // when it is true, the table test uses offset - 1.
            boolean[] isLast = TableCellUtil.newBiasArray();
            isLast[0] = caret.isSelecting();
            long offset = parent.getUI().getOffsetNear(anchor, point.x, point.y, isLast, parent.isSelect());
            // Cell selection is tried only inside a table range and never for click counts 5 or 6.
            if (TableCellUtil.isTableRange(parent, anchor, isLast[0] ? offset - 1 : offset)
                    && mouseState.getViewInfo().getClickCount() != 5
                    && mouseState.getViewInfo().getClickCount() != 6) {
                long off[] = new long[]{anchor, offset, offset};
                EditorUtil.adjustRange(parent, off);
                // On the first cell drag the caret anchor is stored in the FT state and dragging
                // is flagged, so later events keep the same anchor.
                if (!mouseState.isDragging()) {
                    anchor = caret.getAnchorOffset();
                    mouseState.setDragging(true);
                    parent.getFTState().setTableDragging(true);
                    parent.getFTState().setAnchorOffset(anchor);
                }
                flag = TableCellUtil.selectCells(off[0], off[1], isLast[0], parent);
            } else {
                flag = false;
            }
            // When no cells were selected, the selection is extended to the pointer. If a drag
            // crosses a cell boundary, the anchor is added to the caret again first.
            if (!flag) {
                offset = mouseState.getViewInfo().updateSelectionToPointer(true);
                if (mouseState.isDragging() && TableCellUtil.isCellBoundary(mouseState.getViewInfo().getAnchorOffset(), false, offset, mouseState.getViewInfo().isPressed(), parent)) {
                    caret.setVisibleFlag(true);
                    caret.addOffset(mouseState.getViewInfo().getAnchorOffset());
                    caret.setVisibleFlag(false);
                }
                // The selection is extended and the view scrolled only when the pointer has left
                // the anchor offset.
                if (offset != caret.getAnchorOffset()) {
                    CommentEditor.extendSelection(parent, caret.getAnchorOffset(), offset, mouseState.getViewInfo().isPressed());

                    STWordMouseManager mouseManager = parent.getMouseManager();
                    if (mouseManager != null) {
                        mouseManager.adjustScroll(currentEvent);
                    }
                }
            }
            SelectionOps.finishDrag(parent);
            caret.setDragging(true);
            caret.setFocused(true);
        }
    }


    /**
     * Drops the editor and releases the touch state; no callback can be used after this.
     */
    public void release() {
        editor = null;
        if (mouseState != null) {
            mouseState.release();
            mouseState = null;
        }
    }


}
