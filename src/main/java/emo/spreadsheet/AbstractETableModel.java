/*
 * Keeps three listener registries for a spreadsheet table model (table changes, sheet property
 * changes and formula-trace auditing) and an ID-sorted list of FunctionHandler objects. Each
 * private fire method walks its registry's class/listener pairs backwards and calls the listeners
 * of the matching type. The view-stamped notifications set the view ID on the shared event object
 * and then hand firing to the given Worksheet. dispose() empties and nulls every registry; after
 * that only the null-guarded remove methods remain usable.
 */
package emo.spreadsheet;

import com.cydetia.swing.event.EventListenerList;

import emo.interfaces.ss.ETableModelEvent;
import emo.interfaces.ss.FormulaTraceEvent;
import emo.interfaces.ss.FormulaTraceListener;
import emo.interfaces.ss.SheetEvent;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.Worksheet;
import emo.commonkit.SheetUtils;
import emo.ss.ctrl.SheetView;

import java.io.Serializable;
import java.util.Vector;

abstract class AbstractETableModel implements Serializable {
	private EventListenerList sheetListenerList = new EventListenerList();
	protected EventListenerList tableListenerList = new EventListenerList();
	private EventListenerList auditingListenerList = new EventListenerList();
	/**
	 * Reused for every notification; fireEvents and fireZoomChanged set its view ID before asking
	 * the sheet to fire.
	 */
	protected ETableModelEvent event = new ETableModelEvent(this);
	/**
	 * Kept sorted by ascending getFunID(); it stays null until the first registerFunListener call
	 * creates it.
	 */
	Vector<FunctionHandler> funVec;
	boolean resetFlag = true;
	boolean lastUndoFlag;

