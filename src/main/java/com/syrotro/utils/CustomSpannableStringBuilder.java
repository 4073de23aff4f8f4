/*
 * Extends SpannableStringBuilder with an append that gives the new text a colour from a colour
 * resource and a pixel size from a dimension resource.
 */
package com.syrotro.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

public class CustomSpannableStringBuilder extends SpannableStringBuilder {

    /**
     * Both spans cover the whole appended piece and are exclusive at both ends, so text appended
     * next to it later stays unstyled. Resources are resolved at call time, and the method returns
     * this for chaining.
     */
    public CustomSpannableStringBuilder append(String str, @ColorRes int colorId, @DimenRes int dimensionId, Context context) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, colorId));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(dimensionId));
        strBuilder.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(sizeSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(strBuilder);
        return this;
    }


}
