package emo.commonkit;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.doors.DoorsRegistry;
import emo.doors.object.FormulaCommonError;

/**
 * Colours the engine names, colour helpers, and the shared boxed values that cells and records
 * store (so that equal small numbers share one object).
 * <p>
 * An int colour is ARGB as Color.getRGB gives it; one with an alpha of 0 counts as opaque.
 * Integer.MAX_VALUE (unset) and -2147483647 (stored null) give no colour.
 */
public final class ColorUtil {

    // ---------------------------------------------------------------- palette colours

    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color RED = new Color(255, 0, 0);
    public static final Color BRIGHT_GREEN = new Color(0, 255, 0);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color PINK = new Color(255, 0, 255);
    public static final Color TURQUOISE = new Color(0, 255, 255);
    public static final Color DARK_RED = new Color(128, 0, 0);
    public static final Color GREEN = new Color(0, 128, 0);
    public static final Color DARK_BLUE = new Color(0, 0, 128);
    public static final Color DARK_YELLOW = new Color(128, 128, 0);
    public static final Color VIOLET = new Color(128, 0, 128);
    public static final Color TEAL = new Color(0, 128, 128);
    public static final Color GRAY_25 = new Color(192, 192, 192);
    public static final Color GRAY_40 = new Color(150, 150, 150);
    public static final Color GRAY_50 = new Color(128, 128, 128);
    public static final Color GRAY_80 = new Color(51, 51, 51);
    public static final Color PERIWINKLE = new Color(153, 153, 255);
    public static final Color PLUM = new Color(153, 51, 102);
    public static final Color IVORY = new Color(255, 255, 204);
    public static final Color LIGHT_TURQUOISE = new Color(204, 255, 255);
    public static final Color CORAL = new Color(255, 128, 128);
    public static final Color OCEAN_BLUE = new Color(0, 102, 204);
    public static final Color ICE_BLUE = new Color(204, 204, 255);
    public static final Color SKY_BLUE = new Color(0, 204, 255);
    public static final Color PALE_TURQUOISE = new Color(204, 255, 255);
    public static final Color LIGHT_GREEN = new Color(204, 255, 204);
    public static final Color LIGHT_YELLOW = new Color(255, 255, 153);
    public static final Color PALE_BLUE = new Color(153, 204, 255);
    public static final Color ROSE = new Color(255, 153, 204);
    public static final Color LAVENDER = new Color(204, 153, 255);
    public static final Color TAN = new Color(255, 204, 153);
    public static final Color LIGHT_BLUE = new Color(51, 102, 255);
    public static final Color AQUA = new Color(51, 204, 204);
    public static final Color LIME = new Color(153, 204, 0);
    public static final Color GOLD = new Color(255, 204, 0);
    public static final Color LIGHT_ORANGE = new Color(255, 153, 0);
    public static final Color ORANGE = new Color(255, 102, 0);
    public static final Color BLUE_GRAY = new Color(102, 102, 153);
    public static final Color DARK_TEAL = new Color(0, 51, 102);
    public static final Color SEA_GREEN = new Color(51, 153, 102);
    public static final Color DARK_GREEN = new Color(0, 51, 0);
    public static final Color OLIVE_GREEN = new Color(51, 51, 0);
    public static final Color BROWN = new Color(153, 51, 0);
    public static final Color INDIGO = new Color(51, 51, 153);

    // ---------------------------------------------------------------- colours of styles and views

