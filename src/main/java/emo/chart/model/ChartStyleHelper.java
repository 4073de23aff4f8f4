package emo.chart.model;

import emo.chart.control.VChart;
import emo.commonkit.ChartAttrUtil;
import emo.doors.DoorsSheet;

/**
 * The chart's built-in style (chart key 16630: 1-48 the classic gallery, 201 and up the current
 * one; -1 none), which app.chart.render.BorderStyles turns into colours when the chart is drawn.
 */
public final class ChartStyleHelper {

    private ChartStyleHelper() {
    }

    /** The chart's built-in style, -1 when it has none. */
    public static int getStyleIndex(VChart chart) {
        return ChartAttrUtil.getChartAttr16630(chart.isheet, chart.chartIndex);
    }

    /** Gives the chart the built-in style and has it laid out and drawn again. */
    public static void applyStyle(DoorsSheet sheet, int chartRow, int style) {
        ChartAttrUtil.setOthersInt(sheet, chartRow, 196608, 16630, style);
        ChartAttrUtil.setNeedsLayOut(sheet, chartRow, true);
    }
}
