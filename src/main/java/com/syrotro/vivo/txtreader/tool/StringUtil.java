/*
 * Small string helpers that strip a file extension or leading whitespace.
 */
package com.syrotro.vivo.txtreader.tool;

public class StringUtil {
    public static String getNameWithoutDot(String inString) {
        String outString = inString;
        // Cuts at the last dot only: "a.b.txt" becomes "a.b", and a name with no dot comes back
        // unchanged.
        int index = outString.lastIndexOf('.');
        if (index != -1) {
            outString = outString.substring(0, index);
        }
        return outString;
    }

    private static byte[] trim(byte[] b, int i) {
        // Returns b itself when i equals its length, otherwise a new array holding its first i
        // bytes.
        if (i == b.length) {
            return b;
        }
        byte[] b1 = new byte[i];
        System.arraycopy(b, 0, b1, 0, i);
        return b1;
    }


    static String trimLeft(String s) {
        final int len = s.length();
        int st = 0;
        // Any char up to U+0020, including control characters, counts as whitespace, as in
        // String.trim.
        while (st < len && s.charAt(st) <= ' ') {
            st++;
        }
        return (st > 0) ? s.substring(st, len) : s;
    }
}