	private void fireChangeAuditing(FormulaTraceEvent e) {
		Object[] list = auditingListenerList.getListenerList();
		// The registry holds pairs, the listener class at i and the listener at i + 1, so the scan
		// starts at the last pair and steps back by two.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == FormulaTraceListener.class) {
				((FormulaTraceListener) list[i + 1]).onFormulaTrace(e);
			}
		}
	}

	private void fireChangeSheetProperty(SheetEvent e) {
		Object[] list = sheetListenerList.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetEventListener.class) {
				((SheetEventListener) list[i + 1]).onSheetEvent(e);
			}
		}
	}

	public void addAuditingListener(FormulaTraceListener l) {
		auditingListenerList.add(FormulaTraceListener.class, l);
	}

	public void addSheetListener(SheetEventListener l) {
		sheetListenerList.add(SheetEventListener.class, l);
	}

	public void addTableModelListener(SheetTableListener l) {
		tableListenerList.add(SheetTableListener.class, l);
	}

	/**
	 * Unregisters every listener from the three registries, then nulls them along with the event
	 * and the handler list. Afterwards the add and fire methods would meet a null registry, while
	 * the remove methods check for null first.
	 */
	void dispose() {
		Object[] x = tableListenerList.getListenerList();
		for (int i = x.length - 2; i >= 0; i -= 2) {
			if (x[i] == SheetTableListener.class) {
				tableListenerList.remove(SheetTableListener.class, (SheetTableListener) x[i + 1]);
				x[i + 1] = null;
			}
		}
		tableListenerList = null;
		x = sheetListenerList.getListenerList();
		for (int i = x.length - 2; i >= 0; i -= 2) {
			if (x[i] == SheetEventListener.class) {
				sheetListenerList.remove(SheetEventListener.class, (SheetEventListener) x[i + 1]);
				x[i + 1] = null;
			}
		}
		sheetListenerList = null;
		x = auditingListenerList.getListenerList();
		for (int i = x.length - 2; i >= 0; i -= 2) {
			if (x[i] == FormulaTraceListener.class) {
				auditingListenerList.remove(FormulaTraceListener.class, (FormulaTraceListener) x[i + 1]);
				x[i + 1] = null;
			}
		}
		auditingListenerList = null;
		event = null;
		funVec = null;
	}

	public void fireChangeAuditing() {
		fireChangeAuditing(new FormulaTraceEvent(this));
	}

	public void fireChangeSheet(int index, int modifiedType) {
		fireChangeSheetProperty(new SheetEvent(this, index, modifiedType));
	}

	public void fireEvents(Worksheet sheet, int sheetViewID, long modifiedType) {
		event.setSheetViewID(sheetViewID);
		sheet.fireEvents(modifiedType);
	}

	/**
	 * Returns true when at least one table listener was called, and false when none is registered.
	 */
	boolean fireTableChanged(ETableModelEvent e) {
		Object[] list = tableListenerList.getListenerList();
		boolean ret = false;
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetTableListener.class) {
				((SheetTableListener) list[i + 1]).tableChanged(e);
				ret = true;
			}
		}
		return ret;
	}

	public void fireZoomChanged(Worksheet sheet, int sheetViewID) {
		event.setSheetViewID(sheetViewID);
		// Takes the same path as fireEvents with a fixed change code that exceeds the int range,
		// hence the long literal.
		sheet.fireEvents(2147483648L);
	}

	public String getColumnName(int column) {
		return SheetUtils.toColumnLetters(column);
	}

	/**
	 * Scans from the end, so among equal IDs the handler inserted last is returned; returns null
	 * when nothing matches or the list was never created.
	 */
	public FunctionHandler getFunction(int functionID) {
		if (funVec == null) {
			return null;
		} else {
			for (int i = funVec.size() - 1; i >= 0; i--) {
				if (functionID == funVec.get(i).getFunID()) {
					return funVec.get(i);
				}
			}
			return null;
		}
	}

	public boolean getLastUndoFlag() {
		return lastUndoFlag;
	}

	public boolean getResetFlag() {
		return resetFlag;
	}

	/**
	 * Inserts after the last entry whose ID is less than or equal to the new one, keeping the list
	 * ascending with ties placed after existing entries. Example: IDs [2, 5, 9] plus a handler
	 * with ID 5 stop at index 1 and insert at 2, giving [2, 5, 5, 9]; ID 1 matches nothing and
	 * goes to index 0. No duplicate check is made and the result is always true.
	 */
	public boolean registerFunListener(FunctionHandler function) {
		if (funVec == null) {
			funVec = new Vector<FunctionHandler>();
			funVec.add(function);
			return true;
		} else {
			int funID = function.getFunID();
			for (int i = funVec.size() - 1; i >= 0; i--) {
				if (funID >= funVec.get(i).getFunID()) {
					funVec.insertElementAt(function, i + 1);
					return true;
				}
			}
			funVec.insertElementAt(function, 0);
			return true;
		}
	}

	public void removeAuditingListener(FormulaTraceListener l) {
		if (auditingListenerList != null) {
			auditingListenerList.remove(FormulaTraceListener.class, l);
		}
	}

	/**
	 * Besides l, this drops every other SheetView listener whose active sheet has the same ID as
	 * l's, so all views of that sheet are detached together.
	 */
	public void removeEmbedTableModelListener(SheetTableListener l) {
		if (tableListenerList != null) {
			tableListenerList.remove(SheetTableListener.class, l);
			if (l instanceof SheetView) {
				int currID = ((SheetView) l).getActiveSheet().getID();
				Object[] list = tableListenerList.getListenerList();
				for (int i = list.length - 2; i >= 0; i -= 2) {
					if (list[i] == SheetTableListener.class) {
						Object v = list[i + 1];
						if (v instanceof SheetView && currID == ((SheetView) v).getActiveSheet().getID()) {
							tableListenerList.remove(SheetTableListener.class, (SheetTableListener) v);
						}
					}
				}
			}
		}
	}

	public void removeSheetListener(SheetEventListener l) {
		if (sheetListenerList != null) {
			sheetListenerList.remove(SheetEventListener.class, l);
		}
	}

	public void removeTableModelListener(SheetTableListener l) {
		if (tableListenerList != null) {
			tableListenerList.remove(SheetTableListener.class, l);
		}
	}

	public void setLastUndoFlag(boolean flag) {
		lastUndoFlag = flag;
	}

	/**
	 * Removes only the last handler with this ID, which is the one getFunction would return.
	 */
	public void unRegisterFunListener(int functionID) {
		if (funVec != null) {
			for (int i = funVec.size() - 1; i >= 0; i--) {
				if (functionID == funVec.get(i).getFunID()) {
					funVec.removeElementAt(i);
					break;
				}
			}
		}
	}

	public void unRegisterFunListener(FunctionHandler function) {
		if (funVec != null) {
			funVec.remove(function);
		}
	}

}
