package com.syrotro.vivo.txtreader.control;

import android.text.SpannableStringBuilder;

import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;

/**
 * A SpannableStringBuilder that passes each inserted or replacing text to txtScrollView before it
 * applies the edit to itself.
 */
public class TxtStringBuilder extends SpannableStringBuilder {

    private TxtScrollView txtScrollView;

    public TxtStringBuilder(TxtScrollView txtScrollView){
        super("");
        this.txtScrollView = txtScrollView;
    }

    @Override
    public SpannableStringBuilder insert(int where, CharSequence tb) {
        // Only the text reaches the view. The position is not passed.
        txtScrollView.insert(tb.toString());
        return super.insert(where, tb);
    }

    /**
     * Convenience method: Replaces the specified range <code>st&hellip;en</code>
     * in this text with the specified text <code>tb</code>. First the
     * range is deleted, then the text is inserted at <code>st</code>.
     * See {@link #replace(int, int, CharSequence, int, int)} for a full
     * discussion of the semantics.
     *
     * @param st start of the range to replace
     * @param en end of the range to replace
     * @param tb a spanned string with the replacement text, plus markup
     *           and spans
     * @return a reference to this object.
     */
    @Override
    public SpannableStringBuilder replace(int st, int en, CharSequence tb) {

        // The range st..en is not passed, so a pure deletion forwards an empty string.
        txtScrollView.insert(tb.toString());
        return super.replace(st, en, tb);
    }

    /**
     * Changes which view receives later edits.
     */
    public void setWord(TxtScrollView txtScrollView) {
        this.txtScrollView = txtScrollView;
    }
}
