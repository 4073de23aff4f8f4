package com.syrotro.architecture.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Heights and visibility of the status bar and the navigation bar, from the system's dimensions
 * and the window's flags and insets.
 */
public class BarUtils {

    public static int getStatusBarHeight() {
        return dimension(Resources.getSystem(), "status_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context.getResources(), "status_bar_height");
    }

    public static int getNavBarHeight() {
        return dimension(Resources.getSystem(), "navigation_bar_height");
    }

    public static boolean isStatusBarVisible(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * Whether the window shows the navigation bar: the decor view's insets hold it.
     */
    public static boolean isNavBarVisible(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars());
    }

    private static int dimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
