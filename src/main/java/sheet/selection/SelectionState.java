/*
 * Holds the current cell selection in static fields shared by every caller. setSelection resolves
 * a text reference, either as a defined name or as a parsed cell reference. It then stores the
 * book's file path, sheet key, sheet index, start cell and anchor cell, or resets the coordinates
 * to -1 when resolution fails. getCurrentSheet and getActiveSheet look the book up again on each
 * call. isValidSelection checks that sheet and cell are usable.
 */
package sheet.selection;

import emo.commonkit.ReferenceParser;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.funcs.NameFunction;

public class SelectionState {

    /**
     * The book from the last setSelection call, returned only while sheetKey is null or empty.
     */
    private static SpreadsheetBook currentSheet;
    /**
     * For a range reference the anchor is its end cell; for a single cell it equals the start;
     * after a failed resolution it is -1.
     */
    private static int anchorColumn;
    private static int anchorRow;
    private static String fileName;
    private static String sheetKey;
    private static int sheetIndex;
    private static int column;
    private static int row;

    public static SpreadsheetBook getCurrentSheet() {
        String sheetKey1 = sheetKey;
        if (sheetKey1 != null && sheetKey1.length() != 0) {
            // The registry key is fileName with sheetKey appended; if no book is registered under
            // it, the result is null.
            DoorsWorkbook doorsWorksheet = DoorsRegistry.findBook(fileName.concat(sheetKey));
            if (doorsWorksheet != null) {
                return doorsWorksheet.getDocumentInfo();
            }
            return null;
        } else {
            return currentSheet;
        }
    }

    public static int getAnchorColumn() {
        return anchorColumn;
    }

    public static Worksheet getActiveSheet() {
        SpreadsheetBook sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        int sheetIndex1 = sheetIndex;
        // A sheet index of -1 selects the book's default sheet.
        return sheetIndex1 == -1 ? sheet.getSheet() : sheet.getSheet(sheetIndex1);
    }

    public static int getRow() {
        return row;
    }

    public static int getColumn() {
        return column;
    }

    /**
     * Blank or null text is returned as it is. A defined name is tried first; otherwise the text
     * must parse as a cell reference, or the result is null. The resolved text is normalized
     * before it is returned.
     */
    private static String resolveReference(SpreadsheetBook spreadsheet, String reference) {
        if (reference == null || reference.trim().length() < 1) {
            return reference;
        }

        String resolved = NameFunction.resolveReference(spreadsheet, reference);
        if (resolved == null || resolved.trim().length() < 1) {
            resolved = reference;
            CellReference cellReference = ReferenceParser.parseReference(resolved, spreadsheet.getSheet(), 0, 0);
            if (cellReference == null) {
                return null;
            }
        }
        return RangeEditHelper.normalizeReference(spreadsheet, resolved);
    }

    public static boolean isValidSelection() {
        // Requires a sheet with a positive ID that is not a chart sheet, column 0 to 65535 and row
        // 0 to 16383.
        return getActiveSheet() != null && getActiveSheet().getID() > 0 && !getActiveSheet().getSheetChartFlag() && column >= 0 && column <= 65535 && row >= 0 && row <= 16383;
    }

    public static void setSelection(SpreadsheetBook spreadsheet, String reference) {
        currentSheet = spreadsheet;
        String resolved = TextUtil.normalize(reference);
        resolved = resolveReference(spreadsheet, resolved);
        if (resolved == null || resolved.length() < 1) {
            // The coordinates and sheetKey are reset. fileName and sheetIndex keep their
            // previous values.
            sheetKey = null;
            row = anchorRow = column = anchorColumn = -1;
            return;
        }

        // The resolved text is parsed again here to read its sheet and cell coordinates.
        CellReference cellReference = ReferenceParser.parseReference(resolved, spreadsheet.getSheet(), 0, 0);
        if (cellReference == null) {
            sheetKey = null;
            row = anchorRow = column = anchorColumn = -1;
            return;
        }

        // The reference's path is stored as fileName and its fileName as sheetKey; getCurrentSheet
        // joins the two to find the book.
        fileName = cellReference.path;
        sheetKey = cellReference.fileName;
        sheetIndex = cellReference.getSheetIndex();
        cellReference.getSheetIdOfBook();
        column = cellReference.startCol;
        row = cellReference.startRow;
        // A negative end column or row marks a single cell, so the anchor falls back to the start
        // coordinate.
        if (cellReference.endCol < 0) {
            anchorColumn = column;
        } else {
            anchorColumn = cellReference.endCol;
        }
        if (cellReference.endRow < 0) {
            anchorRow = row;
        } else {
            anchorRow = cellReference.endRow;
        }
    }
}
