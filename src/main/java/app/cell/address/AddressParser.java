/*
 * Turns typed reference text into a CellAddress by parsing it as a formula at the sheet's active
 * cell and reading back its references; null results unless parsing gives a SheetFormula with
 * exactly one non-null reference.
 */
package app.cell.address;

import app.calc.function.FormulaCalculator;
import app.formula.parser.FormulaParser2;
import emo.commonobj.CellReference;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;

public class AddressParser {

    public static CellAddress parseAddress(String address, Worksheet sheet) {
        // Parsing expects formula text, so a missing leading '=' is added; an empty string is
        // passed on unchanged.
        if (address.length() > 0 && address.charAt(0) != '=') {
            address = "=" + address;
        }
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        Object parsed = FormulaParser2.parse(address, sheet, row, col);
        if (!(parsed instanceof SheetFormula)) {
            return null;
        }
        CellReference[] refs = FormulaCalculator.getReferences((SheetFormula)parsed, sheet, row, col);
        if (refs != null && refs.length == 1 && refs[0] != null) {
            int sheetIdx = refs[0].getSheetIndex();
            // A sheet index or book sheet ID of -1 falls back to the parsing sheet's ID.
            int sheetId = sheetIdx == -1 ? sheet.getID() : sheetIdx;
            int bookSheet = refs[0].getSheetIdOfBook();
            int bookId = bookSheet == -1 ? sheet.getID() : bookSheet;
            // Absolute flags pack into bits, 1 for the row and 2 for the column, so a corner
            // written $A1 gives 2 and $A$1 gives 3.
            return new CellAddress(sheetId, bookId, 
                    refs[0].startRow, refs[0].startCol, refs[0].endRow, refs[0].endCol,
                    (refs[0].startRowAbs ? 1 : 0) | (refs[0].startColAbs ? 2 : 0),
                    (refs[0].endRowAbs ? 1 : 0) | (refs[0].endColAbs ? 2 : 0));
        }
        return null;
    }
}
