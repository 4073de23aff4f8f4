package emo.chart.control;

import app.chart.render.AppUtil;
import app.chart.render.Block2;
import app.chart.render.SeriesPoints;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.commonkit.ChartAttrUtil;

/**
 * Column and bar groups (chart types 0 and 1). Each category gets a cluster of one bar per
 * series, side by side; the cluster takes the category's width less the gap (group attribute
 * -133, percent of one bar, 150 unless set). Bars run from the value axis origin to the value,
 * across the plot when the category axis is vertical (bar charts).
 */
public class ClusteredBarDraw extends Block2 {

    private static final int DEFAULT_GAP = 150;

    /** Bar rectangles [series position][point] in model units, null for points without a value. */
    protected Rectangle[][] bars = new Rectangle[0][];

    @Override
    protected boolean isStackedGroup() {
        return false;
    }

    @Override
    protected void computePoints(boolean limit, boolean marks) {
        super.computePoints(limit, marks);
        bars = new Rectangle[seriesPoints.length][];
        if (seriesPoints.length == 0) {
            return;
        }
        boolean horizontal = categoryAxis.isVertical();
        int count = seriesPoints[0].count;
        int spacing = Math.abs(categoryAxis.toPixel(1) - categoryAxis.toPixel(0));
        if (spacing == 0 || count <= 1) {
            spacing = Math.max(1, (horizontal ? categoryAxis.getHeight() : categoryAxis.getWidth()) / Math.max(1, count));
        }
        int gap = ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, groupIndex, -133);
        if (gap < 0) {
            gap = DEFAULT_GAP;
        }
        boolean stacked = isStackedGroup();
        int bars = stacked ? 1 : seriesPoints.length;
        // the gap is a percent of one bar: spacing = bars * bar + gap% * bar
        float barWidth = spacing * 100f / (bars * 100f + gap);
        float cluster = barWidth * bars;
        int origin = valueAxis.toPixel(valueAxis.getOrigin(), true);
        for (int i = 0; i < seriesPoints.length; i++) {
            SeriesPoints sp = seriesPoints[i];
            this.bars[i] = new Rectangle[sp.count];
            for (int j = 0; j < sp.count; j++) {
                if (!sp.isValid(j)) {
                    continue;
                }
                int base = stacked ? stackBase(i, j, origin) : origin;
                int value = sp.polygon.ypoints[j];
                int start = Math.round(sp.polygon.xpoints[j] - cluster / 2 + (stacked ? 0 : i * barWidth));
                int width = Math.max(1, Math.round(barWidth));
                int low = Math.min(base, value);
                int length = Math.abs(base - value);
                this.bars[i][j] = horizontal ? new Rectangle(low, start, length, width)
                        : new Rectangle(start, low, width, length);
            }
        }
    }

    /**
     * Where the stacked bar of point j of the series at position i starts: the top of the nearest
     * earlier series whose value has the same sign (positives and negatives stack apart), else the
     * origin.
     */
    private int stackBase(int i, int j, int origin) {
        double[] own = chart.getYValues(seriesIndexes[i]);
        boolean negative = own != null && j < own.length && own[j] < 0;
        for (int k = i - 1; k >= 0; k--) {
            double[] ys = chart.getYValues(seriesIndexes[k]);
            if (seriesPoints[k].isValid(j) && ys != null && j < ys.length && (ys[j] < 0) == negative) {
                return seriesPoints[k].polygon.ypoints[j];
            }
        }
        return origin;
    }

    @Override
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (disabled || chart == null) {
            return;
        }
        if (!isLayoutValid()) {
            computePoints(false, true);
        }
        readColors();
        boolean vary = isVaryColors() && bars.length == 1;
        for (int i = 0; i < bars.length; i++) {
            for (int j = 0; j < bars[i].length; j++) {
                Rectangle r = bars[i][j];
                if (r == null) {
                    continue;
                }
                int n = vary ? j : seriesIndexes[i];
                int count = vary ? bars[i].length - 1 : last;
                AppUtil.fillShape(chart.isheet, n, getFillIndex(i, j), g, r.x * sx, r.y * sy, r.width * sx,
                        r.height * sy, -1, printFlag, colorPrintOption, false, false, false, count, userSet, setInUse,
                        autoSet, null);
                int line = getLineIndex(i, j);
                if (line >= 0) {
                    AppUtil.drawBorder(true, chart.isheet, -1, line, g, r.x * sx, r.y * sy, r.width * sx,
                            r.height * sy, -1, -1, null, -1, printFlag, colorPrintOption, sx);
                }
            }
        }
    }

    @Override
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        int i = indexOfSeries(dataIndex >> 16);
        int j = dataIndex & 0xffff;
        return i >= 0 && i < bars.length && j < bars[i].length && bars[i][j] != null && contains(bars[i][j], p, sx, sy);
    }

    /** The data index (series << 16) + point of the bar under p, or -1. */
    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        for (int i = bars.length - 1; i >= 0; i--) {
            for (int j = 0; j < bars[i].length; j++) {
                if (bars[i][j] != null && contains(bars[i][j], p, sx, sy)) {
                    return (seriesIndexes[i] << 16) + j;
                }
            }
        }
        return -1;
    }

    private static boolean contains(Rectangle r, Point p, float sx, float sy) {
        return p.x >= r.x * sx && p.x <= (r.x + r.width) * sx && p.y >= r.y * sy && p.y <= (r.y + r.height) * sy;
    }

    @Override
    public void dispose() {
        bars = new Rectangle[0][];
        super.dispose();
    }
}
