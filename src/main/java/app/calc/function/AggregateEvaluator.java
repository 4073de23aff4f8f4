/*
 * Evaluates aggregate functions over a table whose first row holds column headers, keeping only
 * the rows that satisfy a criteria table, and also answers a pivot-data lookup. evaluate sends
 * code 642 to evalLookupFunction, which packs its arguments into a Vector for
 * PivotTableUtils.getPivotData. Other codes go to evalRangeFunction, which validates the database,
 * field and criteria tokens, maps criteria headers onto database columns, turns the criteria cells
 * into Criterion clones with buildValueGrid and picks the field column. scanRange then walks the
 * data rows and collects matches into the shared fields sum, numCount, count, errorCode and
 * cellRefs, or into an engine-owned DoubleStack, after which one reducer pushes the result.
 * Results reach the caller only through the push methods of the FormulaEvaluator2 context, never
 * as a return value.
 */
package app.calc.function;

import app.formula.parser.FormulaParser2;
import emo.commonkit.ArrayKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.ss.filter.FormulaUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

public class AggregateEvaluator {
    /**
     * Receives every result through the set*Result helpers, and also supplies the sheet that
     * lookups and cell references are resolved against.
     */
    private FormulaEvaluator2 context;
    /**
     * Engine taken from the context's tokenResolver; it provides token evaluation, sheet
     * resolution and the reusable stacks that this class clears before use.
     */
    private FormulaEvaluator formulaEngine;
    /**
     * Tally of matching rows for codes 631 and 632; it is reset at the start of every scanRange.
     */
    private int count = 0;

    /**
     * Scratch object: parseCriterion and toCriterionCell fill it and store a clone, while
     * scanRange points it at each grid entry in turn, so after a scan it aliases the last
     * condition tested.
     */
    private Criterion criterion;
    /**
     * Running total and numeric-match count, used only by codes 630 and 639, which need no value
     * stack.
     */
    private double sum;
    private int numCount;
    /**
     * -1 means no error cell was met; otherwise it holds the error type of the first matching
     * error cell, which is reported only for the value-reading codes.
     */
    private short errorCode;
    /**
     * Flat list of (row, column) pairs of matching field cells for code 633; it is the engine's
     * number cache, so scanRange clears it before filling it.
     */
    private IntList cellRefs;

    /**
     * The number cache is fetched once here and reused by every later evaluation on this instance.
     */
    AggregateEvaluator(FormulaEvaluator2 ctx) {
        this.criterion = new Criterion();
        this.errorCode = (short) -1;
        this.count = 0;
        this.sum = 0.0D;
        this.numCount = 0;
        this.context = ctx;
        this.formulaEngine = ctx.tokenResolver;
        this.cellRefs = this.formulaEngine.getNumberCache();
    }

    /**
     * Yields the value of the single non-empty cell among the collected matches: error 7 when
     * there are no matches or all are empty, error 12 when two or more are non-empty, otherwise
     * the cell's number, text, boolean or error type. Example: matches holding null, 5, null give
     * the number 5; matches holding 5 and "x" give error 12.
     */
    private void evalCountA(Worksheet sheet) {
        int refCount = this.cellRefs.size();
        if (refCount == 0) {
            this.setErrorResult((short) 7);
        } else {
            Object val = null;
            int nonNull = 0;
            // Pairs are stored row first, then column, hence the step of two.
            for (int k = 0; k < refCount; k += 2) {
                int row = this.cellRefs.get(k);
                int col = this.cellRefs.get(k + 1);
                Object cellVal = sheet.getCellValueForFormula(row, col);
                if (cellVal != null) {
                    val = cellVal;
                    ++nonNull;
                    // A second non-empty value already decides the outcome, so the remaining cells
                    // are not read.
                    if (nonNull > 1) {
                        break;
                    }
                }
            }
            if (nonNull == 0) {
                this.setErrorResult((short) 7);
            } else if (nonNull != 1) {
                this.setErrorResult((short) 12);
            } else if (val instanceof Number) {
                this.setNumberResult(((Number) val).doubleValue());
            } else if (val instanceof String) {
                this.setTextResult((String) val);
            } else if (val instanceof Boolean) {
                this.setBoolResult((Boolean) val);
            } else if (val instanceof FormulaCommonError) {
                int type = ((FormulaCommonError) val).getErrorType();
                this.setErrorResult((short) type);
            } else {
                this.setErrorResult((short) 7);
            }
        }
    }

