/*
 * Describes a detailed change to shapes on one slide. The Slide2 is the event source, with an int
 * change type, the changed ShapeObject array and a dealMacro flag that starts true.
 */
package emo.interfaces.pg.event;

import app.editor.ShapeObject;

import emo.interfaces.pg.Slide2;

import java.util.EventObject;

/**
 * 内容变更事件，详细的内容变动事件，用以描述各种细节的变动
 *
 */
public final class ObjectChangeEvent extends EventObject{

	private ShapeObject[] objects; // 变更的元素相关元素
	private int type; // 改变类型
	private boolean dealMacro = true;

	public ObjectChangeEvent(Slide2 slide, int type, ShapeObject obj) {
	    // Wraps the single object in a one-element array; a null object yields an array holding
	    // null, not a null array.
	    this(slide, type, new ShapeObject[]{obj});
	}

	public ObjectChangeEvent(Slide2 slide, int type, ShapeObject[] objs) {
		super(slide);
		this.type = type;
		this.objects = objs;
	}

	public int getEventType() {
        return type;
    }
	
	public ShapeObject[] getObjects() {
		return objects;
	}

	public boolean isDealMacro() {
		return dealMacro;
	}

	public void setDealMacro(boolean b) {
		dealMacro = b;
    }
}
