package emo.chart.control;

import emo.commonkit.ChartAttrUtil;

/**
 * The 3D view settings of a chart (the BIFF CHART3D record, stored on the chart group row 58 of
 * object type 196608) with the counts of the data the 3D model lays out.
 * <ul>
 * <li>-380 rotation in degrees 0..360 (default 20; surface contour subtypes 2 and 3: 0)</li>
 * <li>-381 elevation in degrees -90..90 (default 15; surface contour subtypes: 90)</li>
 * <li>-69 perspective, half the record's distance (0..100; default 15 for true 3D charts, else 0)</li>
 * <li>-100 height as a percentage of the width (5..500, default 100)</li>
 * <li>-379 depth as a percentage of a category's width (20..2000, default 100)</li>
 * <li>-103 flags: bit 1 right-angle axes (no perspective), bit 0 automatic height scaling; unset
 * means right-angle axes for every type but area (5) and surface (13)</li>
 * </ul>
 * The chart's empty-cell mode is -196 of the chart (0 gaps, 1 zero, 2 interpolated) and its data
 * table switch bit 2 of -197.
 */
public class ChartAttributes {

    private static final int GROUP = 196608;
    private static final int ROW_3D = 58;

    private final VChart chart;

    public ChartAttributes(VChart chart) {
        this.chart = chart;
    }

    public VChart getChart() {
        return chart;
    }

    private int read(int key) {
        int v = ChartAttrUtil.readIntAttrFlagRow(chart.isheet, chart.chartIndex, GROUP, ROW_3D, key, false);
        return v == Integer.MAX_VALUE ? -1 : v;
    }

    private boolean isContour() {
        return chart.getChartType() == 13 && (chart.getChartSubType() == 2 || chart.getChartSubType() == 3);
    }

    private boolean isTrue3D() {
        int type = chart.getChartType();
        int sub = chart.getChartSubType();
        return sub == 6 || type == 5 || (type == 13 && (sub == 0 || sub == 1));
    }

    /** Series lie one behind the other (own rows along z): true 3D, area and surface charts. */
    public boolean hasSeriesDepth() {
        int type = chart.getChartType();
        return chart.getChartSubType() == 6 || type == 5 || type == 13;
    }

    public int getRotation() {
        int v = read(-380);
        if (v < 0 || v > 360) {
            return isContour() ? 0 : 20;
        }
        return v;
    }

    public int getElevation() {
        int v = ChartAttrUtil.readIntAttrFlagRow(chart.isheet, chart.chartIndex, GROUP, ROW_3D, -381, false);
        if (v == Integer.MAX_VALUE || v < -90 || v > 90) {
            return isContour() ? 90 : 15;
        }
        return v;
    }

    /** Perspective 0..100; 0 with right-angle axes. */
    public int getPerspective() {
        if (isRightAngleAxes()) {
            return 0;
        }
        int v = read(-69);
        if (v < 0 || v > 100) {
            return isTrue3D() ? 15 : 0;
        }
        return v;
    }

    public int getHeightPercent() {
        int v = read(-100);
        if (v == -1) {
            return 100;
        }
        return Math.max(5, Math.min(500, v));
    }

    /** Depth of the model as a percentage of one category's width. */
    public int getPercent() {
        int v = read(-379);
        if (v < 20 || v > 2000) {
            return 100;
        }
        return v;
    }

    private int flags() {
        return read(-103);
    }

    public boolean isRightAngleAxes() {
        int f = flags();
        if (f == -1) {
            int type = chart.getChartType();
            return type != 5 && type != 13;
        }
        return ChartAttrUtil.isBitSet(f, 1);
    }

    public boolean isAutoScaling() {
        int f = flags();
        return f == -1 || ChartAttrUtil.isBitSet(f, 0);
    }

    /** 0 empty cells leave gaps, 1 they count as zero, 2 they are interpolated. */
    public int getBlankMode() {
        int v = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, GROUP, -196);
        return v < 0 || v == Integer.MAX_VALUE ? 0 : v;
    }

    /** The data table lies on the floor in front of the chart (a category axis seen from the front). */
    public boolean hasTableFloor() {
        return isRightAngleAxes() && chart.getChartType() != 13;
    }

    /** Categories laid along x. */
    public int getCountX() {
        return Math.max(1, chart.getMaxPointNum());
    }

    /** Rows laid along z: one per series for true 3D, area and surface charts, else one. */
    public int getCountZ() {
        if (hasSeriesDepth()) {
            int[] series = chart.getSeriesArray();
            return series == null || series.length == 0 ? 1 : series.length;
        }
        return 1;
    }
}