    public static final Color ACCENT_COLOR = new Color(68, 114, 196);
    public static final Color ACCENT_DARK = new Color(47, 84, 150);
    public static final Color ACCENT_FILL = new Color(217, 225, 242);
    public static final Color SECOND_ACCENT_FILL = new Color(252, 228, 214);
    public static final Color THEME_ACCENT = ACCENT_COLOR;
    public static final Color BOLD_ACCENT = ACCENT_COLOR;
    public static final Color STRONG_ACCENT = ACCENT_COLOR;
    public static final Color BASE_COLOR = ACCENT_COLOR;
    public static final Color DARK_ACCENT = ACCENT_DARK;
    public static final Color BORDER_ACCENT = new Color(142, 169, 219);
    public static final Color PIVOT_LINE_COLOR = BORDER_ACCENT;
    public static final Color LABEL_ACCENT = new Color(31, 78, 121);
    public static final Color TITLE_ACCENT = new Color(31, 56, 100);
    public static final Color TITLE_FILL = new Color(221, 235, 247);
    public static final Color LIGHT_FILL = TITLE_FILL;
    public static final Color SUBTOTAL_BACKGROUND = TITLE_FILL;
    public static final Color BAND_COLOR = new Color(242, 242, 242);
    public static final Color BAND_FILL = ACCENT_FILL;
    public static final Color LIGHT_BACKGROUND = BAND_COLOR;
    public static final Color DEFAULT_NAME_FILL = BAND_COLOR;
    public static final Color HEADER_BACKGROUND = ACCENT_COLOR;
    public static final Color HEADER_FILL = ACCENT_COLOR;
    public static final Color HEADER_FOREGROUND = WHITE;
    public static final Color accentBackground = ACCENT_COLOR;
    public static final Color accentFontColor = WHITE;
    public static final Color darkHeaderBackground = BLACK;
    public static final Color darkHeaderFontColor = WHITE;
    public static final Color grayHeaderFontColor = BLACK;
    public static final Color BORDER_COLOR = new Color(191, 191, 191);
    public static final Color borderColor = BORDER_COLOR;
    public static final Color DARK_BORDER = new Color(64, 64, 64);
    public static final Color DARK_FILL = GRAY_50;
    public static final Color EDGE_LINE = BLACK;
    public static final Color RULE_LINE = BLACK;
    public static final Color TEXT_COLOR = BLACK;
    public static final Color BACKGROUND_COLOR = WHITE;
    public static final Color DEFAULT_BACKGROUND = WHITE;
    public static final Color DEFAULT_BACK_COLOR = WHITE;
    public static final Color DEFAULT_VALUE_FILL = WHITE;
    public static final Color DEFAULT_COLOR = BLACK;
    public static final Color DEFAULT_FOREGROUND = BLACK;
    public static final Color DEFAULT_FORE_COLOR = BLACK;
    public static final Color DEFAULT_DARK = new Color(89, 89, 89);
    public static final Color DEFAULT_LIGHT = new Color(217, 217, 217);
    public static final Color DEFAULT_FILL_COLOR = new Color(79, 129, 189);
    public static final Color DEFAULT_LINE_COLOR = new Color(56, 93, 138);
    public static final Color autoColor = BLACK;
    public static final Color autoFillColor = WHITE;
    public static final Color autoLineColor = BLACK;
    public static final Color defaultColor = BLACK;
    public static final Color defaultLineColor = BLACK;
    public static final Color defaultShadowColor = GRAY_50;
    public static final Color highlightColor = new Color(204, 232, 255);
    public static final Color neutralColor = new Color(255, 235, 156);

    // ---------------------------------------------------------------- shared values

    private static final Integer[] SMALL = new Integer[1025];

    static {
        for (int i = 0; i < SMALL.length; i++) {
            SMALL[i] = Integer.valueOf(i - 1);
        }
    }

    public static final Integer MINUS_ONE = SMALL[0];
    public static final Integer ZERO = SMALL[1];
    public static final Integer ONE = SMALL[2];
    public static final Integer TWO = SMALL[3];
    public static final Integer THREE = SMALL[4];
    public static final Integer INT_0 = ZERO;
    public static final Integer INT_1 = ONE;
    public static final Integer INT_2 = TWO;
    public static final Integer INT_3 = THREE;
    public static final Integer NONE = MINUS_ONE;
    public static final Integer DEFAULT_INT = ZERO;
    public static final Integer DEFAULT_INDEX = ZERO;
    public static final Integer DEFAULT_OBJ = ZERO;
    public static final Integer DEFAULT_COUNT = ONE;
    public static final Integer defaultInteger = ZERO;
    /**
     * An HTML book's window row starts on its first sheet: slot 0 is the sheet's number, from 1 (HtmlImporter.finishImport);
     * slot 7, the view's id, is the book's active view 0, from which WorkBook.recoverBookViewModel takes the active sheet.
     */
    public static final Integer defaultRowHead = ONE;
    public static final Integer defaultRowTail = ZERO;
    public static final Long EMPTY_LONG = Long.valueOf(0L);
    /** An empty cell read as a number. */
    public static final Long EMPTY_VALUE = EMPTY_LONG;
    /** FALSE as a formula result. */
    public static final Long FALSE_VALUE = EMPTY_LONG;
    /** The value a formula shows before it is calculated. */
    public static final Double DEFAULT_VALUE = Double.valueOf(0d);
    /** Stands for an empty value where null cannot be stored. */
    public static final Double NULL_VALUE = DEFAULT_VALUE;
    public static final FormulaCommonError errorValue = FormulaCommonError.getError(7);

