/*
 * Compound edit that, after its child edits are undone or redone, re-lays out and repaints the
 * text objects held by one shape and/or a shape array, looking one level into composite shapes.
 * recalceTextBox finds an EditHandler and drives the two recalOne variants; it does nothing when
 * no view is found. startEvent decides whether each text's editor view events are started before
 * layout.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.solid.SolidLinkUtils;

import emo.doors.undo.ECompoundEdit;
import emo.doors.DoorsSheet;
import emo.graphics.function.ShapeFunctions;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;

import java.util.Vector;

/**
 * 文本框重新排版的编辑
 * 
 */
public class TextRecalcEdit extends ECompoundEdit {
	/*
	 * 模式对象
	 */
	protected SlideEditorHost pre;
	/* 相关的文本框或单个图形对象 */
	protected ShapeObject object;
	/* 相关的多个图形对象 */
	private ShapeObject[] objects;
	/**
	 * Defaults to true; setStartEvent turns it off so layout runs without starting view events.
	 */
	protected boolean startEvent = true;
	/**
	 * Captured at construction only when pre is non-null, otherwise 0; subclasses compare it with
	 * the current slide.
	 */
	protected int slideIndex;

	public TextRecalcEdit(SlideEditorHost pre, ShapeObject obj) {
		this.pre = pre;
		this.object = obj;
		if (pre != null) {
			slideIndex = pre.getCurrentSlideIndex();
		}
	}

	/**
	 * 
	 * @param pre
	 *            模式对象
	 * @param obj
	 *            图形对象数组
	 */
	public TextRecalcEdit(SlideEditorHost pre, ShapeObject[] obj) {
		this.pre = pre;
		this.objects = obj;
		if (pre != null) {
			slideIndex = pre.getCurrentSlideIndex();
		}

	}

