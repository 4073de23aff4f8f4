/*
 * Base DialogFragment for full-screen dialogs: it sets a full-screen style at creation, then once
 * the view exists it runs the optional ImmersionBar setup, the subclass's initView and then
 * loadData. onStart captures the dialog Window, which onConfigurationChanged and onResume then
 * reuse. The first onStart sets one window animation and later starts set another. On API 28 and
 * above the window's display-cutout mode follows the orientation, with isSpecialScreen detecting a
 * cutout. On dismiss it hides the soft keyboard and then forwards the event to an optional
 * listener.
 */
package com.syrotro.vivo.fullscreendialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseFullScreenDialog extends DialogFragment {

    //是否是第一次
    protected boolean configurationChange;
    protected Activity activity;
    /**
     * Set in onStart from the dialog and null before that, so onResume checks it while
     * onConfigurationChanged expects onStart to have run.
     */
    protected Window window;
    //长宽
    public Integer[] mWidthAndHeight;
    private DialogInterface.OnDismissListener onDismissListener;

    protected OnClicksListener listener = null;
    protected Callback callback;

    /**
     * 获取布局
     */
    protected int getLayoutId() {
        return 0;
    }


    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .D();
    }

    /**
     * Runs the same chain as initImmersionBar() first, then a second chain on topView;
     * onViewCreated only calls the no-argument form, so a subclass must call this one itself.
     */
    protected void initImmersionBar(View topView) {
        ImmersionBar.with(this)
                .D();
        ImmersionBar.with(this)
                .i0(topView)
                .g0(true)
                .L(true)
                .D();

    }

    /**
     * 初始化
     */
    protected abstract void initView();

    /**
     * An override returning false skips initImmersionBar in onViewCreated.
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 判断设备是否是刘海屏，返回刘海区域四边安全边距之和，非刘海屏返回0
     */
    protected int isSpecialScreen() {
        // Returns the sum of the four safe-inset edges in pixels, e.g. a top inset of 80 with the
        // others 0 gives 80, so any value above 0 means a cutout. Gives 0 below API 28, when the
        // decor view has no root insets yet, or with no cutout. Needs activity, so it only works
        // after onAttach.
        if (Build.VERSION.SDK_INT >= 28) {
            View window = activity.getWindow().getDecorView();
            if (window != null) {
                WindowInsets windowInsets = window.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        return displayCutout.getSafeInsetLeft()
                                + displayCutout.getSafeInsetTop()
                                + displayCutout.getSafeInsetRight()
                                + displayCutout.getSafeInsetBottom();
                    }
                }
            }
        }
        return 0;
    }

    protected abstract void loadData();

    /**
     * fragment在连接Activity的时候执行,获得所必须的资源
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; isSpecialScreen reads its window.
        this.activity = (Activity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕宽以及高
        mWidthAndHeight = DpPxUtils.getWidthAndHeight(window);

        // Cutout modes only exist from API 28, so older devices stop after refreshing the size.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        int specialScreen = isSpecialScreen();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Portrait lets content extend into the cutout on the short edges; landscape with a cutout
        // keeps content out of it, and landscape without one leaves the mode unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            if (specialScreen > 0) {
                //LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER：不允许布局显示在刘海屏区域中。
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
        // The changed attributes only reach the window once set back.
        window.setAttributes(lp);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set here because setStyle only takes effect before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Keyboard is hidden using the focused view's window token before super.onDismiss runs.
        View view = getDialog().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            //隐藏键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDismiss(dialog);

        DialogInterface.OnDismissListener onDismissListener = this.onDismissListener;
        if (null != onDismissListener) {
            // The external listener is told after the fragment's own dismiss handling.
            onDismissListener.onDismiss(dialog);
        }

    }

    @Override
    public void onResume() {
        // 横屏时刘海屏
        if (Build.VERSION.SDK_INT >= 28) {
            // In landscape the layout is always kept out of the cutout, applied before
            // super.onResume.
            if (window != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

                window.setAttributes(lp);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        window = dialog.getWindow();
        mWidthAndHeight = DpPxUtils.getWidthAndHeight(window);

        // First start only: set the entry animation and, on API 28+ in landscape, keep content out
        // of the cutout; later starts only switch the animation style.
        if (!configurationChange) {
            configurationChange = true;
            window.setWindowAnimations(R.style.RightAnimation);
            // 横屏时刘海屏
            if (Build.VERSION.SDK_INT >= 28) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

                    window.setAttributes(lp);
                }
            }
        } else {
            window.setWindowAnimations(R.style.RightAnimationCancel);
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bar setup, then initView, then loadData after the views are set up.
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        initView();
        loadData();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }


    /**
     * 回调
     */
    public interface Callback {
        void onCall(int code, String message);
    }


    public interface OnClicksListener {
        void onClick(int code);
    }

}