    /**
     * Largest collected value; with no values the -infinity seed is replaced by 0, so an empty
     * match set yields 0 rather than an infinity.
     */
    private void evalMax(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        double result = Double.NEGATIVE_INFINITY;

        for (int k = sz - 1; k >= 0; --k) {
            double val = values.get(k);
            if (val > result) {
                result = val;
            }
        }

        if (result == Double.NEGATIVE_INFINITY) {
            result = 0.0D;
        }

        this.setNumberResult(result);
    }

    /**
     * Mirror of evalMax: the smallest value, or 0 when the stack is empty.
     */
    private void evalMin(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        double result = Double.POSITIVE_INFINITY;

        for (int k = sz - 1; k >= 0; --k) {
            double val = values.get(k);
            if (val < result) {
                result = val;
            }
        }

        if (result == Double.POSITIVE_INFINITY) {
            result = 0.0D;
        }

        this.setNumberResult(result);
    }

    /**
     * Product of the collected values; an empty set yields 0, not the multiplicative seed 1.
     * Example: 2, 3 and 4 give 24.
     */
    private void evalProduct(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        if (sz == 0) {
            this.setNumberResult(0.0D);
        } else {
            double result = 1.0D;

            for (int k = sz - 1; k >= 0; --k) {
                double val = values.get(k);
                result *= val;
            }

            this.setNumberResult(result);
        }
    }

    /**
     * Sample standard deviation, sqrt(sum of squared deviations / (n - 1)); fewer than two values
     * give error 8. Example: 2, 4, 6 have mean 4 and squared deviations totalling 8, so 8 / 2 = 4
     * and the result is 2.
     */
    private void evalStdev(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        if (sz <= 1) {
            this.setErrorResult((short) 8);
        } else {
            double sumSq = this.sumSquaredDeviations(values, sz);
            this.setNumberResult(Math.sqrt(sumSq / (double) (sz - 1)));
        }
    }

    /**
     * Population standard deviation, dividing by n; one value gives 0 and no values give error 8.
     * Example: 2, 4, 6 give sqrt(8 / 3), about 1.633.
     */
    private void evalStdevP(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        if (sz == 0) {
            this.setErrorResult((short) 8);
        } else {
            double sumSq = this.sumSquaredDeviations(values, sz);
            this.setNumberResult(Math.sqrt(sumSq / (double) sz));
        }
    }

    /**
     * Sample variance, squared deviations / (n - 1), which needs at least two values. Example: 2,
     * 4, 6 give 8 / 2 = 4.
     */
    private void evalVar(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        if (sz <= 1) {
            this.setErrorResult((short) 8);
        } else {
            double sumSq = this.sumSquaredDeviations(values, sz);
            this.setNumberResult(sumSq / (double) (sz - 1));
        }
    }

    /**
     * Population variance, squared deviations / n, with error 8 only when the stack is empty.
     * Example: 2, 4, 6 give 8 / 3, about 2.667.
     */
    private void evalVarP(FormulaEvaluator.DoubleStack values) {
        int sz = values.size();
        if (sz == 0) {
            this.setErrorResult((short) 8);
        } else {
            double sumSq = this.sumSquaredDeviations(values, sz);
            this.setNumberResult(sumSq / (double) sz);
        }
    }

