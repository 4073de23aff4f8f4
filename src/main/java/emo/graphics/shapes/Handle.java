package emo.graphics.shapes;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;

/**
 * One sub-path of a shape, as its path string separates them with "e": the path in view
 * coordinates, whether it is closed, filled ("nf" turns filling off) and stroked ("ns"), and the
 * colour mode of a shaded face (0 plain, 1 lighten(153), 2 lighten, 3 darken(153), 4 darken).
 */
public class Handle {

    public GeneralPath path = new GeneralPath();

    int colorMode;

    boolean closed;

    boolean fillable = true;

    boolean strokable = true;

    public GeneralPath getPath() {
        return path;
    }

    public Shape getShape() {
        return path;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isFillable() {
        return fillable;
    }

    public boolean isStrokable() {
        return strokable;
    }

    /**
     * A sub-path is drawn when it is stroked.
     */
    public boolean isVisible() {
        return strokable;
    }

    /**
     * A face is filled when its sub-path is fillable.
     */
    public boolean isFilled() {
        return fillable;
    }

    /**
     * The paint of this face for the shape's fill colour: lighten(n) moves each component towards
     * white by n/255, darken(n) scales it by n/255.
     */
    public Paint createPaint(Color color) {
        if (color == null) {
            return null;
        }
        switch (colorMode) {
            case 1:
                return lighten(color, 153);
            case 2:
                return lighten(color, 102);
            case 3:
                return darken(color, 153);
            case 4:
                return darken(color, 102);
            default:
                return color;
        }
    }

    private static Color lighten(Color c, int n) {
        return new Color(255 - (255 - c.getRed()) * n / 255, 255 - (255 - c.getGreen()) * n / 255,
                255 - (255 - c.getBlue()) * n / 255, c.getAlpha());
    }

    private static Color darken(Color c, int n) {
        return new Color(c.getRed() * n / 255, c.getGreen() * n / 255, c.getBlue() * n / 255, c.getAlpha());
    }

    public Shape toShape() {
        return path;
    }
}
