package emo.wp.funcs.track;

/**
 * A rectangle given by its edges (left, top, right, bottom), reused while TrackHandler walks the
 * revision balloons of a page looking for the one under a point.
 */
public class PAbstractShape {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Whether (x, y) lies inside: left and top edges included, right and bottom excluded. */
    public boolean contains(float x, float y) {
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    /** Done with the shape: its bounds are cleared. */
    public void dispose() {
        setBounds(0, 0, 0, 0);
    }
}
