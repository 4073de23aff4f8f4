/*
 * Chooses and applies typefaces for text weights. When possible it uses a variable font file whose
 * 'wght', 'wdth' and 'opsz' axes are set from the requested values, and otherwise falls back to
 * Typeface.DEFAULT or DEFAULT_BOLD. There are two weight scales: an older one of about 10 to 95
 * and a newer one of 10 to 80, used while isNewTextWeight holds. The entry points convert between
 * the scales and then funnel into the three-argument getHanYiTypeface. Results depend on the link
 * at FONT_PATH, read on each call, and on process-wide follow-system flags.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import com.torviria.widget.drawable.VLogUtils;

/**
 * @description: 字体粗细的工具类
 */
public class VTextWeightUtils {

    private static final String TAG = "TextWeightUtils";
    private static final String DEFAULT_FONT = "DroidSansFallbackBBK";
    /**
     * Shared by all callers, with keys made of the font path followed by the variation string.
     * Failed builds are never stored, so they are retried on the next request.
     */
    private static final ConcurrentHashMap<String, Typeface> TYPEFACE_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>();
    /**
     * Filled lazily by getHanYi. After a failed load it stays null, so the next call tries the
     * load again.
     */
    private static Typeface HAN_YI = null;

    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";

    private static final String VIVO_QIHEI_FONT = "vivo旗黑";

    /**
     * Chosen once at class load from the API level: above 30 the link is read from the vfonts
     * directory, otherwise from the fonts directory.
     */
    private static final String FONT_PATH = Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    private static final String HAN_YI_HEI_TTF = "system/fonts/HYLiLiangHeiJ.ttf";
    /**
     * Read once at class load and set to 550 when the property is absent. It is the divisor of the
     * system-weight ratio in the five-argument getHanYiTypeface.
     */
    private static final int DEFAULT_WEIGHT = VSystemPropertiesUtils.get("persist.vivo.defaultsize", 550);
    private static Typeface weight60 = null;
    /**
     * Both flags are process-wide and default to true. The one-argument getHanYiTypeface and
     * getHanYiTypefaceRom14 read them, while the five-argument overload takes its own values.
     */
    private static boolean sFollowSystemFont = true;
    private static boolean sFollowSystemFontWeight = true;

    /**
     * 获取字体
     */
    @Deprecated
    public static Typeface getTextWeight55() {
        return Typeface.DEFAULT;
    }

    /**
     * 获取字体
     */
    @Deprecated
    public static Typeface getTextWeight60() {
        if (weight60 != null) {
            return weight60;
        }
        weight60 = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        return weight60;
    }

    /**
     * 获取字体
     */
    @Deprecated
    public static Typeface getTextWeight65() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * 获取字体
     */
    @Deprecated
    public static Typeface getTextWeight70() {

        // Returns bold when the linked font is neither of the two recognized ones, and also when
        // building the variable font yields null.
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface hanYi = getHanYiTypeface(70);
            if (hanYi == null) {
                return Typeface.DEFAULT_BOLD;
            }
            return hanYi;
        }
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * 获取字体
     */
    @Deprecated
    public static Typeface getTextWeight75() {
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface hanYi = getHanYiTypeface(75);
            if (hanYi == null) {
                return Typeface.DEFAULT_BOLD;
            }
            return hanYi;
        }
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * 获取汉仪的字体
     */
    public static Typeface getHanYi() {
        if (HAN_YI != null) {
            return HAN_YI;
        }
        try {
            HAN_YI = Typeface.createFromFile(HAN_YI_TTF);
        } catch (Exception e) {
            VLogUtils.e(TAG,"create type error", e);
            HAN_YI = null;
        }
        return HAN_YI;
    }

