/*
 * Records a text caret and selection before and after an editing step, then restores the before
 * state on undo and the after state on redo. On the way it switches to the slide edit view, the
 * chart view or the recorded slide as needed. The before state is captured when the instance is
 * built or reinitialised; the after state is captured in end() from redoEditor. An optional second
 * view, targetWord, gets its own offsets, and its redo values are captured by redoTargetWord. The
 * base classes undo or redo the child edits and re-lay out text boxes before the caret is placed.
 * die() returns instances to a static pool, and getInstance reuses them.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.editor2.HighlightPainter;
import app.editor2.TextObjectEditor;
import doc.model.api.Mergeable;

import app.commonobj.style.PositionMap;
import emo.commonpg.PGRenderUtils;
import emo.simpletext.model.undo.UndoEdit2;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.WPCaretHandler;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 表示焦点变化的Undo类
 * 
 */
public final class TextFocusUndo extends TextRecalcEdit implements Mergeable {
	private SimpleTextView editor;
	private SimpleTextView redoEditor;
	private long startOffset;
	private long endOffset;
	private boolean isBack;
	private long[] selectArray;
	private int focusType;
	private int redoFocus;
	private boolean outlineFocus;
	private long[] ftArray; // ft选择区间的开头和结尾位置
	private int ftSelectType; // ft选择的类型
	private SimpleTextView targetWord;
	private long targetUndoOffset;
	private long[] targetredoselectArray;

	/**
	 * Pool of instances released by die() and handed out again by getInstance; clearAll empties
	 * it.
	 */
	private static ArrayList<TextFocusUndo> list = new ArrayList<TextFocusUndo>();

	private long redoStartOffset;
	private long redoEndOffset;
	private boolean redoisBack;
	private long[] redoselectArray;
	private long[] redoftArray; // ft选择区间的开头和结尾位置
	private int redoFtSelectType; // ft选择的类型
	private long targetRedoStart;
	private long targetRedoEnd;
	private boolean targetRedoback;

	/**
	 * Ids of positions registered in the document's PM2 position map by the public constructor. A
	 * value of -1 means no position is registered, and end() then uses the live caret offsets
	 * instead.
	 */
	private int redoStartID = -1;
	private int redoEndID = -1;

	public static void clearAll() {
		list.clear();
	}

	/**
	 * Pops the most recently released instance and reinitialises it through init. A new object is
	 * built only when the pool is empty.
	 */
	public static synchronized TextFocusUndo getInstance(
			Presentation pre, SimpleTextView editor, long startOffset,
			long endOffset, boolean isBack, final long[] selectArray,
			ShapeObject object) {
		if (list.size() > 0) {
			TextFocusUndo f = list.remove(list.size() - 1);
			f.init(pre, editor, startOffset, endOffset, isBack, selectArray, object);
			return f;
		}
		return new TextFocusUndo(pre, editor, startOffset, endOffset, isBack,
				selectArray, object);
	}

	/**
	 * Snapshots the editor's focus and anchor offsets, direction and highlight. A highlight whose
	 * first element is 0 counts as no selection and is stored as null. Otherwise it is copied, so
	 * later changes to the highlighter's array cannot alter the snapshot.
	 */
	public static TextFocusUndo getInstance(SimpleTextView editor){
		// 无论哪种类型，都要记录到pre，为了在redo时重新打开对应的界面
		Presentation pre = (Presentation) PGRenderUtils.getPresentationFromSheet(editor.getDocument());
		long startOffset = editor.getCaret().getFocusOffset();
		long endOffset = editor.getCaret().getAnchorOffset();
		boolean isBack = editor.getCaret().isMarkedBack();
		long[] select = editor.getHighlighter().getOffsets();
		final long[] selectArray;
		if(select == null || select[0]==0){
			selectArray = null;
		}else{
			selectArray = new long[select.length];
			System.arraycopy(select, 0, selectArray, 0,select.length);
		}
		return TextFocusUndo.getInstance(pre, editor, startOffset, endOffset, isBack,
				selectArray, PUtilities.getEditObject(pre));
	}

