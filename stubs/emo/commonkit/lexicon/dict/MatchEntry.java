package emo.commonkit.lexicon.dict;

/**
 * Stand-in for an entry of the spell engine's dictionary lookup (outside code that cannot be had):
 * a word of the checked text the dictionary matched, at its offset in the text.
 */
public class MatchEntry {

    private final int offset;

    public MatchEntry(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
