/*
 * Declares a set of objects bound to a worksheet. It covers field descriptors, ranges for bounds,
 * selection, visible and edit areas, cell values and undo creation.
 */
package emo.interfaces.ss;

import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;

import java.util.Vector;

public interface SheetObjects {
    Object getValues(Vector<?> vector);

    Vector<FieldDescriptor> getObjects();

    Vector<FieldDescriptor> getDrawObjects();

    Worksheet getSheet();

    Object getByName(String name);

    PivotCellProvider getRangeList();

    void refresh();

    void dispose();

    BasicRange getBounds();

    PivotCellProvider getRanges();

    Object[] getFormulaValues(SheetFormula formula);

    int getCount();

    BasicRange getSelection();

    int[][] getIndexes();

    void disposeDoors(Worksheet worksheet);

    BasicRange getCurrentRange();

    /**
     * copyForSheet and copyTo both take a target worksheet and return a SheetObjects for it.
     */
    SheetObjects copyForSheet(Worksheet worksheet);

    UndoEdit2 createUndo(int undoType, int eventtype, boolean runEdit);

    void bindSheet(Worksheet nowsheet, int sheetType);

    /**
     * getCell and getValueAt take an isFormula flag that picks which form of the cell to give.
     */
    Object getCell(int row, int col, boolean isFormula);

    BasicRange getVisibleRange();

    Object getValueAt(int row, int col, boolean isFormula);

    BasicRange getEditRange();

    BasicRange getRange();

    // Pivot table members read by the pivot functions and the sheet edits.

    /** A copy of the pivot for the worksheet target. */
    SheetObjects copyTo(Worksheet target);
}
