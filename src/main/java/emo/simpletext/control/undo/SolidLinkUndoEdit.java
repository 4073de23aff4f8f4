/*
 * Records and replays changes to chains of shapes whose text flows from one shape to the next:
 * linking a shape to a following one, unlinking it, and deleting shapes out of chains. undoType
 * picks the path; types 0 and 1 mirror each other, so one's redo is the other's undo. Delete
 * records (type 2) keep parallel per-chain arrays in which index i always names the same chain,
 * and the code reads them without bounds or null checks, so all of them must be filled before undo
 * or redo. Each path relinks shapes, moves text ranges, then fires a ShapeChangeEvent through the
 * mediator's model so the chained shapes are laid out again.
 */
package emo.simpletext.control.undo;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;

import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.ShapeHandleUtil;
import emo.simpletext.model.ComposeElement;

public class SolidLinkUndoEdit extends ECompoundEdit {
	private EditorController mediator;
	private ShapeObject selectSob;
	private ShapeObject nextSobOfSelect;
	// 撤销或重做类型
	private int undoType;
	/**
	 * Per chain, its shapes in link order before the delete; null turns the type 2 paths into
	 * no-ops.
	 */
	private ShapeObject[][] oldLinkObj;
	/**
	 * Per chain, the shapes still linked after the delete, in order; it must have at least as many
	 * rows as oldLinkObj.
	 */
	private ShapeObject[][] linkObjAfterDelete;
	/**
	 * Parallel to linkDeleteRange: on undo, shape [i][j] gets range [i][j] back.
	 */
	private ShapeObject[][] linkDeleteObj;
	private ComposeElement[][] linkDeleteRange;
	private boolean[] firstDelete;
	/**
	 * The old head's range, with its attribute ID and other attributes saved before the delete;
	 * all are indexed by chain.
	 */
	private ComposeElement[] firstRangeBeforeDel;
	private int[] firstRangeShareAttBefDel;
	private short[][] firstRangeOtherAttBefDel;

	/**
	 * Passed to the event both as the changed shapes and as the layout start.
	 */
	private ShapeObject[] startLayoutObj;
	// 当前第一个对象
	private ShapeObject[] currentFirstObj;
	// 删除第一个对象后所在range
	private ComposeElement[] firstRangeAfterDel;

	/**
	 * Leaves every shape and array null; a delete record built this way must get its arrays
	 * through the setters.
	 */
	public SolidLinkUndoEdit(EditorController mediator, int undoType) {
		this.mediator = mediator;
		this.undoType = undoType;
	}
	
	/**
	 * selectSob is the shape whose link to the next shape is made or broken.
	 */
	public SolidLinkUndoEdit(EditorController mediator,ShapeObject selectSob,ShapeObject nextSobOfSelect,int undoType) {
		this.mediator = mediator;
		this.selectSob = selectSob;
		this.nextSobOfSelect = nextSobOfSelect;
		this.undoType = undoType;
	}
	
