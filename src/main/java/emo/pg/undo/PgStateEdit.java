/*
 * Placeholder edit that snapshots the presentation's view index and focus view when it is built.
 * Undo and redo both restore them and then ask the slide view to redraw.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditor;

/**
 * 作编辑操作之前，记录下视图的切换状态和焦点视图，
 * 当执行撤销、重做操作时，进行视图的切换、重置焦点
 * <p>
 * 该操作只是作为一个占位编辑，需添加到 ECompoundEdit 中
 * */

public final class PgStateEdit extends EAbstractUndoableEdit {

	private PresentationView pView;
	private int viewIndex = -1;
	private int focusIndex = -1;

	public PgStateEdit(PresentationView pView) {
		this.pView = pView;
		viewIndex = pView.getPresentation().getViewIndex();
		focusIndex = pView.getCurrentFocusView();
	}

	private void undoOrRedo() {
		if( viewIndex == -1 ) {
			return;
		}

		int oIndex = pView.getPresentation().getViewIndex();
		// When both the current and the recorded index lie in 0..2, no switch happens; the record
		// adopts the current index, so later replays keep whichever of those views is showing.
		if( (oIndex >= 0 && oIndex <=  2)
				&& (viewIndex >= 0 && viewIndex <= 2) ) {// 同为演示视图
			viewIndex = oIndex;
		}
		else{
		    pView.setCurrentView( viewIndex );
		}
		// Focus is reset only when it differs from the recorded one.
		if (focusIndex != pView.getCurrentFocusView()) {
			pView.setCurrentFocusView1(focusIndex);
		}

		if (MainApp.getInstance().getAppType() == 2 &&
				MainApp.getInstance().getActiveTable() == null && !SlideEditor.isBusy()) {
			MainApp.getInstance().getPptSlideView().postInvalidate();
		}

	}

	public void clear() {
		super.clear();
		pView = null;
	}

	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

}
