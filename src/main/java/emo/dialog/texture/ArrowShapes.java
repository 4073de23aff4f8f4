package emo.dialog.texture;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;

/**
 * Strokes of the line dash styles and the heads drawn at line ends.
 * <p>
 * Dash styles: 0 solid, 1 round dot, 2 square dot, 3 dash, 4 dash dot, 5 long dash, 6 long dash
 * dot, 7 long dash dot dot (dash lengths are multiples of the line width). Head styles: 0 none,
 * 1 arrow (filled triangle), 2 open arrow, 3 stealth, 4 diamond, 5 oval. A head size 0 to 8
 * picks the head width (size / 3) and length (size % 3), each small, medium or large.
 */
public class ArrowShapes {

    /** Dash patterns in line widths, by dash style. */
    private static final float[][] DASHES = {null, {0f, 2f}, {1f, 1f}, {4f, 3f}, {4f, 3f, 1f, 3f}, {8f, 3f},
            {8f, 3f, 1f, 3f}, {8f, 3f, 1f, 3f, 1f, 3f}};

    /** Head width and length factors (times the line width) for small, medium and large. */
    private static final float[] HEAD_FACTORS = {2f, 3f, 5f};

    public static BasicStroke createStroke(int dashType, float width) {
        return createStroke(dashType, width, BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT);
    }

    public static BasicStroke createStroke(int dashType, float width, int join) {
        return createStroke(dashType, width, join, BasicStroke.CAP_BUTT);
    }

    /** A stroke of width with the dash style, line join and cap (BasicStroke constants). */
    public static BasicStroke createStroke(int dashType, float width, int join, int cap) {
        join = join < 0 || join > 2 ? BasicStroke.JOIN_MITER : join;
        cap = cap < 0 || cap > 2 ? BasicStroke.CAP_BUTT : cap;
        float[] pattern = dashType > 0 && dashType < DASHES.length ? DASHES[dashType] : null;
        if (pattern == null) {
            return new BasicStroke(width, cap, join, 10f);
        }
        float unit = Math.max(width, 1f);
        float[] dash = new float[pattern.length];
        for (int i = 0; i < dash.length; i++) {
            dash[i] = pattern[i] * unit;
        }
        if (dashType == 1) {
            // round dots: zero-length dashes drawn with round caps
            cap = BasicStroke.CAP_ROUND;
        }
        return new BasicStroke(width, cap, join, 10f, dash, 0f);
    }

    /** The stroke whose outline tells whether a point hits a line of the given width. */
    public static BasicStroke createArrowShape(int dashType, float width, int join) {
        return createStroke(dashType, width, join, BasicStroke.CAP_ROUND);
    }

    private static float headWidth(int size, float strokeWidth) {
        return HEAD_FACTORS[Math.max(0, Math.min(8, size)) / 3] * Math.max(strokeWidth, 1f);
    }

    private static float headLength(int size, float strokeWidth) {
        return HEAD_FACTORS[Math.max(0, Math.min(8, size)) % 3] * Math.max(strokeWidth, 1f);
    }

    /** How far the head reaches back along the line from its tip; 0 without a head. */
    public static double getArrowLength(int style, int size, float strokeWidth) {
        switch (style) {
            case 1:
            case 2:
            case 3:
                return headLength(size, strokeWidth);
            case 4:
            case 5:
                return headLength(size, strokeWidth) / 2.0;
            default:
                return 0;
        }
    }

    /**
     * The head of style at the line end (x, y), pointing along angle (degrees; the direction in
     * which the line leaves through this end). Null for style 0.
     */
    public static Shape createArrow(int style, int size, float strokeWidth, float x, float y, int angle) {
        float l = headLength(size, strokeWidth);
        float w = headWidth(size, strokeWidth) / 2f;
        Shape head;
        GeneralPath path = new GeneralPath();
        switch (style) {
            case 1:
                path.moveTo(0, 0);
                path.lineTo(-l, w);
                path.lineTo(-l, -w);
                path.closePath();
                head = path;
                break;
            case 2:
                path.moveTo(-l, w);
                path.lineTo(0, 0);
                path.lineTo(-l, -w);
                head = createStroke(0, Math.max(strokeWidth, 1f), BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT)
                        .createStrokedShape(path);
                break;
            case 3:
                path.moveTo(0, 0);
                path.lineTo(-l, w);
                path.lineTo(-l * 0.6f, 0);
                path.lineTo(-l, -w);
                path.closePath();
                head = path;
                break;
            case 4:
                path.moveTo(l / 2f, 0);
                path.lineTo(0, w);
                path.lineTo(-l / 2f, 0);
                path.lineTo(0, -w);
                path.closePath();
                head = path;
                break;
            case 5:
                head = new Ellipse2D.Float(-l / 2f, -w, l, 2 * w);
                break;
            default:
                return null;
        }
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        at.rotate(Math.toRadians(angle));
        return at.createTransformedShape(head);
    }
}