	/**
	 * Records the before state. outlineFocus is set when the presentation view's current focus
	 * view is 1, and the FT selection mode is stored as -1 when the editor has no FT state.
	 */
	private TextFocusUndo(final Presentation pre, final SimpleTextView editor,
			final long startOffset, final long endOffset, final boolean isBack,
			final long[] selectArray, ShapeObject object) {
		super(pre, object);
		this.editor = editor;
		this.redoEditor = editor;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.isBack = isBack;
		this.selectArray = selectArray;
		this.redoFocus = this.focusType = editor.getComponentType();
		outlineFocus = pre.getPresentationView().getCurrentFocusView() == 1;
		slideIndex = pre.getCurrentSlideIndex();
		ftArray = ((WPCaretHandler) editor.getCaret()).getFtRange();
		ftSelectType = editor.getFTState() != null ? editor.getFTState()
				.getSelectionMode()
				: -1;
	}

	/**
	 * Registers the start and end offsets in the editor document's PM2 map, so end() can read the
	 * mapped positions when the redo editor differs from this one. isBack stays false here, and
	 * the selection is cloned only when the editor has one.
	 */
	public TextFocusUndo(final Presentation pre,
			final SimpleTextView editor, final long startOffset,
			final long endOffset, ShapeObject[] objs, final SimpleTextView targetWord,
			final long targetOffset) {
		super(pre, objs);
		this.editor = editor;
		this.redoEditor = editor;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		PositionMap pm = editor.getDocument().getPM2();
		this.redoStartID = pm.addPosition(startOffset, false);
		this.redoEndID = editor.getDocument().getPM2().addPosition(endOffset, false);

		if (editor.getSelectionArray() != null)
			this.selectArray = editor.getSelectionArray().clone();
		this.redoFocus = this.focusType = editor.getComponentType();
		outlineFocus = pre.getPresentationView().getCurrentFocusView() == 1;
		slideIndex = pre.getCurrentSlideIndex();

		this.targetWord = targetWord;
		this.targetUndoOffset = targetOffset;
		ftArray = ((WPCaretHandler) editor.getCaret()).getFtRange();
		ftSelectType = editor.getFTState() != null ? editor.getFTState()
				.getSelectionMode()
				: -1;
	}

	/**
	 * Resets hasBeenDone, alive and inProgress so a pooled instance, which die() cleared, acts
	 * like a newly built edit. The PM2 ids go back to -1, so end() reads the caret.
	 */
	private void init(final Presentation pre, final SimpleTextView editor, final long startOffset, final long endOffset, final boolean isBack, final long[] selectArray, ShapeObject object) {
		hasBeenDone =true;
		alive = true;
		inProgress = true;
		this.pre = pre;
		this.editor = editor;
		this.redoEditor = editor;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.isBack = isBack;
		this.selectArray = selectArray;
		this.object = object;
		this.redoFocus = this.focusType = editor.getComponentType();
		outlineFocus = pre.getPresentationView().getCurrentFocusView() == 1;
		slideIndex = pre.getCurrentSlideIndex();
		ftArray = ((WPCaretHandler) editor.getCaret()).getFtRange();
		ftSelectType = editor.getFTState() != null ? editor.getFTState()
				.getSelectionMode()
				: -1;
		redoStartID = -1;
		redoEndID = -1;
	}

