/*
 * Undoes and redoes a change to one document element, either its attribute ID or its
 * other-attribute array, depending on type. The constructor snapshots the current value before the
 * change is applied. Undo and redo both call the same swap, which writes the stored value into the
 * element and keeps the value it replaced, so each call toggles between the two states and relies
 * on calls alternating.
 */
package emo.pg.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;

import app.editor.ShapeObject;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.control.TextObject;

/**
 * 修改元素属性的Edit
 *
 */
public class ElementChangeEdit extends EAbstractUndoableEdit {
	
	public static final int ATTRID = 0;
	public static final int OTHERS = 1;
	
	private Document2 doc;
	private Element2 ele;
	private TextObject to;
	private int type; // 0：属性ID ， 1：其他属性
	private short[] others;
	private Object value;

	public ElementChangeEdit(Document2 doc, Element2 ele, int type) {
		this(doc, ele, type, null);
	}

	public ElementChangeEdit(Document2 doc, Element2 ele, int type, TextObject to) {
		this.doc = doc;
		this.ele = ele;
		this.type = type;
		this.to = to;
		initData();
	}

	/**
	 * For a type other than 0 or 1 nothing is stored, and the swap then does nothing.
	 */
	private void initData() {
		switch (type) {
		case ATTRID:
			value = ele.getAttrsID();//当前属性ID
			break;
		case OTHERS:
			others = ele.getOtherAttr();
			break;
		}
	}

	private void unredo() {

		switch (type) {
		case ATTRID:
			Integer t = ele.getAttrsID();
			ele.setAttrsID((Integer)value, doc);
			int level; //应用级别
			// The level passed to the shared attribute library depends on the element type, and
			// the numbers are used as given.
			if(ele.getElementType() == 101){
				level = 268435468;
			}else if(ele.getElementType() == 111){
				level = 268435469;
			}else{
				level = 268435470;
			}
			int sheet = doc.getSysSheet().getID();
			
			// The shared library's reference is moved from the replaced ID to the restored one,
			// with both sides in the system sheet.
			doc.getSharedAttrLib().replaceAttrRef(level, t, sheet, level, (Integer)value, sheet);
			
			if(to != null){
				ShapeObject so = to.getSolidObject();
				if(so != null){
					// 置自动设置文本容器大小的标志
					so.setWantResetContentSize();
				}
			}
			// Keeping the replaced ID makes the next call swap back.
			value = t;
			break;
		case OTHERS:
			short[] s = ele.getOtherAttr();
			ele.setOtherAttr(others);
			// A copy of the replaced array is kept for the next swap; a null array is kept as
			// null.
			if(s != null){
				others = new short[s.length];
				System.arraycopy(s, 0, others, 0, s.length);
			} else {
				others = s;
			}
			
			break;
		}
	}

	@Override
	public void clear() {
		super.clear();
		doc = null;
		ele = null;
		to = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		this.unredo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		this.unredo();
		return true;
	}

}
