/*
 * Extends the cell item row with gradient color scale columns 10 to 17: start color, start level,
 * end level, an optional end color, steps, direction, a mark object and a stop color. Colors are
 * kept as Color objects and stored as RGB integers. The mark is resolved, compared, re-pointed,
 * cloned and released alongside value and formula. writeRow keeps the same column layout that the
 * row constructor reads.
 */
package emo.ss.model.data;

import com.android.java.awt.Color;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;

public class GradientColorItem extends CellItem
{
	private Color startColor;
	
	private int startLevel;
	
	private int endLevel;
	
	private Color endColor;
	
	private int steps;
	
	private int direction;
	
	private Object mark;
	
	private Color stopColor;
	
	protected GradientColorItem(DoorsSheet ds, int id, Object[] io)
	{
		super(ds, id, io);

		startColor = new Color(((Integer)io[10]).intValue());
		startLevel = ((Integer)io[11]).intValue();
		endLevel = ((Integer)io[12]).intValue();
		// Column 13 may be null, which leaves endColor null; the other integer columns are unboxed
		// and must be present.
		endColor = io[13] == null ? null : new Color(((Integer)io[13]).intValue());
		steps = ((Integer)io[14]).intValue();
		direction = ((Integer)io[15]).intValue();
		mark = resolveValue(book, ds, io[16]);
		stopColor = new Color(((Integer)io[17]).intValue());	
	}
	
	protected GradientColorItem(SpreadsheetBook book)
	{
		super(book);
		// Items built this way, as clone does, start with type 0, and clone then copies the source
		// type over it.
		type = 0;
	}
	
	public int getSteps()
	{
		return steps;
	}
	
	public void setMark(Object mark)
	{
		this.mark = mark;
	}
	
	@Override
	public void release(DoorsSheet ds)
	{
		book = null;
		value = null;
		formula = null;
		mark = null;
		
		if (objectId > 0)
		{
			// Disposes directly on ds rather than through its main sheet.
			ds.disposeRowObject(objectId);
		}
	}
	
	@Override
	public boolean equalsWith(Object o, int sRow, int sCol, int oRow, int oCol, boolean now)
	{
		if (!(o instanceof GradientColorItem))
		{
			return false;
		}
		GradientColorItem iv = (GradientColorItem)o;
		
		// Only GradientColorItem instances of the same type match; order and text are not compared
		// here.
		if (this.type != iv.type)
		{
			return false;
		}
		
		boolean flag = styleId == iv.styleId &&
				attrIndex == iv.attrIndex &&
				startLevel == iv.startLevel &&
				endLevel == iv.endLevel &&
				steps == iv.steps &&
				direction == iv.direction &&
				visible == iv.visible;
		if (flag)
		{
			// startColor and stopColor are compared with equals; endColor matches when both are
			// null or both are equal.
			flag =  startColor.equals(iv.startColor) && stopColor.equals(iv.stopColor) &&
					(endColor != null && endColor.equals(iv.endColor) || (endColor == null && iv.endColor == null));
		}
		
		// The object comparisons run only after every scalar and color check has passed.
		flag = flag && emo.ss.model.DataValidation.valuesEqual(book, iv.value, oRow, oCol, this.value, sRow, sCol, now) && 
						emo.ss.model.DataValidation.valuesEqual(book, iv.mark, oRow, oCol, this.mark, sRow, sCol, now) &&
						emo.ss.model.DataValidation.valuesEqual(book, iv.formula, oRow, oCol, this.formula, sRow, sCol, now);
		
		return flag;
	}
	
	@Override
	public void changeBookAndID(SpreadsheetBook ob, SpreadsheetBook nb, int nID, int oID)
	{
		emo.ss.filter.RangeOps.changeBookRecursive(value, ob, nb, nID, oID);
		emo.ss.filter.RangeOps.changeBookRecursive(mark, ob, nb, nID, oID);
		emo.ss.filter.RangeOps.changeBookRecursive(formula, ob, nb, nID, oID);
	}
	
