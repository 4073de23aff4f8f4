package emo.ss.model.edit;

import com.android.java.awt.Rectangle;

import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ValidationRange;
import emo.ss.model.copy.RangeCopyHelper;

import java.util.Vector;

/**
 * The fill's pass over what cells carry beside their values and formats: the data validations and
 * conditional formats of each line's source cells are copied over the line's targets, as a paste
 * copies them, each copy with its undo edit in the fill's compound edit. prepare names the sheet
 * and the direction (a null sheet ends the pass), applyRanges the area the fill writes: nothing is
 * copied when no validation or conditional format of the sheet meets that area.
 */
final class FillHelper {

    private static Worksheet sheet;
    private static boolean vertical, reverse;
    /** true when a validation or conditional format of the sheet meets the area of the fill. */
    private static boolean active;

    private FillHelper() {
    }

    static void prepare(Worksheet s, boolean verticalFill, boolean reverseFill) {
        sheet = s;
        vertical = verticalFill;
        reverse = reverseFill;
        active = false;
    }

    /**
     * The area of the fill on the prepared sheet: with initial the ranges are rectangles {startColumn,
     * startRow, endColumn, endRow}, else line entries {line, start, end, width, height} (absorbed
     * entries have a negative width).
     */
    static void applyRanges(int[][] r, boolean initial) {
        active = false;
        if (sheet == null || r == null) {
            return;
        }
        for (int[] e : r) {
            if (e == null || !initial && e[3] < 0) {
                continue;
            }
            int sc, sr, ec, er;
            if (initial) {
                sc = e[0];
                sr = e[1];
                ec = e[2];
                er = e[3];
            } else if (vertical) {
                sc = e[0];
                ec = e[0] + e[3] - 1;
                sr = e[1];
                er = e[2];
            } else {
                sr = e[0];
                er = e[0] + e[4] - 1;
                sc = e[1];
                ec = e[2];
            }
            if (meets(sc, sr, ec, er)) {
                active = true;
                return;
            }
        }
    }

    private static boolean meets(int sc, int sr, int ec, int er) {
        Vector validations = sheet.getValidationVector();
        if (validations != null) {
            for (int i = validations.size(); --i >= 0;) {
                Rectangle v = ((ValidationRange) validations.get(i)).getRectangle();
                if (v.x <= ec && v.x + v.width - 1 >= sc && v.y <= er && v.y + v.height - 1 >= sr) {
                    return true;
                }
            }
        }
        Vector<ConditionalFormat> formats = sheet.getConditionalFormatVector();
        if (formats != null) {
            for (int i = formats.size(); --i >= 0;) {
                for (BasicRange b : formats.get(i).getRanges()) {
                    if (b.getStartColumn() <= ec && b.getEndColumn() >= sc && b.getStartRow() <= er
                            && b.getEndRow() >= sr) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lines line..line + lineCount - 1 over length positions from from: the first step positions
     * (the last when the fill is reversed) are the source, the others its targets.
     */
    static void fillSpan(int line, int lineCount, int from, int length, int step) {
        if (!active || step <= 0 || length <= step) {
            return;
        }
        copy(line, lineCount, reverse ? from + length - step : from, step, reverse ? from : from + step, length - step);
    }

    /**
     * A group of entries range[startAt..endAt] of one line: the first span positions of the first
     * entry (the last of the last entry when reversed) are the source, the rest of the entries its
     * targets.
     */
    static void fillValues(int[][] range, int startAt, int endAt, int span) {
        if (!active || span <= 0) {
            return;
        }
        int[] first = range[startAt];
        int lines = vertical ? first[3] : first[4];
        int src = reverse ? range[endAt][2] - span + 1 : first[1];
        for (int k = startAt; k <= endAt; k++) {
            int b = range[k][1];
            int e = range[k][2];
            if (reverse && k == endAt) {
                e -= span;
            } else if (!reverse && k == startAt) {
                b += span;
            }
            if (e >= b) {
                copy(first[0], lines, src, span, b, e - b + 1);
            }
        }
    }

    private static void copy(int line, int lines, int src, int srcLength, int dst, int dstLength) {
        UndoEdit2 v, c;
        if (vertical) {
            v = RangeCopyHelper.copyValidations(sheet, sheet, src, line, srcLength, lines, dst, line, dstLength,
                    lines, false);
            c = RangeCopyHelper.copyConditionalFormats(sheet, sheet, src, line, srcLength, lines, dst, line,
                    dstLength, lines, false);
        } else {
            v = RangeCopyHelper.copyValidations(sheet, sheet, line, src, lines, srcLength, line, dst, lines,
                    dstLength, false);
            c = RangeCopyHelper.copyConditionalFormats(sheet, sheet, line, src, lines, srcLength, line, dst,
                    lines, dstLength, false);
        }
        if (FillOperation.undoEdit != null) {
            if (v != null) {
                FillOperation.undoEdit.addEdit(v);
            }
            if (c != null) {
                FillOperation.undoEdit.addEdit(c);
            }
        }
    }
}
