package emo.fc.util;

/**
 * Hex text for binary data written into text formats (RTF \objdata and similar).
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** The four bytes of value, low byte first, as eight hex digits: 16 gives "10000000". */
    public static String intToHex(int value) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 4; i++) {
            int b = (value >>> (i * 8)) & 255;
            sb.append(DIGITS[b >>> 4]).append(DIGITS[b & 15]);
        }
        return sb.toString();
    }

    /** Two hex digits for each byte, in order. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >>> 4) & 15]).append(DIGITS[b & 15]);
        }
        return sb.toString();
    }
}
