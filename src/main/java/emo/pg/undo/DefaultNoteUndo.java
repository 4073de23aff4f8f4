/*
 * Undo record for a slide's default-note flag, the state in which notes show a prompt text.
 * isDefaut holds the flag to apply next: each redo or undo applies it and stores the slide's
 * previous flag in its place, so repeated calls toggle between the two values. Both directions
 * find the notes text in the slide sheet's text editor when focus view is 9, and otherwise in the
 * presentation's note pane. If the slide was in the default state, the note text from offset to
 * the end is removed, keeping the final character.
 */
package emo.pg.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;
import app.slide.strings.PlaceholderStrings;

import emo.commonpg.PgTextUtils;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.model.WPDocument;

public final class DefaultNoteUndo extends EAbstractUndoableEdit{

	private Slide slide;
	private boolean isDefaut;
	private long offset;
	
	public DefaultNoteUndo(Slide slide, boolean isDefaut, long offset){
		this.slide = slide;
		this.isDefaut = isDefaut;
		this.offset = offset;
	}
	
	@Override
	public void clear() {
		slide = null;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()) {
            return false;
        }
		boolean oldStatus = slide.isDefaultNote();
		slide.setDefaultNote(isDefaut);
		Element2 ele = slide.getNote();
		SimpleTextView notePane;
		
		if(slide.getParent().getPresentationView().getCurrentFocusView() == 9){
			notePane = TextControl.getInstance().getTextEditor(slide.getSheet(), 14); 
		}else{
			notePane = PgTextUtils.getNotePaneOf(slide.getParent());
		}
		
		Document2 doc = notePane.getDocument();
		
		long end = ele.getEndOffset(doc);
		if(oldStatus){//如果以前是默认提示状态
			// Subtracting 1 from end spares the note element's last character. For example, offset
			// 0 and end 5 remove 4 characters, and nothing is removed when offset is already at
			// end - 1.
			if (offset < end - 1) {
				((WPDocument) doc).mremove(offset, end - offset - 1);
			}
		}
		this.isDefaut = oldStatus;
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
            return false;
        }
		Element2 ele = slide.getNote();
		boolean isEmbed = false;
		SimpleTextView notePane;
		int focusView = slide.getParent().getPresentationView().getCurrentFocusView();
		if(focusView == 9){
			notePane = TextControl.getInstance().getTextEditor(slide.getSheet(), 14) ; 
			// In the editor case, notes whose solid object is placeholder type 12 count as
			// embedded. In the pane case, focus view 3 does.
			if(notePane.getTextObject() != null && notePane.getTextObject().getSolidObject() != null
					&& notePane.getTextObject().getSolidObject().getPlaceHolderType() == 12){
				isEmbed = true;
			}
		}else{
			notePane = PgTextUtils.getNotePaneOf(slide.getParent());
			isEmbed = focusView == 3;
		}
		Document2 doc = notePane.getDocument();
		long end = ele.getEndOffset(doc);
		
		boolean oldStatus = slide.isDefaultNote();
		slide.setDefaultNote(isDefaut);
		if(oldStatus){//如果以前是默认提示状态
			if (offset < end - 1) {
				((WPDocument) doc).mremove(offset, end - offset - 1);
			}
		}else{
			long start = ele.getStartOffset(doc);
			// A note element of length 1 holds only its line end, so the prompt string is inserted
			// at its start unless the notes are embedded.
			if(!isEmbed && end - start == 1){// 原来是空行
	 			((WPDocument)doc).minsertString(start, PlaceholderStrings.addNotesPrompt, doc.getLeaf(start));
	 			
			}
		}
		this.isDefaut = oldStatus;
		return true;
	}

}
