/*
 * Undoable change of a section element's paragraph row range at a given row and column of a sheet.
 * Redo applies the second range (p2s–p2e), and undo applies the first (p1s–p1e). Missing elements
 * are skipped.
 */
package emo.pg.undo;

import doc.model.api.Element2;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;

public final class SectionChangeEdit extends EAbstractUndoableEdit {

	DoorsSheet sheet;
	int col;
	int row;
	
	int para1s;
	int para1e;
	int para2s;
	int para2e;
	
	/**
	 * When single is false, the next element at col + 1 is also moved so that it starts where this
	 * one ends. For example, redo with p2s = 3 and p2e = 10 makes this section span rows 3–10 and
	 * the next one start at row 10.
	 */
	boolean single;

	public SectionChangeEdit(DoorsSheet sheet, int row, int col, int p1s, int p1e, int p2s, int p2e, boolean single) {
		this.sheet = sheet;
		this.col = col;
		this.row = row;
		para1s = p1s;
		para1e = p1e;
		para2s = p2s;
		para2e = p2e;
		this.single = single;
	}

	public void clear() {
		super.clear();
		sheet = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;

		Element2 el = ElementUtil.getElement(sheet, row, col);
		if (single) {
			if (el != null) {
				ComposeElement sectionElement = (ComposeElement) el;
				sectionElement.setStartParaRow(para2s);
				sectionElement.setEndParaRow(para2e);
			}
		} else {
			if (el != null) {
				ComposeElement sectionElement = (ComposeElement) el;
				sectionElement.setEndParaRow(para2e);
				sectionElement.setStartParaRow(para2s);
			}

			Element2 sectionElement = ElementUtil.getElement(sheet, row, col + 1);
			if (sectionElement != null) {
				((ComposeElement) sectionElement).setStartParaRow(para2e);
			}
		}

		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;

		Element2 el = ElementUtil.getElement(sheet, row, col);
		if (single) {
			if (el != null) {
				ComposeElement sectionElement = (ComposeElement) el;
				sectionElement.setStartParaRow(para1s);
				sectionElement.setEndParaRow(para1e);
			}
		} else {
			if (el != null) {
				ComposeElement sectionElement = (ComposeElement) el;
				sectionElement.setStartParaRow(para1s);
				sectionElement.setEndParaRow(para1e);
			}

			Element2 sectionElement = ElementUtil.getElement(sheet, row, col + 1);
			if (sectionElement != null) {
				((ComposeElement) sectionElement).setStartParaRow(para1e);
			}
		}

		return true;
	}
}
