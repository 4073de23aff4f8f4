package emo.commonkit.spell.ignore;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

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

    /**
     * A copy of the ignored words for a spell check pass (WordChecker skips a word the set contains);
     * the set compares without case, as isIgnored does.
     */
    public static synchronized TreeSet<String> getIgnoredWords() {
        TreeSet<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(words);
        return set;
    }

    public static synchronized boolean isIgnored(String word) {
        return word != null && words.contains(word.toLowerCase(Locale.ROOT));
    }
}
