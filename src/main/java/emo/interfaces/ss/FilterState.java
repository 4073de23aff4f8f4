/*
 * Declares the state an automatic filter keeps for a sheet: its AutoFilter and start range, the
 * start and end columns and rows, int arrays set through setHides and setBlues, operators and sort
 * types held per index, and per-row SortCondition data. It also declares calls that bind the state
 * to a DoorsSheet and release it for a Worksheet.
 */
package emo.interfaces.ss;

import emo.commonobj.CellRange;
import emo.doors.DoorsSheet;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.data.SortCondition;

/**
 *
 *自动筛选
 */
public interface FilterState
{
	/**设置是否是自动筛选*/
	 void setAutoFilter(AutoFilter state);
	 /**自动筛选状态*/
	 boolean isAutoStatus();
	 AutoFilter getAutoFilter();
	 /**获得起始位置*/
	 CellRange getStartRange();
	 void setHides(int[] hides);
	 int[] getHides();
	 void setBlues(int[] blues);
	 int[] getBlues();
	 void setEndCol(int e);
	 void setEndRow(int endRow);
	 int getStartCol();
	 void setStartCol(int startColumn);
	 int getEndRow();
	 int getEndCol();
	 void setRow(int row);
	 int getRow();
	 void setOperator(int index, int operator);
	 void setOperator(int[] operator);
	 int getOperator(int index);
	 int[] getOperator();
	 boolean isShowAll();
	 void setSortType(int index, int sortType);
	 int getSortType(int sort);
	 void setFilteredData(int row, SortCondition hide);
	 void setFilteredData(SortCondition[] oldConditions);
	 void disposeDoors(Worksheet curSID);
	 int setDoors(DoorsSheet ds);
	 
}
