/*
 * Watches the layout of an activity's content view and the keyboard, and can resize the first
 * child of android.R.id.content while the keyboard is shown. assistActivity registers a
 * global-layout listener on that child and, when the activity is a LifecycleOwner, a resume
 * observer; both re-run the check, and forceOnGlobalLayout runs it unconditionally. Each check
 * measures the visible display frame and content height and detects the keyboard, from window
 * insets on API 30+ and from a height heuristic below that. When something changed, it asks the
 * GlobalLayoutListener for an adjusted height and whether to apply it, then reports the result.
 * The previous-value fields hold the last handled state, shared by every trigger.
 */
package com.syrotro.util;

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

/**
 * 根据键盘的显示状态调整Activity根节点内容视图的高度，并通过GlobalLayoutListener回调布局的变化。
 */
public class AndroidBug5497Workaround {
    /**
     * These four fields hold the last handled state. Each pass compares against them to skip work
     * when nothing changed, and they are updated only inside that changed branch. They start at 0
     * and false.
     */
    private int usableHeightPrevious;  //上一次的可用高度
    private int imeInsetsPrevious;     //上一次的键盘offset
    private int contentHeightPrevious; //上一次的ContentHeight
    private boolean imeVisiblePrevious; //上一次键盘是否可见
    private final ViewGroup mContentLayout;
    /**
     * The first child of the content container is both resized and observed, so it must exist when
     * the object is built.
     */
    private final View mChildOfContent;
    /**
     * Cached once. The cast needs the child's params to be FrameLayout.LayoutParams, and height
     * changes are written into this object before requestLayout.
     */
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Reused on every pass so each layout does not allocate a new Rect.
     */
    private final Rect tempRect = new Rect();
    private final Activity activity;
    private final GlobalLayoutListener globalLayoutListener;

