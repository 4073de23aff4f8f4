/*
 * Carries the details of one change to a table: the table, the parent element, two indexes, the
 * added, removed and changed elements, and a type code. It exposes them through TableNode methods
 * whose names differ from the fields: getRowCount returns startIndex, getColCount index, getDepth
 * type, getChildNodes added and getNodes removed.
 */
package emo.table.model;

import app.table.model.Table;
import app.table.model.TableElement;
import app.table.model.TableNode;

public class TableChangeEvent implements TableNode{
	
	//表格修改事件产生的表格对象
	Table table;
	//表格修改事件产生的表格元素对象
	TableElement parent;
	/**
	 * Stays -1 unless the first constructor sets it.
	 */
	int index = -1;
	int startIndex;
	//被添加的元素
	TableElement[] added;
	//被删除的元素
	TableElement[] removed;
	int type;
	//被修改的表格元素对象
	TableElement[] changed;
	/**
	 * 表格文档模型修改构造函数
	 */
	public TableChangeEvent(
			Table table, 
			TableElement parent, 
			int index, 
			int startIndex, 
			TableElement[] added, 
			TableElement[] removed, 
			int type){
		this.table = table;
		this.parent = parent;
		this.index = index;
		this.startIndex = startIndex;
		this.added = added;
		this.removed = removed;
		this.type = type;
	}

	/**
	 * 表格文档模型修改构造函数
	 */		
	public TableChangeEvent(
			Table table, 
			TableElement parent, 
			int startIndex, 
			TableElement[] added, 
			TableElement[] removed, 
			int type){
		this.table = table;
		this.parent = parent;
		this.startIndex = startIndex;
		this.added = added;
		this.removed = removed;
		this.type = type;
	}	

	/**
	 * 表格文档模型修改构造函数
	 */		
	public TableChangeEvent(Table table, 
			TableElement parent, 
			TableElement[] changed, 
			int type){
		this.table = table;
		this.parent = parent;
		this.type = type;
		this.changed = changed;
	}

	/**
	 * 表格文档模型修改构造函数
	 */			
	public TableChangeEvent(Table table, 
			TableElement parent, 
			boolean[] changed, 
			int type){
		this.table = table;
		this.parent = parent;
		this.type = type;
	}

	@Override
	public int getRowCount(){
		return startIndex;
	}

	@Override
	public int getColCount(){
		return index;
	}

	@Override
	public int getDepth() {
		return type;
	}

	@Override
	public TableElement[] getChildNodes() {
		return added;
	}

	@Override
	public TableElement[] getNodes() {
		return removed;
	}

	@Override
	public TableElement getParent() {
		return parent;
	}

	@Override
	public TableElement getTable() {
		return table;
	}
	
	@Override
	public String toString(){
		// Arrays are concatenated directly, so their identity strings appear, not their elements.
		return "Type: "+type+"\n"+
			"Table: "+table+"\n"+
			"Parent: "+parent+"\n"+
			"StartIndex: "+startIndex+"\n"+
			"Added: "+added+"\n"+
			"Removed: "+removed+"\n"+
			"Changed: "+changed;
	}
}
