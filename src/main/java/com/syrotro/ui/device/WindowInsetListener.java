/*
 * Declares two callbacks: one for a change in a status bar inset flag and one for a dialog
 * orientation change.
 */
package com.syrotro.ui.device;

public interface WindowInsetListener {
    void onActivityStatusBarInsetChanged(boolean enabled);

    void onDialogOrientationChanged();
}
