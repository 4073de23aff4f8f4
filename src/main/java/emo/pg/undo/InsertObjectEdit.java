/*
 * Undoable insertion of shapes into a slide, reversed by removing them. Undo records each shape's
 * column, removes the shapes, ends any text editing in the view and fires an object-change event
 * for insertType 0 or 1. Redo adds the shapes back by those columns at the stored index, selects
 * them unless the view index is 3, and fires an event only for insertType 0. Because cols is
 * filled only in undo, redo depends on undo having run first.
 */
package emo.pg.undo;

import app.editor.EditHandler;
import app.editor.ShapeObject;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;

/**
 * 插入对象,可用于插入和移除
 * */
public final class InsertObjectEdit extends EAbstractUndoableEdit {

	private ShapeObject[] objs;    	// 插入 PPTObject 的列
	/**
	 * 索引
	 */
	private int index;
	/**
	 * 对象列 undo的时候得到
	 */
	private int[] cols;
	/**
	 * 幻灯片
	 */
	private BasicSlide slide;
	/**
	 * 模型
	 */
	private Presentation model;
	/**
	 * 0是一般事件，1是宏需要组合
	 */
	private int insertType;
	
	/**
	 * Set while the shapes are out of the slide, so clear() frees them only then.
	 */
	private boolean needClear;

	public InsertObjectEdit(BasicSlide slide, ShapeObject obj) {
		// Without an index, the shapes are appended after the slide's current objects.
		this(slide, new ShapeObject[]{obj}, slide.getObjectCount(), 0);
	}

	public InsertObjectEdit(BasicSlide slide, ShapeObject obj, int index) {
		this(slide, new ShapeObject[] { obj }, index, 0);
	}
	
	public InsertObjectEdit(BasicSlide slide, ShapeObject obj, int index,int insertType) {
		this(slide, new ShapeObject[] { obj }, index, insertType);
	}

	public InsertObjectEdit(BasicSlide slide, ShapeObject[] objs, int index) {
		this(slide, objs, index, 0);
	}
	
	
	public InsertObjectEdit(BasicSlide slide, ShapeObject[] objs, int index,int insertType) {
		this.slide = slide;
		this.objs = objs;
		this.index = index;
		this.insertType=insertType;
		model = slide.getParent();
	}

	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		// An edit of insertType 1 never frees its shapes on clear.
		if(insertType==1)
			needClear=false;
		if (needClear && slide != null) {
			DoorsSheet sh = slide.getSheet().getAuxSheet();
			for (int i = 0; i < objs.length; i++) {
				objs[i].clear(sh,49,
						sh.getID());
				sh.modifyCellObject(49, objs[i]
				                                              .getColumnNumber(), null);
			}
		}

		slide = null;
		objs = null;
		cols = null;
		model = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		needClear=false;
		slide.addObject(index, cols);
		if (model.getViewIndex() != 3) {
			DoorsSheet sh = model.getAuxSheet();
			EditHandler handler = model.getMediator().getView();
			for (int i = 0; i < cols.length; i++) {
				// Each reinserted shape is looked up in the auxiliary sheet by its saved column so
				// the editor view can select it.
				ShapeObject grp = (ShapeObject) sh.getCellObject(49, cols[i]);
				grp.setSelected(handler, true);
			}
		}
		if(insertType==0){
			ObjectChangeEvent ev = new ObjectChangeEvent(slide,
					200, objs);
			slide.getParent().fireObjectChangeEvent(ev);
		}
		return true;
	}

	@Override
	public boolean undo() {
		// Media is stopped before the base check, so it stops even when super.undo() refuses.
		model.getMediator().stopMedia();
		if (!super.undo())
			return false;
		needClear=true;
		cols = new int[objs.length];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = objs[i].getColumnNumber();
		}
		slide.removeObject(objs);
		if(insertType==0 || insertType==1){
			if(model.getMediator().getView()!=null){
				model.getMediator().getView().stopEdit();
				model.getMediator().getView().setLineEdit(false);
			}
			ObjectChangeEvent ev = new ObjectChangeEvent(slide,
					201, objs);
			// For insertType 1 the event is sent with setDealMacro(false).
			if(insertType==1)ev.setDealMacro(false);
			model.fireObjectChangeEvent(ev);
		}
		
		return true;
	}
}
