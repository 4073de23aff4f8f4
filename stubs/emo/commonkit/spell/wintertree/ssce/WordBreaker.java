package emo.commonkit.spell.wintertree.ssce;

import java.util.NoSuchElementException;

/**
 * Stand-in for the spell engine's checker (the engine is outside code that cannot be had, and no
 * word list ships with the program). check walks the words of the tokenizer from its cursor and
 * reports the one error it finds without a word list, a word that repeats the word before it
 * (result bit 0x1, the tokenizer left on that word); the end of the text is result bit 8.
 */
public class WordBreaker {

    /** No option (such as 4096, hyphenated words checked apart) is set in the stand-in. */
    public boolean isOptionSet(int option) {
        return false;
    }

    /** The next error from the cursor of words on; replacement would receive a suggested word (none). */
    public int check(WordIterator words, StringBuffer replacement) {
        while (true) {
            try {
                words.getWord();
                if (words.isSplitWord()) {
                    return 0x1;
                }
                words.nextToken();
            } catch (NoSuchElementException end) {
                return 8;
            }
        }
    }
}
