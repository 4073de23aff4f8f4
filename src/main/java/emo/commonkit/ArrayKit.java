package emo.commonkit;

import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss1.data.Formula;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Ordering of cell values and texts for sorting and filtering.
 * <p>
 * Cell values sort as numbers, then texts, then logical values (FALSE before TRUE), then errors;
 * empty cells come last. Texts compare through a collator of the current locale: Chinese text by
 * pinyin, or by stroke count when the stroke style is chosen. Texts differing only in case are
 * equal unless case is matched.
 */
public class ArrayKit implements Comparator<Object>, Cloneable {

    /** Sort styles: 0 by pronunciation (pinyin), 1 by stroke count. */
    public static final int STYLE_PINYIN = 0;
    public static final int STYLE_STROKE = 1;

    /** Value types of cellType. */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_EMPTY = 7;

    private static boolean caseSensitive;
    private static boolean strokeOrder;
    private static Locale locale = Locale.getDefault();
    private static boolean updatesEnabled = true;
    /** Set while a sort is set up and cleared once its rows are ordered. */
    public static boolean sortFlag;
    public static boolean pendingFlag;

    /** Ascending order; Sort turns the result round for descending keys. */
    public boolean ascending = true;
    /** Set when the key orders by a custom list (key = list position offset). */
    public boolean customList;
    public boolean hasKeyFlag;
    private int key = -1;
    private boolean matchCase;
    private int style = -1;

    public ArrayKit() {
    }

    // ---------------------------------------------------------------- global settings

    public static boolean isCaseSensitive() {
        return caseSensitive;
    }

    public static void setCaseSensitive(boolean value) {
        caseSensitive = value;
    }

    /** Chinese text sorts by stroke count instead of pinyin. */
    public static void setStroke(boolean stroke) {
        strokeOrder = stroke;
    }

    public static void setLocale(Locale value) {
        locale = value != null ? value : Locale.getDefault();
    }

    /** Off while a filter changes many rows at once. */
    public static void setUpdatesEnabled(boolean enabled) {
        updatesEnabled = enabled;
    }

    public static boolean isUpdatesEnabled() {
        return updatesEnabled;
    }

    // ---------------------------------------------------------------- per comparator

    public void setMatchCase(boolean value) {
        matchCase = value;
    }

    public void setKey(int value) {
        key = value;
        hasKeyFlag = true;
    }

    public void setStyle(int value) {
        style = value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static Collator collator(boolean stroke) {
        Collator c;
        if (stroke && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            c = new StrokeCollator();
        } else {
            c = Collator.getInstance(locale);
        }
        return c;
    }

    private static int collate(String a, String b, boolean matchCase, boolean stroke) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        if (!matchCase) {
            int r = collator(stroke).compare(a.toLowerCase(locale), b.toLowerCase(locale));
            return Integer.signum(r);
        }
        Collator c = collator(stroke);
        c.setStrength(Collator.TERTIARY);
        int r = c.compare(a, b);
        return Integer.signum(r != 0 ? r : a.compareTo(b));
    }

    /** Texts in collation order; case counts when caseSensitive or the global flag is set. */
    public static int compare(String a, String b, boolean caseSensitiveCompare) {
        return collate(a, b, caseSensitiveCompare || caseSensitive, strokeOrder);
    }

    /** Texts in this comparator's style (or the global stroke setting) and case setting. */
    public int compare(String a, String b) {
        boolean stroke = style >= 0 ? style == STYLE_STROKE : strokeOrder;
        return collate(a, b, matchCase || caseSensitive, stroke);
    }

    /** Cell values in sort order (see the class comment); ascending order before Sort applies direction. */
    @Override
    public int compare(Object a, Object b) {
        a = valueOf(a);
        b = valueOf(b);
        int ta = typeOf(a);
        int tb = typeOf(b);
        if (ta != tb) {
            return Integer.compare(rank(ta), rank(tb));
        }
        switch (ta) {
            case TYPE_NUMBER:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case TYPE_TEXT:
                return compare((String) a, (String) b);
            case TYPE_BOOLEAN:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case TYPE_ERROR:
            case TYPE_OTHER:
                return compare(String.valueOf(a), String.valueOf(b));
            default:
                return 0;
        }
    }

    private static int rank(int type) {
        switch (type) {
            case TYPE_NUMBER:
                return 0;
            case TYPE_TEXT:
                return 1;
            case TYPE_BOOLEAN:
                return 2;
            case TYPE_ERROR:
                return 3;
            case TYPE_OTHER:
                return 4;
            default:
                return 5;
        }
    }

    private static Object valueOf(Object value) {
        return value instanceof Formula ? ((Formula) value).getValue() : value;
    }

    private static int typeOf(Object value) {
        if (value == null || value instanceof String && ((String) value).isEmpty()) {
            return TYPE_EMPTY;
        }
        if (value instanceof Number) {
            return TYPE_NUMBER;
        }
        if (value instanceof String) {
            return TYPE_TEXT;
        }
        if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        if (value instanceof FormulaCommonError) {
            return TYPE_ERROR;
        }
        return TYPE_OTHER;
    }

    /**
     * The value type of a cell (a formula by its result): 0 number, 1 text, 2 logical, 3 error,
     * 4 other objects, 7 empty.
     */
    public static int cellType(Object value, SpreadsheetBook book, Worksheet sheet, int row, int col) {
        return typeOf(valueOf(value));
    }

    /** The code a word dictionary keys a character by. */
    public static int getCharCode(char c) {
        return c;
    }

    /** Sorts texts in collation order. */
    public static void sort(String[] texts) {
        if (texts != null) {
            Arrays.sort(texts, (a, b) -> compare(a, b, false));
        }
    }

    /** Chinese by stroke count, through the platform's stroke collation of Chinese. */
    private static final class StrokeCollator extends Collator {
        private final android.icu.text.Collator icu =
                android.icu.text.Collator.getInstance(new android.icu.util.ULocale("zh@collation=stroke"));

        @Override
        public int compare(String a, String b) {
            return icu.compare(a, b);
        }

        @Override
        public java.text.CollationKey getCollationKey(String source) {
            return Collator.getInstance(Locale.CHINESE).getCollationKey(source);
        }

        @Override
        public int hashCode() {
            return icu.hashCode();
        }
    }
}
