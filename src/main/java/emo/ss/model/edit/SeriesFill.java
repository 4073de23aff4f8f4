package emo.ss.model.edit;

import app.calc.function.FormulaUtil;

import emo.commonkit.number.FormatScanner;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Auto fill from the fill handle: the selection is dragged over more cells in one direction and the
 * cells it gains continue the selection's content, line by line (columns of a vertical fill, rows of
 * a horizontal one); the selection's cells on a line are that line's source. A single value is
 * copied, but a date goes on by one day a cell, a text ending in a number counts that number on by
 * one and a month or weekday name goes on to the next name; two or more numbers (dates included),
 * texts of one prefix ending in numbers, or names of one list, whose steps are equal go on with that
 * step; anything else repeats the source in turn, formulas with
 * their relative references moved. Dragged up or left (reverse), the series runs backwards.
 */
public class SeriesFill extends FillOperation {

    /** Text ending in a number: the prefix and the digits. */
    private static final Pattern NUMBERED_TEXT = Pattern.compile("(.*?)(\\d{1,15})");

    /**
     * Set by fillCells when the first value of a line stands earlier on that line (checked for fills
     * of at most 256 lines).
     */
    boolean hasRepeatedValue;
    /** Source positions along the fill: the selection's rows (vertical) or columns. */
    private final int sourceCount;

    SeriesFill(SpreadsheetBook book, boolean vertical, boolean reverse, int count, BasicRange target) {
        super(book, vertical);
        this.reverse = reverse;
        sourceCount = count;
        // Protection, links and conflicting references are checked as for the other fills; shapes are
        // not copied (their copy step is one cell, a series source may be longer).
        options = 20;
        if (fillState != null) {
            // The fill writes the dragged range, source included.
            fillState.ranges = new int[][] {{target.getStartColumn(), target.getStartRow(),
                    target.getEndColumn(), target.getEndRow()}};
            fillState.startRow = target.getStartRow();
            fillState.endRow = target.getEndRow();
            fillState.startCol = target.getStartColumn();
            fillState.endCol = target.getEndColumn();
        }
        int from = vertical ? target.getStartRow() : target.getStartColumn();
        int to = vertical ? target.getEndRow() : target.getEndColumn();
        single = count == 1;
        endData = reverse ? to - count + 1 : from + count - 1;
    }

    @Override
    protected int getOperationChar() {
        // The codes of the copy fills in the same direction: 0 down, 1 right, 2 up, 3 left.
        return vertical ? (reverse ? 2 : 0) : (reverse ? 3 : 1);
    }

    /** The recalculated ranges skip the source positions of each line. */
    @Override
    protected int getStep() {
        return sourceCount;
    }

    /** A plain block (no merge): one edit restores and refills all its lines. */
    @Override
    protected void onRangeApplied(int sheetNum, int startRow, int startCol, int endRow, int endCol, int[][] range) {
        if (undoEdit == null) {
            return;
        }
        int[] first = range[0];
        undoEdit.addEdit(new DragEdit(this, first[0], first[0] + range.length - 1, first[1], first[2], sourceCount,
                new int[] {sheetNum, needsConfirm ? 1 : 0}));
        FillHelper.fillSpan(first[0], range.length, first[1], first[2] - first[1] + 1, sourceCount);
    }

    @Override
    protected void fillSingle(int[] c, boolean initial, int shi) {
        int from = c[1];
        int to = c[2];
        int n = reverse ? to - endData + 1 : endData - from + 1;
        if (n <= 0 || n > to - from) {
            return;
        }
        if (initial && undoEdit != null) {
            // Lines of a fill that meets merged cells get their own edits.
            if (!reverse) {
                undoEdit.addEdit(new SingleAutoEdit(this, c, endData));
            }
            FillHelper.fillSpan(c[0], 1, from, to - from + 1, n);
        }
        int[] positions = new int[to - from + 1];
        for (int i = positions.length; --i >= 0;) {
            positions[i] = from + i;
        }
        int lines = Math.max(1, c[vertical ? 3 : 4]);
        for (int k = 0; k < lines; k++) {
            fillLine(c[0] + k, positions, n);
        }
    }

    /** Stretches range[start..end] of one line: the first stretch (the last when reversed) is the source. */
    @Override
    protected void fillGroup(int[][] range, int start, int end) {
        int total = 0;
        for (int k = start; k <= end; k++) {
            total += range[k][2] - range[k][1] + 1;
        }
        int[] source = range[reverse ? end : start];
        int n = source[2] - source[1] + 1;
        if (n >= total) {
            return;
        }
        int[] positions = new int[total];
        int p = 0;
        for (int k = start; k <= end; k++) {
            for (int x = range[k][1]; x <= range[k][2]; x++) {
                positions[p++] = x;
            }
        }
        if (undoEdit != null) {
            if (!reverse) {
                undoEdit.addEdit(new SameAutoEdit(this, range, start, end));
            }
            FillHelper.fillValues(range, start, end, n);
        }
        fillLine(range[start][0], positions, n);
    }

