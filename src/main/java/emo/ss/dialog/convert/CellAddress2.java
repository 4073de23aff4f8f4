/*
 * Holds a cell's row, column and value together with a display label that is rebuilt from the
 * position on construction and on setPosition, and returned by toString.
 */
package emo.ss.dialog.convert;

import app.calc.function.FormulaText;

import emo.commonkit.UndoHelper;

public class CellAddress2 implements Cloneable {
    private  String  label;
    private  double value;
    private int row;
    private int column;

    public CellAddress2(int row, int column, double value){
        this.row = row;
        this.column  = column;
        this.value = value;

        label = buildLabel(row, column);
    }

    protected void setPosition(int row, int column){
        this.row = row;
        this.column = column;

        label = buildLabel(row, column);
    }

    /**
     * Rows and columns are zero-based, so in R1C1 mode row 4, column 2 gives "R5C3"; otherwise the
     * column label is followed by the one-based row. The mode is read when the label is built, so
     * a later mode change does not relabel existing objects.
     */
    private static String buildLabel(int row , int column){
        if (UndoHelper.isDataTableRcMode()) {
            return ("R" + (row + 1) + "C" + (column + 1));
        } else {
            String colLabel = FormulaText.columnLabel(column);
            return colLabel + (row + 1);
        }
    }

    public String toString(){
        return label;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object clone() {
        try {
            CellAddress2 address2 = (CellAddress2) super.clone();
            return address2;
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public double getValue() {
        return value;
    }
}
