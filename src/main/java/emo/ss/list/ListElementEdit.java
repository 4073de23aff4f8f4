/*
 * Undoable edit for one property change on a ListObject, or several at once through a map. It
 * stores the value to put back. Each undo or redo writes that value into the list and keeps the
 * value it replaced, so a single swap routine serves both directions. Name changes are also passed
 * to the list's manager so it can rename its entry.
 */
package emo.ss.list;

import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;

import java.util.HashMap;

public class ListElementEdit extends EAbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;
	
	private int type = -1;//0范围 1标题 2汇总 3名称 4镶边 5筛选 6多项 8标题文字
	private ListObject list;
	private Object obj;
	
	/**Object:当前要改变的属性；type:改变的类型*/
	public ListElementEdit(ListObject list, Object obj, int type) {
		this.list = list;
		// A range is stored as a clone instead of the caller's instance; other types are stored as
		// given.
		if(type == 0)
			this.obj = ((BasicRange)obj).clone();
		else
			this.obj = obj;
		this.type = type;
	}
	
	private void undoRedo() {
		// 多项修改时在map中原地交换，obj保持不变
		Object tmp = obj;
		// Each branch reads the current value into tmp before writing obj, so the final assignment
		// leaves the replaced value ready for the next call; e.g. header true with obj false sets
		// the header to false and leaves obj true.
		if (type == 0) {// BasicRange
			tmp = (BasicRange) list.getRange().clone();
			list.setRange((BasicRange) obj);
		} else if (type == 1) {// boolean
			tmp = list.withHeader;
			list.withHeader = ((Boolean) obj).booleanValue();
		} else if (type == 2) {// boolean
			tmp = list.withTotal;
			list.withTotal = ((Boolean) obj).booleanValue();
		} else if (type == 3) {// String
			tmp = list.getName();
			list.setName((String) obj);
			// The manager is renamed from the old name held in tmp to the new one, after the list
			// itself has been renamed.
			list.listManager.rename((String) tmp, (String) obj);
	
		} else if (type == 4) {// boolean
			tmp = list.banded;
			list.banded = ((Boolean) obj).booleanValue();
	
		} else if (type == 5) {// 筛选
			tmp = list.hasFilter();
			list.setFilterEnabled(((Boolean) obj).booleanValue());
	
		} else if (type == 6) {
			HashMap<Integer, Object> map = (HashMap<Integer, Object>) obj;
			boolean changeRange = false, changeHeader = false, changeTotal = false,
					changeName = false, changeBanded = false, changeFilter = false;
			// This first pass only notes which keys are present and ignores any other key; the
			// swaps below then run in a fixed order, range first and filter last.
			for (int i : map.keySet()) {
				switch (i) {
				case 0:
					changeRange = true;
					break;
				case 1:
					changeHeader = true;
					break;
				case 2:
					changeTotal = true;
					break;
				case 3:
					changeName = true;
					break;
				case 4:
					changeBanded = true;
					break;
				case 5:
					changeFilter = true;
					break;
				}
			}
	
			if (changeRange) {
				BasicRange tmp1 = (BasicRange) list.getRange().clone();
				// The stored value is read before put overwrites it, so each key ends up holding
				// what the list had before this call.
				list.setRange((BasicRange) map.get(0));
				map.put(0, tmp1);
			}
			if (changeHeader) {
				boolean changeHeader1 = list.withHeader;
				list.withHeader = (Boolean) map.get(1);
				map.put(1, changeHeader1);
			}
			if (changeTotal) {
				boolean changeTotal1 = list.withTotal;
				list.withTotal = (Boolean) map.get(2);
				map.put(2, changeTotal1);
			}
			if (changeName) {
				String changeName1 = list.getName();
				list.setName((String) map.get(3));
				list.listManager.rename(changeName1, (String) map.get(3));
				map.put(3, changeName1);
			}
			if (changeBanded) {
				boolean changeBanded1 = list.banded;
				list.banded = (Boolean) map.get(4);
				map.put(4, changeBanded1);
			}
			if (changeFilter) {
				boolean changeFilter1 = list.hasFilter();
				list.setFilterEnabled((Boolean) map.get(5));
				map.put(5, changeFilter1);
			}
		}
		
		// Header texts sit outside the if-else chain but use the same swap.
		if(type == 8) {// 标题文字
			String[] original = list.getHeaders();
			list.setHeaders((String[])obj);
			tmp = original;
		}
		
		// For a type matched by no branch, tmp is still obj and nothing changes.
		obj = tmp;
	}
	
	@Override
	public void clear() {
		list = null;
		obj = null;
	}
	
	@Override
	public boolean redo() {
		boolean b = super.redo();
		if(!b) return false;
		undoRedo();
		return true;
	}
	
	@Override
	public boolean undo() {
		if(!super.undo()) return false;
		undoRedo();
		return true;
	}
}
