/*
 * Forwards every content change, after the base onChange, to the Handler given at construction as
 * an empty message with code 1; that handler also runs the callback.
 */
package com.syrotro.talraVel;

import android.database.ContentObserver;
import android.os.Handler;

public class AccessibilityContentObserver extends ContentObserver {
    private Handler mHandler;

    public AccessibilityContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mHandler.sendEmptyMessage(1);
    }
}