	/**
	 * 
	 * @param obj
	 *            要重新计算的图形对象，此对象是文本对象或包含文本对象的组合图形
	 * @param view
	 *            主视图类
	 */
	private void recalOne(ShapeObject obj, EditHandler view) {
		// Only direct children of a composite are checked for text objects.
		if (obj.isComposite()) {
			ShapeObject[] objs = obj.getObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					ShapeEditor data = objs[i].getDataByPointer();
					if (data instanceof TextObject) {
						TextObject t=(TextObject) data;
						// With startEvent, layout is skipped when the editor's view already has
						// this text's view as its child. Without startEvent, layout always runs.
						if(startEvent){
							SimpleTextView e=t.getEWord();
							e.startViewEvent();
							if(e.getUI().getView().getChildView()!=t.getView()){
								t.dolayout();
							}
						}else{
							t.dolayout();
						}
						// Recalculates the box with mode 2. For application type 2, any paste link
						// on the shape is also removed.
						emo.commonpg.ViewChange.recalcTextBox(objs[i], view, 2);
						if(view.getAppType()==2){
							PasteLinkUtils.removeLinkFromCell(objs[i]);
						}
					}
				}
			}
		} else {
			ShapeEditor data = obj.getDataByPointer();
			if (data instanceof TextObject) {
				TextObject t=(TextObject) data;
				if(startEvent){
					SimpleTextView e=t.getEWord();
					e.startViewEvent();
					if(e.getUI().getView().getChildView()!=t.getView()){
						t.dolayout();
					}
				}else{
					t.dolayout();
				}
				emo.commonpg.ViewChange.recalcTextBox(obj, view, 2);
				if(view.getAppType()==2){
					PasteLinkUtils.removeLinkFromCell(obj);
				}
			}
		}
	}

	private void recalOne(ShapeObject[] objs, EditHandler view) {
		Vector links = null;
		// Null entries are skipped. Unlike the single-shape version, every text found here is laid
		// out unconditionally.
		for (int j = 0; j < objs.length; j++) {
			ShapeObject obj=objs[j];
			if (obj == null)
				continue;
			if (obj.isComposite()) {
				ShapeObject[] os = obj.getObjects();
				if (os != null) {
					for (int i = 0; i < os.length; i++) {
						ShapeEditor data = os[i].getDataByPointer();
						if (data instanceof TextObject) {
							TextObject t=(TextObject) data;
							if(startEvent){
								SimpleTextView e=t.getEWord();
								e.startViewEvent();
							}
							t.dolayout();
							emo.commonpg.ViewChange.recalcTextBox(os[i], view ,2);
							if(view.getAppType()==2){
								PasteLinkUtils.removeLinkFromCell(os[i]);
							}
						}
					}
				}
			} else {
				ShapeEditor data = obj.getDataByPointer();
				if (data instanceof TextObject) {
					// For application type 1, linked text shapes get dolayout(false). Each is
					// mapped to the first solid in its link, collected without duplicates. For
					// example, two linked boxes sharing first solid S give links = [S], and S is
					// fully laid out once after the loop.
					if(view.getAppType()==1&&emo.commonkit.ShapeHelper.isLinked(obj)){
						if (links == null) {
							links = new Vector();
						}
						((TextObject)data).dolayout(false);
						ShapeObject s = SolidLinkUtils.getFirstSolidInLink(obj);
						if (!links.contains(s)) {
							links.add(s);
						}
					}else{
						TextObject t=(TextObject) data;
						// View events here also require a non-null pre.
						if(startEvent&&pre!=null){
							SimpleTextView e=t.getEWord();
							e.startViewEvent();
						}
						t.dolayout();
						emo.commonpg.ViewChange.recalcTextBox(obj, view ,2);
						if(view.getAppType()==2){
							PasteLinkUtils.removeLinkFromCell(obj);
						}
					}
					
				}
			}
		}
		if (links != null) {
			for (int i = 0; i < links.size(); i++) {
				if(((ShapeObject)links.get(i)).getDataByPointer() instanceof TextObject){
					((TextObject)((ShapeObject)links.get(i)).getDataByPointer()).dolayout();
				}
			}
		}
	}

	/**
	 * 把要更新的obj加入到本UNDO中进行一起重算和刷新
	 * 
	 * @param fs
	 *            新的要更新的图形对象数组
	 */
	public void addObject(ShapeObject[] fs) {
		// Appends to the current array; lengths 2 and 3 give a new array of 5. A null fs is
		// ignored once objects exists, but it is stored as-is when objects is null.
		if (objects == null) {
			this.objects = fs;
		} else if (fs != null) {
			ShapeObject[] ss = new ShapeObject[objects.length + fs.length];
			System.arraycopy(objects, 0, ss, 0, objects.length);
			System.arraycopy(fs, 0, ss, objects.length, fs.length);
			objects = ss;
		}
	}

	public void clear() {
		object = null;
		objects = null;
		pre = null;

	}

	protected void recalceTextBox() {
		// 刷新之前应重新计算自适应文本框的内容高度
		EditHandler view = null;
		DoorsSheet ds = null;
		if (pre != null && pre.getMediator() != null) {
			view = pre.getMediator().getView();
			ds = pre.getMainSheet();
		}
		if (ds == null) {
			if (object != null) {
				ds = object.getCellObjectSheet();
			} else if (objects != null) {
				// Only the first shape is asked for its sheet, so the array is expected to be
				// non-empty.
				ds = objects[0].getCellObjectSheet();
			}
		}
		if (view == null && ds != null) {
			if (MainApp.getInstance().getActiveMediator() != null)
				view = MainApp.getInstance().getActiveMediator().getView();
		}
		if (view == null)
			return;
		// A single shape is updated and repainted before relayout. The array is laid out first and
		// repainted afterwards.
		if (object != null) {
			ShapeFunctions.updateShapes(new ShapeObject[] { object });
			view.repaint(new ShapeObject[] { object }, false);

			recalOne(object, view);
		}
		if (objects != null) {
			recalOne(objects, view);

			view.repaint(objects, false);
		}
	}

	/**
	 * 重做操作
	 */
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		recalceTextBox();
		return true;
	}

	public void setStartEvent(boolean startEvent) {
		this.startEvent = startEvent;
	}

	/**
	 * 撤销操作
	 */
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (pre != null) {
			int index = pre.getCurrentSlideIndex();
		}
		recalceTextBox();
		return true;
	}

}
