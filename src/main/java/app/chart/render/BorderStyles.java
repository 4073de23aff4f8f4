package app.chart.render;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.dialog.texture.TextureGradientPaint;

/**
 * The built-in chart styles: the colours, fills and line weights a chart part gets when its own
 * format record is automatic. The style is the chart's "others" attribute 16630 (0 or -1: no
 * built-in style; the wizard gives a new chart 201).
 * <ul>
 * <li>Styles 1-48, the classic gallery: 8 colour variants by 6 levels. Variant (style - 1) % 8 is
 * 0 grayscale, 1 colourful (accents 1-6), 2-7 one accent (1-6) in shades; level (style - 1) / 8 is
 * 0 plain, 1 outlined shapes, 2 subtle, 3 moderate (light plot area, white borders), 4 intense
 * (gradient fills), 5 dark background.</li>
 * <li>Styles 201 and above, the current gallery: colourful, plain, light gray lines and gray text.</li>
 * </ul>
 * An item code names the chart part: 0 chart area, 1 plot area, 2 legend and frames, 5 category
 * axis, 6 value axis, 33 series axis, 11 major and 31 minor gridlines, 12 data table, 26 up bars,
 * 27 down bars, 37 floor, 38 walls, 41 high-low lines, 43 series lines, 44 drop lines; a code from
 * {@link #SERIES} up is a data series or point ({@link AppUtil#getTrendIndex}). Line weights are the
 * codes the chart line records store (0 hairline, 1 single, 2 double, 3 thick).
 */
public final class BorderStyles {

    private BorderStyles() {
    }

    /**
     * Item codes of data series and points: SERIES + last + 100 * index + 10000 * (colour set + 1),
     * with last (the last series or point index) and index below 100; colour set -1 takes the
     * style's own colours.
     */
    public static final int SERIES = 100;

    /** Accents 1-6 of the default document theme. */
    private static final int[] ACCENTS = {0x4f81bd, 0xc0504d, 0x9bbb59, 0x8064a2, 0x4bacc6, 0xf79646};

    private static final Color WHITE = new Color(0xffffff);
    private static final Color BLACK = new Color(0x000000);

    private static boolean isModern(int style) {
        return style >= 201;
    }

    private static int variant(int style) {
        return style >= 1 && style <= 48 ? (style - 1) % 8 : 1;
    }

    private static int level(int style) {
        return style >= 1 && style <= 48 ? (style - 1) / 8 : 0;
    }

    private static boolean isDark(int style) {
        return level(style) == 5;
    }

    /** c mixed with white: 0 leaves it, 1 gives white. */
    static Color tint(Color c, float t) {
        return new Color(c.getRed() + Math.round((255 - c.getRed()) * t),
                c.getGreen() + Math.round((255 - c.getGreen()) * t),
                c.getBlue() + Math.round((255 - c.getBlue()) * t));
    }

    /** c darkened: 0 leaves it, 1 gives black. */
    static Color shade(Color c, float s) {
        return new Color(Math.round(c.getRed() * (1 - s)), Math.round(c.getGreen() * (1 - s)),
                Math.round(c.getBlue() * (1 - s)));
    }

    /** The base colour of the variant: gray, the first accent, or the variant's own accent. */
    private static Color baseColor(int style) {
        int v = variant(style);
        return v == 0 ? new Color(0x808080) : new Color(ACCENTS[v < 2 ? 0 : v - 2]);
    }

    /**
     * Colour of series n of a chart whose last series index is last: colourful styles run through
     * the accents, darker on the second round and lighter on the third; grayscale and one-accent
     * styles spread the shades of their colour from dark (first) to light (last).
     */
    static Color seriesColor(int style, int n, int last) {
        int v = variant(style);
        if (v == 1) {
            Color c = new Color(ACCENTS[n % 6]);
            int round = (n / 6) % 3;
            return round == 1 ? shade(c, 0.25f) : round == 2 ? tint(c, 0.4f) : c;
        }
        float t = last <= 0 ? 0.5f : Math.min(1f, n / (float) last);
        Color base = baseColor(style);
        return t < 0.5f ? shade(base, (0.5f - t) * 0.8f) : tint(base, (t - 0.5f) * 1.2f);
    }

    /**
     * Colour of series n in a chart colour set (chart attributes 16432/16629): 0 colourful, 1-6
     * shades of accent 1-6, 7 grayscale; other sets are colourful.
     */
    static Color paletteColor(int set, int n, int last) {
        int variant = set >= 1 && set <= 6 ? set + 1 : set == 7 ? 0 : 1;
        return seriesColor(variant + 1, n, last);
    }

