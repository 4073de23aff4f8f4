package emo.commonkit.spellcheck;

import emo.commonkit.spell.wintertree.ssce.WordTokenizer;

/**
 * The tokenizer of WordChecker's second pass, which walks the words that the dictionary lookup
 * matched (it is reset with their CandidateSet); the first pass uses a plain WordTokenizer, and
 * the checker tells the two apart by this type.
 */
public class Segmenter extends WordTokenizer {
}
