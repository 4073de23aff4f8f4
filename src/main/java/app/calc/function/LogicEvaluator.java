/*
 * Evaluates a set of boolean functions chosen by a numeric code and pushes each outcome onto the
 * FormulaEvaluator2 it was built with. dispatch routes the code to a handler. The conjunction,
 * disjunction and parity handlers walk their arguments, sending scalar tokens through evalNumber
 * and cell ranges or matrices through the matching eval walker, and they share the hasOperand
 * field to spot calls that saw no usable value. The remaining handlers either choose between
 * argument tokens or build a result matrix cell by cell. Nothing is returned: results and errors
 * leave only through the context's push methods.
 */
package app.calc.function;

import emo.doors.object.FormulaCommonError;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;

public class LogicEvaluator {
    /**
     * Receives every pushed result and supplies the sheet and borrowed matrices, so all output of
     * this class lands on its stack.
     */
    private FormulaEvaluator2 context;
    /**
     * Taken from context.tokenResolver at construction; its tokenStack iterator is reused by every
     * range walk, so walks must not overlap.
     */
    private FormulaEvaluator evaluator;
    // Set once at least one numeric or boolean operand has been seen.
    private boolean hasOperand;
    LogicEvaluator(FormulaEvaluator2 context) {
        this.context = context;
        this.evaluator = context.tokenResolver;
    }

    /**
     * These three wrappers are the only way a handler reports a value or an error back to the
     * context.
     */
    private void emitBoolean(boolean value) {
        this.context.pushBoolean(value);
    }

    private void emitError(short code) {
        this.context.pushError(code);
    }

    private void emitToken(CToken token) {
        this.context.pushToken(token);
    }

    MatrixToken createMatrix(int rows, int cols) {
        return this.context.borrowMatrixToken(rows, cols);
    }

    /**
     * Codes 790 and 795 push the constants false and true. The other known codes hand the argument
     * list to a handler that pushes its own result, and an unknown code pushes nothing at all.
     */
    void dispatch(short code, ArrayList<CToken> args) {
        boolean result;
        switch (code) {
            case 790:
                result = false;
                break;
            case 791:
                applyAnd(args);
                return;
            case 792:
                applyIfArray(args);
                return;
            case 793:
                applyNot(args);
                return;
            case 794:
                applyOr(args);
                return;
            case 795:
                result = true;
                break;
            case 796:
                applyFirstValue(args);
                return;
            case 797:
                applyIfBranch(args);
                return;
            case 798:
                applyXor(args);
                return;
            default:
                return;
        }
        emitBoolean(result);
    }

    // Returns NaN once an error has been emitted; non-numeric cells are skipped.
    private double evalAnd(CToken token) {
        short type = token.getType();
        // For these token types the shared iterator visits each cell; cursor starts at 1 so an
        // empty walk counts as true.
        if (type == 3 || type == 4 || type == 17 || type == 18) {
            CellRangeIterator stack = this.evaluator.tokenStack;
            int cursor = 1;
            boolean start = stack.start(this.context.getSheet(), token, false, true);
            while (start) {
                double value = this.coerceToDouble(stack.getCurrentValue());
                if (Double.isNaN(value)) {
                    return Double.NaN;
                }
                start = stack.next();
                // Infinity marks a cell that is neither number nor boolean: it is skipped and does
                // not count as an operand. For cells 1, "x", 0 the cursor goes 1, stays 1, then
                // becomes 0, giving 0.0.
                if (!Double.isInfinite(value)) {
                    this.hasOperand = true;
                    cursor &= (value == 0.0) ? 0 : 1;
                }
            }
            return (cursor != 0) ? 1.0 : 0.0;
        }
        // Any other token type returns 1.0, the value that leaves a conjunction unchanged.
        if (type != 16 && type != 121) {
            return 1.0;
        }
        MatrixToken matrix = (MatrixToken) token;
        int rows = matrix.nRow;
        int cols = matrix.nCol & 0xFFFF;
        int cursor = 1;
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                Object current = matrix.getObject(i, j);
                double value;
                // Type 121 holds nested tokens that are evaluated recursively, and the recursion
                // sets hasOperand itself. Plain matrix elements are coerced directly here.
                if (type == 121) {
                    value = evalAnd((CToken) current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                } else {
                    value = coerceToDouble(current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                    if (Double.isInfinite(value)) {
                        continue;
                    }
                    this.hasOperand = true;
                }
                cursor &= (value != 0.0) ? 1 : 0;
            }
        }
        return (cursor != 0) ? 1.0 : 0.0;
    }

