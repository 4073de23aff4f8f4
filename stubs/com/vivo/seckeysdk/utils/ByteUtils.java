package com.vivo.seckeysdk.utils;

/**
 * Stand-in for the phone maker's security-key SDK byte helper: bytes as lower-case hex.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
