package app.ruler.style;

import app.table.model.TableCell;
import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.table.model.FTModel;

/**
 * What a table sort checks on the table's grid before it starts: the key type of a column and
 * whether vertically merged cells stand in the sorted rows (a sort moves whole rows, so a cell
 * that spans rows cannot be sorted).
 */
public final class RulerStyleUtil {

    private RulerStyleUtil() {
    }

    /**
     * Key type of the cell at the grid position, as TableSort reads keys: 1 number, 2 date or
     * time, 0 text (also for an empty or missing cell).
     */
    public static int getSortType(FTModel model, int row, int col, Worksheet sheet) {
        TableCell cell = model.getCellForGrid(row, col);
        Object value = cell != null ? cell.getCellValue() : null;
        if (value instanceof SheetFormula) {
            value = ((SheetFormula) value).getValue();
        }
        if (value instanceof Number) {
            return 1;
        }
        if (value == null) {
            return 0;
        }
        String text = (value instanceof ComposeElement ? ((ComposeElement) value).getText() : value.toString()).trim();
        if (text.isEmpty()) {
            return 0;
        }
        if (!Double.isNaN(sheet.parseNumber(text, null, 1))) {
            return 1;
        }
        return Double.isNaN(sheet.parseTime(text)) ? 0 : 2;
    }

    /** Row sort of the whole table: true when one of its cells spans more than one row. */
    public static boolean isFullSheetSelection(FTModel model) {
        return isBlockedRangeOffset(model, model.getStartRow(), model.getStartCol(), model.getEndRow(),
                model.getEndCol());
    }

    /** Column sort of the whole table: true when one of its cells spans more than one column. */
    public static boolean isFullSheetRange(FTModel model) {
        return isBlockedRange(model, model.getStartRow(), model.getStartCol(), model.getEndRow(), model.getEndCol());
    }

    /** Row sort: true when a cell in the grid range (bounds included) spans more than one row. */
    public static boolean isBlockedRangeOffset(FTModel model, int startRow, int startCol, int endRow, int endCol) {
        return hasSpan(model, startRow, startCol, endRow, endCol, true);
    }

    /** Column sort: true when a cell in the grid range (bounds included) spans more than one column. */
    public static boolean isBlockedRange(FTModel model, int startRow, int startCol, int endRow, int endCol) {
        return hasSpan(model, startRow, startCol, endRow, endCol, false);
    }

    private static boolean hasSpan(FTModel model, int startRow, int startCol, int endRow, int endCol, boolean rows) {
        for (int r = Math.max(startRow, model.getStartRow()); r <= endRow; r++) {
            for (int c = Math.max(startCol, model.getStartCol()); c <= endCol; c++) {
                TableCell cell = model.getCellForGrid(r, c);
                BasicRange range = cell != null ? cell.getRange() : null;
                if (range != null && (rows ? range.getEndRow() > range.getStartRow()
                        : range.getEndColumn() > range.getStartColumn())) {
                    return true;
                }
            }
        }
        return false;
    }
}
