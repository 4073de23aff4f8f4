/*
 * Builds weight variants of a variable font file and uses them in place of Typeface.DEFAULT only
 * when system following is off or the link at FONT_PATH names the default font. Built typefaces
 * are cached across threads by path plus variation string.
 */
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;

import java.util.concurrent.ConcurrentHashMap;

import com.torviria.widget.drawable.VLogUtils;

/**
 * @description: 字体字重工具类
 */
@Deprecated
public class VTypefaceUtils {

    private static final String FONT_PATH;

    static {
        // Parses the major number from the release string, so "12" and "12.1" select the vfonts
        // directory, while "11" and "8.1.0" select the fonts directory.
        String release = Build.VERSION.RELEASE;
        String[] parts = release.split("\\.");
        boolean newerThan11;
        try {
            newerThan11 = Integer.parseInt(parts.length > 0 ? parts[0] : release) > 11;
        } catch (NumberFormatException e) {
            // A codename release is not numeric; fall back to the API level (30 is Android 11).
            newerThan11 = Build.VERSION.SDK_INT > 30;
        }
        FONT_PATH = newerThan11
                ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    }

    private static final String DEFAULT_FONT = "DroidSansFallbackBBK";
    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final ConcurrentHashMap<String, Typeface> sTypefacesCache = new ConcurrentHashMap<>();

    @Deprecated
    public static Typeface getCurrentTypeface(int fontWeight, boolean isFollowSystem) {
        // The weight is multiplied by ten for the 'wght' axis, so 70 becomes "'wght' 700".
        String fontConfig = "'wght' " + fontWeight * 10;
        if (!isFollowSystem) {
            return getTypefaceFromPath(HAN_YI_TTF, fontConfig);
        }
        if (isDefaultFont()) {
            return getTypefaceFromPath(HAN_YI_TTF, fontConfig);
        }

        return Typeface.DEFAULT;
    }

    private static Typeface getTypefaceFromPath(String path, String fontConfig) {
        String key = path + fontConfig;
        if (sTypefacesCache.containsKey(key)) {
            return sTypefacesCache.get(key);
        }
        Typeface typeface;
        try {
            // Below API 26 the file is loaded without the variation, yet it is still cached under
            // a key that includes the variation string, so each weight gets its own entry.
            if (Build.VERSION.SDK_INT >= 26) {
                typeface = new Typeface.Builder(path).setFontVariationSettings(fontConfig).build();
            } else {
                typeface = Typeface.createFromFile(path);
            }
            sTypefacesCache.put(key, typeface);
        } catch (Exception e) {
            VLogUtils.e(e.toString());
            typeface = null;
        }
        return typeface;
    }

    private static boolean isDefaultFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return Os.readlink(FONT_PATH).contains(DEFAULT_FONT);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
