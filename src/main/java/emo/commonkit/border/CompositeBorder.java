package emo.commonkit.border;

/**
 * Where four border lines meet at a cell corner: the arms up, right, down and left (null where a
 * side has no line). The lines along one axis run on through the corner by half the thickness of
 * the thicker line across it, so the corner is covered without a gap.
 */
public class CompositeBorder {

    private final BorderStroke up;
    private final BorderStroke right;
    private final BorderStroke down;
    private final BorderStroke left;

    public CompositeBorder(BorderStroke up, BorderStroke right, BorderStroke down, BorderStroke left) {
        this.up = up;
        this.right = right;
        this.down = down;
        this.left = left;
    }

    /** How far a horizontal line runs into the corner: half the thicker vertical arm. */
    public float getHorizontalExtent() {
        return Math.max(size(up), size(down)) / 2f;
    }

    /** How far a vertical line runs into the corner: half the thicker horizontal arm. */
    public float getVerticalExtent() {
        return Math.max(size(left), size(right)) / 2f;
    }

    private static int size(BorderStroke stroke) {
        return stroke == null ? 0 : stroke.getSize();
    }
}
