/*
 * Evaluates a formula engine's statistical functions by id and pushes each result onto the
 * evaluator's stack held by context. dispatch routes an id by the shape of its arguments: one list
 * of values (overList, count), a range plus scalars (kth, percentile, trimmean, rank,
 * percentrank), two aligned ranges (paired, forecast, prob and the tests), regression, or scalar
 * distributions. Inputs are gathered by collect/collectOne, grid/numbers, or pairs, which turn
 * references, arrays and tokens into doubles through evaluator and its shared range iterator. A
 * helper that meets an error pushes it itself and returns null, false or NaN, and the caller then
 * returns without pushing more. The static kernels at the end (gamma, beta, normal, t and F tails,
 * bisection) feed the tests and distributions.
 */
package app.calc.function;

import app.formula.parser.FormulaParser2;
import emo.doors.object.FormulaCommonError;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The statistical functions (ids 500 to 577): averages, counts, extremes, spreads, ranks,
 * regressions and the probability distributions. Each pushes its one result, or an error, onto
 * the evaluator's stack; LINEST, LOGEST, TREND, GROWTH and FREQUENCY push an array.
 */
public class LogicalOps {
    /**
     * Receives every pushed number, error and matrix, supplies the sheet for range walks, and
     * lends the matrix tokens used for array results.
     */
    private final FormulaEvaluator2 context;
    /**
     * The context's tokenResolver, used to evaluate tokens to values, doubles and matrices, and to
     * walk ranges with its tokenStack iterator.
     */
    private final FormulaEvaluator evaluator;

    public LogicalOps(FormulaEvaluator2 context) {
        this.context = context;
        // The resolver is read once here, so a tokenResolver the context takes on later is not
        // seen by this object.
        this.evaluator = context.tokenResolver;
    }

    /** Runs function id on its arguments; unknown ids push nothing. */
    public void dispatch(short id, ArrayList<CToken> args) {
        // Each id group shares one handler that tells its members apart by id; every id not listed
        // falls to distribution.
        switch (id) {
            case 500: // AVEDEV
            case 501: // AVERAGE
            case 502: // AVERAGEA
            case 510: // DEVSQ
            case 516: // GEOMEAN
            case 518: // HARMEAN
            case 521: // KURT
            case 525: // MAX
            case 526: // MAXA
            case 527: // MEDIAN
            case 528: // MIN
            case 529: // MINA
            case 530: // MODE
            case 543: // SKEW
            case 547: // STDEV
            case 548: // STDEVA
            case 549: // STDEVP
            case 550: // STDEVPA
            case 554: // VAR
            case 555: // VARA
            case 556: // VARP
            case 557: // VARPA
                overList(id, args);
                return;
            // Ids 506 and 507 differ only in the nonEmpty flag: 506 counts numbers, 507 counts
            // non-empty values.
            case 506:
                count(args, false);
                return;
            case 507:
                count(args, true);
                return;
            case 505: // CORREL
            case 508: // COVAR
            case 520: // INTERCEPT
            case 535: // PEARSON
            case 542: // RSQ
            case 544: // SLOPE
            case 551: // STEYX
                paired(id, args, 0);
                return;
            case 514: // FORECAST
                forecast(args);
                return;
            // Id 522 takes the k-th largest value and 545 the k-th smallest.
            case 522:
            case 545:
                kth(args, id == 522);
                return;
            // Id 540 reads its second argument as a quarter index (0 to 4), 536 as a fraction from
            // 0 to 1.
            case 536:
            case 540:
                percentile(args, id == 540);
                return;
            case 553:
                trimmean(args);
                return;
            case 541:
                rank(args);
                return;
            case 570:
                percentrank(args);
                return;
            case 539:
                prob(args);
                return;
            case 561:
                chitest(args);
                return;
            case 564:
                ftest(args);
                return;
            case 569:
                ttest(args);
                return;
            case 576:
                ztest(args);
                return;
            case 568:
                frequency(args);
                return;
            // These four ids share one least-squares fit and differ in log mode and in what they
            // push.
            case 517:
            case 552:
            case 567:
            case 577:
                regression(id, args);
                return;
            default:
                distribution(id, args);
        }
    }

    // ---------------------------------------------------------------- values

    /** Growable list of doubles. */
    private static final class Values {
        /**
         * Starts with 16 slots and doubles when full, so the 17th add copies into 32. Only the
         * first n entries are valid; any slots past n hold zeros or older values, so readers must
         * use n, never v.length.
         */
        double[] v = new double[16];
        int n;

        void add(double d) {
            if (n == v.length) {
                v = Arrays.copyOf(v, n * 2);
            }
            v[n++] = d;
        }

        /**
         * Copies just the first n values before sorting, leaving v in insertion order for callers
         * (such as MODE) that still read it.
         */
        double[] sorted() {
            double[] s = Arrays.copyOf(v, n);
            Arrays.sort(s);
            return s;
        }
    }

    private boolean isReference(CToken t) {
        short type = t.getType();
        // Tokens of these four type codes are walked cell by cell with the range iterator instead
        // of being evaluated as one scalar.
        return type == 3 || type == 4 || type == 17 || type == 18;
    }

    private static double number(Object o) {
        // Token wrappers are unwrapped through their value fields; anything else is cast to
        // Number, so callers must test the type first, as addCellValue and cell do.
        if (o instanceof LongToken) {
            return ((LongToken) o).value;
        }
        if (o instanceof DoubleToken) {
            return ((DoubleToken) o).value;
        }
        return ((Number) o).doubleValue();
    }

    /**
     * Adds a value found in a range or array: numbers always; with allValues (the A functions)
     * text and FALSE as 0 and TRUE as 1. Returns false after pushing an error value met.
     */
    private boolean addCellValue(Object o, Values out, boolean allValues) {
        if (o instanceof CToken) {
            // A token held in a range or array is evaluated first, so the type tests below see its
            // value rather than the token.
            o = evaluator.evaluateValue((CToken) o);
        }
        if (o instanceof FormulaCommonError) {
            // With ignoreErrors an error cell is skipped like an empty one and collection goes on;
            // otherwise its error type is pushed and false tells the caller to stop.
            if (evaluator.ignoreErrors) {
                return true;
            }
            context.pushError((short) ((FormulaCommonError) o).getErrorType());
            return false;
        }
        // Anything else, such as null, or logical and text values when allValues is off, is
        // skipped and still returns true. Example: cells 5, TRUE and "x" give 5, 1 and 0 with
        // allValues (n = 3), but only 5 without it (n = 1).
        if (o instanceof Number || o instanceof LongToken || o instanceof DoubleToken) {
            out.add(number(o));
        } else if (allValues && o instanceof Boolean) {
            out.add(((Boolean) o) ? 1 : 0);
        } else if (allValues && o instanceof String) {
            out.add(0);
        }
        return true;
    }

    /**
     * The numbers of the arguments as the statistical functions count them: in ranges and arrays
     * only numbers (all values with allValues), typed-in arguments as numbers (logical values as
     * 1 and 0, number text as its number). Returns null after pushing an error.
     */
    private Values collect(ArrayList<CToken> args, boolean allValues) {
        Values out = new Values();
        // Stops at the first argument that fails; the values gathered so far are dropped, since
        // null is returned.
        for (CToken t : args) {
            if (!collectOne(t, out, allValues)) {
                return null;
            }
        }
        return out;
    }

