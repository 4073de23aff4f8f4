/*
 * Applies display cutout safe insets as left and right padding on views chosen by a Callback.
 * matchDisplayCutoutMode and matchDisplayCutoutModeNow first decide, from the activity, the
 * callback and the requested type, whether insets apply, and store that decision in mNeedMatching.
 * They then schedule run, either after DELAY ms on the main looper or directly on the activity's
 * UI thread. run reads the insets (zeros when matching is off), picks the matching side, pads the
 * callback's match views, zeroes the clear views and reports the result back.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import androidx.cardview.widget.CardView;

/**
 * Android P 及以上横屏时，按刘海屏安全区域设置 View 的左右内边距
 */
public class MatchDisplayCutoutModeHelper implements Runnable {
    /**
     * Milliseconds that matchDisplayCutoutMode waits before running; a newer call within that time
     * cancels the pending run.
     */
    public static final int DELAY = 100;
    private final Handler mHandler;
    private final Callback mCallback;

    /**
     * getActivity and shouldMatchDisplayCutoutMode must be implemented. The view getters default
     * to null, which run skips, and the notification does nothing by default.
     */
    public abstract static class Callback {
        public static final int MATCH_NONE = 0;
        public static final int MATCH_LEFT = 1;
        public static final int MATCH_RIGHT = 2;

        public abstract Activity getActivity();

        public View[] getMatchViews(int match) {
            return null;
        }

        public View[] getClearMatchViews(int match) {
            return null;
        }

        public abstract boolean shouldMatchDisplayCutoutMode(boolean isDeviceFold);

        public void onViewMatchedDisplayCutoutMode(int matchWay, int[] horizontalPadding) {
        }
    }

    public MatchDisplayCutoutModeHelper(Callback callback) {
        this.mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void release() {

    }

    @Override
    public void run() {
        Activity activity = mCallback.getActivity();

        if (activity != null) {
            // mNeedMatching holds the value stored by the latest scheduling call; when it is
            // false, both insets come back as 0.
            int padding[] = getDisplayCutoutSafeInset(mNeedMatching, activity); //left, right padding

            int matchWay = Callback.MATCH_NONE;
            // The left inset wins over the right: {80, 0} gives MATCH_LEFT, {0, 80} gives
            // MATCH_RIGHT and {0, 0} gives MATCH_NONE.
            if (padding[0] > 0) {
                matchWay = Callback.MATCH_LEFT;
            } else if (padding[1] > 0) {
                matchWay = Callback.MATCH_RIGHT;
            }

            View matchViews[] = mCallback.getMatchViews(matchWay);
            if (null != matchViews) {
                matchDisplayCutoutMode(matchViews, padding);
            }
            View clearMatchViews[] = mCallback.getClearMatchViews(matchWay);
            if (null != clearMatchViews) {
                // Clear views get null padding, which sets their left and right padding to 0.
                matchDisplayCutoutMode(clearMatchViews, null);
            }
            mCallback.onViewMatchedDisplayCutoutMode(matchWay, padding);
        }
    }

    private boolean mNeedMatching;

    public void matchDisplayCutoutMode(int type) {
        // Drops any run still waiting, so only the latest request's mNeedMatching is applied.
        mHandler.removeCallbacks(this);

        Activity activity = mCallback.getActivity();

        boolean isDeviceFold = activity != null && NexScreenUtils.isDeviceFoldAndScreenAsPad(activity);
        // All three checks must pass; a null activity turns matching off, but the run is still
        // posted and then does nothing.
        mNeedMatching = mCallback.shouldMatchDisplayCutoutMode(isDeviceFold) && activity != null && shouldMatchDisplayCutoutMode(activity, type, isDeviceFold);
        mHandler.postDelayed(this, DELAY);
    }

    public void matchDisplayCutoutModeNow(int type) {
        mHandler.removeCallbacks(this);

        Activity activity = mCallback.getActivity();

        boolean isDeviceFold = activity != null && NexScreenUtils.isDeviceFoldAndScreenAsPad(activity);
        mNeedMatching = mCallback.shouldMatchDisplayCutoutMode(isDeviceFold) && activity != null && shouldMatchDisplayCutoutMode(activity, type, isDeviceFold);

        if (activity != null) {
            // Unlike the delayed variant, nothing runs when the activity is null; runOnUiThread
            // runs at once when already on the UI thread.
            activity.runOnUiThread(this);
        }
    }

    /**
     * @param isDeviceFoldAsPad 为 false 时不做适配，返回 0
     * @return 左、右安全内边距
     */
    @SuppressLint("NewApi")
    public static int[] getDisplayCutoutSafeInset(boolean isDeviceFoldAsPad, Activity activity) {
        int horPadding0 = 0;
        int horPadding1 = 0;

        // Below API 28, or when no root insets or cutout are available, both values stay 0.
        if (isDeviceFoldAsPad && Build.VERSION.SDK_INT >= 28) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();

            // Since the API 28
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                if (displayCutout != null) {
                    horPadding0 = displayCutout.getSafeInsetLeft();
                    horPadding1 = displayCutout.getSafeInsetRight();
                }
            }
        }

        return new int[]{horPadding0, horPadding1};
    }

    private static void matchDisplayCutoutMode(View[] views, int[] padding) {
        if (null == views || views.length <= 0) {
            return;
        }

        // Null padding means clear: both sides become 0, while top and bottom keep their current
        // values.
        int left = padding != null ? padding[0] : 0;

        int right = padding != null ? padding[1] : 0;

        for (View view : views) {
            if (null == view) {
                continue;
            }

            if (view instanceof CardView) {
                /*
                    android:contentPadding  可以直接设置在 xml了
                    android:contentPadding="8dp"
                 */
                CardView cardView = (CardView) view;
                // For a CardView, its content padding is changed instead of the view's own
                // padding, and only when a side differs, so unchanged views are not touched.
                if (left != cardView.getContentPaddingLeft() || right != cardView.getContentPaddingRight()) {
                    cardView.setContentPadding(left, cardView.getContentPaddingTop(), right, cardView.getContentPaddingBottom());
                }
            } else {
                if (left != view.getPaddingLeft() || right != view.getPaddingRight()) {
                    view.setPadding(left, view.getPaddingTop(), right, view.getPaddingBottom());
                }
            }
        }
    }

    /**
     * @param way 1 left
     */
    private static boolean shouldMatchDisplayCutoutMode(Activity activity, int way, boolean isDeviceFold) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        final boolean isContentOrientationPortrait;

        // In multi-window mode the orientation comes from the display rotation, where 0 and 180
        // count as portrait; otherwise it comes from the resource configuration.
        if (activity.isInMultiWindowMode()) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            isContentOrientationPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        } else {
            isContentOrientationPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        // On a device treated as a fold pad, only the MATCH_LEFT type in landscape qualifies; on
        // other devices any type qualifies in landscape.
        if (isDeviceFold) {
            return way == Callback.MATCH_LEFT && !isContentOrientationPortrait;
        }

        // 横屏的刘海屏
        return !isContentOrientationPortrait;
    }
}
