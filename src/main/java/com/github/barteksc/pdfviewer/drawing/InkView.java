/*
 * Collects finger or stylus strokes and draws them as filled ink outlines. Touch events start,
 * extend and finish a stroke: each accepted move point gets a width from pressure or smoothed
 * velocity and goes to the InkSmoother, which writes the outline into currentPath. On lift the
 * stroke is copied into paths and the live path released, so currentPath is non-null only while a
 * stroke is in progress. onDraw paints every committed path, then the live one, with one paint.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;

public class InkView extends View {

    /**
     * Velocity normaliser: both tracker components are capped at 500, so their magnitude is at
     * most this hypotenuse, about 707.
     */
    private static final float diagonal = (float) Math.hypot(500.0, 500.0);

    protected ArrayList<InkPath> paths = new ArrayList<>();

    private Paint paint = new Paint();

    private boolean drawing;
    private int pointCount;

    private float lastX;
    private float lastY;
    private float lastAngle;

    private float penWidth = 0;
    private float penRadiusThreshold;
    /**
     * Minimum step before a point is accepted when the direction has turned outside the small-turn
     * band.
     */
    private float minDistance;

    private InkPath currentPath;
    private InkSmoother smoother= new InkSmoother();
    private VelocityTracker velocityTracker;
    private float lastVelocity;
    private InkDataListener listener;

    public InkView(Context context) {
        super(context);
        paint.setColor(context.getResources().getColor(R.color.yozopdf_local_signature_paint_color));
        penWidth = getContext().getResources().getDimensionPixelSize(R.dimen.yozopdf_local_sign_pen_width);

        minDistance = context.getResources().getDimensionPixelSize(R.dimen.isf_min_dist);

        // Half the scaled pen width or minDistance, whichever is larger; e.g. a scaled width of 12
        // and minDistance 4 give 6.
        penRadiusThreshold = Math.max(InkPaths.scaleStrokeWidth(penWidth) / 2.0f, minDistance);
    }

    /**
     * Notifies the listener, stores a copy of the live path, then drops the live path; endStroke
     * leaves currentPath null, so the copy is what survives.
     */
    private void commitPath() {
        if (listener != null) {
            listener.dataChange();
        }
        paths.add(new InkPath(currentPath));
        currentPath.clear();
        endStroke();
    }

    private void startStroke(float x, float y) {
        // A new down while a stroke is still open commits what was drawn so far instead of
        // discarding it.
        if (drawing && currentPath != null) {
            if (currentPath.hasPoints()) {
                commitPath();
            }
        }
        // The down point counts as the first point; finishStroke needs at least two, so a tap with
        // no accepted move is discarded.
        pointCount++;
        drawing = true;
        lastX = x;
        lastY = y;
        lastAngle = 0.0f;
        if (currentPath == null) {
            currentPath = new InkPath();
        }
        smoother.startSmoothing(x, y);
        lastVelocity = 0.0f;
    }

    private void endStroke() {
        drawing = false;
        pointCount = 0;
        if (currentPath != null) {
            currentPath.release();
            currentPath = null;
        }
    }

    /**
     * With fewer than two points nothing is kept; otherwise the smoother closes the outline at (x,
     * y) and the stroke is committed.
     */
    private void finishStroke(float x, float y) {
        if (!drawing || pointCount < 2) {
            endStroke();
        } else {
            // A lift exactly on the last accepted point adds no segment, only the closing tail.
            float dist = InkPaths.distance(lastX, lastY, x, y);
            smoother.finishSmoothing(currentPath, x, y, dist == 0.0f);
            commitPath();
        }
    }

    /**
     * Counts an in-progress stroke too, so this is true during drawing before anything is
     * committed.
     */
    public boolean hasStrokes() {
        return currentPath != null || (paths != null && paths.size() > 0);
    }

    public void clearStrokes() {
        if (paths != null) {
            paths.clear();
        }
        if (currentPath != null) {
            currentPath = null;
        }
        invalidate();
    }

    /**
     * Merges every committed stroke into one new path and returns null, not an empty path, when
     * none exist; the in-progress stroke is not included.
     */
    public InkPath getFinalIsfPaths() {
        InkPath isfPaths = new InkPath();
        if (paths.size() > 0) {
            for (InkPath p : paths) {
                isfPaths.append(p);
            }
            return isfPaths;
        } else {
            return null;
        }
    }

    public ArrayList<InkPath> getPathsList() {
        return paths;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is recycled and nulled here; the next touch obtains a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((currentPath != null && currentPath.path != null) || paths.size() > 0) {
            canvas.save();
            // Draw the committed paths
            for (int i = 0; i < paths.size(); i++) {
                InkPath segment = paths.get(i);
                canvas.drawPath(segment.path, paint);
            }
            //其他MOVE事件产生的临时Path也同时画进去
            if (currentPath != null && currentPath.path != null){
                canvas.drawPath(currentPath.path, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float eventX = event.getX();
        final float eventY = event.getY();

        // A tracker is obtained on the first touch or after detach; on later gestures ACTION_DOWN
        // clears it so the previous gesture's samples stay out of this stroke's velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }

        velocityTracker.addMovement(event);
        // Velocity is measured in pixels per 2000 ms, with each component capped at 500.
        velocityTracker.computeCurrentVelocity(2000, 500.0f);

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(eventX, eventY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    float distance = InkPaths.distance(eventX, eventY, lastX, lastY);
                    float angle = InkPaths.angleBetween(lastX, lastY, eventX, eventY);
                    float deltaA = Math.abs(angle - lastAngle);
                    // Direction differences below the first bound or above the second count as a
                    // small turn, which uses the larger penRadiusThreshold, so nearly straight
                    // motion is sampled more sparsely.
                    if (deltaA < 0.08726646f || deltaA > 6.195919f) {
                        // Too-close points are not added; once more than two points exist they
                        // only redraw the live tail to the finger.
                        if (distance <= penRadiusThreshold) {
                            if (pointCount > 2) {
                                if (smoother.drawCurrentStroke(currentPath, eventX, eventY)) {
                                    invalidate();
                                }
                            }
                            return true;
                        }
                        // lastAngle moves only on this branch; a point accepted after a sharper
                        // turn leaves it unchanged.
                        lastAngle = angle;
                    } else if (distance <= minDistance) {
                        if (pointCount > 2) {
                            if (smoother.drawCurrentStroke(currentPath, eventX, eventY)) {
                                invalidate();
                            }
                        }
                        return true;
                    }

                    pointCount++;

                    float velocity = (float) Math.hypot(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

                    float pressure = event.getPressure();

                    // For tool type 1 the reported pressure is replaced by 60% of the previous and
                    // 40% of the current velocity over diagonal, capped at 1; e.g. velocities 0
                    // then 500 give 200 / 707 ≈ 0.283.
                    if (event.getToolType(0) == 1) {
                        pressure = ((lastVelocity * 0.6f) + (velocity * 0.39999998f)) / diagonal;

                        if (pressure > 1f) {
                            pressure = 1f;
                        }
                    }

                    // Pressure is floored at 0.2 and scaled by 1023 before computeWidth; e.g.
                    // 0.283 becomes 289 after the long cast.
                    if (pressure <= 0.2f) {
                        pressure = 0.2F;
                    }
                    pressure = 1023 * pressure;
                    float p = InkPaths.computeWidth(InkPaths.scaleStrokeWidth(penWidth), (long)pressure);
                    // Invalidates only when the smoother reports new geometry; in the full mode
                    // the first point after a down reports none.
                    if (smoother.addSmoothedPoint(currentPath, eventX, eventY, p)) {
                        invalidate();
                    }

                    // lastX and lastY track the last accepted point, not the last event, so
                    // skipped points never move the reference.
                    lastVelocity = velocity;
                    lastX = eventX;
                    lastY = eventY;
                    return true;
                } else {
                    // A move with no open stroke, for example after ACTION_POINTER_UP ended the
                    // last one while another pointer stays down, starts a new stroke here.
                    startStroke(eventX, eventY);
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Cancel, final lift and any secondary pointer lift all finish the stroke at the
            // primary pointer's coordinates.
            case MotionEvent.ACTION_POINTER_UP:

                finishStroke(eventX, eventY);
                invalidate();
                return true;
        }
        return true;
    }


    public void setIsfLocalDialogViewDateChangeListener(InkDataListener listener) {
        this.listener = listener;
    }
}