	/**
	 * linkObjAfterDelete, firstRangeBeforeDel and the saved attributes still need setters, since
	 * both delete paths read them.
	 */
	public SolidLinkUndoEdit(EditorController mediator, ShapeObject[][] oldLinkObj,
			boolean[] firstDelete, ShapeObject[] startLayoutObj,
			ShapeObject[] currentFirstObj,ComposeElement[] firstRangeAfterDel, int undoType) {
		this.mediator = mediator;
		this.oldLinkObj = oldLinkObj;
		this.firstDelete = firstDelete;
		this.startLayoutObj = startLayoutObj;
		this.currentFirstObj = currentFirstObj;
		this.firstRangeAfterDel = firstRangeAfterDel;
		this.undoType = undoType;
	}
	
	
	/**
	 * Rebuilds the post-delete chains, cuts any link leading out of their ends, and moves the
	 * head's range onto the new head.
	 */
	private void redoDelSob() {
		if(oldLinkObj != null){// 如果有链对象
			int linkArrCount = linkObjAfterDelete.length;
			for(int i=0;i<linkArrCount;i++){
				int count = linkObjAfterDelete[i].length;
				for(int j=0;j<count-1;j++){
					linkObjAfterDelete[i][j].setNextSolidInLink(linkObjAfterDelete[i][j+1]);
					linkObjAfterDelete[i][j+1].setPreSolidInLink(linkObjAfterDelete[i][j]);
				}
				// 重做时，把首尾结释放掉
				if(count > 0){
					// Example: chain A-B-C with A deleted gives {B,C}; after undo B.pre still
					// points to A, so both ends of A-B are cleared here.
					ShapeObject temp = linkObjAfterDelete[i][0].getPreSolidInLink();
					if(temp != null){
						linkObjAfterDelete[i][0].setPreSolidInLink(null);
						temp.setNextSolidInLink(null);
					}
					temp = linkObjAfterDelete[i][count-1].getNextSolidInLink();
					if(temp != null){
						linkObjAfterDelete[i][count-1].setNextSolidInLink(null);
						temp.setPreSolidInLink(null);
					}
				}
				// 删除第一个，要把text另存的range覆盖过去
				if(firstDelete[i]){
					if(linkObjAfterDelete[i].length > 0){
						// The view is detached while the new head takes the old head's range and
						// attached again afterwards; the old head's editing range is then cleared.
						TextObjectEditor ed = (TextObjectEditor) linkObjAfterDelete[i][0].getDataByPointer();
						ed.getEWord().getUI().getView().detachFrom(linkObjAfterDelete[i][0]);
						ed.changeRange(firstRangeBeforeDel[i],false);
						ed.getEWord().getUI().getView().attachTo(linkObjAfterDelete[i][0]);
					}
					((TextObjectEditor) oldLinkObj[i][0].getDataByPointer())
							.setEditingRange(null, null);
				}
			}
			
			// One event covers every chain, built from startLayoutObj.
			ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),startLayoutObj, true, 2);
			event.setLayoutObjForLink(startLayoutObj);
			mediator.getModel().fireStateChangeEvent(event);
		}
	}
	
	/**
	 * Restores each chain from oldLinkObj, then gives every shape whose range moved during the
	 * delete its own range back.
	 */
	private void undoDelSob() {
		if(oldLinkObj != null){// 如果有链对象
			int count = oldLinkObj.length;
			for(int i=0;i<count;i++){
				
				int arrCount = oldLinkObj[i].length;
				// 删除的对象所在链表，有原关系的，要重做连接关系
				for(int j=0;j<arrCount-1;j++){
					oldLinkObj[i][j].setNextSolidInLink(oldLinkObj[i][j+1]);
					oldLinkObj[i][j+1].setPreSolidInLink(oldLinkObj[i][j]);
					
				}
				// 删除第一个，要把text另存的range覆盖过去
				if(firstDelete[i]){
					// 从第一个的对象上找回text另存的range
					if(currentFirstObj[i] != null){
						// The current head first gets back the range it owned after the delete,
						// freeing the saved range for the old head.
						TextObjectEditor ed = (TextObjectEditor) currentFirstObj[i].getDataByPointer();
						ed.getEWord().getUI().getView().detachFrom(currentFirstObj[i]);
						ed.changeRange(firstRangeAfterDel[i],false);
						ed.getEWord().getUI().getView().attachTo(currentFirstObj[i]);
					}
					// The attributes captured before the delete are written onto the saved range
					// before the old head takes it again.
					firstRangeBeforeDel[i].setAttrsID(this.getFirstRangeShareAttBeforeDelInIndex(i),null);// 更新AttrsID
					firstRangeBeforeDel[i].setOtherAttr(this.getFirstRangeOtherAttBeforeDelInIndex(i));// 更新其他属性
					// 设置旧对象的range
					((TextObjectEditor) oldLinkObj[i][0].getDataByPointer())
							.changeRange(firstRangeBeforeDel[i], false);
					// 把删除对象中编辑的range重置
					if((linkDeleteObj != null) && (linkDeleteObj[i] != null)){
						int deleteCount = linkDeleteObj[i].length;
						for(int j=0;j<deleteCount;j++){
							if(linkDeleteObj[i][j] != null && linkDeleteObj[i][j] != null){
								((TextObjectEditor)linkDeleteObj[i][j]
										.getDataByPointer()).changeRange(linkDeleteRange[i][j], false);
							}
						}
					}
				}
				// Read for every chain, not only those whose head was deleted.
				if(linkObjAfterDelete[i].length == 1){ // 解链后剩一个对象时，重新调整大小
					ShapeHandleUtil.updateTextSize(linkObjAfterDelete[i][0], mediator);
				}
			}
			ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),startLayoutObj, true, 10);
			event.setLayoutObjForLink(startLayoutObj);
			mediator.getModel().fireStateChangeEvent(event);
		}
	}

	/**
	 * Drops every reference so a dead edit holds no shapes or ranges.
	 */
	@Override
	public void die() {
		super.die();
		selectSob= null;
		nextSobOfSelect= null;
		mediator= null;
		oldLinkObj= null;
		linkObjAfterDelete= null;
		linkDeleteObj= null;
		linkDeleteRange= null;
		firstDelete= null;
		firstRangeShareAttBefDel= null;
		firstRangeOtherAttBefDel= null;
		startLayoutObj= null;
		currentFirstObj= null;
		firstRangeAfterDel= null;
		firstRangeBeforeDel= null;
	}

	public short[] getFirstRangeOtherAttBeforeDelInIndex(int index) {
		return firstRangeOtherAttBefDel[index];
	}

	public int getFirstRangeShareAttBeforeDelInIndex(int index) {
		return firstRangeShareAttBefDel[index];
	}

	/**
	 * Always reports content, so the record counts even with no child edits.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	public boolean isFirstDeleteInIndex(int index) {
		return firstDelete[index];
	}

	@Override
	public boolean isSignificant() {
		return true;
	}

	/**
	 * The parent's redo runs first; if it fails nothing here runs.
	 */
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		switch (undoType) {
		case 0: { // 生成链移动
			// A null result makes redo return false after the parent's redo has already run.
			ShapeObject []sobs = SolidLinkUtils.linkSolids(selectSob,nextSobOfSelect);
			if (sobs == null) {
				return false;
			}
			if(sobs.length > 0){
					int count = sobs.length;
					if(count > 1){
						// 针对超链接多个对象间文字数字符重新调整大小
						for(int i=1;i<count;i++){
							ShapeHandleUtil.updateTextSize(sobs[i], mediator);
						}
					}
					ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),sobs, true, 10);
					event.setLayoutObjForLink(sobs);
					mediator.getModel().fireStateChangeEvent(event);
			} 
			break;
		} 
		case 1: // 解链移动
			// detachNext yields the shape that was next, or null; both shapes join the event when
			// there is one.
			ShapeObject temp = SolidLinkUtils.detachNext(selectSob);
			ShapeObject []changeObjects = null;
			if(temp != null){
				changeObjects = new ShapeObject[]{selectSob,temp};
			}else{
				changeObjects = new ShapeObject[]{selectSob};
			}
			ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),changeObjects, true, 11);
			event.setLayoutObjForLink(changeObjects);
			mediator.getModel().fireStateChangeEvent(event);
			break;
		case 2: // 删除
			// Falls through to default, which only breaks.
			redoDelSob();
		default:
			break;
		}
		return true;
	}

	public void setDeleteLinkRange(ComposeElement[][] ranges) {
		this.linkDeleteRange = ranges;
	}

	public void setDeleteLinkobj(ShapeObject[][] linkObjs) {
		this.linkDeleteObj = linkObjs;
	}

	/**
	 * Per-index setters write into an existing array, so the whole-array setter or a constructor
	 * must have created it.
	 */
	public void setDeleteLinkobjInIndex(ShapeObject[] linkObj, int index) {
		this.linkDeleteObj[index] = linkObj;
	}

	public void setDeleteRangeInIndex(ComposeElement[] range, int index) {
		this.linkDeleteRange[index] = range;
	}

	public void setFirstDeleteFlag(boolean[] firstDelete) {
		this.firstDelete = firstDelete;
	}

	public void setFirstDeleteInIndex(boolean first, int index) {
		this.firstDelete[index] = first;
	}

	public void setFirstObjAfterDelOfIndex(ShapeObject firstObj, int index) {
		this.currentFirstObj[index] = firstObj;
	}

	public void setFirstObjectAfterDel(ShapeObject[] firstObjs) {
		this.currentFirstObj = firstObjs;
	}

	public void setFirstRangeAfterDel(ComposeElement[] firstRange) {
		this.firstRangeAfterDel = firstRange;
	}

	public void setFirstRangeAfterDelOfIndext(ComposeElement range, int index) {
		this.firstRangeAfterDel[index] = range;
	}

	public void setFirstRangeOtherAttBeforeDel(short[][] otherArrts) {
		this.firstRangeOtherAttBefDel = otherArrts;
	}

	public void setFirstRangeOtherAttBeforeDelInIndex(short[] otherArrt,
			int index) {
		this.firstRangeOtherAttBefDel[index] = otherArrt;
	}

	public void setFirstRangeShareAttBeforeDel(int[] ranges) {
		this.firstRangeShareAttBefDel = ranges;
	}

	public void setFirstRangeShareAttBeforeDelInIndex(int range, int index) {
		this.firstRangeShareAttBefDel[index] = range;
	}

	public void setLinkObjAfterDelete(ShapeObject[][] linkObjs) {
		this.linkObjAfterDelete = linkObjs;
	}

	public void setLinkObjAfterDeleteInIndex(ShapeObject[] linkObj, int index) {
		this.linkObjAfterDelete[index] = linkObj;
	}

	public void setOldLinkObj(ShapeObject[][] linkObjs) {
		this.oldLinkObj = linkObjs;
	}

	public void setOldLinkObjInIndex(ShapeObject[] linkObj, int index) {
		this.oldLinkObj[index] = linkObj;
	}

	public void setRangeBeforeDelOfIndext(ComposeElement ranges, int index) {
		this.firstRangeBeforeDel[index] = ranges;
	}

	public void setRangeBeforeDelOfIndext(ComposeElement[] ranges) {
		this.firstRangeBeforeDel = ranges;
	}

	public void setStartLayoutObj(ShapeObject[] startObjs) {
		this.startLayoutObj = startObjs;
	}

	public void setStartLayoutObjOfIndex(ShapeObject startObj, int index) {
		this.startLayoutObj[index] = startObj;
	}

	/**
	 * Mirrors redo: type 1 is undone by linking and type 0 by detaching.
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		switch (undoType) {
		case 1: { // 生成链移动
			ShapeObject []sobs = SolidLinkUtils.linkSolids(selectSob,nextSobOfSelect);
			if (sobs == null) {
				return false;
			}			
			if(sobs.length > 0){
				if(sobs.length > 1){
					for(int i=1;i<sobs.length;i++){
						ShapeHandleUtil.updateTextSize(sobs[i], mediator);
					}
				}
				ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),sobs, true, 10);
				event.setLayoutObjForLink(sobs);
				mediator.getModel().fireStateChangeEvent(event);
			}
			break;
		} 
		case 0: { // 解链移动
			ShapeObject temp = SolidLinkUtils.detachNext(selectSob);
			ShapeObject []changeObjects = null;
			if(temp != null){
				changeObjects = new ShapeObject[]{selectSob,temp};
			}else{
				changeObjects = new ShapeObject[]{selectSob};
			}
			ShapeChangeEvent event = ShapeChangeEvent.getEvent(mediator.getView(),changeObjects, true, 11);
			event.setLayoutObjForLink(changeObjects);
			mediator.getModel().fireStateChangeEvent(event);
			break;
		} 
		case 2:
			// Falls through to default, which only breaks.
			this.undoDelSob();
		default:
			break;
		}
		return true;
	}

}
