/*
 * Turns the bytes of a dBase table into the single sheet of a new workbook, driven through the
 * DocBuilder calls. buildPart does all the work: it creates the book, names the sheet after the
 * file, then readTable parses the header and field descriptors and passes each field's text to
 * setCell. setCell enters typed fields through the sheet's parser and caches the parsed formats'
 * indexes, which needs libSet to be set first. On any failure the book is closed and getBinder
 * returns null. dispose drops the cache, the source bytes and the format library.
 */
package emo.fc.dbf;

import app.convert.DocBuilder;
import app.util.ErrorLogger;
import emo.commonkit.CellFactory;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.fc.f.writer.DocumentLoader;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Reads a dBase table (.dbf) into a workbook of one sheet: the field names in the first row and
 * one row per record below, deleted records left out. Numbers, dates (shown as yyyy-mm-dd) and
 * logical values are entered as the sheet parses typed text; character fields stay text.
 */
public class DbfReader implements DocBuilder {

    /**
     * The header takes row 0, so at most 65534 records are read, filling rows 1 to 65534.
     */
    private static final int MAX_ROWS = 65535;

    private final String filePath;
    /**
     * Set only by the byte-array constructor; while null, buildPart reads filePath from disk.
     */
    private byte[] sourceBytes;
    private DoorsWorkbook binder;
    /**
     * Created lazily by getCellAttrId, so each distinct parsed format is looked up in libSet once.
     */
    private Hashtable<DCellAttr, Integer> cellAttrIds;
    private emo.interfaces.ss.CellAttrSource libSet;

    public DbfReader(File file) {
        this.filePath = file.getAbsolutePath();
    }

    public DbfReader(byte[] bytes, String path) {
        this.sourceBytes = bytes;
        this.filePath = path;
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public void buildPart(int partIndex) throws Exception {
        binder = DoorsRegistry.createBook(filePath, 1, true);
        SpreadsheetBook book = binder.getDocumentInfo();
        Worksheet sheet = book.getSheet();
        // The sheet is named after the file without its last extension, so "sales.2024.dbf" gives
        // "sales.2024"; a name whose only dot is at index 0 is kept whole, and names are cut to 31
        // characters.
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        book.setSheetName(sheet, name.length() > 31 ? name.substring(0, 31) : name);
        libSet = book.getLibSet();
        try {
            // Bytes given to the constructor take precedence over the file on disk.
            byte[] data = sourceBytes != null ? sourceBytes : readFile(filePath);
            readTable(data, sheet);
            if (!book.isBackground()) {
                book.setRefresh(true);
                book.recoverSSData();
            }
        } catch (Exception e) {
            // A damaged table leaves no workbook, as for the other text formats.
            DoorsRegistry.closeBinder(binder);
            // Cleared after closing so getBinder reports no workbook.
            binder = null;
            ErrorLogger.writeException(e);
        }
    }

    /** Header (32 bytes), field descriptors (32 bytes each, ended by 0x0D), then fixed-width records. */
    private void readTable(byte[] d, Worksheet sheet) throws IOException {
        if (d.length < 33) {
            throw new IOException("not a dBase table");
        }
        // The record count is a little-endian 32-bit value at offset 4, built from two 16-bit
        // halves; byte 29 holds the language driver id.
        int records = u16(d, 4) | (u16(d, 6) << 16);
        int headerLength = u16(d, 8);
        int recordLength = u16(d, 10);
        String encoding = encodingOf(d[29] & 0xFF);
        int fields = 0;
        // Counts descriptors until the 0x0D terminator, the header end or the data end; a
        // headerLength of 97 allows at most two, since 32 + 2 * 32 = 96 is not below 96.
        while (32 + fields * 32 < headerLength - 1 && 32 + fields * 32 < d.length && d[32 + fields * 32] != 0x0D) {
            fields++;
        }
        String[] names = new String[fields];
        char[] types = new char[fields];
        int[] lengths = new int[fields];
        for (int f = 0; f < fields; f++) {
            int p = 32 + f * 32;
            int n = 0;
            // A field name is at most 11 bytes and ends at the first zero byte.
            while (n < 11 && d[p + n] != 0) {
                n++;
            }
            names[f] = new String(d, p, n, encoding).trim();
            types[f] = (char) (d[p + 11] & 0xFF);
            // For a character field, length bytes 0x2C and 0x01 give 300.
            lengths[f] = d[p + 16] & 0xFF;
            if (types[f] == 'C') {
                // Character fields longer than 255 keep the high byte in the decimal count.
                lengths[f] |= (d[p + 17] & 0xFF) << 8;
            }
        }
        // rows is the last sheet row index that may be filled.
        int rows = Math.min(records, MAX_ROWS - 1);
        // The column bound stays at 0 when the table has no fields.
        sheet.ensureCapacity(0, 0, rows, Math.max(fields - 1, 0));
        for (int f = 0; f < fields; f++) {
            sheet.setCellValue(0, f, names[f]);
        }
        int row = 1;
        for (int r = 0; r < records && row <= rows; r++) {
            // Records are found by position, and q starts one byte in to skip the deletion flag.
            int p = headerLength + r * recordLength;
            if (p + recordLength > d.length) {
                // A truncated last record ends reading instead of being partly entered.
                break;
            }
            if (d[p] == '*') {
                // Deleted records do not advance row, so the sheet has no gaps.
                continue;
            }
            int q = p + 1;
            for (int f = 0; f < fields; f++) {
                // The length is clamped to the end of the data.
                String text = new String(d, q, Math.min(lengths[f], d.length - q), encoding);
                q += lengths[f];
                setCell(row, f, types[f], text, sheet);
            }
            row++;
        }
    }

    private void setCell(int r, int c, char type, String raw, Worksheet sheet) {
        // Character and memo text keeps leading blanks but loses trailing spaces and NULs; other
        // types are trimmed on both sides, and empty text leaves the cell unset.
        String text = type == 'C' || type == 'M' ? rtrim(raw) : raw.trim();
        if (text.length() == 0) {
            return;
        }
        try {
            switch (type) {
                case 'C':
                case 'M':
                    sheet.setCellValue(r, c, text);
                    return;
                case 'D':
                    if (text.length() == 8) {
                        // An 8-character yyyymmdd value gains dashes as yyyy-mm-dd; other lengths
                        // are parsed as they are.
                        text = text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6);
                    }
                    break;
                case 'L':
                    char v = Character.toUpperCase(text.charAt(0));
                    if (v == '?') {
                        return;
                    }
                    // T or Y in either case gives TRUE, any other first character such as N or F
                    // gives FALSE, and '?' leaves the cell empty.
                    text = v == 'T' || v == 'Y' ? "TRUE" : "FALSE";
                    break;
                default:
                    break;
            }
            Object value = sheet.parseAfterInsert(text, r, c);
            // The format the parser chose for the text; the cell carries its index only when there
            // is one.
            DCellAttr attr = sheet.getParseCellFormat();
            CellModel cell = attr == null ? CellFactory.createCell(value)
                    : CellFactory.createCell(value, getCellAttrId(attr));
            sheet.setCellForRead(r, c, cell);
        } catch (Exception e) {
            // Any parse or cell error falls back to entering the text as plain text.
            sheet.setCellValue(r, c, text);
        }
    }

