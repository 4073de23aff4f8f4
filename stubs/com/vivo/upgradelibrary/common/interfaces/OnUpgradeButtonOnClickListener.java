package com.vivo.upgradelibrary.common.interfaces;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the phone maker's upgrade SDK hook on its dialog's buttons: true when the
 * application has handled the click.
 */
public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonOnClick(int dialogType, int buttonType, View view, View.OnClickListener defaultListener,
                                   Map<Integer, View.OnClickListener> listeners);
}
