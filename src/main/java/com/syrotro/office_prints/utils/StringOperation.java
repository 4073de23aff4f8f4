package com.syrotro.office_prints.utils;

/**
 * Checks on the text of a print range.
 */
public class StringOperation {

    /** True for a non-empty string of the digits 0 to 9 only, such as a page number. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
