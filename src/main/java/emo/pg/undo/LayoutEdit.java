/*
 * Undoable change of a slide's layout, where each instance acts in only one direction, chosen by
 * forUndo: undo switches back to oldCol, redo switches to newCol. Each active path re-lays the
 * slide's objects, either restyling them against the master when changeStyle is set or re-applying
 * placeholder positions. It then adjusts the slide document and fires a model event in Select
 * mode. clearOld tracks the last direction so clear() removes the matching layout cell object.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;
import emo.wp.control.TextObject;

/**
 * 布局修改
 */
public final class LayoutEdit extends EAbstractUndoableEdit {
	/**
	 * 模型
	 */
	private Presentation model;
	/**
	 * 修改之前是那个布局列
	 */
	private int oldCol;
	/**
	 * 当前是那个布局类型
	 */
	private int newCol = -100;
	
	/**
	 * 所在幻灯片
	 */
	private Slide slide;
	/**
	 * 如果重布局需要改变样式
	 */
	private boolean changeStyle;
	
	private MainMaster mm;
	
	/**
	 * True makes the edit act only on undo, false only on redo; only true edits remove a layout
	 * cell object in clear().
	 */
	private boolean forUndo;
	
	private boolean clearOld=true;

	/**
	 * 构造器
	 * 
	 * @param slide
	 *            所在slide
	 * @param oldCol
	 *            原来的布局列
	 * @param newCol
	 *            现在的布局列
	 */
	public LayoutEdit(Slide slide, int oldCol, int newCol,boolean forUndo) {
		this.slide = slide;
		this.model = slide.getParent();
		this.oldCol = oldCol;
		this.newCol = newCol;
		mm=slide.getMaster();
		this.forUndo=forUndo;
	}

	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		if(forUndo){
			DoorsSheet sh=clearOld?slide.getSheet().getAuxSheet():slide.getSheet().getAuxSheet();
			// After redo clearOld is true and the old layout column is removed; after undo the new
			// one is.
			int col=clearOld?oldCol:newCol;
			AttrUtil.removeCellObject(sh,37, col, slide.getSheet().getAuxSheet().getID());
		}
		slide = null;
		model = null;
		mm=null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		clearOld=true;
		if(forUndo){
			return true;
		}
		// Any text editing is stopped and the selection dropped before the layout changes under
		// them.
		if (model.getMediator().getView() != null
				&& model.getMediator().getView().isEditing())
			model.getMediator().getView().stopEdit();
		model.getMediator().deSelectAll();
		//重布局
		slide.setSlideLayout(newCol);
		if (changeStyle) {
			slide.applyMaster(mm,true);
			int i = 0, count = slide.getObjectCount();
			for (; i < count; i++) {
				ShapeObject obj=slide.getObject(i);
				if(obj.getLayoutPosition()>-1)
					PModelUtil.changeStyleForLayout(obj,slide);
				int type=obj.getPlaceHolderType();
				if(PGRenderUtils.isEvenPlaceholderType(type))
					((TextObject)obj.getDataByPointer()).setDefaultTextType((byte)(type==16?1:2));
			}
		} else {
			int i = 0;
			for (; i < slide.getObjectCount(); i++) {
				ShapeObject obj=slide.getObject(i);
				// Objects with no layout position, with a position flagged as modified, or that
				// are not slide holders keep their place; only the rest take the layout's holder
				// position.
				if(obj.getLayoutPosition()==-1 || obj.isPositionModify() || !obj.isSlideHolder())continue;
				PgModelUtil.applyHolderPosition(slide.getParent(),slide,slide.getObject(i));
			}
		}
		PModelUtil.adjustSlideDoc(slide.getParent().getSlideIndex(slide), slide.getParent());
		ModelEvent ev = new ModelEvent(slide.getParent(), 119);
		ev.setApplyMode(ApplyMode.Select);
		slide.getParent().fireModelChanged(ev);
		return true;
	}
	
	public void setChangeStyle(boolean style){
		changeStyle=style;	
		
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		clearOld=false;
		if(!forUndo)return true;
		// If no new column was given (still -100), the slide's current layout column is read
		// before it is replaced.
		if (newCol == -100)
			newCol = slide.getSlideLayoutCol();
		slide.setSlideLayout(oldCol);
		if (changeStyle) {
			slide.applyMaster(mm,true);
			int i = 0;
			for (; i < slide.getObjectCount(); i++) {
				ShapeObject obj=slide.getObject(i);
				int type=obj.getPlaceHolderType();
				// Unlike redo, undo restyles only content placeholder types, not every object with
				// a layout position.
				if(PgModelUtil.isContentHolderType(type)){
					PModelUtil.changeStyleForLayout(obj,slide);
					if(PGRenderUtils.isEvenPlaceholderType(type))
						((TextObject)obj.getDataByPointer()).setDefaultTextType((byte)(type==16?1:2));
				}
			}

		} else {
			int i = 0;
			for (; i < slide.getObjectCount(); i++) {
				ShapeObject obj=slide.getObject(i);
				if(obj.getLayoutPosition()==-1||obj.isPositionModify()||!obj.isSlideHolder())continue;
				PgModelUtil.applyHolderPosition(slide.getParent(),slide,slide.getObject(i));
			}
		}
		PModelUtil.adjustSlideDoc(slide.getParent().getSlideIndex(slide), slide.getParent());
		ModelEvent ev = new ModelEvent(slide.getParent(), 119);
		ev.setApplyMode(ApplyMode.Select);
		slide.getParent().fireModelChanged(ev);
		return true;
	}
}
