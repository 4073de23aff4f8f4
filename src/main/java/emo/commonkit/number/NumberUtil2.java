/*
 * All the lenient readers except parseFloatStrict go through leading. It trims the text, scans a
 * sign, digits, an optional fraction and an optional exponent, and hands only that prefix to
 * Double.parseDouble. A NaN from leading means no number was found, and each caller then returns
 * its fallback. The int readers drop the fraction with a cast. parseSize also scales by whole when
 * the text ends in '%'.
 */
package emo.commonkit.number;

/**
 * Lenient number reading for attribute values of files: surrounding blanks are ignored and the
 * number is read from the start of the text, so "12pt" gives 12 and "50%" gives 50. Text that does
 * not start with a number gives the fallback (0 without one). Integers drop the fraction.
 */
public final class NumberUtil2 {

    private NumberUtil2() {
    }

    /** The leading number of the text, or NaN. */
    private static double leading(String s) {
        // A null reads as no number, so every caller returns its fallback rather than throwing.
        if (s == null) {
            return Double.NaN;
        }
        String t = s.trim();
        int n = t.length();
        int i = 0;
        // digitsStart is taken after the sign, so a bare "+" or "-" counts as no digits below.
        if (i < n && (t.charAt(i) == '+' || t.charAt(i) == '-')) {
            i++;
        }
        int digitsStart = i;
        while (i < n && Character.isDigit(t.charAt(i))) {
            i++;
        }
        // A point is accepted with digits on either side or neither, so "12." gives 12 and ".5"
        // gives 0.5.
        if (i < n && t.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(t.charAt(i))) {
                i++;
            }
        }
        // This rejects a prefix with nothing after the sign, or with only a lone point: "abc", "-"
        // and "." give NaN, and so does "-.x".
        if (i == digitsStart || (i == digitsStart + 1 && t.charAt(digitsStart) == '.')) {
            return Double.NaN;
        }
        int mantissaEnd = i;
        // The exponent counts only when a digit follows 'e', so "3e5" gives 300000 but "3em" stops
        // at 3.
        if (i < n && (t.charAt(i) == 'e' || t.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (t.charAt(j) == '+' || t.charAt(j) == '-')) {
                j++;
            }
            int expStart = j;
            while (j < n && Character.isDigit(t.charAt(j))) {
                j++;
            }
            if (j > expStart) {
                mantissaEnd = j;
            }
        }
        // If Double.parseDouble still rejects the scanned prefix, the result is NaN and so the
        // fallback.
        try {
            return Double.parseDouble(t.substring(0, mantissaEnd));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0.0);
    }

    public static double parseDouble(String s, double fallback) {
        double v = leading(s);
        return Double.isNaN(v) ? fallback : v;
    }

    public static double parseDouble(String s, int fallback) {
        return parseDouble(s, (double) fallback);
    }

    public static float parseFloat(String s) {
        return parseFloat(s, 0f);
    }

    public static float parseFloat(String s, float fallback) {
        double v = leading(s);
        // NaN is tested before narrowing; a double beyond float range becomes infinity, not the
        // fallback.
        return Double.isNaN(v) ? fallback : (float) v;
    }

    public static float parseFloat(String s, int fallback) {
        return parseFloat(s, (float) fallback);
    }

    public static float parseFloatOr(String s, float fallback) {
        return parseFloat(s, fallback);
    }

    public static float parseFloatOr(String s, int fallback) {
        return parseFloat(s, (float) fallback);
    }

    /** The whole text as a number; anything else throws NumberFormatException. */
    public static float parseFloatStrict(String s) {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        // The whole trimmed text must parse, so "12pt" throws here where parseFloat gives 12.
        return Float.parseFloat(s.trim());
    }

    public static float parseNumber(String s) {
        return parseFloat(s, 0f);
    }

    public static float parseNumber(String s, float fallback) {
        return parseFloat(s, fallback);
    }

    public static float parseNumber(String s, int fallback) {
        return parseFloat(s, (float) fallback);
    }

    public static float toFloat(String s) {
        return parseFloat(s, 0f);
    }

    public static float toFloat(String s, float fallback) {
        return parseFloat(s, fallback);
    }

    public static float toFloat(String s, int fallback) {
        return parseFloat(s, (float) fallback);
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int fallback) {
        double v = leading(s);
        // The cast truncates toward zero and saturates: "-2.7" gives -2, and "1e20" gives
        // Integer.MAX_VALUE.
        return Double.isNaN(v) ? fallback : (int) v;
    }

    public static int parseInt(String s, byte fallback) {
        return parseInt(s, (int) fallback);
    }

    public static int parseInt(Object value) {
        // Any object is read through its toString, such as an Integer's decimal text.
        return value == null ? 0 : parseInt(value.toString(), 0);
    }

    public static int parseInt(Object value, int fallback) {
        return value == null ? fallback : parseInt(value.toString(), fallback);
    }

    public static int parseIntValue(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s, int fallback) {
        return parseInt(s, fallback);
    }

    /** An HTML size: a number of pixels, or a percentage of whole (as "50%"). */
    public static int parseSize(String s, int whole) {
        if (s == null) {
            return whole;
        }
        String t = s.trim();
        double v = leading(t);
        if (Double.isNaN(v)) {
            return whole;
        }
        // The text is trimmed first, so a trailing blank does not hide the '%'. With whole 300,
        // "50%" gives round(150.0) = 150 and "120px" gives 120. Unreadable text gives whole, not
        // 0.
        return t.endsWith("%") ? (int) Math.round(whole * v / 100.0) : (int) v;
    }
}