    /**
     * Tests each data row r1+1..r2 of the database (r1 is the header row) against the criteria
     * grid and gathers the field cell at column c1 + conditionCol of each matching row. The grid's
     * rows are alternatives, and a grid row passes only if every one of its conditions holds. What
     * is gathered depends on funcType: cell positions for 633, a tally for 631 and 632, a sum for
     * 630 and 639, and the numbers on the stack otherwise; non-numeric cells are skipped on the
     * numeric paths.
     */
    private void scanRange(int r1, int r2, int c1, FormulaEvaluator.DoubleStack accumulatedValues, Worksheet sheet, int conditionCol, Object[][] filterCriteria, Worksheet criteriaSheet, short funcType, short rangeType) {
        int nFilters = filterCriteria.length;
        // The accumulators live on the instance and are reused, so each scan starts from zero with
        // no error.
        this.cellRefs.clear();
        this.count = 0;
        this.sum = 0.0D;
        this.numCount = 0;
        this.errorCode = (short) -1;

        for (int rowX = r1 + 1; rowX <= r2; ++rowX) {
            boolean matchesAll = false;

            // criteria rows are alternatives; all conditions of one row must hold
            for (int j = 0; j < nFilters; ++j) {
                int nConditions = filterCriteria[j].length;

                boolean condMatch = true;
                condLoop:
                for (int fi = 0; fi < nConditions; ++fi) {
                    // This aliases the grid entry, so the number conversion below rewrites the
                    // grid itself and later rows compare against the Double without parsing again.
                    this.criterion = (Criterion) filterCriteria[j][fi];

                    int valOp;
                    // Taken when the condition's header matched a database column, or when the
                    // condition has no value.
                    if (this.criterion.offset != -1 || this.criterion.value == null) {
                        valOp = this.criterion.operator;
                        // A condition without a value holds for operators 0 and 6 and fails for
                        // the rest. Example: an empty criteria cell (operator 0) and the text "<>"
                        // (operator 6, no value) let every row pass, while ">" rejects every row.
                        if (valOp != 0 && valOp != 6 && this.criterion.value == null) {
                            condMatch = false;
                            break condLoop;
                        }

                        if (this.criterion.value == null) {
                            continue;
                        }

                        if (this.criterion.value instanceof String) {
                            String arg = (String) this.criterion.value;
                            // Text that starts like a number is parsed in the criteria sheet's
                            // context; a NaN result keeps the text.
                            if (arg.length() > 0 && CriteriaMatcher.isNumberStart(arg.charAt(0))) {
                                double res = FormulaParser2.parseNumber(arg, criteriaSheet);
                                if (!Double.isNaN(res)) {
                                    this.criterion.value = new Double(res);
                                }
                            }
                        }

                        // offset is the zero-based database column found for this condition's
                        // header, so the compared cell is in the same row under that header.
                        if (CriteriaMatcher.matches(this.criterion.operator, this.criterion.value, sheet.getCellValueForFormula(rowX, c1 + this.criterion.offset))) {
                            continue;
                        }

                        condMatch = false;
                        break condLoop;
                    } else {
                        // no matching header: the criterion itself must be a true value
                        valOp = this.criterion.operator;
                        if (valOp == 0 && (this.criterion.value instanceof Number ? ((Number) this.criterion.value).doubleValue() != 0.0D
                                : this.criterion.value instanceof Boolean ? ((Boolean) this.criterion.value).booleanValue()
                                : this.criterion.value instanceof String && "true".equalsIgnoreCase((String) this.criterion.value))) {
                            continue;
                        }

                        condMatch = false;
                        break condLoop;
                    }
                }

                // One satisfied criteria row is enough, so the others are not tested.
                if (condMatch) {
                    matchesAll = true;
                    break;
                }
            }

            if (matchesAll) {
                if (funcType == 633) {
                    this.cellRefs.add(rowX);
                    this.cellRefs.add(c1 + conditionCol);
                } else if (funcType != 631 && funcType != 632) {
                    Object cellValue = sheet.getCellValueForFormula(rowX, c1 + conditionCol);
                    // A matching error cell stops the whole scan at once; evalRangeFunction then
                    // reports its type instead of a result.
                    if (cellValue instanceof FormulaCommonError) {
                        this.errorCode = (short) ((FormulaCommonError) cellValue).getErrorType();
                        return;
                    }

                    if (cellValue instanceof Number) {
                        double dVal = ((Number) cellValue).doubleValue();
                        // 630 and 639 need only the sum and the count, so they bypass the stack.
                        if (funcType != 630 && funcType != 639) {
                            accumulatedValues.add(dVal);
                        } else {
                            this.sum += dVal;
                            ++this.numCount;
                        }
                    }
                } else if (rangeType == 118 || (funcType == 631 ? sheet.getCellValueForFormula(rowX, c1 + conditionCol) instanceof Number : sheet.getCellValueForFormula(rowX, c1 + conditionCol) != null)) {
                    // When the field token has type 118, every matching row counts; otherwise 631
                    // counts numeric field cells and 632 counts non-empty ones.
                    ++this.count;
                }
            }
        }

    }

