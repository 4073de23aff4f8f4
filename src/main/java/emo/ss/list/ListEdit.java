/*
 * Undoable edit that adds ListObject entries to a ListFunction manager or removes them. Redo
 * repeats the recorded operation and undo applies its inverse, each only after the base edit
 * allows it. Lists come from the first constructor or from later addList calls. The owning sheet
 * re-registers a list as a listener whenever it is added back, and gets the same event after every
 * add or remove.
 */
package emo.ss.list;

import emo.doors.undo.EAbstractUndoableEdit;

import java.util.Vector;

public class ListEdit extends EAbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lists this edit acts on, in the order added; it stays null until a list is added, and undo
	 * and redo skip their loops while it is null.
	 */
	private Vector<ListObject> listVec;
	private ListFunction listManager;
	// true添加，false删除
	private boolean addOrDelete;
	
	/**将已存在的list添加到管理器\删除*/
	public ListEdit(ListFunction listManager, ListObject list, boolean addOrDelete) {
		if(listVec == null)
			listVec = new Vector<ListObject>();
		listVec.add(list);
		
		this.listManager = listManager;
		this.addOrDelete = addOrDelete;
	}
	
	/**列表之后通过addList添加*/
	public ListEdit(ListFunction listManager, boolean addOrDelete) {
		this.listManager = listManager;
		this.addOrDelete = addOrDelete;
	}
	
	/**
	 * Creates the vector on first use; the second constructor relies on this because it leaves
	 * listVec null.
	 */
	public void addList(ListObject list) {
		if(listVec == null)
			listVec = new Vector<ListObject>();
		listVec.add(list);
	}
	
	@Override
	public void clear() {
		super.clear();
		if(listVec != null) {
			listVec.removeAllElements();
			listVec = null;
		}
		if(listManager != null)
			listManager = null;
	}
	
	@Override
	public boolean redo() {
		boolean b = super.redo();
		if(!b) return false;
		if(listVec != null) {
			int s = listVec.size();
			for(int i=0; i<s; i++){
				ListObject obj = listVec.get(i);
				// A recorded add is re-added with its sheet listener restored; a recorded delete
				// is removed again.
				if(addOrDelete) {
					listManager.addItem(obj);
					obj.getSheet().registerFunListener(obj);
				} else {
					listManager.removeItem(obj);
				}
				obj.getSheet().fireEvents(65536L);
			}
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		if(!super.undo()) return false;
		if(listVec != null) {
			int s = listVec.size();
			for(int i=0; i<s; i++){
				ListObject obj = listVec.get(i);
				// The inverse of the recorded operation: an added list is removed, a deleted one
				// is restored and re-registered with its sheet.
				if(addOrDelete) {
					listManager.removeItem(obj);
				} else {
					listManager.addItem(listVec.get(i));
					obj.getSheet().registerFunListener(obj);
				}
				obj.getSheet().fireEvents(65536L);
			}
		}
		return true;
	}
}
