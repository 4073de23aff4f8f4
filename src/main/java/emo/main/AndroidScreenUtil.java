/*
 * Measures the device screen in pixels for layout: full real size, size without system bars,
 * status and navigation bar heights, and current window width. Most methods read the default
 * Display from the context's WindowManager. Methods needing APIs missing on older releases branch
 * on Build.VERSION.SDK_INT or reach hidden members by reflection, and fall back to another measure
 * or to 0 when that fails. getBottomHight and isShowStatusBar combine several of these measures to
 * infer whether system bars take up screen space.
 */
package emo.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.utils.WidgetUtil;

import java.lang.reflect.Field;

//获取手机屏幕一些相关尺寸
public class AndroidScreenUtil {
    //得到的手机屏幕的真实尺寸
    public static int[] getDisplayHeightWidth(Context ctx) {
        // Slot 0 holds the height and slot 1 the width, the same order getScreenHeightWidth uses.
        int[] is = new int[2];
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // Display.getRealMetrics is reached by reflection, so any failure is caught rather
            // than thrown. It fills dm with the whole display size, system bars included.
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(d, dm);
            is[0] = dm.heightPixels;
            is[1] = dm.widthPixels;
            return is;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the reflective call throws, the real size from getScreenHeight and getScreenWidth is
        // returned instead.
        return new int[]{getScreenHeight(ctx), getScreenWidth(ctx)};
    }
    //得到手机真实的高度
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        int currentapiVersion = Build.VERSION.SDK_INT;
        Display d = windowManager.getDefaultDisplay();
        // getRealSize exists from API 17 onward and counts system decor, and older releases fall
        // back to getSize, which leaves it out.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(point);
        } else {
            d.getSize(point);
        }
        return point.y;

    }

    /**
     * Reads the platform dimen navigation_bar_height. It gives 0 when the resource is absent or
     * reading it throws, and it does not check whether a navigation bar is actually shown.
     */
    public static int getVirtualHeight(Context ctx) {
        int virtualHeight = 0;
        try {
            Resources resources = ctx.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                virtualHeight = resources.getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualHeight;
    }

    //根据含有导航高度的高度和非导航高度 获得准确的某一页全面的高度
    public static int getBottomHight(Context context) {
        // The application context is used for the measurements, while the passed context is kept
        // for the Activity check.
        Context ctx = context.getApplicationContext();
        int hasVirtual = getScreenHeight(ctx);
        int[] noVirtual = AndroidScreenUtil.getScreenHeightWidth(ctx);
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(ctx);
        // h1 is the real height minus the usable height, and h takes the status bar off that. For
        // example, 2400 real, 2200 usable and an 80 status bar give h1 = 200 and h = 120.
        int h1 = hasVirtual - noVirtual[0];
        int h = h1 - statusBarHeight;
        // The height is rebuilt from the real height only when h is at least 10 pixels away both
        // from 0 and from the navigation bar height. Otherwise the usable height is returned. With
        // h = 120 and a 120 navigation bar, the second test fails and 2200 comes back.
        if (Math.abs(h) >= 10 && Math.abs(h - WidgetUtil.getNavigationBarHeight(ctx)) >= 10) {
            int vir = 0;
            // On a folded device, when an Activity was passed, the navigation bar height is read
            // through that Activity rather than the application context.
            if(context instanceof Activity &&
                DeviceInfo2.isFolded(ctx)){
                vir = WidgetUtil.getNavigationBarHeight(context);
            }else if (WidgetUtil.checkDeviceHasNavigationBar(ctx)) {
                vir = WidgetUtil.getNavigationBarHeight(ctx);
            }
            // For example, 2400 real, an 80 status bar and a 130 navigation bar give 2190.
            return hasVirtual - statusBarHeight - vir;
        }
        return noVirtual[0];
    }

    //获取非全屏高度
    public static int[] getScreenHeightWidth(Context ctx) {
        // getMetrics reports the area apps can use, so system bars may be left out. Slot 0 is the
        // height and slot 1 the width.
        int[] is = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        is[0] = dm.heightPixels;
        is[1] = dm.widthPixels;
        return is;
    }

    //得到手机屏幕的宽度
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        int currentapiVersion = Build.VERSION.SDK_INT;
        Display display = wm.getDefaultDisplay();
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.x;
    }

    //得到手机状态栏的高度
    public static int getStatusBarHeight(Context context) {
        // The public resource lookup is used only when the app targets API 30 or later and also
        // runs on it. Otherwise the hidden internal R.dimen class is read by reflection.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if ((targetSdkVersion >= Build.VERSION_CODES.R) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
            return height;
        } else {
            try {
                // The hidden field's string form is parsed as a resource ID and resolved to
                // pixels. Any reflective failure falls through to return 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                return context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    public static int getWithOfCurrentWindow(Context ctx) {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 30 the current window's bounds are used, which can be narrower than the display
        // in multi-window mode. Earlier releases measure the whole display.
        if (currentapiVersion >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            return bounds.width();
        } else if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && currentapiVersion < Build.VERSION_CODES.R) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static boolean isShowStatusBar(Context context) {
        int[] noNavigationbarHeight = AndroidScreenUtil.getDisplayHeightWidth(context);//无论是否有导航栏，都可获得的屏幕高度
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(context);//状态栏高度
        int hasNavigationbarHeight = AndroidScreenUtil.getScreenHeightWidth(context)[0];//实际高度--排除导航栏但包含状态栏高度

        // The status bar counts as shown when the gap between the real height and the usable
        // height equals the status bar height. This is checked directly, or after taking the
        // navigation bar height off the real height. For example, real 2400, usable 2200,
        // navigation 120 and status 80 pass the first test, since 2400 - 120 - 2200 = 80.
        if (((noNavigationbarHeight[0] - AndroidScreenUtil.getVirtualHeight(context)) - hasNavigationbarHeight == statusBarHeight) || (noNavigationbarHeight[0] - hasNavigationbarHeight) == statusBarHeight) {
            return true;
        }
        return false;
    }

}
