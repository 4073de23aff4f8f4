/*
 * Static helpers for sheet rendering and pivot-table work. They draw the plus/minus indicator box,
 * copy a number format shared down a source column onto pivot data fields, and aggregate a range
 * of values. Aggregation goes through aggregate, which maps an operation code to one routine, each
 * working on the half-open range [b, e). Row filtering applies the value conditions first and
 * passes the surviving matrix to the date conditions. Both steps treat filteredItems as rows
 * indexed by field and columns by record position, and remove failing positions from every row
 * together. Other helpers choose a unique default pivot name, read a stored integer option and
 * test whether any non-table field is filtered.
 */
package emo.ss.model.render;

import app.formula.parser.FormulaParser2;

import com.android.java.awt.Color;
import com.android.java.awt.GradientPaint;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;

import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.info.SheetOptions;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.validation.ListItemData;
import emo.spreadsheet.Sheet;
import emo.ss.filter.DateRangeUtil;
import emo.ss.filter.FilterUtils;

import java.lang.reflect.Array;
import java.util.Vector;

public class SheetUtil {
    /**
     * Public mutable statics shared by every indicator icon, so reassigning one changes all later
     * drawings.
     */
    public static Color borderColor = new Color(-5854029);
    public static Color gradientEnd = new Color(-1051913);
    public static Color gradientStart = new Color(-65537);

    /**
     * Draws a rounded square of side size with a vertical gradient fill and a black minus;
     * vertical adds the upright stroke, making a plus.
     */
    public static void drawIndicatorIcon(Graphics2D g, int x, int y, int size, boolean vertical) {
        new Color(-65537);
        // The caller's color and paint are saved here and restored at the end, so the Graphics2D
        // state is unchanged afterwards.
        Color oldColor = g.getColor();
        Paint oldPaint = g.getPaint();
        g.setColor(borderColor);
        // Corner arc is a third of the side, e.g. 4 for size 12.
        int arc = size / 3;
        g.drawRoundRect(x, y, size, size, arc, arc);
        g.setPaint(new GradientPaint((float) (x + 1), (float) (y + 1), gradientStart, (float) (x + 1), (float) ((y + size) - 1), gradientEnd));
        // The fill is inset by one pixel so the border drawn above stays visible.
        g.fillRoundRect(x + 1, y + 1, size - 1, size - 1, arc, arc);
        g.setColor(Color.BLACK);
        // Strokes sit at half the side, e.g. 6 pixels in for size 12, and stop 2 pixels short of
        // the far edge.
        int d2 = size / 2;
        if (vertical) {
            // plus sign: horizontal and vertical stroke
            g.drawLine(x + 1, y + d2, (x - 2) + size, y + d2);
            g.drawLine(d2 + x, y + 1, d2 + x, (y - 2) + size);
        } else {
            // minus sign: horizontal stroke only
            g.drawLine(x + 1, y + d2, (x - 2) + size, y + d2);
        }
        g.setColor(oldColor);
        g.setPaint(oldPaint);
    }

