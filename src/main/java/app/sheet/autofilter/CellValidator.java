/*
 * Checks worksheet cell values against data-validation rules: whole number, decimal, list, date,
 * time, text length and custom formula, chosen by the rule's allow type. Single-cell entry
 * (applyCellInput, checkActiveCellInput) and whole-sheet scans (refreshValidation through
 * findInvalidCells) all dispatch to the same private checkers. evaluateCellValues writes the
 * rule's evaluated minimum and maximum into the static firstValue and secondValue, and
 * checkNumericValue, checkCustomFormula and getListItems then read them, so it must run for the
 * same cell first. Formula bounds are placed relative to CellValidation.lastRow and lastCol, which
 * findInvalidCells sets to each range's top-left cell. A failed check shows the rule's alert, and
 * handleValidationAction turns the dialog choice into -1, 0 or 1.
 */
package app.sheet.autofilter;

import app.selection2.RegionBuffer;
import doc.model.api.Element2;
import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.formula.parser.FormulaParser2;
import app.util.AwManager;

import emo.commonkit.ReferenceParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.CaptionValue;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellRange;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.doors.DoorsAttribute;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.SheetFormula;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.funcs.CellValidation;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;

import java.util.Vector;

/**
 * All members are static; lastRow, lastCol and getValidationAt come from CellValidation, and the
 * checkers move formula bounds by the offset of the checked cell from lastRow and lastCol.
 */
public class CellValidator extends CellValidation {
    // sheet that supplied the items of the last list validation
    static Worksheet listSourceSheet;
    // evaluated first and second operand of the current validation
    private static Object firstValue;
    /**
     * Both fields are written only by evaluateCellValues and cleared only by clearCachedValues, so
     * they hold the bounds of whichever rule was evaluated last, and each reader must follow its
     * own evaluateCellValues call for the same cell.
     */
    private static Object secondValue;

    public static void resetValidationState(SheetView view, boolean show) {
    }

    public static void updateValidationState(SheetView view, boolean show) {
    }

    /**
     * checkActiveCellValidation calls this when the active cell has a drop-down list rule.
     */
    public static void dismissValidation(SheetView view) {
        clearValidationPrompt(view);
    }

    private static void clearValidationPrompt(SheetView view) {
    }

    private static void showInputPrompt(SheetView view, int row, int column, String title, String message, boolean show) {
    }

    /**
     * Passing null validations means a cell without a rule does not reach the
     * updateValidationState call in checkActiveCellValidation.
     */
    public static void refreshActiveCell(SheetView view) {
        checkActiveCellValidation(view, null);
    }

    /**
     * Acts only when the view is the application's active table and has an active sheet; a list
     * rule (allow type 3, which checkCellValue sends to checkList) shown as a drop-down dismisses
     * the prompt, and a cell with no rule updates state only when a validations vector is passed.
     */
    public static void checkActiveCellValidation(SheetView view, Vector validations) {
        if (view != null) {
            MainApp app = MainApp.getInstance();
            if (view == app.getActiveTable()) {
                Worksheet activeSheet = view.getActiveSheet();
                if (activeSheet == null) {
                    return;
                }

                int activeRow = view.getActiveRow();
                int activeColumn = view.getActiveColumn();
                DataValidation validation = CellValidation.getValidationAt(activeSheet, activeRow, activeColumn, false);
                if (validation != null) {
                    if (validation.getAllowType() == 3 && validation.isDropDown()) {
                        dismissValidation(view);
                        return;
                    }
                } else if (validations != null) {
                    updateValidationState(view, false);
                }
            }

        }
    }

    /**
     * Refreshes the active cell first, then shows the rule's input prompt when the rule has its
     * show-message flag, a non-empty message, and no shape is selected on the sheet.
     */
    public static void refreshInputPrompt(SheetView view) {
        if (view != null && view == MainApp.getInstance().getActiveTable()) {
            SpreadsheetBook model = view.getModel();
            if (model == null) {
                return;
            }

            Worksheet sheet = model.getSheet();
            if (sheet == null) {
                return;
            }

            int activeRow = view.getActiveRow();
            int activeColumn = view.getActiveColumn();
            refreshActiveCell(view);
            DataValidation validation = CellValidation.getValidationAt(sheet, activeRow, activeColumn, false);
            // The prompt is held back while a shape on the sheet is selected, so it does not
            // appear over an object selection.
            if (validation != null && validation.isShowMessage()
                    && !((SSShapeObjectManager) sheet.getShapeModel()).hasSelectedObject()) {
                String message = validation.getMessage();
                if (message.length() != 0) {
                    showInputPrompt(view, activeRow, activeColumn, validation.getTitle(), message, true);
                }
            }
        }
    }

