/*
 * Answers whether a font can render a code point. It keeps one native HBFont per font file path
 * and face index in a static map, after loading the efont native library when the class
 * initializes. clearCache releases every native handle and empties the map, and later lookups
 * rebuild entries.
 */
package emo.enative;

import android.text.TextUtils;

import com.android.java.awt.Font;

import emo.commonkit.font.FontFileParseKit;

import java.util.Collection;
import java.util.HashMap;

public class FontCache {

    static {
        System.loadLibrary("efont");
    }

    private static final HashMap<String, HBFont> fonts;

    static {
        fonts = new HashMap<String, HBFont>();
    }

    /**
     * The result is false when the font has no usable path or index, or when the cached handle is
     * invalid.
     */
    public static boolean canDisplay(Font f, int ucs4) {
        final HBFont hbFont = getHBFont(f);

        if(hbFont == null) {
            return false;
        }

        try {
            return hbFont.canDisplay(ucs4);
        } catch (IllegalStateException e) {
            // Also false when the native loader could not open the font file.
            return false;
        }
    }

    public static void clearCache() {
        releaseAll();
    }

    private static HBFont getHBFont(Font f) {
        final String path = FontFileParseKit.getFontPath(f);
        final int index = FontFileParseKit.getFontIndex(f);
        return getOrCreate(path, index);
    }

    private static HBFont getOrCreate(String path, int index) {
        final String key = cacheKey(path, index);
        if(key != null) {
            HBFont hbFont = fonts.get(key);

            // A new entry is cached even when native creation produced no handle. Its canDisplay
            // then throws IllegalStateException, which the caller above turns into false.
            if(hbFont == null) {
                hbFont = new HBFont(path, index);
                fonts.put(key, hbFont);
            }

            return hbFont;
        }

        return null;
    }

    private static String cacheKey(String path, int index) {
        if(TextUtils.isEmpty(path) || index < 0) {
            return null;
        }

        // The key joins the path and the face index, so face 2 of a.ttc is cached as "a.ttc|2". An
        // empty path or a negative index gives no key, and no font is created.
        return path + "|" + String.valueOf(index);
    }

    private static void releaseAll() {
        final Collection<HBFont> hbFonts = fonts.values();

        // Each native handle is released before the map is cleared, because dropping the entries
        // alone would not free the native memory.
        for(HBFont hbFont : hbFonts) {
            hbFont.release();
        }

        fonts.clear();
    }

}
