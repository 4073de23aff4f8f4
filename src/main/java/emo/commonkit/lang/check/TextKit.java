package emo.commonkit.lang.check;

/**
 * Checks on the text of word lists (the dictionaries of the word splitter).
 */
public final class TextKit {

    private TextKit() {
    }

    /**
     * Whether text starts a dictionary entry: its first character is a letter or digit of any
     * script, or the byte-order mark a UTF-8 file may begin with (the entry parser strips it).
     */
    public static boolean isValidEntry(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int c = text.codePointAt(0);
        return c == 0xFEFF || Character.isLetterOrDigit(c);
    }
}
