package emo.fc.biff;

import app.convert.RandomAccessStream;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.interfaces.ss.SpreadsheetBook;

import java.io.IOException;
import java.util.Vector;

/**
 * The pivot tables of a binary workbook. The workbook lists the streams of its pivot caches
 * (SXSTREAMID records); this handler keeps that list. A pivot table view (SXVIEW) is not rebuilt
 * as a pivot table: readView answers false, and the sheet keeps the cells the table shows, which
 * the file stores as plain cells.
 */
public class SheetHandler {

    private CompoundDocumentReader host;
    private RandomAccessStream stream;
    private final Vector<Integer> cacheStreams = new Vector<>();
    private Vector<String> sheetNames;

    public SheetHandler(CompoundDocumentReader host, RandomAccessStream stream, boolean workbookLevel) {
        this.host = host;
        this.stream = stream;
    }

    /**
     * Reads the SXSTREAMID records from the stream's position (a record id) on, and leaves the
     * stream at the first other record.
     */
    public void readStream(SpreadsheetBook book) throws IOException {
        while (true) {
            int start = this.stream.getPosition();
            if (start + 4 > this.stream.getLength() || this.stream.readUShort() != 213) {
                this.stream.seek(start);
                return;
            }
            int size = this.stream.readUShort();
            int body = this.stream.getPosition();
            if (size >= 2) {
                this.cacheStreams.add(this.stream.readUShort());
            }
            this.stream.seek(body + size);
        }
    }

    /** A pivot table view at the stream's position; false: its records are passed over. */
    public boolean readView(SpreadsheetBook book, DoorsSheet auxSheet) {
        return false;
    }

    public void setSheetNames(Vector<String> names) {
        this.sheetNames = names;
    }

    /** The end of the workbook: the handler lets go of the file. */
    public void finish() {
        this.cacheStreams.clear();
        this.sheetNames = null;
        this.stream = null;
        this.host = null;
    }
}
