/*
 * Turns a sequence of touch points into a smoothed ink path held in currentPath. A stroke runs
 * startSmoothing, then addSmoothedPoint per accepted point, any number of drawCurrentStroke
 * previews, and finishSmoothing, which releases currentPath until the next startSmoothing. In
 * simple mode each point adds a quadratic curve ending at the midpoint of the last two points;
 * otherwise each point adds a segment of a filled outline built from offset points on both sides
 * of the stroke. The caller's path is overwritten with currentPath and then given a live tail, so
 * previews never accumulate in the stored geometry.
 */
package com.github.barteksc.pdfviewer.drawing;

public class InkSmoother {

    /**
     * Every field except simpleMode is static, so all instances share one stroke state and the
     * constructor replaces the shared currentPath.
     */
    private static float previousAngle;
    private static float currentAngle;
    private static float averageAngle;

    private static int sweepDirection;
    /**
     * -2 marks that no side has been recorded since startSmoothing; the first full-mode segment
     * then derives it from prevX and prevY.
     */
    private static int previousSweepDirection = -2;

    /**
     * False until the first point after startSmoothing arrives; in the full mode that point only
     * seeds state.
     */
    private static boolean hasPendingPoint;

    private static InkPath currentPath;

    private static float lastX;
    private static float lastY;

    private static float prevX;
    private static float prevY;

    private static float prevPrevX;
    private static float prevPrevY;

    private static float leftOffsetX;
    private static float leftOffsetY;

    private static float currX;
    private static float currY;

    private static float rightOffsetX;
    private static float rightOffsetY;

    private static float prevRightX;
    private static float prevRightY;

    private static float ctrlX;
    private static float ctrlY;

    private static float ctrlPrevX;
    private static float ctrlPrevY;

    private static float midX;
    private static float midY;

    private static float nextMidX;
    private static float nextMidY;

    private static float sampleX;
    private static float sampleY;

    private static float strokeWidth;

    private boolean simpleMode;

    InkSmoother() {
        currentPath = new InkPath();
    }

    /**
     * Appends one step to currentPath and copies the result into segment; notify adds a live tail
     * to the new point. In simple mode, with last point (0, 0) and new point (10, 4), a quad with
     * control (0, 0) ends at (5, 2) and the preview line runs on to (10, 4). In full mode the
     * offsets at the current point use strokeWidth from the previous call, because width is stored
     * only at the end.
     */
    private void addSegment(InkPath segment, float newX, float newY, float width, boolean notify) {
        if (segment != null && currentPath != null) {
            if (simpleMode) {
                currX = newX;
                currY = newY;
                sampleX = (lastX + newX) / 2.0f;
                sampleY = (lastY + newY) / 2.0f;
                currentPath.quadTo(lastX, lastY, sampleX, sampleY);
                lastX = currX;
                lastY = currY;
                segment.copyFrom(currentPath);
                if (notify) {
                    segment.lineTo(newX, newY);
                    return;
                }
                return;
            }
            currentAngle = InkPaths.angleBetween(currX, currY, newX, newY);
            // Averaging the incoming and outgoing directions places the offset points across the
            // joint rather than square to a single segment.
            averageAngle = (previousAngle + currentAngle) / 2.0f;
            leftOffsetX = InkPaths.offsetX(currX, strokeWidth, averageAngle);
            leftOffsetY = InkPaths.offsetY(currY, strokeWidth, averageAngle);
            sweepDirection = InkPaths.sideOf(lastX, lastY, currX, currY, leftOffsetX, leftOffsetY);
            if (previousSweepDirection == -2) {
                previousSweepDirection = InkPaths.sideOf(lastX, lastY, currX, currY, prevX, prevY);
            }
            // When the two side values sum to zero the roles of the two offset points are swapped,
            // so each rail continues from the offset it ended on last time.
            if (previousSweepDirection + sweepDirection == 0) {
                prevRightX = leftOffsetX;
                prevRightY = leftOffsetY;
                // Adding π turns the angle around, putting the second offset on the opposite side
                // of the current point at the same distance.
                averageAngle = (float) (averageAngle + 3.141592653589793d);
                rightOffsetX = InkPaths.offsetX(currX, strokeWidth, averageAngle);
                rightOffsetY = InkPaths.offsetY(currY, strokeWidth, averageAngle);
                previousSweepDirection = -sweepDirection;
            } else {
                rightOffsetX = leftOffsetX;
                rightOffsetY = leftOffsetY;
                averageAngle = (float) (averageAngle + 3.141592653589793d);
                prevRightX = InkPaths.offsetX(currX, strokeWidth, averageAngle);
                prevRightY = InkPaths.offsetY(currY, strokeWidth, averageAngle);
                previousSweepDirection = sweepDirection;
            }
            // Midpoints between the previous and new offsets on each rail become the curve end
            // points of this segment.
            midX = (prevX + rightOffsetX) / 2.0f;
            midY = (prevY + rightOffsetY) / 2.0f;
            nextMidX = (prevPrevX + prevRightX) / 2.0f;
            nextMidY = (prevPrevY + prevRightY) / 2.0f;
            // Each segment is its own subpath: along one rail to its midpoint, across to the other
            // rail, and back along it.
            currentPath.moveTo(ctrlX, ctrlY);
            currentPath.quadTo(prevX, prevY, midX, midY);
            currentPath.lineTo(nextMidX, nextMidY);
            currentPath.quadTo(prevPrevX, prevPrevY, ctrlPrevX, ctrlPrevY);
            // Shifts state one point forward: the offsets just computed become the previous ones
            // and the midpoints the next segment's start.
            lastX = currX;
            lastY = currY;
            prevX = rightOffsetX;
            prevY = rightOffsetY;
            prevPrevX = prevRightX;
            prevPrevY = prevRightY;
            ctrlX = midX;
            ctrlY = midY;
            ctrlPrevX = nextMidX;
            ctrlPrevY = nextMidY;
            // previousAngle is measured from the new point back to the old current point, while
            // currentAngle above runs the other way.
            previousAngle = InkPaths.angleBetween(newX, newY, lastX, lastY);
            currX = newX;
            currY = newY;
            strokeWidth = width;
            segment.copyFrom(currentPath);
            if (notify) {
                segment.moveTo(ctrlX, ctrlY);
                segment.quadTo(prevX, prevY, currX, currY);
                segment.quadTo(prevPrevX, prevPrevY, ctrlPrevX, ctrlPrevY);
            }
        }
    }

