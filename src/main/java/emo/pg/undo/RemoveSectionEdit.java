/*
 * Undoable removal of one or more section elements from a document. The constructor copies the
 * removed sections' attribute ids from the document's workbook into its auxiliary binder, so they
 * survive the removal. Undo copies them back and rebuilds the sections with
 * createSectionStructure. Redo, only when its redo flag is set, merges the removed range into a
 * neighbouring section, deletes the cells and notifies the list handler. paraStart, paraEnd and
 * ids are parallel arrays with one entry per removed section.
 */
package emo.pg.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import app.util.ErrorLogger;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.list.ListHandler;

public final class RemoveSectionEdit extends EAbstractUndoableEdit {

	private Document2 doc;
	private long offset;
	private long length;
	private int[] paraStart;
	private int[] paraEnd;
	private int[] ids;
	private int[] changed;
	private boolean removeDocEnd;

	private int index;

	boolean redo;

    boolean redoNext;

	public RemoveSectionEdit(Document2 doc, long offset, long length, int[] paraStart, int[] paraEnd, int[] ids, int[] renamed, int current, boolean removeDocEnd, boolean redo, boolean redonext) {
		this.doc = doc;
		this.offset = offset;
		this.length = length;
		this.paraStart = paraStart;
		this.paraEnd = paraEnd;
		this.changed = renamed;
		index = current;

		DoorsWorkbook book = doc.getSysSheet().getParent();
		// ids now index the auxiliary binder's shared attribute library, not the document's own.
		this.ids = convertsecAttrID(ids, book, DoorsRegistry.getAuxBinder(book), doc.getSysSheet().getID());

		this.removeDocEnd = removeDocEnd;

		this.redo = redo;
        redoNext = redonext;
	}
	
	/**
	 * Returns null for null input; otherwise copies each id between the two libraries' shared
	 * attributes and returns the new ids in the same order.
	 */
	private int[] convertsecAttrID(int[] secids, DoorsWorkbook oDoorsWorkbook, DoorsWorkbook nDoorsWorkbook, int sheetID) {
		if (secids == null) {
			return null;
		}

		int[] dests = new int[secids.length];
		for (int i = 0; i < secids.length; i++) {
			dests[i] = SharedAttrLib.copyAttr(oDoorsWorkbook.getSharedAttrLib(), 
					nDoorsWorkbook.getSharedAttrLib(), 
					268435468,
					secids[i], 
					sheetID);
		}

		return dests;
	}

	private boolean createSectionStructure() {
		try {
			doc.writeLock();
			DoorsWorkbook tmpBook = doc.getSysSheet().getParent();
			DoorsWorkbook tmpPresentation = DoorsRegistry.getAuxBinder(tmpBook);
			int sheetID = doc.getSysSheet().getID();
			// The copy goes the reverse way from the constructor, back into the document's
			// workbook.
			int[] tmpIds = convertsecAttrID(ids, tmpPresentation, tmpBook, sheetID);

			// When the removal included the document end, the section before the removed ones, at
			// index - 1, absorbed their rows; changed holds its original start and end rows to
			// restore.
			int removedchangedIndex = removeDocEnd ? index - 1 : index;
			ComposeElement element = (ComposeElement) doc.getSectionElement(removedchangedIndex);
			if (element != null) {
				if (changed != null) {
					element.setStartParaRow(changed[0]);
					element.setEndParaRow(changed[1]);
				}
			}

			// Example: paraStart {5, 9} and paraEnd {9, 14} produce two elements covering rows 5–9
			// and 9–14.
			int length = this.paraStart.length;
			Element2[] elements = new Element2[length];
			for (int i = 0; i < length; i++)
				elements[i] = ElementFactory.createElement(doc, tmpIds[i], paraStart[i], paraEnd[i], (short) 101);

			// This element is read before the new elements are inserted, so it is the section that
			// followed the removed ones; it now starts at the last rebuilt section's end row, 14
			// in the example.
			element = (ComposeElement) doc.getSectionElement(index);
			if (element != null)
				element.setStartParaRow(this.paraEnd[length - 1]);

			DoorsSheet sheet = doc.getIterator(offset).getParagraphSheet(offset);
			int row = doc.getIterator(offset).getRangeRow(offset);
			// Inserts the rebuilt elements at index without removing any.
			ElementUtil.replaceElements(doc, sheet, row, index, 0, elements);
		} catch (Exception e) {
			ErrorLogger.writeException(e);
		} finally {
			doc.writeUnlock();
		}
		// Any exception is logged, the write lock is still released in finally, and the result is
		// true either way.
		return true;
	}
	
	/**
	 * 清除数据
	 */
	@Override
	public void die(){
		super.die();
		doc = null;
		paraStart = null;
		paraEnd = null;
		ids = null;
		changed = null;
	}

	public boolean redo() {
		super.redo();
		if (redo) {
			int row = doc.getIterator(offset).getRangeRow(offset);
			DoorsSheet sheet = doc.getSheet(offset);
			ComposeElement se = (ComposeElement) ElementUtil.getElement(sheet, row, index);
            // With redoNext, the section after the removed block takes over the first removed
            // section's start row; otherwise the section before it is extended to the last removed
            // section's end row.
            if (redoNext) {
                ComposeElement e1 = (ComposeElement) ElementUtil.getElement(sheet, row, index + paraStart.length);
                if (e1 != null) {
                    e1.setStartParaRow(se.getStartParaRow(doc));
                }
            } else {
                ComposeElement e = (ComposeElement) ElementUtil.getElement(sheet, row, index - 1);
                ComposeElement last = (ComposeElement) ElementUtil.getElement(sheet, row, index + paraStart.length - 1);
                e.setEndParaRow(last.getEndParaRow(doc));
            }

			int length = paraStart.length;
			// The count of cells deleted from index equals the count of sections the edit records.
			sheet.delCellValueForWP(row, index, length);
			ChangeEvent changeEvent = new ChangeEvent(doc, offset, this.length, 4, 131072);
			changeEvent.putProperty(2, Boolean.TRUE);
			((ListHandler) doc.getHandler(5)).changedUpdate(changeEvent);
		}
		return true;
	}

	public boolean undo() {
		super.undo();
		// Tracking is switched off only for the rebuild and switched back on afterwards.
		doc.getPM().setTracking(false);
		createSectionStructure();
		doc.getPM().setTracking(true);
		return true;
	}
}
