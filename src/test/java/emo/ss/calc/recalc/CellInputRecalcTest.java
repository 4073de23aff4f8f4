package emo.ss.calc.recalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.YozoApplication;
import emo.ss.dialog.edit.RangeEditHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Editing cells of an opened workbook the way cell input stores them (CellValidator.applyCellInput:
 * the text parsed with RangeEditHelper.evaluateFormula, set into the cell, the book recalculated
 * from it): a typed formula gets its value at once, and the formulas that read an edited cell follow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class CellInputRecalcTest {

    private static Object value(Worksheet sheet, int row, int col) {
        Object v = sheet.getCellValue(row, col);
        return v instanceof SheetFormula ? ((SheetFormula) v).getValue() : v;
    }

    private static void input(Worksheet sheet, int row, int col, String text) {
        Object value = RangeEditHelper.evaluateFormula(sheet, row, col, text);
        sheet.setCellValue(row, col, value);
        Recalculator.onRefRecalc(sheet.getBook().getBookName(), sheet.getID(), row, col);
    }

    @Test
    public void typedFormulaComputesAndFormulasFollowAnEditedCell() throws Exception {
        File xml = File.createTempFile("book", ".xml");
        try (FileOutputStream out = new FileOutputStream(xml)) {
            out.write(("<?xml version=\"1.0\"?>\n"
                    + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                    + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">"
                    + "<Worksheet ss:Name=\"Data\"><Table>"
                    + "<Row><Cell><Data ss:Type=\"Number\">42.5</Data></Cell>"
                    + "<Cell><Data ss:Type=\"Number\">3</Data></Cell>"
                    + "<Cell ss:Formula=\"=RC[-2]*2\"><Data ss:Type=\"Number\">85</Data></Cell></Row>"
                    + "</Table></Worksheet></Workbook>").getBytes(StandardCharsets.UTF_8));
        }
        // each frame starts the engine (YozoApplication.init: its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(30, xml, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        SpreadsheetBook book = reader.getBinder().getDocumentInfo();
        // once a book is built the file reader service starts its calculation (dependencies of the read formulas)
        ((emo.spreadsheet.WorkBook) book).initAndOpenCalc();
        Worksheet sheet = book.getSheetVector().get(0);
        assertEquals(85.0, ((Number) value(sheet, 0, 2)).doubleValue(), 0);

        // a formula typed into D1 reads A1, B1 and the formula of C1
        input(sheet, 0, 3, "=A1+B1+C1");
        assertTrue(sheet.getCellValue(0, 3) instanceof SheetFormula);
        assertEquals(130.5, ((Number) value(sheet, 0, 3)).doubleValue(), 1e-9);

        // A1 edited: C1 and, through it, D1 follow
        input(sheet, 0, 0, "10");
        // typed input without '=' is a value, not a formula
        assertEquals(10.0, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(20.0, ((Number) value(sheet, 0, 2)).doubleValue(), 1e-9);
        assertEquals(33.0, ((Number) value(sheet, 0, 3)).doubleValue(), 1e-9);
    }
}
