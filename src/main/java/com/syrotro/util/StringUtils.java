package com.syrotro.util;

/**
 * String checks used by the byte helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and strings of whitespace only.
     */
    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