    /**
     * Evaluates the token through the engine's number-object conversion.
     */
    private Object evalToken(CToken token) {
        return this.formulaEngine.evaluateToNumberObject(token);
    }

    /**
     * Converts the field argument into a zero-based database column: TRUE gives 0, a number n
     * gives n - 1 after truncation toward zero, and text is looked up among the headers. Returns
     * -2 for NaN, and -1 when the result lies outside 0..nCols-1 or the value is of another type.
     * Example with three columns: 2.9 gives 1, 4 gives 3 and therefore -1, and FALSE gives -1.
     */
    private int resolveIndex(CToken colToken, FormulaEvaluator.StringStack headers, int nCols) {
        int idx = -1;
        Object value = this.evalToken(colToken);
        if (value == Boolean.TRUE) {
            idx = 0;
        } else if (value instanceof Number) {
            double dVal = ((Number) value).doubleValue();
            if (Double.isNaN(dVal)) {
                return -2;
            }

            idx = (int) dVal - 1;
        } else if (value instanceof String) {
            idx = this.indexOfHeader((String) value, headers, nCols);
        }

        if (idx >= 0 && idx < nCols) {
            return idx;
        } else {
            return -1;
        }
    }

    /**
     * Finds the worksheet a range token refers to. Type 4 uses the engine's sheet for the
     * workbook; type 18 resolves its tableIndex through findValidReference, whose array holds the
     * workbook at index 0 and an int array with the sheet index at index 1. Any other type, or an
     * unresolved reference, gives null.
     */
    private Worksheet resolveSheet(DoorsWorkbook workbook, CToken rangeToken, short tokenType) {
        Worksheet sheet = null;
        int tableIdx;
        if (tokenType == 4) {
            sheet = this.formulaEngine.getSheetFor(workbook);
        } else if (tokenType == 18) {
            tableIdx = ((ARangeToken) rangeToken).tableIndex;
            Object[] tableRef = this.formulaEngine.findValidReference(tableIdx);
            if (tableRef == null) {
                return null;
            }

            WorkBook wb = (WorkBook) tableRef[0];
            tableIdx = ((int[]) tableRef[1])[0];
            sheet = wb.getSheetFromIndex(tableIdx);
        }

        return sheet;
    }

    /**
     * Works in two passes: first the mean, then the sum of squared distances from it; sz must be
     * positive, which every caller checks. Example: 1 and 3 have mean 2 and return 2.
     */
    private double sumSquaredDeviations(FormulaEvaluator.DoubleStack values, int sz) {
        int k = sz - 1;
        double sum = 0.0D;
        double total = 0.0D;
        for (int idx = k; idx >= 0; --idx) {
            total += values.get(idx);
        }

        double mean = total / (double) sz;

        double diff;
        for (; k >= 0; --k) {
            diff = values.get(k) - mean;
            sum += diff * diff;
        }

        return sum;
    }

    /**
     * Text form of the token as the engine evaluates it; callers treat null as failure.
     */
    private String tokenText(CToken token) {
        return this.formulaEngine.evaluateToString(token);
    }