	/**
	 * Places the caret from the recorded offsets, checking each pair against the range of the
	 * view's text object before applying it. Which pair wins depends on whether targetWord is a
	 * separate view and whether a target selection exists.
	 */
	private void setCaret(final SimpleTextView editor,
			final long start, final long end, final boolean isBack,
			final long[] selectArray, SimpleTextView targetWord,
			final long targetStart, final long targetEnd,
			final boolean targetIsBack, final long[] targetselectArray) {
		TextObjectEditor edit = editor.getTextObject();
		if (targetWord != editor) {

			if (edit != null) {
				ComposeElement range = editor.getTextObject().getRange();
				long rstart = range.getStartOffset(editor.getDocument());
				long rend = range.getEndOffset(editor.getDocument());
				// Range test: the smaller offset must be at least rstart. A collapsed caret needs
				// the larger offset below rend, while a selection may end at rend. With a range of
				// 10..20, caret 20..20 is rejected and selection 15..20 is accepted.
				if (rstart <= Math.min(start, end) && (start == end ? Math.max(start, end) < rend : Math.max(start, end) <= rend)) {
					this.setOffset(editor, start, end, isBack, selectArray);
				}
			}
			if (targetWord != null) {
				if (targetWord.getTextObject() != null) {
					ComposeElement range = targetWord.getTextObject()
							.getRange();
					long rstart = range.getStartOffset(targetWord
							.getDocument());
					long rend = range
							.getEndOffset(targetWord.getDocument());
					if (rstart <= Math.min(targetStart, targetEnd)) {
						long max = Math.max(targetStart, targetEnd);
						if ((targetStart == targetEnd ? max < rend
								: max <= rend)) {
							this.setOffset(targetWord, targetStart, targetEnd,
									targetIsBack, targetselectArray);
						}
					}
				} else {
					// A target view without a text object gets its offsets unchecked, but only for
					// component types 11 and 8.
					if (targetWord.getComponentType() == 11|| targetWord.getComponentType() == 8) {
						this.setOffset(targetWord, targetStart, targetEnd,
								targetIsBack, targetselectArray);
					}
				}
			}
		} else {
			// From here targetWord is the same view as editor, so only one pair of offsets can be
			// applied.
			if (edit != null) {
				ComposeElement range = editor.getTextObject().getRange();
				long rstart = range.getStartOffset(editor.getDocument());
				long rend = range.getEndOffset(editor.getDocument());
				// With no target selection, the own offsets win when in range. If they are out of
				// range, the target offsets are tried instead and the method returns.
				if (targetselectArray == null) {
					if (!(rstart <= Math.min(start, end) && (start == end ? Math
							.max(start, end)
							< rend
							: Math.max(start, end) <= rend))) {
						if (rstart <= Math.min(targetStart, targetEnd)) {
							long max = Math.max(targetStart, targetEnd);
							if ((targetStart == targetEnd ? max < rend : max <= rend)) {
								this.setOffset(targetWord, targetStart, targetEnd,
										targetIsBack, targetselectArray);
							}
						}
						return;
					}
				} else {
					// With a target selection, in-range target offsets win and end the method.
					// Otherwise the own offsets are applied only if they are in range.
					if (rstart <= Math.min(targetStart, targetEnd)) {
						long max = Math.max(targetStart, targetEnd);
						if ((targetStart == targetEnd ? max < rend : max <= rend)) {
							this.setOffset(targetWord, targetStart, targetEnd,
									targetIsBack, targetselectArray);

							return;
						}
					}
					if (!(rstart <= Math.min(start, end) && (start == end ? Math
							.max(start, end)
							< rend
							: Math.max(start, end) <= rend))) {
						return;

					}
				}
				this.setOffset(editor, start, end, isBack, selectArray);
			}
		}
	}

	/**
	 * A non-empty selection array (first element non-zero) replaces the highlights; anything else
	 * clears them. The caret is scrolled into view only when the editor has a parent and its view
	 * has a container.
	 */
	private void setOffset(final SimpleTextView editor,
			final long start, final long end, final boolean isBack,
			final long[] selectArray) {
		HighlightPainter hp = editor.getHighlighter();
		if (selectArray != null && selectArray[0] != 0) {
			hp.setOffsets(selectArray);
		} else {
			hp.clearAll();
		}
		WPCaretHandler ch = (WPCaretHandler) editor.getCaret();
		ch.setDotAndMark(start, end, isBack);
		if (editor.getParent() != null) {
			if (editor.getUI().getView().getContainer() != null) {
				ch.showAt(start, isBack);
			}
		}
	}

	private void updateSortView() {
		PresentationView v = (PresentationView) pre.getPresentationView();
		if (v != null) {
			v.getCurrentFocusView();
		}
	}

