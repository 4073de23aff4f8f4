/*
 * Undo record for clearing a shape's content. The constructor keeps the content object and the
 * shape's data pointer column. Redo detaches the content by setting the pointer to -1, and undo
 * points back to the kept column, so the content stays in the sheet while the edit exists.
 * needClear records whether the content is detached when clear runs, and only in that case does
 * clear free it. Both directions fire an object change event with code 203 and call
 * PasteLinkUtils.removeLinkFromCell on the shape.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.pg.model.slide.BasicSlide;
import emo.system.link.pastelink.PasteLinkUtils;

public final class ClearContentEdit extends EAbstractUndoableEdit {
    
    private Object content;
    private int contentCol;
    private int oldObjType;
    private ShapeObject obj;
    private boolean needClear = true;
    public ClearContentEdit(ShapeObject obj){
        super();
        this.obj = obj;
        content = obj.getDataByPointer();
        this.contentCol = obj.getDataPointer();
        // Placeholders of type 20 change object type when cleared, so their type is saved for
        // undo. For other shapes oldObjType stays 0 and is never read.
        if(obj.getPlaceHolderType() == 20){
        	oldObjType = obj.getObjectType();
        }
    }
    
    public void clear() {
        super.clear();
        // After undo the content is in use again and must be kept. After construction or redo it
        // is detached, so it is released through its own clear on kind 48, and the cell at
        // contentCol is nulled.
        if (needClear) {
            if (obj != null && content != null) {
                final DoorsSheet sheet = obj.getCellObjectSheet();
                ((DoorsAttribute)content).clear(sheet, 48, sheet.getID());
                sheet.modifyCellObject(48, contentCol, null);
            }
        }
        obj = null;
        content = null;
    }
    
    public boolean redo(){
    	if (!super.redo()) {
            return false;
        }
        needClear = true;
        obj.setDataPointer(-1);
        // While empty, a type-20 placeholder takes object type 14.
        if(obj.getPlaceHolderType() == 20){
        	obj.setObjectType(14);
        }
        ObjectChangeEvent ce = new ObjectChangeEvent((BasicSlide)obj.getParent(), 203, obj);
        ((BasicSlide)obj.getParent()).getParent().fireObjectChangeEvent(ce);
        PasteLinkUtils.removeLinkFromCell(obj);
        return true;
    }
    
    public boolean undo(){
    	if (!super.undo()) {
    		return false;
    	}
    	needClear = false;
    	obj.setDataPointer(contentCol);
    	if(obj.getPlaceHolderType() == 20){
    		obj.setObjectType(oldObjType);
    	}
    	ObjectChangeEvent ce = new ObjectChangeEvent((BasicSlide)obj.getParent(), 203, obj);
    	((BasicSlide)obj.getParent()).getParent().fireObjectChangeEvent(ce);
    	PasteLinkUtils.removeLinkFromCell(obj);
    	return true;
    }
}
