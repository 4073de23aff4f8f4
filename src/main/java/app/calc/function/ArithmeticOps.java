/*
 * Evaluates the financial worksheet functions and pushes each result or error code onto the
 * calling context. dispatch sends the cash-flow functions (ids 326, 320, 323, 339, 340, 317) to
 * methods that gather numbers from ranges and arrays through numbers. Every other id has its
 * arguments turned into doubles and passes through compute, where NaN becomes error 12, infinity
 * becomes error 8 and a finite value is pushed. RATE, IRR, XIRR, YIELD, ODDLYIELD and ODDFYIELD
 * find their result as a root through solve. Dates are moved onto the 1900 serial count by serial,
 * so the CriteriaMatcher day-count helpers always see a single count.
 */
package app.calc.function;

import emo.doors.object.FormulaCommonError;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.filter.FormulaUtil;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * The financial functions (ids 300 to 355): annuities (PMT, FV, PV, NPER, RATE and their parts),
 * cash flows (NPV, IRR, MIRR, XNPV, XIRR), depreciation (SLN, SYD, DB, DDB, VDB, AMORLINC,
 * AMORDEGRC), rates and dollar fractions, treasury bills and the coupon and bond functions. Dates
 * are serial numbers; day counts follow the basis argument (0 US 30/360, 1 actual/actual, 2
 * actual/360, 3 actual/365, 4 European 30/360).
 */
public class ArithmeticOps {
    /**
     * Receives every result and error this class produces, through pushNumberChecked and
     * pushError.
     */
    private final FormulaEvaluator2 context;
    /**
     * Converts argument tokens to doubles, matrices and values, and holds the date1904 flag that
     * serial and unserial read.
     */
    private final FormulaEvaluator evaluator;

    public ArithmeticOps(FormulaEvaluator2 context) {
        this.context = context;
        // Taken from the context itself, so token conversion and result pushing act on the same
        // evaluation.
        this.evaluator = context.tokenResolver;
    }

    /** Runs function id on its arguments; unknown ids push nothing. */
    public void dispatch(short id, ArrayList<CToken> args) {
        // These ids take whole ranges or arrays rather than single numbers, so they skip the
        // per-argument double conversion below.
        switch (id) {
            case 326:
                npv(args);
                return;
            case 320:
                irr(args);
                return;
            case 323:
                mirr(args);
                return;
            case 339:
            case 340:
                xflows(id, args);
                return;
            case 317:
                fvschedule(args);
                return;
            default:
                break;
        }
        int n = args.size();
        double[] a = new double[n];
        boolean[] given = new boolean[n];
        for (int i = 0; i < n; i++) {
            CToken t = args.get(i);
            // A token of type 118 leaves a[i] at 0 and given[i] false, so opt substitutes its
            // default for it.
            if (t.getType() == 118) {
                continue;
            }
            a[i] = evaluator.evaluateToDouble(t);
            // On NaN this method returns without pushing anything itself.
            if (Double.isNaN(a[i])) {
                return;
            }
            given[i] = true;
        }
        // compute signals failure with NaN (error 12) or with infinity (error 8), which is how a
        // zero divisor such as SLN's life of 0 reaches code 8.
        double r = compute(id, a, given);
        if (Double.isNaN(r)) {
            error(12);
        } else if (Double.isInfinite(r)) {
            error(8);
        } else {
            context.pushNumberChecked(r);
        }
    }

    private void error(int code) {
        context.pushError((short) code);
    }

    private static double opt(double[] a, boolean[] given, int i, double dflt) {
        // An index past the end also yields the default, so PMT called with three arguments gets
        // fv 0 and type 0.
        return i < a.length && given[i] ? a[i] : dflt;
    }