	/**
	 * Kills child edits last to first and empties the vector. super.clear() then nulls pre, object
	 * and objects. After dropping view references, the instance returns to the pool; the contains
	 * check keeps a second die() from adding it twice.
	 */
	public void die() {
		if (edits != null) {
			for (int i = edits.size() - 1; i >= 0; i--) {
				final UndoEdit2 undo = (UndoEdit2) edits.get(i);
				undo.die();
			}
			edits.setSize(0);
		}
		super.clear();

		bookSheetFlag = null;
		presentationName = null;
		editor = null;
		redoEditor = null;
		targetWord = null;
		selectArray = null;
		redoselectArray = null;
		ftArray = null;
		redoftArray = null;
		redoStartID = -1;
		redoEndID = -1;
		if (!list.contains(this)) {
			list.add(this);
		}
	}

	/**
	 * 操作结束
	 */
	public void end() {
		// Captures the after state from redoEditor's caret. The selection is copied only when
		// start differs from end and the highlight is non-empty; otherwise redoselectArray keeps
		// its value, which is null after construction or reuse.
		super.end();
		SelectionHandler caret = this.redoEditor.getCaret();

		this.redoStartOffset = caret.getFocusOffset();
		this.redoEndOffset = caret.getAnchorOffset();
		// The registered ids belong to editor's document, so their mapped positions replace the
		// caret offsets only when the redo view is a different editor.
		if (redoStartID != -1 && redoEditor != editor) {
			redoStartOffset = editor.getDocument().getPM2().getPosition(redoStartID);
			redoEndOffset = editor.getDocument().getPM2().getPosition(redoEndID);
		}
		this.redoisBack = caret.isMarkedBack();
		if (redoStartOffset != redoEndOffset) {
			long[] select = this.redoEditor.getHighlighter()
					.getOffsets();
			if (select != null && select[0] != 0) {
				this.redoselectArray = new long[select.length];
				System.arraycopy(select, 0,
						this.redoselectArray, 0, select.length);
			}
		}
		this.redoftArray = ((WPCaretHandler) caret).getFtRange();
		this.redoFtSelectType = this.redoEditor.getFTState() != null ? this.redoEditor
				.getFTState().getSelectionMode()
				: -1;
	}

	/**
	 * <p>
	 * 重做
	 */
	public boolean redo() {
		// The base redo has already redone the child edits and re-laid out text boxes, so the
		// caret is placed on the final layout.
		if (!super.redo()) {
			return false;
		}
		// 先开启视图事件
		redoEditor.startViewEvent();

		// For component type 8 the state is restored only when outlineFocus was set; the slide
		// edit view is shown first.
		if (this.redoFocus == 8) {
			if (outlineFocus) {
				((PresentationView) pre.getPresentationView()).showSlideEdit();
				setOffset(redoEditor, redoStartOffset, redoEndOffset,
						redoisBack, redoselectArray);
				redoEditor.getCaret().clearCaret();
				redoEditor.repaint();
			}
		} else if (this.redoFocus == 11) {
			((PresentationView) pre.getPresentationView()).showChartView();
			setOffset(redoEditor, redoStartOffset, redoEndOffset,
					redoisBack, redoselectArray);
		} else {
			// The recorded slide is selected before setCaret so the offsets are applied to that
			// slide's text.
			if (slideIndex != pre.getCurrentSlideIndex()) {
				PUtilities.changeSlideNo(pre, slideIndex);
			}
			// The targetRedo values stay zero unless redoTargetWord ran after the edit.
			setCaret(redoEditor, redoStartOffset, redoEndOffset, redoisBack,
					redoselectArray, targetWord, targetRedoStart,
					targetRedoEnd, targetRedoback, targetredoselectArray);
			((WPCaretHandler) redoEditor.getCaret()).setFtRange(redoftArray);
			redoEditor.getCaret().clearCaret();
			if (this.redoFocus == 14 && redoEditor.getFTState() != null) {
				redoEditor.getFTState().setMode(this.redoFtSelectType);
			}
			updateSortView();
		}
		// A separate target view is restored here only for focus type 8 or 11; setCaret already
		// handled it in the other branch.
		if (targetWord != null&&targetWord!=redoEditor) {
			targetWord.startViewEvent();
			if (this.focusType == 8|| this.focusType == 11) {
				this.setOffset(targetWord, targetRedoStart, targetRedoEnd,
						targetRedoback, targetredoselectArray);
			}

		}

		// Notifies the application with action 462 and arguments 1, -1 and null, the same as undo.
		YozoApplication.getInstance()
				.performActionFromApplication(
						462,
						new Object[] { new Integer(1), new Integer(-1), null });
		return true;
	}

