/*
 * Sort settings: a range stored as start row and column plus counts, four flags packed into a byte
 * mask, key parameters and string/number flags. The reading constructor rebuilds them from a row
 * object held by a DoorsSheet. saveDoors writes them back, creating a row when doorsRow is 0 and
 * otherwise updating slots 4 to 6. setDoors stores only the option mask in a book. doorsRow links
 * the instance to its stored row.
 */
package emo.ss.model.funcs;

import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

public class SortData implements CellAttributeSet
{
	public SortData()
	{
	}
	
	public SortData(int row, int col, int rows, int cols)
	{
		this.sr = row;
		this.sc = col;
		this.rn = rows;
		this.cn = cols;
	}
	
	/**
	 * Row object layout: slot 4 holds a Byte mask, slot 5 a BasicRange and slot 6 an int[][].
	 * Shorter arrays keep the defaults, and a null row leaves everything at zero or false.
	 */
	public SortData(DoorsSheet sheet, int doorsRow)
	{
		this.doorsRow = doorsRow;
		Object rowObject[] = sheet.getRowObject(doorsRow);
		if(rowObject==null)
			return;
		int len = rowObject.length;
		if(len>4)
		{
			// Mask bits are 0x08 title, 0x10 match case, 0x20 orientation and 0x40 stroke, so 0x18
			// sets title and match case.
			byte options = ((Byte)(rowObject[4])).byteValue();
			titleFlag = (options & 0x08)!=0;
			matchCaseFlag = (options & 0x10)!=0;
			orientFlag = (options & 0x20)!=0;
			strokeFlag = (options & 0x40)!=0;
		}
		if(len>5 && rowObject[5]!=null)
		{
			BasicRange range = (BasicRange)(rowObject[5]);
			sr = range.getStartRow();
			sc = range.getStartColumn();
			rn = range.getRowCount();
			cn = range.getColumnCount();
		}
		
		if(len>6 && rowObject[6]!=null)
		{
			keyParams = (int[][])(rowObject[6]);
		}
	}
	
	public static SortData loadContent(DoorsSheet sheet, int doorsRow)
	{
		return new SortData(sheet, doorsRow);
	}
	
	
	/**
	 * 继承的接口
	 */
	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy, so keyParams and strNumFlags arrays are shared with the clone; returns
			// null if cloning is refused.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public void dispose(DoorsSheet sheet)
	{
		sheet.setCellObjectForFC(doorsRow, 0, null);
	}

	public int getCustomListOrder()
	{
		return 0;
	}

	public int[][] getKeyParams()
	{
		return keyParams;
	}

	public boolean getMatchCase()
	{
		return matchCaseFlag;
	}

	public int[] getOptions()
	{
		// The order is match case, orientation, stroke; the title flag is left out.
		return new int[]{(matchCaseFlag?1:0),
				(orientFlag?1:0),
				(strokeFlag?1:0)};
	}

	public int getOptionsMask()
	{
		return (titleFlag?0x08:0)
				|0
				|(matchCaseFlag?0x10:0)
				|(orientFlag?0x20:0)
				|(strokeFlag?0x40:0);
	}

	public boolean getOrientation()
	{
		return orientFlag;
	}

	public BasicRange getSortRange()
	{
		// End cells are inclusive: start 2,3 with 4 rows and 2 columns gives rows 2 to 5 and
		// columns 3 to 4.
		return new BasicRange(sr, sc, sr+rn-1, sc+cn-1);
	}

	public Object[] getStrNumFlags()
	{
		return strNumFlags;
	}

	public boolean hasTitle()
	{
		return titleFlag;
	}

	public boolean isStroke()
	{
		return strokeFlag;
	}

	public int saveDoors(DoorsSheet sheet, int doorsRow)
	{
		this.doorsRow = doorsRow;
		if(doorsRow==0)
		{
			int len = 0;
			if(keyParams!=null)
				len = keyParams.length;
			
			// Six slots, or seven when keys exist; slots 0 to 2 stay null.
			int count = 6 + ((len>0)?1:0);
			Object[] obj = new Object[count];
			
			obj[3] = 0;
			obj[4] = new Byte((byte)(getOptionsMask()));
			
			obj[5] = getSortRange();
			if(len>0)
				obj[6] = keyParams;
			
			// The sheet returns the new row index, which becomes doorsRow.
			this.doorsRow = sheet.setSingleRowObject(obj);
		}
		else
		{
			// Updating writes slot 6 even when keyParams is null.
			sheet.modifyRowObjectOneValue(doorsRow, 4, new Byte((byte)getOptionsMask()));
			sheet.modifyRowObjectOneValue(this.doorsRow, 5, getSortRange());
			sheet.modifyRowObjectOneValue(this.doorsRow, 6, keyParams);
		}
		return this.doorsRow;
	}

	public void setCustomListOrder(int order)
	{
	}
	
	public int setDoors(SpreadsheetBook book, int scope)
	{
		int options = getOptionsMask();
		
		if(doorsRow==0)
		{
			// The new book row holds only the option mask at index 0.
			doorsRow = book.setDoorsRowObject(scope, new Object[]{options});
		}
		else
		{
			book.setDoorsUnit(scope, doorsRow, 0, options);
		}
		
		return doorsRow;
	}

	public void setKeyParams(int[][] keyParams)
	{
		this.keyParams = keyParams;
	}

	public void setMatchCase(boolean flag)
	{
		this.matchCaseFlag = flag;
	}

	public void setOptions(byte options)
	{
		titleFlag = (options&0x08)!=0;
		matchCaseFlag = (options&0x10)!=0;
		orientFlag = (options&0x20)!=0;
		strokeFlag = (options&0x40)!=0;
	}

	public void setOrientation(boolean flag)
	{
		orientFlag = flag;
	}

	public void setRange(BasicRange range)
	{
		// A null range leaves the old bounds unchanged.
		if(range!=null)
		{
			this.sr = range.getStartRow();
			this.sc = range.getStartColumn();
			this.rn = range.getRowCount();
			this.cn = range.getColumnCount();
		}
	}

	public void setStrNumFlags(Object[] strNumFlags)
	{
		this.strNumFlags = strNumFlags;
	}

	public void setStroke(boolean flag)
	{
		strokeFlag = flag;
	}

	public void setTitle(boolean flag)
	{
		titleFlag = flag;
	}

	/**
	 * 内容
	 */
	public int sc;
	
	public int sr;
	
	public int rn;
	
	public int cn;
	
	private int doorsRow;
	
	private int[][] keyParams;
	
	private Object[] strNumFlags;
	
	private boolean matchCaseFlag;
	
	private boolean titleFlag;
	
	private boolean orientFlag;
	
	private boolean strokeFlag;
}