    /** The result of a function of plain numbers; NaN stands for #NUM!. */
    private double compute(short id, double[] a, boolean[] g) {
        switch (id) {
            case 327: // PMT(rate, nper, pv, fv, type)
                // Any nonzero type counts as 1 (payments at period start); 0.5 therefore becomes
                // 1.
                return pmt(a[0], a[1], a[2], opt(a, g, 3, 0), opt(a, g, 4, 0) != 0 ? 1 : 0);
            case 316: // FV(rate, nper, pmt, pv, type)
                return fv(a[0], a[1], a[2], opt(a, g, 3, 0), opt(a, g, 4, 0) != 0 ? 1 : 0);
            case 331: // PV(rate, nper, pmt, fv, type)
                return pv(a[0], a[1], a[2], opt(a, g, 3, 0), opt(a, g, 4, 0) != 0 ? 1 : 0);
            case 325: { // NPER(rate, pmt, pv, fv, type)
                double rate = a[0];
                double pmt = a[1];
                double pv = a[2];
                double fv = opt(a, g, 3, 0);
                int type = opt(a, g, 4, 0) != 0 ? 1 : 0;
                // With no interest the count is plain division: pv 1000, pmt -100 gives 10.
                if (rate == 0) {
                    return pmt == 0 ? Double.NaN : -(pv + fv) / pmt;
                }
                double num = pmt * (1 + rate * type) - fv * rate;
                double den = pmt * (1 + rate * type) + pv * rate;
                // The log needs a positive ratio. Example rate 0.1, pmt -100, pv 500: num -100,
                // den -50, ratio 2, so NPER = ln 2 / ln 1.1 ≈ 7.27.
                if (num / den <= 0) {
                    return Double.NaN;
                }
                return Math.log(num / den) / Math.log(1 + rate);
            }
            case 332: // RATE(nper, pmt, pv, fv, type, guess)
                // The guess defaults to 0.1 and only seeds solve.
                return rate(a[0], a[1], a[2], opt(a, g, 3, 0), opt(a, g, 4, 0) != 0 ? 1 : 0, opt(a, g, 5, 0.1));
            case 319: // IPMT(rate, per, nper, pv, fv, type)
            case 328: { // PPMT
                double rate = a[0];
                double per = a[1];
                double nper = a[2];
                double pv = a[3];
                double fv = opt(a, g, 4, 0);
                int type = opt(a, g, 5, 0) != 0 ? 1 : 0;
                // The period must lie in 1..nper. PPMT is the whole payment less its interest
                // part.
                if (per < 1 || per > nper) {
                    return Double.NaN;
                }
                double pmt = pmt(rate, nper, pv, fv, type);
                double ipmt = ipmt(rate, per, pmt, pv, type);
                return id == 319 ? ipmt : pmt - ipmt;
            }
            case 307: // CUMIPMT(rate, nper, pv, start, end, type)
            case 308: { // CUMPRINC
                double rate = a[0];
                // nper and end are floored and start is ceiled, so only whole periods inside the
                // range are summed. type is truncated rather than normalized, so any value outside
                // 0 and 1 after truncation is rejected.
                double nper = Math.floor(a[1]);
                double pv = a[2];
                double start = Math.ceil(a[3]);
                double end = Math.floor(a[4]);
                int type = (int) a[5];
                if (rate <= 0 || nper <= 0 || pv <= 0 || start < 1 || end < 1 || start > end || end > nper
                        || type != 0 && type != 1) {
                    return Double.NaN;
                }
                double pmt = pmt(rate, nper, pv, 0, type);
                double sum = 0;
                for (double p = start; p <= end; p++) {
                    double ip = ipmt(rate, p, pmt, pv, type);
                    sum += id == 307 ? ip : pmt - ip;
                }
                return sum;
            }
            case 321: // ISPMT(rate, per, nper, pv)
                // A zero nper gives infinity, reported as error 8. Example pv 1000, rate 0.1, per
                // 1, nper 4: 1000·0.1·(0.25−1) = −75.
                if (a[2] == 0) {
                    return Double.POSITIVE_INFINITY;
                }
                return a[3] * a[0] * (a[1] / a[2] - 1);
            case 334: // SLN(cost, salvage, life)
                if (a[2] == 0) {
                    return Double.POSITIVE_INFINITY;
                }
                // Example cost 1000, salvage 100, life 9: 100 a period.
                return (a[0] - a[1]) / a[2];
            case 335: { // SYD(cost, salvage, life, per)
                double life = a[2];
                double per = a[3];
                if (life <= 0 || per <= 0 || per > life) {
                    return Double.NaN;
                }
                // Sum-of-years digits: cost 1000, salvage 100, life 3, per 1 gives 900·3·2/12 =
                // 450.
                return (a[0] - a[1]) * (life - per + 1) * 2 / (life * (life + 1));
            }
            case 309: // DB(cost, salvage, life, period, month)
                return db(a[0], a[1], a[2], a[3], opt(a, g, 4, 12));
            case 310: // DDB(cost, salvage, life, period, factor)
                return ddb(a[0], a[1], a[2], a[3], opt(a, g, 4, 2));
            case 338: // VDB(cost, salvage, life, start, end, factor, no_switch)
                return vdb(a[0], a[1], a[2], a[3], a[4], opt(a, g, 5, 2), opt(a, g, 6, 0) != 0);
            case 315: { // EFFECT(nominal, npery)
                // npery is floored. Example 0.12 with 12: 1.01^12 − 1 ≈ 0.1268.
                double n = Math.floor(a[1]);
                if (a[0] <= 0 || n < 1) {
                    return Double.NaN;
                }
                return Math.pow(1 + a[0] / n, n) - 1;
            }
            case 324: { // NOMINAL(effect, npery)
                double n = Math.floor(a[1]);
                if (a[0] <= 0 || n < 1) {
                    return Double.NaN;
                }
                return n * (Math.pow(1 + a[0], 1 / n) - 1);
            }
            case 312: // DOLLARDE(fractional, fraction)
            case 313: { // DOLLARFR(decimal, fraction)
                double f = Math.floor(a[1]);
                if (f < 0) {
                    return Double.NaN;
                }
                if (f == 0) {
                    return Double.POSITIVE_INFINITY;
                }
                // Truncation toward zero keeps the fraction's sign equal to the number's sign for
                // negative inputs.
                double whole = a[0] < 0 ? Math.ceil(a[0]) : Math.floor(a[0]);
                double frac = a[0] - whole;
                // scale is the power of ten at or above f. Example DOLLARDE(1.02, 16): scale 100,
                // giving 1 + 0.02·100/16 = 1.125. DOLLARFR(1.125, 16) gives back 1 + 0.125·16/100
                // = 1.02.
                double scale = Math.pow(10, Math.ceil(Math.log10(f)));
                return id == 312 ? whole + frac * scale / f : whole + frac * f / scale;
            }
            case 345: // PDURATION(rate, pv, fv)
                if (a[0] <= 0 || a[1] <= 0 || a[2] <= 0) {
                    return Double.NaN;
                }
                // Example rate 0.1, pv 100, fv 121: ln 1.21 / ln 1.1 = 2 periods.
                return (Math.log(a[2]) - Math.log(a[1])) / Math.log(1 + a[0]);
            case 346: // RRI(nper, pv, fv)
                if (a[0] <= 0 || a[1] == 0) {
                    return Double.NaN;
                }
                // Example nper 2, pv 100, fv 121: 1.21^0.5 − 1 = 0.1.
                return Math.pow(a[2] / a[1], 1 / a[0]) - 1;
            case 336: // TBILLEQ(settlement, maturity, discount)
            case 337: // TBILLPRICE
            case 344: { // TBILLYIELD(settlement, maturity, price)
                // Both dates are only floored, not passed through serial, because the 1904 shift
                // cancels in their difference.
                double s = Math.floor(a[0]);
                double m = Math.floor(a[1]);
                double dsm = m - s;
                if (dsm <= 0 || dsm > 366 || a[2] <= 0) {
                    return Double.NaN;
                }
                if (id == 337) {
                    // Example 90 days at discount 0.04: 100·(1 − 0.01) = 99.
                    return 100 * (1 - a[2] * dsm / 360);
                }
                if (id == 344) {
                    // Example price 99 over 90 days: (1/99)·4 ≈ 0.0404.
                    return (100 - a[2]) / a[2] * 360 / dsm;
                }
                double price = 100 * (1 - a[2] * dsm / 360);
                // Up to 182 days the bond-equivalent yield is a simple-interest conversion; longer
                // spans take the positive root of a quadratic built from the price.
                if (dsm <= 182) {
                    return 365 * a[2] / (360 - a[2] * dsm);
                }
                double b = dsm / 365;
                double c = b - 0.5;
                double disc = b * b - 2 * c * (1 - 100 / price);
                return (-b + Math.sqrt(disc)) / c;
            }
            case 311: // DISC(settlement, maturity, pr, redemption, basis)
            case 318: // INTRATE(settlement, maturity, investment, redemption, basis)
            case 333: // RECEIVED(settlement, maturity, investment, discount, basis)
            case 329: // PRICEDISC(settlement, maturity, discount, redemption, basis)
            case 341: { // YIELDDISC(settlement, maturity, pr, redemption, basis)
                // The basis is the fifth argument for all five functions, and every result scales
                // by the fraction of a year between the two dates.
                int basis = basis(opt(a, g, 4, 0));
                double s = serial(a[0]);
                double m = serial(a[1]);
                if (basis < 0 || s >= m || a[2] <= 0 || a[3] <= 0) {
                    return Double.NaN;
                }
                double frac = yearFrac(s, m, basis);
                switch (id) {
                    case 311:
                        // Example price 97.5, redemption 100, half a year: 2.5/100/0.5 = 0.05.
                        return (a[3] - a[2]) / a[3] / frac;
                    case 318:
                        return (a[3] - a[2]) / a[2] / frac;
                    case 333:
                        return a[2] / (1 - a[3] * frac);
                    case 329:
                        return a[3] - a[2] * a[3] * frac;
                    default:
                        // Only id 341 reaches here, and it shares INTRATE's formula with price in
                        // place of investment.
                        return (a[3] - a[2]) / a[2] / frac;
                }
            }
            case 300: { // ACCRINTM(issue, settlement, rate, par, basis)
                int basis = basis(opt(a, g, 4, 0));
                double issue = serial(a[0]);
                double s = serial(a[1]);
                if (basis < 0 || a[2] <= 0 || a[3] <= 0 || issue >= s) {
                    return Double.NaN;
                }
                // Interest accrues on par at the rate over the year fraction from issue to
                // settlement.
                return a[3] * a[2] * yearFrac(issue, s, basis);
            }
            case 353: { // ACCRINT(issue, first_interest, settlement, rate, par, frequency, basis, calc_method)
                int basis = basis(opt(a, g, 6, 0));
                int freq = (int) a[5];
                double issue = serial(a[0]);
                double s = serial(a[2]);
                if (basis < 0 || a[3] <= 0 || a[4] <= 0 || issue >= s || freq != 1 && freq != 2 && freq != 4) {
                    return Double.NaN;
                }
                // The frequency is validated, but the result is par · rate · the year fraction
                // from issue to settlement.
                return a[4] * a[3] * yearFrac(issue, s, basis);
            }
            case 301: // COUPDAYBS(settlement, maturity, frequency, basis)
            case 302: // COUPDAYS
            case 303: // COUPDAYSNC
            case 304: // COUPNCD
            case 305: // COUPNUM
            case 306: { // COUPPCD
                double s = serial(a[0]);
                double m = serial(a[1]);
                int freq = (int) a[2];
                int basis = basis(opt(a, g, 3, 0));
                if (!validBond(s, m, freq, basis)) {
                    return Double.NaN;
                }
                // pcd is the coupon date on or before settlement and ncd is one coupon period
                // after it, both keeping the maturity's day of month.
                double pcd = couponBefore(s, m, freq);
                double ncd = addMonths(pcd, 12 / freq, m);
                switch (id) {
                    case 301:
                        return dayCount(pcd, s, basis);
                    case 302:
                        return couponDays(pcd, ncd, freq, basis);
                    case 303:
                        // The 30/360 bases take the period length minus accrued 30/360 days, while
                        // the other bases count actual days to the next coupon.
                        return basis == 0 || basis == 4 ? couponDays(pcd, ncd, freq, basis) - dayCount(pcd, s, basis)
                                : ncd - s;
                    case 304:
                        // Dates are moved back into the book's own date system before being
                        // returned.
                        return unserial(ncd);
                    case 306:
                        return unserial(pcd);
                    default:
                        return couponCount(s, m, freq);
                }
            }
            case 348: // PRICE(settlement, maturity, rate, yld, redemption, frequency, basis)
                return price(serial(a[0]), serial(a[1]), a[2], a[3], a[4], (int) a[5], basis(opt(a, g, 6, 0)));
            case 343: { // YIELD(settlement, maturity, rate, pr, redemption, frequency, basis)
                final double s = serial(a[0]);
                final double m = serial(a[1]);
                final double rate = a[2];
                final double red = a[4];
                final int freq = (int) a[5];
                final int basis = basis(opt(a, g, 6, 0));
                // Pricing at 5% first checks the inputs, because price returns NaN for any invalid
                // bond. solve then looks, from 0.05, for the yield whose price equals pr.
                if (a[3] <= 0 || Double.isNaN(price(s, m, rate, 0.05, red, freq, basis))) {
                    return Double.NaN;
                }
                final double target = a[3];
                return solve(y -> price(s, m, rate, y, red, freq, basis) - target, 0.05);
            }
            case 314: // DURATION(settlement, maturity, coupon, yld, frequency, basis)
            case 322: { // MDURATION
                double s = serial(a[0]);
                double m = serial(a[1]);
                double coupon = a[2];
                double yld = a[3];
                int freq = (int) a[4];
                int basis = basis(opt(a, g, 5, 0));
                if (coupon < 0 || yld < 0 || !validBond(s, m, freq, basis)) {
                    return Double.NaN;
                }
                double pcd = couponBefore(s, m, freq);
                double ncd = addMonths(pcd, 12 / freq, m);
                double e = couponDays(pcd, ncd, freq, basis);
                // dsc is the days from settlement to the next coupon, computed the same way as
                // COUPDAYSNC.
                double dsc = basis == 0 || basis == 4 ? e - dayCount(pcd, s, basis) : ncd - s;
                double n = couponCount(s, m, freq);
                double c = 100 * coupon / freq;
                double y = yld / freq;
                double sumT = 0;
                double sumP = 0;
                for (int k = 1; k <= n; k++) {
                    // Time of cash flow k in coupon periods; the last flow adds the redemption of
                    // 100.
                    double t = k - 1 + dsc / e;
                    double cf = c + (k == n ? 100 : 0);
                    double df = Math.pow(1 + y, t);
                    sumT += t * cf / df;
                    sumP += cf / df;
                }
                // Macaulay duration is converted to years by dividing by the frequency; MDURATION
                // further divides by 1 plus the per-period yield.
                double dur = sumT / sumP / freq;
                return id == 314 ? dur : dur / (1 + y);
            }
            case 330: // PRICEMAT(settlement, maturity, issue, rate, yld, basis)
            case 342: { // YIELDMAT(settlement, maturity, issue, rate, pr, basis)
                double s = serial(a[0]);
                double m = serial(a[1]);
                double issue = serial(a[2]);
                int basis = basis(opt(a, g, 5, 0));
                // The fifth argument must be positive for YIELDMAT (a price), and only
                // non-negative for PRICEMAT (a yield).
                if (basis < 0 || s >= m || issue > s || a[3] < 0 || a[4] <= 0 && id == 342 || a[4] < 0) {
                    return Double.NaN;
                }
                // dim runs from issue to maturity, a1 from issue to settlement and dsm from
                // settlement to maturity, each as a year fraction.
                double dim = yearFrac(issue, m, basis);
                double a1 = yearFrac(issue, s, basis);
                double dsm = yearFrac(s, m, basis);
                if (id == 330) {
                    return (100 + dim * a[3] * 100) / (1 + dsm * a[4]) - a1 * a[3] * 100;
                }
                double pr = a[4];
                return ((1 + dim * a[3]) - (pr / 100 + a1 * a[3])) / (pr / 100 + a1 * a[3]) / dsm;
            }
            case 349: // ODDLPRICE(settlement, maturity, last_interest, rate, yld, redemption, frequency, basis)
            case 350: { // ODDLYIELD(settlement, maturity, last_interest, rate, pr, redemption, frequency, basis)
                final double s = serial(a[0]);
                final double m = serial(a[1]);
                final double last = serial(a[2]);
                final double rate = a[3];
                final double red = a[5];
                final int freq = (int) a[6];
                final int basis = basis(opt(a, g, 7, 0));
                if (!(last < s && s < m) || rate < 0 || a[4] < 0 || red <= 0 || freq != 1 && freq != 2 && freq != 4
                        || basis < 0) {
                    return Double.NaN;
                }
                if (id == 349) {
                    return oddLastPrice(s, m, last, rate, a[4], red, freq, basis);
                }
                final double target = a[4];
                // The yield is the root, from 0.05, at which the odd-last price equals pr.
                return solve(y -> oddLastPrice(s, m, last, rate, y, red, freq, basis) - target, 0.05);
            }
            case 354: // ODDFPRICE(settlement, maturity, issue, first_coupon, rate, yld, redemption, frequency, basis)
            case 355: { // ODDFYIELD(settlement, maturity, issue, first_coupon, rate, pr, redemption, frequency, basis)
                final double s = serial(a[0]);
                final double m = serial(a[1]);
                final double issue = serial(a[2]);
                final double first = serial(a[3]);
                final double rate = a[4];
                final double red = a[6];
                final int freq = (int) a[7];
                final int basis = basis(opt(a, g, 8, 0));
                if (!(issue < s && s < first && first < m) || rate < 0 || a[5] < 0 || red <= 0
                        || freq != 1 && freq != 2 && freq != 4 || basis < 0) {
                    return Double.NaN;
                }
                if (id == 354) {
                    return oddFirstPrice(s, m, issue, first, rate, a[5], red, freq, basis);
                }
                final double target = a[5];
                // The same root search as ODDLYIELD, here on the odd-first price.
                return solve(y -> oddFirstPrice(s, m, issue, first, rate, y, red, freq, basis) - target, 0.05);
            }
            case 351: // AMORDEGRC(cost, purchased, first_period, salvage, period, rate, basis)
            case 352: // AMORLINC
                // The period is floored before the calculation.
                return amortization(id == 351, a[0], serial(a[1]), serial(a[2]), a[3], Math.floor(a[4]), a[5],
                        basis(opt(a, g, 6, 0)));
            default:
                return Double.NaN;
        }
    }

