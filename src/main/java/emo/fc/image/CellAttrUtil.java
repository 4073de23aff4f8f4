package emo.fc.image;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;

/**
 * Small conversions of the OOXML readers and writers: colours to and from hex text, numbers
 * written in decimal or hexadecimal, cell attributes laid over each other and A1 references.
 */
public final class CellAttrUtil {

    private CellAttrUtil() {
    }

    /** "RRGGBB" of a colour (upper case, no '#'); "000000" for null. */
    public static String toHex(Color color) {
        return color == null ? "000000" : toHex(color.getRGB());
    }

    /** "RRGGBB" of the low 24 bits of an RGB value. */
    public static String toHex(int rgb) {
        String s = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
        while (s.length() < 6) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * The colour of hex text: "RRGGBB", "#RRGGBB" or "AARRGGBB" (the alpha is dropped); null
     * when the text is no colour.
     */
    public static Color parseColor(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        if (s.length() == 8) {
            s = s.substring(2);
        }
        if (s.length() != 6) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(s, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The index of value in names (case ignored when ignoreCase), -1 when it is not there. */
    public static int indexOf(String[] names, String value, boolean ignoreCase) {
        if (names == null || value == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (ignoreCase ? value.equalsIgnoreCase(names[i]) : value.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** A whole number in decimal or, with "0x" or "#", hexadecimal; def when it is none. */
    public static int parseNumber(String text, int def) {
        if (text == null) {
            return def;
        }
        String t = text.trim();
        int radix = 10;
        boolean negative = t.startsWith("-");
        if (negative || t.startsWith("+")) {
            t = t.substring(1);
        }
        if (t.startsWith("0x") || t.startsWith("0X")) {
            t = t.substring(2);
            radix = 16;
        } else if (t.startsWith("#")) {
            t = t.substring(1);
            radix = 16;
        }
        try {
            long v = Long.parseLong(t, radix);
            return (int) (negative ? -v : v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** over laid on a copy of base: what over sets replaces base's value. */
    public static DCellAttr merge(DCellAttr base, DCellAttr over) {
        if (base == null) {
            return over == null ? null : (DCellAttr) over.clone();
        }
        DCellAttr r = (DCellAttr) base.clone();
        if (over != null) {
            r.add(over);
        }
        return r;
    }

    /** "$A$1" or "$A$1:$B$2" for 0-based rows and columns. */
    public static String getAbsoluteRef(int row1, int col1, int row2, int col2) {
        String a = "$" + columnName(col1) + "$" + (row1 + 1);
        if (row1 == row2 && col1 == col2) {
            return a;
        }
        return a + ":$" + columnName(col2) + "$" + (row2 + 1);
    }

    private static String columnName(int col) {
        StringBuilder b = new StringBuilder();
        int c = col + 1;
        while (c > 0) {
            int r = (c - 1) % 26;
            b.insert(0, (char) ('A' + r));
            c = (c - 1) / 26;
        }
        return b.toString();
    }

    /** True for a link written as a URL ("file:..." or with %-escapes) rather than as a path. */
    public static boolean needsConversion(String path) {
        return path != null && (path.regionMatches(true, 0, "file:", 0, 5) || path.indexOf('%') >= 0);
    }

    /** The file that holds a VML part of the package, or null. */
    public static String resolveVmlPath(ImportContext context, String vmlPath) {
        return context == null || vmlPath == null ? null : context.resolvePath(vmlPath);
    }
}
