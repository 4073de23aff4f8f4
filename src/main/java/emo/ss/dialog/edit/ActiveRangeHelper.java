/*
 * Finds the cell range around the active cell, or around a given cell, of a worksheet by asking
 * CellAttrUtils to expand that cell, and reuses RangeEditHelper's address helpers.
 */
package emo.ss.dialog.edit;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.filter.CellAttrUtils;

public class ActiveRangeHelper extends RangeEditHelper{
	public static BasicRange getActiveRange(Worksheet sheet){
		return getRangeAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
	}
	public static BasicRange getRangeAt(Worksheet sheet, int row, int column){
		return CellAttrUtils.getExpandedRange(sheet, row, column);
	}
	protected ActiveRangeHelper(){
		super(null);
	}
}
