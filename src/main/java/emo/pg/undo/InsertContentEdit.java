/*
 * Undoable placement of content into an existing shape. Undo records the shape's data column, then
 * detaches the data. Redo reattaches the content by that column, or by picture path for type 0.
 * Both directions fire the same object-change event on the slide's presentation. The clearOld flag
 * remembers which direction ran last, so clear() releases only the data column the shape no longer
 * uses.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.slide.BasicSlide;

/**
 * 在PPT中,插入图片,图表,结束表时使用
 * */
public final class InsertContentEdit extends EAbstractUndoableEdit {
	private ShapeObject obj;
	private int contentType;       //图表,media
	int contentCol;                       //内容
	private String pictureFileName;
	/**
	 * True initially and after redo, false after undo; it selects whether clear() removes
	 * oldDataCol or newDataCol.
	 */
	private boolean clearOld=true;
	private int oldDataCol=-1;
	private int newDataCol=-1;

	public InsertContentEdit(ShapeObject obj, int contentType) {
		this(obj,contentType,-1);
	}
	public InsertContentEdit(ShapeObject obj, int contentType,int oldDataCol) {
		this.obj = obj;
		this.contentType = contentType;
		this.oldDataCol=oldDataCol;
	}

	public InsertContentEdit(ShapeObject obj, String pictureFileName) {
		this.obj = obj;
		this.contentType=obj.getObjectType();
		this.pictureFileName = pictureFileName;
	}

	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		// Example: after undo clearOld is false, so the column captured in undo is released; after
		// redo with the default oldDataCol of -1, nothing is removed.
		int col=clearOld?oldDataCol:newDataCol;
		//如果obj没有表,则不需要清除
		if(col>=0 && AttrUtil.isValidIndex(col) &&  obj.getCellObjectSheet()!=null)
			obj.getCellObjectSheet().modifyCellObject(48, col , null);
			
		obj=null;
	}

	@Override
	public boolean redo() {
		if(! super.redo())return false;
		clearOld=true;
		// Type 0 updates the path of the existing Picture when the shape still has data, otherwise
		// builds a new Picture from the file name; a null name leaves the shape empty.
		if (contentType == 0) {
			if (obj.getDataByPointer() != null){
				Picture pic=(Picture)obj.getDataByPointer();
				if(pic!=null){
					pic.setImagePath(pictureFileName);
				}
			}
			else if(pictureFileName!=null){
				Picture pic=new Picture(pictureFileName, obj.getCellObjectSheet());
				obj.setDataByPointer(pic);
			}
		} else if (contentType == 13) {
			// Redo turns type 13 into type 7, and undo sets it back to 13.
			obj.setObjectType(7);
			obj.setDataPointer(contentCol);
		}else if (contentType == 5||contentType == 6||contentType == 14) {
			obj.setDataPointer(contentCol);
		}
		ObjectChangeEvent ev = new ObjectChangeEvent((BasicSlide) obj.getParent(),
				203, obj);
		((BasicSlide) obj.getParent()).getParent().fireObjectChangeEvent(ev);
		return true;
	}

	@Override
	public boolean undo() {
		if(! super.undo())return false;
		clearOld=false;
		// Both fields take the column before the data is detached, so redo can restore it and
		// clear() can release it.
		newDataCol=obj.getDataPointer();
		contentCol= obj.getDataPointer();
		if (contentType == 0||contentType == 14) {
			obj.setDataByPointer(null);
		}else if(contentType == 13){
			obj.getParent().getParent().getMediator().stopAll();
			obj.setDataByPointer(null);
			obj.setObjectType(13);
			
		} else if (contentType == 5||contentType == 6) {
			obj.getParent().getParent().getMediator().stopMedia();
			obj.setDataByPointer(null);
		}
		ObjectChangeEvent ev = new ObjectChangeEvent((BasicSlide) obj.getParent(),
				203, obj);
		((BasicSlide) obj.getParent()).getParent().fireObjectChangeEvent(ev);
		return true;
	}

}
