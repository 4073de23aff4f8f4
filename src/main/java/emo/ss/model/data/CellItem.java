/*
 * Holds one cell attribute entry stored as a row object in a DoorsSheet. The row constructor
 * unpacks the row array by fixed column index, writeRow packs the same columns back, and objectId
 * links the item to its row. Value and formula pass through resolveValue on load. equalsWith
 * compares the full content with row and column offsets, while equals compares only type and pos.
 */
package emo.ss.model.data;

import app.formula.parser.FormulaParser2;

import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

public class CellItem implements CellAttributeSet, BookChangeHandler
{
    protected int order = -1;
    protected int pos = -1;
    /**
     * Id of the backing row; 0 or less means no row exists, so writeRow inserts one and release
     * disposes nothing.
     */
    public int objectId;
    protected SpreadsheetBook book;
    protected int styleId;
    protected int attrIndex;
    protected Object value;
    protected Object formula;
    protected boolean visible;
    protected int type;
    protected String text;

    protected CellItem(DoorsSheet ds, int id, Object[] io)
    {
        objectId = id;
        book = ds.getParent().getBook();
        styleId = ((Integer)io[1]).intValue();
        attrIndex = ((Integer)io[2]).intValue();
        value = resolveValue(book, ds, io[3]);
        formula = resolveValue(book, ds, io[4]);
        order = ((Integer)io[5]).intValue();

        // Only rows with at least 9 columns carry pos, visible, type and text; otherwise pos stays
        // -1 and type comes from styleId, e.g. styleId 0 gives type 4 and styleId 7 gives type 8.
        if (ds.getColumnCount(objectId) >= 9)
        {
            pos = ((Integer)io[0]).intValue();
            visible = ((Boolean)io[7]).booleanValue();
            type = ((Integer)io[8]).intValue();
            text = io[9] == null ? "" : (String)io[9];
        }
        else
        {
            // older rows without type column
            type = styleId == 0 ? 4 : 8;
        }
    }
    
    /**
     * Leaves order and pos at -1 and objectId at 0; clone fills in the rest.
     */
    protected CellItem(SpreadsheetBook book)
    {
        this.book = book;
    }


    public void reorder(SharedAttrLib oe, SharedAttrLib dista)
    {
        // The attribute at index order is copied into dista and its new index becomes order; the
        // reference update needs that new index, so it runs second, and order changes last.
        int newOrder = SharedAttrLib.transferAttr(oe, dista, 268435484, order, 0);
        SharedAttrLib.updateAttrRef(268435484, -1, 0, oe, 268435484, newOrder, 0, dista);
        order = newOrder;
    }

    public void release(DoorsSheet ds)
    {
        // References are dropped, and the row is disposed only if one was written.
        book = null;
        value = null;
        formula = null;
        
        if (objectId > 0)
        {
            ds.getMainSheet().disposeRowObject(objectId);
        }
    }
    
    public boolean equalsWith(Object o, int sRow, int sCol, int oRow, int oCol, boolean now)
    {
        if (!(o instanceof CellItem))
        {
            return false;
        }
        CellItem ci = (CellItem)o;
        // Type must match first; valuesEqual gets the other item's cell before this item's, and
        // then the scalars, a null-safe text check and finally order are compared.
        if (type != ci.type)
        {
            return false;
        }
        boolean flag = emo.ss.model.DataValidation.valuesEqual(book, ci.value, oRow, oCol, this.value, sRow, sCol, now) &&
                       emo.ss.model.DataValidation.valuesEqual(book, ci.formula, oRow, oCol, this.formula, sRow, sCol, now);
        if (flag)
        {
            flag = styleId == ci.styleId && attrIndex == ci.attrIndex &&
                   visible == ci.visible && (text == null ? ci.text == null : text.equals(ci.text));
        }
        if (flag)
        {
            flag = order == ci.order;
        }
        
        return flag;
    }
    
    @Override
    public void changeBookAndID(SpreadsheetBook ob, SpreadsheetBook nb, int nID, int oID)
    {
        emo.ss.filter.RangeOps.changeBookRecursive(value, ob, nb, nID, oID);
        emo.ss.filter.RangeOps.changeBookRecursive(formula, ob, nb, nID, oID);
    }
    
