package emo.frame.shape;

import app.convert.RandomAccessStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the body of the drawing group (the DggContainer, 0xF000, whose header the caller writes
 * and patches) from what the shape writers left in the ShapeContext: the drawing group record
 * (0xF006) with one id cluster per 1024 shape ids of each drawing, the picture store (0xF001) with
 * the picture headers (complete FBSE records), and for slides (mode 2) the split menu colours.
 */
public class TimingWriter {

    private final RandomAccessStream stream;
    private final ShapeContext context;

    public TimingWriter(RandomAccessStream stream, ShapeContext context) {
        this.stream = stream;
        this.context = context;
    }

    public void write(byte mode) throws IOException {
        // The drawing written last is still open in the context; close it so it is counted.
        context.beginSlide();
        ArrayList<int[]> drawings = context.getDrawings();
        // Each drawing {shape count, last id block}: its ids run in blocks of 1024, the last block
        // starting at the drawing id and holding (count - 1) % 1024 + 1 ids.
        int clusters = 0;
        int savedShapes = 0;
        int spidMax = 1024;
        for (int[] drawing : drawings) {
            clusters += (drawing[0] - 1) / 1024 + 1;
            savedShapes += drawing[0];
            spidMax = Math.max(spidMax, drawing[1] + (drawing[0] - 1) % 1024 + 1);
        }
        FcShapeLayout.writeRecordHeader(0xF006, 0, 16 + 8 * clusters, stream);
        stream.writeIntLE(spidMax);
        stream.writeIntLE(clusters + 1);
        stream.writeIntLE(savedShapes);
        stream.writeIntLE(drawings.size());
        for (int i = 0; i < drawings.size(); i++) {
            int count = drawings.get(i)[0];
            for (int left = count; left > 0; left -= 1024) {
                stream.writeIntLE(i + 1);
                stream.writeIntLE(Math.min(left, 1024));
            }
        }

        ArrayList<byte[]> headers = context.getPictureHeaders();
        if (headers.size() > 0) {
            int length = 0;
            for (byte[] header : headers) {
                length += header.length;
            }
            FcShapeLayout.writeRecordHeader(0xF001, (headers.size() << 4) | 0xF, length, stream);
            for (byte[] header : headers) {
                stream.write(header);
            }
        }

        if (mode == 2) {
            // Split menu colours: fill, line, shadow, 3-D (the slide format's defaults).
            FcShapeLayout.writeRecordHeader(0xF11E, 0x40, 16, stream);
            stream.writeIntLE(0x0800000D);
            stream.writeIntLE(0x0800000C);
            stream.writeIntLE(0x08000017);
            stream.writeIntLE(0x100000F7);
        }
    }
}