    // ---------------------------------------------------------------- annuities

    static double pmt(double rate, double nper, double pv, double fv, int type) {
        // Zero periods give NaN. Example rate 0.1, nper 2, pv 1000: f = 1.21, result −121/0.21 ≈
        // −576.19. With type 1 it is divided by 1.1, giving ≈ −523.81.
        if (nper == 0) {
            return Double.NaN;
        }
        if (rate == 0) {
            return -(pv + fv) / nper;
        }
        double f = Math.pow(1 + rate, nper);
        return -(rate * (fv + pv * f)) / ((1 + rate * type) * (f - 1));
    }

    static double fv(double rate, double nper, double pmt, double pv, int type) {
        // Results carry the opposite sign to the money put in. Example fv(0.1, 2, −100, 0, 0) =
        // 100·0.21/0.1 = 210.
        if (rate == 0) {
            return -(pv + pmt * nper);
        }
        double f = Math.pow(1 + rate, nper);
        return -(pv * f + pmt * (1 + rate * type) * (f - 1) / rate);
    }

    static double pv(double rate, double nper, double pmt, double fv, int type) {
        if (rate == 0) {
            return -(fv + pmt * nper);
        }
        double f = Math.pow(1 + rate, nper);
        // Discounts the future value and the annuity back by f = (1+rate)^nper.
        return -(fv + pmt * (1 + rate * type) * (f - 1) / rate) / f;
    }

