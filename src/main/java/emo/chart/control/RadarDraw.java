package emo.chart.control;

import app.chart.render.AppUtil;
import app.chart.render.Figure;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeneralPath;

import emo.commonkit.ChartAttrUtil;

/**
 * Radar groups (chart type 7): the categories are spokes, clockwise from twelve o'clock, in a
 * circle centred in the plot area; a value lies on its spoke at its place between the value
 * axis minimum (centre) and maximum (rim). Each series is the closed line through its points,
 * filled for the filled subtype (2). Missing values count as the minimum.
 */
public class RadarDraw extends Figure {

    /** The outline of each series in view pixels as last painted. */
    protected GeneralPath[] outlines = new GeneralPath[0];

    @Override
    protected boolean isStackedGroup() {
        return false;
    }

    @Override
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (disabled || chart == null || seriesIndexes == null || valueAxis == null) {
            return;
        }
        Rectangle plot = chart.getChartArea().getViewPlotRect(sx, sy);
        double radius = Math.min(plot.width, plot.height) / 2.0;
        double cx = plot.x + plot.width / 2.0;
        double cy = plot.y + plot.height / 2.0;
        double min = valueAxis.getMin();
        double span = valueAxis.getMax() - min;
        int count = chart.getMaxPointNum();
        boolean filled = getSubType() == 2;
        readColors();
        outlines = new GeneralPath[seriesIndexes.length];
        for (int s = 0; s < seriesIndexes.length && count > 0; s++) {
            double[] ys = chart.getYValues(seriesIndexes[s]);
            GeneralPath path = new GeneralPath();
            for (int j = 0; j < count; j++) {
                double v = ys != null && j < ys.length && valid(ys[j]) ? ys[j] : min;
                double f = span == 0 ? 0 : Math.max(0, Math.min(1, (v - min) / span));
                double a = Math.toRadians(90 - 360.0 * j / count);
                float x = (float) (cx + Math.cos(a) * f * radius);
                float y = (float) (cy - Math.sin(a) * f * radius);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.closePath();
            outlines[s] = path;
            int line = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[s], 72);
            if (filled) {
                int fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[s], 66);
                AppUtil.drawFillPath(chart.isheet, -1, fill, g, path, 0, 0, 0, 0, null,
                        ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, fill, -210) < 1
                                ? AppUtil.getSeriesColor(seriesIndexes[s], last, userSet, setInUse, autoSet) : null,
                        printFlag, colorPrintOption, false, false);
            }
            if (!filled || line >= 0) {
                if (line < 0 || ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, line, -155) != 1) {
                    AppUtil.drawStyledShape(chart.isheet, seriesIndexes[s], line, g, path, printFlag,
                            colorPrintOption, last, userSet, setInUse, autoSet, style, sx);
                }
            }
        }
    }

    @Override
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        int s = indexOfSeries(dataIndex >> 16);
        return s >= 0 && s < outlines.length && outlines[s] != null && outlines[s].contains(p.x, p.y);
    }

    /** The data index (series << 16) of the last series whose outline holds p, or -1. */
    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        for (int s = outlines.length - 1; s >= 0; s--) {
            if (outlines[s] != null && outlines[s].contains(p.x, p.y)) {
                return seriesIndexes[s] << 16;
            }
        }
        return -1;
    }

    @Override
    public void dispose() {
        outlines = new GeneralPath[0];
        super.dispose();
    }
}
