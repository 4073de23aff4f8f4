/*
 * Static boolean checks on user-entered text that look for rejected characters, excess length,
 * line breaks or blank content; they share only a constant symbol table and can be called in any
 * order.
 */
package com.syrotro.utils;

public class InputCheckUtil {

    public static boolean containEmojiChar(String source){
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (isEmojiChar(codePoint)){
                continue;
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; other control characters,
     * surrogates, 0xFFFE and 0xFFFF are rejected.
     */
    private static boolean isEmojiChar(char c){
        return (c == 0x0) ||
                (c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                (c >= 0x20) && (c <= 0xD7FF) ||
                (c >= 0xE000) && (c <= 0xFFFD) ||
                (c >= 0x10000) && (c <= 0x10FFFF) ;
    }

    private static char[] INVALID_CHARACTERS = { '*', '?', '<', '>', '|', '"',
            '/', '\\', ':'  };

    /**
     * Length counts UTF-16 units, so a surrogate pair counts twice toward the limit.
     */
    public static boolean isOverSizeString(String str) {
        return str.length() > 40;
    }

    /**
     * Scans from the end and stops at the first match, so "a/b" returns true at index 1.
     */
    public static boolean isSpecialChar(String str){
        for (int i = str.length()-1; i >= 0 ; i--) {
            char cc = str.charAt(i);
            for (int j = INVALID_CHARACTERS.length-1; j >= 0 ; j--) {
                if (cc == INVALID_CHARACTERS[j]){
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the text holds a line break (carriage return or line feed), which a file name can't. */
    public static boolean containCR(String str) {
        return str.indexOf('\r') >= 0 || str.indexOf('\n') >= 0;
    }

    /** Whether the text is empty or only spaces (ASCII or ideographic), so it names nothing. */
    public static boolean isAllSpaceCharacter(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            char cc = str.charAt(i);
            if (cc != ' ' && cc != '\u3000') {
                return false;
            }
        }
        return true;
    }

}
