/*
 * Keeps an array of CellItem objects sorted by pos, highest first, and hands loading, writing,
 * cloning, comparison and release to each item. Lists built from row ids or set through setItems
 * are sorted, so matches can compare items pairwise by index.
 */
package emo.ss.model.data;

import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

public class CellItemList implements CellAttributeSet, BookChangeHandler
{
	CellItem[] items;
	
	public CellItemList()
	{
	}
	
	public CellItemList(DoorsSheet ds, int[] intArray)
	{
		items = CellFactory.createCells(ds, intArray);
		sortByPos();
	}
	
	// insertion sort, highest pos first
	private void sortByPos()
	{
		if (items != null)
		{
			int aLen = items.length;
			if (aLen > 0)
			{
				for (int i = 0; i < aLen; i++)
				{
					for (int j = i; j > 0; j--)
					{
						// Equal pos values break the inner loop, so ties keep their order; e.g.
						// pos 1, 3, 2 becomes 3, 1, 2 and then 3, 2, 1.
						if (items[j-1].pos < items[j].pos)
						{
							swap(j, j-1);
						}
						else
						{
							break;
						}
					}
				}
			}
		}
	}
	
	private void swap(int i1, int i2)
	{
		CellItem ci = items[i1];
		items[i1] = items[i2];
		items[i2] = ci;
	}
	
	public void releaseAll(DoorsSheet ds)
	{
		if (items == null)
		{
			return;
		}
		
		// Items are released from last to first and the array is dropped, so getItems returns null
		// afterwards.
		for (int i = items.length; i --> 0;)
		{
			items[i].release(ds);
			items[i] = null;
		}
			
		items = null;
	}
	
	public boolean matches(Object o, int sRow, int sCol, int oRow, int oCol, boolean now)
	{
		if (!(o instanceof CellItemList))
		{
			return false;
		}
		
		CellItemList cl = (CellItemList)o;
		CellItem[] ciArray = cl.items;
		boolean t1 = ciArray == null;
		boolean t2 = items == null;
		if (t1 && t2)
		{
			return true;
		}
		else
		{
			// When exactly one side is null, the inequality short-circuits before either length is
			// read.
			if (!(t1 == t2) || !(ciArray.length == items.length))
			{
				return false;
			}
		}
		
		int aLen = ciArray.length;
		for (int i = 0; i < aLen; i++)
		{
			// Items are compared by index, so two lists match only if they hold matching items in
			// the same pos order.
			if (!items[i].equalsWith(cl.items[i], sRow, sCol, oRow, oCol, now))
			{
				return false;
			}			
		}
		
		return true;
	}
	
	public CellItem[] getItems()
	{
		return items;
	}
	
	@Override
	public void changeBookAndID(SpreadsheetBook ob, SpreadsheetBook nb, int nID, int oID)
	{
		if (items != null)
		{
			int aLen =items.length;
			for (int i = 0; i < aLen; i++)
			{
				items[i].changeBookAndID(ob, nb, nID, oID);
			}
		}
	}
	
	@Override
	public Object clone()
	{
		CellItemList cl = new CellItemList();
		CellItem[] ciArray;
		CellItem[] cArray;
		if (items != null)
		{
			ciArray = new CellItem[items.length];
			cl.items = ciArray;
			// Each item clones itself, so the copies carry objectId 0 and get new rows when
			// written.
			for (int i = ciArray.length; i-- > 0;)
			{
				cArray = cl.items;
				CellItem[] ciItems = items;
				cArray[i] = (CellItem)ciItems[i].clone();
			}
		}
		
		return cl;
	}
	
	public int[] writeAll(DoorsSheet ds)
	{
		// items must be non-null; the returned ids line up with items by index.
		int aLen = items.length;
		int[] intArray = new int[aLen];
		
		for (int i = aLen; i-- > 0;)
		{
			intArray[i] = items[i].writeRow(ds);
		}
		
		return intArray;
	}
	
	public void setItems(CellItem[] args)
	{
		items = args;
		sortByPos();
	}
	
	@Override
	public boolean equals(Object o)
	{
		return matches(o, 0, 0, 0, 0, true);
	}
	
	@Override
	public String toString()
	{
		CellItem[] ciArray = items;
		if (ciArray == null)
		{
			return null;
		}
		int aLen = ciArray.length;
		String s = "";
		for (int i = 0; i < aLen; i++)
		{
			s += ("Model[" + i + "]:" +  items[i] + "\n");
		}
		
		return s;
	}
}
