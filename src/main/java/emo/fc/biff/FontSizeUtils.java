package emo.fc.biff;

import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.SharedAttrLib;

/**
 * Conversions the workbook readers share: font sizes, cell border styles, cell fills and number
 * format codes as the files write them, into the values of the sheet model.
 */
public final class FontSizeUtils {

    /** The attribute row of cell fills in the shared attribute library. */
    private static final int CELL_FILL_ROW = 0x10000017;

    /** The model's pattern code of each workbook fill pattern 2 to 18 (the .xls chart reader's table). */
    private static final int[] PATTERN_CODES = {-1, -1, 1, 17, 24, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 32, 16, 8};

    private FontSizeUtils() {
    }

    /** A font size in points as the model keeps it: to the nearest half point, at least 1. */
    public static float toFontSize(float points) {
        float size = Math.round(points * 2f) / 2f;
        return size < 1f ? 1f : size;
    }

    /**
     * The model's border type (line[0], -1 for none) and width in points (line[1]) of a
     * workbook border style: 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair,
     * 8 medium dashed, 9 dash-dot, 10 medium dash-dot, 11 dash-dot-dot, 12 medium
     * dash-dot-dot, 13 slanted dash-dot.
     */
    public static void borderStyle(int style, float[] line) {
        float[][] table = {
                {-1, 0f}, {0, 0.75f}, {0, 1.5f}, {2, 0.5f}, {2, 0.5f}, {0, 2.25f}, {6, 0.75f}, {1, 0.25f},
                {2, 1.5f}, {4, 0.5f}, {4, 1.5f}, {5, 0.5f}, {5, 1.5f}, {4, 1.5f}};
        float[] v = style >= 0 && style < table.length ? table[style] : table[0];
        line[0] = v[0];
        line[1] = v[1];
    }

    /**
     * The workbook border style (1 to 13) nearest the model's line type and width, the inverse
     * of borderStyle; 0 for none (type -1).
     */
    public static int borderCode(int type, float width) {
        if (type < 0) {
            return 0;
        }
        float[] line = new float[2];
        int best = 1;
        float bestDifference = Float.MAX_VALUE;
        for (int code = 1; code <= 13; code++) {
            borderStyle(code, line);
            if ((int) line[0] == type) {
                float difference = Math.abs(line[1] - width);
                if (difference < bestDifference) {
                    bestDifference = difference;
                    best = code;
                }
            }
        }
        return best;
    }

    /**
     * The fill of a cell in the shared attribute library for a workbook fill pattern: 1 is a
     * solid fill in the foreground colour, 2 to 18 are the hatch patterns, kept under the model's
     * pattern code, in the foreground colour over the background colour.
     */
    public static int fillIndex(int pattern, Color foreground, Color background, SharedAttrLib lib) {
        if (pattern <= 0) {
            return -1;
        }
        if (pattern == 1) {
            return FillPaintKit.setSolidFill(lib, CELL_FILL_ROW, -1, false, -1, foreground, 0);
        }
        return FillPaintKit.setPatternFill(lib, CELL_FILL_ROW, -1, pattern < PATTERN_CODES.length ? PATTERN_CODES[pattern] : pattern, -1, foreground, -1, background, 0);
    }

    /** The workbook fill pattern (2 to 18) of a model pattern code, the inverse of fillIndex's; -1 for none. */
    public static int toWorkbookPattern(int code) {
        for (int i = 2; i < PATTERN_CODES.length; i++) {
            if (PATTERN_CODES[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A number format code as the model reads it: the escapes and quotes of a workbook's code
     * (\, and "text") kept, locale prefixes like [$-804] dropped, and "General" for an empty
     * code.
     */
    public static String normalizeFormat(String code) {
        if (code == null || code.trim().isEmpty()) {
            return "General";
        }
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < code.length()) {
            char c = code.charAt(i);
            if (c == '[' && i + 2 < code.length() && code.charAt(i + 1) == '$' && code.charAt(i + 2) == '-') {
                int end = code.indexOf(']', i);
                if (end > 0) {
                    i = end + 1;
                    continue;
                }
            }
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                if (end < 0) {
                    end = code.length() - 1;
                }
                b.append(code, i, end + 1);
                i = end + 1;
                continue;
            }
            b.append(c);
            i++;
        }
        return b.toString();
    }

    /**
     * The model's format code of a normalised code; buffer is scratch space the caller lends.
     * Each section of the code (positive; negative; zero; text) is kept; a lower-case "general"
     * becomes "General".
     */
    public static String convertFormat(String code, StringBuffer buffer) {
        buffer.setLength(0);
        String[] sections = code.split(";", -1);
        for (int i = 0; i < sections.length; i++) {
            if (i > 0) {
                buffer.append(';');
            }
            String s = sections[i];
            buffer.append("general".equalsIgnoreCase(s.trim()) ? "General" : s);
        }
        return buffer.toString();
    }

    /** The name of a workbook's built-in defined name, by its code in the NAME record. */
    public static String builtinName(int code) {
        String[] names = {"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria",
                "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
                "Sheet_Title", "_FilterDatabase"};
        return code >= 0 && code < names.length ? names[code] : "Name" + code;
    }

    /**
     * The size in points of an HTML or CSS font size: "12pt", "16px", "1.5em" (of 12 points),
     * "150%", the keywords xx-small ... xx-large, or the HTML sizes 1 to 7; -1 when none.
     */
    public static float parseFontSize(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim().toLowerCase();
        String[] keywords = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};
        float[] keywordSizes = {7.5f, 7.5f, 10f, 12f, 13.5f, 18f, 24f};
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].equals(t)) {
                return keywordSizes[i];
            }
        }
        try {
            if (t.endsWith("pt")) {
                return Float.parseFloat(t.substring(0, t.length() - 2).trim());
            }
            if (t.endsWith("px")) {
                return Float.parseFloat(t.substring(0, t.length() - 2).trim()) * 0.75f;
            }
            if (t.endsWith("em")) {
                return Float.parseFloat(t.substring(0, t.length() - 2).trim()) * 12f;
            }
            if (t.endsWith("%")) {
                return Float.parseFloat(t.substring(0, t.length() - 1).trim()) * 0.12f;
            }
            float v = Float.parseFloat(t);
            if (v >= 1 && v <= 7 && v == (int) v && !t.contains(".")) {
                float[] htmlSizes = {7.5f, 10f, 12f, 13.5f, 18f, 24f, 36f};
                return htmlSizes[(int) v - 1];
            }
            return v;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
