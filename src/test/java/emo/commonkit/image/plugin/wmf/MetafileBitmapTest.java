/*
 * Builds device-independent bitmaps byte by byte, writes each one to a temporary file and reads it
 * back through MetaFileInputStream and BitMap. The le and header helpers write little-endian
 * fields in the layout of a 40-byte info header. read passes BitMap the size of header plus
 * palette and the size of the pixel data, then calls readEmfBitMapInfo before the tests read
 * width, height and the ARGB pixels from readBitMapBits.
 */
package emo.commonkit.image.plugin.wmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Device-independent bitmaps of metafile records decode to ARGB pixels, top row first. */
public class MetafileBitmapTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the low bytes of v, least significant first. write keeps only the low 8 bits of each
     * shifted value, so 40 with 4 bytes gives 28 00 00 00.
     */
    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }

    /**
     * The fields come in this order: header size 40, width, height, one plane, bits per pixel,
     * then compression, image size and two resolutions (all zero), palette size, and important
     * colours set to zero.
     */
    private static void header(ByteArrayOutputStream out, int width, int height, int bitCount, int colors) {
        le(out, 40, 4);
        le(out, width, 4);
        le(out, height, 4);
        le(out, 1, 2);
        le(out, bitCount, 2);
        le(out, 0, 4);
        le(out, 0, 4);
        le(out, 0, 4);
        le(out, 0, 4);
        le(out, colors, 4);
        le(out, 0, 4);
    }

    private BitMap read(byte[] data, int bmiSize, int bitsSize) throws Exception {
        File f = folder.newFile();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
        // The two sizes tell BitMap where the header with its palette ends and how many pixel
        // bytes follow it.
        BitMap bitmap = new BitMap(new MetaFileInputStream(f, "r"), bmiSize, bitsSize);
        bitmap.readEmfBitMapInfo();
        return bitmap;
    }

    @Test
    public void bottomUpRowsWithPaddingAndPalettes() throws Exception {
        // 24 bits, 2 x 2, rows padded to 8 bytes, bottom row stored first (blue, green).
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header(out, 2, 2, 24, 0);
        // A 24-bit pixel is stored blue, green, red. Two pixels take 6 bytes, padded to 8 for the
        // 4-byte row boundary. This bottom row is blue, then green.
        out.write(new byte[]{(byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0});
        // The top row is red (00 00 FF) and white, followed by two padding bytes.
        out.write(new byte[]{0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0});
        BitMap rgb = read(out.toByteArray(), 40, 16);
        assertEquals(2, rgb.getBmpWidth());
        assertEquals(2, rgb.getBmpHeight());
        assertArrayEquals(new int[]{0xFFFF0000, 0xFFFFFFFF, 0xFF0000FF, 0xFF00FF00}, rgb.readBitMapBits());

        // 1 bit, 3 x 1 with a black/white palette: bits 101 -> white, black, white.
        out = new ByteArrayOutputStream();
        header(out, 3, 1, 1, 2);
        // These are two 4-byte palette entries, black then white, which makes the info size 40 + 8
        // = 48.
        out.write(new byte[]{0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0});
        // 0xA0 is 1010 0000. Its first three bits 1, 0, 1 pick white, black, white, and the row is
        // padded to 4 bytes.
        out.write(new byte[]{(byte) 0xA0, 0, 0, 0});
        BitMap mono = read(out.toByteArray(), 48, 4);
        assertArrayEquals(new int[]{0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF}, mono.readBitMapBits());
        assertEquals(0xFF000000, mono.getClrReplace());
        assertArrayEquals(new int[]{7, 5, 7}, mono.getBitMap1(mono.getBmpVal(), 7, 5));
    }

    @Test
    public void sixteenBitPixelsUseTheMasksOfA108ByteHeader() throws Exception {
        // 16 bits, 2 x 1, 5-6-5 bit fields inside the header: red, green.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This is a 108-byte header with the same leading fields. Compression 3 selects bit
        // fields, and after 20 zero bytes come the red, green and blue masks.
        le(out, 108, 4);
        le(out, 2, 4);
        le(out, 1, 4);
        le(out, 1, 2);
        le(out, 16, 2);
        le(out, 3, 4);
        out.write(new byte[20]);
        le(out, 0xF800, 4);
        le(out, 0x07E0, 4);
        le(out, 0x001F, 4);
        out.write(new byte[56]);
        // Each 16-bit pixel equals one mask: 0xF800 is full red and 0x07E0 full green.
        le(out, 0xF800, 2);
        le(out, 0x07E0, 2);
        BitMap bitmap = read(out.toByteArray(), 108, 4);
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF00FF00}, bitmap.readBitMapBits());
    }
}
