/*
 * Static helpers for color-based filtering that read a cell's fill and font colors after
 * conditional formatting has been applied to a caller-supplied DCellAttr. findFillIndex and
 * getSharedFillAttr turn fill indexes into Paint objects through FillPaintKit, and
 * matchesCellColor compares font colors, including each run of rich text, with a target color.
 */
package app.sheet.cellcolor;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

import emo.commonkit.FillPaintKit;
import emo.commonobj.DCellAttr;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.filter.FilterUtils;
import emo.ss.kit.ComposeElementKit;
import emo.ss.model.format.ConditionalFormatUtil;

import java.util.ArrayList;

/**
 * 单元格的背景颜色和字体颜色工具方法类。
 */
public class CellColorUtil {

    /**
     * 通过row column得到background
     *
     * @return -1 没有background
     */
    public static int findFillIndex(Worksheet sheet, int rowIndex, int colIndex, SharedAttrLib lib, DCellAttr curAttr) {
        Worksheet active = sheet;
        int row = rowIndex;
        int col = colIndex;
        SharedAttrLib lib2 = lib;
        DCellAttr attr = curAttr;
        // Writes conditional formatting results into the caller's attr, so later reads of attr see
        // the effective format.
        ConditionalFormatUtil.fillCellAttr(active, row, col, attr);
        if (attr != null) {
            int fillIndex = attr.fillIndex;
            // An index below 1, or one for which no paint can be built from lib, is reported as no
            // background.
            if (fillIndex >= 1 && FillPaintKit.createDefaultFillPaint(lib2, 0x1000_0017, fillIndex) != null) {
                return fillIndex;
            }
        }
        return -1;
    }

    /**
     * 通过ID 得到背景
     *
     * @return PaintSource
     */
    public static Paint getSharedFillAttr(SpreadsheetBook currentBook, int id) {
        SpreadsheetBook book = currentBook;
        // The shared attribute library is taken from the book's parent, so the book must have one.
        return FillPaintKit.createDefaultFillPaint(book.getParent().getSharedAttrLib(), 0x1000_0017, id);
    }

    /**
     * 通过row column检查单元格的字体颜色是否与color相符；color为负时，没有字体颜色的单元格视为相符。
     */
    public static boolean matchesCellColor(Worksheet currentSheet, int row, int col, long x, DCellAttr readCurAttr) {
        Worksheet sheet = currentSheet;
        int row1 = row;
        int col1 = col;
        long color = x;
        DCellAttr attr = readCurAttr;
        Object value = FilterUtils.unwrapValue(sheet.getCellValue(row1, col1));
        ConditionalFormatUtil.fillCellAttr(sheet, row1, col1, attr);
        if (value instanceof ComposeElement) {
            ArrayList colors = ComposeElementKit.getFontColors(sheet, (ComposeElement) value);
            int length = colors.size();
            for (int i = 0; i < length; i++) {
                Color pcolor = (Color) colors.get(i);
                if (pcolor != null && !pcolor.equals(Theme.shadowColor)) {
                    // getRGB is masked to an unsigned 32-bit value to compare with the long:
                    // opaque red, -65536, becomes 0xFFFF0000, which is 4294901760.
                    if (color > 0 && (pcolor.getRGB() & 0xffffffffL) == color) {
                        return true;
                    }
                }
            }
            // Rich text with no colors matches only a negative target; if colors exist but none
            // match, even a negative target gives false.
            if (length == 0) {
                return color < 0;
            }
        } else {
            if (attr != null) {
                Color attrColor = attr.fontColor;
                if (attrColor != null && !attrColor.equals(Theme.shadowColor)) {
                    // A plain cell with a usable font color matches only that exact color; with
                    // none, only a negative target matches.
                    return (attr.fontColor.getRGB() & 0xffffffffl) == color;
                }
            }
            if (color < 0) {
                return true;
            }
        }
        return false;
    }

}
