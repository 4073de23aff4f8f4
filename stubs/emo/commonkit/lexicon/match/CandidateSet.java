package emo.commonkit.lexicon.match;

import emo.commonkit.lang.check.TextFilter;
import emo.commonkit.lexicon.dict.MatchEntry;

import java.util.ArrayList;

/**
 * Stand-in for the spell engine's candidate filter (outside code that cannot be had): the entries
 * of a dictionary lookup that a tokenizer is reset with.
 */
public class CandidateSet implements TextFilter {

    private ArrayList<MatchEntry> entries;

    public CandidateSet(ArrayList<MatchEntry> entries) {
        this.entries = entries;
    }

    public void setEntries(ArrayList<MatchEntry> entries) {
        this.entries = entries;
    }
}
