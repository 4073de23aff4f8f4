/*
 * Records the removal of shapes from a slide so it can be reversed. The constructor captures each
 * shape's column number. Undo puts the slide's object list back to oldList and re-attaches the
 * shapes to the slide, and redo puts newList back. Unless removeType is 1, both directions notify
 * the slide's parent with an ObjectChangeEvent that carries the shapes. A flag, cleared by undo
 * and set by redo, decides whether clear releases the shapes' cells in the auxiliary sheet, so
 * shapes that were put back are not wiped.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.slide.BasicSlide;

/**
 * 删除图形Edit
 *
 */
public final class DeleteObjectEdit extends EAbstractUndoableEdit {
	
	private BasicSlide bs;
	private ShapeObject[] objs;
	int[] oldList; // 删除前页面中的图形列号
	int[] newList; // 记录了删除后页面中的图形列号
	private int removeType;
	
	private int[] cols;
	private boolean needClear = true;
	
	public DeleteObjectEdit(BasicSlide bs, ShapeObject[] objs, int[] oldList, int[] newList, int removeType) {
		this.bs = bs;
		this.objs = objs;
		this.oldList = oldList;
		this.newList = newList;
		this.removeType = removeType;
		// Column numbers are captured now so that undo can give each shape back, as its object ID,
		// the column it had when the edit was made.
		cols = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			cols[i] = objs[i].getColumnNumber();
		}
	}

	@Override
	public void clear() {
		super.clear();
		// With removeType 2 the shapes' cells are never released, whichever direction ran last.
		if (removeType == 2) {
			needClear = false;
		}
		if (needClear) {
			if (objs != null && objs.length > 0) {
				DoorsSheet auxSheet = bs.getSheet().getAuxSheet();
				for (int i = 0; i < objs.length; i++) {
					objs[i].clear(auxSheet,
							49, auxSheet.getID());
					auxSheet.modifyCellObject(49, objs[i].getColumnNumber(), null);
				}
			}
		}
		bs = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		ObjectChangeEvent event;
		needClear = true;
		if (objs != null) {
			// Redo reapplies newList, which undo fills from the slide's current list when the
			// constructor was given null.
			bs.setObjectList(newList);// 因undo时objectList改变，要重设newList
			if (removeType != 1) {
				if (bs.getParent().getMediator().getView() != null) {
					bs.getParent().getMediator().getView().stopEdit();
				}
				event = new ObjectChangeEvent(bs,
						201, objs);
				bs.getParent().fireObjectChangeEvent(event);
			}
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		ObjectChangeEvent event;
		bs.getParent().getMediator().deSelectAll();
		needClear = false;
		if (objs != null) {
			// When no after-deletion list was supplied, the current list is saved before oldList
			// replaces it, so a later redo has a list to restore.
			if (newList == null) {
				newList = bs.getObjectList();
			}
			bs.setObjectList(oldList);
			for (int i = 0; i < objs.length; i++) {
				objs[i].setParent(bs);
				objs[i].setParentObject(null);
				objs[i].setApplicationType(2);
				objs[i].setObjectID(cols[i]);
			}
			if (removeType != 1) {
				event = new ObjectChangeEvent(bs,
						200, objs);
				// For removeType 2 the restore event is marked so that macro handling is skipped.
				if (removeType == 2) {
					event.setDealMacro(false);
				}
				bs.getParent().fireObjectChangeEvent(event);
			}
		}
		return true;
	}
}
