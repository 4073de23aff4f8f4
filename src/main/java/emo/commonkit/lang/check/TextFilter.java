package emo.commonkit.lang.check;

/**
 * A filter a word iterator may be reset with (WordIterator.reset): the spell checker hands in the
 * set of candidate words it checks against, or null. The tokenizers do not keep it.
 */
public interface TextFilter {
}
