/*
 * paint lays out and draws bubbles in view pixels, and keeps them in bubbles. containsPoint and
 * hitTest test those stored pixels directly without applying any scale, so they reflect only the
 * last paint.
 */
package emo.chart.control;

import app.chart.render.AppUtil;
import app.chart.render.Figure;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Ellipse2D;


/**
 * Bubble groups (chart type 8): each point is a circle at its x (category axis) and y (value
 * axis) values whose area follows its size value (z); the largest size takes a quarter of the
 * plot's smaller side as its diameter. Points without a positive size are not drawn.
 */
public class BubbleDraw extends Figure {

    /** Bubbles [series position][point] in view pixels as last painted; null when not drawn. */
    protected Ellipse2D.Double[][] bubbles = new Ellipse2D.Double[0][];

    @Override
    protected boolean isStackedGroup() {
        return false;
    }

    @Override
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (disabled || chart == null || seriesIndexes == null || categoryAxis == null || valueAxis == null) {
            return;
        }
        Rectangle plot = chart.getChartArea().getViewPlotRect(sx, sy);
        // The largest size is taken over every series, so bubbles in different series are sized
        // against one scale.
        double largest = 0;
        for (int s = 0; s < seriesIndexes.length; s++) {
            double[] zs = chart.getZValues(seriesIndexes[s]);
            for (int j = 0; zs != null && j < zs.length; j++) {
                if (valid(zs[j])) {
                    largest = Math.max(largest, zs[j]);
                }
            }
        }
        bubbles = new Ellipse2D.Double[seriesIndexes.length][];
        // With no positive size anywhere, the bubbles are cleared and nothing is drawn.
        if (largest <= 0) {
            bubbles = new Ellipse2D.Double[0][];
            return;
        }
        // For a 400x300 plot maxDiameter is 75; a size of 25 against a largest of 100 gives 75 *
        // sqrt(0.25) = 37.5, so the area follows the size.
        double maxDiameter = Math.min(plot.width, plot.height) / 4.0;
        // Colours vary per point only for a single series; the colour index is then the point and
        // the last index is count - 1.
        boolean vary = isVaryColors() && seriesIndexes.length == 1;
        readColors();
        for (int s = 0; s < seriesIndexes.length; s++) {
            double[] xs = chart.getXValues(seriesIndexes[s]);
            double[] ys = chart.getYValues(seriesIndexes[s]);
            double[] zs = chart.getZValues(seriesIndexes[s]);
            // Points run to the shorter of the y and z arrays; a missing x takes the position j +
            // 1.
            int count = ys == null || zs == null ? 0 : Math.min(ys.length, zs.length);
            bubbles[s] = new Ellipse2D.Double[count];
            for (int j = 0; j < count; j++) {
                double x = xs != null && j < xs.length ? xs[j] : j + 1;
                if (!valid(x) || !valid(ys[j]) || !valid(zs[j]) || zs[j] <= 0) {
                    continue;
                }
                double d = maxDiameter * Math.sqrt(zs[j] / largest);
                double px = categoryAxis.toPixel(x) * sx;
                double py = valueAxis.toPixel(ys[j]) * sy;
                // The bubble is centred on its pixel position.
                Ellipse2D.Double bubble = new Ellipse2D.Double(px - d / 2, py - d / 2, d, d);
                bubbles[s][j] = bubble;
                int n = vary ? j : seriesIndexes[s];
                AppUtil.fillBubble(chart.isheet, n, getFillIndex(s, j), g, bubble, null, null, -1, printFlag,
                        colorPrintOption, vary ? count - 1 : last, userSet, setInUse, autoSet);
                int line = getLineIndex(s, j);
                if (line >= 0) {
                    AppUtil.drawBubbleBorder(chart.isheet, line, g, bubble, printFlag, colorPrintOption, sx);
                }
            }
        }
    }

    @Override
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        // The high 16 bits of dataIndex name the series and the low 16 bits the point.
        int s = indexOfSeries(dataIndex >> 16);
        int j = dataIndex & 0xffff;
        return s >= 0 && s < bubbles.length && j < bubbles[s].length && bubbles[s][j] != null
                && bubbles[s][j].contains(p.x, p.y);
    }

    /** The data index (series << 16) + point of the frontmost bubble under p (view pixels), or -1. */
    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        // The search runs from the last series and point back, so the frontmost bubble wins.
        for (int s = bubbles.length - 1; s >= 0; s--) {
            for (int j = bubbles[s].length - 1; j >= 0; j--) {
                if (bubbles[s][j] != null && bubbles[s][j].contains(p.x, p.y)) {
                    return (seriesIndexes[s] << 16) + j;
                }
            }
        }
        return -1;
    }

    @Override
    public void dispose() {
        // bubbles is set to an empty array, not null, so the hit tests stay valid after disposal.
        bubbles = new Ellipse2D.Double[0][];
        super.dispose();
    }
}
