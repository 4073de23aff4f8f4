/*
 * Groups dictionary match entries under a word. check takes a string buffer, and the group reports
 * its count, whether it has items and whether it is loaded.
 */
package app.selection;

import emo.commonkit.lexicon.dict.MatchEntry;

import java.util.ArrayList;

public interface ItemGroup {
    String getWord();

    int getCount();

    void check(String buf);

    boolean hasItems();

    ArrayList<MatchEntry> getItems();

    boolean isLoaded();
}
