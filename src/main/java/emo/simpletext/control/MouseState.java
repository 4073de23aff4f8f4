package emo.simpletext.control;

import com.android.java.awt.Point;

/**
 * Pointer state for one SimpleTextView. It starts ready and not dragging, with position -1 and action
 * type 0.
 */
public class MouseState {
	private SimpleTextView owner;

	private boolean ready;
	private boolean dragging;
	private int position;
	
	/**
	 * Static, so setInhibit and setInhibitFlag on any instance change the flag for every
	 * MouseState.
	 */
	private static boolean inhibit;
	
	private Point downPoint;
	private Point lastPoint;
	
	private byte actionType;
	
	public MouseState(SimpleTextView edit) {
		downPoint = new Point();
		lastPoint = new Point();
		actionType = 0;
		ready = true;
		dragging = false;
		position = -1;
        this.owner = edit;
	}
	
	public boolean isReady() {
		return ready;
	}

	public void setPending(boolean pending) {
	}
	
	public void setPassive(boolean passive) {
	}
	
	public void setLocked(boolean locked) {
	}
	
	public byte getActionType() {
		return actionType;
	}
	
	public MouseInputHandler getViewInfo(){
		if(owner == null || owner.getViewState() == null) {
			return null;
		}
		return owner.getViewState().getMVInfo();
	}
	
	public int getPosition(){
		return position;
	}

	/**
	 * What the last press hit: the table under the down point (the offset the view's mouse
	 * handler finds there), or none. PAction's Escape leaves table editing when it is a table.
	 */
	public HitInfo getHitInfo() {
		MouseInputHandler handler = getViewInfo();
		Object hit = null;
		if (handler != null && owner.getDocument() != null) {
			long offset = handler.getOffsetAt(downPoint, true);
			if (offset >= 0) {
				hit = emo.interfacekit.table.TableUtils.findTableAt(offset, owner.getDocument());
			}
		}
		return new HitInfo(hit);
	}

	/** The object a press hit (see getHitInfo). */
	public static final class HitInfo {
		private final Object object;

		HitInfo(Object object) {
			this.object = object;
		}

		public Object getObject() {
			return object;
		}
	}

	public Point getDownPoint() {
		return downPoint;
	}

	public boolean isDragging() {
		return dragging;
	}

	public Point getLastPoint() {
		return lastPoint;
	}
	
	public static boolean getInhibit() {
		return inhibit;
	}
	
	/**
	 * After release, getViewInfo returns null, and getDownPoint and getLastPoint return null until
	 * they are set again.
	 */
	public void release() {
		downPoint = null;
		owner = null;
		lastPoint = null;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public void setActionType(byte actionType) {
		this.actionType = actionType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDownPoint(Point downPoint) {
		this.downPoint = downPoint;
	}

	public void setLastPoint(Point lastPoint) {
		this.lastPoint = lastPoint;
	}

	public void setInhibit(boolean inhibited) {
		MouseState.inhibit = inhibited;
	}
	
	public void setInhibitFlag(boolean value){
		inhibit = value;
	}

}
