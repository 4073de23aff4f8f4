package emo.ss.model.funcs;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaUtil;
import emo.commonkit.UndoHelper;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.filter.CalcServices;

import java.util.Vector;

public class CellValidation {

    /**
     * Start cell of the range last found by getValidationAt. Only set on a hit and shared across
     * all sheets.
     */
    public static int lastRow;
    public static int lastCol;

    /**
     * 用于复制粘贴操作中，将单元格依据偏移的行和列重设其公式
     * 主要用于有效性验证，其主要依设定的偏移行、列验证单元格
     *
     * @param sheet 当前sheet
     * @param cm    单元格SheetFormula
     * @param r1    开始所粘贴单元格所在的行
     * @param c1    开始所粘贴单元格所在的列
     * @param offR  被复制单元格相对于开始所粘贴的偏移行
     * @param offC  被复制单元格相对于开始所粘贴的偏移列
     * @param remainRC   是否保留相对引用
     * @param attr   是否保留该单元格的类型
     * @return SheetFormula 新的单元格SheetFormula
     */
    public static SheetFormula copyValidatedCell(Worksheet sheet, SheetFormula cm, int r1, int c1, int offR, int offC, boolean remainRC, boolean attr) {
        SheetFormula st = FormulaUtil.shiftFormulaCopy(cm, offR, offC, sheet, r1, c1, remainRC, attr);
        // Recalculates only in calc mode 0, at the shifted cell. For example, r1=2 with offR=3
        // gives row 5.
        if (SheetOptions.getCalcMode() == 0) {
            CalcServices.prepare();
            st.setValue(FormulaCalculator.evaluateCellValue(st, sheet, r1 + offR, c1 + offC));       //如果进行了偏移，对偏移后的单元格重新计算
        }
        return st;
    }

    /**
     * 为验证用
     * 依给定的偏移值复制单元格，并重算
     *
     * @param sheet 当前sheet
     * @param cm    单元格SheetFormula
     * @param r1    开始所粘贴单元格所在的行
     * @param c1    开始所粘贴单元格所在的列
     * @param offR  被复制单元格相对于开始所粘贴的偏移行
     * @param offC  被复制单元格相对于开始所粘贴的偏移列
     * @return Object 新的单元格SheetFormula
     */
    public static Object copyCell(Worksheet sheet, SheetFormula cm, int r1, int c1, int offR, int offC) {
        // Relative references are not retained, and the cell type is.
        return copyValidatedCell(sheet, cm, r1, c1, offR, offC, false, true);
    }


    /**
     * 重设验证条件中的公式
     * 主要针对引用情况下，需重新设置公式中的相对引用
     *
     * @param sheet 当前Sheet
     * @param r     当前验证单元格所在行
     * @param c     当前验证单元格所在列
     * @param vd
     * @param re    设置公式是否取自Range
     * @return DataValidation 设置之后的条件对象
     */
    public static DataValidation shiftValidation(Worksheet sheet, int r, int c, ValidationRange vd, boolean re) {
        // Works on a clone so the validation stored on the range is not modified.
        DataValidation s = (DataValidation) vd.getValidation().clone();

        if (!re) {
            return s;
        }
        int r1 = vd.getStartRow();
        int c1 = vd.getStartColumn();

        // The range's start cell needs no shifting, since its offsets would be 0.
        if (r == r1 && c == c1) {
            return s;
        }

        Object cc = s.getMinimum();
        if (cc instanceof SheetFormula) {
            // Offsets are relative to the range start. For example, a start of (2,1) and a cell at
            // (5,3) give 3 and 2.
            s.setMinimum(copyCell(sheet, (SheetFormula) cc, r1, c1, r - r1, c - c1));
        }
        cc = s.getMaximum();
        if (cc instanceof SheetFormula) {
            s.setMaximum(copyCell(sheet, (SheetFormula) cc, r1, c1, r - r1, c - c1));
        }
        return s;
    }

    /**
     * 取得给定单元格所应用的有效性条件
     *
     * @param sheet  当前sheet
     * @param row    指定单元格所在行
     * @param column 指定单元格所在列
     * @param shift  验证条件是否需重设公式
     */
    public static DataValidation getValidationAt(Worksheet sheet, int row, int column, boolean shift) {
        ValidationRange vd = findValidationAt(sheet, row, column);
        if (vd != null) {
            DataValidation vt = shiftValidation(sheet, row, column, vd, shift);
            lastRow = vd.getStartRow();
            lastCol = vd.getStartColumn();
            return vt;
        }
        return null;
    }

    /**
     * 取得一给定单元格所应用的有效性区域对象
     *
     * @param sheet  当前sheet
     * @param r      指定单元格所在行
     * @param c  指定单元格所在列
     * @return ValidationRange 给定单元格所在的有效类
     */
    protected static ValidationRange findValidationAt(Worksheet sheet, int r, int c) {

        Vector vtR = sheet.getValidationVector();
        if (vtR == null) return null;
        int size = vtR.size();
        if (size == 0) return null;

        // The first range in vector order that contains the cell wins, and a clone is returned.
        for (int i = 0; i < size; i++) {
            ValidationRange vr = (ValidationRange) vtR.elementAt(i);
            if (vr != null && vr.containsCell(r, c)) {
                return (ValidationRange) vr.clone();
            }
        }
        return null;
    }


    /**
     * 判断给定单元格是否具有验证条件
     *
     * @param sheet 当前sheet
     * @param r1    指定单元格所在行
     * @param c1    指定单元格所在列
     * @return true  指定的单元格是否具有验证条件
     */
    public static boolean hasValidationAt(Worksheet sheet, int r1, int c1) {

        Vector vtR = sheet.getValidationVector();
        if (vtR == null) return false;
        int size = vtR.size();
        if (size == 0) return false;

        // Same scan as findValidationAt, but it does not clone.
        for (int i = 0; i < size; i++) {
            ValidationRange vr = (ValidationRange) vtR.elementAt(i);
            if (vr != null && vr.containsCell(r1, c1)) {
                return true;
            }
        }
        return false;
    }
}