    private static Color itemSeriesColor(int style, int item) {
        int code = item - SERIES;
        int set = code / 10000 - 1;
        int n = code / 100 % 100;
        int last = code % 100;
        return set < 0 ? seriesColor(style, n, last) : paletteColor(set, n, last);
    }

    /** Colour of chart text: white on dark styles, gray on the current gallery, else black. */
    private static Color textColor(int style) {
        return isDark(style) ? WHITE : isModern(style) ? new Color(0x595959) : BLACK;
    }

    private static Color gridColor(int style, boolean minor) {
        if (isDark(style)) {
            return new Color(minor ? 0x404040 : 0x595959);
        }
        if (isModern(style)) {
            return new Color(minor ? 0xf2f2f2 : 0xd9d9d9);
        }
        return new Color(minor ? 0xd9d9d9 : 0x868686);
    }

    /** Fill of the chart area on dark styles: near black, or the style's colour deeply shaded. */
    private static Color darkBackground(int style) {
        int v = variant(style);
        return v <= 1 ? new Color(0x262626) : shade(baseColor(style), 0.5f);
    }

    /** Fill colour of a series of colour c under the style's level. */
    private static Color seriesFill(int style, Color c) {
        return level(style) == 1 ? tint(c, 0.6f) : c;
    }

    /**
     * Border colour of a filled series of colour c: outlined styles a darker shade, moderate and
     * intense styles white (dark styles the background), others none.
     */
    private static Color seriesBorder(int style, Color c) {
        switch (level(style)) {
            case 1:
                return shade(c, 0.5f);
            case 3:
            case 4:
                return WHITE;
            case 5:
                return darkBackground(style);
            default:
                return null;
        }
    }

    /** Line colour of a chart part, or null when the style draws no line there. */
    public static Color getLineColor(int style, int item) {
        if (item >= SERIES) {
            return itemSeriesColor(style, item);
        }
        switch (item) {
            case 0:
                return isDark(style) ? null : gridColor(style, false);
            case 2:
                return level(style) == 1 ? gridColor(style, false) : null;
            case 5:
            case 6:
            case 33:
            case 12:
                return isModern(style) ? new Color(0xbfbfbf) : isDark(style) ? gridColor(style, false) : new Color(0x868686);
            case 11:
                return gridColor(style, false);
            case 31:
                return gridColor(style, true);
            case 26:
            case 27:
                return isDark(style) ? darkBackground(style) : textColor(style);
            case 41:
            case 43:
            case 44:
                return textColor(style);
            default:
                return null;
        }
    }

    /** Fill colour of a chart part, or null when it is left unfilled. */
    private static Color fillColor(int style, int item) {
        if (item >= SERIES) {
            return seriesFill(style, itemSeriesColor(style, item));
        }
        int level = level(style);
        switch (item) {
            case 0:
                return isDark(style) ? darkBackground(style) : WHITE;
            case 1:
            case 37:
            case 38:
                return level == 3 || level == 4 ? new Color(0xf2f2f2) : null;
            case 26:
                return isDark(style) ? new Color(0xd9d9d9) : WHITE;
            case 27:
                return isDark(style) ? new Color(0x0d0d0d) : variant(style) <= 1 ? new Color(0x404040) : shade(baseColor(style), 0.5f);
            default:
                return null;
        }
    }

    /** Fill of a chart part: a colour, or on intense styles a gradient over bounds; null for none. */
    public static Paint getFillPaint(int style, int item) {
        return getFillPaint(style, item, null, null);
    }

    public static Paint getFillPaint(int style, int item, Rectangle bounds) {
        return getFillPaint(style, item, bounds, null);
    }

    /**
     * As getFillPaint; a gradient also leaves its start and end colours in holder[1] and holder[2],
     * as the chart writers read them.
     */
    public static Paint getFillPaint(int style, int item, Rectangle bounds, Object[] holder) {
        Color c = fillColor(style, item);
        if (c == null) {
            return null;
        }
        return level(style) == 4 && item >= SERIES ? gradient(c, bounds, holder) : c;
    }

    /** A top-to-bottom gradient from a light tint of c to c; c itself without bounds. */
    private static Paint gradient(Color c, Rectangle bounds, Object[] holder) {
        Color start = tint(c, 0.5f);
        if (holder != null) {
            holder[1] = start;
            holder[2] = c;
        }
        Rectangle r = bounds != null ? bounds : new Rectangle(0, 0, 1, 1);
        return new TextureGradientPaint(0, r, new float[] {0f, 1f}, new Color[] {start, c}, new int[] {0, 0}, 90, 0);
    }

    /** Border colour of a filled part (series, points, up/down bars); null for none. */
    public static Color getBorderColor(int style, int item) {
        if (item >= SERIES) {
            return seriesBorder(style, itemSeriesColor(style, item));
        }
        return getLineColor(style, item);
    }

