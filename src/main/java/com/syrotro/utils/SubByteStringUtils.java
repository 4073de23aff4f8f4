package com.syrotro.utils;

import java.nio.charset.StandardCharsets;

/**
 * Cuts file names to the file system's limit of 255 bytes (UTF-8).
 */
public class SubByteStringUtils {
    private static final int MAX_FILE_NAME_BYTES = 255;

    /**
     * The bytes left for a name's start when it ends with suffix (0 when none are).
     */
    public static int getNumberOfFileNameLeft(String suffix) {
        return Math.max(0, MAX_FILE_NAME_BYTES - suffix.getBytes(StandardCharsets.UTF_8).length);
    }

    /**
     * The longest start of text that takes at most maxBytes bytes, without splitting a character.
     */
    public static String subStringByByte(String text, int maxBytes) {
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int length = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + length > maxBytes) {
                break;
            }
            bytes += length;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }
}
