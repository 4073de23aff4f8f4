/*
 * Hides the soft keyboard of the window that a given view, or an activity's decor view, belongs
 * to.
 */
package com.syrotro.architecture.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard of a window.
 */
public class SoftInputUtil {

    public static void closeInputDecorView(Activity activity) {
        closeInputDecorView(activity.getWindow().getDecorView());
    }

    public static void closeInputDecorView(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks whose keyboard closes; flags 0 hides it even when the
            // user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
