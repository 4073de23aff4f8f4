/*
 * Turns touch events on a SimpleTextView into caret and selection changes. The view constructor
 * takes the touch MouseState from the view's mouse manager. onPress, onClick, onSelectionDrag and
 * onRelease then read the click count from that state's MouseInputHandler (getViewInfo) and use it
 * to pick how the caret is placed, extended or collapsed. The protected hooks isSuppressed,
 * isBlocked, shouldIgnore, shouldSkip and onAttach return false or do nothing here, so subclasses
 * can override them to cut a path short. The event methods dereference editor and mouseState,
 * which only the view constructor sets.
 */
package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.AWTKeyStroke;
import com.cydetia.swing.KeyStroke;

import app.editor2.MouseHandler;
import app.table.control.TableEditView;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import emo.interfaces.ss.CellEditorHost;
import emo.main.MainApp;
import emo.simpletext.view.TextLayout;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.ctrl.SheetView;

public class TouchGestureHandler{
	protected boolean moved;
	protected boolean initial;
	protected boolean longPressed;
	protected boolean wheelState;
	protected boolean scrolling;
	protected SimpleTextView editor;
	protected MouseState mouseState;
	/**
	 * A two-slot buffer holding the drag start and the pointer offset, written by onSelectionDrag
	 * for click counts 2 and 4. It is created on first use and reused after that.
	 */
	protected long[] selectionRange;
    /**
     * When true, onPress passes the event on to onLongPress, which does nothing here.
     */
    protected boolean pendingLongPress;

	public TouchGestureHandler() {
		new Rectangle2D.Float();
	}

    private void onLongPress(MotionEvent event) {
    }

	/**
	 * Only a two-pointer event on a view that wants wheel scrolling, and whose view type
	 * TextControl accepts, reaches setWheelEnabled with the negated wheelState. setWheelEnabled is
	 * empty here.
	 */
	protected void handleWheel(MotionEvent event){
        if(editor.isNeedWheelScroll() && event.getPointerCount() == 2) {
			if (!TextControl.isWheelScrollView(editor.getViewType()))
				return;
			setWheelEnabled(!wheelState);
		}
	}
	
	/**
	 * onRelease checks this hook only after any alt selection has been ended, so returning true
	 * stops the release without keeping that selection alive.
	 */
	protected boolean isSuppressed(){
		return false;
	}
	
	protected void onAttach(SimpleTextView editor){
	}
	
	/**
	 * mouseState is the object the mouse manager returned at construction, so changes made through
	 * it are seen by code that reads that same state.
	 */
	public TouchGestureHandler(SimpleTextView editor) {
		new Rectangle2D.Float();
		this.editor = editor;		
		mouseState = editor.getMouseManager().getTouchState();
	}

	/**
	 * The pointer state of the view: its table state keeps it as the move state that the touch
	 * handlers read (getMoveState); text functions set it over their hot zones (setCursor).
	 */
	public TableEditView getCursorControl() {
		return editor.getFTState();
	}
	
	public boolean isMoved() {
		return moved;
	}
	
	/**
	 * Returning true makes onSelectionDrag leave before anything changes.
	 */
	protected boolean isBlocked(){
		return false;
	}
	
	protected boolean shouldIgnore(MotionEvent event){
		return false;
	}
	
	/**
	 * onSelectionDrag checks this hook with the second event of the drag.
	 */
	protected boolean shouldSkip(SimpleTextView editor, MotionEvent event){
		return false;
	}
	
	public boolean isScrolling(){
		return scrolling;
	}
	
	/**
	 * The result is false whenever the mouse handler allows text selection; otherwise it is true
	 * only for exactly one pointer. getViewInfo must not return null here.
	 */
	private boolean isSingleFinger(MotionEvent event){
		if(mouseState.getViewInfo().isSelectTextAllowed()){
			return false;
		} else {
			return event.getPointerCount() == 1 ? true : false;
		}
	}
	
	/**
	 * Wheel handling runs even when the view has no view state. The undo break happens only when
	 * there is both a view state and an undo manager.
	 */
	public void onTouchUp(View view, MotionEvent event){
		handleWheel(event);
		if(editor.getViewState() == null){
			return;
		}
		
		if(editor.getUndoManager() != null){
			editor.getUndoManager().editBreak();
		}
	}
	