    @Override
    public Object clone()
    {
        // SheetFormula values are cloned and other values are assigned by reference; objectId 0
        // makes the clone's first writeRow create a new row rather than overwrite this one.
        CellItem ci = new CellItem(book);
        ci.styleId = styleId;
        ci.attrIndex = attrIndex;
        ci.order = order;
        ci.visible = visible;
        ci.pos =  pos;
        ci.type = type;
        ci.text = text;
        
        if (value != null)
        {
            ci.value = (value instanceof SheetFormula) ? ((DoorsAttribute)value).clone() : value;
        }
        if (formula != null)
        {
            ci.formula = (formula instanceof SheetFormula) ? ((DoorsAttribute)formula).clone() : formula;
        }
        ci.objectId = 0;
        
        return ci;
    }
    
    public Object getValue()
    {
        return value;
    }
    
    public int getOrder()
    {
        return order;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Only type and pos decide equality here, so items with different values can still be
        // equal.
        if (!(o instanceof CellItem))
        {
            return false;
        }
        
        CellItem ci = (CellItem)o;
        if (type != ci.type)
        {
            return false;
        }
        
        return ci.pos == pos;
    }
    
    public int getAttrIndex()
    {
        return attrIndex;
    }
    
    public int getPos()
    {
        return pos;
    }
    
    public int getType()
    {
        return type;
    }
    
    // in MS books a string value is parsed as a formula when possible
    protected Object resolveValue(SpreadsheetBook book, DoorsSheet ds, Object value)
    {
        // Non-MS books, and non-string values in any book, are returned unchanged.
        if (!book.isMS())
        {
            return value;
        }

        if (value instanceof String)
        {
            // A leading '=' is added and the text is parsed against the main sheet at row 0,
            // column 0, so "A1+1" is tried as "=A1+1"; only a SheetFormula result replaces the
            // string.
            String formula = "=";
            formula = formula.concat((String)value);
            Object parsed = FormulaParser2.parse(formula, (Worksheet)ds.getMainSheet(), 0, 0);
            if (parsed instanceof SheetFormula)
            {
                return parsed;
            }
        }
        return value;
    }
    
    public Object getFormula()
    {
        return formula;
    }
    
    public int getStyleId()
    {
        return styleId;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public int writeRow(DoorsSheet ds)
    {
        // An existing row is updated in place, and pos goes into both column 0 and column 6.
        if (objectId > 0)
        {
            ds.setCellObjectForFC(objectId, 0, pos);
            ds.setCellObjectForFC(objectId, 1, styleId);
            ds.setCellObjectForFC(objectId, 2, attrIndex);
            ds.setCellObjectForFC(objectId, 3, value);
            ds.setCellObjectForFC(objectId, 4, formula);
            ds.setCellObjectForFC(objectId, 5, order);
            ds.setCellObjectForFC(objectId, 6, pos);
            ds.setCellObjectForFC(objectId, 7, visible);
            ds.setCellObjectForFC(objectId, 8, type);
            ds.setCellObjectForFC(objectId, 9, text);
        }
        else
        {
            Object[] iv = new Object[10];
            iv[0] = pos;
            iv[1] = styleId;
            iv[2] = attrIndex;
            iv[3] = value;
            iv[4] = formula;
            iv[5] = order;
            iv[6] = pos;
            iv[7] = visible;
            iv[8] = type;
            iv[9] = text;
            
            // The new row's id is kept so later calls update that row; column 0 is then set to pos
            // again.
            objectId = ds.setSingleRowObject(iv);
            ds.setCellObjectForFC(objectId, 0, pos);
        }
        return objectId;
    }
    
    public void setValue(Object obj)
    {
        value = obj;
    }
    
    public void setOrder(int index)
    {
        order = index;
    }
    
    public void setPos(int index)
    {
        pos = index;
    }
    
    public void setFormula(Object obj)
    {
        formula = obj;
    }
    
    public void setVisible(boolean v)
    {
        visible = v;
    }

    /** Sets the style index (column 1, read back by getStyleId), e.g. after the style moved to another book. */
    public void setStyleIndex(int index)
    {
        styleId = index;
    }
}
