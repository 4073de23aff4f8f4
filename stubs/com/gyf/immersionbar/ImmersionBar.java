package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the immersion bar library's ImmersionBar. The callers were built against a
 * minified copy whose member names (D, N, P, g0, ...) the served library lacks, so this class
 * keeps those names and does the work itself on the window: status and navigation bar colours,
 * light or dark bar icons, hiding bars, and padding a title bar below the status bar.
 * Each setter is read from its callers: N(colour resource) navigation bar colour, P(dark) dark
 * navigation bar icons, g0(dark) dark status bar text, L(on) keyboard-aware layout,
 * i0(view) title bar, l0() transparent status bar, n(fits) fitsSystemWindows, V() keeps the
 * bars as they are, C(hide) hides bars, D() applies; o0 and q0 are with(activity) and
 * with(fragment).
 */
public class ImmersionBar {

    private final Activity activity;
    private final Window window;
    private Integer navigationBarColor;
    private Integer statusBarColor;
    private Boolean navigationBarDarkIcon;
    private Boolean statusBarDarkFont;
    private Boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private View titleBar;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    ImmersionBar(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, activity.getWindow());
    }

    public static ImmersionBar with(Fragment fragment) {
        if (fragment instanceof androidx.fragment.app.DialogFragment
                && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null) {
            return new ImmersionBar(fragment.requireActivity(),
                    ((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow());
        }
        return with(fragment.requireActivity());
    }

    public static ImmersionBar with(Activity activity, Dialog dialog) {
        return new ImmersionBar(activity, dialog.getWindow());
    }

    /** The same as with(activity). */
    public static ImmersionBar o0(Activity activity) {
        return with(activity);
    }

    /** The same as with(fragment). */
    public static ImmersionBar q0(Fragment fragment) {
        return with(fragment);
    }

    /** A dialog's bars, the dialog being shown from the given context. */
    public static ImmersionBar p0(Context context, Dialog dialog) {
        return new ImmersionBar(context instanceof Activity ? (Activity) context : null, dialog.getWindow());
    }

    public Window getWindow() {
        return window;
    }

    public ImmersionBar N(int colorRes) {
        navigationBarColor = ContextCompat.getColor(context(), colorRes);
        return this;
    }

    public ImmersionBar P(boolean dark) {
        navigationBarDarkIcon = dark;
        return this;
    }

    public ImmersionBar g0(boolean dark) {
        statusBarDarkFont = dark;
        return this;
    }

    public ImmersionBar L(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar i0(View view) {
        titleBar = view;
        return this;
    }

    public ImmersionBar l0() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar n(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar V() {
        return this;
    }

    public ImmersionBar C(BarHide hide) {
        barHide = hide;
        return this;
    }

    public void init() {
        D();
    }

    /** Applies what was set to the window. */
    public void D() {
        if (window == null) {
            return;
        }
        if (navigationBarColor != null) {
            window.setNavigationBarColor(navigationBarColor);
        }
        if (statusBarColor != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (statusBarDarkFont != null) {
            flags = statusBarDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (navigationBarDarkIcon != null && Build.VERSION.SDK_INT >= 26) {
            flags = navigationBarDarkIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        flags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (barHide == BarHide.FLAG_HIDE_STATUS_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (fitsSystemWindows != null) {
            View content = window.findViewById(android.R.id.content);
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
                ((ViewGroup) content).getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
            }
        }
        if (titleBar != null && titleBar.getTag(R_TITLE_BAR_TAG) == null) {
            int top = getStatusBarHeight(context());
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + top,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            titleBar.setTag(R_TITLE_BAR_TAG, Boolean.TRUE);
        }
    }

    private static final int R_TITLE_BAR_TAG = 0x7f7f0001;

    private Context context() {
        return activity != null ? activity : window.getContext();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
