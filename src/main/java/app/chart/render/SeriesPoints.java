package app.chart.render;

import com.android.java.awt.Polygon;

/**
 * The laid-out points of one series: their pixel positions in the plot (polygon) and which of
 * them hold a value (valid). count is the number of categories laid out, so count may be larger
 * than the number of valid points.
 */
public class SeriesPoints {
    public int count;
    public Polygon polygon;
    public boolean[] valid;

    public SeriesPoints(int count) {
        this.count = count;
        this.polygon = new Polygon(new int[count], new int[count], count);
        this.valid = new boolean[count];
    }

    public boolean isValid(int index) {
        return index >= 0 && index < count && valid[index];
    }
}