    private static double ipmt(double rate, double per, double pmt, double pv, int type) {
        // With payments at period start, the first period carries no interest. A later period's
        // interest is the rate times the balance after per−2 periods, less one more payment.
        if (type == 1) {
            if (per == 1) {
                return 0;
            }
            return (fv(rate, per - 2, pmt, pv, 1) - pmt) * rate;
        }
        // Interest is the rate times the balance carried into the period. Example rate 0.1, per 1,
        // pv 1000 gives −100.
        return fv(rate, per - 1, pmt, pv, 0) * rate;
    }

    private static double rate(final double nper, final double pmt, final double pv, final double fv, final int type,
            double guess) {
        if (nper <= 0) {
            return Double.NaN;
        }
        // The r == 0 branch avoids dividing by zero inside the annuity factor.
        return solve(r -> r == 0 ? pv + pmt * nper + fv
                : pv * Math.pow(1 + r, nper) + pmt * (1 + r * type) * (Math.pow(1 + r, nper) - 1) / r + fv, guess);
    }

    private interface Fn {
        double at(double x);
    }

    /** A root of f near guess (secant steps, then bisection over a bracket); NaN for none. */
    static double solve(Fn f, double guess) {
        double x0 = guess;
        // The second secant point must differ from the first, so a zero guess starts its partner
        // at 0.01.
        double x1 = guess == 0 ? 0.01 : guess * 1.1;
        double f0 = f.at(x0);
        double f1 = f.at(x1);
        for (int i = 0; i < 100; i++) {
            if (Double.isNaN(f0) || Double.isNaN(f1)) {
                break;
            }
            if (Math.abs(f1) < 1e-10) {
                return x1;
            }
            if (f1 == f0) {
                break;
            }
            double x2 = x1 - f1 * (x1 - x0) / (f1 - f0);
            // Steps at or below −1 are pulled halfway from x1 toward −1, because the power (1+r)^n
            // breaks down there.
            if (x2 <= -1) {
                x2 = (x1 - 1) / 2;
            }
            x0 = x1;
            f0 = f1;
            x1 = x2;
            f1 = f.at(x1);
            // Also accepts a step that has stalled while the value is already within 1e-7 of zero.
            if (Math.abs(x1 - x0) < 1e-12 && Math.abs(f1) < 1e-7) {
                return x1;
            }
        }
        // Bracket search from just above -1 upwards.
        double lo = -0.999999;
        // If the secant steps fail, solve scans upward from −0.999999 in steps of 0.1 up to 1,
        // then doubling up to 1e4, and bisects the first interval with a sign change 200 times.
        double flo = f.at(lo);
        for (double hi = -0.9; hi < 1e4; hi = hi < 1 ? hi + 0.1 : hi * 2) {
            double fhi = f.at(hi);
            if (!Double.isNaN(flo) && !Double.isNaN(fhi) && flo * fhi <= 0) {
                for (int i = 0; i < 200; i++) {
                    double mid = (lo + hi) / 2;
                    double fm = f.at(mid);
                    if (fm * flo <= 0) {
                        hi = mid;
                    } else {
                        lo = mid;
                        flo = fm;
                    }
                }
                return (lo + hi) / 2;
            }
            lo = hi;
            flo = fhi;
        }
        // No sign change was found in the scanned range.
        return Double.NaN;
    }

