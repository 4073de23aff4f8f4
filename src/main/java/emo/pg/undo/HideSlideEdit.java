/*
 * Hides or shows one or more slides and reverses the change. The constructor records each slide's
 * current hidden flag and takes the presentation from the first slide. Redo applies the single new
 * flag to every slide, and undo restores each slide's own recorded flag.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;

/**
 * 对一个或多个页面执行隐藏或显示的Edit
 *
 */
public final class HideSlideEdit extends EAbstractUndoableEdit {

	private Slide[] slides;
	private Presentation model;
	private boolean[] oldValue;
	private boolean newValue;

	public HideSlideEdit(Slide slide, boolean newValue) {
		// The single-slide form wraps the slide in a one-element array.
		this(new Slide[]{slide}, newValue);
	}

	public HideSlideEdit(Slide[] slides, boolean newValue) {
		this.slides = slides;
		this.newValue = newValue;
		// With a null or empty array nothing is recorded and model stays null.
		if (slides != null && slides.length != 0) {
			model = slides[0].getParent();
			oldValue = new boolean[slides.length];
			for (int i = 0; i < oldValue.length; i++) {
				oldValue[i] = slides[i].isHide();
			}
		}
	}

	private void undoOrRedo() {
		model.getPresentationView();
		model.getViewIndex();
	}

	@Override
	public void clear() {
		super.clear();
		slides = null;
		model = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		for (int i = 0; i < slides.length; i++) {
			slides[i].setHide(newValue);
		}
		undoOrRedo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		for (int i = 0; i < slides.length; i++) {
			// oldValue is indexed like slides, so slides that started in different states each get
			// their own state back.
			slides[i].setHide(oldValue[i]);
		}
		undoOrRedo();
		return true;
	}
}