    /**
     * With isShow false the invalid-cell marks are cleared and the sheet's isShow flag is turned
     * off; with isShow true the marks are rebuilt from a full scan; discardEdits drops the sheet's
     * undo history in both branches.
     */
    public static void refreshValidation(SheetView view, SpreadsheetBook book, Worksheet sheet, boolean isShow, boolean discardEdits) {
        if (view != null) {
            // When no sheet is given, both book and sheet come from the view's model and the book
            // argument is ignored.
            if (sheet == null) {
                book = view.getModel();
                sheet = book.getSheet();
            }

            if (!isShow) {
                if (discardEdits) {
                    UndoHelper.getUndoManager().discardAllEditsInCertainSheet(book.getBookName(), sheet.getID());
                }

                view.setValidationCell(null);
                ((Sheet)sheet).isShow = false;
            } else {
                Vector validations = sheet.getValidationVector();
                // A sheet with no rules only clears the marks and leaves its isShow flag as it
                // was.
                if (validations == null || validations.size() == 0) {
                    view.setValidationCell(null);
                    return;
                }

                // A null result means either no invalid cell or that the user stopped the scan at
                // the prompt; in both cases the view shows no marks.
                int[][] invalidCells = findInvalidCells(validations, sheet);
                view.setValidationCell(invalidCells);
                // Undo history is discarded only after the scan, which may already have
                // recalculated the book.
                if (discardEdits) {
                    UndoHelper.getUndoManager().discardAllEditsInCertainSheet(book.getBookName(), sheet.getID());
                }

                ((Sheet)sheet).isShow = isShow;
            }

        }
    }

    /**
     * Visits every cell of every validation range and collects a {row, column} pair for each cell
     * that fails checkCellValue; returns null when nothing fails, so callers treat null as no
     * marks.
     */
    private static int[][] findInvalidCells(Vector ranges, Worksheet sheet) {
        int size = ranges.size();
        SpreadsheetBook book = sheet.getBook();
        // When undo history exists the user is asked first: choice 0 recalculates the whole book
        // before scanning, choice 2 stops with null, and any other choice scans without
        // recalculating.
        if (size > 0 && UndoHelper.getUndoLevel() != 0) {
            int choice = AwManager.showErrorKey("c60871");
            switch(choice) {
                case 0:
                    Recalculator.recalcBookEntry(book);
                    break;
                case 2:
                    return null;
            }
        }

        // The pair array starts at 50 and doubles when full; for example the 51st invalid cell
        // makes count 51, capacity becomes 100, the first 50 pairs are copied over and the new
        // pair goes to index 50.
        int capacity = 50;
        int count = 0;
        int[][] cells = new int[capacity][2];

        for(int index = 0; index < size; ++index) {
            ValidationRange range = (ValidationRange)((ValidationRange)ranges.elementAt(index)).clone();
            int row = range.getStartRow();
            int startColumn = range.getStartColumn();
            int endRow = range.getEndRow();
            int endColumn = range.getEndColumn();
            // Making this range's top-left cell the anchor lets formula bounds be moved by row -
            // lastRow and column - lastCol for each cell checked below.
            CellValidation.lastRow = row;
            CellValidation.lastCol = startColumn;
            DataValidation validation = range.getValidation();

            for(; row <= endRow; ++row) {
                for(int column = startColumn; column <= endColumn; ++column) {
                    // The raw cell value is passed on; checkCellValue decides how blanks are
                    // handled.
                    Object value = sheet.getCellValue(row, column);
                    if (!checkCellValue(sheet, value, row, column, validation)) {
                        ++count;
                        if (count > capacity) {
                            capacity *= 2;
                            int[][] previous = cells;
                            cells = new int[capacity][2];
                            System.arraycopy(previous, 0, cells, 0, count - 1);
                        }

                        cells[count - 1] = new int[]{row, column};
                    }
                }
            }
        }

        if (count == 0) {
            return null;
        }

        // The working array is cut to the exact number of invalid cells before it is returned.
        int[][] result = new int[count][2];
        System.arraycopy(cells, 0, result, 0, count);
        return result.length == 0 ? null : result;
    }

    /**
     * A blank value (null or empty text) passes when the rule ignores blanks and is otherwise
     * checked as an empty string; an allow type outside 1 to 7 leaves valid true, so the cell
     * passes.
     */
    public static boolean checkCellValue(Worksheet sheet, Object value, int row, int column, DataValidation validation) {
        boolean valid = true;
        if (value == null || value.toString().length() == 0) {
            if (validation.isIgnoreBlank()) {
                return true;
            }

            value = "";
        }

        switch(validation.getAllowType()) {
            case 1:
                valid = checkWholeNumber(sheet, row, column, value, validation, false);
                break;
            case 2:
                valid = checkDecimal(sheet, row, column, value, validation);
                break;
            case 3:
                valid = checkList(sheet, row, column, value, validation);
                break;
            case 4:
                valid = checkDate(sheet, row, column, value, validation);
                break;
            case 5:
                valid = checkTime(sheet, row, column, value, validation);
                break;
            case 6:
                valid = checkTextLength(sheet, row, column, value, validation);
                break;
            case 7:
                valid = checkCustomFormula(sheet, row, column, value, validation);
        }

        return valid;
    }

    /**
     * Evaluates both bounds into firstValue and secondValue, then compares the value with them; a
     * failed bound evaluation fails the cell. checkTextLength also comes here with the text length
     * as the value.
     */
    private static boolean checkWholeNumber(Worksheet sheet, int row, int column, Object value, DataValidation validation, boolean allowDecimal) {
        if (!evaluateCellValues(sheet, row, column, validation, true)) {
            return false;
        } else {
            return checkNumericValue(value, validation, allowDecimal);
        }
    }

    /**
     * Same as the whole-number check except that fractional values are allowed.
     */
    private static boolean checkDecimal(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        return checkWholeNumber(sheet, row, column, value, validation, true);
    }

