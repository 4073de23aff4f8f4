/*
 * Evaluates spreadsheet formulas for single cells, shared-formula blocks and array formulas, and
 * produces formula text. Each static entry point forwards to the engine from
 * CalcServices.getCalcEngine() and calls the instance method of the matching name below. The
 * instance work runs on FormulaEvaluator2 objects. The evaluator given to the constructor handles
 * full recalculation, applyFormula and formula text. The others are taken from evaluatorPool or
 * newly built with this object as their calc context, and are put back after use.
 */
package app.calc.function;

import app.util.ErrorLogger;
import emo.commonkit.UndoHelper;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ArrayFormula;
import emo.ss.model.data.SharedData;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.filter.CalcServices;
import emo.ss.filter.FormulaUtil;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import emo.ss1.data.Formula;

import java.util.Hashtable;
import java.util.Vector;

public final class FormulaCalculator {
    /**
     * Built on the first getEvaluator call and reused after that; reset() resets it only once it
     * exists.
     */
    private FormulaEvaluator2 rootEvaluator;
    /**
     * Idle evaluators: obtainEvaluator takes from the front and callers append to the back when
     * done, so the size reaches the most evaluators held out at one time.
     */
    private Vector evaluatorPool;
    /**
     * Single-cell range whose bounds evaluateAt overwrites on every call, so it describes only the
     * latest cell.
     */
    private BasicRange range;
    /**
     * Token resolver of the constructor's evaluator; its refResolver is handed to every evaluator
     * built here, and getSharedFormulaText reads its formulaText.
     */
    private FormulaEvaluator evaluator;
    private FormulaEvaluator2 evaluator2;
    public boolean dirty;
    /** Set while FORMULATEXT-style text is evaluated on the shared evaluator, which must not nest. */
    public boolean evaluating;
    /** Results are rounded to the digits their cells show (the book's precision-as-displayed option). */
    public boolean precisionAsDisplayed;
    public boolean finished;
    /**
     * Created by the first evaluateRecursive call; its keys are the cells whose evaluation is in
     * progress.
     */
    private Hashtable evaluatingCells;
    /**
     * isRecalcEnabled reads its iterating flag, so it must be set through setRecalcContext first.
     */
    public Recalculator recalcContext;
    public boolean suspended;
    public boolean forced;
    public int status;
    public int depth;

    /**
     * The evaluator must carry a token resolver, because its refResolver seeds every evaluator
     * built later.
     */
    public FormulaCalculator(FormulaEvaluator2 ev) {
        evaluatorPool = new Vector();
        range = new BasicRange();

        evaluator2 = ev;
        evaluator = ev.tokenResolver;
    }

    // The static entry points delegate to the shared calculation engine
    public static void calcCell(SheetFormula cell, Worksheet sheet, int row, int col) {
        CalcServices.getCalcEngine().recalcCell(cell, sheet, row, col);
    }

    public static CellReference evaluateToResult(SheetFormula cell, Worksheet sheet, int row, int col) {
        return CalcServices.getCalcEngine().evaluateCellResult(cell, sheet, row, col);
    }

    public static Object evaluateValue(SheetFormula cell, Worksheet sheet, int row, int col, PivotCellLayout layout) {
        return CalcServices.getCalcEngine().evaluateRecursive(cell, sheet, row, col, layout);
    }

    /**
     * Points the shared range at the single cell (row, col) and evaluates with no pivot layout.
     * The evaluator goes back into the pool before it is returned, so the caller must read its
     * result token before another pooled evaluation takes the same evaluator.
     */
    private FormulaEvaluator2 evaluateAt(Worksheet sheet, int row, int col, SheetFormula cell) {
        range.setStartRow(row);
        range.setStartColumn(col);
        range.setEndRow(row);
        range.setEndColumn(col);

        FormulaEvaluator2 ev = obtainEvaluator();
        ev.evaluatePivotFormula(sheet, row, col, null, cell, this.range, false);
        evaluatorPool.add(ev);

        return ev;
    }

    public static Object evaluateCellValue(SheetFormula cell, Worksheet sheet, int row, int col) {
        return CalcServices.getCalcEngine().evaluateCellObject(cell, sheet, row, col);
    }

    private Object evaluateCellObject(SheetFormula cell, Worksheet sheet, int row, int col) {
        FormulaEvaluator2 ev = evaluateAt(sheet, row, col, cell);
        CToken result = ev.getResultToken();
        // The result token becomes a number object, which FormulaUtil.setCellValue applies to the
        // cell; callers get that call's return value.
        Object val = ev.tokenResolver.evaluateToNumberObject(result);
        return FormulaUtil.setCellValue(cell, val);
    }

    public static void recalcSharedFormulas(SharedData shared, int formulaIndex) {
        shared.getSheet();
        CalcServices.getCalcEngine().recalcSharedRange(shared, formulaIndex);
    }

