package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Formulas typed into cells of the sheet frame (Budget.xlsx, sheet Sheet1), committed as the cell
 * editor commits them: A5:A8 1..4, B5:B8 apple, pear, plum, fig, C5:C8 10..40. One case per rule
 * of the parser and the evaluator: precedence, references, ranges read by the aggregate,
 * logical, lookup, date and text functions, the error values, input the parser refuses, and
 * recalculation when a cell that formulas read is edited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFormulaTest {

    private static final int ROW = 20;
    private static final int COL = 5;

    private SpreadsheetBook book;
    private Worksheet sheet;

    @Test
    public void formulasComputeAsTheirRulesSay() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        sheet = view.getActiveSheet();
        book = sheet.getBook();
        String[] names = {"apple", "pear", "plum", "fig"};
        for (int i = 0; i < 4; i++) {
            book.setValueAt(String.valueOf(i + 1), 4 + i, 0, 0, null, true);
            book.setValueAt(names[i], 4 + i, 1, 0, null, true);
            book.setValueAt(String.valueOf((i + 1) * 10), 4 + i, 2, 0, null, true);
        }
        Object[][] cases = {
                // precedence: ^ before * before +, negation before ^, ^ left to right, % of its operand
                {"=1+2*3-(4-1)", 4.0},
                {"=-2^2", 4.0},
                {"=2^3^2", 64.0},
                {"=100*10%", 10.0},
                // relative, absolute and sheet references
                {"=$A$5+C5", 11.0},
                {"=SUM(Sheet1!A5:A8)", 10.0},
                // aggregates read every cell of a range (its first column too) and of single cells
                {"=SUM(A5:C8)", 110.0},
                {"=COUNT(A5:C8)", 8.0},
                {"=MIN(A6,A5)", 1.0},
                // logical
                {"=IF(A5>1,\"y\",\"n\")", "n"},
                {"=AND(A5>0,A6>1)", Boolean.TRUE},
                {"=IF(1/0>1,1,2)", "#DIV/0!"},
                // lookup: exact, approximate, missing, past the table
                {"=VLOOKUP(3,A5:C8,2,FALSE)", "plum"},
                {"=VLOOKUP(2.5,A5:C8,3)", 20.0},
                {"=VLOOKUP(9,A5:C8,2,FALSE)", "#N/A"},
                {"=VLOOKUP(1,A5:C8,4,FALSE)", "#REF!"},
                {"=HLOOKUP(10,A5:C8,3,FALSE)", 30.0},
                {"=INDEX(A5:C8,2,3)", 20.0},
                {"=INDEX(A5:C8,5,1)", "#REF!"},
                {"=MATCH(\"plum\",B5:B8,0)", 3.0},
                // dates are serial days from 1899-12-30; a month past 12 rolls into the next year
                {"=DATE(2024,2,29)", 45351.0},
                {"=DATE(2024,13,1)", 45658.0},
                {"=YEAR(DATE(2024,2,29))", 2024.0},
                // text
                {"=MID(\"hello\",2,3)", "ell"},
                {"=CONCATENATE(\"a\",B5,C5/4)", "aapple2.5"},
                {"=MID(\"hello\",0,2)", "#VALUE!"},
                // error values
                {"=FOO(1)", "#NAME?"},
                {"=\"a\"+1", "#VALUE!"},
                {"=A5 B5", "#NULL!"},
                // bad references: a row 0 is read as a name, a sheet the book lacks gives #REF!
                {"=A0", "#NAME?"},
                {"=Sheet9!A1", "#REF!"},
                // engineering and statistical functions: the largest 10-digit hex, a probability
                // table (x values, then their probabilities), a power series with array
                // coefficients, a number past the int range in another base
                {"=HEX2DEC(\"7FFFFFFF\")", 2147483647.0},
                {"=PROB({1,2,3},{0.2,0.3,0.5},2)", 0.3},
                {"=SERIESSUM(2,1,1,{1,2,3})", 34.0},
                {"=BASE(2147483648,16)", "80000000"},
                // LOOKUP: an error as the searched vector is the result
                {"=LOOKUP(1,1/0)", "#DIV/0!"},
        };
        for (int i = 0; i < cases.length; i++) {
            book.setValueAt(cases[i][0], ROW + i, COL, 0, null, true);
            assertEquals((String) cases[i][0], cases[i][1], value(ROW + i));
        }

        // input the parser refuses is not written: unbalanced parentheses, a missing operand
        String[] refused = {"=SUM(A5:A8", "=1+2)", "=A5+"};
        for (String text : refused) {
            assertEquals(text, Boolean.FALSE, book.setValueAt(text, ROW + cases.length, COL, 0, null, true));
            assertNull(text, sheet.getCellValue(ROW + cases.length, COL));
        }

        // A5 edited: the formulas that read it follow
        book.setValueAt("100", 4, 0, 0, null, true);
        assertEquals(109.0, value(ROW + find(cases, "=SUM(Sheet1!A5:A8)")));
        assertEquals(2.0, value(ROW + find(cases, "=MIN(A6,A5)")));
    }

    // ---- whole rows and columns

    /**
     * Whole rows and whole columns typed into cells of Budget.xlsx (row 1: 12, 30, =A1+B1) read
     * every cell of them (all 65536 rows of a column), show as typed, and follow when a cell of
     * them is edited.
     */
    @Test
    public void wholeRowsAndColumnsReadTheirCells() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        sheet = view.getActiveSheet();
        book = sheet.getBook();
        String[] typed = {"=SUM(1:2)", "=SUM($A:$B)", "=ROWS(C:C)"};
        for (int i = 0; i < typed.length; i++) {
            book.setValueAt(typed[i], ROW + i, COL, 0, null, true);
            assertEquals(typed[i], sheet.revert((SheetFormula) sheet.getCellValue(ROW + i, COL), ROW + i, COL));
        }
        assertEquals(84.0, value(ROW));
        assertEquals(42.0, value(ROW + 1));
        assertEquals(65536.0, value(ROW + 2));

        book.setValueAt("100", 0, 0, 0, null, true);
        assertEquals(260.0, value(ROW));
        assertEquals(130.0, value(ROW + 1));
    }

    // ---- AutoSum over sums of whole spans; ranges past the last row

    /**
     * AutoSum (the formula panel's SUM item, action 293) over D1:D4 =SUM(A1:C1).. =SUM(A4:C4) and
     * D5 =SUM(A:A,B5): D5 sums its own row too (a whole column lies on no one row, B5 on row 5), so
     * AutoSum offers a range to edit (no cell editor in the frame's read-only view) and does not
     * write a sum of the sums above over D5.
     */
    @Test
    public void autoSumKeepsAColumnOfRowSums() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        sheet = view.getActiveSheet();
        book = sheet.getBook();
        for (int r = 0; r < 4; r++) {
            book.setValueAt("=SUM(A" + (r + 1) + ":C" + (r + 1) + ")", r, 3, 0, null, true);
        }
        book.setValueAt("=SUM(A:A,B5)", 4, 3, 0, null, true);
        view.getSelectBorder().selectRange(new BasicRange(0, 3, 4, 3), true); // D1:D5 selected
        MainApp.getInstance().actionEvent(293, "SUM");
        assertEquals("=SUM(A:A,B5)", sheet.revert((SheetFormula) sheet.getCellValue(4, 3), 4, 3));
    }

    /**
     * A range typed past the sheet's last row (row 65536) ends at that row: =SUM($A$1:$B$1048576)
     * reads and shows as the whole columns $A:$B (Budget.xlsx row 1: 12, 30); a reference that
     * starts past it stays #REF!.
     */
    @Test
    public void aRangePastTheLastRowEndsAtIt() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        sheet = view.getActiveSheet();
        book = sheet.getBook();
        book.setValueAt("=SUM($A$1:$B$1048576)", ROW, COL, 0, null, true);
        assertEquals("=SUM($A:$B)", sheet.revert((SheetFormula) sheet.getCellValue(ROW, COL), ROW, COL));
        assertEquals(42.0, value(ROW));
        book.setValueAt("=$A$70000", ROW + 1, COL, 0, null, true);
        assertEquals("=#REF!", sheet.revert((SheetFormula) sheet.getCellValue(ROW + 1, COL), ROW + 1, COL));
    }

    private static int find(Object[][] cases, String formula) {
        for (int i = 0; ; i++) {
            if (cases[i][0].equals(formula)) {
                return i;
            }
        }
    }

    /** The cell's value, or its formula's, with numbers as doubles and errors as their text. */
    private Object value(int row) {
        Object v = sheet.getCellValue(row, COL);
        if (v instanceof SheetFormula) {
            v = ((SheetFormula) v).getValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v instanceof String || v instanceof Boolean ? v : String.valueOf(v);
    }
}
