/*
 * Keeps the presentation's undo/redo stack on top of TextUndoManager. The constructor hooks this
 * manager into two editors of the auxiliary sheet, and dispose unhooks it. Each edit reported
 * through fireUndoEdit becomes a closed ECompoundEdit that ends in a PgStateEdit, so replaying it
 * also restores the view and focus recorded then. addEdit drops the redo tail before appending and
 * then caps the list with trimForLimit. compoundUndo and compoundRedo wrap their steps in doBefore
 * and doAfter, which resynchronise the outline, notes, caret and graphics state; while inProgress,
 * steps go through editToBeUndone/editToBeRedone instead of the superclass.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import doc.model.api.Document2;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PGTextUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.ptext.PModelUtil;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditor;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.TextUndoManager;
import emo.wp.control.CommentEditor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 演示文稿的撤销/重做管理器
 */

public final class PUndoManager extends TextUndoManager {

	private Presentation present;
	private PresentationView pView;

	/**
	 * When true, fireUndoActionName and fireUndoEdit skip their leading undo-command refresh; it
	 * is set only through setRedoFlag.
	 */
	private boolean redoActionFlag;

	public PUndoManager(Presentation present) {
		super(2, -1);
		this.present = present;

		// With a null presentation no editors are hooked and pView stays null, while doBefore,
		// doAfter and dispose dereference both, so they need a presentation given here.
		if (present != null) {
			pView = present.getPresentationView();

			// Both editors share this one manager, so text edits from either land on the same
			// stack; dispose uninstalls it from the same two editors.
			SimpleTextView view = TextControl.getInstance().getTextEditor(present.getAuxSheet(), 14);
			view.installUndoManager(this);
			
			
			view=TextControl.getInstance().getTextEditor(present.getAuxSheet(), 10);
			view.installUndoManager(this);
		}
	}

	/** 撤销/重做操作之后需进行的工作 */
	private void doAfter() {
		// Cleared so that later typing is not merged into an entry that was just replayed.
		insertFlag = 0;
		present.getMainSheet().mustSave(true);

		resetFormatPainter();
		CommentEditor.updateState();
		if (pView.getMediator() != null) {
			pView.getMediator().changeEditorBackground();
			pView.getMediator().resetCursor();
		}

		SimpleTextView editView = null;
		if ((editView = pView.getOutlinePane()) != null) {
			// The outline pane is refreshed between unlinkOutlineSync and linkOutlineSync, the
			// same bracket PastePHEdit uses around its document changes; an empty presentation
			// also gets an explicit repaint.
			PgTextUtils.unlinkOutlineSync(present);
			editView.startViewEvent();
			PgTextUtils.linkOutlineSync(present);
			if (present.getSlideCount() == 0) {
				editView.repaint();
			}
		}
		if ((editView = TextControl.getInstance().getTextEditor(present.getAuxSheet(),
				14)) != null) {
			// legacyFlag is raised only for this one startViewEvent call and is lowered right
			// after it.
			PgTextUtils.legacyFlag = true;
			editView.startViewEvent();
			PgTextUtils.legacyFlag = false;
		}
		editView = PgTextUtils.getNotePaneOf(present);
		if (editView != null) {
			editView.startViewEvent();
		}

		// With a focused text control, a note component gets its caret clamped and any other
		// control refreshes its ruler; without one, graphics state is resynced for the listed view
		// indices.
		editView = PGTextUtils.getCurrentTextControl();
		if (editView != null) {
			if (PgTextUtils.isNoteComponent(editView)) {
				long pos = editView.getSelectionStart();
				long len = editView.getDocument().getLength(0);

				// 选区超出文档末尾时，把光标移回最后一个位置
				if (pos >= len || editView.getSelectionEnd() > len) {
					// Example: with document length 10 and selection start 10, the caret moves to
					// 9.
					pos = len - 1;
					editView.getCaret().moveCaret(pos);
				}
				// With no slides, this moves the caret to 0, overriding the clamp above.
				if (present.getSlideCount() == 0) {
					editView.getCaret().moveCaret(0);
				}
			} else {
				editView.fireRulerEvent();
			}
			editView.getInputAttrManager().refresh();
		} else {
			int viewIndex = present.getViewIndex();
			if ((viewIndex == 0)
					|| (viewIndex == 9)
					|| (viewIndex == 5)
					|| (viewIndex == 8)
					|| (viewIndex == 7)) {
				GraphicsMediator emo = present.getMediator();
				if (emo != null) {
					emo.synchronizeState(emo.getSelectedObjects());
				}
				// The outline view is invalidated immediately only when SlideEditor is not busy;
				// otherwise only pendingRefresh is set.
				pView.getNormalView().pendingRefresh = true;
				if (!SlideEditor.isBusy()) {
					pView.getNormalView().getOutlineView().postInvalidate();
				}
			}
		}
	}

