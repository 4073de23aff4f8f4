/*
 * Resolves single attributes from a context's current theme and reads the font scale from a
 * configuration. Each getter wraps attrs[pos] in a one-element array, resolves it through the
 * theme, reads index 0 as a resource id, color or drawable, and recycles the TypedArray before
 * returning.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * description ：主题工具类，用于解析一些常用的主题属性
 */
public class ThemeUtil {
    private ThemeUtil() {

    }

    public static float getFontSize(Configuration mConfiguration) {
        // The caller's configuration is copied into a fresh one with updateFrom, so the caller's
        // object is left unchanged.
        Configuration _configuration = new Configuration();
        _configuration.updateFrom(mConfiguration);
        return _configuration.fontScale;
    }

    /*
     * 获取相应属性值的资源值
     */
    public static int getThemeStyleResId(Context context, int[] attrs, int pos) {
        int[] array = new int[]{attrs[pos]};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(array);
        // Returns 0 when the attribute is not set or does not point to a resource.
        int value = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return value;
    }

    /*
     * 获取相应属性值的颜色值
     */
    public static int getThemeStyledColor(Context context, int[] attrs, int pos) {
        int[] array = new int[]{attrs[pos]};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(array);
        int colorValue = typedArray.getColor(0, 0xff000000);// 0xff000000 是默认颜色
        typedArray.recycle();
        return colorValue;
    }

    /*
     * 获取相应属性值的drawable值
     */
    public static Drawable getThemeStyledDrawable(Context context, int[] attrs, int pos) {
        int[] array = new int[]{attrs[pos]};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(array);
        // Can be null when the attribute is not set in the theme.
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

}
