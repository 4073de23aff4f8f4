/*
 * Writes a minimal .xlsx to a temporary file whose only sheet holds a list validation over A3:A5,
 * opens it through the converter reader, then clears that same range and expects no validation
 * left on the sheet. The archive is written and closed before the reader touches it, and the
 * workbook is only fetched after the reader's build calls have run.
 */
package emo.spreadsheet;

import static org.junit.Assert.assertEquals;

import app.convert.DocBuilder;
import emo.doors.BasicRange;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.YozoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Clearing a range of a sheet opened from .xlsx. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SheetValidationClearTest {

    /** Clear all over A3:A5, the range of a list validation, takes the validation off every cell of it. */
    @Test
    public void clearAllTakesTheValidationOffTheWholeRange() throws Exception {
        // Relationships namespace, shared by the office-document and worksheet relationship types
        // below.
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        // Opening tag reused by both relationship parts; each part string appends its own closing
        // tag.
        String rels = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";
        File source = File.createTempFile("sheet", ".xlsx");
        // Try-with-resources closes the zip here, which writes the archive's central directory
        // before the reader opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            // Package relationships point to xl/workbook.xml, which lists one sheet S whose
            // relationship targets sheet1.xml; that sheet has A1 = 1 and the validation.
            String[][] parts = {
                {"_rels/.rels", rels + "<Relationship Id=\"rId1\" Type=\"" + r + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
                {"xl/_rels/workbook.xml.rels", rels + "<Relationship Id=\"rId1\" Type=\"" + r + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"" + r + "\"><sheets>"
                    + "<sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
                {"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
                    + "<sheetData><row r=\"1\"><c r=\"A1\"><v>1</v></c></row></sheetData><dataValidations count=\"1\">"
                    + "<dataValidation type=\"list\" allowBlank=\"1\" sqref=\"A3:A5\"><formula1>\"a,b,c\"</formula1></dataValidation>"
                    + "</dataValidations></worksheet>"}};
            // Each part becomes its own entry, written as UTF-8 and closed before the next begins.
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        MainApp.getInstance().setFName("current.xlsx");
        DocBuilder reader = ConverterFactory.createReader(27, source, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        SpreadsheetBook book = reader.getBinder().getDocumentInfo();
        Worksheet sheet = book.getSheet();
        Vector<BasicRange> ranges = new Vector<BasicRange>();
        // Zero-based rows 2 to 4 in column 0, the same cells as the validation's A3:A5.
        ranges.add(new BasicRange(2, 0, 4, 0));
        ((WorkBook) book).clearRangeAll(new Worksheet[] {sheet}, ranges);
        // A null validation vector counts as zero, so the test passes whether the list is emptied
        // or dropped.
        assertEquals(0, sheet.getValidationVector() == null ? 0 : sheet.getValidationVector().size());
    }
}