	/**
	 * The drag path for click counts other than 2 and 4. It does nothing once moved is true. The
	 * caret's dragging and focused flags are cleared while the selection is recomputed, then set
	 * to true at the end, whichever branch ran.
	 */
	protected void extendSelection(SimpleTextView editor, MotionEvent event){
		if(isMoved()){
			return;
		}
		editor.getSelectionStart();
		editor.getSelectionEnd();
		editor.getCaret().setDragging(false);
		editor.getCaret().setFocused(false);

		// only extend when the anchor and the caret lie in the same kind of offset
		if (ElementFactory.getAreaIndex(mouseState.getViewInfo().getAnchorOffset()) == ElementFactory.getAreaIndex(editor.getCaret().getFocusOffset())) {
			if (mouseState.isDragging()) {
				editor.getCaret().getFocusOffset();
			}
			// The pointer update runs for every click count, but the select call below skips
			// counts 5 and 6.
			long caretOffset = mouseState.getViewInfo().updateSelectionToPointer(true);
			mouseState.getViewInfo().getKeyCode();
            if(mouseState.getViewInfo().getClickCount() != 5
                    && mouseState.getViewInfo().getClickCount() != 6) {
                mouseState.getViewInfo().getKeyCode();
                // Selects from the caret's anchor to the offset the pointer now maps to, using the
                // handler's pressed flag for direction.
                emo.wp.control.SelectionOps.select(editor, editor.getCaret().getAnchorOffset(), caretOffset,
                        mouseState.getViewInfo().isPressed());
            }
		}
		if(longPressed){
			longPressed = false;
		}
		editor.getCaret().setDragging(true);
		editor.getCaret().setFocused(true);
	}
	
	/**
	 * Only the second event is looked at, and only by shouldSkip. Counts 2 and 4 keep a fixed
	 * start offset; every other count goes through extendSelection. onAttach runs after either
	 * path.
	 */
	public void onSelectionDrag(MotionEvent event1, MotionEvent event2){
		if(isBlocked()){
			return;
		}
		if(shouldSkip(editor, event2)){
			return;
		}
		
		int clicks = mouseState.getViewInfo().getClickCount();
		if (clicks == 2 || clicks == 4) {
			long offset = mouseState.getViewInfo().getLastOffset();
            // onRelease resets the last offset to -1. In that case the start comes from the drag
            // end, stepped back one caret position.
            if (offset == -1) {
                offset = mouseState.getViewInfo().getOffsetAtDragEnd(true);
                offset = TextLayout.previousCaretOffset(editor, offset, mouseState.getViewInfo().isPressed());
            }
            long caretOffset = mouseState.getViewInfo().updateSelectionToPointer(true);

            if (selectionRange == null)
                selectionRange = new long[2];

            long[] sel = selectionRange;
            sel[0] = offset;
            sel[1] = caretOffset;

            // A forward drag marks the start as the anchor. A backward or equal drag moves the
            // anchor one caret position forward and the moving end one position back. For example,
            // start 10 and pointer 4 give the anchor nextCaretOffset(10) and the focus
            // previousCaretOffset(4). selectionRange keeps the values from before these shifts.
            if (caretOffset > offset) {
                editor.getCaret().setMultiSelect(false);
                editor.getCaret().markOffset(offset);
                mouseState.getViewInfo().setPressed(true);
            }else if(caretOffset <= offset) {
                offset = TextLayout.nextCaretOffset(editor, offset, false);
                editor.getCaret().setMultiSelect(true);
                editor.getCaret().markOffset(offset);
                caretOffset = TextLayout.previousCaretOffset(editor, caretOffset, mouseState.getViewInfo().isPressed());
            }
            editor.getCaret().expandTo(caretOffset, mouseState.getViewInfo().isPressed());
        } else {
			extendSelection(editor, event2);
		}
		onAttach(editor);
	}
	
	public void setDoubleTapEnabled(boolean enabled){
	}
	
	public void setWheelEnabled(boolean enabled){
	}
	
	public void onPress(MotionEvent e){
		setDoubleTapEnabled(true);
        if(mouseState.isReady()){
			editor.setSelectTextStatus(TextControl.getSelectTextStatus(editor));
        }
        editor.getViewState().setMouseTypeInfo(new Point(e));
		if(pendingLongPress) {
			onLongPress(e);
		}
	}

	protected void updateCaretPosition(MotionEvent event) {
		editor.getWordInfo().onOffsetChanged(editor.getCaret().getFocusOffset());
		editor.getWordInfo().setAnchorOffset(editor.getCaret().getAnchorOffset());
		mouseState.setLastPoint(new Point(event));
		editor.getViewState().getMVInfo().updateSelectionAt(mouseState.getLastPoint(), false);
	}
	
