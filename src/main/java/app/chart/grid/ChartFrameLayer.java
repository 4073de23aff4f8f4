package app.chart.grid;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;

/**
 * The walls of the 3D chart: the back wall (object 262144 fill 19, line 27; item 40) and the side
 * wall (fill 69, line 75; item 39), each on the far side of the box for the current rotation.
 * hitTest answers 3 for the back wall, 2 for the side wall, 0 for neither.
 */
public class ChartFrameLayer extends ChartElement {

    public ChartFrameLayer(ChartView view) {
        super(view);
    }

    @Override
    protected void buildGrid() {
        double w = view.getWidth() / 2.0;
        double h = view.getHeight() / 2.0;
        double d = view.getDepth() / 2.0;
        double a = Math.toRadians(view.getProperties().getRotation());
        double z = Math.cos(a) >= 0 ? d : -d;
        double x = Math.sin(a) >= 0 ? -w : w;
        majorPoints = new Point3D[][]{
            {new Point3D(-w, -h, z), new Point3D(w, -h, z), new Point3D(w, h, z), new Point3D(-w, h, z)},
            {new Point3D(x, -h, -d), new Point3D(x, -h, d), new Point3D(x, h, d), new Point3D(x, h, -d)}};
    }

    @Override
    public void draw(Graphics g, boolean print, int colorMode, float sx, float sy) {
        if (majorPoints == null || majorPoints[0][0] == null) {
            return;
        }
        ChartBackground.paintFace(view, g, outline(majorPoints[0], sx, sy), 19, 27, 38, print, colorMode, sx);
        ChartBackground.paintFace(view, g, outline(majorPoints[1], sx, sy), 69, 75, 38, print, colorMode, sx);
    }

    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        if (majorPoints == null) {
            return 0;
        }
        if (contains(majorPoints[1], p, sx, sy)) {
            return 2;
        }
        return contains(majorPoints[0], p, sx, sy) ? 3 : 0;
    }
}
