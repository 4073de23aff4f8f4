/*
 * Detects the soft keyboard showing or hiding by checking, on every global layout of the
 * activity's content child, the visible window frame against the root view height. When the
 * heights change, it lets the listener adjust the usable height, optionally resizes the child
 * through its layout params, and then reports the result. assistActivity registers the listener,
 * and the instance stays alive as the tree observer's listener.
 */
package com.syrotro.vivo.txtreader.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 判断键盘的显示和隐藏以及高度
 */
public class KeybordCheckManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private int contentHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private ViewGroup mContentLayout;
    private Activity activity;
    private KeyboardListener keyboardListener;
    private Rect tempRect = new Rect();

    /**
     * setContentView must already have run, so that android.R.id.content has a child. That child
     * must use FrameLayout.LayoutParams, or the cast fails.
     */
    private KeybordCheckManager(Activity activity, KeyboardListener listener) {
        this.activity = activity;
        this.keyboardListener = listener;
        mContentLayout = activity.findViewById(android.R.id.content);
        mChildOfContent = mContentLayout.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * 为Activity注册键盘监听
     */
    public static void assistActivity(Activity activity, KeyboardListener listener) {
        new KeybordCheckManager(activity, listener);
    }

    /**
     * 计算可见的区域
     */
    private int computeUsableHeight() {
        mChildOfContent.getWindowVisibleDisplayFrame(tempRect);
        return tempRect.height();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        int contentHeightNow = mContentLayout.getHeight();
        // Visible height is capped at content height. For example, visible 1200 and content 1100
        // give 1100.
        int usableHeightSansKeyboard = Math.min(usableHeightNow, contentHeightNow);
        // Acts only when these heights differ from the previous layout, so the requestLayout below
        // does not repeat the work endlessly.
        if (usableHeightSansKeyboard != usableHeightPrevious || contentHeightNow != contentHeightPrevious) {

            int heightRoot = mChildOfContent.getRootView().getHeight();
            //键盘的高度
            int heightDifference = heightRoot - usableHeightSansKeyboard;
            //是否显示的键盘
            boolean isKeyboardShowing = false;
            // The keyboard counts as showing when more than a quarter of the root height is
            // covered. For example, root 2000 and usable 1200 give 800, which is more than 500.
            if (heightDifference > (heightRoot / 4)) {
                // 键盘显示时的可用高度
                isKeyboardShowing = true;
                usableHeightSansKeyboard = heightRoot - heightDifference;
            }
            //校正高度
            usableHeightSansKeyboard = keyboardListener.adjustUsableHeight(usableHeightSansKeyboard);
            usableHeightSansKeyboard = Math.min(usableHeightSansKeyboard, contentHeightNow);
            if (keyboardListener.shouldAdjustSize()) {
                frameLayoutParams.height = usableHeightSansKeyboard;
                mChildOfContent.requestLayout();
            }
            // Stores the raw measurement, not the listener-adjusted value, for the next
            // comparison.
            usableHeightPrevious = Math.min(usableHeightNow, contentHeightNow);
            contentHeightPrevious = contentHeightNow;
            keyboardListener.onKeyboardChanged(isKeyboardShowing, usableHeightSansKeyboard);
        }
    }

    @Override
    public void onGlobalLayout() {
        possiblyResizeChildOfContent();
    }

    public interface KeyboardListener {

        int adjustUsableHeight(int usableHeight);

        boolean shouldAdjustSize();

        /**
         * Receives the adjusted usable height, capped at the content height, not the keyboard's
         * own height.
         */
        void onKeyboardChanged(boolean isShowing, int keyboardHeight);
    }
}