	public void onClick(View view, MotionEvent event){
		// Both points are set from this touch, so the getDownPoint lookups further on see this
		// event's position.
		mouseState.setDownPoint(new Point((int) event.getX(), (int) event.getY()));
		mouseState.setLastPoint(new Point((int) event.getX(), (int) event.getY()));
		editor.setNeedCheck(true);

        updateCaretPosition(event);
		MouseInputHandler skey = mouseState.getViewInfo();
		if (skey == null) {
			return;
		}
        SelectionHandler selection = editor.getCaret();
		Document2 doc = editor.getDocument();
		selection.moveTo2(event.getX(), event.getY());

		int clicks = skey.getClickCount();

		// Click counts 5, 6 and 37 skip all the processing below, setEditingPoint included.
		if (clicks != 5 && clicks != 6 && clicks != 37) {
			
			long selectRange = mouseState.getViewInfo().selectAtPoint(false);
			
			// A negative offset under the point ends the click here.
			if(selectRange < 0){
				return;
			}
			
			// The caret is placed unless the view is scrolling or the click count is 50. The
			// action type is reset to 0 even when the single-finger test fails.
			if (!isScrolling() && clicks != 50) {
                editor.getCaret().setDirection((byte) 2);
				editor.getHighlighter().clearAll();
				if (isSingleFinger(event)) {
					skey.onDragStarted(false);

					long startOffset = mouseState.getViewInfo().getOffsetAt(mouseState.getDownPoint(), false);

					// For click counts 2 and 4 the start steps back one caret position, as in
					// onSelectionDrag.
					if (clicks == 4 || clicks == 2) {
						startOffset = TextLayout.previousCaretOffset(editor, startOffset,
								mouseState.getViewInfo().isPressed());
					}

			        int oldType = ElementFactory.getAreaIndex(startOffset);
			        int newType = ElementFactory.getAreaIndex(editor.getCaret().getFocusOffset());
			        
			        // offset types 1 and 2 take the offset under the pointer unless the caret already has one of them
			        if((oldType == 1 || oldType == 2) && newType != 1 && newType != 2)  {
			        	startOffset = mouseState.getViewInfo().updateSelectionToPointer(false);
			        }

					long[] sel = { startOffset, startOffset, startOffset };
					if (sel[0] != sel[1]) {
						editor.getCaret().setVisibleFlag(true);
						editor.getCaret().selectAt(sel[0], false);
						editor.getCaret().setVisibleFlag(false);
						editor.getCaret().expandTo(sel[1], true);
						if(mouseState.isReady()){
							editor.setSelectTextStatus(TextControl.getSelectTextStatus(editor));
						}
					} else {
						// extend starts false for counts 2 and 4. It is also forced false when the
						// caret is already collapsed at startOffset with a matching selecting
						// flag, or when the count is 41.
						boolean extend = clicks != 4 && clicks != 2;
						ElementFactory.getAreaIndex(startOffset);
						boolean pressed;
						if (selection.getFocusOffset() == selection.getAnchorOffset() && selection
								.getFocusOffset() == startOffset
								&& selection.isSelecting() == mouseState.getViewInfo().isPressed()) {
							pressed = mouseState.getViewInfo().isPressed();
							extend = false;
						} else if (skey.getClickCount() == 41) {
							pressed = mouseState.getViewInfo().isPressed();
							extend = false;
						} else {
							pressed = mouseState.getViewInfo().isPressed();
						}
						
						selection.updateSelection(startOffset, pressed, extend, false, false);
					}

					// After placement the ruler event fires, except for click counts 41 and 10.
					if (clicks != 41 && clicks != 10) {
						editor.fireRulerEvent();
					}
				}
				editor.getMouseManager().getTouchState().setActionType((byte) 0);
			}

			long offset;
			if (clicks != 2 && clicks != 47 && clicks != 4) {
				// A three-pointer event with counts 0, 14, 71 or 1 selects a block at the drag
				// end. This is skipped for component type 7 and when the character at the offset
				// is a form feed.
				if ((clicks == 0 || clicks == 14 || clicks == 71 || clicks == 1) && event.getPointerCount() == 3
						&& editor.getComponentType() != 7 && doc.getChar(selectRange) != '\f') {
					offset = skey.getOffsetAtDragEnd(false);
					TextControl.selectBlock(editor, offset, skey.isPressed());
				}
			} else {
				// three pointers run the Ctrl+A action
				if (event.getPointerCount() == 3) {
					AWTKeyStroke keyStroke = KeyStroke.getKeyStroke("ctrl A");
					editor.getKeyManager().getAction(keyStroke, editor).actionPerformed(null);
					editor.getMouseManager().getTouchState().setActionType((byte) 3);
				}
				// More than three pointers select a block at the drag end instead.
				if (event.getPointerCount() > 3) {
					offset = mouseState.getViewInfo().getOffsetAtDragEnd(false);
					TextControl.selectBlock(editor, offset, skey.isPressed());
				}
			}

			// For two-pointer events with the listed counts, the word around the offset is
			// selected: the caret moves to the word start, and the word end is passed to
			// unmarkOffset.
			if ((skey.getClickCount() == 45
					|| skey.getClickCount() == 0 || skey.getClickCount() == 71
					|| skey.getClickCount() == 14
					|| skey.getClickCount() == 7
					|| skey.getClickCount() == 8
					|| skey.getClickCount() == 68
					|| skey.getClickCount() == 69
					|| skey.getClickCount() == 48) && event.getPointerCount() == 2) {
				long start = ElementFactory.getWordStart(editor, selectRange);
				long end = ElementFactory.getWordEnd(editor, selectRange);

				// In component types 12 and 7, a one-character word that holds an object leaves
				// the caret as it is and skips every later step, setEditingPoint included.
				if ((editor.getComponentType() == 12 
						|| editor.getComponentType() == 7)
						&& (start + 1 == end) && (TextControl.isObjectAt(editor, start, false))) {
					return;
				}
				editor.getCaret().moveCaret(start);
				editor.getCaret().unmarkOffset(end);
				// When the active table's pivot value 36 is TRUE and its cell editor host (pivot
				// 13) has a cell editor, the selection is mirrored. A focused cell editor copies
				// its range to the formula bar. A focused formula bar copies its range back,
				// shifted by the cell's start offset: 2..5 in the bar with a cell start of 100
				// selects 102..105.
				if(MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().getPivotValue(36,null)==Boolean.TRUE
						&& ((CellEditorHost)MainApp.getInstance().getActiveTable().getPivotValue(13,null)).getCellEditor() != null) {
					
					if (((CellEditorHost) MainApp.getInstance().getActiveTable().getPivotValue(13,null)).getCellEditor()
							.hasFocus()) {
						int start2 = (int) editor.getSelectionStart();
						int end2 = (int) editor.getSelectionEnd();
						MainApp.getInstance().getMainControl().formulaBar.formulaSelect(start2, end2);
					}else if(MainApp.getInstance().getMainControl().formulaBar.isFormulaFocusOwner()) {
							long cellOffset = ((CellEditorHost) MainApp.getInstance().getActiveTable().getPivotValue(13,null))
									.getStartOffset();
							int a1 = (int) MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionStart();
							int b1 = (int) MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionEnd();
							((CellEditorHost) MainApp.getInstance().getActiveTable().getPivotValue(13,null)).getCellEditor().select(a1 + cellOffset, b1 + cellOffset);
					}
				}
			}

			editor.setEditingPoint(mouseState.getDownPoint());
		}
	}

