package emo.commonkit.number;

import static org.junit.Assert.assertEquals;

import app.convert.DocBuilder;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.Worksheet;
import emo.main.YozoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Numbers as the cells show them: a workbook's number formats read with its cells, and each cell's
 * value formatted by its format (NumberFormatUtil.format, as the linked ranges take a cell's text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class CellNumberFormatTest {

    private static final String[][] CELLS = {
            // format, value, text the cell shows
            {"General", "1234567890123", "1.23457E+12"},
            {"0.00", "1234.5", "1234.50"},
            {"000", "7", "007"},
            {"#,##0", "1234567.4", "1,234,567"},
            // a comma after the last digit placeholder shows thousands
            {"#,##0.00,", "1234567", "1,234.57"},
            {"0%", "0.256", "26%"},
            {"0.00E+00", "12345", "1.23E+04"},
            {"yyyy-mm-dd", "45000", "2023-03-15"},
            {"yyyy\u5e74m\u6708d\u65e5", "45000", "2023\u5e743\u670815\u65e5"},
            {"h:mm:ss", "0.5", "12:00:00"},
            // the second section is for negative numbers, shown without their sign
            {"0.00;(0.00)", "-3.5", "(3.50)"},
            {"0.0", "-0.04", "0.0"},
            {"0.00_);(0.00)", "1.5", "1.50 "},
            {"\u00a5#,##0.00", "1234.5", "\u00a51,234.50"},
            {"# ?/?", "2.5", "2 1/2"},
            {"@", "42", "42"},
    };

    private static Worksheet open() throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Styles>");
        for (int i = 0; i < CELLS.length; i++) {
            xml.append("<Style ss:ID=\"s").append(i).append("\"><NumberFormat ss:Format=\"")
                    .append(CELLS[i][0]).append("\"/></Style>");
        }
        xml.append("</Styles><Worksheet ss:Name=\"Data\"><Table>");
        for (int i = 0; i < CELLS.length; i++) {
            xml.append("<Row><Cell ss:StyleID=\"s").append(i).append("\"><Data ss:Type=\"Number\">")
                    .append(CELLS[i][1]).append("</Data></Cell></Row>");
        }
        xml.append("</Table></Worksheet></Workbook>");
        File file = File.createTempFile("formats", ".xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        // each frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(30, file, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        return reader.getBinder().getDocumentInfo().getSheetVector().get(0);
    }

    @Test
    public void eachCellShowsItsValueInItsFormat() throws Exception {
        Worksheet sheet = open();
        StringBuilder wrong = new StringBuilder();
        for (int i = 0; i < CELLS.length; i++) {
            String text = NumberFormatUtil.format(sheet, i, 0).getText();
            if (!CELLS[i][2].equals(text)) {
                wrong.append(CELLS[i][0]).append(" -> ").append(text).append("; ");
            }
        }
        assertEquals("", wrong.toString());
    }

    @Test
    public void fractionKeepsItsWrittenDenominator() {
        FormatScanner scanner = new FormatScanner();
        scanner.scan("# ?/10", 2.3, null, null, -1, false, -1, false, 0);
        assertEquals("2 3/10", scanner.getBuffer().toString());
    }

    @Test
    public void textFormatKeepsTheTextAsWritten() throws Exception {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // TEXT("US$5", "@") puts the text in place of the '@'
        assertEquals("US$5", NumberFormatter.formatWithPlaceholder("US$5", "@"));
    }
}
