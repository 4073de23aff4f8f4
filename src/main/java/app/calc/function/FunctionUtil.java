/*
 * Routes function opcodes from a FormulaEvaluator2 to category evaluators that are created on
 * first use and cached on that evaluator. It handles three opcodes itself: building a linked-range
 * value, passing an operand through, and evaluating formula text held in a token. These handlers
 * return nothing; each reports its outcome by pushing a result token or a short error code onto
 * the evaluator. The file also computes summary statistics over worksheet ranges, unwraps cell
 * values to plain data, and rounds numbers half-up, toward zero or away from zero at a given
 * number of decimal places.
 */
package app.calc.function;


import app.formula.parser.FormulaParser2;
import doc.model.api.Element2;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.model.data.LinkRangeValue;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import emo.ss1.data.Formula;
import emo.ss1.rowview.PositionIterator;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;
import java.util.Vector;

public class FunctionUtil {

    /**
     * Passes the first token through as this function's result, removing it from the list; a list
     * of exactly two tokens pushes error 13 instead, and an empty list makes remove(0) throw.
     */
    private static void pushOperand(FormulaEvaluator2 _this, ArrayList<CToken> tokens) {
        if (tokens.size() == 2) {
            _this.pushError((short) 13);
        } else {
            _this.pushToken(tokens.remove(0));
        }
    }

