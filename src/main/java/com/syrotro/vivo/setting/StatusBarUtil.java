/*
 * Status bar helpers for a Window. They switch the status bar icons between dark and light, either
 * through vendor-specific flags reached by reflection or through the API 23 light-status-bar flag,
 * and they read system bar heights from framework dimension resources. They also save and restore
 * translucency state as an Object whose shape depends on the API level. createTranslucentStatus
 * and getTranslucentStatus produce values that setTranslucentStatus accepts: an int[3] on API 21
 * and above, a Boolean on 19 and 20, and null below.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar util
 */
@SuppressWarnings("unused")
public class StatusBarUtil {

    /**
     * 类型:miui
     */
    public static final int TYPE_MIUI = 0;
    /**
     * 类型:flyme
     */
    public static final int TYPE_FLYME = 1;
    /**
     * 类型:M
     */
    public static final int TYPE_M = 3;

    /**
     * Limits type arguments to the three constants at compile time; with SOURCE retention, nothing
     * of it remains at runtime.
     */
    @IntDef({TYPE_MIUI, TYPE_FLYME, TYPE_M})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param window 窗口对象
     * @param type   系统类型 m , miui,flyme,
     * @param dark   是否黑色
     */
    public static boolean setStatusBarFontIconDark(Window window, @ViewType int type, boolean dark) {
        // TYPE_M and any unlisted value both take the common path.
        switch (type) {
            //miui
            case TYPE_MIUI:
                return setMiuiUI(window, dark);
            //flyme
            case TYPE_FLYME:
                return setFlymeUI(window, dark);
            //android6.0
            case TYPE_M:
            default:
                return setCommonUI(window, dark);
        }
    }

    /**
     * Reads a flag constant from a hidden LayoutParams class and calls the window's
     * setExtraFlags(value, mask) by reflection. Returns false if any class, field or method is
     * missing.
     */
    public static boolean setMiuiUI(Window window, boolean dark) {
        boolean result = false;
        try {
            Class clazz = window.getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            //开启让miui状态栏字体变黑
            //关闭 清除该标志位即可
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                // Passing 0 as the value with the flag as the mask clears only that bit.
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
            result = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    /**
     * Uses reflection on two extra fields of WindowManager.LayoutParams, a bit constant and a
     * per-window flag word. It sets or clears the bit and then reapplies the attributes, returning
     * false when either field does not exist.
     */
    public static boolean setFlymeUI(Window window, boolean dark) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is read with a null receiver, as for a static field, while the flag word is
            // read from this window's own params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                // Example: a value of 0b0100 with a bit of 0b0001 becomes 0b0101 when dark and
                // stays 0b0100 when light.
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requires API 23. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark icons on a light bar, so
     * dark=true sets it. Returns false below 23 or when there is no decor view.
     */
    public static boolean setCommonUI(Window window, boolean dark) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            if (decor != null) {
                //文字颜色管控
                int uiOptions = decor.getSystemUiVisibility();
                if (dark) {
                    uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // Writes only when the flags changed, avoiding a redundant visibility update.
                if (decor.getSystemUiVisibility() != uiOptions) {
                    decor.setSystemUiVisibility(uiOptions);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Both height getters look up a framework dimension resource by name and return 0 when its id
     * is not found.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /******************************沉浸式******************************/

    /**
     * 创建透明状态栏的默认值
     */
    public static Object createTranslucentStatus() {
        // The int[3] has the same layout that getTranslucentStatus produces: system UI flags, a
        // 1/0 switch for drawing system bar backgrounds, and the status bar color. Here these are
        // layout-stable plus layout-fullscreen, backgrounds on, and a transparent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new int[]{
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                    1, Color.TRANSPARENT
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return null;
    }

    /**
     * 获取透明状态栏档值
     */
    public static Object getTranslucentStatus(Window window) {
        // Snapshot of the current state in the same shape, so it can later be passed back to
        // setTranslucentStatus to restore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams lp = window.getAttributes();
            return new int[]{
                    window.getDecorView().getSystemUiVisibility(),
                    ((lp.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) ==
                            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) ? (byte) 1 : 0,
                    window.getStatusBarColor()
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return null;
    }

    /**
     * 设置透明状态栏，与布局全屏冲突(不会自动沉浸状态栏)
     */
    public static void setTranslucentStatus(@NonNull Window window) {
        // Applies the defaults from createTranslucentStatus.
        setTranslucentStatus(window, createTranslucentStatus());
    }

    /**
     * 设置透明状态栏，与布局全屏冲突(不会自动沉浸状态栏)
     */
    public static void setTranslucentStatus(Window window, @Nullable Object info) {
        // From API 28 on, this does nothing, whatever info holds.
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && info instanceof int[]) {
            // API 23 leaves the window unchanged even when given a valid int[].
            if (Build.VERSION.SDK_INT == 23) {
                // Not support
            } else {
                int[] tmp = (int[]) info;
                window.getDecorView().setSystemUiVisibility(tmp[0]);
                // Only exactly 1 turns the background flag on; any other value clears it.
                if (tmp[1] == 1) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                window.setStatusBarColor(tmp[2]);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && info instanceof Boolean) {
            // On API 19 and 20, a Boolean toggles FLAG_TRANSLUCENT_STATUS. A null info, or one of
            // the wrong type for the running API, changes nothing.
            if ((boolean) info) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 状态栏字体设置黑色，仅支持Android 6.0及以上
     *
     * @param window 窗口对象
     * @param dark   是否黑色
     */
    public static boolean setStatusBarDarkTheme(Window window, boolean dark) {
        // Always takes the common path. It returns true on API 23 and above without checking the
        // result of setStatusBarFontIconDark, and false below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarFontIconDark(window, TYPE_M, dark);
                return true;
            }
        }
        return false;
    }
}