	/** 撤销/重做操作之前需进行的工作 */
	private void doBefore() {

		// A pending temporary insert edit stops the mediator's active text editing first, but only
		// when the slide's placeholder type passes isEvenPlaceholderType.
		if (PModelUtil.tempInsertEdit != null) {
			if (present.getMediator().getView() != null
					&& present.getMediator().getView().isEditing()) {

				ShapeObject slide = PGRenderUtils.findSlideFor(present);
				if (slide != null) {
					int pt = slide.getPlaceHolderType();
					if (PGRenderUtils.isEvenPlaceholderType(pt)) {
						present.getMediator().getView().stopEdit();
					}
				}
			}
		}

		SimpleTextView editView = null;
		editView = TextControl.getInstance().getTextEditor(present.getAuxSheet(),
				14);
		if (editView != null) {
			editView.finishComposingText();// 离开非严格模式
		}

		present.getMediator().stopMedia();// 停止播放音频和视频
	}

	private void resetFormatPainter() {
		// 格式刷
		if (pView.getOutlinePane() != null) {
			pView.getOutlinePane().getWordInfo().setPainterMode(0);
		}
	}//

	/**
	 * Removes edits from..to inclusive, top down so lower indices stay valid, calling die on each.
	 * indexOfNextAdd shifts down by the removed count when it lay above the range, or moves to
	 * from when it lay inside it. Example: with indexOfNextAdd 8, trimming 2..4 removes 3 edits
	 * and the index becomes 5.
	 */
	protected void trimEdits(int from, int to) {
		if (from <= to) {
			for (int i = to; from <= i; i--) {
				((UndoEdit2) edits.get(i)).die();
				edits.removeElementAt(i);
			}

			if (indexOfNextAdd > to) {
				indexOfNextAdd -= (to - from + 1);
			} else if (indexOfNextAdd >= from) {
				indexOfNextAdd = from;
			}
		}
	}

	/**
	 * When the list exceeds a positive limit, it keeps a window of at most limit entries centred
	 * on the last added edit (indexOfNextAdd - 1) and shifted to stay inside 0..size-1. Example:
	 * limit 4, size 5 and indexOfNextAdd 5 give start 2 and end 6; the width of 5 moves start to
	 * 3, and end 6 >= 5 shifts both by 2 to 1..4, so only edit 0 is dropped.
	 */
	protected void trimForLimit() {
		if (limit > 0) {
			int size = edits.size();

			if (size > limit) {
				int toRemove = limit / 2;
				int start = indexOfNextAdd - 1 - toRemove;
				int end = indexOfNextAdd - 1 + toRemove;

				if ((end - start + 1) > limit) {
					start += 1;
				}
				if (start < 0) {
					end += -start;
					start = 0;
				}
				if (end >= size) {
					int endDiff = end - size + 1;
					start -= endDiff;
					end -= endDiff;
				}
				// The tail goes first, because trimming the head first would shift the indices of
				// the tail range.
				trimEdits(end + 1, size - 1);
				trimEdits(0, start - 1);
			}
		}
	}

	/**
	 * 把形状面板的图形创建编辑加到 UndoSupport中
	 */
	protected boolean addActiveEdit(ECompoundEdit edit) {
		// Reopens the compound, appends a snapshot of the current view and focus, closes it and
		// files it as one entry.
		edit.reset();
		edit.addEdit(new PgStateEdit(pView));
		edit.end();
		return addEdit(edit);
	}

	public synchronized boolean addEdit(UndoEdit2 anEdit) {
		if (anEdit == null) {
			return false;
		}
		else {
			// A lone PgStateEdit is appended without discarding the redo tail or touching
			// indexOfNextAdd, the limit or the edit flag; any other edit first drops everything
			// from indexOfNextAdd on.
			if ( !(anEdit instanceof PgStateEdit) ) {
				trimEdits(indexOfNextAdd, edits.size() - 1);
			}
		}
		boolean result = super.addEdit(anEdit);
		// While inProgress the call reports success whatever the superclass returned.
		if (inProgress) {
			result = true;
		}
		if ( !(anEdit instanceof PgStateEdit) ) {
			// indexOfNextAdd must point at the new end before trimForLimit, which centres its kept
			// window on it.
			indexOfNextAdd = edits.size();
			trimForLimit();
			present.setEditFlag(true);
		}
		return result;
	}

	public synchronized boolean canRedo() {
		if (inProgress) {
			// While a compound is in progress, the answer comes from the edit editToBeRedone
			// picks; canUndo below does the same with editToBeUndone.
			UndoEdit2 edit = editToBeRedone();
			return (edit != null && edit.canRedo());
		} else {
			return super.canRedo();
		}
	}

