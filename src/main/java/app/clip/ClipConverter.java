/*
 * Converts between the app's documents and outside data. convertHtmlClip reads an internally
 * copied HTML clip into a temporary workbook and, depending on the part count, passes it to the
 * text or spreadsheet converter, which fills a new clipboard item. The write and toBytes methods
 * export an object through a format handler from ConverterFactory to a file or a byte array. The
 * export methods log and report any failure and return false or null instead of throwing.
 */
package app.clip;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;

import app.util.AwManager;
import app.util.ErrorLogger;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.dbf.DbfExporter;
import emo.fc.html.ExportContext2;
import emo.fc.html.HtmlFileReader;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;

import java.io.File;

public class ClipConverter {

    /**
     * Returns the input item itself when the copy did not come from inside the app; otherwise
     * returns a new item, which at least carries the original's "Unicode String" data.
     */
    public static ClipItem convertHtmlClip(ClipItem item, File file) {
        ClipItem cItem = item;
        if (!ClipboardHelper.isInternalCopy()){
            return cItem;
        }

        // The active workbook is saved here so it can be put back at the end, whatever the reading
        // did.
        DoorsWorkbook saveWkb = DoorsRegistry.getActive();

        DoorsWorkbook wkb = null;
        DocBuilder builder = null;
        // Stays -1 when reading fails before the part count is read; no switch case matches -1, so
        // the result then holds only the copied Unicode string.
        int dataType = -1;
        long start = -1;
        long end = -1;
        try {
            // The reader is cast to HtmlFileReader on the next lines, so a reader of another type
            // throws into the catch below with dataType still -1.
            builder = ConverterFactory.createReader(8, file, null);
            ((HtmlFileReader) builder).setClipboardMode(true);
            ((HtmlFileReader) builder).setCutMode(false);
            builder.finishBuild();
            // The HTML-clip flag is set before the first part is built; only the catch below
            // clears it.
            MainApp.getInstance().getMainControl().setReadFileByHtmlClip(true);
            builder.buildPart(1);
            wkb = builder.getBinder();
            // The part count picks the converter in the switch below.
            dataType = builder.getPartCount();
            end = ((HtmlFileReader) builder).getEndOffset();
            start = ((HtmlFileReader) builder).getStartOffset();

        } catch (Exception e) {
            // On failure the HTML-clip flag is cleared, and an exception carrying this cancel
            // message is not printed.
            MainApp.getInstance().getMainControl().setReadFileByHtmlClip(false);
            if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage())) { //$NON-NLS-1$
                e.printStackTrace();
            }
        }

        // Fresh item for the converters to fill; it is returned even when no case matches.
        ClipItem nItem = ClipboardHelper.newItem();
        // 15, 16 and 18 convert the workbook into the new item through the text helper using the
        // read offsets; 17 uses the workbook's document info.
        switch (dataType) {
            case 15:
            case 16:
                item.getData("Image");
                item.isDataFlavorSupported("text/html; class=java.io.Reader; charset=Unicode");
                if(wkb != null){
                    TextControl.getTextHelper().htmlToWP(wkb, nItem, end, start);
                }
                break;

            case 17:
                // Case 17 replaces the fresh item with one built on the workbook before the
                // spreadsheet conversion fills it.
                nItem = new ClipItem(wkb);
                wkb.getDocumentInfo().htmlToSS(wkb, nItem);
                break;

            case 18:
                if(wkb != null){
                    TextControl.getTextHelper().htmlToWP(wkb, nItem, end, start);
                }
                break;
        }

        // The builder is released whether or not reading succeeded, as long as it was created.
        if(builder != null){
            builder.prepareBuild();
            builder.dispose();
        }

        // Restored before returning, so the caller sees the same active workbook as before the
        // call.
        DoorsRegistry.setActive(saveWkb);
        // The source item's plain Unicode text is copied into whichever item is returned.
        nItem.setData("Unicode String", item.getData("Unicode String"));
        return nItem;
    }

    /**
     * Formats args with an ExportContext2 built for the same format code.
     */
    public static String formatContent(int format, Object... args) {
        return new ExportContext2(format).format(format, args);
    }

    /**
     * Same as writeFileWithOptions with empty options, so the DBF version is never forced.
     */
    public static boolean writeFile(Object ver, int format, File outputFile, String filename) {
        return writeFileWithOptions(ver, format, outputFile, filename, "");
    }

    /**
     * Writes ver to outputFile with a handler the factory picks from format and the file's name,
     * and returns writeTo's result. If any step throws, it logs the error, shows message key
     * w10256 and returns false.
     */
    public static boolean writeFileWithOptions(Object ver, int format, File outputFile, String filename, String options) {
        FileDataWriter dataWriter = null;
        try {
            dataWriter = ConverterFactory.createHandler(format, outputFile.getName());
            // Only an options string that starts with this dBase III label sets the exporter to
            // file version 3; the cast expects the handler for that format to be a DbfExporter.
            if (options.startsWith("DBF 3（dBase III）")) {
                ((DbfExporter) dataWriter).setFileVersion(3);
            }
            dataWriter.open();
            return dataWriter.writeTo(ver, outputFile, filename);
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            AwManager.showErrorKey("w10256");
        } finally {
            if (dataWriter != null) {
                dataWriter.flush();
                dataWriter.dispose();
            }
        }

        return false;
    }

    /**
     * Same as toBytesWithOptions with empty options.
     */
    public static byte[] toBytes(Object ver, int format, String filename) {
        return toBytesWithOptions(ver, format, filename, "");
    }

    /**
     * Like writeFileWithOptions, but writes through a File made from filename and returns the
     * writer's bytes, or null after an error. writeTo's boolean is not checked, so bytes are
     * returned even when it reports false.
     */
    public static byte[] toBytesWithOptions(Object ver, int format, String filename, String options) {
        FileDataWriter dataWriter = null;
        try {
            dataWriter = ConverterFactory.createHandler(format, filename);
            if (options.startsWith("DBF 3（dBase III）")) {
                ((DbfExporter) dataWriter).setFileVersion(3);
            }
            dataWriter.open();
            dataWriter.writeTo(ver, new File(filename), filename);
            return dataWriter.toBytes();
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            AwManager.showErrorKey("w10256");
        } finally {
            if (dataWriter != null) {
                dataWriter.flush();
                dataWriter.dispose();
            }
        }

        return null;
    }
}
