package emo.chart.control;

import app.chart.render.AppUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.RectangularShape;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.doors.DoorsSheet;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and text of a chart's data table (VChartArea: a header row of category labels over one
 * row per series - an optional legend key, the series name, its values in the category columns)
 * and a few chart helpers (trend line visibility, bubble legend keys).
 */
public final class ChartIndexUtil {

    /** Width of the widest line the last getSeriesNameTexts, wrapText or formatValueText measured. */
    public static int textWidth;

    /** Padding a row adds under its lines. */
    private static final int ROW_PAD = 3;

    private ChartIndexUtil() {
    }

    // ------------------------------------------------------------------ table layout

    /** The plot is shown with the table (chart area attribute 262144 -193 not 0). */
    public static boolean isPlotVisible(VChart chart) {
        return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, -193) != 0;
    }

    private static EIOCmpstFontMetrics metrics(EIOCmpstFont font) {
        return FontCache.getCmpstMetrics(font);
    }

    /** Series of the table rows, in the order the table draws them (see VChartArea.drawTableArea). */
    static int[] tableSeries(VChart chart) {
        List<Integer> order = new ArrayList<Integer>();
        int groups = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
        int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        boolean reverse = false;
        for (int s = 0; s < groups; s++) {
            int[] ds = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, s);
            if (ds == null || ds.length == 0) {
                continue;
            }
            if (s == 0) {
                int typeValue = ChartAttrUtil.readIntOthers(chart.isheet, chart.chartIndex, 655360, ds[0], 16243);
                int type = typeValue == -1 ? chartType : typeValue >> 16;
                int sub = typeValue == -1 ? chartSubType : typeValue & 0xffff;
                boolean stacked = (type == 0 || type == 2 || type == 5) && (sub == 1 || sub == 2 || sub == 4 || sub == 5);
                if (stacked) {
                    reverse = true;
                } else if ((type == 1 && (sub == 0 || sub == 3)) || ((type == 10 || type == 11 || type == 12) && sub == 3)) {
                    int flags = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 0, 29, -140);
                    reverse = !ChartAttrUtil.isBitSet(flags, 7);
                }
            }
            for (int k = 0; k < ds.length; k++) {
                order.add(ds[reverse ? ds.length - 1 - k : k]);
            }
        }
        int[] result = new int[order.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = order.get(i);
        }
        return result;
    }

    private static String seriesName(VChart chart, int series) {
        String name = chart.getNameValue(series);
        return name == null ? "" : name;
    }

    /** Width of the series-name column: the widest name. */
    public static int getContentExtent(VChart chart, int attrIndex, EIOCmpstFont font, CharAttrs attrs) {
        EIOCmpstFontMetrics fm = metrics(font);
        int widest = 0;
        for (int series : tableSeries(chart)) {
            widest = Math.max(widest, (int) Math.ceil(fm.stringWidth(seriesName(chart, series), attrs, false, font.symbol)));
        }
        return widest;
    }

    /** Width of a legend key in the table: the height of the table's text. */
    public static int getKeyWidth(VChart chart, int attrIndex) {
        EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(attrIndex, chart.isheet);
        return fm == null ? 0 : fm.getHeight();
    }

    /** Keys of line, scatter and radar charts are twice as wide, to show the line and its marker. */
    public static int adjustKeyWidth(VChart chart, int keyWidth) {
        int type = chart.getChartType();
        return type == 2 || type == 4 || type == 7 ? keyWidth * 2 : keyWidth;
    }

    /** Height of a legend key in the table: two thirds of the text height, at least 4. */
    public static int getLegendKeyHeight(VChart chart, int attrIndex) {
        EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(attrIndex, chart.isheet);
        return fm == null ? 4 : Math.max(4, fm.getHeight() * 2 / 3);
    }

    /**
     * Height of the table: the category header (the labels wrapped into their columns of the plot
     * width) and each series row (its name wrapped into cellWidth), each its lines times the text
     * height plus 3.
     */
    public static int getTableHeight(VChart chart, int cellWidth, int attrIndex, EIOCmpstFont font, CharAttrs attrs) {
        EIOCmpstFontMetrics fm = metrics(font);
        int lineHeight = fm.getHeight();
        int height = 0;
        String[] categories = categoryLabels(chart);
        int count = Math.max(1, chart.getMaxPointNum());
        Rectangle plot = chart.getChartArea() == null ? null : chart.getChartArea().getPlotRect();
        int column = plot == null ? 0 : plot.width / count - 4;
        int header = 0;
        for (String label : categories) {
            header = Math.max(header, wrap(label, column, fm, font, attrs).length);
        }
        if (header > 0) {
            height += header * lineHeight + ROW_PAD;
        }
        for (int series : tableSeries(chart)) {
            int lines = cellWidth > 0 ? wrap(seriesName(chart, series), cellWidth, fm, font, attrs).length : 1;
            height += Math.max(1, lines) * lineHeight + ROW_PAD;
        }
        return height;
    }

    /** Room for the category header when the plot (and its axis labels) is hidden: one text line. */
    public static int getExtraHeight(VChart chart, int attrIndex, EIOCmpstFont font, CharAttrs attrs) {
        return metrics(font).getHeight() + ROW_PAD;
    }

    private static String[] categoryLabels(VChart chart) {
        String[][] labels = chart.getFormatCategoryLabels();
        if (labels == null || labels.length == 0 || labels[0] == null) {
            labels = chart.getCategoryLabels();
        }
        int count = chart.getMaxPointNum();
        String[] names = new String[Math.max(0, count)];
        for (int i = 0; i < names.length; i++) {
            String name = labels != null && labels.length > 0 && labels[0] != null && i < labels[0].length
                    ? labels[0][i] : null;
            names[i] = name != null ? name : String.valueOf(i + 1);
        }
        return names;
    }

    /** The category labels, each wrapped into its column (bounds.width / categories - 4). */
    public static String[][] getCategoryTexts(VChart chart, int attrIndex, EIOCmpstFont font, CharAttrs attrs,
            Rectangle bounds) {
        EIOCmpstFontMetrics fm = metrics(font);
        String[] names = categoryLabels(chart);
        int column = names.length == 0 ? 0 : bounds.width / names.length - 4;
        String[][] texts = new String[names.length][];
        for (int i = 0; i < names.length; i++) {
            texts[i] = wrap(names[i], column, fm, font, attrs);
        }
        return texts;
    }

    /** No label has any text. */
    public static boolean isAllEmpty(String[][] texts) {
        if (texts == null) {
            return true;
        }
        for (String[] lines : texts) {
            if (lines != null) {
                for (String s : lines) {
                    if (s != null && s.length() > 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The series names of the table rows, each wrapped into width; textWidth gets the widest line. */
    public static String[][] getSeriesNameTexts(VChart chart, int width, int attrIndex, EIOCmpstFont font,
            CharAttrs attrs) {
        EIOCmpstFontMetrics fm = metrics(font);
        int[] series = tableSeries(chart);
        String[][] texts = new String[series.length][];
        int widest = 0;
        for (int i = 0; i < series.length; i++) {
            texts[i] = wrap(seriesName(chart, series[i]), width, fm, font, attrs);
            for (String line : texts[i]) {
                widest = Math.max(widest, (int) Math.ceil(fm.stringWidth(line, attrs, false, font.symbol)));
            }
        }
        textWidth = widest;
        return texts;
    }

    /** Every series name of the table is empty. */
    public static boolean hasEmptySeriesNames(VChart chart) {
        for (int series : tableSeries(chart)) {
            if (seriesName(chart, series).length() > 0) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ text

    public static float stringWidth(String text, EIOCmpstFontMetrics fm, EIOCmpstFont font, CharAttrs attrs) {
        return text == null ? 0 : fm.stringWidth(text, attrs, false, font.symbol);
    }

    /** Draws one line of text with its top at y (pixels). */
    public static void drawString(GraphicsContext g, EIOCmpstFontMetrics fm, String text, int x, int y) {
        if (text == null || text.length() == 0) {
            return;
        }
        EIOCmpstFont font = (EIOCmpstFont) fm.getFont();
        TextLayout.drawBidiText(text.toCharArray(), x, y, g, fm, null, (byte) 0, false, 0, (byte) 0,
                font.symbol | 0x200, 1.0F);
    }

    /** text broken into lines no wider than width (at spaces where it can, else between characters). */
    private static String[] wrap(String text, int width, EIOCmpstFontMetrics fm, EIOCmpstFont font, CharAttrs attrs) {
        if (text == null || text.length() == 0) {
            return new String[]{""};
        }
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > 0) {
                if (width <= 0 || fm.stringWidth(rest, attrs, false, font.symbol) <= width) {
                    lines.add(rest);
                    break;
                }
                int end = 1;
                while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1), attrs, false, font.symbol) <= width) {
                    end++;
                }
                int space = rest.lastIndexOf(' ', end);
                int cut = space > 0 ? space : end;
                lines.add(rest.substring(0, cut));
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            if (paragraph.length() == 0) {
                lines.add("");
            }
        }
        return lines.toArray(new String[0]);
    }

    /** text wrapped into width; textWidth gets the widest line. */
    public static String[] wrapText(String text, int width, EIOCmpstFontMetrics fm, EIOCmpstFont font, CharAttrs attrs) {
        String[] lines = wrap(text, width, fm, font, attrs);
        int widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, (int) Math.ceil(fm.stringWidth(line, attrs, false, font.symbol)));
        }
        textWidth = widest;
        return lines;
    }

    /**
     * A value on one line of at most width: a number too wide shows as '#' marks (format info vf
     * other than 0 marks a number), other text is cut. textWidth gets the result's width.
     */
    public static String formatValueText(String text, int vf, int width, EIOCmpstFontMetrics fm, EIOCmpstFont font,
            CharAttrs attrs) {
        String result = text == null ? "" : text;
        if (width > 0 && fm.stringWidth(result, attrs, false, font.symbol) > width) {
            if (vf != 0) {
                StringBuilder marks = new StringBuilder("#");
                while (fm.stringWidth(marks.toString() + "#", attrs, false, font.symbol) <= width) {
                    marks.append('#');
                }
                result = marks.toString();
            } else {
                int end = result.length();
                while (end > 1 && fm.stringWidth(result.substring(0, end), attrs, false, font.symbol) > width) {
                    end--;
                }
                result = result.substring(0, end);
            }
        }
        textWidth = (int) Math.ceil(fm.stringWidth(result, attrs, false, font.symbol));
        return result;
    }

    // ------------------------------------------------------------------ lines

    /**
     * Outlines the rectangle (x, y, w, h) in pixels with the table's automatic line (userSet and style
     * as AppUtil.drawDefaultVerticalLine takes them, item the chart part).
     */
    public static void drawRect(boolean draw, Graphics g, int x, int y, int w, int h, boolean print, float scale,
            int colorMode, int userSet, int style, int item) {
        if (!draw) {
            return;
        }
        AppUtil.drawDefaultVerticalLine(g, x, y, x + w, y, 1, 1, colorMode, userSet, style, item, null);
        AppUtil.drawDefaultVerticalLine(g, x + w, y, x + w, y + h, 1, 1, colorMode, userSet, style, item, null);
        AppUtil.drawDefaultVerticalLine(g, x, y + h, x + w, y + h, 1, 1, colorMode, userSet, style, item, null);
        AppUtil.drawDefaultVerticalLine(g, x, y, x, y + h, 1, 1, colorMode, userSet, style, item, null);
    }

    /** Line width scaled to the view. */
    public static float scaleValue(float width, float scale) {
        return width * scale;
    }

    // ------------------------------------------------------------------ bubbles in legend keys

    /** A bubble key without colour set or style: a thin black outline. */
    public static void drawArcOutline(Graphics g, RectangularShape bubble, float scale, int colorMode) {
        AppUtil.drawBubbleOutline(g, bubble, scale, colorMode, -1, Color.black, 1, 0);
    }

    /** A bubble key under a built-in style: its fill, then its border (colour, line style dash). */
    public static void drawArcFill(Graphics g, RectangularShape bubble, float scale, int colorMode, int style,
            Paint fill, Color border, int dash) {
        if (fill != null) {
            AppUtil.drawFillPath(null, -1, -1, g, bubble, 0, 0, 0, 0, fill, null, false, colorMode, false, false);
        }
        AppUtil.drawBubbleOutline(g, bubble, scale, colorMode, style, border, 1, dash);
    }

    // ------------------------------------------------------------------ series and trend lines

    public static boolean contains(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the trend line trendIndex ((series << 16) + n) is drawn: not in 3D charts, nor on
     * series drawn as pie, doughnut, radar or surface (their own type 16243, else the chart's 16209).
     */
    public static boolean isTrendLineShown(DoorsSheet sheet, int row, int trendIndex, boolean threeD) {
        if (threeD) {
            return false;
        }
        int typeValue = ChartAttrUtil.readIntOthers(sheet, row, 655360, trendIndex >> 16, 16243);
        int type = (typeValue == -1 ? ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209) : typeValue) >> 16;
        return type != 3 && type != 6 && type != 7 && type != 13;
    }
}
