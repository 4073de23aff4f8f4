/*
 * Paints one cell's border lines and is reused from cell to cell: callers call reset, set the
 * strokes, corners, insets and side flags, then call paint. Everything set stays in place until
 * the next reset, so a setting left out would carry over from the previous cell. Each side is
 * drawn only when both its stroke is non-null and its flag is set. Each line is then lengthened at
 * both ends by the extents of its two corners.
 */
package emo.commonkit.border;

import com.android.java.awt.Graphics;
import com.android.java.awt.Shape;

/**
 * Paints the border lines of one cell box: up to four sides, each run on into its two corners by
 * the corner's extent. Sides are shown or not by their flags (index 0 left, 1 right, 2 top, 3
 * bottom); the insets move each line off the box edge (negative moves outwards).
 */
public class BorderShape {

    private BorderStroke top;
    private BorderStroke left;
    private BorderStroke bottom;
    private BorderStroke right;
    private CompositeBorder topLeft;
    private CompositeBorder topRight;
    private CompositeBorder bottomLeft;
    private CompositeBorder bottomRight;
    private final boolean[] edgeVisible = new boolean[4];
    private float topInset;
    private float leftInset;
    private float bottomInset;
    private float rightInset;

    /**
     * Clears every stroke and corner and hides all four sides, so a paint right after reset draws
     * nothing.
     */
    public void reset() {
        top = left = bottom = right = null;
        topLeft = topRight = bottomLeft = bottomRight = null;
        for (int i = 0; i < 4; i++) {
            edgeVisible[i] = false;
        }
        topInset = leftInset = bottomInset = rightInset = 0;
    }

    /** The insets, in the order top, left, bottom, right. */
    public void setInsets(float top, float left, float bottom, float right) {
        topInset = top;
        leftInset = left;
        bottomInset = bottom;
        rightInset = right;
    }

    /** Which sides are drawn, in the order left, top, right, bottom. */
    public void setSideFlags(boolean left, boolean top, boolean right, boolean bottom) {
        // The arguments come in left, top, right, bottom order, but the array is indexed 0 left, 1
        // right, 2 top, 3 bottom, so top and right swap slots.
        edgeVisible[0] = left;
        edgeVisible[2] = top;
        edgeVisible[1] = right;
        edgeVisible[3] = bottom;
    }

    /** side: 0 left, 1 right, 2 top, 3 bottom. */
    public void setEdgeVisible(int side, boolean visible) {
        // A side outside 0..3 throws ArrayIndexOutOfBoundsException.
        edgeVisible[side] = visible;
    }

    public void setTopBorder(BorderStroke stroke) {
        top = stroke;
    }

    public void setLeftBorder(BorderStroke stroke) {
        left = stroke;
    }

    public void setBottomBorder(BorderStroke stroke) {
        bottom = stroke;
    }

    public void setRightBorder(BorderStroke stroke) {
        right = stroke;
    }

    public void setTopLeftCorner(CompositeBorder corner) {
        topLeft = corner;
    }

    public void setTopRightCorner(CompositeBorder corner) {
        topRight = corner;
    }

    public void setBottomLeftCorner(CompositeBorder corner) {
        bottomLeft = corner;
    }

    public void setBottomRightCorner(CompositeBorder corner) {
        bottomRight = corner;
    }

    public void paint(Graphics g, int x, int y, int width, int height, int unit, Shape clip) {
        // These are the line positions after the insets. For x=10, width=100, leftInset 2 and
        // rightInset -1, x0=12 and x1=111, so the right line sits one pixel outside the box.
        float x0 = x + leftInset;
        float y0 = y + topInset;
        float x1 = x + width - rightInset;
        float y1 = y + height - bottomInset;
        if (top != null && edgeVisible[2]) {
            float a = horizontal(topLeft);
            float b = horizontal(topRight);
            // The direction is stored on the stroke and read when it paints, so it is set just
            // before each paint call.
            top.setDirection(BorderStroke.HORIZONTAL);
            // With a=1.5 and b=0.5, x0=12 and x1=111, the top line starts at 10.5 and is 101 long.
            // The height of 0 makes BorderStroke centre its thickness on y0.
            top.paint(g, x0 - a, y0, x1 - x0 + a + b, 0, unit, clip);
        }
        if (bottom != null && edgeVisible[3]) {
            float a = horizontal(bottomLeft);
            float b = horizontal(bottomRight);
            bottom.setDirection(BorderStroke.HORIZONTAL);
            bottom.paint(g, x0 - a, y1, x1 - x0 + a + b, 0, unit, clip);
        }
        if (left != null && edgeVisible[0]) {
            float a = vertical(topLeft);
            float b = vertical(bottomLeft);
            left.setDirection(BorderStroke.VERTICAL);
            left.paint(g, x0, y0 - a, 0, y1 - y0 + a + b, unit, clip);
        }
        if (right != null && edgeVisible[1]) {
            float a = vertical(topRight);
            float b = vertical(bottomRight);
            right.setDirection(BorderStroke.VERTICAL);
            right.paint(g, x1, y0 - a, 0, y1 - y0 + a + b, unit, clip);
        }
    }

    private static float horizontal(CompositeBorder corner) {
        // A missing corner adds no extension, so the line ends at the inset edge.
        return corner == null ? 0 : corner.getHorizontalExtent();
    }

    private static float vertical(CompositeBorder corner) {
        return corner == null ? 0 : corner.getVerticalExtent();
    }
}
