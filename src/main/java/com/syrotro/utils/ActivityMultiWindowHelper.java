/*
 * Tracks an activity's multi-window mode, window position, orientation and display size, and
 * reports changes through a Callback. Each call to notifyOnMultiWindowModeChanged schedules a
 * check on a Handler 100 ms later, replacing any pending check, but only while the activity is
 * started. The check re-reads the window state through UiUtil.isInMultiWindowMode. If the window
 * frame moved since the last check, it records the frame and schedules another check. Once the
 * frame is unchanged between checks, it compares the remaining fields with the stored ones and
 * fires the callback if any differ.
 */
package com.syrotro.utils;

import android.graphics.Rect;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

/**
 * Use this class when  detect multi window mode changes in activities
 * note: must call method notifyOnMultiWindowModeChanged();
 */
public class ActivityMultiWindowHelper {
    private final AppCompatActivity activity;
    private final Callback callback;

    private int multiWindowMode;
    private int multiWindowPosition;
    private int windowOrientation;
    private int displayWidth;
    private int displayHeight;

    private final Handler handler;

    /**
     * Starts true, so a notification before the first onStart is still scheduled.
     */
    private boolean activityIsActive = true;

    private final Runnable onMultiWindowModeChanged = new Runnable() {
        private final UiUtil.MultiWindowParams windowParams = new UiUtil.MultiWindowParams();
        // Starts as an empty Rect, so unless the frame is empty, the first check after
        // construction only records the frame and reschedules.
        private final Rect prevWindowFrame = new Rect();

        @Override
        public void run() {
            UiUtil.isInMultiWindowMode(activity, windowParams);

            if (!windowParams.windowDisplayFrame.equals(prevWindowFrame)) {
                prevWindowFrame.set(windowParams.windowDisplayFrame);

                //窗口尺寸可能又发生变化
                postOnMultiWindowModeChanged();
            } else if (multiWindowMode != windowParams.multiWindowMode
                    || multiWindowPosition != windowParams.multiWindowPosition
                    || windowOrientation != windowParams.windowOrientation
                    || displayWidth != windowParams.displaySize.x
                    || displayHeight != windowParams.displaySize.y) {
                // The old values are captured before the fields are overwritten, so the callback
                // receives both old and new states.
                final int prevMultiWindowMode = multiWindowMode;
                final int prevMultiWindowPosition = multiWindowPosition;
                final int prevWindowOrientation = windowOrientation;

                multiWindowMode = windowParams.multiWindowMode;
                multiWindowPosition = windowParams.multiWindowPosition;
                windowOrientation = windowParams.windowOrientation;
                // Display size is compared but not passed to the callback, so a size-only change
                // fires it with identical new and previous values.
                displayWidth = windowParams.displaySize.x;
                displayHeight = windowParams.displaySize.y;
                callback.onMultiWindowModeChanged(multiWindowMode, multiWindowPosition, windowOrientation,
                        prevMultiWindowMode, prevMultiWindowPosition, prevWindowOrientation);
            }
        }
    };

    public ActivityMultiWindowHelper(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull @NotNull LifecycleOwner owner) {
                //activity 变成前台窗口
                activityIsActive = true;
            }

            @Override
            public void onStop(@NonNull @NotNull LifecycleOwner owner) {
                //activity 不再可见
                activityIsActive = false;
            }
        };
        activity.getLifecycle().addObserver(lifecycleObserver);

        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a Looper thread and checks run there.
        handler = new Handler();

        // This snapshot seeds the stored state, so the first callback reports a change relative to
        // construction time.
        final UiUtil.MultiWindowParams windowParams = new UiUtil.MultiWindowParams();
        UiUtil.isInMultiWindowMode(activity, windowParams);

        multiWindowMode = windowParams.multiWindowMode;
        multiWindowPosition = windowParams.multiWindowPosition;
        windowOrientation = windowParams.windowOrientation;
        displayWidth = windowParams.displaySize.x;
        displayHeight = windowParams.displaySize.y;
    }

    private void postOnMultiWindowModeChanged() {
        // While the activity is stopped, requests are dropped rather than queued, though an
        // already-posted check still runs.
        if (activityIsActive) {
            // Removing first debounces the checks: for example, three notifications within 100 ms
            // lead to a single check.
            handler.removeCallbacks(onMultiWindowModeChanged);
            handler.postDelayed(onMultiWindowModeChanged, 100);
        }
    }

    public int getMultiWindowMode() {
        return multiWindowMode;
    }

    public int getMultiWindowPosition() {
        return multiWindowPosition;
    }

    public int getWindowOrientation() {
        return windowOrientation;
    }

    /**
     * This is the only trigger for detection, so after construction nothing is reported unless the
     * owner calls it.
     */
    public void notifyOnMultiWindowModeChanged() {
        postOnMultiWindowModeChanged();
    }

    public interface Callback {
        void onMultiWindowModeChanged(int newMultiWindowMode, int newMultiWindowPosition, int newWindowOrientation,
                                      int prevMultiWindowMode, int prevMultiWindowPosition, int prevWindowOrientation);
    }
}
