package emo.fc.biff;

import app.doc.DoorsUnitUtil;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import emo.doors.DoorsSheet;

/**
 * Font measures and paper sizes the workbook readers and writers share: the width of a font's
 * digit (the unit of column widths), East Asian font names, and the page size of a paper code.
 */
public final class FontMetricsUtil {

    /** Width and height in points of the paper codes 1 to 38 of a workbook's page setup. */
    private static final int[][] PAPER_SIZES = {
            {612, 792}, {612, 792}, {792, 1224}, {1224, 792}, {612, 1008}, {396, 612}, {522, 756},
            {842, 1191}, {595, 842}, {595, 842}, {420, 595}, {729, 1032}, {516, 729}, {612, 936},
            {610, 780}, {720, 1008}, {792, 1224}, {612, 792}, {279, 639}, {297, 684}, {324, 747},
            {342, 792}, {360, 828}, {1224, 1584}, {1584, 2448}, {2448, 3168}, {312, 624}, {459, 649},
            {1298, 1837}, {649, 918}, {323, 459}, {323, 649}, {709, 1001}, {499, 709}, {499, 354},
            {312, 652}, {279, 540}, {261, 468}};

    private static final String[] ASIAN_FONTS = {"simsun", "nsimsun", "simhei", "kaiti", "fangsong", "microsoft yahei",
            "dengxian", "mingliu", "pmingliu", "ms mincho", "ms pmincho", "ms gothic", "ms pgothic", "meiryo",
            "batang", "gulim", "dotum", "gungsuh", "malgun gothic", "yu gothic", "yu mincho"};

    private FontMetricsUtil() {
    }

    /** The font of a workbook's default style. */
    public static Font createFont(String name, int size) {
        return new Font(name, Font.PLAIN, size);
    }

    /** The width in pixels of the digit 0 in the font: the unit of a workbook's column widths. */
    public static int charWidth(String name, int size) {
        int width = new FontMetrics(createFont(name, size)).charWidth('0');
        return width > 0 ? width : Math.max(1, (size * 7 + 5) / 10);
    }

    /** The width in pixels of the text in the default font of the given size. */
    public static int stringWidth(String text, int size) {
        return new FontMetrics(createFont("SansSerif", size)).stringWidth(text);
    }

    /** Whether the font is an East Asian one: its name has East Asian letters or is a known one. */
    public static boolean isAsianFont(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) >= 0x2e80) {
                return true;
            }
        }
        String n = name.trim().toLowerCase();
        for (String f : ASIAN_FONTS) {
            if (n.equals(f) || n.equals("@" + f)) {
                return true;
            }
        }
        return false;
    }

    /** A page margin as the sheet keeps it (points) in inches. */
    public static double toInches(double margin) {
        return margin / 72.0;
    }

    /** Sets the page width and height of the paper code in the page setup row; A4 for an unknown code. */
    public static void applyPaperSize(int paperSize, int row, DoorsSheet sheet) {
        applyPaperSize(paperSize, row, sheet, false);
    }

    /** As applyPaperSize, turned to landscape when landscape is set. */
    public static void applyPaperSize(int paperSize, int row, DoorsSheet sheet, boolean landscape) {
        int[] size = paperSize >= 1 && paperSize <= PAPER_SIZES.length ? PAPER_SIZES[paperSize - 1] : PAPER_SIZES[8];
        int width = landscape ? size[1] : size[0];
        int height = landscape ? size[0] : size[1];
        sheet.setDoorsUnit(row, DoorsUnitUtil.PAPER_WIDTH, Double.valueOf(width));
        sheet.setDoorsUnit(row, DoorsUnitUtil.PAPER_HEIGHT, Double.valueOf(height));
    }
}
