package emo.commonkit.spell.wintertree.ssce;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Words as the spell checker cuts them from a text.
 */
public class WordTokenizerTest {

    @Test
    public void apostropheEndingTheTextIsLeftOutOfTheWord() {
        WordTokenizer tokenizer = new WordTokenizer();
        tokenizer.reset("the dogs'", true, null);
        tokenizer.setCursor(4);
        assertEquals("dogs", tokenizer.getWord());
    }
}
