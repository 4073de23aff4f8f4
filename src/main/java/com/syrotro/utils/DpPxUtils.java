/*
 * Converts between dp and pixels using the context's display density, and reads screen or window
 * sizes from the default display.
 */
package com.syrotro.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * dp-px转化
 */

public class DpPxUtils {

    /**
     * 获得手机的宽度
     */
    public static int getPhoneWidthPixels(Context context) {
        // When no window service is returned, the empty DisplayMetrics is read, so the result is
        // 0. getMetrics can leave out system bar areas, unlike the getRealMetrics call below.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * 获得手机的高度
     */
    public static int getPhoneHeightPixels(Context context) {
        // Same lookup as the width method, and also 0 when the window service is missing.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 28 px at density 2.75 is about 10.18, plus 0.5,
        // truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取窗口宽高，包含状态栏，虚拟导航栏白条高度
     *
     * @param window 窗口
     * @return int[0] 宽，int[1] 高
     */
    public static Integer[] getWidthAndHeight(Window window) {
        if (window == null) {
            return null;
        }
        Integer[] size = new Integer[2];
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int sdk_int = Build.VERSION.SDK_INT;
        Display display = window.getWindowManager().getDefaultDisplay();
        // From API 19 the full display size is read, including system bar areas. Older releases
        // fall back to getMetrics. The values are returned boxed, and a null window gives null.
        if (sdk_int >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(realDisplayMetrics);
        } else {
            display.getMetrics(realDisplayMetrics);
        }
        size[0] = realDisplayMetrics.widthPixels;
        size[1] = realDisplayMetrics.heightPixels;
        return size;
    }

}
