package com.syrotro.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.syrotro.architecture.ArchCore;

/**
 * Marks a search word in a text.
 */
public class KeywordUtil {

    /**
     * The text with each place of keyword (exact case, as the search matches names) in the given
     * colour.
     */
    public static SpannableString matcherSearchTitle(@ColorRes int color, String text, String keyword) {
        SpannableString spannable = new SpannableString(text);
        if (keyword == null || keyword.isEmpty()) {
            return spannable;
        }
        int colorValue = ContextCompat.getColor(ArchCore.getContext(), color);
        int start = text.indexOf(keyword);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(colorValue), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        return spannable;
    }
}
