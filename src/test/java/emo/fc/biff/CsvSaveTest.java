package emo.fc.biff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.YozoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A .csv file opened (type 12) the way the frame opens it, saved as .csv and opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class CsvSaveTest {

    private static SpreadsheetBook open(File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(12, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        return reader.getBinder().getDocumentInfo();
    }

    @Test
    public void quotedFieldsNumbersAndEmptyCellsSurviveSaveAndOpen() throws Exception {
        File csv = File.createTempFile("stock", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write(("item,qty\r\n\"Smith, J\",12\r\n\"say \"\"hi\"\"\",,3.5\r\n").getBytes(StandardCharsets.UTF_8));
        }
        SpreadsheetBook book = open(csv);
        Worksheet sheet = book.getSheet();
        assertEquals(csv.getName().replace(".csv", ""), sheet.getName());
        assertEquals("Smith, J", String.valueOf(sheet.getCellValue(1, 0)));
        assertEquals(12, ((Number) sheet.getCellValue(1, 1)).doubleValue(), 0);
        assertEquals("say \"hi\"", String.valueOf(sheet.getCellValue(2, 0)));
        assertEquals(null, sheet.getCell(2, 1));
        assertEquals(3.5, ((Number) sheet.getCellValue(2, 2)).doubleValue(), 0);

        File saved = File.createTempFile("saved", ".csv");
        FileDataWriter writer = ConverterFactory.createHandler(0, saved.getPath());
        assertTrue(writer instanceof CsvSheetFormat);
        writer.open();
        assertTrue(writer.writeTo(book, saved, saved.getAbsolutePath()));
        writer.flush();
        writer.dispose();
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("item,qty,\r\n\"Smith, J\",12,\r\n\"say \"\"hi\"\"\",,3.5\r\n"));

        Worksheet again = open(saved).getSheet();
        assertEquals("Smith, J", String.valueOf(again.getCellValue(1, 0)));
        assertEquals("say \"hi\"", String.valueOf(again.getCellValue(2, 0)));
        assertEquals(3.5, ((Number) again.getCellValue(2, 2)).doubleValue(), 0);
    }

    @Test
    public void aCsvInTheChineseCodePageIsReadInIt() throws Exception {
        // Excel on a Chinese system saves .csv in GBK, without a byte-order mark
        File csv = File.createTempFile("gbk", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("\u540d\u79f0,\u6570\u91cf\r\n\u82f9\u679c,3\r\n\u9999\u8549,12\r\n".getBytes("GBK"));
        }
        Worksheet sheet = open(csv).getSheet();
        assertEquals("\u540d\u79f0", String.valueOf(sheet.getCellValue(0, 0)));
        assertEquals("\u9999\u8549", String.valueOf(sheet.getCellValue(2, 0)));
        assertEquals(12, ((Number) sheet.getCellValue(2, 1)).doubleValue(), 0);
    }

    @Test
    public void fieldsThatDoNotParseAreKeptAsText() throws Exception {
        // a phone number, what the writer itself writes for a negative euro amount, broken formulas
        File csv = File.createTempFile("contacts", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("+1 555 0100,-7.50 \u20ac,=A1+,=SUM(,42\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // each frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Worksheet sheet = open(csv).getSheet();
        assertEquals("+1 555 0100", String.valueOf(sheet.getCellValue(0, 0)));
        assertEquals("-7.50 \u20ac", String.valueOf(sheet.getCellValue(0, 1)));
        assertEquals("=A1+", String.valueOf(sheet.getCellValue(0, 2)));
        assertEquals("=SUM(", String.valueOf(sheet.getCellValue(0, 3)));
        assertEquals(42, ((Number) sheet.getCellValue(0, 4)).doubleValue(), 0);
    }

    @Test
    public void aCurrencyAmountKeepsItsSign() throws Exception {
        File csv = File.createTempFile("prices", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("\"$1,234.50\",\"\u20ac3\"\r\n".getBytes(StandardCharsets.UTF_8));
        }
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        Worksheet sheet = open(csv).getSheet();
        assertEquals(1234.5, ((Number) sheet.getCellValue(0, 0)).doubleValue(), 0);
        assertEquals("$1,234.50", emo.commonkit.number.NumberFormatUtil.format(sheet, 0, 0).getText());
        assertEquals(3, ((Number) sheet.getCellValue(0, 1)).doubleValue(), 0);
        assertEquals("\u20ac3.00", emo.commonkit.number.NumberFormatUtil.format(sheet, 0, 1).getText());
    }

    @Test
    public void aCharacterAcrossTheReadChunksIsKept() throws Exception {
        // the reader decodes 40960 bytes at a time; this character's bytes are 40958 to 40960
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("\u4e2d\u6587");
        }
        text.append(new String(new char[423]).replace('\0', 'a')).append('\n');
        for (int i = 1; i < 39; i++) {
            text.append(new String(new char[1023]).replace('\0', 'a')).append('\n');
        }
        String last = new String(new char[1022]).replace('\0', 'a') + "\u4e2d\u6587";
        text.append(last).append('\n');
        File csv = File.createTempFile("long", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(last, String.valueOf(open(csv).getSheet().getCellValue(39, 0)));
    }
}
