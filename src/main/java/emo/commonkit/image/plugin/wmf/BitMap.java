/*
 * Decodes the pixels of a device-independent bitmap stored in a metafile stream. The constructor
 * only records where the BITMAPINFO starts. readEmfBitMapInfo must run before the pixel methods,
 * since it fills in the size, bit depth, compression, masks and palette they use. Each pixel read
 * seeks to start plus bmiSize, so the caller's stream position moves. Supported forms are
 * uncompressed palette bitmaps of up to 8 bits, 16-bit 5-5-5 or 5-6-5, 24- and 32-bit pixels, and
 * embedded JPEG or PNG data, which BitmapFactory decodes.
 */
package emo.commonkit.image.plugin.wmf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.image.BufferedImage;

import java.io.IOException;

/**
 * A device-independent bitmap of a metafile record: a BITMAPINFO (header and colour table) at
 * the stream's position when it is made, and bitsSize bytes of pixels right after the bmiSize
 * bytes of the BITMAPINFO. Pixels come out as ARGB, top row first.
 */
public class BitMap {

    private final MetaFileInputStream in;
    private final int start;
    private final int bmiSize;
    private final int bitsSize;

    private int width;
    private int height;
    private boolean bottomUp;
    private int bitCount;
    private int compression;
    private int[] palette;
    private int[] masks;

    public BitMap(MetaFileInputStream in, int bmiSize, int bitsSize) {
        this.in = in;
        // Later reads seek relative to this position, so the stream may be moved between
        // construction and reading.
        this.start = in.getFilePointer();
        this.bmiSize = bmiSize;
        this.bitsSize = bitsSize;
    }

