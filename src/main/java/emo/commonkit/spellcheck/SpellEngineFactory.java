/*
 * Each getter creates its object on the first call and returns that same instance afterwards. The
 * methods are synchronized, so concurrent first calls on one factory cannot create two of either
 * object.
 */
package emo.commonkit.spellcheck;

import emo.commonkit.lexicon.dict.Dictionary;
import emo.commonkit.spell.wintertree.ssce.WordBreaker;

/** Makes the spell engine's dictionary and checker once; WordChecker shares them. */
public class SpellEngineFactory {

    private Dictionary dictionary;

    private WordBreaker breaker;

    public synchronized Dictionary getDictionary() {
        if (dictionary == null) {
            dictionary = new Dictionary();
        }
        return dictionary;
    }

    public synchronized WordBreaker getBreaker() {
        if (breaker == null) {
            breaker = new WordBreaker();
        }
        return breaker;
    }
}