    /**
     * Builds the argument Vector for PivotTableUtils.getPivotData on the context sheet. The first
     * two entries come from the first two tokens in one of two orders: an object token holding
     * text followed by a range gives [text, cell reference], and a range followed by any other
     * token gives [cell reference, text]. Each further token adds its number or its text. Tokens 0
     * and 1 are read unconditionally, so at least two must be present.
     */
    private void evalLookupFunction(ArrayList<CToken> tokens) {
        int count = tokens.size();
        CToken tok1 = tokens.get(0);
        short type1 = tok1.getType();
        if (FormulaUtil.isErrorToken(type1)) {
            this.setErrorResult(type1);
            return;
        }
        CToken tok2 = tokens.get(1);
        short type2 = tok2.getType();
        if (FormulaUtil.isErrorToken(type2)) {
            this.setErrorResult(type2);
            return;
        }
        // The second argument may cover at most one cell.
        if (this.formulaEngine.countRangeCells(tok2) > 1) {
            this.setErrorResult((short) 7);
            return;
        }
        if (type2 == 121) {
            this.setErrorResult((short) 13);
            return;
        }
        Vector vec = new Vector();
        Object key;
        if (type1 == 109 && FormulaUtil.isRangeType(type2)) {
            // The object token's payload is cast to String, and a null payload gives error 13.
            key = (String) ((ObjectToken) tok1).obj;
            if (key == null) {
                this.setErrorResult((short) 13);
                return;
            }
            vec.add(key);
            key = this.toCommonObject(tok2);
            if (key == null) {
                this.setErrorResult((short) 13);
                return;
            }
        } else {
            if (!FormulaUtil.isRangeType(type1)) {
                this.setErrorResult((short) 13);
                return;
            }
            key = this.toCommonObject(tok1);
            if (key == null) {
                this.setErrorResult((short) 13);
                return;
            }
            vec.add(key);
            if (FormulaUtil.isErrorToken(type2)) {
                this.setErrorResult((short) 13);
                return;
            }
            key = this.tokenText(tok2);
            if (key == null) {
                this.setErrorResult((short) 13);
                return;
            }
        }
        vec.add(key);
        // Any error token or error value among the extra arguments gives error 13.
        for (int k = 2; k < count; ++k) {
            CToken tok3 = tokens.get(k);
            short typeOrd = tok3.getType();
            if (FormulaUtil.isErrorToken(typeOrd)) {
                this.setErrorResult((short) 13);
                return;
            }
            Object value = this.evalToken(tok3);
            if (value instanceof FormulaCommonError) {
                this.setErrorResult((short) 13);
                return;
            }
            String sVal;
            if (value instanceof Number) {
                vec.add(value);
            } else {
                sVal = this.tokenText(tok3);
                if (sVal == null) {
                    this.setErrorResult((short) 13);
                    return;
                }
                vec.add(sVal);
            }
        }
        // key is reused for the lookup result. Only number, text, boolean and error results are
        // pushed as such; anything else, including null, becomes error 13.
        key = PivotTableUtils.getPivotData(this.context.getSheet(), vec);
        if (key instanceof Number) {
            this.setNumberResult(((Number) key).doubleValue());
        } else if (key instanceof String) {
            this.setTextResult((String) key);
        } else if (key instanceof Boolean) {
            this.setBoolResult((Boolean) key);
        } else if (key instanceof FormulaCommonError) {
            short result = (short) ((FormulaCommonError) key).getErrorType();
            this.setErrorResult(result);
        } else {
            this.setErrorResult((short) 13);
        }

    }

    /**
     * Splits a criteria text into criterion.operator and criterion.value. Two-character operators
     * are tested first, so "<=5" is not read as "<" with the value "=5". The codes are 5 for <=, 3
     * for >=, 6 for <>, 4 for <, 1 for =, 2 for >, and 0 when no operator leads, in which case the
     * whole text is the value.
     */
    private void parseCriterion(DoorsWorkbook workbook, String crit) {
        int valStart = 0;
        if (crit.regionMatches(0, "<=", 0, 2)) {
            valStart = 2;
            this.criterion.operator = 5;
        } else if (crit.regionMatches(0, ">=", 0, 2)) {
            valStart = 2;
            this.criterion.operator = 3;
        } else if (crit.regionMatches(0, "<>", 0, 2)) {
            valStart = 2;
            this.criterion.operator = 6;
        } else if (crit.regionMatches(0, "<", 0, 1)) {
            valStart = 1;
            this.criterion.operator = 4;
        } else if (crit.regionMatches(0, "=", 0, 1)) {
            valStart = 1;
            this.criterion.operator = 1;
        } else if (crit.regionMatches(0, ">", 0, 1)) {
            valStart = 1;
            this.criterion.operator = 2;
        } else {
            this.criterion.operator = 0;
        }

        // The remainder becomes a Double when numeric and null when empty. Example: ">=10" gives
        // operator 3 and 10.0; "<>" gives operator 6 and no value.
        String valStr = crit.substring(valStart);
        Object value = valStr;
        double dVal = NumberUtil.parseDouble(valStr);
        if (!Double.isNaN(dVal)) {
            value = new Double(dVal);
        } else if (valStr.length() == 0) {
            value = null;
        } else {
            // Other text is evaluated as a formula on the workbook's sheet at cell 0,0. Only a
            // boolean or error result replaces the text, so any other outcome, thrown exceptions
            // included, keeps the raw text.
            try {
                Object evalResult = FormulaParser2.evaluate(valStr, this.formulaEngine.getSheetFor(workbook), 0, 0);
                if (evalResult instanceof Boolean || evalResult instanceof FormulaCommonError) {
                    this.criterion.value = evalResult;
                    return;
                }
            } catch (Exception e) {
                // not evaluable: the text itself is the criterion value
            }
        }

        this.criterion.value = value;
    }