	public synchronized boolean canUndo() {
		if (inProgress) {
			UndoEdit2 edit = editToBeUndone();
			return (edit != null && edit.canUndo());
		} else {
			return super.canUndo();
		}
	}

	/**
	 * 删除最后一个复合编辑
	 */
	public void cancelEdit(ECompoundEdit anEdit) {
		// Each child of the compound is looked up in the top-level edit list and removed, and
		// indexOfNextAdd is lowered by the number of children.
		if (anEdit != null && anEdit.getEdits() != null) {
			Vector v = anEdit.getEdits();
			int size = v.size();
			for (int i = 0; i < size; i++) {
				Object o = v.get(i);
				edits.remove(o);
			}
			indexOfNextAdd -= size;
			MainApp.getInstance().updateUndo(this);
		}
		;
	}

	public void clearUndo(Document2 doc, String type, int priority) {
		// The arguments are not used: the whole stack and the active compound are cleared.
		discardAllEdits();
		clearActiveEdit();
	}

	public synchronized boolean compoundRedo(int times) {
		// Replays up to times edits, capped at the list size, with flag 1 raised and between
		// doBefore and doAfter. A failed step makes the result false, but the loop still runs all
		// the steps. A times below 1 returns false without touching anything.
		boolean result = true;
		if (times < 1) {
			result = false;
		}
		else {
			doBefore();
			setFlag(1, true);
			if (times > edits.size()) {
				times = edits.size();
			}
			for (int i = 0; i < times; i++) {
				if (inProgress) {
					UndoEdit2 edit = editToBeRedone();
					if (edit == null) {
						result = false;
					} else if (!redoTo(edit)) {
						result = false;
					}
				} else {
					if (!super.redo()) {
						result = false;
					}
				}
			}
			present.setEditFlag(true);
			MainApp.getInstance().updateUndo(this);
			doAfter();
			setFlag(1, false);
		}
		return result;
	}

	public synchronized boolean compoundUndo(int times) {
		// Mirrors compoundRedo, except that doBefore runs after the flag is set and the
		// presentation's edit flag is not set.
		boolean result = true;
		if (times < 1) {
			result = false;
		}
		else {
			setFlag(1, true);
			if (times > edits.size()) {
				times = edits.size();
			}
			doBefore();
			for (int i = 0; i < times; i++) {
				if (inProgress) {
					UndoEdit2 edit = editToBeUndone();
					if (edit == null) {
						result = false;
					} else if (!undoTo(edit)) {
						result = false;
					}
				} else {
					if (!super.undo()) {
						result = false;
					}
				}
			}
			MainApp.getInstance().updateUndo(this);
			doAfter();
			setFlag(1, false);
		}
		return result;
	}

	public synchronized void discardAllEdits() {
		// Clears the auxiliary sheet's default ranges, calls die on each edit, empties the list
		// and refreshes the undo commands.
		if( present != null ) {
			PgTextUtils.clearPgDefaultRanges(present.getAuxSheet());
		}
		Enumeration cursor = edits.elements();
		while (cursor.hasMoreElements()) {
			((UndoEdit2) cursor.nextElement()).die();
		}
		edits.clear();
		indexOfNextAdd = 0;
		MainApp.getInstance().updateUndo(this);
	}

	public synchronized void discardAllEdits(boolean isRemove) {
		// Like discardAllEdits, but without clearing ranges or refreshing the undo commands.
		Enumeration cursor = edits.elements();
		while (cursor.hasMoreElements()) {
			((UndoEdit2) cursor.nextElement()).die();
		}
		edits.clear();
		indexOfNextAdd = 0;
	}

	public void dispose() {
		// Reverses the constructor on the same two editors and stops listening to their documents,
		// then drops the presentation and view.
		SimpleTextView editView = TextControl.getInstance().getTextEditor(present.getAuxSheet(),
				14);
		editView.uninstallUndoManager(this);
		Document2 doc = editView.getDocument();
		if (doc != null) {
			doc.removeUndoListener(this);
		}
		
		editView = TextControl.getInstance().getTextEditor(present.getAuxSheet(),
				10);
		editView.uninstallUndoManager(this);
		doc = editView.getDocument();
		if (doc != null) {
			doc.removeUndoListener(this);
		}

		present = null;
		pView = null;
	}

	public synchronized void end() {
		super.end();
		// Once the superclass closes the compound, edits past indexOfNextAdd are discarded.
		trimEdits(indexOfNextAdd, edits.size() - 1);
	}

