/*
 * Pads chosen views sideways so their content clears a display cutout, and clears that padding
 * from other views. A caller supplies a CutoutCallback. postMatch or matchNow decides whether
 * cutout matching applies now and stores the answer in matchDisplayCutout. Either call then
 * schedules run, postMatch on the main-thread handler after 100 ms and matchNow through the
 * activity's UI thread. run reads the left and right safe insets, picks a side, pads the
 * callback's match views, zeroes its clear views and reports the side and insets back. Each
 * scheduling call first removes any pending run.
 */
package com.syrotro.ui.device;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.cardview.widget.CardView;

public class CutoutPadder implements Runnable {
    private final CutoutCallback callback;
    private final Handler handler;
    /**
     * Set by postMatch or matchNow just before run is scheduled; run reads it to choose between
     * real insets and zeros.
     */
    private boolean matchDisplayCutout;

    public CutoutPadder(CutoutCallback callback) {
        this.callback = callback;
        // Bound to the main looper so that delayed runs touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns {left, right} in pixels. Both stay 0 unless fake is true, the SDK is P or newer, the
     * decor view has root insets and those insets carry a cutout. A false flag therefore yields
     * {0, 0}, which run treats as no side.
     */
    public static int[] getSafeInsets(boolean fake, Activity activity) {
        int leftInset = 0;
        int rightInset = 0;
        if (fake && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    leftInset = cutout.getSafeInsetLeft();
                    rightInset = cutout.getSafeInsetRight();
                }
            }
        }
        return new int[]{leftInset, rightInset};
    }

    /**
     * Sets only left and right padding and keeps top and bottom as they are. A null insets array
     * means zero on both sides. CardViews get content padding instead of view padding. The setter
     * is skipped when both sides already hold the wanted values.
     */
    private static void applyPadding(View[] views, int[] insets) {
        if (views == null || views.length <= 0) {
            return;
        }
        int leftPadding = 0;
        int rightPadding = 0;
        if (insets != null) {
            leftPadding = insets[0];
            rightPadding = insets[1];
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (view instanceof CardView) {
                CardView cv = (CardView) view;
                if (leftPadding != cv.getContentPaddingLeft() || rightPadding != cv.getContentPaddingRight()) {
                    cv.setContentPadding(leftPadding, cv.getContentPaddingTop(), rightPadding, cv.getContentPaddingBottom());
                }
            } else {
                if (leftPadding != view.getPaddingLeft() || rightPadding != view.getPaddingRight()) {
                    view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Below P this is always false. In multi-window mode the orientation comes from the display
     * rotation, where 0 and 2 (the upright rotations) count as portrait. Otherwise it comes from
     * the configuration, where 1 is portrait. When isFoldableDevice is true, matching needs
     * cutoutSide 1 and landscape. Otherwise landscape alone is enough and cutoutSide is ignored.
     */
    private static boolean shouldMatchCutout(Activity context, int cutoutSide, boolean isFoldableDevice) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        } else {
            boolean isCurrentPortrait;
            boolean result;
            if (context.isInMultiWindowMode()) {
                int orientation = context.getWindowManager().getDefaultDisplay().getRotation();
                isCurrentPortrait = orientation == 0 || orientation == 2;
            } else {
                isCurrentPortrait = context.getResources().getConfiguration().orientation == 1;
            }

            if (isFoldableDevice) {
                result = cutoutSide == 1 && !isCurrentPortrait;
            } else {
                result = false;
                if (!isCurrentPortrait) {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Cancels any pending run and reposts it 100 ms later, so a burst of calls ends in a single
     * run that uses the last computed flag.
     */
    public void postMatch(int cutoutSide) {
        this.handler.removeCallbacks(this);
        Activity activity = this.callback.getActivity();
        boolean isFoldableDevice = DeviceInfo2.isFolded(activity);
        // Matching needs both the callback's consent and the orientation test. If the callback
        // says no, shouldMatchCutout is not evaluated.
        this.matchDisplayCutout = this.callback.shouldMatchDisplayCutoutMode(isFoldableDevice) && shouldMatchCutout(activity, cutoutSide, isFoldableDevice);
        this.handler.postDelayed(this, 100L);
    }

    /**
     * Makes the same decision as postMatch but goes through runOnUiThread, which runs at once when
     * the caller is already on the UI thread.
     */
    public void matchNow(int cutoutSide) {
        this.handler.removeCallbacks(this);
        Activity activity = this.callback.getActivity();
        boolean isFoldableDevice = DeviceInfo2.isFolded(activity);
        this.matchDisplayCutout = this.callback.shouldMatchDisplayCutoutMode(isFoldableDevice) && shouldMatchCutout(activity, cutoutSide, isFoldableDevice);
        this.callback.getActivity().runOnUiThread(this);
    }

    @Override
    public void run() {
        Activity activity = callback.getActivity();
        if (activity != null) {
            // With matchDisplayCutout false this is {0, 0}, which gives MATCH_NONE and zero
            // padding.
            int[] insets = getSafeInsets(matchDisplayCutout, activity);
            int horizontalSide = CutoutCallback.MATCH_NONE;
            // Left wins when both insets are positive. For example, {80, 0} gives MATCH_LEFT and
            // {0, 80} gives MATCH_RIGHT.
            if (insets[0] > 0) {
                horizontalSide = CutoutCallback.MATCH_LEFT;
            } else if (insets[1] > 0) {
                horizontalSide = CutoutCallback.MATCH_RIGHT;
            }
            View[] matchViews = callback.getMatchViews(horizontalSide);
            if (matchViews != null) {
                applyPadding(matchViews, insets);
            }
            View[] clearMatchViews = callback.getClearMatchViews(horizontalSide);
            if (clearMatchViews != null) {
                applyPadding(clearMatchViews, null);
            }
            callback.onViewMatchedDisplayCutoutMode(horizontalSide, insets);
        }
    }

    /**
     * Supplies the activity, the consent check and the views for a given side. The two
     * non-abstract hooks default to no clear views and no notification.
     */
    public abstract static class CutoutCallback {
        /**
         * Side codes that run passes to getMatchViews, getClearMatchViews and
         * onViewMatchedDisplayCutoutMode.
         */
        public static final int MATCH_NONE = 0;
        public static final int MATCH_LEFT = 1;
        public static final int MATCH_RIGHT = 2;

        public abstract boolean shouldMatchDisplayCutoutMode(boolean foldable);

        public abstract Activity getActivity();

        public abstract View[] getMatchViews(int horizontalSide);

        public View[] getClearMatchViews(int horizontalSide) {
            return null;
        }

        public void onViewMatchedDisplayCutoutMode(int horizontalSide, int[] insets) {
        }
    }
}
