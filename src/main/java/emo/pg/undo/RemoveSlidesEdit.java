/*
 * Undoable removal of slides from a Presentation. Redo removes the slides at removedIndx, moves to
 * newSlideIndex and fires model event 104. Undo reinserts each slide at its recorded index and
 * column, and can also resync slide documents. It then restores the old current slide, selects the
 * reinserted slides and fires event 103. needClear is true while the slides are out of the model,
 * so clear releases them only in that state.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;

import java.util.Arrays;

public final class RemoveSlidesEdit extends EAbstractUndoableEdit {

	private Presentation model;
	private Slide[] removedSlides;
	private int[] removedCols;
	private int[] removedIndx;
	private int oldSlideIndex;
    private int newSlideIndex;
	private boolean needSync = true;
	private boolean needClear = true;

	public RemoveSlidesEdit(Presentation model, Slide[] removedSlides, int[] indx) {
		this.removedIndx = indx;
		// The caller's array is sorted in place, and removedIndx refers to the same array; for
		// example {4, 1} becomes {1, 4}.
		Arrays.sort(indx);// 排序
		this.model = model;
		this.removedSlides = removedSlides;
		removedCols = new int[removedSlides.length];
		for (int i = 0; i < removedCols.length; i++) {
			removedCols[i] = removedSlides[i].getCol();
		}
		// The columns are sorted ascending unless every slide in the model is being removed.
		if (removedCols.length != model.getSlideCount()) {
			Arrays.sort(removedCols);
		}
		oldSlideIndex = model.getCurrentSlideIndex();
	}

	@Override
	public void clear() {
		super.clear();
		if (needClear) {
			for (int i = 0; i < removedSlides.length; i++) {
				removedSlides[i].clear(model.getMainSheet(), 0x68, model.getMainSheet().getID());
				removedSlides[i] = null;
			}
		}
		removedSlides = null;
		model = null;
		removedIndx = null;
		model = null;
		removedCols = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		needClear = true;
		model.removeSlide(removedIndx);
		model.setCurrentSlideIndex(newSlideIndex);
		ModelEvent addSlideIndexsEvent = new ModelEvent(model, 104);
		addSlideIndexsEvent.setOldIndexs(removedIndx);
		model.fireModelChanged(addSlideIndexsEvent);
		return true;
	}

	public void setNeedSync(boolean sync){
		needSync = sync;
	}

	public boolean undo() {
		if (!super.undo())
			return false;

        // On the first undo, newSlideIndex is still 0, so it captures the current slide; later
        // redos return to it.
        if (newSlideIndex == 0)
            newSlideIndex = model.getCurrentSlideIndex();
		needClear = false;
		// Inserting in ascending index order puts each slide directly at its final position: with
		// {1, 4}, slide 1 goes in first, then slide 4.
		for (int i = 0; i < removedSlides.length; i++) {
			model.insertSlide(removedIndx[i], removedCols[i]);
			if (needSync) {
                PModelUtil.adjustSlideDoc(removedIndx[i], model);
            }
		}
		// The slide current before the removal is restored, and the reinserted slides become the
		// selection.
		model.setCurrentSlideIndex(oldSlideIndex);
		model.setSelSlideIndex(removedIndx);
		ModelEvent re = new ModelEvent(model, 103);
		re.setOldIndex(oldSlideIndex);
		model.fireModelChanged(re);
		return true;
	}
}
