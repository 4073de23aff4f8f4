/*
 * A single, eagerly created facade that forwards theme-icon, global-theme, colour, font and
 * ROM-version settings to the static VThemeIconUtils, VGlobalThemeUtils, VTextWeightUtils and
 * VRomVersionUtils helpers. Every setter returns the same instance, so calls can be chained from
 * getInstance. The settings themselves are kept by those helpers; the manager holds only the
 * instance and a tag string.
 */
package com.torviria.core;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashMap;

public class TorviRiaWidgetManager {
    private static final String TAG = "TorviRiaWidgetManager";
    /**
     * Created when the class is loaded, so getInstance needs no locking and always returns this
     * one object.
     */
    private static final TorviRiaWidgetManager sInstance = new TorviRiaWidgetManager();

    public static TorviRiaWidgetManager getInstance() {
        return sInstance;
    }

    // 构造函数私有化,不允许构造实例
    private TorviRiaWidgetManager(){}
    /**
     * 使用应用数据初始化套餐图标
     * @param themeIconListenerUri     深拷贝前的uri
     * @param themeIconListenerCopyUri 深拷贝后的uri
     * @param supportThemeIconUri      进行判断桌面是否支持深拷贝套餐图标的uri
     * @param packages                 包信息
     * @param error_value              获取异常或者不支持时候的返回值
     * @param black_color_value        无法获取到高对比模式时的返回值
     */
    public TorviRiaWidgetManager initThemeIcon(int themeIconListenerUri, int themeIconListenerCopyUri, int supportThemeIconUri, int[] packages, int error_value, int black_color_value) {
        // All six values are forwarded unchanged. The instance returned is the shared singleton,
        // which is identical to this.
        VThemeIconUtils.initWithAppData(themeIconListenerUri, themeIconListenerCopyUri, supportThemeIconUri, packages, error_value, black_color_value);
        return sInstance;
    }

    /**
     * 初始化套餐图标监听
     *
     * @param ThemeIconListenerUri     深拷贝前的uri
     * @param ThemeIconListenerCopyUri 深拷贝后的uri
     * @param SupportThemeIconUri      进行判断桌面是否支持深拷贝套餐图标的uri
     */
    public TorviRiaWidgetManager initThemeIcon(Object ThemeIconListenerUri, Object ThemeIconListenerCopyUri, Object SupportThemeIconUri) {
        // The Object-typed variant differs from the int variant: it forwards only the three URI
        // arguments, without package data or fallback values.
        VThemeIconUtils.init(ThemeIconListenerUri, ThemeIconListenerCopyUri, SupportThemeIconUri);
        return sInstance;
    }

    /**
     * 释放初始化UriMatcher对象
     */
    public TorviRiaWidgetManager releaseThemeIconListener() {
        // Forwards to VThemeIconUtils.release; the listener comes back through one of the
        // initThemeIcon overloads.
        VThemeIconUtils.release();
        return sInstance;
    }

    /**
     * @param init 是否初始化套餐监听，否则不带监听初始化
     */
    public TorviRiaWidgetManager initThemeIcon(boolean init) {
        // true calls the same init as the three-argument overload, with all three URIs null. false
        // takes a separate path that starts without a listener.
        if (init) {
            VThemeIconUtils.init(null, null, null);
        } else {
            VThemeIconUtils.initWithoutListener();
        }
        return sInstance;
    }

    /**
     * 设置是否适配全局主题
     */
    public TorviRiaWidgetManager setAdaptedGlobalTheme(boolean adaptedGlobalTheme) {
        VGlobalThemeUtils.setAdaptedGlobalTheme(adaptedGlobalTheme);
        return sInstance;
    }

    /**
     * 设置桌面主色调，这个颜色会影响图标一些颜色的获取
     */
    public TorviRiaWidgetManager setThemeMainColor(int mainColor) {
        // The single-argument form does not pass a dark-mode flag; use the two-argument overload
        // to set one.
        VThemeIconUtils.setThemeMainColor(mainColor);
        return sInstance;
    }

    /**
     * 设置桌面主色调，这个颜色会影响图标一些颜色的获取
     */
    public TorviRiaWidgetManager setThemeMainColor(int mainColor, boolean isDark) {
        VThemeIconUtils.setThemeMainColor(mainColor, isDark);
        return sInstance;
    }

    /**
     * 设置桌面主色调列表，这个列表会影响图标一些颜色的获取
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> colorList) {
        // The map is handed over as given; this class neither copies nor checks it.
        VThemeIconUtils.setThemeColorList(colorList);
        return sInstance;
    }

    /**
     * 设置桌面主色调列表，这个列表会影响图标一些颜色的获取
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> colorList, boolean isDark) {
        VThemeIconUtils.setThemeColorList(colorList, isDark);
        return sInstance;
    }

    /**
     * 设置桌面主色调和桌面主色调列表，这两个会影响图标一些颜色的获取
     */
    public TorviRiaWidgetManager setThemeColor(int mainColor, HashMap<String, Integer> themeColorList, boolean isDark) {
        // The main colour is set before the list, and both receive the same isDark value. It is
        // equivalent to calling the two isDark setters in that order.
        VThemeIconUtils.setThemeMainColor(mainColor, isDark);
        VThemeIconUtils.setThemeColorList(themeColorList, isDark);
        return sInstance;
    }

    /**
     * 设置是否跟随系统主色调
     */
    public TorviRiaWidgetManager setFollowSystemColor(boolean adaptedGlobal) {
        VThemeIconUtils.setFollowSystemColor(adaptedGlobal);
        return sInstance;
    }

    /**
     * 设置是否跟随系统圆角
     */
    public TorviRiaWidgetManager setFollowSystemFillet(boolean adaptedGlobal) {
        VThemeIconUtils.setFollowSystemFillet(adaptedGlobal);
        return sInstance;
    }


    /**
     * 设置是否字体跟随系统动态字体
     *
     * @param followSystemFontSize   是否字体大小跟随系统
     * @param followSystemFontWeight 是否字重跟随系统
     */
    public TorviRiaWidgetManager setFollowSystemFont(boolean followSystemFontSize, boolean followSystemFontWeight) {
        // Sets both font behaviours in one call. The two methods below change only one of them
        // each.
        VTextWeightUtils.setFollowSystemFont(followSystemFontSize, followSystemFontWeight);
        return sInstance;
    }

    /**
     * 设置是否字体跟随系统字体大小
     *
     * @param followSystemFont 是否字体大小跟随系统
     */
    public TorviRiaWidgetManager setFollowSystemFontSize(boolean followSystemFont) {
        VTextWeightUtils.setFollowSystemFontSize(followSystemFont);
        return sInstance;
    }

    /**
     * 设置是否字体跟随系统字重
     *
     * @param followSystemFont 是否字重跟随系统
     */
    public TorviRiaWidgetManager setFollowSystemFontWeight(boolean followSystemFont) {
        VTextWeightUtils.setFollowSystemFontWeight(followSystemFont);
        return sInstance;
    }

    /**
     * 设置rom版本
     *
     * @param romVersion 需要使用到的rom版本的伪装值
     */
    public TorviRiaWidgetManager setMergedRomVersion(float romVersion) {
        // The float is passed straight to VRomVersionUtils. Nothing here validates the value or
        // restores the previous one.
        VRomVersionUtils.setMergedRomVersion(romVersion);
        return sInstance;
    }
}
