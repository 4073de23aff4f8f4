package emo.commonkit.font;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in metrics of a font family that documents name and devices may lack, at size 50: ascent,
 * descent, leading, widest advance, units per em, the OS/2 ascent and descent, and the advance of
 * each character per style. No metric table ships in this tree (the fonts' tables are not part of
 * it), so find gives null for every family and the callers measure with the device's fonts.
 */
public final class FontMetricsData {

    private static final Map<String, FontMetricsData> TABLES = new HashMap<>();

    private float ascent;
    private float descent;
    private float leading;
    private float maxAdvance;
    private int unitsPerEm;
    private int[] verticalMetrics;
    /** Advances per style (0 plain, 1 bold, 2 italic, 3 bold italic), indexed by character. */
    private float[][] charWidths;
    /** The one advance of a monospaced family per style; -2 when the family is not monospaced. */
    private float[] monospacedWidths;

    /** The built-in metrics of family, or null. */
    public static FontMetricsData find(String family) {
        return family == null ? null : TABLES.get(family);
    }

    public static boolean isKnownFamily(String family) {
        return find(family) != null;
    }

    /** Whether a substitute family can be measured: it has built-in metrics or the device has it. */
    public static boolean isValidName(String family) {
        return isKnownFamily(family) || (family != null && FontUtil.isAvailableFont(family));
    }

    public float getAscent() {
        return ascent;
    }

    public float getDescent() {
        return descent;
    }

    public float getLeading() {
        return leading;
    }

    public float getMaxAdvance() {
        return maxAdvance;
    }

    public int getUnitsPerEm() {
        return unitsPerEm;
    }

    public int[] getVerticalMetrics() {
        return verticalMetrics;
    }

    public float getMonospacedWidth(int style) {
        return monospacedWidths == null ? -2 : monospacedWidths[style & 3];
    }

    /** The advance of c in style; -1 when the table has none for it. */
    public float getCharWidth(char c, int style) {
        float[] widths = charWidths == null ? null : charWidths[style & 3];
        return widths != null && c < widths.length ? widths[c] : -1;
    }
}
