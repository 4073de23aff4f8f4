/*
 * Undoable edit that swaps a list's whole filter state with a stored snapshot. Each undo or redo
 * deep-copies the current state and installs a deep copy of the snapshot. It then clears the
 * list's view and keeps the copied current state as the next snapshot.
 */
package emo.ss.list;

import emo.commonkit.SheetUtils;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.FilterState;
import emo.ss.dialog.filter.AutoFilter;

public class ListFilterEdit extends EAbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;
	
	private FilterState afd;//筛选改变之前的筛选状态
	private ListObject list;
	
	public ListFilterEdit(FilterState afd, ListObject list) {
		this.afd = afd;
		this.list = list;
	}
	
	private void undoOrRedo(){
		FilterState tmpAfd = (FilterState) SheetUtils.deepCopy(list.getFilterData());
		
		// A copied state without an AutoFilter gets an empty one so the flag can be set on it.
		AutoFilter befFilter = tmpAfd.getAutoFilter();
		if(befFilter == null) {
			befFilter = new AutoFilter();
			tmpAfd.setAutoFilter(befFilter);
		}
		befFilter.hasUodo = true;
		
		list.setFilterData((FilterState)SheetUtils.deepCopy(afd));
		list.setListView(null);
		
		//交换，使能够redo\Undo
		afd = tmpAfd;
		befFilter.hasUodo = false;
	}
	
	@Override
	public void clear() {
		super.clear();
		clearData();
	}
	
	void clearData() {
		afd = null;
	}
	
	@Override
	public boolean redo() {
		boolean b = super.redo();
		if(!b) return false;
		undoOrRedo();
		return true;
	}
	
	@Override
	public boolean undo() {
		boolean b = super.undo();
		if(!b) return false;
		undoOrRedo();
		return true;
	}
}
