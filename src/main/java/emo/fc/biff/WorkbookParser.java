/*
 * Pre-scans the globals records up to the EOF record, collecting each BOUNDSHEET's stream offset
 * and sheet type, then rewinds so WorkbookGlobalsReader can load the globals with one
 * CellValueCodec, also handed to the owner as cellReader. A single SheetRecordLoader is then
 * reused for every worksheet: reset before each, cleared at the end. The i-th BOUNDSHEET is paired
 * with the i-th sheet of the book's sheet vector.
 */
package emo.fc.biff;

import app.convert.RandomAccessStream;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.util.Vector;

/**
 * Reads a whole BIFF8 workbook stream in one pass into a book that is already made: the globals,
 * then every worksheet at the offset its BOUNDSHEET record gives. Chart sheets and the other
 * substreams are passed over.
 */
public class WorkbookParser {

    private final RandomAccessStream stream;
    private final SpreadsheetBook book;
    private final WorkbookReader owner;

    public WorkbookParser(RandomAccessStream stream, SpreadsheetBook book, WorkbookReader owner) {
        this.stream = stream;
        this.book = book;
        this.owner = owner;
    }

    public void parse() throws Exception {
        int globalsStart = this.stream.getPosition();
        Vector<int[]> sheets = new Vector<>();
        int id;
        do {
            // Stops when no 4-byte record header fits, so a stream without an EOF record ends the
            // scan instead of reading past its end.
            if (this.stream.getPosition() + 4 > this.stream.getLength()) {
                break;
            }
            id = this.stream.readUShort();
            int size = this.stream.readUShort();
            int body = this.stream.getPosition();
            if (id == 133) {
                // BOUNDSHEET body: the 4-byte offset of the sheet's BOF, a skipped visibility
                // byte, then the sheet type byte, 0 for a worksheet.
                int offset = this.stream.readInt();
                this.stream.readUByte();
                sheets.add(new int[]{offset, this.stream.readUByte()});
            }
            // Seeking by the declared size skips whatever part of the body was not read.
            this.stream.seek(body + size);
        } while (id != 10);
        this.stream.seek(globalsStart);

        CellValueCodec codec = new CellValueCodec(this.book);
        codec.setStream(this.stream);
        this.owner.cellReader = codec;
        WorkbookGlobalsReader globals = new WorkbookGlobalsReader();
        globals.setOwner(this.owner);
        globals.load(this.book, this.stream, null, codec, null, true);
        SheetRecordLoader loader = new SheetRecordLoader(this.book, this.stream, null, globals.getObjectTable(), globals.colFlags, this.owner);
        if (this.owner.fontNames.size() > 0 && this.owner.fontAttrs.size() > 0) {
            // The first font's height divided by 20, e.g. 240 gives 12.
            loader.defaultFont = FontMetricsUtil.createFont(this.owner.fontNames.get(0), this.owner.fontAttrs.get(0)[0] / 20);
        }
        Vector<Worksheet> bookSheets = this.book.getSheetVector();
        for (int i = 0; i < sheets.size() && i < bookSheets.size(); i++) {
            int[] entry = sheets.get(i);
            // Only worksheets (type 0) are read, and only when at least 8 bytes remain after their
            // offset.
            if (entry[1] != 0 || entry[0] + 8 > this.stream.getLength()) {
                continue;
            }
            this.stream.seek(entry[0]);
            // 2057 is the BOF record id; any other record at the offset means the sheet is passed
            // over.
            if (this.stream.readUShort() != 2057) {
                continue;
            }
            int bofSize = this.stream.readUShort();
            // Skips the BOF body so the loader starts at the sheet's first record.
            this.stream.seek(this.stream.getPosition() + bofSize);
            Worksheet sheet = bookSheets.elementAt(i);
            loader.resetState();
            loader.applySheetData(sheet, sheet.getAuxSheet(), codec, true);
        }
        loader.clearState();
    }
}
