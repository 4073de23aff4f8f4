/*
 * Accumulates pending table changes for one sheet as a bitmask of event flags plus a cell range.
 * The range widens while flags are pending. The setEvent overloads OR flags in, removeEvent clears
 * them, and resetEvent zeroes every field. SheetTableListener.tableChanged receives this event.
 */
package emo.interfaces.ss;

import java.util.EventObject;

/**
 * 表格模型事件
 *
 */
public class ETableModelEvent extends EventObject {
	/** 触发事件的Sheet的ID */
	private int sheetID;
	
	/** 触发事件的SheetView的ID */
	private int sheetViewID;
	
	/** 单元格更新的起始行 */
	private int startRow;
	
	/** 单元格更新的结束行 */
	private int endRow;
	
	/** 单元格更新的起始列 */
	private int startColumn;
	
	/** 单元格更新的结束列 */
	private int endColumn;
	
	/** 触发事件的表格事件类型（按位组合） */
	private long events;

	public ETableModelEvent(Object source) {
		super(source);
	}

	public long getEvents() { return this.events; }

	public int getSheetID() { return this.sheetID; }

	public int getSheetViewID() { return this.sheetViewID; }

	public int getStartColumn() { return this.startColumn; }

	public int getStartRow() {
		return startRow;
	}

	public void removeEvent(int sheetID, long events) {
		this.sheetID = sheetID;
		// XOR with all ones is the bitwise complement, so the AND clears only the given bits; for
		// example, 0b1011 with 0b0010 leaves 0b1001. The range is not shrunk.
		this.events &= (events ^ 0xFFFFFFFFFFFFFFFFL);
	}

	public void removeEvent(long events) {
		this.events &= (events ^ 0xFFFFFFFFFFFFFFFFL);
	}

	public void resetEvent() {
		startRow = startColumn = endRow = endColumn = sheetID = sheetViewID = 0;
		events = 0L;
	}

	public void setEvent(int sheetID, int startRow, int startColumn, int endRow, int endColumn, long events) {
		// Flags are tested before this call ORs its own in, so the first report after a reset
		// replaces the range and later ones widen it; rows 2-5 then rows 4-9 give rows 2-9.
		if (this.events == 0L) {
			this.startRow = startRow;
			this.startColumn = startColumn ;
			this.endRow = endRow;
			this.endColumn = endColumn;
		} else {
			this.startRow = Math.min(startRow, this.startRow);
			this.startColumn = Math.min(startColumn, this.startColumn);
			this.endRow = Math.max(endRow, this.endRow);
			this.endColumn = Math.max(endColumn, this.endColumn);
		}
		setEvent(sheetID, events);
	}

	public void setEvent(int sheetID, int startRow, int startColumn, long events) {
		setEvent(sheetID, startRow, startColumn, startRow, startColumn, events);
	}

	public void setEvent(int sheetID, int sheetViewID, long events) {
		this.sheetViewID = sheetViewID;
		setEvent(sheetID, events);
	}

	public void setEvent(int sheetID, long events) {
		
		this.sheetID = sheetID;
		this.events |= events;
	}

	public void setEvent(long events) { this.events |= events; }

	public void setSheetViewID(int sheetViewID) {
		this.sheetViewID = sheetViewID;
	}
}