    private boolean collectOne(CToken t, Values out, boolean allValues) {
        short type = t.getType();
        // An argument that is itself an error token is pushed with its own type code and ends
        // collection.
        if (FormulaUtil.isErrorToken(type)) {
            context.pushError(type);
            return false;
        }
        if (isReference(t)) {
            // The iterator is the evaluator's shared tokenStack, so each walk here runs to its end
            // before the next argument is started.
            CellRangeIterator it = evaluator.tokenStack;
            boolean more = it.start(context.getSheet(), t, evaluator.nullAsZero, true);
            // When the iterator reports no data yet start returned true, only the one current
            // value is taken and next is never called.
            if (it.isNoData() && more) {
                return addCellValue(it.getCurrentValue(), out, allValues);
            }
            while (more) {
                if (!addCellValue(it.getCurrentValue(), out, allValues)) {
                    return false;
                }
                more = it.next();
            }
            return true;
        }
        if (t instanceof MatrixToken) {
            MatrixToken m = (MatrixToken) t;
            int rows = m.nRow;
            // Only the low 16 bits of nCol are used as the column count, as in the other reads of
            // nCol in this class.
            int cols = m.nCol & 0xffff;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (!addCellValue(m.getObject(r, c), out, allValues)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // A token of type 118 adds a single 0 rather than being evaluated.
        if (type == 118) {
            out.add(0);
            return true;
        }
        // Any other argument is evaluated as a scalar; NaN ends collection with false, and nothing
        // is pushed here.
        double d = evaluator.evaluateToDouble(t);
        if (Double.isNaN(d)) {
            return false;
        }
        out.add(d);
        return true;
    }

    /** The number of a scalar argument; NaN after pushing an error. */
    private double arg(ArrayList<CToken> args, int i) {
        // Index i must exist; callers test args.size() before reading an optional argument.
        return evaluator.evaluateToDouble(args.get(i));
    }

    private boolean flag(ArrayList<CToken> args, int i) {
        // Any nonzero number reads as true. A NaN reads as false, so the caller goes on as if
        // FALSE had been given; for example 2 gives true and 0 gives false.
        double d = arg(args, i);
        if (Double.isNaN(d)) {
            return false;
        }
        return d != 0;
    }

    /** Rows x columns of the values of a range or array argument; null after pushing an error. */
    private MatrixToken grid(CToken t) {
        // Error tokens are pushed by their type, literal arrays are used as they stand, and
        // anything else is turned into a matrix by the evaluator.
        if (FormulaUtil.isErrorToken(t.getType())) {
            context.pushError(t.getType());
            return null;
        }
        if (t instanceof MatrixToken) {
            return (MatrixToken) t;
        }
        return evaluator.evaluateToMatrix(t);
    }

    private Object cell(MatrixToken m, int r, int c) {
        // Unlike addCellValue this returns the value for the caller to inspect. Numeric token
        // wrappers come back as boxed doubles, so an instanceof Number test catches every number,
        // while error and text values are returned unchanged.
        Object o = m.getObject(r, c);
        if (o instanceof CToken) {
            o = evaluator.evaluateValue((CToken) o);
        }
        if (o instanceof LongToken || o instanceof DoubleToken) {
            return number(o);
        }
        return o;
    }

    /** The numbers of a grid in row order; errors are pushed (null). */
    private double[] numbers(MatrixToken m) {
        // Always collects with allValues off, so text and logical cells are skipped and the array
        // may be shorter than the grid; error cells are pushed, or dropped under ignoreErrors.
        Values v = new Values();
        for (int r = 0; r < m.nRow; r++) {
            for (int c = 0; c < (m.nCol & 0xffff); c++) {
                if (!addCellValue(m.getObject(r, c), v, false)) {
                    return null;
                }
            }
        }
        return Arrays.copyOf(v.v, v.n);
    }

    private void push(double d) {
        // Every numeric result of this class goes through pushNumberChecked.
        context.pushNumberChecked(d);
    }

    private void error(int code) {
        context.pushError((short) code);
    }

    // ---------------------------------------------------------------- one list of values

    private void count(ArrayList<CToken> args, boolean nonEmpty) {
        // The tally is a double because it is pushed as a number.
        double n = 0;
        for (CToken t : args) {
            short type = t.getType();
            if (isReference(t)) {
                CellRangeIterator it = evaluator.tokenStack;
                // Reference arguments are walked with the shared iterator; one whose iterator
                // reports no data is skipped whole, unlike in collectOne, which takes its single
                // current value.
                boolean more = it.start(context.getSheet(), t, evaluator.nullAsZero, true);
                if (it.isNoData()) {
                    continue;
                }
                while (more) {
                    Object o = it.getCurrentValue();
                    // In nonEmpty mode a cell counts when it is neither null nor an empty string,
                    // or holds an error; otherwise only Number values count.
                    if (nonEmpty ? o != null && !"".equals(o) || o instanceof FormulaCommonError : o instanceof Number) {
                        n++;
                    }
                    more = it.next();
                }
            } else if (t instanceof MatrixToken) {
                MatrixToken m = (MatrixToken) t;
                for (int r = 0; r < m.nRow; r++) {
                    for (int c = 0; c < (m.nCol & 0xffff); c++) {
                        // Array elements go through cell, so tokens are evaluated and numeric
                        // wrappers become Numbers. In nonEmpty mode any non-null element counts,
                        // empty strings included.
                        Object o = cell(m, r, c);
                        if (nonEmpty ? o != null : o instanceof Number) {
                            n++;
                        }
                    }
                }
            } else if (nonEmpty) {
                // A scalar argument counts once in nonEmpty mode unless it is of type 118.
                if (type != 118) {
                    n++;
                }
            } else if (type == 0 || type == 1 || type == 5 || type == 6) {
                n++;
            } else if (type == 109) {
                // A type-109 token counts only if it evaluates to a String that
                // FormulaParser2.parseNumber reads as a number (not NaN) for this sheet; other
                // types add nothing.
                Object o = evaluator.evaluateValue(t);
                if (o instanceof String && !Double.isNaN(FormulaParser2.parseNumber((String) o, context.getSheet()))) {
                    n++;
                }
            }
        }
        push(n);
    }

    private void overList(short id, ArrayList<CToken> args) {
        // The seven ids listed here set allValues, so collect also counts logical and text values
        // from ranges and arrays.
        boolean all = id == 502 || id == 526 || id == 529 || id == 548 || id == 550 || id == 555 || id == 557;
        Values v = collect(args, all);
        if (v == null) {
            return;
        }
        int n = v.n;
        double[] x = v.v;
        switch (id) {
            // The extremes are handled before the empty check because they give 0, not an error,
            // when nothing numeric was found; a MAX over text-only cells pushes 0.
            case 525:
            case 526:
            case 528:
            case 529: {
                if (n == 0) {
                    push(0);
                    return;
                }
                double m = x[0];
                for (int i = 1; i < n; i++) {
                    m = id == 525 || id == 526 ? Math.max(m, x[i]) : Math.min(m, x[i]);
                }
                push(m);
                return;
            }
            default:
                break;
        }
        if (n == 0) {
            // With no values, MODE pushes code 9, MEDIAN code 12 and every other function code 8.
            error(id == 530 ? 9 : id == 527 ? 12 : 8);
            return;
        }
        // The mean and the sum of squared deviations are found once for every remaining function.
        // Example: x = {2, 4, 6} gives mean 4 and ss 8, so AVEDEV is (2+0+2)/3 ≈ 1.333, VAR 8/2 =
        // 4, STDEV 2, VARP 8/3 ≈ 2.667.
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += x[i];
        }
        double mean = sum / n;
        double ss = 0;
        for (int i = 0; i < n; i++) {
            ss += (x[i] - mean) * (x[i] - mean);
        }
        switch (id) {
            case 501:
            case 502:
                push(mean);
                return;
            case 500: {
                double d = 0;
                for (int i = 0; i < n; i++) {
                    d += Math.abs(x[i] - mean);
                }
                push(d / n);
                return;
            }
            case 510:
                push(ss);
                return;
            case 516: {
                // Summing logs instead of multiplying keeps long lists from overflowing the
                // product. Example: {2, 8} gives (ln 2 + ln 8)/2 = ln 4, so 4. Any value at or
                // below 0 pushes code 12.
                double logs = 0;
                for (int i = 0; i < n; i++) {
                    if (x[i] <= 0) {
                        error(12);
                        return;
                    }
                    logs += Math.log(x[i]);
                }
                push(Math.exp(logs / n));
                return;
            }
            case 518: {
                // Example: {1, 2, 4} gives inv = 1.75, so 3/1.75 ≈ 1.714; values at or below 0
                // push code 12.
                double inv = 0;
                for (int i = 0; i < n; i++) {
                    if (x[i] <= 0) {
                        error(12);
                        return;
                    }
                    inv += 1 / x[i];
                }
                push(n / inv);
                return;
            }
            case 527: {
                double[] s = v.sorted();
                // Odd n takes the middle value, even n the mean of the two middle ones: {1,3,5}
                // gives 3, {1,3,5,7} gives (3+5)/2 = 4.
                push(n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2);
                return;
            }
            case 530: {
                double best = Double.NaN;
                // bestCount starts at 1, so a value must occur at least twice to win, and only a
                // strictly higher count replaces the best, so ties keep the value met first.
                // Example: {3,1,1,3} gives 3; all-distinct values leave best NaN and push code 9.
                int bestCount = 1;
                for (int i = 0; i < n; i++) {
                    int c = 0;
                    for (int j = 0; j < n; j++) {
                        if (x[j] == x[i]) {
                            c++;
                        }
                    }
                    if (c > bestCount) {
                        bestCount = c;
                        best = x[i];
                    }
                }
                if (Double.isNaN(best)) {
                    error(9);
                } else {
                    push(best);
                }
                return;
            }
            case 547:
            case 548:
            case 554:
            case 555:
                // Sample variants divide by n-1 and need at least two values.
                if (n < 2) {
                    error(8);
                    return;
                }
                push(id == 547 || id == 548 ? Math.sqrt(ss / (n - 1)) : ss / (n - 1));
                return;
            case 549:
            case 550:
            case 556:
            case 557:
                // Population variants divide by n, so a single value gives 0.
                push(id == 549 || id == 550 ? Math.sqrt(ss / n) : ss / n);
                return;
            case 543: {
                // Needs three values and a nonzero spread, since the standardized deviations
                // divide by sd. The sum of cubed z-scores is scaled by n/((n-1)(n-2)); {1,2,3}
                // gives z of -1, 0, 1 and a skew of 0.
                if (n < 3 || ss == 0) {
                    error(8);
                    return;
                }
                double sd = Math.sqrt(ss / (n - 1));
                double m3 = 0;
                for (int i = 0; i < n; i++) {
                    m3 += Math.pow((x[i] - mean) / sd, 3);
                }
                push(m3 * n / ((n - 1.0) * (n - 2.0)));
                return;
            }
            case 521: {
                // Needs four values and a nonzero spread; the sum of fourth powers of the z-scores
                // is scaled by n(n+1)/((n-1)(n-2)(n-3)), and 3(n-1)²/((n-2)(n-3)) is subtracted.
                if (n < 4 || ss == 0) {
                    error(8);
                    return;
                }
                double sd = Math.sqrt(ss / (n - 1));
                double m4 = 0;
                for (int i = 0; i < n; i++) {
                    m4 += Math.pow((x[i] - mean) / sd, 4);
                }
                double k = m4 * n * (n + 1.0) / ((n - 1.0) * (n - 2.0) * (n - 3.0))
                        - 3.0 * (n - 1.0) * (n - 1.0) / ((n - 2.0) * (n - 3.0));
                push(k);
                return;
            }
            default:
                break;
        }
    }

    private void kth(ArrayList<CToken> args, boolean largest) {
        // The range is read before k, so an error in it is pushed and k is never evaluated.
        MatrixToken m = grid(args.get(0));
        if (m == null) {
            return;
        }
        double[] x = numbers(m);
        if (x == null) {
            return;
        }
        double kd = arg(args, 1);
        if (Double.isNaN(kd)) {
            return;
        }
        // k is rounded up, so 2.3 selects the third. With {1,3,5,7} sorted, k = 1 gives 7 as
        // largest and 1 as smallest; an empty list or k outside 1..length pushes code 12.
        int k = (int) Math.ceil(kd);
        if (x.length == 0 || k < 1 || k > x.length) {
            error(12);
            return;
        }
        Arrays.sort(x);
        push(largest ? x[x.length - k] : x[k - 1]);
    }

    private void percentile(ArrayList<CToken> args, boolean quartile) {
        MatrixToken m = grid(args.get(0));
        if (m == null) {
            return;
        }
        double[] x = numbers(m);
        if (x == null) {
            return;
        }
        double k = arg(args, 1);
        if (Double.isNaN(k)) {
            return;
        }
        if (quartile) {
            // The quarter index is floored and must lie in 0..4; dividing by 4 turns quart 1 into
            // the fraction 0.25.
            k = Math.floor(k);
            if (k < 0 || k > 4) {
                error(12);
                return;
            }
            k /= 4;
        }
        if (x.length == 0 || k < 0 || k > 1) {
            error(12);
            return;
        }
        Arrays.sort(x);
        push(percentileOf(x, k));
    }

    private static double percentileOf(double[] sorted, double k) {
        // Linear interpolation at position k(length-1). Example: {10,20,30,40} with k = 0.25 gives
        // pos 0.75, so 10 + 0.75·10 = 17.5. When pos is the last index (k = 1), hi is clamped to
        // it and the last value comes back.
        double pos = k * (sorted.length - 1);
        int lo = (int) Math.floor(pos);
        int hi = Math.min(lo + 1, sorted.length - 1);
        return sorted[lo] + (pos - lo) * (sorted[hi] - sorted[lo]);
    }

    private void trimmean(ArrayList<CToken> args) {
        MatrixToken m = grid(args.get(0));
        if (m == null) {
            return;
        }
        double[] x = numbers(m);
        if (x == null) {
            return;
        }
        double p = arg(args, 1);
        if (Double.isNaN(p)) {
            return;
        }
        if (x.length == 0 || p < 0 || p >= 1) {
            error(12);
            return;
        }
        Arrays.sort(x);
        // floor(length·p/2) values are dropped at each end. Example: 10 values with p = 0.25 cut 1
        // from each end and average the middle 8. As p < 1, cut stays below half the length, so at
        // least one value is left and the divisor is never zero.
        int cut = (int) Math.floor(x.length * p / 2);
        double sum = 0;
        for (int i = cut; i < x.length - cut; i++) {
            sum += x[i];
        }
        push(sum / (x.length - 2 * cut));
    }

    private void rank(ArrayList<CToken> args) {
        // The value is evaluated before the range, so an error in it ends the call before the
        // range is read.
        double v = arg(args, 0);
        if (Double.isNaN(v)) {
            return;
        }
        MatrixToken m = grid(args.get(1));
        if (m == null) {
            return;
        }
        double[] x = numbers(m);
        if (x == null) {
            return;
        }
        // Order defaults to descending; because flag reads NaN as false, an order argument that
        // fails to evaluate also gives descending.
        boolean ascending = args.size() > 2 && flag(args, 2);
        int rank = 1;
        boolean found = false;
        // The rank is 1 plus the count of values strictly greater (descending) or strictly smaller
        // (ascending), so equal values share a rank. Example: {7,3,5,3} with v = 3 gives 3
        // descending and 1 ascending; a value not in the list pushes code 9.
        for (double d : x) {
            if (d == v) {
                found = true;
            } else if (ascending ? d < v : d > v) {
                rank++;
            }
        }
        if (!found) {
            error(9);
        } else {
            push(rank);
        }
    }

    private void percentrank(ArrayList<CToken> args) {
        MatrixToken m = grid(args.get(0));
        if (m == null) {
            return;
        }
        double[] x = numbers(m);
        if (x == null) {
            return;
        }
        double v = arg(args, 1);
        if (Double.isNaN(v)) {
            return;
        }
        int sig = 3;
        if (args.size() > 2) {
            double s = arg(args, 2);
            if (Double.isNaN(s)) {
                return;
            }
            // The significance is truncated to an integer and must be at least 1; the default is 3
            // digits.
            sig = (int) s;
            if (sig < 1) {
                error(12);
                return;
            }
        }
        if (x.length == 0) {
            error(9);
            return;
        }
        Arrays.sort(x);
        // A value below the smallest or above the largest pushes code 9, so every later index
        // stays inside the array.
        if (v < x[0] || v > x[x.length - 1]) {
            error(9);
            return;
        }
        double r;
        if (x.length == 1) {
            r = 1;
        } else {
            int i = 0;
            // i stops at the first value not below v; one exists because v is at most the maximum.
            // An exact match takes i/(n-1) at its first occurrence; otherwise v > x[0], so i ≥ 1
            // and v is interpolated between ranks i-1 and i. Example: {1,2,4,8} with v = 3 gives i
            // = 2 and r = 1/3 + (1/2)(1/3) = 0.5.
            while (i < x.length && x[i] < v) {
                i++;
            }
            if (x[i] == v) {
                r = (double) i / (x.length - 1);
            } else {
                double lower = (double) (i - 1) / (x.length - 1);
                double upper = (double) i / (x.length - 1);
                r = lower + (v - x[i - 1]) / (x[i] - x[i - 1]) * (upper - lower);
            }
        }
        // The rank is truncated, not rounded, to sig digits; the 1e-9 lifts values sitting just
        // under a digit boundary through binary rounding. Example: r = 2/3 with sig 3 gives
        // floor(666.67)/1000 = 0.666.
        double f = Math.pow(10, sig);
        push(Math.floor(r * f + 1e-9) / f);
    }

    // ---------------------------------------------------------------- pairs of arrays

    /** {xs, ys} of the positions where both arrays hold numbers; null after pushing an error. */
    private double[][] pairs(CToken ys, CToken xs) {
        MatrixToken a = grid(ys);
        if (a == null) {
            return null;
        }
        MatrixToken b = grid(xs);
        if (b == null) {
            return null;
        }
        // Position i is read in row order in each grid with that grid's own width, so the shapes
        // may differ as long as the cell counts match: a 1×4 row pairs with a 4×1 column.
        // Differing counts push code 9.
        int n = a.nRow * (a.nCol & 0xffff);
        if (n != b.nRow * (b.nCol & 0xffff)) {
            error(9);
            return null;
        }
        Values x = new Values();
        Values y = new Values();
        int ca = a.nCol & 0xffff;
        int cb = b.nCol & 0xffff;
        for (int i = 0; i < n; i++) {
            Object oy = cell(a, i / ca, i % ca);
            Object ox = cell(b, i / cb, i % cb);
            // An error in either array is pushed at once, the ys one first, and ignoreErrors is
            // not consulted here.
            if (oy instanceof FormulaCommonError) {
                error(((FormulaCommonError) oy).getErrorType());
                return null;
            }
            if (ox instanceof FormulaCommonError) {
                error(((FormulaCommonError) ox).getErrorType());
                return null;
            }
            // A position lacking a number in either array is dropped from both lists, so xs and ys
            // stay aligned.
            if (oy instanceof Number && ox instanceof Number) {
                y.add(((Number) oy).doubleValue());
                x.add(((Number) ox).doubleValue());
            }
        }
        return new double[][]{Arrays.copyOf(x.v, x.n), Arrays.copyOf(y.v, y.n)};
    }

    private void paired(short id, ArrayList<CToken> args, int unused) {
        // CORREL, COVAR and PEARSON take (array1, array2); the others take (known_y, known_x).
        double[][] p = pairs(args.get(0), args.get(1));
        if (p == null) {
            return;
        }
        // The first argument arrives as ys and the second as xs; CORREL, PEARSON and COVAR give
        // the same result either way, since their formulas are symmetric.
        double[] ys = p[1];
        double[] xs = p[0];
        int n = xs.length;
        if (n == 0) {
            error(8);
            return;
        }
        // Example: xs = {1,2,3}, ys = {2,4,7} give mx = 2, my ≈ 4.333, sxx = 2, sxy = 5, so SLOPE
        // 2.5 and INTERCEPT ≈ -0.667.
        double[] m = moments(xs, ys);
        double mx = m[0];
        double my = m[1];
        double sxx = m[2];
        double syy = m[3];
        double sxy = m[4];
        switch (id) {
            case 508:
                // COVAR divides by n, the population covariance.
                push(sxy / n);
                return;
            case 505:
            case 535:
            case 542:
                // A zero spread in either array would divide by zero, so it pushes code 8.
                if (sxx == 0 || syy == 0) {
                    error(8);
                    return;
                }
                double r = sxy / Math.sqrt(sxx * syy);
                push(id == 542 ? r * r : r);
                return;
            case 544:
            case 520:
                if (sxx == 0) {
                    error(8);
                    return;
                }
                double slope = sxy / sxx;
                push(id == 544 ? slope : my - slope * mx);
                return;
            case 551:
                // STEYX divides by n-2, so it needs three pairs and some spread in x.
                if (n < 3 || sxx == 0) {
                    error(8);
                    return;
                }
                push(Math.sqrt((syy - sxy * sxy / sxx) / (n - 2)));
                return;
            default:
                break;
        }
    }

    private void forecast(ArrayList<CToken> args) {
        // x is evaluated before the arrays, which follow as (known_y, known_x).
        double x = arg(args, 0);
        if (Double.isNaN(x)) {
            return;
        }
        double[][] p = pairs(args.get(1), args.get(2));
        if (p == null) {
            return;
        }
        double[] xs = p[0];
        double[] ys = p[1];
        int n = xs.length;
        if (n == 0) {
            error(8);
            return;
        }
        double[] m = moments(xs, ys);
        if (m[2] == 0) {
            error(8);
            return;
        }
        // The fitted line my + slope·(x - mx); with the arrays of the paired example and x = 4
        // this gives 4.333 + 2.5·2 ≈ 9.333.
        push(m[1] + m[4] / m[2] * (x - m[0]));
    }

    /** The means of xs and ys and their sums of squared and cross deviations: {mx, my, sxx, syy, sxy}. */
    private static double[] moments(double[] xs, double[] ys) {
        // n must be above 0 or the means become NaN; every caller checks that first. Subtracting
        // the means before the second pass avoids the cancellation of forming Σx² - n·mx².
        int n = xs.length;
        double mx = 0;
        double my = 0;
        for (int i = 0; i < n; i++) {
            mx += xs[i];
            my += ys[i];
        }
        mx /= n;
        my /= n;
        double sxx = 0;
        double syy = 0;
        double sxy = 0;
        for (int i = 0; i < n; i++) {
            sxx += (xs[i] - mx) * (xs[i] - mx);
            syy += (ys[i] - my) * (ys[i] - my);
            sxy += (xs[i] - mx) * (ys[i] - my);
        }
        return new double[]{mx, my, sxx, syy, sxy};
    }

    private void prob(ArrayList<CToken> args) {
        // The values range is passed as xs and the probabilities as ys, so p[0] holds the values
        // and p[1] the probabilities.
        double[][] p = pairs(args.get(1), args.get(0));
        if (p == null) {
            return;
        }
        double lower = arg(args, 2);
        if (Double.isNaN(lower)) {
            return;
        }
        // Without an upper bound the range collapses to the single value lower.
        double upper = lower;
        if (args.size() > 3) {
            upper = arg(args, 3);
            if (Double.isNaN(upper)) {
                return;
            }
        }
        // Each probability must lie in 0..1 and all of them must sum to 1 within 1e-7, else code
        // 12. Example: values {1,2,3}, probabilities {0.2,0.5,0.3}, bounds 2 and 3 give 0.8.
        double total = 0;
        double sum = 0;
        for (int i = 0; i < p[0].length; i++) {
            double pr = p[1][i];
            if (pr < 0 || pr > 1) {
                error(12);
                return;
            }
            total += pr;
            if (p[0][i] >= lower && p[0][i] <= upper) {
                sum += pr;
            }
        }
        if (Math.abs(total - 1) > 1e-7) {
            error(12);
            return;
        }
        push(sum);
    }

    private void chitest(ArrayList<CToken> args) {
        MatrixToken a = grid(args.get(0));
        if (a == null) {
            return;
        }
        MatrixToken e = grid(args.get(1));
        if (e == null) {
            return;
        }
        int rows = a.nRow;
        int cols = a.nCol & 0xffff;
        // Both grids must have the same shape and at least two cells, else code 9.
        if (rows != e.nRow || cols != (e.nCol & 0xffff) || rows * cols < 2) {
            error(9);
            return;
        }
        double chi = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Object oa = cell(a, r, c);
                Object oe = cell(e, r, c);
                // Only cells numeric in both grids add to the statistic; an expected value of 0
                // pushes code 8.
                if (oa instanceof Number && oe instanceof Number) {
                    double ex = ((Number) oe).doubleValue();
                    if (ex == 0) {
                        error(8);
                        return;
                    }
                    double d = ((Number) oa).doubleValue() - ex;
                    chi += d * d / ex;
                }
            }
        }
        // A single row or column uses cells-1 degrees of freedom, a table (rows-1)(cols-1); a 2×3
        // table gives 2.
        int df = rows == 1 || cols == 1 ? rows * cols - 1 : (rows - 1) * (cols - 1);
        // The chi-square right tail, 1 - P(df/2, chi/2) in terms of the regularized lower gamma.
        push(1 - gammaP(df / 2.0, chi / 2));
    }

    /**
     * Returns {mean, sample variance}; the variance is 0 for one value, and an empty array gives a
     * NaN mean, so callers check the length first.
     */
    private static double[] meanVar(double[] x) {
        double m = 0;
        for (double d : x) {
            m += d;
        }
        m /= x.length;
        double s = 0;
        for (double d : x) {
            s += (d - m) * (d - m);
        }
        return new double[]{m, x.length > 1 ? s / (x.length - 1) : 0};
    }

    private void ftest(ArrayList<CToken> args) {
        MatrixToken a = grid(args.get(0));
        // Each step runs only if the one before succeeded, so evaluation stops at the first error
        // and the single null test below covers all four.
        MatrixToken b = a == null ? null : grid(args.get(1));
        double[] x = b == null ? null : numbers(a);
        double[] y = x == null ? null : numbers(b);
        if (y == null) {
            return;
        }
        if (x.length < 2 || y.length < 2) {
            error(8);
            return;
        }
        double vx = meanVar(x)[1];
        double vy = meanVar(y)[1];
        if (vx == 0 || vy == 0) {
            error(8);
            return;
        }
        double f = vx / vy;
        double p = fDistRight(f, x.length - 1, y.length - 1);
        // Two-tailed p from the F right tail with (n1-1, n2-1) degrees of freedom: a right tail of
        // 0.03 gives 0.06, one of 0.9 gives 2·0.1 = 0.2.
        push(2 * Math.min(p, 1 - p));
    }

    private void ttest(ArrayList<CToken> args) {
        MatrixToken a = grid(args.get(0));
        MatrixToken b = a == null ? null : grid(args.get(1));
        if (b == null) {
            return;
        }
        double tails = arg(args, 2);
        // type is evaluated only when tails is not NaN, so one test covers both; both are then
        // truncated to integers.
        double type = Double.isNaN(tails) ? Double.NaN : arg(args, 3);
        if (Double.isNaN(type)) {
            return;
        }
        int tl = (int) tails;
        int tp = (int) type;
        if (tl != 1 && tl != 2 || tp < 1 || tp > 3) {
            error(12);
            return;
        }
        double t;
        double df;
        if (tp == 1) {
            // The paired test reads the two arguments again through pairs, drops positions not
            // numeric in both, and tests the mean of the differences (second minus first) against
            // their standard error.
            double[][] p = pairs(args.get(0), args.get(1));
            if (p == null) {
                return;
            }
            int n = p[0].length;
            if (n < 2) {
                error(8);
                return;
            }
            double[] d = new double[n];
            for (int i = 0; i < n; i++) {
                d[i] = p[1][i] - p[0][i];
            }
            double[] mv = meanVar(d);
            if (mv[1] == 0) {
                error(8);
                return;
            }
            t = mv[0] / Math.sqrt(mv[1] / n);
            df = n - 1;
        } else {
            double[] x = numbers(a);
            double[] y = x == null ? null : numbers(b);
            if (y == null) {
                return;
            }
            if (x.length < 2 || y.length < 2) {
                error(8);
                return;
            }
            double[] mx = meanVar(x);
            double[] my = meanVar(y);
            int n1 = x.length;
            int n2 = y.length;
            if (tp == 2) {
                // Pooled variance with n1+n2-2 degrees of freedom; two samples of 5 give df 8.
                double sp = ((n1 - 1) * mx[1] + (n2 - 1) * my[1]) / (n1 + n2 - 2);
                t = (mx[0] - my[0]) / Math.sqrt(sp * (1.0 / n1 + 1.0 / n2));
                df = n1 + n2 - 2;
            } else {
                // Unequal variances: df comes from the Welch–Satterthwaite formula and need not be
                // an integer.
                double se1 = mx[1] / n1;
                double se2 = my[1] / n2;
                t = (mx[0] - my[0]) / Math.sqrt(se1 + se2);
                df = (se1 + se2) * (se1 + se2) / (se1 * se1 / (n1 - 1) + se2 * se2 / (n2 - 1));
            }
            // Two samples of zero spread make t NaN or infinite, which pushes code 8.
            if (Double.isNaN(t) || Double.isInfinite(t)) {
                error(8);
                return;
            }
        }
        // The sign of t is dropped, and the one-tailed right tail is doubled for tails = 2.
        push(tl * tDistRight(Math.abs(t), df));
    }

    private void ztest(ArrayList<CToken> args) {
        MatrixToken a = grid(args.get(0));
        if (a == null) {
            return;
        }
        double[] x = numbers(a);
        if (x == null) {
            return;
        }
        double mu = arg(args, 1);
        if (Double.isNaN(mu)) {
            return;
        }
        // Two values are needed even when sigma is supplied, since the sample variance is found
        // first.
        if (x.length < 2) {
            error(8);
            return;
        }
        double[] mv = meanVar(x);
        double sigma = Math.sqrt(mv[1]);
        if (args.size() > 2) {
            sigma = arg(args, 2);
            if (Double.isNaN(sigma)) {
                return;
            }
        }
        if (sigma <= 0) {
            error(8);
            return;
        }
        // One-sided upper tail of z = (mean - mu)/(sigma/√n). Example: mean 5, mu 4, sigma 2 and n
        // 4 give z = 1 and about 0.1587.
        push(1 - normCdf((mv[0] - mu) / (sigma / Math.sqrt(x.length))));
    }

    private void frequency(ArrayList<CToken> args) {
        MatrixToken a = grid(args.get(0));
        // As in ftest, each step runs only after the one before succeeded, so one null test covers
        // all.
        MatrixToken b = a == null ? null : grid(args.get(1));
        double[] data = b == null ? null : numbers(a);
        double[] bins = data == null ? null : numbers(b);
        if (bins == null) {
            return;
        }
        double[] sortedBins = Arrays.copyOf(bins, bins.length);
        Arrays.sort(sortedBins);
        double[] counts = new double[bins.length + 1];
        // Each value lands in the first sorted bin it does not exceed; a value above every bin
        // lands in the extra last slot. Example: data {1,2,2,5,9} with bins {4,2} sort to {2,4}
        // and count {3,0,2}.
        for (double d : data) {
            int k = 0;
            while (k < sortedBins.length && d > sortedBins[k]) {
                k++;
            }
            counts[k]++;
        }
        // The counts come back in the order the bins were given.
        double[] result = new double[bins.length + 1];
        // used makes each duplicate bin claim its own sorted slot; with bins {4,2} the counts map
        // back as {0,3,2}.
        boolean[] used = new boolean[sortedBins.length];
        for (int i = 0; i < bins.length; i++) {
            for (int k = 0; k < sortedBins.length; k++) {
                if (!used[k] && sortedBins[k] == bins[i]) {
                    used[k] = true;
                    result[i] = counts[k];
                    break;
                }
            }
        }
        // The overflow count goes last, so the column has one more row than there are bins; with
        // no bins it holds the count of all data.
        result[bins.length] = counts[bins.length];
        pushColumn(result);
    }

    private void pushColumn(double[] values) {
        // Fills a borrowed n×1 matrix token from the context and pushes it as the array result.
        MatrixToken m = context.borrowMatrixToken(values.length, 1);
        for (int i = 0; i < values.length; i++) {
            m.setObject(i, 0, Double.valueOf(values[i]));
        }
        context.pushToken(m);
    }

    // ---------------------------------------------------------------- regression

    /**
     * LINEST (567), LOGEST (577), TREND (552) and GROWTH (517): least squares of y (or ln y) on
     * one or more x columns, with or without a constant.
     */
    private void regression(short id, ArrayList<CToken> args) {
        boolean log = id == 577 || id == 517;
        MatrixToken ym = grid(args.get(0));
        if (ym == null) {
            return;
        }
        int n = ym.nRow * (ym.nCol & 0xffff);
        double[] y = new double[n];
        // y is read in row order; a cell that is not a number pushes code 7, and in log mode a
        // value at or below 0 pushes code 12 before ln is taken.
        for (int i = 0; i < n; i++) {
            Object o = cell(ym, i / (ym.nCol & 0xffff), i % (ym.nCol & 0xffff));
            if (!(o instanceof Number)) {
                error(7);
                return;
            }
            y[i] = ((Number) o).doubleValue();
            if (log) {
                if (y[i] <= 0) {
                    error(12);
                    return;
                }
                y[i] = Math.log(y[i]);
            }
        }
        double[][] x;
        int k;
        MatrixToken xm = null;
        // known_y counts as a column when it has one column; otherwise predictions are laid out as
        // a row.
        boolean yColumn = ym.nCol == 1;
        if (args.size() > 1 && args.get(1).getType() != 118) {
            xm = grid(args.get(1));
            if (xm == null) {
                return;
            }
            int xr = xm.nRow;
            int xc = xm.nCol & 0xffff;
            // Shape rules: a y column with x of n rows makes each x column a variable; a y row
            // with x of n columns makes each x row a variable; otherwise an x holding n cells is
            // one variable read in row order; anything else pushes code 9. Example: y 4×1 with x
            // 4×2 gives k = 2, while y 4×1 with x 2×2 gives k = 1.
            if (yColumn && xr == n) {
                k = xc;
            } else if (!yColumn && xc == n) {
                k = xr;
            } else if (xr * xc == n) {
                k = 1;
            } else {
                error(9);
                return;
            }
            x = new double[n][k];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < k; j++) {
                    Object o = k == 1 && xr * xc == n ? cell(xm, i / xc, i % xc)
                            : yColumn ? cell(xm, i, j) : cell(xm, j, i);
                    if (!(o instanceof Number)) {
                        error(7);
                        return;
                    }
                    x[i][j] = ((Number) o).doubleValue();
                }
            }
        } else {
            // With known_x omitted or of type 118, x is 1, 2, ..., n.
            k = 1;
            x = new double[n][1];
            for (int i = 0; i < n; i++) {
                x[i][0] = i + 1;
            }
        }
        boolean constant = true;
        // The const argument is third for LINEST and LOGEST but fourth for TREND and GROWTH, after
        // new_x. flag reads a NaN as false, so a const that fails to evaluate drops the constant.
        int constArg = id == 567 || id == 577 ? 2 : 3;
        if (args.size() > constArg && args.get(constArg).getType() != 118) {
            constant = flag(args, constArg);
        }
        double[] beta = leastSquares(x, y, constant);
        // A singular system, such as an x column that is constant while a constant term is fitted,
        // pushes code 12.
        if (beta == null) {
            error(12);
            return;
        }
        if (id == 567 || id == 577) {
            boolean stats = args.size() > 3 && flag(args, 3);
            pushRegression(beta, x, y, constant, stats, log);
            return;
        }
        // TREND and GROWTH: predictions for new x (or the known x).
        double[][] nx = x;
        // By default the known x are predicted and the result takes y's orientation, n×1 or 1×n.
        int rows = yColumn ? n : 1;
        int cols = yColumn ? 1 : n;
        if (args.size() > 2 && args.get(2).getType() != 118) {
            MatrixToken nm = grid(args.get(2));
            if (nm == null) {
                return;
            }
            int nr = nm.nRow;
            int nc = nm.nCol & 0xffff;
            // One variable takes every new_x cell in row order and keeps new_x's own shape;
            // several variables take its rows (y column) or columns (y row) and give a column or a
            // row of that many predictions.
            int count = k == 1 ? nr * nc : yColumn ? nr : nc;
            nx = new double[count][k];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < k; j++) {
                    Object o = k == 1 ? cell(nm, i / nc, i % nc) : yColumn ? cell(nm, i, j) : cell(nm, j, i);
                    if (!(o instanceof Number)) {
                        error(7);
                        return;
                    }
                    nx[i][j] = ((Number) o).doubleValue();
                }
            }
            rows = k == 1 ? nr : yColumn ? count : 1;
            cols = k == 1 ? nc : yColumn ? 1 : count;
        }
        MatrixToken out = context.borrowMatrixToken(rows, cols);
        // Each prediction is b0 plus the sum of bj·xj, exponentiated for GROWTH, written in
        // row-major order; nx.length always equals rows·cols here.
        for (int i = 0; i < nx.length; i++) {
            double v = beta[0];
            for (int j = 0; j < k; j++) {
                v += beta[j + 1] * nx[i][j];
            }
            out.setObject(i / cols, i % cols, Double.valueOf(log ? Math.exp(v) : v));
        }
        context.pushToken(out);
    }

    /** {b0, b1..bk} by the normal equations; null when they are singular. */
    private static double[] leastSquares(double[][] x, double[] y, boolean constant) {
        // Builds the augmented normal equations [X'X | X'y] from design rows (1 or 0, x1..xk).
        // Example: x = {1,2,3}, y = {2,4,7} give [[3,6 | 13],[6,14 | 31]], which solve to b0 ≈
        // -0.667 and b1 = 2.5.
        int n = y.length;
        int k = x[0].length;
        int p = k + 1;
        double[][] a = new double[p][p + 1];
        for (int i = 0; i < n; i++) {
            double[] row = new double[p];
            row[0] = constant ? 1 : 0;
            for (int j = 0; j < k; j++) {
                row[j + 1] = x[i][j];
            }
            for (int r = 0; r < p; r++) {
                for (int c = 0; c < p; c++) {
                    a[r][c] += row[r] * row[c];
                }
                a[r][p] += row[r] * y[i];
            }
        }
        // Without a constant the leading design entry is 0, which zeroes the first row and column;
        // setting a 1 on the diagonal and 0 on the right keeps the system solvable and forces b0 =
        // 0.
        if (!constant) {
            a[0][0] = 1;
            a[0][p] = 0;
        }
        // Gauss–Jordan elimination with partial pivoting; a pivot below 1e-12 in magnitude is
        // treated as singular and null is returned.
        for (int col = 0; col < p; col++) {
            int piv = col;
            for (int r = col + 1; r < p; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[piv][col])) {
                    piv = r;
                }
            }
            if (Math.abs(a[piv][col]) < 1e-12) {
                return null;
            }
            double[] t = a[col];
            a[col] = a[piv];
            a[piv] = t;
            for (int r = 0; r < p; r++) {
                if (r != col) {
                    double f = a[r][col] / a[col][col];
                    // Starting at column col is enough, because the pivot row is already zero in
                    // every earlier column.
                    for (int c = col; c <= p; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        double[] b = new double[p];
        // After elimination the matrix is diagonal, so each coefficient is its right-hand side
        // over its diagonal entry.
        for (int i = 0; i < p; i++) {
            b[i] = a[i][p] / a[i][i];
        }
        return b;
    }

    /**
     * LINEST's array: the coefficients from the last x to the first, then the constant; with stats
     * four more rows (standard errors, r² and the y error, F and the degrees of freedom, the two
     * sums of squares), #N/A where a row has no more values.
     */
    private void pushRegression(double[] beta, double[][] x, double[] y, boolean constant, boolean stats, boolean log) {
        int k = beta.length - 1;
        int n = y.length;
        int rows = stats ? 5 : 1;
        MatrixToken out = context.borrowMatrixToken(rows, k + 1);
        for (int j = 0; j < k; j++) {
            // The coefficients go out from the last x to the first, then the constant, so k = 2
            // gives {b2, b1, b0}; LOGEST exponentiates each, turning them into bases and a factor.
            out.setObject(0, j, Double.valueOf(log ? Math.exp(beta[k - j]) : beta[k - j]));
        }
        out.setObject(0, k, Double.valueOf(log ? Math.exp(beta[0]) : beta[0]));
        if (stats) {
            double my = 0;
            for (double v : y) {
                my += v;
            }
            my /= n;
            // ssReg is measured about the mean of y (ln y for LOGEST) when a constant is fitted,
            // and about zero without one.
            double ssReg = 0;
            double ssResid = 0;
            for (int i = 0; i < n; i++) {
                double fit = beta[0];
                for (int j = 0; j < k; j++) {
                    fit += beta[j + 1] * x[i][j];
                }
                ssResid += (y[i] - fit) * (y[i] - fit);
                ssReg += constant ? (fit - my) * (fit - my) : fit * fit;
            }
            // Example from the leastSquares case: fits 1.833, 4.333, 6.833 give ssResid ≈ 0.167,
            // ssReg = 12.5 and df = 1, so sey ≈ 0.408, r² ≈ 0.987 and F = 75. With df at or below
            // 0, sey and F are NaN, and a perfect fit also leaves F NaN.
            int df = n - k - (constant ? 1 : 0);
            double sey = df > 0 ? Math.sqrt(ssResid / df) : Double.NaN;
            double r2 = ssReg + ssResid == 0 ? 1 : ssReg / (ssReg + ssResid);
            double f = df > 0 && ssResid > 0 ? ssReg / k / (ssResid / df) : Double.NaN;
            // Standard errors of the coefficients from the inverse of X'X.
            double[][] xtx = new double[k + 1][k + 1];
            for (int i = 0; i < n; i++) {
                double[] row = new double[k + 1];
                row[0] = constant ? 1 : 0;
                for (int j = 0; j < k; j++) {
                    row[j + 1] = x[i][j];
                }
                for (int r = 0; r <= k; r++) {
                    for (int c = 0; c <= k; c++) {
                        xtx[r][c] += row[r] * row[c];
                    }
                }
            }
            if (!constant) {
                xtx[0][0] = 1;
            }
            double[][] inv = invert(xtx);
            FormulaCommonError na = FormulaCommonError.getError(9);
            for (int j = 0; j <= k; j++) {
                // Output column j holds coefficient k-j, and the last column the constant,
                // matching row 0; each standard error is sey·√|inv[idx][idx]|.
                int idx = j < k ? k - j : 0;
                double se = inv == null || Double.isNaN(sey) ? Double.NaN : sey * Math.sqrt(Math.abs(inv[idx][idx]));
                // Without a constant its standard error is written as 0.
                out.setObject(1, j, j == k && !constant ? Double.valueOf(0) : value(se));
                for (int r = 2; r < 5; r++) {
                    // Rows 2 to 4 hold only two values each, so from the third column on they get
                    // the error object made from code 9.
                    if (j >= 2) {
                        out.setObject(r, j, na);
                    }
                }
            }
            out.setObject(2, 0, Double.valueOf(r2));
            out.setObject(2, 1, value(sey));
            out.setObject(3, 0, value(f));
            out.setObject(3, 1, Double.valueOf(df));
            out.setObject(4, 0, Double.valueOf(ssReg));
            out.setObject(4, 1, Double.valueOf(ssResid));
        }
        context.pushToken(out);
    }

    private static Object value(double d) {
        // NaN and infinite statistics are stored as the error object for code 12 rather than as
        // numbers.
        return Double.isNaN(d) || Double.isInfinite(d) ? FormulaCommonError.getError(12) : Double.valueOf(d);
    }

    private static double[][] invert(double[][] m) {
        // Gauss–Jordan on the working copy [m | I] with partial pivoting, so m itself is
        // untouched; each pivot row is scaled to 1 and the right half ends as the inverse. A pivot
        // below 1e-12 returns null.
        int n = m.length;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], 0, a[i], 0, n);
            a[i][n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            int piv = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[piv][col])) {
                    piv = r;
                }
            }
            if (Math.abs(a[piv][col]) < 1e-12) {
                return null;
            }
            double[] t = a[col];
            a[col] = a[piv];
            a[piv] = t;
            double d = a[col][col];
            for (int c = 0; c < 2 * n; c++) {
                a[col][c] /= d;
            }
            for (int r = 0; r < n; r++) {
                if (r != col) {
                    double f = a[r][col];
                    for (int c = 0; c < 2 * n; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], n, inv[i], 0, n);
        }
        return inv;
    }

    // ---------------------------------------------------------------- distributions

    private void distribution(short id, ArrayList<CToken> args) {
        int n = args.size();
        double[] a = new double[n];
        // Every argument is read as a number in order; type 118 becomes a NaN placeholder, and any
        // other NaN ends the call without pushing here.
        for (int i = 0; i < n; i++) {
            if (args.get(i).getType() == 118) {
                a[i] = Double.NaN;
                continue;
            }
            a[i] = arg(args, i);
            if (Double.isNaN(a[i])) {
                return;
            }
        }
        double r;
        switch (id) {
            case 503: { // BINOMDIST(k, n, p, cumulative)
                // k and trials are floored. Example: k = 1, n = 2, p = 0.5 give a pmf of 0.5 and a
                // cdf of 0.25 + 0.5 = 0.75.
                double k = Math.floor(a[0]);
                double trials = Math.floor(a[1]);
                double p = a[2];
                if (k < 0 || k > trials || p < 0 || p > 1) {
                    error(12);
                    return;
                }
                r = a[3] != 0 ? binomCdf(k, trials, p) : binomPmf(k, trials, p);
                break;
            }
            case 504: // CONFIDENCE(alpha, sd, n)
                if (a[0] <= 0 || a[0] >= 1 || a[1] <= 0 || a[2] < 1) {
                    error(12);
                    return;
                }
                // z at 1 - alpha/2 times sd over √floor(n); alpha 0.05, sd 1 and n 100 give about
                // 1.96/10 = 0.196.
                r = normInv(1 - a[0] / 2) * a[1] / Math.sqrt(Math.floor(a[2]));
                break;
            case 509: { // CRITBINOM(n, p, alpha)
                double trials = Math.floor(a[0]);
                if (trials < 0 || a[1] < 0 || a[1] > 1 || a[2] < 0 || a[2] > 1) {
                    error(12);
                    return;
                }
                double k = 0;
                // The smallest k whose cdf reaches alpha, capped at trials; each step recomputes
                // the whole cdf. Example: n = 6, p = 0.5, alpha = 0.75 pass cdf(3) = 42/64 and
                // stop at cdf(4) = 57/64, giving 4.
                while (k < trials && binomCdf(k, trials, a[1]) < a[2]) {
                    k++;
                }
                r = k;
                break;
            }
            case 511: // EXPONDIST(x, lambda, cumulative)
                if (a[0] < 0 || a[1] <= 0) {
                    error(12);
                    return;
                }
                // Example: lambda 2 and x 1 give a cdf of 1 - e^-2 ≈ 0.8647.
                r = a[2] != 0 ? 1 - Math.exp(-a[1] * a[0]) : a[1] * Math.exp(-a[1] * a[0]);
                break;
            case 512: // FISHER
                if (a[0] <= -1 || a[0] >= 1) {
                    error(12);
                    return;
                }
                r = 0.5 * Math.log((1 + a[0]) / (1 - a[0]));
                break;
            case 513: // FISHERINV
                // tanh written through exponentials.
                r = (Math.exp(2 * a[0]) - 1) / (Math.exp(2 * a[0]) + 1);
                break;
            case 515: // GAMMALN
                if (a[0] <= 0) {
                    error(12);
                    return;
                }
                r = lnGamma(a[0]);
                break;
            case 519: { // HYPGEOMDIST(s, n, M, N)
                double s = Math.floor(a[0]);
                double ns = Math.floor(a[1]);
                double m = Math.floor(a[2]);
                double pop = Math.floor(a[3]);
                // s must lie between max(0, n - N + M) and min(n, M). The ratio of combinations is
                // formed in logs so large counts do not overflow; s 1, n 2, M 3, N 5 give 3·2/10 =
                // 0.6.
                if (s < 0 || s > Math.min(ns, m) || s < Math.max(0, ns - pop + m) || ns <= 0 || ns > pop || m <= 0
                        || m > pop || pop <= 0) {
                    error(12);
                    return;
                }
                r = Math.exp(lnComb(m, s) + lnComb(pop - m, ns - s) - lnComb(pop, ns));
                break;
            }
            case 523: // LOGINV(p, mean, sd)
                if (a[0] <= 0 || a[0] >= 1 || a[2] <= 0) {
                    error(12);
                    return;
                }
                r = Math.exp(a[1] + a[2] * normInv(a[0]));
                break;
            case 524: // LOGNORMDIST(x, mean, sd)
                if (a[0] <= 0 || a[2] <= 0) {
                    error(12);
                    return;
                }
                // Only the cumulative form is computed, as the normal cdf of (ln x - mean)/sd.
                r = normCdf((Math.log(a[0]) - a[1]) / a[2]);
                break;
            case 531: { // NEGBINOMDIST(f, s, p)
                double f = Math.floor(a[0]);
                double s = Math.floor(a[1]);
                if (f < 0 || s < 1 || a[2] < 0 || a[2] > 1) {
                    error(12);
                    return;
                }
                // C(f+s-1, s-1)·p^s·(1-p)^f; f = 0 and s = 1 give p.
                r = Math.exp(lnComb(f + s - 1, s - 1)) * Math.pow(a[2], s) * Math.pow(1 - a[2], f);
                break;
            }
            case 532: // NORMDIST(x, mean, sd, cumulative)
                if (a[2] <= 0) {
                    error(12);
                    return;
                }
                r = a[3] != 0 ? normCdf((a[0] - a[1]) / a[2])
                        : Math.exp(-0.5 * Math.pow((a[0] - a[1]) / a[2], 2)) / (a[2] * Math.sqrt(2 * Math.PI));
                break;
            case 533: // NORMSDIST
                r = normCdf(a[0]);
                break;
            case 534: // NORMSINV
                if (a[0] <= 0 || a[0] >= 1) {
                    error(12);
                    return;
                }
                r = normInv(a[0]);
                break;
            case 575: // NORMINV(p, mean, sd)
                if (a[0] <= 0 || a[0] >= 1 || a[2] <= 0) {
                    error(12);
                    return;
                }
                r = a[1] + a[2] * normInv(a[0]);
                break;
            case 537: { // PERMUT(n, k)
                double nn = Math.floor(a[0]);
                double k = Math.floor(a[1]);
                if (nn <= 0 || k < 0 || nn < k) {
                    error(12);
                    return;
                }
                // n!/(n-k)! in logs, then rounded to the nearest integer to remove floating error:
                // 5 and 2 give 20.
                r = Math.rint(Math.exp(lnGamma(nn + 1) - lnGamma(nn - k + 1)));
                break;
            }
            case 538: { // POISSON(x, mean, cumulative)
                double x = Math.floor(a[0]);
                if (x < 0 || a[1] < 0) {
                    error(12);
                    return;
                }
                if (a[2] != 0) {
                    // The cumulative form uses 1 - P(x+1, mean), the sum of the pmf over 0..x; the
                    // pmf is formed in logs.
                    r = 1 - gammaP(x + 1, a[1]);
                } else {
                    r = Math.exp(x * Math.log(a[1]) - a[1] - lnGamma(x + 1));
                }
                break;
            }
            case 546: // STANDARDIZE(x, mean, sd)
                if (a[2] <= 0) {
                    error(12);
                    return;
                }
                r = (a[0] - a[1]) / a[2];
                break;
            case 558: // WEIBULL(x, alpha, beta, cumulative)
                if (a[0] < 0 || a[1] <= 0 || a[2] <= 0) {
                    error(12);
                    return;
                }
                r = a[3] != 0 ? 1 - Math.exp(-Math.pow(a[0] / a[2], a[1]))
                        : a[1] / Math.pow(a[2], a[1]) * Math.pow(a[0], a[1] - 1) * Math.exp(-Math.pow(a[0] / a[2], a[1]));
                break;
            case 559: { // BETADIST(x, alpha, beta, A, B)
                // Omitted bounds, whether absent or placeholders, default to 0 and 1, and x is
                // rescaled onto the unit interval before the beta function is applied.
                double lo = n > 3 && !Double.isNaN(a[3]) ? a[3] : 0;
                double hi = n > 4 && !Double.isNaN(a[4]) ? a[4] : 1;
                if (a[1] <= 0 || a[2] <= 0 || lo >= hi || a[0] < lo || a[0] > hi) {
                    error(12);
                    return;
                }
                r = betaI((a[0] - lo) / (hi - lo), a[1], a[2]);
                break;
            }
            case 573: { // BETAINV(p, alpha, beta, A, B)
                double lo = n > 3 && !Double.isNaN(a[3]) ? a[3] : 0;
                double hi = n > 4 && !Double.isNaN(a[4]) ? a[4] : 1;
                if (a[0] <= 0 || a[0] >= 1 || a[1] <= 0 || a[2] <= 0 || lo >= hi) {
                    error(12);
                    return;
                }
                final double al = a[1];
                final double be = a[2];
                // Bisection of the beta function on [0, 1], mapped back onto the bounds; alpha and
                // beta are copied to finals for the lambda.
                r = lo + (hi - lo) * invert(t -> betaI(t, al, be), a[0], 0, 1);
                break;
            }
            case 560: // CHIDIST(x, df)
                if (a[0] < 0 || a[1] < 1) {
                    error(12);
                    return;
                }
                r = 1 - gammaP(Math.floor(a[1]) / 2, a[0] / 2);
                break;
            case 571: { // CHIINV(p, df)
                if (a[0] <= 0 || a[0] > 1 || a[1] < 1) {
                    error(12);
                    return;
                }
                final double df = Math.floor(a[1]);
                // Bisection of the chi-square right tail over [0, 1e6] with df floored.
                r = invert(t -> 1 - gammaP(df / 2, t / 2), a[0], 0, 1e6);
                break;
            }
            case 562: // FDIST(x, d1, d2)
                if (a[0] < 0 || a[1] < 1 || a[2] < 1) {
                    error(12);
                    return;
                }
                r = fDistRight(a[0], Math.floor(a[1]), Math.floor(a[2]));
                break;
            case 563: { // FINV(p, d1, d2)
                if (a[0] <= 0 || a[0] > 1 || a[1] < 1 || a[2] < 1) {
                    error(12);
                    return;
                }
                final double d1 = Math.floor(a[1]);
                final double d2 = Math.floor(a[2]);
                // Both degrees of freedom are floored before the F right tail is inverted over [0,
                // 1e6].
                r = invert(t -> fDistRight(t, d1, d2), a[0], 0, 1e6);
                break;
            }
            case 565: // GAMMADIST(x, alpha, beta, cumulative)
                if (a[0] < 0 || a[1] <= 0 || a[2] <= 0) {
                    error(12);
                    return;
                }
                // The cdf is P(alpha, x/beta); the density is formed in logs.
                r = a[3] != 0 ? gammaP(a[1], a[0] / a[2])
                        : Math.exp((a[1] - 1) * Math.log(a[0]) - a[0] / a[2] - lnGamma(a[1]) - a[1] * Math.log(a[2]));
                break;
            case 566: { // GAMMAINV(p, alpha, beta)
                if (a[0] < 0 || a[0] >= 1 || a[1] <= 0 || a[2] <= 0) {
                    error(12);
                    return;
                }
                final double al = a[1];
                // Solves P(alpha, t) = p for the unit-scale gamma, then multiplies by beta; p = 0
                // is allowed here.
                r = a[2] * invert(t -> gammaP(al, t), a[0], 0, 1e6);
                break;
            }
            case 574: { // TDIST(x, df, tails)
                double tails = Math.floor(a[2]);
                if (a[0] < 0 || a[1] < 1 || tails != 1 && tails != 2) {
                    error(12);
                    return;
                }
                // A doubled right tail for two tails; x must be at least 0, which tDistRight
                // requires.
                r = tails * tDistRight(a[0], Math.floor(a[1]));
                break;
            }
            case 572: { // TINV(p, df)
                if (a[0] <= 0 || a[0] > 1 || a[1] < 1) {
                    error(12);
                    return;
                }
                final double df = Math.floor(a[1]);
                // Solves two-tailed p = 2·right tail for t ≥ 0.
                r = invert(t -> 2 * tDistRight(t, df), a[0], 0, 1e6);
                break;
            }
            default:
                return;
        }
        push(r);
    }

    private interface Fn {
        /**
         * A one-argument function for invert, written as a lambda by the distribution inverses.
         */
        double at(double x);
    }

    /**
     * The x in [lo, hi] where f(x) equals target, for a monotonic f, by bisection; the interval
     * grows while it does not hold the target.
     */
    private static double invert(Fn f, double target, double lo, double hi) {
        // The direction comes from f at the two ends. Each step keeps the half that should hold
        // the target, for up to 200 halvings or until the width falls below 1e-15 relative to mid.
        // The interval is not widened here, so an unbracketed target drives mid toward one end.
        double flo = f.at(lo);
        double fhi = f.at(hi);
        boolean rising = fhi > flo;
        for (int i = 0; i < 200; i++) {
            double mid = (lo + hi) / 2;
            double fm = f.at(mid);
            if (fm == target) {
                return mid;
            }
            // Precedence makes this (fm < target) == rising: a rising f below the target, or a
            // falling f above it, means the answer lies to the right.
            if (fm < target == rising) {
                lo = mid;
            } else {
                hi = mid;
            }
            if (hi - lo < 1e-15 * Math.max(1, Math.abs(mid))) {
                break;
            }
        }
        return (lo + hi) / 2;
    }

    static double normCdf(double z) {
        // Both branches pass a nonnegative argument to CriteriaMatcher.logOf; the lower tail is
        // half its result for negative z and one minus that half otherwise.
        if (z < 0) {
            return CriteriaMatcher.logOf(-z / Math.sqrt(2)) / 2;
        }
        return 1 - CriteriaMatcher.logOf(z / Math.sqrt(2)) / 2;
    }

    /** Inverse of the standard normal distribution (rational approximation, then refined). */
    static double normInv(double p) {
        double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02,
                -3.066479806614716e+01, 2.506628277459239e+00};
        double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01,
                -1.328068155288572e+01};
        double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00, -2.549732539343734e+00,
                4.374664141464968e+00, 2.938163982698783e+00};
        double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00};
        double q;
        double x;
        // Three regions split at 0.02425 and 1 - 0.02425: the lower tail uses √(-2 ln p), the
        // middle a rational function of p - 0.5, and the upper tail mirrors the lower with 1 - p
        // and a flipped sign. p must lie strictly inside (0, 1), which every caller checks.
        if (p < 0.02425) {
            q = Math.sqrt(-2 * Math.log(p));
            x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                    / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        } else if (p <= 1 - 0.02425) {
            q = p - 0.5;
            double r = q * q;
            x = (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
                    / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
        } else {
            q = Math.sqrt(-2 * Math.log(1 - p));
            x = -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                    / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        }
        // One Halley step.
        double e = normCdf(x) - p;
        // u is the cdf error divided by the normal density at x, and the step x - u/(1 + xu/2)
        // sharpens the approximation.
        double u = e * Math.sqrt(2 * Math.PI) * Math.exp(x * x / 2);
        return x - u / (1 + x * u / 2);
    }

    /** ln Γ(x) for x &gt; 0 (Lanczos). */
    static double lnGamma(double x) {
        double[] g = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
                -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
                1.5056327351493116e-7};
        // For x below 0.5 the reflection ln π - ln|sin πx| - lnΓ(1 - x) moves the work to 1 - x,
        // where the series below holds.
        if (x < 0.5) {
            return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - lnGamma(1 - x);
        }
        // Lanczos sum with g = 7, hence t = x + 7.5 after the shift; lnGamma(5) gives ln 24 ≈
        // 3.178.
        x -= 1;
        double s = g[0];
        for (int i = 1; i < 9; i++) {
            s += g[i] / (x + i);
        }
        double t = x + 7.5;
        return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(s);
    }

    private static double lnComb(double n, double k) {
        // ln C(n, k) via lnGamma, defined for non-integers too; lnComb(5, 2) gives ln 10.
        return lnGamma(n + 1) - lnGamma(k + 1) - lnGamma(n - k + 1);
    }

    private static double binomPmf(double k, double n, double p) {
        // p of 0 or 1 is settled directly, since log(0) would make 0·log(0) NaN.
        if (p == 0) {
            return k == 0 ? 1 : 0;
        }
        if (p == 1) {
            return k == n ? 1 : 0;
        }
        return Math.exp(lnComb(n, k) + k * Math.log(p) + (n - k) * Math.log(1 - p));
    }

    private static double binomCdf(double k, double n, double p) {
        double s = 0;
        // Sums the pmf from 0 to k, so cost grows with k; the result is clamped to 1 against
        // rounding excess.
        for (double i = 0; i <= k; i++) {
            s += binomPmf(i, n, p);
        }
        return Math.min(1, s);
    }

    /** Regularized lower incomplete gamma P(a, x). */
    static double gammaP(double a, double x) {
        if (x <= 0) {
            return 0;
        }
        // Below a + 1 the power series converges fast; above it a continued fraction for the upper
        // part Q is used and 1 - Q returned. Example: P(1, 1) = 1 - e^-1 ≈ 0.632.
        if (x < a + 1) {
            double sum = 1 / a;
            double term = sum;
            for (int n = 1; n < 1000; n++) {
                term *= x / (a + n);
                sum += term;
                if (Math.abs(term) < Math.abs(sum) * 1e-16) {
                    break;
                }
            }
            return sum * Math.exp(-x + a * Math.log(x) - lnGamma(a));
        }
        double b = x + 1 - a;
        // Modified Lentz evaluation; the 1e-300 floors keep the partial denominators from reaching
        // zero.
        double c = 1 / 1e-300;
        double d = 1 / b;
        double h = d;
        for (int i = 1; i < 1000; i++) {
            double an = -i * (i - a);
            b += 2;
            d = an * d + b;
            d = Math.abs(d) < 1e-300 ? 1e-300 : d;
            c = b + an / c;
            c = Math.abs(c) < 1e-300 ? 1e-300 : c;
            d = 1 / d;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < 1e-16) {
                break;
            }
        }
        return 1 - Math.exp(-x + a * Math.log(x) - lnGamma(a)) * h;
    }

    /** Regularized incomplete beta I_x(a, b). */
    static double betaI(double x, double a, double b) {
        if (x <= 0) {
            return 0;
        }
        if (x >= 1) {
            return 1;
        }
        // bt is x^a(1-x)^b/B(a, b), formed in logs.
        double bt = Math.exp(lnGamma(a + b) - lnGamma(a) - lnGamma(b) + a * Math.log(x) + b * Math.log(1 - x));
        // The continued fraction is used where it converges fast; past that point the symmetry
        // I_x(a, b) = 1 - I_{1-x}(b, a) is applied.
        if (x < (a + 1) / (a + b + 2)) {
            return bt * betaCf(x, a, b) / a;
        }
        return 1 - bt * betaCf(1 - x, b, a) / b;
    }

    private static double betaCf(double x, double a, double b) {
        double qab = a + b;
        double qap = a + 1;
        double qam = a - 1;
        double c = 1;
        // Modified Lentz with two fraction terms per m, an even and an odd one, each with the same
        // 1e-300 guards as gammaP; it stops when a step changes h by under 1e-16, or after 1000
        // rounds.
        double d = 1 - qab * x / qap;
        d = Math.abs(d) < 1e-300 ? 1e-300 : d;
        d = 1 / d;
        double h = d;
        for (int m = 1; m < 1000; m++) {
            int m2 = 2 * m;
            double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1 + aa * d;
            d = Math.abs(d) < 1e-300 ? 1e-300 : d;
            c = 1 + aa / c;
            c = Math.abs(c) < 1e-300 ? 1e-300 : c;
            d = 1 / d;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1 + aa * d;
            d = Math.abs(d) < 1e-300 ? 1e-300 : d;
            c = 1 + aa / c;
            c = Math.abs(c) < 1e-300 ? 1e-300 : c;
            d = 1 / d;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < 1e-16) {
                break;
            }
        }
        return h;
    }

    /** Right tail of Student's t for t &gt;= 0. */
    static double tDistRight(double t, double df) {
        // Half the incomplete beta at df/(df + t²); t = 0 gives x = 1 and so 0.5.
        return 0.5 * betaI(df / (df + t * t), df / 2, 0.5);
    }

    /** Right tail of the F distribution. */
    static double fDistRight(double f, double d1, double d2) {
        // A ratio at or below 0 leaves the whole mass to its right, so 1 is returned.
        if (f <= 0) {
            return 1;
        }
        return betaI(d2 / (d2 + d1 * f), d2 / 2, d1 / 2);
    }
}