    /**
     * getListItems returns flat triples of item text, source row and source column, followed by
     * the source sheet when the list comes from a cell range; a null result means the rule's
     * bounds could not be evaluated.
     */
    private static boolean checkList(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        Vector items = getListItems(sheet, row, column, validation);
        if (items == null) {
            return false;
        } else {
            int size = items.size();
            // For a typed list the last element is the null column of the last triple, so only
            // range-based lists can fail here, and they fail when the source range is on another
            // sheet.
            Object last = items.get(size - 1);
            if (last instanceof Worksheet && last != sheet) {
                return false;
            } else {
                value = resolveValue(value);
                SpreadsheetBook book = sheet.getBook();
                // The value is formatted with this cell's view attribute so that it can be
                // compared with item texts as they are displayed.
                String display = SheetUtils.toDisplayString(book, value, sheet.getViewAttribute(row, column));

                try {
                    int index = 0;

                    // items are stored as triples: text, source row, source column
                    while(index < size) {
                        String itemText = (String)items.elementAt(index);
                        Object itemRow = items.elementAt(index + 1);
                        Object itemColumn = items.elementAt(index + 2);
                        Object cellValue = null;
                        // Items from a typed list carry null positions and skip to the text
                        // comparison below.
                        if (itemRow != null && itemColumn != null) {
                            int sourceRow;
                            int sourceColumn;
                            try {
                                sourceRow = (Integer)itemRow;
                                sourceColumn = (Integer)itemColumn;
                            } catch (NumberFormatException e) {
                                return false;
                            }

                            // A cell that lies inside the list's own source range always passes.
                            if (row == sourceRow && column == sourceColumn) {
                                return true;
                            }

                            // The source cell is read from the checked sheet; the last-element
                            // check above means range items reach this point only when the source
                            // sheet is this sheet.
                            cellValue = sheet.getCellValue(sourceRow, sourceColumn);
                            if (cellValue instanceof CaptionValue) {
                                cellValue = ((CaptionValue)cellValue).getValue();
                            }

                            if (cellValue instanceof SheetFormula) {
                                cellValue = ((SheetFormula)cellValue).getValue();
                            }
                        }

                        // Numbers are compared as doubles, so a Long 5 in the source matches a
                        // Double 5.0 entered in the cell.
                        if (cellValue instanceof Number) {
                            if (value instanceof Number && ((Number)cellValue).doubleValue() == ((Number)value).doubleValue()) {
                                return true;
                            }
                        } else if (cellValue instanceof String) {
                            // A text source cell matches only a text value, and the comparison
                            // uses the cell's display form.
                            if (value instanceof String && display.equals(cellValue)) {
                                return true;
                            }
                        } else {
                            // For typed items and non-number, non-text source values, a numeric
                            // value is compared with the item text parsed by
                            // FormulaParser2.parseNumber, for example item "10" with value 10;
                            // after that the display text is compared with the item text.
                            if (value instanceof Number) {
                                double itemNumber = FormulaParser2.parseNumber(itemText, sheet);
                                if (((Number)value).doubleValue() == itemNumber) {
                                    return true;
                                }
                            }

                            if (display.equals(itemText)) {
                                return true;
                            }
                        }

                        index += 3;
                    }
                } catch (Exception e) {
                    return false;
                }

                return false;
            }
        }
    }

    /**
     * Dates and times share checkRange; the flag only chooses the allowed span of the serial
     * number.
     */
    private static boolean checkDate(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        return checkRange(sheet, row, column, value, validation, true);
    }

    private static boolean checkTime(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        return checkRange(sheet, row, column, value, validation, false);
    }

