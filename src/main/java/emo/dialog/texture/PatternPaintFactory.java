package emo.dialog.texture;

import java.util.HashMap;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.TexturePaint;
import com.android.java.awt.image.BufferedImage;

/**
 * Pattern fills: an 8 x 8 tile of foreground and background pixels, repeated. A pattern code t is
 * the pattern page's cell, drawn as name (t % 8) * 6 + t / 8 of ExportConstants.PATTERN_TYPES (as
 * the UOF writers number it; isSet's cases): 0 to 11 the percentages 5 % to 90 %, then the line,
 * dash, confetti, brick, grid, checker and diamond patterns.
 */
public class PatternPaintFactory {

    /** Share of foreground pixels of patterns 0 to 11. */
    private static final int[] PERCENT = {5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90};

    /** 8 x 8 ordered-dither thresholds (0 to 63), so a share fills evenly spread pixels. */
    private static final int[] DITHER = {0, 32, 8, 40, 2, 34, 10, 42, 48, 16, 56, 24, 50, 18, 58, 26, 12, 44, 4, 36,
            14, 46, 6, 38, 60, 28, 52, 20, 62, 30, 54, 22, 3, 35, 11, 43, 1, 33, 9, 41, 51, 19, 59, 27, 49, 17, 57, 25,
            15, 47, 7, 39, 13, 45, 5, 37, 63, 31, 55, 23, 61, 29, 53, 21};

    /** Cached tiles by pattern and colours, when the caller asks to cache. */
    private static final HashMap<String, BufferedImage> CACHE = new HashMap<String, BufferedImage>();

    /** Whether pixel (x, y) of the 8 x 8 tile of pattern is foreground. */
    public static boolean isSet(int pattern, int x, int y) {
        pattern = pattern >= 0 && pattern < 48 ? pattern % 8 * 6 + pattern / 8 : pattern;
        if (pattern >= 0 && pattern < PERCENT.length) {
            return DITHER[y * 8 + x] < PERCENT[pattern] * 64 / 100;
        }
        int d = (x + y) & 7;
        int u = (x - y) & 7;
        switch (pattern) {
            case 12: return d == 0;                       // light downward diagonal
            case 13: return u == 0;                       // light upward diagonal
            case 14: return d == 0 || d == 1;             // dark downward diagonal
            case 15: return u == 0 || u == 1;             // dark upward diagonal
            case 16: return d <= 2;                       // wide downward diagonal
            case 17: return u <= 2;                       // wide upward diagonal
            case 18: return (x & 3) == 0;                 // light vertical
            case 19: return (y & 3) == 0;                 // light horizontal
            case 20: return (x & 1) == 0;                 // narrow vertical
            case 21: return (y & 1) == 0;                 // narrow horizontal
            case 22: return (x & 3) <= 1;                 // dark vertical
            case 23: return (y & 3) <= 1;                 // dark horizontal
            case 24: return d == 0 && (y & 4) == 0;       // dashed downward diagonal
            case 25: return u == 0 && (y & 4) == 0;       // dashed upward diagonal
            case 26: return y == 0 && x < 4;              // dashed horizontal
            case 27: return x == 0 && y < 4;              // dashed vertical
            case 28: return (x * 5 + y * 3) % 11 == 0;    // small confetti
            case 29: return (x / 2 * 3 + y / 2 * 5) % 7 == 0; // large confetti
            case 30: return y == (x < 4 ? x : 7 - x);     // zig zag
            case 31: return y == (x < 4 ? x / 2 : (7 - x) / 2) + 2; // wave
            case 32: return y == 7 || d == 0 && y < 4;    // diagonal brick
            case 33: return y == 3 || y == 7 || x == 0 && y < 4 || x == 4 && y > 3; // horizontal brick
            case 34: return (y < 4 ? d == 0 : u == 0);    // weave
            case 35: return x < 4 && y < 4 || ((x + y) & 1) == 0 && (x >= 4 || y >= 4) && (x < 4 || y < 4); // plaid
            case 36: return y == 2 && (x == 1 || x == 2) || y == 6 && (x == 5 || x == 6); // divot
            case 37: return y == 0 && (x & 1) == 0 || x == 0 && (y & 1) == 0; // dotted grid
            case 38: return (d == 0 || u == 0) && (x & 1) == 0; // dotted diamond
            case 39: return y == 7 || x == y && y < 4;    // shingle
            case 40: return (y & 1) == 0 ? (x & 3) != 3 : (x & 3) == 1; // trellis
            case 41: return (x - 3.5) * (x - 3.5) + (y - 3.5) * (y - 3.5) <= 9; // sphere
            case 42: return (x & 3) == 0 || (y & 3) == 0; // small grid
            case 43: return x == 0 || y == 0;             // large grid
            case 44: return ((x / 2 + y / 2) & 1) == 0;   // small checker board
            case 45: return ((x / 4 + y / 4) & 1) == 0;   // large checker board
            case 46: return Math.abs(x - 4) + Math.abs(y - 4) == 4; // outlined diamond
            case 47: return Math.abs(x - 4) + Math.abs(y - 4) <= 3; // solid diamond
            default: return false;
        }
    }

    private static BufferedImage tile(int pattern, Color fore, Color back) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        int f = (fore != null ? fore : Color.BLACK).getRGB();
        int b = (back != null ? back : Color.WHITE).getRGB();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, isSet(pattern, x, y) ? f : b);
            }
        }
        return image;
    }

    /** The pattern fill; with cache, tiles of the same pattern and colours are made once. */
    public static TexturePaint createPatternPaint(int pattern, Color fore, Color back, boolean cache) {
        BufferedImage image;
        if (cache) {
            String key = pattern + ":" + (fore != null ? fore : Color.BLACK).getRGB() + ":"
                    + (back != null ? back : Color.WHITE).getRGB();
            synchronized (CACHE) {
                image = CACHE.get(key);
                if (image == null) {
                    image = tile(pattern, fore, back);
                    CACHE.put(key, image);
                }
            }
        } else {
            image = tile(pattern, fore, back);
        }
        return new TexturePaint(image, new Rectangle(0, 0, 8, 8));
    }

    public static TexturePaint createPatternPaint(int pattern, Color fore, Color back) {
        return createPatternPaint(pattern, fore, back, true);
    }

    /** Forgets the cached tiles (a document is closed). */
    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