    /**
     * Resets either mode to a single point at (x, y); it must come first in a stroke, since
     * finishSmoothing leaves currentPath null.
     */
    protected void startSmoothing(float x, float y) {
        if (currentPath == null) {
            currentPath = new InkPath();
        } else {
            currentPath.clear();
        }
        hasPendingPoint = false;
        if (simpleMode) {
            lastX = x;
            lastY = y;
            currentPath.moveTo(x, y);
            return;
        }
        ctrlY = y;
        ctrlPrevY = y;
        currX = x;
        currY = y;
        prevPrevX = x;
        lastX = x;
        prevX = x;
        ctrlX = x;
        ctrlPrevX = x;
        prevY = y;
        prevPrevY = y;
        lastY = y;
        previousSweepDirection = -2;
    }

    /**
     * Overwrites path with the committed geometry plus a tail to (x, y) without changing smoother
     * state; returns false if either path is null.
     */
    protected boolean drawCurrentStroke(InkPath path, float x, float y) {
        if (path == null || currentPath == null) {
            return false;
        }
        path.copyFrom(currentPath);
        if (simpleMode) {
            path.lineTo(x, y);
            return true;
        }
        path.moveTo(ctrlX, ctrlY);
        path.quadTo(prevX, prevY, x, y);
        path.quadTo(prevPrevX, prevPrevY, ctrlPrevX, ctrlPrevY);
        return true;
    }

    /**
     * Returns whether segment received new geometry; in the full mode the first point after
     * startSmoothing returns false, having only recorded width and direction.
     */
    protected boolean addSmoothedPoint(InkPath segment, float x, float y, float width) {
        if (!hasPendingPoint) {
            currX = x;
            currY = y;
            hasPendingPoint = true;
            if (simpleMode) {
                sampleX = (currX + lastX) / 2.0f;
                sampleY = (currY + lastY) / 2.0f;
                currentPath.quadTo(lastX, lastY, sampleX, sampleY);
                lastX = currX;
                lastY = currY;
                segment.copyFrom(currentPath);
                return true;
            }
            strokeWidth = width;
            previousAngle = InkPaths.angleBetween(x, y, lastX, lastY);
            return false;
        }
        addSegment(segment, x, y, width, true);
        return true;
    }

    /**
     * skipSegment drops the final step, e.g. when the lift point equals the last point, and then
     * only the closing tail is appended to what path already holds. The shared currentPath is
     * released and nulled afterwards.
     */
    protected void finishSmoothing(InkPath path, float x, float y, boolean skipSegment) {
        if (path == null || currentPath == null) {
            return;
        }
        if (!skipSegment) {
            addSegment(path, x, y, strokeWidth, false);
        }
        if (simpleMode) {
            path.lineTo(x, y);
        } else {
            path.moveTo(ctrlX, ctrlY);
            path.quadTo(prevX, prevY, x, y);
            path.quadTo(prevPrevX, prevPrevY, ctrlPrevX, ctrlPrevY);
        }
        currentPath.release();
        currentPath = null;
    }

    /**
     * Passing true selects the simple midpoint mode and false the offset-outline mode.
     */
    protected void setSmoothingEnabled(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }
}
