package emo.chart.model;

import emo.commonkit.ChartAttrUtil;
import emo.doors.DoorsSheet;

/**
 * The chart's second axis system (the secondary X and Y axes).
 */
public final class AxisSystemUtil {

    private AxisSystemUtil() {
    }

    /**
     * Shows (twoAxes other than 0) or hides (0: a single axis system) the secondary X and Y axes of
     * the chart at row: bits 6 and 7 of its -197 flag word, which the chart wizard reads back as
     * showSubXAxis / showSubYAxis and ChartDataUtils.updateChartAttrs recomputes from the series.
     */
    public static void setTwoAxisSystem(DoorsSheet sheet, int row, int twoAxes) {
        boolean on = twoAxes != 0;
        int flag = ChartAttrUtil.readIntAttrStoredFlag(sheet, row, 196608, -197);
        flag = ChartAttrUtil.setBitFlag(flag, on, 6);
        flag = ChartAttrUtil.setBitFlag(flag, on, 7);
        ChartAttrUtil.setIntAttrSimple(sheet, row, 196608, -197, flag);
    }
}
