package emo.commonkit.image.plugin.emf.writer;

import com.android.java.awt.Graphics2D;

import java.io.IOException;

import emo.commonkit.image.plugin.common.MetaFileStream;

/**
 * Writes an enhanced metafile (.emf) of the given size in pixels (96 dpi): startExport writes the header
 * and the drawing state, the graphics then records what is drawn on it, endExport writes the end record
 * and completes the header (bounds, file size, record and handle counts).
 */
public class EMFWriter {

    private static final int HEADER_SIZE = 108;

    private final MetaFileStream stream;
    private final EMFGraphics2D graphics;
    private final int width;
    private final int height;

    public EMFWriter(String filePath, int width, int height) throws IOException {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.stream = new MetaFileStream(filePath, "rw");
        stream.setLength(0);
        this.graphics = new EMFGraphics2D(stream, this.width, this.height);
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public void startExport() throws IOException {
        EMFTag.resetRecords();
        writeHeader(0, 0);
        graphics.initEnverioment();
        graphics.beginWriter();
    }

    public void endExport() throws IOException {
        graphics.endFile();
        // EMR_EOF: no palette entries, offset to them, and the size of this record
        stream.writeEInt(14);
        stream.writeEInt(20);
        stream.writeEInt(0);
        stream.writeEInt(16);
        stream.writeEInt(20);
        int bytes = stream.getFilePointer();
        int records = EMFTag.getRecords() + 2;
        stream.flushBufferW();
        stream.seek(0);
        writeHeader(bytes, records);
        stream.flushBufferW();
    }

    public void dispose() {
        graphics.dispose();
        stream.close();
    }

    /** EMR_HEADER: bounds in device pixels, frame in 0.01 mm, signature, version, sizes and counts. */
    private void writeHeader(int bytes, int records) throws IOException {
        int frameW = Math.round(width * 2540f / 96f);
        int frameH = Math.round(height * 2540f / 96f);
        stream.writeEInt(1); // EMR_HEADER
        stream.writeEInt(HEADER_SIZE);
        stream.writeEInt(0);
        stream.writeEInt(0);
        stream.writeEInt(width - 1);
        stream.writeEInt(height - 1);
        stream.writeEInt(0);
        stream.writeEInt(0);
        stream.writeEInt(frameW - 1);
        stream.writeEInt(frameH - 1);
        stream.writeEInt(0x464D4520); // " EMF"
        stream.writeEInt(0x10000);
        stream.writeEInt(bytes);
        stream.writeEInt(records);
        stream.writeEShort(EMFTag.gdiIndex + 1); // handles, 0 being the metafile
        stream.writeEShort(0);
        stream.writeEInt(0); // no description
        stream.writeEInt(0);
        stream.writeEInt(0); // no palette
        stream.writeEInt(width); // reference device, pixels
        stream.writeEInt(height);
        stream.writeEInt(Math.round(width * 25.4f / 96f)); // and millimetres
        stream.writeEInt(Math.round(height * 25.4f / 96f));
        stream.writeEInt(0); // no pixel format
        stream.writeEInt(0);
        stream.writeEInt(0); // no OpenGL
        stream.writeEInt(Math.round(width * 25400f / 96f)); // micrometres
        stream.writeEInt(Math.round(height * 25400f / 96f));
    }
}