    // ---------------------------------------------------------------- depreciation

    private static double db(double cost, double salvage, double life, double period, double month) {
        if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || month < 1 || month > 12 || period > life + 1) {
            return Double.NaN;
        }
        if (cost == 0) {
            return 0;
        }
        // The rate is rounded to three decimals. Example cost 1000, salvage 100, life 5: 0.1^0.2 =
        // 0.631, so rate = 0.369.
        double rate = Math.round((1 - Math.pow(salvage / cost, 1 / life)) * 1000) / 1000.0;
        // The first period is prorated by the months in its first year, and period life+1 takes
        // the remaining 12−month months.
        double total = cost * rate * month / 12;
        if (period == 1) {
            return total;
        }
        double dep = 0;
        for (int p = 2; p <= period; p++) {
            // With the example above and month 12, period 2 is (1000 − 369)·0.369 ≈ 232.84.
            dep = p == life + 1 ? (cost - total) * rate * (12 - month) / 12 : (cost - total) * rate;
            total += dep;
        }
        return dep;
    }

    private static double ddb(double cost, double salvage, double life, double period, double factor) {
        if (cost < 0 || salvage < 0 || life <= 0 || period <= 0 || factor <= 0 || period > life) {
            return Double.NaN;
        }
        double acc = 0;
        double dep = 0;
        // Runs through ceil(period) periods, each taking factor/life of the remaining value
        // without going below salvage. Example 1000, 100, life 5, factor 2: 400, then 240.
        for (int p = 1; p <= Math.ceil(period); p++) {
            dep = Math.min((cost - acc) * factor / life, Math.max(0, cost - salvage - acc));
            acc += dep;
        }
        return dep;
    }

    private static double vdb(double cost, double salvage, double life, double start, double end, double factor,
            boolean noSwitch) {
        if (cost < 0 || salvage < 0 || life <= 0 || start < 0 || end < start || end > life || factor <= 0) {
            return Double.NaN;
        }
        // Depreciation of each whole period, switching to straight line once that is larger.
        int periods = (int) Math.ceil(life);
        // One amount per whole period of the life, with the last period covering any fractional
        // remainder.
        double[] dep = new double[periods];
        double book = cost;
        boolean straight = false;
        for (int p = 0; p < periods; p++) {
            double ddbDep = Math.min(book * factor / life, Math.max(0, book - salvage));
            double remaining = life - p;
            double sl = remaining > 0 ? (book - salvage) / remaining : 0;
            // Once straight line gives more than declining balance, it stays in use for every
            // later period, unless noSwitch is set.
            if (!noSwitch && (straight || sl > ddbDep)) {
                straight = true;
                dep[p] = Math.max(0, sl);
            } else {
                dep[p] = ddbDep;
            }
            book -= dep[p];
        }
        double sum = 0;
        for (int p = 0; p < periods; p++) {
            // Periods partly inside [start, end] count proportionally. Start 0.5 and end 1.5 take
            // half of period 0 plus half of period 1.
            double from = Math.max(start, p);
            double to = Math.min(end, p + 1);
            if (to > from) {
                sum += dep[p] * (to - from);
            }
        }
        return sum;
    }

    private double amortization(boolean degressive, double cost, double purchased, double firstPeriod, double salvage,
            double period, double rate, int basis) {
        // Basis 2 is rejected here, as are salvage above cost and a first period date before the
        // purchase date.
        if (cost < 0 || salvage < 0 || salvage > cost || period < 0 || rate <= 0 || basis < 0 || basis == 2
                || firstPeriod < purchased) {
            return Double.NaN;
        }
        double firstFrac = yearFrac(purchased, firstPeriod, basis);
        if (!degressive) {
            // Linear case: the first period is full·firstFrac, and later periods take full until
            // cost − salvage is used up. Example cost 1000, rate 0.25, salvage 100, half-year
            // first period: 125, then 250 each, then 25, then 0.
            double full = cost * rate;
            double first = full * firstFrac;
            if (period == 0) {
                return Math.min(first, cost - salvage);
            }
            double left = cost - salvage - first;
            for (int p = 1; p < period; p++) {
                left -= Math.min(full, Math.max(left, 0));
            }
            return Math.max(0, Math.min(full, left));
        }
        double life = 1 / rate;
        // The coefficient grows with life = 1/rate: 1 below 3 years, 1.5 below 5, 2 up to 6, and
        // 2.5 beyond.
        double coef = life < 3 ? 1 : life < 5 ? 1.5 : life <= 6 ? 2 : 2.5;
        double r = rate * coef;
        // Degressive amounts are rounded to whole units at each step.
        double dep = Math.round(cost * r * firstFrac);
        double book = cost - dep;
        if (period == 0) {
            return dep;
        }
        for (int p = 1; p <= period; p++) {
            double periodsLeft = life - p;
            if (periodsLeft < 0) {
                return 0;
            }
            // Half the book value goes when one period remains; when less than one remains,
            // everything down to salvage goes.
            if (periodsLeft <= 1) {
                dep = periodsLeft == 1 ? Math.round(book * 0.5) : Math.round(book - salvage);
            } else {
                dep = Math.round(book * r);
            }
            book -= dep;
            // Book value is never allowed below salvage; the excess is taken back out of the
            // period's amount.
            if (book < salvage) {
                dep += book - salvage;
                book = salvage;
            }
        }
        return Math.max(0, dep);
    }

    // ---------------------------------------------------------------- cash flows

    /** The numbers of an argument: a cell, range or array's numbers, or the argument's number. */
    private boolean numbers(CToken t, ArrayList<Double> out) {
        short type = t.getType();
        // An error argument is pushed as the result, and false tells the caller to stop.
        if (FormulaUtil.isErrorToken(type)) {
            context.pushError(type);
            return false;
        }
        // These token types, and matrices, contribute every numeric entry. Non-numeric entries are
        // skipped, and an error entry stops with that error.
        if (type == 3 || type == 4 || type == 17 || type == 18 || t instanceof MatrixToken) {
            MatrixToken m = t instanceof MatrixToken ? (MatrixToken) t : evaluator.evaluateToMatrix(t);
            if (m == null) {
                return false;
            }
            for (int r = 0; r < m.nRow; r++) {
                // nCol is read as an unsigned 16-bit count.
                for (int c = 0; c < (m.nCol & 0xffff); c++) {
                    Object o = m.getObject(r, c);
                    if (o instanceof CToken) {
                        o = evaluator.evaluateValue((CToken) o);
                    }
                    if (o instanceof FormulaCommonError) {
                        context.pushError((short) ((FormulaCommonError) o).getErrorType());
                        return false;
                    }
                    if (o instanceof LongToken) {
                        out.add((double) ((LongToken) o).value);
                    } else if (o instanceof DoubleToken) {
                        out.add(((DoubleToken) o).value);
                    } else if (o instanceof Number) {
                        out.add(((Number) o).doubleValue());
                    }
                }
            }
            return true;
        }
        // A type-118 argument adds no numbers but is not a failure.
        if (type == 118) {
            return true;
        }
        double d = evaluator.evaluateToDouble(t);
        if (Double.isNaN(d)) {
            return false;
        }
        out.add(d);
        return true;
    }

    private void npv(ArrayList<CToken> args) {
        double rate = evaluator.evaluateToDouble(args.get(0));
        if (Double.isNaN(rate)) {
            return;
        }
        ArrayList<Double> v = new ArrayList<>();
        for (int i = 1; i < args.size(); i++) {
            if (!numbers(args.get(i), v)) {
                return;
            }
        }
        // The rate is checked only after all values are read, so an error among the values takes
        // precedence over code 8.
        if (rate == -1) {
            error(8);
            return;
        }
        double sum = 0;
        for (int i = 0; i < v.size(); i++) {
            // The first value is discounted one full period. Example rate 0.1 with 110 and 121:
            // 100 + 100 = 200.
            sum += v.get(i) / Math.pow(1 + rate, i + 1);
        }
        context.pushNumberChecked(sum);
    }

    private void irr(ArrayList<CToken> args) {
        ArrayList<Double> v = new ArrayList<>();
        if (!numbers(args.get(0), v)) {
            return;
        }
        double guess = 0.1;
        if (args.size() > 1 && args.get(1).getType() != 118) {
            guess = evaluator.evaluateToDouble(args.get(1));
            if (Double.isNaN(guess)) {
                return;
            }
        }
        boolean pos = false;
        boolean neg = false;
        for (double d : v) {
            pos |= d > 0;
            neg |= d < 0;
        }
        // Without both a positive and a negative flow there is no sign change to find a root for.
        if (!pos || !neg) {
            error(12);
            return;
        }
        final double[] flows = toArray(v);
        double r = solve(x -> {
            double s = 0;
            for (int i = 0; i < flows.length; i++) {
                // The first flow is undiscounted. Example −100 then 110 gives a root of 0.1.
                s += flows[i] / Math.pow(1 + x, i);
            }
            return s;
        }, guess);
        push(r);
    }

    private void push(double r) {
        // Both NaN and infinity map to error 12 here, unlike dispatch.
        if (Double.isNaN(r) || Double.isInfinite(r)) {
            error(12);
        } else {
            context.pushNumberChecked(r);
        }
    }

    private static double[] toArray(ArrayList<Double> v) {
        double[] a = new double[v.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = v.get(i);
        }
        return a;
    }

    private void mirr(ArrayList<CToken> args) {
        ArrayList<Double> v = new ArrayList<>();
        if (!numbers(args.get(0), v)) {
            return;
        }
        double fr = evaluator.evaluateToDouble(args.get(1));
        if (Double.isNaN(fr)) {
            return;
        }
        double rr = evaluator.evaluateToDouble(args.get(2));
        if (Double.isNaN(rr)) {
            return;
        }
        int n = v.size();
        double fvPos = 0;
        double pvNeg = 0;
        for (int i = 0; i < n; i++) {
            double d = v.get(i);
            if (d > 0) {
                // Positive flows are compounded to the last period at the reinvest rate; all other
                // flows are discounted to period 0 at the finance rate.
                fvPos += d * Math.pow(1 + rr, n - 1 - i);
            } else {
                pvNeg += d / Math.pow(1 + fr, i);
            }
        }
        if (fvPos == 0 || pvNeg == 0 || n < 2) {
            error(8);
            return;
        }
        // Example −100, 121: fvPos 121, pvNeg −100, so (1.21)^(1/1) − 1 = 0.21.
        push(Math.pow(-fvPos / pvNeg, 1.0 / (n - 1)) - 1);
    }

    private void xflows(short id, ArrayList<CToken> args) {
        // id 340 takes the rate first and evaluates the sum at that rate. id 339 takes flows and
        // dates first, with an optional guess (default 0.1), and solves for the rate.
        int base = id == 340 ? 1 : 0;
        double rate = 0.1;
        if (id == 340) {
            rate = evaluator.evaluateToDouble(args.get(0));
            if (Double.isNaN(rate)) {
                return;
            }
        } else if (args.size() > 2 && args.get(2).getType() != 118) {
            rate = evaluator.evaluateToDouble(args.get(2));
            if (Double.isNaN(rate)) {
                return;
            }
        }
        ArrayList<Double> v = new ArrayList<>();
        ArrayList<Double> d = new ArrayList<>();
        if (!numbers(args.get(base), v) || !numbers(args.get(base + 1), d)) {
            return;
        }
        if (v.size() != d.size() || v.isEmpty()) {
            error(12);
            return;
        }
        final double[] flows = toArray(v);
        final double[] days = toArray(d);
        Fn f = r -> {
            double s = 0;
            for (int i = 0; i < flows.length; i++) {
                // Each flow is discounted by the days since the first date over 365. Example −100
                // on day 0 and 110 on day 365 give a root of 0.1.
                s += flows[i] / Math.pow(1 + r, (Math.floor(days[i]) - Math.floor(days[0])) / 365);
            }
            return s;
        };
        if (id == 340) {
            push(f.at(rate));
        } else {
            push(solve(f, rate));
        }
    }

    private void fvschedule(ArrayList<CToken> args) {
        double principal = evaluator.evaluateToDouble(args.get(0));
        if (Double.isNaN(principal)) {
            return;
        }
        ArrayList<Double> rates = new ArrayList<>();
        if (!numbers(args.get(1), rates)) {
            return;
        }
        // Compounds through each rate in turn. Example 1000 with 0.1 and 0.2 gives 1320.
        for (double r : rates) {
            principal *= 1 + r;
        }
        context.pushNumberChecked(principal);
    }

    // ---------------------------------------------------------------- dates and bonds

    /** A date serial on the 1900 count: 1904-system serials are moved by 1462 days. */
    private double serial(double d) {
        return Math.floor(d) + (evaluator.date1904 ? 1462 : 0);
    }

    private double unserial(double d) {
        // The inverse of serial, applied to dates that are returned to the sheet.
        return d - (evaluator.date1904 ? 1462 : 0);
    }

    private static int basis(double b) {
        int v = (int) Math.floor(b);
        // Values outside 0..4 become −1, which every caller rejects as NaN.
        return v < 0 || v > 4 ? -1 : v;
    }

    private static double dayCount(double from, double to, int basis) {
        int s = (int) from;
        int e = (int) to;
        return CriteriaMatcher.dayCount(s, e, basis, CriteriaMatcher.toDateParts(s), CriteriaMatcher.toDateParts(e));
    }

    private static double yearFrac(double from, double to, int basis) {
        int s = (int) from;
        int e = (int) to;
        int[] sp = CriteriaMatcher.toDateParts(s);
        int[] ep = CriteriaMatcher.toDateParts(e);
        // The day count over the year length that CriteriaMatcher.basisDays gives for the basis
        // and the two years.
        return CriteriaMatcher.dayCount(s, e, basis, sp, ep) / CriteriaMatcher.basisDays(s, e, basis, sp[0], ep[0]);
    }

    private static LocalDate date(double serial) {
        int[] p = CriteriaMatcher.toDateParts((int) serial);
        // Day zero has no calendar date, so it is read as 1899-12-31.
        if (p[2] == 0) {
            return LocalDate.of(1899, 12, 31);
        }
        // The 1900 count includes 29 February 1900, which LocalDate rejects, so that day is read
        // as 1 March.
        if (p[1] == 2 && p[2] == 29 && p[0] == 1900) {
            return LocalDate.of(1900, 3, 1);
        }
        return LocalDate.of(p[0], p[1], p[2]);
    }

    private static double toSerialOf(LocalDate d) {
        long days = d.toEpochDay() - LocalDate.of(1899, 12, 30).toEpochDay();
        // Inverts the 1900 count, whose serials from 61 onward include the extra February day.
        // Example 1900-01-01 is 2 days after 1899-12-30, giving serial 1; 1900-03-01 gives 61.
        return days < 61 ? days - 1 : days;
    }

    /** serial moved by months; the day stays the maturity's day, or the month's last day. */
    private static double addMonths(double serial, int months, double maturity) {
        LocalDate d = date(serial).plusMonths(months);
        LocalDate mat = date(maturity);
        // A maturity on a month's last day pins every result to a month's end. Otherwise the
        // maturity's day is clipped to the month, so the 30th becomes the 28th in a 28-day
        // February.
        boolean endOfMonth = mat.getDayOfMonth() == mat.lengthOfMonth();
        int day = endOfMonth ? d.lengthOfMonth() : Math.min(mat.getDayOfMonth(), d.lengthOfMonth());
        return toSerialOf(d.withDayOfMonth(day));
    }

    private static boolean validBond(double s, double m, int freq, int basis) {
        return s < m && (freq == 1 || freq == 2 || freq == 4) && basis >= 0;
    }

    /** The last coupon date on or before the settlement, counted back from the maturity. */
    private static double couponBefore(double s, double m, int freq) {
        int step = 12 / freq;
        int k = 1;
        // Each candidate is stepped back from the maturity itself, not from the previous
        // candidate, so a clipped day does not carry forward. Example maturity 2025-06-15,
        // semiannual, settlement 2024-08-01: 2024-12-15 is after settlement, so 2024-06-15 is
        // returned.
        double d = addMonths(m, -step, m);
        while (d > s) {
            k++;
            d = addMonths(m, -step * k, m);
        }
        return d;
    }

    private static double couponCount(double s, double m, int freq) {
        int step = 12 / freq;
        int k = 0;
        double d = m;
        // Counts the coupon dates after settlement up to maturity; the same example gives 2.
        while (d > s) {
            k++;
            d = addMonths(m, -step * k, m);
        }
        return k;
    }

    private static double couponDays(double pcd, double ncd, int freq, int basis) {
        switch (basis) {
            case 1:
                // Actual/actual uses the real days of the period; basis 3 uses 365/freq; bases 0,
                // 2 and 4 use 360/freq.
                return ncd - pcd;
            case 3:
                return 365.0 / freq;
            default:
                return 360.0 / freq;
        }
    }

    private static double price(double s, double m, double rate, double yld, double red, int freq, int basis) {
        if (rate < 0 || yld < 0 || red <= 0 || !validBond(s, m, freq, basis)) {
            return Double.NaN;
        }
        double pcd = couponBefore(s, m, freq);
        double ncd = addMonths(pcd, 12 / freq, m);
        double e = couponDays(pcd, ncd, freq, basis);
        double a = dayCount(pcd, s, basis);
        double dsc = basis == 0 || basis == 4 ? e - a : ncd - s;
        double n = couponCount(s, m, freq);
        double c = 100 * rate / freq;
        double y = yld / freq;
        // With one coupon left, price uses simple-interest discounting of redemption plus coupon.
        if (n == 1) {
            double t = dsc / e;
            return (red + c) / (1 + t * y) - a / e * c;
        }
        // Redemption and each coupon are discounted by their period times measured from
        // settlement, and accrued interest c·a/e is subtracted at the end.
        double p = red / Math.pow(1 + y, n - 1 + dsc / e);
        for (int k = 1; k <= n; k++) {
            p += c / Math.pow(1 + y, k - 1 + dsc / e);
        }
        return p - c * a / e;
    }

    private static double oddLastPrice(double s, double m, double last, double rate, double yld, double red, int freq,
            int basis) {
        double c = 100 * rate / freq;
        double e = 12.0 / freq;
        // Quasi-coupon periods between the last interest date and the maturity.
        double dci = yearFrac(last, m, basis) * freq;
        // dci, ai and dsc are counts of coupon periods, found by multiplying year fractions by the
        // frequency.
        double ai = yearFrac(last, s, basis) * freq;
        double dsc = yearFrac(s, m, basis) * freq;
        if (e <= 0) {
            return Double.NaN;
        }
        // Redemption plus the coupons of the odd period are discounted with simple interest over
        // dsc; accrued interest ai·c is subtracted.
        return (red + dci * c) / (1 + dsc * yld / freq) - ai * c;
    }

    private static double oddFirstPrice(double s, double m, double issue, double first, double rate, double yld,
            double red, int freq, int basis) {
        double c = 100 * rate / freq;
        double y = yld / freq;
        // n counts the regular coupons after the first one, plus the first; pcd is the
        // quasi-coupon date one period before it.
        double n = couponCount(first, m, freq) + 1;
        double pcd = addMonths(first, -12 / freq, m);
        double e = couponDays(pcd, first, freq, basis);
        double dfc = dayCount(issue, first, basis);
        double dsc = dayCount(s, first, basis);
        double a = dayCount(issue, s, basis);
        double p = red / Math.pow(1 + y, n - 1 + dsc / e);
        // The first coupon is prorated by the issue-to-first-coupon days over a period's days, and
        // all exponents are measured from settlement to the first coupon.
        p += c * dfc / e / Math.pow(1 + y, dsc / e);
        for (int k = 2; k <= n; k++) {
            p += c / Math.pow(1 + y, k - 1 + dsc / e);
        }
        return p - c * a / e;
    }
}
