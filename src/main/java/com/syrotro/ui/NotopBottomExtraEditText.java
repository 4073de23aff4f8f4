package com.syrotro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text without the font's extra space above and below the text, so that it lines up with
 * the form field it edits in place.
 */
public class NotopBottomExtraEditText extends AppCompatEditText {

    public NotopBottomExtraEditText(Context context) {
        this(context, null);
    }

    public NotopBottomExtraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
