package app.calc.function;

import emo.doors.object.FormulaCommonError;

/**
 * Shared rules and tables of the function evaluators: criteria matching of the *IF functions,
 * date serial parts and day counts, number truncation, the factorial table, the error function
 * and the unit tables of CONVERT.
 */
public final class CriteriaMatcher {
    /** n! for n from 0 to 170. */
    public static final double[] factorials = new double[171];

    /** Metric prefixes CONVERT accepts before a unit, and their factors. */
    public static final int[] codes = {'Y', 'Z', 'E', 'P', 'T', 'G', 'M', 'k', 'h', 'e', 'd', 'c', 'm', 'u', 'n', 'p',
            'f', 'a', 'z', 'y'};
    public static final double[] codeValues = {1e24, 1e21, 1e18, 1e15, 1e12, 1e9, 1e6, 1e3, 1e2, 1e1, 1e-1, 1e-2, 1e-3,
            1e-6, 1e-9, 1e-12, 1e-15, 1e-18, 1e-21, 1e-24};

    /**
     * CONVERT's units by kind: 0 mass (gram), 1 distance (metre), 2 time (second), 3 pressure
     * (pascal), 4 force (newton), 5 energy (joule), 6 power (watt), 7 magnetism (tesla), 8
     * temperature (C, F, K in that order) and 9 liquid measure (litre). A name that is the end of
     * another name of its row comes before it, so that the whole name, matched later, wins.
     */
    public static final String[][] unitNames = {
            {"g", "sg", "lbm", "u", "ozm"},
            {"m", "mi", "Nmi", "in", "ft", "yd", "ang", "Pica"},
            {"yr", "day", "hr", "mn", "sec"},
            {"Pa", "atm", "mmHg"},
            {"N", "dyn", "lbf"},
            {"J", "e", "c", "cal", "eV", "HPh", "Wh", "flb", "BTU"},
            {"HP", "W"},
            {"T", "ga"},
            {"C", "F", "K"},
            {"tsp", "tbs", "oz", "cup", "pt", "qt", "gal", "l"}};

    /** Size of each unit in its kind's base unit. */
    public static final double[][] unitFactors = {
            {1, 14593.9029372064, 453.59237, 1.66053886e-24, 28.349523125},
            {1, 1609.344, 1852, 0.0254, 0.3048, 0.9144, 1e-10, 0.0254 / 72},
            {31557600, 86400, 3600, 60, 1},
            {1, 101325, 133.322},
            {1, 1e-5, 4.4482216152605},
            {1, 1e-7, 4.184, 4.1868, 1.602176487e-19, 2684519.537696, 3600, 1.3558179483314, 1055.05585262},
            {745.69987158227, 1},
            {1, 1e-4},
            {1, 1, 1},
            {4.92892159375e-3, 0.01478676478125, 0.0295735295625, 0.2365882365, 0.473176473, 0.946352946,
                    3.785411784, 1}};

    /** 1 where a unit takes no metric prefix. */
    public static final int[][] flags = {
            {0, 1, 1, 0, 1},
            {0, 1, 1, 1, 1, 1, 0, 1},
            {1, 1, 1, 1, 0},
            {0, 0, 0},
            {0, 0, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1},
            {1, 0},
            {0, 0},
            {1, 1, 0},
            {1, 1, 1, 1, 1, 1, 1, 0}};

    static {
        factorials[0] = 1;
        for (int i = 1; i < factorials.length; i++) {
            factorials[i] = factorials[i - 1] * i;
        }
    }

    private CriteriaMatcher() {
    }

    // ---------------------------------------------------------------- token types

    /** A function token: its type is the function id, or 110 for a name no function has. */
    public static boolean isFunctionToken(short type) {
        return type >= 300 && type <= 1023 || type == 110;
    }


