/*
 * Produces Typeface objects that follow the system font. verifyDefaultFont checks whether the
 * symlink at FONT_PATH names the default font. Based on that, the ROM check and the caller's
 * flags, the setHanYiTypeface* methods return Typeface.DEFAULT, fetch a typeface through a
 * reflective Typeface.getVivoTypeface(int) call, or build one from a fixed font file with 'wght'
 * and 'wdth' variation settings derived from weight and width. Results are cached in two static
 * maps: mVivoTypefaces, keyed by tag plus weight, and mTypefacesCache, keyed by file path plus
 * settings string.
 */
package com.syrotro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.Loger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class VivoFontToolsUtil {

    private final static String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private final static String HAN_YI_Hei_TTF = "system/fonts/HYLiLiangHeiJ.ttf";
    private final static String RO_REGULAR_TTF = "system/fonts/Roboto-Regular.ttf";
    private static final boolean sOverseas = false;

    // 海外版need change的值全部为false
    private static final boolean needChange = !sOverseas;

    private static final boolean needChangeWeight = false;

    /**
     * Chosen once at class load: API levels above 30 use the /data/vfonts path.
     */
    public static String FONT_PATH =
            Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    public static String DEFAULT_FONT = "DroidSansFallbackBBK";

    /**
     * Baseline read once at class initialization; the weight scaling in the Os3 methods divides
     * the current DeviceInfo2.getFontSize() by it.
     */
    public final static int DEFAULT_WEIGHT = DeviceInfo2.getFontSize();

    /**
     * Last ratio computed by the Os3 methods; each scaling call overwrites it before using it.
     */
    private static float sMultiple = 0;
    private static final ConcurrentHashMap<String, Typeface> mTypefacesCache = new ConcurrentHashMap<>();

    /**
     * Returns the style index 0 to 3 (NORMAL, BOLD, ITALIC, BOLD_ITALIC) whose default typeface
     * equals def, or -1 when none does.
     */
    private int getStyleFromDefault(Typeface def) {
        int result = -1;
        for (int i = 0; i < 4; i++) {
            final Typeface t = Typeface.defaultFromStyle(i);
            if (t.equals(def)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private static HashMap<String, Typeface> mVivoTypefaces = new HashMap<>();

    /**
     * 描述：获取特定的Typeface值
     *
     * @param weight  字体加粗等级
     * @param subTags 字体类别
     * @return Typeface
     */
    public static Typeface getVivoTypeface(int weight, String subTags) {
        // The key joins subTags and weight, e.g. "default" and 5 give "default5". subTags affects
        // only this key, not the reflective call.
        String tag = subTags + weight;
        if (mVivoTypefaces.containsKey(tag)) {
            Loger.i("mVivoTypefaces containsKey key:" + tag + ", mVivoTypefaces size:" + mVivoTypefaces.size());
            return mVivoTypefaces.get(tag);
        }
        Typeface tf = null;
        try {
            Class typdefaceClass = Class.forName("android.graphics.Typeface");
            if (typdefaceClass != null) {
                Method method = typdefaceClass.getDeclaredMethod("getVivoTypeface", new Class[]{int.class});
                if (method != null) {
                    method.setAccessible(true);
                    // Only a Typeface result is cached. Any other result, or a thrown exception,
                    // falls through to Typeface.DEFAULT, which is not cached, so the lookup is
                    // tried again on the next call.
                    Object vivoTypeface = method.invoke(typdefaceClass, new Object[]{weight});
                    if (vivoTypeface instanceof Typeface) {
                        tf = (Typeface) vivoTypeface;
                        mVivoTypefaces.put(tag, tf);
                        return tf;
                    }
                }
            }
        } catch (Exception e) {
            Loger.e("getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;

    }


    /**
     * 描述：字重和字宽都要设置
     */
    public static Typeface setHanYiTypeface(int fontWeight, int fontWidth) {
        String fontVariationSettings;
        //两个值都未设置
        if (fontWeight == 0 && fontWidth == 0) {
            fontVariationSettings = "";
        } else if (fontWidth == 0) {
            fontVariationSettings = "'wght' " + (fontWeight * 10);
        } else if (fontWeight == 0) {
            fontVariationSettings = "'wdth' " + (fontWidth * 100);
        } else {
            fontVariationSettings = "'wght' " + (fontWeight * 10) + "," + "'wdth' " + (fontWidth * 100);
        }
        return setHanYiTypeface(fontVariationSettings);
    }

    /**
     * 按字体变体设置加载黑体字体
     *
     * @param fontVariationSettings 字体变体设置，为空时使用默认黑体
     * @return typeface
     */
    public static Typeface setHanYiTypeface(String fontVariationSettings) {
        // An empty settings string selects the HAN_YI_Hei_TTF file with no variations; any other
        // string is applied to HAN_YI_TTF.
        if (fontVariationSettings.isEmpty()) {
            return setTypeface(HAN_YI_Hei_TTF, "");
        }
        return setTypeface(HAN_YI_TTF, fontVariationSettings);
    }

    public static Typeface setHanYiTypefaceOs3(int fontWeight, int fontWidth, boolean isCustom, boolean mShouldSetWeight) {
        if (!isCustom) {
            return setHanYiTypeface(fontWeight, fontWidth);
        }
        // A custom request proceeds only while the default font is linked; otherwise
        // Typeface.DEFAULT is returned.
        if (verifyDefaultFont()) {
            if (mShouldSetWeight) {
                // Scales weight by current over baseline font size. For example, baseline 40 and
                // current 60 give 1.5, so weight 50 becomes 75; the int cast drops fractions.
                sMultiple = DeviceInfo2.getFontSize() * 1.0f / DEFAULT_WEIGHT;
                fontWeight = (int) (fontWeight * sMultiple);
            }
            return setHanYiTypeface(fontWeight, fontWidth);
        }
        return Typeface.DEFAULT;
    }

    /**
     * Os3和Os4,根据情况采用不同的加载手段
     *
     * @param context          context
     * @param fontWidth        字体宽度
     * @param isCustom         是否定制
     * @param mShouldSetWeight 是否同时设置字重
     * @return typeface
     */
    public static Typeface setHanYiTypefaceOs3AndOs4(Context context, int fontWeight, int fontWidth, boolean isCustom, boolean mShouldSetWeight) {
        // On this ROM branch, fontWidth, isCustom and mShouldSetWeight are ignored, and only
        // fontWeight reaches the reflective call.
        if (DeviceInfo2.isRomAtLeast14()) {
            if (verifyDefaultFont()) {
                return getVivoTypeface(fontWeight, "default");
            } else {
                // Without the default font, this Settings.Global value decides. A value of 1 gives
                // the reflective typeface; any other value, or an absent one read as 0, gives
                // Typeface.DEFAULT.
                int type = Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0);
                // 0代表不是自由字体 1是自由字体 默认是0
                if (type == 1) {
                    return getVivoTypeface(fontWeight, "vivoqihei");
                } else {
                    return Typeface.DEFAULT;
                }

            }
        } else {
            if (!isCustom) {
                return setHanYiTypeface(fontWeight, fontWidth);
            }
            if (verifyDefaultFont()) {
                if (mShouldSetWeight) {
                    sMultiple = DeviceInfo2.getFontSize() * 1.0f / DEFAULT_WEIGHT;
                    fontWeight = (int) (fontWeight * sMultiple);
                }
                return setHanYiTypeface(fontWeight, fontWidth);
            }
            return Typeface.DEFAULT;
        }
    }

    /**
     * 验证是否为默认字体
     *
     * @return true or false
     */
    public static boolean verifyDefaultFont() {
        // Starts empty, so a failed readlink, such as a missing link, makes the check false.
        String linkFont = "";
        try {
            linkFont = Os.readlink(FONT_PATH);
            Loger.d("Font Path: " + linkFont);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
        return linkFont.contains(DEFAULT_FONT);
    }

    /**
     * 描述：根据文件获取typeface，目前支持Android 8.0以上
     *
     * @param filePath 字体文件路径
     * @param symbol   字体属性
     * @return Typeface
     */
    public static Typeface setTypeface(String filePath, String symbol) {
        // A failed load returns null without caching, so a later call with the same key tries
        // again.
        String tag = filePath + symbol;
        if (mTypefacesCache.containsKey(tag)) {
            return mTypefacesCache.get(tag);
        }
        Typeface typeface = null;
        try {
            // API 26 and above use Typeface.Builder so variation settings apply. Older versions
            // load the file without them, though symbol still forms part of the cache key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!symbol.isEmpty()) {
                    typeface = new Typeface.Builder(filePath)
                            .setFontVariationSettings(symbol)
                            .build();
                } else {
                    typeface = new Typeface.Builder(filePath)
                            .build();
                }
            } else {
                typeface = Typeface.createFromFile(filePath);
            }
            mTypefacesCache.put(tag, typeface);
            return typeface;
        } catch (Exception e) {
            Loger.d("getTypeface exception: " + e.getMessage());
            return null;
        }
    }
}
