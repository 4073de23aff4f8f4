/*
 * Undoable edit that swaps formula token arrays in place. Four vectors hold cell snapshots for
 * source and destination, before and after. Each vector is a flat list of triples (CellRef,
 * CToken[] tokens, Boolean recalc) that reAdjustFormula applies from the end backward. Undo
 * applies destination-before and then source-before, and redo applies source-after and then
 * destination-after.
 */
package emo.ss.model.copy;

import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetFormula;
import emo.spreadsheet.Sheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ArrayFormula;
import app.formula.parser.CellRef;

import java.util.Vector;

public class FormulaEdit extends EAbstractUndoableEdit {

    private Vector srcBef, srcAft, desBef, desAft;

    /**
     * Entries 0 to 3 must be source-before, source-after, destination-before and
     * destination-after, in that order.
     */
    public FormulaEdit(Vector[] vectors) {
        srcBef = vectors[0];
        srcAft = vectors[1];
        desBef = vectors[2];
        desAft = vectors[3];
    }

    private static void reAdjustFormula(Vector vector) {
        // Steps back three at a time, so the size must be a multiple of 3; with size 6, the
        // triples at indexes 3..5 and then 0..2 are handled.
        for (int i = vector.size() - 1; i >= 0; i -= 3) {
            boolean recalc = (Boolean) vector.get(i); //是否需要重新计算
            CToken[] tokens = (CToken[]) vector.get(i - 1);
            CellRef ref = (CellRef) vector.get(i - 2);
            Worksheet sheet = DoorsRegistry.getBook(ref.bookName).getDocumentInfo().getSheet(ref.sheetId);
            Object obj = sheet.getCellValue(ref.row, ref.col);
            if (obj instanceof SheetFormula) {
                SheetFormula formula = (SheetFormula) obj;
                int type = formula.getFormulaType();
                // For a type 0 formula, its dependencies are removed before the tokens change and
                // rebuilt after, so the dependency links match the new tokens.
                if (type == 0) {
                    Sheet sheetCore = (Sheet) sheet;
                    //取消原有的依赖关系
                    DepUtil.recalcFormulaAt(sheetCore, ref.row, ref.col, obj, false);
                    formula.setTokenArray(tokens);
                    //建立关联关系
                    DepUtil.recalcFormulaAt(sheetCore, ref.row, ref.col, obj, true);
                } else if (type == 2) {
                    // For type 2, every formula cell in the array range gets the same tokens, and
                    // the dependencies are removed and rebuilt once, through the range's top-left
                    // cell.
                    int index = formula.getIndex();
                    BasicRange range = ArrayFormula.getRange(sheet, index); //阵列范围
                    int row1 = range.getStartRow();
                    int col1 = range.getStartColumn();
                    int row2 = range.getEndRow();
                    int col2 = range.getEndColumn();
                    //取消原阵列的依赖关系
                    DepUtil.recalcFormulaAt(sheet, row1, col1, formula, false);
                    for (int row = row1 ; row <= row2; row++) {
                        for (int col = col1; col <= col2; col++) {
                            obj = sheet.getCellValue(row, col);
                            if (obj instanceof SheetFormula) {
                                SheetFormula f = (SheetFormula) obj;
                                f.setTokenArray(tokens);
                            }
                        }
                    }
                    //建立关联关系
                    DepUtil.recalcFormulaAt(sheet, row1, col1, formula, true);
                } else {
                    formula.setTokenArray(tokens);
                }

                if (recalc) { //重新计算
                    Recalculator.onCellChanged(sheet, ref.row, ref.col, formula);
                }
				// After the tokens are restored, a type 1 formula is switched to type 0.
				if (formula.getFormulaType() == 1) {
					formula.setFormulaType(0); //变为普通公式
				}
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        srcBef  = null;
        srcAft  = null;
        desBef  = null;
        desAft  = null;
    }

    @Override
    public boolean redo() {
        // Redo replays the after-states in the order source, then destination; undo reverses that
        // order.
        reAdjustFormula(srcAft);
        reAdjustFormula(desAft);
        return true;
    }

    @Override
    public boolean undo() {
        reAdjustFormula(desBef);
        reAdjustFormula(srcBef);
        return true;
    }
}
