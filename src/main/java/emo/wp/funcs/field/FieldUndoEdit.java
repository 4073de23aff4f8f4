/*
 * Records one undoable field edit of three kinds: a change to a field's long property value, a
 * change to its short array, or the insertion or deletion of a run of sibling fields. For insert
 * and delete, the constructor captures the parent, previous and next fields around the run plus
 * each field's children. Undo and redo then put those fields into, or clear them from, the
 * document's aux sheet at the saved row (activate/passivate) and relink the sibling chain through
 * buildChain. Property edits only swap old and new values on the field.
 */
package emo.wp.funcs.field;

import emo.simpletext.func.field.Field;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.undo.UndoEdit2;

import java.util.Vector;

/**
 * 域的撤消/重做
 */
public class FieldUndoEdit extends UndoEdit2 {
	private FieldHandler handler;
	private Field[] fields;
	private Field[][] children;
	private Field parentField;
	private Field preField;
	private Field nextField;
	private Field field;
	
	private boolean isInsertField; //删除域时保存
	private int row; //删除域时保存
	
	//修改域属性时保存
	private long oldProtities;
	private long newProtities;
	private short[] oldOthers;
	private short[] newOthers;
	private boolean isChangeProtities;
	private boolean isChangeOthers;
	
	/**
	 * Undo writes oldProtities back to the field and redo writes newProtities.
	 */
	public FieldUndoEdit(Field field, long oldProtities, long newProtities){
		isChangeProtities = true;
		this.field = field;
		this.oldProtities = oldProtities;
		this.newProtities = newProtities;
	}
	
	/**
	 * Only the old array is supplied. The new array is captured from the field when undo runs, so
	 * redo is meaningful only after an undo.
	 */
	public FieldUndoEdit(Field field, short[] oldOthers){
		isChangeOthers = true;
		this.field = field;
		this.oldOthers = oldOthers;
	}
	
	/**
	 * 构造函数，保存删除域或插入域的相关信息
	 * @param fields		要删除或插入的域数组
	 * @param row			源域所在的行
	 * @param isInsertField 是否为插入域的撤消/重做
	 */
	public FieldUndoEdit(FieldHandler handler, Field[] fields, int row, boolean isInsertField) {
		this.handler = handler;
		this.fields = fields;
		this.row = row;
		this.isInsertField = isInsertField;
		// The neighbours come from the first field (parent, predecessor) and the last field
		// (successor) before any relinking, so fields must hold at least one element.
		parentField = fields[0].getParent(handler.getDocument());
        preField = this.fields[0].getPreField(this.handler.getDocument());
        nextField = this.fields[this.fields.length - 1].getNextField(this.handler.getDocument());
        initChildren();
	}
	
    /**
     * 在父，前，后域之间建立连接及在父域中记录其子域
     * 
     * @param isSave  在 undo 时为 true，在 redo 时为 false
     */
    private void buildChain(boolean isSave) {

        // True for undo of an insert (isSave true, isInsertField true) and redo of a delete (both
        // false). Either way the run leaves the chain; the other two cases put it back.
        if ((isSave && isInsertField) || (!isSave && !isInsertField)) {
            // 插入域的撤消或删除域的重做，去除这些域，连接前后域
        	if (preField != null) {
        		preField.setNextField(nextField);
            } else {
                // With no previous sibling the run began the parent's child list, so the parent's
                // first child becomes whatever followed the run.
                if (parentField != null) {
                    parentField.setChild(nextField);
                }
            }
            
            // At the end of the sibling list there is no successor whose back link needs updating.
            if (nextField == null)
            	return;
            
            nextField.setPreField(preField);

        } else {
            // 删除域的撤消或插入域的重做，重新连接这些域
            if (preField != null) {
            	preField.setNextField(fields[0]);
            } else {
                if (parentField != null) {
                    parentField.setChild(fields[0]);
                }
            }
            
            if (nextField == null)
            	return;
            
            nextField.setPreField(fields[fields.length - 1]);
        }
    }
    
	/**
	 * Fills children in parallel with fields through a shared Vector. An entry is left null when
	 * the vector is empty after getChildren, and activate/passivate skip such entries.
	 */
	private void initChildren(){
		Vector vector = new Vector();
		int len = fields.length;
		children = new Field[len][];
		for (int i = 0; i < len; i++){
			fields[i].getChildren(vector, handler.getDocument());
			if (vector.size() > 0)
				children[i] = (Field[])vector.toArray(new Field[1]);
		}			
			
	}
    
    /**
     * Clears the aux-sheet cell at the saved row and the field's own column, taking the field out
     * of the document.
     */
    private void passivate(Field field){
    	ElementUtil.setObject(handler.getDocument(), handler.getDocument().getAuxSheet(), 
    			row, field.getOwnCol(), null); 
    }
    
    public void activate() {
    	for (int i = 0; i < fields.length; i++) {
	    	activate(fields[i]);
	    	if (children != null && children[i] != null) {
	    		for (int j = 0; j < children[i].length; j++) {
	    			if (children[i][j] != null) {
	    				activate(children[i][j]);
	    			}
	    		}
	    	}
    	}
    }
    
    /**
     * Stores the field back into the same cell that passivate clears.
     */
    public void activate(Field field){
    	ElementUtil.setObject(handler.getDocument(), handler.getDocument().getAuxSheet(), 
    			row, field.getOwnCol(), field);   	
    }
    
	/**
	 * After this, handler and fields are null, so activate, passivate, undo or redo on an
	 * insert/delete edit would fail.
	 */
	public void dispose() {
		handler = null;
		fields = null;
		parentField = null;
		nextField = null;
		parentField = null;
		preField = null;
		oldOthers =null;
		newOthers =null;
	}
	
    public void passivate() {	
		for (int i = 0; i < fields.length; i++) {
	    	passivate(fields[i]);
	    	if (children != null && children[i] != null) {
	    		for (int j = 0; j < children[i].length; j++) {
	    			if (children[i][j] != null) {
	    				passivate(children[i][j]);
	    			}
	    		}
	    	}
    	}
    }

    @Override
    public boolean redo() {
    	// With neither flag set this is an insert/delete edit. Redo of an insert reactivates the
    	// fields, redo of a delete clears them, and buildChain(false) then relinks the siblings to
    	// match.
    	if(!isChangeProtities && !isChangeOthers){
			if (isInsertField) {
	    		activate();   	
	        } else {
	        	passivate();
	        }
			this.buildChain(false);
    	} else {
    		// Each property constructor sets only one flag, so checking isChangeOthers first picks
    		// the right value.
    		if(isChangeOthers)
    			field.setOthers(newOthers);
    		else
    			field.setProtities(newProtities);
    	}
        return true;
    }

    @Override
    public boolean undo() {
    	// Mirrors redo: undo of an insert clears the fields, undo of a delete restores them, then
    	// buildChain(true) relinks.
    	if(!isChangeProtities && !isChangeOthers){
			if (isInsertField) {
				passivate();
	        } else {
	        	activate();
	        }
			this.buildChain(true);
    	} else {
    		if(isChangeOthers) {
    			// This is the only place newOthers is set, which is why redo of an array change
    			// needs a prior undo.
    			newOthers = field.getOthers();
    			field.setOthers(oldOthers);
    		} else
    			field.setProtities(oldProtities);
    	}
        return true;
    }
}
