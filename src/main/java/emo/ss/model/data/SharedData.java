/*
 * Holds one shared formula together with the cell range it covers and the cell it is anchored at,
 * as a FormulaRange. The constructor and setData fill the coordinates and formula, build a
 * RangeAddress with its corners ordered by min and max, and then pass the object to
 * FormulaUtil.adjustSharedRange. The setters keep an isChanged flag that only ever turns on, and
 * reCompute and getRangeAddress rebuild the address only while it is on. The scan state (the
 * counters, hasStructScaned and specialFunctionStruct) is reset whenever the formula is replaced,
 * and clone and copy differ in which parts of it they carry over.
 */
package emo.ss.model.data;

import app.calc.function.FormulaUtil;

import emo.commonkit.ClassFactory;
import emo.commonobj.RangeAddress;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;

import java.util.ArrayList;
import java.util.Vector;

public class SharedData implements CellAttributeSet, AttributedObject, FormulaRange {
    /**
     * The three adjust-type values are 0, 1 and 2; adjustType starts at -1, which matches none of
     * them until setAdjustType is called.
     */
    public static final int RANGE_AND_SOURCE = 0x02;
    public static final int RANGE_CHANGE = 0x00;
    public static final int SOURCE_CHANGE = 0x01;
    /**
     * Scan bookkeeping for the formula; setFormula and clone reset these to false, zero and empty
     * together, so they should be kept in step.
     */
    public boolean hasStructScaned;
    private int index;
    public int selectiveFunctionCounter;
    public int specialFunctionCounter;
    public int tokenCounter;
    public int formulaRow;
    public int formulaCol;
    public int startRow;
    public int startColumn;
    public int endRow;
    public int endColumn;
    public Worksheet sheet;
    public SheetFormula formula;
    /**
     * Cached address of the range, rebuilt only while isChanged is true; writing the public
     * coordinate fields directly does not mark it stale.
     */
    private RangeAddress rangeAddress;
    /**
     * Starts true so that the first reCompute or getRangeAddress builds a fresh address.
     */
    public boolean isChanged = true;
    public Vector<RangeAddress> sourceVector = new Vector<RangeAddress>();
    private int adjustType = -1;
    public ArrayList<short[]> specialFunctionStruct = new ArrayList<short[]>();

    public SharedData() { }

    public SharedData(Worksheet sheet) { this.sheet = sheet;}

    public SharedData(Worksheet sheet, int formulaRow, int formulaCol, int startRow,
            int startColumn, int endRow, int endColumn, SheetFormula formula) {
        this.sheet = sheet;
        this.formulaRow = formulaRow;
        this.formulaCol = formulaCol;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.formula = formula;

        // Corners are ordered here, so a range given as rows 9 to 3 is stored in the address as 3
        // to 9 while the raw fields keep 9 and 3. The third argument is -1 here, where
        // getRangeAddress passes the sheet id.
        this.rangeAddress = new RangeAddress(sheet.getBook().getBookName(), 
                sheet.getID(), -1,
                Math.min(startRow, endRow), Math.max(startRow, endRow),
                Math.min(startColumn, endColumn), Math.max(startColumn, endColumn));

        // Called last, so it receives the object with its coordinates, formula and address already
        // set.
        FormulaUtil.adjustSharedRange(this);
    }