    private AndroidBug5497Workaround(@NonNull Activity activity, @NonNull GlobalLayoutListener globalLayoutListener) {
        // The @NonNull annotations are not checked at run time, so nulls are rejected here.
        if (null == activity || null == globalLayoutListener) {
            throw new NullPointerException("请提供参数，否则很难办。");
        }
        this.activity = activity;
        this.globalLayoutListener = globalLayoutListener;
        mContentLayout = activity.findViewById(android.R.id.content);
        mChildOfContent = mContentLayout.getChildAt(0);
        // Field initializers run before the constructor body, so onGlobalLayoutListener and
        // lifecycleObserver, declared below, are already set here.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity, GlobalLayoutListener globalLayoutListener) {
        return new AndroidBug5497Workaround(activity, globalLayoutListener);
    }
    /**
     * Keyboard visibility from the previous reporting pass. It is handed to onGlobalLayoutChanged2
     * before being overwritten, so that callback can see transitions.
     */
    private boolean lastKeyBoardVisiable = false;
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent(false);
        }
    };

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            // Reacts only to this activity's resume.
            if (owner == activity) {
                possiblyResizeChildOfContent(false);
            }
        }
    };

    /**
     * 尝试降低ContentView的高度。
     */
    private void possiblyResizeChildOfContent(boolean force) {

        mChildOfContent.getWindowVisibleDisplayFrame(tempRect); //应用可以显示的高度
        final int currentUsableTop = tempRect.top;              //应用可以显示的高度的top——STATUSBAR_HEIGHT
        int usableHeightSansKeyboard = tempRect.height();       //应用可以显示的高度
        final int contentHeight = mContentLayout.getHeight();   //contentView高度

        // Clamps usable height to the content view; for example, a frame of 1800 and content of
        // 2000 give 1800.
        final int currentUsableHeight = Math.min(usableHeightSansKeyboard, contentHeight);

        // Below API 30, or with no root insets, these keep the previous values, so they never
        // trigger the change test.
        int imeInsetsCurrent = imeInsetsPrevious;
        boolean imeVisibleCurrent = imeVisiblePrevious;
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootInsets != null) {
                imeVisibleCurrent = rootInsets.isVisible(WindowInsets.Type.ime());
                imeInsetsCurrent = rootInsets.getInsets(WindowInsets.Type.ime()).bottom;
            }
        }

        // Runs when forced or when usable height, content height or the keyboard inset changed. A
        // visibility change counts only while the window has focus; because the baseline is not
        // updated otherwise, an unfocused change is caught on a later pass after focus returns.
        if (force
                || (currentUsableHeight != usableHeightPrevious)
                || (contentHeight != contentHeightPrevious)
                || (imeInsetsCurrent != imeInsetsPrevious)
                || (activity.hasWindowFocus() && imeVisibleCurrent != imeVisiblePrevious)) {

            boolean hasStatusBar = false;
            boolean visibleKeyboard = false;
            int imeHeight = 0;

            if (Build.VERSION.SDK_INT >= 30) {
                final WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (rootInsets != null) {
                    // A status bar counts as present when its top inset is positive.
                    hasStatusBar = rootInsets.getInsets(WindowInsets.Type.statusBars()).top > 0;
                    final Insets imeInsets = rootInsets.getInsets(WindowInsets.Type.ime());
                    visibleKeyboard = rootInsets.isVisible(WindowInsets.Type.ime());
                    // imeHeight stays 0 while the keyboard is hidden, whatever the inset.
                    if (visibleKeyboard) {
                        imeHeight = imeInsets.bottom;
                    }
                }

            } else {
                // Heuristic: for a root of 2400, frame top 80 and frame bottom 1400, usable height
                // is 1320 and diff is 1080. That exceeds 600, so the keyboard counts as visible
                // and imeHeight is 1080 minus 80, giving 1000.
                final int heightDiff = mChildOfContent.getRootView().getHeight() - currentUsableHeight;

                // 当键盘弹出的时候，键盘的高度大于布局高度的1/4
                visibleKeyboard = heightDiff > mChildOfContent.getRootView().getHeight() / 4; //用mChildOfContent.getRootView()调用两次
                if (visibleKeyboard) {
                    imeHeight = heightDiff - currentUsableTop;
                }
                // The status bar is inferred from a visible frame that starts below the top.
                hasStatusBar = currentUsableTop > 0;
            }

            // The listener may change the height; the result is then capped at the content height.
            int newFrameHeight = globalLayoutListener.adjustUsableHeight(currentUsableHeight, visibleKeyboard, hasStatusBar);
            newFrameHeight = Math.min(newFrameHeight, contentHeight);

            // The view is resized only if the listener agrees; SimpleGlobalLayoutListener returns
            // false, so by default nothing is resized.
            if (globalLayoutListener.shouldAdjustSize(visibleKeyboard, hasStatusBar)) {
                // 如果键盘弹出，则newFrameHeight为getWindowVisibleDisplayFrame后的高度
                // 隐藏键盘时，setLayoutParamHeight为MATCH_PARENT
                int setLayoutParamHeight = visibleKeyboard ? newFrameHeight : FrameLayout.LayoutParams.MATCH_PARENT;
                // requestLayout triggers another global layout and another pass here, so it is
                // skipped when the height is already set.
                if (frameLayoutParams.height != setLayoutParamHeight) {
                    frameLayoutParams.height = setLayoutParamHeight;
                    mChildOfContent.requestLayout(); //重新布局
                }
            }

            // 重新赋值
            usableHeightPrevious = currentUsableHeight;
            // Baselines are stored before the callbacks, so a pass started from within a callback
            // compares against the state just handled.
            contentHeightPrevious = contentHeight;
            imeInsetsPrevious = imeInsetsCurrent;
            imeVisiblePrevious = imeVisibleCurrent;

            // newFrameHeight is reported whether or not it was applied to the view.
            globalLayoutListener.onGlobalLayoutChanged(hasStatusBar, visibleKeyboard, newFrameHeight, imeHeight);
            // SimpleGlobalLayoutListener subclasses also get the previous and current visibility,
            // for example false then true when the keyboard has just opened.
            if (this.globalLayoutListener instanceof SimpleGlobalLayoutListener) {
                ((SimpleGlobalLayoutListener) this.globalLayoutListener).onGlobalLayoutChanged2(hasStatusBar, lastKeyBoardVisiable, visibleKeyboard, newFrameHeight);
            }
            lastKeyBoardVisiable = visibleKeyboard;
        }
    }

    /**
     * 强制刷新布局界面
     */
    public void forceOnGlobalLayout() {
        // force skips the change test, for example to re-apply sizing after the listener's answers
        // change.
        possiblyResizeChildOfContent(true);
    }

    /**
     * On each pass that passes the change test, adjustUsableHeight is called first, then
     * shouldAdjustSize, then onGlobalLayoutChanged.
     */
    public interface GlobalLayoutListener {
        /**
         * 调整全局布局
         *
         * @param hasStatusBar         是否显示状态栏
         * @param visibleKeyboard      是否显示键盘
         * @param currentUsableHeight  当前可用的高度
         * @param imeHeight            键盘高度
         */
        void onGlobalLayoutChanged(boolean hasStatusBar, boolean visibleKeyboard, int currentUsableHeight , int imeHeight);

        /**
         * 如果 shouldAdjustSize 返回 true，可以使用此回调方法二次调整应用可用的视图高度
         *
         * @param usableHeight    应用可用高度（不包括键盘高度）
         * @param visibleKeyboard 键盘是否显示
         * @param hasStatusBar    状态栏是否显示
         */
        int adjustUsableHeight(int usableHeight, boolean visibleKeyboard, boolean hasStatusBar);
        /**
         * 是否需要调整渲染界面高度
         *
         * @param visibleKeyboard 键盘是否显示
         * @param hasStatusBar    状态栏是否显示
         */
        boolean shouldAdjustSize(boolean visibleKeyboard, boolean hasStatusBar);
    }
    /**
     * Keeps the height, never resizes and ignores onGlobalLayoutChanged, so subclasses implement
     * only onGlobalLayoutChanged2.
     */
    public abstract static class SimpleGlobalLayoutListener implements GlobalLayoutListener {
        @Override
        public int adjustUsableHeight(int usableHeight, boolean visibleKeyboard, boolean hasStatusBar) {
            return usableHeight;
        }

        @Override
        public boolean shouldAdjustSize(boolean visibleKeyboard, boolean hasStatusBar) {
            return false;
        }

        @Override
        public void onGlobalLayoutChanged(boolean hasStatusBar, boolean visibleKeyboard, int currentUsableHeight, int imeHeight) {

        }

        public abstract void onGlobalLayoutChanged2(boolean hasStatusBar, boolean lastKeyBoardVisiable, boolean visibleKeyboard, int currentUsableHeight);

    }
}
