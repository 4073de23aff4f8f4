/*
 * Records a shape's mouse-click and mouse-over action pointers before and after a change, where -1
 * means no action. undo and redo reapply the old or the new pointers and rebuild the hyperlink
 * from the click action. clearOld remembers which pair is currently unused, so clear removes only
 * those cell objects from the presentation's auxiliary sheet.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.slide.BasicSlide;

public final class ActionSettingEdit extends EAbstractUndoableEdit {

	//旧的鼠标单击动作地址指针
	private int oldClickCol;
	//新的鼠标单击动作地址指针
	private int newClickCol;
	//鼠标移过对象时的对象地址
	private int oldMoveCol;
	//鼠标移过此对象时的对象地址
	private int newMoveCol;

	//设置动作的形状对象
	private ShapeObject solidObject;
	
	/**
	 * A new edit is in the done state, so the old pointers are unused; undo sets this to false and
	 * redo sets it back to true.
	 */
	private boolean clearOld = true;//是否清除旧值

	public ActionSettingEdit(ShapeObject solidObject, int oldClickCol, int oldMoveCol, int newClickCol, int newMoveCol) {
		this.solidObject = solidObject;
		
		this.newClickCol = newClickCol;
		this.newMoveCol = newMoveCol;
		this.oldClickCol = oldClickCol;
		this.oldMoveCol = oldMoveCol;
	}
	
	public void clear() {
		super.clear();
		// The shape must still sit under a slide with a parent, and have a cell object sheet,
		// before anything is removed; otherwise the shape reference is kept.
		if(solidObject != null && solidObject.getParent() != null && solidObject.getParent().getParent() != null && solidObject.getCellObjectSheet() != null){
			if (clearOld) {
				if (oldClickCol != -1 && solidObject.getParent().getParent() != null) {// 还原之前
					// The auxiliary sheet comes from the slide's parent, and each pointer is the
					// column of the record removed with type 29.
					DoorsSheet auxSheet = ((BasicSlide) solidObject.getParent()).getParent().getAuxSheet();
					AttrUtil.removeCellObject(auxSheet, 29, oldClickCol, auxSheet.getID());
				}
				if (oldMoveCol != -1 && solidObject.getParent().getParent() != null) {// 还原之前
					DoorsSheet auxSheet = ((BasicSlide) solidObject.getParent()).getParent().getAuxSheet();
					AttrUtil.removeCellObject(auxSheet, 29, oldMoveCol, auxSheet.getID());
				}
				
			} else {
				if (newClickCol != -1 && solidObject.getParent().getParent() != null) {// 清除之后
					DoorsSheet auxSheet = ((BasicSlide) solidObject.getParent()).getParent().getAuxSheet();
					AttrUtil.removeCellObject(auxSheet, 29, newClickCol, auxSheet.getID());
				}
				if (newMoveCol != -1 && solidObject.getParent().getParent() != null) {// 清除之后
					DoorsSheet auxSheet = solidObject.getParent().getParent().getAuxSheet();
					AttrUtil.removeCellObject(auxSheet, 29, newMoveCol, auxSheet.getID());
				}
			}
			solidObject = null;
		}
	}

	public boolean redo() {
		if(!super.redo())
			return false;

		clearOld = true;
		// With neither action present, the click, move and hyperlink references are all dropped.
		if(newClickCol == -1 && newMoveCol == -1){
			solidObject.setActionClickByPointer(null);
			solidObject.setActionMoveByPointer(null);
			solidObject.setHyperLinkByPointer(null);
		}else{
			solidObject.setActionClickPointer(newClickCol);//重做保存新值指针
			solidObject.setActionMovePointer(newMoveCol);//重做保存新值指针
			if (newClickCol == -1) {
				solidObject.setHyperLinkByPointer(null);
			} else {
				// The hyperlink follows the click action just restored, so a shape with only a
				// mouse-over action keeps no hyperlink.
				solidObject.setHyperLinkPointer(solidObject.getActionClickByPointer().getHyperlinkCol());
			}
		}
		return true;
	}

	public boolean undo() {
		if(!super.undo())
			return false;
		// The new pointers are now unused, so a later clear removes them instead of the old ones.
		clearOld = false;
		if(oldClickCol == -1 && oldMoveCol == -1){
			solidObject.setActionClickByPointer(null);
			solidObject.setHyperLinkByPointer(null);
			solidObject.setActionMoveByPointer(null);
		}else{
			solidObject.setActionClickPointer(oldClickCol);//撤销保存旧值指针
			solidObject.setActionMovePointer(oldMoveCol);//撤销保存旧值指针
			if (oldClickCol == -1) {
				solidObject.setHyperLinkByPointer(null);
			} else {
				solidObject.setHyperLinkPointer(solidObject.getActionClickByPointer().getHyperlinkCol());
			}
		}
		return true;
	}
}
