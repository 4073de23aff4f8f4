/*
 * Snapshot of the current slide's note state, read from the presentation at construction and again
 * on each loadCurrentSlide call.
 */
package emo.pg.view;

import app.editor.ShapeObject;
import emo.pg.model.Presentation;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;

public class NoteEvn {
	
	Presentation model;
	ShapeObject holder;
	int slideIndex;
	Slide slide;
	NotePage notePage;
	String noteText;
	public boolean defaultNote;

	protected NoteEvn(Presentation model) {
		this.model = model;
		loadCurrentSlide();
	}

	private void refreshNote() {
		if (slide == null) {
			return;
		}
		notePage = slide.getNotePage();
		holder = notePage != null ? notePage.getHolder(12) : null;
		// A missing note page or holder counts as a default note. noteText is only reassigned for
		// non-default notes, so otherwise it keeps its earlier value.
		defaultNote = holder == null? true : slide.isDefaultNote();
		if (!defaultNote) {
			noteText = ((TextObject) holder.getDataByPointer()).getTextString().trim();
		}
	}

	protected void loadCurrentSlide() {
		slideIndex = model.getCurrentSlideIndex();
		slide = model.getCurrentSlide();
		refreshNote();
	}
}
