package emo.frame.shape;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.dialog.texture.PatternPaintFactory;

import java.io.ByteArrayOutputStream;

/**
 * The GIF images of the pattern fills that the VML and DrawingML writers put beside a document: an
 * 8 x 8 picture in two colours, black for the pattern's foreground pixels and white for the rest
 * (a pattern fill paints them in its own two colours). A writer writes header, then the bytes of
 * imageData[pattern] (image descriptor and LZW data, pattern indices as PatternPaintFactory's),
 * then the block terminator 0 and the trailer 0x3B.
 */
public final class GifTemplates {

    private GifTemplates() {
    }

    private static final int SIZE = 8;
    private static final int PATTERNS = 48;

    /** "GIF89a", an 8 x 8 screen with a global table of two colours: 0 black, 1 white. */
    public static final byte[] header = {
            'G', 'I', 'F', '8', '9', 'a',
            SIZE, 0, SIZE, 0, (byte) 0x80, 1, 0,
            0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
    };

    /** Per pattern index: the image descriptor, the LZW minimum code size and the data sub-blocks. */
    public static final int[][] imageData = new int[PATTERNS][];

    static {
        int black = Color.BLACK.getRGB();
        for (int p = 0; p < PATTERNS; p++) {
            BufferedImage tile = PatternPaintFactory.createPatternPaint(p, Color.BLACK, Color.WHITE, false).getImage();
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = tile.getRGB(x, y) == black ? 0 : 1;
                }
            }
            imageData[p] = encodeImage(pixels);
        }
    }

    private static int[] encodeImage(int[] pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // image descriptor: at 0,0, 8 x 8, no local table, not interlaced
        out.write(0x2C);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(SIZE);
        out.write(0);
        out.write(SIZE);
        out.write(0);
        out.write(0);
        out.write(2); // LZW minimum code size (2 is the least GIF allows)
        byte[] data = lzw(pixels, 2);
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        byte[] bytes = out.toByteArray();
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] & 0xFF;
        }
        return result;
    }

    /** GIF variable-length LZW: clear code first, end code last, codes packed from the low bit. */
    private static byte[] lzw(int[] pixels, int minCodeSize) {
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        java.util.HashMap<Long, Integer> table = new java.util.HashMap<Long, Integer>();
        int next = end + 1;
        int codeSize = minCodeSize + 1;
        BitPacker bits = new BitPacker();
        bits.write(clear, codeSize);
        int prefix = pixels[0];
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i];
            long key = ((long) prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (next < 4096) {
                table.put(key, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        // the reader adds its entry for the last code too, and may widen before the end code
        if (next >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        bits.write(end, codeSize);
        return bits.toByteArray();
    }

    private static final class BitPacker {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                out.write(buffer & 0xFF);
                buffer = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }
}
