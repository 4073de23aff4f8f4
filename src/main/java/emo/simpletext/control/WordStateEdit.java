/*
 * Compound undoable edit that snapshots the view's highlight offsets and caret info before an
 * action, in the constructor, and after it, in setbackActionInfo. It restores the before-snapshot
 * on undo and the after-snapshot on redo, once the child edits have run with view events stopped.
 * uniteEdit absorbs another WordStateEdit's children and its after-snapshot. The merged edit then
 * spans from this edit's before-state to the other's after-state.
 */
package emo.simpletext.control;

import doc.model.api.Mergeable;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;

import emo.doors.undo.ECompoundEdit;

import java.util.Vector;

/**
 * 光标选区的redo、undo，并可合并。
 */
public class WordStateEdit extends ECompoundEdit implements Mergeable {
	private SimpleTextView word;
	private long[] frontActionHighlightArray;
	private MouseViewInfo frontActionCaretInfo;
	private long[] backActionHighlightArray;
	private MouseViewInfo backActionCaretInfo;

	public WordStateEdit(SimpleTextView word) {
		this.word = word;
		long[] offsets = word.getHighlighter().getOffsets();
		// The snapshot is kept only when offsets exist and the first entry is non-zero; the clone
		// keeps later highlighter changes out of it.
		if (offsets != null && offsets[0] != 0L) {
			frontActionHighlightArray = offsets.clone();
		}
		frontActionCaretInfo = word.getCaret().getControl();
	}

	private void execute(SimpleTextView word, long[] highlight, MouseViewInfo caretInfo) {
		if (caretInfo == null || word == null) {
			return;
		}

		HighlightPainter highlighter = word.getHighlighter();
		if (highlight != null && highlight[0] != 0L) {
			highlighter.addOffsets(highlight);
		} else {
			highlighter.clearAll();
		}
		SelectionHandler caret = word.getCaret();
		// The caret is moved only when no highlight array was stored; otherwise only its control
		// info is restored.
		if (highlight == null) {
			// 没有选区时移动光标并显示
			caret.moveCaret(caretInfo.startOffset);
			caret.setVisible(true);
		}
		caret.setControl(caretInfo);
	}

	private void setbackActionInfo(WordStateEdit wordStateEdit) {
		backActionHighlightArray = wordStateEdit.backActionHighlightArray;
		backActionCaretInfo = wordStateEdit.backActionCaretInfo;
	}

	@Override
	public boolean redo() {
		word.stopViewEvent();
		// View events are restarted on both paths, so a failed redo leaves them running.
		if (!super.redo()) {
			word.startViewEvent();
			return false;
		}

		word.startViewEvent();
		word.getInputAttrManager().reset();
		execute(word, backActionHighlightArray, backActionCaretInfo);
		return true;
	}

	/**
	 * Takes the after-state the same way the constructor takes the before-state. Until it runs,
	 * backActionCaretInfo is null and execute does nothing on redo.
	 */
	void setbackActionInfo(SimpleTextView word) {
		long[] offsets = word.getHighlighter().getOffsets();
		if (offsets != null && offsets[0] != 0L) {
			backActionHighlightArray = offsets.clone();
		}
		backActionCaretInfo = word.getCaret().getControl();

	}

	@Override
	public boolean undo() {
		word.stopViewEvent();
		if (!super.undo()) {
			word.startViewEvent();
			return false;
		}
		word.startViewEvent();
		word.getInputAttrManager().reset();
		execute(word, frontActionHighlightArray, frontActionCaretInfo);
		return true;
	}

	@Override
	public boolean uniteEdit(Mergeable anEdit) {
		if (this != anEdit && anEdit instanceof WordStateEdit) {
			WordStateEdit oldState = (WordStateEdit) anEdit;
			Vector thisEdits = this.getEdits();
			Vector anEditEdit = oldState.getEdits();
			boolean merged = false;
			if (anEditEdit.size() == 1) {
				/*只有一个子编辑时，先尝试与当前最后一个子编辑合并*/
				Object edit = thisEdits.lastElement();
				if (edit instanceof Mergeable) {
					Object anObject = anEditEdit.lastElement();
					if (anObject instanceof Mergeable) {
						merged = ((Mergeable) edit).uniteEdit((Mergeable) anObject);
					}
				}
			}
			if (!merged) {
				thisEdits.addAll(anEditEdit);
				// After the copy the other edit's list is emptied, so the children belong only to
				// this edit before the other one dies.
				anEditEdit.clear();
			}
			setbackActionInfo(oldState);
			oldState.die();
			return true;
		}
		return false;
	}
}
