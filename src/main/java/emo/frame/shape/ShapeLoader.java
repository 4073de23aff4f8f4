package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.biff.WorkbookReader;
import emo.fc.document.CompoundDocumentReader;
import emo.interfaces.ss.Worksheet;
import emo.ss.plugins.shape.SSShapeObjectManager;

import com.android.java.awt.Color;
import java.io.IOException;

/**
 * Loads the drawing of one .xls sheet (or chart sheet). The drawing's office-drawing records are
 * spread over MSODRAWING records and their CONTINUE records, with the OBJ and TXO records of each
 * shape (and a chart's substream) between them. The loader gathers the drawing records into one
 * contiguous data stream, notes for each OBJ record the drawing length reached before it and the
 * record's place in the workbook stream, and hands both to ShapeRecordReader (application type 1),
 * which builds the shapes and reads their OBJ/TXO records from the workbook stream.
 */
public class ShapeLoader {

    private static final int MSODRAWING = 236;
    private static final int MSODRAWINGSELECTION = 237;
    private static final int CONTINUE = 60;
    private static final int OBJ = 93;
    private static final int TXO = 438;
    private static final int BOF = 2057;
    private static final int EOF = 10;

    private WorkbookReader owner;
    private RandomAccessStream stream;
    private RandomAccessStream data;

    /**
     * @param owner  the workbook reader (shape attributes, formulas, palette)
     * @param stream the workbook stream, at the first drawing record (apply) or at the drawing
     *               data (readShapes)
     * @param data   a scratch stream the drawing records are gathered into; closed when done
     */
    public void init(WorkbookReader owner, RandomAccessStream stream, RandomAccessStream data) {
        this.owner = owner;
        this.stream = stream;
        this.data = data;
    }

    /**
     * Reads the sheet's drawing records from the workbook stream's current record on and adds the
     * shapes to the sheet, or to chart when inChart is set (the shapes of a chart sheet).
     */
    public void apply(Worksheet sheet, Color[] colors, CompoundDocumentReader file, boolean inChart,
                      ApplicationChart chart) throws IOException {
        try {
            IntList drawingEnds = new IntList();
            IntObjectMap objectOffsets = new IntObjectMap();
            data.setSize(0);
            data.seek(0);
            int length = stream.getLength();
            int drawingLength = 0;
            boolean inDrawing = false;
            while (stream.getPosition() + 4 <= length) {
                int recordStart = stream.getPosition();
                int type = stream.readUShort();
                int size = stream.readUShort();
                if (type == MSODRAWING || (type == CONTINUE && inDrawing)) {
                    copy(size);
                    drawingLength += size;
                    inDrawing = true;
                    continue;
                }
                if (type == TXO) {
                    // the text box's TXO record goes along with its text (the CONTINUE records
                    // after it), which the shape reader reads after the shape
                    data.writeShortLE(type);
                    data.writeShortLE(size);
                    copy(size);
                    drawingLength += 4 + size;
                    inDrawing = true;
                    continue;
                }
                if (type == OBJ) {
                    drawingEnds.add(drawingLength);
                    objectOffsets.put(drawingLength, Integer.valueOf(recordStart));
                } else if (type == BOF) {
                    // A chart's substream follows its OBJ record; the shape reader reads it itself.
                    skipSubstream(size, length);
                    inDrawing = false;
                    continue;
                } else if (type != TXO && type != CONTINUE && type != MSODRAWINGSELECTION) {
                    stream.seek(recordStart);
                    break;
                }
                inDrawing = false;
                stream.seek(recordStart + 4 + size);
            }
            if (drawingLength == 0) {
                return;
            }
            // the shape reader looks at the record id after each shape (a TXO's text follows it): after the last one, the end
            data.writeShortLE(EOF);
            data.seek(0);
            ShapeRecordReader reader = new ShapeRecordReader(data, (byte) 1, sheet.getAuxSheet(), owner);
            reader.setColors(colors);
            reader.setPageContext(sheet, file, inChart, chart);
            reader.setDataSources(stream, drawingEnds, objectOffsets);
            int position = stream.getPosition();
            try {
                reader.readRecords();
                if (!inChart) {
                    // as the other sheet readers leave it (XLSXToSS, HtmlImporter): recoverData loads the list saved
                    ((SSShapeObjectManager) sheet.getShapeModel()).saveObjectIds();
                }
            } finally {
                reader.release();
                stream.seek(position);
            }
        } finally {
            data.close();
        }
    }

    /**
     * Reads the shapes of a chart's drawing: len bytes of drawing records at the workbook
     * stream's position. Returns the shapes read, or null.
     */
    public ShapeObject[] readShapes(Color[] colors, int len, DoorsSheet doorsSheet) throws IOException {
        try {
            data.setSize(0);
            data.seek(0);
            copy(len);
            data.writeShortLE(EOF);
            data.seek(0);
            ShapeRecordReader reader = new ShapeRecordReader(data, (byte) 1, doorsSheet, owner);
            reader.setColors(colors);
            reader.initSheet(doorsSheet);
            reader.setDataSources(stream, null, null);
            try {
                reader.readRecords();
                return reader.getObjects();
            } finally {
                reader.release();
            }
        } finally {
            data.close();
        }
    }

    private void copy(int size) throws IOException {
        byte[] buffer = new byte[size];
        int read = 0;
        while (read < size) {
            int n = stream.readBytes(buffer, read, size - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        data.write(buffer, 0, read);
    }

    /** Skips a BOF..EOF substream (nested ones included); the BOF's header has been read. */
    private void skipSubstream(int size, int length) throws IOException {
        stream.seek(stream.getPosition() + size);
        int depth = 1;
        while (depth > 0 && stream.getPosition() + 4 <= length) {
            int type = stream.readUShort();
            int recordSize = stream.readUShort();
            if (type == BOF) {
                depth++;
            } else if (type == EOF) {
                depth--;
            }
            stream.seek(stream.getPosition() + recordSize);
        }
    }
}
