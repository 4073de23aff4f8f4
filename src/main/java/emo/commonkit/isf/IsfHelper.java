package emo.commonkit.isf;

import android.graphics.Path;

/**
 * Builds the live preview of the stroke being drawn, in window coordinates. A strict pen (every
 * brush but the pressure pen) draws a curve through the midpoints of the points; the pressure pen
 * lays discs of the point's radius along each segment, for the fill paint.
 */
public class IsfHelper {
    private boolean strict = true;
    private float lastX;
    private float lastY;
    private float lastRadius = 1f;

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void startAt(float x, float y) {
        lastX = x;
        lastY = y;
    }

    /**
     * Extends the preview to (x, y); radius is the pressure pen's disc radius, negative for a
     * strict pen. True when the preview grew.
     */
    public boolean isHit(IsfPath path, float x, float y, float radius) {
        if (path == null || (x == lastX && y == lastY)) {
            return false;
        }
        if (strict || radius < 0) {
            if (path.path.isEmpty()) {
                path.moveTo(lastX, lastY);
            }
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        } else {
            addDiscs(path.path, x, y, radius);
            lastRadius = radius;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Extends the preview toward an estimated next point; true when it grew. */
    public boolean isNear(IsfPath path, float x, float y) {
        return isHit(path, x, y, strict ? -1f : lastRadius);
    }

    /**
     * Ends the preview at (x, y); with atLastPoint the stroke ends where it is, on its last
     * point.
     */
    public void moveTo(IsfPath path, float x, float y, boolean atLastPoint) {
        if (path == null) {
            return;
        }
        float endX = atLastPoint ? lastX : x;
        float endY = atLastPoint ? lastY : y;
        if (strict) {
            if (path.path.isEmpty()) {
                path.moveTo(lastX, lastY);
            }
            path.lineTo(endX, endY);
        } else {
            addDiscs(path.path, endX, endY, lastRadius);
        }
        lastX = endX;
        lastY = endY;
    }

    private void addDiscs(Path path, float x, float y, float radius) {
        float step = Math.max(0.5f, radius / 2f);
        float dx = x - lastX;
        float dy = y - lastY;
        int n = Math.max(1, (int) (Math.hypot(dx, dy) / step));
        for (int i = 1; i <= n; i++) {
            path.addCircle(lastX + dx * i / n, lastY + dy * i / n, radius, Path.Direction.CW);
        }
    }
}
