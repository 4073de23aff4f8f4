/*
 * Hosts text editors inside sheet tables. Editors are looked up and disposed by DoorsSheet and
 * item index. Section, paragraph and leaf attributes are set on ComposeElements of a Document2
 * through the NoEvent setters, and whole sheet tables are disposed.
 */
package app.table.control;

import android.view.View;

import app.editor2.TextObjectEditor;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import emo.doors.DoorsSheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;

public interface SheetTableHost {
	void disposeWordInSheet(DoorsSheet doorsSheet, int itemIndex);
	TextObjectEditor getManager();
	SimpleTextView getTextEditor(DoorsSheet doorsSheet, int itemIndex);
	int convertEditorType(View editor);
	/**
	 * The section setter has a second overload with an ordered flag. The paragraph and leaf
	 * setters come only in the three-argument form.
	 */
	void setSectionAttrNoEvent(Document2 source, ComposeElement sectionElement, AttributeSet2 attrs, boolean ordered);
	void setSectionAttrNoEvent(Document2 source, ComposeElement sectionElement, AttributeSet2 attrs);
	void setParaAttrNoEvent(Document2 source, ComposeElement paraElement, AttributeSet2 attrs);
	void setLeafAttrNoEvent(Document2 source, ComposeElement leafElement, AttributeSet2 attrs);
	/**
	 * Maps two ints, text and off, to one long key.
	 */
	long getSheetEditorKey(int text, int off);
	void disposeSheetTable();
}