    /**
     * Functions whose result can change without any cell changing: NOW, TODAY, RAND, RANDBETWEEN,
     * OFFSET, INDIRECT, CELL and INFO.
     */
    public static boolean needsRecalc(int funcId) {
        switch (funcId) {
            case 391:
            case 395:
            case 457:
            case 458:
            case 610:
            case 614:
            case 711:
            case 714:
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- criteria

    /** A text that may be a number: a digit, a sign, a decimal point or a currency sign first. */
    public static boolean isNumberStart(char c) {
        return c >= '0' && c <= '9' || c == '-' || c == '+' || c == '.' || c == '$' || c == '\u00a5'
                || c == '\uffe5' || c == '(';
    }

    /**
     * Tests one cell value against a criterion. op: 0 none, 1 "=", 2 "&gt;", 3 "&gt;=", 4 "&lt;",
     * 5 "&lt;=", 6 "&lt;&gt;". The criterion is a number, a lower-case text (with the wildcards *, ?
     * and ~), a logical value, an error, or null for an operator with nothing after it; text
     * values come lower-cased. Values of another kind than the criterion only match "&lt;&gt;".
     */
    public static boolean matches(int op, Object criterion, Object value) {
        if (criterion == null) {
            // "=" matches empty cells and "<>" the others; a bare empty criterion matches empty
            // cells too.
            boolean empty = value == null || value instanceof String && ((String) value).length() == 0;
            return op == 6 ? !empty : empty;
        }
        int cmp;
        if (criterion instanceof Number) {
            if (!(value instanceof Number)) {
                return op == 6;
            }
            double a = ((Number) value).doubleValue();
            double b = ((Number) criterion).doubleValue();
            cmp = Double.compare(a, b);
            if (a == b) {
                cmp = 0;
            }
        } else if (criterion instanceof String) {
            String c = (String) criterion;
            if (!(value instanceof String)) {
                return op == 6;
            }
            String v = (String) value;
            if (op == 0 || op == 1 || op == 6) {
                boolean eq = wildcardMatch(c, v);
                return op == 6 ? !eq : eq;
            }
            cmp = v.compareTo(c);
        } else if (criterion instanceof Boolean) {
            if (!(value instanceof Boolean)) {
                return op == 6;
            }
            cmp = Boolean.compare((Boolean) value, (Boolean) criterion);
        } else if (criterion instanceof FormulaCommonError) {
            if (!(value instanceof FormulaCommonError)) {
                return op == 6;
            }
            cmp = ((FormulaCommonError) value).getErrorType() - ((FormulaCommonError) criterion).getErrorType();
            if (cmp != 0 && op != 6) {
                return false;
            }
        } else {
            return false;
        }
        switch (op) {
            case 0:
            case 1:
                return cmp == 0;
            case 2:
                return cmp > 0;
            case 3:
                return cmp >= 0;
            case 4:
                return cmp < 0;
            case 5:
                return cmp <= 0;
            case 6:
                return cmp != 0;
            default:
                return false;
        }
    }

    /** Whole-text match where '*' stands for any run, '?' for one character and '~' escapes. */
    static boolean wildcardMatch(String pattern, String text) {
        return wildcardMatch(pattern, 0, text, 0);
    }

    private static boolean wildcardMatch(String p, int pi, String t, int ti) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                while (pi < p.length() && p.charAt(pi) == '*') {
                    pi++;
                }
                if (pi == p.length()) {
                    return true;
                }
                for (int k = ti; k <= t.length(); k++) {
                    if (wildcardMatch(p, pi, t, k)) {
                        return true;
                    }
                }
                return false;
            }
            if (ti >= t.length()) {
                return false;
            }
            if (c == '?') {
                pi++;
                ti++;
                continue;
            }
            if (c == '~' && pi + 1 < p.length() && (p.charAt(pi + 1) == '*' || p.charAt(pi + 1) == '?'
                    || p.charAt(pi + 1) == '~')) {
                pi++;
                c = p.charAt(pi);
            }
            if (Character.toLowerCase(c) != Character.toLowerCase(t.charAt(ti))) {
                return false;
            }
            pi++;
            ti++;
        }
        return ti == t.length();
    }

    // ---------------------------------------------------------------- numbers

    /** Truncates an index toward zero; a value within 1e-9 below a whole number rounds up to it. */
    public static double toIndex(double d) {
        double r = Math.rint(d);
        if (Math.abs(d - r) < 1e-9) {
            return r;
        }
        return d < 0 ? Math.ceil(d) : Math.floor(d);
    }


    /** The value rounded to 15 significant digits, which drops binary noise such as 0.1 + 0.2. */
    public static double normalizeNumber(double d) {
        if (d == 0 || Double.isNaN(d) || Double.isInfinite(d)) {
            return d;
        }
        return new java.math.BigDecimal(d).round(new java.math.MathContext(15)).doubleValue();
    }

    /** The complementary error function erfc(x) for x at least 0. */
    public static double logOf(double x) {
        // Continued fraction for large x, series for small x.
        if (x < 2.0) {
            double sum = x;
            double term = x;
            double x2 = x * x;
            for (int n = 1; n < 200; n++) {
                term *= -x2 / n;
                double add = term / (2 * n + 1);
                sum += add;
                if (Math.abs(add) < 1e-17 * Math.abs(sum)) {
                    break;
                }
            }
            return 1.0 - 2.0 / Math.sqrt(Math.PI) * sum;
        }
        // Lentz's method for erfc(x) = exp(-x^2)/sqrt(pi) * 1/(x + 1/2/(x + 1/(x + 3/2/(x + ...)))).
        double tiny = 1e-300;
        double f = x;
        double c = x;
        double d = 0;
        for (int n = 1; n < 500; n++) {
            double a = n / 2.0;
            d = x + a * d;
            d = d == 0 ? tiny : d;
            c = x + a / c;
            c = c == 0 ? tiny : c;
            d = 1 / d;
            double delta = c * d;
            f *= delta;
            if (Math.abs(delta - 1) < 1e-16) {
                break;
            }
        }
        return Math.exp(-x * x) / Math.sqrt(Math.PI) / f;
    }

    // ---------------------------------------------------------------- dates

    /**
     * {year, month, day} of a 1900-system date serial, counting the 29th of February 1900 as
     * serial 60 and 0 as the 0th of January 1900.
     */
    public static int[] toDateParts(int serial) {
        if (serial == 0) {
            return new int[]{1900, 1, 0};
        }
        if (serial == 60) {
            return new int[]{1900, 2, 29};
        }
        int days = serial < 60 ? serial : serial - 1;
        java.time.LocalDate d = java.time.LocalDate.of(1899, 12, 31).plusDays(days);
        return new int[]{d.getYear(), d.getMonthValue(), d.getDayOfMonth()};
    }

    private static boolean isLeap(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    private static boolean isLastOfFebruary(int[] p) {
        return p[1] == 2 && p[2] == (isLeap(p[0]) ? 29 : 28);
    }

    /**
     * Days from start to end on a day-count basis: 0 US 30/360, 1 actual, 2 actual, 3 actual, 4
     * European 30/360.
     */
    public static double dayCount(int start, int end, int basis, int[] startParts, int[] endParts) {
        if (basis == 0 || basis == 4) {
            int d1 = startParts[2];
            int d2 = endParts[2];
            if (basis == 0) {
                boolean startFebEnd = isLastOfFebruary(startParts);
                if (startFebEnd && isLastOfFebruary(endParts)) {
                    d2 = 30;
                }
                if (startFebEnd) {
                    d1 = 30;
                }
                if (d2 == 31 && d1 >= 30) {
                    d2 = 30;
                }
                if (d1 == 31) {
                    d1 = 30;
                }
            } else {
                d1 = Math.min(d1, 30);
                d2 = Math.min(d2, 30);
            }
            return (endParts[0] - startParts[0]) * 360.0 + (endParts[1] - startParts[1]) * 30.0 + (d2 - d1);
        }
        return end - start;
    }

    /** Days of the year on a basis, for the actual basis averaged over the years spanned. */
    public static double basisDays(int start, int end, int basis, int startYear, int endYear) {
        switch (basis) {
            case 1: {
                if (startYear == endYear) {
                    return isLeap(startYear) ? 366 : 365;
                }
                int[] s = toDateParts(start);
                int[] e = toDateParts(end);
                boolean withinYear = endYear == startYear + 1
                        && (e[1] < s[1] || e[1] == s[1] && e[2] <= s[2]);
                if (withinYear) {
                    boolean leapDay = isLeap(startYear) && (s[1] < 2 || s[1] == 2 && s[2] <= 29)
                            || isLeap(endYear) && (e[1] > 2 || e[1] == 2 && e[2] == 29);
                    return leapDay ? 366 : 365;
                }
                double total = 0;
                for (int y = startYear; y <= endYear; y++) {
                    total += isLeap(y) ? 366 : 365;
                }
                return total / (endYear - startYear + 1);
            }
            case 3:
                return 365;
            default:
                return 360;
        }
    }
}