    /** Fill of a data point shape; compatible (classic drawing) charts get plain colours. */
    public static Paint getShapePaint(int style, int item, Rectangle bounds, boolean compatible, boolean bar) {
        if (compatible) {
            return fillColor(style, item);
        }
        return getFillPaint(style, item, bounds);
    }

    /** Outline of a data point shape; compatible charts keep the outlined styles' border only. */
    public static Color getShapeBorderColor(int style, int item, boolean compatible) {
        if (compatible && level(style) != 1) {
            return null;
        }
        return getBorderColor(style, item);
    }

    /** Fill of an up (26) or down (27) bar. */
    public static Color getTrendFillColor(int style, int item) {
        return fillColor(style, item);
    }

    /** Width in points of a series line. */
    public static float getTrendBorderWidth(int style) {
        return level(style) == 4 ? 3.5f : 2.25f;
    }

    /** Marker size in points. */
    public static int getTrendMarkerSize(int style) {
        return isModern(style) ? 5 : 7;
    }

    /** Marker outline for a series of colour c. */
    public static Color getTrendMarkerBorderColor(int style, Color c) {
        if (c == null) {
            return null;
        }
        Color border = seriesBorder(style, c);
        return border != null ? border : c;
    }

    /** Marker fill for a series of colour c. */
    public static Color getTrendMarkerFillColor(int style, Color c) {
        return c == null ? null : seriesFill(style, c);
    }

    /** Font of chart text (the kind is the text part; every kind uses the default font). */
    public static int getFontIndex(int style, int kind) {
        return 0;
    }

    /** Font style bits of chart text: plain. */
    public static int getFontStyle(int style, int kind) {
        return 0;
    }

    /** Font size in points of chart text. */
    public static int getFontSize(int style, int kind) {
        return isModern(style) ? 9 : 10;
    }

    /** RGB of chart text. */
    public static int getFontColor(int style, int kind) {
        return textColor(style).getRGB() & 0xffffff;
    }

    /** Line pattern of a part's line: built-in styles draw solid lines (0). */
    public static int getColorId(int style, int item) {
        return 0;
    }

    /** Weight code of a part's line: gridlines and axes single, series lines double, the rest hairline. */
    public static int getAreaBorderWeight(int style, int item) {
        if (item >= SERIES) {
            return level(style) == 4 ? 3 : 2;
        }
        switch (item) {
            case 5:
            case 6:
            case 11:
            case 33:
            case 41:
            case 43:
            case 44:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Weight code of the outline a built-in style draws around filled series and points: double
     * (1.5 pt) on intense styles, else single (0.75 pt).
     */
    public static int getBorderWidth(int style) {
        return level(style) == 4 ? 2 : 1;
    }

    /**
     * Line pattern of the outline of a filled series: solid (0) where the style outlines filled
     * series (outlined, moderate, intense and dark levels), else none (5).
     */
    public static int getFillColorIndex(int style) {
        int level = level(style);
        return level == 1 || level >= 3 ? 0 : 5;
    }

    /** Line pattern of a line series' line: built-in styles draw it solid (0). */
    public static int getFillIndex(int style) {
        return 0;
    }

    /** Weight code of a line series' line (the series weight of {@link #getAreaBorderWeight}). */
    public static int getLineWidth(int style) {
        return getAreaBorderWeight(style, SERIES);
    }

    /** Line style (-154 code) of the outlines a built-in style draws: solid for every style. */
    public static int getBorderStyle(int style) {
        return 0;
    }

    /** Fill colour of a series whose automatic colour is c. */
    public static Color getTintedColor(int style, Color c) {
        return c == null ? null : seriesFill(style, c);
    }

    /** Line colour of a series whose automatic colour is c (its outline when the style has one). */
    public static Color getSeriesLineColor(int style, Color c) {
        if (c == null) {
            return null;
        }
        Color border = seriesBorder(style, c);
        return border != null ? border : c;
    }

    /** Line colour of a line series of colour c; accent, when given, replaces it. */
    public static Color getLineColor(int style, Color c, Color accent) {
        return accent != null ? accent : c;
    }

    /** Fill paint of a series of automatic colour c (accent replaces c when given). */
    public static Paint createFillPaint(int style, Color c, Rectangle bounds, Color accent, boolean bar, Object[] holder) {
        Color base = accent != null ? accent : c;
        if (base == null) {
            return null;
        }
        Color fill = seriesFill(style, base);
        return level(style) == 4 ? gradient(fill, bounds, holder) : fill;
    }

    public static Paint createPaint(int style, Color c, Object[] holder) {
        return createFillPaint(style, c, null, null, false, holder);
    }
}