    /**
     * Accepts only Long or Double values, or an empty string read as 0; dates must lie between 2
     * and 2958466 and times between 0 and 1 before the bounds are compared with the rule's
     * operator.
     */
    private static boolean checkRange(Worksheet sheet, int row, int column, Object value, DataValidation validation, boolean isDate) {
        if (value instanceof SheetFormula) {
            value = ((SheetFormula)value).getValue();
        }

        if (value == null) {
            value = "";
        }

        double number;
        Number parsed;
        // The value was unwrapped above, so text other than the empty string fails, for example
        // "12:00" typed as text, while "" becomes 0.
        if (!(value instanceof SheetFormula) && !(value instanceof Long) && !(value instanceof Double)) {
            if (!(value instanceof String) || value.toString().length() != 0) {
                return false;
            }

            number = 0.0D;
        } else {
            // The number goes through its string form and FormulaParser2.parseNumber so that it is
            // read the same way as the bounds below.
            parsed = FormulaParser2.parseNumber(value.toString(), sheet);
            if (!(parsed instanceof Number)) {
                return false;
            }

            number = parsed.doubleValue();
        }

        String text;
        CellRange range;
        if (isDate) {
            // For example 1.0 fails as a date and 45000.0 goes on to the bound comparison.
            if (number > 2958466.0D || number < 2.0D) {
                return false;
            }
        } else if (number > 1.0D || number < 0.0D) {
            Object minimum = validation.getMinimum();
            if (minimum instanceof SheetFormula) {
                // The bound formula is moved from the range anchor to the checked cell, the same
                // offset used for the maximum and minimum below.
                Object moved = copyCell(sheet, (SheetFormula)minimum, lastRow, lastCol, row - lastRow, column - lastCol);
                text = moved.toString();
                if (text.equals("0")) {
                    text = FormulaText.formulaToText((SheetFormula)moved, sheet, 0, 0);
                    range = ReferenceParser.parseReference(text.substring(text.indexOf("=") + 1), sheet.getBook(), row, column);
                    if (range != null && sheet.getCellValue(range.firstRow, range.firstCol) == null) {
                        return true;
                    }
                }
            }

            return false;
        }

        double maximum = 0.0D;
        Object maxValue = validation.getMaximum();
        Object minValue = validation.getMinimum();
        // A formula maximum that parses to 0 and refers to an empty first cell passes the cell at
        // once; an unparseable formula maximum fails it.
        if (maxValue instanceof SheetFormula) {
            Object moved = copyCell(sheet, (SheetFormula)maxValue, lastRow, lastCol, row - lastRow, column - lastCol);
            Number maxNumber = FormulaParser2.parseNumber(moved.toString(), sheet);
            if (!(maxNumber instanceof Number)) {
                return false;
            }

            maximum = maxNumber.doubleValue();
            if (maximum == 0.0D) {
                text = FormulaText.formulaToText((SheetFormula)moved, sheet, 0, 0);
                range = ReferenceParser.parseReference(text.substring(text.indexOf("=") + 1), sheet.getBook(), row, column);
                if (range != null && sheet.getCellValue(range.firstRow, range.firstCol) == null) {
                    return true;
                }
            }
        } else if (maxValue != null) {
            // A plain maximum that does not parse as a number leaves the maximum at 0.
            parsed = FormulaParser2.parseNumber(maxValue.toString(), sheet);
            if (parsed instanceof Number) {
                maximum = parsed.doubleValue();
            }
        }

        double minimum = 0.0D;
        if (minValue instanceof SheetFormula) {
            Object moved = copyCell(sheet, (SheetFormula)minValue, lastRow, lastCol, row - lastRow, column - lastCol);
            // An empty moved minimum becomes number - 1, so a greater-than or between test on the
            // minimum holds; for example a value of 10 gets a minimum of 9.
            Number minNumber = moved.toString().length() == 0 ? number - 1.0D : FormulaParser2.parseNumber(moved.toString(), sheet);
            if (!(minNumber instanceof Number)) {
                return false;
            }

            minimum = minNumber.doubleValue();
            // As with the maximum, a zero minimum whose formula refers to an empty first cell
            // passes the cell without comparison.
            if (minimum == 0.0D) {
                text = FormulaText.formulaToText((SheetFormula)moved, sheet, 0, 0);
                range = ReferenceParser.parseReference(text.substring(text.indexOf("=") + 1), sheet.getBook(), row, column);
                if (range != null && sheet.getCellValue(range.firstRow, range.firstCol) == null) {
                    return true;
                }
            }
        } else if (minValue != null) {
            parsed = FormulaParser2.parseNumber(minValue.toString(), sheet);
            if (parsed instanceof Number) {
                minimum = parsed.doubleValue();
            }
        }

        // The rule's data type is the operator code used by compareValue.
        return compareValue(validation.getDataType(), number, minimum, maximum);
    }

    /**
     * Counts characters after unwrapping caption and formula values; a leading apostrophe and a
     * trailing carriage return are not counted, so "'abc\r" of length 5 counts as 3.
     */
    private static boolean checkTextLength(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        if (value instanceof CaptionValue) {
            value = ((CaptionValue)value).getValue();
        }

        if (value instanceof SheetFormula) {
            value = ((SheetFormula)value).getValue();
        }

        // A caption or formula that resolves to null fails, since checkCellValue only turns a
        // top-level null into an empty string.
        if (value == null) {
            return false;
        } else {
            int length = 0;
            if (value instanceof String) {
                String text = (String)value;
                if (text.length() > 0) {
                    if (text.charAt(0) == '\'') {
                        length = text.length() - 1;
                    } else {
                        length = text.length();
                    }

                    if (text.charAt(text.length() - 1) == '\r') {
                        --length;
                    }
                }
            } else {
                // Non-text values are measured by their string form, for example 12.5 as "12.5"
                // gives 4.
                length = value.toString().length();
            }

            // The length is passed as an Integer, so the whole-number test never rejects it for a
            // fraction.
            return checkWholeNumber(sheet, row, column, length, validation, false);
        }
    }

    /**
     * The custom formula is evaluated with the candidate value placed in the cell, and the result
     * is valid when firstValue is a true value.
     */
    private static boolean checkCustomFormula(Worksheet sheet, int row, int column, Object value, DataValidation validation) {
        Object oldValue = sheet.getCellValue(row, column);
        // The candidate is written with the same flag value 1 used for both restoring writes
        // below, so the formula sees it during evaluation.
        sheet.setCellValue(row, column, value instanceof SheetFormula ? ((SheetFormula)value).getValue() : value, 1);
        boolean valid;
        if (!evaluateCellValues(sheet, row, column, validation, true)) {
            // The old value is put back on both branches, so checking never leaves the candidate
            // in the cell.
            sheet.setCellValue(row, column, oldValue, 1);
            valid = false;
        } else {
            valid = ConditionalFormatUtil.isTrueValue(firstValue);
            sheet.setCellValue(row, column, oldValue, 1);
        }

        return valid;
    }

    /**
     * Empty alert titles or messages are replaced by built-in defaults; style 0 shows a plain
     * alert, while style 1 and every other style add a question asking whether to continue, and
     * the dialog's choice is returned for handleValidationAction.
     */
    private static int showErrorMessage(SheetView view, DataValidation validation) {
        String title = validation.getAlertTitle();
        if (title.length() == 0) {
            title = "示例办公";
        }

        String message = validation.getAlertMessage();
        if (message.length() == 0) {
            message = "输入值非法。\n\n某用户已经限定了可以输入该单元格的数值。";
        }

        int style = validation.getAlertStyle();
        if (style == 0) {
            return AwManager.showErrorCode(title, -1, -1, message);
        } else if (style == 1) {
            message = message + "\n\n继续吗？";
            return AwManager.showErrorNow(title, -2, -6, message, 2097152);
        } else {
            message = message + "\n\n继续吗？";
            return AwManager.showErrorCode(title, -3, -2, message);
        }
    }