    private void applyAnd(ArrayList<CToken> args) {
        // hasOperand is reset first because the field outlives each call and is set by the walkers
        // as they go.
        this.hasOperand = false;
        int total = args.size();
        boolean acc = true;

        for (int i = 0; i < total; ++i) {
            CToken arg = args.get(i);
            short argType = arg.getType();

            // An argument that is itself an error token is pushed unchanged and ends the call
            // before any later argument is read.
            if (FormulaUtil.isErrorToken(argType)) {
                emitError(argType);
                return;
            }

            double value;
            switch (argType) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 109:
                case 118:
                    // These scalar types are read through the evaluator. A NaN ends the call
                    // without pushing anything from this method.
                    value = evalNumber(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    this.hasOperand = true;
                    break;
                default:
                    value = this.evalAnd(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    break;
            }

            // The loop keeps going after acc turns false, so an error in a later argument still
            // wins over a false result.
            acc = acc && (value != 0.0);
        }

        // When every argument was skipped or contributed nothing, error code 7 is pushed instead
        // of a boolean.
        if (!this.hasOperand) {
            this.emitError((short) 7);
        } else {
            this.emitBoolean(acc);
        }

    }

    private double evalNumber(CToken token) {
        return evaluator.evaluateNumber(token);
    }

    private double toNumber(Object value) {
        return FormulaEvaluator.toNumber(value);
    }

    // Errors are emitted and reported as NaN; values that are neither numbers nor booleans become infinity.
    private double coerceToDouble(Object value) {
        if (value instanceof FormulaCommonError) {
            emitError((short)((FormulaCommonError) value).getErrorType());

            return Double.NaN;
        }

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1.0D : 0.0D;
        }

        return Double.POSITIVE_INFINITY;
    }

    private void applyFirstValue(ArrayList<CToken> args) {
        CToken arg = args.get(0);
        short argType = arg.getType();
        // Type 14 is pushed straight back as an error without any further look at the argument.
        if (argType == 14) {
            this.emitError(argType);
            return;
        }

        switch (argType) {
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                // Tokens of these types are evaluated, and a second pass unwraps a token result.
                // The runtime class of the value then picks a replacement type code, and an error
                // value takes on its own error type.
                Object value = this.evaluator.evaluateValue(arg);
                if (value instanceof CToken) {
                    value = this.evaluator.evaluateValue((CToken) value);
                }

                if (value instanceof Number) {
                    argType = 1;
                } else if (value instanceof String) {
                    argType = 109;
                } else if (value instanceof Boolean) {
                    if ((Boolean) value) {
                        argType = 6;
                    } else {
                        argType = 5;
                    }
                } else if (value == null) {
                    argType = 118;
                } else if (value instanceof FormulaCommonError) {
                    argType = (short) ((FormulaCommonError) value).getErrorType();
                } else {
                    argType = 117;
                }
            // Cases without a break fall through to here with the reclassified type. If it is an
            // error type the second argument is pushed; otherwise the first argument token itself,
            // not its evaluated value, is pushed.
            default:
                if (FormulaUtil.isErrorToken(argType)) {
                    this.emitToken(args.get(1));
                } else {
                    this.emitToken(arg);
                }

        }
    }

    private void applyIfBranch(ArrayList<CToken> args) {
        CToken cond = args.get(0);
        short condType = cond.getType();
        // As in applyFirstValue, type 14 is returned as an error at once.
        if (condType == 14) {
            this.emitError(condType);
            return;
        }

        switch (condType) {
            case 3:
            case 4:
            case 16:
            case 17:
            case 18:
                // The condition is reclassified the same way as in applyFirstValue before control
                // falls into the default branch.
                Object value = this.evaluator.evaluateValue(cond);
                if (value instanceof CToken) {
                    value = this.evaluator.evaluateValue((CToken) value);
                }

                if (value instanceof Number) {
                    condType = 1;
                } else if (value instanceof String) {
                    condType = 109;
                } else if (value instanceof Boolean) {
                    if ((Boolean) value) {
                        condType = 6;
                    } else {
                        condType = 5;
                    }
                } else if (value == null) {
                    condType = 118;
                } else if (value instanceof FormulaCommonError) {
                    condType = (short) ((FormulaCommonError) value).getErrorType();
                } else {
                    condType = 117;
                }
            default:
                // Only reclassified type 9 selects the second argument; every other type pushes
                // the condition token unchanged.
                if (condType == 9) {
                    this.emitToken(args.get(1));
                } else {
                    this.emitToken(cond);
                }

        }
    }

