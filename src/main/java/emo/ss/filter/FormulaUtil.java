/*
 * Static helpers shared by formula code. They size range and matrix tokens, read a cell as a
 * number, map error codes from one numbering to another, classify and compare plain values, and
 * set or test bits in an int. The methods are independent of each other, except that valuesEqual
 * relies on the type codes from getValueType.
 */
package emo.ss.filter;

import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;

public class FormulaUtil {
    /**
     * Error objects fetched once by code; isNullError tests the same code 14 as errorType14.
     */
    public static final FormulaCommonError errorType9 = FormulaCommonError.getError(9);
    public static FormulaCommonError errorType7 = FormulaCommonError.getError(7);
    public static FormulaCommonError errorType13 = FormulaCommonError.getError(13);
    public static FormulaCommonError errorType14 = FormulaCommonError.getError(14);

    /**
     * Token type 16 takes the matrix's nCol masked to its low 16 bits, and types 4 and 18 count
     * the inclusive column span (startCol 2 to endCol 5 gives 4). Any other token counts as one
     * column.
     */
    public static int columnCount(CToken mr) {
        switch (mr.getType()) {
            case 16:
                return ((MatrixToken) mr).nCol & 0xFFFF;
            case 4:
            case 18:
                RangeToken rt = (RangeToken) mr;
                return rt.endCol - rt.startCol + 1;
        }
        return 1;
    }

    /**
     * Same cases as columnCount, except that the matrix row count is used unmasked.
     */
    public static int rowCount(CToken mr) {
        switch (mr.getType()) {
            case 16:
                return ((MatrixToken) mr).nRow;
            case 4:
            case 18:
                RangeToken rt = (RangeToken) mr;
                return rt.endRow - rt.startRow + 1;
        }
        return 1;
    }

    /**
     * A formula cell is replaced by its stored result. Anything that is not a Number, including
     * text, booleans and null, comes back as NaN.
     */
    public static double getNumericValue(Worksheet ws, int r, int c) {
        Object v = ws.getCellValue(r, c);
        if (v instanceof SheetFormula) {
            v = ((SheetFormula) v).getValue();
        }
        return (v instanceof Number) ? ((Number) v).doubleValue() : Double.NaN;
    }

    /**
     * Maps codes 7 to 13 onto 1 to 7 in a fixed order (8 gives 2, 10 gives 1); any other code
     * gives 0.
     */
    public static int toErrorCode(int kernelErr) {
        switch (kernelErr) {
            case 8:
                return 2;
            case 10:
                return 1;
            case 7:
                return 3;
            case 11:
                return 5;
            case 12:
                return 6;
            case 9:
                return 7;
            case 13:
                return 4;
        }
        return 0;
    }

    public static boolean hasFlag(int value, int bit) {
        return (value & bit) != 0;
    }

    /**
     * Codes are 0 for null, 1 for Number, 2 for Boolean, 3 for String and -1 for anything else;
     * valuesEqual compares only values with the same code.
     */
    public static int getValueType(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return 1;
        }
        if (v instanceof Boolean) {
            return 2;
        }
        return (v instanceof String) ? 3 : -1;
    }

    /**
     * Values of different kinds never match, so the number 1 and the string "1" differ, and two
     * values of code -1 fall through the switch to false. Numbers compare as doubles, so an
     * Integer 1 equals a Double 1.0 and NaN equals nothing; strings compare case-sensitively.
     */
    public static boolean valuesEqual(Object v1, Object v2) {
        int t1 = getValueType(v1);
        int t2 = getValueType(v2);
        if (t1 == t2) {
            switch (t1) {
                case 0:
                    return true;
                case 1:
                    return (((Number) v1).doubleValue() == ((Number) v2).doubleValue());
                case 2:
                    // !a ^ b is true exactly when both booleans are the same.
                    return !((Boolean) v1) ^ ((Boolean) v2);
                case 3:
                    return ((String) v1).equals(v2);
            }
        }
        return false;
    }

    /**
     * Token types 3, 4, 17 and 18 count as ranges.
     */
    public static boolean isRangeType(short type) {
        return type == 3 || type == 4 || type == 17 || type == 18;
    }

    public static boolean isNullError(Object value) {
        return (value instanceof FormulaCommonError && ((FormulaCommonError) value).getErrorType() == 14);
    }

    /**
     * Token types 7 through 14 inclusive count as errors.
     */
    public static boolean isErrorToken(short type) {
        switch (type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
        }
        return false;
    }

    /**
     * bit ^ 0xFFFFFFFF is the complement of bit, so clearing removes only those bits: value 0b1011
     * with bit 0b0010 and set false gives 0b1001.
     */
    public static int setFlag(int value, boolean set, int bit) {
        if (set) {
            return value | bit;
        }
        return value & (bit ^ 0xFFFFFFFF);
    }

    /**
     * ELong and EDouble values are cloned before storing. The object actually handed to the cell,
     * clone or original, is returned so the caller can keep working with it.
     */
    public static Object setCellValue(SheetFormula cell, Object value) {
        if (value instanceof ELong) {
            value = ((ELong) value).clone();
        } else if (value instanceof EDouble) {
            value = ((EDouble) value).clone();
        }
        cell.setValue(value);
        return value;

    }
}
