/*
 * Builds, applies and clears per-column auto filters on a worksheet, and prepares the value, date
 * and colour lists shown in a column's filter drop-down. A button press goes through
 * buttonProcessed, then getListVector and getCanList, which run the other columns' filters with
 * isTemp set to fill isHide, then collect the distinct entries for the panel. A choice comes back
 * through selectionChanged, then fireMultSelChanged, which maps the menu choice to an operator
 * with getOperator, then autoFilter, which stores the condition and calls changeSheetView.
 * changeSheetView dispatches to one pass per operator; each pass marks rows in the shared isHide
 * array, hides or shows them, and records the hidden and shown rows through fireChanged or
 * saveHideRows. Toggling the filter (setAutoFilter, setRangeAutoFilter) and showing every row
 * (showAll, setVisibleAll) work on the same filter data and saved row arrays.
 */
package emo.ss.dialog.filter;

import emo.ss.model.copy.CopyHelper2;
import android.view.View;

import app.util.AwManager;
import app.calc.function.FormulaUtil;
import app.formula.parser.FormulaParser2;
import app.sheet.autofilter.AutoFilterRange;
import app.ui.labels.HistoryLabels;
import doc.model.api.Element2;

import com.android.java.awt.Color;
import com.android.java.awt.TexturePaint;

import emo.commonkit.ArrayKit;
import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonkit.number.NumberFormatParser;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.PaintCache;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.ebeans.Theme;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.kit.SsMainControl;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.resource.object.format.CellsConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.ss.autofilter.AutoFilterEdit;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeChecks;
import emo.ss.kit.ComposeElementKit;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.model.data.SortCondition;
import emo.ss.model.event.AutoFilterOperatorAccess;
import emo.ss.model.event.SelectionChangeListener;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.format.ViewCellAttr;
import emo.ss.model.funcs.Sort;
import emo.ss.model.funcs.SortData;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSAutoShapeUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.EditDispatcher;
import emo.ss1.data.Formula;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.DateRangeUtil;
import emo.ss.filter.FilterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * One instance is attached to each filter data object through setAutoFilter and reused across
 * calls, so its fields carry state from building the drop-down into applying the chosen filter.
 * Methods expect afd, col, isHide and maxRow to match the filter being worked on; the public entry
 * points set them before the private passes read them.
 */
public class AutoFilter implements SelectionChangeListener, AutoFilterOperatorAccess, Serializable {
    /**
     * Set through setCanceled; while true, showCustomDialog and showTop10Dialog return -1, and
     * fireMultSelChanged then applies no filter.
     */
    private boolean isCancel;
    /**
     * True when the filter data belongs to a list object found exactly at the clicked cell rather
     * than to the sheet's own auto filter; setVisibleAll then reads hidden and shown rows from afd
     * instead of the book's saved units.
     */
    private boolean isList;
    /**
     * Distinct fill indexes of the visible cells in the scanned column, in order of first
     * appearance; getCanList appends -1 when unfilled cells were also seen.
     */
    private IntList fillIndexVec;
    /**
     * Distinct font colours of the visible cells, without the theme shadow colour; getCanList
     * appends null when cells with automatic colour were also seen.
     */
    private Vector<Color> fontColorVec;
    private SortCondition afod;
    /**
     * Filter data currently worked on, taken from the list at the cell or from the sheet;
     * getAutoFilterOperatorData and setAutoFilterOperatorData index into it with col.
     */
    private FilterState afd;
    /**
     * Set while scanning when a visible cell is empty or is a zero hidden by the view;
     * buttonProcessed then appends a blank entry, and autoFilter uses it to detect "everything but
     * blanks".
     */
    private boolean haveNull;
    /**
     * Set when a visible cell holds a displayable number; showTop10Dialog returns -1 without it.
     */
    private boolean haveNumber;
    /**
     * Set by the average passes when averageValue returns NaN; autoFilter then puts the column's
     * previous operator back and changeSheetView skips fireChanged.
     */
    private boolean errFlag;
    /**
     * Absolute column of the filter button being handled; the column index inside the filter is
     * col minus the filter's start column.
     */
    private int col;
    /**
     * Threshold found by the last top/bottom or average pass; autoFilter formats it into the
     * stored condition's first value.
     */
    private double bound;
    private boolean hasFillColor;
    private boolean hasFontColor;
    private boolean isColorUseful;
    /**
     * True when a visible cell has no usable fill (index below 1 or no default fill paint);
     * filterByColor then reserves choice 0 for "no fill" and changeSheetViewFillColor switches to
     * a different test.
     */
    private boolean hasNoFill;
    /**
     * True when a visible cell or rich-text run has no font colour or the theme shadow colour;
     * filterByColor then reserves choice 0 for the automatic colour.
     */
    private boolean hasAutoColor;
    /**
     * True when filtering by fill can change anything: a fill filter is already active, two or
     * more fills exist, or one fill exists next to unfilled cells.
     */
    private boolean isFillUseful;
    /**
     * Same rule as isFillUseful, applied to font colours and automatic-colour cells.
     */
    private boolean isFontUseful;
    /**
     * One flag per data row below the header, at index row - headerRow - 1. The passes only ever
     * set flags, so after several columns run a row is hidden if any column rejects it.
     */
    private boolean[] isHide;
    /**
     * Last data row the passes visit; set from the filter data's end row and lowered by one when a
     * subtotal row closes the range.
     */
    private int maxRow;
    /**
     * Display texts collected by getCanList (date texts, then numbers, texts and specials);
     * cleared by the public getListVector and handed to the panel through getStringArray.
     */
    private Vector oldVec = new Vector<>();
    public boolean hasUodo;
    boolean isCopy;
    /**
     * Dominant kind of the listed cells: 0 text, 1 numbers and booleans, 2 dates. buttonProcessed
     * uses it to choose the menu and subtype for a custom condition.
     */
    private int dataType;
    /**
     * While true, the passes only mark isHide and touch neither row visibility nor the
     * hidden/shown lists; getCanList and getListVector use this to compute the drop-down's view
     * without changing the sheet.
     */
    private boolean isTemp;
    private int yearCount;
    /**
     * Number of entries getCanList returned for the drop-down; autoFilter compares the count of
     * selected items with it to recognise "every entry except blanks".
     */
    private int nodeCount;

    /** Inserts the date into the sorted year/month/day tree; returns 1 if it was new. */
    private int addDate(ArrayList<YearNode> years, int year, int month, int day) {
        // Each level is scanned in ascending order, and the first node larger than the key marks
        // the insertion point; a missing year or month is created whole with the new month and
        // day. Example: tree 2020{3[5]} plus 2020-3-7 matches the year and month, passes day 5,
        // inserts 7 at index 1 and returns 1. Adding 2020-3-5 again returns 0, and 2019-1-1
        // becomes a new year node before 2020.
        int size = years.size();
        int yearIndex = 0;
        while (yearIndex < size) {
            YearNode yearNode = years.get(yearIndex);
            int nodeYear = yearNode.year;
            if (year > nodeYear) {
                yearIndex++;
                continue;
            }
            if (year == nodeYear) {
                ArrayList<MonthNode> months = yearNode.months;
                int monthCount = months.size();
                int monthIndex = 0;
                while (monthIndex < monthCount) {
                    MonthNode monthNode = months.get(monthIndex);
                    int nodeMonth = monthNode.month;
                    if (month > nodeMonth) {
                        monthIndex++;
                        continue;
                    }
                    if (month == nodeMonth) {
                        IntList days = monthNode.days;
                        int dayCount = days.size();
                        int dayIndex = 0;
                        while (dayIndex < dayCount) {
                            int nodeDay = days.get(dayIndex);
                            if (day > nodeDay) {
                                dayIndex++;
                                continue;
                            }
                            if (day == nodeDay) {
                                return 0;
                            }
                            // The current day is larger, so the new day goes in front of it at
                            // dayIndex.
                            break;
                        }
                        days.insert(day, dayIndex);
                        return 1;
                    }
                    break;
                }
                months.add(monthIndex, new MonthNode(month, day));
                return 1;
            }
            break;
        }
        years.add(yearIndex, new YearNode(year, month, day));
        return 1;
    }

    /** Keeps (number, text) pairs sorted by number; texts of equal numbers are grouped. */
    private int addNumberVector(Vector<Object> vector, String text, Object number) {
        // The vector holds pairs, so high counts pairs and pos = mid * 2 is the number slot of
        // pair mid; its text, or a Vector of texts, sits at pos + 1. Example: [1,"1",3,"3"] plus
        // 2: mid 1 compares 2 with 3 and sets high to 1, mid 0 compares with 1, low equals mid so
        // mid becomes 1, and the pair lands in slots 2 and 3.
        int high = vector.size() / 2;
        int mid = high / 2;
        int low = 0;
        while (low < high) {
            double value = ((Number) number).doubleValue();
            int pos = mid * 2;
            double cmp = NumberUtil.difference(value, ((Number) vector.get(pos)).doubleValue());
            if (cmp < 0.0) {
                if (high == mid) {
                    mid--;
                    break;
                }
                high = mid;
            } else {
                // Equal numbers share a pair: a text equal ignoring case returns 0; a second
                // distinct text turns the slot into a Vector holding both texts.
                if (cmp == 0.0) {
                    int textPos = pos + 1;
                    Object existing = vector.get(textPos);
                    if (existing instanceof String) {
                        if (text.equalsIgnoreCase(existing.toString())) {
                            return 0;
                        }
                        Vector texts = new Vector<>();
                        texts.add(existing);
                        texts.add(text);
                        vector.set(textPos, texts);
                        return 1;
                    }
                    Vector texts = (Vector) existing;
                    int count = texts.size();
                    // Walks the grouped texts from the end, returning 0 at a case-insensitive
                    // match and appending the text when none matches.
                    while (true) {
                        int last = count - 1;
                        if (count <= 0) {
                            break;
                        }
                        if (text.equalsIgnoreCase((String) texts.get(last))) {
                            return 0;
                        }
                        count = last;
                    }
                    texts.add(text);
                    return 1;
                }
                if (low == mid) {
                    mid++;
                    break;
                }
                low = mid;
            }
            mid = (low + high) / 2;
        }
        // mid is now the pair index to insert at; the number goes first, then its text.
        int pos = mid * 2;
        vector.insertElementAt(number, pos);
        vector.insertElementAt(text, pos + 1);
        return 1;
    }

    /**
     * Inserts text into a vector kept in ascending ArrayKit.compare order (case flag false) by
     * binary search. It returns 0 and changes nothing when an equal string exists, and 1 after
     * inserting, which callers add to their distinct-item count. Example: ["A","C"] plus "B": mid
     * 1 compares with "C" and sets high to 1, mid 0 compares with "A", low equals mid so mid
     * becomes 1, and "B" is inserted there.
     */
    private int addToVector(Vector<Object> vector, String text) {
        int high = vector.size();
        int mid = high / 2;
        int low = 0;
        while (low < high) {
            int cmp = ArrayKit.compare(text, (String) vector.get(mid), false);
            if (cmp < 0) {
                if (high == mid) {
                    mid--;
                    break;
                }
                high = mid;
            } else {
                if (cmp <= 0) {
                    return 0;
                }
                if (low == mid) {
                    mid++;
                    break;
                }
                low = mid;
            }
            mid = (low + high) / 2;
        }
        vector.insertElementAt(text, mid);
        return 1;
    }

    /**
     * Stores a colour condition for column index and then reapplies every column. Operator 11
     * stores a fill-colour condition, where color is a fill index; 12 stores a font-colour
     * condition, where color is an RGB value, matching what filterByColor passes. For any other
     * operator the column's operator is left as it was, and the condition is stored with default
     * colour fields except noColor.
     */
    private void autoFilterByColor(Worksheet sheet, int index, int operator, int color, boolean noColor,
            FilterState filterData) {
        if (index >= 0 && sheet != null) {
            if (filterData == null) {
                return;
            }
            int startCol = filterData.getStartCol();
            // index is relative to the start column and must fall inside the filter's columns;
            // otherwise nothing happens.
            if (index >= filterData.getEndCol() - startCol + 1) {
                return;
            }
            SortCondition condition = new SortCondition();
            if (operator != 11) {
                if (operator == 12) {
                    filterData.setOperator(index, 12);
                    condition.setColor(color);
                    condition.setFillMode(false);
                    condition.setFillColorOn(false);
                    condition.setFontColorOn(true);
                }
            } else {
                filterData.setOperator(index, 11);
                condition.setColor(color);
                condition.setFillMode(true);
                condition.setFillColorOn(true);
                condition.setFontColorOn(false);
            }
            // isTemp must be false so that the passes below hide rows and not only mark them.
            isTemp = false;
            condition.setNoColor(noColor);
            filterData.setFilteredData(index, condition);
            sheet.setAutoFilterData(filterData);
            BasicRange extMaxRow = getExtMaxRow(sheet, filterData, null);
            maxRow = Math.max(filterData.getEndRow(), extMaxRow.getEndRow());
            // Arrays.copyOf keeps the existing marks and pads with false when the range grew, so
            // rows hidden earlier stay marked while the new row count is used.
            isHide = Arrays.copyOf(isHide, maxRow - filterData.getRow());
            SpreadsheetBook book = sheet.getBook();
            // The book's reset flag is switched off while the columns are reapplied, and restored
            // in finally even if a pass throws.
            boolean resetFlag = book.getResetFlag();
            try {
                book.resetFlag(false);
                changeSheetView(sheet, filterData, -1, null);
            } finally {
                book.resetFlag(resetFlag);
            }
        }
    }

    /**
     * Averages the numbers in the rows after the header row startRow, through endRow; text, blanks
     * and booleans are skipped. It returns NaN when any cell holds an error, when no number
     * exists, or when the sum overflows to infinity, and the average passes turn that into
     * errFlag. Example: 2, "x", 4 gives 6 / 2 = 3.
     */
    private double averageValue(Worksheet sheet, int startRow, int endRow, int column) {
        double sum = 0.0;
        int count = 0;
        for (int row = startRow + 1; row <= endRow; row++) {
            Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
            if (value instanceof FormulaCommonError) {
                return Double.NaN;
            }
            if (value instanceof Number) {
                sum += ((Number) value).doubleValue();
                count++;
            }
        }
        if (count != 0 && !Double.isInfinite(sum)) {
            return sum / count;
        }
        return Double.NaN;
    }

