/*
 * Static helpers that convert between dp and px with the display density, and read screen sizes
 * either from the default display via the window service or, for getWidthAndHeight, from a
 * Window's display.
 */
package com.syrotro.vivo.fullscreendialog;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

class DpPxUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5 =
        // 28px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 在onStart()内
     * 获取手机可见屏幕宽
     *
     * @param mcontext
     * @return width
     */
    public static int getPhoneWidthPixels(Context mcontext) {
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        // With no window service the metrics keep their default 0, so 0 is returned.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    /**
     * 在onStart()内
     * 获取手机可见屏幕高
     *
     * @param mcontext
     * @return height
     */
    public static int getPhoneHeightPixels(Context mcontext) {
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static Integer[] getWidthAndHeight(Window window) {
        if (window == null) {
            // A null window gives null rather than an array.
            return null;
        }
        Integer[] widthAndHeight = new Integer[2];
        DisplayMetrics dm = new DisplayMetrics();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = window.getWindowManager().getDefaultDisplay();
        // From API 19 the real metrics include the areas taken by system bars; earlier versions
        // give only the app-visible size.
        if (currentapiVersion >= 19) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }

        //窗口的宽度
        int screenWidth = dm.widthPixels;
        //窗口高度
        int screenHeight = dm.heightPixels;
        widthAndHeight[0] = screenWidth;
        widthAndHeight[1] = screenHeight;
        return widthAndHeight;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100px at density 2.75 is 36.36 + 0.5 = 36.86, truncated to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
