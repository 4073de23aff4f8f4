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

    /**
     * After count cached rows of an external book were stored from row on the sheet of external
     * references (XLSXToSS.readREFRow). Those rows hold values only: nothing on them is measured
     * or laid out, so nothing is updated.
     */
    public static void updateRow(DoorsSheet sheet, int row, int count) {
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
        int[] size = paperSize >= 1 && paperSize <= DoorsUnitUtil.PAPER_SIZES.length ? DoorsUnitUtil.PAPER_SIZES[paperSize - 1] : DoorsUnitUtil.PAPER_SIZES[8];
        int width = landscape ? size[1] : size[0];
        int height = landscape ? size[0] : size[1];
        sheet.setDoorsUnit(row, DoorsUnitUtil.PAPER_WIDTH, Double.valueOf(width));
        sheet.setDoorsUnit(row, DoorsUnitUtil.PAPER_HEIGHT, Double.valueOf(height));
    }

    /**
     * The row of the pane that starts at a sheet view's split, as the readers store it
     * (CellRecordReader, XLSXToSS): slot 7 of the view row is the pane state fz (12/3 both splits,
     * 8/2 vertical only, 4/1 horizontal only; frozen/split) and slots 14, 15 and 16 hold the rows
     * of the right, bottom and bottom-right panes ({top row, left column, ...}); -1 when there is
     * none.
     */
    public static int getPaneIndex(int fz, int viewRow, DoorsSheet sheet) {
        int slot;
        if (fz == 12 || fz == 3) {
            slot = 16;
        } else if (fz == 8 || fz == 2) {
            slot = 14;
        } else if (fz == 4 || fz == 1) {
            slot = 15;
        } else {
            return -1;
        }
        Object pane = sheet.getCellObject(viewRow, slot);
        return pane instanceof Integer ? ((Integer) pane).intValue() : -1;
    }
}
