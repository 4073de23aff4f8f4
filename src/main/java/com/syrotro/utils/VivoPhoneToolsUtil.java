/*
 * Sizes layouts from their views and adapts text to the system font setting. The two
 * calculateLayoutHeight methods sum each view's height, measured on demand when not laid out yet,
 * plus vertical margins. They then clamp the total to a minimum and, in portrait, to two thirds of
 * the usable screen height. getSysLevel reads the font-scale table from a system property through
 * getSystemProperties and caches it. getCurFontLevel maps the configuration's fontScale onto that
 * table, and resetFontsizeIfneeded uses both to shrink TextView sizes down to a caller's limit
 * level.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.FontHelper;

import com.syrotro.architecture.tools.ScreenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoPhoneToolsUtil {
    private final static String TAG = "LoneLY";
    /**
     * Tolerance added to each table scale, so float rounding of fontScale does not push it into
     * the next level.
     */
    private final static float FONT_SCALE_THRESHLOD = 0.001f;

    /**
     * 计算布局高度，竖屏时不超过屏幕可用高度的三分之二
     */
    public static int calculateLayoutHeight(Context context, View[] views, int minHeight) {
        int height = 0;
        int res = 0;
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                continue;
            }
            // A ViewGroup contributes only its top and bottom margins, not its own height. Every
            // counted view's layout params must be MarginLayoutParams.
            if (view instanceof ViewGroup) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                height += params.topMargin + params.bottomMargin;
            } else {
                ViewGroup.MarginLayoutParams params;
                int viewHeight = 0;
                if (view instanceof TextView) {
                    TextView textview = ((TextView) view);
                    params = (ViewGroup.MarginLayoutParams) ((TextView) view).getLayoutParams();
                    viewHeight = textview.getHeight();

                    // A height of 0 means the view is not laid out yet; measure(0, 0) passes
                    // UNSPECIFIED specs so the view reports the height it wants.
                    if (viewHeight == 0) {
                        textview.measure(0, 0);
                        viewHeight = textview.getMeasuredHeight();
                    }
                } else {
                    params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    int measuredHeight = view.getHeight();
                    if (measuredHeight == 0) {
                        view.measure(0, 0);
                        measuredHeight = view.getMeasuredHeight();
                    }
                    viewHeight = measuredHeight;
                }
                height += viewHeight + params.topMargin + params.bottomMargin;
            }
        }
        // Two thirds of the screen height, minus the navigation bar when getNavigationBarStatus
        // returns 1. Division comes first, so 2000 gives 666 * 2 = 1332.
        int maxH = (ScreenUtils.getScreenHeight() -
                (WidgetUtil.getNavigationBarStatus(context) == 1
                        ? WidgetUtil.getNavigationBarHeight(context) : 0))
                / 3 * 2;
        // Portrait clamps to maxH while landscape keeps the full height. minHeight applies only
        // when the total is at most maxH, so a minHeight above maxH can be returned.
        if (height > maxH) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                res = height;
            } else {
                res = maxH;
            }
        } else if (height > minHeight) {
            res = height;
        } else {
            res = minHeight;
        }
        return res;
    }

    /**
     * 计算布局高度，只统计可见控件
     * show时还没有加载宽高，会导致宽高一直为0，该控件不参与计算
     */
    public static int calculateLayoutHeight2(Context context, View[] views, int minHeight) {
        int height = 0;
        int res = 0;
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                continue;
            }
            if (view instanceof ViewGroup) {
                if (view.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    height += params.topMargin + params.bottomMargin;
                }
            } else {
                ViewGroup.MarginLayoutParams params;
                int viewHeight = 0;
                if (view instanceof TextView) {
                    if (view.getVisibility() == View.VISIBLE) {
                        TextView textview = ((TextView) view);
                        params = (ViewGroup.MarginLayoutParams) ((TextView) view).getLayoutParams();
                        viewHeight = textview.getHeight();

                        if (viewHeight == 0) {
                            textview.measure(0, 0);
                            viewHeight = textview.getMeasuredHeight();
                        }
                    } else {
                        continue;
                    }
                } else {
                    if (view.getVisibility() == View.VISIBLE) {
                        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        int measuredHeight = view.getHeight();
                        if (measuredHeight == 0) {
                            view.measure(0, 0);
                            measuredHeight = view.getMeasuredHeight();
                        }
                        viewHeight = measuredHeight;
                    } else {
                        continue;
                    }
                }
                height += viewHeight + params.topMargin + params.bottomMargin;
            }
        }
        int maxH = (ScreenUtils.getScreenHeight() -
                (WidgetUtil.getNavigationBarStatus(context) == 1
                        ? WidgetUtil.getNavigationBarHeight(context) : 0))
                / 3 * 2;
        if (height > maxH) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                res = height;
            } else {
                res = maxH;
            }
        } else if (height > minHeight) {
            res = height;
        } else {
            res = minHeight;
        }
        return res;
    }

    /**
     * 当前系统设置字体大小等级， 字体等级 标准   中   大    特大
     * 字体倍数（BotaV2)  0.9     1.0    1.12  1.25/1.54/1.88
     */
    private static int getCurFontLevel(Context context) {
        int level = 0; //0表示未初始化,等级1-3对应standard,big和large
        float curScale = context.getResources().getConfiguration().fontScale;
        float[] scales = getSysLevel();
        // Picks the 1-based index of the first table scale that fontScale stays below once the
        // tolerance is added. With the fallback table, 1.0 gives level 3 since 1.0 < 1.001. A
        // scale beyond the whole table leaves 0, which becomes 3.
        for (int i = 0; i < scales.length; i++) {
            if (curScale < (scales[i] + FONT_SCALE_THRESHLOD)) {
                level = i + 1;
                break;
            }
        }

        if (level == 0) {
            level = 3;
        }

        return level;
    }

    /**
     * Filled on the first getSysLevel call and reused afterwards, even when it holds the fallback
     * table.
     */
    private static float[] sSysFontLevel;

    public static float[] getSysLevel() {

        if (sSysFontLevel != null) {
            return sSysFontLevel;
        }

        try {

            String scales = getSystemProperties("persist.vivo.font_size_level");
            Log.d(TAG, "getSysLevel: " + scales);

            if (scales != null) {
                // The property is split on ';' into floats; any entry that fails Float.parseFloat
                // throws, and the catch leads to the fallback table.
                String[] scaleStr = scales.split(";");
                // 0.86;0.93;1.0;1.125;1.25;1.35;1.5;1.8

                sSysFontLevel = new float[scaleStr.length];

                for (int i =0; i<scaleStr.length; i++) {
                    sSysFontLevel[i] = Float.parseFloat(scaleStr[i]);
                }
                return sSysFontLevel;
            }


        } catch (Exception e) {
            Log.e(TAG, "getSysLevel error=" + e.getMessage());
        }

        // Used when the property is null or does not parse.
        sSysFontLevel = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};

        return sSysFontLevel;
    }

    public static String getSystemProperties(String key) {
        try {
            // Calls the hidden android.os.SystemProperties.get(String) reflectively; any failure
            // is logged and yields null.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", new Class<?>[]{String.class});
            method.setAccessible(true);
            return (String) method.invoke(null, new Object[]{key});
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
        }
        return null;
    }


    public static boolean resetFontsizeIfneeded(Context context, TextView tv, int limitLevel) {
        // A null view returns false without reading font levels.
        if (tv != null) {
            List<TextView> tmpList = new ArrayList<>();
            tmpList.add(tv);
            return resetFontsizeIfneeded(context, tmpList, limitLevel);
        }

        return false;
    }

    public static boolean resetFontsizeIfneeded(Context context, List<TextView> tvList, int limitLevel) {
        try {
            int currentLevel = getCurFontLevel(context);
            float[] levels = getSysLevel();

            // Requires a positive limit below the current level and a current level within the
            // table, which keeps both level - 1 indices in range.
            if (limitLevel > 0 && currentLevel > limitLevel && currentLevel > 0
                    && currentLevel <= levels.length && tvList != null) {
                for (TextView tv : tvList) {
                    // Rescales from the current level's scale to the limit's, e.g. 50 px at 1.25
                    // with limit scale 1.0 gives 40 px. Each call rescales the present size again,
                    // so repeated calls keep shrinking it.
                    float limitSize = (tv.getTextSize() / levels[currentLevel - 1]) * levels[limitLevel - 1];
                    Log.d(TAG, "need limt font size, current sys level=" + currentLevel + ", limit level=" + limitLevel
                            + ", current size=" + tv.getTextSize() + ", limit size=" + limitSize);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                }
                // Returns true once the condition holds, even for an empty list. An exception
                // returns false and may leave earlier views already resized.
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }
    /**
     * 设置弹窗字体加粗
     * @param textView 文字渲染对象
     * @param fontlevel 字重
     */
    public static void setFontWeight(TextView textView,int fontlevel){
        if (textView==null) {
            return;
        }
        // Below API 26 the view keeps its typeface and nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Typeface typeface = FontHelper.getSystemTypeface(
                    textView.getContext(),
                    fontlevel,
                    Typeface.NORMAL,
                    false,
                    false);
            textView.setTypeface(typeface);
        }
    }
}
