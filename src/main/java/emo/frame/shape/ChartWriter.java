package emo.frame.shape;

import java.io.IOException;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.BitFlags;
import emo.commonkit.CommonFiles;
import emo.doors.IntObjectMap;
import emo.fc.biff.ConverterImpl;
import emo.fc.document.WriterContext;
import emo.interfaces.ss.Worksheet;

/**
 * The drawing of the shapes placed on a workbook chart, for the chart's own substream
 * (ShapeRecordWriter hands the result to ChartBiffWriter.outputStream, which copies it in before
 * the chart records): one drawing (DgContainer, 0xF002) written by a ShapeRecordWriter in sheet
 * mode with chartMode set (no OBJ records), each shape anchored in 1/4000 of the chart's width and
 * height as ShapeRecordReader reads a chart drawing back, framed as MSODRAWING records (236) of at
 * most 8224 bytes, continued by CONTINUE records (60).
 */
public class ChartWriter {

    /** Largest data of one BIFF record. */
    private static final int MAX_BLOCK = 8224;

    private final WriterContext context;
    private final ShapeContext modelContext;
    private final ConverterImpl attrSource;
    private Worksheet sheet;

    public ChartWriter(WriterContext context, ShapeContext modelContext, ConverterImpl attrSource) {
        this.context = context;
        this.modelContext = modelContext;
        this.attrSource = attrSource;
    }

    /** The sheet whose workbook the chart is written for. */
    public void setSheet(Worksheet sheet) {
        this.sheet = sheet;
    }

    /**
     * The records of the drawing of objects on a chart of width x height points, in a temporary
     * stream. mode (0 from the one caller) selects nothing here.
     */
    public RandomAccessStream writeChart(ShapeObject[] objects, float width, float height, byte mode)
            throws IOException {
        RandomAccessStream out = BitFlags.openStream(BitFlags.getTempPath(".txt"), "rw", false);
        RandomAccessStream drawing = BitFlags.openStream(BitFlags.getTempPath(".txt"), "rw", false);
        ShapeRecordWriter writer = new ShapeRecordWriter((byte) 1, modelContext);
        writer.setup(sheet, out, new IntObjectMap(), context, null, true);
        writer.setAttrSource(attrSource);
        writer.scaleX = width > 0 ? 4000f / width : 0f;
        writer.scaleY = height > 0 ? 4000f / height : 0f;
        int start = drawing.getMark();
        FcShapeLayout.writeRecordHeader(0xF002, 0x0F, 0, drawing);
        writer.writeAll(objects, false, drawing);
        drawing.writeRange(start + 4, drawing.getMark() - start - 8);
        // closes the drawing: its shape count and id block go to the workbook's list
        modelContext.beginSlide();

        drawing.seek(0);
        int remaining = drawing.getLength();
        boolean first = true;
        while (remaining > 0) {
            int block = Math.min(remaining, MAX_BLOCK);
            out.skipTo(first ? 236 : 60);
            out.skipTo(block);
            CommonFiles.copyStream(drawing, out, block);
            remaining -= block;
            first = false;
        }
        drawing.dispose();
        return out;
    }
}
