/*
 * Undoes and redoes one property change on a placeholder shape, chosen by changeType: placeholder
 * type, text direction, layout position, body index or the position-modified flag. The caller
 * supplies both integer values. Redo writes newValue and undo writes oldValue through matching
 * branches. Text direction is the only case that does more than call a setter: it rebuilds the
 * text attributes, lays out the text again and recalculates the text box in the current view.
 */
package emo.pg.undo;

import app.editor.ShapeObject;

import emo.commonkit.TextAttrUtil;
import emo.commonpg.ViewChange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.control.TextObject;

/**
 * 占位符属性改变的Edit
 *
 */
public final class HolderChangeEdit extends EAbstractUndoableEdit {
	
	public static final int HOLDERTYPE = 0;
	public static final int TEXTDIRECTION = 1;
	public static final int LAYOUT_POSITION = 2;
	public static final int BODYINDEX = 3;
	public static final int POSITION_MODIFY = 4;
	
	ShapeObject holder;
	int changeType;
	int oldValue;
	int newValue;
	
	/**
	 * Nothing is read from the shape here, so oldValue must be the value the shape held before the
	 * change.
	 */
	public HolderChangeEdit(ShapeObject holder, int changeType, int oldValue, int newValue){
		this.holder = holder;
		this.changeType = changeType;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public void clear() {
		super.clear();
		holder = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		// An unknown changeType changes nothing, yet the call still returns true.
		if(changeType == HOLDERTYPE) {
			holder.setPlaceHolderType(newValue);
		} else if(changeType == TEXTDIRECTION) {
			// The direction is written into the shape's shared text attributes, and the resulting
			// reference is stored back on the shape.
			holder.setTextAttLib(TextAttrUtil.setTextDirection(
					holder.getShareAttLib(), holder.getTextAttRow(),holder.getTextAttLib(),newValue));
			// The shape's data must be a TextObject; the text is laid out again before the box is
			// recalculated, so the recalculation works on the new layout.
			TextObject to = (TextObject)holder.getDataByPointer();
			to.dolayout();
			ViewChange.recalcTextBox(holder, holder.getParent().getParent().getMediator().getView(), 0);
		} else if(changeType == LAYOUT_POSITION) {
			holder.setLayoutPosition(newValue);
		} else if(changeType == BODYINDEX) {
			holder.setBodyIndex(newValue);
		} else if(changeType == POSITION_MODIFY){
			// For POSITION_MODIFY the int encodes a flag: 0 means false and any other value means
			// true.
			holder.setPositionModify(newValue == 0 ? false : true);
		}
		return true;
	}


	@Override
	public boolean undo() {
		if (!super.undo())
		    return false;
		if(changeType == HOLDERTYPE) {
			holder.setPlaceHolderType(oldValue);
			
		} else if(changeType == TEXTDIRECTION) {
			holder.setTextAttLib(TextAttrUtil.setTextDirection(
					holder.getShareAttLib(), holder.getTextAttRow(),holder.getTextAttLib(),oldValue));
			TextObject to = (TextObject)holder.getDataByPointer();
			to.dolayout();
			ViewChange.recalcTextBox(holder, holder.getParent().getParent().getMediator().getView(), 0);
		} else if(changeType == LAYOUT_POSITION) {
			holder.setLayoutPosition(oldValue);
		} else if(changeType == BODYINDEX) {
			holder.setBodyIndex(oldValue);
		} else if(changeType == POSITION_MODIFY){
			holder.setPositionModify(oldValue == 0 ? false : true);
		}
		return true;
	}
}