    private int getCellAttrId(DCellAttr attr) {
        if (cellAttrIds == null) {
            cellAttrIds = new Hashtable<>();
        }
        Integer id = cellAttrIds.get(attr);
        if (id == null) {
            id = libSet.getAttrIndex2(attr);
            cellAttrIds.put(attr, id);
        }
        return id.intValue();
    }

    /** The Java charset of a dBase language driver id; the platform's for an unknown one. */
    private static String encodingOf(int driver) {
        // Driver ids not listed fall back to the file.encoding property, or UTF-8 when it is
        // unset.
        switch (driver) {
            case 0x01:
                return "Cp437";
            case 0x02:
                return "Cp850";
            case 0x03:
            case 0x57:
                return "windows-1252";
            case 0x4D:
            case 0x7A:
                return "GBK";
            case 0x4E:
            case 0x79:
                return "x-windows-949";
            case 0x4F:
            case 0x78:
                return "Big5";
            case 0x13:
            case 0x7B:
                return "Shift_JIS";
            case 0x64:
                return "Cp852";
            case 0xC8:
                return "windows-1250";
            case 0xC9:
                return "windows-1251";
            default:
                return System.getProperty("file.encoding", "UTF-8");
        }
    }

    private static int u16(byte[] d, int p) {
        // Little-endian: bytes 0x61 0x00 give 97.
        return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8);
    }

    private static String rtrim(String s) {
        int e = s.length();
        while (e > 0 && (s.charAt(e - 1) == ' ' || s.charAt(e - 1) == 0)) {
            e--;
        }
        return s.substring(0, e);
    }

    private static byte[] readFile(String path) throws IOException {
        // Reads the whole file into memory; the finally block closes the stream even when a read
        // fails.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The file type the frame is told (11, the dBase extension code ConverterFactory reads it by). */
    @Override
    public int getPartCount() {
        return 11;
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    @Override
    public void dispose() {
        if (cellAttrIds != null) {
            cellAttrIds.clear();
            cellAttrIds = null;
        }
        sourceBytes = null;
        libSet = null;
    }

    @Override
    public boolean isBuildAll() {
        // The whole table is built by one buildPart call, and buildFilePart reports success for
        // any index.
        return true;
    }

    @Override
    public boolean buildFilePart(int index) {
        return true;
    }

    @Override
    public void buildDispos() {
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }
}
