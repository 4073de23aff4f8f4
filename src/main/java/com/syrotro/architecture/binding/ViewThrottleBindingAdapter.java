/*
 * Data-binding adapters wrap click listeners set from layouts in a listener that drops clicks
 * arriving within 500 ms of its last accepted click, with each wrapper keeping its own timer.
 * android:onClick with a null callback leaves the view untouched, while android:onClickListener
 * always wraps, so a null callback becomes a wrapper that logs and ignores clicks.
 */
package com.syrotro.architecture.binding;

import android.view.View;

import androidx.databinding.BindingAdapter;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;

import com.syrotro.architecture.tools.Loger;

@BindingMethods(@BindingMethod(
        type = View.class,
        attribute = "android:onClick",
        method = "setOnClickListener"))
//adapter 是给布局文件用的
public class ViewThrottleBindingAdapter {
    @BindingAdapter(requireAll = false, value = {"android:onClick"})
    public static void setViewOnClick(View targetView, View.OnClickListener callback) {
        if (callback != null) {
            targetView.setOnClickListener(new ThrottleOnClickListener(callback));
        }
    }

    @BindingAdapter("android:onClickListener")
    public static void setViewOnClickListener(View targetView, View.OnClickListener callback) {
        targetView.setOnClickListener(new ThrottleOnClickListener(callback));
    }

    static class ThrottleOnClickListener implements View.OnClickListener {
        private static final long CLICK_THRESHOLD = 500;
        /**
         * Wall-clock time of the last accepted click; starting at 0 lets the first click pass.
         */
        private long mLastTime;
        private View.OnClickListener callback;

        public ThrottleOnClickListener(View.OnClickListener callback) {
            this.mLastTime = 0L;
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            long thisTime = System.currentTimeMillis();
            // Example: clicks at 1000 and 1300 ms give 300 < 500, so the second is dropped and
            // mLastTime stays 1000; a click at 1600 passes.
            if (thisTime - mLastTime < CLICK_THRESHOLD) {
                Loger.d("throttle");
                return;
            }

            // Updated before the null check, so a click on a null callback still starts a new
            // throttle window.
            mLastTime = thisTime;
            View.OnClickListener onClickListener = callback;
            if (onClickListener == null) {
                Loger.e("callback null");
                return;
            }
            onClickListener.onClick(view);
        }
    }
}
