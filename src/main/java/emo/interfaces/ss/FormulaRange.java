/*
 * Declares a rectangle on a worksheet that carries one formula. It holds start and end rows and
 * columns, the row and column of the formula's own cell, an index, and a changed flag that callers
 * read and reset.
 */
package emo.interfaces.ss;

import emo.commonobj.RangeAddress;

import java.util.Vector;

/**
 * <p>Title: 公式区域接口.</p>
 * <p>Description: 提供公式区域的基本操作方法.</p>
 */
public interface FormulaRange
{
    /**
     * Returns Object, so callers must cast the copy.
     */
    public Object copy();
    
    public Worksheet getSheet();
    
    public void setSheet(Worksheet sheet);
    
    /**
     * This overloads rather than overrides Object.equals, because its parameter is a FormulaRange,
     * so a call whose argument is typed Object picks the Object method instead.
     */
    public boolean equals(FormulaRange formulaRange);

    public int getStartColumn();

    public void setStartColumn(int key);

    public int getEndColumn();

    public void setEndColumn(int column);

    public int getStartRow();

    public void setStartRow(int key);

    public int getEndRow();

    public void setEndRow(int row);

    public SheetFormula getFormula();
    
    public void setFormula(SheetFormula formula);
    
    public int getFormulaCol();
    
    public void setFormulaCol(int col);
    
    public int getFormulaRow();
    
    public void setFormulaRow(int row);

    public int getIndex();
    
    public void setIndex(int index);
    
    public SheetFormula getSharedFormula(); 

    public RangeAddress getRangeAddress();
    
    public void reCompute();

    public boolean isChanged();
    
    public void setChanged(boolean isChanged);
    
    void setAdjustType(int adjustType);

    public Vector<RangeAddress> getSourceRangeVector();
}