    private ColorUtil() {
    }

    /** Whether v is one of the shared values above, which cells may share instead of copying. */
    public static boolean isShared(Object v) {
        if (v instanceof Integer) {
            int i = (Integer) v;
            return i >= -1 && i < SMALL.length - 1 && SMALL[i + 1] == v;
        }
        return v == EMPTY_LONG || v == DEFAULT_VALUE || v == errorValue;
    }

    public static Integer valueOf(int v) {
        return v >= -1 && v < SMALL.length - 1 ? SMALL[v + 1] : Integer.valueOf(v);
    }

    public static Integer normalize(int v) {
        return valueOf(v);
    }

    /** The number as an int when it is one, else as a double. */
    public static Number normalize(double v) {
        return toNumberValue(v);
    }

    public static Integer parseInteger(String s) {
        try {
            return valueOf(Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toText(int v) {
        return String.valueOf(v);
    }

    public static Long toLong(int v) {
        return v == 0 ? EMPTY_LONG : Long.valueOf(v);
    }

    public static Long toLongObject(long v) {
        return v == 0 ? EMPTY_LONG : Long.valueOf(v);
    }

    /** A whole number as a Long, any other as a Double. */
    public static Number toNumberValue(double v) {
        long l = (long) v;
        if (l == v && !(v == 0d && 1 / v < 0)) {
            return toLongObject(l);
        }
        return Double.valueOf(v);
    }

    public static Double toDoubleObject(double v) {
        return v == 0d ? DEFAULT_VALUE : Double.valueOf(v);
    }

    // ---------------------------------------------------------------- making colours

    public static Color getColor(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color getColor(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }

    public static Color createColor(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color createColor(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }

    public static Color makeColor(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color makeColor(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }

    public static Color rgb(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color rgbColor(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color fromRgb(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color fromRgb(byte r, byte g, byte b) {
        return new Color(r & 255, g & 255, b & 255);
    }

    public static Color fromComponents(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color fromComponentsWithAlpha(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }

    public static Color argb(int r, int g, int b) {
        return new Color(r, g, b);
    }

    public static Color argbColor(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }

    public static Color toColor(int r, int g, int b) {
        return new Color(r, g, b);
    }

    /** The colour of an ARGB int; null for the unset and the stored-null values. */
    public static Color toColor(int argb) {
        if (argb == Integer.MAX_VALUE || argb == -2147483647) {
            return null;
        }
        return (argb >>> 24) == 0 ? new Color(argb) : new Color(argb, true);
    }

    public static Color toColor(Integer argb) {
        return argb == null ? null : toColor(argb.intValue());
    }

    public static Color fromRgb(int argb) {
        return toColor(argb);
    }

    /** An opaque copy of the colour. */
    public static Color toColor(Color c) {
        return c == null ? null : new Color(c.getRed(), c.getGreen(), c.getBlue());
    }

    /** The colour with its alpha scaled by opacity (0..100000, as stored in fills). */
    public static Color applyOpacity(Color c, int opacity) {
        if (c == null) {
            return null;
        }
        float f = Math.max(0f, Math.min(1f, opacity / 100000f));
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(c.getAlpha() * f));
    }

    /** Each component lowered by amount percent. */
    public static Color darker(Color c, int amount) {
        if (c == null) {
            return null;
        }
        float f = 1f - amount / 100f;
        return new Color(clamp(c.getRed() * f), clamp(c.getGreen() * f), clamp(c.getBlue() * f), c.getAlpha());
    }

    /** Each component moved amount percent of the way to white. */
    public static Color lighter(Color c, int amount) {
        if (c == null) {
            return null;
        }
        float f = amount / 100f;
        return new Color(clamp(c.getRed() + (255 - c.getRed()) * f), clamp(c.getGreen() + (255 - c.getGreen()) * f),
                clamp(c.getBlue() + (255 - c.getBlue()) * f), c.getAlpha());
    }

    /** The grey of the same brightness (luma weights 0.299, 0.587, 0.114). */
    public static Color toGray(int r, int g, int b) {
        int y = clamp(r * 0.299f + g * 0.587f + b * 0.114f);
        return new Color(y, y, y);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    // ---------------------------------------------------------------- preset fill images

    /** The 56 colours of the standard palette, in palette order. */
    static final Color[] PALETTE = {BLACK, WHITE, RED, BRIGHT_GREEN, BLUE, YELLOW, PINK, TURQUOISE, DARK_RED,
            GREEN, DARK_BLUE, DARK_YELLOW, VIOLET, TEAL, GRAY_25, GRAY_50, PERIWINKLE, PLUM, IVORY, LIGHT_TURQUOISE,
            new Color(102, 0, 102), CORAL, OCEAN_BLUE, ICE_BLUE, DARK_BLUE, PINK, YELLOW, TURQUOISE, VIOLET, DARK_RED,
            TEAL, BLUE, SKY_BLUE, PALE_TURQUOISE, LIGHT_GREEN, LIGHT_YELLOW, PALE_BLUE, ROSE, LAVENDER, TAN,
            LIGHT_BLUE, AQUA, LIME, GOLD, LIGHT_ORANGE, ORANGE, BLUE_GRAY, GRAY_40, DARK_TEAL, SEA_GREEN, DARK_GREEN,
            OLIVE_GREEN, BROWN, PLUM, INDIGO, GRAY_80};

    /**
     * The path of a small image standing for preset fill number index of a kind (its colour
     * comes from the palette), written to the temp folder on first use; null when it cannot be
     * written.
     */
    private static String presetImage(String kind, int index) {
        File file = new File(DoorsRegistry.getTempDir(), kind + "_" + index + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Color c = PALETTE[Math.floorMod(index, PALETTE.length)];
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(c.getRGB());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written
                }
            }
        }
    }

    public static String getPatternImage(int index) {
        return presetImage("pattern", index);
    }

    /**
     * The paint of a patterned border line, a type that LayoutFactory gives no strokes for, drawn
     * width wide along a vertical or a horizontal edge: the line's colour (black when none), as
     * BorderStroke paints the same types in the sheet.
     */
    public static com.android.java.awt.Paint pattern(int type, Color color, boolean vertical, float width) {
        return color != null ? color : BLACK;
    }

    public static String getPresetTexture(int index) {
        return presetImage("texture", index);
    }

    public static String getTexturePath(int index) {
        return presetImage("texture", index);
    }

    public static String getTextureResource(int index) {
        return presetImage("texture", index);
    }

    public static String fromPaletteIndex(int index) {
        return presetImage("palette", index);
    }

    // ------------------------------------------------------------------ colour effects

    /** The colour with transparency percent (0 opaque, 100 invisible) applied to its alpha. */
    public static Color applyTransparency(Color c, int transparency) {
        if (c == null) {
            return null;
        }
        if (transparency <= 0) {
            return c;
        }
        float f = 1f - Math.min(100, transparency) / 100f;
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), clamp(c.getAlpha() * f));
    }

    /** The colour with alpha (0..255) in place of its own. */
    public static Color adjustColor(Color c, int alpha) {
        if (c == null) {
            return null;
        }
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    /**
     * The second colour of a one-colour gradient: shade 0..100 runs from black through the colour
     * itself (50) to white; a negative shade (unset) keeps the colour.
     */
    public static Color applyShade(Color c, int shade) {
        if (c == null || shade < 0) {
            return c;
        }
        shade = Math.min(100, shade);
        if (shade < 50) {
            return darker(c, (50 - shade) * 2);
        }
        return shade > 50 ? lighter(c, (shade - 50) * 2) : c;
    }

    /** The colour itself for index 0 or less, else shaded by index (see applyShade). */
    public static Color colorFromIndex(Color c, int index) {
        return index <= 0 ? c : applyShade(c, index);
    }

    /** The mean colour of the image's pixels (sampled on a grid of at most 64 x 64), or null. */
    public static Color getAverageColor(BufferedImage image) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int stepX = Math.max(1, w / 64);
        int stepY = Math.max(1, h / 64);
        long r = 0, g = 0, b = 0, a = 0, n = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int p = image.getRGB(x, y);
                a += (p >>> 24) & 0xff;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        return new Color((int) (r / n), (int) (g / n), (int) (b / n), (int) (a / n));
    }
}
