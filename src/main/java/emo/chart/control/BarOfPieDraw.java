package emo.chart.control;

import com.android.java.awt.Graphics;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Rectangle2D;

/**
 * Bar of pie (chart type 3, subtype 5): as pie of pie, with the split points stacked in a bar a
 * third as wide as it is high, the first at the bottom.
 */
public class BarOfPieDraw extends PieOfPieDraw {

    @Override
    protected int[] paintSecond(Graphics g, double[] values, int count, int split, double total, double cx,
            double cy, double size, boolean vary, boolean printFlag, int colorPrintOption, float sx) {
        double height = size * 2;
        double width = height / 3;
        double left = cx - width / 2;
        double bottom = cy + size;
        for (int j = count - split; j < count; j++) {
            if (!valid(values[j]) || values[j] == 0) {
                continue;
            }
            double h = height * Math.abs(values[j]) / total;
            bottom -= h;
            Shape part = new Rectangle2D.Double(left, bottom, width, h);
            slices[0][j] = part;
            paintSlice(g, part, 0, j, count + 1, vary, printFlag, colorPrintOption, sx);
        }
        return new int[]{(int) left, (int) (cy - size), (int) left, (int) (cy + size)};
    }
}
