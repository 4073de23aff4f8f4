/*
 * Records the caret, highlight, shape selection and text-frame selection of a text view before an
 * action (the front snapshot, taken by reinit) and after it (the back snapshot, taken by
 * setbackActionInfo). On undo or redo it first replays its child edits and then applies the
 * matching snapshot to each view of the document through execute. Instances are recycled through a
 * static pool: getCaretHighlightEdit hands out a reused or new edit with its front snapshot
 * filled, and die clears it, kills its children and returns it to the pool. uniteEdit folds a
 * later edit into this one by taking its children and its back snapshot, then releases it.
 */
package emo.simpletext.control.undo;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import layout.view.FloatRectangle;
import doc.model.api.Document2;
import doc.model.api.Mergeable;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import emo.commonkit.ShapeHelper;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.MouseViewInfo;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.ss.plugins.shape.SheetShapeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CaretHighlightEdit extends ECompoundEdit implements Mergeable {

	private static final long serialVersionUID = 3420707100729879832L;
	/**
	 * When false, execute leaves shape selection alone, skipping both the solid-object reselection
	 * and the single top-object restore; release sets it back to true.
	 */
	private boolean isSelectObjects = true;

	/**
	 * Copy of the highlighter offsets before the action, stored only when the first element is
	 * non-zero; otherwise it keeps its reset value of null, which makes execute clear all
	 * highlights.
	 */
	long frontActionHighlightArray[];

	FloatRectangle frontActionaltRect[];

	/**
	 * Highlighter count passed with the ranges to updateRanges; release sets it to -1.
	 */
	private int frontActionaltMark;

	private boolean frontActionisMultiSelect;

	/**
	 * Start (Mark) and end (Dot) offsets of the view state; execute writes them back only for
	 * text-frame views.
	 */
	private long frontActionbeforeInHFMark, frontActionbeforeInHFDot;

	/**
	 * Objects selected in the view's own mediator, with their comments appended after them.
	 */
	private ShapeObject frontActionSolidObjects[];
	
	/**
	 * Keeps -2 when the view had no FT state at capture; execute passes whatever is stored to
	 * setMode.
	 */
	private int frontActionselectFT = -2;
	private long frontActionselectFrame = -1;
	private MouseViewInfo frontActionCaretInfo;
	/**
	 * The back fields mirror the front ones but hold the state after the action, used by redo.
	 */
	long backActionHighlightArray[];

	FloatRectangle backActionaltRect[];

	private int backActionaltMark;

	private boolean backActionisMultiSelect;

	private long backActionbeforeInHFMark, backActionbeforeInHFDot;

	private ShapeObject backActionSolidObjects[];

	private int backActionselectFT = -2;
	private long backActionselectFrame = -1;
	private MouseViewInfo backActionCaretInfo;
	private SimpleTextView word;
	private Document2 doc;
	/**
	 * Active application mediator at capture time, used with topselectedObjects to restore one
	 * selected top object.
	 */
	private EditorController shapeMediator;
	protected ShapeObject topselectedObjects[];
	private boolean isEditing;

	// Keeps released edits so they can be reused instead of allocated again.
	private static class CaretHighlightEditPool {
		/**
		 * Recreated lazily by getInstance after clear has set it to null.
		 */
		private static CaretHighlightEditPool instance = new CaretHighlightEditPool();

		private List<CaretHighlightEdit> pool = new ArrayList(11);

		public static CaretHighlightEditPool getInstance() {
			if (instance == null) {
				instance = new CaretHighlightEditPool();
			}
			return instance;
		}

		/**
		 * Also drops the singleton, so edits released later go into a fresh pool.
		 */
		public void clear() {
			synchronized (this) {
				this.pool.clear();
				instance = null;
			}
		}

		/**
		 * Pops the most recently released edit and reinitializes it while holding the lock; only
		 * when the pool is empty is a new edit allocated, outside the lock.
		 */
		public CaretHighlightEdit obtain(SimpleTextView word) {
			CaretHighlightEdit edit = null;
			synchronized (this) {
				int size = this.pool.size();
				if (size > 0) {
					edit = this.pool.remove(size - 1);
					edit.reinit(word);
				}
			}
			return edit != null ? edit : new CaretHighlightEdit().reinit(word);
		}

		public void release(CaretHighlightEdit edit) {
			synchronized (this) {
				// Returning early stops an edit that is released twice from sitting in the pool
				// twice and being handed out to two callers.
				if(this.pool.contains(edit))
					return;
				edit.frontActionHighlightArray = null;
				edit.frontActionaltRect = null;
				edit.frontActionaltMark = -1;
				edit.frontActionSolidObjects = null;
				edit.frontActionbeforeInHFDot = 0;
				edit.frontActionbeforeInHFMark = 0;
				edit.frontActionselectFT = -2;
				edit.frontActionselectFrame = -1;
				edit.frontActionCaretInfo = null;
				
				edit.backActionHighlightArray = null;
				edit.backActionaltRect = null;
				edit.backActionaltMark = -1;
				edit.backActionSolidObjects = null;
				edit.backActionbeforeInHFDot = 0;
				edit.backActionbeforeInHFMark = 0;
				edit.backActionselectFT = -2;
				edit.backActionselectFrame = -1;
				edit.backActionCaretInfo = null;
				edit.word = null;
				edit.doc = null;

				edit.shapeMediator = null;
				edit.topselectedObjects = null;
				edit.isEditing = false;
				edit.isSelectObjects = true;
				
				// Children are killed from last to first, each cast to UndoEdit2, and the vector
				// is then emptied so a reused edit starts with no children.
				if (edit.edits != null) {
					for (int i = edit.edits.size() - 1; i >= 0; i--) {
						((UndoEdit2) edit.edits.get(i)).die();
					}
					edit.edits.setSize(0);
				}
				edit.bookSheetFlag = null;
				edit.presentationName = null;
				this.pool.add(edit);
			}
		}
	}

	public static void dispose() {
		CaretHighlightEditPool.getInstance().clear();
	}

	public static CaretHighlightEdit getCaretHighlightEdit(SimpleTextView word) {
		return CaretHighlightEditPool.getInstance().obtain(word);
	}

	private void releaseCaretHighlightEdit(CaretHighlightEdit edit) {
		CaretHighlightEditPool.getInstance().release(edit);
	}

	// Takes over the redo-side state of an edit merged into this one.
	private void setbackActionInfo(CaretHighlightEdit edit) {
		backActionHighlightArray = edit.backActionHighlightArray;
		backActionaltRect = edit.backActionaltRect;
		backActionaltMark = edit.backActionaltMark;
		backActionbeforeInHFMark = edit.backActionbeforeInHFMark;
		backActionbeforeInHFDot = edit.backActionbeforeInHFDot;
		backActionSolidObjects = edit.backActionSolidObjects;
		backActionCaretInfo = edit.backActionCaretInfo;
		backActionselectFT = edit.backActionselectFT;
		backActionisMultiSelect = edit.backActionisMultiSelect;
		backActionselectFrame = edit.backActionselectFrame;
	}

	CaretHighlightEdit() {
	}

	@Override
	public void die() {
		// Instead of calling the superclass die, hands this edit to the pool, which kills the
		// children and clears all state.
		releaseCaretHighlightEdit(this);
	}

	@Override
	public boolean redo() {
		// Text-box and type 13 views keep their view events running; other views stop them here,
		// and execute restarts them with startViewEvent in its header/footer and general branches.
		if (TextControl.isTextBoxType(word.getComponentType()) || word.getComponentType() == 13) {
		} else {
			word.stopViewEvent();
		}
		if (!super.redo())
			return false;

		// The back snapshot is applied to every non-null view of the document; when the manager
		// returns no array, only the recorded view is restored.
		SimpleTextView array[] = TextControl.getManager().getEWordArray(doc);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null)
					execute(array[i], backActionHighlightArray, backActionaltRect, backActionaltMark,
							backActionbeforeInHFDot, backActionbeforeInHFMark, backActionSolidObjects,
							backActionisMultiSelect, backActionCaretInfo, backActionselectFT, backActionselectFrame);
			}
		} else {
			execute(word, backActionHighlightArray, backActionaltRect, backActionaltMark, backActionbeforeInHFDot,
					backActionbeforeInHFMark, backActionSolidObjects, backActionisMultiSelect, backActionCaretInfo,
					backActionselectFT, backActionselectFrame);
		}

		return true;
	}

	/**
	 * Marks the edit as done, alive and in progress, then captures the front snapshot from word;
	 * it returns this so obtain can chain the call.
	 */
	CaretHighlightEdit reinit(SimpleTextView word) {
		hasBeenDone = true;
		alive = true;
		inProgress = true;
		this.word = word;
		doc = word.getDocument();
		SelectionHandler selectionHandler = word.getCaret();
		HighlightPainter highlight = word.getHighlighter();
		long[] aa = highlight.getOffsets();
		// The clone keeps the snapshot from changing when the highlighter's own array is updated
		// later; the ranges on the next line are kept by reference.
		if (aa != null && aa[0] != 0)
			frontActionHighlightArray = aa.clone();
		frontActionaltRect = highlight.getRanges();
		frontActionaltMark = highlight.getCount();
		frontActionbeforeInHFMark = word.getState().getStartOffset();
		frontActionbeforeInHFDot = word.getState().getEndOffset();

		int type = word.getComponentType();
		boolean isHeadOrFoot = TextControl.isHeaderFooterType(type);
		// Header and footer views skip all shape capture, so shapeMediator, topselectedObjects and
		// frontActionSolidObjects keep their reset values.
		if (!isHeadOrFoot) {
			boolean isTextFrameCanvas = TextControl.isTextBoxType(type) || type == 13;
			EditorController mediator = MainApp.getInstance().getActiveMediator();
			shapeMediator = mediator;
			// Top-level objects and the editing flag are recorded only outside text-frame views.
			if (!isTextFrameCanvas) {
				if (mediator != null) {
					ShapeObject selectedObjcects[] = mediator.getSelectedObjectsAndComment(2);
					topselectedObjects = selectedObjcects;
					if (shapeMediator != null && shapeMediator.getView() != null)
						isEditing = shapeMediator.getView().isEditing();
				}
			}

			EditorController mediator2 = word.getMediator();
			frontActionSolidObjects = mediator2 == null ? null : mediator2.getSelectedObjects(2);
			if (frontActionSolidObjects != null) {
				// Example: two selected shapes and one comment give a three-element array, with
				// the shapes first and the comment last; if getComments returns the same array,
				// nothing is appended.
				ShapeObject[] ar = ShapeHelper.getComments(frontActionSolidObjects);
				if (ar != null && frontActionSolidObjects != ar) {
					ShapeObject[] tempAr = new ShapeObject[frontActionSolidObjects.length + ar.length];
					System.arraycopy(frontActionSolidObjects, 0, tempAr, 0, frontActionSolidObjects.length);
					System.arraycopy(ar, 0, tempAr, frontActionSolidObjects.length, ar.length);
					frontActionSolidObjects = tempAr;
				}
			}
		}

		frontActionisMultiSelect = word.isMultiSelectMode();
		frontActionCaretInfo = selectionHandler.getControl();
		frontActionselectFrame = word.getTextFrameSelectOffset();
		if (word.getFTState() != null)
			frontActionselectFT = word.getFTState().getSelectionMode();

		return this;
	}

	@Override
	public boolean undo() {
		// Mirrors redo but replays the children backwards through super.undo and applies the front
		// snapshot.
		if (TextControl.isTextBoxType(word.getComponentType()) || word.getComponentType() == 13) {
		} else {
			word.stopViewEvent();
		}
		if (!super.undo())
			return false;

		SimpleTextView array[] = TextControl.getManager().getEWordArray(doc);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null)
					execute(array[i], frontActionHighlightArray, frontActionaltRect, frontActionaltMark,
							frontActionbeforeInHFDot, frontActionbeforeInHFMark, frontActionSolidObjects,
							frontActionisMultiSelect, frontActionCaretInfo, frontActionselectFT, frontActionselectFrame);
			}

		} else {
			execute(word, frontActionHighlightArray, frontActionaltRect, frontActionaltMark, frontActionbeforeInHFDot,
					frontActionbeforeInHFMark, frontActionSolidObjects, frontActionisMultiSelect, frontActionCaretInfo,
					frontActionselectFT, frontActionselectFrame);
		}
		return true;
	}

	public void setSelectObjects(boolean isSelectObjects) {
		this.isSelectObjects = isSelectObjects;
	}

	/**
	 * Applies one snapshot to one view, choosing among text-frame, header/footer and general
	 * branches by component type; the text-frame select offset is set at the end of every branch.
	 */
	private void execute(SimpleTextView word, long[] highlightArray, FloatRectangle[] altRect, int altMark,
			long beforeInHFDot, long beforeInHFMark, ShapeObject solidObjects[], boolean multiSelect,
			MouseViewInfo curCaretInfo, int selectFT, long selectFrame) {
		if (word == null)
			return;

		int componentType = word.getComponentType();
		boolean isTextFrameCanvas = TextControl.isTextBoxType(componentType) || componentType == 13;
		boolean isSlideEditContainer = componentType == 1 || componentType == 2 ? true : false;
		// Text-frame views of type 1 or 2 are left untouched when the caret's area type is
		// non-zero; curCaretInfo must be non-null here.
		if (isTextFrameCanvas && isSlideEditContainer && ElementFactory.getAreaType(curCaretInfo.startOffset) != 0)
			return;
		// Outside text frames, everything is deselected first; then each object still selected,
		// with its comment, is deselected explicitly before each recorded non-null object is
		// selected again.
		if (isSelectObjects && solidObjects != null) {
			EditorController mediator3 = word.getMediator();
			if (!isTextFrameCanvas) {
				mediator3.deSelectAll();
			}
			ShapeObject solidObjectsSelected[] = mediator3.getSelectedObjects(2);
			for (int i = 0;  solidObjectsSelected != null && i < solidObjectsSelected.length; i++) {
				if (solidObjectsSelected[i] != null) {
					solidObjectsSelected[i].setSelected(mediator3.getView(), false);
					ShapeObject comment = ShapeHelper.getComment(solidObjectsSelected[i]);
					if (comment != null) {
						comment.setSelected(mediator3.getView(), false);
					}
				}
			}
			for (int i = 0; i < solidObjects.length; i++) {
				if (solidObjects[i] != null) {
					solidObjects[i].setSelected(mediator3.getView(), true);
				}
			}
		}
		SelectionHandler caret = word.getCaret();
		if (word.getFTState() != null)
			word.getFTState().setMode(selectFT);

		if (isTextFrameCanvas) {

			// Caret control is restored before the highlights, the start and end offsets, and the
			// multi-select flag.
			caret.setControl(curCaretInfo);
			HighlightPainter highlisght = word.getHighlighter();
			if (highlightArray != null && highlightArray[0] != 0) {
				highlisght.addOffsets(highlightArray);
			} else {
				highlisght.clearAll();
			}
			// Re-applies the recorded ranges and count even when the offsets were cleared.
			highlisght.updateRanges(false, altRect, altMark);

			word.getState().setEndOffset(beforeInHFDot);
			word.getState().setStartOffset(beforeInHFMark);

			word.setMultiSelectMode(multiSelect);
		} else if (TextControl.isHeaderFooterType(componentType)) {
			// The caret is moved and shown only when no highlight offsets were stored, which means
			// the selection was a plain caret.
			word.startViewEvent();
			word.getInputAttrManager().refresh();
			HighlightPainter highlisght = word.getHighlighter();
			if (highlightArray != null && highlightArray[0] != 0) {
				highlisght.addOffsets(highlightArray);
			} else {
				highlisght.clearAll();
			}
			
			if(highlightArray == null) {
				caret.moveCaret(curCaretInfo.startOffset);
				caret.setVisible(true);
			}
			caret.setControl(curCaretInfo);
		} else {
			// Status events and dragging are switched off while the selection is rebuilt and
			// switched back on at the end of this branch.
			word.setNeedFireStatusEvent(false);
			word.getCaret().setDragging(false);
			if (solidObjects != null)
				word.getMediator().synchronizeState(solidObjects);

			long offset = curCaretInfo.startOffset;
			word.startViewEvent();
			// Restore the single selected top object and its text editing state.
			if (isSelectObjects && topselectedObjects != null && topselectedObjects.length == 1 && shapeMediator != null) {
				// For app type 3, the selection is left as is, but the text editing state below is
				// still restored.
				boolean isTableShape = shapeMediator.getView().getAppType() == 3;
				if (!isTableShape) {
					ShapeObject[] selectObjects = shapeMediator.getSelectedObjects();
					for (int k = 0; selectObjects != null && k < selectObjects.length; k++) {
						// Because && binds tighter than ||, an object is deselected when it is a
						// non-null group or when it differs from the recorded top object.
						if (selectObjects[k] != null && selectObjects[k].isGroup() || selectObjects[k] != topselectedObjects[0] ) {
							shapeMediator.deSelectAll(false, selectObjects[k]);
						}
					}
					topselectedObjects[0].setSelected(shapeMediator.getView(), true);
				}

				// A composite object is handled through its children; any other object is handled
				// alone.
				ShapeObject subObjects[] = topselectedObjects[0].isComposite() ? topselectedObjects[0].getObjects()
						: new ShapeObject[] { topselectedObjects[0] };
				if (subObjects != null) {
					for (int i = 0; i < subObjects.length; i++) {
						// One object of type 10 among them is enough to refresh comment data once.
						if (subObjects[i].getObjectType() == 10) {
							refreshCommentData(0);
							break;
						}
					}
				}
				// Example: with the caret at offset 15, an editor spanning 10 to 20 matches, since
				// both bounds are inclusive; editing is started or stopped to match the recorded
				// isEditing flag, then the text is laid out again.
				for (int i = 0; i < subObjects.length; i++) {
					ShapeEditor data = subObjects[i].getDataByPointer();
					if (data instanceof TextObjectEditor) {
						TextObjectEditor editor = (TextObjectEditor) data;
						if (editor.getStartOffset() <= offset && editor.getEndOffset() >= offset) {
							EditHandler view = shapeMediator.getView();
							if (view == null)
								break;
							if (isEditing && !subObjects[i].isEditing()) {
								// The sheet view's whole-object flag is set before beginEdit so
								// that the call can see it.
								if (view instanceof SheetShapeView) {
									((SheetShapeView) view).editWholeObject = true;
								}
								view.beginEdit(subObjects[i]);
							} else if (!isEditing && subObjects[i].isEditing())
								view.stopEdit(subObjects[i]);
							editor.dolayout();
							view.recalcTextBox(subObjects[i], 1);
						}
					}
				}
			}

			HighlightPainter highlisght = word.getHighlighter();
			if (highlightArray != null && highlightArray[0] != 0) {
				highlisght.addOffsets(highlightArray);
			} else {
				highlisght.clearAll();
			}
			caret.setControl(curCaretInfo);
			// As in the header/footer branch, the caret is shown at its offset only when no
			// highlight offsets were stored; it is then cleared and placed again by
			// selectCaret2LR.
			if (highlightArray == null) {
				caret.showAt(curCaretInfo.startOffset, curCaretInfo.editable);
			}
			caret.clearCaret();
			TextControl.getTextHelper().selectCaret2LR(word);

			word.setMultiSelectMode(multiSelect);
			word.setNeedFireStatusEvent(true);
			word.getCaret().setDragging(true);
			word.getInputAttrManager().refresh();
			// Comment data is refreshed here only when the application type is 0.
			if(MainApp.getInstance().getAppType() == 0) {
				refreshCommentData(0);
			}
		}
		word.setTextFrameSelectOffset(selectFrame);
	}

	/**
	 * Captures the back snapshot the same way reinit captures the front one, but without the
	 * header/footer check, the top objects or the editing flag; an offsets array whose first
	 * element is zero leaves the previous back array in place.
	 */
	public void setbackActionInfo(SimpleTextView word) {
		SelectionHandler selectionHandler = word.getCaret();
		HighlightPainter highlight = word.getHighlighter();
		long aa[] = highlight.getOffsets();
		if (aa != null && aa[0] != 0)
			backActionHighlightArray = aa.clone();

		backActionaltRect = highlight.getRanges();

		backActionaltMark = highlight.getCount();
		backActionbeforeInHFMark = word.getState().getStartOffset();
		backActionbeforeInHFDot = word.getState().getEndOffset();

		EditorController mediator2 = word.getMediator();
		backActionSolidObjects = mediator2 == null ? null : mediator2.getSelectedObjects(2);
		if (backActionSolidObjects != null) {
			ShapeObject[] ar = ShapeHelper.getComments(backActionSolidObjects);
			if (ar != null && backActionSolidObjects != ar) {
				ShapeObject[] tempAr = new ShapeObject[backActionSolidObjects.length + ar.length];
				System.arraycopy(backActionSolidObjects, 0, tempAr, 0, backActionSolidObjects.length);
				System.arraycopy(ar, 0, tempAr, backActionSolidObjects.length, ar.length);
				backActionSolidObjects = tempAr;
			}
		}

		backActionisMultiSelect = word.isMultiSelectMode();
		backActionCaretInfo = selectionHandler.getControl();

		backActionselectFrame = word.getTextFrameSelectOffset();
		if (word.getFTState() != null)
			backActionselectFT = word.getFTState().getSelectionMode();
	}

	@Override
	public boolean uniteEdit(Mergeable buffer) {
		boolean isUniteLastEdit = false;
		if (this == buffer || !(buffer instanceof CaretHighlightEdit))
			return false;
		CaretHighlightEdit ch = (CaretHighlightEdit) buffer;

		Vector a = this.getEdits();
		Vector b = ch.getEdits();

		if (b.size() == 1) {
			Object bufferA = a.lastElement();
			if (bufferA instanceof Mergeable) {
				Object bufferB = b.lastElement();
				if (bufferB instanceof Mergeable) {
					isUniteLastEdit = ((Mergeable) bufferA).uniteEdit((Mergeable) bufferB);
				}
			}
		}
		// When the last children merged, the buffer's child stays in the buffer and is killed when
		// the buffer is released below.
		if (!isUniteLastEdit) {
			a.addAll(b);
			b.clear();
		}
		// The back snapshot is taken over before die resets the buffer's fields.
		setbackActionInfo(ch);
		ch.die();
		return true;
	}

	public void refreshCommentData(int commentStatus) {
		// Asks the application to perform action 845 with a null argument, whatever commentStatus
		// is.
		YozoApplication.getInstance().performActionFromApplication(845, null);
	}
}
