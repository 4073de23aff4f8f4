package emo.commonkit;

/**
 * Characters a word is made of, for selecting a word by a double tap: everything but blanks,
 * control characters and ASCII punctuation (the callers exclude the full-width punctuation marks
 * themselves).
 */
public class CharChecker {

    private static final String ASCII_PUNCTUATION = "!\"#$%&'()*+,-./:;<=>?@[\\]^`{|}~";

    private CharChecker() {
    }

    /** True when text is not empty and every character of it can be part of a word. */
    public static boolean isWordChar(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isWordChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWordChar(char c) {
        return !Character.isWhitespace(c) && !Character.isSpaceChar(c) && !Character.isISOControl(c)
                && ASCII_PUNCTUATION.indexOf(c) < 0;
    }
}
