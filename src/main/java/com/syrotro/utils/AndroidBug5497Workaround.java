/*
 * Keeps an activity's content view sized to the area the soft keyboard leaves visible, and reports
 * keyboard and status bar changes to a listener the caller supplies. A global layout listener on
 * the content's first child, a lifecycle resume observer and forceOnGlobalLayout all call
 * possiblyResizeChildOfContent. That method measures the visible frame and compares it with the
 * values saved from the last handled pass. Only when something changed, or the pass is forced,
 * does it work out keyboard and status bar state, ask the listener for the usable height, maybe
 * set the child's height, and notify the listener.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class AndroidBug5497Workaround {

    private final Activity activity;

    private final ViewGroup mContentLayout;

    private final View mChildOfContent;

    /**
     * Values from the last handled pass; a pass runs the resize logic only when one of these
     * differs, so repeated layouts with the same geometry do nothing.
     */
    private int usableHeightPrevious;

    private int contentHeightPrevious;

    private int imeInsetsPrevious;

    private boolean imeVisiblePrevious;

    /**
     * Keyboard state from the previous handled pass, given to onGlobalLayoutChanged2 as lastIme so
     * subclasses can spot transitions.
     */
    private boolean lastKeyBoardVisiable = false;

    private final Rect tempRect = new Rect();

    private final FrameLayout.LayoutParams frameLayoutParams;

    private final GlobalLayoutListener globalLayoutListener;

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent(false);
        }
    };

    /**
     * Checks the layout again on resume; the identity check ignores other owners.
     */
    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            if (owner == activity) {
                possiblyResizeChildOfContent(false);
            }
        }
    };

    /**
     * Within one handled pass the calls come in the order adjustUsableHeight, shouldAdjustSize,
     * onGlobalLayoutChanged; onGlobalLayoutChanged takes statusBar before ime, unlike the other
     * two.
     */
    public interface GlobalLayoutListener {

        /**
         * 判断 status bar 和 ime 的可见性变化之后，是否需要调整内容视图的布局以重新计算可用区域
         *
         * @param ime       键盘是否可见
         * @param statusBar 状态栏是否可见
         */
        boolean shouldAdjustSize(boolean ime, boolean statusBar);

        /**
         * 重新计算可用区域的高度
         *
         * @param usableHeight 当前可用区域的高度
         * @param ime          键盘是否可见
         * @param statusBar    状态栏是否可见
         */
        int adjustUsableHeight(int usableHeight, boolean ime, boolean statusBar);

        /**
         * 当内容视图的布局发生变化后触发
         *
         * @param ime          键盘是否可见
         * @param statusBar    状态栏是否可见
         * @param usableHeight 最终的可用区域高度
         */
        void onGlobalLayoutChanged(boolean statusBar, boolean ime, int usableHeight, int imeInset);
    }

    private AndroidBug5497Workaround(Activity activity, GlobalLayoutListener listener) {
        if (activity == null || listener == null) {
            throw new NullPointerException("请提供参数，否则很难办。");
        }
        this.activity = activity;
        this.globalLayoutListener = listener;

        mContentLayout = activity.findViewById(android.R.id.content);

        // The content container must already hold a child, so the layout has to be set first;
        // otherwise the next line fails on a null child.
        mChildOfContent = mContentLayout.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The cast needs FrameLayout params; this same object is later edited in place to change
        // the child's height.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        // Activities that are not LifecycleOwners get no check on resume.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * {@link Activity} 的外部调用接口
     */
    public static AndroidBug5497Workaround assistActivity(Activity activity, GlobalLayoutListener listener) {
        return new AndroidBug5497Workaround(activity, listener);
    }

    private void possiblyResizeChildOfContent(boolean forceGlobalLayout) {
        // The frame's top is treated as the status bar height, and its height as the space the
        // keyboard leaves.
        mChildOfContent.getWindowVisibleDisplayFrame(tempRect);
        int top = tempRect.top;
        int currentUsableHeight = tempRect.height();
        int contentHeight = mContentLayout.getHeight();
        // E.g. visible 1600 and content 1500 gives 1500, so the usable height never exceeds the
        // container.
        final int usableHeight = Math.min(currentUsableHeight, contentHeight);
        // Before R these keep the previous values, so there only height changes start a pass.
        int imeInset = imeInsetsPrevious;
        boolean imeVisible = imeVisiblePrevious;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootInsets != null) {
                imeVisible = rootInsets.isVisible(WindowInsets.Type.ime());
                imeInset = rootInsets.getInsets(WindowInsets.Type.ime()).bottom;
            }
        }

        // A change in keyboard visibility alone counts only while the window has focus.
        if (forceGlobalLayout || usableHeight != usableHeightPrevious ||
                contentHeight != contentHeightPrevious || imeInset != imeInsetsPrevious ||
                (activity.hasWindowFocus() && imeVisible != imeVisiblePrevious)) {
            boolean statusBar;
            boolean ime;
            int inset = 0;
            // When the root insets are null on R or later, the estimate in the else branch is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity.getWindow().getDecorView().getRootWindowInsets() != null) {
                WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                statusBar = rootInsets.getInsets(WindowInsets.Type.statusBars()).top > 0;
                Insets visibleInsets = rootInsets.getInsets(WindowInsets.Type.ime());
                ime = rootInsets.isVisible(WindowInsets.Type.ime());
                if (ime) {
                    inset = visibleInsets.bottom;
                }
            } else {
                // Before R, or without root insets, the IME is inferred: it counts as shown when more than a quarter of the
                // root view is not visible. E.g. root 2400, top 80, usable 1600: 800 > 600, so ime
                // is true and inset = 2400 - 80 - 1600 = 720.
                int heightDiff = mChildOfContent.getRootView().getHeight() - usableHeight;
                ime = heightDiff > (mChildOfContent.getRootView().getHeight() / 4);
                inset = ime ?
                        // 视图的底部相对于整个视图的偏移 - 可见区域的偏移 - 可见区域的高度 = 键盘的高度
                        (mChildOfContent.getRootView().getHeight()) - top - usableHeight
                        : 0;
                statusBar = top > 0;
            }
            // 不能大于内容视图的高度
            int newUsableHeight = Math.min(globalLayoutListener.adjustUsableHeight(usableHeight, ime, statusBar), contentHeight);

            if (globalLayoutListener.shouldAdjustSize(ime, statusBar)) {
                // 可见性发生变化的时候，所需的最终高度不一样
                int newHeight = ime ? newUsableHeight : -1;

                // Writing only on a difference avoids a needless requestLayout; -1 is
                // MATCH_PARENT, so a hidden keyboard gives the child the full container again.
                if (frameLayoutParams.height != newHeight) {
                    frameLayoutParams.height = newHeight;
                    // 内容视图高度发生变化
                    mChildOfContent.requestLayout();
                }
            }
            // Saved whether or not the size was adjusted, so the same geometry is not handled
            // twice.
            usableHeightPrevious = usableHeight;
            contentHeightPrevious = contentHeight;
            imeInsetsPrevious = imeInset;
            imeVisiblePrevious = imeVisible;
            // The inset is zero whenever the keyboard counts as hidden.
            globalLayoutListener.onGlobalLayoutChanged(statusBar, ime, newUsableHeight, inset);

            if (globalLayoutListener instanceof SimpleGlobalLayoutListener) {
                ((SimpleGlobalLayoutListener) globalLayoutListener).onGlobalLayoutChanged2(statusBar, lastKeyBoardVisiable, ime, newUsableHeight);
            }

            lastKeyBoardVisiable = ime;
        }
    }

    public void forceOnGlobalLayout() {
        possiblyResizeChildOfContent(true);
    }

    /**
     * Never resizes and passes the height through; subclasses implement only
     * onGlobalLayoutChanged2.
     */
    public static abstract class SimpleGlobalLayoutListener implements GlobalLayoutListener {

        @Override
        public boolean shouldAdjustSize(boolean ime, boolean statusBar) {
            return false;
        }

        @Override
        public int adjustUsableHeight(int usableHeight, boolean ime, boolean statusBar) {
            return usableHeight;
        }

        @Override
        public void onGlobalLayoutChanged(boolean statusBar, boolean ime, int usableHeight, int imeInset) {

        }

        public abstract void onGlobalLayoutChanged2(boolean statusBar, boolean lastIme, boolean ime, int usableHeight);
    }

}