    private void applyNot(ArrayList<CToken> args) {
        // Any nonzero number pushes false and zero pushes true. A NaN pushes nothing from this
        // method.
        double value = this.evalNumber(args.get(0));
        if (Double.isNaN(value)) {
            return;
        }

        this.emitBoolean(value == 0.0D);
    }

    private double evalOr(CToken token) {
        short type = token.getType();
        if (type == 3 || type == 4 || type == 17 || type == 18) {
            CellRangeIterator stack = this.evaluator.tokenStack;
            boolean start = stack.start(this.context.getSheet(), token, false, true);

            // The cursor starts at 0 and is ORed with each counted cell, so a range with no
            // numbers or booleans gives 0.0.
            int cursor = 0;
            while (start) {
                double value = this.coerceToDouble(stack.getCurrentValue());
                if (Double.isNaN(value)) {
                    return Double.NaN;
                }

                start = stack.next();
                if (!Double.isInfinite(value)) {
                    this.hasOperand = true;
                    cursor |= (value != 0.0) ? 1 : 0;
                }
            }
            return (cursor != 0) ? 1.0 : 0.0;
        }
        // Types other than ranges and matrices return 0.0, which leaves a disjunction unchanged.
        if (type != 16 && type != 121) {
            return 0.0;
        }

        MatrixToken matrix = (MatrixToken) token;
        int rows = matrix.nRow;
        int cols = matrix.nCol & 0xFFFF;
        int cursor = 0;
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                Object current = matrix.getObject(i, j);
                double value;
                // Nested tokens recurse through evalOr, while plain elements skip non-numeric
                // cells exactly as the range walk does.
                if (type == 121) {
                    value = evalOr((CToken) current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                } else {
                    value = coerceToDouble(current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                    if (Double.isInfinite(value)) {
                        continue;
                    }
                    this.hasOperand = true;
                }
                cursor |= (value != 0.0) ? 1 : 0;
            }
        }
        return (cursor != 0) ? 1.0 : 0.0;
    }

