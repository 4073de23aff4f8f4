package emo.wp.funcs.find;

/**
 * Character classes of find: full-width (double byte) forms and their half-width (single byte)
 * equivalents, so that a search that ignores the width matches both.
 */
public final class StringSearch {

    /** Half-width katakana voiced and semi-voiced sound marks. */
    private static final char HALF_VOICED = '\uFF9E';
    private static final char HALF_SEMI_VOICED = '\uFF9F';

    /** Full-width and half-width forms match each other. */
    private final boolean ignoreWidth;

    /** The text searched for. */
    private String pattern = "";

    /** A search for a pattern (setPattern); with ignoreWidth both widths of a character match. */
    public StringSearch(boolean ignoreWidth) {
        this.ignoreWidth = ignoreWidth;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern == null ? "" : pattern;
    }

    /**
     * The index of the first match of the pattern in text that starts at from or later and ends
     * at to or before; -1 when there is none (or the pattern is empty).
     */
    public int findForwards(String text, int from, int to) {
        int n = pattern.length();
        if (text == null || n == 0) {
            return -1;
        }
        int end = Math.min(to, text.length()) - n;
        for (int i = Math.max(0, from); i <= end; i++) {
            int j = 0;
            while (j < n && same(pattern.charAt(j), j > 0 ? pattern.charAt(j - 1) : 0,
                    text.charAt(i + j), i + j > 0 ? text.charAt(i + j - 1) : 0)) {
                j++;
            }
            if (j == n) {
                return i;
            }
        }
        return -1;
    }

    private boolean same(char a, char previousA, char b, char previousB) {
        if (a == b) {
            return true;
        }
        return ignoreWidth && toSBC(a, previousA, false) == toSBC(b, previousB, false);
    }

    /** c is a full-width form of an ASCII character ('！'..'～') or the ideographic space. */
    public static boolean isDBCCase(char c) {
        return c >= '\uFF01' && c <= '\uFF5E' || c == '\u3000';
    }

    /**
     * The half-width form of c: full-width ASCII forms and the ideographic space map to ASCII;
     * the half-width voiced marks map to their full-width forms so that both spellings compare
     * equal (previous is the character before c, upperCase folds a letter result).
     */
    public static char toSBC(char c, char previous, boolean upperCase) {
        char r = c;
        if (c == '\u3000') {
            r = ' ';
        } else if (c >= '\uFF01' && c <= '\uFF5E') {
            r = (char) (c - 0xFEE0);
        } else if (c == HALF_VOICED) {
            r = '\u309B';
        } else if (c == HALF_SEMI_VOICED) {
            r = '\u309C';
        }
        return upperCase ? Character.toUpperCase(r) : r;
    }

    /** A digit in either width. */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9' || c >= '\uFF10' && c <= '\uFF19';
    }

    /** A letter (full-width Latin letters included). */
    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }
}
