package emo.commonkit.number;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Number text for cells and formulas (at most 15 significant digits, as spreadsheets keep), the
 * comparisons and rounding the formulas use, page number styles, and length conversions between
 * the stored unit (points), layout pixels (96 a inch), inches and centimetres.
 *
 * <p>The digit info of a value (getExponentInfo and its other names) packs the count of
 * significant digits in the high 16 bits and the decimal exponent (floor of log10) as a signed
 * short in the low 16 bits: 1234.5 gives 5 digits, exponent 3.
 */
public final class NumberUtil {

    private static final MathContext DIGITS_15 = new MathContext(15, RoundingMode.HALF_UP);

    private NumberUtil() {
    }

    /**
     * The value the format previews show (DialogAction.formatNumberSamples): for date and time
     * formats the current moment as a serial date (as the DATE and TIME fields take it,
     * DateFunctions.nowSerial), for number formats the sample 1234.5, which shows the grouping
     * and the decimals of a pattern.
     */
    public static double getScale(boolean date) {
        return date ? app.calc.function.DateFunctions.nowSerial(false) : 1234.5;
    }

    // ------------------------------------------------------------------ digit info

    private static BigDecimal significant(double v) {
        if (v == 0 || Double.isNaN(v) || Double.isInfinite(v)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(Double.toString(Math.abs(v))).round(DIGITS_15).stripTrailingZeros();
    }

    public static int getExponentInfo(double v) {
        BigDecimal bd = significant(v);
        if (bd.signum() == 0) {
            return 1 << 16;
        }
        int digits = bd.precision();
        int exponent = bd.precision() - bd.scale() - 1;
        return (digits << 16) | (exponent & 0xffff);
    }

    // ------------------------------------------------------------------ text

    /**
     * Appends |v|: mode 0 plain with ndigits decimals, mode 1 percent (v times 100 and '%'),
     * mode 2 scientific with ndigits decimals in the mantissa (E+05). groupWidth groups the
     * integer digits (3 or 4 a group; -1 none).
     */
    public static void appendDigits(StringBuffer buffer, double v, int mode, int info, int ndigits, int groupWidth,
            int reserved, boolean trim) {
        appendFormatted(buffer, v, mode, ndigits, groupWidth, reserved, trim);
    }

    public static void appendFormatted(StringBuffer buffer, double v, int mode, int ndigits, int groupWidth,
            int reserved, boolean trim) {
        double a = Math.abs(v);
        int decimals = Math.max(0, ndigits);
        if (mode == 2) {
            if (a == 0) {
                buffer.append(new BigDecimal(0).setScale(decimals).toPlainString()).append("E+00");
                return;
            }
            BigDecimal bd = new BigDecimal(Double.toString(a));
            int exp = bd.precision() - bd.scale() - 1;
            BigDecimal mant = bd.movePointLeft(exp).setScale(decimals, RoundingMode.HALF_UP);
            if (mant.compareTo(BigDecimal.TEN) >= 0) {
                exp++;
                mant = bd.movePointLeft(exp).setScale(decimals, RoundingMode.HALF_UP);
            }
            buffer.append(mant.toPlainString()).append('E').append(exp < 0 ? '-' : '+');
            int e = Math.abs(exp);
            if (e < 10) {
                buffer.append('0');
            }
            buffer.append(e);
            return;
        }
        if (mode == 1) {
            a *= 100;
        }
        String s = new BigDecimal(Double.toString(a)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        if (groupWidth > 0) {
            int dot = s.indexOf('.');
            String in = dot < 0 ? s : s.substring(0, dot);
            StringBuilder g = new StringBuilder();
            for (int i = 0; i < in.length(); i++) {
                g.append(in.charAt(i));
                int left = in.length() - 1 - i;
                if (left > 0 && left % groupWidth == 0) {
                    g.append(TextUtil.getGroupingSeparator());
                }
            }
            s = g + (dot < 0 ? "" : s.substring(dot));
        }
        buffer.append(s);
        if (mode == 1) {
            buffer.append('%');
        }
    }

    public static void appendScientific(StringBuffer buffer, double v, int mode, int ndigits, int groupWidth,
            int reserved, boolean trim) {
        appendFormatted(buffer, v, 2, ndigits, groupWidth, reserved, trim);
    }

    /** The value with its sign in plain notation, at most 15 significant digits. */
    public static String toPlainString(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return String.valueOf(v);
        }
        BigDecimal bd = significant(v);
        String s = bd.toPlainString();
        return v < 0 && bd.signum() != 0 ? "-" + s : s;
    }

    public static void appendPlain(StringBuffer buffer, double v) {
        buffer.append(toPlainString(v));
    }

    /** The value as the General format shows it. */
    public static String formatNumber(double v) {
        return FormatScanner.general(v);
    }

    public static String doubleToString(double v) {
        return FormatScanner.general(v);
    }

    /**
     * Page and list numbers by style: 0 arabic, 1 upper roman, 2 lower roman, 3 upper letters,
     * 4 lower letters, 5 Chinese numerals, 6 circled numbers, 7 full-width digits.
     */
    public static String formatNumber(int n, byte style) {
        StringBuffer b = new StringBuffer();
        formatNumber(n, style, b);
        return b.toString();
    }

    public static void formatNumber(int n, byte style, StringBuffer buffer) {
        switch (style) {
            case 1:
                buffer.append(roman(n));
                return;
            case 2:
                buffer.append(roman(n).toLowerCase());
                return;
            case 3:
                buffer.append(letters(n, 'A'));
                return;
            case 4:
                buffer.append(letters(n, 'a'));
                return;
            case 5:
                buffer.append(chinese(n));
                return;
            case 6:
                if (n >= 1 && n <= 20) {
                    buffer.append((char) (0x2460 + n - 1));
                    return;
                }
                break;
            case 7:
                for (char c : Integer.toString(n).toCharArray()) {
                    buffer.append(c == '-' ? c : (char) (0xff10 + c - '0'));
                }
                return;
            default:
                break;
        }
        buffer.append(n);
    }

    private static String roman(int n) {
        if (n <= 0 || n >= 4000) {
            return Integer.toString(n);
        }
        int[] v = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] s = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            while (n >= v[i]) {
                b.append(s[i]);
                n -= v[i];
            }
        }
        return b.toString();
    }

    /** A, B, ... Z, AA, BB, ... as lists number them. */
    private static String letters(int n, char base) {
        if (n <= 0) {
            return Integer.toString(n);
        }
        int repeat = (n - 1) / 26 + 1;
        char c = (char) (base + (n - 1) % 26);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < repeat; i++) {
            b.append(c);
        }
        return b.toString();
    }

    private static String chinese(int n) {
        String digits = "\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
        if (n < 0 || n >= 100000) {
            return Integer.toString(n);
        }
        if (n < 10) {
            return String.valueOf(digits.charAt(n));
        }
        String[] units = {"", "\u5341", "\u767e", "\u5343", "\u4e07"};
        String s = Integer.toString(n);
        StringBuilder b = new StringBuilder();
        boolean zero = false;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            int unit = s.length() - 1 - i;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                b.append(digits.charAt(0));
                zero = false;
            }
            if (!(d == 1 && unit == 1 && i == 0)) {
                b.append(digits.charAt(d));
            }
            b.append(units[unit]);
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ arithmetic

    public static boolean isValidNumber(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }

    /** v rounded half away from zero to places decimals. */
    public static double round(double v, int places) {
        if (!isValidNumber(v)) {
            return v;
        }
        return new BigDecimal(Double.toString(v)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** v rounded to the given count of significant digits. */
    public static double roundToDigits(double v, int digits) {
        if (!isValidNumber(v) || v == 0) {
            return v;
        }
        return new BigDecimal(Double.toString(v)).round(new MathContext(digits, RoundingMode.HALF_UP)).doubleValue();
    }

    /** a - b, or 0 when the two agree in their first 15 significant digits. */
    public static double difference(double a, double b) {
        if (a == b) {
            return 0;
        }
        if (roundToDigits(a, 15) == roundToDigits(b, 15)) {
            return 0;
        }
        return a - b;
    }

    /** a - b with the binary rounding error removed (15 significant digits of the operands). */
    public static double subtract(double a, double b) {
        double r = a - b;
        if (difference(a, b) == 0) {
            return 0;
        }
        double scale = Math.max(Math.abs(a), Math.abs(b));
        if (scale != 0 && Math.abs(r) / scale < 1e-15) {
            return 0;
        }
        return roundToDigits(r, 15);
    }

    // ------------------------------------------------------------------ parsing

    /** The number in the text, NaN when it is not one. */
    public static double parseDouble(String s) {
        return NumberParser.parseDouble(s);
    }

    public static double parseNumber(String s) {
        return NumberParser.parseDouble(s);
    }

    public static double toDouble(String s) {
        return NumberParser.parseDouble(s);
    }

    /** The number in the text as a float, NaN when it is not one. */
    public static float toFloat(String s) {
        return (float) NumberParser.parseDouble(s);
    }

    /** The integer in the text, -1 when it is not one. */
    public static int parseInt(String s) {
        return parseInt(s, -1);
    }

    public static int parseInt(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ lengths

    /** Layout pixels to points. */
    public static double convert(double px) {
        return px * 72.0 / 96.0;
    }

    public static double convert(float px) {
        return convert((double) px);
    }

    public static double convert(int px) {
        return convert((double) px);
    }

    public static double convertUnit(double px) {
        return convert(px);
    }

    public static double convertUnit(float px) {
        return convert((double) px);
    }

    public static double pixelToUnit(int px) {
        return convert((double) px);
    }

    public static double toPoint(int px) {
        return convert((double) px);
    }

    public static double toPoints(double px) {
        return convert(px);
    }

    public static double toPoints(float px) {
        return convert((double) px);
    }

    public static double toPoints(int px) {
        return convert((double) px);
    }

    /** Points to layout pixels. */
    public static double pointToPixel(double pt) {
        return pt * 96.0 / 72.0;
    }

    /** A default column width in pixels (XLSXToSS gives characters times its character width) to points. */
    public static Double convertColumnWidth(double px) {
        return Double.valueOf(convert(px));
    }

    public static double cmToUnits(double cm) {
        return cm / 2.54 * 72.0;
    }

    public static Double fromCentimeters(double cm) {
        return Double.valueOf(cmToUnits(cm));
    }

    public static Double toMargin(double cm) {
        return Double.valueOf(cmToUnits(cm));
    }

    public static Double fromInches(double in) {
        return Double.valueOf(in * 72.0);
    }

    public static Double inchToMargin(double in) {
        return Double.valueOf(in * 72.0);
    }

    public static Double toDoorsValue(double in) {
        return Double.valueOf(in * 72.0);
    }

    public static double toInternalUnit(float pt) {
        return pt;
    }

    /** Layout pixels to the centimetres the size dialogs show. */
    public static double toDisplayValue(double px) {
        return convert(px) / 72.0 * 2.54;
    }

    public static double toDisplayValue(float px) {
        return toDisplayValue((double) px);
    }

}
