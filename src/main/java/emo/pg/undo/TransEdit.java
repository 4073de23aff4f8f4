/*
 * Records a transition-setting change over a group of slides so it can be undone and redone. Each
 * constructor reads every slide's current value as the old value, so it must run before the change
 * is applied. The id picks which transition getter is read and which setter undo and redo later
 * call. Undo and redo first ask the base edit, stop if it refuses, write every slide, then fire
 * one model-changed event.
 */
package emo.pg.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;

public final class TransEdit extends EAbstractUndoableEdit {
	BasicSlide[] slide;
	Presentation model;
	int id;
    int[] oldValue;
    int[] newValue;
    boolean[] oldBValue;
    boolean newBValue;
	public TransEdit(BasicSlide[] slides, int id, int newValue) {
		this.slide = slides;
		// The presentation comes from the first slide, so the array needs at least one slide, and
		// the later event goes only to that slide's presentation.
		model = slides[0].getParent();
		this.id = id;
		// Int ids keep a new value per slide even when all slides get the same value, so undo and
		// redo can index both arrays the same way.
		this.newValue = new int[slides.length];
		this.oldValue = new int[slides.length];
		for (int i = 0; i < slides.length; i++) {
			if (id == -243) {
				oldValue[i] = slides[i].getTransitionType();
				this.newValue[i] = newValue;
			} else if (id == -239) {
				oldValue[i] = slides[i].getTransitionSpeed();
				this.newValue[i] = newValue;
			} else if (id == -236) {
				oldValue[i] = slides[i].getTransitionSoundEffect();
				this.newValue[i] = newValue;
			} else if (id == -242) {
				oldValue[i] = slides[i].getTransitionTime();
				this.newValue[i] = newValue;
			}
		}
	}

	public TransEdit(BasicSlide[] slides, int id, boolean newBValue) {
		this.slide = slides;
		model = slides[0].getParent();
		this.id = id;
		this.newBValue = newBValue;
		// Only the boolean old values are captured here and the int arrays stay null; undo and
		// redo read those arrays only for int ids.
		oldBValue = new boolean[slides.length];
		for (int i = 0; i < slides.length; i++) {
			if (id == -235) {
				oldBValue[i] = slides[i].isTransitionSoundLoop();
			} else if (id == -234) {
				oldBValue[i] = slides[i].isTransitionClick();
			} else if (id == -241) {
				oldBValue[i] = slides[i].isTransitionAuto();
			}
		}
	}

	public TransEdit(BasicSlide[] slides, int id, int newValue[]) {
		this.slide = slides;
		model = slides[0].getParent();
		this.id = id;
		this.newValue = new int[slides.length];
		this.oldValue = new int[slides.length];
		for (int i = 0; i < slides.length; i++) {
			// Only this id is handled: the given array is read by slide position, so it needs at
			// least as many entries as there are slides, and any other id leaves both arrays at
			// zero.
			if (id == -242) {
				oldValue[i] = slides[i].getTransitionTime();
				this.newValue[i] = newValue[i];
			}
		}
	}

	private void undoredo() {
		// A single event with ApplyMode.All is fired after the whole loop rather than one per
		// slide.
		ModelEvent event = new ModelEvent(model, 113);
		event.setApplyMode(ApplyMode.All);
		model.fireModelChanged(event);
	}

	public void clear() {
		super.clear();
	}
	
	public boolean redo() {
		boolean result = super.redo();
		if (!result) {
			return false;
		}
		for (int i = 0; i < slide.length; i++) {
			if (id == -243) {
				slide[i].setTransitionType(newValue[i]);
			} else if (id == -239) {
				slide[i].setTransitionSpeed(newValue[i]);
			} else if (id == -236) {
				slide[i].setTransitionSoundEffect(newValue[i]);
			} else if (id == -235) {
				slide[i].setTransitionSoundLoop(newBValue);
			} else if (id == -234) {
				slide[i].setTransitionClick(newBValue);
			} else if (id == -241) {
				slide[i].setTransitionAuto(newBValue);
			} else if (id == -242) {
				slide[i].setTransitionTime(newValue[i]);
			}
		}
		undoredo();
		return true;
	}

	public boolean undo() {
		boolean result = super.undo();
		if (!result) {
			return false;
		}
		for (int i = 0; i < slide.length; i++) {
			if (id == -243) {
				slide[i].setTransitionType(oldValue[i]);
			} else if (id == -239) {
				slide[i].setTransitionSpeed(oldValue[i]);
			} else if (id == -236) {
				slide[i].setTransitionSoundEffect(oldValue[i]);
			} else if (id == -235) {
				slide[i].setTransitionSoundLoop(oldBValue[i]);
			} else if (id == -234) {
				slide[i].setTransitionClick(oldBValue[i]);
			} else if (id == -241) {
				slide[i].setTransitionAuto(oldBValue[i]);
			} else if (id == -242) {
				slide[i].setTransitionTime(oldValue[i]);
			}
		}
		undoredo();
		return true;
	}
}