	@Override
	public Object clone()
	{
		GradientColorItem ivl = new GradientColorItem(book);
		ivl.styleId = styleId;
		ivl.attrIndex = attrIndex;
		ivl.order = order;
		ivl.visible = visible;
		ivl.pos =  pos;
		ivl.type = type;
		ivl.text = text;

		if (value != null)
		{
			ivl.value = (value instanceof SheetFormula) ? ((DoorsAttribute)value).clone() : value;
		}
		if (formula != null)
		{
			ivl.formula = (formula instanceof SheetFormula) ? ((DoorsAttribute)formula).clone() : formula;
		}
		ivl.objectId = 0;
		
		ivl.startLevel = startLevel;
		ivl.endLevel = endLevel;
		ivl.steps = steps;
		ivl.direction = direction;
		if (mark != null)
		{
			ivl.mark = (mark instanceof SheetFormula) ? ((DoorsAttribute)mark).clone() : mark;
		}
		// Each color is rebuilt from its getRGB value, so the clone holds its own Color instances.
		ivl.startColor = startColor == null ? null : new Color(startColor.getRGB());
		ivl.stopColor = stopColor == null ? null : new Color(stopColor.getRGB());
		ivl.endColor = endColor == null ? null : new Color(endColor.getRGB());
		
		return ivl;
	}
	
	@Override
	public int writeRow(DoorsSheet ds)
	{
		Object io;
		int colIdx;
		// An existing row is updated from column 1 on; column 0 is left as it is, and column 17 is
		// written by the shared call after the branch.
		if (objectId > 0)
		{
			ds.setCellObjectForFC(objectId, 1, styleId);
			ds.setCellObjectForFC(objectId, 2, attrIndex);
			ds.setCellObjectForFC(objectId, 3, value);
			ds.setCellObjectForFC(objectId, 4, formula);
			ds.setCellObjectForFC(objectId, 5, order);
			ds.setCellObjectForFC(objectId, 6, pos);
			ds.setCellObjectForFC(objectId, 7, visible);
			ds.setCellObjectForFC(objectId, 8, type);
			ds.setCellObjectForFC(objectId, 9, text);
			ds.setCellObjectForFC(objectId, 10, startColor.getRGB());
			ds.setCellObjectForFC(objectId, 11, startLevel);
			ds.setCellObjectForFC(objectId, 12, endLevel);
			ds.setCellObjectForFC(objectId, 13, endColor == null ? null :endColor.getRGB());
			ds.setCellObjectForFC(objectId, 14, steps);
			ds.setCellObjectForFC(objectId, 15, direction);
			ds.setCellObjectForFC(objectId, 16, mark);
			colIdx = 17;
			io = stopColor.getRGB();
		}
		else
		{
			Object[] iv = new Object[18];
			// A new row starts with 0 in column 0; once setSingleRowObject returns the id, the
			// shared call below stores that id in column 0.
			iv[0] = Integer.valueOf(0);
			iv[1] = styleId;
			iv[2] = attrIndex;
			iv[3] = value;
			iv[4] = formula;
			iv[5] = order;
			iv[6] = pos;
			iv[7] = visible;
			iv[8] = type;
			iv[9] = text;
			iv[10] = startColor.getRGB();
			iv[11] = startLevel;
			iv[12] = endLevel;
			iv[13] = endColor == null ? null : endColor.getRGB();
			iv[14] = steps;
			iv[15] = direction;
			iv[16] = mark;
			
			iv[17] = stopColor.getRGB();
			objectId = ds.setSingleRowObject(iv);
			colIdx = 0;
			io = objectId;
		}
		// One call serves both paths: column 17 with the stop color for an update, or column 0
		// with the new id for an insert.
		ds.setCellObjectForFC(objectId, colIdx, io);
		return objectId;
	}
	
	public Color getStartColor()
	{
		return startColor;
	}
	
	@Override
	public String toString()
	{
		// Returns a fixed display label, not the item's data.
		return "渐变颜色刻度";
	}
	
	public Color getEndColor()
	{
		return endColor;
	}
	
	public int getStartLevel()
	{
		return startLevel;
	}
	
	public Color getStopColor()
	{
		return stopColor;
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	public Object getMark()
	{
		return mark;
	}
}