    /**
     * Visits every cell of the shared block, with both bounds inclusive, and recalculates only
     * formula cells of type 1 whose index matches; a block spanning rows 2 to 4 and columns 0 to 1
     * visits six cells. Each recalculation goes through the static calcCell and therefore through
     * the engine.
     */
    private void recalcSharedRange(SharedData shared, int formulaIndex) {
        int startRow = shared.getStartRow();
        int startCol = shared.getStartColumn();
        int endRow = shared.getEndRow();
        int endCol = shared.getEndColumn();
        Worksheet sheet = shared.getSheet();

        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                Object cellVal = sheet.getCellValue(r, c);
                if (cellVal instanceof SheetFormula) {
                    SheetFormula cell = (SheetFormula) cellVal;
                    if (cell.getFormulaType() == 1 && cell.getIndex() == formulaIndex) {
                        calcCell(cell, sheet, r, c);
                    }
                }
            }
        }
    }

    public static CellReference[] evaluateArrayFormula(SheetFormula cell, Worksheet sheet, int row, int col) {
        return evaluateArrayFormulaFlagged(cell, sheet, row, col, false);
    }

    public static CellReference[] evaluateArrayFormulaFlagged(SheetFormula cell, Worksheet sheet, int row, int col, boolean flag) {
        return CalcServices.getCalcEngine().evaluateArrayInternal(cell, sheet, row, col, flag);
    }

    /**
     * With arrayOnly true, the cell's formula type is set to 6 before evaluation, and the change
     * stays on the cell.
     */
    private CellReference[] evaluateArrayInternal(SheetFormula cell, Worksheet sheet, int row, int col, boolean arrayOnly) {
        if (arrayOnly) {
            cell.setFormulaType(6);
        }

        FormulaEvaluator2 ev = evaluateAt(sheet, row, col, cell);
        CToken result = ev.getResultToken();

        CellReference[] refs;
        if (result instanceof MatrixToken) {
            MatrixToken matrix = (MatrixToken) result;
            // The mask keeps the low 16 bits as a non-negative count.
            int nCol = matrix.nCol & 0xffff;

            refs = new CellReference[nCol];

            // Only the first matrix row is read; entries that are not tokens leave null slots.
            for (int col2 = 0; col2 < nCol; col2++) {
                Object obj = matrix.getObject(0, col2);
                if (obj instanceof CToken) {
                    CellReference ref = CellReference.fromToken((CToken) obj, sheet);
                    refs[col2] = ref;
                }
            }
        } else {
            CellReference ref = CellReference.fromToken(result, sheet);
            refs = new CellReference[]{ref};
        }

        // A zero-column matrix gives an empty array, and a null first slot also gives no usable
        // result; both cases return null instead of an array.
        if (refs.length < 1 || refs[0] == null) {
            refs = null;
        }

        return refs;
    }

    /**
     * Reuses the oldest idle evaluator, or otherwise builds one that shares the resolver and is
     * bound to this calculator. The evaluator is out of the pool while it is held, so the caller
     * must add it back.
     */
    private FormulaEvaluator2 obtainEvaluator() {
        if (this.evaluatorPool.size() == 0) {
            FormulaEvaluator2 ev = new FormulaEvaluator2(this.evaluator.refResolver);
            ev.setCalcContext(this);
            return ev;
        }
        return (FormulaEvaluator2) this.evaluatorPool.remove(0);
    }

    /** The cell and range references the formula's tokens name, in order. */
    public static CellReference[] getReferences(SheetFormula cell, Worksheet sheet, int row, int col) {
        // Shared formulas (type 1) get tokens derived from the shared formula for this row and
        // column; other cells supply their own token array.
        CToken[] tokens = cell.getFormulaType() == 1
                ? app.calc.function.FormulaUtil.getSharedFormulaTokens(cell.getIndex(), row, col, sheet)
                : cell.getTokenArray();
        return app.calc.function.FormulaUtil.collectCellRefs(tokens, sheet, row, col).toArray(new CellReference[0]);
    }

    public static String getFormulaString(SheetFormula cell, Worksheet sheet, int row, int col) {
        return CalcServices.getCalcEngine().getSharedFormulaText(cell, sheet, row, col);
    }

    /**
     * Evaluation errors are logged, not thrown; the route names the cell with its zero-based row
     * plus one, so row 4 is written as 5.
     */
    public void applyFormula(Formula formula, int flags) {
        this.status = 0;

        try {
            this.evaluator2.evaluateFormulaCell(formula, flags);
        } catch (Exception ex) {
            String label = FormulaText.columnLabel(formula.col) + (formula.row + 1);
            String route = "CellFormula:" + label;
            ErrorLogger.logException(route, ex);
        }
    }

    /**
     * The reset runs only when evaluation succeeds. A failure is logged under the sheet name, '!'
     * and the cell label.
     */
    public void recalcCell(SheetFormula cell, Worksheet sheet, int row, int col) {
        try {
            this.evaluator2.evaluateFormulaFull(sheet, row, col, cell, true);
            this.evaluator2.reset();
        } catch (Exception ex) {
            String label = FormulaText.columnLabel(col) + (row + 1);
            String route = sheet.getName() + "!" + label;
            ErrorLogger.logException(route, ex);
        }
    }

    public CellReference evaluateCellResult(SheetFormula cell, Worksheet sheet, int row, int col) {
        FormulaEvaluator2 ev = evaluateAt(sheet, row, col, cell);
        CToken result = ev.getResultToken();
        return CellReference.fromToken(result, sheet);
    }

    public Object evaluateRecursive(SheetFormula cell, Worksheet sheet, int row, int col, PivotCellLayout layout) {
        // A cell already under evaluation is a circular reference: return its stored value
        if (this.evaluatingCells == null) {
            // Each cell is removed when its evaluation ends, so the map holds only the cells in
            // progress.
            this.evaluatingCells = new Hashtable();
        } else if (this.evaluatingCells.get(cell) != null) {
            return cell.getValue();
        }

        FormulaEvaluator2 ev = obtainEvaluator();

        // The cell is marked before evaluating and unmarked in finally, so a failed evaluation
        // does not leave it looking circular to later calls.
        this.evaluatingCells.put(cell, Boolean.TRUE);
        try {
            ev.evaluatePivotFormula(sheet, row, col, layout, cell, null, false);
        } finally {
            this.evaluatingCells.remove(cell);
        }

        CToken result = ev.getResultToken();
        Object val = ev.tokenResolver.evaluateToNumberObject(result);
        // Wrapped longs and doubles are unwrapped to their value fields; any other object is
        // returned unchanged.
        if (val instanceof ELong) {
            val = ((ELong) val).value;
        } else if (val instanceof EDouble) {
            val = ((EDouble) val).value;
        }

        // Unlike evaluateAt, this returns the evaluator to the pool only after its result has been
        // read.
        this.evaluatorPool.add(ev);
        return val;
    }

    public void updateCell(SheetFormula cell, Worksheet sheet, int row, int col) {
        FormulaEvaluator2 ev = obtainEvaluator();
        ev.evaluateFormula(sheet, row, col, cell);
        evaluatorPool.add(ev);
    }

    /**
     * Pooled evaluators are not reset here.
     */
    public void reset() {
        evaluator.reset();
        evaluator2.reset();
        if (rootEvaluator != null) {
            rootEvaluator.reset();
        }
    }

    public FormulaEvaluator2 getEvaluator() {
        if (rootEvaluator == null) {
            rootEvaluator = new FormulaEvaluator2(evaluator.refResolver);
            rootEvaluator.setCalcContext(this);
        }
        return rootEvaluator;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isRecalcEnabled() {
        return recalcContext.iterating;
    }

    /**
     * Returns null when the undo level is 1, the cell is of type 3, its shared data or array range
     * is missing, or the source formula lacks flag 2. Otherwise it sets flag 2 on the target, runs
     * a full evaluation with false on the main evaluator, resets it, and returns the resolver's
     * formulaText.
     */
    public String getSharedFormulaText(SheetFormula cell, Worksheet sheet, int row, int col) {
        int formulaType = cell.getFormulaType();
        String result = null;
        if (cell != null && UndoHelper.getUndoLevel() != 1 && formulaType != 3) {
            SheetFormula formula = cell;
            SheetFormula target = cell;

            int r = row;
            int c = col;

            if (formulaType == 1) {
                // For a shared cell, flag 2 is read from the shared formula, while the cell itself
                // is evaluated at its own row and column.
                FormulaRange range = sheet.getSharedData(cell.getIndex());
                if (range == null) {
                    return result;
                }
                formula = range.getFormula();
            } else if (formulaType == 2) {
                // Array formulas are evaluated from the top-left cell of their range
                int arrayIndex = ((SheetFormula) sheet.getCellValue(row, col)).getIndex();
                BasicRange arrayRange = ArrayFormula.getRange(sheet, arrayIndex);
                if (arrayRange == null) {
                    return result;
                }

                r = arrayRange.getStartRow();
                c = arrayRange.getStartColumn();
                target = (SheetFormula) sheet.getCellValue(r, c);
                formula = target;
            }

            if (formula.getFlag(2)) {
                target.setFlag(true, 2);
                evaluator2.evaluateFormulaFull(sheet, r, c, target, false);
                evaluator2.reset();
                result = evaluator.formulaText;
            }
        }

        return result;
    }

    /**
     * Once set, finished stays true; nothing here clears it.
     */
    public void markFinished() {
        if (finished) {
            return;
        }
        finished = true;
    }

    public void setRecalcContext(Recalculator ctx) {
        this.recalcContext = ctx;
    }
}
