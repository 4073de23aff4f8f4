package com.syrotro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment whose window keeps the activity's system bar state (an activity that hides its
 * status or navigation bar keeps them hidden while the dialog shows).
 */
public class ImmersionDialogFragment extends DialogFragment {

    /**
     * Copies the activity's system UI flags onto the dialog window. Subclasses call it once the
     * dialog exists (onViewCreated) and add their own views' setup.
     */
    protected void initView() {
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        if (dialog == null || activity == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

}
