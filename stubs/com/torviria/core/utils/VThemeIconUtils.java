package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.HashMap;

/**
 * Stand-in for the maker's UI library theme helper. The maker's system publishes a colour
 * scheme and a corner ("fillet") level that widgets may follow; this system publishes none, so
 * the system colour mode is off, no system colour is known (-1) and the fillet level is the
 * default 1. The main colour and named theme colours that the application sets are kept and
 * handed back; the listener set-up calls have no system settings to watch.
 */
public class VThemeIconUtils {

    /** The widgets' own blue, used while the application has set no main colour. */
    private static final int DEFAULT_MAIN_COLOR = 0xFF456FFF;

    private static final int DEFAULT_FILLET_LEVEL = 1;

    public static boolean themeMainColorSet = false;

    private static int sThemeMainColor = DEFAULT_MAIN_COLOR;
    private static final HashMap<String, Integer> sThemeColors = new HashMap<>();
    private static boolean sFollowSystemColor = true;
    private static boolean sFollowSystemFillet = true;

    /** Receives the colours a widget is to take; see setSystemColorOS4. */
    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);

        void setViewDefaultColor();
    }

    public static void init(Object themeIconListenerUri, Object themeIconListenerCopyUri, Object supportThemeIconUri) {
        // the system publishes no theme icon settings to listen to
    }

    public static void initWithAppData(int themeIconListenerUri, int themeIconListenerCopyUri, int supportThemeIconUri,
                                       int[] packages, int errorValue, int blackColorValue) {
        // as init: nothing to listen to
    }

    public static void initWithoutListener() {
    }

    public static void release() {
    }

    public static void setThemeMainColor(int mainColor) {
        setThemeMainColor(mainColor, false);
    }

    public static void setThemeMainColor(int mainColor, boolean isDark) {
        sThemeMainColor = mainColor;
        themeMainColorSet = true;
    }

    public static int getThemeMainColor() {
        return sThemeMainColor;
    }

    public static int getThemeMainColor(Context context) {
        return sThemeMainColor;
    }

    public static void setThemeColorList(HashMap<String, Integer> colorList) {
        setThemeColorList(colorList, false);
    }

    public static void setThemeColorList(HashMap<String, Integer> colorList, boolean isDark) {
        sThemeColors.clear();
        if (colorList != null) {
            sThemeColors.putAll(colorList);
        }
    }

    /** The named colour from the application's list, else the given default. */
    public static int getThemeColor(Context context, String name, int defaultColor) {
        Integer color = sThemeColors.get(name);
        return color != null ? color : defaultColor;
    }

    public static void setFollowSystemColor(boolean follow) {
        sFollowSystemColor = follow;
    }

    public static boolean getFollowSystemColor() {
        return sFollowSystemColor;
    }

    public static void setFollowSystemFillet(boolean follow) {
        sFollowSystemFillet = follow;
    }

    public static boolean getFollowSystemFillet() {
        return sFollowSystemFillet;
    }

    public static boolean isSystemColorModeEnable() {
        return getSystemColorMode() >= 1;
    }

    /** 0: the system publishes no colour scheme. */
    public static int getSystemColorMode() {
        return 0;
    }

    /** -1: no system colour known. */
    public static int getSystemPrimaryColor() {
        return -1;
    }

    public static int getSystemFilletLevel() {
        return DEFAULT_FILLET_LEVEL;
    }

    /** The resource of the current fillet level (0 to 3). */
    public static int getSystemFilletRadiusResIdByLevel(int level0, int level1, int level2, int level3) {
        switch (sFollowSystemFillet ? getSystemFilletLevel() : DEFAULT_FILLET_LEVEL) {
            case 0:
                return level0;
            case 2:
                return level2;
            case 3:
                return level3;
            default:
                return level1;
        }
    }

    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A black scheme: the scheme's primary colours (indexes 1 and 2) are black.
     */
    public static boolean isBlackSystemColor(int[] colors) {
        return colors != null && colors.length > 2 && colors[1] == Color.BLACK && colors[2] == Color.BLACK;
    }

    /**
     * The night form of a colour from the system's night palette; this system has none, so the
     * colour stays as it is.
     */
    public static int changeToNightModeColor(int color) {
        return color;
    }

    /**
     * Gives the widget its colours: a system UI older than 14 takes its pre-14 style, else the
     * widget keeps its defaults (this system publishes no colour scheme to follow).
     */
    public static void setSystemColorOS4(Context context, boolean followSystemColor, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        float romVersion = VRomVersionUtils.getMergedRomVersion(context);
        if (romVersion > 0f && romVersion < 14.0f) {
            callback.setSystemColorRom13AndLess(romVersion);
        } else {
            callback.setViewDefaultColor();
        }
    }
}
