package app.chart.grid;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.geom.GeneralPath;

import emo.commonkit.ChartAttrUtil;

/**
 * The floor of the 3D chart (chart item 37): the bottom face of the model box, filled with its
 * fill record (object 262144 key 68) and outlined with its line record (key 74).
 */
public class ChartBackground extends ChartElement {

    private static final Color EDGE = new Color(0xbf, 0xbf, 0xbf);

    public ChartBackground(ChartView view) {
        super(view);
    }

    @Override
    protected void buildGrid() {
        double w = view.getWidth() / 2.0;
        double h = view.getHeight() / 2.0;
        double d = view.getDepth() / 2.0;
        majorPoints = new Point3D[][]{{new Point3D(-w, -h, -d), new Point3D(w, -h, -d), new Point3D(w, -h, d),
            new Point3D(-w, -h, d)}};
    }

    /**
     * Whether the floor shows (the view is not edge-on to it): grid lines then run across it
     * before they climb the walls.
     */
    public boolean getPlotArea() {
        int elevation = view.getProperties().getElevation();
        return elevation != 0 && Math.abs(elevation) < 90;
    }

    @Override
    public void draw(Graphics g, boolean print, int colorMode, float sx, float sy) {
        if (majorPoints == null || majorPoints[0][0] == null) {
            return;
        }
        paintFace(view, g, outline(majorPoints[0], sx, sy), 68, 74, 37, print, colorMode, sx);
    }

    /** Fills and outlines one face of the box with the records of object 262144 keys fill/line. */
    static void paintFace(ChartView view, Graphics g, GeneralPath face, int fillKey, int lineKey, int item,
            boolean print, int colorMode, float sx) {
        emo.chart.control.VChart chart = view.getChart();
        int fill = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, fillKey);
        int style = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16630);
        Paint paint = null;
        if (fill == -1 && style > 0) {
            paint = BorderStyles.getFillPaint(style, item, face.getBounds());
        }
        if (fill != -1 || paint != null) {
            AppUtil.drawFillPath(chart.isheet, -1, fill, g, face, 0, 0, 0, 0, paint, null, print, colorMode, false,
                    false);
        }
        int line = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, lineKey);
        AppUtil.drawPath(chart.isheet, -1, line, g, face, line < 0 ? 0.75f : -1f, -1, line < 0 ? EDGE : null,
                line < 0 ? 0 : -1, 0, 0, print, colorMode, sx);
    }

    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        return majorPoints != null && contains(majorPoints[0], p, sx, sy) ? 1 : 0;
    }
}
