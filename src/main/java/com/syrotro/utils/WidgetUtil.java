/*
 * Reports where the default display's navigation bar sits and how large it is.
 * getNavigationBarStatus first asks checkDeviceHasNavigationBar whether a bar exists at all. It
 * then compares the size the app may use (getAppUsableScreenSize) with the full physical size
 * (getRealScreenSize), together with the display rotation, to place the bar. The static methods
 * keep no state, and the lazily made singleton has no fields.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class WidgetUtil {
    /**
     * Positions returned by getNavigationBarStatus; it returns -1 when there is no bar or no side
     * is short of space.
     */
    public  static  final  int   TYPE_NAVIGATION_BAR_BOTTOM=1;
    public  static  final  int   TYPE_NAVIGATION_BAR_RIGHT=2;
    public  static  final  int   TYPE_NAVIGATION_BAR_LEFT=3;

    private static final String TAG = "WidgetUtil";
    private static WidgetUtil sInstance;
    private static final Object syncLock = new Object();


    private WidgetUtil() {

    }

    /**
     * Starts from the framework's config_showNavigationBar resource. The system property
     * qemu.hw.mainkeys then overrides it: "1" means no bar and "0" means a bar. Any other value,
     * or a failed reflective lookup, keeps the resource's answer.
     */
    public static boolean checkDeviceHasNavigationBar(Context ctx){
        boolean hasNavigationBar = false;
        Resources rs = ctx.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is hidden API, so it is reached by reflection; the class passed to
            // invoke is ignored because get is static.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * @return 应用可用空间
     *
     */
    public static Point getAppUsableScreenSize(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    public static WidgetUtil getInstance() {
        if (sInstance == null) {
            // Checked again inside the lock so that two threads passing the first check together
            // still create only one instance.
            synchronized (syncLock) {
                if (sInstance == null) {
                    sInstance = new WidgetUtil();
                }
            }
        }
        return sInstance;
    }


    public static int getNavigationBarHeight(Context context) {
        int navBarHeight = 0;
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        //获取NavigationBar的高度
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // An id of 0 means the framework has no such dimen, and the height then stays 0. The
        // height is reported even when no bar is shown.
        if (resourceId > 0) {
            navBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navBarHeight;
    }


    /***
     * @return 返回导航栏状态或位置
     *
     */
    public static int getNavigationBarStatus(Context context) {
        if (!checkDeviceHasNavigationBar(context)) {
            return -1;
        }
        Point usableScreenSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // A narrower usable width means the bar takes a side. Rotation 1 puts it right and 3 puts
        // it left; other rotations default to right. For example, real 2400x1080 and usable
        // 2270x1080 at rotation 1 gives RIGHT.
        if (usableScreenSize.x < realScreenSize.x) {
            if (rotation == 1){
                return TYPE_NAVIGATION_BAR_RIGHT;
            }
            if (rotation == 3){
                return TYPE_NAVIGATION_BAR_LEFT;
            }
            return TYPE_NAVIGATION_BAR_RIGHT;
        } else if (usableScreenSize.y < realScreenSize.y) {
             // A shorter usable height means a bottom bar, e.g. real 1080x2400 against usable
             // 1080x2270.
             return TYPE_NAVIGATION_BAR_BOTTOM;

        } else {
            return -1;
        }
    }


    /**
     * @return 屏幕实际尺寸
     *
     */
    public  static  Point getRealScreenSize(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize includes the system decorations that getSize leaves out, so the gap between
        // the two measures the bar.
        display.getRealSize(realSize);
        return realSize;
    }

    /** The screen orientation of the context's configuration (Configuration.ORIENTATION_*). */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

}