    /**
     * Follows nested formulas until it reaches a value that is not a formula.
     */
    private static Object resolveValue(Object value) {
        return value instanceof SheetFormula ? resolveValue(((SheetFormula)value).getValue()) : value;
    }

    /**
     * Parses firstValue and secondValue into doubles, with null or empty bounds left at 0, then
     * parses the value and compares it with the rule's operator.
     */
    private static boolean checkNumericValue(Object input, DataValidation validation, boolean allowDecimal) {
        Object value = input;
        Boolean marker = Boolean.TRUE;
        double first = 0.0D;
        double second = 0.0D;

        try {
            if (firstValue != null && (!(firstValue instanceof String) || ((String)firstValue).length() != 0)) {
                if (firstValue instanceof Number) {
                    first = ((Number)firstValue).doubleValue();
                } else {
                    first = Double.parseDouble(firstValue instanceof String ? (String)firstValue : firstValue.toString());
                }
            }

            if (secondValue != null && (!(secondValue instanceof String) || ((String)secondValue).length() != 0)) {
                if (secondValue instanceof Number) {
                    second = ((Number)secondValue).doubleValue();
                } else {
                    second = Double.parseDouble(secondValue instanceof String ? (String)secondValue : secondValue.toString());
                }
            }
        } catch (NumberFormatException e) {
            // A bound that does not parse fails the cell, except for the Boolean.TRUE marker:
            // "true" throws here, second is set to 0 and the marker later passes the cell.
            if (firstValue == null || !firstValue.equals(marker)) {
                return false;
            }

            second = 0.0D;
        }

        // A formula is checked by its current value and an Element2 by its plain text.
        if (input instanceof SheetFormula) {
            value = ((SheetFormula)input).getValue();
        } else if (input instanceof Element2) {
            value = SheetUtils.getPlainText((Element2)input);
        }

        // A ComposeElement value is always invalid.
        if (value instanceof ComposeElement) {
            return false;
        } else {
            double number = 0.0D;
            if (value instanceof Number) {
                number = ((Number)value).doubleValue();
            } else {
                String text = null;
                if (value instanceof String) {
                    text = (String)value;
                } else if (value != null) {
                    text = value.toString();
                }

                // Empty text stays 0, so a blank checked as "" is compared as the number 0.
                if (text != null && text.length() > 0) {
                    try {
                        number = Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }

            // Only Double values are tested for a fraction: 2.5 fails a whole-number rule, 3.0
            // passes because rint(3.0) is 3.0, and Long values always pass this test.
            if (!allowDecimal && value instanceof Double && number - Math.rint(number) != 0.0D) {
                return false;
            } else {
                // Boolean.TRUE marks a formula that refers to an empty cell
                if (firstValue != null && firstValue.equals(marker)) {
                    return true;
                } else {
                    return compareValue(validation.getDataType(), number, first, second);
                }
            }
        }
    }

    /**
     * Operator 0 is between (inclusive), 1 not between, 2 equal, 3 not equal, 4 greater, 5 less, 6
     * greater or equal, 7 less or equal, and any other code passes; for example operator 0 with
     * bounds 1 and 10 accepts 10, while operator 1 rejects it.
     */
    private static boolean compareValue(int operator, double value, double first, double second) {
        boolean result = false;
        switch(operator) {
            case 0:
                if (first <= value && value <= second) {
                    result = true;
                }
                break;
            case 1:
                if (value > second || value < first) {
                    result = true;
                }
                break;
            case 2:
                if (value == first) {
                    result = true;
                }
                break;
            case 3:
                if (value != first) {
                    result = true;
                }
                break;
            case 4:
                if (value > first) {
                    result = true;
                }
                break;
            case 5:
                if (value < first) {
                    result = true;
                }
                break;
            case 6:
                if (value >= first) {
                    result = true;
                }
                break;
            case 7:
                if (value <= first) {
                    result = true;
                }
                break;
            default:
                result = true;
        }

        return result;
    }

    /**
     * Checks input before it is stored in a cell and returns 0 to accept, or the mapped alert
     * choice (-1 or 1, or 0) when the check fails and an alert is shown.
     */
    public static int applyCellInput(SheetView view, Worksheet sheet, Object input, int row, int column) {
        if (view != null && sheet != null) {
            int result = 0;
            SpreadsheetBook book = sheet.getBook();
            if (book == null) {
                return 0;
            } else {
                // true when the position is taken from the view instead of the caller
                boolean autoPosition = false;
                // Only when both row and column are negative does the position come from the
                // editing cell, or the active cell if not editing; a trailing carriage return is
                // also stripped only in this case.
                if (row < 0 && column < 0) {
                    autoPosition = true;
                    if (view.isEditing()) {
                        row = view.getEditingRow();
                        column = view.getEditingColumn();
                    } else {
                        row = sheet.getActiveRow();
                        column = sheet.getActiveColumn();
                    }

                    if (input instanceof String) {
                        String text = (String)input;
                        int length = text.length();
                        if (length > 0 && text.charAt(length - 1) == '\r') {
                            input = text.substring(0, length - 1);
                        }
                    }
                }

                DataValidation validation = CellValidation.getValidationAt(sheet, row, column, false);
                if (validation != null) {
                    boolean valid = true;
                    // Without a validate address on the view and without an error alert on the
                    // rule, the input is accepted unchecked.
                    if (view.getValidateAddress() == null && !validation.isShowErrorAlert()) {
                        return 0;
                    } else {
                        // Blank input under an ignore-blank rule refreshes the marks with the
                        // sheet's current isShow flag and is accepted.
                        if (validation.isIgnoreBlank() && (input == null || input.toString().length() == 0)) {
                            refreshValidation(view, book, sheet, ((Sheet)sheet).isShow, false);
                            return 0;
                        } else {
                            int allowType = validation.getAllowType();
                            DCellAttr attribute = sheet.getAttribute(row, column);
                            Object value;
                            // The input is kept as typed when the cell has number format index 9,
                            // or has the apostrophe flag and the position was given explicitly;
                            // otherwise it is parsed like cell entry through
                            // RangeEditHelper.evaluateFormula.
                            if (attribute != null && (attribute.isApostrophe && !autoPosition || attribute.numberIndex == 9)) {
                                value = input;
                            } else {
                                value = RangeEditHelper.evaluateFormula(sheet, row, column, input.toString());
                            }

                            // A parsed formula is given the sheet's calculated state so that its
                            // value can be read during checking.
                            if (value instanceof String && ((String)value).length() > 0 && ((String)value).charAt(((String)value).length() - 1) == '\r') {
                                value = ((String)value).substring(0, ((String)value).length() - 1);
                            } else if (value instanceof SheetFormula) {
                                ((SheetFormula)value).setRecalculated(sheet.isCalculated());
                            }

                            // The value is stored and dependents recalculated before checking so
                            // that formula bounds and custom formulas that refer to this cell see
                            // the new value; the old value is restored and recalculated after the
                            // checks, so the checks must stay between the two writes.
                            Object oldValue = sheet.getCellValue(row, column);
                            sheet.setCellValue(row, column, value);
                            Recalculator.suppressWarning();
                            Recalculator.onRefRecalc(sheet.getBook().getBookName(), sheet.getID(), row, column);
                            switch(allowType) {
                                case 1:
                                    valid = checkWholeNumber(sheet, row, column, value, validation, false);
                                    break;
                                case 2:
                                    valid = checkDecimal(sheet, row, column, value, validation);
                                    break;
                                case 3:
                                    valid = checkList(sheet, row, column, value, validation);
                                    break;
                                case 4:
                                    valid = checkDate(sheet, row, column, value, validation);
                                    break;
                                case 5:
                                    valid = checkTime(sheet, row, column, value, validation);
                                    break;
                                case 6:
                                    valid = checkTextLength(sheet, row, column, value, validation);
                                    break;
                                case 7:
                                    valid = checkCustomFormula(sheet, row, column, value, validation);
                            }

                            // The old formula gets the sheet's calculated state again before being
                            // written back.
                            if (oldValue instanceof SheetFormula) {
                                ((SheetFormula)oldValue).setRecalculated(sheet.isCalculated());
                            }

                            sheet.setCellValue(row, column, oldValue);
                            Recalculator.suppressWarning();
                            Recalculator.onRefRecalc(sheet.getBook().getBookName(), sheet.getID(), row, column);
                            // On failure with an alert, choice 0 highlights the cell when the
                            // sheet shows marks, and choice 1 puts the typed input back in the
                            // formula bar; a rule without an alert accepts the input.
                            if (!valid) {
                                if (validation.isShowErrorAlert()) {
                                    result = showErrorMessage(view, validation);
                                    result = handleValidationAction(view, result);
                                    if (result == 0 && ((Sheet)sheet).isShow) {
                                        view.setHighlightIds(new int[]{row, column});
                                    } else if (result == 1) {
                                        MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(row, column, input.toString());
                                    }

                                    return result;
                                } else {
                                    return 0;
                                }
                            } else {
                                // A valid input starts auditing at the cell and returns result,
                                // which is still 0 here.
                                view.startAuditing(row, column);
                                return result;
                            }
                        }
                    }
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Checks input for the active cell only, and only when its rule shows an error alert; unlike
     * applyCellInput it evaluates without writing the value in first, always honours the
     * apostrophe flag, and treats an unknown allow type as valid.
     */
    public static int checkActiveCellInput(SheetView view, Object input) {
        SpreadsheetBook model = view.getModel();
        if (model != null) {
            Worksheet sheet = model.getSheet();
            if (sheet != null) {
                int activeRow = sheet.getActiveRow();
                int activeColumn = sheet.getActiveColumn();
                DataValidation validation = CellValidation.getValidationAt(sheet, activeRow, activeColumn, false);
                if (validation != null && validation.isShowErrorAlert()) {
                    if (validation.isIgnoreBlank() && (input == null || input.toString().length() == 0)) {
                        // Blank input under an ignore-blank rule is stored in the cell before the
                        // marks are refreshed, and accepted.
                        sheet.setCellValue(activeRow, activeColumn, input, 1);
                        refreshValidation(view, model, sheet, ((Sheet)sheet).isShow, false);
                        return 0;
                    }

                    int allowType = validation.getAllowType();
                    DCellAttr attribute = sheet.getAttribute(activeRow, activeColumn);
                    Object value;
                    if (attribute != null && (attribute.isApostrophe || attribute.numberIndex == 9)) {
                        value = input;
                    } else {
                        value = RangeEditHelper.evaluateFormula(sheet, activeRow, activeColumn, input.toString());
                    }

                    if (value instanceof String) {
                        String text = (String)value;
                        if (text.length() > 0 && text.charAt(text.length() - 1) == '\r') {
                            value = text.substring(0, text.length() - 1);
                        }
                    }

                    boolean valid;
                    switch(allowType) {
                        case 1:
                            valid = checkWholeNumber(sheet, activeRow, activeColumn, value, validation, false);
                            break;
                        case 2:
                            valid = checkDecimal(sheet, activeRow, activeColumn, value, validation);
                            break;
                        case 3:
                            valid = checkList(sheet, activeRow, activeColumn, value, validation);
                            break;
                        case 4:
                            valid = checkDate(sheet, activeRow, activeColumn, value, validation);
                            break;
                        case 5:
                            valid = checkTime(sheet, activeRow, activeColumn, value, validation);
                            break;
                        case 6:
                            valid = checkTextLength(sheet, activeRow, activeColumn, value, validation);
                            break;
                        case 7:
                            valid = checkCustomFormula(sheet, activeRow, activeColumn, value, validation);
                            break;
                        default:
                            valid = true;
                            break;
                    }

                    // The sheet's mark coordinates are read before refreshValidation rebuilds
                    // them, and for choice 0 or 1 those earlier coordinates are put back on the
                    // view; -1 keeps the rebuilt marks.
                    if (!valid) {
                        int result = handleValidationAction(view, showErrorMessage(view, validation));
                        Sheet ssSheet = (Sheet)sheet;
                        RegionBuffer validateAddress = ssSheet.getValidateAddress();
                        int[][] cells = validateAddress == null ? null : validateAddress.coordinates;
                        refreshValidation(view, model, sheet, ssSheet.isShow, false);
                        if (result == 1 || result == 0) {
                            if (result == 1) {
                                MainApp.getInstance().getMainControl().formulaBar
                                        .setFormulaBar(activeRow, activeColumn, input.toString());
                            }

                            view.setValidationCell(cells);
                        }

                        return result;
                    }
                }

                // Reached when there is no rule, the rule shows no alert, or the input is valid.
                view.startAuditing(activeRow, activeColumn);
            }
        }

        return 0;
    }

    /**
     * Drops the bounds left by the last evaluation.
     */
    public static void clearCachedValues() {
        firstValue = null;
        secondValue = null;
    }

    /**
     * Builds the list's items as triples of display text, source row and source column, appending
     * the source Worksheet when the list comes from a range; an unresolved reference, book or
     * sheet yields a single empty triple, and null is returned only when bound evaluation fails.
     */
    static Vector getListItems(Worksheet sheet, int row, int column, DataValidation validation) {
        // Only the minimum is evaluated; for list rules evaluateCellValues keeps it as the
        // unevaluated formula or the typed text.
        if (!evaluateCellValues(sheet, row, column, validation, false)) {
            return null;
        } else {
            Vector items = new Vector();
            if (firstValue instanceof SheetFormula) {
                Object source = firstValue;
                // The list formula is moved from the range anchor to this cell before being
                // resolved to a reference.
                source = copyCell(sheet, (SheetFormula)source, lastRow, lastCol, row - lastRow, column - lastCol);
                SheetFormula formula = (SheetFormula)source;
                CellReference range = FormulaCalculator.evaluateToResult(formula, sheet, row, column);
                if (range == null) {
                    items.addElement("");
                    items.addElement((Object)null);
                    items.addElement((Object)null);
                    return items;
                } else {
                    int currentRow = range.startRow;
                    int startColumn = range.startCol;
                    int endRow = range.endRow;
                    int endColumn = range.endCol;
                    SpreadsheetBook book = null;
                    // A reference with a file name is looked up as another open workbook, while an
                    // empty file name means this sheet's own book.
                    DoorsWorkbook workbook = DoorsRegistry.findBook(range.fileName);
                    if (range.fileName.length() == 0) {
                        book = sheet.getBook();
                    } else if (workbook != null) {
                        book = workbook.getDocumentInfo();
                    }

                    if (book == null) {
                        items.addElement("");
                        items.addElement((Object)null);
                        items.addElement((Object)null);
                        return items;
                    } else {
                        // An empty sheet name keeps the checked sheet as the source.
                        if (range.sheetName.length() != 0) {
                            sheet = book.getSheet(range.sheetName);
                        }

                        if (sheet == null) {
                            items.addElement("");
                            items.addElement((Object)null);
                            items.addElement((Object)null);
                            return items;
                        } else {
                            // The source sheet is recorded even when checkList later rejects the
                            // value because the sheet differs.
                            listSourceSheet = sheet;
                            // The range is cut to the sheet's extent, then raised so end is never
                            // before start; for example if getMaxDataRow() returns 20, a range
                            // ending at row 65535 ends at row 19, and at least one row and one
                            // column are always read.
                            int lastDataRow = sheet.getMaxDataRow() - 1;
                            if (endRow > lastDataRow) {
                                endRow = lastDataRow;
                            }

                            int lastColumn = sheet.getMaxColumn() - 1;
                            if (endColumn > lastColumn) {
                                endColumn = lastColumn;
                            }

                            if (endRow < currentRow) {
                                endRow = currentRow;
                            }

                            if (endColumn < startColumn) {
                                endColumn = startColumn;
                            }

                            // When the active view hides zeros, zero-valued number cells become
                            // empty item text, as they are displayed.
                            boolean hideZero = !sheet.getDisplayZero(book.getActiveViewID());

                            for(; currentRow <= endRow; ++currentRow) {
                                for(int currentColumn = startColumn; currentColumn <= endColumn; ++currentColumn) {
                                    Object cellValue = sheet.getCellValue(currentRow, currentColumn);
                                    String itemText;
                                    if (cellValue instanceof DoorsAttribute) {
                                        int objectType = ((DoorsAttribute)cellValue).getDoorsObjectType();
                                        // DoorsAttribute cells of these two object types add no
                                        // item and no triple.
                                        if (objectType == 65536 || objectType == 3080192) {
                                            continue;
                                        }

                                        itemText = SheetUtils.toDisplayString(book, cellValue, sheet.getViewAttribute(currentRow, currentColumn));
                                    } else if (cellValue instanceof Number && hideZero && ((Number)cellValue).doubleValue() == 0.0D) {
                                        itemText = "";
                                    } else {
                                        itemText = SheetUtils.toDisplayString(book, cellValue, sheet.getViewAttribute(currentRow, currentColumn));
                                    }

                                    items.addElement(itemText);
                                    items.addElement(currentRow);
                                    items.addElement(currentColumn);
                                }
                            }

                            // The trailing sheet lets checkList tell which sheet the items came
                            // from.
                            items.add(sheet);
                        }
                    }
                }
            } else {
                // Typed lists are split on the first character of the list separator, spaces are
                // trimmed at both ends and empty pieces are dropped; with a comma, " a, ,b " gives
                // "a" and "b".
                String text = firstValue.toString();
                int start = 0;
                int length = text.length();
                char separator = TextUtil.getListSeparator().charAt(0);
                int separatorIndex = 0;

                while(start < length) {
                    separatorIndex = text.indexOf(separator, start);
                    if (separatorIndex < 0) {
                        separatorIndex = length;
                    }

                    // Only space characters are trimmed; tabs and other whitespace stay in the
                    // item.
                    while(start < separatorIndex) {
                        if (text.charAt(start) != ' ') {
                            break;
                        }

                        ++start;
                    }

                    int end;
                    for(end = separatorIndex; start < end; --end) {
                        if (text.charAt(end - 1) != ' ') {
                            break;
                        }
                    }

                    if (start < end) {
                        items.addElement(text.substring(start, end));
                        items.addElement((Object)null);
                        items.addElement((Object)null);
                    }

                    start = separatorIndex + 1;
                }
            }

            // An empty list still gets one empty triple, so checkList always finds a last element
            // to read.
            if (items.size() == 0) {
                items.addElement("");
                items.addElement((Object)null);
                items.addElement((Object)null);
            }

            return items;
        }
    }

    /**
     * Evaluates the validation's minimum into firstValue and, when both is true, its maximum into
     * secondValue. The loop runs at most twice, so every checker that reads these statics must
     * call this first for the same cell. An error formula returns false at once, as its bounds
     * cannot be evaluated.
     */
    private static boolean evaluateCellValues(Worksheet sheet, int row, int column, DataValidation validation, boolean both) {
        if (validation == null) {
            return false;
        } else {
            Object value = validation.getMinimum();
            int allowType = validation.getAllowType();
            SpreadsheetBook book = sheet.getBook();
            boolean second = false;

            while(true) {
                if (value instanceof SheetFormula) {
                    if (value instanceof FormulaCommonError) {
                        return false;
                    }

                    Object result;
                    // List rules keep the formula itself so getListItems can resolve it as a
                    // range; other rules evaluate it relative to the anchor, and a null result
                    // becomes an empty string.
                    if (allowType != 3) {
                        Object evaluated = ConditionalFormatUtil.evaluateFormula(sheet, (SheetFormula)value, lastRow, lastCol, row, column);
                        result = evaluated == null ? "" : evaluated;
                    } else {
                        result = value;
                    }

                    // A result of "0" is tested against the formula's first reference, taken from
                    // the text after "="; for example "=B2" is parsed as B2, and an empty B2 turns
                    // the bound into the Boolean.TRUE marker.
                    if (result.equals("0")) {
                        String text = FormulaText.formulaToText((SheetFormula)value, sheet, 0, 0);
                        CellRange range = ReferenceParser.parseReference(text.substring(text.indexOf("=") + 1), book, row, column);
                        if (range != null && sheet.getCellValue(range.firstRow, range.firstCol) == null) {
                            // the formula refers to an empty cell
                            value = Boolean.TRUE;
                        } else {
                            value = result;
                        }
                    } else {
                        value = result;
                    }
                } else if (value instanceof ComposeElement) {
                    // Rich text bounds are compared as plain text, and a missing bound becomes an
                    // empty string.
                    value = SheetUtils.getPlainText((ComposeElement)value);
                } else if (value == null) {
                    value = "";
                }

                if (second) {
                    secondValue = value;
                } else {
                    firstValue = value;
                }

                if (!both) {
                    return true;
                }

                // The second pass loads the maximum, and clearing both makes the loop return after
                // storing it.
                value = validation.getMaximum();
                both = false;
                second = true;
            }
        }
    }

    // maps the alert dialog's choice to -1 (cancel), 0 or 1
    private static int handleValidationAction(SheetView view, int choice) {
        // Focus returns to the view after the dialog, whatever the choice; choices 1 and 5 both
        // map to -1, 2 maps to 1, and all others map to 0.
        view.requestFocus();
        switch(choice) {
            case 1:
                return -1;
            case 2:
                return 1;
            case 5:
                return -1;
            default:
                return 0;
        }
    }
}
