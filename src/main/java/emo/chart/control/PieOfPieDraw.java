package emo.chart.control;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Arc2D;

/**
 * Pie of pie (chart type 3, subtype 2): the last third of the points (at least one) leave the
 * main pie on the left for a second plot on the right, three quarters of its size; in the main
 * pie they are one slice, facing the second plot and joined to it by two lines. Bar of pie draws
 * the second plot as a stacked bar.
 */
public class PieOfPieDraw extends PieDraw {

    /** The combined slice: the sum of the points the second plot shows (the last third). */
    @Override
    public double getOtherValue() {
        if (chart == null || seriesIndexes == null || seriesIndexes.length == 0) {
            return 0;
        }
        double[] values = chart.getYValues(seriesIndexes[0]);
        int count = values == null ? 0 : Math.min(values.length, chart.getMaxPointNum());
        int split = count < 2 ? 0 : Math.max(1, count / 3);
        double otherTotal = 0;
        for (int j = count - split; j < count; j++) {
            otherTotal += valid(values[j]) ? Math.abs(values[j]) : 0;
        }
        return otherTotal;
    }

    @Override
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (disabled || chart == null || seriesIndexes == null || seriesIndexes.length == 0) {
            return;
        }
        Rectangle plot = chart.getChartArea().getViewPlotRect(sx, sy);
        double[] values = chart.getYValues(seriesIndexes[0]);
        int count = values == null ? 0 : Math.min(values.length, chart.getMaxPointNum());
        slices = new Shape[1][count + 1];
        int split = count < 2 ? 0 : Math.max(1, count / 3);
        double mainTotal = 0;
        double otherTotal = 0;
        for (int j = 0; j < count; j++) {
            double v = valid(values[j]) ? Math.abs(values[j]) : 0;
            if (j < count - split) {
                mainTotal += v;
            } else {
                otherTotal += v;
            }
        }
        if (mainTotal + otherTotal == 0) {
            return;
        }
        boolean vary = isVaryColors();
        readColors();
        // main plot in the left 55%, the second in the right 45%
        double radius = Math.min(plot.width * 0.55, plot.height) / 2.0;
        double cx = plot.x + plot.width * 0.275;
        double cy = plot.y + plot.height / 2.0;
        double otherExtent = 360.0 * otherTotal / (mainTotal + otherTotal);
        double angle = -otherExtent / 2;
        for (int j = 0; j < count - split; j++) {
            if (!valid(values[j]) || values[j] == 0) {
                continue;
            }
            double extent = -360.0 * Math.abs(values[j]) / (mainTotal + otherTotal);
            Shape slice = new Arc2D.Double(cx - radius, cy - radius, radius * 2, radius * 2, angle, extent, Arc2D.PIE);
            angle += extent;
            slices[0][j] = slice;
            paintSlice(g, slice, 0, j, count + 1, vary, printFlag, colorPrintOption, sx);
        }
        if (otherTotal == 0) {
            return;
        }
        // the combined slice takes the point index after the last point
        Shape other = new Arc2D.Double(cx - radius, cy - radius, radius * 2, radius * 2, otherExtent / 2,
                -otherExtent, Arc2D.PIE);
        slices[0][count] = other;
        paintSlice(g, other, 0, count, count + 1, vary, printFlag, colorPrintOption, sx);
        double size = radius * 0.75;
        double cx2 = plot.x + plot.width * 0.775;
        double a = Math.toRadians(otherExtent / 2);
        int x1 = (int) (cx + Math.cos(a) * radius);
        int y1 = (int) (cy - Math.sin(a) * radius);
        int y2 = (int) (cy + Math.sin(a) * radius);
        int[] joints = paintSecond(g, values, count, split, otherTotal, cx2, cy, size, vary, printFlag,
                colorPrintOption, sx);
        Color old = g.getColor();
        g.setColor(Color.black);
        g.drawLine(x1, y1, joints[0], joints[1]);
        g.drawLine(x1, y2, joints[2], joints[3]);
        g.setColor(old);
    }

    /**
     * Paints the split points (the last split of count) around (cx, cy) within size of it and
     * returns where the joining lines end: {x top, y top, x bottom, y bottom}.
     */
    protected int[] paintSecond(Graphics g, double[] values, int count, int split, double total, double cx,
            double cy, double size, boolean vary, boolean printFlag, int colorPrintOption, float sx) {
        double angle = 180;
        for (int j = count - split; j < count; j++) {
            if (!valid(values[j]) || values[j] == 0) {
                continue;
            }
            double extent = -360.0 * Math.abs(values[j]) / total;
            Shape slice = new Arc2D.Double(cx - size, cy - size, size * 2, size * 2, angle, extent, Arc2D.PIE);
            angle += extent;
            slices[0][j] = slice;
            paintSlice(g, slice, 0, j, count + 1, vary, printFlag, colorPrintOption, sx);
        }
        return new int[]{(int) cx, (int) (cy - size), (int) cx, (int) (cy + size)};
    }
}
