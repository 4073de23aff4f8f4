/*
 * Builds, measures, places and paints a chart's legend. layoutElement rebuilds the entry list from
 * the chart's series, or from its categories when the chart has exactly one series and
 * ChartDataUtils.isReversedAxis reports true. It measures each entry with the legend's text
 * attribute, stacks the entries in wrapped rows or a single column, then places the box from
 * stored fractions or by its anchor. draw reuses the offsets and sizes stored by layout, so
 * layoutElement must run before draw whenever the chart changes. Entries belong to the legend and
 * are disposed when the list is rebuilt or the legend is disposed.
 */
package emo.chart.control;

import app.chart.render.AppUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextLayout;

import app.commonobj.style.TextAttribute2;

import java.util.ArrayList;
import java.util.List;

/**
 * The legend of a chart: one entry per series (per category for a single series that varies its
 * colours by point, as pies do), each a key drawn like the series (ChartCommage.
 * drawLegendItemSymbol) and its name. Settings of the legend object (458752): 16220 anchor (1
 * bottom, 2 corner, 3 top, 4 right - the default -, 5 left), 16221/16222 x/y and 16223/16224
 * width/height as fractions of the chart when placed by hand, 16225 1 when laid out in a column,
 * 16628 1 when drawn over the plot, 10 text attribute, 19 fill, 27 line. An entry whose legend
 * item (524288) has 16225 = 1 is deleted.
 */
public class VLegend extends ChartInteriorRegion {

    private static final int LEGEND = 458752;
    /**
     * Inner margin between the legend's border and its entries, applied on all four sides.
     */
    private static final int PADDING = 4;
    /**
     * Space between an entry's key and its text; in row layout each entry also gets 2 * GAP of
     * horizontal room.
     */
    private static final int GAP = 4;

    /**
     * Entries in display order, rebuilt on every layout, so references to them do not outlive the
     * next layoutElement call.
     */
    private final List<VLegendItem> items = new ArrayList<VLegendItem>();
    /** Entries are points (categories) rather than series. */
    private boolean pointEntries;
    /**
     * Key width and row pitch, both set in layoutElement and reused by draw.
     */
    private int keyWidth;
    private int itemHeight;

    public VLegend(VChart chart) {
        super(chart);
    }

    public VChart getParent() {
        return chart;
    }

