package emo.commonkit.number;

/**
 * Reads numbers typed into cells and found in files: signs, grouping commas (in threes), a
 * trailing percent sign, accounting parentheses and exponents. Text that is no number gives NaN.
 */
public final class NumberParser {

    private NumberParser() {
    }

    public static double parseDouble(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String s = TextUtil.normalize(text).trim();
        if (s.isEmpty()) {
            return Double.NaN;
        }
        boolean negative = false;
        if (s.startsWith("(") && s.endsWith(")")) {
            negative = true;
            s = s.substring(1, s.length() - 1).trim();
        }
        double scale = 1;
        while (s.endsWith("%")) {
            scale /= 100;
            s = s.substring(0, s.length() - 1).trim();
        }
        if (s.indexOf(',') >= 0) {
            s = stripGrouping(s);
            if (s == null) {
                return Double.NaN;
            }
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= '0' && c <= '9') && c != '.' && c != '+' && c != '-' && c != 'e' && c != 'E') {
                return Double.NaN;
            }
        }
        try {
            double v = Double.parseDouble(s) * scale;
            return negative ? -v : v;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Removes grouping commas when every group after the first has three digits; else null. */
    private static String stripGrouping(String s) {
        int dot = s.indexOf('.');
        String in = dot < 0 ? s : s.substring(0, dot);
        if (dot >= 0 && s.indexOf(',', dot) >= 0) {
            return null;
        }
        String[] groups = in.split(",", -1);
        for (int i = 1; i < groups.length; i++) {
            if (groups[i].length() != 3) {
                return null;
            }
        }
        String first = groups[0].replace("+", "").replace("-", "");
        if (first.isEmpty() || first.length() > 3) {
            return null;
        }
        return in.replace(",", "") + (dot < 0 ? "" : s.substring(dot));
    }

    public static int parseInt(String text, int fallback) {
        double v = parseDouble(text);
        return Double.isNaN(v) ? fallback : (int) v;
    }

    /** The integer part of the number in the text, 0 when there is none. */
    public static int toInt(String text) {
        return parseInt(text, 0);
    }
}
