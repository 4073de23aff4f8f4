/*
 * Round-trips one currency amount from a CSV file into a .dbf file. The CSV is read into a
 * spreadsheet book, and the book is written through the dbf handler. The raw bytes are then
 * checked against the dBASE header's header length, record length and first field width.
 */
package emo.fc.dbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.SpreadsheetBook;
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

/** A sheet saved as .dbf the way the frame saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class DbfExportTest {

    @Test
    public void aGroupedCurrencyAmountIsWrittenWholeInItsField() throws Exception {
        File csv = File.createTempFile("amounts", ".csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            // The quotes keep the amount's commas from splitting it into columns, so one column
            // holds the 14-character text $1,234,567,890.
            out.write("amount\r\n\"$1,234,567,890\"\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The engine is initialised with Robolectric's application before any reader is created.
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(12, csv, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        SpreadsheetBook book = reader.getBinder().getDocumentInfo();

        File dbf = File.createTempFile("amounts", ".dbf");
        FileDataWriter writer = ConverterFactory.createHandler(0, dbf.getPath());
        writer.open();
        assertTrue(writer.writeTo(book, dbf, dbf.getAbsolutePath()));
        writer.dispose();
        byte[] b = Files.readAllBytes(dbf.toPath());
        // These are little-endian 16-bit header values: bytes 0x41 and 0x00 would give 65.
        int headerLength = (b[8] & 0xff) | (b[9] & 0xff) << 8;
        int recordLength = (b[10] & 0xff) | (b[11] & 0xff) << 8;
        // The first field descriptor starts at byte 32, and its width byte sits 16 bytes into it.
        int width = b[32 + 16] & 0xff;
        // one record: its deletion flag, then the field; the file ends with 0x1A
        assertEquals(headerLength + recordLength + 1, b.length);
        // The field starts one byte into the record, after the deletion flag, and trim drops its
        // padding, so any character cut off by a short width fails the check.
        assertEquals("$1,234,567,890", new String(b, headerLength + 1, width, StandardCharsets.US_ASCII).trim());
    }
}