	public void onRelease(View view, MotionEvent event){
        editor.getMouseManager();
		MouseInputHandler skey = mouseState.getViewInfo();
		int clicks = skey.getClickCount();
        SelectionHandler selection = editor.getCaret();
		// Clearing the stored offset makes the next count 2 or 4 drag recompute its start from the
		// drag end.
		skey.setLastOffset(-1);
		if(editor.getSelectionArray() != null) {
			// With a selection array present, the caret point moves to the screen position of the
			// focus offset.
			Rectangle r = editor.modelToView(selection.getFocusOffset(), selection.isSelecting());
			if(r != null) {
				selection.getCaretPoint().setLocation(r.x, r.y);
			}
		}
		// An active alt selection ends on any release, even a suppressed one. The highlighter's count is
		// the alt selection's mark (-1 none), as the caret's own exit from alt selection tests it.
		boolean isSelectionCleared = editor.isAltSelectMode()
				&& editor.getHighlighter().getCount() != -1;
		if (isSelectionCleared) {
			editor.getHighlighter().setPaintEnabled(false);
			editor.getCaret().setVisible(false);
			editor.setAltSelectMode(false);
		}
		if (isSuppressed()) {
			if (initial) {
				initial = false;
			}
			return;
		}
		// Counts 5, 6, 37, 9, 47 and 48 jump to the status bar update at the end.
		if (clicks != 5 && clicks != 6 && clicks != 37
				&& clicks != 9 && clicks != 47 && clicks != 48) {
			if (!isSelectionCleared && shouldIgnore(event)) {
				return;
			}
			
			editor.fireRulerEvent();
			
			if (AttributeHolder.isQuickMode()) {
				editor.getActionManager().barHighLight(editor, editor.getWordInfo().getBackgroundColor(), true);
			}
			
			int caretNum = editor.getWordInfo().getPainterMode();
			// A status bar event fires only when the format painter is off (mode 0).
			boolean contask = caretNum > 0 ? false : true;
			
            SheetView sc=MainApp.getInstance().getActiveTable();

            // While the active table's pivot value 36 is TRUE, a non-empty selection in an
            // editable view goes to the formula bar. The release then ends before double-click and
            // click handling.
            if(sc!=null && sc.getPivotValue(36,null)==Boolean.TRUE){
                if(editor!=null && editor.isEditable() && FormulaBar.formula !=null && FormulaBar.formula.getCaret() != null){
                    int start= (int) editor.getSelectionStart();
                    int end= (int) editor.getSelectionEnd();
                    if(start!=end) {
                        FormulaBar.formula.select(start, end);
                    }
                }
                return;
            }
            
            // Here the call always returns false, so processing goes on; an override returning
            // true stops it.
            if (handleDoubleClick(event)) {
            	return;
            }

			// If handleClickAt does not take the click, input attributes are refreshed and status
			// events fire. The status bar event fires only when the painter mode is 0 or below.
			long selectRange = skey.selectAtPoint(false);
			if (!TextControl.handleClickAt(editor, selectRange, new Point(event), -1, false,
					skey.isPressed())) {
				editor.getInputAttrManager().refresh();
				editor.fireStatusEvent();
				if (contask) {
					editor.fireStatusBarEvent(false);
				}
			}
			return;
		}
		
		// A single-pointer release repeats the quick-mode highlight. The status bar event then
		// fires for every release on this path.
		if (event.getPointerCount() == 1) {
			if (AttributeHolder.isQuickMode() ) {
				editor.getActionManager().barHighLight(editor, editor.getWordInfo().getBackgroundColor(), true);
			}
			editor.getWordInfo().getPainterMode();
		}
		
		editor.fireStatusBarEvent(false);
	}
		
