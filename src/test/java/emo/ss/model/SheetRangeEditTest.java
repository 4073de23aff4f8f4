package emo.ss.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import emo.doors.BasicRange;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.YozoApplication;
import emo.spreadsheet.WorkBook;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cells and rows inserted or deleted in an opened workbook as the sheet's menu does it (the book's
 * insert or delete over the selected sheets and ranges): what refers to the cells around them follows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SheetRangeEditTest {

    private static WorkBook open(String sheetXml) throws Exception {
        File xml = File.createTempFile("book", ".xml");
        try (FileOutputStream out = new FileOutputStream(xml)) {
            out.write(("<?xml version=\"1.0\"?>\n"
                    + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                    + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">" + sheetXml
                    + "</Workbook>").getBytes(StandardCharsets.UTF_8));
        }
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(30, xml, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        SpreadsheetBook book = reader.getBinder().getDocumentInfo();
        ((WorkBook) book).initAndOpenCalc();
        return (WorkBook) book;
    }

    private static Vector<BasicRange> ranges(int r0, int c0, int r1, int c1) {
        Vector<BasicRange> selection = new Vector<>();
        selection.add(new BasicRange(r0, c0, r1, c1));
        return selection;
    }

    private static double value(Worksheet sheet, int row, int col) {
        Object v = sheet.getCellValue(row, col);
        return ((Number) (v instanceof SheetFormula ? ((SheetFormula) v).getValue() : v)).doubleValue();
    }

    /** Cells inserted right of a named range, over its rows: the name keeps its two columns. */
    @Test
    public void cellsInsertedRightOfANamedRangeLeaveItsColumns() throws Exception {
        WorkBook book = open("<Names><NamedRange ss:Name=\"data\" ss:RefersTo=\"Data!RC:R[2]C[1]\"/></Names>"
                + "<Worksheet ss:Name=\"Data\"><Table>"
                + "<Row><Cell><Data ss:Type=\"Number\">1</Data></Cell><Cell><Data ss:Type=\"Number\">2</Data></Cell>"
                + "<Cell><Data ss:Type=\"Number\">3</Data></Cell></Row>"
                + "<Row ss:Index=\"10\"><Cell ss:Formula=\"=COLUMNS(data)\"><Data ss:Type=\"Number\">2</Data></Cell></Row>"
                + "</Table></Worksheet>");
        Worksheet sheet = book.getSheet();
        assertEquals(2.0, value(sheet, 9, 0), 0);

        // C1:C3 inserted, the cells shifted right
        book.insertRange(new Worksheet[] {sheet}, ranges(0, 2, 2, 2), true, false, false, 4);
        assertEquals(3.0, value(sheet, 0, 3), 0);
        assertEquals(2.0, value(sheet, 9, 0), 0);
    }

    /** Rows deleted from an auto filter's header row: its rows are shown again, a row hidden below it stays hidden. */
    @Test
    public void rowsDeletedWithAFiltersHeaderLeaveLaterHiddenRowsHidden() throws Exception {
        WorkBook book = open("<Worksheet ss:Name=\"Data\"><Table>"
                + "<Row ss:Index=\"5\"><Cell><Data ss:Type=\"String\">h</Data></Cell><Cell><Data ss:Type=\"String\">k</Data></Cell></Row>"
                + "<Row><Cell><Data ss:Type=\"Number\">1</Data></Cell></Row>"
                + "<Row><Cell><Data ss:Type=\"Number\">2</Data></Cell></Row>"
                + "<Row ss:Index=\"10\" ss:Hidden=\"1\"><Cell><Data ss:Type=\"Number\">9</Data></Cell></Row></Table>"
                + "<AutoFilter x:Range=\"R5C1:R7C2\" xmlns=\"urn:schemas-microsoft-com:office:excel\""
                + " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"/></Worksheet>");
        Worksheet sheet = book.getSheet();
        assertTrue(sheet.isRowHide(9));

        // rows 5:6 deleted: the filter goes, row 10 moves up to row 8
        book.deleteRange(new Worksheet[] {sheet}, ranges(4, 0, 5, 16383), false, true, 4);
        assertNull(sheet.getAutoFilterData());
        assertEquals(9.0, value(sheet, 7, 0), 0);
        assertTrue(sheet.isRowHide(7));
    }

    /** Columns C:D deleted under a validation over C2:E6: what is left of it covers column C alone. */
    @Test
    public void columnsDeletedFromAValidationsFirstColumnShortenIt() throws Exception {
        WorkBook book = open("<Worksheet ss:Name=\"Data\"><Table><Row><Cell><Data ss:Type=\"Number\">1</Data></Cell></Row></Table>"
                + "<DataValidation xmlns=\"urn:schemas-microsoft-com:office:excel\"><Range>R2C3:R6C5</Range>"
                + "<Type>Whole</Type><Min>1</Min><Max>9</Max></DataValidation></Worksheet>");
        Worksheet sheet = book.getSheet();

        book.deleteRange(new Worksheet[] {sheet}, ranges(0, 2, 65535, 3), true, false, 4);
        ValidationRange range = (ValidationRange) sheet.getValidationVector().get(0);
        assertEquals(2, range.getStartColumn());
        assertEquals(2, range.getEndColumn());
    }
}
