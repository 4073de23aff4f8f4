package emo.frame.shape;

import java.io.IOException;

import app.convert.RandomAccessStream;
import emo.doors.DoorsWorkbook;
import text.chars.ScaleFactors;

/**
 * Reads the picture record held in a fill picture property (0x186) of a chart's drawing
 * properties (emo.fc.chart.FillWriter): the blip is written to a picture file (ShapeParser);
 * an 8 x 8 bitmap that is one of the built-in patterns ({@link ErrorSink}, what
 * {@link TextureBytes} writes) is read as that pattern.
 */
public class PictureReader {

    private String path;
    private Object value;

    /**
     * Reads the blip record of len bytes at pos and leaves the stream after it. Returns its kind
     * in the picture store's numbering (2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 DIB, 17 TIFF; 0 for
     * another record).
     */
    public int readFrom(RandomAccessStream stream, int pos, int len, DoorsWorkbook book) throws IOException {
        path = null;
        value = null;
        if (len < 8) {
            stream.seek(pos + Math.max(len, 0));
            return 0;
        }
        stream.seek(pos);
        int instance = stream.readUShort() >> 4;
        int type = stream.readUShort();
        int length = Math.min(stream.readInt(), len - 8);
        int kind = type >= 0xF01A && type <= 0xF01F ? type - 0xF018 : type == 0xF029 ? 17 : 0;
        int pattern = -1;
        int idLength = (instance & 1) != 0 ? 32 : 16;
        if (kind == 7 && length - idLength - 1 == 80) {
            stream.seekRelative(idLength + 1);
            byte[] bitmap = new byte[80];
            int read = 0;
            while (read < bitmap.length) {
                int n = stream.readBytes(bitmap, read, bitmap.length - read);
                if (n <= 0) {
                    break;
                }
                read += n;
            }
            if (read == bitmap.length) {
                pattern = findPattern(bitmap);
            }
        }
        if (kind != 0) {
            ShapeParser parser = new ShapeParser();
            parser.parse(stream, pos, len, book);
            path = parser.getShape();
        }
        value = pattern >= 0 ? (Object) Integer.valueOf(pattern) : path;
        stream.seek(pos + len);
        return kind;
    }

    /** What the record shows: the pattern (model pattern type, Integer) of a built-in pattern bitmap, else the picture file. */
    public Object getValue() {
        return value;
    }

    /** The picture file the record was written to, or null. */
    public String getObject() {
        return path;
    }

    /**
     * The model pattern type of a 1-bit 8 x 8 bitmap that matches a built-in pattern (in either
     * colour order), or -1.
     */
    private static int findPattern(byte[] bitmap) {
        if (bitmap[14] != 1 || bitmap[4] != 8 || bitmap[8] != 8) {
            return -1;
        }
        // colour 0 black: the set bits are the background
        boolean inverted = (bitmap[40] | bitmap[41] | bitmap[42]) == 0;
        for (int i = 0; i < ErrorSink.IMAGE_IDS.length; i++) {
            byte[] known = ErrorSink.getImageData(i);
            boolean same = true;
            for (int row = 0; row < 8 && same; row++) {
                int bits = bitmap[48 + row * 4] & 0xFF;
                same = (inverted ? ~bits & 0xFF : bits) == (known[48 + row * 4] & 0xFF);
            }
            if (same) {
                return ScaleFactors.patternIndexes[i];
            }
        }
        return -1;
    }
}
