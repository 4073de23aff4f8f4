package com.syrotro.callback;

import android.content.res.Configuration;

/**
 * A dialog that the activity tells about its configuration changes.
 */
public interface OnDialogConfigChangeListener {
    void onDialogConfigChange(Configuration newConfig);
}
