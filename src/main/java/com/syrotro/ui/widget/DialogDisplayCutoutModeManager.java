/*
 * Keeps a dialog's display-cutout mode in step with the screen's configuration. The constructor
 * becomes the dialog's show and dismiss listener, applies the mode once and starts a rotation
 * watcher that reapplies it on each rotation. Each show registers for application configuration
 * callbacks, and dismiss unregisters them and drops the watcher. A dialog shown again after
 * dismissal therefore gets only configuration callbacks.
 */
package com.syrotro.ui.widget;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.syrotro.utils.ActivityStatusBarUtil;

import emo.main.OfficeBaseApplication;
import emo.utils.UiUtil;

/**
 * 刘海屏
 */
public class DialogDisplayCutoutModeManager extends OfficeBaseApplication.DefaultApplicationCallback implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    private final Dialog dialog;

    private OrientationEventListener orientationEventListener;

    public DialogDisplayCutoutModeManager(Dialog dialog) {
        this.dialog = dialog;
        // A Dialog holds one show listener and one dismiss listener, so these calls replace any
        // listeners set earlier.
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        ActivityStatusBarUtil.setupDisplayCutoutMode(dialog, dialog.getContext().getResources().getConfiguration());

        orientationEventListener = new UiUtil.RotationWatcher(dialog.getContext()) {
            @Override
            protected void onDisplayRotationChanged() {
                // The configuration is read fresh from the resources at each rotation, not the one
                // captured at construction.
                ActivityStatusBarUtil.setupDisplayCutoutMode(dialog, dialog.getContext().getResources().getConfiguration());

            }
        };
        orientationEventListener.enable();
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        ActivityStatusBarUtil.setupDisplayCutoutMode(dialog, newConfig);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field makes a second dismiss skip disable().
        OfficeBaseApplication.getInstance().removeApplicationCallback(this);
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        OfficeBaseApplication.getInstance().addApplicationCallback(this);

    }
}
