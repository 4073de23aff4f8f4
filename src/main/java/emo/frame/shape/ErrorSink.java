package emo.frame.shape;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import emo.dialog.texture.PatternPaintFactory;
import text.chars.ScaleFactors;

/**
 * The built-in pictures the binary writers store for pattern fills (ShapeImageWriter's source kind
 * 3, format 7): the 48 fill patterns, by pattern name index (the key1 / PATTERN_TYPES order), each
 * as the 80-byte device-independent bitmap of its 8 x 8 tile (1 bit a pixel, foreground black on
 * white), and the 17 bytes its picture store entry carries at offset 10 (the picture's 16-byte id,
 * a digest of the bitmap, and the tag byte 0xFF).
 */
public final class ErrorSink {

    /** Number of built-in pictures (pattern name indexes 0..47). */
    private static final int COUNT = 48;

    /** The store entry id bytes of each built-in picture. */
    public static final byte[][] IMAGE_IDS = new byte[COUNT][];

    static {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            digest = null;
        }
        for (int i = 0; i < COUNT; i++) {
            byte[] id = new byte[17];
            if (digest != null) {
                System.arraycopy(digest.digest(getImageData(i)), 0, id, 0, 16);
            } else {
                id[0] = (byte) i;
            }
            id[16] = (byte) 0xFF;
            IMAGE_IDS[i] = id;
        }
    }

    private ErrorSink() {
    }

    /**
     * The bitmap of built-in picture index (a pattern name index; others give pattern 0): the
     * 40-byte header, the two colours (white, black) and eight rows of four bytes, bottom row first.
     */
    public static byte[] getImageData(int index) {
        if (index < 0 || index >= COUNT) {
            index = 0;
        }
        int pattern = ScaleFactors.patternIndexes[index];
        byte[] data = new byte[80];
        putInt(data, 0, 40);
        putInt(data, 4, 8);
        putInt(data, 8, 8);
        data[12] = 1;
        data[14] = 1;
        putInt(data, 20, 32);
        putInt(data, 32, 2);
        // colour 0 white (background), colour 1 black (foreground)
        data[40] = (byte) 0xFF;
        data[41] = (byte) 0xFF;
        data[42] = (byte) 0xFF;
        for (int y = 0; y < 8; y++) {
            int bits = 0;
            for (int x = 0; x < 8; x++) {
                if (PatternPaintFactory.isSet(pattern, x, y)) {
                    bits |= 0x80 >> x;
                }
            }
            data[48 + (7 - y) * 4] = (byte) bits;
        }
        return data;
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }
}
