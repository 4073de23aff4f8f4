package emo.simpletext.view;

import java.util.EventObject;

public class LayoutEvent extends EventObject {
	
	private static final long serialVersionUID = -4366323836859155993L;

	//事件类型
	private int eventType;
	
	// 布局类型
	private int type;
	
	// 布局开始位置
	private long contentOffset = 0;
	
	private long footNoteOffset = 0;
	
	private long endNoteOffset = 0;

	public long footerStart;
	public long footerEnd;
	public long headerStart;
	public long headerEnd;
	/**
     * Constructs a LayoutEvent object.
     *
     * @param source the Object where the event originated
     * @exception IllegalArgumentException if source is null
     */
	public LayoutEvent(Object source) {
		// All three offsets start at 0 until changeEvent sets them.
		super(source);
	}

	/**
	 * Constructs a LayoutEvent object.
	 *
	 * @param source the Object where the event originated
	 */
	public LayoutEvent(Object source, int type) {
		super(source);
		this.type = type;
	}
	
	/**
	 * This reuses the event by overwriting its fields. eventType and the header and footer fields
	 * keep their earlier values.
	 */
	public void changeEvent(Object source, int type, long contentOffset, long footNoteOffset, long endNoteOffset) {
		this.source = source;
		this.type = type;
		this.contentOffset = contentOffset;
		this.footNoteOffset = footNoteOffset;
		this.endNoteOffset = endNoteOffset;
	}
	
	/**
	 * After this call getSource returns null until changeEvent sets a new source.
	 */
	public void dispose() {
		this.source = null;
	}

	/**
	 * 获取 布局开始位置.
	 */
	public long getContentOffset() {
		return contentOffset;
	}

	public long getEndNoteOffset() {
		return endNoteOffset;
	}

	public int getEventType() {
		return eventType;
	}

	/**
	 * 获取 布局开始位置.
	 */
	public long getFootNoteOffset() {
		return footNoteOffset;
	}

	/**
	 * 获取 布局类型.
	 */
	public int getType() {
		return type;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
}
