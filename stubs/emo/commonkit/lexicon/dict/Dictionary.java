package emo.commonkit.lexicon.dict;

import java.util.ArrayList;

/**
 * Stand-in for the spell engine's dictionary (outside code that cannot be had). No word list ships
 * with the program, so the dictionary holds no entries and a lookup matches nothing in a text.
 */
public class Dictionary {

    /** The entries of the dictionary found in text, in text order. */
    public ArrayList<MatchEntry> lookup(String text) {
        return new ArrayList<MatchEntry>();
    }
}
