/*
 * Both constructors ask for no title bar right after the dialog is built, since Android accepts
 * window features only before the content view is set.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Plain dialog without a title bar, in the given theme.
 */
public class NormalDialog extends Dialog {

    public NormalDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NormalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
