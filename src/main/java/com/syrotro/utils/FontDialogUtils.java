/*
 * Dismisses the static dialogFragment only when it is set and currently visible.
 */
package com.syrotro.utils;

import com.syrotro.dialog.BaseDialogFragment;

public class FontDialogUtils {

    private static BaseDialogFragment dialogFragment;

    public static void dismissDialog() {
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }
    }
}
