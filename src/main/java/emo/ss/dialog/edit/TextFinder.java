package emo.ss.dialog.edit;

import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.format.SSStyleDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a search text in a cell text, as find and replace, filters, MATCH and sheet-name
 * wildcards do: optionally case- and width-sensitive, with the wildcards * (any run), ? (one
 * character) and ~ (takes the next character literally).
 */
public final class TextFinder {
    private TextFinder() {
    }

    /**
     * {start, length} of the first match at or after start, or null. With whole the entire text
     * must match. Without matchWidth full-width letters match their half-width forms.
     */
    public static int[] findMatch(String search, String text, boolean matchCase, boolean matchWidth,
            boolean wildcard, boolean whole, int start) {
        if (search == null || text == null) {
            return null;
        }
        String s = search;
        String t = text;
        if (!matchWidth) {
            s = TextUtil.normalize(s);
            t = TextUtil.normalize(t);
        }
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        Pattern p = Pattern.compile(toRegex(s, wildcard, !whole), flags | Pattern.DOTALL);
        Matcher m = p.matcher(t);
        if (whole) {
            return m.matches() ? new int[]{0, t.length()} : null;
        }
        int from = Math.max(0, Math.min(start, t.length()));
        if (!m.find(from)) {
            return null;
        }
        return new int[]{m.start(), m.end() - m.start()};
    }

    /** How many matches the last replaceAll replaced (find and replace adds up its own as well). */
    public static int matchCount;

    /**
     * text with each match of search (as findMatch finds them, left to right, not overlapping)
     * replaced by replacement, built in buffer; matchCount tells how many were replaced.
     */
    public static String replaceAll(String search, String replacement, String text, boolean matchCase,
            boolean matchWidth, boolean wildcard, boolean whole, StringBuffer buffer) {
        matchCount = 0;
        if (text == null) {
            return null;
        }
        buffer.setLength(0);
        int pos = 0;
        while (pos <= text.length()) {
            int[] m = findMatch(search, text, matchCase, matchWidth, wildcard, whole, pos);
            if (m == null || m[1] == 0) {
                break;
            }
            buffer.append(text, pos, m[0]).append(replacement);
            pos = m[0] + m[1];
            matchCount++;
            if (whole) {
                break;
            }
        }
        buffer.append(text.substring(Math.min(pos, text.length())));
        return buffer.toString();
    }

    /** Find by format: the cell's attributes test agree with the searched ones src in every group. */
    public static boolean matchAttr(DCellAttr src, DCellAttr test, Worksheet sheet) {
        return SSStyleDialog.sameNumberFormat(src, test) && SSStyleDialog.sameLayout(src, test)
                && SSStyleDialog.sameFont(src, test) && SSStyleDialog.sameBorders(src, test)
                && SSStyleDialog.sameFill(src, test) && SSStyleDialog.sameLocked(src, test);
    }

    private static String toRegex(String s, boolean wildcard, boolean shortest) {
        StringBuilder b = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (wildcard && c == '~' && i + 1 < s.length()) {
                literal.append(s.charAt(++i));
            } else if (wildcard && (c == '*' || c == '?')) {
                if (literal.length() > 0) {
                    b.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                b.append(c == '?' ? "." : shortest ? ".*?" : ".*");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            b.append(Pattern.quote(literal.toString()));
        }
        return b.toString();
    }
}