    /**
     * Fills one line over positions (ascending): the first n (the last n when reversed) are the
     * source, every other position gets the series value at its index or, without a series, the
     * source value at the same place of the repeat.
     */
    private void fillLine(int line, int[] positions, int n) {
        int len = positions.length;
        int s0 = reverse ? len - n : 0;
        Series series = seriesOf(line, positions, s0, n);
        Object[] targets = new Object[len];
        byte[] spans = new byte[len];
        if (series != null) {
            if (reverse) {
                series.setRange(targets, spans, 0, s0 - 1);
            } else {
                series.setRange(targets, spans, s0 + n, len - 1);
            }
        }
        for (int k = 0; k < len; k++) {
            if (k >= s0 && k < s0 + n) {
                continue;
            }
            int p = positions[k];
            // With hidden rows or columns confirmed at the start, those keep their contents.
            if (needsConfirm && (vertical ? sheet.isRowHide(p) : sheet.isColumnHide(p))) {
                continue;
            }
            int sp = positions[s0 + Math.floorMod(k - s0, n)];
            int row = vertical ? p : line;
            int col = vertical ? line : p;
            int srcRow = vertical ? sp : line;
            int srcCol = vertical ? line : sp;
            loadCell(srcCol, srcRow);
            Object value = spans[k] == 5 ? series.createValue(false, cellValue, k)
                    : copyValue(cellValue, srcRow, srcCol, row, col);
            CellModel existing = sheet.getEntireCell(row, col) == null ? null : sheet.getCell(row, col);
            currentCell = makeCell(currentCell, value, existing);
            setCurrentCell(col, row);
        }
    }

    private Object copyValue(Object value, int srcRow, int srcCol, int row, int col) {
        if (value instanceof SheetFormula) {
            return FormulaUtil.shiftFormulaCopy((SheetFormula) value, row - srcRow, col - srcCol, sheet, srcRow,
                    srcCol, true, false);
        }
        if (value instanceof Picture) {
            return ((Picture) value).clone(sheet, -1, sheet, -1, 0);
        }
        return value;
    }

    /** The series the n source values of the line make, or null when the source is repeated. */
    private Series seriesOf(int line, int[] positions, int s0, int n) {
        double[] values = new double[n];
        int[] offsets = new int[n];
        Series series = null;
        for (int i = 0; i < n; i++) {
            int p = positions[s0 + i];
            Series s = Series.of(sheet.getCellValue(vertical ? p : line, vertical ? line : p));
            if (s == null || series != null && !series.isCompatible(s)) {
                return null;
            }
            if (series == null) {
                series = s;
            }
            values[i] = s.first;
            offsets[i] = i;
        }
        if (n == 1) {
            int p = positions[s0];
            // A single number is copied, a single date steps by a day.
            if (series.prefix == null && series.list == null
                    && !book.isDateTimeFormate(sheet.getAttribute(vertical ? p : line, vertical ? line : p))) {
                return null;
            }
            series.step = 1;
        } else {
            double step = series.computeStep(values, offsets);
            if (step == Double.MAX_VALUE) {
                return null;
            }
            series.step = step;
        }
        // The value at index 0 of the line.
        series.first = values[0] - s0 * series.step;
        return series;
    }

    /**
     * A linear series over the indexes of a line: numbers, text of one prefix ending in a number, or
     * names of a list the code holds (month and weekday names, whole or their first three letters).
     */
    private static final class Series extends FillStrategy {

        private static final String[][] LISTS = {FormatScanner.MONTHS, FormatScanner.DAYS};

        /** null for numbers and list names. */
        private final String prefix;
        /** Width of a zero-padded number in the text (0: not padded); for list names, 3 when abbreviated. */
        private final int digits;
        /** The list of a list name, else null. */
        private final String[] list;
        private double first;

        private Series(String prefix, int digits, double value) {
            this(prefix, digits, value, null);
        }

        private Series(String prefix, int digits, double value, String[] list) {
            this.prefix = prefix;
            this.digits = digits;
            this.list = list;
            first = value;
        }

        /** The series kind of a cell value with the value as its start, or null for values no series continues. */
        static Series of(Object value) {
            if (value instanceof Number) {
                return new Series(null, 0, ((Number) value).doubleValue());
            }
            if (value instanceof String) {
                for (String[] names : LISTS) {
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equalsIgnoreCase((String) value)) {
                            return new Series(null, 0, i, names);
                        }
                        if (names[i].substring(0, 3).equalsIgnoreCase((String) value)) {
                            return new Series(null, 3, i, names);
                        }
                    }
                }
                Matcher m = NUMBERED_TEXT.matcher((String) value);
                if (m.matches()) {
                    String number = m.group(2);
                    return new Series(m.group(1), number.length() > 1 && number.charAt(0) == '0' ? number.length() : 0,
                            Long.parseLong(number));
                }
            }
            return null;
        }

        @Override
        protected void setRange(Object[] targets, byte[] spans, int m, int n) {
            setLinear(targets, spans, m, n, first + m * step, step);
        }

        @Override
        protected boolean isCompatible(FillStrategy other) {
            if (!(other instanceof Series)) {
                return false;
            }
            Series o = (Series) other;
            if (list != null || o.list != null) {
                return list == o.list && digits == o.digits;
            }
            return prefix == null ? o.prefix == null : prefix.equals(o.prefix);
        }

        @Override
        protected Object createValue(boolean dval, Object value, int pos) {
            // Rounded to 16 significant digits, so 0.1 steps give 0.3 and not 0.30000000000000004.
            double d = new BigDecimal(first + pos * step).round(MathContext.DECIMAL64).doubleValue();
            if (list != null) {
                String name = list[(int) Math.floorMod(Math.round(d), (long) list.length)];
                return digits == 3 ? name.substring(0, 3) : name;
            }
            if (prefix == null) {
                return toCellNumber(d);
            }
            StringBuilder sb = new StringBuilder(Long.toString(Math.abs(Math.round(d))));
            while (sb.length() < digits) {
                sb.insert(0, '0');
            }
            return prefix + sb;
        }
    }
}