    public int getAnchor() {
        int anchor = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, LEGEND, 16220);
        // Any value outside 1..5, including an unset one, falls back to 4, the right side.
        return anchor >= 1 && anchor <= 5 ? anchor : 4;
    }

    /** The legend lies over the plot and takes no room from it. */
    public boolean isLegendOver() {
        return ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, LEGEND, 16628) == 1;
    }

    private float readScale(int key) {
        double v = ChartAttrUtil.readFloatSimple(chart.isheet, chart.chartIndex, LEGEND, key);
        // Values outside [0, 1) become -1, the "not set" marker tested in layoutElement; 0.25 is
        // kept, while 1.0 or a negative value gives -1.
        return v >= 0 && v < 1 ? (float) v : -1;
    }

    @Override
    public int getShareFillStyleIndex() {
        return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, LEGEND, 19);
    }

    @Override
    public int getShareLineStyleIndex() {
        return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, LEGEND, 27);
    }

    private int textAttrIndex() {
        int index = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, LEGEND, 10);
        // A negative index means the legend stores no text attribute, so the sheet's default style
        // is used.
        return index >= 0 ? index : ChartAttrUtil.getDefaultStyleId(chart.isheet);
    }

    /** Only one entry is shown, so none can be deleted. */
    public boolean isOneSize() {
        return items.size() <= 1;
    }

    /** The entries: series (or categories), without deleted ones, with their names. */
    private void buildItems() {
        // Old entries are disposed before the list is cleared, so none of them is leaked by a
        // relayout.
        for (VLegendItem item : items) {
            item.dispose();
        }
        items.clear();
        int[] series = ChartDataUtils.getSeriesIndices(chart.isheet, chart.chartIndex, true);
        int type = chart.getChartType();
        pointEntries = series != null && series.length == 1
                && ChartDataUtils.isReversedAxis(chart.isheet, chart.chartIndex, true, type);
        if (pointEntries) {
            // Formatted labels are preferred over raw ones, and only the first label row,
            // labels[0], is read.
            String[][] labels = chart.getFormatCategoryLabels();
            if (labels == null || labels.length == 0) {
                labels = chart.getCategoryLabels();
            }
            int count = chart.getMaxPointNum();
            for (int i = 0; i < count; i++) {
                // A missing or null label gives the 1-based point number, so a third point with no
                // label shows "3".
                String name = labels != null && labels.length > 0 && labels[0] != null && i < labels[0].length
                        ? labels[0][i] : null;
                addItem(i, name != null ? name : String.valueOf(i + 1));
            }
        } else if (series != null) {
            for (int s : series) {
                addItem(s, chart.getNameValue(s, 3));
            }
        }
    }

    private void addItem(int index, String text) {
        // A deleted entry is never created and leaves no gap; the index kept on each entry is
        // still the series or point index, so its key is drawn with the right style.
        if (ChartAttrUtil.readIntOthers(chart.isheet, chart.chartIndex, 524288, index, 16225) == 1) {
            return;
        }
        VLegendItem item = new VLegendItem(this);
        item.index = index;
        // A null name becomes an empty string, so draw paints only the key for that entry.
        item.cha = text == null ? "" : text;
        items.add(item);
    }

    /** Measures the entries and places the legend by its anchor (or where it was put by hand). */
    public void layoutElement() {
        buildItems();
        int attr = textAttrIndex();
        EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(attr, chart.isheet);
        CharAttrs ca = ChartUtils.buildTextAttributes(
                AttributeUtil.getTextAttribute(attr, chart.isheet.getParent().getSharedAttrLib(), new TextAttribute2()));
        EIOCmpstFont font = (EIOCmpstFont) fm.getFont();
        int fontHeight = fm.getHeight();
        // The key height is two thirds of the font height with a floor of 6 (font 15 gives 10);
        // the width starts from that value before adjustKeyWidth.
        keyWidth = ChartIndexUtil.adjustKeyWidth(chart, Math.max(6, fontHeight * 2 / 3));
        // Rows are at least 9 high: a font 15 high gives 17, and a font 5 high gives 9.
        itemHeight = Math.max(fontHeight, 7) + 2;
        // Clamped to 1 so the later arithmetic never works from a zero or negative chart size.
        int chartWidth = Math.max(1, chart.getModelWidth());
        int chartHeight = Math.max(1, chart.getModelHeight());
        int anchor = getAnchor();
        boolean horizontal = anchor == 1 || anchor == 3;
        int maxText = 0;
        for (VLegendItem item : items) {
            int w = (int) Math.ceil(fm.stringWidth(item.cha, ca, false, font.symbol));
            item.textSize.width = w;
            item.textSize.height = fontHeight;
            item.legendSize.width = keyWidth + GAP + w;
            item.legendSize.height = itemHeight;
            maxText = Math.max(maxText, w);
        }
        int width;
        int height;
        // Usable row width: the chart width minus the region margin (spaces) and the padding on
        // both sides.
        int limit = chartWidth - 2 * spaces - 2 * PADDING;
        if (horizontal) {
            int x = 0;
            int y = 0;
            int rowWidth = 0;
            for (VLegendItem item : items) {
                int w = item.legendSize.width + GAP * 2;
                // A row wraps only when it already holds an entry, so an entry wider than the
                // limit sits alone on a row. With limit 100 and two entries 60 wide, the second
                // gets 60 + 60 > 100 and moves down one itemHeight.
                if (x > 0 && x + w > limit) {
                    x = 0;
                    y += itemHeight;
                }
                item.position.setLocation(PADDING + x, PADDING + y);
                x += w;
                rowWidth = Math.max(rowWidth, x);
            }
            width = rowWidth + 2 * PADDING;
            // With no entries the height is just the padding, 8.
            height = (items.isEmpty() ? 0 : y + itemHeight) + 2 * PADDING;
        } else {
            int y = 0;
            for (VLegendItem item : items) {
                item.position.setLocation(PADDING, PADDING + y);
                y += itemHeight;
            }
            // A column is as wide as the widest text plus the key and gap.
            width = keyWidth + GAP + maxText + 2 * PADDING;
            height = y + 2 * PADDING;
        }
        // The box is clamped to the chart minus its margins; entries that no longer fit stay in
        // the list and are only cut off by the smaller box.
        width = Math.min(width, chartWidth - 2 * spaces);
        height = Math.min(height, chartHeight - 2 * spaces);
        for (VLegendItem item : items) {
            // Key and text are centred vertically in their row: with itemHeight 17 and a key 10
            // high, the key starts 3 below the row's top.
            item.symbolPosition.setLocation(item.position.x, item.position.y + (itemHeight - Math.max(6, fontHeight * 2 / 3)) / 2);
            item.textPosition.setLocation(item.position.x + keyWidth + GAP, item.position.y + (itemHeight - fontHeight) / 2);
        }

        float rx = readScale(16221);
        float ry = readScale(16222);
        // Manual placement needs both x and y fractions; width and height fractions of 0 or unset
        // become -1, while the measured pixel size is still stored.
        if (rx != -1 && ry != -1) {
            setXScale(rx);
            setYScale(ry);
            float rw = readScale(16223);
            float rh = readScale(16224);
            setWidthScale(rw > 0 ? rw : -1);
            setHeightScale(rh > 0 ? rh : -1);
            setWidth(width);
            setHeight(height);
        } else {
            setXScale(-1);
            setYScale(-1);
            setWidthScale(-1);
            setHeightScale(-1);
            setWidth(width);
            setHeight(height);
            // Top and corner anchors start at the margin, or below the title's bottom edge plus
            // the margin when the chart has a title whose isDefined() is false.
            int top = spaces;
            VTitle title = chart.getTitle();
            if (title != null && !title.isDefined()) {
                top = Math.max(top, title.getY() + title.getHeight() + spaces);
            }
            switch (anchor) {
                case 1:
                    // Centred across the chart: a chart 400 wide with a legend 100 wide gives x =
                    // 150.
                    setX((chartWidth - width) / 2);
                    setY(chartHeight - height - spaces);
                    break;
                case 2:
                    setX(chartWidth - width - spaces);
                    setY(top);
                    break;
                case 3:
                    setX((chartWidth - width) / 2);
                    setY(top);
                    break;
                case 5:
                    setX(spaces);
                    setY((chartHeight - height) / 2);
                    break;
                // Reached for anchor 4 and for any other value, although getAnchor already limits
                // the range.
                default:
                    setX(chartWidth - width - spaces);
                    setY((chartHeight - height) / 2);
                    break;
            }
        }
        for (VLegendItem item : items) {
            // Pick rectangles are in chart model coordinates, the legend origin plus the entry
            // offset, and cover only key, gap and text, not the row's extra GAP padding.
            item.getModelPickRectangle().setBounds(getX() + item.position.x, getY() + item.position.y,
                    item.legendSize.width, item.legendSize.height);
        }
    }

    @Override
    public void draw(Graphics g, boolean isPaper, int status, float xScale, float yScale) {
        // Drawing is skipped only when there are no entries and the box has no width.
        if (items.isEmpty() && getWidth() == 0) {
            return;
        }
        int x = getX();
        int y = getY();
        // Model coordinates are scaled to device space before the fill and border are painted.
        float ax = x * xScale;
        float ay = y * yScale;
        float aw = getWidth() * xScale;
        float ah = getHeight() * yScale;
        AppUtil.fillArea(chart.isheet, -3, getShareFillStyleIndex(), g, ax, ay, aw, ah, -1, isPaper, status, false);
        AppUtil.drawBorder(true, chart.isheet, -3, getShareLineStyleIndex(), g, ax, ay, aw, ah, -1f, -1, null, -1,
                isPaper, status, xScale);

        // Series style settings are read once per draw and passed to every key.
        int last = ChartDataUtils.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        int userSet = ChartAttrUtil.getLabelFlag(chart.isheet, chart.chartIndex);
        int setInUse = ChartAttrUtil.getChartAttr16431(chart.isheet, chart.chartIndex);
        int autoSet = ChartAttrUtil.getChartAttr16629(chart.isheet, chart.chartIndex);
        int style = ChartAttrUtil.getChartAttr16630(chart.isheet, chart.chartIndex);
        int attr = textAttrIndex();
        EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(attr, chart.isheet);
        TextAttribute2 textAttr = AttributeUtil.getTextAttribute(attr, chart.isheet.getParent().getSharedAttrLib(),
                new TextAttribute2());
        CharAttrs ca = ChartUtils.buildTextAttributes(textAttr);
        EIOCmpstFont font = (EIOCmpstFont) fm.getFont();
        // Same formula as the key height in layoutElement, so keys match the positions stored
        // there.
        int keyHeight = Math.max(6, fm.getHeight() * 2 / 3);
        GraphicsContext gc = (GraphicsContext) g;
        for (VLegendItem item : items) {
            if (!item.isVisible()) {
                continue;
            }
            int kx = x + item.symbolPosition.x;
            int ky = y + item.symbolPosition.y;
            // Both scaled and model coordinates are passed; !pointEntries tells the key whether
            // item.index is a series or a point.
            ChartCommage.drawLegendItemSymbol(g, chart, (int) (kx * xScale), (int) (ky * yScale),
                    (int) (keyWidth * xScale), (int) (keyHeight * yScale), item.index, !pointEntries, false, isPaper,
                    status, last, userSet, setInUse, autoSet, style, kx, ky, keyWidth, keyHeight, xScale, yScale);
            if (item.cha.length() > 0) {
                gc.setFont(font, ca);
                // With status 0 the attribute's colour is used when it is set; any other status,
                // or no colour, draws black.
                gc.setColor(status == 0 && textAttr.getColor() != null ? textAttr.getColor() : Color.black);
                TextLayout.drawBidiText(item.cha.toCharArray(), (x + item.textPosition.x) * xScale,
                        (y + item.textPosition.y) * yScale, gc, fm, null,
                        (byte) 0, false, 0, (byte) 0, font.symbol | 0x200, 1);
            }
        }
    }

    @Override
    public void dispose() {
        // Entries are disposed before the superclass releases its own resources.
        for (VLegendItem item : items) {
            item.dispose();
        }
        items.clear();
        super.dispose();
    }
}