    /**
     * For each column r from startCol to endCol, scans rows row + 1 through lastRow. Empty cells
     * are skipped, and every filled cell must carry a number format with the same index and the
     * same format string. Only a scan that reaches past lastRow sets fmtValid, so any mismatch or
     * unformatted cell leaves the column unchanged. For example, indexes 14, empty, 14 give
     * fmtValid 14.
     */
    public static void applyNumberFormat(Worksheet sheet, int row, int lastRow, int startCol, int endCol, PivotDataModel data) {
        CellAttrSource styleMgr = sheet.getBook().getLibSet();
        int r = startCol;
        while (r <= endCol) {
            String fmtStr = null;
            int fmtID = -1;
            int fmtValid = -1;
            // Starts one row below row, so the cell at row itself never takes part.
            int k = row + 1;
            while (true) {
                if (k > lastRow) {
                    // every filled cell of the column shares the same number format
                    fmtValid = fmtID;
                    break;
                }
                if (sheet.getCellValue(k, r) != null) {
                    int attrID = sheet.getEntireAttrIndex(k, r);
                    if (attrID == -1) {
                        break;
                    }
                    DCellAttr attr = styleMgr.getCellAttr(attrID);
                    // A cell with no attribute record or no number format ends the scan for this
                    // column.
                    if (attr == null || !attr.hasNumber) {
                        break;
                    } else if (fmtID == -1) {
                        fmtID = attr.numberIndex;
                        fmtStr = attr.numberFormat;
                    } else if (fmtID != attr.numberIndex) {
                        break;
                    } else if (fmtStr != null && attr.numberFormat != null && !fmtStr.equals(attr.numberFormat)) {
                        break;
                    }
                }
                k++;
            }
            // An all-empty column leaves fmtID at -1, and index 0 also fails this test, so neither
            // updates a field.
            if (fmtValid > 0) {
                // Data fields are matched to columns by offset from startCol, so there must be at
                // least endCol - startCol + 1 of them.
                data.getDataFields().get(r - startCol).setDataTypeAndFormat(fmtValid, fmtStr);
            }
            r++;
        }
    }

    /**
     * Non-numbers are skipped, but the first error value aborts the sum and returns
     * FormulaCommonError.getError(8). An empty range gives 0.0.
     */
    static Object sum(Vector<Object> values, int b, int e) {
        double d2 = 0.0d;
        while (b < e) {
            Object obj = values.get(b);
            if (obj instanceof Number) {
                d2 += ((Number) obj).doubleValue();
            } else if (obj instanceof FormulaCommonError) {
                return FormulaCommonError.getError(8);
            }
            b++;
        }
        return Double.valueOf(d2);
    }

    /**
     * Unlike sum, error values are ignored here; only Numbers count. For example [2, "x", 4] gives
     * 3.0, and a range with no numbers returns FormulaCommonError.getError(8).
     */
    static Object average(Vector<Object> values, int b, int e) {
        double sum = 0.0d;
        int count = 0;
        while (b < e) {
            Object obj = values.get(b);
            if (obj instanceof Number) {
                sum += ((Number) obj).doubleValue();
                count++;
            }
            b++;
        }
        return count == 0 ? FormulaCommonError.getError(8) : Double.valueOf(sum / ((double) count));
    }

    /**
     * forMax true gives the largest number and false the smallest; the first number seeds ret, and
     * a range without numbers returns 0.0.
     */
    static Object maxValue(boolean forMax, Vector<Object> values, int b, int e) {
        double ret = 0.0d;
        int i = 0;
        while (b < e) {
            Object obj = values.get(b);
            if (obj instanceof Number) {
                double cv = ((Number) obj).doubleValue();
                if (i == 0) {
                    ret = cv;
                    i = 1;
                }
                // For the minimum, forMax is false, so any cv not greater than ret replaces it.
                // Over [5, 3], ret starts at 5, then 3 > 5 is false, which equals forMax, so ret
                // becomes 3.
                if (forMax == (cv > ret)) {
                    ret = cv;
                }
            }
            b++;
        }
        return Double.valueOf(ret);
    }

    static Object product(Vector<Object> values, int b, int e) {
        // Only a reversed range returns Integer 0; an empty range [b, b) skips the loop and
        // returns 1.0.
        if (e - b < 0) {
            return Integer.valueOf(0);
        }
        double p = 1.0d;
        while (b < e) {
            Object obj = values.get(b);
            if (obj instanceof Number) {
                p *= ((Number) obj).doubleValue();
            }
            b++;
        }
        return Double.valueOf(p);
    }

    /**
     * Counts only Number entries, as a Long.
     */
    static Object count(Vector<Object> values, int b, int e) {
        long c = 0;
        while (b < e) {
            if (values.get(b) instanceof Number) {
                c++;
            }
            b++;
        }
        return Long.valueOf(c);
    }