    /**
     * Shared by clone and copy. Both start from a shallow Object.clone and then replace the
     * formula with a clone made through DoorsAttribute. A CloneNotSupportedException yields null.
     */
    private Object cloneImpl(boolean forCopy) {
        try {
            SharedData data = (SharedData)super.clone();
            data.formula = (SheetFormula)((DoorsAttribute)this.formula).clone();
            // The copy path marks the result changed, drops the source ranges, copies the
            // special-function list into a new list and calls reCompute, which rebuilds the
            // address from the copied coordinates and reruns adjustSharedRange.
            if (forCopy) {
                data.isChanged = true;
                data.sourceVector = new Vector<RangeAddress>();
                data.specialFunctionStruct = new ArrayList<short[]>(this.specialFunctionStruct);
                data.reCompute();
            } else {
                // The clone path duplicates the source vector and the address and then resets all
                // scan state; the special-function list is cloned and then cleared, so it ends
                // empty while the original keeps its entries.
                data.sourceVector = (Vector<RangeAddress>)this.sourceVector.clone();
                if (this.rangeAddress != null)
                    data.rangeAddress = (RangeAddress)this.rangeAddress.clone();
                data.specialFunctionStruct = (ArrayList<short[]>)this.specialFunctionStruct.clone();
                data.hasStructScaned = false;
                data.tokenCounter = 0;
                data.specialFunctionCounter = 0;
                data.selectiveFunctionCounter = 0;
                data.specialFunctionStruct.clear();
            }
            return data;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public Object clone() {
        return cloneImpl(false);
    }

    @Override
    public Object copy() {
        return cloneImpl(true);
    }

    @Override
    public void dispose() {
        // The formula is disposed only when present; both references are then set to null.
        if (formula != null) {
            ((AttributedObject)this.formula).dispose();
            this.formula = null;
        }
        rangeAddress = null;
    }

    @Override
    public boolean equals(FormulaRange range) {
        if (range == null) {
            return false;
        }
        // Compares the anchor cell, the four raw corners and the formula; index, sheet and source
        // ranges play no part, and the same cells given with their corners reversed do not compare
        // equal.
        return range.getFormulaRow() == this.formulaRow
                && range.getFormulaCol() == this.formulaCol
                && range.getStartRow() == this.startRow
                && range.getStartColumn() == this.startColumn
                && range.getEndRow() == this.endRow
                && range.getEndColumn() == this.endColumn
                && range.getFormula().equals(formula);
    }

    public int getAdjustType() {
        return adjustType;
    }

    @Override
    public int getEndColumn() {
        return this.endColumn;
    }

    @Override
    public int getEndRow() {
        return this.endRow;
    }

    @Override
    public SheetFormula getFormula() {
        return this.formula;
    }

    @Override
    public int getFormulaCol() {
        return this.formulaCol;
    }

    @Override
    public int getFormulaRow() {
        return this.formulaRow;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public RangeAddress getRangeAddress() {
        // Unlike the constructor, this rebuild uses the raw corner values without ordering them
        // and passes the sheet id as both the third and fourth arguments. It does not clear
        // isChanged, so each call made while the flag is on builds a new address.
        if (isChanged) {
            int id = sheet.getID();
            rangeAddress = new RangeAddress(sheet.getBook().getBookName(), id, id, startRow, endRow, startColumn, endColumn);
        }
        return rangeAddress;
    }

    @Override
    public SheetFormula getSharedFormula() {
        // Builds a separate formula object that carries only this entry's index and the
        // recalculation flag of the held formula; the held formula itself is not returned.
        SheetFormula data = (SheetFormula)ClassFactory.newInstance("emo.ss1.data.Formula", 1);
        data.setIndex(index);
        data.setNeedCalculate(this.formula.needCalculate());
        return data;
    }

    @Override
    public Worksheet getSheet() { return this.sheet; }

    @Override
    public Vector<RangeAddress> getSourceRangeVector() {
        return this.sourceVector;
    }

    @Override
    public int getStartColumn() {
        return this.startColumn;
    }

    @Override
    public int getStartRow() {
        return this.startRow;
    }

    @Override
    public boolean isChanged() {
        return this.isChanged;
    }

    @Override
    public void reCompute() {
        // Does nothing when isChanged is false, and it does not clear the flag afterwards.
        if (isChanged) {
            rangeAddress = new RangeAddress(
                    this.sheet.getBook().getBookName(), this.sheet.getID(),
                    -1, startRow, endRow, startColumn,
                    endColumn);
            FormulaUtil.adjustSharedRange(this);
        }
    }

    @Override
    public void setAdjustType(int type) {
        this.adjustType = type;
    }

    @Override
    public void setChanged(boolean changed) {
        this.isChanged = changed;
    }

    public void setData(Worksheet sheet, int formulaRow, int formulaCol,
            int startRow, int startColumn, int endRow, int endColumn,
            SheetFormula formula) {
        this.sheet = sheet;
        this.formulaRow = formulaRow;
        this.formulaCol = formulaCol;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.formula = formula;
        // Clears the value of the passed formula before the address is built.
        formula.setValue(null);

        rangeAddress = new RangeAddress(
                this.sheet.getBook().getBookName(), this.sheet.getID(),
                -1,
                Math.min(startRow, endRow), Math.max(startRow, endRow),
                Math.min(startColumn, endColumn), Math.max(startColumn, endColumn)); 

        FormulaUtil.adjustSharedRange(this);
    }

    @Override
    public void setEndColumn(int column) {
        // The flag is sticky: with isChanged false and endColumn 4, setEndColumn(4) leaves it
        // false and setEndColumn(6) sets it true; once true it stays true until setChanged(false).
        // The other coordinate setters follow the same rule.
        this.isChanged = (this.isChanged ? true : (this.endColumn != column));
        this.endColumn = column;
    }

    @Override
    public void setEndRow(int row) {
        this.isChanged = (this.isChanged ? true : (this.endRow != row));
        this.endRow = row;
    }

    @Override
    public void setFormula(SheetFormula f) {
        // When the flag is already on, the new formula is taken even if it is equal; when it is
        // off, an equal formula is ignored and the current formula and its scan state are kept.
        this.isChanged = (this.isChanged ? true : !f.equals(this.formula));
        if (this.isChanged) {
            this.formula = f;
            // Replacing the formula clears its value and all the scan bookkeeping, which was
            // gathered for the formula previously held.
            formula.setValue(null);
            hasStructScaned = false;
            tokenCounter = 0;
            specialFunctionCounter = 0;
            selectiveFunctionCounter = 0;
            specialFunctionStruct.clear();
        }
    }

    @Override
    public void setFormulaCol(int column) {
        this.isChanged = (this.isChanged ? true : this.formulaCol != column);
        this.formulaCol = column;
    }

    @Override
    public void setFormulaRow(int row) {
        this.isChanged = (this.isChanged ? true : (this.formulaRow != row));
        this.formulaRow = row;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setSheet(Worksheet s) {
        // Does not mark the object changed, so the cached address keeps the old sheet's book name
        // and id until another change triggers a rebuild.
        this.sheet = s;
    }

    @Override
    public void setStartColumn(int column) {
        this.isChanged = (this.isChanged ? true : (this.startColumn != column));
        this.startColumn = column;
    }

    @Override
    public void setStartRow(int row) {
        this.isChanged = (this.isChanged ? true : (this.startRow != row));
        this.startRow = row;
    }
}