	/**
	 * Snapshots targetWord's caret and highlight as its redo state. Call it after the edit and
	 * before any redo; an empty highlight stores null.
	 */
	public void redoTargetWord() {
		if (targetWord != null) {
			SelectionHandler ww = targetWord.getCaret();
			this.targetRedoStart = ww.getFocusOffset();
			targetRedoEnd = ww.getAnchorOffset();
			targetRedoback = ww.isMarkedBack();
			final long[] select = targetWord.getHighlighter()
					.getOffsets();
			if (select != null && select[0] != 0) {
				targetredoselectArray = new long[select.length];
				System.arraycopy(select, 0, targetredoselectArray, 0,
						select.length);
			} else {
				targetredoselectArray = null;
			}
		}
	}

	/**
	 * Makes redo restore into a different view; redo then branches on that view's component type.
	 */
	public void setRedoFocusType(SimpleTextView editor) {
		this.redoEditor = editor;
		this.redoFocus = editor.getComponentType();
	}

	/**
	 * Copies only the redo start and end; direction and selection remain this instance's own.
	 */
	public void setRedoOffsets(TextFocusUndo u) {
		this.redoStartOffset = u.redoStartOffset;
		this.redoEndOffset = u.redoEndOffset;
	}

	/**
	 * 撤销
	 */
	public boolean undo() {
		// Mirrors redo using the before state, after the base undo has re-laid out text boxes.
		if (!super.undo()) {
			return false;
		}
		editor.startViewEvent();
		if (focusType == 8) {
			if (outlineFocus) {
				((PresentationView) pre.getPresentationView()).showSlideEdit();
				setOffset(editor, startOffset, endOffset, isBack, selectArray);
				editor.getCaret().clearCaret();
				editor.repaint();

			}
		} else if (this.focusType == 11) {
			((PresentationView) pre.getPresentationView()).showChartView();
			setOffset(editor, startOffset, endOffset, isBack, selectArray);
		} else {
			if (slideIndex != pre.getCurrentSlideIndex()) {
				PUtilities.changeSlideNo(pre, slideIndex);
			}
			// The target view is restored as a collapsed forward caret at targetUndoOffset with no
			// selection.
			setCaret(editor, startOffset, endOffset, isBack, selectArray,
					targetWord, targetUndoOffset, targetUndoOffset, false, null);
			((WPCaretHandler) editor.getCaret()).setFtRange(ftArray);
			editor.getCaret().clearCaret();
			if (this.focusType == 14 && editor.getFTState() != null) {
				editor.getFTState().setMode(ftSelectType);
			}
			updateSortView();
		}
		if (targetWord != null&&targetWord!=editor) {
			targetWord.startViewEvent();
			if (this.focusType == 8|| this.focusType == 11) {
				this.setOffset(targetWord, targetUndoOffset, targetUndoOffset,
						false, null);
			}

		}
		YozoApplication.getInstance()
				.performActionFromApplication(
						462,
						new Object[] { new Integer(1), new Integer(-1), null });
		return true;
	}

	/**
	 * Absorbs a later focus edit. If this has edits [a, b] and target has [c], this ends with [a,
	 * b, c] and takes the target's redo offsets, editor and focus type. The target's vector is
	 * cleared before die() so c is not killed. Returns false for itself or any other type.
	 */
	public boolean uniteEdit(Mergeable target) {
		if (this != target && target instanceof TextFocusUndo) {
			Vector all = this.getEdits();
			Vector targetEdits = ((TextFocusUndo) target).getEdits();
			all.addAll(targetEdits);
			this.setRedoOffsets((TextFocusUndo) target);
			this.redoEditor = ((TextFocusUndo) target).redoEditor;
			this.redoFocus = ((TextFocusUndo) target).redoFocus;
			targetEdits.clear();
			((TextFocusUndo) target).die();
			return true;
		}
		return false;
	}
}
