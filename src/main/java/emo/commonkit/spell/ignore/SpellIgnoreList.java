package emo.commonkit.spell.ignore;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The words that spell checking passes over ("ignore all" of a spelling error), for the session,
 * in every document.
 */
public final class SpellIgnoreList {

    private static final Set<String> words = new HashSet<String>();

    private SpellIgnoreList() {
    }

    public static synchronized void ignoreWord(String word) {
        if (word != null && word.length() > 0) {
            words.add(word.toLowerCase(Locale.ROOT));
        }
    }

    public static synchronized boolean isIgnored(String word) {
        return word != null && words.contains(word.toLowerCase(Locale.ROOT));
    }
}
