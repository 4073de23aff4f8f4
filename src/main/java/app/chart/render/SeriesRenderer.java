/*
 * Draws one group of line-style series: the segments joining each series' points, either straight
 * or as cubic curves, optional vertical marks from upperMarks and lowerMarks, up/down bars
 * spanning the first and last series, and a marker on each point. refresh and relayout rebuild the
 * points through the superclass and then recompute derived state: upDownFlags and maxBarWidth in
 * refresh, and widened axis limits in relayout. paint, adjustAxisLimits, containsPoint and hitTest
 * read series and per-point attributes through ChartAttrUtil with the packed key (seriesIndex <<
 * 16) + point. They choose neighbour indices for computeSegmentCurve in similar ways, so the
 * curves that are measured and hit-tested follow the ones that are drawn. maxBarWidth must be
 * current before paint, because paint grows its clip by it. Hit results encode a series and point
 * as ((series + 1) << 16) + point + 1, or use -groupIndex for bars and vertical marks.
 */
package app.chart.render;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;

import emo.chart.control.VAxis;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.SheetUtils;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.graphics.function.ShapeFunctions;
import emo.simpletext.control.TextControl;

/**
 * Draws with state inherited from Series2: chart, groupIndex, seriesIndexes, seriesPoints,
 * stacked, disabled, upperMarks, lowerMarks, upDownFlags, categoryAxis and valueAxis.
 * seriesPoints[i] belongs to seriesIndexes[i] and holds a polygon, a point count and validity
 * flags. Its coordinates are multiplied by sx and sy at each use, and adjustAxisLimits compares
 * them unscaled with the plot rectangle.
 */
public class SeriesRenderer extends Series2 {

    /**
     * Widest marker, in pixels, among every series and point whose marker paint would draw, as
     * computed by computeMaxBarWidth. paint enlarges the clip by this value, half on each side,
     * and clamps the result to the view. It stays 0 until computeMaxBarWidth has run and keeps its
     * old value while the series is disabled.
     */
    private int maxBarWidth;

