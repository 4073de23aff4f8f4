/*
 * Wraps a rule-based line-break iterator from the emo library in one lazily created shared
 * instance. Callers must call setText before following, which returns the next break position
 * after the given offset.
 */
package com.syrotro.vivo.txtreader.model;

import emo.commonkit.i18n.IBreakIterator;
import emo.commonkit.i18n.RuleBasedBreakIterator;
import emo.simpletext.model.ESegment;

public class TxtLineBoundary {

    private final IBreakIterator iterator;
    private static TxtLineBoundary txtBreakIterator;

    private TxtLineBoundary(){
        iterator = RuleBasedBreakIterator.createLineBreakInstance();
    }

    public static TxtLineBoundary getInstance(){
        if (txtBreakIterator == null){
            txtBreakIterator = new TxtLineBoundary();
        }
        return txtBreakIterator;
    }

    public int following(int offset){
        return iterator.following(offset);
    }

    public void setText(String text){
        char[] chars = text.toCharArray();
        int length = text.length();
        // The segment covers the whole char array, from index 0 for its full length.
        ESegment ts = ESegment.getSegment().reinit(chars, 0L, 0, length);
        iterator.setText(ts, 0);
    }


}