	/**
	 * 当执行【撤销】/【重做】，或当【撤销栈】或【重做栈】发生变化时，此方法做相应的处理
	 * */
	public void fireUndoActionName(String undoActionName) {
		if (!redoActionFlag) {
			// 更新撤销或重做命令的状态
			MainApp.getInstance().updateUndo(this);
		}

		super.fireUndoActionName(undoActionName);
	}

	/**
	 * 添加编辑工作时，利用它合成下操作的快照，用于撤销操作
	 */
	public void fireUndoEdit(UndoEdit2 anEdit, String actionName) {
		// Every reported edit ends up as a closed ECompoundEdit finishing with a PgStateEdit. If a
		// different compound is active, the edit is inserted into it. Otherwise a reported
		// compound is reopened and reused, or a plain edit is wrapped in a new one. The active
		// compound is then cleared, and the result is named and added.
		UndoEdit2 edit = anEdit;
		if (!redoActionFlag) {
			// 更新撤销或重做命令的状态
			MainApp.getInstance().updateUndo(this);
		}
		ECompoundEdit newEdit = activeEdit;
		if (newEdit != null && newEdit != edit) {
			newEdit.reset();
			if (edit instanceof ECompoundEdit) {
				((ECompoundEdit) edit).end();
			}
			newEdit.insertEdit(edit);
			UndoEdit2 stateEdit = new PgStateEdit(pView);
			newEdit.addEdit(stateEdit);
			newEdit.end();
			edit = newEdit;
		} else {
			if (edit instanceof ECompoundEdit) {
				newEdit = (ECompoundEdit) edit;
				newEdit.reset();
			} else {
				newEdit = new ECompoundEdit();
				newEdit.addEdit(edit);
			}
			UndoEdit2 stateEdit = new PgStateEdit(pView);
			newEdit.addEdit(stateEdit);
			newEdit.end();
			edit = newEdit;
		}

		if (activeEdit != null) {
			activeEdit = null;
		}
		edit.setPresentationName(actionName);

		addEdit(edit);
		insertFlag = 0; // as TextUndoManager.fireUndoEdit: the next typing starts an entry of its own

		MainApp.getInstance().updateUndo(this);
	}
	
	public boolean getFlag(int fid)
	{
		return super.getFlag(fid);
	}

	public UndoEdit2 getLastEdit() {
		if (edits.size() >= 1) {
			// After an undo this can return an edit at or past indexOfNextAdd; it returns null for
			// an empty list.
			return (UndoEdit2) edits.get(edits.size() - 1);
		} else
			return null;
	}

	public synchronized int getLimit() {
		return limit;
	}

	/**
	 * 获取【重做】的操作名称，利用 UndoEdit2 提供的接口获取
	 *
	 * @return 重做操作名称
	 * */
	public synchronized String getRedoPresentationName() {
		// While in progress, the fixed text "Redo" is used when nothing can be redone.
		return inProgress ? canRedo() ? editToBeRedone()
				.getPresentationName() : "Redo"
				: super.getRedoPresentationName();
	}

	/**
	 * 获取【撤销】的操作名称，利用 UndoEdit2 提供的接口获取
	 *
	 * @return 撤销操作名称
	 * */
	public synchronized String getUndoPresentationName() {
		return inProgress ? canUndo() ? editToBeUndone()
				.getPresentationName() : "Undo"
				: super.getUndoPresentationName();
	}

	public synchronized boolean redo() {
		boolean result = true;
		if (inProgress) {
			UndoEdit2 edit = editToBeRedone();
			if (edit == null || !redoTo(edit)) {
				result = false;
			}
		} else {
			result = super.redo();
		}
		// Only a successful redo sets the presentation's edit flag; undo below never sets it.
		if (result) {
			present.setEditFlag(true);
		}
		return result;
	}


	public void resetStandardBar() {
		MainApp.getInstance().updateUndo(this);
	}

	public synchronized void setLimit(int limit) {
		// A new limit discards the whole stack, first marking the presentation edited if the stack
		// held edits.
		if (edits.size() > 0) {
			present.setEditFlag(true);
		}
		discardAllEdits();
		this.limit = limit;
	}

	public void setRedoFlag(boolean redoActionFlag) {
		this.redoActionFlag = redoActionFlag;
	}

	public String toString() {
		return super.toString().concat(" limit: ")
				.concat((new StringBuffer()).append(limit).toString())
				.concat(" indexOfNextAdd: ")
				.concat((new StringBuffer()).append(indexOfNextAdd).toString());
	}

	public synchronized boolean undo() {
		boolean result = true;
		if (inProgress) {
			UndoEdit2 edit = editToBeUndone();
			if (edit == null || !undoTo(edit)) {
				result = false;
			}
		} else {
			result = super.undo();
		}
		return result;
	}
}
