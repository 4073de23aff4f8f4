/*
 * Models one column of a database table for the data import dialog: it holds the column name, its
 * owning Table, and length, nullability, key and type attributes. It can be stored in two ways.
 * writeContent and readContent stream it through a BinderFile, table first and then the name.
 * setDoors stores it as a two-slot doors row in a SpreadsheetBook, holding the table's row number
 * and the name, and the SpreadsheetBook constructor reads that row back. dispose and disposeDoors
 * release the column row together with its table row.
 */
package emo.ss.dialog.importdata;

import app.autosave.BinderFile;

import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

import java.io.IOException;
import java.io.Serializable;

public class Column implements Serializable{
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * 字段属性：为全局表名名称组合
	 */
	protected String name = "";
	
	/**
	 * doors串信息
	 */
	private int doorsRow;
	
	/**
	 * 所属表的对象
	 */
	protected Table table;
	
	private int length;
	
	private boolean isNull;
	
	private boolean isKey;
	
	private int type;
	
	/**
	 * When true, toString returns the whole name; otherwise it returns only the text after the
	 * first dot.
	 */
	boolean full;
	
	public void setReturnName(boolean full)
	{
		this.full = full;
	}
	
	public Column()
	{}
	
	public Column(String name, Table table)
	{
		this.table = table;
		this.name = name;
	}

	public String getFullName() {
		return name;
	}

	public Table getTable() {
		return table;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**设置字段长度*/
	public void setLength(int length) {
		this.length = length;
	}
	
	/**获取字段长度*/
	public int getLength() {
		return this.length;
	}
	
	/**判断是否空值*/
	public boolean isNull(){
		return this.isNull;
	}
	
	/**设置字段是否为空*/
	public void setIsNull(boolean isNull){
		this.isNull = isNull;
	}
	
	/**判断是否为关键字*/
	public boolean isKey(){
		return this.isKey;
	}
	
	/**设置是否关键字*/
	public void setKey(boolean isKey){
		this.isKey = isKey;
	}
	
	public Object clone(){
		// The copy is built from the name and a cloned table alone; the Table clone resets its
		// doors row, so the copy gets its own rows when setDoors is called on it.
		return new Column(name, (Table) this.table.clone());
	}
	
	public void writeContent(BinderFile bf) throws IOException
	{
		// The table fields come first, then the name; readContent reads in the same order, so the
		// two methods must change together.
		this.table.writeContent(bf);
		bf.writeString(this.name);
	}
	
	public Column readContent(BinderFile bf) throws IOException
	{
		this.table = new Table().readContent(bf);
		this.name = bf.readString();
		
		return this;
		
	}
	
	public Column(SpreadsheetBook spreadsheet, int index, int row)
	{
		this.doorsRow = row;
		// Slot 0 holds the table's doors row number and slot 1 holds the name, matching what
		// setDoors writes.
		Object[] lo = spreadsheet.getDoorsRowObject(index, row);
		this.table = new Table(spreadsheet, index, (Integer)lo[0]);
		this.name = (String) lo[1];
	}
	
	public void dispose(DoorsSheet book)
	{
		// A column with no doors row is left untouched. Otherwise the table row is released first,
		// then this row, and doorsRow returns to 0, so a second call does nothing.
		if(doorsRow <= 0)
			return;
		this.table.dispose(book);
		table = null;
		name = null;
		book.disposeRowObject(doorsRow);
		doorsRow = 0;
	}
	
	public static void disposeDoors(SpreadsheetBook spreadsheet, int index, int row)
	{
		Object[] lo = spreadsheet.getDoorsRowObject(index, row);
		// Works without a Column instance; it returns early when the row is missing, has fewer
		// than two slots, or slot 0 is not an Integer table row.
		if(lo == null || lo.length < 2)
			return ;
		if(!(lo[0] instanceof Integer))
			return ;
		spreadsheet.disposeRowObject(index, (Integer)lo[0]);
		spreadsheet.disposeRowObject(index, row);
	}
	
	public int setDoors(SpreadsheetBook spreadsheet, int index)
	{
		// An existing row is updated slot by slot; otherwise a new two-slot row is registered and
		// its number kept. In both cases the table is stored first, so slot 0 receives the table's
		// row number.
		if(doorsRow > 0)
		{
			spreadsheet.setDoorsUnit(index, doorsRow, 0, this.table.setDoors(spreadsheet, index));
			spreadsheet.setDoorsUnit(index, doorsRow, 1, this.name);
		}
		else
		{
			doorsRow = spreadsheet.setDoorsRowObject(index, new Object[]{this.table.setDoors(spreadsheet, index), this.name});
		}
		return doorsRow;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof Column)
		{
			Column c = (Column) obj;
			// Two columns match when their names match and their tables' full names match; any
			// other object is compared through its toString against the name.
			return this.name.equals(c.getFullName()) && this.table.equals(c.getTable());
		}
		if(this.name == null || obj == null)
			return false;
		return this.name.equals(obj.toString());
	}
	
	public String getName()
	{
		// Example: "orders.id" gives "id"; with no dot, indexOf returns -1 and the whole name is
		// returned.
		return name.substring(name.indexOf('.') + 1);
	}
	
	public String toString()
	{
		if(full)
			return name;
		return name.substring(name.indexOf('.') + 1);
	}
}
