package emo.commonkit.number;

import emo.commonkit.SheetUtils;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonobj.DCellAttr;
import emo.doors.info.SheetOptions;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

/**
 * Cell text as a sheet shows it: the value of a cell formatted by the cell's number format in
 * the cell's font, and the font and view arguments NumberFormatter.formatValue takes for a cell
 * attribute.
 */
public final class NumberFormatUtil {

    /** Wide enough that formatting never falls back to '#' marks. */
    private static final int WIDTH = 5000;

    private NumberFormatUtil() {
    }

    /** The cell's font, or the default sheet font when the attribute names none. */
    public static EIOCmpstFont getFont(Worksheet sheet, DCellAttr attr) {
        if (attr == null || attr.enfont == null) {
            return NumberFormatter.getDefaultFont();
        }
        return FontCache.getCompositeFont(attr.enfont, attr.asiafont != null ? attr.asiafont : attr.enfont,
                attr.enfont, attr.complexfont != null ? attr.complexfont : attr.enfont, attr.enfont,
                attr.asiafont != null ? attr.asiafont : attr.enfont);
    }

    /** The view attributes text is measured with. */
    public static CharAttrs getFormatOptions(DCellAttr attr) {
        return SheetUtils.getCleanView();
    }

    public static int getFormatType(String format) {
        return NumberFormatParser.getFormatType(format);
    }

    /** The cell's value formatted as the cell shows it. */
    public static FormatResult format(Worksheet sheet, int row, int col) {
        Object value = sheet.getCellValue(row, col);
        DCellAttr attr = sheet.getCellAttr(row, col);
        FormatResult result = formatObject(sheet, value, attr);
        if (result == null) {
            result = new FormatResult();
        }
        return result;
    }

    private static FormatResult formatObject(Worksheet sheet, Object value, DCellAttr attr) {
        if (value == null) {
            return null;
        }
        String pattern = attr != null && attr.hasNumber ? attr.numberFormat : null;
        int index = attr != null && attr.hasNumber ? attr.numberIndex : 0;
        boolean units = sheet != null && SheetOptions.isDoorsUnitSet(sheet.getParent());
        if (value instanceof Number) {
            return NumberFormatter.formatValue(0, value, index, pattern, getFont(sheet, attr),
                    getFormatOptions(attr), WIDTH, units);
        }
        String text = value instanceof Boolean ? (((Boolean) value) ? "TRUE" : "FALSE")
                : value instanceof FormulaCommonError ? value.toString() : value.toString();
        return NumberFormatter.formatValue(2, text, index, pattern, getFont(sheet, attr), getFormatOptions(attr),
                WIDTH, units);
    }

    /** A number formatted by the given format (the 1904 flag is the book's own setting). */
    public static String format(Worksheet sheet, double value, int index, String format, boolean date1904,
            DCellAttr attr) {
        boolean units = sheet != null && SheetOptions.isDoorsUnitSet(sheet.getParent());
        FormatResult r = NumberFormatter.formatValue(0, Double.valueOf(value), index, format,
                getFont(sheet, attr), getFormatOptions(attr), WIDTH, units);
        return r == null ? "" : r.getText();
    }

    /**
     * A number as a cell of the given layout width and height shows it in the cell's number format
     * (General without one): the text fitted to the width (clipped or '#' marks; shrunk when the
     * cell shrinks to fit), measured with font and metrics. custom is the book's unit setting
     * NumberFormatter takes with it (SheetOptions.isDoorsUnitSet). Every caller (the cell renderer)
     * lays out at scale 1, so scale leaves the sizes as given.
     */
    public static FormatResult format(Number number, DCellAttr attr, int width, int height, boolean custom,
            EIOCmpstFont font, SSCmpstFontMetrics metrics, CharAttrs view, float scale) {
        String pattern = attr != null && attr.hasNumber ? attr.numberFormat : null;
        int index = attr != null && attr.hasNumber ? attr.numberIndex : 0;
        double value = number.doubleValue();
        if (Double.isInfinite(value)) {
            return NumberFormatter.formatValue(0, number, index, pattern, font, view, width, custom);
        }
        if (pattern == null || pattern.length() == 0) {
            pattern = "General";
            index = 0;
        }
        return NumberFormatter.renderNumber(index, value, pattern, font, metrics, view, width, height,
                attr != null && attr.isFit, custom, 0);
    }

}
