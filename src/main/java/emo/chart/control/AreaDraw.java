/*
 * Each series becomes a closed band, built by computePoints in model units and stored in areas.
 * paint rebuilds the bands when the layout is stale, scales them by sx and sy, then fills and
 * outlines each one. containsPoint and hitTest divide the view point by the same scale so that it
 * can be tested against the stored model-unit paths.
 */
package emo.chart.control;

import app.chart.render.AppUtil;
import app.chart.render.Figure;
import app.chart.render.SeriesPoints;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.geom.GeneralPath;

import emo.commonkit.ChartAttrUtil;

/**
 * Area groups (chart type 5). Each series is the band between its line and the value axis
 * origin, drawn in series order so later series lie in front; missing values count as the
 * origin.
 */
public class AreaDraw extends Figure {

    /** The band of each series, in model units. */
    protected GeneralPath[] areas = new GeneralPath[0];

    @Override
    protected boolean isStackedGroup() {
        // Because this returns false, computePoints closes every band down to the origin; the
        // branch that closes a band along the series below runs only when this returns true.
        return false;
    }

    @Override
    protected void computePoints(boolean limit, boolean marks) {
        super.computePoints(limit, marks);
        // areas gets one entry per seriesPoints entry; an entry stays null when its series has no
        // points, and paint and the hit tests skip it.
        areas = new GeneralPath[seriesPoints.length];
        if (seriesPoints.length == 0) {
            return;
        }
        // The origin's pixel position is worked out once and then used as the baseline of every
        // band that is closed to the axis.
        int origin = valueAxis.toPixel(valueAxis.getOrigin(), true);
        boolean stacked = isStackedGroup();
        for (int i = 0; i < seriesPoints.length; i++) {
            SeriesPoints sp = seriesPoints[i];
            if (sp.count == 0) {
                continue;
            }
            GeneralPath path = new GeneralPath();
            path.moveTo(sp.polygon.xpoints[0], sp.polygon.ypoints[0]);
            for (int j = 1; j < sp.count; j++) {
                path.lineTo(sp.polygon.xpoints[j], sp.polygon.ypoints[j]);
            }
            if (stacked && i > 0) {
                // back along the top of the series below
                SeriesPoints below = seriesPoints[i - 1];
                // The path runs back over the series below in reverse point order, so it traces a
                // loop rather than crossing itself; with counts 5 and 3 it steps back through j =
                // 2, 1, 0.
                for (int j = Math.min(sp.count, below.count) - 1; j >= 0; j--) {
                    path.lineTo(below.polygon.xpoints[j], below.polygon.ypoints[j]);
                }
            } else {
                // The path drops from the last point to the origin, then runs along the origin to
                // the first x, and closePath climbs back up; points (10,40),(20,30) with origin
                // 100 add (20,100) and (10,100).
                path.lineTo(sp.polygon.xpoints[sp.count - 1], origin);
                path.lineTo(sp.polygon.xpoints[0], origin);
            }
            path.closePath();
            areas[i] = path;
        }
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
        // The bands are stored in model units, so they are scaled into view coordinates for
        // drawing only and stay unchanged.
        com.android.java.awt.geom.AffineTransform scale = com.android.java.awt.geom.AffineTransform.getScaleInstance(sx, sy);
        for (int i = 0; i < areas.length; i++) {
            if (areas[i] == null) {
                continue;
            }
            com.android.java.awt.Shape shape = scale.createTransformedShape(areas[i]);
            // The series' fill index (attribute 66) picks the fill; the automatic series colour is
            // passed only when that fill's checked attribute is below 1.
            int fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 66);
            AppUtil.drawFillPath(chart.isheet, -1, fill, g, shape, 0, 0, 0, 0, null,
                    ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, fill, -210) < 1
                            ? AppUtil.getSeriesColor(seriesIndexes[i], last, userSet, setInUse, autoSet) : null,
                    printFlag, colorPrintOption, false, false);
            int line = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
            // The outline is drawn only for a non-negative line index whose -155 attribute is not
            // 1.
            if (line >= 0 && ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, line, -155) != 1) {
                AppUtil.drawStyledShape(chart.isheet, seriesIndexes[i], line, g, shape, printFlag, colorPrintOption,
                        last, userSet, setInUse, autoSet, style, sx);
            }
        }
    }

    /** Whether p lies in the band of series dataIndex >> 16. */
    @Override
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        for (int i = 0; i < areas.length; i++) {
            if (seriesIndexes[i] == dataIndex >> 16 && areas[i] != null) {
                // The first band of the matching series decides the answer; the point is unscaled
                // to model units to match the stored path.
                return areas[i].contains(p.x / sx, p.y / sy);
            }
        }
        return false;
    }

    /** The data index (series << 16) of the frontmost band under p, or -1. */
    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        // The search runs from the last band back, because later series are painted in front.
        for (int i = areas.length - 1; i >= 0; i--) {
            if (areas[i] != null && areas[i].contains(p.x / sx, p.y / sy)) {
                return seriesIndexes[i] << 16;
            }
        }
        return -1;
    }

    @Override
    public void dispose() {
        // areas is set to an empty array, not null, so loops over areas.length still work after
        // disposal.
        areas = new GeneralPath[0];
        super.dispose();
    }
}
