package emo.chart.control;

/**
 * Doughnut groups (chart type 6): every series of the group is a ring, the first innermost,
 * around a hole half the doughnut's diameter.
 */
public class DoughnutDraw extends PieDraw {

    @Override
    protected double getHoleRatio() {
        return 0.5;
    }

    @Override
    protected int getRingCount() {
        return seriesIndexes == null ? 0 : seriesIndexes.length;
    }
}
