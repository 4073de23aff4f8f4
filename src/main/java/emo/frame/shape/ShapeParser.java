package emo.frame.shape;

import app.convert.RandomAccessStream;
import emo.commonkit.BitFlags;
import emo.doors.DoorsWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Inflater;

/**
 * Reads one picture record (an office-drawing blip: EMF, WMF, PICT, JPEG, PNG, DIB or TIFF) of a
 * .ppt file's picture bullet list into a temporary picture file; getShape() gives that file's
 * path, which the slide reader keeps by bullet index.
 */
public class ShapeParser {

    private String shape;

    /**
     * Reads the blip record that starts at pos and spans len bytes of stream (header included).
     * An unknown record type or a record cut short leaves no path.
     */
    public void parse(RandomAccessStream stream, int pos, int len, DoorsWorkbook book) throws IOException {
        shape = null;
        if (len < 8) {
            return;
        }
        stream.seek(pos);
        int instance = stream.readUShort() >> 4;
        int type = stream.readUShort();
        int length = Math.min(stream.readInt(), len - 8);
        // A second 16-byte id follows the first when the instance is odd.
        int uidLength = (instance & 1) != 0 ? 32 : 16;
        String ext;
        boolean metafile = false;
        switch (type) {
            case 0xF01A: ext = ".emf"; metafile = true; break;
            case 0xF01B: ext = ".wmf"; metafile = true; break;
            case 0xF01C: ext = ".pict"; metafile = true; break;
            case 0xF01D: ext = ".jpg"; break;
            case 0xF01E: ext = ".png"; break;
            case 0xF01F: ext = ".bmp"; break;
            case 0xF029: ext = ".tif"; break;
            default: return;
        }
        stream.seekRelative(uidLength);
        int dataLength = length - uidLength;
        boolean compressed = false;
        if (metafile) {
            // Metafile header: size, bounds, size in EMU, saved size, compression, filter.
            stream.seekRelative(32);
            compressed = stream.readByte() == 0;
            stream.seekRelative(1);
            dataLength -= 34;
        } else {
            stream.seekRelative(1); // tag
            dataLength -= 1;
        }
        if (dataLength <= 0) {
            return;
        }
        byte[] data = new byte[dataLength];
        int read = 0;
        while (read < dataLength) {
            int n = stream.readBytes(data, read, dataLength - read);
            if (n <= 0) {
                return;
            }
            read += n;
        }
        if (compressed) {
            data = inflate(data);
        }
        String path = BitFlags.getTempPath(ext);
        try (OutputStream out = new FileOutputStream(path)) {
            if (type == 0xF01F) {
                out.write(bitmapFileHeader(data));
            }
            out.write(data);
        }
        shape = path;
    }

    /** The path of the picture file the last parse wrote, or null. */
    public String getShape() {
        return shape;
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** The 14-byte file header a device-independent bitmap needs to stand as a .bmp file. */
    private static byte[] bitmapFileHeader(byte[] dib) {
        int headerSize = readInt(dib, 0);
        int bitCount = dib.length >= 16 ? (dib[14] & 0xff) | (dib[15] & 0xff) << 8 : 24;
        int colorsUsed = dib.length >= 36 ? readInt(dib, 32) : 0;
        if (colorsUsed == 0 && bitCount <= 8) {
            colorsUsed = 1 << bitCount;
        }
        int offset = 14 + headerSize + colorsUsed * 4;
        int size = 14 + dib.length;
        return new byte[]{'B', 'M',
                (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24),
                0, 0, 0, 0,
                (byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >> 24)};
    }

    private static int readInt(byte[] b, int i) {
        if (b.length < i + 4) {
            return 40;
        }
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
