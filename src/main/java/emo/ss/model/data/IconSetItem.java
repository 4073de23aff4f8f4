/*
 * Extends the cell item row with icon set columns 10 to 26 for size, version, style, offsets,
 * scale, rotation, opacity, an icon source object, anchor, an overlay object, border and shadow.
 * The two object columns pass through resolveValue and take part in comparison, book changes,
 * cloning and release just as value and formula do. Small switch accessors expose selected fields
 * by index 0 to 4. setColumnValue changes the object fields only in memory until writeRow stores
 * them.
 */
package emo.ss.model.data;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;

public class IconSetItem extends CellItem
{
	/**
	 * Starts at 1 for items built from a book alone; the row constructor reads it from column 12,
	 * and clone copies it.
	 */
	private int version = 1;
	
	private int width;
	
	private int height;
	
	private int style;
	
	private int offsetX;
	
	private int offsetY;
	
	private int scaleX;
	
	private int scaleY;
	
	private int rotation;
	
	private int opacity;
	
	private Object iconSource;
	
	private int anchor;
	
	private int anchorX;
	
	private int anchorY;
	
	private Object overlay;
	
	private int border;
	
	private int shadow;
	
	protected IconSetItem(DoorsSheet ds, int id, Object[] io)
	{
		super(ds, id, io);

		// Columns are read in the order writeRow stores them, so the two must be changed together;
		// every integer column must be non-null.
		width = ((Integer)io[10]).intValue();
		height = ((Integer)io[11]).intValue();
		version = ((Integer)io[12]).intValue();
		style = ((Integer)io[13]).intValue();
		offsetX = ((Integer)io[14]).intValue();
		offsetY = ((Integer)io[15]).intValue();
		scaleX = ((Integer)io[16]).intValue();
		scaleY = ((Integer)io[17]).intValue();
		rotation = ((Integer)io[18]).intValue();
		opacity = ((Integer)io[19]).intValue();
		iconSource = resolveValue(book, ds, io[20]);
		anchor = ((Integer)io[21]).intValue();
		anchorX = ((Integer)io[22]).intValue();
		anchorY = ((Integer)io[23]).intValue();
		overlay = resolveValue(book, ds, io[24]);
		border = ((Integer)io[25]).intValue();
		shadow = ((Integer)io[26]).intValue();
	}
	
	protected IconSetItem(SpreadsheetBook book)
	{
		super(book);
		
		// Items built this way, as clone does, start with type 3 until the source type is copied.
		type = 3;
	}

	@Override
	public void release(DoorsSheet ds)
	{
		book = null;
		value = null;
		formula = null;
		iconSource = null; 
		overlay = null;
		
		if (objectId > 0)
		{
			// Disposes directly on ds after dropping the four object references.
			ds.disposeRowObject(objectId);
		}
	}
	
	@Override
	public boolean equalsWith(Object o, int sRow, int sCol, int oRow, int oCol, boolean now)
	{
		if (!(o instanceof IconSetItem))
		{
			return false;
		}
		
		IconSetItem is = (IconSetItem)o;
		// Only IconSetItem instances of the same type match; all integer fields and the four
		// object fields are compared, but order and text are not.
		if (this.type != is.type)
		{
			return false;
		}
		
		boolean flag = styleId == is.styleId && attrIndex == is.attrIndex && 
						visible == is.visible &&
						offsetX == is.offsetX && offsetY == is.offsetY &&
						scaleX == is.scaleX && scaleY == is.scaleY &&
						rotation == is.rotation && opacity == is.opacity &&
						anchor == is.anchor && anchorX == is.anchorX &&
						anchorY == is.anchorY && border == is.border &&
						shadow == is.shadow &&
                        width == is.width && version == is.version &&
                        height == is.height && style == is.style;
		// Object comparisons pass the other item's cell before this item's, and run only if every
		// integer field matched.
		flag = flag && emo.ss.model.DataValidation.valuesEqual(book, is.value, oRow, oCol, this.value, sRow, sCol, now) && 
						emo.ss.model.DataValidation.valuesEqual(book, is.formula, oRow, oCol, this.formula, sRow, sCol, now) &&	
						emo.ss.model.DataValidation.valuesEqual(book, is.iconSource, oRow, oCol, this.iconSource, sRow, sCol, now) &&
						emo.ss.model.DataValidation.valuesEqual(book, is.overlay, oRow, oCol, this.overlay, sRow, sCol, now);
		
		return flag;
	}
	
	@Override
	public void changeBookAndID(SpreadsheetBook ob, SpreadsheetBook nb, int nID, int oID)
	{
		// All four object fields are walked, so references inside iconSource and overlay also move
		// to the new book.
		emo.ss.filter.RangeOps.changeBookRecursive(value, ob, nb, nID, oID);
		emo.ss.filter.RangeOps.changeBookRecursive(formula, ob, nb, nID, oID);
		emo.ss.filter.RangeOps.changeBookRecursive(iconSource, ob, nb, nID, oID);
		emo.ss.filter.RangeOps.changeBookRecursive(overlay, ob, nb, nID, oID);
	}
	
