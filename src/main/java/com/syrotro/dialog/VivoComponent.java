/*
 * Static factories that build two dialog fragments and return them as plain DialogFragment. All
 * arguments are passed straight through to the dialog classes.
 */
package com.syrotro.dialog;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.entity.AutoSaveEntity;

public class VivoComponent {

    public static DialogFragment about(String currentFrameActivityClassName, int activityMode) {
        return AboutVivoDialog.newInstance(currentFrameActivityClassName, activityMode);
    }

    public static DialogFragment more(Activity activity, int orientation, String currentFrameActivityClassName, BaseDialogFragment.Callback callback, AutoSaveEntity autoSaveEntity) {
        return new PhoneMoreDialog(activity, orientation, currentFrameActivityClassName, callback, autoSaveEntity);
    }
}