    /**
     * Turns the criteria range below its header row into a grid of Criterion clones, one per cell,
     * each tagged through headerLocation with the database column its header matched, or -1.
     * Example: criteria rows 10 to 12 give two grid rows, for rows 11 and 12. The array's runtime
     * type is Criterion[][].
     */
    private Object[][] buildValueGrid(DoorsWorkbook workbook, int r1, int c1, int r2, int c2, Worksheet worksheet, FormulaEvaluator.LongStack headerLocation) {
        Object[][] data = new Criterion[r2 - r1][c2 - c1 + 1];

        for (int rowX = r1 + 1; rowX <= r2; ++rowX) {
            for (int colX = c1; colX <= c2; ++colX) {
                Object cellValue = worksheet.getCellValueForFormula(rowX, colX);
                data[rowX - r1 - 1][colX - c1] = this.toCriterionCell(workbook, cellValue, (int) headerLocation.get(colX - c1));
            }
        }

        return data;
    }

    /**
     * Expects exactly three tokens: the database range, the field and the criteria range. It
     * checks them in that order, passing on an error token's own type and answering other shape
     * problems with error 7. It then reads the headers, builds the criteria grid, resolves the
     * field column, runs scanRange and finally hands the gathered data to the reducer chosen by
     * func.
     */
    private void evalRangeFunction(DoorsWorkbook workbook, ArrayList<CToken> tokens, short func) {
        if (tokens.size() != 3) {
            this.setErrorResult((short) 7);
        } else {
            CToken tok1 = tokens.get(0);
            short type1 = tok1.getType();
            if (FormulaUtil.isErrorToken(type1)) {
                this.setErrorResult(type1);
            } else if (type1 != 4 && type1 != 18) {
                this.setErrorResult((short) 7);
            } else {
                CToken tok2 = tokens.get(1);
                short type2 = tok2.getType();
                if (FormulaUtil.isErrorToken(type2)) {
                    this.setErrorResult(type2);
                } else {
                    // A range given as the field must be a single cell; a wider or taller one
                    // gives error 7.
                    if (type2 == 4 || type2 == 18) {
                        RangeToken rangeTok = (RangeToken) tok2;
                        if (rangeTok.endRow > rangeTok.startRow || rangeTok.endCol > rangeTok.startCol) {
                            this.setErrorResult((short) 7);
                            return;
                        }
                    }

                    if (type2 == 121) {
                        this.setErrorResult((short) 7);
                    } else {
                        CToken tok3 = tokens.get(2);
                        short type3 = tok3.getType();
                        if (FormulaUtil.isErrorToken(type3)) {
                            this.setErrorResult(type3);
                        } else if (type3 != 4 && type3 != 18) {
                            this.setErrorResult((short) 7);
                        } else if (this.formulaEngine.countRangeCells(tok1) <= 1 && this.formulaEngine.countRangeCells(tok3) <= 1) {
                            int minRow1 = ((RangeToken) tok1).startRow;
                            int maxRow1 = ((RangeToken) tok1).endRow;
                            // A range needs a header row plus at least one data row, so a one-row
                            // database or criteria range gives error 7.
                            if (minRow1 == maxRow1) {
                                this.setErrorResult((short) 7);
                            } else {
                                short minCol1 = ((RangeToken) tok1).startCol;
                                short maxCol1 = ((RangeToken) tok1).endCol;
                                int minRow3 = ((RangeToken) tok3).startRow;
                                int maxRow3 = ((RangeToken) tok3).endRow;
                                if (minRow3 == maxRow3) {
                                    this.setErrorResult((short) 7);
                                } else {
                                    short minCol3 = ((RangeToken) tok3).startCol;
                                    short maxCol3 = ((RangeToken) tok3).endCol;
                                    Worksheet sheet1 = this.resolveSheet(workbook, tok1, type1);
                                    if (sheet1 == null) {
                                        this.setErrorResult((short) 13);
                                    } else {
                                        // Reads the database header row as display texts. Formula
                                        // cells whose value type is 2752512 get a null header,
                                        // which indexOfHeader skips, so no name can select them.
                                        int nCols = maxCol1 - minCol1 + 1;
                                        FormulaEvaluator.StringStack headers = this.formulaEngine.prepareStringStack(nCols);
                                        headers.clear();
                                        SpreadsheetBook wb1 = sheet1.getBook();

                                        Object cellValue;
                                        for (int col = minCol1; col <= maxCol1; ++col) {
                                            cellValue = sheet1.getCellValueForFormula(minRow1, col);
                                            String hdr;
                                            if (cellValue instanceof Formula && ((Formula) cellValue).getValueType() == 2752512) {
                                                hdr = null;
                                            } else {
                                                hdr = SheetUtils.toDisplayString(wb1, cellValue, sheet1.getViewAttribute(minRow1, col));
                                            }

                                            headers.addDirect(hdr);
                                        }

                                        Worksheet sheet2 = this.resolveSheet(workbook, tok3, type3);
                                        if (sheet2 == null) {
                                            this.setErrorResult((short) 13);
                                        } else {
                                            // One entry per criteria column: the database column
                                            // its header names, or -1 for an empty header, an
                                            // excluded formula header or no match.
                                            FormulaEvaluator.LongStack headerIndices = this.formulaEngine.getLongStack(maxCol3 - minCol3 + 1);
                                            headerIndices.clear();
                                            SpreadsheetBook wb2 = sheet2.getBook();

                                            for (int col = minCol3; col <= maxCol3; ++col) {
                                                cellValue = sheet2.getCellValueForFormula(minRow3, col);
                                                long idx;
                                                if (cellValue != null && (!(cellValue instanceof Formula) || ((Formula) cellValue).getValueType() != 2752512)) {
                                                    String name = SheetUtils.toDisplayString(wb2, cellValue, sheet2.getViewAttribute(minRow3, col));
                                                    idx = (long) this.indexOfHeader(name, headers, nCols);
                                                } else {
                                                    idx = -1L;
                                                }

                                                headerIndices.addDirect(idx);
                                            }

                                            Object[][] gridData = this.buildValueGrid(workbook, minRow3, minCol3, maxRow3, maxCol3, sheet2, headerIndices);
                                            int resultCol;
                                            // With a type-118 field the counting codes need no
                                            // column, so 0 is used and scanRange counts every
                                            // matching row.
                                            if (type2 == 118 && (func == 631 || func == 632)) {
                                                resultCol = 0;
                                            } else {
                                                resultCol = this.resolveIndex(tok2, headers, nCols);
                                                if (resultCol == -2) {
                                                    this.setErrorResult((short) 12);
                                                    return;
                                                }

                                                if (resultCol == -1) {
                                                    this.setErrorResult((short) 7);
                                                    return;
                                                }
                                            }

                                            // Shared engine stack, cleared because it may still
                                            // hold values from an earlier evaluation.
                                            FormulaEvaluator.DoubleStack resultVals = this.formulaEngine.getDoubleStack();
                                            resultVals.clear();
                                            this.scanRange(minRow1, maxRow1, minCol1, resultVals, sheet1, resultCol, gridData, sheet2, func, type2);
                                            // errorCode is set only on the value-reading path, so
                                            // only the other codes can report it.
                                            if (func != 631 && func != 632 && func != 633 && this.errorCode != -1) {
                                                this.setErrorResult(this.errorCode);
                                            } else {
                                                switch (func) {
                                                    case 630:
                                                        // Average of the numeric matches; with none, the
                                                        // division is avoided and error 8 is pushed.
                                                        if (this.numCount == 0) {
                                                            this.setErrorResult((short) 8);
                                                        } else {
                                                            this.setNumberResult(this.sum / (double) this.numCount);
                                                        }
                                                        break;
                                                    case 631:
                                                    case 632:
                                                        this.setNumberResult((double) this.count);
                                                        break;
                                                    case 633:
                                                        this.evalCountA(sheet1);
                                                        break;
                                                    case 634:
                                                        this.evalMax(resultVals);
                                                        break;
                                                    case 635:
                                                        this.evalMin(resultVals);
                                                        break;
                                                    case 636:
                                                        this.evalProduct(resultVals);
                                                        break;
                                                    case 637:
                                                        this.evalStdev(resultVals);
                                                        break;
                                                    case 638:
                                                        this.evalStdevP(resultVals);
                                                        break;
                                                    case 639:
                                                        // Sum of the numeric matches, which is 0 when none
                                                        // matched.
                                                        this.setNumberResult(this.sum);
                                                        break;
                                                    case 640:
                                                        this.evalVar(resultVals);
                                                        break;
                                                    case 641:
                                                        this.evalVarP(resultVals);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } else {
                            this.setErrorResult((short) 7);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every result passes to the caller through these pushes onto the context.
     */
    private void setBoolResult(boolean b) {
        this.context.pushBoolean(b);
    }

    private void setErrorResult(short errorCode) {
        this.context.pushError(errorCode);
    }

    private void setNumberResult(double value) {
        this.context.pushNumberChecked(value);
    }

    private void setTextResult(String str) {
        this.context.pushString(str);
    }

    /**
     * Packs one criteria cell into a new Criterion. Text is parsed for an operator and a value;
     * any other cell value, null included, is kept as it is with operator 0. The clone is required
     * because the criterion field is reused, and storing the field directly would make every grid
     * cell the same object.
     */
    private Object toCriterionCell(DoorsWorkbook workbook, Object cellValue, int colOffset) {
        Object result;
        if (cellValue instanceof String) {
            this.parseCriterion(workbook, cellValue.toString());
            this.criterion.offset = colOffset;
            result = this.criterion.clone();
        } else {
            this.criterion.value = cellValue;
            this.criterion.offset = colOffset;
            this.criterion.operator = 0;
            result = this.criterion.clone();
        }

        return result;
    }

    /**
     * Finds the first non-null header equal to the given text, ignoring case, or returns -1.
     * ArrayKit's global case flag is forced off for the comparison and restored on each iteration
     * before any return, so callers see it unchanged.
     */
    private int indexOfHeader(String header, FormulaEvaluator.StringStack headers, int nCols) {
        for (int idx = 0; idx < nCols; ++idx) {
            boolean caseSensitive = ArrayKit.isCaseSensitive();
            ArrayKit.setCaseSensitive(false);
            String hdr = headers.get(idx);
            if (hdr != null) {
                int cmp = ArrayKit.compare(header, hdr, false);
                if (caseSensitive) {
                    ArrayKit.setCaseSensitive(true);
                }

                if (cmp == 0) {
                    return idx;
                }
            } else if (caseSensitive) {
                ArrayKit.setCaseSensitive(true);
            }
        }

        return -1;
    }

    /**
     * Entry point: code 642 goes to the pivot lookup, which does its own checks. Every other code
     * needs at least three tokens (error 9 otherwise), and evalRangeFunction then demands exactly
     * three.
     */
    void evaluate(DoorsWorkbook workbook, short func, ArrayList<CToken> tokens) {
        if (func == 642) {
            this.evalLookupFunction(tokens);
        } else if (tokens.size() < 3) {
            this.setErrorResult((short) 9);
        } else {
            this.evalRangeFunction(workbook, tokens, func);
        }
    }

    /**
     * Builds a cell reference from a range token relative to the context's sheet;
     * evalLookupFunction treats a null result as error 13.
     */
    public CellReference toCommonObject(CToken token) {
        return CellReference.fromToken(token, this.context.getSheet());
    }
}