    private void applyOr(ArrayList<CToken> args) {
        // Same layout as applyAnd but starting from false, so a single nonzero operand makes the
        // result true.
        this.hasOperand = false;
        int total = args.size();
        boolean acc = false;

        for (int i = 0; i < total; ++i) {
            CToken arg = args.get(i);
            short argType = arg.getType();
            if (FormulaUtil.isErrorToken(argType)) {
                this.emitError(argType);
                return;
            }

            double value;
            switch (argType) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 109:
                case 118:
                    value = evalNumber(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    this.hasOperand = true;
                    break;
                default:
                    value = this.evalOr(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    break;
            }

            // The loop still runs over later arguments, so an error further along overrides a true
            // already found.
            acc = acc || (value != 0.0);
        }

        if (!this.hasOperand) {
            this.emitError((short) 7);
        } else {
            this.emitBoolean(acc);
        }

    }

    private double evalXor(CToken token) {
        short type = token.getType();
        if (type == 3 || type == 4 || type == 17 || type == 18) {
            CellRangeIterator stack = this.evaluator.tokenStack;
            boolean start = stack.start(this.context.getSheet(), token, false, true);

            // cursor flips once for every nonzero counted cell, giving the parity. For cells TRUE,
            // 2, 0 it goes 1, then 0, then stays 0, giving 0.0.
            int cursor = 0;
            while (start) {
                double value = this.coerceToDouble(stack.getCurrentValue());
                if (Double.isNaN(value)) {
                    return Double.NaN;
                }

                start = stack.next();
                if (!Double.isInfinite(value)) {
                    this.hasOperand = true;
                    cursor ^= (value != 0.0) ? 1 : 0;
                }
            }
            return (cursor != 0) ? 1.0 : 0.0;
        }
        // Returning 0.0 leaves the running parity unchanged for token types that are not walked.
        if (type != 16 && type != 121) {
            return 0.0;
        }

        MatrixToken matrix = (MatrixToken) token;
        int rows = matrix.nRow;
        int cols = matrix.nCol & 0xFFFF;
        int cursor = 0;
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                Object current = matrix.getObject(i, j);
                double value;
                if (type == 121) {
                    value = evalXor((CToken) current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                } else {
                    value = coerceToDouble(current);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }
                    if (Double.isInfinite(value)) {
                        continue;
                    }
                    this.hasOperand = true;
                }
                // A nested result of 1.0 flips the parity once, just like one nonzero plain
                // element.
                cursor ^= (value != 0.0) ? 1 : 0;
            }
        }
        return (cursor != 0) ? 1.0 : 0.0;
    }

    private void applyXor(ArrayList<CToken> args) {
        // Each argument's parity is folded into acc, so the result is true exactly when the count
        // of nonzero arguments is odd.
        this.hasOperand = false;
        int total = args.size();
        boolean acc = false;

        for (int i = 0; i < total; ++i) {
            CToken arg = args.get(i);
            short argType = arg.getType();
            if (FormulaUtil.isErrorToken(argType)) {
                this.emitError(argType);
                return;
            }

            double value;
            switch (argType) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 109:
                case 118:
                    value = evalNumber(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    this.hasOperand = true;
                    break;
                default:
                    value = this.evalXor(arg);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    break;
            }

            acc = acc ^ (value != 0.0);
        }

        // If no argument contributed a number or boolean, error 7 is pushed rather than false.
        if (!this.hasOperand) {
            this.emitError((short) 7);
        } else {
            this.emitBoolean(acc);
        }

    }

    public void applyIfArray(ArrayList<CToken> args) {
        int argCount = args.size();

        CToken conditionToken = args.get(0);
        // The first argument is cast directly, so it must already be a MatrixToken; the other
        // arguments are converted with toMatrix.
        MatrixToken conditionMatrix = (MatrixToken)conditionToken;
        int rows = conditionMatrix.nRow;
        int cols = 0xFFFF & conditionMatrix.nCol;

        CToken trueToken = args.get(1);
        MatrixToken trueMatrix = this.evaluator.toMatrix(trueToken);
        int trueRows = trueMatrix.nRow;
        int trueCols = 0xFFFF & trueMatrix.nCol;
        // The result takes the largest row and column counts among the condition, true and
        // optional false matrices. For example, a 2x1 condition with a 1x3 true matrix gives a 2x3
        // result.
        if (trueRows > rows) {
            rows = trueRows;
        }

        if (trueCols > cols) {
            cols = trueCols;
        }

        MatrixToken falseMatrix = null;
        if (argCount == 3) {
            CToken falseToken = args.get(2);
            falseMatrix = this.evaluator.toMatrix(falseToken);
            int falseRows = falseMatrix.nRow;
            int falseCols = 0xFFFF & falseMatrix.nCol;
            if (falseRows > rows) {
                rows = falseRows;
            }

            if (falseCols > cols) {
                cols = falseCols;
            }
        }

        MatrixToken result = this.createMatrix(rows, cols);
        // A negative startRow means start at row 0. A negative endRow means run to the last result
        // row, and otherwise endRow is inclusive, which is why one is added.
        int startRow = conditionMatrix.startRow;
        if (startRow < 0) {
            startRow = 0;
        }

        int endRow = conditionMatrix.endRow;
        if (endRow < 0) {
            endRow = rows;
        } else {
            endRow += 1;
        }

        for(int r = startRow; r < endRow; ++r) {
            for(int c = 0; c < cols; ++c) {
                Object value = conditionMatrix.getVectorObject(r, c);
                // An error in the condition is copied into the result unchanged. A condition that
                // cannot be read as a number becomes error 7.
                if (!(value instanceof FormulaCommonError)) {
                    double flag = this.toNumber(value);
                    if (Double.isNaN(flag)) {
                        value = FormulaCommonError.getError(7);
                    } else if (flag != 0.0) {
                        value = trueMatrix.getVectorObject(r, c);
                    } else if (argCount == 3) {
                        value = falseMatrix.getVectorObject(r, c);
                    } else {
                        value = Boolean.FALSE;
                    }
                }

                result.setObject(r, c, value);
            }
        }

        // The finished matrix is pushed as one token; rows outside startRow..endRow are never
        // written by this loop.
        this.emitToken(result);
    }
}
