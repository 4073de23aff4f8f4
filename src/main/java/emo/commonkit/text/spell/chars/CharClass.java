package emo.commonkit.text.spell.chars;

/**
 * Character classes of the spelling tokenizer (WordTokenizer): besides letters and digits a word
 * may hold apostrophes ("don't", "James'") and hyphens (joined hyphenated words).
 */
public final class CharClass {

    private CharClass() {
    }

    /** The ASCII apostrophe and the typographic one (right single quotation mark). */
    public static boolean isApostrophe(char c) {
        return c == '\'' || c == '\u2019';
    }

    /** Symbols that stay inside a word: the hyphen, the Unicode hyphen, the non-breaking and the soft hyphen. */
    public static boolean isWordSymbol(char c) {
        return c == '-' || c == '\u2010' || c == '\u2011' || c == '\u00AD';
    }
}