    /**
     * Counts entries that are neither null nor the empty string literal, whatever their type.
     */
    static Object countNonEmpty(Vector<Object> values, int b, int e) {
        long c = 0;
        while (b < e) {
            Object o = values.get(b);
            if (!(o == null || o == "")) {
                c++;
            }
            b++;
        }
        return Long.valueOf(c);
    }

    /**
     * Codes 7 and 9 divide by n(n - 1) and codes 8 and 10 by n squared; 7 and 8 take the square
     * root. All four use the shortcut n * sum of squares - (sum)^2. For [1, 2, 3], n = 3, sum of
     * squares 14 and sum 6 give 42 - 36 = 6, so code 9 returns 6 / 6 = 1.0 and code 10 returns 6 /
     * 9.
     */
    static Object computeDeviation(Vector<Object> values, int op, int b, int e) {
        int count = 0;
        // An empty or reversed range returns Integer 0 rather than an error.
        if (e - b <= 0) {
            return Integer.valueOf(0);
        }
        // Non-numbers are overwritten with Integer 0 in the caller's vector, so they count as
        // zeros in n and the vector stays changed afterwards.
        for (int i2 = b; i2 < e; i2++) {
            if (!(values.get(i2) instanceof Number)) {
                values.set(i2, Integer.valueOf(0));
            }
        }
        int s = e;
        double avg = 0.0d;
        double fx = 0.0d;
        // Walks from e - 1 down to b; avg accumulates the sum of squares and fx the plain sum.
        while (true) {
            int s2 = s - 1;
            if (s > b) {
                if (values.get(s2) instanceof Number) {
                    count++;
                    double t = ((Number) values.get(s2)).doubleValue();
                    avg += t * t;
                    fx += t;
                }
                s = s2;
            } else {
                // Codes 7 and 9 divide by n - 1, so a single value returns the error here instead
                // of dividing by zero.
                if (count == 0 || (count == 1 && (op == 7 || op == 9))) {
                    return FormulaCommonError.getError(8);
                }
                double div = (((double) count) * avg) - (fx * fx);
                switch (op) {
                    case 7:
                        return Double.valueOf(Math.sqrt(div / ((double) (count * (count - 1)))));
                    case 8:
                        return Double.valueOf(Math.sqrt(div / ((double) (count * count))));
                    case 9:
                        return Double.valueOf(div / ((double) (count * (count - 1))));
                    case 10:
                        return Double.valueOf(div / ((double) (count * count)));
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * An empty vector returns null before any range check. Codes are 0 sum, 1 non-empty count, 2
     * average, 3 maximum, 4 minimum, 5 product, 6 numeric count and 7 to 10 deviation or variance;
     * any other code gives null.
     */
    public static Object aggregate(int op, Vector<Object> values, int b, int e) {
        if (values.size() == 0) {
            return null;
        }
        switch (op) {
            case 0:
                return sum(values, b, e);
            case 1:
                return countNonEmpty(values, b, e);
            case 2:
                return average(values, b, e);
            case 3:
                return maxValue(true, values, b, e);
            case 4:
                return maxValue(false, values, b, e);
            case 5:
                return product(values, b, e);
            case 6:
                return count(values, b, e);
            case 7:
            case 8:
            case 9:
            case 10:
                return computeDeviation(values, op, b, e);
            default:
                return null;
        }
    }

    /**
     * Each condition names a field through getKind. Every non-dirty item of that field is tested,
     * and a failing item marks each column of filteredItems[field] that holds its cell id. Marked
     * columns are then removed from all rows. The same array comes back if nothing was marked, and
     * null if everything was.
     */
    private static int[][] filterRowsByValue(PivotDataModel data, int[][] filteredItems, Vector<ListItemData> valueSelection) {
        if (valueSelection == null || valueSelection.size() < 1) {
            return filteredItems;
        }
        if (filteredItems == null) {
            return null;
        }
        // The column count comes from the first row, so filteredItems[0] must be non-null.
        int LENG = filteredItems[0].length;
        boolean[] selectedColumn = new boolean[LENG];
        int N = valueSelection.size();
        // Weg counts the columns still kept.
        int Weg = LENG;
        for (int i = 0; i < N; i++) {
            ListItemData ild = valueSelection.get(i);
            if (ild != null) {
                int field = valueSelection.get(i).getKind();
                LineItem cacheField = data.getLineItem(field);
                boolean enabled = cacheField.isEnabled();
                LineCell[] items = cacheField.getData();
                if (items != null) {
                    // For an enabled field with range bounds, its group is loaded before display
                    // values are read.
                    if (enabled && data.getCacheSource().getRangeBounds(field) != null) {
                        int groupIndex = data.getCacheSource().getFieldGroupIndex(field);
                        data.getCacheSource().loadFieldGroup(groupIndex);
                    }
                    // The first criterion's type comes from getColumnCount and its text from
                    // getLabel; the second uses getRowCount and getDisplayText.
                    int valueType1 = ild.getColumnCount();
                    String label1 = ild.getLabel();
                    Object labelValue1 = label1;
                    boolean patternMatching1 = FilterUtils.hasWildcard(label1);
                    // Without wildcards, an enabled field compares against the label parsed as a
                    // number. With wildcards, types 3 and 5 reduce the text to its literal prefix
                    // and turn pattern matching off, types 4 and 6 keep matching but compare
                    // against that prefix, and other types get a null value.
                    if (!patternMatching1) {
                        if (enabled) {
                            labelValue1 = FilterUtils.parseNumber(label1);
                        }
                    } else if (valueType1 != 3 && valueType1 != 5) {
                        if (valueType1 != 4 && valueType1 != 6) {
                            labelValue1 = null;
                        } else {
                            labelValue1 = FilterUtils.getLiteralPrefix(label1);
                        }
                    } else {
                        label1 = FilterUtils.getLiteralPrefix(label1);
                        labelValue1 = null;
                        patternMatching1 = false;
                    }
                    int valueType2 = ild.getRowCount();
                    String label2 = ild.getDisplayText();
                    boolean patternMatching2 = FilterUtils.hasWildcard(label2);
                    Object labelValue2 = label2;
                    if (!patternMatching2) {
                        if (enabled) {
                            labelValue2 = FilterUtils.parseNumber(label2);
                        }
                    } else if (valueType2 != 3 && valueType2 != 5) {
                        if (valueType2 != 4 && valueType2 != 6) {
                            labelValue2 = null;
                        } else {
                            labelValue2 = FilterUtils.getLiteralPrefix(label2);
                        }
                    } else {
                        label2 = FilterUtils.getLiteralPrefix(label2);
                        labelValue2 = null;
                        patternMatching2 = false;
                    }
                    for (int k = 0; k < items.length; k++) {
                        LineCell cellInfo = items[k];
                        if (!cellInfo.isDirty()) {
                            int logicIndex = cellInfo.getCellId();
                            Object value = data.getDisplayValue(field, logicIndex, !enabled, true);
                            boolean z;
                            if (ild.isHidden()) {
                                // both conditions must match
                                z = valueType2 > 0
                                        && FilterUtils.matchesCriteria(null, false, value, -1, -1, valueType1, labelValue1, label1, patternMatching1, false, null)
                                        && FilterUtils.matchesCriteria(null, false, value, -1, -1, valueType2, labelValue2, label2, patternMatching2, false, null);
                            } else if (valueType2 <= 0) {
                                z = FilterUtils.matchesCriteriaAlt(null, false, value, -1, -1, valueType1, labelValue1, label1, patternMatching1, false, null);
                            } else if (FilterUtils.matchesCriteria(null, false, value, -1, -1, valueType1, labelValue1, label1, patternMatching1, false, null)
                                    || FilterUtils.matchesCriteria(null, false, value, -1, -1, valueType2, labelValue2, label2, patternMatching2, false, null)) {
                                z = true;
                            } else {
                                z = false;
                            }
                            if (!z) {
                                int[] row = filteredItems[field];
                                for (int m = 0; m < LENG; m++) {
                                    // Each column is marked at most once, so Weg is never
                                    // decremented twice for the same position.
                                    if (!selectedColumn[m] && row[m] == logicIndex) {
                                        selectedColumn[m] = true;
                                        Weg--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (Weg == LENG) {
            return filteredItems;
        }
        if (Weg == 0) {
            return null;
        }
        // Every field row is allocated at full width, so a field whose input row is null comes out
        // as a row of zeros.
        int[][] newData = (int[][]) Array.newInstance(Integer.TYPE, filteredItems.length, Weg);
        int newIndex = 0;
        // Kept columns are copied in order. For example, with 4 columns where 1 and 3 fail, Weg is
        // 2 and the output holds old columns 0 and 2.
        for (int i2 = 0; i2 < LENG; i2++) {
            if (!selectedColumn[i2]) {
                for (int j = 0; j < filteredItems.length; j++) {
                    if (filteredItems[j] != null) {
                        newData[j][newIndex] = filteredItems[j][i2];
                    }
                }
                newIndex++;
            }
        }
        return newData;
    }

    /**
     * Works like the value filter, but tests raw cache values from getValue2 against a quarter, a
     * month or a numeric range. The range bounds are parsed from the label and the display text.
     * Failing positions are removed from every row; the same array is returned if none fail, and
     * null if all fail.
     */
    private static int[][] filterRowsByDate(PivotDataModel data, int[][] filteredItems, Vector<ListItemData> dateSelection) {
        if (dateSelection == null || dateSelection.size() < 1) {
            return filteredItems;
        }
        if (filteredItems == null) {
            return null;
        }
        int LENG = filteredItems[0].length;
        boolean[] list = new boolean[LENG];
        int N = dateSelection.size();
        int Weg = LENG;
        for (int i = 0; i < N; i++) {
            ListItemData info = dateSelection.get(i);
            if (info != null) {
                int field = dateSelection.get(i).getKind();
                LineCell[] items = data.getLineItem(field).getData();
                if (items != null) {
                    int pageItem = info.getFormat();
                    double rv1 = FormulaParser2.parseNumber(info.getLabel(), null);
                    double rv2 = FormulaParser2.parseNumber(info.getDisplayText(), null);
                    int filterType = 0;
                    int month = 0;
                    int quarter = 0;
                    // 50-53 select a quarter, 54-65 select a month
                    switch (pageItem) {
                        // Format 52 gives quarter 2, which matches months 7 to 9 because (month -
                        // 1) / 3 == 2; format 57 gives month 4.
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            filterType = 20;
                            quarter = pageItem - 50;
                            break;
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                            filterType = 30;
                            month = pageItem - 53;
                            break;
                    }
                    for (int k = 0; k < items.length; k++) {
                        LineCell o = items[k];
                        if (!o.isDirty()) {
                            int logicIndex = o.getCellId();
                            Object value = data.getCacheSource().getValue2(field, logicIndex);
                            boolean selectOk = false;
                            if (value instanceof Number) {
                                double num = ((Number) value).doubleValue();
                                // Only numbers in this inclusive range are tested; any other
                                // value, including a non-number, fails and removes its columns.
                                if (num >= 0.0d && num <= 2958465.999999d) {
                                    switch (filterType) {
                                        case 20:
                                            selectOk = (DateRangeUtil.toYmd((int) num)[1] - 1) / 3 == quarter;
                                            break;
                                        case 30:
                                            selectOk = DateRangeUtil.toYmd((int) num)[1] == month;
                                            break;
                                        default:
                                            // With any other format the range is half-open. For
                                            // rv1 100 and rv2 200, 199.5 passes and 200 fails.
                                            selectOk = num >= rv1 && num < rv2;
                                            break;
                                    }
                                }
                            }
                            if (!selectOk) {
                                int[] row = filteredItems[field];
                                for (int j = 0; j < LENG; j++) {
                                    if (!list[j] && row[j] == logicIndex) {
                                        list[j] = true;
                                        Weg--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (Weg == LENG) {
            return filteredItems;
        }
        if (Weg == 0) {
            return null;
        }
        int[][] newData = (int[][]) Array.newInstance(Integer.TYPE, filteredItems.length, Weg);
        int newIndex = 0;
        for (int i2 = 0; i2 < LENG; i2++) {
            if (!list[i2]) {
                for (int j2 = 0; j2 < filteredItems.length; j2++) {
                    if (filteredItems[j2] != null) {
                        newData[j2][newIndex] = filteredItems[j2][i2];
                    }
                }
                newIndex++;
            }
        }
        return newData;
    }

    /**
     * The value step runs first. A null result from it stays null through the date step, whether
     * or not date conditions exist.
     */
    public static int[][] filterRows(PivotDataModel data, Vector<?> visibleFieldSet, int[][] filteredItems) {
        Vector<ListItemData> valueSelection = data.getValueFilters();
        Vector<ListItemData> dateSelection = data.getDateFilters(true);
        return filterRowsByDate(data, filterRowsByValue(data, filteredItems, valueSelection), dateSelection);
    }

    /**
     * Names the model with the fixed prefix followed by the lowest number, starting at
     * PivotCellLayout.firstNameIndex, that no pivot on the sheet already uses.
     */
    public static void ensurePivotName(Worksheet sheet, PivotDataModel data) {
        SheetObjects[] pivotTables = ((Sheet) sheet).getPivot();
        if (pivotTables != null && pivotTables.length != 0) {
            int seed = PivotCellLayout.firstNameIndex;
            String checkString = "\u6570\u636e\u900f\u89c6\u8868" + seed;
            int length = pivotTables.length;
            for (int i = 0; i < length; i++) {
                // Every sheet pivot object is cast to PivotCellLayout, so getPivot must return
                // only those.
                String name = ((PivotCellLayout) pivotTables[i]).getDataModel().getName();
                if (name != null && name.equals(checkString)) {
                    seed++;
                    checkString = "\u6570\u636e\u900f\u89c6\u8868" + seed;
                    // check every table again against the new name
                    i = -1;
                }
            }
            data.setName(checkString);
            return;
        }
        data.setName("\u6570\u636e\u900f\u89c6\u8868" + PivotCellLayout.firstNameIndex);
    }

    public static int getStoredInt() {
        int recValue = 0;
        // A null setting leaves the result at 0; a non-null value must be an Integer, or the cast
        // throws ClassCastException.
        Object recValue2 = DoorsRegistry.getSetting(SheetOptions.getSection(), SheetOptions.getKey(), 1);
        if (recValue2 != null) {
            recValue = ((Integer) recValue2).intValue();
        }
        return recValue;
    }

    /**
     * Returns true when any row, column or page field is filtered and is not a table field (the
     * data field list is not a filterable field).
     */
    public static boolean hasNonTableFilter(PivotDataModel data) {
        Vector<FieldDescriptor> usedColRow = data.getRowColumnFields();
        Vector<? extends FieldDescriptor> pageFilter = data.getPageFields();
        // Row and column fields are checked before page fields; descriptors that are not LineItem
        // never count.
        for (FieldDescriptor fd : usedColRow) {
            if (fd instanceof LineItem && ((LineItem) fd).isFiltered() && !fd.isTable()) {
                return true;
            }
        }
        for (FieldDescriptor fd2 : pageFilter) {
            if (fd2 instanceof LineItem && ((LineItem) fd2).isFiltered() && !fd2.isTable()) {
                return true;
            }
        }
        return false;
    }
}
