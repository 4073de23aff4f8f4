/*
 * A discrete slider whose progress is a float kept between 0 and 100, built through Builder, whose
 * build() copies the collected settings onto a new bar. A touch maps its x to a percentage of the
 * track, moves the thumb and reports each change to the listener; lifting or cancelling the touch
 * snaps the thumb to the nearest tick. setProgress moves it from code in the same way. onDraw
 * reads the same progress to place the thumb and split the track into its filled and unfilled
 * parts.
 */
package com.syrotro.ui.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with tick marks (0 to 100): the thumb snaps to the nearest tick when the touch ends,
 * and the listener is told the progress and the tick's index. Built with with(context)...build().
 */
public class IndicatorSeekBar extends View {

    /**
     * Number of tick marks; build() never sets fewer than 2, so the (tickCount - 1) divisors used
     * for tick spacing and snapping are never zero.
     */
    private int tickCount = 2;
    private Drawable thumbDrawable;
    private boolean progressValueFloat;
    /**
     * 0 hides the tick dots in onDraw; any other value draws them.
     */
    private int tickMarksType;
    private int tickMarksColor = Color.GRAY;
    private int trackProgressColor = Color.BLUE;
    private int trackBackgroundColor = Color.LTGRAY;
    private int trackBackgroundSize = 2;
    private int trackProgressSize = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept within 0 to 100 by both setProgress and moveTo, and only rounded when it is read
     * through getProgress.
     */
    private float progress;
    private OnSeekChangeListener listener;

    private IndicatorSeekBar(Context context) {
        super(context);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Collects the bar's look; build() makes the bar.
     */
    public static class Builder {
        private final Context context;
        private int tickCount = 2;
        private int showIndicatorType;
        private Drawable thumbDrawable;
        private boolean progressValueFloat;
        private int showTickMarksType;
        private int tickMarksColor = Color.GRAY;
        private int trackProgressColor = Color.BLUE;
        private int trackBackgroundSize = 2;
        private int trackProgressSize = 2;

        Builder(Context context) {
            this.context = context;
        }

        public Builder tickCount(int count) {
            tickCount = count;
            return this;
        }

        /** 0: no indicator over the thumb (the only kind drawn here). */
        public Builder showIndicatorType(int type) {
            showIndicatorType = type;
            return this;
        }

        public Builder thumbDrawable(Drawable drawable) {
            thumbDrawable = drawable;
            return this;
        }

        public Builder progressValueFloat(boolean isFloat) {
            progressValueFloat = isFloat;
            return this;
        }

        /** 0: no tick marks; any other type draws them as dots. */
        public Builder showTickMarksType(int type) {
            showTickMarksType = type;
            return this;
        }

        public Builder tickMarksColor(int color) {
            tickMarksColor = color;
            return this;
        }

        public Builder trackProgressColor(int color) {
            trackProgressColor = color;
            return this;
        }

        public Builder trackBackgroundSize(int size) {
            trackBackgroundSize = size;
            return this;
        }

        public Builder trackProgressSize(int size) {
            trackProgressSize = size;
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar bar = new IndicatorSeekBar(context);
            // Clamping here keeps tickCount - 1 at least 1; for example, a count of 0 or 1 becomes
            // 2, giving ticks only at 0 and 100.
            bar.tickCount = Math.max(2, tickCount);
            bar.thumbDrawable = thumbDrawable;
            bar.progressValueFloat = progressValueFloat;
            bar.tickMarksType = showTickMarksType;
            bar.tickMarksColor = tickMarksColor;
            bar.trackProgressColor = trackProgressColor;
            bar.trackBackgroundSize = trackBackgroundSize;
            bar.trackProgressSize = trackProgressSize;
            return bar;
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb from code (the listener is told, with fromUser false).
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 150 is stored as 100. The listener is told even when
        // the value is unchanged, unlike moveTo.
        this.progress = Math.max(0f, Math.min(100f, progress));
        notifySeeking(false);
        invalidate();
    }

    public float getProgress() {
        // Math.round gives the nearest whole percentage, so a stored 42.6 reads as 43 unless float
        // values were asked for.
        return progressValueFloat ? progress : Math.round(progress);
    }

    /**
     * @return the index of the tick nearest to the thumb
     */
    public int getThumbPosition() {
        // Scales progress onto tick indexes and rounds; with 5 ticks, progress 60 gives round(2.4)
        // = 2 and progress 63 gives round(2.52) = 3.
        return Math.round(progress / 100f * (tickCount - 1));
    }

    /**
     * Does nothing without a listener; otherwise it builds a new SeekParams for each call, holding
     * the rounded progress and tick index.
     */
    private void notifySeeking(boolean fromUser) {
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.thumbPosition = getThumbPosition();
            params.fromUser = fromUser;
            listener.onSeeking(params);
        }
    }

    /**
     * Insetting both track ends by the thumb radius keeps a thumb at 0 or 100 fully inside the
     * padding; touch mapping and drawing use the same ends.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    /**
     * Half the drawable's intrinsic width, or 8 dp when there is no drawable or it reports no
     * width.
     */
    private float thumbRadius() {
        if (thumbDrawable != null && thumbDrawable.getIntrinsicWidth() > 0) {
            return thumbDrawable.getIntrinsicWidth() / 2f;
        }
        return SizeUtils.dp2px(getContext(), 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Before layout, or when the padding and thumb leave no room, the width is 0 or less; the
        // touch is refused rather than divided by that width.
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return false;
        }
        // Raw percentage for the touch point, which may fall below 0 or above 100 past the track
        // ends; moveTo clamps it.
        float p = (event.getX() - trackLeft()) / width * 100f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag once it has begun on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(p);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(p);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest tick
                moveTo(getThumbPosition() * 100f / (tickCount - 1));
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float p) {
        float clamped = Math.max(0f, Math.min(100f, p));
        // Skips repeated reports and redraws when a drag stays pinned at an end or returns the
        // same value.
        if (clamped != progress) {
            progress = clamped;
            notifySeeking(true);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float cy = getHeight() / 2f;
        // Thumb centre x, for example 25% of the way between the inset track ends.
        float x = left + (right - left) * progress / 100f;
        paint.setColor(trackBackgroundColor);
        paint.setStrokeWidth(trackBackgroundSize);
        // The unfilled part runs from the thumb to the right end and is drawn first, so the filled
        // part and the thumb are painted over it.
        canvas.drawLine(x, cy, right, cy, paint);
        paint.setColor(trackProgressColor);
        paint.setStrokeWidth(trackProgressSize);
        canvas.drawLine(left, cy, x, cy, paint);
        if (tickMarksType != 0) {
            paint.setColor(tickMarksColor);
            // Tick dots are at least 2 px in radius, so they stay visible on a thin track.
            float r = Math.max(trackBackgroundSize, 2);
            for (int i = 0; i < tickCount; i++) {
                // Evenly spaced over the inset track, so tick i sits at the same x that snapping
                // to index i gives.
                canvas.drawCircle(left + (right - left) * i / (tickCount - 1), cy, r, paint);
            }
        }
        float tr = thumbRadius();
        if (thumbDrawable != null) {
            thumbDrawable.setBounds((int) (x - tr), (int) (cy - tr), (int) (x + tr), (int) (cy + tr));
            thumbDrawable.draw(canvas);
        } else {
            paint.setColor(trackProgressColor);
            canvas.drawCircle(x, cy, tr, paint);
        }
    }
}
