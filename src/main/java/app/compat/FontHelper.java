/*
 * Resolves Typefaces along two routes: a reflective platform call chosen by weight, cached per
 * family and style, or a font file built with variation axis settings, cached per path and
 * settings. getSystemTypeface picks the route from the ROM level check, a symlink test on the
 * system font file and, on newer ROMs, a global setting. Both caches only grow, and failed lookups
 * are not stored, so they are retried on the next call.
 */
package app.compat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.device.DeviceInfo2;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FontHelper {
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();
    public static String fallbackFontFamily = "DroidSansFallbackBBK";
    // Android 12 及以上版本使用 vfonts 目录
    public static String vivoFontPath = Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * Font size read once at class load; later calls compare the current size against it to scale
     * weight.
     */
    public static final int baseWidth = DeviceInfo2.getFontSize();
    private static float fontScale = 0;
    private static HashMap<String, Typeface> mVivoTypefaces = new HashMap<>();

    public static Typeface getVivoTypeface(int style, String fontFamily) {
        // The family only forms the cache key, such as "default" with style 5 giving "default5";
        // the reflective call receives the style alone.
        String key = fontFamily + style;
        if (mVivoTypefaces.containsKey(key)) {
            Loger.i("mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + mVivoTypefaces.size());
            return mVivoTypefaces.get(key);
        }
        try {
            Class<?> cls = Class.forName("android.graphics.Typeface");
            if (null != cls) {
                Method method = cls.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
                if (null != method) {
                    method.setAccessible(true);
                    Object obj = method.invoke(cls, Integer.valueOf(style));
                    if (obj instanceof Typeface) {
                        Typeface typeface = (Typeface) obj;
                        mVivoTypefaces.put(key, typeface);
                        return typeface;
                    }
                }
            }
        } catch (Exception e) {
            Loger.e("getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    /**
     * Weight is multiplied by 10 and width by 100 into axis settings; weight 50 and width 1 give
     * "'wght' 500,'wdth' 100", a zero skips its axis, and both zero yield an empty string.
     */
    public static Typeface getWeightedTypeface(int weight, int width) {
        String variationSettings;
        if (weight == 0 && width == 0) {
            variationSettings = "";  // 默认
        } else if (width == 0) {
            variationSettings = "'wght' " + weight * 10;
        } else if (weight == 0) {
            variationSettings = "'wdth' " + width * 100;
        } else {
            variationSettings = "'wght' " + weight * 10 + ",'wdth' " + width * 100;
        }
        return getVariationTypeface(variationSettings);
    }

    public static Typeface getVariationTypeface(String variationSettings) {
        // An empty setting string picks a different font file than the variable one and applies no
        // axes.
        if (variationSettings.isEmpty()) {
            return createTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        } else {
            return createTypeface("system/fonts/DroidSansFallbackMonster.ttf", variationSettings);
        }
    }

    /**
     * 获取系统聚合字体
     *
     * @param context        上下文
     * @param fontWeight     目标字重
     * @param fontStyleWidth 目标字重字宽
     * @return Typeface
     */
    public static Typeface getSystemTypeface(Context context,
                                            int fontWeight,
                                             int fontStyleWidth,
                                             boolean initVivoFont,
                                             boolean updateScaledFontWeight) {
        Typeface typeface;
        if (DeviceInfo2.isRomAtLeast14()) {
            String systemFontFamily;
            if (isVivoFontLinked()) {
                systemFontFamily = "default";
            } else {
                // Without the linked font, only a setting value of 1 selects a named family; any
                // other value, including an absent setting, returns the default typeface.
                int vivoqihei = Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0);
                if (vivoqihei == 1) {
                    systemFontFamily = "vivoqihei";
                } else {
                    return Typeface.DEFAULT;
                }
            }
            // On this route fontStyleWidth and both flags are ignored.
            typeface = getVivoTypeface(fontWeight, systemFontFamily);
        } else {
            if (initVivoFont) {
                if (isVivoFontLinked()) {
                    if (updateScaledFontWeight) {
                        // Scales by current over initial font size; with a base of 100 and current
                        // 120, weight 50 becomes 60, giving "'wght' 600".
                        fontScale = DeviceInfo2.getFontSize() * (1f) / baseWidth;
                        fontWeight = (int) (fontWeight * fontScale);
                    }
                    typeface = getWeightedTypeface(fontWeight, fontStyleWidth);
                } else {
                    typeface = Typeface.DEFAULT;
                }
            } else {
                typeface = getWeightedTypeface(fontWeight, fontStyleWidth);
            }
        }
        return typeface;
    }

    public static Typeface createTypeface(String filePath, String variationSettings) {
        String key = filePath + variationSettings;
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }
        try {
            Typeface typeface;
            // Before API 26 variation settings cannot be applied, so the file is loaded plain
            // though the cache key still includes them.
            if (SdkVersion.getSdkInt() >= 26) {
                if (!variationSettings.isEmpty()) {
                    typeface = new Typeface.Builder(filePath).setFontVariationSettings(variationSettings).build();

                } else {
                    typeface = new Typeface.Builder(filePath).build();
                }
            } else {
                typeface = Typeface.createFromFile(filePath);
            }
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            Loger.d("getTypeface exception: " + e.getMessage());
        }
        // Reached only after an exception; null is not cached, and getSystemTypeface passes it on
        // to its caller.
        return null;
    }

    public static boolean isVivoFontLinked() {
        String linkTarget = "";
        try {
            linkTarget = Os.readlink(vivoFontPath);
            Loger.d("Font Path: " + linkTarget);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
        // A failed readlink leaves the target empty, so the check is false; otherwise it is true
        // only when the link target contains the fallback family name.
        return linkTarget.contains(fallbackFontFamily);
    }

}
