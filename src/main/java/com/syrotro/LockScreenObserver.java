/*
 * Watches the system auto-rotate setting and asks the hosting frame activity to refresh its view
 * options whenever that setting changes. startObserver registers this observer and stopObserver
 * removes it, so the registration lasts until stopObserver is called.
 */
package com.syrotro;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * 观察系统屏幕自动旋转设置
 */
public class LockScreenObserver extends ContentObserver {

    private ContentResolver resolver;
    private Activity activity;

    public LockScreenObserver(Handler handler, Activity mactivity) {
        super(handler);
        this.activity = mactivity;
        resolver = activity.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Only an AppFrameActivityAbstract host with a non-null viewController reacts; any other
        // activity ignores the change.
        if (activity instanceof AppFrameActivityAbstract) {
            if (((AppFrameActivityAbstract) activity).viewController != null) {
                ((AppFrameActivityAbstract) activity).viewController.refreshViewOption();
            }
        }
    }


    /**
     * 注册屏幕旋转设置监听
     */
    public void startObserver() {

        // false means only this exact setting URI is observed, not URIs beneath it.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, this);
    }

    /**
     * 注销屏幕旋转设置监听
     */
    public void stopObserver() {

        resolver.unregisterContentObserver(this);
    }
}