    protected boolean handleDoubleClick(MotionEvent e) {
    	// The flag 0 passed here is not read by handleDoubleClickSelect.
    	return handleDoubleClickSelect(e,0);
    }

    /**
     * Acts only when the view reports a double click and a popup handler exists. It returns false
     * in every case, so callers carry on.
     */
    protected boolean handleDoubleClickSelect(MotionEvent e,int flag) {
		MouseHandler mkeys = editor.getMouseManager().getPopupMenu();

		if (editor.isDoubleClick() && mkeys != null) {
			MouseInputHandler sky = mouseState.getViewInfo();
			long offset = mouseState.getViewInfo().getOffsetAtPointer(false);
			int oType = ElementFactory.getAreaIndex(offset);
			long caretStart = editor.getCaret().getFocusOffset();
			int newType = ElementFactory.getAreaIndex(caretStart);
			// As in onClick, offset types 1 and 2 under the pointer are replaced by the model
			// offset at the down point, unless the caret already lies in one of those types.
			if ((oType == 1 || oType == 2)
					&& newType != 1 && newType != 2) {
				Point pt = editor.getMouseManager().getTouchState().getDownPoint();
				offset = editor.viewToModel(caretStart, pt.x, pt.y);
			}
			
			if ( !TextControl.handleClickAt(editor, offset, new Point(e), -1, false,
					sky.isPressed())) {
				// Unless handleClickAt takes the click, the caret collapses to the offset (except
				// for counts 11 and 50). A table move state of 22, 23, 27, 28 or 65 then deselects
				// everything through the mediator.
				if (sky.getClickCount() != 11
						&& sky.getClickCount() != 50) {
					editor.getCaret().collapseTo(offset, mouseState.getViewInfo().isPressed());
					if (editor.getFTState() != null) {
						int type = editor.getFTState().getMoveState();
						if (type == 22 || type == 23
								|| type == 27 || type == 28
								|| type == 65) {
							editor.getMediator().deSelectAll();
						}
					}
					editor.fireRulerEvent();
				}
			
			}
			
			// The popup handler's onMove runs for every double click, whether or not the click was
			// taken.
			mkeys.onMove(e);

		}
		return false;
	}
}