    /**
     * Routes one column to its pass by operator code: 1 and 15 to the AND test, 4 to OR, 2 and 3
     * to bottom count and percent, 5 and 6 to top count and percent, 8 blanks, 9 non-blanks, 10
     * value list, 11 fill colour, 12 font colour, 13 and 14 above and below average, 16 dynamic
     * dates. Any other code, 0 and 7 included, leaves the rows and isHide untouched.
     */
    private void changeSheetView(Worksheet sheet, int startRow, int endRow, int column, int operator,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        switch (operator) {
            case 1:
            case 15:
                changeSheetViewAnd(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 2:
                changeSheetViewB10Items(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 3:
                changeSheetViewB10Percents(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 4:
                changeSheetViewOr(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 5:
                changeSheetViewT10Items(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 6:
                changeSheetViewT10Percents(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 8:
                changeSheetViewBlanks(sheet, startRow, endRow, column, hiddenRows, shownRows, undoFlag);
                break;
            case 9:
                changeSheetViewNoBlanks(sheet, startRow, endRow, column, hiddenRows, shownRows, undoFlag);
                break;
            case 10:
                changeSheetViewEquals(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 11:
                changeSheetViewFillColor(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 12:
                changeSheetViewFontColor(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            case 13:
                changeSheetViewAboveAverage(sheet, startRow, endRow, column, condition, hiddenRows, shownRows,
                        undoFlag);
                break;
            case 14:
                changeSheetViewBelowAverage(sheet, startRow, endRow, column, condition, hiddenRows, shownRows,
                        undoFlag);
                break;
            case 16:
                changeSheetViewDate(sheet, startRow, endRow, column, condition, hiddenRows, shownRows, undoFlag);
                break;
            default:
                return;
        }
    }

    /**
     * All passes share one row loop. A row already marked by an earlier column is only re-hidden
     * if it is visible. A row that fails this column's test is marked and, unless isTemp, hidden
     * and added to hiddenRows. A row that passes is shown and added to shownRows.
     */
    private void changeSheetViewAboveAverage(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        // Rows with a value at or below the average are hidden, and so are rows without a number.
        // Example: 1, 2 and 6 average 3, so only the row holding 6 stays visible.
        double average = averageValue(sheet, startRow, endRow, column);
        if (Double.isNaN(average)) {
            // errFlag makes autoFilter restore the column's previous operator; no row is touched.
            errFlag = true;
            return;
        }
        // Kept so that autoFilter can store the average as the condition's first value.
        bound = average;
        for (int row = startRow + 1; row <= endRow; row++) {
            // Every data row gets the blue header foreground, whether it ends up visible or not.
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            // setRowHide receives a different flag value when the change is made with undoFlag
            // set.
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isLessEqThan(sheet.getCellValue(row, column), average)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    /**
     * Shows a row only when its cell meets both criteria of the condition, each tested by
     * FilterUtils.matchesCriteria. hideZero comes from the active view's display-zero setting and
     * is passed through to the matcher.
     */
    private void changeSheetViewAnd(Worksheet sheet, int startRow, int endRow, int column, SortCondition condition,
            IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        boolean hideZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());
        int firstOperator = condition.getCompare1();
        String firstValue = condition.getFirstValue();
        boolean firstWild = FilterUtils.hasWildcard(firstValue);
        // Each value is parsed to a number once, outside the row loop; a value with wildcards
        // keeps a null number and is matched as a pattern.
        Object firstNumber = !firstWild ? FilterUtils.parseNumber(firstValue) : null;
        int secondOperator = condition.getCompare2();
        String secondValue = condition.getSecondValue();
        boolean secondWild = FilterUtils.hasWildcard(secondValue);
        Object secondNumber = !secondWild ? FilterUtils.parseNumber(secondValue) : null;
        ArrayKit.setUpdatesEnabled(false);
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else {
                Object cellValue = sheet.getCellValue(row, column);
                // The second test runs only when the first one passes; a second compare code of 0
                // is handed to the matcher as it stands.
                if (FilterUtils.matchesCriteria(sheet, hideZero, cellValue, row, column, firstOperator, firstNumber,
                        firstValue, firstWild, false, null)
                        && FilterUtils.matchesCriteria(sheet, hideZero, cellValue, row, column, secondOperator,
                                secondNumber, secondValue, secondWild, false, null)) {
                    if (!isTemp) {
                        shownRows.add(row);
                        sheet.setRowHide(row, false, flag);
                    }
                } else {
                    isHide[index] = true;
                    if (!isTemp) {
                        hiddenRows.add(row);
                        sheet.setRowHide(row, true, flag);
                    }
                }
            }
        }
    }

    /**
     * Keeps the count smallest numbers. The limit is the count-th smallest value, with count
     * clamped to how many numbers exist, and rows with a larger value or no number are hidden.
     * Ties with the limit stay, so more than count rows can remain. Example: sorted 1, 2, 2, 5
     * with count 2 give limit 2, leaving the rows holding 1, 2 and 2.
     */
    private void changeSheetViewB10Items(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        double[] sortedNumbers = getSortedNumberArray(sheet, startRow, endRow, column, undoFlag);
        // Null means the column holds no number; no row of this column is hidden, apart from rows
        // getSortedNumberArray re-hid for earlier columns.
        if (sortedNumbers == null) {
            return;
        }
        int length = sortedNumbers.length;
        if (length == 0) {
            return;
        }
        int count = condition.getHowMuch();
        double limit = bound = getFinalValue(sortedNumbers, count <= length ? count : length);
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isGreatThan(sheet.getCellValue(row, column), limit)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    private void changeSheetViewB10Percents(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        double[] sortedNumbers = getSortedNumberArray(sheet, startRow, endRow, column, undoFlag);
        if (sortedNumbers == null) {
            return;
        }
        int length = sortedNumbers.length;
        if (length == 0) {
            return;
        }
        // position is floor(length * percent / 100) - 1, clamped into 0..length-1, so at least the
        // smallest number always stays. Example: 10 numbers at 25 percent give 2.5, cut to 2,
        // minus 1, so position 1: rows up to the second smallest value remain.
        int position = (int) ((float) length * condition.getHowMuch() / 100.0F) - 1;
        if (position < 0) {
            position = 0;
        }
        double limit = bound = sortedNumbers[position >= length ? length - 1 : position];
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isGreatThan(sheet.getCellValue(row, column), limit)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    /**
     * Mirror of the above-average pass: rows with a value at or above the average, and rows
     * without a number, are hidden. Example: 1, 2 and 6 average 3, so the rows holding 1 and 2
     * stay.
     */
    private void changeSheetViewBelowAverage(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        double average = averageValue(sheet, startRow, endRow, column);
        if (Double.isNaN(average)) {
            errFlag = true;
            return;
        }
        bound = average;
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isGreatEqThan(sheet.getCellValue(row, column), average)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    /**
     * Keeps only rows whose cell FilterUtils.isEmptyValue reports as empty under hideZero, so a
     * zero counts as blank when the view hides zeros; every other row is marked hidden.
     */
    private void changeSheetViewBlanks(Worksheet sheet, int startRow, int endRow, int column, IntList hiddenRows,
            IntList shownRows, boolean undoFlag) {
        boolean hideZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (FilterUtils.isEmptyValue(sheet.getCellValue(row, column), hideZero)) {
                if (!isTemp) {
                    shownRows.add(row);
                    sheet.setRowHide(row, false, flag);
                }
            } else {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            }
        }
    }

    /**
     * Dynamic date filter. Codes 0 to 14 form five groups of three, each served by its own
     * DateRangeUtil call; base is the first code of the group and offset = 1 - code % 3 gives 1, 0
     * and -1 for its three members. Code 15 uses the year-to-date range, 20 to 23 pick a quarter
     * and 30 to 41 a calendar month. Example: code 7 gives base 6 and offset 0, so
     * getMonthRange(-1, 0, ...).
     */
    private void changeSheetViewDate(Worksheet sheet, int startRow, int endRow, int column, SortCondition condition,
            IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        int dateType = condition.getDateType();
        int offset;
        int quarter;
        int month;
        int base;
        switch (dateType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                base = dateType / 3 * 3;
                offset = 1 - dateType % 3;
                month = 0;
                quarter = 0;
                break;
            case 15:
                base = 15;
                offset = 0;
                quarter = 0;
                month = 0;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                // Quarter index 0 to 3, compared later with (month - 1) / 3.
                quarter = dateType - 20;
                base = 20;
                offset = 0;
                month = 0;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                // Calendar month 1 to 12: code 30 is month 1, code 41 month 12.
                month = dateType - 30 + 1;
                base = 30;
                offset = 0;
                quarter = 0;
                break;
            default:
                offset = 0;
                quarter = 0;
                month = 0;
                base = 0;
                break;
        }
        // Date serials depend on the workbook's date system, so the ranges are computed for the
        // same system the cells use.
        boolean is1904DateSystem = sheet.getBook().is1904DateSystem();
        int[] dateRange = null;
        switch (base) {
            case 0:
                dateRange = DateRangeUtil.getDayRange(offset, is1904DateSystem);
                break;
            case 3:
                dateRange = DateRangeUtil.getWeekRange(offset, is1904DateSystem);
                break;
            case 6:
                dateRange = DateRangeUtil.getMonthRange(-1, offset, is1904DateSystem);
                break;
            case 9:
                dateRange = DateRangeUtil.getQuarterRange(-1, offset, is1904DateSystem);
                break;
            case 12:
                dateRange = DateRangeUtil.getYearRange(offset, is1904DateSystem);
                break;
            case 15:
                dateRange = DateRangeUtil.getYearToDateRange(is1904DateSystem);
                break;
            default:
                break;
        }
        int rangeStart;
        int rangeEnd;
        // For range codes the condition is rewritten as two dates joined by AND with compare codes
        // 4 and 5, built from toYmd of the range ends and joined with TextUtil's separator, so the
        // stored condition reads like an ordinary custom filter.
        if (dateRange != null) {
            rangeStart = dateRange[0];
            rangeEnd = dateRange[1];
            char separator = TextUtil.getSeparator();
            int[] startYmd = DateRangeUtil.toYmd(rangeStart);
            condition.setFirstValue(Integer.toString(startYmd[0]) + separator + startYmd[1] + separator + startYmd[2]);
            condition.setCompare1(4);
            int[] endYmd = DateRangeUtil.toYmd(rangeEnd);
            condition.setSecondValue(Integer.toString(endYmd[0]) + separator + endYmd[1] + separator + endYmd[2]);
            condition.setCompare2(5);
            condition.setOrCombine(false);
        } else {
            // Quarter and month codes have no range; they match on the month of each date,
            // whatever its year.
            rangeStart = 0;
            rangeEnd = 0;
        }
        int firstRow = startRow + 1;
        for (int row = firstRow; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else {
                Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
                boolean matched = false;
                // Only numbers in a date format count as dates; serials outside 0 to
                // 2958465.999999, and all other values, leave matched false and the row is hidden.
                if (value instanceof Number && isDateFormat(sheet.getAttribute(row, column))) {
                    double serial = ((Number) value).doubleValue();
                    if (serial >= 0.0 && serial <= 2.958465999999E06) {
                        if (base == 20) {
                            // Month 1 to 12 maps to quarter (m - 1) / 3, so May gives 4 / 3 = 1,
                            // the second quarter.
                            matched = (DateRangeUtil.toYmd((int) serial)[1] - 1) / 3 == quarter;
                        } else if (base == 30) {
                            matched = DateRangeUtil.toYmd((int) serial)[1] == month;
                        } else {
                            // The range is half-open: the start serial is included, the end serial
                            // excluded.
                            matched = serial >= rangeStart && serial < rangeEnd;
                        }
                    }
                }
                if (!matched) {
                    isHide[index] = true;
                    if (!isTemp) {
                        hiddenRows.add(row);
                        sheet.setRowHide(row, true, flag);
                    }
                } else if (!isTemp) {
                    shownRows.add(row);
                    sheet.setRowHide(row, false, flag);
                }
            }
        }
        // After filtering, paste links over the data rows, columns 0 to 16383, are unlinked when
        // getAuxSheet().getColumnCount(80) is positive; the colour and value-list passes do the
        // same.
        if (sheet.getAuxSheet().getColumnCount(80) > 0) {
            PasteLinkHelper.unlinkInRange(sheet, firstRow, 0, endRow, 16383);
        }
    }

    /**
     * Value-list filter. A row stays when its date-formatted number matches one of the date key
     * groups, when blanks are selected and the cell is empty, or when its trimmed display text
     * equals one of the criteria, ignoring case. Every other row is hidden.
     */
    private void changeSheetViewEquals(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        boolean hideZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());
        boolean includeBlank = condition.isBlankSelected();
        int[][] dateItems = condition.getKeyGroups();
        String[] values = condition.getCriteria();
        // Upper-case criteria are sorted for binarySearch. Without criteria the array is {""},
        // which never matches because an empty display text is hidden before the search.
        String[] upperValues = values != null && values.length != 0 ? strArrayToUpper(values) : new String[]{""};
        SpreadsheetBook book = sheet.getBook();
        int firstRow = startRow + 1;
        for (int row = firstRow; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
                continue;
            }
            Object cellValue = sheet.getCellValue(row, column);
            Object value = FilterUtils.unwrapValue(cellValue);
            boolean dateMatched = false;
            boolean isDate = false;
            boolean outOfRange = false;
            // Date-formatted serials outside the valid range are flagged so they are compared by
            // the placeholder text getCanList shows for them.
            if (value instanceof Number && isDateFormat(sheet.getAttribute(row, column))) {
                double serial = ((Number) value).doubleValue();
                if (!(serial >= 0.0) || !(serial <= 2.958465999999E06)) {
                    outOfRange = true;
                } else {
                    dateMatched = isMatchDate(dateItems, (int) serial);
                    isDate = true;
                }
            }
            // The text check runs unless the row already qualifies as a matching date or as a
            // selected blank.
            if (!(isDate && dateMatched) && (!includeBlank || !FilterUtils.isEmptyValue(cellValue, hideZero))) {
                String displayString = null;
                Object linkValue;
                if (cellValue instanceof SheetFormula
                        && (linkValue = ((SheetFormula) cellValue).getValue()) instanceof LinkRangeValue) {
                    displayString = ((LinkRangeValue) linkValue).getDisplayString();
                }
                if (displayString == null) {
                    if (outOfRange) {
                        // Out-of-range dates get the same "#######" text getCanList lists for
                        // them, so selecting that entry keeps those rows.
                        displayString = "#######";
                    } else {
                        displayString = SheetUtils.toDisplayString(book, cellValue, sheet.getAttribute(row, column));
                        if (displayString != null && displayString.length() > 0) {
                            displayString = displayString.trim();
                        }
                    }
                }
                if (displayString == null || displayString.length() == 0
                        || Arrays.binarySearch(upperValues, displayString.toUpperCase()) < 0) {
                    isHide[index] = true;
                    if (!isTemp) {
                        hiddenRows.add(row);
                        sheet.setRowHide(row, true, flag);
                    }
                    continue;
                }
            }
            if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
        if (sheet.getAuxSheet().getColumnCount(80) > 0) {
            PasteLinkHelper.unlinkInRange(sheet, firstRow, 0, endRow, 16383);
        }
    }

    private void changeSheetViewFillColor(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        // The shared attribute library is read once and used for the "fill is on" test of the
        // no-colour choice.
        SharedAttrLib attrLib = sheet.getParent().getSharedAttrLib();
        boolean noColor = condition.isNoColor();
        int color = condition.getColor();
        int firstRow = startRow + 1;
        for (int row = firstRow; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            DCellAttr attr = ConditionalFormatUtil.getCellAttr(sheet, row, column);
            int attrIndex = sheet.getBook().getLibSet().getAttrIndex2(attr);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
                continue;
            }
            int fillIndex = attr != null ? attr.fillIndex : -1;
            boolean hide;
            // The test depends on hasNoFill from the last colour scan. With unfilled cells
            // present, the no-colour choice hides rows whose fill is on, and a colour choice hides
            // rows without a fill or with another one. Without unfilled cells, only rows that have
            // an attribute with a different fill index are hidden; rows without an attribute stay.
            if (hasNoFill) {
                if (noColor) {
                    hide = attr != null && FillPaintKit.isFillOn(attrLib, 268435479, attr.fillIndex);
                } else {
                    hide = fillIndex == -1 || fillIndex != color;
                }
            } else {
                hide = attr != null && fillIndex != color;
            }
            if (hide) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
                // Each shown row overwrites the condition's attribute index, so the last visible
                // row's attribute is the one kept.
                condition.setAttrIndex(attrIndex);
            }
        }
        if (sheet.getAuxSheet().getColumnCount(80) > 0) {
            PasteLinkHelper.unlinkInRange(sheet, firstRow, 0, endRow, 16383);
        }
    }

    private void changeSheetViewFontColor(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        boolean noColor = condition.isNoColor();
        int color = condition.getColor();
        int firstRow = startRow + 1;
        for (int row = firstRow; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            DCellAttr attr = ConditionalFormatUtil.getCellAttr(sheet, row, column);
            DCellAttr attrCopy = null;
            if (attr != null) {
                // The attribute is cloned before the shadow colour is forced in for the no-colour
                // choice, so the cell's own attribute object is not changed while the matching
                // attribute index is looked up.
                attrCopy = (DCellAttr) attr.clone();
                if (condition.isNoColor()) {
                    attrCopy.fontColor = Theme.shadowColor;
                    attrCopy.hasFGround = true;
                }
            }
            int attrIndex = sheet.getBook().getLibSet().getAttrIndex2(attrCopy);
            Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
                continue;
            }
            boolean show;
            // Plain cells: the no-colour choice keeps cells with no attribute, no font colour or
            // the theme shadow colour and hides explicitly coloured ones; a colour choice keeps
            // cells whose font colour RGB equals color. Rich-text cells go to isShow, which checks
            // every run.
            if (!(value instanceof ComposeElement)) {
                Color fontColor;
                if (!noColor || attr == null || (fontColor = attr.fontColor) == null
                        || Theme.shadowColor.equals(fontColor)) {
                    if (noColor) {
                        show = true;
                    } else {
                        show = attr != null && attr.fontColor != null && color == attr.fontColor.getRGB();
                    }
                } else {
                    show = false;
                }
            } else {
                show = isShow(sheet, value, noColor, color);
            }
            if (!show) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
                condition.setAttrIndex(attrIndex);
            }
        }
        if (sheet.getAuxSheet().getColumnCount(80) > 0) {
            PasteLinkHelper.unlinkInRange(sheet, firstRow, 0, endRow, 16383);
        }
    }

    /**
     * Inverse of the blanks pass: rows whose cell is empty under hideZero are hidden and all
     * others stay.
     */
    private void changeSheetViewNoBlanks(Worksheet sheet, int startRow, int endRow, int column, IntList hiddenRows,
            IntList shownRows, boolean undoFlag) {
        boolean hideZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (FilterUtils.isEmptyValue(sheet.getCellValue(row, column), hideZero)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    /**
     * Shows a row when either criterion matches; a second compare code of 0 means there is no
     * second criterion, so the first alone decides.
     */
    private void changeSheetViewOr(Worksheet sheet, int startRow, int endRow, int column, SortCondition condition,
            IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        boolean hideZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());
        int firstOperator = condition.getCompare1();
        String firstValue = condition.getFirstValue();
        boolean firstWild = FilterUtils.hasWildcard(firstValue);
        Object secondNumber = null;
        Object firstNumber;
        // Wildcard values are prepared by compare code. For 3 or 5 the value is cut to
        // FilterUtils.getLiteralPrefix and matched as plain text. For 4 or 6 the prefix is passed
        // as the number argument and the wildcard flag stays on. Any other code keeps the pattern
        // with a null number.
        if (!firstWild) {
            firstNumber = FilterUtils.parseNumber(firstValue);
        } else if (firstOperator != 3 && firstOperator != 5) {
            if (firstOperator != 4 && firstOperator != 6) {
                firstNumber = null;
            } else {
                firstNumber = FilterUtils.getLiteralPrefix(firstValue);
            }
        } else {
            firstValue = FilterUtils.getLiteralPrefix(firstValue);
            firstNumber = null;
            firstWild = false;
        }
        int secondOperator = condition.getCompare2();
        String secondValue = condition.getSecondValue();
        boolean secondWild = FilterUtils.hasWildcard(secondValue);
        if (!secondWild) {
            secondNumber = FilterUtils.parseNumber(secondValue);
        } else if (secondOperator != 3 && secondOperator != 5) {
            if (secondOperator == 4 || secondOperator == 6) {
                secondNumber = FilterUtils.getLiteralPrefix(secondValue);
            }
        } else {
            secondValue = FilterUtils.getLiteralPrefix(secondValue);
            secondNumber = null;
            secondWild = false;
        }
        ArrayKit.setUpdatesEnabled(true);
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else {
                Object cellValue = sheet.getCellValue(row, column);
                if (!FilterUtils.matchesCriteria(sheet, hideZero, cellValue, row, column, firstOperator, firstNumber,
                        firstValue, firstWild, false, null)
                        && (secondOperator == 0 || !FilterUtils.matchesCriteria(sheet, hideZero, cellValue, row,
                                column, secondOperator, secondNumber, secondValue, secondWild, false, null))) {
                    isHide[index] = true;
                    if (!isTemp) {
                        hiddenRows.add(row);
                        sheet.setRowHide(row, true, flag);
                    }
                } else if (!isTemp) {
                    shownRows.add(row);
                    sheet.setRowHide(row, false, flag);
                }
            }
        }
    }

    /**
     * Keeps the count largest numbers: the limit is sorted[length - min(count, length)], and rows
     * below it or without a number are hidden; ties at the limit stay. Example: sorted 1, 3, 5, 7
     * with count 2 give index 2 and limit 5, so 5 and 7 remain.
     */
    private void changeSheetViewT10Items(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        double[] sortedNumbers = getSortedNumberArray(sheet, startRow, endRow, column, undoFlag);
        if (sortedNumbers == null) {
            return;
        }
        int length = sortedNumbers.length;
        int count = condition.getHowMuch();
        double limit = bound = sortedNumbers[length - (count > length ? length : count)];
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isLessThan(sheet.getCellValue(row, column), limit)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    private void changeSheetViewT10Percents(Worksheet sheet, int startRow, int endRow, int column,
            SortCondition condition, IntList hiddenRows, IntList shownRows, boolean undoFlag) {
        double[] sortedNumbers = getSortedNumberArray(sheet, startRow, endRow, column, undoFlag);
        if (sortedNumbers == null) {
            return;
        }
        int length = sortedNumbers.length;
        if (length == 0) {
            return;
        }
        // position = length - floor(length * percent / 100). When the percentage covers no whole
        // item, position equals length and the index drops to length - 1, keeping only the largest
        // value. Example: 10 numbers at 20 percent give position 8, keeping values at or above
        // sorted[8]; at 5 percent position 10 becomes index 9.
        int position = length - (int) ((float) length * condition.getHowMuch() / 100.0F);
        if (position < 0) {
            position = 0;
        }
        double limit = bound = sortedNumbers[position >= length ? position - 1 : position];
        for (int row = startRow + 1; row <= endRow; row++) {
            sheet.setRowHeaderForeGround(row, Color.blue, 0);
            int index = row - startRow - 1;
            int flag = undoFlag ? 67108865 : 1;
            if (isHide[index]) {
                if (!isTemp && !sheet.isRowHide(row)) {
                    sheet.setRowHide(row, true, flag);
                }
            } else if (isLessThan(sheet.getCellValue(row, column), limit)) {
                isHide[index] = true;
                if (!isTemp) {
                    hiddenRows.add(row);
                    sheet.setRowHide(row, true, flag);
                }
            } else if (!isTemp) {
                shownRows.add(row);
                sheet.setRowHide(row, false, flag);
            }
        }
    }

    /**
     * True when every character is a digit or one of the listed sign, currency, separator,
     * exponent, space, bracket, percent or grouping characters, so the text may be a formatted
     * number worth parsing; an empty string also gives true. Example: "(1,234.5)" passes and "12a"
     * fails.
     */
    private boolean checkNumber(String text) {
        int length = text.length();
        for (int k = 0; k < length; k++) {
            char c = text.charAt(k);
            if ((c < '0' || c > '9') && c != '-' && c != '$' && c != '\uffe5' && c != ':' && c != '/' && c != '.'
                    && c != 'E' && c != ' ' && c != '(' && c != ')' && c != '%' && c != ',' && c != '+') {
                return false;
            }
        }
        return true;
    }

    /**
     * Used when auto filter is switched off while no column is filtered. Rows listed in the doors
     * sheet's unit (0, 0) get the theme text colour back on their header, then units 0, 1 and 2
     * are cleared. Null book, sheet or doors sheet makes this a no-op.
     */
    private void clearOtherData(SpreadsheetBook book, Worksheet sheet) {
        if (book != null && sheet != null) {
            DoorsSheet doorsSheet = book.getDoorsSheet(sheet.getID());
            if (doorsSheet == null) {
                return;
            }
            Object doorsUnit = doorsSheet.getDoorsUnit(0, 0);
            if (doorsUnit instanceof int[]) {
                int[] rows = (int[]) doorsUnit;
                for (int k = 0; k < rows.length; k++) {
                    FilterUtils.setRowHeaderForeground(sheet, rows[k], Theme.textColor);
                }
            }
            doorsSheet.setDoorsUnit(0, 2, null);
            doorsSheet.setDoorsUnit(0, 1, null);
            doorsSheet.setDoorsUnit(0, 0, null);
        }
    }

    /**
     * Builds the drop-down entries for column col, whose header is at row. It picks the list's
     * filter data at the cell or the sheet's own, extends the row range, and marks isHide with
     * isTemp set. When this column is filtered, changeSheetView runs only the other columns, so
     * the entries show what the column offers once its own filter is cleared. The method returns
     * date texts, then numbers, texts, booleans and errors.
     */
    private Vector<Object> getCanList(Worksheet sheet, int row, int col) {
        ListFunction function = (ListFunction) sheet.getBook().getFunction(10);
        ListObject list;
        if (function != null) {
            list = function.findExact(sheet, row, col, row, col);
        } else {
            list = null;
        }
        int count = 0;
        boolean fromList;
        if (list != null && list.getFilterData() != null) {
            afd = list.getFilterData();
            BasicRange dataRange = list.getDataRange();
            // A list's filter always ends at the list's current data range, which is written back
            // into the list before the range is used.
            afd.setEndRow(dataRange.getEndRow());
            list.setFilterData(afd);
            fromList = true;
        } else {
            afd = sheet.getAutoFilterData();
            fromList = false;
        }
        this.col = col;
        BasicRange range;
        if (fromList) {
            range = new BasicRange(afd.getRow(), afd.getStartCol(), afd.getEndRow(), afd.getEndCol());
        } else {
            range = getExtMaxRow(sheet, afd, function);
        }
        // maxRow is the larger of the recorded end row and the extended one.
        if ((maxRow = afd.getEndRow()) < range.getEndRow()) {
            maxRow = range.getEndRow();
        }
        int index = col - afd.getStartCol();
        // isHide is sized before a subtotal row is dropped, so it may hold one spare entry at the
        // end.
        isHide = new boolean[maxRow - row];
        isTemp = true;
        SpreadsheetBook book = sheet.getBook();
        // A closing subtotal row is not offered as a value; list filters skip this check.
        if (!fromList && hasSubtotal(sheet, maxRow, range.getStartColumn(), range.getEndColumn())) {
            maxRow--;
        }
        int operator = afd.getOperator(index);
        boolean filtered = operator > 0;
        if (filtered) {
            changeSheetView(sheet, afd, index, list);
        } else {
            // For an unfiltered column, isHide copies the sheet's hidden rows, so rows hidden by
            // other filters or by hand are not listed.
            setHide(sheet, isHide, row, maxRow);
        }
        hasNoFill = false;
        hasAutoColor = false;
        fillIndexVec = new IntList();
        fontColorVec = new Vector<>();
        DCellAttr cellAttr = ViewCellAttr.getDCellAttr(5);
        SharedAttrLib attrLib = sheet.getParent().getSharedAttrLib();
        // isTemp is cleared straight after computing the marks, so later passes on this instance
        // hide rows for real.
        isTemp = false;
        boolean hideZero = !sheet.getDisplayZero(book.getActiveViewID());
        SortedList keys = new SortedList<>();
        SortedList dateTexts = new SortedList<>();
        ArrayList<YearNode> years = new ArrayList<>();
        SortedList numberItems = new SortedList<>();
        SortedList textItems = new SortedList<>();
        // slots 0..1 hold FALSE/TRUE, the rest hold error strings
        String[] specials = new String[9];
        haveNumber = false;
        haveNull = false;
        ArrayKit.setUpdatesEnabled(false);
        int textCount = 0;
        int dateCount = 0;
        int otherCount = 0;
        // The scan stops after 10000 distinct entries; rows beyond that point are not listed.
        for (int r = row + 1; r <= maxRow && count < 10000; r++) {
            // In a filtered column only isHide decides, because rows that only this column's
            // filter hides must still be listed; in an unfiltered column the row must also be
            // visible.
            if (!isHide[r - row - 1] && (filtered || !sheet.isRowHide(r))) {
                Object value = FilterUtils.unwrapValue(sheet.getCellValue(r, col));
                // cellAttr, taken once from ViewCellAttr and reused for every row, is refreshed
                // for each cell by ConditionalFormatUtil.fillColorAttr before the fill and font
                // colours are read.
                ConditionalFormatUtil.fillColorAttr(sheet, r, col, cellAttr);
                if (cellAttr != null) {
                    int fillIndex = cellAttr.fillIndex;
                    // A fill counts only when its index is at least 1 and a default fill paint can
                    // be created for it; anything else counts as unfilled.
                    if (fillIndex >= 1 && FillPaintKit.createDefaultFillPaint(attrLib, 268435479, fillIndex) != null) {
                        if (!fillIndexVec.contains(fillIndex)) {
                            fillIndexVec.add(fillIndex);
                        }
                    } else {
                        hasNoFill = true;
                    }
                }
                // Rich-text cells contribute the colour of each run; a null run colour or the
                // theme shadow colour counts as automatic colour.
                if (value instanceof ComposeElement) {
                    ArrayList elementColors = ComposeElementKit.getFontColors(sheet, (ComposeElement) value);
                    int size = elementColors.size();
                    for (int k = 0; k < size; k++) {
                        Color color = (Color) elementColors.get(k);
                        if (color != null && !color.equals(Theme.shadowColor)) {
                            if (!fontColorVec.contains(color)) {
                                fontColorVec.add(color);
                            }
                        } else {
                            hasAutoColor = true;
                        }
                    }
                } else if (cellAttr != null) {
                    Color fontColor = cellAttr.fontColor;
                    if (fontColor != null && !fontColor.equals(Theme.shadowColor)) {
                        if (!fontColorVec.contains(fontColor)) {
                            fontColorVec.add(fontColor);
                        }
                    } else {
                        hasAutoColor = true;
                    }
                }
                // A zero hidden by the view is listed as a blank, not as the number 0.
                if (hideZero && value instanceof Number && ((Number) value).doubleValue() == 0.0) {
                    haveNull = true;
                } else {
                    if (!(value instanceof Number)) {
                        if (value instanceof FormulaCommonError) {
                            // One entry per distinct error string, placed in specials at errorType
                            // - 7 + 2, after the two boolean slots, so errors come after FALSE and
                            // TRUE in the final list.
                            int errorType = ((FormulaCommonError) value).getErrorType();
                            String errorString = FormulaCommonError.getCommonErrorString(errorType);
                            if (keys.contains(errorString)) {
                                continue;
                            }
                            keys.insertSorted(errorString);
                            errorType -= 7;
                            specials[errorType + 2] = errorString;
                            count++;
                            continue;
                        }
                        if (!(value instanceof Boolean)) {
                            String displayString;
                            if (value instanceof LinkRangeValue) {
                                displayString = ((LinkRangeValue) value).getDisplayString();
                            } else {
                                displayString = SheetUtils.toDisplayString(book, value,
                                        sheet.getAttribute(r, col, 1048576));
                                if (value instanceof Element2) {
                                    value = SheetUtils.getPlainText((Element2) value);
                                }
                            }
                            if (displayString != null && displayString.length() > 0) {
                                displayString = displayString.trim();
                            }
                            if (displayString == null || displayString.length() == 0) {
                                haveNull = true;
                                continue;
                            }
                            // Text entries keep the trimmed display text as name and the raw
                            // value's string as family. keys holds upper-case texts, so "abc" and
                            // "ABC" give one entry; textCount still counts every text cell, for
                            // dataType.
                            FontKey textItem = new FontKey();
                            textItem.name = displayString;
                            textItem.family = value.toString();
                            textCount++;
                            String upper = displayString.toUpperCase();
                            if (!keys.contains(upper)) {
                                keys.insertSorted(upper);
                                textItems.add(textItem);
                                count++;
                            }
                            continue;
                        }
                        String booleanText;
                        int slot;
                        if (value == Boolean.FALSE) {
                            booleanText = "FALSE";
                            slot = 0;
                        } else if (value == Boolean.TRUE) {
                            booleanText = "TRUE";
                            slot = 1;
                        } else {
                            booleanText = null;
                            slot = -1;
                        }
                        // Booleans count toward otherCount even when they repeat, which makes
                        // dataType reflect how many cells hold them.
                        otherCount++;
                        if (keys.contains(booleanText)) {
                            continue;
                        }
                        keys.insertSorted(booleanText);
                        specials[slot] = booleanText;
                    } else {
                        DCellAttr attribute = sheet.getAttribute(r, col);
                        double number = ((Number) value).doubleValue();
                        boolean outOfRange;
                        // Date-formatted numbers in range become year/month/day nodes plus a
                        // display text, and count grows only for a new date; out-of-range serials
                        // fall through and are listed like numbers under a placeholder text.
                        if (isDateFormat(attribute)) {
                            if (number >= 0.0 && number <= 2.958465999999E06) {
                                dateCount++;
                                int[] ymd = DateRangeUtil.toYmd((int) number);
                                if (addDate(years, ymd[0], ymd[1], ymd[2]) != 0) {
                                    count++;
                                }
                                String dateText = SheetUtils.toDisplayString(book, value, attribute);
                                if (!dateTexts.contains(dateText)) {
                                    dateTexts.insertSorted(dateText);
                                }
                                continue;
                            }
                            outOfRange = true;
                        } else {
                            outOfRange = false;
                        }
                        // With zeros hidden by the view, a zero that reached here is also listed
                        // as blank.
                        if (hideZero && number == 0.0) {
                            haveNull = true;
                            continue;
                        }
                        haveNumber = true;
                        String numberText;
                        if (outOfRange) {
                            numberText = "#######";
                        } else {
                            numberText = SheetUtils.toDisplayString(book, value, attribute);
                            if (numberText != null && numberText.length() > 0) {
                                numberText = numberText.trim();
                            }
                        }
                        NamedValue numberItem = new NamedValue();
                        numberItem.key = numberText;
                        numberItem.value = value;
                        otherCount++;
                        // keys is shared by all kinds, so a number whose display text matches an
                        // earlier entry, ignoring case, is not listed again.
                        String upper = numberText.toUpperCase();
                        if (keys.contains(upper)) {
                            continue;
                        }
                        keys.insertSorted(upper);
                        numberItems.add(numberItem);
                    }
                    count++;
                }
            }
        }
        int fillCount = fillIndexVec.size();
        int fontCount = fontColorVec.size();
        // Colour filtering is offered when a colour filter is active and any colour exists, or,
        // for other operators, when there is a real choice. These cases give no choice: no colours
        // at all; exactly one fill with no unfilled cells and no second font choice; or no fill
        // and a single font colour with no automatic ones.
        isColorUseful = (operator > 10 || (fillCount != 0 || fontCount != 0)
                && (fillCount != 1 || hasNoFill || fontCount != 0 && (fontCount != 1 || hasAutoColor))
                && (fillCount != 0 || fontCount != 1 || hasAutoColor)) && (operator <= 10 || fillCount != 0 || fontCount != 0);
        hasFillColor = fillCount > 0;
        hasFontColor = fontCount > 0;
        isFillUseful = operator == 11 || fillCount >= 2 || fillCount == 1 && hasNoFill;
        isFontUseful = operator == 12 || fontCount >= 2 || fontCount == 1 && hasAutoColor;
        // The no-fill marker -1 and the automatic-colour marker null are appended only after the
        // flags are computed; getFillIndexs and getFontColors treat a list holding only a marker
        // as empty.
        if (hasNoFill) {
            fillIndexVec.add(-1);
        }
        if (hasAutoColor) {
            fontColorVec.add(null);
        }
        // The kind with the most cells wins, and ties favour text, then numbers and booleans.
        // Example: 3 text cells, 3 numbers and 1 date give dataType 0.
        int max = Math.max(Math.max(textCount, otherCount), dateCount);
        if (textCount == max) {
            dataType = 0;
        } else {
            dataType = otherCount == max ? 1 : 2;
        }
        Vector result = new Vector<>(count);
        yearCount = years.size();
        // Date texts come first in both the returned list and oldVec, so the two stay aligned.
        if (dateTexts.size() > 0) {
            for (int k = 0; k < dateTexts.size(); k++) {
                result.add(dateTexts.get(k));
            }
            oldVec.addAll(dateTexts.toStringVector());
        }
        Vector others = new Vector<>(count);
        // Numbers and texts are each ordered by SortedList.sortElements before they are converted
        // to display strings.
        numberItems.sortElements();
        others.addAll(numberItems.toStringVector());
        textItems.sortElements();
        others.addAll(textItems.toStringVector());
        // Specials are added in slot order: FALSE, TRUE, then errors.
        for (int k = 0; k < 9; k++) {
            if (specials[k] != null) {
                others.add(specials[k]);
            }
        }
        result.addAll(others);
        oldVec.addAll(others);
        return result;
    }

    /**
     * Returns one less than the smallest getRowStart over rows whose getRowEnd is not 0, or 0 when
     * no row qualifies; setRangeAutoFilter uses it as a lower bound for the start column. Example:
     * non-empty rows starting at 3 and 5 give 2.
     */
    private int getColMin(Worksheet sheet) {
        int maxRow = sheet.getMaxRow();
        int min = Integer.MAX_VALUE;
        for (int row = 0; row < maxRow; row++) {
            if (sheet.getRowEnd(row) != 0) {
                int rowStart = sheet.getRowStart(row);
                if (min > rowStart) {
                    min = rowStart;
                }
            }
        }
        return min != Integer.MAX_VALUE ? min - 1 : 0;
    }

    /**
     * Collects fill indexes and font colours of the visible rows startRow..endRow of one column
     * into the given lists, each without duplicates and in order of first appearance, and sets
     * hasNoFill, hasAutoColor and the four usefulness flags. isHide is indexed here by row -
     * startRow, because callers pass the first data row as startRow.
     */
    private void getColor(Worksheet sheet, IntList fillIndexes, Vector<Color> fontColors, int startRow, int column,
            int endRow, int operator) {
        ArrayList colors = new ArrayList<>();
        IntList fillRows = new IntList();
        IntList colorOrder = new IntList();
        DoorsWorkbook parent = sheet.getParent();
        hasNoFill = false;
        hasAutoColor = false;
        int colorCount = 0;
        for (int row = startRow; row <= endRow; row++) {
            // With an operator of 0 or more only isHide decides; a negative operator also requires
            // the row to be visible on the sheet.
            if (!isHide[row - startRow] && (operator >= 0 || !sheet.isRowHide(row))) {
                Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
                DCellAttr attr = ConditionalFormatUtil.getCellAttr(sheet, row, column);
                if (attr != null) {
                    int fillIndex = attr.fillIndex;
                    if (fillIndex >= 1
                            && FillPaintKit.createDefaultFillPaint(parent.getSharedAttrLib(), 268435479, fillIndex) != null) {
                        fillIndexes.add(fillIndex);
                        fillRows.add(row);
                    } else {
                        hasNoFill = true;
                    }
                }
                if (value instanceof ComposeElement) {
                    ArrayList elementColors = ComposeElementKit.getFontColors(sheet, (ComposeElement) value);
                    int size = elementColors.size();
                    if (size > 0) {
                        for (int k = 0; k < size; k++) {
                            Object item = elementColors.get(k);
                            Color color;
                            if (item != null && !(color = (Color) item).equals(Theme.shadowColor)) {
                                colors.add(color);
                                colorOrder.add(colorCount);
                                colorCount++;
                            } else {
                                hasAutoColor = true;
                            }
                        }
                    }
                } else if (attr != null) {
                    Color fontColor = attr.fontColor;
                    if (fontColor != null && !fontColor.equals(Theme.shadowColor)) {
                        colors.add(fontColor);
                        colorOrder.add(colorCount);
                        colorCount++;
                    } else {
                        hasAutoColor = true;
                    }
                }
            }
        }
        // More than two fills are deduplicated while keeping first-appearance order: sort by
        // (index, row), keep the first of each run, then sort back by row. Example: fills 5, 3, 5,
        // 7 at rows 2, 3, 4, 5 sort to 3, 5, 5, 7 with rows 3, 2, 4, 5, shrink to 3, 5, 7 with
        // rows 3, 2, 5, and end as 5, 3, 7.
        int fillCount = fillIndexes.size();
        if (fillCount > 2) {
            qSortIntVector(fillIndexes, fillRows, 0, fillCount - 1);
            fillCount = removeRepeated(fillIndexes, fillRows, fillCount);
            qSortIndex(fillIndexes, fillRows, 0, fillCount - 1);
        } else if (fillCount == 2) {
            if (fillIndexes.get(0) == fillIndexes.get(1)) {
                fillIndexes.remove(1);
                fillRows.remove(1);
            }
            fillCount = fillIndexes.size();
        }
        int fontCount = colors.size();
        for (int k = 0; k < fontCount; k++) {
            fontColors.add((Color) colors.get(k));
        }
        // Font colours are deduplicated by RGB the same way; colorOrder holds each colour's
        // position in colors, and fontColors is rebuilt from colors in that order.
        if (fontCount > 2) {
            IntList rgbValues = getColorRGBVector(fontColors);
            qSortIntVector(rgbValues, colorOrder, 0, fontCount - 1);
            fontCount = removeRepeated(rgbValues, colorOrder, fontCount);
            qSortIndex(rgbValues, colorOrder, 0, fontCount - 1);
            fontColors.clear();
            for (int k = 0; k < fontCount; k++) {
                fontColors.add((Color) colors.get(colorOrder.get(k)));
            }
        } else if (fontCount == 2) {
            if (fontColors.get(0).getRGB() == fontColors.get(1).getRGB()) {
                fontColors.remove(1);
                colorOrder.remove(1);
            }
            fontCount = fontColors.size();
        }
        // Colour filtering is useless when a colour filter is active but no colour exists, or, for
        // other operators, when no colour exists, when there is exactly one fill with no unfilled
        // cells and at most one font colour without automatic ones, or when there is no fill and a
        // single font colour without automatic ones.
        if (operator <= 10 && (fillCount == 0 && fontCount == 0
                || fillCount == 1 && !hasNoFill && (fontCount == 0 || fontCount == 1 && !hasAutoColor)
                || fillCount == 0 && fontCount == 1 && !hasAutoColor) || operator > 10 && fillCount == 0 && fontCount == 0) {
            isColorUseful = false;
        } else {
            isColorUseful = true;
        }
        if (fillCount == 0) {
            hasFillColor = false;
        } else {
            hasFillColor = true;
        }
        if (fontCount == 0) {
            hasFontColor = false;
        } else {
            hasFontColor = true;
        }
        // Filtering by fill is useful when a fill filter is active, when there are two or more
        // fills, or when one fill exists next to unfilled cells; the font rule below follows the
        // same pattern.
        if (operator != 11 && fillCount < 2 && (fillCount != 1 || !hasNoFill)) {
            isFillUseful = false;
        } else {
            isFillUseful = true;
        }
        if (operator != 12 && fontCount < 2 && (fontCount != 1 || !hasAutoColor)) {
            isFontUseful = false;
        } else {
            isFontUseful = true;
        }
    }

    /**
     * RGB values in the same order as colors, so positions line up with colorOrder while getColor
     * sorts them.
     */
    private IntList getColorRGBVector(Vector<Color> colors) {
        int size = colors.size();
        IntList rgbValues = new IntList(size);
        for (int k = 0; k < size; k++) {
            rgbValues.add(colors.get(k).getRGB());
        }
        return rgbValues;
    }

    /**
     * Counts the columns from startCol up to, but not including, endCol whose cell at row
     * intersects a merged region: non-merged columns are counted and that total is subtracted from
     * the width. Example: startCol 0 and endCol 3 with only column 1 merged give 3 - 2 = 1.
     */
    private int getCount(Worksheet sheet, int row, int startCol, int endCol) {
        int count = 0;
        for (int column = startCol; column < endCol; column++) {
            if (sheet.intersectMerge(row, column, row, column)) {
                count--;
            }
            count++;
        }
        return endCol - startCol - count;
    }

    /** Trims the filter range so that it does not overlap the given list. */
    private BasicRange getCrossListRange(BasicRange selected, BasicRange range, ListObject list) {
        BasicRange result = new BasicRange(range);
        int startRow = selected.getStartRow();
        int startColumn = selected.getStartColumn();
        BasicRange listRange = list.getRange();
        int listStartRow = listRange.getStartRow();
        int listStartColumn = listRange.getStartColumn();
        int listEndRow = listRange.getEndRow();
        int listEndColumn = listRange.getEndColumn();
        // When the selection starts inside the list's columns, rows are cut: a selection above the
        // list ends one row before it, one below starts one row after it. Otherwise columns are
        // cut the same way. Example: a list on rows 10 to 20 and a selection starting at row 4 in
        // a shared column give end row 9.
        if (startColumn >= listStartColumn && startColumn <= listEndColumn) {
            if (startRow < listStartRow) {
                result.setEndRow(listStartRow - 1);
            }
            if (startRow > listEndRow) {
                result.setStartRow(listEndRow + 1);
            }
        } else {
            if (startColumn < listStartColumn) {
                result.setEndColumn(listStartColumn - 1);
            }
            if (startColumn > listEndColumn) {
                result.setStartColumn(listEndColumn + 1);
            }
        }
        return result;
    }

    private Vector<String> getDefaultVec() {
        return new Vector<>();
    }

    /**
     * Returns the filter rectangle with its end row grown to CellAttrUtils.getExpandedRange, taken
     * from the current end row and start column. Growth stops one row above a list the expansion
     * touches when a list function is given. The end row only ever grows, and filterData's end row
     * is updated too; the columns stay as recorded.
     */
    private BasicRange getExtMaxRow(Worksheet sheet, FilterState filterData, ListFunction function) {
        int row = filterData.getRow();
        int endRow = filterData.getEndRow();
        int startCol = filterData.getStartCol();
        int endCol = filterData.getEndCol();
        BasicRange range = new BasicRange(row, startCol, endRow, endCol);
        BasicRange expanded = CellAttrUtils.getExpandedRange(sheet, endRow, startCol);
        if (function != null) {
            ListObject list = function.findIntersecting(sheet, expanded.getStartRow(), expanded.getStartColumn(),
                    expanded.getEndRow(), expanded.getEndColumn());
            if (list != null) {
                expanded.setEndRow(list.getRange().getStartRow() - 1);
            }
        }
        if (range.getEndRow() < expanded.getEndRow()) {
            range.setEndRow(expanded.getEndRow());
            filterData.setEndRow(expanded.getEndRow());
        }
        return range;
    }

    /**
     * Returns null for no fills, or when only the no-fill marker -1 is present, so the panel
     * receives null instead of an empty array.
     */
    private int[] getFillIndexs(IntList fillIndexes) {
        int size = fillIndexes.size();
        if (size == 0) {
            return null;
        }
        if (size == 1 && fillIndexes.get(0) == -1) {
            return null;
        }
        return fillIndexes.toArray();
    }

    /**
     * Returns the count-th smallest value; count must be 1 to values.length. The scan passes over
     * the following equal values and stops at the first different one, so the returned value
     * equals values[count - 1].
     */
    private double getFinalValue(double[] values, int count) {
        double value = values[count - 1];
        int length = values.length;
        int extra = 0;
        while (true) {
            int next = count + extra;
            if (next >= length || values[next] != value) {
                return value;
            }
            extra++;
            value = values[next];
        }
    }

    /**
     * Returns null for no colours, or when only the automatic marker null is present.
     */
    private Color[] getFontColors(Vector<Color> colors) {
        int size = colors.size();
        if (size == 0) {
            return null;
        }
        if (size == 1 && colors.get(0) == null) {
            return null;
        }
        return colors.toArray(new Color[size]);
    }

    /**
     * Parses the count for top/bottom filters; any text that does not parse, null included, falls
     * back to 10.
     */
    private int getIntValue(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 10;
        }
    }

    /**
     * Builds entry lists: texts go into vector, and the method returns numbers by value, then
     * texts, errors and booleans, capped at 1000 distinct items. The row range and isHide are
     * prepared as in getCanList, and colours are gathered through getColor.
     */
    private Vector<Object> getListVector(Vector<Object> vector, Worksheet sheet, int row, int col) {
        ListFunction function = (ListFunction) sheet.getBook().getFunction(10);
        ListObject list;
        if (function != null) {
            list = function.findExact(sheet, row, col, row, col);
        } else {
            list = null;
        }
        boolean fromList;
        if (list != null && list.getFilterData() != null) {
            afd = list.getFilterData();
            BasicRange dataRange = list.getDataRange();
            afd.setEndRow(dataRange.getEndRow());
            list.setFilterData(afd);
            fromList = true;
        } else {
            afd = sheet.getAutoFilterData();
            fromList = false;
        }
        this.col = col;
        BasicRange range;
        if (fromList) {
            range = new BasicRange(afd.getRow(), afd.getStartCol(), afd.getEndRow(), afd.getEndCol());
        } else {
            range = getExtMaxRow(sheet, afd, function);
        }
        if ((maxRow = afd.getEndRow()) < range.getEndRow()) {
            maxRow = range.getEndRow();
        }
        int index = col - afd.getStartCol();
        isHide = new boolean[maxRow - row];
        isTemp = true;
        SpreadsheetBook book = sheet.getBook();
        if (!fromList && hasSubtotal(sheet, maxRow, range.getStartColumn(), range.getEndColumn())) {
            maxRow--;
        }
        boolean filtered = afd.getOperator(index) > 0;
        if (filtered) {
            changeSheetView(sheet, afd, index, list);
        } else {
            setHide(sheet, isHide, row, maxRow);
        }
        this.fillIndexVec = new IntList();
        fontColorVec = new Vector<>();
        hasFillColor = true;
        int r = row + 1;
        getColor(sheet, this.fillIndexVec, fontColorVec, r, col, maxRow, afd.getOperator(index));
        isTemp = false;
        boolean hideZero = !sheet.getDisplayZero(book.getActiveViewID());
        haveNumber = false;
        haveNull = false;
        ArrayKit.setUpdatesEnabled(false);
        int count = 0;
        Vector<Object> booleans = null;
        Vector<Object> errors = null;
        Vector<Object> numbers = null;
        for (; r <= maxRow && count < 1000; r++) {
            if (!isHide[r - row - 1] && (filtered || !sheet.isRowHide(r))) {
                Object value = FilterUtils.unwrapValue(sheet.getCellValue(r, col));
                if (hideZero && value instanceof Number && ((Number) value).doubleValue() == 0.0) {
                    haveNull = true;
                } else if (value instanceof Number) {
                    haveNumber = true;
                    if (numbers == null) {
                        numbers = new Vector<>();
                    }
                    DCellAttr attribute = sheet.getAttribute(r, col);
                    String text = SheetUtils.toDisplayString(book, value, attribute);
                    if (text != null && text.length() > 0) {
                        text = text.trim();
                    }
                    int numberIndex;
                    int added;
                    // Numbers whose number-format index is neither 1, 6 nor 8, and whose display
                    // text fails checkNumber, are listed with the texts; all others are kept as
                    // numbers so they can be ordered by value.
                    if (attribute != null && attribute.hasNumber && (numberIndex = attribute.numberIndex) != 1
                            && numberIndex != 6 && numberIndex != 8 && !checkNumber(text)) {
                        added = addToVector(vector, text);
                    } else {
                        added = addNumberVector(numbers, text, value);
                    }
                    count += added;
                } else {
                    int added;
                    if (value instanceof FormulaCommonError) {
                        if (errors == null) {
                            errors = new Vector<>();
                        }
                        added = addToVector(errors, SheetUtils.toDisplayString(book, value, null));
                    } else if (value instanceof Boolean) {
                        if (booleans == null) {
                            booleans = new Vector<>();
                        }
                        added = addToVector(booleans, SheetUtils.toDisplayString(book, value, null));
                    } else {
                        String text = SheetUtils.toDisplayString(book, value, sheet.getAttribute(r, col, 1048576));
                        if (text != null && text.length() > 0) {
                            text = text.trim();
                        }
                        if (text == null || text.length() == 0) {
                            if (!haveNull) {
                                haveNull = true;
                            }
                            continue;
                        }
                        // Text that looks like a number and parses to a Number joins the numbers
                        // list.
                        Object number = getNumberString(text, sheet);
                        if (number != null) {
                            if (numbers == null) {
                                numbers = new Vector<>();
                            }
                            added = addNumberVector(numbers, text, number);
                        } else {
                            added = addToVector(vector, text);
                        }
                    }
                    count += added;
                }
            }
        }
        // Texts equal to a boolean or error entry are removed from the text list, and the distinct
        // count is lowered to match.
        if (vector != null && vector.size() > 0) {
            if (booleans != null) {
                count -= removeRepeat(vector, booleans);
            }
            if (errors != null) {
                count -= removeRepeat(vector, errors);
            }
        }
        if (booleans == null && errors == null && numbers == null) {
            return vector;
        }
        Vector<Object> result = new Vector<>(count);
        Vector<String> numberTexts = new Vector<>(count);
        Vector uniqueTexts = new Vector<>(count);
        // Numbers' texts are flattened, sorted as strings and stripped of equal neighbours, then
        // placed in result in numeric order by insertion.
        if (numbers != null) {
            int size = numbers.size();
            if (size > 0) {
                for (int k = 1; k < size; k += 2) {
                    Object item = numbers.get(k);
                    if (item instanceof String) {
                        numberTexts.add(item.toString());
                    } else {
                        Vector group = (Vector) item;
                        int groupSize = group.size();
                        for (int m = 0; m < groupSize; m++) {
                            numberTexts.add((String) group.get(m));
                        }
                    }
                }
                Units.sortStrings(numberTexts, false);
                uniqueTexts.add(numberTexts.get(0));
                int textCount = numberTexts.size();
                int last = 0;
                for (int k = 1; k < textCount; k++) {
                    if (!numberTexts.get(k).equals(uniqueTexts.get(last))) {
                        uniqueTexts.add(numberTexts.get(k));
                        last++;
                    }
                }
                result.add(uniqueTexts.get(0));
                int uniqueCount = uniqueTexts.size();
                int end = 0;
                // insertion sort by numeric value
                for (int k = 1; k < uniqueCount; k++) {
                    // Insertion example: result [1, 5] and new text 3; 3 is below 5, so back steps
                    // while result[end - back] > 3, stops at 1, and 3 goes in at index 1, giving
                    // [1, 3, 5].
                    if (FormulaParser2.parseNumber((String) uniqueTexts.get(k), sheet) >= FormulaParser2
                            .parseNumber((String) result.get(end), sheet)) {
                        result.add(uniqueTexts.get(k));
                        end++;
                    } else {
                        int back;
                        for (back = 0; end >= back && FormulaParser2.parseNumber((String) result.get(end - back),
                                sheet) > FormulaParser2.parseNumber((String) uniqueTexts.get(k), sheet); back++) {
                        }
                        result.insertElementAt(uniqueTexts.get(k), end - back + 1);
                        end++;
                    }
                }
            }
        }
        result.addAll(vector);
        if (errors != null) {
            result.addAll(errors);
        }
        if (booleans != null) {
            result.addAll(booleans);
        }
        return result;
    }

    /**
     * Parses text into a Number only when checkNumber passes; any other result of
     * FormulaParser2.parseValue gives null.
     */
    private Object getNumberString(String text, Worksheet sheet) {
        if (checkNumber(text)) {
            Object value = FormulaParser2.parseValue(text, sheet, 0, 0);
            if (value instanceof Number) {
                return value;
            }
        }
        return null;
    }

    /**
     * Maps a menu type and item to a filter operator: 3 and 9 give 7 (cleared), 4 gives 11 for
     * even items and 12 for odd, 5 and 7 use the custom condition, 8 gives date operator 16 and 10
     * gives value list 10. For type 6, item 20 is custom 15, 21 top-10, 22 above average (13), 23
     * below (14). Other types give 10 when a value was picked, else 0. -1 from a helper means
     * cancelled.
     */
    private int getOperator(Object value, int menuType, int item, Worksheet sheet, int row, int column) {
        switch (menuType) {
            case 3:
            case 9:
                return 7;
            case 4:
                return item % 2 == 0 ? 11 : 12;
            case 5:
                return showCustomDialog(sheet, row, column, item);
            case 6:
                if (item == 20) {
                    return showCustomDialog(sheet, row, column, 15);
                }
                if (item == 21) {
                    return showTop10Dialog();
                }
                if (item == 22) {
                    return 13;
                }
                if (item == 23) {
                    return 14;
                }
                return showCustomDialog(sheet, row, column, item);
            case 7:
                if (item == 20) {
                    return showCustomDialog(sheet, row, column, 15);
                }
                return showCustomDialog(sheet, row, column, item);
            case 8:
                return 16;
            case 10:
                break;
            default:
                if (value != null) {
                    break;
                }
                return 0;
        }
        return 10;
    }

    /**
     * Returns startRow when any row from startRow down to row 1 has data; row 0 is not checked.
     * Otherwise it returns the first row at or below startRow with data, or startRow when none
     * exists. Example: startRow 5 with rows 1 to 7 empty and data at row 8 returns 8.
     */
    private int getRowMin(Worksheet sheet, int startRow) {
        int maxRow = sheet.getMaxRow();
        for (int row = startRow; row > 0; row--) {
            if (sheet.getRowDataSize(row) > 0) {
                return startRow;
            }
        }
        for (int row = startRow; row < maxRow; row++) {
            if (sheet.getRowDataSize(row) > 0) {
                return row;
            }
        }
        return startRow;
    }

    /**
     * Returns the numbers of the rows below the header in ascending order, or null when there are
     * none. Values are read from every row, hidden or not, so top and bottom limits rank the whole
     * column. Outside isTemp mode, rows marked in isHide by earlier columns are re-hidden on the
     * way.
     */
    private double[] getSortedNumberArray(Worksheet sheet, int startRow, int endRow, int column, boolean undoFlag) {
        int capacity = endRow - startRow;
        double[] values = new double[capacity];
        int count = 0;
        for (int row = startRow + 1; row <= endRow; row++) {
            if (isHide[row - startRow - 1] && !isTemp && !sheet.isRowHide(row)) {
                sheet.setRowHide(row, true, undoFlag ? 67108865 : 1);
            }
            Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
            if (value instanceof Number) {
                if (count == capacity) {
                    capacity *= 2;
                    double[] grown = new double[capacity];
                    System.arraycopy(values, 0, grown, 0, count);
                    values = grown;
                }
                values[count++] = ((Number) value).doubleValue();
            }
        }
        if (count == 0) {
            return null;
        }
        // With fewer numbers than rows, only the filled part is copied before sorting, so trailing
        // zero slots do not take part.
        if (count < capacity) {
            double[] trimmed = new double[count];
            System.arraycopy(values, 0, trimmed, 0, count);
            Arrays.sort(trimmed);
            return trimmed;
        }
        Arrays.sort(values);
        return values;
    }

    /**
     * oldVec as an array, or {""} when it is empty, so the panel never receives an empty array.
     */
    private String[] getStringArray() {
        Vector oldVec = this.oldVec;
        if (oldVec != null) {
            int size = oldVec.size();
            if (size != 0) {
                String[] values = new String[size];
                this.oldVec.toArray(values);
                return values;
            }
        }
        return new String[]{""};
    }

    /**
     * True when a cell in the row holds a Formula of exactly three tokens, the first a LongToken
     * and the third of token type 469; autoFilter uses it to leave such a closing row out of
     * maxRow.
     */
    private boolean hasSubTotal(Worksheet sheet, int row, int startCol, int endCol) {
        for (int column = startCol; column <= endCol; column++) {
            Object cellValue = sheet.getCellValue(row, column);
            if (cellValue instanceof Formula) {
                CToken[] tokens = ((Formula) cellValue).getTokenArray();
                if (tokens != null && tokens.length >= 3 && tokens.length == 3 && tokens[2].getType() == 469
                        && tokens[0] instanceof LongToken) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any cell in the row, columns startCol to endCol, is a formula for which
     * FormulaUtil.usesSpecialFunction holds; getCanList, getListVector and setRangeAutoFilter
     * exclude such a closing row.
     */
    private boolean hasSubtotal(Worksheet sheet, int row, int startCol, int endCol) {
        if (sheet == null) {
            return false;
        }
        for (int column = startCol; column <= endCol; column++) {
            Object cellValue = sheet.getCellValue(row, column);
            if (cellValue instanceof SheetFormula && FormulaUtil.usesSpecialFunction((SheetFormula) cellValue, sheet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for number-format index 4, or for index 11 whose format NumberFormatParser classifies
     * as type 4; cells without number formatting are never dates.
     */
    private boolean isDateFormat(DCellAttr attr) {
        boolean result = false;
        if (attr != null && attr.hasNumber) {
            int numberIndex = attr.numberIndex;
            if (numberIndex == 4) {
                return true;
            }
            if (numberIndex == 11 && NumberFormatParser.getFormatType(attr.numberFormat) == 4) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Non-numbers count as beyond any limit: all four comparison helpers return true for them, so
     * the passes that use them hide cells without a number.
     */
    private boolean isGreatEqThan(Object cellValue, double limit) {
        Object value = FilterUtils.unwrapValue(cellValue);
        return !(value instanceof Number) || ((Number) value).doubleValue() >= limit;
    }

    private boolean isGreatThan(Object cellValue, double limit) {
        Object value = FilterUtils.unwrapValue(cellValue);
        return !(value instanceof Number) || ((Number) value).doubleValue() > limit;
    }

    private boolean isLessEqThan(Object cellValue, double limit) {
        Object value = FilterUtils.unwrapValue(cellValue);
        return !(value instanceof Number) || ((Number) value).doubleValue() <= limit;
    }

    private boolean isLessThan(Object cellValue, double limit) {
        Object value = FilterUtils.unwrapValue(cellValue);
        return !(value instanceof Number) || ((Number) value).doubleValue() < limit;
    }

    /** Items are {year}, {year, month} or {year, month, day}. */
    private boolean isMatchDate(int[][] dateItems, int serial) {
        if (dateItems == null) {
            return false;
        }
        // Each item is matched according to its length; an item of any other length never matches,
        // and a null list matches nothing. Example: the serial of 2021-03-05 matches {2021},
        // {2021, 3} or {2021, 3, 5}.
        int[] ymd = DateRangeUtil.toYmd(serial);
        for (int[] item : dateItems) {
            int length = item.length;
            if (length != 1) {
                if (length != 2) {
                    if (length == 3 && ymd[0] == item[0] && ymd[1] == item[1] && ymd[2] == item[2]) {
                        return true;
                    }
                } else if (ymd[0] == item[0] && ymd[1] == item[1]) {
                    return true;
                }
            } else if (ymd[0] == item[0]) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a rich-text cell: the no-colour choice shows it when any run has a null or shadow
     * colour; a colour choice shows it when any run's RGB equals color. Cells without runs are
     * hidden.
     */
    private boolean isShow(Worksheet sheet, Object value, boolean noColor, int color) {
        ArrayList colors = ComposeElementKit.getFontColors(sheet, (ComposeElement) value);
        int size = colors.size();
        if (size > 0) {
            if (noColor) {
                for (int k = size - 1; k >= 0; k--) {
                    Object item = colors.get(k);
                    if (item == null || ((Color) item).equals(Theme.shadowColor)) {
                        return true;
                    }
                }
            } else {
                for (int k = 0; k < size; k++) {
                    Object item = colors.get(k);
                    if (item != null && color == ((Color) item).getRGB()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Quicksorts two parallel lists by order, breaking ties by values. Every swap happens at the
     * same positions in both lists, so pairs stay together. The pivot element itself moves, so
     * pivot follows its new position and the recursion splits around it.
     */
    private void qSortIndex(IntList values, IntList order, int low, int high) {
        if (low >= high) {
            return;
        }
        int pivot = (low + high) / 2;
        int left = low;
        int right = high;
        while (left < right) {
            while (left < pivot) {
                if (order.get(left) > order.get(pivot)) {
                    int temp = order.get(left);
                    order.set(left, order.get(pivot));
                    order.set(pivot, temp);
                } else if (order.get(left) != order.get(pivot) || values.get(left) <= values.get(pivot)) {
                    left++;
                    continue;
                }
                int temp = values.get(left);
                values.set(left, values.get(pivot));
                values.set(pivot, temp);
                pivot = left;
                break;
            }
            while (pivot < right) {
                if (order.get(pivot) > order.get(right)) {
                    int temp = order.get(right);
                    order.set(right, order.get(pivot));
                    order.set(pivot, temp);
                } else if (order.get(right) != order.get(pivot) || values.get(pivot) <= values.get(right)) {
                    right--;
                    continue;
                }
                int temp = values.get(right);
                values.set(right, values.get(pivot));
                values.set(pivot, temp);
                pivot = right;
                break;
            }
        }
        qSortIndex(values, order, low, pivot - 1);
        qSortIndex(values, order, pivot + 1, high);
    }

    /**
     * Same pivot-moving quicksort as qSortIndex, but ordered by values first and order second;
     * getColor uses it to bring equal colours next to each other before deduplication.
     */
    private void qSortIntVector(IntList values, IntList order, int low, int high) {
        if (low > high) {
            return;
        }
        int pivot = (low + high) / 2;
        int left = low;
        int right = high;
        while (left < right) {
            while (left < pivot) {
                if (values.get(left) > values.get(pivot)) {
                    int temp = values.get(left);
                    values.set(left, values.get(pivot));
                    values.set(pivot, temp);
                } else if (values.get(left) != values.get(pivot) || order.get(left) <= order.get(pivot)) {
                    left++;
                    continue;
                }
                int temp = order.get(left);
                order.set(left, order.get(pivot));
                order.set(pivot, temp);
                pivot = left;
                break;
            }
            while (pivot < right) {
                if (values.get(pivot) > values.get(right)) {
                    int temp = values.get(right);
                    values.set(right, values.get(pivot));
                    values.set(pivot, temp);
                } else if (values.get(right) != values.get(pivot) || order.get(pivot) <= order.get(right)) {
                    right--;
                    continue;
                }
                int temp = order.get(right);
                order.set(right, order.get(pivot));
                order.set(pivot, temp);
                pivot = right;
                break;
            }
        }
        qSortIntVector(values, order, low, pivot - 1);
        qSortIntVector(values, order, pivot + 1, high);
    }

    /** Removes from the first sorted vector the strings contained in the second one. */
    private int removeRepeat(Vector<Object> vector, Vector<Object> other) {
        int otherSize = other.size();
        int size = vector.size();
        int otherIndex = 0;
        int removed = 0;
        // Both vectors must be sorted by ArrayKit.compare. A merge walk steps through other,
        // removes each match from vector and steps k back so the next element is not skipped.
        // Example: ["A","B","C"] with ["B"] leaves ["A","C"] and returns 1.
        for (int k = 0; k < size && otherIndex < otherSize; k++) {
            String text = (String) vector.get(k);
            while (otherIndex < otherSize) {
                int cmp = ArrayKit.compare(text, (String) other.get(otherIndex), false);
                if (cmp < 0) {
                    break;
                }
                otherIndex++;
                if (cmp != 0) {
                    continue;
                }
                vector.remove(k);
                k--;
                size--;
                removed++;
                break;
            }
        }
        return removed;
    }

    /**
     * Keeps the first entry of each run of equal values in a sorted list, together with its order
     * entry, rewrites both lists and returns the new size; count must be at least 1. Example: 3,
     * 5, 5, 7 with orders 3, 2, 4, 5 become 3, 5, 7 with orders 3, 2, 5.
     */
    private int removeRepeated(IntList values, IntList order, int count) {
        IntList uniqueValues = new IntList();
        IntList uniqueOrder = new IntList();
        int last = values.get(0);
        uniqueValues.add(last);
        uniqueOrder.add(order.get(0));
        for (int k = 1; k < count; k++) {
            int value = values.get(k);
            if (value != last) {
                uniqueValues.add(value);
                uniqueOrder.add(order.get(k));
                last = value;
            }
        }
        values.clear();
        order.clear();
        int size = uniqueValues.size();
        for (int k = 0; k < size; k++) {
            values.add(uniqueValues.get(k));
            order.add(uniqueOrder.get(k));
        }
        return size;
    }

    /**
     * Clears the shown-row array (unit 0) and the hidden-row array (unit 2) that fireChanged
     * writes, so a newly created filter starts without rows saved by an earlier one.
     */
    private void resetOtherData(Worksheet sheet) {
        SpreadsheetBook book = sheet.getBook();
        book.setDoorsUnit(sheet.getID(), 216, 0, null);
        book.setDoorsUnit(sheet.getID(), 216, 2, null);
    }

    /**
     * Merges rows into the sorted array stored under key 216 and unit, and stores the sorted
     * union. When the stored array is shorter, missing stored rows are appended to rows; otherwise
     * rows is rebuilt from the stored rows plus new ones, so rows is changed either way. Example:
     * stored 3, 5 with rows 5, 7, 9 store 3, 5, 7, 9.
     */
    private void saveFilteredRow(SpreadsheetBook book, int sheetId, IntList rows, int unit) {
        if (rows == null) {
            return;
        }
        int[] saved = (int[]) book.getDoorsUnit(sheetId, 216, unit);
        int[] current = rows.toArray();
        if (saved == null) {
            Arrays.sort(current);
            book.setDoorsUnit(sheetId, 216, unit, current);
            return;
        }
        int length = saved.length;
        int size = rows.size();
        if (length < size) {
            Arrays.sort(current);
            for (int k = length - 1; k >= 0; k--) {
                if (Arrays.binarySearch(current, saved[k]) < 0) {
                    rows.add(saved[k]);
                }
            }
        } else {
            rows.clear();
            for (int k = length - 1; k >= 0; k--) {
                rows.add(saved[k]);
            }
            for (int k = size - 1; k >= 0; k--) {
                // binarySearch on saved is valid because every array is sorted before it is
                // stored.
                if (Arrays.binarySearch(saved, current[k]) < 0) {
                    rows.add(current[k]);
                }
            }
        }
        int[] merged = rows.toArray();
        Arrays.sort(merged);
        book.setDoorsUnit(sheetId, 216, unit, merged);
    }

    /**
     * List-filter counterpart of fireChanged's bookkeeping: shown rows replace the filter data's
     * blues, and hidden rows are merged into its sorted hides with the same union rule as
     * saveFilteredRow. The merged data is then written back to list.
     */
    private void saveHideRows(Worksheet sheet, IntList hiddenRows, IntList shownRows, FilterState filterData,
            ListObject list) {
        filterData.setBlues(shownRows.toArray());
        if (hiddenRows == null) {
            return;
        }
        int[] hides = filterData.getHides();
        int[] current = hiddenRows.toArray();
        if (hides == null) {
            Arrays.sort(current);
            filterData.setHides(current);
            return;
        }
        int length = hides.length;
        int size = hiddenRows.size();
        if (length < size) {
            Arrays.sort(current);
            for (int k = length - 1; k >= 0; k--) {
                if (Arrays.binarySearch(current, hides[k]) < 0) {
                    hiddenRows.add(hides[k]);
                }
            }
        } else {
            hiddenRows.clear();
            for (int k = length - 1; k >= 0; k--) {
                hiddenRows.add(hides[k]);
            }
            for (int k = size - 1; k >= 0; k--) {
                if (Arrays.binarySearch(hides, current[k]) < 0) {
                    hiddenRows.add(current[k]);
                }
            }
        }
        int[] merged = hiddenRows.toArray();
        Arrays.sort(merged);
        filterData.setHides(merged);
        list.setFilterData(filterData);
    }

    /**
     * Copies the hidden state of rows startRow + 1 to endRow into hides; hides needs at least
     * endRow - startRow entries.
     */
    private void setHide(Worksheet sheet, boolean[] hides, int startRow, int endRow) {
        int row = startRow + 1;
        int index = 0;
        while (row <= endRow) {
            hides[index] = sheet.isRowHide(row);
            row++;
            index++;
        }
    }

    /**
     * Turns a selected range into new sheet auto filter data. The start row moves to the first row
     * with data, the columns are clamped to the sheet, and the end row moves up to the last row
     * holding a value or visible formatting. It shows an error key and returns false for a null
     * range or a range without such content.
     */
    private boolean setRangeAutoFilter(Worksheet sheet, BasicRange range) {
        String messageKey;
        if (range != null) {
            int startRow = Math.max(range.getStartRow(), getRowMin(sheet, range.getStartRow()));
            int startCol = Math.max(range.getStartColumn(), getColMin(sheet));
            int endCol = Math.min(range.getEndColumn(), sheet.getMaxColumn() - 1);
            int endRow = Math.min(range.getEndRow(), sheet.getMaxRow() - 1);
            if (endRow < startRow) {
                endRow = startRow;
            }
            boolean found = false;
            if (endCol < startCol) {
                endCol = startCol;
            }
            // find the last row that holds a value or a visible format
            for (; endRow >= startRow; endRow--) {
                int column = endCol;
                while (column >= startCol) {
                    // A cell counts as content when it has a value, or an attribute with a fill
                    // index above 1 or a font colour.
                    Object value = FilterUtils.unwrapValue(sheet.getCell(endRow, column));
                    if (value == null) {
                        DCellAttr attr = ConditionalFormatUtil.getCellAttr(sheet, endRow, column);
                        if (attr == null || attr.fillIndex <= 1 && (value instanceof ComposeElement
                                ? ComposeElementKit.getFontColors(sheet, (ComposeElement) value).size() <= 0
                                : attr.fontColor == null)) {
                            column--;
                            continue;
                        }
                    }
                    found = true;
                    break;
                }
                if (found) {
                    break;
                }
            }
            if (found) {
                // One condition and one operator slot are created per counted column.
                int count = getCount(sheet, startRow, startCol, endCol);
                SortCondition[] conditions = new SortCondition[count];
                int[] operators = new int[count];
                for (int k = 0; k < count; k++) {
                    conditions[k] = new SortCondition();
                }
                // A closing subtotal row is left outside the filter range.
                int lastRow = hasSubtotal(sheet, endRow, startCol, endCol) ? endRow - 1 : endRow;
                FilterState filterData = (FilterState) ClassFactory.newInstance("emo.ss.model.data.AutoFilterData",
                        startRow, lastRow, startCol, endCol, operators, conditions);
                // The new filter data is bound to this instance, so buttonProcessed later finds it
                // through getAutoFilter.
                filterData.setAutoFilter(this);
                sheet.setAutoFilterData(filterData);
                resetOtherData(sheet);
                SheetView activeTable = MainApp.getInstance().getActiveTable();
                if (activeTable != null) {
                    // The active cell moves to the header's first cell.
                    activeTable.setActiveCell(-1, startRow, startCol);
                }
                return true;
            }
            messageKey = "w1_filter";
        } else {
            messageKey = "w10011";
        }
        AwManager.showErrorKey(messageKey);
        return false;
    }

    /**
     * Handles a merged selection by expanding the region around the first selected cell and
     * deciding whether its top row is a header. A lone empty cell is refused with an error; an
     * empty or null ranges vector returns false.
     */
    private boolean setSingleCellAutoFilter(Worksheet sheet, Vector<BasicRange> ranges) {
        if (ranges != null && ranges.size() >= 1) {
            BasicRange selected = ranges.get(0);
            BasicRange range = CellAttrUtils.expandRange(sheet, selected.getStartRow(), selected.getStartColumn(),
                    selected.getStartRow(), selected.getStartColumn());
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            if (RangeChecks.isSingleCell(range)) {
                Object cellValue = sheet.getCellValue(startRow, startColumn);
                if (cellValue == null || "".equals(cellValue)) {
                    AwManager.showErrorKey("w1_filter");
                    return false;
                }
            }
            SpreadsheetBook book = sheet.getBook();
            int column = range.getEndColumn();
            int emptyHeaders = 0;
            boolean headerDisplayable = false;
            int textCount = 0;
            boolean nextDisplayable = false;
            boolean allHeadersEmpty = true;
            // Columns are scanned right to left, counting empty header cells and non-number values
            // in the next row, and noting whether the header or next row can display anything.
            for (; column >= startColumn; column--) {
                if (sheet.getCellValue(startRow, column) != null) {
                    allHeadersEmpty = false;
                } else {
                    emptyHeaders++;
                }
                int nextRow = startRow + 1;
                if (sheet.getCellValue(nextRow, column) != null
                        && !(sheet.getCellValue(nextRow, column) instanceof Number)) {
                    textCount++;
                }
                if (!nextDisplayable) {
                    nextDisplayable = sheet.getViewAttribute(nextRow, column) != null
                            && sheet.getViewAttribute(nextRow, column).canDisplay(book);
                    if (!headerDisplayable) {
                        DCellAttr viewAttribute = sheet.getViewAttribute(startRow, column);
                        headerDisplayable = viewAttribute != null && viewAttribute.canDisplay(book);
                    }
                }
            }
            // With every header cell empty, the data starts one row lower, unless only the header
            // row can display something.
            if (allHeadersEmpty) {
                range.setStartRow(range.getStartRow() + 1);
                if (headerDisplayable && !nextDisplayable) {
                    range.setStartRow(range.getStartRow() - 1);
                }
            } else if (emptyHeaders > 0
                    && (textCount == range.getColumnCount() || textCount > range.getColumnCount() - emptyHeaders)) {
                // With some empty headers, the top row is skipped when the next row holds
                // non-numbers in every column or in more columns than there are filled headers.
                // Example: 4 columns, 1 empty header and 4 text values below: 4 equals the column
                // count, so the start moves down.
                range.setStartRow(startRow + 1);
            }
            ListFunction function = (ListFunction) book.getFunction(10);
            if (function != null) {
                ListObject list = function.findIntersecting(sheet, range.getStartRow(), range.getStartColumn(),
                        range.getEndRow(), range.getEndColumn());
                if (list != null) {
                    // The range is trimmed so the new auto filter does not overlap an existing
                    // list.
                    range = getCrossListRange(selected, range, list);
                }
            }
            return setRangeAutoFilter(sheet, range);
        }
        return false;
    }

    /**
     * Derives the operator from the custom condition already held in this column's condition
     * (afod).
     */
    private int showCustomDialog(Worksheet sheet, int row, int column, int type) {
        afod = getAutoFilterOperatorData();
        int startCol = afd.getStartCol();
        int operator = afd.getOperator(column - startCol);
        if (operator != 1 && operator != 4) {
            if (operator == 10) {
                String[] values = afod.getCriteria();
                int valueCount = values != null ? values.length : 0;
                if (afod.isBlankSelected()) {
                    valueCount++;
                }
            }
        } else if (afod.getCompare2() == 0) {
            afod.getCompare1();
        }
        sheet.getCellValue(row, column);
        getStringArray();
        // setCanceled(true) makes this return -1, and no filter is applied.
        if (isCancel) {
            return -1;
        }
        int firstOperator = afod.getCompare1();
        int secondOperator = afod.getCompare2();
        String firstValue = afod.getFirstValue();
        String secondValue = afod.getSecondValue();
        // A wildcard in either active value keeps the general condition: 1 for AND, 4 for OR.
        if (firstOperator != 0 && FilterUtils.hasWildcard(firstValue)
                || secondOperator != 0 && FilterUtils.hasWildcard(secondValue)) {
            return !afod.isOrCombine() ? 1 : 4;
        }
        // A single equality becomes value list 10; an empty value becomes the blank-only selection
        // with no criteria.
        if (firstOperator == 1) {
            if (secondOperator == 0) {
                if ("".equals(firstValue)) {
                    afod.setBlankSelected(true);
                    afod.setCriteria(new String[0]);
                } else {
                    afod.setCriteria(new String[]{firstValue});
                }
                return 10;
            }
            // Two equalities joined by OR become a value list of both values.
            if (afod.isOrCombine() && secondOperator == 1) {
                afod.setCriteria(new String[]{firstValue, secondValue});
                return 10;
            }
        } else if (!afod.isOrCombine() && Math.min(firstOperator, secondOperator) == 4
                && Math.max(firstOperator, secondOperator) == 6) {
            return 15;
        }
        return !afod.isOrCombine() ? 1 : 4;
    }

    /**
     * Returns -1 when the column has no number or the dialog was cancelled. Otherwise a bottom
     * choice (isMinOrMax) gives 2 for a count or 3 for a percentage, and a top choice gives 5 or
     * 6.
     */
    private int showTop10Dialog() {
        if (!haveNumber) {
            return -1;
        }
        if (isCancel) {
            return -1;
        }
        SortCondition condition = getAutoFilterOperatorData();
        boolean percent = condition.isPerItem();
        return condition.isMinOrMax() ? percent ? 3 : 2 : percent ? 6 : 5;
    }

    /**
     * Upper-cases values, with nulls turned into "", and sorts the copy so callers can use
     * Arrays.binarySearch.
     */
    private String[] strArrayToUpper(String[] values) {
        int length = values.length;
        String[] upper = new String[length];
        for (int k = 0; k < length; k++) {
            upper[k] = values[k] == null ? "" : values[k].toUpperCase();
        }
        Arrays.sort(upper);
        return upper;
    }

    /**
     * Applies condition without the drop-down: row is ignored, and column is passed on as the
     * column index within the filter. When condition.isPerItem() is true, its count goes through
     * as the first value text.
     */
    public void autoFilter(Worksheet sheet, int row, int column, int operator, SortCondition condition) {
        autoFilter(sheet, column, operator,
                condition.isPerItem() ? String.valueOf(condition.getHowMuch()) : condition.getFirstValue(),
                condition.getCompare1(), condition.getSecondValue(), condition.getCompare2(),
                condition.getCriteria());
    }

    public void autoFilter(Worksheet sheet, int row, int col, int operator, int[][] dateItems, Object value,
            boolean includeBlank) {
        autoFilter(sheet, row, col, operator, dateItems, value, includeBlank, false);
    }

    /**
     * Applies a choice from the drop-down to one column and stores the resulting condition. It
     * relies on isHide as left by getListVector, where the other columns' filters are already
     * marked, and changeSheetView then adds only this column's test. Operators 0 and 7 clear the
     * column instead.
     */
    public void autoFilter(Worksheet sheet, int row, int col, int operator, int[][] dateItems, Object value,
            boolean includeBlank, boolean undoFlag) {
        ListFunction function = (ListFunction) sheet.getBook().getFunction(10);
        this.afd = null;
        isList = false;
        ListObject list;
        if (function != null) {
            list = function.findExact(sheet, row, col, row, col);
            if (list != null) {
                this.afd = list.getFilterData();
                isList = true;
            }
        } else {
            list = null;
        }
        if (this.afd == null) {
            this.afd = sheet.getAutoFilterData();
        }
        FilterState afd = this.afd;
        if (afd == null) {
            return;
        }
        this.col = col;
        this.maxRow = afd.getEndRow();
        SpreadsheetBook book = sheet.getBook();
        int id = sheet.getID();
        if (!isList) {
            // For sheet filters, unit 1 stores the header row and end row; setVisibleAll later
            // reads them as the rows to unhide.
            book.setDoorsUnit(id, 216, 1, new int[]{row, this.maxRow});
        }
        if (!isList && hasSubTotal(sheet, this.maxRow, this.afd.getStartCol(), this.afd.getEndCol())) {
            this.maxRow--;
        }
        // An existing isHide is kept, so only a first call without a prepared drop-down starts
        // from an empty array.
        if (isHide == null) {
            isHide = new boolean[this.maxRow - this.afd.getRow()];
        }
        ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
        int index = col - this.afd.getStartCol();
        int oldOperator = this.afd.getOperator(index);
        SortCondition condition = getAutoFilterOperatorData();
        // Any operator other than 0 and 7 sets a filter; 0 and 7 go to the clearing code below.
        if (operator != 0 && operator != 7) {
            if (operator != 16) {
                switch (operator) {
                    case 10: {
                        // Year-only items count as selected entries in the "all but blanks" test
                        // that follows.
                        int itemCount = dateItems == null ? 0 : dateItems.length;
                        int yearItems = 0;
                        for (int k = 0; k < itemCount; k++) {
                            if (dateItems[k].length == 1) {
                                yearItems++;
                            }
                        }
                        if (value != null) {
                            String[] values = (String[]) value;
                            int length = values.length;
                            // every item except blanks is selected: filter on non-empty instead
                            if (haveNull && !includeBlank && length + yearItems == nodeCount) {
                                this.afd.setOperator(index, 1);
                                condition.setFirstValue("");
                                condition.setSecondValue("");
                                condition.setCompare1(2);
                                condition.setCompare2(0);
                                condition.setOrCombine(false);
                                operator = 1;
                                break;
                            }
                            // A selected blank counts as one more value. One value gives a single
                            // equality; two give two equalities joined by OR; more give an empty
                            // placeholder condition. Example: ["A"] plus blank gives "A" OR "".
                            // The criteria array always holds every selected text.
                            if (includeBlank) {
                                length++;
                            }
                            if (length == 1) {
                                condition.setFirstValue(includeBlank ? "" : values[0]);
                                condition.setSecondValue("");
                                condition.setCompare1(1);
                                condition.setCompare2(0);
                                condition.setOrCombine(false);
                            } else if (length == 2) {
                                String first = values[0];
                                String second = includeBlank ? "" : values[1];
                                condition.setFirstValue(first);
                                condition.setSecondValue(second);
                                condition.setCompare1(1);
                                condition.setCompare2(1);
                                condition.setOrCombine(true);
                            } else {
                                condition.setFirstValue("");
                                condition.setSecondValue("");
                                condition.setCompare1(1);
                                condition.setCompare2(0);
                                condition.setOrCombine(false);
                            }
                            condition.setCriteria(values);
                        }
                        condition.setKeyGroups(dateItems);
                        condition.setBlankSelected(includeBlank);
                        this.afd.setOperator(index, operator);
                        break;
                    }
                    case 11:
                    case 12:
                        if (value != null) {
                            // A colour arrives either as a Color, whose RGB is kept, or as a
                            // Number; a null value means the no-colour choice.
                            int color = value instanceof Color ? ((Color) value).getRGB() : ((Number) value).intValue();
                            condition.setFillMode(operator == 11);
                            condition.setColor(color);
                        }
                        condition.setNoColor(value == null);
                        this.afd.setOperator(index, operator);
                        break;
                    default:
                        this.afd.setOperator(index, operator);
                        break;
                }
            } else {
                this.afd.setOperator(index, operator);
                // For operator 16 the value is the dynamic date code that changeSheetViewDate
                // reads.
                condition.setDateType((Integer) value);
            }
            // errFlag is cleared before the pass so that only this application can set it.
            errFlag = false;
            changeSheetView(sheet, this.afd, index, !isList ? null : list, undoFlag);
            if (errFlag) {
                // The average could not be computed, so the column keeps its previous operator and
                // the condition is not stored.
                this.afd.setOperator(index, oldOperator);
            } else {
                boolean boundFilter = false;
                // Bound filters store their threshold as an ordinary condition: bottom filters get
                // compare code 6, top filters 4, above average 3 and below average 5, with bound
                // as the first value.
                if (operator == 2 || operator == 3 || operator == 5 || operator == 6) {
                    condition.setCompare1(operator == 2 || operator == 3 ? 6 : 4);
                    boundFilter = true;
                } else if (operator == 13 || operator == 14) {
                    condition.setCompare1(operator == 13 ? 3 : 5);
                    boundFilter = true;
                }
                if (boundFilter) {
                    condition.setFirstValue(NumberUtil.formatNumber(bound));
                    condition.setCompare2(0);
                    condition.setSecondValue("");
                    condition.setOrCombine(false);
                }
                this.afd.setFilteredData(index, condition);
                if (!isList) {
                    sheet.setAutoFilterData(this.afd);
                } else {
                    // List filters are not written back to the sheet; an event is fired instead.
                    sheet.fireEvents(17179869184L);
                }
                book.getParent().mustSave();
            }
            return;
        }
        // Clearing resets the condition to an empty equality and the operator to 0.
        condition.setCompare1(1);
        condition.setFirstValue("");
        condition.setCompare2(0);
        condition.setSecondValue("");
        condition.setOrCombine(false);
        this.afd.setOperator(index, 0);
        int[] operators = this.afd.getOperator();
        boolean allCleared = true;
        // When every column is now 0 or 7, all rows are shown instead of reapplying isHide.
        for (int k = 0; k < operators.length; k++) {
            if (operators[k] != 0 && operators[k] != 7) {
                allCleared = false;
                break;
            }
        }
        if (allCleared) {
            if (isList) {
                setVisibleAllForList(sheet, this.afd, list);
            } else {
                setVisibleAll(sheet);
            }
            if (!isList) {
                // For sheet filters the AutoFilterFunction receives the filter data, and a new one
                // is created when the sheet has none.
                AutoFilterFunction filterFunction = (AutoFilterFunction) sheet.getFunction(5);
                (filterFunction == null ? new AutoFilterFunction(sheet) : filterFunction).setAfd(this.afd);
            } else {
                sheet.fireEvents(row + 1, 0, this.maxRow, 16383, 17179869184L);
            }
            book.getParent().mustSave();
            return;
        }
        if (!isList) {
            // Saved shown and hidden rows are dropped before the rows are rebuilt from isHide.
            book.setDoorsUnit(id, 216, 2, null);
            book.setDoorsUnit(id, 216, 0, null);
            sheet.setAutoFilterData(this.afd);
        } else {
            sheet.fireEvents(row + 1, 0, this.maxRow, 16383, 17179869184L);
        }
        IntList hiddenRows = new IntList();
        IntList shownRows = new IntList();
        // isHide still holds the other columns' marks from getListVector, so applying it restores
        // exactly their filtering; rows that stay visible get the blue header.
        for (int r = row + 1; r <= this.maxRow; r++) {
            int flag = undoFlag ? 67109124 : 260;
            if (isHide[r - row - 1]) {
                sheet.setRowHide(r, true, flag);
                hiddenRows.add(r);
            } else {
                shownRows.add(r);
                sheet.setRowHide(r, false, flag);
                sheet.setRowHeaderForeGround(r, Color.blue, 0);
            }
        }
        fireChanged(sheet, row, this.maxRow, hiddenRows, shownRows);
    }

    public void autoFilter(Worksheet sheet, int index, int operator, String firstValue, int firstOperator,
            String secondValue, int secondOperator, String[] values) {
        // Programmatic variant: builds the condition for operator from plain values and reapplies
        // every column. Nothing happens for a negative index, an index beyond the filter's
        // columns, or a sheet without auto filter data.
        if (index >= 0 && sheet != null) {
            FilterState autoFilterData = sheet.getAutoFilterData();
            if (autoFilterData == null) {
                return;
            }
            int startCol = autoFilterData.getStartCol();
            if (index >= autoFilterData.getEndCol() - startCol + 1) {
                return;
            }
            // Operator 0 is stored as 7 and all rows are made visible first; unknown codes store
            // nothing but still reapply the columns.
            switch (operator) {
                case 0:
                    autoFilterData.setOperator(index, 7);
                    changeSheetViewAll(sheet, null, autoFilterData);
                    break;
                case 1:
                    autoFilterData.setOperator(index, 1);
                    autoFilterData.setFilteredData(index, new SortCondition(false, 0, false, firstOperator, firstValue,
                            false, secondOperator, secondValue, null));
                    break;
                case 2:
                    autoFilterData.setOperator(index, 2);
                    // Top and bottom conditions take their count from firstValue through
                    // getIntValue, so text that does not parse gives 10.
                    autoFilterData.setFilteredData(index,
                            new SortCondition(true, getIntValue(firstValue), false, 0, null, false, 0, null, null));
                    break;
                case 3:
                    autoFilterData.setOperator(index, 3);
                    autoFilterData.setFilteredData(index,
                            new SortCondition(true, getIntValue(firstValue), true, 0, null, false, 0, null, null));
                    break;
                case 4:
                    autoFilterData.setOperator(index, 4);
                    autoFilterData.setFilteredData(index, new SortCondition(false, 0, false, firstOperator, firstValue,
                            true, secondOperator, secondValue, null));
                    break;
                case 5:
                    autoFilterData.setOperator(index, 5);
                    autoFilterData.setFilteredData(index,
                            new SortCondition(false, getIntValue(firstValue), false, 0, null, false, 0, null, null));
                    break;
                case 6:
                    autoFilterData.setOperator(index, 6);
                    autoFilterData.setFilteredData(index,
                            new SortCondition(false, getIntValue(firstValue), true, 0, null, false, 0, null, null));
                    break;
                case 7:
                    autoFilterData.setOperator(index, 7);
                    break;
                case 8:
                    autoFilterData.setOperator(index, 8);
                    break;
                case 9:
                    autoFilterData.setOperator(index, 9);
                    break;
                case 10:
                    autoFilterData.setOperator(index, 10);
                    autoFilterData.setFilteredData(index,
                            new SortCondition(false, 0, false, 0, firstValue, false, 0, null, values));
                    break;
                default:
                    break;
            }
            isTemp = false;
            sheet.setAutoFilterData(autoFilterData);
            BasicRange extMaxRow = getExtMaxRow(sheet, autoFilterData, null);
            // A fresh isHide sized for the extended range lets every column's pass start from a
            // clean state.
            isHide = new boolean[(maxRow = Math.max(autoFilterData.getEndRow(), extMaxRow.getEndRow()))
                    - autoFilterData.getRow()];
            SpreadsheetBook book = sheet.getBook();
            boolean resetFlag = book.getResetFlag();
            try {
                book.resetFlag(false);
                changeSheetView(sheet, autoFilterData, -1, null);
            } finally {
                book.resetFlag(resetFlag);
            }
        }
    }

    /**
     * Prepares the drop-down for the filter button at (row, col): it builds the entries, works out
     * which menu and subtype to open and which entries to select, and hands everything to the
     * panel through setCriteria. Nothing happens unless the source is an AutoFilterRange, its view
     * has a model and exactly one sheet is selected.
     */
    @Override
    public void buttonProcessed(Object source, int row, int col) {
        if (!(source instanceof AutoFilterRange)) {
            return;
        }
        AutoFilterRange panel = (AutoFilterRange) source;
        SheetView view = panel.isFiltered();
        if (!(view instanceof SheetView)) {
            return;
        }
        SpreadsheetBook model = view.getModel();
        if (model == null) {
            return;
        }
        int[] selectSheetsIndex = model.getSelectSheetsIndex();
        if (selectSheetsIndex != null && selectSheetsIndex.length == 1) {
            Worksheet sheet = model.getSheet();
            if (sheet == null) {
                return;
            }
            ListFunction function = (ListFunction) model.getFunction(10);
            ListObject list;
            FilterState filterData;
            if (function != null && (list = function.findExact(sheet, row, col, row, col)) != null) {
                filterData = list.getFilterData();
            } else {
                filterData = null;
            }
            if (filterData == null) {
                filterData = sheet.getAutoFilterData();
            }
            if (filterData == null) {
                return;
            }
            // Each filter data keeps one AutoFilter; the first button press creates it and binds
            // it to the data.
            AutoFilter autoFilter = filterData.getAutoFilter();
            if (autoFilter == null) {
                autoFilter = new AutoFilter();
                filterData.setAutoFilter(autoFilter);
                autoFilter.afd = filterData;
            }
            autoFilter.col = col;
            // Also refreshes haveNull, the colour lists, the usefulness flags and dataType, which
            // are read below.
            Vector<Object> listVector = autoFilter.getListVector(sheet, row, col);
            int index = col - filterData.getStartCol();
            int operator = filterData.getOperator(index);
            int sortType = filterData.getSortType(index);
            int dataType = autoFilter.dataType;
            SortCondition filteredData = ((AutoFilterData) filterData).getFilteredData(index);
            IntList selected = new IntList();
            int selectMode = 0;
            boolean includeBlank = false;
            String[] values = null;
            int[][] dateItems = null;
            int menuType;
            int subType = -1;
            switch (operator) {
                case 1:
                case 4:
                    // A single criterion with an empty value: compare code 1 means blank only
                    // (select mode 1), and code 2 means everything except blank (select mode 2),
                    // the form autoFilter stores for that choice. Other codes open the custom
                    // menu, with a subtype for numeric or date data.
                    if (filteredData.getCompare2() == 0) {
                        int firstOperator = filteredData.getCompare1();
                        if ("".equals(filteredData.getFirstValue())) {
                            if (dataType == 1 && firstOperator >= 3 && firstOperator <= 6
                                    || dataType == 2 && (firstOperator == 3 || firstOperator == 5)) {
                                subType = filteredData.getCompare1();
                            }
                            if (filteredData.getCompare1() == 1) {
                                selectMode = 1;
                                menuType = 10;
                            } else if (filteredData.getCompare1() == 2) {
                                selectMode = 2;
                                menuType = 10;
                            } else {
                                menuType = 6;
                            }
                        } else if ((dataType == 1 || dataType == 2) && firstOperator >= 7 && firstOperator <= 12
                                || dataType == 0 && firstOperator >= 3 && firstOperator <= 6) {
                            // Non-empty single criteria whose compare code does not suit the
                            // column's data kind open the custom menu without a subtype; all
                            // others preselect their compare code.
                            menuType = 6;
                        } else {
                            subType = filteredData.getCompare1();
                            menuType = 6;
                        }
                    } else {
                        menuType = 6;
                    }
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    // Top and bottom filters open the custom menu on subtype 21, the code
                    // getOperator maps back to the top-10 dialog.
                    subType = 21;
                    menuType = 6;
                    break;
                case 10:
                    dateItems = filteredData.getKeyGroups();
                    values = filteredData.getCriteria();
                    includeBlank = filteredData.isBlankSelected();
                    menuType = 10;
                    break;
                case 11:
                case 12: {
                    // Colour filters pass subtype 0 for fill or 1 for font; selected carries -1
                    // for the no-colour choice or 0, followed by the colour.
                    subType = operator == 11 ? 0 : 1;
                    boolean noColor = filteredData.isNoColor();
                    int color = filteredData.getColor();
                    selected.add(noColor ? -1 : 0);
                    selected.add(color);
                    menuType = 4;
                    break;
                }
                case 13:
                case 14:
                case 15:
                    // Average and two-bound filters reopen the menu on the item codes getOperator
                    // maps them from: 22 for 13, 23 for 14 and 20 for 15.
                    subType = operator == 13 ? 22 : operator == 14 ? 23 : 20;
                    menuType = 6;
                    break;
                case 16:
                    menuType = 8;
                    subType = filteredData.getDateType();
                    break;
                default:
                    menuType = 9;
                    break;
            }
            int size = listVector.size();
            int dateNodes = 0;
            // Only leading YearNode entries count as date entries; the remaining entries are
            // strings.
            for (int k = 0; k < size && listVector.get(k) instanceof YearNode; k++) {
                dateNodes++;
            }
            if (selectMode == 1) {
                includeBlank = true;
            } else if (selectMode == 2) {
                // Everything except blank: date nodes are marked by negating their year and every
                // other entry is selected.
                for (int k = 0; k < dateNodes; k++) {
                    YearNode yearNode = (YearNode) listVector.get(k);
                    yearNode.year = -yearNode.year;
                }
                for (int k = dateNodes; k < size; k++) {
                    selected.add(k);
                }
            } else {
                // Date selections are marked in place with negative values: a negated year selects
                // a whole year, otherwise a negated month selects a month, otherwise negated days
                // select single dates.
                int itemCount = dateItems == null ? 0 : dateItems.length;
                if (itemCount > 0) {
                    // a negative year, month or day marks it as selected
                    for (int k = 0; k < dateNodes; k++) {
                        YearNode yearNode = (YearNode) listVector.get(k);
                        boolean yearSelected = false;
                        for (int d = 0; d < itemCount; d++) {
                            int[] item = dateItems[d];
                            if (item.length == 1 && item[0] == yearNode.year) {
                                yearNode.year = -yearNode.year;
                                yearSelected = true;
                                break;
                            }
                        }
                        if (!yearSelected) {
                            ArrayList<MonthNode> months = yearNode.months;
                            int monthCount = months.size();
                            for (int m = 0; m < monthCount; m++) {
                                MonthNode monthNode = months.get(m);
                                boolean monthSelected = false;
                                for (int d = 0; d < itemCount; d++) {
                                    int[] item = dateItems[d];
                                    if (item.length == 2 && item[0] == yearNode.year && item[1] == monthNode.month) {
                                        monthNode.month = -monthNode.month;
                                        monthSelected = true;
                                        break;
                                    }
                                }
                                if (!monthSelected) {
                                    IntList days = monthNode.days;
                                    int dayCount = days.size();
                                    for (int dd = 0; dd < dayCount; dd++) {
                                        int day = days.get(dd);
                                        for (int d = 0; d < itemCount; d++) {
                                            int[] item = dateItems[d];
                                            if (item.length == 3 && item[0] == yearNode.year
                                                    && item[1] == monthNode.month && item[2] == day) {
                                                days.set(dd, -day);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Remaining entries are selected by a case-insensitive binary search in the
                // upper-cased criteria.
                if (values != null) {
                    String[] upperValues = strArrayToUpper(values);
                    for (int k = dateNodes; k < size; k++) {
                        if (Arrays.binarySearch(upperValues, ((String) listVector.get(k)).toUpperCase()) >= 0) {
                            selected.add(k);
                        }
                    }
                }
            }
            // The blank entry is appended last, which fireMultSelChanged relies on when it drops
            // that entry from a returned selection.
            if (autoFilter.haveNull) {
                listVector.add(HistoryLabels.black);
                if (includeBlank) {
                    selected.add(listVector.size() - 1);
                }
            }
            int[] selectedIndexes;
            if (selected.isEmpty()) {
                // A value list with no matching entry reopens as a custom condition: one criterion
                // preselects its compare code, two open it without a subtype.
                if (operator == 10) {
                    int length = filteredData.getCriteria().length;
                    if (length == 1) {
                        subType = filteredData.getCompare1();
                        menuType = 6;
                    } else if (length == 2) {
                        menuType = 6;
                        subType = -1;
                    }
                }
                selectedIndexes = null;
            } else {
                selectedIndexes = selected.toArray();
            }
            // The panel receives a clone of the entries, so marking them later does not touch this
            // vector.
            Vector vector = listVector == null ? getDefaultVec() : listVector;
            AutoFilterFunctionState state = new AutoFilterFunctionState();
            state.values = (Vector) vector.clone();
            state.allValues = autoFilter.getStringArray();
            state.valueIndexes = selectedIndexes;
            state.fillIndexes = getFillIndexs(autoFilter.fillIndexVec);
            state.fontColors = getFontColors(autoFilter.fontColorVec);
            state.sortData = filteredData.toSortData();
            panel.setCriteria(col, sortType, menuType, subType, autoFilter.isColorUseful, autoFilter.dataType, state);
        }
    }

    /**
     * Binds afd, clears the saved shape range and pushes afd's operators to the filter panel: the
     * list's view when the list has filter data, or the active table's panel when no list is
     * given.
     */
    public void changeFilterView(Worksheet sheet, FilterState afd, ListObject list) {
        sheet.getBook();
        this.afd = afd;
        SSAutoShapeUtil util = ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil();
        AutoFilterRange panel = null;
        util.saveRange(null);
        if (list != null && list.getFilterData() != null) {
            panel = list.getListView();
        }
        if (list == null) {
            panel = MainApp.getInstance().getActiveTable().getFilterPanel();
        }
        if (panel != null) {
            panel.applyOperators(afd);
        }
    }

    /**
     * Same as the five-argument form with undoFlag false.
     */
    public void changeSheetView(Worksheet sheet, FilterState filterData, int index, ListObject list) {
        changeSheetView(sheet, filterData, index, list, false);
    }

    /**
     * Two modes. With isTemp off and a valid index, only that column's pass runs, on top of the
     * current isHide. Otherwise every column except index runs whose operator is not -1, in
     * reverse order, so isHide ends up with the AND of all columns. Outside isTemp the hidden and
     * shown rows are recorded for the list or the sheet.
     */
    public void changeSheetView(Worksheet sheet, FilterState filterData, int index, ListObject list,
            boolean undoFlag) {
        int[] operators = filterData.getOperator();
        SortCondition[] filteredData = ((AutoFilterData) filterData).getFilteredData();
        int length = operators.length;
        IntList hiddenRows = new IntList();
        IntList shownRows = new IntList();
        int startCol = filterData.getStartCol();
        int row = filterData.getRow();
        if (!isTemp && index >= 0 && index < length) {
            changeSheetView(sheet, row, maxRow, startCol + index, operators[index], filteredData[index], hiddenRows,
                    shownRows, undoFlag);
            // A column that was just cleared (operator 0) shows rows by isHide alone; visible rows
            // get a black header.
            if (operators[index] == 0) {
                for (int r = row + 1; r <= maxRow; r++) {
                    boolean[] isHide = this.isHide;
                    if (isHide != null && isHide.length > 0) {
                        if (isHide[r - row - 1]) {
                            sheet.setRowHide(r, true, null, 4);
                        } else {
                            sheet.setRowHide(r, false, null, 4);
                            sheet.setRowHeaderForeGround(r, Color.black);
                        }
                    }
                }
            }
            // List filters keep their rows in the filter data, and formulas depending on
            // visibility are recalculated over the full width.
            if (list != null) {
                saveHideRows(sheet, hiddenRows, shownRows, filterData, list);
                Recalculator.onFilterChanged(sheet.getBook(), sheet, row, 0, maxRow, 16383);
                FilterUtils.refreshShapes(sheet);
            } else if (!errFlag) {
                fireChanged(sheet, row, maxRow, hiddenRows, shownRows);
            }
            return;
        }
        for (int k = length - 1; k >= 0; k--) {
            if (operators[k] != -1 && k != index) {
                changeSheetView(sheet, row, maxRow, startCol + k, operators[k], filteredData[k], hiddenRows, shownRows,
                        undoFlag);
            }
        }
        if (!isTemp) {
            if (list != null) {
                saveHideRows(sheet, hiddenRows, shownRows, filterData, list);
            } else {
                fireChanged(sheet, row, maxRow, hiddenRows, shownRows);
            }
        }
    }

    /**
     * Resets isHide for the larger of the filter's end row and the previous maxRow, makes all rows
     * visible and then reapplies every column.
     */
    public void changeSheetViewAll(Worksheet sheet, ListObject list, FilterState afd) {
        this.afd = afd;
        isHide = new boolean[(maxRow = Math.max(afd.getEndRow(), maxRow)) - afd.getRow()];
        if (list == null) {
            setVisibleAll(sheet);
        } else {
            setVisibleAllForList(sheet, afd, list);
        }
        changeSheetView(sheet, afd, -1, list);
    }

    /**
     * Replays a list filter's saved hides and blues after undo or redo, then colours each header
     * blue when visible and black when hidden. list must not be null; maxRow is taken from this
     * instance's field.
     */
    public void changeSheetViewUndoRedo(Worksheet sheet, FilterState filterData, ListObject list) {
        if (filterData != null && list.hasFilter()) {
            int[] hides = filterData.getHides();
            int[] blues = filterData.getBlues();
            if (hides != null) {
                for (int k = 0; k < hides.length; k++) {
                    if (!sheet.isRowHide(hides[k])) {
                        sheet.setRowHide(hides[k], true, null, 0);
                    }
                }
            }
            if (blues != null) {
                for (int k = 0; k < blues.length; k++) {
                    if (sheet.isRowHide(blues[k])) {
                        sheet.setRowHide(blues[k], false, null, 0);
                    }
                }
            }
            for (int r = filterData.getRow() + 1; r <= filterData.getEndRow(); r++) {
                sheet.setRowHeaderForeGround(r, !sheet.isRowHide(r) ? Color.blue : Color.black);
            }
            Recalculator.onFilterChanged(sheet.getBook(), sheet, filterData.getRow(), 0, maxRow, 16383);
        }
    }

    /**
     * Filters column index by the colorIndex-th choice of the colour menu. Choices come from
     * getColor over the visible rows; when unfilled or automatic-colour cells exist, choice 0
     * means "no colour" and the others shift by one. A sheet without auto filter data is left
     * alone.
     */
    public void filterByColor(Worksheet sheet, int index, int operator, int colorIndex) {
        fillIndexVec = new IntList();
        fontColorVec = new Vector<>();
        FilterState autoFilterData = sheet.getAutoFilterData();
        afd = autoFilterData;
        if (autoFilterData == null) {
            return;
        }
        int row = autoFilterData.getRow();
        maxRow = afd.getEndRow();
        int column = afd.getStartCol() + index;
        isHide = new boolean[maxRow - row];
        if (afd.getOperator(index) <= 0) {
            setHide(sheet, isHide, row, maxRow);
        }
        getColor(sheet, fillIndexVec, fontColorVec, row + 1, column, maxRow, afd.getOperator(index));
        int fillCount = fillIndexVec.size();
        int fontCount = fontColorVec.size();
        int color;
        boolean noColor;
        if (operator != 11) {
            // Operators other than 11 and 12, or a font filter with no font colours, pass color
            // -1.
            if (operator != 12 || fontCount <= 0) {
                color = -1;
                noColor = false;
            } else if (hasAutoColor) {
                // index 0 stands for the automatic color
                int k = colorIndex - 1;
                if (fontCount < k) {
                    color = -1;
                    noColor = false;
                } else if (colorIndex == 0) {
                    color = -1;
                    noColor = true;
                } else {
                    // Font choices pass an RGB value. Example: with automatic colour present,
                    // colorIndex 2 picks fontColorVec element 1.
                    color = fontColorVec.elementAt(k).getRGB();
                    noColor = false;
                }
            } else {
                if (fontCount <= colorIndex) {
                    color = -1;
                } else {
                    color = fontColorVec.elementAt(colorIndex).getRGB();
                }
                noColor = false;
            }
        } else if (fillCount <= 0) {
            color = -1;
            noColor = false;
        } else if (!hasNoFill) {
            if (fillCount < colorIndex) {
                color = -1;
            } else {
                // Fill choices pass a fill index straight from fillIndexVec, since getColor adds
                // no -1 marker.
                color = fillIndexVec.get(colorIndex);
            }
            noColor = false;
        } else {
            // index 0 stands for "no fill"
            int k = colorIndex - 1;
            if (fillCount < k) {
                color = -1;
                noColor = false;
            } else if (colorIndex == 0) {
                color = -1;
                noColor = true;
            } else {
                // Example: unfilled cells present and fills [5, 9]: colorIndex 0 means no fill,
                // colorIndex 2 picks fill 9.
                color = fillIndexVec.get(k);
                noColor = false;
            }
        }
        autoFilterByColor(sheet, index, operator, color, noColor, afd);
    }

    /**
     * Records a sheet filter's result: paste links are updated for the hidden rows, or for the
     * shown rows when none were hidden. The shown rows replace unit 0, the hidden rows are merged
     * into unit 2, shapes are refreshed and one event covers the data rows.
     */
    void fireChanged(Worksheet sheet, int startRow, int endRow, IntList hiddenRows, IntList shownRows) {
        if (sheet.getAuxSheet().getColumnCount(80) > 0) {
            PasteLinkHelper.updateLinksInRows(hiddenRows.size() == 0 ? shownRows.toArray() : hiddenRows.toArray(), sheet);
        }
        SpreadsheetBook book = sheet.getBook();
        int id = sheet.getID();
        book.setDoorsUnit(id, 216, 0, shownRows.toArray());
        saveFilteredRow(book, id, hiddenRows, 2);
        FilterUtils.refreshShapes(sheet);
        sheet.fireEvents(startRow + 1, 0, endRow, 16383, 17179869184L);
    }

    /**
     * Handles a choice from the drop-down. Types up to 2 sort the filter range by this column;
     * other types apply a filter, and the change is recorded as one undoable edit.
     */
    public void fireMultSelChanged(View view, Object value, int row, int col, int type, int item,
            boolean includeBlank) {
        Object filterValue = value;
        ECompoundEdit edit = new ECompoundEdit();
        SheetView sheetView;
        if (view instanceof SheetView) {
            sheetView = (SheetView) view;
        } else {
            sheetView = null;
        }
        SheetView table = sheetView == null ? MainApp.getInstance().getActiveTable() : sheetView;
        SpreadsheetBook model = table.getModel();
        Worksheet sheet = model.getSheet();
        // Sort path: open edits are discarded and a pending extend mode is cleared before sorting.
        if (type <= 2) {
            SsMainControl ssMainControl = (SsMainControl) table.getSsMainControl();
            table.discardEdits();
            if (ssMainControl.getExtendFlag() != 0) {
                ssMainControl.setExt("");
            }
            ListFunction function = (ListFunction) sheet.getBook().getFunction(10);
            this.afd = null;
            this.isList = false;
            if (function != null) {
                ListObject list = function.findExact(sheet, row, col, row, col);
                if (list != null) {
                    this.afd = list.getFilterData();
                    this.isList = true;
                }
            }
            if (this.afd == null) {
                this.afd = sheet.getAutoFilterData();
            }
            FilterState afd = this.afd;
            if (afd == null) {
                return;
            }
            int columnCount = afd.getEndCol() - this.afd.getStartCol() + 1;
            int[] sortTypes = new int[columnCount];
            for (int k = 0; k < columnCount; k++) {
                sortTypes[k] = this.afd.getSortType(k);
                // Every column's sort type is saved for Sort.sortWithData and set to -1, so only
                // the column just sorted keeps a sort type afterwards.
                this.afd.setSortType(k, -1);
            }
            SortCondition filteredData = ((AutoFilterData) this.afd).getFilteredData(col - this.afd.getStartCol());
            SortData data = filteredData.toSortData();
            SortData sortData = Sort.sortWithData(table, row, col, this.afd, type, item, value, data, sortTypes);
            if (sortData == null) {
                return;
            }
            int[][] keyParams = sortData.getKeyParams();
            if (keyParams != null && keyParams.length != 0) {
                // Type 2 stores item + 3 as the sort type, otherwise the type itself. Example:
                // type 2 with item 1 gives 4.
                int sortType = type == 2 ? item + 1 + type : type;
                this.afd.setSortType(col - this.afd.getStartCol(), sortType);
                filteredData.setOptions((byte) sortData.getOptionsMask());
                filteredData.setRange(sortData.getSortRange());
                filteredData.setKeyParams(sortData.getKeyParams());
            }
            if (!this.isList) {
                // Sheet filters save their data to the aux sheet after sorting.
                this.afd.setDoors(sheet.getAuxSheet());
            }
            return;
        }
        // Filter path: the AutoFilter bound to the list's or sheet's filter data is used, and
        // created when missing.
        this.isList = false;
        try {
            ListFunction function = (ListFunction) model.getFunction(10);
            ListObject list;
            AutoFilter autoFilter;
            if (function != null) {
                list = function.findExact(sheet, row, col, row, col);
                if (list != null) {
                    autoFilter = list.getFilterData().getAutoFilter();
                    this.isList = true;
                    if (autoFilter == null) {
                        autoFilter = new AutoFilter();
                        list.getFilterData().setAutoFilter(autoFilter);
                    }
                } else {
                    autoFilter = null;
                }
            } else {
                autoFilter = null;
                list = null;
            }
            if (autoFilter == null) {
                FilterState autoFilterData = sheet.getAutoFilterData();
                if (autoFilterData == null) {
                    return;
                }
                autoFilter = autoFilterData.getAutoFilter();
                if (autoFilter == null) {
                    autoFilter = new AutoFilter();
                    autoFilterData.setAutoFilter(autoFilter);
                }
            }
            autoFilter.col = col;
            this.afod = autoFilter.getAutoFilterOperatorData();
            FilterState oldData;
            if (this.isList) {
                if (list == null) {
                    oldData = null;
                } else {
                    oldData = (AutoFilterData) ((AutoFilterData) list.getFilterData()).clone();
                }
            } else {
                AutoFilterFunction filterFunction = (AutoFilterFunction) sheet.getFunction(5);
                if (filterFunction == null) {
                    oldData = null;
                } else {
                    oldData = (AutoFilterData) ((AutoFilterData) filterFunction.getAfd()).clone();
                }
            }
            // The undo edit holds a clone of the old filter data and of isHide, taken before
            // anything changes.
            boolean[] oldHide = autoFilter.getIsHide() != null ? autoFilter.getIsHide().clone()
                    : new boolean[oldData.getEndRow() - oldData.getRow()];
            edit.addEdit(new AutoFilterEdit(autoFilter, oldData, sheet, list, oldHide, 2));
            // The blank flag is cleared while getOperator derives the operator, and put back if
            // the choice was cancelled.
            boolean blankSelected = this.afod.isBlankSelected();
            this.afod.setBlankSelected(false);
            AutoFilter filter = autoFilter;
            int operator = autoFilter.getOperator(value, type, item, sheet, row, col);
            if (operator == -1) {
                this.afod.setBlankSelected(blankSelected);
            }
            if (operator != -1 && filter != null) {
                SortCondition afod = this.afod;
                boolean withBlank;
                if (afod != null) {
                    withBlank = afod.isBlankSelected();
                } else {
                    withBlank = false;
                }
                int[][] dateItems;
                // A multi-selection holds int[] date items and String texts; when blanks exist and
                // are included, the last item is the blank entry and is left out of both.
                if (value instanceof Object[]) {
                    Object[] items = (Object[]) value;
                    int length = items.length;
                    if (filter.haveNull) {
                        // the last item is the blank entry
                        if (includeBlank) {
                            length--;
                        }
                        withBlank = includeBlank;
                    }
                    ArrayList dates = new ArrayList<>();
                    ArrayList texts = new ArrayList<>();
                    for (int k = 0; k < length; k++) {
                        Object entry = items[k];
                        if (entry instanceof int[]) {
                            dates.add((int[]) entry);
                        } else {
                            texts.add((String) entry);
                        }
                    }
                    int size = dates.size();
                    dateItems = new int[size][];
                    for (int k = 0; k < size; k++) {
                        dateItems[k] = (int[]) dates.get(k);
                    }
                    filterValue = texts.toArray(new String[texts.size()]);
                } else if (operator != 11 && operator != 12) {
                    if (operator == 16) {
                        filterValue = new Integer(item);
                        dateItems = null;
                    } else {
                        dateItems = null;
                        filterValue = null;
                    }
                } else {
                    dateItems = null;
                }
                filter.autoFilter(sheet, row, col, operator, dateItems, filterValue, withBlank);
                AutoFilterData data;
                if (this.isList) {
                    if (list != null) {
                        data = (AutoFilterData) list.getFilterData();
                        data.clone();
                    }
                } else {
                    data = (AutoFilterData) sheet.getAutoFilterData();
                    data.clone();
                }
            }
        } finally {
            // Runs even on early return: restores the mouse mode for a list or sheet filter and
            // closes and records the edit under its label.
            table.setMouseInt(this.isList ? 14 : 10);
            edit.end();
            UndoHelper.recordEdit(edit, model, "\u7b5b\u9009");
        }
    }

    /**
     * Runs fireMultSelChanged with the model's reset flag switched off, then restores the flag and
     * refreshes the table's mouse mode.
     */
    public void fireMultSelChanged0(View view, Object value, int row, int col, int type, int item,
            boolean includeBlank) {
        SheetView table;
        if (view instanceof SheetView) {
            table = (SheetView) view;
        } else {
            table = null;
        }
        if (table == null) {
            table = MainApp.getInstance().getActiveTable();
        }
        SpreadsheetBook model = table.getModel();
        boolean resetFlag = model.getResetFlag();
        model.resetFlag(false);
        model.getSheet();
        fireMultSelChanged(view, value, row, col, type, item, includeBlank);
        model.resetFlag(resetFlag);
        if (table != null) {
            table.setMouseInt(table.getMouseInt());
        }
        if (SystemConfig.MINI_PAD) {
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{-1, -1, null});
        }
    }

    public FilterState getAfd() {
        return afd;
    }

    @Override
    public SortCondition getAutoFilterOperatorData() {
        // Condition of the current column, at col minus the start column; afd must already be set.
        FilterState afd = this.afd;
        return ((AutoFilterData) afd).getFilteredData(col - afd.getStartCol());
    }

    public int getCol() {
        return col;
    }

    /**
     * Counts the colour choices of column index: kind 0 counts fills plus one for "no fill" when
     * unfilled cells exist, kind 1 counts font colours plus one for automatic colour. Any other
     * kind, or a sheet without auto filter data, gives -1.
     */
    public int getColorCount(Worksheet sheet, int index, int kind) {
        fillIndexVec = new IntList();
        fontColorVec = new Vector<>();
        FilterState autoFilterData = sheet.getAutoFilterData();
        afd = autoFilterData;
        if (autoFilterData == null) {
            return -1;
        }
        int row = autoFilterData.getRow();
        maxRow = afd.getEndRow();
        int column = afd.getStartCol() + index;
        isHide = new boolean[maxRow - row];
        if (afd.getOperator(index) <= 0) {
            setHide(sheet, isHide, row, maxRow);
        }
        getColor(sheet, fillIndexVec, fontColorVec, row + 1, column, maxRow, afd.getOperator(index));
        if (kind != 0) {
            if (kind != 1) {
                return -1;
            }
            return hasAutoColor ? fontColorVec.size() + 1 : fontColorVec.size();
        }
        return hasNoFill ? fillIndexVec.size() + 1 : fillIndexVec.size();
    }

    public IntList getFillVector() {
        return null;
    }

    public IntList getFontVector() {
        return null;
    }

    public boolean[] getIsHide() {
        return isHide;
    }

    /**
     * Public entry for the drop-down: clears haveNull and oldVec, builds the entries with
     * getCanList and remembers their count in nodeCount for autoFilter.
     */
    public Vector<Object> getListVector(Worksheet sheet, int row, int col) {
        haveNull = false;
        oldVec.clear();
        Vector<Object> canList = getCanList(sheet, row, col);
        nodeCount = canList.size();
        return canList;
    }

    public int getOperatorData() {
        // Operator of the current column; afd and col must already be set.
        return afd.getOperator()[col - afd.getStartCol()];
    }

    /**
     * Fill paints for the fill indexes collected last; indexes whose cached paint is not a
     * TexturePaint are left out, so the result may be shorter than fillIndexVec.
     */
    public TexturePaint[] getTexturePaint(Worksheet sheet, int index) {
        int count = fillIndexVec.size();
        SharedAttrLib attrLib = sheet.getBook().getSharedAttrLib();
        ArrayList paintList = new ArrayList<>();
        PaintCache[] fills = new PaintCache[count];
        EditDispatcher libSet = (EditDispatcher) sheet.getLibSet();
        for (int k = 0; k < count; k++) {
            fills[k] = libSet.getFontCacheObject(fillIndexVec.get(k));
            Object fillPaint = fills[k].getPaint(attrLib, 268435479, fillIndexVec.get(k));
            TexturePaint paint = fillPaint instanceof TexturePaint ? (TexturePaint) fillPaint : null;
            if (paint != null) {
                paintList.add(paint);
            }
        }
        int size = paintList.size();
        TexturePaint[] paints = new TexturePaint[size];
        for (int k = 0; k < size; k++) {
            paints[k] = (TexturePaint) paintList.get(k);
        }
        return paints;
    }

    public boolean hasAutoColor() {
        return hasAutoColor;
    }

    public boolean hasFillColor() {
        return hasFillColor;
    }

    public boolean hasFontColor() {
        return hasFontColor;
    }

    public boolean hasNoFillColor() {
        return hasNoFill;
    }

    public boolean isAutoStatus(Worksheet sheet) {
        // True when the sheet holds an object under keys 216 and 2; setAutoFilter checks the same
        // object before creating a new filter.
        return sheet.getDoorsObject(216, 2) != null;
    }

    public boolean isFillUseful() {
        return isFillUseful;
    }

    public boolean isFontUseful() {
        return isFontUseful;
    }

    /**
     * Throws when isHide has not been built yet or index is out of range.
     */
    public boolean isHide(int index) {
        return isHide[index];
    }

    public boolean isList() {
        return isList;
    }

    /**
     * Rebuilds the sheet's auto filter from the aux sheet, using the first int stored in the
     * sheet's doors object 210 and 9, and then applies every column. Nothing happens when that
     * object is not an int[].
     */
    public void openMacro(Worksheet sheet) {
        SpreadsheetBook book = sheet.getBook();
        boolean resetFlag = book.getResetFlag();
        try {
            book.resetFlag(false);
            Object doorsObject = sheet.getDoorsObject(210, 9);
            if (doorsObject instanceof int[]) {
                FilterState filterData = (FilterState) ClassFactory.newInstance("emo.ss.model.data.AutoFilterData",
                        sheet.getAuxSheet(), ((int[]) doorsObject)[0]);
                sheet.setAutoFilterData(filterData);
                BasicRange extMaxRow = getExtMaxRow(sheet, filterData, null);
                if ((maxRow = filterData.getEndRow()) < extMaxRow.getEndRow()) {
                    maxRow = extMaxRow.getEndRow();
                }
                isHide = new boolean[maxRow - filterData.getRow()];
                changeSheetView(sheet, filterData, -1, null);
            }
        } finally {
            book.resetFlag(resetFlag);
        }
    }

    @Override
    public void selectionChanged(View view, int row, int col, int type, int item, Object value,
            boolean includeBlank) {
        // Every drop-down selection goes through fireMultSelChanged0.
        fireMultSelChanged0(view, value, row, col, type, item, includeBlank);
    }

    /**
     * Toggles the auto filter as one undoable edit, labelled by whether filter data existed
     * before; nothing is recorded when the edit stayed empty.
     */
    public void setAFilter(Worksheet sheet, Vector<BasicRange> ranges) {
        ECompoundEdit edit = new ECompoundEdit();
        AutoFilterFunction function = (AutoFilterFunction) sheet.getFunction(5);
        FilterState filterData;
        if (function != null) {
            filterData = function.getAfd();
        } else {
            filterData = null;
        }
        setAutoFilter(sheet, ranges, filterData, edit);
        if (edit.isEmpty()) {
            return;
        }
        edit.end();
        UndoHelper.recordEdit(edit, sheet.getBook(),
                filterData != null ? "\u7981\u7528\u81ea\u52a8\u7b5b\u9009" : "\u542f\u7528\u81ea\u52a8\u7b5b\u9009");
    }

    /**
     * Toggles the sheet's auto filter. An existing filter is removed, showing all rows first if
     * any column was filtered. Otherwise any advanced filter is dropped, and a selection matching
     * a list toggles that list's filter; else a new filter is created from ranges or from the
     * selection. Two or more ranges are refused.
     */
    public void setAutoFilter(Worksheet sheet, Vector<BasicRange> ranges) {
        SpreadsheetBook book = sheet.getBook();
        CopyHelper2.clearCopyState();
        ListFunction function = (ListFunction) sheet.getBook().getFunction(10);
        boolean filtered = false;
        Vector<BasicRange> selectVector;
        ListObject list;
        if (function != null && (selectVector = sheet.getSelectVector()) != null && selectVector.size() != 0) {
            BasicRange range = selectVector.elementAt(0);
            list = function.findExact(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                    range.getEndColumn());
        } else {
            list = null;
        }
        FilterState autoFilterData = sheet.getAutoFilterData();
        if (autoFilterData != null) {
            ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
            int[] operators = autoFilterData.getOperator();
            for (int k = operators.length - 1; k >= 0; k--) {
                // Any positive operator means rows are hidden and must be shown again; otherwise
                // only the saved row data is cleared.
                if (operators[k] > 0) {
                    filtered = true;
                    break;
                }
            }
            if (filtered) {
                setVisibleAll(sheet);
            } else {
                clearOtherData(book, sheet);
            }
            sheet.setAutoFilterData(null);
        } else {
            if (sheet.getAdvancedFilter() != null || sheet.getDoorsObject(216, 2) != null) {
                ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
                setVisibleAll(sheet);
                sheet.setAdvancedFilter(null);
            }
            if (list != null) {
                list.toggleFilter();
                book.getPasteManager().dispose();
                return;
            }
            if (ranges != null) {
                if (ranges.size() > 1) {
                    AwManager.showErrorKey("w10011");
                    return;
                }
                if (!setRangeAutoFilter(sheet, ranges.elementAt(0))) {
                    return;
                }
            } else {
                Vector<BasicRange> selection = sheet.getSelectVector();
                // Merged selections go through header detection; other selections must be a single
                // range.
                if (FilterUtils.isSelectionMerged(sheet, selection)) {
                    if (!setSingleCellAutoFilter(sheet, selection)) {
                        return;
                    }
                } else {
                    if (selection == null || selection.size() > 1) {
                        AwManager.showErrorKey("w10011");
                        return;
                    }
                    if (!setRangeAutoFilter(sheet, selection.elementAt(0))) {
                        return;
                    }
                }
            }
        }
        book.getPasteManager().dispose();
        book.getParent().mustSave();
    }

    public void setAutoFilter(Worksheet sheet, Vector<BasicRange> ranges, FilterState filterData,
            ECompoundEdit edit) {
        // An existing filter's own rectangle replaces ranges, so the undo edit can recreate it.
        // The toggle itself always runs with null ranges, so ranges only feeds the edit.
        if (filterData != null) {
            ranges = new Vector<>();
            ranges.add(new BasicRange(filterData.getRow(), filterData.getStartCol(), filterData.getEndRow(),
                    filterData.getEndCol()));
        }
        if (edit != null) {
            edit.addEdit(new AutoFilterEdit(this, sheet, ranges, 1));
        }
        setAutoFilter(sheet, null);
    }

    public void setAutoFilter(FilterState afd) {
        this.afd = afd;
    }

    @Override
    public void setAutoFilterOperatorData(SortCondition condition) {
        FilterState afd = this.afd;
        afd.setFilteredData(col - afd.getStartCol(), condition);
    }

    @Override
    public void setCanceled(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setIsHide(boolean[] isHide) {
        this.isHide = isHide;
    }

    /**
     * Unhides every row of the filter and clears the saved row data, with the book's reset flag
     * off and restored in finally. Hidden and shown rows come from afd for lists or from units 2
     * and 0 for sheets. Outside isTemp, rows from the saved start through the last known row are
     * also unhidden and repainted.
     */
    public void setVisibleAll(Worksheet sheet) {
        SpreadsheetBook book = sheet.getBook();
        boolean resetFlag = book.getResetFlag();
        book.resetFlag(false);
        try {
            int[] hides = isList ? afd.getHides() : (int[]) book.getDoorsUnit(sheet.getID(), 216, 2);
            int lastRow;
            if (hides != null) {
                int length = hides.length;
                if (length > 0) {
                    for (int k = length - 1; k >= 0; k--) {
                        sheet.setRowHide(hides[k], false, null, 4);
                        PasteLinkHelper.unlinkInRange(sheet, hides[k], 0, hides[k], 16383);
                    }
                    // Stored arrays are sorted, so the last hidden row is the largest.
                    lastRow = hides[length - 1];
                } else {
                    lastRow = 0;
                }
                if (!isList) {
                    book.setDoorsUnit(sheet.getID(), 216, 2, null);
                }
            } else {
                lastRow = 0;
            }
            int[] blues = isList ? afd.getBlues() : (int[]) book.getDoorsUnit(sheet.getID(), 216, 0);
            if (blues != null) {
                int length = blues.length;
                if (length > 0) {
                    int last = length - 1;
                    // The last shown row can lie below the last hidden one, so the repaint range
                    // extends to it.
                    if (lastRow < blues[last]) {
                        lastRow = blues[last];
                    }
                }
            }
            if (!isList) {
                book.setDoorsUnit(sheet.getID(), 216, 0, null);
            }
            PasteLinkHelper.updateLinksInRows(hides, sheet);
            if (!isTemp) {
                int[] rowRange;
                if (isList) {
                    ListFunction function = (ListFunction) book.getFunction(10);
                    int row = afd.getRow();
                    int startCol = afd.getStartCol();
                    // For lists the data range is looked up again at the filter's header cell.
                    BasicRange range = function.findExact(sheet, row, startCol, row, startCol).getDataRange();
                    rowRange = new int[]{range.getStartRow(), range.getEndRow()};
                } else {
                    rowRange = (int[]) book.getDoorsUnit(sheet.getID(), 216, 1);
                }
                if (rowRange != null && rowRange.length >= 2) {
                    boolean[] isHide = this.isHide;
                    if (isHide != null) {
                        Arrays.fill(isHide, false);
                    }
                    // Rows are unhidden from the saved start row through the later of the saved
                    // end row and the last listed row.
                    if (lastRow < rowRange[1]) {
                        lastRow = rowRange[1];
                    }
                    for (int r = rowRange[0]; r <= lastRow; r++) {
                        FilterUtils.setRowHeaderForeground(sheet, r, Theme.textColor);
                        if (sheet.isRowHide(r)) {
                            sheet.setRowHide(r, false, null, 4);
                        }
                    }
                    sheet.fireEvents(rowRange[0] + 1, 0, lastRow, 16383, 17179869184L);
                } else if (hides != null && hides.length > 0 && (blues != null && blues.length > 0)) {
                    for (int r = Math.min(hides[0], blues[0]); r <= lastRow; r++) {
                        FilterUtils.setRowHeaderForeground(sheet, r, Theme.textColor);
                        if (sheet.isRowHide(r)) {
                            sheet.setRowHide(r, false, null, 4);
                        }
                    }
                }
                FilterUtils.refreshShapes(sheet);
                book.getSsMainControl().setStatus(sheet);
            }
        } finally {
            book.resetFlag(resetFlag);
        }
    }

    /**
     * Unhides and unlinks every row of a list filter, clears its hides and blues and writes the
     * data back to the list. Headers turn black only when blues existed. Outside isTemp, isHide is
     * cleared, headers get the theme text colour and an event is fired; the reset flag is restored
     * in finally.
     */
    public void setVisibleAllForList(Worksheet sheet, FilterState filterData, ListObject list) {
        SpreadsheetBook book = sheet.getBook();
        boolean resetFlag = book.getResetFlag();
        book.resetFlag(false);
        try {
            int row = filterData.getRow();
            int endRow = filterData.getEndRow();
            for (int r = row; r <= endRow; r++) {
                sheet.setRowHide(r, false);
                PasteLinkHelper.unlinkInRange(sheet, r, 0, r, 16383);
            }
            maxRow = endRow;
            filterData.setHides(null);
            if (filterData.getBlues() != null) {
                for (int r = row; r <= endRow; r++) {
                    sheet.setRowHeaderForeGround(r, Color.black);
                }
            }
            filterData.setBlues(null);
            list.setFilterData(filterData);
            int rowCount = endRow - row + 1;
            int[] rows = new int[rowCount];
            for (int k = 0; k < rowCount; k++) {
                rows[k] = row + k;
            }
            PasteLinkHelper.updateLinksInRows(rows, sheet);
            if (!isTemp) {
                if (this.isHide != null) {
                    Arrays.fill(this.isHide, false);
                }
                maxRow = maxRow >= filterData.getRow() ? maxRow : filterData.getEndRow();
                for (int r = filterData.getRow(); r <= maxRow; r++) {
                    FilterUtils.setRowHeaderForeground(sheet, r, Theme.textColor);
                    if (sheet.isRowHide(r)) {
                        sheet.setRowHide(r, false);
                    }
                }
                sheet.fireEvents(filterData.getRow() + 1, 0, filterData.getEndRow(), 16383, 17179869184L);
                FilterUtils.refreshShapes(sheet);
            }
        } finally {
            book.resetFlag(resetFlag);
        }
    }

    public void showAll(Worksheet sheet, FilterState filterData, boolean isList) {
        showAll(sheet, filterData, isList, false);
    }

    /**
     * Shows all rows of a filter: a sheet filter's operators are zeroed and written back,
     * otherwise a leftover advanced filter is dropped; then every row is made visible. For lists
     * the panel is found from the first selected range, for sheets the active table's panel is
     * used, and both get zeroed operators.
     */
    public void showAll(Worksheet sheet, FilterState afd, boolean isList, boolean keepData) {
        SpreadsheetBook book = sheet.getBook();
        ListFunction function = (ListFunction) book.getFunction(10);
        Vector<BasicRange> selectVector = sheet.getSelectVector();
        this.isList = isList;
        this.afd = afd;
        SSAutoShapeUtil util = ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil();
        AutoFilterRange panel = null;
        util.saveRange(null);
        if (!isList && afd != null) {
            int[] operators = afd.getOperator();
            if (operators != null) {
                int length = operators.length;
                if (length != 0) {
                    for (int k = 0; k < length; k++) {
                        operators[k] = 0;
                    }
                }
            }
            afd.setOperator(operators);
            sheet.setAutoFilterData(afd);
        } else if (sheet.getAdvancedFilter() != null) {
            sheet.setAdvancedFilter(null);
        }
        setVisibleAll(sheet);
        if (isList) {
            if (function != null && selectVector != null) {
                BasicRange range = selectVector.elementAt(0);
                ListObject list = function.findExact(sheet, range.getStartRow(), range.getStartColumn(),
                        range.getEndRow(), range.getEndColumn());
                if (list != null && list.getFilterData() != null) {
                    panel = list.getListView();
                }
            }
        } else {
            panel = MainApp.getInstance().getActiveTable().getFilterPanel();
        }
        if (panel != null) {
            int[] operators = afd.getOperator();
            int length = operators.length;
            while (--length >= 0) {
                operators[length] = 0;
            }
            afd.setOperator(operators);
            panel.applyOperators(afd);
        }
        if (!keepData) {
            int activeRow = sheet.getActiveRow();
            int activeColumn = sheet.getActiveColumn();
            if (isList) {
                ListObject list = function.findExact(sheet, activeRow, activeColumn, activeRow, activeColumn);
                if (list != null) {
                    ((AutoFilterData) list.getFilterData()).clone();
                }
            } else if (sheet.getAutoFilterData() != null) {
                ((AutoFilterData) sheet.getAutoFilterData()).clone();
            }
        }
        book.getParent().mustSave();
    }

    /**
     * Undoable variant of showAll. The list is looked up at the active cell, and finding one
     * forces list mode. When an edit is given, a clone of the old filter data and of isHide is
     * recorded first. Sheet filters get zeroed operators pushed to their AutoFilterFunction,
     * created when missing.
     */
    public void showAll(Worksheet sheet, FilterState afd, boolean isList, boolean keepData, ECompoundEdit edit) {
        SpreadsheetBook book = sheet.getBook();
        ListFunction function = (ListFunction) book.getFunction(10);
        Vector<BasicRange> selectVector = sheet.getSelectVector();
        AutoFilterRange panel = null;
        ListObject list;
        if (function != null && selectVector != null && selectVector.size() > 0) {
            BasicRange range = selectVector.elementAt(0);
            list = function.findExact(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(),
                    sheet.getActiveColumn());
        } else {
            list = null;
        }
        if (list != null) {
            isList = true;
        }
        this.isList = isList;
        this.afd = afd;
        if (edit != null && afd != null) {
            AutoFilter autoFilter = afd.getAutoFilter();
            FilterState oldData;
            if (isList) {
                if (list == null) {
                    oldData = null;
                } else {
                    oldData = (AutoFilterData) ((AutoFilterData) list.getFilterData()).clone();
                }
            } else {
                AutoFilterFunction filterFunction = (AutoFilterFunction) sheet.getFunction(5);
                if (filterFunction == null) {
                    oldData = null;
                } else {
                    oldData = (AutoFilterData) ((AutoFilterData) filterFunction.getAfd()).clone();
                }
            }
            boolean[] oldHide = autoFilter != null && autoFilter.getIsHide() != null
                    ? autoFilter.getIsHide().clone() : new boolean[oldData.getEndRow() - oldData.getRow()];
            edit.addEdit(new AutoFilterEdit(autoFilter, oldData, sheet, list, oldHide, 2));
        }
        ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
        AutoFilterFunction filterFunction = (AutoFilterFunction) sheet.getFunction(5);
        if (!isList && afd != null) {
            int[] operators = afd.getOperator();
            if (operators != null) {
                int length = operators.length;
                if (length != 0) {
                    for (int k = 0; k < length; k++) {
                        operators[k] = 0;
                    }
                }
            }
            afd.setOperator(operators);
            if (filterFunction == null) {
                filterFunction = new AutoFilterFunction(sheet);
            }
            filterFunction.setAfd(afd);
        }
        // List mode uses the list-specific unhide only when a list was found; otherwise
        // setVisibleAll runs.
        if (isList && list != null) {
            setVisibleAllForList(sheet, afd, list);
        } else {
            setVisibleAll(sheet);
        }
        if (isList) {
            if (list != null && list.getFilterData() != null) {
                panel = list.getListView();
            }
        } else {
            SheetView activeTable = MainApp.getInstance().getActiveTable();
            if (activeTable != null) {
                panel = activeTable.getFilterPanel();
            }
        }
        if (panel != null) {
            int[] operators = afd.getOperator();
            int length = operators.length;
            while (--length >= 0) {
                operators[length] = 0;
            }
            afd.setOperator(operators);
            panel.applyOperators(afd);
        }
        if (!keepData) {
            int activeRow = sheet.getActiveRow();
            int activeColumn = sheet.getActiveColumn();
            if (isList) {
                ListObject activeList = function.findExact(sheet, activeRow, activeColumn, activeRow, activeColumn);
                if (activeList != null) {
                    ((AutoFilterData) activeList.getFilterData()).clone();
                }
            } else if (filterFunction != null && filterFunction.getAfd() != null) {
                ((AutoFilterData) filterFunction.getAfd()).clone();
            }
        }
        book.getParent().mustSave();
    }

    /**
     * Shows all rows as one undoable edit with its own label.
     */
    public void showAlls(Worksheet sheet, FilterState filterData, boolean isList) {
        ECompoundEdit edit = new ECompoundEdit();
        showAll(sheet, filterData, isList, false, edit);
        edit.end();
        UndoHelper.recordEdit(edit, sheet.getBook(), "\u5168\u90e8\u663e\u793a");
    }

    /**
     * Data handed to AutoFilterRange.setCriteria: the list entries, the selected indexes (null when
     * none), the fill indexes and font colours (null when none), the sort data and all display
     * texts.
     */
    public class AutoFilterFunctionState {
        public Vector values;
        public int[] valueIndexes;
        public int[] fillIndexes;
        public Color[] fontColors;
        public SortData sortData;
        public String[] allValues;

        public AutoFilterFunctionState() {
        }
    }

    /**
     * Year level of the date tree built by addDate; buttonProcessed negates year to mark it
     * selected in the drop-down.
     */
    public static class YearNode {
        public int year;
        public ArrayList<MonthNode> months;

        /**
         * A node always starts with one month holding one day, so months is never empty.
         */
        YearNode(int yearValue, int monthValue, int dayValue) {
            year = yearValue;
            Integer.toString(yearValue);

            MonthNode monthNode = new MonthNode(monthValue, dayValue);

            months = new ArrayList<MonthNode>();
            months.add(monthNode);
        }

        /**
         * Formats as year{month[days],...}. Example: 2021{3[5,7],4[1]}; an empty months list would
         * fail.
         */
        @Override
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append(year);
            stringBuffer.append('{');
            int size = months.size();
            for (int j = 0; j < size - 1; ) {
                stringBuffer.append(months.get(j));
                stringBuffer.append(',');
                j++;
            }

            stringBuffer.append(months.get(size - 1));
            stringBuffer.append('}');

            return stringBuffer.toString();
        }
    }

    /**
     * Month level of the date tree; days stay in ascending order and buttonProcessed negates month
     * or single days to mark them selected.
     */
    public static class MonthNode {
        public int month;
        public IntList days;

        MonthNode(int monthValue, int dayValue) {
            month = monthValue;

            String monthText = CellsConstantsObj.SIMPLE_NUMBER[monthValue] + "月";

            IntList dayList = new IntList();
            dayList.add(dayValue);

            days = dayList;
        }

        /**
         * Formats as month[day,...], for example 3[5,7]; it expects at least one day, which the
         * constructor guarantees.
         */
        @Override
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append(month);
            stringBuffer.append('[');
            int size = days.size();
            for (int j = 0; j < size - 1; ) {
                stringBuffer.append(days.get(j));
                stringBuffer.append(',');
                j++;
            }

            stringBuffer.append(days.get(size - 1));
            stringBuffer.append(']');

            return stringBuffer.toString();
        }
    }
}
