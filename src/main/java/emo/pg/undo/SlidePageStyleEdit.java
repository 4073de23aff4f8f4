/*
 * Undoable change of the slide number style used during a slide show. Redo applies newPageStyle,
 * undo applies oldPageStyle, and clear releases nothing.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;

/**
 * 放映中页码的样式的设置更改
 */
public class SlidePageStyleEdit extends EAbstractUndoableEdit {
	private Presentation pt;
	private int oldPageStyle;
	private int newPageStyle;

	public SlidePageStyleEdit(Presentation pt, int oldPageStyle, int newPageStyle) {
		this.pt = pt;
		this.oldPageStyle = oldPageStyle;
		this.newPageStyle = newPageStyle;
	}

	public void clear() {
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		pt.changeSlidePageStyle(newPageStyle);
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		pt.changeSlidePageStyle(oldPageStyle);
		return true;
	}
}
