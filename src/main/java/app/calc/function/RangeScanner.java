package app.calc.function;

import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;

/**
 * Reads the values of a sheet range a row at a time for the summing functions: hasNext loads the
 * next row's non-empty values into getValues (valueCount of them). Hidden rows can be skipped, and
 * inside SUBTOTAL the cells holding SUBTOTAL formulas are.
 */
public class RangeScanner {
    public int valueCount;
    private Object[] values = new Object[64];
    private FormulaCalculator calculator;
    private Worksheet sheet;
    private int row;
    private int endRow;
    private int startCol;
    private int endCol;
    private boolean subtotal;
    private boolean ignoreHidden;

    /** Sets the calculator whose context cell values are read in. */
    public void add(FormulaCalculator calculator) {
        this.calculator = calculator;
    }

    public void reset() {
        sheet = null;
        valueCount = 0;
        if (values.length > 64) {
            values = new Object[64];
        }
    }

    /**
     * Starts on rows firstRow to lastRow and columns firstCol to lastCol; -1 starts mean whole
     * columns or rows. subtotal skips SUBTOTAL formulas, ignoreHidden skips hidden rows.
     */
    public void startScan(Worksheet sheet, int firstRow, short firstCol, int lastRow, short lastCol, boolean subtotal,
            boolean ignoreHidden) {
        this.sheet = sheet;
        int maxRow = sheet.getMaxRow() - 1;
        this.row = firstRow < 0 ? 0 : firstRow;
        this.endRow = firstRow < 0 ? maxRow : Math.min(lastRow, maxRow);
        this.startCol = firstCol < 0 ? 0 : firstCol;
        this.endCol = firstCol < 0 ? Integer.MAX_VALUE : lastCol;
        this.subtotal = subtotal;
        this.ignoreHidden = ignoreHidden;
        this.valueCount = 0;
    }

    public boolean hasNext() {
        while (sheet != null && row <= endRow) {
            int r = row++;
            if (ignoreHidden && sheet.isRowHide(r)) {
                continue;
            }
            int last = Math.min(endCol, sheet.getRowEnd(r) - 1);
            valueCount = 0;
            for (int c = startCol; c <= last; c++) {
                Object raw = sheet.getCellValue(r, c);
                if (raw == null) {
                    continue;
                }
                if (subtotal && raw instanceof SheetFormula && FormulaUtil.usesSpecialFunction((SheetFormula) raw, sheet)) {
                    continue;
                }
                Object v = sheet.getCellValueForFormula(r, c, calculator);
                if (v == null) {
                    continue;
                }
                if (valueCount == values.length) {
                    Object[] grown = new Object[values.length * 2];
                    System.arraycopy(values, 0, grown, 0, values.length);
                    values = grown;
                }
                values[valueCount++] = v;
            }
            if (valueCount > 0) {
                return true;
            }
        }
        valueCount = 0;
        return false;
    }

    public Object[] getValues() {
        return values;
    }
}
