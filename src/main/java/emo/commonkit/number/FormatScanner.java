/*
 * Formats a numeric value, or a text value set beforehand, by a spreadsheet number format into a
 * reusable buffer. scan resets the per-call state, splits the pattern into sections and picks one
 * by its conditions or by the value's sign. The chosen section goes either to formatText, or to
 * formatSection, which tokenizes it and hands the tokens to formatDate, to a pass for sections
 * with no digit placeholders, or to formatNumber, which passes fractions on to formatFraction.
 * Tokenizing records side results in fields: the colour, the numeral mode that numerals applies
 * last, and the padding, unsupported and error flags. Callers set the value text, call scan, then
 * read the buffer and flags; the next scan overwrites all of them except the value text.
 */
package emo.commonkit.number;

import com.android.java.awt.Color;

import emo.commonkit.font.EIOCmpstFont;
import emo.doors.info.SheetOptions;
import emo.simpletext.view.CharAttrs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats a value by a spreadsheet number format: up to four sections (positive; negative;
 * zero; text) separated by ';', conditions ([&gt;=100]), colours ([Red], [Color10]), currency
 * tags ([$€-407]), General, digit placeholders (0 # ?), grouping and scaling commas, decimal
 * point, percent, scientific notation (E+ E-), fractions (# ?/?), dates and times (y m d h s,
 * AM/PM, elapsed [h] [m] [s], fractions of a second), text (@), quoted and escaped literals,
 * padding (_x) and fill (*x, kept in the buffer as '*' and the fill character for the caller to
 * spread), and Chinese numerals ([DBNum1] to [DBNum3]).
 */
public class FormatScanner {

    /**
     * Parallel to COLORS: a name found at index i here selects COLORS[i]. Names are compared
     * without regard to case.
     */
    private static final String[] COLOR_NAMES = {"Black", "Blue", "Cyan", "Green", "Magenta", "Red", "White",
            "Yellow"};
    private static final Color[] COLORS = {Color.black, Color.blue, Color.cyan, Color.green, Color.magenta,
            Color.red, Color.white, Color.yellow};
    /** The 56-colour palette of [ColorN]. */
    private static final int[] PALETTE = {0x000000, 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff,
            0x00ffff, 0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xc0c0c0, 0x808080, 0x9999ff,
            0x993366, 0xffffcc, 0xccffff, 0x660066, 0xff8080, 0x0066cc, 0xccccff, 0x000080, 0xff00ff, 0xffff00,
            0x00ffff, 0x800080, 0x800000, 0x008080, 0x0000ff, 0x00ccff, 0xccffff, 0xccffcc, 0xffff99, 0x99ccff,
            0xff99cc, 0xcc99ff, 0xffcc99, 0x3366ff, 0x33cccc, 0x99cc00, 0xffcc00, 0xff9900, 0xff6600, 0x666699,
            0x969696, 0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333};
    /**
     * Indexed by month minus one. "mmm" takes the first three letters and "mmmmm" only the first
     * letter.
     */
    public static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * Indexed by the 0 (Sunday) to 6 (Saturday) result of weekday; "ddd" takes the first three
     * letters.
     */
    public static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday"};
    /**
     * Seven characters indexed by the weekday number, written for "aaa" tokens.
     */
    private static final String CHINESE_DAYS = "\u65e5\u4e00\u4e8c\u4e09\u56db\u4e94\u516d";
    /**
     * Ten characters indexed by digit value, used by numerals when dbNum is 1.
     */
    private static final String DBNUM1 = "\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
    /**
     * Ten characters indexed by digit value, used by numerals when dbNum is 2.
     */
    private static final String DBNUM2 = "\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396";

    /**
     * The only output of scan. getBuffer hands out this same object, so its contents last only
     * until the next scan empties it.
     */
    private final StringBuffer buffer = new StringBuffer();
    /**
     * Set by a [Red] or [ColorN] tag in the tokenized section; null when the section has none.
     */
    private Color color;
    private boolean overflow;
    private boolean error;
    private boolean unsupported;
    private boolean collapse;
    private int layoutHint;
    /**
     * Not reset by scan: it stays in force for every later call until set again. When non-null,
     * text sections and '@' tokens print it.
     */
    private String valueText;
    /**
     * 0 means digits are left as they are; set from the number after "dbnum" in a bracket.
     */
    private int dbNum;
    /**
     * Set by conditionOf when either of the first two sections has a [op number] condition.
     */
    private boolean hasCondition;

    /**
     * Call before scan; null means the value is numeric only, so a fourth section is never chosen
     * and '@' prints nothing in text sections.
     */
    public void setValueText(String text) {
        valueText = text;
    }

    /**
     * Returns the live buffer rather than a copy; read it before the next scan.
     */
    public StringBuffer getBuffer() {
        return buffer;
    }

    public Color getColor() {
        return color;
    }

    /** 1 when a text section formatted the value. */
    public int getLayoutHint() {
        return layoutHint;
    }

    /** A date or time outside the calendar (negative or past 9999-12-31): shown as '#' marks. */
    public boolean isOverflow() {
        return overflow;
    }

    /**
     * Set for an unbalanced quote or bracket, more than four sections, a condition whose number
     * does not parse, or a [ColorN] outside 1 to 56; the buffer is then left empty.
     */
    public boolean hasError() {
        return error;
    }

    /**
     * Set for an unknown bracket tag, a b, B, g or G letter, or a DBNum tag whose number does not
     * parse; formatting still goes on.
     */
    public boolean hasUnsupported() {
        return unsupported;
    }

    /** Padding (_x) was turned into spaces; doubled spaces are shown as one. */
    public boolean collapsesSpaces() {
        return collapse;
    }

    public boolean shouldCollapseSpaces() {
        return collapse;
    }

    /**
     * Widens the int to double and formats it like any other value.
     */
    public void scan(String pattern, int value, EIOCmpstFont font, CharAttrs view, int width, boolean textOnly,
            int maxHeight, boolean shrinkToFit, int precision) {
        scan(pattern, (double) value, font, view, width, textOnly, maxHeight, shrinkToFit, precision);
    }

    /** Formats value (or the value text for a text section) into the buffer. */
    public void scan(String pattern, double value, EIOCmpstFont font, CharAttrs view, int width, boolean textOnly,
            int maxHeight, boolean shrinkToFit, int precision) {
        // Every flag from the previous call is cleared here, so getters report only this scan.
        // valueText is the one field left alone.
        buffer.setLength(0);
        color = null;
        overflow = false;
        error = false;
        unsupported = false;
        collapse = false;
        layoutHint = 0;
        dbNum = 0;
        // A missing or empty pattern behaves exactly like "General".
        if (pattern == null || pattern.length() == 0) {
            pattern = "General";
        }
        String[] sections = splitSections(pattern);
        // An open quote or bracket (null) or five or more sections makes the whole format an error
        // with empty output.
        if (sections == null || sections.length > 4) {
            error = true;
            return;
        }
        int count = sections.length;
        String section;
        boolean abs = false;
        // Only the first two sections may carry a condition, so two slots for the numbers and
        // operators are enough.
        double[] cond = new double[2];
        String[] ops = new String[2];
        hasCondition = false;
        for (int i = 0; i < Math.min(2, count); i++) {
            ops[i] = conditionOf(sections[i], cond, i);
        }
        // Example "[>=100]0;[<0]-0;0": 150 takes section 0, -5 section 1, 50 section 2. With
        // "[>100]0;0", 50 takes section 1 because that section has no operator. With a single
        // "[>100]0", 50 matches nothing and is shown as overflow.
        if (hasCondition) {
            if (ops[0] != null && test(value, ops[0], cond[0])) {
                section = sections[0];
            } else if (count > 1 && (ops[1] == null || test(value, ops[1], cond[1]))) {
                section = sections[1];
            } else if (count > 2) {
                section = sections[2];
            } else {
                overflow = true;
                return;
            }
        } else if (count == 4 && valueText != null) {
            formatText(sections[3]);
            return;
        } else if (count == 1) {
            section = sections[0];
        } else if (count == 2) {
            section = value >= 0 ? sections[0] : sections[1];
            abs = value < 0;
        } else {
            section = value > 0 ? sections[0] : value < 0 ? sections[1] : sections[2];
            abs = value < 0;
        }
        // A text value with a single section that holds '@' and no digit, date or General
        // placeholder is formatted as text; otherwise the number path runs and '@' tokens print
        // the text there.
        if (valueText != null && sections.length == 1 && isTextOnly(section) && section.indexOf('@') >= 0) {
            formatText(section);
            return;
        }
        if (valueText != null && count == 1 && section.indexOf('@') >= 0 && !hasPlaceholders(section)) {
            formatText(section);
            return;
        }
        // signed is false for a negative section and whenever conditions chose the section, so
        // formatNumber then writes no minus of its own.
        formatSection(section, abs ? -value : value, !abs && !hasCondition);
        // An error found while tokenizing or in a bracket drops any partial output.
        if (error) {
            buffer.setLength(0);
        }
    }

    private static boolean isTextOnly(String section) {
        return !hasPlaceholders(section);
    }

    /**
     * Skips quoted text, the character after \ _ or *, and bracket contents, so "[Red]@" and "\0@"
     * have no placeholders while "0.00" and "yyyy" have. 'E' and 'a' are not counted.
     */
    private static boolean hasPlaceholders(String section) {
        int n = section.length();
        for (int i = 0; i < n; i++) {
            char c = section.charAt(i);
            if (c == '"') {
                int e = section.indexOf('"', i + 1);
                i = e < 0 ? n : e;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int e = section.indexOf(']', i);
                i = e < 0 ? n : e;
            } else if ("0#?yYmMdDhHsS".indexOf(c) >= 0 || section.regionMatches(true, i, "General", 0, 7)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ sections

    /** Splits at ';' outside quotes, brackets and escapes; null when a quote or bracket is open. */
    static String[] splitSections(String pattern) {
        // Example: "0;-0;\"a;b\"" gives three sections, the last keeping its quoted ';'. The
        // character after \ _ or * is skipped, so "_;" is padding, not a separator. A trailing ';'
        // yields an empty last section: "0;" gives "0" and "".
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        int n = pattern.length();
        for (int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if (c == '"') {
                int e = pattern.indexOf('"', i + 1);
                if (e < 0) {
                    return null;
                }
                i = e;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int e = pattern.indexOf(']', i);
                if (e < 0) {
                    return null;
                }
                i = e;
            } else if (c == ';') {
                list.add(pattern.substring(start, i));
                start = i + 1;
            }
        }
        list.add(pattern.substring(start));
        return list.toArray(new String[0]);
    }

    /** Whether the position is outside quoted text: an even number of quotes stands before it. */
    public static boolean isOutsideQuotes(String text, int index) {
        // A backslash skips the next character only outside quotes; inside quotes every quote mark
        // toggles the state.
        boolean inside = false;
        for (int i = 0; i < index && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && !inside) {
                i++;
            } else if (c == '"') {
                inside = !inside;
            }
        }
        return !inside;
    }

    /** A ';' outside quotes that is not escaped. */
    public static boolean isSectionSeparator(String text, int index) {
        // Also rejects a ';' directly after a backslash, even though isOutsideQuotes already skips
        // escaped characters.
        return text.charAt(index) == ';' && isOutsideQuotes(text, index)
                && (index == 0 || text.charAt(index - 1) != '\\');
    }

    /**
     * Looks at each bracket in turn and uses the first whose content starts with <, > or =.
     * "[>=100]" stores 100 in cond[i] and returns ">=". "[>abc]" sets error and returns null; an
     * unclosed bracket returns null without error.
     */
    private String conditionOf(String section, double[] cond, int i) {
        int b = section.indexOf('[');
        while (b >= 0) {
            int e = section.indexOf(']', b);
            if (e < 0) {
                return null;
            }
            String in = section.substring(b + 1, e);
            if (in.length() > 0 && "<>=".indexOf(in.charAt(0)) >= 0) {
                int k = 0;
                while (k < in.length() && "<>=".indexOf(in.charAt(k)) >= 0) {
                    k++;
                }
                try {
                    cond[i] = Double.parseDouble(in.substring(k).trim());
                } catch (NumberFormatException ex) {
                    error = true;
                    return null;
                }
                hasCondition = true;
                return in.substring(0, k);
            }
            b = section.indexOf('[', e);
        }
        return null;
    }

    /**
     * Any operator not listed, such as "=", "==" or "<<", falls through to equality.
     */
    private static boolean test(double v, String op, double c) {
        switch (op) {
            case "<":
                return v < c;
            case "<=":
            case "=<":
                return v <= c;
            case ">":
                return v > c;
            case ">=":
            case "=>":
                return v >= c;
            case "<>":
                return v != c;
            default:
                return v == c;
        }
    }

    // ------------------------------------------------------------------ tokens

    private static final int LIT = 0, DIGIT = 1, POINT = 2, COMMA = 3, PERCENT = 4, EXP = 5, SLASH = 6,
            FILL = 7, TEXT = 8, GENERAL = 9, DATE = 10;

    /**
     * kind is one of the constants above; text is the literal to print, the placeholder character,
     * a lowercased date code, or "*" plus the fill character.
     */
    private static final class Tok {
        final int kind;
        final String text;

        Tok(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /** Breaks a section into tokens; brackets set colour, currency, elapsed time and numerals. */
    private ArrayList<Tok> tokenize(String s, boolean[] isDate) {
        // isDate is a one-element out parameter, set once any date or time token is read. It also
        // changes '.' afterwards: in "ss.00" the ".00" becomes a fraction-of-second token, while
        // in "0.00" it is a point followed by two digit placeholders.
        ArrayList<Tok> toks = new ArrayList<Tok>();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                // An unclosed quote sets error and returns the tokens read so far; formatSection
                // then stops.
                case '"': {
                    int e = s.indexOf('"', i + 1);
                    if (e < 0) {
                        error = true;
                        return toks;
                    }
                    toks.add(new Tok(LIT, s.substring(i + 1, e)));
                    i = e;
                    break;
                }
                case '\\':
                    if (i + 1 < n) {
                        toks.add(new Tok(LIT, String.valueOf(s.charAt(++i))));
                    }
                    break;
                // Each padding character becomes one space whatever character follows, and
                // collapse tells the caller spaces came from padding.
                case '_':
                    if (i + 1 < n) {
                        i++;
                        toks.add(new Tok(LIT, " "));
                        collapse = true;
                    }
                    break;
                // The fill character is kept after '*' in one token and copied to the output
                // unchanged.
                case '*':
                    if (i + 1 < n) {
                        toks.add(new Tok(FILL, "*" + s.charAt(++i)));
                    }
                    break;
                case '[': {
                    int e = s.indexOf(']', i);
                    if (e < 0) {
                        error = true;
                        return toks;
                    }
                    bracket(s.substring(i + 1, e), toks, isDate);
                    i = e;
                    break;
                }
                case '0':
                case '#':
                case '?':
                    toks.add(new Tok(DIGIT, String.valueOf(c)));
                    break;
                case '.':
                    if (isDate[0] && i + 1 < n && s.charAt(i + 1) == '0') {
                        int e = i + 1;
                        while (e < n && s.charAt(e) == '0') {
                            e++;
                        }
                        toks.add(new Tok(DATE, s.substring(i, e)));
                        i = e - 1;
                    } else {
                        toks.add(new Tok(POINT, "."));
                    }
                    break;
                case ',':
                    toks.add(new Tok(COMMA, ","));
                    break;
                case '%':
                    toks.add(new Tok(PERCENT, "%"));
                    break;
                case '/':
                    toks.add(new Tok(SLASH, "/"));
                    break;
                case '@':
                    toks.add(new Tok(TEXT, "@"));
                    break;
                // "E+" or "e-" starts an exponent. A lone 'e' stands for a four-digit year and
                // makes the section a date; a lone 'E' is plain text.
                case 'E':
                case 'e':
                    if (i + 1 < n && (s.charAt(i + 1) == '+' || s.charAt(i + 1) == '-')) {
                        toks.add(new Tok(EXP, s.substring(i, i + 2)));
                        i++;
                    } else if (c == 'e') {
                        toks.add(new Tok(DATE, "yyyy"));
                        isDate[0] = true;
                    } else {
                        toks.add(new Tok(LIT, "E"));
                    }
                    break;
                default:
                    // Matched without regard to case; i moves past the remaining six letters.
                    if (s.regionMatches(true, i, "General", 0, 7)) {
                        toks.add(new Tok(GENERAL, "General"));
                        i += 6;
                    } else if (s.regionMatches(true, i, "AM/PM", 0, 5)) {
                        toks.add(new Tok(DATE, "AM/PM"));
                        isDate[0] = true;
                        i += 4;
                    } else if (s.regionMatches(true, i, "A/P", 0, 3)) {
                        toks.add(new Tok(DATE, s.substring(i, i + 3)));
                        isDate[0] = true;
                        i += 2;
                    } else if (s.startsWith("\u4e0a\u5348/\u4e0b\u5348", i)) {
                        toks.add(new Tok(DATE, "CAMPM"));
                        isDate[0] = true;
                        i += 4;
                    } else if ("yYmMdDhHsSaA".indexOf(c) >= 0 && (c != 'a' && c != 'A' || s.startsWith("aaa", i))) {
                        int e = i;
                        char lc = Character.toLowerCase(c);
                        while (e < n && Character.toLowerCase(s.charAt(e)) == lc) {
                            e++;
                        }
                        toks.add(new Tok(DATE, s.substring(i, e).toLowerCase(Locale.ROOT)));
                        isDate[0] = true;
                        i = e - 1;
                    } else if (c == 'b' || c == 'B' || c == 'g' || c == 'G') {
                        unsupported = true;
                        toks.add(new Tok(LIT, String.valueOf(c)));
                    } else {
                        toks.add(new Tok(LIT, String.valueOf(c)));
                    }
            }
        }
        return toks;
    }

    /**
     * Empty brackets and conditions are ignored here, as conditionOf has read the conditions.
     * "[$X-407]" writes the text between '$' and the first '-', here "X". "[h]", "[mm]" and "[ss]"
     * become elapsed tokens; a mixed "[hm]" matches nothing.
     */
    private void bracket(String in, ArrayList<Tok> toks, boolean[] isDate) {
        if (in.length() == 0) {
            return;
        }
        char c0 = in.charAt(0);
        if ("<>=".indexOf(c0) >= 0) {
            return;
        }
        if (c0 == '$') {
            int dash = in.indexOf('-');
            toks.add(new Tok(LIT, in.substring(1, dash < 0 ? in.length() : dash)));
            return;
        }
        String low = in.toLowerCase(Locale.ROOT);
        if (low.matches("h+|m+|s+")) {
            toks.add(new Tok(DATE, "[" + low + "]"));
            isDate[0] = true;
            return;
        }
        // The parsed number is kept even outside 1 to 3; numerals then leaves digits unchanged.
        if (low.startsWith("dbnum")) {
            try {
                dbNum = Integer.parseInt(low.substring(5));
            } catch (NumberFormatException e) {
                unsupported = true;
            }
            return;
        }
        // [Color1] to [Color56] index the palette from 1; [Color0], [Color57] or a non-number is
        // an error.
        if (low.startsWith("color")) {
            try {
                int k = Integer.parseInt(low.substring(5).trim());
                if (k >= 1 && k <= PALETTE.length) {
                    color = new Color(PALETTE[k - 1]);
                    return;
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            error = true;
            return;
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            // Names match without case; the one extra two-character spelling selects COLORS[5]
            // only.
            if (COLOR_NAMES[i].equalsIgnoreCase(in) || ("\u7ea2\u8272".equals(in) && i == 5)) {
                color = COLORS[i];
                return;
            }
        }
        unsupported = true;
    }

    // ------------------------------------------------------------------ sections by kind

    private void formatText(String section) {
        // Marks the result as text. Each '@' and General token prints the value text; every other
        // token prints its own text unchanged, so "\"Name: \"@" with "abc" gives "Name: abc" and a
        // digit placeholder prints as its own character.
        layoutHint = 1;
        boolean[] isDate = {false};
        for (Tok t : tokenize(section, isDate)) {
            if (t.kind == TEXT) {
                buffer.append(valueText == null ? "" : valueText);
            } else if (t.kind != GENERAL) {
                buffer.append(t.text);
            } else {
                buffer.append(valueText == null ? "" : valueText);
            }
        }
    }

    private void formatSection(String section, double value, boolean signed) {
        boolean[] isDate = {false};
        ArrayList<Tok> toks = tokenize(section, isDate);
        if (error) {
            return;
        }
        // One date or time token anywhere makes the whole section a date, digit placeholders
        // included.
        if (isDate[0]) {
            formatDate(toks, value);
            return;
        }
        boolean hasDigits = false;
        boolean hasGeneral = false;
        for (Tok t : toks) {
            hasDigits |= t.kind == DIGIT;
            hasGeneral |= t.kind == GENERAL;
        }
        // A section without digit placeholders is copied token by token, General printing the
        // number, e.g. "General\" kg\"" with 2.5 gives "2.5 kg".
        if (!hasDigits) {
            // The minus appears only when the section has General and the value kept its sign; in
            // a negative section "General" prints -5 as "5".
            if (signed && value < 0 && hasGeneral) {
                buffer.append('-');
                value = -value;
            }
            for (Tok t : toks) {
                if (t.kind == GENERAL) {
                    buffer.append(numerals(general(value)));
                } else if (t.kind == TEXT) {
                    // In a numeric section '@' prints the value text if set, else the number in
                    // General form.
                    buffer.append(valueText != null ? valueText : general(value));
                } else if (t.kind == PERCENT) {
                    buffer.append('%');
                } else {
                    buffer.append(t.text);
                }
            }
            return;
        }
        formatNumber(toks, value, signed);
    }

    /** General: up to ten significant digits; scientific beyond 1e11 or below 1e-9. */
    static String general(double v) {
        // NaN and zero both give "0".
        if (v == 0 || Double.isNaN(v)) {
            return "0";
        }
        double a = Math.abs(v);
        // Scientific form rounds to six significant digits: 123456789012 becomes 1.23457E+11, and
        // 1.5e-10 becomes 1.5E-10. The exponent keeps at least two digits.
        if (a >= 1e11 || a < 1e-9) {
            BigDecimal bd = new BigDecimal(a).round(new java.math.MathContext(6, RoundingMode.HALF_UP));
            int exp = bd.precision() - bd.scale() - 1;
            BigDecimal mant = bd.movePointLeft(exp).stripTrailingZeros();
            String m = mant.toPlainString();
            return (v < 0 ? "-" : "") + m + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "")
                    + Math.abs(exp);
        }
        // Starts from the double's shortest decimal string. The scale keeps ten digits counting
        // from the first integer digit, or from the units place for values below 1: 1234.56789012
        // gives 1234.56789 and 0.000123456789012 gives 0.000123457. Trailing zeros are stripped.
        BigDecimal bd = new BigDecimal(Double.toString(a));
        int intDigits = bd.precision() - bd.scale();
        int scale = Math.max(0, 10 - Math.max(intDigits, 1));
        bd = bd.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
        String s = bd.toPlainString();
        // A negative value that rounds to zero loses its minus.
        return (v < 0 && bd.signum() != 0 ? "-" : "") + s;
    }

    private void formatNumber(ArrayList<Tok> toks, double value, boolean signed) {
        int pointAt = -1, expAt = -1, slashAt = -1;
        int percent = 0;
        // Records the first point (only before any exponent), the first exponent and the first
        // slash, and counts every '%'.
        for (int i = 0; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.kind == POINT && pointAt < 0 && expAt < 0) {
                pointAt = i;
            } else if (t.kind == EXP && expAt < 0) {
                expAt = i;
            } else if (t.kind == SLASH && slashAt < 0) {
                slashAt = i;
            } else if (t.kind == PERCENT) {
                percent++;
            }
        }
        // Integer digit placeholders are those before the point, or before the exponent when there
        // is no point.
        int lastDigit = -1, firstDigit = -1;
        int intEnd = pointAt >= 0 ? pointAt : expAt >= 0 ? expAt : toks.size();
        for (int i = 0; i < intEnd; i++) {
            if (toks.get(i).kind == DIGIT) {
                lastDigit = i;
                if (firstDigit < 0) {
                    firstDigit = i;
                }
            }
        }
        // commas right after the last digit placeholder (of the integer or the decimal part) scale by 1000
        int scaling = 0;
        boolean grouping = false;
        int numEnd = expAt >= 0 ? expAt : toks.size();
        // A comma with a digit placeholder after it in the same part, and after the first integer
        // placeholder, turns on grouping. A comma with no placeholder after it, lying past the
        // last integer placeholder, divides by 1000. "#,##0,," with 1234567890 groups and divides
        // twice: 1234.56789 rounds to 1235 and shows "1,235". Commas before the first placeholder
        // do neither.
        for (int i = 0; i < numEnd; i++) {
            if (toks.get(i).kind == COMMA) {
                boolean digitAfter = false;
                for (int k = i + 1; k < (i < intEnd ? intEnd : numEnd); k++) {
                    if (toks.get(k).kind == DIGIT) {
                        digitAfter = true;
                        break;
                    }
                }
                if (digitAfter && i > firstDigit && i < intEnd) {
                    grouping = true;
                } else if (!digitAfter && i > lastDigit && lastDigit >= 0) {
                    scaling++;
                }
            }
        }
        double v = value;
        // Each '%' multiplies by 100: "0%" with 0.125 gives 12.5, which rounds half up to "13%".
        for (int i = 0; i < percent; i++) {
            v *= 100;
        }
        for (int i = 0; i < scaling; i++) {
            v /= 1000;
        }
        // The sign is read after scaling and dropped from v; the output decides later whether to
        // write it.
        boolean negative = v < 0;
        v = Math.abs(v);
        // A slash anywhere in the section makes it a fraction, whatever else it holds.
        if (slashAt >= 0) {
            formatFraction(toks, v, negative && signed, slashAt);
            return;
        }
        int decimals = 0;
        int expDigits = 0;
        if (pointAt >= 0) {
            for (int i = pointAt + 1; i < (expAt >= 0 ? expAt : toks.size()); i++) {
                if (toks.get(i).kind == DIGIT) {
                    decimals++;
                }
            }
        }
        int exponent = 0;
        // With one integer placeholder the mantissa keeps one integer digit: "0.00E+00" with 12345
        // gives exponent 4 and "1.23E+04"; 0.00123 gives "1.23E-03". When the first of several
        // integer placeholders is '#', the exponent is a multiple of their count: "##0.0E+0" with
        // 12345 gives exponent 3 and "12.3E+3".
        if (expAt >= 0) {
            int intCount = 0;
            for (int i = 0; i < intEnd; i++) {
                if (toks.get(i).kind == DIGIT) {
                    intCount++;
                }
            }
            for (int i = expAt + 1; i < toks.size(); i++) {
                if (toks.get(i).kind == DIGIT) {
                    expDigits++;
                }
            }
            if (v != 0) {
                int e10 = (int) Math.floor(Math.log10(v));
                boolean engineering = intCount > 1 && firstDigit >= 0 && toks.get(firstDigit).text.equals("#");
                exponent = engineering ? (int) Math.floor((double) e10 / intCount) * intCount
                        : e10 - Math.max(0, intCount - 1);
                v = new BigDecimal(Double.toString(v)).movePointLeft(exponent).doubleValue();
                BigDecimal r = new BigDecimal(Double.toString(v)).setScale(decimals, RoundingMode.HALF_UP);
                // Rounding can reach the next power of ten: 9.996 with "0.00E+00" would round to
                // 10.00, so the exponent grows to 1 and the text becomes "1.00E+01".
                if (!engineering && r.compareTo(BigDecimal.TEN.pow(Math.max(1, intCount))) >= 0) {
                    exponent++;
                    v = v / 10;
                }
            }
        }
        // Rounds the double's decimal string half up, so 2.675 with two decimals gives 2.68.
        BigDecimal rounded = new BigDecimal(Double.toString(v)).setScale(decimals, RoundingMode.HALF_UP);
        String plain = rounded.toPlainString();
        int dot = plain.indexOf('.');
        String intDigits = dot < 0 ? plain : plain.substring(0, dot);
        String fracDigits = dot < 0 ? "" : plain.substring(dot + 1);
        // A lone zero integer digit is dropped so "#.00" with 0.5 gives ".50"; "0.00" gets its
        // zero back from the '0' placeholder.
        if (intDigits.equals("0")) {
            intDigits = "";
        }
        // A negative value that rounds to zero, such as -0.004 with "0.00", is shown without a
        // minus.
        if (negative && rounded.signum() == 0) {
            negative = false;
        }
        StringBuilder out = new StringBuilder();
        if (negative && signed) {
            out.append('-');
        }
        // integer part: digits fill the placeholders from the right; extra digits go left
        String grouped = intDigits;
        // Counted so the leftmost integer placeholder can take every remaining digit.
        int placeholders = 0;
        for (int i = 0; i < intEnd; i++) {
            if (toks.get(i).kind == DIGIT) {
                placeholders++;
            }
        }
        // Slots are indexed by token position and filled from the right. "00" with 12345 puts "5"
        // in the last slot and "1234" in the first; "00000" with 42 gives "00042". Unused '0'
        // slots show '0', '?' a space, '#' nothing.
        String[] slots = new String[intEnd];
        int di = intDigits.length() - 1;
        int seen = 0;
        for (int i = intEnd - 1; i >= 0; i--) {
            Tok t = toks.get(i);
            if (t.kind != DIGIT) {
                continue;
            }
            seen++;
            StringBuilder slot = new StringBuilder();
            if (di >= 0) {
                if (seen == placeholders) {
                    slot.append(intDigits, 0, di + 1);
                    di = -1;
                } else {
                    slot.append(intDigits.charAt(di--));
                }
            } else if (t.text.equals("0")) {
                slot.append('0');
            } else if (t.text.equals("?")) {
                slot.append(' ');
            }
            slots[i] = slot.toString();
        }
        StringBuilder intPart = new StringBuilder();
        int intStart = out.length();
        // Commas are dropped here and grouping is reapplied by flushInt. A literal between
        // placeholders flushes the digits so far, so each run of digits is grouped on its own:
        // "#,##0" with 1234567 gives "1,234,567".
        for (int i = 0; i < intEnd; i++) {
            Tok t = toks.get(i);
            if (t.kind == DIGIT) {
                intPart.append(slots[i]);
            } else if (t.kind == COMMA) {
                continue;
            } else {
                flushInt(out, intPart, grouping);
                out.append(literal(t));
            }
        }
        flushInt(out, intPart, grouping);
        // With no integer placeholder and nothing written before the point, the integer digits are
        // still written: ".00" with 12.5 gives "12.50".
        if (intStart == out.length() && grouped.length() > 0 && placeholders == 0) {
            out.append(grouped);
        }
        if (pointAt >= 0) {
            out.append(TextUtil.getDecimalSeparator());
            int fi = 0;
            int end = expAt >= 0 ? expAt : toks.size();
            int keep = fracDigits.length();
            // trailing zeros of '#' and '?' placeholders are dropped (or blanked)
            int lastNeeded = keep;
            // lastNeeded is the count of fraction digits up to the last nonzero one. "0.0#" with
            // 1.5 gives "1.5", "0.0?" gives "1.5 " and "0.00" gives "1.50".
            while (lastNeeded > 0 && fracDigits.charAt(lastNeeded - 1) == '0') {
                lastNeeded--;
            }
            for (int i = pointAt + 1; i < end; i++) {
                Tok t = toks.get(i);
                if (t.kind == DIGIT) {
                    char d = fi < keep ? fracDigits.charAt(fi) : '0';
                    if (fi >= lastNeeded && !t.text.equals("0")) {
                        if (t.text.equals("?")) {
                            out.append(' ');
                        }
                    } else {
                        out.append(d);
                    }
                    fi++;
                } else if (t.kind != COMMA) {
                    out.append(literal(t));
                }
            }
        }
        // The exponent letter keeps its case. A negative exponent always gets '-', a positive one
        // '+' only for "E+": "0.0E-0" with 12345 gives "1.2E4". The number is zero-padded to the
        // count of exponent placeholders.
        if (expAt >= 0) {
            String et = toks.get(expAt).text;
            out.append(et.charAt(0));
            if (exponent < 0) {
                out.append('-');
            } else if (et.charAt(1) == '+') {
                out.append('+');
            }
            String ed = Integer.toString(Math.abs(exponent));
            for (int k = ed.length(); k < expDigits; k++) {
                out.append('0');
            }
            out.append(ed);
            for (int i = expAt + 1; i < toks.size(); i++) {
                Tok t = toks.get(i);
                if (t.kind != DIGIT) {
                    out.append(literal(t));
                }
            }
        }
        // Numeral conversion covers the whole output, so digits inside literals change too.
        buffer.append(numerals(out.toString()));
    }

    /**
     * Writes and empties the pending digits; an empty run writes nothing, not even a separator.
     */
    private static void flushInt(StringBuilder out, StringBuilder intPart, boolean grouping) {
        if (intPart.length() == 0) {
            return;
        }
        String s = intPart.toString();
        if (grouping) {
            s = group(s);
        }
        out.append(s);
        intPart.setLength(0);
    }

    /** Inserts the grouping separator every three digits from the right (spaces and signs kept). */
    private static String group(String s) {
        // Leading spaces from '?' placeholders are kept in front and skipped for grouping: "
        // 1234" gives "  1,234". A separator follows a digit whenever a nonzero multiple of three
        // digits remain after it.
        int start = 0;
        while (start < s.length() && !Character.isDigit(s.charAt(start))) {
            start++;
        }
        String digits = s.substring(start);
        StringBuilder b = new StringBuilder();
        char sep = TextUtil.getGroupingSeparator();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            b.append(digits.charAt(i));
            int left = len - 1 - i;
            if (left > 0 && left % 3 == 0 && Character.isDigit(digits.charAt(i))) {
                b.append(sep);
            }
        }
        return s.substring(0, start) + b;
    }

    /**
     * General prints nothing in a number with digit placeholders; fill and other tokens print
     * their stored text.
     */
    private String literal(Tok t) {
        switch (t.kind) {
            case PERCENT:
                return "%";
            case TEXT:
                return valueText == null ? "" : valueText;
            case GENERAL:
                return "";
            default:
                return t.text;
        }
    }

    /** Fractions: "# ?/?" (whole part and fraction), "?/?" or a fixed denominator ("# ?/8"). */
    private void formatFraction(ArrayList<Tok> toks, double v, boolean negative, int slashAt) {
        // The numerator placeholders are the run of digit tokens nearest left of the slash. In "#
        // ?/?" the space separates the run, so the numerator has one placeholder and the '#'
        // before it marks a whole part.
        int numStart = slashAt - 1;
        while (numStart >= 0 && toks.get(numStart).kind != DIGIT) {
            numStart--;
        }
        int numBegin = numStart;
        while (numBegin > 0 && toks.get(numBegin - 1).kind == DIGIT) {
            numBegin--;
        }
        int numDigits = numStart - numBegin + 1;
        boolean whole = false;
        for (int i = 0; i < numBegin; i++) {
            if (toks.get(i).kind == DIGIT) {
                whole = true;
            }
        }
        StringBuilder denomText = new StringBuilder();
        int denomDigits = 0;
        int afterDenom = slashAt + 1;
        // The denominator takes digit placeholders and literal digits after the slash: "?/8" reads
        // "8", "?/16" reads "1" and "6", "??/??" two placeholders.
        while (afterDenom < toks.size() && (toks.get(afterDenom).kind == DIGIT
                || (toks.get(afterDenom).kind == LIT && Character.isDigit(toks.get(afterDenom).text.charAt(0))))) {
            Tok t = toks.get(afterDenom);
            if (t.kind == DIGIT) {
                denomDigits++;
            }
            denomText.append(t.text);
            afterDenom++;
        }
        long fixed = 0;
        // A denominator made of literal digits, or starting with one, is fixed; placeholders then
        // add nothing.
        if (denomDigits == 0 || (slashAt + 1 < toks.size() && toks.get(slashAt + 1).kind == LIT)) {
            try {
                fixed = Long.parseLong(denomText.toString());
            } catch (NumberFormatException e) {
                fixed = 0;
            }
        }
        // Without a whole part the fraction is improper: "?/?" with 1.5 gives "3/2".
        long intPart = whole ? (long) Math.floor(v) : 0;
        double frac = v - intPart;
        long num;
        long den;
        if (fixed > 0) {
            den = fixed;
            num = Math.round(frac * den);
        } else {
            // One placeholder allows denominators up to 9, two up to 99.
            long maxDen = (long) Math.pow(10, Math.max(1, denomDigits)) - 1;
            long[] best = bestFraction(frac, maxDen);
            num = best[0];
            den = best[1];
        }
        // A fraction that rounds to a whole carries into the whole part: 2.97 with "# ?/?" gives
        // 1/1, so the whole part becomes 3 with no fraction.
        if (whole && num == den && den > 0) {
            intPart++;
            num = 0;
        }
        StringBuilder out = new StringBuilder();
        // A value that rounds to zero is written without a minus.
        if (negative && (intPart != 0 || num != 0)) {
            out.append('-');
        }
        for (int i = 0; i < numBegin; i++) {
            Tok t = toks.get(i);
            if (t.kind == DIGIT) {
                // The whole number goes at the last placeholder before the numerator; other
                // placeholders print nothing. A zero whole part with a nonzero numerator prints
                // nothing, so 0.5 with "# ?/?" gives " 1/2", the literal space kept.
                if (i == lastDigitBefore(toks, numBegin)) {
                    out.append(intPart == 0 && num != 0 ? "" : Long.toString(intPart));
                }
            } else if (t.kind != COMMA) {
                out.append(literal(t));
            }
        }
        // Without a whole part the fraction always shows, so zero with "?/?" gives "0/1".
        if (!whole || num != 0) {
            String ns = Long.toString(num);
            // The numerator is padded on the left and the denominator on the right with spaces,
            // keeping slashes aligned.
            for (int k = ns.length(); k < numDigits; k++) {
                out.append(' ');
            }
            out.append(ns).append('/');
            String ds = fixed > 0 ? Long.toString(fixed) : Long.toString(den);
            out.append(ds);
            for (int k = ds.length(); k < denomDigits; k++) {
                out.append(' ');
            }
        }
        // After the denominator only literals are written; further placeholders are skipped.
        for (int i = afterDenom; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.kind != DIGIT) {
                out.append(literal(t));
            }
        }
        buffer.append(numerals(out.toString()));
    }

    /**
     * Returns -1 when no placeholder stands before end, so no whole number is written.
     */
    private static int lastDigitBefore(ArrayList<Tok> toks, int end) {
        int last = -1;
        for (int i = 0; i < end; i++) {
            if (toks.get(i).kind == DIGIT) {
                last = i;
            }
        }
        return last;
    }

    /** The closest fraction to x with a denominator up to maxDen (continued fractions). */
    static long[] bestFraction(double x, long maxDen) {
        // Tries every denominator from 1 to maxDen and stops once the error is 1e-12 or less. A
        // new one must beat the best by more than 1e-15, so equal errors keep the smaller
        // denominator. 0.75 with 9: 1/1 and 2/2 err 0.25, 2/3 err 0.083, 3/4 err 0, loop ends.
        long bestNum = Math.round(x), bestDen = 1;
        double bestErr = Math.abs(x - bestNum);
        for (long d = 1; d <= maxDen && bestErr > 1e-12; d++) {
            long n = Math.round(x * d);
            double err = Math.abs(x - (double) n / d);
            if (err < bestErr - 1e-15) {
                bestErr = err;
                bestNum = n;
                bestDen = d;
            }
        }
        return new long[] {bestNum, bestDen};
    }

    /** Chinese numerals for [DBNum1] and [DBNum2], full-width digits for [DBNum3]. */
    private String numerals(String s) {
        // Only ASCII digits change; [DBNum3] shifts each to its full-width form at U+FF10 onward.
        if (dbNum < 1 || dbNum > 3) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                b.append(dbNum == 1 ? DBNUM1.charAt(c - '0') : dbNum == 2 ? DBNUM2.charAt(c - '0')
                        : (char) (0xff10 + c - '0'));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ dates and times

    private void formatDate(ArrayList<Tok> toks, double value) {
        // A date value below zero or above the upper limit writes nothing and sets overflow.
        if (value < 0 || value > 2958465.9999999) {
            overflow = true;
            return;
        }
        // The longest fraction-of-second token sets the rounding for the whole value.
        int fracDigits = 0;
        boolean ampm = false;
        for (Tok t : toks) {
            if (t.kind == DATE && t.text.startsWith(".")) {
                fracDigits = Math.max(fracDigits, t.text.length() - 1);
            }
            // Any AM/PM marker switches every hour token to the 12-hour clock.
            if (t.kind == DATE && (t.text.equalsIgnoreCase("AM/PM") || t.text.equalsIgnoreCase("A/P")
                    || t.text.equals("CAMPM"))) {
                ampm = true;
            }
        }
        // the value is rounded to the shown fraction of a second
        double unit = Math.pow(10, fracDigits);
        // Rounding happens before the split into days and seconds, so 23:59:59.6 with no fraction
        // digits rolls over to 00:00:00 of the next day. Example: 1.5 gives 129600 seconds, day 1,
        // hour 12.
        double totalSeconds = Math.round(value * 86400.0 * unit) / unit;
        long wholeSeconds = (long) Math.floor(totalSeconds);
        double secFraction = totalSeconds - wholeSeconds;
        long days = wholeSeconds / 86400;
        long secOfDay = wholeSeconds % 86400;
        int hour = (int) (secOfDay / 3600);
        int minute = (int) (secOfDay % 3600 / 60);
        int second = (int) (secOfDay % 60);
        int[] ymd = toDate(days);
        int weekday = weekday(days);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < toks.size(); i++) {
            Tok t = toks.get(i);
            // Outside date tokens, '0' prints "0" and '#' or '?' nothing; literals print as usual.
            if (t.kind != DATE) {
                if (t.kind == DIGIT) {
                    out.append(t.text.equals("0") ? "0" : "");
                } else {
                    out.append(literal(t));
                }
                continue;
            }
            String f = t.text;
            char c = f.charAt(0);
            // Elapsed units count from the whole value including days: 1.5 with "[h]" gives 36.
            // The number is zero-padded to the letter count, "[hh]" to two digits.
            if (f.startsWith("[")) {
                char k = f.charAt(1);
                long elapsed = k == 'h' ? wholeSeconds / 3600 : k == 'm' ? wholeSeconds / 60 : wholeSeconds;
                out.append(pad(elapsed, f.length() - 2));
            } else if (f.startsWith(".")) {
                // secFraction already holds only as many digits as the longest token, so ".00"
                // with half a second gives "50".
                String fr = String.format(Locale.ROOT, "%." + (f.length() - 1) + "f", secFraction);
                out.append(TextUtil.getDecimalSeparator()).append(fr.substring(fr.indexOf('.') + 1));
            } else if (c == 'y') {
                // One or two letters give the last two digits of the year, three or more the full
                // year.
                out.append(f.length() <= 2 ? pad(ymd[0] % 100, 2) : Integer.toString(ymd[0]));
            } else if (c == 'm') {
                // Minute or month is decided by neighbouring tokens; for months one letter is a
                // number, two padded, three abbreviated, four the full name, five or more the
                // first letter.
                if (isMinute(toks, i)) {
                    out.append(f.length() >= 2 ? pad(minute, 2) : Integer.toString(minute));
                } else if (f.length() == 1) {
                    out.append(ymd[1]);
                } else if (f.length() == 2) {
                    out.append(pad(ymd[1], 2));
                } else if (f.length() == 3) {
                    out.append(MONTHS[ymd[1] - 1], 0, 3);
                } else if (f.length() == 4) {
                    out.append(MONTHS[ymd[1] - 1]);
                } else {
                    out.append(MONTHS[ymd[1] - 1].charAt(0));
                }
            } else if (c == 'd') {
                // Three letters give the abbreviated weekday, four or more the full name.
                if (f.length() == 1) {
                    out.append(ymd[2]);
                } else if (f.length() == 2) {
                    out.append(pad(ymd[2], 2));
                } else if (f.length() == 3) {
                    out.append(DAYS[weekday], 0, 3);
                } else {
                    out.append(DAYS[weekday]);
                }
            } else if (c == 'a') {
                // Four or more letters add a two-character prefix before the weekday character.
                out.append(f.length() >= 4 ? "\u661f\u671f" : "").append(CHINESE_DAYS.charAt(weekday));
            } else if (c == 'h') {
                // Under AM/PM hour 0 shows as 12 and hour 13 as 1.
                int h = ampm ? (hour % 12 == 0 ? 12 : hour % 12) : hour;
                out.append(f.length() >= 2 ? pad(h, 2) : Integer.toString(h));
            } else if (c == 's') {
                out.append(f.length() >= 2 ? pad(second, 2) : Integer.toString(second));
            } else if (f.equals("CAMPM")) {
                out.append(hour < 12 ? "\u4e0a\u5348" : "\u4e0b\u5348");
            } else if (f.equalsIgnoreCase("AM/PM")) {
                // "AM/PM" prints "AM" before noon (hour below 12), otherwise "PM"; "A/P" keeps the
                // pattern's case, so "a/p" prints "a" or "p".
                String s = hour < 12 ? "AM" : "PM";
                out.append(Character.isLowerCase(f.charAt(0)) ? s.toLowerCase(Locale.ROOT) : s);
            } else if (f.equalsIgnoreCase("A/P")) {
                String s = hour < 12 ? "A" : "P";
                out.append(Character.isLowerCase(f.charAt(0)) ? s.toLowerCase(Locale.ROOT) : s);
            }
        }
        buffer.append(numerals(out.toString()));
    }

    /** An 'm' right after hours or right before seconds is minutes. */
    private static boolean isMinute(ArrayList<Tok> toks, int index) {
        // Walks back past literals, fraction-of-second tokens and AM/PM; the first other date
        // token decides, an hour making this minutes. Otherwise the first date token after
        // decides: seconds make minutes. "h:mm" and "mm:ss" give minutes, "yyyy-mm" a month.
        for (int i = index - 1; i >= 0; i--) {
            Tok t = toks.get(i);
            if (t.kind == DATE) {
                char c = t.text.charAt(0);
                if (c == 'h' || t.text.startsWith("[h")) {
                    return true;
                }
                if (c != '.' && !t.text.equalsIgnoreCase("AM/PM")) {
                    break;
                }
            }
        }
        for (int i = index + 1; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.kind == DATE) {
                return t.text.charAt(0) == 's' || t.text.startsWith("[s");
            }
        }
        return false;
    }

    /**
     * Zero-pads on the left only; longer numbers are not cut, so pad(123, 2) gives "123".
     */
    private static String pad(long v, int width) {
        String s = Long.toString(v);
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            b.append('0');
        }
        return b.append(s).toString();
    }

    /**
     * Year, month and day of a serial day number. In the 1900 system day 1 is 1900-01-01 and day
     * 60 the 29th of February 1900 that the format keeps; day 0 shows as 1900-01-00. In the 1904
     * system day 0 is 1904-01-01.
     */
    static int[] toDate(long days) {
        // Read on every call, so the sheet-wide setting in force at formatting time decides.
        boolean date1904 = SheetOptions.isDate1904();
        if (!date1904) {
            if (days == 0) {
                return new int[] {1900, 1, 0};
            }
            if (days == 60) {
                return new int[] {1900, 2, 29};
            }
        }
        // 1900 system counts from 1899-12-31 and skips one day from 61 on: day 61 adds 60 days and
        // gives 1900-03-01. The 1904 system adds days to 1904-01-01.
        GregorianCalendar cal = new GregorianCalendar(date1904 ? 1904 : 1899, date1904 ? 0 : 11,
                date1904 ? 1 : 31);
        long add = date1904 ? days : (days < 60 ? days : days - 1);
        cal.add(Calendar.DAY_OF_MONTH, (int) add);
        return new int[] {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)};
    }

    /** 0 Sunday to 6 Saturday; in the 1900 system day 1 counts as a Sunday, as the format has it. */
    private static int weekday(long days) {
        // In the 1904 system day 0 gives 5 (Friday); in the 1900 system day 0 gives 6 (Saturday).
        if (SheetOptions.isDate1904()) {
            return (int) ((days + 5) % 7);
        }
        return (int) ((days + 6) % 7);
    }
}
