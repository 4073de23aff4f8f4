/*
 * Describes a database table by catalog, schema, name and type. The constructors that take a name
 * wrap it in double quotes unless it already starts or ends with one. The table is stored either
 * through a BinderFile in the order schema, type, catalog, name, or as a four-slot doors row in
 * the same order, with doorsRow tracking that row. Column embeds a Table and calls its setDoors,
 * dispose and writeContent from its own methods.
 */
package emo.ss.dialog.importdata;

import app.autosave.BinderFile;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

import java.io.IOException;
import java.io.Serializable;

public class Table implements Serializable, CellAttributeSet{
	
	
	
	private static final long serialVersionUID = 1L;

	private String name;
	
	/**
	 * Row of the four-slot doors object; 0 means no row is held yet.
	 */
	private int doorsRow;
	
	private String catalog;
	
	private String schema;
	
	private String type;
	
	Table()
	{
		// Starts with an empty name for instances that readContent fills in afterwards.
		name = "";
	}
	
	public Table(String name)
	{
		// Example: orders becomes "orders". A null or empty name, or one that already starts or
		// ends with a quote, is kept as given.
		if(name != null && name.length() > 0 && name.charAt(0) != '"' && name.charAt(name.length() - 1) != '"')
			name = "\"" + name + "\"";
		this.name = name;
	}
	
	Table(String schema, String name)
	{
		if(name != null && name.length() > 0 && name.charAt(0) != '"' && name.charAt(name.length() - 1) != '"')
			name = "\"" + name + "\"";
		this.name = name;
		this.schema = schema;
	}

	Table(String tableCat, String tableName, String tableSchem, String tableType)
	{
		this.catalog = tableCat;
		if(tableName != null && tableName.length() > 0 && tableName.charAt(0) != '"' && tableName.charAt(tableName.length() - 1) != '"')
			tableName = "\"" + tableName + "\"";
		this.name = tableName;
		this.schema = tableSchem;
		this.type = tableType;
	}

	String getCatalog() {
		return catalog;
	}

	public String getFullName() {
		// The schema prefix is added only when the schema is non-blank: schema sales and name
		// "orders" give sales."orders".
		if(schema == null || schema.trim().equals(""))
			return name;
		return schema + "." + name;
	}

	String getName() {
		return name;
	}

	String getSchema() {
		return schema;
	}
	
	public Object clone()
	{
		try {
			Table c  = (Table) super.clone();
			// The shallow copy drops the doors row, so setDoors on the copy allocates a new row
			// instead of overwriting this one's.
			c.doorsRow = 0;
			return c;
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	public void writeContent(BinderFile bf) throws IOException
	{
		// The write order must match readContent, since Column.writeContent embeds this data in
		// its own stream.
		bf.writeString(this.schema);
		bf.writeString(this.type);
		bf.writeString(this.catalog);
		bf.writeString(this.name);
	}
	
	public Table readContent(BinderFile bf) throws IOException
	{
		schema = bf.readString();
		type = bf.readString();
		catalog = bf.readString();
		name = bf.readString();
		
		return this;
		
	}
	
	public Table(SpreadsheetBook spreadsheet, int index, int row)
	{
		this.doorsRow = row;
		Object[] lo = spreadsheet.getDoorsRowObject(index, row);
		// The slot order matches setDoors: schema, type, catalog, name.
		this.schema = (String) lo[0];
		this.type = (String) lo[1];
		this.catalog = (String) lo[2];
		this.name = (String) lo[3];
	}
	
	public int setDoors(SpreadsheetBook spreadsheet, int index)
	{
		// An existing row is updated in place; otherwise a new row is registered. The row number
		// is returned so that Column can store it in its slot 0.
		if(doorsRow > 0)
		{
			spreadsheet.setDoorsUnit(index, doorsRow, 0, this.schema);
			spreadsheet.setDoorsUnit(index, doorsRow, 1, this.type);
			spreadsheet.setDoorsUnit(index, doorsRow, 2, this.catalog);
			spreadsheet.setDoorsUnit(index, doorsRow, 3, this.name);
		}
		else
		{
			doorsRow = spreadsheet.setDoorsRowObject(index, new Object[]{this.schema, this.type, this.catalog, this.name});
		}
		return doorsRow;
	}
	
	public boolean equals(Object obj)
	{
		Table c = (Table) obj;
		// Equality rests on the full name alone, so catalog and type are ignored.
		return this.getFullName().equals(c.getFullName());
	}
	
	public void dispose(DoorsSheet book)
	{
		if(doorsRow <= 0)
			return;
		// Resetting doorsRow to 0 makes repeated calls do nothing.
		book.disposeRowObject(doorsRow);
		doorsRow = 0;
	}
	
	public String toString()
	{
		return this.name;
	}
	
}