    /**
     * Builds or returns a cached typeface for a path and variation string such as "'wght' 500".
     * From API 26 the variation settings are applied through Typeface.Builder; below that the file
     * is loaded without them, though the key still includes them. Returns null on any exception.
     */
    private static Typeface getTypeface(String path, String fontConfig) {
        String key = path + fontConfig;
        if (TYPEFACE_CONCURRENT_HASH_MAP.containsKey(key)) {
            return TYPEFACE_CONCURRENT_HASH_MAP.get(key);
        }
        Typeface typeface;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // An empty config builds the file at its default instance, which is how
                // HAN_YI_HEI_TTF is loaded.
                if (!fontConfig.isEmpty()) {
                    typeface = new Typeface.Builder(path).setFontVariationSettings(fontConfig).build();
                } else {
                    typeface = new Typeface.Builder(path).build();
                }
            } else {
                typeface = Typeface.createFromFile(path);
            }
            TYPEFACE_CONCURRENT_HASH_MAP.put(key, typeface);
        } catch (Exception e) {
            VLogUtils.d(TAG, "getTypeface exception: " + e.getMessage());
            typeface = null;
        }
        return typeface;
    }

    /**
     * 汉仪 7.5 设置
     *
     * @param textView
     */
    public static void setTextWeight75(TextView textView) {
        setTextWeightCustom(textView, 75);
    }

    /**
     * 汉仪 60 设置
     *
     * @param textView
     */
    public static void setTextWeight60(TextView textView) {
        setTextWeightCustom(textView, 60);
    }

    /**
     * 汉仪 65 设置
     *
     * @param textView
     */
    public static void setTextWeight65(TextView textView) {
        setTextWeightCustom(textView, 65);
    }

    /**
     * 汉仪 70 设置
     *
     * @param textView
     */
    public static void setTextWeight70(TextView textView) {
        setTextWeightCustom(textView, 70);
    }

    /**
     * 汉仪 55 设置
     *
     * @param textView
     */
    public static void setTextWeight55(TextView textView) {
        setTextWeightCustom(textView, 55);
    }

    /**
     * 汉仪 75黑体 设置
     * 简体中文使用汉仪力量黑，其他语言使用75字重
     */
    @Deprecated
    public static void setTextWeight75HanYiLiLiangHei(TextView textView) {
        // Falls back to DEFAULT_BOLD when the linked font is not recognized or getHanYiLiLiang
        // yields null.
        if (textView == null) {
            return;
        }
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiLiLiang(textView.getContext());
            if (typeface == null) {
                typeface = Typeface.DEFAULT_BOLD;
            }
            textView.setTypeface(typeface);
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * 汉仪 自定义字重 设置
     * 这里字重因为照顾控件向前兼容，传入的实际值为汉仪的受控值，即其实真实字重的1/10，取值范围为10-95，此与rom14字重的定义不一致
     *
     * @param textView
     * @param fontWeightArg
     */
    public static void setTextWeightCustom(TextView textView, int fontWeightArg) {
        // On the newer scale the weight is converted first, for example 65 becomes (65 / 10 - 1) *
        // 10 = 50, and the view's text size in sp feeds the 'opsz' axis. This branch can run
        // before the null check because, for a null view, getTextSizeSp returns 0 and
        // setTextWeightRom14 returns early.
        if (isNewTextWeight()) {
            setTextWeightRom14(textView, changeToNewFontWeight(fontWeightArg), getTextSizeSp(textView));
            return;
        }
        if (textView == null) {
            return;
        }
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiTypeface(fontWeightArg);
            if (typeface == null) {
                // Weights of 65 and above fall back to bold. This matches the threshold of 50 on
                // the newer scale, since 65 converts to 50.
                typeface = fontWeightArg >= 65 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            textView.setTypeface(typeface);
        } else {
            textView.setTypeface(fontWeightArg >= 65 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

    }

    /**
     * 是否启用rom14的字重
     */
    public static boolean isNewTextWeight() {
        // True only when getCurrentRomVersion reports 14 or more and FONT_PATH links to the
        // default font. It is evaluated on every call, so it follows changes of the link.
        return VRomVersionUtils.getCurrentRomVersion() >= 14.0f && verifyDefaultFont();
    }

    /**
     * 汉仪 自定义字重 设置
     * 这里字重真实字重变换，即实际值
     *
     * @param textView
     * @param fontWeightArg
     */
    public static void setTextWeightRom14(TextView textView, int fontWeightArg) {
        // Takes a weight on the newer scale. When that scale is off, it maps the weight to the
        // older one, for example 60 to 75, before calling setTextWeightCustom.
        if (isNewTextWeight()) {
            setTextWeightRom14(textView, fontWeightArg, getTextSizeSp(textView));
        } else {
            setTextWeightCustom(textView, changeToOldFontWeight(fontWeightArg));
        }
    }

    /**
     * 汉仪 自定义字重 设置
     * 这里字重真实字重变换，即实际值
     *
     * @param textView
     * @param fontWeightArg
     */
    public static void setTextWeightRom14(TextView textView, int fontWeightArg, int textSizeSp) {
        // This method and the two-argument setTextWeightCustom hand off to each other by the
        // isNewTextWeight result, each forwarding only when that result says the other applies.
        if (!isNewTextWeight()) {
            setTextWeightCustom(textView, changeToOldFontWeight(fontWeightArg));
            return;
        }
        if (textView == null) {
            return;
        }
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiTypefaceRom14(fontWeightArg, textSizeSp);
            if (typeface == null) {
                // The weight here is on the newer scale, so 50 and above fall back to bold.
                typeface = fontWeightArg >= 50 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            textView.setTypeface(typeface);

        } else {
            textView.setTypeface(fontWeightArg >= 50 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * 汉仪 自定义字重 设置
     * 这里字重因为照顾控件向前兼容，传入的实际值为汉仪的受控值，即其实真实字重的1/10，取值范围为10-95，此与rom14字重的定义不一致
     *
     * @param textView
     * @param fontWeightArg
     * @param opticalSize
     */
    public static void setTextWeightCustom(TextView textView, int fontWeightArg, int opticalSize) {
        // opticalSize is used as given instead of being read from the view, and on the older scale
        // it is dropped.
        if (isNewTextWeight()) {
            setTextWeightRom14(textView, changeToNewFontWeight(fontWeightArg), opticalSize);
        } else {
            setTextWeightCustom(textView, fontWeightArg);
        }
    }

    /**
     * 获取汉仪的字体
     *
     * @param fontWeight 字体粗细
     * @return 汉仪的字体
     */
    public static Typeface getHanYiTypeface(int fontWeight) {
        // The newer path passes opticalSize 0, so no 'opsz' axis is set. The older path also
        // passes no width and uses the shared follow-system flags.
        if (isNewTextWeight()) {
            return getHanYiTypefaceRom14(changeToNewFontWeight(fontWeight), 0);
        } else {
            return getHanYiTypeface(fontWeight, 0, 0, sFollowSystemFont, sFollowSystemFontWeight);
        }
    }

    /**
     * 获取汉仪的字体
     *
     * @param value             字体粗细
     * @param fontWidth         字宽
     * @param isFollowSystem    是否跟随系统字号
     * @param isFollowSystemFW  是否跟随系统字重
     */
    @Deprecated
    public static Typeface setHanYiTypeface(int value, int fontWidth, boolean isFollowSystem, boolean isFollowSystemFW) {
        // opticalSize is always 0 here. Only value is converted to the newer scale, and fontWidth
        // is used as given.
        if (isNewTextWeight()) {
            return getHanYiTypeface(changeToNewFontWeight(value), fontWidth, 0, isFollowSystem, isFollowSystemFW);
        } else {
            return getHanYiTypeface(value, fontWidth, 0, isFollowSystem, isFollowSystemFW);
        }
    }

    /**
     * 获取汉仪的字体
     *
     * @param fontWeight 字体粗细
     * @param fontWidth  字宽
     * @param opticalSize  字号
     * @return 汉仪的字体
     */
    private static Typeface getHanYiTypeface(int fontWeight, int fontWidth, int opticalSize) {
        // Builds a comma-separated variation string from the positive arguments only. For example,
        // weight 50, width 1 and size 16 give "'wght' 500,'wdth' 100,'opsz' 16", and weight 65
        // alone gives "'wght' 650".
        String fontConfig = "";
        if (fontWeight > 0) {
            fontConfig = "'wght' " + fontWeight * 10;
        }
        if (fontWidth > 0) {
            // The ternary keeps a leading comma off when width is the first axis written.
            fontConfig = TextUtils.isEmpty(fontConfig) ?
                    fontConfig + "'wdth' " + fontWidth * 100 :
                    fontConfig + ",'wdth' " + fontWidth * 100;
        }
        if (opticalSize > 0) {
            // opsz is clamped to 10..22. A 30 sp text size gives "'opsz' 22", and 8 gives "'opsz'
            // 10".
            if (opticalSize < 10) {
                opticalSize = 10;
            } else if (opticalSize > 22) {
                opticalSize = 22;
            }
            fontConfig = TextUtils.isEmpty(fontConfig) ?
                    fontConfig + "'opsz' " + opticalSize :
                    fontConfig + ",'opsz' " + opticalSize;
        }
        Typeface typeface;
        // With no axis requested, the separate HAN_YI_HEI_TTF file is loaded rather than
        // HAN_YI_TTF, so a weight of 0 with no width or size switches font files.
        if (fontConfig.isEmpty()) {
            typeface = getTypeface(HAN_YI_HEI_TTF, "");
        } else {
            typeface = getTypeface(HAN_YI_TTF, fontConfig);
        }
        return typeface;
    }

    /**
     * 获取汉仪的字体
     *
     * @param fontWeight        字体粗细
     * @param fontWidth         字宽
     * @param opticalSize       字号
     * @param isFollowSystem    是否跟随系统字号
     * @param isFollowSystemFW  是否跟随系统字重
     * @return 汉仪的字体
     */
    public static Typeface getHanYiTypeface(int fontWeight, int fontWidth, int opticalSize, boolean isFollowSystem, boolean isFollowSystemFW) {
        // Without system following, the weight is used as given. With it, the variable font is
        // used only when the linked font is recognized, and the weight is rescaled when weight
        // following is on or the ROM version is 14 or more.
        if (!isFollowSystem) {
            return getHanYiTypeface(fontWeight, fontWidth, opticalSize);
        } else if (!verifyDefaultFont() && !isVivoQiHeiFont()) {
            // 跟随系统字号后，汉仪字体不支持，返回系统默认字体
            return Typeface.DEFAULT;
        } else if (isFollowSystemFW || VRomVersionUtils.getCurrentRomVersion() >= 14.0f) {
            // 按系统字重与默认字重的比例换算字重
            int realFontWeight = (int) (fontWeight * ((float) VSystemPropertiesUtils.get("persist.system.vivo.fontsize", DEFAULT_WEIGHT) / DEFAULT_WEIGHT));
            return getHanYiTypeface(realFontWeight, fontWidth, opticalSize);
        } else {
            return getHanYiTypeface(fontWeight, fontWidth, opticalSize);
        }
    }

    /**
     * rom14 自定义字重 设置
     *
     * @param fontWeight 字体粗细
     * @param opticalSize  字号
     * @return 汉仪的字体
     */
    public static Typeface getHanYiTypefaceRom14(int fontWeight, int opticalSize) {
        // Expects a weight on the newer scale. When that scale is off it maps the weight back, for
        // example 40 to 55, and drops opticalSize.
        if (isNewTextWeight()) {
            return getHanYiTypeface(fontWeight, 0, opticalSize, sFollowSystemFont, sFollowSystemFontWeight);
        } else {
            return getHanYiTypeface(changeToOldFontWeight(fontWeight));
        }
    }

    /**
     * 设置是否跟随系统字体
     *
     * @param isFollowSystemFontSize 是否跟随系统字号
     * @param isFollowSystemWeight   是否跟随系统字重
     */
    public static void setFollowSystemFont(boolean isFollowSystemFontSize, boolean isFollowSystemWeight) {
        setFollowSystemFontSize(isFollowSystemFontSize);
        setFollowSystemFontWeight(isFollowSystemWeight);
    }

    /**
     * 设置是否跟随系统字号
     */
    public static void setFollowSystemFontSize(boolean isFollowSystem) {
        sFollowSystemFont = isFollowSystem;
    }

    public static boolean getFollowSystemFont() {
        return sFollowSystemFont;
    }

    /**
     * 设置是否跟随系统字重
     */
    public static void setFollowSystemFontWeight(boolean isFollowSystemWeight) {
        sFollowSystemFontWeight = isFollowSystemWeight;
    }

    public static boolean getFollowSystemFontWeight() {
        return sFollowSystemFontWeight;
    }

    /**
     * 汉仪力量黑字体，非简体中文时使用75字重
     */
    public static Typeface getHanYiLiLiang(Context context) {
        // Simplified Chinese gets HAN_YI_HEI_TTF with no variation settings. Other languages get
        // the weight-75 typeface, which may itself be DEFAULT_BOLD.
        if (VResUtils.isLanguageChinaSimple(context)) {
            return getTypeface(HAN_YI_HEI_TTF, "");
        } else {
            return getTextWeight75();
        }
    }

    //////////////以下为适配VivoFont字体的方法

    /**
     * 是否是默认字体：DroidSansFallbackBBK
     */
    public static boolean verifyDefaultFont() {
        // Os.readlink returns the target of the symbolic link at FONT_PATH, and the result is true
        // when that target contains DEFAULT_FONT. A missing link or any other error gives false,
        // as do releases before Lollipop, where Os is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return Os.readlink(FONT_PATH).contains(DEFAULT_FONT);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 是否为旗黑字体
     */
    private static boolean isVivoQiHeiFont() {
        // Any exception from readlink, such as one for a missing link, yields false.
        try {
            return Os.readlink(FONT_PATH).contains(VIVO_QIHEI_FONT);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * New序列（10-90）转换为old 汉仪字重
     */
    public static int changeToOldFontWeight(int fontWeight) {
        // Maps the newer scale back in bands of ten: 20 or less gives 35, 21 to 30 gives 45, and
        // so on up to anything above 70 giving 95. A round trip is not always exact, since old 70
        // converts to 60 and back to 75.
        if (fontWeight <= 20) {
            return 35;
        } else if (fontWeight <= 30) {
            return 45;
        } else if (fontWeight <= 40) {
            return 55;
        } else if (fontWeight <= 50) {
            return 65;
        } else if (fontWeight <= 60) {
            return 75;
        } else if (fontWeight <= 70) {
            return 85;
        } else {
            return 95;
        }
    }

    /**
     * old 汉仪字重转换为New序列（10-80）
     */
    public static int changeToNewFontWeight(int fontWeight) {
        // Integer division drops the units digit first, so 65 gives (6 - 1) * 10 = 50 and 85 gives
        // 70. Weights of 25 or less give 10, and weights above 85 give 80.
        if (fontWeight <= 25) {
            return 10;
        } else if (fontWeight > 85) {
            return 80;
        } else {
            return (fontWeight / 10 - 1) * 10;
        }
    }

    private static int getTextSizeSp(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // The pixel size is divided by the scaled density, so the result is the text size in
        // sp, rounded. For example, 42.6 gives 43. A null view gives 0, which leaves the
        // 'opsz' axis out.
        return Math.round(textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity);
    }
}