	@Override
	public Object clone()
	{
		IconSetItem is = new IconSetItem(book);
		// objectId 0 makes the clone's first writeRow insert a new row; SheetFormula objects are
		// cloned and other objects are assigned by reference.
		is.objectId = 0;
		is.order = order;
		is.visible = visible;
		is.pos =  pos;
		is.type = type;
		is.text = text;
		is.styleId = styleId;
		is.attrIndex = attrIndex;
		is.offsetX = offsetX;
		if (value != null)
		{
			is.value = (value instanceof SheetFormula) ? ((DoorsAttribute)value).clone() : value;
		}
		is.offsetY = offsetY;
		is.scaleX = scaleX;
		is.scaleY = scaleY;
		if (formula != null)
		{
			is.formula = (formula instanceof SheetFormula) ? ((DoorsAttribute)formula).clone() : formula;
		}
		is.rotation = rotation;
		is.opacity = opacity;
		is.anchor = anchor;
		if (iconSource != null)
		{
			is.iconSource = (iconSource instanceof SheetFormula) ? ((DoorsAttribute)iconSource).clone() : iconSource;
		}
		is.anchorX = anchorX;
		is.anchorY = anchorY;
		is.border = border;		
		if (overlay != null)
		{
			is.overlay = (overlay instanceof SheetFormula) ? ((DoorsAttribute)overlay).clone() : overlay;
		}
		is.shadow = shadow;
		is.width = width;
		is.height = height;
        is.version = version;
        is.style = style;
		
		return is;
	}
	
	@Override
	public int writeRow(DoorsSheet ds)
	{
		// An existing row is updated from column 1 to column 26; column 0 is not touched.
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
			ds.setCellObjectForFC(objectId, 10, width);
			ds.setCellObjectForFC(objectId, 11, height);
			ds.setCellObjectForFC(objectId, 12, version);
			ds.setCellObjectForFC(objectId, 13, style);
			ds.setCellObjectForFC(objectId, 14, offsetX);
			ds.setCellObjectForFC(objectId, 15, offsetY);
			ds.setCellObjectForFC(objectId, 16, scaleX);
			ds.setCellObjectForFC(objectId, 17, scaleY);
			ds.setCellObjectForFC(objectId, 18, rotation);
			ds.setCellObjectForFC(objectId, 19, opacity);
			ds.setCellObjectForFC(objectId, 20, iconSource);
			ds.setCellObjectForFC(objectId, 21, anchor);
			ds.setCellObjectForFC(objectId, 22, anchorX);
			ds.setCellObjectForFC(objectId, 23, anchorY);
			ds.setCellObjectForFC(objectId, 24, overlay);
			ds.setCellObjectForFC(objectId, 25, border);
			ds.setCellObjectForFC(objectId, 26, shadow);
		}
		else
		{
			// A new row holds 27 columns with 0 in column 0, which is replaced by the row's own id
			// once that id is known.
			Object[] iv = { 0,
							styleId,
							attrIndex,
							value,
							formula,
							order,
							pos,
							visible,
                            type,
                            text,
                            width, height, version, style,
							offsetX, offsetY, scaleX, scaleY, rotation, opacity,
							iconSource, anchor, anchorX, anchorY, overlay, border, shadow };
			objectId = ds.setSingleRowObject(iv);
			ds.setCellObjectForFC(objectId, 0, objectId);
		}
		
		return objectId;
	}
	
	public int getColumnInt(int colIndex)
	{
		switch (colIndex)
		{
			case 0:
				return attrIndex;
			case 1:
				return scaleX;
			case 2:
				return opacity;
			case 3:
				return anchorY;
			case 4:
				// This value is derived rather than stored: anchorY 6 gives 4, and any other
				// anchorY, say 2, gives 6.
				return anchorY != 6 ? 6 : 4;
			default:
				// Indexes outside 0 to 4 give -1.
				return -1;
		}
	}
	
	@Override
	public String toString()
	{
		// Returns a fixed display label, not the item's data.
		return "图标集";
	}
	
	public int getLayoutInt(int colIndex)
	{
		switch (colIndex)
		{
			case 0:
				return offsetX;
			case 1:
				return scaleY;
			case 2:
				return anchor;
			case 3:
				return border;
			case 4:
				return shadow;
			default:
				return -1;
		}
	}
	
	public Object getColumnObject(int colIndex)
	{
		switch (colIndex)
		{
			case 0:
				return value;
			case 1:
				return formula;
			case 2:
				return iconSource;
			case 3:
				return overlay;
			case 4:
				// Indexes 3 and 4 both return overlay.
				return overlay;
			default:
				// Out-of-range indexes return the boxed Integer -1, not null.
				return -1;
		}
	}
	
	public int getStyleInt(int colIndex)
	{
		switch (colIndex)
		{
			case 0:
				return styleId;
			case 1:
				return offsetY;
			case 2:
				return rotation;
			case 3:
				return anchorX;
			case 4:
				// Indexes 3 and 4 both return anchorX; other indexes give -1.
				return anchorX;
			default:
				return -1;
		}
	}
    
    public int getVersion()
    {
        return version;
    }
	
	public void setColumnValue(int colIndex, Object o)
	{	
		// Indexes 0 to 3 set the same fields that getColumnObject returns for them; index 4 and
		// any other index are ignored, and nothing reaches the sheet until writeRow.
		switch (colIndex)
		{
			case 0:
				value = o;
				break;
			case 1:
				formula = o;
				break;
			case 2:
				iconSource = o;
				break;
			case 3:
				overlay = o;
				break;
			default:
				break;
		}
	}
}
