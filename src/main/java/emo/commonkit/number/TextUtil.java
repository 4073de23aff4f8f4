package emo.commonkit.number;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The separators of numbers, dates, formula arguments and array constants, the built-in format
 * codes new cells get, the text functions' character codes (the Chinese code page, GBK) and the
 * name comparison that ignores case and full-width forms.
 */
public final class TextUtil {

    private static final Charset GBK = Charset.forName("GBK");

    private TextUtil() {
    }

    public static char getDecimalSeparator() {
        return '.';
    }

    public static char getGroupingSeparator() {
        return ',';
    }

    public static char getDateSeparator() {
        return '/';
    }

    /** The separator of year, month and day in date text (and of the fields of range text). */
    public static char getSeparator() {
        return '/';
    }

    public static String getListSeparator() {
        return ",";
    }

    public static char getArgSeparator() {
        return ',';
    }

    public static char argumentSeparator() {
        return ',';
    }

    /** The union operator of references, written like the argument separator. */
    public static char getTextFormat() {
        return ',';
    }

    public static char columnSeparator() {
        return ',';
    }

    public static char rowSeparator() {
        return ';';
    }

    public static String getRangeSeparator() {
        return ", ";
    }

    public static String separator() {
        return ", ";
    }

    public static String getCommaFormat() {
        return "#,##0.00";
    }

    public static String getCurrencyFormat() {
        return "\u00a5#,##0.00;-\u00a5#,##0.00";
    }

    public static String getDateFormat() {
        return "yyyy/m/d";
    }

    /** The format code a cell keeps; no code means General. */
    public static String getFormatCode(String format) {
        return format == null || format.length() == 0 ? "General" : format;
    }

    /** The decimals the currency text function uses when none are given. */
    public static int getDefaultDigits() {
        return 2;
    }

    /** The value as currency text: yuan sign, grouped digits, digits decimals (negative: places before the point). */
    public static String formatRmb(double value, int digits) {
        BigDecimal bd = new BigDecimal(Double.toString(Math.abs(value)));
        bd = digits >= 0 ? bd.setScale(digits, RoundingMode.HALF_UP)
                : bd.setScale(digits, RoundingMode.HALF_UP).setScale(0, RoundingMode.UNNECESSARY);
        StringBuffer b = new StringBuffer();
        NumberUtil.appendFormatted(b, bd.doubleValue(), 0, Math.max(0, digits), 3, 0, false);
        return (value < 0 && bd.signum() != 0 ? "-" : "") + "\u00a5" + b;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** Half-width form of the text: full-width ASCII and the ideographic space are folded. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder b = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char n = c >= '\uff01' && c <= '\uff5e' ? (char) (c - 0xfee0) : c == '\u3000' ? ' ' : c;
            if (n != c && b == null) {
                b = new StringBuilder(text);
            }
            if (b != null) {
                b.setCharAt(i, n);
            }
        }
        return b == null ? text : b.toString();
    }

    /** Equal when the half-width forms match, ignoring case. */
    public static boolean equalsNormalized(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return normalize(a).equalsIgnoreCase(normalize(b));
    }

    public static boolean matches(String text, String key) {
        return text != null && key != null && text.trim().equalsIgnoreCase(key);
    }

    /** The character that doubles a quote inside quoted text (the quote itself). */
    public static char escapedChar(char quote) {
        return quote;
    }

    /** The code of a character in the Chinese code page: one byte, or two bytes high first. */
    public static double charToCode(char c) {
        byte[] b = String.valueOf(c).getBytes(GBK);
        if (b.length == 1) {
            return b[0] & 0xff;
        }
        return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
    }

    /** The character of a code page code (1 to 255 one byte, else two bytes); NaN for none. */
    public static double codeToChar(int code) {
        if (code < 1 || code > 0xffff) {
            return Double.NaN;
        }
        if (code < 0x80) {
            return code;
        }
        if (code <= 0xff) {
            return new String(new byte[] {(byte) code}, Charset.forName("ISO-8859-1")).charAt(0);
        }
        String s = new String(new byte[] {(byte) (code >> 8), (byte) code}, GBK);
        if (s.length() != 1 || s.charAt(0) == '\ufffd') {
            return Double.NaN;
        }
        return s.charAt(0);
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