    /**
     * Runs its steps in a fixed order. upDownFlags is zeroed before refreshPoints so that
     * updateUpDownFlags ORs into a clean value. The flags are only recomputed when the group
     * attribute read with -120 is 1 and the chart type is not 4, which is the same test paint uses
     * before drawing up/down bars. computeMaxBarWidth runs last because it reads the refreshed
     * validity flags in seriesPoints.
     */
    @Override
    public void refresh() {
        upDownFlags = 0;
        resetLayout();
        super.refreshPoints(false);

        VChart cht = chart;
        if (ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -120) == 1 && getChartType() != 4) {
            updateUpDownFlags();
        }
        computeMaxBarWidth();
    }

    /**
     * Draws each non-null rectangle in upperMarks as a vertical line at its x, running from y to y
     * + height. labelPos is read from the line attribute pos with the same key pair that paint
     * labels borderType, and it picks the painter. Below 1 gives the default line, above 1 gives a
     * line styled from pos, and exactly 1 draws nothing. paint calls this with the clip set to the
     * plot rectangle.
     */
    private void drawUpperMarkers(com.android.java.awt.Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (upperMarks == null) {
            return;
        }
        com.android.java.awt.Graphics2D g2d = (com.android.java.awt.Graphics2D) g;
        boolean scaleFlag = false;
        float factor = 1.0f;
        // When printing, unless Theme.arrowSign is 1, each mark is drawn in a scaled space. factor
        // is 72 / dpi; the graphics is scaled by 1 / factor and the coordinates by factor, so
        // positions land where they would without scaling. With a dpi of 144, factor is 0.5, the
        // graphics doubles and s_x becomes 0.5 · sx.
        if (printFlag && Theme.arrowSign != 1) {
            scaleFlag = true;
            factor = 72.0F / TextControl.dpi[0];
        }
        VChart cht = chart;
        // The group attribute read with 0xBA gives the line attribute for the upper marks;
        // drawLowerMarks reads 77 in its place. labelPos is then read from that attribute's own
        // table.
        int pos = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 0xBA);
        int labelPos = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, pos, -155);
        for (int i = 0; i < upperMarks.length; i++) {
            if (upperMarks[i] == null) {
                continue;
            }
            // s_x and s_y restart from sx and sy for every mark, so factor is applied once per
            // mark and never compounds across the loop.
            float s_x = sx;
            float s_y = sy;
            if (scaleFlag) {
                // The scale is applied and undone inside the loop for each mark. The undo below
                // must stay paired with this call, or later marks and the caller's later drawing
                // would inherit the enlarged transform.
                g2d.scale(1 / factor, 1 / factor);
                s_x = factor * sx;
                s_y = factor * sy;
            }
            if (labelPos < 1) {
                // The last argument is the mark's scaled bounds, 2 pixels wider than the mark. 44
                // is the same item code that hitTestUpperMarkers selects when its rectangle is
                // hit.
                AppUtil.drawDefaultVerticalLine(g, upperMarks[i].x, upperMarks[i].y, upperMarks[i].x,
                        upperMarks[i].y + upperMarks[i].height, s_x, s_y, colorPrintOption,
                        ChartAttrUtil.getLabelFlag(cht.isheet, cht.chartIndex),
                        ChartAttrUtil.getChartAttr16630(cht.isheet, cht.chartIndex), 44,
                        new Rectangle((int) (upperMarks[i].x * s_x), (int) (upperMarks[i].y * s_y),
                                (int) (upperMarks[i].width * s_x) + 2, (int) (upperMarks[i].height * s_y)));
            } else if (labelPos > 1) {
                // A styled line takes width, style and colour from the attribute pos and applies
                // the print scaling itself, given printFlag together with the already scaled s_x
                // and s_y.
                AppUtil.drawStyledVerticalLine(cht.isheet, pos, g, upperMarks[i].x, upperMarks[i].y, upperMarks[i].x,
                        upperMarks[i].y + upperMarks[i].height, printFlag, colorPrintOption, s_x, s_y);
            }
            // Undoes the 1 / factor scale for this mark before the next iteration applies it
            // again.
            if (scaleFlag) {
                g2d.scale(factor, factor);
            }
        }
    }

    /**
     * Works like drawUpperMarkers but on lowerMarks. It differs only in the group attribute read
     * for the line (77 instead of 0xBA) and in the item code 41, which matches
     * hitTestLowerMarkers.
     */
    private void drawLowerMarkers(com.android.java.awt.Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {

        if (lowerMarks == null) {
            return;
        }
        com.android.java.awt.Graphics2D g2d = (com.android.java.awt.Graphics2D) g;
        boolean scaleFlag = false;
        float factor = 1.0f;
        if (printFlag && Theme.arrowSign != 1) {
            scaleFlag = true;
            factor = 72.0F / TextControl.dpi[0];
        }
        VChart cht = chart;
        // The line attribute for the lower marks; labelPos below is read from it with the same key
        // pair as the upper marks.
        int pos = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 77);
        int labelPos = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, pos, -155);

        // Null entries are skipped, so lowerMarks may hold gaps at indices where no mark exists.
        for (int i = 0; i < lowerMarks.length; i++) {
            if (lowerMarks[i] == null) {
                continue;
            }
            float s_x = sx;
            float s_y = sy;
            // Same per-mark scale and undo pairing as in drawUpperMarkers.
            if (scaleFlag) {
                g2d.scale(1 / factor, 1 / factor);
                s_x = factor * sx;
                s_y = factor * sy;
            }
            // labelPos exactly 1 draws nothing here as well, because neither branch matches.
            if (labelPos < 1) {
                AppUtil.drawDefaultVerticalLine(g, lowerMarks[i].x, lowerMarks[i].y, lowerMarks[i].x,
                        lowerMarks[i].y + lowerMarks[i].height, s_x, s_y, colorPrintOption,
                        ChartAttrUtil.getLabelFlag(cht.isheet, cht.chartIndex),
                        ChartAttrUtil.getChartAttr16630(cht.isheet, cht.chartIndex), 41,
                        new Rectangle((int) (lowerMarks[i].x * s_x), (int) (lowerMarks[i].y * s_y),
                                (int) (lowerMarks[i].width * s_x) + 2, (int) (lowerMarks[i].height * s_y)));
            } else if (labelPos > 1) {
                AppUtil.drawStyledVerticalLine(cht.isheet, pos, g, lowerMarks[i].x, lowerMarks[i].y, lowerMarks[i].x,
                        lowerMarks[i].y + lowerMarks[i].height, printFlag, colorPrintOption, s_x, s_y);
            }
            if (scaleFlag) {
                g2d.scale(factor, factor);
            }
        }
    }

    /**
     * Draws one bar per point index, spanning the y values of the first and last series of the
     * group. Each bar is computeBarWidth() pixels wide and centred on the first series' x. Where
     * the last series' y is at or above the first's numerically, the bar uses the attributes read
     * with 0x40 and 0x51 and ORs 1 into upDownFlags; otherwise it uses 0x3F and 0x4E and ORs 2.
     */
    private void drawUpDownBars(com.android.java.awt.Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        // With fewer than two series there is no pair to span, so nothing is drawn and upDownFlags
        // is left unchanged.
        if (seriesPoints.length < 2) {
            return;
        }
        // p1 is the first series and p2 the last; any series in between are ignored for bars.
        Polygon p1 = seriesPoints[0].polygon;
        Polygon p2 = seriesPoints[seriesPoints.length - 1].polygon;
        // maxPointCount is the larger of the two counts, but the loop breaks at the smaller one
        // because both polygons are indexed at i.
        int maxPointCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count
                ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        // Computed once per call, because it depends only on the group gap attribute and the
        // category axis.
        int lowerSpace = computeBarWidth();

        VChart cht = chart;

        // Four group attributes are read once: border and fill for up bars, and border and fill
        // for down bars, as the trailing labels name them.
        int attr1 = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 0x3F);//up
        int attr2 = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 0x40);//down
        int attr3 = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 0x4E); //fill up
        int attr4 = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, 0x51);//fill down

        com.android.java.awt.Graphics2D g2d = (com.android.java.awt.Graphics2D) g;
        boolean scaleFlag = false;
        float factor = 1.0f;
        // Same print scaling as in drawUpperMarkers: factor = 72 / dpi, applied and undone around
        // each bar.
        if (printFlag && Theme.arrowSign != 1) {
            scaleFlag = true;
            factor = 72.0F / TextControl.dpi[0];
        }
        // These chart-wide values are read once outside the loop and passed to each default bar
        // painter.
        int displayMode = ChartAttrUtil.getChartAttr16431(cht.isheet, cht.chartIndex);
        int labelFlag = ChartAttrUtil.getLabelFlag(cht.isheet, cht.chartIndex);
        int trendFlag = ChartAttrUtil.getChartAttr16630(cht.isheet, cht.chartIndex);
        for (int i = 0; i < maxPointCount; i++) {
            // Stops at the shorter series; the break ends the loop instead of skipping, because no
            // later index can exist in both.
            if (i >= seriesPoints[0].count || i >= seriesPoints[seriesPoints.length - 1].count) {
                break;
            }
            // A bar is drawn only where both the first and the last series have a valid point at
            // this index.
            if (!seriesPoints[0].isValid(i) || !seriesPoints[seriesPoints.length - 1].isValid(i)) {
                continue;
            }
            // The bar is centred on the first series' x; the last series' x is not read.
            int px = p1.xpoints[i];
            // pw is the bar's vertical extent, clamped to at least 2 pixels. Two points both at y
            // 120 would give 0 and so become a 2-pixel bar that stays visible.
            int pw = Math.abs(p2.ypoints[i] - p1.ypoints[i]);
            if (pw < 2) {
                pw = 2;
            }
            int attr;
            int fillCcl;
            int borderKind;
            int y;
            // Equal y values take this branch, the "down" case, and the bar starts at the smaller
            // y and extends by pw.
            if (p2.ypoints[i] >= p1.ypoints[i]) {
                y = p1.ypoints[i];
                upDownFlags |= 1;
                borderKind = -6;
                fillCcl = attr4;
                attr = attr2;
            } else {
                // The last series is higher on screen here (smaller y), so the bar starts at its y
                // and uses the up attributes and bit 2.
                y = p2.ypoints[i];
                upDownFlags |= 2;
                borderKind = -5;
                fillCcl = attr3;
                attr = attr1;
            }

            // s_x and s_y restart from sx and sy for each bar so the print factor never compounds.
            float s_x = sx;
            float s_y = sy;
            if (scaleFlag) {
                g2d.scale(1 / factor, 1 / factor);
                s_x = factor * sx;
                s_y = factor * sy;
            }
            // A value below 1 read from attr's table with -210 selects the default bar painter.
            // Any other value draws the outline from attr itself, with borderKind (-5 up, -6 down)
            // chosen above.
            int fillTransparencyFlat = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435479, attr, -210);
            if (fillTransparencyFlat < 1) {
                // The x position is px - lowerSpace / 2, which centres the bar: px 200 and
                // lowerSpace 40 give a bar from 180 to 220 before scaling. Integer division drops
                // the half pixel for odd widths.
                AppUtil.drawDefaultBar(g, (int) (s_x * (px - (lowerSpace / 2))), (int) (s_y * y), (int) (lowerSpace * s_x),
                        (int) (pw * s_y), p2.ypoints[i] < p1.ypoints[i], colorPrintOption, labelFlag, displayMode, trendFlag);
            } else {
                // The styled outline keeps the coordinates as floats, so no truncation happens
                // before scaling.
                AppUtil.drawBarBorder(cht.isheet, borderKind, attr, g, s_x * (px - (lowerSpace / 2)), s_y * y,
                        lowerSpace * s_x, pw * s_y, -1, printFlag, colorPrintOption, false);
            }
            // When fillCcl is -1, a chart with trendFlag above 0 takes its fill and line colours
            // from BorderStyles with code 26 for up and 27 for down, and draws no fill if that
            // colour is null. Other charts use the default fill.
            if (fillCcl == -1) {
                if (trendFlag > 0) {
                    // 26 is chosen when the last series' y is smaller, matching the code
                    // hitTestUpDownBars selects for the same case.
                    int upDown = p2.ypoints[i] < p1.ypoints[i] ? 26 : 27;
                    Color c = BorderStyles.getTrendFillColor(trendFlag, upDown);
                    if (c != null) {
                        AppUtil.fillThemedBar(true, g, (int) (s_x * (px - (lowerSpace / 2))), (int) (s_y * y),
                                (int) (lowerSpace * s_x), (int) (pw * s_y), printFlag, s_x, colorPrintOption, c,
                                BorderStyles.getLineColor(trendFlag, p2.ypoints[i] < p1.ypoints[i] ? 26 : 27), 0);
                    }
                } else {
                    AppUtil.fillDefaultBar(true, g, (int) (s_x * (px - (lowerSpace / 2))), (int) (s_y * y),
                            (int) (lowerSpace * s_x), (int) (pw * s_y), printFlag, s_x, colorPrintOption);
                }
            } else {
                // An explicit fill attribute is painted by fillBar over the same scaled rectangle
                // as the outline. The fill runs after the outline.
                AppUtil.fillBar(true, cht.isheet, -1, fillCcl, g, s_x * (px - (lowerSpace / 2)), s_y * y,
                        lowerSpace * s_x, pw * s_y, -1.0f, -1, null, -1, printFlag, colorPrintOption, s_x);
            }
            // Undoes this bar's scale so the next bar starts from the caller's transform.
            if (scaleFlag) {
                g2d.scale(factor, factor);
            }
        }
    }

    /**
     * Turns the group gap attribute (read with -119 and divided by 100) into a bar width in pixels
     * on the category axis. Each bar takes 1 / (gap / 100 + 1) of a category, centred on 0. With
     * gap 150, space is 1 / 2.5 = 0.4 and the width is toPixel(0.2) − toPixel(−0.2). With gap 0 it
     * is one whole category.
     */
    private int computeBarWidth() {
        VChart cht = chart;
        int attrGapW = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -119);
        // The division is done in double so that gaps that are not multiples of 100 keep their
        // fraction.
        double space = 1d / (attrGapW / 100d + 1d);

        VAxis vAxis = categoryAxis;
        double half = space / 2d;
        // Measuring around 0 instead of a real category gives the width of any category, since the
        // result is only a difference of two pixels.
        int left = vAxis.toPixel(0 - half);
        return categoryAxis.toPixel(half) - left;
    }

    /**
     * Builds the cubic curve from the start point to the end point; the control points are taken
     * along the directions towards the neighbouring points.
     */
    private com.android.java.awt.Shape computeSegmentCurve(int seriesIndex, int endIndex, int prevIndex, int startIndex,
                                                       int position, int nextIndex, float sx, float sy) {
        int startX;
        int startY;
        int endX;
        int endY;
        float leg;
        float leg2;
        float ctrlX;
        float ctrlY;
        // Position 1 is the first segment, and prevIndex is its start. The first control point
        // lies along the chord, 0.13 of its length from the start, so a 100-pixel chord puts it 13
        // pixels out. The second control point lies before the end, against the direction from
        // start to nextIndex, at 0.13 of that distance.
        if (position == 1) {
            Polygon poly = seriesPoints[seriesIndex].polygon;
            startX = poly.xpoints[prevIndex];
            startY = poly.ypoints[prevIndex];
            endX = poly.xpoints[endIndex];
            endY = poly.ypoints[endIndex];
            float startXf = startX;
            float startYf = startY;
            // The angle and distance come from ShapeFunctions on the unscaled polygon coordinates;
            // sx and sy are applied only when the curve is set.
            double oldAngle = ShapeFunctions.angleBetween(startXf, startYf, endX, endY);
            double dStartX = startX;
            double dEndX = endX;
            double dEndY = endY;
            double dStartY = startY;
            double dist = ShapeFunctions.distance(dStartX, dStartY, dEndX, dEndY) * 0.13;
            leg = (float) (dStartX + Math.cos(oldAngle) * dist);
            leg2 = (float) (dStartY + dist * Math.sin(oldAngle));
            int nextX = seriesPoints[seriesIndex].polygon.xpoints[nextIndex];
            int nextY = seriesPoints[seriesIndex].polygon.ypoints[nextIndex];
            // The direction from start to the next point also sets the first control point of the
            // following interior segment (its prevIndex to endIndex), so the two curves meet along
            // one line at the shared point.
            double oldAngle1 = ShapeFunctions.angleBetween(startXf, startYf, nextX, nextY);
            double dist1 = ShapeFunctions.distance(dStartX, dStartY, nextX, nextY) * 0.13;
            ctrlX = (float) (dEndX - Math.cos(oldAngle1) * dist1);
            ctrlY = (float) (dEndY - dist1 * Math.sin(oldAngle1));
        } else if (position < seriesPoints[seriesIndex].count - 1) {
            Polygon poly = seriesPoints[seriesIndex].polygon;
            int beforeX = poly.xpoints[prevIndex];
            int beforeY = poly.ypoints[prevIndex];
            endX = poly.xpoints[endIndex];
            endY = poly.ypoints[endIndex];
            startX = poly.xpoints[startIndex];
            startY = poly.ypoints[startIndex];
            // For an interior segment the first direction spans the two points around the start,
            // not the chord from start to end.
            double oldAngle = ShapeFunctions.angleBetween(beforeX, beforeY, endX, endY);
            double dEndX = endX;
            double dEndY = endY;
            double dist = ShapeFunctions.distance(beforeX, beforeY, dEndX, dEndY) * 0.13;
            double dStartX = startX;
            leg = (float) (Math.cos(oldAngle) * dist + dStartX);
            double dStartY = startY;
            leg2 = (float) (dist * Math.sin(oldAngle) + dStartY);
            int nextX = seriesPoints[seriesIndex].polygon.xpoints[nextIndex];
            int nextY = seriesPoints[seriesIndex].polygon.ypoints[nextIndex];
            double oldAngle1 = ShapeFunctions.angleBetween(startX, startY, nextX, nextY);
            double dist1 = ShapeFunctions.distance(dStartX, dStartY, nextX, nextY) * 0.13;
            ctrlX = (float) (dEndX - Math.cos(oldAngle1) * dist1);
            ctrlY = (float) (dEndY - dist1 * Math.sin(oldAngle1));
        } else {
            // Last segment. nextIndex is not read: endIndex takes its place below, so the second
            // control point is set back from the end along the start-to-end direction.
            Polygon poly = seriesPoints[seriesIndex].polygon;
            int beforeX = poly.xpoints[prevIndex];
            int beforeY = poly.ypoints[prevIndex];
            endX = poly.xpoints[endIndex];
            endY = poly.ypoints[endIndex];
            startX = poly.xpoints[startIndex];
            startY = poly.ypoints[startIndex];
            double oldAngle = ShapeFunctions.angleBetween(beforeX, beforeY, endX, endY);
            double dEndX = endX;
            double dEndY = endY;
            double dist = ShapeFunctions.distance(beforeX, beforeY, dEndX, dEndY) * 0.13;
            double dStartX = startX;
            leg = (float) (Math.cos(oldAngle) * dist + dStartX);
            double dStartY = startY;
            leg2 = (float) (dist * Math.sin(oldAngle) + dStartY);
            // Using endIndex as the next point makes the last curve approach its end along the
            // direct line from its start.
            int nextX = seriesPoints[seriesIndex].polygon.xpoints[endIndex];
            int nextY = seriesPoints[seriesIndex].polygon.ypoints[endIndex];
            double oldAngle1 = ShapeFunctions.angleBetween(startX, startY, nextX, nextY);
            double dist1 = ShapeFunctions.distance(dStartX, dStartY, nextX, nextY) * 0.13;
            ctrlX = (float) (dEndX - Math.cos(oldAngle1) * dist1);
            ctrlY = (float) (dEndY - dist1 * Math.sin(oldAngle1));
        }

        // Every call rewrites and returns the single CubicCurve2D held in AppUtil.curve. Callers
        // must draw, stroke or measure it before calling again, because the next call changes the
        // same object.
        com.android.java.awt.geom.CubicCurve2D.Float xs = AppUtil.curve;
        // Only the eight coordinates are scaled, so a caller passing 1.0f for both scales, as
        // adjustAxisLimits does, gets the curve in polygon units.
        xs.setCurve(startX * sx, startY * sy, leg * sx, leg2 * sy, ctrlX * sx, ctrlY * sy, endX * sx, endY * sy);

        return xs;
    }

    /**
     * Paints in three clipped passes. Segments go inside the plot rectangle grown by maxBarWidth
     * and capped to the view. For chart types other than 4, vertical marks and up/down bars are
     * then clipped to the plot rectangle. Point markers come last, in the grown clip again. The
     * caller's clip is restored before each later pass and once more before returning.
     */
    @Override
    public void paint(com.android.java.awt.Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {

        // A disabled series paints nothing and leaves the clip untouched.
        if (disabled) {
            return;
        }
        // maxPointCount is chart-wide; each inner loop also checks the series' own count.
        int maxPointCount = chart.getMaxPointNum();
        com.android.java.awt.Graphics2D g2d = (com.android.java.awt.Graphics2D) g;
        // g_clip is handed back to GraphicsUtil.restore between passes and at the end, to bring
        // back the clip the caller had.
        Object g_clip = com.android.java.awt.GraphicsUtil.c(g);
        // maxRect is the plot rectangle in view pixels for this scale; markers outside it are
        // skipped and the second pass clips to it.
        Rectangle maxRect = chart.getChartArea().getViewPlotRect(sx, sy);

        // The plot area's view offsets; their negatives are the lowest clip origin allowed, used
        // below as minClipX and minClipY.
        int plotAreaY = chart.getChartArea().getViewY(sy);
        int plotAreaX = chart.getChartArea().getViewX(sx);

        Rectangle clip = new Rectangle();
        int minClipX = -plotAreaX;
        int minClipY = -plotAreaY;

        // These starting bounds are overwritten field by field below; only their role as a
        // Rectangle holder matters.
        clip.setBounds(minClipX, minClipY,
                maxRect.width, maxRect.height);
        // widen the clip by half the largest marker so markers on the plot edge are not cut
        int clipY = maxRect.y - maxBarWidth / 2 < minClipY ?
                minClipY : maxRect.y - maxBarWidth / 2;
        // The top is moved up by half of maxBarWidth, but never above minClipY.
        clip.y = clipY;
        // The left edge is handled the same way: half of maxBarWidth to the left, pinned at
        // minClipX.
        clip.x = maxRect.x - maxBarWidth / 2 < minClipX ?
                minClipX : maxRect.x - maxBarWidth / 2;

        // When the widened edge is pinned at the limit, the size grows by the pinned distance
        // instead; otherwise it grows by maxBarWidth, plus 2 in height. Example: maxRect (45, 40,
        // 300, 200), maxBarWidth 10 and limits −20 and −10 give origin (40, 35) and size 310 ×
        // 212.
        int clipHeight = maxRect.y - maxBarWidth / 2 < minClipY ?
                Math.abs(clipY) + maxRect.height + maxBarWidth : maxRect.height + maxBarWidth + 2;
        int clipWidth = maxRect.x - maxBarWidth / 2 < minClipX ?
                Math.abs(clip.x) + maxRect.width + maxBarWidth : maxRect.width + maxBarWidth;

        // Both sizes are capped at the view size less 3 pixels.
        clip.height = clipHeight > chart.getViewHeight(sy) - 3 ? chart.getViewHeight(sy) - 3 : clipHeight;
        if (clipWidth > chart.getViewWidth(sx) - 3) {
            clipWidth = chart.getViewWidth(sx) - 3;
        }
        clip.width = clipWidth;

        // clipRect intersects with the current clip. That is why the clip is restored from g_clip
        // before each later pass sets its own rectangle.
        g2d.clipRect(clip.x, clip.y, clipWidth, clip.height);

        // cType and subCType are this group's type and subtype, and ct and subct are the chart's.
        // A series with no type of its own takes subct when the group type equals the chart type,
        // and subCType otherwise.
        int cType = getChartType();
        int subCType = getSubType();
        int ct = chart.getChartType();
        int subct = chart.getChartSubType();

        VChart cht = chart;
        // st is read once for the chart. Any non-zero value enables the gap pass below, and the
        // value 2 also stops curved segments from joining where a neighbour is invalid.
        int st = ChartAttrUtil.readIntAttrStoredFlag(cht.isheet, cht.chartIndex, 196608, -196);
        // hF from isVaryColors makes the default painters receive the point index j and
        // maxPointCount in place of the series index and lastIndex.
        boolean hF = isVaryColors();
        // Bit 0 of the group attribute read with -124 gates every segment in this method: without
        // it neither pass below draws a line. processPointLine decides whether a segment is
        // curved.
        int pAxis = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -124);

        boolean bSmoothLine = ChartAttrUtil.isBitSet(pAxis, 0);

        // lineWidthFactor is sx, except for dialog charts, which use the fixed 0.78125. It scales
        // marker sizes and trend border widths in the marker pass.
        float lineWidthFactor = sx;
        if (chart.isDialogChart()) {
            lineWidthFactor = 0.78125f;
        }

        // sF from hasLabelData turns on per-point lookups keyed by (seriesIndexes[i] << 16) + j;
        // for series 3, point 5 the key is 196613. Without it every point uses its series'
        // attributes.
        boolean sF = hasLabelData();

        int len = seriesIndexes.length;

        boolean scaleFlag = false;
        float factor = 1f;
        // Same print scaling rule as the mark and bar painters; here it applies only to lines
        // whose border isScaledLine reports as scaled.
        if (printFlag && Theme.arrowSign != 1) {
            scaleFlag = true;
            factor = 72.0F / TextControl.dpi[0];
        }
        // These chart-wide values are read once and passed to every default painter below.
        int lastIndex = ChartDataUtils.getLastSeriesIndex(cht.isheet, cht.chartIndex);
        int displayMode = ChartAttrUtil.getChartAttr16431(cht.isheet, cht.chartIndex);
        int labelFlag = ChartAttrUtil.getLabelFlag(cht.isheet, cht.chartIndex);
        int axisFlag = ChartAttrUtil.getChartAttr16629(cht.isheet, cht.chartIndex);
        int trendFlag = ChartAttrUtil.getChartAttr16630(cht.isheet, cht.chartIndex);

        // lines between the points
        for (int i = 0; i < len; i++) {
            // A stored type keeps only its low 16 bits; -1 means the series has none of its own.
            int type = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x3f73);//type
            if (type == -1) {
                if (ct == cType) {
                    type = subct;
                } else {
                    type = subCType;
                }
            } else
                type = type & 0xffff;

            // border is the series line attribute; the borderType and borderStyle reads below use
            // it as the row in that attribute's table.
            int border = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x48);//borderAttr
            int borderType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, border, -155);//borderType
            // A series with no border type on a chart of type 4, subtype 0 is treated as border
            // type 1.
            if (borderType == -1 && getChartType() == 4 && getSubType() == 0) {
                borderType = 1;
            }
            int borderStyle = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, border, -154);

            // The series width, colour and style are resolved once here and reused for every point
            // that has no attribute of its own.
            float lineWidth = AppUtil.getLineWidth(cht.isheet, -1, border);

            Color bC = AppUtil.getLineColor(cht.isheet, seriesIndexes[i], border, borderType, len, labelFlag, displayMode, axisFlag);
            // bAA is the series marker attribute, read only for the marker type, which feeds the
            // bitFor choice below.
            int bAA = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x1E);//marker
            int markerType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, bAA, -163);//markerType

            // gradient tells whether this border is drawn in the scaled print space; the name does
            // not affect any other behaviour.
            boolean gradient = AppUtil.isScaledLine(cht.isheet, border, scaleFlag);

            int bLn = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 16397);
            // Curves are used when the series line attribute read with 16397 is 1, or when it is
            // -1 on a type-4 chart with subtype 3 or 4. In both cases the series also needs more
            // than two points, so every curve has a neighbour on at least one side.
            boolean processPointLine = (bLn == 1 || (bLn == -1 && cType == 4 && (type == 3 || type == 4)))
                    && seriesPoints[i].count > 2;

            // j runs over the chart-wide count and breaks at this series' count, since later
            // points cannot exist for it.
            for (int j = 0; j < maxPointCount; j++) {
                if (j >= seriesPoints[i].count) {
                    break;
                }
                int ma;
                int bAA_I;
                // Per-point attributes fall back to the series ones when unset (-1), so ma equals
                // border unless the point overrides it.
                if (sF) {
                    ma = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680, (seriesIndexes[i] << 16) + j,
                            0x4A);//mLType
                    if (ma == -1) {
                        ma = border;
                    }
                    bAA_I = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680, (seriesIndexes[i] << 16) + j,
                            0x1E);//markerType
                    if (bAA_I == -1) {
                        bAA_I = bAA;
                    }
                } else {
                    ma = border;
                    bAA_I = bAA;
                }
                int pointMarkerType;
                // Points whose attribute equals the series one reuse the series results, so the
                // attribute tables are read again only for points that override.
                if (bAA_I == bAA) {
                    pointMarkerType = markerType;
                } else {
                    pointMarkerType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, bAA_I, -163);
                }
                int pointBorderStyle;
                float pointLineWidth;
                Color pointLineColor;
                boolean pointGradient;
                int pointBorderType;
                // An overriding border passes -1 width, -1 style and a null colour, leaving
                // drawStyledLine to take them from ma.
                if (ma == border) {
                    pointBorderType = borderType;
                    pointBorderStyle = borderStyle;
                    pointLineWidth = lineWidth;
                    pointLineColor = bC;
                    pointGradient = gradient;
                } else {
                    pointBorderType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, ma, -155);
                    pointGradient = AppUtil.isScaledLine(cht.isheet, ma, scaleFlag);
                    pointLineWidth = -1.0F;
                    pointBorderStyle = -1;
                    pointLineColor = null;
                }
                int bitFor;
                // For the default print option a segment is drawn with option 2, unless
                // pointMarkerType is 1 or checkedType is 2; then the given option is kept.
                // Example: default option on a type-2, subtype-1 series with marker type 0 forces
                // pointMarkerType to 1, so bitFor stays colorPrintOption. Other options always
                // pass through unchanged.
                if (colorPrintOption == SheetUtils.defaultIndex) {
                    // A missing border type on a type-4, subtype-0 series counts as 1, but only
                    // for this choice.
                    int checkedType = pointBorderType < 1 && cType == 4 && type == 0 ? 1 : pointBorderType;
                    if (pointMarkerType < 1
                            && (cType == 4 && (type == 2 || type == 4) || cType == 2 && (type == 0 || type == 1 || type == 2))) {
                        pointMarkerType = 1;
                    }
                    if (pointMarkerType != 1 && checkedType != 2) {
                        bitFor = 2;
                    } else {
                        bitFor = colorPrintOption;
                    }
                } else {
                    bitFor = colorPrintOption;
                }
                // valid is also reused by the gap pass below, which needs j itself to be valid.
                boolean valid = seriesPoints[i].isValid(j);
                boolean curve;
                // A segment ends at point j from 1 on, when j is valid or when the series is
                // stacked and not the first.
                if ((valid || (stacked && i > 0)) && j > 0) {
                    boolean connect;
                    // With curves on and st equal to 2, a segment whose neighbours are missing is
                    // not joined. At j = 1 it needs point 2; in the middle it needs j + 1 and j −
                    // 2; at the last point only j − 2. Example: with point 4 invalid and more than
                    // five points, the segment ending at point 3 is skipped.
                    if (processPointLine) {
                        if (j == 1) {
                            connect = seriesPoints[i].isValid(j + 1) || st != 2;
                        } else {
                            SeriesPoints[] es = seriesPoints;
                            if (j < es[i].count - 1 ? (!es[i].isValid(j + 1) || !seriesPoints[i].isValid(j - 2)) && st == 2
                                    : !es[i].isValid(j - 2) && st == 2) {
                                connect = false;
                            } else {
                                connect = true;
                            }
                        }
                    } else {
                        connect = true;
                    }
                    SeriesPoints pts = seriesPoints[i];
                    int prev = j - 1;
                    // A segment needs bit 0 of the group attribute and either a valid previous
                    // point that may connect or a stacked series after the first.
                    if ((pts.isValid(prev) && connect || stacked && i > 0) && bSmoothLine) {
                        int curvePrev;
                        int curveStart;
                        int curvePos;
                        int curveNext;
                        // The labelled block picks the indices for computeSegmentCurve. j = 1 uses
                        // previous 0 and next 2 at position 1; an interior j uses j − 2, j − 1, j
                        // and j + 1; the last j uses j − 2 and j − 1 with no next. If a needed
                        // neighbour is invalid, curve becomes false and a straight segment is
                        // drawn.
                        findCurve:
                        {
                            if (processPointLine) {
                                // The first segment passes prev as curvePrev, which
                                // computeSegmentCurve treats as the start at position 1.
                                if (j == 1) {
                                    curveNext = j + 1;
                                    if (seriesPoints[i].isValid(curveNext)) {
                                        curvePos = j;
                                        curvePrev = prev;
                                        curve = processPointLine;
                                        curveStart = -1;
                                        break findCurve;
                                    }
                                } else {
                                    SeriesPoints[] es = seriesPoints;
                                    // An interior segment needs both outer neighbours, j + 1 and j
                                    // − 2, to be valid.
                                    if (j < es[i].count - 1) {
                                        curveNext = j + 1;
                                        if (es[i].isValid(curveNext)) {
                                            curvePrev = j - 2;
                                            if (seriesPoints[i].isValid(curvePrev)) {
                                                curvePos = j;
                                                curveStart = prev;
                                                curve = processPointLine;
                                                break findCurve;
                                            }
                                        }
                                    } else {
                                        // The last point needs only j − 2; curveNext is -1 because
                                        // computeSegmentCurve reuses the end index there.
                                        curvePrev = j - 2;
                                        if (es[i].isValid(curvePrev)) {
                                            curvePos = j;
                                            curveStart = prev;
                                            curve = processPointLine;
                                            curveNext = -1;
                                            break findCurve;
                                        }
                                    }
                                }
                                // Reached only when a required neighbour is invalid; clearing the
                                // indices makes this segment straight.
                                curvePrev = -1;
                                curveStart = -1;
                                curvePos = -1;
                                curveNext = -1;
                                curve = false;
                            } else {
                                // Without curves every index is -1 and curve is false, since
                                // processPointLine is false on this branch.
                                curve = processPointLine;
                                curvePrev = -1;
                                curveStart = -1;
                                curvePos = -1;
                                curveNext = -1;
                            }
                        }
                        // Straight segment. An unset border type uses the default line painter,
                        // except on type-4 subtype-0 series, which draw no line here. A set border
                        // type uses drawStyledLine with ma.
                        if (!curve) {
                            if (pointBorderType < 1 && (cType != 4 || type != 0)) {
                                int from;
                                int x1;
                                int y1;
                                int x2;
                                int y2;
                                int count;
                                // Both branches compute the same end points; only the colour index
                                // and count passed to the painter differ with hF.
                                if (hF) {
                                    x1 = (int) (pts.polygon.xpoints[prev] * sx);
                                    y1 = (int) (pts.polygon.ypoints[prev] * sy);
                                    x2 = (int) (pts.polygon.xpoints[j] * sx);
                                    y2 = (int) (pts.polygon.ypoints[j] * sy);
                                    from = j;
                                    count = maxPointCount;
                                } else {
                                    // The series index plus lastIndex let the default painter pick
                                    // the series colour; with hF the point index and maxPointCount
                                    // are used instead.
                                    from = seriesIndexes[i];
                                    x1 = (int) (pts.polygon.xpoints[prev] * sx);
                                    y1 = (int) (pts.polygon.ypoints[prev] * sy);
                                    x2 = (int) (pts.polygon.xpoints[j] * sx);
                                    y2 = (int) (pts.polygon.ypoints[j] * sy);
                                    count = lastIndex;
                                }
                                AppUtil.drawDefaultLine(from, g, x1, y1, x2, y2, bitFor, count, labelFlag, displayMode,
                                        axisFlag, trendFlag, sx, cType);
                            } else if (pointBorderType >= 1) {
                                float s_x;
                                float s_y;
                                // Scaled borders are drawn in print space; the undo below must
                                // mirror this call exactly.
                                if (pointGradient) {
                                    g2d.scale(1 / factor, 1 / factor);
                                    s_x = sx * factor;
                                    s_y = sy * factor;
                                } else {
                                    s_x = sx;
                                    s_y = sy;
                                }
                                // drawStyledLine receives unscaled polygon coordinates with s_x
                                // and s_y and does the scaling itself, unlike the default painter
                                // above.
                                AppUtil.drawStyledLine(true, cht.isheet, seriesIndexes[i], ma, g, pts.polygon.xpoints[prev],
                                        pts.polygon.ypoints[prev], pts.polygon.xpoints[j], pts.polygon.ypoints[j],
                                        pointLineWidth, pointBorderStyle, pointLineColor, pointBorderType, 0, 2, printFlag,
                                        bitFor, s_x, s_y, lastIndex, labelFlag, displayMode, axisFlag);
                                if (pointGradient) {
                                    g2d.scale(factor, factor);
                                }
                            }
                        } else if (pointBorderType < 1 && (cType != 4 || type != 0) || pointBorderType >= 1) {
                            // Curved segment, under the same border-type rule as the straight
                            // case.
                            float s_x;
                            float s_y;
                            if (pointGradient) {
                                g2d.scale(1 / factor, 1 / factor);
                                s_y = sy * factor;
                                s_x = sx * factor;
                            } else {
                                s_x = sx;
                                s_y = sy;
                            }
                            // The shared curve object is drawn right after it is built, before any
                            // other computeSegmentCurve call can change it.
                            com.android.java.awt.Shape shape = computeSegmentCurve(i, j, curvePrev, curveStart, curvePos,
                                    curveNext, s_x, s_y);
                            DoorsSheet isheet;
                            int from;
                            int count;
                            // isheet is the same in both branches; only the colour index and count
                            // depend on hF.
                            if (hF) {
                                isheet = chart.isheet;
                                from = j;
                                count = maxPointCount;
                            } else {
                                isheet = chart.isheet;
                                from = seriesIndexes[i];
                                count = lastIndex;
                            }
                            AppUtil.drawStyledShape(isheet, from, ma, g, shape, printFlag, bitFor, count, labelFlag,
                                    displayMode, axisFlag, trendFlag, s_x);
                            // Undoes the print scale applied for this curve.
                            if (pointGradient) {
                                g2d.scale(factor, factor);
                            }
                        }
                    } else {
                        // When no segment is drawn, curve still carries processPointLine into the
                        // gap pass.
                        curve = processPointLine;
                    }
                } else {
                    // The same carry-over applies when j is 0 or the point is invalid and
                    // unstacked.
                    curve = processPointLine;
                }
                // Gap pass. When st is non-zero, bit 0 is set, the series is not stacked and point
                // j is valid, a segment runs from the nearest earlier valid point, from, to j,
                // passing over invalid points. When j − 1 is valid, from is j − 1.
                if (st != 0) {
                    if (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608,
                            groupIndex, -124), 0) && !stacked && valid) {
                        int from;
                        // Searches backwards for the nearest valid earlier point; if none is
                        // found, from ends at -1 and nothing is drawn.
                        for (from = j - 1; from >= 0; from--) {
                            if (from < seriesPoints[i].count && seriesPoints[i].isValid(from)) {
                                break;
                            }
                        }
                        if (from >= 0) {
                            int curvePrev;
                            int curveStart;
                            int curveNext;
                            int curvePos;
                            // Curve indices come from searching valid points. curveStart is the
                            // nearest valid point at or below from, curvePrev the valid point
                            // before it, and curveNext the first valid point after j. A missing
                            // curvePrev makes the segment straight, and a missing curveNext sets
                            // the position to count − 1 so computeSegmentCurve uses its
                            // last-segment branch.
                            if (curve) {
                                if (j != 1) {
                                    // j is the last point: no next point is searched and curveNext
                                    // stays -1.
                                    if (j >= seriesPoints[i].count - 1) {
                                        // When from is 0 the bridged segment starts at the series'
                                        // first point, so position 1 is used and from is the
                                        // start.
                                        if (from == 0) {
                                            curvePrev = from;
                                            curveNext = -1;
                                            curvePos = 1;
                                            curveStart = -1;
                                        } else {
                                            // The first valid index at or below from becomes
                                            // curveStart, and curvePrev steps one below it before
                                            // the second search.
                                            curvePrev = from;
                                            while (true) {
                                                if (curvePrev < 0) {
                                                    curveStart = -1;
                                                    break;
                                                }
                                                if (seriesPoints[i].isValid(curvePrev)) {
                                                    curveStart = curvePrev;
                                                    curvePrev--;
                                                    break;
                                                }
                                                curvePrev--;
                                            }
                                            // No valid start was found, so the segment is drawn
                                            // straight.
                                            if (curveStart == -1) {
                                                curvePos = j;
                                                curveNext = -1;
                                                curve = false;
                                                curvePrev = -1;
                                            } else {
                                                // Continues down to the nearest valid point before
                                                // curveStart; without one the segment stays
                                                // straight.
                                                while (true) {
                                                    if (curvePrev < 0) {
                                                        curvePrev = -1;
                                                        break;
                                                    }
                                                    if (seriesPoints[i].isValid(curvePrev)) {
                                                        break;
                                                    }
                                                    curvePrev--;
                                                }
                                                curvePos = j;
                                                curveNext = -1;
                                                if (curvePrev == -1) {
                                                    curve = false;
                                                }
                                            }
                                        }
                                    } else {
                                        // Interior j: the same two backward searches, followed by
                                        // a forward search for the next valid point.
                                        curvePrev = from;
                                        if (from != 0) {
                                            while (true) {
                                                if (curvePrev < 0) {
                                                    curveStart = -1;
                                                    break;
                                                }
                                                if (seriesPoints[i].isValid(curvePrev)) {
                                                    curveStart = curvePrev;
                                                    curvePrev--;
                                                    break;
                                                }
                                                curvePrev--;
                                            }
                                            if (curveStart != -1) {
                                                while (true) {
                                                    if (curvePrev < 0) {
                                                        curvePrev = -1;
                                                        break;
                                                    }
                                                    if (seriesPoints[i].isValid(curvePrev)) {
                                                        break;
                                                    }
                                                    curvePrev--;
                                                }
                                                curvePos = j;
                                                if (curvePrev == -1) {
                                                    curve = false;
                                                }
                                            } else {
                                                curvePos = j;
                                                curvePrev = -1;
                                                curve = false;
                                            }
                                        } else {
                                            // from 0 means the bridged segment begins at the first
                                            // point, so position 1 is used and curvePrev stays 0.
                                            curveStart = -1;
                                            curvePos = 1;
                                        }
                                        // Only a curved segment needs a next point; a straight one
                                        // leaves curveNext at -1.
                                        if (curve) {
                                            curveNext = j + 1;
                                            while (true) {
                                                if (curveNext < seriesPoints[i].count) {
                                                    if (!seriesPoints[i].isValid(curveNext)) {
                                                        curveNext++;
                                                        continue;
                                                    }
                                                } else {
                                                    curveNext = -1;
                                                }
                                                if (curveNext == -1) {
                                                    // No valid point follows j, so the position is moved
                                                    // to the last index and computeSegmentCurve takes
                                                    // its last-segment branch.
                                                    curvePos = seriesPoints[i].count - 1;
                                                }
                                                break;
                                            }
                                        } else {
                                            curveNext = -1;
                                        }
                                    }
                                } else {
                                    // j = 1: curve is true here only if processPointLine was,
                                    // which needs a count above two, so index 2 lies within count.
                                    boolean[] flags = seriesPoints[i].valid;
                                    curveNext = j + 1;
                                    findNext:
                                    {
                                        if (flags[curveNext]) {
                                            curvePos = j;
                                            curvePrev = 1;
                                        } else {
                                            // Otherwise the search moves forward to the next valid
                                            // point; on success the findNext block is left with
                                            // that index kept in curveNext.
                                            if (!seriesPoints[i].valid[curveNext]) {
                                                while (true) {
                                                    if (curveNext >= seriesPoints[i].count) {
                                                        break;
                                                    }
                                                    if (seriesPoints[i].isValid(curveNext)) {
                                                        curvePos = j;
                                                        curvePrev = 1;
                                                        break findNext;
                                                    }
                                                    curveNext++;
                                                }
                                            }
                                            // No valid point after j: the -1 values make the
                                            // segment straight.
                                            curvePos = -1;
                                            curvePrev = -1;
                                        }
                                        curveNext = curvePrev;
                                    }
                                    curveStart = -1;
                                    // A curvePrev of -1 means no neighbour was found, so the
                                    // bridged segment is drawn straight.
                                    if (curvePrev == -1) {
                                        curve = false;
                                    }
                                }
                            } else {
                                // Without curves every curve index is -1; curve was already false.
                                curvePrev = -1;
                                curvePos = -1;
                                curveNext = -1;
                                curveStart = -1;
                            }
                            // Straight bridged segment, under the same border-type rule as the
                            // first pass. The continue statements end the work for this point
                            // because nothing else follows in the loop.
                            if (!curve) {
                                // This uses drawDefaultSegment rather than drawDefaultLine, and
                                // its x1, y1 come from from instead of j − 1.
                                if (pointBorderType < 1 && (cType != 4 || type != 0)) {
                                    int x1;
                                    int y1;
                                    int x2;
                                    int idx;
                                    int y2;
                                    int count;
                                    if (hF) {
                                        x1 = (int) (seriesPoints[i].polygon.xpoints[from] * sx);
                                        y1 = (int) (seriesPoints[i].polygon.ypoints[from] * sy);
                                        x2 = (int) (seriesPoints[i].polygon.xpoints[j] * sx);
                                        y2 = (int) (seriesPoints[i].polygon.ypoints[j] * sy);
                                        idx = j;
                                        count = maxPointCount;
                                    } else {
                                        idx = seriesIndexes[i];
                                        x1 = (int) (seriesPoints[i].polygon.xpoints[from] * sx);
                                        y1 = (int) (seriesPoints[i].polygon.ypoints[from] * sy);
                                        x2 = (int) (seriesPoints[i].polygon.xpoints[j] * sx);
                                        y2 = (int) (seriesPoints[i].polygon.ypoints[j] * sy);
                                        count = lastIndex;
                                    }
                                    // The default painter receives already scaled, truncated
                                    // coordinates, whereas the styled painter below scales them
                                    // itself.
                                    AppUtil.drawDefaultSegment(idx, g, x1, y1, x2, y2, bitFor, count, labelFlag,
                                            displayMode, axisFlag, trendFlag, sx);
                                    continue;
                                }
                                // An unset border type on a type-4 subtype-0 series draws nothing.
                                if (pointBorderType < 1) {
                                    continue;
                                }
                                float s_x;
                                float s_y;
                                // Print scaling for a scaled border, undone after drawing.
                                if (pointGradient) {
                                    g2d.scale(1 / factor, 1 / factor);
                                    s_x = sx * factor;
                                    s_y = sy * factor;
                                } else {
                                    s_x = sx;
                                    s_y = sy;
                                }
                                SeriesPoints pts = seriesPoints[i];
                                // Styled straight segment from the nearest valid earlier point to
                                // j.
                                AppUtil.drawStyledLine(true, cht.isheet, seriesIndexes[i], ma, g, pts.polygon.xpoints[from],
                                        pts.polygon.ypoints[from], pts.polygon.xpoints[j], pts.polygon.ypoints[j],
                                        pointLineWidth, pointBorderStyle, pointLineColor, pointBorderType, 0, 2, printFlag,
                                        bitFor, s_x, s_y, lastIndex, labelFlag, displayMode, axisFlag);
                                if (pointGradient) {
                                    g2d.scale(factor, factor);
                                }
                            } else if (pointBorderType < 1 && (cType != 4 || type != 0) || pointBorderType >= 1) {
                                // Curved bridged segment, with the print scale applied only when
                                // pointGradient holds.
                                float s_x;
                                float s_y;
                                if (pointGradient) {
                                    g2d.scale(1 / factor, 1 / factor);
                                    s_x = sx * factor;
                                    s_y = sy * factor;
                                } else {
                                    s_x = sx;
                                    s_y = sy;
                                }
                                // Built and drawn right away for the same reason as in the first
                                // pass: the curve object is shared.
                                com.android.java.awt.Shape shape = computeSegmentCurve(i, j, curvePrev, curveStart, curvePos,
                                        curveNext, s_x, s_y);
                                DoorsSheet isheet;
                                int idx;
                                int count;
                                if (hF) {
                                    isheet = chart.isheet;
                                    idx = j;
                                    count = maxPointCount;
                                } else {
                                    isheet = chart.isheet;
                                    idx = seriesIndexes[i];
                                    count = lastIndex;
                                }
                                // Colour index and count follow hF as in every default painter
                                // call.
                                AppUtil.drawStyledShape(isheet, idx, ma, g, shape, printFlag, bitFor, count, labelFlag,
                                        displayMode, axisFlag, trendFlag, s_x);
                                if (pointGradient) {
                                    g2d.scale(factor, factor);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Second pass: the caller's clip is restored and replaced by the plot rectangle itself, so
        // marks and bars are clipped to the plot and not to the grown margin.
        com.android.java.awt.Graphics cGra = g2d;
        com.android.java.awt.GraphicsUtil.restore(g, g_clip);
        com.android.java.awt.GraphicsUtil.c(g);
        // cGra is the same graphics object as g, so the clip set here also applies to the marker
        // pass that follows.
        cGra.clipRect(maxRect.x, maxRect.y, maxRect.width, maxRect.height);
        // Only for chart types other than 4. Each element is enabled by its own group attribute
        // being 1: -122 upper marks, -121 lower marks, -120 up/down bars. hitTest checks the same
        // three attributes in the reverse order.
        if (getChartType() != 4) {
            int pData = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -122);
            if (pData == 1) {
                drawUpperMarkers(cGra, printFlag, colorPrintOption, sx, sy);
            }
            pData = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -121);
            if (pData == 1) {
                drawLowerMarkers(cGra, printFlag, colorPrintOption, sx, sy);
            }
            pData = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -120);//upDownFlag
            if (pData == 1) {
                drawUpDownBars(cGra, printFlag, colorPrintOption, sx, sy);
            }
        }
        // Third pass: the clip goes back to the grown rectangle computed at the start, so edge
        // markers are not cut.
        com.android.java.awt.GraphicsUtil.restore(g, g_clip);
        com.android.java.awt.GraphicsUtil.c(g);
        cGra.clipRect(clip.x, clip.y, clip.width, clip.height);

        // point markers
        for (int i = 0; i < len; i++) {
            // Point markers: the series styles are resolved once per series, then each point
            // inside the plot rectangle gets either the series marker or its own.
            int type = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x3f73);//type
            if (type == -1) {
                if (ct == cType) {
                    type = subct;
                } else {
                    type = subCType;
                }
            } else
                type = type & 0xffff;
            // marker is the series marker attribute and becomes the fallback for every per-point
            // marker below.
            int marker = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x1E);
            ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x48);
            int markerType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -163);
            int borderWidth;
            // An unset marker type on a trend-styled chart takes the trend border width scaled by
            // lineWidthFactor; every other case uses 1.
            if (markerType < 1 && trendFlag > 0) {
                borderWidth = (int) (BorderStyles.getTrendBorderWidth(trendFlag) * lineWidthFactor);
            } else {
                borderWidth = 1;
            }
            // Truncation can give 0 for thin trend borders at small scales; at least 1 is kept.
            if (borderWidth < 1) {
                borderWidth = 1;
            }
            Color fillColor;
            int markerStyle;
            Color borderColor;
            int markerSize;
            int borderStyle;
            int fillStyle;
            // Explicit styles are resolved only without per-point data. With sF, drawing goes
            // through drawStyledMarker or drawDefaultMarker, which take attribute indices, so
            // these locals are set to zero and null and not read on that path.
            if (!sF) {
                // An unset marker style takes the default for this series index and trend setting.
                markerStyle = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -162);
                if (markerStyle == -1) {
                    markerStyle = AppUtil.getDefaultMarkerType(seriesIndexes[i], trendFlag);
                }
                int size = ChartAttrUtil.readIntAttrOrDefault(cht.isheet, 268435490, marker, -161, false);
                // A size of Integer.MAX_VALUE, or a marker type below 1, falls back to the trend
                // marker size.
                if (size == Integer.MAX_VALUE || markerType < 1) {
                    size = BorderStyles.getTrendMarkerSize(trendFlag);
                }
                // The size is multiplied by Units.pixelScale and lineWidthFactor and then
                // truncated to whole pixels.
                markerSize = (int) (size * Units.pixelScale * lineWidthFactor);
                int borderRgb = ChartAttrUtil.readIntAttrOrDefault(cht.isheet, 268435490, marker, -157, false);
                // An explicit border colour counts only when markerType is above 0. Otherwise the
                // series colour is used, with 8 added to the series index when labelFlag and
                // trendFlag are both negative.
                if (borderRgb != Integer.MAX_VALUE && markerType > 0) {
                    borderColor = ColorUtil.toColor(borderRgb);
                } else {
                    borderColor = AppUtil.getSeriesColor(labelFlag < 0 && trendFlag < 0 ? seriesIndexes[i] + 8 : seriesIndexes[i],
                            lastIndex, labelFlag, displayMode, axisFlag);
                    // On trend charts a trend colour replaces the series colour when it is
                    // non-null or when the style is not a line marker, so borderColor can end up
                    // null.
                    if (trendFlag > 0) {
                        Color trendColor = BorderStyles.getTrendMarkerBorderColor(trendFlag, borderColor);
                        if (trendColor != null || !AppUtil.isLineMarker(markerStyle)) {
                            borderColor = trendColor;
                        }
                    }
                }
                int fillRgb = ChartAttrUtil.readIntAttrOrDefault(cht.isheet, 268435490, marker, -156, false);
                // The fill colour follows the same rule as the border, except that on trend charts
                // the trend fill colour always replaces it.
                if (fillRgb != Integer.MAX_VALUE && markerType > 0) {
                    fillColor = ColorUtil.toColor(fillRgb);
                } else {
                    fillColor = AppUtil.getSeriesColor(labelFlag < 0 && trendFlag < 0 ? seriesIndexes[i] + 8 : seriesIndexes[i],
                            lastIndex, labelFlag, displayMode, axisFlag);
                    if (trendFlag > 0) {
                        fillColor = BorderStyles.getTrendMarkerFillColor(trendFlag, fillColor);
                    }
                }
                // Option 1 turns both colours gray, option 2 makes both white, and defaultIndex
                // without a marker type makes both black. Any option above 90 then also passes the
                // colours through PGRenderUtils.invertPaint.
                if (colorPrintOption == 1) {
                    if (borderColor != null) {
                        borderColor = PGRenderUtils.toGray(borderColor);
                    }
                    if (fillColor != null) {
                        fillColor = PGRenderUtils.toGray(fillColor);
                    }
                } else if (colorPrintOption == 2) {
                    borderColor = Color.white;
                    fillColor = borderColor;
                } else if (colorPrintOption == SheetUtils.defaultIndex && markerType < 1) {
                    borderColor = Color.black;
                    fillColor = borderColor;
                }
                // Inversion runs after the gray, white or black substitution, so an option above
                // 90 inverts whatever colour those steps left.
                if (colorPrintOption > 90) {
                    if (borderColor != null) {
                        borderColor = (Color) PGRenderUtils.invertPaint(borderColor);
                    }
                    if (fillColor != null) {
                        fillColor = (Color) PGRenderUtils.invertPaint(fillColor);
                    }
                }
                // Styles are read from the series marker attribute. The -2 assignments below
                // ensure that a null colour always comes with style -2.
                borderStyle = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -159);
                fillStyle = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -158);
                // Line markers get fillStyle -2 whatever fill was read.
                if (AppUtil.isLineMarker(markerStyle)) {
                    fillStyle = -2;
                }
                if (borderColor == null) {
                    borderStyle = -2;
                }
                if (fillColor == null) {
                    fillStyle = -2;
                }
            } else {
                // Only markerType and the attribute indices are used on the per-point path, so
                // these values are never read.
                fillColor = null;
                borderColor = null;
                markerStyle = 0;
                markerSize = 0;
                borderStyle = 0;
                fillStyle = 0;
            }
            // Unlike the segment loop, points past the series count are skipped with continue,
            // which has the same effect.
            for (int j = 0; j < maxPointCount; j++) {
                if (j >= seriesPoints[i].count) {
                    continue;
                }
                Polygon poly = seriesPoints[i].polygon;
                // Both coordinates are scaled and truncated before the bounds test, so they
                // compare directly with maxRect in view pixels.
                int py = (int) (poly.ypoints[j] * sy);
                // Markers whose centre lies outside the plot rectangle are skipped. y may lie one
                // pixel past the bottom edge, and x must fall within [x, x + width].
                if (py < maxRect.y || py > maxRect.y + maxRect.height + 1) {
                    continue;
                }
                int px = (int) (poly.xpoints[j] * sx);
                if (px < maxRect.x || px > maxRect.x + maxRect.width) {
                    continue;
                }
                int pointMarker;
                // With per-point data a point's own marker attribute overrides the series one; -1
                // means it has none.
                if (sF) {
                    pointMarker = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680, (seriesIndexes[i] << 16) + j, 0x1E);
                    if (pointMarker == -1) {
                        pointMarker = marker;
                    }
                } else {
                    pointMarker = marker;
                }
                if (sF) {
                    ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680, (seriesIndexes[i] << 16) + j, 0x4A);
                }
                // On stacked series, invalid points still get a marker.
                if (!seriesPoints[i].isValid(j) && !stacked) {
                    continue;
                }
                // With no marker attribute, the default marker is drawn except on type-4 subtypes
                // 2 and 4 and type-2 subtypes 0 to 2. computeMaxBarWidth uses the same exclusion,
                // so the clip margin matches what is drawn.
                if (pointMarker == -1) {
                    if ((cType != 4 || type != 2 && type != 4) && (cType != 2 || type != 0 && type != 1 && type != 2)) {
                        // Plain series use the resolved series styles directly, with -1 as the
                        // border style.
                        if (!sF && !hF) {
                            AppUtil.drawMarker(g, markerStyle, px, py, markerSize, borderColor, fillColor, -1, fillStyle,
                                    false, borderWidth);
                        } else {
                            int idx;
                            int count;
                            // Varied colours pass the point index and chart-wide count; otherwise
                            // the series index and len are passed.
                            if (hF) {
                                idx = j;
                                count = maxPointCount;
                            } else {
                                idx = seriesIndexes[i];
                                count = len;
                            }
                            AppUtil.drawDefaultMarker(idx, g, px, py, borderWidth, lineWidthFactor, colorPrintOption, count,
                                    labelFlag, displayMode, axisFlag, trendFlag, false);
                        }
                    }
                } else {
                    if (!sF && !hF) {
                        // markerType 1 draws nothing on this path.
                        if (markerType != 1) {
                            AppUtil.drawMarker(g, markerStyle, px, py, markerSize, borderColor, fillColor, borderStyle,
                                    fillStyle, false, borderWidth);
                        }
                    } else {
                        int idx;
                        int count;
                        if (hF) {
                            idx = j;
                            count = maxPointCount;
                        } else {
                            idx = seriesIndexes[i];
                            count = lastIndex;
                        }
                        // Per-point and varied-colour series resolve the marker from pointMarker
                        // inside drawStyledMarker.
                        AppUtil.drawStyledMarker(cht.isheet, idx, pointMarker, g, px, py, false, borderWidth,
                                lineWidthFactor, colorPrintOption, count, labelFlag, displayMode, axisFlag, trendFlag);
                    }
                }
            }
        }
        // Restores the caller's clip; every path out of paint after the first clipRect ends here.
        com.android.java.awt.GraphicsUtil.restore(g, g_clip);
    }

    /**
     * Tests point against each upper mark's scaled bounds, padded by 2 pixels on every side. On a
     * hit, type 1 records up/down state 4 and any other type selects item 44; both return
     * -groupIndex. No hit returns -1.
     */
    private int hitTestUpperMarkers(int type, Point point, float sx, float sy) {
        // The up/down state is reset before testing, so a miss always leaves it at 0.
        chart.setUpDown(0);
        if (upperMarks == null) {
            return -1;
        }
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < upperMarks.length; i++) {
            if (upperMarks[i] == null) {
                continue;
            }
            // The padding makes thin vertical lines clickable: a mark of width 0 gets a
            // 4-pixel-wide target.
            rectangle.setBounds((int) (upperMarks[i].x * sx) - 2, (int) (upperMarks[i].y * sy) - 2,
                    (int) (upperMarks[i].width * sx) + 4, (int) (upperMarks[i].height * sy) + 4);
            if (rectangle.contains(point)) {
                // The same hit can either select the item or set the up/down state, depending on
                // type.
                if (type != 1) {
                    chart.setSelectedItem(44);
                    return -groupIndex;
                } else {
                    chart.setUpDown(4);
                    return -groupIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Works like hitTestUpperMarkers on lowerMarks, with up/down state 3 and item 41.
     */
    private int hitTestLowerMarkers(int type, Point point, float sx, float sy) {
        chart.setUpDown(0);
        if (lowerMarks == null) {
            return -1;
        }
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < lowerMarks.length; i++) {
            if (lowerMarks[i] == null) {
                continue;
            }
            rectangle.setBounds((int) (lowerMarks[i].x * sx) - 2, (int) (lowerMarks[i].y * sy) - 2,
                    (int) (lowerMarks[i].width * sx) + 4, (int) (lowerMarks[i].height * sy) + 4);
            if (rectangle.contains(point)) {
                if (type != 1) {
                    chart.setSelectedItem(41);
                    return -groupIndex;
                } else {
                    chart.setUpDown(3);
                    return -groupIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds each bar rectangle the way drawUpDownBars places it and tests the point against it.
     * It tests every index up to the shorter count, valid or not, and uses the raw height without
     * the 2-pixel minimum. A bar whose last-series y is greater gives item 27 or state 2;
     * otherwise item 26 or state 1.
     */
    private int hitTestUpDownBars(int type, Point point, float sx, float sy) {
        chart.setUpDown(0);
        // The state is already reset to 0, so returning -1 here leaves no stale selection.
        if (seriesPoints.length < 2) {
            return -1;
        }
        Polygon p1 = seriesPoints[0].polygon;
        Polygon p2 = seriesPoints[seriesPoints.length - 1].polygon;
        int maxPointCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count
                ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        // Uses the same width as the drawing, so hit and drawn bars share their horizontal extent.
        int lowerSpace = computeBarWidth();

        for (int i = 0; i < maxPointCount; i++) {
            // Indices beyond the shorter series end the scan.
            if (i >= seriesPoints[0].count || i >= seriesPoints[seriesPoints.length - 1].count) {
                break;
            }
            int x = p1.xpoints[i];
            int y;

            // Equal y values give height 0 and fall to the else branch below.
            int h = Math.abs(p2.ypoints[i] - p1.ypoints[i]);

            // AppUtil.hitRect is reused and overwritten for each bar, so it is only valid until
            // the next setBounds.
            Rectangle bar = AppUtil.hitRect;
            // Strict comparison, unlike the >= in drawUpDownBars, so equal y values are handled by
            // the else branch.
            if (p2.ypoints[i] > p1.ypoints[i]) {
                y = p1.ypoints[i];
                bar.setBounds((int) ((x - (lowerSpace / 2)) * sx), (int) (y * sy), (int) (lowerSpace * sx), (int) (h * sy));
                if (bar.contains(point)) {
                    if (type == 1) {
                        chart.setUpDown(2);
                        return -groupIndex;
                    } else {
                        chart.setSelectedItem(27);
                        return -groupIndex;
                    }
                }
            } else {
                // Here the last series is the upper point, so the bar starts at its y.
                y = p2.ypoints[i];
                bar.setBounds((int) ((x - (lowerSpace / 2)) * sx), (int) (y * sy), (int) (lowerSpace * sx), (int) (h * sy));
                if (bar.contains(point)) {
                    if (type == 1) {
                        chart.setUpDown(1);
                        return -groupIndex;
                    } else {
                        chart.setSelectedItem(26);
                        return -groupIndex;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * ORs 1 into upDownFlags at each index where both end series are valid and the last series' y
     * is at or above the first's numerically, and 2 where it is smaller, matching the bits
     * drawUpDownBars sets. When isUpDownCached() and isLayoutValid() both hold, the first such
     * index ends the loop and the flags are left unchanged.
     */
    private void updateUpDownFlags() {
        if (seriesPoints.length < 2) {
            return;
        }
        Polygon p1 = seriesPoints[0].polygon;
        Polygon p2 = seriesPoints[seriesPoints.length - 1].polygon;
        int maxPointCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count
                ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        for (int i = 0; i < maxPointCount; i++) {
            // Only indices present and valid in both end series contribute; others neither set a
            // bit nor end the loop.
            if (i < seriesPoints[0].count && i < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].isValid(i)
                    && seriesPoints[seriesPoints.length - 1].isValid(i)) {
                // Setting i to maxPointCount ends the loop at once.
                if (isUpDownCached() && isLayoutValid()) {
                    i = maxPointCount;
                } else {
                    // A single index with the last series above sets bit 1 and one below sets bit
                    // 2, so both bits can be set together.
                    upDownFlags = p2.ypoints[i] >= p1.ypoints[i] ? upDownFlags | 1 : upDownFlags | 2;
                }
            }
        }
    }

    /**
     * Recomputes the points and then lets adjustAxisLimits widen the axes for curves that
     * overshoot. The result is adjustAxisLimits' result: true when a limit changed.
     */
    @Override
    public boolean relayout() {
        // resetLayout runs before computePoints so the points are rebuilt from a fresh layout.
        resetLayout();
        super.computePoints(false, false);
        return adjustAxisLimits();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Widens the axis limits when a smoothed segment reaches outside the plot area.
     */
    protected boolean adjustAxisLimits() {

        // A disabled series never changes the axes.
        if (disabled) {
            return false;
        }
        // Starts the running edges at the plot rectangle in unscaled units and grows them to cover
        // the bounds of every curved segment. Any overshoot is then converted back into data units
        // on each axis.
        int maxPointCount = chart.getMaxPointNum();
        int len = seriesIndexes.length;

        VChart cht = chart;
        // st and the bit-0 gate are read exactly as in paint, so only segments that paint would
        // draw are measured.
        int st = ChartAttrUtil.readIntAttrStoredFlag(cht.isheet, cht.chartIndex, 196608, -196);
        boolean bSmoothLine = ChartAttrUtil.isBitSet(
                ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -124), 0);

        boolean adjust;
        // getPlotRect is unscaled, matching the polygon coordinates and the 1.0f scales passed to
        // computeSegmentCurve below.
        Rectangle maxRect = chart.getChartArea().getPlotRect();

        int left = maxRect.x;
        int top = maxRect.y;
        int right = maxRect.width + left;
        int bottom = maxRect.height + top;

        for (int i = 0; i < len; i++) {
            int lineType = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 16397);
            int type = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x3f73);
            if (type == -1) {
                type = chart.getChartType() == getChartType() ? chart.getChartSubType() : getSubType();
            } else {
                type = type & 0xffff;
            }
            // Same curve rule as paint: line attribute 1, or -1 on type-4 subtypes 3 and 4, and
            // more than two points.
            boolean processPointLine = (lineType == 1 || (lineType == -1 && getChartType() == 4
                    && (type == 3 || type == 4))) && seriesPoints[i].count > 2;
            for (int j = 0; j < maxPointCount; j++) {
                if (j >= seriesPoints[i].count) {
                    continue;
                }
                boolean valid = seriesPoints[i].isValid(j);
                // Same segment condition as paint: j from 1 on, valid or on a stacked series after
                // the first.
                if (!((valid || stacked && i > 0) && j > 0)) {
                    continue;
                }
                boolean connect;
                // The connect rule for st 2 matches paint: j = 1 needs point 2, interior points
                // need j + 1 and j − 2, the last needs j − 2.
                if (processPointLine) {
                    SeriesPoints[] es = seriesPoints;
                    if (j == 1) {
                        connect = es[i].isValid(j + 1) || st != 2;
                    } else if (j < es[i].count - 1 ? (!es[i].isValid(j + 1) || !seriesPoints[i].isValid(j - 2)) && st == 2
                            : !es[i].isValid(j - 2) && st == 2) {
                        connect = false;
                    } else {
                        connect = true;
                    }
                } else {
                    connect = true;
                }
                SeriesPoints pts = seriesPoints[i];
                int from = j - 1;
                boolean curve;
                int segRight;
                int segBottom;
                int segTop;
                // Index choice matches paint's findCurve block, with curvePrev set to from for the
                // first segment.
                if ((pts.isValid(from) && connect || stacked && i > 0) && bSmoothLine) {
                    int curvePrev;
                    int curveStart;
                    int curvePos;
                    int curveNext;
                    findCurve:
                    {
                        if (processPointLine) {
                            SeriesPoints[] es = seriesPoints;
                            if (j == 1) {
                                curveNext = j + 1;
                                if (es[i].isValid(curveNext)) {
                                    curvePos = j;
                                    curve = processPointLine;
                                    curveStart = -1;
                                    curvePrev = from;
                                    break findCurve;
                                }
                            } else if (j < es[i].count - 1) {
                                curveNext = j + 1;
                                if (es[i].isValid(curveNext)) {
                                    curvePrev = j - 2;
                                    if (seriesPoints[i].isValid(curvePrev)) {
                                        curvePos = j;
                                        curveStart = from;
                                        curve = processPointLine;
                                        break findCurve;
                                    }
                                }
                            } else {
                                curvePrev = j - 2;
                                if (es[i].isValid(curvePrev)) {
                                    curvePos = j;
                                    curveStart = from;
                                    curve = processPointLine;
                                    curveNext = -1;
                                    break findCurve;
                                }
                            }
                            curvePrev = -1;
                            curveStart = -1;
                            curvePos = -1;
                            curveNext = -1;
                            curve = false;
                        } else {
                            curve = processPointLine;
                            curvePrev = -1;
                            curveStart = -1;
                            curvePos = -1;
                            curveNext = -1;
                        }
                    }
                    // Straight segments are not measured, since their ends are points already
                    // inside the plot. This continue also skips the gap pass for this point.
                    if (!curve) {
                        continue;
                    }
                    // The curve is built at scale 1, so its bounds are in the same units as
                    // maxRect.
                    Rectangle ishekfn = computeSegmentCurve(i, j, curvePrev, curveStart, curvePos, curveNext, 1.0f, 1.0f).getBounds();
                    int boundsX = ishekfn.x;
                    segRight = boundsX + ishekfn.width;
                    segTop = ishekfn.y;
                    segBottom = segTop + ishekfn.height;
                    // The bounds are merged so that left and the seg values keep the outermost
                    // edges seen so far: minimum for left and top, maximum for right and bottom.
                    // Example: top 40 and a curve peaking at y 32 make segTop 32.
                    if (boundsX < left) {
                        left = boundsX;
                    }
                    if (segTop >= top) {
                        segTop = top;
                    }
                    if (segRight <= right) {
                        segRight = right;
                    }
                    if (segBottom <= bottom) {
                        segBottom = bottom;
                    }
                } else {
                    // Without a curve the seg values are the running edges unchanged.
                    segTop = top;
                    curve = processPointLine;
                    segRight = right;
                    segBottom = bottom;
                }
                // Gap pass as in paint, but only when st is exactly 2.
                if (st == 2) {
                    if (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608,
                            groupIndex, -124), 0) && !stacked && valid) {
                        // from walks down to the nearest valid earlier point, as in paint.
                        for (; from >= 0; from--) {
                            if (from < seriesPoints[i].count && seriesPoints[i].isValid(from)) {
                                break;
                            }
                        }
                        // With no valid earlier point nothing is measured, and the copy-back below
                        // keeps the seg values.
                        if (from >= 0) {
                            int curvePos;
                            int curveNext;
                            int curveStart;
                            if (curve) {
                                // j = 1: curve can be true only when processPointLine was, which
                                // needs a count above two, so index 2 is in range.
                                if (j == 1) {
                                    boolean[] flags = seriesPoints[i].valid;
                                    curveNext = j + 1;
                                    findNext:
                                    {
                                        foundNext:
                                        {
                                            // from takes the role of curvePrev in this method: 1
                                            // when a later valid point exists, -1 otherwise.
                                            if (!flags[curveNext]) {
                                                if (!seriesPoints[i].valid[curveNext]) {
                                                    while (true) {
                                                        if (curveNext >= seriesPoints[i].count) {
                                                            break;
                                                        }
                                                        if (seriesPoints[i].isValid(curveNext)) {
                                                            // On success the loop leaves foundNext with
                                                            // curveNext kept at the found index, and from
                                                            // becomes 1.
                                                            from = 1;
                                                            break foundNext;
                                                        }
                                                        curveNext++;
                                                    }
                                                }
                                                // No valid point follows, so every index is -1 and
                                                // curve becomes false below.
                                                curvePos = -1;
                                                from = -1;
                                                curveNext = -1;
                                                break findNext;
                                            }
                                            // Point 2 is valid: from and curveNext are both set to
                                            // 1.
                                            from = 1;
                                            curveNext = 1;
                                        }
                                        curvePos = j;
                                    }
                                    curveStart = -1;
                                    if (from == -1) {
                                        curve = false;
                                    }
                                } else if (j < seriesPoints[i].count - 1) {
                                    // Interior j: two backward searches give curveStart and the
                                    // point before it (held in from), then a forward search gives
                                    // curveNext.
                                    if (from != 0) {
                                        while (true) {
                                            if (from < 0) {
                                                curveStart = -1;
                                                break;
                                            }
                                            if (seriesPoints[i].isValid(from)) {
                                                curveStart = from;
                                                from--;
                                                break;
                                            }
                                            from--;
                                        }
                                        // Without a valid start the segment counts as straight and
                                        // is not measured.
                                        if (curveStart != -1) {
                                            while (true) {
                                                if (from < 0) {
                                                    from = -1;
                                                    break;
                                                }
                                                if (seriesPoints[i].isValid(from)) {
                                                    break;
                                                }
                                                from--;
                                            }
                                            curvePos = j;
                                            if (from == -1) {
                                                curve = false;
                                            }
                                        } else {
                                            curvePos = j;
                                            from = -1;
                                            curve = false;
                                        }
                                    } else {
                                        // from 0 means the segment starts at the first point;
                                        // position 1 is used.
                                        curvePos = 1;
                                        curveStart = -1;
                                    }
                                    // Only a curved segment needs a following point.
                                    if (curve) {
                                        curveNext = j + 1;
                                        while (true) {
                                            if (curveNext < seriesPoints[i].count) {
                                                if (!seriesPoints[i].isValid(curveNext)) {
                                                    curveNext++;
                                                    continue;
                                                }
                                            } else {
                                                curveNext = -1;
                                            }
                                            // No valid point follows j: the position is moved to
                                            // count − 1 so the last-segment branch of
                                            // computeSegmentCurve is used.
                                            if (curveNext == -1) {
                                                curvePos = seriesPoints[i].count - 1;
                                            }
                                            break;
                                        }
                                    } else {
                                        curveNext = -1;
                                    }
                                } else if (from != 0) {
                                    // Last point: the same two backward searches, and no next
                                    // point.
                                    while (true) {
                                        if (from < 0) {
                                            curveStart = -1;
                                            break;
                                        }
                                        if (seriesPoints[i].isValid(from)) {
                                            curveStart = from;
                                            from--;
                                            break;
                                        }
                                        from--;
                                    }
                                    if (curveStart != -1) {
                                        while (true) {
                                            if (from < 0) {
                                                from = -1;
                                                break;
                                            }
                                            if (seriesPoints[i].isValid(from)) {
                                                break;
                                            }
                                            from--;
                                        }
                                        // curveNext is -1 because the last-segment branch reuses
                                        // the end index.
                                        curveNext = -1;
                                        if (from == -1) {
                                            curve = false;
                                        }
                                    } else {
                                        from = -1;
                                        curveNext = -1;
                                        curve = false;
                                    }
                                    curvePos = j;
                                } else {
                                    // from 0 at the last point uses position 1 with from as the
                                    // start.
                                    curvePos = 1;
                                    curveStart = -1;
                                    curveNext = -1;
                                }
                            } else {
                                // Without curves nothing in this pass is measured.
                                from = -1;
                                curvePos = -1;
                                curveStart = -1;
                                curveNext = -1;
                            }
                            // The bridged curve's bounds are merged into left, top, right and
                            // bottom against this point's seg values. continue then skips the
                            // plain copy-back below.
                            if (curve) {
                                // Built at scale 1 and measured at once, since the shared curve
                                // object changes on the next call.
                                Rectangle ishekfn = computeSegmentCurve(i, j, from, curveStart, curvePos, curveNext, 1.0f, 1.0f).getBounds();
                                int boundsX = ishekfn.x;
                                right = ishekfn.width + boundsX;
                                top = ishekfn.y;
                                bottom = ishekfn.height + top;
                                // boundsX keeps the smaller of the curve's left and the running
                                // left before being written back to left.
                                if (boundsX >= left) {
                                    boundsX = left;
                                }
                                if (top >= segTop) {
                                    top = segTop;
                                }
                                if (right <= segRight) {
                                    right = segRight;
                                }
                                if (bottom <= segBottom) {
                                    bottom = segBottom;
                                }
                                left = boundsX;
                                continue;
                            }
                        }
                    }
                }
                // Without a bridged curve the running edges take the seg values for this point.
                bottom = segBottom;
                top = segTop;
                right = segRight;
            }
        }

        // Only type-4 charts widen the category axis. An edge past the plot is converted with
        // toData and may only move a limit the axis still holds at its default. On a reversed axis
        // the left edge moves the max and the right edge the min.
        if (getChartType() == 4) {
            // The new limits are written into the Range object returned by getLimits.
            Range newRange = categoryAxis.getLimits();
            double max;
            // Only a left edge beyond the plot's left side is converted; otherwise adjust starts
            // false.
            if (left < maxRect.x) {
                max = categoryAxis.toData(left);
                if (categoryAxis.isReversed() &&
                        categoryAxis.isDefaultMaxValue() &&
                        max > newRange.max) {
                    newRange.max = max;
                    adjust = true;
                } else if (!categoryAxis.isReversed() && categoryAxis.isDefaultMinValue() &&
                        max < newRange.min) {
                    newRange.min = max;
                    adjust = true;
                } else {
                    adjust = false;
                }
            } else {
                adjust = false;
            }
            // The right edge is checked only when the axis max is at its default, before the
            // reversed and unreversed cases are told apart.
            if (categoryAxis.isDefaultMaxValue() &&
                    right > maxRect.x + maxRect.width) {
                max = categoryAxis.toData(right);
                // max holds whichever data value the edge converts to, not always the upper limit.
                if (categoryAxis.isReversed() &&
                        categoryAxis.isDefaultMinValue() &&
                        max < newRange.min) {
                    newRange.min = max;
                    adjust = true;
                } else if (!categoryAxis.isReversed() && categoryAxis.isDefaultMaxValue() &&
                        max > newRange.max) {
                    newRange.max = max;
                    adjust = true;
                }
            }
        } else {
            // Other chart types leave the category axis alone.
            adjust = false;
        }

        // The value axis is checked for every chart type. The top edge widens the max (the min
        // when reversed) and the bottom edge the min (the max when reversed), each rounded with
        // AppUtil.roundTo(2, …). Example: an unreversed default max of 100 and a curve top that
        // toData maps to 104.3 give a new max of roundTo(2, 104.3).
        Range newRange = valueAxis.getLimits();
        double max;
        // Smaller y is higher on screen, so a top above the plot means the curve overshoots the
        // upper data limit of an unreversed axis.
        if (top < maxRect.y) {
            max = valueAxis.toData(top);
            if (valueAxis.isReversed() &&
                    valueAxis.isDefaultMinValue() &&
                    max < newRange.min) {
                // Only a limit still at its default is moved; a limit set by the user is never
                // widened here.
                newRange.min = AppUtil.roundTo(2, max);
                adjust = true;
            } else if (!valueAxis.isReversed() && valueAxis.isDefaultMaxValue() &&
                    max > newRange.max) {
                newRange.max = AppUtil.roundTo(2, max);
                adjust = true;
            }
        }
        // A bottom below the plot means the curve undershoots the lower limit of an unreversed
        // axis.
        if (bottom > maxRect.y + maxRect.height) {
            max = valueAxis.toData(bottom);
            if (valueAxis.isReversed() &&
                    valueAxis.isDefaultMaxValue() &&
                    max > newRange.max) {
                newRange.max = AppUtil.roundTo(2, max);
                adjust = true;
            } else if (!valueAxis.isReversed() && valueAxis.isDefaultMinValue() &&
                    max < newRange.min) {
                newRange.min = AppUtil.roundTo(2, max);
                adjust = true;
            }
        }
        // True when any limit was changed in this call.
        return adjust;
    }

    /**
     * Finds the widest marker of all series, used to widen the clip around the plot area.
     */
    protected void computeMaxBarWidth() {
        // A disabled series returns before the reset, so it keeps its previous maxBarWidth.
        if (disabled) {
            return;
        }
        int cType = getChartType();
        int subCType = getSubType();
        int ct = chart.getChartType();
        int subct = chart.getChartSubType();
        // Reset before scanning so that a smaller marker set after a refresh can lower the margin.
        maxBarWidth = 0;
        int len = seriesIndexes.length;
        int maxPointCount = chart.getMaxPointNum();
        boolean sF = hasLabelData();
        // widthScale plays the role lineWidthFactor plays in paint; dialog charts use the same
        // fixed 0.78125.
        float widthScale = chart.getWidthScale();
        // The same override paint applies for dialog charts, so both sides size markers alike.
        if (chart.isDialogChart()) {
            widthScale = 0.78125F;
        }
        VChart cht = chart;
        for (int i = 0; i < len; i++) {
            int type = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x3f73);
            if (type == -1) {
                if (ct == cType) {
                    type = subct;
                } else {
                    type = subCType;
                }
            } else {
                type = type & 0xffff;
            }
            // Series marker and border attributes, read with the same keys paint uses.
            int marker = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x1E);
            int border = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x48);
            // An unset line weight counts as 2.
            int lineWeight = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, border, -153);
            if (lineWeight == -1) {
                lineWeight = 2;
            }
            int markerType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -163);
            int markerSize = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, marker, -161);
            // Marker type 0 is sized from the line weight as (weight − 1) · 2 + 3, before
            // pixelScale and widthScale. Weight 2 gives 5 and weight 4 gives 9.
            if (markerType == 0) {
                markerSize = (lineWeight - 1) * 2 + 3;
            }
            float size = markerSize;
            float pixelScale = Units.pixelScale;
            // Truncated to whole pixels after scaling, like the marker size in paint.
            int width = (int) (size * pixelScale * widthScale);
            // With no marker attribute at all, the same weight formula sets the width.
            if (marker == -1) {
                width = (int) (((lineWeight - 1) * 2 + 3) * pixelScale * widthScale);
            }
            // The width counts only when markerType is not 1 and the marker would be drawn: either
            // an explicit marker, or a default one outside the type and subtype pairs that paint
            // also skips.
            if (markerType != 1 && (marker == -1 && (cType != 4 || type != 2 && type != 4)
                    && (cType != 2 || type != 0 && type != 1 && type != 2) || marker != -1)) {
                if (maxBarWidth < width) {
                    maxBarWidth = width;
                }
            }
            // Per-point overrides are scanned only when hasLabelData holds, matching when paint
            // reads them.
            if (sF) {
                for (int j = 0; j < maxPointCount; j++) {
                    int pointBorder;
                    int pointMarker;
                    if (sF) {
                        // Per-point marker and border attributes fall back to the series ones when
                        // -1, as in paint.
                        pointMarker = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680,
                                (seriesIndexes[i] << 16) + j, 0x1E);
                        if (pointMarker == -1) {
                            pointMarker = marker;
                        }
                        pointBorder = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680,
                                (seriesIndexes[i] << 16) + j, 0x4A);
                        if (pointBorder == -1) {
                            pointBorder = border;
                        }
                    } else {
                        pointBorder = border;
                        pointMarker = marker;
                    }
                    int pointWeight;
                    // A point sharing the series border reuses its weight and does not read the
                    // table again.
                    if (pointBorder == border) {
                        pointWeight = lineWeight;
                    } else {
                        pointWeight = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, pointBorder, -153);
                        if (pointWeight == -1) {
                            pointWeight = 2;
                        }
                    }
                    int pointWidth;
                    // A point sharing the series marker reuses the series width.
                    if (pointMarker == marker) {
                        pointWidth = width;
                    } else {
                        int pointMarkerType = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, pointMarker, -163);
                        int pointSize = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435490, pointMarker, -161);
                        // Per-point marker type 0 is sized from the point's weight with the same
                        // formula.
                        if (pointMarkerType == 0) {
                            pointSize = (pointWeight - 1) * 2 + 3;
                        }
                        float pointSizeF = pointSize;
                        float scale = Units.pixelScale;
                        pointWidth = (int) (pointSizeF * scale * widthScale);
                        // pointWeight is decremented first, which gives the same (weight − 1) · 2
                        // + 3 formula as the series case.
                        if (pointMarker == -1) {
                            pointWeight--;
                            pointWidth = (int) ((pointWeight * 2 + 3) * scale * widthScale);
                        }
                    }
                    // Valid points, or any point on a stacked series, under the same drawing rule
                    // raise maxBarWidth to their width when larger.
                    if ((seriesPoints[i].isValid(j) || stacked) && (pointMarker == -1 && (cType != 4 || type != 2 && type != 4)
                            && (cType != 2 || type != 0 && type != 1 && type != 2) || pointMarker != -1)) {
                        // Keeps the larger value, so the assignment below never lowers
                        // maxBarWidth.
                        if (maxBarWidth > pointWidth) {
                            pointWidth = maxBarWidth;
                        }
                        maxBarWidth = pointWidth;
                    }
                }
            }
        }
    }

    /**
     * Reports whether point lies on the series encoded in dataIndex, whose upper 16 bits hold the
     * series index plus 1: 0x30005 means series 2. Each point's marker bounds are tested first.
     * Then, when bit 0 of the group attribute read with -124 is set, the segment ending at that
     * point is tested. An unknown series gives false.
     */
    @Override
    public boolean containsPoint(int dataIndex, Point point, float sx, float sy) {
        // indexOfSeries maps the decoded series index to its position in seriesIndexes; -1 means
        // this group does not hold it.
        int seriesPos = indexOfSeries((dataIndex >> 16) - 1);
        if (seriesPos != -1) {
            VChart cht = chart;
            // smooth is true only when the series line attribute read with 16397 is exactly 1.
            boolean smooth = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[seriesPos], 16397) == 1;
            // st 2 selects the gap-bridging test below, as in adjustAxisLimits.
            int st = ChartAttrUtil.readIntAttrStoredFlag(cht.isheet, cht.chartIndex, 196608, -196);
            int pointCount = seriesPoints[seriesPos].count;
            // Each point is tested in order, and the first hit on a marker or segment returns
            // true.
            for (int j = 0; j < pointCount; j++) {
                Polygon poly = seriesPoints[seriesPos].polygon;
                // Marker bounds come from AppUtil.getMarkerBounds around the scaled point, whether
                // or not the point is valid.
                if (AppUtil.getMarkerBounds((int) (poly.xpoints[j] * sx), (int) (poly.ypoints[j] * sy)).contains(point)) {
                    return true;
                }
                // Segments end at j, so point 0 is tested only by its marker.
                if (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608,
                        groupIndex, -124), 0) && j > 0) {
                    int curvePrev;
                    int curveStart;
                    int curvePos;
                    int curveNext;
                    boolean hit;
                    com.android.java.awt.Shape shape;
                    // With st 2, a valid unstacked point is joined back to the nearest valid
                    // earlier point, as in paint's gap pass. Otherwise the segment from j − 1 is
                    // tested with the index rules of paint's findCurve block.
                    if (st == 2 && !stacked && seriesPoints[seriesPos].isValid(j)) {
                        int from;
                        // Searches back for the nearest valid point; if none exists the segment
                        // counts as not hit.
                        for (from = j - 1; from >= 0; from--) {
                            if (from < seriesPoints[seriesPos].count && seriesPoints[seriesPos].isValid(from)) {
                                break;
                            }
                        }
                        // No earlier valid point means no segment reaches j.
                        if (from < 0) {
                            hit = false;
                        } else {
                            boolean curve;
                            if (smooth) {
                                // j = 1: the forward search from 2 mirrors paint; curve holds
                                // whenever a later valid point exists.
                                if (j == 1) {
                                    boolean[] flags = seriesPoints[seriesPos].valid;
                                    curveNext = j + 1;
                                    findNext:
                                    {
                                        // A valid point 2 sets curvePrev and curveNext to 1, as
                                        // paint passes them.
                                        if (flags[curveNext]) {
                                            curvePos = j;
                                            curvePrev = 1;
                                            curveNext = 1;
                                        } else {
                                            if (!seriesPoints[seriesPos].valid[curveNext]) {
                                                while (true) {
                                                    if (curveNext >= seriesPoints[seriesPos].count) {
                                                        break;
                                                    }
                                                    if (seriesPoints[seriesPos].isValid(curveNext)) {
                                                        curvePos = j;
                                                        curvePrev = 1;
                                                        break findNext;
                                                    }
                                                    curveNext++;
                                                }
                                            }
                                            curvePrev = -1;
                                            curvePos = -1;
                                            curveNext = -1;
                                        }
                                    }
                                    curveStart = -1;
                                    // curvePrev -1 marks that no later valid point was found.
                                    curve = curvePrev != -1;
                                } else if (j < seriesPoints[seriesPos].count - 1) {
                                    // Interior j with from above 0: curveStart is the nearest
                                    // valid point at or below from and curvePrev the valid one
                                    // before it.
                                    if (from != 0) {
                                        curveStart = from;
                                        while (true) {
                                            if (curveStart < 0) {
                                                curvePrev = curveStart;
                                                curveStart = -1;
                                                break;
                                            }
                                            if (seriesPoints[seriesPos].isValid(curveStart)) {
                                                curvePrev = curveStart - 1;
                                                break;
                                            }
                                            curveStart--;
                                        }
                                        // No valid start: the segment is tested as a straight
                                        // line.
                                        if (curveStart == -1) {
                                            curvePos = j;
                                            curve = false;
                                            curvePrev = -1;
                                        } else {
                                            while (true) {
                                                if (curvePrev < 0) {
                                                    curvePrev = -1;
                                                    break;
                                                }
                                                if (seriesPoints[seriesPos].isValid(curvePrev)) {
                                                    break;
                                                }
                                                curvePrev--;
                                            }
                                            curvePos = j;
                                            curve = curvePrev != -1;
                                        }
                                    } else {
                                        // from 0 starts the curve at the first point with position
                                        // 1.
                                        curvePrev = from;
                                        curvePos = 1;
                                        curveStart = -1;
                                        curve = smooth;
                                    }
                                    // A curved segment searches forward for its next valid point;
                                    // reaching count sets the position to the last index.
                                    if (curve) {
                                        curveNext = j + 1;
                                        while (true) {
                                            if (curveNext < seriesPoints[seriesPos].count) {
                                                if (!seriesPoints[seriesPos].isValid(curveNext)) {
                                                    curveNext++;
                                                    continue;
                                                }
                                            } else {
                                                curveNext = -1;
                                            }
                                            if (curveNext == -1) {
                                                curvePos = seriesPoints[seriesPos].count - 1;
                                            }
                                            break;
                                        }
                                    } else {
                                        curveNext = -1;
                                    }
                                } else if (from == 0) {
                                    // Last point with from 0: position 1 from the first point, no
                                    // next.
                                    curvePrev = from;
                                    curveStart = -1;
                                    curveNext = -1;
                                    curve = smooth;
                                    curvePos = 1;
                                } else {
                                    // Last point otherwise: two backward searches, and the segment
                                    // stays straight without an earlier valid neighbour.
                                    curveStart = from;
                                    while (true) {
                                        if (curveStart < 0) {
                                            curvePrev = curveStart;
                                            curveStart = -1;
                                            break;
                                        }
                                        if (seriesPoints[seriesPos].isValid(curveStart)) {
                                            curvePrev = curveStart - 1;
                                            break;
                                        }
                                        curveStart--;
                                    }
                                    if (curveStart != -1) {
                                        while (true) {
                                            if (curvePrev < 0) {
                                                curvePrev = -1;
                                                break;
                                            }
                                            if (seriesPoints[seriesPos].isValid(curvePrev)) {
                                                break;
                                            }
                                            curvePrev--;
                                        }
                                        curvePos = j;
                                        curveNext = -1;
                                        curve = curvePrev != -1;
                                    } else {
                                        curvePos = j;
                                        curvePrev = -1;
                                        curveNext = -1;
                                        curve = false;
                                    }
                                }
                            } else {
                                // Without smoothing every index is -1 and the segment is tested as
                                // a straight line.
                                curvePrev = -1;
                                curveStart = -1;
                                curveNext = -1;
                                curvePos = -1;
                                curve = smooth;
                            }
                            if (!curve) {
                                // End points are truncated to whole pixels after scaling, as the
                                // painters do, before AppUtil.createLineHitShape builds the hit
                                // area.
                                double x1 = (int) (poly.xpoints[from] * sx);
                                double y1 = (int) (poly.ypoints[from] * sy);
                                double x2 = (int) (poly.xpoints[j] * sx);
                                double y2 = (int) (poly.ypoints[j] * sy);
                                shape = AppUtil.createLineHitShape(x1, y1, x2, y2);
                            } else {
                                // Curves are widened into an area by stroking with
                                // AppUtil.hitStroke, so a point within the stroke's width counts
                                // as a hit.
                                com.android.java.awt.BasicStroke stroke = AppUtil.hitStroke;
                                shape = stroke.createStrokedShape(computeSegmentCurve(seriesPos, j, curvePrev, curveStart, curvePos,
                                        curveNext, sx, sy));
                            }
                            // The stroked shape is built from the shared curve before any later
                            // call can change it.
                            hit = shape.contains(point);
                        }
                    } else {
                        // Non-bridged case: the segment from j − 1 to j, with the same index rules
                        // as paint's findCurve block.
                        boolean curve;
                        findCurve:
                        {
                            // Leaving boundCurve on the last-point branch keeps its indices and
                            // clears only curveNext. Leaving findCurve on the other successes
                            // keeps all four.
                            boundCurve:
                            {
                                if (smooth) {
                                    if (j == 1) {
                                        curveNext = j + 1;
                                        if (seriesPoints[seriesPos].isValid(curveNext)) {
                                            curvePrev = j - 1;
                                            curvePos = j;
                                            curve = smooth;
                                            curveStart = -1;
                                            break findCurve;
                                        }
                                    } else if (j < seriesPoints[seriesPos].count - 1) {
                                        curveNext = j + 1;
                                        if (seriesPoints[seriesPos].isValid(curveNext)) {
                                            curvePrev = j - 2;
                                            if (seriesPoints[seriesPos].isValid(curvePrev)) {
                                                curveStart = j - 1;
                                                curvePos = j;
                                                curve = smooth;
                                                break findCurve;
                                            }
                                        }
                                    } else {
                                        curvePrev = j - 2;
                                        if (seriesPoints[seriesPos].isValid(curvePrev)) {
                                            curveStart = j - 1;
                                            curvePos = j;
                                            curve = smooth;
                                            break boundCurve;
                                        }
                                    }
                                    // A required neighbour is invalid: the segment is tested
                                    // straight.
                                    curve = false;
                                } else {
                                    curve = smooth;
                                }
                                curvePrev = -1;
                                curveStart = -1;
                                curvePos = -1;
                            }
                            // Reached on the last-point success and on every straight case; the
                            // last-segment branch of computeSegmentCurve never reads curveNext.
                            curveNext = -1;
                        }
                        // A straight segment runs from j − 1, whether or not that point is valid.
                        if (!curve) {
                            int prev = j - 1;
                            double x1 = (int) (poly.xpoints[prev] * sx);
                            double y1 = (int) (poly.ypoints[prev] * sy);
                            double x2 = (int) (poly.xpoints[j] * sx);
                            double y2 = (int) (poly.ypoints[j] * sy);
                            shape = AppUtil.createLineHitShape(x1, y1, x2, y2);
                        } else {
                            // Same stroke widening as the bridged case.
                            com.android.java.awt.BasicStroke stroke = AppUtil.hitStroke;
                            shape = stroke.createStrokedShape(computeSegmentCurve(seriesPos, j, curvePrev, curveStart, curvePos,
                                    curveNext, sx, sy));
                        }
                        hit = shape.contains(point);
                    }
                    // A hit on any segment ends the search at once.
                    if (hit) {
                        return true;
                    }
                }
            }
        }
        // Reached when the series is unknown or nothing was hit.
        return false;
    }

    /**
     * Returns a tip index for p. A point or segment gives ((series + 1) << 16) + point + 1, and a
     * whole series gives ((series + 1) << 16); series 2, point 4 gives 196613. An up/down bar or
     * vertical mark gives -groupIndex when that is below -1, and no hit or a disabled series gives
     * 0. The order is: the selected point's marker, all markers from the last series back, bars,
     * lower marks, upper marks, then segments from the last series back.
     */
    @Override
    public int hitTest(int r, Point p, float sx, float sy) {

        // 0 is also the no-hit value, so a disabled series is never hit.
        if (disabled) {
            return 0;
        }
        // The selected series index and its selected point drive the first test and the choice
        // between series and point results.
        int index = getSelectedSeriesIndex();

        int pointIndex = getPointIndex(index);
        int seriesIndex = indexOfSeries(index);

        VChart cht = chart;
        // st 2 enables the gap-bridging segment test below, as in containsPoint.
        int st = ChartAttrUtil.readIntAttrStoredFlag(cht.isheet, cht.chartIndex, 196608, -196);

        boolean inPointOrLine;
        int tipIndex;
        // The selected point's marker is tested first, and a hit returns chart.getDataIndex().
        if (pointIndex != -1 && AppUtil.getMarkerBounds(
                (int) (seriesPoints[seriesIndex].polygon.xpoints[pointIndex] * sx),
                (int) (seriesPoints[seriesIndex].polygon.ypoints[pointIndex] * sy)).contains(p)) {
            // A marker hit sets setTipInPointOrLine(true); a segment hit below sets it to false.
            tipIndex = chart.getDataIndex();
            chart.setTipInPointOrLine(true);
            inPointOrLine = true;
        } else {
            tipIndex = 0;
            inPointOrLine = false;
        }
        // The remaining tests run only when the selected marker was not hit.
        if (!inPointOrLine) {
            int chartType = getChartType();
            int subchartType = getSubType();
            int chtType = chart.getChartType();
            int subChartType = chart.getChartSubType();
            // Series are scanned from the last to the first. Later series are painted on top, so
            // the topmost marker wins.
            int start = seriesPoints.length - 1;
            boolean visible = false;
            for (int i = start; i >= 0; i--) {
                int maxPointCount = seriesPoints[i].count;
                for (int j = 0; j < maxPointCount; j++) {
                    Polygon poly = seriesPoints[i].polygon;
                    // visible holds the result of the last marker test and decides below whether
                    // the bar and segment tests run.
                    visible = AppUtil.getMarkerBounds((int) (poly.xpoints[j] * sx), (int) (poly.ypoints[j] * sy)).contains(p);
                    // An invalid point on an unstacked or first series is skipped.
                    if (!seriesPoints[i].isValid(j)) {
                        if (!stacked || i <= 0) {
                            continue;
                        }
                        // For an invalid point on a stacked series after the first, x comes from
                        // the series below (i − 1) and y from this one.
                        visible = AppUtil.getMarkerBounds((int) (seriesPoints[i - 1].polygon.xpoints[j] * sx),
                                (int) (poly.ypoints[j] * sy)).contains(p);
                    }
                    if (visible) {
                        chart.setTipInPointOrLine(true);
                        // r other than 0 and 2 always reports the point. r 2, or r 0 on a series
                        // other than the selected one, reports the series. r 0 on the selected
                        // series reports the point. Example: r 0, selected series 1, hit on series
                        // 1 point 3 gives (2 << 16) + 4 = 131076.
                        if (r != 0 && r != 2) {
                            tipIndex = ((seriesIndexes[i] + 1) << 16) + j + 1;
                        } else if (index != seriesIndexes[i] || r != 0) {
                            tipIndex = ((seriesIndexes[i] + 1) << 16);
                        } else {
                            tipIndex = ((seriesIndexes[i] + 1) << 16) + j + 1;
                        }
                        // Setting j and i past their bounds ends both loops after the first hit.
                        j = maxPointCount;
                        i = -1;
                    }
                }
            }
            if (!visible) {
                // Bars and marks return only results below -1. A return of -1 (no hit), or
                // -groupIndex when the group index is 0 or 1, falls through to the segment tests.
                int y = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -120);//upDownFlag
                if (y == 1 && getChartType() != 4) {
                    int rr = hitTestUpDownBars(r, p, sx, sy);
                    // The bar result is returned at once; the item or up/down state was already
                    // set by hitTestUpDownBars.
                    if (rr < -1)
                        return rr;
                }
                y = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -121);
                if (y == 1 && getChartType() != 4) {
                    int rr = hitTestLowerMarkers(r, p, sx, sy);
                    if (rr < -1)
                        return rr;
                }

                y = ChartAttrUtil.readIntAttrWithRow(cht.isheet, cht.chartIndex, 196608, groupIndex, -122);
                if (y == 1 && getChartType() != 4) {
                    int rr = hitTestUpperMarkers(r, p, sx, sy);
                    if (rr < -1)
                        return rr;
                }

                // Segments are scanned from the last series back, in the same order as markers.
                for (int i = start; i >= 0; i--) {
                    int type = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x3F73);//type
                    if (type == -1) {
                        if (chtType == chartType) {
                            type = subChartType;
                        } else {
                            type = subchartType;
                        }
                    } else
                        type = type & 0xffff;

                    // Same curve rule as paint: line attribute 1, or -1 on type-4 subtypes 3 and
                    // 4, with more than two points.
                    int lineType = ChartAttrUtil.readIntOthers(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 16397);//lineType
                    boolean processPointLine = (lineType == 1 ||
                            (lineType == -1 && getChartType() == 4 && (type == 3 || type == 4)))
                            && seriesPoints[i].count > 2;

                    // Only this series' own count is scanned here.
                    int maxPointCount = seriesPoints[i].count;
                    for (int j = 0; j < maxPointCount; j++) {
                        // The per-point line attribute is read whether or not hasLabelData holds,
                        // falling back to the series border attribute.
                        int lineAttr = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 327680,
                                (seriesIndexes[i] << 16) + j, 0x4A);//mLType
                        // -1 after the fallback means the series has no border attribute at all.
                        if (lineAttr == -1) {
                            lineAttr = ChartAttrUtil.readIntAttrStored(cht.isheet, cht.chartIndex, 655360, seriesIndexes[i], 0x48);//borderAttr
                        }
                        int v1 = ChartAttrUtil.readIntAttrChecked(cht.isheet, 268435487, lineAttr, -155);//borderType
                        // Segments are skipped for an explicit attribute with border type 1, or
                        // for no attribute on a type-4 subtype-0 series.
                        if (j > 0) {
                            if (lineAttr == -1 || v1 == 1) {
                                if (lineAttr != -1) {
                                    continue;
                                }
                                if (getChartType() == 4 && type == 0) {
                                    continue;
                                }
                            }
                            Polygon poly = seriesPoints[i].polygon;
                            // st 2 with a valid, unstacked point joins back to the nearest valid
                            // point and picks curve indices as paint's gap pass does. Otherwise
                            // the segment from j − 1 uses paint's findCurve rules.
                            if (st == 2 && !stacked && seriesPoints[i].isValid(j)) {
                                int from;
                                for (from = j - 1; from >= 0; from--) {
                                    if (from < seriesPoints[i].count && seriesPoints[i].isValid(from)) {
                                        break;
                                    }
                                }
                                if (from >= 0) {
                                    int curveNext;
                                    int curveStart;
                                    int curvePos;
                                    int curvePrev;
                                    boolean curve;
                                    // The search steps below match the same branches in
                                    // containsPoint, with processPointLine in place of smooth.
                                    if (processPointLine) {
                                        if (j != 1) {
                                            if (j < seriesPoints[i].count - 1) {
                                                curvePrev = from;
                                                if (from != 0) {
                                                    while (true) {
                                                        if (curvePrev < 0) {
                                                            curveStart = -1;
                                                            break;
                                                        }
                                                        if (seriesPoints[i].isValid(curvePrev)) {
                                                            curveStart = curvePrev;
                                                            curvePrev--;
                                                            break;
                                                        }
                                                        curvePrev--;
                                                    }
                                                    if (curveStart != -1) {
                                                        while (true) {
                                                            if (curvePrev < 0) {
                                                                curvePrev = -1;
                                                                break;
                                                            }
                                                            if (seriesPoints[i].isValid(curvePrev)) {
                                                                break;
                                                            }
                                                            curvePrev--;
                                                        }
                                                        curvePos = j;
                                                        curve = curvePrev != -1;
                                                    } else {
                                                        curvePos = j;
                                                        curvePrev = -1;
                                                        curve = false;
                                                    }
                                                } else {
                                                    curve = processPointLine;
                                                    curveStart = -1;
                                                    curvePos = 1;
                                                }
                                                if (curve) {
                                                    curveNext = j + 1;
                                                    while (true) {
                                                        if (curveNext < seriesPoints[i].count) {
                                                            if (!seriesPoints[i].isValid(curveNext)) {
                                                                curveNext++;
                                                                continue;
                                                            }
                                                        } else {
                                                            curveNext = -1;
                                                        }
                                                        if (curveNext == -1) {
                                                            curvePos = seriesPoints[i].count - 1;
                                                        }
                                                        break;
                                                    }
                                                } else {
                                                    curveNext = -1;
                                                }
                                            } else if (from == 0) {
                                                curvePrev = from;
                                                curve = processPointLine;
                                                curvePos = 1;
                                                curveNext = -1;
                                                curveStart = -1;
                                            } else {
                                                curvePrev = from;
                                                while (true) {
                                                    if (curvePrev < 0) {
                                                        curveStart = -1;
                                                        break;
                                                    }
                                                    if (seriesPoints[i].isValid(curvePrev)) {
                                                        curveStart = curvePrev;
                                                        curvePrev--;
                                                        break;
                                                    }
                                                    curvePrev--;
                                                }
                                                if (curveStart == -1) {
                                                    curvePos = j;
                                                    curve = false;
                                                    curvePrev = -1;
                                                    curveNext = -1;
                                                } else {
                                                    while (true) {
                                                        if (curvePrev < 0) {
                                                            curvePrev = -1;
                                                            break;
                                                        }
                                                        if (seriesPoints[i].isValid(curvePrev)) {
                                                            break;
                                                        }
                                                        curvePrev--;
                                                    }
                                                    curvePos = j;
                                                    curveNext = -1;
                                                    curve = curvePrev != -1;
                                                }
                                            }
                                        } else {
                                            // j = 1: the forward search from point 2, where a
                                            // count above two keeps index 2 in range.
                                            boolean[] flags = seriesPoints[i].valid;
                                            curveNext = j + 1;
                                            findNext:
                                            {
                                                if (flags[curveNext]) {
                                                    curvePos = j;
                                                    curvePrev = 1;
                                                    curveNext = 1;
                                                } else {
                                                    if (!seriesPoints[i].valid[curveNext]) {
                                                        while (true) {
                                                            if (curveNext >= seriesPoints[i].count) {
                                                                break;
                                                            }
                                                            if (seriesPoints[i].isValid(curveNext)) {
                                                                curvePos = j;
                                                                curvePrev = 1;
                                                                break findNext;
                                                            }
                                                            curveNext++;
                                                        }
                                                    }
                                                    curvePrev = -1;
                                                    curvePos = -1;
                                                    curveNext = -1;
                                                }
                                            }
                                            curveStart = -1;
                                            curve = curvePrev != -1;
                                        }
                                    } else {
                                        curvePrev = -1;
                                        curvePos = -1;
                                        curveNext = -1;
                                        curveStart = -1;
                                        curve = processPointLine;
                                    }
                                    com.android.java.awt.Shape shape;
                                    // Curves are stroked with AppUtil.hitStroke and straight
                                    // segments use AppUtil.createLineHitShape, as in
                                    // containsPoint.
                                    if (curve) {
                                        shape = AppUtil.hitStroke.createStrokedShape(computeSegmentCurve(i, j, curvePrev, curveStart,
                                                curvePos, curveNext, sx, sy));
                                    } else {
                                        double x1 = (int) (poly.xpoints[from] * sx);
                                        shape = AppUtil.createLineHitShape(x1, (int) (poly.ypoints[from] * sy),
                                                (int) (poly.xpoints[j] * sx), (int) (poly.ypoints[j] * sy));
                                    }
                                    // visible is overwritten by each segment test; only a true
                                    // result stops the scan below.
                                    visible = shape.contains(p);
                                }
                            } else {
                                // Non-bridged case: the segment from j − 1, with paint's findCurve
                                // index rules.
                                boolean curve;
                                int curvePrev;
                                int curveNext;
                                int curvePos;
                                int curveStart;
                                findCurve:
                                {
                                    if (processPointLine) {
                                        if (j != 1) {
                                            if (j < seriesPoints[i].count - 1) {
                                                curveNext = j + 1;
                                                if (seriesPoints[i].isValid(curveNext)) {
                                                    curvePrev = j - 2;
                                                    if (seriesPoints[i].isValid(curvePrev)) {
                                                        curveStart = j - 1;
                                                        curvePos = j;
                                                        curve = processPointLine;
                                                        break findCurve;
                                                    }
                                                }
                                            } else {
                                                curvePrev = j - 2;
                                                if (seriesPoints[i].isValid(curvePrev)) {
                                                    curveStart = j - 1;
                                                    curvePos = j;
                                                    curveNext = -1;
                                                    curve = processPointLine;
                                                    break findCurve;
                                                }
                                            }
                                        } else {
                                            curveNext = j + 1;
                                            if (seriesPoints[i].isValid(curveNext)) {
                                                curvePrev = j - 1;
                                                curvePos = j;
                                                curve = processPointLine;
                                                curveStart = -1;
                                                break findCurve;
                                            }
                                        }
                                        curve = false;
                                    } else {
                                        curve = processPointLine;
                                    }
                                    curvePrev = -1;
                                    curveStart = -1;
                                    curvePos = -1;
                                    curveNext = -1;
                                }
                                com.android.java.awt.Shape shape;
                                // The shared curve is stroked at once, before the next
                                // computeSegmentCurve call.
                                if (curve) {
                                    shape = AppUtil.hitStroke.createStrokedShape(computeSegmentCurve(i, j, curvePrev, curveStart,
                                            curvePos, curveNext, sx, sy));
                                } else {
                                    int prev = j - 1;
                                    double x1 = (int) (poly.xpoints[prev] * sx);
                                    shape = AppUtil.createLineHitShape(x1, (int) (poly.ypoints[prev] * sy),
                                            (int) (poly.xpoints[j] * sx), (int) (poly.ypoints[j] * sy));
                                }
                                visible = shape.contains(p);
                            }
                            // A segment hit reports the point, unless r is 0 and the series is not
                            // the selected one, which reports the series.
                            if (visible) {
                                // Tells a line hit from a marker hit, which set the flag to true
                                // above.
                                chart.setTipInPointOrLine(false);
                                if (r == 0) {
                                    if (index != seriesIndexes[i]) {
                                        tipIndex = ((seriesIndexes[i] + 1) << 16);
                                    } else {
                                        tipIndex = ((seriesIndexes[i] + 1) << 16) + j + 1;
                                    }
                                } else {
                                    tipIndex = ((seriesIndexes[i] + 1) << 16) + j + 1;
                                }
                                // Setting j and i past their bounds ends both loops after the
                                // first segment hit.
                                j = maxPointCount;
                                i = -1;
                            }
                        }
                    }
                }
            }
        }
        // tipIndex stays 0 when nothing was hit.
        return tipIndex;
    }
}
