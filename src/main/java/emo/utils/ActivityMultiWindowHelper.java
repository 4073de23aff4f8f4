/*
 * Watches an activity's window layout and calls a listener when its windowing mode, split
 * position, orientation, screen size or visible frame size changes. The constructor records a
 * first UiUtil.WindowInfo snapshot. requestUpdate and forceUpdate post updateRunnable on a
 * Handler, which samples the window again until two samples in a row give the same frame. Only
 * then does it compare against the stored snapshot. A lifecycle observer keeps the resumed flag,
 * which halts requestUpdate-driven sampling while the activity is stopped; forceUpdate sets forced
 * so sampling goes on regardless.
 */
package emo.utils;

import android.graphics.Rect;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.architecture.DeviceInfo;

import org.jetbrains.annotations.NotNull;

public class ActivityMultiWindowHelper {

    private final AppCompatActivity activity;

    private final MultiWindowModeListener listener;

    /**
     * Bound to the Looper of the thread that runs the constructor, so that thread needs a Looper;
     * updateRunnable runs there.
     */
    private final Handler handler;
    /**
     * Snapshot of the last reported or initial state; updateRunnable compares settled samples with
     * these fields and overwrites all of them together when any differs.
     */
    private int windowingMode;
    private int position;

    private int orientation;

    // 屏幕尺寸
    private int pointX;
    private int pointY;

    // 窗口可见区域尺寸
    private int lastWidth;
    private int lastHeight;

    /**
     * Starts true so requests made before the first lifecycle event are served. It is cleared in
     * onStop and set again in onStart or onResume, so a pause alone does not block sampling.
     */
    private boolean resumed = true;

    // Set by forceUpdate so its sampling loop continues while stopped until it settles.
    private boolean forced;

    public ActivityMultiWindowHelper(AppCompatActivity activity, MultiWindowModeListener listener) {
        this.activity = activity;
        this.listener = listener;
        // If registration throws, the exception is swallowed and resumed simply stays true.
        try {
            activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {

                @Override
                public void onCreate(@NonNull @NotNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onCreate(owner);
                }

                @Override
                public void onStart(@NonNull @NotNull LifecycleOwner owner) {
                    resumed = true;
                }

                @Override
                public void onResume(@NonNull @NotNull LifecycleOwner owner) {
                    resumed = true;
                }

                @Override
                public void onPause(@NonNull @NotNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onPause(owner);
                }

                @Override
                public void onStop(@NonNull @NotNull LifecycleOwner owner) {
                    resumed = false;
                }

                @Override
                public void onDestroy(@NonNull @NotNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onDestroy(owner);
                }
            });
        } catch (Exception e) {

        }
        handler = new Handler();

        // Initial snapshot, so the first settled sample is compared with the state at construction
        // rather than with zeros.
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        UiUtil.fillWindowInfo(activity, windowInfo);
        windowingMode = windowInfo.windowMode;
        position = windowInfo.position;
        orientation = windowInfo.orientation;
        pointX = windowInfo.screenSize.x;
        pointY = windowInfo.screenSize.y;
        lastWidth = windowInfo.frame.width();
        lastHeight = windowInfo.frame.height();
    }

    /**
     * Posts updateRunnable after 30 ms on phones and 100 ms elsewhere, dropping any pending post
     * so that repeated requests collapse into one; does nothing while the activity is stopped.
     */
    private void scheduleCheck() {
        int delay = DeviceInfo.isPhone() ? 30 : 100;
        if (resumed) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, delay);
        }
    }

    public int getWindowingMode() {
        return windowingMode;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Reports only when two consecutive samples return the same frame. A moving frame keeps
     * rescheduling, and the loop ends if the activity stops meanwhile unless forceUpdate started it.
     */
    private final Runnable updateRunnable = new Runnable() {

        // Reused between runs. lastFrame starts empty, so the first sample normally differs and
        // triggers one more sample. It is not cleared after a report, so a later request whose
        // first sample matches the last settled frame goes straight to the comparison.
        private final UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        private final Rect lastFrame = new Rect();

        @Override
        public void run() {
            UiUtil.fillWindowInfo(activity, info);
            // Frame still moving: remember it and sample again. Example: sample A differs from
            // lastFrame and is stored; sample B equals A, so B falls through to the comparison
            // below.
            if (!info.frame.equals(lastFrame)) {
                lastFrame.set(info.frame);
                // A forced loop reposts directly, bypassing the resumed check in scheduleCheck.
                if (forced) {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, DeviceInfo.isPhone() ? 30 : 100);
                } else {
                    scheduleCheck();
                }
                return;
            }
            // The frame has settled, so a forced loop ends here.
            forced = false;
            // A change in screen size or frame size alone also fires the listener, even when mode,
            // position and orientation are all unchanged.
            if ((windowingMode != info.windowMode || position != info.position) || orientation != info.orientation
                    || pointX != info.screenSize.x || pointY != info.screenSize.y
                    || lastWidth != info.frame.width() || lastHeight != info.frame.height()) {
                int oldWindowingMode = windowingMode;
                int oldPosition = position;
                int oldOrient = orientation;
                windowingMode = info.windowMode;
                position = info.position;
                orientation = info.orientation;
                pointX = info.screenSize.x;
                pointY = info.screenSize.y;
                lastWidth = info.frame.width();
                lastHeight = info.frame.height();
                // New values come first, followed by the values from before this change.
                listener.onMultiWindowModeChanged(windowingMode, position, orientation,
                        oldWindowingMode, oldPosition, oldOrient);
            }
        }
    };

    /**
     * Asks for a settled sample; ignored while the activity is stopped.
     */
    public void requestUpdate() {
        scheduleCheck();
    }

    /**
     * Like requestUpdate, but keeps sampling while stopped until the frame settles, using the same
     * 30 or 100 ms delays.
     */
    public void forceUpdate() {
        int delay = DeviceInfo.isPhone() ? 30 : 100;
        forced = true;
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, delay);
    }

    public interface MultiWindowModeListener {

        void onMultiWindowModeChanged(int targetWindowMode,
                                             int appRect,
                                             int targetOrient,
                                             int currentWindowMode,
                                             int currentAppRect,
                                             int currentOrient);

    }
}