    /** Reads the BITMAPINFOHEADER (or a BITMAPCOREHEADER) and the colour table. */
    public void readEmfBitMapInfo() throws IOException {
        in.seek(start);
        int headerSize = in.readInt();
        int colorsUsed = 0;
        int entrySize = 4;
        // A 12-byte core header has 16-bit width and height, no compression field, and 3-byte
        // colour entries.
        if (headerSize == 12) {
            width = in.readUShort();
            height = in.readShort();
            in.readUShort();
            bitCount = in.readUShort();
            entrySize = 3;
        } else {
            width = in.readInt();
            height = in.readInt();
            in.readUShort();
            bitCount = in.readUShort();
            compression = in.readInt();
            in.readInt();
            in.readInt();
            in.readInt();
            colorsUsed = in.readInt();
            in.readInt();
            // Headers longer than 40 bytes carry the three bit-field masks inside them, so the
            // masks are read before the seek past the header.
            if (compression == 3 && headerSize > 40) {
                masks = new int[]{in.readInt(), in.readInt(), in.readInt()};
            }
            // Skips the rest of a longer header to reach the masks or the colour table.
            in.seek(start + headerSize);
        }
        // A positive height means the bottom row is stored first; a height of -100 gives height
        // 100 with bottomUp false.
        bottomUp = height > 0;
        height = Math.abs(height);
        width = Math.abs(width);
        // With a 40-byte header, the three masks follow the header, ahead of any colour table.
        if (compression == 3 && headerSize == 40) {
            masks = new int[]{in.readInt(), in.readInt(), in.readInt()};
        }
        if (bitCount <= 8) {
            // colorsUsed 0 means a full table of 2^bitCount entries, cut to what fits in bmiSize.
            // Example: 8 bits and bmiSize 104 gives room (104-40)/4 = 16, so 16 entries.
            int n = colorsUsed > 0 ? colorsUsed : 1 << bitCount;
            int room = (bmiSize - headerSize) / entrySize;
            if (room > 0) {
                n = Math.min(n, room);
            }
            palette = new int[n];
            for (int i = 0; i < n; i++) {
                int b = in.readUByte();
                int g = in.readUByte();
                int r = in.readUByte();
                if (entrySize == 4) {
                    in.readUByte();
                }
                // Entries are stored blue, green, red, plus a reserved byte in the 4-byte form;
                // alpha is forced to opaque.
                palette[i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
    }

    public int getBmpWidth() {
        return width;
    }

    public int getBmpHeight() {
        return height;
    }

    public int getBmpBitCount() {
        return bitCount;
    }

    /** The colour of palette entry 0 (the pixels a monochrome brush paints in the text colour). */
    public int getClrReplace() {
        // Opaque black when there is no palette or it is empty.
        return palette != null && palette.length > 0 ? palette[0] : 0xFF000000;
    }

    private byte[] readBits() {
        // A negative bitsSize gives an empty array.
        byte[] bits = new byte[Math.max(0, bitsSize)];
        try {
            in.seek(start + bmiSize);
            in.readArray(bits, 0, bits.length);
        } catch (IOException e) {
            // a short record leaves the rest of the pixels 0
        }
        return bits;
    }

    /** An image of ARGB pixels (top row first). */
    public static BufferedImage toImage(int[] pixels, int width, int height) {
        Bitmap b = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BufferedImage(b.copy(Bitmap.Config.ARGB_8888, true), width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Palette index of every pixel (top row first), or null for bitmaps without a palette. */
    public int[] getBmpVal() {
        if (bitCount > 8 || compression != 0) {
            return null;
        }
        byte[] bits = readBits();
        // Rows are padded to 4 bytes: width 10 at 1 bit is 10 bits, (10+31)/32 = 1, so 4 bytes.
        int stride = ((width * bitCount + 31) / 32) * 4;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // For bottom-up data, output row y comes from stored row height-1-y.
            int row = bottomUp ? height - 1 - y : y;
            int base = row * stride;
            for (int x = 0; x < width; x++) {
                int bit = x * bitCount;
                int i = base + bit / 8;
                int v = i < bits.length ? bits[i] & 0xFF : 0;
                // Pixels are packed from the high bits. At 4 bits, x=0 shifts by 4 (high nibble)
                // and x=1 shifts by 0 (low nibble). Bytes past the data count as 0.
                out[y * width + x] = (v >> (8 - bitCount - bit % 8)) & ((1 << bitCount) - 1);
            }
        }
        return out;
    }

    /**
     * A two-colour pattern from palette indices: index 0 in the text colour, others in the
     * background colour. Without indices the bitmap's own colours are used.
     */
    public int[] getBitMap1(int[] indices, int bkColor, int textColor) {
        if (indices == null) {
            return readBitMapBits();
        }
        int[] out = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            out[i] = indices[i] == 0 ? textColor : bkColor;
        }
        return out;
    }

    /** The pixels as ARGB, top row first; null when the encoding is not supported. */
    public int[] readBitMapBits() {
        // Compression 4 and 5 hold JPEG or PNG data. The size is replaced by that of the decoded
        // image, and null is returned when decoding fails.
        if (compression == 4 || compression == 5) {
            byte[] bits = readBits();
            Bitmap b = BitmapFactory.decodeByteArray(bits, 0, bits.length);
            if (b == null) {
                return null;
            }
            width = b.getWidth();
            height = b.getHeight();
            int[] out = new int[width * height];
            b.getPixels(out, 0, width, 0, 0, width, height);
            return out;
        }
        // Any other compression code, such as the run-length ones, yields null.
        if (compression != 0 && compression != 3) {
            return null;
        }
        if (bitCount <= 8) {
            int[] idx = getBmpVal();
            int[] out = new int[idx.length];
            for (int i = 0; i < idx.length; i++) {
                // Indices past the end of the palette become opaque black.
                out[i] = palette != null && idx[i] < palette.length ? palette[idx[i]] : 0xFF000000;
            }
            return out;
        }
        byte[] bits = readBits();
        int stride = ((width * bitCount + 31) / 32) * 4;
        // 2, 3 or 4 bytes per pixel; in 32-bit pixels the fourth byte is ignored and alpha is
        // opaque.
        int bytes = bitCount / 8;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = bottomUp ? height - 1 - y : y;
            int base = row * stride;
            for (int x = 0; x < width; x++) {
                int i = base + x * bytes;
                // With short data, the rest of the row and any rows after it stay 0, which is
                // fully transparent.
                if (i + bytes > bits.length) {
                    break;
                }
                int argb;
                if (bitCount == 16) {
                    int v = (bits[i] & 0xFF) | (bits[i + 1] & 0xFF) << 8;
                    // A green mask of 0x07E0 marks the 5-6-5 layout; otherwise 5-5-5 is used, with
                    // the top bit ignored.
                    if (masks != null && masks[1] == 0x07E0) {
                        argb = 0xFF000000 | expand(v >> 11 & 0x1F, 5) << 16 | expand(v >> 5 & 0x3F, 6) << 8
                                | expand(v & 0x1F, 5);
                    } else {
                        argb = 0xFF000000 | expand(v >> 10 & 0x1F, 5) << 16 | expand(v >> 5 & 0x1F, 5) << 8
                                | expand(v & 0x1F, 5);
                    }
                } else {
                    int b = bits[i] & 0xFF;
                    int g = bits[i + 1] & 0xFF;
                    int r = bits[i + 2] & 0xFF;
                    argb = 0xFF000000 | r << 16 | g << 8 | b;
                }
                out[y * width + x] = argb;
            }
        }
        return out;
    }

    private static int expand(int v, int bits) {
        // Repeats the high bits in the low bits so the full range maps to 0..255: 5-bit 31 gives
        // (31<<3)|(31>>2) = 248|7 = 255, 6-bit 63 gives 252|3 = 255, and 0 stays 0.
        return (v << (8 - bits)) | (v >> (2 * bits - 8));
    }
}