    /**
     * Each branch stores the evaluator it creates back on _this, so later calls reuse it;
     * commonFunctions is used without a null check, so it must already be set on _this.
     */
    public static void dispatchFunction(FormulaEvaluator2 _this, short opcode, ArrayList<CToken> tokens) {
        // Opcodes are grouped by opcode / 10; each group has its own lazily created evaluator.
        switch ((opcode * 6554) >> 16) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                ArithmeticOps ops = _this.arithmeticOps;
                if (ops == null) {
                    ops = new ArithmeticOps(_this);
                    _this.arithmeticOps = ops;
                }
                ops.dispatch(opcode, tokens);
                return;
            }
            case 38:
            case 39:
            case 40:
            case 41: {
                DateFunctions dateFunctions = _this.dateFunctions;
                if (dateFunctions == null) {
                    dateFunctions = new DateFunctions(_this);
                    _this.dateFunctions = dateFunctions;
                }
                dateFunctions.evaluate(opcode, tokens);
                return;
            }
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                _this.commonFunctions.executeFunction(opcode, tokens);
                return;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59: {
                LogicalOps logicalOps = _this.logicalOps;
                if (logicalOps == null) {
                    logicalOps = new LogicalOps(_this);
                    _this.logicalOps = logicalOps;
                }
                logicalOps.dispatch(opcode, tokens);
                return;
            }
            case 60:
            case 61:
            case 62: {
                ReferenceFunctionEvaluator referenceFunctionEvaluator = _this.referenceFunctionEvaluator;
                if (referenceFunctionEvaluator == null) {
                    referenceFunctionEvaluator = new ReferenceFunctionEvaluator(_this);
                    _this.referenceFunctionEvaluator = referenceFunctionEvaluator;
                }
                referenceFunctionEvaluator.dispatch(opcode, tokens);
                return;
            }
            case 63:
            case 64:
            case 65: {
                AggregateEvaluator aggregateEvaluator = _this.aggregateEvaluator;
                if (aggregateEvaluator == null) {
                    aggregateEvaluator = new AggregateEvaluator(_this);
                    _this.aggregateEvaluator = aggregateEvaluator;
                }
                aggregateEvaluator.evaluate(DoorsRegistry.getCurrent(), opcode, tokens);
                return;
            }
            case 66:
            case 67:
            case 68:
            case 69:
            case 70: {
                TextFunctions textFunctions = _this.textFunctions;
                if (textFunctions == null) {
                    textFunctions = new TextFunctions(_this);
                    _this.textFunctions = textFunctions;
                }
                textFunctions.dispatch(opcode, tokens);
                return;
            }
            case 71:
            case 72:
            case 73: {
                SheetFunctions sheetFunctions = _this.sheetFunctions;
                if (sheetFunctions == null) {
                    sheetFunctions = new SheetFunctions(_this, _this.tokenResolver);
                    _this.sheetFunctions = sheetFunctions;
                }
                sheetFunctions.dispatch(opcode, tokens);
                return;
            }
            case 74:
            case 75:
            case 76:
            case 77:
            case 78: {
                Relationship engineeringFunctionEvaluator = _this.engineeringFunctionEvaluator;
                if (engineeringFunctionEvaluator == null) {
                    engineeringFunctionEvaluator = new Relationship(_this);
                    _this.engineeringFunctionEvaluator = engineeringFunctionEvaluator;
                }
                engineeringFunctionEvaluator.dispatch(opcode, tokens);
                return;
            }
            case 79: {
                LogicEvaluator logicEvaluator = _this.logicEvaluator;
                if (logicEvaluator == null) {
                    logicEvaluator = new LogicEvaluator(_this);
                    _this.logicEvaluator = logicEvaluator;
                }
                logicEvaluator.dispatch(opcode, tokens);
                return;
            }
            // Only 800, 801 and 802 do anything here; 803 through 809 fall through and return with
            // nothing pushed.
            case 80:
                if (opcode == 800) {
                    linkRange(_this, tokens);
                    return;
                } else if (opcode == 801) {
                    pushOperand(_this, tokens);
                    return;
                } else if (opcode == 802) {
                    evalFormulaText(_this, tokens);
                    return;
                } else {
                    return;
                }
            // Opcodes whose group has no case, such as 0–299 or 810–999, return without pushing
            // anything; only 1000 and above reach ExtendedOps.
            default:
                if (opcode >= 1000) {
                    ExtendedOps extendedOps = _this.extendedOps;
                    if (extendedOps == null) {
                        extendedOps = new ExtendedOps(_this);
                        _this.extendedOps = extendedOps;
                    }
                    extendedOps.dispatch(opcode, tokens);
                    return;
                }
                return;
        }
    }

    /**
     * Fills the supplied array (at least 6 elements) with statistics over the cells of the ranges:
     * [0] mean, [1] count of non-empty cells, [2] count of numeric cells, [3] max, [4] min, [5] sum.
     * Cells in hidden rows and cells already covered by an earlier range are skipped.
     */
    public static double[] computeStatistics(double[] ddata, Worksheet sheet, Vector<BasicRange> vector) {
        // Every slot starts as NaN, so any figure the code below does not fill in stays NaN for
        // the caller.
        ddata[0] = Double.NaN;
        ddata[1] = Double.NaN;
        ddata[2] = Double.NaN;
        ddata[3] = Double.NaN;
        ddata[4] = Double.NaN;
        ddata[5] = Double.NaN;
        int maxRow = sheet.getMaxDataRow();
        if (maxRow < 1 || vector == null) {
            return ddata;
        }
        int maxCol = sheet.getMaxDataColumn();
        int count = vector.size();
        double mean = 0.0;
        // Max starts at the most negative finite double and min at the largest one, so the first
        // number read replaces both.
        double max = -1.7976931348623157E308d;
        double min = Double.MAX_VALUE;
        boolean isNumber = true;
        long totCount = 0;
        long nbCount = 0;
        for (int i = 0; i < count; i++) {
            BasicRange zRange = vector.get(i);
            int startRow = zRange.getStartRow();
            int startCol = zRange.getStartColumn();
            // A range starting at or past the sheet's last data row or column is skipped, and the
            // iterator bounds are clipped to those maxima.
            if (startRow >= maxRow || startCol >= maxCol) {
                continue;
            }
            int endRow = zRange.getEndRow();
            int endCol = zRange.getEndColumn();
            int prevRow = -2;
            PositionIterator<CellModel> iter = sheet.iterator(startRow, startCol,
                    Math.min(endRow, maxRow),
                    Math.min(endCol, maxCol), true);
            // isRowHide is queried once per row and reused for the later cells of that row,
            // tracked through prevRow.
            boolean isRowHidden = false;
            while (iter.hasNext()) {
                int row = iter.getRow();
                int col = iter.getCol();
                if (row == prevRow) {
                    if (isRowHidden) {
                        continue;
                    }
                } else {
                    isRowHidden = sheet.isRowHide(row);
                    prevRow = row;
                    if (isRowHidden) {
                        continue;
                    }
                }
                if (isCoveredByEarlier(vector, i, row, col)) {
                    continue;
                }
                CellModel cellModel = iter.next();
                Object value = cellModel.getCellValue();
                // Formula cells count by their exact computed value, and an empty result is not
                // counted at all.
                if (value instanceof Formula) {
                    value = ((Formula) value).getExactValue();
                }
                if (value == null) {
                    continue;
                }
                totCount++;
                if (value instanceof Number) {
                    nbCount++;
                    // After an error value has been seen, numbers are still counted in nbCount but
                    // no longer added to the sum or compared for max and min.
                    if (isNumber) {
                        // Long, ELong and Double are read directly; every other Number goes
                        // through the cast to EDouble.
                        double v = value instanceof Long ? (double) ((Long) value).longValue() : value instanceof ELong ? (double) ((ELong) value).longValue() : value instanceof Double ? ((Double) value).doubleValue() : ((EDouble) value).doubleValue();
                        mean += v;
                        if (max < v) {
                            max = v;
                        }
                        if (min > v) {
                            min = v;
                        }
                    }
                } else if (value instanceof FormulaCommonError && isNumber) {
                    isNumber = false;
                    mean = Double.NaN;
                    max = Double.NaN;
                    min = Double.NaN;
                }
            }
        }
        // Nothing beyond the NaN defaults is filled unless more than one non-empty cell was found.
        // For example, cells 2, 4 and "x" give count 3, numeric count 2, sum 6, mean 3, max 4 and
        // min 2.
        if (totCount > 1) {
            ddata[1] = (double) totCount;
            if (nbCount == 0) {
                return ddata;
            }
            // An infinite sum leaves both sum and mean as NaN; after an error the sum is NaN
            // rather than infinite, so NaN is copied into both slots.
            if (!Double.isInfinite(mean)) {
                ddata[5] = mean;
                ddata[0] = mean / ((double) nbCount);
            }
            ddata[2] = (double) nbCount;
            ddata[3] = max;
            ddata[4] = min;
        }
        return ddata;
    }

    /**
     * Returns true if the testRow & testCol intersect a range in the vector before the range in
     * the vector given by endIdx.
     */
    private static boolean isCoveredByEarlier(Vector<BasicRange> vec, int endIdx, int testRow, int testCol) {
        // The scan runs from endIdx - 1 down to 0, so endIdx 0 always returns false, and each cell
        // costs one contains() call per earlier range.
        for (int i = endIdx - 1; i >= 0; i--) {
            if (vec.get(i).contains(testRow, testCol)) {
                return true;
            }
        }
        return false;
    }

    private static void evalFormulaText(FormulaEvaluator2 _this, ArrayList<CToken> tokens) {
        FormulaCalculator calcContext = _this.calcContext;
        FormulaEvaluator2 eval2 = calcContext.getEvaluator();
        // The evaluating flag makes nested formula-text evaluation fail with error 7, because the
        // inner call would run on the same shared evaluator taken from calcContext.
        if (calcContext.evaluating) {
            _this.pushError((short) 7);
            return;
        }
        CToken ctk = tokens.get(0);
        String formula = _this.tokenResolver.evaluateToString(ctk);
        if (formula == null) {
            _this.pushError((short) 7);
            return;
        }
        Worksheet wk = _this.getSheet();
        int row = _this.getRow();
        int col = _this.getCol();
        // The text is parsed relative to the current sheet and cell, so relative references
        // resolve as if the text were typed into that cell; a null result from parsing pushes
        // error 7.
        SheetFormula sf = FormulaParser2.parseFormula(formula, wk, row, col);
        if (sf == null) {
            _this.pushError((short) 7);
            return;
        }
        BasicRange arrRange = _this.getArrayRange();
        boolean isArray = arrRange != null;
        // Type 2 is used when the current cell lies in an array range and 0 otherwise, and the
        // same array range is passed on to the evaluation.
        sf.setFormulaType(isArray ? 2 : 0);
        calcContext.evaluating = true;
        eval2.evaluatePivotFormula(wk, row, col, null, sf, arrRange, false);
        calcContext.evaluating = false;
        // The shared evaluator's result is pushed before reset() is called on it.
        _this.pushToken(eval2.getResultToken());
        eval2.reset();
    }

    /**
     * The Formula step runs first, so a formula whose value is an Element2 also ends up as plain
     * text; here Formula cells give getValue(), while computeStatistics reads getExactValue().
     */
    public static Object unwrapValue(Object obj) {
        if (obj instanceof Formula) {
            obj = ((Formula) obj).getValue();
        }
        if (obj instanceof Element2) {
            obj = SheetUtils.getPlainText((Element2) obj);
        }
        return obj;
    }

    static void linkRange(FormulaEvaluator2 _this, ArrayList<CToken> tokens) {
        Worksheet wk = _this.getSheet();
        if (wk.isFTSheet()) {
            _this.pushError((short) 11);
            return;
        }
        CToken token = tokens.get(0);
        short tkType = token.getType();
        CellReference cRef = CellReference.fromToken(token, wk);
        // Token types 3 and 4 keep the current sheet. Types 17 and 18 name another book by path
        // and file name, and any failed lookup of that book, its spreadsheet book or its sheet
        // pushes error 13.
        if (tkType == 3 || tkType == 4) {
            // reference into the current book
        } else if (tkType == 17 || tkType == 18) {
            DoorsWorkbook book = DoorsRegistry.findBook(cRef.path + cRef.fileName);
            if (book == null) {
                _this.pushError((short) 13);
                return;
            }
            SpreadsheetBook MWKBook = book.getSpreadsheetBook();
            if (MWKBook == null) {
                _this.pushError((short) 13);
                return;
            }
            wk = MWKBook.getSheet(cRef.getSheetIndex());
            if (wk == null) {
                _this.pushError((short) 13);
                return;
            }
        } else if (FormulaUtil.isErrorToken(tkType)) {
            _this.pushError(tkType);
            return;
        } else {
            _this.pushError((short) 7);
            return;
        }
        int rowA = cRef.startRow;
        int rowB = cRef.endRow;
        int colA = cRef.startCol;
        int colB = cRef.endCol;
        // An end row of -1 marks a single-cell reference, which is widened to a one-cell range.
        if (rowB == -1) {
            rowB = rowA;
            colB = colA;
        }
        Vector<BasicRange> mergedVec = wk.getMergeVector();
        // When the whole reference lies inside a merged range it is grown to that merged range, so
        // a link to one cell of a merge covers the full merge. Later merged ranges are tested
        // against the bounds already grown.
        if (mergedVec != null && mergedVec.size() > 0) {
            int size = mergedVec.size();
            for (int j = 0; j < size; j++) {
                BasicRange rg = mergedVec.get(j);
                int startRow = rg.getStartRow();
                int endRow = rg.getEndRow();
                int startCol = rg.getStartColumn();
                int endCol = rg.getEndColumn();
                if (rowA >= startRow && rowA <= endRow && rowB >= startRow && rowB <= endRow
                        && colA >= startCol && colA <= endCol
                        && colB >= startCol && colB <= endCol) {
                    rowA = startRow;
                    rowB = endRow;
                    colA = startCol;
                    colB = endCol;
                }
            }
        }
        CellAddress addr = new CellAddress();
        addr.setStartSheetID(wk.getID());
        // A non-empty path means an external book, recorded as path plus file name; an empty path
        // records the name of the sheet's own book.
        String str = "";
        if (!str.equals(cRef.path)) {
            str = cRef.path.concat(cRef.fileName);
        } else {
            str = wk.getBook().getBookName();
        }
        addr.setBookPath(str);
        addr.setStartRow(rowA);
        addr.setStartColumn(colA);
        addr.setEndRow(rowB);
        addr.setEndColumn(colB);
        LinkRangeValue linkRange = new LinkRangeValue(addr);
        // If the current cell already holds a formula whose value is a LinkRangeValue, its display
        // settings are copied onto the new value, so recalculation keeps that appearance.
        Object obj = _this.getSheet().getCellValue(_this.getRow(), _this.getCol());
        if (obj instanceof Formula) {
            Formula formula = (Formula) obj;
            if (formula.getValue() instanceof LinkRangeValue) {
                copyLinkRangeStyle((LinkRangeValue) formula.getValue(), linkRange);
            }
        }
        _this.pushToken(new ObjectToken((short) 117, linkRange));
    }

    /**
     * A decimals argument within about 2.4e-7 of an integer is snapped to that integer first,
     * because roundWithMode cuts decimals toward zero: 1.99999999 becomes 2 here, whereas
     * truncation alone would give 1.
     */
    public static double round(double d, double decimals) {
        double decimalsRound = Math.rint(decimals);
        boolean isZero = Math.abs(decimalsRound - decimals) <= 2.385349949785E-7d;
        double tmpDecimals = isZero ? decimalsRound : decimals;
        return roundWithMode(d, tmpDecimals, 0);
    }

    /**
     * Mode 0 rounds half away from zero, -1 rounds toward zero and 1 rounds away from zero. Each
     * mode works on the absolute value and puts the sign back at the end. For example,
     * round(1234.5, -2) scales to 12.345, adds 0.5, floors to 12 and divides by 0.01 to give 1200.
     */
    private static double roundWithMode(double d, double decimals, int mode) {
        int intDecimals;
        double dvalue;
        double sign;

        if (d == 0.0D)
            return 0.0D;

        boolean isPositiveNumber = d > 0.0D;
        double wholeDecimals = 0.0D;
        // Fractional decimals are cut toward zero, so 2.7 acts as 2 and -2.7 as -2.
        if (decimals > 0.0D)
            wholeDecimals = Math.floor(decimals);
        else
            wholeDecimals = Math.ceil(decimals);

        // At 308 or more places either way, 10^decimals alone would overflow or underflow. A
        // factor of 1e308 or 1e-308 is therefore applied to d first, and the final switch undoes
        // it.
        if (wholeDecimals >= 308.0D) {
            intDecimals = 1;
            decimals = wholeDecimals - 308.0D;
            dvalue = d * 1.0E308D;
        } else if (wholeDecimals <= -308.0D) {
            intDecimals = -1;
            decimals = wholeDecimals + 308.0D;
            dvalue = d * 1.0E-308D;
        } else {
            decimals = wholeDecimals;
            dvalue = d;
            intDecimals = 0;
        }

        sign = Math.pow(10.0D, decimals);
        dvalue = dvalue * sign;
        // If the scaled value is infinite, d is returned unchanged.
        if (Double.isInfinite(dvalue))
            return d;

        // A scaled value of zero means the magnitude underflowed. Half-up and toward-zero then
        // return 0, while away-from-zero returns one unit at the requested place, or plus or minus
        // infinity when the scale itself is 0.
        if (dvalue == 0.0D) {
            if (mode != 1)
                return 0.0D;

            if (sign == 0.0D)
                return(isPositiveNumber ? (1.0D / 0.0D) : (-1.0D / 0.0D));

            dvalue = (isPositiveNumber ? 1.0D : -1.0D);
        }

        double dvalue1 = Math.abs(dvalue);
        if (mode == 0)
            dvalue1 += 0.5D;

        double int1 = Math.rint(dvalue1);
        // If NumberUtil.difference reports no difference between the value and its nearest
        // integer, that integer is used, so a product that falls just short of a whole number is
        // not pulled down a unit by floor.
        if (NumberUtil.difference(dvalue1, int1) == 0.0D)
            dvalue1 = int1;

        if (mode == -1)
            dvalue1 = Math.floor(dvalue1);
        else if (mode == 0)
            dvalue1 = Math.floor(dvalue1);
        else if (mode == 1)
            dvalue1 = Math.ceil(dvalue1);
        else
            dvalue1 = Math.floor(dvalue1);

        // Case -1 multiplies by 1e308 / sign to undo the 1e-308 factor, and case 1 multiplies by
        // 1e-308 / sign to undo the 1e308 factor.
        switch (intDecimals) {
            case 0:
                dvalue = dvalue1 / sign;
                break;
            case -1:
                dvalue = dvalue1 * (1.0E308D / sign);
                break;
            case 1:
                dvalue = dvalue1 * (1.0E-308D / sign);
                break;
            case 2:
            default:
                dvalue = dvalue1 / sign;
        }

        if (!isPositiveNumber)
            dvalue = -dvalue;

        return dvalue;
    }

    /**
     * For example, roundDown(-2.57, 1) floors the absolute value 25.7 to 25, which gives -2.5.
     */
    public static double roundDown(double d, double decimals) {
        return roundWithMode(d, decimals, -1);
    }

    /**
     * For example, roundUp(2.51, 1) takes the ceiling of about 25.1 to get 26, which gives 2.6.
     */
    public static double roundUp(double d, double decimals) {
        return roundWithMode(d, decimals, 1);
    }

    /**
     * Copies eleven display attributes from srcVal to destVal; the cell address that destVal
     * already holds is not touched.
     */
    static void copyLinkRangeStyle(LinkRangeValue srcVal, LinkRangeValue destVal) {
        destVal.setBoth(srcVal.isBoth());
        destVal.setBothScale(srcVal.getBothScale());
        destVal.setHoriScale(srcVal.getHoriScale());
        destVal.setVertScale(srcVal.getVertScale());
        destVal.setHorizontalAlign(srcVal.getHorizontalAlign());
        destVal.setVerticalAlign(srcVal.getVerticalAlign());
        destVal.setLeftMargin(srcVal.getLeftMargin());
        destVal.setTopMargin(srcVal.getTopMargin());
        destVal.setRotation(srcVal.getRotation());
        destVal.setDisplay(srcVal.isDisplay());
        destVal.setFitToCell(srcVal.isFitToCell());
    }
}
